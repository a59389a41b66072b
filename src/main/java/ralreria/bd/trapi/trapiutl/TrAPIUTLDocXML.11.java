package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.ArrayList;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAmbitoLey;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrExtremoTransicionGr;
import ralreria.bd.trapi.tpo.TrMetafaseGr;
import ralreria.bd.trapi.tpo.TrNormativa;
import ralreria.bd.trapi.tpo.TrNormativaDefProcedimiento;
import ralreria.bd.trapi.tpo.TrPlantillaProcedimiento;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoNormativa;
import ralreria.bd.trapi.tpo.TrTipoPublicacion;
import ralreria.bd.trapi.tpo.dao.TrAmbitoLeyDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoGrDAO;
import ralreria.bd.trapi.tpo.dao.TrExtremoTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseGrDAO;
import ralreria.bd.trapi.tpo.dao.TrNormativaDAO;
import ralreria.bd.trapi.tpo.dao.TrNormativaDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrPlantillaProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoNormativaDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoPublicacionDAO;
import ralreria.util.Log;

/**
 * Builds JDOM elements from the ralreria tables through the DAOs, for subclasses to place into a
 * larger document. Each builder returns null when it finds no rows.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

    /**
     * Clase para logging.
     */
    protected Log log = new Log(this);

    /**
     * Every DAO is built on this connection, so it must be set before any builder is called.
     */
    protected ConexionRalreria conexion;

    /**
     * Null until set. The builders that filter by system call getREFSTMA() on it and fail with a
     * NullPointerException if it is still null.
     */
    protected TrSistema trSistema = null;

    /**
     * Obtiene un elemento con todos los tipos de Normativa, o los asociados a un procedimiento
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con los tipos asociados
     * @throws TrException
     */
    protected Element obtenerTiposNormativaBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerTiposNormativaBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        TrTipoNormativaDAO dao = new TrTipoNormativaDAO(conexion);
        TrTipoNormativa[] datos = null;
        // Both a null idDDP and a key with no value take the unfiltered branch, which applies no
        // REFSTMA restriction. Only the filtered branch dereferences trSistema.
        if (idDDP != null && idDDP.getPkVal() != null) {
            //Obtenemos los objetos relacionados con el DDP
            where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
            // The REFSTMA condition travels in the where clause, while the DDP key is passed to
            // the DAO separately.
            datos = dao.obtenerTipoNormativa(null, idDDP, where, orderby);
        } else {
            //Obtenemos todos los objetos
            datos = dao.obtenerTipoNormativa(null, where, orderby);
        }

        Element eDatos = null;
        // A null or empty result gives a null element, not an empty TIPOS_NORMATIVA, so callers
        // must check for null. The same holds for every builder in this class.
        if (datos != null && datos.length != 0) {
            eDatos = new Element("TIPOS_NORMATIVA");

            for (int i = 0; i < datos.length; i++) {
                TrTipoNormativa dato = datos[i];

                Element eDato = new Element("TIPO_NORMATIVA");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFTIPONORM());
                addAtributoXMLObligatorio(eDato, "abreviatura", dato.getABREVIATURA());
                addAtributoXML(eDato, "descripcion", dato.getDESCRIPCION());

                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    /**
     * Obtiene un elemento con todos los tipos de Publicacion, o los asociados a un procedimiento
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con los tipos asociados
     * @throws TrException
     */
    protected Element obtenerTiposPublicacionBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerTiposPublicacionBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        TrTipoPublicacionDAO dao = new TrTipoPublicacionDAO(conexion);
        TrTipoPublicacion[] datos = null;
        if (idDDP != null && idDDP.getPkVal() != null) {
            //Obtenemos los objetos relacionados con el DDP
            where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
            datos = dao.obtenerTipoPublicacion(null, idDDP, where, orderby);
        } else {
            //Obtenemos todos los objetos
            datos = dao.obtenerTipoPublicacion(null, where, orderby);
        }

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("TIPOS_PUBLICACION");
            for (int i = 0; i < datos.length; i++) {
                TrTipoPublicacion dato = datos[i];

                Element eDato = new Element("TIPO_PUBLICACION");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFTIPOPUB());
                addAtributoXMLObligatorio(eDato, "abreviatura", dato.getABREVIATURA());
                addAtributoXML(eDato, "descripcion", dato.getDESCRIPCION());

                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    /**
     * Obtiene un elemento con todos Ámbito ley, o los asociados a un procedimiento
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con los ámbitos ley asociados
     * @throws TrException
     */
    protected Element obtenerAmbitosLeyBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerAmbitosLeyBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        TrAmbitoLeyDAO dao = new TrAmbitoLeyDAO(conexion);
        TrAmbitoLey[] datos = null;
        if (idDDP != null && idDDP.getPkVal() != null) {
            //Obtenemos los objetos relacionados con el DDP
            where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
            datos = dao.obtenerAmbitoLey(null, idDDP, where, orderby);
        } else {
            //Obtenemos todos los objetos
            datos = dao.obtenerAmbitoLey(null, where, orderby);
        }

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("AMBITOS_LEY");

            for (int i = 0; i < datos.length; i++) {
                TrAmbitoLey dato = datos[i];

                Element eDato = new Element("AMBITO_LEY");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFAMBITOLEY());
                addAtributoXMLObligatorio(eDato, "abreviatura", dato.getABREVIATURA());
                addAtributoXML(eDato, "descripcion", dato.getDESCRIPCION());

                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    /**
     * Obtiene las normativas relacionadas con un procedimiento
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con las normativas asociadas
     * @throws TrException
     */
    protected Element obtenerNormativasBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerNormativasBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        TrNormativaDAO dao = new TrNormativaDAO(conexion);
        TrNormativa[] datos = null;
        // When the DDP has no linked normativas, datos stays null and the method returns null
        // rather than falling back to every normativa.
        if (idDDP != null && idDDP.getPkVal() != null) {
            datos = null;
            //Obtenemos la relación de normativas asociadas al DDP
            TrNormativaDefProcedimientoDAO norDdpDao = new TrNormativaDefProcedimientoDAO(conexion);
            // The where clause is still empty here, so the relation query is narrowed by idDDP
            // alone. The IN condition is added to the same object only afterwards; moving it
            // earlier would also filter the relation query by normativa ids.
            TrNormativaDefProcedimiento[] norDatos = norDdpDao.obtenerNormativaProcedimiento(idDDP, null, where, orderby);

            //Obtenemos los objetos relacionados con el DDP
            if (norDatos != null && norDatos.length > 0) {
                ArrayList aNormativas = new ArrayList();
                for (int i = 0; i < norDatos.length; i++) {
                    // Every relation must carry a normativa with a non-null REFNORMATIVA. The ids
                    // are collected as strings for the IN list.
                    aNormativas.add(norDatos[i].getNORMATIVA().getREFNORMATIVA().toString());
                }
                where.addExpresionIn(TrNormativa.CAMPO_REFNORMATIVA, aNormativas);
                datos = dao.obtenerNormativa(null, where, orderby);
            }
        } else {
            //Obtenemos todos los objetos
            datos = dao.obtenerNormativa(null, where, orderby);
        }

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("NORMATIVAS");

            for (int i = 0; i < datos.length; i++) {
                TrNormativa dato = datos[i];
                Element eDato = new Element("NORMATIVA");

                addAtributoXMLObligatorio(eDato, "id", dato.getREFNORMATIVA());
                // The tipo normativa, ambito ley and tipo publicacion of each normativa are
                // dereferenced without checks, so a row lacking any of them aborts the whole
                // method.
                addAtributoXMLObligatorio(eDato, "tipo_normativa_id", dato.getTIPONORMA().getREFTIPONORM());
                addAtributoXMLObligatorio(eDato, "ambito_ley_id", dato.getAMBITOLEY().getREFAMBITOLEY());
                addAtributoXMLObligatorio(eDato, "descripcion", dato.getDESCNORMATIVA());
                addAtributoXMLObligatorio(eDato, "fecha_vigor", formatearFecha(dato.getFECHAVIGOR()));
                addAtributoXMLObligatorio(eDato, "titulo", dato.getTITULO());
                addAtributoXMLObligatorio(eDato, "numero", dato.getNUMERO());
                addAtributoXMLObligatorio(eDato, "anio", dato.getANYO());
                addAtributoXMLObligatorio(eDato, "tipo_publicacion_id", dato.getTIPOPUBLI().getREFTIPOPUB());
                addAtributoXMLObligatorio(eDato, "fecha_publicacion", formatearFecha(dato.getFECHAPUBLI()));
                addAtributoXMLObligatorio(eDato, "num_publicacion", dato.getNUMPUBLI());

                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }
    /**
     * Obtiene la relación entre procedimientos y normativas
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con las relaciones asociadas
     * @throws TrException
     */
    protected Element obtenerNormativasDefProcBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerNormativasDefProcBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        TrNormativaDefProcedimientoDAO dao = new TrNormativaDefProcedimientoDAO(conexion);
        // This first query always runs with an empty where clause. Its result is what gets
        // returned when idDDP is null and the system has no DDPs.
        TrNormativaDefProcedimiento[] datos = dao.obtenerNormativaProcedimiento(idDDP, null, where, new ClausulaOrderBy());
        if (idDDP == null) {
            // With no DDP given, relations are limited to the DDPs of the current system through
            // an IN on CAMPO_REFDEFPROC, so trSistema must be set.
            ArrayList aDdps = obtenerDdpsSistema(trSistema.getREFSTMA());
            if (aDdps != null && aDdps.size() > 0) {
                where.addExpresionIn(TrNormativaDefProcedimiento.CAMPO_REFDEFPROC, aDdps);
                datos = dao.obtenerNormativaProcedimiento(idDDP, null, where, new ClausulaOrderBy());
            }
        } else {
            //Obtenemos los objetos relacionados con el DDP
            datos = dao.obtenerNormativaProcedimiento(idDDP, null, where, new ClausulaOrderBy());
        }

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("NORMATIVAS_DEFPROC");
            for (int i = 0; i < datos.length; i++) {
                // One NORMATIVA_ID is written per relation row and none are merged, so a normativa
                // linked to several DDPs of the system appears once per link.
                TrNormativa dato = datos[i].getNORMATIVA();

                Element eDato = new Element("NORMATIVA_ID");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFNORMATIVA());
                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    /**
     * Obtiene todas las plantillas asociadas a un DDP.
     *
     * @param idDDP {@link TpoPK} con el identificador del {@link TrDefProcedimiento}
     * @return {@link Element} con las plantillas de procedimiento asociadas
     * @throws TrException
     */
    protected Element obtenerPlantillasProcedimientoBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerPlantillasProcedimientoBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        // idDDP is required here. Unlike the catalogue builders, there is no branch for a null
        // key, and its toString() is the filter value.
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrPlantillaProcedimiento.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDDP.toString());
        TrPlantillaProcedimientoDAO dao = new TrPlantillaProcedimientoDAO(conexion);
        TrPlantillaProcedimiento datos[] = dao.obtenerPlantillaProcedimiento(null, where, new ClausulaOrderBy());

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("PLANTILLAS_PROCEDIMIENTO");

            for (int i = 0; i < datos.length; i++) {
                TrPlantillaProcedimiento dato = datos[i];

                Element eDato = new Element("PLANTILLA_PROCEDIMIENTO");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFPLANTPROC());
                addAtributoXMLObligatorio(eDato, "nombre", dato.getNOMBRE());
                addAtributoXMLObligatorio(eDato, "descripcion", dato.getDESCRIPCION());
                addAtributoXML(eDato, "nombre_fichero", dato.getNOMBREFICHERO());
                addAtributoXML(eDato, "formato", dato.getFORMATO());
                //Añadimos el contenido del fichero de plantilla de procedimiento
                if (dato.getFICHERO()!=null) {
                  // Only templates with stored content trigger addArchivo. A template without
                  // content still gets its element with the attributes above.
                  addArchivo(dato.getNOMBREFICHERO(), "PP", dato.getREFPLANTPROC(), dato.getFORMATO());
                }
                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }
    //-------------------------------------------------------------------------//
    // Obtención de gráficos de definiciones de procedimientos                 //
    //-------------------------------------------------------------------------//
    /**
     * Obtiene el elemento SGML con los gráficos de metafases, extremos de transición y transiciones asociados a
     * un gráfico de definiciones de procedimiento.
     *
     * @param idDDP {@link TpoPK} con el identificador del {@link TrDefProcedimiento}
     * @return {@link Element} con el gráfico de definición de procedimiento, o null si no existe.
     * Se devuelve un elemento jdom para que quien lo use pueda insertarlo en el lugar correcto.
     */
    protected Element obtenerDefProcedimientoGrBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerDefProcedimientoGrBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        // As with the templates, idDDP must be non-null; its toString() is the filter value.
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrDefProcedimientoGr.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDDP.toString());
        TrDefProcedimientoGrDAO dao = new TrDefProcedimientoGrDAO(conexion);
        TrDefProcedimientoGr DDPGrs[] = dao.obtenerDefProcedimientoGr(null, where, new ClausulaOrderBy());

        Element eDDPGr = null;
        if (DDPGrs != null && DDPGrs.length > 0) {
            // Only the first graphic found is exported; any further rows for the same DDP are
            // ignored.
            TrDefProcedimientoGr DDPGr = DDPGrs[0];
            eDDPGr = new Element("DEFPROC_GR");
            // The graphic's key and the key's value must both be non-null here.
            addAtributoXMLObligatorio(eDDPGr, "id", DDPGr.getREFDEFPROCGR().getPkVal().toString());
            addAtributoXMLObligatorio(eDDPGr, "titulo", DDPGr.getDESCDIAGRAMA());
            // Children are appended in a fixed order: metafases, transition ends, then
            // transitions. The metafase and transition-end builders return null when they find no
            // rows, and that null is passed on to addElementoConHijosXML.
            addElementoConHijosXML(eDDPGr, obtenerGraficosMetafaseBBDD(DDPGr));
            addElementoConHijosXML(eDDPGr, obtenerGraficosExtremoTransicionBBDD(DDPGr));
            addElementoConHijosXML(eDDPGr, obtenerGraficosTransicionBBDD(DDPGr));
        }
        log.info("Saliendo del método...", METODO);
        return eDDPGr;
    }
    /**
     * Obtiene el elemento SGML con los gráficos de metafases asociados a
     * un gráfico de definiciones de procedimiento.
     *
     * @param DDPGr {@link TrDefProcedimientoGr} con el gráfico de definición de procedimiento
     * @return {@link Element} con el gráfico de metafases
     * @throws TrException
     */
    protected Element obtenerGraficosMetafaseBBDD(TrDefProcedimientoGr DDPGr) throws Exception {
        String METODO = "obtenerGraficosMetafaseBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        // DDPGr and its key must be non-null. The key's toString() is the filter value for the
        // metafase graphics.
        TpoPK idDDPGr = DDPGr.getREFDEFPROCGR();
        //Obtener los gráficos de metafases que están relacionados con el gráfico de definición de procedimiento
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrMetafaseGr.CAMPO_REFDEFPROCGR, OperadorWhere.OP_IGUAL, idDDPGr.toString());
        //Generar el documento

        TrMetafaseGrDAO dao = new TrMetafaseGrDAO(conexion);
        TrMetafaseGr[] graficos = dao.obtenerMetafaseGr(null, where, new ClausulaOrderBy());
        Element eGraficos = null;

        if (graficos != null && graficos.length != 0) {
            eGraficos = new Element("GRAFICOS_METAFASE");

            for (int i = 0; i < graficos.length; i++) {
                TrMetafaseGr grafico = graficos[i];
                Element eGrafico = new Element("METAFASE_GR");
                addAtributoXMLObligatorio(eGrafico, "id", grafico.getREFMETAFASEGR());
                // The metafase is dereferenced without a guard, so every metafase graphic must
                // have one. Unlike the transition ends, nothing here catches a missing value.
                addAtributoXMLObligatorio(eGrafico, "metafase_id", grafico.getMETAFASE().getREFMETAFASE());
                addAtributoXMLObligatorio(eGrafico, "xizq", grafico.getXIZQ());
                addAtributoXML(eGrafico, "yarr", grafico.getYARR());
                addAtributoXMLObligatorio(eGrafico, "ancho", grafico.getANCHO());
                addAtributoXMLObligatorio(eGrafico, "alto", grafico.getALTO());
                addAtributoXML(eGrafico, "color_fondo", grafico.getCOLORFONDO());
                addAtributoXML(eGrafico, "color_texto", grafico.getCOLORTEXTO());
                // El identificador de gráfico de definición de procedimiento está en el elemento padre
                eGraficos.addContent(eGrafico);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eGraficos;
    }
    /**
     * Obtiene el elemento SGML con los gráficos de extremos de transición asociados a
     * un gráfico de definiciones de procedimiento.
     *
     * @param DDPGr {@link TrDefProcedimientoGr} con el gráfico de definición de procedimiento
     * @return {@link Element} con el gráfico de extremos de transición
     * @throws TrException
     */
    protected Element obtenerGraficosExtremoTransicionBBDD(TrDefProcedimientoGr DDPGr) throws Exception {
        String METODO = "obtenerGraficosExtremoTransicionBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        TpoPK idDDPGr = DDPGr.getREFDEFPROCGR();
        //Obtener los gráficos de extremo de transición que están relacionados con el gráfico de definición de procedimiento
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrExtremoTransicionGr.CAMPO_REFDEFPROCGR, OperadorWhere.OP_IGUAL, idDDPGr.toString());
        //Generar el documento
        TrExtremoTransicionGrDAO dao = new TrExtremoTransicionGrDAO(conexion);
        TrExtremoTransicionGr[] graficos = dao.obtenerExtremoTransicionGr(null, where, new ClausulaOrderBy());
        Element eGraficos = null;
        if (graficos != null && graficos.length != 0) {
            eGraficos = new Element("GRAFICOS_EXTREMOS_TRANSICION");
            for (int i = 0; i < graficos.length; i++) {
                TrExtremoTransicionGr grafico = graficos[i];
                Element eGrafico = new Element("EXTREMOTRAN_GR");
                addAtributoXMLObligatorio(eGrafico, "id", grafico.getREFEXTREMOGR());
                addAtributoXMLObligatorio(eGrafico, "tipo", grafico.getTIPO());
                // The phase must be present; only yarr and metafase_gr_id below are guarded
                // against a missing value.
                addAtributoXMLObligatorio(eGrafico, "fase_id", grafico.getFASE().getREFFASE());
                addAtributoXMLObligatorio(eGrafico, "xizq", grafico.getXIZQ());
                //Puede que no tenga valor el campo
                try {
                    // A failure here only drops yarr for this row; the other attributes and the
                    // element itself are still added.
                    addAtributoXML(eGrafico, "yarr", grafico.getYARR());
                } catch (NullPointerException npe) {
                    log.debug(new StringBuffer("yarr de la iteración ").append(i).append(" viene nulo").toString(), METODO);
                }
                addAtributoXMLObligatorio(eGrafico, "ancho", grafico.getANCHO());
                addAtributoXMLObligatorio(eGrafico, "alto", grafico.getALTO());
                addAtributoXML(eGrafico, "color_fondo", grafico.getCOLORFONDO());
                addAtributoXML(eGrafico, "color_texto", grafico.getCOLORTEXTO());
                //Puede que no tenga valor el campo
                try {
                    // getMETAFASEGR() may be null. The NullPointerException is then raised before
                    // addAtributoXML runs, so the attribute is left out and the row is still
                    // written.
                    addAtributoXML(eGrafico, "metafase_gr_id", grafico.getMETAFASEGR().getREFMETAFASEGR());
                } catch (NullPointerException npe) {
                    log.debug(new StringBuffer("metafase_gr_id de la iteración ").append(i).append(" viene nulo").toString(), METODO);
                }
                // El identificador de gráfico de definición de procedimiento está en el elemento padre
                eGraficos.addContent(eGrafico);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eGraficos;
    }

}
