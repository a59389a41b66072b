/*
 * Moves XML renderings of expedientes, procedure definitions (DDP) and systems (DES) between the
 * Ralreria database and callers, and manages the connection and the procedure locks these
 * transfers depend on. Most operations follow one path: obtenerConexion, a role check, an
 * existence check, work delegated to the shared xmlDoc document, then devolverConexion in a
 * finally block. Downloads fill xmlDoc from the database and export it as a byte stream, a String
 * or into a caller's stream. Uploads import XML into xmlDoc, take or verify the procedure lock and
 * save the definition. The establecerConexion and establecerPooledConexion variants are the only
 * places here that give xmlDoc its connection and set the user, pool mode and default-system
 * parameters. Failures come back either as a TpoString out-parameter with a null result, or as a
 * TrException whose numeric code selects its text through xmlDoc.gestionError.
 */
package ralreria.bd.trapi.trapiutl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.TrAPIImpl;
import ralreria.bd.trapi.tpo.TrCambioEvolExp;
import ralreria.bd.trapi.tpo.TrConstante;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.dao.TrCambioEvolExpDAO;
import ralreria.bd.trapi.tpo.dao.TrConstanteDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrSistemaDAO;
import ralreria.exception.TrException;

/**
 * Implementación de la interfaz TrAPIUTL.  Contiene todos los métodos
 * específicos para la gestión de XML de Ralreria.
 *
 * @see ralreria.bd.trapi.trapiutl.TrAPIUTL
 */
public class TrAPIUTLImpl extends TrAPIImpl implements TrAPIUTL{
  /**
   * Document object shared by every transfer method. It holds the connection, the attached file
   * streams and flags, and the loaded or imported XML. Setters such as setFlujos and
   * setDescargarReutilizables are called on it per operation, and nothing in this class resets
   * them between calls on the same instance.
   */
  protected TrAPIUTLDocXML xmlDoc;
  /**
   * Fixed texts for the entry and exit traces of each method; the method name is passed to the
   * logger as the second argument.
   */
  static final String TRAZA_ENTRADA_METODO = "Entrando en el método...";
  static final String TRAZA_SALIDA_METODO = "Saliendo del método...";
  /**
   * Constructor de TrAPIUTLImpl con el perfil por defecto.
   */
  public TrAPIUTLImpl(){
   super();
   // Assigned after super() runs, so this profile replaces whatever profile the superclass
   // constructor left; connection user and password are read from it.
   strPerfil = "ralreria.conf.perfiles.default";
  }

  /**
   * Constructor de TrAPIUTLImpl con el perfil especificado.
   * @param strPerfil Indica el perfil mediante el cual se obtendrán los datos
   * (usuario y clave) de la fuente de datos de Ralreria.
   */
  public TrAPIUTLImpl(String strPerfil){
   // The superclass no-arg constructor still runs implicitly before this assignment; a null
   // profile is stored as given.
   this.strPerfil = strPerfil;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.TrAPIImpl#establecerConexion(java.lang.String, java.lang.String)
   */
  public boolean establecerConexion(String strUsr, String strPwd){
   // The access type is set on the static creator before creaConexion, so the new connection is
   // built with it. Any exception, including one from xmlDoc or from the parameter setup, is
   // printed and turns into false.
   try{
     CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
     this.conexion=(ConexionRalreria)CreadorConexionRalreria.creaConexion(strUsr, strPwd, this.strPerfil);
     // xmlDoc receives the new connection before the null check, so after a failed creation it
     // holds null as well.
     xmlDoc.setConexion(conexion);
     if (this.conexion==null) {
       return false;
     }
     
     // Outside a datasource, the pool flag comes from the profile parameters, and a fixed
     // connection is kept only when no pool is used. With a datasource, pool mode is forced on.
     if (!this.conexionDatasource){
       this.usaPool = this.conexion.getParametrosConexion().isUsaPool();
       establecerConexionFija(!this.usaPool);
     }else{
       this.usaPool = true;
     }
     // The user and default-system parameters are read over the new connection, so they must come
     // after it is created.
     this.strUsuario = obtenerUsuarioConexion();
     estableceParametros(this.getSistemaPorDefecto());
     return true;
   } catch (Exception ex) {
     ex.printStackTrace();
     return false;
   }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.TrAPIImpl#establecerConexion()
   */
  public boolean establecerConexion(){
   // Same sequence as the credential variant, but the user and password come from the profile
   // itself.
   try{
     CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
     this.conexion=(ConexionRalreria)CreadorConexionRalreria.creaConexion(this.strPerfil);
     xmlDoc.setConexion(conexion);
     if (this.conexion==null) {
       return false;
     }
     
     if (!this.conexionDatasource){
       this.usaPool = this.conexion.getParametrosConexion().isUsaPool();
       establecerConexionFija(!this.usaPool);
     }else{
       this.usaPool = true;
     }
     this.strUsuario = obtenerUsuarioConexion();
     estableceParametros(this.getSistemaPorDefecto());
     return true;
   } catch (Exception ex) {
     ex.printStackTrace();
     return false;
   }
  }

  /**
   * Develve <i>true</i> si ha podido establecerse la conexión con el perfil especificado y <i>false</i>
   * en caso contrario.
   *
   * @param perfil El nombre del perfil de conexión.
   * @return <i>true</i> si ha podido establecerse la conexión y <i>false</i> en caso contrario.
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL
   */
  protected boolean establecerPooledConexion(String perfil){
   // Pooled variant: takes a connection for the given profile, then sets usaPool unconditionally
   // and never pins a fixed connection, unlike establecerConexion. A null connection or any
   // exception gives false.
   try{
     CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
     this.conexion=(ConexionRalreria)CreadorConexionRalreria.creaPooledConexion(perfil);
     xmlDoc.setConexion(conexion);
     if (this.conexion==null) {
       return false;
     }
     strUsuario = obtenerUsuarioConexion();
     usaPool = true;
     estableceParametros(this.getSistemaPorDefecto());
     return true;
   } catch (Exception ex) {
     ex.printStackTrace();
     return false;
   }
  }

  /**
   * Develve <i>true</i> si ha podido establecerse la conexión con el perfil especificado y <i>false</i>
   * en caso contrario.
   *
   * @param perfil El nombre del perfil de conexión.
   * @param strUsr El login del USR a conectar.
   * @param strPwd El password de acceso del USR.
   * @return <i>true</i> si ha podido establecerse la conexión y <i>false</i> en caso contrario.
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL
   */
  protected boolean establecerPooledConexion(String perfil, String strUsr, String strPwd){
   // Same as the single-argument pooled variant, but passes explicit credentials for the pooled
   // connection.
   try{
     CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
     this.conexion=(ConexionRalreria)CreadorConexionRalreria.creaPooledConexion(perfil, strUsr, strPwd);
     xmlDoc.setConexion(conexion);
     if (this.conexion==null) {
       return false;
     }
     strUsuario = obtenerUsuarioConexion();
     usaPool = true;
     estableceParametros(this.getSistemaPorDefecto());
     return true;
   } catch (Exception ex) {
     ex.printStackTrace();
     return false;
   }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaExpediente(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString)
   */
  public java.io.InputStream descargaExpediente(TpoPK idExpediente, TpoString error){
   // The whole XML is built in memory: the expediente is loaded into xmlDoc, exported into a byte
   // buffer and returned as a ByteArrayInputStream. The stream stays readable after
   // devolverConexion runs in the finally block. Without the user role the result is null and
   // error is left untouched. Any exception puts the -20200 text into error and also yields null.
   final String METODO = "descargaExpediente(TpoPK, TpoString)";
   try{
     obtenerConexion();
     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       comprobarExpediente(idExpediente, null);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       xmlDoc.cargarExpedienteBBDD(idExpediente,error);
       ByteArrayOutputStream buffer = new ByteArrayOutputStream();
       xmlDoc.exportarXML(buffer);
       return new ByteArrayInputStream(buffer.toByteArray());
     }else{
       String msg = null;
       if (xmlDoc != null) {
         // The message for code -20000 is looked up first; a null or empty lookup falls back to
         // the fixed Spanish text.
         msg = xmlDoc.gestionError(-20000L);
       }
       if (msg == null || msg.equals("")){
         msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       }
       // The exception is only built and logged, not thrown, so the caller sees nothing but the
       // null return.
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   }catch(Exception e){
     // Guarded by xmlDoc != null, so without a document the caller gets null and no error text.
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20200L));
     if (log.isErrorEnabled()) log.error(e);
   } finally{
     devolverConexion();
     if (log.isInfoEnabled()) log.info(TRAZA_SALIDA_METODO, METODO);
   }
   return null;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaExpedienteTexto(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString)
   */
  public String descargaExpedienteTexto(TpoPK idExpediente, TpoString error){
   // Same checks and error handling as the stream-returning variant, but the XML comes back as a
   // String from exportarXMLTexto. The debug traces report the runtime class and whether xmlDoc is
   // set.
   final String METODO = "descargaExpedienteTexto(TpoPK, TpoString)";
   try{
     obtenerConexion();
     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       comprobarExpediente(idExpediente, null);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       log.debug("Mi clase es: "+ this.getClass().getName(), METODO);
       log.debug("xmlDoc: "+((xmlDoc==null)? "ES NULO": "NO ES NULO"), METODO);
       xmlDoc.cargarExpedienteBBDD(idExpediente,error);
       return xmlDoc.exportarXMLTexto();
     }else {
       String msg = null;
       if (xmlDoc != null) {
         msg = xmlDoc.gestionError(-20000L);
       }
       if (msg == null || msg.equals("")) {
         msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       }
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   }catch(Exception e){
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20200L));
     if (log.isErrorEnabled()) log.error(e);
   } finally{
     devolverConexion();
     if (log.isInfoEnabled()) log.info(TRAZA_SALIDA_METODO, METODO);
   }
   return null;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaExpediente(ralreria.bd.tpo.TpoPK,
   *      ralreria.bd.tpo.TpoString, java.io.OutputStream)
   */
  public void descargaExpediente(TpoPK idExpediente, TpoString error, OutputStream out){
   // Writes the XML straight into the caller's stream, which is neither flushed nor closed here.
   // The method returns nothing, so failure shows only as the -20200 text in error. A role failure
   // leaves no sign for the caller beyond the log.
   final String METODO = "descargaExpediente(TpoPK, TpoString, OutputStream)";
   try{
     obtenerConexion();
     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       comprobarExpediente(idExpediente, null);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       log.debug("Mi clase es: "+ this.getClass().getName(), METODO);
       log.debug("xmlDoc: "+((xmlDoc==null)? "ES NULO": "NO ES NULO"), METODO);
       xmlDoc.cargarExpedienteBBDD(idExpediente, error);
       xmlDoc.exportarXML(out);
     }else {
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   }catch(Exception e){
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20200L));
     if (log.isErrorEnabled()) log.error(e);
   } finally{
     devolverConexion();
     if (log.isInfoEnabled()) log.info(TRAZA_SALIDA_METODO, METODO);
   }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaExpediente(ralreria.bd.tpo.TpoPK, java.io.OutputStream, ralreria.bd.trapi.trapiutl.TrAPIUTLIO)
   */
  public void descargaExpediente(TpoPK idExpediente, OutputStream out, TrAPIUTLIO archivos) throws TrException {
   // Unlike the TpoString variants, failures are thrown. A role failure is thrown as -20000, other
   // TrExceptions pass through unchanged, and any other exception is wrapped as -20200.
   final String METODO = "descargaExpediente(TpoPK, OutputStream)";
   String mensaje = "";
   try{
     obtenerConexion();
     if (!this.comprobarRoles(ROL_TR_R_USUARIO)){
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
       throw e;
     }
     comprobarExpediente(idExpediente, null);
     // Comienza la descarga del xml
     log.info(TRAZA_ENTRADA_METODO, METODO);
     log.debug("Mi clase es: "+ this.getClass().getName(), METODO);
     log.debug("xmlDoc: "+((xmlDoc==null)? "ES NULO": "NO ES NULO"), METODO);
     // archivos is attached to xmlDoc before the load and export that follow.
     xmlDoc.setFlujos(archivos);
     // A fresh TpoString is passed, so error text from the load itself never reaches the caller;
     // failures surface only as exceptions.
     xmlDoc.cargarExpedienteBBDD(idExpediente, new TpoString());
     xmlDoc.exportarXML(out);
   } catch(TrException te){
     throw te;
   } catch(Exception e){
     if (xmlDoc != null) mensaje = xmlDoc.gestionError(-20200L);
     if (log.isErrorEnabled()) log.error(e);
     // The message is the lookup text, a period and space, a newline, then the cause's message.
     // For example, lookup text T and cause message M give "T. " + newline + "M". If xmlDoc is
     // null, mensaje stays empty and the text starts with ". ".
     throw new TrException(-20200L, mensaje+". " + '\n' + e.getMessage());
   } finally{
     devolverConexion();
     log.info(TRAZA_SALIDA_METODO, METODO);
   }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDDP(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString)
   */
  public java.io.InputStream descargaDDP(TpoPK idDDP, TpoString error){
   // Procedure-definition version of the buffered download. It checks the definition, loads it
   // with cargarDDPBBDD and returns the exported bytes as a new stream. Errors put the -20201 text
   // into error and yield null.
   final String METODO = "descargaDDP(TpoPK, TpoString)";
   try{
     obtenerConexion();
     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       this.comprobarDefProcedimiento(idDDP, true);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       xmlDoc.cargarDDPBBDD(idDDP, error);
       ByteArrayOutputStream buffer = new ByteArrayOutputStream();
       xmlDoc.exportarXML(buffer);
       return new ByteArrayInputStream(buffer.toByteArray());
     } else {
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   }catch(Exception e){
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20201L));
     if (log.isErrorEnabled()) log.error(e);
   }finally{
     devolverConexion();
     log.info(TRAZA_SALIDA_METODO, METODO);
   }
   return null;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDDPTexto(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString)
   */
  public String descargaDDPTexto(TpoPK idDDP, TpoString error){
   // String variant of the DDP download, with the same role check and the same -20201 error text.
   final String METODO = "descargaDDPTexto(TpoPK, TpoString)";
   try{
     obtenerConexion();
     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       this.comprobarDefProcedimiento(idDDP, true);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       xmlDoc.cargarDDPBBDD(idDDP, error);
       return xmlDoc.exportarXMLTexto();
     } else {
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   }catch(Exception e){
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20201L));
     if (log.isErrorEnabled()) log.error(e);
   }finally{
     devolverConexion();
     log.info(TRAZA_SALIDA_METODO, METODO);
   }
   return null;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDDPTexto(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString, boolean)
   */
  public String descargaDDPTexto(TpoPK idDDP, TpoString error, boolean reutilizables){
   // The trace name is the same as the two-argument overload's, so the logs do not tell these two
   // apart.
   final String METODO = "descargaDDPTexto(TpoPK, TpoString)";
   try{
     obtenerConexion();
     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       this.comprobarDefProcedimiento(idDDP, true);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       // The reuse flag is set on xmlDoc before cargarDDPBBDD runs and is not restored here, so it
       // stays on the shared document for later calls on this instance.
       xmlDoc.setDescargarReutilizables(reutilizables);
       xmlDoc.cargarDDPBBDD(idDDP, error);
       return xmlDoc.exportarXMLTexto();
     } else {
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   }catch(Exception e){
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20201L));
     if (log.isErrorEnabled()) log.error(e);
   }finally{
     devolverConexion();
     log.info(TRAZA_SALIDA_METODO, METODO);
   }
   return null;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDDP(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString, java.io.OutputStream)
   */
  public void descargaDDP(TpoPK idDDP, TpoString error, OutputStream out){
   // Writes the DDP XML into out. On failure, error gets the -20201 text; a role failure is only
   // logged.
   final String METODO = "descargaDDP(TpoPK, TpoString, OutputStream)";
   try{
     obtenerConexion();
     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       this.comprobarDefProcedimiento(idDDP, true);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       xmlDoc.cargarDDPBBDD(idDDP,error);
       xmlDoc.exportarXML(out);
     }else {
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   } catch(Exception e){
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20201L));
     if (log.isErrorEnabled()) log.error(e);
   } finally{
     devolverConexion();
     log.info(TRAZA_SALIDA_METODO, METODO);
   }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDDP(ralreria.bd.tpo.TpoPK, java.io.OutputStream, ralreria.bd.trapi.trapiutl.TrAPIUTLIO)
   */
  public void descargaDDP(TpoPK idDDP, OutputStream out, TrAPIUTLIO archivos) throws TrException {
   // Throwing DDP variant. A role failure is thrown as -20000, other TrExceptions are rethrown
   // unchanged, and any other exception is wrapped as -20201 with the looked-up text and the
   // cause's message.
   final String METODO = "descargaDDP(TpoPK, TpoString, OutputStream, TrAPIUTLIO)";
   String mensaje = "";
   try{
     obtenerConexion();
     if (!this.comprobarRoles(ROL_TR_R_USUARIO)){
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
       throw e;
     }
     this.comprobarDefProcedimiento(idDDP, true);
     // Comienza la descarga del xml
     log.info(TRAZA_ENTRADA_METODO, METODO);
     xmlDoc.setFlujos(archivos);
     xmlDoc.cargarDDPBBDD(idDDP, new TpoString());
     xmlDoc.exportarXML(out);
   } catch(TrException te){
     throw te;
   } catch(Exception e){
     if (xmlDoc != null) mensaje = xmlDoc.gestionError(-20201L);
     if (log.isErrorEnabled()) log.error(e);
     throw new TrException(-20201L, mensaje+". " + '\n' + e.getMessage());
   } finally{
     devolverConexion();
     log.info(TRAZA_SALIDA_METODO, METODO);
   }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDDP(ralreria.bd.tpo.TpoPK, java.io.OutputStream, ralreria.bd.trapi.trapiutl.TrAPIUTLIO, boolean)
   */
  public void descargaDDP(TpoPK idDDP, OutputStream out, TrAPIUTLIO archivos, boolean reutilizables) throws TrException {
   // Combines the reuse flag and the attached streams, both set on xmlDoc before the load. Error
   // handling matches the three-argument throwing variant.
   final String METODO = "descargaDDP(TpoPK, TpoString, OutputStream, TrAPIUTLIO, boolean)";
   String mensaje = "";
   try{
     obtenerConexion();
     if (!this.comprobarRoles(ROL_TR_R_USUARIO)){
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
       throw e;
     }
     this.comprobarDefProcedimiento(idDDP, true);
     // Comienza la descarga del xml
     log.info(TRAZA_ENTRADA_METODO, METODO);
     xmlDoc.setDescargarReutilizables(reutilizables);
     xmlDoc.setFlujos(archivos);
     xmlDoc.cargarDDPBBDD(idDDP, new TpoString());
     xmlDoc.exportarXML(out);
   } catch(TrException te){
     throw te;
   } catch(Exception e){
     if (xmlDoc != null) mensaje = xmlDoc.gestionError(-20201L);
     if (log.isErrorEnabled()) log.error(e);
     throw new TrException(-20201L, mensaje+". " + '\n' + e.getMessage());
   } finally{
     devolverConexion();
     log.info(TRAZA_SALIDA_METODO, METODO);
   }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDES(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString)
   */
  public java.io.InputStream descargaDES(TpoPK idSistema, TpoString error){
   // System (DES) download into a memory buffer. After comprobarSistema, the system is loaded with
   // cargarDESBBDD, which takes no error holder, so error is filled only from the catch, with the
   // -20231 text.
   final String METODO = "descargaDES(TpoPK, TpoString)";
   try{
     obtenerConexion();

     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       this.comprobarSistema(idSistema);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       xmlDoc.cargarDESBBDD(idSistema);

       ByteArrayOutputStream buffer = new ByteArrayOutputStream();
       xmlDoc.exportarXML(buffer);
       return new ByteArrayInputStream(buffer.toByteArray());
     } else {
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   }catch(Exception e){
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20231L));
     if (log.isErrorEnabled()) log.error(e);
   } finally{
     devolverConexion();
     log.info(TRAZA_SALIDA_METODO, METODO);
   }
   return null;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDESTexto(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString)
   */
  public String descargaDESTexto(TpoPK idSistema, TpoString error){
   // String variant of the system download, with the same role check and the same -20231 error
   // text.
   final String METODO = "descargaDESTexto(TpoPK,TpoString)";

   try{
     obtenerConexion();

     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       this.comprobarSistema(idSistema);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       xmlDoc.cargarDESBBDD(idSistema);
       return xmlDoc.exportarXMLTexto();
     } else {
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   }catch(Exception e){
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20231L));
     if (log.isErrorEnabled()) log.error(e);
   } finally{
     devolverConexion();
     log.info(TRAZA_SALIDA_METODO, METODO);
   }
   return null;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDES(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString, java.io.OutputStream)
   */
  public void descargaDES(TpoPK idSistema, TpoString error, OutputStream out){
   // Stream variant of the system download. error is set only when an exception occurs; a role
   // failure is only logged.
   final String METODO = "descargaDES(TpoPK,TpoString,OutputStream)";
   try{
     obtenerConexion();
     if (this.comprobarRoles(ROL_TR_R_USUARIO)){
       this.comprobarSistema(idSistema);
       // Comienza la descarga del xml
       log.info(TRAZA_ENTRADA_METODO, METODO);
       xmlDoc.cargarDESBBDD(idSistema);
       xmlDoc.exportarXML(out);
     } else {
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L,msg);
       if (log.isErrorEnabled()) log.error(e);
     }
   }catch(Exception e){
     if (xmlDoc != null) error.setStrVal(xmlDoc.gestionError(-20231L));
     if (log.isErrorEnabled()) log.error(e);
   } finally{
     devolverConexion();
     if (log.isInfoEnabled()) log.info(TRAZA_SALIDA_METODO, METODO);
   }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#descargaDES(ralreria.bd.tpo.TpoPK,
   * java.io.OutputStream, ralreria.bd.trapi.trapiutl.TrAPIUTLIO)
   */
  public void descargaDES(TpoPK idSistema, OutputStream out, TrAPIUTLIO archivos) throws TrException {
    // Throwing system variant. A role failure is thrown as -20000, other TrExceptions are rethrown
    // unchanged, and other exceptions are wrapped with the looked-up text and the cause's message.
    final String METODO = "descargaDES(TpoPK,OutputStream,TrAPIUTLIO)";
    String mensaje = "";
    try{
      obtenerConexion();

      if (!this.comprobarRoles(ROL_TR_R_USUARIO)){
        String msg = null;
        if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
        if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
        TrException e = new TrException(-20000L,msg);
        if (log.isErrorEnabled()) log.error(e);
        throw e;
      }
      this.comprobarSistema(idSistema);
      // Comienza la descarga del xml
      log.info(TRAZA_ENTRADA_METODO, METODO);
      // archivos is attached before cargarDESBBDD and the export run.
      xmlDoc.setFlujos(archivos);
      xmlDoc.cargarDESBBDD(idSistema);
      xmlDoc.exportarXML(out);
    } catch(TrException te){
      throw te;
    }catch(Exception e){
      if (xmlDoc != null) mensaje = xmlDoc.gestionError(-20231L);
      if (log.isErrorEnabled()) log.error(e);
      throw new TrException(-20201L, mensaje+". " + '\n' + e.getMessage());
    } finally{
      devolverConexion();
      log.info(TRAZA_SALIDA_METODO, METODO);
    }
  }


  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#subidaDDP(boolean, java.io.InputStream, int)
   */
  public String subidaDDP(boolean actualizar, java.io.InputStream ficheroDDP, int size){
    // Requires the administrator role. Without it the result is null and the -20000 exception is
    // only logged. Otherwise the two-argument subidaDDP does the work, and its result (null on
    // success, or an error text) is returned. An exception outside that call also gives null.
    try{
      obtenerConexion();
      if (!this.comprobarRoles(ROL_TR_R_ADMINISTRADOR)){
        String msg = null;
        if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
        if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
        TrException e = new TrException(-20000L,msg);
        if (log.isErrorEnabled()) log.error(e);
        return null;
      }

      final String METHOD_NAME="subidaDDP(boolean, InputStream, int)";
      log.info("into ",METHOD_NAME);
      String error = subidaDDP(actualizar,ficheroDDP);
      log.info("out ",METHOD_NAME);
      return error;
    }catch(Exception ex){
      log.error(ex);
      return null;
    }finally{
      devolverConexion();
    }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#subidaDDPTexto(boolean, java.lang.String)
   */
  public String subidaDDPTexto(boolean actualizar, String ficheroDDP){
   // The text is turned into bytes with the platform default charset via getBytes() and sent to
   // the stream-based subidaDDP. Unlike the sized variant, a missing administrator role returns
   // the message text, so any non-null result means an error. A null text fails in getBytes and
   // ends in the catch, which returns null.
   final String METHOD_NAME="subidaDDP(boolean, String)";
   log.info("into ",METHOD_NAME);
   try {
       obtenerConexion();
       if (this.comprobarRoles(ROL_TR_R_ADMINISTRADOR)){
         String error = subidaDDP(actualizar, new ByteArrayInputStream(ficheroDDP.getBytes()));
         log.info("out ", METHOD_NAME);
         return error;
       }else{
         String msg = null;
         if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
         if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
         TrException e = new TrException(-20000L, msg);
         if (log.isErrorEnabled()) log.error(e);
         return msg;
       }
   }catch(Exception ex){
     log.error(ex);
     return null;
   } finally{
     devolverConexion();
   }
  }

  /**
   * Imports the XML into xmlDoc, takes or checks the procedure lock, then saves the definition. It
   * returns null on success, the -20000 text without the administrator role, or the -20125 text
   * when another user holds the lock. If anything throws, it returns a fixed error sentence.
   */
  protected String subidaDDP(boolean actualizar, InputStream ficheroDDP){
   final String METHOD_NAME="subidaDDP(boolean, InputStream)";
   log.info("into ", METHOD_NAME);
  TrDefProcedimiento procedimiento = null;
  String error=null;
   try {
     obtenerConexion();
     if (!this.comprobarRoles(ROL_TR_R_ADMINISTRADOR)){
       String msg = null;
       if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
       if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
       TrException e = new TrException(-20000L, msg);
       if (log.isErrorEnabled()) log.error(e);
       return msg;
     }
     // The procedure whose lock is checked is read from xmlDoc after this import.
     xmlDoc.importarXML(ficheroDDP);
     log.info("Importación del XML realizada correctamente. ", METHOD_NAME);
     String usuBloq=null;
     TpoString nombreUsu = new TpoString();
   procedimiento = xmlDoc.obtenerProcedimientoXML();
   // When the XML yields no procedure, no lock is checked or taken and saving still runs.
   if(procedimiento!=null){
     // procedimientoBloqueadoPor returns null both when nobody holds the lock and when its own
     // role or definition check fails, so either case leads to a lock attempt below.
     usuBloq=procedimientoBloqueadoPor(procedimiento.getREFDEFPROC(),nombreUsu);
     // Si nadie lo tiene bloqueado se bloquea; si lo bloquea otro usuario no se sube
     if (usuBloq==null) {
       // bloquearDefProcedimiento commits the lock at once, before guardarDDPBBDD runs. This
       // method never releases it, so it stays with strUsuario after the save.
       bloquearDefProcedimiento(procedimiento.getREFDEFPROC());
     } else {
       // A lock already held by this same user lets the upload go on; any other holder stops it
       // before anything is saved.
       if (!usuBloq.equals(strUsuario)){
         String err=xmlDoc.gestionError(-20125L);
         if (log.isErrorEnabled()) log.error(err);
         return err;
       }
     }
   }
   // The key returned by guardarDDPBBDD is dropped here; the callers of this method report only
   // text.
   xmlDoc.guardarDDPBBDD(actualizar);
     log.info("La información del XML se almaceno correctamente en BBDD.", METHOD_NAME);
   }catch(Exception e){
     if (log.isErrorEnabled()) log.error(e);
     // The cause is only logged. The caller gets a fixed sentence, and any lock taken above is
     // kept.
     error="Se ha producido un error al procesar el XML.";
   } finally{
     devolverConexion();
   }
   log.info("out ", METHOD_NAME);
   return error;
  }

  /**
   * Si la definición del procedimiento está bloqueada por otro usuario,
   * no se permitirá la actualización.
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#subidaDDP(boolean, java.io.InputStream, ralreria.bd.trapi.trapiutl.TrAPIUTLIO)
   */
  public TpoPK subidaDDP(boolean actualizar, InputStream ficheroDDP, TrAPIUTLIO flujos) throws TrException{
    // Throwing upload variant. It returns the key that guardarDDPBBDD gives for the saved
    // definition. Streams are attached before the import, and the lock rules match the
    // text-returning version, except that a foreign lock throws.
    final String METHOD_NAME="subidaDDP(boolean, InputStream,flujos)";
    log.info("into ",METHOD_NAME);
    TrDefProcedimiento procedimiento = null;
    TpoPK idDefProc = null;
    String error="";
    try {
      obtenerConexion();
      if (!this.comprobarRoles(ROL_TR_R_ADMINISTRADOR)) {
          String msg = null;
          if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
          if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
          TrException e = new TrException(-20000L,msg);
          if (log.isErrorEnabled()) log.error(e);
          throw e;
      }
      xmlDoc.setFlujos(flujos);
      xmlDoc.importarXML(ficheroDDP);
      log.info("Importación del XML realizada correctamente. ", METHOD_NAME);
      String usuBloq = null;
      TpoString nombreUsu = new TpoString();
      procedimiento = xmlDoc.obtenerProcedimientoXML();
      if (procedimiento != null) {
        usuBloq = procedimientoBloqueadoPor(procedimiento.getREFDEFPROC(), nombreUsu);
        if (usuBloq == null) {
          bloquearDefProcedimiento(procedimiento.getREFDEFPROC());
        } else {
          if (!usuBloq.equals(strUsuario)) {
            String err = xmlDoc.gestionError(-20125L);
            // Thrown inside the try, so it goes through the TrException handler below and is
            // wrapped again. Code -20125 is kept, with the lookup text followed by ". ", a newline
            // and this exception's message.
            throw new TrException(-20125L, err);
          }
        }
      }
      idDefProc = xmlDoc.guardarDDPBBDD(actualizar);
      log.info("La información del XML se almaceno correctamente en BBDD.", METHOD_NAME);
    }catch(TrException te){
      // Keeps the exception's code and its looked-up message. Code -1 falls back to -20218 with
      // the default text.
      if (log.isErrorEnabled()) log.error(te);
      String msg=null;
      long nErr = -20218L;
      // When xmlDoc is null, the code stays -20218 whatever the original code was. A -20000 role
      // failure keeps its code through the lookup.
      if (xmlDoc != null) {
        msg = xmlDoc.gestionError(te.getErrorCode());
        nErr = te.getErrorCode();
        if(nErr==-1){
          nErr=-20218L;
          msg=null;
        }
      }
      if (msg == null || msg.equals("")) {
        msg = "ERROR AL IMPORTAR LA DEFINICIÓN DEL PROCEDIMIENTO DESDE XML";
      }
      throw new TrException(nErr, msg+". " + '\n' + te.getMessage());
    }catch(Exception e){
      if (log.isErrorEnabled()) log.error(e);
      String msg=null;
      long nErr = -20218L;
      if (xmlDoc != null) {
        nErr = -20218L;
        msg = xmlDoc.gestionError(-20218L);
      }
      if (msg == null || msg.equals("")) {
        msg = "ERROR AL IMPORTAR LA DEFINICIÓN DEL PROCEDIMIENTO DESDE XML";
      }
      // Non-TrException failures carry only the -20218 text; the cause's message is not appended,
      // unlike in the branch above.
      throw new TrException(nErr, msg);
    } finally{
      devolverConexion();
    }
    return idDefProc;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#obtenerArchivo(ralreria.bd.trapi.trapiutl.TrAPIUTLArchivo, java.io.OutputStream)
   */
  public void obtenerArchivo(TrAPIUTLArchivo archivo, OutputStream oArchivo) throws TrException{
    // Hands archivo and oArchivo to xmlDoc.obtenerArchivo and requires the administrator role. A
    // role failure is thrown as -20000, other TrExceptions pass through, and other exceptions are
    // wrapped with a fixed sentence and the cause's message, using the constructor that takes no
    // code.
    final String METODO = "obtenerArchivo(TrAPIUTLArchivo,OutputStream)";
    log.info(TRAZA_ENTRADA_METODO, METODO);
    try{
      obtenerConexion();
      if (!this.comprobarRoles(ROL_TR_R_ADMINISTRADOR)){
        String msg = null;
        if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
        if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
        TrException e = new TrException(-20000L,msg);
        if (log.isErrorEnabled()) log.error(e);
        throw e;
      }
      xmlDoc.obtenerArchivo(archivo,oArchivo);
    } catch(TrException te){
      throw te;
    } catch(Exception e){
      if (log.isErrorEnabled()) log.error(e);
      String mensaje="Se ha producido un error al obtener el archivo.";
      throw new TrException(mensaje + "\n" + e.getMessage());
    } finally{
      devolverConexion();
      log.info(TRAZA_SALIDA_METODO, METODO);
    }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#anexarArchivo(ralreria.bd.trapi.trapiutl.TrAPIUTLArchivo, java.io.InputStream)
   */
  public void anexarArchivo(TrAPIUTLArchivo archivo, InputStream iArchivo) throws TrException{
    // Counterpart that passes iArchivo to xmlDoc.anexarArchivo for the described file, with the
    // same role rule and the same error wrapping.
    final String METODO = "anexarArchivo(TrAPIUTLArchivo,InputStream)";
    log.info(TRAZA_ENTRADA_METODO, METODO);
    try{
      obtenerConexion();
      if (!this.comprobarRoles(ROL_TR_R_ADMINISTRADOR)){
        String msg = null;
        if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
        if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
        TrException e = new TrException(-20000L,msg);
        if (log.isErrorEnabled()) log.error(e);
        throw e;
      }
      xmlDoc.anexarArchivo(archivo,iArchivo);
    } catch(TrException te){
      throw te;
    } catch(Exception e){
      if (log.isErrorEnabled()) log.error(e);
      String mensaje="Se ha producido un error al anexar el archivo.";
      throw new TrException(mensaje + "\n" + e.getMessage());
    } finally{
      devolverConexion();
      log.info(TRAZA_SALIDA_METODO, METODO);
    }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#obtenerSistemas()
   */
  public TrSistema[] obtenerSistemas() throws TrException{
    // No role check: any connected caller gets what the DAO returns for a null key, an empty where
    // clause and an empty order clause.
    final String METODO = "obtenerSistemas()";
    log.info(TRAZA_ENTRADA_METODO, METODO);
    try{
      obtenerConexion();
      TrSistemaDAO dao = new TrSistemaDAO(conexion);
      return dao.obtenerSistema(null, new ClausulaWhere(), new ClausulaOrderBy());
    } catch(TrException te){
      throw te;
    } catch(Exception e){
      if (log.isErrorEnabled()) log.error(e);
      String mensaje="Se ha producido un error al recoger los sistemas.";
      throw new TrException(mensaje + "\n" + e.getMessage());
    } finally{
      devolverConexion();
      log.info(TRAZA_SALIDA_METODO, METODO);
    }
   }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#borrarProcedimiento(ralreria.bd.tpo.TpoPK, java.lang.String)
   */
  public void borrarProcedimiento(TpoPK idDefProc, String tipoBorrado) throws TrException{
    final String METODO = "borrarProcedimiento(TpoPK,String)";
    log.info(TRAZA_ENTRADA_METODO, METODO);
    try{
      obtenerConexion();
      // The definition is checked before the role, the reverse of the order used by the other
      // administrator operations.
      comprobarDefProcedimiento(idDefProc, true);
      if (!this.comprobarRoles(ROL_TR_R_ADMINISTRADOR)){
        String msg = null;
        if (xmlDoc != null) msg = xmlDoc.gestionError(-20000L);
        if (msg == null || msg.equals("")) msg = "NO TIENE LOS PERMISOS NECESARIOS PARA REALIZAR ESTA ACCIÓN";
        TrException e = new TrException(-20000L,msg);
        if (log.isErrorEnabled()) log.error(e);
        throw e;
      }
      // tipoBorrado is passed to xmlDoc as given; its allowed values are not checked here.
      xmlDoc.borrarProcedimiento(idDefProc, tipoBorrado);
    } catch(TrException te){
      // Every TrException, including the -20000 role failure, is wrapped again as -20300 with the
      // deletion text, ". ", a newline and the original message, so callers cannot tell the causes
      // apart by code.
      if (log.isErrorEnabled()) log.error(te);
      String msg=null;
      if (xmlDoc != null) msg = xmlDoc.gestionError(-20300L);
      if (msg == null || msg.equals("")) msg = "OCURRIÓ UN ERROR DURANTE EL BORRADO DEL PROCEDIMIENTO";
      throw new TrException(-20300L, msg+". " + '\n' + te.getMessage());
    } catch(Exception e){
      if (log.isErrorEnabled()) log.error(e);
      String msg=null;
      long nErr=-20300L;
      if (xmlDoc != null) msg = xmlDoc.gestionError(-20300L);
      if (msg == null || msg.equals("")) msg = "OCURRIÓ UN ERROR DURANTE EL BORRADO DEL PROCEDIMIENTO";
      throw new TrException(nErr, msg);
    } finally{
      devolverConexion();
    }
  }

  /**
   * Método que devuelve la dirección para la descarga del XML de un elemento (expediente/ddp/stma) de Ralreria.
   *
   * @param id El identificador del elemento.
   * @param tipo El tipo de elemento del que queremos la URL (E-expediente, P-ddp y S-sistema).
   * @return La dirección para la descarga de XML.
   * @exception TrException
   */
  public final String obtenerURLDescargaXML(TpoPK id, String tipo) throws TrException{
    // The input checks come before any connection work. A null conexion, a type other than E, P or
    // S (in any case), or a null id each throw a TrException without a code.
    if (conexion == null) throw new TrException("Se ha perdido la conexión");
    if ((tipo == null) || !(tipo.equalsIgnoreCase("E") || tipo.equalsIgnoreCase("P") ||
                            tipo.equalsIgnoreCase("S"))) {
      throw new TrException("Tipo no válido");
    }
    if (id == null) throw new TrException("Identificador no válido");
    String url = null;
    try{
      String tipoUrl = null;
      obtenerConexion();
      TpoPK idStma = null;
      TpoPK idEvol = null;
      // The type decides which identifiers feed the constant lookup. E resolves the procedure
      // definition of the expediente's active evolution change, P uses the id itself as the
      // definition, and S uses it as the system.
      if (tipo.equalsIgnoreCase("E")) {
        comprobarExpediente(id, null);
        TrCambioEvolExpDAO cambiosDAO = new TrCambioEvolExpDAO(conexion);
        ClausulaWhere whereCambio = new ClausulaWhere();
        whereCambio.addExpresion(TrCambioEvolExp.CAMPO_REFEXPEDIENTE, OperadorWhere.OP_IGUAL, id.toString());
        whereCambio.addExpresion(TrCambioEvolExp.CAMPO_ACTIVO, OperadorWhere.OP_IGUAL, "S");
        // Only the first active change is used when several match. With none, idEvol stays null
        // and is passed as is to the definition lookup below.
        TrCambioEvolExp[] cambiosEvol = cambiosDAO.obtenerCambioEvolExp(null, whereCambio, null);
        if ((cambiosEvol != null) && (cambiosEvol.length > 0)) {
          idEvol = new TpoPK(cambiosEvol[0].getDEFPROC().getREFDEFPROC().getPkVal());
        }
        tipoUrl = "expediente";
      } else if (tipo.equalsIgnoreCase("P")) {
        comprobarDefProcedimiento(id, false);
        idEvol = new TpoPK(id.getPkVal());
        tipoUrl = "ddp";
      } else if (tipo.equalsIgnoreCase("S")) {
        comprobarSistema(id);
        idStma = id;
        tipoUrl = "des";
      }
      // For E and P, the system comes from the resolved definition; if the lookup returns nothing,
      // idStma stays null.
      if (tipo.equalsIgnoreCase("P") || tipo.equalsIgnoreCase("E")) {
        TrDefProcedimientoDAO defProcDAO = new TrDefProcedimientoDAO(conexion);
        TrDefProcedimiento[] defProc = defProcDAO.obtenerDefProcedimiento(idEvol, null, null);
        if ((defProc != null) && (defProc.length > 0)) {
          idStma = defProc[0].getSTMA().getREFSTMA();
        }
      }
      url = null;
      TrConstanteDAO constanteDAO = new TrConstanteDAO(conexion);
      // The DESCARGA_XML_JAVA constant is looked up for the resolved system first.
      TrConstante[] constantes = constanteDAO.obtenerConstante(
             "DESCARGA_XML_JAVA", idStma, null, null);
      if ((constantes != null) && (constantes.length > 0)) {
        url = constantes[0].getVALOR();
      } else {
        // Si el sistema no tiene la constante se busca en el sistema por defecto
        TpoPK aux = getSistemaPorDefecto(null);
        // The default system replaces idStma only when it has a key value; otherwise the second
        // lookup repeats with the same system.
        if ((aux!=null) && (aux.getPkVal()!=null)) {
          idStma = aux;
        }
        constantes = constanteDAO.obtenerConstante(
           "DESCARGA_XML_JAVA", idStma, null, null);
        if ((constantes != null) && (constantes.length > 0)) {
          url = constantes[0].getVALOR();
        }
      }
      // With no constant in either system the result is null. For example, constant value B, type
      // "p" and id 42 give B + "?tipo=ddp&id=42". The query uses the fixed lower-case word for the
      // type, not the letter the caller passed.
      if (url != null) {
        url += "?tipo="+tipoUrl+"&id="+id.getPkVal();
      }
    } catch(TrException ex){
      throw ex;
    } catch(Exception ex){
      // Other exceptions keep only their message; no code is set.
      throw new TrException(ex.getMessage());
    }finally{
      devolverConexion();
    }
    return url;
  }

  /**
   * Devuelve el identificador del sistema por defecto.
   *
   * @param stmaPorDefecto Código del sistema; si es nulo se toma el de la constante TRSTMA.
   * @return El identificador del sistema.
   */
  protected final TpoPK getSistemaPorDefecto(String stmaPorDefecto) {
    // Without a connection, an empty TpoPK is returned. The result is never null, so callers test
    // getPkVal(), as obtenerURLDescargaXML does.
    if (this.conexion == null) {return new TpoPK();}
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    TpoPK idStma = new TpoPK();
    // With no code given, the system code is read from the TRSTMA constant through getGnFuValor.
    if (stmaPorDefecto == null)
      stmaPorDefecto = getGnFuValor("TRSTMA");
    try {
      Connection conn = obtenerConexion();
      pstmt = conn.prepareStatement("SELECT X_STMA FROM GN_SISTEMAS WHERE C_SISTEMA = ?");
      pstmt.setString(1, stmaPorDefecto);
      rs = pstmt.executeQuery();
      // Only the first matching row is read. With no row, or on any exception, the returned key
      // stays unset.
      if (rs.next()) {
        idStma.setPkVal(rs.getBigDecimal(1));
      }
      rs.close();
      pstmt.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally{
      // cerrarRecursos runs on every path, which also covers an exception that skipped the
      // explicit closes above.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
      devolverConexion();
    }
    return idStma;
  }

  /**
   * Recoge el valor para un codigo de oracle.
   *
   * @param cod String con el código del que queremos obtener su valor.
   * @return El valor del código pasado como parámetro.
   */
  private final String getGnFuValor(String cod){
    // Reads one value from GN_CONSTANTES by code. It returns null without a connection, when no
    // row matches, or when the query fails (the stack trace is printed).
    if (this.conexion == null) {return null;}
    String valor = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      Connection conn = obtenerConexion();
      pstmt = conn.prepareStatement("SELECT V_CONSTANTE FROM GN_CONSTANTES WHERE C_CONSTANTE = ?");
      pstmt.setString(1, cod);
      rs = pstmt.executeQuery();
      if (rs.next()) {
        valor = rs.getString(1);
      }
      rs.close();
      pstmt.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally{
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
      devolverConexion();
    }
    return valor;
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#bloquearDefProcedimiento(ralreria.bd.tpo.TpoPK)
   */
  public final void bloquearDefProcedimiento(TpoPK idDefProc) throws TrException {
    // Locks only when the caller has the administrator role and the definition check passes. When
    // either check returns false, it returns without doing anything, so the caller cannot tell a
    // skipped lock from a taken one.
    try {
      obtenerConexion();
      TrDefProcedimientoDAO defProcDAO = new TrDefProcedimientoDAO(conexion);
      if (comprobarRoles(ROL_TR_R_ADMINISTRADOR) &&
          comprobarDefProcedimiento(idDefProc, true)) {
        defProcDAO.bloquearDefProcedimiento(idDefProc, strUsuario);
        // Committed unconditionally, unlike desbloquearDefProcedimiento, which commits only under
        // autoCommit.
        commit();
      }
    } catch (TrException ex) {
      throw ex;
    }finally{
      devolverConexion();
    }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#desbloquearDefProcedimiento(ralreria.bd.tpo.TpoPK)
   */
  public final void desbloquearDefProcedimiento(TpoPK idDefProc) throws TrException {
   // Clears the lock under the same two checks as bloquearDefProcedimiento, without comparing the
   // holder with strUsuario.
   try {
     obtenerConexion();
     TrDefProcedimientoDAO defProcDAO = new TrDefProcedimientoDAO(conexion);
     String userAux = null;
     if (comprobarRoles(ROL_TR_R_ADMINISTRADOR) &&
         comprobarDefProcedimiento(idDefProc, true)) {
       defProcDAO.desbloquearDefProcedimiento(idDefProc);
       // Without autoCommit, the unlock is left to the caller's transaction.
       if(autoCommit) commit();
     }
   } catch (TrException ex) {
     throw ex;
   }finally{
     devolverConexion();
   }
  }

  /* (non-Javadoc)
   * @see ralreria.bd.trapi.trapiutl.TrAPIUTL#procedimientoBloqueadoPor(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoString)
   */
  public final String procedimientoBloqueadoPor(TpoPK idDefProc,TpoString nombre) throws TrException {
    // Returns the user holding the lock and passes nombre to the DAO to be filled. Only the user
    // role is required, and comprobarDefProcedimiento is called with false. A failed check returns
    // null, the same value as an unlocked definition.
    try {
      obtenerConexion();
      TrDefProcedimientoDAO defProcDAO = new TrDefProcedimientoDAO(conexion);
      String userAux = null;
      if (comprobarRoles(ROL_TR_R_USUARIO) &&
          comprobarDefProcedimiento(idDefProc, false)) {
        userAux = defProcDAO.obtenerUsuarioBloqueo(idDefProc,nombre);
      }
      return userAux;
    } catch (TrException ex) {
      throw ex;
    }finally{
      devolverConexion();
    }
  }
}
