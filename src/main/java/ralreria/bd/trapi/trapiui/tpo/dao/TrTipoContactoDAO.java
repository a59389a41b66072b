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
import ralreria.bd.trapi.tpo.TrTipoContacto;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO para <code>ralreria.bd.trapi.trapiui.tpo.TrTipoContacto</code>
 * relacionados con la aplicación interactiva 
 * (i.e. todos los métodos son relativos a operaciones sobre la BD que serán usadas
 * desde una aplicación iterativa -APIs- y no al revés. Por ejemplo 
 * el método <i>obtenerTipoContacto</i> que busca un Tipo Contacto
 * según los parámetros que se pasan como entrada).
 *  
 */
public final class TrTipoContactoDAO implements Serializable
{
	//Conexión con la bd.
	private Conexion conexion = null; 
	private Log log = new Log(this.getClass().getName());
	//---------------------------------------------------------------------
	//Constructores
	//---------------------------------------------------------------------
	/** 
	 * Constructor
	 * @param _conexion conexion a la base de datos
	 */
	public TrTipoContactoDAO (Conexion _conexion) 
	{
		conexion = _conexion;
	}
	
	/**
	 * Returns the contact types that match the given where and order clauses. With no rows the
	 * result is an empty array, never null.
	 */
	public TrTipoContacto[] obtenerTipoContacto (ClausulaWhere where,ClausulaOrderBy orderBy) throws TrException
	{		
		// Fails before touching the database if the DAO was built without a connection.
		if (conexion == null)
		{
			throw new TrException ("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null; 
		ResultSet rs = null; 
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrTipoContacto[] arrayTipoCont = (TrTipoContacto[]) null;
		
		final String METHOD_NAME = "obtenerTipoContacto( ClausulaWhere, ClausulaOrderBy)";
		
		try
		{
		 	strWhere = GeneradorWhere.generarWhere (where);
		 	
		 	if ( log.isDebugEnabled() ) 
			{
		 		log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}
		 	
		 	strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
		 	
		 	if ( log.isDebugEnabled() ) 
			{
		 		log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
			}
 	
		 	//examinamos las distintas restricciones (ClausulaWhere y ClausulaOrderBy) del objeto de la nomenclatura 
		 	//para crear la sql dinamicamente
			StringBuffer query = new StringBuffer("SELECT X_TCON, ");
			query.append("C_ABREVIATURA, ");
			query.append("D_TIPO_CONTACTO, ");			
			query.append("C_NIWA, ");			
			query.append("L_OBSOLETO ");
			query.append("FROM TR_TIPOS_CONTACTO ");										
			// The generated strings are appended verbatim, so the where clause must come before
			// the order clause.
			query.append(strWhere);
			query.append(strOrderBy);				
		
			//Preparamos el SQL
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			if ( log.isDebugEnabled() ) 
			{
				// The cast to LoggableStatement happens only under the same debug flag passed to
				// createPreparedStatement, so both checks must stay in step.
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
		
			//ejecutamos el SELECT
			rs = pstmt.executeQuery();
			
			while(rs.next()) 
			{ 
				TrTipoContacto tipoCont = new TrTipoContacto();
			
				tipoCont.setREFTIPOCONT (new TpoPK (rs.getBigDecimal("X_TCON")));
				tipoCont.setABREVIATURA (rs.getString("C_ABREVIATURA"));
				tipoCont.setDESCRIPCION (rs.getString("D_TIPO_CONTACTO"));				
				tipoCont.setCODWANDA (rs.getString("C_NIWA"));								
				tipoCont.setOBSOLETO (rs.getString("L_OBSOLETO"));
			
				lst.add(tipoCont);
			}

			//cerrando		
			rs.close();
			pstmt.close(); 
			
			// Sizing the array to the list lets toArray fill it with the element type kept, so the
			// cast holds.
			arrayTipoCont = new TrTipoContacto[lst.size()];
			arrayTipoCont = (TrTipoContacto[]) lst.toArray(arrayTipoCont);
			
			return  arrayTipoCont;
		}
		catch (Exception ex)
		{
			if ( log.isErrorEnabled() ) 
			{
				log.error(ex);
			}
		
			// Any failure, including one from the clause generators, reaches the caller as a
			// TrException carrying only the message. The full exception goes only to the error
			// log.
			throw new TrException (ex.getMessage());
		}		
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
	
	/** 
	 * Devuelve true si existe el TipoContacto con el identificador pasado por parámetro
	 * @param idTipoCont identificador en la bd
	 * @return true/false
	 * @exception TrException lanzada si se produce algún error  
	 */
	public boolean existeTipoContacto (TpoPK idTipoCont) throws TrException
	{
		if (conexion == null)
		{
			throw new TrException ("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null; 
		ResultSet rs = null;        
		boolean existe = false;        
		final String METHOD_NAME = "existeTipoContacto(TpoPK)";        
				
		if ( log.isInfoEnabled() ) 
		{               
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);               
			
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipoCont : ").append(idTipoCont);
			log.info(sb.toString(), METHOD_NAME);			
        }	        
		
		try
		{
			StringBuffer query =new StringBuffer("SELECT X_TCON ");            
			query.append(" FROM TR_TIPOS_CONTACTO ");

			// The key is the only bound parameter. A null idTipoCont is bound as SQL NULL, and
			// "X_TCON = NULL" never matches, so the method returns false instead of failing.
			query.append(" WHERE X_TCON = ? ");
				
			//Preparamos el SQL
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
			//Añadimos los parametros al select	
			pstmt.setBigDecimal(1,((idTipoCont != null)?idTipoCont.getPkVal():null));			
		
			if ( log.isDebugEnabled() ) 
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
		
			//ejecutamos el SELECT
			rs = pstmt.executeQuery();
			
            // Only the first row is checked, so one match or several both give true.
            if(rs.next()) 
            {
                existe = true;
            }
           
			//cerrando		
			rs.close();
			pstmt.close(); 
		
			return existe;			
		}
		catch (Exception ex)
		{
			if ( log.isErrorEnabled() ) 
			{
				log.error(ex);
			}
		
			throw new TrException (ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	
	}	
}
