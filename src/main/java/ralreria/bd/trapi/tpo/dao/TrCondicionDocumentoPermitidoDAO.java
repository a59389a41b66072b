/*
 * Stores, changes, deletes and reads rows of TR_CONDACC_X_DOCPERTIPEVOS. Each row links a document
 * type, a procedure definition (column DXTE_X_TIEV), a phase and an entry of
 * TR_CONDICIONES_ACCIONES, and carries two messages and four flag columns. Every method takes its
 * JDBC connection from the Conexion given to the constructor and builds its statement through
 * TrUtil. In debug mode it casts that statement to LoggableStatement to log the SQL. Any failure
 * is logged and rethrown as a TrException holding only the original message. The four key columns
 * together identify a row for update and delete, and reads return only rows whose linked entry has
 * V_TIPO 'C'.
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
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrCondicionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrCondicionDocumentoPermitidoDAO implements Serializable {
    /**
     * Every public method checks this first and throws TrException when it is null, before
     * touching any argument.
     */
    private Conexion conexion = null;
    private Log log = new Log(this.getClass().getName());

    public TrCondicionDocumentoPermitidoDAO(Conexion _conexion) {
        conexion = _conexion;
    }

    /**
     * The four TpoPK arguments are output holders: they end up holding the inserted row's keys,
     * and cond's condition reference is replaced by idCond. Callers must pass non-null holders,
     * and cond must have its four nested references filled in.
     */
    public void insertarCondicionDocumentoPermitido(TrCondicionDocumentoPermitido cond, TpoPK idTipDoc,
        TpoPK idDefProc, TpoPK idFase, TpoPK idCond) throws TrException {
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        BigDecimal condID = null;
        String tipo = null;

        final String METHOD_NAME =
            "insertarCondicionDocumentoPermitido(TrCondicionDocumentoPermitido, TpoPK, TpoPK, TpoPK, TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("cond : ").append(cond);

            log.info(sb.toString(), METHOD_NAME);
        }

        // Zeroing before the try means a caller that catches the TrException, or sees no row
        // inserted, reads 0 in every holder rather than stale values.
        idTipDoc.setPkVal(java.math.BigDecimal.valueOf(0));
        idDefProc.setPkVal(java.math.BigDecimal.valueOf(0));
        idFase.setPkVal(java.math.BigDecimal.valueOf(0));
        idCond.setPkVal(java.math.BigDecimal.valueOf(0));

        // Starts as the referenced entry's key and is kept unless the type lookup below says
        // otherwise.
        condID = cond.getCONDICION().getREFCONDICION().getPkVal();

        try {
            //Obtenemos el tipo si es condición o acción
            StringBuffer queryCond = new StringBuffer("SELECT V_TIPO ");
            queryCond.append("FROM TR_CONDICIONES_ACCIONES ");
            queryCond.append("WHERE X_COAC = ?");

            // First query reads V_TIPO for that key so the insert can tell a condition from an
            // action.
            pstmt = TrUtil.createPreparedStatement(conn, queryCond, log.isDebugEnabled());
            pstmt.setBigDecimal(1, cond.getCONDICION().getREFCONDICION().getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();

            if (rs.next()) {
                tipo = rs.getString("V_TIPO");

                if (log.isDebugEnabled()) {
                    log.debug("tipo : " + tipo, METHOD_NAME);
                }
            }

            // Closed here because pstmt is reassigned below, and the finally block only releases
            // the last statement held.
            rs.close();
            pstmt.close();

            // Example: for entry 57 with a V_TIPO other than "C", COAC_X_COAC is written as 0. If
            // no row is found, tipo stays null and 57 is written unchanged.
            if ((tipo != null) && !tipo.equals("C")) {
                //Solo se guarda en el FK la pk de TR_CONDICIONES_ACCIONES si es una condición
                condID = java.math.BigDecimal.valueOf(0);
            }

            StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_DOCPERTIPEVOS ");
            query.append("(DXTE_X_TIDO, DXTE_X_TIEV, DXTE_X_FASE, ");
            query.append("COAC_X_COAC, T_MENSAJE_OK, T_MENSAJE_NO_OK, ");
            query.append("L_OBLIGATORIA, L_VALIDA, V_MOSTRAR_MSJ, V_COMPROBAR) ");
            query.append("VALUES (?,?,?,?,?,?,?,?,?,?) ");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBigDecimal(1, cond.getTIPODOC().getREFTIPODOC().getPkVal());
            pstmt.setBigDecimal(2, cond.getDEFPROC().getREFDEFPROC().getPkVal());
            pstmt.setBigDecimal(3, cond.getFASE().getREFFASE().getPkVal());
            pstmt.setBigDecimal(4, condID);
            pstmt.setString(5, cond.getMENSAJEOK());
            pstmt.setString(6, cond.getMENSAJENOOK());
            // These four fallback values match the ones in modificarCondicionDocumentoPermitido,
            // so both write paths treat a missing flag alike.
            pstmt.setString(7, TrUtil.comprobarNulo(cond.getOBLIGATORIA(), "N"));
            pstmt.setString(8, TrUtil.comprobarNulo(cond.getVALIDA(), "S"));
            pstmt.setString(9, TrUtil.comprobarNulo(cond.getMOSTRARMSJ(), "A"));
            pstmt.setString(10, TrUtil.comprobarNulo(cond.getCOMPROBAR(), "T"));

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();

            // The holders are filled only when the insert reports at least one row; otherwise they
            // keep the zeros set earlier.
            if (n > 0) {
                idTipDoc.setPkVal(cond.getTIPODOC().getREFTIPODOC().getPkVal());
                idDefProc.setPkVal(cond.getDEFPROC().getREFDEFPROC().getPkVal());
                idFase.setPkVal(cond.getFASE().getREFFASE().getPkVal());
                // For an action this is 0, not the entry's real key, matching what was written to
                // COAC_X_COAC.
                idCond.setPkVal(condID);

                // After this, cond's condition reference is the idCond holder, so for an action it
                // reads 0.
                cond.setREFCONDICION(idCond);
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }

            throw new TrException(ex.getMessage());
        } finally {
            // On the error path this releases whatever statement and result set were open when the
            // exception arose.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        if (log.isDebugEnabled()) {
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idTipDoc : ").append(idTipDoc);
            strOut.append(" idDefProc : ").append(idDefProc);
            strOut.append(" idFase : ").append(idFase);
            strOut.append(" idCond : ").append(idCond);

            log.debug(strOut.toString());
        }
    }

    /**
     * Rewrites only the message and flag columns of the row located by the four keys taken from
     * the object's nested references. Returns the JDBC update count, 0 when nothing matches. The
     * fourth key is used as is, so it must equal what is stored in COAC_X_COAC, which is 0 for an
     * entry inserted as an action.
     */
    public int modificarCondicionDocumentoPermitido(TrCondicionDocumentoPermitido condicDocuPerDefProc)
        throws TrException {
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "modificarCondicionDocumentoPermitido(TrCondicionDocumentoPermitido)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("condicDocuPerDefProc : ").append(condicDocuPerDefProc);

            log.info(sb.toString(), METHOD_NAME);
        }

        try {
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
            pstmt.setString(3, TrUtil.comprobarNulo(condicDocuPerDefProc.getOBLIGATORIA(), "N"));
            pstmt.setString(4, TrUtil.comprobarNulo(condicDocuPerDefProc.getVALIDA(), "S"));
            pstmt.setString(5, TrUtil.comprobarNulo(condicDocuPerDefProc.getMOSTRARMSJ(), "A"));
            pstmt.setString(6, TrUtil.comprobarNulo(condicDocuPerDefProc.getCOMPROBAR(), "T"));
            pstmt.setBigDecimal(7, condicDocuPerDefProc.getTIPODOC().getREFTIPODOC().getPkVal());
            pstmt.setBigDecimal(8, condicDocuPerDefProc.getDEFPROC().getREFDEFPROC().getPkVal());
            pstmt.setBigDecimal(9, condicDocuPerDefProc.getFASE().getREFFASE().getPkVal());
            pstmt.setBigDecimal(10, condicDocuPerDefProc.getCONDICION().getREFCONDICION().getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int x = pstmt.executeUpdate();
            pstmt.close();

            return x;
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * Deletes the rows matching all four keys and returns how many went. A key whose value is null
     * compares as unknown in SQL, so it matches no row and 0 is returned.
     */
    public int eliminarCondicionDocumentoPermitido(TpoPK idTipDoc, TpoPK idDefProc, TpoPK idFase, TpoPK idCond)
        throws TrException {
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "eliminarCondicionDocumentoPermitido(TpoPK, TpoPK, TpoPK, TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipDoc : ").append(idTipDoc);
            sb.append(" idDefProc : ").append(idDefProc);
            sb.append(" idFase : ").append(idFase);
            sb.append(" idCond : ").append(idCond);

            log.info(sb.toString(), METHOD_NAME);
        }

        try {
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

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int x = pstmt.executeUpdate();
            pstmt.close();

            return x;
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * Returns the rows matching the optional key filters, the caller's extra WHERE clause and
     * ordering, limited to entries of type 'C'.
     */
    public TrCondicionDocumentoPermitido[] obtenerCondicionDocumentoPermitido(TpoPK idTipDoc, TpoPK idDefProc,
        TpoPK idFase, TpoPK idCond, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";

        TrCondicionDocumentoPermitido[] arrayCond = null;

        // A null argument is replaced by a fresh TpoPK so getPkVal can be called below without a
        // null check.
        if (idTipDoc == null) {
            idTipDoc = new TpoPK();
        }

        if (idDefProc == null) {
            idDefProc = new TpoPK();
        }

        if (idFase == null) {
            idFase = new TpoPK();
        }

        if (idCond == null) {
            idCond = new TpoPK();
        }

        final String METHOD_NAME =
            "obtenerCondicionDocumentoPermitido(TpoPK, TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipDoc : ").append(idTipDoc);
            sb.append(" idDefProc : ").append(idDefProc);
            sb.append(" idFase : ").append(idFase);
            sb.append(" idCond : ").append(idCond);

            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // The generated text is placed straight after the FROM list, so it may name columns of
            // either joined table.
            strWhere = GeneradorWhere.generarWhere(where);

            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }

            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }

            StringBuffer query = new StringBuffer("SELECT DXTE_X_TIDO, DXTE_X_TIEV, ");
            query.append("DXTE_X_FASE, ");
            query.append("COAC_X_COAC, T_MENSAJE_OK, ");
            query.append("T_MENSAJE_NO_OK, ");
            query.append("L_OBLIGATORIA, L_VALIDA, ");
            query.append("V_MOSTRAR_MSJ, V_COMPROBAR ");
            query.append("FROM TR_CONDACC_X_DOCPERTIPEVOS, ");
            query.append("TR_CONDICIONES_ACCIONES ");
            query.append(strWhere);
            // The generated clause must bring its own WHERE keyword. When it is empty, the fixed
            // filters open one; otherwise they are joined with AND. Example: "" gives "...
            // TR_CONDICIONES_ACCIONES  WHERE (DXTE_X_TIDO = ? ...".
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // Each (column = ? OR ? IS NULL) pair switches its filter off when the bound value is
            // null, so only the keys supplied narrow the result.
            query.append("(DXTE_X_TIDO = ? OR ? IS NULL) ");
            query.append("AND (DXTE_X_TIEV = ? OR ? IS NULL) ");
            query.append("AND (DXTE_X_FASE = ? OR ? IS NULL) ");
            query.append("AND (COAC_X_COAC = ? OR ? IS NULL) ");
            // The join ties each link row to its entry. The type test drops rows for actions,
            // whose COAC_X_COAC was written as 0, unless an entry with key 0 and type 'C' exists.
            query.append("AND COAC_X_COAC = X_COAC ");
            query.append("AND V_TIPO = 'C'");
            // Appended with no separating space after 'C', so the generated ORDER BY text has to
            // begin with its own space.
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // Each key is bound twice, once for the equality and once for the IS NULL test, in the
            // same order as the four pairs above.
            pstmt.setBigDecimal(1, idTipDoc.getPkVal());
            pstmt.setBigDecimal(2, idTipDoc.getPkVal());
            pstmt.setBigDecimal(3, idDefProc.getPkVal());
            pstmt.setBigDecimal(4, idDefProc.getPkVal());
            pstmt.setBigDecimal(5, idFase.getPkVal());
            pstmt.setBigDecimal(6, idFase.getPkVal());
            pstmt.setBigDecimal(7, idCond.getPkVal());
            pstmt.setBigDecimal(8, idCond.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();

            while (rs.next()) {
                // Each row gets new nested objects that hold only their key; no other fields of
                // the type, procedure, phase or condition are loaded.
                TrCondicionDocumentoPermitido condDocPer = new TrCondicionDocumentoPermitido();

                TrTipoDocumento tipDoc = new TrTipoDocumento();
                tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("DXTE_X_TIDO")));

                condDocPer.setTIPODOC(tipDoc);

                TrDefProcedimiento defProc = new TrDefProcedimiento();
                defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("DXTE_X_TIEV")));

                condDocPer.setDEFPROC(defProc);

                TrFase fase = new TrFase();
                fase.setREFFASE(new TpoPK(rs.getBigDecimal("DXTE_X_FASE")));

                condDocPer.setFASE(fase);

                TrCondicion cond = new TrCondicion();
                cond.setREFCONDICION(new TpoPK(rs.getBigDecimal("COAC_X_COAC")));

                condDocPer.setCONDICION(cond);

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

            // An empty result yields a zero-length array, so callers never receive null on
            // success.
            arrayCond = new TrCondicionDocumentoPermitido[lst.size()];
            arrayCond = (TrCondicionDocumentoPermitido[]) lst.toArray(arrayCond);

            return arrayCond;
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
}
