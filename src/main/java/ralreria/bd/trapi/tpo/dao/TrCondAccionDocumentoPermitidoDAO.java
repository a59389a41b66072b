/*
 * Stores, changes, deletes and reads rows of TR_CONDACC_X_DOCPERTIPEVOS, each linking an action
 * condition to a document type, a procedure definition and a phase, all through the one Conexion
 * given to the constructor. Insert, update and delete each build a fixed parameterized statement
 * whose row is identified by those four references; the query joins each row to
 * TR_CONDICIONES_ACCIONES and rebuilds the full object graph. Every method first checks the
 * connection, logs its entry and parameters when info logging is on, rethrows any failure as
 * TrException carrying only the original message, and closes its statement in a finally block.
 * Insert reports the stored key back by filling the caller's four TpoPK objects.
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
import ralreria.bd.trapi.tpo.TrCondAccionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrCondicionAccion;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
* Fichero: TrCondAccionDocumentoPermitidoDAO.java<br>
* Descripción: Clase DAO  
*/
public final class TrCondAccionDocumentoPermitidoDAO  implements Serializable
{

    /** Conexion. */
    private Conexion conexion = null;
    /** Log. */
    private Log log = new Log(this.getClass().getName());
    
    /**
    * Constructor.
    * @param _conexion Conexión a la base de datos. Obligatorio.
    */
    public TrCondAccionDocumentoPermitidoDAO(Conexion _conexion) 
    {
        // The wrapper is kept as given; if it is null, each method throws TrException before
        // building any statement.
        conexion = _conexion;
    }
  
   
    /**
    * Inserta la condición de la acción sobre documentos permitidos.
    * @param cond Información con los datos de la condición de la acción. Obligatorio.
    * @param idTipDoc Referencia al tipo de documento. Obligatorio.
    * @param idDefProc Referencia al procedimiento. Obligatorio.
    * @param idFase Referencia a la fase. Obligatorio.
    * @param idCond Clave primaria. Obligatorio.
    * @throws TrException
    */
    public void insertarCondAccionDocumentoPermitido(TrCondAccionDocumentoPermitido cond, 
							    TpoPK idTipDoc, 
							    TpoPK idDefProc, 
							    TpoPK idFase, TpoPK idCond) throws TrException 
    {
        // Checked outside the try block, so this TrException reaches the caller directly and is
        // not logged by the error handler below.
        if (conexion == null) { throw new TrException("Se ha perdido la conexión"); }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        BigDecimal condID = null;
        String tipo = null;
        // Passed as the second argument of the log calls so each entry is tagged with the method
        // it came from.
        String METHOD_NAME = "insertarCondAccionDocumentoPermitido(TrCondAccionDocumentoPermitido, TpoPK, TpoPK, TpoPK, TpoPK)";
        if (log.isInfoEnabled()) 
        {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).
                                                                toString(),METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("cond : ").append(cond);
            log.info(sb.toString(),METHOD_NAME);
        }
        // The four output keys are zeroed before anything else, so if the insert affects no row or
        // throws, they hold zero rather than whatever values the caller passed in.
        idTipDoc.setPkVal(BigDecimal.valueOf(0));
        idDefProc.setPkVal(BigDecimal.valueOf(0));
        idFase.setPkVal(BigDecimal.valueOf(0));
        idCond.setPkVal(BigDecimal.valueOf(0));
        // Read outside the try block, so a missing CONDACC or reference here fails before the
        // statement is built; the value is bound as COAC_X_COAC and later copied into idCond.
        condID = cond.getCONDACC().getREFCONDACC().getPkVal();
        try 
        {
            StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_DOCPERTIPEVOS ");
            query.append("(DXTE_X_TIDO, DXTE_X_TIEV, DXTE_X_FASE, ");
            query.append("COAC_X_COAC, T_MENSAJE_OK, T_MENSAJE_NO_OK, ");
            query.append("L_OBLIGATORIA, L_VALIDA, V_MOSTRAR_MSJ, V_COMPROBAR) ");
            query.append("VALUES (?,?,?,?,?,?,?,?,?,?) ");
            // The debug flag passed here is the same one tested before the LoggableStatement cast
            // below, which relies on the statement being loggable when debug logging is on.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal (1, cond.getTIPODOC().getREFTIPODOC().getPkVal());
            pstmt.setBigDecimal (2, cond.getDEFPROC().getREFDEFPROC().getPkVal());
            pstmt.setBigDecimal (3, cond.getFASE().getREFFASE().getPkVal());
            pstmt.setBigDecimal (4, condID);
            pstmt.setString (5, cond.getMENSAJEOK());
            pstmt.setString (6, cond.getMENSAJENOOK());
            // Null flag values are replaced with fixed defaults: N for obligatory, S for valid, A
            // for show-message and T for check; the update method applies the same four defaults
            // and should be kept in step.
            pstmt.setString (7, TrUtil.comprobarNulo(cond.getOBLIGATORIA(), "N"));
            pstmt.setString (8, TrUtil.comprobarNulo(cond.getVALIDA(), "S"));
            pstmt.setString (9, TrUtil.comprobarNulo(cond.getMOSTRARMSJ(), "A"));
            pstmt.setString (10, TrUtil.comprobarNulo(cond.getCOMPROBAR(), "T"));
            if (log.isDebugEnabled()) 
            {
                log.debug(((LoggableStatement)pstmt).getQueryString(), 
                          METHOD_NAME);
            }
            // Closed explicitly on the success path; the finally block closes it again and also
            // covers the path where executeUpdate throws.
            int n = pstmt.executeUpdate();
            pstmt.close();
            // Only when at least one row was inserted are the output keys filled from cond, for
            // example n = 1 copies the three reference values and condID; with n = 0 they keep the
            // zeros set above.
            if (n > 0)
            {
                idTipDoc.setPkVal(cond.getTIPODOC().getREFTIPODOC().getPkVal());
                idDefProc.setPkVal(cond.getDEFPROC().getREFDEFPROC().getPkVal());
                idFase.setPkVal(cond.getFASE().getREFFASE().getPkVal());
                idCond.setPkVal(condID);
		// The condition reference of cond is set to the idCond object just filled in.
		cond.setREFCONDACC(idCond);
            }
        } 
        catch (Exception ex) 
        {
            if (log.isErrorEnabled())
            {
                log.error(ex);
            }
            // Only the message survives in the TrException; the full exception is written to the
            // log only when error logging is enabled.
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        // Reached only on success, because the catch block always rethrows.
        if (log.isDebugEnabled()) 
        {
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idTipDoc : ").append(idTipDoc);
            strOut.append(" idDefProc : ").append(idDefProc);
            strOut.append(" idFase : ").append(idFase);
            strOut.append(" idCond : ").append(idCond);
            log.debug(strOut.toString());
        }
    }


    /**
    * Modifica la condición de la acción de un documento permitido.
    * @param condicDocuPerDefProc Datos de la condición de acción. Obligatorio.
    * @throws TrException
    */
    public int modificarCondAccionDocumentoPermitido(TrCondAccionDocumentoPermitido condicDocuPerDefProc) throws TrException 
    {
        if (conexion == null) { throw new TrException("Se ha perdido la conexión"); }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        String METHOD_NAME = "modificarCondAccionDocumentoPermitido" +
            "(TrCondAccionDocumentoPermitido)";
        if (log.isInfoEnabled()) 
        {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).
                                            toString(),METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("condicDocuPerDefProc : ").append(condicDocuPerDefProc);
            log.info(sb.toString(),METHOD_NAME);
        }
        try 
        {
            // Only the message and flag columns are updated; the four key columns appear only in
            // the WHERE clause, so changing any of the references means deleting the row and
            // inserting a new one.
            StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_DOCPERTIPEVOS ");
            query.append("SET T_MENSAJE_OK = ?, ");
            query.append("T_MENSAJE_NO_OK = ?, ");
            query.append("L_OBLIGATORIA = ?, ");
            query.append("L_VALIDA = ?, ");
            query.append("V_MOSTRAR_MSJ = ?, ");
            query.append("V_COMPROBAR = ? ");
            query.append("WHERE DXTE_X_TIDO = ? ");
            query.append("AND DXTE_X_TIEV = ? ");
            query.append("AND DXTE_X_FASE = ? ");
            query.append("AND COAC_X_COAC = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setString(1, condicDocuPerDefProc.getMENSAJEOK());
            pstmt.setString(2, condicDocuPerDefProc.getMENSAJENOOK());
            // Same null defaults as the insert: N, S, A and T for the four flag columns.
            pstmt.setString(3, TrUtil.comprobarNulo(condicDocuPerDefProc.getOBLIGATORIA(),"N"));
            pstmt.setString(4, TrUtil.comprobarNulo(condicDocuPerDefProc.getVALIDA(),"S"));
            pstmt.setString(5, TrUtil.comprobarNulo(condicDocuPerDefProc.getMOSTRARMSJ(), "A"));
            pstmt.setString(6, TrUtil.comprobarNulo(condicDocuPerDefProc.getCOMPROBAR(),"T"));
            // The key values come from the nested references of the object, exactly as the insert
            // binds them, so an object returned by the query can be passed straight back here.
            pstmt.setBigDecimal(7, condicDocuPerDefProc.getTIPODOC().
                                                getREFTIPODOC().getPkVal());
            pstmt.setBigDecimal(8, condicDocuPerDefProc.getDEFPROC().
                                                getREFDEFPROC().getPkVal());
            pstmt.setBigDecimal(9, condicDocuPerDefProc.getFASE().
                                                getREFFASE().getPkVal());
            pstmt.setBigDecimal(10, condicDocuPerDefProc.getCONDACC().
                                                getREFCONDACC().getPkVal());
            if (log.isDebugEnabled()) 
            {
                log.debug(((LoggableStatement)pstmt).getQueryString(), 
                          METHOD_NAME);
            }
            int n = pstmt.executeUpdate();
            pstmt.close();
            // Returns the affected row count; 0 means no row matched all four keys and nothing
            // changed.
            return  n;
        } 
        catch (Exception ex) 
        {
            if (log.isErrorEnabled())
            {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

  /**
   * Elimina la condición solo si la clave primaria está instanciada en la base de datos.
   * @param idTipDoc Referencia al tipo de documento. Obligatorio.
   * @param idDefProc Referencia al procedimiento. Obligatorio.
   * @param idFase Referencia a la fase. Obligatorio.
   * @param idCond Clave primaria. Obligatorio.
   * @throws TrException
   */
  public int eliminarCondAccionDocumentoPermitido(TpoPK idTipDoc, TpoPK idDefProc, 
                      TpoPK idFase, TpoPK idCond) throws TrException 
  {
    if (conexion == null) { throw new TrException("Se ha perdido la conexión"); }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    String METHOD_NAME = "eliminarCondAccionDocumentoPermitido" + 
                    "(TpoPK, TpoPK, TpoPK, TpoPK)";
    if (log.isInfoEnabled()) 
    {
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).
                                            toString(),METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTipDoc : ").append(idTipDoc);
      sb.append(" idDefProc : ").append(idDefProc);
      sb.append(" idFase : ").append(idFase);
      sb.append(" idCond : ").append(idCond);
      log.info(sb.toString(),METHOD_NAME);
    }
    try 
    {
        // The row must match all four keys exactly; a key whose value is null binds SQL NULL,
        // which never equals anything, so no row is deleted in that case.
        StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_DOCPERTIPEVOS ");
        query.append("WHERE DXTE_X_TIDO = ? ");
        query.append("AND DXTE_X_TIEV = ? ");
        query.append("AND DXTE_X_FASE = ? ");
        query.append("AND COAC_X_COAC = ?");
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
        pstmt.setBigDecimal(1, idTipDoc.getPkVal());
        pstmt.setBigDecimal(2, idDefProc.getPkVal());
        pstmt.setBigDecimal(3, idFase.getPkVal());
        pstmt.setBigDecimal(4, idCond.getPkVal());
        if (log.isDebugEnabled()) 
        {
          log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
        }
        int n = pstmt.executeUpdate();
        pstmt.close();
        // The caller gets the number of deleted rows, 0 when nothing matched.
        return n;
    } 
    catch (Exception ex) 
    {
      if (log.isErrorEnabled())
      {
          log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

    /**
    * Busca la condición dinámica que cumpla con los criterios de búsqueda.
    * @param idTipDoc Referencia al tipo de documento. Opcional.
    * @param idDefProc Referencia al procedimiento. Opcional.
    * @param idFase Referencia a la fase. Opcional.
    * @param idCond Referencia a la condición de la acción. Opcional.
    * @param where Cláusula WHERE.
    * @param orderBy Cláusula ORDERBY.
    * @return TrCondAccionDocumentoPermitido[]
    * @throws TrException
    */
  public TrCondAccionDocumentoPermitido[] obtenerCondAccionDocumentoPermitido(
                    TpoPK idTipDoc,TpoPK idDefProc,
                    TpoPK idFase, TpoPK idCond,
                    ClausulaWhere where,ClausulaOrderBy orderBy) throws TrException 
  {
    if (conexion == null) { throw new TrException("Se ha perdido la conexión"); }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // Collects one object per result row before they are copied into the typed array returned at
    // the end.
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrCondAccionDocumentoPermitido[] arrayCond = (TrCondAccionDocumentoPermitido[])null;
    
    // Null references are replaced with empty TpoPK objects so that getPkVal can be called on them
    // below; a reference's filter is skipped only when getPkVal returns null.
    if (idTipDoc == null) { idTipDoc = new TpoPK(); }
    if (idDefProc == null) { idDefProc = new TpoPK(); }
    if (idFase == null) { idFase = new TpoPK(); }
    if (idCond == null) { idCond = new TpoPK(); }
    
    String METHOD_NAME = "obtenerCondAccionDocumentoPermitido" +
            "(TpoPK, TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()) 
    {
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).
                                                            toString(),METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTipDoc : ").append(idTipDoc);
      sb.append(" idDefProc : ").append(idDefProc);
      sb.append(" idFase : ").append(idFase);
      sb.append(" idCond : ").append(idCond);
      log.info(sb.toString(),METHOD_NAME);
    }
    try 
    {
      // The generated WHERE text is appended directly after the FROM list and is followed by AND
      // when not empty, so when present it must already contain the WHERE keyword itself.
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()) 
      { 
	 log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME); 
      }
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()) 
      { 
	 log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
		   METHOD_NAME); 
      }
      StringBuffer query = new StringBuffer("SELECT DXTE_X_TIDO, DXTE_X_TIEV, ");
      query.append("DXTE_X_FASE, V_TIPO, ");
      query.append("COAC_X_COAC, T_MENSAJE_OK, ");
      query.append("T_MENSAJE_NO_OK, ");
      query.append("L_OBLIGATORIA, L_VALIDA, ");
      query.append("V_MOSTRAR_MSJ, V_COMPROBAR ");
      /*CONDICION DE LA ACCION*/
      query.append(", TR_CONDICIONES_ACCIONES.X_COAC, ");
      query.append("TR_CONDICIONES_ACCIONES.STMA_X_STMA, ");
      query.append("TR_CONDICIONES_ACCIONES.C_NOMBRE, ");
      query.append("TR_CONDICIONES_ACCIONES.D_DESCRIPCION, ");
      query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_EXP, ");
      query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TRAN, ");
      query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_DOCPER, ");
      query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_EXPXFAS, ");
      query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TIPEVO, ");
      query.append("TR_CONDICIONES_ACCIONES.L_PARAM_FECHA, ");
      query.append("TR_CONDICIONES_ACCIONES.L_PARAM_USUARIO, ");
      query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_FASE, ");
      query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TIPDOC, ");
      query.append("TR_CONDICIONES_ACCIONES.V_IMPLEMENTACION,\t    ");
      query.append("TR_CONDICIONES_ACCIONES.T_PAQUETE, ");
      query.append("TR_CONDICIONES_ACCIONES.T_NOMB_FUNCION, ");
      query.append("TR_CONDICIONES_ACCIONES.V_COMPLEJA, ");
      query.append("TR_CONDICIONES_ACCIONES.V_TIPO, ");
      query.append("TR_CONDICIONES_ACCIONES.T_EXPRESION ");
      query.append("FROM TR_CONDACC_X_DOCPERTIPEVOS, ");
      query.append("TR_CONDICIONES_ACCIONES ");
      query.append(strWhere);
      // Chooses the connective for the fixed filters: WHERE when the caller gave no clause, AND to
      // extend the caller's clause.
      query.append((strWhere.equals("")?" WHERE ":" AND "));
      // Each optional filter uses two placeholders bound to the same value: with phase 7 the test
      // reads DXTE_X_FASE = 7 OR 7 IS NULL and keeps only phase 7 rows, while with null the IS
      // NULL side is true and the filter drops out.
      query.append("(DXTE_X_TIDO = ? OR ? IS NULL) ");
      query.append("AND (DXTE_X_TIEV = ? OR ? IS NULL) ");
      query.append("AND (DXTE_X_FASE = ? OR ? IS NULL) ");
      query.append("AND (COAC_X_COAC = ? OR ? IS NULL) ");
      // The two tables are listed in FROM separated by a comma, so this equality is what joins
      // each link row to its action condition; without it every row would pair with every
      // condition.
      query.append("AND COAC_X_COAC = X_COAC ");
      // Appended last, after all filters, so the generated text must carry its own ORDER BY
      // keyword or be empty.
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // Binding order follows the placeholder order above: two per key, in the order type
      // document, procedure definition, phase, condition.
      pstmt.setBigDecimal(1, idTipDoc.getPkVal());
      pstmt.setBigDecimal(2, idTipDoc.getPkVal());
      pstmt.setBigDecimal(3, idDefProc.getPkVal());
      pstmt.setBigDecimal(4, idDefProc.getPkVal());
      pstmt.setBigDecimal(5, idFase.getPkVal());
      pstmt.setBigDecimal(6, idFase.getPkVal());
      pstmt.setBigDecimal(7, idCond.getPkVal());
      pstmt.setBigDecimal(8, idCond.getPkVal());
      if (log.isDebugEnabled()) 
      {
        log.debug(((LoggableStatement)pstmt).getQueryString(), 
                  METHOD_NAME);
      }
      rs = pstmt.executeQuery();
      // Builds one object per row; the document type, procedure definition and phase get only
      // their key, while the action condition is filled from all the joined
      // TR_CONDICIONES_ACCIONES columns.
      while (rs.next()) 
      {
        TrCondAccionDocumentoPermitido condDocPer = 
                new TrCondAccionDocumentoPermitido();
        TrTipoDocumento tipDoc = new TrTipoDocumento();
        // Columns are read by label, so renaming a column in the SELECT list above requires the
        // same change here.
        tipDoc.setREFTIPODOC(new TpoPK(
                            rs.getBigDecimal("DXTE_X_TIDO")));
        condDocPer.setTIPODOC(tipDoc);
        TrDefProcedimiento defProc = new TrDefProcedimiento();
        defProc.setREFDEFPROC(new TpoPK(
                            rs.getBigDecimal("DXTE_X_TIEV")));
        condDocPer.setDEFPROC(defProc);
        TrFase fase = new TrFase();
        fase.setREFFASE(new TpoPK(rs.getBigDecimal("DXTE_X_FASE")));
        condDocPer.setFASE(fase);
        
        /*CONDICION DE LA ACCION*/
        TrCondicionAccion condicion = new TrCondicionAccion();
        condicion.setREFCONDACC(new TpoPK(
                            rs.getBigDecimal("X_COAC")));
        condicion.setREFSTMA(new TpoPK(
                            rs.getBigDecimal("STMA_X_STMA")));
        condicion.setNOMBRE(rs.getString("C_NOMBRE"));
        condicion.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
        condicion.setPARAMREFEXP(rs.getString("L_PARAM_REF_EXP"));
        condicion.setPARAMREFTRAN(rs.getString("L_PARAM_REF_TRAN"));
        condicion.setPARAMREFDOCPER(rs.getString("L_PARAM_REF_DOCPER"));
        condicion.setPARAMREFEXPXFAS(rs.getString("L_PARAM_REF_EXPXFAS"));
        // The L_PARAM_REF_TIPEVO column is stored as PARAMREFDEFPROC, just as DXTE_X_TIEV holds
        // the procedure definition key.
        condicion.setPARAMREFDEFPROC(rs.getString("L_PARAM_REF_TIPEVO"));
        condicion.setPARAMFECHA(rs.getString("L_PARAM_FECHA"));
        condicion.setPARAMUSUARIO(rs.getString("L_PARAM_USUARIO"));
        condicion.setPARAMREFFASE(rs.getString("L_PARAM_REF_FASE"));
        condicion.setPARAMREFTIPODOC(rs.getString("L_PARAM_REF_TIPDOC"));
        condicion.setIMPLEMENTACION(rs.getString("V_IMPLEMENTACION"));
        condicion.setPAQUETE(rs.getString("T_PAQUETE"));
        condicion.setNOMBFUNCION(rs.getString("T_NOMB_FUNCION"));   
	condicion.setCOMPLEJA(rs.getString("V_COMPLEJA"));
	condicion.setEXPRESION(rs.getString("T_EXPRESION"));   
        condicion.setTIPO(rs.getString("V_TIPO"));
        condDocPer.setCONDACC(condicion);
        
        // The link row's own message and flag columns are read back as stored, without the
        // defaults applied on insert and update.
        condDocPer.setMENSAJEOK(rs.getString("T_MENSAJE_OK"));
        condDocPer.setMENSAJENOOK(rs.getString("T_MENSAJE_NO_OK"));
        condDocPer.setOBLIGATORIA(rs.getString("L_OBLIGATORIA"));
        condDocPer.setVALIDA(rs.getString("L_VALIDA"));
        condDocPer.setMOSTRARMSJ(rs.getString("V_MOSTRAR_MSJ"));
        condDocPer.setCOMPROBAR(rs.getString("V_COMPROBAR"));
        lst.add(condDocPer);
      }
      rs.close();
      pstmt.close();
      // The array is sized from the list, so an empty result yields a zero-length array; since
      // failures are rethrown, the method does not return null.
      arrayCond = new TrCondAccionDocumentoPermitido[lst.size()];
      arrayCond = (TrCondAccionDocumentoPermitido[])(lst.toArray(arrayCond));
    } 
    catch (Exception ex) 
    {
        if (log.isErrorEnabled())
        {
            log.error(ex);
        }
        throw new TrException(ex.getMessage());
    }
    finally
    {
        // Closes the result set and statement again on every path, including when the query or row
        // mapping throws before the explicit closes above.
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    return arrayCond;
  }
}
