package ralreria.ws.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.message.RPCParam;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import es.ieci.warda.Anexo;
import es.ieci.warda.Documento;
import es.ieci.warda.Firma;
import es.ieci.warda.Interesado;
import ralreria.bd.Conexion;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoExpediente;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicionPerfil;
import ralreria.bd.trapi.tpo.TrVersionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrVersionDefProcedimientoDAO;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.trapiui.TrAPIUIFactory;
import ralreria.comp.ralreria.TrRalreria;
import ralreria.servlet.ServidorPruebas;
import ralreria.exception.TrException;
import ralreria.ws.cliente.TrServicioWS;
import ralreria.ws.cliente.TrServicioWSServiceLocator;
import ralreria.ws.tpo.BusObject;
import ralreria.ws.tpo.TrDatoContacto;
import ralreria.ws.tpo.TrDatosExpediente;
import ralreria.ws.tpo.TrExpedienteRelacionado;
import ralreria.ws.tpo.TrFaseActual;
import ralreria.ws.tpo.TrInteresadoExpediente;
import ralreria.ws.tpo.TrMensajeCondicionAccion;
import ralreria.ws.tpo.TrProcedimiento;
import ralreria.ws.tpo.TrTransicionPosible;

/**
 * TrServicioWS y WSwardA por SOAP en un Jetty con la aplicación (web.xml y server-config.wsdd), sobre
 * un procedimiento de la base de datos local: inicio, dos fases y una transición de cierre sin fase.
 */
public class TrServicioWSTest {

	private static final TpoPK SISTEMA = new TpoPK(1), PERFIL_USUARIO = new TpoPK(1);

	private static ServidorPruebas servidor;
	private static String base;

	private Conexion con; // conexión aparte para definir el procedimiento y comprobar las tablas
	private TrServicioWS ws;
	private String codProc, numExp;
	private TpoPK defProc, meta, fase1, fase2, tipoExp, inicial, avanzar, cerrar;
	private BigDecimal interesado, razon, tipoDoc, componente;
	private ArrayList borrar = new ArrayList(); // {sql, id}, en orden inverso de borrado

	@BeforeClass
	public static void arrancar() throws Exception {
		servidor = new ServidorPruebas();
		base = servidor.url;
	}

	@AfterClass
	public static void parar() throws Exception {
		servidor.parar();
	}

	@Before
	public void definirProcedimiento() throws Exception {
		ws = new TrServicioWSServiceLocator().getTrServicioWS(new URL(base + "/services/TrServicioWS"));
		CreadorConexionRalreria.setTipoAcceso(3);
		con = CreadorConexionRalreria.creaConexion("ralreria.conf.perfiles.default");
		TrSistema stma = new TrSistema();
		stma.setREFSTMA(SISTEMA);

		codProc = "WS" + System.currentTimeMillis() % 100000000;
		numExp = "EXP-" + codProc;
		TrDefProcedimiento dp = new TrDefProcedimiento();
		dp.setABREVIATURA("PRUEBA_WS");
		dp.setDESCRIPCION("Procedimiento de prueba de los servicios web");
		dp.setCODWANDA(codProc);
		dp.setSTMA(stma);
		defProc = new TrDefProcedimientoDAO(con).insertarDefProcedimiento(dp);
		TrMetafase mf = new TrMetafase();
		mf.setNOMBRE("META_WS");
		mf.setDESCRIPCION("Metafase de los servicios web");
		mf.setSTMA(stma);
		meta = new TrMetafaseDAO(con).insertarMetafase(mf);
		fase1 = fase("INICIO_WS", stma);
		fase2 = fase("TRAMITE_WS", stma);
		TrTipoExpediente te = new TrTipoExpediente();
		te.setABREVIATURA("TE_WS");
		te.setDESCRIPCION("Tipo de expediente de prueba");
		te.setSTMA(stma);
		tipoExp = new TrTipoExpedienteDAO(con).insertarTipoExpediente(te);
		TrVersionDefProcedimiento ver = new TrVersionDefProcedimiento();
		TrDefProcedimiento dpVer = new TrDefProcedimiento();
		dpVer.setREFDEFPROC(defProc);
		ver.setDEFPROC(dpVer);
		ver.setTIPOEXP(te);
		ver.setFECHAVIGOR(new Timestamp(System.currentTimeMillis()));
		new TrVersionDefProcedimientoDAO(con).insertarVersionDefProcedimiento(ver, new TpoPK(), new TpoPK());
		inicial = transicion("INICIAR_WS", null, fase1);
		avanzar = transicion("AVANZAR_WS", fase1, fase2);
		cerrar = transicion("CERRAR_WS", fase2, null);

		razon = (BigDecimal) insertar("TR_RAZONES_INTERES", "X_RAIN", "INSERT INTO TR_RAZONES_INTERES (X_RAIN, "
			+ "C_ABREVIATURA, D_RAZON_INTERES, C_NIWA) VALUES (?, 'SOL_WS', 'Solicitante', ?)", sec("TR_S_RAIN"),
			"RAIN-" + codProc);
		tipoDoc = (BigDecimal) insertar("TR_TIPOS_DOCUMENTOS", "X_TIDO", "INSERT INTO TR_TIPOS_DOCUMENTOS (X_TIDO, "
			+ "C_NOMBRE, T_ETIQUETA, V_INC_GEN, V_MODOGEN, L_MULTIPLE, STMA_X_STMA, C_NIWA) VALUES (?, 'DOC_WS', "
			+ "'Solicitud', 'I', 'O', 'N', 1, ?)", sec("TR_S_TIDO"), "TIDO-" + codProc);
		// Provincia, municipio y tipo de vía de los datos de contacto.
		insertar("GN_PROVINCIAS", "C_PROVINCIA", "INSERT INTO GN_PROVINCIAS (C_PROVINCIA, D_PROVINCIA) VALUES (?, "
			+ "'Provincia WS')", "P" + codProc);
		insertar("GN_MUNICIPIOS", "C_MUNICIPIO", "INSERT INTO GN_MUNICIPIOS (C_MUNICIPIO, D_MUNICIPIO, PROV_C_PROVINCIA) "
			+ "VALUES (?, 'Municipio WS', ?)", "M" + codProc, "P" + codProc);
		insertar("GN_TIPOS_VIA", "C_TIPO_VIA", "INSERT INTO GN_TIPOS_VIA (C_TIPO_VIA, D_TIPO_VIA, C_NIWA) VALUES (?, "
			+ "'Calle', ?)", "V" + codProc, "VIA-" + codProc);

		// El interesado, con sus datos de contacto por defecto.
		BigDecimal daco = (BigDecimal) insertar("TR_DATOS_CONTACTO", "X_DACO", "INSERT INTO TR_DATOS_CONTACTO (X_DACO, "
			+ "MUNI_C_MUNICIPIO, MUNI_C_PROVINCIA, TIVA_C_TIPO_VIA, T_NOMBRE_VIA, C_POSTAL, T_EMAIL) VALUES (?, ?, ?, ?, "
			+ "'Mayor', 41001, 'ana@example.org')", sec("TR_S_DACO"), "M" + codProc, "P" + codProc, "V" + codProc);
		interesado = (BigDecimal) insertar("TR_INTERESADOS", "X_INTE", "INSERT INTO TR_INTERESADOS (X_INTE, T_NOMBRE, "
			+ "T_APELLIDO1, C_CIWA, DACO_X_DACO) VALUES (?, 'Ana', 'Ruiz', ?, ?)", sec("TR_S_INTE"), "CIWA-" + codProc, daco);

		// La componente TREW@ de TrRalreria: este mismo servicio, en el puerto de la prueba.
		componente = (BigDecimal) insertar("TR_COMPONENTES", "X_COMP", "INSERT INTO TR_COMPONENTES (X_COMP, C_NOMBRE, "
			+ "D_DESCRIPCION, T_DIRECCION_IP, C_NIWA) VALUES (?, ?, 'Tramitador por servicios web', '127.0.0.1', 99)",
			sec("TR_S_COMP"), TrRalreria.TR_COMP);
		String[][] datos = {{"PROTOCOLO", "http"}, {"PUERTO", base.substring(base.lastIndexOf(':') + 1)},
			{"RUTA", "/services/TrServicioWS"}, {"ROL", "TRAMITADOR"}, {"TIMEOUT", "30000"}};
		for (int i = 0; i < datos.length; i++)
			insertar("TR_DATOS_COMPONENTE", "X_DATC", "INSERT INTO TR_DATOS_COMPONENTE (X_DATC, COMP_X_COMP, "
				+ "C_ATRIBUTO, T_VALOR) VALUES (?, ?, ?, ?)", sec("TR_S_DATC"), componente, datos[i][0], datos[i][1]);
		con.commit();
	}

	private TpoPK fase(String nombre, TrSistema stma) throws TrException {
		TrFase f = new TrFase();
		f.setNOMBRE(nombre);
		f.setDESCRIPCION("Fase " + nombre);
		f.setREFDEFPROC(defProc);
		f.setREFMETAFASE(meta);
		f.setSTMA(stma);
		return new TrFaseDAO(con).insertarFase(f);
	}

	/** Transición del procedimiento (sin fase final: cierra el expediente), tramitable por TR_R_USUARIO. */
	private TpoPK transicion(String etiqueta, TpoPK ini, TpoPK fin) throws TrException {
		ralreria.bd.trapi.tpo.TrTransicion t = new ralreria.bd.trapi.tpo.TrTransicion();
		t.setETIQUETA(etiqueta);
		t.setDESCRIPCION(etiqueta);
		t.setTIPO("N");
		t.setVALIDA("S");
		if (ini != null) t.setREFFASEINI(ini);
		if (fin != null) t.setREFFASEFIN(fin);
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

	/** Inserta la fila (el primer valor es su clave) y apunta su borrado. */
	private Object insertar(String tabla, String clave, String sql, Object... valores) throws Exception {
		ejecutar(sql, valores);
		borrar.add(new Object[] {"DELETE FROM " + tabla + " WHERE " + clave + " = ?", valores[0]});
		return valores[0];
	}

	private BigDecimal sec(String secuencia) throws Exception {
		return con.obtenerValorSecuencia(secuencia);
	}

	@After
	public void limpiar() throws Exception {
		TrAPIUI api = TrAPIUIFactory.crearAPIUI("RALRERIA");
		try {
			api.establecerUsuarioSistema("USUARIO");
			ArrayList exps = consultar("SELECT X_EXPE FROM TR_EXPEDIENTES WHERE T_NUM_EXP = ?", numExp);
			for (int i = 0; i < exps.size(); i++) {
				TpoPK idExp = new TpoPK((BigDecimal) exps.get(i));
				ArrayList dacos = consultar("SELECT DACO_X_DACO FROM TR_INTERESADOS_EXPEDIENTE WHERE EXPE_X_EXPE = ?", idExp.getPkVal());
				for (int j = 0; j < dacos.size(); j++)
					borrar.add(new Object[] {"DELETE FROM TR_DATOS_CONTACTO WHERE X_DACO = ?", dacos.get(j)});
				api.eliminarExpediente(idExp);
			}
		} finally {
			api.cerrarSesion(true);
			con.rollback();
			TpoPK[] trans = {inicial, avanzar, cerrar};
			for (int i = 0; i < trans.length; i++) {
				if (trans[i] == null) continue;
				new TrTransicionPerfilDAO(con).eliminarTransicionPerfil(defProc, trans[i], PERFIL_USUARIO);
				new TrTransicionDefProcedimientoDAO(con).eliminarTransicionDefProcedimiento(trans[i], defProc);
			}
			if (tipoExp != null) {
				new TrVersionDefProcedimientoDAO(con).eliminarVersionDefProcedimiento(defProc, tipoExp);
				new TrTipoExpedienteDAO(con).eliminarTipoExpediente(tipoExp);
			}
			if (fase1 != null) new TrFaseDAO(con).eliminarFase(fase1);
			if (fase2 != null) new TrFaseDAO(con).eliminarFase(fase2);
			if (meta != null) new TrMetafaseDAO(con).eliminarMetafase(meta);
			if (defProc != null) new TrDefProcedimientoDAO(con).eliminarDefProcedimiento(defProc);
			for (int i = borrar.size() - 1; i >= 0; i--) {
				Object[] b = (Object[]) borrar.get(i);
				ejecutar((String) b[0], b[1]);
			}
			con.commit();
			con.kill();
		}
	}

	private void ejecutar(String sql, Object... valores) throws Exception {
		PreparedStatement pstmt = con.getConexion().prepareStatement(sql);
		for (int i = 0; i < valores.length; i++) pstmt.setObject(i + 1, valores[i]);
		pstmt.executeUpdate();
		pstmt.close();
	}

	/** La primera columna de las filas de la consulta. */
	private ArrayList consultar(String sql, Object valor) throws Exception {
		PreparedStatement pstmt = con.getConexion().prepareStatement(sql);
		pstmt.setObject(1, valor);
		ResultSet rs = pstmt.executeQuery();
		ArrayList res = new ArrayList();
		while (rs.next()) res.add(rs.getObject(1));
		pstmt.close();
		return res;
	}

	private static BusObject bus(String primitiva) {
		BusObject bo = new BusObject();
		bo.setNombrePrimitiva(primitiva);
		bo.setUsuario("USUARIO");
		bo.setIdComponente(1); // el componente RALRERIA de los datos iniciales: relaciones externas
		return bo;
	}

	/** Una operación de WSwardA, por RPC con los tipos del archivo de documentos. */
	private static Object llamarWarda(String operacion, String usuario, String id) throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL(base + "/services/WSwardA"));
		call.setOperationName(new QName("http://server.ws.ralreria", operacion));
		Class[] tipos = {es.ieci.warda.BusObject.class, Documento.class, Anexo.class, Firma.class, Interesado.class};
		for (int i = 0; i < tipos.length; i++) {
			QName qn = new QName("http://warda.ieci.es", tipos[i].getSimpleName());
			call.registerTypeMapping(tipos[i], qn, new BeanSerializerFactory(tipos[i], qn),
				new BeanDeserializerFactory(tipos[i], qn), false);
		}
		es.ieci.warda.BusObject bo = new es.ieci.warda.BusObject();
		bo.setNombrePrimitiva("WANWAR_" + operacion);
		bo.setUsuario(usuario);
		return call.invoke(new Object[] {new RPCParam("busObject", bo), new RPCParam(
			operacion.equals("consultarDocumentoCabecera") ? "idDocumento" : "idAnexo", id)});
	}

	private static void assertFault(String codigo, AxisFault f) {
		assertEquals(f.dumpToString(), codigo, f.getFaultCode().getLocalPart());
	}

	@Test
	public void tramitaUnExpedientePorSoap() throws Exception {
		TrProcedimiento[] procs = ws.consultarProcedimientos(bus("WANTRE_ConsultarProcedimientos"), codProc, null, null);
		assertEquals(1, procs.length);
		assertEquals(codProc, procs[0].getIdProcedimiento());
		assertEquals("Procedimiento de prueba de los servicios web", procs[0].getNombreProcedimiento());
		assertEquals("RALRERIA", procs[0].getSistema());

		// Alta con un interesado (con razón de interés y datos de contacto para el expediente) y un expediente externo relacionado.
		TrInteresadoExpediente inte = new TrInteresadoExpediente();
		inte.setCiwaInteresado("CIWA-" + codProc);
		inte.setIdRazonInteres("RAIN-" + codProc);
		inte.setObservaciones("Presenta la solicitud");
		TrDatoContacto dc = new TrDatoContacto();
		dc.setTipoVia("VIA-" + codProc);
		dc.setCodMunicipio("M" + codProc);
		dc.setCodProvincia("P" + codProc);
		dc.setEmail("ana.solicitud@example.org");
		dc.setNombreVia("Nueva");
		dc.setNumero(new Integer(3));
		inte.setDatoContacto(dc);
		TrExpedienteRelacionado rel = new TrExpedienteRelacionado();
		rel.setNumero("EXT-1");
		rel.setTitulo("Expediente de origen");
		rel.setTipoRelacion("ORIGEN");
		BigDecimal id = ws.altaExpediente(bus("WANTRE_AltaExpediente"), codProc, numExp, "Solicitud por servicio web",
			new TrExpedienteRelacionado[] {rel}, "05/03/2021 14:07:09", new TrInteresadoExpediente[] {inte}, null, null,
			"Alta por SOAP");
		assertNotNull(id);
		String idExp = id.toString();

		// Consulta: en la primera fase, por la transición inicial, con el interesado y la relación.
		TrDatosExpediente datos = ws.consultarExpediente(bus("WANTRE_ConsultarExpediente"), idExp);
		assertEquals(numExp, datos.getNumExpediente());
		assertEquals("Solicitud por servicio web", datos.getTituloExpediente());
		assertEquals("Alta por SOAP", datos.getObservaciones());
		assertEquals(defProc.toString(), datos.getIdProcedimiento());
		assertEquals("Procedimiento de prueba de los servicios web", datos.getNombreProcedimiento());
		assertEquals(1, datos.getFasesActuales().length);
		assertEquals("INICIO_WS", datos.getFasesActuales()[0].getFase().getNombre());
		assertEquals(1, datos.getTransicionesPosibles().length);
		assertEquals("AVANZAR_WS", datos.getTransicionesPosibles()[0].getEtiqueta());
		assertEquals(1, datos.getExpedientesRelacionados().length);
		assertEquals("EXT-1", datos.getExpedientesRelacionados()[0].getNumero());
		assertEquals("ORIGEN", datos.getExpedientesRelacionados()[0].getTipoRelacion());
		assertEquals(1, datos.getInteresados().length);
		assertEquals("CIWA-" + codProc, datos.getInteresados()[0].getCiwaInteresado());
		assertEquals("Ana", datos.getInteresados()[0].getNombre());
		assertEquals("RAIN-" + codProc, datos.getInteresados()[0].getIdRazonInteres());
		assertEquals("ana@example.org", datos.getInteresados()[0].getDatoContacto().getEmail()); // los suyos por defecto
		assertEquals(new Integer(41001), datos.getInteresados()[0].getDatoContacto().getCodPostal());
		assertEquals("M" + codProc, datos.getInteresados()[0].getDatoContacto().getCodMunicipio());

		ArrayList dacoExp = consultar("SELECT DACO_X_DACO FROM TR_INTERESADOS_EXPEDIENTE WHERE EXPE_X_EXPE = ?", id);
		assertEquals(1, dacoExp.size());
		borrar.add(new Object[] {"DELETE FROM TR_DATOS_CONTACTO WHERE X_DACO = ?", dacoExp.get(0)});
		assertEquals("ana.solicitud@example.org", consultar("SELECT T_EMAIL FROM TR_DATOS_CONTACTO WHERE X_DACO = ?",
			dacoExp.get(0)).get(0));

		TrFaseActual[] actuales = ws.consultarFaseActual(bus("WANTRE_ConsultarFaseActual"), idExp);
		assertEquals(1, actuales.length);
		assertEquals(fase1.getPkVal(), actuales[0].getFase().getIdFase());
		assertEquals("INICIO_WS", actuales[0].getFase().getNombre());
		assertEquals("META_WS", actuales[0].getFase().getMetafase());
		assertEquals("Metafase de los servicios web", actuales[0].getFase().getDescMetafase());
		assertEquals(defProc.toString(), actuales[0].getIdProcedimiento());
		assertEquals("USUARIO", actuales[0].getUsuario());
		assertEquals("N", actuales[0].getAbiertaEvento());

		// Transiciones desde la primera fase y tramitación a la segunda.
		TrTransicionPosible[] trans = ws.consultarTransiciones(bus("WANTRE_ConsultarTransiciones"), idExp, fase1.getPkVal());
		assertEquals(1, trans.length);
		assertEquals(avanzar.getPkVal(), trans[0].getIdTransicion());
		assertEquals("AVANZAR_WS", trans[0].getEtiqueta());
		assertEquals("N", trans[0].getEsEvento());
		assertEquals("INICIO_WS", trans[0].getFaseIni().getNombre());
		assertEquals(1, trans[0].getFasesFin().length);
		assertEquals(fase2.getPkVal(), trans[0].getFasesFin()[0].getIdFase());
		TrMensajeCondicionAccion[] mensajes = ws.tramitarExpediente(bus("WANTRE_TramitarExpediente"), idExp,
			trans[0].getIdTransicion(), fase1.getPkVal(), null, null, null, "Pasa a trámite");
		assertTrue(mensajes == null || mensajes.length == 0);
		actuales = ws.consultarFaseActual(bus("WANTRE_ConsultarFaseActual"), idExp);
		assertEquals(1, actuales.length);
		assertEquals("TRAMITE_WS", actuales[0].getFase().getNombre());
		assertEquals("Pasa a trámite", actuales[0].getObservaciones());

		// Documento en la segunda fase, que el archivo devuelve por WSwardA.
		byte[] fichero = new byte[5000];
		for (int i = 0; i < fichero.length; i++) fichero[i] = (byte) (i * 13);
		ws.enviarDocumento(bus("WANTRE_EnviarDocumentoExpediente"), idExp, fase2.getPkVal(), "TIDO-" + codProc, "Solicitud",
			null, "Recibida", "application/octet-stream", "solicitud.bin", fichero);
		ArrayList docs = consultar("SELECT X_DOEX FROM TR_DOCUMENTOS_EXPEDIENTES WHERE EXPE_X_EXPE = ?", id);
		assertEquals(1, docs.size());
		String idDoc = docs.get(0).toString();
		assertArrayEquals(fichero, (byte[]) llamarWarda("consultarDocumentoAnexoBA", "USUARIO", idDoc));
		Documento doc = (Documento) llamarWarda("consultarDocumentoCabecera", "USUARIO", idDoc);
		assertEquals(numExp, doc.getNumeroExpediente());
		assertEquals("Solicitud por servicio web", doc.getDescripcionExpediente());
		assertEquals(idDoc, doc.getAnexos()[0].getId());

		// Los datos del expediente: sin efecto el envío y de ejemplo la devolución.
		ws.enviarDatosExpediente(bus("WANTRE_EnviarDatosExpediente"), idExp, "<EXPEDIENTE/>");
		assertTrue(ws.devolverDatosExpediente(bus("WANTRE_DevolverDatosExpediente"), idExp).contains("<EXPEDIENTE "));

		// No se borra mientras esté en una fase; tras la transición de cierre, sí.
		try {
			ws.borrarExpediente(bus("WANTRE_BorrarExpediente"), idExp);
			fail();
		} catch (AxisFault f) {
			assertFault("-20130", f);
		}
		assertEquals(0, ws.tramitarExpediente(bus("WANTRE_TramitarExpediente"), idExp, cerrar.getPkVal(), fase2.getPkVal(),
			null, null, null, null).length);
		assertNull(ws.consultarFaseActual(bus("WANTRE_ConsultarFaseActual"), idExp));
		ws.borrarExpediente(bus("WANTRE_BorrarExpediente"), idExp);
		assertEquals(0, consultar("SELECT X_EXPE FROM TR_EXPEDIENTES WHERE X_EXPE = ?", id).size());
		try {
			ws.consultarExpediente(bus("WANTRE_ConsultarExpediente"), idExp);
			fail();
		} catch (AxisFault f) {
			assertFault("-20001", f);
		}
	}

	@Test
	public void altaConUnInteresadoSinRazonDeInteres() throws Exception {
		TrInteresadoExpediente inte = new TrInteresadoExpediente();
		inte.setCiwaInteresado("CIWA-" + codProc);
		TrExpedienteRelacionado rel = new TrExpedienteRelacionado();
		rel.setNumero("EXT-2");
		BigDecimal id = ws.altaExpediente(bus("WANTRE_AltaExpediente"), codProc, numExp, "Sin razón de interés",
			new TrExpedienteRelacionado[] {rel}, null, new TrInteresadoExpediente[] {inte}, null, null, null);
		assertEquals(1, consultar("SELECT INTE_X_INTE FROM TR_INTERESADOS_EXPEDIENTE WHERE EXPE_X_EXPE = ? AND RAIN_X_RAIN "
			+ "IS NULL", id).size());
		assertEquals(1, ws.consultarFaseActual(bus("WANTRE_ConsultarFaseActual"), id.toString()).length);

		TrAPIUI api = TrAPIUIFactory.crearAPIUI("RALRERIA");
		api.establecerUsuarioSistema("USUARIO");
		api.eliminarExpediente(new TpoPK(id));
		api.cerrarSesion(true);
		assertEquals(0, consultar("SELECT INTE_X_INTE FROM TR_INTERESADOS_EXPEDIENTE WHERE EXPE_X_EXPE = ?", id).size());
	}

	@Test
	public void sinLosParametrosObligatoriosDevuelveElFallo() throws Exception {
		try {
			ws.altaExpediente(bus("WANTRE_AltaExpediente"), codProc, null, "Sin número", new TrExpedienteRelacionado[0], null,
				null, null, null, null);
			fail();
		} catch (AxisFault f) {
			assertFault("-20126", f);
			assertEquals(TrUtilWS.MSG_NO_PARAMETROS, f.getFaultString());
			assertEquals("TREW@", f.getFaultActor());
		}
		try {
			ws.consultarTransiciones(bus("WANTRE_ConsultarTransiciones"), "1", null);
			fail();
		} catch (AxisFault f) {
			assertFault("-20126", f);
		}
		BusObject sinUsuario = bus("WANTRE_ConsultarProcedimientos");
		sinUsuario.setUsuario(null);
		try {
			ws.consultarProcedimientos(sinUsuario, codProc, null, null);
			fail();
		} catch (AxisFault f) {
			assertFault("-20126", f);
		}
		try {
			ws.consultarProcedimientos(bus("WANTRE_ConsultarProcedimientos"), "NO-" + codProc, null, null);
			fail();
		} catch (AxisFault f) {
			assertFault("-20003", f);
		}
		try {
			llamarWarda("consultarDocumentoAnexoBA", "USUARIO", null);
			fail();
		} catch (AxisFault f) {
			assertFault("-20126", f);
		}
	}

	@Test
	public void trRalreriaLlamaAlServicio() throws Exception {
		// Por la componente TREW@ configurada en TR_COMPONENTES/TR_DATOS_COMPONENTE, y por la URL directa.
		TrProcedimiento[] procs = new TrRalreria(con).consultarProcedimientos(codProc, null, null);
		assertEquals(1, procs.length);
		assertEquals(codProc, procs[0].getIdProcedimiento());
		procs = new TrRalreria(con, new URL(base + "/services/TrServicioWS")).consultarProcedimientos(codProc, null,
			"RALRERIA");
		assertEquals("Procedimiento de prueba de los servicios web", procs[0].getNombreProcedimiento());
		try {
			new TrRalreria(con).consultarExpediente(null);
			fail();
		} catch (TrException ex) {
			assertEquals(-20408L, ex.getErrorCode());
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("(-20126) "));
		}
	}
}
