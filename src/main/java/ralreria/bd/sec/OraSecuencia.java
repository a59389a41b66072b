package ralreria.bd.sec;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Valor siguiente de una secuencia de Oracle.
 */
public final class OraSecuencia {

	private OraSecuencia() {
	}

	public static BigDecimal obtenerValorSecuencia(Connection conn, String secuencia) throws SQLException {
		// Oracle no admite el nombre de la secuencia como parametro: solo se aceptan identificadores.
		if (!secuencia.matches("[A-Za-z_][A-Za-z0-9_$#.]*"))
			throw new SQLException("Nombre de secuencia no valido: " + secuencia);
		PreparedStatement pstmt = conn.prepareStatement("SELECT " + secuencia + ".NEXTVAL FROM DUAL");
		try {
			ResultSet rs = pstmt.executeQuery();
			rs.next();
			return rs.getBigDecimal(1);
		} finally {
			pstmt.close();
		}
	}
}
