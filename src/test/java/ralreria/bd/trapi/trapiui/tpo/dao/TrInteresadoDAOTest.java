/*
 * Writes contact data and an interested party with the tramitation DAOs on one connection, reads
 * them back through both DAOs, then deletes the party. conectar inserts the province, municipality
 * and country that the contact data references. deshacer rolls back every write and closes the
 * connection afterwards.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrDatosContacto;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;

/**
 * Interesado con datos de contacto escrito y leído por los DAOs de tramitación sobre la base de
 * datos local (scripts/basedatos.sh); la prueba deshace lo que escribe.
 */
public class TrInteresadoDAOTest {

	/**
	 * One connection per test instance, shared by setup, both DAOs and the rollback.
	 */
	private final Conexion con = PruebasBD.conectar();

	@Before
	public void conectar() throws Exception {
		Statement st = con.getConexion().createStatement();
		// Reference rows for the contact data; the municipality M9 belongs to province P9.
		st.executeUpdate("INSERT INTO GN_PROVINCIAS (C_PROVINCIA, D_PROVINCIA, S_PROVINCIA) VALUES ('P9', 'Provincia prueba', 'PP')");
		st.executeUpdate("INSERT INTO GN_MUNICIPIOS (C_MUNICIPIO, D_MUNICIPIO, PROV_C_PROVINCIA, S_MUNICIPIO) VALUES ('M9', 'Municipio prueba', 'P9', 'MP')");
		st.executeUpdate("INSERT INTO GN_PAISES (C_PAIS, D_PAIS, S_PAIS) VALUES ('X9', 'Pais prueba', 'XP')");
		st.close();
	}

	@After
	public void deshacer() {
		// Rolls back every insert, including the reference rows, before the connection is closed.
		con.rollback();
		con.kill();
	}

	@Test
	public void interesadoConDatosDeContacto() throws Exception {
		TrDatosContacto dc = new TrDatosContacto();
		dc.setCODMUNICIPIO("M9");
		dc.setCODPROVINCIA("P9");
		dc.setCODPAIS("X9");
		dc.setCODTIPOVIA("CL");
		dc.setNOMBREVIA("Mayor");
		dc.setNUMERO(new Integer(7));
		dc.setPISO(new Integer(2));
		dc.setCODPOSTAL(new Integer(28001));
		dc.setEMAIL("a@b.es");
		TrDatosContactoDAO dcDao = new TrDatosContactoDAO(con);
		// Contact data goes in first because the party stores its key in REFDATOCONT.
		TpoPK idDaco = dcDao.insertarDatosContacto(dc);

		TrInteresado inte = new TrInteresado();
		inte.setTIPOIDENT("NIF");
		inte.setNUMIDENT("12345678Z");
		inte.setNOMBRE("Ana");
		inte.setAPELLIDO1("Pérez");
		inte.setFECHANACIM(Timestamp.valueOf("1980-05-06 00:00:00"));
		inte.setREFDATOCONT(idDaco);
		TrInteresadoDAOPost dao = new TrInteresadoDAOPost(con);
		TpoPK idInte = dao.insertarInteresado(inte);
		// The other data are stored after the insert as a separate string, and
		// obtenerOtrosDatosInteresado reads them back.
		dao.actualizarOtrosDatosInteresado(idInte, "<OTROS/>");

		TrInteresado leido = dao.obtenerInteresado(idInte, null, null)[0];
		assertEquals("12345678Z", leido.getNUMIDENT());
		assertEquals("Pérez", leido.getAPELLIDO1());
		// The second surname is never set, yet it reads back as "-".
		assertEquals("-", leido.getAPELLIDO2());
		assertEquals(Timestamp.valueOf("1980-05-06 00:00:00"), leido.getFECHANACIM());
		assertEquals(idDaco.getPkVal(), leido.getREFDATOCONT().getPkVal());
		assertEquals(idDaco.getPkVal(), dao.obtenerDatoContactoInteresado(idInte).getPkVal());
		assertEquals("<OTROS/>", dao.obtenerOtrosDatosInteresado(idInte));

		// Reads the contact data through the party's key and checks the joined municipality,
		// province, country and via type. The fax, which is never set, stays null.
		TrDatosContacto[] dcs = dcDao.obtenerDatosContactoInteresado(idInte, null, null);
		assertEquals(1, dcs.length);
		assertEquals(idDaco.getPkVal(), dcs[0].getREFDATOCONT().getPkVal());
		assertEquals("M9", dcs[0].getMUNICIPIO().getCODMUNICIPIO());
		assertEquals("Municipio prueba", dcs[0].getMUNICIPIO().getDESCRIPCION());
		assertEquals("P9", dcs[0].getMUNICIPIO().getPROVINCIA().getCODPROVINCIA());
		assertEquals("Pais prueba", dcs[0].getPAIS().getDESCRIPCION());
		assertEquals("CL", dcs[0].getTIPOVIA().getCODTIPOVIA());
		assertEquals(new Integer(7), dcs[0].getNUMERO());
		assertEquals(new Integer(2), dcs[0].getPISO());
		assertEquals(new Integer(28001), dcs[0].getCODPOSTAL());
		assertEquals("a@b.es", dcs[0].getEMAIL());
		assertNull(dcs[0].getFAX());

		// Deleting the party with false also removes its contact data, as existeDatoContacto then
		// shows.
		dao.eliminarInteresado(idInte, false);
		assertEquals(0, dao.obtenerInteresado(idInte, null, null).length);
		assertFalse(dcDao.existeDatoContacto(idDaco));
	}
}
