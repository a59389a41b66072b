/*
 * Drives one file through a two-phase procedure from start to finish with the UI API.
 * definirProcedimiento writes the definition through the PruebasBD helpers and the condition DAOs
 * on the helper connection, then commits so the API's own session can read it. The test creates
 * the file, applies the initial transition, and compares the transitions offered with and without
 * condition evaluation. It then fails on the blocked transition, advances, and deletes the file
 * together with its relation and interested party. limpiar deletes the file if it still exists,
 * rolls back the helper connection, and removes both conditions and their links.
 */
package ralreria.bd.trapi.trapiui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrCondicionTransicion;
import ralreria.bd.trapi.tpo.TrExpedienteFase;
import ralreria.bd.trapi.tpo.TrRelacionExpediente;
import ralreria.bd.trapi.tpo.dao.TrCondicionDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrExpedienteFaseDAO;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrFaseActualExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.trapiui.tpo.TrMensajeCondicionAccion;
import ralreria.bd.trapi.trapiui.tpo.TrTransicion;
import ralreria.exception.TrException;

/**
 * Tramitación de un expediente a través de la factoría, sobre la base de datos local: un
 * procedimiento de dos fases escrito con los DAO de definición, con una transición inicial y dos
 * de la primera fase a la segunda, una con una condición que se cumple y otra con una que no.
 */
public class TrAPIUIWorkflowTest {

	private TrAPIUI api;
	private final PruebasBD bd = new PruebasBD();
	private final Conexion con = bd.con; // conexión aparte para definir el procedimiento y comprobar las tablas
	/**
	 * Fixture keys shared by setup, the test and cleanup. idExp stays null until crearExpediente
	 * succeeds, and limpiar checks for that.
	 */
	private TpoPK defProc, fase1, fase2, inicial, avanzar, bloqueada, condSi, condNo, idExp;

	@Before
	public void definirProcedimiento() throws Exception {
		api = TrAPIUIFactory.crearAPIUI("RALRERIA");
		assertNotNull(api);
		api.establecerUsuarioSistema("USUARIO");
		defProc = bd.procedimiento("WF", "Procedimiento de prueba de la tramitación", null, null, null);
		fase1 = bd.fase("INICIO_WF");
		fase2 = bd.fase("FIN_WF");
		// A null start phase makes INICIAR_WF the initial transition, the only one offered to a
		// file that has no phase.
		inicial = bd.transicion("INICIAR_WF", null, fase1);
		avanzar = bd.transicion("AVANZAR_WF", fase1, fase2);
		bloqueada = bd.transicion("BLOQUEADA_WF", fase1, fase2);
		// condSi always holds (1 = 1) and carries only an OK message. condNo never holds (1 = 0)
		// and carries only a failure message, which the blocked transition's error must end with.
		condSi = condicion("SI_WF", "1 = 1", avanzar, "Se cumple", null);
		condNo = condicion("NO_WF", "1 = 0", bloqueada, null, "No se cumple");
		// Commits so the API, working on a different connection, can see the definition.
		con.commit();
	}

	/** Condición obligatoria de la transición: una expresión SQL (compleja). */
	private TpoPK condicion(String nombre, String expresion, TpoPK tran, String ok, String noOk) throws TrException {
		// Creates a complex SQL condition for the system and links it to the transition for this
		// procedure as mandatory, with the given messages. Returns the condition key, which
		// limpiar uses to unlink and delete it.
		TrCondicion c = new TrCondicion();
		c.setNOMBRE(nombre);
		c.setCOMPLEJA("S");
		c.setEXPRESION(expresion);
		c.setREFSTMA(PruebasBD.SISTEMA);
		TpoPK id = new TrCondicionDAO(con).insertarCondicion(c);
		TrCondicionTransicion ct = new TrCondicionTransicion();
		ct.setREFCONDICION(id);
		ct.setREFTRANSICION(tran);
		ct.setREFDEFPROC(defProc);
		ct.setOBLIGATORIA("S");
		ct.setMENSAJEOK(ok);
		ct.setMENSAJENOOK(noOk);
		new TrCondicionTransicionDAO(con).insertarCondicionTransicion(ct, new TpoPK(), new TpoPK(), new TpoPK());
		return id;
	}

	@After
	public void limpiar() throws Exception {
		try {
			// Deletes the file through the API only if it was created and still exists, because
			// the test may already have deleted it; the finally block runs either way.
			if (idExp != null && api.obtenerDatosExpediente(idExp) != null) api.eliminarExpediente(idExp);
		} finally {
			api.cerrarSesion(true);
			// Rolls back any uncommitted work on the helper connection, then deletes the link rows
			// before the conditions that those rows reference through REFCONDICION.
			con.rollback();
			new TrCondicionTransicionDAO(con).eliminarCondicionTransicion(condSi, avanzar, defProc);
			new TrCondicionTransicionDAO(con).eliminarCondicionTransicion(condNo, bloqueada, defProc);
			new TrCondicionDAO(con).eliminarCondicion(condSi);
			new TrCondicionDAO(con).eliminarCondicion(condNo);
			bd.cerrar();
		}
	}

	/**
	 * Counts the rows of tabla whose columna equals id. Only fixed table and column names from
	 * this class are concatenated into the SQL.
	 */
	private int contar(String tabla, String columna, TpoPK id) throws Exception {
		return ((Number) bd.consultar("SELECT COUNT(*) FROM " + tabla + " WHERE " + columna + " = ?", id).get(0)).intValue();
	}

	/**
	 * Asks for the transitions allowed from idFase for the current file. With evaluar false,
	 * conditions are not evaluated, so transitions blocked by a condition are listed too.
	 */
	private TrTransicion[] permitidas(TpoPK idFase, boolean evaluar) throws TrException {
		return api.obtenerTransicionesPermitidas(idFase, defProc, idExp, null, "S", evaluar, null, null);
	}

	@Test
	public void tramitaUnExpedienteDeFaseEnFase() throws Exception {
		idExp = api.crearExpediente(null, defProc, null, "EXP-WF-1", "Expediente de prueba", "Alta", null, null);
		TrExpediente exp = api.obtenerDatosExpediente(idExp);
		assertEquals("EXP-WF-1", exp.getNUMEXP());
		assertEquals(defProc, exp.getDEFPROC().getREFDEFPROC());
		// A newly created file has no current phase until a transition is applied.
		assertEquals(0, api.obtenerFaseActualExpediente(idExp, null, null).length);

		// Sin fase (como TrServicioWS.altaExpediente): la transición inicial.
		TrTransicion[] iniciales = permitidas(new TpoPK(), true);
		assertEquals(1, iniciales.length);
		assertEquals(inicial, iniciales[0].getREFTRANSICION());
		// Applies the initial transition with no source phase and the observation "Entrada".
		api.tramitarExpediente(idExp, null, inicial, defProc, null, null, null, "Entrada", false);

		TrFaseActualExpediente[] actuales = api.obtenerFaseActualExpediente(idExp, null, null);
		assertEquals(1, actuales.length);
		assertEquals(fase1, actuales[0].getFASE().getREFFASE());
		assertEquals("INICIO_WF", actuales[0].getFASE().getNOMBRE());
		assertEquals("META_WF", actuales[0].getFASE().getMETAFASE().getNOMBRE());
		assertEquals(defProc, actuales[0].getFASE().getDEFPROC().getREFDEFPROC());
		assertEquals(inicial, actuales[0].getREFTRANSICION());
		assertEquals("USUARIO", actuales[0].getUSUARIO());
		assertEquals("Usuario de prueba", actuales[0].getNOMBREUSU());
		assertEquals("N", actuales[0].getABIERTAEVENTO());
		// Once the file has a phase, the initial transition is no longer offered.
		assertEquals(0, permitidas(new TpoPK(), true).length);

		// La transición bloqueada por su condición sólo sale si no se evalúan las condiciones.
		assertEquals(2, permitidas(fase1, false).length);
		TrTransicion[] trans = permitidas(fase1, true);
		assertEquals(1, trans.length);
		assertEquals(avanzar, trans[0].getREFTRANSICION());
		assertEquals("AVANZAR_WF", trans[0].getETIQUETA());
		assertEquals(0, permitidas(fase2, true).length);
		try {
			// Using the blocked transition must fail with code -20130, and the message must end
			// with condNo's failure text.
			api.tramitarExpediente(idExp, fase1, bloqueada, defProc, null, null, null, null, false);
			fail();
		} catch (TrException ex) {
			assertEquals(-20130L, ex.getErrorCode());
			assertTrue(ex.getMessage(), ex.getMessage().endsWith("No se cumple"));
		}

		// A successful advance returns one message for the condition that was checked: condSi's
		// name, its OK text and type "C".
		TrMensajeCondicionAccion[] mensajes = api.tramitarExpediente(idExp, fase1, avanzar, defProc, null, null, null,
			"Avance", false);
		assertEquals(1, mensajes.length);
		assertEquals("SI_WF", mensajes[0].getNOMBRE());
		assertEquals("Se cumple", mensajes[0].getMENSAJE());
		assertEquals("C", mensajes[0].getTIPO());

		actuales = api.obtenerFaseActualExpediente(idExp, null, null);
		assertEquals(1, actuales.length);
		assertEquals(fase2, actuales[0].getFASE().getREFFASE());
		assertEquals(avanzar, actuales[0].getREFTRANSICION());
		assertEquals("Avance", actuales[0].getOBSERVACIONES());
		// Reads the file's phase stays directly through the DAO in ascending key order. The phase
		// 1 stay has an exit date; the phase 2 stay is still open and points to the first as its
		// parent, as does the current-phase record.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrExpedienteFase.CAMPO_REFEXP, OperadorWhere.OP_IGUAL, idExp.toString());
		ClausulaOrderBy orden = new ClausulaOrderBy();
		orden.addExpresion(TrExpedienteFase.CAMPO_REFEXPXFAS, OperadorOrderBy.ASCENDENTE);
		TrExpedienteFase[] estancias = new TrExpedienteFaseDAO(con).obtenerExpedientesFase(where, orden);
		assertEquals(2, estancias.length);
		assertEquals(fase1, estancias[0].getFASE().getREFFASE());
		assertNotNull(estancias[0].getFECHASALIDA());
		assertNull(estancias[1].getFECHASALIDA());
		assertEquals(estancias[0].getREFEXPXFAS(), estancias[1].getREFEXPXFASPADRE());
		assertEquals(estancias[0].getREFEXPXFAS(), actuales[0].getREFFASEPADRE());

		// Desde la fase que ya dejó no se puede tramitar.
		try {
			// The file has left phase 1, so the same transition now fails, and the message equals
			// the plain text of -20130 with no condition message added.
			api.tramitarExpediente(idExp, fase1, avanzar, defProc, null, null, null, null, false);
			fail();
		} catch (TrException ex) {
			assertEquals(api.obtenerMensajeError(-20130L), ex.getMessage());
		}

		// Lo que cuelga del expediente se borra con él.
		TrRelacionExpediente rel = new TrRelacionExpediente();
		TrComponente comp = new TrComponente();
		comp.setREFCOMPONENTE(new TpoPK(1));
		rel.setCOMPONENTE(comp);
		rel.setNUMEXP("EXT-1");
		rel.setTITULOEXP("Expediente externo");
		assertNotNull(api.insertarRelacionExpediente(idExp, rel));
		assertEquals(1, api.obtenerRelacionesExpediente(idExp, null, null).length);
		BigDecimal interesado = (BigDecimal) bd.insertar("TR_INTERESADOS", "X_INTE", "INSERT INTO TR_INTERESADOS (X_INTE, "
			+ "T_NOMBRE, C_CIWA) VALUES (?, 'Interesado WF', 'CIWA-WF')", bd.secuencia("TR_S_INTE"));
		BigDecimal razon = (BigDecimal) bd.insertar("TR_RAZONES_INTERES", "X_RAIN", "INSERT INTO TR_RAZONES_INTERES (X_RAIN, "
			+ "C_ABREVIATURA, D_RAZON_INTERES) VALUES (?, 'R_WF', 'Razón WF')", bd.secuencia("TR_S_RAIN"));
		TrInteresado inte = new TrInteresado();
		inte.setREFINTERESADO(new TpoPK(interesado));
		api.insertarInteresadoExpediente(idExp, new TpoPK(razon), inte, null, "Solicitante");
		assertEquals(1, api.obtenerInteresadosExpediente(idExp, null, null, null, null).length);

		// After deletion, every dependent table must have zero rows for the file, showing that
		// eliminarExpediente removes them along with it.
		api.eliminarExpediente(idExp);
		assertNull(api.obtenerDatosExpediente(idExp));
		assertEquals(0, contar("TR_EXPEDIENTES", "X_EXPE", idExp));
		assertEquals(0, contar("TR_CAMBIOS_EVOLEXPS", "EXPE_X_EXPE", idExp));
		assertEquals(0, contar("TR_EXPEDIENTES_EN_FASE", "EXPE_X_EXPE", idExp));
		assertEquals(0, contar("TR_RELACIONES_EXPEDIENTE", "EXPE_X_EXPE", idExp));
		assertEquals(0, contar("TR_INTERESADOS_EXPEDIENTE", "EXPE_X_EXPE", idExp));
	}
}
