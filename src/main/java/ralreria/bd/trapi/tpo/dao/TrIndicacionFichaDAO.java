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
import ralreria.bd.trapi.tpo.TrIndicacionFicha;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 *
 * Clase que da acceso a los datos utilizados en la tabla TR_INDICACIONES_FICHA
 */
public final class TrIndicacionFichaDAO implements Serializable {
	/**
	 * The connection is supplied by the caller. This class only takes the JDBC Connection from it
	 * and never closes it.
	 */
	private Conexion conexion = null;
  
  /**
   * Inicialización de los logs utilizados por la clase.
   */
  private Log log = new Log(this.getClass().getName());
  
  // CONSTRUCTOR //
  
  /**
   * Constructor para la clase que con variable de conexion
   * @param _conexion Objeto de <code>Conexion</code> a la base de datos
   */
  public TrIndicacionFichaDAO(Conexion _conexion) {
    conexion = _conexion;
  }
  
  // MÉTODOS QUE EJECUTAN SENTENCIAS SQL (select, insert, update, delete) //
  // INSERT
  
  /**
   * Inserta en la tabla TR_INDICACIONES_FICHA el literal indicado.
   * @param indFicha Objeto <code>TrIndicacionFicha</code> con los datasos de la indicacion
   * @return TpoPK con la primary key del registro creado
   * @exception TrException notificación de error
   */
  public TpoPK insertarIndicacionFicha(TrIndicacionFicha indFicha)
  	throws TrException {
  	
	  // The connection is checked before any logging or SQL. A DAO built with a null connection
	  // fails here with a clear message.
	  if (conexion == null) {
	  	throw new TrException("Se ha perdido la conexión");
	  }
	  	
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // This starts at zero, so a caller gets a key of 0 when the insert affects no row. A 0 key
    // means nothing was inserted.
    TpoPK idInd = new TpoPK(BigDecimal.valueOf(0));
    String METHOD_NAME = "insertarIndicacionFicha(TrIndicacionFicha)";
   
   // Traza de entrada al método.
    if (log.isInfoEnabled()){
      log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("indFicha : ").append( indFicha);
      log.info(sb.toString(), METHOD_NAME);
    }  
     
   // The key is taken from sequence TR_S_INFI before the INSERT, so the new id is known without
   // reading the row back.
   try {
      // Obtener el valor de la secuencia
      idInd.setPkVal(conexion.obtenerValorSecuencia("TR_S_INFI"));
      
      if (log.isDebugEnabled()) {
	      log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_INFI\")",METHOD_NAME);
	      log.debug("Valor de la secuencia: " + idInd, METHOD_NAME);
      }
      
      // Generar el PRESTMT con la secuencia.
      StringBuffer query = new StringBuffer("INSERT INTO TR_INDICACIONES_FICHA ");
      // The column order here fixes the setter indexes below: 1 X_INFI, 2 TIEV_X_TIEV, 3
      // TIIN_X_TIIN, 4 D_DESCRIPCION.
      query.append("( X_INFI, TIEV_X_TIEV, TIIN_X_TIIN, D_DESCRIPCION ) ");
      query.append("VALUES (?,?,?,?)");
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal( 1, idInd.getPkVal()); // (X_INFI)
      // The foreign keys are read through nested objects. A missing DEFPROC or TIPOINDICA throws
      // inside the try and comes out of the catch below as TrException.
      pstmt.setBigDecimal( 2, indFicha.getDEFPROC().getREFDEFPROC().getPkVal());  // (TIEV_X_TIEV)
      pstmt.setBigDecimal( 3, indFicha.getTIPOINDICA().getREFTIPOIND().getPkVal()); // (TIIN_X_TIIN)
      pstmt.setString( 4, indFicha.getDESCRIPCION()); // (D_DESCRIPCION)
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      int n = pstmt.executeUpdate(); 
      
      pstmt.close();

      // Si se insertó la indicación, se le asigna el identificador generado.
      if ( n > 0) {

        if (log.isDebugEnabled()) {
          log.debug("return "+idInd, METHOD_NAME);
          }
          // The generated key is written back into the caller's object only when a row was
          // inserted. That lets the same object be updated or deleted later by X_INFI.
          indFicha.setREFINDFICHA(idInd);
        return idInd;
      }  
      else {
      	idInd.setPkVal(BigDecimal.valueOf(0L));
      }	
    }
    catch ( Exception ex) {
      // Any failure, SQL or runtime, is logged and rethrown as TrException. Only the original
      // message is passed on.
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    if (log.isDebugEnabled()) {
      log.debug("return "+idInd, METHOD_NAME);
      }
    return idInd;
	}
	 
  // UPDATE
  
  /**
   * Actualiza el registro de la tabla TR_INDICACIONES_FICHA con el id pasado.
   * @param indFicha Objeto <code>TrIndicacionFicha</code> con la indicacion en la ficha
   * @return Número de registros afectados
   * @exception TrException notificación de error
   */
  public int modificarIndicacionFicha(TrIndicacionFicha indFicha) 
  	throws TrException {
    
	  if (conexion == null) {
	  	throw new TrException("Se ha perdido la conexión");
		}		

	  Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    String METHOD_NAME = "modificarIndicacionFicha(TrIndicacionFicha)";
   
   // Traza de entrada al método.
    if (log.isInfoEnabled()){
      log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("indFicha : ").append( indFicha);
      log.info(sb.toString(), METHOD_NAME);
    }  
     
    try {
      StringBuffer query = new StringBuffer("UPDATE TR_INDICACIONES_FICHA ");
      query.append("SET TIEV_X_TIEV  = ?, " );
      query.append("D_DESCRIPCION = ?, " );
      // The placeholder order differs from the insert: 1 TIEV_X_TIEV, 2 D_DESCRIPCION, 3
      // TIIN_X_TIIN, 4 X_INFI. Keep the setter indexes below in step with it.
      query.append("TIIN_X_TIIN = ? ");
      query.append("WHERE X_INFI = ?");
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1,  indFicha.getDEFPROC().getREFDEFPROC().getPkVal()); // (TIEV_X_TIEV)
      pstmt.setString(2, indFicha.getDESCRIPCION()); // (D_DESCRIPCION)
      pstmt.setBigDecimal(3,  indFicha.getTIPOINDICA().getREFTIPOIND().getPkVal()); // (TIIN_X_TIIN)
      pstmt.setBigDecimal(4,  indFicha.getREFINDFICHA().getPkVal());  // (X_INFI)
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);      
      int n = pstmt.executeUpdate(); 
      pstmt.close();
      // A result of 0 means no row had that X_INFI. The update never creates a row.
      return n;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
        	}
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
	}
  
  // DELETE
  
  /**
   * Elimina de la tabla TR_INDICACIONES_FICHA todos los registros del REFDEFPROC indicado.
   * @param idInd <code>TpoPK</code> con el REFDEFPROC para las indicaciones de la ficha
   * @return Número de registros eliminados
   * @exception TrException notificación de error
   */
  public int eliminarIndicacionesFicha(TpoPK idInd) 
  	throws TrException { 
	  	
	  if (conexion == null) {
	  	throw new TrException("Se ha perdido la conexión");
		}		
	
	  Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    String METHOD_NAME = "eliminarIndicacionesFicha(TpoPK)";
   
   // Traza de entrada al método.
    if (log.isInfoEnabled()){
      log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idInd : ").append( idInd);
      log.info(sb.toString(), METHOD_NAME);
    }  
     
    try {
      StringBuffer query = new StringBuffer("DELETE FROM TR_INDICACIONES_FICHA ");
      // This filters on TIEV_X_TIEV, not X_INFI. Here idInd holds the REFDEFPROC key, and every
      // indication with that key is removed. The count returned may be 0 or many.
      query.append("WHERE TIEV_X_TIEV = ? ");
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1,  idInd.getPkVal()); // (TIEV_X_TIEV)
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);      
      int n = pstmt.executeUpdate(); 
      pstmt.close();
      return n;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
  	}
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
  
  /**
   * Elimina el registro de la tabla TR_INDICACIONES_FICHA con el id pasado.
   * @param idInd <code>TpoPK</code> con el identificador de la indicacion de ficha
   * @return Número de registros eliminados
   * @exception TrException notificación de error
   */
  public int eliminarIndicacionFicha(TpoPK idInd) 
  	throws TrException { 

	  if (conexion == null) {
	  	throw new TrException("Se ha perdido la conexión");
		}		
	
	  Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    String METHOD_NAME = "eliminarIndicacionFicha(TpoPK)";
   
   // Traza de entrada al método.
    if (log.isInfoEnabled()){
      log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idInd : ").append( idInd);
      log.info(sb.toString(), METHOD_NAME);
    }  
     
    try {
      StringBuffer query = new StringBuffer("DELETE FROM TR_INDICACIONES_FICHA ");
      // This deletes by X_INFI and returns 0 when no row has that key.
      query.append("WHERE X_INFI = ? ");
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1,  idInd.getPkVal()); // (X_INFI)
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);      
      int n = pstmt.executeUpdate(); 
      pstmt.close();
      return n;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
  
  // SELECT
  
  /**
   * Obtiene un array de <code>TrIndicacionFicha</code> de la tabla TR_INDICACIONES_FICHA.
   * @param idInd <code>TpoPK</code> con el identificador de la indicacion de ficha a obtener
   * @param where Restricciones aplicadas a la query
   * @param orderBy Ordenación aplicada a la query
   * @return Array de <code>TrIndicacionFicha</code> 
   * @exception TrException notificación de error.
   */
  public TrIndicacionFicha[] obtenerIndicacionFicha(TpoPK idInd, ClausulaWhere where, ClausulaOrderBy orderBy) 
  	throws TrException {
	  	
	  if (conexion == null) {
	  	throw new TrException("Se ha perdido la conexión");
		}		

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrIndicacionFicha[] arrayInd = null;
		// A null id is replaced by an empty TpoPK, so getPkVal can be called below without a null
		// check.
		if(idInd == null) idInd = new TpoPK();
    
    String METHOD_NAME = "obtenerIndicacionFicha(TpoPK, ClausulaWhere, ClausulaOrderBy)";
   
   // Traza de entrada al método.
    if (log.isInfoEnabled()){
      log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idInd : ").append( idInd);
      log.info(sb.toString(), METHOD_NAME);
    }  
     
   try {
      // Generar el PRESTMT con los datos del where y del orderby.  
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled())
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
        
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled())
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

      StringBuffer query = new StringBuffer("SELECT ");
      query.append("X_INFI, ");
      query.append("TIEV_X_TIEV, ");
      query.append("D_DESCRIPCION, ");
      query.append("TIIN_X_TIIN ");
      query.append("FROM TR_INDICACIONES_FICHA ");
      query.append(strWhere);
      // When the generated where text is not empty it carries its own WHERE keyword, so the id
      // filter is joined with AND. Otherwise the id filter opens the clause.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // The same key is bound to both placeholders. With a value, only that row matches (key 15
      // gives X_INFI = 15). With a null value, "? IS NULL" is true for every row, so only the
      // where clause limits the result.
      query.append("(X_INFI = ? OR ? IS NULL) ");
      // The ordering is appended last because ORDER BY must follow the whole WHERE clause.
      query.append(strOrderBy);
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1, idInd.getPkVal()); // (X_INFI)
      pstmt.setBigDecimal(2, idInd.getPkVal()); // (X_INFI)
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);      
      rs = pstmt.executeQuery(); // Obtener el resultado de la query
      while (rs.next()) {        
        TrIndicacionFicha indFicha = new TrIndicacionFicha();
        indFicha.setREFINDFICHA( new TpoPK(rs.getBigDecimal("X_INFI")));
        indFicha.setREFDEFPROC( new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
        indFicha.setDESCRIPCION( rs.getString("D_DESCRIPCION"));
        indFicha.setREFTIPOINDICA( new TpoPK(rs.getBigDecimal("TIIN_X_TIIN")));
        lst.add(indFicha);
      }
      rs.close();
      pstmt.close();
      // When no row matches, an empty array is returned, never null.
      arrayInd = new TrIndicacionFicha[lst.size()];
      arrayInd = (TrIndicacionFicha[]) lst.toArray(arrayInd);   
      return arrayInd;  
  	}
    catch ( Exception ex) {
      if (log.isErrorEnabled())
        log.error(ex);
        throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
} // TrIndicacionFichaDAO
