/*
 * Writes and reads the B_OTROS_DATOS CLOB of TR_TIPOS_EVOLUCIONES, keyed by X_TIEV, using the
 * connection wrapper kept by the parent DAO. A write takes two steps: an UPDATE sets the column to
 * EMPTY_CLOB() or NULL, and then, only for non-null text, a SELECT fetches the CLOB and
 * TrUtil.stringToClob fills it. A read turns the fetched CLOB back into a String.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.TrUtil;

public final class TrDefProcedimientoDAOOra
	extends TrDefProcedimientoDAO
  implements Serializable {

// MIEMBROS PRIVADOS //
  private Log log = new Log(this.getClass().getName());


// CONSTRUCTORES //
  public TrDefProcedimientoDAOOra(Conexion _conexion) {
      // The parent class stores the wrapper, which is where the conexion field used below comes
      // from.
      super(_conexion);
  }

  // METODOS PUBLICOS //
public void actualizarOtrosDatosDefProc(TpoPK idDefProc, String otrosDatos)
  throws TrException {

if (conexion == null){
		throw new TrException("Se ha perdido la conexión");
	}
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "actualizarOtrosDatosDefProc(TpoPK,String)";

  if (log.isInfoEnabled()){
    log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

    StringBuffer sb = new StringBuffer();
    sb.append("Parámetros :: ").append("idDefProc : ").append(idDefProc);
    sb.append("otrosDatos : ").append(otrosDatos);
    log.info(sb.toString(),METHOD_NAME);
  }

try {
  // Non-null text first needs an empty CLOB in the row, so that there is something to fetch and
  // write into. Null text just clears the column and skips the second step.
  String emptyClob = (otrosDatos!=null)? " EMPTY_CLOB() ": " NULL ";

  pstmt = conn.prepareStatement("UPDATE TR_TIPOS_EVOLUCIONES SET B_OTROS_DATOS = "+emptyClob+
    "WHERE X_TIEV = ? ");

  pstmt.setBigDecimal(1, idDefProc.getPkVal());
   pstmt.executeUpdate();


  if (otrosDatos!=null){

    PreparedStatement pstmt_clob = null;
    ResultSet rs_clob = null;
    Clob clob = null;

    try {
    // Reads the row again to get the CLOB that the UPDATE just created; the text is written into
    // that CLOB.
    pstmt_clob = conn.prepareStatement("SELECT B_OTROS_DATOS FROM TR_TIPOS_EVOLUCIONES WHERE X_TIEV = ?");
    pstmt_clob.setBigDecimal(1, idDefProc.getPkVal());
    rs_clob = pstmt_clob.executeQuery();
    // When no row matches, nothing is written and no error is raised.
    if (rs_clob.next()){
      clob = rs_clob.getClob (1);
      TrUtil.stringToClob(clob, otrosDatos);
    }
    rs_clob.close();
    pstmt_clob.close();
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt_clob, rs_clob);
    }
  }
  // The outer statement stays open until the CLOB write is done; on any failure the two finally
  // blocks close both statements.
  pstmt.close();

  }catch(Exception ex){
    if (log.isErrorEnabled()) {
      log.error(ex);
    }
       throw new TrException(ex.getMessage());
   } finally {
     RecursosBDUtil.cerrarRecursos(pstmt, null);
   }


  }
public String obtenerOtrosDatosDefProc(TpoPK idDefProc)
  throws TrException{

     if (conexion == null){
		  throw new TrException("Se ha perdido la conexión");
	   }
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null;

    String otros = null;

    final String METHOD_NAME = "obtenerOtrosDatosDefProc(TpoPK)";

    if (log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

      StringBuffer sb = new StringBuffer();
       sb.append("Parámetros :: ").append("idDefProc : ").append(idDefProc);
      log.info(sb.toString(),METHOD_NAME);
    }


    try{
     StringBuffer query = new StringBuffer("SELECT ");
     query.append("B_OTROS_DATOS ");
     query.append("FROM TR_TIPOS_EVOLUCIONES ");
     query.append(" WHERE ");
     query.append("X_TIEV = ?  ");

      if (log.isDebugEnabled()) {
        log.debug(query.toString(), METHOD_NAME);
      }

     pstmt = conn.prepareStatement(query.toString());

     pstmt.setBigDecimal(1, idDefProc.getPkVal());

     rs = pstmt.executeQuery();

     // If more than one row matches, the text of the last row is kept; with no row the result
     // stays null.
     while (rs.next()){
       otros = TrUtil.ClobToString (conexion, rs.getClob("B_OTROS_DATOS"));

      }

      rs.close();
      pstmt.close();
      return otros;

  }catch(Exception ex){
    if (log.isErrorEnabled()) {
       log.error(ex);
    }
    throw new TrException(ex.getMessage());
   } finally {
     RecursosBDUtil.cerrarRecursos(pstmt, rs);
   }

   }
}
