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
import ralreria.bd.trapi.tpo.TrTipoExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Es la clase DAO que agrupa los métodos de acceso a BBDD para consultar y mantener
 * la tabla TR_TIPOS_EXPEDIENTES
 * 
 */
public final class TrTipoExpedienteDAO implements Serializable {
	
	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName()); 	

	//Constructor
	public TrTipoExpedienteDAO(Conexion _conexion) {
	
		// The DAO never opens or closes the connection; it only uses the one held by the given
		// Conexion.
		this.conexion = _conexion;
	}

    //--------------------------------------------------------------------------------------------
    // MÉTODOS PÚBLICOS
    //--------------------------------------------------------------------------------------------
	/**
	 * 
	 * Método que inserta los datos asociados a un tipo de expediente
	 * @param tipoExp Información con los datos del tipo de expediente
	 * @return  El identificar del registro insertado
	 * @throws TrException Exception de Tr
	 */   
    public TpoPK insertarTipoExpediente(TrTipoExpediente tipoExp) throws TrException
    {
		
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
    	//Declaración de variables
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TpoPK idTipExp = new TpoPK(BigDecimal.valueOf(0));
		final String METHOD_NAME="insertarTipoExpediente(TrTipoExpediente)";
		
		if (log.isInfoEnabled()) {
		    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
		    StringBuffer sb = new StringBuffer("Parámetros :: ");
		    sb.append("tipoExp : ").append(tipoExp);
		    log.info(sb.toString(), METHOD_NAME);
		}	
		
		try {
			//Obtención del identificador de la secuencia TR_S_TIEX
			idTipExp.setPkVal(conexion.obtenerValorSecuencia("TR_S_TIEX"));		
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TIEX\")", METHOD_NAME);		
				log.debug(new StringBuffer("Valor de la secuencia: ").append(idTipExp).toString(), METHOD_NAME);		
			}
			
			//Inserción de los datos
			StringBuffer query = new StringBuffer("INSERT INTO TR_TIPOS_EXPEDIENTES ");
			query.append("(X_TIEX,D_DESCRIPCION,C_ABREVIATURA,L_VIGENTE,STMA_X_STMA) ");
			query.append("VALUES (?,?,?,?,?)");			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idTipExp.getPkVal());				
			pstmt.setString(2, tipoExp.getDESCRIPCION());
			pstmt.setString(3, tipoExp.getABREVIATURA());
			// The insert and the update both pass VIGENTE through comprobarNulo with "S", so both
			// paths store the same value for the same input.
			pstmt.setString(4, TrUtil.comprobarNulo(tipoExp.getVIGENTE(),"S"));
			// STMA and its REFSTMA must be set; if either is null, the resulting exception is
			// rethrown as a TrException by the catch below.
			pstmt.setBigDecimal(5, tipoExp.getSTMA().getREFSTMA().getPkVal());

			if (log.isDebugEnabled()) {
				// The cast expects a statement created with the debug flag on to be a
				// LoggableStatement; the flag is read again here, so a log level change between
				// the two reads could make them disagree.
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}

			int insert = pstmt.executeUpdate();
			pstmt.close();
	
			if (insert > 0) {	
				if (log.isDebugEnabled()) {			      
					log.debug(new StringBuffer("return ").append(idTipExp).toString(), METHOD_NAME);
				}
				// The caller's object gets the new key only when a row was written.
				tipoExp.setREFTIPOEXP(idTipExp);   
				return idTipExp;
			} else {
				// A zero row count returns a key of 0, which the caller must treat as nothing
				// inserted.
				idTipExp.setPkVal(BigDecimal.valueOf(0));
			}
		} catch(Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			// Every failure, including SQL and null errors, leaves as a TrException that carries
			// only the message text.
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		if (log.isDebugEnabled()) {			      
			log.debug(new StringBuffer("return ").append(idTipExp).toString(), METHOD_NAME);
		}
		return idTipExp;
    }
	
	/**
	 * Método que modifica los datos asociados a un tipo de expediente
	 * @param tipoExp Información con los datos del tipo de expediente
	 * @return  El número de registros modificados
	 * @throws TrException Exception de Tr
	 */  
	public int modificarTipoExpediente(TrTipoExpediente tipoExp) throws TrException
	{
		
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		//Declaración de variables
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME="modificarTipoExpediente(TrTipoExpediente)";
		
		if (log.isInfoEnabled()) {
		    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
		    StringBuffer sb = new StringBuffer("Parámetros :: ");
		    sb.append("tipoExp : ").append(tipoExp);
		    log.info(sb.toString(), METHOD_NAME);
		}
			    
		try {
			//Modificación de los datos
			StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_EXPEDIENTES ");
			query.append("SET D_DESCRIPCION = ?, ");
			query.append("C_ABREVIATURA = ?, ");
			query.append("L_VIGENTE = ?, ");
			query.append("STMA_X_STMA = ? ");
			query.append("WHERE X_TIEX = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setString(1, tipoExp.getDESCRIPCION());
			pstmt.setString(2, tipoExp.getABREVIATURA());
			pstmt.setString(3, TrUtil.comprobarNulo(tipoExp.getVIGENTE(),"S"));
			pstmt.setBigDecimal(4, tipoExp.getSTMA().getREFSTMA().getPkVal());
			// REFTIPOEXP must be set; if no row has that key, nothing changes and 0 is returned.
			pstmt.setBigDecimal(5, tipoExp.getREFTIPOEXP().getPkVal());
	
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			
			int insert = pstmt.executeUpdate();
			pstmt.close();
		    return insert; 
		} catch(Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	/**
	 * Método que elimina los datos asociados a un tipo de expediente
	 * @param idTipoExp Identificador del tipo de expediente
	 * @return  El número de registros eliminados
	 * @throws TrException Exception de Tr
	 */  
	public int eliminarTipoExpediente(TpoPK idTipoExp) throws TrException
	{
			
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}	
		
		//Declaración de variables
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME="eliminarTipoExpediente(TpoPK)";
		
		if (log.isInfoEnabled()) {
		    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
		    StringBuffer sb = new StringBuffer("Parámetros :: ");
		    sb.append("idTipoExp : ").append(idTipoExp);
		    log.info(sb.toString(), METHOD_NAME);
		}
			    
		try {
			//Borrado de los datos
			StringBuffer query = new StringBuffer("DELETE FROM TR_TIPOS_EXPEDIENTES ");
			query.append("WHERE X_TIEX = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idTipoExp.getPkVal());
			
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
							
			// This returns 0 when no row has the given key.
			int delete = pstmt.executeUpdate();
			pstmt.close();
		    return delete; 
		} catch(Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	
	/**
	 * Método que devuelva los datos de los tipos de expediente que cumplan con los criterios 
	 * dados. Si existe idTipoExp, el identificador tiene que corresponder al identificador único 
	 * de datos.
	 * @param idTipoExp Identificador del tipo de expediente
	 * @param where Objeto con la cláusula where
	 * @param orderBy Objeto con la cláusula order by
	 * @return Array de objetos TrTipoExpediente   
	 * @throws TrException Exception de Tr
	 */
	public TrTipoExpediente[] obtenerTipoExpediente(TpoPK idTipoExp, ClausulaWhere where, 
													ClausulaOrderBy orderBy)
														throws TrException
	{
			
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		//Declaración de variables
		Connection conn = conexion.getConexion();			
		PreparedStatement pstmt = null;
		ResultSet rs = null;	
		ArrayList lst = new ArrayList();
		String strWhere="";
		String strOrderBy="";
		TrTipoExpediente[] arrayTipExp = 
			(TrTipoExpediente[]) null;
			
		// A missing identifier is replaced by an empty TpoPK so the getPkVal calls below have an
		// object to read from; with no value set, the query is not limited to one type.
		if (idTipoExp == null) {
			idTipoExp = new TpoPK();
		}
		final String METHOD_NAME= "obtenerTipoExpediente(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		
		if (log.isInfoEnabled()) {
		    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
		    StringBuffer sb = new StringBuffer("Parámetros :: ");
		    sb.append("idTipoExp : ").append(idTipoExp);
		    log.info(sb.toString(), METHOD_NAME);
		}
							
		try {
			//Generación de la cláusula where
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);		
		 	}
			
			//Generación de la clásula order by
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) {
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);		
		 	}
	
			//Extración de los datos
			StringBuffer query = new StringBuffer("SELECT X_TIEX, D_DESCRIPCION, ");
			query.append("C_ABREVIATURA, ");
			query.append("L_VIGENTE, STMA_X_STMA, ");
			query.append("X_STMA, ");
			query.append("C_SISTEMA, ");
			query.append("D_SISTEMA ");
			query.append("FROM TR_TIPOS_EXPEDIENTES, ");
			query.append("GN_SISTEMAS ");
			query.append(strWhere);
			// The generated where text is either empty or already opens a WHERE clause, so the
			// fixed conditions go after WHERE or AND to match.
			query.append(strWhere.equals("")?" WHERE ":" AND ");
			// The same identifier is bound to both placeholders, so a null value turns the id
			// filter off and every row that passes the other conditions is returned.
			query.append("(X_TIEX = ? OR ? IS NULL) AND ");
			// This join to GN_SISTEMAS is always added, so a type whose STMA_X_STMA has no
			// matching system row is never returned.
			query.append("STMA_X_STMA = X_STMA ");			
			// The order by text must come last, after every condition.
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idTipoExp.getPkVal());
			pstmt.setBigDecimal(2, idTipoExp.getPkVal());
	
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
				
			// Generación de los tipos de expediente que cumplan los criterios y rellenado
			// del objeto.
			while (rs.next()){
					
				TrTipoExpediente tipExp = new TrTipoExpediente();
				tipExp.setREFTIPOEXP(new TpoPK(rs.getBigDecimal("X_TIEX")));
				tipExp.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				tipExp.setABREVIATURA(rs.getString("C_ABREVIATURA"));
				tipExp.setVIGENTE(rs.getString("L_VIGENTE"));
				TrSistema stma = new TrSistema();
				// The system key comes from STMA_X_STMA, which the join makes equal to X_STMA.
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
				tipExp.setSTMA(stma);
				
				lst.add(tipExp);
			}
			
			rs.close();
			pstmt.close();
				
			// Generación del array de tipos de expediente
			arrayTipExp = new TrTipoExpediente[lst.size()];
			arrayTipExp = (TrTipoExpediente[]) lst.toArray(arrayTipExp);
				
		} catch(Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return arrayTipExp;
	}
	
	
}
