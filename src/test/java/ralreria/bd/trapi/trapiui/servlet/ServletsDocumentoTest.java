package ralreria.bd.trapi.trapiui.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.PreparedStatement;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ralreria.bd.Conexion;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.trapiui.TrAPIUIFactory;
import ralreria.util.TrUtil;

/** SubidaDocumento y DescargaDocumento en un Jetty con el web.xml de la aplicación, sobre la base de datos local. */
public class ServletsDocumentoTest {

	private static Server servidor;
	private static String base;
	private static TrAPIUI api;
	private Conexion con;
	private BigDecimal expe, fase, exef, tido, doex;
	private String cookie;

	/** Lo que hace la aplicación que aloja los servlets: deja el API en la sesión. */
	public static class SesionPrueba extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
			api = TrAPIUIFactory.crearAPIUI("RALRERIA");
			req.getSession().setAttribute("apiUI", api);
		}
	}

	@BeforeClass
	public static void arrancar() throws Exception {
		servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		app.setParentLoaderPriority(true);
		app.addServlet(SesionPrueba.class, "/prueba/sesion");
		servidor.setHandler(app);
		servidor.start();
		base = "http://127.0.0.1:" + ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void parar() throws Exception {
		servidor.stop();
	}

	@Before
	public void preparar() throws Exception {
		CreadorConexionRalreria.setTipoAcceso(3);
		con = CreadorConexionRalreria.creaConexion("ralreria.conf.perfiles.default");
		expe = con.obtenerValorSecuencia("TR_S_EXPE");
		fase = con.obtenerValorSecuencia("TR_S_FASE");
		exef = con.obtenerValorSecuencia("TR_S_EXEF");
		tido = con.obtenerValorSecuencia("TR_S_TIDO");
		doex = con.obtenerValorSecuencia("TR_S_DOEX");
		ejecutar("INSERT INTO TR_EXPEDIENTES (X_EXPE, T_NUM_EXP) VALUES (?, 'SERVLET')", expe);
		ejecutar("INSERT INTO TR_FASES (X_FASE, C_NOMBRE, STMA_X_STMA) VALUES (?, 'FASE_SERVLET', 1)", fase);
		ejecutar("INSERT INTO TR_EXPEDIENTES_EN_FASE (X_EXEF, EXPE_X_EXPE, FASE_X_FASE) VALUES (?, ?, ?)", exef, expe, fase);
		ejecutar("INSERT INTO TR_TIPOS_DOCUMENTOS (X_TIDO, C_NOMBRE, T_ETIQUETA, STMA_X_STMA, V_INC_GEN, V_MODOGEN) "
			+ "VALUES (?, 'TIDO_SERVLET', 'Documento', 1, 'I', 'O')", tido);
		ejecutar("INSERT INTO TR_DOCUMENTOS_EXPEDIENTES (X_DOEX, EXPE_X_EXPE, EXEF_X_EXEF, TIDO_X_TIDO, USUA_C_USUARIO, "
			+ "V_ESTADO, V_MODOGEN) VALUES (?, ?, ?, ?, 'ralreria', 'B', 'O')", doex, expe, exef, tido);
		con.commit();
		HttpURLConnection sesion = abrir("/prueba/sesion");
		assertEquals(200, sesion.getResponseCode());
		cookie = sesion.getHeaderField("Set-Cookie").split(";")[0];
	}

	@After
	public void limpiar() throws Exception {
		if (api != null) api.cerrarSesion();
		ejecutar("DELETE FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?", doex);
		ejecutar("DELETE FROM TR_TIPOS_DOCUMENTOS WHERE X_TIDO = ?", tido);
		ejecutar("DELETE FROM TR_EXPEDIENTES_EN_FASE WHERE X_EXEF = ?", exef);
		ejecutar("DELETE FROM TR_FASES WHERE X_FASE = ?", fase);
		ejecutar("DELETE FROM TR_EXPEDIENTES WHERE X_EXPE = ?", expe);
		con.commit();
		con.kill();
	}

	private void ejecutar(String sql, Object... valores) throws Exception {
		PreparedStatement pstmt = con.getConexion().prepareStatement(sql);
		for (int i = 0; i < valores.length; i++) pstmt.setObject(i + 1, valores[i]);
		pstmt.executeUpdate();
		pstmt.close();
	}

	private HttpURLConnection abrir(String ruta) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + ruta).openConnection();
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		return c;
	}

	/** POST multipart/form-data con un fichero en el campo "fichero"; devuelve el texto de la respuesta. */
	private String subir(String ruta, String nombre, byte[] datos) throws Exception {
		HttpURLConnection c = abrir(ruta);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=LIMITE");
		OutputStream out = c.getOutputStream();
		out.write(("--LIMITE\r\nContent-Disposition: form-data; name=\"fichero\"; filename=\"C:\\\\docs\\\\" + nombre
			+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(datos);
		out.write("\r\n--LIMITE--\r\n".getBytes("ISO-8859-1"));
		out.close();
		assertEquals(200, c.getResponseCode());
		return new String(TrUtil.InputStreamToByte(c.getInputStream()), "ISO-8859-1");
	}

	@Test
	public void subeYDescargaElFicheroTalCual() throws Exception {
		byte[] datos = new byte[70000];
		for (int i = 0; i < datos.length; i++) datos[i] = (byte) (i * 31);
		String respuesta = subir("/ralreria/SubidaDoc?doc=" + doex, "informe.bin", datos);
		assertTrue(respuesta, respuesta.contains("\"informe.bin\" (70000 bytes) subido correctamente"));

		HttpURLConnection c = abrir("/ralreria/DescargaDoc?docExp=" + doex);
		assertEquals("attachment; filename=informe.bin", c.getHeaderField("Content-Disposition"));
		assertArrayEquals(datos, TrUtil.InputStreamToByte(c.getInputStream()));
	}

	@Test
	public void sinDocumentoDevuelveElError() throws Exception {
		assertTrue(subir("/ralreria/SubidaDoc", "a.txt", "hola".getBytes()).startsWith("Error al subir el fichero"));
		HttpURLConnection c = abrir("/ralreria/DescargaDoc");
		assertEquals(200, c.getResponseCode());
		assertEquals(0, TrUtil.InputStreamToByte(c.getInputStream()).length);
	}
}
