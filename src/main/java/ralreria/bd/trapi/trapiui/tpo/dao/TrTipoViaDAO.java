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
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * La clase <CODE>TrTipoViaDAO</CODE> es la encargada
 * de seleccionar los datos desde la BD.
 */

public final class TrTipoViaDAO implements Serializable {

	/**
	* Conexion con la base de datos
	*/
	private Conexion conexion = null;


	/**
	* Log de Trapi-ui
	*/
	private Log log = new Log(this.getClass().getName());

	/**
	* Constructor
	* @param _conexion
	*/
	public TrTipoViaDAO(Conexion _conexion)
	{
		// Null is accepted here; each method checks it first and throws TrException.
		conexion = _conexion;
	} // fin de public TrTipoViaDAO(Conexion _conexion)


	/**
	* Este método se utiliza para confirmar si un determinado Tipo de Vía existe.
	* @param codTipoVia, código de tipo de vía.
	* @return <code>true</code> si el valor introducido existe. <code>false</code> en caso contrario.
	* @exception ralreria.exception.TrException
	*/

	public boolean existeTipoVia (String codTipoVia)
   	throws TrException
	{
		if (conexion == null) throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean existe = false;

		final String METHOD_NAME = "existeTipoVia(String)";

		if (log.isInfoEnabled())
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// Generación de parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("codTipoVia : ").append(codTipoVia);

			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{
			StringBuffer query = new StringBuffer("SELECT C_TIPO_VIA ");

			query.append(" FROM GN_TIPOS_VIA ");
			query.append(" WHERE C_TIPO_VIA = ? ");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// A null code binds SQL NULL, which equals no value, so existeTipoVia(null) returns
			// false.
			pstmt.setString(1, codTipoVia);
			if (log.isDebugEnabled())
			{
				// log.debug loguea con dos parámetros
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
			// Any matching row means the type exists; the remaining rows are not read.
			if (rs.next()) existe = true;
			rs.close();
			pstmt.close();
		}
		catch(Exception ex)
		{
			if (log.isErrorEnabled())
			{
				log.error(ex);
			}
			// Only the message is kept in the TrException; the stack trace goes to the error log
			// alone.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return existe;
	} // fin de boolean existeTipoVia (String codTipoVia) throws TrException


	/**
	* Este método se utiliza para obtener todos los Tipos de Vía.
	* @param codTipoVia, código de tipo de vía.
	* @param where Cláusula WHERE.
	* @param orderBy Cláusula ORDER BY.
	* @return Lista de todos los Tipos de Vía.
	* @exception ralreria.exception.TrException
	*/
	public TrTipoVia[] obtenerTipoVia(String codTipoVia, ClausulaWhere where, ClausulaOrderBy orderBy)
			throws TrException
	{
		if (conexion == null) throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrTipoVia[] arrayVia = null;

		final String METHOD_NAME = "obtenerTipoVia(String, ClausulaWhere, ClausulaOrderBy)";

		if (log.isInfoEnabled())
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// Generación de parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("codTipoVia : ").append(codTipoVia);
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			StringBuffer query = new StringBuffer("SELECT C_TIPO_VIA, ");
			query.append("D_TIPO_VIA, ");
			query.append("C_NIWA, ");
			query.append("L_OBSOLETO ");
			query.append("FROM GN_TIPOS_VIA ");
			query.append(strWhere);
      	// The generated clause must be empty or a complete WHERE clause, because the code filter
      	// is joined to it with AND.
      	query.append((strWhere.equals("")) ? " WHERE " : " AND ");
			// Si el código es nulo no se filtra por él
			query.append ("(C_TIPO_VIA = ? OR ? IS NULL) ");
			// ORDER BY goes last, after the fixed filter.
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// The same code fills both placeholders, in the order of the two "?" in the filter. A
			// null code makes "? IS NULL" true and returns every type.
			pstmt.setString(1, codTipoVia);
			pstmt.setString(2, codTipoVia);
			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
			while(rs.next())
			{
				TrTipoVia tipoVia = new TrTipoVia();
				tipoVia.setCODTIPOVIA(rs.getString("C_TIPO_VIA"));
				tipoVia.setDESCRIPCION(rs.getString("D_TIPO_VIA"));
				tipoVia.setCODWANDA(rs.getString("C_NIWA"));
				tipoVia.setOBSOLETO(rs.getString("L_OBSOLETO"));
				lst.add(tipoVia);
			}

			rs.close();
			pstmt.close();

			// An empty result gives a zero-length array, never null.
			arrayVia = new TrTipoVia[lst.size()];
			arrayVia = (TrTipoVia[])lst.toArray(arrayVia);
		}
		catch(Exception ex)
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

		return arrayVia;
	} // fin de public TrTipoVia[] obtenerTipoVia(String codTipoVia, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException

} //fin de public final class TrTipoViaDAO implements Serializable
