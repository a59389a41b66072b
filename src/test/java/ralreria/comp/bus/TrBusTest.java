package ralreria.comp.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import es.wawa.bus.expedienteType.ExpedienteType;
import es.wawa.bus.faseType.FaseType;
import es.wawa.bus.interesadoType.InteresadoType;
import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.dao.TrConfiguracionBusDAO;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.trapiui.TrAPIUIFactory;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.exception.TrException;

/**
 * Bus w@ndA (componente del sistema 1 en la base de datos local, atendido por el sustituto de stubs/)
 * informado de un expediente tramitado con la factoría: su alta, su cambio de fase y su borrado. El
 * procedimiento, sus fases, su metafase y sus transiciones se marcan como informables.
 */
public class TrBusTest {

	private TrAPIUI api;
	private final PruebasBD bd = new PruebasBD();
	private final Conexion con = bd.con;
	private TrBus bus;
	private TpoPK defProc, fase1, inicial, avanzar, idExp;
	private BigDecimal interesado, razon;

	@Before
	public void definirProcedimiento() throws Exception {
		api = TrAPIUIFactory.crearAPIUI("RALRERIA");
		api.establecerUsuarioSistema("USUARIO");
		defProc = bd.procedimiento("BUS", "Procedimiento informado al bus", null, null, "S");
		fase1 = bd.fase("INICIO_BUS");
		inicial = bd.transicion("INICIAR_BUS", null, fase1);
		avanzar = bd.transicion("AVANZAR_BUS", fase1, bd.fase("FIN_BUS"));
		interesado = (BigDecimal) bd.insertar("TR_INTERESADOS", "X_INTE", "INSERT INTO TR_INTERESADOS (X_INTE, T_NOMBRE, "
			+ "C_CIWA) VALUES (?, 'Interesado bus', 'CIWA-BUS')", bd.secuencia("TR_S_INTE"));
		razon = (BigDecimal) bd.insertar("TR_RAZONES_INTERES", "X_RAIN", "INSERT INTO TR_RAZONES_INTERES (X_RAIN, "
			+ "C_ABREVIATURA, D_RAZON_INTERES, C_NIWA) VALUES (?, 'R_BUS', 'Solicitante', 'RI-BUS')", bd.secuencia("TR_S_RAIN"));

		// El sistema 1 se conecta al bus sólo para esta conexión: se lee su componente y se deshace.
		bd.ejecutar("UPDATE GN_SISTEMAS SET V_CONEX_BUS = 'S' WHERE X_STMA = ?", PruebasBD.SISTEMA);
		TpoPK idComp = TrConfiguracionBusDAO.obtenerConfiguracionBus(con, PruebasBD.SISTEMA).getREFCOMPONENTE();
		con.rollback();
		assertEquals(new TpoPK(6), idComp);
		bus = new TrBus(con, idComp, "USUARIO");
	}

	@After
	public void limpiar() throws Exception {
		try {
			con.rollback();
			if (idExp != null && api.obtenerDatosExpediente(idExp) != null) api.eliminarExpediente(idExp);
		} finally {
			api.cerrarSesion(true);
			bd.cerrar();
		}
	}

	@Test
	public void informaAltaCambioDeFaseYBorrado() throws Exception {
		idExp = api.crearExpediente(null, defProc, null, "EXP-BUS-1", "Expediente del bus", "Alta", null, null);
		api.tramitarExpediente(idExp, null, inicial, defProc, null, null, null, "Entrada", false);
		TrInteresado inte = new TrInteresado();
		inte.setREFINTERESADO(new TpoPK(interesado));
		api.insertarInteresadoExpediente(idExp, new TpoPK(razon), inte, null, "Solicitante");
		assertNull(bus.consultarExpediente(idExp));

		bus.informarExpediente(idExp);
		con.commit();
		ExpedienteType exp = bus.consultarExpediente(idExp);
		assertEquals("EXP-BUS-1", exp.getNumeroExpediente());
		assertEquals("Expediente del bus", exp.getTitulo());
		assertEquals(TrBus.ESTADO_EXP_ABIERTO, exp.getEstado());
		InteresadoType[] interesados = exp.getInteresados().getInteresado();
		assertEquals(1, interesados.length);
		assertEquals("CIWA-BUS", interesados[0].getCiwa());
		assertEquals("RI-BUS", interesados[0].getRazonInteres());
		assertEquals(1, exp.getFases().length);
		String exef1 = exp.getFases()[0].getIdFase();
		assertEquals(TrBus.ESTADO_FASE_ABIERTA, exp.getFases()[0].getEstado());

		// Cambio de fase: se cierra la primera estancia y se abre la de la segunda fase.
		api.tramitarExpediente(idExp, fase1, avanzar, defProc, null, null, null, "Avance", false);
		bus.informarExpediente(idExp);
		con.commit();
		FaseType[] fases = bus.consultarExpediente(idExp).getFases();
		assertEquals(2, fases.length);
		assertEquals(exef1, fases[0].getIdFase());
		assertEquals(TrBus.ESTADO_FASE_CERRADA, fases[0].getEstado());
		String exef2 = fases[1].getIdFase();
		assertEquals(TrBus.ESTADO_FASE_ABIERTA, fases[1].getEstado());
		HashMap informadas = new TrBusDAO(con).obtenerExpedientesEnFaseExp(idExp);
		assertEquals(exef1 + ";S;S", informadas.get(exef1));
		assertEquals(exef2 + ";S;N", informadas.get(exef2));

		bus.informarBorradoExpediente(idExp);
		assertNull(bus.consultarExpediente(idExp));
		// El bus ya no lo tiene: un segundo borrado lo rechaza y llega como TrException.
		try {
			bus.informarBorradoExpediente(idExp);
			fail();
		} catch (TrException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("[Bus w@ndA] Id.Expediente: " + idExp + " # [ErrorBus] *EXP-0002*"));
		}
		api.eliminarExpediente(idExp);
		assertNull(api.obtenerDatosExpediente(idExp));
	}
}
