/*
 * Builds a connected TrAPIUI for Oracle, MySQL or PostgreSQL, picking the implementation class
 * from the database type. Overloads that take a profile first look up a JNDI DataSource under that
 * profile name and read the product name from its connection metadata. If that fails, they fall
 * back to a direct connection configured by the resource bundle named by montarPerfil() plus the
 * profile. Overloads without a profile use the "default" bundle directly. Every public path
 * returns either an object whose hayConexion() is true or null.
 */
package ralreria.bd.trapi.trapiui;

import java.io.Serializable;
import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import ralreria.bd.trapi.factory.TrAPIFactory;
import ralreria.util.GestorResourceBundle;

/**
 * Factoría que proporciona la implementación de TrAPIUI (Oracle, MySQL o
 * PostgreSQL) según el tipo de base de datos configurado en el perfil.
 */
public final class TrAPIUIFactory extends TrAPIFactory implements Serializable {

  /** logger de la aplicacion  */
  private static Logger log = Logger.getLogger(TrAPIUIFactory.class);

  /**
   * Constructor
   */
  public TrAPIUIFactory() {

  }

  /**
   * Crea un TrAPIUI con el perfil por defecto.
   */
  public static TrAPIUI crearAPIUI (String stma)
  {
    String strTipo = "";   // Tipo de BD
    TrAPIUI APIUI = null;

    // Leemos Tipo BD
    GestorResourceBundle grb = new GestorResourceBundle();
    // The bundle name is the montarPerfil() prefix joined to "default", and its "tipo" entry
    // selects the branch below.
    grb.cargarResource(montarPerfil() + "default");
    strTipo = grb.obtenerString("tipo").toUpperCase();

    // The comparison ignores case, so upper-casing the value above does not change the match. A
    // value such as "SQLSERVER" matches no branch, leaves APIUI null and makes the method return
    // null.
    if (strTipo.equalsIgnoreCase("ORACLE"))
    {
      TrAPIUIOraImpl trAPI = new TrAPIUIOraImpl();

      // The instance is kept only if the connection attempt reports success; otherwise it is
      // dropped and APIUI stays null.
      if (trAPI.establecerConexion(stma))
        APIUI = trAPI;
    }
    else if (strTipo.equalsIgnoreCase("MYSQL"))
    {
      TrAPIUIMySQLImpl trAPIMySql = new TrAPIUIMySQLImpl();

      if (trAPIMySql.establecerConexion(stma))
        APIUI = trAPIMySql;
    }
    else if (strTipo.equalsIgnoreCase("POSTGRESQL"))
    {
      ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl trAPIPostGres = new ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl();

      if (trAPIPostGres.establecerConexion(stma))
        APIUI = trAPIPostGres;
    }

    // This is a second guard after a reported success: an object without a live connection is also
    // turned into null. Callers can therefore test only for null.
    if ((APIUI!=null) && (!APIUI.hayConexion()))
      APIUI = null;

    return APIUI;
  }



  /**
   * Crea un TrAPIUI con el perfil por defecto, usuario y clave.
   */
  public static TrAPIUI crearAPIUI (String usuario, String clave, String stma)
  {
    String strTipo = "";   // Tipo de BD
    TrAPIUI APIUI = null;

    // Leemos Tipo BD
    GestorResourceBundle grb = new GestorResourceBundle();

    grb.cargarResource(montarPerfil() + "default");
    strTipo = grb.obtenerString("tipo").toUpperCase();

    if (strTipo.equalsIgnoreCase("ORACLE"))
    {
      TrAPIUIOraImpl trAPI = new TrAPIUIOraImpl();
      // The credentials are stored on the instance and also passed to establecerConexion, so the
      // object keeps them after it connects.
      trAPI.setUsuarioConexion(usuario);
      trAPI.setClaveConexion(clave);

      if (trAPI.establecerConexion(usuario, clave, stma))
        APIUI = trAPI;
    }
    else if (strTipo.equalsIgnoreCase("MYSQL"))
    {
      TrAPIUIMySQLImpl trAPIMySql = new TrAPIUIMySQLImpl();
      trAPIMySql.setUsuarioConexion(usuario);
      trAPIMySql.setClaveConexion(clave);

      if (trAPIMySql.establecerConexion(usuario, clave, stma))
        APIUI = trAPIMySql;
    }
    else if (strTipo.equalsIgnoreCase("POSTGRESQL"))
    {
      TrAPIUIPostgreSQLImpl trAPIPostGres = new TrAPIUIPostgreSQLImpl();
      trAPIPostGres.setUsuarioConexion(usuario);
      trAPIPostGres.setClaveConexion(clave);

      if (trAPIPostGres.establecerConexion(usuario, clave, stma))
        APIUI = trAPIPostGres;
    }

    if ((APIUI!=null) && (!APIUI.hayConexion()))
      APIUI = null;

    return APIUI;
  }


/**
*
* Si existe un DataSource con el nombre del perfil se usa una conexion del pool;
* en otro caso se crea una conexion directa al perfil indicado.
**/
  public static TrAPIUI crearAPIUI(String strPerfil, String stma) {


    // Leemos Tipo BD
    String strTipo = "";   // Tipo de BD
    TrAPIUI APIUI = null;

    // The pooled attempt comes first, and a connected result skips the bundle lookup. When no
    // DataSource is bound under strPerfil, crearPooledAPIUI returns null and the direct path below
    // runs.
    APIUI=crearPooledAPIUI(strPerfil, stma);

    if ((APIUI!=null) && (APIUI.hayConexion()))
            return APIUI;


    GestorResourceBundle grb = new GestorResourceBundle();
    // The direct fallback reads the bundle for montarPerfil() plus strPerfil. The same string goes
    // to the constructor, while the pooled path passes the bare profile name that serves as the
    // JNDI name.
    grb.cargarResource(montarPerfil() + strPerfil);
    strTipo = grb.obtenerString("tipo").toUpperCase();

    if (strTipo.equalsIgnoreCase("ORACLE"))
    {
      TrAPIUIOraImpl trAPI = new TrAPIUIOraImpl(montarPerfil() + strPerfil);

      if (trAPI.establecerConexion(stma))
        APIUI = trAPI;
    }
    else if (strTipo.equalsIgnoreCase("MYSQL"))
    {
      ralreria.bd.trapi.trapiui.TrAPIUIMySQLImpl trAPIMySql = new ralreria.bd.trapi.trapiui.TrAPIUIMySQLImpl(montarPerfil() + strPerfil);

      if (trAPIMySql.establecerConexion(stma))
        APIUI = trAPIMySql;
    }
    else if (strTipo.equalsIgnoreCase("POSTGRESQL"))
    {
      ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl trAPIPostGres = new ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl(montarPerfil() + strPerfil);

      if (trAPIPostGres.establecerConexion(stma))
        APIUI = trAPIPostGres;
    }

    if ((APIUI!=null) && (!APIUI.hayConexion()))
      APIUI = null;
    


    
    return APIUI;
  }
  
/**
*
* Si existe un DataSource con el nombre del perfil se usa una conexion del pool;
* en otro caso se crea una conexion directa al perfil indicado.
**/
  public static TrAPIUI crearAPIUI(String strPerfil, String usuario, String clave, String stma) {
    String strTipo = "";   // Tipo de BD
    TrAPIUI APIUI = null;
   String sPerfilPool=strPerfil;

    // Same order as the three-argument overload: the pooled connection uses the given user and
    // password, and the direct connection is tried only if it yields nothing connected.
    APIUI=crearPooledAPIUI(strPerfil,usuario,clave,stma);

    if ((APIUI!=null) && (APIUI.hayConexion()))
            return APIUI;

    GestorResourceBundle grb = new GestorResourceBundle();
    grb.cargarResource(montarPerfil() + strPerfil);
    strTipo = grb.obtenerString("tipo").toUpperCase();

    if (strTipo.equalsIgnoreCase("ORACLE"))
    {
      // Credentials are set on the instance before establecerConexion receives them as arguments,
      // matching the default-profile overload.
      ralreria.bd.trapi.trapiui.TrAPIUIOraImpl trAPI = new ralreria.bd.trapi.trapiui.TrAPIUIOraImpl(montarPerfil()+ strPerfil);
      trAPI.setUsuarioConexion(usuario);
      trAPI.setClaveConexion(clave);

      if (trAPI.establecerConexion(usuario, clave, stma))
        APIUI = trAPI;
    }
    else if (strTipo.equalsIgnoreCase("MYSQL"))
    {
      ralreria.bd.trapi.trapiui.TrAPIUIMySQLImpl trAPIMySql = new ralreria.bd.trapi.trapiui.TrAPIUIMySQLImpl(montarPerfil()+strPerfil);
      trAPIMySql.setUsuarioConexion(usuario);
      trAPIMySql.setClaveConexion(clave);

      if (trAPIMySql.establecerConexion(usuario, clave, stma))
        APIUI = trAPIMySql;
    }
    else if (strTipo.equalsIgnoreCase("POSTGRESQL"))
    {
      ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl trAPIPostGres = new ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl(montarPerfil()+strPerfil);
      trAPIPostGres.setUsuarioConexion(usuario);
      trAPIPostGres.setClaveConexion(clave);

      if (trAPIPostGres.establecerConexion(usuario, clave, stma))
        APIUI = trAPIPostGres;
    }

    if ((APIUI!=null) && (!APIUI.hayConexion()))
      APIUI = null;

    
    return APIUI;
  }


     /**
      * Tries to build an implementation backed by the DataSource bound under strPerfil. The
      * instance is marked as DataSource-based before establecerPooledConexion runs. A null type
      * means no usable DataSource, and the method then returns null without creating anything.
      */
     private static TrAPIUI crearPooledAPIUI(String strPerfil, String stma){
                TrAPIUI apiUI=null;
   // se determina el tipo de BBDD mediante la creacion de la conexion al DataSource
    String strTipo = determinarTipoBD(strPerfil);

    if (strTipo!=null){
        try{

            // The type comes from the driver's product name, upper-cased. For example,
            // "PostgreSQL" becomes "POSTGRESQL" and takes the third branch. Any other product name
            // matches no branch and gives null.
            if (strTipo.equalsIgnoreCase("ORACLE")){
                    ralreria.bd.trapi.trapiui.TrAPIUIOraImpl trAPI = new ralreria.bd.trapi.trapiui.TrAPIUIOraImpl(strPerfil);
                    trAPI.setConexionDatasource(true);

                    if (trAPI.establecerPooledConexion(strPerfil, stma))
                        apiUI = trAPI;
            }
            else if (strTipo.equalsIgnoreCase("MYSQL"))
            {
              ralreria.bd.trapi.trapiui.TrAPIUIMySQLImpl trAPIMySql = new ralreria.bd.trapi.trapiui.TrAPIUIMySQLImpl(strPerfil);
              trAPIMySql.setConexionDatasource(true);

              if (trAPIMySql.establecerPooledConexion(strPerfil, stma))
                apiUI = trAPIMySql;
            }
            else if (strTipo.equalsIgnoreCase("POSTGRESQL"))
            {
                ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl trAPIPostGres = new ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl(strPerfil);
                trAPIPostGres.setConexionDatasource(true);

                if (trAPIPostGres.establecerPooledConexion(strPerfil, stma))
                apiUI = trAPIPostGres;
            }
        }catch (Exception ex) {
            // Any exception while building or connecting is logged with its stack trace and turned
            // into a null result, so the caller falls back to a direct connection.
            log.error(ex.getMessage(), ex);
            apiUI=null;
        }
    }



                return apiUI;
    }


    /**
     * Credentialed variant of the pooled builder: user and password are stored on the instance and
     * also passed to establecerPooledConexion, along with the DataSource flag.
     */
    private static TrAPIUI  crearPooledAPIUI(String strPerfil, String strUsr, String strPwd, String stma)
  {
                TrAPIUI apiUI=null;

    // se determina el tipo de BBDD mediante la creacion de la conexion al DataSource
    String strTipo = determinarTipoBD(strPerfil);

    if (strTipo!=null){
        try{

            if (strTipo.equalsIgnoreCase("ORACLE"))
            {
                ralreria.bd.trapi.trapiui.TrAPIUIOraImpl trAPI = new ralreria.bd.trapi.trapiui.TrAPIUIOraImpl(strPerfil);
                trAPI.setUsuarioConexion(strUsr);
                trAPI.setClaveConexion(strPwd);
                trAPI.setConexionDatasource(true);


                // The object is returned only when the pooled connection reports success; the
                // public caller still checks hayConexion() afterwards.
                if (trAPI.establecerPooledConexion(strPerfil,strUsr, strPwd, stma))
                apiUI = trAPI;
            }
            else if (strTipo.equalsIgnoreCase("MYSQL"))
            {
              ralreria.bd.trapi.trapiui.TrAPIUIMySQLImpl trAPIMySql = new ralreria.bd.trapi.trapiui.TrAPIUIMySQLImpl(strPerfil);
                trAPIMySql.setUsuarioConexion(strUsr);
                trAPIMySql.setClaveConexion(strPwd);
                trAPIMySql.setConexionDatasource(true);
                if (trAPIMySql.establecerPooledConexion(strPerfil,strUsr, strPwd, stma))
                apiUI = trAPIMySql;
            }
            else if (strTipo.equalsIgnoreCase("POSTGRESQL"))
            {
              ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl trAPIPostGres = new ralreria.bd.trapi.trapiui.TrAPIUIPostgreSQLImpl(strPerfil);
                trAPIPostGres.setUsuarioConexion(strUsr);
                trAPIPostGres.setClaveConexion(strPwd);
                trAPIPostGres.setConexionDatasource(true);

                if (trAPIPostGres.establecerPooledConexion(strPerfil,strUsr, strPwd, stma))
                apiUI = trAPIPostGres;
            }
        }catch (Exception ex) {
            // Failures are logged and reduced to null, which the caller treats as "no pool" and
            // answers by trying the direct connection.
            log.error(ex.getMessage(), ex);
            apiUI=null;
        }
    }



    return apiUI;
  }


  /**
   * Devuelve el nombre del producto de BD del DataSource, en mayusculas,
   * o null si el DataSource no existe.
   */
private static String determinarTipoBD(String strPerfil){
        Context ctx=null;
        String tipoBD=null;
        Connection conn=null;
        try{
        ctx = new InitialContext();
        DataSource ds = null;
        // strPerfil is used unchanged as the JNDI name, without the montarPerfil() prefix used for
        // resource bundles.
        ds = (DataSource)ctx.lookup(strPerfil);
        conn = ds.getConnection();

        if (conn!=null){
            // A null product name is left as null, which the callers treat the same as a missing
            // DataSource.
            tipoBD=conn.getMetaData().getDatabaseProductName();
            if (tipoBD != null)
                tipoBD=tipoBD.toUpperCase();
        }
        conn.close();
        }catch (Exception ex) {
            // Every failure is reported as a missing DataSource and yields null, whether it comes
            // from the lookup, the cast, getConnection or the metadata call. The details are
            // logged only at debug level.
            log.info("El DataSource " + strPerfil + " no existe");
            log.debug(ex.getMessage());
            tipoBD=null;
        }
        return tipoBD;
}
}
