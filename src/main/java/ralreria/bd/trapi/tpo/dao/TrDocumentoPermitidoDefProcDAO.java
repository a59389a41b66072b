/*
 * Stores and reads the links between permitted documents and procedure definitions in
 * TR_DOCPER_X_TIPOS_EVOL, together with the deadline data for each link: a unit, a count and a
 * limit text. Each link row is keyed by the document's phase, its document type and the
 * definition. Every public method first checks the shared Conexion, then builds its SQL in a
 * StringBuffer and prepares it through TrUtil.createPreparedStatement. When debug is on, it logs
 * the bound query. Any failure is wrapped in a TrException that keeps only the message. The
 * insert, the full update and the delete also call TrDocumentoPermitidoDAO, so the base
 * TR_DOCUMENTOS_PERMITIDOS row is reused or created, updated along with the link, or removed once
 * its last link is gone. The read method joins documents, links, document types, phases and
 * metaphases into nested value objects.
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
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoDefProc;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrPlantilla;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO para ejecutar las operaciones de base de datos contra la tabla
 * TR_DOCPER_X_TIPOS_EVOL.
 * 
 */
public final class TrDocumentoPermitidoDefProcDAO implements Serializable {

    /**
     * Conexión.
     */
    private Conexion conexion = null;

    /**
     * Objeto Log para registrar las salidas de depuración.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Crea el DAO con la conexión.
     * 
     * @param _conexion
     *            La conexión.
     */

    public TrDocumentoPermitidoDefProcDAO(final Conexion _conexion) {
        // Methods get the JDBC connection from this Conexion with getConexion(). They release only
        // their own statements and result sets and never close the connection itself.
        this.conexion = _conexion;
    }

    /**
     * Este método añade un nuevo documento permitido a la tabla
     * TR_DOCPER_X_TIPOS_EVOL y a la(s) tabla(s) base para el tipo de
     * documento.
     * 
     * @param docPermitido
     *            Objeto a crear.
     * @param idDocPer
     *            Referencia del documento permitido creado.
     * @param idDefProc
     *            Referencia de la definición de procedimiento del documento.
     * @throws TrException
     *             En caso de error.
     */

    public void insertarDocumentoPermitidoDefProc (
            final TrDocumentoPermitidoDefProc docPermitido,
            final TpoPK idDocPer, final TpoPK idDefProc)
            throws TrException {

        // Revisar si se ha perdido la conexión.
        if (this.conexion == null) {
            // A null Conexion fails at once, before the output keys are touched or any SQL is
            // prepared.
            throw new TrException("Se ha perdido la conexión");
        }

        // Obtenemos la conexion de base de datos.
        Connection conn = this.conexion.getConexion();
        // This is declared outside the try so that the finally block can hand over whichever
        // statement was assigned last.
        PreparedStatement pstmtUpd = null;
        TrDocumentoPermitidoDAO docPerDAO = null;

        // Both output keys are reset to zero first, so a caller sees 0 in them if the insert for
        // an already existing document affects no rows. The caller's TpoPK objects are changed in
        // place, because the method returns nothing.
        idDocPer.setPkVal(BigDecimal.valueOf(0));
        idDefProc.setPkVal(BigDecimal.valueOf(0));

        // The helper DAO is built on the same Conexion object as this one. It is used both for the
        // existence check and, when needed, for creating the base row.
        docPerDAO = new TrDocumentoPermitidoDAO(this.conexion);
        final String METHOD_NAME = "insertarDocumentoPermitidoDefProc(TrDocumentoPermitidoDefProc, TpoPK, TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer();
            sb.append("Parámetros :: ").append("docPermitido : ").append(docPermitido);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {

            // Hay que comprobar si existe el documento en la
            // tabla TR_DOCUMENTOS_PERMITIDOS y TR_DOCPER_X_TIPOS_EVOL

            TpoPK docAux = docPerDAO.existeDocumentoPermitido(docPermitido.getDOCPER());

            // existeDocumentoPermitido gives a key when the document is already in
            // TR_DOCUMENTOS_PERMITIDOS and null otherwise. This test chooses between linking the
            // existing base row and creating it first.
            if (docAux != null) { // El documento existe en la tabla
                                    // TR_DOCUMENTOS_PERMITIDOS.

                // Insertamos en la tabla derivada.
                final StringBuffer queryIns = new StringBuffer();
                // The link row stores the document's phase key and type key plus the definition
                // key, not the base row's X_DOPE. That is why the other methods reach links
                // through TIDO_X_TIDO and FASE_X_FASE of TR_DOCUMENTOS_PERMITIDOS.
                queryIns.append("INSERT INTO ").append(
                        "TR_DOCPER_X_TIPOS_EVOL ");
                queryIns.append("(DOPE_X_FASE, DOPE_X_TIDO, TIEV_X_TIEV, ");
                queryIns.append("V_UNIDAD, N_UNIDADES, D_FECHA_LIMITE ) ");
                queryIns.append("VALUES (?,?,?,?,?,?)");

                // The cast to LoggableStatement below is only made under the same debug condition
                // that is passed here to createPreparedStatement.
                pstmtUpd = TrUtil.createPreparedStatement(conn, queryIns, log.isDebugEnabled());

                // The document, its phase, the phase key, its type, the type key and REFDEFPROC
                // must all be non-null. Any null raises a NullPointerException, which the catch
                // turns into a TrException before anything is written.
                pstmtUpd.setBigDecimal(1, docPermitido.getDOCPER().getFASE()
                .getREFFASE().getPkVal());
                pstmtUpd.setBigDecimal(2, docPermitido.getDOCPER().getTIPODOC()
                .getREFTIPODOC().getPkVal());
                pstmtUpd.setBigDecimal(3, docPermitido.getREFDEFPROC().getPkVal());
                // The insert passes the unit through comprobarNulo with a default, whereas
                // modificarDocumentoPermitidoDefProc binds getUNIDAD() as it is.
                pstmtUpd.setString(4, TrUtil.comprobarNulo(docPermitido.getUNIDAD(), "D")); // Por defecto
                                                                                            // días.
                if (docPermitido.getNUMUNIDADES() != null) {
                    // setInt takes a primitive int and cannot carry null, so a missing count goes
                    // to the else branch and is bound as SQL NULL through setBigDecimal.
                    pstmtUpd.setInt(5, docPermitido.getNUMUNIDADES().intValue());
                } else {
                    pstmtUpd.setBigDecimal(5, null);
                }

                // The limit text is bound as it is, with no default, so a null limit is stored as
                // NULL.
                pstmtUpd.setString(6, docPermitido.getDESCFECHALIM());

                if (log.isDebugEnabled()) {
                    log.debug(((LoggableStatement) pstmtUpd).getQueryString(), METHOD_NAME);
                }
                int n = pstmtUpd.executeUpdate();
                // Closing here and again in the finally block is harmless, because JDBC treats
                // closing an already closed statement as a no-op.
                pstmtUpd.close();

                // In this branch the outputs and REFDOCPER are filled only when the insert reports
                // an affected row. idDocPer gets the existing base key and idDefProc gets the
                // definition key. Otherwise both stay 0.
                if (n > 0) {
                    // Devolvemos Pk de documento permitido
                    idDocPer.setPkVal(docAux.getPkVal());
                    // Devolvemos Pk definición de proceso
                    idDefProc.setPkVal(docPermitido.getREFDEFPROC().getPkVal());

                    docPermitido.setREFDOCPER(idDocPer);

                }

            } else {

                // El registro no existe en la tabla
                // TR_DOCUMENTOS_PERMITIDOS
                // Insertaremos en las dos tablas.

                idDocPer.setPkVal(docPerDAO.insertarDocumentoPermitido(
                        docPermitido.getDOCPER()).getPkVal());

                // Here the base row has just been created by insertarDocumentoPermitido, and
                // idDocPer holds its key. The link insert below repeats the first branch's
                // statement and its six bindings, so a change to the column list has to be made in
                // both branches.
                final StringBuffer queryUpd = new StringBuffer();

                // Insertamos en la tabla derivada.
                queryUpd.append("INSERT INTO ").append(
                        "TR_DOCPER_X_TIPOS_EVOL ");
                queryUpd.append("(DOPE_X_FASE, DOPE_X_TIDO, TIEV_X_TIEV, ");
                queryUpd.append("V_UNIDAD, N_UNIDADES, D_FECHA_LIMITE ) ");
                queryUpd.append("VALUES (?,?,?,?,?,?)");

                pstmtUpd = TrUtil.createPreparedStatement(conn, queryUpd, log.isDebugEnabled());

                pstmtUpd.setBigDecimal(1, docPermitido.getDOCPER().getFASE()
                .getREFFASE().getPkVal());
                pstmtUpd.setBigDecimal(2, docPermitido.getDOCPER().getTIPODOC()
                .getREFTIPODOC().getPkVal());
                pstmtUpd.setBigDecimal(3, docPermitido.getREFDEFPROC().getPkVal());
                pstmtUpd.setString(4, TrUtil.comprobarNulo(docPermitido.getUNIDAD(), "D")); // Por defecto
                                                                                            // días.
                if (docPermitido.getNUMUNIDADES() != null) {
                    pstmtUpd.setInt(5, docPermitido.getNUMUNIDADES().intValue());
                } else {
                    pstmtUpd.setBigDecimal(5, null);
                }
                pstmtUpd.setString(6, docPermitido.getDESCFECHALIM());

                // Unlike the first branch, idDefProc is set before the insert runs and the
                // affected-row count is not checked. The outputs and REFDOCPER are therefore
                // filled whenever executeUpdate returns without throwing.
                idDefProc.setPkVal(docPermitido.getREFDEFPROC().getPkVal());

                if (log.isDebugEnabled()) {
                    log.debug(((LoggableStatement) pstmtUpd).getQueryString(), METHOD_NAME);
                }

                pstmtUpd.executeUpdate();
                pstmtUpd.close();
                docPermitido.setREFDOCPER(idDocPer);
            }

        } catch (Exception ex) {

            // No rollback is issued here. If the link insert fails after the base row was created,
            // undoing the base row is left to whatever controls the transaction on this
            // connection.
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            // Any failure, whether an SQLException or a NullPointerException from a missing getter
            // value, is logged and rethrown as a new TrException that carries only the message and
            // not the cause.
            throw new TrException(ex.getMessage());
        } finally {
            // The finally block hands the last assigned statement to cerrarRecursos on every path,
            // including paths that throw before the explicit close. No ResultSet is used in this
            // method, so null is passed.
            RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
        }
        // This is reached only on success, because the exception path leaves through the rethrow
        // above.
        if (log.isDebugEnabled()) {
            final StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idDocPer : ").append(idDocPer);
            strOut.append(" idDefProc : ").append(idDefProc);
            log.debug(strOut.toString());
        }
    }

    /**
     * Modifica los datos de plazo de un documento permitido en la tabla
     * TR_DOCPER_X_TIPOS_EVOL.
     * 
     * @param docPermitido
     *            TrDocumentoPermitidoDefProc a modificar.
     * @return Número de líneas modificadas en la tabla.
     * @throws TrException
     *             En caso de error.
     */
    public int modificarDatosPlazoSimple (
            final TrDocumentoPermitidoDefProc docPermitido)
            throws TrException {
        // Revisar si se ha perdido la conexión.
        if (this.conexion == null) {
            // This check runs before the TrTransicionDAO is built or any SQL is prepared.
            throw new TrException("Se ha perdido la conexión");
        }

        // Obtenemos la conexion de base de datos.
        Connection conn = this.conexion.getConexion();
        // PreparedStatement para leer de la base de datos.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int i = 0;
        BigDecimal tipEv = null;
        BigDecimal tran = null;

        TrTransicionDAO tranDAO = new TrTransicionDAO(this.conexion);
        final String METHOD_NAME = "modificarDatosPlazoSimple(TrDocumentoPermitidoDefProc)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer();
            sb.append("Parámetros :: ").append("docPermitido : ").append(docPermitido);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {

            // Only the deadline fields that are non-null on docPermitido are written. Fields left
            // null keep their stored value instead of being cleared.
            // modificarDocumentoPermitidoDefProc is the one that overwrites all three.
            final StringBuffer queryUpd = new StringBuffer();
            queryUpd.append("UPDATE TR_DOCPER_X_TIPOS_EVOL SET ");
            // sep stays empty until the first assignment is appended and becomes a comma after it,
            // so commas appear only between items. Example: unit "S", no count and limit "x" give
            // "V_UNIDAD = ? ,D_FECHA_LIMITE = ?".
            String sep = "";
            if (docPermitido.getUNIDAD() != null) {
                queryUpd.append(" V_UNIDAD = ? ");
                sep = ",";
            }
            if (docPermitido.getNUMUNIDADES() != null) {
                queryUpd.append(sep).append("N_UNIDADES = ? ");
                sep = ",";
            }
            if (docPermitido.getDESCFECHALIM() != null) {
                queryUpd.append(sep).append("D_FECHA_LIMITE = ? ");
                sep = ",";
            }
            // With nothing to change, the SET list would be empty and the SQL invalid. The
            // self-assignment keeps it valid, so the statement still runs and returns the number
            // of matching rows without altering them.
            if (sep.length() == 0) {
                queryUpd.append("V_UNIDAD = V_UNIDAD ");
            }
            // The WHERE order is phase, then definition, then type, and the bindings after the SET
            // values follow that same order.
            queryUpd.append("WHERE DOPE_X_FASE = ? AND TIEV_X_TIEV = ?  AND DOPE_X_TIDO = ?");

            pstmt = TrUtil.createPreparedStatement(conn, queryUpd, log.isDebugEnabled());

            // i is the next placeholder position. The three conditional bindings must test the
            // same getters in the same order as the SQL building above, or values shift into the
            // wrong columns. Example: with only NUMUNIDADES set, the count is 1, the phase 2, the
            // definition 3 and the type 4.
            i = 1;

            if (docPermitido.getUNIDAD() != null) {
                pstmt.setString(i++, docPermitido.getUNIDAD());
            }
            if (docPermitido.getNUMUNIDADES() != null) {
                pstmt.setInt(i++, docPermitido.getNUMUNIDADES()
                        .intValue());
            }
            if (docPermitido.getDESCFECHALIM() != null) {
                pstmt.setString(i++, docPermitido.getDESCFECHALIM());
            }
            // Cláusula Where
            if (docPermitido.getDOCPER().getFASE() == null ||
                    docPermitido.getDOCPER().getFASE()
                .getREFFASE() == null) {
                // No se ha indicado la FASE. Se enlaza NULL y no se modifica ninguna fila.
                pstmt.setBigDecimal(i++, null);
            } else {
                pstmt.setBigDecimal(i++, docPermitido.getDOCPER().getFASE()
                        .getREFFASE().getPkVal());
            }

            // These checks run after the statement has been prepared. The TrException thrown here
            // goes through the catch, which rethrows a new TrException with the same message, and
            // the finally still closes the statement.
            if (docPermitido.getREFDEFPROC() == null) {
                throw new TrException("No se ha indicado el procedimiento.");
            }
            pstmt.setBigDecimal(i++, docPermitido.getREFDEFPROC()
                    .getPkVal());

            if (docPermitido.getDOCPER().getTIPODOC() == null ||
                    docPermitido.getDOCPER().getTIPODOC()
                .getREFTIPODOC() == null) {
                throw new TrException("No se ha indicado la transición.");

            }
            pstmt.setBigDecimal(i++, docPermitido.getDOCPER().getTIPODOC()
                    .getREFTIPODOC().getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            // The count is returned directly. This method never touches the base
            // TR_DOCUMENTOS_PERMITIDOS row.
            int n = pstmt.executeUpdate();
            pstmt.close();

            return n;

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
     * Modifica un documento permitido en la tabla
     * TR_DOCPER_X_TIPOS_EVOL.
     * 
     * @param docPermitido
     *            TrDocumentoPermitidoDefProc a modificar.
     * @return Número de líneas modificadas en la tabla.
     * @throws TrException
     *             En caso de error.
     */
    public int modificarDocumentoPermitidoDefProc (
            final TrDocumentoPermitidoDefProc docPermitido)
            throws TrException {

        // Revisar si se ha perdido la conexión.
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        // Obtenemos la conexion de base de datos.
        Connection conn = this.conexion.getConexion();
        // PreparedStatement para leer de la base de datos.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        BigDecimal tipDoc = null;
        TrDocumentoPermitidoDAO docPerDAO = null;

        final String METHOD_NAME = "modificarDocumentoPermitidoDefProc(TrDocumentoPermitidoDefProc)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer();
            sb.append("Parámetros :: ").append("docPermitido : ").append(docPermitido);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {

            // The SELECT only tests whether a link exists for this type, phase and definition.
            // When none exists, the update is skipped and no row is inserted.
            final StringBuffer query = new StringBuffer();
            query.append("SELECT DOPE_X_TIDO ");
            query.append("FROM TR_DOCPER_X_TIPOS_EVOL ");
            query.append("WHERE DOPE_X_TIDO = ? ");
            query.append("AND DOPE_X_FASE = ? ");
            query.append("AND TIEV_X_TIEV = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // There are no null checks here. A missing type, phase or definition raises a
            // NullPointerException, which becomes a TrException before anything is written.
            pstmt.setBigDecimal(1, docPermitido.getDOCPER().getTIPODOC()
                    .getREFTIPODOC().getPkVal());
            pstmt.setBigDecimal(2, docPermitido.getDOCPER().getFASE()
                    .getREFFASE().getPkVal());
            pstmt.setBigDecimal(3, docPermitido.getREFDEFPROC().getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            rs = pstmt.executeQuery();

            // Only the first matching row is read, and one row is enough to decide that the update
            // should run.
            if (rs.next()) {
                tipDoc = rs.getBigDecimal("DOPE_X_TIDO");

                if (log.isDebugEnabled()) {
                    log.debug("tipDoc : " + tipDoc, METHOD_NAME);
                }
            }
            // The result set and statement are closed before pstmt is reused for the update. The
            // finally block still receives rs, which is already closed by then.
            rs.close();
            pstmt.close();

            // n starts at 0 so that, when no link exists, the result is just the count from the
            // base update.
            int n = 0;

            if (tipDoc != null) {

                // Actualizamos la tabla derivada.
                final StringBuffer queryUpd = new StringBuffer();
                // All three deadline columns are overwritten, so any of UNIDAD, NUMUNIDADES or
                // DESCFECHALIM left null on docPermitido is written as NULL here.
                // modificarDatosPlazoSimple is the method that leaves null fields untouched.
                queryUpd.append("UPDATE TR_DOCPER_X_TIPOS_EVOL ");
                queryUpd.append("SET V_UNIDAD = ?, ");
                queryUpd.append("N_UNIDADES = ?, ");
                queryUpd.append("D_FECHA_LIMITE = ? ");
                queryUpd.append("WHERE DOPE_X_TIDO = ? ");
                queryUpd.append("AND DOPE_X_FASE = ? ");
                queryUpd.append("AND TIEV_X_TIEV = ?");

                pstmt = TrUtil.createPreparedStatement(conn, queryUpd, log.isDebugEnabled());

                // No default unit is applied here, unlike in the insert.
                pstmt.setString(1, docPermitido.getUNIDAD());
                if (docPermitido.getNUMUNIDADES() != null) {
                    pstmt.setInt(2, docPermitido.getNUMUNIDADES().intValue());
                } else {
                    pstmt.setBigDecimal(2, null);
                }
                pstmt.setString(3, docPermitido.getDESCFECHALIM());
                pstmt.setBigDecimal(4, docPermitido.getDOCPER().getTIPODOC()
                        .getREFTIPODOC().getPkVal());
                pstmt.setBigDecimal(5, docPermitido.getDOCPER().getFASE()
                        .getREFFASE().getPkVal());
                pstmt.setBigDecimal(6, docPermitido.getREFDEFPROC().getPkVal());

                if (log.isDebugEnabled()) {
                    log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
                }
                // This second statement is not closed explicitly. It is held in pstmt, so the
                // finally block passes it to cerrarRecursos.
                n = pstmt.executeUpdate();
            }

            // Al modificar el documento permitido se
            // actualizará la tabla de documentos permitidos
            // que corresponda.
            docPerDAO = new TrDocumentoPermitidoDAO(this.conexion);
            // The base document update runs whether or not a link row was found, and its count is
            // added. Example: one link row updated plus one base row updated returns 2. With no
            // link, the result is only the base count.
            n = n + docPerDAO.modificarDocumentoPermitido(docPermitido.getDOCPER());

            return n;

        } catch (Exception ex) {

            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /**
     * Elimina un documento permitido de la tabla
     * TR_DOCPER_X_TIPOS_EVOL.
     * 
     * @param idDocPer
     *            Identificador del documento en la tabla TR_DOCUMENTOS_PERMITIDOS.
     * @param idDefProc
     *            Identificador de la definición de procedimiento (TIEV_X_TIEV).
     * @throws TrException
     *             En caso de error.
     * @return Número de líneas eliminadas en la tabla.
     */
    public int eliminarDocumentoPermitidoDefProc (
            final TpoPK idDocPer, final TpoPK idDefProc)
            throws TrException {
        // Revisar si se ha perdido la conexión.
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        // Obtenemos la conexion de base de datos.
        Connection conn = this.conexion.getConexion();
        // PreparedStatement para leer de la base de datos.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        BigDecimal tipDoc = null;
        BigDecimal fase = null;
        BigDecimal tipEv = null;
        int n = 0;

        final String METHOD_NAME = "eliminarDocumentoPermitidoDefProc(TpoPK, TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer();
            sb.append("Parámetros :: ").append("idDocPer : ").append(idDocPer);
            sb.append(" idDefProc : ").append(idDefProc);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {

            // The link to delete is found through the base document. Its type and phase come from
            // the TR_DOCUMENTOS_PERMITIDOS row whose X_DOPE is idDocPer, so both subqueries are
            // bound to the same key, and the definition narrows the match down.
            final StringBuffer query = new StringBuffer();
            query.append("SELECT DOPE_X_TIDO, DOPE_X_FASE, ");
            query.append("TIEV_X_TIEV ");
            query.append("FROM TR_DOCPER_X_TIPOS_EVOL ");
            query.append("WHERE DOPE_X_TIDO IN ");
            query.append("(SELECT TIDO_X_TIDO  ");
            query.append("FROM TR_DOCUMENTOS_PERMITIDOS  ");
            query.append("WHERE X_DOPE = ?) ");
            query.append("AND DOPE_X_FASE IN ");
            query.append("(SELECT FASE_X_FASE ");
            query.append("FROM TR_DOCUMENTOS_PERMITIDOS ");
            query.append("WHERE X_DOPE = ?) ");
            query.append("AND TIEV_X_TIEV = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // idDocPer is used without a check, so a null value ends as a TrException. A null
            // idDefProc is bound as NULL, and since TIEV_X_TIEV = NULL matches no row, no link is
            // deleted in that case.
            pstmt.setBigDecimal(1, idDocPer.getPkVal());
            pstmt.setBigDecimal(2, idDocPer.getPkVal());
            pstmt.setBigDecimal(3, (idDefProc != null) ? idDefProc.getPkVal() : null);

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            rs = pstmt.executeQuery();

            // Only the first row is taken. The DELETE then uses the exact key values read from it.
            if (rs.next()) {
                tipDoc = rs.getBigDecimal("DOPE_X_TIDO");
                fase = rs.getBigDecimal("DOPE_X_FASE");
                tipEv = rs.getBigDecimal("TIEV_X_TIEV");
            }
            rs.close();
            pstmt.close();

            // tipDoc is null when no link matched, and the DELETE is then skipped. Its row count
            // is not kept and does not reach the return value.
            if (tipDoc != null) {

                final StringBuffer queryDel = new StringBuffer();
                queryDel.append("DELETE FROM TR_DOCPER_X_TIPOS_EVOL ");
                queryDel.append("WHERE DOPE_X_TIDO = ? ");
                queryDel.append("AND DOPE_X_FASE = ? ");
                queryDel.append("AND TIEV_X_TIEV = ?");

                pstmt = TrUtil.createPreparedStatement(conn, queryDel, log.isDebugEnabled());

                pstmt.setBigDecimal(1, tipDoc);
                pstmt.setBigDecimal(2, fase);
                pstmt.setBigDecimal(3, tipEv);

                if (log.isDebugEnabled()) {
                    log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
                }
                pstmt.executeUpdate();
                pstmt.close();
            }

            // Eliminamos el documento si no está referenciado de la TR_DOCPER_X_TIPOS_EVOL.

            StringBuffer queryCount = new StringBuffer();
            // The count checks whether the base document still has links for any definition. It
            // reuses the same type and phase subqueries, without the definition filter, and runs
            // even when nothing was deleted above.
            queryCount.append("SELECT COUNT(*) as C ");
            queryCount.append("FROM TR_DOCPER_X_TIPOS_EVOL ");
            queryCount.append("WHERE DOPE_X_TIDO IN ");
            queryCount.append("(SELECT TIDO_X_TIDO ");
            queryCount.append("FROM TR_DOCUMENTOS_PERMITIDOS ");
            queryCount.append("WHERE X_DOPE = ?)  ");
            queryCount.append("AND DOPE_X_FASE IN ");
            queryCount.append("(SELECT FASE_X_FASE ");
            queryCount.append("FROM TR_DOCUMENTOS_PERMITIDOS ");
            queryCount.append("WHERE X_DOPE = ?)");

            pstmt = TrUtil.createPreparedStatement(conn, queryCount, log.isDebugEnabled());

            pstmt.setBigDecimal(1, idDocPer.getPkVal());
            pstmt.setBigDecimal(2, idDocPer.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();

            // COUNT(*) without GROUP BY always yields exactly one row, so next() is called without
            // checking its result.
            rs.next();

            BigDecimal cont = rs.getBigDecimal("C");
            rs.close();
            pstmt.close();

            // compareTo is used instead of equals because BigDecimal.equals also compares scale,
            // so a zero count with a different scale would not equal valueOf(0).
            if (cont.compareTo(BigDecimal.valueOf(0)) == 0) {
                // Puede borrarse de la tabla TR_DOCUMENTOS_PERMITIDOS ya que no hay referencias
                // en la TR_DOCPER_X_TIPOS_EVOL.
                TrDocumentoPermitidoDAO docPerDAO = new TrDocumentoPermitidoDAO(this.conexion);
                // n is only the base deletion's count. Example: a document is linked to
                // definitions 10 and 20. Deleting with 10 removes that link, the count is 1, and 0
                // is returned. Deleting with 20 then leaves 0 links, so the base row is removed
                // and its count is returned.
                n = docPerDAO.eliminarDocumentoPermitido(idDocPer);

            }

            return n;

        } catch (Exception ex) {

            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /**
     * Devuelve los Documentos Permitidos por definición de procedimiento
     * en una matriz.
     * 
     * @param idDocPer
     *            Referencia del documento permitido (X_DOPE).
     * @param idDefProc
     *            Referencia de la definición de procedimiento (TIEV_X_TIEV).
     * @param where
     *            Cláusula Where adicional a aplicar.
     * @param orderBy
     *            Cláusula OrderBy a aplicar.
     * @return Array de referencia a TrDocumentoPermitidoDefProc.
     * @throws TrException
     *             En caso de error.
     */
    public TrDocumentoPermitidoDefProc[] obtenerDocumentoPermitidoDefProc (
            TpoPK idDocPer, TpoPK idDefProc, final ClausulaWhere where,
            final ClausulaOrderBy orderBy) throws TrException {

        // Si se ha perdido la conexión.
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        // Obtenemos la conexión de base de datos.
        Connection conn = this.conexion.getConexion();
        // PreparedStatement para acceder a la BD.
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        final ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrDocumentoPermitidoDefProc[] arrayDocPer = null;
        TrDocumentoPermitidoDefProc docPer = null;
        TrDocumentoPermitido doc = null;
        TrTipoDocumento tipDoc = null;
        TrFase fase = null;
        TrMetafase meta = null;

        // Null arguments are replaced by new TpoPK objects so that getPkVal() can be called below
        // without a null check. The SQL treats a null key value as no filter.
        if (idDocPer == null) {
            idDocPer = new TpoPK();
        }
        if (idDefProc == null) {
            idDefProc = new TpoPK();
        }

        final String METHOD_NAME = "obtenerDocumentoPermitidoTpoPK, TpoPK, "
                + "ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer();
            sb.append("Parámetros :: ").append("idDocPer : ").append(idDocPer);
            sb.append(" idDefProc : ").append(idDefProc);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {

            // The generated WHERE text is placed before the fixed placeholders, which are bound at
            // positions 1 to 4. It must therefore contain no placeholders of its own.
            strWhere = GeneradorWhere.generarWhere(where);

            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }

            final StringBuffer query = new StringBuffer();
            // DISTINCT collapses identical rows that the joins can produce.
            query.append("SELECT DISTINCT TR_DOCUMENTOS_PERMITIDOS.X_DOPE, ");
            query.append("TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV, ");
            query.append("TR_DOCUMENTOS_PERMITIDOS.L_OBLIGATORIO, ");
            query.append("TR_DOCUMENTOS_PERMITIDOS.L_VALIDO, ");
            query.append("TR_DOCUMENTOS_PERMITIDOS.N_ORDEN, ");
            query.append("TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO, ");
            query.append("TR_TIPOS_DOCUMENTOS.T_ETIQUETA as ETIQ_TP, ");
            query.append("TR_TIPOS_DOCUMENTOS.C_NOMBRE as NOMBRE_TP, ");
            query.append("TR_TIPOS_DOCUMENTOS.D_DESCRIPCION as DESC_TP, ");
            query.append("TR_TIPOS_DOCUMENTOS.V_ENT_SAL, ");
            query.append("TR_TIPOS_DOCUMENTOS.V_INC_GEN, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_MULTIPLE, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_FECHA_FIRMA, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_INFORMAR, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_ARCHIVABLE, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_VERSIONABLE, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_VERSIONABLE, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_REUTILIZABLE, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_FUSIONAR_VAR, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_REGISTRABLE, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_NOTIFICABLE, ");
            query.append("TR_TIPOS_DOCUMENTOS.V_MODOGEN, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_FIRMA_DIGI, ");
            query.append("TR_TIPOS_DOCUMENTOS.V_TIPO_FIRMA, ");
            query.append("TR_TIPOS_DOCUMENTOS.L_OBSOLETO, ");
            query.append("TR_TIPOS_DOCUMENTOS.T_AUXILIAR, ");
            query.append("TR_TIPOS_DOCUMENTOS.T_FORMATO, ");
            query.append("TR_TIPOS_DOCUMENTOS.T_NOMB_FICHERO, ");
            query.append("TR_TIPOS_DOCUMENTOS.C_NIWA, ");
            query.append("TR_TIPOS_DOCUMENTOS.PLAN_X_PLAN, ");
            query.append("TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE, ");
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
            query.append("TR_DOCUMENTOS_PERMITIDOS.L_INFORMAR AS INFOR_DOPE, ");
            query.append("TR_DOCUMENTOS_PERMITIDOS.T_ETIQUETA, ");
            query.append("TR_DOCUMENTOS_PERMITIDOS.D_DESCRIPCION, ");
            query.append("TR_DOCUMENTOS_PERMITIDOS.T_ETIQ_LARGA, ");
            query.append("TR_DOCPER_X_TIPOS_EVOL.V_UNIDAD, ");
            query.append("TR_DOCPER_X_TIPOS_EVOL.N_UNIDADES, ");
            query.append("TR_DOCPER_X_TIPOS_EVOL.D_FECHA_LIMITE ");
            // The LEFT OUTER JOIN keeps permitted documents that have no link row, and for those
            // the definition and deadline columns come back NULL. Links are matched on type and
            // phase, not on X_DOPE. The remaining tables are comma-joined and tied together in the
            // WHERE clause.
            query.append("FROM TR_DOCUMENTOS_PERMITIDOS LEFT OUTER JOIN TR_DOCPER_X_TIPOS_EVOL ");
            query.append("ON TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO ");
            query.append("AND TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_FASE, ");
            query.append("TR_TIPOS_DOCUMENTOS, ");
            query.append("TR_FASES FASE ");
            query.append(",TR_METAFASES METAFASE ");

            // Where externo
            query.append(strWhere);
            // The code assumes that generarWhere returns either an empty string or text starting
            // with WHERE. The fixed conditions then open a WHERE or are chained with AND
            // accordingly.
            query.append((strWhere.equals("")) ? " WHERE " : " AND ");

            // Each optional filter is written as "column = ? OR ? IS NULL" and bound twice with
            // the same value. A null value makes the second test true and disables the filter. A
            // definition filter also drops documents without links, because their TIEV_X_TIEV is
            // NULL.
            query.append("(TR_DOCUMENTOS_PERMITIDOS.X_DOPE = ? OR ? IS NULL) ");
            query.append("AND (TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ? OR ? IS NULL) ");
            query.append("AND TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE = FASE.X_FASE ");
            query.append("AND TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO = TR_TIPOS_DOCUMENTOS.X_TIDO ");
            query.append(" AND FASE.META_X_META = METAFASE.X_META ");
            // The ORDER BY text comes last, after every condition.
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Positions 1 and 2 both carry the document key, and positions 3 and 4 both carry the
            // definition key, to match the two optional filters.
            pstmt.setBigDecimal(1, idDocPer.getPkVal());
            pstmt.setBigDecimal(2, idDocPer.getPkVal());
            pstmt.setBigDecimal(3, idDefProc.getPkVal());
            pstmt.setBigDecimal(4, idDefProc.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();

            // For each row, a new TrDocumentoPermitidoDefProc is built around a new
            // TrDocumentoPermitido with its own type, system, template, phase and metaphase
            // objects. No object is shared between rows.
            while (rs.next()) {

                docPer = new TrDocumentoPermitidoDefProc();
                doc = new TrDocumentoPermitido();

                // For a document with no link row, TIEV_X_TIEV is NULL, so the definition key
                // wraps a null value.
                docPer.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
                doc.setREFDOCPER(new TpoPK(rs.getBigDecimal("X_DOPE")));

                doc.setOBLIGATORIO(rs.getString("L_OBLIGATORIO"));
                doc.setVALIDO(rs.getString("L_VALIDO"));
                // Orders are read as BigDecimal so that a NULL leaves the field unset. intValue
                // drops any fractional part.
                BigDecimal orden = rs.getBigDecimal("N_ORDEN");
                if (orden != null) {
                    doc.setORDEN(new Integer(orden.intValue()));
                }
                tipDoc = new TrTipoDocumento();
                tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("TIDO_X_TIDO")));
                tipDoc.setETIQUETA(rs.getString("ETIQ_TP"));
                tipDoc.setNOMBRE(rs.getString("NOMBRE_TP"));
                tipDoc.setDESCRIPCION(rs.getString("DESC_TP"));
                tipDoc.setENTRADASALIDA(rs.getString("V_ENT_SAL"));
                tipDoc.setINCGEN(rs.getString("V_INC_GEN"));
                tipDoc.setMULTIPLE(rs.getString("L_MULTIPLE"));
                // T_AUXILIAR is the document type's column, because the phase's copy is labelled
                // AUX_FASE.
                tipDoc.setTEXTOAUXILIAR(rs.getString("T_AUXILIAR"));
                tipDoc.setFECHAFIRMA(rs.getString("L_FECHA_FIRMA"));

                // STMA_X_STMA is the phase's column, because the metaphase's is labelled STMAMETA.
                // The document type's system is therefore taken from the phase row.
                TrSistema stma = new TrSistema();
                stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
                tipDoc.setSTMA(stma);

                // Only the template key is filled, taken from the document type's PLAN_X_PLAN.
                TrPlantilla plant = new TrPlantilla();
                plant.setREFPLANTILLA(new TpoPK(rs.getBigDecimal("PLAN_X_PLAN")));
                tipDoc.setPLANTILLA(plant);

                // The label L_INFORMAR belongs only to the TR_TIPOS_DOCUMENTOS column; the
                // TR_DOCUMENTOS_PERMITIDOS column is selected as INFOR_DOPE, so this reads the
                // document type's value.
                tipDoc.setINFORMAR(rs.getString("L_INFORMAR"));
                tipDoc.setARCHIVABLE(rs.getString("L_ARCHIVABLE"));
                tipDoc.setVERSIONABLE(rs.getString("L_VERSIONABLE"));
                tipDoc.setREUTILIZABLE(rs.getString("L_REUTILIZABLE"));
                tipDoc.setMODOGEN(rs.getString("V_MODOGEN"));
                tipDoc.setFUSIONAR(rs.getString("L_FUSIONAR_VAR"));
                tipDoc.setFIRMADIGI(rs.getString("L_FIRMA_DIGI"));
                tipDoc.setTIPOFIRMA(rs.getString("V_TIPO_FIRMA"));
                tipDoc.setREGISTRABLE(rs.getString("L_REGISTRABLE"));
                tipDoc.setNOTIFICABLE(rs.getString("L_NOTIFICABLE"));
                tipDoc.setFORMATO(rs.getString("T_FORMATO"));
                tipDoc.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
                tipDoc.setOBSOLETO(rs.getString("L_OBSOLETO"));
                tipDoc.setCODWANDA(rs.getString("C_NIWA"));

                doc.setTIPODOC(tipDoc);

                fase = new TrFase();
                // The phase key comes from the document's FASE_X_FASE. The metaphase key below
                // comes from FASE.META_X_META, which the join makes equal to METAFASE.X_META.
                fase.setREFFASE(new TpoPK(rs.getBigDecimal("FASE_X_FASE")));

                meta = new TrMetafase();
                meta.setREFMETAFASE(new TpoPK(rs.getBigDecimal("META_X_META")));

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

                doc.setFASE(fase);

                // This reads the TR_DOCUMENTOS_PERMITIDOS flag through its own INFOR_DOPE label.
                doc.setINFORMAR(rs.getString("INFOR_DOPE"));

                // The deadline values come from the link row and are set on the outer object.
                // T_ETIQUETA and D_DESCRIPCION here are the TR_DOCUMENTOS_PERMITIDOS columns,
                // because the type's copies are labelled ETIQ_TP and DESC_TP.
                docPer.setUNIDAD(rs.getString("V_UNIDAD"));
                BigDecimal num = rs.getBigDecimal("N_UNIDADES");
                doc.setETIQUETA(rs.getString("T_ETIQUETA"));
                doc.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
                doc.setETIQLARGA(rs.getString("T_ETIQ_LARGA"));
                if (num != null) {
                    docPer.setNUMUNIDADES(new Integer(num.intValue()));
                }

                docPer.setDESCFECHALIM(rs.getString("D_FECHA_LIMITE"));
                docPer.setDOCPER(doc);

                lst.add(docPer);

            }
            rs.close();
            pstmt.close();

            // No rows give an empty array, not null. The array is sized to the list, so toArray
            // fills it and returns that same array.
            arrayDocPer = new TrDocumentoPermitidoDefProc[lst.size()];
            arrayDocPer = (TrDocumentoPermitidoDefProc[]) lst
                    .toArray(arrayDocPer);

        } catch (Exception ex) {

            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            // The SQL error or NullPointerException is replaced by a TrException carrying only its
            // message, and the finally block still releases the statement and result set.
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
        // This is reached only when the try completes, so on a normal return the value is always
        // an array.
        return arrayDocPer;
    }
}
