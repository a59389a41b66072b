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
import ralreria.bd.trapi.tpo.TrParametro;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * DAO for TR_PARAMETROS. Each method checks the Conexion first and rethrows any failure as
 * TrException, keeping only the message; the full exception goes to the log.
 */
public final class TrParametroDAO implements Serializable
{
	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());
 
 
	/**
	 * The Conexion may be null here. Each method checks it on use and throws TrException.
	 */
	public TrParametroDAO(Conexion _conexion)
	{
		this.conexion = _conexion;
	}
 
	/**
	 * Insertar un registro de la tabla TR_PARAMETROS.
	 * @param parametro parámetro a insertar.
	 * @return Devuelve el identificador del parámetro generado en la base
	 * de datos.
	 */
	public TpoPK insertarParametro(TrParametro parametro) throws TrException
	{
		// Validación de la conexion
		if ( this.conexion == null )
			throw new TrException("Se ha perdido la conexión");
 
		// Variables
		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TpoPK idParam = new TpoPK(java.math.BigDecimal.valueOf(0L));
 
		// logging
		final String METHOD_NAME = "insertarParametro(TrParametro)";
		if ( this.log.isInfoEnabled() )
		{
			this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("parametro : ").append(parametro);
			this.log.info(sb.toString(), METHOD_NAME);
		}
 
		// Inserción en la BD
		try
		{
			// Número de parámetro
			idParam.setPkVal(this.conexion.obtenerValorSecuencia("TR_S_PARA"));
			if ( this.log.isDebugEnabled() )
			{
				this.log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_PARA\")", METHOD_NAME);
				this.log.debug(new StringBuffer("Valor de la secuencia: ").append(idParam).toString(), METHOD_NAME);
			}
 
			// query y preparestatement
			StringBuffer query = new StringBuffer("INSERT INTO TR_PARAMETROS (X_PARA, ");
			query.append("C_NOMBRE, D_DESCRIPCION, V_TIPO, ");
			query.append("N_TAMANIO, STMA_X_STMA) ");
			query.append("VALUES (?,?,?,?,?,?) ");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
 
			// Rellenar los parámetros
			pstmt.setBigDecimal(1, idParam.getPkVal());
			pstmt.setString(2, parametro.getNOMBRE());
			pstmt.setString(3, parametro.getDESCRIPCION());
			// Uses the same "C" fallback for the type as modificarParametro; keep both in step.
			pstmt.setString(4, TrUtil.comprobarNulo(parametro.getTIPO(), "C"));
			// setInt cannot carry a null, so a missing size is written as SQL NULL through
			// setBigDecimal.
			if ( parametro.getTAMANIO() != null )
				pstmt.setInt(5, parametro.getTAMANIO().intValue());
			else
				pstmt.setBigDecimal(5, null);
			// The parameter must have a system with its key set. Otherwise the
			// NullPointerException is caught below and rethrown as TrException.
			pstmt.setBigDecimal(6, parametro.getSTMA().getREFSTMA().getPkVal());
 
			// Comprobación
			if ( this.log.isDebugEnabled() )
			{
				// The cast works because createPreparedStatement gets the same debug flag that
				// guards this block.
				this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
 
			// ejecución de la inserción
			int n = pstmt.executeUpdate();
			pstmt.close();
 
			// Actualización del valor en el objeto.
			if ( n > 0 )
			{
				if ( this.log.isDebugEnabled() )
					this.log.debug(new StringBuffer("return ").append(idParam).toString(), METHOD_NAME);
 
				// The generated key is copied into the parameter only when a row was really
				// inserted.
				parametro.setREFPARAM(idParam);
				return idParam;
			}
			else
			{
				// When no row is inserted, a key of 0 is returned and the parameter's REFPARAM is
				// left untouched.
				idParam.setPkVal(BigDecimal.valueOf(0L));
			}
		}
		catch (Exception ex)
		{
			// Log
			if ( this.log.isErrorEnabled() )
				this.log.error(ex);
 
			// Relanzar la excepción.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
 
		if ( this.log.isDebugEnabled() )
			this.log.debug(new StringBuffer("return ").append(idParam).toString(), METHOD_NAME);
 
		return idParam;
	}
 
 
	/**
	 * Modificar un registro de la tabla TR_PARAMETROS
	 * @param parametro parámetro que se desea modificar.
	 * @return Devuelve el número de registros modificados en la base de datos.
	 */
	public int modificarParametro(TrParametro parametro) throws TrException
	{
		// Validación de la conexion
		if ( this.conexion == null )
			throw new TrException("Se ha perdido la conexión");
 
		// Variables
		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
 
		// Logging
		final String METHOD_NAME = "modificarParametro(TrParametro)";
		if ( this.log.isInfoEnabled() )
		{
			this.log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("parametro : ").append(parametro);
			this.log.info(sb.toString(), METHOD_NAME);
		}
 
		// Modificación
		try
		{
			// query y preparedstatement
			StringBuffer query = new StringBuffer("UPDATE TR_PARAMETROS ");
			query.append("SET C_NOMBRE = ?, ");
			query.append("D_DESCRIPCION = ?, ");
			query.append("V_TIPO = ?, ");
			query.append("N_TAMANIO = ?, ");
			query.append("STMA_X_STMA = ? ");
			query.append("WHERE X_PARA = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
 
			// Rellenar parámetros
			pstmt.setString(1, parametro.getNOMBRE());
			pstmt.setString(2, parametro.getDESCRIPCION());
			pstmt.setString(3, TrUtil.comprobarNulo(parametro.getTIPO(), "C"));
			if ( parametro.getTAMANIO() != null )
				pstmt.setInt(4, parametro.getTAMANIO().intValue());
			else
				pstmt.setBigDecimal(4, null);
			pstmt.setBigDecimal(5, parametro.getSTMA().getREFSTMA().getPkVal());
			// REFPARAM must already hold the key, for example the one set by insertarParametro. If
			// no row matches, 0 is returned rather than an exception.
			pstmt.setBigDecimal(6, parametro.getREFPARAM().getPkVal());
 
			// Comprobación
			if ( this.log.isDebugEnabled() )
			{
				this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
 
			// Ejecución de la modificación
			int n = pstmt.executeUpdate();
			pstmt.close();
 
			return n;
		}
		catch (Exception ex)
		{
			// Log
			if ( this.log.isErrorEnabled() )
				this.log.error(ex);
 
			// Relanzar la excepción.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
 
 
	/**
	 * Eliminar un registro de la tabla TR_PARAMETROS.
	 * @param idParam Identificador del parámetro a eliminar.
	 * @return Devuelve el número de registros eliminados en la base de datos.
	 */
	public int eliminarParametro(TpoPK idParam) throws TrException
	{
		// Validación de la conexion
		if ( this.conexion == null )
			throw new TrException("Se ha perdido la conexión");
 
		// Variables
		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
 
		// logging
		final String METHOD_NAME = "eliminarParametro(TpoPK)";
		if ( this.log.isInfoEnabled() )
		{
			this.log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idParam : ").append(idParam);
			this.log.info(sb.toString(), METHOD_NAME);
		}
 
		// Eliminación en la BD
		try
		{
			// query y prepared statement
			StringBuffer query = new StringBuffer("DELETE FROM TR_PARAMETROS ");
			query.append("WHERE X_PARA = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
 
			// Rellenar los parámetros
			pstmt.setBigDecimal(1, idParam.getPkVal());
 
			// Comprobación
			if ( this.log.isDebugEnabled() )
			{
				this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
 
			// Ejecución de la eliminación
			int n = pstmt.executeUpdate();
			pstmt.close();
 
			// Returns 0 when no row has this key; that case does not throw.
			return n;
		}
		catch (Exception ex)
		{
			// Log
			if ( this.log.isErrorEnabled() )
				this.log.error(ex);
 
			// Relanzar la excepción.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
 
 
	/**
	 * Obtener los datos de un parámetro de la BD.<br>
	 * Si se proporciona un identificador de parámetro válido,
	 * entonces se obtienen los datos del mismo. En caso contrario se cargarán
	 * todos los parámetros de la BD. En cualquier caso se pueden añadir
	 * cláusulas Where y OrderBy.
	 * @param idParam Identificador del parámetro cuyos datos se quieren
	 * obtener.
	 * @param where Cláusula where.
	 * @param orderBy Cláusula orderBy.
	 * @return Un array de parámetros con todos los datos de los mismos.
	 */
	public TrParametro[] obtenerParametro(TpoPK idParam, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException
	{
		// Validación de la conexion
		if ( this.conexion == null )
			throw new TrException("Se ha perdido la conexión");
 
		// Variables
		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrParametro[] arrayParam = null;
 
		// A null idParam is replaced so the binding below can call getPkVal() without a
		// NullPointerException. All rows come back only if this empty TpoPK yields a null key.
		if ( idParam == null )
			idParam = new TpoPK();
 
		// logging
		final String METHOD_NAME = "obtenerParametro(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if ( this.log.isInfoEnabled() )
		{
			this.log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idParam : ").append(idParam);
			this.log.info(sb.toString(), METHOD_NAME);
		}
 
		// Obtención de los datos
		try
		{
			// Generar el where
			strWhere = GeneradorWhere.generarWhere(where);
			if ( this.log.isDebugEnabled() )
				this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
 
			// Generar orderBy
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if ( this.log.isDebugEnabled() )
				this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
 
			// query y prepareStatement
			StringBuffer query = new StringBuffer("SELECT X_PARA, ");
			query.append("C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("V_TIPO, ");
			query.append("N_TAMANIO, ");
			query.append("STMA_X_STMA, ");
			query.append("X_STMA, ");
			query.append("C_SISTEMA, ");
			query.append("D_SISTEMA ");
			query.append("FROM TR_PARAMETROS, ");
			query.append("GN_SISTEMAS ");
			query.append(strWhere);
			// The generated where text is either empty or a full WHERE clause, so the fixed
			// conditions start with WHERE or are joined with AND.
			query.append((strWhere.equals("") ? " WHERE " : " AND "));
			// The same key is bound to both placeholders, so a NULL key makes the condition true
			// for every row and the filter returns all parameters.
			query.append("(X_PARA = ? OR ? IS NULL) AND ");
			// This inner join drops parameters whose system has no row in GN_SISTEMAS.
			query.append("STMA_X_STMA = X_STMA ");
			query.append(strOrderBy);
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
 
			// Rellenar los parámetros
			pstmt.setBigDecimal(1, idParam.getPkVal());
			pstmt.setBigDecimal(2, idParam.getPkVal());
 
			// Comprobación
			if ( this.log.isDebugEnabled() )
			{
				this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
 
			// Ejecución de la consulta
			rs = pstmt.executeQuery();
 
			// Rellenar el array con los datos de la consulta.
			while ( rs.next() )
			{
				TrParametro param = new TrParametro();
				param.setREFPARAM(new TpoPK(rs.getBigDecimal("X_PARA")));
				param.setNOMBRE(rs.getString("C_NOMBRE"));
				param.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				param.setTIPO(rs.getString("V_TIPO"));
				BigDecimal taman = rs.getBigDecimal("N_TAMANIO");
				// A NULL size leaves TAMANIO unset. Otherwise intValue drops any fraction.
				if ( taman != null )
					param.setTAMANIO(new Integer(taman.intValue()));
 
				TrSistema stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
				param.setSTMA(stma);
 
				lst.add(param);
			}
 
			rs.close();
			pstmt.close();
 
			// Convertir la lista en un array de parámetros.
			arrayParam = new TrParametro[lst.size()];
			arrayParam = (TrParametro[])lst.toArray(arrayParam);
		}
		catch (Exception ex)
		{
			// Log
			if ( this.log.isErrorEnabled() )
				this.log.error(ex);
 
			// Relanzar la excepción.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
 
		return arrayParam;
	}
 
 
	/**
	 * Recuperación de parámetros en función de los bloques/variables asociados a estos y
	 * a los tipos de documento del tipo de evolución proporcionados.
	 * @param idParam Identificador del parámetro cuyos datos se quieren
	 * obtener.
	 * @param idDDP Identificador del tipo de evolución.
	 * @param existeParrafo Indica si existe párrafo o no
	 * @param where Cláusula where.
	 * @param orderBy Cláusula orderBy.
	 * @return Un array de parámetros con todos los datos de los mismos.
	 */
	public TrParametro[] obtenerParametro(TpoPK idParam, TpoPK idDDP, boolean existeParrafo,
		ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
	{
		// Validación de la conexion
		if ( this.conexion == null )
			throw new TrException("Se ha perdido la conexión");
 
		// Variables
		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrParametro[] arrayParam = null;
 
		// logging
		final String METHOD_NAME = "obtenerParametro(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if ( this.log.isInfoEnabled() )
		{
			this.log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idParam : ").append(idParam);
			this.log.info(sb.toString(), METHOD_NAME);
		}
 
		// Obtención de los datos
		try
		{
			// Generar el where
			strWhere = GeneradorWhere.generarWhere(where);
			if ( this.log.isDebugEnabled() )
				this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
 
			// Generar orderBy
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if ( this.log.isDebugEnabled() )
				this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
 
			// query y prepareStatement
			StringBuffer query = new StringBuffer("SELECT DISTINCT");
			query.append(" TR_PARAMETROS.X_PARA");
			query.append(",TR_PARAMETROS.C_NOMBRE");
			query.append(",TR_PARAMETROS.D_DESCRIPCION");
			query.append(",TR_PARAMETROS.STMA_X_STMA");
			query.append(",TR_PARAMETROS.V_TIPO");
			query.append(",TR_PARAMETROS.N_TAMANIO");
			query.append(" FROM TR_PARAMETROS");
			query.append(",TR_PARAMETROS_BLOQUES");
			query.append(",TR_BLOQUES");
			query.append(",TR_BLOQUES_PERMITIDOS");
			query.append(",TR_BLOQPERS_X_TIPOS_EVOLS");
			query.append(strWhere);
			query.append((strWhere.equals("") ? " WHERE " : " AND "));
			query.append(" TR_PARAMETROS.STMA_X_STMA = TR_BLOQUES.STMA_X_STMA");
			query.append(" AND TR_PARAMETROS.X_PARA = TR_PARAMETROS_BLOQUES.PARA_X_PARA");
			query.append(" AND TR_PARAMETROS_BLOQUES.BLOQ_X_BLOQ = TR_BLOQUES.X_BLOQ");
			query.append(" AND ( TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI = TR_BLOQUES.X_BLOQ");
			query.append(" OR TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_FIN = TR_BLOQUES.X_BLOQ)");
			query.append(" AND TR_BLOQUES_PERMITIDOS.FASE_X_FASE = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_FASE");
			// With no idParam and no idDDP, each branch returns every parameter reached through
			// its joins.
			if ( idParam != null )
				query.append(" AND TR_PARAMETROS.X_PARA = ?");
			if ( idDDP != null )
				query.append(" AND TR_BLOQPERS_X_TIPOS_EVOLS.TIEV_X_TIEV = ?");
			query.append(" UNION");
			query.append(" SELECT DISTINCT");
			query.append(" TR_PARAMETROS.X_PARA");
			query.append(",TR_PARAMETROS.C_NOMBRE");
			query.append(",TR_PARAMETROS.D_DESCRIPCION");
			query.append(",TR_PARAMETROS.STMA_X_STMA");
			query.append(",TR_PARAMETROS.V_TIPO");
			query.append(",TR_PARAMETROS.N_TAMANIO");
			query.append(" FROM TR_PARAMETROS");
			query.append(",TR_PARAMETROS_VARIABLES");
			query.append(",TR_VARIABLES");
			query.append(",TR_VARIABLES_TIPDOC");
			query.append(",TR_DOCPER_X_TIPOS_EVOL");
			query.append(strWhere);
			query.append((strWhere.equals("") ? " WHERE " : " AND "));
			query.append(" TR_PARAMETROS.X_PARA = TR_PARAMETROS_VARIABLES.PARA_X_PARA");
			query.append(" AND TR_PARAMETROS_VARIABLES.VARI_X_VARI = TR_VARIABLES.X_VARI");
			query.append(" AND TR_VARIABLES.X_VARI = TR_VARIABLES_TIPDOC.VARI_X_VARI");
			query.append(" AND TR_VARIABLES_TIPDOC.TIDO_X_TIDO = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO");
			if ( idParam != null )
				query.append(" AND TR_PARAMETROS.X_PARA = ?");
			if ( idDDP != null )
				query.append(" AND TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ?");
			// Keeps the variable and the parameter in the same system, like the STMA_X_STMA match
			// in the block branch.
			query.append(" AND TR_PARAMETROS.STMA_X_STMA = TR_VARIABLES.STMA_X_STMA");
			if ( existeParrafo )
			{
				query.append(" UNION");
				query.append(" SELECT DISTINCT");
				query.append(" TR_PARAMETROS.X_PARA");
				query.append(",TR_PARAMETROS.C_NOMBRE");
				query.append(",TR_PARAMETROS.D_DESCRIPCION");
				query.append(",TR_PARAMETROS.STMA_X_STMA");
				query.append(",TR_PARAMETROS.V_TIPO");
				query.append(",TR_PARAMETROS.N_TAMANIO");
				query.append(" FROM TR_PARAMETROS");
				query.append(",TR_PARAMETROS_VARIABLES");
				query.append(",TR_VARIABLES");
				// strWhere is appended as literal text in every branch, so it adds no
				// placeholders. This branch binds nothing either, so the numbering above still
				// matches.
				query.append(strWhere);
				query.append((strWhere.equals("") ? " WHERE " : " AND "));
				query.append(" TR_PARAMETROS.X_PARA = TR_PARAMETROS_VARIABLES.PARA_X_PARA");
				query.append(" AND TR_PARAMETROS_VARIABLES.VARI_X_VARI = TR_VARIABLES.X_VARI");
				query.append(" AND TR_PARAMETROS.STMA_X_STMA = TR_VARIABLES.STMA_X_STMA");
			}
			// The ORDER BY is placed after the last UNION branch, so it sorts the combined result.
			// It may only name columns from the select list.
			query.append(strOrderBy);
			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
 
			// Rellenar los parámetros
			int i=1;
			if ( idParam != null )
				pstmt.setBigDecimal(i++, idParam.getPkVal());
			if ( idDDP != null )
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
			if ( idParam != null )
				pstmt.setBigDecimal(i++, idParam.getPkVal());
			if ( idDDP != null )
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
 
			// Comprobación
			if ( this.log.isDebugEnabled() )
			{
				this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
 
			// Ejecución de la consulta
			rs = pstmt.executeQuery();
 
			// Rellenar el array con los datos de la consulta.
			while ( rs.next() )
			{
				TrParametro param = new TrParametro();
				param.setREFPARAM(new TpoPK(rs.getBigDecimal("X_PARA")));
				param.setNOMBRE(rs.getString("C_NOMBRE"));
				param.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				param.setTIPO(rs.getString("V_TIPO"));
 
				BigDecimal taman = rs.getBigDecimal("N_TAMANIO");
				if ( taman != null )
					param.setTAMANIO(new Integer(taman.intValue()));
 
				// Only the system key is filled here. The code and description stay unset, unlike
				// in the other overload.
				TrSistema stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				param.setSTMA(stma);
 
				lst.add(param);
			}
 
			rs.close();
			pstmt.close();
 
			// Convertir la lista en un array de parámetros.
			arrayParam = new TrParametro[lst.size()];
			arrayParam = (TrParametro[])lst.toArray(arrayParam);
		}
		catch (Exception ex)
		{
			// Log
			if ( this.log.isErrorEnabled() )
				this.log.error(ex);
 
			// Relanzar la excepción.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
 
		return arrayParam;
	}
 
 
}
