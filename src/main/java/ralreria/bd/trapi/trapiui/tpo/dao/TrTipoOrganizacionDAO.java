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
import ralreria.bd.trapi.tpo.TrTipoOrganizacion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * La clase <CODE>TrTipoOrganizacionDAO</CODE> es la encargada
 * de seleccionar los datos desde la BD.
 */

public final class TrTipoOrganizacionDAO implements Serializable {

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
	public TrTipoOrganizacionDAO(Conexion _conexion)
	{
		// Null is accepted here; the method checks it first and throws TrException.
		conexion = _conexion;
	} // fin de public TrTipoOrganizacionDAO(Conexion _conexion)


	/**
	* Este método se utiliza para obtener todos los Tipos de Organizacion.
	* @param where Cláusula WHERE.
	* @param orderBy Cláusula ORDER BY.
	* @return Lista de todos los Tipos de Organización.
	*/

	public TrTipoOrganizacion[] obtenerTipoOrganizacion(ClausulaWhere where, ClausulaOrderBy orderBy)
			throws TrException
	{
		if (conexion == null) throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrTipoOrganizacion[] arrayOrgz = null;

		final String METHOD_NAME = "obtenerTipoOrganizacion(ClausulaWhere, ClausulaOrderBy)";

		try
		{
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);

			// No fixed filter is added, so the generated WHERE and ORDER BY are appended as they
			// come and no parameter is bound.
			StringBuffer query = new StringBuffer("SELECT C_TIPO_ORGZ, ");
			query.append("D_TIPO_ORGZ, ");
			query.append("L_VIGENTE ");
			query.append("FROM GN_TIPOS_ORGANIZACION ");
			query.append(strWhere);
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// The cast depends on the same debug flag that was passed to createPreparedStatement
			// just above.
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();
			while(rs.next())
			{
				TrTipoOrganizacion tipoOrgz = new TrTipoOrganizacion();
				tipoOrgz.setCODTIPOORGZ(rs.getString("C_TIPO_ORGZ"));
				tipoOrgz.setDESCRIPCION(rs.getString("D_TIPO_ORGZ"));
				tipoOrgz.setVIGENTE(rs.getString("L_VIGENTE"));
				lst.add(tipoOrgz);
			}

			rs.close();
			pstmt.close();

			// An empty result gives a zero-length array, never null.
			arrayOrgz = new TrTipoOrganizacion[lst.size()];
			arrayOrgz = (TrTipoOrganizacion[])lst.toArray(arrayOrgz);

		}
		catch(Exception ex)
		{
			if (log.isErrorEnabled())
			{
				log.error(ex);
			}
			// Only the message is carried; the cause's stack trace appears only in the error log.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return arrayOrgz;
	} // fin de public TrTipoOrganizacion[] obtenerTipoOrganizacion(ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException

} //fin de public final class TrTipoOrganizacionDAO implements Serializable
