package ralreria.bd.trapi.trapiui.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.comp.office.TrOffice;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 *  Description:  Este servlet genera el xml de descarga de un documento.
 *                Como parámetros se reciben:
 *                - docExp : id del docuemento a descargar
 *                - modo: el modo de apertura
 *                - comp: el nombre del componente: WebOffice/Openoffice
 *                - url: opcional, url a poner en el xml de descarga
*/

public class OODescargaXML extends HttpServlet
{

	private Log log = new Log(this.getClass().getName());


	/**
	 * Método init
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	/**
	 * Método doGet
	 * El servlet recibe los parámetros:
	 * - modo: el modo de apertura
	 * - comp: el nombre del componente: WebOffice/Openoffice
	 * - docExp : id del docuemento a descargar
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			log.debug("Entramos en doGet del servlet OODescargaXML");

			//inicializo los parametros recibidos
			String tipoApertura = request.getParameter("modo");
			String componente = request.getParameter("comp");
			String docExp = request.getParameter("docExp");

			log.debug("Parámetros: modo="+tipoApertura + " comp="+componente +" docExp=" + docExp );


			if (docExp==null||docExp.equals("")) return;

			//Recuperamos la url enviada como parámetro
			String urlDescarga = request.getParameter("url");
			log.debug("Url recibida por parámetros: " +  urlDescarga);

			//si no me han indicado la url a poner en el xml de descarga, la calculo
			if  (urlDescarga==null || urlDescarga.equals("") || esHostAjeno(urlDescarga, request)) urlDescarga = request.getRequestURL().toString();

			//Quitamos el último segmento de la url
			urlDescarga = urlDescarga.substring(0,urlDescarga.lastIndexOf("/"));

			log.debug("url descarga:" + urlDescarga);

			//Inicializamos los objetos de trabajo
			HttpSession session = request.getSession();

			TrAPIUI apiUI = (TrAPIUI)session.getAttribute("apiUI");
			if(apiUI==null)
			{
				log.error("Error a acceder al API. Compruebe que se encuentre en sessión el atributo apiUI.");
				throw new TrException("Error a acceder al API");
			}
			TrOffice office = new TrOffice(apiUI,componente);

			//El jsessionid
			Cookie[] cookies = request.getCookies();
			String jsessionid="";
			if (cookies!=null && cookies.length>0){
				for (int i=0;i<cookies.length;i++){
					Cookie cookie = cookies[i];
					if (cookie.getName().equalsIgnoreCase("JSESSIONID")){
						jsessionid=cookie.getValue();
					}
				}
			}


			byte[] buffer = (new String (office.generaXML(docExp,tipoApertura,urlDescarga,jsessionid))).getBytes("ISO-8859-15");

			//Enviamos el XML al navegador
			OutputStream outS = response.getOutputStream();
			response.setContentType("application/xml");
			outS.write(buffer, 0, buffer.length);
			outS.flush();
			outS.close();
			log.debug("Fin servlet OODescargaXML");

    	}
    	catch(Exception ex)
    	{
    		log.error(ex);
    		if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
	}

	/**
	 * Indica si la url apunta a un host distinto del de la petición
	 */
	private boolean esHostAjeno(String url, HttpServletRequest request)
	{
		try
		{
			String host = new URI(url).getHost();
			return host != null && !host.equalsIgnoreCase(request.getServerName());
		}
		catch (URISyntaxException e)
		{
			return true;
		}
	}


}
