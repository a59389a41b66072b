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
import ralreria.bd.trapi.tpo.TrTipoComponente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Título: Proyecto Ralreria - requerimientos <p>
 *
 * Descripción: <p>
 *
 * Este objeto da acceso a la información que almacena los distintos tipos de componentes
 * que contienen los requerimientos. Encapsula las llamadas a la base de datos.
 * La comprobación de parámetros será dejada a la capa que da acceso a esta (capa BO).
 * El manejador de esta capa será el patrón Facade que encapsulará las llamadas
 * a este objeto. <p>
 */
public final class TrTipoComponenteDAO implements Serializable {

	
	/**
	 * Variable para encapsular la conexion
	 */
	private Conexion conexion = null;

	/**
	 * Variable para encapsular el objeto log 		  
	 */
	private Log log = new Log(getClass().getName());


	/**
	 * Constructor de la clase. 
	 *
	 * @param _conexion :: Objeto Conexion desde donde se comprueba la conexion con la BBDD 		  
	 */
	public TrTipoComponenteDAO(Conexion _conexion) {
		//Recojo la conexion desde donde se llama
		this.conexion = _conexion;
	}
	

	/**
	 * Método que inserta un nuevo tipo de componente en la base de datos
	 *
	 * @param tipoComp :: el TrTipoComponente a insertar
	 * 
	 * @return TpoPK :: la clave primaria del tipo de componente insertado
	 * 
	 * @exception TrException
	 */
	public TpoPK insertarTipoComponente(TrTipoComponente tipoComp)
		throws TrException{
		
		//Si la conexion se ha perdido, se lanza excepcion
		if (this.conexion == null) {
			// Every method checks the connection first, so no database work starts without one.
			throw new TrException("Se ha perdido la conexión");	
		}
		
		Connection conn = this.conexion.getConexion();		
		PreparedStatement pstmt = null;		 
		ResultSet rs = null;

		// The key starts at 0 and keeps that value whenever no row is inserted.
		TpoPK idTipComp = new TpoPK(BigDecimal.valueOf(0));
		String cod = null;
	    final String METHOD_NAME = "insertarTipoComponente(TrTipoComponente)";
		BigDecimal aux;
		StringBuffer query;
		int n;

		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + 
					 METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("tipoComp : ").append(tipoComp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		// The key is taken from TR_S_TICO before the INSERT runs, so the sequence value is used up
		// even if the insert later fails.
		try {
			// Obtención del valor de la secuencia.
			idTipComp.setPkVal(this.conexion.obtenerValorSecuencia("TR_S_TICO"));				
							
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar " +
						"conexion.obtenerValorSecuencia(\"TR_S_TICO\")", 
						METHOD_NAME);
				log.debug("Valor de la secuencia: " + idTipComp, METHOD_NAME);
			}
			
		    //En primer lugar se crea la sentencia INSERT para introducir 
			//el tipo de componente 
			query = new StringBuffer("INSERT INTO TR_TIPOS_COMPONENTE "); 
			query.append("( X_TICO, C_ABREVIATURA, D_TIPO_COMP, ");
			query.append("C_NIWA, L_OBSOLETO ) ");
			query.append("VALUES (?,?,?,?,?)");			
		
			pstmt = TrUtil.createPreparedStatement(conn, query, 
					log.isDebugEnabled());
		
			pstmt.setBigDecimal(1, idTipComp.getPkVal());					
		
			// A null abbreviation is replaced by the next value of TR_S_TICO_ABREV written as
			// text, for example 42 becomes "42". If that sequence call returns null, the column is
			// written as null.
			if ( tipoComp.getABREVIATURA() == null )
			{
				//En este caso, creamos una abreviatura por defecto (numérico)
				aux = conexion.obtenerValorSecuencia("TR_S_TICO_ABREV");
				
				if ( aux != null ) {
				  cod = aux.toString();
				}
			}	
			else
			{	
				cod = tipoComp.getABREVIATURA();
			}
				
			pstmt.setString(2, cod );
		
			pstmt.setString(3,tipoComp.getDESCRIPCION()); 
		
			if (tipoComp.getCODWANDA() != null )
			{			
				// The Integer code is stored as a whole-number decimal, for example 12 becomes 12.
				// A null code writes a SQL null.
				pstmt.setBigDecimal(4, new BigDecimal(tipoComp.getCODWANDA().intValue())); 
			}
			else
			{
				pstmt.setBigDecimal(4,null); 
			}
			
			pstmt.setString(5, TrUtil.comprobarNulo(tipoComp.getOBSOLETO(), "N"));
			
			
			if(log.isDebugEnabled()){
				// The cast is only made when debug is on, the same flag handed to
				// createPreparedStatement. The two checks must stay in step.
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
		
			//Ejecuto la sentencia SQL
			n = pstmt.executeUpdate();
		
			//Cierro todo y devuelvo el nuevo valor de la secuencia 
			pstmt.close();

			// Only a successful insert copies the new key into the caller's object. Otherwise the
			// caller gets a key of 0 and its object is left untouched.
			if (n > 0) {
				if (log.isDebugEnabled()) {
					log.debug("return " + idTipComp, METHOD_NAME);
				}
				
				//Seteo el id del tipo de componente en el objeto recibido
				tipoComp.setREFTIPOCOMP(idTipComp);
				return idTipComp;
			} else {
				//En caso de que n tenga valor 0 se devuelve valor 0 dentro de la cl pk
				idTipComp.setPkVal(BigDecimal.valueOf(0));
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}			
			// Every failure, including a null argument, reaches the caller as a TrException that
			// carries only the message. The full exception appears only in the error log.
			throw new TrException(e.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	
		// This is reached only when the INSERT reported no rows, so the returned key holds 0.
		if (log.isDebugEnabled()) {
			log.debug("return " + idTipComp, METHOD_NAME);
		}
		return idTipComp;
	}
	
	/**
	 * Método que actualiza un tipo de componente en la base de datos
	 * Devuelve el número de registros actualizados.
	 *
	 * @param tipoComp :: el TrTipoComponente a actualizar
	 * 
	 * @return int :: número de registros actualizados
	 * 
	 * @exception TrException
	 */
	public int modificarTipoComponente (TrTipoComponente tipoComp)
		throws TrException{
		
		//Si la conexion se ha perdido, se lanza excepcion
		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexión");	
		}
		
		Connection conn = this.conexion.getConexion();		
		PreparedStatement pstmt = null;
		StringBuffer query;
		int n;

		final String METHOD_NAME = "modificarTipoComponente(TrTipoComponente)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + 
					 METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("tipoComp : ").append(tipoComp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			//se crea la sentencia UPDATE para actualizar el tipo de componente
			query = new StringBuffer("UPDATE TR_TIPOS_COMPONENTE ");
			query.append("SET C_ABREVIATURA = ?, ");
			query.append("D_TIPO_COMP = ?, ");
			query.append("C_NIWA = ?, ");
			query.append("L_OBSOLETO = ? ");
			
			query.append("WHERE X_TICO = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, 
					log.isDebugEnabled());		

			
			// Unlike the insert, a null abbreviation is written as null here and no default is
			// generated.
			pstmt.setString(1, tipoComp.getABREVIATURA());
			pstmt.setString(2,tipoComp.getDESCRIPCION()); 
		
			if (tipoComp.getCODWANDA() != null )
			{			
				pstmt.setBigDecimal(3, new BigDecimal(tipoComp.getCODWANDA().intValue())); 
			}
			else
			{
				pstmt.setBigDecimal(3,null); 
			}

			pstmt.setString(4, TrUtil.comprobarNulo(tipoComp.getOBSOLETO(), "N"));
			// The object must already carry its key, as set by insertarTipoComponente or read by
			// obtenerTipoComponente. A missing key ends in a TrException.
			pstmt.setBigDecimal(5, tipoComp.getREFTIPOCOMP().getPkVal());

			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
		
			//Ejecuto la sentencia SQL
			n = pstmt.executeUpdate();
			//Cierro todo
			pstmt.close();
			
			// A result of 0 means no row has that key.
			return n;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}			
			throw new TrException(e.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}
	
	/**
	 * Método que elimina un tipo de componente a la base de datos. 
	 * Devolverá el número de registros borrados. 
	 *
	 * @param idTipoComp :: el identificador del tipo de componente
	 * 
	 * @return :: nº registros borrados
	 *  
	 * @exception TrException 
	 */
	public int eliminarTipoComponente(TpoPK idTipoComp)
		throws TrException{
		
		//Si la conexion se ha perdido, se lanza excepcion
		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexión");	
		}
		
		Connection conn = this.conexion.getConexion();		
		PreparedStatement pstmt = null;		
		StringBuffer query;
		int n;

		final String METHOD_NAME = "eliminarTipoComponente(TpoPK)";

		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + 
					 METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoComp : ").append(idTipoComp);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {	
			//Creamos la sentencia de eliminación de los tipos de componente
			query = new StringBuffer("DELETE FROM TR_TIPOS_COMPONENTE ");
			
			query.append("WHERE X_TICO = ? ");
		
			// idTipoComp must not be null. Its value is bound directly, and a null value matches
			// no row, so 0 is returned.
			pstmt = TrUtil.createPreparedStatement(conn, query, 
					log.isDebugEnabled());		
		
			//Seteamos el parámetro de la sentencia SQL
			pstmt.setBigDecimal(1, idTipoComp.getPkVal());		
			
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
		
			//Ejecuto la sentencia SQL
			n = pstmt.executeUpdate();
			
			//Cierro todo
			pstmt.close();
		
			// This is the number of rows deleted, which is 0 or 1 when X_TICO is unique.
			return n;		
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}			
			throw new TrException(e.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	/**
	 * Método que obtiene una lista de tipos de componente de la base de datos. 
	 * Se elegirá un tipo de componente a través de su identificador o de la cláusula where.
	 *
	 * @param idTipoComp :: el identificador de los tipo de componente a buscar
	 * 
	 * @param where :: cláusula where
	 * 
	 * @param orderBy :: cláusula orderBy
	 * 
	 * @return TrTipoComponente [] :: el array de tipos de componentes obtenidos
	 * en la consulta en la base de datos.
	 *  
	 * @exception TrException 
	 */
	public TrTipoComponente [] obtenerTipoComponente(TpoPK idTipoComp, 
												     ClausulaWhere where, 
											  	     ClausulaOrderBy orderBy)
		throws TrException {
		
		//Si la conexion se ha perdido, se lanza excepcion
		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexión");	
		}
		
		Connection conn = this.conexion.getConexion();		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
	
		ArrayList lst = new ArrayList();

		String strWhere = "";
	    String strOrderBy = "";
	    
		TrTipoComponente [] arrayTipoComp = null;		
		TrTipoComponente tipoComp;
		StringBuffer query;
		BigDecimal niwa;		
		
		final String METHOD_NAME = "obtenerTipoComponente(TpoPK, ClausulaWhere, ClausulaOrderBy)";

		// A null id is replaced with an empty key so getPkVal can be called below. When that key's
		// value is null, the query is filtered by the where clause alone.
		if (idTipoComp == null) {
			idTipoComp = new TpoPK();
		}
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + 
					 METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoComp : ").append(idTipoComp);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {	
			
			//Se genera la cláusula WHERE de la consulta 
		    strWhere = GeneradorWhere.generarWhere(where);		    
		   
		    if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar " + 
						"GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}
		    
		    //Se genera la cláusula ORDER_BY
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar " + 
						"GeneradorOrderBy.generarOrderBy(orderBy);", 
						METHOD_NAME);
			}
			
			
			//se crea la sentencia SELECT de la consulta de obtención de tipo de componente
			query = new StringBuffer("SELECT X_TICO, ");
			query.append("C_ABREVIATURA, ");
			query.append("D_TIPO_COMP, ");
			query.append("C_NIWA, ");
			query.append("L_OBSOLETO ");
			query.append("FROM TR_TIPOS_COMPONENTE ");
			query.append(strWhere);
			// A non-empty generated clause must already hold its own WHERE keyword, since only AND
			// is added after it. With no clause, the id filter opens the WHERE itself.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// When the bound id is null, the "? IS NULL" half is true and this filter lets every
			// row through, so only the generated where clause limits the result. The same id must
			// therefore be bound to both placeholders.
			query.append("(X_TICO = ? OR ? IS NULL) ");
			query.append(strOrderBy);
			
			pstmt = TrUtil.createPreparedStatement(conn, query, 
					log.isDebugEnabled());		
			
			//Seteo con el valor del parámetro dados
			pstmt.setBigDecimal(1, idTipoComp.getPkVal());
			// This is the second copy of the id, used only by the IS NULL test in the query above.
			pstmt.setBigDecimal(2, idTipoComp.getPkVal());
			
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();		
		
			while(rs.next())
			{										
				tipoComp = new TrTipoComponente();
					
				tipoComp.setREFTIPOCOMP(new TpoPK(rs.getBigDecimal("X_TICO")));
							
				tipoComp.setABREVIATURA(rs.getString("C_ABREVIATURA"));
					
				tipoComp.setDESCRIPCION(rs.getString("D_TIPO_COMP"));
					

				// C_NIWA is read through intValue, so any fractional part is dropped (7.9 becomes
				// 7). A null column leaves CODWANDA unset on the object.
				niwa = rs.getBigDecimal("C_NIWA");
				if (niwa != null) {	
					tipoComp.setCODWANDA(new Integer(niwa.intValue()));
				}
					
					
				tipoComp.setOBSOLETO(rs.getString("L_OBSOLETO"));
					
				lst.add(tipoComp);
							
			}//while (rs.next())
		
			//Cierro todo
			rs.close();
			pstmt.close();
		
			// Recupero los datos del ArrayList y lo convierto a Array
			arrayTipoComp = new TrTipoComponente[lst.size()];
			// With no matching rows this gives a zero-length array, never null.
			arrayTipoComp = (TrTipoComponente[]) lst.toArray(arrayTipoComp);

			return arrayTipoComp;			
		
		
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}			
			throw new TrException(e.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		
		
		
	}

	/**
	 * Método que actualiza un tipo de componente en la base de datos.
	 * 
	 * 
	 * @param idTipoComp :: identificador del tipo de componente
	 * 
	 * @param codWanda :: el código Wanda asociado al tipo de componente a actualizar
	 * 
	 * @return int :: número de registros actualizados
	 * 
	 * @exception TrException
	 */
	public int actualizarCodWandaTipoComponente (TpoPK idTipoComp, Integer codWanda)
		throws TrException{
		
		//Si la conexion se ha perdido, se lanza excepcion
		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexión");	
		}
		
		Connection conn = this.conexion.getConexion();		
		PreparedStatement pstmt = null;
	
		StringBuffer query;
		int n;
	
		final String METHOD_NAME = "actualizarCodWandaTipoComponente(TpoPK, Integer)";

		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + 
					 METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoComp : ").append(idTipoComp);
			sb.append("codWanda : ").append(codWanda);
			log.info(sb.toString(), METHOD_NAME);
			
		}
		
		
		try {
			//se crea la sentencia UPDATE para actualizar el tipo de componente
			query = new StringBuffer("UPDATE TR_TIPOS_COMPONENTE ");
			query.append("SET ");
			query.append("C_NIWA = ? ");
		
			query.append("WHERE X_TICO = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, 
					log.isDebugEnabled());		
			
			// A null codWanda clears C_NIWA instead of leaving it unchanged.
			if (codWanda != null )
			{			
				pstmt.setBigDecimal(1, new BigDecimal(codWanda.intValue())); 
			}
			else
			{
				pstmt.setBigDecimal(1,null); 
			}
			pstmt.setBigDecimal(2, idTipoComp.getPkVal());
		
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
		
			//Ejecuto la sentencia SQL
			n = pstmt.executeUpdate();
			//Cierro todo
			pstmt.close();
		
			return n;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}			
			throw new TrException(e.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}

	/**
	 * Método que establece como obsoleto o como vigente un tipo de componente en la base de datos.
	 * 
	 * 
	 * @param idTipoComp :: identificador del tipo de componente
	 * 
	 * @param obsoleto :: el literal que indica si un tipo de componente es obsoleto o vigente
	 * 
	 * @return int :: número de registros actualizados
	 * 
	 * @exception TrException
	 */
	public int actualizarObsoletoTipoComponente (TpoPK idTipoComp, String obsoleto)
		throws TrException{
		
		//Si la conexion se ha perdido, se lanza excepcion
		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexión");	
		}
		
		Connection conn = this.conexion.getConexion();		
		PreparedStatement pstmt = null;
			
		StringBuffer query;
		int n;

		final String METHOD_NAME = "actualizarObsoletoTipoComponente(TpoPK, String)";

		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + 
					 METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoComp : ").append(idTipoComp);
			sb.append("obsoleto : ").append(obsoleto);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		
		try {
			//se crea la sentencia UPDATE para actualizar el tipo de componente
			query = new StringBuffer("UPDATE TR_TIPOS_COMPONENTE ");
			query.append("SET ");
			query.append("L_OBSOLETO = ? ");
		
			query.append("WHERE X_TICO = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, 
					log.isDebugEnabled());		
			
			// The flag is written exactly as given. Unlike insert and modify, no "N" default is
			// applied, so a null clears L_OBSOLETO.
			pstmt.setString(1,obsoleto); 
			
			// A null id matches no row, so the method returns 0.
			pstmt.setBigDecimal(2, idTipoComp.getPkVal());
		
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
		
			//Ejecuto la sentencia SQL
			n = pstmt.executeUpdate();
			//Cierro todo
			pstmt.close();
		
			return n;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}			
			throw new TrException(e.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}
	
}
