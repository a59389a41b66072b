/*
 * Stores, updates and reads rows of TR_PARRAFOS_TIPDOCS, one row per TrParrafoTipoDocumento,
 * through the connection held by the parent DAO. Each method first checks that connection, builds
 * its SQL in a StringBuffer, and gets a prepared statement from TrUtil. It binds the parameters
 * positionally, logs the final SQL when debug is on, and turns any exception into a TrException
 * carrying only the message. The paragraph text is kept in B_PARRAFO as bytes from
 * String.getBytes() and read back with new String(bytes). Both use the platform default charset,
 * so writer and reader must run with the same one.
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
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * TrParrafoTipoDocumentoDAOPost.java
 * Proyecto Ralreria
 */
public final class TrParrafoTipoDocumentoDAOPost extends TrParrafoTipoDocumentoDAO implements Serializable {

    /**
     * Logger named after the runtime class; each DAO instance creates its own.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor del DAO
     *
     * @param _conexion conexión a utilizar
     */
    public TrParrafoTipoDocumentoDAOPost(Conexion _conexion) {
        // The parent keeps the connection as the field conexion, which every method below checks
        // and uses.
        super(_conexion);
    }

    /**
     * Inserta un párrafo
     *
     * @param parrafoTipoDoc el párrafo a insertar
     * @return id del párrafo insertado
     * @throws ralreria.exception.TrException en caso de que se produzca un error
     */
    public TpoPK insertarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc)
            throws TrException {
        // A null conexion fails immediately, before a sequence value is taken or any statement is
        // built.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // The key starts at 0, and 0 is also what the method returns when the insert touches no
        // rows.
        TpoPK idParr = new TpoPK(BigDecimal.valueOf(0));

        String METHOD_NAME = "insertarParrafoTipoDocumento(TrParrafoTipoDocumento)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ")
                             .append(METHOD_NAME)
                             .toString(),
                     METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("parrafoTipoDoc : ").append(parrafoTipoDoc);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {

            // The key is drawn from sequence TR_S_PATI before the INSERT so that it can be bound
            // as X_PATI and returned. A sequence value is consumed even if the insert later fails.
            idParr.setPkVal(conexion.obtenerValorSecuencia("TR_S_PATI"));

            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_PATI\")",
                          METHOD_NAME);
                log.debug(new StringBuffer("Valor de la secuencia: ")
                                  .append(idParr)
                                  .toString(),
                          METHOD_NAME
                         );
            }
            // A null PARRAFO makes this throw a NullPointerException, which the catch below wraps
            // in a TrException.
            byte[] clob = parrafoTipoDoc.getPARRAFO().getBytes();
            StringBuffer query = new StringBuffer("INSERT INTO TR_PARRAFOS_TIPDOCS (X_PATI, ");
            query.append("B_PARRAFO, N_ORDEN, T_ETIQUETA, V_ALINEACION, ");
            query.append("L_EDITABLE, V_ESTILO, V_ESTILO_ETIQ, ");
            query.append("TIDO_X_TIDO, TIPA_X_TIPA, L_FUSIONAR_VAR, B_IMAGEN, ");
            query.append("T_FORMATO, T_NOMB_FICHERO) ");
            // The fourteen placeholders follow the column list exactly, and the setXxx indexes
            // below must keep that order.
            query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBigDecimal(1, idParr.getPkVal());
            pstmt.setBytes(2, clob);
            // A null ORDEN is bound as SQL NULL through setBigDecimal, because setInt cannot take
            // null.
            if (parrafoTipoDoc.getORDEN() != null) {
                pstmt.setInt(3, parrafoTipoDoc.getORDEN().intValue());
            }
            else {
                pstmt.setBigDecimal(3, null);
            }
            pstmt.setString(4, parrafoTipoDoc.getETIQUETA());
            // Alignment, editable, style, label style and merge flag go through
            // TrUtil.comprobarNulo with the fallbacks J, S, NORMAL, NORMAL and N. The update
            // method passes the same fallbacks.
            pstmt.setString(5, TrUtil.comprobarNulo(parrafoTipoDoc.getALINEACION(), "J"));
            pstmt.setString(6, TrUtil.comprobarNulo(parrafoTipoDoc.getEDITABLE(), "S"));
            pstmt.setString(7, TrUtil.comprobarNulo(parrafoTipoDoc.getESTILO(), "NORMAL"));
            pstmt.setString(8, TrUtil.comprobarNulo(parrafoTipoDoc.getESTILOETIQ(), "NORMAL"));
            // TIPODOC, TIPOPARR and their references must be set. A null anywhere in either chain
            // raises a NullPointerException that ends up as a TrException.
            pstmt.setBigDecimal(9, parrafoTipoDoc.getTIPODOC().getREFTIPODOC().getPkVal());
            pstmt.setBigDecimal(10, parrafoTipoDoc.getTIPOPARR().getREFTIPOPARR().getPkVal());
            pstmt.setString(11, TrUtil.comprobarNulo(parrafoTipoDoc.getFUSIONAR(), "N"));
            pstmt.setBytes(12, parrafoTipoDoc.getIMAGEN());
            pstmt.setString(13, parrafoTipoDoc.getFORMATO());
            pstmt.setString(14, parrafoTipoDoc.getNOMBREFICHERO());

            if (log.isDebugEnabled()) {
                // The cast relies on TrUtil.createPreparedStatement having returned a
                // LoggableStatement when it was passed true for the debug flag, which is the only
                // case in which this line runs.
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            // The statement is closed here on the normal path; cerrarRecursos in the finally block
            // is still called afterwards.
            pstmt.close();

            if (n > 0) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("return ")
                                      .append(idParr)
                                      .toString(),
                              METHOD_NAME);
                }
                // On success the new key is also written back into the caller's object, so that
                // object can be passed straight to modificarParrafoTipoDocumento.
                parrafoTipoDoc.setREFPARRTIPODOC(idParr);
                return idParr;
            }
            else {
                // When no row was inserted the key is reset to 0 and control falls through to the
                // final return, so callers get 0 rather than an unused sequence value.
                idParr.setPkVal(BigDecimal.valueOf(0));
            }
        }
        catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            // Only the message travels in the TrException; the full exception with its stack is
            // logged at error level above.
            throw new TrException(ex.getMessage());
        }
        finally {
            // The finally block also runs when the method returns from inside the try on success.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("return ")
                              .append(idParr)
                              .toString(),
                      METHOD_NAME);
        }
        return idParr;
    }

    /**
     * Modifica un párrafo
     *
     * @param parrafoTipoDoc el párrafo a modificar
     * @return número de párrafos modificados
     * @throws ralreria.exception.TrException en caso de que se produzca un error
     */
    public int modificarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc)
            throws TrException {

        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        String METHOD_NAME = "modificarParrafoTipoDocumento(TrParrafoTipoDocumento)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ")
                             .append(METHOD_NAME)
                             .toString(),
                     METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("parrafoTipoDoc : ").append(parrafoTipoDoc);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // The text is encoded the same way as in the insert, so both writers produce bytes
            // that the reader decodes alike.
            byte[] clob = parrafoTipoDoc.getPARRAFO().getBytes();
            StringBuffer query = new StringBuffer("UPDATE TR_PARRAFOS_TIPDOCS ");
            query.append("SET  B_PARRAFO = ?, ");
            query.append("N_ORDEN = ?, ");
            query.append("T_ETIQUETA = ?, ");
            query.append("V_ALINEACION = ?, ");
            query.append("L_EDITABLE = ?, ");
            query.append("V_ESTILO = ?, ");
            query.append("V_ESTILO_ETIQ = ?, ");
            query.append("TIDO_X_TIDO = ?, ");
            query.append("TIPA_X_TIPA = ?, ");
            query.append("L_FUSIONAR_VAR = ? ,");
            query.append("B_IMAGEN = ?, ");
            query.append("T_FORMATO = ?,");
            query.append("T_NOMB_FICHERO = ? ");
            // Every column except the key is overwritten, so a null field in the object clears its
            // column unless one of the fallbacks applies. Example: a null ETIQUETA stores NULL,
            // while a null ESTILO stores NORMAL.
            query.append("WHERE X_PATI = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBytes(1, clob);
            if (parrafoTipoDoc.getORDEN() != null) {
                pstmt.setInt(2, parrafoTipoDoc.getORDEN().intValue());
            }
            else {
                pstmt.setBigDecimal(2, null);
            }
            pstmt.setString(3, parrafoTipoDoc.getETIQUETA());
            pstmt.setString(4, TrUtil.comprobarNulo(parrafoTipoDoc.getALINEACION(), "J"));
            pstmt.setString(5, TrUtil.comprobarNulo(parrafoTipoDoc.getEDITABLE(), "S"));
            pstmt.setString(6, TrUtil.comprobarNulo(parrafoTipoDoc.getESTILO(), "NORMAL"));
            pstmt.setString(7, TrUtil.comprobarNulo(parrafoTipoDoc.getESTILOETIQ(), "NORMAL"));
            pstmt.setBigDecimal(8, parrafoTipoDoc.getTIPODOC().getREFTIPODOC().getPkVal());
            pstmt.setBigDecimal(9, parrafoTipoDoc.getTIPOPARR().getREFTIPOPARR().getPkVal());
            pstmt.setString(10, TrUtil.comprobarNulo(parrafoTipoDoc.getFUSIONAR(), "N"));
            pstmt.setBytes(11, parrafoTipoDoc.getIMAGEN());
            pstmt.setString(12, parrafoTipoDoc.getFORMATO());
            pstmt.setString(13, parrafoTipoDoc.getNOMBREFICHERO());
            // The row is chosen by REFPARRTIPODOC, which must be set, for example by
            // insertarParrafoTipoDocumento. If it is null, the NullPointerException is wrapped in
            // a TrException.
            pstmt.setBigDecimal(14, parrafoTipoDoc.getREFPARRTIPODOC().getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();

            // The affected row count is returned; 0 means no row has that X_PATI.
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
     * Obtiene un array de párrafos
     *
     * @param idParr   id del/los párrafo/s a buscar
     * @param where    ClausulaWhere para hacer la búsqueda
     * @param orderBy  ClausulaOrderBy para ordenar el resultado de la búsqueda
     * @return array de TrParrafoTipoDocumento con los párrafos encontrados
     * @throws ralreria.exception.TrException en caso de que se produzca un error
     */
    public TrParrafoTipoDocumento[] obtenerParrafoTipoDocumento(TpoPK idParr,
                                                                ClausulaWhere where,
                                                                ClausulaOrderBy orderBy)
            throws TrException {

        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        // Stays null only if the query fails, in which case the method throws before returning.
        TrParrafoTipoDocumento[] arrayParr = (TrParrafoTipoDocumento[]) null;

        // A null idParr is replaced by an empty TpoPK so the getPkVal calls below do not
        // dereference null.
        if (idParr == null) {
            idParr = new TpoPK();
        }

        String METHOD_NAME = "obtenerParrafoTipoDocumento(TpoPK, ClausulaWhere, ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ")
                             .append(METHOD_NAME)
                             .toString(),
                     METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idParr : ").append(idParr);
            log.info(sb.toString(), METHOD_NAME);
        }


        try {
            // The WHERE and ORDER BY fragments are generated before the SQL is assembled, so any
            // failure there is also reported as a TrException.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }

            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
                          METHOD_NAME);
            }

            StringBuffer query = new StringBuffer("SELECT X_PATI, ");
            query.append("B_PARRAFO, ");
            query.append("N_ORDEN, ");
            query.append("T_ETIQUETA, ");
            query.append("V_ALINEACION, ");
            query.append("L_EDITABLE, ");
            query.append("V_ESTILO, ");
            query.append("V_ESTILO_ETIQ, ");
            query.append("TIDO_X_TIDO, ");
            query.append("TIPA_X_TIPA, ");
            query.append("L_FUSIONAR_VAR, ");
            query.append("B_IMAGEN, ");
            query.append("T_FORMATO, ");
            query.append("T_NOMB_FICHERO ");
            query.append("FROM TR_PARRAFOS_TIPDOCS ");
            query.append(strWhere);
            // When generarWhere returns an empty string, the id filter opens the WHERE. Otherwise
            // it is joined with AND, which expects the generated text to already contain its own
            // WHERE. Example with no clause: FROM TR_PARRAFOS_TIPDOCS  WHERE (X_PATI = ? OR ? IS
            // NULL).
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // If the bound key value is null, ? IS NULL is true and the id filter lets every row
            // through. With a key such as 12, only the row whose X_PATI is 12 matches.
            query.append("(X_PATI = ? OR ? IS NULL) ");
            // The ORDER BY fragment must come last, after the id condition.
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBigDecimal(1, idParr.getPkVal());
            // The same key value is bound to both placeholders of the id filter.
            pstmt.setBigDecimal(2, idParr.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();
            while (rs.next()) {
                // B_PARRAFO is read as a binary stream and decoded with the default charset,
                // mirroring getBytes() in the writers.
                String parrafo = new String(TrUtil.InputStreamToByte(rs.getBinaryStream(
                        "B_PARRAFO")));
                TrParrafoTipoDocumento parr = new TrParrafoTipoDocumento();
                parr.setREFPARRTIPODOC(new TpoPK(rs.getBigDecimal("X_PATI")));
                parr.setPARRAFO(parrafo);
                BigDecimal orden = rs.getBigDecimal("N_ORDEN");
                // A null N_ORDEN leaves ORDEN unset. intValue drops any fractional part, so a
                // stored 3.7 becomes 3.
                if (orden != null) {
                    parr.setORDEN(new Integer(orden.intValue()));
                }
                parr.setETIQUETA(rs.getString("T_ETIQUETA"));
                parr.setALINEACION(rs.getString("V_ALINEACION"));
                parr.setEDITABLE(rs.getString("L_EDITABLE"));
                parr.setESTILO(rs.getString("V_ESTILO"));
                parr.setESTILOETIQ(rs.getString("V_ESTILO_ETIQ"));
                // Only the keys of the document type and paragraph type are filled in; their other
                // fields are not loaded by this query.
                TrTipoDocumento tipDoc = new TrTipoDocumento();
                tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("TIDO_X_TIDO")));
                parr.setTIPODOC(tipDoc);
                TrTipoParrafo tipParr = new TrTipoParrafo();
                tipParr.setREFTIPOPARR(new TpoPK(rs.getBigDecimal("TIPA_X_TIPA")));
                parr.setTIPOPARR(tipParr);
                parr.setFUSIONAR(rs.getString("L_FUSIONAR_VAR"));
                // The image column is copied into a byte array through TrUtil.InputStreamToByte,
                // the same helper used for the paragraph text.
                byte[] imagen = TrUtil.InputStreamToByte(rs.getBinaryStream("B_IMAGEN"));
                parr.setIMAGEN(imagen);
                parr.setFORMATO(rs.getString("T_FORMATO"));
                parr.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
                lst.add(parr);
            }
            rs.close();
            pstmt.close();

            // With no matching rows the result is an empty array, never null.
            arrayParr = new TrParrafoTipoDocumento[lst.size()];
            arrayParr = (TrParrafoTipoDocumento[]) lst.toArray(arrayParr);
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
        return arrayParr;
    }
}
