package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.Hashtable;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAccionBloquePermitido;
import ralreria.bd.trapi.tpo.TrAccionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrAccionTransicion;
import ralreria.bd.trapi.tpo.TrAvisoBloquePermitido;
import ralreria.bd.trapi.tpo.TrAvisoDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrAvisoTransicion;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitidoDefProc;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoDefProc;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrAccionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.util.Log;

/**
 * Base class that reads the process definition (DDP) from the database and builds JDOM elements
 * from it. Subclasses must set the connection before calling any method. Methods that build a
 * single list return null when the query gives no rows.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{

    /** Para escribir mensajes de información*/
    protected Log log = new Log(this);

    /** Conexión a la base de datos */
    protected ConexionRalreria conexion;

    /**
     * Obtiene el conjunto de acciones asociadas al definición del procedimiento
     *
     * @param idDDP Identificador del DDP del que se quieren obtener las acciones de transición
     * @return el elemento XML con todas las acciones de transición
     *
     * @throws Exception
     */
    protected Element obtenerAccionesTransicionBBDD(TpoPK idDDP) throws Exception
    {

        String METODO = "obtenerAccionesTransicionBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        TrAccionTransicionDAO dao = new TrAccionTransicionDAO(conexion);
        // Only idDDP is given as a key. The where and order clauses are empty.
        TrAccionTransicion[] acciones = dao.obtenerAccionTransicion(null, null, idDDP, where, new ClausulaOrderBy());
        Element eAcciones = null;
        // Returns null, not an empty element, when the DDP has no transition actions. Callers must
        // handle the null.
        if ( (acciones != null) && (acciones.length != 0))
        {
            eAcciones = new Element("ACCIONES_TRANSICION");
            long idAccion = 0l;
            for (int i = 0; i < acciones.length; i++)
            {
                idAccion++;
                TrAccionTransicion accion = (TrAccionTransicion) acciones[i];
                Element eAccion = new Element("ACCION_TRANSICION");
                addAtributoXMLObligatorio(eAccion, "id", Long.toString(idAccion));
                addAtributoXMLObligatorio(eAccion, "accion_id", accion.getACCION().getREFACCION());
                addAtributoXMLObligatorio(eAccion, "transicion_id", accion.getTRANSICION().getREFTRANSICION());
                // The messages use the optional attribute helper. The references and flags use the
                // required one.
                addAtributoXML(eAccion, "mensaje_ok", accion.getMENSAJEOK());
                addAtributoXML(eAccion, "mensaje_no_ok", accion.getMENSAJENOOK());
                addAtributoXMLObligatorio(eAccion, "comprobar", accion.getCOMPROBAR());
                addAtributoXMLObligatorio(eAccion, "mostrar_msj", accion.getMOSTRARMSJ());
                addAtributoXMLObligatorio(eAccion, "valida", accion.getVALIDA());
                eAcciones.addContent(eAccion);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eAcciones;
    }

    /**
     * Obtiene el conjunto de acciones asociadas a las tareas de un DDP
     *
     * @param idDDP Identificador de la definición del procedimiento a la cual están asociadas las acciones
     *
     * @return el elemento XML con todas las acciones de cada una de las tareas
     *
     * @throws Exception
     */
    protected Element obtenerAccionesTareaBBDD(TpoPK idDDP, Hashtable hTareasFase)
        throws Exception
    {

        String METODO = "obtenerAccionesTareaBBDD(TpoPK,Hashtable)";
        log.info("Entrando en el método...", METODO);
        // This one where clause is passed to both queries below, so any condition added to it
        // filters document actions and block actions alike.
        ClausulaWhere where = new ClausulaWhere();

        // Obtenemos los documentos permitidos
        TrAccionDocumentoPermitidoDAO docDao = new TrAccionDocumentoPermitidoDAO(conexion);
        TrAccionDocumentoPermitido[] accionesDoc = docDao.obtenerAccionDocumentoPermitido(null, idDDP, null, null, where, new ClausulaOrderBy());

        // Obtenemos los bloques permitidos
        TrAccionBloquePermitidoDAO bloqDao = new TrAccionBloquePermitidoDAO(conexion);
        TrAccionBloquePermitido[] accionesBloq = bloqDao.obtenerAccionBloquePermitido(null, idDDP, null, where, new ClausulaOrderBy());

        Element eAcciones = null;
        // The container is created when either list has rows. Each loop below still checks for
        // null, because one list can be null while the other is not.
        if ( ( (accionesDoc != null) && (accionesDoc.length != 0)) || ( (accionesBloq != null) && (accionesBloq.length != 0)))
        {
            eAcciones = new Element("ACCIONES_TAREA");
            // The counter starts at 0 and is incremented before use, so the first id is "1".
            // Document actions and block actions share this counter. For example, 3 document
            // actions and 2 block actions give ids 1 to 5, with the block actions as 4 and 5.
            long idAccion = 0l;
            if (accionesDoc != null)
            {
                for (int i = 0; i < accionesDoc.length; i++)
                {
                    idAccion++;
                    TrAccionDocumentoPermitido accion = (TrAccionDocumentoPermitido) accionesDoc[i];
                    Element eAccion = new Element("ACCION_TAREA");
                    addAtributoXMLObligatorio(eAccion, "id", Long.toString(idAccion));
                    // Actions are written in query order: first every document action, then every
                    // block action.
                    addAtributoXMLObligatorio(eAccion, "accion_id", accion.getACCION().getREFACCION());
                    String faseId = accion.getFASE().getREFFASE().toString();
                    String docId = accion.getTIPODOC().getREFTIPODOC().toString();
                    // A document action finds its task-phase by the pair of phase reference and
                    // document type reference. A block action, below, finds it by its permitted
                    // block.
                    String idTareaFase = buscarTareaFaseId(hTareasFase, faseId, docId);
                    addAtributoXMLObligatorio(eAccion, "tareafase_id", idTareaFase);
                    addAtributoXML(eAccion, "mensaje_ok", accion.getMENSAJEOK());
                    addAtributoXML(eAccion, "mensaje_no_ok", accion.getMENSAJENOOK());
                    addAtributoXMLObligatorio(eAccion, "comprobar", accion.getCOMPROBAR());
                    addAtributoXMLObligatorio(eAccion, "mostrar_msj", accion.getMOSTRARMSJ());
                    addAtributoXMLObligatorio(eAccion, "valida", accion.getVALIDA());
                    eAcciones.addContent(eAccion);
                }
            }

            if (accionesBloq != null)
            {
                for (int i = 0; i < accionesBloq.length; i++)
                {
                    idAccion++;
                    TrAccionBloquePermitido accion = (TrAccionBloquePermitido) accionesBloq[i];
                    Element eAccion = new Element("ACCION_TAREA");
                    addAtributoXMLObligatorio(eAccion, "id", Long.toString(idAccion));
                    addAtributoXMLObligatorio(eAccion, "accion_id", accion.getACCION().getREFACCION());
                    // A block action finds its task-phase by the permitted block itself, not by a
                    // phase and document type pair.
                    String idTareaFase = buscarTareaFaseId(hTareasFase, accion.getBLOQUEPER());
                    addAtributoXMLObligatorio(eAccion, "tareafase_id", idTareaFase);
                    addAtributoXML(eAccion, "mensaje_ok", accion.getMENSAJEOK());
                    addAtributoXML(eAccion, "mensaje_no_ok", accion.getMENSAJENOOK());
                    addAtributoXMLObligatorio(eAccion, "comprobar", accion.getCOMPROBAR());
                    addAtributoXMLObligatorio(eAccion, "mostrar_msj", accion.getMOSTRARMSJ());
                    addAtributoXMLObligatorio(eAccion, "valida", accion.getVALIDA());
                    eAcciones.addContent(eAccion);
                }
            }
        }

        log.info("Saliendo del método...", METODO);
        return eAcciones;
    }

    /**
     * Obtiene el conjunto de avisos asociados a las transiciones y las tareas del DDP
     *
     * @param idDDP Identificador de la definición del procedimiento
     *
     * @return el elemento XML AVISOS_TRAMITACION con todos los avisos de transición y de tarea que posee el DDP
     *
     * @throws Exception
     */
    protected Element obtenerAvisosTramitacionBBDD(TpoPK idDDP, Hashtable hTareasFase)
        throws Exception
    {

        String METODO = "obtenerAvisosTramitacionBBDD(TpoPK,Hashtable)";
        log.info("Entrando en el método...", METODO);
        // The container is always created, even when both child lookups return null, so this
        // method never returns null.
        Element eAvisos = new Element("AVISOS_TRAMITACION");

        // Either child element may be null here when the DDP has no rows of that kind.
        Element eAvisosTran = obtenerAvisosTransicionBBDD(idDDP);
        addElementoConHijosXML(eAvisos, eAvisosTran);
        Element eAvisosTareas = obtenerAvisosTareaBBDD(idDDP, hTareasFase);
        addElementoConHijosXML(eAvisos, eAvisosTareas);
        log.info("Saliendo del método...", METODO);
        return eAvisos;
    }

    /**
     * Obtiene el conjunto de avisos de transición asociados a la definición del procedimiento
     *
     * @param idDDP Identificador del DDP del que se quieren obtener los avisos de transición
     * @return el elemento XML con todos los avisos de transición
     *
     * @throws Exception
     */
    protected Element obtenerAvisosTransicionBBDD(TpoPK idDDP) throws Exception
    {

        String METODO = "obtenerAvisosTransicionBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        TrAvisoTransicionDAO dao = new TrAvisoTransicionDAO(conexion);
        TrAvisoTransicion[] avisos = dao.obtenerAvisoTransicion(null, null, idDDP, where, new ClausulaOrderBy());
        Element eAvisos = null;
        // Returns null, not an empty element, when there are no transition alerts.
        if ( (avisos != null) && (avisos.length != 0))
        {
            eAvisos = new Element("AVISOS_TRANSICION");
            long idAviso = 0l;
            for (int i = 0; i < avisos.length; i++)
            {
                idAviso++;
                TrAvisoTransicion aviso = (TrAvisoTransicion) avisos[i];
                Element eAviso = new Element("AVISO_TRANSICION");
                addAtributoXMLObligatorio(eAviso, "id", Long.toString(idAviso));
                addAtributoXMLObligatorio(eAviso, "aviso_id", aviso.getAVISO().getREFAVISO());
                addAtributoXMLObligatorio(eAviso, "transicion_id", aviso.getTRANSICION().getREFTRANSICION());
                // Alerts carry only mensaje_ok. Unlike actions, there is no mensaje_no_ok or
                // mostrar_msj.
                addAtributoXML(eAviso, "mensaje_ok", aviso.getMENSAJEOK());
                addAtributoXMLObligatorio(eAviso, "comprobar", aviso.getCOMPROBAR());
                addAtributoXMLObligatorio(eAviso, "valida", aviso.getVALIDA());
                eAvisos.addContent(eAviso);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eAvisos;
    }

    /**
     * Obtiene el conjunto de avisos asociados a las tareas de un DDP
     *
     * @param idDDP Identificador de la definición del procedimiento a la cual están asociados los avisos
     *
     * @return el elemento XML con todos los avisos de cada una de las tareas
     *
     * @throws Exception
     */
    protected Element obtenerAvisosTareaBBDD(TpoPK idDDP, Hashtable hTareasFase)
        throws Exception
    {

        String METODO = "obtenerAavisosTareaBBDD(TpoPK,Hashtable)";
        log.info("Entrando en el método...", METODO);
        // This one where clause is passed to both alert queries below, so any condition added to
        // it applies to both.
        ClausulaWhere where = new ClausulaWhere();

        // Obtenemos los documentos permitidos
        TrAvisoDocumentoPermitidoDAO docDao = new TrAvisoDocumentoPermitidoDAO(conexion);
        TrAvisoDocumentoPermitido[] avisosDoc = docDao.obtenerAvisoDocumentoPermitido(null, idDDP, null, null, where, new ClausulaOrderBy());

        // Obtenemos los bloques permitidos
        TrAvisoBloquePermitidoDAO bloqDao = new TrAvisoBloquePermitidoDAO(conexion);
        TrAvisoBloquePermitido[] avisosBloq = bloqDao.obtenerAvisoBloquePermitido(null, idDDP, null, where, new ClausulaOrderBy());

        Element eAvisos = null;
        // Returns null when there are neither document alerts nor block alerts.
        if ( ( (avisosDoc != null) && (avisosDoc.length != 0)) || ( (avisosBloq != null) && (avisosBloq.length != 0)))
        {
            eAvisos = new Element("AVISOS_TAREA");
            // Document alerts and block alerts share one counter. Block alerts take the ids that
            // follow the last document alert.
            long idAviso = 0l;
            if (avisosDoc != null)
            {
                for (int i = 0; i < avisosDoc.length; i++)
                {
                    idAviso++;
                    TrAvisoDocumentoPermitido aviso = (TrAvisoDocumentoPermitido) avisosDoc[i];
                    Element eAviso = new Element("AVISO_TAREA");
                    addAtributoXMLObligatorio(eAviso, "id", Long.toString(idAviso));
                    addAtributoXMLObligatorio(eAviso, "aviso_id", aviso.getAVISO().getREFAVISO());
                    String faseId = aviso.getFASE().getREFFASE().toString();
                    String docId = aviso.getTIPODOC().getREFTIPODOC().toString();
                    String idTareaFase = buscarTareaFaseId(hTareasFase, faseId, docId);
                    addAtributoXMLObligatorio(eAviso, "tareafase_id", idTareaFase);
                    addAtributoXML(eAviso, "mensaje_ok", aviso.getMENSAJEOK());
                    addAtributoXMLObligatorio(eAviso, "comprobar", aviso.getCOMPROBAR());
                    addAtributoXMLObligatorio(eAviso, "valida", aviso.getVALIDA());
                    eAvisos.addContent(eAviso);
                }
            }
            if (avisosBloq != null)
            {
                for (int i = 0; i < avisosBloq.length; i++)
                {
                    idAviso++;
                    TrAvisoBloquePermitido aviso = (TrAvisoBloquePermitido) avisosBloq[i];
                    Element eAviso = new Element("AVISO_TAREA");
                    addAtributoXMLObligatorio(eAviso, "id", Long.toString(idAviso));
                    addAtributoXMLObligatorio(eAviso, "aviso_id", aviso.getAVISO().getREFAVISO());
                    String idTareaFase = buscarTareaFaseId(hTareasFase, aviso.getBLOQUEPER());
                    addAtributoXMLObligatorio(eAviso, "tareafase_id", idTareaFase);
                    addAtributoXML(eAviso, "mensaje_ok", aviso.getMENSAJEOK());
                    addAtributoXMLObligatorio(eAviso, "comprobar", aviso.getCOMPROBAR());
                    addAtributoXMLObligatorio(eAviso, "valida", aviso.getVALIDA());
                    eAvisos.addContent(eAviso);
                }
            }

        }

        log.info("Saliendo del método...", METODO);
        return eAvisos;
    }

    /**
     * Obtiene el control de plazos (simples y compuestos) de la definición del procedimiento
     *
     * @param idDDP Identificador del DDP del que se quieren obtener los plazos
     * @param tareas elemento XML con las tareas del DDP
     * @return el elemento XML CONTROL_PLAZOS con los plazos simples y compuestos
     *
     * @throws Exception
     */
    protected Element obtenerControlPlazosBBDD(TpoPK idDDP, Element tareas)
        throws Exception
    {

        String METODO = "obtenerControlPlazosBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);

        // The container is always created and returned, even when both simple and compound
        // deadlines are null.
        Element eControlPlazos = new Element("CONTROL_PLAZOS");

        // Obtenemos los plazos simples
        Element eControlPlazosSimples = obtenerPlazosSimplesBBDD(idDDP, tareas);
        addElementoConHijosXML(eControlPlazos, eControlPlazosSimples);

        // Obtenemos los plazos compuestos y los añadimos al árbol
        Element eControlPlazosCompuestos = obtenerPlazosCompuestosBBDD(idDDP);
        addElementoConHijosXML(eControlPlazos, eControlPlazosCompuestos);

        log.info("Saliendo del método...", METODO);
        return eControlPlazos;
    }

    /**
     * Obtiene el conjunto de plazos simples de un DDP
     *
     * @param idDDP Identificador de la definición del procedimiento a la cual están asociados los plazos
     * @param tareas elemento XML con las tareas del DDP
     *
     * @return el elemento XML con los plazos simples de transiciones, documentos y bloques
     *
     * @throws Exception
     */
    protected Element obtenerPlazosSimplesBBDD(TpoPK idDDP, Element tareas)
        throws Exception
    {

        String METODO = "obtenerPlazosSimplesBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere whereTran = new ClausulaWhere();
        // Only transitions whose CAMPO_REFTRANXTRAN is null and that have both a number of units
        // and a unit become simple deadlines. A row with a count but no unit is left out of the
        // XML.
        whereTran.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IS_NULL);
        whereTran.addExpresion(TrTransicionDefProcedimiento.CAMPO_NUMUNIDADES, OperadorWhere.OP_IS_NOT_NULL);
        whereTran.addExpresion(TrTransicionDefProcedimiento.CAMPO_UNIDAD, OperadorWhere.OP_IS_NOT_NULL);

        ClausulaWhere whereDoc = new ClausulaWhere();
        // Document deadlines need both NUMUNIDADES and UNIDAD to be set, the same rule as for
        // transitions and blocks.
        whereDoc.addExpresion(TrDocumentoPermitidoDefProc.CAMPO_NUMUNIDADES, OperadorWhere.OP_IS_NOT_NULL);
        whereDoc.addExpresion(TrDocumentoPermitidoDefProc.CAMPO_UNIDAD, OperadorWhere.OP_IS_NOT_NULL);

        ClausulaWhere whereBloq = new ClausulaWhere();
        whereBloq.addExpresion(TrBloquePermitidoDefProc.CAMPO_NUMUNIDADES, OperadorWhere.OP_IS_NOT_NULL);
        whereBloq.addExpresion(TrBloquePermitidoDefProc.CAMPO_UNIDAD, OperadorWhere.OP_IS_NOT_NULL);

        // Obtenemos por aquí los plazos de Transiciones
        TrTransicionDefProcedimientoDAO tranDao = new TrTransicionDefProcedimientoDAO(conexion);
        // Each query receives idDDP and its own where clause built above.
        TrTransicionDefProcedimiento[] transiciones = tranDao.obtenerTransicionDefProcedimiento(null, idDDP, whereTran, new ClausulaOrderBy());

        // Obtenemos por aquí los plazos de documentos
        TrDocumentoPermitidoDefProcDAO docDao = new TrDocumentoPermitidoDefProcDAO(conexion);
        TrDocumentoPermitidoDefProc[] documentos = docDao.obtenerDocumentoPermitidoDefProc(null, idDDP, whereDoc, new ClausulaOrderBy());

        // Obtenemos por aquí los plazos de bloques
        TrBloquePermitidoDefProcDAO blqDao = new TrBloquePermitidoDefProcDAO(conexion);
        TrBloquePermitidoDefProc[] bloques = blqDao.obtenerBloquePermitidoDefProc(null, idDDP, whereBloq, new ClausulaOrderBy());

        Element ePlazos = null;
        // Returns null when none of the three queries gives rows.
        if ( ( (transiciones != null) && (transiciones.length != 0)) || ( (documentos != null) && (documentos.length != 0)) ||
            ( (bloques != null) && (bloques.length != 0)))
        {

            ePlazos = new Element("PLAZOS_SIMPLES");
            // The deadline counter starts at 1 and is post-incremented. One counter runs through
            // transitions, then documents, then blocks, so the ids stay unique across all three.
            // For example, 2 transitions, 1 document and 2 blocks give ids 1-2, 3 and 4-5.
            long idPlazo = 1l;

            // Transiciones
            if ( (transiciones != null) && (transiciones.length != 0))
            {

                for (int i = 0; i < transiciones.length; i++)
                {
                    TrTransicionDefProcedimiento plazo = (TrTransicionDefProcedimiento) transiciones[i];
                    Element ePlazo = new Element("PLAZO_SIMPLE");
                    addAtributoXMLObligatorio(ePlazo, "id", Long.toString(idPlazo++));
                    addAtributoXMLObligatorio(ePlazo, "descripcion", plazo.getDESCFECHALIM());
                    // Añadimos la fase final de la transición a la que está asociada la fecha
                    addAtributoXMLObligatorio(ePlazo, "fase_id", plazo.getTRANSICION().getFASEFIN().getREFFASE());
                    addAtributoXMLObligatorio(ePlazo, "unidad", plazo.getUNIDAD());
                    addAtributoXMLObligatorio(ePlazo, "numero_uds", plazo.getNUMUNIDADES());
                    // Añadimos referencia a la transición de fase
                    addAtributoXML(ePlazo, "transfase_id", plazo.getTRANSICION().getREFTRANSICION());
                    // Adicionalmente se añade referencia a la transición
                    addAtributoXML(ePlazo, "transicion_id", plazo.getREFTRANPROV());
                    ePlazos.addContent(ePlazo);
                }
            }

            // Documentos
            if ( (documentos != null) && (documentos.length != 0))
            {

                for (int i = 0; i < documentos.length; i++)
                {
                    TrDocumentoPermitidoDefProc plazo = (TrDocumentoPermitidoDefProc) documentos[i];
                    Element ePlazo = new Element("PLAZO_SIMPLE");
                    addAtributoXMLObligatorio(ePlazo, "id", Long.toString(idPlazo++));
                    addAtributoXMLObligatorio(ePlazo, "descripcion", plazo.getDESCFECHALIM());
                    // Añadimos la fase de dicha tarea a la que está asociada la fecha
                    plazo.getDOCPER().getFASE().getREFFASE().getPkVal().toString();
                    addAtributoXMLObligatorio(ePlazo, "fase_id", plazo.getDOCPER().getFASE().getREFFASE());
                    addAtributoXMLObligatorio(ePlazo, "unidad", plazo.getUNIDAD());
                    addAtributoXMLObligatorio(ePlazo, "numero_uds", plazo.getNUMUNIDADES());
                    // Obtenemos la tarea
                    TrTipoDocumentoDAO tipDao = new TrTipoDocumentoDAO(conexion);
                    // The document type is looked up again to match it against the tasks element.
                    // The lookup must return at least one row, because element 0 is used without a
                    // check.
                    TrTipoDocumento[] aTipoDoc = tipDao.obtenerTipoDocumento(plazo.getDOCPER().getTIPODOC().getREFTIPODOC(), new ClausulaWhere(),
                        new ClausulaOrderBy());
                    TrTipoDocumento tipoDoc = aTipoDoc[0];
                    String idTarea = buscarTareaId(tareas, tipoDoc);
                    // Añadimos referencia a la tarea
                    addAtributoXML(ePlazo, "tareafase_id", idTarea);
                    ePlazos.addContent(ePlazo);
                }
            }

            // Bloques
            if ( (bloques != null) && (bloques.length != 0))
            {

                for (int i = 0; i < bloques.length; i++)
                {
                    TrBloquePermitidoDefProc plazo = (TrBloquePermitidoDefProc) bloques[i];
                    TrBloquePermitido bloque = plazo.getBLOQUEPER();
                    // Obtenemos el bloque fin
                    TrBloqueDAO dao = new TrBloqueDAO(conexion);
                    TrBloque bloqueFin = null;
                    // If no block is found for the end block reference, bloqueFin stays null and
                    // is passed as null to buscarTareaId.
                    TrBloque[] aBloque = dao.obtenerBloque(bloque.getBLOQUEFIN().getREFBLOQUE(), new ClausulaWhere(), new ClausulaOrderBy());
                    if ( (aBloque != null) && (aBloque.length > 0))
                    {
                        bloqueFin = (TrBloque) aBloque[0];
                    }
                    Element ePlazo = new Element("PLAZO_SIMPLE");
                    addAtributoXMLObligatorio(ePlazo, "id", Long.toString(idPlazo++));
                    addAtributoXMLObligatorio(ePlazo, "descripcion", plazo.getDESCFECHALIM());
                    // Añadimos la fase de dicha tarea a la que está asociada la fecha
                    addAtributoXMLObligatorio(ePlazo, "fase_id", bloque.getFASE().getREFFASE());
                    addAtributoXMLObligatorio(ePlazo, "unidad", plazo.getUNIDAD());
                    addAtributoXMLObligatorio(ePlazo, "numero_uds", plazo.getNUMUNIDADES());
                    String idTarea = buscarTareaId(tareas, bloqueFin);
                    // Añadimos referencia a la tarea
                    addAtributoXMLObligatorio(ePlazo, "tarea_id", idTarea);
                    ePlazos.addContent(ePlazo);
                }
            }
        }
        log.info("Saliendo del método...", METODO);
        return ePlazos;
    }

}
