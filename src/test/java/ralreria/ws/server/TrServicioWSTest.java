/*
 * Calls the TrServicioWS and WSwardA SOAP services of the application, running in the Jetty that
 * ServidorPruebas starts once for the class. Before each test, definirProcedimiento inserts a
 * procedure with a unique code into the local database. That procedure has two phases, an opening
 * transition into the first phase, AVANZAR_WS from the first phase to the second, and CERRAR_WS
 * from the second phase to no phase. It also inserts the reason of interest, the document type,
 * the address codes, an interested party with default contact data, and the TREW@ component rows
 * pointing back at this server. The tests reach the services through the generated client, through
 * dynamic Axis calls and through TrRalreria. limpiar then deletes every expediente with the test's
 * number through TrAPIUI and rolls back the connection.
 */
package ralreria.ws.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.message.RPCParam;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import es.ieci.warda.Anexo;
import es.ieci.warda.Documento;
import es.ieci.warda.Firma;
import es.ieci.warda.Interesado;
import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.tpo.TpoPK;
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

	/**
	 * A static class rule, so the server starts before the first test of the class and stops after
	 * the last; each test reads servidor.url in definirProcedimiento.
	 */
	@ClassRule
	public static ServidorPruebas servidor = new ServidorPruebas();

	/**
	 * The rows of the definition are inserted and queried through bd, whose connection con is
	 * rolled back and closed in limpiar.
	 */
	private final PruebasBD bd = new PruebasBD();
	private final Conexion con = bd.con; // conexión aparte para definir el procedimiento y comprobar las tablas
	private TrServicioWS ws;
	private String codProc, numExp;
	private TpoPK defProc, fase1, fase2, avanzar, cerrar;

	@Before
	public void definirProcedimiento() throws Exception {
		ws = new TrServicioWSServiceLocator().getTrServicioWS(new URL(servidor.url + "/services/TrServicioWS"));
		// This keeps the last eight digits of the clock. For example, 1700000123456 % 100000000
		// gives 123456, so the code is "WS123456" and the expediente number is "EXP-WS123456".
		codProc = "WS" + System.currentTimeMillis() % 100000000;
		numExp = "EXP-" + codProc;
		defProc = bd.procedimiento("WS", "Procedimiento de prueba de los servicios web", "Metafase de los servicios web",
			codProc, null);
		fase1 = bd.fase("INICIO_WS");
		fase2 = bd.fase("TRAMITE_WS");
		// The opening transition from no phase into fase1 is the one the alta follows; its key is
		// not kept because no test refers to it.
		bd.transicion("INICIAR_WS", null, fase1);
		avanzar = bd.transicion("AVANZAR_WS", fase1, fase2);
		// A transition whose end phase is null leaves the expediente with no current phase, which
		// is what later allows borrarExpediente.
		cerrar = bd.transicion("CERRAR_WS", fase2, null);

		// C_NIWA "RAIN-" plus the code is the identifier the SOAP client sends as idRazonInteres,
		// not the numeric key from the sequence.
		bd.insertar("TR_RAZONES_INTERES", "X_RAIN", "INSERT INTO TR_RAZONES_INTERES (X_RAIN, "
			+ "C_ABREVIATURA, D_RAZON_INTERES, C_NIWA) VALUES (?, 'SOL_WS', 'Solicitante', ?)", bd.secuencia("TR_S_RAIN"),
			"RAIN-" + codProc);
		// The C_NIWA "TIDO-" plus the code is the document type named in enviarDocumento.
		bd.insertar("TR_TIPOS_DOCUMENTOS", "X_TIDO", "INSERT INTO TR_TIPOS_DOCUMENTOS (X_TIDO, "
			+ "C_NOMBRE, T_ETIQUETA, V_INC_GEN, V_MODOGEN, L_MULTIPLE, STMA_X_STMA, C_NIWA) VALUES (?, 'DOC_WS', "
			+ "'Solicitud', 'I', 'O', 'N', 1, ?)", bd.secuencia("TR_S_TIDO"), "TIDO-" + codProc);
		// Provincia, municipio y tipo de vía de los datos de contacto.
		bd.insertar("GN_PROVINCIAS", "C_PROVINCIA", "INSERT INTO GN_PROVINCIAS (C_PROVINCIA, D_PROVINCIA) VALUES (?, "
			+ "'Provincia WS')", "P" + codProc);
		// The municipality refers to the province code inserted just above, so the province must
		// be inserted first.
		bd.insertar("GN_MUNICIPIOS", "C_MUNICIPIO", "INSERT INTO GN_MUNICIPIOS (C_MUNICIPIO, D_MUNICIPIO, PROV_C_PROVINCIA) "
			+ "VALUES (?, 'Municipio WS', ?)", "M" + codProc, "P" + codProc);
		bd.insertar("GN_TIPOS_VIA", "C_TIPO_VIA", "INSERT INTO GN_TIPOS_VIA (C_TIPO_VIA, D_TIPO_VIA, C_NIWA) VALUES (?, "
			+ "'Calle', ?)", "V" + codProc, "VIA-" + codProc);

		// El interesado, con sus datos de contacto por defecto.
		Object daco = bd.insertar("TR_DATOS_CONTACTO", "X_DACO", "INSERT INTO TR_DATOS_CONTACTO (X_DACO, "
			+ "MUNI_C_MUNICIPIO, MUNI_C_PROVINCIA, TIVA_C_TIPO_VIA, T_NOMBRE_VIA, C_POSTAL, T_EMAIL) VALUES (?, ?, ?, ?, "
			+ "'Mayor', 41001, 'ana@example.org')", bd.secuencia("TR_S_DACO"), "M" + codProc, "P" + codProc, "V" + codProc);
		// The interested party is found by C_CIWA "CIWA-" plus the code. Its DACO_X_DACO points at
		// the contact row above, whose email and postal code 41001 the consultation returns.
		bd.insertar("TR_INTERESADOS", "X_INTE", "INSERT INTO TR_INTERESADOS (X_INTE, T_NOMBRE, "
			+ "T_APELLIDO1, C_CIWA, DACO_X_DACO) VALUES (?, 'Ana', 'Ruiz', ?, ?)", bd.secuencia("TR_S_INTE"), "CIWA-" + codProc, daco);

		// La componente TREW@ de TrRalreria: este mismo servicio, en el puerto de la prueba.
		Object componente = bd.insertar("TR_COMPONENTES", "X_COMP", "INSERT INTO TR_COMPONENTES (X_COMP, C_NOMBRE, "
			+ "D_DESCRIPCION, T_DIRECCION_IP, C_NIWA) VALUES (?, ?, 'Tramitador por servicios web', '127.0.0.1', 99)",
			bd.secuencia("TR_S_COMP"), TrRalreria.TR_COMP);
		String[][] datos = {{"PROTOCOLO", "http"}, {"PUERTO", servidor.url.substring(servidor.url.lastIndexOf(':') + 1)},
			{"RUTA", "/services/TrServicioWS"}, {"ROL", "TRAMITADOR"}, {"TIMEOUT", "30000"}};
		// One TR_DATOS_COMPONENTE row per attribute pair, all tied to the component key returned
		// above.
		for (int i = 0; i < datos.length; i++)
			bd.insertar("TR_DATOS_COMPONENTE", "X_DATC", "INSERT INTO TR_DATOS_COMPONENTE (X_DATC, COMP_X_COMP, "
				+ "C_ATRIBUTO, T_VALOR) VALUES (?, ?, ?, ?)", bd.secuencia("TR_S_DATC"), componente, datos[i][0], datos[i][1]);
	}

	@After
	public void limpiar() throws Exception {
		// An alta may have failed or run twice, so every expediente with this number is looked up
		// and removed.
		TrAPIUI api = TrAPIUIFactory.crearAPIUI("RALRERIA");
		try {
			api.establecerUsuarioSistema("USUARIO");
			ArrayList exps = bd.consultar("SELECT X_EXPE FROM TR_EXPEDIENTES WHERE T_NUM_EXP = ?", numExp);
			for (int i = 0; i < exps.size(); i++) {
				TpoPK idExp = new TpoPK((BigDecimal) exps.get(i));
				// The contact rows are read before eliminarExpediente because deleting the
				// expediente removes these link rows (checked at the end of
				// altaConUnInteresadoSinRazonDeInteres), and their keys would be lost.
				ArrayList dacos = bd.consultar("SELECT DACO_X_DACO FROM TR_INTERESADOS_EXPEDIENTE WHERE EXPE_X_EXPE = ?", idExp.getPkVal());
				for (int j = 0; j < dacos.size(); j++) bd.borrarAlCerrar("TR_DATOS_CONTACTO", "X_DACO", dacos.get(j));
				api.eliminarExpediente(idExp);
			}
		} finally {
			// Both steps run even when a deletion fails: the API session is closed and the work
			// still pending on con is rolled back before bd is closed.
			api.cerrarSesion(true);
			con.rollback();
			bd.cerrar();
		}
	}

	/**
	 * Every TrServicioWS call in this class carries user "USUARIO" and component 1, changing only
	 * the primitive name.
	 */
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
		call.setTargetEndpointAddress(new URL(servidor.url + "/services/WSwardA"));
		call.setOperationName(new QName("http://server.ws.ralreria", operacion));
		Class[] tipos = {es.ieci.warda.BusObject.class, Documento.class, Anexo.class, Firma.class, Interesado.class};
		for (int i = 0; i < tipos.length; i++) {
			QName qn = new QName("http://warda.ieci.es", tipos[i].getSimpleName());
			call.registerTypeMapping(tipos[i], qn, new BeanSerializerFactory(tipos[i], qn),
				new BeanDeserializerFactory(tipos[i], qn), false);
		}
		es.ieci.warda.BusObject bo = new es.ieci.warda.BusObject();
		// The primitive name is "WANWAR_" followed by the operation, for example
		// "WANWAR_consultarDocumentoCabecera".
		bo.setNombrePrimitiva("WANWAR_" + operacion);
		bo.setUsuario(usuario);
		// The second parameter is named idDocumento only for consultarDocumentoCabecera and
		// idAnexo for every other operation; the id may be null.
		return call.invoke(new Object[] {new RPCParam("busObject", bo), new RPCParam(
			operacion.equals("consultarDocumentoCabecera") ? "idDocumento" : "idAnexo", id)});
	}

	private static void assertFault(String codigo, AxisFault f) {
		// Only the local part of the fault code is compared, and the full fault dump serves as the
		// failure message.
		assertEquals(f.dumpToString(), codigo, f.getFaultCode().getLocalPart());
	}

	@Test
	public void tramitaUnExpedientePorSoap() throws Exception {
		// Filtering by the unique code must return exactly this procedure, reported under system
		// "RALRERIA".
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
		// Dates travel as text in dd/MM/yyyy HH:mm:ss form, and the result is the new expediente's
		// numeric key.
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
		// The procedure id in the expediente data is the internal key defProc, whereas
		// consultarProcedimientos reported the code codProc as its id.
		assertEquals(defProc.toString(), datos.getIdProcedimiento());
		assertEquals("Procedimiento de prueba de los servicios web", datos.getNombreProcedimiento());
		// After the alta only the opening transition has run, so fase1 is the only current phase
		// and AVANZAR_WS is the only possible transition.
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
		// The consultation shows the interested party's default contact data, not the address sent
		// with the alta; the address sent is stored in a separate row, checked below.
		assertEquals("ana@example.org", datos.getInteresados()[0].getDatoContacto().getEmail()); // los suyos por defecto
		assertEquals(new Integer(41001), datos.getInteresados()[0].getDatoContacto().getCodPostal());
		assertEquals("M" + codProc, datos.getInteresados()[0].getDatoContacto().getCodMunicipio());

		// That separate row hangs off TR_INTERESADOS_EXPEDIENTE, holds the email sent in the alta,
		// and is handed to borrarAlCerrar as limpiar does.
		ArrayList dacoExp = bd.consultar("SELECT DACO_X_DACO FROM TR_INTERESADOS_EXPEDIENTE WHERE EXPE_X_EXPE = ?", id);
		assertEquals(1, dacoExp.size());
		bd.borrarAlCerrar("TR_DATOS_CONTACTO", "X_DACO", dacoExp.get(0));
		assertEquals("ana.solicitud@example.org", bd.consultar("SELECT T_EMAIL FROM TR_DATOS_CONTACTO WHERE X_DACO = ?",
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
		// The entry and limit dates are sent in the same text form in which consultarFaseActual
		// returns them below.
		TrMensajeCondicionAccion[] mensajes = ws.tramitarExpediente(bus("WANTRE_TramitarExpediente"), idExp,
			trans[0].getIdTransicion(), fase1.getPkVal(), "06/03/2021 09:30:00", "31/12/2030 10:00:00", null, "Pasa a trámite");
		// Moving to TRAMITE_WS produces no messages, and the service may return them as null or as
		// an empty array.
		assertTrue(mensajes == null || mensajes.length == 0);
		actuales = ws.consultarFaseActual(bus("WANTRE_ConsultarFaseActual"), idExp);
		assertEquals(1, actuales.length);
		assertEquals("TRAMITE_WS", actuales[0].getFase().getNombre());
		assertEquals("06/03/2021 09:30:00", actuales[0].getFechaEntrada());
		assertEquals("31/12/2030 10:00:00", actuales[0].getFechaLimite());
		assertEquals("Pasa a trámite", actuales[0].getObservaciones());

		// Documento en la segunda fase, que el archivo devuelve por WSwardA.
		byte[] fichero = new byte[5000];
		// Each byte is i * 13 cut to 8 bits; for example, i = 20 gives 260, stored as 4. This
		// makes the 5000-byte round trip through the archive check real content.
		for (int i = 0; i < fichero.length; i++) fichero[i] = (byte) (i * 13);
		ws.enviarDocumento(bus("WANTRE_EnviarDocumentoExpediente"), idExp, fase2.getPkVal(), "TIDO-" + codProc, "Solicitud",
			null, "Recibida", "application/octet-stream", "solicitud.bin", fichero);
		// The document key is read from the table because enviarDocumento's result is not used.
		// WSwardA then takes that same key both as annex id and as document id.
		ArrayList docs = bd.consultar("SELECT X_DOEX FROM TR_DOCUMENTOS_EXPEDIENTES WHERE EXPE_X_EXPE = ?", id);
		assertEquals(1, docs.size());
		String idDoc = docs.get(0).toString();
		assertArrayEquals(fichero, (byte[]) llamarWarda("consultarDocumentoAnexoBA", "USUARIO", idDoc));
		Documento doc = (Documento) llamarWarda("consultarDocumentoCabecera", "USUARIO", idDoc);
		assertEquals(numExp, doc.getNumeroExpediente());
		assertEquals("Solicitud por servicio web", doc.getDescripcionExpediente());
		assertEquals(idDoc, doc.getAnexos()[0].getId());

		// Los datos del expediente: sin efecto el envío y de ejemplo la devolución.
		ws.enviarDatosExpediente(bus("WANTRE_EnviarDatosExpediente"), idExp, "<EXPEDIENTE/>");
		// devolverDatosExpediente must return an EXPEDIENTE element that carries attributes,
		// whatever was sent just before.
		assertTrue(ws.devolverDatosExpediente(bus("WANTRE_DevolverDatosExpediente"), idExp).contains("<EXPEDIENTE "));

		// No se borra mientras esté en una fase; tras la transición de cierre, sí.
		try {
			// The expediente is still in TRAMITE_WS, so deletion is refused with fault -20130.
			ws.borrarExpediente(bus("WANTRE_BorrarExpediente"), idExp);
			fail();
		} catch (AxisFault f) {
			assertFault("-20130", f);
		}
		// CERRAR_WS has no end phase, so afterwards there is no current phase (null) and deletion
		// succeeds.
		assertEquals(0, ws.tramitarExpediente(bus("WANTRE_TramitarExpediente"), idExp, cerrar.getPkVal(), fase2.getPkVal(),
			null, null, null, null).length);
		assertNull(ws.consultarFaseActual(bus("WANTRE_ConsultarFaseActual"), idExp));
		ws.borrarExpediente(bus("WANTRE_BorrarExpediente"), idExp);
		assertEquals(0, bd.consultar("SELECT X_EXPE FROM TR_EXPEDIENTES WHERE X_EXPE = ?", id).size());
		try {
			ws.consultarExpediente(bus("WANTRE_ConsultarExpediente"), idExp);
			fail();
		} catch (AxisFault f) {
			// Once deleted, the expediente can no longer be consulted, and the service answers
			// with fault -20001.
			assertFault("-20001", f);
		}
	}

	@Test
	public void altaConUnInteresadoSinRazonDeInteres() throws Exception {
		TrInteresadoExpediente inte = new TrInteresadoExpediente();
		inte.setCiwaInteresado("CIWA-" + codProc);
		TrExpedienteRelacionado rel = new TrExpedienteRelacionado();
		rel.setNumero("EXT-2");
		// Un organismo que no existe queda sin poner, y la relación sin id se consulta igual.
		BigDecimal id = ws.altaExpediente(bus("WANTRE_AltaExpediente"), codProc, numExp, "Sin razón de interés",
			new TrExpedienteRelacionado[] {rel}, null, new TrInteresadoExpediente[] {inte}, "ORG-NO-EXISTE", null, null);
		TrDatosExpediente datos = ws.consultarExpediente(bus("WANTRE_ConsultarExpediente"), id.toString());
		// The related expediente has no internal id, yet it is returned with its number.
		assertNull(datos.getExpedientesRelacionados()[0].getIdExpediente());
		assertEquals("EXT-2", datos.getExpedientesRelacionados()[0].getNumero());
		// The interested party is linked with a null reason of interest.
		assertEquals(1, bd.consultar("SELECT INTE_X_INTE FROM TR_INTERESADOS_EXPEDIENTE WHERE EXPE_X_EXPE = ? AND RAIN_X_RAIN "
			+ "IS NULL", id).size());
		assertEquals(1, ws.consultarFaseActual(bus("WANTRE_ConsultarFaseActual"), id.toString()).length);

		// The test deletes its own expediente and then checks that the link rows went with it;
		// limpiar then finds nothing with this number.
		TrAPIUI api = TrAPIUIFactory.crearAPIUI("RALRERIA");
		api.establecerUsuarioSistema("USUARIO");
		api.eliminarExpediente(new TpoPK(id));
		api.cerrarSesion(true);
		assertEquals(0, bd.consultar("SELECT INTE_X_INTE FROM TR_INTERESADOS_EXPEDIENTE WHERE EXPE_X_EXPE = ?", id).size());
	}

	@Test
	public void sinLosParametrosObligatoriosDevuelveElFallo() throws Exception {
		try {
			// A missing expediente number gives fault -20126, with the MSG_NO_PARAMETROS text and
			// actor "TREW@".
			ws.altaExpediente(bus("WANTRE_AltaExpediente"), codProc, null, "Sin número", new TrExpedienteRelacionado[0], null,
				null, null, null, null);
			fail();
		} catch (AxisFault f) {
			assertFault("-20126", f);
			assertEquals(TrUtilWS.MSG_NO_PARAMETROS, f.getFaultString());
			assertEquals("TREW@", f.getFaultActor());
		}
		BusObject sinUsuario = bus("WANTRE_ConsultarProcedimientos");
		// A null user is treated like any other missing required parameter and gives -20126.
		sinUsuario.setUsuario(null);
		try {
			ws.consultarProcedimientos(sinUsuario, codProc, null, null);
			fail();
		} catch (AxisFault f) {
			assertFault("-20126", f);
		}
		try {
			// An unknown procedure code gives fault -20003, not an empty array.
			ws.consultarProcedimientos(bus("WANTRE_ConsultarProcedimientos"), "NO-" + codProc, null, null);
			fail();
		} catch (AxisFault f) {
			assertFault("-20003", f);
		}
		try {
			// WSwardA applies the same -20126 rule to a null annex id.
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
		procs = new TrRalreria(con, new URL(servidor.url + "/services/TrServicioWS")).consultarProcedimientos(codProc, null,
			"RALRERIA");
		assertEquals("Procedimiento de prueba de los servicios web", procs[0].getNombreProcedimiento());
		try {
			// On the client side, the SOAP fault comes back as a TrException with code -20408 and
			// a message prefixed with the service's fault code, "(-20126) ".
			new TrRalreria(con).consultarExpediente(null);
			fail();
		} catch (TrException ex) {
			assertEquals(-20408L, ex.getErrorCode());
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("(-20126) "));
		}
	}
}
