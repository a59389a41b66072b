/*
 * Sends an expedient document to the signature portal with TrPfirmaDAO and reads the request back
 * through TrPFirma. documento builds a document type, a case, a draft PDF document, a signing user
 * and a signature row. The send records a request hash in the signature row, a document hash and
 * state "E", and TrPFirma then looks up the request, its notifications, its documents and its
 * deliveries by that hash. Nothing is committed; deshacer rolls back and kills the connection
 * after each test.
 */
package ralreria.comp.pfirma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

import pfirma.ws.EntregaWS;
import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.dao.TrPfirmaDAO;
import ralreria.exception.TrException;

/** Envío de documentos de expediente al portafirmas configurado (PORT@FIRMAS); cada prueba deshace lo que escribe. */
public class TrPFirmaTest {

	/**
	 * Document content, compared with what descargarDocumento returns.
	 */
	private static final byte[] CONTENIDO = {1, 2, 3};
	private final PruebasBD bd = new PruebasBD();
	private final Conexion con = bd.con;

	@After
	public void deshacer() {
		con.rollback();
		con.kill();
	}

	/** Expediente con un documento de firma digital en paralelo que ha de firmar FIRMANTE_PF (DNI 12345678Z). */
	private TpoPK documento(String firmaDigital) throws Exception {
		// Three sequence keys, for the document type, the case and the document, so that each test
		// builds its own rows.
		BigDecimal tido = con.obtenerValorSecuencia("TR_S_TIDO"), expe = con.obtenerValorSecuencia("TR_S_EXPE"),
				doex = con.obtenerValorSecuencia("TR_S_DOEX");
		// Signature type 'P' for system 1; the cascade test changes it to 'C'.
		bd.ejecutar("INSERT INTO TR_TIPOS_DOCUMENTOS (X_TIDO, C_NOMBRE, T_ETIQUETA, V_TIPO_FIRMA, STMA_X_STMA) VALUES (?, 'RESOL', 'Resolución', 'P', 1)", tido);
		bd.ejecutar("INSERT INTO TR_EXPEDIENTES (X_EXPE, T_NUM_EXP, T_TITULO_EXP) VALUES (?, 'EXP-PF', 'Expediente de firma')", expe);
		// The document starts in state 'B', and its digital-signature flag comes from the
		// parameter ("S" or "N").
		bd.ejecutar("INSERT INTO TR_DOCUMENTOS_EXPEDIENTES (X_DOEX, EXPE_X_EXPE, TIDO_X_TIDO, V_ESTADO, L_FIRMA_DIGI, T_NOMB_FICHERO,"
				+ " T_FORMATO, B_DOCUMENTO) VALUES (?, ?, ?, 'B', ?, 'resolucion.pdf', 'application/pdf', ?)", doex, expe, tido, firmaDigital, CONTENIDO);
		// FIRMANTE_PF is inserted in every call, so documento can only run once per test before
		// the rollback.
		bd.ejecutar("INSERT INTO GN_USUARIOS (C_USUARIO, T_NOMBRE, T_IDENTIFICADOR) VALUES ('FIRMANTE_PF', 'Ana', '12345678Z')");
		// One signature, by FIRMANTE_PF with post 'JEFE' in organisation 1, both as signer and as
		// digital signer.
		bd.ejecutar("INSERT INTO TR_FIRMAS_DOCEXP (DOEX_X_DOEX, USUA_C_USUARIO, USUA_C_USU_DIGI, PUOR_X_UORG, PUOR_X_PUTR)"
				+ " VALUES (?, 'FIRMANTE_PF', 'FIRMANTE_PF', 1, 'JEFE')", doex);
		return new TpoPK(doex);
	}

	/**
	 * Returns the first two columns of the first row as strings, with doex bound to the only
	 * parameter; it fails if there is no row.
	 */
	private String[] leer(String sql, TpoPK doex) throws Exception {
		PreparedStatement ps = con.getConexion().prepareStatement(sql);
		ps.setBigDecimal(1, doex.getPkVal());
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		String[] r = {rs.getString(1), rs.getString(2)};
		ps.close();
		return r;
	}

	@Test
	public void enviaDocumentoYLeeSuEstado() throws Exception {
		TpoPK doex = documento("S");
		// One document with notification "FIRMADO", sender data, case number, subject and text;
		// the other arguments are null or false.
		new TrPfirmaDAO(con).enviaDocumentoExpediente(new TpoPK[] {doex}, "RALRERIA", null, false, false, new String[] {"FIRMADO"},
				null, null, "Tramitador", "tramitador@correo.example", "EXP-PF", "Firma de la resolución", null, "Texto", null, null);

		// After sending, the document must be in state "E"; its C_HASH is used below to download
		// the content.
		String[] doc = leer("SELECT C_HASH, V_ESTADO FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?", doex);
		assertEquals("E", doc[1]);
		// The request hash is stored on the signature row and identifies the request in every
		// TrPFirma query.
		String peticion = leer("SELECT C_HASH_PTF, USUA_C_USU_DIGI FROM TR_FIRMAS_DOCEXP WHERE DOEX_X_DOEX = ?", doex)[0];
		assertNotNull(peticion);

		TrPFirma pfirma = new TrPFirma(con);
		assertTrue(pfirma.entregadaPeticion(peticion));
		assertEquals("Firma de la resolución", pfirma.consultarPeticion(peticion).getAsunto());
		assertArrayEquals(new String[] {"FIRMADO"}, pfirma.consultarNotificacionesPeticion(peticion));
		assertEquals("Resolución", pfirma.consultarDocumentosPeticion(peticion)[0].getTipo());
		// The portal returns the same three bytes that were stored in B_DOCUMENTO.
		assertArrayEquals(CONTENIDO, pfirma.descargarDocumento(doc[0]));
		// One delivery, for FIRMANTE_PF's DNI, on the sent document, still "PENDIENTE".
		EntregaWS[] entregas = pfirma.consultarEntregasPeticion(peticion);
		assertEquals(1, entregas.length);
		assertEquals("12345678Z", entregas[0].getDni());
		assertEquals(doc[0], entregas[0].getDocumento());
		assertEquals("PENDIENTE", entregas[0].getEstado());
	}

	/** En cascada, la primera firma puede apuntarse a sí misma; la siguiente apunta a ella. */
	@Test(timeout = 20000)
	public void cascadaQueEmpiezaEnUnaFirmaQueSeApuntaASiMisma() throws Exception {
		// The document type is switched to cascade 'C'. The first signature's FIDO_* columns are
		// copied from its own key, so it points to itself.
		TpoPK doex = documento("S");
		bd.ejecutar("UPDATE TR_TIPOS_DOCUMENTOS SET V_TIPO_FIRMA = 'C' WHERE X_TIDO = (SELECT TIDO_X_TIDO FROM TR_DOCUMENTOS_EXPEDIENTES"
				+ " WHERE X_DOEX = ?)", doex.getPkVal());
		bd.ejecutar("UPDATE TR_FIRMAS_DOCEXP SET FIDO_C_USU_DIGI = USUA_C_USU_DIGI, FIDO_X_DOEX = DOEX_X_DOEX, FIDO_X_PUTR = PUOR_X_PUTR,"
				+ " FIDO_X_UORG = PUOR_X_UORG WHERE DOEX_X_DOEX = ?", doex.getPkVal());
		bd.ejecutar("INSERT INTO GN_USUARIOS (C_USUARIO, T_NOMBRE, T_IDENTIFICADOR) VALUES ('SEGUNDO_PF', 'Luis', '87654321X')");
		// SEGUNDO_PF's signature points to FIRMANTE_PF's, making a chain of two.
		bd.ejecutar("INSERT INTO TR_FIRMAS_DOCEXP (DOEX_X_DOEX, USUA_C_USUARIO, USUA_C_USU_DIGI, PUOR_X_UORG, PUOR_X_PUTR, FIDO_C_USU_DIGI,"
				+ " FIDO_X_DOEX, FIDO_X_PUTR, FIDO_X_UORG) VALUES (?, 'SEGUNDO_PF', 'SEGUNDO_PF', 1, 'JEFE', 'FIRMANTE_PF', ?, 'JEFE', 1)",
				doex.getPkVal(), doex.getPkVal());
		// The send must finish within the 20 000 ms timeout even though the first link points to
		// itself.
		new TrPfirmaDAO(con).enviaDocumentoExpediente(new TpoPK[] {doex}, "RALRERIA", null, false, false, null, null, null, null,
				null, null, "Asunto", null, null, null, null);

		String peticion = leer("SELECT C_HASH_PTF, USUA_C_USU_DIGI FROM TR_FIRMAS_DOCEXP WHERE DOEX_X_DOEX = ?", doex)[0];
		EntregaWS[] entregas = new TrPFirma(con).consultarEntregasPeticion(peticion);
		// Two deliveries, the self-referencing first signer before the second.
		assertEquals(2, entregas.length);
		assertEquals("12345678Z", entregas[0].getDni());
		assertEquals("87654321X", entregas[1].getDni());
	}

	@Test
	public void documentoSinFirmaDigitalNoSeEnvia() throws Exception {
		// With L_FIRMA_DIGI "N" the send must fail with EXCP_DOCUMENTO_INCORRECTO.
		TpoPK doex = documento("N");
		try {
			new TrPfirmaDAO(con).enviaDocumentoExpediente(new TpoPK[] {doex}, "RALRERIA", null, false, false, null, null, null, null,
					null, null, "Asunto", null, null, null, null);
			fail();
		} catch (TrException e) {
			assertEquals(TrPfirmaDAO.EXCP_DOCUMENTO_INCORRECTO, e.getErrorCode());
		}
		// The failed send leaves the document in state 'B'.
		assertEquals("B", leer("SELECT C_HASH, V_ESTADO FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?", doex)[1]);
	}

	@Test
	public void peticionInexistente() throws Exception {
		try {
			// An unknown request hash is rejected with -20402.
			new TrPFirma(con).consultarPeticion("NO EXISTE");
			fail();
		} catch (TrException e) {
			assertEquals(-20402, e.getErrorCode());
		}
	}
}
