/*
 * Sends Trew@ interesados, expedientes and their phases to the w@ndA bus through SOAP clients, and
 * reads an expediente back from it. The constructor reads the component configuration once: base
 * URL, role, timeout and tramitador id. Each public inform method then creates the client it needs
 * on first use, loads rows through the DAOs and maps them into bus types. It wraps them with a
 * header from getBusObject and passes every response through tratarException, which raises
 * TrException unless the technical error code is listed as non-blocking. Informed flags and CIW@
 * values are written back to Trew@ only after the bus call returns without a blocking error.
 */
package ralreria.comp.bus;

import es.wawa.bus.busExceptionType.BusExceptionType;
import es.wawa.bus.busObjectType.BusObjectType;
import es.wawa.bus.ciudadanoType.CiudadanoType;
import es.wawa.bus.datosContactoType.DatosContactoType;
import es.wawa.bus.empresaType.EmpresaType;
import es.wawa.bus.expedienteMultiple.ExpedienteMultiple;
import es.wawa.bus.expedienteType.ExpedienteType;
import es.wawa.bus.expedienteType.ExpedienteTypeInteresados;
import es.wawa.bus.expedienteType.ExpedienteTypeProcedimiento;
import es.wawa.bus.faseType.FaseType;
import es.wawa.bus.interesado.InteresadoMultiple;
import es.wawa.bus.interesadoType.InteresadoType;
import es.wawa.bus.procedimientoType.ProcedimientoType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.openuri.www.DocumentosLocator;
import org.openuri.www.DocumentosSoap;
import org.openuri.www.ExpedientesLocator;
import org.openuri.www.ExpedientesSoap;
import org.openuri.www.InteresadosLocator;
import org.openuri.www.InteresadosSoap;
import org.openuri.www.ProcedimientosLocator;
import org.openuri.www.ProcedimientosSoap;

import ralreria.bd.Conexion;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.trapiui.tpo.TrDatosContacto;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.trapiui.tpo.TrInteresadoExpediente;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.bd.trapi.tpo.TrTipoIdentificador;
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.bd.trapi.trapiui.tpo.dao.TrDatosContactoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrExpedienteFaseDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrInteresadoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrInteresadoExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrRazonInteresDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrTipoIdentificadorDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrTipoViaDAO;
import ralreria.comp.TrConfiguracion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.TrUtil;

/**
 * One instance holds one database connection and up to four SOAP clients; a client is created the
 * first time a method needs it and is reused by every later call on the same instance.
 */
public class TrBus implements Serializable
{
	/**
	 * Conexion para conectar con la BD.
	 */
	private Conexion conexion	= null;
	
	private Log log;
	
	//PARÁMETROS CONFIGURACIÓN
	
	public static String BUS_PROTOCOLO = "PROTOCOLO";
	/**
	 * These are keys into the component's configuration data. PROTOCOLO and the four route keys
	 * are read with getVALOR() without a null check, so a missing row fails the constructor;
	 * PUERTO, TIMEOUT and ROL are checked first and may be absent.
	 */
	public static String BUS_PUERTO = "PUERTO";	
	public static String BUS_TIMEOUT = "TIMEOUT";
	public static String BUS_ROL = "ROL";
	
	/**
	 * Each route value is appended directly to urlServicio to form a service endpoint, so it must
	 * carry its own leading separator.
	 */
	public static String BUS_RUTA_EXPEDIENTES = "EXPEDIENTES";
	public static String BUS_RUTA_PROCEDIMIENTOS = "PROCEDIMIENTOS";
	public static String BUS_RUTA_INTERESADOS = "INTERESADOS";
	public static String BUS_RUTA_DOCUMENTOS = "DOCUMENTOS";
	
	
	//CÓDIGOS PARA TREW@
	public static String ESTADO_FASE_ABIERTA = "EF01";
	/**
	 * A phase in this state goes into both the AbrirFase and the CerrarFase batches in
	 * informarFases, and its state is rewritten to EF02 before either message is sent.
	 */
	public static String ESTADO_FASE_CERRADA = "EF02";
	public static String ESTADO_FASE_ABIERTACERRADA = "ABRIRCERRAR";
	
	/**
	 * obtenerExpedienteBus sets ESTADO_EXP_ABIERTO on every expediente message it builds; the
	 * other state codes are not chosen anywhere in this class.
	 */
	public static String ESTADO_EXP_ABIERTO = "EE01";
	public static String ESTADO_EXP_ARCHIVADO = "EE02";
	public static String ESTADO_EXP_ARCH_DEFINITIVO = "EE03";
	public static String ESTADO_EXP_CERRADO = "EE04";
	public static String ESTADO_EXP_EXPURGADO = "EE05";
	
	//Cuando no llega informado el valor de un campo obligatorio se informará esta cadena
	public static String VALOR_OPCIONAL="(Desconocido)";
	
	private TrConfiguracion conf;
	
	private String usuario;
	/**
	 * Built in the constructor as protocol + "://" + component IP + optional ":" + port; each
	 * inicializarCliente method appends its route to it to form the endpoint URL.
	 */
	private String urlServicio;
	private String rutaProcedimientos;
	private String rutaExpedientes; 
	private String rutaDocumentos;
	private String rutaInteresados; 
	private String idComponente;
	/**
	 * Stays null when the component has no ROL row, and is then sent as a null rol in every bus
	 * header.
	 */
	private String rol;
	/**
	 * getBusObject parses this with new BigDecimal for every header, so before any bus call it
	 * must hold a decimal numeral, such as "30".
	 */
	private String timeOut;
	
	/**
	 * Pattern passed to TrUtil.obtenerFechaUtil for every date sent: the header timestamp, birth
	 * or foundation dates, and alta and archivo dates of expedientes.
	 */
	private String formatoFecha = "DD/MM/YYYY HH24:MI:SS";
	
	private String tipoCliente = null;
	public static int WS_PROCEDIMIENTOS = 1;
	public static int WS_EXPEDIENTES = 2;
	public static int WS_DOCUMENTOS = 3;
	public static int WS_INTERESADOS = 4;
	
	/**
	 * Each client is set only by its inicializarCliente method, which also sets the matching flag;
	 * the methods check the flag and initialise before use, so a flag set to true through its
	 * public setter without that call leaves the client null.
	 */
	private ProcedimientosSoap clienteProc;
	private boolean clienteProcInicializado = false;
	private ExpedientesSoap clienteExp;
	private boolean clienteExpInicializado = false;
	private DocumentosSoap clienteDoc;
	private boolean clienteDocInicializado = false;
	private InteresadosSoap clienteInte;	
	private boolean clienteInteInicializado = false;	
	
	//ERRORES QUE NO DEBEN DE INFLUIR PARA DETENER EL FLUJO DE TREW@ AUNQUE EL BUS FALLE
	List erroresNoInluyenRalreria = new ArrayList();	
	
	//EXCEPCIONES GENERALES
    private static long   EXCP_SERVICIO 			=  -20408;
    private static long   EXCP_ERROR_DESCONOCIDO 	=  -20414;
    private static String MESG_SERVICIO 			= "Error de servicio.";
	private static String MESG_ERROR_DESCONOCIDO 	= "Error desconocido.";	
	
	//PRIMITIVAS BUS
	private static String WANBUS_BuscarProcedimientoFamilia = "WANBUS_BuscarProcedimientoFamilia";
	/**
	 * Each name is sent as the header's nombrePrimitiva and is looked up in getPrimitivaId to find
	 * its numeric id; a name added here without a branch there gets id 0.
	 */
	private static String WANBUS_RecuperarProcedimientoFamilia = "WANBUS_RecuperarProcedimientoFamilia";
	private static String WANBUS_ModificarProcedimientoFamilia = "WANBUS_ModificarProcedimientoFamilia";
	private static String WANBUS_CrearProcedimientoFamilia = "WANBUS_CrearProcedimientoFamilia";
	private static String WANBUS_CrearNormativa = "WANBUS_CrearNormativa";
	private static String WANBUS_AnularProcedimientoFamilia = "WANBUS_AnularProcedimientoFamilia";
	private static String WANBUS_BorrarProcedimientoFamilia = "WANBUS_BorrarProcedimientoFamilia";
	
	private static String WANBUS_ConsultarExpediente = "WANBUS_ConsultarExpediente";
	private static String WANBUS_CrearExpediente = "WANBUS_CrearExpediente";
	private static String WANBUS_AbrirFase = "WANBUS_AbrirFase";
	private static String WANBUS_CerrarFase = "WANBUS_CerrarFase";
	private static String WANBUS_CerrarAbrirFase = "WANBUS_CerrarAbrirFase";
	private static String WANBUS_BorrarFase = "WANBUS_BorrarFase";
	private static String WANBUS_AnadirDatosFase = "WANBUS_AnadirDatosFase";
	private static String WANBUS_BorrarDatosFase = "WANBUS_BorrarDatosFase";
	private static String WANBUS_ModificarExpediente = "WANBUS_ModificarExpediente";
	private static String WANBUS_BorrarExpediente = "WANBUS_BorrarExpediente";
	private static String WANBUS_SolicitarValidacionDescriptor = "WANBUS_SolicitarValidacionDescriptor";
	private static String WANBUS_SolicitarValidacionSerie = "WANBUS_SolicitarValidacionSerie";
	private static String WANBUS_RalreriaBorrarExpediente = "WANBUS_RalreriaBorrarExpediente";
	private static String WANBUS_RalreriaConsultarTransiciones = "WANBUS_RalreriaConsultarTransiciones";
	private static String WANBUS_RalreriaConsultarFaseActual = "WANBUS_RalreriaConsultarFaseActual";
	private static String WANBUS_RalreriaConsultarExpediente = "WANBUS_RalreriaConsultarExpediente";
	private static String WANBUS_RalreriaTramitarExpediente = "WANBUS_RalreriaTramitarExpediente";
	private static String WANBUS_RalreriaEnviarDatosExpediente = "WANBUS_RalreriaEnviarDatosExpediente";
	private static String WANBUS_RalreriaDevolverDatosExpediente = "WANBUS_RalreriaDevolverDatosExpediente";
	private static String WANBUS_ModificarInteresadoExpediente = "WANBUS_ModificarInteresadoExpediente";
	private static String WANBUS_BorrarInteresadoExpediente = "WANBUS_BorrarInteresadoExpediente";
	
	private static String WANBUS_WardaCrearFirmaAnexo = "WANBUS_WardaCrearFirmaAnexo";
	private static String WANBUS_ConsultarDocumento = "WANBUS_ConsultarDocumento";
	private static String WANBUS_BuscarDocumento = "WANBUS_BuscarDocumento";
	private static String WANBUS_WardaModificarDocumentoAnexo = "WANBUS_WardaModificarDocumentoAnexo";
	private static String WANBUS_WardaBorrarDocumentoAnexo = "WANBUS_WardaBorrarDocumentoAnexo";
	private static String WANBUS_WardaBorrarDocumento = "WANBUS_WardaBorrarDocumento";
	private static String WANBUS_WardaCrearDocumentoAnexo = "WANBUS_WardaCrearDocumentoAnexo";
	
	private static String WANBUS_CrearCiudadanoEmpresa = "WANBUS_CrearCiudadanoEmpresa";
	private static String WANBUS_BorrarCiudadanoEmpresa = "WANBUS_BorrarCiudadanoEmpresa";
	private static String WANBUS_ConsultarExisteCiudadanoEmpresa = "WANBUS_ConsultarExisteCiudadanoEmpresa";
	private static String WANBUS_ConsultarDatosCiudadanoEmpresa = "WANBUS_ConsultarDatosCiudadanoEmpresa";
	private static String WANBUS_ModificarInteresado = "WANBUS_ModificarInteresado";
	
	//PRIMITIVAS ID
	private static String WANBUS_BuscarProcedimientoFamilia_ID = "101";
	/**
	 * Ids are grouped by service: 1xx procedimientos, 2xx expedientes, 3xx documentos, 4xx
	 * interesados. getBusObject parses the chosen one into a BigDecimal for idPrimitiva.
	 */
	private static String WANBUS_RecuperarProcedimientoFamilia_ID = "102";
	private static String WANBUS_ModificarProcedimientoFamilia_ID = "103";
	private static String WANBUS_CrearProcedimientoFamilia_ID = "104";
	private static String WANBUS_CrearNormativa_ID = "105";
	private static String WANBUS_AnularProcedimientoFamilia_ID = "106";
	private static String WANBUS_BorrarProcedimientoFamilia_ID = "107";
	
	private static String WANBUS_ConsultarExpediente_ID = "201";
	private static String WANBUS_CrearExpediente_ID = "202";
	private static String WANBUS_AbrirFase_ID = "203";
	private static String WANBUS_CerrarFase_ID = "204";
	private static String WANBUS_CerrarAbrirFase_ID = "205";
	private static String WANBUS_BorrarFase_ID = "206";
	private static String WANBUS_AnadirDatosFase_ID = "207";
	private static String WANBUS_BorrarDatosFase_ID = "208";
	private static String WANBUS_ModificarExpediente_ID = "209";
	private static String WANBUS_BorrarExpediente_ID = "210";
	private static String WANBUS_SolicitarValidacionDescriptor_ID = "211";
	private static String WANBUS_SolicitarValidacionSerie_ID = "212";
	private static String WANBUS_RalreriaBorrarExpediente_ID = "213";
	private static String WANBUS_RalreriaConsultarTransiciones_ID = "214";
	private static String WANBUS_RalreriaConsultarFaseActual_ID = "215";
	private static String WANBUS_RalreriaConsultarExpediente_ID = "216";
	private static String WANBUS_RalreriaTramitarExpediente_ID = "217";
	private static String WANBUS_RalreriaEnviarDatosExpediente_ID = "218";
	private static String WANBUS_RalreriaDevolverDatosExpediente_ID = "219";
	private static String WANBUS_ModificarInteresadoExpediente_ID = "220";
	private static String WANBUS_BorrarInteresadoExpediente_ID = "221";
	
	private static String WANBUS_WardaCrearFirmaAnexo_ID = "301";
	private static String WANBUS_ConsultarDocumento_ID = "302";
	private static String WANBUS_BuscarDocumento_ID = "303";
	private static String WANBUS_WardaModificarDocumentoAnexo_ID = "304";
	private static String WANBUS_WardaBorrarDocumentoAnexo_ID = "305";
	private static String WANBUS_WardaBorrarDocumento_ID = "306";
	private static String WANBUS_WardaCrearDocumentoAnexo_ID = "307";
	
	private static String WANBUS_CrearCiudadanoEmpresa_ID = "401";
	private static String WANBUS_BorrarCiudadanoEmpresa_ID = "402";
	private static String WANBUS_ConsultarExisteCiudadanoEmpresa_ID = "403";
	private static String WANBUS_ConsultarDatosCiudadanoEmpresa_ID = "404";	
	private static String WANBUS_ModificarInteresado_ID = "404";	
		
	public TrBus(Conexion _conexion, TpoPK idComp, String usua) throws TrException
	{
		try
		{
			// The logger is created first inside the try so that both catch blocks can log
			// configuration failures.
			log = new Log(this.getClass().getName());
			log.info("Inicializando componente TrBus.");			
			
			this.conexion = _conexion;
			
			//Obtenemos la información de configuración del componente
			log.debug("Recupero la configuración de la componente "+idComp+".");			
		 	// TrConfiguracion supplies the component row (IP and reference) and its key/value data
		 	// rows used below.
		 	conf = new TrConfiguracion(conexion);
		 	
		 	log.debug("Recupero la Componente.");			
			TrComponente componente = conf.getComponente(idComp);		
			
			log.debug("Recupero los Datos Componente.");			
			TrBusDAO busDAO = new TrBusDAO(conexion);
			// The tramitador id from TrBusDAO becomes the header's idComponente; the message
			// builders also call obtenerIdTramitador again for each expediente's idTramitador.
			idComponente = busDAO.obtenerIdTramitador();
			log.debug("código W@nda de componente: "+idComponente);
			
			String direccionIP = componente.getDIRECCIONIP();
			log.debug("direccionIP: "+direccionIP);
			
			// The getDatoComponente lookup is repeated for each check and read; a missing
			// PROTOCOLO row makes getVALOR() throw, which the generic catch wraps with
			// EXCP_SERVICIO.
			String protocolo = conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_PROTOCOLO).getVALOR();
			log.debug("protocolo: "+protocolo);
			
			String puerto = "";
			// With a PUERTO value of "8080", puerto becomes ":8080"; with no row it stays empty
			// and the URL has no port part.
			if(conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_PUERTO) != null)
			{
				puerto = ":"+conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_PUERTO).getVALOR();
			}
			log.debug("puerto: "+puerto);
			
			// The four routes are required in the same way as the protocol; any missing row stops
			// construction.
			rutaProcedimientos = conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_RUTA_PROCEDIMIENTOS).getVALOR();
			log.debug("rutaProcedimientos: "+rutaProcedimientos);
			
			rutaExpedientes = conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_RUTA_EXPEDIENTES).getVALOR();
			log.debug("rutaExpedientes: "+rutaExpedientes);
			
			rutaDocumentos = conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_RUTA_DOCUMENTOS).getVALOR();
			log.debug("rutaDocumentos: "+rutaDocumentos);
			
			rutaInteresados = conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_RUTA_INTERESADOS).getVALOR();
			log.debug("rutaInteresados: "+rutaInteresados);

			if(conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_ROL) != null)
			{
				rol = conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_ROL).getVALOR();
			}
			log.debug("rol: "+rol);
			
			// Without a TIMEOUT row timeOut stays null, and every later getBusObject call then
			// fails when parsing it.
			if(conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_TIMEOUT) != null)
			{
				timeOut = conf.getDatoComponente(componente.getREFCOMPONENTE(), BUS_TIMEOUT).getVALOR();
			}			
			log.debug("timeout de respuesta: "+timeOut);
			
			usuario = usua;
			log.debug("Usuario: "+usuario);			
			
			// The URL is only assembled here; no connection is made until an inicializarCliente
			// method runs.
			urlServicio = protocolo+"://"+direccionIP+puerto;
			
			// Fills the list of technical error codes that tratarException tolerates; it is filled
			// only once, here.
			addErroresNoInfluyenRalreria();
		}
		catch(TrException tre)
		{
			log.error("Error no esperado: "+tre.getErrorCode());
			// A TrException is rethrown unchanged, so its original error code reaches the caller.
			throw tre;
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			// Any other failure, including a null dereference from a missing configuration row,
			// becomes a TrException with EXCP_SERVICIO and the original message.
			throw new TrException(EXCP_SERVICIO, e.getMessage());
		}
	}
	
	public void inicializarClienteProcedimientos() throws TrException
	{
		try
		{
			log.debug("Inicializamos cliente del bus para procedimientos. Url: "+urlServicio+rutaProcedimientos);
			ProcedimientosLocator procLocator = new ProcedimientosLocator();
			// A malformed base URL or route, or a locator failure, is rethrown as a TrException
			// carrying only the message; the flag is set only after the client exists, so a failed
			// attempt is retried on the next call.
			clienteProc = procLocator.getprocedimientosSoap(new URL(urlServicio+rutaProcedimientos));			
			setClienteProcInicializado(true);			
		}
		catch(Exception ex)
		{
			throw new TrException(ex.getMessage());
		}
	}
	
	public void inicializarClienteExpedientes() throws TrException
	{
		try
		{
			log.debug("Inicializamos cliente del bus para expedientes. Url: "+urlServicio+rutaExpedientes);
			ExpedientesLocator expLocator = new ExpedientesLocator();
			// Same pattern as the procedimientos client: the flag is set only after
			// getexpedientesSoap returns, so callers keep retrying initialisation until it
			// succeeds.
			clienteExp = expLocator.getexpedientesSoap(new URL(urlServicio+rutaExpedientes));
			setClienteExpInicializado(true);
		}
		catch(Exception ex)
		{
			throw new TrException(ex.getMessage());
		}
	}
	
	public void inicializarClienteDocumentos() throws TrException
	{
		try
		{
			log.debug("Inicializamos cliente del bus para documentos. Url: "+urlServicio+rutaDocumentos);
			DocumentosLocator docLocator = new DocumentosLocator();
			// Same initialisation pattern, using the documentos route; the flag is raised only on
			// success.
			clienteDoc = docLocator.getdocumentosSoap(new URL(urlServicio+rutaDocumentos));
			setClienteDocInicializado(true);
		}
		catch(Exception ex)
		{
			throw new TrException(ex.getMessage());
		}
	}
	
	public void inicializarClienteInteresados() throws TrException
	{
		try
		{
			log.debug("Inicializamos cliente del bus para interesados. Url: "+urlServicio+rutaInteresados);
			InteresadosLocator inteLocatos = new InteresadosLocator();
			// The interesados client is the one used by informarInteresado,
			// informarModificacionInteresado and informarBorradoInteresado.
			clienteInte = inteLocatos.getinteresadosSoap(new URL(urlServicio+rutaInteresados));
			log.debug("Cliente inicializado");			
			setClienteInteInicializado(true);
		}
		catch(Exception ex)
		{
			throw new TrException(ex.getMessage());
		}
	}	
		
	public ArrayList informarInteresado(TpoPK idInteresado) throws TrException
	{
		TpoPK[] ids = new TpoPK[1];
		// Wraps the single id in a one-element array, so the returned list holds at most one CIW@.
		ids[0]=idInteresado;
		return informarInteresado(ids);
	}
	
	public ArrayList informarInteresado(TpoPK[] idInteresado) throws TrException
	{
		// Returned list of CIW@ values actually stored in Trew@; it stays empty when every
		// interesado already had one or the bus returned none.
		ArrayList aCiwas = new ArrayList();
		boolean hayInteInformar=false;
		log.debug("Entramos en informarInteresado("+idInteresado.toString()+")");
		try
		{
			if(!isClienteInteInicializado())
			{
				inicializarClienteInteresados();		
			}
			
			TrInteresadoDAO interesadoDAO = new TrInteresadoDAO(conexion);
			// The response loop further down stores the CIW@ of response entry i against
			// idInteresado[i], so the bus response must list interesados in the same positions as
			// the ids passed in.
			TrInteresado[] interesadosRalreria = interesadoDAO.obtenerInteresados(idInteresado);
						
			InteresadoMultiple inteMult = new InteresadoMultiple();
			// Sized to all loaded interesados; slots for interesados that already have a CIW@ are
			// left null in the array sent to the bus.
			InteresadoType[] inte = new InteresadoType[interesadosRalreria.length];
			for(int i=0; i<interesadosRalreria.length; i++)
			{
				TrInteresado interesadoRalreria = interesadosRalreria[i];

				// A non-null, non-empty CIWA means the bus already knows this interesado, so it is
				// skipped and not sent again.
				if (interesadoRalreria.getCIWA() != null && !interesadoRalreria.getCIWA().equals(""))
				{
					log.debug("El interesado "+idInteresado.toString()+" ya tiene CIWA, no informamos al bus");
				}
				else
				{
					hayInteInformar=true;
					log.debug("El interesado "+idInteresado+" no tiene CIWA, intentamos informarlo al bus");
				
					TrTipoIdentificadorDAO tipoIdentDAO = new TrTipoIdentificadorDAO(conexion);
					ClausulaWhere wTipoIdent = new ClausulaWhere();
					wTipoIdent.addExpresion(TrTipoIdentificador.CAMPO_CODTIPOIDENT, OperadorWhere.OP_IGUAL, interesadoRalreria.getTIPOIDENT());
					// Takes the first matching identifier type; an empty result throws an index
					// exception, which the outer catch turns into a TrException.
					TrTipoIdentificador tipoIdentificador = tipoIdentDAO.obtenerTipoIdentificador(wTipoIdent, null)[0];
					
					TrDatosContactoDAO datosContactoDAO = new TrDatosContactoDAO(conexion);
					ClausulaWhere wDatCont = new ClausulaWhere();
					wDatCont.addExpresion(TrDatosContacto.CAMPO_PORDEFECTO, OperadorWhere.OP_IGUAL, "S");
					// Uses the interesado's default contact row (PORDEFECTO = "S"); as with the
					// identifier type, having none aborts the whole batch.
					TrDatosContacto datosContactoRalreria = datosContactoDAO.obtenerDatosContactoInteresado(interesadoRalreria.getREFINTERESADO(), wDatCont, null)[0];
					
					InteresadoType interesado = new InteresadoType();
					
					// An identifier type of "F" maps to ciudadano "C"; every other value maps to
					// empresa "E", which selects which of the two blocks below is filled.
					String ciudadanoEmpresa = tipoIdentificador.getTIPOIDENT().equals("F")?"C":"E";
					interesado.setTipoInteresado(ciudadanoEmpresa);	
					
					if (ciudadanoEmpresa.equals("C"))
					{
						CiudadanoType ciudadano = new CiudadanoType();
						ciudadano.setApellidoCiudadano1(interesadoRalreria.getAPELLIDO1());
						ciudadano.setApellidoCiudadano2(interesadoRalreria.getAPELLIDO2());
						ciudadano.setNombreCiudadano(interesadoRalreria.getNOMBRE());
						if(interesadoRalreria.getFECHANACIM() != null)
						{
							// A ciudadano gets the stored FECHANACIM as birth date; the empresa
							// branch sends the same column as its fechaAlta.
							String fechaNac = TrUtil.obtenerFechaUtil(interesadoRalreria.getFECHANACIM(), formatoFecha);
							ciudadano.setFechaNacimiento(fechaNac);
						}
						if(interesadoRalreria.getCOMENTARIOS()!=null)
						{
							ciudadano.setComentario(interesadoRalreria.getCOMENTARIOS());
						}						
						interesado.setCiudadano(ciudadano);						
					}
					else
					{
						EmpresaType empresa = new EmpresaType();
						empresa.setRazonSocial(interesadoRalreria.getNOMBRE());
						if(interesadoRalreria.getFECHANACIM() != null)
						{
							String fechaNac = TrUtil.obtenerFechaUtil(interesadoRalreria.getFECHANACIM(), formatoFecha);
							empresa.setFechaAlta(fechaNac);
						}						
						if(interesadoRalreria.getCOMENTARIOS()!=null)
						{
							empresa.setComentario(interesadoRalreria.getCOMENTARIOS());
						}						
				    	interesado.setEmpresa(empresa);
					}
					  
					
			    	// The bus receives the identifier type's CODWANDA code, not the Trew@ code
			    	// used for the lookup.
			    	interesado.setTipoIdentificador(tipoIdentificador.getCODWANDA());
			    	interesado.setNifCif(interesadoRalreria.getNUMIDENT());
			    	DatosContactoType datosContacto = tratarDatosContacto(datosContactoRalreria);
					DatosContactoType[] aDatosContacto = new DatosContactoType[1];
					aDatosContacto[0] = datosContacto;
					interesado.setDatosContacto(aDatosContacto);
					
					inte[i]=interesado;
				}				
			}
			
			// The bus is called only if at least one interesado lacked a CIW@; otherwise the empty
			// list is returned without any remote call.
			if (hayInteInformar)
			{				
				inteMult.setInteresados(inte);
				inteMult.setBusObject(getBusObject(WANBUS_CrearCiudadanoEmpresa));
				
				InteresadoMultiple dev = clienteInte.WANBUS_CrearCiudadanoEmpresa(inteMult);
				if(dev.getBusObject()!=null)
				{
					// If tratarException throws, control jumps to the catch before any CIW@ is
					// written, so Trew@ is left unchanged.
					tratarException(dev.getBusObject().getException(), "Id.Interesado: "+idInteresado.toString());
				}
				
				if (dev.getInteresados() != null && dev.getInteresados()!=null)
				{
					for (int i=0; i<dev.getInteresados().length; i++)
					{
						// Example: ids [A, B] and response CIW@ values ["c1", null] store "c1" for
						// A, leave B untouched and return ["c1"].
						String ciwa = dev.getInteresados()[i].getCiwa();
						if (ciwa != null)
						{
							log.info("Actualizamos el interesado en Trew@ con el CIW@: "+ ciwa);
							interesadoDAO.actualizarCiwaInteresado(idInteresado[i], ciwa);
							aCiwas.add(dev.getInteresados()[i].getCiwa());							
						}
					}
					return aCiwas;
				}
			}
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			// Every failure, including a TrException raised by tratarException, is rewrapped with
			// only its message, so error codes are not kept.
			throw new TrException(exBus.getMessage());
		}
		return aCiwas;
	}
	
	public void informarModificacionInteresado(TpoPK idInteresado) throws TrException
	{
		log.debug("Entramos en informarModificacionInteresado("+idInteresado.toString()+")");
		try
		{
			if(!isClienteInteInicializado())
			{
				inicializarClienteInteresados();		
			}
			
			TrInteresadoDAO interesadoDAO = new TrInteresadoDAO(conexion);
			// Loads the one interesado; an empty result makes the [0] access below throw and end
			// up as a TrException.
			TrInteresado[] interesadosRalreria = interesadoDAO.obtenerInteresados(new TpoPK[]{idInteresado});
						
			InteresadoMultiple inteMult = new InteresadoMultiple();
			InteresadoType[] inte = new InteresadoType[1];
			
			TrInteresado interesadoRalreria = interesadosRalreria[0];

			// An interesado without a CIW@ is not known to the bus yet, so it is created through
			// informarInteresado instead of being modified.
			if (interesadoRalreria.getCIWA() == null || "".equals(interesadoRalreria.getCIWA()))
			{
				log.debug("El interesado "+idInteresado+" no tiene CIWA, intentamos informarlo al bus");
				informarInteresado(idInteresado);				
			}
			else
			{
				log.debug("El interesado tiene CIWA, modificamos sus datos");
				
				TrTipoIdentificadorDAO tipoIdentDAO = new TrTipoIdentificadorDAO(conexion);
				ClausulaWhere wTipoIdent = new ClausulaWhere();
				wTipoIdent.addExpresion(TrTipoIdentificador.CAMPO_CODTIPOIDENT, OperadorWhere.OP_IGUAL, interesadoRalreria.getTIPOIDENT());
				TrTipoIdentificador tipoIdentificador = tipoIdentDAO.obtenerTipoIdentificador(wTipoIdent, null)[0];
				
				TrDatosContactoDAO datosContactoDAO = new TrDatosContactoDAO(conexion);
				ClausulaWhere wDatCont = new ClausulaWhere();
				wDatCont.addExpresion(TrDatosContacto.CAMPO_PORDEFECTO, OperadorWhere.OP_IGUAL, "S");
				TrDatosContacto datosContactoRalreria = datosContactoDAO.obtenerDatosContactoInteresado(interesadoRalreria.getREFINTERESADO(), wDatCont, null)[0];
				
				InteresadoType interesado = new InteresadoType();
				
				String ciudadanoEmpresa = tipoIdentificador.getTIPOIDENT().equals("F")?"C":"E";
				interesado.setTipoInteresado(ciudadanoEmpresa);	
				
				// The stored CIW@ identifies the interesado on the bus; the rest of the mapping is
				// the same as in informarInteresado.
				interesado.setCiwa(interesadoRalreria.getCIWA());
				
				if (ciudadanoEmpresa.equals("C"))
				{
					CiudadanoType ciudadano = new CiudadanoType();
					ciudadano.setApellidoCiudadano1(interesadoRalreria.getAPELLIDO1());
					ciudadano.setApellidoCiudadano2(interesadoRalreria.getAPELLIDO2());
					ciudadano.setNombreCiudadano(interesadoRalreria.getNOMBRE());
					if(interesadoRalreria.getFECHANACIM() != null)
					{
						String fechaNac = TrUtil.obtenerFechaUtil(interesadoRalreria.getFECHANACIM(), formatoFecha);
						ciudadano.setFechaNacimiento(fechaNac);
					}
					if(interesadoRalreria.getCOMENTARIOS()!=null)
					{
						ciudadano.setComentario(interesadoRalreria.getCOMENTARIOS());
					}						
					interesado.setCiudadano(ciudadano);						
				}
				else
				{
					EmpresaType empresa = new EmpresaType();
					empresa.setRazonSocial(interesadoRalreria.getNOMBRE());
					if(interesadoRalreria.getFECHANACIM() != null)
					{
						String fechaNac = TrUtil.obtenerFechaUtil(interesadoRalreria.getFECHANACIM(), formatoFecha);
						empresa.setFechaAlta(fechaNac);
					}						
					if(interesadoRalreria.getCOMENTARIOS()!=null)
					{
						empresa.setComentario(interesadoRalreria.getCOMENTARIOS());
					}						
			    	interesado.setEmpresa(empresa);
				}
				  			
		    	interesado.setTipoIdentificador(tipoIdentificador.getCODWANDA());
		    	interesado.setNifCif(interesadoRalreria.getNUMIDENT());
		    	DatosContactoType datosContacto = tratarDatosContacto(datosContactoRalreria);
				DatosContactoType[] aDatosContacto = new DatosContactoType[1];
				aDatosContacto[0] = datosContacto;
				interesado.setDatosContacto(aDatosContacto);
				
				inte[0]=interesado;
				inteMult.setInteresados(inte);
				inteMult.setBusObject(getBusObject(WANBUS_ModificarInteresado));
				
				// Unlike creation, the response's interesados are not read; only its error block
				// is checked.
				InteresadoMultiple dev = clienteInte.WANBUS_ModificarInteresado(inteMult);
				if(dev.getBusObject()!=null)
				{
					tratarException(dev.getBusObject().getException(), "Id.Interesado: "+idInteresado.toString());
				}
			}					
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			throw new TrException(exBus.getMessage());
		}
	}
	
	public void informarBorradoInteresado(String ciwa) throws TrException
	{
		log.debug("Entramos en informarBorradoInteresado con ciwa("+ciwa+")");
		try
		{
			if(!isClienteInteInicializado())
			{
				inicializarClienteInteresados();		
			}
			
			InteresadoMultiple inteMult = new InteresadoMultiple();
			InteresadoType[] inte = new InteresadoType[1];
			InteresadoType interesado = new InteresadoType();
			// Only the CIW@ is sent; nothing is read from Trew@ and nothing is updated there
			// afterwards.
			interesado.setCiwa(ciwa);
			inte[0]=interesado;
			inteMult.setInteresados(inte);
			
			inteMult.setBusObject(getBusObject(WANBUS_BorrarCiudadanoEmpresa));
			
			InteresadoMultiple dev = clienteInte.WANBUS_BorrarCiudadanoEmpresa(inteMult);
			if(dev.getBusObject()!=null)
			{
				tratarException(dev.getBusObject().getException(), "Ciwa.Interesado: "+ciwa);
			}
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			throw new TrException(exBus.getMessage());
		}		
	}
	
	private DatosContactoType tratarDatosContacto(TrDatosContacto datosContactoRalreria) throws TrException
	{
		DatosContactoType datosContacto = null;
		try
		{
			datosContacto = new DatosContactoType();
		
			if(datosContactoRalreria.getCODPOSTAL()!=null)
				datosContacto.setCodigoPostal(datosContactoRalreria.getCODPOSTAL().toString());
			
			if(datosContactoRalreria.getEMAIL()!=null)
				datosContacto.setEmail(TrUtil.shortString(datosContactoRalreria.getEMAIL(),50));
			
			if(datosContactoRalreria.getESCALERA()!=null)
				datosContacto.setEscalera(datosContactoRalreria.getESCALERA());
			
			if(datosContactoRalreria.getFAX()!=null)
				datosContacto.setFax(TrUtil.shortString(datosContactoRalreria.getFAX(),20));
			
			if(datosContactoRalreria.getLETRA()!=null)
				datosContacto.setLetra(datosContactoRalreria.getLETRA());
			
			// MUNICIPIO is dereferenced without a null check, here and again for its provincia, so
			// a contact row without a municipio makes the whole mapping fail with a TrException.
			String municipio = datosContactoRalreria.getMUNICIPIO().getNOMBRE();
			datosContacto.setLocalidad(municipio);
			
			if(datosContactoRalreria.getNUMERO()!=null)
				datosContacto.setNumero(new BigDecimal(datosContactoRalreria.getNUMERO().toString()));
			
			if(datosContactoRalreria.getPAIS()!=null && datosContactoRalreria.getPAIS().getNOMBRE()!=null)
				datosContacto.setPais(datosContactoRalreria.getPAIS().getNOMBRE());
			
			if(datosContactoRalreria.getPISO()!=null)
				datosContacto.setPiso(new BigDecimal(datosContactoRalreria.getPISO().toString()));
			
			// Provincia is sent as the CODPROVINCIA code, whereas localidad and país are sent as
			// names.
			datosContacto.setProvincia(datosContactoRalreria.getMUNICIPIO().getPROVINCIA().getCODPROVINCIA());	
			
			if(datosContactoRalreria.getPUERTA()!=null)
				datosContacto.setPuerta(datosContactoRalreria.getPUERTA());
				
			if(datosContactoRalreria.getTELEFONO()!=null)
				datosContacto.setTelefonoFijo(datosContactoRalreria.getTELEFONO());
			
			if(datosContactoRalreria.getTLFMOVIL()!=null)
				datosContacto.setTelefonoMovil(datosContactoRalreria.getTLFMOVIL());
			
			TrTipoViaDAO tipoViaDAO = new TrTipoViaDAO(conexion);
			// The contact's street type is looked up again by its code to get the w@ndA code;
			// TIPOVIA must be present and the lookup must return at least one row.
			TrTipoVia[] tiposVia = tipoViaDAO.obtenerTipoVia(datosContactoRalreria.getTIPOVIA().getCODTIPOVIA(), null, null);
			
			datosContacto.setTipoVia(tiposVia[0].getCODWANDA());
		
			datosContacto.setVia(datosContactoRalreria.getNOMBREVIA());
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			throw new TrException(exBus.getMessage());
		}
		return datosContacto;
	}
	
	//INFORMAR EXPEDIENTE	
	public void informarExpediente(TpoPK idExpediente) throws TrException
	{
		// Full inform with no interesado context, so no change of razón de interés is reported.
		informarExpediente(idExpediente, null, null);
	}
	
	public void informarModificacionInteresadoExpediente(TpoPK idExpediente, TpoPK idInteresado, TpoPK idRazonInteresAnterior) throws TrException
	{
		log.debug("Entramos en informarModificacionInteresadoExpediente("+idExpediente+","+idInteresado+","+idRazonInteresAnterior+")");
		// Passing the interesado and its former razón lets obtenerInteresadosExpedienteAInformar
		// send both the old and the new razón for that interesado.
		informarExpediente(idExpediente, idInteresado, idRazonInteresAnterior);		
	}
		
	private void informarExpediente(TpoPK idExpediente, TpoPK idInteresado, TpoPK idRazonInteresAnterior) throws TrException
	{
		log.debug("Entramos en informarExpediente("+idExpediente.toString()+")");
		
		try
		{
			if(!isClienteExpInicializado())
			{
				inicializarClienteExpedientes();		
			}
			
			TrDefProcedimientoDAO defProcDAO = new TrDefProcedimientoDAO(conexion);
			// Expedientes whose procedimiento is not informable are skipped entirely, without any
			// remote call.
			boolean procInformable = defProcDAO.procedimientoInformable(idExpediente);
			
			if(!procInformable)
			{
				log.info("El procedimiento NO es informable, no informamos al bus");
			}
			else
			{
				log.info("El procedimiento es informable");
				
				TrExpedienteDAO expDAO = new TrExpedienteDAO(conexion);
				// The informed flag chooses between updating an expediente the bus already has and
				// creating it with all its data.
				boolean expYaInformado = expDAO.estaInformado(idExpediente);
				
				if(expYaInformado)
				{
					// Phases are sent first, and informarFases marks them informed; then the full
					// interesado list goes with ModificarInteresadoExpediente, in a message that
					// carries no phases.
					log.info("El expediente "+idExpediente.toString()+" ya ha sido informado anteriormente, actualizamos sus fases");
					
					//OBTENER FASES DEL EXPEDIENTE SI SE NECESITAN INFORMAR
					informarFases(idExpediente);
										
					//OBTENER INTERESADOS DEL EXPEDIENTE SI SE NECESITAN INFORMAR
					InteresadoType[] aInteresadosBus = obtenerInteresadosExpedienteAInformar(idExpediente, idInteresado, idRazonInteresAnterior);
								
					log.debug("El expediente tiene "+((aInteresadosBus!=null)?aInteresadosBus.length+"":"0")+" interesados");					
											
					ExpedienteMultiple expMult = obtenerExpedienteBus(idExpediente, aInteresadosBus, null, WANBUS_ModificarInteresadoExpediente);
					
					//INFORMAR INTERESADOS EN EL EXPEDIENTE
					log.debug("Informamos los interesados en el expediente");
					ExpedienteMultiple dev = clienteExp.WANBUS_ModificarInteresadoExpediente(expMult);	
					if(dev.getBusObject()!=null)
					{
						tratarException(dev.getBusObject().getException(), "Id.Expediente: "+idExpediente);
					}
				}
				else
				{
					log.info("El expediente "+idExpediente.toString()+" NO ha sido informado, informamos con todos sus datos al bus");
					
					//OBTENER INTERESADOS DEL EXPEDIENTE SI SE NECESITAN INFORMAR
					InteresadoType[] aInteresadosBus = obtenerInteresadosExpedienteAInformar(idExpediente, null, null);
							
					//OBTENER FASES DEL EXPEDIENTE SI SE NECESITAN INFORMAR
					TrBusDAO busDAO = new TrBusDAO(conexion);
					// Phases are read with false as the second argument, whereas the update paths
					// pass true.
					FaseType[] aFasesBus = busDAO.obtenerFasesAInformar(idExpediente, false, null);
					
					// Without interesados the expediente is not created and its informed flag
					// stays unset, so a later call tries the creation again. Interesados without a
					// CIW@ were already created on the bus by the call above.
					if (aInteresadosBus == null || aInteresadosBus.length < 1)
					{
						log.info("El expediente no tiene interesados para informar, debe de tener al menos un interesado");
					}
					else
					{
						ExpedienteMultiple expMult = obtenerExpedienteBus(idExpediente, aInteresadosBus, aFasesBus, WANBUS_CrearExpediente);
																	
						// The expediente message carries its interesados and phases together in a
						// single CrearExpediente call.
						ExpedienteMultiple dev = clienteExp.WANBUS_CrearExpediente(expMult);	
						if(dev.getBusObject()!=null)
						{
							tratarException(dev.getBusObject().getException(), "Id.Expediente: "+idExpediente);
						}
						log.info("El expediente ha sido informado al bus, actualizamos Trew@");								
						
						//ACTUALIZAMOS LAS FASES ABIERTAS
						log.debug("Actualizamos las fases abiertas en expedientes en fase");
						// Phases are marked first and the expediente second, both after
						// tratarException; if the bus reports a blocking error, neither flag is
						// written.
						busDAO.actualizarInformadoFase(aFasesBus);
						log.debug("Fases abiertas actualizadas");
						
						//ACTUALIZAMOS EL LA COLUMNA DE INFORMADO	
						log.debug("Actualizamos el informado del expediente");
						expDAO.actualizarInformado(idExpediente, "S");
						
						log.info("El expediente ha sido informado con éxito");	
					}					
				}
			}
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			// Wraps any failure with only its message; this includes blocking bus errors and DAO
			// failures.
			throw new TrException(exBus.getMessage());
		}
	}
	
	public InteresadoType[] obtenerInteresadosExpedienteAInformar(TpoPK idExpediente, TpoPK idInteresado, TpoPK idRazonInteresAnterior) throws TrException
	{
		InteresadoType[] aInteresadosBus = null;
		
		try
		{
			//EN PRIMER LUGAR INFORMAMOS A LOS INTERESADOS SIN CIW@
			TrInteresadoExpedienteDAO inteExpDAO = new TrInteresadoExpedienteDAO(conexion);
			ClausulaWhere wInteSinCiwa = new ClausulaWhere();
			// The first query selects the interesados of the expediente whose link row has a null
			// CIWA.
			wInteSinCiwa.addExpresion(TrInteresadoExpediente.CAMPO_CIWA, OperadorWhere.OP_IS_NULL);
			TrInteresadoExpediente inteExpSinCiwa[] = inteExpDAO.obtenerInteresadoExpediente(idExpediente, null, null, wInteSinCiwa, null);
			if(inteExpSinCiwa!=null && inteExpSinCiwa.length>0)
			{
				//INFORMAR INTERESADOS EN EL EXPEDIENTE QUE NO TENGAN CIW@
				log.debug("Informamos los interesados en el expediente que no tengan ciwa");
				TpoPK[] idsInteSinCiwa = new TpoPK[inteExpSinCiwa.length];
				for(int i=0; i<inteExpSinCiwa.length; i++)
				{
					idsInteSinCiwa[i] = inteExpSinCiwa[i].getINTERESADO().getREFINTERESADO();
				}
				// informarInteresado stores the new CIW@ values in Trew@ before the second query
				// below runs, so that read returns them. Reversing the two steps would send
				// interesados without a CIW@.
				informarInteresado(idsInteSinCiwa);
			}
			
			
			
			//OBTENER LA INFORMACIÓN DE LOS INTERESADOS PARA INFORMARLOS
			ClausulaWhere wInteCiwa = new ClausulaWhere();
			// An empty where clause returns every interesado of the expediente, with or without a
			// CIW@.
			TrInteresadoExpediente inteExpRalreria[] = inteExpDAO.obtenerInteresadoExpediente(idExpediente, null, null, wInteCiwa, null);
			if(inteExpRalreria!=null && inteExpRalreria.length>0)
			{
				// The result stays null when the expediente has no interesados; callers treat null
				// and an empty array alike.
				aInteresadosBus = new InteresadoType[inteExpRalreria.length];			
				TrDatosContactoDAO datContDAO = new TrDatosContactoDAO(conexion);
				
				for(int i=0; i<inteExpRalreria.length; i++)
				{
					InteresadoType interesado = new InteresadoType();				
					interesado.setCiwa(inteExpRalreria[i].getINTERESADO().getCIWA());
					// An empty or null w@ndA code for the current razón leaves razonInteres unset
					// on the bus entry.
					String razonInteres = inteExpRalreria[i].getRAZONINT().getCODWANDA();
					String razonInteresNueva=null;
					if (razonInteres==null || "".equals(razonInteres)) 
					{
						log.debug("El código w@ndA de la razón de interés (nueva) está nulo");						
					}
					else
					{
						interesado.setRazonInteres(razonInteres);
					}
					// The old/new razón handling applies only to the interesado being modified,
					// and only when both ids were given.
					if (idRazonInteresAnterior !=null && idInteresado!=null && inteExpRalreria[i].getINTERESADO().getREFINTERESADO().equals(idInteresado))
					{
						razonInteresNueva = razonInteres;
						
						TrRazonInteresDAO razonIntDAO = new TrRazonInteresDAO(conexion);
						ClausulaWhere whereRazonInt = new ClausulaWhere();
						// Looks up the former razón by its reference to get its w@ndA code; if
						// that code is empty, razonInteres keeps the new code.
						whereRazonInt.addExpresion(TrRazonInteres.CAMPO_REFRAZONINT, OperadorWhere.OP_IGUAL, idRazonInteresAnterior.toString());
						TrRazonInteres[] razonInt = razonIntDAO.obtenerRazonInteres(whereRazonInt, null);
						
						if(razonInt!=null && razonInt.length>0)
						{
							if (razonInt[0].getCODWANDA() == null || "".equals(razonInt[0].getCODWANDA())) 
							{
								log.debug("El código w@ndA de la razón de interés (antigua) está nulo");						
							}
							else
							{
								razonInteres = razonInt[0].getCODWANDA();
							}
						}
						
						// Example: new code "R2" and old "R1" send razonInteres "R1" and
						// razonInteresNueva "R2". Equal codes, a missing old code or a null new
						// code send no change.
						if(razonInteresNueva!=null && !razonInteresNueva.equals(razonInteres))
						{
							interesado.setRazonInteres(razonInteres); //--> razon antigua
							interesado.setRazonInteresNueva(razonInteresNueva); //--> razon nueva
						}
						else
						{
							log.debug("Las razones de interés son la misma, no actualizamos este dato");
						}
					}				
		
				    ClausulaWhere wDatCont = new ClausulaWhere();
				    // Contact data is chosen by the link's REFDATOCONT, not by the default flag
				    // used in informarInteresado.
				    wDatCont.addExpresion(TrDatosContacto.CAMPO_REFDATOCONT, OperadorWhere.OP_IGUAL, inteExpRalreria[i].getREFDATOCONT().toString());
				    TrDatosContacto[] datosContactoRalreria = datContDAO.obtenerDatosContactoInteresado(inteExpRalreria[i].getINTERESADO().getREFINTERESADO(), wDatCont, null);
					// Without matching contact data the interesado is still sent, only without
					// datosContacto.
					if (datosContactoRalreria == null || datosContactoRalreria.length<= 0)
					{
						log.debug("No se han obtenido datos de contacto para el interesado "+inteExpRalreria[i].getINTERESADO().getREFINTERESADO().toString());
					}
					else
					{
						DatosContactoType datosContacto = tratarDatosContacto(datosContactoRalreria[0]);	
							
						DatosContactoType[] aDatosContacto = new DatosContactoType[1];
				    	aDatosContacto[0] = datosContacto;	
				    	interesado.setDatosContacto(aDatosContacto);
					}
				    
				    // Positions follow the link rows, so aInteresadosBus has one entry per
				    // interesado row of the expediente.
				    aInteresadosBus[i] = interesado;
				}
			}
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
			{
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		return aInteresadosBus;
	}
	
	public void informarModificacionExpediente(TpoPK idExpediente) throws TrException
	{
		log.debug("Entramos en informarModificacionExpediente("+idExpediente.toString()+")");
				
		try
		{
			if(!isClienteExpInicializado())
			{
				inicializarClienteExpedientes();		
			}
						
			TrDefProcedimientoDAO defProcDAO = new TrDefProcedimientoDAO(conexion);
			// The informable check comes first, so a non-informable expediente never reaches the
			// bus, even when it was already informed.
			boolean procInformable = defProcDAO.procedimientoInformable(idExpediente);
			
			if(procInformable)
			{
				log.info("El procedimiento es informable");
				TrExpedienteDAO expDAO = new TrExpedienteDAO(conexion);
				boolean expYaInformado = expDAO.estaInformado(idExpediente);
				
				if(expYaInformado)
				{
					log.debug("El expediente ya está informado, lo modificamos");
					
					// Only the expediente's own fields are sent; interesados and phases are passed
					// as null and left out of the message.
					ExpedienteMultiple expMult = obtenerExpedienteBus(idExpediente, null, null, WANBUS_ModificarExpediente);
					ExpedienteMultiple dev = clienteExp.WANBUS_ModificarExpediente(expMult);
					
					if(dev.getBusObject()!=null)
					{
						tratarException(dev.getBusObject().getException(), "Id.Expediente: "+idExpediente);
					}	
				}
				else
				{
					log.debug("El expediente no ha sido informado previamente, lo informamos con esta modificación");
					// An expediente not yet on the bus is created with all its data instead; that
					// creation repeats the informable and informed checks.
					informarExpediente(idExpediente);
				}
				
				// This log line is reached in both branches, including when the creation was
				// skipped for lack of interesados.
				log.info("El expediente ha modificado en el bus");
			}
			else
			{
				log.info("El procedimiento NO es informable, no informamos al bus");
			}
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			throw new TrException(exBus.getMessage());
		}
	}
	
	private ExpedienteMultiple obtenerExpedienteBus(TpoPK idExpediente, InteresadoType[] aInteresadosBus, FaseType[] aFasesBus, String primitiva) throws TrException
	{
		ExpedienteMultiple expMult = null;
		try
		{
			TrExpedienteDAO expDAO = new TrExpedienteDAO(conexion);
			TrDefProcedimientoDAO defProcDAO = new TrDefProcedimientoDAO(conexion);
			TrBusDAO busDAO = new TrBusDAO(conexion);
			
			// The expediente row supplies every field below; the definición de procedimiento
			// reference must be present for the procedure lookup.
			TrExpediente expRalreria = expDAO.obtenerDatosExpediente(idExpediente);
			expMult = new ExpedienteMultiple();
			// The header names the bus operation the caller then invokes with this message.
			expMult.setBusObject(getBusObject(primitiva));
					
			ExpedienteType[] expedientesBus = new ExpedienteType[1];
			ExpedienteType exp = new ExpedienteType();
			
			// The bus id is the Trew@ reference; when NUMEXP is null the reference is also the
			// number sent, so reference 1234 gives number "1234".
			exp.setIdExpediente(expRalreria.getREFEXP().toString());
			exp.setIdTramitador(busDAO.obtenerIdTramitador());
			String numExp = (expRalreria.getNUMEXP()!=null)?expRalreria.getNUMEXP():expRalreria.getREFEXP().toString();
			exp.setNumeroExpediente(numExp);
			// A null title is replaced with VALOR_OPCIONAL on the loaded object itself before
			// being sent.
			if(expRalreria.getTITULOEXP()==null)
			{
				expRalreria.setTITULOEXP(VALOR_OPCIONAL);
			}
			exp.setTitulo(expRalreria.getTITULOEXP());
			exp.setEstado(ESTADO_EXP_ABIERTO);
			
			
			
			// The organism CIW@ serves both as consejería and as the final fallback for the órgano
			// tramitador.
			String ciwaOrg = busDAO.obtenerCiwaOrganismo();
			String ciwaOrgTramita = busDAO.obtenerCiwaOrganismoTramita(idExpediente);
			
			//Sin órgano tramitador se usa el CIW@ del organismo del expediente y, si tampoco lo hay, el del organismo
			if(ciwaOrgTramita==null)
			{
				ciwaOrgTramita = (expRalreria.getORGANISMO()!=null)?expRalreria.getORGANISMO().getCIWA():null;
				if(ciwaOrgTramita==null)
				{
					ciwaOrgTramita = ciwaOrg;
				}
			}
			
			exp.setOrganoTramita(ciwaOrgTramita);
			
			// Consejería is set from the organism CIW@ whatever órgano tramitador was chosen
			// above.
			exp.setConsejeria(ciwaOrg);
			
			
			// FECHAALTA is formatted without a null check, so an expediente must have an alta date
			// to be sent.
			exp.setFechaAlta(TrUtil.obtenerFechaUtil(expRalreria.getFECHAALTA(), formatoFecha));
			if(expRalreria.getFECHAARCHIVO()!=null)
			{
				exp.setFechaArchivado(TrUtil.obtenerFechaUtil(expRalreria.getFECHAARCHIVO(), formatoFecha));
			}				
			if(expRalreria.getOBSERVACIONES()!=null)
			{
				// Observations pass through TrUtil.shortString with 100 before being sent.
				exp.setObservaciones(TrUtil.shortString(expRalreria.getOBSERVACIONES(),100));
			}
			if(expRalreria.getURLWANDA()!=null)
			{
				exp.setURLExpedienteTramitador(expRalreria.getURLWANDA());
			}				
				
			//PROCEDIMIENTO
			String ciwaDefProc = defProcDAO.obtenerCiwaDefProcedimiento(expRalreria.getDEFPROC().getREFDEFPROC());
			// The procedure block is included only when the definición de procedimiento has a
			// w@ndA CIW@.
			if(ciwaDefProc!=null)
			{
				ExpedienteTypeProcedimiento expProc = new ExpedienteTypeProcedimiento();
				ProcedimientoType proc = new ProcedimientoType();
				proc.setIdProcedimiento(ciwaDefProc);
				ProcedimientoType[] aProcs = new ProcedimientoType[1];
				aProcs[0] = proc;
				expProc.setProcedimiento(aProcs);	
				exp.setProcedimiento(expProc);
			}
			else
			{
				log.debug("El procedimiento del expediente no tiene código w@ndA");
			}
	    				
			// The interesados block is attached only when there is at least one; modification
			// messages pass null and omit it.
			if (aInteresadosBus == null || aInteresadosBus.length<= 0)
			{
				log.info("El expediente no tiene interesados para informar, debe de tener al menos un interesado");
			}
			else
			{
				ExpedienteTypeInteresados interesados = new ExpedienteTypeInteresados();
				interesados.setInteresado(aInteresadosBus);				
				exp.setInteresados(interesados);
			}

			// Phases are attached only by the creation path; the other callers pass null.
			if (aFasesBus == null || aFasesBus.length<= 0)
			{
				log.debug("El expediente no tiene fases que informar");
			}
			else
			{
				exp.setFases(aFasesBus);
			}
				
			expedientesBus[0]=exp;
			expMult.setExpedientes(expedientesBus);
		}
		catch(Exception exBus)
		{
			log.error(exBus);			
			throw new TrException(exBus.getMessage());
		}
		return expMult;
	}
	
	private void informarFases(TpoPK idExpediente) throws TrException
	{
		log.debug("Informamos las fases del expediente "+idExpediente);
		try
		{
			TrBusDAO busDAO = new TrBusDAO(conexion);
			// Reads every phase that still needs informing (no filter list) and marks them
			// informed after sending. The caller has already checked that the procedimiento is
			// informable.
			FaseType[] aFases = busDAO.obtenerFasesAInformar(idExpediente, true, null);
		    informarFases(idExpediente, aFases, true);
		}
		catch(Exception exBus)
		{
			throw new TrException(exBus.getMessage());
		}
	}
	
	/**
	 * lstExpFaseInformar limits which phases are read. actualizarRalreria is false here, so informed
	 * flags are not written by this path.
	 */
	public void informarModificacionFases(TpoPK idExpediente, ArrayList lstExpFaseInformar) throws TrException
	{
		log.debug("Entramos en informarModificacionFases: "+idExpediente);
		log.debug("Informamos la modificacion de los expfase "+lstExpFaseInformar);
		try
		{
			// This method does not create the expedientes client itself; informarFases or
			// informarExpediente do so before any call.
			TrDefProcedimientoDAO defProcDAO = new TrDefProcedimientoDAO(conexion);
			boolean procInformable = defProcDAO.procedimientoInformable(idExpediente);
			
			if(procInformable)
			{
				log.info("El procedimiento es informable");
				
				TrExpedienteDAO expDAO = new TrExpedienteDAO(conexion);
				boolean expYaInformado = expDAO.estaInformado(idExpediente);
																
				if(expYaInformado)
				{
					log.info("El expediente "+idExpediente.toString()+" ya ha sido informado anteriormente, actualizamos sus fases");
					
					TrBusDAO busDAO = new TrBusDAO(conexion);
					// The list restricts which expediente phases are read; the private
					// informarFases is called with false, so informed flags are not updated here.
					FaseType[] aFases = busDAO.obtenerFasesAInformar(idExpediente, true, lstExpFaseInformar);
					informarFases(idExpediente, aFases,false);
				}
				else
				{
					log.info("El expediente no fué informado, lo informamos con sus fases actualizadas");
					// If the expediente was never informed, it is created with its current phases
					// instead of sending only the changed ones.
					informarExpediente(idExpediente);
				}
			}
			else
			{
				log.info("El procedimiento NO es informable, no informamos al bus");
			}
			
			
		}
		catch(Exception exBus)
		{			
			throw new TrException(exBus.getMessage());
		}
	}
	
	/**
	 * Sends the given phases with AbrirFase and then CerrarFase. With actualizarRalreria true, it
	 * marks them as informed in Trew@ afterwards.
	 */
	private void informarFases(TpoPK idExpediente, FaseType[] aFases, boolean actualizarRalreria) throws TrException
	{
		try
		{
			TrBusDAO busDAO = new TrBusDAO(conexion);
			
			// With no phases nothing is sent and the client is not initialised.
			if (aFases == null || aFases.length <= 0)	
			{
				log.debug("No hay fases que informar para el expediente "+idExpediente);
			}
			else
			{
				if (!isClienteExpInicializado())
				{
					inicializarClienteExpedientes();
				}
				log.debug("Hay "+aFases.length+" fases que informar para el expediente "+idExpediente);
				
				ArrayList aFasesAbiertas = new ArrayList();
				ArrayList aFasesCerradas = new ArrayList();
				// Every phase must have a non-null estado. Example: states [EF01, ABRIRCERRAR,
				// EF02] give open [f0, f1] and closed [f1, f2], and f1 is set to EF02 in this same
				// loop.
				for(int i=0; i<aFases.length; i++)
				{
					if (aFases[i].getEstado().equals(ESTADO_FASE_ABIERTA) || aFases[i].getEstado().equals(ESTADO_FASE_ABIERTACERRADA))
					{
						aFasesAbiertas.add(aFases[i]);
					}
					if (aFases[i].getEstado().equals(ESTADO_FASE_CERRADA) || aFases[i].getEstado().equals(ESTADO_FASE_ABIERTACERRADA))
					{
						aFasesCerradas.add(aFases[i]);
					}
					// The rewrite happens before either message is built, and f1 is the same
					// object in both lists, so AbrirFase already sends it with state EF02.
					if (aFases[i].getEstado().equals(ESTADO_FASE_ABIERTACERRADA))
					{
						aFases[i].setEstado(ESTADO_FASE_CERRADA);
					}					
				}
				
				//PRIMERO SE INFORMAN LAS FASES ABIERTAS
				log.debug("Informamos "+aFasesAbiertas.size()+" fases ABIERTAS");
				
				// The AbrirFase message is built and sent even when no phase is open, with an
				// empty fases array.
				ExpedienteMultiple expMultAbiertas = new ExpedienteMultiple();
				expMultAbiertas.setBusObject(getBusObject(WANBUS_AbrirFase));					
				
				ExpedienteType[] expedientesAb = new ExpedienteType[1];
				ExpedienteType expAb = new ExpedienteType();
				
				expAb.setIdExpediente(idExpediente.toString());
				expAb.setIdTramitador(busDAO.obtenerIdTramitador());
				FaseType[] auxAbiertas = new FaseType[aFasesAbiertas.size()];
				auxAbiertas = (FaseType[])aFasesAbiertas.toArray(auxAbiertas);
				expAb.setFases(auxAbiertas);
				
				expedientesAb[0]=expAb;
				expMultAbiertas.setExpedientes(expedientesAb);
				
				// Opening goes before closing; if AbrirFase reports a blocking error, CerrarFase
				// is not sent and no phase is marked informed.
				ExpedienteMultiple dev = clienteExp.WANBUS_AbrirFase(expMultAbiertas);
				if(dev.getBusObject()!=null)
				{
					tratarException(dev.getBusObject().getException(), "Id.Expediente: "+idExpediente);
				}
				
				//INNFORMAR LAS FASES CERRADAS
				log.debug("Informamos "+aFasesCerradas.size()+" fases CERRADAS");					
			
				ExpedienteMultiple expMultCerradas = new ExpedienteMultiple();
				expMultCerradas.setBusObject(getBusObject(WANBUS_CerrarFase));					
				
				ExpedienteType[] expedientesCerr = new ExpedienteType[1];
				ExpedienteType expCerr = new ExpedienteType();
				
				expCerr.setIdExpediente(idExpediente.toString());
				expCerr.setIdTramitador(busDAO.obtenerIdTramitador());
				FaseType[] auxCerradas = new FaseType[aFasesCerradas.size()];
				auxCerradas = (FaseType[])aFasesCerradas.toArray(auxCerradas);
				expCerr.setFases(auxCerradas);
				
				expedientesCerr[0]=expCerr;
				expMultCerradas.setExpedientes(expedientesCerr);
							
				// CerrarFase is likewise sent even with an empty closed list.
				ExpedienteMultiple devCerra = clienteExp.WANBUS_CerrarFase(expMultCerradas);
				if(devCerra.getBusObject()!=null)
				{
					tratarException(devCerra.getBusObject().getException(), "Id.Expediente: "+idExpediente);
				}
				
				// The phases marked here carry the rewritten states, so an ABRIRCERRAR phase is
				// stored as informed with EF02.
				if(actualizarRalreria)
				{
					//ACTUALIZAMOS LAS FASES PORQUE AL HABER SIDO INFORMADAS CORRECTAMENTE
					log.debug("Bus informado, actualizamos los cambios en Trew@");
					busDAO.actualizarInformadoFase(aFases);			
				}							
				
			}	
		}
		catch(Exception exBus)
		{
			throw new TrException(exBus.getMessage());
		}
	}
	
	public void informarDeshacerTramitacion(TpoPK idExpediente, HashMap hashExpFasePrevio, HashMap hashExpFaseActual) throws TrException
	{
		log.debug("Entramos en informarDeshacerTramitacion("+idExpediente.toString()+")");
		
		try
		{
			if(!isClienteExpInicializado())
			{
				inicializarClienteExpedientes();		
			}
			
			TrDefProcedimientoDAO defProcDAO = new TrDefProcedimientoDAO(conexion);
			boolean procInformable = defProcDAO.procedimientoInformable(idExpediente);
			
			if(procInformable)
			{
				log.info("El procedimiento es informable");
				
				TrExpedienteDAO expDAO = new TrExpedienteDAO(conexion);
				boolean expYaInformado = expDAO.estaInformado(idExpediente);
				
				if(expYaInformado)
				{
					log.info("El expediente "+idExpediente.toString()+" ya ha sido informado anteriormente, actualizamos sus fases");
					
					TrBusDAO busDAO = new TrBusDAO(conexion);
					
					//PRIMERO BORRAMOS TODAS LAS FASES PREVIAS DEL EXPEDIENTE QUE NO ESTÉN INCLUIDAS EN LAS FASES ACTUALES
					log.debug("Fases previas");
					// Both maps must be keyed by String ids, because keys are cast to String.
					// Example: previous {10, 11, 12} and current {11, 13} delete 10 and 12 and
					// then open 11 and 13.
					Iterator it = hashExpFasePrevio.keySet().iterator();
					ArrayList lstFasesBorrar = new ArrayList();
					while(it.hasNext())
					{
						String key = (String)it.next();
						if(!hashExpFaseActual.containsKey(key))
						{
							log.debug("Borrar este exp fase "+key);
							lstFasesBorrar.add(key.toString());
						}
					}
					
					// BorrarFase is sent only when some previous phase is missing from the current
					// set.
					if(lstFasesBorrar.size()>0)
					{
						ExpedienteMultiple expMult = new ExpedienteMultiple();
						expMult.setBusObject(getBusObject(WANBUS_BorrarFase));									
						
						ExpedienteType[] exps = new ExpedienteType[1];
						ExpedienteType exp = new ExpedienteType();
						
						exp.setIdExpediente(idExpediente.toString());
						exp.setIdTramitador(busDAO.obtenerIdTramitador());
						
						FaseType[] aFases = new FaseType[lstFasesBorrar.size()];
						FaseType fase;
						for(int i=0; i<lstFasesBorrar.size(); i++)
						{
							fase = new FaseType();
							// A deleted phase is identified by its id alone; no other phase fields
							// are sent.
							fase.setIdFase(lstFasesBorrar.get(i).toString());	
							aFases[i] = fase;
						}
						
						
						exp.setFases(aFases);					
						exps[0]=exp;
						expMult.setExpedientes(exps);
									
						ExpedienteMultiple dev = clienteExp.WANBUS_BorrarFase(expMult);
						if(dev.getBusObject()!=null)
						{
							tratarException(dev.getBusObject().getException(),"Id.Expediente: "+idExpediente.toString());
						}
					}
					
					//SEGUNDO ABRIMOS TODAS LAS FASES ACTUALES
					log.debug("\nFases actuales");
					
					// The current phases are always reopened, after any deletions, whether or not
					// a deletion was sent.
					ExpedienteMultiple expMult = new ExpedienteMultiple();
					expMult.setBusObject(getBusObject(WANBUS_AbrirFase));
								
					ExpedienteType[] exps = new ExpedienteType[1];
					ExpedienteType exp = new ExpedienteType();
						
					exp.setIdExpediente(idExpediente.toString());
					exp.setIdTramitador(busDAO.obtenerIdTramitador());
					
					ArrayList idsExpFase = new ArrayList();
					it = hashExpFaseActual.keySet().iterator();
					int n=0;
					while(it.hasNext())
					{
						String key = (String)it.next();
						log.debug("Abrir fase: "+key);
						idsExpFase.add(key);
						n++;
					}
					// Phase data is read for exactly the current map's keys, with true as the
					// second argument.
					FaseType[] aFases = busDAO.obtenerFasesAInformar(idExpediente, true, idsExpFase);
					

					exp.setFases(aFases);					
					exps[0]=exp;
					expMult.setExpedientes(exps);	
					
					ExpedienteMultiple dev = clienteExp.WANBUS_AbrirFase(expMult);
					if(dev.getBusObject()!=null)
					{
						tratarException(dev.getBusObject().getException(),"Id.Expediente: "+idExpediente.toString());
					}
					
					//ACTUALIZAMOS LAS FASES PORQUE AL HABER SIDO INFORMADAS CORRECTAMENTE
					log.debug("Fases informadas OK. Actualizamos datos en Trew@");
					
					TrExpedienteFaseDAO expFaseDAO = new TrExpedienteFaseDAO(conexion);
					// After a successful AbrirFase, the reopened phases get the value "N" through
					// actualizarInformadoFin.
					expFaseDAO.actualizarInformadoFin(idsExpFase, "N");					
				}
				else
				{
					log.info("El expediente "+idExpediente.toString()+" NO ha sido informado, informamos con todos sus datos al bus");
					
					// An expediente not yet on the bus is created from scratch, which sends its
					// current phases.
					informarExpediente(idExpediente);
				}
				
			}
			else
			{
				log.info("El procedimiento NO es informable, no informamos al bus");
			}
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			throw new TrException(exBus.getMessage());
		}
	}

	public void informarBorradoExpediente(TpoPK idExpediente) throws TrException
	{
		log.debug("Entramos en informarBorradoExpediente ("+idExpediente+")");
		
		try
		{
			TrExpedienteDAO expDAO = new TrExpedienteDAO(conexion);
			// Only the informed flag gates this call; procedimientoInformable is not checked, and
			// the flag is not cleared after deletion.
			boolean expYaInformado = expDAO.estaInformado(idExpediente);
			
			if(expYaInformado)
			{
				if(!isClienteExpInicializado())
				{
					inicializarClienteExpedientes();
				}
				
				TrBusDAO busDAO = new TrBusDAO(conexion);
				
				ExpedienteMultiple expMult = new ExpedienteMultiple();
				expMult.setBusObject(getBusObject(WANBUS_BorrarExpediente));
							
				ExpedienteType[] exps = new ExpedienteType[1];
				ExpedienteType exp = new ExpedienteType();
				
				exp.setIdExpediente(idExpediente.toString());
				// A deletion sends only the expediente id and the tramitador id.
				exp.setIdTramitador(busDAO.obtenerIdTramitador());
							
				exps[0]=exp;
				expMult.setExpedientes(exps);
				
				ExpedienteMultiple dev = clienteExp.WANBUS_BorrarExpediente(expMult);
				if(dev.getBusObject()!=null)
				{
					tratarException(dev.getBusObject().getException(),"Id.Expediente: "+idExpediente.toString());
				}
			}
			else
			{
				log.debug("El expediente no había sido informado previamente, asi que no informamos su borrado");
			}
			
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			throw new TrException(exBus.getMessage());
		}
	}

	public void informarBorradoInteresadoExpediente(TpoPK idExpediente, TpoPK idInteresado, TpoPK idRazonInteres) throws TrException
	{
		log.debug("Entramos en informarBorradoInteresadoExpediente ("+idExpediente+")");
		
		try
		{
			if(!isClienteExpInicializado())
			{
				inicializarClienteExpedientes();
			}
			
			TrBusDAO busDAO = new TrBusDAO(conexion);
			
			TrInteresadoDAO interesadoDAO = new TrInteresadoDAO(conexion);
			// When the interesado is not found, nothing is sent and no error is raised.
			TrInteresado[] interesadoRalreria = interesadoDAO.obtenerInteresado(idInteresado, null, null);
			
			if (interesadoRalreria!=null && interesadoRalreria.length>0)
			{				
				// Without a CIW@ the bus has no record to remove, so the deletion is not informed.
				if (interesadoRalreria[0].getCIWA() == null || "".equals(interesadoRalreria[0].getCIWA()))
				{
					log.debug("El interesado "+idInteresado+" no tiene ciwa, no se informa su borrado");
				}
				else
				{
					log.debug("El interesado en el expediente tiene ciwa, informamos su borrado");
					
					ExpedienteMultiple expMult = new ExpedienteMultiple();
					expMult.setBusObject(getBusObject(WANBUS_BorrarInteresadoExpediente));
					
					TrTipoIdentificadorDAO tipoIdentDAO = new TrTipoIdentificadorDAO(conexion);
					ClausulaWhere wTipoIdent = new ClausulaWhere();
					wTipoIdent.addExpresion(TrTipoIdentificador.CAMPO_CODTIPOIDENT, OperadorWhere.OP_IGUAL, interesadoRalreria[0].getTIPOIDENT());
					TrTipoIdentificador tipoIdentificador = tipoIdentDAO.obtenerTipoIdentificador(wTipoIdent, null)[0];
					
					ExpedienteType[] exps = new ExpedienteType[1];
					ExpedienteType exp = new ExpedienteType();
					
					exp.setIdExpediente(idExpediente.toString());
					exp.setIdTramitador(busDAO.obtenerIdTramitador());
					
					InteresadoType interesado = new InteresadoType();
					interesado.setCiwa(interesadoRalreria[0].getCIWA());
					
					String ciudadanoEmpresa = tipoIdentificador.getTIPOIDENT().equals("F")?"C":"E";
					interesado.setTipoInteresado(ciudadanoEmpresa);
					
					TrRazonInteresDAO razonInteresDAO = new TrRazonInteresDAO(conexion);
					ClausulaWhere whereRazonInt = new ClausulaWhere();
					// idRazonInteres must be non-null; it is turned into text for the lookup and
					// the error message.
					whereRazonInt.addExpresion(TrRazonInteres.CAMPO_REFRAZONINT, OperadorWhere.OP_IGUAL, idRazonInteres.toString());
					TrRazonInteres[] razonInt = razonInteresDAO.obtenerRazonInteres(whereRazonInt, null);
					
					if(razonInt!=null && razonInt.length>0)
					{
						if (razonInt[0].getCODWANDA() == null || "".equals(razonInt[0].getCODWANDA()))
						{
							log.debug("La razón de interés "+idRazonInteres.toString()+" no tiene código w@ndA");
						}
						else
						{
							// The razón code is included only when the razón has a w@ndA code.
							interesado.setRazonInteres(razonInt[0].getCODWANDA());
						}
					}
					
					InteresadoType[] aInteresados = new InteresadoType[1];
					aInteresados[0] = interesado;
									
					ExpedienteTypeInteresados interesados = new ExpedienteTypeInteresados();
					interesados.setInteresado(aInteresados);
					exp.setInteresados(interesados);
								
					exps[0]=exp;
					expMult.setExpedientes(exps);
					
					ExpedienteMultiple dev = clienteExp.WANBUS_BorrarInteresadoExpediente(expMult);
					if(dev.getBusObject()!=null)
					{
						tratarException(dev.getBusObject().getException(),"Id.Expediente: "+idExpediente.toString()+
								", Id.Interesado: "+idInteresado.toString()+", Id.RazónInteres: "+idRazonInteres.toString());
					}
				}
			}		
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			throw new TrException(exBus.getMessage());
		}		
	}

	public ExpedienteType consultarExpediente(TpoPK idExpediente) throws TrException
	{
		ExpedienteType expediente = null;
		
		try
		{
			TrBusDAO busDAO = new TrBusDAO(conexion);
			
			ExpedienteMultiple expMult = new ExpedienteMultiple();
			expMult.setBusObject(getBusObject(WANBUS_ConsultarExpediente));
						
			ExpedienteType[] exps = new ExpedienteType[1];
			ExpedienteType exp = new ExpedienteType();
			
			exp.setIdExpediente(idExpediente.toString());
			exp.setIdTramitador(busDAO.obtenerIdTramitador());
						
			exps[0]=exp;
			expMult.setExpedientes(exps);
						
			if(!isClienteExpInicializado())
			{
				inicializarClienteExpedientes();
			}					
			// The request is fully built before the client is initialised; the order makes no
			// difference because building uses only the DAO.
			ExpedienteMultiple dev = clienteExp.WANBUS_ConsultarExpediente(expMult);
			
			if(dev.getBusObject()!=null)
			{
				tratarException(dev.getBusObject().getException(), "Id.Expediente: "+idExpediente.toString());
			}		
				
			// Returns the first expediente in the response, or null when the bus returns none.
			if (dev.getExpedientes()!=null && dev.getExpedientes().length>0 && dev.getExpedientes()[0]!=null)
			{
				expediente = dev.getExpedientes()[0];
			}
		}
		catch (Exception exBus)
		{
			log.error(exBus);
			throw new TrException(exBus.getMessage());
		}
		return expediente;
	}
	
	//GET BUSOBJECT
	private BusObjectType getBusObject(String primitiva) throws TrException
	{
		BusObjectType bus = new BusObjectType();
		// Every header carries the current time in formatoFecha, together with the component id,
		// role and user set by the constructor.
		String fecha = TrUtil.obtenerFechaUtil(new Timestamp(System.currentTimeMillis()), formatoFecha);
		bus.setFechaActual(fecha);
		bus.setIdComponente(idComponente);
		// getPrimitivaId returns "0" for an unlisted name, which gives an idPrimitiva of 0.
		bus.setIdPrimitiva(new BigDecimal(getPrimitivaId(primitiva)));
		bus.setNombrePrimitiva(primitiva);
		bus.setRol(rol);
		// Parses the configured timeout; a null or non-numeric value throws here and aborts the
		// call.
		bus.setTimeoutRespuesta(new BigDecimal(timeOut));
		bus.setUsuario(usuario);
		return bus;		
	}
	
	private String getPrimitivaId(String primitiva)
	{
		// A linear chain of equality tests in which the first match wins; callers always pass one
		// of the class's own name constants, so primitiva is never null here.
		if(primitiva.equals(WANBUS_BuscarProcedimientoFamilia)) return WANBUS_BuscarProcedimientoFamilia_ID;
		if(primitiva.equals(WANBUS_RecuperarProcedimientoFamilia)) return WANBUS_RecuperarProcedimientoFamilia_ID;
		if(primitiva.equals(WANBUS_ModificarProcedimientoFamilia)) return WANBUS_ModificarProcedimientoFamilia_ID;
		if(primitiva.equals(WANBUS_CrearProcedimientoFamilia)) return WANBUS_CrearProcedimientoFamilia_ID;
		if(primitiva.equals(WANBUS_CrearNormativa)) return WANBUS_CrearNormativa_ID;
		if(primitiva.equals(WANBUS_AnularProcedimientoFamilia)) return WANBUS_AnularProcedimientoFamilia_ID;
		if(primitiva.equals(WANBUS_BorrarProcedimientoFamilia)) return WANBUS_BorrarProcedimientoFamilia_ID;

		if(primitiva.equals(WANBUS_ConsultarExpediente)) return WANBUS_ConsultarExpediente_ID;
		if(primitiva.equals(WANBUS_CrearExpediente)) return WANBUS_CrearExpediente_ID;
		if(primitiva.equals(WANBUS_AbrirFase)) return WANBUS_AbrirFase_ID;
		if(primitiva.equals(WANBUS_CerrarFase)) return WANBUS_CerrarFase_ID;
		if(primitiva.equals(WANBUS_CerrarAbrirFase)) return WANBUS_CerrarAbrirFase_ID;
		if(primitiva.equals(WANBUS_BorrarFase)) return WANBUS_BorrarFase_ID;
		if(primitiva.equals(WANBUS_AnadirDatosFase)) return WANBUS_AnadirDatosFase_ID;
		if(primitiva.equals(WANBUS_BorrarDatosFase)) return WANBUS_BorrarDatosFase_ID;
		if(primitiva.equals(WANBUS_ModificarExpediente)) return WANBUS_ModificarExpediente_ID;
		if(primitiva.equals(WANBUS_BorrarExpediente)) return WANBUS_BorrarExpediente_ID;
		if(primitiva.equals(WANBUS_SolicitarValidacionDescriptor)) return WANBUS_SolicitarValidacionDescriptor_ID;
		if(primitiva.equals(WANBUS_SolicitarValidacionSerie)) return WANBUS_SolicitarValidacionSerie_ID;
		if(primitiva.equals(WANBUS_RalreriaBorrarExpediente)) return WANBUS_RalreriaBorrarExpediente_ID;
		if(primitiva.equals(WANBUS_RalreriaConsultarTransiciones)) return WANBUS_RalreriaConsultarTransiciones_ID;
		if(primitiva.equals(WANBUS_RalreriaConsultarFaseActual)) return WANBUS_RalreriaConsultarFaseActual_ID;
		if(primitiva.equals(WANBUS_RalreriaConsultarExpediente)) return WANBUS_RalreriaConsultarExpediente_ID;
		if(primitiva.equals(WANBUS_RalreriaTramitarExpediente)) return WANBUS_RalreriaTramitarExpediente_ID;
		if(primitiva.equals(WANBUS_RalreriaEnviarDatosExpediente)) return WANBUS_RalreriaEnviarDatosExpediente_ID;
		if(primitiva.equals(WANBUS_RalreriaDevolverDatosExpediente)) return WANBUS_RalreriaDevolverDatosExpediente_ID;
		if(primitiva.equals(WANBUS_ModificarInteresadoExpediente)) return WANBUS_ModificarInteresadoExpediente_ID;
		if(primitiva.equals(WANBUS_BorrarInteresadoExpediente)) return WANBUS_BorrarInteresadoExpediente_ID;
		
		if(primitiva.equals(WANBUS_WardaCrearFirmaAnexo)) return WANBUS_WardaCrearFirmaAnexo_ID;
		if(primitiva.equals(WANBUS_ConsultarDocumento)) return WANBUS_ConsultarDocumento_ID;
		if(primitiva.equals(WANBUS_BuscarDocumento)) return WANBUS_BuscarDocumento_ID;
		if(primitiva.equals(WANBUS_WardaModificarDocumentoAnexo)) return WANBUS_WardaModificarDocumentoAnexo_ID;
		if(primitiva.equals(WANBUS_WardaBorrarDocumentoAnexo)) return WANBUS_WardaBorrarDocumentoAnexo_ID;
		if(primitiva.equals(WANBUS_WardaBorrarDocumento)) return WANBUS_WardaBorrarDocumento_ID;
		if(primitiva.equals(WANBUS_WardaCrearDocumentoAnexo)) return WANBUS_WardaCrearDocumentoAnexo_ID;
		
		if(primitiva.equals(WANBUS_CrearCiudadanoEmpresa)) return WANBUS_CrearCiudadanoEmpresa_ID;
		if(primitiva.equals(WANBUS_BorrarCiudadanoEmpresa)) return WANBUS_BorrarCiudadanoEmpresa_ID;
		if(primitiva.equals(WANBUS_ConsultarExisteCiudadanoEmpresa)) return WANBUS_ConsultarExisteCiudadanoEmpresa_ID;
		if(primitiva.equals(WANBUS_ConsultarDatosCiudadanoEmpresa)) return WANBUS_ConsultarDatosCiudadanoEmpresa_ID;
		if(primitiva.equals(WANBUS_ModificarInteresado)) return WANBUS_ModificarInteresado_ID;
		
		// Fallback id for a name with no branch above.
		return String.valueOf(0);		
	}
	
	private void addErroresNoInfluyenRalreria()
	{
		// GEN-0017 is the only technical code configured; a bus error carrying it is logged but
		// does not stop Trew@.
		erroresNoInluyenRalreria.add("GEN-0017");		
	}
	
	private void tratarException(BusExceptionType busException, String textoId) throws TrException
	{
		String codErrorTDC = null;
		boolean hayError = false;
				
		// Example: textoId "Id.Expediente: 55" gives the prefix "[Bus w@ndA] Id.Expediente: 55 #
		// ".
		String prefijo = "[Bus w@ndA] "+textoId+" # ";		
		StringBuffer error = new StringBuffer(prefijo);
		
		// The functional part is appended when a functional code is present; its description is
		// appended even if null.
		if( busException!=null && 
			busException.getException()!=null && 
			busException.getException().getErrorCodeFuncional()!=null)
		{
			error.append("[ErrorBus] *").append(busException.getException().getErrorCodeFuncional()).append("* ").append(busException.getException().getErrorDescFuncional()).append(" # ");
			hayError = true;
		}
		
		// The technical part is triggered by the description, not the code, so codErrorTDC can
		// remain null even in this branch.
		if( busException!=null && 
			busException.getException()!=null && 
			busException.getException().getErrorDescTecnico()!=null)
		{
			error.append("[ErrorTDC] *").append(busException.getException().getErrorCodeTecnico()).append("* ").append(busException.getException().getErrorDescTecnico()).append(" #");
			codErrorTDC = busException.getException().getErrorCodeTecnico();
			hayError = true;
		}
		
		// With no functional code and no technical description, nothing is logged and the call
		// returns normally; a null busException returns the same way.
		if(hayError)
		{
			log.error(error.toString());
			if(error!=null && !error.equals(""))
			{			
				// A technical code listed in erroresNoInluyenRalreria suppresses the exception even
				// when a functional error was also reported. With no technical description,
				// codErrorTDC stays null and any functional error throws.
				if (codErrorTDC != null && !"".equals(codErrorTDC) && erroresNoInluyenRalreria.contains(codErrorTDC))				
				{
					//ERROR CONFIGURADO PARA NO DETENER EL FLUJO DE TREW@
				}
				else
				{
					// Example: functional only, or technical "X", throws a message holding every
					// appended part; technical "GEN-0017" is only logged.
					throw new TrException(error.toString());
				}
			}				
		}		
	}

	/**
	 * Setea si se ha inicializado el cliente para el servicio de procedimientos.
	 * @param clienteProcInicializado TRUE: el cliente está incializado. FALSE: no inicializado.
	 */
	public void setClienteProcInicializado(boolean clienteProcInicializado)
	{
		// Setting this flag to true does not create the client; only
		// inicializarClienteProcedimientos does.
		this.clienteProcInicializado = clienteProcInicializado;
	}

	/**
	 * Devuelve si se ha inicializado el cliente para el servicio de procedimientos.
	 * @return TRUE: el cliente está incializado. FALSE: no inicializado.
	 */
	public boolean isClienteProcInicializado()
	{
		return this.clienteProcInicializado;
	}
	
	/**
	 * Setea si se ha inicializado el cliente para el servicio de expediente.
	 * @param clienteExpInicializado TRUE: el cliente está incializado. FALSE: no inicializado.
	 */
	public void setClienteExpInicializado(boolean clienteExpInicializado)
	{
		this.clienteExpInicializado = clienteExpInicializado;
	}

	/**
	 * Devuelve si se ha inicializado el cliente para el servicio de expediente.
	 * @return TRUE: el cliente está incializado. FALSE: no inicializado.
	 */
	public boolean isClienteExpInicializado()
	{
		return this.clienteExpInicializado;
	}
	
	/**
	 * Setea si se ha inicializado el cliente para el servicio de documentos.
	 * @param clienteDocInicializado TRUE: el cliente está incializado. FALSE: no inicializado.
	 */
	public void setClienteDocInicializado(boolean clienteDocInicializado)
	{
		this.clienteDocInicializado = clienteDocInicializado;
	}

	/**
	 * Devuelve si se ha inicializado el cliente para el servicio de documentos.
	 * @return TRUE: el cliente está incializado. FALSE: no inicializado.
	 */
	public boolean isClienteDocInicializado()
	{
		return this.clienteDocInicializado;
	}
	
	/**
	 * Setea si se ha inicializado el cliente para el servicio de interesados.
	 * @param clienteInteInicializado TRUE: el cliente está incializado. FALSE: no inicializado.
	 */
	public void setClienteInteInicializado(boolean clienteInteInicializado)
	{
		this.clienteInteInicializado = clienteInteInicializado;
	}

	/**
	 * Devuelve si se ha inicializado el cliente para el servicio de interesados.
	 * @return TRUE: el cliente está incializado. FALSE: no inicializado.
	 */
	public boolean isClienteInteInicializado()
	{
		return this.clienteInteInicializado;
	}	
}
