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
import ralreria.bd.trapi.trapiui.tpo.TrMunicipio;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Reads GN_MUNICIPIOS through the connection given at construction. Every method throws
 * TrException when that connection is null.
 */
public final class TrMunicipioDAO implements Serializable {

	/** La conexión con la base de datos. */
	private Conexion conexion = null;

	/** La clase que controla la traza. */
	private Log log = new Log(getClass().getName());

	/**
	 * Constructor
	 */
	public TrMunicipioDAO(Conexion _conexion) {
		conexion = _conexion;
	}

	/**
	 * Comprueba la existencia de un municipio para una provincia en concreto.
	 *
	 * @param codMunicipio Código del municipio
	 * @param codProvincia Código de la provincia
	 * @return Un boolean con el resultado de la búsqueda
	 */
	public boolean existeMunicipio(String codMunicipio, String codProvincia) throws TrException {

		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean existe = false;
		StringBuffer query = null;
		StringBuffer sb = null;
		final String METHOD_NAME = "existeMunicipio(String,String)";

		// traza
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			sb = new StringBuffer("Parámetros :: ");
			sb.append("codMunicipio : ").append(codMunicipio);
			sb.append("codProvincia : ").append(codProvincia);
			log.info(sb.toString(), METHOD_NAME);
		} // fin if

		try {
			// query
			query = new StringBuffer("SELECT C_MUNICIPIO ");
			query.append(" FROM GN_MUNICIPIOS ");
			query.append(" WHERE C_MUNICIPIO = ? ");
			query.append(" AND PROV_C_PROVINCIA = ? ");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setString(1, codMunicipio);
			pstmt.setString(2, codProvincia);

			// traza
			if (log.isDebugEnabled()) {
				// The cast relies on createPreparedStatement having returned a LoggableStatement.
				// Both calls read the same debug flag.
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
			// Any failure, SQL or otherwise, reaches the caller as a TrException that carries only
			// the original message.
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return existe;
	}

	/**
	 * Obtiene un conjunto de municipios.
	 *
	 * @param where Objeto ClausulaWhere
	 * @param orderBy Objeto ClausulaOrderBy
	 * @return Un array de municipios
	 */
	public TrMunicipio[] obtenerMunicipio(String codMuni, String codProv, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrMunicipio[] arrayMuni = null;
		StringBuffer query = null;
		StringBuffer sb = null;
		final String METHOD_NAME = "obtenerMunicipio(String, String, ClausulaWhere, ClausulaOrderBy)";

		// traza
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			sb = new StringBuffer("Parámetros :: ");
			sb.append("codMuni : ").append(codMuni);
			sb.append("codProv : ").append(codProv);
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
			query = new StringBuffer("SELECT C_MUNICIPIO, ");
			query.append("PROV_C_PROVINCIA, ");
			query.append("S_MUNICIPIO, ");
			query.append("D_MUNICIPIO ");
			query.append("FROM GN_MUNICIPIOS ");

			// Añadimos el where de la cláusula
			query.append(strWhere);
			// A non-empty generated clause is expected to start with WHERE already, so the fixed
			// filters are joined to it with AND. With an empty clause, this line opens the WHERE
			// itself.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");

			// A null code makes "? IS NULL" true, so that filter is skipped. Each code is bound
			// twice, so parameters 1 to 4 must keep this order. The ORDER BY text must stay after
			// these conditions.
			query.append(" (C_MUNICIPIO = ? OR ? IS NULL) ");
			query.append("AND (PROV_C_PROVINCIA = ? OR ? IS NULL)  ");

			// Añadimos el orderBby de la cláusula
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setString(1, codMuni);
			pstmt.setString(2, codMuni);
			pstmt.setString(3, codProv);
			pstmt.setString(4, codProv);

			// traza
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			// 2.- Ejecución del query
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// 3.- Lectura de los atributos
				TrMunicipio muni = new TrMunicipio();

				muni.setCODMUNICIPIO(rs.getString("C_MUNICIPIO"));
				muni.setCODPROVINCIA(rs.getString("PROV_C_PROVINCIA"));
				muni.setNOMBRE(rs.getString("S_MUNICIPIO"));
				muni.setDESCRIPCION(rs.getString("D_MUNICIPIO"));

				// Añadimos el objeto municipio al ArrayList
				lst.add(muni);
			}

			rs.close();
			pstmt.close();

			// No matching rows give an empty array, never null.
			arrayMuni = new TrMunicipio[lst.size()];
			arrayMuni = (TrMunicipio[]) lst.toArray(arrayMuni);

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return arrayMuni;
	}

} // TrMunicipioDAO
