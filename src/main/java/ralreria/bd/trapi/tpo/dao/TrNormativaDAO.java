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
import ralreria.bd.trapi.tpo.TrNormativa;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/** Esta clase encapsula el acceso a datos de la tabla TR_NORMATIVAS.
  * Implementa sus operaciones básicas de creación (insert),
  * actualización (update), borrado (delete) y consulta (select)
  * de un registro identificado por su clave primaria. Además
  * en este tipo de tabla el valor de la clave primaria será un valor 
  * generado por una secuencia. La variable que almacena una referencia a la
  * información de la conexión con la Base de Datos debe contener
  * información, la cual se recibe en el constructor. */
  
public final class TrNormativaDAO implements Serializable{

	private Conexion conexion = null;
    private Log log = new Log(this.getClass().getName());

	/** Constructor de la clase */
	public TrNormativaDAO(Conexion _conexion){
		this.conexion = _conexion;
	}

	/** Crea un nuevo registro en la tabla correspondiente
	  * con la información almacenada en la instancia TrNormativa pasada
	  * en el parámetro correspondiente
	  * @param normativa TrNormativa con los valores que se quieren
	  * insertar en la tabla. 
	  * @return TpoPK Valor generado para la clave primaria
	  * en el nuevo registro, si todo ha ido bien. En otro caso se devolverá
	  * una clave con valor 0*/
  
	public TpoPK insertarNormativa(TrNormativa normativa) throws TrException {
		// Every operation first checks for a connection holder and fails with a TrException when
		// there is none.
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TpoPK idNorm = new TpoPK(BigDecimal.valueOf(0));
		String METHOD_NAME="insertarNormativa(TrNormativa)";
	
	    if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ")
				.append(METHOD_NAME).toString(),METHOD_NAME);
	        StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("normativa : ").append(normativa);
	        log.info(sb.toString(),METHOD_NAME);
		}

		try {
			// The key is drawn from TR_S_NORM before the insert, so a value is used up even when
			// the insert later fails or affects no rows.
			idNorm.setPkVal( conexion.obtenerValorSecuencia("TR_S_NORM"));
			if (log.isDebugEnabled()) {
	            log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_NORM\")",METHOD_NAME);
	            log.debug(new StringBuffer("Valor de la secuencia: ").append(idNorm).toString(),METHOD_NAME);
	        }
		
			StringBuffer query = new StringBuffer("INSERT INTO TR_NORMATIVAS (X_NORM, ");
			query.append("TINO_X_TINO, TIPU_X_TIPU, ");  					 
		    query.append("D_NORMATIVA, T_TITULO, N_NUMERO, N_PUBLICACION,  ");  
			query.append("F_VIGOR, F_PUBLICACION, N_ANIO , AMLE_X_AMLE, C_NIWA ) ");
		    query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?) ");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Bind indexes follow the column list above one to one; adding or moving a column
			// means renumbering every later index.
			pstmt.setBigDecimal(1,idNorm.getPkVal());
			// Type of norm, publication type and scope of law must each be set with its reference,
			// or the chained getters fail and the call ends in a TrException.
			pstmt.setBigDecimal(2,normativa.getTIPONORMA().getREFTIPONORM().getPkVal());
			pstmt.setBigDecimal(3,normativa.getTIPOPUBLI().getREFTIPOPUB().getPkVal());
			pstmt.setString(4,normativa.getDESCNORMATIVA());
			pstmt.setString(5,normativa.getTITULO());
			// getNUMERO, getNUMPUBLI and getANYO are unboxed, so a null value fails here instead
			// of being stored as NULL.
			pstmt.setLong(6,normativa.getNUMERO());
			pstmt.setLong(7,normativa.getNUMPUBLI());
			pstmt.setTimestamp(8,normativa.getFECHAVIGOR());
			pstmt.setTimestamp(9,normativa.getFECHAPUBLI());
			pstmt.setInt(10,normativa.getANYO());
			pstmt.setBigDecimal(11,normativa.getAMBITOLEY().getREFAMBITOLEY().getPkVal());
			pstmt.setString(12,normativa.getCODWANDA());
		    
			// The cast is done only under the same debug check that was passed to
			// createPreparedStatement, so both must keep using the same condition.
			if (log.isDebugEnabled()) {
	        	log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
	        }
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			if (n > 0)
			{
				StringBuffer sb = null;
				if (log.isDebugEnabled()) {
                    sb = new StringBuffer("return ");
                    sb.append(idNorm);
                    log.debug(sb.toString(),METHOD_NAME);
                }
                // The generated key is written back into the bean only after the row was really
                // inserted.
                normativa.setREFNORMATIVA(idNorm);
				return idNorm;
			}
		
			// An insert that affects no rows returns a key of 0, as the method contract states;
			// callers test for 0 instead of catching an error.
			idNorm.setPkVal(BigDecimal.valueOf(0));
		} catch (Exception ex) {
			  if (log.isErrorEnabled()) {
                  log.error(ex);
              }
			// Every failure, SQL or null reference, reaches the caller as a TrException that keeps
			// only the message text.
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		StringBuffer sb = null;
		if (log.isDebugEnabled()) {
        	sb = new StringBuffer("return ");
        	sb.append(idNorm);
			log.debug(sb.toString(),METHOD_NAME);
        }
		return idNorm;
	}

	/** Modifica el registro identificado por la información pasada
	  * @param normativa TrNormativa con los nuevos valores del registro
	  * y la clave primaria del registro a modificar.
	  * @return int
	  * El número de registros actualizados. */
  
  public int modificarNormativa(TrNormativa normativa) throws TrException {
	if (conexion == null)
		throw new TrException("Se ha perdido la conexión");

	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	String METHOD_NAME="modificarNormativa(TrNormativa)";
  
    if (log.isInfoEnabled())
    {
		log.info(new StringBuffer("Dentro del método ")
			.append(METHOD_NAME).toString(),METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("normativa : ").append(normativa);
	    log.info(sb.toString(),METHOD_NAME);
	}

	try {
		StringBuffer query = new StringBuffer("UPDATE TR_NORMATIVAS ");
		query.append("SET TINO_X_TINO = ?, ");
		query.append("TIPU_X_TIPU = ?, ");
		query.append("D_NORMATIVA = ?, ");
	  	query.append("T_TITULO = ?, ");
	  	query.append("N_NUMERO = ?, "); 
		query.append("N_PUBLICACION = ?, ");
		query.append("F_VIGOR = ?, ");
		query.append("F_PUBLICACION = ?, ");
		query.append("N_ANIO = ?, ");
		query.append("AMLE_X_AMLE = ?, ");
		query.append("C_NIWA = ? ");
		query.append("WHERE X_NORM = ?");
  
		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
		pstmt.setBigDecimal(1,normativa.getTIPONORMA().getREFTIPONORM().getPkVal());
		pstmt.setBigDecimal(2,normativa.getTIPOPUBLI().getREFTIPOPUB().getPkVal());
		pstmt.setString(3,normativa.getDESCNORMATIVA());
		pstmt.setString(4,normativa.getTITULO());
		pstmt.setLong(5,normativa.getNUMERO());
		pstmt.setLong(6,normativa.getNUMPUBLI());
		pstmt.setTimestamp(7,normativa.getFECHAVIGOR());
		pstmt.setTimestamp(8,normativa.getFECHAPUBLI());
		pstmt.setInt(9,normativa.getANYO());
		pstmt.setBigDecimal(10,normativa.getAMBITOLEY().getREFAMBITOLEY().getPkVal());
		pstmt.setString(11,normativa.getCODWANDA());
		// The record key fills the twelfth placeholder, the one in the WHERE, after the eleven SET
		// values.
		pstmt.setBigDecimal(12,normativa.getREFNORMATIVA().getPkVal());

    if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
    }
    
	// A key with no matching row updates nothing and returns 0 rather than throwing.
	int num = pstmt.executeUpdate();
	pstmt.close();
	
	return num;
	
	} 
	catch(Exception ex) {
	    if (log.isErrorEnabled()) {
            log.error(ex);
        }
        throw new TrException(ex.getMessage());
	}	
	finally {
		RecursosBDUtil.cerrarRecursos(pstmt, null);
	}
   }

	/** Elimina el registro identificado por la información pasada
	  * @param idNorm TpoPK que contiene información sobre la clave primaria del
	  * registro a eliminar.
	  * @return int
	  * El número de registros eliminados. */
   public int eliminarNormativa(TpoPK idNorm) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME="eliminarNormativa(TpoPK)";
	  
	    if (log.isInfoEnabled()) {
	    	log.info(new StringBuffer("Dentro del método ")
	    		.append(METHOD_NAME).toString(),METHOD_NAME);
	        StringBuffer sb = new StringBuffer("Parámetros :: ");
	        sb.append("idNorm : ").append(idNorm);
	    	log.info(sb.toString(),METHOD_NAME);
	    }

		try {
			StringBuffer query = new StringBuffer("DELETE FROM TR_NORMATIVAS ");
			query.append("WHERE X_NORM = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
			pstmt.setBigDecimal(1,idNorm.getPkVal());
	
		    if (log.isDebugEnabled()) {
		        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
		    }
		    
					
			// Returns 0 when no row has the given key.
			int num = pstmt.executeUpdate();
			pstmt.close();
					
			return num;

		} catch(Exception ex) {
		    if (log.isErrorEnabled()) {
	            log.error(ex);
	        }
	        throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
		
	/** Devuelve la información de uno o varios registros identificados
	  * por la información contenida en la clase de entrada, en función
	  * de unos criterios de selección y ordenación.
	  * @param idNorm TpoPK que contiene información sobre la clave primaria del
	  * registro a consultar.
	  * @return TrNormativa[]
	  * La información del/los registro/s encontrado/s. */
   public TrNormativa[] obtenerNormativa(TpoPK idNorm, ClausulaWhere where, 
   	ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
    	String strOrderBy = "";
		TrNormativa[] arrayNorm = null;
		// A missing key is replaced by an empty TpoPK so that getPkVal can still be called when
		// binding the key filter.
		if (idNorm == null)
			idNorm = new TpoPK();
		
		String METHOD_NAME="obtenerNormativa(TpoPK, ClausulaWhere, ClausulaOrderBy)";
	  
	    if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ")
				.append(METHOD_NAME).toString(),METHOD_NAME);
	        StringBuffer sb = new StringBuffer("Parámetros :: ");
	        sb.append("idNorm : ").append(idNorm);
	        log.info(sb.toString(),METHOD_NAME);
		}
		try {
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
            }
    		strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
            }

			// Values are read back by column name, so the order of this list need not match the
			// insert.
			StringBuffer query = new StringBuffer("SELECT X_NORM, ");
			query.append("TINO_X_TINO, ");
			query.append("TIPU_X_TIPU, ");
			query.append("D_NORMATIVA, ");
			query.append("F_VIGOR, ");
			query.append("T_TITULO, ");
			query.append("N_NUMERO, ");
			query.append("C_NIWA, ");
			query.append("F_PUBLICACION, ");
			query.append("N_PUBLICACION, ");
			query.append("N_ANIO, ");
			query.append("AMLE_X_AMLE ");
			query.append("FROM TR_NORMATIVAS ");
			query.append(strWhere);
			// The generated where text is either empty or already carries its own WHERE, so the
			// key filter is joined with WHERE in the first case and AND in the second.
			query.append((strWhere.equals("")) ? " WHERE " : " AND ");
			// The same key value is bound to both placeholders: with a null value the second test
			// is true and every row that passes the generated where clause is returned; otherwise
			// only the row with that key is returned.
			query.append("(X_NORM = ? OR ? IS NULL) ");
    		query.append(strOrderBy);
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1,idNorm.getPkVal());
			// The query has exactly two placeholders, both from the key, so any extra condition
			// added here needs its own bind index after 2.
			pstmt.setBigDecimal(2,idNorm.getPkVal());
		    if (log.isDebugEnabled()) {
			        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
			}
			rs=pstmt.executeQuery();
		
			while (rs.next()) {
				TrNormativa norma = new TrNormativa();
				
				norma.setREFNORMATIVA(new TpoPK(rs.getBigDecimal("X_NORM")));
				norma.setDESCNORMATIVA(rs.getString("D_NORMATIVA"));
				norma.setFECHAVIGOR(rs.getTimestamp("F_VIGOR"));
				norma.setTITULO(rs.getString("T_TITULO"));
				// getLong, getInt and getBigDecimal give 0 or null for SQL NULL, so an empty
				// N_NUMERO, N_PUBLICACION or N_ANIO comes back as 0, not null.
				norma.setNUMERO(new Long( rs.getLong("N_NUMERO")));
				norma.setCODWANDA(rs.getString("C_NIWA"));
				norma.setFECHAPUBLI(rs.getTimestamp("F_PUBLICACION"));
				norma.setNUMPUBLI(new Long(rs.getLong("N_PUBLICACION")));
				norma.setANYO(new Integer(rs.getInt("N_ANIO")));
				norma.setREFAMBITOLEY(new TpoPK(rs.getBigDecimal("AMLE_X_AMLE")));
				norma.setREFTIPONORMA(new TpoPK(rs.getBigDecimal("TINO_X_TINO")));
				norma.setREFTIPOPUBLI(new TpoPK(rs.getBigDecimal("TIPU_X_TIPU")));
				
				lst.add(norma);
			}//while
			rs.close();
			pstmt.close();
			
			// With no matching rows the result is a zero-length array, never null.
			arrayNorm = new TrNormativa[lst.size()];
			arrayNorm = (TrNormativa[])lst.toArray(arrayNorm);
			return arrayNorm;
		} catch (Exception ex) {
		    if (log.isErrorEnabled()) {
	            log.error(ex);
	        }
	        throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
   

	/** Actualiza el código Wanda (C_NIWA) del registro identificado por la
	  * información pasada
	  * @param idNormativa TpoPK que contiene información sobre la clave primaria del
	  * registro a modificar.
	  * @param codWanda Nuevo valor del código Wanda.
	  * @return int
	  * El número de registros actualizados. */
  
  public int actualizarCodWandaNormativa(TpoPK idNormativa, String codWanda) throws TrException {
	if (conexion == null)
		throw new TrException("Se ha perdido la conexión");

	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	String METHOD_NAME="actualizarCodWandaNormativa(TpoPK, String)";
  
    if (log.isInfoEnabled()) {
		log.info(new StringBuffer("Dentro del método ")
			.append(METHOD_NAME).toString(),METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idNormativa : ").append(idNormativa);
        sb.append("codWanda : ").append(codWanda);
	    log.info(sb.toString(),METHOD_NAME);
	}

	try {
		StringBuffer query = new StringBuffer("UPDATE TR_NORMATIVAS ");
		query.append("SET  ");
			// Only C_NIWA is changed; every other column of the row keeps its value.
			query.append("C_NIWA = ? ");
		query.append("WHERE X_NORM = ?");
  
		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
		pstmt.setString(1,codWanda);
		pstmt.setBigDecimal(2,idNormativa.getPkVal());

    if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
    }
    
	// Returns 0 when no row has the given key, so the caller can tell a missing record from a
	// successful update.
	int num = pstmt.executeUpdate();
	pstmt.close();
	
	return num;
					
	} 
	catch(Exception ex) {
	    if (log.isErrorEnabled()) {
            log.error(ex);
        }
        throw new TrException(ex.getMessage());
	}	
	finally {
		RecursosBDUtil.cerrarRecursos(pstmt, null);
	}
   }   

}
