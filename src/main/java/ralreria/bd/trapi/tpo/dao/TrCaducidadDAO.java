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
import ralreria.bd.trapi.tpo.TrCaducidad;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for TR_CADUCIDADES through the Conexion given at construction. It borrows that
 * connection and closes only its own statements and result sets.
 */
public final class  TrCaducidadDAO implements Serializable {


  private Conexion conexion = null;

  private Log log;

  public TrCaducidadDAO(Conexion _conexion) {
    this.log = new Log (this.getClass().getName());
    this.conexion =  _conexion;
  }


  /**
   * Insertar la caducidad en la base de datos.
   * @param caducidad (TrCaducidad) Objeto a insertar.
   * @return TpoPK Identificador de la caducidad.
   */

  public TpoPK insertarCaducidad(TrCaducidad caducidad) throws TrException {

    // Variable necesaria para dejar la conexion abierta al final de la
    // ejecucion de este metodo.
    if(this.conexion == null){
        throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = this.conexion.getConexion();

    // Se crean la variables necesarias.
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    // Valor de las variables de salida
    TpoPK idCadu = new TpoPK(BigDecimal.valueOf(0));

    String METHOD_NAME = "insertarCaducidad(TrCaducidad)";

    if (this.log.isInfoEnabled()) {
        this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("caducidad : ").append(caducidad);
        this.log.info(sb.toString(), METHOD_NAME);
    }

    try{
        // The key is taken from sequence TR_S_CADU before the insert, so a value is consumed even
        // when the insert then fails or writes no row.
        idCadu.setPkVal(this.conexion.obtenerValorSecuencia("TR_S_CADU"));

        if (this.log.isDebugEnabled()) {
            this.log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_CADU\")", METHOD_NAME);
            this.log.debug("Valor de la secuencia: " + idCadu, METHOD_NAME);
        }
      // Construir la sentencia SQL.
      StringBuffer query = new StringBuffer("INSERT INTO TR_CADUCIDADES ");
      query.append("(X_CADU, C_ABREVIATURA, D_DESCRIPCION, ");
      query.append("V_UNIDAD, N_UNIDADES, V_TIPO, ");
      query.append("L_VIGENTE, TRAN_X_TRAN, TIEV_X_TIEV) ");
      query.append("VALUES  (?,?,?,?,?,?,?,?,?)");

      // Asignar los parametros de entrada y ejecutar la sentencia.
      pstmt =  TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      pstmt.setBigDecimal(1, idCadu.getPkVal());
      pstmt.setString(2, caducidad.getABREVIATURA());
      pstmt.setString(3, caducidad.getDESCRIPCION());
      // UNIDAD, TIPO and VIGENTE go through comprobarNulo with the fallbacks D, P and S.
      // modificarCaducidad passes the same three, so keep both in step.
      pstmt.setString(4, TrUtil.comprobarNulo(caducidad.getUNIDAD(),"D") );
      pstmt.setInt(5, caducidad.getNUMUNIDADES());
      pstmt.setString(6, TrUtil.comprobarNulo(caducidad.getTIPO(),"P"));
      pstmt.setString(7, TrUtil.comprobarNulo(caducidad.getVIGENTE(),"S"));
      // Transition and procedure definition must both be set with their keys. A missing one ends
      // as a TrException from the catch below.
      pstmt.setBigDecimal(8, caducidad.getTRANSICION().getREFTRANSICION().getPkVal());
      pstmt.setBigDecimal(9, caducidad.getDEFPROC().getREFDEFPROC().getPkVal());

      if (this.log.isDebugEnabled()){
          this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int n = pstmt.executeUpdate();

      // Cerrar las variables e liberar recursos.
      pstmt.close();

      // Procesar la salida.
      if ( n > 0){

          if (this.log.isDebugEnabled()) {
              this.log.debug("return " + idCadu, METHOD_NAME);
          }
        // On success the new key is also stored in the caducidad passed in, so the caller's object
        // refers to the inserted row.
        caducidad.setREFCADUCIDAD(idCadu);
        return idCadu;
      }
      else{
          // When no row is written the result is a key with value 0, and caducidad keeps its
          // previous reference.
          idCadu.setPkVal(BigDecimal.valueOf(0));
      }
    } catch (Exception ex) {
        if (log.isErrorEnabled()){
            this.log.error(ex);
        }
        // Failures reach the caller as a TrException with only the message. The stack trace is
        // kept only in the error log.
        throw new TrException(ex.getMessage());
    } finally {
        RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    if (this.log.isDebugEnabled()) {
        this.log.debug("return " + idCadu, METHOD_NAME);
    }

    return idCadu;
  }


  /**
   * Modificar la caducidad en la base de datos.
   * @param caducidad (TrCaducidad) Objeto a modificar.
   * @returns nº filas modificadas
   */

  public int modificarCaducidad(TrCaducidad caducidad) throws TrException {

    // Variable necesaria para dejar la conexion abierta al final de la
    // ejecucion de este metodo.
    if(this.conexion == null){
        throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = this.conexion.getConexion();

    // Se crean la variables necesarias.
    PreparedStatement pstmt = null;

    String METHOD_NAME = "modificarCaducidad(TrCaducidad)";

    if (this.log.isInfoEnabled()) {
        this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("caducidad : ").append(caducidad);
        this.log.info(sb.toString(), METHOD_NAME);
    }

    try {
        // Construir la sentencia SQL.
        StringBuffer query = new StringBuffer("UPDATE TR_CADUCIDADES ");
        query.append("SET C_ABREVIATURA = ?, ");
        query.append("D_DESCRIPCION = ?, ");
        query.append("V_UNIDAD = ?, ");
        query.append("N_UNIDADES = ?, ");
        query.append("V_TIPO = ?, ");
        query.append("L_VIGENTE = ?, ");
        query.append("TRAN_X_TRAN = ?, ");
        query.append("TIEV_X_TIEV = ? ");
        // The row is chosen by REFCADUCIDAD, bound last at position 9 after the eight SET values
        // in the order listed. When no row matches, 0 is returned and nothing changes.
        query.append("WHERE X_CADU = ?");

        // Asignar los parametros de entrada y ejecutar la sentencia.
        pstmt =  TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
        pstmt.setString(1, caducidad.getABREVIATURA());
        pstmt.setString(2, caducidad.getDESCRIPCION());
        pstmt.setString(3, TrUtil.comprobarNulo(caducidad.getUNIDAD(),"D") );
        pstmt.setInt(4, caducidad.getNUMUNIDADES());
        pstmt.setString(5, TrUtil.comprobarNulo(caducidad.getTIPO(),"P"));
        pstmt.setString(6, TrUtil.comprobarNulo(caducidad.getVIGENTE(),"S"));
        pstmt.setBigDecimal(7, caducidad.getTRANSICION().getREFTRANSICION().getPkVal());
        pstmt.setBigDecimal(8, caducidad.getDEFPROC().getREFDEFPROC().getPkVal());
        pstmt.setBigDecimal(9, caducidad.getREFCADUCIDAD().getPkVal());

        if(this.log.isDebugEnabled()){
            this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
        }

        int n = pstmt.executeUpdate();

      // Cerrar las variables e liberar recursos.
      pstmt.close();

      return n;
    } catch (Exception ex) {
        if (log.isErrorEnabled()){
            this.log.error(ex);
        }
        throw new TrException(ex.getMessage());
    } finally {
        RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * Eliminar la caducidad en la base de datos.
   * @param idCadu Caducidad a eliminar.
   * @return  int numero de filas eliminadas
   */

  public int eliminarCaducidad(TpoPK idCadu) throws TrException {

    // Variable necesaria para dejar la conexion abierta al final de la
    // ejecucion de este metodo.
    if(this.conexion == null){
        throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = this.conexion.getConexion();

    // Se crean la variables necesarias.
    PreparedStatement pstmt = null;

    String METHOD_NAME = "eliminarCaducidad(TpoPK)";

    if (this.log.isInfoEnabled()) {
        this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idCadu : ").append(idCadu);
        this.log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // Construir la sentencia SQL.
      StringBuffer query = new StringBuffer("DELETE FROM TR_CADUCIDADES ");
      query.append("WHERE X_CADU = ?");

      // Asignar los parametros de entrada y ejecutar la sentencia.
      pstmt =  TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      // idCadu and its value are required. The delete removes only rows with that X_CADU and
      // returns how many were removed.
      pstmt.setBigDecimal(1, idCadu.getPkVal());

      if ( this.log.isDebugEnabled() ) {
        this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }

      int n = pstmt.executeUpdate();

      // Cerrar las variables e liberar recursos.
      pstmt.close();

      return n;

    } catch (Exception ex) {
        if (log.isErrorEnabled()){
            this.log.error(ex);
        }
        throw new TrException(ex.getMessage());
    } finally {
        RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * Obtener la caducidad de la base de datos.
   * @param idCadu Caducidad a recuperar.
   * @param where Condicion de busqueda
   * @param orderBy Condicion de ordenacion
   * @return Caducidad[] Array de caducidades obtenidas.
   */

  public TrCaducidad[] obtenerCaducidad(TpoPK idCadu,ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {

    // Variable necesaria para dejar la conexion abierta al final de la
    // ejecucion de este metodo.
    if(this.conexion == null){
        throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = this.conexion.getConexion();

    // Se crean la variables necesarias.
    PreparedStatement pstmt = null;

    ResultSet rs = null;

    // Lista que contendra el resultado de la operacion a devolver.
    ArrayList lst = new ArrayList();

    // Variable a usar para la asignar el sql con las condiciones generadas
    // por la clausula where.
    String strWhere = "";
    String strOrderBy = "";

    TrCaducidad[] arrayCaduc = null;

    // A null id is replaced by a new TpoPK so the bindings can read its value. When that value is
    // null the key filter is dropped.
    if(idCadu == null){
        idCadu = new TpoPK();
    }

    String METHOD_NAME = "obtenerCaducidad(TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if (this.log.isInfoEnabled()) {
        this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idCadu : ").append(idCadu);
        this.log.info(sb.toString(), METHOD_NAME);
    }

    try {

      // Generar la claúsula where a partir del objeto ClausulaWhere.
      strWhere = GeneradorWhere.generarWhere(where);
      if(this.log.isDebugEnabled()){
          this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }

      // Generar la clausula order by.
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if(this.log.isDebugEnabled()){
          this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      }

      // Construir la sentencia SQL.
      StringBuffer query = new StringBuffer("SELECT X_CADU, C_ABREVIATURA, ");
      query.append("D_DESCRIPCION, ");
      query.append("V_UNIDAD, N_UNIDADES, ");
      query.append("V_TIPO, L_VIGENTE, ");
      query.append("TRAN_X_TRAN, TIEV_X_TIEV ");
      query.append("FROM TR_CADUCIDADES ");
      query.append(strWhere);
      // When the generated where is not empty it must already start with WHERE, because the key
      // filter is joined to it with AND.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // The same value is bound twice. "X_CADU = ? OR ? IS NULL" lets a null key return every row
      // that matches the generated where.
      query.append("(X_CADU = ? OR ? IS NULL) ");
      query.append(strOrderBy);

      // Asignar los parametros de entrada y ejecutar la sentencia.
      pstmt =  TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      pstmt.setBigDecimal(1, idCadu.getPkVal());
      pstmt.setBigDecimal(2, idCadu.getPkVal());

      if(this.log.isDebugEnabled()){
          this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }

      // Procesar la salida.
      rs = pstmt.executeQuery();
      while (rs.next()) {
        TrCaducidad cadu = new TrCaducidad();
        cadu.setREFCADUCIDAD(new TpoPK(rs.getBigDecimal ("X_CADU")));
        cadu.setABREVIATURA(rs.getString ("C_ABREVIATURA"));
        cadu.setDESCRIPCION(rs.getString ("D_DESCRIPCION"));
        cadu.setUNIDAD(rs.getString ("V_UNIDAD"));
        // getInt returns 0 for a SQL NULL, so an empty N_UNIDADES reads back as 0, not null.
        cadu.setNUMUNIDADES(new Integer(rs.getInt("N_UNIDADES")));
        cadu.setTIPO(rs.getString ("V_TIPO"));
        cadu.setVIGENTE(rs.getString ("L_VIGENTE"));
        // Transition and procedure definition come back as new objects holding only their keys.
        // Their other fields are not loaded here.
        TrTransicion trans = new TrTransicion();
        trans.setREFTRANSICION(new TpoPK(rs.getBigDecimal ("TRAN_X_TRAN")));
        cadu.setTRANSICION(trans);
        TrDefProcedimiento defProc = new TrDefProcedimiento();
        defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal ("TIEV_X_TIEV")));
        cadu.setDEFPROC(defProc);
        lst.add(cadu);
      }

      // Cerrar las variables e liberar recursos.
      rs.close();
      pstmt.close();
      // When no rows match, the result is an empty array, not null.
      arrayCaduc = new TrCaducidad[lst.size()];
      arrayCaduc = (TrCaducidad[])lst.toArray(arrayCaduc);

    } catch (Exception ex) {
        if (log.isErrorEnabled()){
            this.log.error(ex);
        }
        throw new TrException(ex.getMessage());
    } finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    return arrayCaduc;
  }
}
