package ralreria.servlet;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

import ralreria.util.TrUtil;

/**
 * La aplicación (src/main/webapp con su web.xml y sus JSP) en un Jetty en un puerto libre de 127.0.0.1, para las pruebas:
 * como @ClassRule la arranca antes de las pruebas de la clase y la para después; url es su dirección base.
 */
public class ServidorPruebas extends ExternalResource {

	private final Server servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
	/** Dirección base, p. ej. http://127.0.0.1:40123 */
	public String url;
	/** Cookie de la sesión abierta con sesion(), que abrir() envía. */
	private String cookie;

	protected void before() throws Exception {
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		app.setParentLoaderPriority(true);
		// Las páginas JSP (info.jsp, error.jsp), como en jetty:run.
		app.addEventListener(new ServletContextListener() {
			public void contextInitialized(ServletContextEvent e) {
				try {
					new JettyJasperInitializer().onStartup(null, e.getServletContext());
				} catch (ServletException ex) {
					throw new RuntimeException(ex);
				}
			}

			public void contextDestroyed(ServletContextEvent e) {
			}
		});
		servidor.setHandler(app);
		servidor.start();
		url = "http://127.0.0.1:" + ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
	}

	protected void after() {
		try {
			servidor.stop();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Abre una sesión nueva con la página de ejemplo /acceso; devuelve su respuesta. */
	public HttpURLConnection sesion(String usuario, String sistema) throws Exception {
		cookie = null;
		HttpURLConnection c = abrir("/acceso?usuario=" + usuario + "&sistema=" + sistema);
		if (c.getResponseCode() == 200) cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		return c;
	}

	/** Conexión a la ruta dada, dentro de la sesión abierta. */
	public HttpURLConnection abrir(String ruta) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + ruta).openConnection();
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		return c;
	}

	/** POST multipart/form-data con un fichero en el campo "fileXML" (el que lee SubidaXMLzip); devuelve la respuesta como texto. */
	public String subir(String ruta, String nombre, byte[] datos) throws Exception {
		HttpURLConnection c = abrir(ruta);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=LIMITE");
		OutputStream out = c.getOutputStream();
		out.write(("--LIMITE\r\nContent-Disposition: form-data; name=\"fileXML\"; filename=\"C:\\\\docs\\\\" + nombre
			+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(datos);
		out.write("\r\n--LIMITE--\r\n".getBytes("ISO-8859-1"));
		out.close();
		return texto(c);
	}

	/** Texto de la respuesta (ISO-8859-1). */
	public static String texto(HttpURLConnection c) throws Exception {
		return new String(TrUtil.InputStreamToByte(c.getInputStream()), "ISO-8859-1");
	}
}
