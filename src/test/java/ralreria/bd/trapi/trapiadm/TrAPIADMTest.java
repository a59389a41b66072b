/*
 * Tests the administration API built by TrAPIADMFactory against the local database. Fixture rows
 * are created on a second connection with keys taken from sequences and committed at once, so the
 * API's own session can see them. Their keys are kept in fields. @After closes the API session,
 * deletes those rows with child rows before parents, and commits.
 */
package ralreria.bd.trapi.trapiadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralreria.PruebasBD;
import ralreria.bd.CampoSimple;
import ralreria.bd.Conexion;
import ralreria.bd.TipoCampo;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.TrAPIImpl;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoParrafo;

/** TrAPIADM a traves de la factoria sobre la base de datos local (scripts/basedatos.sh). */
public class TrAPIADMTest {

	private TrAPIADM api;
	private Conexion con; // conexion aparte para preparar y borrar las filas de la prueba
	/**
	 * A key stays null when a test does not create that row; the DELETE then compares with null
	 * and, under SQL rules, matches nothing.
	 */
	private BigDecimal idTipoDoc, idTipoParr, idDefProc;

	@Before
	public void conectar() {
		api = TrAPIADMFactory.crearAPIADM();
		assertNotNull(api);
		con = PruebasBD.conectar();
	}

	@After
	public void limpiar() throws Exception {
		// The API session is closed before the fixture rows are deleted.
		api.cerrarSesion(true);
		// Paragraphs are deleted before their document type because they refer to it.
		ejecutar("DELETE FROM TR_PARRAFOS_TIPDOCS WHERE TIDO_X_TIDO = ?", idTipoDoc);
		ejecutar("DELETE FROM TR_TIPOS_DOCUMENTOS WHERE X_TIDO = ?", idTipoDoc);
		ejecutar("DELETE FROM TR_TIPOS_PARRAFOS WHERE X_TIPA = ?", idTipoParr);
		ejecutar("DELETE FROM TR_TIPOS_EVOLUCIONES WHERE X_TIEV = ?", idDefProc);
		con.commit();
		con.kill();
	}

	/**
	 * Binds a single BigDecimal at index 1, so every SQL passed here must have exactly one ?.
	 */
	private void ejecutar(String sql, BigDecimal id) throws Exception {
		PreparedStatement pstmt = con.getConexion().prepareStatement(sql);
		pstmt.setBigDecimal(1, id);
		pstmt.executeUpdate();
		pstmt.close();
	}

	private BigDecimal insertar(String sql, String secuencia) throws Exception {
		// The key is drawn from the sequence before the insert, so the caller knows it without
		// reading the row back; the commit makes the row visible to the API's connection.
		BigDecimal id = con.obtenerValorSecuencia(secuencia);
		ejecutar(sql, id);
		con.commit();
		return id;
	}

	private TrParrafoTipoDocumento parrafo(String texto, int orden) {
		TrParrafoTipoDocumento parr = new TrParrafoTipoDocumento();
		parr.setPARRAFO(texto);
		parr.setORDEN(new Integer(orden));
		TrTipoDocumento tipoDoc = new TrTipoDocumento();
		// Only the keys are set on the related objects, which is enough to link the paragraph on
		// insert and update.
		tipoDoc.setREFTIPODOC(new TpoPK(idTipoDoc));
		parr.setTIPODOC(tipoDoc);
		TrTipoParrafo tipoParr = new TrTipoParrafo();
		tipoParr.setREFTIPOPARR(new TpoPK(idTipoParr));
		parr.setTIPOPARR(tipoParr);
		return parr;
	}

	@Test
	public void conectaConElAdministrador() {
		assertTrue(api.hayConexion());
		TpoString rol = new TpoString();
		// obtenerUsuarioSistema is reached through the implementation class, hence the cast; it
		// returns the user and fills the role holder passed in.
		assertEquals("ralreria", ((TrAPIImpl) api).obtenerUsuarioSistema(rol));
		assertEquals("TR_R_ADMINISTRADOR", rol.getStrVal());
	}

	@Test
	public void parrafosDeUnTipoDeDocumento() throws Exception {
		idTipoDoc = insertar("INSERT INTO TR_TIPOS_DOCUMENTOS (X_TIDO, C_NOMBRE, STMA_X_STMA) VALUES (?, 'PRUEBA_ADM', 1)", "TR_S_TIDO");
		idTipoParr = insertar("INSERT INTO TR_TIPOS_PARRAFOS (X_TIPA, C_ABREVIATURA, STMA_X_STMA) VALUES (?, 'PRUEBA_ADM', 1)", "TR_S_TIPA");

		TrParrafoTipoDocumento primero = parrafo("Primero", 1);
		TrParrafoTipoDocumento segundo = parrafo("Segundo", 2);
		assertNotNull(api.insertarParrafoTipoDocumento(primero).getPkVal());
		assertNotNull(api.insertarParrafoTipoDocumento(segundo).getPkVal());
		segundo.setPARRAFO("Segundo cambiado");
		// Order 0 moves the second paragraph ahead of the first once the results are sorted by
		// N_ORDEN ascending.
		segundo.setORDEN(new Integer(0));
		assertEquals(1, api.modificarParrafoTipoDocumento(segundo));

		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrParrafoTipoDocumento.CAMPO_REFTIPODOC, OperadorWhere.OP_IGUAL, idTipoDoc);
		ClausulaOrderBy orden = new ClausulaOrderBy();
		orden.addExpresion(new CampoSimple("TR_PARRAFOS_TIPDOCS.N_ORDEN", TipoCampo.TIPO_NUMBER), OperadorOrderBy.ASCENDENTE);
		TrParrafoTipoDocumento[] parrafos = api.obtenerParrafoTipoDocumento(null, where, orden);
		assertEquals(2, parrafos.length);
		assertEquals("Segundo cambiado", parrafos[0].getPARRAFO());
		// The insert stored the generated key in the object, so the modified paragraph can be
		// matched by key.
		assertEquals(segundo.getREFPARRTIPODOC().getPkVal(), parrafos[0].getREFPARRTIPODOC().getPkVal());
		assertEquals("Primero", parrafos[1].getPARRAFO());
	}

	@Test
	public void otrosDatosDeUnProcedimiento() throws Exception {
		idDefProc = insertar("INSERT INTO TR_TIPOS_EVOLUCIONES (X_TIEV, C_ABREVIATURA, STMA_X_STMA) VALUES (?, 'PRUEBA_ADM', 1)", "TR_S_TIEV");
		TpoPK id = new TpoPK(idDefProc);
		// A freshly inserted definition has no extra data and reads as null until actualizar
		// writes the XML text.
		assertNull(api.obtenerOtrosDatosDefProcedimiento(id));
		api.actualizarOtrosDatosDefProcedimiento(id, "<datos>otros</datos>");
		assertEquals("<datos>otros</datos>", api.obtenerOtrosDatosDefProcedimiento(id));
	}

	@Test
	public void claveIncorrectaNoDaAPI() {
		// A wrong password makes the factory return null instead of throwing.
		assertNull(TrAPIADMFactory.crearAPIADM("ralreria", "mala"));
	}
}
