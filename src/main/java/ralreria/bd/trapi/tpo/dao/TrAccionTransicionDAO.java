/*
 * Reads and writes rows of TR_CONDACC_X_TRANSICIONES, each of which links a condition or action
 * key, a transition key and an evolution-type key. Each public method first checks the connection
 * wrapper given to the constructor, then takes a JDBC Connection from it. It then builds its SQL
 * in a StringBuffer, prepares it through TrUtil, runs it and closes its resources in a finally
 * block. When debug logging is on, the statement is cast to LoggableStatement so that its final
 * SQL text can be logged. Insert writes the key triple back into holders supplied by the caller,
 * update and delete find a row by the same three keys, and the query joins four tables to rebuild
 * nested TrAccion, TrTransicion and TrDefProcedimiento objects. Any exception inside the try
 * blocks is logged and rethrown as a TrException that carries only the message.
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
import ralreria.bd.trapi.tpo.TrAccion;
import ralreria.bd.trapi.tpo.TrAccionTransicion;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Acceso a datos de la tabla TR_CONDACC_X_TRANSICIONES.
 */

public final class TrAccionTransicionDAO implements Serializable
{
	/**
	 * Wrapper shared by every method; while it is null, each public method throws TrException
	 * before any SQL runs.
	 */
	private Conexion conexion = null;

	/**
	* Log de la aplicación
	*/
	private Log log = new Log(getClass().getName());

	/**
	 * Constructor que almacena la conexión con la base de datos.
	 */
	public TrAccionTransicionDAO(Conexion _conexion	)
	{
		// No null check is made here; a null wrapper is only rejected when a method is called.
		conexion = _conexion;
	}

	/**
	 * Inserta una tupla en la tabla TR_CONDACC_X_TRANSICIONES asociada al objeto especificado.
	 * Los identificadores de la tupla insertada se devuelven en idAccion, idTrans e idDefProc.
	 * @param  accionTran Objeto a insertar
	 * @exception TrException
	 */
	public void insertarAccionTransicion (TrAccionTransicion accionTran,
																TpoPK idAccion,
																TpoPK idTrans,
																TpoPK idDefProc)
		throws TrException
	{
		// Obtener la conexión
		if (conexion==null)
			{
				// This is thrown before the key holders are reset, so in this case the caller's
				// holders keep their previous values.
				throw new TrException ("Se ha perdido la conexión");
			}
		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		BigDecimal AccID = null;
		String tipo = null;

		// Preparar las claves
		idAccion.setPkVal(BigDecimal.valueOf(0));
		// All three holders are set to zero before any SQL runs. They stay zero if no row is
		// inserted, and also if an exception is thrown later.
		idTrans.setPkVal(BigDecimal.valueOf(0));
		idDefProc.setPkVal(BigDecimal.valueOf(0));
		// Starts as the real action key. It is replaced by zero below when the referenced
		// condition is not of type A. This chain runs before the try block, so a null link here
		// escapes as a NullPointerException rather than a TrException.
		AccID = accionTran.getACCION().getREFACCION().getPkVal();

		final String METHOD_NAME = "insertarAccionTransicion(TrAccionTransicion, TpoPK, TpoPK, TpoPK)";

		// Valores de entrada
		if (log.isInfoEnabled())
			{
				log.info( new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("accionTran : ").append(accionTran);
				log.info( sb.toString(), METHOD_NAME);
			}	
		try {
			// Obtener el tipo de la condición a la que se va a referenciar
			// para saber si hay que guardar datos de acción
				StringBuffer queryAcc = new StringBuffer ("SELECT V_TIPO ");
				queryAcc.append("FROM TR_CONDICIONES_ACCIONES ");
				queryAcc.append("WHERE X_COAC = ?");
				// Looks up V_TIPO of the referenced condition or action, to decide which key goes
				// into COAC_X_COAC.
				pstmt = TrUtil.createPreparedStatement (conn, queryAcc, log.isDebugEnabled());
				pstmt.setBigDecimal (1, accionTran.getACCION().getREFACCION().getPkVal());
				if (log.isDebugEnabled())
					log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
				rs = pstmt.executeQuery();
				// If no row matches, tipo stays null and the real action key is kept.
				if (rs.next())
					{
						tipo = rs.getString("V_TIPO");
						if (log.isDebugEnabled())
							log.debug ( new StringBuffer("tipo : ").append(tipo).toString(), METHOD_NAME);
					}
				// Both objects are closed here because pstmt is reused for the insert, and the
				// finally block only sees the last statement.
				rs.close();
				pstmt.close();
				
				// For example, V_TIPO "A" or no row at all keeps the real key, while any other
				// value such as "C" makes the insert store 0 as COAC_X_COAC.
				if (tipo!=null && !tipo.equals("A"))
					{
						AccID = BigDecimal.valueOf(0);
					} //if

				// Insertar el objeto en TR_CONDACC_X_TRANSICIONES
				StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_TRANSICIONES ");
				query.append("(COAC_X_COAC, TXTE_X_TRAN, TXTE_X_TIEV, ");
				query.append("L_VALIDA, V_MOSTRAR_MSJ, ");
				query.append("V_COMPROBAR, T_MENSAJE_OK, T_MENSAJE_NO_OK) ");
				query.append("VALUES (?,?,?,?,?,?,?,?)");

				// The eight placeholders follow the column list: action, transition and
				// evolution-type keys, then the three flags and the two messages.
				pstmt = TrUtil.createPreparedStatement (conn, query, log.isDebugEnabled());
				pstmt.setBigDecimal (1,AccID);
				pstmt.setBigDecimal (2, accionTran.getTRANSICION().getREFTRANSICION().getPkVal());
				pstmt.setBigDecimal (3, accionTran.getDEFPROC().getREFDEFPROC().getPkVal());
				// A fallback value goes to TrUtil.comprobarNulo with each flag: "S" for L_VALIDA,
				// and "A" for V_MOSTRAR_MSJ and for V_COMPROBAR.
				pstmt.setString     (4, TrUtil.comprobarNulo (accionTran.getVALIDA(), "S"));
				pstmt.setString     (5, TrUtil.comprobarNulo (accionTran.getMOSTRARMSJ(),"A"));
				pstmt.setString     (6, TrUtil.comprobarNulo (accionTran.getCOMPROBAR(),"A"));
				// The OK and not-OK messages are bound exactly as held, null included.
				pstmt.setString     (7, accionTran.getMENSAJEOK());
				pstmt.setString     (8, accionTran.getMENSAJENOOK());

				if (log.isDebugEnabled())
					log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );

				int n = pstmt.executeUpdate();
				pstmt.close ();
				// The holders are filled only when a row was written. For example, with tipo "C",
				// transition 7 and type 3, the holders become 0, 7 and 3; if nothing was written,
				// all three stay 0.
				if (n > 0)
					{
						idAccion.setPkVal (AccID);
						idTrans.setPkVal (accionTran.getTRANSICION().getREFTRANSICION().getPkVal());
						idDefProc.setPkVal (accionTran.getDEFPROC().getREFDEFPROC().getPkVal());
						// Stores on accionTran itself the action key that was actually written,
						// which may be the zero value.
						accionTran.setREFACCION(idAccion);
					}
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				{
					log.error(ex);
				}
			// Only the message reaches the TrException; the original exception object is not
			// passed on.
			throw new TrException (ex.getMessage());
		} finally {
			// Runs on every path. Closing a statement or result set that is already closed is a
			// no-op in JDBC, so the earlier explicit closes do no harm.
			RecursosBDUtil.cerrarRecursos (pstmt, rs);
		}
		// Reached only when no exception was thrown.
		if (log.isDebugEnabled())
			{
				StringBuffer strOut = new StringBuffer ("return ");
				strOut.append("idAccion : ").append(idAccion);
				strOut.append(" idTrans : ").append(idTrans);
				strOut.append(" idDefProc : ").append(idDefProc);
				log.debug ( strOut.toString() );
			}
	}

	/**
	 * Actualiza una tupla en la tabla TR_CONDACC_X_TRANSICIONES asociada al objeto especificado.
	 * @param  accionTran Objeto a actualizar
	 * @return int Devuelve el número de tuplas modificadas.
	 * @exception TrException
	 */
	public int modificarAccionTransicion (TrAccionTransicion accionTran)
		throws TrException
	{
		// Obtener la conexión
		if (conexion==null)
			{
				throw new TrException ("Se ha perdido la conexión");
			}
		// Same connection rule as the insert: a null wrapper throws before any statement is
		// prepared.
		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;

		final String METHOD_NAME = "modificarAccionTransicion(TrAccionTransicion)";

		// Valores de entrada
		if (log.isInfoEnabled())
			{
				log.info( new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("accionTran : ").append(accionTran);
				log.info( sb.toString(), METHOD_NAME);
			}	
		try {
			// Only the three flags and the two messages change. The three key columns pick the row
			// and are never rewritten, so moving a link to other keys means deleting it and
			// inserting it again.
			StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_TRANSICIONES ");
			query.append("SET  ");
			query.append("L_VALIDA = ?, ");
			query.append("V_MOSTRAR_MSJ = ?, ");
			query.append("V_COMPROBAR = ?, ");
			query.append("T_MENSAJE_OK = ?, ");
			query.append("T_MENSAJE_NO_OK = ? ");
			query.append("WHERE COAC_X_COAC = ? ");
			query.append("AND TXTE_X_TRAN = ? ");
			query.append("AND TXTE_X_TIEV = ?");

			pstmt = TrUtil.createPreparedStatement (conn, query, log.isDebugEnabled());
			// Same fallbacks as the insert: "S" for L_VALIDA and "A" for the two other flags.
			pstmt.setString     (1, TrUtil.comprobarNulo (accionTran.getVALIDA(), "S"));
			pstmt.setString     (2, TrUtil.comprobarNulo (accionTran.getMOSTRARMSJ(), "A"));
			pstmt.setString     (3, TrUtil.comprobarNulo (accionTran.getCOMPROBAR(), "A"));
			pstmt.setString     (4, accionTran.getMENSAJEOK());
			pstmt.setString     (5, accionTran.getMENSAJENOOK());
			// The WHERE keys come from the nested action, transition and definition objects of
			// accionTran, in that order.
			pstmt.setBigDecimal (6, accionTran.getACCION().getREFACCION().getPkVal());
			pstmt.setBigDecimal (7, accionTran.getTRANSICION().getREFTRANSICION().getPkVal());
			pstmt.setBigDecimal (8, accionTran.getDEFPROC().getREFDEFPROC().getPkVal());

			if (log.isDebugEnabled())
					log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );

			int n = pstmt.executeUpdate();
			pstmt.close ();
			// Returns 0 when no row has all three keys; that case raises no error.
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				{
					log.error(ex);
				}
			throw new TrException (ex.getMessage());
		} finally {
			// The result set argument is null because this method opens none.
			RecursosBDUtil.cerrarRecursos (pstmt, null);
		}
	}

	/**
	 * Elimina una tupla en la tabla TR_CONDACC_X_TRANSICIONES asociada a los identificadores especificados.
	 * @param idAccion identificador de la tupla a eliminar
	 * @param idTrans identificador de la tupla a eliminar
	 * @param idDefProc identificador de la tupla a eliminar
	 * @return int Devuelve el número de tuplas eliminadas.
	 * @exception TrException
	 */
	public int eliminarAccionTransicion (TpoPK idAccion,
																		TpoPK idTrans,
																		TpoPK idDefProc)
		throws TrException
	{
		// Obtener la conexión
		if (conexion==null)
			{
				throw new TrException ("Se ha perdido la conexión");
			}
		// Same connection rule as the insert: a null wrapper throws before any statement is
		// prepared.
		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;

		final String METHOD_NAME = "eliminarAccionTransicion(TpoPK, TpoPK, TpoPK)";

		// Valores de entrada
		if (log.isInfoEnabled())
			{
				log.info( new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("idAccion : ").append(idAccion);
				sb.append(" idTrans : ").append(idTrans);
				sb.append(" idDefProc : ").append(idDefProc);
				log.info( sb.toString(), METHOD_NAME);
			}	
		try {
			// Removes only rows that match all three keys, and the count is returned. A zero key
			// is compared like any other value, so rows stored with action 0 can be removed by
			// passing 0.
			StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_TRANSICIONES ");
			query.append("WHERE COAC_X_COAC = ? ");
			query.append("AND TXTE_X_TRAN = ? ");
			query.append("AND TXTE_X_TIEV = ?");

			pstmt = TrUtil.createPreparedStatement (conn, query, log.isDebugEnabled());
			// A null holder fails here, inside the try block, so it reaches the caller as a
			// TrException.
			pstmt.setBigDecimal (1, idAccion.getPkVal());
			pstmt.setBigDecimal (2, idTrans.getPkVal());
			pstmt.setBigDecimal (3, idDefProc.getPkVal());

			if (log.isDebugEnabled())
					log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );

			int n = pstmt.executeUpdate();
			pstmt.close ();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				{
					log.error(ex);
				}
			throw new TrException (ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos (pstmt, null);
		}
	}

	/**
	 * Obtiene un array de objetos AccionTransicion con las tuplas de TR_CONDACC_X_TRANSICIONES que
	 * cumplen el WHERE especificado y ordenados por el ORDER BY especificado. Sólo se
	 * devuelven las condiciones de tipo acción.
	 * @param idAccion identificador de la acción (null para no filtrar)
	 * @param idTrans identificador de la transición (null para no filtrar)
	 * @param idDefProc identificador de la definición de procedimiento (null para no filtrar)
	 * @param where cláusula WHERE
	 * @param orderBy cláusula ORDER BY
	 * @return TrAccionTransicion[]
	 * @exception TrException
	 */
	public TrAccionTransicion[] obtenerAccionTransicion (TpoPK idAccion,
																											TpoPK idTrans,
																											TpoPK idDefProc,
																											ClausulaWhere where,
																											ClausulaOrderBy orderBy)
		throws TrException
	{
		// Obtener la conexión
		if (conexion==null)
			{
				throw new TrException ("Se ha perdido la conexión");
			}
		// Same connection rule as the insert: a null wrapper throws before any statement is
		// prepared.
		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrAccionTransicion[] arrayAccTrans = (TrAccionTransicion[])null;

		// Null holders are replaced by empty TpoPK objects so that the binds below do not
		// dereference null. If an empty holder yields a null value, the matching "OR ? IS NULL"
		// test turns that filter off.
		if (idAccion==null)
			idAccion = new TpoPK();
		if (idTrans==null)
			idTrans = new TpoPK();
		if (idDefProc==null)
			idDefProc = new TpoPK();

		final String METHOD_NAME = "obtenerAccionTransicion(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

		// Valores de entrada
		if (log.isInfoEnabled())
			{
				log.info( new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("idAccion : ").append(idAccion);
				sb.append(" idTrans : ").append(idTrans);
				sb.append(" idDefProc : ").append(idDefProc);
				log.info( sb.toString(), METHOD_NAME);
			}	
			try {
				// Generar el where de las ACCION_TRANSICION.
				strWhere=GeneradorWhere.generarWhere(where);
				if (log.isDebugEnabled())
					log.debug ( "Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

				// Generar el orderBy de las ACCION_TRANSICION.
				strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
				if (log.isDebugEnabled())
					log.debug ( "Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

				StringBuffer query = new StringBuffer("SELECT TR_CONDACC_X_TRANSICIONES.COAC_X_COAC, ");
				query.append("TR_CONDACC_X_TRANSICIONES.TXTE_X_TRAN, ");
				query.append("TR_CONDACC_X_TRANSICIONES.TXTE_X_TIEV, ");
				// Aliases are needed because L_VALIDA, D_DESCRIPCION and STMA_X_STMA exist in more
				// than one joined table. The loop below reads those columns by their alias.
				query.append("TR_CONDACC_X_TRANSICIONES.L_VALIDA as ACCVALIDA, ");
				query.append("TR_CONDACC_X_TRANSICIONES.V_MOSTRAR_MSJ, ");
				query.append("TR_CONDACC_X_TRANSICIONES.V_COMPROBAR, ");
				query.append("TR_CONDACC_X_TRANSICIONES.T_MENSAJE_OK, ");
				query.append("TR_CONDACC_X_TRANSICIONES.T_MENSAJE_NO_OK, ");
				query.append("TR_TRANSICIONES.D_FECHA, ");
				query.append("TR_TRANSICIONES.D_TRANSICION, ");
				query.append("TR_TRANSICIONES.FASE_X_FASE_FIN, ");
				query.append("TR_TRANSICIONES.FASE_X_FASE_INI, ");
				query.append("TR_TRANSICIONES.L_VALIDA as TRANSVALIDA, ");
				query.append("TR_TRANSICIONES.N_ORDEN, ");
				query.append("TR_TRANSICIONES.T_ETIQUETA, ");
				query.append("TR_TRANSICIONES.TIAC_X_TIAC, ");
				query.append("TR_TRANSICIONES.TRAN_X_TRAN, ");
				query.append("TR_TRANSICIONES.V_TIPO, ");
				query.append("TR_TIPOS_EVOLUCIONES.C_ABREVIATURA, ");
				query.append("TR_TIPOS_EVOLUCIONES.D_DESCRIPCION as DESTIPEVOL, ");
				query.append("TR_TIPOS_EVOLUCIONES.STMA_X_STMA as STMATIPEVOL, ");
				query.append("TR_CONDICIONES_ACCIONES.C_NOMBRE, ");
				query.append("TR_CONDICIONES_ACCIONES.D_DESCRIPCION as DESCACC, ");
				query.append("TR_CONDICIONES_ACCIONES.L_PARAM_FECHA, ");
				query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_DOCPER, ");
				query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_EXP, ");
				query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_EXPXFAS, ");
				query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TIPEVO, ");
				query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TRAN, ");
				query.append("TR_CONDICIONES_ACCIONES.STMA_X_STMA as STMAACC ");
				query.append("FROM TR_CONDACC_X_TRANSICIONES, ");
				query.append("TR_TRANSICIONES, ");
				query.append("TR_TIPOS_EVOLUCIONES, ");
				query.append("TR_CONDICIONES_ACCIONES ");
				query.append(strWhere);
				// For example, an empty strWhere gives "... TR_CONDICIONES_ACCIONES WHERE (...",
				// while "WHERE N_ORDEN > 1" gives "... WHERE N_ORDEN > 1 AND (...".
				query.append(strWhere.equals("")?" WHERE ":" AND ");
				// Each optional filter uses its value twice: placeholders 1 and 2 take the action
				// key, 3 and 4 the transition key, and 5 and 6 the evolution-type key. For
				// example, a transition value of 7 keeps only rows with TXTE_X_TRAN 7, while a
				// null value keeps every transition.
				query.append("(TR_CONDACC_X_TRANSICIONES.COAC_X_COAC = ? OR ? IS NULL) ");
				query.append("AND (TR_CONDACC_X_TRANSICIONES.TXTE_X_TRAN = ? OR ? IS NULL) ");
				query.append("AND (TR_CONDACC_X_TRANSICIONES.TXTE_X_TIEV = ? OR ? IS NULL) ");
				// These equalities are the join conditions for the comma-separated FROM list;
				// without them every row would pair with every row of the other tables.
				query.append("AND TR_CONDACC_X_TRANSICIONES.TXTE_X_TRAN = TR_TRANSICIONES.X_TRAN ");
				query.append("AND TR_CONDACC_X_TRANSICIONES.TXTE_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
				query.append("AND TR_CONDACC_X_TRANSICIONES.COAC_X_COAC = TR_CONDICIONES_ACCIONES.X_COAC ");
				// Only condition rows of type A are joined, so links to conditions of any other
				// type never appear in the result.
				query.append("AND TR_CONDICIONES_ACCIONES.V_TIPO = 'A' ");
				// An empty ORDER BY leaves the row order to the database.
				query.append(strOrderBy);

				// Ejecutar la consulta
				pstmt = TrUtil.createPreparedStatement (conn, query, log.isDebugEnabled());
				// The bind order must match the placeholder pairs in the filter text above.
				pstmt.setBigDecimal (1, idAccion.getPkVal());
				pstmt.setBigDecimal (2, idAccion.getPkVal());
				pstmt.setBigDecimal (3, idTrans.getPkVal());
				pstmt.setBigDecimal (4, idTrans.getPkVal());
				pstmt.setBigDecimal (5, idDefProc.getPkVal());
				pstmt.setBigDecimal (6, idDefProc.getPkVal());

				if (log.isDebugEnabled())
					log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );

				rs = pstmt.executeQuery ();
				// Bucle para la inserción en la lista
				while (rs.next())
					{
						// Each result row becomes one link object, with three new nested objects
						// filled from the joined columns.
						TrAccionTransicion accTrans = new TrAccionTransicion();

						TrAccion acc = new TrAccion();
						acc.setREFACCION(new TpoPK(rs.getBigDecimal("COAC_X_COAC")));
						acc.setNOMBRE (rs.getString("C_NOMBRE"));
						acc.setDESCRIPCION (rs.getString("DESCACC"));
						acc.setPARAMFECHA (rs.getString("L_PARAM_FECHA"));
						acc.setPARAMREFDOCPER (rs.getString("L_PARAM_REF_DOCPER"));
						acc.setPARAMREFEXP (rs.getString("L_PARAM_REF_EXP"));
						acc.setPARAMREFEXPXFAS (rs.getString("L_PARAM_REF_EXPXFAS"));
						// The L_PARAM_REF_TIPEVO flag is stored through setPARAMREFDEFPROC.
						acc.setPARAMREFDEFPROC (rs.getString("L_PARAM_REF_TIPEVO"));
						acc.setPARAMREFTRAN (rs.getString("L_PARAM_REF_TRAN"));
						acc.setREFSTMA (new TpoPK(rs.getBigDecimal("STMAACC")));
						accTrans.setACCION(acc);

						TrTransicion trans = new TrTransicion();
						trans.setREFTRANSICION (new TpoPK(rs.getBigDecimal("TXTE_X_TRAN")));
						trans.setDESCFECHA (rs.getString("D_FECHA"));
						trans.setDESCRIPCION (rs.getString("D_TRANSICION"));
						trans.setREFFASEFIN (new TpoPK(rs.getBigDecimal("FASE_X_FASE_FIN")));
						trans.setREFFASEINI (new TpoPK(rs.getBigDecimal("FASE_X_FASE_INI")));
						trans.setVALIDA (rs.getString("TRANSVALIDA"));

						// N_ORDEN can be NULL, in which case ORDEN is left unset. Otherwise
						// intValue drops any fraction, so 3.9 would become 3.
						BigDecimal orden = rs.getBigDecimal("N_ORDEN");
						if (orden!=null)
							trans.setORDEN (new Integer(orden.intValue()));

						trans.setETIQUETA (rs.getString("T_ETIQUETA"));
						trans.setREFTIPOACTO (new TpoPK(rs.getBigDecimal("TIAC_X_TIAC")));
						trans.setREFTRANSPADRE (new TpoPK(rs.getBigDecimal("TRAN_X_TRAN")));
						trans.setTIPO (rs.getString("V_TIPO"));
						accTrans.setTRANSICION(trans);

						TrDefProcedimiento defProc = new TrDefProcedimiento();
						// The definition key is read from the link table's TXTE_X_TIEV, the same
						// column that is joined to TR_TIPOS_EVOLUCIONES.
						defProc.setREFDEFPROC (new TpoPK(rs.getBigDecimal("TXTE_X_TIEV")));
						defProc.setABREVIATURA (rs.getString("C_ABREVIATURA"));
						defProc.setDESCRIPCION (rs.getString("DESTIPEVOL"));
						defProc.setREFSTMA (new TpoPK(rs.getBigDecimal("STMATIPEVOL")));
						accTrans.setDEFPROC(defProc);

						accTrans.setVALIDA (rs.getString("ACCVALIDA"));
						accTrans.setMOSTRARMSJ (rs.getString("V_MOSTRAR_MSJ"));
						accTrans.setCOMPROBAR (rs.getString("V_COMPROBAR"));
						accTrans.setMENSAJEOK (rs.getString("T_MENSAJE_OK"));
						accTrans.setMENSAJENOOK (rs.getString("T_MENSAJE_NO_OK"));

						lst.add(accTrans);
					} //while

				rs.close ();
				pstmt.close();

				// When no rows match, the result is a zero-length array, not null.
				arrayAccTrans = new TrAccionTransicion [lst.size()];
				arrayAccTrans = (TrAccionTransicion[])lst.toArray (arrayAccTrans);
				return arrayAccTrans;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				{
					log.error(ex);
				}
			throw new TrException (ex.getMessage());
		} finally {
			// Closes the statement and result set on both the success and the failure path.
			RecursosBDUtil.cerrarRecursos (pstmt, rs);
		}
	}


} // TrAccionTransicionDAO
