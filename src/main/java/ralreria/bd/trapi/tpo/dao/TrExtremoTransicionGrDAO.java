/*
 * Stores and reads rows of TR_EXTREMOSTRAN_GR through the Conexion passed to the constructor.
 * Insert takes a new X_EXTG from sequence TR_S_EXTG, update and delete find a row by X_EXTG, and
 * the query adds optional where and order clauses to the SELECT. Every method throws TrException
 * when the Conexion is null, builds its SQL in a StringBuffer, binds parameters by position, turns
 * any exception into a TrException and closes the statement in finally. Procedure definition,
 * phase and metaphase are stored only as keys, and reads rebuild them as objects holding just that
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
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrExtremoTransicionGr;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafaseGr;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * <p>Clase DAO que permite insertar, eliminar, modificar y obtener informacion de extremos de 
 * transiciones gr&aacute;ficas.</p>
 */
public final class TrExtremoTransicionGrDAO implements Serializable{

  /**
   * Set once by the constructor and checked for null at the start of every method. Each call takes
   * a java.sql.Connection from it, and this class closes only its own statements and result sets,
   * never that connection.
   */
  private Conexion conexion=null;
  /**
   * At info level each method logs its name and argument. At debug level it logs the SQL by
   * casting the statement to LoggableStatement, a cast reached only under the same debug flag
   * handed to TrUtil.createPreparedStatement.
   */
  private Log log = new Log(getClass().getName());


  public TrExtremoTransicionGrDAO(Conexion _conexion){
    conexion = _conexion;
  }
  
  /**
   * Returns the new key and also stores it in the argument's REFEXTREMOGR when a row was inserted.
   * Returns a key of 0 when executeUpdate reports no rows.
   */
  public TpoPK insertarExtremoTransicionGr(TrExtremoTransicionGr extremoTranGr) throws TrException{
    //recuperar la conexion
    if (conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // Starts at 0 so that the no-row path below can return 0.
    TpoPK idExtGr = new TpoPK(BigDecimal.valueOf(0));

    final String METHOD_NAME="insertarExtremoTransicionGr(TrExtremoTransicionGr)";
    if(log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer();
      sb.append("Parámetros :: ").append("extremoTranGr : ");
      sb.append(extremoTranGr);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{
      // The key is drawn before the INSERT so it can be bound as X_EXTG and handed back without
      // reading the row again.
      idExtGr.setPkVal(conexion.obtenerValorSecuencia("TR_S_EXTG"));
      if(log.isDebugEnabled()) {
          log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_EXTG\")", METHOD_NAME);
          log.debug("Valor de la secuencia: "+idExtGr, METHOD_NAME);
      }
      
      StringBuffer query = new StringBuffer("INSERT INTO TR_EXTREMOSTRAN_GR ");
      query.append("(X_EXTG, N_XIZQ, N_YARR, ");
      query.append("N_ANCHO, N_ALTO, DDPG_X_DDPG, ");
      query.append("FASE_X_FASE, V_TIPO,METG_X_METG, N_COLOR_FONDO, N_COLOR_TEXTO) "); 
      query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?)");
      //Creamos una PreparedStatement para Conectarnos       
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            
      pstmt.setBigDecimal(1, idExtGr.getPkVal());
      pstmt.setInt(2, extremoTranGr.getXIZQ());
      pstmt.setInt(3, extremoTranGr.getYARR());
      pstmt.setInt(4, extremoTranGr.getANCHO());
      
      pstmt.setInt(5, extremoTranGr.getALTO());      
      // DEFPROCGR and FASE and their references must be present. A null one raises
      // NullPointerException, which the catch below rethrows as TrException.
      pstmt.setBigDecimal(6,extremoTranGr.getDEFPROCGR().getREFDEFPROCGR().getPkVal());
      pstmt.setBigDecimal(7,extremoTranGr.getFASE().getREFFASE().getPkVal());
      pstmt.setString(8, TrUtil.comprobarNulo(extremoTranGr.getTIPO(),"FA"));
      
      // The metaphase is optional: a null object or a null reference both bind SQL NULL to
      // METG_X_METG.
      if(extremoTranGr.getMETAFASEGR()!=null && extremoTranGr.getMETAFASEGR().getREFMETAFASEGR()!=null) {
        pstmt.setBigDecimal(9,extremoTranGr.getMETAFASEGR().getREFMETAFASEGR().getPkVal());
      }else {
        pstmt.setBigDecimal(9, null);
      }

      // The colours are boxed values. A null one is bound with setBigDecimal(null) because setLong
      // cannot take null.
      if (extremoTranGr.getCOLORFONDO()!=null){
        pstmt.setLong(10, extremoTranGr.getCOLORFONDO());
      }else{
       pstmt.setBigDecimal(10, null);
      }
      
      if (extremoTranGr.getCOLORTEXTO()!=null){
        pstmt.setLong(11, extremoTranGr.getCOLORTEXTO());
      }else{
       pstmt.setBigDecimal(11, null);
      }            
      //Ejecutar Querie
      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      int n = pstmt.executeUpdate();
      
      // Closed here on success and again by RecursosBDUtil.cerrarRecursos in finally, which also
      // covers the exception path.
      pstmt.close();

      // On the no-row path, idExtGr already holds the sequence value. It is reset to 0 so callers
      // see that nothing was stored.
      if (n>0) {
        if(log.isDebugEnabled()) log.debug("return "+idExtGr, METHOD_NAME);
        extremoTranGr.setREFEXTREMOGR(idExtGr);
        return idExtGr;
      }else {
        idExtGr.setPkVal(BigDecimal.valueOf(0));
      }
    }catch(Exception ex){
      // Only the message goes into the TrException. The original exception is written to the log
      // and not chained.
      if(log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }finally{
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }    
    if(log.isDebugEnabled()) log.debug("return "+idExtGr, METHOD_NAME);
    return idExtGr;
  }
     
  /**
   * Writes every column of the row whose X_EXTG equals the argument's REFEXTREMOGR and returns
   * executeUpdate's row count, 0 when no row has that key. Nulls are handled as in the insert
   * method, and REFEXTREMOGR must also be set.
   */
  public int modificarExtremoTransicionGr(TrExtremoTransicionGr extremoTranGr) throws TrException{
    //recuperar la conexion
    if (conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion ();
    PreparedStatement pstmt = null;
    
    final String METHOD_NAME="modificarExtremoTransicionGr(TrExtremoTransicionGr)";
    if(log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer();
      sb.append("Parámetros :: ").append("extremoTranGr : ");
      sb.append(extremoTranGr);
      log.info(sb.toString(), METHOD_NAME);
    }
    

    try{
      StringBuffer query = new StringBuffer("UPDATE TR_EXTREMOSTRAN_GR ");
      query.append("SET N_XIZQ = ?, ");
      query.append("N_YARR = ?, ");
      query.append("N_ANCHO = ?, ");
      query.append("N_ALTO = ?, ");
      query.append("DDPG_X_DDPG = ?, ");
      query.append("FASE_X_FASE = ?, ");
      query.append("V_TIPO = ?, ");
      query.append("METG_X_METG = ?, ");
      query.append("N_COLOR_FONDO = ?, ");
      query.append("N_COLOR_TEXTO = ? ");
      query.append("WHERE X_EXTG = ?");

      
      //Creamos una PreparedStatement para Conectarnos       
      pstmt =TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setInt(1, extremoTranGr.getXIZQ());
      pstmt.setInt(2, extremoTranGr.getYARR());
      pstmt.setInt(3, extremoTranGr.getANCHO());
      pstmt.setInt(4, extremoTranGr.getALTO());
      pstmt.setBigDecimal(5,extremoTranGr.getDEFPROCGR().getREFDEFPROCGR().getPkVal());
      pstmt.setBigDecimal(6,extremoTranGr.getFASE().getREFFASE().getPkVal());
      pstmt.setString(7, TrUtil.comprobarNulo(extremoTranGr.getTIPO(),"FA"));
      
      if(extremoTranGr.getMETAFASEGR()!=null && extremoTranGr.getMETAFASEGR().getREFMETAFASEGR()!=null) {
        pstmt.setBigDecimal(8,extremoTranGr.getMETAFASEGR().getREFMETAFASEGR().getPkVal());
      }else {
        pstmt.setBigDecimal(8,null);
      }
      
      if (extremoTranGr.getCOLORFONDO()!=null){
        pstmt.setLong(9, extremoTranGr.getCOLORFONDO());
      }else{
       pstmt.setBigDecimal(9, null);
      }

      if (extremoTranGr.getCOLORTEXTO()!=null){
        pstmt.setLong(10, extremoTranGr.getCOLORTEXTO());
      }else{
       pstmt.setBigDecimal(10, null);
      }        
            
      // The key binds to the eleventh placeholder, the WHERE X_EXTG = ? after the ten SET columns.
      pstmt.setBigDecimal(11,extremoTranGr.getREFEXTREMOGR().getPkVal());

      //Ejecutar Querie
      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      int n = pstmt.executeUpdate();
      
      pstmt.close();
      return n;

    }catch(Exception ex){
      if(log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }finally{
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }    
  }
  
  /**
   * Deletes by key and returns the row count, 0 when the key is absent. idExt must be non-null, or
   * its getPkVal call fails inside the try and becomes a TrException.
   */
  public int eliminarExtremoTransicionGr(TpoPK idExt) throws TrException{
    //recuperar la conexion
    if (conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion ();
    PreparedStatement pstmt = null;

    final String METHOD_NAME="eliminarExtremoTransicionGr(TpoPK)";
    if(log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer();
      sb.append("Parámetros :: ").append("idExt : ");
      sb.append(idExt);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{
      StringBuffer query = new StringBuffer("DELETE FROM TR_EXTREMOSTRAN_GR ");
      query.append("WHERE X_EXTG = ?");
      //Creamos una PreparedStatement para Conectarnos       
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            
      pstmt.setBigDecimal(1,idExt.getPkVal());

      //Ejecutar Querie
      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      int n = pstmt.executeUpdate();
    
      pstmt.close();
      return n;

    }catch(Exception ex){
      if(log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }finally{
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
  
  /**
   * Returns matching rows as an array, empty when none match. The key test is always added beside
   * the optional generated where clause, and the generated order clause follows it.
   */
  public TrExtremoTransicionGr[] obtenerExtremoTransicionGr(TpoPK idExt, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{
    //recuperar la conexion
    if (conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion ();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList(); 
    String strWhere="";
    String strOrderBy="";
    TrExtremoTransicionGr[] arrayExtGr=null;
    // A null idExt is replaced so that getPkVal can still be bound below. Whenever the bound key
    // is NULL, (X_EXTG = ? OR ? IS NULL) is true for every row and only the generated clause
    // filters.
    if(idExt==null){
      idExt = new TpoPK();
    }

    final String METHOD_NAME="obtenerExtremoTransicionGr(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if(log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer();
      sb.append("Parámetros :: ").append("idExt : ");
      sb.append(idExt);
      log.info(sb.toString(), METHOD_NAME);
    }
      
    try{
      strWhere = GeneradorWhere.generarWhere(where);
      if(log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME); 
      
      strOrderBy =GeneradorOrderBy.generarOrderBy(orderBy);
      if(log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      
      StringBuffer query = new StringBuffer("SELECT X_EXTG, N_XIZQ, "); 
      query.append("N_YARR, N_ANCHO, ");
      query.append("N_ALTO, DDPG_X_DDPG, ");
      query.append("FASE_X_FASE, V_TIPO, ");
      query.append("METG_X_METG, N_COLOR_FONDO, N_COLOR_TEXTO ");      
      query.append("FROM TR_EXTREMOSTRAN_GR ");
      query.append(strWhere);
      // With no generated where text the key test opens the WHERE clause; otherwise it is joined
      // to that text with AND. Example: with where and orderBy both producing "", the query ends
      // "FROM TR_EXTREMOSTRAN_GR  WHERE (X_EXTG = ? OR ? IS NULL) ".
      query.append(strWhere.equals("")?" WHERE ":" AND ");
      query.append("(X_EXTG = ? OR ? IS NULL) ");
      query.append(strOrderBy);
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      // The same key value fills both placeholders, once for the equality and once for the IS NULL
      // test.
      pstmt.setBigDecimal(1, idExt.getPkVal());
      pstmt.setBigDecimal(2, idExt.getPkVal());                
      
      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      
      rs = pstmt.executeQuery();        

      while (rs.next()){
        TrExtremoTransicionGr extGr=new TrExtremoTransicionGr();
        extGr.setREFEXTREMOGR(new TpoPK(rs.getBigDecimal("X_EXTG")));
        // ResultSet.getInt returns 0 for SQL NULL, so a NULL coordinate or size reads back as 0
        // rather than null.
        extGr.setXIZQ(new Integer(rs.getInt("N_XIZQ")));
        extGr.setYARR(new Integer(rs.getInt("N_YARR")));
        extGr.setANCHO(new Integer(rs.getInt("N_ANCHO")));
        extGr.setALTO(new Integer(rs.getInt("N_ALTO")));
        // Colours are read as BigDecimal so that a NULL column leaves the field unset. A value
        // goes through its string form into a Long, e.g. 255 becomes 255L.
        BigDecimal colorFondo = rs.getBigDecimal("N_COLOR_FONDO");
        if(colorFondo != null){
          extGr.setCOLORFONDO(new Long(colorFondo.toString()));
        }
        BigDecimal colorTexto = rs.getBigDecimal("N_COLOR_TEXTO");
        if(colorTexto != null){
          extGr.setCOLORTEXTO(new Long(colorTexto.toString()));
        }

        // The related objects hold only their keys. A NULL METG_X_METG still gives a non-null
        // TrMetafaseGr whose key is built from null, so a later update passes the first metaphase
        // check and binds whatever that key's getPkVal returns.
        TrDefProcedimientoGr defProcGr = new TrDefProcedimientoGr();
        defProcGr.setREFDEFPROCGR(new TpoPK(rs.getBigDecimal("DDPG_X_DDPG")));
        extGr.setDEFPROCGR(defProcGr);
        TrFase fase = new TrFase();
        fase.setREFFASE(new TpoPK(rs.getBigDecimal("FASE_X_FASE")));
        extGr.setFASE(fase);
        extGr.setTIPO(rs.getString("V_TIPO"));
        TrMetafaseGr metaFaseGr = new TrMetafaseGr();
        metaFaseGr.setREFMETAFASEGR(new TpoPK(rs.getBigDecimal("METG_X_METG")));
        extGr.setMETAFASEGR(metaFaseGr);
        
        lst.add(extGr);
      } 
      
      rs.close();
      pstmt.close();

      // The array is sized from the list before toArray, so it is filled in place, and a query
      // with no rows returns an empty array rather than null.
      arrayExtGr = new TrExtremoTransicionGr[lst.size()];
      arrayExtGr = (TrExtremoTransicionGr[])lst.toArray(arrayExtGr);
    }catch(Exception ex){
      if(log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }finally{
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }  
    return arrayExtGr;
  }  

}
