/*
 * Provides the database operations for the tasks of a case file: inserting a row into
 * TR_TAREAS_EXPEDIENTE with a key drawn from a sequence, updating its state or dates, deleting it,
 * checking that it exists, finding its case file, and listing tasks by merging document tasks with
 * block tasks. Every method works on the Conexion given to the constructor and fails with
 * TrException if it is null. Each one builds its SQL in a StringBuffer, prepares it through
 * TrUtil.createPreparedStatement and closes its resources in a finally block. Any exception is
 * logged and rethrown as a TrException that carries only the original message. No method commits
 * or rolls back.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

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
import ralreria.bd.trapi.trapiui.tpo.TrTareaExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
* Contiene los métodos de acceso a la tabla de tareas pendientes de cada expediente.
*/

public class TrTareaExpedienteDAO implements java.io.Serializable   {
	/** Conexión a la base de datos. */
	private Conexion conexion = null;
	/** Objeto de log. */
	private Log log = new Log(this.getClass().getName());


	/**
	 * The connection may be null here; the object is still built, but every method call then
	 * throws TrException before it touches the database.
	 */
	public TrTareaExpedienteDAO(Conexion _conexion) {
		conexion=_conexion;
	}

	/**
	 * Inserta los datos de una tarea para un expediente.
	 * @param idExp Id de expediente
	 * @param idTareaFase Id de la tarea
	 * @param idExpFase Id de expediente en fase
	 * @param usuario Usuario
	 * @param fecha Fecha comienzo
	 * @param fechaLimite Fecha límite
	 * @param observaciones Observaciones
	 * @return TpoPK Identificador de la tarea pendiente creada.
	 * @exception TrException
	 */
	public TpoPK insertarTareaExpediente(TpoPK idExp, TpoPK idTareaFase, TpoPK idExpFase, String usuario, java.sql.Timestamp fecha, java.sql.Timestamp fechaLimite, String observaciones) throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Starts at zero so that zero is the value returned when the insert affects no rows.
		TpoPK idTarea = new TpoPK(BigDecimal.valueOf(0));
		final String METHOD_NAME = "insertarTareaExpediente(TpoPK, TpoPK, TpoPK, String, Timestamp,  Timestamp, String )";
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idExp : ").append(idExp);
			sb.append("idTareaFase : ").append(idTareaFase);
			sb.append("idExpFase : ").append(idExpFase);
			sb.append("usuario : ").append(usuario);
			sb.append("fecha : ").append(fecha);
			sb.append("fechaLimite : ").append(fechaLimite);
			sb.append("observaciones : ").append(observaciones);
			log.info(sb.toString(),METHOD_NAME);
		}
		try {
			// The key is taken from the sequence before the INSERT so the method can bind it as
			// X_TAEX and return it without reading the row back.
			idTarea.setPkVal(conexion.obtenerValorSecuencia("TR_S_TAEX"));
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TAEX\")", METHOD_NAME);
				log.debug(new StringBuffer("Valor de la secuencia: ").append(idTarea).toString(),METHOD_NAME);
			}

			StringBuffer query = new StringBuffer("INSERT INTO TR_TAREAS_EXPEDIENTE ");
			query.append("(X_TAEX , EXPE_X_EXPE  , BLPE_X_BLPE  , ");
			query.append("EXEF_X_EXEF  , USUA_C_USUARIO  , F_COMIENZO  , ");
			query.append("F_LIMITE , T_OBSERVACIONES  )  ");
			query.append("VALUES (?,?,?,?,?,?,?,?)");

			// The debug flag decides what kind of statement is built; the cast to
			// LoggableStatement further down runs only when debug is enabled, so both checks must
			// agree.
			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

			// Bind order follows the column list: key, case file, idTareaFase into BLPE_X_BLPE,
			// the case file in phase, user, start date, limit date and notes. A null idExp,
			// idTareaFase or idExpFase raises NullPointerException here, which reaches the caller
			// as a TrException.
			pstmt.setBigDecimal(1,idTarea.getPkVal());
			pstmt.setBigDecimal(2,idExp.getPkVal());
			pstmt.setBigDecimal(3,idTareaFase.getPkVal());
			pstmt.setBigDecimal(4,idExpFase.getPkVal());
			pstmt.setString(5,usuario);
			pstmt.setTimestamp(6,fecha);
			pstmt.setTimestamp(7,fechaLimite);
			pstmt.setString(8,observaciones);

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
			}

			int n = pstmt.executeUpdate();
			// Closed early on the success path; the finally block closes it again, and closing a
			// JDBC statement that is already closed has no effect.
			pstmt.close();

			// When at least one row is inserted, the sequence key is returned at once. When no row
			// is inserted, the key is reset to zero, so callers can test for zero instead of
			// catching an exception.
			if (n >0) {
				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer("return ").append(idTarea).toString(),METHOD_NAME);
				}
				return idTarea;
			}
			else {
				idTarea.setPkVal(BigDecimal.valueOf(0));
			}
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}

			// The caller gets only the message text; the full exception is kept in the error log.
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt,rs);
		}
		// Reached only when executeUpdate reported zero rows, so the value logged and returned
		// here is always zero.
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("return ").append(idTarea).toString(),METHOD_NAME);
		}
		return idTarea;
	}

	/**
	 * Modifica el estado de una tarea para un expediente.
	 * @param idTareaExp Tarea
	 * @param estado Estado de la tarea
	 * @param fecha Fecha de finalización
	 * @return int Número de registros modificados.
	 * @exception TrException
	 */
	public int modificarEstadoTareaExpediente(TpoPK idTareaExp, String estado, java.sql.Timestamp fecha) throws TrException {
		// Same guard as in every method: without a Conexion no statement is prepared.
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "modificarEstadoTareaExpediente(TpoPK, String, Timestamp)";
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTareaExp : ").append(idTareaExp);
			sb.append("estado : ").append(estado);
			sb.append("fecha : ").append(fecha);
			log.info(sb.toString(),METHOD_NAME);
		}
		try {
			// Finalization date and state are always written together; a null fecha stores NULL in
			// F_FINALIZACION, which allows a task to be reopened.
			StringBuffer query = new StringBuffer("UPDATE TR_TAREAS_EXPEDIENTE ");
			query.append(" SET F_FINALIZACION = ? ");
			query.append(" ,V_ESTADO = ? WHERE");
			query.append(" X_TAEX = ?");

			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setTimestamp(1,fecha);
			pstmt.setString(2,estado);
			// A null idTareaExp throws NullPointerException here, which is wrapped as TrException.
			pstmt.setBigDecimal(3,idTareaExp.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
			}
			int n = pstmt.executeUpdate();
			pstmt.close();

			// Returns the row count, which is 0 when no task has that key and at most 1 if X_TAEX
			// is the table key.
			return n;
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}

			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt,null);
		}
	}

	/**
	 * Modifica los datos de una tarea para un expediente.
	 * @param idTareaExp Tarea
	 * @param fechaInicio Fecha inicio
	 * @param fechaLimite Fecha límite
	 * @param observaciones Observaciones
	 * @return int Número de registros modificados.
	 * @exception TrException
	 */
	public int modificarTareaExpediente(TpoPK idTareaExp, java.sql.Timestamp fechaInicio, java.sql.Timestamp fechaLimite, String observaciones) throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "modificarTareaExpediente(TpoPK, Timestamp,Timestamp String)";
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTareaExp : ").append(idTareaExp);
			sb.append("fechaInicio : ").append(fechaInicio);
			sb.append("fechaLimite : ").append(fechaLimite);
			sb.append("observaciones : ").append(observaciones);
			log.info(sb.toString(),METHOD_NAME);
		}
		try {
			// All three columns are overwritten, so a null argument clears that column instead of
			// keeping its old value.
			StringBuffer query = new StringBuffer("UPDATE TR_TAREAS_EXPEDIENTE ");
			query.append(" SET");
			query.append(" F_COMIENZO = ?, ");
			query.append(" F_LIMITE = ?, ");
			query.append(" T_OBSERVACIONES = ? ");
			query.append(" WHERE X_TAEX = ?");

			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setTimestamp(1,fechaInicio);
			pstmt.setTimestamp(2,fechaLimite);
			pstmt.setString(3,observaciones);
			pstmt.setBigDecimal(4,idTareaExp.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
			}
			int n = pstmt.executeUpdate();
			pstmt.close();

			// A result of 0 means the key did not match any task; no exception is raised in that
			// case.
			return n;
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}

			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt,null);
		}
	}

	/**
	 * Elimina una tarea de un expediente.
	 * @param idTareaExp Identificador de la tarea
	 * @return int Número de filas eliminadas
	 * @exception TrException
	 */
	public int eliminarTareaExpediente(TpoPK idTareaExp) throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "eliminarTareaExpediente(TpoPK)";
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTareaExp : ").append(idTareaExp);
			log.info(sb.toString(),METHOD_NAME);
		}
		try {
			// Deletes by key only; with no matching row the method returns 0 and does not fail.
			StringBuffer query = new StringBuffer("DELETE FROM TR_TAREAS_EXPEDIENTE ");
			query.append("WHERE X_TAEX = ?");

			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setBigDecimal(1,idTareaExp.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
			}
			int n = pstmt.executeUpdate();
			pstmt.close();

			return n;
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}

			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt,null);
		}
	}

	/**
	 * Obtiene las tareas de un expediente.
	 * @param idExp Identificador del expediente
	 * @param soloUsuario true si sólo se quieren las tareas del usuario
	 * @param strUsuario Identificador de usuario
	 * @param where Cláusula where para la consulta
	 * @param orderBy Cláusula orderBy para la consulta
	 * @return TrTareaExpediente[]
	 * @exception TrException
	 */
	public TrTareaExpediente[] obtenerTareasExpediente(TpoPK idExp,boolean soloUsuario, String strUsuario, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		// The result list collects one TrTareaExpediente per row and is turned into an array at
		// the end.
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere="";
		String strOrderBy="";
		TrTareaExpediente[] arrayTarea=null;
		final String METHOD_NAME = "obtenerTareaExpediente(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idExp : ").append(idExp);
			log.info(sb.toString(),METHOD_NAME);
		}
		try {
			// A null idExp is replaced by an empty TpoPK so that getPkVal can be called. If that
			// value is null, the "(... = ? OR ? IS NULL)" conditions below stop filtering by case
			// file.
			if(idExp==null)
				idExp=new TpoPK();

			 // generarWhere fills this list with the values for the placeholders in the returned
			 // WHERE text. They are bound after the fixed parameters of the inner query.
			 ArrayList listaParametros=new ArrayList();
			strWhere=GeneradorWhere.generarWhere(where,listaParametros);
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
			}

			strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
			}

			//***************************************QUERY*******************
			StringBuffer query = new StringBuffer("SELECT ");
			query.append("REF_TAREAEXP, ");
			query.append("REF_TAREA, ");
			query.append("TAREA, ");
			query.append("DESCTAREA,");
			query.append("TIPO, ");
			query.append("F_COMIENZO, ");
			query.append("F_LIMITE, ");
			query.append("F_FINALIZACION, ");
			query.append("V_ESTADO, ");
			query.append("T_OBSERVACIONES, ");
			query.append("X_FASE, ");
			query.append("C_NOMBRE, ");
			query.append("DESCFASE,");
			query.append("EXEF_X_EXEF, ");
			query.append("TIEV_X_TIEV, ");
			query.append("USUA_C_USUARIO, ");
			query.append("NOMBREAPELLIDOS, ");
			query.append("L_MULTIPLE, ");
			query.append("T_AUXILIAR, ");
			query.append("REF_TAREA_LLAMANTE, ");
			query.append("TAREA_LLAMANTE, ");
			query.append("DESCTAREA_LLAMANTE,");
			query.append("L_INFORMADO, ");
			query.append("X_STMA,");
			query.append("C_SISTEMA,");
			query.append("D_SISTEMA,");
			query.append("X_EXPE,");
			query.append("T_NUM_EXP,");
			query.append("T_TITULO_EXP,");
			query.append("OBSERVEXP,");
			query.append("UORG_X_UORG,");
			query.append("UORG_X_UORG_ENVIA ");
			query.append(" FROM(");
			// First branch: tasks that come from documents attached to the case file. F_ALTA is
			// exposed as F_COMIENZO, and the caller-task columns are NULL because documents have
			// no calling block.
			query.append("SELECT  DE.X_DOEX as REF_TAREAEXP, ");
			query.append("TD.X_TIDO as REF_TAREA, ");
			query.append("TD.C_NOMBRE as TAREA, ");
			query.append("TD.D_DESCRIPCION as DESCTAREA,");
			query.append("TD.V_INC_GEN as TIPO, ");
			query.append("DE.F_ALTA as F_COMIENZO, ");
			query.append("DE.F_LIMITE, ");
			query.append("DE.F_FINALIZACION, ");
			query.append("DE.V_ESTADO, ");
			query.append("DE.T_OBSERVACIONES, ");
			query.append("F.X_FASE, ");
			query.append("F.C_NOMBRE, ");
			query.append("F.D_DESCRIPCION as DESCFASE,");
			query.append("DE.EXEF_X_EXEF, ");
			query.append("EF.TIEV_X_TIEV, ");
			query.append("DE.USUA_C_USUARIO, ");
			query.append("USU.T_NOMBRE || ' '  || USU.T_APELLIDO1 || ' ' || USU.T_APELLIDO2 as NOMBREAPELLIDOS, ");
			query.append("TD.L_MULTIPLE, ");
			query.append("TD.T_AUXILIAR, ");
			query.append("NULL as REF_TAREA_LLAMANTE, ");
			query.append("NULL as TAREA_LLAMANTE, ");
			query.append("NULL as DESCTAREA_LLAMANTE,");
			query.append("DE.L_INFORMADO, ");
			query.append(" S.X_STMA,");
			query.append(" S.C_SISTEMA,");
			query.append(" S.D_SISTEMA,");
			query.append(" E.X_EXPE,");
			query.append(" E.T_NUM_EXP,");
			query.append(" E.T_TITULO_EXP,");
			query.append(" E.T_OBSERVACIONES as OBSERVEXP,");
			query.append(" E.UORG_X_UORG,");
			query.append(" E.UORG_X_UORG_ENVIA ");
			query.append("FROM TR_DOCUMENTOS_EXPEDIENTES DE, ");
			query.append("TR_EXPEDIENTES E, ");
			query.append("GN_SISTEMAS S, ");
			query.append("TR_TIPOS_DOCUMENTOS TD, ");
			query.append("TR_EXPEDIENTES_EN_FASE EF, ");
			query.append("GN_USUARIOS USU, ");
			query.append("TR_FASES F ");
			// With soloUsuario, the profile tables are added so that only document types permitted
			// to one of the user's profiles are returned.
			if(soloUsuario)
				query.append(",TR_DOCPEREVOL_X_PERFILES DXP,TR_USUARIOS_X_PERFILES_USUARIO UPU ");
			query.append("WHERE DE.TIDO_X_TIDO = TD.X_TIDO ");
			query.append("AND DE.EXPE_X_EXPE = E.X_EXPE ");
			query.append("AND TD.STMA_X_STMA = S.X_STMA ");
			query.append("AND DE.EXEF_X_EXEF = EF.X_EXEF ");
			query.append("AND DE.USUA_C_USUARIO = USU.C_USUARIO ");
			query.append("AND EF.FASE_X_FASE = F.X_FASE ");
			// Case-file filter: both placeholders get the same value, so a non-null key restricts
			// rows to that case file and a null key lets every row through.
			query.append("AND (DE.EXPE_X_EXPE = ? OR ? IS NULL) ");
			if(soloUsuario){
				// A document type is permitted when the profile row matches the process type,
				// phase and document type of the task, and the profile belongs to the user bound
				// below.
				query.append(" AND DXP.DXTE_X_TIEV = EF.TIEV_X_TIEV");
				query.append(" AND DXP.DXTE_X_FASE = EF.FASE_X_FASE");
				query.append(" AND DXP.DXTE_X_TIDO = TD.X_TIDO");
				query.append(" AND DXP.PEUS_X_PEUS = UPU.PEUS_X_PEUS");
				query.append(" AND UPU.USUA_C_USUARIO = ? ");
			}
			// UNION removes duplicate rows. For example, a user holding two profiles that both
			// permit the same task would otherwise see that task twice.
			query.append("UNION ");
			query.append("SELECT  TE.X_TAEX as REF_TAREAEXP, ");
			query.append("BL.X_BLOQ as REF_TAREA, ");
			query.append("BL.C_NOMBRE as TAREA, ");
			query.append("BL.D_DESCRIPCION as DESCTAREA,");
			// Any block type other than 'O', including NULL, is reported as 'M', so TIPO in this
			// branch holds only those two values.
			query.append("CASE BL.V_TIPO WHEN 'O' THEN 'O' ELSE 'M' END as TIPO, ");
			query.append("TE.F_COMIENZO, ");
			query.append("TE.F_LIMITE, ");
			query.append("TE.F_FINALIZACION, ");
			query.append("TE.V_ESTADO, ");
			query.append("TE.T_OBSERVACIONES, ");
			query.append("F.X_FASE, ");
			query.append("F.C_NOMBRE, ");
			query.append("F.D_DESCRIPCION as DESCFASE,");
			query.append("TE.EXEF_X_EXEF, ");
			query.append("EF.TIEV_X_TIEV, ");
			query.append("TE.USUA_C_USUARIO, ");
			query.append("USU.T_NOMBRE  || ' '  || USU.T_APELLIDO1  || ' '  || USU.T_APELLIDO2 as NOMBREAPELLIDOS, ");
			// These are NULL so that both branches have the same number and order of columns,
			// which UNION needs.
			query.append("NULL as L_MULTIPLE, ");
			query.append("NULL as T_AUXILIAR, ");
			query.append("BL_INI.X_BLOQ as REF_TAREA_LLAMANTE, ");
			query.append("BL_INI.C_NOMBRE as TAREA_LLAMANTE, ");
			query.append("BL_INI.D_DESCRIPCION as DESCTAREA_LLAMANTE,");
			query.append("TE.L_INFORMADO, ");
			query.append(" S.X_STMA,");
			query.append(" S.C_SISTEMA,");
			query.append(" S.D_SISTEMA,");
			query.append(" E.X_EXPE,");
			query.append(" E.T_NUM_EXP,");
			query.append(" E.T_TITULO_EXP,");
			query.append(" E.T_OBSERVACIONES as OBSERVEXP,");
			query.append(" E.UORG_X_UORG,");
			query.append(" E.UORG_X_UORG_ENVIA ");
			query.append("FROM TR_TAREAS_EXPEDIENTE TE, ");
			query.append("TR_EXPEDIENTES E, ");
			query.append("GN_SISTEMAS S, ");
			// The left outer join keeps tasks whose permitted block has no initial block; such
			// rows get NULL in the three caller-task columns.
			query.append("TR_BLOQUES_PERMITIDOS BP LEFT OUTER JOIN TR_BLOQUES BL_INI ON BP.BLOQ_X_BLOQ_INI = BL_INI.X_BLOQ, ");
			query.append("TR_BLOQUES BL, ");
			query.append("TR_EXPEDIENTES_EN_FASE EF, ");
			query.append("GN_USUARIOS USU, ");
			query.append("TR_FASES F ");
			// Same restriction as in the first branch, but here permission is granted per
			// permitted block through TR_BLOQPEREVOL_X_PERFILES.
			if(soloUsuario)
				query.append(" ,TR_BLOQPEREVOL_X_PERFILES BXP,TR_USUARIOS_X_PERFILES_USUARIO UPU ");
			query.append("WHERE TE.BLPE_X_BLPE = BP.X_BLPE ");
			query.append("AND TE.EXPE_X_EXPE = E.X_EXPE ");
			query.append("AND BL.STMA_X_STMA = S.X_STMA ");
			query.append("AND BP.BLOQ_X_BLOQ_FIN = BL.X_BLOQ ");
			query.append("AND TE.EXEF_X_EXEF = EF.X_EXEF ");
			query.append("AND TE.USUA_C_USUARIO = USU.C_USUARIO ");
			query.append("AND EF.FASE_X_FASE = F.X_FASE ");
			query.append("AND (TE.EXPE_X_EXPE = ? OR ? IS NULL) ");
			if(soloUsuario){
				query.append(" AND BXP.BXTE_X_BLPE = BP.X_BLPE");
				query.append(" AND BXP.PEUS_X_PEUS = UPU.PEUS_X_PEUS");
				query.append(" AND UPU.USUA_C_USUARIO = ? ");
			}
			// The derived table is named TAREAS_EXPEDIENTE, and the generated WHERE and ORDER BY
			// text is appended right after this alias.
			query.append(" ) TAREAS_EXPEDIENTE ");
			//*************************************FIN QUERY*************************
			query.append(strWhere);
			query.append(strOrderBy);
			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			// Placeholders are bound in the order they appear in the text. With soloUsuario,
			// positions 1–2 take the case file, 3 the user, 4–5 the case file and 6 the user, and
			// the generated parameters start at 7. Without it, positions 1–4 take the case file
			// and the generated parameters start at 5.
			int i=1;
			pstmt.setBigDecimal(i++,idExp.getPkVal());
			pstmt.setBigDecimal(i++,idExp.getPkVal());
			if(soloUsuario)
				pstmt.setString(i++,strUsuario);
			pstmt.setBigDecimal(i++,idExp.getPkVal());
			pstmt.setBigDecimal(i++,idExp.getPkVal());
			if(soloUsuario)
				pstmt.setString(i++,strUsuario);
			GeneradorWhere.establecerParametrosWhere(pstmt,i,listaParametros);
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
			}
			rs=pstmt.executeQuery();
			TrTareaExpediente tareaExp;
			BigDecimal refLlam,orgExp,orgEnvExp;
			// Each row is copied by column alias, so a column renamed in either branch of the
			// query must also be renamed here.
			while(rs.next()){
				tareaExp=new TrTareaExpediente();
				// Mandatory keys are wrapped in TpoPK even if the column is NULL. The optional
				// references below are set only when they are present, so those properties keep
				// their default value.
				tareaExp.setREFTAREAEXP(new TpoPK(rs.getBigDecimal("REF_TAREAEXP")));
				tareaExp.setREFTAREA(new TpoPK(rs.getBigDecimal("REF_TAREA")));
				tareaExp.setNOMBRETAREA(rs.getString("TAREA"));
				tareaExp.setDESCTAREA(rs.getString("DESCTAREA"));
				tareaExp.setTIPO(rs.getString("TIPO"));
				tareaExp.setFECHACOMIENZO(rs.getTimestamp("F_COMIENZO"));
				tareaExp.setFECHALIMITE(rs.getTimestamp("F_LIMITE"));
				tareaExp.setFECHAFINAL(rs.getTimestamp("F_FINALIZACION"));
				tareaExp.setESTADO(rs.getString("V_ESTADO"));
				tareaExp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
				tareaExp.setREFFASE(new TpoPK(rs.getBigDecimal("X_FASE")));
				tareaExp.setNOMBREFASE(rs.getString("C_NOMBRE"));
				tareaExp.setDESCFASE(rs.getString("DESCFASE"));
				tareaExp.setREFEXPFASE(new TpoPK(rs.getBigDecimal("EXEF_X_EXEF")));
				tareaExp.setUSUARIO(rs.getString("USUA_C_USUARIO"));
				tareaExp.setNOMBREUSU(rs.getString("NOMBREAPELLIDOS"));
				tareaExp.setMULTIPLE(rs.getString("L_MULTIPLE"));
				tareaExp.setTEXTOAUXILIAR(rs.getString("T_AUXILIAR"));
				// Document rows always have NULL here, so only block tasks get a calling-task
				// reference.
				refLlam=rs.getBigDecimal("REF_TAREA_LLAMANTE");
				if(refLlam!=null)
					tareaExp.setREFTAREALLAMANTE(new TpoPK(refLlam));
				tareaExp.setNOMBRETAREALLAMANTE(rs.getString("TAREA_LLAMANTE"));
				tareaExp.setDESCTAREALLAMANTE(rs.getString("DESCTAREA_LLAMANTE"));
				// L_INFORMADO is exposed through the INFORMADABUS property of the result object.
				tareaExp.setINFORMADABUS(rs.getString("L_INFORMADO"));
				tareaExp.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
				tareaExp.setREFSTMA(new TpoPK(rs.getBigDecimal("X_STMA")));
				tareaExp.setCODSTMA(rs.getString("C_SISTEMA"));
				tareaExp.setDESCSTMA(rs.getString("D_SISTEMA"));
				tareaExp.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("X_EXPE")));
				tareaExp.setNUMEXP(rs.getString("T_NUM_EXP"));
				tareaExp.setTITULOEXP(rs.getString("T_TITULO_EXP"));
				tareaExp.setOBSERVACIONESEXP(rs.getString("OBSERVEXP"));
				orgExp=rs.getBigDecimal("UORG_X_UORG");
				if(orgExp!=null)
					tareaExp.setREFORGEXP(new TpoPK(orgExp));
				orgEnvExp=rs.getBigDecimal("UORG_X_UORG_ENVIA");
				if(orgEnvExp!=null)
					tareaExp.setREFORGENVEXP(new TpoPK(orgEnvExp));

				lst.add(tareaExp);
			}

			// An empty result gives a zero-length array, never null, so callers can iterate it
			// without a null check.
			arrayTarea=new TrTareaExpediente[lst.size()];
			arrayTarea=(TrTareaExpediente[])lst.toArray(arrayTarea);

			return arrayTarea;
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}

			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt,rs);
		}
	}

	/**
	 * Indica si existe una tarea de un expediente.
	 * @param idTareaExp Identificador de la tarea
	 * @return boolean true si existe la tarea de un expediente
	 * @exception TrException
	 */
	public boolean existeTareaExpediente(TpoPK idTareaExp) throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs=null;
		boolean existe=false;
		final String METHOD_NAME = "existeTareaExpediente(TpoPK)";
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTareaExp : ").append(idTareaExp);
			log.info(sb.toString(),METHOD_NAME);
		}
		try {
			StringBuffer query = new StringBuffer("SELECT X_TAEX ");
			query.append(" FROM TR_TAREAS_EXPEDIENTE ");
			query.append(" WHERE X_TAEX = ? ");

			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			// A null idTareaExp is bound as SQL NULL; "X_TAEX = NULL" is never true, so the method
			// then returns false instead of failing.
			pstmt.setBigDecimal(1,(idTareaExp!=null ? idTareaExp.getPkVal():null));
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
			}
			rs=pstmt.executeQuery();

			// Only whether a first row exists matters; the key value read is not used.
			if(rs.next())
				existe=true;

			// Closed early on the success path; the finally block closes both objects again, which
			// is harmless on closed JDBC objects.
			rs.close();
			pstmt.close();
			return existe;

		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}

			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt,rs);
		}
	}

	/**
	 * Obtiene el expediente relativo a una tarea.
	 * @param idTareaExp Identificador de la tarea
	 * @return TpoPK Identificador del expediente de la tarea, o null si no existe.
	 * @exception TrException
	 */
	public TpoPK obtenerExpedienteTareaExp(TpoPK idTareaExp)throws TrException{
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs=null;
		TpoPK idExpediente=null;
		final String METHOD_NAME = "obtenerExpedienteTareaExp(TpoPK)";
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTareaExp : ").append(idTareaExp);
			log.info(sb.toString(),METHOD_NAME);
		}
		try {
			StringBuffer query = new StringBuffer("SELECT EXPE_X_EXPE ");
			query.append(" FROM TR_TAREAS_EXPEDIENTE ");
			query.append(" WHERE X_TAEX = ?");

			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			int i=1;
			// Unlike existeTareaExpediente, a null idTareaExp is not handled here; the
			// NullPointerException reaches the caller as TrException.
			pstmt.setBigDecimal(i++,idTareaExp.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
			}
			rs=pstmt.executeQuery();
			// With no matching task the method returns null. With a matching task whose
			// EXPE_X_EXPE is NULL, it returns a TpoPK that wraps a null value.
			if(rs.next())
				idExpediente=new TpoPK(rs.getBigDecimal(1));

			rs.close();
			pstmt.close();
			return idExpediente;

		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt,rs);
		}
	}
}
