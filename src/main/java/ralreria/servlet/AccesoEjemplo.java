package ralreria.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.trapiui.TrAPIUIFactory;
import ralreria.bd.trapi.trapiutl.TrAPIUTL;
import ralreria.bd.trapi.trapiutl.TrAPIUTLFactory;
import ralreria.exception.TrException;

/**
 * Ejemplo de lo que hace la aplicación que aloja los servlets: crea los API para el usuario y el sistema
 * pedidos (/acceso?usuario=USUARIO&amp;sistema=RALRERIA) y los deja en la sesión HTTP, donde los buscan
 * los servlets: apiUI (DescargaDoc, SubidaDoc, OODescargaXML) y apiUTL (DescargaXML, SubidaXML, SubidaXMLzip).
 */
public class AccesoEjemplo extends HttpServlet
{
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String usuario = request.getParameter("usuario");
		String sistema = request.getParameter("sistema");
		TrAPIUI apiUI = TrAPIUIFactory.crearAPIUI(sistema);
		TrAPIUTL apiUTL = TrAPIUTLFactory.crearAPIUTL();
		try
		{
			if (apiUI == null || apiUTL == null)
				throw new TrException("Error al acceder al API del sistema " + sistema);
			apiUI.establecerUsuarioSistema(usuario);
			apiUTL.establecerUsuarioSistema(usuario);
		}
		catch (TrException e)
		{
			if (apiUI != null) apiUI.cerrarSesion();
			if (apiUTL != null) apiUTL.cerrarSesion();
			response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
			return;
		}
		HttpSession session = request.getSession();
		session.setAttribute("apiUI", apiUI);
		session.setAttribute("apiUTL", apiUTL);
		response.setContentType("text/plain; charset=UTF-8");
		response.getWriter().println("Sesión abierta: usuario " + usuario + ", sistema " + sistema);
	}
}
