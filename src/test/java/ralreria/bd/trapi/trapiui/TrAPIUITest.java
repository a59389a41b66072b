/*
 * Exercises the UI API from TrAPIUIFactory against the local database. Before each test, conectar
 * builds a fresh API bound to the RALRERIA system. After each test, limpiar closes that session
 * and then the helper's connection. Fixture rows are written directly through PruebasBD on the
 * helper's own connection, and the API reaches them only through its own queries. The tests cover
 * system and user selection, role checks whose error text is kept in TR_ERRORES, filtered lookups
 * built with ClausulaWhere, a two-phase procedure definition with a transition and its conditions,
 * and the errors raised for a file that does not exist.
 */
package ralreria.bd.trapi.trapiui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.bd.trapi.trapiui.tpo.TrCondicionAccionAviso;
import ralreria.bd.trapi.trapiui.tpo.TrTransicion;
import ralreria.bd.trapi.trapiui.tpo.TrUsuario;
import ralreria.exception.TrException;

/** TrAPIUI a través de la factoría sobre la base de datos local (scripts/basedatos.sh). */
public class TrAPIUITest {

	/**
	 * Set anew before each test by conectar; limpiar calls cerrarSesion(true) on it, so it must
	 * not be null when a test ends.
	 */
	private TrAPIUI api;
	private final PruebasBD bd = new PruebasBD();
	private final Conexion con = bd.con; // conexión aparte para preparar y borrar las filas de la prueba

	@Before
	public void conectar() {
		// crearAPIUI returns null for an unknown system code, as conectaAlSistemaIndicado shows,
		// so the assertion stops here instead of failing later with a NullPointerException.
		api = TrAPIUIFactory.crearAPIUI("RALRERIA");
		assertNotNull(api);
	}

	@After
	public void limpiar() throws Exception {
		// Runs after every test, even a failed one, so each test starts from a new session created
		// by conectar.
		api.cerrarSesion(true);
		bd.cerrar();
	}

	/**
	 * Builds a one-condition clause "campo = valor" for the obtener* queries that accept a
	 * ClausulaWhere.
	 */
	private static ClausulaWhere where(ralreria.bd.Campo campo, Object valor) {
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(campo, OperadorWhere.OP_IGUAL, valor);
		return where;
	}

	@Test
	public void conectaAlSistemaIndicado() throws Exception {
		assertTrue(api.hayConexion());
		assertEquals("RALRERIA", api.obtenerSistemaEstablecido().getCODSTMA());
		// Before establecerUsuarioSistema is called, the current user is "ralreria"; the role
		// holder argument may be null.
		assertEquals("ralreria", api.obtenerUsuarioSistema(null));
		// A null system code also yields an API bound to RALRERIA; this second session is closed
		// with the no-argument cerrarSesion.
		TrAPIUI porDefecto = TrAPIUIFactory.crearAPIUI(null);
		assertNotNull(porDefecto);
		assertEquals("RALRERIA", porDefecto.obtenerSistemaEstablecido().getCODSTMA());
		porDefecto.cerrarSesion();
		assertNull(TrAPIUIFactory.crearAPIUI("NO_EXISTE"));
	}

	@Test
	public void estableceSoloUsuariosConRol() throws Exception {
		api.establecerUsuarioSistema("USUARIO");
		// TpoString works as an output holder here: obtenerUsuarioSistema returns the user name
		// and fills the holder with that user's role.
		TpoString rol = new TpoString();
		assertEquals("USUARIO", api.obtenerUsuarioSistema(rol));
		assertEquals("TR_R_USUARIO", rol.getStrVal());

		// The expected text for error -20000 is read straight from TR_ERRORES, so the test does
		// not depend on its wording; obtenerMensajeError must return exactly this text.
		PreparedStatement pstmt = con.getConexion().prepareStatement("SELECT T_MENSAJE FROM TR_ERRORES WHERE X_ERRO = -20000");
		ResultSet rs = pstmt.executeQuery();
		assertTrue(rs.next());
		String texto = rs.getString(1);
		pstmt.close();
		assertEquals(texto, api.obtenerMensajeError(-20000L));
		// Setting a user without a role must throw, with that text inside the message. The
		// previously established user must still be in force afterwards.
		try {
			api.establecerUsuarioSistema("NADIE");
			fail();
		} catch (TrException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains(texto));
		}
		assertEquals("USUARIO", api.obtenerUsuarioSistema(null));
	}

	@Test
	public void consultasConClausulaWhere() throws Exception {
		// The two via types have distinct C_NIWA values, so filtering CAMPO_CODWANDA on the second
		// one must return exactly one row, ZZ2.
		bd.insertar("GN_TIPOS_VIA", "C_TIPO_VIA", "INSERT INTO GN_TIPOS_VIA (C_TIPO_VIA, C_NIWA, D_TIPO_VIA) VALUES (?, ?, ?)",
			"ZZ1", "PRUEBA_UI_1", "Vía uno");
		bd.insertar("GN_TIPOS_VIA", "C_TIPO_VIA", "INSERT INTO GN_TIPOS_VIA (C_TIPO_VIA, C_NIWA, D_TIPO_VIA) VALUES (?, ?, ?)",
			"ZZ2", "PRUEBA_UI_2", "Vía dos");
		api.establecerUsuarioSistema("USUARIO");

		TrTipoVia[] vias = api.obtenerTiposVia(null, where(TrTipoVia.CAMPO_CODWANDA, "PRUEBA_UI_2"), null);
		assertEquals(1, vias.length);
		assertEquals("ZZ2", vias[0].getCODTIPOVIA());
		// The first argument filters by code alone, with no WHERE clause.
		assertEquals(1, api.obtenerTiposVia("ZZ1", null, null).length);

		TrSistema[] sistemas = api.obtenerSistemas(null, where(TrSistema.CAMPO_CODSTMA, "RALRERIA"), null);
		assertEquals(1, sistemas.length);
		// The RALRERIA row has key 1, the same value the fixture inserts below put in STMA_X_STMA.
		assertEquals(new BigDecimal(1), sistemas[0].getREFSTMA().getPkVal());

		TrUsuario[] usuarios = api.obtenerUsuarios("USUARIO", null, null);
		assertEquals(1, usuarios.length);
		assertEquals("Usuario", usuarios[0].getNOMBRE());
	}

	@Test
	public void fasesTransicionYAvisosDeUnProcedimiento() throws Exception {
		// Keys come from the database sequences so fixture rows do not collide with existing data.
		// TR_S_FASE supplies both phases, and TR_S_COAC supplies both the warning and the
		// condition.
		BigDecimal defProc = bd.secuencia("TR_S_TIEV"), meta = bd.secuencia("TR_S_META"), fase1 = bd.secuencia("TR_S_FASE"), fase2 = bd.secuencia("TR_S_FASE");
		BigDecimal tran = bd.secuencia("TR_S_TRAN"), aviso = bd.secuencia("TR_S_COAC"), cond = bd.secuencia("TR_S_COAC");
		// Rows are inserted parent first. The order is: procedure definition and metaphase, then
		// the two phases, the transition between them, its deadline for this procedure, and
		// finally the two condition/action rows linked to that transition.
		bd.insertar("TR_TIPOS_EVOLUCIONES", "X_TIEV", "INSERT INTO TR_TIPOS_EVOLUCIONES (X_TIEV, C_ABREVIATURA, STMA_X_STMA) VALUES (?, 'PRUEBA_UI', 1)", defProc);
		bd.insertar("TR_METAFASES", "X_META", "INSERT INTO TR_METAFASES (X_META, C_NOMBRE, STMA_X_STMA) VALUES (?, 'META_UI', 1)", meta);
		String sqlFase = "INSERT INTO TR_FASES (X_FASE, C_NOMBRE, META_X_META, TIEV_X_TIEV, STMA_X_STMA) VALUES (?, ?, ?, ?, 1)";
		bd.insertar("TR_FASES", "X_FASE", sqlFase, fase1, "INICIO_UI", meta, defProc);
		bd.insertar("TR_FASES", "X_FASE", sqlFase, fase2, "FIN_UI", meta, defProc);
		bd.insertar("TR_TRANSICIONES", "X_TRAN", "INSERT INTO TR_TRANSICIONES (X_TRAN, T_ETIQUETA, T_ETIQ_LARGA, FASE_X_FASE_INI, FASE_X_FASE_FIN) VALUES (?, 'AVANZAR', 'Avanzar a fin', ?, ?)",
			tran, fase1, fase2);
		// A deadline of 10 units of 'D' with a text description, read back below through getPLAZO.
		bd.insertar("TR_TRANSICIONES_X_TIPOS_EVOLS", "TRAN_X_TRAN", "INSERT INTO TR_TRANSICIONES_X_TIPOS_EVOLS (TRAN_X_TRAN, TIEV_X_TIEV, V_UNIDAD, N_UNIDADES, D_FECHA_LIMITE) VALUES (?, ?, 'D', 10, 'Diez días')",
			tran, defProc);
		String sqlCoac = "INSERT INTO TR_CONDICIONES_ACCIONES (X_COAC, C_NOMBRE, V_TIPO, STMA_X_STMA) VALUES (?, ?, ?, 1)";
		// V_TIPO is 'W' for AVISO_UI and 'C' for COND_UI. The query below filters on 'W' and
		// expects only AVISO_UI.
		bd.insertar("TR_CONDICIONES_ACCIONES", "X_COAC", sqlCoac, aviso, "AVISO_UI", "W");
		bd.insertar("TR_CONDICIONES_ACCIONES", "X_COAC", sqlCoac, cond, "COND_UI", "C");
		String sqlCoTr = "INSERT INTO TR_CONDACC_X_TRANSICIONES (COAC_X_COAC, TXTE_X_TRAN, TXTE_X_TIEV) VALUES (?, ?, ?)";
		bd.insertar("TR_CONDACC_X_TRANSICIONES", "COAC_X_COAC", sqlCoTr, aviso, tran, defProc);
		bd.insertar("TR_CONDACC_X_TRANSICIONES", "COAC_X_COAC", sqlCoTr, cond, tran, defProc);

		TrDefProcedimiento[] defs = api.obtenerDefProcedimientosDefinidos(null, where(TrDefProcedimiento.CAMPO_REFDEFPROC, defProc), null);
		assertEquals(1, defs.length);
		assertEquals("PRUEBA_UI", defs[0].getABREVIATURA());

		TrFase[] fases = api.obtenerDatosFase(new TpoPK(fase1), null, null);
		assertEquals(1, fases.length);
		assertEquals("INICIO_UI", fases[0].getNOMBRE());
		assertEquals("META_UI", fases[0].getMETAFASE().getNOMBRE());

		TrTransicion[] trans = api.obtenerDatosTransicion(new TpoPK(tran), null, null);
		assertEquals(1, trans.length);
		assertEquals("Avanzar a fin", trans[0].getETIQUETALARGA());
		assertEquals("Diez días", trans[0].getPLAZO().getDESCFECHALIMITE());
		assertEquals(new Integer(10), trans[0].getPLAZO().getNUMUNIDADES());

		// For this transition and procedure, only the end phase FIN_UI is returned.
		TrFase[] fin = api.obtenerFasesFinTransicion(new TpoPK(tran), new TpoPK(defProc), null, null);
		assertEquals(1, fin.length);
		assertEquals("FIN_UI", fin[0].getNOMBRE());

		// With type "W" only the warning matches. With a null type both linked rows come back,
		// giving a length of 2. "T" is passed unchanged in both calls.
		TrCondicionAccionAviso[] avisos = api.obtenerCondicionesAccionesAvisos(new TpoPK(defProc), new TpoPK(tran), "T", "W", null, null);
		assertEquals(1, avisos.length);
		assertEquals("AVISO_UI", avisos[0].getNOMBRE());
		assertEquals(2, api.obtenerCondicionesAccionesAvisos(new TpoPK(defProc), new TpoPK(tran), "T", null, null, null).length);
	}

	@Test
	public void expedienteQueNoExiste() throws Exception {
		// A negative key that the fixture never inserts.
		TpoPK noExiste = new TpoPK(new BigDecimal(-1));
		// A missing file behaves differently per call: obtenerDatosExpediente returns null, while
		// obtenerDocumentosExpediente throws with exactly the text of error -20001.
		assertNull(api.obtenerDatosExpediente(noExiste));
		try {
			api.obtenerDocumentosExpediente(noExiste, false, null, null);
			fail();
		} catch (TrException ex) {
			assertEquals(api.obtenerMensajeError(-20001L), ex.getMessage());
		}
		try {
			// With a null transition the call must fail with error code -20003; the check is on
			// the code, not the text.
			api.obtenerFasesFinTransicion(null, noExiste, null, null);
			fail();
		} catch (TrException ex) {
			assertEquals(-20003L, ex.getErrorCode());
		}
	}
}
