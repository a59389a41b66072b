package ralreria.bd.trapi.trapiutl;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import ralreria.bd.trapi.factory.TrAPIFactory;
import ralreria.util.GestorResourceBundle;

/**
 * Factoría de objetos TrAPIUTL.
 */
public final class TrAPIUTLFactory extends TrAPIFactory {

    private static Logger log =
            Logger.getLogger(TrAPIUTLFactory.class);
    
    /**
     * Crea (si procede) una nueva instancia de TrAPIUTLImpl de acuerdo con el perfil 
     * de acceso por defecto.
     * 
     * @return una instancia a TrAPIUTL en caso de que el tipo de acceso lo permita,
     * null en otro caso.
     */
    public static TrAPIUTL crearAPIUTL() {

        //Obtenemos de los ficheros properties el tipo de BD
        String strTipo = "";
        TrAPIUTL apiUTL = null;
        GestorResourceBundle grb = new GestorResourceBundle();
        // The bundle name is the montarPerfil() prefix followed by "default", and its tipo key
        // chooses the implementation.
        grb.cargarResource(montarPerfil()+"default");
        // The type is upper-cased, so the comparisons below accept the value in any case.
        strTipo = grb.obtenerString("tipo").toUpperCase();
        
        //dependiendo del tipo de acceso creamos un tipo de bd
        if (strTipo.equals("ORACLE")){
        	TrAPIUTLOracleImpl trAPI = new TrAPIUTLOracleImpl();
        	if (trAPI.establecerConexion())
        		apiUTL = trAPI;
        }else if (strTipo.equals("MYSQL")){
            // sin implementación para MySQL
        }else if (strTipo.equals("POSTGRESQL")){
            TrAPIUTLPostgreSQLImpl trAPIPostGres = new TrAPIUTLPostgreSQLImpl();
            if (trAPIPostGres.establecerConexion())
                apiUTL = trAPIPostGres;
        }else if (strTipo.equals("XML")){
            // sin implementación para XML
        }

        // A successful establecerConexion is checked again with hayConexion, so the caller gets
        // either an instance with a connection or null.
        if (apiUTL != null && !apiUTL.hayConexion())
            apiUTL = null;
        
        return apiUTL;
    }


    /**
     * Crea (si procede) una nueva instancia de TrAPIUTLImpl de acuerdo con el perfil
     * de acceso por defecto: Establecera la conexion con
     * los datos de acceso pasados como parametros.
     * 
     * @param usuario : usuario requerido para el acceso.
     * @param clave : password requerido para el acceso.
     * @return una instancia a TrAPIUTL en caso de que el tipo de acceso lo permita,
     * null en otro caso.
     */
    public static TrAPIUTL crearAPIUTL(String usuario, String clave) {

        //Obtenemos de los ficheros properties el tipo de BD
        String strTipo = "";
        TrAPIUTL apiUTL = null;
        GestorResourceBundle grb = new GestorResourceBundle();
        grb.cargarResource(montarPerfil()+"default");
        strTipo = grb.obtenerString("tipo").toUpperCase();

        //dependiendo del tipo de acceso creamos un tipo de bd
        if (strTipo.equals("ORACLE")){
            TrAPIUTLOracleImpl trAPI = new TrAPIUTLOracleImpl();
            // The credentials are kept on the instance as well as passed to establecerConexion, so
            // they stay available after the call.
            trAPI.setUsuarioConexion(usuario);
            trAPI.setClaveConexion(clave);            
            if (trAPI.establecerConexion(usuario, clave))
            	apiUTL = trAPI;
        }else if (strTipo.equals("MYSQL")){
            // sin implementación para MySQL
        }else if (strTipo.equals("POSTGRESQL")){
            TrAPIUTLPostgreSQLImpl trAPIPostGres = new TrAPIUTLPostgreSQLImpl();
            trAPIPostGres.setUsuarioConexion(usuario);
            trAPIPostGres.setClaveConexion(clave);
            if (trAPIPostGres.establecerConexion(usuario, clave))
                apiUTL = trAPIPostGres;
        }else if (strTipo.equals("XML")){
            // sin implementación para XML
        }

        if (apiUTL != null && !apiUTL.hayConexion())
            apiUTL = null;

        return apiUTL;
    }
    
    
    /**
     * Crea (si procede) una nueva instancia de TrAPIUTLImpl de acuerdo con el perfil
     * de acceso indicado. Primero se intenta con un DataSource cuyo nombre es el perfil;
     * si no, el perfil se completa con el prefijo obtenido de montarPerfil().
     * 
     * @param strPerfil : identificador del perfil de acceso.
     * @return una instancia a TrAPIUTL en caso de que el tipo de acceso lo permita,
     * null en otro caso.
     */
    public static TrAPIUTL crearAPIUTL(String strPerfil){
        //Obtenemos de los ficheros properties el tipo de BD
        String strTipo = "";
        TrAPIUTL apiUTL = null;
        
        // Primero se intenta con un DataSource del pool
        apiUTL = crearPooledAPIUTL(strPerfil);
        if ( (apiUTL != null) && (apiUTL.hayConexion()) )
            return apiUTL;

        GestorResourceBundle grb = new GestorResourceBundle();
        // For the fallback the profile gets the montarPerfil() prefix, both for the bundle and for
        // the implementation's constructor.
        grb.cargarResource(montarPerfil()+strPerfil);
        strTipo = grb.obtenerString("tipo").toUpperCase();
        
        //dependiendo del tipo de acceso creamos un tipo de bd
        if (strTipo.equals("ORACLE")){
            TrAPIUTLOracleImpl trAPI = new TrAPIUTLOracleImpl(montarPerfil()+strPerfil);
            if (trAPI.establecerConexion())
                apiUTL = trAPI;
        }else if (strTipo.equals("MYSQL")){
            // sin implementación para MySQL
        }else if (strTipo.equals("POSTGRESQL")){
            TrAPIUTLPostgreSQLImpl trAPIPostGres = new TrAPIUTLPostgreSQLImpl(montarPerfil()+strPerfil);
            if (trAPIPostGres.establecerConexion())
                apiUTL = trAPIPostGres;
        }else if (strTipo.equals("XML")){
            // sin implementación para XML
        }

        if (apiUTL != null && !apiUTL.hayConexion())
            apiUTL = null;

        return apiUTL;
     }

    /**
     * Crea (si procede) una nueva instancia de TrAPIUTLImpl de acuerdo con el perfil
     * de acceso indicado: Establecera la conexion con
     * los credenciales pasados como parametros.
     * 
     * Primero se intenta con un DataSource cuyo nombre es el perfil;
     * si no, el perfil se completa con el prefijo obtenido de montarPerfil().
     * 
     * @param strPerfil : Identificador del perfil de acceso
     * @param usuario : usuario requerido para el acceso.
     * @param clave : password requerido para el acceso.
     * @return una instancia a TrAPIUTL en caso de que el tipo de acceso lo permita,
     * null en otro caso.
     */
    public static TrAPIUTL crearAPIUTL(String strPerfil, String usuario, String clave){
        //Obtenemos de los ficheros properties el tipo de BD
        String strTipo = "";
        TrAPIUTL apiUTL = null;
        
        // Primero se intenta con un DataSource del pool
        apiUTL = crearPooledAPIUTL(strPerfil, usuario, clave);
        if ( (apiUTL != null) && (apiUTL.hayConexion()) )
            return apiUTL;

        GestorResourceBundle grb = new GestorResourceBundle();
        grb.cargarResource(montarPerfil()+strPerfil);
        strTipo = grb.obtenerString("tipo").toUpperCase();
        
       //dependiendo del tipo de acceso creamos un tipo de bd
        if (strTipo.equals("ORACLE")){
            TrAPIUTLOracleImpl trAPI = new TrAPIUTLOracleImpl(montarPerfil()+strPerfil);
            trAPI.setUsuarioConexion(usuario);
            trAPI.setClaveConexion(clave);            
            if (trAPI.establecerConexion(usuario, clave))
                apiUTL = trAPI;

        }else if (strTipo.equals("MYSQL")){
            // sin implementación para MySQL
        }else if (strTipo.equals("POSTGRESQL")){
            TrAPIUTLPostgreSQLImpl trAPIPostGres = new TrAPIUTLPostgreSQLImpl(montarPerfil()+strPerfil);
            trAPIPostGres.setUsuarioConexion(usuario);
            trAPIPostGres.setClaveConexion(clave);            
            if (trAPIPostGres.establecerConexion(usuario, clave))
                apiUTL = trAPIPostGres;
        }else if (strTipo.equals("XML")){
            // sin implementación para XML
        }

        if (apiUTL != null && !apiUTL.hayConexion())
            apiUTL = null;

        return apiUTL;
    }    
 
    /**
     * Creación de la API en el caso de entorno con pool de conexiones.
     * @param strPerfil nombre del DataSource
     * @return TrAPIUTL Objeto API sobre el que actuar
     */
    private static TrAPIUTL crearPooledAPIUTL(String strPerfil) {

        TrAPIUTL apiUTL = null;
        // Null here means the JNDI lookup or the connection failed, so no pooled instance is
        // attempted and null is returned.
        String strTipo = determinarTipoBD(strPerfil);
        
        if (strTipo != null)
        {
            try
            {
                // The type is the driver's product name in upper case, so it must read exactly
                // ORACLE or POSTGRESQL to match. Any other product gives a null result.
                if (strTipo.equals("ORACLE"))
                {
                    TrAPIUTLOracleImpl trAPI = new TrAPIUTLOracleImpl(strPerfil);
                    // The DataSource flag is set before connecting. If the pooled connection then
                    // fails, the instance is discarded.
                    trAPI.setConexionDatasource(true);
                    if (trAPI.establecerPooledConexion(strPerfil))
                        apiUTL = trAPI;
                }
                else if (strTipo.equals("MYSQL"))
                {
                    // sin implementación para MySQL
                }
                else if (strTipo.equals("POSTGRESQL"))
                {
                    TrAPIUTLPostgreSQLImpl trAPIPostGres = new TrAPIUTLPostgreSQLImpl(strPerfil);
                    trAPIPostGres.setConexionDatasource(true);
                    if (trAPIPostGres.establecerPooledConexion(strPerfil))
                        apiUTL = trAPIPostGres;
                }
                else if (strTipo.equals("XML"))
                {
                    // sin implementación para XML
                }

            }
            catch (Exception oex)
            {
                // Any exception from construction or connection is logged and turned into null,
                // which lets the public caller fall back to the properties profile.
                log.error(oex.getMessage(), oex);
                return null;
            }
        }        
        return apiUTL;
    }

    /**
     * Creación de la API con credenciales en el caso de entorno con pool de conexiones.
     * 
     * @param strPerfil nombre del DataSource
     * @param strUsr usuario de acceso
     * @param strPwd clave de acceso
     * @return TrAPIUTL Objeto API sobre el que actuar.
     */
    private static TrAPIUTL crearPooledAPIUTL(String strPerfil, String strUsr, String strPwd) {
        
        TrAPIUTL apiUTL = null;
        String strTipo = determinarTipoBD(strPerfil);
        
        if (strTipo != null)
        {
            try
            {
                if (strTipo.equals("ORACLE"))
                {
                    TrAPIUTLOracleImpl trAPI = new TrAPIUTLOracleImpl(strPerfil);
                    trAPI.setUsuarioConexion(strUsr);
                    trAPI.setClaveConexion(strPwd);
                    trAPI.setConexionDatasource(true);
                    if (trAPI.establecerPooledConexion(strPerfil, strUsr, strPwd))
                        apiUTL = trAPI;
                }
                else if (strTipo.equals("MYSQL"))
                {
                    // sin implementación para MySQL
                }
                else if (strTipo.equals("POSTGRESQL"))
                {
                    TrAPIUTLPostgreSQLImpl trAPIPostGres = new TrAPIUTLPostgreSQLImpl(strPerfil);
                    trAPIPostGres.setUsuarioConexion(strUsr);
                    trAPIPostGres.setClaveConexion(strPwd);
                    trAPIPostGres.setConexionDatasource(true);
                    if (trAPIPostGres.establecerPooledConexion(strPerfil, strUsr, strPwd))
                        apiUTL = trAPIPostGres;
                }
                else if (strTipo.equals("XML"))
                {
                    // sin implementación para XML
                }

            }
            catch (Exception oex)
            {
                log.error(oex.getMessage(), oex);
                return null;
            }
        }        
        return apiUTL;
    }
    
    /**
     * Utilizando el perfil como identificador del DataSource se puede determinar 
     * el tipo de BD
     * 
     * @param strPerfil nombre del DataSource
     * @return String Tipo de BD, o null si el DataSource no existe
     */
    private static String determinarTipoBD(String strPerfil){
        
        String tipoBD = null;
        Connection conn = null;
        try 
        {
            Context ctx = new InitialContext();
            DataSource ds = null;
            
            // The profile name is used unchanged as the JNDI name.
            ds = (DataSource)ctx.lookup(strPerfil);
            // A real connection is opened only to read the product name and is closed right after,
            // so every pooled factory call checks out one extra connection.
            conn = ds.getConnection();
            if (conn != null) 
            {
            	tipoBD = conn.getMetaData().getDatabaseProductName();
            	if (tipoBD != null)
                	tipoBD = tipoBD.toUpperCase();
            }
            conn.close();
        }
        catch (Exception oex) 
        {
            	log.info("El DataSource "+ strPerfil +" no existe");
				log.debug(oex.getMessage());
            // Any failure, including an unknown JNDI name, is logged at info level and reported as
            // null instead of being thrown.
            return null;
        }
        
        return tipoBD;
    }
    
}
