package ralreria.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

import ralreria.util.LoggableStatement;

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
			assertEquals(v1.add(BigDecimal.ONE), con.obtenerValorSecuencia("TR_S_FASE"));
		} finally {
			con.kill();
		}
	}

	@Test
	public void perfilIncorrectoNoConecta() {
		assertNull(conectar("incorrecto"));
	}

	@Test
	public void sentenciaConValoresParaElLog() throws Exception {
		Conexion con = conectar("default");
		try {
			LoggableStatement pstmt = new LoggableStatement(con.getConexion(),
					"SELECT X_EXPE FROM TR_EXPEDIENTES WHERE T_NUM_EXP = ? AND X_EXPE = ? AND '?' <> ? AND F_ARCHIVO <> ?");
			pstmt.setString(1, "O'Brien");
			pstmt.setBigDecimal(2, new BigDecimal(1));
			pstmt.setNull(3, java.sql.Types.VARCHAR);
			pstmt.setTimestamp(4, Timestamp.valueOf("2026-01-02 03:04:05"));
			assertEquals("SELECT X_EXPE FROM TR_EXPEDIENTES WHERE T_NUM_EXP = 'O''Brien' AND X_EXPE = 1"
					+ " AND '?' <> NULL AND F_ARCHIVO <> '2026-01-02 03:04:05.0'", pstmt.getQueryString());
			assertTrue(!pstmt.executeQuery().next());
			pstmt.close();
		} finally {
			con.kill();
		}
	}
}
