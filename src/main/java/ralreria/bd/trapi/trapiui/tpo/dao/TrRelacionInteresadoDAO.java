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
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.trapiui.tpo.TrRelacionInteresado;
import ralreria.bd.trapi.tpo.TrTipoContacto;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO que incluye las sentencias SQL relacionadas con los datos
 * de la tabla de relaciones entre interesados.
 * 
 */

public class TrRelacionInteresadoDAO implements Serializable 
{
    /**
     * This may be null. Every public method checks it first and fails with TrException before
     * touching the database.
     */
    protected Conexion conexion = null;
    private Log log = new Log(this.getClass().getName());    


    /**
     * Constructor.
     * <br/><b>Precondiciones:</b>
     * ninguna.
     * 
     * @param _conexion Conexion de base de datos.
     */
    public TrRelacionInteresadoDAO(Conexion _conexion) {
        conexion = _conexion;
    }

	/**
	 * Insertar un registro de Relación entre Interesados en la BD.
	 * 
	 * <br/><b>Precondiciones:</b>
     * <ul>
     * <li> conexion != null.</li>
     * </ul>
     * 
	 * @param idInteIni Identificador del interesado inicial que entra en la relación.
     * @param idInteFin Identificador del interesado final que entra en la relación.
     * @param idTipoCont Identificador de la relación.
	 * @throws TrException.
	 */        
	public void insertarRelacionInteresado(
	            TpoPK idInteIni, TpoPK idInteFin,
                TpoPK idTipoCont) 
	        throws TrException {
        // This check runs before getConexion and before any logging, so a missing connection is
        // reported without building the statement.
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");
        
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;         
        String METHOD_NAME = "insertarRelacionInteresado(TpoPK,TpoPK,TpoPK)"; 
        
        if ( log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME ,METHOD_NAME);            
            StringBuffer sb=new StringBuffer("Parámetros :: ");
            sb.append("idInteIni : ").append(idInteIni);    
            sb.append("idInteFin : ").append(idInteFin);
            sb.append("idTipoCont : ").append(idTipoCont);
            log.info(sb.toString(),METHOD_NAME);
        }
        
	    try {
            StringBuffer query = new StringBuffer();
            query.append("INSERT INTO TR_RELACIONES_INTERESADO ");
            query.append("(INTE_X_INTE_INI, INTE_X_INTE_FIN, TCON_X_TCON) ");
            query.append("VALUES (?,?,?)");
            
	        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	        // All three keys are required. A null argument fails in this try block and is rethrown
	        // as TrException.
	        pstmt.setBigDecimal(1, idInteIni.getPkVal());
	        pstmt.setBigDecimal(2, idInteFin.getPkVal());
	        pstmt.setBigDecimal(3, idTipoCont.getPkVal());
	        		 
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            pstmt.executeUpdate();
            
//          cerrar el statement
            pstmt.close();
            
        } catch (Exception ex) {
            // The full exception is logged here because only its message is carried into the
            // TrException.
            if (log.isErrorEnabled())
				log.error(ex);
		    throw new  TrException(ex.getMessage());			
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
	}
	
	/**
     * Modificar un registro de RelacionesInteresado en la BD.
     * 
     * <br/><b>Precondiciones:</b>
     * <ul>
     * <li> conexion != null.</li>
     * </ul>
     * 
	 * @param idInteIni Identificador del interesado inicial que entra en la relación.
     * @param idInteFin Identificador del interesado final que entra en la relación.
     * @param idTipoCont Identificador de la relación.
     * @param idInteFinNuevo Identificador del interesado final que entra en la relación que
     *                       modificaremos.
     * @param idTipoContNuevo Identificador de la relación que modificaremos.
	 * @return número de registros actualizados
	 * @throws TrException
	 */    
	public int modificarRelacionInteresado(TpoPK idInteIni, TpoPK idInteFin,
						TpoPK idTipoCont, TpoPK idInteFinNuevo,
						TpoPK idTipoContNuevo) 
			throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
			
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String METHOD_NAME = "modificarRelacionInteresado(TpoPK,TpoPK,TpoPK,TpoPK,TpoPK)";

		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idInteIni : ").append(idInteIni);
			sb.append("idInteFin : ").append(idInteFin);
			sb.append("idInteFinNuevo : ").append(idInteFinNuevo);
			sb.append("idTipoContNuevo : ").append(idTipoContNuevo);
			sb.append("idTipoCont : ").append(idTipoCont);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			StringBuffer query = new StringBuffer();
			query.append("UPDATE TR_RELACIONES_INTERESADO ");
			query.append(" SET INTE_X_INTE_FIN = ?, ");
			query.append(" TCON_X_TCON = ? ");
			query.append(" WHERE INTE_X_INTE_INI = ? ");
			query.append(" AND INTE_X_INTE_FIN = ? ");
            query.append(" AND TCON_X_TCON = ? ");
			pstmt =
				TrUtil.createPreparedStatement(
					conn,
					query,
					log.isDebugEnabled());
			// The SET values take positions 1 and 2, and the current key values take 3 to 5,
			// matching placeholder order. Swapping them would update using the new values as the
			// search key.
			pstmt.setBigDecimal(1, idInteFinNuevo.getPkVal());
			pstmt.setBigDecimal(2, idTipoContNuevo.getPkVal());
			pstmt.setBigDecimal(3, idInteIni.getPkVal());
			pstmt.setBigDecimal(4, idInteFin.getPkVal());
			pstmt.setBigDecimal(5, idTipoCont.getPkVal());

			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			// n is the number of rows changed. Callers can use 0 to detect that the relation being
			// modified did not exist.
			int n = pstmt.executeUpdate();

			// cerrar el statement
			pstmt.close();

			// This returns 0 when no row has the old combination of initial end, final end and
			// type. Nothing is inserted in that case.
			return n;

		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

    /**
     * Eliminar el registro introducido de RelacionesInteresado.
     * 
     * <br/><b>Precondiciones:</b>
     * <ul>
     * <li> conexion != null.</li>
     * </ul>
     * 
     * @param idInteIni Identificador del interesado inicial que entra en la relación. Se eliminan
     *                  sus relaciones, filtradas por idInteFin e idTipoCont cuando no son nulos.
     * @param idInteFin Identificador del interesado final que entra en la relación. Puede ser
     *                   null.
     * @param idTipoCont Identificador de la relación. Puede ser null.
     * 
     * @return número de registros borrados.
	 * @throws TrException
	 */    
	public int eliminarRelacionInteresado(TpoPK idInteIni, TpoPK idInteFin,
									TpoPK idTipoCont) 
			throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
			
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String METHOD_NAME = "eliminarRelacionInteresado(TpoPK,TpoPK,TpoPK)";

		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idInteIni : ").append(idInteIni);
			sb.append("idInteFin : ").append(idInteFin);
			sb.append("idTipoCont : ").append(idTipoCont);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {
			StringBuffer query = new StringBuffer();
			query.append("DELETE FROM TR_RELACIONES_INTERESADO ");
            query.append(" WHERE INTE_X_INTE_INI = ? ");
            // Each optional filter has two placeholders. A null bound to both makes "? IS NULL"
            // true, so that filter matches every row; a value bound to both compares the column
            // against it.
            query.append(" AND (INTE_X_INTE_FIN = ? OR ? IS NULL) ");
            query.append(" AND (TCON_X_TCON = ? OR ? IS NULL) ");		
			
			pstmt =
				TrUtil.createPreparedStatement(
					conn,
					query,
					log.isDebugEnabled());
			// idInteIni is always required, so a delete is never broader than the relations that
			// start at one interesado.
			pstmt.setBigDecimal(1, idInteIni.getPkVal());
			// Positions 2 and 3 must both carry idInteFin, and 4 and 5 both idTipoCont, in the
			// order the placeholders appear. If both filters are null, every relation whose
			// initial end is idInteIni is deleted.
			pstmt.setBigDecimal(2, idInteFin!=null?idInteFin.getPkVal():null);
            pstmt.setBigDecimal(3, idInteFin!=null?idInteFin.getPkVal():null);
            pstmt.setBigDecimal(4, idTipoCont!=null?idTipoCont.getPkVal():null);
            pstmt.setBigDecimal(5, idTipoCont!=null?idTipoCont.getPkVal():null);
            
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			// The count reflects how many relations the optional filters matched. It can be more
			// than one when either filter is null.
			int n = pstmt.executeUpdate();

			// cerrar el statement
			pstmt.close();

			return n;

		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
	
    /**
     * Obtener el listado de la relación introducida
     * 
     * <br/><b>Precondiciones:</b>
     * <ul>
     * <li> conexion != null.</li>
     * </ul>
     * 
     * @param IdInteresado ID del interesado
     * @param where Clausula WHERE (para poder sacar las relaciones con cierto criterio)
     * @param orderBy Clausula ORDER BY
     * @return vector de relaciones de interesados (puede estar vacío)
     * @throws TrException
     */             
    public TrRelacionInteresado[] obtenerRelacionesInteresado(TpoPK IdInteresado,
                                    ClausulaWhere where, ClausulaOrderBy orderBy)
               throws TrException {
        
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");
        
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;                
        ArrayList lst =  new ArrayList();
        //Para poder crear una clausula WHERE y otra ORDER BY nulas
        String strWhere = "";
        String strOrderBy = "";
        TrRelacionInteresado[] arrayRela = (TrRelacionInteresado[]) null;
        
        //Si el identificador del interesado viene nulo, lo inicializamos para evitar problemas
        if (IdInteresado == null)
            IdInteresado = new TpoPK();       
            
        String METHOD_NAME = "obtenerRelacionesInteresado(TpoPK, ClausulaWhere, ClausulaOrderBy)"; 
        if ( log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME ,METHOD_NAME);
            StringBuffer sb=new StringBuffer("Parámetros :: ");            
            sb.append("IdInteresado : ").append(IdInteresado);
            log.info(sb.toString(),METHOD_NAME);
        }        
        
        try {
            //clausula WHERE para el select
            strWhere = GeneradorWhere.generarWhere(where);           
            if (log.isDebugEnabled())
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
            
            //clausula ORDER BY para el select
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled())
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);            
                       
            StringBuffer query = new StringBuffer();                         
            // DISTINCT compares whole rows, including SENTIDO. Two relations to the same
            // interesado with the same type but opposite directions still give two rows.
            query.append("SELECT DISTINCT X_INTE, ");                   
            query.append(" TIID_C_ABREVIATURA, ");
            query.append(" T_IDENTIFICADOR, ");
            query.append(" T_APELLIDO1, ");
            query.append(" T_APELLIDO2, ");
            query.append(" T_NOMBRE, ");
            query.append(" V_SEXO, ");
            query.append(" T_DIGITO_CONTROL, ");
            query.append(" C_CIWA, ");
            query.append(" TORZ_C_TIPO_ORGZ, ");
            query.append(" C_ANAGRAMA_FISCAL, ");
            query.append(" F_NACIMIENTO, ");
            query.append(" F_BAJA, ");
            query.append(" T_NUM_RM, ");
            query.append(" F_RCA, ");
            query.append(" T_EPIGRAFE_IAE, "); 
            query.append(" T_EPIGRAFE_CNAE, ");
            query.append(" T_COMENTARIOS, ");
            query.append(" DACO_X_DACO, ");
            // These columns are qualified with the table name, and C_NIWA is aliased. Line 396
            // reads it as NIWATIPOCONT, so the alias and that read must change together.
            query.append(" TR_TIPOS_CONTACTO.X_TCON, ");
            query.append(" TR_TIPOS_CONTACTO.C_ABREVIATURA, ");
            query.append(" TR_TIPOS_CONTACTO.D_TIPO_CONTACTO,");
            query.append(" TR_TIPOS_CONTACTO.C_NIWA as NIWATIPOCONT,");
            query.append(" TR_TIPOS_CONTACTO.L_OBSOLETO,");
            // This is the first placeholder in the statement, so it is bound at position 1. 'AB'
            // means the queried interesado is the initial end of the relation, and 'BA' means it
            // is the final end.
            query.append(" CASE WHEN INTE_X_INTE_INI = ? THEN 'AB' ");
            query.append(" ELSE 'BA' END as SENTIDO");
            query.append(" FROM TR_TIPOS_CONTACTO, ");
            query.append(" TR_INTERESADOS, ");
            query.append(" TR_RELACIONES_INTERESADO ");
                       
           query.append(strWhere);
           // The join conditions are appended with AND whenever strWhere is non-empty, so a
           // non-empty generated clause must already begin with its own WHERE. The caller's
           // criteria therefore always come before the joins.
           query.append(strWhere.equals("")?" WHERE ":" AND ");

//          unión por claves externas            
           query.append(" X_TCON = TCON_X_TCON ");
           /* Se une el interesado tanto por el identificador inicial
              como por el final de la relación; el sentido de la
              relación viene asignado por el primer o el segundo
              identificador */
           query.append(" AND (X_INTE = INTE_X_INTE_INI OR X_INTE = INTE_X_INTE_FIN) ");
           // This restricts rows to relations touching the queried interesado. The OR on the line
           // above then pairs each relation with both of its ends.
           query.append(" AND (INTE_X_INTE_INI = ? OR INTE_X_INTE_FIN = ?) ");
           // A relation whose initial and final ends are the same interesado yields no row,
           // because its only candidate X_INTE is removed here.
           query.append(" AND X_INTE != ? "); //Se excluye al propio interesado, solo se devuelve el otro extremo
           query.append(strOrderBy);
           
           pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
           
           // All four positions take the same key. Position 1 feeds the SENTIDO CASE, positions 2
           // and 3 feed the INI/FIN filter, and position 4 excludes the queried interesado itself.
           pstmt.setBigDecimal(1, IdInteresado.getPkVal());
           pstmt.setBigDecimal(2, IdInteresado.getPkVal());
           pstmt.setBigDecimal(3, IdInteresado.getPkVal());
           pstmt.setBigDecimal(4, IdInteresado.getPkVal());         
           if (log.isDebugEnabled())
               log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
           
           rs = pstmt.executeQuery();
           TrInteresado interesado;
           TrRelacionInteresado relaInte;
           TrTipoContacto tipoContacto;
           
           while (rs.next()) {
               interesado = new TrInteresado();
               // The row describes the other end of the relation, never the interesado passed in,
               // because of the exclusion in the query.
               interesado.setREFINTERESADO(new TpoPK(rs.getBigDecimal("X_INTE")));
               interesado.setTIPOIDENT(rs.getString("TIID_C_ABREVIATURA"));
               interesado.setNUMIDENT(rs.getString("T_IDENTIFICADOR"));
               interesado.setAPELLIDO1(rs.getString("T_APELLIDO1"));
               interesado.setAPELLIDO2(rs.getString("T_APELLIDO2"));
               interesado.setNOMBRE(rs.getString("T_NOMBRE"));
               interesado.setSEXO(rs.getString("V_SEXO"));
               interesado.setDIGCONTROL(rs.getString("T_DIGITO_CONTROL"));
               interesado.setCIWA(rs.getString("C_CIWA"));
               interesado.setFECHANACIM(rs.getTimestamp("F_NACIMIENTO"));
               interesado.setFECHABAJA(rs.getTimestamp("F_BAJA"));                        
               interesado.setNUMREGMER(rs.getString("T_NUM_RM"));
               interesado.setFECHARCA(rs.getTimestamp("F_RCA"));
               interesado.setEPIGRAFEIAE(rs.getString("T_EPIGRAFE_IAE"));
               interesado.setEPIGRAFECNAE(rs.getString("T_EPIGRAFE_CNAE"));
               interesado.setCOMENTARIOS(rs.getString("T_COMENTARIOS"));
               interesado.setTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
               interesado.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));
               interesado.setREFDATOCONT(new TpoPK(rs.getBigDecimal("DACO_X_DACO")));
                            
//             Necesitamos un objeto relación con un sólo interesado aparte del maestro   
               relaInte = new TrRelacionInteresado();               
                             
               relaInte.setINTERESADO(interesado);
                            
//      Los elementos relacionados con el tipo de contacto
               tipoContacto = new TrTipoContacto();
               tipoContacto.setREFTIPOCONT(new TpoPK(rs.getBigDecimal("X_TCON")));
               tipoContacto.setABREVIATURA(rs.getString("C_ABREVIATURA"));
               tipoContacto.setDESCRIPCION(rs.getString("D_TIPO_CONTACTO"));
               tipoContacto.setCODWANDA(rs.getString("NIWATIPOCONT"));
               tipoContacto.setOBSOLETO(rs.getString("L_OBSOLETO"));
                
               relaInte.setTIPOCONTACTO(tipoContacto);
                   
//     Añadimos el campo para saber el sentido de la relación   
               relaInte.setSENTIDORELACION(rs.getString("SENTIDO"));
               lst.add(relaInte);                    
           }
           rs.close();
           pstmt.close();
           // When no rows match, the result is an empty array, never null.
           arrayRela = new TrRelacionInteresado[lst.size()];
           arrayRela = (TrRelacionInteresado[]) lst.toArray(arrayRela);
           return arrayRela;                      
            
        } catch (Exception ex) {
            if (log.isErrorEnabled())
				log.error(ex);
		    throw new  TrException(ex.getMessage());               
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }          
    
    /**
     * Averigua la existencia de una relación de interesados
     * 
     * <br/><b>Precondiciones:</b>
     * <ul>
     * <li> conexion != null.</li>
     * </ul>
     * 
     * @param idInteIni Identificador del interesado inicial que entra en la relación.
     * @param idInteFin Identificador del interesado final que entra en la relación.
     * @param idTipoCont Identificador de la relación.
     * @param nulos Indican si se pueden pasar por alto o no dichos parametros las comprobaciones de existencia al permitir que estos sean nulos.
     * @return Existencia o no de dicha relación.
     * @throws TrException
     */
    public boolean existeRelacionInteresado(TpoPK idInteIni, TpoPK idInteFin,
                                TpoPK idTipoCont, boolean nulos) 
               throws TrException {
        
        if (conexion == null)
               throw new TrException("Se ha perdido la conexión");
        
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;   
        
        boolean existe = false; 
        
        String METHOD_NAME =
            "existeRelacionInteresado(TpoPK,TpoPK,TpoPK)"; 
        
        if ( log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME ,METHOD_NAME);            
            StringBuffer sb=new StringBuffer("Parámetros :: ");
            sb.append("idInteIni : ").append(idInteIni);    
            sb.append("idInteFin : ").append(idInteFin);
            sb.append("idTipoCont : ").append(idTipoCont);
            log.info(sb.toString(),METHOD_NAME);
        }
        
        try {
               StringBuffer query = new StringBuffer();
               query.append("SELECT DISTINCT INTE_X_INTE_INI ");                          
               query.append(" FROM TR_RELACIONES_INTERESADO ");
               query.append(" WHERE INTE_X_INTE_INI = ? ");
               
               // With nulos true, idInteFin and idTipoCont are optional filters using five
               // placeholders. With nulos false, both are required and only three placeholders
               // exist, so the binding below must follow the same branch.
               if (nulos == true) {
                   query.append(" AND (INTE_X_INTE_FIN = ? OR ? IS NULL) ");
                   query.append(" AND (TCON_X_TCON = ? OR ? IS NULL) ");                    
               } else {
                   query.append(" AND INTE_X_INTE_FIN = ? ");
                   query.append(" AND TCON_X_TCON = ? ");
               }               
               
               pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
                            
               pstmt.setBigDecimal(1, idInteIni.getPkVal());
               
               if (nulos == true) {
                   pstmt.setBigDecimal(2, idInteFin!=null?idInteFin.getPkVal():null);
                   pstmt.setBigDecimal(3, idInteFin!=null?idInteFin.getPkVal():null);
                   pstmt.setBigDecimal(4, idTipoCont!=null?idTipoCont.getPkVal():null);
                   pstmt.setBigDecimal(5, idTipoCont!=null?idTipoCont.getPkVal():null);
               } else {
                   // In strict mode a null idInteFin or idTipoCont fails here. The error reaches
                   // the caller as a TrException.
                   pstmt.setBigDecimal(2, idInteFin.getPkVal());
                   pstmt.setBigDecimal(3, idTipoCont.getPkVal());
               }

               if (log.isDebugEnabled())
                   log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
               
               rs = pstmt.executeQuery();
               
               // Only the first row is inspected. DISTINCT on the initial key keeps the result to
               // one row at most, whatever the number of matching relations.
               if (rs.next()) {
                   existe = true;                             
               } 
               
               rs.close();
               pstmt.close();
               return existe;
                        
        } catch (Exception ex) {
               if (log.isErrorEnabled())
                   log.error(ex);
               throw new  TrException(ex.getMessage());            
        } finally {
               RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
  
}
