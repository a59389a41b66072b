package ralreria.bd;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import ralreria.bd.pool.GestorPoolConexiones;
import ralreria.bd.sec.OraSecuencia;
import ralreria.bd.sec.PostgreSQLSecuencia;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Conexi?n a la base de datos para poder cualquier tipo
 * de consultas o modificaciones de la misma. Para este acceso
 * utiliza la interfaz JDBC.
 */
public class Conexion implements Serializable {
	/**
	 * Single JDBC connection owned by this object. It is null until setConexion or one of the
	 * establecer methods succeeds, and null again after kill or a failed establecerConexion.
	 */
	private Connection conexion = null;
	
	//** Contiene los par?metros necesarios para establecer una conexi?n a una Base de datos.  */
	protected ParametrosConexion parametrosConexion;
	
	//** Para almacenar el tipo de driver the JDBC utilizado.  */
	protected String strClassDriver;
	
	//** Para almacenar el URL usado por el driver.             */
	protected String strUrlDriver;
	
	private Log log;	

	/**
	 * Constructor por defecto.
	 */
	public Conexion() {
		log = new Log(this.getClass().getName());
		this.conexion = null;
		this.parametrosConexion = null;
		this.strClassDriver = "";
		this.strUrlDriver = "";
	}

	/**
	 * Establece la conexion.
	 *
	 * @param conn es el objeto Connection en el que sera establecida la conexion.
	 * @return true si la conexion ha sido establecioda, false en caso contrario.
	 */
	public boolean setConexion(Connection conn) {
		boolean bRes = false;
		if(conn == null) {
			bRes = false;
		} else {
			conexion = conn;
			bRes = true;
		}
		return bRes;
	}

	/**
	 * Devuelve el objecto Connection de la conexion establecida.
	 *
	 * @return object java.sql.Connection
	 */
	public Connection getConexion() {
		return conexion;
	}

	/**
	 * Establece una conexion con una base de datos.
	 * A diferencia de otras clases, este m?todo tiene par?metros.
	 *
	 * @param  param Estructura con los valores necesarios para realizar la conexi?n.
	 *
	 * @return  True si la conexi?n se ha podido establecer, false en caso contrario.
	 */
	public boolean establecerConexion(ParametrosConexion param) {

		log.debug("Intentamos crear la conexi\u00F3n");
		boolean bRes = true;
		// A null param returns false and leaves any current connection untouched.
		if(param == null) {
			bRes = false;
		} else {
			try {
				// The parameters are kept before the driver is loaded, so they stay set even when
				// the attempt then fails.
				parametrosConexion = param;
				// The driver is loaded through the thread context class loader when there is one,
				// and through this class's loader otherwise.
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				
				// Initialising the driver class lets it register with DriverManager.
				// getClassDriver must have been set beforehand, as
				// CreadorConexion.establecerTipoAcceso does. Otherwise the empty default raises
				// ClassNotFoundException, which is caught and gives false.
				if (loader != null)
					Class.forName(getClassDriver(), true, loader);
				else
					Class.forName(getClassDriver());
				
				//Si no usamos pool
				if(!param.isUsaPool()){
					log.debug("No estamos usando pool, creamos la conexi\u00F3n est\u00E1tica");
					conexion =
						DriverManager.getConnection(
							getUrlDriver(),
							param.getStrUsuario(),
							param.getStrClave());
				}
				else{
					log.debug("Usamos pool de conexiones con properties");
					GestorPoolConexiones.addPoolPerfil(param.getPerfilConexion(), getUrlDriver(),
							param.getStrUsuario(), param.getStrClave(), param.getMaxConexionesActivas(), param.getMaxEsperaConexion(), param.getMaxConexionesOciosas());
					conexion = GestorPoolConexiones.getConnectionPool(param.getPerfilConexion());
				}
				// Every successful path turns autocommit off, so callers must call commit or
				// rollback explicitly.
				log.debug("Conexi\u00F3n creada correctamente");
				//** Autocommit desabilitado por defecto */
				conexion.setAutoCommit(false);

			} catch(TrException ex) {
                // Error code 1017 only changes the log text. Every catch branch clears the
                // connection and returns false.
                if(ex.getErrorCode() == 1017) {
                	log.debug("El usuario o la clave son incorrectas.");
                } else {
                	log.debug("Se ha producido el siguiente error en la conexi\u00F3n:'"+ ex.getMessage() + "'.");
                }
				conexion = null;
				bRes   = false;
			} catch(SQLException ex) {
                if(ex.getErrorCode() == 1017) {
                	log.debug("El usuario o la clave son incorrectas.");
                } else {
                	log.debug("Se ha producido el siguiente error en la conexi\u00F3n:'"+ ex.getMessage() + "'.");
                }
				conexion = null;
				bRes   = false;
			} catch(ClassNotFoundException ex) {
				log.debug("Se ha producido el siguiente error en la conexi\u00F3n:'"+ ex.getMessage() + "'.");
				ex.printStackTrace();
				conexion = null;
				bRes   = false;
			}
		}
		return bRes;
	}

	/**
	 * Establece una conexion a partir de un DataSource dado.
	 *  Parametros de la conexion registrados en el servidor
	 * @param  strPerfil nombre del DataSource registrado en el servidor.
	 *
	 * @return  True si la conexi?n se ha podido establecer, false en caso contrario.
	 */
	public boolean establecerPooledConexion(String strPerfil) {

		try {
			log.debug("Establecemos la conexi\u00F3n con datasource: " + strPerfil);
			Context ctx = new InitialContext();
			DataSource ds =null;

			// Any failure returns false: lookup, cast or getConnection. If it fails before the
			// assignment, the previous connection is kept.
			ds = (DataSource)ctx.lookup(strPerfil);
			conexion = ds.getConnection();
			conexion.setAutoCommit(false);
			log.debug("Se estableci\u00F3 la conexi\u00F3n con el DataSource " + strPerfil);
			return true;
		} catch(Exception ex) {
			log.debug("No se estableci\u00F3 la conexi\u00F3n con el datasource: " + strPerfil);
			log.error(ex.getMessage());
			return false;
		}
	}

	/**
	 * Establece una conexion a partir de un DataSource dado.
	 *  Parametros de la conexion registrados en el servidor
	 * @param strPerfil nombre del DataSource registrado en el servidor.
	 *  @param	String strUsr.-Usuario de la conexion
	 *	@param  String strPwd.-Contrase?a de la conexion
	 * @return  True si la conexi?n se ha podido establecer, false en caso contrario.
	 */
	public boolean establecerPooledConexion(String strPerfil,String strUsr,String strPwd) {

		try {
			log.debug("Establecemos la conexi\u00F3n con datasource: " + strPerfil );
			Context ctx = new InitialContext();
			DataSource ds =null;

			ds = (DataSource)ctx.lookup(strPerfil);
			conexion = ds.getConnection(strUsr,strPwd);
			conexion.setAutoCommit(false);
			log.debug("Se estableci\u00F3 la conexi\u00F3n con el DataSource " + strPerfil);
			return true;
		} catch(Exception ex) {
			log.debug("No se estableci\u00F3 la conexi\u00F3n con el datasource: " + strPerfil);
			log.error(ex.getMessage());
			return false;
		}
	}

	/**
	 * Cierra la conexion y libera los recursos usados.
	 */
	public void kill() {
		// Closes only an open connection. The field is cleared even when close throws, so repeated
		// calls do nothing.
		try {
			if (conexion != null && !conexion.isClosed()) {
				conexion.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		conexion = null;
		
	}

	/**
	 * Establece el objeto de los par?metros.
	 *
	 * @param _parametrosConexion nuevo ParametrosConexion.
	 */
	public void setParametrosConexion(ParametrosConexion _parametrosConexion) {
		this.parametrosConexion = _parametrosConexion;
	}

	/**
	 * Devuelve el objeto de los par?metros.
	 *
	 * @return parametrosConexion ParametrosConexion.
	 */
	public ParametrosConexion getParametrosConexion() {
		return parametrosConexion;
	}

	/**
	 * Hace un commit en la base de datos.
	 *
	 * @return true si la operacion se ha realizado.
	 */
	public boolean commit() {
		
		// Both commit and rollback return false when there is no connection or the driver throws
		// SQLException.
		if(conexion == null) {
			return false;
		}

		boolean bRes = true;
		try {
			conexion.commit();
		} catch(SQLException ex) {
			bRes = false;
            ex.printStackTrace();

		}
		return bRes;
	}

	/**
	 * Hace un rollback en la base de datos.
	 *
	 * @return true si la operacion se ha realizado.
	 */
	public boolean rollback() { 
		
		if(conexion == null) {
			return false;
		}

		boolean bRes = true;
		try {
			conexion.rollback();
		} catch(SQLException ex) {
			bRes = false;
            ex.printStackTrace();
		}
		return bRes;
	}

	/**
	 * Establece el tipo de driver soportado por la base de datos.
	 *
	 * @param _strClassDriver tipo de driver.
	 */
	public void setClassDriver(String _strClassDriver) {
		strClassDriver = _strClassDriver;
	}

	/**
	 * Devuelve el tipo de driver soportado por la base de datos.
	 *
	 * @return strClassDriver tipo de driver.
	 */
	public String getClassDriver() {
		return strClassDriver;
	}


	/**
	 * Establece el URL usado por el driver.
	 *
	 * @param _strUrlDriver URL del driver.
	 */
	public void setUrlDriver(String _strUrlDriver) {
		strUrlDriver = _strUrlDriver;
	}

	/**
	 * Devuelve el URL usado por el driver.
	 *
	 * @return strUrlDriver URL del driver.
	 */
	public String getUrlDriver() {
		return strUrlDriver;
	}

	/**
	 * Devuelve el estado del autocommit.
	 *
	 * @return true si el autocommit esta en true, false en caso contrario.
	 */
	public boolean getAutoCommit() {
		// No connection and an SQLException both give false, so false cannot be told apart from
		// autocommit really being off.
		boolean status = true;
		if(conexion == null) {
			return false;
		} else {
			try {
				status = conexion.getAutoCommit();
			} catch(SQLException ex) {
				status = false;
			}
			return status;
		}
	}

	/**
	 * Establece el estado del autocommit.
	 *
	 * @param b nuevo estado del autocommit.
	 */
	public void setAutoCommit(boolean b) {
		// Does nothing, silently, when there is no connection or the driver rejects the change.
		if(conexion == null)
			return;

		try {
			conexion.setAutoCommit(b);
		} catch(SQLException ex) {
		    return;
		}
	}
	
	/**
	 * Obtiene el valor siguiente de una secuencia identificada con el nombre pasado
	 * como par?metro.
	 * Utiliza la conexi?n actual.
	 * 
	 * @param seq Nombre de la Secuencia.
	 * @return BigDecimal El siguiente valor de la secuencia.
	 * @throws TrException Excepcion Ralreria
	 */
	public BigDecimal obtenerValorSecuencia(String seq) throws TrException {
		
		BigDecimal id=null;
		
		if (conexion==null)
			throw new TrException("Se ha perdido la conexi\u00F3n");
		
		try
		{
			// Chooses by product name, ignoring case. A database that is neither Oracle nor
			// PostgreSQL returns null instead of throwing. Errors are rethrown as TrException
			// carrying only the message.
			String tipoBD=this.conexion.getMetaData().getDatabaseProductName();
			tipoBD = tipoBD.toUpperCase();
			
			if (tipoBD.equalsIgnoreCase("ORACLE"))
				id=OraSecuencia.obtenerValorSecuencia(conexion,seq);
			else if (tipoBD.equalsIgnoreCase("POSTGRESQL"))
				id=PostgreSQLSecuencia.obtenerValorSecuencia(conexion,seq);
			
		} catch(Exception ex) {
			throw new TrException(ex.getMessage());
		}		

		return id;
	}
	
	/**
	 * Obtiene la fecha del servidor de BD
	 * 
	 * @return Timestamp fecha.
	 */
	public Timestamp obtenerFechaBD() {
		// Returns null when the query gives no row or anything fails. A missing connection ends up
		// logged and returns null.
		Timestamp fecha = null;
		try{
			String query = null;
			String tipoBD = this.conexion.getMetaData().getDatabaseProductName();
	
			if (tipoBD.equalsIgnoreCase("ORACLE"))
				query = "SELECT SYSDATE FROM DUAL";
			else if (tipoBD.equalsIgnoreCase("POSTGRESQL"))
				query = "SELECT now()";
			
			PreparedStatement pstmt = this.conexion.prepareStatement(query);
			try {
				ResultSet rs = pstmt.executeQuery();
				try {
					if (rs.next())
						fecha = rs.getTimestamp(1);
				} finally {
					rs.close();
				}
			} finally {
				pstmt.close();
			}
		}
		catch(Exception ex) {
			log.error("Error al obtener la fecha de BD: " +  ex.getMessage());
		}
		
		return fecha;
	}	
	
}
