/*
 * Sets a flag column (L_INFORMADO or L_INFORMADO_FIN) in TR_EXPEDIENTES_EN_FASE to a given value
 * for a set of rows chosen by X_EXEF. Each method joins its ids into a comma-separated IN list
 * written directly into the SQL text. It binds the flag value as the only parameter and returns
 * the updated row count. The Conexion supplied at construction is used without opening or
 * committing anything here.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase que permite realizar operaciones sobre TR_EXPEDIENTES_EN_FASE
 * 
 * 
 */
public class TrExpedienteFaseDAO implements Serializable {

  /**
   * Conexion con la base de datos
   */
  private Conexion conexion = null;
  private ralreria.util.Log log = new ralreria.util.Log(this.getClass().getName());

  /**
   * Constructor
   * 
   * @param _conexion
   *          Conexion con la base de datos
   */
  public TrExpedienteFaseDAO(Conexion _conexion) {
    this.conexion = _conexion;
  }

  /**
   * Actualiza el campo informado de TR_EXPEDIENTES_EN_FASE
   * 
   * @param idsExpFase
   *          ids expediente fase
   * @param informado
   *          estado informado
   * @return número de filas actualizadas
   * @throws TrException
   *           Si se produce un error
   */
  public int actualizarInformado(TpoPK[] idsExpFase, String informado)
      throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    log.debug("Entramos en actualizarInformado(" + idsExpFase + "," + informado + ")");
    try {
      String ids = "";
      // Ids are joined using toString() of each TpoPK; for ids 5, 7 and 9 the list is "5,7,9" and
      // the clause becomes X_EXEF IN (5,7,9). A null array fails here and comes back as a
      // TrException.
      for (int i = 0; i < idsExpFase.length; i++) {
        if (i > 0) {
          ids += ",";
        }
        ids += idsExpFase[i].toString();
      }
      int n = 0;
      // An empty array leaves ids empty, so no statement runs and 0 is returned, which avoids
      // sending an IN () with nothing inside.
      if (!"".equals(ids)) {
        StringBuffer query = new StringBuffer("UPDATE TR_EXPEDIENTES_EN_FASE ");
        query.append("SET ");
        query.append("L_INFORMADO = ? ");
        query.append("WHERE X_EXEF IN (" + ids + ")");
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
        int i = 1;
        // Only the flag is a bind parameter; the ids are already part of the SQL text.
        pstmt.setString(i++, informado);
        if (log.isDebugEnabled()) {
          log.debug(((LoggableStatement) pstmt).getQueryString());
        }
        // The count covers rows actually matched, so ids absent from the table just lower it.
        n = pstmt.executeUpdate();
        pstmt.close();
      }
      return n;
    } catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Actualiza el campo informado_fin de TR_EXPEDIENTES_EN_FASE
   * 
   * @param idsExpFase
   *          ids expediente fase
   * @param informadoFin
   *          estado informado_Fin
   * @return número de filas actualizadas
   * @throws TrException
   *           Si se produce un error
   */
  public int actualizarInformadoFin(ArrayList idsExpFase, String informadoFin)
      throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    log.debug("Entramos en actualizarInformado(" + idsExpFase + "," + informadoFin + ")");

    try {
      String ids = "";
      // This uses the same joining as actualizarInformado but over a raw ArrayList, so any element
      // type is accepted and its toString() goes straight into the IN list.
      for (int i = 0; i < idsExpFase.size(); i++) {
        if (i > 0) {
          ids += ",";
        }
        ids += idsExpFase.get(i).toString();
      }
      int n = 0;
      // An empty list again skips the update and returns 0.
      if (!"".equals(ids)) {
        StringBuffer query = new StringBuffer("UPDATE TR_EXPEDIENTES_EN_FASE ");
        query.append("SET ");
        query.append("L_INFORMADO_FIN = ? ");
        query.append("WHERE X_EXEF IN (" + ids + ")");
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
        int i = 1;
        pstmt.setString(i++, informadoFin);
        if (log.isDebugEnabled()) {
          log.debug(((LoggableStatement) pstmt).getQueryString());
        }
        n = pstmt.executeUpdate();
        pstmt.close();
      }
      return n;
    } catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      // Releases the statement on every exit, including failures before the explicit close.
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
}
