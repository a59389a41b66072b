package ralreria.bd;

import java.io.Serializable;

import ralreria.util.Log;

/**
 * Esta clase es creadora de conexiones a base de datos.
 */
public class CreadorConexionRalreria extends CreadorConexion implements Serializable {
	
	/**
	 * Named after CreadorConexion, so these messages appear under the parent class's logger name.
	 */
	private static Log log = new Log(CreadorConexion.class);

	
    /**
     *  M?todo creador de Conexion.
     * @param strUsr Usuario para la conexion
     * @param strPwd Password de la conexion
     *  @param  strRuta  Ruta y nombre del archivo properties donde est?n especificadas las propiedades de las
     *                   diferentes conexiones: nombre de la base de datos, nombre de usuario, clave de usuario, host del servidor, etc.
     *
     *  @return la conexi?n a la base de datos.
     */
     public static Conexion creaConexion(String strUsr,String strPwd,String strRuta) {
        synchronized (CreadorConexion.class) {

        // strRutaArchivoProperties and parametrosConexion are the static fields of
        // CreadorConexion. A call here changes what the parent's getters return and what its
        // creators reuse.
        strRutaArchivoProperties = strRuta;
        ParametrosConexionResourceBundle paramsBundle = new ParametrosConexionResourceBundle();

        if(parametrosConexion == null) {
            parametrosConexion = new ParametrosConexion();
        }
        
        paramsBundle.setParametrosConexion(parametrosConexion);

        if(paramsBundle.cargarResource(strRutaArchivoProperties) != true) {
            log.debug("Fallo al establecer propiedades de conexi\u00F3n para el perfil " + strRuta);
            return null;
        }

        parametrosConexion = paramsBundle.getParametrosConexion();
        // A ConexionRalreria is built so callers can cast the result and use hayConexion.
        ConexionRalreria con = new ConexionRalreria();

        establecerTipoAcceso(con, parametrosConexion);

		// The given user and password replace those read from the file. This must happen before
		// establecerConexion. They stay in the shared object until the next file load overwrites
		// them.
		parametrosConexion.setStrUsuario(strUsr);
		parametrosConexion.setStrClave(strPwd);	
        boolean bRes = con.establecerConexion(parametrosConexion);

        if(bRes != true) {
            con = null;
            log.debug("Fallo al establecer propiedades de conexi\u00F3n para el perfil " + strRuta);
            return null;
        }
        else {
            log.debug("Se estableci\u00F3 la conexi\u00F3n para el perfil " + strRuta);
        return con;
    }
        }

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

        // These static creators hide those of CreadorConexion. Which one runs depends on the class
        // named at the call, and only this one builds a ConexionRalreria.
        ConexionRalreria con    = new ConexionRalreria();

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
     *  M?todo para crear una conexi?n a partir de un archivo properties.
     *
     *  @param  strRuta  Ruta y nombre del archivo properties donde est?n especificadas las propiedades de las
     *                   diferentes conexiones: nombre de la base de datos, nombre de usuario, clave de usuario, host del servidor, etc.
     * @return Conexion New creada con los datos especificados en el Properties o null en caso de error
     *
     */
    public static Conexion creaConexion(String strRuta) {
        synchronized (CreadorConexion.class) {
        strRutaArchivoProperties = strRuta;
        ParametrosConexionResourceBundle paramsBundle = new ParametrosConexionResourceBundle();

        if(parametrosConexion == null) {
            parametrosConexion = new ParametrosConexion();
        }
        
        paramsBundle.setParametrosConexion(parametrosConexion);
       if(paramsBundle.cargarResource(strRutaArchivoProperties) != true) {
            log.debug("Fallo al establecer propiedades de conexi\u00F3n para el perfil " + strRuta);
            return null;
        }

        parametrosConexion = paramsBundle.getParametrosConexion();
        ConexionRalreria con = new ConexionRalreria();
        establecerTipoAcceso(con, parametrosConexion);
        boolean bRes = con.establecerConexion(parametrosConexion);

        if(bRes != true) {
            con = null;
            log.debug("Fallo al establecer propiedades de conexi\u00F3n para el perfil " + strRuta);
            return null;
        }
        else {
            log.debug("Se estableci\u00F3 la conexi\u00F3n para el perfil " + strRuta);

                return con;
            }
        }

	}

	/**
     * M?todo creador de Conexion, utilizando conexion pooleada a partir de un datasource
     * que debe encontrarse registrado en el servidor de aplicaci?n.
     *
     * @param strPerfil	String Nombre con que se registra el dataSource en el servidor de aplicacion
     * @return Conexion pooleada o null en caso de error
     */
    public static Conexion creaPooledConexion(String strPerfil) {

        // Pooled creation needs no driver class, URL or nTipoAcceso. The DataSource registered
        // under strPerfil supplies the connection.
        ConexionRalreria con    = new ConexionRalreria();
        boolean bRes = con.establecerPooledConexion(strPerfil);

        if(bRes != true) {
            con = null;
            return null;
        }
        else
        return con;
    }

    /**
    * M?todo creador de Conexion,.
    * utilizando conexion pooleada a partir de un datasource
    * que debe encontrarse registrado en el servidor de aplicaci?n.
    *
    * @param strPerfil	String Nombre con que se registra el dataSource en el servidor de aplicacion
	* @param strUsr		String.Usuario de la conexion
	* @param strPwd		String. Contrase?a de la conexion.
    *
    * @return Conexion pooleada o null en caso de error
    */
   public static Conexion creaPooledConexion(String strPerfil,String strUsr,String strPwd) {
       ConexionRalreria con    = new ConexionRalreria();
       boolean bRes = con.establecerPooledConexion(strPerfil,strUsr,strPwd);
       if(bRes != true) {
           con = null;
           return null;
       }
       else
       return con;
   }

	
}
