package ralreria.bd.trapi.trapiadm;

import java.io.Serializable;
import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import ralreria.bd.trapi.factory.TrAPIFactory;
import ralreria.util.GestorResourceBundle;

/** Factoria para crear y montar los interfaces de TrAPIADM.  */
public final class TrAPIADMFactory extends TrAPIFactory implements Serializable {
	
	/**
	 * Shared by the factory methods; only the pooled path and the data source probe write to it.
	 */
	private static Logger log= Logger.getLogger(TrAPIADMFactory.class);
  

  /** Crea un TrAPIADM generico según la implementación
   * definida en el perfil RALRERIA "tipo".
   * La conexión se realiza con el usuario y clave contenidos en el perfil.  
   *
   * @return Interfaz TrAPIAdm si se establecio la conexion; null si no fue posible
   */
  public static TrAPIADM crearAPIADM() {

    String strTipo = "";
    TrAPIADM APIADM = null;

    GestorResourceBundle grb = new GestorResourceBundle();
    // This overload always reads the profile named "default" and never tries a pooled data source.
    grb.cargarResource(montarPerfil() + "default");

    // The type is matched case-insensitively. Any value other than ORACLE, MYSQL or POSTGRESQL
    // leaves APIADM null, so the method returns null rather than throwing.
    strTipo = grb.obtenerString("tipo").toUpperCase();

    if (strTipo.equals("ORACLE")) {
      TrAPIADMOraImpl trAPI = new TrAPIADMOraImpl();
      if (trAPI.establecerConexion()) APIADM = trAPI;
    } else if (strTipo.equals("MYSQL")) {
      TrAPIADMMySQLImpl trAPIMySql = new TrAPIADMMySQLImpl();
      if (trAPIMySql.establecerConexion()) APIADM = trAPIMySql;
    } else if (strTipo.equals("POSTGRESQL")){
    	TrAPIADMPostgreSQLImpl trAPIPostGres = new TrAPIADMPostgreSQLImpl();
    	if(trAPIPostGres.establecerConexion()) APIADM=trAPIPostGres;
    }

    // A true result from establecerConexion is not enough on its own. An instance that then
    // reports no connection is dropped, so callers only ever get null or a connected API.
    if (APIADM!=null && !APIADM.hayConexion()) {
      APIADM = null;
    }

    return APIADM;
  }

  
  /** Crea un TRAPIADM según la implementacion definida en el perfil RALRERIA del sistema.
   * Se utliza  el usuario y clave proporcionados para iniciar la conexion con la base de
   * datos.
   *
   * @param usuario usuario de conexion al SGBD
   * @param clave clave de conexion al SGBD
   *
   * @return Interfaz TrAPIAdm si se establecio la conexion; null si no fue posible
   */
  public static TrAPIADM crearAPIADM(String usuario, String clave) {

    String strTipo = "";
    TrAPIADM APIADM = null;

    GestorResourceBundle grb = new GestorResourceBundle();
    grb.cargarResource(montarPerfil() + "default");

    strTipo = grb.obtenerString("tipo").toUpperCase();

    if (strTipo.equals("ORACLE")) {
      TrAPIADMOraImpl trAPI = new TrAPIADMOraImpl();
      
      // The credentials are stored on the instance and also passed to establecerConexion. The
      // no-argument overload leaves both to the profile.
      trAPI.setUsuarioConexion(usuario);
      trAPI.setClaveConexion(clave);
      
      if (trAPI.establecerConexion(usuario, clave)) APIADM = trAPI;
    } else if (strTipo.equals("MYSQL")){
      TrAPIADMMySQLImpl trAPIMySql = new TrAPIADMMySQLImpl();
      
      trAPIMySql.setUsuarioConexion(usuario);
      trAPIMySql.setClaveConexion(clave);
      
      if (trAPIMySql.establecerConexion(usuario, clave)) APIADM = trAPIMySql;
    } else if (strTipo.equals("POSTGRESQL")){
    	
      	TrAPIADMPostgreSQLImpl trAPIPostGres = new TrAPIADMPostgreSQLImpl();
        
      	trAPIPostGres.setUsuarioConexion(usuario);
      	trAPIPostGres.setClaveConexion(clave);
        
      	if (trAPIPostGres.establecerConexion(usuario, clave)) APIADM = trAPIPostGres;
      	
    }

    if (APIADM!=null && !APIADM.hayConexion()) {
      APIADM = null;
    }

    return APIADM;
  }
  

  /** Crea un manejador para el interfaz TrAPIADM segun el perfil pasado.
   * El tipo esta definido por la implementación definida en el perfil seleccionado.
   * Usuario y clave de acceso se recuperan del perfil.
   *
   * @param strPerfil identificador del perfil de inicio de datos en ralreria
   *
   * @return Interfaz TrAPIAdm si se establecio la conexion; null si no fue posible
   */
  public static TrAPIADM crearAPIADM(String strPerfil) {

    String strTipo = "";
    TrAPIADM APIADM = null;

     // Primero probamos si es un connection pool de base de datos
    APIADM = crearPooledAPIADM(strPerfil);
    // strPerfil is first tried as a JNDI data source name. The profile file is read only when that
    // gives no connected instance.
    if (APIADM != null && APIADM.hayConexion()) {
      return APIADM;
    }
    
    GestorResourceBundle grb = new GestorResourceBundle();
    // Here strPerfil names a profile file under montarPerfil(), and the implementation gets the
    // same prefixed path. The pooled path passes strPerfil without the prefix.
    grb.cargarResource(montarPerfil() + strPerfil);

    strTipo = grb.obtenerString("tipo").toUpperCase();

    if (strTipo.equals("ORACLE")) {
      TrAPIADMOraImpl trAPI = new TrAPIADMOraImpl(montarPerfil() + strPerfil);
      
      if (trAPI.establecerConexion()) APIADM = trAPI;
    } else if (strTipo.equals("MYSQL")) {
      TrAPIADMMySQLImpl trAPIMySql = new TrAPIADMMySQLImpl(montarPerfil() + strPerfil);
      
      if (trAPIMySql.establecerConexion()) APIADM = trAPIMySql;
    } else if (strTipo.equals("POSTGRESQL")) {
    	
    	TrAPIADMPostgreSQLImpl trAPIPostGres = new TrAPIADMPostgreSQLImpl(montarPerfil() + strPerfil);
    	
    	if(trAPIPostGres.establecerConexion()) APIADM = trAPIPostGres;
    	
    }

    if (APIADM!=null && !APIADM.hayConexion()) {
      APIADM = null;
    }

    return APIADM;
  }
  

  /** Crea un manejador para el interfaz TRAPIADM segun el perfil pasado.
   * El tipo esta definido por la implementación definida en el perfil seleccionado.
   *
   * @param strPerfil identificador del perfil
   * @param usuario usuario de conexion
   * @param clave clave de conexion
   *
   * @return Interfaz TrAPIAdm si se establecio la conexion; null si no fue posible
   */
  public static TrAPIADM crearAPIADM(String strPerfil, String usuario, String clave) {

    String strTipo = "";
    TrAPIADM APIADM = null;

    // The order is the same as the single-profile overload: the pooled data source with the given
    // credentials first, then the profile file.
    APIADM = crearPooledAPIADM(strPerfil, usuario, clave);
    if (APIADM != null && APIADM.hayConexion()) {
      return APIADM;
    }

    GestorResourceBundle grb = new GestorResourceBundle();
    grb.cargarResource(montarPerfil() + strPerfil);

    strTipo = grb.obtenerString("tipo").toUpperCase();

    if (strTipo.equals("ORACLE")) {
      TrAPIADMOraImpl trAPI = new TrAPIADMOraImpl(montarPerfil() + strPerfil);
      
      trAPI.setUsuarioConexion(usuario);
      trAPI.setClaveConexion(clave);
      
      if (trAPI.establecerConexion(usuario, clave)) APIADM = trAPI;
    } else if (strTipo.equals("MYSQL")) {
      TrAPIADMMySQLImpl trAPIMySql = new TrAPIADMMySQLImpl(montarPerfil() + strPerfil);
      
      trAPIMySql.setUsuarioConexion(usuario);
      trAPIMySql.setClaveConexion(clave);
      
      if (trAPIMySql.establecerConexion(usuario, clave)) APIADM = trAPIMySql;
    } else if(strTipo.equals("POSTGRESQL")){
    	TrAPIADMPostgreSQLImpl trAPIPostGres = new TrAPIADMPostgreSQLImpl(montarPerfil() + strPerfil);
    	
    	trAPIPostGres.setUsuarioConexion(usuario);
      	trAPIPostGres.setClaveConexion(clave);
      	
      	if(trAPIPostGres.establecerConexion(usuario, clave)) APIADM=trAPIPostGres;
    	
    }
    

    if (APIADM!=null && !APIADM.hayConexion()) {
      APIADM = null;
    }

    return APIADM;
  }
  
  
  /**
   * Returns null in four cases: strPerfil is not a reachable data source, its product name matches
   * no branch, establecerPooledConexion fails, or an exception occurs, which is logged. An XML
   * product name is accepted but produces no instance.
   */
  private static TrAPIADM crearPooledAPIADM(String strPerfil) {
    TrAPIADM apiADM = null;

   String strTipo = determinarTipoBD(strPerfil);

   if(strTipo!=null) {
     try {
       if (strTipo.equals("ORACLE")) {
         TrAPIADMOraImpl trAPI = new TrAPIADMOraImpl(strPerfil);
         // The instance is flagged as data-source backed before establecerPooledConexion runs.
         trAPI.setConexionDatasource(true);
         if (trAPI.establecerPooledConexion(strPerfil)) {
           apiADM = trAPI;
         }
       }
       else if (strTipo.equals("MYSQL")) {
         TrAPIADMMySQLImpl trAPIMySql = new TrAPIADMMySQLImpl(strPerfil);
         trAPIMySql.setConexionDatasource(true);
         if (trAPIMySql.establecerPooledConexion(strPerfil)) {
           apiADM = trAPIMySql;
         }
       }
       else if(strTipo.equals("POSTGRESQL")){
    	   
    	   TrAPIADMPostgreSQLImpl trAPIPostGres = new TrAPIADMPostgreSQLImpl(strPerfil);
           trAPIPostGres.setConexionDatasource(true);
           
           if (trAPIPostGres.establecerPooledConexion(strPerfil)) {
             apiADM = trAPIPostGres;
           }
      }
    	
       else if (strTipo.equals("XML")) {
       }
    	 
    	 
     }
     catch (Exception ex) {
    	 log.error(ex.getMessage(),ex);
       return null;
     }
   }
   return apiADM;
 }

 /**
  * Same rules as the single-argument overload. The credentials are also stored on the instance
  * before connecting.
  */
 private static TrAPIADM crearPooledAPIADM(String strPerfil, String strUsr, String strPwd) {
   TrAPIADM apiADM = null;

   String strTipo = determinarTipoBD(strPerfil);

   if(strTipo!=null) {
     try {
       if (strTipo.equals("ORACLE")) {
         TrAPIADMOraImpl trAPI = new TrAPIADMOraImpl(strPerfil);
         
         trAPI.setUsuarioConexion(strUsr);
         trAPI.setClaveConexion(strPwd);
         trAPI.setConexionDatasource(true);
         
         if (trAPI.establecerPooledConexion(strPerfil, strUsr, strPwd)) {
           apiADM = trAPI;
         }
       }
       else if (strTipo.equals("MYSQL")) {
         TrAPIADMMySQLImpl trAPIMySql = new TrAPIADMMySQLImpl(strPerfil);
         
         trAPIMySql.setUsuarioConexion(strUsr);
         trAPIMySql.setClaveConexion(strPwd);
         trAPIMySql.setConexionDatasource(true);
         
         if (trAPIMySql.establecerPooledConexion(strPerfil, strUsr, strPwd)) {
           apiADM = trAPIMySql;
         }
       }
       else if(strTipo.equals("POSTGRESQL")){
    	   
    	   TrAPIADMPostgreSQLImpl trAPIPostGres = new TrAPIADMPostgreSQLImpl(strPerfil);
    	   
    	   trAPIPostGres.setUsuarioConexion(strUsr);
           trAPIPostGres.setClaveConexion(strPwd);
           trAPIPostGres.setConexionDatasource(true);
           
           if (trAPIPostGres.establecerPooledConexion(strPerfil, strUsr, strPwd)) {
             apiADM = trAPIPostGres;
           }
    	   
       }
       else if (strTipo.equals("XML")) {
       }
     }
     catch (Exception ex) {
       log.error(ex.getMessage(), ex);
       return null;
     }
   }
   return apiADM;
 }
 
 /**
  * Opens one connection from the JNDI data source only to read the product name. The name is
  * upper-cased so it compares with the factory's type strings, e.g. "PostgreSQL" becomes
  * "POSTGRESQL". Any failure, including a failed lookup, is logged as a missing data source and
  * yields null, which callers treat as "not pooled".
  */
 private static String determinarTipoBD(String strPerfil) {
   String tipoBD = null;
   Connection conn = null;
  try {
    Context ctx = new InitialContext();
    DataSource ds=null;

    ds = (DataSource)ctx.lookup(strPerfil);
    conn = ds.getConnection();
    if(conn!=null) {
      tipoBD = conn.getMetaData().getDatabaseProductName();
      if(tipoBD!=null) {
        tipoBD = tipoBD.toUpperCase();
      }
    }
    // The probe connection is closed here. The implementation opens its own pooled connection
    // later.
    conn.close();
  }

  catch (Exception ex) {
	  log.info("El DataSource " + strPerfil + " no existe");
	  log.debug(ex.getMessage());
    return null;
  }
   
   
   return tipoBD;
 }
 
}
