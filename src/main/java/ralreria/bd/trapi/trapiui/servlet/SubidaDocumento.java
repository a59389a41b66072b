/*
 * Receives a multipart upload and attaches each uploaded file to a case document through the
 * TrAPIUI kept in the session. doPost parses the request, reads the target document id from the
 * doc URL parameter, calls adjuntarFicheroDocumento for every file part with content, and writes a
 * short HTML confirmation. Failures are logged and reported as a plain text line on the same
 * response.
 */
package ralreria.bd.trapi.trapiui.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.exception.TrException;
import ralreria.servlet.upload.MultipartRequest;
import ralreria.servlet.upload.ServletMultipartRequest;
import ralreria.util.Log;

public class SubidaDocumento extends HttpServlet
{

 	Log log = new Log(this.getClass().getName());


	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}


	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		log.debug("doPost() Servlet SubidaDocumento ");
		// Obtained before the try so the catch can write its error message to the same stream.
		ServletOutputStream out = response.getOutputStream();
		try
		{

			String strD_MIME="";
			String strD_ARCHIVO="";
			// Petición multipart de hasta 100 MB
			MultipartRequest parser = new ServletMultipartRequest(request,100*1024*1024,100, null);

			//Inicializamos los objetos de trabajo
			HttpSession session = request.getSession();
			TrAPIUI apiUI = (TrAPIUI)session.getAttribute("apiUI");
			if(apiUI==null)
			{
				log.error("Error al acceder al API");
				throw new TrException("Error al acceder al API");
			}

			InputStream in=null;
			// Every file part is attached to the same document, because doc is read from the URL
			// for each one; each success adds its own message.
			Enumeration e = parser.getFileParameterNames();
			while(e.hasMoreElements())
			{
				String name = (String)e.nextElement();

				//coger el fichero con su contenido
				in = parser.getFileContents(name);

				log.debug("InputStream: " + in);

				strD_MIME = parser.getContentType(name);

				// image/pjpeg is stored as image/jpeg; any other type passes through unchanged,
				// and null stays null.
				if(strD_MIME!=null && strD_MIME.equals("image/pjpeg"))strD_MIME="image/jpeg";

				strD_ARCHIVO = parser.getBaseFilename(name);

				log.debug("Formato / Mime: " + strD_MIME);
				log.debug("Nombre Archivo: " + strD_ARCHIVO);


				if (in != null)
				{
					String doc = parser.getURLParameter("doc");
					// The id passes through long and double before becoming a BigDecimal; for
					// doc=42 this gives 42L, then 42.0, then a BigDecimal of 42.
					BigDecimal idDocExp = new BigDecimal ((double)Long.parseLong(doc));
					log.debug("idDocExp: " + doc);

					apiUI.adjuntarFicheroDocumento(new TpoPK(idDocExp),in,strD_ARCHIVO,strD_MIME,parser.getFileSize(name));

					log.debug("Fichero subido correctamente");
					// Enviamos un mensaje OK
					response.setContentType("text/html");

					// The filename supplied by the client is escaped before it is placed in the
					// page.
					out.println("<b>Fichero \"" + escaparHtml(strD_ARCHIVO) + "\" (" + parser.getFileSize(name) + " bytes) subido correctamente</b><br><br>");
					out.println("<center><INPUT TYPE=\"button\" VALUE=\"Cerrar\" onClick=\"javascript: window.close();\"></center>");

				}
			}
		}
		catch(Exception ex)
		{
			log.error("Log: " + ex.getMessage());
			//Enviamos un mensaje ERROR;
			out.println("Error al subir el fichero: " + escaparHtml(ex.getMessage()));

		}

	}

	// Escapa los caracteres especiales de HTML
	private static String escaparHtml(String texto)
	{
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; for example a<b becomes a&lt;b, not a&amp;lt;b.
		if (texto == null) return null;
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}


}
