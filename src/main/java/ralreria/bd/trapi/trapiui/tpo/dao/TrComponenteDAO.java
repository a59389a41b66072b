package ralreria.bd.trapi.trapiui.tpo.dao;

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
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Este objeto se encarga de realizar las operaciones de selección de
 * objetos de la clase "TrComponente".
 */
public final class TrComponenteDAO
		implements Serializable
{
	/**
	 * Conexión con la base de datos.
	 */
	private Conexion conexion = null;

	/**
	 * Log de la clase.
	 */
	private Log log = new Log(this.getClass().getName());

	/**
	 * Constructor.
	 *
	 * @param _conexion Conexión a la base de datos.
	 */
	public TrComponenteDAO(Conexion _conexion)
	{
		// Inicializamos la conexión
		conexion = _conexion;
	}

	/**
	 * Obtiene el nombre del componente con el código especificado.
	 *
	 * @param idComp Referencia del componente.
	 *
	 * @return Nombre del componente.
	 *
	 * @exception TrException Cuando se produce algún error.
	 */
	public String obtenerNombreComponente(TpoPK idComp)
		throws TrException
	{
		// Comprobamos la conexión
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		// Obtenemos la conexión
		Connection conn = conexion.getConexion();

		// Definimos los objetos necesarios
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Stays null when no component has the given key.
		String nombreComp = null;

		// Declaramos el nombre del método
		final String METHOD_NAME = "obtenerNombreComponente(TpoPK)";

		// Si está habilitado el mensaje
		if (log.isInfoEnabled())
		{
			// Mostramos el mensaje
			log.debug("Dentro del método " + METHOD_NAME, METHOD_NAME);

			// Creamos un StringBuffer para imprimir los parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idComp : ").append(idComp);

			// Mostramos los parámetros
			log.debug(sb.toString(), METHOD_NAME);
		}

		// Any failure, from SQL or otherwise, is logged and rethrown as TrException carrying only
		// the original message.
		try
		{
			// Construimos la query SQL
			StringBuffer query = new StringBuffer("SELECT C_NOMBRE ");
			query.append(" FROM TR_COMPONENTES ");
			// Unlike existeComponente, idComp is used here without a null check, so callers must
			// pass a non-null key. Only the first row is read, and with no row the method returns
			// null.
			query.append(" WHERE X_COMP = ? ");

			// Creamos el PreparedStatement
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Establecemos los parámetros
			pstmt.setBigDecimal(1, idComp.getPkVal());

			// Si hay que mostrar la query SQL
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			// Ejecutamos la query SQL
			rs = pstmt.executeQuery();

			// Obtenemos el resultado
			if (rs.next())
				nombreComp = rs.getString("C_NOMBRE");

			// Cerramos el ResultSet y liberamos los recursos
			rs.close();
			pstmt.close();

			// Devolvemos el nombre del componente
			return nombreComp;
		}
		catch (Exception ex)
		{
			// Mostramos el error en el log
			if (log.isErrorEnabled())
				log.error(ex);

			// Lanzamos la excepción
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/**
	 * Método de comprobación de existencia de componente.
	 *
	 * @param idComp Referencia del componente.
	 *
	 * @return Valor lógico a <I>true</I> cuando el componente existe,
	 * <I>false</I> en otro caso.
	 *
	 * @exception TrException Cuando se produce algún error.
	 */
	public boolean existeComponente(TpoPK idComp)
		throws TrException
	{
		// Comprobamos la conexión
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		// Obtenemos la conexión
		Connection conn = conexion.getConexion();

		// Definimos los objetos necesarios
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Stays false unless the query returns at least one row.
		boolean existe = false;

		// Definimos el nombre del método
		final String METHOD_NAME = "existeComponente(TpoPK)";

		// Si está habilitado el mensaje
		if (log.isInfoEnabled())
		{
			// Mostramos el mensaje
			log.debug("Dentro del método " + METHOD_NAME, METHOD_NAME);

			// Creamos un StringBuffer para imprimir los parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idComp : ").append(idComp);

			// Mostramos los parámetros
			log.debug(sb.toString(), METHOD_NAME);
		}

		try
		{
			// Construimos la query SQL
			StringBuffer query = new StringBuffer("SELECT X_COMP ");
			query.append(" FROM TR_COMPONENTES ");
			// A null idComp binds SQL NULL. X_COMP = NULL is never true, so the method returns
			// false instead of failing.
			query.append(" WHERE X_COMP = ? ");

			// Creamos el PreparedStatement
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Establecemos los parámetros necesarios
			pstmt.setBigDecimal(1, (idComp != null) ? idComp.getPkVal() : null);

			// Si hay que mostrar la query SQL
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			// Ejecutamos la query SQL
			rs = pstmt.executeQuery();

			// Si existe el componente
			if (rs.next())
				existe = true;

			// Cerramos el ResultSet y liberamos los recursos del PreparedStatement
			rs.close();
			pstmt.close();

			// Devolvemos el valor obtenido
			return existe;
		} 
		catch (Exception ex)
		{
			// Mostramos el error en el log
			if (log.isErrorEnabled())
				log.error(ex);

			// Lanzamos la excepción
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/**
	 * Obtiene el componente con el código especificado y cumpliendo con los filtros
	 * establecidos.
	 *
	 * @param idComp Código del componente.
	 * @param where Cláusula WHERE.
	 * @param orderBy Cláusula ORDER BY.
	 *
	 * @return Componentes obtenidos.
	 *
	 * @exception TrException Cuando se produce algún error.
	 */
	public TrComponente[] obtenerComponente(TpoPK idComp, ClausulaWhere where,
		ClausulaOrderBy orderBy)
		throws TrException
	{
		// Comprobamos la conexión
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		// Obtenemos la conexión
		Connection conn = conexion.getConexion();

		// Definimos los objetos necesarios
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		// An empty string means no caller filter. The query builder tests for exactly "" to choose
		// between WHERE and AND.
		String strWhere = "";
		String strOrderBy = "";
		TrComponente[] arrayComp = null;

		// Si el código de componente es nulo
		if (idComp == null)
			idComp = new TpoPK();

		// Definimos el nombre del método
		final String METHOD_NAME = "obtenerComponente(TpoPK, ClausulaWhere, ClausulaOrderBy)";

		// Si las trazas están a nivel de info
		if (log.isInfoEnabled())
		{
			// Mostramos el mensaje
			log.debug("Dentro del método " + METHOD_NAME, METHOD_NAME);

			// Creamos un StringBuffer para imprimir los parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			// idComp is never null here, since a null argument was replaced by an empty TpoPK
			// above.
			sb.append("idComp : ").append(idComp);

			// Mostramos los parámetros
			log.debug(sb.toString(), METHOD_NAME);
		}

		try
		{
			// Genera la sentencia WHERE
			strWhere = GeneradorWhere.generarWhere(where);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			// Genera la sentencia ORDER BY
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			// Generamos la query SQL
			StringBuffer query = new StringBuffer("SELECT X_COMP, ");
			query.append("C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("T_DIRECCION_IP, ");
			query.append("TICO_X_TICO, ");
			query.append("T_USUARIO, ");
			query.append("T_PASSWORD, ");
			query.append("C_NIWA ");
			query.append(",UORG_X_UORG ");
			query.append("FROM TR_COMPONENTES ");
			query.append(strWhere);
			// A non-empty generated filter is taken to carry its own WHERE, so the key test is
			// joined to it with AND. An empty one needs the keyword added here.
			query.append((strWhere.equals("")) ? " WHERE " : " AND ");
			// The same key goes to both placeholders. A non-null value matches only that
			// component. A null value makes "? IS NULL" true for every row, so the key filter
			// drops out and only the caller's filters apply.
			query.append("(X_COMP = ? OR ? IS NULL) ");
			// The ORDER BY text must stay last, after every condition, or the statement is not
			// valid SQL.
			query.append(strOrderBy);

			// Creamos el PreparedStatement
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Establecemos los parámetros de la query SQL
			pstmt.setBigDecimal(1, idComp.getPkVal());
			// Both placeholders take the same value. If one is changed the other must match, or
			// the "OR ? IS NULL" branch no longer mirrors the key test.
			pstmt.setBigDecimal(2, idComp.getPkVal());

			// Si hay que mostrar la query SQL
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			// Ejecutamos la query SQL
			rs = pstmt.executeQuery();

			// Mientras queden resultados
			while (rs.next())
			{
				// Creamos el componente
				TrComponente componente = new TrComponente();
				// Columns are read by name, so the order of the SELECT list does not matter. A
				// NULL key column still yields a TpoPK object built from null, not a null
				// reference.
				componente.setREFCOMPONENTE(new TpoPK(rs.getBigDecimal("X_COMP")));
				componente.setNOMBRE(rs.getString("C_NOMBRE"));
				componente.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				componente.setDIRECCIONIP(rs.getString("T_DIRECCION_IP"));
				componente.setREFTIPOCOMP(new TpoPK(rs.getBigDecimal("TICO_X_TICO")));
				componente.setUSUARIO(rs.getString("T_USUARIO"));
				componente.setPASSWORD(rs.getString("T_PASSWORD"));

				// Si está establecido el código Wanda
				BigDecimal niwa = rs.getBigDecimal("C_NIWA");
				// C_NIWA may be NULL, and then CODWANDA is left untouched. longValue drops any
				// fractional part, so 12.7 becomes 12, and it keeps only the low 64 bits of values
				// beyond the long range.
				if (niwa != null)
					componente.setCODWANDA(new Long(niwa.longValue()));

				// Añadimos el organismo
				componente.setREFORGANISMO(new TpoPK(rs.getBigDecimal("UORG_X_UORG")));

				// Añadimos el componente a la lista
				lst.add(componente);
			}

			// Cerramos el ResultSet y liberamos los recursos del PreparedStatement
			rs.close();
			pstmt.close();

			// Creamos el array de componentes
			arrayComp = new TrComponente[lst.size()];
			// The list is copied into the presized array. With no matching rows the result is an
			// empty array, never null.
			arrayComp = (TrComponente[])lst.toArray(arrayComp);

			// Devolvemos el array obtenido
			return arrayComp;
		}
		catch (Exception ex)
		{
			// Mostramos el error en el log
			if (log.isErrorEnabled())
				log.error(ex);

			// Lanzamos la excepción
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/**
	 * Obtiene el componente Warda del sistema con el código especificado.
	 *
	 * @param idSistema Referencia al sistema.
	 * @param where Cláusula WHERE.
	 * @param orderBy Cláusula ORDER BY.
	 *
	 * @return Nombre del componente.
	 *
	 * @exception TrException Cuando se produce algún error.
	 */
	public String obtenerComponenteWarda(TpoPK idSistema, ClausulaWhere where,
		ClausulaOrderBy orderBy)
		throws TrException
	{
		// Comprobamos la conexión
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		// Obtenemos la conexión
		Connection conn = conexion.getConexion();

		// Definimos los objetos necesarios
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strWhere = "";
		String strOrderBy = "";

		// Si el código de sistema es nulo
		if (idSistema == null)
			idSistema = new TpoPK();

		// Definimos la variable en la que guardar el nombre del componente
		String nombre = null;

		// Declaramos el nombre del método
		final String METHOD_NAME = "obtenerComponenteWarda(TpoPK)";

		// Si está habilitado el mensaje
		if (log.isInfoEnabled())
		{
			// Mostramos el mensaje
			log.debug("Dentro del método " + METHOD_NAME, METHOD_NAME);

			// Creamos un StringBuffer para imprimir los parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			// idSistema is never null here, since a null argument was replaced by an empty TpoPK
			// above.
			sb.append("idSistema : ").append(idSistema);

			// Mostramos los parámetros
			log.debug(sb.toString(), METHOD_NAME);
		}

		try
		{
			// Genera la sentencia WHERE
			strWhere = GeneradorWhere.generarWhere(where);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			// Genera la sentencia ORDER BY
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			// Generamos la query SQL
			StringBuffer query = new StringBuffer("SELECT X_COMP, ");
			query.append("C_NOMBRE ");
			// No column is qualified by table, so every column named in the query or in the
			// caller's filters must exist in only one of the two tables, or the database rejects
			// it as ambiguous.
			query.append("FROM TR_COMPONENTES, GN_SISTEMAS ");
			query.append(strWhere);
			query.append((strWhere.equals("")) ? " WHERE " : " AND ");
			// This condition is all that links the comma join of TR_COMPONENTES and GN_SISTEMAS:
			// the system row names its component through COMP_X_COMP_GUAR. If the bound key is
			// null, X_STMA = NULL is never true and no row comes back. Only the first row's name
			// is used, so with several rows the ORDER BY decides which one.
			query.append("(X_STMA = ? AND COMP_X_COMP_GUAR = X_COMP) ");
			query.append(strOrderBy);

			// Creamos el PreparedStatement
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Establecemos los parámetros
			pstmt.setBigDecimal(1, idSistema.getPkVal());

			// Si hay que mostrar la query SQL
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			// Ejecutamos la query SQL
			rs = pstmt.executeQuery();

			// Obtenemos el resultado
			if (rs.next())
				nombre = rs.getString("C_NOMBRE");

			// Cerramos el ResultSet y liberamos los recursos
			rs.close();
			pstmt.close();

			// Devolvemos el nombre del componente
			return nombre;
		}
		catch (Exception ex)
		{
			// Mostramos el error en el log
			if (log.isErrorEnabled())
				log.error(ex);

			// Lanzamos la excepción
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/**
	 * Obtiene el componente de firma para el sistema con el código especificado.
	 *
	 * @param idSistema Referencia al sistema.
	 * @param where Cláusula WHERE.
	 * @param orderBy Cláusula ORDER BY.
	 *
	 * @return Nombre del componente.
	 *
	 * @exception TrException Cuando se produce algún error.
	 */
	public String obtenerComponentePFirma(TpoPK idSistema, ClausulaWhere where,
		ClausulaOrderBy orderBy)
		throws TrException
	{
		// Comprobamos la conexión
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		// Obtenemos la conexión
		Connection conn = conexion.getConexion();

		// Definimos los objetos necesarios
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strWhere = "";
		String strOrderBy = "";

		// Si el código de sistema es nulo
		if (idSistema == null)
			idSistema = new TpoPK();

		// Definimos la variable en la que guardar el nombre del componente
		String nombre = null;

		// Declaramos el nombre del método
		final String METHOD_NAME = "obtenerComponentePFirma(TpoPK)";

		// Si está habilitado el mensaje
		if (log.isInfoEnabled())
		{
			// Mostramos el mensaje
			log.debug("Dentro del método " + METHOD_NAME, METHOD_NAME);

			// Creamos un StringBuffer para imprimir los parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idSistema : ").append(idSistema);

			// Mostramos los parámetros
			log.debug(sb.toString(), METHOD_NAME);
		}

		try
		{
			// Genera la sentencia WHERE
			strWhere = GeneradorWhere.generarWhere(where);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			// Genera la sentencia ORDER BY
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			// Generamos la query SQL
			StringBuffer query = new StringBuffer("SELECT X_COMP, ");
			query.append("C_NOMBRE ");
			query.append("FROM TR_COMPONENTES, GN_SISTEMAS ");
			query.append(strWhere);
			query.append((strWhere.equals("")) ? " WHERE " : " AND ");
			// Same query shape as obtenerComponenteWarda, differing only in the join column
			// COMP_X_COMP_FIRMA. The same rules on null keys and first-row selection apply.
			query.append("(X_STMA = ? AND COMP_X_COMP_FIRMA = X_COMP) ");
			query.append(strOrderBy);

			// Creamos el PreparedStatement
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Establecemos los parámetros
			pstmt.setBigDecimal(1, idSistema.getPkVal());

			// Si hay que mostrar la query SQL
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			// Ejecutamos la query SQL
			rs = pstmt.executeQuery();

			// Obtenemos el resultado
			if (rs.next())
				nombre = rs.getString("C_NOMBRE");

			// Cerramos el ResultSet y liberamos los recursos
			rs.close();
			pstmt.close();

			// Devolvemos el nombre del componente
			return nombre;
		}
		catch (Exception ex)
		{
			// Mostramos el error en el log
			if (log.isErrorEnabled())
				log.error(ex);

			// Lanzamos la excepción
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/**
	 * Obtiene el componente avisador para el sistema con el código especificado.
	 *
	 * @param idSistema Referencia al sistema.
	 * @param where Cláusula WHERE.
	 * @param orderBy Cláusula ORDER BY.
	 *
	 * @return Nombre del componente.
	 *
	 * @exception TrException Cuando se produce algún error.
	 */
	public String obtenerComponenteAvisador(TpoPK idSistema, ClausulaWhere where,
		ClausulaOrderBy orderBy)
		throws TrException
	{
		// Comprobamos la conexión
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		// Obtenemos la conexión
		Connection conn = conexion.getConexion();

		// Definimos los objetos necesarios
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strWhere = "";
		String strOrderBy = "";

		// Si el código de sistema es nulo
		if (idSistema == null)
			idSistema = new TpoPK();

		// Definimos la variable en la que guardar el nombre del componente
		String nombre = null;

		// Declaramos el nombre del método
		final String METHOD_NAME = "obtenerComponenteAvisador(TpoPK)";

		// Si está habilitado el mensaje
		if (log.isInfoEnabled())
		{
			// Mostramos el mensaje
			log.debug("Dentro del método " + METHOD_NAME, METHOD_NAME);

			// Creamos un StringBuffer para imprimir los parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idSistema : ").append(idSistema);

			// Mostramos los parámetros
			log.debug(sb.toString(), METHOD_NAME);
		}

		try
		{
			// Genera la sentencia WHERE
			strWhere = GeneradorWhere.generarWhere(where);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			// Genera la sentencia ORDER BY
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			// Generamos la query SQL
			StringBuffer query = new StringBuffer("SELECT X_COMP, ");
			query.append("C_NOMBRE ");
			query.append("FROM TR_COMPONENTES, GN_SISTEMAS ");
			query.append(strWhere);
			query.append((strWhere.equals("")) ? " WHERE " : " AND ");
			// Same query shape as obtenerComponenteWarda, differing only in the join column
			// COMP_X_COMP_AVI. The same rules on null keys and first-row selection apply.
			query.append("(X_STMA = ? AND COMP_X_COMP_AVI = X_COMP) ");
			query.append(strOrderBy);

			// Creamos el PreparedStatement
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Establecemos los parámetros
			pstmt.setBigDecimal(1, idSistema.getPkVal());

			// Si hay que mostrar la query SQL
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			// Ejecutamos la query SQL
			rs = pstmt.executeQuery();

			// Obtenemos el resultado
			if (rs.next())
				nombre = rs.getString("C_NOMBRE");

			// Cerramos el ResultSet y liberamos los recursos
			rs.close();
			pstmt.close();

			// Devolvemos el nombre del componente
			return nombre;
		}
		catch (Exception ex)
		{
			// Mostramos el error en el log
			if (log.isErrorEnabled())
				log.error(ex);

			// Lanzamos la excepción
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/**
	 * Obtiene el componente notificaciones para el sistema con el código especificado.
	 *
	 * @param idSistema Referencia al sistema.
	 * @param where Cláusula WHERE.
	 * @param orderBy Cláusula ORDER BY.
	 *
	 * @return Nombre del componente.
	 *
	 * @exception TrException Cuando se produce algún error.
	 */
	public String obtenerComponenteNotifica(TpoPK idSistema, ClausulaWhere where,
		ClausulaOrderBy orderBy)
		throws TrException
	{
		// Comprobamos la conexión
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		// Obtenemos la conexión
		Connection conn = conexion.getConexion();

		// Definimos los objetos necesarios
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strWhere = "";
		String strOrderBy = "";

		// Si el código de sistema es nulo
		if (idSistema == null)
			idSistema = new TpoPK();

		// Definimos la variable en la que guardar el nombre del componente
		String nombre = null;

		// Declaramos el nombre del método
		final String METHOD_NAME = "obtenerComponenteNotifica(TpoPK)";

		// Si está habilitado el mensaje
		if (log.isInfoEnabled())
		{
			// Mostramos el mensaje
			log.debug("Dentro del método " + METHOD_NAME, METHOD_NAME);

			// Creamos un StringBuffer para imprimir los parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idSistema : ").append(idSistema);

			// Mostramos los parámetros
			log.debug(sb.toString(), METHOD_NAME);
		}

		try
		{
			// Genera la sentencia WHERE
			strWhere = GeneradorWhere.generarWhere(where);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			// Genera la sentencia ORDER BY
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			// Si las trazas están a nivel de debug
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			// Generamos la query SQL
			StringBuffer query = new StringBuffer("SELECT X_COMP, ");
			query.append("C_NOMBRE ");
			query.append("FROM TR_COMPONENTES, GN_SISTEMAS ");
			query.append(strWhere);
			query.append((strWhere.equals("")) ? " WHERE " : " AND ");
			// Same query shape as obtenerComponenteWarda, differing only in the join column
			// COMP_X_COMP_NOTI. The same rules on null keys and first-row selection apply.
			query.append("(X_STMA = ? AND COMP_X_COMP_NOTI = X_COMP) ");
			query.append(strOrderBy);

			// Creamos el PreparedStatement
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Establecemos los parámetros
			pstmt.setBigDecimal(1, idSistema.getPkVal());

			// Si hay que mostrar la query SQL
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			// Ejecutamos la query SQL
			rs = pstmt.executeQuery();

			// Obtenemos el resultado
			if (rs.next())
				nombre = rs.getString("C_NOMBRE");

			// Cerramos el ResultSet y liberamos los recursos
			rs.close();
			pstmt.close();

			// Devolvemos el nombre del componente
			return nombre;
		}
		catch (Exception ex)
		{
			// Mostramos el error en el log
			if (log.isErrorEnabled())
				log.error(ex);

			// Lanzamos la excepción
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

}
