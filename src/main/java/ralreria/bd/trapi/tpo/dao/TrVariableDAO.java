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
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoActo;
import ralreria.bd.trapi.tpo.TrVariable;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for the TR_VARIABLES table through the given Conexion. Every method checks that the
 * connection is present before it does any work.
 */
public final class TrVariableDAO implements Serializable
{
  private Conexion  conexion = null;
	// Objeto Log que almacenara los datos en el log correspondiente
	private Log log = new Log(this.getClass().getName());
  

  
  /**
   * The connection may be null here. In that case every method throws TrException instead of
   * reaching the database.
   */
  public TrVariableDAO(Conexion _conexion)
  {
    this.conexion = _conexion;
  }
  
    
  /**
   * Inserta una nueva variable en el sistema
   * 
   * @param variable objeto TrVariable con las caracteristicas de la variable
   * @return El identificador de tipo TpoPK con el identificador de la fila que compone la PK.
   *         Si el identificador es 0, eso indica que no se pudo insertar.
   * @exception TrException si ocurre alguna excepcion al insertar
   */
  public TpoPK insertarVariable (TrVariable variable)
      throws TrException
  {
    //Obtener nuestra conexion
    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection        conn  = null;
    conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet         rs = null;
    int cont=0;
    
    // Identificador a devolver
    TpoPK idVar = new TpoPK(BigDecimal.valueOf(0));

    final String METHOD_NAME = "insertarVariable(TrVariable)";

    // Traza de entrada al método
    if(log.isInfoEnabled()){
    	log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
    	StringBuffer sb = new StringBuffer("Parámetros :: ");
    	sb.append("variable : ").append(variable);
    	log.info(sb.toString(), METHOD_NAME);
    }    
    
    try
    {
        //obtenemos el valor de secuencia
        idVar.setPkVal(conexion.obtenerValorSecuencia("TR_S_VARI"));
        
        // Traza para mostrar el valor de la secuencia
        if(log.isDebugEnabled()){
        	log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_VARI\")", METHOD_NAME);
        	log.debug(new StringBuffer("Valor de la secuencia: ").append(idVar).toString(), METHOD_NAME);
        }

        StringBuffer query = new StringBuffer("INSERT INTO TR_VARIABLES (X_VARI, ");
        query.append("C_NOMBRE, D_DESCRIPCION, T_NOMB_FUNCION, ");
        query.append("STMA_X_STMA, TIAC_X_TIAC, T_PAQUETE, V_IMPLEMENTACION) ");
        query.append("VALUES (?,?,?,?,?,?,?,?)");
        // The debug flag passed here is what lets the later cast to LoggableStatement succeed.
        // That cast runs only when debug is enabled.
        pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());        
        pstmt.setBigDecimal(1, idVar.getPkVal());
        pstmt.setString(2, variable.getNOMBRE());
        pstmt.setString(3, variable.getDESCRIPCION());
        pstmt.setString(4, variable.getFUNCION());
        // The system and its reference are required. If either is null, the resulting exception is
        // caught below and rethrown as TrException.
        pstmt.setBigDecimal(5, variable.getSTMA().getREFSTMA().getPkVal());
        // The act type is optional. With no act type or no reference, the column is written as
        // NULL.
        if(variable.getTIPOACTO() != null && variable.getTIPOACTO().getREFTIPOACTO() != null){
          pstmt.setBigDecimal(6, variable.getTIPOACTO().getREFTIPOACTO().getPkVal());
        }else {
          pstmt.setBigDecimal(6, null);
        }
        pstmt.setString(7, variable.getPAQUETE());
        pstmt.setString(8, TrUtil.comprobarNulo(variable.getIMPLEMENTACION(), "F"));

        if(log.isDebugEnabled()){
        	log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
        }
        
        //ejecutamos la consulta
        cont = pstmt.executeUpdate();
        pstmt.close();
        
        // Only a successful insert stores the new key on the variable. Otherwise the key is reset
        // to 0, which the caller reads as "not inserted".
        if (cont > 0)
        {
            // Traza dentro del método para devolver el valor del nuevo identificador
            if(log.isDebugEnabled()){
            	log.debug(new StringBuffer("return ").append(idVar).toString(), METHOD_NAME);
            }
            variable.setREFVARIABLE(idVar);
            return idVar;
        }
        else
          idVar.setPkVal(BigDecimal.valueOf(0));


    }
    catch(Exception ex) {
      if(log.isErrorEnabled())
    	  log.error(ex);
      // Every failure, including a missing system or SQL errors, reaches the caller as TrException
      // carrying only the message. The full exception is logged first when error logging is on.
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    // Traza de salida para mostrar el identificador a devolver
    if(log.isDebugEnabled()){
    	log.debug(new StringBuffer("return ").append(idVar).toString(), METHOD_NAME);
    }
    return idVar;
  }


  /**
   * Modifica la variable en el sistema.
   * 
   * @param variable objeto TrVariable con las caracteristicas del objeto.
   * @return valor entero con el resultado de la operación
   * @exception TrException Si hay algún error al modificar el objeto
   */
  public int  modificarVariable (TrVariable variable)
      throws TrException
  {

    //Obtener nuestra conexion
    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection        conn  = null;
    conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    int cont =0;

    final String METHOD_NAME = "modificarVariable(TrVariable)";

    // Traza de entrada al método
    if(log.isInfoEnabled()){
    	log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
    	StringBuffer sb = new StringBuffer("Parámetros :: ");
    	sb.append("variable : ").append(variable);
    	log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
	        StringBuffer query = new StringBuffer("UPDATE TR_VARIABLES ");
	        query.append("SET C_NOMBRE = ?, ");
	        query.append("D_DESCRIPCION = ?, ");
	        query.append("T_NOMB_FUNCION = ?, ");
	        query.append("STMA_X_STMA = ?, ");
	        query.append("TIAC_X_TIAC = ? ,");
	        query.append("T_PAQUETE =  ? ,");
	        query.append("V_IMPLEMENTACION = ? ");
	        query.append("WHERE X_VARI = ?");
	        pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());
        
	        pstmt.setString(1, variable.getNOMBRE());
	        pstmt.setString(2, variable.getDESCRIPCION());
	        pstmt.setString(3, variable.getFUNCION());
	        pstmt.setBigDecimal(4, variable.getSTMA().getREFSTMA().getPkVal());
	        if(variable.getTIPOACTO() != null && variable.getTIPOACTO().getREFTIPOACTO() != null){
	          pstmt.setBigDecimal(5, variable.getTIPOACTO().getREFTIPOACTO().getPkVal());
	        }else {
	          pstmt.setBigDecimal(5, null);
	        }
	        pstmt.setString(6, variable.getPAQUETE());
	        pstmt.setString(7, TrUtil.comprobarNulo(variable.getIMPLEMENTACION(), "F"));
	        // The row to update is chosen by the variable's own key, so getREFVARIABLE() must be
	        // set, for example by insertarVariable.
	        pstmt.setBigDecimal(8, variable.getREFVARIABLE().getPkVal());
	
	        if(log.isDebugEnabled()){
	        	log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
	        }
	        
	        //Ejecutamos la consulta
	        cont = pstmt.executeUpdate();
	        pstmt.close();
	        
	        // This is the number of rows changed. It is 0 when no variable has that key.
	        return cont;                       
    }
    catch(Exception ex) {
      if(log.isErrorEnabled())
    	  log.error(ex);
    	
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * Elimina una variable del sistema.
   * 
   * @param idVar con el identificador de la variable.
   * @return int con el número de filas eliminadas
   * @exception TrException Si hay algún error al borrar
   */
  public int eliminarVariable (TpoPK idVar)
      throws TrException
  {

    //Obtener nuestra conexion
    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection        conn  = null;
    conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    int cont =0;

    final String METHOD_NAME = "eliminarVariable(TpoPK)";

    // Traza de entrada al método
    if(log.isInfoEnabled()){
    	log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
    	StringBuffer sb = new StringBuffer("Parámetros :: ");
    	sb.append("idVar : ").append(idVar);
    	log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
        StringBuffer query = new StringBuffer("DELETE FROM TR_VARIABLES ");
        query.append("WHERE X_VARI = ?");
        pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());

        pstmt.setBigDecimal(1, idVar.getPkVal());

        if(log.isDebugEnabled()){
        	log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
        }
        
        //ejecutamos la consulta
        cont = pstmt.executeUpdate();
        pstmt.close();
        
        // This is the number of rows deleted. It is 0 when no variable has that key.
        return cont;
    }
    catch(Exception ex) {
      if(log.isErrorEnabled())
    	  log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
  

  /**
   * Devuelve un array con las variables seleccionadas por su identificador.
   * 
   * @param idVar con el identificador del objeto TrVariable. Puede ser null
   * @param where, condiciones de la consulta. Puede ser null
   * @param orderBy, la ordenación del array de objetos TrVariable. Puede ser null
   * @return TrVariable[] con las variables encontradas
   * @exception TrException si no fue posible obtener la variable.
   */
  public TrVariable[] obtenerVariable (TpoPK idVar, ClausulaWhere where, ClausulaOrderBy orderBy)
      throws TrException
  {
    //Obtener nuestra conexion
    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection        conn  = null;
    conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrVariable var = null;
    TrVariable[] arrayVar = null;
    TrSistema stma = null;
    TrTipoActo tipAct =null;
    
    // An empty TpoPK replaces a null argument so that getPkVal() can be called below. The key
    // filter only drops out if the value it returns is null.
    if (idVar == null)
      idVar = new TpoPK();

    final String METHOD_NAME = "obtenerVariable(TpoPK, ClausulaWhere, ClausulaOrderBy)";

    // Traza de entrada al método
    if(log.isInfoEnabled()){
    	log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
    	StringBuffer sb = new StringBuffer("Parámetros :: ");
    	sb.append("idVar : ").append(idVar);
    	log.info(sb.toString(), METHOD_NAME);
    }    

    try
    {
    	strWhere = GeneradorWhere.generarWhere(where);
    	
        if(log.isDebugEnabled()){
        	log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
        }
		
    	strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
		
        if(log.isDebugEnabled()){
        	log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
        }
        
        StringBuffer query = new StringBuffer("SELECT X_VARI, ");
        query.append("C_NOMBRE, ");
        query.append("D_DESCRIPCION, ");
        query.append("T_NOMB_FUNCION, ");
        query.append("T_PAQUETE, ");
        query.append("V_IMPLEMENTACION, ");
        query.append("STMA_X_STMA, ");
        query.append("TIAC_X_TIAC ");
        query.append("FROM TR_VARIABLES ");
        query.append(strWhere);
        // An empty strWhere means the caller gave no conditions, so this clause opens the WHERE.
        // Any non-empty result must already hold its own WHERE, so the key filter is joined to it
        // with AND.
        query.append(strWhere.equals("") ? " WHERE " : " AND ");
        // Both placeholders get the same value. When that value is null, the second test is true
        // for every row, so the key filter drops out and only the caller's conditions apply.
        query.append("(X_VARI = ? OR ? IS NULL) ");
        query.append(strOrderBy);
        pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());


        // Placeholders 1 and 2 must both be bound to the same key, in this order, to match the
        // "(X_VARI = ? OR ? IS NULL)" condition above.
        pstmt.setBigDecimal(1, idVar.getPkVal());
        pstmt.setBigDecimal(2, idVar.getPkVal());

  
        if(log.isDebugEnabled()){
        	log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
        }
        
        //ejecutamos la consulta
        rs = pstmt.executeQuery();

        while (rs.next())
        {
          var = new TrVariable();
          // A TrSistema and a TrTipoActo are always built, even when STMA_X_STMA or TIAC_X_TIAC is
          // NULL. The wrapped key value is then null, while getTIPOACTO() is never null. Sending
          // such a variable back to modificarVariable writes NULL to TIAC_X_TIAC.
          var.setREFVARIABLE(new TpoPK(rs.getBigDecimal("X_VARI")));
          var.setNOMBRE(rs.getString("C_NOMBRE"));
          var.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
          var.setFUNCION(rs.getString("T_NOMB_FUNCION"));
          var.setPAQUETE(rs.getString("T_PAQUETE"));
          var.setIMPLEMENTACION(rs.getString("V_IMPLEMENTACION"));
          stma = new TrSistema();
          stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
          var.setSTMA(stma);
          tipAct = new TrTipoActo();
          tipAct.setREFTIPOACTO(new TpoPK(rs.getBigDecimal("TIAC_X_TIAC")));
          var.setTIPOACTO(tipAct);

          // añadir a la lista
          lst.add(var);
        }
        rs.close();
        pstmt.close();

        // Rellenar el array de vuelta
        arrayVar = new TrVariable[lst.size()];
        arrayVar = (TrVariable[]) lst.toArray(arrayVar);

        // Devolver el array
        return arrayVar;
    }
    catch(Exception ex) {
      if(log.isErrorEnabled())
    	  log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
  
  

  
  /**
   * Devuelve un array con las variables seleccionadas por el identificador de DDP.
   * 
   * @param idVar con el identificador del objeto TrVariable. Puede ser null.
   * @param idDDP con el identificador del tipo de DDP. Puede ser null.
   * @param where, condiciones de la consulta. Puede ser null.
   * @param orderBy, la ordenación del array de objetos TrVariable. Puede ser null.
   * @return TrVariable[] con las variables encontradas
   * @exception TrException si no fue posible obtener la variable.
   */
  public TrVariable[] obtenerVariable (TpoPK idVar, TpoPK idDDP, ClausulaWhere where, ClausulaOrderBy orderBy)
      throws TrException
  {
    //Obtener nuestra conexion
    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection        conn  = null;
    conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrVariable var = null;
    TrVariable[] arrayVar = null;
    TrSistema stma = null;
    TrTipoActo tipAct =null;

    final String METHOD_NAME = "obtenerVariable(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

    // Traza de entrada al método
    if(log.isInfoEnabled()){
    	log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
    	StringBuffer sb = new StringBuffer("Parámetros :: ");
    	sb.append(" idVar : ").append(idVar);
    	sb.append(",idDDP : ").append(idDDP);
    	log.info(sb.toString(), METHOD_NAME);
    }    
    
    
    try
    {
    	strWhere = GeneradorWhere.generarWhere(where);
    	
        if(log.isDebugEnabled()){
        	log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
        }
		
    	strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
		
        if(log.isDebugEnabled()){
        	log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
        }

        // DISTINCT is needed because the join through TR_VARIABLES_TIPDOC and
        // TR_DOCPER_X_TIPOS_EVOL can produce the same variable once per matching document type and
        // evolution row.
        StringBuffer query = new StringBuffer("SELECT DISTINCT X_VARI, ");
        query.append("C_NOMBRE, ");
        query.append("D_DESCRIPCION, ");
        query.append("T_NOMB_FUNCION, ");
        query.append("T_PAQUETE, ");
        query.append("V_IMPLEMENTACION, ");
        query.append("STMA_X_STMA, ");
        query.append("TIAC_X_TIAC ");
        query.append("FROM TR_VARIABLES ");
        query.append(",TR_VARIABLES_TIPDOC ");
        query.append(",TR_DOCPER_X_TIPOS_EVOL ");
        query.append(strWhere);
        query.append(strWhere.equals("") ? " WHERE " : " AND ");
        // These join conditions are always added, so a variable with no rows in
        // TR_VARIABLES_TIPDOC is never returned by this overload, even with no other filter.
        query.append(" TR_VARIABLES_TIPDOC.VARI_X_VARI = TR_VARIABLES.X_VARI");
        query.append(" AND TR_VARIABLES_TIPDOC.TIDO_X_TIDO = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO");
        // Here a null idVar or idDDP leaves its condition out of the query entirely. This differs
        // from the other overload, which uses "? IS NULL" instead.
        if(idVar != null){
        	query.append(" AND TR_VARIABLES.X_VARI = ?");
        }
        // idDDP is compared with TIEV_X_TIEV of TR_DOCPER_X_TIPOS_EVOL, not with a column of
        // TR_VARIABLES.
        if(idDDP != null){
        	query.append(" AND TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ?");
        }
        query.append(strOrderBy);
        pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());
        
        // The placeholder index advances only for the conditions that were appended. Binding must
        // follow the same order as the appends: idVar first, then idDDP.
        int i=1;
        if(idVar != null){
        	pstmt.setBigDecimal(i++, idVar.getPkVal());
        }
        if(idDDP != null){
        	pstmt.setBigDecimal(i++, idDDP.getPkVal());
        }
        if(log.isDebugEnabled()){
        	log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
        }
        
        //ejecutamos la consulta
        rs = pstmt.executeQuery();

        while (rs.next())
        {
          var = new TrVariable();
          var.setREFVARIABLE(new TpoPK(rs.getBigDecimal("X_VARI")));
          var.setNOMBRE(rs.getString("C_NOMBRE"));
          var.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
          var.setFUNCION(rs.getString("T_NOMB_FUNCION"));
          var.setPAQUETE(rs.getString("T_PAQUETE"));
          var.setIMPLEMENTACION(rs.getString("V_IMPLEMENTACION"));
          stma = new TrSistema();
          stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
          var.setSTMA(stma);
          tipAct = new TrTipoActo();
          tipAct.setREFTIPOACTO(new TpoPK(rs.getBigDecimal("TIAC_X_TIAC")));
          var.setTIPOACTO(tipAct);

          // añadir a la lista
          lst.add(var);
        }
        rs.close();
        pstmt.close();


        // Rellenar el array de vuelta
        arrayVar = new TrVariable[lst.size()];
        arrayVar = (TrVariable[]) lst.toArray(arrayVar);

        // Devolver el array
        return arrayVar;
    }
    catch(Exception ex) {
      if(log.isErrorEnabled())
    	  log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
}
