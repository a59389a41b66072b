/*
 * Reads and writes rows of TR_RAZONES_INTERES: it inserts, fully updates, deletes, lists them with
 * an optional filter and ordering, checks whether a key exists, and changes single columns. Each
 * method takes the JDBC connection from the Conexion given at construction and builds
 * parameterized SQL through TrUtil.createPreparedStatement. It then binds values in placeholder
 * order and runs the statement. Every method first throws TrException when the Conexion is null,
 * and turns any exception from the database work into a TrException carrying only the message.
 * Statements and result sets are closed explicitly on success and again by
 * RecursosBDUtil.cerrarRecursos in finally, and no commit or rollback is issued here.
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
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Each instance is bound to one Conexion for its lifetime, since the field has no setter; a
 * different connection needs a new DAO.
 */
public final class TrRazonInteresDAO implements Serializable {

    /**
     * May be null, because the constructor does not check it; each public method tests it before
     * use and fails with TrException.
     */
    private Conexion conexion = null;
    /**
     * Its debug flag decides two things per call: the flag passed to
     * TrUtil.createPreparedStatement, and whether the statement is cast to LoggableStatement to
     * log the SQL text.
     */
    private Log log = null;

    /**************************************/
    /*** CONSTRUCTOR **********************/
    /**************************************/

    public TrRazonInteresDAO(Conexion _conexion) {
        log = new Log(this.getClass().getName());
        this.conexion = _conexion;
    }

    /**************************************/
    /* INSERTAR UNA RAZON DE INTERES */
    /**************************************/

    public TpoPK insertarRazonInteres(TrRazonInteres razonInt) throws TrException {

        // Fails before any logging or SQL when no Conexion was supplied.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // Starts at zero so that an insert affecting no rows returns a key of 0 rather than the
        // sequence value.
        TpoPK idRaz = new TpoPK(BigDecimal.valueOf(0));

        String METHOD_NAME = "insertarRazonInteres(TrRazonInteres)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("razonInt : ").append(razonInt);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // The key is taken from sequence TR_S_RAIN before the insert, so the new key is known
            // without reading the row back.
            idRaz.setPkVal(conexion.obtenerValorSecuencia("TR_S_RAIN"));
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_RAIN\")", METHOD_NAME);
                log.debug("Valor de la secuencia: " + idRaz, METHOD_NAME);
            }

            StringBuffer query = new StringBuffer("INSERT INTO TR_RAZONES_INTERES ");
            query.append("(X_RAIN, C_ABREVIATURA, D_RAZON_INTERES, C_NIWA, L_OBSOLETO)  ");
            query.append("VALUES (?,?,?,?,?)");

            // The debug flag passed here is the same one that guards the LoggableStatement cast
            // below, so the cast is only reached under that flag.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // The placeholder counter must follow the column list order: X_RAIN, C_ABREVIATURA,
            // D_RAZON_INTERES, C_NIWA, L_OBSOLETO.
            int i = 1;
            pstmt.setBigDecimal(i++, idRaz.getPkVal());

            String cod = null;

            // With no abbreviation supplied, one is generated from sequence TR_S_RAIN_ABREV as its
            // decimal string; for example a sequence value of 57 is stored as "57". If the
            // sequence returns null, cod stays null and null is bound.
            if (razonInt.getABREVIATURA() == null) {
                BigDecimal aux = conexion.obtenerValorSecuencia("TR_S_RAIN_ABREV");

                if (aux != null) {
                    cod = aux.toString();
                }
            } else {
                cod = razonInt.getABREVIATURA();
            }

            pstmt.setString(i++, cod);
            pstmt.setString(i++, razonInt.getDESCRIPCION());
            pstmt.setString(i++, razonInt.getCODWANDA());
            // The obsolete flag goes through TrUtil.comprobarNulo with "N" as the alternative
            // value; modificarRazonInteres does the same, so both full-row writes treat a missing
            // flag alike.
            pstmt.setString(i++, TrUtil.comprobarNulo(razonInt.getOBSOLETO(), "N"));

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            // n is the number of rows inserted, which decides the branch below.
            int n = pstmt.executeUpdate();
            pstmt.close();

            // On success the new key is also written back into the caller's object, so later calls
            // such as modificarRazonInteres can use getREFRAZONINT on it.
            if (n > 0) {

                if (log.isDebugEnabled()) {
                    log.debug("return " + idRaz, METHOD_NAME);
                }

                razonInt.setREFRAZONINT(idRaz);
                return idRaz;
            } else {
                // No row was inserted: the key is reset to 0 and control falls through to the
                // final return, so callers can detect this by the zero value.
                idRaz.setPkVal(BigDecimal.valueOf(0));
            }
        } catch (Exception ex) {

            // Any failure, including sequence lookups, is logged and rethrown as TrException with
            // only the message text; the original exception is not attached as a cause.
            if (log.isErrorEnabled())
                log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            // On the success path the statement was already closed; on the exception path this is
            // the only close.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

        if (log.isDebugEnabled()) {
            log.debug("return " + idRaz, METHOD_NAME);
        }

        return idRaz;
    }

    /**************************************/
    /* MODIFICAR UNA RAZON DE INTERES */
    /**************************************/

    public int modificarRazonInteres(TrRazonInteres razonInt) throws TrException {

        // Same null-connection guard as the other methods.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        String METHOD_NAME = "modificarRazonInteres(TrRazonInteres)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("razonInt : ").append(razonInt);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // Rewrites all four non-key columns at once, so any field left null on razonInt
            // overwrites the stored value with null. The exception is the obsolete flag, which
            // gets the "N" handling.
            StringBuffer query = new StringBuffer("UPDATE TR_RAZONES_INTERES ");
            query.append("SET C_ABREVIATURA = ?, ");
            query.append("D_RAZON_INTERES = ? ,");
            query.append("C_NIWA = ? ,");
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE X_RAIN = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            int i = 1;
            pstmt.setString(i++, razonInt.getABREVIATURA());
            pstmt.setString(i++, razonInt.getDESCRIPCION());
            pstmt.setString(i++, razonInt.getCODWANDA());
            pstmt.setString(i++, TrUtil.comprobarNulo(razonInt.getOBSOLETO(), "N"));
            // The key must already be set on razonInt, for example by insertarRazonInteres or by a
            // row returned from obtenerRazonInteres.
            pstmt.setBigDecimal(i++, razonInt.getREFRAZONINT().getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();

            // Returns the affected row count, which is 0 when no row has that key.
            return n;

        } catch (Exception ex) {

            if (log.isErrorEnabled())
                log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }

    /**************************************/
    /* ELIMINAR UNA RAZON DE INTERES */
    /**************************************/

    public int eliminarRazonInteres(TpoPK idRazon) throws TrException {

        // Same null-connection guard as the other methods.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        String METHOD_NAME = "eliminarRazonInteres(TpoPK)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idRazon : ").append(idRazon);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // Deletes by primary key only; the returned count is 0 when the key is not present.
            StringBuffer query = new StringBuffer("DELETE FROM TR_RAZONES_INTERES ");
            query.append("WHERE X_RAIN = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            int i = 1;
            pstmt.setBigDecimal(i++, idRazon.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();

            return n;

        } catch (Exception ex) {

            if (log.isErrorEnabled())
                log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }

    /*********************************************************************/
    /* OBTENER LA INFORMACION DE UNA RAZON DE INTERES */
    /*********************************************************************/

    public TrRazonInteres[] obtenerRazonInteres(
        TpoPK idRazon,
        ClausulaWhere where,
        ClausulaOrderBy orderBy) throws TrException {

        // Same null-connection guard, written without braces.
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrRazonInteres[] arrayRaz = null;

        // A null key is replaced by a default TpoPK so the bindings below have an object to read.
        // If that object's value is null, the key condition matches every row.
        if (idRazon == null) {
            idRazon = new TpoPK();
        }

        String METHOD_NAME = "obtenerRazonInteres(TpoPK, ClausulaWhere, ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idRazon : ").append(idRazon);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // The caller's filter and ordering are turned into SQL text before the query is
            // assembled; both start as empty strings.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }

            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }

            StringBuffer query = new StringBuffer("SELECT X_RAIN, ");
            query.append("C_ABREVIATURA, ");
            query.append("D_RAZON_INTERES, ");
            query.append("C_NIWA, ");
            query.append("L_OBSOLETO ");
            query.append("FROM TR_RAZONES_INTERES ");
            query.append(strWhere);
            // Chooses " WHERE " when the generated filter text is empty and " AND " otherwise, so
            // the key condition is always joined to whatever filter was produced.
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // The same key is bound to both placeholders. With key 12 this reads X_RAIN = 12 OR 12
            // IS NULL and returns only row 12; with a null key the second test is true for every
            // row, so only the caller's filter applies.
            query.append("(X_RAIN = ? OR ? IS NULL) ");
            // Ordering is appended last, after the key condition, as SQL requires.
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            int i = 1;
            pstmt.setBigDecimal(i++, idRazon.getPkVal());
            pstmt.setBigDecimal(i++, idRazon.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();

            // Each row becomes a new TrRazonInteres, with X_RAIN wrapped in a TpoPK so the result
            // can be passed straight to the key-based methods.
            while (rs.next()) {

                TrRazonInteres razonInt = new TrRazonInteres();

                razonInt.setREFRAZONINT(new TpoPK(rs.getBigDecimal("X_RAIN")));

                razonInt.setABREVIATURA(rs.getString("C_ABREVIATURA"));
                razonInt.setDESCRIPCION(rs.getString("D_RAZON_INTERES"));
                razonInt.setCODWANDA(rs.getString("C_NIWA"));
                razonInt.setOBSOLETO(rs.getString("L_OBSOLETO"));

                lst.add(razonInt);
            }

            rs.close();
            pstmt.close();

            // The array is sized from the list, so no matching rows gives an empty array, never
            // null.
            arrayRaz = new TrRazonInteres[lst.size()];
            arrayRaz = (TrRazonInteres[]) lst.toArray(arrayRaz);

            return arrayRaz;
        } catch (Exception ex) {

            if (log.isErrorEnabled()) {
                log.error(ex);
            }

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

    }

    /*********************************/
    /* EXISTE RAZON DE INTERESES */
    /*********************************/

    public boolean existeRazonInteres(TpoPK idRazon) throws TrException {

        // Same null-connection guard, written without braces.
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean existe = false;

        String METHOD_NAME = "existeRazonInteres(TpoPK)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idRazon : ").append(idRazon);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // Only the key column is selected, because the method needs to know whether a row is
            // there, not what it holds.
            StringBuffer query = new StringBuffer("SELECT X_RAIN ");
            query.append(" FROM TR_RAZONES_INTERES ");
            query.append(" WHERE X_RAIN = ? ");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            int i = 1;
            pstmt.setBigDecimal(i++, idRazon.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            rs = pstmt.executeQuery();

            // A single row is enough to answer true; further rows are not read.
            if (rs.next()) {
                existe = true;
            }

            rs.close();
            pstmt.close();

            return existe;
        } catch (Exception ex) {

            if (log.isErrorEnabled())
                log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

    }

    /*****************************************************************************************/
    /* ACTUALIZAR CODIGO WANDA DE LA RAZON DE INTERES */
    /*****************************************************************************************/

    public int actualizarCodWandaRazonInt(TpoPK idRazonInt, String codWanda) throws TrException {

        // Same null-connection guard as the other methods.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        String METHOD_NAME = "actualizarCodWandaRazonInt(TpoPK, String)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idRazonInt : ").append(idRazonInt);
            sb.append("codWanda : ").append(codWanda);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // Changes only C_NIWA, leaving the other columns untouched, unlike the full update in
            // modificarRazonInteres.
            StringBuffer query = new StringBuffer("UPDATE TR_RAZONES_INTERES ");
            query.append("SET  ");
            query.append("C_NIWA = ? ");
            query.append("WHERE X_RAIN = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            int i = 1;
            // codWanda is bound as given, so passing null clears the column.
            pstmt.setString(i++, codWanda);
            pstmt.setBigDecimal(i++, idRazonInt.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();

            // Returns the affected row count, which is 0 when the key is not found.
            return n;

        } catch (Exception ex) {

            if (log.isErrorEnabled())
                log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }

    /*****************************************************************************************/
    /* ACTUALIZAR IND. OBSOLETO DE LA RAZON DE INTERES */
    /*****************************************************************************************/

    public int actualizarObsoletoRazonInt(TpoPK idRazonInt, String obsoleto) throws TrException {

        // Same null-connection guard as the other methods.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        String METHOD_NAME = "actualizarObsoletoRazonInt(TpoPK, String)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idRazonInt : ").append(idRazonInt);
            sb.append("obsoleto : ").append(obsoleto);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            // Changes only L_OBSOLETO. No "N" fallback is applied on this path, so the value
            // given, null included, is written directly.
            StringBuffer query = new StringBuffer("UPDATE TR_RAZONES_INTERES ");
            query.append("SET  ");
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE X_RAIN = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            int i = 1;
            pstmt.setString(i++, obsoleto);
            pstmt.setBigDecimal(i++, idRazonInt.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();

            // Returns the affected row count, which is 0 when no row has this key.
            return n;

        } catch (Exception ex) {

            if (log.isErrorEnabled())
                log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

}
