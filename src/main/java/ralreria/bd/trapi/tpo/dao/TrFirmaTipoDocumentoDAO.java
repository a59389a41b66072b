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
import ralreria.bd.trapi.tpo.TrFirmaTipoDocumento;
import ralreria.bd.trapi.tpo.TrFirmanteDefinido;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for link table TR_FIRMAS_TIPDOCS. A row is identified by the pair TIDO_X_TIDO,
 * FIDE_X_FIDE, and no sequence is used. Every exception is logged and rethrown as TrException with
 * only its message.
 */
public final class TrFirmaTipoDocumentoDAO
     implements Serializable
{

/**
 * Conexion contra la Base de Datos
 *
 *
 */
private Conexion conexion = null;                            //Conexion para los accesos a la BD

/**
 * Objeto para los logs de TR
 */
private Log log = new Log(getClass().getName());

public TrFirmaTipoDocumentoDAO(Conexion _conexion) 
{
	conexion = _conexion;

}  


/**
 * Crea una Relación Tipo Documento - Firmante en la Base de Datos
 * @param firmaTipDoc TrFirmaTipoDocumento -> El Objeto a insertar en la BD
 * @param idTipDoc TpoPK
 * @param idFirDef TpoPK
 *
 * @return void Se rellena los identificadores en los parámetros
 */ 
public void insertarFirmaTipoDocumento ( TrFirmaTipoDocumento firmaTipDoc, 
										TpoPK idTipDoc,
										TpoPK idFirDef )
throws TrException
{
	if (conexion == null)
		throw new TrException("Se ha perdido la conexión");		

	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	
	// idTipDoc and idFirDef are output parameters and must not be null. They are set to 0 first,
	// so they read 0 unless a row is inserted.
	idTipDoc.setPkVal(new BigDecimal(0));
	idFirDef.setPkVal(new BigDecimal(0));

	String METHOD_NAME = "insertarFirmaTipoDocumento(TrFirmaTipoDocumento, TpoPK, TpoPK)";
	if (log.isInfoEnabled()) {
		
		log.info ( "Dentro del método " + METHOD_NAME, METHOD_NAME );
				
		StringBuffer sb = new StringBuffer("Parámetros :: ");
		sb.append( "firmaTipDoc : " ).append( firmaTipDoc );
		log.info ( sb.toString(), METHOD_NAME );
	}			
		
	try 
	{
		// Montamos la SQL
		StringBuffer query = new StringBuffer("INSERT INTO TR_FIRMAS_TIPDOCS ");
		query.append("(TIDO_X_TIDO, FIDE_X_FIDE, N_ORDEN, ");
		query.append("L_EDITABLE, T_ETIQUETA) ");
		query.append("VALUES (?,?,?,?,?)");
			
		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());		
		// The key columns come from the nested objects. TIPODOC, FIRMDEF and their key objects
		// must all be set, or the call ends in TrException.
		pstmt.setBigDecimal(1,firmaTipDoc.getTIPODOC().getREFTIPODOC().getPkVal());
		pstmt.setBigDecimal(2,firmaTipDoc.getFIRMDEF().getREFFIRMDEF().getPkVal());				
		pstmt.setInt(3, firmaTipDoc.getORDEN());
		// The update applies the same "N" default, so insert and update store L_EDITABLE alike.
		pstmt.setString(4,TrUtil.comprobarNulo(firmaTipDoc.getEDITABLE(), "N"));
		pstmt.setString(5, firmaTipDoc.getETIQUETA());
		
		if ( log.isDebugEnabled() )
			 log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
					
		int n = pstmt.executeUpdate();

		pstmt.close();
			
		// The output keys are copied only after a row is written. The caller can test for 0 to
		// detect that nothing was inserted.
		if ( n > 0 )
		{
			idTipDoc.setPkVal(firmaTipDoc.getTIPODOC().getREFTIPODOC().getPkVal());
			idFirDef.setPkVal(firmaTipDoc.getFIRMDEF().getREFFIRMDEF().getPkVal());				
		} 
	}
	catch(Exception ex) 
	{
		if ( log.isErrorEnabled() )
			log.error ( ex );
		
		throw new TrException(ex.getMessage());		
	}
	finally
	{
		RecursosBDUtil.cerrarRecursos(pstmt, null);
	}

	if ( log.isDebugEnabled() )
	{
		StringBuffer strOut = new StringBuffer("return ");
        strOut.append("idTipDoc : ").append(idTipDoc);
		strOut.append(" idFirDef : ").append(idFirDef);
		
		log.debug( strOut.toString() );
	}
		
	return;
} // insertarFirmaTipoDocumento(TrFirmaTipoDocumento, TpoPK, TpoPK)

/**
 * Modifica una Relación Tipo Documento - Firmante en la Base de Datos
 * @param firmaTipDoc TrFirmaTipoDocumento -> El Objeto a actualizar en la BD
 *
 * @return int El numero de elementos actualizados
 */ 	
public int modificarFirmaTipoDocumento( TrFirmaTipoDocumento firmaTipDoc )
throws TrException
{
	if (conexion == null)
		throw new TrException("Se ha perdido la conexión");		

	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;

	String METHOD_NAME = "modificarFirmaTipoDocumento(TrFirmaTipoDocumento)";
	if (log.isInfoEnabled()) {
		
		log.info ( "Dentro del método " + METHOD_NAME, METHOD_NAME );
			
		StringBuffer sb = new StringBuffer("Parámetros :: ");		
		sb.append( "firmaTipDoc : " ).append( firmaTipDoc );
		log.info ( sb.toString(), METHOD_NAME );
	}
	
	try 
	{
		StringBuffer query = new StringBuffer("UPDATE TR_FIRMAS_TIPDOCS ");         
		query.append("SET N_ORDEN = ? ,");
		query.append("L_EDITABLE  = ?, ");
		query.append("T_ETIQUETA  = ? ");		
		// The row is matched on both key columns, so this method cannot change the pair itself.
		// Relinking takes a delete plus an insert.
		query.append("WHERE TIDO_X_TIDO = ? ");
		query.append("AND FIDE_X_FIDE = ?");					

		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());		
		pstmt.setInt(1, firmaTipDoc.getORDEN());
		pstmt.setString(2,TrUtil.comprobarNulo(firmaTipDoc.getEDITABLE(), "N"));
		pstmt.setString(3, firmaTipDoc.getETIQUETA());
		pstmt.setBigDecimal(4, firmaTipDoc.getTIPODOC().getREFTIPODOC().getPkVal());			
		pstmt.setBigDecimal(5,firmaTipDoc.getFIRMDEF().getREFFIRMDEF().getPkVal());
			
		if ( log.isDebugEnabled() )
			 log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
							
		int n = pstmt.executeUpdate();

		pstmt.close();
	
		// A result of 0 means no row exists for that pair.
		return n; 
	}
	catch(Exception ex) 
	{
		if ( log.isErrorEnabled() )
			log.error ( ex );
		
		throw new TrException(ex.getMessage());
	}
	finally
	{
		RecursosBDUtil.cerrarRecursos(pstmt, null);
	}
} // modificarFirmaTipoDocumento(TrFirmaTipoDocumento)

/**
 * Elimina una Relación Tipo Documento - Firmante en la Base de Datos
 * @param idTipdoc TpoPK -> La clave primaria del Tipo de Documento
 * @param idFirDef TpoPK -> La clave primaria del Firmante
 *
 * @return int El numero de elementos borrados
 */
public int eliminarFirmaTipoDocumento( TpoPK idTipdoc, TpoPK idFirDef )
throws TrException
{
	if (conexion == null)
		throw new TrException("Se ha perdido la conexión");		

	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;

	String METHOD_NAME = "eliminarFirmaTipoDocumento(TpoPK, TpoPK)";
	if (log.isInfoEnabled()) {
		
		log.info ( "Dentro del método " + METHOD_NAME, METHOD_NAME );
			
		StringBuffer sb = new StringBuffer("Parámetros :: ");		
		sb.append( "idTipdoc : " ).append( idTipdoc );
		sb.append( "idFirDef : " ).append( idFirDef );
		log.info ( sb.toString(), METHOD_NAME );
	}
	
	try 
	{
		StringBuffer query = new StringBuffer("DELETE FROM TR_FIRMAS_TIPDOCS ");
		query.append("WHERE TIDO_X_TIDO = ? ");
		query.append("AND FIDE_X_FIDE = ?");			

		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());		
		// Both keys are required. A null argument fails here and is reported as TrException.
		pstmt.setBigDecimal(1, idTipdoc.getPkVal());
		pstmt.setBigDecimal(2, idFirDef.getPkVal());

		if ( log.isDebugEnabled() )
			 log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
					
		int n = pstmt.executeUpdate();

		pstmt.close();
	
		return n;
	}
	catch(Exception ex) 
	{
		if ( log.isErrorEnabled() )
			log.error ( ex );
		
		throw new TrException(ex.getMessage());
	}
	finally
	{
		RecursosBDUtil.cerrarRecursos(pstmt, null);
	}
} // eliminarFirmaTipoDocumento(TpoPK, TpoPK)

/**
 * Obtiene TrFirmaTipoDocumento de la Base de Datos
 * @param idTipDoc TpoPK La clave primaria del Tipo de Documento
 * @param idFirDef TpoPK La clave primaria del Firmante
 * 		  where ClausulaWhere Clausula where
 * 		  orderBy ClausulaOrderBy Clausula order by
 *
 * @return Una coleccion de TrFirmaTipoDocumento de la BD, vacio en caso de que no haya nada.
 */
public TrFirmaTipoDocumento[] obtenerFirmaTipoDocumento( TpoPK idTipDoc, 
															TpoPK idFirDef, 
															ClausulaWhere where, 
															ClausulaOrderBy orderBy )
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
	// Valores devueltos por la consulta
	TrFirmaTipoDocumento[] arrayFirmas = (TrFirmaTipoDocumento[])null;
		
	// Each null key is replaced on its own, so each of the two filters below can be switched off
	// independently.
	if(idTipDoc == null)
		idTipDoc = new TpoPK();
	
	if (idFirDef == null)
		idFirDef = new TpoPK();


	String METHOD_NAME = "obtenerFirmaTipoDocumento(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
	if (log.isInfoEnabled()) {
		
		log.info ( "Dentro del método " + METHOD_NAME, METHOD_NAME );
		
		StringBuffer sb = new StringBuffer("Parámetros :: ");		
		sb.append( "idTipDoc : " ).append( idTipDoc );
		sb.append( "idFirDef : " ).append( idFirDef );
		log.info ( sb.toString(), METHOD_NAME );
	}			
	
	try 
	{
		strWhere = GeneradorWhere.generarWhere(where);
			
		if (log.isDebugEnabled())
			log.debug ( "Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME );
		
		strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

		if (log.isDebugEnabled())
			log.debug ( "Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME );

		StringBuffer query = new StringBuffer("SELECT TIDO_X_TIDO, ");
		query.append("FIDE_X_FIDE, ");
		query.append("N_ORDEN, ");
		query.append("L_EDITABLE, ");
		query.append("T_ETIQUETA ");
		query.append("FROM TR_FIRMAS_TIPDOCS ");
		query.append(strWhere);
		// A non-empty generated clause is continued with AND, so it must already start with WHERE.
		query.append((strWhere.equals("")?" WHERE ":" AND "));
		// The two filters are optional and independent. Document type 3 with a null signer key
		// returns every signer linked to type 3. Both keys null returns every row that passes the
		// generated clause.
		query.append("(TIDO_X_TIDO = ? OR ? IS NULL) ");
		query.append("AND (FIDE_X_FIDE = ? OR ? IS NULL) ");
		query.append(strOrderBy);
		
		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());		
		// Parameters go in pairs, 1-2 for the document type and 3-4 for the signer, in the order
		// of the markers.
		pstmt.setBigDecimal(1,idTipDoc.getPkVal());
		pstmt.setBigDecimal(2,idTipDoc.getPkVal());
		pstmt.setBigDecimal(3,idFirDef.getPkVal());
		pstmt.setBigDecimal(4,idFirDef.getPkVal());

		// Ejecutamos la select 
	   	if ( log.isDebugEnabled() )
			 log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
							
		rs = pstmt.executeQuery();
				
		while(rs.next()) 
		{	
			// Obtenemos los valores de los campos en el recordset
			TrFirmaTipoDocumento firmTipDoc = new TrFirmaTipoDocumento();
			TrTipoDocumento tipDoc = new TrTipoDocumento();
			// The document type and signer objects built here carry only their keys. None of their
			// other fields are loaded.
			tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("TIDO_X_TIDO")));
			firmTipDoc.setTIPODOC(tipDoc);
			TrFirmanteDefinido firmDef = new TrFirmanteDefinido();
			firmDef.setREFFIRMDEF(new TpoPK(rs.getBigDecimal("FIDE_X_FIDE")));
			firmTipDoc.setFIRMDEF(firmDef);
			// getInt returns 0 for SQL NULL, so a missing N_ORDEN comes back as 0.
			firmTipDoc.setORDEN(new Integer(rs.getInt("N_ORDEN")));
			firmTipDoc.setEDITABLE(rs.getString("L_EDITABLE"));
			firmTipDoc.setETIQUETA(rs.getString("T_ETIQUETA"));
			
			// Añadimos el registro a la lista
			lst.add(firmTipDoc);         
		}
				
		rs.close();
		pstmt.close();
				
		// Pasamos la lista a Array
		arrayFirmas = new TrFirmaTipoDocumento[lst.size()];
		// When no row matches, the result is an empty array, not null.
		arrayFirmas = (TrFirmaTipoDocumento[])lst.toArray(arrayFirmas);
	}
	catch(Exception ex) 
	{
		if ( log.isErrorEnabled() )
			log.error ( ex );

		throw new TrException(ex.getMessage());
	}
	finally
	{
		RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}

    return arrayFirmas;
} // obtenerFirmaTipoDocumento(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)
}
