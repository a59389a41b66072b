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
import ralreria.bd.trapi.tpo.TrBloquePermitidoPerfil;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * <p>Title: Modulo Basico </p>
 * <p>Description: Modulo Basico del Entorno Ralreria</p>
 *
 */

public final class TrBloquePermitidoPerfilDAO implements Serializable {

  /**
   * Data access for TR_BLOQPEREVOL_X_PERFILES through the Conexion given at construction. Each
   * method takes the JDBC connection from it and closes its own statements and result sets but
   * never the connection.
   */
  private Conexion conexion = null;

  private Log log;

  public TrBloquePermitidoPerfilDAO (Conexion _conexion) {
    this.log = new Log (this.getClass().getName());
    this.conexion =  _conexion;
  }


  /**
   * Insertar el bloque permitido de un perfil en la base de datos.
   * @param blq BloquePermitidoPerfil Objeto a insertar
   * @param idPerUs Salida: perfil de usuario insertado
   * @param idDefProc Salida: definicion de procedimiento insertada
   * @param idBlqPer Salida: bloque permitido insertado
   * @throws TrException
   */

  public void insertarBloquePermitidoPerfil(TrBloquePermitidoPerfil blq, TpoPK idPerUs,TpoPK idDefProc,TpoPK idBlqPer) throws TrException {

    // Variable necesaria para dejar la conexion abierta al final de la
    // ejecucion de este metodo.
    if(this.conexion == null){
        throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = this.conexion.getConexion();

    // Se crean la variables necesarias.
    PreparedStatement pstmt = null;

     // Valor de las variables de salida
    idPerUs.setPkVal(BigDecimal.valueOf(0));
    // The outputs are zeroed first, so a caller sees 0 in all three when no row is inserted. They
    // are filled from blq only when executeUpdate reports a row.
    idDefProc.setPkVal(BigDecimal.valueOf(0));
    idBlqPer.setPkVal(BigDecimal.valueOf(0));

    String METHOD_NAME = "insertarBloquePermitidoPerfil(TrBloquePermitidoPerfil, TpoPK, TpoPK, TpoPK)";

    if (this.log.isInfoEnabled()) {
        this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("blq : ").append(blq);
        this.log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // Construir la sentencia SQL.
      StringBuffer query = new StringBuffer("INSERT  INTO  TR_BLOQPEREVOL_X_PERFILES ");
      query.append("(PEUS_X_PEUS, BXTE_X_TIEV, BXTE_X_FASE, ");
      query.append("BXTE_X_BLOQ_INI, BXTE_X_BLOQ_FIN, BXTE_X_BLPE) ");
      query.append("VALUES (?,?,?,?,?,?)");

      // Asignar los parametros de entrada y ejecutar la sentencia.
      pstmt =  TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      pstmt.setBigDecimal(1, blq.getPERFILUSU().getREFPERFILUSU().getPkVal());
      pstmt.setBigDecimal(2, blq.getREFDEFPROC().getPkVal());
      pstmt.setBigDecimal(3, blq.getREFFASE().getPkVal());
      // Only the starting block may be absent, and it is then written as NULL. Every other
      // reference must be present, since a null one ends in a NullPointerException that the catch
      // below turns into a TrException.
      if(blq.getREFBLOQUEINI()!=null){
          pstmt.setBigDecimal(4, blq.getREFBLOQUEINI().getPkVal());
      }
      else{
          pstmt.setBigDecimal(4,null);
      }
      pstmt.setBigDecimal(5, blq.getREFBLOQUEFIN().getPkVal());
      pstmt.setBigDecimal(6, blq.getREFBLOQUEPER().getPkVal());

      if (this.log.isDebugEnabled()) {
          // The cast relies on createPreparedStatement having been asked for a loggable statement
          // by the same debug flag, so use it only under that check.
          this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }
      int n = pstmt.executeUpdate();

      // Cerrar las variables e liberar recursos.
      pstmt.close();

      // Procesar la salida.
      if ( n > 0  ) {
          // Only profile, procedure and permitted block are returned, the same columns the delete
          // and the search filter on. Phase and end block are not returned.
          idPerUs.setPkVal(blq.getPERFILUSU().getREFPERFILUSU().getPkVal());
          idDefProc.setPkVal(blq.getREFDEFPROC().getPkVal());

          idBlqPer.setPkVal(blq.getREFBLOQUEPER().getPkVal());
      }

    } catch (Exception ex) {
        if (log.isErrorEnabled()) {
            this.log.error(ex);
        }
        // Any failure, including a null reference inside blq, reaches the caller as a TrException
        // carrying only the message. The stack trace is kept only in the error log.
        throw new TrException(ex.getMessage());
    } finally {
        RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    if (this.log.isDebugEnabled()) {
        StringBuffer strOut = new StringBuffer ("return ");
        strOut.append("idPerUs : ").append(idPerUs);
        strOut.append(" idDefProc : ").append(idDefProc);
        strOut.append(" idBlqPer : ").append(idBlqPer);
        this.log.debug(strOut.toString());
    }
  }

  /**
   * Eliminar permiso de un bloque de usuario en la base de datos.
   * @param idPerUs Perfil de usuario a eliminar
   * @param idDefProc Definicion de procedimiento a eliminar
   * @param idBlqPer bloque a eliminar
   * @return  int numero de filas eliminadas
   */

  public int eliminarBloquePermitidoPerfil(TpoPK idPerUs,TpoPK idDefProc,TpoPK idBlqPer) throws TrException {

    // Variable necesaria para dejar la conexion abierta al final de la
    // ejecucion de este metodo.
    if(this.conexion == null){
        throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = this.conexion.getConexion();

    // Se crean la variables necesarias.
    PreparedStatement pstmt = null;

    String METHOD_NAME = "eliminarBloquePermitidoPerfil(TpoPK, TpoPK,  TpoPK)";

    if(this.log.isInfoEnabled()){
        this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idPerUs : ").append(idPerUs);
        sb.append(" idDefProc : ").append(idDefProc);
        sb.append(" idBlqPer : ").append(idBlqPer);
        this.log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // Construir la sentencia SQL.
      StringBuffer query = new StringBuffer("DELETE FROM TR_BLOQPEREVOL_X_PERFILES ");
      // The procedure column is always filtered, so idDefProc and its value must be given. Profile
      // and block narrow the delete only when present, so with both absent every row of that
      // procedure is removed.
      query.append("WHERE BXTE_X_TIEV = ? ");
      if(idPerUs != null&&idPerUs.getPkVal() != null){
          query.append("AND PEUS_X_PEUS = ? ");
      }
      if(idBlqPer != null && idBlqPer.getPkVal() != null){
          query.append("AND BXTE_X_BLPE = ? ");
      }

      // Se declara e inicializa el indice usado para asignar los
      // parametros del PreparedStatement en la posicion correcta.
      int i = 1;

      // Asignar los parametros de entrada y ejecutar la sentencia.
      pstmt =  TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      // Bindings must follow the same conditions and order as the clauses appended above. For
      // example, with only idBlqPer given, idDefProc goes to position 1 and idBlqPer to position
      // 2.
      pstmt.setBigDecimal(i++, idDefProc.getPkVal());
      if(idPerUs != null && idPerUs.getPkVal() != null){
          pstmt.setBigDecimal(i++, idPerUs.getPkVal());
      }
      if(idBlqPer != null && idBlqPer.getPkVal() != null){
          pstmt.setBigDecimal(i++, idBlqPer.getPkVal());
      }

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
   * Obtener los bloques permitidos de un perfil.
   * @param idPerUs Perfil de usuario a obtener
   * @param idDefProc Definicion de procedimiento a obtener
   * @param idBlqPer bloque a obtener
   * @param where Condicion de busqueda
   * @param orderBy Condicion de ordenacion
   * @return BloquePermitidoPerfil[] Array de definiciones obtenidas.
   */

  public TrBloquePermitidoPerfil[] obtenerBloquePermitidoPerfil(TpoPK idPerUs,TpoPK idDefProc,TpoPK idBlqPer,
                                                      ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{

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

    TrBloquePermitidoPerfil[] arrayBlq = null;

    // Null keys are replaced by new TpoPK objects so the bindings below can call getPkVal without
    // a null check.
    if(idPerUs == null){
        idPerUs = new TpoPK();
    }
    if(idDefProc == null){
        idDefProc = new TpoPK();
    }
    if(idBlqPer == null){
        idBlqPer = new TpoPK();
    }

    String METHOD_NAME = "obtenerBloquePermitidoPerfil(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if(this.log.isInfoEnabled()){
        this.log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idPerUs : ").append(idPerUs);
        sb.append(" idDefProc : ").append(idDefProc);
        sb.append(" idBlqPer : ").append(idBlqPer);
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
      StringBuffer query = new StringBuffer("SELECT PEUS_X_PEUS, ");
      query.append("BXTE_X_TIEV, ");
      query.append("BXTE_X_FASE, ");
      query.append("BXTE_X_BLPE, ");
      query.append("BXTE_X_BLOQ_INI, ");
      query.append("BXTE_X_BLOQ_FIN ");
      query.append("FROM TR_BLOQPEREVOL_X_PERFILES ");
      query.append(strWhere);
      // When the generated where is not empty it must already start with WHERE, because the key
      // filters are joined to it with AND.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // Each key is bound twice. "col = ? OR ? IS NULL" drops that filter when the value is null,
      // so a search with no keys returns every row that matches the generated where.
      query.append("(PEUS_X_PEUS = ? OR ? IS NULL) ");
      query.append("AND (BXTE_X_TIEV = ? OR ? IS NULL) ");
      query.append("AND (BXTE_X_BLPE = ? OR ? IS NULL) ");
      query.append(strOrderBy);

      // Asignar los parametros y ejecutar la sentencia.
      pstmt =  TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      pstmt.setBigDecimal(1, idPerUs.getPkVal());
      pstmt.setBigDecimal(2, idPerUs.getPkVal());
      pstmt.setBigDecimal(3, idDefProc.getPkVal());
      pstmt.setBigDecimal(4, idDefProc.getPkVal());
      pstmt.setBigDecimal(5, idBlqPer.getPkVal());
      pstmt.setBigDecimal(6, idBlqPer.getPkVal());

      if(this.log.isDebugEnabled()){
          this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }

      // Procesar la salida.
      rs = pstmt.executeQuery();
      while (rs.next()) {
        TrBloquePermitidoPerfil blq = new TrBloquePermitidoPerfil();
        blq.setREFPERFILUSU(new TpoPK(rs.getBigDecimal ("PEUS_X_PEUS")));
        blq.setREFDEFPROC(new TpoPK(rs.getBigDecimal ("BXTE_X_TIEV")));
        blq.setREFBLOQUEPER(new TpoPK(rs.getBigDecimal ("BXTE_X_BLPE")));
        blq.setREFFASE(new TpoPK(rs.getBigDecimal ("BXTE_X_FASE")));
        BigDecimal blqIni = rs.getBigDecimal ("BXTE_X_BLOQ_INI");
        // BXTE_X_BLOQ_INI is the only column read here that is checked for NULL. When it is NULL
        // the starting block stays unset, matching how an absent one is inserted.
        if(blqIni != null) blq.setREFBLOQUEINI(new TpoPK(blqIni));
        blq.setREFBLOQUEFIN(new TpoPK(rs.getBigDecimal ("BXTE_X_BLOQ_FIN")));
        lst.add(blq);
      }
      // Cerrar las variables e liberar recursos.
      rs.close();
      pstmt.close();
      // When no rows match, the result is an empty array, not null.
      arrayBlq = new TrBloquePermitidoPerfil[lst.size()];
      arrayBlq = (TrBloquePermitidoPerfil[])lst.toArray(arrayBlq);

    } catch (Exception ex) {
        if (log.isErrorEnabled()){
            this.log.error(ex);
        }
        throw new TrException(ex.getMessage());
    } finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    return arrayBlq;
  }
}
