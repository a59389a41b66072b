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
import ralreria.bd.trapi.tpo.TrParametro;
import ralreria.bd.trapi.tpo.TrParametroVariable;
import ralreria.bd.trapi.tpo.TrVariable;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for TR_PARAMETROS_VARIABLES. Each row links a parameter (PARA_X_PARA) to a variable
 * (VARI_X_VARI) and holds an order N_ORDEN. Update and delete find a row by that pair. Any failure
 * inside a try reaches the caller as a TrException that carries only the original message.
 */
public final class TrParametroVariableDAO
  implements Serializable{

  private Conexion conexion=null;
  private Log log=new Log(this.getClass().getName());

/**
 * Constructor
 * Se encarga de crear un objeto dado una conexión
 *
 * @param _conexion - Conexión a la Base de Datos
 *
 **/  
  public TrParametroVariableDAO(Conexion _conexion){
    this.conexion=_conexion;
  }

/**
 * Inserta una relación parámetro-variable indicada por parámetros en la tabla TR_PARAMETROS_VARIABLES 
 * @param paramVar - Objeto de negocio TrParametroVariable que contiene los datos necesarios para la inserción.
 * @param idParam - Clave del parámetro
 * @param idVar - Clave de la variable
 *
 **/
  public void insertarParametroVariable(TrParametroVariable paramVar, TpoPK idParam, TpoPK idVar)
    throws TrException{

    // This check runs before the output keys are touched, so with no connection idParam and idVar
    // keep their previous values.
    if(this.conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn=this.conexion.getConexion();
    PreparedStatement pstmt=null;
    // idParam and idVar are output values. They are set to 0 first, so if the insert fails or
    // affects no row the caller sees 0 rather than an old key. Both must be non-null: this line is
    // outside the try, so a NullPointerException would escape unwrapped.
    idParam.setPkVal(BigDecimal.valueOf(0L));
    idVar.setPkVal(BigDecimal.valueOf(0L));
    final String METHOD_NAME="insertarParametroVariable(TrParametroVariable, TpoPK, TpoPK)";

    if(this.log.isInfoEnabled()){
      this.log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb=new StringBuffer("Parámetros :: ");
      sb.append("paramVar : ").append(paramVar);
      this.log.info(sb.toString(),METHOD_NAME);
    }
    
    try{
      StringBuffer query=new StringBuffer();
      query.append("INSERT INTO TR_PARAMETROS_VARIABLES ");
      query.append("(PARA_X_PARA, VARI_X_VARI, N_ORDEN) ");
      query.append("VALUES (?,?,?)");
      pstmt=TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      // The values come from nested getters. A null parameter, variable, reference or order throws
      // inside the try and is rethrown as TrException.
      pstmt.setBigDecimal(1,paramVar.getPARAMETRO().getREFPARAM().getPkVal());
      pstmt.setBigDecimal(2,paramVar.getVARIABLE().getREFVARIABLE().getPkVal());
      pstmt.setInt(3,paramVar.getORDEN().intValue());
      if(this.log.isDebugEnabled()) 
        this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      int n=pstmt.executeUpdate();
      pstmt.close();
      // The keys are copied back only when a row was inserted. For example, inserting parameter 7
      // with variable 12 leaves idParam at 7 and idVar at 12.
      if(n>0){
        idParam.setPkVal(paramVar.getPARAMETRO().getREFPARAM().getPkVal());
        idVar.setPkVal(paramVar.getVARIABLE().getREFVARIABLE().getPkVal());
      }
    }
    catch(Exception ex){
      if(this.log.isErrorEnabled()) this.log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally{
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    
    if(this.log.isDebugEnabled()) {
      StringBuffer strOut=new StringBuffer("return ");
      strOut.append("idParam : ").append(idParam);
      strOut.append(" idVar : ").append(idVar);
      this.log.debug(strOut.toString());
    }
  }

/**
 * Modifica una relación parámetro-variable indicada por parámetros  de la tabla TR_PARAMETROS_VARIABLES 
 * @param paramVar - Objeto de negocio TrParametroVariable que contiene los datos necesarios para la modificación. 
 * @return Retorna el número de registros modificados, o '0' si no se modificaron registros.
 *
 **/
  public int modificarParametroVariable(TrParametroVariable paramVar)
    throws TrException{

    if(this.conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn=this.conexion.getConexion();
    PreparedStatement pstmt=null;
    final String METHOD_NAME="modificarParametroVariable(TrParametroVariable)";

    if(this.log.isInfoEnabled()){
      this.log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb=new StringBuffer("Parámetros :: ");
      sb.append("paramVar : ").append(paramVar);
      this.log.info(sb.toString(),METHOD_NAME);
    }
    
    try{
      StringBuffer query=new StringBuffer();
      query.append("UPDATE TR_PARAMETROS_VARIABLES ");
      query.append("SET N_ORDEN = ? ");
      query.append("WHERE PARA_X_PARA = ? ");
      query.append("AND VARI_X_VARI = ?");
      pstmt=TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      // Only N_ORDEN changes. The parameter and variable keys select the row and are never
      // updated, so a pair with no row returns 0 instead of failing.
      pstmt.setInt(1,paramVar.getORDEN().intValue());
      pstmt.setBigDecimal(2,paramVar.getPARAMETRO().getREFPARAM().getPkVal());
      pstmt.setBigDecimal(3,paramVar.getVARIABLE().getREFVARIABLE().getPkVal());
      if(this.log.isDebugEnabled()) 
        this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      int n=pstmt.executeUpdate();
      pstmt.close();
      return n;
    }
    catch(Exception ex){
      if(this.log.isErrorEnabled()) this.log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally{
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

/**
 * Elimina una relación Parámetro-Variable de la tabla TR_PARAMETROS_VARIABLES dado un ID de parámetro y un ID de variable.
 * @param idParam - Clave del parámetro
 * @param idVar - Clave de la variable
 * @return Retorna el número de registros eliminados, o '0' si no se eliminaron registros.
 *
 **/
  public int eliminarParametroVariable(TpoPK idParam, TpoPK idVar)
    throws TrException{

    if(this.conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn=this.conexion.getConexion();
    PreparedStatement pstmt=null;
    final String METHOD_NAME="eliminarParametroVariable(TpoPK, TpoPK)";

    if(this.log.isInfoEnabled()){
      this.log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb=new StringBuffer("Parámetros :: ");
      sb.append("idParam : ").append(idParam);
      sb.append("idVar : ").append(idVar);
      this.log.info(sb.toString(),METHOD_NAME);
    }
    
    try{
      StringBuffer query=new StringBuffer();
      query.append("DELETE FROM TR_PARAMETROS_VARIABLES ");
      query.append("WHERE PARA_X_PARA = ? ");
      query.append("AND VARI_X_VARI = ?");
      pstmt=TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      // Both keys are required. A null key throws inside the try and reaches the caller as
      // TrException.
      pstmt.setBigDecimal(1,idParam.getPkVal());
      pstmt.setBigDecimal(2,idVar.getPkVal());
      if(this.log.isDebugEnabled()) 
        this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      int n=pstmt.executeUpdate();
      pstmt.close();
      return n;
    }
    catch(Exception ex){
      if(this.log.isErrorEnabled()) this.log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally{
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

/**
 * Obtiene una relación Parámetro-Variable de la tabla TR_PARAMETROS_VARIABLES dados un ID de parámetro y un ID de variable.
 * @param idParam - Clave del parámetro
 * @param idVar - Clave de la variable
 * @param where - Cláusula WHERE
 * @param orderBy - Cláusula ORDER BY
 * @return Retorna un array de objetos TrParametroVariable con los resultados de la consulta
 *
 **/
  public TrParametroVariable[] obtenerParametroVariable(TpoPK idParam, TpoPK idVar, ClausulaWhere where, ClausulaOrderBy orderBy)
    throws TrException{
    
    if(this.conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn=this.conexion.getConexion();
    PreparedStatement pstmt=null;
    ResultSet rs=null;
    ArrayList lst=new ArrayList();

    String strWhere="";
    String strOrderBy="";
    TrParametroVariable[] arrayParamVar=(TrParametroVariable[])null;
    TrParametroVariable paramVar;
    TrParametro param;
    TrVariable var;

    // Null keys are replaced by empty ones, so the four bindings below can still call getPkVal.
    if(idParam==null) idParam=new TpoPK();
    if(idVar==null) idVar=new TpoPK();
    final String METHOD_NAME="obtenerParametroVariable(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if(this.log.isInfoEnabled()){
      this.log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb=new StringBuffer("Parámetros :: ");
      sb.append("idParam : ").append(idParam);
      sb.append("idVar : ").append(idVar);
      this.log.info(sb.toString(),METHOD_NAME);
    }
    
    try{
      strWhere=GeneradorWhere.generarWhere(where);
      if(this.log.isDebugEnabled()) this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
      strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
      if(this.log.isDebugEnabled()) this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
      StringBuffer query=new StringBuffer();
      query.append("SELECT PARA_X_PARA, ");
      query.append("VARI_X_VARI, ");
      query.append("N_ORDEN ");
      query.append("FROM TR_PARAMETROS_VARIABLES ");
      query.append(strWhere);
      // The key filters are joined to the caller's conditions with AND, so all of them must hold.
      // The ORDER BY text has to stay last.
      query.append(strWhere.equals("")?" WHERE ":" AND ");
      // Una clave sin valor no filtra por esa columna
      query.append("(PARA_X_PARA = ? OR ? IS NULL) ");
      query.append("AND (VARI_X_VARI = ? OR ? IS NULL) ");
      query.append(strOrderBy);
      pstmt=TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      // Each key is bound twice, once for the equality and once for the IS NULL test. Positions
      // 1-2 and 3-4 must follow the order of the placeholders.
      pstmt.setBigDecimal(1,idParam.getPkVal());
      pstmt.setBigDecimal(2,idParam.getPkVal());
      pstmt.setBigDecimal(3,idVar.getPkVal());
      pstmt.setBigDecimal(4,idVar.getPkVal());
      if(this.log.isDebugEnabled()) 
        this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      rs=pstmt.executeQuery();
      while(rs.next()){
        paramVar=new TrParametroVariable();
        param=new TrParametro();
        param.setREFPARAM(new TpoPK(rs.getBigDecimal("PARA_X_PARA")));
        paramVar.setPARAMETRO(param);
        var=new TrVariable();
        var.setREFVARIABLE(new TpoPK(rs.getBigDecimal("VARI_X_VARI")));
        paramVar.setVARIABLE(var);
        // getInt returns 0 for a null N_ORDEN, so a missing order reads as 0.
        paramVar.setORDEN(new Integer(rs.getInt("N_ORDEN")));
        lst.add(paramVar);
      }
      rs.close();
      pstmt.close();
      // No matching rows give an empty array, never null.
      arrayParamVar=new TrParametroVariable[lst.size()];
      arrayParamVar=(TrParametroVariable[])lst.toArray(arrayParamVar);
      return arrayParamVar;
    }
    catch(Exception ex){
        if(this.log.isErrorEnabled()) this.log.error(ex);
        throw new TrException(ex.getMessage());
    }
    finally{
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
}
