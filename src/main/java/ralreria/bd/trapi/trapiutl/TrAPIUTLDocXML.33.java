package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAccion;
import ralreria.bd.trapi.tpo.TrAccionBloquePermitido;
import ralreria.bd.trapi.tpo.TrAccionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrAccionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionDocumentoPermitidoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for the XML import routines. It holds the database connection and the update flag that
 * every processing method shares.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

    /**
     * Each instance creates its own logger, and METHOD_NAME in each method is used as the log tag.
     */
    protected Log log = new Log(this);

    //Conexion de BBDD.
    protected ConexionRalreria conexion;

    //Indica si se va a hacer una modificación de un procedimiento en BBDD, al realizar una nueva inserción del mismo.
    protected boolean update = false;

    /**
     * Método que procesa la etiqueta ACCION_TAREA del documento XML
     * @param listTags es un <code>List</code> con las etiquetas del documento de tipo <code>Element</code>
     * @param listIdXmlActions es un <code>ArrayList</code> con los identificadores de todas las acciones definidas
     * en el fichero XML, de tipo <code>String</code>. Se utilizan para poder relacionar una acción con su objeto
     * de base de datos.
     * @param trActionsList es un <code>ArrayList</code> con las acciones de la base de datos. Se van incorporando
     * a medida que se van obteniendo.
     * @param listIdXmlTaskPhase es un <code>ArrayList</code> con los identificadores de todas las tareas de fase
     * definidas en el fichero XML, de tipo <code>String</code>. Se utilizan para poder relacionar una tarea de fase
     * con su objeto de base de datos.
     * @param trTaskPhaseList es un <code>ArrayList</code> con los tareas de fase de la base de datos.
     * En alguna tarea, se puede encontrar asociado un documento o un bloque que también deberán de recuperarse
     * de las listas correspondientes, para insertarlos junto a la tarea de fase.
     * @param idDefProcR con el identificador del procedimiento definido de base de datos. 
     * @throws TrException
     */
    protected void processTagAccionTarea(List listTags, ArrayList listIdXmlActions, ArrayList trActionsList, ArrayList listIdXmlTaskPhase, ArrayList trTaskPhaseList, TpoPK idDefProcR) throws TrException {
        // Only used to tag log entries for this method.
        String METHOD_NAME = "processTagAccionTarea(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);

        // A null or empty list is not an error. The method logs a warning and stores nothing.
        if(listTags == null || listTags.isEmpty()){
            log.warn("No existen acciones de tarea definidas en el procedimiento.", METHOD_NAME);
            return;
        }
        // The loop variables are declared inside the loop, so values from one ACCION_TAREA never
        // carry over to the next. A missing optional attribute stays null.
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()) {

            //Almacenará la fase a la que pertenece la tarea.
            TrFase trFase = null;

            //Almacenará la acción asociada al documento/bloque.
            TrAccion trAccion = null;

            //Etiqueta actual.
            Object object = iterator.next();

            //Valor del atributo obligatoria.
            String obligatoria = null;

            //Almacenará TrTareaFase definido en el XML.
            Hashtable hashTableTareaFase = null;

            //Almacenará TrTarea definido en el XML.
            Hashtable hashTableTarea = null;

            //Atributos de la acción de tarea.
            String mensaje_ok = null;
            String mensaje_no_ok = null;
            String comprobar = null;
            String mostrarMsj = null;
            String valida = null;

            //Miro si la etiqueta es de tipo Element.
            if (object instanceof Element) {
                Element element = (Element) object;
                logSubTag("ACCIONES_TRANSICION", element, METHOD_NAME);
                //Se trata el elemento ACCION_TAREA.
                if (element.getName().equalsIgnoreCase("ACCION_TAREA")) {
                    //Obtengo la lista de atributos.
                    List listAttr = element.getAttributes();
                    ListIterator iterator2 = listAttr.listIterator();
                    // Attributes may come in any order, because the database object is built only
                    // after all of them are read. Names are compared ignoring case, and unknown
                    // names are skipped without any warning.
                    while (iterator2.hasNext()) {
                        Attribute attr = (Attribute) iterator2.next();
                        logAttr(attr, METHOD_NAME);

                        //Atributo: id.
                        if (attr.getName().equalsIgnoreCase("id")) {
                            // The id attribute is accepted but not used when building the action.
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: obligatoria.
                        else if (attr.getName().equalsIgnoreCase("obligatoria")) {
                            obligatoria = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: accion_id.
                        else if (attr.getName().equalsIgnoreCase("accion_id")) {
                            log.debug("Antes de recuperar el identificador de acción en la lista de acciones tratadas.", METHOD_NAME);
                            // The lookup needs the actions to have been resolved earlier into the
                            // paired id and object lists. An unknown id aborts the import at this
                            // attribute.
                            trAccion = (TrAccion) searchInList(attr, element, listIdXmlActions, trActionsList);
                            if (trAccion == null) {
                                throw new TrException("El ID de acción indicado no se ha encontrado en la lista de acciones del XML.");
                            }
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: tareafase_id.
                        else if (attr.getName().equalsIgnoreCase("tareafase_id")) {
                            log.debug(new StringBuffer("Lista de tareas fase: ").append(trTaskPhaseList).toString(), METHOD_NAME);
                            log.debug("Antes de recuperar el identificador de tarea de fase de la lista de tareas de fase tratadas.", METHOD_NAME);
                            hashTableTareaFase = (Hashtable) searchInList(attr, element, listIdXmlTaskPhase, trTaskPhaseList);
                            // An empty table is treated the same as an id that was not found, and
                            // the whole import stops with an exception.
                            if (hashTableTareaFase != null && !hashTableTareaFase.isEmpty()) {
                                log.debug(hashTableTareaFase.toString(), METHOD_NAME);
                                log.debug("Después de recuperar el identificador de tareas de fase de la lista de tareas de fase tratadas.", METHOD_NAME);

                                //Obtengo la tarea que compone la tarea de fase.
                                log.debug("Recuperamos la fase de la tarea de fase.", METHOD_NAME);
                                hashTableTarea = (Hashtable) hashTableTareaFase.get("tarea_id");
                                // A tarea de fase whose tarea_id entry is missing or empty is
                                // rejected here, before any database work for this element.
                                if (hashTableTarea != null && !hashTableTarea.isEmpty()) {
                                    //Obtenemos la fase a la que pertenece la tarea.
                                    log.debug("Antes de recuperar la tarea asociada a la tarea de fase.");
                                    // The phase is read from the tarea de fase table under
                                    // fase_id, not from the tarea table. It must be a TrFase, or
                                    // the cast fails.
                                    trFase = (TrFase) hashTableTareaFase.get("fase_id");
                                    if (trFase == null) {
                                        throw new TrException("La fase de la tarea es vacia o no se ha podido encontrar.");
                                    }
                                    log.debug("Ok.", METHOD_NAME);
                                }
                                else {
                                    throw new TrException("La tarea de fase no dispone de tarea.");
                                }
                            }
                            else {
                                throw new TrException("El ID de tarea de fase indicado, no se ha encontrado en la lista de tareas de fase del XML.");
                            }
                        }
                        //Atributo: mensaje_ok.
                        else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
                            mensaje_ok = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: mensaje_no_ok.
                        else if (attr.getName().equalsIgnoreCase("mensaje_no_ok")) {
                            mensaje_no_ok = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: comprobar.
                        else if (attr.getName().equalsIgnoreCase("comprobar")) {
                            comprobar = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: mostrar_msj.
                        else if (attr.getName().equalsIgnoreCase("mostrar_msj")) {
                            mostrarMsj = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: valida.
                        else if (attr.getName().equalsIgnoreCase("valida")) {
                            valida = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                    }

                    // The checks below read hashTableTarea, which is only filled when a
                    // tareafase_id attribute was processed, so each ACCION_TAREA is expected to
                    // carry both accion_id and tareafase_id.
                    if (trAccion == null) {
                        throw new TrException("El ID de la acción indicado no se ha encontrado en la lista de condiciones del XML.");
                    }
                    else {
                        //Compruebo si la tarea de fase hace referencia a un documento, o por el contrario es de tipo bloque.
                        if(hashTableTarea.get("documento_id") != null){
                            log.debug("Antes de recuperar el documento de la tarea.", METHOD_NAME);
                            TrTipoDocumento trTipoDocumento = (TrTipoDocumento) hashTableTarea.get("documento_id");
                            if (trTipoDocumento == null) {
                                throw new TrException("No se ha encontrado el tipo de documento asociado.");
                            }
                            // The optional attributes comprobar, mensaje_ok, mensaje_no_ok,
                            // mostrar_msj and valida are passed as read, including null when
                            // absent.
                            TrAccionDocumentoPermitido trAccionDocumentoPermitido = new TrAccionDocumentoPermitido();
                            trAccionDocumentoPermitido.setFASE(trFase);
                            trAccionDocumentoPermitido.setACCION(trAccion);
                            trAccionDocumentoPermitido.setCOMPROBAR(comprobar);
                            trAccionDocumentoPermitido.setMENSAJEOK(mensaje_ok);
                            trAccionDocumentoPermitido.setMENSAJENOOK(mensaje_no_ok);
                            trAccionDocumentoPermitido.setMOSTRARMSJ(mostrarMsj);
                            trAccionDocumentoPermitido.setVALIDA(valida);
                            trAccionDocumentoPermitido.setTIPODOC(trTipoDocumento);
                            trAccionDocumentoPermitido.setREFDEFPROC(idDefProcR);

                            //Obtenemos la acciones de documento que coincidan con el procedimiento, fase, acción y documento indicadas.
                            TrAccionDocumentoPermitidoDAO trAccionDocumentoPermitidoDao = new TrAccionDocumentoPermitidoDAO(conexion);
                            log.debug("Antes de comprobar si existe en BBDD la accion de documento permitido asociado a la tarea.", METHOD_NAME);
                            // Existing document actions are matched by document type, action,
                            // phase and procedure together. A change in any of the four inserts a
                            // new row instead of finding the old one.
                            TrAccionDocumentoPermitido trAccionDocumentoPermitidoBBDD[] = trAccionDocumentoPermitidoDao.obtenerAccionDocumentoPermitido(trTipoDocumento.getREFTIPODOC(), trAccion.getREFACCION(), trFase.getREFFASE(), idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
                            log.debug("Después de comprobar si existe en BBDD la acción de documento de tarea.", METHOD_NAME);
                            // A null result and an empty array are both treated as "not stored
                            // yet".
                            if(trAccionDocumentoPermitidoBBDD == null || trAccionDocumentoPermitidoBBDD.length == 0){
                                log.debug("Accion de documento de tarea no existe en BBDD.", METHOD_NAME);
                                trAccionDocumentoPermitidoDao.insertarAccionDocumentoPermitido(trAccionDocumentoPermitido, new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
                                log.debug("Se inserto correctamente la Accion de documento de tarea en BBDD.", METHOD_NAME);
                            }
                            else{
                                log.debug("Accion de documento de tarea ya existe en BBDD.", METHOD_NAME);
                                // Without the update flag an existing row is left as it is.
                                // Importing the same XML again then inserts nothing new and
                                // changes nothing, and new attribute values are ignored.
                                if(update){
                                    trAccionDocumentoPermitidoDao.modificarAccionDocumentoPermitido(trAccionDocumentoPermitido);
                                    log.debug("Se actualizo correctamente la Accion de documento de tarea en BBDD.", METHOD_NAME);
                                }
                            }
                        }
                        else{
                            //Compruebo si el bloque asociado a la tarea está definido.
                            if(hashTableTarea.get("bloque_fin_id") != null){
                                //Obtenemos el bloque.
                                TrBloquePermitido trBloquePermitido = (TrBloquePermitido) hashTableTareaFase.get("DATOS_BLOQUE");
                                if (trBloquePermitido == null) {
                                    throw new TrException("No se ha encontrado el bloque permitido asociado.");
                                }
                                TrAccionBloquePermitido trAccionBloquePermitido = new TrAccionBloquePermitido();
                                // The block action stores only the phase reference, while the
                                // document action stores the whole TrFase object.
                                trAccionBloquePermitido.setREFFASE(trFase.getREFFASE());
                                trAccionBloquePermitido.setACCION(trAccion);
                                trAccionBloquePermitido.setCOMPROBAR(comprobar);
                                trAccionBloquePermitido.setMENSAJEOK(mensaje_ok);
                                trAccionBloquePermitido.setMENSAJENOOK(mensaje_no_ok);
                                trAccionBloquePermitido.setMOSTRARMSJ(mostrarMsj);
                                trAccionBloquePermitido.setVALIDA(valida);
                                trAccionBloquePermitido.setREFDEFPROC(idDefProcR);
                                trAccionBloquePermitido.setBLOQUEPER(trBloquePermitido);

                                //Obtenemos la acciones de bloque que coincidan con el procedimiento, acción y bloque indicados.
                                TrAccionBloquePermitidoDAO trAccionBloquePermitidoDao = new TrAccionBloquePermitidoDAO(conexion);
                                log.debug("Antes de comprobar si existe en BBDD la acción de bloque permitido asociado a la tarea.", METHOD_NAME);
                                // Existing block actions are matched by action, procedure and
                                // block only. The phase does not take part in the lookup, so the
                                // same action and block under another phase counts as already
                                // stored.
                                TrAccionBloquePermitido trAccionBloquePermitidoBBDD[] = trAccionBloquePermitidoDao.obtenerAccionBloquePermitido(trAccion.getREFACCION(), idDefProcR, trBloquePermitido.getREFBLOQUEPER(), new ClausulaWhere(), new ClausulaOrderBy());
                                log.debug("Después de comprobar si existe en BBDD la acción de blqoue permitido de tarea.", METHOD_NAME);
                                if(trAccionBloquePermitidoBBDD == null || trAccionBloquePermitidoBBDD.length == 0){
                                    log.debug("Accion de bloque permitido no existe en BBDD.", METHOD_NAME);
                                    trAccionBloquePermitidoDao.insertarAccionBloquePermitido(trAccionBloquePermitido, new TpoPK(), new TpoPK(), new TpoPK());
                                    log.debug("Se inserto correctamente la Accion de bloque permitido de tarea en BBDD.", METHOD_NAME);
                                }
                                else{
                                    log.debug("Accion de bloque permitido de tarea ya existe en BBDD.", METHOD_NAME);
                                    if(update){
                                        trAccionBloquePermitidoDao.modificarAccionBloquePermitido(trAccionBloquePermitido);
                                        log.debug("Se actualizo correctamente la Accion de bloque permitido de tarea en BBDD.", METHOD_NAME);
                                    }
                                }
                            }
                            else{
                                throw new TrException("No se ha encontrado una documento o bloque asociado a la tarea.");
                            }
                        }
                    }
                }
                else{
                    // Elements with a name other than ACCION_TAREA are only logged, and processing
                    // goes on with the next entry.
                    logIncorrectTag("ACCION_TAREA", element, METHOD_NAME);
                }
            }
            else {
                // Entries that are not Elements are logged and skipped instead of stopping the
                // import.
                logIncorrectTag("ACCION_TAREA", object, METHOD_NAME);
            }
        }

    }

    /**
     * Método que procesa la etiqueta ACCIONES_TRAMITACION del documento XML
     * @param listTags es un <code>List</code> con las etiquetas del documento de tipo <code>Element</code>
     * @param listIdXmlActions es un <code>ArrayList</code> con los identificadores de todas las acciones definidas
     * en el fichero XML, de tipo <code>String</code>. Se utilizan para poder relacionar una acción con su objeto
     * de base de datos.
     * @param trActionsList es un <code>ArrayList</code> con las acciones de la base de datos. Se van incorporando
     * a medida que se van obteniendo.
     * @param listIdXmlTransitions es un <code>ArrayList</code> con los identificadores de todas las
     * transiciones definidas en el fichero XML, de tipo <code>String</code>. Se utilizan para poder
     * relacionar una transición con su objeto de base de datos.
     * @param trTransitionsList es un <code>ArrayList</code> con las transiciones de la base de datos.
     * Se van incorporando a medida que se van obteniendo.
     * @param listIdXmlTaskPhase es un <code>ArrayList</code> con los identificadores de todas las tareas de fase
     * definidas en el fichero XML, de tipo <code>String</code>. Se utilizan para poder relacionar una tarea de fase
     * con su objeto de base de datos.
     * @param trTaskPhaseList es un <code>ArrayList</code> con los tareas de fase de la base de datos.
     * En alguna tarea, se puede encontrar asociado un documento o un bloque que también deberán de recuperarse
     * de las listas correspondientes, para insertarlos junto a la tarea de fase.
     * @param idDefProcR con el identificador del procedimiento definido de base de datos.
     * @throws TrException
     */
    protected void processTagAccionesTramitacion(List listTags,
                                                 ArrayList listIdXmlActions,
                                                 ArrayList trActionsList,
                                                 ArrayList listIdXmlTransitions,
                                                 ArrayList trTransitionsList,
                                                 ArrayList listIdXmlTaskPhase,
                                                 ArrayList trTaskPhaseList,
                                                 TpoPK idDefProcR) throws TrException {
        // Only used to tag log entries for this method.
        String METHOD_NAME = "processTagAccionesTramitacion(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);

        // A null or empty list only logs a warning, so a procedure without processing actions is
        // accepted.
        if(listTags == null || listTags.isEmpty()){
            log.warn("No existen acciones de tramitación definidas en el procedimiento.", METHOD_NAME);
            return;
        }
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()) {
            //Etiqueta actual.
            Object object = iterator.next();

            //Miro si la etiqueta es de tipo Element.
            if (object instanceof Element) {
                Element element = (Element) object;
                logSubTag("ACCIONES_TRAMITACION", element, METHOD_NAME);
                //Se trata el elemento ACCIONES_TRANSICION.
                if (element.getName().equalsIgnoreCase("ACCIONES_TRANSICION")) {
                    //Estudiamos el elemento ACCION_TRANSICION.
                    processTagAccionTransicion(element.getChildren(), listIdXmlActions, trActionsList, listIdXmlTransitions, trTransitionsList, idDefProcR);
                }
                //Se trata el elemento ACCIONES_TAREA.
                else if(element.getName().equalsIgnoreCase("ACCIONES_TAREA")){
                    //Estudiamos el elemento ACCION_TAREA.
                    processTagAccionTarea(element.getChildren(), listIdXmlActions, trActionsList, listIdXmlTaskPhase, trTaskPhaseList, idDefProcR);
                }
                else{
                    // An unexpected element name is logged and skipped, not rejected.
                    logIncorrectTag("ACCIONES_TRANSICION ó ACCIONES_TAREA", object, METHOD_NAME);
                }
            }
            else {
                logIncorrectTag("ACCIONES_TRANSICION ó ACCIONES_TAREA", object, METHOD_NAME);
            }
        }
    }
}
