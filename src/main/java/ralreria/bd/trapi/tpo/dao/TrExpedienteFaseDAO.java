/*
 * Reads the passages of case files through phases from TR_EXPEDIENTES_EN_FASE, driven only by a
 * caller's where and order by clauses. Each row becomes a TrExpedienteFase whose phase,
 * transition, procedure definition and user are new objects holding just their key or code, so
 * callers that need their details must load them separately. Failures are logged and rethrown as
 * TrException.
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
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrExpedienteFase;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrUsuario;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Accesos a la tabla TR_EXPEDIENTES_EN_FASE (paso de los expedientes por las fases).
 */
public final class TrExpedienteFaseDAO implements Serializable {

	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());

	public TrExpedienteFaseDAO(Conexion _conexion) {
		this.conexion = _conexion;
	}

	/**
	 * Obtiene los pasos por fase que cumplen where. La tabla va sin alias: los CAMPO_ de
	 * TrExpedienteFase la nombran.
	 */
	public TrExpedienteFase[] obtenerExpedientesFase(ClausulaWhere where, ClausulaOrderBy orderBy)
	throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		final String METHOD_NAME = "obtenerExpedientesFase(ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer query = new StringBuffer("SELECT X_EXEF, EXEF_X_EXEF, FASE_X_FASE, TRAN_X_TRAN, TIEV_X_TIEV, ");
			query.append("F_ENTRADA, F_LIMITE, F_SALIDA, T_OBSERVACIONES, USUA_C_USUARIO, L_ABIERTA_EVENTO ");
			query.append("FROM TR_EXPEDIENTES_EN_FASE");
			ArrayList listaParametros = new ArrayList();
			// No key filter is added here; when the generated clause is empty, the query returns
			// every row of the table.
			query.append(GeneradorWhere.generarWhere(where, listaParametros));
			query.append(GeneradorOrderBy.generarOrderBy(orderBy));

			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			// The returned index is not needed because no parameters follow the where clause.
			GeneradorWhere.establecerParametrosWhere(pstmt, 1, listaParametros);
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();
			ArrayList lst = new ArrayList();
			while (rs.next()) {
				TrExpedienteFase expFase = new TrExpedienteFase();
				expFase.setREFEXPXFAS(new TpoPK(rs.getBigDecimal("X_EXEF")));
				// The parent passage key is wrapped even when EXEF_X_EXEF is NULL, since
				// getBigDecimal then returns null.
				expFase.setREFEXPXFASPADRE(new TpoPK(rs.getBigDecimal("EXEF_X_EXEF")));
				// Each row gets fresh related objects, so two passages through the same phase
				// never share a TrFase instance.
				TrFase fase = new TrFase();
				fase.setREFFASE(new TpoPK(rs.getBigDecimal("FASE_X_FASE")));
				expFase.setFASE(fase);
				TrTransicion tran = new TrTransicion();
				tran.setREFTRANSICION(new TpoPK(rs.getBigDecimal("TRAN_X_TRAN")));
				expFase.setTRANSICION(tran);
				TrDefProcedimiento defProc = new TrDefProcedimiento();
				defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
				expFase.setDEFPROC(defProc);
				// getTimestamp gives null for NULL columns, so F_LIMITE and F_SALIDA may arrive
				// empty.
				expFase.setFECHAENTRADA(rs.getTimestamp("F_ENTRADA"));
				expFase.setFECHALIMITE(rs.getTimestamp("F_LIMITE"));
				expFase.setFECHASALIDA(rs.getTimestamp("F_SALIDA"));
				expFase.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
				TrUsuario usuario = new TrUsuario();
				// The user is identified by its code string, not by a numeric key.
				usuario.setCODUSUARIO(rs.getString("USUA_C_USUARIO"));
				expFase.setUSUARIO(usuario);
				// L_ABIERTA_EVENTO is copied as raw text.
				expFase.setABIERTAEVENTO(rs.getString("L_ABIERTA_EVENTO"));
				lst.add(expFase);
			}
			rs.close();
			pstmt.close();
			return (TrExpedienteFase[]) lst.toArray(new TrExpedienteFase[lst.size()]);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
