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
import ralreria.bd.trapi.tpo.TrDatoComponente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO para el manejo de la tabla TR_DATOS_COMPONENTE 
 */

public final class TrDatoComponenteDAO implements Serializable {
	/**
	 * La conexion a la base de datos. 
	 */
	private Conexion conexion = null;

    /**
     * Logger para la traza.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor que recibe la conexion a la BBDD.
     * @param _conexion La conexion a la BBDD
     */	
	public TrDatoComponenteDAO(Conexion _conexion) { 
		conexion = _conexion;
	}

	/**
	 * Crea un registro en la tabla TR_DATOS_COMPONENTE a partir de los datos del objeto   
	 * TrDatoComponente. 
	 * @param datoComp El objeto con los datos a insertar.
	 * @return La clave del registro creado, o 0 si no se ha insertado.
	 * @exception TrException propagada desde el nivel inferior. 
	 */
	public TpoPK insertarDatoComponente(TrDatoComponente datoComp)
	throws TrException { 
		// Every method checks the connection first, because the constructor accepts null.
		if (conexion == null) 			
			throw new TrException("Se ha perdido la conexión");		

		Connection	 	conn = conexion.getConexion(); 
		PreparedStatement 	pstmt 	= null;
		ResultSet 		rs 			= null;
		TpoPK				idDatoComp = new TpoPK(BigDecimal.valueOf(0));					

		String METHOD_NAME = "insertarDatoComponente(TrDatoComponente)";

		if (log.isInfoEnabled()) { 
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

            StringBuffer sb = new StringBuffer("Parámetros :: ");

            sb.append("datoComp : ").append(datoComp);
            log.info(sb.toString(), METHOD_NAME);
        } 
		try {												
			// The key comes from the TR_S_DATC sequence before the INSERT runs. A failed insert
			// still uses up that sequence value.
			idDatoComp.setPkVal(conexion.obtenerValorSecuencia("TR_S_DATC"));

			if (log.isDebugEnabled()) { 
                log.debug("Después de ejecutar " +
                    "conexion.obtenerValorSecuencia(\"TR_S_DATC\")", METHOD_NAME);
                log.debug("Valor de la secuencia: " + idDatoComp, METHOD_NAME);
            } 
			
			StringBuffer query = new StringBuffer("INSERT INTO TR_DATOS_COMPONENTE "); 

			query.append("( X_DATC, COMP_X_COMP, C_ATRIBUTO, T_VALOR ) ");   
			query.append("VALUES (?,?,?,?)");  
			
			// The same debug flag later guards the cast to LoggableStatement, so the two checks
			// have to agree for the cast to be valid.
			pstmt = TrUtil.createPreparedStatement( conn, query, log.isDebugEnabled());
			
			int p = 1; 			 
			pstmt.setBigDecimal(p++, idDatoComp.getPkVal());	
			// The component and its reference must be set. If they are not, the null pointer error
			// is caught below and rethrown as a TrException.
			pstmt.setBigDecimal(p++, datoComp.getCOMPONENTE().getREFCOMPONENTE().getPkVal());
			pstmt.setString(p++, datoComp.getATRIBUTO());
			pstmt.setString(p++, datoComp.getVALOR());
			
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);    
            
            int n = pstmt.executeUpdate(); 
			pstmt.close();

			// If no row was inserted, the key is reset to 0 and the object keeps its old
			// reference, so callers should test for 0 rather than null.
			if (n <= 0) {
				idDatoComp.setPkVal(BigDecimal.valueOf(0));				
			}
			else {
				if (log.isDebugEnabled())
					log.debug("return " + idDatoComp, METHOD_NAME);
				
				// The object is updated with its new key only after the row exists.
				datoComp.setREFDATOCOMP(idDatoComp);
				
				return idDatoComp;	
			}
								 			
        } catch (Exception ex) { 
            if (log.isErrorEnabled())
                log.error(ex);

            // Every failure, including SQL and null pointer errors, reaches the caller as a
            // TrException that carries only the original message.
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

        if (log.isDebugEnabled())
            log.debug("return " + idDatoComp, METHOD_NAME);

        return idDatoComp;
	}

	/**
	 * Actualiza un registro en la tabla TR_DATOS_COMPONENTE con los datos del objeto   
	 * TrDatoComponente.
	 * @param datoComp El objeto con los datos que actualizan al registro de la tabla.
	 * @return El numero de registros actualizados.
	 * @exception TrException propagada desde el nivel inferior. 
	 */
	public int modificarDatoComponente(TrDatoComponente datoComp)
	throws TrException { 
		if (conexion == null) 
			throw new TrException("Se ha perdido la conexión"); 			

		Connection conn = conexion.getConexion(); 
		PreparedStatement 	pstmt = null; 
		
		String METHOD_NAME = "modificarDatoComponente(TrDatoComponente)";

		if (log.isInfoEnabled()) { 
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

            StringBuffer sb = new StringBuffer("Parámetros :: ");

            sb.append("datoComp : ").append(datoComp);
            log.info(sb.toString(), METHOD_NAME);
        } 
			
		try { 					
			StringBuffer query = new StringBuffer("UPDATE TR_DATOS_COMPONENTE "); 

			query.append("SET COMP_X_COMP = ?, "); 
			query.append("C_ATRIBUTO = ?, ");
			query.append("T_VALOR = ? ");	
			query.append("WHERE X_DATC = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
			int p = 1;
			
			pstmt.setBigDecimal(p++, datoComp.getCOMPONENTE().getREFCOMPONENTE().getPkVal());
			pstmt.setString(p++, datoComp.getATRIBUTO());
			pstmt.setString(p++, datoComp.getVALOR());
			// The row is chosen by the component data's own key, so that key must be set. If no
			// row matches, 0 is returned and no error is raised.
			pstmt.setBigDecimal(p++, datoComp.getREFDATOCOMP().getPkVal());
			
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);    
            
            int n = pstmt.executeUpdate(); 
			pstmt.close();
			
			return n;
		} catch (Exception ex) { 
			if (log.isErrorEnabled())
                log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
	}

	/**
	 * Elimina un registro en la tabla TR_DATOS_COMPONENTE.
	 * @param idDatoComp La clave primaria del registro a borrar.
	 * @return El numero de registros borrados.
	 * @exception TrException propagada desde el nivel inferior. 
	 */
	public int eliminarDatoComponente(TpoPK idDatoComp)
	throws TrException {
		if (conexion == null) 
			throw new TrException("Se ha perdido la conexión");		            
        
		Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
               

        String METHOD_NAME = "eliminarDatoComponente(TpoPK)";

		if (log.isInfoEnabled()) { 
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

            StringBuffer sb = new StringBuffer("Parámetros :: ");

            sb.append("idDatoComp : ").append(idDatoComp);
            log.info(sb.toString(), METHOD_NAME);
        } 

        try { 				            
            StringBuffer query = new StringBuffer("DELETE FROM TR_DATOS_COMPONENTE "); 

            query.append("WHERE X_DATC = ? ");  

            pstmt = TrUtil.createPreparedStatement( conn, query, log.isDebugEnabled());
             
            // The key value is bound as given. If no row has that key, the method returns 0.
            pstmt.setBigDecimal(1, idDatoComp.getPkVal());    	
            
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);    
            
            int n = pstmt.executeUpdate(); 
            pstmt.close();
			
            return n;
		} catch (Exception ex) { 
			if (log.isErrorEnabled())
                log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
	}

	/**
     * Retorna el registro Datos Componente con la información solicitada, correspondiente
     * al identificador pasado.
     * @param idDatoComp El identificador del registro Datos Componente.  
     * @param where La cláusula WHERE, objeto con los campos como propiedades.  
     * @param orderBy La cláusula ORDER BY, objeto con los campos como propiedades. 
     * @return TrDatoComponente[] El dato solicitado.
     * @exception TrException propagada desde el nivel inferior. 
     */

    public TrDatoComponente[] obtenerDatoComponente(TpoPK idDatoComp, ClausulaWhere where,
			ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;        
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrDatoComponente arrayDatoComp[] = null;
        
        // A null identifier is replaced with an empty key so the two getPkVal calls below do not
        // throw and the query can return all rows that match the WHERE clause.
        if(idDatoComp == null)
        	idDatoComp = new TpoPK();
        
        

        String METHOD_NAME = "obtenerDatoComponente(TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

            StringBuffer sb = new StringBuffer("Parámetros :: ");

            sb.append("idDatoComp : ").append(idDatoComp);

            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled())            	
                log.debug("Después de ejecutar " + "GeneradorWhere.generarWhere(where)",
                    METHOD_NAME);
            	
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled())
                log.debug("Después de ejecutar " +
                    "GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            
            StringBuffer query = new StringBuffer("SELECT X_dATC, ");
            query.append("C_ATRIBUTO, ");
            query.append("T_VALOR, "); 
            query.append("COMP_X_COMP ");
            query.append("FROM TR_DATOS_COMPONENTE ");
            query.append(strWhere);
            
            // strWhere is expected to be empty or to start with its own WHERE keyword, so the key
            // filter opens the clause only when there is none and is otherwise joined with AND.
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Both placeholders get the same key value. When that value is null, "? IS NULL" holds
			// for every row, so only the generated WHERE clause filters the rows. Otherwise only
			// the row with that key is returned.
			query.append(
				"(X_DATC = ? OR ? IS NULL) "); 
			
			query.append(strOrderBy); 
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
			int p = 1; 
			
			pstmt.setBigDecimal(p++, idDatoComp.getPkVal());
			pstmt.setBigDecimal(p++, idDatoComp.getPkVal());
			
			if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            rs = pstmt.executeQuery();			

			while (rs.next()) {
				TrDatoComponente datoComp = new TrDatoComponente();
				datoComp.setREFDATOCOMP(new TpoPK(rs.getBigDecimal("X_DATC")));
				datoComp.setATRIBUTO(rs.getString("C_ATRIBUTO")); 
				datoComp.setVALOR(rs.getString("T_VALOR")); 
				// The component key read from COMP_X_COMP is stored with setREFCOMPONENTE, whereas
				// the insert and update read it through getCOMPONENTE().
				datoComp.setREFCOMPONENTE(new TpoPK(rs.getBigDecimal("COMP_X_COMP")));
				
				lst.add(datoComp);
			}
			
			rs.close();
			pstmt.close();

	        // With no matching rows the result is an empty array, never null.
	        arrayDatoComp = new TrDatoComponente[lst.size()];
	        
	        arrayDatoComp = (TrDatoComponente[])lst.toArray(arrayDatoComp);	        
			
		} catch (Exception ex) {
			if (log.isErrorEnabled())
                log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        return arrayDatoComp;
	}
}
