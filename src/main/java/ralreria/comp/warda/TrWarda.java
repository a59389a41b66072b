package ralreria.comp.warda;

import es.ieci.warda.Anexo;
import es.ieci.warda.BusObject;
import es.ieci.warda.Documento;
import es.ieci.warda.Interesado;
import es.ieci.warda.services.AxisFault;
import es.ieci.warda.services.WSwardA;
import es.ieci.warda.services.WSwardAServiceLocator;

import java.net.URL;
import java.util.Calendar;

import ralreria.bd.Conexion;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.comp.TrConfiguracion;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * <p>Componente de tratamiento de expedientes W@rda.</p>
 * 
 */

public class TrWarda {

	//================================
	//Atributos
	
	
	/**
	 * Conexi&#243;n
	 */
	private Conexion conexion = null;
	
    /**
     *  Logger para la componente
     */
    private Log log;

	//C&#243;digos de componente, tipo dato componente
	
	/**
	 * C&#243;digo de la componente
	 */
	public static String WR_COMP = "W@RDA";
	
	/**
	 * Tipo dato componente, protocolo
	 */
	public static String WR_PROTOCOLO = "PROTOCOLO";
	/**
	 * Tipo dato componente, puerto
	 */
	public static String WR_PUERTO = "PUERTO";
	/**
	 * Tipo dato componente, ruta
	 */
	public static String WR_RUTA = "RUTA";
	
	/**
	 * Tipo dato componente, timeout
	 */
	public static String WR_TIMEOUT = "TIMEOUT";
	
	/**
	 * Tipo dato componente, rol
	 */
	public static String WR_ROL = "ROL";
	
	/**
	 * Configuración de la componente
	 */
    private TrConfiguracion conf;
    
    /**
     * URL del servicio
     */
    private String urlServicio;
    
    /**
     * Localizador del servicio
     */
    private WSwardAServiceLocator wardaLocator;
    
    /**
     * Servicio
     */
    private WSwardA warda;
    
    /**
     * Identificador
     */
    private long idComponente;
    
    /**
     * Rol para las peticiones
     */
    private String rol;
    
    /**
     * Tiempo de espera de respuesta
     */
    private long timeOut;
    

	//================================
	
	//================================
	//C&#243;digos de Excepci&#243;n
	
	/**
	 * C&#243;digo para excepci&#243;n de que no existe la componente
	 */
	private static long EXCP_NO_COMPONENTE= -20401;

	/**
	 * C&#243;digo para excepci&#243;n de par&#225;metro nulo
	 */
	private static long EXCP_OBJETO_NULO= -20402;
	
	/**
	 * C&#243;digo para excepci&#243;n de que faltan argumentos
	 */
	private static long EXCP_FALTAN_ARGUMENTOS= -20406;
	
	/**
	 * C&#243;digo de excepci&#243;n de componente duplicada
	 */
	private static long EXCP_COMPONENTE_DUPLICADA= -20407;
	
	/**
	 * C&#243;digo de excepci&#243;n de error de servicio.
	 */
	private static long EXCP_SERVICIO= -20408;
	
	/**
	 * C&#243;digo de excepci&#243;n de error de argumentos err&#243;neos o incoherentes.
	 */
	private static long EXCP_ARGUMENTOS_ERRONEOS= -20410;
	
	/**
	 * C&#243;digo de excepci&#243;n de error desconocido.
	 */
	private static long EXCP_ERROR_DESCONOCIDO= -20414;
	
	/**
	 * C&#243;digo de excepci&#243;n de que el documento ya tiene anexo.
	 */
	private static long EXCP_YA_TIENE_ANEXO= -20415;
	
	//C&#243;digos de Excepci&#243;n
	//================================
	
	//================================
	//Mensajes de Excepci&#243;n
	
	/**
	 * Mensaje de excepci&#243;n de que no existe la componente.
	 */
	private static String MESG_NO_COMPONENTE = "No existe la componente en el sistema.";
	
	/**
	 * Mensaje para excepci&#243;n de par&#225;metro nulo
	 */
	private static String MESG_OBJETO_NULO	= "El objeto esperado es nulo.";
	
	/**
	 * Mensaje para excepci&#243;n de que faltan argumentos
	 */
	private static String MESG_FALTAN_ARGUMENTOS = "Faltan argumentos en la petición.";

	/**
	 * Mensaje de componente duplicada
	 */
	private static String MESG_COMPONENTE_DUPLICADA = "La componente está duplicada, el sistema no puede decidir cual seguir.";
	
	/**
	 * Mensaje para excepci&#243;n de servicio
	 */
	private static String MESG_SERVICIO = "Error de servicio.";
	
	/**
	 * Mensaje de excepci&#243;n de argumentos err&#243;neos o incoherentes.
	 */
	private static String MESG_ARGUMENTOS_ERRONEOS = "Datos incongruentes en la petición.";
	
	/**
	 * Mensaje de error desconocido.
	 */
	private static String MESG_ERROR_DESCONOCIDO = "Error desconocido.";
	
	/**
	 * Mensaje de error de que ya tiene anexo.
	 */
	private static String MESG_YA_TIENE_ANEXO = "El documento ya contiene un anexo.";
	
	//Mensajes de Excepci&#243;n
	//================================
	
	//================================
	//Identificativos de las primitivas W@nda
	private static String WANWAR_CreDocCab = "WANWAR_CrearDocumentoCabecera";
	
	private static String WANWAR_ConDocCab = "WANWAR_ConsultarDocumentoCabecera";
	
	private static String WANWAR_ModDocCab = "WANWAR_ModificarDocumentoCabecera";
	
	private static String WANWAR_BorDoc = "WANWAR_BorrarDocumento";
	
	private static String WANWAR_CreDocAne = "WANWAR_CrearDocumentoAnexo";
	
	private static String WANWAR_ConDocAne = "WANWAR_ConsultarDocumentoAnexo";
	
	private static String WANWAR_ModDocAne = "WANWAR_ModificarDocumentoAnexo";
	
	private static String WANWAR_BorDocAne = "WANWAR_BorrarDocumentoAnexo";
	
	private static String WANWAR_CreFirAne = "WANWAR_CrearFirmaAnexo";
	
	/**
	 * Numeric codes sent with each request; getPrimitivaId maps each WANWAR_ name to its code, so
	 * a new primitive needs both a name and a matching branch there.
	 */
	private static int WANWAR_CreDocCab_id = 11;
	private static int WANWAR_ConDocCab_id = 12;
	private static int WANWAR_BorDoc_id = 13;
	private static int WANWAR_ModDocCab_id = 14;
	private static int WANWAR_CreDocAne_id = 21;
	private static int WANWAR_ConDocAne_id = 22;
	private static int WANWAR_ModDocAne_id = 23;
	private static int WANWAR_BorDocAne_id = 24;
	private static int WANWAR_CreFirAne_id = 31;
	
	//Identificativos de las primitivas W@nda
	//================================
	
	//================================
	//Constructores

	/**
	 * Constructor de M&#233;todo TrWarda  - Empleando la componente W@RDA.
	 * @param _conexion	Conexi&#243;n ya existente, con la que se trabajar&#225;.
	 * @exception TrException
	 */
	public TrWarda(Conexion _conexion) throws TrException {
		// Uses the W@RDA entry in the component configuration.
		this(_conexion,WR_COMP);
	}
	
	/**
	 * Constructor de M&#233;todo TrWarda - no se especifica la direcci&#243;n en el constructor.<br>
	 * El componente se recuperará de la tabla TRCOMPONENTE empleando los argumentos que se pasen al constructor.
	 * @param _conexion			- Conexi&#243;n ya existente, con la que se trabajar&#225;.
	 * @param comp				- V&#225;lido para el caso de no utilizar un env&#237;o de mensaje directo y si se desea
	 * identificar la componente. 
	 * @exception TrException
	 */
	public TrWarda(Conexion _conexion,String comp) throws TrException {
		// Endpoint, role and timeout all come from the component configuration read through the
		// given connection.
		try {
			this.log = new Log (this.getClass().getName());
			this.log.info("Inicializando componente TrWarda.");
			conexion = _conexion;
			
			//Recupero la configuración de la componente.
			this.log.debug("Recupero la configuración de la componente "+comp+".");
			conf = new TrConfiguracion(conexion);
			
			this.log.debug("Recupero la Componente.");
			TrComponente componente= conf.getComponente(comp);

			
			this.log.debug("Recupero los Datos Componente.");
			// With no CODWANDA the identifier stays 0 and is still sent as IdSistema in every
			// request.
			if (componente.getCODWANDA()!=null) {
				idComponente=componente.getCODWANDA().longValue();
			}
			this.log.debug("código W@nda de componente: "+idComponente);
			
			String direccionIP=componente.getDIRECCIONIP();
			this.log.debug("direccionIP: " + direccionIP);

			// Each of these data entries is required; a missing entry makes getVALOR fail, and
			// that failure becomes EXCP_SERVICIO.
			String protocolo = conf.getDatoComponente(componente.getREFCOMPONENTE(),WR_PROTOCOLO).getVALOR();
			this.log.debug("protocolo: " + protocolo);
			
			String puerto = conf.getDatoComponente(componente.getREFCOMPONENTE(),WR_PUERTO).getVALOR();
			this.log.debug("puerto: " + puerto);
			
			String ruta = conf.getDatoComponente(componente.getREFCOMPONENTE(),WR_RUTA).getVALOR();
			this.log.debug("ruta: " + ruta);
	
			rol=conf.getDatoComponente(componente.getREFCOMPONENTE(),WR_ROL).getVALOR();
			this.log.debug("rol: " + rol);
			
			// TIMEOUT must hold a whole number; anything else throws NumberFormatException, which
			// is reported as EXCP_SERVICIO.
			timeOut=Long.parseLong(conf.getDatoComponente(componente.getREFCOMPONENTE(),WR_TIMEOUT).getVALOR());
			this.log.debug("timeout de respuesta: " + timeOut);
			
			//Construyo la URL del servicio
			urlServicio= protocolo + "://" + direccionIP + ":" + puerto + ruta;
			this.log.info("URL del servicio: " + urlServicio);

			//Obtengo el servicion con localizador.
			wardaLocator= new WSwardAServiceLocator();
			warda = wardaLocator.getwardA(new URL(urlServicio));
			
		}
		catch(TrException tre) {
			// TrException from the configuration lookup is rethrown unchanged, keeping its own
			// code.
			this.log.error("Error no esperado: "+tre.getErrorCode());
			throw tre;
		}
		catch(Exception e) {
			// Any other failure, including a malformed URL, becomes EXCP_SERVICIO with the
			// original message.
			this.log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO, e.getMessage());
		}
		
	}
	
	/**
	 * Constructor de M&#233;todo TrWarda - se especifica la IP en el constructor
	 * @param _conexion			- Conexi&#243;n ya existente, con la que se trabajar&#225;.
	 * @param _urlServicio		- V&#225;lido para el caso de no utilizar un env&#237;o de mensaje directo.
	 * @param _idComponente		- C&#243;digo de Warda de la aplicaci&#243;n
	 * @param _rol				- V&#225;lido para el caso de no utilizar un env&#237;o de mensaje directo, rol de mensaje
	 * @param _timeOut			- Tiempo de espera de respuesta
	 * @exception TrException
	 */
	public TrWarda(Conexion _conexion,URL _urlServicio, long _idComponente,String _rol,long _timeOut) throws TrException {
		try {
			this.log = new Log (this.getClass().getName());
			this.log.info("Inicializando componente TrAvisador");
			conexion = _conexion;

			//Compruebo el argumento de la URL del servicio
			if (_urlServicio==null || _urlServicio.equals("")) {
				// Reached only when the URL is null.
				this.log.error("La dirección IP es nula.");
				throw new TrException(EXCP_OBJETO_NULO,MESG_OBJETO_NULO);
			}
			
			//Construyo la URL del servicio
			urlServicio= _urlServicio.toString();
			this.log.info("URL del servicio: " + urlServicio);
			wardaLocator= new WSwardAServiceLocator();
			warda = wardaLocator.getwardA(_urlServicio);
			
			// The values are taken as given, with no checks on the role or the timeout.
			conf = new TrConfiguracion(conexion);
			idComponente=_idComponente;
			rol=_rol;
			timeOut=_timeOut;
		}
		catch(TrException tre) {
			this.log.error("Error no esperado.");
			throw tre;
		}
		catch(Exception e) {
			this.log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO, e.getMessage());
		}
		
	}

	
	//================================

	
	//Constructores
	//================================
	
	//================================
	//M&#233;todos
	
	/**
	 * Devuelve el c&#243;digo de la funci&#243;n W@rda.
	 * @param primitiva		- Primitiva W@rda.
	 * @return Identificador de la primitiva.
	 */
	private int getPrimitivaId(String primitiva) {

		// An unknown name keeps 0, which is then sent as the primitive code.
		int i=0;
		if (primitiva.equals(WANWAR_ModDocCab)) i=WANWAR_ModDocCab_id;
		else if (primitiva.equals(WANWAR_BorDoc)) i=WANWAR_BorDoc_id;
		else if (primitiva.equals(WANWAR_BorDocAne)) i=WANWAR_BorDocAne_id;
		else if (primitiva.equals(WANWAR_ConDocAne)) i=WANWAR_ConDocAne_id;
		else if (primitiva.equals(WANWAR_ConDocCab)) i=WANWAR_ConDocCab_id;
		else if (primitiva.equals(WANWAR_CreDocCab)) i=WANWAR_CreDocCab_id;
		else if (primitiva.equals(WANWAR_ModDocAne)) i=WANWAR_ModDocAne_id;
		else if (primitiva.equals(WANWAR_CreFirAne)) i=WANWAR_CreFirAne_id;
		else if (primitiva.equals(WANWAR_CreDocAne)) i=WANWAR_CreDocAne_id;
		
		return i;
	}

	/**
	 * Devuelve un objeto preparado para pasar al servicio W@rda.
	 * @param primitiva		- Primitiva W@rda.
	 * @return Objeto con los datos de la petici&#243;n.
	 * @throws TrException 
	 */
	private BusObject getBusObject(String primitiva) throws TrException {
		// A new request object is built for every call, so each request carries the current time
		// and the current configuration user.
		BusObject bus = new BusObject();
	    bus.setFechaActual(Calendar.getInstance());
	    bus.setIdSistema(idComponente);
	    bus.setIdPrimitiva(getPrimitivaId(primitiva));
	    bus.setUsuario(conf.getUsuario());
	    bus.setNombrePrimitiva(primitiva);
	    bus.setRol(rol);
	    bus.setTimeOutRespuesta(timeOut);
		return bus;
	}
	
	/**
	 * Solicita la creaci&#243;n de un documento cabecera W@rda.
	 * @param idOrganismo					- Organismo
	 * @param unidadProductora				- Unidad Productora
	 * @param fechaCreacion					-Fecha de Creacion
	 * @param tipo
	 * @param estado
	 * @param reutilizable
	 * @param version
	 * @param tipoProcedimiento
	 * @param numeroExpediente
	 * @param descripcionExpediente
	 * @param interesados
	 * @return El Identificador del documento
	 * @throws TrException
	 */
	@SuppressWarnings("deprecation")
	public String crearDocumentoCabecera(String idOrganismo, String unidadProductora, Calendar fechaCreacion,String tipo,
			String estado, String reutilizable, String version,String tipoProcedimiento,String numeroExpediente,String descripcionExpediente,Interesado[] interesados) throws TrException{

		
		try {
			
			// Returns the identifier the service assigns; later calls that use this document need
			// it.
			return warda.crearDocumentoCabecera(getBusObject(WANWAR_CreDocCab),idOrganismo,unidadProductora,fechaCreacion,tipo,
					estado, reutilizable,version, tipoProcedimiento,numeroExpediente,descripcionExpediente,interesados);

		}
		catch (AxisFault ae) {
			// This catch is for the fault type from es.ieci.warda.services, not the Axis one, so
			// tratarException is not used here.
			throw new TrException(EXCP_SERVICIO,ae.getMessage());
		}
		catch (Exception e) {
			
			e.printStackTrace();
			// The stack trace is printed before wrapping; the TrException carries only the
			// message.
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
	}
	
	/**
	 * Consulta un documento cabecera W@rda.
	 * @param idDocumento	- Identificador del documento
	 * @return El contenido del documento
	 * @throws TrException
	 */
	@SuppressWarnings("deprecation")
	public Documento consultarDocumentoCabecera(String idDocumento) throws TrException{

		Documento documento=null;
		try {			
			// Service faults go through tratarException, which always throws, so null is returned
			// only if the service itself returns null.
			documento=warda.consultarDocumentoCabecera(getBusObject(WANWAR_ConDocCab),idDocumento);
		}
		catch (org.apache.axis.AxisFault ae) {
			tratarException(ae);
		}
		catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
		return documento;
	}
	
	/**
	 * Solicita modificar un documento cabecera W@rda.
	 * @param idDocumento			Identificador del documento
	 * @param estado
	 * @param reutilizable
	 * @param version
	 * @param tipoProcedimiento
	 * @param numeroExpediente
	 * @param descripcionExpediente
	 * @param interesados
	 * @throws TrException 
	 */
	@SuppressWarnings("deprecation")
	public void modificarDocumentoCabecera(String idDocumento,String estado,String reutilizable,String version, String tipoProcedimiento,
			String numeroExpediente, String descripcionExpediente, Interesado[] interesados) throws TrException {
		
		String resultado="";
		try {			
			// The service's result string is only logged and is not returned to the caller.
			resultado=	warda.modificarDocumentoCabecera(getBusObject(WANWAR_ModDocCab),idDocumento,estado,reutilizable,version,tipoProcedimiento,numeroExpediente,
					descripcionExpediente,interesados);
			
			this.log.info("Actualización documento: "+resultado);
		}
		catch (org.apache.axis.AxisFault ae) {
			tratarException(ae);
		}
		catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
	}
	
	/**
	 * Solicita borrar un documento W@rda.
	 * @param idDocumento		-Identificativo del documento
	 * @throws TrException 
	 */
	@SuppressWarnings("deprecation")
	public void borrarDocumento(String idDocumento)throws TrException {
		Documento documento=null;
		try {			
			this.log.debug("Recupero el documento.");
			// A TrException raised in this try block, whether from the query or from deleting an
			// attachment, is caught below and rethrown as EXCP_ERROR_DESCONOCIDO.
			documento=consultarDocumentoCabecera (idDocumento);
			this.log.debug("Recupero si tiene anexos.");
			Anexo[] anexos=documento.getAnexos();
			if (anexos!=null && anexos.length>0) {
				this.log.debug("Se han encontrado anexos, se borraran uno a uno.");
				// Attachments are deleted one at a time before the header. If one fails, the
				// earlier ones stay deleted and the header is kept.
				for (int i=0;i<anexos.length;i++) {
					this.log.debug("Borrando anexo: "+ anexos[i].getId());
					borrarDocumentoAnexo(anexos[i].getId());
					this.log.debug("Borrado.");
				}
			} else this.log.debug("No hay anexos.");
			
			this.log.debug("Borrando documento: "+idDocumento);
			// Runs only after every attachment has been deleted without error.
			warda.borrarDocumento(getBusObject(WANWAR_BorDoc),idDocumento);
		}
		catch (org.apache.axis.AxisFault ae) {
			tratarException(ae);
		}
		catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}

	}
	
	/**
	 * Solicita la creaci&#243;n de un anexo de un documento W@rda.
	 * @param idDocumento				-Identificativo del documento
	 * @param nombre					-Nombre del anexo
	 * @param anexo						-Bytes del anexo
	 * @return	El Identificador del anexo
	 * @throws TrException 
	 */
	@SuppressWarnings("deprecation")
	public String crearDocumentoAnexoBA(String idDocumento, String nombre, byte[] anexo) throws TrException {
		Documento documento=null;
		String idAnexo="";
		try{
			//Antes de mandar crear el anexo se consulta el documento.
			documento=consultarDocumentoCabecera (idDocumento);
			// If the query returns null, no attachment is created and the empty string is
			// returned.
			if (documento!=null) {
				documento.getAnexos();
				idAnexo= warda.crearDocumentoAnexoBA(getBusObject(WANWAR_CreDocAne),idDocumento,nombre,anexo);

			}
		}
		catch (org.apache.axis.AxisFault ae) {
			tratarException(ae);
		}
		catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
		// The empty string means no attachment was created; the service's identifier is returned
		// otherwise.
		return idAnexo;		
	}
	
	/**
	 * Consulta un documento anexo de W@rda.
	 * @param idAnexo	Identificador del anexo
	 * @return Los bytes del anexo
	 * @throws TrException 
	 */
	@SuppressWarnings("deprecation")
	public byte[] consultarDocumentoAnexoBA(String idAnexo) throws TrException {
		byte[] documento=null;
		try {			
			documento=warda.consultarDocumentoAnexoBA(getBusObject(WANWAR_ConDocAne),idAnexo);
		}
		catch (org.apache.axis.AxisFault ae) {
			tratarException(ae);
		}
		catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
		return documento;
	}
	
	/**
	 * Solicita la modificaci&#243;n del anexo de un documento W@rda.
	 * @param idAnexo					-Identificador del anexo
	 * @param anexo						-Bytes del anexo
	 * @throws TrException 
	 */
	@SuppressWarnings("deprecation")
	public void modificarDocumentoAnexoBA(String idAnexo, byte[] anexo) throws TrException {
		
		String resultado="";
		try {			
			resultado=	warda.modificarDocumentoAnexoBA(getBusObject(WANWAR_ModDocAne),idAnexo, anexo);
			
			this.log.info("Actualización Anexo: "+resultado);
		}
		catch (org.apache.axis.AxisFault ae) {
			tratarException(ae);
		}
		catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
	}
	
	
	/**
	 * Se solicita borrar un anexo W@rda.
	 * @param idAnexo		-Identificador del anexo
	 * @throws TrException 
	 */
	@SuppressWarnings("deprecation")
	public void borrarDocumentoAnexo(String idAnexo) throws TrException{
		String resultado="";
		try {			
			resultado=warda.borrarDocumentoAnexo(getBusObject(WANWAR_BorDocAne),idAnexo);
			
			this.log.info("Borrado Anexo: "+resultado);
		}
		catch (org.apache.axis.AxisFault ae) {
			tratarException(ae);
		}
		catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
	}
	
	/**
	 * Se solicita crear una firma de un anexo W@rda.
	 * @param idAnexo
	 * @param nif
	 * @param nombre
	 * @param cargo
	 * @param fecha
	 * @param idAplicacion
	 * @param servidor
	 * @param idTransaccion
	 * @param datosFirma
	 * @param pkcs7
	 * @return El Identificador de la firma
	 * @throws TrException
	 */
	@SuppressWarnings("deprecation")
	public String crearFirmaAnexo(String idAnexo,String nif, String nombre, String cargo, Calendar fecha,String idAplicacion, String servidor, double idTransaccion,String datosFirma, byte[] pkcs7) throws TrException {
		String idFirma="";
		try {			
			idFirma=warda.crearFirmaAnexo(getBusObject(WANWAR_CreFirAne),idAnexo,nif,nombre,cargo,fecha,idAplicacion,servidor,idTransaccion,datosFirma,pkcs7);
		}
		catch (org.apache.axis.AxisFault ae) {
			tratarException(ae);
		}
		catch (Exception e) {
			throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
		}
		return idFirma;		
	}
	//M&#233;todos
	//================================
	
	/**
	 * Trata las excepciones devueltas por el servicio Warda
	 * @param ae	Excepción
	 * @throws TrException
	 */
	private void tratarException (org.apache.axis.AxisFault ae) throws TrException {
		// Always throws. With two or more details the message is the first detail in parentheses
		// followed by the second, e.g. "(E01) texto". Each detail contributes only the value of
		// its first child node.
		if (ae.getFaultDetails().length>1) { 
			throw new TrException(EXCP_SERVICIO,"("+ae.getFaultDetails()[0].getChildNodes().item(0).getNodeValue()+") "+
					ae.getFaultDetails()[1].getChildNodes().item(0).getNodeValue());
		} else if (ae.getFaultDetails().length>0) {
			System.out.println(ae.getFaultDetails()[0].getChildNodes().item(0).getNodeValue());
			throw new TrException(EXCP_SERVICIO,ae.getFaultDetails()[0].getChildNodes().item(0).getNodeValue());
		} else if (ae.getFaultString()!=null && !ae.getFaultString().equals("")) {
			// Used when there are no details but the fault string is not empty; otherwise
			// EXCP_ERROR_DESCONOCIDO is thrown with the generic message.
			throw new TrException(EXCP_SERVICIO,ae.getFaultString());
		}
		else throw new TrException(EXCP_ERROR_DESCONOCIDO,MESG_ERROR_DESCONOCIDO);
	}

}
