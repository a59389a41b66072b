/*
 * Creates, updates, deletes and queries disposition and signature texts in
 * TR_TEXTOS_DISPOSICIONES, mapped to TrTextoDisposicionFirma with X_TEDI as key, T_TEXTO as
 * DESCRIPCION and V_TIPO as TIPO. Each method checks the shared Conexion, builds one SQL statement
 * through TrUtil.createPreparedStatement, binds its parameters, runs it and turns any failure into
 * TrException. Inserting draws the new key from the TR_S_TEDI sequence and writes it back onto the
 * object, so that object can later be passed to the update method, which finds the row by that
 * key.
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
import ralreria.bd.trapi.tpo.TrTextoDisposicionFirma;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * <p>Title: Tareas</p>
 * <p>Description: La tabla TR_TEXTOS_DISPOSICIONES contiene los textos de las
 * disposiciones y de las firmas.</p>
 */
public final class TrTextoDisposicionFirmaDAO implements Serializable {

  /**
   * Connection source used by every method; a null value makes each call fail with TrException
   * before any SQL runs.
   */
  private Conexion conexion = null;

  private Log log = new Log(getClass().getName());

  public TrTextoDisposicionFirmaDAO(Conexion _conexion){
    conexion = _conexion;
  }

  /**
   * Returns the new key, or a key of value 0 when the insert affected no row; if the sequence
   * yields 57 and one row is inserted, textoDisp gets REFTEXTODISP 57 and 57 is returned.
   */
  public TpoPK insertarTextoDisposicionFirma(TrTextoDisposicionFirma textoDisp) throws TrException {
    if (conexion==null)
      throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    // Starts at 0 so the fallback return carries 0 when the insert affects nothing.
    TpoPK idTeDi = new TpoPK(BigDecimal.valueOf(0));

    final String METHOD_NAME = "insertarTextoDisposicionFirma(TrTextoDisposicionFirma)";
    if (log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("textoDisp : ").append(textoDisp);
      log.info(sb.toString(),METHOD_NAME);
    }
    try{
      // The key comes from the TR_S_TEDI sequence before the INSERT is built; a null textoDisp
      // only fails later, at its first getter, and is reported as TrException.
      idTeDi.setPkVal(conexion.obtenerValorSecuencia("TR_S_TEDI") );
      if (log.isDebugEnabled()){
        log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TEDI\")",METHOD_NAME);
        log.debug("Valor de la secuencia: "+idTeDi,METHOD_NAME);
      }

      final StringBuffer query = new StringBuffer();
      query.append("INSERT INTO TR_TEXTOS_DISPOSICIONES ");
      query.append("(X_TEDI, T_TEXTO, V_TIPO) ");
      query.append("VALUES (?,?,?) ");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1,idTeDi.getPkVal());

      pstmt.setString(2,textoDisp.getDESCRIPCION());
      // TIPO goes through TrUtil.comprobarNulo with "D" as second argument, exactly as in the
      // update, so both paths treat TIPO alike.
      pstmt.setString(3,TrUtil.comprobarNulo(textoDisp.getTIPO(),"D"));

      if (log.isDebugEnabled())
            log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);

      final int n = pstmt.executeUpdate();
      pstmt.close();

      // The key is written onto textoDisp only after a row was actually inserted, so a zero-row
      // insert leaves the object's reference unchanged.
      if (n>0){
        if (log.isDebugEnabled()) log.debug("return "+idTeDi,METHOD_NAME);
        textoDisp.setREFTEXTODISP(idTeDi);
        return idTeDi;
      }
      else{
        idTeDi.setPkVal(BigDecimal.valueOf(0));
      }
    }catch(Exception ex){
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    if (log.isDebugEnabled()) log.debug("return "+idTeDi,METHOD_NAME);
    return idTeDi;
  }

  /**
   * Returns the number of rows updated, 0 when no row has the object's key; textoDisp must carry
   * REFTEXTODISP, as set by the insert, or the call fails with TrException.
   */
  public int modificarTextoDisposicionFirma(TrTextoDisposicionFirma textoDisp) throws TrException {
    if (conexion==null)
      throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "modificarTextoDisposicionFirma(TrTextoDisposicionFirma)";
    if (log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("textoDisp : ").append(textoDisp);
      log.info(sb.toString(),METHOD_NAME);
    }
    try{
      final StringBuffer query = new StringBuffer();

      query.append("UPDATE TR_TEXTOS_DISPOSICIONES ");
      query.append("SET T_TEXTO = ?, ");
      query.append("V_TIPO = ? ");
      query.append("WHERE X_TEDI  = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setString(1,textoDisp.getDESCRIPCION());
      pstmt.setString(2,TrUtil.comprobarNulo(textoDisp.getTIPO(),"D")) ;
      // The key is bound third because it fills the WHERE placeholder, which follows the two SET
      // placeholders.
      pstmt.setBigDecimal(3,textoDisp.getREFTEXTODISP().getPkVal());


      if (log.isDebugEnabled())
            log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
      final int n = pstmt.executeUpdate();
      pstmt.close();

      return n;
    }catch(Exception ex){
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Returns the number of rows deleted, 0 when the key is not found; a null idTextDisp fails
   * inside the try and is reported as TrException.
   */
  public int eliminarTextoDisposicionFirma(TpoPK idTextDisp) throws TrException{
    if (conexion==null)
      throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "eliminarTextoDisposicionFirma(TpoPK)";
    if (log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTextDisp : ").append(idTextDisp);
      log.info(sb.toString(),METHOD_NAME);
    }
    try{
      final StringBuffer query = new StringBuffer();

      query.append("DELETE FROM TR_TEXTOS_DISPOSICIONES ");
      query.append("WHERE X_TEDI = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1,idTextDisp.getPkVal());

      if (log.isDebugEnabled())
            log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);

      final int n = pstmt.executeUpdate();
      pstmt.close();

      return n;
    }catch(Exception ex){
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Returns the matching texts as an array, empty when nothing matches; a null idTextDisp or a key
   * whose value is null leaves only the caller's WHERE clause.
   */
  public TrTextoDisposicionFirma[] obtenerTextoDisposicionFirma(TpoPK idTextDisp,
                                              ClausulaWhere  where,
                                              ClausulaOrderBy orderBy) throws TrException {
    if (conexion==null)
      throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrTextoDisposicionFirma[] arrayTextDisp = (TrTextoDisposicionFirma[])null;

    if (idTextDisp == null)
    {
       idTextDisp = new TpoPK();
    }

    final String METHOD_NAME = "obtenerTextoDisposicionFirma(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTextDisp : ").append(idTextDisp);
      log.info(sb.toString(),METHOD_NAME);
    }
    try{
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);

      final StringBuffer query = new StringBuffer();
      query.append("SELECT X_TEDI, ");
      query.append("T_TEXTO, ");
      query.append("V_TIPO ");
      query.append("FROM TR_TEXTOS_DISPOSICIONES ");
      query.append(strWhere);
      // WHERE or AND is chosen by whether the caller gave a clause; with key 12 bound twice the
      // test is X_TEDI = 12 OR 12 IS NULL, while a null key makes it true for every row.
      query.append((strWhere.equals("")?" WHERE ":" AND ")).append("(X_TEDI = ? OR ? IS NULL) ");
      query.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1,idTextDisp.getPkVal());
      pstmt.setBigDecimal(2,idTextDisp.getPkVal());

      if (log.isDebugEnabled())
            log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
      rs = pstmt.executeQuery();
      while(rs.next()) {
        TrTextoDisposicionFirma textDisp = new TrTextoDisposicionFirma();

        textDisp.setREFTEXTODISP(new TpoPK(rs.getBigDecimal("X_TEDI")));
        textDisp.setDESCRIPCION(rs.getString("T_TEXTO"));
        textDisp.setTIPO(rs.getString("V_TIPO"));

        lst.add(textDisp);
      }
      // Normal-path close; the finally block covers the exceptional path.
      rs.close();

      pstmt.close();

      arrayTextDisp = new TrTextoDisposicionFirma[ lst.size() ];
      arrayTextDisp = (TrTextoDisposicionFirma[]) lst.toArray( arrayTextDisp );
      return arrayTextDisp;
    }catch(Exception ex){
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
}
