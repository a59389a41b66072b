/*
 * Exercises XML export and import of procedure definitions, and XML export of case files, through
 * the utility API against the local database. crearProcedimiento builds a procedure with the DAOs
 * and commits it. It also leaves the keys of its initial phase and its transition in the faseIni
 * and transicion fields, which later raw SQL inserts read, so it must run before those fields are
 * used. descargar turns descargaDDP output into bytes, leer parses them, and contiene searches the
 * tree. canonico renumbers database keys so that two exports of the same structure, stored under
 * different keys, compare equal as strings.
 */
package ralreria.bd.trapi.trapiutl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralreria.PruebasBD;
import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoDefProc;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseDAO;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAOPost;
import ralreria.bd.trapi.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoParrafoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.exception.TrException;

/** Exportación e importación XML de procedimientos y expedientes en la base de datos local (scripts/basedatos.sh). */
public class TrAPIUTLTest {

	/**
	 * Fixed content for every office template; it is compared byte for byte after a download and
	 * after a re-upload.
	 */
	private static final byte[] PLANTILLA = "plantilla office de prueba".getBytes();

	private TrAPIUTL api;
	private PruebasBD bd;
	private ConexionRalreria con;
	/**
	 * Keeps created names apart between runs: the remainder of nanoTime by 10^8 has at most eight
	 * digits, e.g. 123456789012 gives "56789012". Leading zeros are lost, and distinct runs are
	 * not guaranteed distinct suffixes.
	 */
	private String sufijo = String.valueOf(System.nanoTime() % 100000000L);
	/**
	 * Filled by crearProcedimiento with the key of its first phase; it always refers to the most
	 * recently created procedure.
	 */
	private TpoPK faseIni;
	/**
	 * Passed empty to the transition DAO and later read as the key of the transition created by
	 * crearProcedimiento.
	 */
	private TpoPK transicion;

	@Before
	public void conectar() {
		// Each test gets a new API instance and a new database helper, so no session state carries
		// over between tests.
		api = TrAPIUTLFactory.crearAPIUTL();
		assertNotNull(api);
		bd = new PruebasBD();
		// The helper's connection is kept with the ConexionRalreria type, which the DAOs and the
		// sequence and commit calls in this class are given.
		con = (ConexionRalreria) bd.con;
		assertNotNull(con);
	}

	@After
	public void cerrar() {
		// The API session is closed before the connection is killed.
		api.cerrarSesion();
		con.kill();
	}

	/** Procedimiento con dos fases, una transición y un tipo de documento con párrafo y plantilla office. */
	public TpoPK crearProcedimiento(String nombre) throws Exception {
		TrSistema stma = new TrSistema();
		// Every row created here belongs to system 1.
		stma.setREFSTMA(new TpoPK(1));
		TrDefProcedimiento ddp = new TrDefProcedimiento();
		ddp.setABREVIATURA(nombre);
		ddp.setDESCRIPCION("Procedimiento " + nombre);
		ddp.setSTMA(stma);
		TpoPK idDdp = new TrDefProcedimientoDAO(con).insertarDefProcedimiento(ddp);

		TrMetafase metafase = new TrMetafase();
		metafase.setNOMBRE("MF_" + nombre);
		metafase.setDESCRIPCION("Metafase " + nombre);
		metafase.setORDEN(new Integer(1));
		metafase.setSTMA(stma);
		// The generated key is stored back in the same object, so the phases that reference this
		// metaphase carry its key.
		metafase.setREFMETAFASE(new TrMetafaseDAO(con).insertarMetafase(metafase));
		TrFase[] fases = new TrFase[2];
		for (int i = 0; i < 2; i++) {
			fases[i] = new TrFase();
			fases[i].setNOMBRE((i == 0 ? "INICIO_" : "FIN_") + nombre);
			fases[i].setDESCRIPCION("Fase " + i + " de " + nombre);
			fases[i].setORDEN(new Integer(i + 1));
			fases[i].setMETAFASE(metafase);
			fases[i].setSTMA(stma);
			// Each phase gets its key back before use, because the transition and the permitted
			// document below reference fases[0] and fases[1] as objects.
			fases[i].setREFFASE(new TrFaseDAO(con).insertarFase(fases[i]));
		}
		faseIni = fases[0].getREFFASE();

		TrTransicion tran = new TrTransicion();
		tran.setETIQUETA("AVANZAR");
		tran.setDESCRIPCION("Avanzar en " + nombre);
		tran.setORDEN(new Integer(1));
		tran.setFASEINI(fases[0]);
		tran.setFASEFIN(fases[1]);
		TrTransicionDefProcedimiento tdp = new TrTransicionDefProcedimiento();
		tdp.setTRANSICION(tran);
		tdp.setREFDEFPROC(idDdp);
		transicion = new TpoPK();
		// The transition is linked to the definition through TrTransicionDefProcedimiento; the
		// second key holder passed in is discarded.
		new TrTransicionDefProcedimientoDAO(con).insertarTransicionDefProcedimiento(tdp, transicion, new TpoPK());

		TrTipoParrafo tipoParrafo = new TrTipoParrafo();
		tipoParrafo.setABREVIATURA("TP_" + nombre);
		tipoParrafo.setDESCRIPCION("Tipo de párrafo " + nombre);
		tipoParrafo.setPARRAFO("Texto tipo");
		tipoParrafo.setETIQUETA("CUERPO");
		tipoParrafo.setSTMA(stma);
		tipoParrafo.setREFTIPOPARR(new TrTipoParrafoDAO(con).insertarTipoParrafo(tipoParrafo));

		TrTipoDocumento tipoDoc = new TrTipoDocumento();
		tipoDoc.setETIQUETA("RESOL");
		tipoDoc.setNOMBRE("TD_" + nombre);
		tipoDoc.setDESCRIPCION("Resolución " + nombre);
		tipoDoc.setSTMA(stma);
		tipoDoc.setPLANTILLAOFFICE(PLANTILLA);
		tipoDoc.setNOMBREFICHERO("plantilla_" + nombre + ".odt");
		tipoDoc.setFORMATO("application/vnd.oasis.opendocument.text");
		// The document type keeps the PLANTILLA bytes, its file name and its format; the export
		// later lists this template as a file of type "TD".
		tipoDoc.setREFTIPODOC(new TrTipoDocumentoDAO(con).insertarTipoDocumento(tipoDoc));

		TrParrafoTipoDocumento parrafo = new TrParrafoTipoDocumento();
		parrafo.setPARRAFO("Se resuelve favorablemente.");
		parrafo.setORDEN(new Integer(1));
		parrafo.setETIQUETA("CUERPO");
		parrafo.setTIPODOC(tipoDoc);
		parrafo.setTIPOPARR(tipoParrafo);
		new TrParrafoTipoDocumentoDAOPost(con).insertarParrafoTipoDocumento(parrafo);

		TrDocumentoPermitido docPer = new TrDocumentoPermitido();
		docPer.setTIPODOC(tipoDoc);
		docPer.setFASE(fases[0]);
		// Set to "S" on the permitted document so the export test can tell its flag apart from the
		// document type's.
		docPer.setINFORMAR("S");
		TrDocumentoPermitidoDefProc docPerDdp = new TrDocumentoPermitidoDefProc();
		docPerDdp.setDOCPER(docPer);
		docPerDdp.setREFDEFPROC(idDdp);
		new TrDocumentoPermitidoDefProcDAO(con).insertarDocumentoPermitidoDefProc(docPerDdp, new TpoPK(), new TpoPK());
		// Committed once at the end, so a failure in any insert above leaves nothing committed by
		// this method.
		con.commit();
		return idDdp;
	}

	private byte[] descargar(TpoPK idDdp, TrAPIUTLIO archivos) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The export writes the XML to out and fills archivos with the files it references, such
		// as the office template.
		api.descargaDDP(idDdp, out, archivos);
		return out.toByteArray();
	}

	private static Element leer(byte[] xml) throws Exception {
		// Parsing is non-validating, so the exported XML needs no DTD to be read.
		return new SAXBuilder(false).build(new ByteArrayInputStream(xml)).getRootElement();
	}

	/**
	 * Depth-first search. It is true if e or any descendant has the given element name and the
	 * given attribute value. A missing attribute gives null and never matches; valor must not be
	 * null.
	 */
	private static boolean contiene(Element e, String etiqueta, String atributo, String valor) {
		if (e.getName().equals(etiqueta) && valor.equals(e.getAttributeValue(atributo))) return true;
		for (Iterator it = e.getChildren().iterator(); it.hasNext();)
			if (contiene((Element) it.next(), etiqueta, atributo, valor)) return true;
		return false;
	}

	/** El XML con las claves de BD renumeradas por orden de aparición, para comparar dos exportaciones. */
	public static String canonico(byte[] xml) throws Exception {
		// Renumbers in place on the parsed tree with one map shared by the whole document, then
		// serialises it.
		Element raiz = leer(xml);
		renumerar(raiz, new HashMap());
		// The root is detached first because JDOM will not put an element that still belongs to a
		// parsed document into a new Document.
		return new XMLOutputter().outputString(new Document((Element) raiz.detach()));
	}

	/**
	 * Rewrites every attribute named "id" or ending in "_id", in any case. Attributes of an
	 * element are handled before its children, depth-first, so numbers follow document order.
	 */
	private static void renumerar(Element e, Map claves) {
		for (Iterator it = e.getAttributes().iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			String n = a.getName().toLowerCase();
			if (n.equals("id") || n.endsWith("_id")) {
				// Cada tabla tiene sus claves: el mismo valor en dos tablas son dos claves distintas.
				String tabla = n.equals("id") ? e.getName().replaceAll("_ID$", "") : n.substring(0, n.length() - 3).toUpperCase();
				String clave = tabla + ":" + a.getValue();
				// claves.size() is read before the put, so new keys get #0, #1, #2… in order; a
				// key already seen keeps its first number.
				if (!claves.containsKey(clave)) claves.put(clave, "#" + claves.size());
				a.setValue((String) claves.get(clave));
			}
		}
		for (Iterator it = e.getChildren().iterator(); it.hasNext();)
			renumerar((Element) it.next(), claves);
	}

	@Test
	public void procedimientoIdaYVuelta() throws Exception {
		String nombre = "PXML" + sufijo;
		TpoPK idDdp = crearProcedimiento(nombre);

		TrAPIUTLIO archivos = new TrAPIUTLIO();
		byte[] xml = descargar(idDdp, archivos);
		Element raiz = leer(xml);
		assertEquals("DEF_PROCEDIMIENTO", raiz.getName());
		assertEquals(nombre, raiz.getAttributeValue("nombre"));
		assertTrue(contiene(raiz, "FASE", "nombre", "INICIO_" + nombre));
		assertTrue(contiene(raiz, "FASE", "nombre", "FIN_" + nombre));
		assertTrue(contiene(raiz, "TRANSICION", "etiqueta", "AVANZAR"));
		assertTrue(contiene(raiz, "TIPO_DOCUMENTO", "nombre", "TD_" + nombre));
		// La tarea lleva el L_INFORMAR del documento permitido, no el de su tipo de documento ("N").
		assertTrue(contiene(raiz, "TAREA_FASE", "informar", "S"));
		TrAPIUTLArchivo[] lista = archivos.getArchivos();
		// Exactly one file is listed, the document type template.
		assertEquals(1, lista.length);
		assertEquals("TD", lista[0].getTipo());
		ByteArrayOutputStream fichero = new ByteArrayOutputStream();
		// Reading the listed file back must give the same bytes that were stored.
		api.obtenerArchivo(lista[0], fichero);
		assertArrayEquals(PLANTILLA, fichero.toByteArray());

		api.borrarProcedimiento(idDdp, "A");
		// After the delete is committed, looking up the old key must return no definition.
		assertTrue(api.commit());
		assertEquals(0, new TrDefProcedimientoDAO(con).obtenerDefProcedimiento(idDdp, new ClausulaWhere(), new ClausulaOrderBy()).length);

		TrAPIUTLIO subidos = new TrAPIUTLIO();
		// The same XML bytes from the first export are imported, so the new procedure has new keys
		// but the same structure.
		TpoPK nuevo = api.subidaDDP(false, new ByteArrayInputStream(xml), subidos);
		assertNotNull(nuevo);
		lista = subidos.getArchivos();
		assertEquals(1, lista.length);
		// The uploaded file list carries the template name from the XML, and its content is
		// supplied separately with anexarArchivo.
		assertEquals("plantilla_" + nombre + ".odt", lista[0].getNombre());
		api.anexarArchivo(lista[0], new ByteArrayInputStream(PLANTILLA));
		// The new definition is unlocked before it is exported again.
		api.desbloquearDefProcedimiento(nuevo);

		TrAPIUTLIO otraVez = new TrAPIUTLIO();
		byte[] xml2 = descargar(nuevo, otraVez);
		// Raw XML would differ in its keys; comparing the canonical forms checks only the
		// structure and the values.
		assertEquals(canonico(xml), canonico(xml2));
		fichero = new ByteArrayOutputStream();
		api.obtenerArchivo(otraVez.getArchivos()[0], fichero);
		assertArrayEquals(PLANTILLA, fichero.toByteArray());
	}

	/** Una fase que reutiliza su propio procedimiento: la descarga y el bloqueo acaban. */
	@Test
	public void procedimientoQueSeReutilizaASiMismo() throws Exception {
		TpoPK idDdp = crearProcedimiento("PREU" + sufijo);
		// Points the initial phase at its own procedure through TIEV_X_TIEV, which creates a
		// cycle. The test only passes if descargaDDP, bloquear and desbloquear all return despite
		// it.
		PreparedStatement ps = con.getConexion().prepareStatement("UPDATE TR_FASES SET TIEV_X_TIEV = ? WHERE X_FASE = ?");
		ps.setBigDecimal(1, idDdp.getPkVal());
		ps.setBigDecimal(2, faseIni.getPkVal());
		ps.executeUpdate();
		ps.close();
		con.commit();

		// The export must contain a DEF_PROCEDIMIENTOS_R child for the reused procedure.
		assertNotNull(leer(descargar(idDdp, new TrAPIUTLIO())).getChild("DEF_PROCEDIMIENTOS_R"));
		api.bloquearDefProcedimiento(idDdp);
		api.desbloquearDefProcedimiento(idDdp);
	}

	@Test
	public void expediente() throws Exception {
		String nombre = "EXML" + sufijo;
		TpoPK idDdp = crearProcedimiento(nombre);
		// The case key is taken from the sequence so the three inserts below can share it.
		java.math.BigDecimal idExp = con.obtenerValorSecuencia("TR_S_EXPE");
		String[] sql = {
			"INSERT INTO TR_EXPEDIENTES (X_EXPE, T_NUM_EXP, T_TITULO_EXP, T_OBSERVACIONES) VALUES (?, 'NUM-" + nombre + "', 'Expediente de prueba', 'obs')",
			"INSERT INTO TR_CAMBIOS_EVOLEXPS (X_CAEV, EXPE_X_EXPE, VEFL_X_TIEV, L_ACTIVO, F_ASOCIACION, USUA_C_USUARIO) VALUES (nextval('TR_S_CAEV'), ?, ?, 'S', now(), 'ralreria')",
			"INSERT INTO TR_EXPEDIENTES_EN_FASE (X_EXEF, EXPE_X_EXPE, TIEV_X_TIEV, FASE_X_FASE, TRAN_X_TRAN, F_ENTRADA, USUA_C_USUARIO, L_ABIERTA_EVENTO) VALUES (nextval('TR_S_EXEF'), ?, ?, ?, ?, now(), 'ralreria', 'N')" };
		// valores[i] holds the parameters of sql[i] in placeholder order, e.g. the third statement
		// binds the case, the procedure, the initial phase and the transition.
		java.math.BigDecimal[][] valores = { { idExp }, { idExp, idDdp.getPkVal() },
			{ idExp, idDdp.getPkVal(), faseIni.getPkVal(), transicion.getPkVal() } };
		for (int i = 0; i < sql.length; i++) {
			PreparedStatement ps = con.getConexion().prepareStatement(sql[i]);
			for (int j = 0; j < valores[i].length; j++) ps.setBigDecimal(j + 1, valores[i][j]);
			ps.executeUpdate();
			ps.close();
		}
		// Una tarea de un bloque de tipo "O" (otros)
		Object bloque = con.obtenerValorSecuencia("TR_S_BLOQ"), blpe = con.obtenerValorSecuencia("TR_S_BLPE");
		// A block of type 'O' is allowed in the initial phase, and one task of that block is
		// created for each row of the case in TR_EXPEDIENTES_EN_FASE.
		bd.ejecutar("INSERT INTO TR_BLOQUES (X_BLOQ, C_NOMBRE, D_DESCRIPCION, STMA_X_STMA, V_TIPO) VALUES (?, 'B', 'Bloque', 1, 'O')", bloque);
		bd.ejecutar("INSERT INTO TR_BLOQUES_PERMITIDOS (X_BLPE, BLOQ_X_BLOQ_FIN, FASE_X_FASE, D_DESCRIPCION) VALUES (?, ?, ?, 'Otros')", blpe,
			bloque, faseIni.getPkVal());
		// INSERT … SELECT takes the case-in-phase key from the row inserted above, which the test
		// never reads directly.
		bd.ejecutar("INSERT INTO TR_TAREAS_EXPEDIENTE (X_TAEX, BLPE_X_BLPE, EXEF_X_EXEF, EXPE_X_EXPE, USUA_C_USUARIO, V_ESTADO) SELECT"
			+ " nextval('TR_S_TAEX'), ?, X_EXEF, EXPE_X_EXPE, 'ralreria', 'R' FROM TR_EXPEDIENTES_EN_FASE WHERE EXPE_X_EXPE = ?", blpe, idExp);
		con.commit();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		api.descargaExpediente(new TpoPK(idExp), out, new TrAPIUTLIO());
		Element raiz = leer(out.toByteArray());
		assertEquals("EXPEDIENTE", raiz.getName());
		assertEquals("NUM-" + nombre, raiz.getAttributeValue("numero"));
		assertTrue(contiene(raiz, "FASE_EXP", "fase", "INICIO_" + nombre));
		// A block of type 'O' is exported as a task with tipo "OTROS".
		assertTrue(contiene(raiz, "TAREA_EXP", "tipo", "OTROS"));
	}

	@Test
	public void xmlSinDefinicionDeProcedimiento() {
		try {
			// The root element is PROCEDIMIENTO rather than DEF_PROCEDIMIENTO, so the upload must
			// fail with code -20233 and the fixed message prefix.
			api.subidaDDP(false, new ByteArrayInputStream("<PROCEDIMIENTO nombre=\"X\"/>".getBytes()), new TrAPIUTLIO());
			fail("Se esperaba TrException");
		} catch (TrException e) {
			assertEquals(-20233L, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith("El XML no contiene una definición de procedimiento."));
		}
	}

	/** Un procedimiento bloqueado por otro usuario no se sube, y la API sigue sirviendo. */
	@Test
	public void procedimientoBloqueadoPorOtroUsuario() throws Exception {
		TpoPK idDdp = crearProcedimiento("PBLQ" + sufijo);
		byte[] xml = descargar(idDdp, new TrAPIUTLIO());
		// Setting a lock user other than the test's own makes the definition locked by someone
		// else.
		bd.ejecutar("UPDATE TR_TIPOS_EVOLUCIONES SET USUA_C_USUA_BLQ = 'USUARIO' WHERE X_TIEV = ?", idDdp.getPkVal());
		con.commit();
		try {
			// The upload is called with true here and must fail with -20125.
			api.subidaDDP(true, new ByteArrayInputStream(xml), new TrAPIUTLIO());
			fail("Se esperaba TrException");
		} catch (TrException e) {
			assertEquals(-20125L, e.getErrorCode());
		}
		// The lock is cleared and committed, and a later export must still work on the same API
		// instance.
		bd.ejecutar("UPDATE TR_TIPOS_EVOLUCIONES SET USUA_C_USUA_BLQ = NULL WHERE X_TIEV = ?", idDdp.getPkVal());
		con.commit();
		assertEquals("DEF_PROCEDIMIENTO", leer(descargar(idDdp, new TrAPIUTLIO())).getName());
	}

	/** Un gráfico con una transición sin nodos y una plantilla de procedimiento con fichero, de ida y vuelta. */
	@Test
	public void graficoYPlantillaDeProcedimiento() throws Exception {
		TpoPK idDdp = crearProcedimiento("PGR" + sufijo);
		// Both sequence values are read first so the diagram, its end point and the graphic
		// transition can refer to one another.
		Object ddpg = con.obtenerValorSecuencia("TR_S_DDPG"), extremo = con.obtenerValorSecuencia("TR_S_EXTG");
		bd.ejecutar("INSERT INTO TR_DEFPROCS_GR (X_DDPG, D_DIAGRAMA, TIEV_X_TIEV) VALUES (?, 'Diagrama', ?)", ddpg, idDdp.getPkVal());
		bd.ejecutar("INSERT INTO TR_EXTREMOSTRAN_GR (X_EXTG, DDPG_X_DDPG, FASE_X_FASE, V_TIPO, N_XIZQ, N_YARR, N_ANCHO, N_ALTO)"
			+ " VALUES (?, ?, ?, 'F', 1, 1, 10, 10)", extremo, ddpg, faseIni.getPkVal());
		// The graphic transition starts and ends at the same end point, which lies on the initial
		// phase.
		bd.ejecutar("INSERT INTO TR_TRANSICIONES_GR (X_TRAG, DDPG_X_DDPG, EXTG_X_EXTG_INI, EXTG_X_EXTG_FIN, TRAN_X_TRAN)"
			+ " VALUES (nextval('TR_S_TRAG'), ?, ?, ?, ?)", ddpg, extremo, extremo, transicion.getPkVal());
		// A procedure template with a file, whose bytes are again PLANTILLA.
		bd.ejecutar("INSERT INTO TR_PLANTILLAS_PROCEDIMIENTO (X_PLPR, TIEV_X_TIEV, T_NOMBRE, T_DESCRIPCION, T_NOMB_FICHERO,"
			+ " T_FORMATO, B_FICHERO) VALUES (nextval('TR_S_PLPR'), ?, 'PP', 'Plantilla', 'modelo.odt', 'odt', ?)", idDdp.getPkVal(), PLANTILLA);
		con.commit();

		byte[] xml = descargar(idDdp, new TrAPIUTLIO());
		// Before upload the exported transicion_id holds the raw key, matched against
		// transicion.toString().
		assertTrue(contiene(leer(xml), "TRANSICION_GR", "transicion_id", transicion.toString()));
		api.borrarProcedimiento(idDdp, "A");
		assertTrue(api.commit());
		TrAPIUTLIO subidos = new TrAPIUTLIO();
		TpoPK nuevo = api.subidaDDP(false, new ByteArrayInputStream(xml), subidos);
		api.desbloquearDefProcedimiento(nuevo);
		TrAPIUTLArchivo[] lista = subidos.getArchivos();
		// The second listed file must be the procedure template "PP"; the assertion relies on it
		// following the document type template in the list.
		assertEquals("PP", lista[1].getTipo());
		assertEquals("modelo.odt", lista[1].getNombre());
	}

	/** El borrado B quita los avisos de las transiciones; el A deja la fase que usa una relación de otro procedimiento. */
	@Test
	public void borradoDeAvisosYFasesRelacionadas() throws Exception {
		TpoPK idDdp = crearProcedimiento("PBOB" + sufijo);
		Object aviso = con.obtenerValorSecuencia("TR_S_COAC");
		// A condition of type 'W' for system 1, linked to the procedure's transition through
		// TR_CONDACC_X_TRANSICIONES.
		bd.ejecutar("INSERT INTO TR_CONDICIONES_ACCIONES (X_COAC, C_NOMBRE, V_TIPO, STMA_X_STMA) VALUES (?, 'AVISO', 'W', 1)", aviso);
		bd.ejecutar("INSERT INTO TR_CONDACC_X_TRANSICIONES (COAC_X_COAC, TXTE_X_TIEV, TXTE_X_TRAN) VALUES (?, ?, ?)", aviso,
			idDdp.getPkVal(), transicion.getPkVal());
		con.commit();
		api.borrarProcedimiento(idDdp, "B");
		assertTrue(api.commit());
		assertEquals(0, bd.consultar("SELECT 1 FROM TR_CONDICIONES_ACCIONES WHERE X_COAC = ?", aviso).size());

		// A new procedure replaces faseIni and transicion, so the relation below points at this
		// procedure's initial phase.
		idDdp = crearProcedimiento("PBOA" + sufijo);
		bd.ejecutar("INSERT INTO TR_RELACIONES (X_RELA, FASE_X_FASE_A) VALUES (nextval('TR_S_RELA'), ?)", faseIni.getPkVal());
		con.commit();
		api.borrarProcedimiento(idDdp, "A");
		assertTrue(api.commit());
		// The phase row must still exist after the "A" delete is committed.
		assertEquals(1, bd.consultar("SELECT 1 FROM TR_FASES WHERE X_FASE = ?", faseIni.getPkVal()).size());
	}
}
