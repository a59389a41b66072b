/*
 * Reads and writes rows of TR_CONDACC_X_DOCPERTIPEVOS, each keyed by a document type, a procedure
 * definition (DXTE_X_TIEV), a phase and a TR_CONDICIONES_ACCIONES entry (COAC_X_COAC), and
 * carrying a message plus two flags. All four methods use the Conexion given at construction,
 * throw TrException when it is null, build statements through TrUtil.createPreparedStatement and
 * log the bound SQL through LoggableStatement when debug is on. Any exception inside the try is
 * rethrown as TrException with only its message, and statements are released in finally. The
 * insert looks up the entry's V_TIPO and stores key 0 unless the type is 'W' or no entry is found,
 * while the query joins on TR_CONDICIONES_ACCIONES and returns only rows whose entry has V_TIPO
 * 'W'.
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
import ralreria.bd.trapi.tpo.TrAviso;
import ralreria.bd.trapi.tpo.TrAvisoDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrAvisoDocumentoPermitidoDAO implements Serializable
{
  /**
   * Shared by every call; the methods take the JDBC Connection from it each time and close only
   * their own statements and result sets, never committing or closing the Connection itself.
   */
  private Conexion conexion = null;
  private Log log = new Log(this.getClass().getName());

  /**
   * Constructor con la conexión a utilizar
   */
  public TrAvisoDocumentoPermitidoDAO(Conexion _conexion)
  {
    // Stored without checking; a null value is reported only when a method runs, as "Se ha perdido
    // la conexión".
    conexion = _conexion;
  }

  /**
   *
   * @param aviso TrAvisoDocumentoPermitido, parámetro que contiene cierta
   * información para crear un objeto TrAvisoDocumentoPermitido
   * @param idTipDoc TpoPk, parametro que contiene el valor de TipoDocumento
   * @param idDefProc TpoPk, parametro que contiene el valor del defProcedimiento
   * @param idFase TpoPk, parametro que contiene el valor del fase
   * @param idAviso TpoPk, parametro que contiene el valor del aviso
   * @throws TrException Excepción genérica
   */
  public void insertarAvisoDocumentoPermitido(TrAvisoDocumentoPermitido aviso, TpoPK idTipDoc, TpoPK idDefProc, TpoPK idFase, TpoPK idAviso)
          throws TrException
  {
    if (conexion == null) throw new TrException("Se ha perdido la conexión");
    Connection conn = this.conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    BigDecimal aviID = null;
    String tipo = null;
    StringBuffer query = null;
    StringBuffer queryAviso = null;
    int n;
    // The four output keys are reset to 0 before anything else, so if the insert affects no rows
    // the caller receives 0 in all of them.
    idTipDoc.setPkVal(BigDecimal.valueOf(0));
    idDefProc.setPkVal(BigDecimal.valueOf(0));
    idFase.setPkVal(BigDecimal.valueOf(0));
    idAviso.setPkVal(BigDecimal.valueOf(0));

    // Reading this chain happens outside the try, so a null AVISO or REFAVISO raises
    // NullPointerException directly instead of a TrException.
    aviID = aviso.getAVISO().getREFAVISO().
            getPkVal();
    String METHOD_NAME = "insertarAvisoDocumentoPermitido(TrAvisoDocumentoPermitido, TpoPK, TpoPK, TpoPK, TpoPK)";
    if (log.isInfoEnabled())
    {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("aviso : ").append(aviso);
      log.info(sb.toString(), METHOD_NAME);
    }
    try
    {
      // Fetches the type of the referenced TR_CONDICIONES_ACCIONES entry to decide which key will
      // be stored in COAC_X_COAC.
      queryAviso = new StringBuffer("SELECT V_TIPO ");
      queryAviso.append("FROM TR_CONDICIONES_ACCIONES ");
      queryAviso.append("WHERE X_COAC = ?");

      pstmt = TrUtil.createPreparedStatement(conn, queryAviso, log.isDebugEnabled());
      pstmt.setBigDecimal(1, aviso.getAVISO().getREFAVISO().
                          getPkVal());
      if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

      //Ejecutamos
      rs = pstmt.executeQuery();
      // Only the first row is read; when none exists tipo stays null and the original key is kept.
      if (rs.next())
      {
        tipo = rs.getString("V_TIPO");
        if (log.isDebugEnabled()) log.debug("tipo : " + tipo, METHOD_NAME);
      }
      // Closed here because pstmt and rs are reassigned below, and the finally block releases only
      // the last objects they hold.
      rs.close();
      pstmt.close();
      // Example: for key 15, type "W" stores 15, type "A" stores 0, and no matching entry (null)
      // still stores 15.
      if (tipo != null && !tipo.equals("W")) {
          aviID = BigDecimal.valueOf(0);
      }

      query = new StringBuffer("INSERT INTO TR_CONDACC_X_DOCPERTIPEVOS ");
      query.append("(DXTE_X_TIDO, DXTE_X_TIEV, DXTE_X_FASE, ");
      query.append("COAC_X_COAC, T_MENSAJE_OK,  ");
      query.append(" L_VALIDA,  V_COMPROBAR) ");
      query.append("VALUES (?,?,?,?,?,?,?) ");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Parameters follow the column list: document type, procedure definition, phase, the chosen
      // aviID, then message and the two flags.
      pstmt.setBigDecimal(1, aviso.getTIPODOC().getREFTIPODOC().
                          getPkVal());
      pstmt.setBigDecimal(2, aviso.getDEFPROC().getREFDEFPROC().
                          getPkVal());
      pstmt.setBigDecimal(3, aviso.getFASE().getREFFASE().getPkVal());
      pstmt.setBigDecimal(4, aviID);
      pstmt.setString(5, aviso.getMENSAJEOK());
      // Both flags pass through TrUtil.comprobarNulo with "S" and "T", the same pair used by the
      // update, so insert and update store the same values for a given bean.
      pstmt.setString(6, TrUtil.comprobarNulo(aviso.getVALIDA(), "S"));
      pstmt.setString(7, TrUtil.comprobarNulo(aviso.getCOMPROBAR(), "T"));
      if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      n = pstmt.executeUpdate();
      pstmt.close();
      // Keys are copied out only when a row was written; idAviso receives aviID, which may be 0
      // after the type check.
      if (n > 0)
      {
        idTipDoc.setPkVal(aviso.getTIPODOC().getREFTIPODOC().
                          getPkVal());
        idDefProc.setPkVal(aviso.getDEFPROC().getREFDEFPROC().
                           getPkVal());
        idFase.setPkVal(aviso.getFASE().getREFFASE().getPkVal());
        idAviso.setPkVal(aviID);
        // The bean's own REFAVISO is set to the same TpoPK object the caller passed as idAviso, so
        // a later change through either reference is seen by both.
        aviso.setREFAVISO(idAviso);
      }
    }
    catch (Exception ex)
    {
      // Checked SQL errors and runtime errors alike end up as TrException; the original exception
      // is only logged.
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      // Covers the path where an exception skipped the explicit close calls above.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

    // Logged only after a successful insert, since the catch block has already thrown otherwise.
    if (log.isDebugEnabled())
    {
      StringBuffer strOut = new StringBuffer("return ");
      strOut.append("idTipDoc : ").append(idTipDoc);
      strOut.append(" idDefProc : ").append(idDefProc);
      strOut.append(" idFase : ").append(idFase);
      strOut.append(" idAviso : ").append(idAviso);
      log.debug(strOut.toString());
    }
  }

  /**
   *
   * @param avisoDocPerDefProc TrAvisoDocumentoPermitido, parametro que contiene el
   * valor de AvisoDocumentoPermitido
   * @throws TrException Excepcion genérica
   * @return int, variable que devuelve el método si no hay ninguna excepcion
   */
  public int modificarAvisoDocumentoPermitido(TrAvisoDocumentoPermitido
                                              avisoDocPerDefProc) throws
      TrException
  {
    if (conexion == null) throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();
    StringBuffer query = null;
    PreparedStatement pstmt = null;
    int n = 0;
    String METHOD_NAME = "modificarAvisoDocumentoPermitido(TrAvisoDocumentoPermitido)";
    if (log.isInfoEnabled())
    {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("avisoDocPerDefProc : ").append(avisoDocPerDefProc);
      log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
      // Only the message and the two flags change; the four key columns locate the row and are
      // never rewritten.
      query = new StringBuffer("UPDATE TR_CONDACC_X_DOCPERTIPEVOS ");
      query.append("SET T_MENSAJE_OK = ?, ");
      query.append("L_VALIDA = ?, ");
      query.append("V_COMPROBAR = ? ");
      query.append("WHERE DXTE_X_TIDO = ? ");
      query.append("AND DXTE_X_TIEV = ? ");
      query.append("AND DXTE_X_FASE = ? ");
      query.append("AND COAC_X_COAC = ?");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setString(1, avisoDocPerDefProc.getMENSAJEOK());
      pstmt.setString(2, TrUtil.comprobarNulo(avisoDocPerDefProc.getVALIDA(), "S"));
      pstmt.setString(3, TrUtil.comprobarNulo(avisoDocPerDefProc.getCOMPROBAR(), "T"));

      // The bean's four key references must all be present; a null one throws inside the try and
      // surfaces as TrException.
      pstmt.setBigDecimal(4, avisoDocPerDefProc.getTIPODOC().getREFTIPODOC().
                          getPkVal());
      pstmt.setBigDecimal(5, avisoDocPerDefProc.getDEFPROC().getREFDEFPROC().
                          getPkVal());
      pstmt.setBigDecimal(6, avisoDocPerDefProc.getFASE().getREFFASE().
                          getPkVal());
      pstmt.setBigDecimal(7, avisoDocPerDefProc.getAVISO().getREFAVISO().
                          getPkVal());
      if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      // Returns the number of rows updated, 0 when no row has this exact key combination.
      n = pstmt.executeUpdate();

      pstmt.close();
    }
    catch (Exception ex)
    {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      // No result set is opened by an update, so null is passed in its place.
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    return n;
  }

  /**
   *
   * @param idTipDoc TpoPk, parametro que contiene el valor de TipoDocumento
   * @param idDefProc TpoPk, parametro que contiene el valor del defProcedimiento
   * @param idFase TpoPk, parametro que contiene el valor del fase
   * @param idAviso TpoPk, parametro que contiene el valor del aviso
   * @throws TrException Excepcion genérica
   * @return int, variable que devuelve el método si no hay ninguna excepcion
   */
  public int eliminarAvisoDocumentoPermitido(TpoPK idTipDoc, TpoPK idDefProc,
                                             TpoPK idFase, TpoPK idAviso) throws
      TrException
  {
    if (conexion == null) throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();
    StringBuffer query = null;
    PreparedStatement pstmt = null;
    int n = 0;
    String METHOD_NAME = "eliminarAvisoDocumentoPermitido(TpoPK, TpoPK, TpoPK, TpoPK)";

    if (log.isInfoEnabled())
    {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTipDoc : ").append(idTipDoc);
      sb.append(" idDefProc : ").append(idDefProc);
      sb.append(" idFase : ").append(idFase);
      sb.append(" idAviso : ").append(idAviso);
      log.info(sb.toString(), METHOD_NAME);
    }
    try
    {
      // Deletes by the full composite key; every argument must be non-null, otherwise getPkVal
      // fails and is wrapped as TrException.
      query = new StringBuffer("DELETE FROM TR_CONDACC_X_DOCPERTIPEVOS ");
      query.append("WHERE DXTE_X_TIDO = ? ");
      query.append("AND DXTE_X_TIEV = ? ");
      query.append("AND DXTE_X_FASE = ? ");
      query.append("AND COAC_X_COAC = ?");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // A key whose value is null binds SQL NULL, and "= NULL" matches no row, so the delete then
      // returns 0.
      pstmt.setBigDecimal(1, idTipDoc.getPkVal());
      pstmt.setBigDecimal(2, idDefProc.getPkVal());
      pstmt.setBigDecimal(3, idFase.getPkVal());
      pstmt.setBigDecimal(4, idAviso.getPkVal());
      if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      n = pstmt.executeUpdate();

      pstmt.close();
    }
    catch (Exception ex)
    {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    return n;
  }

  /**
   *
   * @param idTipDoc TpoPk, parametro que contiene el valor de TipoDocumento
   * @param idDefProc TpoPk, parametro que contiene el valor del defProcedimiento
   * @param idFase TpoPk, parametro que contiene el valor del fase
   * @param idAviso TpoPk, parametro que contiene el valor del aviso
   * @param where ClausulaWhere, parametro que una clausula Where
   * @param orderBy ClausulaOrderBy, parametro que una clausula OrderBy
   * @throws TrException Excepcion genérica
   * @return TrAvisoDocumentoPermitido[], devuelve el método si no hay ninguna excepcion
   */
  public TrAvisoDocumentoPermitido[] obtenerAvisoDocumentoPermitido(TpoPK
      idTipDoc, TpoPK idDefProc, TpoPK idFase, TpoPK idAviso,
      ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
  {
    if (conexion == null) throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();
    ResultSet rs = null;
    PreparedStatement pstmt = null;
    StringBuffer query = null;
    ArrayList lst = new ArrayList();
    TrAvisoDocumentoPermitido[] arrayAvisos = null;
    String strWhere = "";
    String strOrderBy = "";
    // Null key arguments are replaced so that getPkVal can be called below; a key whose value is
    // null then leaves its filter open.
    if (idTipDoc == null) idTipDoc = new TpoPK();
    if (idDefProc == null) idDefProc = new TpoPK();
    if (idFase == null) idFase = new TpoPK();
    if (idAviso == null) idAviso = new TpoPK();
    String METHOD_NAME = "obtenerAvisoDocumentoPermitido(TpoPK, TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if (log.isInfoEnabled())
    {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTipDoc : ").append(idTipDoc);
      sb.append(" idDefProc : ").append(idDefProc);
      sb.append(" idFase : ").append(idFase);
      sb.append(" idAviso : ").append(idAviso);
      log.info(sb.toString(), METHOD_NAME);
    }
    try
    {
      //Creamos el Where
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      //Creamos el OrderBy
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

      query = new StringBuffer("SELECT DXTE_X_TIDO, ");
      query.append("DXTE_X_TIEV, DXTE_X_FASE, ");
      query.append("COAC_X_COAC, T_MENSAJE_OK, ");
      query.append("L_VALIDA, ");
      query.append(" V_COMPROBAR ");
      query.append("FROM TR_CONDACC_X_DOCPERTIPEVOS, ");
      query.append("TR_CONDICIONES_ACCIONES ");
      query.append(strWhere);
      // When the generated fragment is non-empty it is taken to open its own WHERE, so the fixed
      // conditions are joined with AND; otherwise this method supplies the WHERE.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // Each optional filter binds the same value twice: with phase 7 the test is "DXTE_X_FASE = 7
      // OR 7 IS NULL", matching phase 7; with null it is "... OR NULL IS NULL", true for every
      // row.
      query.append("(DXTE_X_TIDO = ? OR ? IS NULL) ");
      query.append("AND (DXTE_X_TIEV = ? OR ? IS NULL) ");
      query.append("AND (DXTE_X_FASE = ? OR ? IS NULL) ");
      query.append("AND (COAC_X_COAC = ? OR ? IS NULL) ");
      // Join between the two tables; the unqualified column names depend on each name existing in
      // only one of them.
      query.append("AND COAC_X_COAC = X_COAC ");
      // Rows whose entry type is not 'W' are excluded, so rows inserted with key 0 appear only if
      // an entry with X_COAC 0 and type 'W' exists.
      query.append("AND V_TIPO = 'W'");
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Binding order pairs each placeholder of the four "= ? OR ? IS NULL" conditions with the
      // same key value.
      pstmt.setBigDecimal(1, idTipDoc.getPkVal());
      pstmt.setBigDecimal(2, idTipDoc.getPkVal());
      pstmt.setBigDecimal(3, idDefProc.getPkVal());
      pstmt.setBigDecimal(4, idDefProc.getPkVal());
      pstmt.setBigDecimal(5, idFase.getPkVal());
      pstmt.setBigDecimal(6, idFase.getPkVal());
      pstmt.setBigDecimal(7, idAviso.getPkVal());
      pstmt.setBigDecimal(8, idAviso.getPkVal());
      if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      rs = pstmt.executeQuery();

      while (rs.next())
      {
        // Each row becomes a new bean whose related objects carry only their reference keys; no
        // other fields of the type, procedure, phase or notice are loaded.
        TrAvisoDocumentoPermitido aviDocPer = new TrAvisoDocumentoPermitido();
        TrTipoDocumento tipDoc = new TrTipoDocumento();
        tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("DXTE_X_TIDO")));
        aviDocPer.setTIPODOC(tipDoc);

        TrDefProcedimiento defProc = new TrDefProcedimiento();
        defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("DXTE_X_TIEV")));
        aviDocPer.setDEFPROC(defProc);

        TrFase fase = new TrFase();
        fase.setREFFASE(new TpoPK(rs.getBigDecimal("DXTE_X_FASE")));
        aviDocPer.setFASE(fase);

        TrAviso avi = new TrAviso();
        avi.setREFAVISO(new TpoPK(rs.getBigDecimal("COAC_X_COAC")));
        aviDocPer.setAVISO(avi);
        aviDocPer.setMENSAJEOK(rs.getString("T_MENSAJE_OK"));
        aviDocPer.setVALIDA(rs.getString("L_VALIDA"));
        aviDocPer.setCOMPROBAR(rs.getString("V_COMPROBAR"));

        lst.add(aviDocPer);
      }
      rs.close();
      pstmt.close();

      //Convertimos la lista de objetos en un array
      arrayAvisos = new TrAvisoDocumentoPermitido[lst.size()];
      arrayAvisos = (TrAvisoDocumentoPermitido[]) lst.toArray(arrayAvisos);
    }
    catch (Exception ex)
    {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

    return arrayAvisos;
  }
}
