package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitidoDefProc;
import ralreria.bd.trapi.tpo.TrBloquePermitidoPerfil;
import ralreria.bd.trapi.tpo.TrCaducidad;
import ralreria.bd.trapi.tpo.TrCaducidadExp;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoDefProc;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrRelacion;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.TrVersionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrCaducidadDAO;
import ralreria.bd.trapi.tpo.dao.TrCaducidadExpDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrIndicacionFichaDAO;
import ralreria.bd.trapi.tpo.dao.TrLimiteCaducidadDAO;
import ralreria.bd.trapi.tpo.dao.TrNormativaDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrPlantillaProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrRelacionDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrVersionDefProcedimientoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for the XML document utilities. It holds the connection and the TrAPIUTLBiblioteca helper
 * that the deletion logic relies on for cross-table checks.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

    protected Log log = new Log(this); 

    protected ConexionRalreria conexion;

	protected TrAPIUTLBiblioteca biblioteca;
	
	
	
	
    /**
     * Borra para una definicion de procedimiento todas sus pertenencias.
     * Así como el procedimiento de definición.
     * @param tipoBorrado que se ha de realizar, es decir si es una A (completamente),
     *  o una I(solo invalidar), y no quiere decir que existan expedientes.
     */
    protected void borrarProcedimiento(TpoPK idDefProc, String tipoBorrado) throws TrException {
        // tipoBorrado must not be null: it is first compared at the relations step, after many
        // deletions have already run, and the NullPointerException then surfaces as TrException
        // -20300.
        final String METHOD_NAME = "borrarProcedimiento(TpoPk, String)";
        log.info("Into.", METHOD_NAME);
        // The sets hold primary-key values, so an element reached from several transitions,
        // documents or blocks is queued only once.
        Set cjtoCondiciones = new HashSet(); // conjunto con todas las condiciones que hay que borrar
        Set cjtoAcciones = new HashSet(); // conjunto con todas las acciones que hay que borrar
        Set cjtoAvisos = new HashSet(); // conjunto con todos los avisos que hay que borrar
        Set cjtoFases = new HashSet(); // conjunto con todas las fases
        Set cjtoTipoDocumentos = new HashSet(); // conjunto con todos los
                                                // tipos de documentos
        Set cjtoBloquesPermitidos = new HashSet();

        try {
            TrDefProcedimientoDAO daoProcedimiento = obtenerDefProcedimientoDAO(conexion);
            TrDefProcedimiento[] trDefProcedimientoBBDD = daoProcedimiento
                .obtenerDefProcedimiento(idDefProc, new ClausulaWhere(), new ClausulaOrderBy());
            // si se obtienen información es que lo hay borrar.
            if ((trDefProcedimientoBBDD != null) && (trDefProcedimientoBBDD.length > 0)) {
                // Only the first row is logged; a non-empty result is what allows the deletion to
                // go on.
                log.debug(new StringBuffer("Encontrada definición de procedimento : ").append(trDefProcedimientoBBDD[0])
                    .toString(), METHOD_NAME);
                // Borrado de la definicion de procedimientos geometricas
                borrarProcedimientoGr(idDefProc); // delete en Gr

                // acciones de TR_TRANSICIONES y GR
                borrarAccionesXtransicion(idDefProc, cjtoAcciones);
                // AVISOS de TR_TRANSICIONES
                borrarAvisosXtransicion(idDefProc, cjtoAvisos);
                // CONDICIONES de TR_TRANSICIONES
                borrarCondicionesXtransicion(idDefProc, cjtoCondiciones);
                // ACCIONES de DOCUMENTOS PERMITIDOS
                borrarAccionesXDocumentosPermitidos(idDefProc, cjtoAcciones);
                // AVISOS de DOCUMENTOS PERMITIDOS
                borrarAvisosXDocumentosPermitidos(idDefProc, cjtoAvisos);
                // CONDICIONES de DOCUMENTOS PERMITIDOS
                borrarCondicionesXDocumentosPermitidos(idDefProc, cjtoCondiciones);
                // ACCIONES de BLOQUES PERMITIDOS
                borrarAccionesXBloquesPermitidos(idDefProc, cjtoAcciones);
                // AVISOS de BLOQUES PERMITIDOS
                borrarAvisosXBloquesPermitidos(idDefProc, cjtoAvisos);
                // CONDICIONES de BLOQUES PERMITIDOS
                borrarCondicionesXBloquesPermitidos(idDefProc, cjtoCondiciones);

                // borramos todo lo que cuelga de condiciones, acciones y
                // avisos
                borrarCondicionesAcciones(idDefProc, tipoBorrado, cjtoAcciones, cjtoAvisos, cjtoCondiciones);

                // TR_TRANSEVOL_X_PERFILES
                log
                    .debug("Comenzamos el borrado de la tabla TR_TRANSEVOL_X_PERFILES",
                        "borrarProcedimiento(TpoPk, String)");
                // Runs after borrarCondicionesAcciones. That call consumes the three sets filled
                // by the transition, document and block steps above, so all of those must run
                // first.
                TrTransicionPerfilDAO trTransicionPefilDao = new TrTransicionPerfilDAO(conexion);
                trTransicionPefilDao.eliminarTransicionPerfil(idDefProc, null, null);
                log.debug("Se borro correctamente la tabla TR_TRANSEVOL_X_PERFILES.",
                    "borrarProcedimiento(TpoPk, String)");
                // TR_DOCPEREVOL_X_PERFILES
                log.debug("Comenzamos el borrado de la tabla TR_DOCPEREVOL_X_PERFILES",
                    "borrarProcedimiento(TpoPk, String)");
                
                TrDocumentoPermitidoPerfilDAO trDocumentoPermitidoPerfilDao = new TrDocumentoPermitidoPerfilDAO(
                    conexion);
                trDocumentoPermitidoPerfilDao.eliminarDocumentoPermitidoPerfil(null, null, null, null, idDefProc);
                log.debug("Se borro correctamente la tabla TR_DOCPEREVOL_X_PERFILES.",
                    "borrarProcedimiento(TpoPk, String)");
                // TR_DOCPER_X_TIPOS_EVOL
                TrDocumentoPermitidoDefProcDAO trDocumentoPermitidoDefProcDao = new TrDocumentoPermitidoDefProcDAO(
                    conexion);
                TrDocumentoPermitidoDAO trDocumentoPermitidoDao = new TrDocumentoPermitidoDAO(conexion);
                TrDocumentoPermitidoDefProc[] trDocumentoPermitidoDefProcBBDD = trDocumentoPermitidoDefProcDao
                    .obtenerDocumentoPermitidoDefProc(null, idDefProc, new ClausulaWhere(), new ClausulaOrderBy());

                // A null array from the DAO is treated as empty. The same guard is used on every
                // lookup loop below.
                for (int i = 0; (trDocumentoPermitidoDefProcBBDD != null)
                    && (i < trDocumentoPermitidoDefProcBBDD.length); i++) {
                    log.debug("Se procede a borrar la tabla TR_DOCPER_X_TIPOS_EVOL.",
                        "borrarProcedimiento(TpoPk, String)");
                    // Each document type is recorded so that deleteTipoDocumento can handle it at
                    // the end, once every link row has been removed.
                    trDocumentoPermitidoDefProcDao.eliminarDocumentoPermitidoDefProc(
                        trDocumentoPermitidoDefProcBBDD[i].getDOCPER().getREFDOCPER(), idDefProc);
                    log.debug("Se borro correctamente la tabla TR_DOCPER_X_TIPOS_EVOL.",
                        "borrarProcedimiento(TpoPk, String)");
                    // los tipos de documento se tratan al final del método.

                    cjtoTipoDocumentos.add(trDocumentoPermitidoDefProcBBDD[i].getDOCPER().getTIPODOC()
                        .getREFTIPODOC().getPkVal());
                }

                // TR_BLOQPEREVOL_X_PERFILES
                log.debug("Comenzamos el borrado de la tabla TR_BLOQPEREVOL_X_PERFILES",
                    "borrarProcedimiento(TpoPk, String)");
                TrBloquePermitidoPerfilDAO trBloquePermitidoPerfilDao = new TrBloquePermitidoPerfilDAO(conexion);
                TrBloquePermitidoPerfil bloquePermitidoPerfil = new TrBloquePermitidoPerfil();
                trBloquePermitidoPerfilDao.eliminarBloquePermitidoPerfil(null, idDefProc, null);
                log.debug("Se borro correctametne la tabla TR_BLOQPEREVOL_X_PERFILES.",
                    "borrarProcedimiento(TpoPk, String)");
                // TR_BLOQPER_X_TIPOS_EVOL
                TrBloquePermitidoDefProcDAO trBloquePermitidoDefProcDao = new TrBloquePermitidoDefProcDAO(conexion);
                TrBloquePermitidoDAO trBloquePermitidoDao = new TrBloquePermitidoDAO(conexion);
                TrBloquePermitidoDefProc[] trBloquePermitidoDefProcBBDD = trBloquePermitidoDefProcDao
                    .obtenerBloquePermitidoDefProc(null, idDefProc, new ClausulaWhere(), new ClausulaOrderBy());

                for (int i = 0; (trBloquePermitidoDefProcBBDD != null) && (i < trBloquePermitidoDefProcBBDD.length); i++) {
                    log.debug("Se procede a borrar la tabla TR_BLOQPER_X_TIPOS_EVOL.",
                        "borrarProcedimiento(TpoPk, String)");
                    trBloquePermitidoDefProcDao.eliminarBloquePermitidoDefProcUTL(
                        trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getREFBLOQUEPER(), idDefProc);
                    log.debug("Se borro correctamente la tabla TR_BLOQPER_X_TIPOS_EVOL.",
                        "borrarProcedimiento(TpoPk, String)");

                    ClausulaWhere cWhere = new ClausulaWhere();
                    cWhere.addExpresion(TrBloquePermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL,
                        trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getFASE().getREFFASE().toString());
                    cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IGUAL,
                        trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEINI() != null ? trBloquePermitidoDefProcBBDD[i]
                            .getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().toString()
                            : null);
                    cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEFIN, OperadorWhere.OP_IGUAL,
                        trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().toString());

                    // comprobamos si existe alguna referencia en otro
                    // tipo de
                    // evolución.
                    TrBloquePermitidoDefProc[] trBloquePermitidoDespuesBorrar = trBloquePermitidoDefProcDao
                        .obtenerBloquePermitidoDefProc(trBloquePermitidoDefProcBBDD[i].getBLOQUEPER()
                            .getREFBLOQUEPER(), idDefProc, new ClausulaWhere(), new ClausulaOrderBy());

                    // This second lookup runs after the link row has been deleted. If rows are
                    // still found, the block is kept and marked VALIDO "N". Otherwise its start
                    // and end block keys are queued for deleteBloques at the end.
                    if ((trBloquePermitidoDespuesBorrar != null) && (trBloquePermitidoDespuesBorrar.length > 0)) {
                        TrBloquePermitido trBloquePermitido = trBloquePermitidoDefProcBBDD[i].getBLOQUEPER();
                        trBloquePermitido.setVALIDO("N");
                        trBloquePermitidoDao.modificarBloquePermitido(trBloquePermitido);
                    }
                    else {

                        // guardamos los bloques de blq_ini y blq_fin para borrarlos después.
                        if (trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEINI() != null) {
                            cjtoBloquesPermitidos.add(trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEINI()
                                .getREFBLOQUE().getPkVal());
                        }
                        if (trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEFIN() != null) {
                            cjtoBloquesPermitidos.add(trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEFIN()
                                .getREFBLOQUE().getPkVal());
                        }
                    }

                }// fin for

                // CADUCIDADES.
                // CADUCIDADES, LIMITE_CADUCIDADES, CADUC_X_EXP.
                log.debug("Obtenemos todas las caducidades.", "borrarProcedimiento(TpoPk, String)");
                TrCaducidadDAO trCaducidadDao = new TrCaducidadDAO(conexion);
                TrLimiteCaducidadDAO trLimiteCaducidadDao = new TrLimiteCaducidadDAO(conexion);
                ClausulaWhere cWhere = new ClausulaWhere();
                cWhere.addExpresion(TrCaducidad.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDefProc.toString());
                TrCaducidad[] trCaducidadBBDD = trCaducidadDao.obtenerCaducidad(null, cWhere, new ClausulaOrderBy());
                TrCaducidadExpDAO trCaducidadExpDao= new TrCaducidadExpDAO(conexion);
                // For each caducidad, its limits are always deleted first. The caducidad itself is
                // deleted only when no TrCaducidadExp row references it; otherwise it is kept and
                // marked VIGENTE "N".
                for (int i = 0; (trCaducidadBBDD != null) && (i < trCaducidadBBDD.length); i++) {
                    // borramos de LIMITE_CADUCIDADES.
                    trLimiteCaducidadDao.eliminarLimiteCaducidad(trCaducidadBBDD[i].getREFCADUCIDAD(), null);
                    // A new ClausulaWhere on each pass keeps the previous caducidad's condition
                    // out of this query. The same reason applies wherever cWhere is rebuilt below.
                    cWhere = new ClausulaWhere();
                    cWhere.addExpresion(TrCaducidadExp.CAMPO_REFCADUCIDAD, OperadorWhere.OP_IGUAL, trCaducidadBBDD[i].getREFCADUCIDAD().toString());
                    TrCaducidadExp[] trCaducidadExpBBDD = trCaducidadExpDao.obtenerCaducidadExp(null, cWhere, new ClausulaOrderBy());

                    if(trCaducidadExpBBDD==null||trCaducidadExpBBDD.length==0){
                        //borramos en la tabla caducidades.
                        log.debug("No existen => borramos en la tabla TR_CADUCIDADES","borrarProcedimiento(TpoPk, String)");
                        trCaducidadDao.eliminarCaducidad(trCaducidadBBDD[i].getREFCADUCIDAD());
                    }else{
                        // si existen relaciones => no manipular tablas y sólo invalidar esa caducidad.
                        log.debug("Existen relaciones => invalidadmos la caducidad","borrarProcedimiento(TpoPk, String)");
                        TrCaducidad trCaducidad = trCaducidadBBDD[i];
                        trCaducidad.setVIGENTE("N");
                        trCaducidadDao.modificarCaducidad(trCaducidad);
                    }
                }// fin for de caducidades.


                // indicaciones de ficha.
                log.debug("Procedemos a borrar todas las TR_INDICACIONES del procedimeinto.",
                    "borrarProcedimiento(TpoPk, String)");
                TrIndicacionFichaDAO trIndicacionFichaDao = new TrIndicacionFichaDAO(conexion);
                trIndicacionFichaDao.eliminarIndicacionesFicha(idDefProc);

                // NORMATIVAS.
                log.debug("Procedemos a borrar todas las TR_NORMATIVAS_PROCEDIMIENTO del procedimieinto.",
                    "borrarProcedimiento(TpoPk, String)");
                TrNormativaDefProcedimientoDAO trNormativaDefProcedimientoDao = new TrNormativaDefProcedimientoDAO(
                    conexion);
                trNormativaDefProcedimientoDao.eliminarNormativasProcedimiento(idDefProc);

                // PLANTILLAS.
                log.debug("Procedemos a borrar todas las TR_PLANTILLAS_PROCEDIMIENTO del procedimeinto.",
                    "borrarProcedimiento(TpoPk, String)");
                TrPlantillaProcedimientoDAO trPlantillaProcedimientoDao = new TrPlantillaProcedimientoDAO(conexion);
                trPlantillaProcedimientoDao.eliminarPlantillasProcedimiento(idDefProc);

                // relaciones (sólo con borrado tipo A).
                if(tipoBorrado.equals("A")){
                    
                // Relations are removed for the whole procedure only with tipoBorrado "A". With
                // "I" they stay, and the per-transition relation check below can then keep
                // transitions from being deleted.
                TrRelacionDAO trRelacionDao = new TrRelacionDAO(conexion);
                log.debug("Vamos a tratar las relaciones.", "borrarProcedimiento(TpoPk, String)");
                trRelacionDao.eliminarRelaciones(idDefProc);
                }
                
                // tratamiento de las transiciones del procedimiento .

                // borrado de las transiciones que no tienen padres, es
                // decir
                // transiciones principales.
                log
                    .debug("Antes de obtener las transiciones del procedimiento NO HIJAS.",
                        "borrarProcedimiento(TpoPk, String)");
                cWhere = new ClausulaWhere();
                TrTransicionDefProcedimientoDAO trTransicionDefProcedimientoDao = new TrTransicionDefProcedimientoDAO(conexion);
                // OP_IS_NULL on REFTRANXTRAN selects only top-level transitions. Children are
                // reached through their parent inside the loop.
                cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IS_NULL);
                TrTransicionDefProcedimiento[] trTransicionDefProcedimientoBBDD = trTransicionDefProcedimientoDao
                    .obtenerTransicionDefProcedimiento(null, idDefProc, cWhere, new ClausulaOrderBy());
                log.debug("Después de obtener las transiciones del procedimiento.", "borrarProcedimiento(TpoPk, String)");

                log.debug("Antes de eliminar la transiciones X evolución.","borrarProcedimiento(TpoPk, String)");
                // Transition links for this evolution are removed once, before any per-transition
                // check in the loop below runs.
                biblioteca.borrarTransicionesXtipoEvol(idDefProc);
                log.debug("Depués de eliminar la transiciones X evolución.","borrarProcedimiento(TpoPk, String)");
                for (int i = 0; (trTransicionDefProcedimientoBBDD != null)&& (i < trTransicionDefProcedimientoBBDD.length); i++) {
                    // para cada transicion, hacemos todo
                    if (log.isDebugEnabled()) {
                        StringBuffer str = new StringBuffer("Procedemos a borrar la transición : ");
                        str.append(trTransicionDefProcedimientoBBDD[i].toString());
                        log.debug(str.toString(), "borrarProcedimiento(TpoPk, String)");
                    }
                    // estaEnExpediente becomes true if any child transition appears in
                    // EXPEDIENTE_EN_FASE, and it blocks physical deletion of the parent. borrada
                    // records whether the parent was deleted, which decides invalidation.
                    boolean estaEnExpediente = false;
                    boolean borrada=false;
                    // Reset per transition so that child conditions from the previous iteration do
                    // not add up.
                    cWhere = new ClausulaWhere();

                    // transiciones hijas que cuelgan de la transición de la evolución.
                    log
                        .debug("Se comprueba si la transición se divide en varias transiciones.",
                            "borrarProcedimiento(TpoPk, String)");
                    cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IGUAL,
                        trTransicionDefProcedimientoBBDD[i].getTRANSICION().getREFTRANSICION().toString());
                    TrTransicionDAO transicionDAO = new TrTransicionDAO(conexion);
                    // Children are the transitions whose REFTRANXTRAN equals this transition's
                    // key.
                    TrTransicion[] transicionesHijas = transicionDAO.obtenerTransicion(null, cWhere, null);

                    // comprobamos en la tabla EXPEDIENTE_EN_FASE.
                    for (int j = 0; j < transicionesHijas.length; j++) {
                        if (log.isDebugEnabled()) {
                            StringBuffer str = new StringBuffer("Se encontró la transición hija : ");
                            str.append(transicionesHijas[j].toString());
                            log.debug(str.toString(), "borrarProcedimiento(TpoPk, String)");
                        }
                        log
                            .debug(
                                "Comprobamos si alguna de las transiciones hijas esta en la tabla EXPEDIENTE_EN_FASE.",
                                "borrarProcedimiento(TpoPk, String)");
                        if (this.biblioteca.existenTransicionesEnExpedientesEnFase(transicionesHijas[j])) {
                            log.debug("Existe un expediente que hace referencia a esta transición.",
                                "borrarProcedimiento(TpoPk, String)");
                            estaEnExpediente = true;
                        }
                        else {
                            log.debug("No existe un expediente que hace referencia a esta transición.",
                                "borrarProcedimiento(TpoPk, String)");
                        }
                    }
                    // comprobamos criterio evoluciones.
                    log.debug("Se comprueba si existe otra evolución que use esa transición.",
                        "borrarProcedimiento(TpoPk, String)");
                    // When another evolution still uses this transition, the transition is left
                    // untouched, neither deleted nor invalidated, because the invalidation branch
                    // below sits inside this if.
                    if (!this.biblioteca.existenEvolParaEstaTransicion(trTransicionDefProcedimientoBBDD[i]
                        .getTRANSICION(), idDefProc)) {
                        log.debug("No existen otras evoluciones que usen esta transición.",
                            "borrarProcedimiento(TpoPk, String)");
                        // y ahora si no existen expedientes.
                        boolean existenAvisosCaducidadadesExp = this.biblioteca
                            .existeTransicionConAvisosCaducidadesEnExpediente(trTransicionDefProcedimientoBBDD[i]
                                .getTRANSICION());
                        if (!existenAvisosCaducidadadesExp) {
                            log.debug("No existen para ésta transición avisos_caducidades asociadas a expedientes.",
                                "borrarProcedimiento(TpoPk, String)");
                            //comprobamos si existe relación ExCadExp.
                            boolean esCadExp=this.biblioteca.existeExCadExp(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                            if(!esCadExp){
                                log.debug("No existen ExCadExp", "borrarProcedimiento(TpoPk, String)");
                                // si no existe .
                                if (!this.biblioteca.existenTransicionesEnExpedientesEnFase(trTransicionDefProcedimientoBBDD[i]
                                    .getTRANSICION())) {
                                    cWhere = new ClausulaWhere();
                                    log.debug("Antes de comprobar si existen relaciones para la transición.",
                                        "borrarProcedimiento(TpoPk, String)");
                                    cWhere.addExpresion(TrRelacion.CAMPO_REFTRANSICION, OperadorWhere.OP_IGUAL,
                                        trTransicionDefProcedimientoBBDD[i].getTRANSICION().getREFTRANSICION().toString());
                                    TrRelacionDAO trRelacionDao = new TrRelacionDAO(conexion);
                                    TrRelacion[] trRelacionesBBDD = trRelacionDao.obtenerRelacion(null, cWhere,
                                        new ClausulaOrderBy());

                                    // Reaching this point means the transition passed every check:
                                    // no other evolution uses it, it has no avisos_caducidades
                                    // tied to expedientes, it has no ExCadExp, and it is not
                                    // itself in EXPEDIENTE_EN_FASE. This test adds two more: no
                                    // TR_RELACION rows and no child transition in an expediente.
                                    // Failing any of them leaves borrada false, so the transition
                                    // is invalidated rather than deleted.
                                    if (((trRelacionesBBDD == null) || (trRelacionesBBDD.length == 0)) && !estaEnExpediente) {
                                        log.debug("Ni la transición ni las hijas tienen registros " + "hijos en expedientes_en_fase.",
                                            "borrarProcedimiento(TpoPk, String)");
                                        // OBTENCION DE LAS FASES. pueden aparecer repetidas en otra transicion
                                        TrFase[] trFases = this.biblioteca.obtenerFasesEnTransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        // Phases are collected only for transitions that are
                                        // physically deleted. A phase shared by several
                                        // transitions is kept once by the set.
                                        for (int k = 0; (trFases != null) && (k < trFases.length); k++) {
                                            cjtoFases.add(trFases[k].getREFFASE().getPkVal());
                                        }
                                        // LIMITES_X_TRANSICION
                                        this.biblioteca.borrarLimitesCaducidadesXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borraron los límites de caducidadesXtransición de las transiciones hijas correctamente.",
                                                      "borrarProcedimiento(TpoPk, String)");
                                        // CADUCIDADES_X_TRANSICION.
                                        this.biblioteca.borrarCaducidadesXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borraron las caducidadesXtransición de las transiciones hijas correctamente.",
                                            "borrarProcedimiento(TpoPk, String)");
                                        // relaciones de la transicion padre y las hijas.
                                        this.biblioteca.borrarRelacionesXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borraron las relaciones de las transiciones hijas correctamente.","borrarProcedimiento(TpoPk, String)");
                                        this.biblioteca.borrarNodosTranGrXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borraron los nodos de transiciónGr de las transiciones hijas correctamente.","borrarProcedimiento(TpoPk, String)");
                                        this.biblioteca.borrarTransicionesGrXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Antes de borrar las transiciones hijas."
                                            ,"borrarProcedimiento(TpoPk, String)");
                                        this.biblioteca.borrarTransicionesHijasDeTransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borran primero las transiciones hijas.","borrarProcedimiento(TpoPk, String)");
                                        TrTransicionDAO trTransicionDao=new TrTransicionDAO(conexion);
                                        // The parent row is removed last. Its limits, caducidades,
                                        // relations, Gr nodes, Gr transitions and child
                                        // transitions are all deleted before it.
                                        trTransicionDao.eliminarTransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION().getREFTRANSICION());
                                        log.debug("Se borro la transición de la que colgaban las hijas.","borrarProcedimiento(TpoPk, String)");
                                        borrada=true;
                                    }// fin if principal.
                                } // fin if de expedientes en fase.
                                else{
                                    log.debug("Existen registros en la tabla TR_RELACION",
                                        "borrarProcedimiento(TpoPk, String)");
                                }// fin else.
                            }else{
                                log.debug("Existe ExCadExp.","borrarProcedimiento(TpoPk, String)");
                            }// fin else ExCadExp
                        }
                        else {
                            log
                                .debug("Existen para ésta transición avisos_caducidades asociadas " +
                                                        "a expedientes.",
                                    "borrarProcedimiento(TpoPk, String)");
                        }// fin else de avisos_caducidades.

                        // Every transition that reaches here but was not physically deleted is
                        // invalidated instead: children first, then the parent with VALIDA "N".
                        if(!borrada){
                            //INVALIDACION DE LAS TRANSICIONES.
                            // SE INVALIDAN LAS TRANSICIONES HIJAS Y LUEGO LA PADRE.
                            log.debug("La transición ó transiciones hijas tienen registros " +
                                                        "hijos en expedientes_en_fase.","borrarProcedimiento(TpoPk, String)");
                            this.biblioteca.invalidarTransicionesHijas(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                            log.debug("Se invalidaron las transiciones hijas correctamente.","borrarProcedimiento(TpoPk, String)");
                            // VALIDA is set on the object before invalidarTransicion receives it.
                            trTransicionDefProcedimientoBBDD[i].getTRANSICION().setVALIDA("N");
                            this.biblioteca.invalidarTransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                            log.debug("Se invalido correctamente la transición.","borrarProcedimiento(TpoPk, String)");
                        } // if transicion borrada.
                    } // fin if que comprueba si existen otras evoluciones que usen la misma.
                    else{
                        log.debug("Existen evoluciones para esta transición.","borrarProcedimiento(TpoPk, String)");
                    }
                    
                } // fin for transiciones del procedimiento
                
                // fases colgadas de la propia evolución.
                if(tipoBorrado.equals("A")||tipoBorrado.equals("I")){
                
                    log.debug(new StringBuffer("Lista de fases a tratar: ").append(cjtoFases)
                        .toString(), METHOD_NAME);
                    // Runs after the transition loop so that cjtoFases holds the phases of every
                    // deleted transition.
                    deleteFases(idDefProc,cjtoFases);
                    
                    log.debug(new StringBuffer("Lista de tipos de documentos: ")
                        .append(cjtoTipoDocumentos).toString(), METHOD_NAME);
                    // Called after the TR_DOCPER_X_TIPOS_EVOL rows are gone. tipoBorrado is passed
                    // through so the callee can tell "A" from "I".
                    deleteTipoDocumento(cjtoTipoDocumentos,tipoBorrado);
                    
                    
                    log.debug(new StringBuffer("Lista de bloques permitidos: ").append(cjtoBloquesPermitidos)
                        .toString(), METHOD_NAME);
                    // Called after the loop over TR_BLOQPER_X_TIPOS_EVOL, so it gets only blocks
                    // whose link rows no longer exist.
                    deleteBloques(cjtoBloquesPermitidos);
                
                    // borrar el tipo de evolución , es decir la version
                    // y el flujo
                    if(tipoBorrado.equals("A")){
                        log.debug("Procedemos a borrar las versiones y los flujos.",
                            "borrarProcedimiento(TpoPk, String)");
                        TrVersionDefProcedimientoDAO trVersionDefProcedimientoDao = new TrVersionDefProcedimientoDAO(conexion);
                        TrDefProcedimientoDAO trDefProcedimientoDao = new TrDefProcedimientoDAO(conexion);
                        TrVersionDefProcedimiento[] trVersionDefPRocedimiento = trVersionDefProcedimientoDao.obtenerVersionDefProcedimiento
                            (idDefProc,null,new ClausulaWhere(),new ClausulaOrderBy());
                        // borra_evol stays true only if no expediente en fase uses the evolution
                        // and existeEnCambiosEvolucionExpediente is false on every pass. The check
                        // does not depend on t, so either every version is deleted or none is.
                        // With no versions, the loop is skipped and the definition is still
                        // deleted.
                        boolean borra_evol=true;
                        
                        // comprobamos si el tipo de evolución  tiene instancias.
                        if(!this.biblioteca.existenExpedientesEnFaseXevol(idDefProc)){
                            // comprobamos si la versión está en uso.
                            for(int t=0;(trVersionDefPRocedimiento!=null) && (t<trVersionDefPRocedimiento.length);t++){
                                if(!this.biblioteca.existeEnCambiosEvolucionExpediente(idDefProc)){
                                log.debug("Vamos a borrar la versión del flujo.","borrarProcedimiento(TpoPk, String)");
                                trVersionDefProcedimientoDao.eliminarVersionDefProcedimiento(idDefProc,
                                    trVersionDefPRocedimiento[t].getTIPOEXP().getREFTIPOEXP());
                                }
                                else{
                                    borra_evol=false;
                                }
                            }
                        }else{
                            borra_evol=false;
                        }
                        if(borra_evol){
                            // se invalidan las fases y se borra la definición.
                            TrFaseDAO trFasesDao = new TrFaseDAO(conexion);
                            log.debug("Antes de invalidar las fases.",
                                "borrarProcedimiento(TpoPk, String)");
                            // Phases of the definition are invalidated, not deleted, before the
                            // definition row itself is removed.
                            trFasesDao.invalidadFasesDefProc(idDefProc);
                            log.debug(new StringBuffer("Vamos a borrar el tipo de evolución : ")
                                .append(idDefProc).toString(), METHOD_NAME);
                            trDefProcedimientoDao.eliminarDefProcedimiento(idDefProc);
                            log.debug(new StringBuffer("Después de borrar el tipo de evolución : ")
                                .append(idDefProc).toString(), METHOD_NAME);
                            
                        }
                        else{
                            log.debug("No puedo borrarse el tipo de evolución ya " +
                            			"que existen expedientes que los referencian.",
                            "borrarProcedimiento(TpoPk, String)");
                        }
                        
                    }
                }

            }
            else {
                log.debug("No se ha encontrado la definición de procedimeinto en BBDD.", METHOD_NAME);
                // An unknown definition raises -20003, with its text taken from gestionError, and
                // nothing is deleted.
                throw new TrException(-20003L, gestionError(-20003L));
            }
        }
        catch (TrException e) {
            // TrException is rethrown unchanged so its own code reaches the caller.
            throw e;
        }
        catch (Exception e) {
            // Any other exception, including runtime ones, becomes -20300 without its original
            // message.
            throw new TrException(-20300L);
        }
    }

	
	
}
