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
import ralreria.bd.trapi.tpo.TrFirmanteDefinido;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * DAO para el TPO de Firmante Definido.
 */
public final class TrFirmanteDefinidoDAO implements Serializable {

    /** Conexion a la base de datos */
    private Conexion conexion = null;
    /** Para escribir en el logger */
    private Log log = new Log(this.getClass().getName());
	
    /**
     * Constructor
     * 
     * @param _conexion
     */
    public TrFirmanteDefinidoDAO(Conexion _conexion) {
	// A null connection is accepted here, and each method checks it on call and throws
	// TrException.
	conexion = _conexion;
    }
	
    /**
     * Inserta un objeto firmante definido en la base de datos.
     * 
     * @param firmanteDefinido
     * @return Devuelve el identificador del firmante definido 
     * ( el valor de la secuencia).
     * @exception TrException
     */
    public TpoPK insertarFirmanteDefinido(TrFirmanteDefinido firmanteDefinido)throws TrException {
		
	// Si la conexion es nula
	if (conexion == null) throw new TrException("Se ha perdido la conexión");
		
	// Definimos la conexion, el PreparedStatement y el ResultSet
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	// Identificador del firmante definido
	TpoPK idFirDef = new TpoPK(BigDecimal.valueOf(0));
		
	// Se loguea la entrada en el método
	final String METHOD_NAME = "insertarFirmanteDefinido(TrFirmanteDefinido)";
	if (log.isInfoEnabled()) {
	    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			
	    StringBuffer sb = new StringBuffer();
	    sb.append("Parámetros :: ");
	    sb.append("firmanteDefinido : ").append(firmanteDefinido);
			
	    log.info(sb.toString(), METHOD_NAME);
	}
		
	// The sequence value is fetched before the INSERT so that the same number is written as X_FIDE
	// and returned to the caller.
	try {
	    // Obtenemos el valor de la secuencia que se le asignará al identificador
	    idFirDef.setPkVal(conexion.obtenerValorSecuencia("TR_S_FIDE"));
	    if (log.isDebugEnabled()){
				
		log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_FIDE\")", METHOD_NAME);
		log.debug("Valor de la secuencia: " + idFirDef, METHOD_NAME);
	    }
			
	    // Insertamos el firmante definido
	    StringBuffer query = new StringBuffer();
	    query.append("INSERT INTO TR_FIRMANTES_DEFINIDOS ");
	    query.append("(X_FIDE, V_TIPO, ");					
	    query.append("TEDI_X_TEDI, FIDE_X_FIDE, PTUO_X_PUTR, ");
	    query.append("PTUO_X_UORG, F_INI_VIG, F_FIN_VIG) ");
	    query.append("VALUES  (?,?,?,?,?,?,?,?)");
							
	    // Configuramos el preparedStatement
	    // Generamos el preparedStatement
	    // Si se ejecuta en modo Debug sustituyo el statement
	    // por un loggablestatement que permite volcar la consulta realizada.
	    pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

	    // Bind indexes follow the INSERT column list: X_FIDE, V_TIPO, TEDI_X_TEDI, FIDE_X_FIDE,
	    // PTUO_X_PUTR, PTUO_X_UORG, F_INI_VIG, F_FIN_VIG. V_TIPO is passed through
	    // TrUtil.comprobarNulo with "P" as the fallback.
	    pstmt.setBigDecimal(1,idFirDef.getPkVal());
	    pstmt.setString(2, 
			    TrUtil.comprobarNulo(firmanteDefinido.getTIPO(),"P"));
	    // The text, work post and organism references are dereferenced without checks, so they
	    // must be set. A null here raises an exception that ends up as a TrException.
	    pstmt.setBigDecimal(3,
				firmanteDefinido.getTEXTODISPOSICION().getREFTEXTODISP().getPkVal());
	    // The substitute reference is optional, and a null object is written as SQL NULL.
	    if(firmanteDefinido.getREFDELEGSUST()!=null)
		pstmt.setBigDecimal(4,
				    firmanteDefinido.getREFDELEGSUST().getPkVal());
	    else
		pstmt.setBigDecimal(4, null);
	    pstmt.setString(5,
			    firmanteDefinido.getPTOTRABAJO().getCODPTOTRAB());
	    pstmt.setBigDecimal(6, 
				firmanteDefinido.getORGANISMO().getREFORGANISMO().getPkVal());
	    pstmt.setTimestamp(7,
			       	firmanteDefinido.getFECHAINIVIG());
	    pstmt.setTimestamp(8,
			       	firmanteDefinido.getFECHAFINVIG());
	
			
	    // Se loguea la sentencia a ejecutar (sólo en modo Debug)
	    if (log.isDebugEnabled())
		log.debug(((LoggableStatement)pstmt).getQueryString() , METHOD_NAME);
			
	    // Ejecutamos la consulta y almacenamos el número de registros modificados
	    int filasModif = pstmt.executeUpdate();

	    // Cerramos el preparedStatement
	    pstmt.close();
	    // Este código se ejecuta si se ha insertado correctamente
	    if( filasModif > 0 ){
					
		// The new key is stored back into the argument and returned only when the row count is
		// positive.
		if (log.isDebugEnabled())
		    log.debug("return " + idFirDef, METHOD_NAME);
	
		// Ponemos el valor de la pk
		firmanteDefinido.setREFFIRMDEF(idFirDef);
		// Devolvemos el identificador
		return idFirDef;		
	    }
	    else
		idFirDef.setPkVal(BigDecimal.valueOf(0));
				
	}catch(Exception ex){
	    if (log.isErrorEnabled())
		log.error(ex);

	    // Any failure, including a null argument, becomes a TrException carrying only the message
	    // text; the original exception is only logged.
	    throw new TrException(ex.getMessage());
	}finally{
	    RecursosBDUtil.cerrarRecursos(pstmt, null);
	}
	
	// Reached only when executeUpdate reported zero rows. The returned key then holds 0, which
	// tells the caller that nothing was inserted.
	if (log.isDebugEnabled())
	    log.debug("return " + idFirDef, METHOD_NAME);
	
	
	return idFirDef;
	
    }
	
    /**
     * Modifica un firmante definido de la base de datos.
     * 
     * @param firmanteDefinido
     * @return Devuelve el número de registros modificados.
     * @exception TrException
     */
    public int modificarFirmanteDefinido(TrFirmanteDefinido firmanteDefinido)throws TrException {
		
	// Si la conexion es nula
	if (conexion == null) throw new TrException("Se ha perdido la conexión");
		
	// Definimos la conexion y el PreparedStatement
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
		
	// Se loguea la entrada en el método
	final String METHOD_NAME = "modificarFirmanteDefinido(TrFirmanteDefinido)";
	if (log.isInfoEnabled()) {
	    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
						
	    StringBuffer sb = new StringBuffer();
	    sb.append("Parámetros :: ");
	    sb.append("firmanteDefinido : ").append(firmanteDefinido);

			
	    log.info(sb.toString(), METHOD_NAME);
	}
		
	try {
			
	    // Returns the row count, where 0 means no row has that X_FIDE and nothing changed.
	    StringBuffer query = new StringBuffer();
	    query.append("UPDATE TR_FIRMANTES_DEFINIDOS ");
	    query.append("SET V_TIPO = ?, ");
	    query.append("F_INI_VIG = ?, ");			
	    query.append("F_FIN_VIG = ?, ");
	    query.append("TEDI_X_TEDI = ?, ");
	    query.append("FIDE_X_FIDE = ?, ");
	    query.append("PTUO_X_PUTR = ?, ");
	    query.append("PTUO_X_UORG = ? ");	
	    query.append("WHERE  X_FIDE = ?");

	    // Configuramos el preparedStatement
	    // Generamos el preparedStatement
	    // Si se ejecuta en modo Debug sustituyo el statement
	    // por un loggablestatement que permite volcar la consulta realizada.
	    pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
				
	    // Bind indexes follow the SET order, which differs from the INSERT order: V_TIPO,
	    // F_INI_VIG, F_FIN_VIG, TEDI_X_TEDI, FIDE_X_FIDE, PTUO_X_PUTR, PTUO_X_UORG, then the key.
	    pstmt.setString(1, 
			    TrUtil.comprobarNulo(firmanteDefinido.getTIPO(),"P"));
	    pstmt.setTimestamp(2, 
			firmanteDefinido.getFECHAINIVIG());	    
	    pstmt.setTimestamp(3,
			       	firmanteDefinido.getFECHAFINVIG());
	    pstmt.setBigDecimal(4,
				firmanteDefinido.getTEXTODISPOSICION().getREFTEXTODISP().getPkVal());
	    if(firmanteDefinido.getREFDELEGSUST()!=null)
		pstmt.setBigDecimal(5,
				    firmanteDefinido.getREFDELEGSUST().getPkVal());
	    else
		pstmt.setBigDecimal(5, null);
	    pstmt.setString(6,
			    firmanteDefinido.getPTOTRABAJO().getCODPTOTRAB());
	    pstmt.setBigDecimal(7, 
				firmanteDefinido.getORGANISMO().getREFORGANISMO().getPkVal());		
	    // The key comes from getREFFIRMDEF(), which must be set, for example by
	    // insertarFirmanteDefinido.
	    pstmt.setBigDecimal(8,
				firmanteDefinido.getREFFIRMDEF().getPkVal());
			
	    // Se loguea la sentencia a ejecutar (sólo en modo Debug)
	    if (log.isDebugEnabled())
		log.debug(((LoggableStatement)pstmt).getQueryString() , METHOD_NAME);
			
	    // Ejecutamos la consulta y almacenamos el número de registros modificados
	    int filasModif = pstmt.executeUpdate();

	    // Cerramos el preparedStatement
	    pstmt.close();
						
	    // Devolvemos el número de registros modificados
	    return filasModif;
			
	}catch(Exception ex){
	    if (log.isErrorEnabled())
		log.error(ex);
	    throw new TrException(ex.getMessage());
	}finally{
	    RecursosBDUtil.cerrarRecursos(pstmt, null);
	}
    }
		
    /**
     * Elimina un firmante definido de la base de datos.
     * 
     * @param idFirDef
     * @return Devuelve el número de registros eliminados.
     * @exception TrException
     */
    public int eliminarFirmanteDefinido(TpoPK idFirDef)throws TrException{
		
	// Si la conexion es nula
	if (conexion == null) throw new TrException("Se ha perdido la conexión");
		
	// Definimos la conexion y el PreparedStatement
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
		
	// Se loguea la entrada en el método
	final String METHOD_NAME = "eliminarFirmanteDefinido(TpoPK)";
	if (log.isInfoEnabled()) {
	    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
						
	    StringBuffer sb = new StringBuffer();
	    sb.append("Parámetros :: ");
	    sb.append("idFirDef : ").append(idFirDef);
			
	    log.info(sb.toString(), METHOD_NAME);
	}
		
	try{
			
	    StringBuffer query = new StringBuffer();
	    // Returns 0 when no row has the given key. idFirDef must not be null.
	    query.append("DELETE FROM TR_FIRMANTES_DEFINIDOS ");
	    query.append("WHERE X_FIDE = ?");
		
	    // Configuramos el preparedStatement
	    // Generamos el preparedStatement
	    // Si se ejecuta en modo Debug sustituyo el statement
	    // por un loggablestatement que permite volcar la consulta realizada.
	    pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

	    // The debug dump below casts to LoggableStatement, which holds because
	    // createPreparedStatement received the same debug flag.
	    pstmt.setBigDecimal(1, idFirDef.getPkVal());
		
	    // Se loguea la sentencia a ejecutar (sólo en modo Debug)
	    if (log.isDebugEnabled())
		log.debug(((LoggableStatement)pstmt).getQueryString() , METHOD_NAME);
			
	    // Ejecutamos la consulta y almacenamos el número de registros eliminados
	    int filasModif = pstmt.executeUpdate();

	    // Cerramos el preparedStatement
	    pstmt.close();
						
	    // Devolvemos el número de registros eliminados
	    return filasModif;
			
	}catch(Exception ex){
	    if (log.isErrorEnabled())
		log.error(ex);
	    throw new TrException(ex.getMessage());
	}finally{
	    RecursosBDUtil.cerrarRecursos(pstmt, null);
	}
    }
	
    /**
     * Obtiene un array de firmante definido.
     * 
     * @param 	idFirDef
     * @param 	where
     * @param 	orderBy
     * @return 	Devuelve un array con todos los firmante definido.
     * @exception TrException
     */
    public TrFirmanteDefinido[] obtenerFirmanteDefinido(TpoPK idFirDef, ClausulaWhere where,
							ClausulaOrderBy orderBy)throws TrException {
		
	// Si la conexion es nula
	if (conexion == null) throw new TrException("Se ha perdido la conexión");
		
	// Definimos la conexion, el PreparedStatement y el ResultSet
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList lst = new ArrayList();
	String strWhere = "";
	String strOrderBy = "";
	// Stays null only if an exception is thrown. On success it is an array, zero-length when no
	// row matches.
	TrFirmanteDefinido[] arrayFirmDef = null;
		
	// Verificamos los parametros
	if (idFirDef == null) idFirDef = new TpoPK(); 
		
	// Se loguea la entrada en el método
	final String METHOD_NAME = "obtenerFirmanteDefinido(TpoPK, ClausulaWhere, ClausulaOrderBy)";
	// A null idFirDef has already been replaced by a new TpoPK, so getPkVal() can be called below.
	if (log.isInfoEnabled()) {
	    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
						
	    StringBuffer sb = new StringBuffer();
	    sb.append("Parámetros :: ");
	    sb.append("idFirDef : ").append(idFirDef);
			
	    log.info(sb.toString(), METHOD_NAME);
	}
		
	try {

	    // Generamos la cadena WHERE
	    strWhere = GeneradorWhere.generarWhere(where);
	    if (log.isDebugEnabled())
		log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			
	    // Generamos la cadena ORDER BY
	    strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			
	    if (log.isDebugEnabled())
		log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
			
	    // Creamos la sentencia Select
	    StringBuffer query = new StringBuffer();
	    query.append("SELECT X_FIDE, ");
	    query.append("V_TIPO, ");
	    query.append("F_INI_VIG, ");	    
	    query.append("F_FIN_VIG, ");
	    query.append("TEDI_X_TEDI, ");
	    query.append("FIDE_X_FIDE, ");
	    query.append("PTUO_X_PUTR, ");
	    query.append("PTUO_X_UORG ");
	    query.append("FROM TR_FIRMANTES_DEFINIDOS ");
	    query.append(strWhere);
	    // An empty generated clause means this filter must open its own WHERE; otherwise it is
	    // joined to the generated one with AND. The ORDER BY string has to stay after this filter.
	    query.append(strWhere.equals("")?" WHERE ": " AND ");
	    // The key filter is always appended. When the key value is null, "? IS NULL" is true for
	    // every row, so only the generated clause applies; otherwise only the row with that X_FIDE
	    // passes.
	    query.append("(X_FIDE = ? OR ? IS NULL) ");
	    query.append(strOrderBy);

	    // Configuramos el preparedStatement
	    // Generamos el preparedStatement
	    // Si se ejecuta en modo Debug sustituyo el statement
	    // por un loggablestatement que permite volcar la consulta realizada.
	    pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
	    // Parameters 1 and 2 are the two placeholders of the key filter and must stay bound to the
	    // same value.
	    pstmt.setBigDecimal(1, idFirDef.getPkVal());
	    pstmt.setBigDecimal(2, idFirDef.getPkVal());
			
	    // Se loguea la consulta (sólo si se trabaja en modo Debug)
	    if (log.isDebugEnabled())
		log.debug(((LoggableStatement)pstmt).getQueryString() , METHOD_NAME);

	    // Ejecutamos la consulta
	    rs = pstmt.executeQuery();
	    while(rs.next()){
		// Creamos el firmante definido y obtenemos sus atributos
		TrFirmanteDefinido firmDef = new TrFirmanteDefinido();
		// Every reference column is wrapped in a new TpoPK even when the column is NULL. A row
		// read here therefore never has a null getREFDELEGSUST(); its getPkVal() returns null
		// instead.
		firmDef.setREFFIRMDEF(new TpoPK(rs.getBigDecimal("X_FIDE")));
		firmDef.setTIPO(rs.getString("V_TIPO"));
		firmDef.setFECHAINIVIG(rs.getTimestamp("F_INI_VIG"));		
		firmDef.setFECHAFINVIG(rs.getTimestamp("F_FIN_VIG"));
		firmDef.setREFTEXTODISP(new TpoPK(rs.getBigDecimal("TEDI_X_TEDI")));
		firmDef.setREFDELEGSUST(new TpoPK(rs.getBigDecimal("FIDE_X_FIDE")));
		
		firmDef.setCODPTOTRAB(rs.getString("PTUO_X_PUTR"));
		firmDef.setREFORGANISMO(new TpoPK(rs.getBigDecimal("PTUO_X_UORG")));
		
		// Añadimos el firmante definido a la lista
		lst.add(firmDef);
	    }
			
	    rs.close();
	    // Cerramos el preparedStatement
	    pstmt.close();
	    // Creamos un array con el tamaño de la lista
	    arrayFirmDef = new TrFirmanteDefinido[lst.size()];
	    // Convertimos la lista en un array y lo guardamos en la variable que ha de ser devuelta
	    arrayFirmDef = (TrFirmanteDefinido[])lst.toArray(arrayFirmDef);
			
	}catch(Exception ex){
	    if (log.isErrorEnabled())
		log.error(ex);
	    throw new TrException(ex.getMessage());
	}finally{
	    RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
		
	return arrayFirmDef;
    }
}
