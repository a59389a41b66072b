package ralreria.bd.trapi.trapiutl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Clase de la API TrAPIUTLDocXML
 * 
 * Procesa las etiquetas XML de los procedimientos administrativos y las
 * registra en la BBDD de TRAMITA.
 */

abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{
    /**
     * Instancia del objeto logger.
     */
    protected Log log = new Log(this);

    /**
     * Conexión a la BBDD de TRAMITA.
     */
    protected ConexionRalreria conexion;

    /**
     * Booleano que indica si hay que actualizar o no los registros existente
     * en BBDD.
     */
    protected boolean update = false;

    /**
     * Este metodo procesa los elementos hijo que pueden contener los tags
     * transicion.
     * 
     * @param listTag
     *                Lista de nodos de los campos hijos del nodo transición,
     *                PERMISOS_TRAMITACION, FASE_INI y FASES_FIN.
     * @param trTransicion
     *                Objeto TrTransicion con los datos de la transición para su
     *                inserción en BBDD.
     * @param listIdXmlPhase
     *                Lista de etiquetas de las fases.
     * @param trPhaseList
     *                Objeto TrFase que contiene el id de la fase leida del XML.
     * @param idDefProcR
     *                TpoPK, variable que contiene el id del procedimiento.
     * @param max_ocurrencias
     *                String, variable que contiene el número máximo de
     *                ocurrencias simultáneas del procedimiento.
     * @throws TrException
     *                 Excepción generada.
     */
    protected void processTagsTransicionChildren(List listTag, TrTransicion trTransicion,
            ArrayList listIdXmlPhase, ArrayList trPhaseList,
            ArrayList listIdXmlUserProfile, ArrayList trUserProfileList,
            TpoPK idDefProcR, String max_ocurrencias)
            throws TrException
    {
        // This method reads the FASE_INI, FASES_FIN and PERMISOS_TRAMITACION children of a
        // transition tag. It then inserts, updates or reuses the matching transition for procedure
        // idDefProcR. For a division ("D"), it also keeps one child transition per final phase and
        // invalidates stored children the XML no longer lists. The update field decides whether
        // existing matches are rewritten.
        final String METHOD_NAME = "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)";

        log
                .info("Into.",
                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

        // An empty list only logs a warning. Processing continues and the transition is stored
        // without phases or profiles.
        if (listTag == null || listTag.isEmpty()) { // Si no habia ningun hijo.
            log
                    .warn(
                            "No existe fase inicial, final, ni permiso de tramitación definido en la transición del procedimiento.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
        }

        // All DAOs share this class's connection, so every insert and update in this method goes
        // through the same conexion.
        TrTransicionDefProcedimientoDAO trTransicionDefProcedimientoDao = new TrTransicionDefProcedimientoDAO(
                conexion);
        TrTransicionDefProcedimiento trTransicionDefProcedimiento = new TrTransicionDefProcedimiento();
        TrTransicionDAO trTranDao = new TrTransicionDAO(conexion);
        ArrayList childrenOfTransaction = null;
        ListIterator iterator = listTag.listIterator();
        // Procesamos los nodos hijos de la transicion
        Element element;
        Object object;
        List listChildrenProfile = null;
        while (iterator.hasNext()) {
            object = iterator.next();
            // Nodes that are not elements, such as text or comments, are logged as errors and
            // skipped.
            if (object instanceof Element) {
                element = (Element) object;
                logSubTag("TRANSICION",
                        element,
                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                // Comprobamos la fase inicial.
                if (element.getName().equalsIgnoreCase("FASE_INI")) {
                    List listChildren = element.getChildren();
                    // Procesamos las fases iniciales de la transicion para
                    // obtener su codigo asignado.
                    log
                            .debug(
                                    "Se va ha procesar la fase inicial de transición.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    ArrayList arrayList = processTagsFaseIni_FaseFin(listChildren,
                            listIdXmlPhase,
                            trPhaseList);
                    // The guard avoids building the string when debug logging is off.
                    if (log.isDebugEnabled()) {
                        StringBuffer str = new StringBuffer("Lista de fases iniciales: ");
                        str.append(arrayList.toString());
                        log
                                .debug(
                                        str.toString(),
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    }
                    // Only the first initial phase is used. FASE_INI must yield at least one
                    // phase, or get(0) throws.
                    TrFase trFaseIni = (TrFase) arrayList.get(0);
                    // Asignamos la fase inicial a la transicion
                    trTransicion.setREFFASEINI(trFaseIni.getREFFASE());
                    log
                            .debug(
                                    "Fase inicial de transición procesada.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
                // Es una fase final
                else if (element.getName().equalsIgnoreCase("FASES_FIN")) {
                    List listChildren = element.getChildren();
                    // Procesamos las fases finales de la transicion para
                    // obtener su codigo asignado.
                    log
                            .debug(
                                    "Se van a procesar la fase final de transición.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    childrenOfTransaction = processTagsFaseIni_FaseFin(listChildren,
                            listIdXmlPhase,
                            trPhaseList);
                    if (log.isDebugEnabled()) {
                        StringBuffer str = new StringBuffer("Lista de fases finales: ");
                        str.append(childrenOfTransaction.toString());
                        log
                                .debug(
                                        str.toString(),
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    }
                    // Only the first final phase goes on the transition itself. The full list is
                    // kept for the division branch, where each phase becomes a child transition.
                    TrFase trFaseFin = (TrFase) childrenOfTransaction.get(0);
                    // Asignamos la primera fase final a la transicion
                    trTransicion.setREFFASEFIN(trFaseFin.getREFFASE());
                    log
                            .debug(
                                    "Fase final de transición procesada.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
                // Tenemos el tag 'PERMISOS_TRAMITACION'
                else if (element.getName().equalsIgnoreCase("PERMISOS_TRAMITACION")) {
                    // Profiles are only kept here. They can be stored only after the transition id
                    // is known, which happens after the insert or update below.
                    listChildrenProfile = element.getChildren();
                    log
                            .debug(
                                    "Almacenamos los perfiles de usuario para insertarlos a posteriori.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }// Si no es ninguna de las anteriores.
                else {
                    // Loggeamos el error
                    logIncorrectTag("TRANSICION",
                            element,
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
            } else {
                if (log.isErrorEnabled()) {// Escribimos en el logger el error producido.
                    StringBuffer str = new StringBuffer(
                            "Se esperaba una etiqueta de transición de fase inicial: ");
                    str.append("<").append("FASE_INI");
                    str.append("> ó fase final: ");
                    str.append("<·").append("FASES_FIN");
                    str.append("> y se encontro : ");
                    str.append(object);
                    log
                            .error(
                                    str.toString(),
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
            }
        }

        // Condicion de la transicion.
        ClausulaWhere cWhereGlobal = new ClausulaWhere();
        // Condicion para invalidar.
        ClausulaWhere cWhereInv = new ClausulaWhere();
        if (trTransicion != null && trTransicion.getETIQUETA() != null) {
            cWhereGlobal.addExpresion(TrTransicion.CAMPO_ETIQUETA,
                    OperadorWhere.OP_IGUAL,
                    trTransicion.getETIQUETA());
        }
        // The inverse condition matches the same label, initial phase and type, but with the
        // opposite validity. It finds a record stored earlier with the flag flipped, so that
        // record can be reused instead of duplicated.
        cWhereInv.addExpresion(TrTransicion.CAMPO_ETIQUETA,
                OperadorWhere.OP_IGUAL,
                trTransicion.getETIQUETA());

        if (trTransicion != null && trTransicion.getFASEINI() != null) {
            cWhereGlobal.addExpresion(TrTransicion.CAMPO_REFFASEINI,
                    OperadorWhere.OP_IGUAL,
                    trTransicion.getFASEINI().getREFFASE().getPkVal()
                            .toString());
            cWhereInv.addExpresion(TrTransicion.CAMPO_REFFASEINI,
                    OperadorWhere.OP_IGUAL,
                    trTransicion.getFASEINI().getREFFASE().getPkVal()
                            .toString());
        }

        // Invierto la validez para la condicion de invalidar.
        if (trTransicion.getVALIDA().equals("S"))
            cWhereInv.addExpresion(TrTransicion.CAMPO_VALIDA,
                    OperadorWhere.OP_IGUAL,
                    "N");
        else
            cWhereInv.addExpresion(TrTransicion.CAMPO_VALIDA,
                    OperadorWhere.OP_IGUAL,
                    "S");

        // Condicion valida.
        cWhereGlobal.addExpresion(TrTransicion.CAMPO_VALIDA,
                OperadorWhere.OP_IGUAL,
                trTransicion.getVALIDA());

        // Type is part of both lookups, so a division and a normal transition with the same label
        // are kept apart.
        cWhereGlobal.addExpresion(TrTransicion.CAMPO_TIPO,
                OperadorWhere.OP_IGUAL,
                trTransicion.getTIPO());
        cWhereInv.addExpresion(TrTransicion.CAMPO_TIPO,
                OperadorWhere.OP_IGUAL,
                trTransicion.getTIPO());

        if (log.isDebugEnabled()) {
            StringBuffer buffer = new StringBuffer("Tipo de transición : ");
            buffer.append(trTransicion.getTIPO());
            log
                    .debug(
                            buffer.toString(),
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
        }

        // Si no tiene transicion padre se trata como una nula
        if (trTransicion != null && trTransicion.getREFTRANSPADRE() == null) {
            // A missing parent is stored as an empty key instead of null.
            trTransicion.setREFTRANSPADRE(new TpoPK());
        }
        // Si no tiene tipo_acto se trata como una nula
        if (trTransicion != null && trTransicion.getTIPOACTO() == null) {
            // Likewise, an empty key stands in for a missing act type.
            trTransicion.setREFTIPOACTO(new TpoPK());
        }

        logObject(trTransicion,
                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

        // Preparamos el objeto que contiene la transicion a insertar en la
        // tabla.
        trTransicionDefProcedimiento.setREFDEFPROC(idDefProcR);
        trTransicionDefProcedimiento.setTRANSICION(trTransicion);
        trTransicionDefProcedimiento.setREFTRANPROV(new TpoPK());
        // A null, empty or all-blank value leaves NUMMAX unset. A non-numeric value makes new
        // Integer throw NumberFormatException.
        if (max_ocurrencias != null && !max_ocurrencias.trim().equals("")) {
            trTransicionDefProcedimiento.setNUMMAX(new Integer(max_ocurrencias));
        }

        // Es de tipo division
        if (trTransicion.getTIPO().equalsIgnoreCase("D")) {

            log
                    .debug(
                            "Transiciones de tipo división.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            TpoPK tranXtran = new TpoPK();
            // A division transition is looked up without a final phase. cWhereGlobal holds only
            // label, initial phase, validity and type, since the parent has no final phase of its
            // own.
            TrTransicionDefProcedimiento[] trTransicionDefProcedimientoBBDD = trTransicionDefProcedimientoDao
                    .obtenerTransicionDefProcedimiento(null,
                            idDefProcR,
                            cWhereGlobal,
                            new ClausulaOrderBy());
            //La transicion de division padre , no tiene fase fin:
            trTransicion.setREFFASEFIN(new TpoPK());
            // Si existe
            if (trTransicionDefProcedimientoBBDD != null
                    && trTransicionDefProcedimientoBBDD.length != 0) {

                // tranXtran becomes the stored parent's id even when update is false. The children
                // are then attached to the existing record without rewriting it.
                tranXtran = trTransicionDefProcedimientoBBDD[0].getTRANSICION()
                        .getREFTRANSICION();

                log
                        .debug(
                                "Transición de tipo división existe en BBDD.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                // Si update
                if (update) {

                    // The definition and transition ids are copied from the stored row so the
                    // modification targets that row instead of creating a new one.
                    trTransicionDefProcedimiento
                            .setREFDEFPROC(trTransicionDefProcedimientoBBDD[0]
                                    .getREFDEFPROC());
                    trTransicion
                            .setREFTRANSICION(trTransicionDefProcedimientoBBDD[0]
                                    .getTRANSICION().getREFTRANSICION());
                    trTransicionDefProcedimientoDao
                            .modificarTransicionDefProcedimiento(trTransicionDefProcedimiento);
                } // EndIf(update)
            } // Si no existe
            else {
                // Invierto el valor de la validez.
                TpoPK idTranInv = new TpoPK();
                TpoPK idTipEvoInv = new TpoPK();
                // Both keys go in empty and are read after the call. The reuse branch below runs
                // only when idTranInv has a value and idTipEvoInv has none. Every other outcome
                // falls to a fresh insert.
                trTransicionDefProcedimientoDao
                        .existeTransicionDefProcedimientoInv(idTranInv,
                                idTipEvoInv,
                                cWhereInv);
                // Si existe una inversa
                if (idTranInv.getPkVal() != null
                        && (idTranInv.getPkVal() == null || idTipEvoInv
                                .getPkVal() == null)) {
                    // Si la transicion inversa es refleja. a su inversa
                    if (idTranInv.getPkVal() != null && idTipEvoInv.getPkVal() == null) {
                        // Invierto el estado de validez
                        trTransicion.setVALIDA((trTransicion.getVALIDA()
                                .equals("S")) ? "N" : "S");
                        // Identificador de transicion
                        trTransicion.setREFTRANSICION(idTranInv);
                        // The validity flag is flipped before this insert and flipped back before
                        // modificarTransicion below. So the insert reuses the inverse id with the
                        // opposite flag, and the transition row is then rewritten with the flag
                        // the XML asked for. Example: the XML says "S", the insert carries "N",
                        // and the row ends as "S".
                        trTransicionDefProcedimientoDao
                                .insertarTransicionDefProcedimiento(trTransicionDefProcedimiento,
                                        idTranInv,
                                        new TpoPK());
                        // Invierto otra vez

                        trTransicion.setVALIDA((trTransicion.getVALIDA()
                                .equals("S")) ? "N" : "S");
                        trTranDao.modificarTransicion(trTransicion);
                        log
                                .debug(
                                        "Transicción actualizada correctamente en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                        // Inside this branch idTranInv always has a value, so the first arm is the
                        // one taken and the children hang from the inverse transition's id.
                        if (idTranInv.getPkVal() != null) {
                            tranXtran = idTranInv;
                        } else {
                            tranXtran = trTransicion.getREFTRANSICION();
                        }
                    }
                }// Si no existe ninguna inversa
                else {
                    log
                            .debug(
                                    "Transición de tipo división no existe en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                    TpoPK idTransicion = new TpoPK();
                    trTransicionDefProcedimientoDao
                            .insertarTransicionDefProcedimiento(trTransicionDefProcedimiento,
                                    idTransicion,
                                    new TpoPK());

                    log
                            .debug(
                                    "Transición de tipo división insertada correctamente en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                    // In this branch idTranInv has no value, so tranXtran takes the transition's
                    // own reference as the parent id for the children.
                    if (idTranInv.getPkVal() != null) {
                        tranXtran = idTranInv;
                    } else {
                        tranXtran = trTransicion.getREFTRANSICION();
                    }
                } // Final else cuando no existe el registro en BBDD
            } // Final else

            // Insertamos los perfiles de Usuario
            if (listChildrenProfile != null && listChildrenProfile.size() > 0) {
                log
                        .debug(
                                "Se van a procesar los permisos de transición de tipo DIVISION.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                processTagPerfilTransicion(listChildrenProfile,
                        trTransicion.getREFTRANSICION(),
                        listIdXmlUserProfile,
                        trUserProfileList,
                        idDefProcR);
                log
                        .debug(
                                "Permiso de transición de tipo DIVISION procesado correctamente.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            }

            //Tratamos de Transiciones hijos de division
            //Hijos de tipo normal
            log
                    .debug(
                            "Se comienza el procesamiento de las transiciones hijas.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            // Each child starts as a clone of the parent, retyped to "N" and pointed at tranXtran
            // as its parent. The same instance is reused on every pass; only its phases, validity
            // and id change.
            TrTransicion trTransicionChild = (TrTransicion) trTransicion.clone();
            trTransicionChild.setETIQUETA(trTransicion.getETIQUETA());
            trTransicionChild.setDESCRIPCION(trTransicion.getDESCRIPCION());
            trTransicionChild.setREFTRANSPADRE(tranXtran);
            trTransicionChild.setTIPO("N");
            ArrayList validateListChildren = new ArrayList();

            // A division transition needs a FASES_FIN tag. Without one, childrenOfTransaction is
            // still null here. There is one child per final phase: three phases give three lookups
            // or inserts.
            for (int i = 0; i < childrenOfTransaction.size(); i++) {
                // Children have no initial phase, only the final phase at position i.
                trTransicionChild.setREFFASEINI(new TpoPK());
                trTransicionChild.setREFFASEFIN(((TrFase) childrenOfTransaction.get(i)).getREFFASE());
                // Condicion de la transicion.
                ClausulaWhere cWhere = new ClausulaWhere();
                cWhere.addExpresion(TrTransicion.CAMPO_REFFASEFIN,
                        OperadorWhere.OP_IGUAL,
                        trTransicionChild.getFASEFIN().getREFFASE().getPkVal()
                                .toString());
                // A child is identified by its final phase, its parent id, its validity and type
                // "N". This lets a rerun find the children it created before.
                cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN,
                        OperadorWhere.OP_IGUAL,
                        trTransicionChild.getREFTRANSPADRE().getPkVal().toString());

                // Insertamos la condicion de validez.
                cWhere.addExpresion(TrTransicion.CAMPO_VALIDA,
                        OperadorWhere.OP_IGUAL,
                        trTransicionChild.getVALIDA());
                cWhere.addExpresion(TrTransicion.CAMPO_TIPO,
                        OperadorWhere.OP_IGUAL,
                        "N");
                log
                        .debug(
                                "Antes de comprobar si existen en BBDD las transiciones hijas.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                TrTransicionDefProcedimiento[] hijasTransicionDefProcedimientoInDDBB = trTransicionDefProcedimientoDao
                        .obtenerTransicionDefProcedimiento(null,
                                idDefProcR,
                                cWhere,
                                new ClausulaOrderBy());

                log
                        .debug(
                                "Despues de comprobar si existen en BBDD las transiciones hijas.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                TrTransicionDefProcedimiento hijasTrTransicionDefProcedimiento = new TrTransicionDefProcedimiento();
                hijasTrTransicionDefProcedimiento
                        .setTRANSICION(trTransicionChild);
                hijasTrTransicionDefProcedimiento.setREFDEFPROC(idDefProcR);
                hijasTrTransicionDefProcedimiento.setREFTRANPROV(new TpoPK());
                TpoPK validateChildren = new TpoPK();

                if (hijasTransicionDefProcedimientoInDDBB != null
                        && hijasTransicionDefProcedimientoInDDBB.length != 0) {
                    log
                            .debug(
                                    "No se inserto la transición hija porque ya existia en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    validateChildren = hijasTransicionDefProcedimientoInDDBB[0]
                            .getTRANSICION().getREFTRANSICION();
                } else {
                    // Invierto el valor de la validez.
                    TpoPK idTranInv = new TpoPK();
                    TpoPK idTipEvoInv = new TpoPK();
                    // The validity term is replaced with its opposite so the lookup finds a child
                    // stored with the inverted flag.
                    cWhere.eliminaCampo(TrTransicion.CAMPO_VALIDA);

                    // Insertamos la condicion de validez.
                    cWhere
                            .addExpresion(
                                    TrTransicion.CAMPO_VALIDA,
                                    OperadorWhere.OP_IGUAL,
                                    (trTransicionChild.getVALIDA().equals("S")) ? "N"
                                            : "S");
                    trTransicionDefProcedimientoDao
                            .existeTransicionDefProcedimientoInv(idTranInv,
                                    idTipEvoInv,
                                    cWhere);

                    // Si existe una inversa
                    if (idTranInv != null && idTipEvoInv != null) {
                        hijasTrTransicionDefProcedimiento.getTRANSICION()
                                .setREFTRANSICION(new TpoPK(idTranInv
                                        .getPkVal()));
                        // The flag is flipped from the parent's value for the insert. Line 489
                        // then restores it to the parent's value before the transition row is
                        // rewritten.
                        hijasTrTransicionDefProcedimiento.getTRANSICION()
                                .setVALIDA((trTransicion.getVALIDA().equals("S") ? "N"
                                        : "S"));
                        trTransicionDefProcedimientoDao
                                .insertarTransicionDefProcedimiento(hijasTrTransicionDefProcedimiento,
                                        idTranInv,
                                        new TpoPK());
                        // Invierto otra vez
                        trTransicionChild.setVALIDA(trTransicion.getVALIDA());
                        trTranDao.modificarTransicion(trTransicionChild);
                        validateChildren = trTransicionChild.getREFTRANSICION();
                        log
                                .debug(
                                        "Transicción actualizada correctamente en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    } else {// Sino existe una inversa
                        log
                                .debug(
                                        "La transición hija no existe en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                        // validateChildren goes in as an empty key. After the insert it becomes
                        // the child's id and is recorded as kept in this run.
                        trTransicionDefProcedimientoDao
                                .insertarTransicionDefProcedimiento(hijasTrTransicionDefProcedimiento,
                                        validateChildren,
                                        new TpoPK());

                        log
                                .debug(
                                        "La transición hija se inserto correctamente en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                    } // final else cuando no existe la transicion
                } // Final else
                // The child's id must be set before its profiles are processed, because
                // processTagPerfilTransicion receives it.
                trTransicionChild.setREFTRANSICION(validateChildren);

                // Insertamos los perfiles de usuario
                if (listChildrenProfile != null && listChildrenProfile.size() > 0) {
                    log
                            .debug(
                                    "Se van a procesar los permisos de las transiciones hijas de DIVISION.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    // The parent's profiles are processed again on every pass, besides the
                    // child's. With three final phases, the parent gets four calls in all,
                    // counting the one made before the loop.
                    processTagPerfilTransicion(listChildrenProfile,
                            trTransicion.getREFTRANSICION(),
                            listIdXmlUserProfile,
                            trUserProfileList,
                            idDefProcR);
                    processTagPerfilTransicion(listChildrenProfile,
                            trTransicionChild.getREFTRANSICION(),
                            listIdXmlUserProfile,
                            trUserProfileList,
                            idDefProcR);
                    log
                            .debug(
                                    "Permiso de las transiciónes hijas de DIVISION procesado correctamente.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
                // This collects the ids of every child handled in this run. The invalidation pass
                // below keeps only these.
                validateListChildren.add(validateChildren);
            }// Fin del for

            // Invalidar las transiciones que no se han tratado.
            // Condicion para la transicion de invalidar.

            log
                    .debug(
                            "Antes de invalidar las transicions hijas no tratadas en el XML.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            // Selects every currently valid child of this division parent, whether or not the XML
            // mentions it.
            ClausulaWhere cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrTransicion.CAMPO_VALIDA,
                    OperadorWhere.OP_IGUAL,
                    "S");
            cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN,
                    OperadorWhere.OP_IGUAL,
                    tranXtran.toString());
            TrTransicionDefProcedimiento[] allChildrenTransactionDefProcedimientoInDDBB = trTransicionDefProcedimientoDao
                    .obtenerTransicionDefProcedimiento(null,
                            idDefProcR,
                            cWhere,
                            new ClausulaOrderBy());

            log
                    .debug(
                            new StringBuffer("Nº de transiciones hijas encontradas en BBDD: ").append(
                                    allChildrenTransactionDefProcedimientoInDDBB.length)
                                    .toString(),
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            log
                    .debug(
                            new StringBuffer("Nº de transiciones hijas tratadas en el XML: ").append(
                                    validateListChildren).toString(),
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            for (int i = 0; i < allChildrenTransactionDefProcedimientoInDDBB.length; i++) {
                TrTransicion trTransicionChildrenBBDD = allChildrenTransactionDefProcedimientoInDDBB[i]
                        .getTRANSICION();

                log
                        .debug(
                                new StringBuffer("Transición : ").append(
                                        trTransicionChildrenBBDD.getREFTRANSICION())
                                        .toString(),
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                // Any valid child stored under this parent that was not produced from the XML in
                // this run is set to "N". Example: the database holds valid children A, B and C,
                // the XML yields A and C, so B is invalidated. indexOf compares with equals, so
                // the match depends on how TpoPK compares.
                if (validateListChildren.indexOf(trTransicionChildrenBBDD.getREFTRANSICION()) == -1) {
                    trTransicionChildrenBBDD.setVALIDA("N");
                    log
                            .debug(
                                    "Antes de invalidar la transición.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    logObject(trTransicionChildrenBBDD,
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                    // This reuses the parent's holder and swaps in the stored child. Its
                    // REFDEFPROC stays as set earlier in this method.
                    trTransicionDefProcedimiento
                            .setTRANSICION(trTransicionChildrenBBDD);
                    trTransicionDefProcedimientoDao
                            .modificarTransicionDefProcedimiento(trTransicionDefProcedimiento);

                    log
                            .debug(
                                    "Se invalido correctamente la transicion.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                }
            }

        }
        // NO es Division
        else {

            log
                    .debug(
                            "Transiciones de tipo NO división.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            // Fase fin
            if (trTransicion.getFASEFIN() != null
                    && trTransicion.getFASEFIN().getREFFASE() != null) {
                // Only non-division transitions are matched on the final phase as well, and in
                // both the direct and the inverse lookup.
                cWhereGlobal.addExpresion(TrTransicion.CAMPO_REFFASEFIN,
                        OperadorWhere.OP_IGUAL,
                        trTransicion.getFASEFIN().getREFFASE().getPkVal()
                                .toString());
                cWhereInv.addExpresion(TrTransicion.CAMPO_REFFASEFIN,
                        OperadorWhere.OP_IGUAL,
                        trTransicion.getFASEFIN().getREFFASE().getPkVal()
                                .toString());
            }
            log
                    .debug(
                            "Antes de buscar la transicción en BBDD.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            TrTransicionDefProcedimiento[] trTransicionDefProcedimientoBBDD = trTransicionDefProcedimientoDao
                    .obtenerTransicionDefProcedimiento(null,
                            idDefProcR,
                            cWhereGlobal,
                            new ClausulaOrderBy());

            log
                    .debug(
                            "Después de buscar la transcicción en BBDD.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            // Si existe
            if (trTransicionDefProcedimientoBBDD != null
                    && trTransicionDefProcedimientoBBDD.length != 0) {

                log
                        .debug(
                                "Transicción existe en BBDD.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                // Si update
                if (update) {
                    // Same as the division case: the stored ids are taken so the row is modified
                    // in place. Without update, an existing match is left untouched.
                    trTransicionDefProcedimiento
                            .setREFDEFPROC(trTransicionDefProcedimientoBBDD[0]
                                    .getREFDEFPROC());
                    trTransicion
                            .setREFTRANSICION(trTransicionDefProcedimientoBBDD[0]
                                    .getTRANSICION().getREFTRANSICION());
                    trTransicionDefProcedimientoDao
                            .modificarTransicionDefProcedimiento(trTransicionDefProcedimiento);
                    log
                            .debug(
                                    "Transicción actualizada correctamente en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                } // EndIf(update)
            } // Si no existe
            else {

                log
                        .debug(
                                "Transicción no existe en BBDD..",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                // Invierto el valor de la validez.
                TpoPK idTranInv = new TpoPK();
                TpoPK idTipEvoInv = new TpoPK();
                trTransicionDefProcedimientoDao
                        .existeTransicionDefProcedimientoInv(idTranInv,
                                idTipEvoInv,
                                cWhereInv);
                // Si existe una inversa
                if (idTranInv.getPkVal() != null
                        && (idTranInv.getPkVal() == null || idTipEvoInv
                                .getPkVal() == null)) {
                    // Si la transicion inversa es refleja. a su inversa
                    if (idTranInv.getPkVal() != null && idTipEvoInv.getPkVal() == null) {
                        // Invierto el estado de validez
                        trTransicion.setVALIDA((trTransicion.getVALIDA()
                                .equals("S")) ? "N" : "S");
                        // Identificador de transicion
                        trTransicion.setREFTRANSICION(idTranInv);
                        // The same flip, insert, flip back and modify sequence as in the division
                        // branch. The transition keeps the inverse id as its own.
                        trTransicionDefProcedimientoDao
                                .insertarTransicionDefProcedimiento(trTransicionDefProcedimiento,
                                        idTranInv,
                                        new TpoPK());
                        // Invierto otra vez
                        trTransicion.setVALIDA((trTransicion.getVALIDA()
                                .equals("S")) ? "N" : "S");
                        trTranDao.modificarTransicion(trTransicion);
                        log
                                .debug(
                                        "Transicción actualizada correctamente en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    }
                }// Si no existe ninguna inversa
                else {
                    // Creamos un id de transicion para el nuevoregistro a
                    // insertar en la tablas.
                    TpoPK idTransicion = new TpoPK();
                    // Se inserta la transicion en la tabla
                    trTransicionDefProcedimientoDao
                            .insertarTransicionDefProcedimiento(trTransicionDefProcedimiento,
                                    idTransicion,
                                    new TpoPK());

                    // The key filled by the insert becomes the transition's id, so the profiles
                    // below are attached to the new row.
                    trTransicion.setREFTRANSICION(idTransicion);
                    log
                            .debug(
                                    "Transicción insertada correctametne en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
            } // Final else
            // Insertamos los perfiles de usuario
            if (listChildrenProfile != null && listChildrenProfile.size() > 0) {
                log
                        .debug(
                                "Se van a procesar los permisos de transición de tipo NO DIVISION.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                // This uses whatever reference the transition holds at this point: the stored id
                // on update, the inverse id, or the newly inserted id.
                processTagPerfilTransicion(listChildrenProfile,
                        trTransicion.getREFTRANSICION(),
                        listIdXmlUserProfile,
                        trUserProfileList,
                        idDefProcR);
                log
                        .debug(
                                "Permiso de transición de tipo NO DIVISION procesado correctamente.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
            }
        } // Endif 'tipo' es igual a 'division'
    }

}
