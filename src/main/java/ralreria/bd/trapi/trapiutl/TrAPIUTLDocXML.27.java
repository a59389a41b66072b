package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Set;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorLogico;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAccion;
import ralreria.bd.trapi.tpo.TrAccionTransicion;
import ralreria.bd.trapi.tpo.TrAviso;
import ralreria.bd.trapi.tpo.TrAvisoTransicion;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrCondicionTransicion;
import ralreria.bd.trapi.tpo.TrDocumentoDelegado;
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrExtremoTransicionGr;
import ralreria.bd.trapi.tpo.TrFirmaTipoDocumento;
import ralreria.bd.trapi.tpo.TrMetafaseGr;
import ralreria.bd.trapi.tpo.TrRelacion;
import ralreria.bd.trapi.tpo.TrTransicionGr;
import ralreria.bd.trapi.tpo.dao.TrAccionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoDelegadoDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrExtremoTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrFirmaTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrIndicacionFichaDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseGrDAO;
import ralreria.bd.trapi.tpo.dao.TrNodoTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrNormativaDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrParametroBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrPlantillaProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrRelacionDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrVariableTipoDocumentoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base with helpers that delete a procedure definition's data through DAOs on one connection. The
 * set-based methods skip entries still in use instead of failing.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

  protected Log log = new Log(this);

  /**
   * Null until set. Every delete method builds its DAOs on this connection, so it must be assigned
   * before any of them runs.
   */
  protected ConexionRalreria conexion = null;

  /**
   * Used both for existence checks and for some deletions; must be set before the delete methods
   * run.
   */
  protected TrAPIUTLBiblioteca biblioteca;


  /**
   * Deletes each metafase in the set together with its graphic representation. Elements may be any
   * type whose toString() is a number, e.g. the Integer 12 gives "12". Anything else throws
   * NumberFormatException from BigDecimal. A null or empty set does nothing.
   */
  protected void deleteMetafases(Set setMetafases)
   throws TrException {
    String METHOD_NAME = "deleteMetafases(Set)";

    this.log.info("Into.", METHOD_NAME);

    if (setMetafases != null && !setMetafases.isEmpty()) {

      TrMetafaseDAO trMetaFaseDao = new TrMetafaseDAO(this.conexion);

      TrExtremoTransicionGrDAO trExtremoTransicionGrDao = new TrExtremoTransicionGrDAO(
        this.conexion);
      TrTransicionGrDAO trTransicionGrDao = new TrTransicionGrDAO(this.conexion);
      TrNodoTransicionGrDAO trNodoTransicionGrDao = new TrNodoTransicionGrDAO(
        this.conexion);

      Iterator iterator = setMetafases.iterator();
      while (iterator.hasNext()) {
        String id = iterator.next().toString();
        TpoPK tpoPk = new TpoPK(new BigDecimal(id));
        boolean hayFasesRelacionadas = this.biblioteca.existenFasesEnMetafase(tpoPk);
        // A metafase that still has fases is skipped silently. Its graphic rows stay as well.
        if (!hayFasesRelacionadas) {
          TrMetafaseGrDAO trMetafaseGrDao = new TrMetafaseGrDAO(this.conexion);
          ClausulaWhere cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrMetafaseGr.CAMPO_REFMETAFASE,
            OperadorWhere.OP_IGUAL, tpoPk.toString());
          TrMetafaseGr[] trMetafaseGrBBDD = trMetafaseGrDao.obtenerMetafaseGr(
            null, cWhere, new ClausulaOrderBy());
          for (int i = 0; trMetafaseGrBBDD != null && i < trMetafaseGrBBDD.length; i++) {
            cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrExtremoTransicionGr.CAMPO_REFMETAFASEGR,
              OperadorWhere.OP_IGUAL,
              trMetafaseGrBBDD[i].getREFMETAFASEGR().toString());
            TrExtremoTransicionGr[] trExtremoTransicionGrBBDD = trExtremoTransicionGrDao.obtenerExtremoTransicionGr(
              null, cWhere, new ClausulaOrderBy());
            for (int j = 0; trExtremoTransicionGrBBDD != null
              && j < trExtremoTransicionGrBBDD.length; j++) {
              // OR, so transitions that start or end at this extremo are both found and deleted.
              cWhere = new ClausulaWhere(OperadorLogico.OR);
              cWhere.addExpresion(TrTransicionGr.CAMPO_REFEXTGRINI,
                OperadorWhere.OP_IGUAL,
                trExtremoTransicionGrBBDD[j].getREFEXTREMOGR().toString());
              cWhere.addExpresion(TrTransicionGr.CAMPO_REFEXTGRFIN,
                OperadorWhere.OP_IGUAL,
                trExtremoTransicionGrBBDD[j].getREFEXTREMOGR().toString());
              TrTransicionGr[] trTransicionGrBBDD = trTransicionGrDao.obtenerTransicionGr(
                null, cWhere, new ClausulaOrderBy());
              // Deleted child-first: the nodes of each transition, then the transition, then the
              // extremo it touches, then the metafaseGr, and only then the metafase. Each row goes
              // before the row it refers to.
              for (int k = 0; trTransicionGrBBDD != null
                && k < trTransicionGrBBDD.length; k++) {
                trNodoTransicionGrDao.eliminarNodosTransicionGr(trTransicionGrBBDD[k].getREFTRANSGR());
                trTransicionGrDao.eliminarTransicionGr(trTransicionGrBBDD[k].getREFTRANSGR());
              }
              trExtremoTransicionGrDao.
                eliminarExtremoTransicionGr(trExtremoTransicionGrBBDD[j].
                getREFEXTREMOGR());
            }
            trMetafaseGrDao.eliminarMetafaseGr(trMetafaseGrBBDD[i].
              getREFMETAFASEGR());
          }
          this.log.debug("Antes de eliminar la metafase : " + tpoPk,
            METHOD_NAME);
          trMetaFaseDao.eliminarMetafase(tpoPk);
          this.log.debug("Después de eliminar la metafase.", METHOD_NAME);
        }
      }

    }
  }

  /**
   * Deletes each document type in the set that nothing still uses. Used types are left untouched
   * without error. A null or empty set does nothing.
   */
  protected void deleteTipoDocumento(Set cjtoTipoDocumentos,
    String tipoBorrado) throws TrException {
    String METHOD_NAME = "deleteTipoDocumento(HashSet, String)";
    this.log.info("Into.", METHOD_NAME);

    if (cjtoTipoDocumentos != null && !cjtoTipoDocumentos.isEmpty()) {

      TrTipoDocumentoDAO trTipoDocumentoDao = new TrTipoDocumentoDAO(this.conexion);
      TrRelacionDAO trRelacionDao = new TrRelacionDAO(this.conexion);
      TrDocumentoPermitidoDAO trDocumentoPermitidoDao = new TrDocumentoPermitidoDAO(
        this.conexion);
      TrVariableTipoDocumentoDAO trVariableTipoDocumentoDao = new TrVariableTipoDocumentoDAO(
        this.conexion);
      TrDocumentoDelegadoDAO trDocumentoDelegadoDao = new TrDocumentoDelegadoDAO(
        this.conexion);
      TrFirmaTipoDocumentoDAO trFirmaTipoDocumentoDao = new TrFirmaTipoDocumentoDAO(
        this.conexion);

      Iterator iterator = cjtoTipoDocumentos.iterator();
      while (iterator.hasNext()) {

        // Elements are cast straight to BigDecimal, so this set must hold BigDecimal values. The
        // other delete methods parse toString() instead.
        TpoPK tpoPk = new TpoPK((BigDecimal) iterator.next());

        log.debug(
          "COMPRUEBA SI ALGUN REGISTRO DE DOCUMENTOS PERMITIDOS TIRA DEL TIPO DE DOCUMENTO TRATADO",
          METHOD_NAME);
        ClausulaWhere cWhere = new ClausulaWhere();
        cWhere.addExpresion(TrDocumentoPermitido.CAMPO_REFTIPODOC,
          OperadorWhere.OP_IGUAL, tpoPk.toString());
        TrDocumentoPermitido[] trDocumentoPermitidoBBDD = trDocumentoPermitidoDao.
          obtenerDocumentoPermitido(null, cWhere, new ClausulaOrderBy());

        if (trDocumentoPermitidoBBDD != null &&
          trDocumentoPermitidoBBDD.length > 0) {
          log.debug(
            "Se encontro el siguiente nº de documentos permitidos en BBDD: " +
            trDocumentoPermitidoBBDD.length, METHOD_NAME);
        }
        else if (trDocumentoPermitidoBBDD == null ||
          trDocumentoPermitidoBBDD.length == 0) {

          log.debug(
            "COMPRUEBA SI ALGUN REGISTRO DE DOCUMENTOS DEL EXPEDIENTE TIRA DEL TIPO DE DOCUMENTO TRATADO.",
            METHOD_NAME);

          boolean hayDocsExpedienteRelacionadosCdoEditApi = this.biblioteca.
            existenExpedientesDelTipoDocumento(tpoPk);

          if (!hayDocsExpedienteRelacionadosCdoEditApi) {

            cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrRelacion.CAMPO_REFTIPODOC,
              OperadorWhere.OP_IGUAL, tpoPk.toString());
            TrRelacion[] trRelacionBBDD = trRelacionDao.obtenerRelacion(null,
              cWhere, new ClausulaOrderBy());

            if (trRelacionBBDD == null || trRelacionBBDD.length == 0) {

              log.debug(
                "EL TIPO DE DOCUMENTO NO TIENE REGISTROS EN DOC_EXPEDIENTES NI EN DOC_PERMITIDOS, ASI Q PODEMOS ELIMINARLO JUNTO CON SUS REGISTROS HIJOS(D_DELEGADOS, FIRMAS, PARRAFOS",
                METHOD_NAME);

              // Only "A" deletes the delegated documents, signatures, paragraphs, variables and
              // the type itself here. Any other value, null included, skips this block (null fails
              // on equals). The type is then removed below only if it has neither delegated
              // documents nor signatures, which are kept.
              if (tipoBorrado.equals("A")) {

                log.debug("Antes de borrar el documento delegado.", METHOD_NAME);
                this.biblioteca.borrarDocumentoDelegado(tpoPk);

                log.debug("Antes de borrar las firmas del tipo de documento.",
                  METHOD_NAME);
                this.biblioteca.borrarFirmaTipoDocumento(tpoPk);

                log.debug("Antes de borrar los párrafos del tipo de documento.",
                  METHOD_NAME);
                biblioteca.eliminarParrafosTipoDocumento(tpoPk);

                log.debug("Antes de borrar las variables del tipo de documento.",
                  METHOD_NAME);
                trVariableTipoDocumentoDao.eliminarVariableTipoDocumento(tpoPk);

                log.debug("Antes de borrar el tipo de documento.", METHOD_NAME);
                trTipoDocumentoDao.eliminarTipoDocumento(tpoPk);
              }

              // This check runs for every tipoBorrado value, after the "A" block as well. The
              // type's paragraphs, variables and row go only when no delegated document and no
              // signature refer to it.
              cWhere = new ClausulaWhere();
              cWhere.addExpresion(TrDocumentoDelegado.CAMPO_REFTIPODOC,
                OperadorWhere.OP_IGUAL, tpoPk.toString());
              TrDocumentoDelegado[] trDocumentoDelegadoBBDD = trDocumentoDelegadoDao.
                obtenerDocumentoDelegado(null, cWhere, new ClausulaOrderBy());

              if (trDocumentoDelegadoBBDD == null || trDocumentoDelegadoBBDD.length==0) 
              {
                // Signatures are looked up by the type key argument, with an empty where clause.
                TrFirmaTipoDocumento[] trFirmaTipoDocumentoBBDD = trFirmaTipoDocumentoDao.
                obtenerFirmaTipoDocumento(tpoPk, null, new ClausulaWhere(), new ClausulaOrderBy());
                if(trFirmaTipoDocumentoBBDD == null || trFirmaTipoDocumentoBBDD.length==0) {
                          log.debug("Antes de borrar los párrafos del tipo de documento.",
                            METHOD_NAME);
                          biblioteca.eliminarParrafosTipoDocumento(tpoPk);

                          log.debug("Antes de borrar las variables del tipo de documento.",
                            METHOD_NAME);
                          trVariableTipoDocumentoDao.eliminarVariableTipoDocumento(tpoPk);

                          log.debug("Antes de borrar el tipo de documento.", METHOD_NAME);
                          trTipoDocumentoDao.eliminarTipoDocumento(tpoPk);
                }
              }

            }

          }

        }

      }

    }
  }

  /**
   * Deletes each block in the set that no bloque permitido refers to. Elements are parsed from
   * toString() as in deleteMetafases. A null or empty set does nothing.
   */
  protected void deleteBloques(Set setBloquesPermitidos)
    throws TrException {
    String METHOD_NAME = "deleteBloques(HashSet)";
    this.log.info("Into.", METHOD_NAME);

    if (setBloquesPermitidos != null && !setBloquesPermitidos.isEmpty()) {

      TrBloqueDAO trBloqueDao = new TrBloqueDAO(this.conexion);
      TrParametroBloqueDAO trParametroBloqueDao = new TrParametroBloqueDAO(
        this.conexion);
      TrBloquePermitidoDAO trBloquePermitidoDao = new TrBloquePermitidoDAO(
        this.conexion);

      Iterator iterator = setBloquesPermitidos.iterator();
      while (iterator.hasNext()) {

        String id = iterator.next().toString();
        TpoPK tpoPk = new TpoPK(new BigDecimal(id));

        // OR, so the block is kept if any bloque permitido starts or ends at it.
        ClausulaWhere cWhere = new ClausulaWhere(OperadorLogico.OR);
        cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI,
          OperadorWhere.OP_IGUAL, tpoPk.toString());
        cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEFIN,
          OperadorWhere.OP_IGUAL, tpoPk.toString());
        TrBloquePermitido[] trBloquePermitidoBBDD = trBloquePermitidoDao.
          obtenerBloquePermitido(null, cWhere, new ClausulaOrderBy());

        if (trBloquePermitidoBBDD == null || trBloquePermitidoBBDD.length == 0) {

          log.debug(
            "ESE BLOQUE NO TIENE REGISTROS HIJOS EN LA TABLA DOC_PERMITIDOS, ASI Q LO BORRAREMOS JUNTO CON SUS LOS REGISTROS DE ESTE BLOQUE EN PARAMETROS_BLOQUES.",
            METHOD_NAME);

          // The block's parameters are removed before the block row itself.
          this.biblioteca.eliminarParametrosBloque(tpoPk);

          log.debug("Antes de borrar el bloque : " + tpoPk, METHOD_NAME);
          trBloqueDao.eliminarBloque(tpoPk);

        }

      }

    }
  }

  /**
   * Deletes all templates of the given procedure definition in one DAO call.
   */
  protected void deletePlantillasProcedimiento(TpoPK idDefProcedimiento)
    throws TrException {
    this.log.info("Into.", "deletePlantillasProcedimiento(TpoPK)");

    TrPlantillaProcedimientoDAO trPlantillaProcedimientoDao = new
      TrPlantillaProcedimientoDAO(this.conexion);
    trPlantillaProcedimientoDao.eliminarPlantillasProcedimiento(
      idDefProcedimiento);
  }

  /**
   * Deletes all indicaciones de ficha of the given procedure definition in one DAO call.
   */
  protected void deleteIndicacionesFicha(TpoPK idDefProcedimiento)
    throws TrException {
    this.log.info("Into.", "deleteIndicacionesFicha(TpoPK)");

    TrIndicacionFichaDAO trIndicacionFichaDao = new TrIndicacionFichaDAO(this.
      conexion);
    trIndicacionFichaDao.eliminarIndicacionesFicha(idDefProcedimiento);
  }

  /**
   * Deletes all normativas of the given procedure definition in one DAO call.
   */
  protected void deleteNormativas(TpoPK idDefProcedimento)
    throws TrException {
    this.log.info("Into.", "deleteNormativas(TpoPK)");

    TrNormativaDefProcedimientoDAO trNormativaDefProcedimientoDao = new
      TrNormativaDefProcedimientoDAO(this.conexion);
    trNormativaDefProcedimientoDao.eliminarNormativasProcedimiento(
      idDefProcedimento);
  }

  /**
   * Removes every action-transition link of the definition idDefProc. Only the links are deleted,
   * not the actions. Each unlinked action's key value is added to cjtoAcciones; an action shared
   * by several transitions appears once, by the Set contract. cjtoAcciones must be non-null
   * whenever links exist.
   */
  protected void borrarAccionesXtransicion(
    TpoPK idDefProc, Set cjtoAcciones) throws TrException {
    this.log.info("Into.", "borrarAccionesXtransicion(TpoPK, Set)");

    TrAccionTransicionDAO trAccionTransicionDao = new TrAccionTransicionDAO(
      this.conexion);

    log.debug("Procedemos a borrar la acción por transiciónS",
      "borrarAccionesXtransicion(TpoPK, Set)");
    TrAccionTransicion[] trAccionTransicionBBDD = trAccionTransicionDao.
      obtenerAccionTransicion(null, null, idDefProc, new ClausulaWhere(),
      new ClausulaOrderBy());
    for (int i = 0; trAccionTransicionBBDD != null &&
      i < trAccionTransicionBBDD.length; i++) {
      TrAccion trAccion = trAccionTransicionBBDD[i].getACCION();
      trAccionTransicionDao.eliminarAccionTransicion(trAccion.getREFACCION(),
        trAccionTransicionBBDD[i].getTRANSICION().getREFTRANSICION(),
        idDefProc);

      // The caller receives the action keys through this set, not a return value.
      cjtoAcciones.add(trAccion.getREFACCION().getPkVal());
    }
    log.debug("Después de borrar las acciones por transición",
      "borrarAccionesXtransicion(TpoPK, Set)");

  }

  /**
   * Removes every aviso-transition link of idDefProc, leaving the avisos themselves. Their key
   * values are collected into cjtoAvisos, once each. cjtoAvisos must be non-null whenever links
   * exist.
   */
  protected void borrarAvisosXtransicion(
    TpoPK idDefProc, Set cjtoAvisos) throws TrException {
    this.log.info("Into.", "borrarAvisosXtransicion(TpoPK, Set)");

    TrAvisoTransicionDAO trAvisoTransicionDao = new TrAvisoTransicionDAO(this.
      conexion);

    log.debug("Procedemos a borrar el aviso_X_transición.",
      "borrarAvisosXtransicion(TpoPK, Set)");
    TrAvisoTransicion[] trAvisoTransicionBBDD = trAvisoTransicionDao.
      obtenerAvisoTransicion(null, null, idDefProc, new ClausulaWhere(),
      new ClausulaOrderBy());
    for (int i = 0; trAvisoTransicionBBDD != null &&
      i < trAvisoTransicionBBDD.length; i++) {
      TrAviso trAviso = trAvisoTransicionBBDD[i].getAVISO();
      trAvisoTransicionDao.eliminarAvisoTransicion(trAviso.getREFAVISO(),
        trAvisoTransicionBBDD[i].getTRANSICION().getREFTRANSICION(), idDefProc);

      cjtoAvisos.add(trAviso.getREFAVISO().getPkVal());
    }
    log.debug("Después de borrar los avisos_X_transición",
      "borrarAvisosXtransicion(TpoPK, Set)");

  }

  /**
   * Removes every condition-transition link of idDefProc, leaving the conditions themselves. Their
   * key values are collected into cjtoCondiciones, once each. cjtoCondiciones must be non-null
   * whenever links exist.
   */
  protected void borrarCondicionesXtransicion(
    TpoPK idDefProc, Set cjtoCondiciones) throws TrException {
    this.log.info("Into.", "borrarCondicionesXtransicion(TpoPK, Set)");

    TrCondicionTransicionDAO trCondicionTransicionDao = new
      TrCondicionTransicionDAO(this.conexion);

    log.debug("Procedemos a borrar la condición_X_transición.",
      "borrarCondicionesXtransicion(TpoPK, Set)");
    TrCondicionTransicion[] trCondicionTransicionBBDD = trCondicionTransicionDao.
      obtenerCondicionTransicion(null, null, idDefProc, new ClausulaWhere(),
      new ClausulaOrderBy());
    for (int i = 0; trCondicionTransicionBBDD != null &&
      i < trCondicionTransicionBBDD.length; i++) {
      TrCondicion trCondicion = trCondicionTransicionBBDD[i].getCONDICION();
      trCondicionTransicionDao.eliminarCondicionTransicion(trCondicion.
        getREFCONDICION(), trCondicionTransicionBBDD[i].getTRANSICION().
        getREFTRANSICION(), idDefProc);

      cjtoCondiciones.add(trCondicion.getREFCONDICION().getPkVal());
    }
    log.debug("Desués de borrar la condición por transición",
      "borrarCondicionesXtransicion(TpoPK, Set)");

  }

}
