package ralreria.comp.avisa;

import avisador.client.ArServicioWS;
import avisador.client.ArServicioWSServiceLocator;

import java.math.BigDecimal;
import java.net.URL;

import ralreria.bd.Conexion;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.tpo.dao.TrMensajeDAO;
import ralreria.comp.TrConfiguracion;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Client of the avisador web service. The service URL is fixed at construction, either from stored
 * configuration or given directly. crearAviso then creates a notice, adds its recipients and
 * activates it.
 */
public class TrAvisador {
	
	private Conexion conexion = null;
	
	private Log log = null;
	
	/**
	 * Default component name used by the one-argument constructor. The PROTOCOLO, PUERTO and RUTA
	 * constants are attribute names looked up in TrDatoComponente.
	 */
	public static String AR_COMP = "@VISADOR";
	public static String AR_PROTOCOLO = "PROTOCOLO";
	public static String AR_PUERTO = "PUERTO";
	public static String AR_RUTA = "RUTA";
	
	private TrConfiguracion conf;
	private String urlServicio;
	private ArServicioWSServiceLocator avisadorLocator;
	private ArServicioWS avisador;
	
	private static long EXCP_NO_COMPONENTE = -20401;
	private static long EXCP_OBJETO_NULO = -20402;
	private static long EXCP_FALTAN_ARGUMENTOS = -20406;
	private static long EXCP_COMPONENTE_DUPLICADA = -20407;
	private static long EXCP_SERVICIO = -20408;
	private static long EXCP_ARGUMENTOS_ERRONEOS = -20410;
	private static long EXCP_ERROR_DESCONOCIDO = -20414;
	private static String MESG_NO_COMPONENTE = "No existe la componente en el sistema.";
	private static String MESG_OBJETO_NULO = "El objeto esperado es nulo.";
	private static String MESG_FALTAN_ARGUMENTOS = "Faltan argumentos en la petici\u00F3n.";
	private static String MESG_COMPONENTE_DUPLICADA = "La componente est\u00E1 duplicada, el sistema no puede decidir cual seguir.";
	private static String MESG_SERVICIO = "Error de servicio.";
	private static String MESG_ARGUMENTOS_ERRONEOS = "Datos incongruentes en la petici\u00F3n.";
	private static String MESG_ERROR_DESCONOCIDO = "Error desconocido.";	
	
	
	/**
	 *
	 * Constructor de la clase a partir de la defición de conexión y el identificador
	 * de la componente de aviso del servidor indicado.
	 * 
	 * @param _conexion Objeto de tipo Conexión con la base de datos.
	 * @param comp String
	 * @throws TrException
	 */
	public TrAvisador(Conexion _conexion, String comp) throws TrException {
		
		// The order matters: the component must be found, unique by name, before its key can be
		// used to read the three attributes. A missing attribute makes getDatoComponente return
		// null, and the failure on getVALOR is reported as EXCP_SERVICIO.
		try {
			
			// Inicializo objetos por defecto.
			log = new Log(this.getClass().getName());

			log.info("Inicializando componente TrAvisador");
			
			conexion= _conexion;

			log.debug(new StringBuffer("Recupero la configuraci\u00F3n de la componente ").append(comp).append(".").toString());
			conf = new TrConfiguracion(conexion);

			log.debug("Recupero la Componente.");
			TrComponente componente = conf.getComponente(comp);

			log.debug("Recupero los Datos Componente.");
			String direccionIP = componente.getDIRECCIONIP();
			log.debug(new StringBuffer("direccionIP: ").append(direccionIP).toString());
			String protocolo = (conf.getDatoComponente(componente.getREFCOMPONENTE(), AR_PROTOCOLO)).getVALOR();
			log.debug(new StringBuffer("protocolo: ").append(protocolo).toString());
			String puerto = (conf.getDatoComponente(componente.getREFCOMPONENTE(), AR_PUERTO)).getVALOR();
			log.debug(new StringBuffer("puerto: ").append(puerto).toString());
			String ruta = (conf.getDatoComponente(componente.getREFCOMPONENTE(), AR_RUTA)).getVALOR();
			log.debug(new StringBuffer("ruta: ").append(ruta).toString());
			// Genero el string de la URL del servicio
			urlServicio = new StringBuffer(String.valueOf(protocolo)).append("://").append(direccionIP).append(":").append(puerto).append(ruta).toString();
			log.info(new StringBuffer("URL del servicio: ").append(urlServicio).toString());				

			// Obtengo el servicio del avisador
			avisadorLocator = new ArServicioWSServiceLocator();
			// A malformed URL fails here and is reported as EXCP_SERVICIO.
			avisador = avisadorLocator.getArServicioWS(new URL(urlServicio));

		} catch (TrException tre) {
			log.error(new StringBuffer("Error no esperado: ").append(tre.getErrorCode()).toString());
			throw tre;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
		}
		
	}	
	
	
	/**
	 * 
	 * Constructor de la clase empleando la componente por defecto del avisador.
	 * Esta componente se define con el identificador por defecto: "@VISADOR"
	 * @param _conexion Objeto de tipo Conexión con la base de datos.
	 * @throws TrException
	 */
	public TrAvisador(Conexion _conexion) throws TrException {
		
		this(_conexion, AR_COMP);
	}	
	
	
	/**
	 * 
	 * Constructor de la clase a partir de la URL del servicio del avisador.
	 * 
	 * @param _conexion Objeto de tipo Conexión con la base de datos.
	 * @param _urlServicio URL del servicio del avisador
	 * @throws TrException
	 */
	public TrAvisador(Conexion _conexion, URL _urlServicio) throws TrException {
		
		try {
			
			// Inicializo objetos por defecto.
			log = new Log(this.getClass().getName());

			log.info("Inicializando componente TrAvisador");
			
			conexion= _conexion;

			// A null URL is rejected with EXCP_OBJETO_NULO. No configuration is read on this path,
			// so conf stays null.
			if (_urlServicio==null || _urlServicio.equals("")) {
				log.error("La direcci\u00F3n IP es nula.");
				throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
			}

			// Almaceno el string que corresponde a la URL del Servicio
			urlServicio = _urlServicio.toString();		
			log.info(new StringBuffer("URL del servicio: ").append(urlServicio).toString());
	
			// Obtengo el servicio del avisador
			avisadorLocator = new ArServicioWSServiceLocator();
			avisador = avisadorLocator.getArServicioWS(_urlServicio);

		} catch (TrException tre) {
			log.error("Error no esperado.");
			throw tre;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
		}
		
	}
	
	
	/**
	 * 
     * Crea el aviso con los parámetros de entrada indicados y lo envía a los
     * destinatarios. 
	 *
	 * @param asunto String
	 * @param texto String
	 * @param prioridad String
	 * @param periodicidad int
	 * @param repeticiones int
	 * @param usuariosDestino String[]
	 * @param gruposDestino String[]
	 * @param emailsDestino String[]
	 * @throws TrException
	 */
	public void crearAviso(
							String asunto, 
							String texto, 
							String prioridad, 
							int periodicidad, 
							int repeticiones, 
							String[] usuariosDestino,
							String[] gruposDestino,
							String[] emailsDestino
							) throws TrException {

		try {

			// Asunto and texto are required. When all three recipient lists are null or empty,
			// nothing is created and the call returns without error.
			if ((asunto==null || asunto.equals("")) || (texto==null || texto.equals(""))) {
				log.error("El texto o el asunto son nulos.");
				throw new TrException(EXCP_FALTAN_ARGUMENTOS, MESG_FALTAN_ARGUMENTOS);			
			}
			
			if ((usuariosDestino!=null && usuariosDestino.length>0) ||
					(gruposDestino!=null && gruposDestino.length>0) || 
					(emailsDestino!=null && emailsDestino.length>0)) {
			
				log.debug("Hay asunto, texto y destinatarios, creo por tanto el aviso.");
				// The service returns a key for the new notice that every later call needs. A null
				// or empty key counts as failure.
				String chash = avisador.avisoNuevo(texto,new BigDecimal(periodicidad),null,null,asunto,new BigDecimal(repeticiones));
				if (chash==null || chash.equals("")) {
					log.error("Error al crear el aviso.");
					throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
				}
				log.debug(new StringBuffer("Creado aviso: ").append(chash).toString());
				String resultado = "";
				
				// Añado los usuarios destinatarios.
				if (usuariosDestino!=null && usuariosDestino.length>0) {
					log.debug("Añadiendo usuarios destinatarios.");
					for (int i=0; i<usuariosDestino.length; i++) {
						// Null or empty entries are skipped, but an empty reply for a real
						// recipient aborts the whole call. The notice already created is then left
						// without activation.
						if (usuariosDestino[i]!=null && !(usuariosDestino[i].equals(""))) {
							log.debug(usuariosDestino[i]);
							resultado=avisador.avisoAnadeUsuario(usuariosDestino[i],chash); 
							if (resultado==null || resultado.equals("")) {
								log.error("Error grave al añadir usuario.");
								throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
							}
						} else {
							log.error("Usuario nulo, se omite y continua con el resto.");
						}	
						
					}	
				}
				
				// Añado los grupos destinatarios.
				if (gruposDestino!=null && gruposDestino.length>0) {
					log.debug("Añadiendo grupos destinatarios.");				
					for (int i=0; i<gruposDestino.length; i++) {
						if (gruposDestino[i]!=null && !(gruposDestino[i].equals(""))) {
							log.debug(gruposDestino[i]);
							resultado=avisador.avisoAnadeGrupo(gruposDestino[i],chash);
							if (resultado==null || resultado.equals("")) {
								log.error("Error grave al añadir grupo.");
								throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
							}
						} else {
							log.error("Grupo nulo, se omite y continua con el resto.");
						}
					}	
				}
				
				// Añado los eMail´s destinatarios.
				if (emailsDestino!=null && emailsDestino.length>0) {
					log.debug("Añadiendo email´s destinatarios.");
					for (int i=0; i<emailsDestino.length; i++) {
						if (emailsDestino[i]!=null && !(emailsDestino[i].equals(""))) {
							log.debug(emailsDestino[i]);
							resultado=avisador.avisoAnadeEmail(emailsDestino[i],chash);
							if (resultado==null || resultado.equals("")) {
								log.error("Error grave al añadir email.");
								throw new TrException(EXCP_ARGUMENTOS_ERRONEOS, MESG_ARGUMENTOS_ERRONEOS);
							}
						} else {
							log.error("eMail nulo, se omite y continua con el resto.");
						}	
					}	
				}	

	          // Activar el aviso
				resultado = avisador.avisoEstadoActivacion(chash);
				// Activation comes last so the notice only starts once every recipient is
				// attached. An empty reply here gives EXCP_SERVICIO, unlike the
				// EXCP_ARGUMENTOS_ERRONEOS used above.
				if (resultado==null || resultado.equals("")) {
					log.error("Error grave al activar el aviso.");
					throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
				} else {
					log.info("Aviso activado correctamente.");
				}	
	
			}  

		} catch (TrException e) {
			// TrException passes through unchanged. Anything else, such as a failing remote call,
			// becomes EXCP_ERROR_DESCONOCIDO, not EXCP_SERVICIO as in the constructors.
			throw e;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new TrException(EXCP_ERROR_DESCONOCIDO, MESG_ERROR_DESCONOCIDO);
		}
	}	
	
	
	/**
	 * 
	 * Crea un mensaje asociado al expediente y genera el aviso al usuario destino.
	 * 
	 * @param asunto String
	 * @param texto String
	 * @param prioridad String
	 * @param periodicidad int
	 * @param repeticiones int
	 * @param usuarioDestino String
	 * @param idExpediente TpoPK
	 * @throws TrException
	 */
	public void crearMensajeAviso(							  
							  String asunto,
							  String texto,
							  String prioridad,
							  int periodicidad, 
							  int repeticiones, 
							  String usuarioDestino,							    
							  TpoPK idExpediente
							  ) throws TrException {					  

		try {

			// The message is stored before the notice, so a failure in crearAviso is thrown after
			// crearMensaje has already run. A null or empty usuarioDestino still yields a
			// one-element array, so crearAviso creates and activates a notice whose only entry is
			// skipped.
			TrMensajeDAO mensaje = new TrMensajeDAO(conexion);

			log.debug("Creo el mensaje asociado al expediente.");
			mensaje.crearMensaje(texto, prioridad, usuarioDestino, idExpediente);

			String[] usuario = new String[1];
			usuario[0]=usuarioDestino;
			
			log.debug("Genero el aviso.");
			this.crearAviso(asunto,
							texto,
							prioridad,
							periodicidad,
							repeticiones,							  
							usuario,
							null,    // Lista de grupos destinatarios
							null );  // Lista de email´s destinatarios

			log.info("Aviso generado con exito.");
			
		} catch (TrException e) {
			throw e;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new TrException(EXCP_ERROR_DESCONOCIDO, MESG_ERROR_DESCONOCIDO);
		}
	}
}
