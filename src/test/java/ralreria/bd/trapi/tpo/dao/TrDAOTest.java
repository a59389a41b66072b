/*
 * Exercises the procedure-definition DAOs against the local database through the connection held
 * by PruebasBD. Each test writes rows, either through a DAO or with raw SQL via bd.ejecutar, and
 * then reads them back through the DAO under test. The @After method rolls back and kills the
 * connection, so nothing a test writes is kept. Rows written with raw SQL use negative keys chosen
 * by the test, so the expected join results can be traced by hand.
 */
package ralreria.bd.trapi.tpo.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrExpedienteFase;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.TrPlantillaProcedimiento;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.bd.trapi.tpo.TrTransicion;

/**
 * Escritura y lectura por los DAOs de definición de procedimientos sobre la base de datos local
 * (scripts/basedatos.sh); cada prueba deshace lo que escribe.
 */
public class TrDAOTest {

	/**
	 * JUnit builds a new instance for each test, so every test gets its own PruebasBD and
	 * connection.
	 */
	private final PruebasBD bd = new PruebasBD();
	private final Conexion con = bd.con;
	private final TrSistema stma = new TrSistema();

	@Before
	public void conectar() {
		stma.setREFSTMA(new TpoPK(1));
	}

	@After
	public void deshacer() {
		// Rolling back first discards everything the test wrote before the connection is dropped.
		con.rollback();
		con.kill();
	}

	@Test
	public void tipoDocumentoConParrafos() throws Exception {
		TrTipoDocumento tipoDoc = new TrTipoDocumento();
		tipoDoc.setNOMBRE("TD_PRUEBA");
		tipoDoc.setDESCRIPCION("Tipo de prueba");
		tipoDoc.setSTMA(stma);
		tipoDoc.setPLANTILLAOFFICE(new byte[] {1, 2, 3});
		// The insert returns the generated key, which is used to read the row back; the template
		// bytes must survive the round trip unchanged.
		TpoPK idTipoDoc = new TrTipoDocumentoDAO(con).insertarTipoDocumento(tipoDoc);
		TrTipoDocumento leido = new TrTipoDocumentoDAO(con).obtenerTipoDocumento(idTipoDoc, null, null)[0];
		assertEquals("TD_PRUEBA", leido.getNOMBRE());
		assertArrayEquals(new byte[] {1, 2, 3}, leido.getPLANTILLAOFFICE());

		TrTipoParrafo tipoParr = new TrTipoParrafo();
		tipoParr.setREFTIPOPARR(new TpoPK(1));
		TrParrafoTipoDocumentoDAOPost parrDao = new TrParrafoTipoDocumentoDAOPost(con);
		for (int i = 1; i <= 2; i++) {
			TrParrafoTipoDocumento parr = new TrParrafoTipoDocumento();
			parr.setPARRAFO("Párrafo " + i);
			parr.setORDEN(new Integer(i));
			// Each paragraph points at the type document as read back, so it carries the generated
			// key.
			parr.setTIPODOC(leido);
			parr.setTIPOPARR(tipoParr);
			parr.setIMAGEN(new byte[] {(byte) i});
			parrDao.insertarParrafoTipoDocumento(parr);
		}
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrParrafoTipoDocumento.CAMPO_REFTIPODOC, OperadorWhere.OP_IGUAL, idTipoDoc.toString());
		TrParrafoTipoDocumento[] parrs = parrDao.obtenerParrafoTipoDocumento(null, where, null);
		assertEquals(2, parrs.length);
		// No ORDER BY is given, so the paragraph with order 2 is picked by its value rather than
		// by position.
		TrParrafoTipoDocumento p2 = parrs[0].getORDEN().intValue() == 2 ? parrs[0] : parrs[1];
		assertEquals("Párrafo 2", p2.getPARRAFO());
		assertArrayEquals(new byte[] {2}, p2.getIMAGEN());
	}

	@Test
	public void faseYTransicion() throws Exception {
		TrMetafase meta = new TrMetafase();
		meta.setNOMBRE("MF_PRUEBA");
		meta.setSTMA(stma);
		// The metaphase is inserted first so the phase can refer to it; the phase read back must
		// also carry the metaphase name.
		new TrMetafaseDAO(con).insertarMetafase(meta);
		TrFase fase = new TrFase();
		fase.setNOMBRE("F_PRUEBA");
		fase.setDESCRIPCION("Fase de prueba");
		fase.setMETAFASE(meta);
		fase.setSTMA(stma);
		TpoPK idFase = new TrFaseDAO(con).insertarFase(fase);
		TrFase faseLeida = new TrFaseDAO(con).obtenerFase(idFase, null, null)[0];
		assertEquals("F_PRUEBA", faseLeida.getNOMBRE());
		assertEquals("MF_PRUEBA", faseLeida.getMETAFASE().getNOMBRE());

		TrTransicion tran = new TrTransicion();
		tran.setETIQUETA("T_PRUEBA");
		tran.setDESCRIPCION("Transición de prueba");
		// The transition starts and ends in the same phase, and the end phase read back must carry
		// its name.
		tran.setFASEINI(fase);
		tran.setFASEFIN(fase);
		TpoPK idTran = new TrTransicionDAO(con).insertarTransicion(tran);
		TrTransicion leida = new TrTransicionDAO(con).obtenerTransicion(idTran, null, null)[0];
		assertEquals("T_PRUEBA", leida.getETIQUETA());
		assertEquals("F_PRUEBA", leida.getFASEFIN().getNOMBRE());
	}

	@Test
	public void daosNuevos() throws Exception {
		TrPlantillaProcedimiento plantilla = new TrPlantillaProcedimiento();
		plantilla.setREFDEFPROC(new TpoPK(7));
		plantilla.setNOMBRE("PP_PRUEBA");
		plantilla.setNOMBREFICHERO("plantilla.odt");
		TrPlantillaProcedimientoDAO dao = new TrPlantillaProcedimientoDAO(con);
		TpoPK id = dao.insertarPlantillaProcedimiento(plantilla);
		// The insert also writes the generated key into the object, which the update that follows
		// relies on.
		assertEquals(id, plantilla.getREFPLANTPROC());
		plantilla.setFICHERO(new byte[] {4, 5});
		// The update returns the number of rows changed, one here.
		assertEquals(1, dao.modificarPlantillaProcedimiento(plantilla));
		TrPlantillaProcedimiento leida = dao.obtenerPlantillaProcedimiento(id, new ClausulaWhere(), null)[0];
		assertEquals("plantilla.odt", leida.getNOMBREFICHERO());
		assertArrayEquals(new byte[] {4, 5}, leida.getFICHERO());
		// The test expects exactly one template row deleted for definition 7.
		assertEquals(1, dao.eliminarPlantillasProcedimiento(new TpoPK(7)));

		// Las lecturas de los otros DAOs nuevos casan con el esquema.
		ClausulaOrderBy orden = new ClausulaOrderBy();
		orden.addExpresion(TrExpedienteFase.CAMPO_FECHAENTRADA, OperadorOrderBy.ASCENDENTE);
		// These reads only check that the generated SQL runs against the schema; null where and
		// order arguments are accepted.
		assertNotNull(new TrExpedienteFaseDAO(con).obtenerExpedientesFase(null, orden));
		assertNotNull(new TrExpedienteDAO(con).obtenerExpediente(null, null, null));
		assertNotNull(new TrDocumentoDelegadoDAO(con).obtenerDocumentoDelegado(null, null, null));

		TrDefProcedimientoGr gr = new TrDefProcedimientoGr();
		gr.setREFDEFPROC(new TpoPK(7));
		TrDefProcedimientoGrDAO grDao = new TrDefProcedimientoGrDAO(con);
		// Same insert, update and read-back round trip for the diagram row, looked up by its key.
		TpoPK idGr = grDao.insertarDefProcedimientoGr(gr);
		gr.setDESCDIAGRAMA("Diagrama");
		assertEquals(1, grDao.modificarDefProcedimientoGr(gr));
		assertEquals("Diagrama", grDao.obtenerDefProcedimientoGr(idGr, null, null)[0].getDESCDIAGRAMA());
	}

	/** Las consultas por definición de procedimiento (-9) cruzan sus tablas por las columnas que las unen y ordenan. */
	@Test
	public void consultasPorProcedimiento() throws Exception {
		TpoPK ddp = new TpoPK(-9);
		// Procedure -9 reaches its phases through transition -1, which runs from phase -2 to -1;
		// ordering by name puts F_A before F_B even though their keys are in the other order.
		bd.ejecutar("INSERT INTO TR_FASES (X_FASE, C_NOMBRE, STMA_X_STMA) VALUES (-2, 'F_B', 1), (-1, 'F_A', 1)");
		bd.ejecutar("INSERT INTO TR_TRANSICIONES (X_TRAN, FASE_X_FASE_INI, FASE_X_FASE_FIN) VALUES (-1, -2, -1)");
		bd.ejecutar("INSERT INTO TR_TRANSICIONES_X_TIPOS_EVOLS (TIEV_X_TIEV, TRAN_X_TRAN) VALUES (-9, -1)");
		ClausulaOrderBy orden = new ClausulaOrderBy();
		orden.addExpresion(TrFase.CAMPO_NOMBRE, OperadorOrderBy.ASCENDENTE);
		TrFase[] fases = new TrFaseDAO(con).obtenerFase(null, ddp, new ClausulaWhere(), orden);
		assertEquals("F_A", fases[0].getNOMBRE());
		assertEquals("F_B", fases[1].getNOMBRE());

		// Un tipo de acto llega por una variable suya que usa un tipo de documento del procedimiento
		bd.ejecutar("INSERT INTO TR_TIPOS_ACTOS (X_TIAC, C_ABREVIATURA, STMA_X_STMA) VALUES (-1, 'TA', 1)");
		bd.ejecutar("INSERT INTO TR_VARIABLES (X_VARI, C_NOMBRE, STMA_X_STMA, TIAC_X_TIAC) VALUES (-1, 'V1', 1, -1), (-2, 'V2', 1, NULL)");
		bd.ejecutar("INSERT INTO TR_VARIABLES_TIPDOC (TIDO_X_TIDO, VARI_X_VARI) VALUES (-1, -2)");
		// Ties document type -1 in phase -2 to procedure -9; this is the path from the procedure
		// to the variables of that document type.
		bd.ejecutar("INSERT INTO TR_DOCPER_X_TIPOS_EVOL (TIEV_X_TIEV, DOPE_X_FASE, DOPE_X_TIDO) VALUES (-9, -2, -1)");
		TrTipoActoDAO actos = new TrTipoActoDAO(con);
		// At first only V2 uses document type -1, and V2 has no act type, so none is found; once
		// V1, which has act type -1, is tied too, exactly one appears.
		assertEquals(0, actos.obtenerTipoActo(null, ddp, false, new ClausulaWhere(), new ClausulaOrderBy()).length);
		bd.ejecutar("INSERT INTO TR_VARIABLES_TIPDOC (TIDO_X_TIDO, VARI_X_VARI) VALUES (-1, -1)");
		assertEquals(1, actos.obtenerTipoActo(null, ddp, false, new ClausulaWhere(), new ClausulaOrderBy()).length);

		// Un tipo de organismo llega por las unidades de su tipo que tiene el procedimiento
		bd.ejecutar("INSERT INTO GN_TIPOS_ORGANISMO (X_TIOR, C_ABREVIATURA) VALUES (-1, 'TO')");
		bd.ejecutar("INSERT INTO GN_UNI_ORG (X_UORG, TIOR_X_TIOR) VALUES (-1, -1)");
		// The procedure row points at unit -1, whose organism type is -1, so both
		// TrTipoOrganismoDAO classes must return abbreviation TO.
		bd.ejecutar("INSERT INTO TR_TIPOS_EVOLUCIONES (X_TIEV, C_ABREVIATURA, UORG_X_UORG) VALUES (-9, 'P', -1)");
		assertEquals("TO", new TrTipoOrganismoDAO(con).obtenerTipoOrganismo(null, ddp, new ClausulaWhere(),
			new ClausulaOrderBy())[0].getABREVIATURA());
		assertEquals("TO", new ralreria.bd.trapi.trapiui.tpo.dao.TrTipoOrganismoDAO(con).obtenerTipoOrganismo(null, ddp,
			new ClausulaWhere(), new ClausulaOrderBy())[0].getABREVIATURA());
	}

	@Test
	public void borraLasNotificacionesDeUnaRazonDeInteresEnElExpediente() throws Exception {
		bd.ejecutar("INSERT INTO TR_NOTIFICACIONES_INTE (INDO_X_DOEX, INDO_X_EXPE, INDO_X_INTE, INDO_X_RAIN_INEX, INDO_X_RAIN)"
			+ " VALUES (-1, -1, -1, -1, -3), (-1, -1, -1, -2, -3)");
		// The two rows differ only in INDO_X_RAIN_INEX, -1 against -2, and the call with -1, -1,
		// -2 is expected to delete exactly one of them.
		assertEquals(1, new TrNotificacionInteresadoDAO(con).eliminarNotificacionInteresado(new TpoPK(-1), new TpoPK(-1), new TpoPK(-2)));
	}
}
