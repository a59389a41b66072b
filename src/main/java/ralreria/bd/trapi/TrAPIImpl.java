package ralreria.bd.trapi;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.dao.TrErrorDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Base for the ralreria APIs. It holds the connection, the current user with its cached role, the
 * system id and the pooling mode, and every helper obtains and releases the connection through
 * obtenerConexion and devolverConexion.
 */
public class TrAPIImpl {

	// Configuración de logs
	protected Log log = new Log(this);
	
	/* El nombre del perfil de conexión de ralreria.
	* Se usa como nombre del datasource cuando las conexiones
	* se obtienen desde el pool.
	*/
	protected String strPerfil="ralreria.conf.perfiles.default";

	/* Variable de tipo boolean que establece si el API tendrá el autocommit a true o no.
	 * Por defecto está a true.
	 */
	protected boolean autoCommit=true;

	protected ConexionRalreria conexion=null;
	protected String strUsuario=null;
	
	/**
	 * Set only by estableceParametros, and only after comprobarSistema has found the system.
	 */
	private TpoPK idSistema=null;
	/**
	 * Role cache filled by comprobarRoles and cleared by establecerUsuarioSistema.
	 */
	private String strRol=null;
	
	protected String ROL_TR_R_USUARIO="TR_R_USUARIO";
	protected String ROL_TR_R_ADMINISTRADOR="TR_R_ADMINISTRADOR";
	
	protected String usuarioConexion=null; // usuario para la conexion al datasource
	protected String claveConexion=null; // password para la conexion al datasource
	
	// Indica si la conexión se debe mantener a lo largo de todas las llamadas al API (conexion fija = true)
	private boolean conexionFija=true;
	// indica si se usará o no pool de conexiones para los API de ralreria
	protected boolean usaPool=false;
	// Indica el número de conexiones abiertas con pool
	private int contadorConexiones=0;
	// indica si se obtendrán las conexiones desde el datasource
	protected boolean conexionDatasource=false;
	
	public final void setAutoCommit(boolean valor)
	{ autoCommit=valor;}
	

	public final boolean getAutoCommit()
	{ return autoCommit;}
	

	/**
	 * Returns false on any failure, after logging it, instead of throwing.
	 */
	public final boolean commit() 
	{
		boolean exito=false;
		try 
		{
			obtenerConexion();
			exito =  conexion.commit();
		} 
		catch (Exception ex) 
		{
			if (log.isErrorEnabled()) {
				log.error(getClass() + " commit()" + ex.getMessage());
			} 
			return exito;			
		}
		finally
		{
			devolverConexion();
		}
		
		return exito;
	}

	/**
	 * Returns false on any failure, after logging it, instead of throwing.
	 */
	public final boolean rollback() 
	{
		boolean exito = false;
		try 
		{
			obtenerConexion();
			exito = conexion.rollback();
		} 
		catch (Exception ex) 
		{
			if (log.isErrorEnabled()) {
				log.error(getClass() + " commit()" + ex.getMessage());
			} 
			return exito;
		}
		finally
		{
			devolverConexion();
		}

		return exito;
	}	
	
	/**
	 * <p>
	 * Función que indica si estamos en acceso administrador (entendiendo como tal acceso con usuario/password frente a sistemas externos) o normal (utilizando usuario de aplicación)
	 * Por defecto devuelve que estamos en normal (valor 0). Las subclases pueden sobrescribir este método.
	 * </p>
	 * 
	 * @return 0 si estamos en normal, 1 si estamos en administrador	 
	 */
	protected int getTipoAcceso()
	{
		// por defecto estamos en normal
		log.info("getTipoAcceso() TrAPIImpl");
		return 0;
	}

	/**
	 * Ends the transaction according to autoCommit, committing if true and rolling back if false,
	 * then kills the connection. Any error is ignored.
	 */
	public final void cerrarSesion()
	{
		try
		{
			obtenerConexion();
			
			log.info("Dentro del método cerrarSesion()");
			if (conexion!=null)
			{
				if (autoCommit)
				{
					conexion.commit();
					conexion.kill();
				}
				else
				{
					conexion.rollback();
					conexion.kill();
				}
			}
		}
		catch(Exception e)
		{
			// los errores al cerrar la sesión se ignoran
		}
		finally
		{
			devolverConexion();			
		}
	}

	/**
	 * Like cerrarSesion(), but the caller chooses commit or rollback.
	 */
	public final void cerrarSesion(boolean hacerCommit)
	{
		try
		{
			obtenerConexion();
			
			log.info("Dentro del método cerrarSesion(" + hacerCommit + ")");
			
			if (conexion!=null)
			{
				if (hacerCommit)
				{
					conexion.commit();
					conexion.kill();
				}
				else
				{
					conexion.rollback();
					conexion.kill();
				}
			}
		}
		catch (Exception e)
		{
			// los errores al cerrar la sesión se ignoran
		}
		finally
		{
			devolverConexion();	
		}
	}

	

	public final boolean hayConexion()
	{
		log.info("Dentro del método hayConexion()");
		boolean hay=false;
		
		try
		{
			obtenerConexion();
			
			if (conexion==null) return false;
			hay = conexion.hayConexion();			
		}
		catch(TrException ex)
		{
			if (log.isErrorEnabled()) 
				log.error(getClass() + " hayConexion()", ex.getMessage());
			return hay;
		}
		finally
		{
			devolverConexion();						
		}
		return hay;
	}


	/**
	 * <p>
	 * Método para comprobar el rol del usuario.
	 * </p>
	 * 
	 * @param rol
	 * @return true indicando que el usuario tiene ese rol
	 * @throws TrException
	 */
	protected final boolean comprobarRoles(String rol) throws TrException 
	{
		// Checked before obtenerConexion, which would fail on a null conexion.
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String existe=null;

		final String METHOD_NAME = "comprobarRoles(String)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("rol : ").append(rol);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			Connection conn = obtenerConexion();
			
			// This reads as strRol == null || (strRol is not ADMINISTRADOR && strRol is not rol).
			// The database is skipped when the cached role is the administrator role or the
			// requested one.
			if ((strRol==null) || ((!strRol.equals(ROL_TR_R_ADMINISTRADOR)))&&(!strRol.equals(rol)))
			{
				StringBuffer perfilesUsu = new StringBuffer("SELECT DISTINCT C_NOMBRE ");
				perfilesUsu.append("FROM TR_PERFILES_USUARIOS P_U, ");
				perfilesUsu.append("TR_USUARIOS_X_PERFILES_USUARIO UPU ");
				perfilesUsu.append("WHERE ");
				perfilesUsu.append("P_U.X_PEUS = UPU.PEUS_X_PEUS ");
				perfilesUsu.append("AND UPU.USUA_C_USUARIO = ? ");
				perfilesUsu.append("AND (P_U.STMA_X_STMA = ? OR P_U.STMA_X_STMA = ?) ");
				perfilesUsu.append("AND (P_U.C_NOMBRE = ? OR P_U.C_NOMBRE = 'TR_R_ADMINISTRADOR') ");
				// A profile bound to the caller's system or to the default system counts, and
				// TR_R_ADMINISTRADOR always satisfies the check. Rows come in name order and only
				// the first is kept, so a user holding both TR_R_ADMINISTRADOR and TR_R_USUARIO
				// caches TR_R_ADMINISTRADOR ('A' sorts before 'U'), and later checks for any role
				// skip the database.
				perfilesUsu.append("ORDER BY C_NOMBRE");
				
				pstmt = TrUtil.createPreparedStatement(conn,
						perfilesUsu, log.isInfoEnabled());
				pstmt.setString(1, strUsuario);
				// idSistema must already be set by estableceParametros.
				pstmt.setBigDecimal(2, idSistema.getPkVal());
				TpoPK stmaDef = getSistemaPorDefecto();
				pstmt.setBigDecimal(3, stmaDef != null ? stmaDef
						.getPkVal() : null);
				pstmt.setString(4, rol);
				if (log.isInfoEnabled())
					log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

				rs = pstmt.executeQuery();
				if (rs.next())
				{
					existe= rs.getString(1);
				}
				rs.close();
				pstmt.close();

				if (existe==null) 
				{ 
				
					// puede que sea un usuario ORACLE... 
					String esOracle = null;
					log.info("El usuario " + strUsuario + " no tiene el rol " + rol + " en TR_USUARIOS_X_PERFILES_USUARIO");
					
					// The Oracle fallback runs only in administrator access; the base class always
					// answers 0, so only a subclass can turn it on.
					if (getTipoAcceso() == 1) 
					// estamos en administracion (o sea, que manejamos usuario/password frente a usuario de la BBDD Oracle)
					{
						log.info("Comprobamos si es un usuario ORACLE y lo tiene en DBA_ROLE_PRIVS");
		
						// comprobamos si es un usuario ORACLE
						StringBuffer username = new StringBuffer("SELECT DISTINCT 'S' ");
						username.append("FROM ALL_USERS ");
						// The user name is bound as a LIKE pattern, so any '%' or '_' in it acts
						// as a wildcard.
						username.append("WHERE USERNAME LIKE ?");
		
						pstmt = TrUtil.createPreparedStatement(conn,
								username, log.isInfoEnabled());
		
						pstmt.setString(1, strUsuario);
		
						if (log.isInfoEnabled()) 
						{
							log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
						}
		
						rs = pstmt.executeQuery();
						if (rs.next())
						{
							esOracle= rs.getString(1);
						}
						rs.close();
						pstmt.close();
		
						
						if (esOracle != null)
						{ 
							// en caso de ser un usuario ORACLE, ver si tiene el rol en DBA_ROLE_PRIVS y quedarse con
							// el primero por orden de nombre
							log.info("Es un usuario ORACLE");
		
							String veDBA = null;
							
							// Miramos si tenemos acceso a la tabla DBA_ROLE_PRIVS...
							StringBuffer dbarole = new StringBuffer("SELECT 'S' FROM USER_TAB_PRIVS ");
							dbarole.append("WHERE TABLE_NAME = 'DBA_ROLE_PRIVS' ");
							dbarole.append("AND PRIVILEGE = 'SELECT'");
		
							pstmt = TrUtil.createPreparedStatement(conn,
									dbarole, log.isInfoEnabled());
		
		
							if (log.isInfoEnabled()) 
							{
								log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
							}
		
							rs = pstmt.executeQuery();
							if (rs.next())
							{
								veDBA= rs.getString(1);
							}
		
							rs.close();
							pstmt.close();
		
		
							// sólamente si tiene acceso a DBA_ROLE_PRIVS hará la siguiente consulta:
							if (veDBA != null)
							{
								log.info("Tiene permisos para ver la tabla DBA_ROLE_PRIVS");
		
								// A direct grant of TR_R_USUARIO or TR_R_ADMINISTRADOR returns
								// that role. Any other granted role returns the requested role or
								// TR_R_ADMINISTRADOR when that role holds it, which resolves one
								// level of role nesting. The first row in ascending order is kept.
								StringBuffer rolesDBA = new StringBuffer("SELECT CASE DBARP.GRANTED_ROLE ");
								rolesDBA.append("WHEN 'TR_R_USUARIO' THEN DBARP.GRANTED_ROLE ");
								rolesDBA.append("WHEN 'TR_R_ADMINISTRADOR' THEN DBARP.GRANTED_ROLE ");
								rolesDBA.append("ELSE DBARP3.GRANTED_ROLE END as ROL ");
								rolesDBA.append("FROM DBA_ROLE_PRIVS DBARP LEFT OUTER JOIN ");
								rolesDBA.append("(SELECT DISTINCT DBARP2.GRANTEE, DBARP2.GRANTED_ROLE  ");
								rolesDBA.append("FROM DBA_ROLE_PRIVS DBARP2 ");
								rolesDBA.append("WHERE DBARP2.GRANTED_ROLE = ? ");
								rolesDBA.append("OR DBARP2.GRANTED_ROLE = 'TR_R_ADMINISTRADOR') DBARP3 ");
								rolesDBA.append("ON DBARP.GRANTED_ROLE = DBARP3.GRANTEE ");
								rolesDBA.append("WHERE DBARP.GRANTEE = ? ");
								rolesDBA.append("AND (DBARP.GRANTED_ROLE = ? ");
								rolesDBA.append("OR DBARP.GRANTED_ROLE = 'TR_R_ADMINISTRADOR' ");
								rolesDBA.append("OR DBARP3.GRANTEE IS NOT NULL) ");
								rolesDBA.append("ORDER BY ROL ASC");
		
								pstmt = TrUtil.createPreparedStatement(conn,
										rolesDBA, log.isInfoEnabled());
		
								pstmt.setString(1, rol);
								pstmt.setString(2, strUsuario);
								pstmt.setString(3, rol);
		
								if (log.isInfoEnabled()) 
								{
									log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
								}
		
								rs = pstmt.executeQuery();
		
								if (rs.next())
								{
									existe=rs.getString(1);
								}
		
								rs.close();
								pstmt.close();
							}
						}
					}
				}
				
				if (existe == null)
				{
					throw gestionError(-20000L);
				}
				
				// Caches the role that was found, which decides whether later checks reach the
				// database.
				strRol=existe;
			}
		} catch (SQLException ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			// Any SQL failure is reported with the same error as a missing role.
			throw gestionError(-20000L);
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}

		return true;
	}
	
	/**
	 * <p> Este método comprueba que existe el procedimiento que llega por
	 * parámetro. Además se podrá comprobar si dicho procedimiento está
	 * bloqueado
	 * </p>
	 * 
	 * @param idDefProc, código del procedimiento
	 * @param comprobarBloqueo, avisa de si se comprueba el bloqueo
	 * @return boolean 
	 * @exception TrException si no existe o está bloqueado por otro usuario
	 */
	protected final boolean comprobarDefProcedimiento(TpoPK idDefProc, boolean comprobarBloqueo) throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}	
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		BigDecimal tipEv = null;
		String userBlq = null;
		
		try{
			Connection conn = obtenerConexion();
			
			// A null id is replaced so the bind below has an object to read; the lookup then
			// decides whether error -20003 applies.
			if (idDefProc == null)
				idDefProc = new TpoPK();			
		
			pstmt = conn.prepareStatement("SELECT X_TIEV, USUA_C_USUA_BLQ FROM TR_TIPOS_EVOLUCIONES WHERE X_TIEV" + " =?");
			
			pstmt.setBigDecimal(1, idDefProc.getPkVal());
			
			rs = pstmt.executeQuery();
		
			if (rs.next()) {
				tipEv = rs.getBigDecimal("X_TIEV");
				userBlq = rs.getString("USUA_C_USUA_BLQ");
			}
				
			rs.close();
			pstmt.close();			
		
			if (tipEv == null)
			{
				throw gestionError(-20003L);
			}
			
			if (comprobarBloqueo)
			{
				// en el caso de que comprobarBloqueo sea true, habrá que hacer algo más que simplemente comprobar la existencia del procedimiento
			
				if(userBlq != null)
				{
					// Si la columna USUA_C_USUA_BLQ contiene un valor, es porque el proceso está bloqueado. La variable userBlq nos dice 
					// qué usuario tiene el bloqueo, por lo tanto, si es distinto de nuestro usuario, entonces el proceso está bloqueado, lo 
					// que quiere decir que no podremos iniciar ninguna evolución cuyo id proceso sea igual a idDefProc.
					if(!userBlq.equalsIgnoreCase(strUsuario))
					{
						throw gestionError(-20125L);
					}
				}
			}
		} catch (java.sql.SQLException ex) {
			throw new TrException(ex.getMessage());			
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();			
		}
				
		return true;
	}
	
	/**
	 * <p> Este método gestiona un error dentro de los Api's
	 * </p>
	 * 
	 * @param numError, código del error
 	 * @return TrException 
	 * @exception TrException
	 */	
	protected final TrException gestionError(long numError) throws TrException
	{
		try
		{
			obtenerConexion();			
			
			TrErrorDAO errorDAO = new TrErrorDAO(conexion);
			return errorDAO.gestionError(numError);
			
		}
		catch(TrException ex)
		{
			throw ex;
		}
		finally
		{
			devolverConexion();			
		}
	}

	/**
	 * <p>
	 * Comprobar que existe el sistema
	 * </p>
	 * 
	 * @param idSistema
	 * @return true si existe el sistema
	 * @throws TrException si no existe el sistema
	 */	
	protected final boolean comprobarSistema(TpoPK idSistema) throws TrException {

		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		BigDecimal stma = null; 
		final String METHOD_NAME = "comprobarSistema(TpoPK)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idSistema : ").append(idSistema);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			Connection conn = obtenerConexion();

			StringBuffer query = new StringBuffer("SELECT X_STMA ");
			query.append("FROM GN_SISTEMAS ");
			query.append("WHERE X_STMA=?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal( 1, idSistema.getPkVal() );
			
			if (log.isInfoEnabled())
				log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery(); 			
			if (rs.next())
				stma = rs.getBigDecimal(1);
			
			rs.close();
			pstmt.close();

			if (stma==null)
			{
				throw gestionError(-20999L);
			}

		} catch (SQLException ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();			
		}
		return true;
	}		


	/**
	 * <p> Hace una consulta en TR_EXPEDIENTES para comprobar que existe el expediente
	 * cuyo identificador coincide con el valor de 'idExpediente'
	 * Además comprueba si el expediente está archivado o no.
	 * </p>
	 * 
	 * @param idExpediente: identificador del expediente a comprobar, archivado: si es nulo sólo se comprueba la existencia del expediente, si es 'S', se comprueba que esté archivado y si es una 'N' que no lo esté.
	 * @return true si existe el expediente y cumple la condición de archivado; false si archivado no es nulo, 'S' ni 'N'. Si no existe el expediente o no cumple la condición se lanza una excepción.
	 */
	protected final boolean comprobarExpediente(TpoPK idExpediente, String archivado) throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		BigDecimal exp = null;	
		Timestamp fechaArch = null;	
		boolean exito = false;
		
		try{
			Connection conn = obtenerConexion();
			
			// A null id is replaced so the bind below has an object to read; the lookup then
			// decides whether error -20001 applies.
			if (idExpediente == null)
				idExpediente = new TpoPK();			
		
			pstmt = conn.prepareStatement("SELECT X_EXPE, F_ARCHIVO  FROM TR_EXPEDIENTES WHERE X_EXPE" + "=?");
		
			pstmt.setBigDecimal(1, idExpediente.getPkVal());
			
			rs = pstmt.executeQuery();
		
			if (rs.next())
			{	
				exp = rs.getBigDecimal("X_EXPE");
				fechaArch = rs.getTimestamp("F_ARCHIVO");
			}
	
			rs.close();
			pstmt.close();			
		
			if (exp == null)
			{
				throw gestionError(-20001L);
			}
			
			// si la variable archivado es null, no será necesario comprobar el estado del expediente, por lo tanto se devolverá true
			if (archivado == null)
			{
				exito = true;
			}
			// si archivado es una 'S', la columna F_ARCHIVO debe tener una fecha
			else if (archivado.equalsIgnoreCase("S"))
			{
				if (fechaArch == null)
				{
					throw gestionError(-20142L);
				}
				else
					exito = true;
			}
			// si archivado es una 'N', la columna F_ARCHIVO debe ser null
			else if(archivado.equalsIgnoreCase("N"))
			{
				if(fechaArch != null)
				{
					throw gestionError(-20132L);
				}
				else
					exito = true;
			}
		} catch (java.sql.SQLException ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} 
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();			
		}
		
		return exito;
	}
	
	
	/**
	 * <p>
	 * Función que obtiene el sistema por defecto, definido en la constante TRSTMA
	 * </p>
	 * 
	 * @return TpoPK con el id del sistema. 
	 */
	protected final TpoPK getSistemaPorDefecto() {

		if (conexion == null)
			return new TpoPK();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TpoPK idStma = new TpoPK();
		// When the TRSTMA constant is missing, null is bound; C_SISTEMA = NULL matches no row, and
		// the result is an empty TpoPK.
		String stmaPorDefecto = getGnFuValor("TRSTMA");
		final String METHOD_NAME = "getSistemaPorDefecto()";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			log.info("Después de ejecutar getGnFuValor(\"TRSTMA\")", METHOD_NAME);
		}
		try {
			Connection conn = obtenerConexion();

			StringBuffer query = new StringBuffer("SELECT X_STMA FROM GN_SISTEMAS WHERE C_SISTEMA = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setString(1, stmaPorDefecto);
			if (log.isInfoEnabled())
				log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();
			if (rs.next())
				idStma.setPkVal(rs.getBigDecimal(1));
			rs.close();
			pstmt.close();

		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			ex.printStackTrace();
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();						
		}
		if(log.isInfoEnabled())
			log.info("return "+idStma, METHOD_NAME);
		return idStma;
	}


	/**
	 * <p>
	 * Función que devuelve el valor de la constante global cuyo código coincide con
	 * el parámetro 'cod'
	 * </p>
	 * 
	 * @param cod, código de la constante
	 * @return valor de la constante cuyo código es coincidente con el parámetro 'cod' 
	 */
	private final String getGnFuValor(String cod) {

		if (conexion == null)
			return null;

		String valor = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		final String METHOD_NAME = "getGnFuValor(String)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
		}

		try {
			Connection conn = obtenerConexion();

			StringBuffer query = new StringBuffer("SELECT V_CONSTANTE ");
			query.append("FROM GN_CONSTANTES ");
			query.append("WHERE C_CONSTANTE = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setString(1, cod);
			if (log.isInfoEnabled())
				log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();
			if (rs.next())
				valor = rs.getString(1);
			rs.close();
			pstmt.close();

		} catch (Exception ex) {
			
			if (log.isErrorEnabled())
				log.error(ex);
			ex.printStackTrace();
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();			
		}

		if(log.isInfoEnabled())
			log.info("return "+valor, METHOD_NAME);
		return valor;
	}


	/**
	 * <p> Establecer el usuario del sistema
	 * 
	 * @param usuario
	 * @throws TrException si el usuario no es correcto
	 */	
	  public void establecerUsuarioSistema(String usuario) throws TrException
	  {
		  if (conexion==null)
			  throw new TrException("Se ha perdido la conexión");

		// The previous user and role are restored on any failure, so a rejected user leaves the
		// earlier identity in place.
		String userAux =strUsuario;
		  String rolAux = strRol;
		  try
		  {
			  obtenerConexion();
			  
			  strUsuario=usuario;
			  // Clearing the role forces comprobarRoles to query the database instead of trusting
			  // a role cached for the previous user.
			  strRol=null;

			  comprobarRoles(ROL_TR_R_USUARIO); // aqui sí es necesario comprobar que el rol de usuario esté en la bbdd

		  }
		  catch (TrException ex)
		  {
			  strUsuario=userAux;
			  strRol=rolAux;
			  throw new TrException("Error al establecer Usuario: " + ex.getMessage());
		  }
		  catch (Exception ex)
		  {
			  strUsuario=userAux;
			  strRol=rolAux;
			  throw new TrException("Error al establecer Usuario: " + ex.getMessage());

		  }
		  finally
		  {
			  devolverConexion();			  
		  }		  
		  
	  }

	  /**
	 * <p> Obtiene el usuario del sistema y su rol
	 * </p>
	 * 
	 * @param rol
	 * @return usuario
	 */	
	  public String obtenerUsuarioSistema(TpoString rol)
	  {
		  // The role is null until a role check has succeeded for this user.
		  if (rol!=null) rol.setStrVal(strRol);
		  return strUsuario;  
	  }

	  /**
	 * <p> Obtiene el usuario de la conexión puesto que los usuarios de ralreria no están necesariamente
	 * relacionados con los usuarios de la BD.
	 * </p>
	 * 
	 * @return usuario de la conexión sin la parte a partir de '@', o null si no hay conexión o hay un error
	 */	
	protected final String obtenerUsuarioConexion()
	{
		final String METHOD_NAME = "obtenerUsuarioConexion()";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
		}
		String user;
		
		try
		{
			if (conexion==null) return null;

			Connection conn = obtenerConexion();
			
			user="";
			// Drops everything from the first '@', so "usr@srv" becomes "usr"; a name without '@'
			// is returned as it is.
			String nombreCompleto=conn.getMetaData().getUserName();
			if (nombreCompleto.indexOf("@")>-1)
				user=nombreCompleto.substring(0,nombreCompleto.indexOf("@"));
			else
				user=nombreCompleto;
			
			if(log.isInfoEnabled())
				log.info("return "+user, METHOD_NAME);
			return user;
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
				log.error(ex);
			return null;
		}
		finally
		{
			devolverConexion();			
		}
	}


	  /**
	  * <p>
	  * Se encarga de rellenar los parámetros necesarios para el buen funcionamiento
	  * de la clase TrAPIImpl. Entre ellos se rellena el id del sistema.
	  * Si el valor de idStma es nulo se lanza un error.
	  * </p>
	  * 
	  * 
	  * @param idStma, identificador del sistema que convoca al API de ralreria
	  * @throws TrException indicando el error que se haya producido.
	  */
 	protected final void estableceParametros(TpoPK idStma) throws TrException
	{
 		final String METHOD_NAME = "estableceParametros(TpoPK)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idStma : ").append(idStma);
			log.info(sb.toString(), METHOD_NAME);
		}
		// verificar que exista el sistema
		 if (idStma.getPkVal()!=null)
		 {
			 comprobarSistema(idStma);
			 idSistema = idStma;
		 }
		 else
		 {
			 throw gestionError(-20999L);
		 }
	}
	
 	/**
	 * Método que obtiene una conexión 
	 */
	protected synchronized Connection obtenerConexion() throws TrException
	{
		/*
		 * Si no se usa pooling de conexiones, o se usa con conexión fija ya establecida,
		 * TrAPIImpl obtendrá directamente la conexión asociada al API.
		 */
		if (usaPool)
		{
			/*
			 * Con pooling y conexión variable se usa el contador de conexiones para
			 * no establecer una nueva conexión si ya hay una abierta.
			 */
			if (!conexionFija || conexion.getConexion() == null)
			{
				contadorConexiones++;
				if(!conexion.hayConexion())
				{
					log.debug("Obtenemos la conexión, el api está usando pool sin conexión fija");
					if (conexionDatasource)
					{
						log.debug("Obtenemos la conexión desde el datasource " + strPerfil);
						if(usuarioConexion != null && claveConexion != null)
						{
							conexion.establecerPooledConexion(strPerfil, usuarioConexion, claveConexion);
						}
						else
						{
							conexion.establecerPooledConexion(strPerfil);
						}
					}
					else
					{
						log.debug("Obtenemos la conexión con pool usando properties " + conexion.getParametrosConexion().getPerfilConexion() );
						conexion.establecerConexion(conexion.getParametrosConexion());
					}
				}
			}
		}
		return conexion.getConexion();
	}
	
	/**
	 * Método que dejará liberada la conexión en el caso de que hubiera un error o al haber terminado de usar la conexión
	 * ya sea de tipo pooling o conexión fija.
	 */
	protected synchronized void devolverConexion()
	{
		devolverConexion(false);
	}
	
	/**
	 * Método que dejará liberada la conexión en el caso de que hubiera un error o al haber terminado de usar la conexión
	 * ya sea de tipo pooling o conexión fija.
	 * 
	 */
	protected synchronized void devolverConexion(boolean forzarCerrado)
	{
/*
 * 	Método que cierra la conexión o baja el contador de uso de la misma, sólo cuando se usa
 * pooling sin conexión fija.
 */
		if(usaPool)
		{
			if(!conexionFija)
			{
				contadorConexiones--;
				if(contadorConexiones == 0 || forzarCerrado)
				{
					log.debug("Devolvemos la conexión, el api está usando pool sin conexión fija");		
					contadorConexiones=0;
					conexion.commit();
					conexion.kill();
				}
			}
		}
	}
	

	/**
	 * Método que permite registrar en el API que se usará una o varias conexiones. 
	 * Sólo tiene efecto si se usa pool de conexiones.
	 * @param fija fija = true conexión única, fija = false trafico de conexiones con pool.
	 * 
	 */
	public synchronized void establecerConexionFija(boolean fija)
	{
		try
		{
			if (usaPool)
			{
				conexionFija = fija;
			}
			else
			{
				// Without pool the flag is left unchanged, and obtaining and releasing below do
				// nothing.
				log.warn("establecerConexionFija: Este método no tiene efecto ya que no se está usando un datasource o el properties de conexión tiene la propiedad usaPool a false o no existe");			
			}
			obtenerConexion();
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage());				
		}
		finally
		{
			// Si cambiamos de fija a NO fija y nos hemos quedado con algún contador,
			// habrá que cerrar la conexión.
			devolverConexion(fija ? false : true);
		}		
	}

	
	/**
	 * Indica si el API está usando una conexión fija.
	 * 
	 * @return conexionFija
	 */
	public synchronized boolean obtenerEstadoConexionFija() 
	{
		return conexionFija;
	}

	public boolean isConexionFija() {
		return this.obtenerEstadoConexionFija();
	}

	public void setConexionFija(boolean cnxFija) {
		this.establecerConexionFija(cnxFija);
	}

	public void setUsuarioConexion(String usuarioConexion) {
		this.usuarioConexion = usuarioConexion;
	}

	public void setClaveConexion(String claveConexion) {
		this.claveConexion = claveConexion;
	}
	
	/**
	 * Indica si el API obtiene las conexiones desde el datasource.
	 * 
	 * @return conexionDatasource
	 */
	public boolean isConexionDatasource() {
		return this.conexionDatasource;
	}

	/**
	 * Método que hay que llamar si se va a usar la conexión de tipo 
	 * datasource.
	 * 
	 * @param conexionDatasource conexionDatasource
	 */
	public void setConexionDatasource(boolean conexionDatasource) {
		this.conexionDatasource = conexionDatasource;
	}
	
	public void setUsaPool(boolean usaPool)
	{
		this.usaPool = usaPool;
	}
}
