/*
 * Keeps the TR_NORMATIVAS_PROCEDIMIENTO link table, which pairs a procedure definition key
 * (TIEV_X_TIEV) with a normative key (NORM_X_NORM), using the Conexion passed to the constructor.
 * Each method first checks that connection and builds a prepared statement through TrUtil. It logs
 * the SQL when debug is on, runs the statement, releases resources in a finally block and rethrows
 * any failure as TrException. The insert writes one pair and copies the keys back into the
 * caller's TpoPK objects. The two deletes remove one pair or every pair of a definition, and the
 * query joins TR_NORMATIVAS to return each linked normative with its full data.
 */
package ralreria.bd.trapi.tpo.dao;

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
import ralreria.bd.trapi.tpo.TrNormativa;
import ralreria.bd.trapi.tpo.TrNormativaDefProcedimiento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO para mantener la tabla de normativas sobre definicion
 * de procedimiento (TR_NORMATIVAS_PROCEDIMIENTO) en la base de datos.
 *
 * @see ralreria.bd.Conexion
 *
 */
public final class TrNormativaDefProcedimientoDAO implements Serializable {

  /** Almacena la conexión. */
  private Conexion conexion = null;
  /** Almacena el objeto para logar. */
  private Log log = new Log(getClass().getName());


  /**
   * Constructor que crea el objeto Data Access Object.
   *
   * @param _conexion Objeto conexión.
   */
  public TrNormativaDefProcedimientoDAO(Conexion _conexion) {

    // A null connection is accepted here; each method checks for it before any work and fails with
    // TrException.
    conexion = _conexion;
  }


  /**
   * Crea la asociación entre una definición de procedimiento y una
   * normativa.
   *
   * @param normativa Objeto con los datos a crear.
   * @param idDefProc Devuelve el identificador de enlace con la definición de procedimiento creada.
   * @param idNorm Devuelve el identificador de enlace con la normativa creada.
   * @exception TrException
   */
  public void insertarNormativaDefProcedimiento(TrNormativaDefProcedimiento normativa, TpoPK idDefProc, TpoPK idNorm) throws TrException {

    // Checked on every call rather than in the constructor, so a DAO built without a connection
    // fails only when it is used.
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    // The DAO neither commits nor closes this connection; only the statement and result set are
    // released here.
    Connection conn = conexion.getConexion(); //Obtenemos la conexión
    PreparedStatement pstmt = null;

    // Inicializamos los parámetros
    idDefProc.setPkVal(BigDecimal.valueOf(0));
    // Both output keys are reset to zero first, so a caller whose insert affects no rows sees 0
    // instead of stale values.
    idNorm.setPkVal(BigDecimal.valueOf(0));

    final String METHOD_NAME = "insertarNormativaDefProcedimiento(TrNormativaDefProcedimiento, TpoPK, TpoPK)";
    if ( log.isInfoEnabled() ){
      log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("normativa : ").append(normativa);
      log.info(sb.toString(),METHOD_NAME);
    }
    try{
      StringBuffer query = new StringBuffer ("INSERT INTO TR_NORMATIVAS_PROCEDIMIENTO ");
      query.append("(TIEV_X_TIEV,NORM_X_NORM) ");
      query.append("VALUES (?,?)");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // The definition key comes from getREFDEFPROC and the normative key from the nested
      // TrNormativa. A missing nested object ends in the catch block below.
      pstmt.setBigDecimal(1,normativa.getREFDEFPROC().getPkVal());
      pstmt.setBigDecimal(2,normativa.getNORMATIVA().getREFNORMATIVA().getPkVal());

      if ( log.isDebugEnabled() ){
        // The cast to LoggableStatement is only made under the same debug flag that was passed to
        // createPreparedStatement.
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }
      int r = pstmt.executeUpdate();
      pstmt.close();

      // The keys are copied out only when a row was written. For example, with definition 12 and
      // normative 40, the caller's idDefProc and idNorm become 12 and 40; otherwise they stay 0.
      if (r>0) {
        idDefProc.setPkVal(normativa.getREFDEFPROC().getPkVal());
        idNorm.setPkVal(normativa.getNORMATIVA().getREFNORMATIVA().getPkVal());
      }
    }
    catch (Exception ex) {
      if ( log.isErrorEnabled() ){
        log.error(ex);
      }
      // Any exception, SQL or otherwise, reaches the caller as a TrException that carries only the
      // original message; the full exception goes to the error log.
      throw new TrException(ex.getMessage());
    }
    finally {
      // Runs on both the normal and the failing path, so the statement is released even when
      // executeUpdate throws.
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    // Logs the returned keys, which are 0 when nothing was inserted.
    if ( log.isDebugEnabled() ){
      StringBuffer strOut = new StringBuffer("return ");
      strOut.append("idDefProc : ").append(idDefProc);
      strOut.append(" idNorm : ").append(idNorm);

      log.debug(strOut.toString());
    }
  }



  /**
   * Elimina la asociación entre una definición de procedimiento y una
   * normativa.
   *
   * @param idDefProc Identificador de enlace con la definición de procedimiento.
   * @param idNorm Identificador de enlace con la normativa.
   * @exception TrException
   */
  public int eliminarNormativaProcedimiento(TpoPK idDefProc, TpoPK idNorm) throws TrException{


    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion(); //Obtenemos la conexión
    PreparedStatement pstmt = null;


    final String METHOD_NAME = "eliminarNormativaProcedimiento(TpoPK, TpoPK)";
    if ( log.isInfoEnabled() ){
      log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idDefProc : ").append(idDefProc);
      sb.append("idNorm : ").append(idNorm);
      log.info(sb.toString(),METHOD_NAME);
    }


    try{
      StringBuffer query = new StringBuffer ("DELETE FROM TR_NORMATIVAS_PROCEDIMIENTO ");
      // Both columns are bound, so at most the single pair given is removed, and other normatives
      // of the same definition are kept.
      query.append("WHERE TIEV_X_TIEV = ? AND NORM_X_NORM = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1,idDefProc.getPkVal());
      pstmt.setBigDecimal(2,idNorm.getPkVal());

      if ( log.isDebugEnabled() ){
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }
      int r = pstmt.executeUpdate();

      pstmt.close();

    // The count of deleted rows is returned; 0 means the pair did not exist, and no error is
    // raised for that.
    return r;
    }
    catch (Exception ex) {
      if ( log.isErrorEnabled() ){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }



  /**
   * Elimina la asociación entre una definición de procedimiento y todas
   * las normativas.
   *
   * @param idDefProc Identificador de enlace con la definición de procedimiento.
   * @exception TrException
   */
  public int eliminarNormativasProcedimiento(TpoPK idDefProc) throws TrException{


    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion(); //Obtenemos la conexión
    PreparedStatement pstmt = null;


    final String METHOD_NAME = "eliminarNormativasProcedimiento(TpoPK)";
    if ( log.isInfoEnabled() ){
      log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idDefProc : ").append(idDefProc);
      log.info(sb.toString(),METHOD_NAME);
    }


    try{
      StringBuffer query = new StringBuffer ("DELETE FROM TR_NORMATIVAS_PROCEDIMIENTO ");
      // Only the definition key filters, so every normative linked to it is unlinked; the
      // TR_NORMATIVAS rows themselves are not touched.
      query.append("WHERE TIEV_X_TIEV = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1,idDefProc.getPkVal());

      if ( log.isDebugEnabled() ){
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }
      int r = pstmt.executeUpdate();
      pstmt.close();

    // The return value is how many links were removed, which can be 0 for a definition with no
    // normatives.
    return r;
    }
    catch (Exception ex) {
      if ( log.isErrorEnabled() ){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }



  /**
   * Lista las normativas pertenecientes a una definición de procedimiento.
   *
   * @param idDefProc Identificador de enlace con la definición de procedimiento.
   * @param idNorm Identificador de enlace con la normativa.
   * @param where Clausula Where.
   * @param orderBy Clausula OrderBy.
   * @return TrNormativaDefProcedimiento[] Devuelve una lista de normativas relacionadas con la definición de proceso
   * @exception TrException
   */
  public TrNormativaDefProcedimiento[] obtenerNormativaProcedimiento(TpoPK idDefProc, TpoPK idNorm, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion(); //Obtenemos la conexión
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrNormativaDefProcedimiento[] arrayNorm = null;

    // Null arguments are replaced by new TpoPK objects, so the getPkVal calls below have an object
    // to work on; whatever value an empty key holds is what gets bound.
    if (idDefProc == null) idDefProc = new TpoPK();
    if (idNorm == null) idNorm = new TpoPK();

    final String METHOD_NAME = "obtenerVariableTipoDocumento(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if ( log.isInfoEnabled() ){
      log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idDefProc : ").append(idDefProc);
      sb.append("idNorm : ").append(idNorm);
      log.info(sb.toString(),METHOD_NAME);
    }

    try {
      strWhere = GeneradorWhere.generarWhere(where);
      if ( log.isDebugEnabled() ){
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
      }
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if ( log.isDebugEnabled() ){
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
      }

      // Links are joined to TR_NORMATIVAS so each row carries the normative's own columns;
      // DISTINCT drops repeated identical rows.
      StringBuffer query = new StringBuffer("SELECT DISTINCT TIEV_X_TIEV, NORM_X_NORM, ");
      query.append("TINO_X_TINO,TIPU_X_TIPU,D_NORMATIVA, ");
      query.append("F_VIGOR,T_TITULO,N_NUMERO,F_PUBLICACION,N_PUBLICACION, ");
      query.append("C_NIWA, N_ANIO, AMLE_X_AMLE ");
      query.append("FROM TR_NORMATIVAS_PROCEDIMIENTO,TR_NORMATIVAS  ");
      query.append(strWhere);
      // When the caller gave no conditions, the join starts the WHERE clause; otherwise the
      // generated clause is already open and the join is chained with AND.
      query.append((strWhere.equals("")?" WHERE ":" AND "));
      query.append("X_NORM = NORM_X_NORM ");
      // Each filter turns itself off when its bound value is null. For example, a definition key
      // of 7 and a null normative key return every normative linked to definition 7.
      query.append("AND (TIEV_X_TIEV = ? OR ? IS NULL) ");
      query.append("AND (NORM_X_NORM = ? OR ? IS NULL)");
      // The order clause must come last, after all the fixed conditions have been added.
      query.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Each key is bound twice, to the equality test and to the IS NULL test, and the order must
      // match the four placeholders above.
      pstmt.setBigDecimal(1,idDefProc.getPkVal());
      pstmt.setBigDecimal(2,idDefProc.getPkVal());
      pstmt.setBigDecimal(3,idNorm.getPkVal());
      pstmt.setBigDecimal(4,idNorm.getPkVal());

      if ( log.isDebugEnabled() ){
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }

      rs = pstmt.executeQuery();
      TrNormativaDefProcedimiento normaDef;
      TrNormativa norma;
      // Each row becomes one TrNormativaDefProcedimiento that holds a TrNormativa filled from the
      // joined columns.
      while (rs.next()) {
        normaDef = new TrNormativaDefProcedimiento();
        normaDef.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
        norma  = new TrNormativa();
        norma.setREFNORMATIVA(new TpoPK(rs.getBigDecimal("NORM_X_NORM")));
        norma.setREFTIPONORMA(new TpoPK(rs.getBigDecimal("TINO_X_TINO")));
        norma.setREFTIPOPUBLI(new TpoPK(rs.getBigDecimal("TIPU_X_TIPU")));
        norma.setDESCNORMATIVA(rs.getString("D_NORMATIVA"));
        norma.setFECHAVIGOR(rs.getTimestamp("F_VIGOR"));
        norma.setTITULO(rs.getString("T_TITULO"));
        // getLong returns 0 for a SQL NULL, so an empty N_NUMERO becomes 0 and not null; the same
        // holds for N_PUBLICACION and N_ANIO below.
        norma.setNUMERO(new Long(rs.getLong("N_NUMERO")));
        norma.setFECHAPUBLI(rs.getTimestamp("F_PUBLICACION"));
        norma.setNUMPUBLI(new Long(rs.getLong("N_PUBLICACION")));
        norma.setCODWANDA(rs.getString("C_NIWA"));
        norma.setANYO(new Integer(rs.getInt("N_ANIO")));
        norma.setREFAMBITOLEY(new TpoPK(rs.getBigDecimal("AMLE_X_AMLE")));
        normaDef.setNORMATIVA(norma);

        lst.add(normaDef);
      }
      rs.close();
      pstmt.close();

      // With no matching rows this gives a zero-length array, never null, so callers can iterate
      // without checking.
      arrayNorm = new TrNormativaDefProcedimiento[lst.size()];
      arrayNorm = (TrNormativaDefProcedimiento[])lst.toArray(arrayNorm);
    }
    catch (Exception ex) {
      if ( log.isErrorEnabled() ){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      // Releases both the result set and the statement even if reading a row throws partway
      // through.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    return arrayNorm;
  }
}
