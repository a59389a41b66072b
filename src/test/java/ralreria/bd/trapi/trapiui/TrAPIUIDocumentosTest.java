/*
 * Drives the document operations of the UI API built by TrAPIUIFactory over the local database.
 * @Before reserves sequence keys and inserts the fixture through PruebasBD: a procedure, a phase,
 * a file in that phase, a paragraph type, two document types tied to one Java-implemented
 * variable, and their template paragraphs. Tests incorporate documents of those types and check
 * paragraph copying and inclusion, variable substitution, PDF output, attachments, registry data
 * and error codes. @After closes the API session and then PruebasBD.
 */
package ralreria.bd.trapi.trapiui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfReader;

import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.trapiui.tpo.TrParrafo;
import ralreria.bd.trapi.trapiui.tpo.TrRegistroDocumento;
import ralreria.bd.trapi.trapiui.tpo.TrTipoParrafo;
import ralreria.bd.trapi.trapiui.tpo.TrVariableDocExp;
import ralreria.exception.TrException;
import ralreria.util.TrUtil;

/** Documentos de un expediente a través de la factoría, sobre la base de datos local. */
public class TrAPIUIDocumentosTest {

	/** Implementación de la variable de prueba (V_IMPLEMENTACION 'J'). */
	public static class Variable {
		/**
		 * The VAR_DOC row stores this class name and the method name valor, and the tests expect
		 * this text wherever the variable is resolved.
		 */
		public String valor() {
			return "VALOR PRUEBA";
		}
	}

	private TrAPIUI api;
	private final PruebasBD bd = new PruebasBD();
	private final Conexion con = bd.con; // conexión aparte para preparar y borrar las filas de la prueba
	/**
	 * Sequence keys shared between setup and the tests.
	 */
	private BigDecimal exp, fase, tipoParr, tipoA, tipoB, variable;

	@Before
	public void preparar() throws Exception {
		api = TrAPIUIFactory.crearAPIUI("RALRERIA");
		assertNotNull(api);
		// defProc and exef are only needed while building the fixture, so they stay local.
		BigDecimal defProc = bd.secuencia("TR_S_TIEV"), exef = bd.secuencia("TR_S_EXEF");
		exp = bd.secuencia("TR_S_EXPE");
		fase = bd.secuencia("TR_S_FASE");
		tipoParr = bd.secuencia("TR_S_TIPA");
		tipoA = bd.secuencia("TR_S_TIDO");
		tipoB = bd.secuencia("TR_S_TIDO");
		variable = bd.secuencia("TR_S_VARI");
		bd.insertar("TR_TIPOS_EVOLUCIONES", "X_TIEV", "INSERT INTO TR_TIPOS_EVOLUCIONES (X_TIEV, C_ABREVIATURA, STMA_X_STMA) VALUES (?, 'PRUEBA_DOC', 1)", defProc);
		bd.insertar("TR_FASES", "X_FASE", "INSERT INTO TR_FASES (X_FASE, C_NOMBRE, TIEV_X_TIEV, STMA_X_STMA) VALUES (?, 'FASE_DOC', ?, 1)", fase, defProc);
		bd.insertar("TR_EXPEDIENTES", "X_EXPE", "INSERT INTO TR_EXPEDIENTES (X_EXPE, T_NUM_EXP, T_TITULO_EXP) VALUES (?, 'EXP-DOC', 'Expediente de documentos')", exp);
		bd.insertar("TR_EXPEDIENTES_EN_FASE", "X_EXEF", "INSERT INTO TR_EXPEDIENTES_EN_FASE (X_EXEF, EXPE_X_EXPE, FASE_X_FASE, TIEV_X_TIEV, F_ENTRADA) VALUES (?, ?, ?, ?, now())",
			exef, exp, fase, defProc);
		bd.insertar("TR_TIPOS_PARRAFOS", "X_TIPA", "INSERT INTO TR_TIPOS_PARRAFOS (X_TIPA, C_ABREVIATURA, D_DESCRIPCION, V_UBICACION, STMA_X_STMA) VALUES (?, 'PARR_DOC', 'Cuerpo', 'C', 1)", tipoParr);
		// Both types share this SQL; the fourth parameter fills L_FUSIONAR_VAR, N for DOC_A and S
		// for DOC_B, and the tests expect only DOC_B's copied paragraphs to have the variable's
		// value written in.
		String sqlTipo = "INSERT INTO TR_TIPOS_DOCUMENTOS (X_TIDO, C_NOMBRE, T_ETIQUETA, V_INC_GEN, V_MODOGEN, L_FUSIONAR_VAR, L_MULTIPLE, STMA_X_STMA) VALUES (?, ?, ?, 'G', 'P', ?, 'N', 1)";
		bd.insertar("TR_TIPOS_DOCUMENTOS", "X_TIDO", sqlTipo, tipoA, "DOC_A", "Documento A", "N");
		bd.insertar("TR_TIPOS_DOCUMENTOS", "X_TIDO", sqlTipo, tipoB, "DOC_B", "Documento B", "S");
		bd.insertar("TR_VARIABLES", "X_VARI", "INSERT INTO TR_VARIABLES (X_VARI, C_NOMBRE, V_IMPLEMENTACION, T_PAQUETE, T_NOMB_FUNCION, STMA_X_STMA) VALUES (?, 'VAR_DOC', 'J', ?, 'valor', 1)",
			variable, Variable.class.getName());
		String sqlVar = "INSERT INTO TR_VARIABLES_TIPDOC (TIDO_X_TIDO, VARI_X_VARI) VALUES (?, ?)";
		bd.insertar("TR_VARIABLES_TIPDOC", "TIDO_X_TIDO", sqlVar, tipoA, variable);
		bd.insertar("TR_VARIABLES_TIPDOC", "TIDO_X_TIDO", sqlVar, tipoB, variable);
		String sqlParr = "INSERT INTO TR_PARRAFOS_TIPDOCS (X_PATI, TIDO_X_TIDO, TIPA_X_TIPA, B_PARRAFO, N_ORDEN, L_EDITABLE, T_ETIQUETA) VALUES (?, ?, ?, ?, ?, 'S', 'Etiqueta')";
		// DOC_A gets two paragraphs, the first holding the $$VAR_DOC$$ marker; DOC_B gets one
		// paragraph with the marker.
		bd.insertar("TR_PARRAFOS_TIPDOCS", "X_PATI", sqlParr, bd.secuencia("TR_S_PATI"), tipoA, tipoParr, "Texto uno con $$VAR_DOC$$ dentro".getBytes(), 1);
		bd.insertar("TR_PARRAFOS_TIPDOCS", "X_PATI", sqlParr, bd.secuencia("TR_S_PATI"), tipoA, tipoParr, "Texto dos".getBytes(), 2);
		bd.insertar("TR_PARRAFOS_TIPDOCS", "X_PATI", sqlParr, bd.secuencia("TR_S_PATI"), tipoB, tipoParr, "Incluido con $$VAR_DOC$$".getBytes(), 1);
		api.establecerUsuarioSistema("USUARIO");
	}

	@After
	public void limpiar() throws Exception {
		api.cerrarSesion(true);
		bd.cerrar();
	}

	/** Incorpora un documento del tipo y apunta el borrado de sus filas. */
	private TpoPK incorporar(BigDecimal tipo) throws Exception {
		// The API writes the new document key into this holder.
		TpoPK id = new TpoPK();
		api.incorporarDocumentoNoDefinido(new TpoPK(exp), new TpoPK(tipo), new TpoPK(fase), null, "N", "N", null,
			"Observaciones", id);
		assertNotNull(id.getPkVal());
		// The document row and its copied variables and paragraphs are scheduled for deletion when
		// PruebasBD closes.
		bd.borrarAlCerrar("TR_DOCUMENTOS_EXPEDIENTES", "X_DOEX", id);
		bd.borrarAlCerrar("TR_VARIABLES_DOCEXP", "DOEX_X_DOEX", id);
		bd.borrarAlCerrar("TR_PARRAFOS_DOCEXPS", "DOEX_X_DOEX", id);
		return id;
	}

	private static String[] textos(TrParrafo[] parrafos) {
		String[] res = new String[parrafos.length];
		// Each paragraph becomes order:text, for example 2:Texto dos, so one array comparison
		// checks both order and content.
		for (int i = 0; i < parrafos.length; i++) res[i] = parrafos[i].getORDEN() + ":" + parrafos[i].getPARRAFO();
		return res;
	}

	/** Texto de las cadenas de la primera página del PDF. */
	private static String textoPdf(byte[] pdf) throws Exception {
		// Only the string tokens of page one are kept and appended with nothing between them, so
		// text split across several string operators is joined back.
		PRTokeniser tk = new PRTokeniser(new PdfReader(pdf).getPageContent(1));
		StringBuffer texto = new StringBuffer();
		while (tk.nextToken())
			if (tk.getTokenType() == PRTokeniser.TK_STRING) texto.append(tk.getStringValue());
		return texto.toString();
	}

	@Test
	public void documentoConParrafosVariableFicheroYPdf() throws Exception {
		TrAPIUIPostgreSQLImpl impl = (TrAPIUIPostgreSQLImpl) api;
		TpoPK doc = incorporar(tipoA);

		TrVariableDocExp[] vars = api.obtenerVariablesDocumentoExp(doc, null, null);
		assertEquals(1, vars.length);
		assertEquals("VAR_DOC", vars[0].getNOMBRE());
		assertEquals("VALOR PRUEBA", api.obtenerValorVariable(vars[0].getREFVARIABLE(), doc));

		// Párrafos: los del tipo, uno cambiado, los de otro documento en medio y uno añadido.
		TrParrafo[] parrafos = impl.obtenerParrafosDocumento(doc, null, null);
		// DOC_A does not merge variables, so the marker stays in the stored text.
		assertArrayEquals(new String[] {"1:Texto uno con $$VAR_DOC$$ dentro", "2:Texto dos"}, textos(parrafos));
		parrafos[1].setPARRAFO("Texto dos cambiado");
		impl.modificarParrafoDocumento(parrafos[1]);

		TpoPK otro = incorporar(tipoB); // su tipo fusiona variables: el valor ya está en el texto
		assertArrayEquals(new String[] {"1:Incluido con VALOR PRUEBA"}, textos(impl.obtenerParrafosDocumento(otro, null, null)));
		// After inclusion at position 2, the included paragraph takes order 2 and the changed one
		// moves to 3; the new paragraph was given order 4.
		impl.incluirDocumento(otro, doc, 2);
		TrParrafo nuevo = new TrParrafo();
		nuevo.setPARRAFO("Texto final");
		nuevo.setORDEN(4);
		nuevo.setEDITABLE("S");
		nuevo.setTIPOPARRAFO(new TrTipoParrafo());
		nuevo.getTIPOPARRAFO().setREFTIPOPARR(new TpoPK(tipoParr));
		impl.incorporarParrafosDocumento(doc, new TrParrafo[] {nuevo});
		assertArrayEquals(new String[] {"1:Texto uno con $$VAR_DOC$$ dentro", "2:Incluido con VALOR PRUEBA",
			"3:Texto dos cambiado", "4:Texto final"}, textos(impl.obtenerParrafosDocumento(doc, null, null)));

		// PDF generado con los párrafos y la variable sustituida.
		byte[] pdf = api.generarDocumentoPDF(new TpoPK[] {doc}, false, false, null);
		assertEquals("%PDF", new String(pdf, 0, 4));
		String texto = textoPdf(pdf);
		// The PDF shows the variable's value in place of the marker, even though the stored
		// paragraph still holds the marker.
		assertTrue(texto, texto.contains("Texto uno con VALOR PRUEBA dentro"));
		assertTrue(texto, texto.contains("Texto dos cambiado"));

		// Fichero adjunto: va al componente de archivo del sistema y vuelve igual, con su nombre y formato.
		byte[] fichero = new byte[3000];
		// Each byte is i * 7 truncated to a byte, so the content varies and any corruption in the
		// round trip shows up.
		for (int i = 0; i < fichero.length; i++) fichero[i] = (byte) (i * 7);
		api.adjuntarFicheroDocumento(doc, new ByteArrayInputStream(fichero), "informe.bin", "application/octet-stream", fichero.length);
		TpoString formato = new TpoString(), nombre = new TpoString();
		assertArrayEquals(fichero, TrUtil.InputStreamToByte(api.recuperarDocumentoExpediente(doc, formato, nombre)));
		assertEquals("application/octet-stream", formato.getStrVal());
		assertEquals("informe.bin", nombre.getStrVal());
		// After the attachment, the blob column is expected to be null and the archive reference
		// set, so the content is kept outside the table.
		PreparedStatement pstmt = con.getConexion().prepareStatement("SELECT B_DOCUMENTO, REF_WARDA_ANX FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?");
		pstmt.setBigDecimal(1, doc.getPkVal());
		ResultSet rs = pstmt.executeQuery();
		assertTrue(rs.next());
		assertNull(rs.getBytes(1));
		assertNotNull(rs.getString(2));
		pstmt.close();
		byte[] otroFichero = "segunda version".getBytes();
		// A second attachment replaces the first; the content and name read back are the new ones.
		api.adjuntarFicheroDocumento(doc, new ByteArrayInputStream(otroFichero), "v2.txt", "text/plain", otroFichero.length);
		assertArrayEquals(otroFichero, TrUtil.InputStreamToByte(api.recuperarDocumentoExpediente(doc, formato, nombre)));
		assertEquals("v2.txt", nombre.getStrVal());
		// A document with no attachment gives null.
		assertNull(api.recuperarDocumentoExpediente(otro, null, null));

		// Datos de registro y otros datos.
		TrRegistroDocumento reg = new TrRegistroDocumento();
		reg.setNUMREGSALIDA("S-1");
		// Registry data is written and read back; fields left unset, such as the entry number,
		// come back null.
		reg.setFECHASALIDA(Timestamp.valueOf("2024-05-02 10:00:00"));
		reg.setASUNTO("Asunto");
		reg.setREGISTRO("<registro/>");
		impl.modificarDatosRegistroDocumento(doc, reg);
		reg = impl.obtenerDatosRegistroDocumento(doc);
		assertEquals("S-1", reg.getNUMREGSALIDADOC());
		assertEquals(Timestamp.valueOf("2024-05-02 10:00:00"), reg.getFECHASALIDA());
		assertEquals("Asunto", reg.getASUNTO());
		assertEquals("<registro/>", reg.getREGISTRO());
		assertNull(reg.getNUMREGENTRADADOC());
		// Extra data for the file under type E must read back exactly as written.
		impl.actualizarOtrosDatos(new TpoPK(exp), "E", "<otros>datos</otros>");
		assertEquals("<otros>datos</otros>", impl.obtenerOtrosDatos(new TpoPK(exp), "E"));
	}

	@Test
	public void marcaDeVariableSueltaQuedaComoTexto() throws Exception {
		// Adds a second DOC_B paragraph holding one complete marker and a lone $$.
		bd.insertar("TR_PARRAFOS_TIPDOCS", "X_PATI", "INSERT INTO TR_PARRAFOS_TIPDOCS (X_PATI, TIDO_X_TIDO, TIPA_X_TIPA, B_PARRAFO, N_ORDEN, "
			+ "L_EDITABLE, T_ETIQUETA) VALUES (?, ?, ?, ?, 2, 'S', 'Etiqueta')", bd.secuencia("TR_S_PATI"), tipoB, tipoParr,
			"Con $$VAR_DOC$$ y $$ suelto".getBytes());
		// DOC_B merges variables, so the complete marker is replaced while the lone $$ stays as
		// plain text.
		assertArrayEquals(new String[] {"1:Incluido con VALOR PRUEBA", "2:Con VALOR PRUEBA y $$ suelto"},
			textos(((TrAPIUIPostgreSQLImpl) api).obtenerParrafosDocumento(incorporar(tipoB), null, null)));
	}

	@Test
	public void documentoQueNoExiste() throws Exception {
		// Key -1 matches no row inserted by the fixture.
		TpoPK noExiste = new TpoPK(new BigDecimal(-1));
		try {
			api.recuperarDocumentoExpediente(noExiste, new TpoString(), new TpoString());
			fail();
		} catch (TrException ex) {
			// The message must equal the API's own text for code -20027, so it is looked up rather
			// than written into the test.
			assertEquals(api.obtenerMensajeError(-20027L), ex.getMessage());
		}
		try {
			api.incorporarDocumentoNoDefinido(new TpoPK(exp), new TpoPK(new BigDecimal(-1)), new TpoPK(fase), null, "N",
				"N", null, null, new TpoPK());
			fail();
		} catch (TrException ex) {
			// An unknown document type is rejected with its own error code.
			assertEquals(-20031L, ex.getErrorCode());
		}
		try {
			((TrAPIUIPostgreSQLImpl) api).actualizarOtrosDatos(noExiste, "E", "<otros/>");
			fail();
		} catch (TrException ex) {
			assertEquals(-20001L, ex.getErrorCode());
		}
	}
}
