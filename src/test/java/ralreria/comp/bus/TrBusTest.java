package ralreria.comp.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import es.wawa.bus.expedienteType.ExpedienteType;
import es.wawa.bus.faseType.FaseType;
import es.wawa.bus.interesadoType.InteresadoType;
import ralreria.bd.Conexion;
import ralreria.bd.CreadorConexion;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoExpediente;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicionPerfil;
import ralreria.bd.trapi.tpo.TrVersionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrConfiguracionBusDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrVersionDefProcedimientoDAO;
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

	private static final TpoPK SISTEMA = new TpoPK(1), PERFIL_USUARIO = new TpoPK(1);

	private TrAPIUI api;
	private Conexion con;
	private TrBus bus;
	private TpoPK defProc, meta, fase1, fase2, tipoExp, inicial, avanzar, idExp;
	private BigDecimal interesado, razon;

	@Before
	public void definirProcedimiento() throws Exception {
		CreadorConexion.setTipoAcceso(3);
		api = TrAPIUIFactory.crearAPIUI("RALRERIA");
		api.establecerUsuarioSistema("USUARIO");
		con = CreadorConexionRalreria.creaConexion("ralreria.conf.perfiles.default");
		TrSistema stma = new TrSistema();
		stma.setREFSTMA(SISTEMA);
		TrDefProcedimiento dp = new TrDefProcedimiento();
		dp.setABREVIATURA("PRUEBA_BUS");
		dp.setDESCRIPCION("Procedimiento informado al bus");
		dp.setSTMA(stma);
		dp.setINFORMAR("S");
		defProc = new TrDefProcedimientoDAO(con).insertarDefProcedimiento(dp);
		TrMetafase mf = new TrMetafase();
		mf.setNOMBRE("META_BUS");
		mf.setSTMA(stma);
		mf.setINFORMAR("S");
		meta = new TrMetafaseDAO(con).insertarMetafase(mf);
		fase1 = fase("INICIO_BUS", stma);
		fase2 = fase("FIN_BUS", stma);
		TrTipoExpediente te = new TrTipoExpediente();
		te.setABREVIATURA("TE_BUS");
		te.setDESCRIPCION("Tipo de expediente informado al bus");
		te.setSTMA(stma);
		tipoExp = new TrTipoExpedienteDAO(con).insertarTipoExpediente(te);
		TrVersionDefProcedimiento ver = new TrVersionDefProcedimiento();
		TrDefProcedimiento dpVer = new TrDefProcedimiento();
		dpVer.setREFDEFPROC(defProc);
		ver.setDEFPROC(dpVer);
		ver.setTIPOEXP(te);
		ver.setFECHAVIGOR(new Timestamp(System.currentTimeMillis()));
		new TrVersionDefProcedimientoDAO(con).insertarVersionDefProcedimiento(ver, new TpoPK(), new TpoPK());
		inicial = transicion("INICIAR_BUS", null, fase1);
		avanzar = transicion("AVANZAR_BUS", fase1, fase2);
		interesado = con.obtenerValorSecuencia("TR_S_INTE");
		razon = con.obtenerValorSecuencia("TR_S_RAIN");
		ejecutar("INSERT INTO TR_INTERESADOS (X_INTE, T_NOMBRE, C_CIWA) VALUES (?, 'Interesado bus', 'CIWA-BUS')", interesado);
		ejecutar("INSERT INTO TR_RAZONES_INTERES (X_RAIN, C_ABREVIATURA, D_RAZON_INTERES, C_NIWA) VALUES (?, 'R_BUS', "
			+ "'Solicitante', 'RI-BUS')", razon);
		con.commit();

		// El sistema 1 se conecta al bus sólo para esta conexión: se lee su componente y se deshace.
		ejecutar("UPDATE GN_SISTEMAS SET V_CONEX_BUS = 'S' WHERE X_STMA = ?", SISTEMA.getPkVal());
		TpoPK idComp = TrConfiguracionBusDAO.obtenerConfiguracionBus(con, SISTEMA).getREFCOMPONENTE();
		con.rollback();
		assertEquals(new TpoPK(6), idComp);
		bus = new TrBus(con, idComp, "USUARIO");
	}

	private TpoPK fase(String nombre, TrSistema stma) throws TrException {
		TrFase f = new TrFase();
		f.setNOMBRE(nombre);
		f.setREFDEFPROC(defProc);
		f.setREFMETAFASE(meta);
		f.setSTMA(stma);
		f.setINFORMAR("S");
		return new TrFaseDAO(con).insertarFase(f);
	}

	private TpoPK transicion(String etiqueta, TpoPK ini, TpoPK fin) throws TrException {
		TrTransicion t = new TrTransicion();
		t.setETIQUETA(etiqueta);
		t.setDESCRIPCION(etiqueta);
		t.setTIPO("N");
		t.setVALIDA("S");
		t.setINFORMAR("S");
		if (ini != null) t.setREFFASEINI(ini);
		t.setREFFASEFIN(fin);
		TrTransicionDefProcedimiento tdp = new TrTransicionDefProcedimiento();
		tdp.setREFDEFPROC(defProc);
		tdp.setTRANSICION(t);
		TpoPK id = new TpoPK();
		new TrTransicionDefProcedimientoDAO(con).insertarTransicionDefProcedimiento(tdp, id, new TpoPK());
		tdp.setREFTRANSICION(id);
		TrTransicionPerfil tp = new TrTransicionPerfil();
		tp.setTRANDEFPROC(tdp);
		tp.setREFPERFILUSU(PERFIL_USUARIO);
		new TrTransicionPerfilDAO(con).insertarTransicionPerfil(tp, new TpoPK(), new TpoPK(), new TpoPK());
		return id;
	}

	private void ejecutar(String sql, Object valor) throws Exception {
		PreparedStatement pstmt = con.getConexion().prepareStatement(sql);
		pstmt.setObject(1, valor);
		pstmt.executeUpdate();
		pstmt.close();
	}

	@After
	public void limpiar() throws Exception {
		try {
			con.rollback();
			if (idExp != null && api.obtenerDatosExpediente(idExp) != null) api.eliminarExpediente(idExp);
		} finally {
			api.cerrarSesion(true);
			TpoPK[] trans = {inicial, avanzar};
			for (int i = 0; i < trans.length; i++) {
				new TrTransicionPerfilDAO(con).eliminarTransicionPerfil(defProc, trans[i], PERFIL_USUARIO);
				new TrTransicionDefProcedimientoDAO(con).eliminarTransicionDefProcedimiento(trans[i], defProc);
			}
			new TrVersionDefProcedimientoDAO(con).eliminarVersionDefProcedimiento(defProc, tipoExp);
			new TrTipoExpedienteDAO(con).eliminarTipoExpediente(tipoExp);
			new TrFaseDAO(con).eliminarFase(fase1);
			new TrFaseDAO(con).eliminarFase(fase2);
			new TrMetafaseDAO(con).eliminarMetafase(meta);
			new TrDefProcedimientoDAO(con).eliminarDefProcedimiento(defProc);
			ejecutar("DELETE FROM TR_INTERESADOS WHERE X_INTE = ?", interesado);
			ejecutar("DELETE FROM TR_RAZONES_INTERES WHERE X_RAIN = ?", razon);
			con.commit();
			con.kill();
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
