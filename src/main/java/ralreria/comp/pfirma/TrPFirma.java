package ralreria.comp.pfirma;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Calendar;

import pfirma.client.PfServicioWS;
import pfirma.client.PfServicioWSServiceLocator;
import pfirma.ws.DocumentoWS;
import pfirma.ws.EntregaWS;
import pfirma.ws.PeticionWS;
import pfirma.ws.UsuarioWS;

import ralreria.bd.Conexion;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.comp.TrConfiguracion;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Clase principal de interactuación con la componente Port@firmas.
 */

public class TrPFirma {

  /*
   * Conexión interna a la bases de datos
   */

  private Conexion conexion = null;
  private Log log;

  /*
   * Parámetros de la configuración de la componente Port@firmas necesarios.
   */

  public static String PF_COMP = "PORT@FIRMAS";

  public static String PF_PROTOCOLO = "PROTOCOLO";

  public static String PF_PUERTO = "PUERTO";

  public static String PF_RUTA = "RUTA";

  /*
   * Valores por defecto utilizados en las operaciones de creación y actualización del
   * servicio Port@firmas
   */

  // Prioridad por defecto.
  private static int DEFAULT_PRIORIDAD = 3;

  // Tipo de documento por defecto.
  private static String DEFAULT_TIPODOCU = "GENERICO";

  private TrConfiguracion conf;

  /*
   * Referencia al servicio de PortaFirmas.
   */
  private String urlServicio;

  /**
   * The locator and stub are assigned only in the constructors. Every operation below calls
   * through pfirma, so an instance is usable only after a constructor completed without throwing.
   */
  private PfServicioWSServiceLocator pfirmaLocator;

  private PfServicioWS pfirma;

  /*
   * Variables estáticas de error de esta componente
   */

  // Código de error que indica que no existe la componente en el sistema.
  private static long EXCP_NO_COMPONENTE = -20401;

  // Código de error que indica que el objeto es nulo
  private static long EXCP_OBJETO_NULO = -20402;

  // Código de error que indica que faltan argumentos en la llamada
  private static long EXCP_FALTAN_ARGUMENTOS = -20406;

  // Código de error que indica que la componente está definida más de una vez en el
  // sistema
  private static long EXCP_COMPONENTE_DUPLICADA = -20407;

  // Código de error que indica un error de servicio
  private static long EXCP_SERVICIO = -20408;

  // Código de error que indica que los datos de la petición son incongruentes
  private static long EXCP_ARGUMENTOS_ERRONEOS = -20410;

  // Código de error que indica que existe un error desconocido
  private static long EXCP_ERROR_DESCONOCIDO = -20414;

  // Código de error que indica que existe un error de alta de una petición
  private static long EXCP_ERROR_ALTA_PETICION = -20416;

  // Descripción de error que indica que no existe la componente en el sistema.
  private static String MESG_NO_COMPONENTE = "No existe la componente en el sistema.";

  // Mensaje de error que indica que el objeto es nulo
  private static String MESG_OBJETO_NULO = "El objeto esperado es nulo.";

  // Descripción de error que indica que faltan argumentos en la llamada
  private static String MESG_FALTAN_ARGUMENTOS = "Faltan argumentos en la petición.";

  // Descripción de error que indica que la componente está definida más de una vez en el
  // sistema
  private static String MESG_COMPONENTE_DUPLICADA = "La componente está duplicada, el sistema no puede decidir cual seguir.";

  // Descripción de error que indica un error de servicio
  private static String MESG_SERVICIO = "Error de servicio.";

  // Descripción de error que indica que los datos de la petición son incongruentes
  private static String MESG_ARGUMENTOS_ERRONEOS = "Datos incongruentes en la petición.";

  // Descripción de error que indica que existe un error desconocido
  private static String MESG_ERROR_DESCONOCIDO = "Error desconocido.";

  // Descripción de error que indica que existe un error de alta de una petición
  private static String MESG_ERROR_ALTA_PETICION = "Error al grabar una petición.";

  // Descripción de error que indica que existe un error de eliminación de una petición
  private static String MESG_ERROR_ELIMINAR_PETICION = "Error al eliminar la petición. Compruebe que no haya sido firmado.";

  /**
   * Método de inicializacion de la instancia de la componente Port@firmas.
   * <p>
   * Recibe el nombre de la componente y recupera de la base de datos su dirección,
   * protocolo, puerto y ruta.
   * 
   * @param _conexion
   *          Conexión a la base de datos.
   * @param comp
   *          Nombre de la componente
   * @exception TrException
   *              Si no se puede recuperar la configuración o crear el servicio.
   */
  public TrPFirma(Conexion _conexion, String comp) throws TrException {

    try {
      // The logger is created first so that the catch blocks below can use it for any failure that
      // follows.
      log = new Log(this.getClass().getName());
      log.info("Inicializando componente Port@firmas");

      conexion = _conexion;

      log.debug(new StringBuffer("Recupero la configuración de la componente ").append(comp)
          .append(".").toString());

      conf = new TrConfiguracion(conexion);

      log.debug("Recupero la Componente.");

      // If the component or any of its configuration entries comes back null, the following getter
      // call throws a NullPointerException. The generic catch below reports that as EXCP_SERVICIO
      // and logs only its message.
      TrComponente componente = conf.getComponente(comp);

      log.debug("Recupero los Datos Componente.");

      // IP y protocolo
      String direccionIP = componente.getDIRECCIONIP();
      log.debug(new StringBuffer("direccionIP: ").append(direccionIP).toString());

      String protocolo = conf.getDatoComponente(componente.getREFCOMPONENTE(), PF_PROTOCOLO)
          .getVALOR();
      log.debug(new StringBuffer("protocolo: ").append(protocolo).toString());

      // Puerto
      String puerto = conf.getDatoComponente(componente.getREFCOMPONENTE(), PF_PUERTO).getVALOR();
      log.debug(new StringBuffer("puerto: ").append(puerto).toString());

      // Ruta
      String ruta = conf.getDatoComponente(componente.getREFCOMPONENTE(), PF_RUTA).getVALOR();
      log.debug(new StringBuffer("ruta: ").append(ruta).toString());

      // Obtenemos la URL.
      urlServicio = new StringBuffer(String.valueOf(protocolo)).append("://").append(direccionIP)
          .append(":").append(puerto).append(ruta).toString();
      log.info(new StringBuffer("URL del servicio: ").append(urlServicio).toString());

      // Instanciamos el objeto de servicio.
      pfirmaLocator = new PfServicioWSServiceLocator();
      pfirma = pfirmaLocator.getPfServicioWS(new URL(urlServicio));

    } catch (TrException tre) {
      log.error(new StringBuffer("Error no esperado: ").append(tre.getErrorCode()).toString());
      throw tre;
    } catch (Exception e) {
      log.error(e.getMessage());
      throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
    }

  }

  /**
   * Constructor para la clase TrPFirma.
   * <p>
   * Recupera desde la base de datos la dirección y puerto de la componente por defecto
   * (PF_COMP).
   * 
   * @param _conexion
   *          Conexión a la base de datos.
   */
  public TrPFirma(Conexion _conexion) throws TrException {
    // Uses the component registered under PF_COMP and its PROTOCOLO, PUERTO and RUTA entries.
    this(_conexion, PF_COMP);
  }

  /**
   * Constructor para la clase TrPFirma.
   * <p>
   * Utiliza la URL especificada por el argumento _urlServicio.
   * 
   * @param _conexion
   *          Conexión a la base de datos.
   * @param _urlServicio
   *          URL donde se encuentra el servicio de PortaFirmas.
   */
  public TrPFirma(Conexion _conexion, URL _urlServicio) throws TrException {

    try {
      // The logger is created first so that the catch blocks below can use it for any failure that
      // follows.
      log = new Log(this.getClass().getName());
      log.info("Inicializando componente Port@firmas");

      // Asignamos la conexión.
      conexion = _conexion;

      // Obtenemos la URL.
      if ((_urlServicio == null) || (_urlServicio.equals(""))) {
        log.error("La dirección IP es nula.");
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }

      // The URL is converted to text and parsed again on the next step, so urlServicio holds the
      // same form as in the configuration-based constructor.
      urlServicio = _urlServicio.toString();
      log.info(new StringBuffer("URL del servicio: ").append(urlServicio).toString());

      // Instanciamos el objeto de servicio.
      pfirmaLocator = new PfServicioWSServiceLocator();
      pfirma = pfirmaLocator.getPfServicioWS(new URL(urlServicio));

    } catch (TrException tre) {
      log.error("Error no esperado.");
      throw tre;
    } catch (Exception e) {
      log.error(e.getMessage());
      throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
    }

  }

  /**
   * entregadaPeticion. Invoca la operación entregadaPeticion del servicio.
   * 
   * @param peticion
   *          Hash de la petición.
   * @return boolean Resultado devuelto por el servicio.
   */
  public boolean entregadaPeticion(String peticion) throws TrException {
    try {
      // No result check is done here. Any failure of the call becomes EXCP_ERROR_DESCONOCIDO
      // carrying the cause's message.
      return pfirma.entregadaPeticion(peticion);
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

  }

  /**
   * entregarPeticion. Entrega la petición indicada al usuario final.
   * 
   * @param peticion
   *          Hash de la petición.
   */
  public void entregarPeticion(String peticion) throws TrException {
    long resultado = 0;

    try {
      resultado = pfirma.entregarPeticion(peticion);
      // Only a negative result counts as failure here. Zero and positive values are accepted,
      // whereas the other update operations require exactly zero.
      if (resultado < 0) {
        throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }
  }

  /**
   * insertarPeticion. Crea una nueva petición.
   * 
   * @return String Hash de la petición.
   * @param usuario
   *          Usuario final
   * @throws TrException
   */
  public String insertarPeticion(String usuario) throws TrException {
    String pethash = "";

    try {
      pethash = pfirma.insertarPeticion(usuario);
      // An empty hash is treated the same as null, as a failed creation. Callers therefore never
      // receive an empty hash.
      if ((pethash == null) || (pethash.equals(""))) {
        throw new TrException(EXCP_ERROR_ALTA_PETICION, MESG_ERROR_ALTA_PETICION);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return pethash;
  }

  /**
   * actualizarPeticion. Rellena una petición.
   * 
   * @param aplicacion
   *          Aplicación
   * @param firmaCascada
   *          Indica si es una petición en cascada (jerárquica)
   * @param firmaOrdenada
   *          Indica si es una petición en ordenada (secuencial)
   * @param notificaEmail
   *          Indica si se han de notificar eventos por correo electrónico
   * @param notificaMovil
   *          Indica si se han de notificar eventos por mensajes de texto
   * @param fInicio
   *          Fecha de inicio para que el usuario pueda comenzar a firmar
   * @param fCaducidad
   *          Fecha de límite de caducidad para la firma de la petición
   * @param remitenteEmail
   *          Correo del remitente de la petición
   * @param remitenteMovil
   *          Móvil del remitente de la petición
   * @param dReferencia
   *          Número de Referencia
   * @param dAsunto
   *          Asunto
   * @param nPrioridad
   *          Prioridad
   * @param usuario
   *          Usuario final
   * @param petChash
   *          Hash de la petición
   * @param tTexto
   *          Texto completo del dAsunto
   * @throws TrException
   *           Si el resultado es diferente de cero
   */
  public void actualizarPeticion(String chash, String aplicacion, boolean firmaCascada,
      boolean firmaOrdenada, boolean notificaEmail, boolean notificaMovil, boolean notificaAviso,
      Calendar fInicio, Calendar fCaducidad, String remitenteNombre, String remitenteEmail,
      String remitenteMovil, String dReferencia, String dAsunto, BigDecimal nPrioridad,
      String usuario, String petChash, String tTexto) throws TrException {

    long resultado = 0;

    try {
      // Replacing the parameter only changes the local reference; the caller's argument is
      // untouched. A null priority is sent as 3.
      if (nPrioridad == null) {
        nPrioridad = new BigDecimal(DEFAULT_PRIORIDAD);
      }

      // Arguments are forwarded in the same order as this method's parameters, including
      // notificaAviso and remitenteNombre, which the description above does not list.
      resultado = pfirma.actualizarPeticion(chash, aplicacion, firmaCascada, firmaOrdenada,
          notificaEmail, notificaMovil, notificaAviso, fInicio, fCaducidad, remitenteNombre,
          remitenteEmail, remitenteMovil, dReferencia, dAsunto, nPrioridad, usuario, petChash,
          tTexto);

      // Any non-zero result is reported as incongruent data, whatever its sign.
      if (resultado != 0) {
        throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
      }

    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      e.printStackTrace();
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }
  }

  /**
   * Consulta los detalles de creación de una petición.
   * 
   * @param peticion
   *          Hash de la petición.
   * @return PeticionWS Detalles de la petición.
   * @throws TrException
   *           Si el objeto resultante es nulo
   */
  public PeticionWS consultarPeticion(String peticion) throws TrException {

    PeticionWS pet = null;

    try {
      pet = pfirma.consultarPeticion(peticion);
      // A null result from the service is reported as EXCP_OBJETO_NULO, so this method never
      // returns null.
      if (pet == null) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }

    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());

    }

    return pet;

  }

  /**
   * consultar los destinatarios de una petición.
   * 
   * @param peticion
   *          Hash de la petición.
   * @throws TrException
   *           Se produce cuando no se encuentran resultados en la búsqueda.
   */
  public UsuarioWS[] consultarDestinatariosPeticion(String peticion) throws TrException {

    UsuarioWS[] usuarios = (UsuarioWS[]) null;

    try {
      usuarios = pfirma.consultarDestinatariosPeticion(peticion);
      // An empty array is treated like null. "No recipients" therefore arrives as
      // EXCP_OBJETO_NULO, never as an empty array. The same rule applies to documents, document
      // types, notifications, deliveries and states below.
      if ((usuarios == null) || (usuarios.length == 0)) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return usuarios;
  }

  /**
   * insertarDestinatarioPeticion. Añade un nuevo destinatario a una petición.
   * 
   * @param dni
   *          DNI
   * @param peticion
   *          peticion
   * @throws TrException
   *           Si el resultado es diferente de cero
   */
  public void insertarDestinatarioPeticion(String dni, String peticion) throws TrException {
    long resultado = 0;

    try {
      // Zero is the only result accepted; any other value is reported as EXCP_ARGUMENTOS_ERRONEOS.
      resultado = pfirma.insertarDestinatarioPeticion(dni, peticion);
      if (resultado != 0) {
        throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
      }

    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }
  }

  /**
   * eliminarDestinatarioPeticion. Elimina un destinatario de una petición.
   * 
   * @param dni
   *          DNI
   * @param peticion
   *          Petición
   * @throws TrException
   *           Si el resultado es diferente de cero
   */
  public void eliminarDestinatarioPeticion(String dni, String peticion) throws TrException {
    long resultado = 0;

    try {
      // Zero is the only result accepted; any other value is reported as EXCP_ARGUMENTOS_ERRONEOS.
      resultado = pfirma.eliminarDestinatarioPeticion(dni, peticion);
      if (resultado != 0) {
        throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
      }

    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }
  }

  /**
   * consultarUsuario. Consulta los attributos de un usuario.
   * 
   * @param dni
   *          DNI
   * @throws TrException
   *           Si el objeto resultante es nulo el cual es una prueba de que no se ha
   *           encontrado el usuario.
   */
  public UsuarioWS consultarUsuario(String dni) throws TrException {
    UsuarioWS usuario = (UsuarioWS) null;

    try {
      usuario = pfirma.consultarUsuario(dni);
      // A user that is not found comes back as null and is reported as EXCP_OBJETO_NULO. Use
      // existeUsuario to test for existence without an exception.
      if (usuario == null) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return usuario;

  }

  /**
   * consultarDocumentosPeticion. Consulta los atributos de los documentos de una petición
   * indicada.
   * 
   * @param peticion
   *          Peticion
   * @throws TrException
   *           Excepción
   */
  public DocumentoWS[] consultarDocumentosPeticion(String peticion) throws TrException {

    DocumentoWS[] documentos = (DocumentoWS[]) null;

    try {
      documentos = pfirma.consultarDocumentosPeticion(peticion);
      if ((documentos == null) || (documentos.length == 0)) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return documentos;

  }

  /**
   * descargarDocumento. Descarga el documento binario.
   * 
   * @param documento
   *          Hash del documento
   * @throws TrException
   *           Si el objeto resultante es nulo o su longitud nula.
   */
  public byte[] descargarDocumento(String documento) throws TrException {

    byte[] documentoBinario = (byte[]) null;

    try {
      documentoBinario = pfirma.descargarDocumento(documento);
      // A zero-length download is rejected like a null one. The returned array always has at least
      // one byte.
      if ((documentoBinario == null) || (documentoBinario.length == 0)) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return documentoBinario;
  }

  /**
   * eliminarDocumentoPeticion. Elimina un documento de una petición.
   * 
   * @param documento
   *          Hash del documento
   * @throws TrException
   *           Si el resultado es diferente de cero
   */
  public void eliminarDocumentoPeticion(String documento) throws TrException {

    long resultado = 0;

    try {
      // Zero is the only result accepted; any other value is reported as EXCP_ARGUMENTOS_ERRONEOS.
      resultado = pfirma.eliminarDocumentoPeticion(documento);
      if (resultado != 0) {
        throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }
  }

  /**
   * insertarDocumentoPeticion. Sube un documento a la petición indicada.
   * 
   * @param peticion
   *          Peticion
   * @param tipoDoc
   *          Tipo de documento
   * @param nombreDoc
   *          Nombre del documento
   * @param tipoMime
   *          Tipo del Mime
   * @param documento
   *          Documento
   * @return String Cadena alfanumérica correspondiente al hash
   */
  public String insertarDocumentoPeticion(String peticion, String tipoDoc, String nombreDoc,
      String tipoMime, byte[] documento) throws TrException {

    String hashDoc = "";

    try {

      // Null and empty document types are both replaced by DEFAULT_TIPODOCU before the upload.
      if ((tipoDoc == null) || (tipoDoc.equals(""))) {
        tipoDoc = DEFAULT_TIPODOCU;
      }

      hashDoc = pfirma.insertarDocumentoPeticion(peticion, tipoDoc, nombreDoc, tipoMime, documento);
      // A missing document hash is reported as EXCP_ARGUMENTOS_ERRONEOS. This differs from
      // insertarPeticion, which uses EXCP_ERROR_ALTA_PETICION for the same situation.
      if ((hashDoc == null) || (hashDoc.equals(""))) {
        throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return hashDoc;
  }

  /**
   * valoresTiposDocumento. Obtiene los posibles valores de los tipos de documento.
   * 
   * @return String[] Listado con los tipos de los documentos.
   * @throws TrException
   *           Si la lista obtenida es vacía o nula.
   */
  public String[] valoresTiposDocumento() throws TrException {

    String[] tiposdocu = (String[]) null;

    try {
      tiposdocu = pfirma.valoresTiposDocumento();
      if ((tiposdocu == null) || (tiposdocu.length == 0)) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return tiposdocu;

  }

  /**
   * consultarNotificacionesPeticion. Obtiene las notificaciones programadas para la
   * petición indicada.
   * 
   * @param peticion
   *          Peticion
   * @throws TrException
   *           Si la lista es vacia o nula.
   */
  public String[] consultarNotificacionesPeticion(String peticion) throws TrException {

    String[] notificaciones = (String[]) null;

    try {
      notificaciones = pfirma.consultarNotificacionesPeticion(peticion);
      if ((notificaciones == null) || (notificaciones.length == 0)) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return notificaciones;
  }

  /**
   * insertarNotificacionPeticion. Añade notificación programada para la petición
   * indicada.
   * 
   * @param peticion
   *          Peticion
   * @param estado
   *          Estado
   * @throws TrException
   *           Si el resultado es diferente de cero
   */
  public void insertarNotificacionPeticion(String peticion, String estado) throws TrException {
    long resultado = 0;

    try {
      // Zero is the only result accepted; any other value is reported as EXCP_ARGUMENTOS_ERRONEOS.
      resultado = pfirma.insertarNotificacionPeticion(peticion, estado);
      if (resultado != 0) {
        throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }
  }

  /**
   * eliminarNotificacionPeticion. Elimina la notificación, programada para una petición.
   * 
   * @param peticion
   *          Peticion
   * @param estado
   *          Estado
   * @throws TrException
   *           Si el resultado diferente de cero
   */
  public void eliminarNotificacionPeticion(String peticion, String estado) throws TrException {
    long resultado;

    try {
      // Zero is the only result accepted; any other value is reported as EXCP_ARGUMENTOS_ERRONEOS.
      resultado = pfirma.eliminarNotificacionPeticion(peticion, estado);
      if (resultado != 0) {
        throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }
  }

  /**
   * consultarEntregasPeticion. Obtiene las diferentes entregas de la petición indicada.
   * 
   * @param peticion
   *          Peticion
   */
  public EntregaWS[] consultarEntregasPeticion(String peticion) throws TrException {
    EntregaWS[] entregas = (EntregaWS[]) null;

    try {
      entregas = pfirma.consultarEntregasPeticion(peticion);
      if ((entregas == null) || (entregas.length == 0)) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return entregas;
  }

  /**
   * valoresEstados. Obtiene las diferentes estados.
   * 
   */
  public String[] valoresEstados() throws TrException {
    String[] estados = (String[]) null;

    try {
      estados = pfirma.valoresEstados();
      if ((estados == null) || (estados.length == 0)) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }

    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return estados;
  }

  /**
   * descargarPKCS7. descarga un documento firmado.
   * 
   * @param documento
   *          Hash del documento
   * @param idTransaccion
   *          Identificador de transacción
   * @throws TrException
   *           Si el objeto es nulo o de tamaño 0.
   */
  public byte[] descargarPKCS7(String documento, String idTransaccion) throws TrException {
    byte[] pkcs7 = (byte[]) null;

    try {
      pkcs7 = pfirma.descargarPKCS7(documento, idTransaccion);
      // An empty PKCS#7 is rejected like a null one, so callers always get at least one byte.
      if ((pkcs7 == null) || (pkcs7.length == 0)) {
        throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return pkcs7;
  }

  /**
   * documentoAccion. Permite aprobar o rechazar. En el caso de tratarse de un documento
   * por partes, permitiría también informar el estado de esta parte. Los parámetros de
   * entrada deberán tener cada uno de los valores posibles obtenidos en los métodos
   * valoresXXXXX.
   * 
   * @param hashDoc
   *          Hash del documento
   * @param tipo
   *          Tipo
   * @param estado
   *          Estado
   * @param accion
   *          Acción (aprobar o rechazar)
   * @throws TrException
   *           Si el resultado es diferente de cero
   */
  public void documentoAccion(String hashDoc, String estado, String accion, String tipo)
      throws TrException {
    long resultado = 0;

    try {
      // Arguments are passed in the order hashDoc, estado, accion, tipo. The values are expected
      // to be among those returned by valoresEstados and the other valores methods.
      resultado = pfirma.documentoAccion(hashDoc, estado, accion, tipo);
      if (resultado != 0) {
        throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }
  }

  /**
   * consultarObservacionesEntrega. Obtiene observaciones entrega.
   * 
   * @param dni
   *          DNI
   * @param hashDoc
   *          Hash del documento
   * @return String Cadena con las observaciones.
   */
  public String consultarObservacionesEntrega(String hashDoc, String dni) throws TrException {
    String observaciones = null;

    try {
      // There is no null check here, so this method can return null when the service has no
      // observations. That differs from the other queries.
      observaciones = pfirma.consultarObservacionesEntrega(hashDoc, dni);
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }

    return observaciones;
  }

  /**
   * Comprobar si un usuario existe o no en Portafirmas.
   * 
   * @param dni
   *          DNI
   * @return boolean Si existe o no el usuario.
   */
  public boolean existeUsuario(String dni) throws Exception {
    // A missing user yields false instead of an exception. Service failures are re-thrown as they
    // are, not wrapped in TrException, which is why the method declares Exception.
    boolean existe = false;
    UsuarioWS usuario = (UsuarioWS) null;

    try {
      usuario = pfirma.consultarUsuario(dni);
      existe = (usuario != null);

    } catch (Exception te) {
      throw te;
    }

    return existe;
  }

  /**
   * eliminarPeticion. Elimina la petición cuyo hash es indicado.
   * 
   * @param hashPeticion
   *          Hash de la petición a eliminar
   * @throws TrException
   *           Si el resultado de la eliminación es distinto de cero.
   */
  public void eliminarPeticion(String hashPeticion) throws TrException {
    long resultado = 0;

    try {
      // Zero is the only result treated as a successful deletion.
      resultado = pfirma.eliminarPeticion(hashPeticion);
      if (resultado != 0) {
        // This exception carries only the message, with no EXCP_ code, unlike the other failures
        // in this class.
        throw new TrException(MESG_ERROR_ELIMINAR_PETICION);
      }
    } catch (TrException te) {
      throw te;
    } catch (Exception e) {
      throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
    }
  }

}
