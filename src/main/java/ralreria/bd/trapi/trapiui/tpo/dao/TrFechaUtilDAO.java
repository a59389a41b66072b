package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Clase DAO que se utiliza exclusivamente para realizar el SELECT que
 * obtiene la fecha a partir de una cadena.
 */
public class TrFechaUtilDAO implements Serializable {

	/**
	 * Conexion con la base de datos
	 */
	private Conexion conexion = null;

	/**
	 * Log de la clase
	 */
	private ralreria.util.Log log = new ralreria.util.Log(this.getClass().getName());

	/** Tipo de la conexión */
	private int tipoConexion;

	/**
	 * Constructor
	 * 
	 * @param _conexion
	 *            Conexion con la base de datos
	 * @param _tipoConexion tipo de la conexión
	 */
	public TrFechaUtilDAO(Conexion _conexion, int _tipoConexion) {
		this.conexion = _conexion;
		this.tipoConexion = _tipoConexion;
	}

	/**
	 * Obtiene el timestamp a partir de la fecha y el formato
	 * 
	 * @param fecha  fecha a convertir
	 * @param formato  formato de la fecha
	 * @return la fecha como Timestamp
	 * @throws TrException
	 *             Si se produce un error
	 */
	public Timestamp obtenerFechaUtilParam(String fecha, String formato) throws TrException {

		// Without a connection this returns null instead of throwing.
		if (this.conexion == null) {
			return null;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = conexion.getConexion();
		Timestamp f = null;

		try {
		  // 1: Oracle, 3: PostgreSQL
		  if (this.tipoConexion == 1) {
		  	// Oracle needs the DUAL table for a SELECT that has no real source table.
		  	pstmt = conn.prepareStatement("SELECT TO_DATE(?,?) FROM DUAL");
	    } else if (this.tipoConexion == 3) {
	    	// PostgreSQL accepts a SELECT without FROM. tipoConexion must be 1 or 3, because no
	    	// statement is prepared for any other value.
	    	pstmt = conn.prepareStatement("SELECT TO_DATE(?,?)");
	    }
			// The pattern is bound and evaluated by the database's TO_DATE, so it must use the
			// database's format syntax, not Java's.
			pstmt.setString(1, fecha);
			pstmt.setString(2, formato);
			rs = pstmt.executeQuery();
			
			// If no row comes back, null is returned.
			if (rs.next()) {
				f = rs.getTimestamp(1); 
			}

			rs.close();
			pstmt.close();
			
			return f;
			
		} catch (SQLException ex) {
		  if (log.isErrorEnabled()) {
		    log.error(ex);
		  }
			throw new TrException(ex.getMessage());
		} finally {
		  RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
