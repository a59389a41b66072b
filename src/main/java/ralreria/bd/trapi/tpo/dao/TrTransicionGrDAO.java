/*
 * Reads and writes rows of TR_TRANSICIONES_GR, which hold a transition's drawing data: its start
 * and end extremes, an optional linked transition, a graphical procedure definition and two
 * optional colors. Each method first checks the shared Conexion and takes the JDBC connection from
 * it. It then builds its SQL in a StringBuffer, gets a PreparedStatement from TrUtil, binds the
 * values and runs it, and closes the statement through RecursosBDUtil in a finally block. Insert
 * draws a new key from the TR_S_TRAG sequence, update and delete find the row by X_TRAG, and the
 * query method joins a caller's where and order by clauses with an optional key filter. Any
 * failure is logged and rethrown as a TrException that carries only the original message.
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
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrExtremoTransicionGr;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionGr;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Bound to one Conexion for its whole life and keeps no state between calls, so its methods can be
 * called in any order.
 */
public final class TrTransicionGrDAO implements Serializable {

  /**
   * Set only by the constructor; every method throws TrException before touching the database when
   * it is null.
   */
  private Conexion conexion = null;
  /**
   * Logger named after this class; each call also passes METHOD_NAME so every entry names the
   * method that wrote it.
   */
  private Log log = new Log(this.getClass().getName());
  /**
   * A null argument is accepted here and only fails at the first method call.
   */
  public TrTransicionGrDAO(Conexion _conexion) {
    conexion = _conexion;
  }



  /**
   * <p> M&eacute;todo <code>insertarTransicionGr</code> insertar una
   * transicion gráfica</p>
   *
   * @param transicionGr Datos de la transicion a insertar
   * @return idTransG c&oacute;digo del registro insertado
   * @throws TrException
   */
  public TpoPK insertarTransicionGr(TrTransicionGr transicionGr) 
    throws TrException {
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    // establecer la instrucción JDBC
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // Starts at zero and is then overwritten with the sequence value; if the insert reports no
    // row, it is set back to zero, so a zero key tells the caller nothing was stored.
    TpoPK idTransG = new TpoPK(BigDecimal.valueOf(0));

    final String METHOD_NAME = "insertarTransicionGr(TrTransicionGr)"; 

    // The parameter is turned into text through its toString only when info logging is on.
    if (log.isInfoEnabled()) {
      log.info( "Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("transicionGr : ").append(transicionGr);

      log.info(sb.toString(), METHOD_NAME);
    }

    // The key is taken from the sequence before the INSERT so that Java already knows it, can bind
    // it as X_TRAG and can return it without reading it back.
    try {
      // Obtener el valor de la secuencia
      idTransG.setPkVal(conexion.obtenerValorSecuencia("TR_S_TRAG"));

      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TRAG\")", METHOD_NAME);
        log.debug("Valor de la secuencia: "+ idTransG, METHOD_NAME);
      }
      // SQL sentence
      StringBuffer query = new StringBuffer("INSERT INTO TR_TRANSICIONES_GR ");
      query.append("(X_TRAG, EXTG_X_EXTG_INI, ");
      query.append("EXTG_X_EXTG_FIN, ");
      query.append("TRAN_X_TRAN, DDPG_X_DDPG, N_COLOR_LINEA, N_COLOR_TEXTO) ");
      query.append("VALUES (?,?,?,?,?,?,?)");
      
      // The debug flag is passed on so that, with debug on, the returned statement can be cast to
      // LoggableStatement below to log the SQL with its bound values; those casts rely on this.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
    
      pstmt.setBigDecimal(1, idTransG.getPkVal());
      // The start extreme, end extreme and procedure definition, with their keys, must be present;
      // a missing object raises a NullPointerException, which the catch turns into a TrException.
      pstmt.setBigDecimal(2, transicionGr.getEXTGRINI().getREFEXTREMOGR().getPkVal());
      pstmt.setBigDecimal(3, transicionGr.getEXTGRFIN().getREFEXTREMOGR().getPkVal());
 
      // The linked transition is optional: either a missing transition object or a missing key
      // stores NULL in TRAN_X_TRAN.
      if ( transicionGr.getTRANSICION() != null
        && transicionGr.getTRANSICION().getREFTRANSICION() != null) {
        pstmt.setBigDecimal(4, transicionGr.getTRANSICION().getREFTRANSICION().getPkVal());
      }
      else {
        pstmt.setBigDecimal(4, null);
      }
      pstmt.setBigDecimal(5, transicionGr.getDEFPROCGR().getREFDEFPROCGR().getPkVal());
      // Colors are bound as long values when present; the NULL case goes through setBigDecimal
      // with null, because setLong takes a primitive and cannot carry null.
      if (transicionGr.getCOLORLINEA() != null) {
        pstmt.setLong(6, transicionGr.getCOLORLINEA());
      }
      else {
        pstmt.setBigDecimal(6, null);
      }
      if (transicionGr.getCOLORTEXTO() != null) {
        pstmt.setLong(7, transicionGr.getCOLORTEXTO());
      }
      else {
        pstmt.setBigDecimal(7, null);
      }
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
        // ejecutamos la sentencia
      int n = pstmt.executeUpdate();
      // cerramos
      pstmt.close();
      // executeUpdate returns the number of rows inserted; on success the new key is also written
      // into the argument, so the caller's object now points at the stored row.
      if (n > 0) {
        if (log.isDebugEnabled()) {
          log.debug("return "+idTransG, METHOD_NAME);
        }
        transicionGr.setREFTRANSGR(idTransG);
        return idTransG;
      }
      // Reached only when the database reports zero rows; the method then falls through to return
      // the zeroed key.
      idTransG.setPkVal(BigDecimal.valueOf(0));
    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex); 
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      // Runs on success and on failure alike, so the statement is released even when binding or
      // execution throws.
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    if (log.isDebugEnabled()) {
      log.debug("return "+idTransG, METHOD_NAME);
    }

    return idTransG;
  }

  /**
   * <p> M&eacute;todo <code>modificarTransicionGr</code> modificar los datos de una
   * transicion gráfica</p>
   *
   * @param  transicionGr  datos de la transicion a modificar
   * @return n&uacute;mero de registros modificados
   * @exception  TrException
   */
  public int modificarTransicionGr(TrTransicionGr transicionGr) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "modificarTransicionGr(TrTransicionGr)"; 

    if (log.isInfoEnabled()) {

      log.info( "Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");

      sb.append("transicionGr : ").append(transicionGr);

      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // Every data column is overwritten, not only the changed ones, so a null transition or color
      // in the argument clears the stored value.
      StringBuffer query = new StringBuffer("UPDATE TR_TRANSICIONES_GR " );
      query.append("SET EXTG_X_EXTG_INI = ?, " );
      query.append("EXTG_X_EXTG_FIN = ?, " );
      query.append("TRAN_X_TRAN = ?, ");
      query.append("DDPG_X_DDPG = ?, ");
      query.append("N_COLOR_LINEA = ?, ");
      query.append("N_COLOR_TEXTO = ? ");
      query.append("WHERE X_TRAG = ?" );

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
 
      // Binds with the same rules as the insert; the last marker takes the row's own key from
      // getREFTRANSGR, which must be set, for example by an earlier insert or query.
      pstmt.setBigDecimal(1, transicionGr.getEXTGRINI().getREFEXTREMOGR().getPkVal());
      pstmt.setBigDecimal(2, transicionGr.getEXTGRFIN().getREFEXTREMOGR().getPkVal());
      if (transicionGr.getTRANSICION() != null
        && transicionGr.getTRANSICION().getREFTRANSICION() != null) {
        pstmt.setBigDecimal(3, transicionGr.getTRANSICION().getREFTRANSICION().getPkVal());
      }
      else {
        pstmt.setBigDecimal(3, null);
      }
      pstmt.setBigDecimal(4, transicionGr.getDEFPROCGR().getREFDEFPROCGR().getPkVal());
      if (transicionGr.getCOLORLINEA() != null) {
        pstmt.setLong(5, transicionGr.getCOLORLINEA());
      }
      else {
        pstmt.setBigDecimal(5, null);
      }
      if (transicionGr.getCOLORTEXTO() != null) {
        pstmt.setLong(6, transicionGr.getCOLORTEXTO());
      }
      else {
        pstmt.setBigDecimal(6, null);
      }
      pstmt.setBigDecimal(7, transicionGr.getREFTRANSGR().getPkVal());
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
      int n = pstmt.executeUpdate();
        // cerramos
      pstmt.close();
      // A result of 0 means no row had that key; no exception is raised in that case, so the
      // caller has to check the count.
      return n;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {

        log.error(ex);
      }

      throw new TrException(ex.getMessage());

    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * <p> M&eacute;todo <code>eliminarTransicionGr</code> eliminar una
   * transicion gráfica </p>
   *
   * @param  idTransG  código de la transicion a eliminar
   * @return n&uacute;mero de registros eliminados
   * @exception  TrException
   */
  public int eliminarTransicionGr(TpoPK idTransG) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "eliminarTransicionGr(TpoPK)"; 

    if (log.isInfoEnabled()) {

      log.info( "Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");

      sb.append("idTransG : ").append(idTransG);

      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      StringBuffer query = new StringBuffer("DELETE FROM TR_TRANSICIONES_GR " );

      query.append("WHERE X_TRAG = ?" );

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      // idTransG must not be null; the count returned is the number of rows deleted, which is 0
      // when no row matched.
      pstmt.setBigDecimal(1, idTransG.getPkVal());

      if (log.isDebugEnabled()) {

        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      int n = pstmt.executeUpdate();
        // cerramos
      pstmt.close();
      return n;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * <p> M&eacute;todo <code>obtenerTransicionGr</code> obtener datos de una
   * transicion grafica </p>
   *
   * @param idTransG  código de la transicion gráfica de la que se quieren obtener
   *                 datos
   * @param where condición where
   * @param orderBy condición order by
   * @return arrayTransG array con las transiciones gráficas obtenidas
   * @exception TrException
   */
  public TrTransicionGr[] obtenerTransicionGr(TpoPK idTransG, ClausulaWhere where, ClausulaOrderBy orderBy)
                                          throws TrException {
  
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // Collects one object per row in result order; it becomes a typed array at the end.
    ArrayList lst = new ArrayList();
    TrTransicionGr transG = null;

    String strWhere = "";
    String strOrderBy = "";

    TrTransicionGr[] arrayTransG = (TrTransicionGr[]) null;

    // A null argument is replaced by a new TpoPK so that getPkVal below can be called; what that
    // key holds depends on TpoPK's no-argument constructor.
    if (idTransG == null) {
      idTransG = new TpoPK();
    }

    final String METHOD_NAME = "obtenerTransicionGr(TpoPK, ClausulaWhere, ClausulaOrderBy)"; 

    if (log.isInfoEnabled()) {
      log.info( "Dentro del método " + METHOD_NAME, METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");

      sb.append("idTransG : ").append(idTransG);

      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // The generated text is expected to be empty when there is no condition, and otherwise to be
      // a fragment that already opens the WHERE clause.
      strWhere = GeneradorWhere.generarWhere(where);

      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      }
      StringBuffer query = new StringBuffer("SELECT X_TRAG, EXTG_X_EXTG_INI, ");

      query.append("EXTG_X_EXTG_FIN, ");
      query.append("TRAN_X_TRAN, DDPG_X_DDPG, N_COLOR_LINEA, N_COLOR_TEXTO ");
      query.append("FROM TR_TRANSICIONES_GR " );

      query.append(strWhere);
      // Joins the key filter to the caller's condition: with no condition the query gets " WHERE
      // (X_TRAG = ? OR ? IS NULL)", otherwise " AND " follows the generated text; the order by
      // clause goes last.
      query.append( (strWhere.equals("") ? " WHERE " : " AND ") );
      query.append("(X_TRAG = ? OR ? IS NULL) ");
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // Both markers get the same value: for key 42 the filter reads X_TRAG = 42 OR 42 IS NULL and
      // keeps that row only, while for a null value the second test is true and every row passing
      // the where clause is returned.
      pstmt.setBigDecimal(1, idTransG.getPkVal());
      pstmt.setBigDecimal(2, idTransG.getPkVal());
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
      rs = pstmt.executeQuery();
      while(rs.next()) {
        transG = new TrTransicionGr();
        // Each linked object is created with only its key filled in; none of their other fields
        // are loaded here.
        transG.setREFTRANSGR(new TpoPK(rs.getBigDecimal("X_TRAG")));

        TrExtremoTransicionGr extIni = new TrExtremoTransicionGr();
        extIni.setREFEXTREMOGR(new TpoPK(rs.getBigDecimal("EXTG_X_EXTG_INI")));
        transG.setEXTGRINI(extIni);

        TrExtremoTransicionGr extFin = new TrExtremoTransicionGr();
        extFin.setREFEXTREMOGR(new TpoPK(rs.getBigDecimal("EXTG_X_EXTG_FIN")));
        transG.setEXTGRFIN(extFin);

        // Unlike the insert, a NULL TRAN_X_TRAN still produces a TrTransicion, whose key wraps the
        // null that getBigDecimal returns for SQL NULL.
        TrTransicion trans = new TrTransicion();
        trans.setREFTRANSICION(new TpoPK(rs.getBigDecimal("TRAN_X_TRAN")));
        transG.setTRANSICION(trans);

        TrDefProcedimientoGr defProcGr = new TrDefProcedimientoGr();
        defProcGr.setREFDEFPROCGR(new TpoPK(rs.getBigDecimal("DDPG_X_DDPG")));
        transG.setDEFPROCGR(defProcGr);

        // A color stays unset when its column is NULL; otherwise it goes through its string form,
        // so a stored 255 becomes Long 255.
        BigDecimal colorLinea = rs.getBigDecimal("N_COLOR_LINEA");
        if (colorLinea != null) {
          transG.setCOLORLINEA(new Long(colorLinea.toString()));
        }
        BigDecimal colorTexto = rs.getBigDecimal("N_COLOR_TEXTO");
        if (colorTexto !=  null) {
          transG.setCOLORTEXTO(new Long(colorTexto.toString()));
        }
        lst.add(transG);
      }
      rs.close();
      pstmt.close();
      // With no matching rows the result is an empty array, not null.
      arrayTransG = new TrTransicionGr[lst.size()];
      arrayTransG = (TrTransicionGr[])(lst.toArray(arrayTransG));

    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      // Releases both the statement and the result set when the loop or any mapping step throws.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

    return arrayTransG;
  }

}
