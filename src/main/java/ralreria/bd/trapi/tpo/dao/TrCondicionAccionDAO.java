/*
 * Inserts, updates, deletes and reads rows of TR_CONDICIONES_ACCIONES through the Conexion given
 * to each DAO instance. The read joins each row to GN_SISTEMAS. Every method first rejects a null
 * Conexion, then builds parameterised SQL with TrUtil.createPreparedStatement, binds the values,
 * and, when debug logging is on, casts the statement to LoggableStatement to log the final query
 * text. Any exception inside the try is logged and rethrown as a TrException carrying only the
 * original message. The statement, and in the read also the result set, is passed to
 * RecursosBDUtil.cerrarRecursos in finally.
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
import ralreria.bd.trapi.tpo.TrCondicionAccion;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Keeps no data between calls apart from the connection wrapper and the logger; each method
 * fetches the JDBC Connection from conexion when it runs.
 */
public final class TrCondicionAccionDAO implements Serializable {
	
	/**
	 * When this is null, every method throws TrException before building any SQL, and the
	 * exception comes from outside the try block, so nothing is logged.
	 */
	private Conexion conexion=null;
	private Log log = null;
	
	/**
	 * A null connection is accepted here and is only rejected when one of the methods is called.
	 */
	public TrCondicionAccionDAO(Conexion _conexion){
		log = new Log(this.getClass().getName());
		conexion = _conexion;
	}

	/**
	 * Returns the new key and also stores it in the condition's REFCONDACC. If the INSERT reports
	 * zero rows, the condition is left unchanged and a key with value 0 is returned.
	 */
	public TpoPK insertarCondicionAccion (TrCondicionAccion condicion) throws TrException {
		if (conexion == null){
			throw new TrException ("Se ha perdido la conexi\u00f3n");
		}
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TpoPK idCond = new TpoPK(BigDecimal.valueOf(0));
		final String METHOD_NAME = "insertarCondicionAccion(TrCondicionAccion)";
		if (log.isInfoEnabled())
		{
			log.info("Dentro del m\u00e9todo "+METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("condicion : "	).append(condicion	);
			log.info(sb.toString(),METHOD_NAME);
		}
		try
		{
			// The key comes from sequence TR_S_COAC before the INSERT runs, so the value bound to
			// X_COAC is already known. If the sequence call fails, no row is written and a
			// TrException is raised.
			idCond.setPkVal(conexion.obtenerValorSecuencia("TR_S_COAC"));
			if (log.isDebugEnabled()){
				log.debug ("Despu\u00e9s de ejecutar conexion.obtenerValorSecuencia(\"TR_S_COAC\")",METHOD_NAME);
				log.debug("Valor de la secuencia: "+idCond,METHOD_NAME);
			}

			StringBuffer query = new StringBuffer ("INSERT INTO TR_CONDICIONES_ACCIONES ");
			query.append("(X_COAC, C_NOMBRE, D_DESCRIPCION, V_TIPO, ");
			query.append("L_PARAM_REF_EXP,L_PARAM_REF_TRAN, L_PARAM_REF_DOCPER, ");
			query.append("L_PARAM_REF_EXPXFAS, L_PARAM_REF_TIPEVO, ");
			query.append("L_PARAM_FECHA, STMA_X_STMA, ");
			query.append("L_PARAM_USUARIO, L_PARAM_REF_FASE, L_PARAM_REF_TIPDOC, ");
			query.append("V_IMPLEMENTACION, V_COMPLEJA, T_PAQUETE, T_NOMB_FUNCION, ");
			query.append("T_EXPRESION ) ");
			query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			
			// The debug flag passed here matches the isDebugEnabled() checks that later cast the
			// statement to LoggableStatement, so the two conditions must stay in step.
			pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());
			pstmt.setBigDecimal(1,idCond.getPkVal());
			pstmt.setString (2, condicion.getNOMBRE());
			pstmt.setString (3, condicion.getDESCRIPCION());
			// Nullable columns go through TrUtil.comprobarNulo with a default per column: C for
			// V_TIPO, F for V_IMPLEMENTACION and N for the L_PARAM and V_COMPLEJA columns. Name,
			// description, package, function name and expression are bound as given.
			pstmt.setString	(4, TrUtil.comprobarNulo(condicion.getTIPO(),"C"));
			pstmt.setString (5, TrUtil.comprobarNulo(condicion.getPARAMREFEXP(),"N"));
			pstmt.setString (6, TrUtil.comprobarNulo(condicion.getPARAMREFTRAN(), "N"));
			pstmt.setString (7, TrUtil.comprobarNulo(condicion.getPARAMREFDOCPER(), "N"));
			pstmt.setString (8, TrUtil.comprobarNulo(condicion.getPARAMREFEXPXFAS(), "N"));
			// The PARAMREFDEFPROC property is stored in column L_PARAM_REF_TIPEVO, and
			// obtenerCondicionAccion reads it back from the same column.
			pstmt.setString (9, TrUtil.comprobarNulo(condicion.getPARAMREFDEFPROC(), "N"));
			pstmt.setString (10, TrUtil.comprobarNulo(condicion.getPARAMFECHA(), "N"));
			// The condition must carry a system with a key. A null at any step raises a
			// NullPointerException, which the catch turns into a TrException.
			pstmt.setBigDecimal (11, condicion.getSTMA().getREFSTMA().getPkVal());
			pstmt.setString (12, TrUtil.comprobarNulo(condicion.getPARAMUSUARIO(), "N"));
			pstmt.setString (13, TrUtil.comprobarNulo(condicion.getPARAMREFFASE(), "N"));
			pstmt.setString (14, TrUtil.comprobarNulo(condicion.getPARAMREFTIPODOC(), "N"));
			pstmt.setString (15, TrUtil.comprobarNulo(condicion.getIMPLEMENTACION(), "F"));
			pstmt.setString (16, TrUtil.comprobarNulo(condicion.getCOMPLEJA(), "N"));
			pstmt.setString (17, condicion.getPAQUETE());
			pstmt.setString (18, condicion.getNOMBFUNCION());
			pstmt.setString (19, condicion.getEXPRESION());			

			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			int n = pstmt.executeUpdate();
			
			// Closing here and again in finally has no effect the second time, because JDBC
			// ignores close on an already closed Statement.
			pstmt.close();
			if (n>0){
				if (log.isDebugEnabled())
					log.debug("return "+idCond.toString(),METHOD_NAME);
				condicion.setREFCONDACC(idCond);
				return idCond;
			}
			// This is reached only when no row was inserted. The key is reset to 0 and returned
			// after the finally block.
			idCond.setPkVal(BigDecimal.valueOf(0));
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException (ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		if (log.isDebugEnabled())
			log.debug("return "+idCond.toString(),METHOD_NAME);
		return idCond;
	}

	/**
	 * Returns the number of rows updated, which is 0 when no row has the condition's X_COAC. The
	 * bind order follows the SET list, and the key comes last at index 19.
	 */
	public int modificarCondicionAccion (TrCondicionAccion condicion) throws TrException {
		if (conexion == null){
			throw new TrException ("Se ha perdido la conexi\u00f3n");
		}
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		final String METHOD_NAME = "modificarCondicionAccion(TrCondicionAccion)";
		if (log.isInfoEnabled())
		{
			log.info("Dentro del m\u00e9todo "+METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("condicion : "	).append(condicion	);
			log.info(sb.toString(),METHOD_NAME);
		}
		try
		{
			StringBuffer query = new StringBuffer ("UPDATE TR_CONDICIONES_ACCIONES ");
			query.append("SET C_NOMBRE = ?, ");
			query.append("D_DESCRIPCION = ?, ");
			query.append("V_TIPO = ?, ");
			query.append("L_PARAM_REF_EXP = ?, ");
			query.append("L_PARAM_REF_TRAN = ?, ");
			query.append("L_PARAM_REF_DOCPER = ?, ");
			query.append("L_PARAM_REF_EXPXFAS = ?, ");
			query.append("L_PARAM_REF_TIPEVO = ?, ");
			query.append("L_PARAM_FECHA = ? ,");
			query.append("STMA_X_STMA = ?, ");
			query.append("L_PARAM_USUARIO = ?, ");
			query.append("L_PARAM_REF_FASE = ?, ");
			query.append("L_PARAM_REF_TIPDOC = ?, ");
			query.append("V_IMPLEMENTACION = ?, ");
			query.append("V_COMPLEJA = ?, ");
			query.append("T_PAQUETE = ?, ");
			query.append("T_NOMB_FUNCION = ?, ");
			query.append("T_EXPRESION = ? ");
			query.append("WHERE X_COAC = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());

			pstmt.setString (1,condicion.getNOMBRE());
			pstmt.setString (2,condicion.getDESCRIPCION());
			pstmt.setString	(3,TrUtil.comprobarNulo(condicion.getTIPO(),"C"));
			pstmt.setString (4,TrUtil.comprobarNulo(condicion.getPARAMREFEXP(),"N"));
			pstmt.setString (5,TrUtil.comprobarNulo(condicion.getPARAMREFTRAN(), "N"));
			pstmt.setString (6,TrUtil.comprobarNulo(condicion.getPARAMREFDOCPER(), "N"));
			pstmt.setString (7,TrUtil.comprobarNulo(condicion.getPARAMREFEXPXFAS(), "N"));
			pstmt.setString (8,TrUtil.comprobarNulo(condicion.getPARAMREFDEFPROC(), "N"));
			pstmt.setString (9,TrUtil.comprobarNulo(condicion.getPARAMFECHA(), "N"));
			pstmt.setBigDecimal (10,condicion.getSTMA().getREFSTMA().getPkVal());
			pstmt.setString (11,TrUtil.comprobarNulo(condicion.getPARAMUSUARIO(), "N"));
			pstmt.setString (12,TrUtil.comprobarNulo(condicion.getPARAMREFFASE(), "N"));
			pstmt.setString (13,TrUtil.comprobarNulo(condicion.getPARAMREFTIPODOC(), "N"));
			pstmt.setString (14,TrUtil.comprobarNulo(condicion.getIMPLEMENTACION(), "F"));
			pstmt.setString (15,TrUtil.comprobarNulo(condicion.getCOMPLEJA(), "N"));
			pstmt.setString (16,condicion.getPAQUETE());
			pstmt.setString (17,condicion.getNOMBFUNCION());
			pstmt.setString (18,condicion.getEXPRESION());
			// REFCONDACC must be set, for example by insertarCondicionAccion or by a row returned
			// from obtenerCondicionAccion; a null ends in TrException.
			pstmt.setBigDecimal(19,condicion.getREFCONDACC().getPkVal());
			
			if (log.isDebugEnabled())
			{
				log.debug (((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			int n =0;
			 n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException (ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	
	/**
	 * Returns the number of rows deleted, which is 0 when the key does not exist. A null idCond
	 * fails when the key is bound and is rethrown as TrException.
	 */
	public int eliminarCondicionAccion (TpoPK idCond) throws TrException {
		if (conexion == null){
			throw new TrException ("Se ha perdido la conexi\u00f3n");
		}
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		final String METHOD_NAME = "eliminarCondicionAccion(TpoPK)";
		if (log.isInfoEnabled())
		{
			log.info("Dentro del m\u00e9todo "+METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("idCond : "	).append(idCond	);
			log.info(sb.toString(),METHOD_NAME);
		}
		try
		{
			StringBuffer query = new StringBuffer ("DELETE FROM TR_CONDICIONES_ACCIONES ");
			query.append("WHERE X_COAC = ? ");
			
			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setBigDecimal(1, idCond.getPkVal());
			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			int n =0;
			 n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException (ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	
	/**
	 * Returns the matching conditions, each with its system filled in. On success the result is an
	 * empty array rather than null when no rows match. The where and orderBy objects are turned
	 * into SQL text by GeneradorWhere and GeneradorOrderBy.
	 */
	public TrCondicionAccion[] obtenerCondicionAccion (TpoPK idCond, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null){
			throw new TrException ("Se ha perdido la conexi\u00f3n");
		}
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere ="";
		String strOrderBy="";
		TrCondicionAccion [] arrayCond = (TrCondicionAccion[]) null;
		// A null key is replaced by an empty TpoPK so that getPkVal() can be bound below without a
		// null check.
		if (idCond==null) idCond = new TpoPK();
		final String METHOD_NAME = "obtenerCondicionAccion(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled())
		{
			log.info("Dentro del m\u00e9todo "+METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("idCond : "	).append(idCond	);
			log.info(sb.toString(),METHOD_NAME);
		}
		try
		{
			strWhere = GeneradorWhere.generarWhere (where);
			if (log.isDebugEnabled())
			{
				log.debug ("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
			}
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled())
			{
				log.debug ("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
			}

			StringBuffer query = new StringBuffer ("SELECT X_COAC, C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("V_TIPO, L_PARAM_REF_EXP, ");
			query.append("L_PARAM_REF_TRAN, ");
			query.append("L_PARAM_REF_DOCPER, ");
			query.append("L_PARAM_REF_EXPXFAS, ");
			query.append("L_PARAM_REF_TIPEVO, ");
			query.append("L_PARAM_FECHA, ");
			query.append("L_PARAM_USUARIO, ");
			query.append("L_PARAM_REF_FASE, ");
			query.append("L_PARAM_REF_TIPDOC, ");
			query.append("V_IMPLEMENTACION, ");
			query.append("V_COMPLEJA, ");
			query.append("T_PAQUETE, ");
			query.append("T_NOMB_FUNCION, ");
			query.append("T_EXPRESION, ");
			query.append("STMA_X_STMA, ");
			query.append("X_STMA, ");
			query.append("C_SISTEMA, ");
			query.append("D_SISTEMA ");
			query.append("FROM TR_CONDICIONES_ACCIONES, ");
			query.append("GN_SISTEMAS ");
			query.append(strWhere);
			// When the generated WHERE text is not empty, the key filter is joined with AND, so
			// that text must already contain the WHERE keyword; when it is empty, the keyword is
			// added here.
			query.append((strWhere.equals("")?" WHERE ":" AND "));
			// Sin identificador se devuelven todas las condiciones
			query.append("(X_COAC = ? OR ? IS NULL) ");
			// Both tables are listed after FROM separated by a comma, so this join condition is
			// what limits each condition row to its own system.
			query.append("AND STMA_X_STMA = X_STMA ");
			query.append(strOrderBy);
			
			pstmt = TrUtil.createPreparedStatement(conn , query,log.isDebugEnabled());
			// Both placeholders take the same value. When it is SQL NULL, the OR makes the filter
			// true for every row; for a key of 7, only the row with X_COAC = 7 passes.
			pstmt.setBigDecimal(1,idCond.getPkVal());
			pstmt.setBigDecimal(2,idCond.getPkVal());
			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
							
			while (rs.next()){
				TrCondicionAccion cond= new TrCondicionAccion();
				cond.setREFCONDACC(new TpoPK(rs.getBigDecimal("X_COAC")));
				cond.setNOMBRE(rs.getString("C_NOMBRE"));
				cond.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				cond.setPARAMREFEXP(rs.getString("L_PARAM_REF_EXP"));
				cond.setPARAMREFTRAN(rs.getString("L_PARAM_REF_TRAN"));
				cond.setPARAMREFDOCPER(rs.getString("L_PARAM_REF_DOCPER"));
				cond.setPARAMREFEXPXFAS(rs.getString("L_PARAM_REF_EXPXFAS"));
				// The TIPEVO column maps back to PARAMREFDEFPROC, mirroring the insert and update.
				cond.setPARAMREFDEFPROC(rs.getString("L_PARAM_REF_TIPEVO"));
				cond.setPARAMFECHA(rs.getString("L_PARAM_FECHA"));
				cond.setPARAMUSUARIO(rs.getString("L_PARAM_USUARIO"));
				cond.setPARAMREFFASE(rs.getString("L_PARAM_REF_FASE"));
				cond.setPARAMREFTIPODOC(rs.getString("L_PARAM_REF_TIPDOC"));
				cond.setIMPLEMENTACION(rs.getString("V_IMPLEMENTACION"));
				cond.setCOMPLEJA(rs.getString("V_COMPLEJA"));
				cond.setPAQUETE(rs.getString("T_PAQUETE"));
				cond.setNOMBFUNCION(rs.getString("T_NOMB_FUNCION"));
				cond.setEXPRESION(rs.getString("T_EXPRESION"));
				cond.setTIPO(rs.getString("V_TIPO"));

				TrSistema stma = new TrSistema();
				// STMA_X_STMA is used as the system key; the join guarantees it equals X_STMA for
				// the same row.
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
				cond.setSTMA(stma);
				lst.add(cond);
			}
			rs.close();
			pstmt.close();
			// The array is sized to the list, so toArray fills it in place; with no rows it is an
			// empty array.
			arrayCond = new TrCondicionAccion [lst.size()];
			arrayCond = (TrCondicionAccion[]) lst.toArray(arrayCond);
			return arrayCond;
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException (ex.getMessage());
		}
		finally
		{
			// The result set is closed here as well, which covers the case where an exception
			// interrupted the loop before the explicit closes.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
