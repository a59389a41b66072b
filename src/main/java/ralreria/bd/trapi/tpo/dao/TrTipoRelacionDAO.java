/*
 * Reads and writes rows of TR_TIPOS_RELACIONES for TrTipoRelacion objects through the Conexion
 * given at construction. Insert, update and delete bind the object's fields into parameterised
 * statements and return the new key or the affected row count. The query joins each row with
 * GN_SISTEMAS to fill a TrSistema inside every result. Every method checks the Conexion, logs its
 * parameters, builds, binds and runs the statement, wraps any exception in a TrException, and lets
 * RecursosBDUtil close resources in finally.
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
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoRelacion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**  
* Clase TrTipoRelacionDAO
*/

public final class TrTipoRelacionDAO implements Serializable
{
	/**
	 * Checked at the start of every method, which throws TrException before any SQL runs when it
	 * is null.
	 */
	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());
	
	public TrTipoRelacionDAO(Conexion _conexion)
	{
			conexion = _conexion;
	}
	
	/**
	 * The key comes from conexion.obtenerValorSecuencia("TR_S_TIRE") and is bound as X_TIRE, so
	 * the caller never supplies it; getSTMA().getREFSTMA() must be set. Example: if the sequence
	 * gives 57 and one row is inserted, a TpoPK holding 57 is returned and also stored in
	 * tipoRelacion; if no row is inserted, a TpoPK holding 0 comes back and the argument's key is
	 * untouched.
	 */
	public TpoPK insertarTipoRelacion(TrTipoRelacion tipoRelacion)
		throws TrException
	{
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TpoPK idTipRel = new TpoPK(BigDecimal.valueOf(0));
		
		final String METHOD_NAME = "insertarTipoRelacion(TrTipoRelacion)";
		if (log.isInfoEnabled())
		{
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("tipoRelacion : ").append(tipoRelacion);
			log.info(sb.toString(), METHOD_NAME);	
		}
		
		try
		{
			idTipRel.setPkVal(conexion.obtenerValorSecuencia("TR_S_TIRE"));
			if (log.isDebugEnabled())
			{
				log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TIRE\")", METHOD_NAME);
				log.debug("Valor de la secuencia: "+idTipRel, METHOD_NAME);
			}
			
			StringBuffer query = new StringBuffer("INSERT INTO TR_TIPOS_RELACIONES ");
			query.append("(X_TIRE, C_NOMBRE, D_DESCRIPCION, STMA_X_STMA) ");
			query.append("VALUES (?,?,?,?)");
						
			// The same debug flag guards the cast to LoggableStatement below, so that cast relies
			// on this call returning that type whenever debug logging is on.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	        
			pstmt.setBigDecimal(1, idTipRel.getPkVal());
			pstmt.setString(2, tipoRelacion.getNOMBRE());
			pstmt.setString(3, tipoRelacion.getDESCRIPCION());			
			pstmt.setBigDecimal(4, tipoRelacion.getSTMA().getREFSTMA().getPkVal());
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);		
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			
			if (n > 0)
			{
				if (log.isDebugEnabled()) log.debug("return " + idTipRel,METHOD_NAME);
				tipoRelacion.setREFTIPORELA(idTipRel);
				return idTipRel;
			}
			else
			{
				// Zero rows inserted: the value taken from the sequence is dropped and 0 is
				// returned as the no-insert marker.
				idTipRel.setPkVal(BigDecimal.valueOf(0));
			}
		}
		catch (Exception ex)
		{
			// Any failure, including an SQLException or a NullPointerException from an unset
			// field, is logged and rethrown as a TrException carrying only the message.
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally
		{
			// Runs on success and failure alike; the ResultSet argument is null because this
			// method opens none.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		if (log.isDebugEnabled())
			log.debug("return " + idTipRel,METHOD_NAME);
		return idTipRel;
	}
		 
	/**
	 * Updates name, description and system of the row whose X_TIRE equals the object's own key,
	 * and returns the row count, 0 when no row has that key; getSTMA().getREFSTMA() and
	 * getREFTIPORELA() must both be set.
	 */
	public int modificarTipoRelacion(TrTipoRelacion tipoRelacion)
		throws TrException
	{
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();		
		PreparedStatement pstmt = null;
		
		final String METHOD_NAME = "modificarTipoRelacion(TrTipoRelacion)";
		if (log.isInfoEnabled())
		{
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("tipoRelacion : ").append(tipoRelacion);
			log.info(sb.toString(), METHOD_NAME);	
		}
		try
		{
			StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_RELACIONES ");
			query.append("SET C_NOMBRE = ?, ");
			query.append("D_DESCRIPCION = ?, ");
			query.append("STMA_X_STMA = ? ");
			query.append("WHERE X_TIRE = ?");
						
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	        
			pstmt.setString(1, tipoRelacion.getNOMBRE());
			pstmt.setString(2, tipoRelacion.getDESCRIPCION());			
			pstmt.setBigDecimal(3, tipoRelacion.getSTMA().getREFSTMA().getPkVal());
			pstmt.setBigDecimal(4, tipoRelacion.getREFTIPORELA().getPkVal());

			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);		
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			
			return n;
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	/**
	 * Deletes by key and returns the row count; 0 means nothing matched.
	 */
	public int eliminarTipoRelacion(TpoPK idTipoRel)
		throws TrException
	{
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();		
		PreparedStatement pstmt = null;
		
		final String METHOD_NAME = "eliminarTipoRelacion(TpoPK)";
		if (log.isInfoEnabled())
		{
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoRel : ").append(idTipoRel);
			log.info(sb.toString(), METHOD_NAME);	
		}
		try
		{
			StringBuffer query = new StringBuffer("DELETE FROM TR_TIPOS_RELACIONES ");
			query.append("WHERE X_TIRE = ?");
						
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	        
			pstmt.setBigDecimal(1, idTipoRel.getPkVal());
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);		
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			
			return n;
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}	
	
	/**
	 * Returns the types matching the optional key, the caller's where clause and order, each
	 * paired with its system row.
	 */
	public TrTipoRelacion[] obtenerTipoRelacion(TpoPK idTipoRel, ClausulaWhere where,
												ClausulaOrderBy orderBy)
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
		TrTipoRelacion[] arrayTipRel = null;
		
		// Replaced so getPkVal can be called below; whenever the bound value is null the key
		// condition matches every row.
		if (idTipoRel==null)
			idTipoRel = new TpoPK();
		
		final String METHOD_NAME = "obtenerTipoRelacion(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled())
		{
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoRel : ").append(idTipoRel);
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
							
			StringBuffer query = new StringBuffer("SELECT X_TIRE, ");
			query.append("C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("STMA_X_STMA, ");
			query.append("X_STMA, ");
			query.append("C_SISTEMA, ");			
			query.append("D_SISTEMA ");
			query.append("FROM TR_TIPOS_RELACIONES, ");
			query.append("GN_SISTEMAS ");					
			query.append(strWhere);					
			// An empty generated clause means no WHERE exists yet, so one is started; otherwise
			// the fixed conditions are joined with AND.
			query.append(strWhere.equals("")?" WHERE ":" AND ");
			// The same key is bound to both placeholders. Example: key 57 gives X_TIRE = 57 OR 57
			// IS NULL, matching only row 57; a null key gives null IS NULL, true for every row.
			// STMA_X_STMA = X_STMA pairs each type with its system.
			query.append("(X_TIRE = ? OR ? IS NULL) AND ");
			query.append("STMA_X_STMA = X_STMA ");
			query.append(strOrderBy);
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idTipoRel.getPkVal());
			pstmt.setBigDecimal(2, idTipoRel.getPkVal());

			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);		
			
			rs = pstmt.executeQuery();				
			while(rs.next())
			{
				TrTipoRelacion tipRel = new TrTipoRelacion();
				tipRel.setREFTIPORELA(new TpoPK(rs.getBigDecimal("X_TIRE")));
				tipRel.setNOMBRE(rs.getString("C_NOMBRE"));
				tipRel.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				
				TrSistema stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
				
				tipRel.setSTMA(stma);
				
				lst.add(tipRel);		
			}
			rs.close();
			pstmt.close();
			
			// Sizing the array from the list lets toArray fill it in place, giving a typed array
			// of length 0, not null, when no rows were read.
			arrayTipRel = new TrTipoRelacion[lst.size()];
			arrayTipRel = (TrTipoRelacion[])lst.toArray(arrayTipRel);			
		}
		catch(Exception ex)
		{
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return arrayTipRel;
	}
}
