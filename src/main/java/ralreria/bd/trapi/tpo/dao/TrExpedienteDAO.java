/*
 * Reads case files from TR_EXPEDIENTES, filtered by a caller's where clause and an optional key,
 * and maps each row into a TrExpediente with its number, title, notes, URL, organisations,
 * component and archive timestamp. The query is built in the order select list, generated where,
 * key test, order by, and parameters are bound in that same order.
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
import ralreria.bd.trapi.tpo.TrExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Accesos a la tabla TR_EXPEDIENTES para la exportación de expedientes.
 */
public final class TrExpedienteDAO implements Serializable {

	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());

	public TrExpedienteDAO(Conexion _conexion) {
		this.conexion = _conexion;
	}

	/**
	 * Obtiene los expedientes que cumplen where; con idExp nulo no se filtra por clave.
	 */
	public TrExpediente[] obtenerExpediente(TpoPK idExp, ClausulaWhere where, ClausulaOrderBy orderBy)
	throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		// Replacing null with an empty TpoPK lets getPkVal run below without a null check.
		if (idExp == null)
			idExp = new TpoPK();
		final String METHOD_NAME = "obtenerExpediente(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME + " :: idExp : " + idExp, METHOD_NAME);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ArrayList listaParametros = new ArrayList();
			String strWhere = GeneradorWhere.generarWhere(where, listaParametros);
			StringBuffer query = new StringBuffer("SELECT X_EXPE, T_NUM_EXP, T_TITULO_EXP, T_OBSERVACIONES, T_URL_WANDA, ");
			query.append("UORG_X_UORG, UORG_X_UORG_ENVIA, COMP_X_COMP, F_ARCHIVO FROM TR_EXPEDIENTES");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Both markers take the same value; if it is SQL NULL, the OR makes the key test pass
			// for every row.
			query.append("(X_EXPE = ? OR ? IS NULL)");
			query.append(GeneradorOrderBy.generarOrderBy(orderBy));

			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			// Generated where parameters fill positions from 1; the two key markers take the
			// returned index and the one after it.
			int indice = GeneradorWhere.establecerParametrosWhere(pstmt, 1, listaParametros);
			pstmt.setBigDecimal(indice++, idExp.getPkVal());
			pstmt.setBigDecimal(indice, idExp.getPkVal());
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();
			ArrayList lst = new ArrayList();
			while (rs.next()) {
				TrExpediente exp = new TrExpediente();
				exp.setREFEXP(new TpoPK(rs.getBigDecimal("X_EXPE")));
				exp.setNUMEXP(rs.getString("T_NUM_EXP"));
				exp.setTITULOEXP(rs.getString("T_TITULO_EXP"));
				exp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
				exp.setURLWANDA(rs.getString("T_URL_WANDA"));
				// A new TpoPK is built for every reference column, also when the column is NULL
				// and getBigDecimal returns null.
				exp.setREFORGANISMO(new TpoPK(rs.getBigDecimal("UORG_X_UORG")));
				exp.setREFORGENVIA(new TpoPK(rs.getBigDecimal("UORG_X_UORG_ENVIA")));
				exp.setREFCOMPONENTE(new TpoPK(rs.getBigDecimal("COMP_X_COMP")));
				exp.setFECHAARCHIVO(rs.getTimestamp("F_ARCHIVO"));
				lst.add(exp);
			}
			rs.close();
			pstmt.close();
			return (TrExpediente[]) lst.toArray(new TrExpediente[lst.size()]);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			// Only the message is carried over; the original exception is logged just above.
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
