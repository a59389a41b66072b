/*
 * Looks up the message for an error number in TR_ERRORES and builds a TrException from the number
 * and message, returning it rather than throwing it. The JDBC connection is borrowed from the
 * Conexion given at construction, and the statement and result set are released in the finally
 * block.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase TrErrorDAO
 * 
 */
public final class TrErrorDAO implements Serializable {
  /**
   * Conexion con la base de datos
   */
  private Conexion conexion = null;

  private ralreria.util.Log log = new ralreria.util.Log(this.getClass().getName());

  /**
   * Constructor
   * 
   * @param _conexion
   *          Conexion con la base de datos
   */
  public TrErrorDAO(Conexion _conexion) {
    this.conexion = _conexion;
  }

  /**
   * Obtiene la descripción del error
   * 
   * @param numError
   *          número error
   * @return TrException Excepcion
   * @throws TrException
   *           Si se produce un error
   */
  public TrException gestionError(long numError) throws TrException {

    // A missing Conexion is the only case that throws; later failures come back as a returned
    // exception.
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");

    }

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    Connection conn = conexion.getConexion();
    String msg = null;
    final String METHOD_NAME = "gestionError(long)";

    //Generamos un mensaje con la entrada del método
    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("numError : ").append(numError);
      log.info(sb.toString(),METHOD_NAME);
    }
    
    try {
      StringBuffer query = new StringBuffer("SELECT T_MENSAJE ");
      query.append("FROM TR_ERRORES  ");
      query.append("WHERE X_ERRO= ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      pstmt.setLong(1, numError);

      if (log.isDebugEnabled()) {
        // The cast is done only under the same debug flag that was passed to
        // createPreparedStatement, so both checks must stay in step.
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }

      rs = pstmt.executeQuery();
      // Only the first matching row is read; if none matches, msg stays null and the exception
      // carries the number with a null message.
      if (rs.next()) {
        msg = rs.getString(1);
      }

      rs.close();
      pstmt.close();
      TrException ex = new TrException(numError, msg);
      if (log.isErrorEnabled()){
        log.error(ex);
      }
      
      return ex;

    }
    catch (Exception ex) {
      if (log.isInfoEnabled()){
        log.info(ex);
        log.info("return "+ex.getMessage(), METHOD_NAME);
      }
      // A query failure also yields a returned TrException, which keeps only the caught
      // exception's message.
      return new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

  }

}
