/*
 * Runs the document upload and download servlets in an embedded Jetty that ServidorPruebas shares
 * across the class. Before each test, preparar inserts a file, a phase, the file's stay in that
 * phase, a document type and a document row, then opens a web session as USUARIO on RALRERIA. The
 * tests put the document key doex in their URLs. They check a byte-exact round trip, the error
 * path when no document is given, and the XML read by the office client, whose two paths carry the
 * session.
 */
package ralreria.bd.trapi.trapiui.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import ralreria.PruebasBD;
import ralreria.servlet.ServidorPruebas;
import ralreria.util.TrUtil;

/** SubidaDocumento, DescargaDocumento y OODescargaXML en un Jetty con el web.xml de la aplicación, sobre la base de datos local. */
public class ServletsDocumentoTest {

	@ClassRule
	public static ServidorPruebas servidor = new ServidorPruebas();
	private final PruebasBD bd = new PruebasBD();
	private BigDecimal doex;

	@Before
	public void preparar() throws Exception {
		// Inserted parent first so the document row can reference the file, its phase stay and its
		// type.
		Object expe = bd.insertar("TR_EXPEDIENTES", "X_EXPE", "INSERT INTO TR_EXPEDIENTES (X_EXPE, T_NUM_EXP) VALUES (?, "
			+ "'SERVLET')", bd.secuencia("TR_S_EXPE"));
		Object fase = bd.insertar("TR_FASES", "X_FASE", "INSERT INTO TR_FASES (X_FASE, C_NOMBRE, STMA_X_STMA) VALUES (?, "
			+ "'FASE_SERVLET', 1)", bd.secuencia("TR_S_FASE"));
		Object exef = bd.insertar("TR_EXPEDIENTES_EN_FASE", "X_EXEF", "INSERT INTO TR_EXPEDIENTES_EN_FASE (X_EXEF, "
			+ "EXPE_X_EXPE, FASE_X_FASE) VALUES (?, ?, ?)", bd.secuencia("TR_S_EXEF"), expe, fase);
		Object tido = bd.insertar("TR_TIPOS_DOCUMENTOS", "X_TIDO", "INSERT INTO TR_TIPOS_DOCUMENTOS (X_TIDO, C_NOMBRE, "
			+ "T_ETIQUETA, STMA_X_STMA, V_INC_GEN, V_MODOGEN) VALUES (?, 'TIDO_SERVLET', 'Documento', 1, 'I', 'O')",
			bd.secuencia("TR_S_TIDO"));
		doex = (BigDecimal) bd.insertar("TR_DOCUMENTOS_EXPEDIENTES", "X_DOEX", "INSERT INTO TR_DOCUMENTOS_EXPEDIENTES "
			+ "(X_DOEX, EXPE_X_EXPE, EXEF_X_EXEF, TIDO_X_TIDO, USUA_C_USUARIO, V_ESTADO, V_MODOGEN) VALUES (?, ?, ?, ?, "
			+ "'ralreria', 'B', 'O')", bd.secuencia("TR_S_DOEX"), expe, exef, tido);
		// The session is opened before each test so that the servlet calls below run as USUARIO.
		assertEquals(200, servidor.sesion("USUARIO", "RALRERIA").getResponseCode());
	}

	@After
	public void limpiar() throws Exception {
		bd.cerrar();
	}

	@Test
	public void subeYDescargaElFicheroTalCual() throws Exception {
		// Bytes follow i * 31 truncated to a byte (i = 9 gives 279, stored as 23), so a reordered
		// or truncated download would not compare equal.
		byte[] datos = new byte[70000];
		for (int i = 0; i < datos.length; i++) datos[i] = (byte) (i * 31);
		String respuesta = servidor.subir("/ralreria/SubidaDoc?doc=" + doex, "informe.bin", datos);
		assertTrue(respuesta, respuesta.contains("\"informe.bin\" (70000 bytes) subido correctamente"));

		HttpURLConnection c = servidor.abrir("/ralreria/DescargaDoc?docExp=" + doex);
		assertEquals("attachment; filename=informe.bin", c.getHeaderField("Content-Disposition"));
		assertArrayEquals(datos, TrUtil.InputStreamToByte(c.getInputStream()));
	}

	@Test
	public void sinDocumentoDevuelveElError() throws Exception {
		// Without the doc parameter, the upload answers with an error text and the download with
		// HTTP 500.
		assertTrue(servidor.subir("/ralreria/SubidaDoc", "a.txt", "hola".getBytes()).startsWith("Error al subir el fichero"));
		HttpURLConnection c = servidor.abrir("/ralreria/DescargaDoc");
		assertEquals(500, c.getResponseCode());
	}

	@Test
	public void xmlDelClienteOfficeConSusDosRutas() throws Exception {
		// The non-ASCII file name must survive into the storage path.
		byte[] datos = "contenido de la carta".getBytes();
		servidor.subir("/ralreria/SubidaDoc?doc=" + doex, "carta_año.odt", datos);
		HttpURLConnection c = servidor.abrir("/OODescargaXML?docExp=" + doex);
		// The root's document element holds a source path to download from and a storage path to
		// save to.
		Element documento = new SAXBuilder().build(c.getInputStream()).getRootElement().getChild("document");
		String descarga = documento.getChild("source").getChildText("path");
		String guardado = documento.getChild("storage").getChildText("path");
		assertTrue(descarga, descarga.startsWith(servidor.url + "/ralreria/DescargaDoc;jsessionid="));
		assertTrue(guardado, guardado.startsWith(servidor.url + "/ralreria/OOSubidaDoc/carta_año.odt;jsessionid="));
		// The storage path carries the document key, the system and the user in its query part.
		assertTrue(guardado, guardado.contains("?docExp=" + doex + ";RALRERIA;USUARIO;"));
		assertArrayEquals(datos, TrUtil.InputStreamToByte(new URL(descarga).openStream()));

		// El cliente office guarda con la sesión que lleva la ruta; sin ella no se guarda nada
		byte[] corregida = "carta corregida".getBytes();
		// Without the jsessionid segment the save gets 500. The full path saves the new bytes,
		// which the download path then returns.
		assertEquals(500, guardar(guardado.replaceFirst(";jsessionid=[^?]*", "") + "/carta.odt", corregida));
		assertEquals(200, guardar(guardado + "/carta.odt", corregida));
		assertArrayEquals(corregida, TrUtil.InputStreamToByte(new URL(descarga).openStream()));
	}

	/**
	 * Sends datos with PUT to ruta and returns the HTTP status. Spaces are escaped first, and
	 * URI.toASCIIString percent-encodes the non-ASCII characters of the file name before URL opens
	 * the connection.
	 */
	private static int guardar(String ruta, byte[] datos) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(new URI(ruta.replace(" ", "%20")).toASCIIString()).openConnection();
		c.setRequestMethod("PUT");
		c.setRequestProperty("Content-Type", "application/octet-stream");
		c.setDoOutput(true);
		c.getOutputStream().write(datos);
		return c.getResponseCode();
	}
}
