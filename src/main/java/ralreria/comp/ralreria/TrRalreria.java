package ralreria.comp.ralreria;

import java.math.BigDecimal;
import java.net.URL;

import org.apache.axis.AxisFault;

import ralreria.bd.Conexion;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.comp.TrConfiguracion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.ws.cliente.TrServicioWS;
import ralreria.ws.cliente.TrServicioWSServiceLocator;
import ralreria.ws.tpo.BusObject;
import ralreria.ws.tpo.TrDatosExpediente;
import ralreria.ws.tpo.TrExpedienteRelacionado;
import ralreria.ws.tpo.TrFaseActual;
import ralreria.ws.tpo.TrInteresadoExpediente;
import ralreria.ws.tpo.TrMensajeCondicionAccion;
import ralreria.ws.tpo.TrProcedimiento;
import ralreria.ws.tpo.TrTransicionPosible;

/**
 * Clase con los métodos de acceso al servicio Web de la componente Trew@.
 */

public class TrRalreria {

    private Conexion conexion = null;

    private Log log;

    /**
     * Default component name, used by the constructor that takes only a connection.
     */
    public static String TR_COMP = "TREW@";
    /**
     * Keys of the per-component data read by the first constructor to build the service URL and
     * the request header.
     */
    public static String TR_PROTOCOLO = "PROTOCOLO";
    public static String TR_PUERTO = "PUERTO";
    public static String TR_RUTA = "RUTA";
    public static String TR_TIMEOUT = "TIMEOUT";
    public static String TR_ROL = "ROL";

    // PARAMETROS DE CONFIGURACION
    private TrConfiguracion conf;
	private String urlServicio;
    /**
     * Sent as the destination component in every request header.
     */
    private long idComponente;
    private String rol;
    private long timeOut;

    // DATOS DEL SERVICIO
	private TrServicioWSServiceLocator ralreriaLocator;
	/**
	 * Service stub shared by every primitive method. It is set only by the constructors.
	 */
	private TrServicioWS ralreria;

    // Excepciones
	private static long EXCP_NO_COMPONENTE = -20401;
	private static long EXCP_OBJETO_NULO = -20402;
	private static long EXCP_FALTAN_ARGUMENTOS = -20406;
	private static long EXCP_COMPONENTE_DUPLICADA = -20407;
	private static long EXCP_SERVICIO = -20408;
	private static long EXCP_ARGUMENTOS_ERRONEOS = -20410;
	private static long EXCP_ERROR_DESCONOCIDO = -20414;

	private static String MESG_NO_COMPONENTE = "No existe la componente en el sistema.";
	private static String MESG_OBJETO_NULO = "El objeto esperado es nulo.";
	private static String MESG_FALTAN_ARGUMENTOS = "Faltan argumentos en la petición.";
	private static String MESG_COMPONENTE_DUPLICADA = "La componente está duplicada, el sistema no puede decidir cual seguir.";
	private static String MESG_SERVICIO = "Error de servicio.";
	private static String MESG_ARGUMENTOS_ERRONEOS = "Datos incongruentes en la petición.";
	private static String MESG_ERROR_DESCONOCIDO = "Error desconocido.";

    // Primitivas
	private static long WANTRE_ConPro_id = 1;
	private static long WANTRE_AltExp_id = 2;
	private static long WANTRE_ConExp_id = 3;
	private static long WANTRE_ConFasAct_id = 4;
	private static long WANTRE_ConTra_id = 5;
	private static long WANTRE_TraExp_id = 6;
	private static long WANTRE_EnvDatExp_id = 7;
	private static long WANTRE_DevDatExp_id = 8;
	private static long WANTRE_EnvDocExp_id = 9;
	private static long WANTRE_BorExp_id = 10;

	/**
	 * Names sent as the primitive name, each matching the operation the public method of the same
	 * meaning calls.
	 */
	private static String WANTRE_ConPro = "WANTRE_ConsultarProcedimientos";
	private static String WANTRE_AltExp = "WANTRE_AltaExpediente";
	private static String WANTRE_ConExp = "WANTRE_ConsultarExpediente";
	private static String WANTRE_ConFasAct = "WANTRE_ConsultarFaseActual";
	private static String WANTRE_ConTra = "WANTRE_ConsultarTransiciones";
	private static String WANTRE_TraExp = "WANTRE_TramitarExpediente";
	private static String WANTRE_EnvDatExp = "WANTRE_EnviarDatosExpediente";
	private static String WANTRE_DevDatExp = "WANTRE_DevolverDatosExpediente";
	private static String WANTRE_EnvDocExp = "WANTRE_EnviarDocumentoExpediente";
	private static String WANTRE_BorExp = "WANTRE_BorrarExpediente";

    /**
     * Constructor de la clase. Utiliza la configuración asociada a una
     * componente incluida en los parámetros.
     */
	public TrRalreria(Conexion _conexion, String comp) throws TrException {
		try {
		    // Obterner log
		    log = new Log(this.getClass().getName());
		    log.info("Inicializando componente Trew@");

			conexion = _conexion;
			log.debug("Recupero la configuración de la componente " + comp + ".");
			conf = new TrConfiguracion(conexion);
            log.debug("Recupero la Componente.");
			TrComponente componente = conf.getComponente(comp);
			log.debug("Recupero los Datos Componente.");
			// Component id taken from the stored configuration, later sent as the destination of
			// each request.
			this.idComponente = componente.getCODWANDA();
            log.debug("ID Componente: " + this.idComponente);
			String direccionIP = componente.getDIRECCIONIP();
			log.debug("direccionIP: " + direccionIP);
			// Protocol, port, path, role and timeout are all read by the component's REFCOMPONENTE
			// reference.
			String protocolo = conf.getDatoComponente(componente.getREFCOMPONENTE(), TR_PROTOCOLO).getVALOR();
			log.debug("protocolo: " + protocolo);
			String puerto = conf.getDatoComponente(componente.getREFCOMPONENTE(), TR_PUERTO).getVALOR();
			log.debug("puerto: " + puerto);
			String ruta = conf.getDatoComponente(componente.getREFCOMPONENTE(), TR_RUTA).getVALOR();
			log.debug("ruta: " + ruta);
			this.rol = conf.getDatoComponente(componente.getREFCOMPONENTE(), TR_ROL).getVALOR();
			log.debug("rol: " + rol);
			// TIMEOUT must parse as a long. A non-numeric value throws NumberFormatException,
			// which the generic catch below turns into EXCP_SERVICIO.
			this.timeOut = Long.parseLong(conf.getDatoComponente(componente.getREFCOMPONENTE(), TR_TIMEOUT).getVALOR());
			log.debug("timeout de respuesta: " + timeOut);
			this.urlServicio = new StringBuffer(String.valueOf(protocolo)).append("://").append(direccionIP).append(":").append(puerto).append(ruta).toString();
			log.info("URL del servicio: " + this.urlServicio);
			this.ralreriaLocator = new TrServicioWSServiceLocator();
			this.ralreria = ralreriaLocator.getTrServicioWS(new URL(this.urlServicio));
		} catch (TrException tre) {
			log.error("Error no esperado: " + tre.getErrorCode());
            throw tre;
		} catch (Exception e) {
			log.error(e.getMessage());
            throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
		}
	};

    /**
     * Constructor de la clase. Utiliza la configuración asociada a la componente
     * por defecto.
     */
	public TrRalreria(Conexion _conexion) throws TrException {
		// Uses the configuration of the default component, named by TR_COMP.
		this(_conexion, TR_COMP);
	};

    /**
     * Constructor de la clase. Utiliza directamente la URL del servicio
     * indicada en los parámetros.
     */
	public TrRalreria(Conexion _conexion, URL _urlServicio) throws TrException {
		// This constructor reads no component configuration, so idComponente and timeOut stay 0
		// and rol stays null in every request built by getBusObject.
		try {
		    // Obterner log
		    log = new Log(this.getClass().getName());
		    log.info("Inicializando componente Trew@");

			conexion = _conexion;
            // A null URL is rejected with EXCP_OBJETO_NULO before any stub is created.
            if(_urlServicio == null || _urlServicio.equals("")) {
                log.error("La dirección IP es nula.");
                throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
            }
			conf = new TrConfiguracion(conexion);
			this.urlServicio = _urlServicio.toString();
			log.info("URL del servicio: " + this.urlServicio);
			this.ralreriaLocator = new TrServicioWSServiceLocator();
			this.ralreria = ralreriaLocator.getTrServicioWS(new URL(this.urlServicio));
		} catch (TrException tre) {
			log.error("Error no esperado.");
            throw tre;
		} catch (Exception e) {
            log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
		}
	};

    /**
     * Maps a primitive name to the numeric id sent with every request. A name not listed here maps
     * to 0.
     */
    private long getPrimitiva (String primitiva) {
        long primitivaId = 0L;
        if (primitiva.equals(WANTRE_ConPro)) {
            primitivaId = WANTRE_ConPro_id;
        } else if (primitiva.equals(WANTRE_AltExp)) {
            primitivaId = WANTRE_AltExp_id;
        } else if (primitiva.equals(WANTRE_ConExp)) {
            primitivaId = WANTRE_ConExp_id;
        } else if (primitiva.equals(WANTRE_ConFasAct)) {
            primitivaId = WANTRE_ConFasAct_id;
        } else if (primitiva.equals(WANTRE_ConTra)) {
            primitivaId = WANTRE_ConTra_id;
        } else if (primitiva.equals(WANTRE_TraExp)) {
            primitivaId = WANTRE_TraExp_id;
        } else if (primitiva.endsWith(WANTRE_EnvDatExp)) {
            primitivaId = WANTRE_EnvDatExp_id;
        } else if (primitiva.equals(WANTRE_DevDatExp)) {
            primitivaId = WANTRE_DevDatExp_id;
        } else if (primitiva.equals(WANTRE_EnvDocExp)) {
            primitivaId = WANTRE_EnvDocExp_id;
        } else if (primitiva.equals(WANTRE_BorExp)) {
            primitivaId = WANTRE_BorExp_id;
        }
        return primitivaId;
    }

    /**
     * Builds a new request header for each call. It carries the primitive name and id, the
     * destination component, the user, the role and the response timeout.
     */
    private BusObject getBusObject(String primitiva) throws TrException {
		BusObject bo = new BusObject();
		bo.setNombrePrimitiva(primitiva);
		bo.setIdPrimitiva(this.getPrimitiva(primitiva));
        bo.setIdComponenteDestino(this.idComponente);
		// The user is read from the configuration on every call, not cached in a field.
		bo.setUsuario(conf.getUsuario());
        bo.setRol(this.rol);
        bo.setTimeOutRespuesta(this.timeOut);
		return bo;
    }

	/**
	 * Primitiva WANTRE_ConsultarProcedimientos.
	 *
	 * @param	idProcedimiento Identificador del procedimiento.
	 * @param	procedimiento Descripción del procedimiento.
	 * @param	sistema Sistema solicitante.
	 * @return	TrProcedimiento[] Objetos de tipo TrProcedimiento con información del procedimiento.
	 */
	public TrProcedimiento[] consultarProcedimientos(String idProcedimiento, String procedimiento, String sistema) throws TrException {
		TrProcedimiento procedimientos[] = (TrProcedimiento[]) null;
		try {
			// The array is returned as the service gives it, so callers may get null or an empty
			// array.
			procedimientos = this.ralreria.consultarProcedimientos(getBusObject(WANTRE_ConPro), idProcedimiento, procedimiento, sistema);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
		return procedimientos;
	}

	/**
	 * Primitiva WANTRE_AltaExpediente.
	 *
     * @param idProcedimiento Identificador de Procedimiento.
     * @param numExpediente Número del expediente de origen.
     * @param tituloExpediente Título del expediente.
     * @param expedientesRelacionados Identificador de los expedientes relacionados.
     * @param fechaAlta Fecha de alta del expediente.
     * @param interesados Interesados en el expediente.
     * @param organismoPertenece Organismo al que pertenece el expediente.
     * @param organismoEnvia Organismo que envía.
     * @param observaciones Observaciones del expediente.
	 * @return BigDecimal Número de expediente generado.
	 * @throws TrException
	 */
	public BigDecimal altaExpediente(String idProcedimiento, String numExpediente, String tituloExpediente, TrExpedienteRelacionado expedientesRelacionados[], String fechaAlta, TrInteresadoExpediente interesados[], String organismoPertenece, String organismoEnvia, String observaciones) throws TrException {
		BigDecimal expediente = null;
		try {
			// Returns the expediente number generated by the service, or null if the service
			// returns none.
			expediente = this.ralreria.altaExpediente(getBusObject(WANTRE_AltExp), idProcedimiento, numExpediente, tituloExpediente, expedientesRelacionados, fechaAlta, interesados, organismoPertenece, organismoEnvia, observaciones);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
		return expediente;
	}

	/**
	 * Primitiva WANTRE_ConsultarExpediente.
	 *
	 * @param idExpediente Identificador del expediente.
	 * @return TrDatosExpediente Datos del expediente. Objetos de tipo TrDatosExpediente con información del expediente.
	 * @throws TrException
	 */
	public TrDatosExpediente consultarExpediente(String idExpediente) throws TrException {
		try {
			// The expediente data is returned directly from inside the try, so no default value is
			// needed.
			return this.ralreria.consultarExpediente(getBusObject(WANTRE_ConExp), idExpediente);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
	}

	/**
	 * Primitiva WANTRE_ConsultarFaseActual.
	 *
	 * @param idExpediente Identificador del expediente.
	 * @return TrFaseActual[] Lista de fases en las que se encuentra el expediente. Objetos de tipo TrFaseActual
     *         con información de la fase actual del expediente.
	 * @throws TrException
	 */
	public TrFaseActual[] consultarFaseActual(String idExpediente) throws TrException	{
		TrFaseActual fases[] = (TrFaseActual[]) null;
		try	{
			fases = this.ralreria.consultarFaseActual(getBusObject(WANTRE_ConFasAct), idExpediente);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
		return fases;
	}

	/**
	 * Primitiva WANTRE_ConsultarTransiciones.
	 *
	 * @param idExpediente Identificador del expediente.
     * @param idFase Identificador de la fase del expediente.
	 * @return TrTransicionPosible[] Transiciones posibles del expediente. Objetos de tipo TrTransicionPosible
     *         con las transiciones de la fase actual del expediente.
	 * @throws TrException
	 */
	public TrTransicionPosible[] consultarTransiciones(String idExpediente, BigDecimal idFase) throws TrException	{
		TrTransicionPosible transiciones[] = (TrTransicionPosible[]) null;
		try	{
            transiciones = this.ralreria.consultarTransiciones(getBusObject(WANTRE_ConTra), idExpediente, idFase);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
		return transiciones;
	}

	/**
	 * Primitiva WANTRE_TramitarExpediente.
	 *
     * @param idExpediente Identificador del expediente.
     * @param idTransicion Identificador de la transición a seguir.
     * @param idFase Identificador de la fase a modificar.
     * @param fecha Fecha de la transición a aplicar.
     * @param fechaLimite Fecha límite de la transición a aplicar.
     * @param tipoReserva Tipo de la reserva para la transición interna.
     * @param observaciones Observaciones para la transición a aplicar.
	 * @return Acciones a realizar de tipo TrMensajeCondicionAccion[].
	 * @throws TrException
	 */
	public TrMensajeCondicionAccion[] tramitarExpediente(String idExpediente, BigDecimal idTransicion, BigDecimal idFase, String fecha, String fechaLimite, String tipoReserva, String observaciones) throws TrException {
        TrMensajeCondicionAccion acciones[] = (TrMensajeCondicionAccion[]) null;
		try	{
            // Returns the actions the service reports after the transition, as given by the
            // service.
            acciones = this.ralreria.tramitarExpediente(getBusObject(WANTRE_TraExp), idExpediente, idTransicion, idFase, fecha, fechaLimite, tipoReserva, observaciones);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
		return acciones;
	}

	/**
	 * Primitiva WANTRE_EnviarDatosExpediente.
	 *
	 * @param   idExpediente Identificador del expediente.
     * @param   mensajeXML Instrucción XML con la información del expediente.
	 * @throws TrException
	 */
	public void enviarDatosExpediente(String idExpediente, String mensajeXML) throws TrException {
		try	{
            this.ralreria.enviarDatosExpediente(getBusObject(WANTRE_EnvDatExp), idExpediente, mensajeXML);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
	}

	/**
	 * Primitiva WANTRE_DevolverDatosExpediente.
	 *
	 * @param   idExpediente Identificador del expediente.
	 * @return	String con la instrucción XML devuelta.
	 * @throws TrException
	 */
	public String devolverDatosExpediente(String idExpediente) throws TrException {
        // This initial value is replaced by the service result whenever the call succeeds. On
        // failure an exception is thrown instead, so "" is never returned from a failed call.
        String datosExpediente = "";
		try	{
            datosExpediente = this.ralreria.devolverDatosExpediente(getBusObject(WANTRE_DevDatExp), idExpediente);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
        return datosExpediente;
	}


	/**
	 * Primitiva WANTRE_EnviarDocumentoExpediente.
	 *
     * @param idExpediente Identificador del expediente.
     * @param idFase Identificador de la fase del expediente.
	 * @param idTipoDocumento Identificador del tipo de documento.
     * @param nombre Nombre del documento.
     * @param fecha Fecha de entrada del documento.
     * @param observaciones Observaciones del documento.
     * @param formato Formato del documento.
     * @param nombreFichero Nombre del fichero.
     * @param documento Fichero del documento.
	 * @throws TrException
	 */
	public void enviarDocumento(String idExpediente, BigDecimal idFase, String idTipoDocumento, String nombre, String fecha, String observaciones, String formato, String nombreFichero, byte[] documento) throws TrException {
		try	{
            // The document bytes are passed to the service in the same call as their metadata.
            this.ralreria.enviarDocumento(getBusObject(WANTRE_EnvDocExp), idExpediente, idFase, idTipoDocumento, nombre, fecha, observaciones, formato, nombreFichero, documento);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
	}


	/**
	 * Primitiva WANTRE_BorrarExpediente.
	 *
	 * @param   idExpediente Identificador del expediente.
	 * @throws TrException
	 */
	public void borrarExpediente(String idExpediente) throws TrException {
		try	{
			// Failures of the delete are reported only through TrException, because the method
			// returns nothing.
			this.ralreria.borrarExpediente(getBusObject(WANTRE_BorExp), idExpediente);
		} catch (AxisFault ae) {
			throw new TrException(EXCP_SERVICIO, "(" + ae.getFaultCode() + ") " + ae.getFaultString());
		} catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
	}

}
