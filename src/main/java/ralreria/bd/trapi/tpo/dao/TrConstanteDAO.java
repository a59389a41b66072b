package ralreria.bd.trapi.tpo.dao;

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
import ralreria.bd.trapi.tpo.TrConstante;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase <code>TrConstanteDAO</code> que se encarga de realizar las
 * operaciones de persistencia de las constantes. 
 */
public final class TrConstanteDAO implements Serializable {
	/**
	 * Each operation checks this field first, so a DAO built with a null connection fails with
	 * TrException before any SQL is prepared.
	 */
	private Conexion conexion=null;
	private Log log = new Log(this.getClass().getName());
	
	/**
	 * Constructor de la clase a partir de una conexi&oacute;n.
	 * 
	 * @param _conexion Conexi&oacute;n a la base de datos.
	 */
	public TrConstanteDAO(Conexion _conexion){
		this.conexion=_conexion;
		
	}
	
	/**
	 * M&eacute;todo para insertar una constante en la base de datos.
	 * @param constante  Valor a insertar.
	 * @return C&oacute;digo de la nueva constante, o null si no se insert&oacute; ninguna fila.
	 * @throws TrException  Excepci&oacute;n de la aplicaci&oacute;n.
	 */
	public String insertarConstante(TrConstante constante) throws TrException{
		if(conexion==null){
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		
	
	    final String METHOD_NAME = "insertarConstante(TrConstante)";
	    if (log.isInfoEnabled()) {
		log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
		StringBuffer sb = new StringBuffer("Parámetros :: ");
		sb.append("constante : ").append(constante);
		log.info(sb.toString(), METHOD_NAME);
	    }

	    try {
			StringBuffer query = new StringBuffer("INSERT INTO TR_CONSTANTES ");
			query.append("(C_CONSTANTE, D_CONSTANTE, ");
			query.append("V_CONSTANTE,STMA_X_STMA) ");
			query.append("VALUES (?,?,?,?)");
	
			// The debug flag given here must be the same one tested before each cast to
			// LoggableStatement below, because the cast relies on how the statement was created.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			 
			pstmt.setString(1, constante.getCODCONSTANTE());  // Código de la Constante
			pstmt.setString(2, constante.getDESCRIPCION());   // Descripción de la Constante
			pstmt.setString(3, constante.getVALOR()); // Valor de la Constante
			// The constant must carry a system with a reference set. Otherwise this line throws
			// before execution, and the caller receives the failure as a TrException.
			pstmt.setBigDecimal(4, constante.getSTMA().getREFSTMA().getPkVal()); // Referencia al Sistema de la Constante
			
			if (log.isDebugEnabled()) {
			    log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
		
			int n = pstmt.executeUpdate();
			pstmt.close();
	
			// The code returned is the caller's own C_CONSTANTE, not a value produced by the
			// database. A null return means zero rows were inserted.
			if ( n > 0   ) {
			    if (log.isDebugEnabled()) {
				log.debug("return " + constante.getCODCONSTANTE(), METHOD_NAME);
			    }
			    return constante.getCODCONSTANTE(); 
			}
			else {
			    if (log.isDebugEnabled()) {
				log.debug("return null", METHOD_NAME);
			    }
			    return null;
			}
	    }
	    catch (Exception ex) {
		if (log.isErrorEnabled()) {
		    log.error(ex);
		}
	    	// Any failure, from SQL or at runtime, is rethrown as TrException with only its
	    	// message. The original exception reaches only the log.
	    	throw new TrException(ex.getMessage());
	    }
	    finally {
	    	RecursosBDUtil.cerrarRecursos(pstmt, null);
	    }
	}
	

	
	/**
	 * M&eacute;todo que modifica una constante de la base de datos.
	 * @param constante Informaci&oacute;n a actualizar.
	 * @return N&uacute;mero de filas afectadas en la actualizaci&oacute;n.
	 * @throws TrException  Excepci&oacute;n de la aplicaci&oacute;n.
	 */
	public int modificarConstante(TrConstante constante) throws TrException{
		if(conexion==null){
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		
		
		 final String METHOD_NAME = "modificarConstante(TrConstante)";
		 if (log.isInfoEnabled()) {
		     log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
		     StringBuffer sb = new StringBuffer("Parámetros :: ");
		     sb.append("constante : ").append(constante);
		     log.info(sb.toString(), METHOD_NAME);
		 }
	
		    try {
			StringBuffer query = new StringBuffer("UPDATE TR_CONSTANTES  ");
			query.append("SET  D_CONSTANTE = ?, ");
			query.append("V_CONSTANTE = ? ");
			// A row is identified by system plus code, so the same code can exist under several
			// systems. The system binds at position 3 and the code at position 4, matching this
			// clause order.
			query.append("WHERE STMA_X_STMA = ? AND C_CONSTANTE = ?"); 
	
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			   
			pstmt.setString(1, constante.getDESCRIPCION());   // Descripción de la Constante
			pstmt.setString(2, constante.getVALOR());   // Valor de la Constante
			pstmt.setBigDecimal(3, constante.getSTMA().getREFSTMA().getPkVal());  // Referencia al sistema de la constante
			pstmt.setString(4, constante.getCODCONSTANTE());   // Código de la Constante
			
			if (log.isDebugEnabled()) {
			    log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
		
			int n = pstmt.executeUpdate();
			pstmt.close();
			
			// Zero means no constant with that system and code exists. Callers see this as a
			// count, not an exception.
			return n;
		    }
		    catch (Exception ex) {
			if (log.isErrorEnabled()) {
			    log.error(ex);
			}
		    	throw new TrException(ex.getMessage());
		    }
		    finally {
		    	RecursosBDUtil.cerrarRecursos(pstmt, null);
		    }
	}
	
	/**
	 * M&eacute;todo que elimina la/s constante/s a/n de la base de de datos
	 * @param idCte C&oacute;digo de la constante.
	 * @param idStma Identificador de la referencia al sistema al que pertenece la consatante.
	 * @return N&uacute;mero de filas eliminadas.
	 * @throws TrException  Excepci&oacute;n de la aplicaci&oacute;n.
	 */
	public int eliminarConstante(String idCte, TpoPK idStma) throws TrException{
		if(conexion==null){
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		
		
		 final String METHOD_NAME = "eliminarConstante(String)";
		 if (log.isInfoEnabled()) {
		     log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
		     StringBuffer sb = new StringBuffer("Parámetros :: ");
		     sb.append("idCte : ").append(idCte);
		     log.info(sb.toString(), METHOD_NAME);
		 }
	
		    try {
			StringBuffer query = new StringBuffer("DELETE FROM TR_CONSTANTES ");
			// Here the code comes first and the system second, the reverse of the update.
			query.append("WHERE C_CONSTANTE = ? AND STMA_X_STMA = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			  
			pstmt.setString(1, idCte);  // Código de la Constante
			// idStma is dereferenced directly, so it must not be null. Only obtenerConstante
			// accepts a null system.
			pstmt.setBigDecimal(2, idStma.getPkVal()); // Referencia al Sistema
			
			if (log.isDebugEnabled()) {
			    log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
		
			int n = pstmt.executeUpdate();
			pstmt.close();
			
			return n;
		    }
		    catch (Exception ex) {
			if (log.isErrorEnabled()) {
			    log.error(ex);
			}
		    	throw new TrException(ex.getMessage());
		    }
		    finally {
		    	RecursosBDUtil.cerrarRecursos(pstmt, null);
		    }
	}
	
	 /**
		 * M&eacute;todo que obtiene todas las constantes de la base de datos definidas
		 * en un sistema o sin especificar donde se recuperan todos los datos.
		 * @param idCte  C&oacute;digo de la constante.
		 * @param idStma  C&oacute;digo del sistema al que pertenence la constante.
		 * @param where  Cadena con la cl&aacute;usula where.
		 * @param orderBy Cadena con la cl&aacute;usula order by.
		 * @return Array de constantes de la BD.
		 * @throws TrException Excepci&oacute;n de la aplicaci&oacute;n.
		 */
	public TrConstante[] obtenerConstante(String idCte, TpoPK idStma, ClausulaWhere where,
		    ClausulaOrderBy orderBy) throws TrException{

		if(conexion==null){
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere="";
		String strOrderBy="";
		TrConstante[] arrayCtes=(TrConstante[])null;
		TrConstante constantes=null;
		TrSistema stma = null;
		
		final String METHOD_NAME = "obtenerConstante(String, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled()) {
		    log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
		    StringBuffer sb = new StringBuffer("Parámetros :: ");
		    sb.append("idCte : ").append(idCte);
		    sb.append("idStma : ").append(idStma);
		    log.info(sb.toString(), METHOD_NAME);
		}
	
		try {
			// The fixed filters below are joined with AND whenever this result is non-empty. A
			// non-empty result must therefore already open a WHERE clause.
			strWhere=GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) {
			    log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}
			
			strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) {
			    log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);			    
			}
		
			StringBuffer query = new StringBuffer("SELECT C_CONSTANTE, "); // Código de la Constante
			query.append("D_CONSTANTE, ");  // Descripción de la Constante
			query.append("V_CONSTANTE, "); // Valor de la Constante
			query.append("STMA_X_STMA, ");
			query.append("X_STMA, ");
			query.append("C_SISTEMA, ");
			query.append("D_SISTEMA ");
			query.append("FROM TR_CONSTANTES, "); //TABLA DE LAS CONSTANTES
			query.append("GN_SISTEMAS ");
			query.append(strWhere);	
			query.append((strWhere.equals("") ? " WHERE " : " AND "));
			// Each filter binds the same value twice, and a null value makes "? IS NULL" true,
			// which disables that filter. Example: idCte null and idStma 5 return every constant
			// of system 5. idCte "A" and idStma null return code "A" in every system.
			query.append("(C_CONSTANTE = ? OR ? IS NULL) ");
			query.append("AND (STMA_X_STMA = ? OR ? IS NULL) ");
			// This is the join between the two tables. Constants whose STMA_X_STMA has no matching
			// GN_SISTEMAS row are never returned.
			query.append("AND STMA_X_STMA = X_STMA ");
			// This is appended after the fixed filters, so it must contain only an ordering
			// clause.
			query.append(strOrderBy) ;
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
			// Positions 1-2 feed the code filter and 3-4 the system filter. Changing the filter
			// order in the query requires changing these bindings.
			pstmt.setString(1, idCte);
			pstmt.setString(2, idCte);
			pstmt.setBigDecimal(3, (idStma != null ? idStma.getPkVal() : null));
			pstmt.setBigDecimal(4, (idStma != null ? idStma.getPkVal() : null));
					
			if (log.isDebugEnabled()) {
			    log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
		
			rs = pstmt.executeQuery();
		
			while(rs.next()){
				constantes = new TrConstante();
				constantes.setCODCONSTANTE(rs.getString("C_CONSTANTE"));
				constantes.setDESCRIPCION(rs.getString("D_CONSTANTE"));
				constantes.setVALOR(rs.getString("V_CONSTANTE"));
				stma = new TrSistema(); 
				// STMA_X_STMA equals X_STMA because of the join, so either column gives the same
				// reference.
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
				constantes.setSTMA(stma);
				lst.add(constantes);
			}
		
			rs.close();
			pstmt.close();    
			
			// With no matching rows the result is a zero-length array, never null.
			arrayCtes= new TrConstante[lst.size()];
			arrayCtes =(TrConstante[]) lst.toArray(arrayCtes);
			return arrayCtes;
			
		    }
		    catch (Exception ex) {
			if (log.isErrorEnabled()) {
			    log.error(ex);
			}
		    	throw new TrException(ex.getMessage());
		    }
		    finally {
		    	RecursosBDUtil.cerrarRecursos(pstmt, rs);
		    }
	}

			
}
