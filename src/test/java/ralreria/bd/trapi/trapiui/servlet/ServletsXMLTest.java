/*
 * Exports a procedure through DescargaXML, deletes it, and imports it again through SubidaXML. A
 * failed zip import through SubidaXMLzip is checked separately. Everything runs on the embedded
 * Jetty shared by the class. The procedure is created with the TrAPIUTLTest helpers and deleted
 * with TrAPIUTL. A temporary folder, new for each test, holds the annex files that the import
 * reads.
 */
package ralreria.bd.trapi.trapiui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiutl.TrAPIUTL;
import ralreria.bd.trapi.trapiutl.TrAPIUTLFactory;
import ralreria.bd.trapi.trapiutl.TrAPIUTLTest;
import ralreria.servlet.ServidorPruebas;
import ralreria.util.TrUtil;

/** DescargaXML, SubidaXML y SubidaXMLzip en un Jetty con el web.xml de la aplicación: un procedimiento exportado, borrado e importado. */
public class ServletsXMLTest {

	@ClassRule
	public static ServidorPruebas servidor = new ServidorPruebas();

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Downloads the XML export of the procedure definition with key id.
	 */
	private static byte[] descargar(Object id) throws Exception {
		return TrUtil.InputStreamToByte(servidor.abrir("/servlet/DescargaXML?tipo=ddp&id=" + id).getInputStream());
	}

	@Test
	public void exportaEImportaUnProcedimiento() throws Exception {
		// The name is made unique per run from the nano time (at most eight digits), so repeated
		// runs do not clash.
		String nombre = "PSRV" + System.nanoTime() % 100000000L;
		TrAPIUTLTest utl = new TrAPIUTLTest();
		utl.conectar();
		TrAPIUTL api = TrAPIUTLFactory.crearAPIUTL();
		Conexion con = PruebasBD.conectar();
		try {
			TpoPK id = utl.crearProcedimiento(nombre);
			// Importar pide el rol de administrador, que tiene ralreria
			assertEquals(200, servidor.sesion("ralreria", "RALRERIA").getResponseCode());
			byte[] xml = descargar(id);
			// SubidaXML lee los anexos que nombra el XML (la plantilla del tipo de documento) de la carpeta "ruta", y de
			// ninguna otra: la plantilla de fuera no se lee, falla el anexo y el procedimiento actualizado no queda bloqueado.
			String ruta = URLEncoder.encode(carpeta.newFolder("anexos") + File.separator, "UTF-8");
			FileOutputStream plantilla = new FileOutputStream(new File(carpeta.getRoot(), "plantilla_" + nombre + ".odt"));
			plantilla.write("plantilla".getBytes());
			plantilla.close();
			// The XML is decoded and re-encoded as ISO-8859-15 with ../ put before the annex name,
			// so the import looks for the template outside ruta and must report that annex.
			byte[] fuera = new String(xml, "ISO-8859-15").replace("nombre_fichero=\"plantilla_", "nombre_fichero=\"../plantilla_")
				.getBytes("ISO-8859-15");
			String respuesta = servidor.subir("/servlet/SubidaXML?act=on&ruta=" + ruta, nombre + ".xml", fuera);
			assertTrue(respuesta, respuesta.contains("El anexo ../plantilla_" + nombre + ".odt"));
			// After the failed annex the imported procedure row exists but USUA_C_USUA_BLQ is
			// empty. The procedure is then deleted and committed so the same name can be imported
			// again.
			PreparedStatement ps = con.getConexion().prepareStatement("SELECT X_TIEV, USUA_C_USUA_BLQ FROM TR_TIPOS_EVOLUCIONES WHERE C_ABREVIATURA = ?");
			ps.setString(1, nombre);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertNull(rs.getString(2));
			api.borrarProcedimiento(id, "A");
			assertTrue(api.commit());

			// The template now sits inside the annex folder, so the unchanged XML imports with its
			// annexes.
			plantilla = new FileOutputStream(new File(carpeta.getRoot(), "anexos/plantilla_" + nombre + ".odt"));
			plantilla.write("plantilla".getBytes());
			plantilla.close();
			respuesta = servidor.subir("/servlet/SubidaXML?ruta=" + ruta, nombre + ".xml", xml);
			assertTrue(respuesta, respuesta.contains("Fichero XML subido correctamente") && respuesta.contains("Anexos subidos correctamente"));

			rs = ps.executeQuery();
			assertTrue(rs.next());
			BigDecimal nuevo = rs.getBigDecimal(1);
			ps.close();
			// Re-exporting the new procedure must give the same canonical XML as the first export.
			assertEquals(TrAPIUTLTest.canonico(xml), TrAPIUTLTest.canonico(descargar(nuevo)));
			api.borrarProcedimiento(new TpoPK(nuevo), "A");
			api.commit();
		} finally {
			// Releases the extra connection, the API session and the helper even when an assertion
			// fails.
			con.kill();
			api.cerrarSesion();
			utl.cerrar();
		}
	}

	@Test
	public void unaImportacionFallidaMuestraSuMensaje() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		// The entry name differs from the zip's name (DES_1), so the servlet finds no XML.
		zos.putNextEntry(new ZipEntry("otro.xml")); // no se llama como el zip
		zos.close();
		// The response is re-decoded from ISO-8859-1 bytes as UTF-8 so that the accented message
		// compares correctly.
		String respuesta = new String(servidor.subir("/servlet/SubidaXMLzip", "DES_1.zip", zip.toByteArray()).getBytes("ISO-8859-1"), "UTF-8");
		assertTrue(respuesta, respuesta.contains("No se encuentra el archivo xml. Compruebe que está importando un fichero zip"));
	}
}
