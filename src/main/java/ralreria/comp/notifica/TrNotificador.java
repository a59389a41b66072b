package ralreria.comp.notifica;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import notificador.services.Adjunto;
import notificador.services.NotificadorWS;
import notificador.services.NotificadorWSServiceLocator;

import ralreria.bd.Conexion;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.tpo.TrDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.tpo.TrInteresadoDocumento;
import ralreria.bd.trapi.tpo.TrNotificacionInteresado;
import ralreria.bd.trapi.tpo.dao.TrDocumentoExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrInteresadoDAO;
import ralreria.bd.trapi.tpo.dao.TrNotificacionInteresadoDAO;
import ralreria.comp.TrConfiguracion;
import ralreria.comp.warda.TrWarda;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * <P>Componente que notifica a los interesados los documentos del expediente por
 * medio de Notific@.</P>
 */
public class
TrNotificador		
{

	////////////////////////////////////////////////////////////
	// ATRIBUTOS
	////////////////////////////////////////////////////////////
	private Conexion	conexion	= null; 
	private Log			log			;
	
	// Datos de la componente
	public static String NT_COMP 		= "NOTIFIC@DOR";	// Nombre de la componente.
	/**
	 * Keys looked up among the component data of the configured component. Each one must exist,
	 * since getVALOR() is called on the result directly.
	 */
	public static String NT_SERV 		= "CODSERVICIO";	// Código de servicio.
	public static String NT_PROTOCOLO 	= "PROTOCOLO";		// Protocolo de conexión.
	public static String NT_PUERTO 		= "PUERTO";			// Puerto de conexión.
	public static String NT_RUTA 		= "RUTA";			// Ruta de acceso al WS
	
	//Estructura de posibles estados de la notificacion
	public static int EST_PENDIENTE 	= 0;
	/**
	 * Only these two state codes are named. In revisaNotificacion any code other than
	 * EST_PENDIENTE is treated as final, and any final code other than EST_LEIDA is recorded as a
	 * rejection.
	 */
	public static int EST_LEIDA 		= 5;
	
	// Propiedades necesarias para la conexión.
	private TrConfiguracion conf;
	private String 		urlServicio;
	private int			codigoServicio;
	private NotificadorWSServiceLocator notificadorLocator;
	private NotificadorWS 				notificador;
	/**
	 * Stored as MEDIOPRIMERA on every notification this instance creates. revisaNotificacion only
	 * accepts records whose MEDIOPRIMERA equals it. The URL constructor does not assign it.
	 */
	private String codigoComponente = null;
	
	// Clientes
	private TrWarda clienteWarda = null;
	
	// Códigos de excepciones
	private static long EXCP_NO_COMPONENTE 				= -20401;    
	private static long EXCP_OBJETO_NULO                = -20402;
	private static long EXCP_LISTAS_VACIAS				= -20403;
	private static long EXCP_LISTADOC_VACIA				= -20404;
	private static long EXCP_LISTADES_VACIA				= -20405;
	private static long EXCP_FALTAN_ARGUMENTOS			= -20406;
	private static long EXCP_COMPONENTE_DUPLICADA		= -20407;
	private static long EXCP_SERVICIO					= -20408;
	private static long EXCP_ERROR_REMOTO				= -20409;
	private static long EXCP_ARGUMENTOS_ERRONEOS		= -20410;
	private static long EXCP_DOCUMENTO_NO_EXISTE		= -20411;
	private static long EXCP_DOCUMENTO_YA_NOTIFICADO	= -20412;
	private static long EXCP_REGISTRO_NOTIFICACION		= -20413;
	private static long EXCP_ERROR_DESCONOCIDO			= -20414;

	// Mensaje de las excepciones
	private static String MESG_NO_COMPONENTE 				= "No existe la componente en el sistema.";
	private static String MESG_OBJETO_NULO                	= "El objeto esperado es nulo.";
	private static String MESG_LISTAS_VACIAS				= "La lista de documentos y destinatarios es vacia.";
	private static String MESG_LISTADOC_VACIA				= "La lista de documentos es vacia.";
	private static String MESG_LISTADES_VACIA				= "La lista de destinatarios es vacia.";
	private static String MESG_FALTAN_ARGUMENTOS			= "Faltan argumentos en la petición.";
	private static String MESG_COMPONENTE_DUPLICADA			= "La componente está duplicada, el sistema no puede decidir cual seguir.";
	private static String MESG_SERVICIO						= "Error de servicio.";
	private static String MESG_ERROR_REMOTO					= "Excepción remota.";
	private static String MESG_ARGUMENTOS_ERRONEOS			= "Datos incongruentes en la petición.";
	private static String MESG_DOCUMENTO_NO_EXISTE			= "El documento no existe.";
	private static String MESG_DOCUMENTO_YA_NOTIFICADO		= "El documento ya está notificado.";
	private static String MESG_REGISTRO_NOTIFICACION		= "Error al registrar la notificación del documento.";
	private static String MESG_ERROR_DESCONOCIDO			= "Error desconocido.";
	
	/**
	 * Constructor de clase.
	 * @throws TrException Excepción producida en el acceso a base de datos.
	 */
	public 
	TrNotificador(
		Conexion _conexion,
		String	comp
		)
			throws
				TrException
	{
		try
		{
			codigoComponente = comp;
			
			log = new Log(this.getClass().getName());

			log.info("Inicializando componente TrNotificador");
			
			// Guardamos la conexión.
			conexion = _conexion;
			
			TrComponente componente;
			
			String
			direccionIP,
			protocolo,
			puerto,
			ruta;
			
			// Obtenemos los datos de la componente.
			log.debug("Recupero la Componente.");
			conf = new TrConfiguracion(conexion);
			componente = conf.getComponente(comp);
		
			// Inicializamos los datos para la construcción de la URL.
			log.debug("Recupero los Datos Componente.");
			direccionIP = componente.getDIRECCIONIP();
			log.debug("direccionIP: " + direccionIP );
			
			protocolo = conf.getDatoComponente(componente.getREFCOMPONENTE(),NT_PROTOCOLO).getVALOR();
			log.debug("protocolo: " + protocolo );
			
			puerto = conf.getDatoComponente(componente.getREFCOMPONENTE(),NT_PUERTO).getVALOR();
			log.debug("puerto: " + puerto );
			
			ruta = conf.getDatoComponente(componente.getREFCOMPONENTE(),NT_RUTA).getVALOR();
			log.debug("ruta: " + ruta);
			
			// CODSERVICIO must be a decimal integer. A non-numeric value raises
			// NumberFormatException, which the generic catch below turns into EXCP_SERVICIO.
			codigoServicio = Integer.parseInt(conf.getDatoComponente(componente.getREFCOMPONENTE(),NT_SERV).getVALOR());
			log.info("codigo servicio: " + codigoServicio);
			
			urlServicio= protocolo + "://" + direccionIP + ":" + puerto + ruta;
			log.info("URL del servicio: " + urlServicio);
   
        	// Construimos el objeto de conexión.
			notificadorLocator = new NotificadorWSServiceLocator();
        	notificador = notificadorLocator.getNotificadorWS(new URL(urlServicio));

		}
		catch(TrException tre)
		{
			// A TrException from the configuration lookups is rethrown with its own code. Anything
			// else, such as a malformed URL or a parse error, becomes EXCP_SERVICIO.
			log.error("Error no esperado: "+tre.getErrorCode());
			throw tre;
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO,MESG_SERVICIO);
		}
			
	}
	
	/**
	 * Constructor de clase.
	 * @throws TrException Excepción producida en el acceso a base de datos.
	 */
	public 
	TrNotificador(
		Conexion _conexion
		)
			throws
				TrException
	{
		// The single-argument form reads the component data stored under NT_COMP.
		this(_conexion,NT_COMP);
		codigoComponente = NT_COMP;

	}

	/**
	 * Constructor de clase. Permite asignar manualmente los datos de acceso al servicio.
	 * @param _conexion Conexión
	 * @param _urlServicio Dirección de acceso al servicio.
	 * @param _codigoServicio Código del servicio 
	 * @throws TrException
	 */
	public 
	TrNotificador(
		Conexion _conexion,
		URL _urlServicio,
		int _codigoServicio
		)
			throws 
				TrException
	{		
        try
        {
			log = new Log(this.getClass().getName());
		
			log.info("Inicializando componente TrNotificador");
			
			// Guardamos la conexión.
			conexion = _conexion;
			
			if(_urlServicio==null||_urlServicio.equals(""))
			{
				log.error("La dirección IP es nula.");
				throw new TrException(EXCP_OBJETO_NULO,MESG_OBJETO_NULO);
			}else
				urlServicio = _urlServicio.toString();
	
			codigoServicio = _codigoServicio;
			codigoComponente = NT_COMP;
			
			log.info("URL del servicio: " + urlServicio );
			log.info("Código de servicio: " + codigoServicio );
			
        	// Construimos el objeto de conexión.
        	notificadorLocator = new NotificadorWSServiceLocator();
        	
        	// The notifier in this form is bound to the URL given, with no lookup in the component
        	// configuration.
        	notificador = notificadorLocator.getNotificadorWS(_urlServicio);
        			
		} catch (TrException tre)
		{
			log.error("Error no esperado.");
			throw tre;
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO,MESG_SERVICIO);
		}
	}

	/**
	 * Comprueba que no haya documentos ya notificados.
	 * @param documentosInteresados Array con los documentos por interesados.
	 * @return Verdadero si al menos hay un documento ya notificado, sino falso.
	 * @throws TrException Error de base de datos.
	 */
	private boolean documentoNotificado(TrInteresadoDocumento[] documentosInteresados)
		throws
			TrException
	{
		TrInteresadoDocumento interesadoDocumento = null;
		boolean resultado = false;
		
		try
		{
			// Array de notificación.
			TrNotificacionInteresadoDAO notints = new TrNotificacionInteresadoDAO(conexion);
			TrNotificacionInteresado[] arraynotint = null;
			
			log.debug("Revisando los "+documentosInteresados.length+" documentos por interesados.");
			
			for(int i=0;i<documentosInteresados.length;i++)
			{ // Bucle de revisión de documentos por interesados.		
				
				// Obtenemos los datos del objeto.
				interesadoDocumento = documentosInteresados[i];
			
				// Null entries are skipped here. Comprobación 2 rejects them afterwards with
				// EXCP_OBJETO_NULO.
				if(interesadoDocumento!=null)
				{				
					log.debug("Creando TrNotificacionInteresadoDAO");
					// Construimos el Where.
					log.debug("Construyo la parte Where");
					ClausulaWhere cW = new ClausulaWhere();
					arraynotint = null;
					// A previous notification matches only if all five keys are equal: document,
					// interesado, expediente and both razones. The same document sent to the same
					// interesado under another razón is not a match.
					cW.addExpresion(TrNotificacionInteresado.CAMPO_REFDOCEXP,
							OperadorWhere.OP_IGUAL, interesadoDocumento.getREFDOCEXP().getPkVal().toString());
					cW.addExpresion(TrNotificacionInteresado.CAMPO_REFINTERESADO,
							OperadorWhere.OP_IGUAL,interesadoDocumento.getINTERESADOEXP().getINTERESADO().getREFINTERESADO().getPkVal().toString());
					cW.addExpresion(TrNotificacionInteresado.CAMPO_REFEXPEDIENTE,
							OperadorWhere.OP_IGUAL,interesadoDocumento.getINTERESADOEXP().getREFEXPEDIENTE().getPkVal().toString());
					cW.addExpresion(TrNotificacionInteresado.CAMPO_REFRAZONINTDOCU,
								OperadorWhere.OP_IGUAL,interesadoDocumento.getRAZONINT().getREFRAZONINT().getPkVal().toString());
					cW.addExpresion(TrNotificacionInteresado.CAMPO_REFRAZONINTEXP,
									OperadorWhere.OP_IGUAL,interesadoDocumento.getINTERESADOEXP().getRAZONINT().getREFRAZONINT().getPkVal().toString());
					
					// Consultamos contra la base de datos.
					log.debug("Consulto TrNotificacionInteresadoDAO");
					arraynotint = notints.obtenerNotificacionInteresado(null,null,null,null,null,cW,null);
					
					// Returns on the first match, so one already-notified pair blocks the whole
					// batch.
					if(arraynotint!=null&&arraynotint.length>0) return true;
				} // fin if de comprobación de tenencia de documento por interesado.
			}
		} catch (TrException te)
		{
			// Any TrException raised while querying is reported as EXCP_DOCUMENTO_YA_NOTIFICADO.
			resultado = true;
			log.error("TrExcepción: "+te.getErrorCode());
			throw new TrException(EXCP_DOCUMENTO_YA_NOTIFICADO,MESG_DOCUMENTO_YA_NOTIFICADO);
		} catch (Exception e)
		{
			log.error(e.getMessage());
			throw new TrException(EXCP_ERROR_DESCONOCIDO,MESG_ERROR_DESCONOCIDO);
		} 
		
		return resultado;
	}
	
	/**
	 * Notifica un array de documentos por interesados.
	 * @param documentosInteresados Array de documentos por interesados. La lista esta compuesta de la siguiente forma
	 * [0] Documento X - interesado I
	 * [1] Documento X - interesado J
	 * [2] Documento X - interesado K
	 * [3] Documento Y - interesado I
	 * [4] Documento Y - interesado J
	 * [5] Documento Y - interesado K
	 * El ejemplo anterior equivale a una notificación de los documentos X e Y a los interesados I, J y K.
	 * @param asunto Asunto.
	 * @param texto Texto del aviso.
	 * @throws TrException
	 */
	public void 
	notificaDocumentosInteresados(
		TrInteresadoDocumento[] documentosInteresados,
		String asunto,
		String texto
		)
			throws 
				TrException
	{
		
		try
		{
			// Comprobamos que la lista no este vacía.
			if(
				(documentosInteresados!=null&&documentosInteresados.length>0)&&
				(asunto!=null&&!asunto.equals(""))&&
				(texto!=null&&!texto.equals(""))
			)
			{ // Si esta todo correcto existe el objeto, listas con datos etc.etc.
				// Objetos que se necesitan.
				java.util.ArrayList 
					listaDestinatarios = new java.util.ArrayList(), // Destinatarios de la notificación.
					listaDocumentos = new java.util.ArrayList(); // Documentos a notificar.
				
				TrInteresadoDocumento
					interesadoDocumento; // Objeto de documentos por interesados. Reutilizado para todos los bucles.
				
				// La comprobación va a consistir en comprobar que cada docs e interesado estén una único vez en la lista.
				/*
				 * Esto para evitar duplicidades en la notificación.
				 * Y además calcular el producto cartesiano de documentos por interesados. Son las combinaciones perfectas.
				 */
				
				Iterator i;
				
				// Otros para la compobación de documentos de un mismo expediente.
				BigDecimal expediente = null;
				
				// EMPEZAMOS LAS COMPROBACIONES.
				
				// Comprobación 1
				/*
				 * Compruebo que no existan sobre los documentos dispuesta alguna notificación.
				 */
				log.debug("Compruebo que no existan sobre los documentos dispuesta alguna notificación.");
				// This runs before any other validation and before any remote call, so a repeated
				// batch fails without contacting the service.
				if(documentoNotificado(documentosInteresados)){
					log.error("Se ha encontrado documentos ya notificados, no se pueden volver a notificar.");
					throw new TrException(EXCP_DOCUMENTO_YA_NOTIFICADO,MESG_DOCUMENTO_YA_NOTIFICADO);
				}
				else{
					log.debug("No hay ningún documento notificado ya.");					
					}

				// Comprobación 2
				/*
				 * Compruebo la validez de los documentos, interesados y expedientes.
				 */
				log.debug("Recorriendo los "+documentosInteresados.length+" documentos por interesados encontrados.");
				for(int indice=0;indice<documentosInteresados.length;indice++)
				{ // Bucle de para detectar duplicidadades de documentos e interesados.
					
					// Obtenemos los datos del objeto.
					interesadoDocumento = documentosInteresados[indice];
					
					// Si es nulo falla todo.
					if(interesadoDocumento!=null)
					{
						// Every entry must belong to the expediente of the first one. compareTo
						// ignores BigDecimal scale, so 7 and 7.0 count as the same expediente.
						if(expediente==null)
						{ // Cargamos el expediente si es el primer elemento de la lista.
							expediente = interesadoDocumento.getINTERESADOEXP().getREFEXPEDIENTE().getPkVal();
							log.debug("Revisando los datos para el expediente: "+expediente.toString());
						}
						else if(interesadoDocumento.getINTERESADOEXP().getREFEXPEDIENTE().getPkVal().compareTo(expediente)!=0)
						{
							// La lista contiene documentos de diferente expediente a analizar. Por lo que la función
							// falla en su totalidad.
							log.error("La lista de documentos y destinatarios pertenecen a expedientes distintos. " +
									"No se puede notificar entremezclando datos de distintos expedientes.");
							throw new TrException(EXCP_ARGUMENTOS_ERRONEOS,MESG_ARGUMENTOS_ERRONEOS);
						}
						
						// Creamos la lista de destinatarios.
						if(!listaDestinatarios.contains(interesadoDocumento.getINTERESADOEXP().getINTERESADO().getANAGRAMAFISCAL()))
						{
							log.debug("Añadiendo un nuevo interesado a la lista: "+
									interesadoDocumento.getINTERESADOEXP().getINTERESADO().getANAGRAMAFISCAL());
							listaDestinatarios.add(interesadoDocumento.getINTERESADOEXP().getINTERESADO().getANAGRAMAFISCAL());
						}
						
						// Creamos la lista de documentos.
						if(!listaDocumentos.contains(interesadoDocumento.getREFDOCEXP()))
						{ // Sino contiene esta referencia a documentos, es nueva.
							log.debug("Anadiendo un nuevo documento a la lista: "+interesadoDocumento.getREFDOCEXP().getPkVal().toString());
							listaDocumentos.add(interesadoDocumento.getREFDOCEXP());
						}
						
					}
					else{ // El objeto documento por interesado es nulo.
						throw new TrException(EXCP_OBJETO_NULO,MESG_OBJETO_NULO);
					}
				}
				
			
				// Comprobación 3
				/*
				 * Verifico que las cantidades de cada lista e información equivalga a una matriz de productos
				 * cartasianos.
				 */
				if(!((listaDocumentos.size()*listaDestinatarios.size())==documentosInteresados.length))
				{ // No coincide, se cancela la operación. Alguna combinación no es valida.
					// The entry count must equal documents × recipients. For example, 2 documents
					// and 3 recipients need exactly 6 entries, so 5 or 7 entries are rejected.
					// This is checked on the full recipient list, before unsubscribed recipients
					// are removed.
					log.error("No coincide el número de documentos y el de destinatarios con el producto cartesiano de los mismos. " +
							"Duplicidades o hay destinatarios sin algún documento.");
					throw new TrException(EXCP_ARGUMENTOS_ERRONEOS,MESG_ARGUMENTOS_ERRONEOS);
				}
				
				// Comprobación 4
				/*
				 * Obtengo la situación de los interesados, si están abonados al servicio o no.
				 */
				// Obtenemos de Notific@dor la situación de los interesados con respecto al servicio.
				log.debug("Actualizando lista de abonados al servicio en Notific@.");
				// Runs once before the per-recipient checks. Its return value is not read.
				notificador.checkServicioAbonados(codigoServicio);
				
				// interesados lista ---> actualizados
				log.debug("Eliminando destinatarios no abonados al servicio.");
				i = listaDestinatarios.iterator();
				int resultado = 0;
				String abonado = "";
				while(i.hasNext())
				{ // Recorro la lista de destinatarios.
					abonado = (String) i.next();
					resultado = notificador.checkAbonado(codigoServicio, abonado);
					// checkAbonado returns 0 for a subscribed recipient. Any other code drops that
					// recipient from the destination list, and estadoDescripcion supplies the
					// logged reason.
					if(resultado!=0)
					{ // No está abonado al servicio.
						log.debug(abonado+" "+notificador.estadoAbonadoDescripcion(resultado));
						log.debug(abonado+" no está suscrito.");
						// Elimino interesado.
						i.remove();
						log.debug(abonado+" eliminado de la lista.");
					}
					else
					{
						// Esta suscrito al servicio.
						log.debug(abonado+" está suscrito al servicio.");
					} // Fin if de verificación de suscrips
				}
				
				// listaDestinatarios may now be empty when none of the recipients is subscribed.
				// That case ends in EXCP_LISTADES_VACIA and nothing is sent.
				if(listaDocumentos.size()>0&&listaDestinatarios.size()>0)
				{
					// Todo correcto, los datos es nuestro objetivo. Ya están todas combinaciones validadas.
					
					// Ahora recogemos del archivo la información de los documentos y los añadimos a la petición.
					Iterator j = listaDocumentos.iterator();
					
					// INFO: Referencia al documento.
					TpoPK refdocexp;
					TrDocumentoExpediente[] arrayDocExp = null;
					
					TrDocumentoExpedienteDAO docexp = new TrDocumentoExpedienteDAO(conexion);
					TrDocumentoExpediente documento = null;
					
					ArrayList adjuntos = new ArrayList();
					
					Adjunto adjunto;
					
					log.debug("Recupero todos los datos de los documentos necesarios");
					while(j.hasNext())
					{
						// Obtengo la referencia y recupero el documento.
						refdocexp = (TpoPK)j.next();
						
						// All documents are loaded and checked before the notification id is
						// requested. A missing or empty document therefore aborts the call before
						// anything reaches the service.
						arrayDocExp = docexp.obtenerDocExp(refdocexp,null,null); // Obtengo los datos del archivo del documento.
						if(arrayDocExp!=null&&arrayDocExp.length>0){
							// Only the first row is used, since the reference is the primary key.
							documento = arrayDocExp[0]; // sólo debe existir uno por que es clave primaria la referencia.
							
								// Si el cliente esta activado y tiene al anexo de fichero, pido el documento.
								if(clienteWarda != null && documento.getREFWARDAANX()!= null)
								{
									// Obtengo el documento anexo.
									documento.setDOCUMENTO(clienteWarda.consultarDocumentoAnexoBA(documento.getREFWARDAANX()));
								}
								
							// Content comes from TrWarda only when a client has been set and the
							// document has an annex reference. Otherwise the content already held
							// in the record is used, and empty content is an error either way.
							if(documento.getDOCUMENTO()!=null&&documento.getDOCUMENTO().length>0) // Si tiene contenido.
							{ // El documento tiene contenido.
								
								// Para cada documento creamos su objeto con todos los datos necesarios.
								adjunto = new Adjunto();
								adjunto.setNombre(documento.getNOMB_FICHERO());
								adjunto.setTipoMime(documento.getFORMATO());
								adjunto.setContenido(documento.getDOCUMENTO());
								
								// Comprobamos la existencia del hash en la BD.
								if(documento.getHASH()!=null&&!documento.getHASH().equals(""))
									adjunto.setHash(documento.getHASH());
								
								adjuntos.add(adjunto);
								
							}else // Error.
							{
								log.error("El documento existe pero es nulo.");
								throw new TrException(EXCP_OBJETO_NULO,MESG_OBJETO_NULO);
							}	//Fin if (comprobación de nulo).
						}else // No se ha encontrado el documento.
						{
							log.error("El documento no existe.");
							throw new TrException(EXCP_DOCUMENTO_NO_EXISTE,MESG_DOCUMENTO_NO_EXISTE);
						}
					}
					
					// Preparo la información para la llamada al servicio.
					Adjunto[] adjs = (Adjunto[]) adjuntos.toArray(new Adjunto[adjuntos.size()]);
					// Holds only subscribed recipients, in the order first seen in the input.
					String[] dest = (String[]) listaDestinatarios.toArray(new String[listaDestinatarios.size()]);
					
					// Obtengo la identificación para la notificación.
					String idNotificacion = notificador.generadorIDNotificacion(); 
					
					// One id covers the whole batch. It is sent with the notification and stored
					// as HASHNOTIF on every row written below.
					log.debug("Creo la notificación con ID:"+idNotificacion);
					
					// Llamada al servicio para notificar multiples documentos a multiples interesados.
					int resultadoNotificacion = notificador.notificaMultiple(codigoServicio,dest,asunto,texto,idNotificacion,adjs);
					
					// Si todo ha sido correcto.
					if(resultadoNotificacion==0)
					{ // Hemos superado con éxito todo e indicamos que todo ha sido correcto.
						
						log.debug("Notificación registrada con éxito.");
						
						/*
						 * Una vez que tenemos la notificación registrada en Notific@ el último paso sería
						 * registrar qué documentos se han nitificado a que interesados.
						 */
						TrNotificacionInteresadoDAO notints = new TrNotificacionInteresadoDAO(conexion);
						
						log.debug("registro la notificación generada para los destinatarios de la misma");
						// One row is written per input pair whose recipient is still in the
						// destination list. The remote call has already succeeded at this
						// point.
						for(int k=0;k<documentosInteresados.length;k++)
						{
							
							log.debug("Obtengo los datos del interesado en el documento.");
							interesadoDocumento = documentosInteresados[k];
							if(!listaDestinatarios.contains(interesadoDocumento.getINTERESADOEXP().getINTERESADO().getANAGRAMAFISCAL()))
								continue;
							
							// Creamos la notificación.
							log.debug("Creo un registo de notificación para el interesado para el documento.");
							TrNotificacionInteresado notint = new TrNotificacionInteresado();
							
							// Completar el registro.
							//Completar hash entregado por el servicio.
							log.debug("El HASH de la notificación es: "+idNotificacion);
							// revisaNotificacion later queries the state with this value, the
							// service code and the recipient's ANAGRAMAFISCAL.
							notint.setHASHNOTIF(idNotificacion); // Clave del servicio para manejar la notificación.
							
							// medio por el que se genera la notificación.
							log.debug("El medio de notificación es: "+codigoComponente);
							// Must match codigoComponente of the instance that later reviews the
							// row. Otherwise revisaNotificacion rejects it with
							// EXCP_ARGUMENTOS_ERRONEOS.
							notint.setMEDIOPRIMERA(codigoComponente); 
							
							// Completar código de servicio utilizado.
							log.debug("Se vincula al código de servicio: "+codigoServicio);
							notint.setCODSERVICIO(new Long(codigoServicio));
							
							// Clave ajena del documento.
							log.debug("Completo el resto de campos obligatorios y claves ajenas.");
							notint.setREFDOCEXP(interesadoDocumento.getREFDOCEXP());
							
							// Completar clave foránea del interesado.
							notint.setREFINTERESADO(interesadoDocumento.getINTERESADOEXP().getINTERESADO().getREFINTERESADO());
							
							// Referencia al expediente.
							notint.setREFEXPEDIENTE(interesadoDocumento.getINTERESADOEXP().getREFEXPEDIENTE());
							
							// Agregar referencia a la referencia del expediente (interesado / documento).
							notint.setREFRAZONINTDOCU(interesadoDocumento.getRAZONINT().getREFRAZONINT());
							
							// Agregar referencia a la referencia del expediente (interesado).
							notint.setREFRAZONINTEXP(interesadoDocumento.getINTERESADOEXP().getRAZONINT().getREFRAZONINT());
							
							// Fecha de la notificación.
							notint.setFECHAPRIMERA(new java.sql.Timestamp(System.currentTimeMillis()));
							
							try{
								log.debug("Pruebo a insertar la notificación.");
								notints.insertarNotificacionInteresado(notint);
								log.debug("Notificación inserta con exito.");				
							}catch(Exception e)
							{ // Si saltará alguna excepción daría error el proceso.
								log.error("Notificación no se ha podido insertar. " +
										"Se ha producido un error de base de datos o el documento ya está notificado.");
								log.error("Error: "+e.getMessage());
								// An insert failure ends the loop with EXCP_REGISTRO_NOTIFICACION.
								// This does not undo the remote notification already made.
								throw new TrException(EXCP_REGISTRO_NOTIFICACION,MESG_REGISTRO_NOTIFICACION);
							}
						} // Fin for de registro de notidicaciones.
					}
					else{ // Error ocurrido al registrar la notificación del servicio.
						// Any non-zero result from notificaMultiple counts as failure. No rows are
						// written in that case.
						log.error(notificador.estadoDescripcion(resultadoNotificacion));
						throw new TrException(EXCP_ERROR_REMOTO,MESG_ERROR_REMOTO);
					}
				}
				else // Error notidicación vacía.
				{
					if(listaDocumentos.size()==0&&listaDestinatarios.size()==0)
					{ // Las listas están vacías.
						log.error("Las listas estan vacías.");
						throw new TrException(EXCP_LISTAS_VACIAS,MESG_LISTAS_VACIAS);
					}else if(listaDocumentos.size()==0&&listaDestinatarios.size()>0)
					{ // La lista de documentos está vacía.
						log.error("La lista de documentos está vacía.");
						throw new TrException(EXCP_LISTADOC_VACIA,MESG_LISTADOC_VACIA);
					}else if(listaDocumentos.size()>0&&listaDestinatarios.size()==0)
					{ // La lista de destinatarios no tiene elementos.
						log.error("La lista de destinatarios está vacía. No hay abonados al servicio.");
						throw new TrException(EXCP_LISTADES_VACIA,MESG_LISTADES_VACIA);
					}
				}
				
			}
			else
			{ // Faltan argumentos. No existe la lista.
				throw new TrException(EXCP_FALTAN_ARGUMENTOS,MESG_FALTAN_ARGUMENTOS);
			}
		} catch(TrException e){
			// TrException is rethrown unchanged so its specific code survives. Only
			// RemoteException is rewrapped, and other unchecked exceptions propagate as they are.
			throw e;
		} catch(RemoteException re){
			log.error(re.getMessage());
			throw new TrException(EXCP_ERROR_REMOTO,MESG_ERROR_REMOTO);
		}
	} // fin del método de notificación.
	
	/**
	 * Análisis de la respuesta del servicio.
	 * @param notificacion Notificación obtenida de la Base de Datos.
	 * @throws TrException Error de acceso a la base de datos.
	 */
	private void revisaNotificacion (
		TrNotificacionInteresado notificacion
		)
			throws
				TrException
	{
		try{
			//Comprobar que la notificacion no esta vacia.
			log.debug("Compruebo que la notificación no este vacía.");
			if(notificacion==null)
			{ // Notificación nula.
				log.error("Notificación nula.");
				throw new TrException(EXCP_OBJETO_NULO,MESG_OBJETO_NULO);
			}
			
			//Comprobar que la notificación es a través del notificador.
			log.debug("Compruebo que la notificación sea a través del notificador.");
			// Only records created through this component, with MEDIOPRIMERA equal to
			// codigoComponente, are reviewed against the service.
			if(!notificacion.getMEDIOPRIMERA().equals(codigoComponente))
			{ // No es una notificación válida para el notificador.
				log.error("La notificación no es electrónica.");
				throw new TrException(EXCP_ARGUMENTOS_ERRONEOS,MESG_ARGUMENTOS_ERRONEOS);
			}
			
			// Crear el objeto de identificación del interesado
			String interesado = null;
			
			//Obtener el anagrama fiscal del interesado.
			TrInteresadoDAO interesadoDAO= new TrInteresadoDAO(conexion);
				
			// The recipient identity sent to the service is the ANAGRAMAFISCAL of the first
			// matching interesado. If none is found the record is rejected below as incomplete.
			TrInteresado[] trInte = interesadoDAO.obtenerInteresado(notificacion.getREFINTERESADO(), null, null);
					
			if(trInte != null && trInte.length > 0)
				interesado = trInte[0].getANAGRAMAFISCAL();
			
			// Comprobar que la referencia de la notificación no este vacía.
			if(
					(interesado==null||interesado.equals(""))||
					(notificacion.getCODSERVICIO()==null)||
					(notificacion.getHASHNOTIF()==null||notificacion.getHASHNOTIF().equals(""))
			)
			{ // Error en los argumentos.
				log.error("Faltan datos para ser una notificación electrónica.");
				throw new TrException(EXCP_ARGUMENTOS_ERRONEOS,MESG_ARGUMENTOS_ERRONEOS);
			}
			
			// CODSERVICIO was checked for null just above, so the unboxing cannot fail here.
			int servicio = notificacion.getCODSERVICIO().intValue();
			String hash = notificacion.getHASHNOTIF();
			
			// preguntamos al notificador por el estado de la notificación.
			int resultado = notificador.notificacionEstado(servicio,interesado,hash);
			
			// A pending record is left untouched. It stays in the pending query and is checked
			// again on the next review.
			if(resultado==TrNotificador.EST_PENDIENTE)
			{ // Esta pendiente de envío o de puesta a disponibilidad del usuario esta notificación.
				// No hacemos nada, solo esperar a que cambie de estado.
				log.debug("La notificación esta aún pendiente de envío o puesta a disposición del usuario.");
			}else{ // Otro de los estados, porque es la primera vez que revisamos la notificación.
				
				// La fecha también es importante, por que es con la que se hace fehaciente la recepción.
				Calendar fecha = notificador.notificacionFecha(servicio, interesado, hash);
				
				// Comprobamos que la fecha no sea nula y que sea distinta de la que nos devuelve el notificador.
				if(fecha==null) 
				{
					log.error("Excepción remota, fecha retornada nula.");
					throw new TrException(EXCP_ERROR_REMOTO,MESG_ERROR_REMOTO);
				}else
				{ // Fecha correcta, nos aseguramos que no sea modificada o mala actualziación.
					log.debug("Comprobamos que la fecha no sea nula o sea distinta de la que nos devuelve el notificador.");
					// The record is written only when no acuse date is stored yet or the stored
					// one differs from the service's date. An equal date means it was already
					// recorded, so no update happens.
					if (((notificacion.getFECHAACUSE()==null)||
							(notificacion.getFECHAACUSE()!=null&&
							notificacion.getFECHAACUSE().compareTo(new Timestamp(fecha.getTimeInMillis()))!=0)))
					{ // Situación correcta se actualiza
						
						// Comprobamos el estado para saber el motivo.
						if (resultado!=TrNotificador.EST_LEIDA)
						{ // No ha sido leida inmediatamente. Posible rechazo.
							log.debug("La notificación ha sido rechazada, registro el motivo.");
							
							// Guardando motivo de rechazo.
							String motivo = notificador.estadoDescripcion(resultado);
							
							// An empty reason would leave RECHAZOPRIMERA unset and the record
							// still pending, so it is raised as a remote error instead.
							if(motivo==null||motivo.equals(""))
							{ // Error motivo de rechazo vacío.
								log.error("Error al obtener el motivo de rechazo, posible error del servicio.");
								throw new TrException(EXCP_ERROR_REMOTO,MESG_ERROR_REMOTO);
							}
							log.debug("Motivo: "+motivo);
							
							// Registramos el motivo.
							notificacion.setRECHAZOPRIMERA(motivo);
						}else
						{
							log.debug("Notificación leida por el destinatario.");
							// Registramos la fecha de la notificación.
							notificacion.setFECHAACUSE(new java.sql.Timestamp(fecha.getTimeInMillis()));
						}
						
						// Creamos el objeto de manejo para los datos sobre la tabla en BD.
						log.debug("Creo el objeto DAO de TrNotificacionInteresado.");
						TrNotificacionInteresadoDAO notificacionDAO = new TrNotificacionInteresadoDAO(conexion);
						
						log.debug("Actualizo los datos de la notificación en la base de datos.");
						// Setting either FECHAACUSE or RECHAZOPRIMERA removes the row from
						// notificacionesPendientes.
						int n = notificacionDAO.modificarNotificacionInteresado(notificacion);
						log.debug("Se ha actualizado "+n+" registro");
						
						log.debug("Proceso ralizado con éxito.");
						
					} // exite correcto de fecha.
				}
			} // Fin del if de comprobación según EST_PENDIENTE.
		} catch (TrException e){
			throw e;
		} catch (RemoteException re){
			log.error(re.getMessage());
			throw new TrException(EXCP_ERROR_REMOTO,MESG_ERROR_REMOTO);
		} catch (Exception ex){
			log.error(ex.getMessage());
			throw new TrException(EXCP_ERROR_DESCONOCIDO,MESG_ERROR_DESCONOCIDO);
		}
	} 
	
	/**
	 * Recorre una lista de notificaciones pendientes y comprueba si han sido leidas.
	 * @param notificaciones Lista de notificaciones.
	 * @throws TrException Excepción de acceso a base de datos.
	 */
	private void revisaNotificaciones(
			TrNotificacionInteresado[] notificaciones
		)
			throws
				TrException
	{
		try
		{
			// Comprobar que la lista no este vacía
			log.debug("Compruebo que la lista no está vacia.");
			// An empty or null list is an error, not a no-op. A review with nothing pending
			// therefore fails with EXCP_OBJETO_NULO.
			if(notificaciones!=null&&notificaciones.length>0)
			{
				TrNotificacionInteresado
					notificacion = null;
	
				// Recorro la lista
				log.debug("Recorro la lista de notificaciones.");
				// Notifications are reviewed one by one. The first failure stops the loop, and the
				// ones before it have already been updated.
				for(int i=0;i<notificaciones.length;i++)
				{
					notificacion = notificaciones[i];
					if(notificacion==null)
					{ // Notificación vacía. Error, suele ser poco frecuente por la comprobación de que no esten vacias.
						log.error("La notificacion esta vacía.");
						throw new TrException(EXCP_OBJETO_NULO,MESG_OBJETO_NULO);
					}
					
					// Para cada notificación llamamos a su análisis.
					revisaNotificacion(notificacion);
				}
			}else
			{ // Lista de notificaciones vacía. Error.
				log.error("La lista de notificaciones esta vacía.");
				throw new TrException(EXCP_OBJETO_NULO,MESG_OBJETO_NULO);
			}
		} catch(TrException e){
			throw e;
		} catch(Exception ex){
			log.error(ex.getMessage());
			throw new TrException(EXCP_ERROR_DESCONOCIDO,MESG_ERROR_DESCONOCIDO);
		}
	
	}
	
	/**
	 * Lista las notificaciones pendientes.
	 * @param idExpediente Expediente a estudiar las notificaciones.
	 * @return Devuelve las notificaciones que estan pendientes de un expediente.
	 * @throws TrException Excepción de acceso a base de datos.
	 */
	private TrNotificacionInteresado[] notificacionesPendientes (
		TpoPK idExpediente,
		TpoPK idDocExp,
		TpoPK idInteresado
		)
			throws
				TrException
	{
		// Array de objetos de notificación interesado.
		TrNotificacionInteresado[] notificaciones = null;
		try
		{
			log.debug("Creando el objeto TrNotificacionInteresadoDAO.");
			TrNotificacionInteresadoDAO
				notificacionesDAO = new TrNotificacionInteresadoDAO(conexion);
			
			ClausulaWhere cW = new ClausulaWhere();
			
			/*
			 * Características de las pendientes
			 *  > fehcaacuse == NULL
			 *  > no tiene rechazo
			 *  > hash no nulo
			 *  > codservicio no puede ser nulo
			 */
			
            log.debug("Construyo el WHERE.");
            log.debug("La fecha debe ser nula.");
			// Pending means no acuse date, no rejection reason, and both a hash and a service
			// code. Those last two are what revisaNotificacion needs to query the service.
			cW.addExpresion(TrNotificacionInteresado.CAMPO_FECHAACUSE,OperadorWhere.OP_IS_NULL);
			log.debug("El motivo de rechazo debe ser nulo.");
			cW.addExpresion(TrNotificacionInteresado.CAMPO_RECHAZOPRIMERA,OperadorWhere.OP_IS_NULL);
            log.debug("El hash de la notificación no puede ser nulo.");
			cW.addExpresion(TrNotificacionInteresado.CAMPO_HASHNOTIF,OperadorWhere.OP_IS_NOT_NULL);
            log.debug("El código del servicio de notificación no puede ser nulo.");
			cW.addExpresion(TrNotificacionInteresado.CAMPO_CODSERVICIO,OperadorWhere.OP_IS_NOT_NULL);
			
			log.debug("Consulto contra la base de datos");
			// The three identifiers narrow the search by document, expediente and interesado
			// together with these conditions.
			notificaciones = notificacionesDAO.obtenerNotificacionInteresado(
					idDocExp,idExpediente,idInteresado,null,null,cW,null);
			
			if(notificaciones!=null&&notificaciones.length>0)
				log.debug("Se ha encontrado "+notificaciones.length+" notificaciones pendientes.");
			else log.debug("No hay notificaciones pendientes.");
			
            return notificaciones;
			
		} catch(TrException e){
			throw e;
		} catch(Exception ex){
			log.error(ex.getMessage());
			throw new TrException(EXCP_ERROR_DESCONOCIDO,MESG_ERROR_DESCONOCIDO);
		}
	}
	
	/**
	 * Recorre las notificaciones del expediente y revisa si han sido leidas o rehusados.
	 * @param idExpediente Expediente a estudiar las notificaciones.
	 * @throws TrException Excepción de acceso a base de datos.
	 */
	public void revisaNotificacionesPendientes (
		TpoPK idExpediente,
		TpoPK idDocExp,
		TpoPK idInteresado
		)
			throws 
				TrException
	{
		try {
			// Obtenemos los datos necesarios.
			log.debug("Revisando la notificaciones pendientes.");
			// Fails with EXCP_OBJETO_NULO when nothing is pending, because revisaNotificaciones
			// does not accept an empty list.
			revisaNotificaciones(notificacionesPendientes(idExpediente,idDocExp,idInteresado));
		} catch(TrException e){
			throw e;
		} catch(Exception ex){
			log.error(ex.getMessage());
			throw new TrException(EXCP_ERROR_DESCONOCIDO,MESG_ERROR_DESCONOCIDO);
		}
	}

	/**
	 * @return Devuelve clienteWarda.
	 */
	public TrWarda getClienteWarda() {
		return clienteWarda;
	}
	/**
	 * @param clienteWarda Asigna clienteWarda.
	 */
	public void setClienteWarda(TrWarda clienteWarda) {
		// When set, document content for annexed documents is read through this client at
		// notification time instead of from the stored record.
		this.clienteWarda = clienteWarda;
	}
	
}
