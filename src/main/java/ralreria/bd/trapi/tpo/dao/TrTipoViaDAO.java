/*
 * Maintains rows of GN_TIPOS_VIA, keyed by the text code C_TIPO_VIA, for TrTipoVia objects through
 * the Conexion given at construction. Besides full insert, update, delete and query, two methods
 * each overwrite a single column, C_NIWA or L_OBSOLETO, for one code. Every method checks the
 * Conexion first, logs its parameters at info level, and binds values into a parameterised
 * statement. Any exception is wrapped in a TrException, while RecursosBDUtil closes the statement
 * in finally.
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
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**  
* Clase TrTipoViaDAO
*/

public final class TrTipoViaDAO implements Serializable
{
	/**
	 * Checked at the start of every method, which then throws TrException before any SQL runs.
	 */
	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());
	
	public TrTipoViaDAO(Conexion _conexion)
	{
		conexion = _conexion;
	}
	
	/**
	 * Returns the code actually stored, which may have been generated here, or null when no row
	 * was inserted.
	 */
	public String insertarTipoVia(TrTipoVia tipoVia)
		throws TrException
	{
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String cod = null;		
		
		final String METHOD_NAME = "insertarTipoVia(TrTipoVia)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("tipoVia : ").append(tipoVia);
			log.info(sb.toString(), METHOD_NAME);	
		}
		
		try
		{
			StringBuffer query = new StringBuffer("INSERT INTO GN_TIPOS_VIA ");
			query.append("(C_TIPO_VIA, D_TIPO_VIA, C_NIWA, L_OBSOLETO) ");
			query.append("VALUES (?,?,?,?)");	
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
						
			// Sin código informado se toma el siguiente valor de la secuencia
			if (tipoVia.getCODTIPOVIA() == null)
			{				
				// A null code is replaced by the text form of the value from
				// obtenerValorSecuencia("GN_S_TIVA_ABREV"), so 12 becomes "12"; if that call
				// returns null, cod stays null and the INSERT runs with a null code.
				BigDecimal aux = conexion.obtenerValorSecuencia("GN_S_TIVA_ABREV");
				if (aux!= null) cod = aux.toString();
			}
			else
			{
				cod = tipoVia.getCODTIPOVIA();								
			}
			
			pstmt.setString(1, cod);
			pstmt.setString(2, tipoVia.getDESCRIPCION());
			pstmt.setString(3, tipoVia.getCODWANDA());
			// The obsolete flag goes through TrUtil.comprobarNulo with "N" as the fallback, the
			// same rule modificarTipoVia applies, so insert and full update treat a missing flag
			// alike.
			pstmt.setString(4, TrUtil.comprobarNulo(tipoVia.getOBSOLETO(), "N"));
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);		
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			
			if (n > 0)
			{				
				if (log.isDebugEnabled()) log.debug("return " + cod,METHOD_NAME);
				return(cod);		

			}
			else
			{
				if (log.isDebugEnabled()) log.debug("return null",METHOD_NAME);
				return(null);
			}
		}
		catch (Exception ex) {
			// Every exception, including SQL errors, becomes a TrException that carries only the
			// message.
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}		
		finally {
			// Runs on every path; null is passed for the ResultSet since the insert opens none.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	/**
	 * Rewrites description, C_NIWA and the obsolete flag for the row whose C_TIPO_VIA equals the
	 * object's code. The code is only the match key and cannot be changed here. Returns the row
	 * count, 0 when the code is unknown.
	 */
	public int modificarTipoVia(TrTipoVia tipoVia)
		throws TrException
	{
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();		
		PreparedStatement pstmt = null;
		
		final String METHOD_NAME = "modificarTipoVia(TrTipoVia)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("tipoVia : ").append(tipoVia);
			log.info(sb.toString(), METHOD_NAME);	
		}
		
		try
		{
			StringBuffer query = new StringBuffer("UPDATE GN_TIPOS_VIA  ");
			query.append("SET D_TIPO_VIA = ?, ");
			query.append("C_NIWA = ?, ");
			query.append("L_OBSOLETO = ? ");
			query.append("WHERE C_TIPO_VIA = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
			pstmt.setString(1, tipoVia.getDESCRIPCION());
			pstmt.setString(2, tipoVia.getCODWANDA());
			pstmt.setString(3, TrUtil.comprobarNulo(tipoVia.getOBSOLETO(), "N"));
			pstmt.setString(4, tipoVia.getCODTIPOVIA());
			
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);		
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}		
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	/**
	 * Deletes one code and returns the row count, 0 when it does not exist.
	 */
	public int eliminarTipoVia(String codTipoVia)
		throws TrException
	{
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();		
		PreparedStatement pstmt = null;
		
		final String METHOD_NAME = "eliminarTipoVia(String)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("codTipoVia : ").append(codTipoVia);
			log.info(sb.toString(), METHOD_NAME);	
		}
		
		try
		{
			StringBuffer query = new StringBuffer("DELETE FROM GN_TIPOS_VIA ");
			query.append("WHERE C_TIPO_VIA = ?");
						
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());        
			
			pstmt.setString(1, codTipoVia);
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);		
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}	
	
	/**
	 * Unlike the query in TrTipoRelacionDAO there is no join and no key object: codTipoVia is
	 * bound directly, and null selects every row that passes the generated where clause.
	 */
	public TrTipoVia[] obtenerTipoVia(String codTipoVia, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException
	{
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrTipoVia[] arrayVia = null;

		final String METHOD_NAME = "obtenerTipoVia(String, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("codTipoVia : ").append(codTipoVia);
			log.info(sb.toString(), METHOD_NAME);	
		}
		
		try
		{	
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
				
			StringBuffer query = new StringBuffer("SELECT C_TIPO_VIA, ");
			query.append("D_TIPO_VIA, ");
			query.append("C_NIWA, ");
			query.append("L_OBSOLETO ");
			query.append("FROM GN_TIPOS_VIA ");				
			query.append(strWhere);	
			// An empty generated clause means WHERE is still missing, so it is added here; a
			// non-empty one is extended with AND.
			query.append(strWhere.equals("")?" WHERE ":" AND ");
			// Example: code "CL" yields C_TIPO_VIA = 'CL' OR 'CL' IS NULL, matching only that
			// code; null yields null IS NULL, true for every row.
			query.append("(C_TIPO_VIA = ? OR ? IS NULL) ");
			query.append(strOrderBy);
				
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setString(1, codTipoVia);
			pstmt.setString(2, codTipoVia);				
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
			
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
			
			// Builds a typed array that is empty rather than null when nothing matched.
			arrayVia = new TrTipoVia[lst.size()];
			arrayVia = (TrTipoVia[])lst.toArray(arrayVia);			
		}
		catch(Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return arrayVia;
	}

	/**
	 * Overwrites only C_NIWA for one code, leaving description and obsolete flag untouched. The
	 * code is bound second because its placeholder follows the SET value. Returns the row count.
	 */
	public int actualizarCodWandaTipoVia(String idTipoVia, String codWanda)
		throws TrException
	{
		if (conexion==null)
			throw new TrException("Se ha perdido la conexión");
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		
		final String METHOD_NAME = "actualizarCodWandaTipoVia(TpoPK, String)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoVia : ").append(idTipoVia);
			sb.append("codWanda : ").append(codWanda);
			log.info(sb.toString(), METHOD_NAME);	
		}
		
		try
		{
			StringBuffer query = new StringBuffer("UPDATE GN_TIPOS_VIA ");
			query.append("SET  ");
			query.append("C_NIWA = ? ");						
			query.append("WHERE C_TIPO_VIA = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
						
			pstmt.setString(1, codWanda);
			pstmt.setString(2, idTipoVia);
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);		
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		}
		catch(Exception ex)
		{
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	/**
	 * Sets L_OBSOLETO for one code and returns the row count. Unlike insert and full update, the
	 * value is bound as given with no "N" fallback, so a null obsoleto is written as SQL NULL.
	 */
	public int actualizarObsoletoTipoVia(String idTipoVia, String obsoleto) throws TrException
	{
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		
		final String METHOD_NAME = "actualizarObsoletoTipoVia(idTipoCont, String)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoVia : ").append(idTipoVia);
			sb.append("obsoleto : ").append(obsoleto);
			log.info(sb.toString(), METHOD_NAME);	
		}
						
		try
		{
			StringBuffer query = new StringBuffer("UPDATE GN_TIPOS_VIA ");
			query.append("SET  ");
			query.append("L_OBSOLETO = ? ");			
			query.append("WHERE C_TIPO_VIA = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
			pstmt.setString(1, obsoleto);
			pstmt.setString(2, idTipoVia);
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);		
			
			int n = pstmt.executeUpdate();
			pstmt.close();			
			return n;
		}
		catch(Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}		
}
