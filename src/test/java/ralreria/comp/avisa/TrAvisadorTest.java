/*
 * Sends notices through TrAvisador and checks the recipients recorded by ArServicioWSMemoria, the
 * message row stored in TR_SIM and the error codes for bad input. conectar reserves a fresh case
 * key and asks the helper to delete that case's TR_SIM rows when bd.cerrar runs after each test.
 */
package ralreria.comp.avisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import avisador.client.ArServicioWSMemoria;
import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.tpo.TpoPK;
import ralreria.exception.TrException;

/** Avisos por el servicio configurado (@VISADOR). crearMensajeAviso confirma su mensaje, que se borra al acabar. */
public class TrAvisadorTest {

	private final PruebasBD bd = new PruebasBD();
	private final Conexion con = bd.con;
	private TrAvisador avisador;
	private BigDecimal expe;

	@Before
	public void conectar() throws Exception {
		avisador = new TrAvisador(con);
		// The case key only comes from the sequence; no TR_EXPEDIENTES row is inserted for it.
		expe = bd.secuencia("TR_S_EXPE");
		// Registered before any test writes, so rows left by crearMensajeAviso are removed even
		// when an assertion fails.
		bd.borrarAlCerrar("TR_SIM", "EXPE_X_EXPE", expe);
	}

	@After
	public void borrar() throws Exception {
		bd.cerrar();
	}

	@Test
	public void avisoAUsuariosGruposYCorreos() throws Exception {
		// The null in the user array is dropped. Recipients come out as users, then groups, then
		// mail addresses, each in input order.
		avisador.crearAviso("Asunto", "Texto", "A", 1, 2, new String[] {"USUARIO", null, "ralreria"}, new String[] {"TRAMITADORES"},
				new String[] {"usuario@correo.example"});
		assertEquals(Arrays.asList("USUARIO", "ralreria", "TRAMITADORES", "usuario@correo.example"),
				ArServicioWSMemoria.destinatariosUltimoAviso());
	}

	@Test
	public void mensajeAvisoQuedaRegistrado() throws Exception {
		// The message must leave exactly one TR_SIM row for the case, with priority "A", sender
		// "ralreria", receiver "USUARIO" and L_LEIDO "N".
		avisador.crearMensajeAviso("Plazo", "El plazo vence mañana", "A", 1, 1, "USUARIO", new TpoPK(expe));
		PreparedStatement ps = con.getConexion().prepareStatement(
				"SELECT T_MENSAJE, V_PRIORIDAD, USUA_C_USU_ENV, USUA_C_USU_REC, L_LEIDO FROM TR_SIM WHERE EXPE_X_EXPE = ?");
		ps.setBigDecimal(1, expe);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("El plazo vence mañana", rs.getString(1));
		assertEquals("A", rs.getString(2));
		assertEquals("ralreria", rs.getString(3));
		assertEquals("USUARIO", rs.getString(4));
		assertEquals("N", rs.getString(5));
		assertFalse(rs.next());
		ps.close();
	}

	@Test
	public void avisoSinAsunto() throws Exception {
		try {
			// An empty subject is rejected with -20406.
			avisador.crearAviso("", "Texto", "A", 1, 1, new String[] {"USUARIO"}, null, null);
			fail();
		} catch (TrException e) {
			assertEquals(-20406, e.getErrorCode());
		}
	}

	@Test
	public void correoNoValidoLoRechazaElServicio() throws Exception {
		try {
			// A mail address without "@" is rejected with -20410.
			avisador.crearAviso("Asunto", "Texto", "A", 1, 1, null, null, new String[] {"sin-arroba"});
			fail();
		} catch (TrException e) {
			assertEquals(-20410, e.getErrorCode());
		}
	}
}
