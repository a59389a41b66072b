package ralreria.bd.trapi.trapiui.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ralreria.bd.Conexion;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.servlet.ServidorPruebas;
import ralreria.util.TrUtil;

/** SubidaDocumento, DescargaDocumento y OODescargaXML en un Jetty con el web.xml de la aplicación, sobre la base de datos local. */
public class ServletsDocumentoTest {

	private static ServidorPruebas servidor;
	private Conexion con;
	private BigDecimal expe, fase, exef, tido, doex;

	@BeforeClass
	public static void arrancar() throws Exception {
		servidor = new ServidorPruebas();
	}

	@AfterClass
	public static void parar() throws Exception {
		servidor.parar();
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
		assertEquals(200, servidor.sesion("USUARIO", "RALRERIA").getResponseCode());
	}

	@After
	public void limpiar() throws Exception {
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

	@Test
	public void subeYDescargaElFicheroTalCual() throws Exception {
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
		assertTrue(servidor.subir("/ralreria/SubidaDoc", "a.txt", "hola".getBytes()).startsWith("Error al subir el fichero"));
		HttpURLConnection c = servidor.abrir("/ralreria/DescargaDoc");
		assertEquals(200, c.getResponseCode());
		assertEquals(0, TrUtil.InputStreamToByte(c.getInputStream()).length);
	}

	@Test
	public void xmlDelClienteOfficeConSusDosRutas() throws Exception {
		byte[] datos = "contenido de la carta".getBytes();
		servidor.subir("/ralreria/SubidaDoc?doc=" + doex, "carta.odt", datos);
		HttpURLConnection c = servidor.abrir("/OODescargaXML?docExp=" + doex);
		Element documento = new SAXBuilder().build(c.getInputStream()).getRootElement().getChild("document");
		String descarga = documento.getChild("source").getChildText("path");
		String guardado = documento.getChild("storage").getChildText("path");
		assertTrue(descarga, descarga.startsWith(servidor.url + "/ralreria/DescargaDoc;jsessionid="));
		assertTrue(guardado, guardado.startsWith(servidor.url + "/ralreria/OOSubidaDoc/carta.odt?docExp=" + doex + ";RALRERIA;USUARIO;"));
		assertArrayEquals(datos, TrUtil.InputStreamToByte(new URL(descarga).openStream()));
	}
}
