/*
 * Reads and writes rows of TR_PARAMETROS_BLOQUES, each pairing a parameter key (PARA_X_PARA) with
 * a block key (BLOQ_X_BLOQ) and an order number (N_ORDEN). Every method first checks the stored
 * Conexion, builds its SQL in a StringBuffer, and prepares it through
 * TrUtil.createPreparedStatement with the debug flag. The debug branches then cast the statement
 * to LoggableStatement, so a statement prepared with that flag set must be of that type. Any
 * exception is logged and rethrown as a TrException that carries only its message. The finally
 * block hands the statement, and the result set where there is one, to
 * RecursosBDUtil.cerrarRecursos.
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
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrParametro;
import ralreria.bd.trapi.tpo.TrParametroBloque;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 *       Clase TrParametroBloqueDAO
 *		 DAO para la tabla que enlaza Parametros y Bloques
 *       Permite acceder a la tabla TR_PARAMETROS_BLOQUES 
 */
public final class TrParametroBloqueDAO implements Serializable {
	/**
   	 *Conexión
   	 */
	private Conexion conexion = null;

	/**
	 * Referencia al log
	 */
	private Log log = new Log(this.getClass().getName());

	

	/**
	 * Constructor de la clase
	 *
	 * @param _conexion Conexion
	 */

	public TrParametroBloqueDAO(Conexion _conexion) {
		// A null connection is accepted here, but every method then fails at once with "Se ha
		// perdido la conexión".
		conexion = _conexion;
	} //TrParametroBloqueDAO()	

	/**
	 * Inserta una TRParametroBloque
	 *
	 * @param paramBloque TRParametroBloque
	 * @param idParam TpoPK
	 * @param idBlq TpoPK
	 * @throws TrException
	 */
	public void insertarParametroBloque(TrParametroBloque paramBloque, TpoPK idParam,
		TpoPK idBlq) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		// Once the connection check has passed, both output keys are reset to zero. A caller
		// therefore sees 0 when the insert affects no rows or throws.
		idParam.setPkVal(BigDecimal.valueOf(0));
		idBlq.setPkVal(BigDecimal.valueOf(0));
		final String METHOD_NAME =
			"insertarParametroBloque(TrParametroBloque, TpoPK, TpoPK)";
		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("paramBloque").append(" : ").append(paramBloque);
			log.info(sb.toString(), METHOD_NAME);
		}
		try {			
			StringBuffer query =
				new StringBuffer("INSERT INTO TR_PARAMETROS_BLOQUES ");
			query.append("(PARA_X_PARA, BLOQ_X_BLOQ, N_ORDEN) ");
			query.append("VALUES (?,?,?)");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Key values come from the nested parameter and block references. A missing parameter,
			// block or reference fails with a NullPointerException inside the try, which reaches
			// the caller as a TrException.
			pstmt.setBigDecimal(1, paramBloque.getPARAMETRO().getREFPARAM().getPkVal());
			pstmt.setBigDecimal(2, paramBloque.getBLOQUE().getREFBLOQUE().getPkVal());
			pstmt.setInt(3, paramBloque.getORDEN());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			int n = pstmt.executeUpdate();
			// The statement is closed here and again in the finally block. JDBC treats closing an
			// already closed statement as a no-op.
			pstmt.close();
			// The inserted keys are copied into the output parameters only when a row was actually
			// written. For example, parameter key 7 and block key 3 leave idParam at 7 and idBlq
			// at 3.
			if (n > 0) {
				idParam.setPkVal(paramBloque.getPARAMETRO().getREFPARAM().getPkVal());
				idBlq.setPkVal(paramBloque.getBLOQUE().getREFBLOQUE().getPkVal());
			}
		} catch (Exception ex) {			
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			// Only the message travels with the TrException, so the original stack trace is
			// available only in the log.
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		// This is reached only on success, because every failure path throws before getting here.
		if (log.isDebugEnabled()) {
			StringBuffer strOut = new StringBuffer("return ");
			strOut.append("idParam").append(" : ").append(idParam);
			strOut.append(" idBlq").append(" : ").append(idBlq);
			log.debug(strOut.toString());
		}
	} //insertarParametroBloque

	/**
	 * Actualiza una TRParametroBloque
	 *
	 * @param paramBloque TRParametroBloque
	 * @return int
	 * @throws TrException
	 */
	public int modificarParametroBloque(TrParametroBloque paramBloque) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "modificarParametroBloque(TrParametroBloque)";
		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("paramBloque").append(" : ").append(paramBloque);
			log.info(sb.toString(), METHOD_NAME);
		}
		try {			
			StringBuffer query =
				new StringBuffer("UPDATE TR_PARAMETROS_BLOQUES ");
			// Only N_ORDEN changes; the two keys identify the row. The returned count is 0 when no
			// such link exists.
			query.append("SET N_ORDEN = ? ");
			query.append("WHERE PARA_X_PARA = ? ");
			query.append("AND BLOQ_X_BLOQ = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setInt(1, paramBloque.getORDEN());
			pstmt.setBigDecimal(2, paramBloque.getPARAMETRO().getREFPARAM().getPkVal());
			pstmt.setBigDecimal(3, paramBloque.getBLOQUE().getREFBLOQUE().getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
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
	} //modificarParametroBloque

	
	/**
	 * Elimina una TrParametroBloque
	 *
	 * @param idParam TpoPK
	 * @param idBlq TpoPK
	 * @return int
	 * @throws TrException
	 */
	public int eliminarParametroBloque(TpoPK idParam, TpoPK idBlq)
		throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "eliminarParametroBloque(TpoPK, TpoPK)";
		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idParam").append(" : ").append(idParam).append("idBlq").append(
				" : ").append(idBlq);
			log.info(sb.toString(), METHOD_NAME);
		}
		try {
			StringBuffer query =
				new StringBuffer("DELETE FROM TR_PARAMETROS_BLOQUES ");
			// The delete matches on both keys together, so it removes at most the one link between
			// this parameter and this block. A returned 0 means no such link was found.
			query.append("WHERE PARA_X_PARA = ? ");
			query.append("AND BLOQ_X_BLOQ = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idParam.getPkVal());
			pstmt.setBigDecimal(2, idBlq.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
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
	} //eliminarParametroBloque

	/**
	 * Obtiene una TRParametroBloque
	 *
	 * @param idParam TpoPK
	 * @param idBlq TpoPK
	 * @param where ClausulaWhere
	 * @param orderBy ClausulaOrderBy
	 * @return TrParametroBloque[]
	 * @throws TrException
	 */
	public TrParametroBloque[] obtenerParametroBloque(TpoPK idParam, TpoPK idBlq,
		ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrParametroBloque[] arrayParamBlq = null;
		// A null key is replaced with an empty TpoPK so that getPkVal can be called below. When
		// the value it yields is null, the matching "? IS NULL" test lets that key match any row.
		if (idParam == null)
			idParam = new TpoPK();
		if (idBlq == null)
			idBlq = new TpoPK();
		final String METHOD_NAME =
			"obtenerParametroBloque(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idParam").append(" : ").append(idParam).append("idBlq").append(
				" : ").append(idBlq);
			log.info(sb.toString(), METHOD_NAME);
		}
		try {
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) {
				log.debug(
					"Después de ejecutar GeneradorWhere.generarWhere(where)",
					METHOD_NAME);
			}
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) {
				log.debug(
					"Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
					METHOD_NAME);
			}
			StringBuffer query =
				new StringBuffer("SELECT PARA_X_PARA, ");
			query.append("BLOQ_X_BLOQ, ");
			query.append("N_ORDEN ");
			query.append("FROM TR_PARAMETROS_BLOQUES ");
			// The caller's condition from GeneradorWhere comes first. The key filter is appended
			// after it.
			query.append(strWhere
				);
			// When the generator returns an empty string, the key filter has to open the WHERE
			// clause itself; otherwise it is joined with AND. For example, with an empty condition
			// the query reads "... FROM TR_PARAMETROS_BLOQUES  WHERE (PARA_X_PARA = ? OR ? IS
			// NULL) AND ...".
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Each key value is bound twice, once to the equality test and once to the IS NULL
			// test (placeholders 1–4 below). A null value turns its whole condition true. For
			// example, idParam 5 with a null idBlq returns every block linked to parameter 5.
			query.append("(PARA_X_PARA = ? OR ? IS NULL) ");
			query.append("AND (BLOQ_X_BLOQ = ? OR ? IS NULL) ");
			// The ORDER BY text must come last, after all WHERE conditions.
			query.append(strOrderBy);
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// The binding order here must follow the placeholder order above: parameter key twice,
			// then block key twice.
			pstmt.setBigDecimal(1, idParam.getPkVal());
			pstmt.setBigDecimal(2, idParam.getPkVal());
			pstmt.setBigDecimal(3, idBlq.getPkVal());
			pstmt.setBigDecimal(4, idBlq.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				TrParametroBloque paramBlq = new TrParametroBloque();
				TrParametro param = new TrParametro();
				// Each row gets new TrParametro and TrBloque objects that hold only their keys. No
				// other fields of the parameter or block are loaded.
				param.setREFPARAM(new TpoPK(rs.getBigDecimal("PARA_X_PARA")));
				paramBlq.setPARAMETRO(param);
				TrBloque blq = new TrBloque();
				blq.setREFBLOQUE(new TpoPK(rs.getBigDecimal("BLOQ_X_BLOQ")));
				paramBlq.setBLOQUE(blq);
				// getInt returns 0 for an SQL NULL, so a missing order comes back as 0 rather than
				// null.
				paramBlq.setORDEN(new Integer(rs.getInt("N_ORDEN")));
				lst.add(paramBlq);
			}
			rs.close();
			pstmt.close();
			// When no rows match, the method returns a zero-length array rather than null. The
			// sized array lets toArray fill it directly.
			arrayParamBlq = new TrParametroBloque[lst.size()];
			arrayParamBlq = (TrParametroBloque[]) lst.toArray(arrayParamBlq);
			return arrayParamBlq;
		} catch (Exception ex) {			
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			// The result set and statement are closed even on failure. On success they were
			// already closed just above.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	} //obtenerParametroBloque

}
