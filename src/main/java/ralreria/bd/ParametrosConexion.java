package ralreria.bd;

import java.io.Serializable;

/**
 * Almacena la informaci?n para realizar una conexi?n a la base de datos.
 */
public class ParametrosConexion implements Serializable {
	//** Nombre del usuario de la BD.     		 */
	private String strUsuario;
	//** Clave de acceso a la base de datos.     */
	private String strClave;
	//** Nombre de la base de datos a conectar.  */
	private String strBaseDatos;
	//** Host de la m?quina del servidor de BD.  */
	private String strMaquina;
	//** Puerto del servidor de BD.  */
	private String strPuerto;
	//** Indica si se debe de usar pool de conexiones.  */
	private boolean usaPool=false;
	//**Pooling: Valores con porperties	*/
	private int maxConexionesActivas;
	/**
	 * The pool limits are used only when usaPool is true, and are passed unchanged to
	 * GestorPoolConexiones. All three default to 0. No setter validates, so zero or negative
	 * values reach the pool as given.
	 */
	private long maxEsperaConexion=0;
	private int maxConexionesOciosas;

	/**
	 * Key under which the pool is registered and later looked up. It has no initial value and
	 * stays null until set; obtenerVariables fills it with the profile name.
	 */
	private String perfilConexion;

	/**
	 * @return Retorna el perfilConexion.
	 */
	public String getPerfilConexion() {
		return perfilConexion;
	}
	/**
	 * @param perfilConexion El perfilConexion a establecer.
	 */
	public void setPerfilConexion(String perfilConexion) {
		this.perfilConexion = perfilConexion;
	}

	/**
  * Constructor por defecto.
  */
	public ParametrosConexion() {
		// The strings start empty, not null. crearUrlDriver calls equals on port and database, and
		// an empty pair there means the host holds the full URL.
		strUsuario = "";
		strClave = "";
		strBaseDatos = "";
		strMaquina = "";
		strPuerto = "";
	}

	/**
	 * Devuelve el nombre del usuario de la Base de Datos.
	 *
	 * @return strUsuario el nombre del usuario.
	 */
	public String getStrUsuario() {
		return strUsuario;
	}

	/**
	 * Establece el nombre del usuario de la Base de Datos.
	 *
	 * @param _strUsuario el nuevo nombre del usuario.
	 */
	public void setStrUsuario(String _strUsuario) {
		this.strUsuario = _strUsuario;
	}

	/**
	 * Devuelve la clave de acceso a la Base de Datos.
	 *
	 * @return strClave la  clave de acceso.
	 */
	public String getStrClave() {
		return strClave;
	}

	/**
	 * Establece la clave de acceso de la base de datos.
	 *
	 * @param _strClave la nueva clave de acceso.
	 */
	public void setStrClave(String _strClave) {
		this.strClave = _strClave;
	}

	/**
	 * Devuelve el nombre de la base de datos.
	 *
	 * @return strBaseDatos el nombre de la base de datos.
	 */
	public String getStrBaseDatos() {
		return strBaseDatos;
	}

	/**
	 * Establece el nombre de la base de datos.
	 *
	 * @param _strBaseDatos el nuevo nombre de la base de datos.
	 */
	public void setStrBaseDatos(String _strBaseDatos) {
		this.strBaseDatos = _strBaseDatos;
	}

	/**
	 * Devuevle el nombre del host de la m?quina donde se encuentra el servidor.
	 *
	 * @return strMaquina el nombre del host.
	 */
	public String getStrMaquina() {
		return strMaquina;
	}

	/**
	 * Establece el nombre del host de la m?quina donde esta el servidor de BD.
	 *
	 * @param _strMaquina el nuevo nombre del host.
	 */
	public void setStrMaquina(String _strMaquina) {
		this.strMaquina = _strMaquina;
	}

	/**
	 * Devuelve el puerto del host.
	 *
	 * @return strPuerto el puerto del host.
	 */
	public String getStrPuerto() {
		return strPuerto;
	}

	/**
	 * Establece el puerto del host.
	 *
	 * @param _strPuerto el nuevo puerto del host.
	 */
	public void setStrPuerto(String _strPuerto) {
		this.strPuerto = _strPuerto;
	}

	/**
	 * Convierte el objeto en String.
	 *
	 * @return cadena de texto correspondiente al objeto.
	 */
	public String toString() {
		// The text includes every field, the clave among them, but not perfilConexion.
		String str = "Usuario: " + strUsuario + "\n" +
		"Clave: " + strClave + "\n" +
		"Base de datos: " + strBaseDatos + "\n" +
		"Puerto del host: " + strPuerto + "\n" +
		"Host: " + strMaquina + "\n" +
		"usaPool: " + usaPool + "\n" +
		"maxConexionesActivas: " + maxConexionesActivas + "\n" +
		"maxEsperaConexion: " + maxEsperaConexion + "\n" +
		"maxConexionesOciosas: " + maxConexionesOciosas + "\n";

		return str;
	}
	/**
	 * Devuelve si se usa o no el pool de conexiones
	 * @return Retorna usaPool.
	 */
	public boolean isUsaPool() {
		return usaPool;
	}
	/**
	 * Establece el si se debe o no usar el pool de conexiones.
	 * @param usaPool usaPool a establecer.
	 */
	public void setUsaPool(boolean usaPool) {
		this.usaPool = usaPool;
	}
	/**
	 * Devuelve el n? maximo de conexiones activas.
	 * @return Retorna maxConexionesActivas.
	 */
	public int getMaxConexionesActivas() {
		return maxConexionesActivas;
	}
	/**
	 * Establece el n? maximo de conexiones activas..
	 * @param maxConexionesActivas maxConexionesActivas a establecer.
	 */
	public void setMaxConexionesActivas(int maxConexionesActivas) {
		this.maxConexionesActivas = maxConexionesActivas;
	}
	/**
	 * Devuelve el tiempo m?ximo de espera de conexi?n.
	 * @return Retorna maxEsperaConexion.
	 */
	public long getMaxEsperaConexion() {
		return maxEsperaConexion;
	}
	/**
	 * Establece el tiempo m?ximo de espera de conexi?n.
	 * @param maxEsperaConexion maxEsperaConexion a establecer.
	 */
	public void setMaxEsperaConexion(long maxEsperaConexion) {
		this.maxEsperaConexion = maxEsperaConexion;
	}
	/**
	 * Devuelve el N? maximo de conexiones ociosas.
	 * @return Retorna maxConexionesOciosas.
	 */
	public int getMaxConexionesOciosas() {
		return maxConexionesOciosas;
	}
	/**
	 * Establece el N? maximo de conexiones ociosas
	 * @param maxConexionesOciosas maxConexionesOciosas a establecer.
	 */
	public void setMaxConexionesOciosas(int maxConexionesOciosas) {
		this.maxConexionesOciosas = maxConexionesOciosas;
	}
}
