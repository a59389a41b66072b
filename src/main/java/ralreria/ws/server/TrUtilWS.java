package ralreria.ws.server;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;

import ralreria.bd.tpo.TpoDate;
import ralreria.bd.trapi.trapiadm.TrAPIADM;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.exception.TrException;
import ralreria.ws.tpo.BusObject;

public class TrUtilWS {
	
	public static String COMPONENTE_POR_DEFECTO= "TREW@";
	public static String OTROS_DATOS_POR_DEFECTO = "SIN DETALLES";
	
	//Formato de fecha utilizado en los parámetros de entrada/salida del servicio
	public static String FORMATO_FECHA = "dd/MM/yyyy HH:mm:ss";
	
	public static String OPERACION_INSERTAR="I";
	public static String OPERACION_ACTUALIZAR="A";
	public static String OPERACION_BORRAR="B";
	
	//PROPERTY. Componentes a traducir
	public static final int TABLA_TIPO_CONTACTO=1;
	public static final int TABLA_TIPO_COMPONENTE=2;
	public static final int TABLA_TIPO_VIA=3;
	public static final int TABLA_ESTADO_DESCRIPTOR=4;
	public static final int TABLA_TIPO_DOCUMENTO=5;
	public static final int TABLA_ESTADO_DOCUMENTO=6;
	public static final int TABLA_ESTADO_EXPEDIENTE=7;
	public static final int TABLA_ESTADO_FASE=8;
	public static final int TABLA_TIPO_IDENTIFICADOR=9;
	public static final int TABLA_TIPO_NORMATIVA=10;
	public static final int TABLA_LINEA_PROCEDIMIENTO=11;
	public static final int TABLA_ESTADO_SERIE_DOCUMENTAL=12;
	public static final int TABLA_ESTADO_UNIDAD_ADMIN=13;
	public static final int TABLA_TIPO_INDICACION_FICHA=14;
	public static final int TABLA_RAZON_INTERES=15;
	public static final int TABLA_TIPO_ORGANISMO=16;
	public static final int TABLA_TIPO_PUBLICACION=17;
	
	
	// nombre del fichero de configuración de la librería
		public static String PROPERTIES_TREWAWS = "ralreria.conf.trewaws";
	
	//Códigos de error
	public static long EXCP_ERROR_GENERICO=-20129;
	public static long EXCP_NO_PARAMETROS=-20126;
	public static long EXCP_NO_FUNCIONALIDAD= -20127;
	public static long EXCP_NO_DOCUMENTO= -20125;//Cuando no se encuentra el documento por su identificador
	public static long EXCP_NO_PROCEDIMIENTO= -20003;//Cuando no se encuentra el procedimiento por su identificador
	public static long EXCP_NO_EXPEDIENTE= -20001;//Cuando no se encuentra el expediente por su identificador
	public static long EXCP_NO_FASE= -20091;//Cuando no se encuentra la fase por su identificador o el codigo
	public static long EXCP_NO_TIPO_DOC= -20031;//Cuando no se encuentra el tipo documental por su identificador
	public static long EXCP_NO_TRANSICION= -20098;//Cuando no se puede automatizar la transicion a una fase
	public static long EXCP_NO_ACCION_EXP= -20130;//Código de errror cuando la acción no existe o no tiene permisos para ejecutarla.
	
	//Mensajes de error. La descripción del error depende directamente del código y de los
	//parámetros de entrada del método.
	public static String MSG_ERROR_GENERICO= "ERROR GENÉRICO DE SERVICIO";
	public static String MSG_NO_PARAMETROS= "ALGUNO DE LOS PARÁMETROS NO ES CORRECTO O NO SE HA INDICADO";
	public static String MSG_NO_FUNCIONALIDAD = "ESTA FUNCIONALIDAD NO ESTÁ DISPONIBLE";
	public static String MSG_DETALLE_WARDA = "ESTE SERVICIO NO ESTÁ DISPONIBLE DADO QUE TREW@ NO REALIZA OPERACIONES DE ENTRADA DE WARD@. SÓLO PODRÁ CONSULTAR DOCUMENTOS YA EXISTENTES.";

	/**
	 * Método auxiliar que genera la excepción tipo AxisFault del servicio:
	 * codigoError=código SQL de la excepción ocurrida.
	 * descripcionError=descripción de la excepción. El primer paso consiste en capturar
	 * la excepción, si esta ya es de tipo AxisFault lanzarla para que el usuario conozca 
	 * su origen real y si se trata de una excepción de BD traducirla a un AxsiFault utilizando
	 * este método.
	 * componenteError=componente que ha provocado la excepción: pasar null (el componente
	 * por defecto es TREW@).
	 * otrosDatos=otros detalles informados del error: pasar null (en otros datos por defecto
	 * aparecerá el texto "SIN DETALLES").
	 */	
	public static AxisFault generarFault(long codigoError,
			  				    		 String descripcionError,
			  				    		 String componenteError,
			  				    		 String otrosDatos) {
		AxisFault fault= new AxisFault();
		// The numeric code becomes the QName local part as text, for example -20126 becomes
		// "-20126".
		fault.setFaultCode(new QName(codigoError+""));
		fault.setFaultString(descripcionError);
		//componente
		String compar= componenteError;
		// Only null falls back to the default. An empty string is kept as given.
		if (componenteError==null) compar=COMPONENTE_POR_DEFECTO;
		fault.setFaultActor(compar);
		//otros datos
		String otrosd = otrosDatos;
		if (otrosDatos==null) otrosd=OTROS_DATOS_POR_DEFECTO;
		fault.setFaultDetailString(otrosd);
		return fault;
	}
	
	/**
	 * Método auxiliar que traduce una cadena con una fecha en formato "dd/mm/yyyy HH:mi:ss"
	 * a un objeto TpoDate y lo devuelve.
	 * @param fecha
	 * @return Un objeto TpoDate con el valor de la fecha introducida, o null si la fecha
	 * es null o vacía.
	 * @throws AxisFault si el formato de la fecha no es correcto
	 */
	public static TpoDate stringToDate(String fecha) throws AxisFault {
	
		try {
			// Null and "" both mean "no date" and return null rather than a fault. A blank string
			// of spaces is not treated the same way and ends in a fault.
			if (fecha==null || fecha.equals("")) return null;
			
			// The input "dd/MM/yyyy HH:mm:ss" is rebuilt by character position as "yyyy-MM-dd
			// HH:mm:ss.000000000", the only form Timestamp.valueOf accepts. For example,
			// "05/03/2021 14:07:09" becomes "2021-03-05 14:07:09.000000000". The separator
			// characters at positions 2, 5, 10, 13 and 16 are never checked, and anything after
			// position 18 is ignored.
			String aux="";
			//Para extraer día, mes, año
			aux=new StringBuffer("").append(fecha.substring(6,7)).append(fecha.substring(7,8)).
								 	  append(fecha.substring(8,9)).append(fecha.substring(9,10)).
								 	  append("-").append(fecha.substring(3,4)).append(fecha.substring(4,5)).
								 	  append("-").append(fecha.substring(0,1)).append(fecha.substring(1,2)).
								 	  //Hora
									  append(" ").append(fecha.substring(11,12)).append(fecha.substring(12,13)).
									  //minutos
									  append(":").append(fecha.substring(14,15)).append(fecha.substring(15,16)).
									  //segundos
									  append(":").append(fecha.substring(17,18)).append(fecha.substring(18,19)).
									  //nanosegundos a cero
									  append(".000000000").toString();
			
			// A string shorter than 19 characters, or non-numeric fields, throws here or in
			// substring. The catch below turns every such failure into the same EXCP_NO_PARAMETROS
			// fault.
			return new TpoDate(Timestamp.valueOf(aux));
		} catch (Exception e) {
			e.printStackTrace();
			throw generarFault(EXCP_NO_PARAMETROS, MSG_NO_PARAMETROS, null, "EL FORMATO DE LA FECHA NO ES CORRECTO");
		}
	}
	
	/**
	 * Método auxiliar que traduce una fecha en formato Timestamp a una cadena alfanumérica
	 * con el formato "dd/mm/yyyy HH:mi:ss"
	 * @param fecha
	 * @return Una cadena con la fecha o null si la fecha es null.
	 */
	public static String dateToString(java.sql.Timestamp fecha) throws AxisFault {
		
		if (fecha==null) return null;
		
		// A new formatter is built on every call because SimpleDateFormat instances are not
		// thread-safe. Fractional seconds are dropped, and the default time zone applies.
		SimpleDateFormat sdfEnt= new SimpleDateFormat(FORMATO_FECHA);
		return sdfEnt.format(fecha);
	}
	
	/**
	 * Método auxiliar que genera una excepción tipo AxisFault con el texto "LOS CAMPOS DEL
	 * BUSOBJECT NO SON CORRECTOS" si no se ha informado el objeto o si el campo Usuario no
	 * se ha informado - todo busObject debe contener como mínimo este campo informado (el resto
	 * son opcionales).
	 * @param busObject
	 * @throws AxisFault
	 */
	public static void comprobarBusObject(BusObject busObject) throws AxisFault {
		// Only the user field is mandatory. A null or empty value is rejected, but whitespace
		// passes.
		if (busObject==null || busObject.getUsuario()==null || busObject.getUsuario().equals(""))
		throw generarFault(EXCP_NO_PARAMETROS, MSG_NO_PARAMETROS, null, "LOS CAMPOS DEL BUSOBJECT NO SON CORRECTOS");
	}
	
	/**
	 * Método auxiliar que genera una excepción tipo AxisFault con el texto "LOS CAMPOS DEL
	 * BUSOBJECT NO SON CORRECTOS" si no se ha informado el objeto o si el campo Usuario no
	 * se ha informado - todo busObject debe contener como mínimo este campo informado (el resto
	 * son opcionales).
	 * @param busObject
	 * @throws AxisFault
	 */	
	public static void comprobarBusObject(es.ieci.warda.BusObject busObject) throws AxisFault {
		// This is the same rule as the overload above, applied to the other BusObject type.
		if (busObject==null || busObject.getUsuario()==null || busObject.getUsuario().equals(""))
		throw generarFault(EXCP_NO_PARAMETROS, MSG_NO_PARAMETROS, null, "LOS CAMPOS DEL BUSOBJECT NO SON CORRECTOS");
		
	}	
	
	/**
	 * Método auxiliar que captura la excepción del método, cierra la sesión del API de RALRERIA y lanza
	 * una excepción AxisFault correspondiente a la excepción tratada.
	 */
	public static void capturarExcepcion(TrAPIUI api, Exception e) throws AxisFault {
		
		// The session is closed before the fault is raised, so callers must not use api
		// afterwards. A null api is allowed here.
		if (api!=null) api.cerrarSesion(false);
		e.printStackTrace();
		
		// An AxisFault is rethrown unchanged, so faults built earlier with generarFault keep their
		// own code. Any exception that is neither an AxisFault nor a TrException becomes the
		// generic fault, with its message as the detail.
		if (e instanceof AxisFault) throw (AxisFault)e;
		else if (e instanceof TrException) {
			//Captura de la excepción de la librería y generar el equivalente en Web Services
			//La excepción llega con un código de error y un mensaje
			if (((TrException)e).getMessage()!=null && ((TrException)e).getErrorCode()!=-1) {
				// The library's code and message pass straight through as the fault code and fault
				// string.
				throw generarFault(((TrException)e).getErrorCode(), 
									((TrException)e).getMessage(), null, null);
			} else {
				//con código -1 el mensaje informado es el de error, para la generación del Fault
				//no se usa el mensaje normal porque no está traducido a un idioma
				String message=null;
				// The library message is used only as the detail when the code is -1. Otherwise
				// the detail stays null, and generarFault shows "SIN DETALLES".
				if (((TrException)e).getErrorCode()==-1) message=((TrException)e).getMessage();
				throw generarFault(EXCP_ERROR_GENERICO, MSG_ERROR_GENERICO, null, message);
			}
		} else throw generarFault(EXCP_ERROR_GENERICO, MSG_ERROR_GENERICO, null, e.getMessage());
		
	}
	
	/**
	 * Método auxiliar que captura la excepción del método, cierra la sesión del API de RALRERIA y lanza
	 * una excepción AxisFault correspondiente a la excepción tratada.
	 */
	public static void capturarExcepcion(TrAPIADM api, Exception e) throws AxisFault {
		
		// Unlike the TrAPIUI overload, api is used without a null check, so callers must pass a
		// non-null api.
		api.cerrarSesion(false);
		e.printStackTrace();
		
		if (e instanceof AxisFault) throw (AxisFault)e;
		else if (e instanceof TrException) {
			//Captura de la excepción de la librería y generar el equivalente en Web Services
			//La excepción llega con un código de error y un mensaje
			if (((TrException)e).getMessage()!=null && ((TrException)e).getErrorCode()!=-1) {
				throw generarFault(((TrException)e).getErrorCode(), 
									((TrException)e).getMessage(), null, null);
			} else {
				//con código -1 el mensaje informado es el de error, para la generación del Fault
				//no se usa el mensaje normal porque no está traducido a un idioma
				String message=null;
				if (((TrException)e).getErrorCode()==-1) message=((TrException)e).getMessage();
				throw generarFault(EXCP_ERROR_GENERICO, MSG_ERROR_GENERICO, null, message);
			}
		} else throw generarFault(EXCP_ERROR_GENERICO, MSG_ERROR_GENERICO, null, e.getMessage());
		
	}	
	
}
