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
import ralreria.bd.trapi.tpo.TrConstanteGn;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
  * <P>Objeto de acceso a los datos Constante de General.</P>
  */

public final class TrConstanteGnDAO implements Serializable {

  /**
    * <P>Connection que utilizará el BO.</P>
    */

  private Conexion conexion = null;

  /**
   * <P>Fichero de log</P>
   */

  private Log log = new Log(this.getClass().getName());   

  /**
    * <P>Constructor del DAO.</P>
    */
  
  public TrConstanteGnDAO(Conexion _conexion) {
    // Only the wrapper is kept; each query reads its JDBC connection from it after the null check,
    // so a null wrapper fails when a method is called, not here.
    this.conexion = _conexion;
  }

    /**
    * <P>Obtiene un array de Constante de General coincidentes con el array de parámetros.</P>
    * @param codConstGn <code>String</code> Constante de General por el que consultar las Constante de General.
    * @param where <code>ClausulaWhere</code> Cláusula WHERE.
    * @param orderBy <code>ClausulaOrderBy</code> Cláusula ORDER BY.
    * @returns <code>TrConstanteGn</code> con los valores del Constante de General.
    * @exception TrException Cualquier error durante la obtención de datos.
    */

   public TrConstanteGn [] obtenerConstanteGn(String codConstGn, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{

        // Comprobar la conexión y establecer el contexto.
        if (conexion == null){
          throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        //Query cadenas para where y orderby
        String strWhere = "";
        String strOrderBy = "";
        TrConstanteGn [] arrayConst = null;
        final String METHOD_NAME = "obtenerConstanteGn(String, ClausulaWhere, ClausulaOrderBy)";
        
        // Log de parametros de entrada
        if (log.isInfoEnabled()) {
          log.info(new StringBuffer("Dentro del método ")
                .append(METHOD_NAME).toString(), METHOD_NAME);      
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("codConstGn : ").append(codConstGn);
          log.info(sb.toString(), METHOD_NAME);      
        }
        
        try{

          //Montamos las cadenas para el where y orderby
          strWhere = GeneradorWhere.generarWhere(where);
          if (log.isDebugEnabled()) {
            log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);         
          }
          strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
          if (log.isDebugEnabled()) {
            log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);         
          }

          // Montar consulta para obtener las constantes de general
          StringBuffer query = new StringBuffer("SELECT C_CONSTANTE, ");
          query.append("D_CONSTANTE, ");
          query.append("V_CONSTANTE ");
          query.append("FROM GN_CONSTANTES ");
          query.append(strWhere);
          // A non-empty strWhere must already carry its own WHERE keyword, since only AND is added
          // after it; an empty one gets WHERE here.
          query.append(strWhere.equals("") ? " WHERE " : " AND ");
          // The same value is bound to both markers: a null codConstGn makes "? IS NULL" true and
          // returns every constant the where clause lets through, otherwise only the row with that
          // code.
          query.append("(C_CONSTANTE = ? OR ? IS NULL) ");
          query.append(strOrderBy);
                  
          pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
          pstmt.setString(1, codConstGn);
          pstmt.setString(2, codConstGn);

          if (log.isDebugEnabled()) {
            // The cast holds only because createPreparedStatement received the same debug flag;
            // keep both tests in step.
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);         
          }

          rs = pstmt.executeQuery();
          
          while (rs.next()){
            TrConstanteGn constGn = new TrConstanteGn();
            constGn.setCODCONSTANTE(rs.getString("C_CONSTANTE"));           
            constGn.setDESCRIPCION(rs.getString("D_CONSTANTE"));           
            constGn.setVALOR(rs.getString("V_CONSTANTE"));                     
            lst.add(constGn);
          }
          
          // Cerrar los ResultSet y PreparedStatement.
          rs.close();
          pstmt.close();
          
          // No matching rows give a zero-length array, never null.
          arrayConst = new TrConstanteGn[lst.size()];
          arrayConst = (TrConstanteGn [])lst.toArray(arrayConst);
          return arrayConst; 
          
        }catch (Exception ex){
          if (log.isErrorEnabled()) {
            log.error(ex);            
          }
          // Any failure, SQL errors included, reaches the caller as TrException carrying only the
          // original message.
          throw new TrException(ex.getMessage());
        }finally{
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
   }

}
