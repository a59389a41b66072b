/*
 * Notifies case documents to interested parties through TrNotificador and checks what is recorded
 * in TR_NOTIFICACIONES_INTE. conectar inserts a case and one three-byte document under keys taken
 * from sequences, and takes a key for the interested party. documentoPara inserts that party with
 * a given NIF and wraps it in a one-element array. registrada reads back the first notification
 * row. Nothing is committed, and deshacer rolls back and kills the connection.
 */
package ralreria.comp.notifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import notificador.services.NotificadorWSMemoria;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrInteresadoDocumento;
import ralreria.exception.TrException;

/** Notificaciones por el servicio configurado (NOTIFIC@DOR, servicio 1); cada prueba deshace lo que escribe. */
public class TrNotificadorTest {

	private final PruebasBD bd = new PruebasBD();
	private final Conexion con = bd.con;
	private TrNotificador notificador;
	private TpoPK expe, doex, inte;

	@Before
	public void conectar() throws Exception {
		notificador = new TrNotificador(con);
		// Keys come from the sequences, so rows from concurrent or earlier runs cannot collide
		// with them.
		expe = new TpoPK(con.obtenerValorSecuencia("TR_S_EXPE"));
		doex = new TpoPK(con.obtenerValorSecuencia("TR_S_DOEX"));
		inte = new TpoPK(con.obtenerValorSecuencia("TR_S_INTE"));
		bd.ejecutar("INSERT INTO TR_EXPEDIENTES (X_EXPE, T_NUM_EXP, T_TITULO_EXP) VALUES (?, 'EXP-NT', 'Expediente notificado')", expe);
		bd.ejecutar("INSERT INTO TR_DOCUMENTOS_EXPEDIENTES (X_DOEX, EXPE_X_EXPE, T_NOMB_FICHERO, T_FORMATO, B_DOCUMENTO)"
				+ " VALUES (?, ?, 'resolucion.pdf', 'application/pdf', ?)", doex, expe, new byte[] {1, 2, 3});
	}

	@After
	public void deshacer() {
		// Rolls back the case, document, interested party and notification rows written by the
		// test.
		con.rollback();
		con.kill();
	}

	/** El documento del expediente para un interesado nuevo con ese NIF. */
	private TrInteresadoDocumento[] documentoPara(String nif) throws Exception {
		// The party is inserted under the current inte key. A second call therefore needs a new
		// inte first, or the insert reuses the same key.
		bd.ejecutar("INSERT INTO TR_INTERESADOS (X_INTE, T_NOMBRE, T_IDENTIFICADOR, C_ANAGRAMA_FISCAL) VALUES (?, 'Ana', ?, ?)", inte, nif, nif);
		TrInteresadoDocumento d = new TrInteresadoDocumento();
		d.setREFDOCEXP(doex);
		d.setREFEXPEDIENTE(expe);
		d.setREFINTERESADO(inte);
		d.setREFRAZONINTEXP(new TpoPK(1));
		d.setREFRAZONINT(new TpoPK(1));
		// The NIF is also set on the nested party object, besides the T_IDENTIFICADOR and
		// C_ANAGRAMA_FISCAL columns.
		d.getINTERESADOEXP().getINTERESADO().setANAGRAMAFISCAL(nif);
		return new TrInteresadoDocumento[] {d};
	}

	/** Hash de la notificación registrada y su fecha de acuse. */
	private Object[] registrada() throws Exception {
		// Checks that the row was written by medium "NOTIFIC@DOR" for service 1, then returns its
		// hash and its acknowledgement date, which is null until acknowledged. Only the first row
		// is read.
		PreparedStatement ps = con.getConexion().prepareStatement(
				"SELECT C_HASH_NTF, F_ACUSE, T_MEDIO_PRIMERA, C_SERVICIO FROM TR_NOTIFICACIONES_INTE WHERE INDO_X_DOEX = ?");
		ps.setBigDecimal(1, doex.getPkVal());
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("NOTIFIC@DOR", rs.getString(3));
		assertEquals(1, rs.getInt(4));
		Object[] r = {rs.getString(1), rs.getTimestamp(2)};
		ps.close();
		return r;
	}

	@Test
	public void notificaYRevisaPendientes() throws Exception {
		// The NIF must be subscribed to service 1 before notifying, otherwise the call fails as in
		// destinatarioNoAbonado.
		NotificadorWSMemoria.abonar(1, "11111111H");
		notificador.notificaDocumentosInteresados(documentoPara("11111111H"), "Resolución", "Se le notifica la resolución");
		String hash = (String) registrada()[0];
		assertNotNull(hash);

		// También la revisa una instancia creada con la dirección del servicio
		new TrNotificador(con, new URL("http://localhost/notificador"), 1).revisaNotificacionesPendientes(expe, doex, inte);
		assertNull(registrada()[1]);

		// Once the notification is marked as read, the next check must fill F_ACUSE.
		NotificadorWSMemoria.acusar(hash, "11111111H", NotificadorWSMemoria.LEIDA);
		notificador.revisaNotificacionesPendientes(expe, doex, inte);
		assertNotNull(registrada()[1]);
		try {
			// A further check after the acknowledgement must fail with -20402.
			notificador.revisaNotificacionesPendientes(expe, doex, inte);
			fail();
		} catch (TrException e) {
			assertEquals(-20402, e.getErrorCode());
		}
	}

	@Test
	public void destinatarioNoAbonado() throws Exception {
		TrInteresadoDocumento[] noAbonado = documentoPara("22222222J");
		try {
			// An unsubscribed NIF makes the whole call fail with -20405.
			notificador.notificaDocumentosInteresados(noAbonado, "Resolución", "Texto");
			fail();
		} catch (TrException e) {
			assertEquals(-20405, e.getErrorCode());
		}
		// Con otro destinatario abonado se le notifica a él solo, y sólo él queda registrado.
		NotificadorWSMemoria.abonar(1, "11111111H");
		// A new key for the second party, because documentoPara inserts with the inte field.
		inte = new TpoPK(con.obtenerValorSecuencia("TR_S_INTE"));
		// The array mixes the unsubscribed party with a subscribed one. Only one row must remain
		// for the document, and it must belong to the subscribed party.
		notificador.notificaDocumentosInteresados(new TrInteresadoDocumento[] {noAbonado[0], documentoPara("11111111H")[0]}, "Resolución", "Texto");
		PreparedStatement ps = con.getConexion().prepareStatement("SELECT INDO_X_INTE FROM TR_NOTIFICACIONES_INTE WHERE INDO_X_DOEX = ?");
		ps.setBigDecimal(1, doex.getPkVal());
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals(inte.getPkVal(), rs.getBigDecimal(1));
		assertFalse(rs.next());
		ps.close();
	}
}
