/*
 * Reads and changes rows of TR_DOCUMENTOS_EXPEDIENTES keyed by X_DOEX, using the Conexion passed
 * to the constructor. Each method first checks the connection and logs its parameters at info
 * level. It then builds a parameterized statement through TrUtil, logs the statement text at debug
 * level, runs it, and releases the statement and result set in a finally block. Every exception is
 * logged and rethrown as a TrException carrying only its message. Updates and the delete return
 * the affected row count. Single-row lookups return null when nothing matches, and the
 * archivable-documents lookup returns an empty array.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrDocumentoExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Acceso a Base de Datos para documentos-expediente.
 * 
 */

public class TrTareaDocumentoExpDAO implements Serializable {


  /**
   * Conexión con base de datos.
   */
  private Conexion conexion = null;
  
  /**
   * Objeto para loguear ejecución.
   */
  private Log log = new Log(this.getClass().getName());

  /**
   * Constructor.
   * 
   * @param _conexion
   *          conexión con BD
   */
  public TrTareaDocumentoExpDAO(Conexion _conexion) {
    this.conexion = _conexion;
  }  
  
  /**
   * Sets V_ESTADO on the row whose X_DOEX equals the given id. Returns the number of rows updated,
   * 0 when no row has that id. A null id makes getPkVal throw inside the try, so the caller
   * receives a TrException.
   */
  public int modificarEstadoTareaDocumentoExp(TpoPK idTareaExp, String estado) throws TrException
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "modificarEstadoTareaDocumentoExp(TpoPK, String)";
    if (log.isInfoEnabled()) {
      log.info(new StringBuffer("Dentro del método ")
          .append(METHOD_NAME).toString(), METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTareaExp : ").append(idTareaExp);
      sb.append("estado : ").append(estado);
      
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      StringBuffer query = new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
      query.append(" SET");
      query.append(" V_ESTADO = ? WHERE");
      query.append(" X_DOEX = ?");
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Parameter order follows the placeholders: the new state first, then the row key.
      pstmt.setString(1, estado);
      pstmt.setBigDecimal(2, idTareaExp.getPkVal());
    
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      // The count comes straight from executeUpdate and is returned after the statement is closed.
      int retorno = pstmt.executeUpdate();

      pstmt.close();
      
      return retorno;
      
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
   * Removes the row with the given X_DOEX and returns how many rows were deleted, 0 when none
   * matched. As above, a null id surfaces as a TrException.
   */
  public int eliminarTareaDocumentoExp(TpoPK idTareaExp) throws TrException
  {

    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "eliminarTareaDocumentoExp(TpoPK)";
    if (log.isInfoEnabled()) {
      log.info(new StringBuffer("Dentro del método ")
          .append(METHOD_NAME).toString(), METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTareaExp : ").append(idTareaExp);
      
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      StringBuffer query = new StringBuffer("DELETE FROM TR_DOCUMENTOS_EXPEDIENTES ");
      query.append("WHERE X_DOEX = ?");     
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1, idTareaExp.getPkVal());
    
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      int retorno = pstmt.executeUpdate();

      pstmt.close();
      
      return retorno;
      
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
   * Looks up the expedient that owns the given row by reading its EXPE_X_EXPE column. Returns null
   * when no row has that X_DOEX. When the column itself is null, a TpoPK is still built from the
   * null value.
   */
  public TpoPK obtenerExpedienteTareaDocExp(TpoPK idTareaExp) throws TrException
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    TpoPK idExpediente = null;
    final String METHOD_NAME = "obtenerExpedienteTareaDocExp(TpoPK)";
    if (log.isInfoEnabled()) {
      log.info(new StringBuffer("Dentro del método ")
          .append(METHOD_NAME).toString(), METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTareaExp : ").append(idTareaExp);
      
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      StringBuffer query = new StringBuffer("SELECT EXPE_X_EXPE ");
      query.append(" FROM TR_DOCUMENTOS_EXPEDIENTES ");   
      query.append(" WHERE X_DOEX = ?");  
            
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // The counter advances after each bind, so further parameters would take the next index.
      int i = 1;      
      pstmt.setBigDecimal(i++, idTareaExp.getPkVal());
    
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      rs = pstmt.executeQuery();

      // Only the first row is read; any further rows are ignored.
      if (rs.next()) {
        idExpediente = new TpoPK(rs.getBigDecimal(1));
      }
      
      rs.close();
      pstmt.close();
      
      return idExpediente;
      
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
   * Loads the state flags and dates of one row. Returns null when no row matches. Only the six
   * selected properties are set on the returned object.
   */
  public TrDocumentoExpediente obtenerTareaDocumentoExp_Mod(TpoPK idTareaExp) throws TrException 
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    TpoPK idExpediente = null;
    TrDocumentoExpediente docExp = null;
    final String METHOD_NAME = "obtenerTareaDocumentoExpMod(TpoPK)";
    if (log.isInfoEnabled()) {
      log.info(new StringBuffer("Dentro del método ")
          .append(METHOD_NAME).toString(), METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTareaExp : ").append(idTareaExp);
      
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      StringBuffer query = new StringBuffer("SELECT  ");
      query.append(" L_PRESENTADO,");
      query.append(" L_CORRECTO,");
      query.append(" F_CADUCIDAD,");
      query.append(" F_FINALIZACION,");
      query.append(" L_REUTILIZABLE,");
      query.append(" L_FIRMA_DIGI");      
      query.append(" FROM TR_DOCUMENTOS_EXPEDIENTES");    
      query.append(" WHERE X_DOEX = ?");  
            
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      int i = 1;      
      pstmt.setBigDecimal(i++, idTareaExp.getPkVal());
    
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      rs = pstmt.executeQuery();

      // Column names, not positions, are used here, so changing the select order does not affect
      // the mapping.
      if (rs.next()) {
      	docExp = new TrDocumentoExpediente();
      	docExp.setPRESENTADO(rs.getString("L_PRESENTADO"));
      	docExp.setCORRECTO(rs.getString("L_CORRECTO"));
      	// getTimestamp yields null for a SQL NULL date, so an unset expiry or end date reaches the
      	// object as null.
      	docExp.setFECHACADUCIDAD(rs.getTimestamp("F_CADUCIDAD"));
      	docExp.setFECHAFIN(rs.getTimestamp("F_FINALIZACION"));
      	docExp.setREUTILIZABLE(rs.getString("L_REUTILIZABLE"));
      	docExp.setFIRMADIG(rs.getString("L_FIRMA_DIGI"));
      }
      
      rs.close();
      pstmt.close();
      
      return docExp;
      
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
   * Obtiene y devuelve un array con los IDs de los documentos archivables del expediente
   * dado por parámetro.
   * 
   * @param idExpediente
   * @return
   * @throws TrException
   */
  public TpoPK[] obtenerDocumentosArchivablesExpediente(TpoPK idExpediente) 
  	throws TrException 
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // Array para almacenar los IDs de los documentos archivables del expediente.
    ArrayList lst = new ArrayList();
    TpoPK[] idsDocExp = null;
    final String METHOD_NAME = "obtenerDocumentosArchivablesExpediente(TpoPK)";
    if (log.isInfoEnabled()) {
      log.info(new StringBuffer("Dentro del método ")
          .append(METHOD_NAME).toString(), METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idExpediente : ").append(idExpediente);
      
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      // Joins each document to its type through TIDO_X_TIDO and keeps only the given expedient's
      // documents whose type has L_ARCHIVABLE exactly 'S'. Any other value, including null or
      // lowercase 's', excludes the document.
      StringBuffer query = new StringBuffer("SELECT DE.X_DOEX   ");
      query.append(" FROM TR_DOCUMENTOS_EXPEDIENTES DE,");
      query.append(" TR_TIPOS_DOCUMENTOS TD");      
      query.append(" WHERE DE.TIDO_X_TIDO = TD.X_TIDO");    
      query.append(" AND DE.EXPE_X_EXPE = ?");      
      query.append(" AND TD.L_ARCHIVABLE = 'S'");
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      int i = 1;      
      pstmt.setBigDecimal(i++, idExpediente.getPkVal());
    
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      rs = pstmt.executeQuery();

      // Each row adds one TpoPK. The list keeps the order the database returns, as no ORDER BY is
      // given.
      while (rs.next()) 
      {
      	lst.add(new TpoPK(rs.getBigDecimal(1)));
      }
      
      rs.close();
      pstmt.close();
      
    } catch (Exception ex) 
    {
      if (log.isErrorEnabled()) 
      {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    
    // Reached only when the try completed without exception, because the catch always throws. With
    // no rows the result is a zero-length array.
    idsDocExp = new TpoPK[lst.size()];
    idsDocExp = (TpoPK[]) lst.toArray(idsDocExp);
    return idsDocExp;
  }
  
  
  /**
   * Stores the given timestamp in F_ARCHIVO of one row and returns the number of rows updated.
   */
  public int actualizarFechaArchivoDocExp(TpoPK idDocExp, Timestamp fecha) throws TrException
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "actualizarFechaArchivoDocExp(TpoPK, Timestamp)";
    if (log.isInfoEnabled()) {
      log.info(new StringBuffer("Dentro del método ")
          .append(METHOD_NAME).toString(), METHOD_NAME);

      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idDocExp : ").append(idDocExp);
      sb.append("fecha : ").append(fecha);
      
      log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
  	  StringBuffer query = new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
  	  query.append(" SET F_ARCHIVO = ? ");
  	  query.append(" WHERE X_DOEX = ? ");
	      
	  pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	  
	  pstmt.setTimestamp(1, fecha);
	  // Unlike the other methods, a null id is bound as SQL NULL instead of throwing. Since X_DOEX
	  // = NULL is never true, no row changes and 0 is returned.
	  pstmt.setBigDecimal(2, (idDocExp != null) ? idDocExp.getPkVal() : null);
	    
	  if (log.isDebugEnabled()) {
	    log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
	  }
	
	  // Only this row's archive date is written. Other columns of the row are left as they are.
	  int retorno = pstmt.executeUpdate();
	
	  pstmt.close();
	      
	  return retorno;
	      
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
