package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrCaducidad;
import ralreria.bd.trapi.tpo.TrLimiteCaducidad;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.dao.TrCaducidadDAO;
import ralreria.bd.trapi.tpo.dao.TrLimiteCaducidadDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for the XML procedure-definition loaders. In the code shown, update only decides one thing:
 * an existing caducidad row is overwritten when it is true, and reused as stored when it is false.
 */
abstract class TrAPIUTLDocXML implements Serializable,Cloneable{
    /**
     * Objeto encargado de logar las trazas
     */ 
    protected Log                log = new Log(this);
    /**
     * Conexion a BBDD
     */ 
    protected ConexionRalreria      conexion;
    /**
     * Indica si es una actualizacion de la información (true) o no (false)
     */ 
    protected boolean update = false;
    
    /**
     * Procesa los avisos de tramitación para transiciones y tareas
     * @param listTags      Lista de tags AVISOS_TRANSICION y AVISOS_TAREA.
     * @param listIdXmlWarning         Lista de avisos leidos en el paso de definición.
     * @param alTrProcesamiento         Lista de objetos avisos leidos en el paso de definición.
     * @param listIdXmlTransitions      Lista de identificadores de transiciones leidos en el paso de definición.
     * @param alTrTransiciones      Lista de objetos transiciones leidos en el paso de definición.
     * @param listIdXmlTaskPhase        Lista de identificadores de fases leidos en el paso de definición.
     * @param alTrFases         Lista de objetos fases leidos en el paso de definición.
     * @param idDefProcR        Identificador de procedimiento de las entidades en las que insertar la información.
     * @throws TrException      Excepción general.
     */ 
    protected void processTagAvisosTramitacion(List listTags, ArrayList listIdXmlWarning, ArrayList alTrProcesamiento, ArrayList listIdXmlTransitions, ArrayList alTrTransiciones,
                                               ArrayList listIdXmlTaskPhase, ArrayList alTrFases, TpoPK idDefProcR)
                                throws TrException {
        final String  METHOD_NAME = "processTagAvisosTramitacion(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
        this.log.info("Into.", METHOD_NAME);
        // An empty list only logs a warning; the loop below then does nothing.
        if (listTags == null || listTags.isEmpty()) {
            this.log.warn("No existen avisos de tramitación definidos en el procedimiento.", METHOD_NAME);
        }
        ListIterator li_AvisosTramitacion = listTags.listIterator();
        while (li_AvisosTramitacion.hasNext()) {
            Object oChild = li_AvisosTramitacion.next();
            if (oChild instanceof Element) {
                Element  elChild = (Element) oChild;
                logSubTag("AVISOS_TRAMITACION", elChild, METHOD_NAME);
                // Tag names are compared ignoring case. Both branches share listIdXmlWarning and
                // alTrProcesamiento, so transition and task warnings are resolved against the same
                // definitions.
                if (elChild.getName().equalsIgnoreCase("AVISOS_TRANSICION")) {
                    processTagAvisoTransicion(elChild.getChildren(), listIdXmlWarning, alTrProcesamiento, listIdXmlTransitions, alTrTransiciones, idDefProcR);
                } else if (elChild.getName().equalsIgnoreCase("AVISOS_TAREA")) {
                    processTagAvisoTarea(elChild.getChildren(), listIdXmlWarning, alTrProcesamiento, listIdXmlTaskPhase, alTrFases, idDefProcR);
                } else {
                    logIncorrectTag("ACCIONES_TRANSICION ó ACCIONES_TAREA", oChild, METHOD_NAME);   
                }
            } else {
                logIncorrectTag("ACCIONES_TRANSICION ó ACCIONES_TAREA", oChild, METHOD_NAME);    
            }
        }

    }
    
    /**
     * Procesa los identificadores de transiciones
     * @param listIdsTransicion         Lista de identificadores de transiciones.
     * @param idTag                     Identificador de tag padre.
     * @param listIdXmlTransitions      Lista de identificadores de transiciones leidos en el paso de definición.
     * @param alTrTransiciones          Lista de objetos transiciones leidos en el paso de definición.
     * @return Lista de objetos transiciones procesados.
     * @throws TrException          Excepción general.
     */ 
    protected ArrayList processTagTransicionId(List listIdsTransicion, String idTag, ArrayList listIdXmlTransitions, ArrayList alTrTransiciones) throws TrException {
        final String  METHOD_NAME = "processTagTransicionId(List, String, ArrayList, ArrayList)";
        this.log.info("Into.", METHOD_NAME);
        if (listIdsTransicion == null || listIdsTransicion.isEmpty()) {
            this.log.warn("No existen identificadores de transición iniciales ó finales definidos en el procedimiento.", METHOD_NAME);
        }
        // The result keeps document order, with one entry per id attribute found. TRANSICION_ID
        // tags without an id attribute add nothing.
        ArrayList listIdsBBDD = new ArrayList();
        
        ListIterator li_TransicionesId = listIdsTransicion.listIterator();
        while (li_TransicionesId.hasNext()) {
            Object oChild = li_TransicionesId.next();
            if (oChild instanceof Element) {
                Element  elChild = (Element) oChild;
                logSubTag(idTag, elChild, METHOD_NAME);

                if (elChild.getName().equalsIgnoreCase("TRANSICION_ID")) {
                    List lAttributes = elChild.getAttributes();
                    ListIterator li_Attributes = lAttributes.listIterator();
                    while (li_Attributes.hasNext()) {
                        Attribute attribute = (Attribute) li_Attributes.next();
                        logAttr(attribute, METHOD_NAME);
                        
                        // Attribute names are compared ignoring case, like tag names.
                        if (attribute.getName().equalsIgnoreCase("id")) {
                            this.log.debug("Antes de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);                            
                            // The looked-up object is added as is. Two TRANSICION_ID tags naming
                            // the same transition give two entries, and the second pass then finds
                            // the caducidad already stored.
                            TrTransicion trTransicion = (TrTransicion) searchInList(attribute, elChild, listIdXmlTransitions, alTrTransiciones);
                            this.log.debug("Después de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);                            
                            listIdsBBDD.add(trTransicion);
                            this.log.debug("Ok.", METHOD_NAME);                            
                        }
                    }
                } else {
                    logIncorrectTag("TRANSICION_ID", oChild, METHOD_NAME);
                }
            } else {
                logIncorrectTag("TRANSICION_ID", oChild, METHOD_NAME);    
            }
        }
        return listIdsBBDD;   
    }

    
        
    /**
     * Procesa los los hijos de los condicionales de plazos compuestos.
     * @param listChildren              Lista de tag's TRANSICIONES_INI y TRANSICIONES_FIN.
     * @param idDefProcR                Identificador de procedimiento de las entidades en las que insertar la información.
     * @param trCaducidad               Objeto caducidad a insertar ó modificar en BBDD.
     * @param listIdXmlTransitions      Lista de identificadores de transiciones leidos en el paso de definición.
     * @param alTrTransiciones          Lista de objetos transiciones leidos en el paso de definición.
     * @throws TrException          Excepción general.
     */
    protected void processTagChildrenPlazoCompuesto(List listChildren, TpoPK idDefProcR, TrCaducidad trCaducidad, ArrayList listIdXmlTransitions, ArrayList alTrTransiciones)
                                    throws TrException {
        final String  METHOD_NAME = "processTagChildrenPlazoCompuesto(List, TpoPK, trCaducidad, ArrayList, ArrayList)";
        this.log.info("Into.", METHOD_NAME);
        if (listChildren == null || listChildren.isEmpty()) {
            this.log.warn("No existen transiciones de inicio o fin definidas en el procedimiento.", METHOD_NAME);
        }
        // Both lists are gathered before any database work, so TRANSICIONES_FIN may come before
        // TRANSICIONES_INI in the XML. A repeated tag replaces the earlier list instead of adding
        // to it.
        ArrayList transicionesIni = null;
        ArrayList transicionesFin = null;
        TrLimiteCaducidadDAO trLimiteCaducidadDao = new TrLimiteCaducidadDAO(this.conexion);
        TrCaducidadDAO trCaducidadDao = new TrCaducidadDAO(this.conexion);
        
        ListIterator li_Children = listChildren.listIterator();
        while (li_Children.hasNext()) {
            Object oChild = li_Children.next();
            if (oChild instanceof Element) {
                Element  elChild = (Element) oChild;
                logSubTag("PLAZO_COMPUESTO", elChild, METHOD_NAME);

                if (elChild.getName().equalsIgnoreCase("TRANSICIONES_INI")) {
                    // The tag name is passed only as the parent name for logging.
                    transicionesIni = processTagTransicionId(elChild.getChildren(), "TRANSICIONES_INI", listIdXmlTransitions, alTrTransiciones);                        
                
                } else if (elChild.getName().equalsIgnoreCase("TRANSICIONES_FIN")) {
                    transicionesFin = processTagTransicionId(elChild.getChildren(), "TRANSICIONES_FIN", listIdXmlTransitions, alTrTransiciones);                        
                
                } else {
                    logIncorrectTag("TRANSICIONES_INI o TRANSICIONES_FIN", oChild, METHOD_NAME);
                }
            } else {
                logIncorrectTag("TRANSICIONES_INI o TRANSICIONES_FIN", oChild, METHOD_NAME);    
            }
        }
        
        // Writes one caducidad per initial transition and, for each of them, one limit per final
        // transition. For example, 2 initial and 3 final transitions give 2 caducidad rows and up
        // to 6 limit rows. Without initial transitions nothing is written, even if final ones
        // exist.
        if (transicionesIni != null && transicionesIni.size()>0) {
            
            for (int i=0;i<transicionesIni.size();i++) {

                // Inserción ó modificación de la caducidad.
                trCaducidad.setTRANSICION((TrTransicion) transicionesIni.get(i));
                logObject(trCaducidad, METHOD_NAME);

                this.log.debug("Antes de comprobar si existe en BBDD la caducidad.", METHOD_NAME);                            
                ClausulaWhere cWhere = new ClausulaWhere();
                // A caducidad is identified by abbreviation, procedure and initial transition, so
                // the same abbreviation may be stored once per initial transition.
                cWhere.addExpresion(TrCaducidad.CAMPO_ABREVIATURA, OperadorWhere.OP_IGUAL, trCaducidad.getABREVIATURA());
                cWhere.addExpresion(TrCaducidad.CAMPO_REFDEFPROC,  OperadorWhere.OP_IGUAL, idDefProcR.toString());
                cWhere.addExpresion(TrCaducidad.CAMPO_REFTRANSICION, OperadorWhere.OP_IGUAL, trCaducidad.getTRANSICION().getREFTRANSICION().getPkVal().toString());
                TrCaducidad [] trCaducidadBBDD = trCaducidadDao.obtenerCaducidad(null, cWhere, new ClausulaOrderBy());
                this.log.debug("Después de comprobar si existe en BBDD la caducidad.", METHOD_NAME);    

                if (trCaducidadBBDD == null || trCaducidadBBDD.length==0) {
                    this.log.debug("Caducidad no existe en BBDD.", METHOD_NAME);                            
                    TpoPK idCaducidadR = trCaducidadDao.insertarCaducidad(trCaducidad);
                    // The new key must be set before the limits below, since their lookup and
                    // insert use getREFCADUCIDAD().
                    trCaducidad.setREFCADUCIDAD(idCaducidadR);
                    this.log.debug("Caducidad insertada en BBDD correctamente.", METHOD_NAME);                            
                } else {
                    this.log.debug("Caducidad ya existe en BBDD.", METHOD_NAME);
                    if (this.update) {
                        // Take the stored key so that modificarCaducidad changes that row instead
                        // of creating another one.
                        trCaducidad.setREFCADUCIDAD(((TrCaducidad)trCaducidadBBDD[0]).getREFCADUCIDAD());
                        trCaducidadDao.modificarCaducidad(trCaducidad);
                        this.log.debug("Caducidad actualizada correctamente en BBDD.", METHOD_NAME);
                    } else {
                        // Without update, the XML values are dropped and the stored record is
                        // used, so the limits below attach to its key. The variable now points to
                        // that record, so later initial transitions set their transition on it
                        // rather than on the object built by processTagPlazoCompuesto.
                        trCaducidad = trCaducidadBBDD[0];
                    }
                }
            
                // Inserción ó modificación de los límites de caducidad.
                this.log.debug("Antes de procesar los límites de caducidad.", METHOD_NAME);    
                if (transicionesFin != null && transicionesFin.size()>0) {
                    
                    for (int iFin=0;iFin<transicionesFin.size();iFin++) {
                                                
                        TrLimiteCaducidad trLimiteCaducidad = new TrLimiteCaducidad();
                        trLimiteCaducidad.setCADUCIDAD(trCaducidad);
                        trLimiteCaducidad.setTRANSICION((TrTransicion)transicionesFin.get(iFin));
                        logObject(trLimiteCaducidad, METHOD_NAME);
                        
                        this.log.debug("Antes de comprobar si existe en BBDD el límite de caducidad.", METHOD_NAME);                            
                        ClausulaWhere cWhereLimite = new ClausulaWhere();
                        // Existence is checked by the caducidad key and the final transition key.
                        TrLimiteCaducidad [] trLimiteCaducidadBBDD = 
                            trLimiteCaducidadDao.obtenerLimiteCaducidad(trLimiteCaducidad.getCADUCIDAD().getREFCADUCIDAD(), 
                                                                        trLimiteCaducidad.getTRANSICION().getREFTRANSICION(), new ClausulaWhere(), new ClausulaOrderBy());
                        this.log.debug("Después de comprobar si existe en BBDD el límite de caducidad.", METHOD_NAME);    
        
                        // Existing limits are left as they are whatever the update flag says.
                        // Limits are only ever added here, never changed or removed.
                        if (trLimiteCaducidadBBDD != null && trLimiteCaducidadBBDD.length != 0) {
                            this.log.debug("Límite de caducidad ya existe en BBDD.", METHOD_NAME);       
                        } else {
                            this.log.debug("Límite de caducidad no existe en BBDD.", METHOD_NAME);     
                            trLimiteCaducidadDao.insertarLimiteCaducidad(trLimiteCaducidad, new TpoPK(), new TpoPK());
                            this.log.debug("Límite de caducidad insertado correctamente en BBDD.", METHOD_NAME);       
                        }
                    }
                    this.log.debug("Después de procesar los límites de caducidad.", METHOD_NAME);    
                } else {
                    // With no final transitions the caducidad is still written; only its limits
                    // are skipped.
                    this.log.warn("No se han definido transiciones finales para la caducidad.", METHOD_NAME);
                }
            }
        } else {
            this.log.error("No se han definido transiciones iniciales para la caducidad.", METHOD_NAME);    
        }
    }

        
    /**
     * Procesa los plazos compuestos
     * @param listPlazosCompuestos      Lista de tags PLAZO_COMPUESTO.
     * @param idDefProcR                Identificador de procedimiento de las entidades en las que insertar la información.
     * @param listIdXmlTransitions      Lista de identificadores de transiciones leidos en el paso de definición.
     * @param alTrTransiciones          Lista de objetos transiciones leidos en el paso de definición.
     * @throws TrException          Excepción general.
     */
    protected void processTagPlazoCompuesto(List listPlazosCompuestos, TpoPK idDefProcR, ArrayList listIdXmlTransitions, ArrayList alTrTransiciones) throws TrException {
        final String  METHOD_NAME = "processTagPlazoCompuesto(List, TpoPK, ArrayList, ArrayList)";
        this.log.info("Into.", METHOD_NAME);

        // An empty list only logs a warning and nothing is written.
        if (listPlazosCompuestos == null || listPlazosCompuestos.isEmpty()) {
            this.log.warn("No existen controles de plazo compuesto definidos en el procedimiento.", METHOD_NAME);
        }
        
        ListIterator li_PlazosCompuestos = listPlazosCompuestos.listIterator();
        while (li_PlazosCompuestos.hasNext()) {
            Object oChild = li_PlazosCompuestos.next();
            if (oChild instanceof Element) {
                Element  elChild = (Element) oChild;
                logSubTag("PLAZOS_COMPUESTOS", elChild, METHOD_NAME);
                
                // Only non-element nodes are logged as incorrect; elements with any other name are
                // skipped without a log entry.
                if (elChild.getName().equalsIgnoreCase("PLAZO_COMPUESTO")) {
                    // Inserción de datos en la caducidad
                    TrCaducidad trCaducidad = new TrCaducidad();
                     
                    // Attributes fill the TrCaducidad created for this PLAZO_COMPUESTO alone, so
                    // values from one plazo never carry over into the next.
                    List lAttributes = elChild.getAttributes();
                    ListIterator li_Attributes = lAttributes.listIterator();
                    while (li_Attributes.hasNext()) {
                        
                        Attribute attribute = (Attribute) li_Attributes.next();
                        logAttr(attribute, METHOD_NAME);
    
                        // The id attribute is accepted but not stored. Attribute names that match
                        // no branch are ignored.
                        if (attribute.getName().equalsIgnoreCase("id")) {
                            this.log.debug("Ok.", METHOD_NAME);                            
    
                        } else if  (attribute.getName().equalsIgnoreCase("abreviatura")) {
                            trCaducidad.setABREVIATURA(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            
    
                        } else if  (attribute.getName().equalsIgnoreCase("tipo")) {
                            trCaducidad.setTIPO(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            

                        } else if  (attribute.getName().equalsIgnoreCase("descripcion")) {
                            trCaducidad.setDESCRIPCION(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            

                        } else if  (attribute.getName().equalsIgnoreCase("unidad")) {
                            trCaducidad.setUNIDAD(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            

                        } else if  (attribute.getName().equalsIgnoreCase("numero_uds")) {
                            // A non-numeric numero_uds makes the Integer constructor throw
                            // NumberFormatException, which is not a TrException and is not caught
                            // in this method.
                            trCaducidad.setNUMUNIDADES(new Integer(attribute.getValue()));
                            this.log.debug("Ok.", METHOD_NAME);                            

                        } else if  (attribute.getName().equalsIgnoreCase("vigente")) {
                            trCaducidad.setVIGENTE(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            

                        }
                    }
                    
                    // Set after the attributes and before the children, so every caducidad written
                    // below belongs to this procedure.
                    trCaducidad.setREFDEFPROC(idDefProcR);
                    processTagChildrenPlazoCompuesto(elChild.getChildren(), idDefProcR, trCaducidad, listIdXmlTransitions, alTrTransiciones);

                }
            } else {
                logIncorrectTag("PLAZO_COMPUESTO", oChild, METHOD_NAME); 
            }
        }
    }
    
}
