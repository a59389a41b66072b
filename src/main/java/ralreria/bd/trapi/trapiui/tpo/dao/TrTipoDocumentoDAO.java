/*
 * Reads document types from TR_TIPOS_DOCUMENTOS into TrTipoDocumento objects through the Conexion
 * kept since construction. The query method joins a caller-built WHERE and ORDER BY with a filter
 * on the X_TIDO key, binds the key twice, and maps each row, including a nested TrSistema that
 * carries only its key and a template read as bytes. Any failure is logged and rethrown as
 * TrException with the original message, and the statement and result set are closed in finally.
 */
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
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO para los Tipos de Documento
 * para la aplicación interactiva.
 * (i.e. todos los métodos son relativos a operaciones sobre la BD que serán usadas
 * desde una aplicación iterativa -APIs- y no al revés. Por ejemplo 
 * el método <i>obtenerTipoDocumento</i> que busca un Tipo de Documento
 * según los parámetros que se pasan como entrada).
 *  
 */
public final class TrTipoDocumentoDAO implements Serializable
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
	public TrTipoDocumentoDAO (Conexion _conexion) 
	{
		// The connection is stored without a check, so a null one is only reported when a query
		// method runs.
		conexion = _conexion;
	}
	
	
	public TrTipoDocumento[] obtenerTipoDocumento (TpoPK idTipDoc,ClausulaWhere where,ClausulaOrderBy orderBy) throws TrException
	{		
		// Checked before anything else, so a lost connection fails before any SQL is built or
		// logged.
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
		TrTipoDocumento[] arrayTipDoc = (TrTipoDocumento[]) null;
		
		// A null key is replaced by an empty TpoPK so the getPkVal calls when binding have an
		// object to call on.
		if (idTipDoc == null)
		{
			idTipDoc = new TpoPK();
		}
		
		final String METHOD_NAME = "obtenerTipoDocumento(TpoPK, ClausulaWhere, ClausulaOrderBy)";
	
		if ( log.isInfoEnabled() ) 
		{
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idTipDoc : ").append(idTipDoc);
			log.info(sb.toString(), METHOD_NAME);					
		}
		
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
			StringBuffer query = new StringBuffer("SELECT X_TIDO, ");
			query.append("T_ETIQUETA, ");
			query.append("C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("V_ENT_SAL, ");
			query.append("V_INC_GEN, ");
			query.append("L_MULTIPLE, ");
			query.append("T_AUXILIAR, ");
			query.append("L_FECHA_FIRMA, ");
			query.append("STMA_X_STMA, ");
			query.append("PLAN_X_PLAN, ");
			query.append("L_INFORMAR, ");
			query.append("L_ARCHIVABLE, ");
			query.append("L_VERSIONABLE, ");
			query.append("L_REUTILIZABLE, ");
			query.append("V_MODOGEN, ");
			query.append("L_FUSIONAR_VAR, ");
			query.append("L_FIRMA_DIGI, ");
			query.append("V_TIPO_FIRMA, ");
			query.append("L_REGISTRABLE, ");
			query.append("L_NOTIFICABLE, ");
			query.append("B_PLANTILLA, ");
			query.append("T_FORMATO, ");
			query.append("T_NOMB_FICHERO, ");
			query.append("L_OBSOLETO, ");
			query.append("C_NIWA ");
			query.append("FROM TR_TIPOS_DOCUMENTOS ");
										
			query.append(strWhere);									
			// The key filter must join whatever the generator produced. If it returned an empty
			// string, the query gets " WHERE (X_TIDO = ? OR ? IS NULL)". Otherwise the filter is
			// appended after the generated clause with AND.
			query.append((strWhere.equals(""))?" WHERE ":" AND ");
			// If the bound value is null, X_TIDO = NULL is never true but NULL IS NULL is, so
			// every row passes and only the caller's WHERE filters. For a value such as 5, only
			// the row with key 5 passes.
			query.append("(X_TIDO = ? OR ? IS NULL) ");
			query.append(strOrderBy);
					
			//Preparamos el SQL
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
			//Añadimos los parametros al select	
			pstmt.setBigDecimal(1,idTipDoc.getPkVal());			
			// Both placeholders must receive the same value, in this order, for the OR test above
			// to work.
			pstmt.setBigDecimal(2,idTipDoc.getPkVal());			
			
			if ( log.isDebugEnabled() ) 
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
		
			//ejecutamos el SELECT
			rs = pstmt.executeQuery();
			
			while(rs.next()) 
			{ 
				TrTipoDocumento tipDoc = new TrTipoDocumento();
			
				tipDoc.setREFTIPODOC (new TpoPK (rs.getBigDecimal("X_TIDO")));
				tipDoc.setETIQUETA (rs.getString("T_ETIQUETA"));
				tipDoc.setNOMBRE (rs.getString("C_NOMBRE"));				
				tipDoc.setDESCRIPCION (rs.getString("D_DESCRIPCION"));
				tipDoc.setENTRADASALIDA (rs.getString("V_ENT_SAL"));
				tipDoc.setINCGEN (rs.getString("V_INC_GEN"));														
				tipDoc.setMULTIPLE (rs.getString("L_MULTIPLE"));								
				tipDoc.setTEXTOAUXILIAR (rs.getString("T_AUXILIAR"));
				
				// Only the system key is filled in. The rest of TrSistema is left as the default
				// constructor sets it, since no join brings its columns.
				TrSistema stma = new TrSistema();			
				stma.setREFSTMA (new TpoPK (rs.getBigDecimal("STMA_X_STMA")));
				tipDoc.setSTMA (stma);								
				
				tipDoc.setINFORMAR (rs.getString("L_INFORMAR"));
				tipDoc.setVERSIONABLE(rs.getString("L_VERSIONABLE"));
				tipDoc.setREUTILIZABLE(rs.getString("L_REUTILIZABLE"));
				
				tipDoc.setMODOGEN(rs.getString("V_MODOGEN"));
				tipDoc.setFIRMADIGI(rs.getString("L_FIRMA_DIGI"));				
				tipDoc.setTIPOFIRMA(rs.getString("V_TIPO_FIRMA"));
				tipDoc.setREGISTRABLE(rs.getString("L_REGISTRABLE"));															
				tipDoc.setNOTIFICABLE(rs.getString("L_NOTIFICABLE"));	
				
				tipDoc.setFUSIONARVAR(rs.getString("L_FUSIONAR_VAR"));				
				// The B_PLANTILLA column is read as a binary stream and turned into a byte array
				// while the row is still current.
				tipDoc.setPLANTILLAOFFICE(TrUtil.InputStreamToByte(rs.getBinaryStream("B_PLANTILLA")));
				tipDoc.setFORMATO(rs.getString("T_FORMATO"));				
				tipDoc.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
				
				tipDoc.setOBSOLETO(rs.getString("L_OBSOLETO"));
				tipDoc.setCODWANDA(rs.getString("C_NIWA"));
				
				lst.add(tipDoc);
			}

			//cerrando		
			rs.close();
			pstmt.close(); 

			// Pre-sizing the array makes toArray fill this instance. A query with no rows returns
			// an empty array, not null.
			arrayTipDoc = new TrTipoDocumento[lst.size()];
			arrayTipDoc = (TrTipoDocumento[]) lst.toArray(arrayTipDoc);
			
			return  arrayTipDoc;		
		}
		catch (Exception ex)
		{
			if ( log.isErrorEnabled() ) 
			{
				log.error(ex);
			}
		
			// Only the message reaches the caller; the original exception type and stack are kept
			// only in the log.
			throw new TrException (ex.getMessage());
		}
		finally
		{
			// Runs on both paths, so the statement and result set are also released when an
			// exception skips the explicit closes.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	
		
	}
	
}
