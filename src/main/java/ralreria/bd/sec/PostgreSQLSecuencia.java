/*
 * Fetches the next value of a named PostgreSQL sequence with nextval, passing the name as a bind
 * parameter. The statement is closed in finally, and the first column of the single row comes back
 * as a BigDecimal.
 */
package ralreria.bd.sec;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Valor siguiente de una secuencia de PostgreSQL.
 */
public final class PostgreSQLSecuencia {

	private PostgreSQLSecuencia() {
	}

	public static BigDecimal obtenerValorSecuencia(Connection conn, String secuencia) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement("SELECT nextval(?)");
		try {
			pstmt.setString(1, secuencia);
			ResultSet rs = pstmt.executeQuery();
			rs.next();
			return rs.getBigDecimal(1);
		} finally {
			pstmt.close();
		}
	}
}
