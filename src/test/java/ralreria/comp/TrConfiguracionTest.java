/*
 * Checks that component constructors reject component names missing from the configuration, or
 * present without their data, with the expected error codes; the connection is rolled back and
 * killed after each test.
 */
package ralreria.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Test;

import ralreria.PruebasBD;
import ralreria.bd.Conexion;
import ralreria.comp.avisa.TrAvisador;
import ralreria.comp.notifica.TrNotificador;
import ralreria.comp.pfirma.TrPFirma;
import ralreria.comp.warda.TrWarda;
import ralreria.exception.TrException;

/** Componentes configurados en TR_COMPONENTES / TR_DATOS_COMPONENTE (src/main/sql/datos.sql). */
public class TrConfiguracionTest {

	/**
	 * Each test instance opens its own connection, and deshacer rolls back whatever it wrote.
	 */
	private final Conexion con = PruebasBD.conectar();

	@After
	public void deshacer() {
		con.rollback();
		con.kill();
	}

	@Test
	public void componenteNoConfigurado() throws Exception {
		// Each of the four components is built with an unknown name and must throw -30001. fail
		// throws AssertionError, not TrException, so the catch cannot hide a constructor that
		// succeeds.
		for (int i = 0; i < 4; i++) {
			try {
				if (i == 0) new TrWarda(con, "NO CONFIGURADO");
				if (i == 1) new TrPFirma(con, "NO CONFIGURADO");
				if (i == 2) new TrAvisador(con, "NO CONFIGURADO");
				if (i == 3) new TrNotificador(con, "NO CONFIGURADO");
				fail("componente " + i);
			} catch (TrException e) {
				assertEquals(-30001, e.getErrorCode());
			}
		}
	}

	@Test
	public void componenteSinSusDatos() throws Exception {
		// The component row is inserted without any data rows, so TrWarda must fail with -20408
		// rather than -30001; the rollback in deshacer removes the row.
		PreparedStatement ps = con.getConexion().prepareStatement(
				"INSERT INTO TR_COMPONENTES (X_COMP, C_NOMBRE, T_DIRECCION_IP) VALUES (?, ?, 'localhost')");
		ps.setBigDecimal(1, con.obtenerValorSecuencia("TR_S_COMP"));
		ps.setString(2, "SIN DATOS");
		ps.executeUpdate();
		ps.close();
		try {
			new TrWarda(con, "SIN DATOS");
			fail();
		} catch (TrException e) {
			assertEquals(-20408, e.getErrorCode());
		}
	}
}
