/*
 * Reads and writes procedure definitions kept as rows of TR_TIPOS_EVOLUCIONES, through the
 * connection given to the constructor. Each public method checks that connection, builds its SQL
 * in a StringBuffer, binds values by position on a prepared statement and wraps any failure in a
 * TrException that carries only the message. Reads join GN_SISTEMAS to fill the system of each
 * definition, and the lock owner is read with its name from GN_USUARIOS. Locking and unlocking
 * walk recursively through the definitions that the phases of a definition's transitions point to,
 * sharing one visited set per public call.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Holds no state beyond the connection wrapper and a logger, so one instance may serve many calls
 * on the same connection.
 */
public class TrDefProcedimientoDAO implements Serializable {

    /**
     * Checked for null at the start of every public operation; a null value makes each of them
     * throw TrException before any SQL is built.
     */
    protected Conexion conexion = null;

    /**
     * Logger named after the runtime class; its isDebugEnabled flag also decides whether
     * statements are created as LoggableStatement.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Stores the wrapper as given; a null here only fails later, when a method is called.
     */
    public TrDefProcedimientoDAO(Conexion _conexion) {
        this.conexion = _conexion;
    }

    /**
     * @param defProc
     * @return TpoPK
     */
    public TpoPK insertarDefProcedimiento(TrDefProcedimiento defProc) throws TrException {
        // Reports a lost connection instead of failing on a null dereference further down.
        if (conexion == null) throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // Starts at zero so that a failed insert returns a key whose value is 0 rather than null.
        TpoPK idTipEv = new TpoPK(BigDecimal.valueOf(0));

        final String METHOD_NAME = "insertarDefProcedimiento(TrDefProcedimiento)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("defProc : ").append(defProc);
            log.info(sb.toString(), METHOD_NAME);
        }

        // The new key comes from the sequence TR_S_TIEV before the INSERT, so the caller gets the
        // key without reading it back from the table.
        try {
            /*Se obtiene el valor de la secuencia */
            idTipEv.setPkVal(conexion.obtenerValorSecuencia("TR_S_TIEV"));
            // The sequence value is consumed even if the INSERT below later fails.
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar conexion.obtenerValorSecuencia(" +
                          "\"TR_S_TIEV\")", METHOD_NAME);
                log.debug("Valor de la secuencia: " + idTipEv, METHOD_NAME);
            }

            // Fifteen columns and fifteen placeholders; the setter indexes below must follow this
            // column order exactly.
            StringBuffer query = new StringBuffer("INSERT INTO TR_TIPOS_EVOLUCIONES ");
            query.append("(X_TIEV,C_ABREVIATURA,D_DESCRIPCION, ");
            query.append("STMA_X_STMA, L_INFORMAR, L_VIGENTE, ");
            query.append("V_CATEGORIA, T_DESCRIPCION_AMP,  ");
            query.append("TIEV_X_TIEV, UORG_X_UORG, UORG_X_UORG_COMP, ");
            query.append("UORG_X_UORG_RES, UORG_X_UORG_TRAM, T_COMENTARIOS, C_NIWA) ");
            query.append("VALUES (?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?)");
            // The debug flag passed here is the same one tested before the LoggableStatement
            // casts, so the cast only runs when the statement was created for logging.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, idTipEv.getPkVal());
            pstmt.setString(2, defProc.getABREVIATURA());

            pstmt.setString(3, defProc.getDESCRIPCION());

            // The system and its REFSTMA are dereferenced without a check, so a definition with no
            // system fails here with a NullPointerException, which the catch turns into a
            // TrException.
            pstmt.setBigDecimal(4, defProc.getSTMA().getREFSTMA().getPkVal());

            // TrUtil.comprobarNulo is given fallbacks for the three flags: "N" for L_INFORMAR, "S"
            // for L_VIGENTE and "P" for V_CATEGORIA, and the same fallbacks are used by the
            // update.
            pstmt.setString(5, TrUtil.comprobarNulo(defProc.getINFORMAR(), "N"));

            pstmt.setString(6, TrUtil.comprobarNulo(defProc.getVIGENTE(), "S"));


            pstmt.setString(7, TrUtil.comprobarNulo(defProc.getCATEGORIA(), "P"));

            pstmt.setString(8, defProc.getDESCRIPCIONAMP());

            // An absent parent definition is bound as SQL NULL in TIEV_X_TIEV.
            pstmt.setBigDecimal(9,
                                ((defProc.getREFDEFPROCPADRE() != null) ? defProc.
                                 getREFDEFPROCPADRE().getPkVal() : null));
            // Each organism reference is written as NULL when the organism object is null; when it
            // is present, its REFORGANISMO must not be null, since only the outer object is
            // checked.
            pstmt.setBigDecimal(10,
                                ((defProc.getORGANISMO() != null) ? defProc.getORGANISMO().getREFORGANISMO().
                                 getPkVal() : null));
            pstmt.setBigDecimal(11,
                                ((defProc.getORGCOMPETENTE() != null) ? defProc.getORGCOMPETENTE().
                                 getREFORGANISMO().getPkVal() : null));

            pstmt.setBigDecimal(12,
                                ((defProc.getORGRESUELVE() != null) ? defProc.getORGRESUELVE().getREFORGANISMO().
                                 getPkVal() : null));
            pstmt.setBigDecimal(13,
                                ((defProc.getORGTRAMITA() != null) ? defProc.getORGTRAMITA().getREFORGANISMO().
                                 getPkVal() : null));
            pstmt.setString(14, defProc.getCOMENTARIOS());
            pstmt.setString(15, defProc.getCODWANDA());

            // Prints the statement text produced by LoggableStatement before execution.
            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

            // The update count tells whether the row was written; for a single-row INSERT it is 1
            // on success.
            int n = pstmt.executeUpdate();
            pstmt.close();

            // On success the generated key is also stored on the argument, so the caller's object
            // can be used directly in a later update or delete.
            if (n > 0) {

                if (log.isDebugEnabled()) log.debug("return " + idTipEv, METHOD_NAME);
                defProc.setREFDEFPROC(idTipEv);
                return idTipEv;
            }
            else {
                // With no row inserted the key is reset to 0 and returned below, leaving the
                // argument's own key unchanged.
                idTipEv.setPkVal(BigDecimal.valueOf(0));
            }
        }
        catch (Exception ex) {
            // Every exception, SQLException or runtime, is logged with its stack and rethrown as
            // TrException with the message only.
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally {
            // Runs on success and failure alike, so the statement is released even when binding or
            // execution throws.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

        if (log.isDebugEnabled()) log.debug("return " + idTipEv, METHOD_NAME);
        return idTipEv;
    }

    //Modifica la definición del procedimiento
    public int modificarDefProcedimiento(TrDefProcedimiento defProc) throws TrException {
        // Same connection guard as the other operations.
        if (conexion == null) throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "modificarDefProcedimiento(TrDefProcedimiento)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("defProc : ").append(defProc);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            //Se cargan los datos del tipo
            StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_EVOLUCIONES ");
            // The SET list repeats the INSERT columns except the key, which moves to the WHERE;
            // the value indexes shift down by one and the key is bound last as parameter 15.
            query.append("SET C_ABREVIATURA = ?, ");
            query.append("D_DESCRIPCION = ?, ");

            query.append("STMA_X_STMA = ?, ");
            query.append("L_INFORMAR = ?, ");

            query.append("L_VIGENTE = ?, ");

            query.append("V_CATEGORIA = ?, ");
            query.append("T_DESCRIPCION_AMP = ?, ");

            query.append("TIEV_X_TIEV = ?, ");
            query.append("UORG_X_UORG = ?, ");
            query.append("UORG_X_UORG_COMP = ?, ");
            query.append("UORG_X_UORG_RES = ?, ");
            query.append("UORG_X_UORG_TRAM = ?, ");
            query.append("T_COMENTARIOS = ?, ");
            query.append("C_NIWA = ? ");
            query.append("WHERE X_TIEV = ?");
            // Here the system, the flags and the organism references follow the same null rules
            // and fallbacks as in insertarDefProcedimiento.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setString(1, defProc.getABREVIATURA());
            pstmt.setString(2, defProc.getDESCRIPCION());
            pstmt.setBigDecimal(3, defProc.getSTMA().getREFSTMA().getPkVal());
            pstmt.setString(4, TrUtil.comprobarNulo(defProc.getINFORMAR(), "N"));
            pstmt.setString(5, TrUtil.comprobarNulo(defProc.getVIGENTE(), "S"));
            pstmt.setString(6, TrUtil.comprobarNulo(defProc.getCATEGORIA(), "P"));
            pstmt.setString(7, defProc.getDESCRIPCIONAMP());
            pstmt.setBigDecimal(8, ((defProc.getREFDEFPROCPADRE() != null) ? defProc.
                                    getREFDEFPROCPADRE().getPkVal() : null));
            pstmt.setBigDecimal(9, ((defProc.getORGANISMO() != null) ? defProc.getORGANISMO().
                                    getREFORGANISMO().getPkVal() : null));
            pstmt.setBigDecimal(10, ((defProc.getORGCOMPETENTE() != null) ? defProc.
                                     getORGCOMPETENTE().getREFORGANISMO().getPkVal() : null));
            pstmt.setBigDecimal(11, ((defProc.getORGRESUELVE() != null) ? defProc.getORGRESUELVE().
                                     getREFORGANISMO().getPkVal() : null));
            pstmt.setBigDecimal(12, ((defProc.getORGTRAMITA() != null) ? defProc.getORGTRAMITA().
                                     getREFORGANISMO().getPkVal() : null));
            pstmt.setString(13, defProc.getCOMENTARIOS());
            pstmt.setString(14, defProc.getCODWANDA());
            // The definition must already carry REFDEFPROC, for example from
            // insertarDefProcedimiento; otherwise this line throws.
            pstmt.setBigDecimal(15, defProc.getREFDEFPROC().getPkVal());
            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

            // Returns the number of rows changed: 0 when no row has that X_TIEV, so callers must
            // check the count to detect a missing definition.
            int n = pstmt.executeUpdate();
            pstmt.close();
            return n;
        }
        catch (Exception ex) {
            // A NullPointerException from a missing system or key also ends here as a TrException.
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * @param idDefProc
     * @return int -> número de definiciones eliminadas
     */
    public int eliminarDefProcedimiento(TpoPK idDefProc) throws TrException {
        // Same connection guard as the other operations.
        if (conexion == null) throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "eliminarDefProcedimiento(TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idDefProc : ").append(idDefProc);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // Deletes by primary key only; this method issues no other statement for rows that
            // refer to the definition.
            StringBuffer query = new StringBuffer("DELETE FROM TR_TIPOS_EVOLUCIONES ");
            query.append("WHERE X_TIEV = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, idDefProc.getPkVal());
            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

            // 0 when no row matched, so deleting an already deleted key is not an error here.
            int n = pstmt.executeUpdate();
            pstmt.close();
            return n;
        }
        catch (Exception ex) {
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * Returns every definition that matches the optional key, the optional WHERE clause and the
     * system join, ordered by the optional ORDER BY; an empty result gives a zero-length array,
     * not null.
     */
    public TrDefProcedimiento[] obtenerDefProcedimiento(TpoPK idDefProc,
            ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
        if (conexion == null) throw new
                    TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrDefProcedimiento[] arrayTiposEvol = (TrDefProcedimiento[]) null;

        // A null key is replaced by an empty TpoPK so the later getPkVal calls have an object to
        // read.
        if (idDefProc == null) idDefProc = new TpoPK();

        final String METHOD_NAME = "obtenerDefProcedimiento(TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idDefProc : ").append(idDefProc);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {

            // The generated text is pasted into the SQL after the FROM list, while the key is
            // bound as a parameter.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled())
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",
                          METHOD_NAME);

            // Appended last, after all conditions, so it must hold a complete ORDER BY clause or
            // be empty.
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled())
                log.
                        debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
                              METHOD_NAME);

            // Selected column names are unqualified, so each must exist in only one of
            // TR_TIPOS_EVOLUCIONES and GN_SISTEMAS.
            StringBuffer query = new StringBuffer("SELECT X_TIEV, ");
            query.append("D_DESCRIPCION, ");
            query.append("C_ABREVIATURA, ");
            query.append("L_INFORMAR, ");

            //Usuario que bloquea
            query.append("USUA_C_USUA_BLQ, ");

            query.append("L_VIGENTE, ");

            query.append("V_CATEGORIA, ");
            query.append("T_DESCRIPCION_AMP, ");
            query.append("B_OTROS_DATOS, ");


            query.append("TIEV_X_TIEV, ");
            query.append("UORG_X_UORG, ");
            query.append("UORG_X_UORG_COMP, ");
            query.append("UORG_X_UORG_RES, ");
            query.append("UORG_X_UORG_TRAM, ");
            query.append("C_NIWA, ");
            query.append("T_COMENTARIOS, ");

            //SISTEMA
            query.append("X_STMA, ");
            query.append("C_SISTEMA, ");
            query.append("D_SISTEMA ");

            // The two tables are listed comma-separated and joined by the STMA_X_STMA = X_STMA
            // condition below; definitions whose system has no row in GN_SISTEMAS do not appear.
            query.append("FROM TR_TIPOS_EVOLUCIONES, ");
            query.append("GN_SISTEMAS ");
            query.append(strWhere);
            // Chooses the joining keyword from whether a clause was generated: with an empty
            // strWhere the SQL continues "FROM TR_TIPOS_EVOLUCIONES, GN_SISTEMAS  WHERE (X_TIEV =
            // ? OR ? IS NULL) AND ...", otherwise the generated clause is followed by " AND ".
            query.append( ( (strWhere.equals("")) ? " WHERE " : " AND "));
            // The same value fills both placeholders; when it is SQL NULL the second test is true
            // for every row, so the key does not filter, and when it is, say, 12 only the row with
            // X_TIEV 12 passes.
            query.append("(X_TIEV = ? OR ? IS NULL) ");
            query.append("AND STMA_X_STMA = X_STMA ");
            query.append(strOrderBy);
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Parameters 1 and 2 must both receive the key value for the optional filter above to
            // work.
            pstmt.setBigDecimal(1, idDefProc.getPkVal());
            pstmt.setBigDecimal(2, idDefProc.getPkVal());

            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

            rs = pstmt.executeQuery();
            // Builds one definition per row, with its system attached.
            while (rs.next()) {

                TrDefProcedimiento tipoEvol = new TrDefProcedimiento();


                tipoEvol.setREFDEFPROC(new TpoPK(rs.getBigDecimal("X_TIEV")));

                tipoEvol.setDESCRIPCION(rs.getString("D_DESCRIPCION"));

                tipoEvol.setABREVIATURA(rs.getString("C_ABREVIATURA"));

                tipoEvol.setINFORMAR(rs.getString("L_INFORMAR"));

                // A definition counts as locked exactly when USUA_C_USUA_BLQ is not null;
                // BLOQUEADO becomes "S" or "N" and the user code is kept alongside.
                String userBloquea = rs.getString("USUA_C_USUA_BLQ");
                if (userBloquea != null)
                    tipoEvol.setBLOQUEADO("S");
                else
                    tipoEvol.setBLOQUEADO("N");

                tipoEvol.setUSUARIOBLQ(userBloquea);

                tipoEvol.setVIGENTE(rs.getString("L_VIGENTE"));

                tipoEvol.setCATEGORIA(rs.getString("V_CATEGORIA"));
                tipoEvol.setDESCRIPCIONAMP(rs.getString("T_DESCRIPCION_AMP"));


                // Each reference is wrapped in a new TpoPK even when the column is NULL, in which
                // case the wrapper holds a null value.
                tipoEvol.setREFDEFPROCPADRE(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
                tipoEvol.setREFORGANISMO(new TpoPK(rs.getBigDecimal("UORG_X_UORG")));
                tipoEvol.setREFORGCOMP(new TpoPK(rs.getBigDecimal("UORG_X_UORG_COMP")));
                tipoEvol.setREFORGRES(new TpoPK(rs.getBigDecimal("UORG_X_UORG_RES")));
                tipoEvol.setREFORGTRAM(new TpoPK(rs.getBigDecimal("UORG_X_UORG_TRAM")));
                tipoEvol.setCODWANDA(rs.getString("C_NIWA"));
                tipoEvol.setCOMENTARIOS(rs.getString("T_COMENTARIOS"));


                // A new TrSistema per row built from the joined GN_SISTEMAS columns, so
                // definitions never share a system object.
                TrSistema stma = new TrSistema();
                stma.setREFSTMA(new TpoPK(rs.getBigDecimal("X_STMA")));
                stma.setCODSTMA(rs.getString("C_SISTEMA"));
                stma.setDESCRIPCION(rs.getString("D_SISTEMA"));

                tipoEvol.setSTMA(stma);
                lst.add(tipoEvol);
            }
            rs.close();
            pstmt.close();

            // Converts the raw list to a typed array; with no rows the array has length zero.
            arrayTiposEvol = new TrDefProcedimiento[lst.size()];
            arrayTiposEvol = (TrDefProcedimiento[]) lst.toArray(arrayTiposEvol);

            return arrayTiposEvol;
        }
        catch (Exception ex) {
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /**
     * Starts a fresh visited set for each call, so the traversal of one lock request never skips
     * ids because of an earlier request.
     */
    public void bloquearDefProcedimiento(TpoPK idDefProc, String usuario) throws TrException {
        bloquearDefProcedimiento(idDefProc, usuario, new TreeSet());
    }

    /**
     * Locks every definition reachable through phases before writing the lock on idDefProc itself.
     * Ids go into visitados only when found through a phase, and the starting key is not added
     * first: for A whose phases point to B and B's to A, the calls run A, B, A, the inner A stops
     * because B is already visited, and the rows are updated as A, B, then A again.
     */
    private void bloquearDefProcedimiento(TpoPK idDefProc, String usuario, Set visitados) throws
            TrException {
        if (conexion == null) throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        final String METHOD_NAME = "bloquearDefProcedimiento(TpoPK,String)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idDefProc : ").append(idDefProc);
            sb.append("usuario : ").append(usuario);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {
            //Se bloquean también las definiciones referenciadas desde las fases de sus transiciones
            StringBuffer reut = new StringBuffer("SELECT DISTINCT F.TIEV_X_TIEV ");
            // Joins the definition to its transitions and to the phases at either end of each
            // transition, keeping only phases that point to a definition, with DISTINCT removing
            // repeated ids.
            reut.append(" FROM TR_TIPOS_EVOLUCIONES TE,");
            reut.append(" TR_TRANSICIONES_X_TIPOS_EVOLS TTE,");
            reut.append(" TR_TRANSICIONES T,");
            reut.append(" TR_FASES F");
            reut.append(" WHERE TE.X_TIEV = TTE.TIEV_X_TIEV");
            reut.append(" AND TTE.TRAN_X_TRAN = T.X_TRAN");
            reut.append(" AND (T.FASE_X_FASE_INI = F.X_FASE OR");
            reut.append(" T.FASE_X_FASE_FIN = F.X_FASE)");
            reut.append(" AND F.TIEV_X_TIEV IS NOT NULL");
            reut.append(" AND TE.X_TIEV = ?");
            // The outer result set stays open while the recursive calls below run their own
            // statements on the same connection.
            pstmt = TrUtil.createPreparedStatement(conn, reut, log.isDebugEnabled());
            pstmt.setBigDecimal(1, idDefProc.getPkVal());
            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            rs = pstmt.executeQuery();
            // Each referenced id is locked completely, with its own descendants, before moving to
            // the next row.
            while (rs.next()) {
                BigDecimal tiev = rs.getBigDecimal(1);
                // Set.add returns false for an id already seen, which stops cycles and repeated
                // branches; TreeSet compares BigDecimal with compareTo, so 5 and 5.0 count as the
                // same id.
                if (tiev != null && visitados.add(tiev)) {
                    bloquearDefProcedimiento(new TpoPK(tiev), usuario, visitados);
                }
            }
            rs.close();
            pstmt.close();

            // Overwrites the lock owner without reading the current one, so a definition already
            // locked by another user changes hands; obtenerUsuarioBloqueo must be called first to
            // detect that.
            StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_EVOLUCIONES ");
            query.append("SET USUA_C_USUA_BLQ = ? ");
            query.append("WHERE X_TIEV = ? ");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setString(1, usuario);
            pstmt.setBigDecimal(2, idDefProc.getPkVal());
            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            // The update count is not checked, so a key with no row locks nothing and raises no
            // error.
            pstmt.executeUpdate();

            pstmt.close();

        }
        catch (Exception ex) {
            // A TrException thrown by a nested call is caught here too and rethrown again with the
            // same message at each level.
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /**
     * Like the lock entry point, starts a new visited set for this unlock request.
     */
    public void desbloquearDefProcedimiento(TpoPK idDefProc) throws TrException {
        desbloquearDefProcedimiento(idDefProc, new TreeSet());
    }

    /**
     * Mirrors the lock traversal exactly, so unlocking a definition also releases every definition
     * its phases reach, including ones another user may have locked directly.
     */
    private void desbloquearDefProcedimiento(TpoPK idDefProc, Set visitados) throws TrException {
        if (conexion == null) throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        final String METHOD_NAME = "desbloquearDefProcedimiento(TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idDefProc : ").append(idDefProc);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // Same phase query as in the lock method; both must stay in step for unlock to release
            // what lock locked.
            StringBuffer reut = new StringBuffer("SELECT DISTINCT F.TIEV_X_TIEV ");
            reut.append(" FROM TR_TIPOS_EVOLUCIONES TE,");
            reut.append(" TR_TRANSICIONES_X_TIPOS_EVOLS TTE,");
            reut.append(" TR_TRANSICIONES T,");
            reut.append(" TR_FASES F");
            reut.append(" WHERE TE.X_TIEV = TTE.TIEV_X_TIEV");
            reut.append(" AND TTE.TRAN_X_TRAN = T.X_TRAN");
            reut.append(" AND (T.FASE_X_FASE_INI = F.X_FASE OR");
            reut.append(" T.FASE_X_FASE_FIN = F.X_FASE)");
            reut.append(" AND F.TIEV_X_TIEV IS NOT NULL");
            reut.append(" AND TE.X_TIEV = ?");
            pstmt = TrUtil.createPreparedStatement(conn, reut, log.isDebugEnabled());
            pstmt.setBigDecimal(1, idDefProc.getPkVal());
            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            rs = pstmt.executeQuery();
            // Children are unlocked first, then the row of idDefProc below.
            while (rs.next()) {
                BigDecimal tiev = rs.getBigDecimal(1);
                // The visited set stops cycles; as with locking, the starting key can be reached
                // and updated a second time.
                if (tiev != null && visitados.add(tiev)) {
                    desbloquearDefProcedimiento(new TpoPK(tiev), visitados);
                }
            }
            rs.close();
            pstmt.close();

            // Clearing USUA_C_USUA_BLQ is what makes obtenerDefProcedimiento report BLOQUEADO as
            // "N".
            StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_EVOLUCIONES ");
            query.append("SET USUA_C_USUA_BLQ = NULL ");
            query.append("WHERE X_TIEV = ? ");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, idDefProc.getPkVal());
            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            pstmt.executeUpdate();

            pstmt.close();

        }
        catch (Exception ex) {
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /**
     * Returns the code of the user locking the definition, or null when it is not locked; when
     * nombre is given, it also receives the user's full name.
     */
    public String obtenerUsuarioBloqueo(TpoPK idDefProc, TpoString nombre) throws TrException {
        if (conexion == null) throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String usuario = null;

        final String METHOD_NAME = "obtenerUsuarioBloqueo(TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idDefProc : ").append(idDefProc);
            sb.append("nombre : ").append(nombre);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {

            // The full name is built in SQL by joining the name and both surnames with single
            // spaces.
            StringBuffer query = new StringBuffer("SELECT USUA_C_USUA_BLQ, ");
            query.append(
                    " T_NOMBRE || ' ' || T_APELLIDO1 || ' ' || T_APELLIDO2 as NOMBREAPELL ");
            // The join with GN_USUARIOS is an inner one: an unlocked definition, or a lock owner
            // with no GN_USUARIOS row, gives no row, so null is returned.
            query.append("FROM TR_TIPOS_EVOLUCIONES,GN_USUARIOS ");
            query.append("WHERE X_TIEV = ? AND C_USUARIO = USUA_C_USUA_BLQ");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, idDefProc.getPkVal());
            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            rs = pstmt.executeQuery();
            // Only the first row is read, since the key selects at most one definition.
            if (rs.next()) {
                usuario = rs.getString("USUA_C_USUA_BLQ");
                // nombre is an output argument and is left untouched when no row is found or when
                // it is null.
                if (nombre != null) {
                    nombre.setStrVal(rs.getString("NOMBREAPELL"));
                }
            }
            rs.close();
            pstmt.close();

            // null here means "not locked" as far as this query can tell, as described for the
            // join above.
            return usuario;
        }
        catch (Exception ex) {
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }


    /**
     * @param idDefProc
     * @param codWanda
     * @return int -> número de definiciones actualizadas
     */
    public int actualizarCodWandaDefProcedimiento(TpoPK idDefProc, String codWanda) throws
            TrException {
        // Same connection guard as the other operations.
        if (conexion == null) throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "actualizarCodWandaDefProcedimiento(TpoPK, String)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idDefProc : ").append(idDefProc);
            sb.append("codWanda : ").append(codWanda);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // Touches only C_NIWA, leaving every other column of the definition as it is, unlike
            // modificarDefProcedimiento, which rewrites them all.
            StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_EVOLUCIONES ");
            query.append("SET  ");
            query.append("C_NIWA = ? ");
            query.append("WHERE X_TIEV = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setString(1, codWanda);
            pstmt.setBigDecimal(2, idDefProc.getPkVal());
            if (log.isDebugEnabled()) log.debug(
                    ( (LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

            // 0 when no definition has that key; a null codWanda is bound as is and clears the
            // column.
            int n = pstmt.executeUpdate();
            pstmt.close();
            return n;
        }
        catch (Exception ex) {
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }


}
