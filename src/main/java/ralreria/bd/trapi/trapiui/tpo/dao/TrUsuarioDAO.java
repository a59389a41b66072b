/*
 * Reads user records from the GN_USUARIOS table through a Conexion given at construction.
 * existeUsuario checks whether a user code exists, and obtenerUsuario builds a SELECT joined to
 * TR_FIRMAS, adds generated WHERE and ORDER BY text, and maps each row to a TrUsuario with an
 * optional TrFirma. Both methods throw TrException when conexion is null, rethrow any failure as a
 * TrException carrying only the original message, and release the statement and result set in
 * finally through RecursosBDUtil.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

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
import ralreria.bd.trapi.trapiui.tpo.TrFirma;
import ralreria.bd.trapi.trapiui.tpo.TrUsuario;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrUsuarioDAO implements Serializable{

	/**
	 * Checked for null at the start of every query method; the JDBC Connection is fetched from it
	 * on each call and is not closed by this class.
	 */
	private Conexion conexion = null;
	
	/**
	 * Atributo encargado de gestionar las trazas del log.
	 **/
	private Log log = new Log(this.getClass().getName());
	
	public TrUsuarioDAO(Conexion conexion){
		this.conexion = conexion;
	}
	
	/**
	 * Returns true when the query yields at least one row; only the first row is looked at, so
	 * duplicate codes still give true.
	 */
	public boolean existeUsuario(String usuario) throws TrException{
		if(conexion==null) throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean existe = false;
		
		final String METHOD_NAME = "existeUsuario(String)";
		// Registramos el inicio del método en el log
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
					 METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("usuario : ").append(usuario);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try{			 
			 StringBuffer query = new StringBuffer("SELECT C_USUARIO ");
			 	 query.append(" FROM GN_USUARIOS ");
			 	 query.append(" WHERE C_USUARIO = ? ");
			     
			 // The same debug flag is passed here and tested before the LoggableStatement cast
			 // below, so the cast only happens when the statement was asked to be loggable.
			 pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			 pstmt.setString(1, usuario);
			 if (log.isDebugEnabled()) {
			    	log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			 }
			 rs = pstmt.executeQuery();
			 if (rs.next())  {
			      existe = true;        
			 }  
			 
			 rs.close();
			 pstmt.close();		 
		 
			 return existe;
		}catch(Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage()); 
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
	
	/**
	 * Returns a typed array, possibly empty, of every matching user; with codUsuario null the
	 * filter "? IS NULL" is true for all rows, so only the caller's where clause restricts the
	 * result.
	 */
	public TrUsuario[] obtenerUsuario(String codUsuario, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{
		if(conexion==null) throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		
		String strWhere = "";
		String strOrderBy = "";
		
		TrUsuario[] arrayUser = null;
		
		final String METHOD_NAME = "obtenerUsuario(String, ClausulaWhere, ClausulaOrderBy)";
		// Registramos el inicio del método en el log
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),
					 METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("codUsuario : ").append(codUsuario);
			log.info(sb.toString(), METHOD_NAME);
		}
		try{
		
			 strWhere = GeneradorWhere.generarWhere(where);
			 if (log.isDebugEnabled()) {log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);}
			 strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			 if (log.isDebugEnabled()) {log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);}
		
			StringBuffer query = new StringBuffer("SELECT C_USUARIO, ");
			    		 query.append("V_TIPO_IDENT, ");
			    		 query.append("T_IDENTIFICADOR, ");
			    		 query.append("T_NOMBRE, ");
			    		 query.append("T_APELLIDO1, ");
			    		 query.append("T_APELLIDO2, ");
			    		 query.append("V_SEXO, ");
			    		 query.append("F_ALTA, ");
			    		 query.append("F_BAJA, ");
			    		 query.append("T_EMAIL, ");
			    		 query.append("T_CLAVE, ");
			    		 query.append("X_FIRM, ");
			    		 query.append("B_FIRMA, ");
			    		 query.append("T_FORMATO, ");
			    		 query.append("T_NOMB_FICHERO ");
			    		 query.append(",C_ANAGRAMA_FISCAL ");
			    	
			    		 // The outer join keeps users without a signature; for them the TR_FIRMAS
			    		 // columns, including X_FIRM, come back null.
			    		 query.append("FROM GN_USUARIOS LEFT OUTER JOIN TR_FIRMAS ");
			    		 query.append("ON C_USUARIO = USUA_C_USUARIO ");
			    		 
			    		 query.append(strWhere);
			    		 // Example: if generarWhere returns "" and codUsuario is "U1", the query
			    		 // ends "... ON C_USUARIO = USUA_C_USUARIO  WHERE (C_USUARIO = ? OR ? IS
			    		 // NULL)" with both placeholders bound to "U1"; otherwise the condition is
			    		 // joined to the generated text with AND.
			    		 query.append(strWhere.equals("")?" WHERE ":" AND ");
			    		 query.append("(C_USUARIO = ? OR ? IS NULL) ");
			    		 query.append(strOrderBy);
			 	    	
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// The same code is bound to both placeholders so the equality test and the IS NULL
			// test see one value.
			pstmt.setString(1, codUsuario);
			pstmt.setString(2, codUsuario);
			if (log.isDebugEnabled()) {
		    	log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
		    }
			rs = pstmt.executeQuery();
			
			while(rs.next()){
				TrUsuario usuario = new TrUsuario();
				
				usuario.setCODUSUARIO(rs.getString("C_USUARIO"));
				usuario.setTIPOIDENT(rs.getString("V_TIPO_IDENT"));
				usuario.setIDENTIFICADOR(rs.getString("T_IDENTIFICADOR"));
				usuario.setNOMBRE(rs.getString("T_NOMBRE"));
				usuario.setAPELLIDO1(rs.getString("T_APELLIDO1"));
				usuario.setAPELLIDO2(rs.getString("T_APELLIDO2"));
				usuario.setSEXO(rs.getString("V_SEXO"));
				usuario.setFECHAALTA(rs.getTimestamp("F_ALTA"));
				usuario.setFECHABAJA(rs.getTimestamp("F_BAJA"));
				usuario.setEMAIL(rs.getString("T_EMAIL"));
				usuario.setCLAVE(rs.getString("T_CLAVE"));
				usuario.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));
				
				// A null X_FIRM marks a user with no joined signature row, in which case the FIRMA
				// property is left unset.
				BigDecimal idFirma = rs.getBigDecimal("X_FIRM");
				
				if(idFirma!=null){
					TrFirma firma = new TrFirma();
					firma.setREFFIRMA(new TpoPK(idFirma));
					
					// The B_FIRMA binary stream is read fully into a byte array while the cursor
					// is still on this row.
					byte[] imagen = TrUtil.InputStreamToByte(rs.getBinaryStream("B_FIRMA"));
					
					firma.setFIRMA(imagen);
					firma.setUSUARIO(rs.getString("C_USUARIO"));
					firma.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
					firma.setFORMATO(rs.getString("T_FORMATO"));
					// Java string concatenation turns a null name part into the text "null", e.g.
					// "Ana Ruiz null" when T_APELLIDO2 is null.
					firma.setNOMBREUSUDIGI(rs.getString("T_NOMBRE") + " " + 
										   rs.getString("T_APELLIDO1") + " " + 
										   rs.getString("T_APELLIDO2"));
					
					usuario.setFIRMA(firma);
				}
				
				lst.add(usuario);
			}
			
			rs.close();
			pstmt.close();
			
			// Sizing the array to the list lets toArray fill it in place, so no rows gives a
			// zero-length array rather than null.
			arrayUser = new TrUsuario[lst.size()];
			arrayUser = (TrUsuario[]) lst.toArray(arrayUser);
			
			return arrayUser;
		}catch(Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage()); 
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
	
	

}
