/*
 * Reads and writes rows of TR_TRANSICIONES_X_TIPOS_EVOLS, which link a transition to a type of
 * evolution and carry a unit, a number of units, a limit-date text, a maximum count and an
 * optional provisional transition. Each method checks and uses the Conexion stored at
 * construction, builds SQL for a PreparedStatement through TrUtil, and wraps any failure in
 * TrException, closing the statement in finally via RecursosBDUtil. Insert, update and delete also
 * call TrTransicionDAO on the same connection. Insertion creates the transition when
 * existeTransicion finds none, the full update also updates the transition, and deletion removes
 * the transition once no link row refers to it. The read method joins each transition to its start
 * and end phases and their metaphases, and builds nested TrTransicionDefProcedimiento,
 * TrTransicion, TrFase and TrMetafase objects.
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
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Acceso a datos de las transiciones asociadas a tipos de evolucion
 * (tabla TR_TRANSICIONES_X_TIPOS_EVOLS).
 */
public final class TrTransicionDefProcedimientoDAO implements Serializable {

	/**
	 * Shared connection wrapper used by every method. The class only takes the JDBC connection
	 * from it; it never opens or closes that connection. A null here makes every method throw
	 * TrException before any SQL runs.
	 */
	private Conexion conexion = null;
	/**
	 * Per-instance logger named after this class. The isInfoEnabled/isDebugEnabled guards around
	 * each use mean log strings are only built when that level is on.
	 */
	private Log log = new Log(getClass().getName());

	/**
	 * Constructor de clase
	 * 
	 * @param _conexion 
	 */
	public TrTransicionDefProcedimientoDAO(Conexion _conexion) {
		// A null argument is accepted here; the failure only shows up later, when a method is
		// called.
		this.conexion = _conexion;
	}

	/**
	 * Método para insertar una transicion con un tipo de evolucion.
	 * 
	 * @param trans 
	 *            La transicion con el tipo de evolucion a insertar
	 * @param idTrans 
	 *            Indicador de transicion a insertar
	 * @param idDefProc 
	 *            Indicador de tipo de evolucion a insertar
	 * @throws TrException 
	 */
	public void insertarTransicionDefProcedimiento(TrTransicionDefProcedimiento trans, TpoPK idTrans, TpoPK idDefProc)
		throws TrException {
		//Obtenemos la conexión
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		// A new TrTransicionDAO is built on the same Conexion, so transition rows and link rows
		// are written through the same connection.
		Connection conn = conexion.getConexion();

		PreparedStatement pstmtUpd = null;
		TrTransicionDAO transDAO = new TrTransicionDAO(conexion);

		// Both output keys are reset to zero first. The caller reads them after the call, so zero
		// is what remains when no link row was written in the existing-transition branch.
		idTrans.setPkVal(BigDecimal.valueOf(0));
		idDefProc.setPkVal(BigDecimal.valueOf(0));

		final String METHOD_NAME = "insertarTransicionDefProcedimiento(TrTransicionDefProcedimiento, TpoPK, TpoPK)";

		// Entry logging prints the incoming object through its toString, only when info level is
		// enabled.
		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("trans : ").append(trans);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			/*
			  1. Comprobamos si la transicion existe
			  2. si existe obtenemos su pk y la inserccion en la tabla
			  3. si no existe insertamos la transición
			  4. insertamos la transición en la tabla
			*/
			//1. Comprobamos si la transicion existe
			TpoPK transAux = transDAO.existeTransicion(trans.getTRANSICION());

			// A non-null key means a matching transition already exists, so only the link row is
			// inserted, pointing at that key. Otherwise the transition is created first and the
			// new key is used.
			if (transAux != null) {
				//2. si existe obtenemos su pk y la inserccion en la tabla

				StringBuffer query =
					new StringBuffer("INSERT INTO TR_TRANSICIONES_X_TIPOS_EVOLS  ");
				// The column order here fixes parameter indexes 1 to 7. TIEV_X_TIEV is bound from
				// the evolution type key and TRAN_X_TRAN from the transition key.
				query.append("(TIEV_X_TIEV,TRAN_X_TRAN,N_NUM_MAX, ");
				query.append("V_UNIDAD, N_UNIDADES, D_FECHA_LIMITE, TRAN_X_TRAN_PROV ) ");
				query.append("VALUES (?,?,?,?,?,?,?)");

				pstmtUpd = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

				pstmtUpd.setBigDecimal(1, trans.getREFDEFPROC().getPkVal());
				pstmtUpd.setBigDecimal(2, transAux.getPkVal());
				// A null maximum count is written as SQL NULL through setBigDecimal(3, null)
				// rather than setInt, which cannot take null.
				if (trans.getNUMMAX() != null) {
					pstmtUpd.setInt(3, trans.getNUMMAX().intValue());
				} else {
					pstmtUpd.setBigDecimal(3, null);
				}
				// The unit is passed through TrUtil.comprobarNulo with "D" as the second argument
				// before binding.
				pstmtUpd.setString(4, TrUtil.comprobarNulo(trans.getUNIDAD(), "D"));
				if (trans.getNUMUNIDADES() != null) {
					pstmtUpd.setInt(5, trans.getNUMUNIDADES().intValue());
				} else {
					pstmtUpd.setBigDecimal(5, null);
				}
				// D_FECHA_LIMITE is bound as a plain string, not as a date type, so whatever text
				// the object holds is stored as is.
				pstmtUpd.setString(6, trans.getDESCFECHALIM());
				// The provisional transition is optional: a null reference object binds SQL NULL,
				// otherwise its key value is bound.
				pstmtUpd.setBigDecimal(
					7,
					trans.getREFTRANPROV() != null ? trans.getREFTRANPROV().getPkVal() : null);

				if (log.isDebugEnabled()) {
					log.debug(
						((LoggableStatement) pstmtUpd).getQueryString(),
						METHOD_NAME);
				}
				// n is the number of rows inserted. Output keys are only filled in when n is above
				// zero.
				int n = pstmtUpd.executeUpdate();

				//devolvemos la referencia de transicion en el objeto trans
				if (n > 0) {
					idDefProc.setPkVal(trans.getREFDEFPROC().getPkVal());
					idTrans.setPkVal(transAux.getPkVal());
					// The object receives the idTrans instance itself, so later changes to idTrans
					// through the caller are also seen through trans.
					trans.setREFTRANSICION(idTrans);
				}
			} else {
				//3. si no existe insertamos la transición
				idTrans.setPkVal(transDAO.insertarTransicion(trans.getTRANSICION()).getPkVal());

				//4. insertamos la transición en la tabla

				StringBuffer queryIns =
					new StringBuffer("INSERT  INTO TR_TRANSICIONES_X_TIPOS_EVOLS ");
				// Same column list and binding order as the other branch; only the transition key
				// differs, coming from the newly inserted transition.
				queryIns.append("(TIEV_X_TIEV,TRAN_X_TRAN,N_NUM_MAX, ");
				queryIns.append("V_UNIDAD, N_UNIDADES, D_FECHA_LIMITE, TRAN_X_TRAN_PROV ) ");
				queryIns.append("VALUES (?,?,?,?,?,?,?)");

				pstmtUpd = TrUtil.createPreparedStatement(conn, queryIns, log.isDebugEnabled());

				pstmtUpd.setBigDecimal(1, trans.getREFDEFPROC().getPkVal());
				// idTrans was filled just above from the key that insertarTransicion returned, so
				// the link row points at the new transition.
				pstmtUpd.setBigDecimal(2, idTrans.getPkVal());

				if (trans.getNUMMAX() != null) {
					pstmtUpd.setInt(3, trans.getNUMMAX().intValue());
				} else {
					pstmtUpd.setBigDecimal(3, null);
				}
				pstmtUpd.setString(4, TrUtil.comprobarNulo(trans.getUNIDAD(), "D"));
				if (trans.getNUMUNIDADES() != null) {
					pstmtUpd.setInt(5, trans.getNUMUNIDADES().intValue());
				} else {
					pstmtUpd.setBigDecimal(5, null);
				}
				pstmtUpd.setString(6, trans.getDESCFECHALIM());
				pstmtUpd.setBigDecimal(
					7,
					trans.getREFTRANPROV() != null ? trans.getREFTRANPROV().getPkVal() : null);

				if (log.isDebugEnabled()) {
					log.debug(
						((LoggableStatement) pstmtUpd).getQueryString(),
						METHOD_NAME);
				}
				// The update count is not checked in this branch; idDefProc is set below whatever
				// it was.
				pstmtUpd.executeUpdate();

				pstmtUpd.close();

				idDefProc.setPkVal(trans.getREFDEFPROC().getPkVal());
			}
			pstmtUpd.close();
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			// Only the message is carried into TrException; the full exception goes to the error
			// log when error logging is on.
			throw new TrException(ex.getMessage());
		} finally {
			// Runs on success and on failure, so the statement is released even when binding or
			// execution throws.
			RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
		}

		// Debug output shows the final keys, which are zero when nothing was linked.
		if (log.isDebugEnabled()) {
			StringBuffer strOut = new StringBuffer("return ");
			strOut.append("idTrans : ").append(idTrans);
			strOut.append(" idDefProc : ").append(idDefProc);
			log.debug(strOut.toString());
		}

	}

	/**
	 * Método para actualizar una transicion por el plazo simple.
	 * 
	 * @param trans 
	 *            La transicion por el plazo simple a modificar
	 * @return número de registros modificados
	 * @throws TrException 
	 */
	public int modificarDatosPlazoSimple(TrTransicionDefProcedimiento trans)
		throws TrException {

		//Obtenemos la conexión
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		BigDecimal tipEv = null, tran = null;

		TrTransicionDAO transDAO = new TrTransicionDAO(conexion);
		final String METHOD_NAME =
			"modificarDatosPlazoSimple(TrTransicionDefProcedimiento)";

		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("trans : ").append(trans);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			// The SET list only holds the fields that are non-null on the object. sep starts as a
			// space and becomes a comma after the first column. Example: with UNIDAD "D" and
			// DESCFECHALIM set, the text is "SET V_UNIDAD = ? , D_FECHA_LIMITE = ? WHERE
			// TRAN_X_TRAN = ? AND TIEV_X_TIEV = ?".
			StringBuffer queryUpd =
				new StringBuffer("UPDATE TR_TRANSICIONES_X_TIPOS_EVOLS SET");

			// Solo se actualizan los campos informados
			String sep = " ";
			if (trans.getUNIDAD() != null) {
				queryUpd.append(sep).append("V_UNIDAD = ? ");
				sep = ", ";
			}
			if (trans.getNUMUNIDADES() != null) {
				queryUpd.append(sep).append("N_UNIDADES = ? ");
				sep = ", ";
			}
			if (trans.getDESCFECHALIM() != null) {
				queryUpd.append(sep).append("D_FECHA_LIMITE = ? ");
				sep = ", ";
			}
			// sep is not advanced after this column because it is the last optional one before
			// WHERE.
			if (trans.getREFTRANPROV() != null) {
				queryUpd.append(sep).append("TRAN_X_TRAN_PROV = ? ");
			}
			// The key columns come last, transition first, and the binding below follows that same
			// order.
			queryUpd.append("WHERE TRAN_X_TRAN = ? AND TIEV_X_TIEV = ? ");

			pstmt = TrUtil.createPreparedStatement(conn, queryUpd, log.isDebugEnabled());

			// i tracks the next placeholder. The null checks below must stay in the same order as
			// those that built the SET list, or values land on the wrong columns. In the example
			// above, unit is 1, date is 2, transition key 3 and evolution type 4.
			int i = 1;

			if (trans.getUNIDAD() != null) {
				pstmt.setString(i++, trans.getUNIDAD());
			}
			if (trans.getNUMUNIDADES() != null) {
				pstmt.setInt(i++, trans.getNUMUNIDADES().intValue());
			}

			if (trans.getDESCFECHALIM() != null) {
				pstmt.setString(i++, trans.getDESCFECHALIM());
			}
			if (trans.getREFTRANPROV() != null) {
				pstmt.setBigDecimal(i++, trans.getREFTRANPROV().getPkVal());
			}

			// This check runs after the statement is prepared. The thrown TrException is caught
			// below and rethrown with the same message, and finally still closes the statement.
			if (trans.getTRANSICION() == null) {
				throw new TrException("No se ha indicado la transición.");
			}
			// The transition key is taken from the nested transition's own REFTRANSICION, not from
			// the link object.
			pstmt.setBigDecimal(i++, trans.getTRANSICION().getREFTRANSICION().getPkVal());
			if (trans.getREFDEFPROC() == null) {
				throw new TrException("No se ha indicado el procedimiento.");
			}
			pstmt.setBigDecimal(i++, trans.getREFDEFPROC().getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			// Returns the number of link rows changed, which is zero when no row has that
			// transition and evolution type pair.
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
	 * Método para actualizar una transicion y un tipo de evolucion.
	 * 
	 * @param trans 
	 *            La transicion con el tipo de evolucion a modificar
	 * @return número de registros modificados
	 * @throws TrException 
	 */
	public int modificarTransicionDefProcedimiento(TrTransicionDefProcedimiento trans)
		throws TrException {

		//Obtenemos la conexión
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		BigDecimal tipEv = null, tran = null;
		TrTransicionDAO transDAO = new TrTransicionDAO(conexion);
		int n = 0;

		final String METHOD_NAME =
			"modificarTransicionDefProcedimiento(TrTransicionDefProcedimiento)";

		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("trans : ").append(trans);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {

			// A SELECT first checks whether the link row for this evolution type and transition
			// exists. Only then is the link updated.
			StringBuffer query = new StringBuffer("SELECT TIEV_X_TIEV, TRAN_X_TRAN ");
			query.append("FROM TR_TRANSICIONES_X_TIPOS_EVOLS ");
			query.append("WHERE TIEV_X_TIEV = ? AND ");
			query.append("TRAN_X_TRAN = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Both REFDEFPROC and the nested transition key must be set; a null here fails with
			// NullPointerException, which reaches the caller as TrException.
			pstmt.setBigDecimal(1, trans.getREFDEFPROC().getPkVal());
			pstmt.setBigDecimal(2, trans.getTRANSICION().getREFTRANSICION().getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();

			// Only the first row is read; the pair of keys is enough to show the row exists.
			if (rs.next()) {
				tipEv = rs.getBigDecimal("TIEV_X_TIEV");
				tran = rs.getBigDecimal("TRAN_X_TRAN");
			}

			rs.close();
			pstmt.close();

			// Unlike modificarDatosPlazoSimple, this update writes all five columns, so null
			// fields on the object clear the stored values.
			if (tipEv != null
				&& tran != null) { //Si existe el registro se modifica
				StringBuffer queryUpd =
					new StringBuffer("UPDATE TR_TRANSICIONES_X_TIPOS_EVOLS ");
				queryUpd.append("SET V_UNIDAD = ?, ");
				queryUpd.append("N_UNIDADES = ?, ");
				queryUpd.append("D_FECHA_LIMITE = ?, ");
				queryUpd.append("TRAN_X_TRAN_PROV = ?, ");
				queryUpd.append("N_NUM_MAX = ? ");
				queryUpd.append("WHERE TIEV_X_TIEV = ? AND ");
				queryUpd.append("TRAN_X_TRAN = ?");

				pstmt = TrUtil.createPreparedStatement(conn, queryUpd, log.isDebugEnabled());

				// The unit is bound directly, without the comprobarNulo call used on insert, so a
				// null unit stores NULL.
				pstmt.setString(1, trans.getUNIDAD());
				if (trans.getNUMUNIDADES() != null) {
					pstmt.setInt(2, trans.getNUMUNIDADES().intValue());
				} else {
					pstmt.setBigDecimal(2, null);
				}
				pstmt.setString(3, trans.getDESCFECHALIM());
				pstmt.setBigDecimal(
					4,
					trans.getREFTRANPROV() != null ? trans.getREFTRANPROV().getPkVal() : null);
				if (trans.getNUMMAX() != null) {
					pstmt.setInt(5, trans.getNUMMAX().intValue());
				} else {
					pstmt.setBigDecimal(5, null);
				}
				pstmt.setBigDecimal(6, trans.getREFDEFPROC().getPkVal());
				pstmt.setBigDecimal(7, trans.getTRANSICION().getREFTRANSICION().getPkVal());

				if (log.isDebugEnabled()) {
					log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
				}
				// n holds the link rows updated and stays 0 when the link row was not found.
				n = pstmt.executeUpdate();
			}
			// The transition itself is updated whether or not the link row existed, and its count
			// is added. Example: one link row plus one transition row returns 2.
			n += transDAO.modificarTransicion(trans.getTRANSICION());
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/**
	 * Método para eliminar una transicion con un tipo de evolucion.
	 * 
	 * @param idTrans 
	 *            identificador de la transicion a eliminar
	 * @param idDefProc 
	 *            identificador del tipo de evolucion a eliminar
	 * @return número de transiciones eliminadas
	 * @throws TrException 
	 */
	public int eliminarTransicionDefProcedimiento(TpoPK idTrans, TpoPK idDefProc)
		throws TrException {
		//Obtenemos la conexión
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		BigDecimal tipEv = null, tran = null;
		TrTransicionDAO transDAO = new TrTransicionDAO(conexion);
		int n = 0;

		final String METHOD_NAME =
			"eliminarTransicionDefProcedimiento(TpoPK, TpoPK)";

		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTrans : ").append(idTrans);
			sb.append(" idDefProc : ").append(idDefProc);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			// The lookup finds the link row for the given evolution type and transition. A null
			// idDefProc binds NULL, and under SQL rules "TIEV_X_TIEV = NULL" matches no row, so
			// nothing is deleted from the link table.
			StringBuffer query = new StringBuffer("SELECT TIEV_X_TIEV, TRAN_X_TRAN ");
			query.append("FROM TR_TRANSICIONES_X_TIPOS_EVOLS ");
			query.append("WHERE TIEV_X_TIEV = ? ");
			query.append("AND TRAN_X_TRAN = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setBigDecimal(
				1,
				idDefProc != null ? idDefProc.getPkVal() : null);
			// idTrans must not be null; unlike idDefProc it is used without a check.
			pstmt.setBigDecimal(2, idTrans.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();

			if (rs.next()) {
				tipEv = rs.getBigDecimal("TIEV_X_TIEV");
				tran = rs.getBigDecimal("TRAN_X_TRAN");
			}

			rs.close();
			pstmt.close();

			// The link row is only deleted when the lookup found it. The count and the possible
			// transition deletion below run in either case.
			if (tipEv != null && tran != null) {

				//Si existe el registro se elimina
				StringBuffer queryDel =
					new StringBuffer("DELETE FROM TR_TRANSICIONES_X_TIPOS_EVOLS ");
				queryDel.append("WHERE TRAN_X_TRAN = ? ");
				queryDel.append("AND TIEV_X_TIEV = ?");

				pstmt = TrUtil.createPreparedStatement(conn, queryDel, log.isDebugEnabled());

				pstmt.setBigDecimal(1, idTrans.getPkVal());
				// The evolution type bound here is the one read back from the table, which equals
				// the one passed in.
				pstmt.setBigDecimal(2, tipEv);

				if (log.isDebugEnabled()) {
					log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
				}
				pstmt.executeUpdate();
				pstmt.close();

			}

			// Counts the link rows that still refer to this transition under any evolution type.
			// This decides whether the transition itself can go.
			StringBuffer strCount =
				new StringBuffer("SELECT COUNT(TIEV_X_TIEV) as C ");
			strCount.append("FROM TR_TRANSICIONES_X_TIPOS_EVOLS ");
			strCount.append("WHERE TRAN_X_TRAN = ?");

			pstmt = TrUtil.createPreparedStatement(conn, strCount, log.isDebugEnabled());

			pstmt.setBigDecimal(1, idTrans.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
			// A COUNT query always returns exactly one row, so next() is not checked.
			rs.next();
			BigDecimal cont = rs.getBigDecimal("C");

			rs.close();
			pstmt.close();

			//Podemos eliminar la transicion
			if (cont.compareTo(BigDecimal.valueOf(0)) == 0) {
				n = transDAO.eliminarTransicion(idTrans);
			}
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/**
	 * Método para obtener una transicion con un tipo de evolucion.
	 * 
	 * @return  
	 *            Las transiciones con su tipo de evolucion
	 * @param idTrans 
	 *            identificador de la transicion a obtener
	 * @param idDefProc 
	 *            identificador del tipo de evolucion a obtener
	 * @throws TrException 
	 */
	public TrTransicionDefProcedimiento[] obtenerTransicionDefProcedimiento(
		TpoPK idTrans,
		TpoPK idDefProc,
		ClausulaWhere where,
		ClausulaOrderBy orderBy)
		throws TrException {

		//Obtenemos la conexión
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// Raw list that collects one object per result row before conversion to a typed array.
		ArrayList lst = new ArrayList();
		String strWhere = "", strOrderBy = "";
		TrTransicionDefProcedimiento[] arrayTrans = null;

		// Null arguments are replaced by fresh TpoPK objects so the binds below can call getPkVal
		// without null checks. The SQL filters are switched off when the bound key value is null.
		if (idTrans == null) {
			idTrans = new TpoPK();
		}
		if (idDefProc == null) {
			idDefProc = new TpoPK();
		}

		final String METHOD_NAME =
			"obtenerTransicionDefProcedimiento(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTrans : ").append(idTrans);
			sb.append(" idDefProc : ").append(idDefProc);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {

			//asigna el where correspondiente
			strWhere = GeneradorWhere.generarWhere(where);
			// The generated condition text is appended to the query as is. When it is non-empty it
			// must carry its own WHERE keyword, because only AND is added after it.
			if (log.isDebugEnabled()) {
				log.debug(
					"Después de ejecutar GeneradorWhere.generarWhere(where)",
					METHOD_NAME);
			}

			//asigna el order by correspondiente
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
					METHOD_NAME);
			}

			// Start and end phases are joined under the aliases FINI and FFIN, and their
			// metaphases under METAINI and METAFIN. Aliased columns keep the two phases apart in
			// the result set.
			StringBuffer query = new StringBuffer("SELECT TR_TRANSICIONES.X_TRAN, ");
			query.append("TR_TRANSICIONES_X_TIPOS_EVOLS.TIEV_X_TIEV, ");
			query.append("TR_TRANSICIONES.T_ETIQUETA, ");
			query.append("TR_TRANSICIONES.N_ORDEN, ");
			query.append("TR_TRANSICIONES.D_TRANSICION, ");
			query.append("TR_TRANSICIONES.D_FECHA, ");
			query.append("TR_TRANSICIONES.V_TIPO, ");
			query.append("TR_TRANSICIONES.L_VALIDA, ");
			query.append("TR_TRANSICIONES.TRAN_X_TRAN, ");
			query.append("TR_TRANSICIONES.TIAC_X_TIAC, ");
			query.append("TR_TRANSICIONES_X_TIPOS_EVOLS.N_NUM_MAX, ");
			query.append("TR_TRANSICIONES.L_INFORMAR, ");
			query.append("TR_TRANSICIONES_X_TIPOS_EVOLS.V_UNIDAD, ");
			query.append("TR_TRANSICIONES_X_TIPOS_EVOLS.N_UNIDADES, ");
			query.append("TR_TRANSICIONES_X_TIPOS_EVOLS.D_FECHA_LIMITE, ");
			query.append("TR_TRANSICIONES_X_TIPOS_EVOLS.TRAN_X_TRAN_PROV, ");
			query.append("TR_TRANSICIONES.T_ETIQ_LARGA, ");
			query.append(" FINI.X_FASE as  REFFINI,");
			query.append(" FINI.META_X_META as METAFINI,");
			query.append(" FINI.STMA_X_STMA as STMAFINI,");
			query.append(" FINI.C_NOMBRE as NOMBFINI,");
			query.append(" FINI.D_DESCRIPCION as DESCFINI,");
			query.append(" FINI.L_INFORMAR as INFFINI,");
			query.append(" FINI.N_ORDEN as ORDENFINI,");
			query.append(" FINI.TIEV_X_TIEV as TIEVFINI,");
			query.append(" FINI.T_AUXILIAR as AUXFINI,");
			query.append(" FFIN.X_FASE as  REFFFIN,");
			query.append(" FFIN.META_X_META as METAFFIN,");
			query.append(" FFIN.STMA_X_STMA as STMAFFIN,");
			query.append(" FFIN.C_NOMBRE as NOMBFFIN,");
			query.append(" FFIN.D_DESCRIPCION as DESCFFIN,");
			query.append(" FFIN.L_INFORMAR as INFFFIN,");
			query.append(" FFIN.N_ORDEN as ORDENFFIN,");
			query.append(" FFIN.TIEV_X_TIEV as TIEVFFIN,");
			query.append(" FFIN.T_AUXILIAR as AUXFFIN, ");
			query.append(" METAINI.STMA_X_STMA as STMAMETAINI,");
			query.append(" METAINI.C_NOMBRE as NOMBREMETAINI, ");
			query.append(" METAINI.D_DESCRIPCION as DESCMETAINI,");
			query.append(" METAINI.L_INFORMAR as INFMETAINI,");
			query.append(" METAINI.N_ORDEN as ORDENMETAINI,");
			query.append(" METAFIN.STMA_X_STMA as STMAMETAFIN,");
			query.append(" METAFIN.C_NOMBRE as NOMBREMETAFIN,");
			query.append(" METAFIN.D_DESCRIPCION as DESCMETAFIN,");
			query.append(" METAFIN.L_INFORMAR as INFMETAFIN,");
			query.append(" METAFIN.N_ORDEN as ORDENMETAFIN ");
			// Left outer joins keep transitions that have no link row, or no start or end phase.
			// Those rows come back with NULL in the columns that are missing.
			query.append("FROM TR_TRANSICIONES LEFT OUTER JOIN TR_TRANSICIONES_X_TIPOS_EVOLS ");
			query.append("ON TR_TRANSICIONES.X_TRAN = TR_TRANSICIONES_X_TIPOS_EVOLS.TRAN_X_TRAN ");
			query.append(" LEFT OUTER JOIN TR_FASES FINI ");
			query.append(" ON TR_TRANSICIONES.FASE_X_FASE_INI = FINI.X_FASE LEFT OUTER JOIN TR_METAFASES METAINI ON FINI.META_X_META = METAINI.X_META ");
			query.append(" LEFT OUTER JOIN TR_FASES FFIN");
			query.append(" ON TR_TRANSICIONES.FASE_X_FASE_FIN = FFIN.X_FASE LEFT OUTER JOIN TR_METAFASES METAFIN ON FFIN.META_X_META = METAFIN.X_META");
			query.append(strWhere);
			// The key filters are joined to the generated condition with AND, or start their own
			// WHERE when there is none.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Each key is bound twice: "X = ? OR ? IS NULL" is true for every row when the value
			// is null. Example: transition key 15 with a null evolution type returns transition 15
			// under every evolution type, including a row with none.
			query.append("(TR_TRANSICIONES.X_TRAN = ? OR ? IS NULL) ");
			query.append("AND (TR_TRANSICIONES_X_TIPOS_EVOLS.TIEV_X_TIEV = ? OR ? IS NULL) ");
			// The ORDER BY text goes last so it follows every condition.
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Indexes 1 and 2 carry the same transition value, and 3 and 4 carry the same
			// evolution type value, matching the paired placeholders.
			pstmt.setBigDecimal(1, idTrans.getPkVal());
			pstmt.setBigDecimal(2, idTrans.getPkVal());
			pstmt.setBigDecimal(3, idDefProc.getPkVal());
			pstmt.setBigDecimal(4, idDefProc.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();

			while (rs.next()) {
				TrTransicionDefProcedimiento trans = new TrTransicionDefProcedimiento();

				// TIEV_X_TIEV can be NULL for a transition without a link row; the TpoPK then
				// wraps null rather than being left unset.
				trans.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
				// The maximum is read as an Object and parsed from its string form, so the
				// driver's numeric type does not matter; a NULL leaves NUMMAX unset.
				Object obj = rs.getObject("N_NUM_MAX");
				if (obj != null) {
					trans.setNUMMAX(new Integer(obj.toString()));
				}

				TrTransicion t = new TrTransicion();
				t.setREFTRANSICION(new TpoPK(rs.getBigDecimal("X_TRAN")));
				t.setETIQUETA(rs.getString("T_ETIQUETA"));

				// intValue drops any fractional part when the order is read.
				BigDecimal orden = rs.getBigDecimal("N_ORDEN");
				if (orden != null) {
					t.setORDEN(new Integer(orden.intValue()));
				}

				t.setDESCRIPCION(rs.getString("D_TRANSICION"));
				t.setDESCFECHA(rs.getString("D_FECHA"));

				t.setTIPO(rs.getString("V_TIPO"));
				t.setVALIDA(rs.getString("L_VALIDA"));

				//Fase inicial y su metafase
				BigDecimal fIni = rs.getBigDecimal("REFFINI");
				// The start phase is only built when the join found one, so FASEINI stays unset
				// for transitions without a start phase.
				if (fIni != null) {
					TrFase faseIni = new TrFase();
					faseIni.setREFFASE(new TpoPK(fIni));
					faseIni.setREFSTMA(new TpoPK(rs.getBigDecimal("STMAFINI")));
					faseIni.setNOMBRE(rs.getString("NOMBFINI"));
					faseIni.setDESCRIPCION(rs.getString("DESCFINI"));
					faseIni.setINFORMAR(rs.getString("INFFINI"));
					BigDecimal ord = rs.getBigDecimal("ORDENFINI");
					if (ord != null) {
						faseIni.setORDEN(new Integer(ord.intValue()));
					}
					BigDecimal tiev = rs.getBigDecimal("TIEVFINI");
					if (tiev != null) {
						faseIni.setREFDEFPROC(new TpoPK(tiev));
					}
					faseIni.setTEXTOAUXILIAR(rs.getString("AUXFINI"));

					TrMetafase metafaseIni = new TrMetafase();

					// The metaphase is attached whenever the phase exists. Its fields are
					// NULL-based when the metaphase join found no row.
					metafaseIni.setREFMETAFASE(new TpoPK(rs.getBigDecimal("METAFINI")));
					metafaseIni.setDESCRIPCION(rs.getString("DESCMETAINI"));
					metafaseIni.setINFORMAR(rs.getString("INFMETAINI"));
					metafaseIni.setNOMBRE(rs.getString("NOMBREMETAINI"));

					BigDecimal ordMeta = rs.getBigDecimal("ORDENMETAINI");
					if (ordMeta != null) {
						metafaseIni.setORDEN(new Integer(ordMeta.intValue()));
					}
					metafaseIni.setREFSTMA(new TpoPK(rs.getBigDecimal("STMAMETAINI")));

					faseIni.setMETAFASE(metafaseIni);

					t.setFASEINI(faseIni);
				}
				//Fase final y su metafase
				BigDecimal fFin = rs.getBigDecimal("REFFFIN");
				// The end phase follows the same rules as the start phase, reading the FFIN and
				// METAFIN aliases.
				if (fFin != null) {
					TrFase faseFin = new TrFase();
					faseFin.setREFFASE(new TpoPK(fFin));
					faseFin.setREFSTMA(new TpoPK(rs.getBigDecimal("STMAFFIN")));
					faseFin.setNOMBRE(rs.getString("NOMBFFIN"));
					faseFin.setDESCRIPCION(rs.getString("DESCFFIN"));
					faseFin.setINFORMAR(rs.getString("INFFFIN"));
					BigDecimal ord = rs.getBigDecimal("ORDENFFIN");
					if (ord != null) {
						faseFin.setORDEN(new Integer(ord.intValue()));
					}
					BigDecimal tiev = rs.getBigDecimal("TIEVFFIN");
					if (tiev != null) {
						faseFin.setREFDEFPROC(new TpoPK(tiev));
					}
					faseFin.setTEXTOAUXILIAR(rs.getString("AUXFFIN"));

					TrMetafase metafaseFin = new TrMetafase();

					metafaseFin.setREFMETAFASE(new TpoPK(rs.getBigDecimal("METAFFIN")));
					metafaseFin.setDESCRIPCION(rs.getString("DESCMETAFIN"));
					metafaseFin.setINFORMAR(rs.getString("INFMETAFIN"));
					metafaseFin.setNOMBRE(rs.getString("NOMBREMETAFIN"));

					BigDecimal ordMeta = rs.getBigDecimal("ORDENMETAFIN");
					if (ordMeta != null) {
						metafaseFin.setORDEN(new Integer(ordMeta.intValue()));
					}
					metafaseFin.setREFSTMA(new TpoPK(rs.getBigDecimal("STMAMETAFIN")));

					faseFin.setMETAFASE(metafaseFin);

					t.setFASEFIN(faseFin);
				}
				// The parent transition and act type are always wrapped in TpoPK, even when the
				// column is NULL, so callers test the key value rather than the reference.
				t.setREFTRANSPADRE(new TpoPK(rs.getBigDecimal("TRAN_X_TRAN")));
				t.setREFTIPOACTO(new TpoPK(rs.getBigDecimal("TIAC_X_TIAC")));
				t.setINFORMAR(rs.getString("L_INFORMAR"));

				t.setETIQLARGA(rs.getString("T_ETIQ_LARGA"));

				trans.setUNIDAD(rs.getString("V_UNIDAD"));
				BigDecimal num = rs.getBigDecimal("N_UNIDADES");
				if (num != null) {
					trans.setNUMUNIDADES(new Integer(num.intValue()));
				}
				trans.setDESCFECHALIM(rs.getString("D_FECHA_LIMITE"));
				// REFTRANPROV is likewise never a null reference after a read. If the object is
				// passed back to insert or update, its possibly null key value is what gets bound.
				trans.setREFTRANPROV(
					new TpoPK(rs.getBigDecimal("TRAN_X_TRAN_PROV")));

				trans.setTRANSICION(t);

				lst.add(trans);

			}
			rs.close();
			pstmt.close();

			// On success the method returns an array, empty when no row matched, and never null.
			arrayTrans = new TrTransicionDefProcedimiento[lst.size()];
			arrayTrans = (TrTransicionDefProcedimiento[]) lst.toArray(arrayTrans);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return arrayTrans;
	}

	/**
	 * Método para saber si la tabla contiene la transición y el tipo de
	 * evolución. Deja en idTrans e idDefProc los identificadores del primer
	 * registro encontrado.
	 * 
	 * @param idTrans 
	 *            Recibe el identificador de la transición encontrada
	 * @param idDefProc 
	 *            Recibe el identificador del tipo de evolución encontrado
	 * @param where 
	 *            Condiciones de búsqueda
	 * @throws TrException 
	 */
	public void existeTransicionDefProcedimientoInv(TpoPK idTrans, TpoPK idDefProc, ClausulaWhere where) throws TrException {
		//Obtenemos la conexión
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String strWhere = "";
		final String METHOD_NAME = "existeTransicionDefProcedimientoInv(ClausulaWhere)";

		if (log.isInfoEnabled()) {
			log.info(
				new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
				METHOD_NAME);
		}
		try {
			//asigna el where correspondiente
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) {
				log.debug(
					"Después de ejecutar GeneradorWhere.generarWhere(where)",
					METHOD_NAME);
			}

			// Only the two key columns are selected; the caller just needs the first matching
			// pair.
			StringBuffer query = new StringBuffer("SELECT TR_TRANSICIONES.X_TRAN,");
			query.append("TR_TRANSICIONES_X_TIPOS_EVOLS.TIEV_X_TIEV ");
			query.append("FROM TR_TRANSICIONES  LEFT OUTER JOIN ");
			query.append("TR_TRANSICIONES_X_TIPOS_EVOLS ON ");
			query.append("TR_TRANSICIONES.X_TRAN = TR_TRANSICIONES_X_TIPOS_EVOLS.TRAN_X_TRAN ");
			// All filtering comes from the generated condition text; no parameters are bound, so
			// that text must be complete SQL including its WHERE keyword.
			query.append(strWhere);
			// Sorting by evolution type ascending makes the first row the one with the lowest
			// type. Where NULL types fall in that order depends on the database.
			query.append(" ORDER BY TR_TRANSICIONES_X_TIPOS_EVOLS.TIEV_X_TIEV ASC");

			// No placeholders are bound on this statement.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();

			// When nothing matches, both keys are left as the caller passed them, so the caller
			// must preset them to detect that no row was found. Both arguments must be non-null.
			if (rs.next()) {
				idTrans.setPkVal(rs.getBigDecimal("X_TRAN"));
				idDefProc.setPkVal(rs.getBigDecimal("TIEV_X_TIEV"));
			}

			rs.close();
			pstmt.close();
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
