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
import ralreria.bd.trapi.tpo.TrTipoIdentificador;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO para <code>ralreria.bd.trapi.trapiui.tpo.TrTipoIdentificador</code>
 * relacionados con la aplicación interactiva
 * (i.e. todos los métodos son relativos a operaciones sobre la BD que serán usadas
 * desde una aplicación iterativa -APIs- y no al revés. Por ejemplo 
 * el método <i>obtenerTipoIdentificador</i> que busca un Tipo Identificador
 * según los parámetros que se pasan como entrada).
 *  
 */
public final class TrTipoIdentificadorDAO implements Serializable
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
	public TrTipoIdentificadorDAO (Conexion _conexion) 
	{
		conexion = _conexion;
	}
	
	
	/** 
	 * Devuelve un array de tipos de identificadores obtenidos de la bd 
	 * de acuerdo con los parámetros pasados por parametro.
	 * @param where objeto con la información de las condiciones de búsqueda
	 * @param orderBy objeto con la información de la ordenación de la búsqueda
	 * @return array de Tipo Identificador
	 * @exception TrException lanzada si se produce algún error  
	 */	
	public TrTipoIdentificador[] obtenerTipoIdentificador (ClausulaWhere where,ClausulaOrderBy orderBy) throws TrException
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
		TrTipoIdentificador[] arrayIdent = (TrTipoIdentificador[]) null;
						
		final String METHOD_NAME = "obtenerTipoIdentificador(ClausulaWhere, ClausulaOrderBy)";
		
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
			StringBuffer query = new StringBuffer("SELECT C_ABREVIATURA, ");
			query.append("D_TIPO_IDENT, ");
			query.append("V_TIPO_IDENT, ");
			query.append("C_NIWA, ");
			query.append("L_OBSOLETO ");
			query.append("FROM GN_TIPOS_IDENTIFICADOR ");										
			// The generated where and order strings are appended verbatim in this order. If both
			// are empty, the select covers the whole table.
			query.append(strWhere);
			query.append(strOrderBy);				
		
			//Preparamos el SQL
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			if ( log.isDebugEnabled() ) 
			{
				// The cast matches the debug flag passed to createPreparedStatement, so both
				// checks must stay in step.
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
		
			//ejecutamos el SELECT
			rs = pstmt.executeQuery();
			
			while(rs.next()) 
			{ 
				TrTipoIdentificador tipoIdent = new TrTipoIdentificador();
			
				// No key column is selected from this table. C_ABREVIATURA is the only code
				// loaded, and it is stored as CODTIPOIDENT.
				tipoIdent.setCODTIPOIDENT (rs.getString("C_ABREVIATURA"));
				tipoIdent.setDESCRIPCION (rs.getString("D_TIPO_IDENT"));				
				tipoIdent.setTIPOIDENT (rs.getString("V_TIPO_IDENT"));								
				tipoIdent.setCODWANDA (rs.getString("C_NIWA"));								
				tipoIdent.setOBSOLETO (rs.getString("L_OBSOLETO"));
			
				lst.add(tipoIdent);
			}

			//cerrando		
			rs.close();
			pstmt.close(); 
			
			// When no rows match, this gives a zero-length array, never null.
			arrayIdent = new TrTipoIdentificador[lst.size()];
			arrayIdent = (TrTipoIdentificador[]) lst.toArray(arrayIdent);
			
			return  arrayIdent;
		}
		catch (Exception ex)
		{
			if ( log.isErrorEnabled() ) 
			{
				log.error(ex);
			}
		
			// Any failure, including one from the clause generators, reaches the caller as a
			// TrException with only the message. The full exception goes only to the error log.
			throw new TrException (ex.getMessage());
		}		
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
