package ralreria.bd.trapi.trapiutl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAccion;
import ralreria.bd.trapi.tpo.TrAccionBloquePermitido;
import ralreria.bd.trapi.tpo.TrAccionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrAccionTransicion;
import ralreria.bd.trapi.tpo.TrAviso;
import ralreria.bd.trapi.tpo.TrAvisoBloquePermitido;
import ralreria.bd.trapi.tpo.TrAvisoDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrAvisoTransicion;
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrCondicionBloquePermitido;
import ralreria.bd.trapi.tpo.TrCondicionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrCondicionTransicion;
import ralreria.bd.trapi.tpo.TrConstanteGn;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.dao.TrAccionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrConstanteGnDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Abstract base that turns database rows of one system into JDOM elements for the document XML.
 * Set trSistema before calling any of these methods, because each one reads its reference without
 * a null check. obtenerAtributosDDPReut also reads biblioteca. Every DAO is built on the shared
 * conexion.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {
    /**
     * Indicador de si se descargan los reutilizables
     *
     */

    private boolean descargarReutilizables=true;

    /**
     * Objeto que permite generar mensajes en el log del sistema. Mediante este objeto se generan mensajes en los niveles:
     * DEBUG, INFO, ERROR, FATAL, WARN.
     */
    protected Log log = new Log(this);
    /**
     * Conexión con la base de datos del TR@MITA
     */
    protected ConexionRalreria conexion;
    /**
     * Bilioteca activa empleada para la publicación de documentos
     */
    protected TrAPIUTLBiblioteca biblioteca;

    /**
     * Sistema al que pertenecen los documentos a los que se les realiza la acción
     * No puede ser nulo
     */

    protected TrSistema trSistema = null;




    /**
     * Genera el elemento XML CONDICIONES asociadas al documento.
     * @param idDDP Identificador de la definición de procedimiento
     * @return Elemento XML CONDICIONES o null si no tiene ninguna
     * @throws Exception si se produce un error
     */
    protected Element obtenerCondicionesBBDD(TpoPK idDDP) throws Exception {
            final String METODO = "obtenerCondicionesBBDD(TpoPK)";
            this.log.info("Entrando en el método...", METODO);
            TrCondicion[] condiciones = null;
            TrCondicionDAO dao = new TrCondicionDAO(this.conexion);

            //Consulta de las condiciones asociadas al sistema
            ClausulaWhere where = new ClausulaWhere();
            // This is the reference's own toString, whereas the action and notice methods convert
            // getPkVal().
            String idSistema = this.trSistema.getREFSTMA().toString();
            //Añadir a la consulta la cláusula referente al sistema (obligatoria)
            where.addExpresion(TrCondicion.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, idSistema);
            //En la consulta se deben tener en cuanta las condiciones en el ámbito de un documento
            if ((idDDP != null) && (idDDP.getPkVal() != null)) {
                //Condiciones asociadas a documentos permitidos
                TrCondicionDocumentoPermitidoDAO docDao = new TrCondicionDocumentoPermitidoDAO(this.conexion);
                TrCondicionDocumentoPermitido[] condicionesDocPer = docDao.obtenerCondicionDocumentoPermitido(null, idDDP, null, null, new ClausulaWhere(), new ClausulaOrderBy());
                //Condiciones asociadas a bloques permitidos
                TrCondicionBloquePermitidoDAO bloqDao = new TrCondicionBloquePermitidoDAO(this.conexion);
                TrCondicionBloquePermitido[] condicionesBloqPer = bloqDao.obtenerCondicionBloquePermitido(null, idDDP, null, new ClausulaWhere(), new ClausulaOrderBy());
               //Condiciones asociadas a transiciones
                TrCondicionTransicionDAO tranDao = new TrCondicionTransicionDAO(this.conexion);
                TrCondicionTransicion[] condicionesTran = tranDao.obtenerCondicionTransicion(null, null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());
                //Carga del conjunto de condiciones asociadas al documento (se usa una colección para evitar repeticiones)
                HashSet cCondiciones = new HashSet();
                // The three loops run only when at least one of the three link queries returned
                // rows.
                if ((condicionesDocPer != null && condicionesDocPer.length > 0) || (condicionesBloqPer != null && condicionesBloqPer.length > 0) || (condicionesTran != null && condicionesTran.length > 0)) {
                    for (int i = 0; i < condicionesDocPer.length; i++) {
                        cCondiciones.add(condicionesDocPer[i].getCONDICION().getREFCONDICION().toString());
                    }
                    for (int i = 0; i < condicionesBloqPer.length; i++) {
                        cCondiciones.add(condicionesBloqPer[i].getCONDICION().getREFCONDICION().toString());
                    }
                    for (int i = 0; i < condicionesTran.length; i++) {
                        cCondiciones.add(condicionesTran[i].getCONDICION().getREFCONDICION().toString());
                    }
                } //Obtención detallada de los datos de las condiciones asociadas al documento
                where.addExpresionIn(TrCondicion.CAMPO_REFCONDICION, new ArrayList(cCondiciones));
                // The IN clause above is added even when the set is empty, but the query only runs
                // when at least one reference was collected. With a document given but no linked
                // conditions, condiciones stays null and the method returns null.
                if (cCondiciones.size() > 0) {
                    condiciones = dao.obtenerCondicion(null, where, new ClausulaOrderBy());
                }
            } //No se especifica el documento
            else {
                // No ordering clause is passed when listing the whole system.
                condiciones = dao.obtenerCondicion(null, where, null);
            }
            // Stays null when nothing was found, so callers get null rather than an empty
            // CONDICIONES element.
            Element eCondiciones = null;

            //Carga de datos de las condiciones y generación del elemento XML
            if ((condiciones != null) && (condiciones.length != 0)) {
                eCondiciones = new Element("CONDICIONES");

                for (int i = 0; i < condiciones.length; i++) {
                    TrCondicion condicion = condiciones[i];
                    Element eCondicion = new Element("CONDICION");
                    // id, nombre and descripcion go through the mandatory variant. The remaining
                    // attributes use the plain variant.
                    addAtributoXMLObligatorio(eCondicion, "id", condicion.getREFCONDICION());
                    addAtributoXMLObligatorio(eCondicion, "nombre", condicion.getNOMBRE());
                    addAtributoXMLObligatorio(eCondicion, "descripcion", condicion.getDESCRIPCION());
                    addAtributoXML(eCondicion, "param_ref_exp", condicion.getPARAMREFEXP());
                    addAtributoXML(eCondicion, "param_ref_tran", condicion.getPARAMREFTRAN());
                    addAtributoXML(eCondicion, "param_ref_docper", condicion.getPARAMREFDOCPER());
                    addAtributoXML(eCondicion, "param_ref_expxfas", condicion.getPARAMREFEXPXFAS());
                    addAtributoXML(eCondicion, "param_ref_tipevo", condicion.getPARAMREFDEFPROC());
                    addAtributoXML(eCondicion, "param_ref_fecha", condicion.getPARAMFECHA());
                    addAtributoXML(eCondicion, "param_ref_usuario", condicion.getPARAMUSUARIO());
                    addAtributoXML(eCondicion, "param_ref_fase", condicion.getPARAMREFFASE());
                    addAtributoXML(eCondicion, "param_ref_tipdoc", condicion.getPARAMREFTIPODOC());
                    addAtributoXML(eCondicion, "implementacion", condicion.getIMPLEMENTACION());
                    addAtributoXML(eCondicion, "paquete", condicion.getPAQUETE());
                    addAtributoXML(eCondicion, "nombre_funcion", condicion.getNOMBFUNCION());
                    addAtributoXML(eCondicion, "compleja", condicion.getCOMPLEJA());
                    addAtributoXML(eCondicion, "expresion", condicion.getEXPRESION());
                    eCondiciones.addContent(eCondicion);
                }
            }
            this.log.info("Saliendo del método...", METODO);
            return eCondiciones;
        }

    /**
     * Genera el elemento XML ACCIONES asociadas al documento.
     * @param idDDP Identificador de la definición de procedimiento
     * @return Elemento XML ACCIONES o null si no tiene ninguna
     * @throws Exception si se produce un error
     */
    protected Element obtenerAccionesBBDD(TpoPK idDDP) throws Exception {
            final String METODO = "obtenerAccionesBBDD(TpoPK)";
            this.log.info("Entrando en el método...", METODO);

            TrAccion[] acciones = null;
            TrAccionDAO dao = new TrAccionDAO(this.conexion);
            //Consulta de las acciones asociadas al sistema
            ClausulaWhere where = new ClausulaWhere();
            // The system filter compares against the primary-key value of the system reference.
            String idSistema = this.trSistema.getREFSTMA().getPkVal().toString();
            //Añadir a la consulta la cláusula referente al sistema (obligatoria)
            where.addExpresion(TrAccion.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, idSistema);
            //En la consulta se deben tener en cuanta las acciones en el ámbito de un documento
            if ((idDDP != null) && (idDDP.getPkVal() != null)) {
                //Acciones asociadas a documentos permitidos
                TrAccionDocumentoPermitidoDAO docDao = new TrAccionDocumentoPermitidoDAO(this.conexion);
                TrAccionDocumentoPermitido[] accionesDocPer = docDao.obtenerAccionDocumentoPermitido(null, idDDP, null, null, new ClausulaWhere(), new ClausulaOrderBy());
                //Acciones asociadas a bloques permitidos
                TrAccionBloquePermitidoDAO bloqDao = new TrAccionBloquePermitidoDAO(this.conexion);
                TrAccionBloquePermitido[] accionesBloqPer = bloqDao.obtenerAccionBloquePermitido(null, idDDP, null, new ClausulaWhere(), new ClausulaOrderBy());
               //Acciones asociadas a transiciones
                TrAccionTransicionDAO tranDao = new TrAccionTransicionDAO(this.conexion);
                TrAccionTransicion[] accionesTran = tranDao.obtenerAccionTransicion(null, null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());
                //Carga del conjunto de acciones asociadas al documento (se usa una colección para evitar repeticiones)
                HashSet cAcciones = new HashSet();
                if ((accionesDocPer != null && accionesDocPer.length > 0) || (accionesBloqPer != null && accionesBloqPer.length > 0) || (accionesTran != null && accionesTran.length > 0)) {
                    for (int i = 0; i < accionesDocPer.length; i++) {
                        cAcciones.add(accionesDocPer[i].getACCION().getREFACCION().toString());
                    }
                    for (int i = 0; i < accionesBloqPer.length; i++) {
                        cAcciones.add(accionesBloqPer[i].getACCION().getREFACCION().toString());
                    }
                    for (int i = 0; i < accionesTran.length; i++) {
                        cAcciones.add(accionesTran[i].getACCION().getREFACCION().toString());
                    }
                } //Obtención detallada de los datos de las acciones asociadas al documento
                where.addExpresionIn(TrAccion.CAMPO_REFACCION, new ArrayList(cAcciones));

                // The IN filter only takes effect through the query here. An empty set skips the
                // query, and the method returns null.
                if (cAcciones.size() > 0) {
                    acciones = dao.obtenerAccion(null, where, new ClausulaOrderBy());
                }
            } //No se especifica el documento
            else {
                acciones = dao.obtenerAccion(null, where, null);
            }
            Element eAcciones = null;

            //Carga de datos de las acciones y generación del elemento XML
            if ((acciones != null) && (acciones.length != 0)) {
                eAcciones = new Element("ACCIONES");

                for (int i = 0; i < acciones.length; i++) {
                    TrAccion accion = acciones[i];
                    Element eAccion = new Element("ACCION");
                    addAtributoXMLObligatorio(eAccion, "id", accion.getREFACCION());
                    addAtributoXMLObligatorio(eAccion, "nombre", accion.getNOMBRE());
                    // Unlike conditions, an action's description uses the plain variant, and there
                    // is no compleja or expresion attribute.
                    addAtributoXML(eAccion, "descripcion", accion.getDESCRIPCION());
                    addAtributoXML(eAccion, "param_ref_exp", accion.getPARAMREFEXP());
                    addAtributoXML(eAccion, "param_ref_tran", accion.getPARAMREFTRAN());
                    addAtributoXML(eAccion, "param_ref_docper", accion.getPARAMREFDOCPER());
                    addAtributoXML(eAccion, "param_ref_expxfas", accion.getPARAMREFEXPXFAS());
                    addAtributoXML(eAccion, "param_ref_tipevo", accion.getPARAMREFDEFPROC());
                    addAtributoXML(eAccion, "param_ref_fecha", accion.getPARAMFECHA());
                    addAtributoXML(eAccion, "param_ref_usuario", accion.getPARAMUSUARIO());
                    addAtributoXML(eAccion, "param_ref_fase", accion.getPARAMREFFASE());
                    addAtributoXML(eAccion, "param_ref_tipdoc", accion.getPARAMREFTIPODOC());
                    addAtributoXML(eAccion, "implementacion", accion.getIMPLEMENTACION());
                    addAtributoXML(eAccion, "paquete", accion.getPAQUETE());
                    addAtributoXML(eAccion, "nombre_funcion", accion.getNOMBFUNCION());
                    eAcciones.addContent(eAccion);
                }
            }
            this.log.info("Saliendo del método...", METODO);
            return eAcciones;
        }

    /**
     * Genera el elemento XML AVISOS asociadas al documento.
     * @param idDDP Identificador de la definición de procedimiento
     * @return Elemento XML AVISOS o null si no tiene ninguna
     * @throws Exception si se produce un error
     */
    protected Element obtenerAvisosBBDD(TpoPK idDDP) throws Exception {
            final String METODO = "obtenerAvisossBBDD(TpoPK)";
            this.log.info("Entrando en el método...", METODO);

            TrAviso[] avisos = null;
            TrAvisoDAO dao = new TrAvisoDAO(this.conexion);
            //Consulta de los avisos asociados al sistema
            ClausulaWhere where = new ClausulaWhere();
            String idSistema = this.trSistema.getREFSTMA().getPkVal().toString();
            //Añadir a la consulta la cláusula referente al sistema (obligatoria)
            where.addExpresion(TrAviso.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, idSistema);
            //En la consulta se deben tener en cuanta los avisos en el ámbito de un documento
            if ((idDDP != null) && (idDDP.getPkVal() != null)) {
                //Avisos asociados a documentos permitidos
                TrAvisoDocumentoPermitidoDAO docDao = new TrAvisoDocumentoPermitidoDAO(this.conexion);
                TrAvisoDocumentoPermitido[] avisosDocPer = docDao.obtenerAvisoDocumentoPermitido(null, idDDP, null, null, new ClausulaWhere(), new ClausulaOrderBy());
                //Avisos asociados a bloques permitidos
                TrAvisoBloquePermitidoDAO bloqDao = new TrAvisoBloquePermitidoDAO(this.conexion);
                TrAvisoBloquePermitido[] avisosBloqPer = bloqDao.obtenerAvisoBloquePermitido(null, idDDP, null, new ClausulaWhere(), new ClausulaOrderBy());
               //Avisos asociados a transiciones
                TrAvisoTransicionDAO tranDao = new TrAvisoTransicionDAO(this.conexion);
                TrAvisoTransicion[] avisosTran = tranDao.obtenerAvisoTransicion(null, null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());
                //Carga del conjunto de avisos asociados al documento (se usa una colección para evitar repeticiones)
                HashSet cAvisos = new HashSet();
                if ((avisosDocPer != null && avisosDocPer.length > 0) || (avisosBloqPer != null && avisosBloqPer.length > 0) || (avisosTran != null && avisosTran.length > 0)) {
                    for (int i = 0; i < avisosDocPer.length; i++) {
                        cAvisos.add(avisosDocPer[i].getAVISO().getREFAVISO().toString());
                    }
                    for (int i = 0; i < avisosBloqPer.length; i++) {
                        cAvisos.add(avisosBloqPer[i].getAVISO().getREFAVISO().toString());
                    }
                    for (int i = 0; i < avisosTran.length; i++) {
                        cAvisos.add(avisosTran[i].getAVISO().getREFAVISO().toString());
                    }
                } //Obtención detallada de los datos de las avisos asociadas al documento
                where.addExpresionIn(TrAviso.CAMPO_REFAVISO, new ArrayList(cAvisos));

                // When no notice is linked to the document, no query runs and null is returned.
                if (cAvisos.size() > 0) {
                    avisos = dao.obtenerAviso(null, where, new ClausulaOrderBy());
                }
            } //No se especifica el documento
            else {
                avisos = dao.obtenerAviso(null, where, null);
            }
            Element eAvisos = null;

            //Carga de datos de las avisos y generación del elemento XML
            if ((avisos != null) && (avisos.length != 0)) {
                eAvisos = new Element("AVISOS");

                for (int i = 0; i < avisos.length; i++) {
                    TrAviso aviso = avisos[i];
                    Element eAviso = new Element("AVISO");
                    // The id is written as the string of the primary-key value, while conditions
                    // and actions pass the reference object itself.
                    addAtributoXMLObligatorio(eAviso, "id", aviso.getREFAVISO().getPkVal().toString());
                    addAtributoXMLObligatorio(eAviso, "nombre", aviso.getNOMBRE());
                    addAtributoXMLObligatorio(eAviso, "descripcion", aviso.getDESCRIPCION());
                    eAvisos.addContent(eAviso);
                }
            }
            this.log.info("Saliendo del método...", METODO);
            return eAvisos;
    }

  /**
     * Genera el elemento XML DEF_PROCEDIMIENTOS_R reutilizadas por un procedimiento.
     *
     * @param idDDP Identificador de la definición de procedimiento
     *
     * @return Elemento XML DEF_PROCEDIMIENTOS_R reutilizados o null si no hay ninguno
     * @throws Exception si se produce un error
     */
    protected Element obtenerDDPReutBBDD(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerDDPReutBBDD(TpoPK, TpoString)";
        this.log.info("Entrando en el método...", METODO);
        ClausulaWhere where=new ClausulaWhere();
        where.addExpresion(TrFase.CAMPO_REFSTMA,OperadorWhere.OP_IGUAL,this.trSistema.getREFSTMA().getPkVal().toString());
        TrFaseDAO dao=new TrFaseDAO(conexion);
        // Phases of this system that reuse another definition of procedure within idDDP. Each
        // returned phase contributes one reused DDP.
        TrFase[] aIdDDPReut=dao.obtenerFaseConDDPReut(null,idDDP,where,new ClausulaOrderBy());
        Element elementoRaiz=null;
        if (aIdDDPReut!=null && aIdDDPReut.length>0){
            elementoRaiz = new Element("DEF_PROCEDIMIENTOS_R");
            for (int i=0;i<aIdDDPReut.length;i++){
                // The same reused DDP is added once per phase that refers to it. Nothing here
                // removes repeats.
                TpoPK idDDPReut=aIdDDPReut[i].getDEFPROC().getREFDEFPROC();
                //generar DOM de todos esos DDP y meterlos en elemento raiz
                Element eDDPReut=obtenerAtributosDDPReut(idDDPReut);
                // descargarReutilizables starts as true. When it is false, each reused DDP is
                // exported with its attributes only and without its child elements.
                if (this.descargarReutilizables){
                    this.obtenerElementosDDP(eDDPReut,idDDPReut);
                }
                // The root is created only when at least one phase was found, so an empty result
                // returns null instead of an empty DEF_PROCEDIMIENTOS_R.
                this.addElementoConHijosXML(elementoRaiz,eDDPReut);
            }
        }
        this.log.info("Saliendo del método...", METODO);
        return elementoRaiz;
    }

    /**
     * Genera el elemento XML DEF_PROCEDIMIENTO de un DDP a partir de su identificador
     *
     * @param idDDP identificador de la definición de procedimiento
     * @return ELEMENTO XML DEF_PROCEDIMIENTO
     * @throws TrException si no existe la definición de procedimiento
     */
    protected Element obtenerAtributosDDPReut(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerAtributosDDPReut(TpoPK)";
        this.log.info("Entrando en el método...", METODO);
        TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(this.conexion);
        TrDefProcedimiento[] aDDP = dao.obtenerDefProcedimiento(idDDP, new ClausulaWhere(), new ClausulaOrderBy());
        // A missing definition, or a first row without a reference, stops the export with a
        // TrException. Only the first row is used after this check.
        if (aDDP == null || aDDP.length == 0 || aDDP[0].getREFDEFPROC() == null) {
            throw new TrException("No existe la definición de procedimiento con identificador " + idDDP.getPkVal());
        }
        TrDefProcedimiento DDP = aDDP[0];
        Element eDDP = new Element("DEF_PROCEDIMIENTO");
        addAtributoXMLObligatorio(eDDP, "id", DDP.getREFDEFPROC());
        addAtributoXMLObligatorio(eDDP, "nombre", DDP.getABREVIATURA());
        addAtributoXMLObligatorio(eDDP, "descripcion", DDP.getDESCRIPCION());
        addAtributoXMLObligatorio(eDDP, "sistema", DDP.getSTMA().getCODSTMA());
        TrConstanteGnDAO cteDao = new TrConstanteGnDAO(this.conexion);
        // The version attribute comes from the general constant TRVERS, not from the definition
        // itself. It is left out when the constant has no rows, and only the first row is read.
        TrConstanteGn[] versiones = cteDao.obtenerConstanteGn("TRVERS", new ClausulaWhere(), new ClausulaOrderBy());
        if (versiones != null && versiones.length > 0) {
            addAtributoXML(eDDP, "version", versiones[0].getVALOR());
        }
        addAtributoXML(eDDP, "organo", DDP.getORGANISMO().getREFORGANISMO());
        addAtributoXML(eDDP, "organo_competente", DDP.getORGCOMPETENTE().getREFORGANISMO());
        addAtributoXML(eDDP, "organo_resuelve", DDP.getORGRESUELVE().getREFORGANISMO());
        addAtributoXML(eDDP, "organo_tramita", DDP.getORGTRAMITA().getREFORGANISMO());
        // motor_tramita comes from the active library rather than from the database row.
        addAtributoXML(eDDP, "motor_tramita", this.biblioteca.obtenerMotorTramita());
        addAtributoXML(eDDP, "informar", DDP.getINFORMAR());
        addAtributoXML(eDDP, "descrip_ampliada", DDP.getDESCRIPCIONAMP());
        addAtributoXML(eDDP, "vigente", DDP.getVIGENTE());
        addAtributoXML(eDDP, "categoria", DDP.getCATEGORIA());
        // Both lookups start from the same parent reference, and the second argument selects the
        // kind, "F" or "S". Each of the paired attributes below is written only when its lookup
        // returns a definition.
        TrDefProcedimiento familia = obtenerPadreBBDD(DDP.getREFDEFPROCPADRE(), "F");
        TrDefProcedimiento subfamilia = obtenerPadreBBDD(DDP.getREFDEFPROCPADRE(), "S");
        if (familia != null) {
            addAtributoXML(eDDP, "familia", familia.getABREVIATURA());
            addAtributoXML(eDDP, "desc_familia", familia.getDESCRIPCION());
        }
        if (subfamilia != null) {
            addAtributoXML(eDDP, "subfamilia", subfamilia.getABREVIATURA());
            addAtributoXML(eDDP, "desc_subfamilia", subfamilia.getDESCRIPCION());
        }


        // comentarios is added last, after the family and subfamily attributes.
        addAtributoXML(eDDP, "comentarios", DDP.getCOMENTARIOS());
        this.log.info("Saliendo del método...", METODO);
        return eDDP;
    }

}
