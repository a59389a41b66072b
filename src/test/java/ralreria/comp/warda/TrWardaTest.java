/*
 * Runs TrWarda against the document archive configured in the local database, using a connection
 * from PruebasBD. The main test walks one document through its whole life: it creates a header,
 * adds an annex and a signature, reads them back, modifies both, deletes the document and checks
 * the failure codes that follow. JUnit 4 builds a new instance for each test, so each test gets
 * its own connection in the field initializer and its own TrWarda in conectar. cerrar kills that
 * connection after the test.
 */
package ralreria.comp.warda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import es.ieci.warda.Documento;
import es.ieci.warda.Interesado;
import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.exception.TrException;

/** Archivo W@RDA configurado en la base de datos local, atendido por el sustituto de stubs/. */
public class TrWardaTest {

	/**
	 * Opened when the test instance is built, which happens once per test method, and killed in
	 * cerrar.
	 */
	private final Conexion con = PruebasBD.conectar();
	private TrWarda warda;

	@Before
	public void conectar() throws Exception {
		// Uses the constructor that takes only the connection; conLaDireccionDelServicio tests the
		// overload that takes an explicit service URL.
		warda = new TrWarda(con);
	}

	@After
	public void cerrar() {
		con.kill();
	}

	@Test
	public void cabeceraAnexoYFirma() throws Exception {
		Interesado inte = new Interesado();
		inte.setNif("12345678Z");
		inte.setNombre("Ana");
		// The returned id is the key for everything after it: the annex is attached to it, the
		// header is read and modified through it, and borrarDocumento removes it.
		String idDoc = warda.crearDocumentoCabecera("ORG", "UNIDAD", Calendar.getInstance(), "RESOLUCION", "BORRADOR", "N", "1",
				"PROC", "EXP-1", "Expediente de prueba", new Interesado[] {inte});
		// The annex id is what the signature, the content reads and the annex modification use.
		String idAnx = warda.crearDocumentoAnexoBA(idDoc, "resolucion.pdf", new byte[] {1, 2, 3});
		warda.crearFirmaAnexo(idAnx, "12345678Z", "Ana", "Jefa", Calendar.getInstance(), "RALRERIA", "localhost", 7, "datos",
				new byte[] {9});

		Documento doc = warda.consultarDocumentoCabecera(idDoc);
		// The author is "ralreria" although no argument passed above carries that value.
		assertEquals("ralreria", doc.getAutor());
		assertEquals("EXP-1", doc.getNumeroExpediente());
		assertEquals("12345678Z", doc.getInteresados()[0].getNif());
		assertEquals(1, doc.getAnexos().length);
		assertEquals("resolucion.pdf", doc.getAnexos()[0].getNombre());
		assertEquals("Ana", doc.getAnexos()[0].getFirmas()[0].getNombre());
		assertArrayEquals(new byte[] {1, 2, 3}, warda.consultarDocumentoAnexoBA(idAnx));

		// Only the state and the version are checked afterwards; the null last argument takes the
		// place of the interested-party array given at creation.
		warda.modificarDocumentoCabecera(idDoc, "DEFINITIVO", "S", "2", "PROC", "EXP-1", "Expediente de prueba", null);
		warda.modificarDocumentoAnexoBA(idAnx, new byte[] {4, 5});
		doc = warda.consultarDocumentoCabecera(idDoc);
		assertEquals("DEFINITIVO", doc.getEstado());
		assertEquals("2", doc.getVersion());
		assertArrayEquals(new byte[] {4, 5}, warda.consultarDocumentoAnexoBA(idAnx));

		// Deleting the document makes both its header and its annex unreadable, so both reads
		// below are expected to fail.
		warda.borrarDocumento(idDoc);
		try {
			warda.consultarDocumentoCabecera(idDoc);
			fail();
		} catch (TrException e) {
			// A missing document is reported with code -20408, and its message must start with the
			// "(W-0002) " prefix.
			assertEquals(-20408, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith("(W-0002) "));
		}
		try {
			warda.consultarDocumentoAnexoBA(idAnx);
			fail();
		} catch (TrException e) {
			assertEquals(-20408, e.getErrorCode());
		}
	}

	@Test
	public void anexoVacioLoRechazaElArchivo() throws Exception {
		String idDoc = warda.crearDocumentoCabecera("ORG", "UNIDAD", null, "OFICIO", "BORRADOR", "N", "1", "PROC", "EXP-2", "", null);
		try {
			// An empty byte array is rejected with -20408, but the header created above still
			// exists, so the test deletes it afterwards.
			warda.crearDocumentoAnexoBA(idDoc, "vacio.txt", new byte[0]);
			fail();
		} catch (TrException e) {
			assertEquals(-20408, e.getErrorCode());
		}
		// This cleanup runs only when the expected exception arrived; if fail() fires, the header
		// is left behind.
		warda.borrarDocumento(idDoc);
	}

	@Test
	public void conLaDireccionDelServicio() throws Exception {
		// The test checks only that a TrWarda built with an explicit URL and these values behaves
		// like the default one for create, read and delete.
		TrWarda directo = new TrWarda(con, new URL("http://localhost/warda"), 1, "ROL", 1000);
		String idDoc = directo.crearDocumentoCabecera("ORG", "UNIDAD", null, "OFICIO", "BORRADOR", "N", "1", "PROC", "EXP-3", "", null);
		assertEquals("ralreria", directo.consultarDocumentoCabecera(idDoc).getAutor());
		directo.borrarDocumento(idDoc);
	}
}
