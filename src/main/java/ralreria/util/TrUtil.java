package ralreria.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oracle.sql.CLOB;

import ralreria.bd.Conexion;
import ralreria.exception.TrException;

/**
 * Utilidades del Ralreria
 */
public class TrUtil {

	// LOG4J
	private static Log log = new Log(TrUtil.class.getName());

	/**
	 * Returns a prepared statement associated with an Oracle connection, with the possibility of log the Sql expression.
	 */
	public static PreparedStatement createPreparedStatement (Connection conn, StringBuffer query, boolean log)
	throws SQLException {
		// When log is true the statement is created as a LoggableStatement; otherwise the
		// connection prepares it. In both cases the caller must close it.
		PreparedStatement pstmt = null;
		try {
			if(log)
				pstmt = new LoggableStatement(conn, query.toString());
			else
				pstmt = conn.prepareStatement(query.toString());
		} catch (SQLException e) {
			throw e;
		}
		return pstmt;
	}



	/**
	 * Devuelve una cadena con el contenido del Clob
	 *
	 * @param conexion Objeto conexión.
	 * @param clob Clob a convertir en String.
	 * @return El String o nulo si el clob es nulo.
	 */
	public static String ClobToString(Conexion conexion, Clob clob) throws TrException {

		StringBuffer strReturn = null;

		// A null clob returns null. Any failure is rethrown as TrException carrying only the
		// message.
		try {
			//Comprobar si el clob es null
			if(clob != null) {
				strReturn = new StringBuffer();
				Reader rd = null;

				long len = clob.length();
				rd = clob.getCharacterStream();
				char buffer[] = new char[len > 0 ? 1 : 0];
				if(len > 0) {
					rd.read(buffer);
					len--;
				}
				while(len > 0) {
					strReturn.append(buffer);
					if(len > 4095) {
						buffer = new char[4096];
						len -= 4096;
					} else {
						buffer = new char[(int)len];
						len = 0;
					}
					rd.read(buffer);
				}//fin while(len > 0){

				strReturn.append(buffer);
				rd.close();
			}//fin if(clob != null)

		}
		catch(Exception ex) {
		  throw new TrException (ex.getMessage());
		}

		return(strReturn != null ? strReturn.toString() : null);
	}

	/**
	 * Devuelve un Clob partiendo del String pasado como parámetro
	 * @param conexion
	 * @param str
	 * @return Clob
	 * @throws TrException
	 */
	public static Clob stringToClob(Conexion conexion, String str) throws TrException {

		// A null connection is reported with the connection-lost message. The temporary CLOB lasts
		// for the session of this connection, so it only makes sense on that connection, and the
		// caller must free it.
		if (conexion==null)
		    throw new TrException(Constantes.ERROR_NO_CONEXION);
		Connection conn = conexion.getConexion();

		Clob clob = null;
		Writer w = null;
		try {
			//Crea clob temporal
            clob = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);


			w = clob.setCharacterStream(1);

			w.write(str);
			// Closing the writer flushes the buffered characters into the CLOB.
			w.close();
		}
		catch(Exception ex) {
		  ex.printStackTrace();
		  throw new TrException (ex.getMessage());
		}

		return clob;
	}

	/**
	 * Pone el string en el clob proporcionado
	 * @param clob
	 * @param str
	 * @throws TrException 
	 */
	public static void stringToClob(Clob clob, String str) throws TrException {

		// Writes into a CLOB the caller already owns instead of creating a temporary one.
		if (clob==null){
			throw new TrException("Clob no válido");
		}

		Writer w = null;
		try {
			w = clob.setCharacterStream(1);
			w.write(str);
			w.close();
		}
		catch(Exception ex) {
		  ex.printStackTrace();
		  throw new TrException (ex.getMessage());
		}

	}

	/**
	 * Devuelve un array de bytes con el contenido del InputStream
	 *
	 * @param in InputStream
	 * @return byte[]
	 */
	public static byte[] InputStreamToByte(InputStream in) throws Exception{

		// Returns null for null input, and also when reading fails, since errors are only logged.
		// Data is read in chunks of BUFFER_SIZE (512) bytes.
		byte[] datos = (byte[]) null;

		try {
			if (in == null)
				return null;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			
			int leidos;
			byte buffer[] = new byte[Constantes.BUFFER_SIZE];
			while ((leidos = in.read(buffer)) > 0)
				bos.write(buffer, 0, leidos);

			datos = bos.toByteArray();

			bos.close();
			try {
				in.reset();
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			log.error("InputStreamToByte: " + ex.getMessage());
		}

		return datos;
	}

	/**
	 * Si la cadena de entrada es nula, devuelve la cadena introducida también
	 * como parámetro (evalua valor) y si no es nula, la propia cadena de entrada
	 * @param cadenaEntrada Cadena a evaluar
	 * @param valorDefecto Cadena con el valor por defecto
	 * @return El valor por defecto o la cadena de entrada, según si la entrada es nula o no
	 */
	public static String comprobarNulo(String cadenaEntrada, String valorDefecto) {
		// Only null is replaced. An empty string is returned unchanged.
		String res="";
		if (cadenaEntrada==null)
			res=valorDefecto;
		else
			res=cadenaEntrada;
		return res;
	}//fin comprobarNulo



	/**
	 * Esta función devuelve una fecha en el tipo especificado
	 * @param fecha Fecha para coger los datos
	 * @param formatoFecha Formato de la fecha puede ser
	 * 		"DD/MM/YYYY", "DD/MM/YYYY HH24:MI:SS", "DDMMYYYYHH24MISS"
	 * @return String Una cadena en formato depediendo de la salida indicada
	 * en el indicador
	 */
	public static final String  obtenerFechaUtil(Timestamp fecha, String formatoFecha)
	{
		// Maps the Oracle masks to SimpleDateFormat patterns: DD to dd, YYYY to yyyy, HH24 to HH,
		// MI to mm and SS to ss. A null date or an unknown format gives null, while a null format
		// throws NullPointerException. A new formatter is made per call because SimpleDateFormat
		// is not thread-safe.
		SimpleDateFormat sdf=null;

		if (fecha==null)
			return null;

		//Construir la fecha segun los parametros
		if (formatoFecha.equals("DD/MM/YYYY"))
		{
			sdf = new SimpleDateFormat ("dd/MM/yyyy");
			return sdf.format(fecha);
		}
		else if (formatoFecha.equals("DD/MM/YYYY HH24:MI:SS"))
		{
			sdf = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
			return sdf.format(fecha);
		}
		else if (formatoFecha.equals("DDMMYYYYHH24MISS"))
		{
			sdf = new SimpleDateFormat ("ddMMyyyyHHmmss");
			return sdf.format(fecha);
		}
		else
			return null;
	}//fin obtenerFechaUtil:


	/**
	* Acorta una cadena
	*/
	public static String  shortString(String _cadena, int tamanio)
	{
	    String res="";
		String sufix="...";

		// Strings at least tamanio long are cut so the result, including "...", is exactly tamanio
		// characters. For example, "abcdefghij" with 6 gives "abc...", and so does "abcdef" with
		// 6.
		if (_cadena!=null && (!_cadena.equals("")) && (_cadena.length()>=tamanio))
			res=_cadena.substring(0, tamanio - sufix.length())+sufix;
		else
			res=_cadena;


		return res;
	}


	/**
	 * Convierte un array en Arraylist*/
	public static ArrayList arrayToArrayList(Object[] array){
		// A null array gives an empty list, never null. Elements, including nulls, keep their
		// order.
		ArrayList lst = new ArrayList();

		if (array!=null){
			for(int i=0;i<array.length;i++){
				lst.add(array[i]);
			}
			return lst;
		}
		else{
		  return lst;
		}
	}


	/**
	 * Convierte un array en Arraylist*/
	public static ArrayList arrayToArrayListString(Object[] array){
		// Each element is stored as its toString(), so every element must be non-null.
		ArrayList lst = new ArrayList();

		if (array!=null){
			for(int i=0;i<array.length;i++){
				lst.add(array[i].toString());
			}
			return lst;
		}
		else{
		  return lst;
		}
	}



	/**
		* Devuelve una fecha partiendo de una cadena en formato String
		* @param fecha
		* @param formato
		* @return Timestamp
		*/
	public static Timestamp parsearFecha(String fecha, String formato) {
		Timestamp t=null;

		if (fecha!=null){
			try {
				// formato is a SimpleDateFormat pattern such as "dd/MM/yyyy", not an Oracle mask.
				// Parsing is lenient, so "32/01/2024" rolls over to 1 February, and trailing text
				// is ignored. Unparseable text gives null.
				SimpleDateFormat sdf=new SimpleDateFormat(formato);
				Date my = sdf.parse(fecha);
				t=new Timestamp(my.getTime());

			} catch (ParseException ex) {
				t=null;
			}
		}

		return t;
	}





	/**
	* Método que indica si un String puede ser transformado en número
	*/
	public static boolean esNumerico( String str) {
	    try{
	        // Accepts anything Double.parseDouble accepts, for example "1e3", " 7 " or "NaN". A
	        // null argument throws NullPointerException, since only NumberFormatException is
	        // caught.
	        Double.parseDouble(str);
	        return true;
	    }
	    catch(NumberFormatException nfe){
	    }
	    return false;
	 }
}
