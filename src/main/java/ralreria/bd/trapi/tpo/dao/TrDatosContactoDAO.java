/*
 * Data access for contact rows in TR_DATOS_CONTACTO, using the Conexion wrapper passed in at
 * construction: insert, update, delete by key, and a filtered read. Each public method checks the
 * wrapper, logs its parameters at info level, builds SQL in a StringBuffer, binds values on a
 * statement from TrUtil.createPreparedStatement, and turns any exception into a logged
 * TrException, closing its statement in a finally block. The insert takes its key from the
 * TR_S_DACO sequence and stores it on the object, and the update binds that same key in its WHERE
 * clause. The optional NUMERO, PISO and CODPOSTAL fields map to SQL NULL on write and are left
 * unset on read.
 */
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
import ralreria.bd.trapi.tpo.TrDatosContacto;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

// CLASE PÚBLICA //
  public final class TrDatosContactoDAO
    implements Serializable{

// MIEMBROS PRIVADOS //
  private Conexion conexion = null;
  private Log log = new Log(this.getClass().getName());

// CONSTRUCTORES //
  public TrDatosContactoDAO (Conexion _conexion){

    // The DAO only keeps the wrapper it is given; each method asks it for the underlying
    // Connection again at call time.
    this.conexion  = _conexion;
  }

// METODOS PUBLICOS //


/**
 * Método de inserción de un DatosContacto
 */
  public TpoPK insertarDatosContacto (TrDatosContacto datContacto)
    throws TrException{


    // A null wrapper is reported as a lost connection before any logging or SQL takes place.
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión") ;
    }
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null;

    // This key holder is what the caller gets back; it is set back to 0 on the no-row path below,
    // so a value of 0 means nothing was inserted.
    TpoPK idDaco = new TpoPK(BigDecimal.valueOf(0));

    final String METHOD_NAME = "insertarDatosContacto(TrDatosContacto)";

      if (log.isInfoEnabled()){
       log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

       StringBuffer sb = new StringBuffer();
       sb.append("Parámetros :: ")
       .append("datContacto : ").append(datContacto);
       log.info(sb.toString(),METHOD_NAME);
      }

    try{

      // The key is fetched before the INSERT so that the same value can be bound as X_DACO and
      // also returned to the caller.
      idDaco.setPkVal(conexion.obtenerValorSecuencia("TR_S_DACO"));

      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_DACO\")",METHOD_NAME);
        log.debug("Valor de la secuencia: "+ idDaco,METHOD_NAME);
      }

      StringBuffer query = new StringBuffer ("INSERT INTO TR_DATOS_CONTACTO ");
      query.append("(X_DACO, MUNI_C_MUNICIPIO, MUNI_C_PROVINCIA, ");
      query.append("PAIS_C_PAIS, TIVA_C_TIPO_VIA, ");
      query.append("T_NOMBRE_VIA, N_NUMERO, T_LETRA, ");
      query.append("T_ESCALERA, N_PISO, T_PUERTA, ");
      query.append("C_POSTAL, T_TELEFONO, T_TLFMOVIL, ");
      query.append("T_FAX, T_EMAIL ) ");
      // Sixteen placeholders, one per listed column, in the same order as the setter indexes 1 to
      // 16 below.
      query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");


      // The debug flag passed here is the same flag that guards the LoggableStatement casts
      // further down, so the bound SQL is only logged when the statement was created for
      // debugging.
      pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

      pstmt.setBigDecimal(1, idDaco.getPkVal());
      // A contact with no municipio, or a municipio with no provincia, fails here with a
      // NullPointerException, which the catch below turns into a TrException.
      pstmt.setString(2, datContacto.getMUNICIPIO().getCODMUNICIPIO());
      pstmt.setString(3,datContacto.getMUNICIPIO().getPROVINCIA().getCODPROVINCIA());
      pstmt.setString(4, datContacto.getCODPAIS());
      pstmt.setString(5,datContacto.getTIPOVIA());
      pstmt.setString(6,datContacto.getNOMBREVIA());
      // NUMERO, PISO and CODPOSTAL are optional. A present value is bound as an int through
      // intValue(). A missing value is bound as SQL NULL through setBigDecimal(index, null).
      if (datContacto.getNUMERO() !=null)
        pstmt.setInt(7, datContacto.getNUMERO().intValue());
      else
        pstmt.setBigDecimal(7, null);

      pstmt.setString(8,datContacto.getLETRA());
      pstmt.setString(9, datContacto.getESCALERA());
      if (datContacto.getPISO() != null)
        pstmt.setInt(10,datContacto.getPISO().intValue());
      else
        pstmt.setBigDecimal(10,null);

      pstmt.setString(11,datContacto.getPUERTA());
      if (datContacto.getCODPOSTAL() != null)
        pstmt.setInt(12,datContacto.getCODPOSTAL().intValue());
      else
        pstmt.setBigDecimal(12,null);

      pstmt.setString(13,datContacto.getTELEFONO());
      pstmt.setString(14,datContacto.getTLFMOVIL());
      pstmt.setString(15,datContacto.getFAX());
      pstmt.setString(16,datContacto.getEMAIL());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }
      int n = pstmt.executeUpdate();
      pstmt.close();
      // On success the new key is written onto the passed object as REFDATCONTACTO before
      // returning, and modificarDatosContacto later binds that key in its WHERE clause.
      if (n>0) {
        if (log.isDebugEnabled()) {
          log.debug("return "+idDaco,METHOD_NAME);
        }
          datContacto.setREFDATCONTACTO(idDaco);
        return idDaco;
      }

      else{
        // Zero rows were written, so the key goes back to 0 and control falls through to the final
        // return.
        idDaco.setPkVal(BigDecimal.valueOf(0)) ;
      }

    }catch(Exception ex){
       // Any failure, including a null argument, is logged and rethrown as a TrException that
       // carries only the original message, not the original exception object.
       if (log.isErrorEnabled()) {
         log.error(ex);
       }
       throw new TrException(ex.getMessage());

    }finally{
       // Closes the statement even when the explicit close above was skipped by an exception; no
       // result set is used here, so null is passed.
       RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    if (log.isDebugEnabled()) {
       log.debug("return "+idDaco,METHOD_NAME);
    }


    return idDaco;

  }

    /**
 * Método de modificación de un DatosContacto
 */

  public int modificarDatosContacto (TrDatosContacto datContacto)
    throws TrException{



    // Rewrites all fifteen data columns of the row whose X_DACO equals the object's
    // REFDATCONTACTO. Every column is in the SET list, so missing numeric fields overwrite stored
    // values with NULL.
    if (conexion == null) {
        throw new TrException("Se ha perdido la conexión") ;
    }
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    final String METHOD_NAME = "modificarDatosContacto(TrDatosContacto)";

    if (log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

      StringBuffer sb = new StringBuffer();
      sb.append("Parámetros :: ")
      .append("datContacto : ").append(datContacto);
      log.info(sb.toString(),METHOD_NAME);
    }

    try{

      StringBuffer query = new StringBuffer("UPDATE TR_DATOS_CONTACTO ");
      query.append("SET  ");
      query.append("MUNI_C_MUNICIPIO  = ?, ");
      query.append("MUNI_C_PROVINCIA  = ?, ");
      query.append("PAIS_C_PAIS = ?, ");
      query.append("TIVA_C_TIPO_VIA = ?, ");
      query.append("T_NOMBRE_VIA = ?, ");
      query.append("N_NUMERO  = ? ,");
      query.append("T_LETRA  = ?, ");
      query.append("T_ESCALERA = ?, ");
      query.append("N_PISO  = ?, ");
      query.append("T_PUERTA  = ?, ");
      query.append("C_POSTAL = ?, ");
      query.append("T_TELEFONO  = ?, ");
      query.append("T_TLFMOVIL   = ?, ");
      query.append("T_FAX  = ?, ");
      query.append("T_EMAIL = ? ");

      // The key is the last parameter, number 16, after the fifteen SET values.
      query.append("WHERE X_DACO = ?");

      pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

      pstmt.setString(1, datContacto.getMUNICIPIO().getCODMUNICIPIO());
      pstmt.setString(2, datContacto.getMUNICIPIO().getPROVINCIA().getCODPROVINCIA());
      pstmt.setString(3,datContacto.getCODPAIS());
      pstmt.setString(4, datContacto.getTIPOVIA());
      pstmt.setString(5, datContacto.getNOMBREVIA());
      if (datContacto.getNUMERO() !=null)
        pstmt.setInt(6, datContacto.getNUMERO().intValue());
      else
        pstmt.setBigDecimal(6,null);
      pstmt.setString(7, datContacto.getLETRA());
      pstmt.setString(8, datContacto.getESCALERA());
      if (datContacto.getPISO() !=null)
        pstmt.setInt(9, datContacto.getPISO().intValue());
      else
        pstmt.setBigDecimal(9,null);
      pstmt.setString(10, datContacto.getPUERTA());

      if (datContacto.getCODPOSTAL() !=null)
        pstmt.setInt(11, datContacto.getCODPOSTAL().intValue());
      else
        pstmt.setBigDecimal(11,null);

      pstmt.setString(12,datContacto.getTELEFONO());
      pstmt.setString(13,datContacto.getTLFMOVIL());
      pstmt.setString(14,datContacto.getFAX());
      pstmt.setString(15,datContacto.getEMAIL());
      pstmt.setBigDecimal(16, datContacto.getREFDATCONTACTO().getPkVal());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }

      int n = pstmt.executeUpdate();
      pstmt.close();
      // Returns the affected row count. The count is 0 when no row has that key, and a missing row
      // is not reported as an error.
      return n;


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
 * Método de borrado de un DatosContacto
 */

  public int eliminarDatosContacto (TpoPK idDatCont)
    throws TrException{



    // Deletes the rows keyed by idDatCont and returns how many were removed, 0 when the key does
    // not exist.
    if (conexion == null) {
        throw new TrException("Se ha perdido la conexión") ;
    }
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;

    final String METHOD_NAME = "eliminarDatosContacto(TpoPK)";

    if (log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

      StringBuffer sb = new StringBuffer();
      sb.append("Parámetros :: ")
      .append("idDatCont : ").append(idDatCont);
      log.info(sb.toString(),METHOD_NAME);
    }

  try{

    StringBuffer query = new StringBuffer("DELETE FROM TR_DATOS_CONTACTO ");
    query.append("WHERE X_DACO = ? ");

   pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

   pstmt.setBigDecimal(1, idDatCont.getPkVal());

    if (log.isDebugEnabled()) {
      log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
    }

   int n = pstmt.executeUpdate();
   pstmt.close();
   return n;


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
 * Método de lectura de un DatosContacto
 */

  public TrDatosContacto[] obtenerDatosContacto (TpoPK idDatCont, ClausulaWhere where, ClausulaOrderBy orderBy)
    throws TrException{



    // Combines an optional WHERE clause object, an optional ORDER BY object and an optional key,
    // and returns the matches as an array that is empty rather than null when nothing matches.
    if (conexion == null) {
        throw new TrException("Se ha perdido la conexión") ;
    }
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrDatosContacto [] arrayDat = null;

     // A missing key becomes an empty TpoPK so that the two binds below can still read its value.
     if (idDatCont == null) idDatCont = new TpoPK();

    final String METHOD_NAME = "obtenerDatosContacto(TpoPK, ClausulaWhere, ClausulaOrderBy)";

      if (log.isInfoEnabled()){
       log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

       StringBuffer sb = new StringBuffer();
       sb.append("Parámetros :: ")
       .append("idDatCont : ").append(idDatCont);
       log.info(sb.toString(),METHOD_NAME);
      }

    try{
      // Both generators turn the clause objects into SQL text. Whether generarWhere returns an
      // empty string decides whether the key filter opens the WHERE or is joined with AND.
      strWhere = GeneradorWhere.generarWhere(where);

      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
      }

      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
      }

      StringBuffer query = new StringBuffer("SELECT X_DACO , ");
      query.append("MUNI_C_MUNICIPIO , ");
      query.append("MUNI_C_PROVINCIA , ");
      query.append("PAIS_C_PAIS , ");
      query.append("TIVA_C_TIPO_VIA , ");
      query.append("T_NOMBRE_VIA , ");
      query.append("N_NUMERO , ");
      query.append("T_LETRA , ");
      query.append("T_ESCALERA , ");
      query.append("N_PISO , ");
      query.append("T_PUERTA , ");
      query.append("C_POSTAL , ");
      query.append("T_TELEFONO , ");
      query.append("T_TLFMOVIL , ");
      query.append("T_FAX , ");
      query.append("T_EMAIL ");

      query.append("FROM TR_DATOS_CONTACTO ");

      query.append(strWhere).append(strWhere.equals("") ? " WHERE " : " AND ");
      // When the bound value is null the second test is true, so the filter passes every row.
      // Example: with key 42 the filter reads X_DACO = 42 OR 42 IS NULL, which keeps only X_DACO =
      // 42.
      query.append("(X_DACO = ? OR ? IS NULL) ");

      query.append(strOrderBy);


     pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

     // The same value is bound twice because each ? in the key filter is a separate parameter.
     pstmt.setBigDecimal(1, idDatCont.getPkVal());
     pstmt.setBigDecimal(2, idDatCont.getPkVal());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }

     rs = pstmt.executeQuery();
     while (rs.next()){
        TrDatosContacto datContacto = new TrDatosContacto();
        // Municipio and provincia codes are set here through flat setters, while insert and update
        // read them through getMUNICIPIO().getPROVINCIA().
        datContacto.setREFDATCONTACTO(new TpoPK(rs.getBigDecimal("X_DACO")));
        datContacto.setCODMUNICIPIO(rs.getString("MUNI_C_MUNICIPIO"));
        datContacto.setCODPROVINCIA(rs.getString("MUNI_C_PROVINCIA"));
        datContacto.setCODPAIS(rs.getString("PAIS_C_PAIS"));
        datContacto.setTIPOVIA(rs.getString("TIVA_C_TIPO_VIA"));
        datContacto.setNOMBREVIA(rs.getString("T_NOMBRE_VIA"));
        // Numeric columns are read as BigDecimal so that SQL NULL arrives as null and the field
        // stays unset. Otherwise intValue() drops any fraction, so 3.9 becomes 3.
        BigDecimal num = rs.getBigDecimal("N_NUMERO");
        if (num !=null)
          datContacto.setNUMERO(new Integer(num.intValue()));
        datContacto.setLETRA(rs.getString("T_LETRA"));
        datContacto.setESCALERA(rs.getString("T_ESCALERA"));
        BigDecimal piso = rs.getBigDecimal("N_PISO");
        if (piso !=null)
          datContacto.setPISO(new Integer(piso.intValue()));
        datContacto.setPUERTA(rs.getString("T_PUERTA"));
        BigDecimal cod = rs.getBigDecimal("C_POSTAL");
        if (cod !=null)
          datContacto.setCODPOSTAL(new Integer(cod.intValue()));

        datContacto.setTELEFONO(rs.getString("T_TELEFONO"));
        datContacto.setTLFMOVIL(rs.getString("T_TLFMOVIL"));
        datContacto.setFAX(rs.getString("T_FAX"));
        datContacto.setEMAIL(rs.getString("T_EMAIL"));

        lst.add(datContacto);
    }
    rs.close();
    pstmt.close();

    arrayDat = new TrDatosContacto[lst.size()];
    // toArray fills the pre-sized typed array, so the cast yields TrDatosContacto[] and the array
    // has length 0 when no rows matched.
    arrayDat = (TrDatosContacto[]) lst.toArray(arrayDat);

    return arrayDat;
  }catch(Exception ex){
    if (log.isErrorEnabled()) {
       log.error(ex);
    }
     throw new TrException(ex.getMessage());

   }finally{
     // Releases both the statement and the result set, which also covers the exception path where
     // the explicit closes were skipped.
     RecursosBDUtil.cerrarRecursos(pstmt, rs);
   }


  }
}
