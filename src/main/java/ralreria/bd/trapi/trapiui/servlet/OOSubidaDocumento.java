package ralreria.bd.trapi.trapiui.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.trapiui.TrAPIUIFactory;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.TrUtil;

/**
 *  Description:  Este servlet se invoca como un servlet webdav para transferir ficheros entre
 *				  el cliente (el servidor que corre el plugin, el openoffice...) y el servidor de
 *				  de aplicaciones. Se usan los metodos:
 *				  	*PUT: para recibir el fichero, y sus url param: docExp. (subir los datos de la plantilla)
 *				  	*PROPFIND: Probar el acceso al servidor. La estructura que devolverá
 *								el xml es para que el openoffice tenga los datos mínimos necesarios.
 *				  	*OPTIONS: Indicar los métodos soportados.
*/

public class OOSubidaDocumento extends HttpServlet
{
	private static final String CONTENT_TYPE = "text/html; charset=windows-1252";

	// Nombre de fichero de propiedades
	private static String PROPERTIES_WEBOFFICE	= "ralreria.conf.weboffice";
	private static String perfil								= null;

	private Log log = new Log(this.getClass().getName());


	/**
	 * Método init
	 * Lee el perfil del fichero de propiedades ralreria.conf.weboffice
	 * y lo guarda para el resto de métodos del servlet
	 */
	public void init(ServletConfig config) throws ServletException
	{
		log.debug("Entramos en init del servlet OOSubidaDocumento");
		super.init(new OOServletConfig(config));

		//El fichero properties con la información de conexión
		ResourceBundle bundle = ResourceBundle.getBundle(PROPERTIES_WEBOFFICE);

		perfil = bundle.getString("perfil");

		log.debug("Perfil leido de weboffice.properties: " + perfil);
	}

	/**
	 * Devuelve el MIME en función de la extensión del fichero
	 */
	protected String devolverTipoMime(String extension)
	{
		if (extension.equals("pdf"))
			return "application/pdf";
	    else if (extension.equals("txt"))
			return "text/plain";
	    else if (extension.equals("html"))
			return "text/html";
	    else if (extension.equals("doc"))
			return "application/msword";
	    else if (extension.equals("bmp"))
			return "image/bmp";
	    else if (extension.equals("gif"))
			return "image/gif";
	    else if (extension.equals("jpg") || extension.equals("jpeg"))
			return "image/jpeg";
	    else if (extension.equals("png"))
			return "image/png";
	    else if (extension.equals("tif"))
			return "image/tiff";
		// Extensiones de OpenOffice
		else if (extension.equals("sxw"))
			return "application/vnd.sun.xml.writer";
		else if (extension.equals("stw"))
			return "application/vnd.sun.xml.writer.template";
		else if (extension.equals("sxc"))
			return "application/vnd.sun.xml.calc";
		else if (extension.equals("stc"))
			return "application/vnd.sun.xml.calc.template";
		else if (extension.equals("sxd"))
			return "application/vnd.sun.xml.draw";
		else if (extension.equals("std"))
			return "application/vnd.sun.xml.draw.template";
		else if (extension.equals("sxi"))
			return "application/vnd.sun.xml.impress";
		else if (extension.equals("sti"))
			return "application/vnd.sun.xml.impress.template";
		else if (extension.equals("sxg"))
			return "application/vnd.sun.xml.writer.global";
		else if (extension.equals("sxm"))
			return "application/vnd.sun.xml.math";
		else return "application/octet-stream";
	}

	/**
	 * Método service
	 * En función del método recibido, ejecuta uno u otro
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		try
		{

			log.debug("Entramos en service() del servlet OOSubidaDocumento");
			// imprimimos el método para comprobarlo
			String methodName = request.getMethod();

			log.debug("methodName: " + methodName);

			//hace los métodos  PUT PROPFIND OPTIONS
			if (methodName.equals("OPTIONS"))
			{
				response.setStatus(HttpServletResponse.SC_OK);
			   response.setContentType("text/plain; charset=\"utf-8\"");

				//Declaramos los métodos soportados y el soporte DAV
			   response.setHeader("ALLOW", "PUT, OPTIONS, PROPFIND");
				response.setHeader("DAV","1,2");

			}
			else if (methodName.equals("PROPFIND"))
			{
				// 207 Multi-Status
				response.setStatus(207);
				response.setContentType("text/xml; charset=\"utf-8\"");

				PrintWriter out = response.getWriter();
				out.println("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
				out.println("<multistatus xmlns=\"DAV:\">");
				out.println("<response>");
				out.println("<href>"+request.getRequestURL() + ";jsessionid=" + request.getSession().getId() + "</href>");
				out.println("<propstat>");
				out.println("<status>HTTP/1.1 200 OK</status>");
				out.println("<prop>");
				out.println("<resourcetype>");
				out.println("<collection/>");
				out.println("</resourcetype>");
				out.println("</prop>");
				out.println("</propstat>");
				out.println("</response>");
				out.println("</multistatus>");
				out.close();
			}
			else if (methodName.equals("PUT"))
			{
			   	response.setStatus(HttpServletResponse.SC_OK);
			   	response.setContentType("text/plain");

			   	String doc = request.getParameter("docExp");

			   	// Obtenemos el nombre del fichero
				String nombre = doc.substring(doc.indexOf("/")+1);
				doc = doc.substring(0,doc.indexOf("/"));

			   	log.debug("Parámetros: " + doc);

				//Extraemos sistema, usuario y tipo de documento
				String sistema = null;
				String usuario = null;
				String tipoDoc = null;
				if (doc.indexOf(";")>-1){

					StringTokenizer st = new StringTokenizer(doc,";");
					if (st.hasMoreTokens()){
						doc = st.nextToken();
						sistema = st.nextToken();
						usuario = st.nextToken();
						tipoDoc = st.nextToken();
					}
				}

				// Sube el fichero el usuario de la sesión que abrió el documento: el cliente office
				// vuelve con su jsessionid en la ruta de guardado.
				HttpSession sesion = request.getSession(false);
				TrAPIUI apiSesion = (sesion == null) ? null : (TrAPIUI) sesion.getAttribute("apiUI");
				if (apiSesion == null)
				{
					log.error("Error a acceder al API. Compruebe que se encuentre en sessión el atributo apiUI.");
					throw new TrException("Error a acceder al API");
				}
				usuario = apiSesion.obtenerUsuarioSistema(new TpoString());

				InputStream in = request.getInputStream();
				int index = 0;
				String mime = "application/octet-stream";
				// Si es un guardar como, el nombre del fichero debe modificarse.
				if ("writer_pdf_Export".equals(tipoDoc)){
					if (nombre.lastIndexOf(".")>-1){
						index = nombre.lastIndexOf(".");
						nombre = nombre.substring(0,index)+nombre.substring(index).replace('.','_');
					}
					if (nombre.length()>60){
						nombre = nombre.substring(0,60);
					}
					nombre += ".pdf";
				}

				// Obtenemos el mime del fichero
				if (nombre.lastIndexOf(".")>-1){
					index = nombre.lastIndexOf(".")+1;
					mime = devolverTipoMime(nombre.substring(index));
				}

			   	//Inicializamos los objetos de trabajo
			   	TrAPIUI apiUI = TrAPIUIFactory.crearAPIUI(perfil,sistema);
				if(apiUI==null)
				{
					log.error("Error a acceder al API. No se pudo crear el api con el perfil " + perfil);
					throw new TrException("Error a acceder al API");
				}
				if (usuario != null && !usuario.equals(""))
					apiUI.establecerUsuarioSistema(usuario);

				TpoPK pkDoc = new TpoPK(new BigDecimal(doc));

				// El inputStream será un fichero temporal
				byte[] array = TrUtil.InputStreamToByte(in);

				// Obtenemos directorio temporal.
				log.debug("Obtenemos directorio temporal de la propiedad java.io.tmpdir");
				String sDirTemporal = System.getProperty("java.io.tmpdir","c:/");
				log.debug("Directorio temporal: " + sDirTemporal);
				// Me aseguro de que ponemos la barra del final.
				if (!sDirTemporal.endsWith("/") && !sDirTemporal.endsWith("\\")){
						sDirTemporal += System.getProperty("file.separator");
				}
				String sFichero = File.createTempFile("WebOfficeServ_", ".tmp", new File(sDirTemporal)).getPath();
				log.debug("[***] Ruta para fichero temporal: " + sFichero);
				// Declaramos el fichero
				File file = new File(sFichero);
				try {
					// Declaramos un stream de salida y escribimos los bytes
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(array);
					} finally {
						out.close();
					}

					// declaramos un stream para la entrada al sistema de ficheros
					FileInputStream fin = new FileInputStream(file);

					try {
						// adjuntamos el fichero.
						apiUI.adjuntarFicheroDocumento(pkDoc,fin,nombre,mime,array.length);
					} finally {
						fin.close();
					}
				} finally {
					// Borramos el fichero temporal
					file.delete();

					//Cerramos la sesión del API
					apiUI.cerrarSesion();
				}

				log.debug("Fin del servlet OOSubidaDocumento");

			}
			else
			{
				throw new TrException("Error en servlet de subida");
			}
    	}
    	catch(Exception e)
    	{
			log.error(e);
			throw new IOException();
    	}

	}



}
