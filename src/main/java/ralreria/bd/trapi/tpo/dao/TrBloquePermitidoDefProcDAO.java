/*
 * Data access for the link table TR_BLOQPERS_X_TIPOS_EVOLS, which ties permitted blocks
 * (TR_BLOQUES_PERMITIDOS) to procedures (TIEV_X_TIEV) and holds each link's unit, number of units
 * and deadline description. Every method first checks the shared Conexion and takes its JDBC
 * Connection. It then builds SQL in a StringBuffer, prepares it through TrUtil with the debug
 * flag, and logs the bound query through LoggableStatement when debug is on. Any Exception is
 * rethrown as a TrException that keeps only the message, and statements are released in finally
 * through RecursosBDUtil. The block row itself is delegated to TrBloquePermitidoDAO: inserting
 * creates the block first when it does not exist yet, and deleting removes the link first and then
 * decides whether the block must go.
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
import ralreria.bd.trapi.tpo.TrBloquePermitidoDefProc;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Keeps no per-call state: the connection and the logger are the only fields, and every method
 * opens and closes its own statements and result sets.
 */
public final class TrBloquePermitidoDefProcDAO implements Serializable {
    /** Conexión.  */
    private Conexion conexion = null;
    
    /** Log.  */
    private Log log = null;
    

    /**
     * Constructor de la clase.
     * @param _conexion Conexión
     */
    public TrBloquePermitidoDefProcDAO(Conexion _conexion) { 
	log = new Log(this.getClass().getName());
	// The connection may be null here; every method tests it before use and throws TrException("Se
	// ha perdido la conexión") without running any SQL.
	conexion = _conexion;
    }


    /**
     * Inserta un bloque permitido en un proceso.
     * @param bloquePer Bloque Permitido. (PE)
     * @param idBlqPer Identificador del Bloque Permitido (PS)
     * @param idDefProc Identificador del Procedimiento. (PS)
     * @exception TrException TrException
     */
    public void insertarBloquePermitidoDefProc(TrBloquePermitidoDefProc bloquePer, TpoPK idBlqPer, TpoPK idDefProc) throws
	TrException {
	
	// The check comes before the output keys are reset, so on a missing connection idBlqPer and
	// idDefProc keep whatever values the caller passed in.
	if (conexion == null) {
	    throw new TrException("Se ha perdido la conexión");
	}
	Connection conn = conexion.getConexion();
	PreparedStatement pstmtUpd = null;
	TrBloquePermitidoDAO blqDAO = new TrBloquePermitidoDAO(conexion);
	// Both output keys are reset to 0 up front, so after a failure, or when no link row is
	// inserted, the caller reads 0 rather than a stale key; both must be non-null, because a
	// NullPointerException here is raised outside the try and is not turned into TrException.
	idBlqPer.setPkVal(BigDecimal.valueOf(0));
	idDefProc.setPkVal(BigDecimal.valueOf(0));
	
	final String METHOD_NAME 
	    = "insertarBloquePermitidoDefProc(TrBloquePermitidoDefProc, TpoPK, TpoPK)";
	
	// Traza la entrada en el método
	if (log.isInfoEnabled()) {
	    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	    StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("bloquePer : ").append(bloquePer);
            log.info(sb.toString(),
		METHOD_NAME);
	}
	
	try {
	    // Comprobamos si existe el bloque permitido.
	    TpoPK blqAux = blqDAO.existeBloquePermitido(bloquePer.getBLOQUEPER());
	    // When the block already exists, its key is reused as BLPE_X_BLPE and only the link row is
	    // written, so the same permitted block can be shared by several procedures.
	    if (blqAux != null) {
		// CASO 2. Existe el bloque permitido.
		// CASO NORMAL.  INSERTAMOS SÓLO EL REGISTRO EN LA TABLA TR_BLOQPERS_X_TIPOS_EVOLS
		// (RELACIÓN ENTRE EL BLOQUE PERMITIDO Y EL PROCEDIMIENTO).
		StringBuffer query = new StringBuffer("INSERT INTO ");
		query.append("TR_BLOQPERS_X_TIPOS_EVOLS ");
		query.append("(TIEV_X_TIEV, BLPE_X_FASE, ");
		query.append("BLPE_X_BLOQ_FIN, BLPE_X_BLOQ_INI, ");
		query.append("BLPE_X_BLPE, V_UNIDAD, N_UNIDADES, D_FECHA_LIMITE) ");
		query.append("VALUES (?,?,?,?,?,?,?,?)");
		pstmtUpd = TrUtil.createPreparedStatement(conn,
							  query,
							  log.isDebugEnabled());
			    
		// Bind positions follow the column list: 1 procedure, 2 phase, 3 end block, 4 start block,
		// 5 permitted block, 6 unit, 7 number of units, 8 deadline description.
		pstmtUpd.setBigDecimal(1, bloquePer.getREFDEFPROC().getPkVal());
		pstmtUpd.setBigDecimal(2, bloquePer.getBLOQUEPER().getFASE().getREFFASE()
				       .getPkVal());
		
		// Phase and end block have no null guard, so both must be set; a null anywhere in either
		// chain becomes a TrException through the catch below.
		pstmtUpd.setBigDecimal(3, bloquePer.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE()
				       .getPkVal());

                // The start block is optional: a missing block or a missing REFBLOQUE binds SQL
                // NULL to BLPE_X_BLOQ_INI instead of failing.
                if (bloquePer.getBLOQUEPER().getBLOQUEINI() != null
                        && bloquePer.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() != null) {
                    pstmtUpd.setBigDecimal(4, bloquePer.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE()
                            .getPkVal());
                } else {
                    pstmtUpd.setBigDecimal(4, null);
                }
		pstmtUpd.setBigDecimal(5, blqAux.getPkVal());
		pstmtUpd.setString(6, TrUtil.comprobarNulo(bloquePer.getUNIDAD(), "D"));

                // A null number of units is bound as SQL NULL through setBigDecimal, because
                // setInt cannot carry a null.
                if (bloquePer.getNUMUNIDADES() != null) {
                    pstmtUpd.setInt(7, bloquePer.getNUMUNIDADES().intValue());
                } else {
                    pstmtUpd.setBigDecimal(7, null);
                }
		pstmtUpd.setString(8, bloquePer.getDESCFECHALIM());

		if (log.isDebugEnabled()) {
		    log.debug(((LoggableStatement) pstmtUpd).getQueryString(),
			      METHOD_NAME);
		}
		int n = pstmtUpd.executeUpdate();
		pstmtUpd.close();
		// The outputs are filled only when the insert touched a row; bloquePer then holds the same
		// TpoPK instance as idBlqPer, so a later change to either object is seen through both.
		if (n > 0) {
		    idBlqPer.setPkVal(blqAux.getPkVal());
		    idDefProc.setPkVal(bloquePer.getREFDEFPROC().getPkVal());
		    bloquePer.setREFBLOQUEPER(idBlqPer);
		}
	    }
	    else {
		// CASO 1. No existe el bloque permitido.
		// SE INSERTA UN NUEVO BLOQUE.
		idBlqPer.setPkVal(blqDAO.insertarBloquePermitido(bloquePer.getBLOQUEPER())
				  .getPkVal());
		// This branch runs only after insertarBloquePermitido has stored the new block and its key
		// was copied into idBlqPer, because column 5 of the link row must carry that freshly
		// generated key.
		StringBuffer query = new StringBuffer("INSERT INTO ");
		query.append("TR_BLOQPERS_X_TIPOS_EVOLS ");
		query.append("(TIEV_X_TIEV, BLPE_X_FASE, ");
		query.append("BLPE_X_BLOQ_FIN, BLPE_X_BLOQ_INI, ");
		query.append("BLPE_X_BLPE, V_UNIDAD, N_UNIDADES, D_FECHA_LIMITE) ");
		query.append("VALUES (?,?,?,?,?,?,?,?)");
		pstmtUpd = TrUtil.createPreparedStatement(conn,
							  query,
							  log.isDebugEnabled());
			    
		pstmtUpd.setBigDecimal(1, bloquePer.getREFDEFPROC().getPkVal());
		pstmtUpd.setBigDecimal(2, bloquePer.getBLOQUEPER().getFASE().getREFFASE()
				       .getPkVal());
		pstmtUpd.setBigDecimal(3, 
				       bloquePer.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE()
				       .getPkVal());

                if (bloquePer.getBLOQUEPER().getBLOQUEINI() != null
                        && bloquePer.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() != null) {
                    pstmtUpd.setBigDecimal(4, bloquePer.getBLOQUEPER().getBLOQUEINI()
                            .getREFBLOQUE().getPkVal());
                } else {
                    pstmtUpd.setBigDecimal(4, null);
                }

                // Unlike the branch above, the block key comes from idBlqPer, which already holds
                // the key generated for the new block.
                pstmtUpd.setBigDecimal(5, idBlqPer.getPkVal());
		pstmtUpd.setString(6, TrUtil.comprobarNulo(bloquePer.getUNIDAD(), "D"));

                if (bloquePer.getNUMUNIDADES() != null) {
                    pstmtUpd.setInt(7, bloquePer.getNUMUNIDADES().intValue());
                } else {
                    pstmtUpd.setBigDecimal(7, null);
                }
		pstmtUpd.setString(8, bloquePer.getDESCFECHALIM());
		// Here idDefProc is set before the insert runs, so if executeUpdate throws, the caller
		// still sees the procedure key in idDefProc and the new block key in idBlqPer.
		idDefProc.setPkVal(bloquePer.getREFDEFPROC().getPkVal());
		if (log.isDebugEnabled()) {
		    log.debug(((LoggableStatement) pstmtUpd).getQueryString(),
			      METHOD_NAME);
		}
		// The affected row count is not checked in this branch; bloquePer is linked to idBlqPer
		// whenever executeUpdate returns normally.
		pstmtUpd.executeUpdate();
		pstmtUpd.close();
		bloquePer.setREFBLOQUEPER(idBlqPer);
		
	    }
	}
	catch (Exception ex) {
	    if (log.isErrorEnabled()) {
		log.error(ex);
	    }
	    // Any failure, including a NullPointerException from a missing phase or end block, reaches
	    // the caller as TrException carrying only the original message.
	    throw new TrException(ex.getMessage());
	}
	finally {
	    // Runs on both the normal and the failing path, so the statement is released even when
	    // binding or executing throws.
	    RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
	}
	// Traza la salida del método
	if (log.isDebugEnabled()) {
	    StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idBlqPer : ").append(idBlqPer);
            strOut.append(" idDefProc : ").append(idDefProc);
            log.debug(strOut.toString());
	}
    }
    
    
    /**
     * Modifica datos Plazo Simple
     * @param bloquePermitido Bloque Permitido. (PE)
     * @return Número de registros modificados.
     * @exception TrException TrException
     */
    public int modificarDatosPlazoSimple(TrBloquePermitidoDefProc bloquePermitido) throws
	TrException {
	
	if (conexion == null) {
	    throw new TrException("Se ha perdido la conexión");
	}
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	BigDecimal tipEv = null;
	BigDecimal tran = null;
	
	new TrTransicionDAO(conexion);
	
	final String METHOD_NAME = "modificarDatosPlazoSimple(TrBloquePermitidoDefProc)";
	
	// Traza la entrada en el método
	if (log.isInfoEnabled()) {
	    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	    StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("bloquePermitido : ").append(bloquePermitido);
            log.info(sb.toString(),
		METHOD_NAME);
	}
	try {
	    // Builds a SET list holding only the fields that are non-null in bloquePermitido; sep
	    // stays " " until a first column is added and is "," afterwards.
	    StringBuffer queryUpd = new StringBuffer("UPDATE TR_BLOQPERS_X_TIPOS_EVOLS SET ");
	    String sep = " ";
	    if (bloquePermitido.getUNIDAD() != null) {
		queryUpd.append(" V_UNIDAD = ? ");
		sep = ",";
	    }
	    if (bloquePermitido.getNUMUNIDADES() != null) {
		queryUpd.append(sep).append("N_UNIDADES = ? ");
		sep = ",";
	    }
	    if (bloquePermitido.getDESCFECHALIM() != null) {
		queryUpd.append(sep).append("D_FECHA_LIMITE = ? ");
		sep = ",";
	    }
	    // When all three fields are null, the no-op assignment keeps the UPDATE valid; it then
	    // only counts matching rows. Example: unit null, units 5, deadline "x" gives "SET
	    // N_UNIDADES = ? , D_FECHA_LIMITE = ? WHERE ..." with parameters 5, "x", block, procedure.
	    if (sep.equals(" ")) {
		queryUpd.append(" V_UNIDAD = V_UNIDAD ");
	    }
	    
	    queryUpd.append("WHERE BLPE_X_BLPE = ? AND TIEV_X_TIEV = ? ");
	    pstmt = TrUtil.createPreparedStatement(conn, 
						   queryUpd, 
						   log.isDebugEnabled());
	    
	    // The index advances in the same order and under the same null tests as the SET list, so
	    // the two WHERE parameters always take the last two positions.
	    int i = 1;
	    if (bloquePermitido.getUNIDAD() != null) {
		pstmt.setString(i++,
				bloquePermitido.getUNIDAD());
	    }
	    
	    if (bloquePermitido.getNUMUNIDADES() != null) {
		pstmt.setInt(i++, bloquePermitido.getNUMUNIDADES().intValue());
	    }
	    if (bloquePermitido.getDESCFECHALIM() != null) {
		pstmt.setString(i++,
				bloquePermitido.getDESCFECHALIM());
	    }
	    // The checks on the block key and the procedure happen after the statement is prepared;
	    // the TrException thrown here is caught below and rethrown as a new TrException with the
	    // same message.
	    if (bloquePermitido.getBLOQUEPER().getREFBLOQUEPER() == null) {
		throw new TrException("No se ha indicado la transición.");
	    }
	    
	    // getBLOQUEPER() itself must be non-null, otherwise the call above fails with a
	    // NullPointerException that also ends as TrException.
	    pstmt.setBigDecimal(i++, 
				bloquePermitido.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
	    if (bloquePermitido.getREFDEFPROC() == null) {
		throw new TrException("No se ha indicado el procedimiento.");
	    }
	    pstmt.setBigDecimal(i++, bloquePermitido.getREFDEFPROC().getPkVal());
	    if (log.isDebugEnabled()) {
		log.debug(((LoggableStatement) pstmt).getQueryString(),
			  METHOD_NAME);
	    }

	    int n = pstmt.executeUpdate();
	    pstmt.close();

	    // Returns 0 when no link row matches the block and procedure pair; nothing is inserted in
	    // that case.
	    return n;
	}
	catch (Exception ex) {
	    if (log.isErrorEnabled()) {
		log.error(ex);
	    }
	    throw new TrException(ex.getMessage());
	}
	finally {
	    RecursosBDUtil.cerrarRecursos(pstmt, null);
	}
		
	
    }

    
    /**
     * Modifica un bloque permitido en un procedimiento.
     * @param bloquePermitido Bloque Permitido. (PE)
     * @return Número de registros modificados.
     * @exception TrException TrException
     */
    public int modificarBloquePermitidoDefProc(TrBloquePermitidoDefProc bloquePermitido) throws
	TrException {
	
	if (conexion == null) {
	    throw new TrException("Se ha perdido la conexión");
	}
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	BigDecimal fase = null;
	int n = 0;
	
	final String METHOD_NAME = 
	    "modificarBloquePermitidoDefProc( TrBloquePermitidoDefProc)";
	
	// Traza la entrada en el método
	if (log.isInfoEnabled()) {
	    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	    StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("bloquePermitido : ").append(bloquePermitido);
            log.info(sb.toString(),
		METHOD_NAME);
	}
	try {
	    // First checks that the block is already linked to the procedure, keyed on both
	    // BLPE_X_BLPE and TIEV_X_TIEV, so the UPDATE below only runs on an existing link.
	    StringBuffer query = new StringBuffer("SELECT BLPE_X_BLPE ");
	    query.append("FROM TR_BLOQPERS_X_TIPOS_EVOLS ");
	    query.append("WHERE BLPE_X_BLPE = ? ");
	    query.append("AND TIEV_X_TIEV = ?");
	    pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
	    pstmt.setBigDecimal(1, bloquePermitido.getBLOQUEPER().getREFBLOQUEPER()
				.getPkVal());
	    pstmt.setBigDecimal(2, bloquePermitido.getREFDEFPROC().getPkVal());
		
	    if (log.isDebugEnabled()) {
		log.debug(((LoggableStatement) pstmt).getQueryString(),
			  METHOD_NAME);
	    }
		
	    rs = pstmt.executeQuery();
	    if (rs.next()) {
		// fase receives the BLPE_X_BLPE value; only whether it is non-null matters afterwards.
		fase = rs.getBigDecimal("BLPE_X_BLPE");
		if (log.isDebugEnabled()) {
		    log.debug("fase : " + fase, METHOD_NAME);
		}
	    }
	    rs.close();
	    pstmt.close();
	    // Without a matching link row, n stays 0 and only the block update further down runs.
	    if (fase != null) {
		StringBuffer queryUpd = new StringBuffer("UPDATE TR_BLOQPERS_X_TIPOS_EVOLS ");
		queryUpd.append("SET V_UNIDAD = ?, ");
		queryUpd.append("N_UNIDADES = ?, ");
		queryUpd.append("D_FECHA_LIMITE = ? ");
		queryUpd.append("WHERE BLPE_X_BLPE = ? ");
		queryUpd.append("AND TIEV_X_TIEV = ? ");
		pstmt = TrUtil.createPreparedStatement(conn, 
						       queryUpd, 
						       log.isDebugEnabled());

		// Unlike modificarDatosPlazoSimple, all three columns are overwritten, so a null number of
		// units or a null deadline clears the stored value.
		pstmt.setString(1, TrUtil.comprobarNulo(bloquePermitido.getUNIDAD(), "D"));
                if (bloquePermitido.getNUMUNIDADES() != null) {
                    pstmt.setInt(2, bloquePermitido.getNUMUNIDADES().intValue());
                } else {
                    pstmt.setBigDecimal(2, null);
                }
		pstmt.setString(3, bloquePermitido.getDESCFECHALIM());
		pstmt.setBigDecimal(4, 
				    bloquePermitido.getBLOQUEPER().getREFBLOQUEPER()
				    .getPkVal());
		pstmt.setBigDecimal(5, bloquePermitido.getREFDEFPROC().getPkVal());
		
		if (log.isDebugEnabled()) {
		    log.debug(((LoggableStatement) pstmt).getQueryString(),
			      METHOD_NAME);
		}
		
		n = pstmt.executeUpdate();
		pstmt.close();
	    }

	    // The permitted block is updated whether or not the link existed, and the two row counts
	    // are added. Example: 1 link row plus 1 block row returns 2; no link plus 1 block row
	    // returns 1.
	    TrBloquePermitidoDAO blqDAO = new TrBloquePermitidoDAO(conexion);
	    n += blqDAO.modificarBloquePermitido(bloquePermitido.getBLOQUEPER());
	    return n;
	}
	catch (Exception ex) {
	    if (log.isErrorEnabled()) {
		log.error(ex);
	    }
	    throw new TrException(ex.getMessage());
	}
	finally {
	    // Releases the last statement and result set whether the method returned or threw.
	    RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
	
    }
    
    
    /**
     * Elimina un Bloque Permitido de un procedimiento.
     * @param idBlqPer Id. del Bloque Permitido (PS)
     * @param idDefProc Id. del Proceso (PS)
     * @return Número de registros modificados.
     * @exception TrException TrException
     */
    public int eliminarBloquePermitidoDefProcADM(TpoPK idBlqPer, TpoPK idDefProc) throws
	TrException {
	
	if (conexion == null) {
	    throw new TrException("Se ha perdido la conexión");
	}
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	BigDecimal blpe = null;
	String valido = "";
	int n = 0;
	
	final String METHOD_NAME = "eliminarBloquePermitidoDefProc(TpoPK, TpoPK)";
	
	// Traza la entrada en el método
	if (log.isInfoEnabled()) {
	    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	    StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idBlqPer : ").append(idBlqPer);
            sb.append(" idDefProc : ").append(idDefProc);
            log.info(sb.toString(),
		METHOD_NAME);
	}
	try {
	    // The join confirms that the block is linked to the given procedure before anything is
	    // deleted; the block key found becomes the key of the DELETE.
	    StringBuffer query = new StringBuffer("SELECT B.X_BLPE,B.L_VALIDO ");
	    query.append("FROM TR_BLOQPERS_X_TIPOS_EVOLS A, ");
	    query.append("TR_BLOQUES_PERMITIDOS B ");
	    query.append("WHERE A.BLPE_X_BLPE = B.X_BLPE "); 
	    query.append("AND A.TIEV_X_TIEV = ? ");
	    query.append("AND B.X_BLPE = ?");
	    pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	    
	    // A null idDefProc binds NULL, and under SQL rules "TIEV_X_TIEV = NULL" matches no row, so
	    // no link is deleted; the count and block cleanup below still run.
	    pstmt.setBigDecimal(1, idDefProc!=null ? idDefProc.getPkVal() : null);
	    // idBlqPer must be non-null; its key is used in the lookup, in the count and in the final
	    // block deletion.
	    pstmt.setBigDecimal(2, idBlqPer.getPkVal());
		
	    if (log.isDebugEnabled()) {
		log.debug(((LoggableStatement) pstmt).getQueryString(),
			  METHOD_NAME);
	    }
		
	    rs = pstmt.executeQuery();
	    if (rs.next()) {
		blpe = rs.getBigDecimal("X_BLPE");
		valido = rs.getString("L_VALIDO");
	    }
	    rs.close();
	    pstmt.close();
	    
	    // The link row is deleted only when the lookup found it; its deleted-row count is not
	    // added to the result.
	    if (blpe != null) {
		// Borramos TR_BLOQPERS_X_TIPOS_EVOLS
		StringBuffer queryDel = new StringBuffer("DELETE FROM TR_BLOQPERS_X_TIPOS_EVOLS ");
		queryDel.append("WHERE TIEV_X_TIEV = ? ");
		queryDel.append("AND BLPE_X_BLPE = ? ");
		pstmt = TrUtil.createPreparedStatement(conn, queryDel, log.isDebugEnabled());
		pstmt.setBigDecimal(1, idDefProc!=null ? idDefProc.getPkVal() : null);
		pstmt.setBigDecimal(2, blpe);

		if (log.isDebugEnabled()) {
		    log.debug(((LoggableStatement) pstmt).getQueryString(),
			      METHOD_NAME);
		}
		// Se borra el elemento de la tabla TR_BLOQPERS_X_TIPOS_EVOLS
		pstmt.executeUpdate();
		pstmt.close();
	    }

	    // Counts the links still left for this block across all procedures, after this procedure's
	    // link has gone.
	    StringBuffer strCount = new StringBuffer("SELECT COUNT(TIEV_X_TIEV) as C ");
	    strCount.append("FROM TR_BLOQPERS_X_TIPOS_EVOLS ");
	    strCount.append("WHERE BLPE_X_BLPE = ?");
	    pstmt = TrUtil.createPreparedStatement(conn, strCount, log.isDebugEnabled());
	    pstmt.setBigDecimal(1, idBlqPer.getPkVal());
	    if (log.isDebugEnabled()) {
		log.debug(((LoggableStatement) pstmt).getQueryString(),METHOD_NAME);
	    }
	    rs = pstmt.executeQuery();
	    BigDecimal cont = new BigDecimal(0);
	    if (rs.next()) {
		cont = rs.getBigDecimal("C");
	    }
	    rs.close();
	    pstmt.close();
	    
	    // The block is removed only when no procedure uses it any more. Example: a block linked to
	    // procedures 10 and 20, removed from 10, leaves a count of 1; the block is kept and the
	    // method returns 0.
	    if (cont.compareTo(BigDecimal.valueOf(0)) == 0) {
		    // El Bloque no está contenido en ningún procedimiento:
		    // se elimina de la lista de bloques permitidos
		TrBloquePermitidoDAO blqDAO = new TrBloquePermitidoDAO(conexion);
		// n is the result of the block deletion alone, so the return value reports removed blocks
		// rather than removed links.
		n = blqDAO.eliminarBloquePermitido(idBlqPer);
	    }

	    return n;
	}
	catch (Exception ex) {
	    if (log.isErrorEnabled()) {
		log.error(ex);
	    }
	    throw new TrException(ex.getMessage());
	}
	finally {
	    RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
	
    }
    
    	/**
	 * Elimina un Bloque Permitido de un procedimiento.
	 * @param idBlqPer Id. del Bloque Permitido (PS)
	 * @param idDefProc Id. del Proceso (PS)
	 * @return Número de registros modificados.
	 * @exception TrException TrException
	 */
	public int eliminarBloquePermitidoDefProcUTL(TpoPK idBlqPer, TpoPK idDefProc) throws
		TrException {

		// Same lookup and link deletion as the ADM variant; it differs in what happens to a block
		// that is left without procedures.
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		BigDecimal blpe = null;
		String valido = "";
		int n = 0;

		final String METHOD_NAME = "eliminarBloquePermitidoDefProc(TpoPK, TpoPK)";

		// Traza la entrada en el método
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idBlqPer : ").append(idBlqPer);
			sb.append(" idDefProc : ").append(idDefProc);
			log.info(sb.toString(),
					METHOD_NAME);
		}
		try {
			StringBuffer query = new StringBuffer("SELECT B.X_BLPE,B.L_VALIDO ");
			query.append("FROM TR_BLOQPERS_X_TIPOS_EVOLS A, ");
			query.append("TR_BLOQUES_PERMITIDOS B ");
			query.append("WHERE A.BLPE_X_BLPE = B.X_BLPE ");
			query.append("AND A.TIEV_X_TIEV = ? ");
			query.append("AND B.X_BLPE = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setBigDecimal(1, idDefProc != null ? idDefProc.getPkVal() : null);
			pstmt.setBigDecimal(2, idBlqPer.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			rs = pstmt.executeQuery();
			if (rs.next()) {
				blpe = rs.getBigDecimal("X_BLPE");
				valido = rs.getString("L_VALIDO");
			}
			rs.close();
			pstmt.close();

			// The link row is deleted only when the join found it for this procedure, so a missing
			// link leaves the table unchanged.
			if (blpe != null) {
				// Borramos TR_BLOQPERS_X_TIPOS_EVOLS
				StringBuffer queryDel = new StringBuffer("DELETE FROM TR_BLOQPERS_X_TIPOS_EVOLS ");
				queryDel.append("WHERE TIEV_X_TIEV = ? ");
				queryDel.append("AND BLPE_X_BLPE = ? ");
				pstmt = TrUtil.createPreparedStatement(conn, queryDel, log.isDebugEnabled());
				pstmt.setBigDecimal(1, idDefProc != null ? idDefProc.getPkVal() : null);
				pstmt.setBigDecimal(2, blpe);

				if (log.isDebugEnabled()) {
					log.debug(((LoggableStatement) pstmt).getQueryString(),
							METHOD_NAME);
				}
				// Se borra el elemento de la tabla TR_BLOQPERS_X_TIPOS_EVOLS
				pstmt.executeUpdate();
				pstmt.close();
			}

			// C: procedimiento asociado al bloque (0 si no hay); D: tarea de expediente asociada (0 si no hay)
			StringBuffer queryCount = new StringBuffer("SELECT CASE WHEN TIEV_X_TIEV IS NULL THEN 0 ELSE TIEV_X_TIEV END AS C, CASE WHEN B.X_TAEX IS NULL THEN 0 ELSE B.X_TAEX END AS D  ");
			queryCount.append("FROM TR_BLOQUES_PERMITIDOS BL LEFT OUTER JOIN TR_TAREAS_EXPEDIENTE B ON BL.X_BLPE = B.BLPE_X_BLPE LEFT OUTER JOIN TR_BLOQPERS_X_TIPOS_EVOLS A ON BL.X_BLPE = A.BLPE_X_BLPE ");
			queryCount.append("WHERE BL.X_BLPE = ?  ");
			queryCount.append("ORDER BY B.X_TAEX,TIEV_X_TIEV ");

			pstmt = TrUtil.createPreparedStatement(conn, queryCount, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idBlqPer.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
			BigDecimal cont = new BigDecimal(0);
			BigDecimal cont2 = new BigDecimal(0);
			if (rs.next()) {
				// Both values default to 0 when the column is null or when no row comes back, for
				// example when the block key does not exist.
				cont = rs.getBigDecimal("C") != null ? rs.getBigDecimal("C") : BigDecimal.valueOf(0);
				cont2 = rs.getBigDecimal("D")!= null ? rs.getBigDecimal("D") : BigDecimal.valueOf(0);
			}
			rs.close();
			pstmt.close();

			// The block is touched only when C is 0, meaning no procedure links remain for it.
			if (cont.compareTo(BigDecimal.valueOf(0)) == 0) {
				// El Bloque no está contenido en ningún procedimiento:
				// si tiene tareas de expediente se marca como no válido,
				// si no, se elimina de la lista de bloques permitidos
				TrBloquePermitidoDAO blqDAO = new TrBloquePermitidoDAO(conexion);
				// A block that is still referenced by expedient tasks is marked VALIDO = "N"
				// instead of deleted, and n stays 0 in that case; a block without tasks is deleted
				// and n takes the row count.
				if (cont2.compareTo(BigDecimal.valueOf(0)) != 0) {
					TrBloquePermitido trbloque = new TrBloquePermitido();
					// Takes element [0] of the lookup; an empty result raises an index error,
					// which the catch below turns into TrException.
					trbloque = blqDAO.obtenerBloquePermitido(idBlqPer,
							new ClausulaWhere(),
							new ClausulaOrderBy())[0];
					trbloque.setVALIDO("N");
					blqDAO.modificarBloquePermitido(trbloque);

				}else{
					n = blqDAO.eliminarBloquePermitido(idBlqPer);
				}

			}

			return n;
		}
		catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

	}    
    /**
     * Obtiene la lista de bloques permitidos en un procedimiento.
     * @param idBlqPer Id. del Bloque Permitido. (PS) 
     *                  Si se quiere obtener un bloque permitido en concreto.
     * @param idDefProc Id. del Procedimiento. (PS) 
     *                  Si se quiere obtener un procedimiento en concreto.
     * @param where Condiciones de búsqueda. (PS)
     * @param orderBy Campos de ordenación. (PS)
     * @return Array con los Bloques Permitidos en el procedimiento.
     * @exception TrException TrException
     */
    public TrBloquePermitidoDefProc[] obtenerBloquePermitidoDefProc(TpoPK idBlqPer,
								    TpoPK idDefProc,
										ClausulaWhere where, 
                    ClausulaOrderBy orderBy) 
    		throws TrException
	
	{

		if (conexion == null) {
	    throw new TrException("Se ha perdido la conexión");
		}
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList lst = new ArrayList();
	String strWhere = "";
	String strOrderBy = "";
	TrBloquePermitidoDefProc[] arrayBlqPer = null;
	
	// Null arguments are replaced by a fresh TpoPK, so the getPkVal() calls further down do not
	// dereference null.
	if (idBlqPer == null) {
	    idBlqPer = new TpoPK();
	}
	if (idDefProc == null) {
	    idDefProc = new TpoPK();
	}
	
	final String METHOD_NAME = 
	    "obtenerBloquePermitidoDefProc(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
	
	// Traza la entrada en el método
	if (log.isInfoEnabled()) {
	    log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	    StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idBlqPer : ").append(idBlqPer);
            sb.append(" idDefProc : ").append(idDefProc);
            log.info(sb.toString(),
		METHOD_NAME);
	}
	
	try {
	    // A non-empty generated clause must start with its own WHERE, because the fixed conditions
	    // are joined to it with " AND " and open with " WHERE " only when it is empty.
	    strWhere = GeneradorWhere.generarWhere(where);
	    if (log.isDebugEnabled()) {
		log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", 
			  METHOD_NAME);
	    }
	    
	    strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
	    if (log.isDebugEnabled()) {
		log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", 
		METHOD_NAME);
	    }

			// DISTINCT removes the duplicate rows that the joins can produce.
			StringBuffer query = new StringBuffer("SELECT DISTINCT TR_BLOQUES_PERMITIDOS.X_BLPE, ");
	    query.append("TR_BLOQPERS_X_TIPOS_EVOLS.TIEV_X_TIEV, ");
	    query.append("TR_BLOQUES_PERMITIDOS.T_ETIQUETA, ");
	    query.append("TR_BLOQUES_PERMITIDOS.D_DESCRIPCION, ");
	    query.append("TR_BLOQUES_PERMITIDOS.L_VALIDO, ");
	    query.append("TR_BLOQUES_PERMITIDOS.N_ORDEN, ");
	    query.append("TR_BLOQUES_PERMITIDOS.FASE_X_FASE, ");
	    query.append("FASE.META_X_META, ");
	    query.append("FASE.STMA_X_STMA, ");
	    query.append("FASE.C_NOMBRE AS NOMBRE_FASE, ");
	    query.append("FASE.D_DESCRIPCION AS DESC_FASE, ");
	    query.append("FASE.L_INFORMAR AS INFOR_FASE, ");
	    query.append("FASE.N_ORDEN AS ORDEN_FASE, ");
	    query.append("FASE.T_AUXILIAR AS AUX_FASE, ");
	    query.append(" METAFASE.X_META,");
	    query.append(" METAFASE.STMA_X_STMA as STMAMETA,");
	    query.append(" METAFASE.C_NOMBRE as NOMBREMETA,");
	    query.append(" METAFASE.D_DESCRIPCION as DESCMETA,");
	    query.append(" METAFASE.N_ORDEN as ORDENMETA,");
	    query.append(" METAFASE.L_INFORMAR as INFMETA, ");
	    query.append("TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI, ");
	    query.append("BLOQUE_INI.C_NOMBRE AS NOMBRE_INI, ");
	    query.append("BLOQUE_INI.D_DESCRIPCION AS DESC_INI, ");
	    query.append("BLOQUE_INI.V_TIPO AS TIPO_INI, ");
	    query.append("BLOQUE_INI.L_INFORMAR AS INFOR_INI, ");
	    query.append("BLOQUE_INI.STMA_X_STMA AS STMA_INI, ");
	    query.append("TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_FIN, ");
	    query.append("BLOQUE_FIN.C_NOMBRE AS NOMBRE_FIN, ");
	    query.append("BLOQUE_FIN.D_DESCRIPCION AS DESC_FIN, ");
	    query.append("BLOQUE_FIN.V_TIPO AS TIPO_FIN, ");
	    query.append("BLOQUE_FIN.L_INFORMAR AS INFOR_FIN, ");
	    query.append("BLOQUE_FIN.STMA_X_STMA AS STMA_FIN, ");
	    query.append("TR_BLOQUES_PERMITIDOS.L_OBLIGATORIO, ");
	    query.append("TR_BLOQUES_PERMITIDOS.L_INFORMAR, ");
	    query.append("TR_BLOQPERS_X_TIPOS_EVOLS.V_UNIDAD, ");
	    query.append("TR_BLOQPERS_X_TIPOS_EVOLS.N_UNIDADES, ");
	    query.append("TR_BLOQPERS_X_TIPOS_EVOLS.D_FECHA_LIMITE, ");
	    query.append("TR_BLOQUES_PERMITIDOS.T_ETIQ_LARGA ");
	    // The link table and the start block are outer-joined, so a block without any procedure is
	    // still returned, with a null TIEV_X_TIEV, unless a procedure filter is given. End block,
	    // phase and metaphase are joined by WHERE conditions, so a block missing any of them is
	    // left out.
	    query.append("FROM TR_BLOQUES_PERMITIDOS LEFT OUTER JOIN TR_BLOQPERS_X_TIPOS_EVOLS ");
	    query.append(" ON TR_BLOQUES_PERMITIDOS.X_BLPE = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_BLPE ");
	    query.append(" LEFT OUTER JOIN TR_BLOQUES BLOQUE_INI ON BLOQUE_INI.X_BLOQ  = TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI, ");
	    query.append(" TR_BLOQUES BLOQUE_FIN, ");
	    query.append(" TR_FASES FASE ");
			query.append(",TR_METAFASES METAFASE ");
	    query.append(strWhere);
	    query.append(strWhere.equals("")?" WHERE ":" AND ");
	    // Each key is bound twice in the "col = ? OR ? IS NULL" form, so a key whose getPkVal() is
	    // null turns its filter off. Example: no block key and procedure 7 returns every block
	    // linked to procedure 7.
	    query.append(" (TR_BLOQUES_PERMITIDOS.X_BLPE = ? OR ? IS NULL) ");
	    query.append("AND (TR_BLOQPERS_X_TIPOS_EVOLS.TIEV_X_TIEV = ? OR ? IS NULL) ");
	    query.append("AND BLOQUE_FIN.X_BLOQ = TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_FIN ");
	    query.append("AND FASE.X_FASE = TR_BLOQUES_PERMITIDOS.FASE_X_FASE");
			query.append(" AND FASE.META_X_META = METAFASE.X_META ");
	    // The ORDER BY text comes last, after all fixed conditions, so the generated fragment must
	    // not contain anything that belongs before them.
	    query.append(strOrderBy);
	    pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
    
	    // Only positions 1 to 4 are bound, so the generated WHERE text is expected to carry no
	    // placeholders of its own.
	    pstmt.setBigDecimal(1, idBlqPer.getPkVal());
	    pstmt.setBigDecimal(2, idBlqPer.getPkVal());
	    pstmt.setBigDecimal(3, idDefProc.getPkVal());
	    pstmt.setBigDecimal(4, idDefProc.getPkVal());
	    
	    
	    if (log.isDebugEnabled()) {
		log.debug(((LoggableStatement) pstmt).getQueryString(),
			  METHOD_NAME);
	    }
	    rs = pstmt.executeQuery();
	    while (rs.next()) {
		TrBloquePermitidoDefProc blqPer = new TrBloquePermitidoDefProc();
		// For a block without a link, TIEV_X_TIEV is null and the procedure reference wraps that
		// null.
		blqPer.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
		TrBloquePermitido blq = new TrBloquePermitido();
		blq.setREFBLOQUEPER(new TpoPK(rs.getBigDecimal("X_BLPE")));
		blq.setETIQUETA(rs.getString("T_ETIQUETA"));
		blq.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
		blq.setVALIDO(rs.getString("L_VALIDO"));
		// Nullable numeric columns are turned into Integer only when present; otherwise the
		// property is simply left unset.
		BigDecimal orden = rs.getBigDecimal("N_ORDEN");
		if (orden != null) {
		    blq.setORDEN(new Integer(orden.intValue()));
		}
				TrFase fase = new TrFase();
				fase.setREFFASE(new TpoPK(rs.getBigDecimal("FASE_X_FASE")));
				TrMetafase meta = new TrMetafase();
				meta.setREFMETAFASE(new TpoPK(rs.getBigDecimal("META_X_META")));
				// The metaphase takes its system from the STMAMETA column of TR_METAFASES, not
				// from the phase's own STMA_X_STMA.
				meta.setREFSTMA(new TpoPK(rs.getBigDecimal("STMAMETA")));
				meta.setNOMBRE(rs.getString("NOMBREMETA"));
				meta.setDESCRIPCION(rs.getString("DESCMETA"));
				BigDecimal ordenMeta = rs.getBigDecimal("ORDENMETA");
				if (ordenMeta != null) {
					meta.setORDEN(new Integer(ordenMeta.intValue()));
		    }
				meta.setINFORMAR(rs.getString("INFMETA"));
				fase.setMETAFASE(meta);
				fase.setNOMBRE(rs.getString("NOMBRE_FASE"));
				fase.setDESCRIPCION(rs.getString("DESC_FASE"));
				fase.setINFORMAR(rs.getString("INFOR_FASE"));
				BigDecimal ordenFase = rs.getBigDecimal("ORDEN_FASE");
				if (ordenFase != null) {
					fase.setORDEN(new Integer(ordenFase.intValue()));
				}
				fase.setTEXTOAUXILIAR(rs.getString("AUX_FASE"));
		blq.setFASE(fase);
		// A start block is built only when BLOQ_X_BLOQ_INI is non-null, matching its outer join;
		// the end block below is always built because its join is required.
		BigDecimal idIni = rs.getBigDecimal("BLOQ_X_BLOQ_INI");
		if (idIni != null) {
		    TrBloque blqIni = new TrBloque();
		    blqIni.setREFBLOQUE(new TpoPK(idIni));
		    blqIni.setNOMBRE(rs.getString("NOMBRE_INI"));
		    blqIni.setDESCRIPCION(rs.getString("DESC_INI"));
		    blqIni.setTIPO(rs.getString("TIPO_INI"));
		    blqIni.setINFORMAR(rs.getString("INFOR_INI"));
		    TrSistema sis = new TrSistema();
		    sis.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_INI")));
		    blqIni.setSTMA(sis);
		    blq.setBLOQUEINI(blqIni);
		}
		TrBloque blqFin = new TrBloque();
		blqFin.setREFBLOQUE(new TpoPK(rs.getBigDecimal("BLOQ_X_BLOQ_FIN")));
		blqFin.setNOMBRE(rs.getString("NOMBRE_FIN"));
		blqFin.setDESCRIPCION(rs.getString("DESC_FIN"));
		blqFin.setTIPO(rs.getString("TIPO_FIN"));
		blqFin.setINFORMAR(rs.getString("INFOR_FIN"));
		TrSistema sis = new TrSistema();
		sis.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_FIN")));
		blqFin.setSTMA(sis);
		blq.setBLOQUEFIN(blqFin);
		blq.setOBLIGATORIO(rs.getString("L_OBLIGATORIO"));
		blq.setINFORMAR(rs.getString("L_INFORMAR"));
		blq.setETIQLARGA(rs.getString("T_ETIQ_LARGA"));
		
		blqPer.setUNIDAD(rs.getString("V_UNIDAD"));
		BigDecimal num = rs.getBigDecimal("N_UNIDADES");
		if (num != null) {
		    blqPer.setNUMUNIDADES(new Integer(num.intValue()));
		}
		blqPer.setDESCFECHALIM(rs.getString("D_FECHA_LIMITE"));
		blqPer.setBLOQUEPER(blq);
		lst.add(blqPer);
	    }
	    rs.close();
	    pstmt.close();
	    // A query with no rows yields a zero-length array, never null.
	    arrayBlqPer = new TrBloquePermitidoDefProc[lst.size()];
	    arrayBlqPer = (TrBloquePermitidoDefProc[])lst.toArray(arrayBlqPer);
		return arrayBlqPer;
	    
	}
	catch (Exception ex) {
	    if (log.isErrorEnabled()) {
		log.error(ex);
	    }
	    throw new TrException(ex.getMessage());
	}
	finally {
	    RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
    }

}
