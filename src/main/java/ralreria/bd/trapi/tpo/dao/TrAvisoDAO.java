/*
 * Stores and reads rows of type "W" in TR_CONDICIONES_ACCIONES through a Conexion handed in at
 * construction. Insertion takes the key from the TR_S_COAC sequence, writes the row and sets that
 * key back on the TrAviso passed in. Update and delete match on the key and the fixed type "W" and
 * return the number of rows affected. Reading joins GN_SISTEMAS to fill each TrAviso with its
 * TrSistema, filtered by an optional key plus WHERE and ORDER BY fragments built from the caller's
 * clauses.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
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
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAviso;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrAvisoDAO implements Serializable{

	/**
	 * Shared by every method and checked for null at the start of each call; none of the methods
	 * here close the connection or end a transaction on it.
	 */
	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());

	public TrAvisoDAO(Conexion _conexion) {
		this.conexion = _conexion;
	}

	public TpoPK insertarAviso(TrAviso aviso) throws TrException {
		if (conexion == null) {
			throw new TrException ("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer query = null;
		// Starts at zero so that a zero key is what the caller receives when no row gets inserted.
		TpoPK idAviso = new TpoPK(BigDecimal.valueOf(0));

		String METHOD_NAME = "insertarAviso(TrAviso)";

		if (log.isInfoEnabled()) {
			StringBuffer sb = null;
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);

			sb = new StringBuffer("Parámetros :: ");
			sb.append("aviso : ").append(aviso);
			log.info(sb.toString(),METHOD_NAME);
		}

		try {
			// The key is drawn before the INSERT because it must be bound as X_COAC and returned;
			// the sequence value is used up even if the INSERT then fails.
			idAviso.setPkVal(conexion.obtenerValorSecuencia("TR_S_COAC"));
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_COAC\")",METHOD_NAME);
				log.debug(new StringBuffer("Valor de la secuencia: ").append(idAviso).toString(),METHOD_NAME);
			}

			query = new StringBuffer("INSERT INTO TR_CONDICIONES_ACCIONES ");
			query.append("(X_COAC, C_NOMBRE, D_DESCRIPCION,  ");
			query.append("V_TIPO, STMA_X_STMA) ");
			query.append("VALUES (?,?,?,?,?)");
			// The debug flag passed here is what lets the debug blocks below cast the statement to
			// LoggableStatement.
			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setBigDecimal(1, idAviso.getPkVal());
			pstmt.setString(2, aviso.getNOMBRE());
			pstmt.setString(3, aviso.getDESCRIPCION());
			// The fixed type "W" tags the row as an aviso; update, delete and select all filter on
			// this same value.
			pstmt.setString(4, "W");
			// Requires aviso.getSTMA() and its REFSTMA to be non-null; otherwise the
			// NullPointerException is caught below and rethrown as TrException.
			pstmt.setBigDecimal(5, aviso.getSTMA().getREFSTMA().getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);; 
			}

			int n = pstmt.executeUpdate();
			pstmt.close();
			if (n > 0) {	
				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer("return ").append(idAviso).toString(),METHOD_NAME);
				}
				// The generated key is written back to the caller's object only when at least one
				// row was inserted.
				aviso.setREFAVISO(idAviso);
				return idAviso;
			}
			// Reached only when executeUpdate reported zero rows, so the sequence value is
			// discarded and zero is returned instead.
			idAviso.setPkVal(BigDecimal.valueOf(0));
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			// Every failure, including SQL errors and null parameters, reaches the caller as
			// TrException carrying only the original message.
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("return ").append(idAviso).toString(),METHOD_NAME);
		}
		return idAviso;
	}

	public int modificarAviso(TrAviso aviso) throws TrException {
		if (conexion == null) {
			throw new TrException ("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		StringBuffer query = null;

		String METHOD_NAME = "modificarAviso(TrAviso)";

		if (log.isInfoEnabled()) {
			StringBuffer sb = null;
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);

			sb = new StringBuffer("Parámetros :: ");
			sb.append("aviso : ").append(aviso);
			log.info(sb.toString(),METHOD_NAME);
		}

		try {
			query = new StringBuffer("UPDATE TR_CONDICIONES_ACCIONES ");
			query.append("SET C_NOMBRE = ?, ");
			query.append("D_DESCRIPCION = ?, ");
			query.append("V_TIPO = ?, ");
			query.append("STMA_X_STMA = ? ");
			// Matching on V_TIPO as well as the key means a key that belongs to a row of another
			// type updates nothing and the method returns 0. SET V_TIPO writes the same "W" back,
			// so the type never changes.
			query.append("WHERE X_COAC = ? AND V_TIPO = ?");
			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setString(1, aviso.getNOMBRE());
			pstmt.setString(2, aviso.getDESCRIPCION());
			pstmt.setString(3, "W");
			pstmt.setBigDecimal(4, aviso.getSTMA().getREFSTMA().getPkVal());
			// Requires the aviso to already carry its key, for example one returned by
			// insertarAviso.
			pstmt.setBigDecimal(5, aviso.getREFAVISO().getPkVal());
			pstmt.setString(6, "W");
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);; 
			}
			int n = pstmt.executeUpdate();
			pstmt.close();
			// Returns the affected row count, so 0 means no "W" row exists with that key.
			return n;

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	public int eliminarAviso(TpoPK idAviso) throws TrException {
		if (conexion == null) {
			throw new TrException ("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		StringBuffer query = null;

		String METHOD_NAME = "eliminarAviso(TpoPK)";

		if (log.isInfoEnabled()) {
			StringBuffer sb = null;
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);

			sb = new StringBuffer("Parámetros :: ");
			sb.append("idAviso : ").append(idAviso);
			log.info(sb.toString(),METHOD_NAME);
		}

		try {					
			query = new StringBuffer("DELETE FROM TR_CONDICIONES_ACCIONES ");
			// The type filter stops a key of another row type from deleting that row.
			query.append("WHERE X_COAC = ? AND V_TIPO = 'W'");
			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setBigDecimal(1, idAviso.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);; 
			}
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	public TrAviso[] obtenerAviso(TpoPK idAviso, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null) {
			throw new TrException ("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer query = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrAviso[] arrayAvisos = (TrAviso[])null;

		// A null key is replaced by a default TpoPK so both binds below have an object to read.
		// When its value is null, the (X_COAC = ? OR ? IS NULL) test passes for every row.
		if (idAviso == null) {
			idAviso = new TpoPK();
		}

		String METHOD_NAME = "obtenerAviso(TpoPK, ClausulaWhere, ClausulaOrderBy)";

		if (log.isInfoEnabled()) {
			StringBuffer sb = null;
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);

			sb = new StringBuffer("Parámetros :: ");
			sb.append("idAviso : ").append(idAviso);
			log.info(sb.toString(),METHOD_NAME);
		}

		try {
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) {;
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
			}
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);; 
			}

			query = new StringBuffer("SELECT X_COAC, ");
			query.append("C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("V_TIPO, ");
			query.append("STMA_X_STMA, ");
			query.append("X_STMA, "); 
			query.append("C_SISTEMA, ");
			query.append("D_SISTEMA ");
			query.append("FROM TR_CONDICIONES_ACCIONES, "); 
			query.append("GN_SISTEMAS ");
			query.append(strWhere);
			// With an empty generated fragment this opens the WHERE clause. Otherwise the fixed
			// conditions are chained with AND, which relies on a non-empty fragment already
			// starting with WHERE.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// The same key is bound to both placeholders, so the test matches one X_COAC when a
			// key is given and all rows when it is null.
			query.append("(X_COAC = ? OR ? IS NULL) ");
			query.append("AND V_TIPO = 'W' ");
			// Joins each aviso to its system row. The columns are unqualified, so this relies on
			// their names being distinct across the two tables.
			query.append("AND STMA_X_STMA = X_STMA ");
			query.append(strOrderBy);
			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setBigDecimal(1, idAviso.getPkVal());
			pstmt.setBigDecimal(2, idAviso.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);; 
			}
			rs = pstmt.executeQuery();

			TrAviso avi;
			// Each row builds a new TrAviso and TrSistema. V_TIPO and X_STMA are selected but not
			// read, and the system key comes from STMA_X_STMA.
			while (rs.next()) {
				avi = new TrAviso();
				avi.setREFAVISO(new TpoPK(rs.getBigDecimal("X_COAC")));
				avi.setNOMBRE(rs.getString("C_NOMBRE"));
				avi.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				TrSistema stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				stma.setDESCRIPCION(rs.getString("D_SISTEMA")); 
				avi.setSTMA(stma);

				lst.add(avi);
			}
			rs.close();
			pstmt.close();
			// An empty result gives a zero-length array rather than null.
			arrayAvisos = new TrAviso[lst.size()];
			arrayAvisos = (TrAviso[])lst.toArray(arrayAvisos);
			return arrayAvisos;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			// Closes both the statement and the result set, whether the query succeeded or failed.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
