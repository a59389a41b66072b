/*
 * Reads and writes rows of TR_CONDACC_X_BLOQPERTIPEVOS, each linking a condition/action
 * (COAC_X_COAC) to an evolution type (BXTE_X_TIEV) and an allowed block (BXTE_X_BLPE), with phase,
 * start and end block, two messages and four flag columns. Every method gets its JDBC connection
 * from the Conexion held since construction, builds a PreparedStatement through TrUtil, logs the
 * bound SQL when debug is on, and logs then rethrows any failure as a TrException. Those three key
 * columns identify a row for update and delete, and the read joins the condition/action table so
 * each result carries its TrCondicionAccion. No method here commits or closes the connection.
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
import ralreria.bd.trapi.tpo.TrCondAccionBloquePermitido;
import ralreria.bd.trapi.tpo.TrCondicionAccion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrCondAccionBloquePermitidoDAO implements Serializable
{
	
	/**
	 * Shared connection wrapper for every method; each one checks it for null first and throws
	 * TrException rather than reaching JDBC without it.
	 */
	private Conexion conexion = null;
	/**
	 * Logger named after this class; info logs the entry parameters, debug logs the final SQL and
	 * the output keys.
	 */
	private Log log = new Log(this.getClass().getName());
	
	/**
	 * The caller owns the Conexion and with it the transaction; this DAO only borrows the
	 * underlying java.sql.Connection per call.
	 */
	public TrCondAccionBloquePermitidoDAO(Conexion _conexion)
	{
		this.conexion = _conexion;
	}
	
	/**
	 * Inserts one row from cond and reports its three key values through the idCond, idDefProc and
	 * idBlqPer holders, which act as output parameters; on success cond also gets idCond as its
	 * REFCONDACC.
	 */
	public void insertarCondAccionBloquePermitido(TrCondAccionBloquePermitido cond, TpoPK idCond, TpoPK idDefProc, TpoPK idBlqPer) throws TrException
	{
		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		java.sql.Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		BigDecimal condID = null;
		String tipo = null;
		
		// Used only as a label in the log calls.
		final String METHOD_NAME = "insertarCondAccionnBloquePermitido(TrCondAccionBloquePermitido, TpoPK, TpoPK, TpoPK)";
		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("cond : ").append(cond);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		
		/** Se inicializan a cero las claves de salida */
		idCond.setPkVal(BigDecimal.valueOf(0));
		// All three output keys are set to zero before anything else, so they read zero until the
		// insert reports at least one affected row.
		idDefProc.setPkVal(BigDecimal.valueOf(0));
		idBlqPer.setPkVal(BigDecimal.valueOf(0));
	
		// The condition/action key comes from the nested TrCondicionAccion, not from cond's own
		// REFCONDACC, which is only written after the insert.
		condID = cond.getCONDACC().getREFCONDACC().getPkVal();
		
		try {
			StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_BLOQPERTIPEVOS ");
			query.append("(COAC_X_COAC, BXTE_X_TIEV, BXTE_X_BLPE, ");
			query.append("BXTE_X_FASE, BXTE_X_BLOQ_INI, BXTE_X_BLOQ_FIN, ");
			query.append("T_MENSAJE_OK, T_MENSAJE_NO_OK, ");
			query.append("L_OBLIGATORIA, L_VALIDA, V_MOSTRAR_MSJ, V_COMPROBAR) ");
			query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?) ");
			pstmt = TrUtil.createPreparedStatement(conn, query , this.log.isDebugEnabled());
			
			// Parameter order follows the column list above: the DEFPROC key goes to BXTE_X_TIEV
			// and the BLOQUEPER key to BXTE_X_BLPE, the same mapping the update, delete and read
			// use.
			pstmt.setBigDecimal(1, condID);
			pstmt.setBigDecimal(2, cond.getDEFPROC().getREFDEFPROC().getPkVal());
			pstmt.setBigDecimal(3, cond.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
			pstmt.setBigDecimal(4, cond.getBLOQUEPER().getFASE().getREFFASE().getPkVal());
			// The start block is optional: when either the block or its reference is absent,
			// BXTE_X_BLOQ_INI is written as SQL NULL. The end block at parameter 6 has no such
			// check.
			if (cond.getBLOQUEPER().getBLOQUEINI() != null && cond.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() != null ) {
				pstmt.setBigDecimal(5, cond.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().getPkVal());
			} else {
				pstmt.setBigDecimal(5, null);
			}
			pstmt.setBigDecimal(6, cond.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().getPkVal());
			pstmt.setString(7, cond.getMENSAJEOK());
			pstmt.setString(8, cond.getMENSAJENOOK());
			pstmt.setString(9, TrUtil.comprobarNulo(cond.getOBLIGATORIA(), "N"));
			pstmt.setString(10, TrUtil.comprobarNulo(cond.getVALIDA(), "S"));
			pstmt.setString(11, TrUtil.comprobarNulo(cond.getMOSTRARMSJ(), "A"));
			pstmt.setString(12, TrUtil.comprobarNulo(cond.getCOMPROBAR(), "I"));
			
			if (this.log.isDebugEnabled()) {
				// The cast works because createPreparedStatement received the same isDebugEnabled
				// flag when the statement was built.
				this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			// Keys are copied to the holders only if a row was written, so with n of 0 the caller
			// still sees the zeros set earlier.
			if (n > 0 ) {
				idCond.setPkVal(condID);
				idDefProc.setPkVal(cond.getDEFPROC().getREFDEFPROC().getPkVal());
				idBlqPer.setPkVal(cond.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
				
				cond.setREFCONDACC(idCond);
			}
			
		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			// Only the message passes into the TrException; the full exception reaches the error
			// log just above.
			throw new TrException(ex.getMessage());
		} finally {
			// Releases the statement on the failure path too; the result set argument is null
			// because an insert opens none.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		
		if (this.log.isDebugEnabled()) {
			StringBuffer strOut = new StringBuffer("return ");
			strOut.append("idCond : ").append(idCond);
			strOut.append(" idDefProc : ").append(idDefProc);
			strOut.append(" idBlqPer : ").append(idBlqPer);
			this.log.debug(strOut.toString());
		}
		
	}

	/**
	 * Rewrites the non-key columns of the row picked by block, evolution type and
	 * condition/action, and returns the JDBC update count, 0 when no row matches.
	 */
	public int modificarCondAccionBloquePermitido(TrCondAccionBloquePermitido cond) throws TrException
	{
		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		java.sql.Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "modificarCondAccionBloquePermitido(TrCondAccionBloquePermitido)";
		
		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("cond : ").append(cond);
			this.log.info(sb.toString(), METHOD_NAME);
		}		

		try {
			StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_BLOQPERTIPEVOS ");
			query.append("SET BXTE_X_FASE = ?, ");
			query.append("BXTE_X_BLOQ_INI = ?, ");
			query.append("BXTE_X_BLOQ_FIN = ?, ");
			query.append("L_OBLIGATORIA = ?, ");
			query.append("L_VALIDA = ?, ");
			query.append("V_COMPROBAR = ?, ");
			query.append("V_MOSTRAR_MSJ = ?, ");
			query.append("T_MENSAJE_OK = ?, ");
			query.append("T_MENSAJE_NO_OK = ? ");
			query.append("WHERE BXTE_X_BLPE = ? ");
			query.append("AND BXTE_X_TIEV = ? ");
			query.append("AND COAC_X_COAC = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
			// Bind order must follow the SET clause, which lists V_COMPROBAR before V_MOSTRAR_MSJ,
			// the reverse of the insert's order; swapping the 6 and 7 bindings would store each
			// flag in the other's column.
			pstmt.setBigDecimal(1, cond.getBLOQUEPER().getFASE().getREFFASE().getPkVal());
			// As in the insert, a missing start block or block reference stores NULL in
			// BXTE_X_BLOQ_INI.
			if (cond.getBLOQUEPER().getBLOQUEINI() != null && cond.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() != null) {
				pstmt.setBigDecimal(2, cond.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().getPkVal());
			} else {
				pstmt.setBigDecimal(2, null);
			}
			pstmt.setBigDecimal(3, cond.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().getPkVal());
			pstmt.setString(4, TrUtil.comprobarNulo(cond.getOBLIGATORIA(), "N"));
			pstmt.setString(5, TrUtil.comprobarNulo(cond.getVALIDA(), "S"));
			pstmt.setString(6, TrUtil.comprobarNulo(cond.getCOMPROBAR(), "I"));
			pstmt.setString(7, TrUtil.comprobarNulo(cond.getMOSTRARMSJ(), "A"));
			pstmt.setString(8, cond.getMENSAJEOK());
			pstmt.setString(9, cond.getMENSAJENOOK());
			// The last three parameters are the WHERE keys, read from the same nested references
			// the insert used to build the row.
			pstmt.setBigDecimal(10, cond.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
			pstmt.setBigDecimal(11, cond.getDEFPROC().getREFDEFPROC().getPkVal());
			pstmt.setBigDecimal(12, cond.getCONDACC().getREFCONDACC().getPkVal());
			
			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			
			int n = pstmt.executeUpdate();
			
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	/**
	 * Deletes the row whose three key columns match the given holders and returns the number of
	 * rows removed; none of the holders may be null, since getPkVal is called on each.
	 */
	public int eliminarCondAccionBloquePermitido(TpoPK idCond, TpoPK idDefProc, TpoPK idBlqPer) throws TrException
	{
		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		java.sql.Connection conn = this.conexion.getConexion();
		final String METHOD_NAME = "eliminarCondAccionBloquePermitido(TpoPK, TpoPK, TpoPK)";
		PreparedStatement pstmt = null;

		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idCond : ").append(idCond);
			sb.append(" idDefProc : ").append(idDefProc);
			sb.append(" idBlqPer : ").append(idBlqPer);
			this.log.info(sb.toString(), METHOD_NAME);
		}		
		
		try {
			StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_BLOQPERTIPEVOS ");
			query.append("WHERE BXTE_X_BLPE = ? ");
			query.append("AND BXTE_X_TIEV = ? ");
			query.append("AND COAC_X_COAC = ?");
	
			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
			// Bind order follows the WHERE clause, block first and condition/action last, not the
			// order of the method's own parameters.
			pstmt.setBigDecimal(1, idBlqPer.getPkVal());
			pstmt.setBigDecimal(2, idDefProc.getPkVal());
			pstmt.setBigDecimal(3, idCond.getPkVal());
			
			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
					
			int n = pstmt.executeUpdate();
			
			pstmt.close();
			
			return n;
		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	/**
	 * Returns every link row matching the optional keys and the caller's extra WHERE and ORDER BY
	 * clauses, each filled with its joined condition/action; with no matches the result is an
	 * empty array, not null.
	 */
	public TrCondAccionBloquePermitido[] obtenerCondAccionBloquePermitido(TpoPK idCond, TpoPK idDefProc, TpoPK idBlqPer, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
	{
		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		java.sql.Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrCondAccionBloquePermitido[] arrayCond = (TrCondAccionBloquePermitido[]) null;
	
		// Null holders are replaced by fresh TpoPK objects so the getPkVal calls during binding
		// never hit a null reference.
		if (idCond == null) {
			idCond = new TpoPK();
		}
		
		if (idDefProc == null) {
			idDefProc = new TpoPK();	
        }
        
		if (idBlqPer == null) {
			idBlqPer = new TpoPK();
		}

        final String METHOD_NAME = "obtenerCondAccionBloquePermitido(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
        
        if (this.log.isInfoEnabled()) {
            this.log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idCond : ").append(idCond);
			sb.append(" idDefProc : ").append(idDefProc);
			sb.append(" idBlqPer : ").append(idBlqPer);
            this.log.info(sb.toString(), METHOD_NAME);
        }
        
		try {
			// Both generated strings are spliced into the SQL as text, while the three key filters
			// below are bound as parameters.
			strWhere = GeneradorWhere.generarWhere(where);
			if (this.log.isDebugEnabled()) {
                this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (this.log.isDebugEnabled()) {
                this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }
            
			StringBuffer query = new StringBuffer("SELECT TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_FASE, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLOQ_INI, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLOQ_FIN, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.L_OBLIGATORIA, ");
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
			query.append("TR_CONDICIONES_ACCIONES.T_NOMB_FUNCION, ");
			query.append("TR_CONDICIONES_ACCIONES.V_COMPLEJA, ");
			query.append("TR_CONDICIONES_ACCIONES.V_TIPO, ");
			query.append("TR_CONDICIONES_ACCIONES.T_EXPRESION ");
			query.append("FROM TR_CONDACC_X_BLOQPERTIPEVOS, ");
			query.append("TR_CONDICIONES_ACCIONES, ");
			query.append("TR_BLOQUES_PERMITIDOS, ");
			// The tab keeps the last table name apart from whatever clause text strWhere starts
			// with.
			query.append("TR_TIPOS_EVOLUCIONES").append("\t");
			query.append(strWhere);
			// An empty strWhere means the join conditions must open the WHERE clause themselves;
			// otherwise they are chained with AND. For example, a generated WHERE with one filter
			// followed by AND and the joins gives a single clause joining all four tables.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC = TR_CONDICIONES_ACCIONES.X_COAC ");
			query.append("AND TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
			query.append("AND TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE = TR_BLOQUES_PERMITIDOS.X_BLPE ");
			// Each key filter is written as column = ? OR ? IS NULL, so a null key value disables
			// that filter. Example: idCond holding 7 and the other two holders empty returns only
			// rows with COAC_X_COAC 7, for any evolution type and block.
			query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC = ? OR ? IS NULL) ");
			query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV = ? OR ? IS NULL) ");
			query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE = ? OR ? IS NULL) ");
			// ORDER BY text comes last, after all join and filter conditions.
			query.append(strOrderBy);
		
			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
			
			// Every key is bound twice, once per placeholder of its OR pair, in the order
			// condition/action, evolution type, block.
			pstmt.setBigDecimal(1, idCond.getPkVal());
			pstmt.setBigDecimal(2, idCond.getPkVal());
			pstmt.setBigDecimal(3, idDefProc.getPkVal());
			pstmt.setBigDecimal(4, idDefProc.getPkVal());
			pstmt.setBigDecimal(5, idBlqPer.getPkVal());
			pstmt.setBigDecimal(6, idBlqPer.getPkVal());
			
			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
			while (rs.next()) {
				TrCondAccionBloquePermitido condBloque = new TrCondAccionBloquePermitido();
				// BXTE_X_TIEV is stored as REFDEFPROC, mirroring how the insert writes the DEFPROC
				// key into that column.
				condBloque.setREFDEFPROC(new TpoPK(rs.getBigDecimal("BXTE_X_TIEV")));
				condBloque.setREFFASE(new TpoPK(rs.getBigDecimal("BXTE_X_FASE")));
				/*
				 * Se comprueba BigDecimal no nulo porque el bloque inicial
				 * puede venir a NULL
				 */
				BigDecimal blqIni = rs.getBigDecimal("BXTE_X_BLOQ_INI");
				if (blqIni != null) {
					condBloque.setREFBLOQUEINI(new TpoPK(blqIni));
				}				
				// The end block and other key columns are wrapped without a null check, unlike the
				// start block above.
				condBloque.setREFBLOQUEFIN(new TpoPK(rs.getBigDecimal("BXTE_X_BLOQ_FIN")));
				condBloque.setREFBLOQUEPER(new TpoPK(rs.getBigDecimal("BXTE_X_BLPE")));
				condBloque.setOBLIGATORIA(rs.getString("L_OBLIGATORIA"));
				condBloque.setVALIDA(rs.getString("L_VALIDA"));
				condBloque.setCOMPROBAR(rs.getString("V_COMPROBAR"));
				condBloque.setMOSTRARMSJ(rs.getString("V_MOSTRAR_MSJ"));
				condBloque.setMENSAJEOK(rs.getString("T_MENSAJE_OK"));
				condBloque.setMENSAJENOOK(rs.getString("T_MENSAJE_NO_OK"));
				
				// The joined TR_CONDICIONES_ACCIONES columns fill a new TrCondicionAccion that is
				// attached to the link row; L_PARAM_REF_TIPEVO goes into PARAMREFDEFPROC.
				TrCondicionAccion condicion = new TrCondicionAccion();
				condicion.setREFCONDACC(new TpoPK(rs.getBigDecimal("X_COAC")));
				condicion.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				condicion.setNOMBRE(rs.getString("C_NOMBRE"));
				condicion.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				condicion.setPARAMREFEXP(rs.getString("L_PARAM_REF_EXP"));
				condicion.setPARAMREFTRAN(rs.getString("L_PARAM_REF_TRAN"));
				condicion.setPARAMREFDOCPER(rs.getString("L_PARAM_REF_DOCPER"));
				condicion.setPARAMREFEXPXFAS(rs.getString("L_PARAM_REF_EXPXFAS"));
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
				condBloque.setCONDACC(condicion);
				
				lst.add(condBloque);				
                
			}
			
			rs.close();
			pstmt.close();
			
			// Passing a typed array of the right size makes toArray return a
			// TrCondAccionBloquePermitido array, which the cast needs, instead of an Object array.
			arrayCond = new TrCondAccionBloquePermitido[lst.size()];
			arrayCond = (TrCondAccionBloquePermitido[]) lst.toArray(arrayCond);
			
			return arrayCond;
		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			// Releases both the statement and the result set whether the query finished or failed.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

}
