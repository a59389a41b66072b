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
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Implementa el DAO de la entidad TR_METAFASES
 * 
 */
public final class TrMetafaseDAO implements Serializable
{

	/**
	 * Atributo conexion.
	 */
	private Conexion conexion = null;

	/**
	 * Log.
	 */
	private Log log = new Log(this.getClass().getName());

	/**
	 * Constructor
	 * 
	 * @param _conexion
	 *        Conexion
	 */
	public TrMetafaseDAO(Conexion _conexion)
	{
		this.conexion = _conexion;
	}

	/**
	 * Inserta en la BD una metafase TR_METAFASES.
	 * 
	 * @param metafase
	 *        Metafase que ha de ser insertada en la BD
	 * @return El identificador de la metafase generado en la secuencia
	 * @throws TrException
	 *         TrException
	 */
	public TpoPK insertarMetafase(TrMetafase metafase) throws TrException

	{
		// Every method checks this first, so a DAO built with a null Conexion fails here with a
		// TrException.
		if(this.conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Inicializar el identificador de la nueva metafase
		TpoPK idMeta = new TpoPK(BigDecimal.valueOf(0));

		// para logging
		String METHOD_NAME = "insertarMetafase(TrMetafase)";
		// ip log INFO
		if(this.log.isInfoEnabled())
		{
			this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sbLog = new StringBuffer("Parámetros :: ");
			sbLog.append("metafase : ").append(metafase);

			this.log.info(sbLog.toString(), METHOD_NAME);
		}

		try
		{
			// Obtenemos el identificador para la nueva metafase
			idMeta.setPkVal(this.conexion.obtenerValorSecuencia("TR_S_META"));

			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				this.log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_META\")",
						METHOD_NAME);
				this.log.debug("Valor de la secuencia: " + idMeta, METHOD_NAME);
			}// fin if

			StringBuffer query = new StringBuffer("INSERT INTO TR_METAFASES ");

			query.append("(X_META,C_NOMBRE,D_DESCRIPCION, ");
			query.append("N_ORDEN, STMA_X_STMA, L_INFORMAR) ");
			query.append("VALUES (?,?,?,?,?,?) ");

			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
			pstmt.setBigDecimal(1, idMeta.getPkVal());
			pstmt.setString(2, metafase.getNOMBRE());
			pstmt.setString(3, metafase.getDESCRIPCION());
			// A null ORDEN is written as SQL NULL instead of being converted with intValue.
			if(metafase.getORDEN() != null)
			{
				pstmt.setInt(4, metafase.getORDEN().intValue());
			}// fin if
			else
			{
				pstmt.setBigDecimal(4, null);
			}
			// Requires the metafase to carry a system with its key set. A null anywhere in that
			// chain ends in the catch and is rethrown as TrException.
			pstmt.setBigDecimal(5, metafase.getSTMA().getREFSTMA().getPkVal());
			// comprobarNulo is given "N" as the fallback value for L_INFORMAR.
			pstmt.setString(6, TrUtil.comprobarNulo(metafase.getINFORMAR(), "N"));
			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				// The cast is only done when debug is on, the same flag that was passed to
				// createPreparedStatement.
				this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			int n = pstmt.executeUpdate();

			pstmt.close();
			// On success the generated key is also stored in the metafase passed in, so the
			// caller's object now refers to the new row.
			if(n > 0)
			{
				// ip log DEBUG
				if(this.log.isDebugEnabled())
				{
					this.log.debug("return " + idMeta, METHOD_NAME);
				}// fin if
				metafase.setREFMETAFASE(idMeta);
				return idMeta;
			}
			// When no row was inserted the caller gets a key of 0 and the metafase is left
			// unchanged.
			idMeta.setPkVal(BigDecimal.valueOf(0));
		}
		catch(Exception ex)
		{
			if(this.log.isErrorEnabled())
			{
				this.log.error(ex);
			}
			// Every failure, including null arguments, reaches the caller as a TrException that
			// keeps only the original message.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

		// ip log DEBUG
		if(this.log.isDebugEnabled())
		{
			this.log.debug("return " + idMeta, METHOD_NAME);
		}
		return idMeta;

	}

	/**
	 * Modifica en la BD una metafase TR_METAFASES.
	 * 
	 * @param metafase
	 *        Metafase que ha de ser modificada en la BD
	 * @return El número de elementos que han sido modificados en la BD
	 * @throws TrException
	 *         TrException
	 */
	public int modificarMetafase(TrMetafase metafase) throws TrException
	{
		if(this.conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;

		// para logging
		String METHOD_NAME = "modificarMetafase(TrMetafase)";
		// ip log INFO
		if(this.log.isInfoEnabled())
		{
			this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sbLog = new StringBuffer("Parámetros :: ");
			sbLog.append("metafase : ").append(metafase);

			this.log.info(sbLog.toString(), METHOD_NAME);
		}

		try
		{
			StringBuffer query = new StringBuffer("UPDATE TR_METAFASES ");

			query.append("SET C_NOMBRE = ?, ");
			query.append("D_DESCRIPCION = ?, ");
			query.append("N_ORDEN = ? ,");
			query.append("STMA_X_STMA = ? ,");
			query.append("L_INFORMAR = ? ");
			query.append("WHERE X_META = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
			pstmt.setString(1, metafase.getNOMBRE());
			pstmt.setString(2, metafase.getDESCRIPCION());
			// Same null handling for ORDEN as on insert.
			if(metafase.getORDEN() != null)
			{
				pstmt.setInt(3, metafase.getORDEN().intValue());
			}// fin if
			else
			{
				pstmt.setBigDecimal(3, null);
			}

			pstmt.setBigDecimal(4, metafase.getSTMA().getREFSTMA().getPkVal());
			pstmt.setString(5, TrUtil.comprobarNulo(metafase.getINFORMAR(), "N"));

			// The row is found by the metafase's own key. The returned count is 0 when no row has
			// that key.
			pstmt.setBigDecimal(6, metafase.getREFMETAFASE().getPkVal());
			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			int n = pstmt.executeUpdate();

			pstmt.close();
			return n;
		}
		catch(Exception ex)
		{
			if(this.log.isErrorEnabled())
			{
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Elimina en la BD una metafase TR_METAFASES.
	 * 
	 * @param idMetafase
	 *        Clave primaria de la metafase que ha de ser eliminada en la BD
	 * @return El número de elementos que han sido eliminados en la BD
	 * @throws TrException
	 *         TrException
	 */
	public int eliminarMetafase(TpoPK idMetafase) throws TrException

	{
		if(this.conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;

		// para logging
		String METHOD_NAME = "eliminarMetafase(TpoPK)";
		// ip log INFO
		if(this.log.isInfoEnabled())
		{
			this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sbLog = new StringBuffer("Parámetros :: ");
			sbLog.append("idMetafase : ").append(idMetafase);

			this.log.info(sbLog.toString(), METHOD_NAME);
		}

		try
		{
			StringBuffer query = new StringBuffer("DELETE FROM TR_METAFASES ");

			query.append("WHERE X_META = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());

			// Returns the number of rows deleted, 0 when the key does not exist.
			pstmt.setBigDecimal(1, idMetafase.getPkVal());
			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			int n = pstmt.executeUpdate();

			pstmt.close();
			return n;
		}
		catch(Exception ex)
		{
			if(this.log.isErrorEnabled())
			{
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Obtiene de la BD las metafases del esquema TR_METAFASES.
	 * 
	 * @param idMetafase
	 *        Clave primaria opcional de la metafase a obtener
	 * @param where
	 *        Objeto ClausulaWhere con las condiciones que deben tener las
	 *        metafases devueltas
	 * @param orderBy
	 *        Objeto ClausulaOrderBy con las condiciones de ORDER BY que deben
	 *        tener las metafases devueltas
	 * @return El array de metafases obtenidos
	 * @throws TrException
	 *         TrException
	 */
	public TrMetafase[] obtenerMetafase(TpoPK idMetafase, ClausulaWhere where, ClausulaOrderBy orderBy)
			throws TrException
	{
		if(this.conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		// Declarar el array de metafases que se devolverá
		TrMetafase[] arrayMetaFases = null;

		// Comprobar si el identificador de metafase es nulo y en ese caso
		// instanciarlo
		if(idMetafase == null)
		{
			// An empty key replaces null so the binding below can still call getPkVal.
			idMetafase = new TpoPK();
		}

		// para logging
		String METHOD_NAME = "obtenerMetafase(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		// ip log INFO
		if(this.log.isInfoEnabled())
		{
			this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sbLog = new StringBuffer("Parámetros :: ");
			sbLog.append("idMetafase : ").append(idMetafase);

			this.log.info(sbLog.toString(), METHOD_NAME);
		}

		try
		{
			// Formatear la parte opcional Where
			strWhere = GeneradorWhere.generarWhere(where);
			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}
			// Formatear la parte opcional OrderBy
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
						METHOD_NAME);
			}
			StringBuffer query = new StringBuffer("SELECT X_META, ");

			query.append("C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("N_ORDEN, ");
			query.append("L_INFORMAR, ");
			query.append("STMA_X_STMA, ");
			query.append("X_STMA, ");
			query.append("C_SISTEMA, ");
			query.append("D_SISTEMA ");
			query.append("FROM TR_METAFASES, ");
			query.append("GN_SISTEMAS ");
			query.append(strWhere);
			// The keyword that joins the fixed conditions depends on whether the generated clause
			// is empty. An empty clause needs WHERE, any other clause needs AND.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");

			// One value is bound to both markers. When that value is null the OR makes the filter
			// match every metafase, so one query serves both a single lookup and a full list.
			query.append("(X_META = ? OR ? IS NULL) AND ");
			// Joins each metafase to its system. Without it the query returns every metafase
			// paired with every row of GN_SISTEMAS.
			query.append("STMA_X_STMA = X_STMA ");
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
			// The same key goes to both markers of the "(X_META = ? OR ? IS NULL)" filter.
			pstmt.setBigDecimal(1, idMetafase.getPkVal());
			pstmt.setBigDecimal(2, idMetafase.getPkVal());
			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
			TrMetafase metaFase = null;
			TrSistema stma = null;
			while(rs.next())
			{
				metaFase = new TrMetafase();
				metaFase.setREFMETAFASE(new TpoPK(rs.getBigDecimal("X_META")));
				metaFase.setNOMBRE(rs.getString("C_NOMBRE"));
				metaFase.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				BigDecimal orden = rs.getBigDecimal("N_ORDEN");
				if(orden != null)
				{
					// A null N_ORDEN leaves ORDEN unset. Any fractional part is dropped by
					// intValue.
					metaFase.setORDEN(new Integer(orden.intValue()));
				}// fin if
				metaFase.setINFORMAR(rs.getString("L_INFORMAR"));
				stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
				metaFase.setSTMA(stma);

				lst.add(metaFase);
			}

			rs.close();
			pstmt.close();

			// Cargar en el array de metafases los datos que están en el
			// ArrayList
			arrayMetaFases = new TrMetafase[lst.size()];
			// An empty result gives a zero-length array, not null.
			arrayMetaFases = (TrMetafase[]) lst.toArray(arrayMetaFases);
		}
		catch(Exception ex)
		{
			if(this.log.isErrorEnabled())
			{
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return arrayMetaFases;
	}

	/**
	 * Devuelve las metafases afectadas por un tipo de evolución
	 * 
	 * @param idMetafase
	 *        Identificador de la metafase
	 * @param idDDP
	 *        Identificador del tipo de evolución
	 * @param where
	 *        Condiciones de búsqueda
	 * @param orderBy
	 *        Criterios de ordenación
	 * @return Metafases encontradas
	 * @throws TrException
	 *         TrException
	 */
	public TrMetafase[] obtenerMetafase(TpoPK idMetafase, TpoPK idDDP, ClausulaWhere where,
			ClausulaOrderBy orderBy) throws TrException
	{
		if(this.conexion == null)
		{
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		// Declarar el array de metafases que se devolverá
		TrMetafase[] arrayMetaFases = null;

		// para logging
		String METHOD_NAME = "obtenerMetafase(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
		// ip log INFO
		if(this.log.isInfoEnabled())
		{
			this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sbLog = new StringBuffer("Parámetros :: ");
			sbLog.append("idMetafase : ").append(idMetafase);

			this.log.info(sbLog.toString(), METHOD_NAME);
		}

		try
		{
			// Formatear la parte opcional Where
			strWhere = GeneradorWhere.generarWhere(where);
			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}
			// Formatear la parte opcional OrderBy
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
						METHOD_NAME);
			}
			StringBuffer query = new StringBuffer("SELECT DISTINCT");

			query.append(" TR_METAFASES.X_META");
			query.append(",TR_METAFASES.C_NOMBRE");
			query.append(",TR_METAFASES.D_DESCRIPCION");
			query.append(",TR_METAFASES.N_ORDEN");
			query.append(",TR_METAFASES.L_INFORMAR");
			query.append(",TR_METAFASES.STMA_X_STMA");
			query.append(" FROM TR_METAFASES");
			query.append(strWhere);
			// Same rule as the other overload: WHERE only when no extra condition was generated.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			if(idMetafase != null)
			{
				// This filter is appended before the IN subquery, so its marker is always the
				// first one. The binding code below depends on that.
				query.append(" TR_METAFASES.X_META = ? AND");
			}
			query.append(" TR_METAFASES.X_META IN (");
			query.append(" SELECT TR_FASES.META_X_META ");
			query.append(" FROM TR_TRANSICIONES");
			query.append(",TR_TRANSICIONES_X_TIPOS_EVOLS");
			query.append(",TR_FASES");
			// Each branch is correlated to the outer row through X_META and STMA_X_STMA. It only
			// lists metafases whose phases belong to the same system.
			query.append(" WHERE TR_FASES.META_X_META = TR_METAFASES.X_META");
			query
					.append(" AND ( TR_TRANSICIONES.FASE_X_FASE_INI = TR_FASES.X_FASE OR TR_TRANSICIONES.FASE_X_FASE_FIN = TR_FASES.X_FASE)");
			query
					.append(" AND TR_TRANSICIONES_X_TIPOS_EVOLS.TRAN_X_TRAN = TR_TRANSICIONES.X_TRAN");
			query.append(" AND TR_FASES.STMA_X_STMA = TR_METAFASES.STMA_X_STMA");
			if(idDDP != null)
			{
				// Each of the four branches gets its own TIEV_X_TIEV marker. When idDDP is null no
				// branch is filtered and no idDDP value is bound.
				query.append(" AND TR_TRANSICIONES_X_TIPOS_EVOLS.TIEV_X_TIEV = ?");
			}
			query.append(" UNION");
			query.append(" SELECT TR_FASES.META_X_META");
			query.append(" FROM TR_DOCUMENTOS_PERMITIDOS");
			query.append(",TR_DOCPER_X_TIPOS_EVOL");
			query.append(",TR_FASES");
			query.append(" WHERE TR_FASES.META_X_META = TR_METAFASES.X_META");
			query
					.append(" AND TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO");
			query
					.append(" AND TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_FASE");
			query.append(" AND TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE = TR_FASES.X_FASE");
			query.append(" AND TR_FASES.STMA_X_STMA = TR_METAFASES.STMA_X_STMA");
			if(idDDP != null)
			{
				query.append(" AND TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ?");
			}
			query.append(" UNION");
			query.append(" SELECT TR_FASES.META_X_META");
			query.append(" FROM TR_BLOQUES_PERMITIDOS");
			query.append(",TR_BLOQPERS_X_TIPOS_EVOLS");
			query.append(",TR_FASES");
			query.append(" WHERE TR_FASES.META_X_META = TR_METAFASES.X_META");
			query
					.append(" AND TR_BLOQUES_PERMITIDOS.FASE_X_FASE = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_FASE");
			// A permitted block with a null starting block matches any starting block of the
			// evolution-type row.
			query
					.append(" AND (TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_BLOQ_INI OR TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI IS NULL)");
			query
					.append(" AND TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_FIN = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_BLOQ_FIN");
			query.append(" AND TR_BLOQUES_PERMITIDOS.FASE_X_FASE = TR_FASES.X_FASE");
			query.append(" AND TR_FASES.STMA_X_STMA = TR_METAFASES.STMA_X_STMA");
			if(idDDP != null)
			{
				query.append(" AND TR_BLOQPERS_X_TIPOS_EVOLS.TIEV_X_TIEV = ?");
			}
			query.append(" UNION");
			query.append(" SELECT TR_FASES.META_X_META");
			query.append(" FROM TR_DEFPROCS_GR");
			query.append(",TR_EXTREMOSTRAN_GR");
			query.append(",TR_FASES");
			query.append(" WHERE TR_FASES.META_X_META = TR_METAFASES.X_META");
			query.append(" AND TR_EXTREMOSTRAN_GR.DDPG_X_DDPG = TR_DEFPROCS_GR.X_DDPG");
			query.append(" AND TR_EXTREMOSTRAN_GR.FASE_X_FASE = TR_FASES.X_FASE");
			query.append(" AND TR_FASES.STMA_X_STMA = TR_METAFASES.STMA_X_STMA");
			if(idDDP != null)
			{
				query.append(" AND TR_DEFPROCS_GR.TIEV_X_TIEV = ?");
			}
			// Closes the IN subquery. The ORDER BY goes after it so it applies to the outer
			// SELECT.
			query.append(")");
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());

			int i = 1;
			// Markers are bound in the order they appear in the SQL: the optional X_META marker
			// first, then one idDDP marker per UNION branch. For example, both ids given means 5
			// parameters and only idDDP means 4. Adding or reordering a branch means changing this
			// binding too.
			if(idMetafase != null)
			{
				pstmt.setBigDecimal(i++, idMetafase.getPkVal());
			}
			if(idDDP != null)
			{
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
				pstmt.setBigDecimal(i++, idDDP.getPkVal());
			}

			// ip log DEBUG
			if(this.log.isDebugEnabled())
			{
				this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
			TrMetafase metaFase = null;
			TrSistema stma = null;
			while(rs.next())
			{
				metaFase = new TrMetafase();
				metaFase.setREFMETAFASE(new TpoPK(rs.getBigDecimal("X_META")));
				metaFase.setNOMBRE(rs.getString("C_NOMBRE"));
				metaFase.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				BigDecimal orden = rs.getBigDecimal("N_ORDEN");
				if(orden != null)
				{
					metaFase.setORDEN(new Integer(orden.intValue()));
				}// fin if
				metaFase.setINFORMAR(rs.getString("L_INFORMAR"));
				// Only the system key is filled here. Unlike the other overload, this query does
				// not read C_SISTEMA or D_SISTEMA.
				stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				metaFase.setSTMA(stma);

				lst.add(metaFase);
			}

			rs.close();
			pstmt.close();

			// Cargar en el array de metafases los datos que están en el
			// ArrayList
			arrayMetaFases = new TrMetafase[lst.size()];
			arrayMetaFases = (TrMetafase[]) lst.toArray(arrayMetaFases);
		}
		catch(Exception ex)
		{
			if(this.log.isErrorEnabled())
			{
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return arrayMetaFases;
	}

}
