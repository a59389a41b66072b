/*
 * Reads and writes rows of the TR_BLOQUES table through a shared Conexion. Each public method
 * checks that the connection wrapper exists, builds its SQL in a StringBuffer, binds parameters in
 * placeholder order with a running index, runs the statement, and returns generated keys,
 * affected-row counts or mapped TrBloque arrays. Any failure is logged and rethrown as a
 * TrException that carries only the original message. The statement, and the result set where
 * there is one, is released in a finally block through RecursosBDUtil so resources are freed on
 * both success and failure.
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
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Implementa el patrón DAO para la entidad TR_BLOQUES
 * @see ralreria.bd.trapi.tpo.TrBloque
 */
public final class TrBloqueDAO implements Serializable {

    /**
     * Connection wrapper shared by every method; it is set only by the constructor, and each
     * method throws TrException before touching the database if it is null.
     */
    private Conexion conexion = null;

    /**
     * Logger named after this class; most log calls are guarded by the level checks so the message
     * buffers are built only when that level is enabled.
     */
    private Log log = new Log(this.getClass().getName());

    public TrBloqueDAO(Conexion _conexion) {
        this.conexion = _conexion;
    }

//INSERTAR
    public TpoPK insertarBloque(TrBloque bloque) throws TrException {
        // Inserts one block and returns its new key. The key is drawn from the TR_S_BLOQ sequence
        // before the INSERT, so the bean's REFBLOQUE is set only after the row is confirmed
        // written; callers must supply a bloque whose STMA and its REFSTMA are non-null.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Starts at 0 so that, if the INSERT affects no rows, the caller gets a key whose value is
        // 0 rather than the consumed sequence value.
        TpoPK idBlq = new TpoPK(BigDecimal.valueOf(0));

        String METHOD_NAME = "insertarBloque(TrBloque)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("bloque : ").append(bloque);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            int indiceSQL = 1;

            //Obtenemos el valor para la secuencia
            idBlq.setPkVal(conexion.obtenerValorSecuencia("TR_S_BLOQ"));
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_BLOQ\")", METHOD_NAME);
                log.debug(new StringBuffer("Valor de la secuencia: ").append(idBlq).toString(), METHOD_NAME);
            }
            StringBuffer query = new StringBuffer("INSERT INTO TR_BLOQUES ");
            query.append("(X_BLOQ,C_NOMBRE,D_DESCRIPCION,V_TIPO,STMA_X_STMA,L_INFORMAR) ");
            query.append("VALUES (?,?,?,?,?,?)");
            // The debug flag is passed through so that, when debug is on, the returned statement
            // can be cast to LoggableStatement below to log the SQL with its values filled in.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Parameter order must match the column list above: key, name, description, type,
            // system key, inform flag.
            pstmt.setBigDecimal(indiceSQL++, idBlq.getPkVal());
            pstmt.setString(indiceSQL++, bloque.getNOMBRE());
            pstmt.setString(indiceSQL++, bloque.getDESCRIPCION());
            // TrUtil.comprobarNulo is given "F" as the fallback for the type column and, below,
            // "N" for the inform flag; the same fallbacks are used in modificarBloque.
            pstmt.setString(indiceSQL++, TrUtil.comprobarNulo(bloque.getTIPO(), "F"));
            // Only the system's key is stored; a bloque without a system or without a system key
            // fails here and surfaces as a TrException.
            pstmt.setBigDecimal(indiceSQL++, bloque.getSTMA().getREFSTMA().getPkVal());
            pstmt.setString(indiceSQL++, TrUtil.comprobarNulo(bloque.getINFORMAR(), "N"));
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            int n = pstmt.executeUpdate();
            pstmt.close();
            // A positive count means the row was written; the key is copied onto the caller's bean
            // so it reflects the stored row.
            if (n > 0) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("return ").append(idBlq).toString(), METHOD_NAME);
                }
                bloque.setREFBLOQUE(idBlq);
                return idBlq;
            } else {
                // With zero rows written the sequence value is discarded and the method falls
                // through to return the key with value 0.
                idBlq.setPkVal(BigDecimal.valueOf(0));
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            // Only the message of the underlying exception is kept in the TrException; the
            // exception itself is sent to the error log just before.
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("return ").append(idBlq).toString(), METHOD_NAME);
        }
        return idBlq;
    }

//MODIFICAR
    public int modificarBloque(TrBloque bloque) throws TrException {
        // Updates every column of the block identified by its REFBLOQUE key and returns the number
        // of rows changed, so 0 means no row has that key. The bean must carry a non-null
        // REFBLOQUE and STMA.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        String METHOD_NAME = "modificarBloque(TrBloque)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("bloque : ").append(bloque);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {
            int indiceSQL = 1;
            StringBuffer query = new StringBuffer("UPDATE TR_BLOQUES ");
            query.append("SET C_NOMBRE = ?, ");
            query.append("D_DESCRIPCION = ?, ");
            query.append("V_TIPO = ? , ");
            query.append("STMA_X_STMA = ? , ");
            query.append("L_INFORMAR = ? ");
            query.append("WHERE X_BLOQ = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Bind order follows the SET list and then the WHERE clause, which is why the block
            // key is bound last at index 6.
            pstmt.setString(indiceSQL++, bloque.getNOMBRE());
            pstmt.setString(indiceSQL++, bloque.getDESCRIPCION());
            pstmt.setString(indiceSQL++, TrUtil.comprobarNulo(bloque.getTIPO(), "F"));
            pstmt.setBigDecimal(indiceSQL++, bloque.getSTMA().getREFSTMA().getPkVal());
            pstmt.setString(indiceSQL++, TrUtil.comprobarNulo(bloque.getINFORMAR(), "N"));
            pstmt.setBigDecimal(indiceSQL++, bloque.getREFBLOQUE().getPkVal());
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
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
//ELIMINAR
    public int eliminarBloque(TpoPK idBlq) throws TrException {
        // Deletes the block with the given key and returns the row count: 1 when it existed, 0
        // otherwise. A null idBlq fails when its value is read and is reported as a TrException.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        String METHOD_NAME = "eliminarBloque(TpoPK)";

        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idBlq : ").append(idBlq);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            int indiceSQL = 1;

            StringBuffer query = new StringBuffer("DELETE FROM TR_BLOQUES ");
            query.append("WHERE X_BLOQ = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(indiceSQL++, idBlq.getPkVal());
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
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
//OBTENER
    public TrBloque[] obtenerBloque(TpoPK idBlq, ClausulaWhere where, ClausulaOrderBy orderBy) throws
            TrException {

        // Returns blocks joined with their system from GN_SISTEMAS, optionally limited to one key
        // and to extra conditions and ordering built from the where and orderBy objects. The
        // result is never null on success; no matching rows gives an empty array.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";

        TrBloque[] arrayBlq = (TrBloque[])null;
        // A missing key is replaced by an empty TpoPK so the two bindings below have an object to
        // read the value from.
        if (idBlq == null) {
            idBlq = new TpoPK();
        }

        String METHOD_NAME = "obtenerBloque(TpoPK, ClausulaWhere, ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idBlq : ").append(idBlq);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }
            StringBuffer query = new StringBuffer("SELECT X_BLOQ, C_NOMBRE, ");
            query.append("D_DESCRIPCION, ");
            query.append("V_TIPO,");
            query.append("L_INFORMAR, ");
            query.append("STMA_X_STMA, ");
            query.append("X_STMA, ");
            query.append("C_SISTEMA, ");
            query.append("D_SISTEMA ");
            query.append("FROM TR_BLOQUES, ");
            query.append("GN_SISTEMAS ");
            query.append(strWhere);
            // If GeneradorWhere produced text, the fixed conditions are joined to it with AND;
            // otherwise this query opens its own WHERE. The generated text therefore has to carry
            // its own WHERE keyword when it is not empty.
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // The same key is bound to both placeholders: when its value is null the second test
            // is true for every row and the key filter has no effect, otherwise only the row with
            // that X_BLOQ matches.
            query.append("(X_BLOQ = ? OR ? IS NULL) AND ");
            // Join condition that ties each block to its system; without it the two tables would
            // form a cross product.
            query.append("STMA_X_STMA = X_STMA ");
            // The ORDER BY text is appended last so it follows all the conditions.
            query.append(strOrderBy);
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            int indiceSQL = 1;
            pstmt.setBigDecimal(indiceSQL++, idBlq.getPkVal());
            pstmt.setBigDecimal(indiceSQL++, idBlq.getPkVal());
            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
                TrBloque blq = new TrBloque();
                blq.setREFBLOQUE(new TpoPK(rs.getBigDecimal("X_BLOQ")));
                blq.setNOMBRE(rs.getString("C_NOMBRE"));
                blq.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
                blq.setTIPO(rs.getString("V_TIPO"));
                blq.setINFORMAR(rs.getString("L_INFORMAR"));
                // Each block gets a fresh TrSistema carrying the system key, code and description
                // read from the joined GN_SISTEMAS columns.
                TrSistema stma = new TrSistema();
                stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
                stma.setCODSTMA(rs.getString("C_SISTEMA"));
                stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
                blq.setSTMA(stma);
                lst.add(blq);
            }
            rs.close();
            pstmt.close();
            // The list is copied into a typed array sized to the row count, so an empty result
            // gives a zero-length array.
            arrayBlq = new TrBloque[lst.size()];
            arrayBlq = (TrBloque[])lst.toArray(arrayBlq);
            return arrayBlq;
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /** obtenerBloque ejecuta una sentencia SQL que devuelve los Bloques
     * que se pueden producir dentro de una evolución dada en función del tipo
     * de composición de la evolución
     *
     * @param idDDP TipoEvolucion.getREFTIPOEVL()
     */
    public TrBloque[] obtenerBloque(TpoPK idBlq, TpoPK idDDP, ClausulaWhere where,
        ClausulaOrderBy orderBy) throws TrException {

        // Returns the distinct blocks that appear as the start or end block of a permitted-block
        // row, matched to the per-evolution-type rows on phase, start block and end block. idBlq
        // and idDDP are each optional and add a filter only when non-null.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";

        TrBloque[] arrayBlq = (TrBloque[])null;
        String METHOD_NAME = "obtenerBloque(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idBlq : ").append(idBlq);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }
            // DISTINCT is needed because one block can match several permitted rows, both as start
            // and as end, and each match would otherwise repeat it.
            StringBuffer query = new StringBuffer("SELECT DISTINCT");
            query.append(" TR_BLOQUES.X_BLOQ");
            query.append(",TR_BLOQUES.C_NOMBRE");
            query.append(",TR_BLOQUES.D_DESCRIPCION");
            query.append(",TR_BLOQUES.STMA_X_STMA");
            query.append(",TR_BLOQUES.V_TIPO");
            query.append(",TR_BLOQUES.L_INFORMAR");
            query.append(" FROM TR_BLOQUES");
            query.append(",TR_BLOQUES_PERMITIDOS");
            query.append(",TR_BLOQPERS_X_TIPOS_EVOLS");
            // As in the other query, generated conditions are joined with AND when present, or the
            // fixed ones open the WHERE themselves.
            query.append(strWhere);
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            query.append(" ( TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI = TR_BLOQUES.X_BLOQ");
            query.append(" OR TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_FIN = TR_BLOQUES.X_BLOQ)");
            query.append(" AND TR_BLOQUES_PERMITIDOS.FASE_X_FASE = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_FASE");
            query.append(" AND (TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_BLOQ_INI");
            // The start block may be null on both sides; plain equality would drop such rows, so
            // the null-on-both-sides case is matched explicitly.
            query.append(" OR (TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI IS NULL AND TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_BLOQ_INI IS NULL))");
            query.append(" AND TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_FIN = TR_BLOQPERS_X_TIPOS_EVOLS.BLPE_X_BLOQ_FIN");
            // Placeholders are added only for the filters that are present, so the number of
            // parameters varies from 0 to 2.
            if (idBlq != null) {
                query.append(" AND TR_BLOQUES.X_BLOQ = ?");
            }

            if (idDDP != null) {
                query.append(" AND TR_BLOQPERS_X_TIPOS_EVOLS.TIEV_X_TIEV = ?");
            }
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            int indiceSQL = 1;
            // Binding must follow the same conditions and order as the placeholders above: the
            // block key first, then the evolution-type key. For example, with only idDDP given it
            // is bound at index 1.
            if (idBlq != null) {
                pstmt.setBigDecimal(indiceSQL++, idBlq.getPkVal());
            }

            if (idDDP != null) {
                pstmt.setBigDecimal(indiceSQL++, idDDP.getPkVal());
            }

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();
            while (rs.next()) {
                TrBloque blq = new TrBloque();
                blq.setREFBLOQUE(new TpoPK(rs.getBigDecimal("X_BLOQ")));
                blq.setNOMBRE(rs.getString("C_NOMBRE"));
                blq.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
                blq.setTIPO(rs.getString("V_TIPO"));
                blq.setINFORMAR(rs.getString("L_INFORMAR"));
                // Only the system key is selected by this query, so the TrSistema here carries no
                // code or description, unlike the other obtenerBloque.
                TrSistema stma = new TrSistema();
                stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
                blq.setSTMA(stma);
                lst.add(blq);
            }

            rs.close();
            pstmt.close();
            // Same typed-array copy as above; no rows produce an empty array rather than null.
            arrayBlq = new TrBloque[lst.size()];
            arrayBlq = (TrBloque[])lst.toArray(arrayBlq);
            return arrayBlq;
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
