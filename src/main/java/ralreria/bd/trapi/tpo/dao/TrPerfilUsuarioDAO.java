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
import ralreria.bd.trapi.tpo.TrPerfilUsuario;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Runs insert, update, delete and query statements on TR_PERFILES_USUARIOS through the Conexion
 * given at construction. Every method refuses to run when that Conexion is null.
 */
public final class TrPerfilUsuarioDAO implements Serializable {
	
	//conexion a la bd
	private Conexion conexion = null;

	//instancia de la clase Log
	private Log log = new Log(this.getClass().getName());
	
	// =============================================================================
	/**
	 * Constructor
	 */
	public TrPerfilUsuarioDAO(Conexion _conexion) {
		conexion = _conexion;
	}
	// -----------------------------------------------------------------------------

	// =============================================================================
	/**
	 * Método para insertar Objetos de la clase TrPerfilUsuario
	 * 
	 * @param perfilUsuario Objeto TrPerfilUsuario
	 * @return TpoPK identificador del perfil de usuario
	 */	
	public TpoPK insertarPerfilUsuario(TrPerfilUsuario perfilUsuario) throws TrException {
		//verificar si se ha recibido una conexión viva
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		
		// The connection belongs to the Conexion wrapper and is never closed in this class.
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The key starts at 0 and is sent back with that value when the insert touches no row, so
		// callers can treat 0 as "not inserted".
		TpoPK idPerUs = new TpoPK(BigDecimal.valueOf(0));
		String METHOD_NAME = "insertarPerfilUsuario(TrPerfilUsuario)";
		
		//Mostrar los parámetros recibidos, si está habilitada la depuración
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("perfilUsuario : ").append(perfilUsuario);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			//obtener el valor para el campo clave
			idPerUs.setPkVal(conexion.obtenerValorSecuencia("TR_S_PEUS"));
			
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_PEUS\")", METHOD_NAME);
				log.debug("Valor de la secuencia: " + idPerUs, METHOD_NAME);
			}
					
			//generar la cadena de la consulta
			StringBuffer query = new StringBuffer("INSERT INTO TR_PERFILES_USUARIOS " );
			query.append("(X_PEUS,C_NOMBRE,D_DESCRIPCION,STMA_X_STMA) ");
			query.append("VALUES (?,?,?,?)");
			
			//crear la sentencia SQL y asignar los valores a los parametros
		    pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled() ); 
			pstmt.setBigDecimal(1, idPerUs.getPkVal());	//X_PEUS
			pstmt.setString(2, perfilUsuario.getNOMBRE());	//C_NOMBRE
			pstmt.setString(3, perfilUsuario.getDESCRIPCION());	//D_DESCRIPCION
			// The profile must carry a system with a key. A missing one fails here and reaches the
			// caller as a TrException.
			pstmt.setBigDecimal(4, 	perfilUsuario.getSTMA().getREFSTMA().getPkVal());	//STMA_X_STMA			

			if (log.isDebugEnabled()) {
				// The cast sits under the same debug check that was passed to
				// createPreparedStatement, so the two conditions must stay in step.
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			
			//ejecutar la sentencia SQL
			int n = pstmt.executeUpdate();
			pstmt.close();
			
			if (n > 0) {
				if (log.isDebugEnabled())
					log.debug("return " + idPerUs, METHOD_NAME);
				
				//asignar la clave del nuevo perfil de usuario al que 
				//se recibió por parámetro
				perfilUsuario.setREFPERFILUSU(idPerUs);
				
				return idPerUs;
			}//endif
			else
				idPerUs.setPkVal(BigDecimal.valueOf(0));
		}//end try 
		catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);

			// Every failure, including a null argument, is rethrown as TrException carrying only
			// the message text.
			throw new TrException(ex.getMessage());
		}//end catch
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		
		if (log.isDebugEnabled())
			log.debug(new StringBuffer("return ").append(idPerUs).toString(), METHOD_NAME);

		return idPerUs;
	}
	// -----------------------------------------------------------------------------

	// =============================================================================
	/**
	 * Método encargado de modificar el perfil de usuario indicado.
	 * 
	 * @param perfilUsuario Objeto de la clase TrPerfilUsuario a modificar
	 * @return int número de registros modificados
	 */
	public int modificarPerfilUsuario(TrPerfilUsuario perfilUsuario) throws TrException {
		//verificar si se ha recibido una conexión viva
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "modificarPerfilUsuario(TrPerfilUsuario)";
		
		//Mostrar los parámetros recibidos, si está habilitada la depuración
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("perfilUsuario : ").append(perfilUsuario);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			//generar la cadena de la consulta
			StringBuffer query = new StringBuffer("UPDATE TR_PERFILES_USUARIOS " );
			query.append("SET C_NOMBRE = ?, ");
			query.append("D_DESCRIPCION = ?, ");
			query.append("STMA_X_STMA = ? ");
			query.append("WHERE X_PEUS = ?");
			
			//crear la sentencia SQL y asignar los valores a los parametros
		    pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled() ); 
			pstmt.setString(1, perfilUsuario.getNOMBRE());	//C_NOMBRE
			pstmt.setString(2, perfilUsuario.getDESCRIPCION());	//D_DESCRIPCION
			pstmt.setBigDecimal(3, perfilUsuario.getSTMA().getREFSTMA().getPkVal());	//STMA_X_STMA
			pstmt.setBigDecimal(4, perfilUsuario.getREFPERFILUSU().getPkVal());	//X_PEUS
					
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			
			//ejecutar la sentencia SQL
			int n = pstmt.executeUpdate();
			pstmt.close();
			
			// Returns 0 when no profile has the given key. All three columns are overwritten, so a
			// null name or description is written as null.
			return n;		
		}//end try
		catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);

			throw new TrException(ex.getMessage());
		}//end catch	
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	// -----------------------------------------------------------------------------

	// =============================================================================
	/**
	 * Método para eliminar un perfil de usuario
	 * 
	 * @param idPerUs identificador del perfil de usuario
	 * @return int número de registros eliminados
	 */
	public int eliminarPerfilUsuario(TpoPK idPerUs) throws TrException {
		//verificar si se ha recibido una conexión viva
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "eliminarPerfilUsuario(TpoPK)";
		
		//Mostrar los parámetros recibidos, si está habilitada la depuración
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idPerUs : ").append(idPerUs);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			//generar la cadena de la consulta
			StringBuffer query = new StringBuffer("DELETE FROM TR_PERFILES_USUARIOS " );
			query.append("WHERE X_PEUS = ?");
			
			//crear la sentencia SQL y asignar el valor al parametro
		    pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled() ); 
			pstmt.setBigDecimal(1, idPerUs.getPkVal());	//X_PEUS
					
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			
			//ejecutar la sentencia SQL
			int n = pstmt.executeUpdate();
			pstmt.close();
			
			// Returns 0 when no profile has the given key.
			return n;		
		}//end try
		catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);

			throw new TrException(ex.getMessage());
		}//end catch	
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	// -----------------------------------------------------------------------------

	// =============================================================================
	/**
	 * Método que procesa los parámetros recibidos y los utiliza para realizar 
	 * una consulta y devolver la lista de perfiles de usuario solicitados.  En 
	 * cualquiera de los parámetros se puede indicar "null", con lo que no se 
	 * aplicaría el criterio.
	 * 
	 * @param idPerUs identificador del perfil de usuario
	 * @param where cláusula Where
	 * @param orderBy cláusula OrderBy
	 * @return array de objeto de la clase TrPerfilUsuario con los resultados
	 */
	public TrPerfilUsuario[] obtenerPerfilUsuario(TpoPK idPerUs, ClausulaWhere where, 
			ClausulaOrderBy orderBy) throws TrException {
		//verificar si se ha recibido una conexión viva
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrPerfilUsuario[] arrayPerUs = null;
		
		//verificar si no se recibió como parámetro una clave, para inicializarla
		if (idPerUs == null)
			idPerUs = new TpoPK();
		
		// A null key was replaced above by an empty TpoPK, so the log and the parameter binding
		// below never dereference null.
		String METHOD_NAME = "obtenerPerfilUsuario(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		
		//Mostrar los parámetros recibidos, si está habilitada la depuración
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idPerUs : ").append(idPerUs);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			//generar la cadena de la cláusula Where
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			
			//generar la cadena de la cláusula OrderBy
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
						
			//generar la cadena de la consulta
			StringBuffer query = new StringBuffer("SELECT X_PEUS, ");
			query.append("C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("STMA_X_STMA, ");
			query.append("X_STMA, ");
			query.append("C_SISTEMA, ");
			query.append("D_SISTEMA ");
			query.append("FROM TR_PERFILES_USUARIOS, ");
			query.append("GN_SISTEMAS ");
			query.append(strWhere);
			// A caller's WHERE string is extended with AND, otherwise a WHERE is opened. The key
			// filter and the join condition below are always added, so the statement never runs
			// without a WHERE.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// When the bound key value is null, the "? IS NULL" branch makes this filter pass
			// every row, so one query serves both fetch-by-key and search.
			query.append("(X_PEUS = ? OR ? IS NULL) AND ");
			query.append("STMA_X_STMA = X_STMA ");
			query.append(strOrderBy);
			
			//crear la sentencia SQL y asignar los valores a los parametros
		    pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled() ); 
			// The same key value must be bound to both placeholders. If one is changed, the other
			// must follow, or the null case stops matching all rows.
			pstmt.setBigDecimal(1, idPerUs.getPkVal());					  
			pstmt.setBigDecimal(2, idPerUs.getPkVal());					  

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			
			//ejecutar la sentencia SQL
			rs = pstmt.executeQuery();
			
			// Each row becomes a profile holding a TrSistema built from the joined GN_SISTEMAS
			// columns. The system key is read from STMA_X_STMA.
			while (rs.next()) {
				TrPerfilUsuario perUs = new TrPerfilUsuario();
				
				//asignar el identificador del perfil
				perUs.setREFPERFILUSU(new TpoPK(rs.getBigDecimal("X_PEUS")));
				//asignar el Nombre
				perUs.setNOMBRE(rs.getString("C_NOMBRE"));
				//asignar la Descripción
				perUs.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				
				//información del sistema
				TrSistema stma = new TrSistema();
				//asignar el valor al objeto
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				//asignar el Código del Sistema
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				//asignar la Descripción
				stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
				
				//asignar el objeto al perfil del usuario
				perUs.setSTMA(stma);
					
				lst.add(perUs);
			}//end while
		
			rs.close();
			pstmt.close();
			
			// With no matching rows the result is a zero-length array, never null.
			arrayPerUs = new TrPerfilUsuario[lst.size()];
			arrayPerUs = (TrPerfilUsuario[])lst.toArray(arrayPerUs);
			
			return arrayPerUs;
		}//end try
		catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);

			throw new TrException(ex.getMessage());
		}//end catch		
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
	// -----------------------------------------------------------------------------
	
}//end TrPerfilUsuarioDAO
