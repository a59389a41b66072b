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
import ralreria.bd.trapi.tpo.TrFirma;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for table TR_FIRMAS. Each method first requires a connection. Any exception is
 * logged and rethrown as TrException, which carries only the original message.
 */
public final class TrFirmaDAO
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

public TrFirmaDAO(Conexion _conexion) 
{
	conexion = _conexion;

}  


/**
 * Crea una Firma en la Base de Datos
 * @param firma TrFirma -> El Objeto a insertar en la BD. Si se inserta,
 *						   se actualiza dicho objeto con su clave primaria.
 *
 * @return TpoPK Se devuelve la clave primaria
 */ 
public TpoPK insertarFirma ( TrFirma firma )
throws TrException
{
	if (conexion == null)
		throw new TrException("Se ha perdido la conexión");		

	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	
	//Identificador de la firma
	TpoPK idFirma = new TpoPK(BigDecimal.valueOf(0));
	String METHOD_NAME = "insertarFirma(TrFirma)";

	if (log.isInfoEnabled()) {
		
		log.info ( "Dentro del método " + METHOD_NAME, METHOD_NAME );
				
		StringBuffer sb = new StringBuffer("Parámetros :: ");
		sb.append( "firma : " ).append( firma );
		log.info ( sb.toString(), METHOD_NAME );
	}		

	try 
	{
		// Se obtiene primero el valor de la secuencia
		idFirma.setPkVal(conexion.obtenerValorSecuencia("TR_S_FIRM"));

		if (log.isDebugEnabled()) {
			 log.debug ( "Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_FIRM\")", METHOD_NAME );						
			log.debug ( "Valor de la secuencia: " + idFirma, METHOD_NAME );
		}			
				
		// Montamos la SQL
		StringBuffer query = new StringBuffer("INSERT INTO TR_FIRMAS ");
		query.append("(X_FIRM, B_FIRMA, USUA_C_USUARIO, T_FORMATO, T_NOMB_FICHERO) ");
		query.append("VALUES (?,?,?,?,?)");
			
		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());		
		pstmt.setBigDecimal(1,idFirma.getPkVal());
		pstmt.setBytes(2, firma.getFIRMA());
		pstmt.setString(3,firma.getUSUARIO());
		pstmt.setString(4, firma.getFORMATO());
		pstmt.setString(5, firma.getNOMBREFICHERO());
				
		// The cast happens only under the same debug check that was passed to
		// createPreparedStatement.
		if ( log.isDebugEnabled() )
			 log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
								
		int n = pstmt.executeUpdate();
		
		pstmt.close();	
				

		// The object gets its key only when a row was written. Otherwise the returned key is reset
		// to 0, and 0 is what the caller sees for "nothing inserted".
		if ( n > 0 )
		{
			if ( log.isDebugEnabled() )
				log.debug ( "return " + idFirma, METHOD_NAME );
			
			firma.setREFFIRMA(idFirma);			
			
			return idFirma; 					
		} else
			idFirma.setPkVal(BigDecimal.valueOf(0));
		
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
			log.debug ( "return " + idFirma, METHOD_NAME );
			
	return idFirma;

} // insertarFirma(TrFirma)

/**
 * Modifica una Firma en la Base de Datos
 * @param firma TrFirma -> El Objeto a actualizar en la BD
 *
 * @return int El numero de elementos actualizados
 */ 	
public int modificarFirma( TrFirma firma )
throws TrException
{
	if (conexion == null)
		throw new TrException("Se ha perdido la conexión");		

	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	
	int n = 0; //El número de filas modificadas
	
	String METHOD_NAME = "modificarFirma(TrFirma)";
	if (log.isInfoEnabled()) {
		
		log.info ( "Dentro del método " + METHOD_NAME, METHOD_NAME );
			
		StringBuffer sb = new StringBuffer("Parámetros :: ");
		sb.append( "firma : " ).append( firma );
		log.info ( sb.toString(), METHOD_NAME );
	}
	
	try 
	{
		StringBuffer query = new StringBuffer("UPDATE TR_FIRMAS ");         
		query.append("SET  B_FIRMA = ?, ");
		query.append("USUA_C_USUARIO = ?, ");
		query.append("T_FORMATO = ?,");
		query.append("T_NOMB_FICHERO = ? ");
		query.append("WHERE  X_FIRM = ?");			

		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());		
		pstmt.setBytes(1, firma.getFIRMA());
		pstmt.setString(2,firma.getUSUARIO());			
		pstmt.setString(3, firma.getFORMATO());
		pstmt.setString(4, firma.getNOMBREFICHERO());
		// The row is found by key alone, so getREFFIRMA must hold the stored key, as set by
		// insertarFirma or obtenerFirma. All four data columns are overwritten, B_FIRMA included.
		pstmt.setBigDecimal(5, firma.getREFFIRMA().getPkVal());			

		if ( log.isDebugEnabled() )
			 log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
			
		n = pstmt.executeUpdate();
			
		pstmt.close();						
		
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

	// A result of 0 means no row has that key.
	return n;
} // modificarFirma(TrFirma)

/**
 * Elimina una Firma en la Base de Datos
 * @param idFirma TpoPK -> La clave primaria de la Firma
 *
 * @return int El numero de elementos borrados
 */
public int eliminarFirma( TpoPK idFirma )
throws TrException
{
	if (conexion == null)
		throw new TrException("Se ha perdido la conexión");		

	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	
	int n = 0; //El número de filas borradas
	
	String METHOD_NAME = "eliminarFirma(TpoPK)";
	if (log.isInfoEnabled()) {
		
		log.info ( "Dentro del método " + METHOD_NAME, METHOD_NAME );
			
		StringBuffer sb = new StringBuffer("Parámetros :: ");
		sb.append( "idFirma : " ).append( idFirma );
		log.info ( sb.toString(), METHOD_NAME );
	}
	
	try 
	{
		StringBuffer query = new StringBuffer("DELETE FROM TR_FIRMAS ");
		
		query.append("WHERE X_FIRM = ?");			
		
		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());		
		// idFirma must not be null. If its value is null, X_FIRM = NULL matches no row and 0 is
		// returned.
		pstmt.setBigDecimal(1, idFirma.getPkVal());

	   	if ( log.isDebugEnabled() )
			 log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
			
		n = pstmt.executeUpdate();
		
		pstmt.close();	
		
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

	return n;
} // eliminarFirma(TpoPK)


/**
 * Obtiene TrFirma de la Base de Datos
 * @param idFirma TpoPK La clave primaria de la Firma
 * 		  where ClausulaWhere Clausula where
 * 		  orderBy ClausulaOrderBy Clausula order by
 *
 * @return Una coleccion de TrFirma de la BD, vacio en caso de que no haya nada.
 */
public TrFirma[] obtenerFirma( TpoPK idFirma, ClausulaWhere where, ClausulaOrderBy orderBy )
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
	TrFirma[] arrayFirmas = (TrFirma[])null;
		
	// An empty key stands in for null, so the key filter below still gets a value to bind.
	if(idFirma == null)
		idFirma = new TpoPK();
	
	String METHOD_NAME = "obtenerFirma(TpoPK, ClausulaWhere, ClausulaOrderBy)";
	if (log.isInfoEnabled()) {
		
		log.info ( "Dentro del método " + METHOD_NAME, METHOD_NAME );
	
		StringBuffer sb = new StringBuffer("Parámetros :: ");
		sb.append( "idFirma : " ).append( idFirma );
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

		StringBuffer query = new StringBuffer("SELECT X_FIRM, ");
		query.append("B_FIRMA, ");
		query.append("USUA_C_USUARIO, ");
		query.append("T_FORMATO, T_NOMB_FICHERO ");
		query.append("FROM TR_FIRMAS ");
		query.append(strWhere);
		// A non-empty generated clause is continued with AND, so it must already start with its
		// own WHERE.
		query.append((strWhere.equals("")?" WHERE ":" AND "));
		// The same value is bound to both markers, so a null key turns this filter off. Key 5
		// returns only X_FIRM = 5; a null key returns every row that passes the generated clause.
		query.append("(X_FIRM = ? OR ? IS NULL) ");
		// The ORDER BY text goes last, after the key filter, so it must be a whole clause or
		// empty.
		query.append(strOrderBy);
		
		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());		
		// Parameters 1 and 2 must always receive the same value for the optional filter to work.
		pstmt.setBigDecimal(1,(idFirma != null?idFirma.getPkVal():null));
		pstmt.setBigDecimal(2,(idFirma != null?idFirma.getPkVal():null));
			

		// Ejecutamos la select 
	   	if ( log.isDebugEnabled() )
			 log.debug ( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
					
		rs = pstmt.executeQuery();
				
		while(rs.next()) 
		{	
			// Obtenemos los valores de los campos en el recordset
			TrFirma firma = new TrFirma();
						
			firma.setREFFIRMA(new TpoPK(rs.getBigDecimal("X_FIRM")));
			 // B_FIRMA is read as a stream and copied fully into a byte array.
			 firma.setFIRMA(TrUtil.InputStreamToByte(rs.getBinaryStream("B_FIRMA")));
			firma.setUSUARIO(rs.getString("USUA_C_USUARIO"));
			firma.setFORMATO(rs.getString("T_FORMATO"));
			firma.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
			
			// Añadimos el registro a la lista
			lst.add(firma);         
		}
				
		rs.close();
		pstmt.close();
				
		// Pasamos la lista a Array
		arrayFirmas = new TrFirma[lst.size()];
		// When no row matches, the result is an empty array, not null.
		arrayFirmas = (TrFirma[])lst.toArray(arrayFirmas);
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
} // obtenerFirma(TpoPK, ClausulaWhere, ClausulaOrderBy)
}
