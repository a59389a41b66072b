package ralreria.bd.trapi.tpo.dao;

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
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase que da acceso a los datos utilizados en la
 * tabla TR_INTERESADOS
 */
public final class TrInteresadoDAO implements Serializable {

  /**
   * Conexion para acceder a la base de datos.
   */
  protected Conexion conexion = null; 

  /**
   * Inicialización de los logs utilizados por la clase.
   */ 
  protected Log log = new Log(this.getClass().getName());
  
  
  // CONSTRUCTOR //
  
  /**
   * Constructor de la clase que da acceso a los datos
   * de la tabla TR_INTERESADOS. 
   * @param _conexion variable con la que conectarse a la base de datos
   */
  public TrInteresadoDAO(Conexion _conexion) {
    conexion = _conexion;
  }
  
  // MÉTODOS QUE EJECUTAN SENTENCIAS SQL (select, insert, update, delete) //
  // SELECT
  
  /**
   * Obtiene un array de <code>TrInteresado</code> que contiene los
   * Interesados correspondes al criterio de búsqueda indicado.
   * @param idInte identificador del interesado a obtener
   * @param where Restricciones aplicadas a la query
   * @param orderBy Ordenación aplicada a la query
   * @return Array de <code>TrInteresado</code>
   * @exception TrException notificación de error del método
   */
  public TrInteresado[] obtenerInteresado(TpoPK idInte, ClausulaWhere where, ClausulaOrderBy orderBy) 
  	throws TrException {

  	// This fails with TrException before any logging or SQL when the DAO was built without a
  	// connection.
  	if (conexion == null) {
  		throw new TrException("Se ha perdido la conexión");
		}		

  	Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrInteresado[] arrayInte = null;
    
    // A null id becomes an empty TpoPK, so getPkVal below needs no null check.
    if(idInte == null) idInte = new TpoPK();
    
    String METHOD_NAME = "obtenerInteresado(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    
    // Traza de entrada al método.
    if (log.isInfoEnabled()){
    	log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idParr : ").append( idInte);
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
      query.append("X_INTE , ");
      query.append("TIID_C_ABREVIATURA , ");
      query.append("T_IDENTIFICADOR , ");
      query.append("T_APELLIDO1, ");
      query.append("T_APELLIDO2, ");
      query.append("T_NOMBRE , ");
      query.append("V_SEXO , ");
      query.append("T_DIGITO_CONTROL , ");
      query.append("C_CIWA , ");
      query.append("F_NACIMIENTO , ");
      query.append("F_BAJA , ");
      query.append("T_NUM_RM , ");
      query.append("F_RCA , ");
      query.append("T_EPIGRAFE_IAE , ");
      query.append("T_EPIGRAFE_CNAE , ");
      query.append("T_COMENTARIOS , ");
      query.append("TORZ_C_TIPO_ORGZ, ");
      query.append("C_ANAGRAMA_FISCAL ");
      query.append("FROM TR_INTERESADOS ");
      query.append(strWhere);
      // A non-empty generated where text already starts with WHERE, so the id filter is joined
      // with AND.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // Both placeholders get the same key. A null key makes "? IS NULL" true, so every row
      // allowed by the where clause is returned.
      query.append("(X_INTE = ? OR ? IS NULL) ");
      query.append(strOrderBy);
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1, idInte.getPkVal()); // (X_INTE)
      pstmt.setBigDecimal(2, idInte.getPkVal()); // (X_INTE)
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);      
      rs = pstmt.executeQuery(); // Obtener el resultado de la query
      while (rs.next()) {
        TrInteresado interesado = new TrInteresado();
        // Columns are read by name, so their order in the SELECT list does not matter. Each name
        // read here must still appear in that list.
        interesado.setREFINTERESADO(new TpoPK(rs.getBigDecimal("X_INTE")));
        interesado.setTIPOIDENT(rs.getString("TIID_C_ABREVIATURA"));
        interesado.setNUMIDENT(rs.getString("T_IDENTIFICADOR"));
        interesado.setAPELLIDO1(rs.getString("T_APELLIDO1"));
        interesado.setAPELLIDO2(rs.getString("T_APELLIDO2"));
        interesado.setNOMBRE(rs.getString("T_NOMBRE"));
        interesado.setSEXO(rs.getString("V_SEXO"));
        interesado.setDIGCONTROL(rs.getString("T_DIGITO_CONTROL"));
        interesado.setCIWA(rs.getString("C_CIWA"));
        // Dates are read as Timestamp, which keeps the time of day as well as the date.
        interesado.setFECHANACIM(rs.getTimestamp("F_NACIMIENTO"));
        interesado.setFECHABAJA(rs.getTimestamp("F_BAJA"));
        interesado.setNUMREGMER(rs.getString("T_NUM_RM"));
        interesado.setFECHARCA(rs.getTimestamp("F_RCA"));
        interesado.setEPIGRAFEIAE(rs.getString("T_EPIGRAFE_IAE"));
        interesado.setEPIGRAFECNAE(rs.getString("T_EPIGRAFE_CNAE"));
        interesado.setCOMENTARIOS(rs.getString("T_COMENTARIOS"));
        interesado.setTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
        interesado.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));
        lst.add(interesado);
      }      
      
      rs.close();
      pstmt.close();
      // When no row matches, an empty array is returned, never null.
      arrayInte = new TrInteresado[lst.size()];
      arrayInte = (TrInteresado[]) lst.toArray(arrayInte);   
      return arrayInte;  
      
    }
    catch ( Exception ex) {
      if (log.isErrorEnabled())
      	log.error(ex);
      // Every failure is logged and rethrown as TrException carrying only the original message.
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
  
} // TrInteresadoDAO
