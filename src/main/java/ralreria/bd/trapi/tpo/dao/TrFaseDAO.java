/*
 * Reads and writes the TR_FASES table through one shared Conexion. It inserts with a key drawn
 * from a sequence, updates, clears procedure-definition links, deletes, and runs three queries
 * that build TrFase objects from rows. Every method follows the same path: check the connection,
 * log entry, build SQL in a StringBuffer, prepare it with TrUtil.createPreparedStatement, bind,
 * execute, then close resources in finally through RecursosBDUtil. Any exception is logged and
 * rethrown as a TrException carrying only its message. No commit or rollback is issued in these
 * methods, so the transaction is left to the holder of the Conexion.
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
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * One instance is tied to one Conexion for its whole life, and each method fetches the JDBC
 * Connection from it at call time. Calls on one instance share that connection, so their writes
 * fall within whatever transaction it has open.
 */
public final class TrFaseDAO implements Serializable
{
	/**
	 * When null, every public method throws TrException before it builds or runs any SQL.
	 */
	private Conexion conexion = null;
	/**
	 * Logging level checks wrap all message building; the debug level also decides whether
	 * statements are created in a form that can be cast to LoggableStatement.
	 */
	private Log log = new Log(this.getClass().getName());


	/**
	 * Constructor
	 * 
	 * @param _conexion Conexion Conexión que se debe utilizar
	 */
	public TrFaseDAO(Conexion _conexion)
	{
		// No null check here: a null Conexion is accepted and fails only on the first method call.
		conexion = _conexion;
	}


	/**
	 * Inserta una fase. La fase no debe existir. <br>
	 * Para que se pueda insertar una fase debe existir la Metafase
	 * a la que pertenecia.
	 * 
	 * @param fase TrFase
	 * 
	 * @throws ralreria.exception.TrException
	 * @return TpoPK
	 */
	public TpoPK insertarFase(TrFase fase) throws TrException
	{

		// The same guard opens every method; without it, the getConexion call below would throw a
		// NullPointerException instead of a descriptive TrException.
		if (conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Starts at zero because zero is the value handed back when the INSERT reports no affected
		// rows.
		TpoPK idFase = new TpoPK(java.math.BigDecimal.valueOf(0));

		String METHOD_NAME = "insertarFase(TrFase)";

		if (log.isInfoEnabled())
		{
			// mensaje
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("fase : ").append(fase);

			// escribir el mensaje con los parámetros
			log.info(sb.toString(), METHOD_NAME);
		}

		// The key comes from the TR_S_FASE sequence before the INSERT is built, so any REFFASE
		// already set on the incoming fase is ignored and overwritten on success.
		try
		{


			// obtener el valor de la secuencia
			idFase.setPkVal(conexion.obtenerValorSecuencia("TR_S_FASE"));
			if (log.isDebugEnabled())
			{
				// mensaje
				log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_FASE\")", METHOD_NAME);

				// valor devuelto
				log.debug(new StringBuffer("Valor de la secuencia: ").append(idFase).toString(), METHOD_NAME);
			}

			// construcción del 'insert'
			StringBuffer query = new StringBuffer("INSERT INTO TR_FASES ");
			// The column order here fixes the parameter indexes below: X_FASE is 1, C_NOMBRE 2,
			// and so on up to T_AUXILIAR at 9. Adding a column means shifting every later index.
			query.append("(X_FASE,C_NOMBRE,D_DESCRIPCION, ");
			query.append("N_ORDEN,TIEV_X_TIEV,META_X_META, ");
			query.append("STMA_X_STMA,L_INFORMAR,T_AUXILIAR) ");
			query.append("VALUES (?,?,?,?,?,?,?,?,?)");

			// The debug flag is passed so the statement can be cast to LoggableStatement below.
			// That cast is only attempted when debug is enabled, which is the same condition used
			// when the statement was created.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());


			// asignación de los parámetros
			pstmt.setBigDecimal(1, idFase.getPkVal());
			pstmt.setString(2, fase.getNOMBRE());
			pstmt.setString(3, fase.getDESCRIPCION());


			// setInt cannot take null, so a missing order is sent as setBigDecimal(null), which
			// writes SQL NULL. For example, ORDEN 3 is stored as 3, and a null ORDEN leaves
			// N_ORDEN empty.
			if (fase.getORDEN() != null)
			{
				pstmt.setInt(4, fase.getORDEN().intValue());
			}
			else
			{
				pstmt.setBigDecimal(4, null);
			}

			// The procedure definition is optional. Both the object and its key must be present,
			// otherwise TIEV_X_TIEV is stored as NULL. obtenerFase later reads a NULL here back as
			// a null DEFPROC.
			if (fase.getDEFPROC() != null && fase.getDEFPROC().getREFDEFPROC() != null)
			{
				pstmt.setBigDecimal(5, fase.getDEFPROC().getREFDEFPROC().getPkVal());
			}
			else
			{
				pstmt.setBigDecimal(5, null);
			}

			// Metafase and system are required. A null METAFASE, STMA or key raises a
			// NullPointerException, which the catch turns into a TrException, and nothing is
			// inserted.
			pstmt.setBigDecimal(6, fase.getMETAFASE().getREFMETAFASE().getPkVal());
			pstmt.setBigDecimal(7, fase.getSTMA().getREFSTMA().getPkVal());
			pstmt.setString(8, TrUtil.comprobarNulo(fase.getINFORMAR(), "N"));
			pstmt.setString(9, fase.getTEXTOAUXILIAR());

			// query ejecutada
			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}

			// ejecución
			int n = pstmt.executeUpdate();

			// The statement is closed here and again in finally; closing a JDBC Statement that is
			// already closed has no effect.
			pstmt.close();

			// Only on a positive row count is the new key written back into fase. The same TpoPK
			// instance is both stored in the fase and returned, so the caller's object carries its
			// new key.
			if (n > 0)
			{
				// devolver el valor de la secuencia
				if (log.isDebugEnabled())
				{

					log.debug(new StringBuffer("return ").append(idFase).toString(), METHOD_NAME);
				}
				fase.setREFFASE(idFase);
				return idFase;

			}
			else
			{
				// devolver cero cuando no se haya insertado
				idFase.setPkVal(java.math.BigDecimal.valueOf(0));
			}

		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
			{
				log.error(ex);
			}

			// Only the message reaches TrException. The original exception and its stack are seen
			// only in the log, and only when error level is enabled.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

		if (log.isDebugEnabled())
		{
			log.debug(new StringBuffer("return ").append(idFase).toString(), METHOD_NAME);
		}
		// Reached only when executeUpdate reported zero rows; the key was reset to zero and is not
		// stored in fase.
		return idFase;
	}


	/**
	 * Modifica una fase existente.
	 * 
	 * @param fase TrFase
	 * 
	 * @throws ralreria.exception.TrException
	 * @return int
	 */
	public int modificarFase(TrFase fase) throws TrException
	{

		// Same connection guard as the insert; a null Conexion stops the call before any SQL is
		// prepared.
		if (conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;

		String METHOD_NAME = "modificarFase(TrFase)";

		if (log.isInfoEnabled())
		{
			// mensaje
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("fase : ").append(fase);

			// escribir el mensaje con los parámetros
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{

			// construir el pstmt de modificar
			StringBuffer query = new StringBuffer("UPDATE TR_FASES ");
			// The SET list matches the insert columns minus the key, which moves to parameter 9 in
			// the WHERE clause. Every column is overwritten, so fields left null in fase become
			// NULL in the row.
			query.append("SET C_NOMBRE = ?, ");
			query.append("D_DESCRIPCION = ?, ");
			query.append("N_ORDEN = ?, ");
			query.append("TIEV_X_TIEV = ?, ");
			query.append("META_X_META = ? ,");
			query.append("STMA_X_STMA = ? ,");
			query.append("L_INFORMAR = ?, ");
			query.append("T_AUXILIAR = ? ");
			query.append("WHERE X_FASE = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// asignación de los parámetros
			pstmt.setString(1, fase.getNOMBRE());
			pstmt.setString(2, fase.getDESCRIPCION());

			// Same null handling as the insert: a missing order or procedure definition is written
			// as SQL NULL rather than skipped.
			if (fase.getORDEN() != null)
			{
				pstmt.setInt(3, fase.getORDEN().intValue());
			}
			else
			{
				pstmt.setBigDecimal(3, null);
			}

			if (fase.getDEFPROC() != null && fase.getDEFPROC().getREFDEFPROC() != null)
			{
				pstmt.setBigDecimal(4, fase.getDEFPROC().getREFDEFPROC().getPkVal());
			}
			else
			{
				pstmt.setBigDecimal(4, null);
			}

			// A null METAFASE or STMA, or a null key inside them, raises a NullPointerException
			// that the catch turns into a TrException.
			pstmt.setBigDecimal(5, fase.getMETAFASE().getREFMETAFASE().getPkVal());
			pstmt.setBigDecimal(6, fase.getSTMA().getREFSTMA().getPkVal());
			pstmt.setString(7, TrUtil.comprobarNulo(fase.getINFORMAR(), "N"));
			pstmt.setString(8, fase.getTEXTOAUXILIAR());
			// REFFASE must be set, normally by insertarFase or by a prior query. A null key fails
			// here the same way the metafase does.
			pstmt.setBigDecimal(9, fase.getREFFASE().getPkVal());

			// query ejecutada
			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}

			// ejecución
			int n = pstmt.executeUpdate();

			pstmt.close();

			// The row count is 0 when no phase has that key, and 1 when the key matches.
			return n;
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
			{
				log.error(ex);
			}

			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}


	/**
	 * Invalida las fases que tengan como definición de procedimiento a la<br>
	 * definición de procedimiento que recibe como parámetro.
	 * 
	 * @param idDefProc TpoPK
	 * 
	 * @throws ralreria.exception.TrException
	 * @return int
	 */
	public int invalidadFasesDefProc(TpoPK idDefProc) throws TrException
	{

		// Same guard as the other methods; the table is never touched without a live Conexion.
		if (conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;

		String METHOD_NAME = "invalidadFasesDefProc(TpoPK)";

		if (log.isInfoEnabled())
		{
			// mensaje
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDefProc : ").append(idDefProc);

			// escribir el mensaje con los parámetros
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{

			// construir el pstmt de update
			StringBuffer query = new StringBuffer("UPDATE TR_FASES ");
			// Phase rows are kept and only their link to the definition is cleared. Afterwards
			// obtenerFase returns those phases with a null DEFPROC.
			query.append("SET TIEV_X_TIEV = NULL ");
			query.append("WHERE TIEV_X_TIEV = ?");


			// A null idDefProc causes a NullPointerException when the parameter is bound, which
			// surfaces as a TrException.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// asignación de los parámetros
			pstmt.setBigDecimal(1, idDefProc.getPkVal());

			// query ejecutada
			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}

			// ejecución
			int n = pstmt.executeUpdate();

			pstmt.close();

			// The count of phases detached; 0 when no phase referenced that definition, which is
			// not treated as an error.
			return n;

		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
			{
				log.error(ex);
			}

			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}


	/**
	 * Elimina una fase.
	 * 
	 * @param idFase TpoPK
	 * 
	 * @throws ralreria.exception.TrException
	 * @return int
	 */
	public int eliminarFase(TpoPK idFase) throws TrException
	{

		// Same connection guard; nothing is deleted without a live Conexion.
		if (conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;

		String METHOD_NAME = "eliminarFase(TpoPK)";

		if (log.isInfoEnabled())
		{
			// mensaje
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idFase : ").append(idFase);

			// escribir el mensaje con los parámetros
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{

			// construir el pstmt de borrado
			StringBuffer query = new StringBuffer("DELETE FROM TR_FASES ");
			// Matches on the primary key, so at most one row is removed.
			query.append("WHERE X_FASE = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// asignación de los parámetros
			pstmt.setBigDecimal(1, idFase.getPkVal());

			// query ejecutada
			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}

			// ejecución
			int n = pstmt.executeUpdate();

			pstmt.close();

			// Returns 0 when the key did not exist; a null idFase fails while binding and becomes
			// a TrException.
			return n;
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
			{
				log.error(ex);
			}

			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}


	/**
	 * Obtiene una fase el sistema que cumpla las condiciones que recibe.
	 * 
	 * @param idFase TpoPK
	 * @param where Clausula Clausula WHERE sobre los atributos de la metafase que
	 * se deben cumplir
	 * @param orderBy Clausula Clausula ORDERBY sobre los atributos de la entidad que
	 * se deben cumplir
	 * 
	 * @throws ralreria.exception.TrException
	 * @return TrFase[]
	 */
	public TrFase[] obtenerFase(TpoPK idFase, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
	{
		if (conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Rows are gathered in this untyped list and copied into a typed array at the end.
		ArrayList lst = new ArrayList();

		String strWhere = "";
		String strOrderBy = "";

		// A null idFase is replaced just below by an empty TpoPK, so the binding further down can
		// always call getPkVal.
		TrFase[] arrayFases = (TrFase[])null;

		// manejar el caso en el que venga null: apaño
		if (idFase == null)
			idFase = new TpoPK();

		String METHOD_NAME = "obtenerFase(TpoPK, ClausulaWhere, ClausulaOrderBy)";

		if (log.isInfoEnabled())
		{
			// mensaje
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idFase : ").append(idFase);

			// escribir el mensaje con los parámetros
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{

			// preparativos
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled())
			{
				// mensaje
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled())
			{
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
			}

			// construcción del 'select'
			StringBuffer query = new StringBuffer("SELECT TR_FASES.X_FASE as REF_FASE, ");
			query.append("TR_FASES.C_NOMBRE as NOMB_FASE, ");
			query.append("TR_FASES.D_DESCRIPCION as DESC_FASE, ");
			query.append("TR_FASES.N_ORDEN as ORDEN_FASE, ");
			query.append("TR_FASES.TIEV_X_TIEV as TIEV_FASE, ");
			query.append("TR_FASES.META_X_META as META_FASE, ");
			query.append("TR_FASES.L_INFORMAR as INFORMAR, ");
			query.append("TR_FASES.T_AUXILIAR as TXTAUXFASE, ");
			query.append("TR_METAFASES.X_META as REF_META, ");
			query.append("TR_METAFASES.C_NOMBRE as NOMB_META, ");
			query.append("TR_METAFASES.D_DESCRIPCION as DESC_META, ");
			query.append("TR_METAFASES.N_ORDEN as ORDEN_META, ");
			query.append("TR_TIPOS_EVOLUCIONES.X_TIEV as REF_TIEV, ");
			query.append("TR_TIPOS_EVOLUCIONES.C_ABREVIATURA as ABR_TIEV, ");
			query.append("TR_TIPOS_EVOLUCIONES.D_DESCRIPCION as DESC_TIEV, ");
			query.append("GN_SISTEMAS.X_STMA as REF_STMA, ");
			query.append("GN_SISTEMAS.C_SISTEMA as COD_STMA, ");
			query.append("GN_SISTEMAS.D_SISTEMA as DESC_STMA ");
			query.append("FROM TR_METAFASES, ");
			// Comma joins and an outer join are mixed here. The RIGHT OUTER JOIN keeps phases that
			// have no matching evolution type, with the TIEV columns null, and a match needs both
			// the type key and the system to agree. Metafases and systems are joined only through
			// WHERE conditions, so a phase whose metafase or system row is missing is dropped.
			query.append("TR_TIPOS_EVOLUCIONES RIGHT OUTER JOIN TR_FASES ");
			query.append("ON (TR_FASES.TIEV_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
			query.append("AND TR_FASES.STMA_X_STMA = TR_TIPOS_EVOLUCIONES.STMA_X_STMA), ");
			query.append("GN_SISTEMAS ");
			// The generated WHERE text sits right after the FROM list. Because an empty result
			// triggers adding " WHERE ", a non-empty result is expected to carry its own WHERE
			// keyword, and the fixed conditions are then joined with AND.
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// The same key is bound to both placeholders. If it is null, "? IS NULL" is true for
			// every row and no phase filter applies; if it is 42, only X_FASE 42 passes.
			query.append("(TR_FASES.X_FASE = ? OR ? IS NULL) AND ");
			query.append("TR_FASES.META_X_META = TR_METAFASES.X_META AND ");
			query.append("TR_FASES.STMA_X_STMA = TR_METAFASES.STMA_X_STMA AND ");
			query.append("TR_FASES.STMA_X_STMA = GN_SISTEMAS.X_STMA ");

			// Ordering text is appended last so it follows all WHERE conditions.
			query.append(strOrderBy);
			// debug
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// asignación de parámetros: con idFase sin valor no se filtra por fase
			pstmt.setBigDecimal(1, idFase.getPkVal());
			pstmt.setBigDecimal(2, idFase.getPkVal());
			// debug
			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}

			rs = pstmt.executeQuery();
			while (rs.next())
			{
				// One TrSistema is built per row and the same instance is shared by the fase, its
				// metafase and its procedure definition.
				TrSistema stma = new TrSistema();

				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("REF_STMA")));
				stma.setCODSTMA(rs.getString("COD_STMA"));
				stma.setDESCRIPCION(rs.getString("DESC_STMA"));

				TrFase fase = new TrFase();
				fase.setREFFASE(new TpoPK(rs.getBigDecimal("REF_FASE")));
				fase.setNOMBRE(rs.getString("NOMB_FASE"));
				fase.setDESCRIPCION(rs.getString("DESC_FASE"));
				// The order is read as BigDecimal so a NULL stays unset in fase. getInt would have
				// turned NULL into 0, which cannot be told apart from a real order of 0.
				BigDecimal ordenFase = rs.getBigDecimal("ORDEN_FASE");
				if (ordenFase != null)
				{
					fase.setORDEN(new Integer(ordenFase.intValue()));
				}

				fase.setINFORMAR(rs.getString("INFORMAR"));

				// asignar definición de procedimiento a la fase
				TrDefProcedimiento defProc = null;
				BigDecimal tipEvFase = rs.getBigDecimal("TIEV_FASE");
				// A procedure definition is only built when TIEV_FASE is present. Its abbreviation
				// and description come from the outer-joined row, matching what insertarFase
				// wrote.
				if (tipEvFase != null)
				{
					defProc = new TrDefProcedimiento();
					defProc.setREFDEFPROC(new TpoPK(tipEvFase));
					defProc.setABREVIATURA(rs.getString("ABR_TIEV"));
					defProc.setDESCRIPCION(rs.getString("DESC_TIEV"));
					defProc.setSTMA(stma);
				}
				fase.setDEFPROC(defProc);
				// asignamos metafase
				TrMetafase metaF = new TrMetafase();
				metaF.setREFMETAFASE(new TpoPK(rs.getBigDecimal("REF_META")));
				metaF.setNOMBRE(rs.getString("NOMB_META"));
				metaF.setDESCRIPCION(rs.getString("DESC_META"));
				BigDecimal ordenMeta = rs.getBigDecimal("ORDEN_META");
				if (ordenMeta != null)
				{
					metaF.setORDEN(new Integer(ordenMeta.intValue()));
				}
				metaF.setSTMA(stma);

				fase.setMETAFASE(metaF);
				fase.setSTMA(stma);
				fase.setTEXTOAUXILIAR(rs.getString("TXTAUXFASE"));
				lst.add(fase);
			}

			rs.close();
			pstmt.close();
			// The array is sized from the list, so no matches give a zero-length array, not null.
			arrayFases = new TrFase[lst.size()];
			arrayFases = (TrFase[]) lst.toArray(arrayFases);
			return arrayFases;

		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
			{
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

	}


	/**
	 * Obtiene una fase el sistema que cumpla las condiciones que recibe.
	 * 
	 * @param idFase TpoPK
	 * @param idDDP TpoPK
	 * @param where Clausula Clausula WHERE sobre los atributos de la metafase que
	 * se deben cumplir
	 * @param orderBy Clausula Clausula ORDERBY sobre los atributos de la entidad que
	 * se deben cumplir
	 * 
	 * @throws ralreria.exception.TrException
	 * @return TrFase[]
	 */
	public TrFase[] obtenerFase(TpoPK idFase, TpoPK idDDP, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
	{
		if (conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();

		String strWhere = "";
		String strOrderBy = "";

		// The procedure-definition key idDDP filters this query but is not written to the entry
		// log below.
		TrFase[] arrayFases = (TrFase[])null;

		String METHOD_NAME = "obtenerFase(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

		if (log.isInfoEnabled())
		{
			// mensaje
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idFase : ").append(idFase);

			// escribir el mensaje con los parámetros
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{

			// preparativos
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled())
			{
				// mensaje
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled())
			{
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
			}


			// construcción del 'select'
			StringBuffer query = new StringBuffer("SELECT DISTINCT");
			query.append(" TR_FASES.X_FASE");
			query.append(",TR_FASES.C_NOMBRE");
			query.append(",TR_FASES.D_DESCRIPCION");
			query.append(",TR_FASES.N_ORDEN");
			query.append(",TR_FASES.TIEV_X_TIEV");
			query.append(",TR_FASES.STMA_X_STMA");
			query.append(",TR_FASES.L_INFORMAR");
			query.append(",TR_FASES.T_AUXILIAR");
			query.append(" FROM TR_FASES");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Unlike the three-argument overload, a null idFase leaves the filter out of the SQL
			// instead of relying on an IS NULL test.
			if (idFase != null)
			{
				query.append(" TR_FASES.X_FASE = ? AND");
			}
			// A correlated subquery keeps a phase only if it is used somewhere: as the start or
			// end of a transition, as the phase of a permitted document or block, or as an
			// endpoint in TR_EXTREMOSTRAN_GR. When idDDP is given, each branch is limited to that
			// evolution type, giving five placeholders in total.
			query.append(" TR_FASES.X_FASE IN (");
			query.append(" SELECT TR_TRANSICIONES.FASE_X_FASE_INI ");
			query.append(" FROM TR_TRANSICIONES");
			query.append(",TR_TRANSICIONES_X_TIPOS_EVOLS");
			query.append(" WHERE TR_TRANSICIONES.FASE_X_FASE_INI = TR_FASES.X_FASE");
			query.append(" AND TR_TRANSICIONES_X_TIPOS_EVOLS.TRAN_X_TRAN = TR_TRANSICIONES.X_TRAN");
			if (idDDP != null)
			{
				query.append(" AND TR_TRANSICIONES_X_TIPOS_EVOLS.TIEV_X_TIEV = ?");
			}
			query.append(" UNION");
			query.append(" SELECT TR_TRANSICIONES.FASE_X_FASE_FIN ");
			query.append(" FROM TR_TRANSICIONES");
			query.append(",TR_TRANSICIONES_X_TIPOS_EVOLS");
			query.append(" WHERE TR_TRANSICIONES.FASE_X_FASE_FIN = TR_FASES.X_FASE");
			query.append(" AND TR_TRANSICIONES_X_TIPOS_EVOLS.TRAN_X_TRAN = TR_TRANSICIONES.X_TRAN");
			if (idDDP != null)
			{
				query.append(" AND TR_TRANSICIONES_X_TIPOS_EVOLS.TIEV_X_TIEV = ?");
			}
			query.append(" UNION");
			query.append(" SELECT TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE");
			query.append(" FROM TR_DOCUMENTOS_PERMITIDOS");
			query.append(",TR_DOCPER_X_TIPOS_EVOL");
			query.append(" WHERE TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO");
			query.append(" AND TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_FASE");
			query.append(" AND TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE = TR_FASES.X_FASE");
			if (idDDP != null)
			{
				query.append(" AND TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ?");
			}
			query.append(" UNION");
			query.append(" SELECT TR_BLOQUES_PERMITIDOS.FASE_X_FASE ");
			query.append(" FROM TR_BLOQUES_PERMITIDOS");
			query.append(",TR_BLOQPERS_X_TIPOS_EVOLS");
			query.append(" WHERE TR_BLOQUES_PERMITIDOS.FASE_X_FASE = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_FASE");
			// A permitted block whose start block is NULL still matches; only the end block must
			// equal the entry in the type table.
			query.append(" AND (TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_BLOQ_INI OR TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI IS NULL)");
			query.append(" AND TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_FIN = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_BLOQ_FIN");
			query.append(" AND TR_BLOQUES_PERMITIDOS.FASE_X_FASE = TR_FASES.X_FASE");
			if (idDDP != null)
			{
				query.append(" AND TR_BLOQPERS_X_TIPOS_EVOLS.TIEV_X_TIEV = ?");
			}
			query.append(" UNION");
			query.append(" SELECT TR_EXTREMOSTRAN_GR.FASE_X_FASE ");
			// This branch links through TR_DEFPROCS_GR, so its type filter applies to that table
			// rather than to a cross table.
			query.append(" FROM TR_DEFPROCS_GR");
			query.append(",TR_EXTREMOSTRAN_GR");
			query.append(" WHERE TR_EXTREMOSTRAN_GR.DDPG_X_DDPG = TR_DEFPROCS_GR.X_DDPG");
			query.append(" AND TR_EXTREMOSTRAN_GR.FASE_X_FASE = TR_FASES.X_FASE");
			if (idDDP != null)
			{
				query.append(" AND TR_DEFPROCS_GR.TIEV_X_TIEV = ?");
			}
			query.append(")");
			query.append(strOrderBy);
			// debug
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// asignación de parámetros
			// se puede incluir tanto el idFase como el idDefProc, y ninguno de los dos a la vez,
			// así que se comprueba que no sean null los valores que se asignan
			int i = 1;
			// Binding order must follow the placeholders as appended: idFase first, then idDDP
			// once for each of the five UNION branches. With both keys the indexes run 1 to 6,
			// with only idDDP 1 to 5, and with neither nothing is bound.
			if (idFase != null)
			{
				pstmt.setBigDecimal(i++, idFase.getPkVal());
			}
			if (idDDP != null)
			{
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
			}

			// debug
			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}

			rs = pstmt.executeQuery();
			while (rs.next())
			{
				TrSistema stma = new TrSistema();
				// Only the system key is available from this query, so the TrSistema has no code
				// or description.
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				TrFase fase = new TrFase();
				fase.setREFFASE(new TpoPK(rs.getBigDecimal("X_FASE")));
				fase.setNOMBRE(rs.getString("C_NOMBRE"));
				fase.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				BigDecimal ordenFase = rs.getBigDecimal("N_ORDEN");
				if (ordenFase != null)
				{
					fase.setORDEN(new Integer(ordenFase.intValue()));
				}
				fase.setINFORMAR(rs.getString("L_INFORMAR"));

				// asignar definición de procedimiento a la fase
				TrDefProcedimiento defProc = null;
				BigDecimal tipEvFase = rs.getBigDecimal("TIEV_X_TIEV");
				// With no evolution-type columns selected, the definition carries only its key and
				// system.
				if (tipEvFase != null)
				{
					defProc = new TrDefProcedimiento();
					defProc.setREFDEFPROC(new TpoPK(tipEvFase));
					defProc.setSTMA(stma);
				}
				fase.setDEFPROC(defProc);
				fase.setSTMA(stma);
				fase.setTEXTOAUXILIAR(rs.getString("T_AUXILIAR"));
				lst.add(fase);
			}

			rs.close();
			pstmt.close();
			arrayFases = new TrFase[lst.size()];
			arrayFases = (TrFase[]) lst.toArray(arrayFases);
			return arrayFases;

		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
			{
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

	}

	/**
	 * Recupera las definiciones de procedimiento (TIEV_X_TIEV) de las fases
	 * que participan en transiciones de la definición de procedimiento
	 * que recibe como parámetro, siempre que la fase tenga informado
	 * el campo TIEV_X_TIEV.
	 * 
	 * @param idfase TpoPK
	 * @param idDDP TpoPK
	 * @param where Clausula
	 * @param orderBy Clausula
	 * 
	 * @throws ralreria.exception.TrException
	 * @return TrFase[]
	 */
	public TrFase[] obtenerFaseConDDPReut(TpoPK idfase, TpoPK idDDP,
			ClausulaWhere where, ClausulaOrderBy orderBy)
			throws TrException {

		// Same connection guard, written in compact form; a null Conexion stops the call before
		// any SQL is prepared.
		if (conexion == null) { throw new TrException(
				"Se ha perdido la conexión"); }

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();

		String strWhere = "";
		String strOrderBy = "";

		TrFase[] arrayFases = (TrFase[]) null;

		String METHOD_NAME = "obtenerFaseConDDPReut(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

		if (log.isInfoEnabled()) {
			// mensaje
			log.info(new StringBuffer("Dentro del método ").append(
					METHOD_NAME).toString(), METHOD_NAME);

			// parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idFase : ").append(idfase);

			// escribir el mensaje con los parámetros
			log.info(sb.toString(), METHOD_NAME);
		}

		try {

			// preparativos
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) {
				// mensaje
				log
						.debug(
								"Después de ejecutar GeneradorWhere.generarWhere(where)",
								METHOD_NAME);
			}

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) {
				log.debug(
						"Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
						METHOD_NAME);
			}

			// construcción del 'select'
			StringBuffer query = new StringBuffer("SELECT DISTINCT");
			// Only TIEV_X_TIEV is selected, with DISTINCT. Each returned TrFase is therefore a
			// bare holder for one distinct procedure-definition key, with no name or phase key
			// set.
			query.append(" TR_FASES.TIEV_X_TIEV");
			query
					.append(" FROM TR_TRANSICIONES_X_TIPOS_EVOLS,TR_TRANSICIONES,TR_FASES");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Each optional filter ends with AND, so the fixed join conditions that follow always
			// complete the expression. With both keys null, only the joins and the IS NOT NULL
			// test remain.
			if (idfase != null) {
				query.append(" TR_FASES.X_FASE = ? AND");
			}
			if (idDDP != null) {
				query
						.append(" TR_TRANSICIONES_X_TIPOS_EVOLS.TIEV_X_TIEV = ? AND");
			}
			// A phase matches a transition when it is either the start or the end of it. The
			// transition is tied to evolution types through the cross table, whose type is the one
			// compared with idDDP.
			query
					.append(" TR_TRANSICIONES_X_TIPOS_EVOLS.TRAN_X_TRAN = TR_TRANSICIONES.X_TRAN");
			query
					.append(" AND (TR_TRANSICIONES.FASE_X_FASE_INI = TR_FASES.X_FASE");
			query
					.append(" OR TR_TRANSICIONES.FASE_X_FASE_FIN = TR_FASES.X_FASE)");
			// Phases without a procedure definition are excluded, so every row read below has a
			// non-null TIEV_X_TIEV.
			query.append(" AND TR_FASES.TIEV_X_TIEV IS NOT NULL");

			query.append(strOrderBy);
			// debug
			pstmt = TrUtil.createPreparedStatement(conn, query, log
					.isDebugEnabled());

			// asignación de parámetros
			// se puede incluir tanto el idFase como el idDefProc, y ninguno de
			// los dos a la vez,
			// así que se comprueba que no sean null los valores que se asignan
			int i = 1;
			// The bind order follows the appended placeholders: idfase first when present, then
			// idDDP. For example, with only idDDP the key goes to index 1.
			if (idfase != null) {
				pstmt.setBigDecimal(i++, idfase.getPkVal());
			}
			if (idDDP != null) {
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
			}

			// debug
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			rs = pstmt.executeQuery();
			while (rs.next()) {
				TrFase fase = new TrFase();
				// asignar definición de procedimiento a la fase
				TrDefProcedimiento defProc = null;
				BigDecimal tipEvFase = rs.getBigDecimal("TIEV_X_TIEV");
				if (tipEvFase != null) {
					defProc = new TrDefProcedimiento();
					defProc.setREFDEFPROC(new TpoPK(tipEvFase));
				}
				// The DEFPROC holds only a key; no system is attached, unlike the other query
				// methods.
				fase.setDEFPROC(defProc);
				lst.add(fase);
			}

			rs.close();
			pstmt.close();
			// As in the other queries, no matches give an empty array rather than null.
			arrayFases = new TrFase[lst.size()];
			arrayFases = (TrFase[]) lst.toArray(arrayFases);
			return arrayFases;

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

	}

	//
	// fin métodos públicos
	//
}
