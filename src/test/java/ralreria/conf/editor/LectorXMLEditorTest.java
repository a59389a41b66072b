/*
 * Checks that LectorXMLEditor turns the XML configuration of the PDF editor into beans. Paragraph
 * types go into a map keyed by code, background images and signatures into lists in file order,
 * and header, fonts and margins into their own objects. leerArchivo accepts either a URL string or
 * a File and returns true on success. Three inputs are read: a test resource that sets every
 * element, the default configuration from the source tree, and a malformed file, which must raise
 * TrException. The getters return raw collections, so each element is cast to its bean type.
 */
package ralreria.conf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import ralreria.bd.trapi.trapiui.tpo.editor.TrCabeceraDocumento;
import ralreria.bd.trapi.trapiui.tpo.editor.TrFirmaEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrFuenteEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrImagenFondo;
import ralreria.bd.trapi.trapiui.tpo.editor.TrItemEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrMargenesEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrTipoParrafoEditor;
import ralreria.exception.TrException;

/** Lectura de la configuración del editor PDF en los beans que toma TrGeneradorPdfDAO. */
public class LectorXMLEditorTest {

	private static String recurso(String nombre) {
		// Resolves the resource through the class loader and passes its URL as text to
		// leerArchivo(String). A resource that is not found makes getResource return null, so the
		// test fails with a NullPointerException rather than an assertion.
		return LectorXMLEditorTest.class.getClassLoader().getResource(nombre).toString();
	}

	@Test
	public void leeTodosLosElementos() throws Exception {
		LectorXMLEditor lector = new LectorXMLEditor();
		assertTrue(lector.leerArchivo(recurso("ralreria/conf/editor/editor_prueba.xml")));

		// Exactly two paragraph types, "TIT" and "IMG", are read; the map is keyed by the code
		// given in the file.
		assertEquals(2, lector.getHashTiposParrafo().size());
		TrTipoParrafoEditor tit = (TrTipoParrafoEditor) lector.getHashTiposParrafo().get("TIT");
		assertEquals("Titulo", tit.getDescripcion());
		assertEquals("arial", tit.getFuente());
		assertEquals(14, tit.getTamanioFuente());
		assertTrue(tit.isPorDefecto());
		assertTrue(tit.isSaltoPagina());
		assertEquals("255,0,0", tit.getColorRGB());
		// A zero delta is enough because 1.5 is exact in binary floating point, so the parsed
		// value must match it bit for bit.
		assertEquals(1.5f, tit.getInterlineado(), 0f);
		// Items keep the order of the file: index 0 is the text item and index 1 is the table with
		// its column and row separators.
		assertEquals(2, tit.getSizeItems());
		TrItemEditor texto = tit.getItemEditor(0);
		assertEquals("text", texto.getTipo());
		assertEquals(30, texto.getTamanio());
		assertEquals("Asunto:", texto.getTexto());
		assertEquals("S", texto.getBorder());
		TrItemEditor tabla = tit.getItemEditor(1);
		assertEquals(";", tabla.getSeparadorCols());
		assertEquals("|", tabla.getSeparadorRows());
		assertTrue(tabla.isCabecera());
		assertEquals("0,0,255", tabla.getColorRGBCabecera());
		TrTipoParrafoEditor img = (TrTipoParrafoEditor) lector.getHashTiposParrafo().get("IMG");
		assertFalse(img.isPorDefecto());
		// An attribute that the file leaves out comes back as null, not as an empty string.
		assertNull(img.getFuente());
		assertEquals(120, img.getItemEditor(0).getWidth());
		assertEquals(60, img.getItemEditor(0).getHeight());

		assertEquals(1, lector.getArrayImagenesFondo().size());
		TrImagenFondo fondo = (TrImagenFondo) lector.getArrayImagenesFondo().get(0);
		assertEquals("img/fondo.png", fondo.getSource());
		// The getter name getHeigt is spelled exactly as the bean declares it.
		assertEquals(800, fondo.getHeigt());
		assertEquals(600, fondo.getWidth());
		// Like 1.5 above, 10.5 and 20 are exact in float, so they are compared with zero
		// tolerance.
		assertEquals(10.5f, fondo.getPosicionX(), 0f);
		assertEquals(20f, fondo.getPosicionY(), 0f);

		TrCabeceraDocumento cab = lector.getCabeceraDoc();
		assertEquals("Ayuntamiento", cab.getContenido());
		assertEquals("arial", cab.getFuente());
		assertEquals(9, cab.getTamanioFuente());
		assertEquals("0,0,0", cab.getColorRGB());

		assertEquals("fuentes/arial.ttf", ((TrFuenteEditor) lector.getHashFuentes().get("arial")).getSource());

		TrMargenesEditor m = lector.getMargenesEditor();
		assertEquals(70f, m.getIzquierda(), 0f);
		assertEquals(30f, m.getDerecha(), 0f);
		assertEquals(150f, m.getArriba(), 0f);
		assertEquals(110f, m.getAbajo(), 0f);

		assertEquals(2, lector.getArrayFirmas().size());
		// The signature list follows file order: the first entry is not digital and carries a
		// font, and the second is digital, with size 6 and no font.
		TrFirmaEditor manuscrita = (TrFirmaEditor) lector.getArrayFirmas().get(0);
		assertFalse(manuscrita.esDigital());
		assertEquals("arial", manuscrita.getFuente());
		assertEquals(10, manuscrita.getTamanioFuente());
		TrFirmaEditor digital = (TrFirmaEditor) lector.getArrayFirmas().get(1);
		assertTrue(digital.esDigital());
		assertEquals(6, digital.getTamanioFuente());
		assertNull(digital.getFuente());
	}

	@Test
	public void leeLaConfiguracionPorDefecto() throws Exception {
		LectorXMLEditor lector = new LectorXMLEditor();
		// The File path is relative, so it resolves against the working directory; the test
		// expects to run from the project root.
		assertTrue(lector.leerArchivo(new File("src/main/resources/ralreria/conf/editor/editor.xml")));
		TrTipoParrafoEditor texto = (TrTipoParrafoEditor) lector.getHashTiposParrafo().get("TEXTO");
		assertTrue(texto.isPorDefecto());
		assertEquals("textarea", texto.getItemEditor(0).getTipo());
		// The default configuration defines no header and no margins, so both getters return null
		// instead of empty beans.
		assertNull(lector.getCabeceraDoc());
		assertNull(lector.getMargenesEditor());
	}

	@Test
	public void archivoMalFormadoDaTrException() {
		try {
			new LectorXMLEditor().leerArchivo(recurso("ralreria/conf/editor/editor_mal.xml"));
			fail("debería fallar");
		} catch (TrException ex) {
			// The exception message must name the TIPO_PARRAFO element that could not be read.
			assertTrue(ex.getMessage(), ex.getMessage().contains("TIPO_PARRAFO"));
		}
	}
}
