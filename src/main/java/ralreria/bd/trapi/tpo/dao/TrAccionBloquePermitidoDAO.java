/*
 * Reads and writes rows of TR_CONDACC_X_BLOQPERTIPEVOS, the table that links a condition/action
 * (COAC_X_COAC) to an allowed block (BXTE_X_BLPE) and an evolution type (BXTE_X_TIEV). Every
 * method uses the Conexion given to the constructor, builds a PreparedStatement through TrUtil,
 * and closes its statements and result sets but never the connection itself. Update and delete
 * find a row by the three keys. Insert first looks up the condition's V_TIPO to decide which
 * action key it stores. The query joins four tables and returns full action data. Any exception is
 * logged and rethrown as TrException carrying only its message.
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
import ralreria.bd.trapi.tpo.TrAccionBloquePermitido;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO que se encarga, utilizando una conexion con la base de datos, de insertar, actualizar,
 * eliminar y obtener informacion sobre acciones de bloques permitidos. 
 * 
 */
public final class TrAccionBloquePermitidoDAO implements Serializable {
	/** Conexion con la base de datos */
    private Conexion conexion = null;
    /** Objeto para loguear*/
    private Log log = new Log(this.getClass().getName());
    
    /**
     * Constructor por conexion para TrAccionBloquePermitidoDAO
     * @param _conexion conexion con la base de datos
     */
    public TrAccionBloquePermitidoDAO(Conexion _conexion) {
        // The connection may be null; each method checks it before use and throws TrException("Se
        // ha perdido la conexión") instead of failing later with a NullPointerException.
        conexion = _conexion;
    }
    
    /**
     * Metodo para insertar una accion para un bloque permitido.
     * idAccion, idDefProc, idBlqPer como parametros de salida.
     * @param acc acción a insertar.
     * @param idAccion identificador de la acción en la tabla.
     * @param idDefProc identificador del tipo evolucion en la tabla.
     * @param idBlqPer identificador del bloque permitido en la tabla.
     * @throws TrException si se ha perdido la conexion o falla la insercion
     */
    public void insertarAccionBloquePermitido(TrAccionBloquePermitido acc, TpoPK idAccion, TpoPK idDefProc, TpoPK idBlqPer) throws TrException {
    	// Checked before the out-parameters are touched, so on a lost connection the caller's
    	// TpoPK values stay unchanged.
    	if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        // Only the JDBC connection is taken from the wrapper; committing and closing it are left
        // to whoever owns the Conexion.
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        BigDecimal accID = null;
        String tipo = null;
        
        // METHOD_NAME is the tag passed with every log line in this method.
        final String METHOD_NAME = "insertarAccionBloquePermitido(TrAccionBloquePermitido, TpoPK, TpoPK, TpoPK)";
        if (log.isInfoEnabled()) {
        	log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        	StringBuffer sb = new StringBuffer("Parámetros :: ");
        	sb.append("acc : ").append(acc);

            log.info(sb.toString(), METHOD_NAME);
        }
        
        // Valores por defecto
        idAccion.setPkVal(BigDecimal.valueOf(0));
        // With idAccion on the line above, the three output keys start at zero, so a caller sees 0
        // in all of them when the insert affects no rows.
        idDefProc.setPkVal(BigDecimal.valueOf(0));
        idBlqPer.setPkVal(BigDecimal.valueOf(0));
        
        // The key from the action is the default; the V_TIPO lookup below may replace it with 0.
        accID = acc.getACCION().getREFACCION().getPkVal();
        
        try {
        	// Comprobamos si la condicion es de tipo Accion
        	StringBuffer queryAcc = new StringBuffer("SELECT V_TIPO ");
        	queryAcc.append("FROM TR_CONDICIONES_ACCIONES ");
        	queryAcc.append("WHERE X_COAC = ?");
        	// The debug flag passed here goes with the later debug branch, which casts the
        	// statement to LoggableStatement to log the SQL with its bound values.
        	pstmt = TrUtil.createPreparedStatement(conn, queryAcc, log.isDebugEnabled());
        	pstmt.setBigDecimal(1, acc.getACCION().getREFACCION().getPkVal());
        
	        if (log.isDebugEnabled()) {
	            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
	        }
	        
	        rs = pstmt.executeQuery();
	        // If the condition has no row, tipo stays null and the original action key is kept.
	        if(rs.next()){
	        	tipo = rs.getString("V_TIPO");
	        	if (log.isDebugEnabled())
	        		log.debug("tipo : " + tipo, METHOD_NAME);
	        }
	        
	        // Closed here because pstmt and rs are reassigned for the insert, and the finally
	        // block only closes the last objects assigned.
	        rs.close();
	        pstmt.close();
        	
	        // For example, V_TIPO "C" makes the link store action key 0; V_TIPO "A" or a missing
	        // row keeps the key taken from acc.
	        if (tipo != null && !tipo.equals("A"))
	        	accID = BigDecimal.valueOf(0);
	        
        	// Eleven columns are written, bound in the order listed: three keys, phase, start and
        	// end block, two messages and three flags.
        	StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_BLOQPERTIPEVOS ");
            query.append("(COAC_X_COAC, BXTE_X_TIEV, BXTE_X_BLPE, ");
            query.append("BXTE_X_FASE, BXTE_X_BLOQ_INI, BXTE_X_BLOQ_FIN, ");
            query.append("T_MENSAJE_OK, T_MENSAJE_NO_OK, ");
            query.append(" L_VALIDA, V_MOSTRAR_MSJ, V_COMPROBAR) ");
            query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?) ");
            
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, accID);
            pstmt.setBigDecimal(2, acc.getDEFPROC().getREFDEFPROC().getPkVal());
            pstmt.setBigDecimal(3, acc.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
            pstmt.setBigDecimal(4, acc.getBLOQUEPER().getFASE().getREFFASE().getPkVal());
            
	        // The start block is optional and is written as SQL NULL when it or its reference is
	        // absent. The end block, phase and key references are read without checks, so a
	        // missing one raises a NullPointerException that the catch turns into TrException.
	        if (acc.getBLOQUEPER().getBLOQUEINI() == null || acc.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() == null) 
	        	pstmt.setBigDecimal(5, null);
	        else 
	        	pstmt.setBigDecimal(5, acc.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().getPkVal());
            
            pstmt.setBigDecimal(6, acc.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().getPkVal());
            pstmt.setString(7, acc.getMENSAJEOK());
            pstmt.setString(8, acc.getMENSAJENOOK());
            // When VALIDA, MOSTRARMSJ or COMPROBAR are null, the second argument of comprobarNulo
            // supplies the value: S, A and I. The update applies the same defaults.
            pstmt.setString(9, TrUtil.comprobarNulo(acc.getVALIDA(),"S"));
            pstmt.setString(10, TrUtil.comprobarNulo(acc.getMOSTRARMSJ(),"A"));
            pstmt.setString(11, TrUtil.comprobarNulo(acc.getCOMPROBAR(),"I"));
            
	        if (log.isDebugEnabled()) {
	            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
	        }
	        
	        int n = pstmt.executeUpdate();
	        pstmt.close();
	        
	        // The output keys are filled only after a row is really inserted. idAccion gets accID,
	        // which is 0 for non-action conditions. acc then holds that same TpoPK instance, so
	        // later changes to idAccion also show in acc.
	        if (n > 0) {
	        	idAccion.setPkVal(accID);
	        	idDefProc.setPkVal(acc.getDEFPROC().getREFDEFPROC().getPkVal());
	        	idBlqPer.setPkVal(acc.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
	        	acc.setREFACCION(idAccion);
	        }
        } catch (Exception ex) {
        	// This catches runtime exceptions as well as SQLException. The original exception is
        	// only logged; the new TrException keeps just its message.
        	if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            // Covers the path where an exception skips the explicit close calls above.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
        
        // Logs the output keys after the insert, whether they were filled or left at zero.
        if (log.isDebugEnabled()) {
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idAccion : ").append(idAccion);
            strOut.append(" idDefProc : ").append(idDefProc);
            strOut.append(" idBlqPer : ").append(idBlqPer);

            log.debug(strOut.toString());
        }
    	
    }
    
    
    /**
     * Metodo para modificar la accion de un bloque permitido
     * @param accion accion a modificar
     * @return numero de filas modificadas
     * @throws TrException si se ha perdido la conexion o falla la modificacion
     */
    public int modificarAccionBloquePermitido(TrAccionBloquePermitido accion) throws TrException {
        // Same connection guard as the insert.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "modificarAccionBloquePermitido(TrAccionBloquePermitido)";
        if (log.isInfoEnabled()) {
        	log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        	StringBuffer sb = new StringBuffer("Parámetros :: ");
        	sb.append("accion : ").append(accion);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        try {
        	// Only phase, blocks, flags and messages change. The three key columns identify the
        	// row in the WHERE clause and are never updated.
        	StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_BLOQPERTIPEVOS ");
            query.append("SET BXTE_X_FASE = ?, ");
            query.append("BXTE_X_BLOQ_INI = ?, ");
            query.append("BXTE_X_BLOQ_FIN = ?, ");
            query.append("L_VALIDA = ?, ");
            query.append("V_COMPROBAR = ?, ");
            query.append("V_MOSTRAR_MSJ = ?, ");
            query.append("T_MENSAJE_OK = ?, ");
            query.append("T_MENSAJE_NO_OK = ? ");
            query.append("WHERE BXTE_X_BLPE = ? ");
            query.append("AND BXTE_X_TIEV = ? ");
            query.append("AND COAC_X_COAC = ?");
            
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBigDecimal(1, accion.getBLOQUEPER().getFASE().getREFFASE().getPkVal());
            
            // Same null handling for the start block as the insert: an absent start block clears
            // BXTE_X_BLOQ_INI to NULL.
            if (accion.getBLOQUEPER().getBLOQUEINI() == null || accion.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() == null) {
    			pstmt.setBigDecimal(2, null);
    		} else {
    			pstmt.setBigDecimal(2, accion.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().getPkVal());
    		}
            
            pstmt.setBigDecimal(3, accion.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().getPkVal());
            // Binding follows the SET order, so COMPROBAR (5) comes before MOSTRARMSJ (6), the
            // reverse of the insert; the defaults are the same.
            pstmt.setString(4, TrUtil.comprobarNulo(accion.getVALIDA(),"S"));
            pstmt.setString(5, TrUtil.comprobarNulo(accion.getCOMPROBAR(),"I"));
            pstmt.setString(6, TrUtil.comprobarNulo(accion.getMOSTRARMSJ(),"A"));
            pstmt.setString(7, accion.getMENSAJEOK());
            pstmt.setString(8, accion.getMENSAJENOOK());
            // The action key is taken straight from the action object. Unlike the insert, there is
            // no V_TIPO lookup here.
            pstmt.setBigDecimal(9, accion.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
            pstmt.setBigDecimal(10, accion.getDEFPROC().getREFDEFPROC().getPkVal());
            pstmt.setBigDecimal(11, accion.getACCION().getREFACCION().getPkVal());

            
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            
            int n = pstmt.executeUpdate();
            pstmt.close();
            
            // Returns 0 when no row has this key triple; no exception is raised in that case.
            return n;
        } catch (Exception ex) {
        	if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            // No result set is used, so only the statement is passed for closing.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }
    
    /**
     * Metodo para eliminar una accion de un bloque permitido
     * @param idAccion identificador de la accion a eliminar
     * @param idDefProc identificador del tipo evolucion
     * @param idBlqPer identificador del bloque permitido
     * @return numero de filas eliminadas
     * @throws TrException si se ha perdido la conexion o falla la eliminacion
     */
    public int eliminarAccionBloquePermitido(TpoPK idAccion, TpoPK idDefProc, TpoPK idBlqPer) throws TrException {

        // Same connection guard; the key arguments themselves are not null-checked, and a null one
        // ends as TrException through the catch.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "eliminarAccionBloquePermitido(TpoPK, TpoPK, TpoPK)";
        if (log.isInfoEnabled()) {
        	log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        	StringBuffer sb = new StringBuffer("Parámetros :: ");
        	sb.append("idAccion : ").append(idAccion);
        	sb.append(" idDefProc : ").append(idDefProc);
        	sb.append(" idBlqPer : ").append(idBlqPer);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        try {
        	// Deletes at most the rows matching all three keys; none of the keys acts as a
        	// wildcard here, unlike the query below.
        	StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_BLOQPERTIPEVOS ");
            query.append("WHERE BXTE_X_BLPE = ? ");
            query.append("AND BXTE_X_TIEV = ? ");
            query.append("AND COAC_X_COAC = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // The binding order block, evolution type, action follows the WHERE clause, not the
            // order of the parameters.
            pstmt.setBigDecimal(1, idBlqPer.getPkVal());
            pstmt.setBigDecimal(2, idDefProc.getPkVal());
            pstmt.setBigDecimal(3, idAccion.getPkVal());
 
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            
            int n = pstmt.executeUpdate();
            pstmt.close();
            
            // Returns 0 when nothing matched.
            return n;
        } catch (Exception ex) {
        	if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }
    
    /**
     * Metodo para obtener una serie de acciones permitidas de los bloques.
     * @param idAccion identificador de la accion a obtener
     * @param idDefProc identificador del tipo evolucion
     * @param idBlqPer identificador del bloque permitido
     * @param where la cláusula where para la condición.
     * @param orderBy sentencia orderBy.
     * @return array de acciones de bloques permitidos.
     * @throws TrException si se ha perdido la conexion o falla la consulta
     */
    public TrAccionBloquePermitido[] obtenerAccionBloquePermitido(TpoPK idAccion, TpoPK idDefProc, TpoPK idBlqPer,
    		ClausulaWhere where, ClausulaOrderBy orderBy)
    throws TrException {
        // Same connection guard as the other methods.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrAccionBloquePermitido accBloque = null;
        TrAccion accion = null;
        TrAccionBloquePermitido[] arrayAcc = null;
        
        // A null argument is replaced by a new TpoPK so getPkVal can be called when binding;
        // whatever that key holds then drives the "? IS NULL" filter below.
        if (idAccion == null) idAccion = new TpoPK();
        if (idDefProc == null) idDefProc = new TpoPK();
        if (idBlqPer == null) idBlqPer = new TpoPK();

        
        final String METHOD_NAME = "obtenerAccionBloquePermitido(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
        	log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        	StringBuffer sb = new StringBuffer("Parámetros :: ");
        	sb.append("idAccion : ").append(idAccion);
        	sb.append(" idDefProc : ").append(idDefProc);
        	sb.append(" idBlqPer : ").append(idBlqPer);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
        	strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) 
            	log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            
            // The ORDER BY text is appended last, after all join and key filters.
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) 
            	log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

            // Columns come from the link table and TR_CONDICIONES_ACCIONES only.
            // TR_BLOQUES_PERMITIDOS and TR_TIPOS_EVOLUCIONES are joined without reading columns,
            // so they only limit rows to links whose block and evolution type exist.
            StringBuffer query = new StringBuffer("SELECT TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_FASE, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLOQ_INI, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLOQ_FIN, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.L_VALIDA, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.V_COMPROBAR, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.V_MOSTRAR_MSJ, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.T_MENSAJE_OK, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.T_MENSAJE_NO_OK, ");
            query.append("TR_CONDICIONES_ACCIONES.X_COAC, ");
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
            query.append("TR_CONDICIONES_ACCIONES.T_NOMB_FUNCION ");
            query.append("FROM TR_CONDACC_X_BLOQPERTIPEVOS, ");
            query.append("TR_CONDICIONES_ACCIONES, ");
            query.append("TR_BLOQUES_PERMITIDOS, ");
            query.append("TR_TIPOS_EVOLUCIONES\t");
            query.append(strWhere);
            // For example, an empty strWhere gives "... TR_TIPOS_EVOLUCIONES\t WHERE
            // TR_CONDACC..." and a strWhere of " WHERE X = 1" gives "... WHERE X = 1 AND
            // TR_CONDACC...".
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC = TR_CONDICIONES_ACCIONES.X_COAC ");
            query.append("AND TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
            query.append("AND TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE = TR_BLOQUES_PERMITIDOS.X_BLPE ");
            // Only conditions of type A are returned, the same type the insert checks before
            // storing the action key.
            query.append("AND TR_CONDICIONES_ACCIONES.V_TIPO = 'A' ");
            // Each optional key filter takes its value twice: a null value makes "? IS NULL" true
            // and turns the filter off.
            query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC = ? OR ? IS NULL) ");
            query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV = ? OR ? IS NULL) ");
            query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE = ? OR ? IS NULL) ");
            query.append(strOrderBy);
            
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Bound in pairs to match the placeholders. For example, action key 5 with the other
            // keys null returns only rows with COAC_X_COAC = 5, for any block and evolution type.
            pstmt.setBigDecimal(1, idAccion.getPkVal());
            pstmt.setBigDecimal(2, idAccion.getPkVal());
            pstmt.setBigDecimal(3, idDefProc.getPkVal());
            pstmt.setBigDecimal(4, idDefProc.getPkVal());
            pstmt.setBigDecimal(5, idBlqPer.getPkVal());
            pstmt.setBigDecimal(6, idBlqPer.getPkVal());
            
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            
            rs = pstmt.executeQuery();
            
            // Each row becomes a new TrAccionBloquePermitido with its TrAccion. Keys are set
            // through the flat REF setters, while insert and update read them through
            // getBLOQUEPER() and getDEFPROC().
            while (rs.next()) {
            	accBloque = new TrAccionBloquePermitido();
            	accBloque.setREFDEFPROC(new TpoPK(rs.getBigDecimal("BXTE_X_TIEV")));
            	accBloque.setREFFASE(new TpoPK(rs.getBigDecimal("BXTE_X_FASE")));
            	// A NULL start block leaves REFBLOQUEINI unset instead of wrapping null in a
            	// TpoPK, the reverse of how insert and update write it.
            	BigDecimal blqIni = rs.getBigDecimal("BXTE_X_BLOQ_INI");
            	if (blqIni != null)
            		accBloque.setREFBLOQUEINI(new TpoPK(blqIni));
            	accBloque.setREFBLOQUEFIN(new TpoPK(rs.getBigDecimal("BXTE_X_BLOQ_FIN")));
            	accBloque.setREFBLOQUEPER(new TpoPK(rs.getBigDecimal("BXTE_X_BLPE")));
            	accBloque.setVALIDA(rs.getString("L_VALIDA"));
            	accBloque.setCOMPROBAR(rs.getString("V_COMPROBAR"));
            	accBloque.setMOSTRARMSJ(rs.getString("V_MOSTRAR_MSJ"));
            	accBloque.setMENSAJEOK(rs.getString("T_MENSAJE_OK"));
            	accBloque.setMENSAJENOOK(rs.getString("T_MENSAJE_NO_OK"));
            	
            	// Restauramos el objeto TrAccion
            	accion = new TrAccion();
            	accion.setREFACCION(new TpoPK(rs.getBigDecimal("X_COAC")));
            	accion.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
            	accion.setNOMBRE(rs.getString("C_NOMBRE"));
            	accion.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
            	accion.setPARAMREFEXP(rs.getString("L_PARAM_REF_EXP"));
            	accion.setPARAMREFTRAN(rs.getString("L_PARAM_REF_TRAN"));
            	accion.setPARAMREFDOCPER(rs.getString("L_PARAM_REF_DOCPER"));
            	accion.setPARAMREFEXPXFAS(rs.getString("L_PARAM_REF_EXPXFAS"));
            	// The column L_PARAM_REF_TIPEVO feeds the PARAMREFDEFPROC property; the names
            	// differ but hold the same flag.
            	accion.setPARAMREFDEFPROC(rs.getString("L_PARAM_REF_TIPEVO"));
            	accion.setPARAMFECHA(rs.getString("L_PARAM_FECHA"));
            	accion.setPARAMUSUARIO(rs.getString("L_PARAM_USUARIO"));
            	accion.setPARAMREFFASE(rs.getString("L_PARAM_REF_FASE"));
            	accion.setPARAMREFTIPODOC(rs.getString("L_PARAM_REF_TIPDOC"));
            	accion.setIMPLEMENTACION(rs.getString("V_IMPLEMENTACION"));
            	accion.setPAQUETE(rs.getString("T_PAQUETE"));
            	accion.setNOMBFUNCION(rs.getString("T_NOMB_FUNCION"));
            	
            	accBloque.setACCION(accion);
            	
            	lst.add(accBloque);
            }
            
            // Closed here on success; the finally block covers the exception path.
            rs.close();
            pstmt.close();
            
            // An empty result gives an array of length 0, not null. When the method returns, the
            // array is always set, because every failure ends in TrException.
            arrayAcc = new TrAccionBloquePermitido[lst.size()];
            arrayAcc = (TrAccionBloquePermitido[]) lst.toArray(arrayAcc);
        } catch (Exception ex) {
        	if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
        
        return arrayAcc;
    }
}
