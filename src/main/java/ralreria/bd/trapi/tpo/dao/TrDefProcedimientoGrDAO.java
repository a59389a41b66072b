/*
 * Reads and writes the diagram rows of TR_DEFPROCS_GR over a connection given at construction.
 * Each method checks the connection, builds a prepared statement through TrUtil, binds values in
 * marker order, logs the final SQL when debug logging is on, and closes the statement on success
 * and again in finally. Any failure, including a missing nested object, is logged and rethrown as
 * TrException carrying only the original message. Inserting takes its key from a sequence; reading
 * combines a generated where clause with an optional key.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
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
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Accesos a la tabla TR_DEFPROCS_GR (definición gráfica de un procedimiento).
 */
public final class TrDefProcedimientoGrDAO implements Serializable {

	/**
	 * May be null; every method checks it first and throws TrException instead of using it.
	 */
	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());

	public TrDefProcedimientoGrDAO(Conexion _conexion) {
		this.conexion = _conexion;
	}

	/**
	 * Inserta la definición gráfica con clave de TR_S_DDPG, que también se guarda en el objeto.
	 */
	public TpoPK insertarDefProcedimientoGr(TrDefProcedimientoGr defProcGr) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		final String METHOD_NAME = "insertarDefProcedimientoGr(TrDefProcedimientoGr)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
		PreparedStatement pstmt = null;
		try {
			// The key comes from the sequence before the INSERT, so it is known both for binding
			// and for the return value.
			TpoPK idDefProcGr = new TpoPK(conexion.obtenerValorSecuencia("TR_S_DDPG"));
			StringBuffer query = new StringBuffer("INSERT INTO TR_DEFPROCS_GR (X_DDPG, TIEV_X_TIEV, D_DIAGRAMA) VALUES (?,?,?)");
			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDefProcGr.getPkVal());
			// Needs DEFPROC and its key to be set; a missing one throws NullPointerException,
			// which the catch turns into TrException.
			pstmt.setBigDecimal(2, defProcGr.getDEFPROC().getREFDEFPROC().getPkVal());
			pstmt.setString(3, defProcGr.getDESCDIAGRAMA());
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			pstmt.executeUpdate();
			pstmt.close();
			// The key is stored on the object only after executeUpdate succeeds, so a failed
			// insert leaves REFDEFPROCGR as it was.
			defProcGr.setREFDEFPROCGR(idDefProcGr);
			return idDefProcGr;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			// Covers the failure path; on success the statement is already closed, and JDBC lets
			// close run again with no effect.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Modifica la definición gráfica de clave REFDEFPROCGR. Devuelve el número de filas cambiadas.
	 */
	public int modificarDefProcedimientoGr(TrDefProcedimientoGr defProcGr) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		final String METHOD_NAME = "modificarDefProcedimientoGr(TrDefProcedimientoGr)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
		PreparedStatement pstmt = null;
		try {
			StringBuffer query = new StringBuffer("UPDATE TR_DEFPROCS_GR SET TIEV_X_TIEV = ?, D_DIAGRAMA = ? WHERE X_DDPG = ?");
			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, defProcGr.getDEFPROC().getREFDEFPROC().getPkVal());
			pstmt.setString(2, defProcGr.getDESCDIAGRAMA());
			pstmt.setBigDecimal(3, defProcGr.getREFDEFPROCGR().getPkVal());
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			// 0 when no row has the given X_DDPG.
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Obtiene las definiciones gráficas que cumplen where; con idDefProcGr nulo no se filtra por clave.
	 */
	public TrDefProcedimientoGr[] obtenerDefProcedimientoGr(TpoPK idDefProcGr, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		// An empty TpoPK replaces null so that getPkVal can be called below without a check.
		if (idDefProcGr == null)
			idDefProcGr = new TpoPK();
		final String METHOD_NAME = "obtenerDefProcedimientoGr(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME + " :: idDefProcGr : " + idDefProcGr, METHOD_NAME);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ArrayList listaParametros = new ArrayList();
			String strWhere = GeneradorWhere.generarWhere(where, listaParametros);
			StringBuffer query = new StringBuffer("SELECT X_DDPG, TIEV_X_TIEV, D_DIAGRAMA FROM TR_DEFPROCS_GR");
			query.append(strWhere);
			// A non-empty generated clause is joined with AND and an empty one is opened with
			// WHERE, so the key test always sits inside a WHERE.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// The same key is bound to both markers: when it is SQL NULL, ? IS NULL is true and no
			// row is dropped by key; otherwise only the row with that X_DDPG passes.
			query.append("(X_DDPG = ? OR ? IS NULL)");
			query.append(GeneradorOrderBy.generarOrderBy(orderBy));

			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			// Where parameters come first because their text comes before the key test; the
			// returned index is used as the next free position, so if it is 3 the key goes in 3
			// and 4.
			int indice = GeneradorWhere.establecerParametrosWhere(pstmt, 1, listaParametros);
			pstmt.setBigDecimal(indice++, idDefProcGr.getPkVal());
			pstmt.setBigDecimal(indice, idDefProcGr.getPkVal());
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();
			ArrayList lst = new ArrayList();
			while (rs.next()) {
				TrDefProcedimientoGr defProcGr = new TrDefProcedimientoGr();
				defProcGr.setREFDEFPROCGR(new TpoPK(rs.getBigDecimal("X_DDPG")));
				// Only the definition key comes from this row.
				defProcGr.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
				defProcGr.setDESCDIAGRAMA(rs.getString("D_DIAGRAMA"));
				lst.add(defProcGr);
			}
			rs.close();
			pstmt.close();
			return (TrDefProcedimientoGr[]) lst.toArray(new TrDefProcedimientoGr[lst.size()]);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
