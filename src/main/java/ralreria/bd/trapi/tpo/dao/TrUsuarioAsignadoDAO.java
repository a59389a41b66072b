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
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrUsuarioAsignado;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Objeto DAO de TR_USUARIOS_ASIGNADOS.
 */
public final class TrUsuarioAsignadoDAO
    implements Serializable {

    // Conexión.
    private Conexion conexion = null;

    // Objeto para escribir el log.
    private Log log = new Log(getClass().getName());

    /**
     * Constructor del DAO.
     *
     * @param _conexion Conexión.
     */
    public TrUsuarioAsignadoDAO(Conexion _conexion) {
        // A null connection is accepted here. Each method checks it on entry and throws
        // TrException then.
        this.conexion = _conexion;
    } // TrUsuarioAsignadoDAO.

    /**
     * Inserta un usuario asignado en la tabla TR_USUARIOS_ASIGNADOS.
     *
     * @param usuarioAsig Usuario asignado.
     * @param idExp Identificador del expediente.
     * @param usuario Código del usuario.
     * @throws TrException Si se produce algún error.
     */
    public void insertarUsuarioAsignado(
        TrUsuarioAsignado usuarioAsig,
        TpoPK idExp,
        TpoString usuario)
        throws TrException {
        // Se recoge la conexión.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        } // if (conexion...
        Connection conn = conexion.getConexion();

        // Preparación de variables.
        PreparedStatement pstmt = null;

        // The output key is reset before the insert: expediente 0 and user code null. If no row is
        // written, those values remain.
        idExp.setPkVal(BigDecimal.valueOf(0));
        usuario.setStrVal(null);

        // Logs.
        final String METHOD_NAME =
            "insertarUsuarioAsignado(TrUsuarioAsignado, "
            + "TpoPK, "
            + "TpoString)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").
                     append(METHOD_NAME).toString(),
                     METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("usuarioAsig : ").append(usuarioAsig);
            log.info(sb.toString(), METHOD_NAME);
        } // if (log...

        try {
            StringBuffer query = new StringBuffer(
                "INSERT INTO TR_USUARIOS_ASIGNADOS ");
            // The column order fixes the bind order: expediente, user, type, start date, end date,
            // reason.
            query.append("(EXPE_X_EXPE, USUA_C_USUARIO, V_TIPO, ");
            query.append("F_ALTA, F_BAJA, T_RAZON_ASIGNA) ");
            query.append("VALUES (?,?,?,?,?,?)");
            pstmt = TrUtil.createPreparedStatement(conn, query,
                                                   log.isDebugEnabled());

            // Primero se prepara la sentencia.
            pstmt.setBigDecimal(1, usuarioAsig.getREFEXPEDIENTE().getPkVal());
            pstmt.setString(2, usuarioAsig.getUSUARIO().getCODUSUARIO());
            // The type goes through TrUtil.comprobarNulo with "P" as the second argument. The
            // update uses the same pair.
            pstmt.setString(3, TrUtil.comprobarNulo(usuarioAsig.getTIPO(), "P"));
            pstmt.setTimestamp(4, usuarioAsig.getFECHAALTA());
            pstmt.setTimestamp(5, usuarioAsig.getFECHABAJA());
            pstmt.setString(6, usuarioAsig.getRAZONASIGNA());

            // Debug.
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                          METHOD_NAME);
            } // if (log...

            // Se ejecuta la sentencia de inserción.
            int n = pstmt.executeUpdate();
            pstmt.close();

            // Devolución de la clave.
            if (n > 0) {
                // Expediente plus user code is the key handed back. It is set only when a row was
                // written.
                idExp.setPkVal(usuarioAsig.getREFEXPEDIENTE().getPkVal());
                usuario.setStrVal(usuarioAsig.getUSUARIO().getCODUSUARIO());
            } // if (n > 0).
        } // try.
        catch (Exception ex) {
            // Logging.
            if (log.isErrorEnabled()) {
                log.error(ex);
            } // if (log...
            // Only the message of the original exception is carried into the TrException.
            throw new TrException(ex.getMessage());
        } // catch (Exception ex.
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

        if (log.isDebugEnabled()) {
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idExp : ").append(idExp);
            strOut.append(" usuario : ").append(usuario);
            log.debug(strOut.toString());
        } // if (log...

        return;
    } // insertarUsuarioAsignado.

    /**
     * Modifica un usuario asignado de la tabla TR_USUARIOS_ASIGNADOS.
     *
     * @param usuarioAsig Usuario asignado.
     * @return Número de filas afectadas.
     * @exception TrException Si se produce algún error.
     */
    public int modificarUsuarioAsignado(TrUsuarioAsignado usuarioAsig)
        throws TrException {
        // Se recoge la conexión.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        } // if (conexion...
        Connection conn = conexion.getConexion();

        // Preparación de variables.
        PreparedStatement pstmt = null;

        // Logs.
        final String METHOD_NAME =
            "modificarUsuarioAsignado(TrUsuarioAsignado)";
        if (log.isInfoEnabled()) {
            log.info(
                new StringBuffer("Dentro del método ").append(
                    METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb =
                new StringBuffer("Parámetros :: ");
            sb.append("usuarioAsig : ").append(usuarioAsig);
            log.info(sb.toString(), METHOD_NAME);
        } // if (log...

        try {
            StringBuffer query = new StringBuffer(
                "UPDATE TR_USUARIOS_ASIGNADOS ");
            // Every non-key column is rewritten from the object, so fields left unset in
            // usuarioAsig are written as well. The expediente and user code only select the row
            // and are never changed. No match returns 0.
            query.append("SET V_TIPO = ? ,");
            query.append("F_ALTA  = ?, ");
            query.append("F_BAJA  = ?, ");
            query.append("T_RAZON_ASIGNA  = ? ");
            query.append("WHERE EXPE_X_EXPE = ? ");
            query.append("AND USUA_C_USUARIO = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query,
                                                   log.isDebugEnabled());

            // Primero se prepara la sentencia.
            pstmt.setString(1, TrUtil.comprobarNulo(usuarioAsig.getTIPO(), "P"));
            pstmt.setTimestamp(2, usuarioAsig.getFECHAALTA());
            pstmt.setTimestamp(3, usuarioAsig.getFECHABAJA());
            pstmt.setString(4, usuarioAsig.getRAZONASIGNA());
            pstmt.setBigDecimal(5, usuarioAsig.getREFEXPEDIENTE().getPkVal());
            pstmt.setString(6, usuarioAsig.getUSUARIO().getCODUSUARIO());

            // Debug.
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                          METHOD_NAME);
            } // if (log...

            // Se ejecuta la sentencia de modificación.
            int n = pstmt.executeUpdate();
            pstmt.close();

            return n;
        } // try.
        catch (Exception ex) {
            // Logging.
            if (log.isErrorEnabled()) {
                log.error(ex);
            } // if (log...
            throw new TrException(ex.getMessage());
        } // catch (Exception ex.
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    } // modificarUsuarioAsignado.

    /**
     * Elimina un usuario asignado en la tabla TR_USUARIOS_ASIGNADOS.
     *
     * @param idExp Identificador del expediente
     * @param usuario Código del usuario
     * @return Número de tuplas eliminadas.
     * @exception TrException Si se produce algún error.
     */
    public int eliminarUsuarioAsignado(TpoPK idExp, String usuario)
        throws TrException {
        // Se recoge la conexión.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        } // if (conexion...
        Connection conn = conexion.getConexion();

        // Preparación de variables.
        PreparedStatement pstmt = null;

        // Logs.
        final String METHOD_NAME =
            "eliminarUsuarioAsignado(TpoPK, "
            + "String)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(
                METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idExp : ").append(idExp);
            sb.append("usuario : ").append(usuario);
            log.info(sb.toString(), METHOD_NAME);
        } // if (log...

        try {
            StringBuffer query = new StringBuffer(
                "DELETE FROM TR_USUARIOS_ASIGNADOS ");
            // Both key parts are required. A null idExp ends up as TrException. A null user code
            // binds NULL, which matches no row, so 0 is returned.
            query.append("WHERE EXPE_X_EXPE = ? ");
            query.append("AND USUA_C_USUARIO = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query,
                                                   log.isDebugEnabled());

            // Primero se prepara la sentencia.
            pstmt.setBigDecimal(1, idExp.getPkVal());
            pstmt.setString(2, usuario);

            // Debug.
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                          METHOD_NAME);
            }

            // Se ejecuta la sentencia.
            int n = pstmt.executeUpdate();
            pstmt.close();

            return n;
        } // try.
        catch (Exception ex) {
            // Logging.
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } // catch (Exception ex.
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    } // eliminarUsuarioAsignado.

    /**
     * Recupera un usuario asignado de la tabla TR_USUARIOS_ASIGNADOS.
     *
     * Si un argumento es null, no interviene en la búsqueda y se recuperan
     * todas las ocurrencias.
     *
     * @param idExp Identificador.
     * @param usuario Código del usuario.
     * @param where Cláusula where.
     * @param orderBy Cláusula order by.
     * @return Datos en un array.
     * @exception TrException Si se produce algún error.
     */
    public TrUsuarioAsignado[] obtenerUsuarioAsignado(
        TpoPK idExp,
        String usuario,
        ClausulaWhere where,
        ClausulaOrderBy orderBy)
        throws TrException {
        // Se recoge la conexión.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        } // if (conexion...
        Connection conn = conexion.getConexion();

        // Preparación de variables.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrUsuarioAsignado[] arrayUsers = (TrUsuarioAsignado[]) null;

        // Only idExp needs a placeholder object. The user code is a plain String and its null is
        // bound directly.
        if (idExp == null) {
            idExp = new TpoPK();
        }

        // Logs.
        final String METHOD_NAME =
            "obtenerUsuarioAsignado(TpoPK, "
            + "String, "
            + "ClausulaWhere, "
            + "ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
            log.info(
                new StringBuffer("Dentro del método ").append(
                    METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb =
                new StringBuffer("Parámetros :: ");
            sb.append("idExp : ").append(idExp);
            sb.append("usuario : ").append(usuario);
            log.info(sb.toString(), METHOD_NAME);
        } // if (log...

        try {
            strWhere = GeneradorWhere.generarWhere(where);
            // Debug.
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar "
                          + "GeneradorWhere.generarWhere(where)",
                          METHOD_NAME);
            } // if (log...

            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            // Debug.
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar "
                          + "GeneradorOrderBy.generarOrderBy(orderBy);",
                          METHOD_NAME);
            } // if (log...

            StringBuffer query = new StringBuffer("SELECT EXPE_X_EXPE, ");
            query.append("USUA_C_USUARIO, ");
            query.append("V_TIPO, ");
            query.append("F_ALTA, ");
            query.append("F_BAJA, ");
            query.append("T_RAZON_ASIGNA ");
            query.append("FROM TR_USUARIOS_ASIGNADOS ");
            query.append(strWhere);
            // With no generated condition the fixed filters open the WHERE clause. Otherwise they
            // are joined with AND.
            query.append(strWhere.equals("")? " WHERE " : " AND ");
            // Each filter is "(col = ? OR ? IS NULL)" and binds its value twice. A null value
            // turns that filter off. For example, a null usuario returns every user of the
            // expediente.
            query.append("(EXPE_X_EXPE = ? OR ? IS NULL) ");
            query.append("AND (USUA_C_USUARIO = ? OR ? IS NULL) ");
            query.append(strOrderBy);
            pstmt = TrUtil.createPreparedStatement(conn, query,
                                                   log.isDebugEnabled());

            // Se añaden parámetros.
            pstmt.setBigDecimal(1, idExp.getPkVal());
            pstmt.setBigDecimal(2, idExp.getPkVal());
            pstmt.setString(3, usuario);
            pstmt.setString(4, usuario);

            // Debug.
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                          METHOD_NAME);
            }

            rs = pstmt.executeQuery();
            while (rs.next()) {
                TrUsuarioAsignado usuarioAsig = new TrUsuarioAsignado();
                usuarioAsig.setREFEXPEDIENTE(new TpoPK(rs.
                                                       getBigDecimal("EXPE_X_EXPE")));
                // The user code is stored with setCODUSUARIO on the assigned user itself.
                usuarioAsig.setCODUSUARIO(rs.getString("USUA_C_USUARIO"));
                usuarioAsig.setTIPO(rs.getString("V_TIPO"));
                usuarioAsig.setFECHAALTA(rs.getTimestamp("F_ALTA"));
                usuarioAsig.setFECHABAJA(rs.getTimestamp("F_BAJA"));
                usuarioAsig.setRAZONASIGNA(rs.getString("T_RAZON_ASIGNA"));
                lst.add(usuarioAsig);
            } // while (rs.next().

            // Se cierran recursos.
            rs.close();
            pstmt.close();

            // No matching rows gives a zero-length array, never null.
            arrayUsers = new TrUsuarioAsignado[lst.size()];
            arrayUsers = (TrUsuarioAsignado[]) lst.toArray(arrayUsers);
            return arrayUsers;
        } // try.
        catch (Exception ex) {
            // Logging.
            if (log.isErrorEnabled()) {
                log.error(ex);
            } // if (log...
            throw new TrException(ex.getMessage());
        } // catch (Exception ex.
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    } // obtenerUsuarioAsignado.
} // TrUsuarioAsignadoDAO.
