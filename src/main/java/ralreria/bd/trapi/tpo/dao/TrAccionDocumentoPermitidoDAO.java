/*
 * Stores, changes, deletes and reads the rows of TR_CONDACC_X_DOCPERTIPEVOS, each of which ties a
 * document type, an evolution type (DXTE_X_TIEV) and a phase to an action condition (COAC_X_COAC),
 * together with its OK/not-OK messages and three flags. Every public method follows the same path:
 * it rejects a null Conexion, builds the SQL in a StringBuffer, prepares it through
 * TrUtil.createPreparedStatement, logs the bound query when debug is on, runs it, and turns any
 * exception into a TrException carrying only the message, with RecursosBDUtil.cerrarRecursos
 * called in finally. The instance shares the Conexion from the constructor and one Log among all
 * methods. The insert first looks up the condition's V_TIPO and writes the stored keys back into
 * the caller's TpoPK objects, while the read joins four related tables and returns only conditions
 * whose V_TIPO is 'A'.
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
import ralreria.bd.trapi.tpo.TrAccion;
import ralreria.bd.trapi.tpo.TrAccionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase para el acceso a base de datos de las acciones de los tipos de documento permitidos por los tipos de evolución
 * y las fases.
 *
 */
public final class TrAccionDocumentoPermitidoDAO implements Serializable{

    /** Conexión con la base de datos. */
    private Conexion conexion = null;
    
    /**
     * Objeto para trabajar con el log.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor
     * @param _conexion Conexion Conexión con la base de datos.
     */
    public TrAccionDocumentoPermitidoDAO(Conexion _conexion) {
        // A null connection is accepted here; each method checks it and throws TrException("Se ha
        // perdido la conexión") before touching the database.
        this.conexion = _conexion;
    }

    /**
     * Permite insertar una acción permitida para un tipo de documento y tipo de evolución y una fase
     * @param acc TrAccionDocumentoPermitido Acción del documento permitido para un tipo de evolución y una fase.
     * @param idTipDoc TpoPK
     * @param idDefProc TpoPK
     * @param idFase TpoPK
     * @param idAccion TpoPK refaccion
     * @throws TrException Excepción producida al insertar los datos en la BD.
     *
     */
    public void insertarAccionDocumentoPermitido(TrAccionDocumentoPermitido acc, TpoPK idTipDoc, TpoPK idDefProc, TpoPK idFase, TpoPK idAccion) throws TrException {

       	// Checked before any logging or parameter handling, so a lost connection is reported even
       	// when the other arguments are invalid.
       	if (conexion == null) {
    		throw new TrException("Se ha perdido la conexión");
    	}
       	
        // The Connection is only borrowed: this method closes its statements and result set but
        // never the Connection itself.
        Connection conn     = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet         rs    = null;
        // Starts as the action's own key (assigned below) and may be replaced by zero depending on
        // the condition type read from TR_CONDICIONES_ACCIONES.
        BigDecimal        accID = null;
        // Remains null when no TR_CONDICIONES_ACCIONES row matches the action key, and in that
        // case the action key is kept as it is.
        String            tipo  = null;

        //Escritura para el debug
        final String METHOD_NAME = "insertarAccionDocumentoPermitido(TrAccionDocumentoPermitido, TpoPK, TpoPK, TpoPK, TpoPK)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("acc : ").append(acc);
            log.info(sb.toString(), METHOD_NAME);
        }        
        
        //Inicializamos las variables
        idTipDoc.setPkVal(BigDecimal.valueOf(0));
        // The four TpoPK arguments serve as output values: they are all reset to zero first, so a
        // caller that sees zero knows the INSERT inserted nothing. These resets and the read of
        // the action key run outside the try block, so a null argument raises a plain
        // NullPointerException rather than a TrException.
        idDefProc.setPkVal(BigDecimal.valueOf(0));
        idFase.setPkVal(BigDecimal.valueOf(0));
        idAccion.setPkVal(BigDecimal.valueOf(0));
        accID = acc.getACCION().getREFACCION().getPkVal();
        
        // Two statements run in sequence on the same pstmt variable: a SELECT of the condition
        // type, then the INSERT.
        try {
        	StringBuffer queryAcc = new StringBuffer("SELECT V_TIPO ");
        	queryAcc.append("FROM TR_CONDICIONES_ACCIONES ");
        	queryAcc.append("WHERE X_COAC = ?");
        	pstmt = TrUtil.createPreparedStatement(conn, queryAcc, log.isDebugEnabled());
        	// Binds the same action key that was copied into accID on the line before the try.
        	pstmt.setBigDecimal(1, acc.getACCION().getREFACCION().getPkVal());
        	if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
        	rs = pstmt.executeQuery();
        	// Only the first row is read; any further rows for the same X_COAC are ignored.
        	if (rs.next()) {
        		tipo = rs.getString("V_TIPO");
        		if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("tipo : ").append(tipo).toString(), METHOD_NAME);
                }
        	}
        	// Closed explicitly here because pstmt and the finally block are reused for the
        	// INSERT, so cerrarRecursos would only reach the second statement.
        	rs.close();
        	pstmt.close();
        	// Any condition whose type is not 'A' is stored with action key zero. For example,
        	// action key 15 with V_TIPO "A" inserts 15; with V_TIPO "C" it inserts 0; with no
        	// matching row (tipo null) it inserts 15.
        	if (tipo != null && !tipo.equals("A")) {
        		accID = BigDecimal.valueOf(0);
        	}
	        // Nine columns: the three foreign keys of the permitted document, the action key, the
	        // two messages and the three flags.
	        StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_DOCPERTIPEVOS ");
	        query.append("(DXTE_X_TIDO, DXTE_X_TIEV, DXTE_X_FASE, ");
	        query.append("COAC_X_COAC, T_MENSAJE_OK, T_MENSAJE_NO_OK, ");
	        query.append(" L_VALIDA, V_MOSTRAR_MSJ, V_COMPROBAR) ");
	        query.append("VALUES (?,?,?,?,?,?,?,?,?) ");

	        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	        
	        // The document type, evolution type and phase keys are read from the nested objects of
	        // acc, so each of them must be set or a NullPointerException is wrapped into
	        // TrException.
	        pstmt.setBigDecimal(1, acc.getTIPODOC().getREFTIPODOC().getPkVal());
	        pstmt.setBigDecimal(2, acc.getDEFPROC().getREFDEFPROC().getPkVal());
	        pstmt.setBigDecimal(3, acc.getFASE().getREFFASE().getPkVal());
	        pstmt.setBigDecimal(4, accID);
	        pstmt.setString(5,acc.getMENSAJEOK());
	        pstmt.setString(6,acc.getMENSAJENOOK());
	        // The three flags go through TrUtil.comprobarNulo with the second arguments "S", "A"
	        // and "T"; modificarAccionDocumentoPermitido uses the same calls, so inserts and
	        // updates handle missing flags in the same way.
	        pstmt.setString(7,TrUtil.comprobarNulo(acc.getVALIDA(), "S"));
	        pstmt.setString(8,TrUtil.comprobarNulo(acc.getMOSTRARMSJ(), "A"));
	        pstmt.setString(9,TrUtil.comprobarNulo(acc.getCOMPROBAR(), "T"));
	        
	        if (log.isDebugEnabled()) {
	            log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
	        }	        
	        // A failed INSERT throws into the catch, so the output keys stay at zero; they are
	        // written back only when at least one row was inserted.
	        int n = pstmt.executeUpdate();
	        pstmt.close();
	        if (n > 0) {
	            idTipDoc.setPkVal(acc.getTIPODOC().getREFTIPODOC().getPkVal());
	            idDefProc.setPkVal(acc.getDEFPROC().getREFDEFPROC().getPkVal());
	            idFase.setPkVal(acc.getFASE().getREFFASE().getPkVal());
	            // Receives accID rather than the original action key, so it can be zero for
	            // conditions whose type is not 'A'; the same TpoPK is then passed to
	            // acc.setREFACCION.
	            idAccion.setPkVal(accID);
	            acc.setREFACCION(idAccion);
	        }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            // Releases the second statement and the result set; the first pair was already closed
            // above.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        // Runs after the try block, so the resulting keys are logged only on success; this call
        // passes no method name, unlike the other log calls.
        if (log.isDebugEnabled()) {
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idTipDoc : ").append(idTipDoc);
            strOut.append(" idDefProc : ").append(idDefProc);
            strOut.append(" idFase : ").append(idFase);
            strOut.append(" idAccion : ").append(idAccion);
            log.debug(strOut.toString());
        }

    }//insertarAccionDocumentoPermitido

    /**
     * Permite modificar una acción permitida para un tipo de documento y tipo de evolución y una fase
     * @param accionDocPerDefProc TrAccionDocumentoPermitido Acción del documento permitido para un tipo de evolución y una fase.
     * @throws TrException Excepción producida al modificar los datos en la BD.
     * @return int Número de registros que han sido afectados.
     *
     */
    public int modificarAccionDocumentoPermitido(TrAccionDocumentoPermitido accionDocPerDefProc) throws TrException{

    	// Same connection guard as the insert, so a null Conexion is reported before any SQL is
    	// built.
    	if (conexion == null) {
    		throw new TrException("Se ha perdido la conexión");
    	}
       	
        // Stays at zero if the UPDATE throws, but in that case the TrException is raised and the
        // value is never returned.
        int n = 0;
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        //Escritura para el debug
        final String METHOD_NAME = "modificarAccionDocumentoPermitido(TrAccionDocumentoPermitido)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("accionDocPerDefProc : ").append(accionDocPerDefProc);
            log.info(sb.toString(), METHOD_NAME);
        }        
        
        try{
            // Updates only the five data columns; the four key columns locate the row and cannot
            // be changed through this method.
            StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_DOCPERTIPEVOS ");
            query.append("SET T_MENSAJE_OK = ?, ");
            query.append("T_MENSAJE_NO_OK = ?, ");
            query.append("L_VALIDA = ?, ");
            query.append("V_MOSTRAR_MSJ = ?, ");
            query.append("V_COMPROBAR = ? ");
            query.append("WHERE DXTE_X_TIDO = ? ");
            query.append("AND DXTE_X_TIEV = ? ");
            query.append("AND DXTE_X_FASE = ? ");
            query.append("AND COAC_X_COAC = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setString(1, accionDocPerDefProc.getMENSAJEOK());
            pstmt.setString(2, accionDocPerDefProc.getMENSAJENOOK());
            // Same three fallbacks as the insert ("S", "A", "T"), keeping updated rows consistent
            // with newly inserted ones.
            pstmt.setString(3, TrUtil.comprobarNulo(accionDocPerDefProc.getVALIDA(),"S"));
            pstmt.setString(4, TrUtil.comprobarNulo(accionDocPerDefProc.getMOSTRARMSJ(),"A"));
            pstmt.setString(5, TrUtil.comprobarNulo(accionDocPerDefProc.getCOMPROBAR(),"T"));
            pstmt.setBigDecimal(6, accionDocPerDefProc.getTIPODOC().getREFTIPODOC().getPkVal());
            pstmt.setBigDecimal(7, accionDocPerDefProc.getDEFPROC().getREFDEFPROC().getPkVal());
            pstmt.setBigDecimal(8, accionDocPerDefProc.getFASE().getREFFASE().getPkVal());
            // Uses the action key exactly as held in the object; a row that the insert stored with
            // action key zero is only matched if this object carries zero as well.
            pstmt.setBigDecimal(9, accionDocPerDefProc.getACCION().getREFACCION().getPkVal());
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            // Returns zero when no row has all four key values, so callers must check the count to
            // detect a missing row.
            n = pstmt.executeUpdate();
            pstmt.close();
        }catch(Exception ex){
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            // Only a statement is open in this method, so null is passed for the result set.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        return n;
    }//modificarAccionDocumentoPermitido

    /**
    * Permite eliminar una acción permitida para un tipo de documento y tipo de evolución y una fase
    * @param idTipDoc TpoPK
    * @param idDefProc TpoPK
    * @param idFase TpoPK
    * @param idAccion TpoPK
    * @throws TrException Excepción producida al eliminar los datos en la BD.
    * @return int Número de registros que fueron afectados.
    *
    */
    public int eliminarAccionDocumentoPermitido(TpoPK idTipDoc, TpoPK idDefProc, TpoPK idFase, TpoPK idAccion) throws TrException {

    	if (conexion == null) {
    		throw new TrException("Se ha perdido la conexión");
    	}
       	
        // Returned as is; zero means no row matched the four keys.
        int n = 0;
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        //Escritura para el debug
        final String METHOD_NAME = "eliminarAccionDocumentoPermitido(TpoPK, TpoPK, TpoPK, TpoPK)";
        // All four keys are logged at info level before the DELETE runs.
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipDoc : ").append(idTipDoc);
            sb.append(" idDefProc : ").append(idDefProc);
            sb.append(" idFase : ").append(idFase);
            sb.append(" idAccion : ").append(idAccion);
            log.info(sb.toString(), METHOD_NAME);
        }        
        
        try{
	        // Deletes by the full four-column key, so at most the rows sharing exactly that
	        // combination are removed.
	        StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_DOCPERTIPEVOS ");
	        query.append("WHERE DXTE_X_TIDO = ? ");
	        query.append("AND DXTE_X_TIEV = ? ");
	        query.append("AND DXTE_X_FASE = ? ");
	        query.append("AND COAC_X_COAC = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	        // The keys are read directly with getPkVal; a null TpoPK raises a NullPointerException
	        // inside the try, which is wrapped into TrException.
	        pstmt.setBigDecimal(1, idTipDoc.getPkVal());
	        pstmt.setBigDecimal(2, idDefProc.getPkVal());
	        pstmt.setBigDecimal(3, idFase.getPkVal());
	        pstmt.setBigDecimal(4, idAccion.getPkVal());
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
	        // The statement is closed right after running and again handed to cerrarRecursos in
	        // finally.
	        n = pstmt.executeUpdate();
	        pstmt.close();
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        return n;
    }//eliminarAccionDocumentoPermitido

    /**
     * Permite obtener las acciones permitidas para un tipo de documento, un tipo de evolución y una fase
     * @param idTipDoc TpoPK
     * @param idDefProc TpoPK
     * @param idFase TpoPK
     * @param idAccion TpoPK
     * @param where ClausulaWhere Cláusula WHERE con los elementos por los cuales se va a filtrar.
     * @param orderBy ClausulaOrderBy Cláusula ORDER BY con los elementos por los cuales se va a ordenar.
     * @throws TrException Excepción producida al obtener los datos de la BD.
     * @return TrAccionDocumentoPermitido[] Array de acciones permitidas para un tipo de documento.
     *
     */
    public TrAccionDocumentoPermitido[] obtenerAccionDocumentoPermitido(TpoPK idTipDoc, TpoPK idDefProc, TpoPK idFase, TpoPK idAccion, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{

    	// Same connection guard as the other methods.
    	if (conexion == null) {
    		throw new TrException("Se ha perdido la conexión");
    	}    	   	

        Connection conn     = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet   rs     = null;
        // A raw list collects one TrAccionDocumentoPermitido per row and is converted into the
        // typed array after the loop.
        ArrayList   lst     = new ArrayList();
        String strWhere     = "";
        String strOrderBy   = "";
        TrAccionDocumentoPermitido[] arrayAcc = null;
        // A null key is replaced by a new TpoPK(), so getPkVal below yields that object's default
        // value; when it is SQL NULL, the paired "? IS NULL" test turns that filter off.
        if (idTipDoc == null) idTipDoc = new TpoPK();
        if (idDefProc == null) idDefProc = new TpoPK();
        if (idFase == null) idFase = new TpoPK();
        if (idAccion == null) idAccion = new TpoPK();
        
        //Escritura para el debug
        final String METHOD_NAME = "obtenerAccionDocumentoPermitido(TpoPK, TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipDoc : ").append(idTipDoc);
            sb.append(" idDefProc : ").append(idDefProc);
            sb.append(" idFase : ").append(idFase);
            sb.append(" idAccion : ").append(idAccion);
            log.info(sb.toString(), METHOD_NAME);
        }        

        try {
            //Generamos los String con los datos del filtrado y la ordenación.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }

            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }

            //Comenzamos a generar la query y a montar la condición WHERE de la query
            StringBuffer query = new StringBuffer("SELECT TR_CONDACC_X_DOCPERTIPEVOS.DXTE_X_TIDO, ");
            query.append("TR_CONDACC_X_DOCPERTIPEVOS.DXTE_X_TIEV, ");
            query.append("TR_CONDACC_X_DOCPERTIPEVOS.DXTE_X_FASE, ");
            query.append("TR_CONDACC_X_DOCPERTIPEVOS.COAC_X_COAC, ");
            query.append("TR_CONDACC_X_DOCPERTIPEVOS.T_MENSAJE_OK, ");
            query.append("TR_CONDACC_X_DOCPERTIPEVOS.T_MENSAJE_NO_OK, ");
            query.append("TR_CONDACC_X_DOCPERTIPEVOS.L_VALIDA, ");
            query.append("TR_CONDACC_X_DOCPERTIPEVOS.V_MOSTRAR_MSJ, ");
            query.append("TR_CONDACC_X_DOCPERTIPEVOS.V_COMPROBAR, ");
            query.append("TR_TIPOS_DOCUMENTOS.C_NOMBRE as NOMBTIPODOC, ");
            query.append("TR_TIPOS_DOCUMENTOS.D_DESCRIPCION as DESCTIPODOC, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_FECHA_FIRMA, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_MULTIPLE, ");
            query.append("TR_TIPOS_DOCUMENTOS.PLAN_X_PLAN, ");
            query.append("TR_TIPOS_DOCUMENTOS.STMA_X_STMA as STMATIPODOC, ");
            query.append("TR_TIPOS_DOCUMENTOS.T_AUXILIAR, ");
            query.append("TR_TIPOS_DOCUMENTOS.T_ETIQUETA, ");
            query.append("TR_TIPOS_DOCUMENTOS.V_ENT_SAL, ");
            query.append("TR_TIPOS_DOCUMENTOS.V_INC_GEN, ");
            query.append("TR_TIPOS_EVOLUCIONES.C_ABREVIATURA, ");
            query.append("TR_TIPOS_EVOLUCIONES.D_DESCRIPCION as DESCTIPEVOL, ");
            query.append("TR_TIPOS_EVOLUCIONES.STMA_X_STMA as STMATIPEVOL, ");
            query.append("TR_FASES.D_DESCRIPCION as DESCFASE, ");
            query.append("TR_FASES.META_X_META, ");
            query.append("TR_FASES.N_ORDEN, ");
            query.append("TR_FASES.STMA_X_STMA as STMAFASE, ");
            query.append("TR_FASES.TIEV_X_TIEV, ");
            query.append("TR_FASES.C_NOMBRE as NOMBFASE, ");
            query.append("TR_CONDICIONES_ACCIONES.C_NOMBRE as NOMBACC, ");
            query.append("TR_CONDICIONES_ACCIONES.D_DESCRIPCION as DESCACC, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_FECHA, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_DOCPER, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_EXP, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_EXPXFAS, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TIPEVO, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TRAN, ");
            query.append("TR_CONDICIONES_ACCIONES.STMA_X_STMA as STMAACC ");
            query.append("FROM TR_CONDACC_X_DOCPERTIPEVOS, ");
            query.append("TR_TIPOS_DOCUMENTOS, ");
            query.append("TR_TIPOS_EVOLUCIONES, ");
            query.append("TR_FASES, ");
            query.append("TR_CONDICIONES_ACCIONES ");
            // The generated filter goes straight after the FROM list; when it is empty, " WHERE "
            // opens the fixed conditions, otherwise " AND " joins them, so a non-empty fragment
            // must already contain its own WHERE.
            query.append(strWhere);
            query.append(strWhere.equals("")?" WHERE ":" AND ");
            // Each optional key filter has two placeholders bound to the same value. For example,
            // with idFase holding 7, parameters 5 and 6 are both 7 and only DXTE_X_FASE 7 passes;
            // with a null value the "? IS NULL" half is true for every row.
            query.append("(TR_CONDACC_X_DOCPERTIPEVOS.DXTE_X_TIDO = ? OR ? IS NULL) ");
            query.append("AND (TR_CONDACC_X_DOCPERTIPEVOS.DXTE_X_TIEV = ? OR ? IS NULL) ");
            query.append("AND (TR_CONDACC_X_DOCPERTIPEVOS.DXTE_X_FASE = ? OR ? IS NULL) ");
            query.append("AND (TR_CONDACC_X_DOCPERTIPEVOS.COAC_X_COAC = ? OR ? IS NULL) ");
            // Implicit inner joins: a row whose document type, evolution type, phase or condition
            // has no matching parent row is left out of the result.
            query.append("AND TR_CONDACC_X_DOCPERTIPEVOS.DXTE_X_TIDO = TR_TIPOS_DOCUMENTOS.X_TIDO ");
            query.append("AND TR_CONDACC_X_DOCPERTIPEVOS.DXTE_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
            query.append("AND TR_CONDACC_X_DOCPERTIPEVOS.DXTE_X_FASE = TR_FASES.X_FASE ");
            query.append("AND TR_CONDACC_X_DOCPERTIPEVOS.COAC_X_COAC = TR_CONDICIONES_ACCIONES.X_COAC ");
            // Only conditions of type 'A' are returned, matching the check the insert makes before
            // storing the real action key.
            query.append("AND TR_CONDICIONES_ACCIONES.V_TIPO = 'A' ");
            // The ORDER BY fragment comes last, after all fixed conditions.
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // The binding order must follow the placeholder order in the text: two slots each for
            // document type, evolution type, phase and action.
            pstmt.setBigDecimal(1, idTipDoc.getPkVal());
            pstmt.setBigDecimal(2, idTipDoc.getPkVal());
            pstmt.setBigDecimal(3, idDefProc.getPkVal());
            pstmt.setBigDecimal(4, idDefProc.getPkVal());
            pstmt.setBigDecimal(5, idFase.getPkVal());
            pstmt.setBigDecimal(6, idFase.getPkVal());
            pstmt.setBigDecimal(7, idAccion.getPkVal());
            pstmt.setBigDecimal(8, idAccion.getPkVal());
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            
            //Ejecutamos la query
            rs = pstmt.executeQuery();

            // Each row builds fresh nested objects (document type, evolution type, phase, action),
            // so no entries in the returned array share instances.
            while (rs.next()) {
                //Pasamos los datos de la query a un objeto
                TrAccionDocumentoPermitido accDocPer = new TrAccionDocumentoPermitido();

                //Asignamos los datos correspondientes al tipo de documento
                TrTipoDocumento tipDoc = new TrTipoDocumento();
                // Keys that may be NULL in the database are still wrapped in a new TpoPK, so the
                // nested references are never null even when the value is.
                tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("DXTE_X_TIDO")));
                tipDoc.setNOMBRE(rs.getString("NOMBTIPODOC"));
                tipDoc.setDESCRIPCION(rs.getString("DESCTIPODOC"));
                tipDoc.setFECHAFIRMA(rs.getString("L_FECHA_FIRMA"));
                tipDoc.setMULTIPLE(rs.getString("L_MULTIPLE"));
                tipDoc.setREFPLANTILLA(new TpoPK(rs.getBigDecimal("PLAN_X_PLAN")));
                tipDoc.setREFSTMA(new TpoPK(rs.getBigDecimal("STMATIPODOC")));
                tipDoc.setTEXTOAUXILIAR(rs.getString("T_AUXILIAR"));
                tipDoc.setETIQUETA(rs.getString("T_ETIQUETA"));
                tipDoc.setENTRADASALIDA(rs.getString("V_ENT_SAL"));
                tipDoc.setINCGEN(rs.getString("V_INC_GEN"));

                accDocPer.setTIPODOC(tipDoc);

                //Asignamos los datos correspondientes al tipo de evolución del documento
                TrDefProcedimiento defProc = new TrDefProcedimiento();
                defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("DXTE_X_TIEV")));
                defProc.setABREVIATURA(rs.getString("C_ABREVIATURA"));
                defProc.setDESCRIPCION(rs.getString("DESCTIPEVOL"));
                defProc.setREFSTMA(new TpoPK(rs.getBigDecimal("STMATIPEVOL")));

                accDocPer.setDEFPROC(defProc);

                //Asignamos los datos correspondientes a la fase del documento
                TrFase fase = new TrFase();
                fase.setREFFASE(new TpoPK(rs.getBigDecimal("DXTE_X_FASE")));
                fase.setDESCRIPCION(rs.getString("DESCFASE"));
                fase.setREFMETAFASE(new TpoPK(rs.getBigDecimal("META_X_META")));
                // A NULL N_ORDEN leaves the phase order unset; otherwise intValue drops any
                // fraction, so 2.9 becomes 2.
                BigDecimal orden = rs.getBigDecimal("N_ORDEN");
                if (orden != null) 
                	fase.setORDEN(new Integer(orden.intValue()));
                fase.setREFSTMA(new TpoPK(rs.getBigDecimal("STMAFASE")));
                // The phase's own evolution type comes from TR_FASES.TIEV_X_TIEV, which may differ
                // from DXTE_X_TIEV of the linking row because the query does not compare them.
                fase.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
                fase.setNOMBRE(rs.getString("NOMBFASE"));

                accDocPer.setFASE(fase);

                //Asignamos los datos correspondientes a la acción
                TrAccion acc = new TrAccion();
                acc.setREFACCION(new TpoPK(rs.getBigDecimal("COAC_X_COAC")));
                acc.setNOMBRE(rs.getString("NOMBACC"));
                acc.setDESCRIPCION(rs.getString("DESCACC"));
                acc.setPARAMFECHA(rs.getString("L_PARAM_FECHA"));
                acc.setPARAMREFDOCPER(rs.getString("L_PARAM_REF_DOCPER"));
                acc.setPARAMREFEXP(rs.getString("L_PARAM_REF_EXP"));
                acc.setPARAMREFEXPXFAS(rs.getString("L_PARAM_REF_EXPXFAS"));
                // The column L_PARAM_REF_TIPEVO fills PARAMREFDEFPROC, following the same mapping
                // as evolution type to DEFPROC used above.
                acc.setPARAMREFDEFPROC(rs.getString("L_PARAM_REF_TIPEVO"));
                acc.setPARAMREFTRAN(rs.getString("L_PARAM_REF_TRAN"));
                acc.setREFSTMA(new TpoPK(rs.getBigDecimal("STMAACC")));

                accDocPer.setACCION(acc);

                //Asignamos el resto de los atributos:
                accDocPer.setMENSAJEOK(rs.getString("T_MENSAJE_OK"));
                // The three flags are returned as stored, with no fallback applied when reading.
                accDocPer.setMENSAJENOOK(rs.getString("T_MENSAJE_NO_OK"));
                accDocPer.setVALIDA(rs.getString("L_VALIDA"));
                accDocPer.setMOSTRARMSJ(rs.getString("V_MOSTRAR_MSJ"));
                accDocPer.setCOMPROBAR(rs.getString("V_COMPROBAR"));

                //Añadimos el elemento a la lista de resultados
                lst.add(accDocPer);
            }//while

            //Cerramos ResultSet y Statement
            rs.close();
            // The statement is closed here, and again passed to cerrarRecursos in finally together
            // with the result set.
            pstmt.close();

            //Convertimos la lista en un array para devolverla
            arrayAcc = new TrAccionDocumentoPermitido[lst.size()];
            // With no matching rows the result is an empty array, not null; null is returned only
            // if an exception occurs, and in that case a TrException is thrown instead.
            arrayAcc = (TrAccionDocumentoPermitido[]) lst.toArray(arrayAcc);
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            // The ResultSet and statement are handed to cerrarRecursos on both success and
            // failure.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        //Devolvemos los datos recuperados de la BD
        return arrayAcc;
    }//obtenerAccionDocumentoPermitido
}//TrAccionDocumentoPermitidoDAO
