package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrCaducidad;
import ralreria.bd.trapi.tpo.TrCaducidadExp;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrExpedienteFase;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrTareaDocumentoExp;
import ralreria.bd.trapi.tpo.TrTareaExpediente;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrUsuario;
import ralreria.bd.trapi.tpo.dao.TrBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCaducidadDAO;
import ralreria.bd.trapi.tpo.dao.TrCaducidadExpDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrExpedienteFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseDAO;
import ralreria.bd.trapi.tpo.dao.TrTareaDocumentoExpDAO;
import ralreria.bd.trapi.tpo.dao.TrTareaExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrUsuarioDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Clase abstracta que construye elementos XML a partir de los datos de la base de datos.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

    protected Log log=new Log(this);
    //Atributos de clase y las asociaciones

    protected ConexionRalreria conexion;
    /**
     * biblioteca must be set before obtenerTareasExpBBDD runs, because it supplies the estado
     * descriptions for both task kinds.
     */
    protected TrAPIUTLBiblioteca biblioteca;

    // ************************************************************************
    // MÉTODOS PROTEGIDOS
    // ************************************************************************

    /**
     * Obtiene el nodo EVOLUCION desde la base de datos, que contiene la información de las fases del expediente
     *
     * @param idExpediente Identificador del expediente a generar.
     * @return Elemento XML que representa el nodo EVOLUCION.
     * @throws Exception Si existe algún problema.
     */
    protected Element obtenerFasesExpBBDD(TpoPK idExpediente) throws Exception {
        // Builds one FASE_EXP per phase row of the expediente. Each row needs its phase,
        // metaphase, transition, user and procedure definition to exist, or the build fails.
        final String METODO="obtenerFasesExpBBDD(TpoPK)";
        log.info("Entrando en el método...",METODO);
        Element eEvolucion = null;

        ClausulaOrderBy orderBy;
        TrExpedienteFase[] aEvolucion;
        int i;

        TrExpedienteFase faseExpediente = null;
        TrTransicion[] transicionQueLleva = null;
        TrTransicion transicion = null;
        TrTransicion transicionPadre = null;

        TrExpedienteFaseDAO expFaseDAO = null;
        ClausulaWhere whereExpFase = null;

        // DAOs necesarios para obtener la demás información
        TrFaseDAO faseDao = null;
        TrMetafaseDAO metafaseDao = null;
        TrTransicionDAO tranDao = null;

        Element eFaseExpediente;
        TrFase fase;
        TrMetafase metafase;


        tranDao = new TrTransicionDAO(conexion);
        metafaseDao = new TrMetafaseDAO(conexion);

        faseDao = new TrFaseDAO(conexion);

        expFaseDAO = new TrExpedienteFaseDAO(conexion);
        whereExpFase = new ClausulaWhere();
        // idExpediente must not be null. Its toString() is the filter value, so a null key throws
        // before any query runs.
        whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXP, OperadorWhere.OP_IGUAL, idExpediente.toString());

        // Entry date orders the phases chronologically, and the phase row key breaks ties between
        // phases entered at the same date.
        orderBy = new ClausulaOrderBy();
        orderBy.addExpresion(TrExpedienteFase.CAMPO_FECHAENTRADA, OperadorOrderBy.ASCENDENTE);
        orderBy.addExpresion(TrExpedienteFase.CAMPO_REFEXPXFAS, OperadorOrderBy.ASCENDENTE);

        aEvolucion = expFaseDAO.obtenerExpedientesFase(whereExpFase, orderBy);
        // Null from the DAO gives a null result, but an empty array still gives an empty EVOLUCION
        // element. This differs from the other two builders, which return null on empty.
        if (aEvolucion != null) {
            eEvolucion = new Element("EVOLUCION");
            for (i = 0; i < aEvolucion.length; i++) {

                faseExpediente = aEvolucion[i];

                // Crea el nuevo elemento
                eFaseExpediente = new Element("FASE_EXP");

                // id
                addAtributoXMLObligatorio(eFaseExpediente, "id", faseExpediente.getREFEXPXFAS());

                // Indexing [0] requires the lookup to return at least one row. An empty array
                // throws and abandons the whole EVOLUCION build.
                fase = faseDao.obtenerFase(faseExpediente.getFASE().getREFFASE(), null, null)[0];

                // fase_id
                addAtributoXMLObligatorio(eFaseExpediente, "fase_id", fase.getREFFASE());

                // fase, denominación
                addAtributoXMLObligatorio(eFaseExpediente, "fase", fase.getNOMBRE());
                addAtributoXMLObligatorio(eFaseExpediente, "denominacion", fase.getDESCRIPCION());

                // metafase
                metafase = metafaseDao.obtenerMetafase(fase.getMETAFASE().getREFMETAFASE(), null, null)[0];
                addAtributoXMLObligatorio(eFaseExpediente, "metafase", metafase.getNOMBRE());

                // transicion
                transicion = tranDao.obtenerTransicion(faseExpediente.getTRANSICION().getREFTRANSICION(), null, null)[0];
                // Buscamos si esa transición tiene padre, en cuyo caso sacaremos el valor del padre y no del hijo
                if (transicion.getREFTRANSPADRE() != null && transicion.getREFTRANSPADRE().getPkVal() != null) {
                    TpoPK pkPadre = transicion.getREFTRANSPADRE();
                    transicion = tranDao.obtenerTransicion(pkPadre, null, null)[0];
                }


                // transicion_id
                addAtributoXMLObligatorio(eFaseExpediente, "transicion_id", transicion.getREFTRANSICION());

                // transicion
                addAtributoXMLObligatorio(eFaseExpediente, "transicion", transicion.getDESCRIPCION());

                // fase_padre
                addAtributoXML(eFaseExpediente, "fase_padre", faseExpediente.getREFEXPXFASPADRE());

                // fecha_comienzo
                addAtributoXMLObligatorio(eFaseExpediente, "fecha_comienzo", formatearFecha(faseExpediente.getFECHAENTRADA()));

                // fecha_maxima
                addAtributoXML(eFaseExpediente, "fecha_maxima", formatearFecha(faseExpediente.getFECHALIMITE()));

                // fecha_finalizacion
                addAtributoXML(eFaseExpediente, "fecha_finalizacion", formatearFecha(faseExpediente.getFECHASALIDA()));

                // observaciones
                addAtributoXML(eFaseExpediente, "observaciones", faseExpediente.getOBSERVACIONES());

                TrUsuarioDAO usuDao = new TrUsuarioDAO(conexion);
                TrUsuario usuario = usuDao.obtenerUsuario(faseExpediente.getUSUARIO().getCODUSUARIO(), null, null)[0];

                // usuario
                addAtributoXMLObligatorio(eFaseExpediente, "usuario", usuario.getCODUSUARIO());

                // nombre
                String nombre = new StringBuffer(String.valueOf(usuario.getNOMBRE())).append(" ").append(usuario.getAPELLIDO1()).append(" ").append(usuario.getAPELLIDO2()).toString();
                addAtributoXMLObligatorio(eFaseExpediente, "nombre", nombre);

                // anagrama_fiscal
                addAtributoXML(eFaseExpediente, "anagrama_fiscal", usuario.getANAGRAMAFISCAL());
                // abierta_evento
                addAtributoXMLObligatorio(eFaseExpediente, "abierta_evento", faseExpediente.getABIERTAEVENTO());

                // This DAO comes from obtenerDefProcedimientoDAO rather than being built inline
                // like the others, so the procedure lookup uses whatever that method returns.
                TrDefProcedimientoDAO procDao = this.obtenerDefProcedimientoDAO(conexion);
                TrDefProcedimiento defProc=procDao.obtenerDefProcedimiento(faseExpediente.getDEFPROC().getREFDEFPROC(),null,null)[0];

                // def_procedimiento_id
                addAtributoXML(eFaseExpediente, "def_procedimiento_id", defProc.getREFDEFPROC());

                // def_procedimiento
                addAtributoXML(eFaseExpediente, "def_procedimiento", defProc.getDESCRIPCION());

                // Añadimos el elemento al elemento compuesto de todas las fases
                eEvolucion.addContent(eFaseExpediente);
            }
        }
        log.info("Saliendo del método...",METODO);
        return eEvolucion;
    }

    /**
     * Obtiene el nodo REG_TAREAS desde la base de datos, que contiene la información de las tareas del expediente
     *
     * @param idExpediente Identificador del expediente a generar.
     * @return Elemento XML que representa el nodo REG_TAREAS.
     * @throws Exception Si existe algún problema.
     */
    protected Element obtenerTareasExpBBDD(TpoPK idExpediente) throws Exception {
        // Builds REG_TAREAS from two sources in a fixed order: document tasks first, then the
        // other expediente tasks. Both share one id sequence.
        final String METODO="obtenerTareasExpBBDD(TpoPK)";
        log.info("Entrando en el método...",METODO);
        Element eRegTareas = null;
        // etiq records that REG_TAREAS was already created by the document-task loop, so the
        // second loop appends to that same element instead of replacing it. If neither query
        // returns rows, the method returns null.
        boolean etiq=false;
        // idTarea is a running counter shared by both task lists, not a database key. Ids follow
        // output order and continue from the document tasks into the other tasks. The counter also
        // advances for document tasks that are skipped at the permitted-document check, so gaps
        // can appear. For example, with three document tasks where the second has no permitted
        // document, the ids are 1 and 3, and the other tasks start at 4.
        long idTarea=0L;
        ClausulaWhere tareaDocWhere;
        TrTareaDocumentoExpDAO daoDocExp;
        TrTareaDocumentoExp[] tareasDocExpediente;
        Element eTareaExpediente;
        TrExpedienteFaseDAO expFaseDao;
        ClausulaWhere whereExpFase;
        TrFaseDAO faseDAO;
        ClausulaWhere whereFase;
        ClausulaWhere whereDocPer;
        TrDocumentoPermitidoDAO docPerDao;
        TrDocumentoPermitido[] docPermitidos;
        TrUsuarioDAO usuDao;
        TrUsuario usuario;
        Element interesadosDoc;
        TrDocumentoPermitido docPer;
        String descartada;
        TrExpedienteFase[] expFases;
        TrExpedienteFase expFase;
        String nombre;
        String tipoTarea;
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        ClausulaWhere where = new ClausulaWhere();
        ClausulaWhere tareaWhere = new ClausulaWhere();
        TrTareaExpedienteDAO dao;
        TrTareaExpediente[] tareasExpediente;
        TrTareaExpediente tareaExpediente;
        TrBloquePermitidoDAO blqPerDao;
        TrBloquePermitido blqPer;
        TrBloqueDAO blqDao;
        TrBloque bloque;

        tareaDocWhere = new ClausulaWhere();
        // Only document tasks of this expediente are read. The shared empty orderby leaves their
        // order to the DAO.
        tareaDocWhere.addExpresion(TrTareaDocumentoExp.CAMPO_REFEXP,OperadorWhere.OP_IGUAL,idExpediente.toString());
        daoDocExp = new TrTareaDocumentoExpDAO(conexion);
        tareasDocExpediente= daoDocExp.obtenerTareaDocumentoExp(null,tareaDocWhere,orderby);

        if(tareasDocExpediente!=null && tareasDocExpediente.length>0)
        {
            // The element is created before any task is checked. If every document task is skipped
            // and no other tasks exist, an empty REG_TAREAS is returned rather than null.
            eRegTareas = new Element("REG_TAREAS");
            etiq=true;
            for(int i=0;i<tareasDocExpediente.length;i++)
            {
                TrTareaDocumentoExp tareaDocExp=tareasDocExpediente[i];
                eTareaExpediente = new Element("TAREA_EXP");
                idTarea++;
                // id (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "id", Long.toString(idTarea));

                // fase
                expFaseDao=new TrExpedienteFaseDAO(conexion);
                whereExpFase = new ClausulaWhere();
                whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXP,OperadorWhere.OP_IGUAL,idExpediente.toString());
                whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXPXFAS,OperadorWhere.OP_IGUAL,tareaDocExp.getREFEXPXFAS().getPkVal().toString());
                expFases=expFaseDao.obtenerExpedientesFase(whereExpFase,orderby);
                // Filtering by both the expediente and the phase row means a phase row belonging
                // to a different expediente yields zero rows. That aborts the whole REG_TAREAS
                // build with TrException rather than skipping the task.
                if(expFases==null || expFases.length<1)
                    throw new TrException("La tarea y el expediente en fase asociado no están asociados al mismo expediente");
                expFase=expFases[0];

                faseDAO=new TrFaseDAO(conexion);
                whereFase=new ClausulaWhere();
                whereFase.addExpresion(TrFase.CAMPO_REFFASE,OperadorWhere.OP_IGUAL,expFase.getFASE().getREFFASE().toString());
                TrFase fase=faseDAO.obtenerFase(null, whereFase, null)[0];
                // fase (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "fase", fase.getNOMBRE());

                // fase_exp_id (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "fase_exp_id", tareaDocExp.getREFEXPXFAS());

                // tarea (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "tarea", tareaDocExp.getTIPODOC().getDESCRIPCION());

                whereDocPer=new ClausulaWhere();
                whereDocPer.addExpresion(TrDocumentoPermitido.CAMPO_REFFASE,OperadorWhere.OP_IGUAL,fase.getREFFASE().toString());
                whereDocPer.addExpresion(TrDocumentoPermitido.CAMPO_REFTIPODOC,OperadorWhere.OP_IGUAL,tareaDocExp.getTIPODOC().getREFTIPODOC().toString());
                docPerDao = new TrDocumentoPermitidoDAO(conexion);
                docPermitidos=docPerDao.obtenerDocumentoPermitido(null,whereDocPer,orderby);

                // A document task is left out of REG_TAREAS entirely when its document type is not
                // permitted in the task's phase. When several permitted rows match, only the first
                // is used.
                if(docPermitidos!=null && docPermitidos.length>0)
                {
                    docPer=docPermitidos[0];
                    // descripcion (obligatorio)
                    addAtributoXMLObligatorio(eTareaExpediente, "descripcion", docPer.getDESCRIPCION());

                    // descartada (obligatorio)
                    descartada= tareaDocExp.getESTADO().equals("D") ? "S" : "N";
                    addAtributoXMLObligatorio(eTareaExpediente, "descartada", descartada);

                    // fecha_comienzo
                    addAtributoXML(eTareaExpediente, "fecha_comienzo", formatearFecha(tareaDocExp.getFECHA()));

                    // fecha_maxima
                    addAtributoXML(eTareaExpediente, "fecha_maxima", formatearFecha(tareaDocExp.getFECHALIMITE()));

                    // fecha_finalizacion
                    addAtributoXML(eTareaExpediente, "fecha_finalizacion", formatearFecha(tareaDocExp.getFECHAFIN()));

                    // observaciones
                    addAtributoXML(eTareaExpediente, "observaciones", tareaDocExp.getOBSERVACIONES());

                    // usuario
                    usuDao = new TrUsuarioDAO(conexion);
                    usuario = usuDao.obtenerUsuario(tareaDocExp.getUSUARIO(), where, orderby)[0];
                    addAtributoXMLObligatorio(eTareaExpediente, "usuario", usuario.getCODUSUARIO());

                    // nombre (obligatorio)
                    nombre = new StringBuffer(String.valueOf(usuario.getNOMBRE())).append(" ").append(usuario.getAPELLIDO1()).append(" ").append(usuario.getAPELLIDO2()).toString();
                    addAtributoXMLObligatorio(eTareaExpediente, "nombre", nombre);

                    // anagrama_fiscal
                    addAtributoXML(eTareaExpediente, "anagrama_fiscal", usuario.getANAGRAMAFISCAL());

                    // estado (obligatorio)
                    addAtributoXMLObligatorio(eTareaExpediente, "estado",biblioteca.obtenerDescEstadoTareaDocumento(tareaDocExp.getESTADO()));

                    // tipo (obligatorio)
                    tipoTarea = (tareaDocExp.getTIPODOC().getINCGEN().equalsIgnoreCase("I")) ? "INCORPORAR_DOCUMENTO" : "GENERAR_DOCUMENTO";
                    addAtributoXMLObligatorio(eTareaExpediente, "tipo", tipoTarea);

                    // Elemento con la información de los interesados del documento
                    interesadosDoc = obtenerInteresadosDocBBDD(idExpediente, tareaDocExp.getREFDOCEXP());

                    if (interesadosDoc != null) {
                        eTareaExpediente.addContent(interesadosDoc);
                    }

                    eRegTareas.addContent(eTareaExpediente);
                }

            }
        }
        // The non-document tasks are queried whatever the first query returned, so an expediente
        // with only these tasks still gets REG_TAREAS.
        tareaWhere.addExpresion(TrTareaExpediente.CAMPO_REFEXPEDIENTE,OperadorWhere.OP_IGUAL,idExpediente.toString());

        dao = new TrTareaExpedienteDAO(conexion);
        tareasExpediente= dao.obtenerTareaExpediente(null, tareaWhere, orderby);
        if(tareasExpediente!=null && tareasExpediente.length>0)
        {
            if(!etiq)
                eRegTareas = new Element("REG_TAREAS");
            for(int i=0;i<tareasExpediente.length;i++)
            {
                tareaExpediente=tareasExpediente[i];
                eTareaExpediente = new Element("TAREA_EXP");
                idTarea++;
               // id (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "id", Long.toString(idTarea));

                // fase
                expFaseDao=new TrExpedienteFaseDAO(conexion);
                whereExpFase = new ClausulaWhere();
                whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXP,OperadorWhere.OP_IGUAL,idExpediente.toString());
                whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXPXFAS,OperadorWhere.OP_IGUAL,tareaExpediente.getREFEXPFASE().getPkVal().toString());
                expFases=expFaseDao.obtenerExpedientesFase(whereExpFase,orderby);
                // Same check as for document tasks: a phase row from another expediente aborts the
                // whole build.
                if(expFases==null || expFases.length<1)
                    throw new TrException("La tarea y el expediente en fase asociado no están asociados al mismo expediente");
                expFase=expFases[0];

                faseDAO=new TrFaseDAO(conexion);
                whereFase=new ClausulaWhere();
                whereFase.addExpresion(TrFase.CAMPO_REFFASE,OperadorWhere.OP_IGUAL,expFase.getFASE().getREFFASE().toString());
                TrFase fase=faseDAO.obtenerFase(null, whereFase, null)[0];
                // fase (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "fase", fase.getNOMBRE());

                // fase_exp_id (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "fase_exp_id", tareaExpediente.getREFEXPFASE());

                // tarea
                blqPerDao=new TrBloquePermitidoDAO(conexion);
                // The task description comes from the permitted block, while the tarea name comes
                // from that permitted block's final block (BLOQUEFIN). Two lookups are needed,
                // each expected to return at least one row.
                blqPer = blqPerDao.obtenerBloquePermitido(tareaExpediente.getBLOQUEPER().getREFBLOQUEPER(), where, orderby)[0];
                blqDao=new TrBloqueDAO(conexion);
                bloque=blqDao.obtenerBloque(blqPer.getBLOQUEFIN().getREFBLOQUE(), where, orderby)[0];

                // tarea (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "tarea", bloque.getDESCRIPCION());

                // descripcion (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "descripcion", blqPer.getDESCRIPCION());

                // descartada (obligatorio)
                descartada= tareaExpediente.getESTADO().equals("D") ? "S" : "N";
                addAtributoXMLObligatorio(eTareaExpediente, "descartada", descartada);

                // fecha_comienzo
                addAtributoXML(eTareaExpediente, "fecha_comienzo", formatearFecha(tareaExpediente.getFECHACOMIENZO()));

                // fecha_maxima
                addAtributoXML(eTareaExpediente, "fecha_maxima", formatearFecha(tareaExpediente.getFECHALIMITE()));

                // fecha_finalizacion
                addAtributoXML(eTareaExpediente, "fecha_finalizacion", formatearFecha(tareaExpediente.getFECHAFIN()));

                // observaciones
                addAtributoXML(eTareaExpediente, "observaciones", tareaExpediente.getOBSERVACIONES());

                // usuario
                usuDao = new TrUsuarioDAO(conexion);
                usuario = usuDao.obtenerUsuario(tareaExpediente.getUSUARIO().getCODUSUARIO(), where, orderby)[0];
                addAtributoXMLObligatorio(eTareaExpediente, "usuario", usuario.getCODUSUARIO());

                // nombre (obligatorio)
                nombre = new StringBuffer(String.valueOf(usuario.getNOMBRE())).append(" ").append(usuario.getAPELLIDO1()).append(" ").append(usuario.getAPELLIDO2()).toString();
                addAtributoXMLObligatorio(eTareaExpediente, "nombre", nombre);

                // estado (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "estado",biblioteca.obtenerDescEstadoOtrasTareas(tareaExpediente.getESTADO()));

                // tipo (obligatorio)
                tipoTarea = tareaExpediente.getESTADO().equalsIgnoreCase("O")?"OTROS":"MANIPULAR_DATOS";
                addAtributoXMLObligatorio(eTareaExpediente, "tipo", tipoTarea);

                eRegTareas.addContent(eTareaExpediente);
           }
        }

        log.info("Saliendo del método...",METODO);
        return eRegTareas;
    }

    /**
     * Obtiene el nodo CADUCIDADES_EXP desde la base de datos, que contiene la información de las caducidades del expediente
     *
     * @param idExpediente Identificador del expediente a generar.
     * @return Elemento XML que representa el nodo CADUCIDADES_EXP.
     * @throws Exception Si existe algún problema.
     */
    protected Element obtenerCaducidadesExpBBDD(TpoPK idExpediente) throws Exception {
        // Builds one CADUCIDAD_EXP per caducidad of the expediente. Each one nests its own
        // modifications element.
        final String METODO="obtenerCaducidadesExpBBDD(TpoPK)";
        log.info("Entrando en el método...",METODO);
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        ClausulaWhere where = new ClausulaWhere();

        ClausulaWhere cadWhere = new ClausulaWhere();
        cadWhere.addExpresion(TrCaducidadExp.CAMPO_REFEXPEDIENTE,OperadorWhere.OP_IGUAL,idExpediente.toString());
        TrCaducidadExpDAO dao = new TrCaducidadExpDAO(conexion);
        TrCaducidadExp datos[] = dao.obtenerCaducidadExp(null, cadWhere, orderby);
        Element eDatos= null;

        // Null or empty results give a null return, so no CADUCIDADES_EXP element is produced for
        // an expediente without caducidades.
        if (datos!= null && datos.length!=0) {
            eDatos = new Element("CADUCIDADES_EXP");
            for (int i = 0; i < datos.length; i++) {
                TrCaducidadExp dato = datos[i];
                Element eDato = new Element("CADUCIDAD_EXP");
                TrCaducidadDAO cadDao = new TrCaducidadDAO(conexion);
                TrCaducidad caducidad = cadDao.obtenerCaducidad(dato.getCADUCIDAD().getREFCADUCIDAD(), where, orderby)[0];

                // abreviatura (obligatorio)
                addAtributoXMLObligatorio(eDato, "abreviatura", caducidad.getABREVIATURA());

                // descripcion (obligatorio)
                addAtributoXMLObligatorio(eDato, "descripcion", caducidad.getDESCRIPCION());
                // tipo (obligatorio)

                String tipo = caducidad.getTIPO().equals("P") ? "Plazo de ejecución" : "Otro";
                addAtributoXMLObligatorio(eDato, "tipo", tipo);

                // fecha_inicio (obligatorio)
                addAtributoXMLObligatorio(eDato, "fecha_inicio", formatearFecha(dato.getFECHAINICIO()));

                // fecha_limite
                addAtributoXML(eDato, "fecha_limite", formatearFecha(dato.getFECHALIMITE()));

                // modificaciones
                addElementoXML(eDato, obtenerModificacionesCadExpBBDD(dato.getREFCADUCIDADEXP()));

                // Agrega el elemento de la caducidad en cuestión al elemento que contiene todas las caducidades
                addElementoXML(eDatos, eDato);
            }
        }
        log.info("Saliendo del método...",METODO);
        return eDatos;
    }

}
