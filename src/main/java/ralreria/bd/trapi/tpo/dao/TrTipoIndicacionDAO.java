/*
 * Reads and writes rows of the TR_TIPOS_INDICACION table over JDBC, turning each row into a
 * TrTipoIndicacion and back. Every public method follows the same path: it checks the shared
 * Conexion, takes its JDBC connection, builds the SQL in a StringBuffer, prepares it through
 * TrUtil.createPreparedStatement, binds the values, executes, and closes the statement (and result
 * set) in a finally block through RecursosBDUtil. Any exception inside that path is logged and
 * rethrown as a TrException that carries only the original message. Inserts draw their primary key
 * from the TR_S_TIIN sequence, and the two query overloads return arrays that are empty rather
 * than null when nothing matches.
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
import ralreria.bd.trapi.tpo.TrTipoIndicacion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * All methods share one Conexion and one Log. Callers get their results from return values and, on
 * a successful insert, from the key written back into the passed object.
 */
public final class TrTipoIndicacionDAO implements Serializable 
{
	/**
	 * Checked at the start of every method rather than in the constructor. A null value surfaces
	 * as a TrException on the first call, not at construction time.
	 */
	private Conexion conexion = null;

	private Log log = new Log(this.getClass().getName());


	/**
	 * Only stores the reference; the JDBC connection is fetched later, on each call, through
	 * conexion.getConexion().
	 */
	public TrTipoIndicacionDAO(Conexion _conexion)
	{
		this.conexion=_conexion;
	}


	/**
	 * Inserts one row and returns its new key. On success the same key is also set into tipoInd as
	 * REFTIPOIND. If the update count is zero, a key with value 0 is returned and tipoInd is left
	 * untouched.
	 */
	public TpoPK insertarTipoIndicacion(TrTipoIndicacion tipoInd) throws TrException
	{
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		BigDecimal aux=null;
		// Starts at zero so that the no-row path after the try block returns a zero key, not a
		// null one.
		TpoPK idTipInd=new TpoPK(BigDecimal.valueOf(0));
		StringBuffer query=null;		
		String METHOD_NAME ="insertarTipoIndicacion(TrTipoIndicacion)";

		if(conexion==null)
            throw new TrException("Se ha perdido la conexión");
        
		conn = conexion.getConexion();

		if (log.isInfoEnabled()) 
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("tipoInd : ").append(tipoInd);
			log.info(sb.toString(), METHOD_NAME);
		}

		try 
		{
			// The sequence value is taken before the INSERT runs. If the insert then fails or
			// writes no row, that value is consumed and not reused.
			idTipInd.setPkVal(conexion.obtenerValorSecuencia("TR_S_TIIN"));
			
			if (log.isDebugEnabled()) 
			{
				log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TIIN\")", METHOD_NAME);
                log.debug(new StringBuffer("Valor de la secuencia: ").append(idTipInd).toString(), METHOD_NAME);
            }
			
			query = new StringBuffer("INSERT INTO TR_TIPOS_INDICACION ");
			query.append("( X_TIIN, C_ABREVIATURA, D_TIPO_INDICA, C_NIWA, L_OBSOLETO) ");
			query.append("VALUES (?,?,?,?,?)");
			// The debug flag is passed on here because the debug logging below casts the statement
			// to LoggableStatement. That cast is made only under the same isDebugEnabled
			// condition.
			pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
		
			pstmt.setBigDecimal(1, idTipInd.getPkVal());
			String cod=null;
			// A missing abbreviation is replaced by the next TR_S_TIIN_ABREV value in decimal
			// text, so a sequence value of 42 stores "42". If the sequence call returns null, cod
			// stays null and the column is written as null.
			if (tipoInd.getABREVIATURA()==null)
			{
				aux = conexion.obtenerValorSecuencia("TR_S_TIIN_ABREV");
				if (aux != null)
					cod = aux.toString();
			}
			else
				cod = tipoInd.getABREVIATURA();



			pstmt.setString(2, cod);
			pstmt.setString(3, tipoInd.getDESCRIPCION());
			pstmt.setString(4, tipoInd.getCODWANDA());
			pstmt.setString(5, TrUtil.comprobarNulo(tipoInd.getOBSOLETO(), "N"));
			
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			
			int n=0;
			n=pstmt.executeUpdate();
			// Closed here on the success path. The finally block passes the same statement to
			// cerrarRecursos again.
			pstmt.close();
			// An update count above zero is the only signal of success; only in that case is the
			// key copied into tipoInd.
			if (n>0)
			{
				if (log.isDebugEnabled()) 
					log.debug(new StringBuffer("return ").append(idTipInd).toString(), METHOD_NAME);

				tipoInd.setREFTIPOIND(idTipInd);
				return idTipInd;
			}
			else
			{
				// Resetting the key to 0 tells the caller that no row was inserted, even though a
				// sequence value was drawn for it.
				idTipInd.setPkVal(BigDecimal.valueOf(0));
			}
		} 
        catch (Exception ex) {if (log.isErrorEnabled()) log.error(ex); throw new TrException(ex.getMessage());}
        finally {RecursosBDUtil.cerrarRecursos(pstmt, null);}

		if (log.isDebugEnabled()) 
			log.debug(new StringBuffer("return ").append(idTipInd).toString(), METHOD_NAME);
		
		return idTipInd;
	}



	
	/**
	 * Overwrites all four data columns of the row whose X_TIIN equals tipoInd's REFTIPOIND and
	 * returns the update count; 0 means no row has that key. Unlike insert, a null abbreviation is
	 * not filled from a sequence; it is written as given.
	 */
	public int modificarTipoIndicacion(TrTipoIndicacion tipoInd) throws TrException 
	{
		Connection conn=null;
		PreparedStatement pstmt=null;
		StringBuffer query=null;
		String METHOD_NAME ="modificarTipoIndicacion(TrTipoIndicacion)";
		
		if(conexion==null)
            throw new TrException("Se ha perdido la conexión");
        
		conn = conexion.getConexion();

		if (log.isInfoEnabled()) 
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("tipoInd : ").append(tipoInd);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try 
		{
			query = new StringBuffer("UPDATE TR_TIPOS_INDICACION ");
			query.append("SET C_ABREVIATURA = ?, ");
			query.append("D_TIPO_INDICA = ?, ");
			query.append("C_NIWA = ?, ");
			query.append("L_OBSOLETO = ? ");
			query.append("WHERE X_TIIN = ?");
			pstmt=TrUtil.createPreparedStatement(conn,query, log.isDebugEnabled());

			pstmt.setString(1, tipoInd.getABREVIATURA());
			pstmt.setString(2, tipoInd.getDESCRIPCION());
			pstmt.setString(3, tipoInd.getCODWANDA());
			pstmt.setString(4, TrUtil.comprobarNulo(tipoInd.getOBSOLETO(), "N"));
			// Requires REFTIPOIND to be set, for example from a prior insert or query; otherwise
			// getREFTIPOIND().getPkVal() fails before the update runs.
			pstmt.setBigDecimal(5, tipoInd.getREFTIPOIND().getPkVal());
			
			if (log.isDebugEnabled()) 
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			}
			
			int n=0;
			n=pstmt.executeUpdate();
			pstmt.close();
			return n;
		} 
		catch (Exception ex) {if (log.isErrorEnabled()) log.error(ex); throw new TrException(ex.getMessage());}
		finally {RecursosBDUtil.cerrarRecursos(pstmt, null);}
	}

	
	/**
	 * Deletes the row with the given key and returns the number of rows removed, which is 0 when
	 * the key does not exist.
	 */
	public int eliminarTipoIndicacion(TpoPK idTipoInd) throws TrException
	{
		Connection conn=null;
		PreparedStatement pstmt=null;
		StringBuffer query=null;
		String METHOD_NAME ="eliminarTipoIndicacion(TpoPK)";
		
		if(conexion==null)
            throw new TrException("Se ha perdido la conexión");
        
		conn = conexion.getConexion();

		if (log.isInfoEnabled()) 
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoInd : ").append(idTipoInd);
			log.info(sb.toString(), METHOD_NAME);
		}

		try 
		{
			query = new StringBuffer("DELETE FROM TR_TIPOS_INDICACION ");
			query.append("WHERE X_TIIN = ? ");

			pstmt=TrUtil.createPreparedStatement(conn,query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idTipoInd.getPkVal());
			
			if (log.isDebugEnabled()) 
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			
			int n=0;
			n=pstmt.executeUpdate();
			pstmt.close();
			return n;
		} 
		catch (Exception ex) {if (log.isErrorEnabled()) log.error(ex); throw new TrException(ex.getMessage());}
		finally {RecursosBDUtil.cerrarRecursos(pstmt, null);}
	}




	/**
	 * Returns every type row that matches the generated WHERE criteria and, when a key value is
	 * bound, only the row with that key. Rows are sorted by the generated ORDER BY.
	 */
	public TrTipoIndicacion[] obtenerTipoIndicacion(TpoPK idTipoInd, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException 
	{
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
        ArrayList lst=new ArrayList();
        StringBuffer query=null;
        String strWhere="";
        String strOrderBy = "";
        TrTipoIndicacion[] arrayTipoInd=null;
        
        // A null argument is replaced by an empty TpoPK so that getPkVal() can still be bound
        // below. If that value is null, the key condition matches every row.
        if(idTipoInd==null)
        	idTipoInd=new TpoPK();

		String METHOD_NAME ="obtenerTipoIndicacion(TpoPK, ClausulaWhere, ClausulaOrderBy)";

		if(conexion==null)
            throw new TrException("Se ha perdido la conexión");
        
		conn = conexion.getConexion();

		if (log.isInfoEnabled()) 
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoInd : ").append(idTipoInd);
			log.info(sb.toString(), METHOD_NAME);
		}

		try 
		{
			strWhere=GeneradorWhere.generarWhere(where);

			if (log.isDebugEnabled()) 
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			
			strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) 
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			
			query = new StringBuffer("SELECT X_TIIN, ");
			query.append("C_ABREVIATURA, ");
			query.append("D_TIPO_INDICA, ");
			query.append("C_NIWA, ");
			query.append("L_OBSOLETO ");
			query.append("FROM TR_TIPOS_INDICACION ");
			query.append(strWhere);
			// An empty string from generarWhere means no WHERE has been written yet, so the key
			// condition opens one; otherwise it is joined to the caller's criteria with AND.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Both placeholders receive the same value. With 7, the condition reads X_TIIN = 7 OR
			// 7 IS NULL, which keeps only key 7. With a null value, NULL IS NULL is true for every
			// row, so no key filter applies.
			query.append("(X_TIIN = ? OR ? IS NULL) ");
			query.append(strOrderBy);
			
			pstmt=TrUtil.createPreparedStatement(conn,query, log.isDebugEnabled());
			
			pstmt.setBigDecimal(1, idTipoInd.getPkVal());
			pstmt.setBigDecimal(2, idTipoInd.getPkVal());

			if (log.isDebugEnabled()) 
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			}				

			rs=pstmt.executeQuery();
			while(rs.next())
			{ 
	    		TrTipoIndicacion tipoInd=new TrTipoIndicacion();
	    
	    		tipoInd.setREFTIPOIND(new TpoPK(rs.getBigDecimal("X_TIIN")));
	    		tipoInd.setABREVIATURA(rs.getString("C_ABREVIATURA"));
	    		tipoInd.setDESCRIPCION(rs.getString("D_TIPO_INDICA"));
	    		tipoInd.setCODWANDA(rs.getString("C_NIWA"));
	    		tipoInd.setOBSOLETO(rs.getString("L_OBSOLETO"));
		
				lst.add(tipoInd);
			}
			rs.close();
			pstmt.close();
			// Sized from the list, so a query with no rows yields a zero-length array.
			arrayTipoInd=new TrTipoIndicacion[lst.size()];
			arrayTipoInd=(TrTipoIndicacion[])lst.toArray(arrayTipoInd);
			return arrayTipoInd;
		} 


		catch (Exception ex) {if (log.isErrorEnabled()) log.error(ex); throw new TrException(ex.getMessage());}
		finally {RecursosBDUtil.cerrarRecursos(pstmt, rs);}
	}


	/**
	 * Returns only types that are referenced from TR_INDICACIONES_FICHA rows whose evolution type
	 * exists in TR_TIPOS_EVOLUCIONES. The results can be narrowed optionally by type key and by
	 * evolution type (idDDP).
	 */
	public TrTipoIndicacion[] obtenerTipoIndicacion(TpoPK idTipoInd, TpoPK idDDP, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException 
	{
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
        ArrayList lst=new ArrayList();
        StringBuffer query=null;
        String strWhere="";
        String strOrderBy = "";
        TrTipoIndicacion[] arrayTipoInd=null;
        // Next placeholder position. It advances only for the filters actually added, so the bind
        // positions match the SQL text.
        int i = 1;

		String METHOD_NAME ="obtenerTipoIndicacion(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

		if(conexion==null)
            throw new TrException("Se ha perdido la conexión");
        
		conn = conexion.getConexion();

		if (log.isInfoEnabled()) 
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoInd : ").append(idTipoInd);
			log.info(sb.toString(), METHOD_NAME);
		}

		try 
		{
			strWhere=GeneradorWhere.generarWhere(where);

			if (log.isDebugEnabled()) 
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			
			strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) 
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);


			
			// DISTINCT collapses the duplicates that the join produces when one type is linked to
			// several ficha rows.
			query = new StringBuffer("SELECT DISTINCT X_TIIN, ");
			query.append("TR_TIPOS_INDICACION.C_ABREVIATURA, ");
			query.append("TR_TIPOS_INDICACION.D_TIPO_INDICA, ");
			query.append("TR_TIPOS_INDICACION.C_NIWA, ");
			query.append("TR_TIPOS_INDICACION.L_OBSOLETO ");
			query.append("FROM TR_TIPOS_INDICACION ");
			query.append(",TR_INDICACIONES_FICHA ");
			query.append(",TR_TIPOS_EVOLUCIONES ");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// These join conditions are always added. A type with no ficha row, or whose ficha
			// rows point to a missing evolution type, is never returned by this overload.
			query.append(" TR_TIPOS_INDICACION.X_TIIN = TR_INDICACIONES_FICHA.TIIN_X_TIIN ");
			query.append("AND TR_TIPOS_EVOLUCIONES.X_TIEV = TR_INDICACIONES_FICHA.TIEV_X_TIEV ");
			// Filters are appended only for non-null arguments, and the binds below follow the
			// same order. If only idDDP is given, its value goes to position 1.
			if (idTipoInd != null)
				query.append("AND X_TIIN = ? ");
			if (idDDP != null)
				query.append(" AND TR_INDICACIONES_FICHA.TIEV_X_TIEV = ? ");
			query.append(strOrderBy);

			
			pstmt=TrUtil.createPreparedStatement(conn,query, log.isDebugEnabled());
			
			if (idTipoInd != null)
				pstmt.setBigDecimal(i++, idTipoInd.getPkVal());
			if (idDDP != null)
				pstmt.setBigDecimal(i++, idDDP.getPkVal());


			if (log.isDebugEnabled()) 
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			}				

			rs=pstmt.executeQuery();
			while(rs.next())
			{ 
	    		TrTipoIndicacion tipoInd=new TrTipoIndicacion();
	    
	    		tipoInd.setREFTIPOIND(new TpoPK(rs.getBigDecimal("X_TIIN")));
	    		tipoInd.setABREVIATURA(rs.getString("C_ABREVIATURA"));
	    		tipoInd.setDESCRIPCION(rs.getString("D_TIPO_INDICA"));
	    		tipoInd.setCODWANDA(rs.getString("C_NIWA"));
	    		tipoInd.setOBSOLETO(rs.getString("L_OBSOLETO"));
		
				lst.add(tipoInd);
			}
			rs.close();
			pstmt.close();
			arrayTipoInd=new TrTipoIndicacion[lst.size()];
			arrayTipoInd=(TrTipoIndicacion[])lst.toArray(arrayTipoInd);
			return arrayTipoInd;
		} 


		catch (Exception ex) {if (log.isErrorEnabled()) log.error(ex); throw new TrException(ex.getMessage());}
		finally {RecursosBDUtil.cerrarRecursos(pstmt, rs);}
	}


	/**
	 * Changes only C_NIWA of the row with the given key and returns the update count. codWanda is
	 * bound exactly as passed, null included.
	 */
	public int actualizarCodWandaTipoIndicacion(TpoPK idTipoInd, String codWanda) throws TrException 
	{
		Connection conn=null;
		PreparedStatement pstmt=null;
		StringBuffer query=null;
		String METHOD_NAME ="actualizarCodWandaTipoIndicacion(TpoPK, String)";

		if(conexion==null)
            throw new TrException("Se ha perdido la conexión");
        
		conn = conexion.getConexion();

		if (log.isInfoEnabled()) 
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoInd : ").append(idTipoInd);
			sb.append("codWanda : ").append(codWanda);
			log.info(sb.toString(), METHOD_NAME);
		}

		try 
		{
			query = new StringBuffer("UPDATE TR_TIPOS_INDICACION ");
			query.append("SET  ");
			query.append("C_NIWA = ? ");
			query.append("WHERE X_TIIN = ?");
			pstmt=TrUtil.createPreparedStatement(conn,query, log.isDebugEnabled());

			pstmt.setString(1, codWanda);
			pstmt.setBigDecimal(2, idTipoInd.getPkVal());
			
			if (log.isDebugEnabled()) 
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			}
			
			int n=0;
			n=pstmt.executeUpdate();
			pstmt.close();
			return n;
		} 
		catch (Exception ex) {if (log.isErrorEnabled()) log.error(ex); throw new TrException(ex.getMessage());}
		finally {RecursosBDUtil.cerrarRecursos(pstmt, null);}
	}	
	

	/**
	 * Changes only L_OBSOLETO of the row with the given key and returns the update count. The
	 * value is bound as passed, without the TrUtil.comprobarNulo step with "N" used by insert and
	 * modify.
	 */
	public int actualizarObsoletoTipoIndicacion(TpoPK idTipoInd, String obsoleto) throws TrException 
	{
		Connection conn=null;
		PreparedStatement pstmt=null;
		StringBuffer query=null;
		String METHOD_NAME ="actualizarObsoletoTipoIndicacion(idTipoCont, String)";

		if(conexion==null)
            throw new TrException("Se ha perdido la conexión");
        
		conn = conexion.getConexion();

		if (log.isInfoEnabled()) 
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoInd : ").append(idTipoInd);
			sb.append("obsoleto : ").append(obsoleto);
			log.info(sb.toString(), METHOD_NAME);
		}

		try 
		{
			query = new StringBuffer("UPDATE TR_TIPOS_INDICACION ");
			query.append("SET  ");
			query.append("L_OBSOLETO = ? ");
			query.append("WHERE X_TIIN = ?");
						
			pstmt=TrUtil.createPreparedStatement(conn,query, log.isDebugEnabled());

			pstmt.setString(1, obsoleto);
			pstmt.setBigDecimal(2, idTipoInd.getPkVal());
			
			if (log.isDebugEnabled()) 
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			}
			
			
			int n=0;
			n=pstmt.executeUpdate();
			pstmt.close();
			return n;
		} 
		catch (Exception ex) {if (log.isErrorEnabled()) log.error(ex); throw new TrException(ex.getMessage());}
		finally {RecursosBDUtil.cerrarRecursos(pstmt, null);}
	}	
		
		

}
