package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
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
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.tpo.TrRelacionExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase TrRelacionExpedienteDAO
 * Implementación de los métodos de acceso a datos de la tabla TR_RELACIONES_EXPEDIENTE.
 */
public final class TrRelacionExpedienteDAO implements Serializable {

  private Conexion conexion = null;
  private Log log = new Log(this.getClass().getName());

  /**
   * Constructor de la clase
   *
   * @param _conexion <code>Conexion</code>
   */
  public TrRelacionExpedienteDAO(Conexion _conexion) {
    conexion = _conexion;
  }

  /**
   * Realiza una insercción en la tabla TR_RELACIONES_EXPEDIENTE.
   *
   * @param idExpediente <code>TpoPK</code>
   * @param relacionExp <code>TrRelacionExpediente</code>
   * @param ext <code>boolean</code>: indica si se trata de una relación interna o externa
   * @return <code>TpoPK</code>: Referencia de la nueva relación de expedientes
   * @throws TrException, en caso de error en la inserción
   */
  public TpoPK insertarRelacionExpediente(TpoPK idExpediente, TrRelacionExpediente relacionExp, boolean ext) throws TrException {

    // Every public method checks this first and fails before touching the database.
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // A key value of 0 is what callers receive when nothing was inserted.
    TpoPK idRela = new TpoPK(BigDecimal.valueOf((long) 0));
    final String METHOD_NAME = "insertarRelacionExpediente(TrRelacionExpediente)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("relacionExp : ").append(relacionExp);

      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // The key comes from the TR_S_REEX sequence before the insert, so it can be bound as X_REEX.
      idRela.setPkVal(this.conexion.obtenerValorSecuencia("TR_S_REEX"));
      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_REEX\")", METHOD_NAME);
        log.debug("Valor de la secuencia: " + idRela, METHOD_NAME);
      }
      StringBuffer query = new StringBuffer("INSERT INTO TR_RELACIONES_EXPEDIENTE ");
      query.append("(X_REEX, EXPE_X_EXPE , V_TIPO_RELACION , ");
      query.append("T_OBSERVACIONES ");
      // The column list and the VALUES list must stay in step. Internal relations use 5 columns
      // and external ones use 8. The binding order below follows this column order exactly.
      if (!ext) {
        query.append(", EXPE_X_EXPE_INT )");
      } else {
        query.append(", EXPE_X_EXPE_EXT ");
        query.append(" ,T_NUM_EXP , T_TITULO_EXP ");
        query.append(", COMP_X_COMP )");
      }
      query.append("VALUES (?,?,?,?");
      if (!ext) {
        query.append(",?)");
      } else {
        query.append(",?,?,?,?)");
      }

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      int i = 1;

      // Binding order is X_REEX, EXPE_X_EXPE, V_TIPO_RELACION, T_OBSERVACIONES, then the related
      // expediente. For external relations, T_NUM_EXP, T_TITULO_EXP and COMP_X_COMP follow.
      pstmt.setBigDecimal(i++, idRela.getPkVal());
      pstmt.setBigDecimal(i++, idExpediente.getPkVal());
      // A null relation type is passed through TrUtil.comprobarNulo with "I" as the alternative.
      // The update uses the same rule.
      pstmt.setString(i++, TrUtil.comprobarNulo(relacionExp.getTIPORELACION(), "I"));
      pstmt.setString(i++, relacionExp.getOBSERVACIONES());
      // The same reference fills EXPE_X_EXPE_INT or EXPE_X_EXPE_EXT, depending on ext.
      pstmt.setBigDecimal(i++, relacionExp.getREFEXPEDIENTE().getPkVal());
      if (ext) {
        pstmt.setString(i++, relacionExp.getNUMEXP());
        pstmt.setString(i++, relacionExp.getTITULOEXP());
        // Without a component or its reference, COMP_X_COMP is written as NULL. This keeps the
        // placeholder count at 8.
        if (relacionExp.getCOMPONENTE() != null && relacionExp.getCOMPONENTE().getREFCOMPONENTE() != null) {
          pstmt.setBigDecimal(i++, relacionExp.getCOMPONENTE().getREFCOMPONENTE().getPkVal());
        } else {
          pstmt.setBigDecimal(i++, null);
        }
      }

      if (log.isDebugEnabled()) {
        // The cast relies on createPreparedStatement having been given the same debug flag that
        // guards this line.
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      int n = pstmt.executeUpdate();
      pstmt.close();
      // Only on success is the new key stored back into relacionExp. If no row is inserted, the
      // method returns a key with value 0.
      if (n > 0) {
        if (log.isDebugEnabled()) {
          log.debug("return " + idRela, METHOD_NAME);
        }
        relacionExp.setREFRELACIONEXP(idRela);
        return idRela;
      } else {
        idRela.setPkVal(BigDecimal.valueOf((long) 0));
      }

    } catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      // Every failure is rethrown as TrException carrying only the message. The full exception is
      // logged just before.
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

    if (log.isDebugEnabled()) {
      log.debug("return " + idRela, METHOD_NAME);
    }

    return idRela;
  }

  /**
   * Realiza una modificación en la tabla TR_RELACIONES_EXPEDIENTE de la relación de expedientes que se le pasa como parámetro.
   *   
   * @param idExp <code>TpoPK</code>: referencia del expediente al que pertenece la relación.
   * @param relacionExp <code>TrRelacionExpediente</code>: relación de expedientes
   * @param ext <code>boolean</code>: indica si se trata de una relación interna o externa
   * @return <code>int</code>: el número de filas afectadas: 1 modificado o 0 no modificado
   * @throws TrException, en caso de que se produzca algún error
   */
  public int modificarRelacionExpediente(TpoPK idExp, TrRelacionExpediente relacionExp, boolean ext) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "modificarRelacionExpediente(TrRelacionExpediente)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("relacionExp : ").append(relacionExp);

      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      StringBuffer query = new StringBuffer("UPDATE TR_RELACIONES_EXPEDIENTE ");
      query.append("SET  ");
      query.append("V_TIPO_RELACION  = ?, ");
      query.append("T_OBSERVACIONES  = ?, ");
      // SET order differs from the insert: EXPE_X_EXPE_EXT, COMP_X_COMP, T_NUM_EXP, T_TITULO_EXP.
      // The bindings below follow this order.
      if (!ext) {
        query.append("EXPE_X_EXPE_INT  = ? ");
      } else {
        query.append("EXPE_X_EXPE_EXT  = ?, ");
        query.append("COMP_X_COMP  = ?, ");
        query.append("T_NUM_EXP  = ?, ");
        query.append("T_TITULO_EXP  = ? ");
      }

      // Both keys must match. A relation found only because idExp is its internal target is not
      // changed, and 0 is returned.
      query.append("WHERE X_REEX  = ? ");
      query.append("AND EXPE_X_EXPE = ? ");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      int i = 1;
      pstmt.setString(i++, TrUtil.comprobarNulo(relacionExp.getTIPORELACION(), "I"));
      pstmt.setString(i++, relacionExp.getOBSERVACIONES());
      pstmt.setBigDecimal(i++, relacionExp.getREFEXPEDIENTE().getPkVal());
      if (ext) {
        if (relacionExp.getCOMPONENTE() != null && relacionExp.getCOMPONENTE().getREFCOMPONENTE() != null) {
          pstmt.setBigDecimal(i++, relacionExp.getCOMPONENTE().getREFCOMPONENTE().getPkVal());
        } else {
          pstmt.setBigDecimal(i++, null);
        }
        pstmt.setString(i++, relacionExp.getNUMEXP());
        pstmt.setString(i++, relacionExp.getTITULOEXP());
      }
      // relacionExp must already carry its REFRELACIONEXP, as set by the insert or the query.
      // Otherwise getPkVal() fails here.
      pstmt.setBigDecimal(i++, relacionExp.getREFRELACIONEXP().getPkVal());
      pstmt.setBigDecimal(i++, idExp.getPkVal());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      int n = pstmt.executeUpdate();
      pstmt.close();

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
   * Elimina de la tabla TR_RELACIONES_EXPEDIENTE la relacion cuya rererencia recibe como parámetro.
   * Si la referencia de la relación es nula, elimina todas las relaciones del expediente.
   * 
   * @param idExpediente <code>TpoPK</code>: referencia del expediente al que pertenece la relación
   * @param idRelacion <code>TpoPK</code>: referencia de la relación de expedientes
   * @return <code>int</code>: el número de filas afectadas
   * @throws TrException, en caso de que se produzca algún error
   */
  public int eliminarRelacionExpediente(TpoPK idExpediente, TpoPK idRelacion) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    // This substitution avoids a NullPointerException on getPkVal(). What then gets bound is
    // whatever the empty TpoPK holds.
    if (idRelacion == null) {
      idRelacion = new TpoPK();
    }

    final String METHOD_NAME = "eliminarRelacionExpediente(TpoPK,TpoPK)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idRelacion : ").append(idRelacion);
      sb.append("idExpediente : ").append(idExpediente);

      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      StringBuffer query = new StringBuffer("DELETE FROM TR_RELACIONES_EXPEDIENTE ");
      query.append(" WHERE EXPE_X_EXPE = ? ");
      // The same key is bound to the second and third placeholders. When it is SQL NULL, "? IS
      // NULL" is true and every relation whose origin is the expediente is deleted. Otherwise only
      // the row with that X_REEX is deleted.
      query.append(" AND (X_REEX = ? OR ? IS NULL) ");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1, idExpediente.getPkVal());
      pstmt.setBigDecimal(2, idRelacion.getPkVal());
      pstmt.setBigDecimal(3, idRelacion.getPkVal());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      int n = pstmt.executeUpdate();
      pstmt.close();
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
   * Lee los datos de un expediente o expedientes relacionados con otros de la tabla TR_RELACIONES_EXPEDIENTE.
   *   
   * @param idExpediente <code>TpoPK</code> 
   * @param where cláusula where de la consulta
   * @param orderBy cláusula order by de la consulta
   * @return Datos de expedientes relacionados en forma de <code>TrRelacionExpediente[]</code>
   * @throws TrException, en caso de que se produzca algún error
   */
  public TrRelacionExpediente[] obtenerRelacionExpediente(TpoPK idExpediente, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";

    TrRelacionExpediente[] arrayRela = null;
    // A null argument is replaced so that getPkVal() below does not throw NullPointerException.
    if (idExpediente == null) {
      idExpediente = new TpoPK();
    }

    final String METHOD_NAME = "obtenerRelacionExpediente(TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idExpediente : ").append(idExpediente);

      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // Con la cláusula where de l abase de datos se genera la cláusula where de la consulta
      strWhere = GeneradorWhere.generarWhere(where);

      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      }

      StringBuffer query = new StringBuffer("SELECT ");
      query.append(" X_REEX,");
      query.append(" REF_EXPE,");
      query.append(" T_NUM_EXP,");
      query.append(" T_TITULO_EXP,");
      query.append(" TIPO_RELA,");
      query.append(" COMP_X_COMP,");
      query.append(" C_NOMBRE,");
      query.append(" T_OBSERVACIONES");

      query.append(" FROM (");
      // The inner SELECT holds the first two placeholders, in its two CASE expressions, and the
      // inner WHERE holds the third and fourth. The bindings that follow depend on this order.
      query.append(" SELECT RE.X_REEX,");
      // Si el expediente es el relacionado interno se devuelve el expediente origen; si no hay expediente interno, el externo; si no, el interno
      query.append(" CASE WHEN RE.EXPE_X_EXPE_INT = ? THEN RE.EXPE_X_EXPE");
      // REF_EXPE is "the other" expediente. If the queried one is the internal target, the origin
      // is returned. If there is no internal target, the external one is returned. Otherwise the
      // internal target is returned.
      query.append(" ELSE CASE WHEN RE.EXPE_X_EXPE_INT IS NULL THEN RE.EXPE_X_EXPE_EXT");
      query.append(" ELSE RE.EXPE_X_EXPE_INT END END as REF_EXPE,");

      query.append(" RE.T_NUM_EXP,");
      query.append(" RE.T_TITULO_EXP,");
      // The relation type is seen from the side of the queried expediente. If that expediente is
      // the origin (EXPE_X_EXPE), the stored type is returned. Otherwise 'M' and 'D' are swapped
      // and 'I' is kept. Any other stored value becomes NULL in TIPO_RELA.
      query.append(" CASE WHEN RE.EXPE_X_EXPE = ? THEN V_TIPO_RELACION");
      query.append(" ELSE CASE RE.V_TIPO_RELACION WHEN 'I' THEN 'I'");
      query.append(" WHEN 'M' THEN 'D' WHEN 'D' THEN 'M' END END as TIPO_RELA,");
      query.append(" RE.COMP_X_COMP,");
      query.append(" CO.C_NOMBRE,");
      query.append(" RE.T_OBSERVACIONES");

      query.append(" FROM TR_RELACIONES_EXPEDIENTE RE LEFT OUTER JOIN");
      query.append(" TR_COMPONENTES CO ON CO.X_COMP = RE.COMP_X_COMP");

      // Rows are found whether the expediente is the origin or the internal target. Rows where it
      // appears only as EXPE_X_EXPE_EXT are not returned.
      query.append(" WHERE (RE.EXPE_X_EXPE = ?");
      query.append(" OR RE.EXPE_X_EXPE_INT = ?)) RELA_EXP");

      // The generated clauses are appended after the RELA_EXP alias. They therefore filter and
      // sort on the outer column names (X_REEX, REF_EXPE, TIPO_RELA, C_NOMBRE, etc.), not on RE.*
      // columns.
      query.append(strWhere);
      query.append(strOrderBy); 

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // All four placeholders take the same expediente key. Their order is CASE for REF_EXPE, CASE
      // for TIPO_RELA, then the two WHERE terms.
      pstmt.setBigDecimal(1, idExpediente.getPkVal());
      pstmt.setBigDecimal(2, idExpediente.getPkVal());
      pstmt.setBigDecimal(3, idExpediente.getPkVal());
      pstmt.setBigDecimal(4, idExpediente.getPkVal());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      rs = pstmt.executeQuery();

      while (rs.next()) {
        TrComponente componente = null;
        // A TrComponente is built only when the relation has COMP_X_COMP. Because of the LEFT
        // OUTER JOIN, C_NOMBRE may still be null if no TR_COMPONENTES row matches.
        BigDecimal comp = rs.getBigDecimal("COMP_X_COMP");
        if (comp != null) {
          componente = new TrComponente();
          componente.setNOMBRE(rs.getString("C_NOMBRE"));
          componente.setREFCOMPONENTE(new TpoPK(comp));
        }
        TrRelacionExpediente rela = new TrRelacionExpediente();
        rela.setREFRELACIONEXP(new TpoPK(rs.getBigDecimal("X_REEX")));
        rela.setTIPORELACION(rs.getString("TIPO_RELA"));
        rela.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
        rela.setCOMPONENTE(componente);
        rela.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("REF_EXPE")));
        rela.setNUMEXP(rs.getString("T_NUM_EXP"));
        rela.setTITULOEXP(rs.getString("T_TITULO_EXP"));
        lst.add(rela);
      }

      rs.close();
      pstmt.close();

      // No matching rows gives an empty array, never null.
      arrayRela = new TrRelacionExpediente[lst.size()];
      arrayRela = (TrRelacionExpediente[]) lst.toArray(arrayRela);
      return arrayRela;

    } catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

  /**
   * Comprueba si diferentes expedientes se relacionan con el expediente indicado en la tabla TR_RELACIONES_EXPEDIENTE.
   *   
   * @param idExpediente <code>TpoPK</code> 
   * @param idRelacion <code>TpoPK</code>:id de la relación con los expedientes de la tabla TR_RELACIONES_EXPEDIENTE
   * @return true si el expediente se relaciona con otros, false si no.
   * @throws TrException, en caso de que se produzca algún error o se interrumpa la conexión con la base de datos.
   */
  public boolean existeRelacionExpediente(TpoPK idExpediente, TpoPK idRelacion) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean existe = false;
    if (idRelacion == null) {
      idRelacion = new TpoPK();
    }

    final String METHOD_NAME = "existeRelacionExpediente(TpoPK,TpoPK)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idExpediente : ").append(idExpediente);
      sb.append("idRelacion : ").append(idRelacion);

      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      StringBuffer query = new StringBuffer("SELECT EXPE_X_EXPE ");
      query.append(" FROM TR_RELACIONES_EXPEDIENTE ");
      query.append(" WHERE EXPE_X_EXPE = ? ");
      // The same "? IS NULL" pattern is used. Only rows where the expediente is the origin count;
      // appearing as the internal target is not enough.
      query.append(" AND (X_REEX = ? OR ? IS NULL) ");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1, idExpediente.getPkVal());
      pstmt.setBigDecimal(2, idRelacion.getPkVal());
      pstmt.setBigDecimal(3, idRelacion.getPkVal());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      rs = pstmt.executeQuery();
      if (rs.next()) {
        existe = true;
      }

      rs.close();
      pstmt.close();
      return existe;

    } catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

  /**
   * Elimina de la tabla TR_RELACIONES_EXPEDIENTE todas las relaciones en las que participa el expediente indicado
   * 
   * @param idExpediente <code>TpoPK</code> 
   * @return <code>int</code>: el número de filas afectadas.
   * @throws TrException, en caso de que se produzca algún error.
   */
  public int eliminarRelacionesExpediente(TpoPK idExpediente) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "eliminarRelacionesExpediente(TpoPK)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idExpediente : ").append(idExpediente);

      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      StringBuffer query = new StringBuffer("DELETE FROM TR_RELACIONES_EXPEDIENTE ");
      // Unlike the single-relation delete, this also removes rows where the expediente is the
      // internal target. External references in EXPE_X_EXPE_EXT are not matched.
      query.append(" WHERE EXPE_X_EXPE = ? ");
      query.append(" OR EXPE_X_EXPE_INT = ? ");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1, idExpediente.getPkVal());
      pstmt.setBigDecimal(2, idExpediente.getPkVal());


      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      int n = pstmt.executeUpdate();
      pstmt.close();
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
}
