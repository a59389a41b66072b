/*
 * Reads rows of TR_CADUCIDADES_EXPS into TrCaducidadExp objects over a connection supplied at
 * construction. The single query method builds its SQL from the caller's where and order-by
 * clauses plus a key filter on X_CAEX. It binds the key, maps each row and returns the results as
 * a typed array. Linked expediente and caducidad objects carry only their keys, and every failure
 * reaches the caller as a TrException.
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
import ralreria.bd.trapi.tpo.TrCaducidad;
import ralreria.bd.trapi.tpo.TrCaducidadExp;
import ralreria.bd.trapi.tpo.TrExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrCaducidadExpDAO implements Serializable {

  /**
   * Clase que encapsula el mecanismo generación de trazas
   */
  private Log log;

  /**
   * 	Conexión contra la BBDD
   */
  private Conexion conexion = null;

  /**
   * The connection wrapper is stored as given, even when null; it is checked only when a query
   * method runs.
   */
  public TrCaducidadExpDAO(final Conexion _conexion) {
    super();
    log = new Log(this.getClass().getName());
    conexion = _conexion;
  }

  /*******************************************************************
   * Obtiene los datos de la tabla: TR_CADUCIDADES_EXPS
   ******************************************************************/
  /*******************************************************************
   * Obtiene todos los datos de la tabla filtrando por la clausula
   * where y los ordena por la clausula orderby
   *
   * @param     idCadu                               Clave primaria
   * @return							Vector de datos
   * @exception ralreria.exception.TrException
   ********************************************************************/
  public TrCaducidadExp[] obtenerCaducidadExp(TpoPK idCadu, final ClausulaWhere where,
                                              final ClausulaOrderBy orderBy)
      throws TrException {
    // A null wrapper fails fast, before any SQL is generated or any statement is opened.
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrCaducidadExp[] arrayCaduc = null;
    // A null key is replaced by a new TpoPK so that getPkVal below can be called without a
    // separate null check.
    if (idCadu == null) {
      idCadu = new TpoPK();
    }
    final String METHOD_NAME = "obtenerCaducidadExp(TpoPK, "
        + "ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()) {
      log.info(new StringBuffer("Dentro del método ")
          .append(METHOD_NAME).toString(), METHOD_NAME);
      final StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idCadu : ").append(idCadu);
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
      query.append("X_CAEX, L_ACTIVA, EXPE_X_EXPE, ");
      query.append("CADU_X_CADU, F_INICIO, F_LIMITE ");
      query.append("FROM TR_CADUCIDADES_EXPS ");
      query.append(strWhere);
      // When the generated where text is non-empty, the key condition is joined with AND, so that
      // text must already contain its own WHERE keyword. When it is empty, this line supplies
      // WHERE.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // Both placeholders receive the same key value. A non-null key such as 42 gives X_CAEX = 42
      // OR 42 IS NULL, matching only that row, while a null value makes the second test true and
      // disables the key filter.
      query.append("(X_CAEX = ? OR ? IS NULL) ");
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query,
                                             log.isDebugEnabled());
      pstmt.setBigDecimal(1, idCadu.getPkVal());
      pstmt.setBigDecimal(2, idCadu.getPkVal());
      // The cast relies on createPreparedStatement having returned a LoggableStatement when given
      // a true debug flag, and it is reached only under that same flag.
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
      rs = pstmt.executeQuery();
      while (rs.next()) {
        TrCaducidadExp cadu = new TrCaducidadExp();
        cadu.setREFCADUCIDADEXP(new TpoPK(rs
            .getBigDecimal("X_CAEX")));
        // Related objects are created holding only their primary keys; callers needing their other
        // fields must load them separately.
        TrExpediente expediente = new TrExpediente();
        expediente.setREFEXP(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
        cadu.setEXPEDIENTE(expediente);
        TrCaducidad caducidad = new TrCaducidad();
        caducidad.setREFCADUCIDAD(new TpoPK(rs.getBigDecimal("CADU_X_CADU")));
        cadu.setCADUCIDAD(caducidad);
        cadu.setACTIVADA(rs.getString("L_ACTIVA"));
        cadu.setFECHAINICIO(rs.getTimestamp("F_INICIO"));
        cadu.setFECHALIMITE(rs.getTimestamp("F_LIMITE"));
        lst.add(cadu);
      }
      rs.close();
      pstmt.close();
      // A query with no matching rows yields a zero-length array, not null.
      arrayCaduc = new TrCaducidadExp[lst.size()];
      arrayCaduc = (TrCaducidadExp[]) lst.toArray(arrayCaduc);
      return arrayCaduc;
    } catch (Exception ex) {
      // Any exception, whether from SQL generation, execution or row mapping, is logged and
      // rethrown as a TrException carrying only its message.
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      // Se devuelve la excepción obtenida
      throw new TrException(ex.getMessage());
    } finally {
      // Runs on both the success and failure paths, so the statement and result set are released
      // even when the query throws.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  } /* fin del método obtenerCaducidadExp(TpoPK idCadu) */
}
