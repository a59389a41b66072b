/*
 * Reads and writes rows of TR_NOTIFICACIONES_INTE, where each row holds the notification record of
 * an interested party, identified by five reference columns (INDO_X_DOEX, INDO_X_EXPE,
 * INDO_X_INTE, INDO_X_RAIN_INEX, INDO_X_RAIN) plus up to three notification attempts, an
 * acknowledgement date, a hash and a service code. Each public method follows the same path: it
 * checks the shared Conexion, builds the SQL in a StringBuffer, gets a PreparedStatement from
 * TrUtil.createPreparedStatement, binds parameters by position, logs the bound query at debug
 * level, executes, and releases resources through RecursosBDUtil.cerrarRecursos in a finally
 * block. Optional keys are handled by replacing a null TpoPK with an empty one and binding its
 * value twice into an "(col = ? OR ? IS NULL)" condition. Any exception is logged and rethrown as
 * a TrException that carries only the original message.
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
import ralreria.bd.trapi.tpo.TrNotificacionInteresado;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Every method takes its JDBC Connection from the Conexion given at construction. None of the
 * shown methods commits, rolls back or closes that Connection, so transaction boundaries and
 * connection lifetime belong to whoever owns the Conexion.
 */
public class TrNotificacionInteresadoDAO implements Serializable {
	// la dejamos a null, pues al inicializar el dao se asigna su valor
	private Conexion conexion = null;
	/**
	 * Each method tests isInfoEnabled, isDebugEnabled or isErrorEnabled before building log text,
	 * so the parameter strings and query dumps cost nothing when those levels are off.
	 */
	private Log log = new Log(this.getClass().getName());	

	/**
	 * A null _conexion is accepted here; the failure surfaces later, when a method is called and
	 * its guard throws TrException("Se ha perdido la conexión").
	 */
	public TrNotificacionInteresadoDAO(Conexion _conexion) {
		this.conexion = _conexion;		
	}


	/**
	 * Insertar una nueva notificación de un interesado en un expediente
	 * y/o documento de un expediente en la BBDD
	 * 
	 * @param notifInte TrNotificacionInteresado
	 * 
	 * @return void
	 * @throws TrException
	 */
	public void insertarNotificacionInteresado(TrNotificacionInteresado notifInte) throws TrException {
		// This guard runs before any JDBC work, so a DAO built without a Conexion fails with a
		// clear TrException instead of a NullPointerException further down.
		if (conexion==null) {
			throw new TrException("Se ha perdido la conexión");
		}	
		// The Connection is fetched again on every call and never cached in a field.
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;		
		// METHOD_NAME is passed as the second argument of each log call so that log lines can be
		// attributed to this method.
		final String METHOD_NAME = "insertarNotificacionInteresado(TrNotificacionInteresado)";
		if(log.isInfoEnabled()){	  		
	  		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
	  		StringBuffer sb = new StringBuffer("Parámetros :: ");
	  		sb.append("notifInte : ").append(notifInte);
	  		log.info(sb.toString(), METHOD_NAME);
		}
		try{			
			// The column list and the eighteen placeholders must stay in the same order as the
			// setter calls below, because binding is purely positional: the five key columns come
			// first, then the three attempts (date, medium, rejection), then observations, hash,
			// service code and acknowledgement date.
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
			query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			// The debug flag passed here is the same condition that guards the cast to
			// LoggableStatement further down, so the two must change together or the cast can
			// fail.
			pstmt=TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// i is incremented after each bind, so a new column needs its setter inserted at
			// exactly the position of its placeholder. If any of the five reference getters
			// returns null, the resulting exception is caught below and rethrown as TrException.
			int i=1;
			//INDO_X_DOEX
			pstmt.setBigDecimal(i++, notifInte.getREFDOCEXP().getPkVal());
			//INDO_X_EXPE
			pstmt.setBigDecimal(i++, notifInte.getREFEXPEDIENTE().getPkVal());
			//INDO_X_INTE
			pstmt.setBigDecimal(i++, notifInte.getREFINTERESADO().getPkVal());
			//INDO_X_RAIN_INEX
			pstmt.setBigDecimal(i++, notifInte.getREFRAZONINTEXP().getPkVal());
			//INDO_X_RAIN
			pstmt.setBigDecimal(i++, notifInte.getREFRAZONINTDOCU().getPkVal());
			//F_PRIMERA TIMESTAMP
			pstmt.setTimestamp(i++, notifInte.getFECHAPRIMERA());
			//T_MEDIO_PRIMERA
			pstmt.setString(i++, notifInte.getMEDIOPRIMERA());
			//T_RECHAZO_PRIMERA
			pstmt.setString(i++, notifInte.getRECHAZOPRIMERA());
			//F_SEGUNDA
			pstmt.setTimestamp(i++, notifInte.getFECHASEGUNDA());
			//T_MEDIO_SEGUNDA
			pstmt.setString(i++, notifInte.getMEDIOSEGUNDA());
			//T_RECHAZO_SEGUNDA
			pstmt.setString(i++, notifInte.getRECHAZOSEGUNDA());
			//F_TERCERA
			pstmt.setTimestamp(i++, notifInte.getFECHATERCERA());
			//T_MEDIO_TERCERA
			pstmt.setString(i++, notifInte.getMEDIOTERCERA());
			//T_RECHAZO_TERCERA
			pstmt.setString(i++, notifInte.getRECHAZOTERCERA());
			//T_OBSERVACIONES
			pstmt.setString(i++, notifInte.getOBSERVACIONES());
			//C_HASH_NTF
			pstmt.setString(i++, notifInte.getHASHNOTIF());
			//C_SERVICIO 
			if(notifInte.getCODSERVICIO()!=null){
				// The Long service code goes through longValue and a double before becoming a
				// BigDecimal; for example 42L becomes 42.0 and binds as 42.
				pstmt.setBigDecimal(i++, new BigDecimal((double) notifInte.getCODSERVICIO().longValue()));
			}else{
				// The null branch still advances i, which keeps F_ACUSE on placeholder eighteen
				// and binds C_SERVICIO as SQL NULL.
				pstmt.setBigDecimal(i++, null);				
			}
			//F_ACUSE TIMESTAMP
			pstmt.setTimestamp(i++, notifInte.getFECHAACUSE());
			
			
			
			// At debug level the statement's getQueryString is logged, giving the SQL as
			// LoggableStatement reports it for this statement.
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			// The affected-row count is not used and the method returns void. A constraint
			// violation, such as a duplicate key, arrives as an SQLException and leaves through
			// the catch block.
			pstmt.executeUpdate();
			// Closing here releases the statement on the success path. The finally block covers
			// the exception path; closing an already closed JDBC Statement has no effect.
			pstmt.close();
							
		}catch(Exception ex){
			// The exception is logged before it is wrapped, because the TrException built below
			// keeps only the message text and not the original stack trace.
			if(log.isErrorEnabled()){
			    log.error(ex);
			}
			// Callers see only TrException, whatever failed, whether an SQL error, a null
			// reference or a failed cast.
			throw new TrException(ex.getMessage());
		}finally{
			// Passing null for the ResultSet tells cerrarRecursos that there is only a statement
			// to release.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}

	/**
	 * Modificar una notificación de un interesado en un expediente
	 * y/o documento de un expediente en la BBDD
	 * 
	 * @param notifInte TrNotificacionInteresado
	 * 
	 * @return int numero de filas afectadas
	 * @throws TrException
	 */
	public int modificarNotificacionInteresado(TrNotificacionInteresado notifInte) throws TrException {
		// Same connection guard as in the other methods; nothing is logged or prepared when it
		// fails.
		if (conexion==null) {
			throw new TrException("Se ha perdido la conexión");
		}	
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;		
		final String METHOD_NAME = "modificarNotificacionInteresado(TrNotificacionInteresado)";
		if(log.isInfoEnabled()){	  		
	  		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
	  		StringBuffer sb = new StringBuffer("Parámetros :: ");
	  		sb.append("notifInte : ").append(notifInte);
	  		log.info(sb.toString(), METHOD_NAME);
		}
		try{
			
			// The thirteen non-key columns are set first and the five key columns appear only in
			// the WHERE clause. Binding order below must therefore be all SET values (1–13) and
			// then the keys (14–18), the reverse of the insert.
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
					
					
			// As in the insert, the debug flag given here must match the condition that guards the
			// LoggableStatement cast.
			pstmt=TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Positions continue from the SET values straight into the WHERE keys. Moving a setter
			// shifts every later parameter and silently updates the wrong columns.
			int i=1;
			//F_PRIMERA TIMESTAMP
			pstmt.setTimestamp(i++, notifInte.getFECHAPRIMERA());
			//T_MEDIO_PRIMERA
			pstmt.setString(i++, notifInte.getMEDIOPRIMERA());
			//T_RECHAZO_PRIMERA
			pstmt.setString(i++, notifInte.getRECHAZOPRIMERA());
			//F_SEGUNDA
			pstmt.setTimestamp(i++, notifInte.getFECHASEGUNDA());
			//T_MEDIO_SEGUNDA
			pstmt.setString(i++, notifInte.getMEDIOSEGUNDA());
			//T_RECHAZO_SEGUNDA
			pstmt.setString(i++, notifInte.getRECHAZOSEGUNDA());
			//F_TERCERA
			pstmt.setTimestamp(i++, notifInte.getFECHATERCERA());
			//T_MEDIO_TERCERA
			pstmt.setString(i++, notifInte.getMEDIOTERCERA());
			//T_RECHAZO_TERCERA
			pstmt.setString(i++, notifInte.getRECHAZOTERCERA());
			//T_OBSERVACIONES
			pstmt.setString(i++, notifInte.getOBSERVACIONES());
			//C_HASH_NTF
			pstmt.setString(i++, notifInte.getHASHNOTIF());
			//C_SERVICIO 
			if(notifInte.getCODSERVICIO()!=null){
				// Same Long-to-BigDecimal conversion as in the insert, so both methods write
				// C_SERVICIO in the same way.
				pstmt.setBigDecimal(i++, new BigDecimal((double) notifInte.getCODSERVICIO().longValue()));
			}else{
				pstmt.setBigDecimal(i++, null);				
			}	
			//F_ACUSE TIMESTAMP
			pstmt.setTimestamp(i++, notifInte.getFECHAACUSE());
			//INDO_X_DOEX
			pstmt.setBigDecimal(i++, notifInte.getREFDOCEXP().getPkVal());
			//INDO_X_EXPE
			pstmt.setBigDecimal(i++, notifInte.getREFEXPEDIENTE().getPkVal());
			//INDO_X_INTE
			pstmt.setBigDecimal(i++, notifInte.getREFINTERESADO().getPkVal());
			//INDO_X_RAIN_INEX
			pstmt.setBigDecimal(i++, notifInte.getREFRAZONINTEXP().getPkVal());
			//INDO_X_RAIN
			pstmt.setBigDecimal(i++, notifInte.getREFRAZONINTDOCU().getPkVal());
			
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			// The count tells the caller whether a row exists for the five-part key: 0 means
			// nothing was updated and no row was created, 1 means the row was found.
			int i_filasAfec = pstmt.executeUpdate();
			pstmt.close();
			return i_filasAfec;
								
		}catch(Exception ex){
			if(log.isErrorEnabled()){
			    log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		
		
		
	}
	
	
	
	/**
	 * Modificar una notificacion del interesado en un expediente
	 * y/o documento de un expediente en la BBDD.
	 * Modificar el codigo de la razon del interes documento.
	 * 
	 * @param idDocExp TpoPK : (not null)
	 * @param idExp TpoPK : (not null)
	 * @param idInte TpoPK : (not null)
	 * @param idRazonInt TpoPK : (not null)
	 * @param idRazonIntDocu TpoPK : (not null)
	 * @param idRazonIntDocuNueva TpoPK : (not null)
	 * 
	 * @return int numero de filas afectadas
	 * @throws TrException
	 */
	public int modificarRazonIntExpNotifInteresado(TpoPK idDocExp, TpoPK idExp, 
			TpoPK idInte, TpoPK idRazonInt, TpoPK idRazonIntDocu, TpoPK idRazonIntDocuNueva) 
					throws TrException {
		// All six keys are dereferenced through getPkVal() without null checks, so a null argument
		// ends as a TrException.
		if (conexion==null) {
			throw new TrException("Se ha perdido la conexión");
		}	
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;		
		// METHOD_NAME is used only as the tag for the log lines of this method.
		final String METHOD_NAME = 
			"modificarRazonIntExpNotifInteresado(TpoPK,TpoPK,TpoPK,TpoPK,TpoPK)";
		// The log lists both the old reason (idRazonIntDocu) and the new one
		// (idRazonIntDocuNueva), so a trace shows the change that was attempted.
		if(log.isInfoEnabled()){	  		
	  		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
	  		StringBuffer sb = new StringBuffer("Parámetros :: ");
	  		sb.append("idDocExp : ").append(idDocExp);
	  		sb.append("idExp : ").append(idExp);
	  		sb.append("idInte : ").append(idInte);
	  		sb.append("idRazonInt : ").append(idRazonInt);
	  		sb.append("idRazonIntDocu : ").append(idRazonIntDocu);
	  		sb.append("idRazonIntDocuNueva : ").append(idRazonIntDocuNueva);
	  		log.info(sb.toString(), METHOD_NAME);
		}
		try{
			
			// This changes one key column of an existing row. The first placeholder receives the
			// new INDO_X_RAIN and the last one the current value; for example, old 7 and new 9
			// produce SET INDO_X_RAIN = 9 WHERE … AND INDO_X_RAIN = 7.
			StringBuffer query = new StringBuffer("UPDATE TR_NOTIFICACIONES_INTE SET ");
			query.append("INDO_X_RAIN = ? ");
			query.append("WHERE INDO_X_DOEX = ?  ");
			query.append("AND INDO_X_EXPE = ? ");
			query.append("AND INDO_X_INTE = ? ");
			query.append("AND INDO_X_RAIN_INEX = ? ");							
			query.append("AND INDO_X_RAIN = ? ");	
					
					
			pstmt=TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Binding starts with idRazonIntDocuNueva because the SET placeholder comes before the
			// five WHERE placeholders in the SQL text.
			int i=1;
			//INDO_X_RAIN
			pstmt.setBigDecimal(i++, idRazonIntDocuNueva.getPkVal());
			//INDO_X_DOEX
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
			//INDO_X_EXPE
			pstmt.setBigDecimal(i++, idExp.getPkVal());
			//INDO_X_INTE
			pstmt.setBigDecimal(i++, idInte.getPkVal());
			//INDO_X_RAIN_INEX
			pstmt.setBigDecimal(i++, idRazonInt.getPkVal());
			//INDO_X_RAIN
			pstmt.setBigDecimal(i++, idRazonIntDocu.getPkVal());
			
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			// Returns 0 when no row has the old five-part key. A unique constraint on the new key,
			// if the table has one, would raise an SQLException instead.
			int i_filasAfec = pstmt.executeUpdate();
			pstmt.close();
			return i_filasAfec;
								
		}catch(Exception ex){
			if(log.isErrorEnabled()){
			    log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		
		
		
	}
	
	

	/**
	 * Eliminar las notificaciones de un interesado en un expediente
	 * y/o documento de un expediente en la BBDD
	 * 
	 * @param idExp TpoPK
	 * @param idInte TpoPK
	 * @param idRazonInt TpoPK ; puede ser null, por eso no  ponemos @param not null
	 * 
	 * @return int numero de filas afectadas
	 * @throws TrException
	 */
	public int eliminarNotificacionInteresado(
			TpoPK idExp, TpoPK idInte, TpoPK idRazonInt) throws TrException {
		// Unlike the five-argument overloads, this delete ignores INDO_X_DOEX and INDO_X_RAIN
		// entirely.
		if (conexion==null) {
			throw new TrException("Se ha perdido la conexión");
		}	
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;		
		// Replacing null with an empty TpoPK means the getPkVal() calls below always have an
		// object to call. Whatever value that placeholder then binds decides, through the IS NULL
		// branch, whether the reason filter applies at all.
		if (idRazonInt==null) {
			idRazonInt=new TpoPK();
		}				
		final String METHOD_NAME = "eliminarNotificacionInteresado(TpoPK, TpoPK, TpoPK)";
		if(log.isInfoEnabled()){
      		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      		StringBuffer sb = new StringBuffer("Parámetros :: ");
      		sb.append("idExp : ").append(idExp);
      		sb.append("idInte : ").append(idInte);
      		sb.append("idRazonInt : ").append(idRazonInt);
      		log.info(sb.toString(), METHOD_NAME);
		}   
		try{
			
			// For example, with idExp 5, idInte 3 and an idRazonInt whose value binds as NULL,
			// every row of party 3 in expediente 5 is deleted, across all documents and all
			// document reasons.
			StringBuffer query = new StringBuffer("DELETE FROM TR_NOTIFICACIONES_INTE ");
			query.append("WHERE INDO_X_EXPE = ? ");
			query.append("AND INDO_X_INTE = ? ");
			query.append("AND (INDO_X_RAIN_INEX = ? OR ? IS NULL)");
			
			// idExp and idInte are not substituted when null, so a null for either of them ends in
			// a TrException.
			pstmt=TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idExp.getPkVal());
			pstmt.setBigDecimal(2, idInte.getPkVal());
			
			// Positions 3 and 4 must receive the same value. If it is NULL, the "? IS NULL" branch
			// matches every INDO_X_RAIN_INEX; otherwise only equal rows are deleted.
			pstmt.setBigDecimal(3, idRazonInt.getPkVal());
			pstmt.setBigDecimal(4, idRazonInt.getPkVal());
			
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			
			// The number of deleted rows is returned, and it can be larger than one because this
			// delete does not match the full key.
			int i_filasAfec=pstmt.executeUpdate();
			pstmt.close();
						
			return i_filasAfec;
		}catch(Exception ex){
      		if(log.isErrorEnabled()){
      		    log.error(ex);
      		}
      		throw new TrException(ex.getMessage());
      	}finally{
      		RecursosBDUtil.cerrarRecursos(pstmt, null);
      	}

	}


	/**
	 * Devuelve TRUE  o FALSO dependiendo de si existe o no 
	 * una notificacion de un interesado en un expediente.
	 * 
	 * Notificacion de un interesado en un expediente: Se refiere a un registro
	 * a las tablas TR_NOTIFICACIONES_INTE
	 * 
	 * @param idDocExp TpoPK : (Not null)
	 * @param idExp TpoPK : (Not null) 
	 * @param idInte TpoPK : (Not null)
	 * @param idRazonInt TpoPK : (Not null)
	 * @param idRazonIntDocu TpoPK : puede ser null,por eso no ponemos @param not null
	 * 
	 * @return boolean
	 * @throws TrException 
	 */
	public boolean existeNotificacionInteresadoDocumento(TpoPK idDocExp, 
			TpoPK idExp, TpoPK idInte, TpoPK idRazonInt, TpoPK idRazonIntDocu) throws TrException {
  		if (conexion==null) {
			throw new TrException("Se ha perdido la conexión");
		}	
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs=null;
		boolean existe=false;
		// Only idRazonIntDocu is optional here; the other four keys are dereferenced directly and
		// must be non-null.
		if (idRazonIntDocu==null) {
			idRazonIntDocu=new TpoPK();
		}
  		// METHOD_NAME is only the tag for the log lines; it does not affect the query.
  		final String METHOD_NAME = 
  			"existeInteresadoDocumento(TpoPK,TpoPK,TpoPK,TpoPK,TpoPK)";
  		if(log.isInfoEnabled()){
      		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      		StringBuffer sb = new StringBuffer("Parámetros :: ");
      		sb.append("idDocExp : ").append(idDocExp);
      		sb.append("idExp : ").append(idExp);
      		sb.append("idInte : ").append(idInte);
      		sb.append("idRazonInt : ").append(idRazonInt);
      		sb.append("idRazonIntDocu : ").append(idRazonIntDocu);
      		log.info(sb.toString(), METHOD_NAME);
      	}				
  		try{
  			// Only one column is selected and only whether a first row exists is checked, so the
  			// DISTINCT and the selected column do not change the boolean result.
  			StringBuffer query=new 
  			StringBuffer("SELECT DISTINCT INDO_X_DOEX ");
  			query.append(" FROM TR_NOTIFICACIONES_INTE ");
  			query.append(" WHERE INDO_X_DOEX = ? ");
  			query.append(" AND INDO_X_EXPE = ? ");
  			query.append(" AND INDO_X_INTE = ? ");
  			query.append(" AND INDO_X_RAIN_INEX = ? ");
  			query.append(" AND (INDO_X_RAIN = ? OR ? IS NULL) ");
  			
			// Six placeholders: four plain equalities followed by the optional INDO_X_RAIN
			// condition, which needs its value twice.
			pstmt=TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			pstmt.setBigDecimal(2, idExp.getPkVal());
			
			pstmt.setBigDecimal(3, idInte.getPkVal());
			pstmt.setBigDecimal(4, idRazonInt.getPkVal());
			
			// Positions 5 and 6 get the same value, so when it is NULL the INDO_X_RAIN filter
			// drops out and any document reason matches.
			pstmt.setBigDecimal(5, idRazonIntDocu.getPkVal());
			pstmt.setBigDecimal(6, idRazonIntDocu.getPkVal());
  			
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs=pstmt.executeQuery();
			// One row is enough to answer true; the ResultSet is not read any further.
			if (rs.next()) {
				existe=true;
			}
			// The result set and statement are closed here on success, and again by cerrarRecursos
			// in finally, which also covers the failure path.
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
	 * Devuelve TRUE  o FALSO dependiendo de si existe o no 
	 * una notificacion de un interesado en un documento
	 * de un expediente.
	 * 
	 * @param idDocExp TpoPK : (Not null)
	 * @param idExp TpoPK : (Not null)
	 * @param idInte TpoPK : (Not null)
	 * @param idRazonInt TpoPK : (Not null)
	 * @param idRazonIntDocu TpoPK : (Not null)
	 * 
	 * @return boolean
	 * @throws TrException 
	 */
	public boolean existeNotificacionInteresado(
			TpoPK idDocExp, TpoPK idExp, TpoPK idInte, TpoPK idRazonInt, TpoPK idRazonIntDocu) 
					throws TrException {
		
  		if (conexion==null) {
			throw new TrException("Se ha perdido la conexión");
		}	
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs=null;
		boolean existe=false;
		// The same null substitution as in the method above is done here, but the query below
		// compares INDO_X_RAIN with plain equality. A key whose value binds as NULL therefore
		// matches no row, because NULL = NULL is not true in SQL, and the method returns false.
		if (idRazonIntDocu==null) {
			idRazonIntDocu=new TpoPK();
		}
  		// METHOD_NAME is only the tag for the log lines.
  		final String METHOD_NAME = 
  			"existeInteresadoDocumento(TpoPK,TpoPK,TpoPK,TpoPK,TpoPK)";
  		if(log.isInfoEnabled()){
      		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      		StringBuffer sb = new StringBuffer("Parámetros :: ");
      		sb.append("idDocExp : ").append(idDocExp);
      		sb.append("idExp : ").append(idExp);
      		sb.append("idInte : ").append(idInte);
      		sb.append("idRazonInt : ").append(idRazonInt);
      		sb.append("idRazonIntDocu : ").append(idRazonIntDocu);
      		log.info(sb.toString(), METHOD_NAME);
      	}				
  		try{
  			// All five key columns are compared by equality, so this is an exact lookup of the
  			// full key.
  			StringBuffer query=new 
  				StringBuffer("SELECT DISTINCT INDO_X_DOEX ");
  			query.append(" FROM TR_NOTIFICACIONES_INTE ");
  			query.append(" WHERE INDO_X_DOEX = ? ");
  			query.append(" AND INDO_X_EXPE = ? ");
  			query.append(" AND INDO_X_INTE = ? ");
  			query.append(" AND INDO_X_RAIN_INEX = ? ");
  			query.append(" AND INDO_X_RAIN = ? ");
  			
			// Five placeholders, one per key column, bound in WHERE-clause order.
			pstmt=TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			pstmt.setBigDecimal(2, idExp.getPkVal());
			
			pstmt.setBigDecimal(3, idInte.getPkVal());
			pstmt.setBigDecimal(4, idRazonInt.getPkVal());
			
			// Only one binding is made for INDO_X_RAIN because there is no IS NULL alternative in
			// this query.
			pstmt.setBigDecimal(5, idRazonIntDocu.getPkVal());
  			
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			
			// A true result means at least one row has exactly this five-part key.
			rs=pstmt.executeQuery();
			if (rs.next()) {
				existe=true;
			}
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
     * Eliminar la notificación de un interesado en un documento 
     * de un expediente.
     * 
     * @param idDocExp TpoPK
     * @param idExp TpoPK
     * @param idInte TpoPK
     * @param idRazonInt TpoPK
     * @param idRazonIntDocu TpoPK : puede ser null
     * 
     * @return void
     * @throws TrException
     */
    public void eliminarNotificacionInteresadoDocumento(TpoPK idDocExp, TpoPK idExp, 
    		TpoPK idInte, TpoPK idRazonInt, TpoPK idRazonIntDocu)
        throws TrException {
        
        if (conexion==null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        // When idRazonIntDocu is null, its empty replacement feeds the IS NULL branch below, so
        // the delete can cover every document reason for the given document, expediente, party and
        // expediente reason.
        if (idRazonIntDocu==null) {
        	idRazonIntDocu=new TpoPK();
        }
        // METHOD_NAME is only the tag for the log lines.
        final String METHOD_NAME = 
      		"eliminarNotificacionInteresadoDocumento(TpoPK, TpoPK, TpoPK, TpoPK, TpoPK)";
      	if(log.isInfoEnabled()){
      	      		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      	      		StringBuffer sb = new StringBuffer("Parámetros :: ");
      	      		sb.append("idDocExp : ").append(idDocExp);
      	      		sb.append("idExp : ").append(idExp);
      	      		sb.append("idInte : ").append(idInte);
      	      		sb.append("idRazonInt : ").append(idRazonInt);
      	      		sb.append("idRazonIntDocu : ").append(idRazonIntDocu);
      	      		log.info(sb.toString(), METHOD_NAME);
      	    	}       	
        try {
            StringBuffer query = 
                new StringBuffer("DELETE FROM TR_NOTIFICACIONES_INTE ");
            query.append(" WHERE INDO_X_DOEX = ? ");
            query.append(" AND INDO_X_EXPE = ? ");
            query.append(" AND INDO_X_INTE = ? ");
            query.append(" AND INDO_X_RAIN_INEX = ? ");
            query.append(" AND (INDO_X_RAIN = ? OR ? IS NULL) ");
            
            // The debug flag must match the condition that guards the LoggableStatement cast
            // below.
            pstmt = TrUtil.createPreparedStatement(conn, query,
                    log.isDebugEnabled());
            pstmt.setBigDecimal(1, idDocExp.getPkVal());
            pstmt.setBigDecimal(2, idExp.getPkVal());
            
            pstmt.setBigDecimal(3, idInte.getPkVal());
            pstmt.setBigDecimal(4, idRazonInt.getPkVal());
            
            // The same value goes to positions 5 and 6, which enables or disables the optional
            // INDO_X_RAIN filter.
            pstmt.setBigDecimal(5, idRazonIntDocu.getPkVal());
            pstmt.setBigDecimal(6, idRazonIntDocu.getPkVal());
            
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            
            // The deleted-row count is not used; removing zero rows completes without error.
            pstmt.executeUpdate();
            pstmt.close();
            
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
     * Eliminar la notificación de un interesado en un documento 
     * de un expediente.
     * 
     * @param idDocExp TpoPK : (not null)
     * @param idExp TpoPK : (not null)
     * @param idInte TpoPK : (not null)
     * @param idRazonInt TpoPK : (not null)
     * @param idRazonIntDocu TpoPK : puede ser null
     * 
     * @return int número de filas eliminadas
     * @throws TrException
     */
    public int eliminarNotificacionInteresado(
    		TpoPK idDocExp, TpoPK idExp, TpoPK idInte, TpoPK idRazonInt, TpoPK idRazonIntDocu)
        throws TrException {
                
        if (conexion==null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        // The substitution only avoids a NullPointerException. With plain equality on INDO_X_RAIN
        // below, a NULL value matches nothing and the method returns 0.
        if (idRazonIntDocu==null) {
        	idRazonIntDocu=new TpoPK();
        }
        // METHOD_NAME is only the tag for the log lines.
        final String METHOD_NAME =
        	"eliminarNotificacionInteresado(TpoPK, TpoPK, TpoPK, TpoPK, TpoPK)";
        if(log.isInfoEnabled()){
      	      		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      	      		StringBuffer sb = new StringBuffer("Parámetros :: ");
      	      		sb.append("idDocExp : ").append(idDocExp);
      	      		sb.append("idExp : ").append(idExp);
      	      		sb.append("idInte : ").append(idInte);
      	      		sb.append("idRazonInt : ").append(idRazonInt);
      	      		sb.append("idRazonIntDocu : ").append(idRazonIntDocu);
      	      		log.info(sb.toString(), METHOD_NAME);
      	    	}
        	    
        try {
            StringBuffer query = 
                new StringBuffer("DELETE FROM TR_NOTIFICACIONES_INTE ");
            // This is an exact five-column match, the same condition existeNotificacionInteresado
            // checks, so at most the rows that method would report are removed.
            query.append(" WHERE INDO_X_DOEX = ? ");
            query.append(" AND INDO_X_EXPE = ? ");
            query.append(" AND INDO_X_INTE = ? ");
            query.append(" AND INDO_X_RAIN_INEX = ? ");
            query.append(" AND INDO_X_RAIN = ?  ");            
            
            // The debug flag must match the condition that guards the LoggableStatement cast
            // below.
            pstmt = TrUtil.createPreparedStatement(
            		conn, query, log.isDebugEnabled());
            
            pstmt.setBigDecimal(1, idDocExp.getPkVal());
            pstmt.setBigDecimal(2, idExp.getPkVal());
            
            pstmt.setBigDecimal(3, idInte.getPkVal());
            pstmt.setBigDecimal(4, idRazonInt.getPkVal());
            
            pstmt.setBigDecimal(5, idRazonIntDocu.getPkVal());
            
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            // Returns the number of deleted rows, so callers can tell whether the key existed.
            int i_filasAfec=pstmt.executeUpdate();
            pstmt.close();
            
            return i_filasAfec;
            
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
	 * Obtener las notificaciones del interesado en un expediente
	 * y/o documento de un expediente en la BBDD
	 * 
	 * @param idDocExp TpoPK : puede ser null
	 * @param idExp TpoPK : puede ser null
	 * @param idInte TpoPK : puede ser null
	 * @param idRazonInt TpoPK : puede ser null
	 * @param idRazonIntDocu TpoPK : puede ser null
	 * 
	 * @return TrNotificacionInteresado[]
	 * @throws TrException
	 */
	public TrNotificacionInteresado[] obtenerNotificacionInteresado(
			TpoPK idDocExp, TpoPK idExp, TpoPK idInte, 
				TpoPK idRazonInt, TpoPK idRazonIntDocu, ClausulaWhere where, 
					ClausulaOrderBy orderBy) 
				throws TrException {
		
			
		if(conexion==null){
			throw new TrException("Se ha perdido la conexión");
		}		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt=null;
		ResultSet rs = null;
		// Rows are collected in an untyped list and copied into a typed array at the end.
		ArrayList lst= new ArrayList();
		String strWhere="";
		String strOrderBy="";
		TrNotificacionInteresado notif;
		TrNotificacionInteresado[] arrayNoti=null;
				
		// Every key filter is optional. Each null key becomes an empty TpoPK, whose value is bound
		// twice so that its IS NULL branch can switch that filter off.
		if (idDocExp==null) {
			idDocExp=new TpoPK();
		}
		if (idExp==null) {
			idExp=new TpoPK();
		}
		if (idInte==null) {
			idInte=new TpoPK();
		}
		if (idRazonInt==null) {
			idRazonInt=new TpoPK();
		}
		if (idRazonIntDocu==null) {
			idRazonIntDocu=new TpoPK();
		}
		// METHOD_NAME is only the tag for the log lines.
		final String METHOD_NAME =
			"obtenerRazonInteres(TpoPK, TpoPK, TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if(log.isInfoEnabled()){
  		      		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
  		      		StringBuffer sb = new StringBuffer("Parámetros :: ");
  		      		sb.append("idDocExp : ").append(idDocExp);
  		      		sb.append("idExp : ").append(idExp);
  		      		sb.append("idInte : ").append(idInte);
  		      		sb.append("idRazonInt : ").append(idRazonInt);
  		      		sb.append("idRazonIntDocu : ").append(idRazonIntDocu);
  		      		log.info(sb.toString(), METHOD_NAME);
  		    	}
		try{
			// The caller's ClausulaWhere is turned into SQL text first. Because the code later
			// appends " AND " after any non-empty result, that text must already start with its
			// own WHERE keyword.
			strWhere=GeneradorWhere.generarWhere(where);
			if(log.isDebugEnabled()){
			    log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}			
			// The ORDER BY text is appended after all the key filters; an empty string leaves the
			// row order up to the database.
			strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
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
			// Chooses the connector: with no caller clause the key filters open the WHERE, and
			// otherwise they are joined to it with AND.
			query.append(strWhere.equals("")?" WHERE ":" AND "); 		
			// The ten placeholders follow the order EXPE, INTE, RAIN_INEX, RAIN, DOEX, not the
			// order of the selected columns. Parameters are numbered from 1 here, so the caller's
			// where and orderBy text must not contain placeholders of their own.
			query.append(" (INDO_X_EXPE = ? OR ? IS NULL) ");
  			query.append(" AND (INDO_X_INTE = ? OR ? IS NULL) ");
  			query.append(" AND (INDO_X_RAIN_INEX = ? OR ? IS NULL) ");
  			query.append(" AND (INDO_X_RAIN = ? OR ? IS NULL) ");
  			query.append(" AND (INDO_X_DOEX = ?  OR ? IS NULL) ");
  			
			query.append(strOrderBy);  			
			
			// The debug flag must match the condition that guards the LoggableStatement cast
			// below.
			pstmt=TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Each key is bound into both halves of its filter. For example, with only idInte 3
			// given, the condition INDO_X_INTE = 3 stays in effect and each other filter is active
			// only if its value is not null.
			pstmt.setBigDecimal(1, idExp.getPkVal());
  			pstmt.setBigDecimal(2, idExp.getPkVal());
  			pstmt.setBigDecimal(3, idInte.getPkVal());
  			pstmt.setBigDecimal(4, idInte.getPkVal());
  			pstmt.setBigDecimal(5, idRazonInt.getPkVal());
  			pstmt.setBigDecimal(6, idRazonInt.getPkVal());
  			pstmt.setBigDecimal(7, idRazonIntDocu.getPkVal());
  			pstmt.setBigDecimal(8, idRazonIntDocu.getPkVal());
  			pstmt.setBigDecimal(9, idDocExp.getPkVal());
  			pstmt.setBigDecimal(10, idDocExp.getPkVal());
			
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			
			// Values are read by column name, so the mapping below does not depend on the order of
			// the SELECT list.
			rs = pstmt.executeQuery();
			while(rs.next()){				
				// A new object is built for each row, so the returned elements share no state.
				notif=new TrNotificacionInteresado();
				
				// Each key column is wrapped in a TpoPK even when the column holds NULL, so the
				// reference getters of a returned object are never null.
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
				
				// C_SERVICIO is converted only when present; when it is NULL the setter is not
				// called and the object keeps its own default. longValue drops any fraction, so
				// 12.7 would become 12.
				BigDecimal codServ=rs.getBigDecimal("C_SERVICIO");
				if(codServ!=null){
					notif.setCODSERVICIO(new Long(codServ.longValue()));
				}
				
				// F_ACUSE is copied as a Timestamp; a NULL column gives null.
				notif.setFECHAACUSE(rs.getTimestamp("F_ACUSE"));
				
				lst.add(notif);
			}//fin while
			rs.close();
			pstmt.close();
			// Passing a presized array to toArray fills it and returns it typed. When no rows
			// match, the result is an empty array, never null.
			arrayNoti=new TrNotificacionInteresado[lst.size()];
			arrayNoti=(TrNotificacionInteresado[]) lst.toArray(arrayNoti);
			
			return arrayNoti;
			
		}catch(Exception ex){
  			if(log.isErrorEnabled()){
  			    log.error(ex);
  			}
  			throw new TrException(ex.getMessage());
  		}finally{
  			// Releases both the statement and the result set, including when a row failed to map
  			// and the loop was cut short.
  			RecursosBDUtil.cerrarRecursos(pstmt, rs);
  		}
		
		
		
	}
	
	
	
}
