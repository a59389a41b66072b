package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.trapi.tpo.TrPais;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Reads GN_PAISES through the connection given at construction. Every method throws TrException
 * when that connection is null.
 */
public final class TrPaisDAO implements Serializable {

	/** La conexión con la base de datos. */
	private Conexion conexion = null;

	/** La clase que controla la traza. */
	private Log log = new Log(getClass().getName());

	/**
	 * Constructor
	 */
	public TrPaisDAO(Conexion _conexion) {
		conexion = _conexion;
	}

	/**
	 * Comprueba la existencia de un país.
	 *
	 * @param codPais Código del país
	 * @return Un boolean con el resultado de la búsqueda
	 */
	public boolean existePais(String codPais) throws TrException {

		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean existe = false;
		StringBuffer query = null;
		StringBuffer sb = null;
		final String METHOD_NAME = "existePais(String)";

		// traza
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			sb = new StringBuffer("Parámetros :: ");
			sb.append("codPais : ").append(codPais);
			log.info(sb.toString(), METHOD_NAME);
		} // fin if

		try {
			// query
			query = new StringBuffer("SELECT C_PAIS ");
			query.append(" FROM GN_PAISES ");
			query.append(" WHERE C_PAIS = ? ");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setString(1, codPais);

			// traza
			if (log.isDebugEnabled()) {
				// The cast relies on createPreparedStatement returning a LoggableStatement when
				// the same debug flag is on.
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			// 2.- Ejecución del query
			rs = pstmt.executeQuery();

			// One matching row is enough. A null code never satisfies "=" in SQL, so null input
			// returns false.
			if (rs.next()) {
				existe = true;
			}

			rs.close();
			pstmt.close();

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			// Any failure reaches the caller as a TrException with only the original message.
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return existe;
	}

	/**
	 * Obtiene un conjunto de país.
	 *
	 * @param where Objeto ClausulaWhere
	 * @param orderBy Objeto ClausulaOrderBy
	 * @return Un array de paises
	 */
	public TrPais[] obtenerPais(String codPais, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrPais[] arrayPais = null;
		StringBuffer query = null;
		StringBuffer sb = null;
		final String METHOD_NAME = "obtenerPais(String, ClausulaWhere, ClausulaOrderBy)";

		// traza
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			sb = new StringBuffer("Parámetros :: ");
			sb.append("codPais : ").append(codPais);
			log.info(sb.toString(), METHOD_NAME);
		} // fin if

		try {
			// query
			// 1.- Creación del where
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			// 2.- Creación del orderBy
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			// 3.- Creación del query final
			query = new StringBuffer("SELECT C_PAIS, ");
			query.append("S_PAIS, ");
			query.append("D_PAIS ");
			query.append("FROM GN_PAISES ");

			// Añadimos el where de la cláusula
			query.append(strWhere);
			// A non-empty generated clause is expected to start with WHERE already, so the code
			// filter is joined with AND. Otherwise this line opens the WHERE.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");

			// A null code makes "? IS NULL" true and skips this filter. Both placeholders take the
			// same value. The ORDER BY text must stay after this condition.
			query.append("(C_PAIS = ? OR ? IS NULL) ");

			// Añadimos el orderBby de la cláusula
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setString(1, codPais);
			pstmt.setString(2, codPais);

			// traza
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			// 2.- Ejecución del query
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// 3.- Lectura de los atributos
				TrPais pais = new TrPais();

				pais.setCODPAIS(rs.getString("C_PAIS"));
				pais.setNOMBRE(rs.getString("S_PAIS"));
				pais.setDESCRIPCION(rs.getString("D_PAIS"));

				// Añadimos el objeto país al ArrayList
				lst.add(pais);
			}

			rs.close();
			pstmt.close();

			// No matching rows give an empty array, never null.
			arrayPais = new TrPais[lst.size()];
			arrayPais = (TrPais[]) lst.toArray(arrayPais);

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return arrayPais;
	}

} // TrPaisDAO
