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
import ralreria.bd.trapi.tpo.TrDatoComponente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
  * <P>Objeto de acceso a los datos Datos de Componente.</P>
  */

public final class TrDatoComponenteDAO implements Serializable {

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
  
  public TrDatoComponenteDAO(Conexion _conexion) {
    // Only the wrapper is kept; each method reads the JDBC connection from it after checking it is
    // not null.
    this.conexion = _conexion;
  }

  /**
    * <P> Indica si existe en el repositorio un Dato de Componente con el id especificado.</P>
    *
    * @param   idDatoComp Identificador del dato del componente a verificar.
    * @returns devuelve verdadero si existe y falso en otro caso.
    * @exception TrException Mensaje de error.
    */

  public boolean existeDatoComponente(TpoPK idDatoComp) throws TrException{
     
    // Comprobar la conexión y establecer el contexto.
    if (conexion == null){
          throw new TrException("Se ha perdido la conexión");
    }
         
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean existe = false;
    final String METHOD_NAME = "existeDatoComponente(TpoPK)";
        
    // Log de parametros de entrada
    if (log.isInfoEnabled()) {
          log.info(new StringBuffer("Dentro del método ")
                .append(METHOD_NAME).toString(), METHOD_NAME);      
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idDatoComp : ").append(idDatoComp);
          log.info(sb.toString(), METHOD_NAME);      
    }

    try{   

      // Montar consulta para verificar la existencia del dato del componente
   	  StringBuffer query = new StringBuffer("SELECT X_DATC ");

    	query.append(" FROM TR_DATOS_COMPONENTE ");
    	query.append(" WHERE X_DATC = ? ");
      
      	pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      	// A null id binds SQL NULL, and X_DATC = NULL matches no row, so the answer is false
      	// rather than an error.
      	pstmt.setBigDecimal(1, idDatoComp != null ? idDatoComp.getPkVal() : null);
      
      	if (log.isDebugEnabled()) {
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);         
        }

 	    rs = pstmt.executeQuery();
 	    
 	    // Only the first row matters; any row at all means the id exists.
 	    if (rs.next()) {
          existe = true;
        }

        // Cerrar los ResultSet y PreparedStatement.
        rs.close();
        pstmt.close();
        return existe;
	    
    }catch(Exception ex){
        if (log.isErrorEnabled()) {
          log.error(ex);            
        }   	
   	    throw new TrException(ex.getMessage());
    }finally{
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  } 
  
  /**
    * <P>Obtiene un array de Datos de Componente coincidentes con el array de parámetros.</P>
    * @param idDatoComp <code>TpoPK</code> Id del Dato de Componente por el que consultar los datos del componente.
    * @param where <code>ClausulaWhere</code> Cláusula WHERE.
    * @param orderBy <code>ClausulaOrderBy</code> Cláusula ORDER BY.
    * @returns <code>TrDatoComponente</code> con los datos del componente.
    * @exception TrException Cualquier error durante la obtención de datos.
    */

   public TrDatoComponente [] obtenerDatoComponente(TpoPK idDatoComp, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{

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
        TrDatoComponente [] arrayDatoComp = null;
        
        // A null id is replaced by an empty TpoPK so getPkVal() can be called below; when that
        // value is null the id filter is dropped and every row passing the where clause is
        // returned.
        if (idDatoComp == null){
            idDatoComp = new TpoPK();
        }
        final String METHOD_NAME = "obtenerDatoComponente(TpoPK, ClausulaWhere, ClausulaOrderBy)";
        // Log de parametros de entrada
        if (log.isInfoEnabled()) {
          log.info(new StringBuffer("Dentro del método ")
                .append(METHOD_NAME).toString(), METHOD_NAME);      
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idDatoComp : ").append(idDatoComp);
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

          // Montar consulta para obtener los datos del componente
          StringBuffer query = new StringBuffer("SELECT X_DATC, ");
          query.append("C_ATRIBUTO, ");
          query.append("T_VALOR, ");
          query.append("COMP_X_COMP ");
          
          query.append("FROM TR_DATOS_COMPONENTE ");
          query.append(strWhere);
          // A non-empty strWhere must start with its own WHERE, since only AND is appended after
          // it.
          query.append(strWhere.equals("") ? " WHERE " : " AND ");
          // Both markers take the same value, so a null key switches this condition off instead of
          // matching nothing.
          query.append("(X_DATC = ? OR ? IS NULL) ");
          query.append(strOrderBy);
                  
          pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
          pstmt.setBigDecimal(1, idDatoComp.getPkVal());
          pstmt.setBigDecimal(2, idDatoComp.getPkVal());

          // The cast relies on createPreparedStatement having been given the same debug flag.
          if (log.isDebugEnabled()) {
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);         
          }

          rs = pstmt.executeQuery();
          
          while (rs.next()){
            TrDatoComponente datoComp = new TrDatoComponente();
            // getBigDecimal gives null for SQL NULL, so these TpoPK objects may wrap null but are
            // never null themselves.
            datoComp.setREFDATOCOMP(new TpoPK(rs.getBigDecimal("X_DATC")));           
            datoComp.setATRIBUTO(rs.getString("C_ATRIBUTO"));           
            datoComp.setVALOR(rs.getString("T_VALOR"));       
  	        datoComp.setREFCOMPONENTE(new TpoPK(rs.getBigDecimal("COMP_X_COMP")));
            lst.add(datoComp);
          }
          
          // Cerrar los ResultSet y PreparedStatement.
          rs.close();
          pstmt.close();
          
          // No matching rows give a zero-length array, never null.
          arrayDatoComp = new TrDatoComponente[lst.size()];
          arrayDatoComp = (TrDatoComponente [])lst.toArray(arrayDatoComp);
          return arrayDatoComp; 
          
        }catch (Exception ex){
          if (log.isErrorEnabled()) {
            log.error(ex);            
          }
          // Any failure reaches the caller as TrException with only the original message.
          throw new TrException(ex.getMessage());
        }finally{
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
   }

}
