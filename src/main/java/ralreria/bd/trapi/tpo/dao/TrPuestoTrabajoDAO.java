/*
 * Data access for the job position table GN_PUESTO_TRAB, keyed by the position code C_PUESTO_TRAB,
 * with a name and a description. Insert, update, delete and query each take the JDBC connection
 * from the injected Conexion and bind values through a PreparedStatement created by TrUtil. Each
 * logs the bound SQL when debug logging is on and wraps any failure in a TrException. Write
 * methods report their outcome through the affected row count or, for insert, the stored code.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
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
import ralreria.bd.trapi.tpo.TrPuestoTrabajo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrPuestoTrabajoDAO implements Serializable {
    /**
     * Set once by the constructor; each method throws TrException before any SQL runs when it is
     * null.
     */
    private Conexion conexion = null;

    private Log log = new Log(this.getClass().getName());

    public TrPuestoTrabajoDAO(Conexion _conexion) {
        this.conexion = _conexion;
    }

    /**
     * Inserts one position with its code, name and description. ptoTrab must be non-null, and any
     * database error surfaces as TrException carrying the driver's message.
     */
    public String insertarPuestoTrabajo(TrPuestoTrabajo ptoTrab) throws TrException {
        if (conexion == null) {
            throw (new TrException("Se ha perdido la conexi\u00f3n"));
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "insertarPuestoTrabajo(TrPuestoTrabajo)";

        if(log.isInfoEnabled()){
        	log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(),
                METHOD_NAME);
                StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
                sb.append("ptoTrab : ").append(ptoTrab);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        try {
            StringBuffer query = new StringBuffer("INSERT INTO GN_PUESTO_TRAB ");
            query.append("(C_PUESTO_TRAB, S_PUESTO_TRAB, ");
            query.append("D_PUESTO_TRAB) ");
            query.append("VALUES (?,?,?)");
            pstmt = TrUtil.createPreparedStatement(conn, query,
							               this.log.isDebugEnabled());
            pstmt.setString(1, ptoTrab.getCODPTOTRAB());
            pstmt.setString(2, ptoTrab.getNOMBRE());
            pstmt.setString(3, ptoTrab.getDESCRIPCION());
            if (this.log.isDebugEnabled()) {
                this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            int n = pstmt.executeUpdate();
            pstmt.close();
            // The code is returned only when the driver reports an inserted row; a count of 0
            // returns null.
            if (n > 0) {
                if (this.log.isDebugEnabled()) {
                    this.log.debug(new StringBuffer("return ").append(ptoTrab.getCODPTOTRAB())
                            .toString(), METHOD_NAME);
                }
                return ptoTrab.getCODPTOTRAB();
            }
            if (this.log.isDebugEnabled()) {
                this.log.debug("return null", METHOD_NAME);
            }
            return null;
        } catch (Exception ex) {
            if (this.log.isErrorEnabled()) {
                this.log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            // Releases the statement on the exception path; on success it was already closed
            // above.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * Rewrites the name and description of the position whose code matches ptoTrab's code and
     * returns the number of rows updated, so 0 means no position has that code. The code itself
     * cannot be changed through this method.
     */
    public int modificarPuestoTrabajo(TrPuestoTrabajo ptoTrab) throws TrException {
        if (conexion == null) {
            throw (new TrException("Se ha perdido la conexi\u00f3n"));
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "modificarPuestoTrabajo(TrPuestoTrabajo)";

        if(log.isInfoEnabled()){
        	log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(),
                METHOD_NAME);
                StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
                sb.append("ptoTrab : ").append(ptoTrab);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        try {
            StringBuffer query = new StringBuffer("UPDATE GN_PUESTO_TRAB  ");
            query.append("SET S_PUESTO_TRAB = ?, ");
            query.append("D_PUESTO_TRAB = ? ");
            query.append("WHERE C_PUESTO_TRAB = ?");
    
            pstmt = TrUtil.createPreparedStatement(conn, query,
                                                      this.log.isDebugEnabled());
            // Bind order follows the SQL: new name, new description, then the code used in the
            // WHERE clause.
            pstmt.setString(1, ptoTrab.getNOMBRE());
            pstmt.setString(2, ptoTrab.getDESCRIPCION());
            pstmt.setString(3, ptoTrab.getCODPTOTRAB());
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
     * Deletes the position with the given code and returns the rows removed, 0 when the code is
     * absent. A null code matches nothing, because a comparison with NULL is never true in SQL.
     */
    public int eliminarPuestoTrabajo(String codPtoTrab) throws TrException {
        if (conexion == null) {
            throw (new TrException("Se ha perdido la conexi\u00f3n"));
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "eliminarPuestoTrabajo(String)";

        if(log.isInfoEnabled()){
        	log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(),
                METHOD_NAME);
                StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
                sb.append("codPtoTrab : ").append(codPtoTrab);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        try {
            StringBuffer query = new StringBuffer("DELETE FROM GN_PUESTO_TRAB ");
            query.append("WHERE C_PUESTO_TRAB = ?");
    
            pstmt = TrUtil.createPreparedStatement(conn, query,
                                                this.log.isDebugEnabled());
            pstmt.setString(1, codPtoTrab);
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
     * Returns the positions that match the optional code filter plus the caller's WHERE and ORDER
     * BY clauses, as new TrPuestoTrabajo objects. When nothing matches, the result is an empty
     * array rather than null.
     */
    public TrPuestoTrabajo[] obtenerPuestoTrabajo(String codPtoTrab, ClausulaWhere where,
            ClausulaOrderBy orderBy) throws TrException {
        if (conexion == null) {
            throw (new TrException("Se ha perdido la conexi\u00f3n"));
        }
    
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrPuestoTrabajo[] arrayPtos = null;
        final String METHOD_NAME = "obtenerPuestoTrabajo(String, ClausulaWhere, ClausulaOrderBy)";

        if(log.isInfoEnabled()){
        	log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(),
                METHOD_NAME);
                StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
                sb.append("codPtoTrab : ").append(codPtoTrab);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        try {
            strWhere = GeneradorWhere.generarWhere(where);
            if (this.log.isDebugEnabled()) {
                this.log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)",
                        METHOD_NAME);
            }
    
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (this.log.isDebugEnabled()) {
                this.log.debug(
                        "Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
                        METHOD_NAME);
            }
    
            StringBuffer query = new StringBuffer("SELECT C_PUESTO_TRAB, ");
            query.append("S_PUESTO_TRAB, ");
            query.append("D_PUESTO_TRAB ");
            query.append("FROM GN_PUESTO_TRAB ");
            query.append(strWhere);
            // The code filter is added to the caller's clause with AND when one was generated, and
            // otherwise it opens the WHERE, so a non-empty generated clause must already start
            // with WHERE.
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // Binding the same code twice makes the filter optional. With null, the IS NULL branch
            // matches every row; with a value such as P1, only that position is returned.
            query.append("(C_PUESTO_TRAB = ? OR ? IS NULL) ");
            query.append(strOrderBy);
            pstmt = TrUtil.createPreparedStatement(conn, query,
                                                      this.log.isDebugEnabled());
            pstmt.setString(1, codPtoTrab);
            pstmt.setString(2, codPtoTrab);
            if (this.log.isDebugEnabled()) {
                this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            rs = pstmt.executeQuery();
            // Each row becomes a fresh object with its three columns copied; nothing else is read.
            while (rs.next()) {
                TrPuestoTrabajo ptoTrab = new TrPuestoTrabajo();
                ptoTrab.setCODPTOTRAB(rs.getString("C_PUESTO_TRAB"));
                ptoTrab.setNOMBRE(rs.getString("S_PUESTO_TRAB"));
                ptoTrab.setDESCRIPCION(rs.getString("D_PUESTO_TRAB"));
                lst.add(ptoTrab);
            }
            rs.close();
            pstmt.close();
    
            // Sizing the array from the list lets toArray fill it in place and keeps the element
            // type TrPuestoTrabajo for the cast.
            arrayPtos = new TrPuestoTrabajo[lst.size()];
            arrayPtos = (TrPuestoTrabajo[]) lst.toArray(arrayPtos);
            return arrayPtos;
        } catch (Exception ex) {
            if (this.log.isErrorEnabled()) {
                this.log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
}
