package ralreria.bd;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Esta clase es creadora de conexiones a base de datos.
 */
public class CreadorConexion implements Serializable {
	/**
	 * All state here is static and shared by every caller and thread. The creator methods read and
	 * overwrite it.
	 */
	private static Logger log = Logger.getLogger(CreadorConexion.class);
	//** Ruta del archivo properties.  */
	protected static String strRutaArchivoProperties;

    //** Propiedades de la conexi?n a la base de datos.     */
    protected static ParametrosConexion parametrosConexion;

    //** Tipo de la base de datos: 2 MySQL, 3 PostgreSQL, otro Oracle. */
	protected static int nTipoAcceso;


    /**
     * Constructor por defecto.
     */
    public CreadorConexion() {
        // Resets the shared static fields, including a tipo set earlier through setTipoAcceso.
        // Until some instance is built, nTipoAcceso is 0, which selects Oracle. The constructor
        // sets 2, which selects MySQL.
        strRutaArchivoProperties = "";
        parametrosConexion = null;
        nTipoAcceso = 2;
    }

    /**
     *  M?todo creador de Conexion.
     *
     *  @param  strRuta  Ruta y nombre del archivo properties donde est?n especificadas las propiedades de las
     *                   diferentes conexiones: nombre de la base de datos, nombre de usuario, clave de usuario, host del servidor, etc.
     *
     *  @return la conexi?n a la base de datos.
     */
     public static synchronized Conexion creaConexion(String strRuta) {

        strRutaArchivoProperties = strRuta;
        ParametrosConexionResourceBundle paramsBundle = new ParametrosConexionResourceBundle();

        // The static object is reused between calls. Pool settings from an earlier file remain
        // unless the new file supplies them.
        if(parametrosConexion == null) {
            parametrosConexion = new ParametrosConexion();
        }
        
        paramsBundle.setParametrosConexion(parametrosConexion);

        // Returns null when the properties file cannot be loaded. No connection is attempted.
        if(paramsBundle.cargarResource(strRutaArchivoProperties) != true) {
            log.error("Fallo al establecer propiedades de conexi\u00F3n");
            return null;
        }
        
        parametrosConexion = paramsBundle.getParametrosConexion();
        Conexion con = new Conexion();

        // Driver class and URL must be set before establecerConexion, which loads the driver class
        // by name.
        establecerTipoAcceso(con, parametrosConexion);

        boolean bRes = con.establecerConexion(parametrosConexion);

        if(bRes != true) {
            con = null;
            return null;
        }
        else
        return con;
    }

    /**
     *  M?todo creador de Conexion.
     *
     *  @param  param  Par?metros de la conexi?n a la base de datos.
     *
     *  @return la conexi?n a la base de datos.
     */
    public static Conexion creaConexion(ParametrosConexion param) {

        if(param == null) {
            return null;
        }

        Conexion con = new Conexion();

        establecerTipoAcceso(con, param);

        boolean bRes = con.establecerConexion(param);

        if(bRes != true) {
            con = null;
            return null;
        }
        else
        return con;
    }
	
    /**
     * Establece el driver espec?fico (MySQL, PostgreSQL u ORACLE)
     * en la conexi?n.
     *
     * @param con conexion que tendra los datos del driver.
     * @param param Parametros necesarios para crear el urlDriver.
     */
    protected static void establecerTipoAcceso(Conexion con, ParametrosConexion param) {

		if(con == null)
        return;

        // The choice comes from the static nTipoAcceso, not from param.
        switch(nTipoAcceso) {
            case 2 :
                con.setClassDriver ("com.mysql.jdbc.Driver");
                con.setUrlDriver(crearUrlDriver(param));
                break;
            case 3 :
                con.setClassDriver("org.postgresql.Driver");
                con.setUrlDriver(crearUrlDriver(param));
                break;
            default :
                con.setClassDriver("oracle.jdbc.driver.OracleDriver");
                con.setUrlDriver(crearUrlDriver(param));
		}
    }


    /**
     * M?todo privado. Es el que crea el URL del Driver del tipo especificado (MySQL, PostgreSQL u ORACLE)
     *
     * @param param Parametros necesarios para crear el urlDriver.
     * @return String Driver
     */
    private static String crearUrlDriver(ParametrosConexion param) {
    	String auxUrlDriver="";
		if (param.getStrPuerto().equals("") && param.getStrBaseDatos().equals(""))
			auxUrlDriver = param.getStrMaquina();
		else {
			switch(nTipoAcceso) {
				case 2 :
						auxUrlDriver = new StringBuffer("jdbc:mysql://").append(param.getStrMaquina()).append(":").append(param.getStrPuerto()).append("/").append(param.getStrBaseDatos()).toString();
						break;
				case 3 :
						auxUrlDriver = new StringBuffer("jdbc:postgresql://").append(param.getStrMaquina()).append(":").append(param.getStrPuerto()).append("/").append(param.getStrBaseDatos()).toString();
						break;
				default :
						auxUrlDriver = new StringBuffer("jdbc:oracle:thin:@").append(param.getStrMaquina()).append(":").append(param.getStrPuerto()).append(":").append(param.getStrBaseDatos()).toString();
						break;
			}
		}				
		return auxUrlDriver;    	
    }
    /**
     * Establece la ruta del properties.
     *
     * @param _strRutaArchivoProperties la nueva ruta del properties.
     */
    public void setStrRutaArchivoProperties(String _strRutaArchivoProperties) {
        strRutaArchivoProperties = _strRutaArchivoProperties;
    }

    /**
     * Devuelve la ruta del properties.
     *
     * @return strRutaArchivoProperties la ruta del properties.
     */
    public String getStrRutaArchivoProperties() {
        return strRutaArchivoProperties;
    }

    /**
     * Establece el tipo de acceso a la Bd (2 MySQL, 3 PostgreSQL, otro Oracle).
     *
     */
    public static void setTipoAcceso(int nNuevoTipoAcceso) {
        nTipoAcceso = nNuevoTipoAcceso;
    }

    /**
     * Devuelve el tipo de acceso a la Bd (2 MySQL, 3 PostgreSQL, otro Oracle).
     *
     * @return nTipoAcceso el tipo de la Bd.
     */
    public static int getTipoAcceso() {
        return nTipoAcceso;
    }

    /**
     * Establece el objeto de los par?metros.
	 *
     * @param _parametrosConexion nuevo parametrosConexion.
     */
    public void setParametrosConexion(ParametrosConexion _parametrosConexion) {
        parametrosConexion = _parametrosConexion;
    }

    /**
     * Devuelve el objeto de los parametros de la conexi?n.
     *
     * @return parametrosConexion la conexi?n.
     */
    public ParametrosConexion getParametrosConexion() {
        return parametrosConexion;
    }
}
