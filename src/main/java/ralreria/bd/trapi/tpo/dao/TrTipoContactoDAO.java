/*
 * Reads and writes rows of the TR_TIPOS_CONTACTO table through one Conexion supplied at
 * construction. It can insert, fully update, delete, query, and change just C_NIWA or just
 * L_OBSOLETO. Every method follows the same sequence. It checks that the connection is present,
 * builds the SQL in a StringBuffer, obtains the statement from TrUtil.createPreparedStatement with
 * the current debug flag, binds parameters by position and executes. Any Exception is rethrown as
 * a TrException carrying only its message. The statement is released in finally through
 * RecursosBDUtil.cerrarRecursos. Inserting draws the key from a sequence and writes it back onto
 * the caller's TrTipoContacto.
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
import ralreria.bd.trapi.tpo.TrTipoContacto;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Objeto DAO de <code>ralreria.bd.trapi.tpo.TrTipoContacto</code>.
 *
 */
public final class TrTipoContactoDAO implements Serializable {

    /**
     * Conexión.
     */
    private Conexion conexion = null;

    /**
     * Log
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor .
     * @param _conexion Conexion de BD
     */
    public TrTipoContactoDAO(Conexion _conexion) {
        // The DAO stores the Conexion reference. If it is null, every method throws TrException
        // before touching the database.
        this.conexion = _conexion;
    } // Fin TrTipoContactoDAO

    /**
     * insertarTipoContacto
     * @param tipoCont  TrTipoContacto
     * @return TpoPK
     * @throws TrException TrException
     */
    public TpoPK insertarTipoContacto(TrTipoContacto tipoCont) throws TrException {
        // Comprobar la conexión
        if (conexion == null) {
            // This check runs before getConexion is called, so a missing connection surfaces as a
            // TrException with this message rather than a NullPointerException.
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // The key starts at zero. It stays zero in the return value when the INSERT affects no
        // rows.
        TpoPK idTipCont = new TpoPK(BigDecimal.valueOf(0));
        final String METHOD_NAME = "insertarTipoContacto(TrTipoContacto)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("tipoCont : ").append(tipoCont);
            log.info(sb.toString(), METHOD_NAME);
        }
        // The key is taken from the TR_S_TCON sequence before the INSERT so it can be bound as
        // X_TCON and handed back. A failure here or later lands in the catch and becomes a
        // TrException.
        try {
            //obtenemos el codigo del tipo de contacto
            idTipCont.setPkVal(conexion.obtenerValorSecuencia("TR_S_TCON"));
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TCON\")", METHOD_NAME);
                log.debug(new StringBuffer("Valor de la secuencia: ").append(idTipCont).toString(), METHOD_NAME);
            }

            // The column order here fixes the placeholder indices used below: 1 X_TCON, 2
            // C_ABREVIATURA, 3 D_TIPO_CONTACTO, 4 C_NIWA, 5 L_OBSOLETO.
            StringBuffer query = new StringBuffer("INSERT INTO TR_TIPOS_CONTACTO ");
            query.append("( X_TCON, C_ABREVIATURA, D_TIPO_CONTACTO, C_NIWA, L_OBSOLETO) ");
            query.append("VALUES (?,?,?,?,?)");
            // Creación de la Sentencia SQL
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Introducción de los parametros
            pstmt.setBigDecimal(1, idTipCont.getPkVal());
            String cod = null;
            // When the caller gives no abbreviation, a second sequence, TR_S_TCON_ABREV, supplies
            // one as its decimal text; a sequence value of 42 is stored as "42". If that sequence
            // call returns null, cod stays null and the column is written as NULL.
            if (tipoCont.getABREVIATURA() ==  null) {
                BigDecimal aux = conexion.obtenerValorSecuencia("TR_S_TCON_ABREV");
                if (aux != null) {
                    cod = aux.toString();
                }
             } else {
                 cod = tipoCont.getABREVIATURA();
             }
            pstmt.setString(2, cod);
            pstmt.setString(3, tipoCont.getDESCRIPCION());
            pstmt.setString(4, tipoCont.getCODWANDA());
            // The obsolete flag is passed through TrUtil.comprobarNulo with "N" as the fallback
            // argument before binding.
            pstmt.setString(5, TrUtil.comprobarNulo(tipoCont.getOBSOLETO(), "N"));
            // Ejecución de la Sentencia.
            if (log.isDebugEnabled()) {
                // The statement is cast to LoggableStatement only under the same debug condition
                // that was handed to TrUtil.createPreparedStatement. The cast is used just to log
                // the query text with its bound values.
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            int n = pstmt.executeUpdate();

            // The statement is closed here on success, and cerrarRecursos in finally receives the
            // same statement again.
            pstmt.close();
            // Asignamos el valor del código del tipo de contacto:
            if (n > 0) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("return ").append(idTipCont).toString(), METHOD_NAME);
                } 
                // The generated key is written back onto the caller's object only when at least
                // one row was inserted.
                tipoCont.setREFTIPOCONT(idTipCont);
                return idTipCont;
            } else {
                // With zero rows inserted, the key is reset to 0 and control falls through to the
                // final return. The caller's object keeps whatever reference it had.
                idTipCont.setPkVal(BigDecimal.valueOf(0));
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            // Only the message survives the wrap. The original exception type and stack trace
            // reach only the error log.
            throw new TrException(ex.getMessage());
        } finally {
            // No result set is opened by this method, so null is passed for it.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("return ").append(idTipCont).toString(), METHOD_NAME);
        }
        return idTipCont;
    } // Fin insertarTipoContacto

    /**
     * modificarTipoContacto
     * @param tipoCont TrTipoContacto
     * @return int
     * @throws TrException TrException
     */
    public int modificarTipoContacto(TrTipoContacto tipoCont) throws TrException {
        // Comprobar la conexión
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "modificarTipoContacto(TrTipoContacto)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("tipoCont : ").append(tipoCont);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {
            // All four data columns are overwritten from the object, so null fields are written as
            // NULL. Unlike the insert, a missing abbreviation gets no sequence value here.
            StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_CONTACTO ");
            query.append("SET C_ABREVIATURA = ?, ");
            query.append("D_TIPO_CONTACTO = ?, ");
            query.append("C_NIWA = ?, ");
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE X_TCON = ?");
            // Creación de la Sentencia SQL
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Introducción de los parametros
            pstmt.setString(1, tipoCont.getABREVIATURA());
            pstmt.setString(2, tipoCont.getDESCRIPCION());
            pstmt.setString(3, tipoCont.getCODWANDA());
            pstmt.setString(4, TrUtil.comprobarNulo(tipoCont.getOBSOLETO(), "N"));
            // The object must carry its key. A null REFTIPOCONT causes a NullPointerException,
            // which the catch turns into a TrException.
            pstmt.setBigDecimal(5, tipoCont.getREFTIPOCONT().getPkVal());
            // Ejecución de la Sentencia.
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            // The affected row count is returned as is; 0 means no row had that X_TCON.
            int n = pstmt.executeUpdate();

            pstmt.close();
            //Devolvemos el valor de actualización: n>0 --> OK; n=0 --> NOK

            return n;
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    } // Fin modificarTipoContacto

    /**
     * eliminarTipoContacto
     * @param idTipoCont TpoPK
     * @return int
     * @throws TrException TrException
     */
    public int eliminarTipoContacto(TpoPK idTipoCont) throws TrException {
        // Comprobar la conexión
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "eliminarTipoContacto(TpoPK)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoCont : ").append(idTipoCont);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {
            // A single row is deleted by key, and the row count is returned. It is 0 when the key
            // does not exist. A null idTipoCont fails in getPkVal and is rethrown as TrException.
            StringBuffer query = new StringBuffer("DELETE FROM TR_TIPOS_CONTACTO ");
            query.append("WHERE X_TCON = ? ");
            // Creación de la Sentencia SQL
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Introducción de los parametros
            pstmt.setBigDecimal(1, idTipoCont.getPkVal());
            // Ejecución de la Sentencia.
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            int n = pstmt.executeUpdate();
            pstmt.close();
            //Devolvemos el valor de eliminado: n>0 --> OK; n=0 --> NOK
            return n;
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    } // Fin eliminarTipoContacto

    /**
     * obtenerTipoContacto
     *
     * @param idTipoCont TpoPK
     * @param where ClausulaWhere
     * @param orderBy ClausulaOrderBy
     * @return TrTipoContacto[]
     * @throws TrException TrException
     */
    public TrTipoContacto[] obtenerTipoContacto(TpoPK idTipoCont, ClausulaWhere where, ClausulaOrderBy orderBy)
                    throws TrException {
        // Comprobar la conexión
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrTipoContacto[] arrayTipoCont = null;
        // A null key argument is replaced by an empty TpoPK, so the two bindings below can call
        // getPkVal without a null check.
        if (idTipoCont == null) idTipoCont = new TpoPK();
        final String METHOD_NAME = "obtenerTipoContacto(TpoPK, ClausulaWhere, ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoCont : ").append(idTipoCont);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {
            // The optional WHERE and ORDER BY objects are turned into SQL text by the generator
            // classes, and that text is appended directly into the query.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }
            StringBuffer query = new StringBuffer("SELECT X_TCON, ");
            query.append("C_ABREVIATURA, ");
            query.append("D_TIPO_CONTACTO, ");
            query.append("C_NIWA, ");
            query.append("L_OBSOLETO ");
            query.append("FROM TR_TIPOS_CONTACTO ");
            query.append(strWhere);
            // The key filter is joined with WHERE when the generated WHERE text is empty, and with
            // AND otherwise. It is appended before the ORDER BY text so the clause order stays
            // valid.
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // When the bound value is SQL NULL, "? IS NULL" is true and every row passes this
            // filter. With a value, only that key passes. For key 7 the filter reads X_TCON = 7 OR
            // 7 IS NULL, which keeps only row 7.
            query.append("(X_TCON = ? OR ? IS NULL) ");
            query.append(strOrderBy);
            // Creación de la Sentencia SQL
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Introducción de los parametros
            int i = 1;
            // The same key value is bound to both placeholders of the key filter, in order, using
            // the running index i.
            pstmt.setBigDecimal(i++, idTipoCont.getPkVal());
            pstmt.setBigDecimal(i++, idTipoCont.getPkVal());
            // Ejecución de la Sentencia.
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // A new TrTipoContacto is built for each row, filling every field from the column
                // of the same position in the SELECT.
                TrTipoContacto tipoCont = new TrTipoContacto();
                tipoCont.setREFTIPOCONT(new TpoPK(rs.getBigDecimal("X_TCON")));
                tipoCont.setABREVIATURA(rs.getString("C_ABREVIATURA"));
                tipoCont.setDESCRIPCION(rs.getString("D_TIPO_CONTACTO"));
                tipoCont.setCODWANDA(rs.getString("C_NIWA"));
                tipoCont.setOBSOLETO(rs.getString("L_OBSOLETO"));
                lst.add(tipoCont);
            }
            rs.close();
            pstmt.close();
            // With no matching rows, the result is a zero-length array rather than null.
            arrayTipoCont = new TrTipoContacto[lst.size()];
            // The raw ArrayList fills the presized array, and the cast restores the element type.
            arrayTipoCont = (TrTipoContacto[]) lst.toArray(arrayTipoCont);
            return arrayTipoCont;
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            // The result set and statement are handed to cerrarRecursos even after the explicit
            // closes above. On an exception, whichever was opened is released here.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    } // Fin obtenerTipoContacto


    /**
     * actualizarCodWandaTipoContacto
     *
     * @param idTipoCont TpoPK
     * @param codWanda String
     *
     * @return int
     *
     * @throws TrException TrException
     */
    public int actualizarCodWandaTipoContacto(TpoPK idTipoCont,  String codWanda) throws TrException {
        // Comprobar la conexión
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "actualizarCodWandaTipoContacto(TpoPK, String)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoCont : ").append(idTipoCont);
            sb.append("codWanda : ").append(codWanda);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {
            // Only C_NIWA is changed for the given key. A null codWanda writes NULL, and the row
            // count is returned, 0 when the key is absent.
            StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_CONTACTO ");
            query.append("SET  ");
            query.append("C_NIWA = ? ");
            query.append("WHERE X_TCON = ?");
            // Creación de la Sentencia SQL
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Introducción de los parametros
            pstmt.setString(1, codWanda);
            // A null idTipoCont fails here with a NullPointerException, which reaches the caller
            // as TrException.
            pstmt.setBigDecimal(2, idTipoCont.getPkVal());
            // Ejecución de la Sentencia.
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            int n = pstmt.executeUpdate();
            pstmt.close();
            //Devolvemos el valor de actualización: n>0 --> OK; n=0 --> NOK
            return n;
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    } // Fin actualizarCodWandaTipoContacto


    /**
     * actualizarObsoletoTipoContacto
     *
     * @param idTipoCont TpoPK
     * @param obsoleto String
     *
     * @return int
     *
     * @throws TrException TrException
     */
    public int actualizarObsoletoTipoContacto(TpoPK idTipoCont,  String obsoleto) throws TrException {
        // Comprobar la conexión
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "actualizarObsoletoTipoContacto(TpoPK, String)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoCont : ").append(idTipoCont);
            sb.append("obsoleto : ").append(obsoleto);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {
            // Only L_OBSOLETO is changed. Unlike insert and full update, the value is bound
            // without the comprobarNulo fallback, so a null obsoleto writes NULL.
            StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_CONTACTO ");
            query.append("SET  ");
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE X_TCON = ?");
            // Creación de la Sentencia SQL
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Introducción de los parametros
            pstmt.setString(1, obsoleto);
            // The key comes from the TpoPK argument. The row count returned is 0 when no row has
            // that X_TCON.
            pstmt.setBigDecimal(2, idTipoCont.getPkVal());
            // Ejecución de la Sentencia.
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            int n = pstmt.executeUpdate();
            pstmt.close();
            //Devolvemos el valor de actualización: n>0 --> OK; n=0 --> NOK
            return n;
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    } // Fin actualizarObsoletoTipoContacto
 } // Fin class TrTipoContactoDAO
