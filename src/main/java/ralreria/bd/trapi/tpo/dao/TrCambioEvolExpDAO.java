/*
 * Reads rows of TR_CAMBIOS_EVOLEXPS into TrCambioEvolExp objects over a connection supplied at
 * construction. The single query method combines the caller's where and order-by clauses with a
 * key filter on X_CAEV, binds the key, and maps each row. Each row yields an object whose
 * expediente, tipo de expediente, procedimiento definition and user are placeholders holding only
 * their identifying values. Results come back as an array, and any failure is rethrown as a
 * TrException.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrCambioEvolExp;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrExpediente;
import ralreria.bd.trapi.tpo.TrTipoExpediente;
import ralreria.bd.trapi.tpo.TrUsuario;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrCambioEvolExpDAO implements Serializable {

  /**
   * Clase que encapsula el mecanismo generación de trazas
   */
  private Log log;

  /**
   * 	Conexión contra la BBDD
   */
  private Conexion conexion = null;

  /**
   * The connection wrapper is stored without validation; a null value is detected only when the
   * query method is called.
   */
  public TrCambioEvolExpDAO(final Conexion _conexion) {
    super();
    log = new Log(this.getClass().getName());
    conexion = _conexion;
  }

  /*******************************************************************
   * Obtiene los datos de la tabla: TR_CAMBIOS_EVOLEXPS
   ******************************************************************/
  /*******************************************************************
   * Obtiene todos los datos de la tabla filtrando por la clausula
   * where y los ordena por la clausula orderby
   *
   * @param     idCambio                               Clave primaria
   * @return							Vector de datos
   * @exception ralreria.exception.TrException
   ********************************************************************/
  public TrCambioEvolExp[] obtenerCambioEvolExp(TpoPK idCambio, final ClausulaWhere where,
                                                final ClausulaOrderBy orderBy)
      throws TrException {
    // A null wrapper fails before any SQL is generated or any statement is opened.
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrCambioEvolExp[] arrayCaduc = null;
    // A null key is replaced by a new TpoPK so that getPkVal can be called below without a null
    // check.
    if (idCambio == null) {
      idCambio = new TpoPK();
    }
    final String METHOD_NAME = "obtenerCambioEvolExp(TpoPK, "
        + "ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()) {
      log.info(new StringBuffer("Dentro del método ")
          .append(METHOD_NAME).toString(), METHOD_NAME);
      final StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idCambio : ").append(idCambio);
      log.info(sb.toString(), METHOD_NAME);
    }
    try {
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar "
            + "GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar "
            + "GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      }

      final StringBuffer query = new StringBuffer("SELECT ");
      query.append("X_CAEV, EXPE_X_EXPE, VEFL_X_TIEX, ");
      query.append("VEFL_X_TIEV, USUA_C_USUARIO, F_ASOCIACION, ");
      query.append("L_ACTIVO, T_OBSERVACIONES ");
      query.append("FROM TR_CAMBIOS_EVOLEXPS ");
      query.append(strWhere);
      // A non-empty generated where text is extended with AND, so it must already begin its own
      // WHERE clause. An empty one gets WHERE here, so the key condition is always valid SQL.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // The key is bound to both placeholders. A key of 7 gives X_CAEV = 7 OR 7 IS NULL, returning
      // only that row, whereas a null value satisfies the second test and leaves only the caller's
      // where clause filtering.
      query.append("(X_CAEV = ? OR ? IS NULL) ");
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query,
                                             log.isDebugEnabled());
      pstmt.setBigDecimal(1, idCambio.getPkVal());
      pstmt.setBigDecimal(2, idCambio.getPkVal());
      // The cast holds only because createPreparedStatement receives the same debug flag checked
      // here and then returns a loggable statement.
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
      rs = pstmt.executeQuery();
      while (rs.next()) {
        TrCambioEvolExp cambio = new TrCambioEvolExp();
        cambio.setREFCAMBIOEVOLEXP(new TpoPK(rs
            .getBigDecimal("X_CAEV")));
        TrExpediente expediente = new TrExpediente();
        expediente.setREFEXP(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
        cambio.setEXPEDIENTE(expediente);
        // The two VEFL columns map to different types: VEFL_X_TIEX becomes the tipo de expediente
        // key, and VEFL_X_TIEV becomes the procedimiento definition key.
        TrTipoExpediente tipoExp = new TrTipoExpediente();
        tipoExp.setREFTIPOEXP(new TpoPK(rs.getBigDecimal("VEFL_X_TIEX")));
        cambio.setTIPOEXP(tipoExp);
        TrDefProcedimiento defProc = new TrDefProcedimiento();
        defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("VEFL_X_TIEV")));
        cambio.setDEFPROC(defProc);
        // The user is referenced by its string code rather than a TpoPK, since USUA_C_USUARIO is
        // read as a string.
        TrUsuario usuario = new TrUsuario();
        usuario.setCODUSUARIO(rs.getString("USUA_C_USUARIO"));
        cambio.setUSUARIO(usuario);
        cambio.setFECHAASOCIACION(rs.getTimestamp("F_ASOCIACION"));
        cambio.setACTIVO(rs.getString("L_ACTIVO"));
        cambio.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
        lst.add(cambio);
      }
      rs.close();
      pstmt.close();
      // The list is copied into a typed array sized to match, so no matching rows gives an empty
      // array rather than null.
      arrayCaduc = new TrCambioEvolExp[lst.size()];
      arrayCaduc = (TrCambioEvolExp[]) lst.toArray(arrayCaduc);
      return arrayCaduc;
    } catch (Exception ex) {
      // Every exception, including SQL and mapping errors, is logged and replaced by a TrException
      // that keeps only the original message.
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      // Se devuelve la excepción obtenida
      throw new TrException(ex.getMessage());
    } finally {
      // Executes on success and on failure, so the statement and result set are released even when
      // execution or mapping throws.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  } /* fin del método obtenerCambioEvolExp(TpoPK idCambio) */
}
