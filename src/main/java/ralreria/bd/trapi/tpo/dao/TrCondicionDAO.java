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
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO (Data Access Object) que implementa las operaciones CRUD (Create-Read-Update-Delete) 
 * sobre objetos persistentes TrCondicion (o las tablas de la base de datos asociadas a este objeto).
 */
public final class TrCondicionDAO implements Serializable {
  /**
   * Every method throws TrException when this is null. No method here commits or closes the
   * connection; that is left to the holder of the Conexion.
   */
  private Conexion conexion = null;
  private Log log = new Log(this.getClass().getName());
  /**
   *  Constructor de TrCondicionDAO, que asigna la conexión que se utilizará en las operaciones 
   * con la base de datos.
   * @param _conexion Conexión con la base de datos que se utilizará para la transacción asociada.
   */
    public TrCondicionDAO(Conexion _conexion) {
    conexion = _conexion;
   }
  /**
   * Este método inserta el objeto que llega como parámetro en la base de datos.<br>
   * El PK se generará automáticamente a partir de una secuencia.<br>
   * El sistema (atributo STMA del objeto) debe estar <b>previamente insertado</b>.<br>
   * @param condicion Una condicion (TrCondicion) que ha sido cubierto con todos sus atributos
   * obligatorios, y con los que se crea un registro en la base de datos.
   * @return El valor del PK generado (un TpoPK) para la condicion, si se ha insertado con éxito, y 
   * X_COAC=0 en otro caso.
   */
  public TpoPK insertarCondicion(TrCondicion condicion) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    TpoPK idCond = new TpoPK(BigDecimal.valueOf(0));
  
    final String METHOD_NAME = "insertarCondicion(TrCondicion)";
    /* Comprobacion y debug de los datos de entrada.  */
    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb = sb.append("condicion : ").append(condicion);
      log.info(sb.toString(), METHOD_NAME);
    }


    try { // Generamos un valor con la secuencia

      // The sequence value is taken before the insert. If the insert fails, that value is not
      // reused.
      idCond.setPkVal(conexion.obtenerValorSecuencia("TR_S_COAC"));
      if (log.isDebugEnabled()) {
        log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_COAC\")", 
                  METHOD_NAME);
        log.debug("Valor de la secuencia: "+idCond, METHOD_NAME);
      }


      // Insertamos los datos
      StringBuffer query = new StringBuffer("INSERT INTO TR_CONDICIONES_ACCIONES ");
      query = query.append("(X_COAC, C_NOMBRE, D_DESCRIPCION, V_TIPO, ");
      query = query.append("L_PARAM_REF_EXP,L_PARAM_REF_TRAN, L_PARAM_REF_DOCPER, ");
      query = query.append("L_PARAM_REF_EXPXFAS, L_PARAM_REF_TIPEVO, ");
      query = query.append("L_PARAM_FECHA, STMA_X_STMA, ");
      query = query.append("L_PARAM_USUARIO, L_PARAM_REF_FASE, L_PARAM_REF_TIPDOC, ");
      query = query.append("V_IMPLEMENTACION, V_COMPLEJA, T_PAQUETE, T_NOMB_FUNCION, ");
      query = query.append("T_EXPRESION ) ");
      query = query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1, idCond.getPkVal());
      pstmt.setString(2, condicion.getNOMBRE());
      pstmt.setString(3, condicion.getDESCRIPCION());
      // The table also holds rows that are not conditions. V_TIPO 'C' marks this row as a
      // condition, and the update, delete and select in this class only touch rows with that mark.
      pstmt.setString(4, "C");
      // Null flags are stored as "N", and V_IMPLEMENTACION defaults to "F" (column 15). A null
      // read back from the database is therefore not expected for these columns once a row has
      // been written here.
      pstmt.setString(5, TrUtil.comprobarNulo(condicion.getPARAMREFEXP(), "N"));
      pstmt.setString(6, TrUtil.comprobarNulo(condicion.getPARAMREFTRAN(), "N"));
      pstmt.setString(7, TrUtil.comprobarNulo(condicion.getPARAMREFDOCPER(), "N"));
      pstmt.setString(8, TrUtil.comprobarNulo(condicion.getPARAMREFEXPXFAS(), "N"));
      // The PARAMREFDEFPROC attribute is stored in column L_PARAM_REF_TIPEVO. The same mapping is
      // used in the update and the select, and it must be kept in all three.
      pstmt.setString(9, TrUtil.comprobarNulo(condicion.getPARAMREFDEFPROC(), "N"));
      pstmt.setString(10, TrUtil.comprobarNulo(condicion.getPARAMFECHA(), "N"));
      // STMA and its REFSTMA must be set. A null here fails with an exception that is rethrown as
      // TrException, and no row is inserted.
      pstmt.setBigDecimal(11, condicion.getSTMA().getREFSTMA().getPkVal());
      pstmt.setString(12, TrUtil.comprobarNulo(condicion.getPARAMUSUARIO(), "N"));
      pstmt.setString(13, TrUtil.comprobarNulo(condicion.getPARAMREFFASE(), "N"));
      pstmt.setString(14, TrUtil.comprobarNulo(condicion.getPARAMREFTIPODOC(), "N"));
      pstmt.setString(15, TrUtil.comprobarNulo(condicion.getIMPLEMENTACION(), "F"));
      pstmt.setString(16, TrUtil.comprobarNulo(condicion.getCOMPLEJA(), "N"));
      pstmt.setString(17, condicion.getPAQUETE()); //paquete
      pstmt.setString(18, condicion.getNOMBFUNCION()); //nombre de la función
      pstmt.setString(19, condicion.getEXPRESION()); //Expresión

   
      // The cast to LoggableStatement is only done under the same debug flag that was passed when
      // the statement was created. The two checks must stay in step.
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      int n = pstmt.executeUpdate();
      pstmt.close();   
      if (n > 0) {
 
        // Devolvemos el id de la condición insertada
  		
        if (log.isDebugEnabled())
          log.debug("return "+idCond, METHOD_NAME);
        // The generated PK is written back into the argument only when a row was inserted.
        condicion.setREFCONDICION(idCond);
        return idCond;
      } else {
        // A PK of 0 tells the caller that nothing was inserted, even though a sequence value was
        // already consumed.
        idCond.setPkVal(BigDecimal.valueOf(0));
        if (log.isDebugEnabled())
          log.debug("return "+idCond, METHOD_NAME);
        return idCond;
      }  
 
    } catch (Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      // Every failure, including SQL errors and null attributes, reaches the caller as a
      // TrException that keeps only the message text.
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

  }



  /**
   * Método que modifica el registro correspondiente a una condicion (TrCondicion) que se 
   * pasa como parámetro. Para la condicion, deberá estar completado el PK,
   * y deberá estar insertado ya en la base de datos. Se actualizarán todos sus campos.
   * @param condicion La condicion  a modificar que 
   * debe estar cubierto con todos sus atributos, aparte de un PK válido.
   * @return Un entero con el número de registros afectado con la operación, son 1 si se ha 
   * modificado, o 0 en otro caso.
   */
  public int modificarCondicion(TrCondicion condicion) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    } 
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "modificarCondicion(TrCondicion)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb = sb.append("condicion : ").append(condicion);
      log.info(sb.toString(), METHOD_NAME);
    }


    try {

      StringBuffer query = new StringBuffer("UPDATE TR_CONDICIONES_ACCIONES ");
      query = query.append("SET C_NOMBRE = ?, ");
      query = query.append("D_DESCRIPCION = ?, ");
      query = query.append("V_TIPO = ?, ");      
      query = query.append("L_PARAM_REF_EXP = ?, ");
      query = query.append("L_PARAM_REF_TRAN = ?, ");
      query = query.append("L_PARAM_REF_DOCPER = ?, ");
      query = query.append("L_PARAM_REF_EXPXFAS = ?, ");
      query = query.append("L_PARAM_REF_TIPEVO = ?, ");
      query = query.append("L_PARAM_FECHA = ? ,");
      query = query.append("STMA_X_STMA = ?, ");
      query = query.append("L_PARAM_USUARIO = ?, ");
      query = query.append("L_PARAM_REF_FASE = ?, ");
      query = query.append("L_PARAM_REF_TIPDOC = ?, ");
      query = query.append("V_IMPLEMENTACION = ?, ");
      query = query.append("V_COMPLEJA = ?, ");
      query = query.append("T_PAQUETE = ?, ");
      query = query.append("T_NOMB_FUNCION = ?, ");
      query = query.append("T_EXPRESION = ? ");

      // Filtering on V_TIPO = 'C' means an id belonging to a row of another type is not changed
      // and the method returns 0. Column 3 is also set to "C", so the type never changes.
      query = query.append("WHERE X_COAC = ? AND V_TIPO = ?");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setString(1, condicion.getNOMBRE());
      pstmt.setString(2, condicion.getDESCRIPCION());
      pstmt.setString(3, "C");
      pstmt.setString(4, TrUtil.comprobarNulo(condicion.getPARAMREFEXP(), "N"));
      pstmt.setString(5, TrUtil.comprobarNulo(condicion.getPARAMREFTRAN(), "N"));
      pstmt.setString(6, TrUtil.comprobarNulo(condicion.getPARAMREFDOCPER(), "N"));
      pstmt.setString(7, TrUtil.comprobarNulo(condicion.getPARAMREFEXPXFAS(), "N"));
      pstmt.setString(8, TrUtil.comprobarNulo(condicion.getPARAMREFDEFPROC(), "N"));
      pstmt.setString(9, TrUtil.comprobarNulo(condicion.getPARAMFECHA(), "N"));
      pstmt.setBigDecimal(10, condicion.getSTMA().getREFSTMA().getPkVal());
      pstmt.setString(11, TrUtil.comprobarNulo(condicion.getPARAMUSUARIO(), "N"));
      pstmt.setString(12, TrUtil.comprobarNulo(condicion.getPARAMREFFASE(), "N"));
      pstmt.setString(13, TrUtil.comprobarNulo(condicion.getPARAMREFTIPODOC(), "N"));
      pstmt.setString(14, TrUtil.comprobarNulo(condicion.getIMPLEMENTACION(), "F"));
      pstmt.setString(15, TrUtil.comprobarNulo(condicion.getCOMPLEJA(), "N"));
      pstmt.setString(16, condicion.getPAQUETE()); //paquete
      pstmt.setString(17, condicion.getNOMBFUNCION()); //nombre de la función
      pstmt.setString(18, condicion.getEXPRESION()); //Expresión
      // REFCONDICION must carry the PK of an existing condition. Otherwise no row matches and 0 is
      // returned.
      pstmt.setBigDecimal(19, condicion.getREFCONDICION().getPkVal());
      pstmt.setString(20, "C");


      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      int n = pstmt.executeUpdate();
      pstmt.close();   
      // The count is 1 when the condition was updated, and 0 when no condition row has that id.
      return n;

    } catch(Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

  } 

  /**
   * Método que elimina la condicion que se le pasa como parámetro de la base de datos.
   * @param idCond El valor del PK (un TpoPK) que identifica a la condicion a eliminar.
   * @return Un <i>entero</i> con el número de registros afectado con la operación, son 1 si se 
   * ha eliminado, o 0 en otro caso.
   */
  public int eliminarCondicion(TpoPK idCond) throws TrException {

    if(conexion == null){
      throw new TrException("Se ha perdido la conexión");
    } 
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "eliminarCondicion(TpoPK)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb = sb.append("idCond : ").append(idCond);
      log.info(sb.toString(), METHOD_NAME);
    }

    try {

      StringBuffer query = new StringBuffer("DELETE FROM TR_CONDICIONES_ACCIONES ");
      // Only condition rows are deleted. An id of a row with another V_TIPO gives 0.
      query = query.append("WHERE X_COAC = ? AND V_TIPO = 'C'");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1, idCond.getPkVal());

      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);


      int n = pstmt.executeUpdate();
      pstmt.close();   

      return n;

    } catch(Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

  }

  /**
   * Método que obtiene condiciones, filtradas por su PK si se indica. También pueden incluirse
   * para la consulta con una sentencia SELECT, cláusulas WHERE y ORDER BY. 
   * @param idCond Un TpoPK que contiene el valor del PK de la condicion a obtener.
   * @param where La cláusula WHERE asociada a la consulta.
   * @param orderBy La cláusula ORDER BY asociada a la consulta.
   * @return Un array con las condiciones (TrCondicion[]) obtenidas en la consulta.
   */
  public TrCondicion[] obtenerCondicion(TpoPK idCond, ClausulaWhere where, 
                                        ClausulaOrderBy orderBy) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrCondicion[] arrayCond = (TrCondicion[]) null;

    // A null idCond is replaced so that getPkVal() can be called below. Whether the filter applies
    // then depends only on the PK value this default object holds.
    if (idCond == null) 
      idCond = new TpoPK();


    final String METHOD_NAME = "obtenerCondicion(TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb = sb.append("idCond : ").append(idCond);
      log.info(sb.toString(), METHOD_NAME);
    }



    try {

      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled())
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled())
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);


      StringBuffer query = new StringBuffer("SELECT X_COAC, C_NOMBRE, ");
      query = query.append("D_DESCRIPCION, ");
      query = query.append("V_TIPO, L_PARAM_REF_EXP, ");
      query = query.append("L_PARAM_REF_TRAN, ");
      query = query.append("L_PARAM_REF_DOCPER, ");
      query = query.append("L_PARAM_REF_EXPXFAS, ");
      query = query.append("L_PARAM_REF_TIPEVO, ");
      query = query.append("L_PARAM_FECHA, ");
      query = query.append("L_PARAM_USUARIO, ");
      query = query.append("L_PARAM_REF_FASE, ");
      query = query.append("L_PARAM_REF_TIPDOC, ");
      query = query.append("V_IMPLEMENTACION, ");
      query = query.append("V_COMPLEJA, ");
      query = query.append("T_PAQUETE, ");
      query = query.append("T_NOMB_FUNCION, ");
      query = query.append("T_EXPRESION, ");
      query = query.append("STMA_X_STMA, ");
      query = query.append("X_STMA, ");
      query = query.append("C_SISTEMA, ");
      query = query.append("D_SISTEMA ");
      
      query = query.append("FROM TR_CONDICIONES_ACCIONES, ");
      query = query.append("GN_SISTEMAS ");
      query = query.append(strWhere);
      // The generated WHERE text, when not empty, is continued with AND. When it is empty, the
      // WHERE keyword has to be opened here. Otherwise the fixed filters below would not form
      // valid SQL.
      query = query.append(strWhere.equals("") ? " WHERE " : " AND ");      
      // The same PK value is bound to both markers. When it is null, the "? IS NULL" branch is
      // true for every row, so the filter is dropped and all conditions are returned. When it is
      // set, only that X_COAC matches.
      query = query.append("(X_COAC = ? OR ? IS NULL) "); 
      query = query.append("AND V_TIPO = 'C' ");
      // This is the join between the two tables in the FROM list. Without it, every condition
      // would be paired with every system.
      query = query.append("AND STMA_X_STMA = X_STMA ");
      query = query.append(strOrderBy);    

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1, idCond.getPkVal());
      pstmt.setBigDecimal(2, idCond.getPkVal());

      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      rs = pstmt.executeQuery();

      while (rs.next()) {
        TrCondicion cond = new TrCondicion();
        cond.setREFCONDICION(new TpoPK(rs.getBigDecimal("X_COAC")));
        cond.setNOMBRE(rs.getString("C_NOMBRE"));
        cond.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
        
        cond.setPARAMREFEXP(rs.getString("L_PARAM_REF_EXP"));  
        cond.setPARAMREFTRAN(rs.getString("L_PARAM_REF_TRAN")); 
        cond.setPARAMREFDOCPER(rs.getString("L_PARAM_REF_DOCPER")); 
        cond.setPARAMREFEXPXFAS(rs.getString("L_PARAM_REF_EXPXFAS")); 
        cond.setPARAMREFDEFPROC(rs.getString("L_PARAM_REF_TIPEVO")); 
        cond.setPARAMFECHA(rs.getString("L_PARAM_FECHA"));
        cond.setPARAMUSUARIO(rs.getString("L_PARAM_USUARIO")); 
        cond.setPARAMREFFASE(rs.getString("L_PARAM_REF_FASE")); 
        cond.setPARAMREFTIPODOC(rs.getString("L_PARAM_REF_TIPDOC")); 
   
        cond.setIMPLEMENTACION(rs.getString("V_IMPLEMENTACION")); 
        cond.setCOMPLEJA(rs.getString("V_COMPLEJA")); 
   
        cond.setPAQUETE(rs.getString("T_PAQUETE"));
        cond.setNOMBFUNCION(rs.getString("T_NOMB_FUNCION"));
        cond.setEXPRESION(rs.getString("T_EXPRESION"));      
        
        // Se guardan los datos del Sistema
        TrSistema stma = new TrSistema();
        // The system is built from the joined GN_SISTEMAS columns. STMA_X_STMA equals X_STMA
        // because of the join condition.
        stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
        stma.setCODSTMA(rs.getString("C_SISTEMA"));
        stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
        
        cond.setSTMA(stma);
    

        lst.add(cond);
      }

      rs.close(); 
      pstmt.close(); 
      // When no row matches, a zero-length array is returned, never null.
      arrayCond = new TrCondicion[lst.size()];
      arrayCond = (TrCondicion[]) lst.toArray(arrayCond);
      return arrayCond;


    } catch (Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

}
