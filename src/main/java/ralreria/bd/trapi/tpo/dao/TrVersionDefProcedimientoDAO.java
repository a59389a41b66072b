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
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTipoExpediente;
import ralreria.bd.trapi.tpo.TrVersionDefProcedimiento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for TR_VERSIONES_FLUJOS. A version is identified by the pair TIEV_X_TIEV (the
 * procedure definition) and TIEX_X_TIEX (the expedient type). Errors inside the try are rethrown
 * as TrException with only the original message.
 */
public final class TrVersionDefProcedimientoDAO implements Serializable
{
  // La conexión con la base de datos
  private Conexion conexion = null;

  // El objeto para sacar trazas
  private Log log = new Log(this.getClass().getName());

  public TrVersionDefProcedimientoDAO(Conexion _conexion)
  {
    conexion = _conexion;
  }
      
  /*
   * Inserta una nueva versionDefProcedimiento. Devuelve en los argumentos los valores de PK insertados
  */
  public void insertarVersionDefProcedimiento(TrVersionDefProcedimiento versionDefProc,
    TpoPK idDefProc, TpoPK idTipExp) throws TrException
  {
    // La conexión con la base de datos
    Connection conn = null;

    // La sentencia que realiza la operación
    PreparedStatement pstmt = null;

    int n;
    if( conexion == null )
      throw new TrException ("Se ha perdido la conexión");
    else
      conn = conexion.getConexion();

    // Output keys start at 0 and keep it unless a row is inserted. They must be non-null, because
    // this runs before the try and a null would escape as NullPointerException.
    idDefProc.setPkVal(BigDecimal.valueOf(0));
    idTipExp.setPkVal(BigDecimal.valueOf(0));

    // Cargo el nombre del método para sacar trazas
    String METHOD_NAME = "insertarVersionDefProcedimiento(TrVersionDefProcedimiento, TpoPK, TpoPK)";

    // Saco las trazas de entrada si está habilitado
    if (log.isInfoEnabled()) {
      StringBuffer sb = new StringBuffer("Dentro del método ").append(METHOD_NAME);
      log.info(sb.toString(), METHOD_NAME);
      sb = new StringBuffer ("Parámetros :: ");
      sb.append("versionDefProc : ").append(versionDefProc);
      log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
      StringBuffer query = new StringBuffer("INSERT INTO TR_VERSIONES_FLUJOS ");
      query.append("(TIEV_X_TIEV, TIEX_X_TIEX, ");
      query.append("F_VIGOR, D_DESCRIPCION) ");
      query.append("VALUES (?,?,?,?)");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // The bind order must match the column list: definition key, expedient type key, effective
      // date, description.
      pstmt.setBigDecimal(1, (versionDefProc.getDEFPROC()).getREFDEFPROC().getPkVal());
      pstmt.setBigDecimal(2, (versionDefProc.getTIPOEXP()).getREFTIPOEXP().getPkVal());
      pstmt.setTimestamp(3, versionDefProc.getFECHAVIGOR());
      pstmt.setString(4, versionDefProc.getDESCRIPCION());

      // Saco la sentencia SQL completa por las trazas si está activado el nivel DEBUG
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      n = pstmt.executeUpdate();
      pstmt.close();

      // On success the output arguments receive the definition key and the expedient type key, in
      // that order.
      if (n>0) {
        idDefProc.setPkVal((versionDefProc.getDEFPROC()).getREFDEFPROC().getPkVal());
        idTipExp.setPkVal((versionDefProc.getTIPOEXP()).getREFTIPOEXP().getPkVal());
      }
    }
    catch( Exception ex )
    {
      // Saco por el log de errores la excepción si está habilitado
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException (ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    // Saco las trazas de salida si el nivel DEBUG está habilitado
    if (log.isDebugEnabled()) {
      StringBuffer strOut = new StringBuffer("return ");
      strOut.append("idTipDoc : ").append(idDefProc);
      strOut.append(" idDefProc : ").append(idTipExp);
      log.debug(strOut.toString());
    }
  }

  /*
   * Modifica la versionDefProcedimiento con los nuevos datos proporcionados
  */
  public int modificarVersionDefProcedimiento(TrVersionDefProcedimiento versionDefProc)
    throws TrException
  {
    // La conexión con la base de datos
    Connection conn = null;

    // La sentencia que realiza la operación
    PreparedStatement pstmt = null;

    if( conexion == null )
      throw new TrException ("Se ha perdido la conexión");
    else
      conn = conexion.getConexion();

    // Cargo el nombre del método para sacar trazas
    String METHOD_NAME = "modificarVersionDefProcedimiento(TrVersionDefProcedimiento)";

    // Saco las trazas de entrada si está habilitado
    if (log.isInfoEnabled()) {
      StringBuffer sb = new StringBuffer("Dentro del método ").append(METHOD_NAME);
      log.info(sb.toString(), METHOD_NAME);
      sb = new StringBuffer ("Parámetros :: ");
      sb.append("versionDefProc : ").append(versionDefProc);
      log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
      StringBuffer query = new StringBuffer("UPDATE TR_VERSIONES_FLUJOS  ");
      // Only the date and description can change. The two key columns identify the row and are
      // taken from the nested DEFPROC and TIPOEXP references.
      query.append("SET F_VIGOR = ?, ");
      query.append("D_DESCRIPCION = ? ");
      query.append("WHERE TIEV_X_TIEV = ? ");
      query.append("AND TIEX_X_TIEX = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setTimestamp(1, versionDefProc.getFECHAVIGOR());
      pstmt.setString(2, versionDefProc.getDESCRIPCION());
      pstmt.setBigDecimal(3, (versionDefProc.getDEFPROC()).getREFDEFPROC().getPkVal());
      pstmt.setBigDecimal(4, (versionDefProc.getTIPOEXP()).getREFTIPOEXP().getPkVal());
      
      // Saco la sentencia SQL completa por las trazas si está activado el nivel DEBUG
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      // Returns the number of rows updated. 0 means no version exists for that key pair, and no
      // insert is done.
      int n = pstmt.executeUpdate();
      pstmt.close();

      return n;
    }
    catch( Exception ex )
    {
      // Saco por el log de errores la excepción si está habilitado
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException (ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /*
   * Elimina de la base de datos la versionDefProcedimiento cuya clave primaria se proporciona como argumento
  */
  public int eliminarVersionDefProcedimiento(TpoPK idDefProc, TpoPK idTipExp) throws TrException
  {
    // La conexión con la base de datos
    Connection conn = null;

    // La sentencia que realiza la operación
    PreparedStatement pstmt = null;

    if( conexion == null )
      throw new TrException ("Se ha perdido la conexión");
    else
      conn = conexion.getConexion();

    // Cargo el nombre del método para sacar trazas
    String METHOD_NAME = "eliminarVersionDefProcedimiento(TpoPK, TpoPK)";

    // Saco las trazas de entrada si está habilitado
    if (log.isInfoEnabled()) {
      StringBuffer sb = new StringBuffer("Dentro del método ").append(METHOD_NAME);
      log.info(sb.toString(), METHOD_NAME);
      sb = new StringBuffer ("Parámetros :: ");
      sb.append("idDefProc : ").append(idDefProc);
      sb.append("idTipExp : ").append(idTipExp);
      log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
      StringBuffer query = new StringBuffer("DELETE FROM TR_VERSIONES_FLUJOS ");
      // Both key parts are required, so this removes at most the one version for that pair. It
      // returns 0 if none matched.
      query.append("WHERE TIEV_X_TIEV = ? ");
      query.append("AND TIEX_X_TIEX = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1, idDefProc.getPkVal());
      pstmt.setBigDecimal(2, idTipExp.getPkVal());

      // Saco la sentencia SQL completa por las trazas si está activado el nivel DEBUG
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      int n = pstmt.executeUpdate();
      pstmt.close();

      return n;
    }
    catch( Exception ex )
    {
      // Saco por el log de errores la excepción si está habilitado
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException (ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /*
   *  Obtiene un array de  versionDefProcedimiento
  */
  public TrVersionDefProcedimiento[] obtenerVersionDefProcedimiento(TpoPK idDefProc,
    TpoPK idTipExp, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
  {
    // La conexión con la base de datos
    Connection conn = null;

    // La sentencia que realiza la operación
    PreparedStatement pstmt = null;

    // El cursor que devuelve los resultados
    ResultSet rs = null;

    // La lista que contiene el resultado de la consulta
    ArrayList lst = new ArrayList();

    // Las cláusulas where y order by generadas
    String strWhere = "", strOrderBy = "";

    // El array a devolver
    TrVersionDefProcedimiento arrayVerFluj[] = null;

    if( conexion == null )
      throw new TrException ("Se ha perdido la conexión");
    else
      conn = conexion.getConexion();

    // A null key is swapped for a fresh TpoPK so getPkVal is callable. The filter below ignores
    // the key only when its value is null.
    if (idDefProc == null) idDefProc = new TpoPK();
    if (idTipExp == null) idTipExp = new TpoPK();

    // Cargo el nombre del método para sacar trazas
    String METHOD_NAME = "obtenerVersionDefProcedimiento(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

    // Saco las trazas de entrada si está habilitado
    if (log.isInfoEnabled()) {
      StringBuffer sb = new StringBuffer("Dentro del método ").append(METHOD_NAME);
      log.info(sb.toString(), METHOD_NAME);
      sb = new StringBuffer ("Parámetros :: ");
      sb.append("idDefProc : ").append(idDefProc);
      sb.append("idTipExp : ").append(idTipExp);
      log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

      StringBuffer query = new StringBuffer("SELECT TIEV_X_TIEV, TIEX_X_TIEX, ");
      query.append("F_VIGOR, D_DESCRIPCION ");
      query.append("FROM TR_VERSIONES_FLUJOS ");

      query.append(strWhere);
      // A non-empty generated clause must already contain WHERE, since the fixed conditions are
      // joined to it with AND.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // Each key value fills two placeholders, the equality and the IS NULL test, so a null value
      // leaves that column unfiltered. Positions 1-2 are the definition and 3-4 the expedient
      // type.
      query.append("(TIEV_X_TIEV = ? OR ? IS NULL) ");
      query.append("AND (TIEX_X_TIEX = ? OR ? IS NULL) ");
      query.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1, idDefProc.getPkVal());
      pstmt.setBigDecimal(2, idDefProc.getPkVal());
      pstmt.setBigDecimal(3, idTipExp.getPkVal());
      pstmt.setBigDecimal(4, idTipExp.getPkVal());

      // Saco la sentencia SQL completa por las trazas si está activado el nivel DEBUG
      if (log.isDebugEnabled())
      {
        log.debug( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      rs = pstmt.executeQuery();

      while (rs.next()) {
        TrVersionDefProcedimiento verFluj = new TrVersionDefProcedimiento();

        // The procedure definition and expedient type objects get only their key from this table.
        // Their other fields stay unset.
        TrDefProcedimiento defProc = new TrDefProcedimiento();
        defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
        verFluj.setDEFPROC(defProc);

        TrTipoExpediente tipExp = new TrTipoExpediente();
        tipExp.setREFTIPOEXP(new TpoPK(rs.getBigDecimal("TIEX_X_TIEX")));
        verFluj.setTIPOEXP(tipExp);

        verFluj.setFECHAVIGOR(rs.getTimestamp("F_VIGOR"));
        verFluj.setDESCRIPCION(rs.getString("D_DESCRIPCION"));

        lst.add(verFluj);
      }
      rs.close();
      pstmt.close();

      // An empty result gives a zero-length array, never null.
      arrayVerFluj = new TrVersionDefProcedimiento[lst.size()];
      arrayVerFluj = (TrVersionDefProcedimiento[])lst.toArray(arrayVerFluj);

      return arrayVerFluj;
    }
    catch( Exception ex )
    {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException (ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
}

// EOF TrVersionDefProcedimientoDAO
