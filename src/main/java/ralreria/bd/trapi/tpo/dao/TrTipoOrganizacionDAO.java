/*
 * Inserts, updates, deletes and reads rows of the GN_TIPOS_ORGANIZACION table through the Conexion
 * handed to the constructor, mapping columns C_TIPO_ORGZ, D_TIPO_ORGZ and L_VIGENTE to the code,
 * description and VIGENTE fields of TrTipoOrganizacion. Each public method first rejects a null
 * connection, then builds its SQL in a StringBuffer, binds values by position with
 * TrUtil.createPreparedStatement, runs it and hands the statement to RecursosBDUtil.cerrarRecursos
 * in finally. Any exception inside the try is logged and rethrown as a TrException carrying only
 * the original message.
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
import ralreria.bd.trapi.tpo.TrTipoOrganizacion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrTipoOrganizacionDAO implements Serializable {
  /**
   * Shared by every method; if the constructor got null, each call fails with TrException before
   * touching the database.
   */
  private Conexion conexion = null;
  private Log log = new Log(this.getClass().getName());
  
  public TrTipoOrganizacionDAO(Conexion _conexion) {
    conexion=_conexion;
  }
  
  public String insertarTipoOrganizacion(TrTipoOrganizacion tipoOrgz) throws TrException {
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn=conexion.getConexion();
    PreparedStatement pstmt=null;   
    final String METHOD_NAME="insertarTipoOrganizacion(TrTipoOrganizacion)";
    
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("tipoOrgz : ").append(tipoOrgz);
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      StringBuffer query=new StringBuffer("INSERT INTO GN_TIPOS_ORGANIZACION ");
      query.append("(C_TIPO_ORGZ, D_TIPO_ORGZ, ");
      query.append("L_VIGENTE) ");
      query.append("VALUES (?,?,?)");
      
      // The debug flag is passed so that the later debug branch can cast the statement to
      // LoggableStatement and log the query with its bound values; that cast assumes the statement
      // was created with the flag on.
      pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
      
      pstmt.setString(1,tipoOrgz.getCODTIPOORGZ());
      pstmt.setString(2,tipoOrgz.getDESCRIPCION());
      // A null VIGENTE goes through TrUtil.comprobarNulo with "S" as the fallback value, so new
      // rows are stored with that value when none is set.
      pstmt.setString(3,TrUtil.comprobarNulo(tipoOrgz.getVIGENTE(),"S"));           

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int n=pstmt.executeUpdate();
      pstmt.close();
      
      // Returns the caller's own code rather than anything generated by the database, so the key
      // must already be set on tipoOrgz; a zero row count yields null.
      if (n>0) {
        if (log.isDebugEnabled()) {
          log.debug("return "+tipoOrgz.getCODTIPOORGZ(), METHOD_NAME);
        }
        return tipoOrgz.getCODTIPOORGZ();
      } else {
        if (log.isDebugEnabled()) {
          log.debug("return null", METHOD_NAME);
        }
        return null;
      }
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
   * Returns the number of rows updated, which is 0 when no row has the given code.
   */
  public int modificarTipoOrganizacion(TrTipoOrganizacion tipoOrgz) throws TrException {
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn=conexion.getConexion();
    PreparedStatement pstmt=null;   
    final String METHOD_NAME="modificarTipoOrganizacion(TrTipoOrganizacion)";
    
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("tipoOrgz : ").append(tipoOrgz);
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      StringBuffer query=new StringBuffer("UPDATE GN_TIPOS_ORGANIZACION  ");
      query.append("SET D_TIPO_ORGZ = ?, ");
      query.append("L_VIGENTE = ? ");      
      query.append("WHERE C_TIPO_ORGZ = ?");
      
      pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
      
      // The bind order follows the SQL text: SET columns first, the key last for the WHERE clause.
      pstmt.setString(1,tipoOrgz.getDESCRIPCION());
      // The same "S" fallback as on insert, so an update with a null VIGENTE writes "S" rather
      // than NULL.
      pstmt.setString(2,TrUtil.comprobarNulo(tipoOrgz.getVIGENTE(),"S"));
      pstmt.setString(3,tipoOrgz.getCODTIPOORGZ());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int n=pstmt.executeUpdate();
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
   * Returns the number of rows deleted; an unknown code gives 0 rather than an exception.
   */
  public int eliminarTipoOrganizacion(String codTipoOrgz) throws TrException {
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn=conexion.getConexion();
    PreparedStatement pstmt=null;   
    final String METHOD_NAME="eliminarTipoOrganizacion(String)";
    
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("codTipoOrgz : ").append(codTipoOrgz);
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      StringBuffer query=new StringBuffer("DELETE FROM GN_TIPOS_ORGANIZACION ");
      query.append("WHERE C_TIPO_ORGZ = ?");
      
      pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
      
      pstmt.setString(1,codTipoOrgz);            

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int n=pstmt.executeUpdate();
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
   * Combines an optional extra filter and ordering from the ClausulaWhere and ClausulaOrderBy
   * generators with an optional exact-code filter, and returns the matches as an array.
   */
  public TrTipoOrganizacion[] obtenerTipoOrganizacion(String codTipoOrgz, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn=conexion.getConexion();
    PreparedStatement pstmt=null;     
    ResultSet rs=null;
    ArrayList lst=new ArrayList();
    String strWhere="";
    String strOrderBy="";
    TrTipoOrganizacion[] arrayOrgz=(TrTipoOrganizacion[])null;
    final String METHOD_NAME="obtenerTipoOrganizacion(String, ClausulaWhere, ClausulaOrderBy)";
    
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("codTipoOrgz : ").append(codTipoOrgz);
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      strWhere=GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()){
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()){
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      }      

      StringBuffer query=new StringBuffer("SELECT C_TIPO_ORGZ, ");
      query.append("D_TIPO_ORGZ, ");
      query.append("L_VIGENTE ");
      query.append("FROM GN_TIPOS_ORGANIZACION ");
      query.append(strWhere);
      // The generated WHERE text decides the joiner: with strWhere "" the query reads "FROM
      // GN_TIPOS_ORGANIZACION  WHERE (C_TIPO_ORGZ = ? OR ? IS NULL)", otherwise the code test is
      // added with AND.
      query.append((strWhere.equals(""))?" WHERE ":" AND ");
      // Binding the same code to both placeholders makes the filter optional: a null codTipoOrgz
      // makes "? IS NULL" true for every row, so only the generated filter applies; a non-null
      // code restricts the result to that code.
      query.append("(C_TIPO_ORGZ = ? OR ? IS NULL) ");
      // The ORDER BY text is appended after the code filter, so it stays at the end of the
      // statement.
      query.append(strOrderBy);
      
      pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
      
      pstmt.setString(1,codTipoOrgz);
      pstmt.setString(2,codTipoOrgz);               

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      rs=pstmt.executeQuery();
      
      while (rs.next()) {
        TrTipoOrganizacion tipoOrgz = new TrTipoOrganizacion();
        
        tipoOrgz.setCODTIPOORGZ(rs.getString("C_TIPO_ORGZ"));
        tipoOrgz.setDESCRIPCION(rs.getString("D_TIPO_ORGZ"));
        tipoOrgz.setVIGENTE(rs.getString("L_VIGENTE"));
        
        lst.add(tipoOrgz);       
      }
        
      rs.close();
      pstmt.close();
      
      // The array is presized from the list; with no matching rows the result is a zero-length
      // array, never null.
      arrayOrgz=new TrTipoOrganizacion[lst.size()];
      arrayOrgz=(TrTipoOrganizacion[])lst.toArray(arrayOrgz);
      
      return arrayOrgz;
    } catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }        
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }    
}
