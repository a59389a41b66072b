/*
 * Checks that connection profiles resolve through the connection factory: the default profile
 * connects to the local database and gives consecutive sequence values, while an unknown profile
 * gives null instead of a connection.
 */
package ralreria.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

/** Conexion con el perfil por defecto a la base de datos local (scripts/basedatos.sh). */
public class ConexionTest {

	private static Conexion conectar(String perfil) {
		CreadorConexion.setTipoAcceso(3);
		return CreadorConexionRalreria.creaConexion("ralreria.conf.perfiles." + perfil);
	}

	@Test
	public void perfilPorDefectoConectaYDaSecuencias() throws Exception {
		ConexionRalreria con = (ConexionRalreria) conectar("default");
		assertNotNull(con);
		try {
			assertTrue(con.hayConexion());
			BigDecimal v1 = con.obtenerValorSecuencia("TR_S_FASE");
			// Two reads in a row must differ by exactly one, for example 41 then 42, so each call
			// advances the sequence.
			assertEquals(v1.add(BigDecimal.ONE), con.obtenerValorSecuencia("TR_S_FASE"));
		} finally {
			con.kill();
		}
	}

	@Test
	public void perfilIncorrectoNoConecta() {
		assertNull(conectar("incorrecto"));
	}
}
