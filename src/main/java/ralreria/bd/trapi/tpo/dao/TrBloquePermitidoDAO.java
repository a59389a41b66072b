/*
 * Reads and writes rows of TR_BLOQUES_PERMITIDOS: insert, update, delete, filtered query, and a
 * lookup by phase plus start and end block. Every method first takes the JDBC connection from the
 * Conexion given at construction and builds its statement through TrUtil.createPreparedStatement.
 * It binds values taken from a TrBloquePermitido, or maps result rows back into new ones. Any
 * exception is logged and rethrown as a TrException carrying only the cause's message, and
 * statements and result sets are also released in finally. No method here commits or rolls back.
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
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Holds no per-call state beyond the shared connection wrapper and logger, so one instance can
 * serve successive calls on the same Conexion.
 */
public final class TrBloquePermitidoDAO implements Serializable {
  
  //---------- Atributos

  private Conexion conexion = null;
  private Log log = new Log(this.getClass().getName());
 
  //---------- Constructor
  public TrBloquePermitidoDAO(Conexion _conexion) {
    // A null connection is accepted here; each method then refuses to run and throws TrException
    // instead.
    conexion = _conexion;
  }
  /**
   * Insertar una entrada del bloque permitido en la BBDD.
   */
  public TpoPK insertarBloquePermitido(TrBloquePermitido bloquePer) throws TrException{
    if (conexion == null) 
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    // Starts at 0, and 0 is what the caller gets back when the INSERT affects no rows.
    TpoPK idBlqPer = new TpoPK(BigDecimal.valueOf(0));

    final String METHOD_NAME = "insertarBloquePermitido(TrBloquePermitido)";
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer strParams = new StringBuffer("Parámetros :: ");
      strParams.append("bloquePer : ").append(bloquePer);
      log.info(strParams.toString(), METHOD_NAME);
    }

    try {
      // obtiene el identificador del bloque permitido
      idBlqPer.setPkVal(conexion.obtenerValorSecuencia("TR_S_BLPE"));
      if(log.isDebugEnabled()){
        log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_BLPE\")", METHOD_NAME);
        log.debug("Valor de la secuencia: " + idBlqPer, METHOD_NAME);
      }

      // inserta el nuevo bloque permitido
      StringBuffer query =
        new StringBuffer("INSERT INTO ");
      query.append("TR_BLOQUES_PERMITIDOS (X_BLPE,T_ETIQUETA, ");
      query.append("D_DESCRIPCION, L_VALIDO, N_ORDEN, ");
      query.append("FASE_X_FASE, BLOQ_X_BLOQ_INI, BLOQ_X_BLOQ_FIN,  ");
      query.append("L_OBLIGATORIO, L_INFORMAR, T_ETIQ_LARGA ) ");
      query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?)");
      
      // The debug flag is passed so the statement can be logged; the cast to LoggableStatement
      // further down happens only under the same debug check.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      // valores de inserción
      pstmt.setBigDecimal(1,idBlqPer.getPkVal());
      pstmt.setString(2,bloquePer.getETIQUETA());
      pstmt.setString(3,bloquePer.getDESCRIPCION());
      // The flag columns go through TrUtil.comprobarNulo with a fallback of "S" for L_VALIDO and
      // "N" for L_OBLIGATORIO and L_INFORMAR.
      pstmt.setString(4,TrUtil.comprobarNulo(bloquePer.getVALIDO(),"S"));
      // setInt cannot take a null Integer (unboxing would throw), so a missing order is bound as a
      // null BigDecimal to store SQL NULL.
      if(bloquePer.getORDEN()!=null){
        pstmt.setInt(5,bloquePer.getORDEN());
      }else{
        pstmt.setBigDecimal(5,null);
      }
      // Phase and end block are required: a null FASE, BLOQUEFIN or their references throws
      // NullPointerException, which the catch turns into a TrException.
      pstmt.setBigDecimal(6,bloquePer.getFASE().getREFFASE().getPkVal());

      // el bloque inicial puede o no estar informado
      if(bloquePer.getBLOQUEINI()!=null && bloquePer.getBLOQUEINI().getREFBLOQUE()!=null){
        pstmt.setBigDecimal(7,bloquePer.getBLOQUEINI().getREFBLOQUE().getPkVal());
      }else{
        pstmt.setBigDecimal(7,null);
      }
      pstmt.setBigDecimal(8,bloquePer.getBLOQUEFIN().getREFBLOQUE().getPkVal());
      pstmt.setString(9,TrUtil.comprobarNulo(bloquePer.getOBLIGATORIO(),"N"));
      pstmt.setString(10,TrUtil.comprobarNulo(bloquePer.getINFORMAR(),"N"));
      pstmt.setString(11,bloquePer.getETIQLARGA());

      if(log.isDebugEnabled())
        log.debug( ((LoggableStatement) pstmt).getQueryString(), METHOD_NAME );
      
      // The generated key was bound explicitly, so no key retrieval from the driver is needed
      // afterwards.
      int n = pstmt.executeUpdate();
      
      pstmt.close();
      
      if (n > 0) {
        if(log.isDebugEnabled())
          log.debug("return " + idBlqPer, METHOD_NAME);

        // The new key is written back into the caller's object only when a row was actually
        // inserted.
        bloquePer.setREFBLOQUEPER(idBlqPer);
        return idBlqPer;
      } else {
        idBlqPer.setPkVal(BigDecimal.valueOf(0));
      }

      pstmt.close();
    }
    catch(Exception ex){
      if(log.isErrorEnabled()) {
        log.error(ex);
      }
      // Only the message survives in the TrException; the full exception is available only in the
      // error log above.
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    // Reached only when executeUpdate reported zero rows, so the returned key holds 0.
    return idBlqPer;
  }

  /** 
   * Permite modificar un bloque permitido 
   */
  public int modificarBloquePermitido(TrBloquePermitido bloquePermitido) throws TrException {
    if (conexion == null) 
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "modificarBloquePermitido(TrBloquePermitido)";
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer strParams = new StringBuffer("Parámetros :: ");
      strParams.append("bloquePermitido : ").append(bloquePermitido);
      log.info(strParams.toString(), METHOD_NAME);
    }

    try{
      StringBuffer queryUpd =
        new StringBuffer("UPDATE TR_BLOQUES_PERMITIDOS ");
      queryUpd.append("SET T_ETIQUETA = ?, ");
      queryUpd.append("D_DESCRIPCION = ?, ");
      queryUpd.append("L_VALIDO = ?, ");
      queryUpd.append("N_ORDEN = ?, ");
      queryUpd.append("FASE_X_FASE = ?, ");
      queryUpd.append("BLOQ_X_BLOQ_INI = ?, ");
      queryUpd.append("BLOQ_X_BLOQ_FIN = ?, ");
      queryUpd.append("L_OBLIGATORIO = ?,  ");
      queryUpd.append("L_INFORMAR = ?, ");
      queryUpd.append("T_ETIQ_LARGA = ? ");

      // The row is located by REFBLOQUEPER, which must be set; a null reference fails with a
      // TrException before anything is executed.
      queryUpd.append("WHERE X_BLPE = ?");

      pstmt = TrUtil.createPreparedStatement(conn, queryUpd, log.isDebugEnabled());

      pstmt.setString(1,bloquePermitido.getETIQUETA());
      pstmt.setString(2,bloquePermitido.getDESCRIPCION());
      pstmt.setString(3,TrUtil.comprobarNulo(bloquePermitido.getVALIDO(),"S"));
      if(bloquePermitido.getORDEN()!=null){
        pstmt.setInt(4,bloquePermitido.getORDEN());
      }else{
        pstmt.setBigDecimal(4,null);
      }
      pstmt.setBigDecimal(5,bloquePermitido.getFASE().getREFFASE().getPkVal());
      // Same rule as the insert: a missing start block, or one without a reference, stores NULL in
      // BLOQ_X_BLOQ_INI.
      if(bloquePermitido.getBLOQUEINI()!=null && bloquePermitido.getBLOQUEINI().getREFBLOQUE()!=null){
        pstmt.setBigDecimal(6,bloquePermitido.getBLOQUEINI().getREFBLOQUE().getPkVal());
      }else{
        pstmt.setBigDecimal(6,null);
      }
      pstmt.setBigDecimal(7,bloquePermitido.getBLOQUEFIN().getREFBLOQUE().getPkVal());
      pstmt.setString(8,TrUtil.comprobarNulo(bloquePermitido.getOBLIGATORIO(),"N"));
      pstmt.setString(9,TrUtil.comprobarNulo(bloquePermitido.getINFORMAR(),"N"));
      pstmt.setString(10,bloquePermitido.getETIQLARGA());
      pstmt.setBigDecimal(11,bloquePermitido.getREFBLOQUEPER().getPkVal());

      if(log.isDebugEnabled())
        log.debug( ((LoggableStatement) pstmt).getQueryString(), METHOD_NAME );

      int n = pstmt.executeUpdate();
      pstmt.close();

      // Returns the number of rows changed, so 0 means no row had that X_BLPE.
      return n;
    }
    catch(Exception ex){
      if(log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /** 
   * Permite eliminar un bloque permitido por su ID 
   */
  public int eliminarBloquePermitido(TpoPK idBlqPer) throws TrException {
    if (conexion == null) 
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    final String METHOD_NAME = "eliminarBloquePermitido(TpoPK, TpoPK)";
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer strParams = new StringBuffer("Parámetros :: ");
      strParams.append("idBlqPer : ").append(idBlqPer);
      log.info(strParams.toString(), METHOD_NAME);
    }

    try{
      StringBuffer q = new StringBuffer("DELETE FROM TR_BLOQUES_PERMITIDOS ");
      q.append("WHERE X_BLPE = ?");
      pstmt = TrUtil.createPreparedStatement(conn, q, log.isDebugEnabled());
      // A null idBlqPer throws here and reaches the caller as a TrException.
      pstmt.setBigDecimal(1,idBlqPer.getPkVal());
      if(log.isDebugEnabled())
        log.debug( ((LoggableStatement) pstmt).getQueryString(), METHOD_NAME );
      int n = pstmt.executeUpdate();
      pstmt.close();
      
      // 0 means no row with that key existed.
      return n;
    }
    catch(Exception ex){
      if(log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Obtiene los bloques permitidos 
   */
  public TrBloquePermitido[] obtenerBloquePermitido(TpoPK idBlqPer, 
                                                    ClausulaWhere where,
                                                    ClausulaOrderBy orderBy)  throws TrException{
    if (conexion == null) 
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrBloquePermitido[] arrayBlqPer = (TrBloquePermitido[])null;
 
    // A null id is replaced so getPkVal can be called safely; if the new key's value is null, the
    // "? IS NULL" branch below disables the id filter.
    if(idBlqPer==null) idBlqPer=new TpoPK();
    
    
    final String METHOD_NAME = "obtenerBloquePermitido(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer strParams = new StringBuffer("Parámetros :: ");
      strParams.append("idBlqPer : ").append(idBlqPer);
      log.info(strParams.toString(), METHOD_NAME);
    }

    try{
      // Non-empty output is followed by " AND ", so it must already start with the WHERE keyword;
      // likewise the ORDER BY text is appended verbatim after the id condition.
      strWhere = GeneradorWhere.generarWhere(where);
      if(log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if(log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      
      StringBuffer query =
        new StringBuffer("SELECT ");
      query.append("TR_BLOQUES_PERMITIDOS.X_BLPE, ");
      query.append("TR_BLOQUES_PERMITIDOS.T_ETIQUETA, ");
      query.append("TR_BLOQUES_PERMITIDOS.D_DESCRIPCION, ");
      query.append("TR_BLOQUES_PERMITIDOS.L_VALIDO, ");
      query.append("TR_BLOQUES_PERMITIDOS.N_ORDEN, ");
      query.append("TR_BLOQUES_PERMITIDOS.FASE_X_FASE, ");
      query.append("TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI, ");
      query.append("TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_FIN, ");
      query.append("TR_BLOQUES_PERMITIDOS.L_OBLIGATORIO, ");
      query.append("TR_BLOQUES_PERMITIDOS.L_INFORMAR, ");
      query.append("TR_BLOQUES_PERMITIDOS.T_ETIQ_LARGA ");
      
      query.append("FROM TR_BLOQUES_PERMITIDOS ");
      query.append(strWhere);
      // Example: with no extra clause and id 5, the query ends "FROM TR_BLOQUES_PERMITIDOS WHERE
      // (X_BLPE = 5 OR 5 IS NULL)", matching one row; with a null id, both placeholders are null
      // and every row passes.
      query.append((strWhere.equals(""))?" WHERE ":" AND ");
      query.append("(TR_BLOQUES_PERMITIDOS.X_BLPE = ? OR ? IS NULL) ");
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // The same id is bound twice because the condition uses two placeholders.
      pstmt.setBigDecimal(1, idBlqPer.getPkVal());
      pstmt.setBigDecimal(2, idBlqPer.getPkVal());
      if(log.isDebugEnabled())
        log.debug( ((LoggableStatement) pstmt).getQueryString(), METHOD_NAME );
      rs = pstmt.executeQuery();
      while(rs.next()) {
        TrBloquePermitido blqPer = new TrBloquePermitido();
        blqPer.setREFBLOQUEPER(new TpoPK(rs.getBigDecimal("X_BLPE")));
        blqPer.setETIQUETA(rs.getString("T_ETIQUETA"));
        blqPer.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
        blqPer.setVALIDO(rs.getString("L_VALIDO"));

        // Read as BigDecimal so a NULL column can be detected; intValue drops any fractional part.
        BigDecimal orden = rs.getBigDecimal("N_ORDEN");
        if(orden!=null){
          blqPer.setORDEN(new Integer(orden.intValue()));
        }
        // Phase and blocks are rebuilt holding only their keys; their other fields stay unset and
        // callers must load them separately if needed.
        TrFase fase = new TrFase();
        fase.setREFFASE(new TpoPK(rs.getBigDecimal("FASE_X_FASE")));
        blqPer.setFASE(fase);

        BigDecimal idIni = rs.getBigDecimal("BLOQ_X_BLOQ_INI");

        // A NULL start block leaves BLOQUEINI null, mirroring how insert and update store a
        // missing start block.
        if(idIni != null){
          TrBloque blqIni = new TrBloque();
          blqIni.setREFBLOQUE(new TpoPK(idIni));
          blqPer.setBLOQUEINI(blqIni);
        }
        TrBloque blqFin = new TrBloque();
        blqFin.setREFBLOQUE(new TpoPK(rs.getBigDecimal("BLOQ_X_BLOQ_FIN")));
        blqPer.setBLOQUEFIN(blqFin);
        blqPer.setOBLIGATORIO(rs.getString("L_OBLIGATORIO"));
        blqPer.setINFORMAR(rs.getString("L_INFORMAR"));
        blqPer.setETIQLARGA(rs.getString("T_ETIQ_LARGA"));
        lst.add(blqPer);
      }
      rs.close();
      pstmt.close();
      // An empty result yields a zero-length array, not null.
      arrayBlqPer = new TrBloquePermitido[lst.size()];
      arrayBlqPer = (TrBloquePermitido[])lst.toArray(arrayBlqPer);
    }
    catch(Exception ex){
      if(log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    return arrayBlqPer;
  }

  /**
   * Indica si un bloque de la BBDD coincide en Fase, el bloque origen y final 
   * @param bloque TrBloquePermitido. Bloque permitido para consultar.
   * @return TpoPK. ID del bloque permitido en la BBDD, null en otro caso.
   */
  public TpoPK existeBloquePermitido(TrBloquePermitido bloque) throws TrException{
    if (conexion == null) 
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    TpoPK idBloque = null;

    try{
      final String METHOD_NAME = "existeBloquePermitido(TrBloquePermitido)";
      if (log.isInfoEnabled()) {
        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer strParams = new StringBuffer("Parámetros :: ");
        strParams.append("bloque : ").append(bloque);
        log.info(strParams.toString(), METHOD_NAME);
      }
      // Matches on end block, phase and start block, treating a missing start block as
      // "BLOQ_X_BLOQ_INI IS null" because "= ?" with a null value would never match in SQL.
      StringBuffer queryBlq=new StringBuffer("SELECT X_BLPE ");
      queryBlq.append("FROM TR_BLOQUES_PERMITIDOS ");
      queryBlq.append("WHERE BLOQ_X_BLOQ_FIN = ? ");
      if(bloque.getBLOQUEINI() != null && bloque.getBLOQUEINI().getREFBLOQUE() != null)
        queryBlq.append("AND BLOQ_X_BLOQ_INI = ? ");
      else
        queryBlq.append("AND BLOQ_X_BLOQ_INI IS null "); 

      queryBlq.append("AND FASE_X_FASE = ?");

      pstmt = TrUtil.createPreparedStatement(conn, queryBlq, log.isDebugEnabled());
      // The placeholder counter keeps indices aligned with the variable query: with a start block,
      // end=1, start=2, phase=3; without one, end=1, phase=2.
      int i = 1;
      // As in insert, a null end block or phase raises an exception that is rethrown as
      // TrException.
      pstmt.setBigDecimal(i++, bloque.getBLOQUEFIN().getREFBLOQUE().getPkVal());
      if(bloque.getBLOQUEINI() != null && bloque.getBLOQUEINI().getREFBLOQUE() != null)
        pstmt.setBigDecimal(i++, bloque.getBLOQUEINI().getREFBLOQUE().getPkVal());
      pstmt.setBigDecimal(i++, bloque.getFASE().getREFFASE().getPkVal());

      if(log.isDebugEnabled())
        log.debug( ((LoggableStatement) pstmt).getQueryString(), METHOD_NAME );

      rs = pstmt.executeQuery();

      // Only the first matching row is read; with no ORDER BY, which key is returned when several
      // rows match depends on the database.
      if(rs.next()){
        idBloque=new TpoPK(rs.getBigDecimal("X_BLPE"));
      }
      rs.close();
      pstmt.close();

    }
    catch(Exception ex){
      if(log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    // Logged after resources are closed, and only on the success path.
    if(log.isDebugEnabled()){
      StringBuffer strOut = new StringBuffer("return ");
      strOut.append(idBloque);
      log.debug(strOut.toString());
    }
    // Null means no row matched the combination.
    return idBloque;
  }

}
