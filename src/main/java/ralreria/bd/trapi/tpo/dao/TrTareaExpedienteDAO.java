/*
 * Reads the tasks of a file from TR_TAREAS_EXPEDIENTE and returns them as TrTareaExpediente
 * objects. The query method combines a caller WHERE clause and ORDER BY, rendered by
 * GeneradorWhere and GeneradorOrderBy, with an optional key filter, binds the key twice and maps
 * each row by column name. The Conexion given to the constructor is the only shared state and must
 * be non-null at call time; failures surface as TrException.
 */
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
import ralreria.bd.trapi.tpo.TrTareaExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * <p>Title: Tareas</p>
 * <p>Description: La tabla TR_TAREAS_EXPEDIENTE contiene las tareas
 * de un expediente.</p>
 */
public final class TrTareaExpedienteDAO implements Serializable{

  private Conexion conexion = null;
  private Log log = new Log(getClass().getName());

  public TrTareaExpedienteDAO(Conexion _conexion){
    conexion = _conexion;
  }

  /**
   * Returns an array that is empty, not null, when no row matches; a null idTareaExp or a key
   * whose value is null leaves only the caller's conditions in force.
   */
  public TrTareaExpediente[] obtenerTareaExpediente(TpoPK idTareaExp,
                                              ClausulaWhere  where,
                                              ClausulaOrderBy orderBy) throws TrException{
    if (conexion==null)
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrTareaExpediente[] arrayTarea = (TrTareaExpediente[])null;

    if (idTareaExp == null)
    {
       idTareaExp = new TpoPK();
    }

    final String METHOD_NAME = "obtenerTareaExpediente(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTareaExp : ").append(idTareaExp);
      log.info(sb.toString(),METHOD_NAME);
    }
    try{
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);

      final StringBuffer query = new StringBuffer();
      query.append("SELECT X_TAEX  , ");
      query.append("EXPE_X_EXPE , ");
      query.append("BLPE_X_BLPE , ");
      query.append("EXEF_X_EXEF , ");
      query.append("USUA_C_USUARIO , ");
      query.append("F_COMIENZO , ");
      query.append("V_ESTADO , ");
      query.append("L_INFORMADO , ");
      query.append("F_LIMITE , ");
      query.append("F_FINALIZACION , ");
      query.append("T_OBSERVACIONES ");
      query.append("FROM TR_TAREAS_EXPEDIENTE ");
      query.append(strWhere);
      // WHERE is used when the caller supplied no clause, AND otherwise. Binding key 7 to both
      // markers gives X_TAEX = 7 OR 7 IS NULL, which selects one task; binding null makes the OR
      // side true, so the filter drops out.
      query.append((strWhere.equals("")?" WHERE ":" AND ")).append("(X_TAEX = ? OR ? IS NULL) ");
      query.append(strOrderBy);

      // The debug flag is passed so the statement can later report its filled-in SQL; the cast to
      // LoggableStatement below relies on that same flag being on.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1,idTareaExp.getPkVal());
      pstmt.setBigDecimal(2,idTareaExp.getPkVal());

      // Logged after both binds so the printed query matches what is executed.
      if (log.isDebugEnabled())
            log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
      rs = pstmt.executeQuery();
      while(rs.next()) {
        TrTareaExpediente tareaExp = new TrTareaExpediente();

        // Every key column is wrapped in TpoPK even when the database value is null.
        tareaExp.setREFTAREAEXP(new TpoPK(rs.getBigDecimal("X_TAEX")));
        tareaExp.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
        tareaExp.setREFBLOQUEPER(new TpoPK(rs.getBigDecimal("BLPE_X_BLPE")));
        tareaExp.setREFEXPFASE(new TpoPK(rs.getBigDecimal("EXEF_X_EXEF")));
        tareaExp.setCODUSUARIO(rs.getString("USUA_C_USUARIO"));
        tareaExp.setFECHACOMIENZO(rs.getTimestamp("F_COMIENZO"));
        tareaExp.setESTADO(rs.getString("V_ESTADO"));
        tareaExp.setINFORMADO(rs.getString("L_INFORMADO"));
        tareaExp.setFECHALIMITE(rs.getTimestamp("F_LIMITE"));
        tareaExp.setFECHAFIN(rs.getTimestamp("F_FINALIZACION"));
        tareaExp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
        lst.add(tareaExp);
      }
      // Normal-path close; the finally block releases both resources again, so an exception in the
      // loop leaves nothing open.
      rs.close();

      pstmt.close();

      arrayTarea = new TrTareaExpediente[ lst.size() ];
      arrayTarea = (TrTareaExpediente[]) lst.toArray( arrayTarea );
      return arrayTarea;
    }catch(Exception ex){
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }finally{
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
}
