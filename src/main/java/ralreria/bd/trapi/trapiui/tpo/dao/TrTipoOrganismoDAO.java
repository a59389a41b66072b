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
import ralreria.bd.trapi.tpo.TrTipoOrganismo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * La clase <CODE>TrTipoOrganismoDAO</CODE> es la encargada de seleccionar los datos desde la BD.
 */

public final class TrTipoOrganismoDAO implements Serializable {

	/**
	* Conexion con la base de datos
	*/
	private Conexion conexion = null;

	/**
	* Log de Trapi-ui
	*/
	private Log log = new Log(this.getClass().getName());
	
	 /**Constructor de la clase. Recibe la conexión.
	 * @param _conexion Conexion de la clase
	 */
   public TrTipoOrganismoDAO(Conexion _conexion)
   {
      // Null is accepted here; every method checks it first and throws TrException instead of
      // using a missing connection.
      conexion = _conexion;
   } // fin de TrTipoOrganismoDAO(Conexion _conexion)


	/**
	* Este método se utiliza para confirmar si un determinado Tipo de Organismo existe.
	* @param idTipoOrg, id de Tipo de organismo.
	* @return <code>true</code> si el valor introducido existe. <code>false</code> en caso contrario. 
	* @exception ralreria.exception.TrException
	*/

	public boolean existeTipoOrganismo (TpoPK idTipoOrg)
   throws TrException
	{
		if (conexion == null) throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean existe = false;

		final String METHOD_NAME = "existeTipoOrganismo(TpoPK)";

		if (log.isInfoEnabled())
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// Generación de parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoOrg : ").append(idTipoOrg);

			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{
			StringBuffer query = new StringBuffer("SELECT X_TIOR ");
			
			query.append(" FROM GN_TIPOS_ORGANISMO ");
			query.append(" WHERE X_TIOR = ? ");
	
			// The debug flag passed here is the same one tested before the statement is cast to
			// LoggableStatement below; the two must stay in step.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// A null key binds SQL NULL, and X_TIOR = NULL matches no row, so a null argument
			// yields false.
			pstmt.setBigDecimal(1, (idTipoOrg != null) ? idTipoOrg.getPkVal() : null);
			if (log.isDebugEnabled())
			{
				// log.debug loguea con dos parámetros
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
			// One row is enough to confirm existence; any further rows are not read.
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
			// Only the message travels in the TrException; the cause's stack trace is kept only by
			// the error log above.
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return existe;
	} // fin de boolean existeTipoOrganismo (TpoPK idTipoOrg) throws TrException

	/**
	 *	Devuelve todos los Tipos de Organismo de la Base de Datos.
	 *	Este méetodo acepta una cláusula <code>WHERE</code> y una cláusula <code>ORDER BY</code>
	 *	como parámetros.
	 *	@param where Cláusula WHERE.
	 *	@param orderBy Cláusula ORDER BY.
	 *	@return Lista de todos los Tipo de organismo.
	 *	@exception ralreria.exception.TrException
	**/
   public TrTipoOrganismo[] obtenerTipoOrganismo (TpoPK idTipoOrg,
                                       ClausulaWhere where,
                                       ClausulaOrderBy orderBy)
   throws TrException
	{
		if (conexion == null) throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrTipoOrganismo[] arrayTipoOrg = null;

      // An empty key stands in for null so getPkVal can be called at the bind lines without a null
      // check.
      if (idTipoOrg == null) idTipoOrg = new TpoPK();

		final String METHOD_NAME = "obtenerTipoOrganismo(TpoPK, ClausulaWhere, ClausulaOrderBy)";

		if (log.isInfoEnabled())
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// Generación de parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoOrg : ").append(idTipoOrg);

			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",
														  METHOD_NAME);

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
			                                    METHOD_NAME);

			StringBuffer query = new StringBuffer("SELECT X_TIOR, ");
			query.append("C_ABREVIATURA, ");
			query.append("D_TIPO_ORGANISMO, ");
			query.append("C_NIWA, ");
			query.append("L_OBSOLETO ");
			query.append("FROM GN_TIPOS_ORGANISMO ");
			query.append(strWhere);
      	// The generated clause must be either empty or a complete WHERE clause, because the fixed
      	// filter is joined to it with AND.
      	query.append((strWhere.equals("")) ? " WHERE " : " AND ");  
			// Si el id es nulo no se filtra por él
			query.append("(X_TIOR = ? OR ? IS NULL) ");			
			// ORDER BY is appended last, after every filter, so that the statement stays valid
			// SQL.
			query.append(strOrderBy);
								
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Both placeholders take the same value. When it is null, "? IS NULL" is true and
			// every row passes; otherwise only the matching X_TIOR does.
			pstmt.setBigDecimal(1, idTipoOrg.getPkVal());
			pstmt.setBigDecimal(2, idTipoOrg.getPkVal());
			if (log.isDebugEnabled())
			{
				// log.debug loguea con dos parámetros
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();

			while(rs.next())
			{
				TrTipoOrganismo tipoOrg = new TrTipoOrganismo();
				tipoOrg.setREFTIPOORG(new TpoPK(rs.getBigDecimal("X_TIOR")));
				tipoOrg.setABREVIATURA(rs.getString("C_ABREVIATURA"));
				tipoOrg.setDESCRIPCION(rs.getString("D_TIPO_ORGANISMO"));
				tipoOrg.setCODWANDA(rs.getString("C_NIWA"));
				tipoOrg.setOBSOLETO(rs.getString("L_OBSOLETO"));
				lst.add(tipoOrg);
			}

			rs.close();
			pstmt.close();

			// An empty result gives a zero-length array, so on success the method never returns
			// null.
			arrayTipoOrg = new TrTipoOrganismo[lst.size()];
			arrayTipoOrg = (TrTipoOrganismo[])lst.toArray(arrayTipoOrg);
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

		return arrayTipoOrg;
	} //fin de TrTipoOrganismo[] obtenerTipoOrganismo (TpoPK idTipoOrg,ClausulaWhere where,ClausulaOrderBy orderBy) throws TrException

	/**
	 *	Devuelve todos los Tipos de Organismo vinculados a una unidad organica.
	 *	Este méetodo acepta una cláusula <code>WHERE</code> y una cláusula <code>ORDER BY</code>
	 *	como parámetros.
	 *	@param idTipoOrg
	 *	@param idDDP
	 *	@param where Cláusula WHERE.
	 *	@param orderBy Cláusula ORDER BY.
	 *	@return Lista de todos los Tipo de organismo -> TrTipoOrganismo[].
	 *	@exception ralreria.exception.TrException
	**/
   public TrTipoOrganismo[] obtenerTipoOrganismo (TpoPK idTipoOrg,
	 																TpoPK idDDP,
                                       ClausulaWhere where,
                                       ClausulaOrderBy orderBy)
   throws TrException
	{
		if (conexion == null) throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrTipoOrganismo[] arrayTipoOrg = null;

		final String METHOD_NAME = "obtenerTipoOrganismo(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

		if (log.isInfoEnabled())
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

			// Generación de parámetros
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoOrg : ").append(idTipoOrg);
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",
														  METHOD_NAME);

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
			                                    METHOD_NAME);

      	// Columns are qualified because three tables share the FROM, yet the rows below are still
      	// read by bare column name. DISTINCT collapses the repeats that occur when one type joins
      	// several evolution rows or matches more than one of the four unit columns.
      	StringBuffer query = new StringBuffer("SELECT DISTINCT GN_TIPOS_ORGANISMO.X_TIOR, ");
			query.append("GN_TIPOS_ORGANISMO.C_ABREVIATURA, ");
			query.append("GN_TIPOS_ORGANISMO.D_TIPO_ORGANISMO, ");
			query.append("GN_TIPOS_ORGANISMO.C_NIWA, ");
			query.append("GN_TIPOS_ORGANISMO.L_OBSOLETO ");
			query.append("FROM GN_TIPOS_ORGANISMO ");
			query.append(",GN_UNI_ORG ");
			query.append(",TR_TIPOS_EVOLUCIONES ");
			// The caller's clause comes before the join conditions, so its column names must be
			// unique across the three tables or qualified.
			query.append(strWhere);
      	query.append((strWhere.equals("")) ? " WHERE " : " AND ");

			query.append(" GN_TIPOS_ORGANISMO.X_TIOR = GN_UNI_ORG.TIOR_X_TIOR");
			
			query.append(" AND (GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG");
			query.append(" OR GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG_COMP");
			query.append(" OR GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG_RES");
			query.append(" OR GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG_TRAM)");
						
			// Unlike the other overload, a null argument drops the filter from the text instead of
			// binding NULL. Each placeholder appended here must be bound below in the same order.
			if (idTipoOrg != null) 
				query.append(" AND GN_TIPOS_ORGANISMO.X_TIOR = ? ");			
			
			if (idDDP != null) 
				query.append(" AND TR_TIPOS_EVOLUCIONES.X_TIEV = ? ");
						
			query.append(strOrderBy);
				
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// The placeholder index advances only for filters actually appended. For example, with
			// idTipoOrg null and idDDP set, idDDP binds at position 1.
			int i=1;
			
			if (idTipoOrg != null)
				pstmt.setBigDecimal(i++, idTipoOrg.getPkVal());
			
			if (idDDP != null)
				pstmt.setBigDecimal(i++, idDDP.getPkVal());					
				
			if (log.isDebugEnabled())
			{
				// log.debug loguea con dos parámetros
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
			
			while(rs.next())
			{
				TrTipoOrganismo tipoOrg = new TrTipoOrganismo();
				
				tipoOrg.setREFTIPOORG(new TpoPK(rs.getBigDecimal("X_TIOR")));
				tipoOrg.setABREVIATURA(rs.getString("C_ABREVIATURA"));
				tipoOrg.setDESCRIPCION(rs.getString("D_TIPO_ORGANISMO"));
				tipoOrg.setCODWANDA(rs.getString("C_NIWA"));
				tipoOrg.setOBSOLETO(rs.getString("L_OBSOLETO"));
				lst.add(tipoOrg);				
			}

			rs.close();
			pstmt.close();

			arrayTipoOrg = new TrTipoOrganismo[lst.size()];
			arrayTipoOrg = (TrTipoOrganismo[])lst.toArray(arrayTipoOrg);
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

		return arrayTipoOrg;
	} //fin de TrTipoOrganismo[] obtenerTipoOrganismo (..., ...) throws TrException

} //fin de public final class TrTipoOrganismoDAO implements Serializable
