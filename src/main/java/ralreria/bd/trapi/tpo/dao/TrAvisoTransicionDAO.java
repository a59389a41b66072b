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
import ralreria.bd.trapi.tpo.TrAvisoTransicion;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase TrAvisoTransicionDAO.
 * Asocia acciones y las condiciones a las transiciones.
 */
public final class TrAvisoTransicionDAO implements Serializable
{
	/** La conexión con la base de datos. */
	private Conexion conexion = null;

	/** The logger. */
	private Log log = new Log(getClass().getName());

	/**
	 * Constructor de la clase.
	 *
	 * @param _conexion La conexión a la base de datos.
	 *
	 */
	public TrAvisoTransicionDAO(Conexion _conexion)
	{
		// The connection may be null. Every method checks it before use and throws TrException if
		// it is missing.
		conexion = _conexion;
	}

	/**
	 * Establece la co-ocurrencia de una transición con  una acción o un aviso.
	 *
	 * @param avisoTran El objeto con los datos de la transición y aviso a crear.
	 * @param idAviso El id. del aviso.
	 * @param idTrans El id. de la transición.
	 * @param idDefProc El id. de la definición del proceso.
	 *
	 * @exception TrException Si ocurre algún error.
	 */
	public void insertarAvisoTransicion(
		TrAvisoTransicion avisoTran,
		TpoPK idAviso,
		TpoPK idTrans,
		TpoPK idDefProc)
		throws TrException
	{
		// Comprobamos que se ha establecido conexión con la base de datos
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexi\u00f3n");
		}

		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		BigDecimal AviID = null;
		String tipo = null;

		// The three output keys are reset to 0 before anything else, so the caller sees 0 unless
		// the insert below affects a row. This also holds when an exception is thrown.
		idAviso.setPkVal(BigDecimal.valueOf(0));
		idTrans.setPkVal(BigDecimal.valueOf(0));
		idDefProc.setPkVal(BigDecimal.valueOf(0));

		// This runs outside the try block, so avisoTran must already carry an aviso with a
		// reference here.
		AviID = avisoTran.getAVISO().getREFAVISO().getPkVal();

		String METHOD_NAME = "insertarAvisoTransicion(TrAvisoTransicion, TpoPK, TpoPK, TpoPK)";
		if(log.isInfoEnabled()) {

			log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(), METHOD_NAME);

			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("avisoTran : ").append(avisoTran);

			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			//Obtencion del tipo
			StringBuffer queryAviso = new StringBuffer("SELECT V_TIPO ");
			queryAviso.append("FROM TR_CONDICIONES_ACCIONES ");
			queryAviso.append("WHERE X_COAC = ?");

			pstmt =	TrUtil.createPreparedStatement(conn, queryAviso, log.isDebugEnabled());

			pstmt.setBigDecimal(1, avisoTran.getAVISO().getREFAVISO().getPkVal());

			if (log.isDebugEnabled()) {
				// This cast relies on createPreparedStatement having been given the same debug
				// flag that guards this line.
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			rs = pstmt.executeQuery();

			if (rs.next()) {
				tipo = rs.getString("V_TIPO");

				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer("tipo : ").append(tipo).toString(), METHOD_NAME);
				}
			}

			// The lookup statement is closed here because the pstmt variable is reused for the
			// insert.
			rs.close();
			pstmt.close();

			// Si el tipo no es 'W' se inserta con id. 0
			if (tipo != null && !tipo.equals("W")) {
				AviID = BigDecimal.valueOf(0);
			}

			StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_TRANSICIONES ");
			query.append("(COAC_X_COAC, TXTE_X_TRAN, TXTE_X_TIEV, ");
			query.append(" L_VALIDA,  ");
			query.append("V_COMPROBAR, T_MENSAJE_OK) ");
			query.append("VALUES (?,?,?,?,?,?)");

			pstmt =	TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setBigDecimal(1, AviID);
			pstmt.setBigDecimal(2, avisoTran.getTRANSICION().getREFTRANSICION().getPkVal());
			pstmt.setBigDecimal(3, avisoTran.getDEFPROC().getREFDEFPROC().getPkVal());
			// 'S' and 'A' are passed as fallbacks for VALIDA and COMPROBAR. The update uses the
			// same fallbacks, so both paths write the same values.
			pstmt.setString(4, TrUtil.comprobarNulo(avisoTran.getVALIDA(),"S"));
			pstmt.setString(5, TrUtil.comprobarNulo(avisoTran.getCOMPROBAR(),"A"));
			pstmt.setString(6, avisoTran.getMENSAJEOK());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			// The out keys are filled only when n is greater than 0.
			int n = pstmt.executeUpdate();

			pstmt.close();

			if (n > 0) {
				// idAviso receives the id actually stored, which may be 0 rather than the
				// requested one. The same TpoPK object is then set as the aviso reference on
				// avisoTran.
				idAviso.setPkVal(AviID);
				idTrans.setPkVal(avisoTran.getTRANSICION().getREFTRANSICION().getPkVal());
				idDefProc.setPkVal(avisoTran.getDEFPROC().getREFDEFPROC().getPkVal());
				avisoTran.setREFAVISO(idAviso);
			}
		} catch (Exception ex) {
			if(log.isErrorEnabled()) {
				log.error(ex);
			}
			// Only the message is passed on; the full exception is logged just above when error
			// logging is enabled.
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		if(log.isDebugEnabled()) {
			StringBuffer strOut = new StringBuffer("return ");
			strOut.append("idAviso : ").append(idAviso);
			strOut.append(" idTrans : ").append(idTrans);
			strOut.append(" idDefProc : ").append(idDefProc);
			log.debug(strOut.toString());
		}
	}

	/**
	 * Modifica la co-ocurrencia de una transición con  una acción o un aviso.
	 *
	 * @param avisoTran El objeto con los datos de la transición y aviso a modificar.
	 *
	 * @exception TrException Si ocurre algún error.
	 */
	public int modificarAvisoTransicion(TrAvisoTransicion avisoTran)
		throws TrException
	{
		// Comprobamos que se ha establecido conexión con la base de datos
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexi\u00f3n");
		}

		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;

		String METHOD_NAME = "modificarAvisoTransicion(TrAvisoTransicion)";
		if(log.isInfoEnabled()) {

			log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(), METHOD_NAME);

			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("avisoTran : ").append(avisoTran);

			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_TRANSICIONES ");
			query.append("SET ");
			query.append("L_VALIDA = ?, ");
			query.append("V_COMPROBAR = ?, ");
			query.append("T_MENSAJE_OK = ? ");
			query.append("WHERE COAC_X_COAC = ? ");
			query.append("AND TXTE_X_TRAN = ? ");
			query.append("AND TXTE_X_TIEV = ?");

			pstmt =	TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setString(1, TrUtil.comprobarNulo(avisoTran.getVALIDA(),"S"));
			pstmt.setString(2, TrUtil.comprobarNulo(avisoTran.getCOMPROBAR(),"A"));
			pstmt.setString(3, avisoTran.getMENSAJEOK());
			// The row is located by the three key columns, so the aviso id must be the one
			// actually stored, which is 0 for non-'W' types. If nothing matches, 0 is returned and
			// no exception is raised.
			pstmt.setBigDecimal(4, avisoTran.getAVISO().getREFAVISO().getPkVal());
			pstmt.setBigDecimal(5, avisoTran.getTRANSICION().getREFTRANSICION().getPkVal());
			pstmt.setBigDecimal(6, avisoTran.getDEFPROC().getREFDEFPROC().getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			int n = pstmt.executeUpdate();

			pstmt.close();

			return n;
		} catch (Exception ex) {
			if(log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Elimina la relación entre una transición y una acción o aviso.
	 *
	 * @param idAviso El id. de la acción o aviso.
	 * @param idTrans El id. de la transición.
	 * @param idDefProc El id. de la definición del proceso.
	 *
	 * @exception TrException Si ocurre algún error.
	 */
	public int eliminarAvisoTransicion(
		TpoPK idAviso,
		TpoPK idTrans,
		TpoPK idDefProc)
		throws TrException
	{
		// Comprobamos que se ha establecido conexión con la base de datos
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexi\u00f3n");
		}

		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;

		String METHOD_NAME = "eliminarAvisoTransicion(TpoPK, TpoPK, TpoPK)";
		if(log.isInfoEnabled()) {

			log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(), METHOD_NAME);

			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("idAviso : ").append(idAviso);
			sb.append(" idTrans : ").append(idTrans);
			sb.append(" idDefProc : ").append(idDefProc);

			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_TRANSICIONES ");
			query.append("WHERE COAC_X_COAC = ? ");
			query.append("AND TXTE_X_TRAN = ? ");
			query.append("AND TXTE_X_TIEV = ?");

			pstmt =	TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// The returned count is 0 when no link matches the three keys.
			pstmt.setBigDecimal(1, idAviso.getPkVal());
			pstmt.setBigDecimal(2, idTrans.getPkVal());
			pstmt.setBigDecimal(3, idDefProc.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			int n = pstmt.executeUpdate();

			pstmt.close();

			return n;
		} catch (Exception ex) {
			if(log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Obtiene la relación entre una transición y una acción o aviso.
	 *
	 * @param idAviso El id. de la acción o aviso.
	 * @param idTrans El id. de la transición.
	 * @param idDefProc El id. de la definición del proceso.
	 * @param where Cláusula WHERE
	 * @param orderBy Cláusula ORDER BY
	 *
	 * @exception TrException Si ocurre algún error.
	 */
	public TrAvisoTransicion[] obtenerAvisoTransicion(
		TpoPK idAviso,
		TpoPK idTrans,
		TpoPK idDefProc,
		ClausulaWhere where,
		ClausulaOrderBy orderBy)
		throws TrException
	{

		// Comprobamos que se ha establecido conexión con la base de datos
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexi\u00f3n");
		}

		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";

		TrAvisoTransicion[] arrayAviTrans = null;

		// Missing keys are replaced with empty ones so the bindings below can call getPkVal()
		// without a null check.
		if (idAviso == null) {
			idAviso = new TpoPK();
		}
		if (idTrans == null) {
			idTrans = new TpoPK();
		}
		if (idDefProc == null) {
			idDefProc = new TpoPK();
		}

		String METHOD_NAME = "obtenerAvisoTransicion(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if(log.isInfoEnabled()) {

			log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(), METHOD_NAME);

			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("idAviso : ").append(idAviso);
			sb.append(" idTrans : ").append(idTrans);
			sb.append(" idDefProc : ").append(idDefProc);

			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			// Generar cláusula WHERE.
			strWhere = GeneradorWhere.generarWhere(where);

			if (log.isDebugEnabled()) {
				log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}

			// Generar cláusula ORDER BY
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			if (log.isDebugEnabled()) {
				log.debug("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
			}

			StringBuffer query = new StringBuffer("SELECT COAC_X_COAC, TXTE_X_TRAN, ");
			query.append("TXTE_X_TIEV, ");
			query.append(" L_VALIDA, ");
			query.append(" V_COMPROBAR, ");
			query.append("T_MENSAJE_OK ");
			query.append("FROM TR_CONDACC_X_TRANSICIONES, ");
			query.append("TR_CONDICIONES_ACCIONES ");
			query.append(strWhere);
			// A non-empty generated clause must already start with WHERE, because the fixed
			// filters are joined to it with AND.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Each id is bound twice, once for the comparison and once for the IS NULL test. A
			// null key value therefore leaves that column unfiltered. For example, with only
			// idTrans = 12 the query returns every link of transition 12.
			query.append("(COAC_X_COAC = ? OR ? IS NULL) ");
			query.append("AND (TXTE_X_TRAN = ? OR ? IS NULL) ");
			query.append("AND (TXTE_X_TIEV = ? OR ? IS NULL) ");
			// The join keeps only links whose condition/action has type 'W'. This matches the
			// insert rule that stores the real id only for that type.
			query.append("AND COAC_X_COAC = X_COAC ");
			query.append("AND V_TIPO = 'W'");
			// ORDER BY is appended last, after all fixed filters.
			query.append(strOrderBy);

			pstmt =	TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setBigDecimal(1, idAviso.getPkVal());
			pstmt.setBigDecimal(2, idAviso.getPkVal());
			pstmt.setBigDecimal(3, idTrans.getPkVal());
			pstmt.setBigDecimal(4, idTrans.getPkVal());
			pstmt.setBigDecimal(5, idDefProc.getPkVal());
			pstmt.setBigDecimal(6, idDefProc.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			rs = pstmt.executeQuery();

			while (rs.next()) {
				TrAvisoTransicion aviTrans = new TrAvisoTransicion();

				TrAviso avi = new TrAviso();
				avi.setREFAVISO(new TpoPK(rs.getBigDecimal("COAC_X_COAC")));
				aviTrans.setAVISO(avi);

				TrTransicion trans = new TrTransicion();
				trans.setREFTRANSICION(new TpoPK(rs.getBigDecimal("TXTE_X_TRAN")));
				aviTrans.setTRANSICION(trans);

				TrDefProcedimiento defProc = new TrDefProcedimiento();
				defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TXTE_X_TIEV")));
				aviTrans.setDEFPROC(defProc);

				aviTrans.setVALIDA(rs.getString("L_VALIDA"));
				aviTrans.setCOMPROBAR(rs.getString("V_COMPROBAR"));
				aviTrans.setMENSAJEOK(rs.getString("T_MENSAJE_OK"));

				lst.add(aviTrans);
			}

			rs.close();
			pstmt.close();

			// When no rows match, a zero-length array is returned, never null.
			arrayAviTrans = new TrAvisoTransicion[lst.size()];
			arrayAviTrans = (TrAvisoTransicion[]) lst.toArray(arrayAviTrans);

			return arrayAviTrans;
		} catch (Exception ex) {
			if(log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
