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
import ralreria.bd.trapi.tpo.TrNotificacionInteresado;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Reads and writes rows of TR_NOTIFICACIONES_INTE. A row is keyed by five references: document,
 * expediente, interesado, and the two reason keys. Each method opens its own statement on the
 * shared Conexion, and every failure is turned into TrException.
 */
public class TrNotificacionInteresadoDAO implements Serializable {
  
  /** Conexión con la base de datos. */
  private Conexion conexion = null;
  
  //Log
  private Log log= null;
      
  
  /**
   * The Conexion is kept as given; every method checks it for null before use.
   */
  public TrNotificacionInteresadoDAO(Conexion _conexion) {
  	log =new Log(this.getClass().getName());
    conexion= _conexion;
  } 
  
	/**
	 * Inserta un nuevo objeto de la clase TrNotificacionInteresado.
	 * @param notifInte: Objeto TrNotificacionInteresado que contiene los datos de la notificacion interesado
   * @exception TrException Lanza una excepción cuando se produce algún error al insertar un nuevo
   * TrNotificacionInteresado.
   */
  public void insertarNotificacionInteresado(TrNotificacionInteresado notifInte) throws TrException {
    // A lost connection is reported before any statement is built or logged.
    if(conexion==null){    	
      throw new TrException("Se ha perdido la conexión");     
    }
    Connection conn= conexion.getConexion();
    PreparedStatement pstmt= null;
    String METHOD_NAME = "insertarNotificacionInteresado(TrNotificacionInteresado)";
    if(log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer msgLog= new StringBuffer("Parámetros :: ");
      msgLog.append("notifInte : ").append(notifInte);
      log.info(msgLog.toString(), METHOD_NAME);
    }
    try {
      StringBuffer query = new StringBuffer("INSERT INTO TR_NOTIFICACIONES_INTE ");
      query.append("(INDO_X_DOEX, ");
      query.append(" INDO_X_EXPE, ");
      query.append(" INDO_X_INTE, ");
      query.append(" INDO_X_RAIN_INEX, ");
      query.append(" INDO_X_RAIN, ");
      query.append(" F_PRIMERA, ");
      query.append(" T_MEDIO_PRIMERA, ");
      query.append(" T_RECHAZO_PRIMERA, ");
      query.append(" F_SEGUNDA, ");
      query.append(" T_MEDIO_SEGUNDA, ");
      query.append(" T_RECHAZO_SEGUNDA, ");
      query.append(" F_TERCERA, ");
      query.append(" T_MEDIO_TERCERA, ");
      query.append(" T_RECHAZO_TERCERA, ");
      query.append(" T_OBSERVACIONES, ");
      query.append(" C_HASH_NTF, ");
      query.append(" C_SERVICIO ");
      query.append(" ,F_ACUSE) ");
      // Eighteen placeholders, one per listed column. The setters below must follow this column
      // order exactly, with the five key columns first and F_ACUSE last.
      query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      // i starts at 1 because JDBC parameter indexes are one-based. It is shared across all
      // setters, so adding or removing a column means moving every later binding.
      int i=1;
      // The five key references are read without a null check. A null reference or value fails
      // here and is rethrown as TrException.
      pstmt.setBigDecimal(i++, notifInte.getREFDOCEXP().getPkVal());
      pstmt.setBigDecimal(i++, notifInte.getREFEXPEDIENTE().getPkVal());
      pstmt.setBigDecimal(i++, notifInte.getREFINTERESADO().getPkVal());
      pstmt.setBigDecimal(i++, notifInte.getREFRAZONINTEXP().getPkVal());
      pstmt.setBigDecimal(i++, notifInte.getREFRAZONINTDOCU().getPkVal());
      pstmt.setTimestamp(i++, notifInte.getFECHAPRIMERA());
      pstmt.setString   (i++, notifInte.getMEDIOPRIMERA());
      pstmt.setString   (i++, notifInte.getRECHAZOPRIMERA());
      pstmt.setTimestamp(i++, notifInte.getFECHASEGUNDA());
      pstmt.setString   (i++, notifInte.getMEDIOSEGUNDA());
      pstmt.setString   (i++, notifInte.getRECHAZOSEGUNDA());
      pstmt.setTimestamp(i++, notifInte.getFECHATERCERA());
      pstmt.setString   (i++, notifInte.getMEDIOTERCERA());
      pstmt.setString   (i++, notifInte.getRECHAZOTERCERA());
      pstmt.setString   (i++, notifInte.getOBSERVACIONES());
      pstmt.setString   (i++, notifInte.getHASHNOTIF());
      
      // A null service code is written as SQL NULL; a non-null one is stored as a number.
      if(notifInte.getCODSERVICIO() != null)
      {
          pstmt.setBigDecimal(i++, new BigDecimal((double) notifInte.getCODSERVICIO().longValue()));
      }else{
          pstmt.setBigDecimal(i++, null);
      }
      pstmt.setTimestamp(i++, notifInte.getFECHAACUSE());
      
      //muestra la query
      if(log.isDebugEnabled()){
        // The cast happens only under the same debug flag that was passed to
        // createPreparedStatement, so both checks must use the same condition.
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      pstmt.executeUpdate();                  
      //Liberar recursos
      pstmt.close();                  
    } catch (Exception ex) {
      if(log.isErrorEnabled()){
        log.error(ex);
      }
      // Only the message is carried into TrException. The cause and stack trace reach only the
      // error log written just above.
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }//insertarNotificacionInteresado(TrNotificacionInteresado notifInte)


  /**
   * Modifica los datos de un objeto TrNotificacionInteresado.
   * @param notifInte: Objeto TrNotificacionInteresado a modificar.
   * @exception TrException Lanza una excepción cuando se produce algún error al actualizar el 
   * objeto TrNotificacionInteresado.
   * @return int El número de objetos TrNotificacionInteresado actualizados.
   */
  public int modificarNotificacionInteresado(TrNotificacionInteresado notifInte) throws TrException {
    if(conexion==null){    	
      throw new TrException("Se ha perdido la conexión");     
    }
    Connection conn= conexion.getConexion();
    PreparedStatement pstmt= null;
    String METHOD_NAME = "modificarNotificacionInteresado(TrNotificacionInteresado)";
    if(log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer msgLog= new StringBuffer("Parámetros :: ");
      msgLog.append("notifInte : ").append(notifInte);
      log.info(msgLog.toString(), METHOD_NAME);
    }
    try {
      // Thirteen SET placeholders come first and the five key placeholders after them, 18 in all.
      // The key columns are only matched, never changed, by this update.
      StringBuffer query = new StringBuffer("UPDATE TR_NOTIFICACIONES_INTE SET ");
      query.append("F_PRIMERA = ?, ");
      query.append("T_MEDIO_PRIMERA = ?, ");
      query.append("T_RECHAZO_PRIMERA = ?, ");
      query.append("F_SEGUNDA = ?, ");
      query.append("T_MEDIO_SEGUNDA =  ?, ");
      query.append("T_RECHAZO_SEGUNDA = ?, ");
      query.append("F_TERCERA = ?, ");
      query.append("T_MEDIO_TERCERA = ?, ");
      query.append("T_RECHAZO_TERCERA = ?, ");
      query.append("T_OBSERVACIONES = ?, ");
      query.append("C_HASH_NTF = ?, ");
      query.append("C_SERVICIO = ? ");
      query.append(",F_ACUSE = ? ");
      query.append("WHERE INDO_X_DOEX = ?  ");
      query.append("AND INDO_X_EXPE = ? ");
      query.append("AND INDO_X_INTE = ? ");
      query.append("AND INDO_X_RAIN_INEX = ? ");
      query.append("AND INDO_X_RAIN = ? ");      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      int i=1;
      pstmt.setTimestamp(i++, notifInte.getFECHAPRIMERA());
      pstmt.setString   (i++, notifInte.getMEDIOPRIMERA());
      pstmt.setString   (i++, notifInte.getRECHAZOPRIMERA());
      pstmt.setTimestamp(i++, notifInte.getFECHASEGUNDA());
      pstmt.setString   (i++, notifInte.getMEDIOSEGUNDA());
      pstmt.setString   (i++, notifInte.getRECHAZOSEGUNDA());
      pstmt.setTimestamp(i++, notifInte.getFECHATERCERA());
      pstmt.setString   (i++, notifInte.getMEDIOTERCERA());
      pstmt.setString   (i++, notifInte.getRECHAZOTERCERA());
      pstmt.setString   (i++, notifInte.getOBSERVACIONES());
      pstmt.setString   (i++, notifInte.getHASHNOTIF());
      
      if(notifInte.getCODSERVICIO() != null)
      {
          pstmt.setBigDecimal(i++, new BigDecimal((double) notifInte.getCODSERVICIO().longValue()));
      }else{
          pstmt.setBigDecimal(i++, null);
      }
      pstmt.setTimestamp(i++, notifInte.getFECHAACUSE());
      // The key bindings come after F_ACUSE, at positions 14 to 18, because the WHERE clause
      // follows the SET list in the query.
      pstmt.setBigDecimal(i++, notifInte.getREFDOCEXP().getPkVal());
      pstmt.setBigDecimal(i++, notifInte.getREFEXPEDIENTE().getPkVal());
      pstmt.setBigDecimal(i++, notifInte.getREFINTERESADO().getPkVal());
      pstmt.setBigDecimal(i++, notifInte.getREFRAZONINTEXP().getPkVal()); 
      pstmt.setBigDecimal(i++, notifInte.getREFRAZONINTDOCU().getPkVal());
      //muestra la query
      if(log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      int retorno= pstmt.executeUpdate();   
      //Liberar recursos
      pstmt.close();                  
      // This is the number of rows changed; 0 means no row has this five-part key.
      return retorno;                    
    } catch (Exception ex) {
      if(log.isErrorEnabled()){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
  
  /**
   * Modifica la razón de interés del documento de un objeto TrNotificacionInteresado.
   * @param idDocExp: Clave primaria del documento de expediente.
   * @param idExp: Clave primaria de expediente
   * @param idInte : Clave primaria del interesado
   * @param idRazonInt : Clave primaria de RAZ_INT del expediente 
   * @param idRazonIntDocu : Clave primaria de RAZ_INT del documento de expediente
   * @param idRazonIntDocuNueva: Nueva clave primaria de RAZ_INT del documento de expediente
   * @exception TrException Lanza una excepción cuando se produce algún error al actualizar la 
   * razón de interés del objeto TrNotificacionInteresado.
   * @return int El número de objetos TrNotificacionInteresado actualizados.
   */
  public int modificarRazonIntExpNotifInteresado(TpoPK idDocExp, TpoPK idExp, TpoPK idInte, 
                                               TpoPK idRazonInt, TpoPK idRazonIntDocu, 
                                               TpoPK idRazonIntDocuNueva) 
  	throws TrException {
    // INDO_X_RAIN is both the column being changed and part of the match, so the new value is
    // bound first and the current value last. Swapping them would match no rows or move the wrong
    // ones.
    if(conexion==null){    	
      throw new TrException("Se ha perdido la conexión");     
    }
    Connection conn= conexion.getConexion();
    PreparedStatement pstmt= null;
    String METHOD_NAME = "modificarRazonIntExpNotifInteresado(TpoPK,TpoPK,TpoPK,TpoPK,TpoPK)";
    if(log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer msgLog= new StringBuffer("Parámetros :: ");
      msgLog.append("idDocExp : ").append(idDocExp);
      msgLog.append("idExp : ").append(idExp);
      msgLog.append("idInte : ").append(idInte);
      msgLog.append("idRazonInt : ").append(idRazonInt);
      msgLog.append("idRazonIntDocu : ").append(idRazonIntDocu);
      msgLog.append("idRazonIntDocuNueva : ").append(idRazonIntDocuNueva);      
      log.info(msgLog.toString(), METHOD_NAME);
    }
    try {
      StringBuffer query = new StringBuffer("UPDATE TR_NOTIFICACIONES_INTE SET ");
      query.append("INDO_X_RAIN = ? ");      
      query.append("WHERE INDO_X_DOEX = ?  ");
      query.append("AND INDO_X_EXPE = ? ");
      query.append("AND INDO_X_INTE = ? ");
      query.append("AND INDO_X_RAIN_INEX = ? ");
      query.append("AND INDO_X_RAIN = ? ");      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      int i=1;                  
      // The new reason goes to the SET placeholder; the five that follow are the current key of
      // the row.
      pstmt.setBigDecimal(i++, idRazonIntDocuNueva.getPkVal());       
      pstmt.setBigDecimal(i++, idDocExp.getPkVal());
      pstmt.setBigDecimal(i++, idExp.getPkVal());
      pstmt.setBigDecimal(i++, idInte.getPkVal());
      pstmt.setBigDecimal(i++, idRazonInt.getPkVal()); 
      pstmt.setBigDecimal(i++, idRazonIntDocu.getPkVal());
      //muestra la query
      if(log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      int retorno= pstmt.executeUpdate();   
      //Liberar recursos
      pstmt.close();                  
      return retorno;                    
    } catch (Exception ex) {
      if(log.isErrorEnabled()){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
    
  /**
   * Elimina un objeto TrNotificacionInteresado.
   * @param idExp: Clave primaria de expediente
   * @param idInte : Clave primaria del interesado
   * @param idRazonInt : Clave primaria de RAZ_INT
   * @exception TrException Lanza una excepción cuando se produce algún error al borrar el objeto
   * TrNotificacionInteresado.
   * @return int El número de objetos TrNotificacionInteresado eliminados.
   */
  public int eliminarNotificacionInteresado(TpoPK idExp, TpoPK idInte, TpoPK idRazonInt) throws TrException {
    // idExp and idInte are required; only idRazonInt may be null.
    if(conexion==null){    	
      throw new TrException("Se ha perdido la conexión");     
    }
    Connection conn= conexion.getConexion();
    PreparedStatement pstmt= null;
    // A null reason is swapped for an empty TpoPK so that getPkVal can be called below. If its
    // value is null, the reason filter in the DELETE is switched off.
    if (idRazonInt == null) {
      idRazonInt = new TpoPK();
    }    
    String METHOD_NAME = "eliminarNotificacionInteresado(TpoPK, TpoPK, TpoPK)";
    if(log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer msgLog= new StringBuffer("Parámetros :: ");
      msgLog.append("idExp : ").append(idExp);
      msgLog.append("idInte : ").append(idInte);
      msgLog.append("idRazonInt : ").append(idRazonInt);
      log.info(msgLog.toString(), METHOD_NAME);
    }
    try {
      StringBuffer query = new StringBuffer("DELETE FROM TR_NOTIFICACIONES_INTE ");   
      query.append("WHERE INDO_X_EXPE = ? ");
      query.append("AND INDO_X_INTE = ? ");
      // The same value fills both placeholders, because each "?" is bound on its own. When the
      // reason key is null, "? IS NULL" is true and the reason filter drops out, so every row for
      // the expediente and interesado is deleted.
      query.append("AND (INDO_X_RAIN = ? OR ? IS NULL)");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      int i=1;
      pstmt.setBigDecimal(i++, idExp.getPkVal());
      pstmt.setBigDecimal(i++, idInte.getPkVal());
      pstmt.setBigDecimal(i++, idRazonInt.getPkVal());
      pstmt.setBigDecimal(i++, idRazonInt.getPkVal());
      //muestra la query
      if(log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      int retorno= pstmt.executeUpdate();   
      //Liberar recursos
      pstmt.close();                  
      return retorno;                    
    } catch (Exception ex) {
      if(log.isErrorEnabled()){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
  
  /**
   * Comprueba si exixte un objeto TrNotificacionInteresado con las claves especificadas.
   * @param idDocExp: Clave primaria del documento de expediente.
   * @param idExp: Clave primaria de expediente
   * @param idInte : Clave primaria del interesado
   * @param idRazonInt : Clave primaria de RAZ_INT
   * @param idRazonIntDocu : Clave primaria de RAZ_INT del documento de expediente
   * @exception TrException Lanza una excepción cuando se produce algún error.
   * @return boolean true si existe y false si no existe un TrNotificacionInteresado con el
   * identificador dado.
   */
  public boolean existeNotificacionInteresadoDocumento(TpoPK idDocExp, TpoPK idExp, TpoPK idInte, 
                                               TpoPK idRazonInt, TpoPK idRazonIntDocu) 
  	throws TrException {
    
    if(conexion==null){
      throw new TrException("Se ha perdido la conexión");     
    }
    
    Connection conn= conexion.getConexion();
    PreparedStatement pstmt= null;
    ResultSet rs= null;
    
    boolean existe= false;
    
    // If an empty TpoPK yields null, the "? IS NULL" branch makes the check ignore INDO_X_RAIN, so
    // any reason for the document counts.
    if (idRazonIntDocu == null) {
      idRazonIntDocu = new TpoPK();
    }    
    
    String METHOD_NAME = "existeInteresadoDocumento(TpoPK,TpoPK,TpoPK,TpoPK,TpoPK)";
    if(log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer msgLog= new StringBuffer("Parámetros :: ");
      msgLog.append("idDocExp : ").append(idDocExp);
      msgLog.append("idExp : ").append(idExp);
      msgLog.append("idInte : ").append(idInte);
      msgLog.append("idRazonInt : ").append(idRazonInt);
      msgLog.append("idRazonIntDocu : ").append(idRazonIntDocu);      
      log.info(msgLog.toString(), METHOD_NAME);
    }
    try {
	    // Only the existence of a row matters, so a single column is selected and just the first
	    // row is read.
	    StringBuffer query = new StringBuffer("SELECT DISTINCT INDO_X_DOEX ");
	    query.append(" FROM TR_NOTIFICACIONES_INTE ");
	    query.append(" WHERE INDO_X_DOEX = ? ");
	    query.append(" AND INDO_X_EXPE = ? ");
	    query.append(" AND INDO_X_INTE = ? ");
	    query.append(" AND INDO_X_RAIN_INEX = ? ");
	    query.append(" AND (INDO_X_RAIN = ? OR ? IS NULL) ");
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      int i=1;
      pstmt.setBigDecimal(i++, idDocExp.getPkVal());
      pstmt.setBigDecimal(i++, idExp.getPkVal());
      pstmt.setBigDecimal(i++, idInte.getPkVal());
      pstmt.setBigDecimal(i++, idRazonInt.getPkVal()); 
      pstmt.setBigDecimal(i++, idRazonIntDocu.getPkVal());
      pstmt.setBigDecimal(i++, idRazonIntDocu.getPkVal()); 
      //muestra la query
      if(log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      rs= pstmt.executeQuery(); 
      // One row is enough to answer true; zero rows leave the default false.
      if (rs.next()) {
        existe = true;
      }
      //Liberar recursos
      rs.close();
      pstmt.close();                    
      return existe;
    }catch(Exception ex){
      if(log.isErrorEnabled()){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }finally{
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    
  }
  
  
  /**
   * Comprueba si exixte un objeto TrNotificacionInteresado con las claves especificadas.
   * @param idDocExp: Clave primaria del documento de expediente.
   * @param idExp: Clave primaria de expediente
   * @param idInte : Clave primaria del interesado
   * @param idRazonInt : Clave primaria de RAZ_INT
   * @param idRazonIntDocu : Clave primaria de RAZ_INT del documento de expediente
   * @exception TrException Lanza una excepción cuando se produce algún error.
   * @return boolean true si existe y false si no existe un TrNotificacionInteresado con el
   * identificador dado.
   */
  public boolean existeNotificacionInteresado(TpoPK idDocExp, TpoPK idExp, TpoPK idInte,
                                               TpoPK idRazonInt, TpoPK idRazonIntDocu) 
  	throws TrException {
    
    if(conexion==null){
      throw new TrException("Se ha perdido la conexión");     
    }
    
    Connection conn= conexion.getConexion();
    PreparedStatement pstmt= null;
    ResultSet rs= null;
    
    boolean existe= false;
    
    // The substitution only avoids calling getPkVal on null; the strict equality below still
    // applies.
    if (idRazonIntDocu == null) {
      idRazonIntDocu = new TpoPK();
    }    
    
    String METHOD_NAME = "existeInteresadoDocumento(TpoPK,TpoPK,TpoPK,TpoPK,TpoPK)";
    if(log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer msgLog= new StringBuffer("Parámetros :: ");
      msgLog.append("idDocExp : ").append(idDocExp);
      msgLog.append("idExp : ").append(idExp);
      msgLog.append("idInte : ").append(idInte);
      msgLog.append("idRazonInt : ").append(idRazonInt);
      msgLog.append("idRazonIntDocu : ").append(idRazonIntDocu);      
      log.info(msgLog.toString(), METHOD_NAME);
    }
    try {
      StringBuffer query = new StringBuffer("SELECT DISTINCT INDO_X_DOEX ");
      query.append(" FROM TR_NOTIFICACIONES_INTE ");
      query.append(" WHERE INDO_X_DOEX = ? ");
      query.append(" AND INDO_X_EXPE = ? ");
      query.append(" AND INDO_X_INTE = ? ");
      query.append(" AND INDO_X_RAIN_INEX = ? ");
      // Unlike existeNotificacionInteresadoDocumento, INDO_X_RAIN has no "OR ? IS NULL". A null
      // reason value compares as unknown in SQL, so a null idRazonIntDocu never matches and the
      // method returns false.
      query.append(" AND INDO_X_RAIN = ? ");
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      int i=1;
      pstmt.setBigDecimal(i++, idDocExp.getPkVal());
      pstmt.setBigDecimal(i++, idExp.getPkVal());
      pstmt.setBigDecimal(i++, idInte.getPkVal());
      pstmt.setBigDecimal(i++, idRazonInt.getPkVal()); 
      pstmt.setBigDecimal(i++, idRazonIntDocu.getPkVal());     
      //muestra la query
      if(log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      rs= pstmt.executeQuery(); 
      if (rs.next()) {
        existe = true;
      }
      //Liberar recursos
      rs.close();
      pstmt.close();                    
      return existe;
    }catch(Exception ex){
      if(log.isErrorEnabled()){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }finally{
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    
  }
  
  
  /**
   * Elimina un objeto TrNotificacionInteresado de un documento.
   * @param idDocExp: Clave primaria del documento de expediente.
   * @param idExp: Clave primaria de expediente
   * @param idInte : Clave primaria del interesado
   * @param idRazonInt : Clave primaria de RAZ_INT
   * @param idRazonIntDocu : Clave primaria de RAZ_INT del documento de expediente
   * @exception TrException Lanza una excepción cuando se produce algún error al borrar el objeto
   * TrNotificacionInteresado.
   */
  public void eliminarNotificacionInteresadoDocumento(TpoPK idDocExp, TpoPK idExp, TpoPK idInte,
                                              TpoPK idRazonInt, TpoPK idRazonIntDocu) 
  	throws TrException {
    // The row count is discarded; deleting nothing is not reported as an error.
    if(conexion==null){    	
      throw new TrException("Se ha perdido la conexión");     
    }
    Connection conn= conexion.getConexion();
    PreparedStatement pstmt= null;
    
    // If an empty TpoPK yields null, the delete matches every reason for the document, expediente,
    // interesado and INDO_X_RAIN_INEX value.
    if (idRazonIntDocu == null) {
      idRazonIntDocu = new TpoPK();
    }    
    
    String METHOD_NAME = "eliminarNotificacionInteresadoDocumento(TpoPK, TpoPK, TpoPK, TpoPK, TpoPK)";
    if(log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer msgLog= new StringBuffer("Parámetros :: ");
      msgLog.append("idDocExp : ").append(idDocExp);
      msgLog.append("idExp : ").append(idExp);
      msgLog.append("idInte : ").append(idInte);
      msgLog.append("idRazonInt : ").append(idRazonInt);
      msgLog.append("idRazonIntDocu : ").append(idRazonIntDocu);
      log.info(msgLog.toString(), METHOD_NAME);
    }
    try {
      StringBuffer query = new StringBuffer("DELETE FROM TR_NOTIFICACIONES_INTE ");   
      query.append(" WHERE INDO_X_DOEX = ? ");
      query.append(" AND INDO_X_EXPE = ? ");
      query.append(" AND INDO_X_INTE = ? ");
      query.append(" AND INDO_X_RAIN_INEX = ? ");
      query.append(" AND (INDO_X_RAIN = ? OR ? IS NULL) ");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      int i=1;
      pstmt.setBigDecimal(i++, idDocExp.getPkVal());
      pstmt.setBigDecimal(i++, idExp.getPkVal());
      pstmt.setBigDecimal(i++, idInte.getPkVal());
      pstmt.setBigDecimal(i++, idRazonInt.getPkVal());
      pstmt.setBigDecimal(i++, idRazonIntDocu.getPkVal());
      pstmt.setBigDecimal(i++, idRazonIntDocu.getPkVal());
      //muestra la query
      if(log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      pstmt.executeUpdate();        
      //Liberar recursos
      pstmt.close();                  
    } catch (Exception ex) {
      if(log.isErrorEnabled()){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
  
  /**
   * Elimina un objeto TrNotificacionInteresado.
   * @param idDocExp: Clave primaria del documento de expediente.
   * @param idExp: Clave primaria de expediente
   * @param idInte : Clave primaria del interesado
   * @param idRazonInt : Clave primaria de RAZ_INT
   * @param idRazonIntDocu : Clave primaria de RAZ_INT del documento de expediente
   * @exception TrException Lanza una excepción cuando se produce algún error al borrar el objeto
   * TrNotificacionInteresado.
   * @return int El número de objetos TrNotificacionInteresado eliminados.
   */
  public int eliminarNotificacionInteresado(TpoPK idDocExp, TpoPK idExp, TpoPK idInte,
                                              TpoPK idRazonInt, TpoPK idRazonIntDocu) 
  	throws TrException {
    if(conexion==null){    	
      throw new TrException("Se ha perdido la conexión");     
    }
    Connection conn= conexion.getConexion();
    PreparedStatement pstmt= null;
    
    // The same substitution as above, but here the number of deleted rows is returned to the
    // caller.
    if (idRazonIntDocu == null) {
      idRazonIntDocu = new TpoPK();
    }    
    
    String METHOD_NAME = "eliminarNotificacionInteresado(TpoPK, TpoPK, TpoPK, TpoPK, TpoPK)";
    if(log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer msgLog= new StringBuffer("Parámetros :: ");
      msgLog.append("idDocExp : ").append(idDocExp);
      msgLog.append("idExp : ").append(idExp);
      msgLog.append("idInte : ").append(idInte);
      msgLog.append("idRazonInt : ").append(idRazonInt);
      msgLog.append("idRazonIntDocu : ").append(idRazonIntDocu);
      log.info(msgLog.toString(), METHOD_NAME);
    }
    try {
      StringBuffer query = new StringBuffer("DELETE FROM TR_NOTIFICACIONES_INTE ");  
      query.append(" WHERE INDO_X_DOEX = ? ");
      query.append(" AND INDO_X_EXPE = ? ");
      query.append(" AND INDO_X_INTE = ? ");
      query.append(" AND INDO_X_RAIN_INEX = ? ");
      query.append(" AND (INDO_X_RAIN = ?  OR ? IS NULL)");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      int i=1;
      pstmt.setBigDecimal(i++, idDocExp.getPkVal());
      pstmt.setBigDecimal(i++, idExp.getPkVal());
      pstmt.setBigDecimal(i++, idInte.getPkVal());
      pstmt.setBigDecimal(i++, idRazonInt.getPkVal());
      pstmt.setBigDecimal(i++, idRazonIntDocu !=null ? idRazonIntDocu.getPkVal():null);
      pstmt.setBigDecimal(i++, idRazonIntDocu !=null ? idRazonIntDocu.getPkVal():null);
      //muestra la query
      if(log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      int retorno= pstmt.executeUpdate();  
      //Liberar recursos
      pstmt.close();                  
      return retorno;                    
    } catch (Exception ex) {
      if(log.isErrorEnabled()){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
  
  /**
   * Obtiene las notificaciones de interesado que cumplen las claves dadas (las claves nulas
   * no filtran) y los criterios de búsqueda.
   * @param idDocExp: Clave primaria del documento de expediente.
   * @param idExp: Clave primaria de expediente
   * @param idInte : Clave primaria del interesado
   * @param idRazonInt : Clave primaria de RAZ_INT
   * @param idRazonIntDocu : Clave primaria de RAZ_INT del documento de expediente
   * @param where Objeto de la clase ClausulaWhere con los criterios de búsqueda.
   * @param orderBy Objeto de la clase ClausulaOrderBy con los criterios de ordenación.
   * @exception TrException Lanza una excepción cuando se produce algún error al obtener 
   * las notificaciones de interesado.
	 * @return TrNotificacionInteresado Array de objetos TrNotificacionInteresado con los datos de las notificaciones de interesado
   * encontradas.
   */
  public TrNotificacionInteresado[] obtenerNotificacionInteresado(TpoPK idDocExp, TpoPK idExp, TpoPK idInte, 
                                                      TpoPK idRazonInt, TpoPK idRazonIntDocu, 
                                                      ClausulaWhere where,  ClausulaOrderBy orderBy) 
                                                      throws TrException {
    if(conexion==null){    	
      throw new TrException("Se ha perdido la conexión");     
    }
    
    Connection conn= conexion.getConexion();    
    PreparedStatement pstmt= null;    
    ResultSet rs= null;
    ArrayList lst= new ArrayList();
    String strWhere= "";
    String strOrderBy= "";
    TrNotificacionInteresado[] arrayNoti= null;
    
    // Every key is optional here. A null key becomes an empty TpoPK so getPkVal never meets a null
    // reference, and its filter below can then be switched off.
    if(idDocExp==null){
      idDocExp= new TpoPK();
    }
    if(idExp==null){
      idExp= new TpoPK();
    }
    if(idInte==null){
      idInte= new TpoPK();
    }
    if(idRazonInt==null){
      idRazonInt= new TpoPK();
    }    
    if(idRazonIntDocu==null){
      idRazonIntDocu= new TpoPK();
    }
    
    String METHOD_NAME = "obtenerRazonInteres(TpoPK, TpoPK, TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if(log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer msgLog= new StringBuffer("Parámetros :: ");
      msgLog.append("idDocExp : ").append(idDocExp);
      msgLog.append("idExp : ").append(idExp);
      msgLog.append("idInte : ").append(idInte);
      msgLog.append("idRazonInt : ").append(idRazonInt);
      msgLog.append("idRazonIntDocu : ").append(idRazonIntDocu);
      log.info(msgLog.toString(), METHOD_NAME);
    }
    
    try {
      //Se genera el where y order by
      strWhere= GeneradorWhere.generarWhere(where);
      if(log.isDebugEnabled()){
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      strOrderBy= GeneradorOrderBy.generarOrderBy(orderBy);
      if(log.isDebugEnabled()){
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      }
    	
      StringBuffer query = new StringBuffer("SELECT INDO_X_DOEX, ");
      query.append(" INDO_X_EXPE, ");
      query.append(" INDO_X_INTE, ");
      query.append(" INDO_X_RAIN_INEX, ");
      query.append(" INDO_X_RAIN, ");
      query.append(" F_PRIMERA, ");
      query.append(" T_MEDIO_PRIMERA, ");
      query.append(" T_RECHAZO_PRIMERA, ");
      query.append(" F_SEGUNDA, ");
      query.append(" T_MEDIO_SEGUNDA, ");
      query.append(" T_RECHAZO_SEGUNDA, ");
      query.append(" F_TERCERA, ");
      query.append(" T_MEDIO_TERCERA, ");
      query.append(" T_RECHAZO_TERCERA, ");
      query.append(" T_OBSERVACIONES, ");
      query.append(" C_HASH_NTF, ");
      query.append(" C_SERVICIO ");
      query.append(" ,F_ACUSE ");
      query.append("FROM TR_NOTIFICACIONES_INTE ");
      query.append(strWhere);
      // GeneradorWhere must return an empty string when there are no criteria, and otherwise text
      // that already opens with WHERE, because the key filters are joined with " WHERE " or " AND
      // " by this test alone. A null result would throw here and surface as TrException.
      query.append(strWhere.equals("")?" WHERE ": " AND ");
      // Each key filter is written as "(col = ? OR ? IS NULL)", so a key bound as SQL NULL matches
      // every row. Five keys give ten placeholders, in the order of this text: EXPE, INTE,
      // RAIN_INEX, RAIN, then DOEX.
      query.append(" (INDO_X_EXPE = ?  OR ? IS NULL)");
      query.append(" AND (INDO_X_INTE = ? OR ? IS NULL) ");
      query.append(" AND (INDO_X_RAIN_INEX = ? OR ? IS NULL) ");
      query.append(" AND (INDO_X_RAIN = ? OR ? IS NULL) ");
      query.append(" AND (INDO_X_DOEX = ?  OR ? IS NULL) ");
      // ORDER BY is appended last, so the key filters always stay inside the WHERE clause.
      query.append(strOrderBy); 

      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      // Values are bound in pairs, in the order of the query text rather than the parameter list,
      // so idDocExp comes last, at positions 9 and 10. For example, idExp 5 with the other keys
      // empty (if their getPkVal is null) keeps only rows with INDO_X_EXPE = 5, further cut by the
      // caller's where.
      int i=1;
      pstmt.setBigDecimal(i++, idExp.getPkVal());
      pstmt.setBigDecimal(i++, idExp.getPkVal());
      pstmt.setBigDecimal(i++, idInte.getPkVal());
      pstmt.setBigDecimal(i++, idInte.getPkVal());
      pstmt.setBigDecimal(i++, idRazonInt.getPkVal());
      pstmt.setBigDecimal(i++, idRazonInt.getPkVal());
      pstmt.setBigDecimal(i++, idRazonIntDocu.getPkVal());
      pstmt.setBigDecimal(i++, idRazonIntDocu.getPkVal());
      pstmt.setBigDecimal(i++, idDocExp.getPkVal());
      pstmt.setBigDecimal(i++, idDocExp.getPkVal());
      
      //muestra la query
      if(log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      rs= pstmt.executeQuery();      
      TrNotificacionInteresado notif= null;
      BigDecimal codServ= null;
      while(rs.next()){
        notif= new TrNotificacionInteresado();
        // Null key columns still produce a TpoPK, one that wraps a null value.
        notif.setREFDOCEXP(new TpoPK(rs.getBigDecimal("INDO_X_DOEX")));
        notif.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("INDO_X_EXPE")));
        notif.setREFINTERESADO(new TpoPK(rs.getBigDecimal("INDO_X_INTE")));
        notif.setREFRAZONINTEXP(new TpoPK(rs.getBigDecimal("INDO_X_RAIN_INEX")));        
        notif.setREFRAZONINTDOCU(new TpoPK(rs.getBigDecimal("INDO_X_RAIN")));
        notif.setFECHAPRIMERA(rs.getTimestamp("F_PRIMERA"));
        notif.setMEDIOPRIMERA(rs.getString("T_MEDIO_PRIMERA"));
        notif.setRECHAZOPRIMERA(rs.getString("T_RECHAZO_PRIMERA"));
        notif.setFECHAPRIMERA(rs.getTimestamp("F_PRIMERA"));
        notif.setMEDIOPRIMERA(rs.getString("T_MEDIO_PRIMERA"));
        notif.setRECHAZOPRIMERA(rs.getString("T_RECHAZO_PRIMERA"));
        notif.setFECHASEGUNDA(rs.getTimestamp("F_SEGUNDA"));
        notif.setMEDIOSEGUNDA(rs.getString("T_MEDIO_SEGUNDA"));
        notif.setRECHAZOSEGUNDA(rs.getString("T_RECHAZO_SEGUNDA"));
        notif.setFECHATERCERA(rs.getTimestamp("F_TERCERA"));
        notif.setMEDIOTERCERA(rs.getString("T_MEDIO_TERCERA"));
        notif.setRECHAZOTERCERA(rs.getString("T_RECHAZO_TERCERA"));
        notif.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
        notif.setHASHNOTIF(rs.getString("C_HASH_NTF"));          
        codServ= rs.getBigDecimal("C_SERVICIO");
        // A NULL C_SERVICIO leaves CODSERVICIO as the new object has it, rather than setting it
        // from the column.
        if(codServ != null){
          notif.setCODSERVICIO(new Long(codServ.longValue()));
        }
        // F_ACUSE is read after C_SERVICIO, matching the order of the SELECT list.
        notif.setFECHAACUSE(rs.getTimestamp("F_ACUSE"));
        lst.add(notif);                          
      }                           
      //Liberar recursos
      rs.close();
      pstmt.close();
      
      //Se adapta la lista en array.      
      arrayNoti = new TrNotificacionInteresado[lst.size()];
      // Because the array already has the right size, toArray fills it and returns it.
      arrayNoti = (TrNotificacionInteresado[]) lst.toArray(arrayNoti);
      return arrayNoti;        
    } catch (Exception ex) {
      if(log.isErrorEnabled()){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
  
}
