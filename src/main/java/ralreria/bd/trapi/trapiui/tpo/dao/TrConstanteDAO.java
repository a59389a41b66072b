package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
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
import ralreria.bd.trapi.tpo.TrConstante;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Este objeto se encarga de realizar las operaciones de selección de
 * objetos de la clase "TrConstante".
 */
public final class TrConstanteDAO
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
	public TrConstanteDAO(Conexion _conexion)
	{
		// Inicializamos la conexión
		conexion = _conexion;
	}

	/**
	 * Obtiene las constantes del sistema con el código especificado y cumpliendo con
	 * los filtros establecidos.
	 *
	 * @param idStma Código del sistema al que pertenece.
	 * @param idCte Código de la constante.
	 * @param where Cláusula WHERE.
	 * @param orderBy Cláusula ORDER BY.
	 *
	 * @return Constantes obtenidas.
	 *
	 * @exception TrException Cuando se produce algún error.
	 */
	public TrConstante[] obtenerConstante(TpoPK idStma, String idCte, ClausulaWhere where,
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
		String strWhere = "";
		String strOrderBy = "";
		TrConstante[] arrayCtes = null;

		// Definimos el nombre del método
		final String METHOD_NAME = "obtenerConstante(String, ClausulaWhere, ClausulaOrderBy)";

		// Si las trazas están a nivel info
		if (log.isInfoEnabled())
		{
			// Mostramos el mensaje
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

			// Creamos un StringBuffer para imprimir los parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idCte : ").append(idCte);
			sb.append("idStma : ").append(idStma);

			// Mostramos los parámetros
			log.info(sb.toString(), METHOD_NAME);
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
			StringBuffer query = new StringBuffer("SELECT C_CONSTANTE, ");
			query.append("D_CONSTANTE, ");
			query.append("V_CONSTANTE, ");
			query.append("STMA_X_STMA, ");
			query.append("X_STMA, ");
			query.append("C_SISTEMA, ");
			query.append("D_SISTEMA ");
			query.append("FROM TR_CONSTANTES, ");
			query.append("GN_SISTEMAS ");
			query.append(strWhere);
			// A non-empty generated filter is taken to carry its own WHERE, so these conditions
			// are joined to it with AND.
			query.append((strWhere.equals("")) ? " WHERE " : " AND ");
			// Each filter is optional. A null constant code or system key makes its "? IS NULL"
			// test true, which drops that filter.
			query.append("(C_CONSTANTE = ? OR ? IS NULL) ");
			query.append("AND (STMA_X_STMA = ? OR ? IS NULL) ");
			// This join ties each constant to its own system row. Without it every constant would
			// pair with every system.
			query.append("AND STMA_X_STMA = X_STMA ");
			query.append(strOrderBy);

			// Creamos el PreparedStatement
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Establecemos los parámetros de la query SQL
			pstmt.setString(1, idCte);
			// Placeholders 1 and 2 take the constant code, 3 and 4 the system key. The binding
			// order must follow the query text.
			pstmt.setString(2, idCte);
			// A null idStma binds SQL NULL, which turns the system filter off rather than failing.
			pstmt.setBigDecimal(3, (idStma != null) ? idStma.getPkVal() : null);
			pstmt.setBigDecimal(4, (idStma != null) ? idStma.getPkVal() : null);

			// Si hay que mostrar la query SQL
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			// Ejecutamos la query SQL
			rs = pstmt.executeQuery();

			// Mientras queden resultados
			while (rs.next())
			{
				// Creamos la constante
				TrConstante constantes = new TrConstante();
				constantes.setCODCONSTANTE(rs.getString("C_CONSTANTE"));
				constantes.setDESCRIPCION(rs.getString("D_CONSTANTE"));
				constantes.setVALOR(rs.getString("V_CONSTANTE"));

				// Añadimos el sistema
				TrSistema stma = new TrSistema();
				// Because of the join, STMA_X_STMA equals X_STMA, so either column gives the
				// system key.
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
				constantes.setSTMA(stma);

				// Añadimos la constante a la lista
				lst.add(constantes);
			}

			// Cerramos el ResultSet y liberamos los recursos del PreparedStatement
			rs.close();
			pstmt.close();

			// Creamos el array de constantes
			arrayCtes = new TrConstante[lst.size()];
			// With no matching rows an empty array is returned, never null.
			arrayCtes = (TrConstante[])lst.toArray(arrayCtes);

			// Devolvemos el array obtenido
			return arrayCtes;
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
