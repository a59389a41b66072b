package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.ArrayList;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrParametroVariable;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoActo;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrVariable;
import ralreria.bd.trapi.tpo.TrVariableTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrParametroVariableDAO;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoActoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrVariableDAO;
import ralreria.bd.trapi.tpo.dao.TrVariableTipoDocumentoDAO;
import ralreria.util.Log;

/**
 * Esta clase se utiliza para la realización de todas las operaciones de obtención de datos desde la base de datos y la generación del XML resultado
 * que posteriormente será escrito en el fichero de salida.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

    /**
     * Log de la clase
     */
    protected Log log = new Log(this);
    /**
     * Conexion de base de datos
     */
    protected ConexionRalreria conexion;
    /**
     * Sistema sobre el que se está trabajando
     */
    protected TrSistema trSistema = null;


    /**
     * Método abstracto que devuelve un TrParrafoTipoDocumentoDAO
     *
     * @param conexion Conexión a la BBDD
     * @return un objeto TrParrafoTipoDocumentoDAO utilizado para obtener los párrafos de tipo de documento en BBDD
     */
    protected abstract TrParrafoTipoDocumentoDAO obtenerParrafoTipoDocumentoDAO(ConexionRalreria conexion);


    /**
     * Método para la obtención de los párrafos del tipo de documento con identificador idTipoDocumento que existen en base de datos
     *
     * @param idTipoDocumento Identificador del tipo de documento
     * @return Un Element con los párrafos obtenidos desde la base de datos, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerParrafosTipoDocBBDD(TpoPK idTipoDocumento) throws Exception {
        final String METODO = "obtenerParrafosTipoDocBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eParrafosTipoDocumento = null;

        // se obtienen los datos de la base de datos
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrParrafoTipoDocumento.CAMPO_REFTIPODOC, OperadorWhere.OP_IGUAL, idTipoDocumento.toString());
        // The paragraph DAO comes from the abstract hook, so each subclass decides which
        // implementation is queried.
        TrParrafoTipoDocumentoDAO dao = obtenerParrafoTipoDocumentoDAO(conexion);
        TrParrafoTipoDocumento[] parrafosTipoDocumento = dao.obtenerParrafoTipoDocumento(null, where, new ClausulaOrderBy());

        // When no rows are found the method returns null, not an empty PARRAFOS_TIPDOC element, so
        // callers must handle null.
        if(parrafosTipoDocumento!=null && parrafosTipoDocumento.length!=0) {
            eParrafosTipoDocumento = new Element("PARRAFOS_TIPDOC");
            for (int i = 0; i < parrafosTipoDocumento.length; i++) {
                TrParrafoTipoDocumento parrafoTipoDocumento = parrafosTipoDocumento[i];
                Element eParrafoTipoDocumento = new Element("PARRAFO_TIPDOC");

                addAtributoXMLObligatorio(eParrafoTipoDocumento, "tipo_parrafo", parrafoTipoDocumento.getTIPOPARR().getREFTIPOPARR());
                addAtributoXML(eParrafoTipoDocumento, "etiqueta", parrafoTipoDocumento.getETIQUETA());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "parrafo", parrafoTipoDocumento.getPARRAFO());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "alineacion", parrafoTipoDocumento.getALINEACION());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "estilo", parrafoTipoDocumento.getESTILO());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "estilo_etiq", parrafoTipoDocumento.getESTILOETIQ());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "orden", parrafoTipoDocumento.getORDEN());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "editable", parrafoTipoDocumento.getEDITABLE());
                addAtributoXML(eParrafoTipoDocumento, "fusionar", parrafoTipoDocumento.getFUSIONAR());
                addAtributoXML(eParrafoTipoDocumento, "nombre_fichero", parrafoTipoDocumento.getNOMBREFICHERO());
                addAtributoXML(eParrafoTipoDocumento, "formato", parrafoTipoDocumento.getFORMATO());

                // A file entry is added only for paragraphs that carry an image. It uses the
                // paragraph file name, its key and its format.
                if (parrafoTipoDocumento.getIMAGEN() != null) {
                    addArchivo(parrafoTipoDocumento.getNOMBREFICHERO(), "PTD", parrafoTipoDocumento.getREFPARRTIPODOC(), parrafoTipoDocumento.getFORMATO());
                }

                // Paragraphs are added in the order the DAO returns them, because an empty order
                // clause was passed.
                eParrafosTipoDocumento.addContent(eParrafoTipoDocumento);
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);
        return eParrafosTipoDocumento;
    }


    /**
     * Obtiene los identificadores de las variables que están relacionadas con el documento idTipoDocumento
     *
     * @param idTipoDocumento Identificador del documento del que se sacaran las variables con las que está relacionado
     * @return Un Element con los valores obtenidos de la BBDD, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerVariablesTipoDocBBDD(TpoPK idTipoDocumento) throws Exception {
        final String METODO = "obtenerVariablesTipoDocBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eVariablesTipoDocumento = null;

        // se obtienen los datos de la base de datos
        ClausulaWhere where = new ClausulaWhere();
        TrVariableTipoDocumentoDAO dao =  new TrVariableTipoDocumentoDAO(conexion);
        // The where clause is empty, and filtering by document type is done through the key passed
        // to the DAO.
        TrVariableTipoDocumento[] variablesTipoDocumento = dao.obtenerVariableTipoDocumento(idTipoDocumento, null,
                                                                                             where, new ClausulaOrderBy());

        // As with paragraphs, an empty result returns null, not an empty element.
        if(variablesTipoDocumento!=null && variablesTipoDocumento.length!=0) {
            eVariablesTipoDocumento = new Element("VARIABLES_TIPDOC");
            for (int i = 0; i < variablesTipoDocumento.length; i++) {
                TrVariableTipoDocumento variableTipoDocumento = variablesTipoDocumento[i];
                Element eVariableTipoDocumento = new Element("VARIABLE_ID");

                // Only the variable's key is written for each link. The full variable data is
                // built separately by obtenerVariablesBBDD.
                addAtributoXMLObligatorio(eVariableTipoDocumento, "id", (variableTipoDocumento.getVARIABLE()).getREFVARIABLE());

                eVariablesTipoDocumento.addContent(eVariableTipoDocumento);
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);

        return eVariablesTipoDocumento;
    }


    /**
     * Método para la obtención de los datos de los tipos de acto del sistema existentes en base de datos para un DDP dado o para todos si se pasa el
     * identificador del ddp a null
     *
     * @param idDDP Identificador del DDP o null si no se quiere especificar
     * @return Un Element con los tipos de acto obtenidos desde base de datos, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerTiposActoBBDD(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerTiposActoBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eTiposActo = null;
        // trSistema must be set before this method is called, because the filter is taken from it.
        TpoPK idSistema = trSistema.getREFSTMA();

        // se obtienen los datos de la base de datos
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrTipoActo.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, idSistema.getPkVal().toString());
        ClausulaOrderBy orderby=new ClausulaOrderBy();
        TrTipoActoDAO dao =  new TrTipoActoDAO(conexion);
        TrTipoActo[] tiposActo = (TrTipoActo[])null;
        // A DDP filter applies only when both the key object and its value are non-null. The DAO
        // also receives whether that DDP has document type paragraphs.
        if( idDDP!=null && idDDP.getPkVal()!=null){
            TrParrafoTipoDocumentoDAO parrDao=obtenerParrafoTipoDocumentoDAO(conexion);
            boolean hayParrafos=parrDao.existeParrafoTipoDocumento(idDDP,new ClausulaWhere(),orderby);
            tiposActo = dao.obtenerTipoActo(null, idDDP, hayParrafos, where, orderby);
        } else {
            // Without a DDP, every act type of the current system is returned.
            tiposActo = dao.obtenerTipoActo(null, where, orderby);
        }

        log.debug("El tama\u00f1o del array es: "+String.valueOf(tiposActo.length),METODO);
        // No TIPOS_ACTO element is created when no act types exist.
        if(tiposActo!=null && tiposActo.length!=0) {
            eTiposActo = new Element("TIPOS_ACTO");
            for (int i = 0; i < tiposActo.length; i++) {
                TrTipoActo tipoActo = tiposActo[i];
                Element eTipoActo = new Element("TIPO_ACTO");

                addAtributoXMLObligatorio(eTipoActo, "id", tipoActo.getREFTIPOACTO());
                addAtributoXMLObligatorio(eTipoActo, "etiqueta", tipoActo.getABREVIATURA());
                addAtributoXMLObligatorio(eTipoActo, "descripcion", tipoActo.getDESCRIPCION());

                eTiposActo.addContent(eTipoActo);
            }
        }
        log.info("Saliendo del m\u00e9todo...", METODO);

        return eTiposActo;
    }


    /**
     * Obtiene las variables que están relacionadas con el sistema, con sus parámetros.
     * Si el parámetro idDDP no es nulo y el ddp no tiene párrafos de tipo de documento, se toman las variables que están asociadas al ddp dado
     *
     * @param idDDP Identificador del DDP si se quieren obtener las variables relacionadas con un ddp
     * @return Un Element con los valores obtenidos de la BBDD, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerVariablesBBDD(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerVariablesBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eVariables = null;

        // se obtienen los datos de la base de datos
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrVariable.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, this.trSistema.getREFSTMA().getPkVal().toString());
        ClausulaOrderBy orderby=new ClausulaOrderBy();
        TrVariableDAO dao =  new TrVariableDAO(conexion);
        TrVariable[] variables = (TrVariable[])null;
        TrParrafoTipoDocumentoDAO parrDao=obtenerParrafoTipoDocumentoDAO(conexion);
        boolean hayParrafos=parrDao.existeParrafoTipoDocumento(idDDP,new ClausulaWhere(),orderby);
        // Variables are limited to the DDP only when a DDP key is given and that DDP has no
        // paragraphs. In every other case all variables of the system are read.
        if(idDDP!=null && idDDP.getPkVal()!=null && !hayParrafos)
            variables = dao.obtenerVariable(null,idDDP, where, orderby);
        else
            variables = dao.obtenerVariable(null, where, orderby);

        // The VARIABLES element exists only when at least one variable was found.
        if(variables!=null && variables.length!=0) {
            eVariables = new Element("VARIABLES");
            for (int i = 0; i < variables.length; i++) {
                TrVariable variable = variables[i];
                Element eVariable = new Element("VARIABLE");

                addAtributoXMLObligatorio(eVariable, "id", variable.getREFVARIABLE());
                addAtributoXMLObligatorio(eVariable, "nombre", variable.getNOMBRE());
                addAtributoXMLObligatorio(eVariable, "descripcion", variable.getDESCRIPCION());
                addAtributoXML(eVariable, "paquete", variable.getPAQUETE());
                addAtributoXML(eVariable, "nombre_funcion", variable.getFUNCION());
                addAtributoXML(eVariable, "implementacion", variable.getIMPLEMENTACION());

                try {
                    // A variable without an act type throws NullPointerException here. It is
                    // caught so the loop goes on, tipo_acto_id is left out for that variable, and
                    // the iteration is logged.
                    addAtributoXML(eVariable, "tipo_acto_id", (variable.getTIPOACTO()).getREFTIPOACTO());
                } catch (NullPointerException e) {
                    log.debug("tipo_acto_id en la iteraci\u00f3n "+i+", viene nulo", METODO);
                }

                // Each variable runs its own parameter query, so one DAO round trip is made per
                // variable row. That call returns null when the variable has no parameters.
                addElementoXML(eVariable, obtenerParametrosVariableBBDD(variable.getREFVARIABLE()));

                eVariables.addContent(eVariable);
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);

        return eVariables;
    }


    /**
     * Obtiene los parametros de la variable identificada por idVariable, ordenados por su orden
     *
     * @param idVariable Identificador de la variable asociada a los parametros
     * @return Un Element con los datos obtenidos desde base de datos, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerParametrosVariableBBDD(TpoPK idVariable) throws Exception {
        final String METODO = "obtenerParametrosVariableBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eParametros = null;

        // se obtienen los datos de la base de datos
        TrParametroVariableDAO dao = new TrParametroVariableDAO(conexion);
        ClausulaOrderBy orderParamVar = new ClausulaOrderBy();
        // Parameters are sorted by ORDEN in ascending order, so PARAMETRO_VARIABLE elements appear
        // in their declared order.
        orderParamVar.addExpresion(TrParametroVariable.CAMPO_ORDEN, OperadorOrderBy.ASCENDENTE);
        TrParametroVariable[] parametros = dao.obtenerParametroVariable(null, idVariable, new ClausulaWhere(), orderParamVar);

        // The PARAMETROS_VARIABLE element is created only when the variable has parameters.
        if(parametros!=null && parametros.length!=0) {
            eParametros = new Element("PARAMETROS_VARIABLE");
            for (int i = 0; i < parametros.length; i++) {
                TrParametroVariable parametro = parametros[i];
                Element eParametro = new Element("PARAMETRO_VARIABLE");

                addAtributoXMLObligatorio(eParametro, "parametro_id", (parametro.getPARAMETRO()).getREFPARAM());
                addAtributoXMLObligatorio(eParametro, "orden", parametro.getORDEN());

                eParametros.addContent(eParametro);
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);

        return eParametros;
    }


    /**
     * Obtiene las ddps del sistema sobre el que se está trabajando
     * @param idSistema Identificador de sistema; no se utiliza, se toma el sistema de trSistema
     * @return Un ArrayList con los identificadores de las ddps del sistema
     * @throws Exception Excepción si la operación falla
     */
    protected ArrayList obtenerDdpsSistema(TpoPK idSistema) throws Exception {
        final String METODO = "obtenerDdpsSistema(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        // Obtencion de los datos de la BBDD
        ClausulaWhere ddpWhere = new ClausulaWhere();
        // The idSistema argument is not used. The filter always comes from trSistema.
        ddpWhere.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, this.trSistema.getREFSTMA().getPkVal().toString());
        TrDefProcedimientoDAO ddpDao = obtenerDefProcedimientoDAO(conexion);
        TrDefProcedimiento[] ddps = ddpDao.obtenerDefProcedimiento(null, ddpWhere, new ClausulaOrderBy());

        // Se almacenan los identificadores de los ddps en un array que será devuelto
        ArrayList aDdps = new ArrayList();
        // The loop assumes the DAO returns an array, not null.
        for (int i = 0; i < ddps.length; i++)
            aDdps.add(ddps[i].getREFDEFPROC().getPkVal().toString());

        log.info("Saliendo del m\u00e9todo...", METODO);

        return aDdps;
    }


    /**
     * Genera las tareas a partir de los tipos de documento y los bloques del sistema, del ddp dado o de todos si es null
     */
    protected Element obtenerTareasBBDD(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerTareasBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);
        Element eTareas = null;


        ClausulaWhere docWhere=new ClausulaWhere();
        docWhere.addExpresion(TrTipoDocumento.CAMPO_REFSTMA,OperadorWhere.OP_IGUAL,this.trSistema.getREFSTMA().toString());
        ClausulaWhere blqWhere=new ClausulaWhere();
        blqWhere.addExpresion(TrBloque.CAMPO_REFSTMA,OperadorWhere.OP_IGUAL,this.trSistema.getREFSTMA().toString());

        // Obtencion de los Bloques del ddp para generar los identificadores de Tarea
        TrBloqueDAO blqDao=new TrBloqueDAO(conexion);
        TrBloque[] bloques=(TrBloque[])null;

        // Obtencion de los Tipos de Documentos del ddp para generar los identificadores de Tarea
        TrTipoDocumentoDAO dao = new TrTipoDocumentoDAO(conexion);
        TrTipoDocumento[] tiposDocumentos = (TrTipoDocumento[])null;

        // With a DDP key both queries are limited to that DDP. Otherwise every block and document
        // type of the system is read, and a null order clause is passed.
        if(idDDP!=null && idDDP.getPkVal()!=null){
            bloques=blqDao.obtenerBloque(null,idDDP,blqWhere,new ClausulaOrderBy());
            tiposDocumentos=dao.obtenerTipoDocumento(null,idDDP,docWhere,new ClausulaOrderBy());
        } else{
            bloques= blqDao.obtenerBloque(null,blqWhere,(ClausulaOrderBy)null);
            tiposDocumentos=dao.obtenerTipoDocumento(null, docWhere, (ClausulaOrderBy)null);
        }

        // A TAREAS element is returned as soon as either document types or blocks exist. Null is
        // returned only when both are null or empty.
        if ( (tiposDocumentos!=null && tiposDocumentos.length!=0) || (bloques != null && bloques.length!=0) ) {
            eTareas = new Element("TAREAS");

            // One counter numbers every task, and the first id is 1. Document types are numbered
            // first and blocks continue from there. For example, 3 document types and 2 blocks
            // give ids 1 to 3 and then 4 to 5. The ids depend on position in the output, not on
            // database keys, so reordering the two loops changes them.
            long idTarea=0;

            // Each list is null-checked on its own because TAREAS is built when either list has
            // rows, and the other list may then be null.
            if(tiposDocumentos!=null) {
                log.debug("Zona de documentos",METODO);
                for (int i = 0; i < tiposDocumentos.length; i++) {
                    idTarea++;
                    TrTipoDocumento tipoDoc = tiposDocumentos[i];
                    Element eTarea = new Element("TAREA");

                    addAtributoXMLObligatorio(eTarea, "id", Long.toString(idTarea));
                    addAtributoXMLObligatorio(eTarea, "nombre", tipoDoc.getNOMBRE());
                    addAtributoXMLObligatorio(eTarea, "descripcion", tipoDoc.getDESCRIPCION());

                    // INCGEN is trimmed and upper-cased before comparing, so " g " also counts as
                    // "G" and gives GENERAR_DOCUMENTO. Any other value, including an empty one,
                    // gives INCORPORAR_DOCUMENTO.
                    String tipo=tipoDoc.getINCGEN().trim().toUpperCase().equals("G")?"GENERAR_DOCUMENTO":"INCORPORAR_DOCUMENTO";
                    addAtributoXMLObligatorio(eTarea, "tipo", tipo);
                    addAtributoXMLObligatorio(eTarea, "tipodoc_bloque_id", tipoDoc.getREFTIPODOC());

                    eTareas.addContent(eTarea);
                }
            }

            if(bloques!=null) {
                log.debug("Zona de bloques",METODO);
                log.debug("la longitud de los bloques: "+bloques.length,METODO);
                for (int i = 0; i < bloques.length; i++) {
                    idTarea++;
                    TrBloque bloque = bloques[i];
                    Element eTarea = new Element("TAREA");

                    addAtributoXMLObligatorio(eTarea, "id", Long.toString(idTarea));
                    addAtributoXMLObligatorio(eTarea, "nombre", bloque.getNOMBRE());
                    addAtributoXMLObligatorio(eTarea, "descripcion", bloque.getDESCRIPCION());

                    // The block TIPO is normalised the same way. Only "O" gives OTROS, and every
                    // other value gives MANIPULAR_DATOS.
                    String tipo=bloque.getTIPO().trim().toUpperCase().equals("O")?"OTROS":"MANIPULAR_DATOS";
                    addAtributoXMLObligatorio(eTarea, "tipo", tipo);
                    addAtributoXMLObligatorio(eTarea, "tipodoc_bloque_id", bloque.getREFBLOQUE());

                    eTareas.addContent(eTarea);
                }
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);

        return eTareas;
    }
}
