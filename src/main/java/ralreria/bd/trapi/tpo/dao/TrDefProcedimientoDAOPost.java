/*
 * Stores and reads the B_OTROS_DATOS column of TR_TIPOS_EVOLUCIONES, keyed by X_TIEV, as raw
 * bytes, using the parent DAO's connection wrapper. Text is written in a single UPDATE through
 * String.getBytes and setBytes. It is read back through getBinaryStream, TrUtil.InputStreamToByte
 * and new String. Both directions use the platform's default charset.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.TrUtil;

public final class TrDefProcedimientoDAOPost
	extends TrDefProcedimientoDAO
	implements Serializable {

// MIEMBROS PRIVADOS //
  private Log log = new Log(this.getClass().getName());


// CONSTRUCTORES //
  public TrDefProcedimientoDAOPost(Conexion _conexion){

    super(_conexion);
  }

// METODOS PUBLICOS //
public void actualizarOtrosDatosDefProc (TpoPK idDefProc, String otrosDatos)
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

  try{
    // Encoding uses the default charset, the same one new String uses when reading, so stored text
    // decodes correctly only while that default stays the same. Example: under UTF-8, "ñ" is
    // stored as two bytes.
    byte[] otrosDatosArr = (otrosDatos != null) ? otrosDatos.getBytes() : null;

    StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_EVOLUCIONES ");
    query.append("SET ");
    query.append("B_OTROS_DATOS   = ? ");
    query.append("WHERE X_TIEV = ?");

    if (log.isDebugEnabled()) {
      log.debug(query.toString(), METHOD_NAME);
    }

    pstmt = conn.prepareStatement(query.toString());

    // Null text reaches setBytes as a null array rather than going through a separate statement.
    pstmt.setBytes(1, otrosDatosArr);
    pstmt.setBigDecimal(2, idDefProc.getPkVal());

    // The affected row count is not checked, so an X_TIEV that matches no row passes without
    // error.
    pstmt.executeUpdate();
    pstmt.close();

   }catch(Exception ex){
      if (log.isErrorEnabled()) {
         log.error(ex);
      }
      throw new TrException(ex.getMessage());
   }finally{
      RecursosBDUtil.cerrarRecursos(pstmt, null);
   }

}

/**
 * Returns the stored text for idDefProc, decoded with the default charset, or null when there is
 * nothing to decode.
 */
public String obtenerOtrosDatosDefProc (TpoPK idDefProc)
  throws TrException{

  if (conexion == null){
        throw new TrException("Se ha perdido la conexión");
    }
   Connection conn = conexion.getConexion();
   PreparedStatement pstmt = null;
   ResultSet rs = null;
   String otros = null;

   byte[] aBytes = null;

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

     // Only the value of the last matching row is kept. With no row, or with null from
     // InputStreamToByte, the result stays null.
     while (rs.next()){
       InputStream in_otros =  rs.getBinaryStream("B_OTROS_DATOS");
       aBytes = TrUtil.InputStreamToByte(in_otros);

       if (aBytes !=null) otros = new String(aBytes);

     }
     rs.close();
     pstmt.close();
     return otros;

   }catch(Exception ex){
     if (log.isErrorEnabled()) {
        log.error(ex);
     }
      throw new TrException(ex.getMessage());
  }finally{
     RecursosBDUtil.cerrarRecursos(pstmt, rs);
  }

}

  }
