package ralreria.bd;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import ralreria.exception.TrException;

/**
 * Conexin a la base de datos para poder cualquier tipo
 * de consultas o modificaciones de la misma. Para este acceso
 * utiliza la interfaz JDBC.
 */
public class ConexionRalreria extends Conexion implements Serializable {

	/**
	 * Constructor por defecto.
	 */
	public ConexionRalreria() {
		super();
	}

	/**
	 * Verifica si existe conexi?n con la BD.
	 *
	 * @return true si la conexi?n se encuentra abierta.
	 */
	public boolean hayConexion() throws TrException {
		Connection conn = super.getConexion();
		Statement stmt = null;
		boolean exito=false;

		// Liveness probe: true only when a query on TR_CONSTANTES succeeds. A null connection or
		// an SQLException gives false instead of an exception.
		if (conn!=null) {
			try {
				stmt = conn.createStatement();
				stmt.executeQuery("SELECT C_CONSTANTE FROM TR_CONSTANTES WHERE C_CONSTANTE = 'TRVERS'");
				stmt.close();
				exito=true;
			}
			catch(SQLException ex) {
				exito=false;
			}
			finally {
				RecursosBDUtil.cerrarRecursos(stmt, null);
			}
		}
		return exito;
	}
}
