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
import ralreria.bd.trapi.tpo.TrError;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * <p>Title: TrErrorDAO</p>
 * <p>Description: Objeto de acceso a datos para la tabla TR_ERRORES.</p>
 */
public final class TrErrorDAO implements Serializable {

    /** Conexion del objeto contra jdbc*/
    private Conexion conexion = null;

    /** Logger para la traza */
    private Log log = new Log(this.getClass().getName());

    /**
    * <p>Constructor(Conexion).</p>
    * @param _conexion <tt>Conexion</tt>. Asignamos la conexión.
    */
    public TrErrorDAO(Conexion _conexion) {
        this.conexion = _conexion;
    }

    /**
    * <p>insertarError.</p>
    * <p>Descripción: método que inserta un registro en la tabla de errores.</p>
    * <p>PRE: _Error != null</p>
    * <p>POST: inserta un Registro en la tabla TR_ERRORES.</p>
    * <p>@throws TrException</p>
    * @param _Error <tt>TrError</tt>. el Error a insertar.
    * @return TpoPK. el id del error insertado.
    */
    public TpoPK insertarError(TrError _Error)
                                                                                                  throws TrException
                                                                                                    {

        // As in the other methods, a missing connection is reported before anything else runs.
        if (conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection c = this.conexion.getConexion();
        PreparedStatement pstmt = null;
        // Starts at 0, the value returned when no row was inserted.
        TpoPK idError = new TpoPK(BigDecimal.valueOf(0));

        final String METHOD_NAME = "insertarError(TrError)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("error : ").append(_Error);

            log.info(strIn.toString(), METHOD_NAME);
        }

        try {
            StringBuffer query = new StringBuffer("INSERT INTO TR_ERRORES ");
            query.append("(X_ERRO, T_MENSAJE) ");
            query.append("VALUES (?,?)");

            pstmt = TrUtil.createPreparedStatement(c, query, log.isDebugEnabled());

            // X_ERRO comes from the caller's TrError and is not generated here, so REFERROR must
            // already hold the id to use.
            pstmt.setBigDecimal(1, _Error.getREFERROR().getPkVal());
            pstmt.setString(2, _Error.getMENSAJE());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            int i = pstmt.executeUpdate();
            pstmt.close();
            if (i > 0) {
                // Returns the TpoPK object held by _Error itself. Later changes to that object are
                // visible through the returned value and the other way round.
                idError = _Error.getREFERROR();
            }
            else {
                // With no row inserted the result stays 0, which callers can test to tell that
                // nothing was stored.
                idError.setPkVal(BigDecimal.valueOf(0));
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new TrException(e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        if (log.isDebugEnabled()) {
            log.debug("return " + idError, METHOD_NAME);
        }
        return idError;


    }

    /**
    * <p>modificarError.</p>
    * <p>Descripción: método que hace un update sobre un registro en la tabla
    * de errores.</p>
    * <p>PRE: _Error != null</p>
    * <p>POST: Actualiza un Registro en la TR_ERRORES.</p>
    * <p>@throws TrException</p>
    * @param _Error <tt>TrError</tt>. el Error con valores para modificar. No debe ser null.
    * @return int. Devuelve el número de filas afectadas.
    */
    public int modificarError(TrError _Error)
                                                                                               throws TrException
                                                                                                 {
        if (conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection c = this.conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "modificarError(TrError)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("error : ").append(_Error);
            log.info(strIn.toString(), METHOD_NAME);
        }
        try {
            StringBuffer query = new StringBuffer("UPDATE TR_ERRORES ");
            query.append("SET T_MENSAJE = ? ");
            // Only the message changes, and X_ERRO identifies the row. An unknown id updates
            // nothing and returns 0.
            query.append("WHERE X_ERRO = ?");


            pstmt = TrUtil.createPreparedStatement(c, query, log.isDebugEnabled());

            pstmt.setString(1, _Error.getMENSAJE());

            pstmt.setBigDecimal(2, _Error.getREFERROR().getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            int i = pstmt.executeUpdate();
            pstmt.close();
            return i;
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new TrException(e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }

    /**
    * <p>eliminarError.</p>
    * <p>Descripción: método que borra un registro en la tabla de errores.</p>
    * <p>PRE: idError != null</p>
    * <p>POST: Borra un Registro de la TR_ERRORES.</p>
    * <p>@throws TrException</p>
    * @param idError <tt>TpoPK</tt>. el id del Error a borrar. No debe ser null.
    * @return int. Devuelve el número de filas afectadas.
    */
    public int eliminarError(TpoPK idError)
                                                                                                  throws TrException
                                                                                                    {
        if (conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection c = this.conexion.getConexion();
        PreparedStatement pstmt = null;


        final String METHOD_NAME = "eliminarError(TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("idError : ").append(idError);
            log.info(strIn.toString(), METHOD_NAME);
        }

        try {
            StringBuffer query = new StringBuffer("DELETE FROM TR_ERRORES ");
            query.append("WHERE X_ERRO = ?");

            pstmt = TrUtil.createPreparedStatement(c, query, log.isDebugEnabled());

            // idError must be non-null; a null ends in TrException from the catch below.
            pstmt.setBigDecimal(1, idError.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            int i = pstmt.executeUpdate();
            pstmt.close();
            return i;
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new TrException(e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }

    /**
    * <p>obtenerError.</p>
    * <p>Descripción: método que hace un select en la tabla TR_ERRORES.</p>
    * <p>POST: obtiene los Registros que cumplan los criterios.</p>
    * <p>@throws TrException</p>
    * @param idError <tt>TpoPK</tt>. el id del Error a buscar; si es null no se filtra por id.
    * @param where <tt>ClausulaWhere</tt>. Objeto con las restricciones de búsqueda
    * @param orderBy <tt>ClausulaOrderBy</tt>. Objeto donde se almacena el critero para el ordenamiento.
    * @return TrError[]. Devuelve los TrError que contienen los datos de las tuplas.
    */
    public TrError[] obtenerError(TpoPK idError, ClausulaWhere where, ClausulaOrderBy orderBy)
                                                                                                                                                   throws TrException
                                                                                                                                                     {
        if (conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection c = this.conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrError[] arrayError = null;

        // A null idError becomes an empty TpoPK so both placeholders can be bound. A null key
        // value then lists every error allowed by where.
        if (idError == null) {
            idError = new TpoPK();
        }

        final String METHOD_NAME = "obtenerError(TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("idError : ").append(idError);
            log.info(strIn.toString(), METHOD_NAME);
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

            StringBuffer query = new StringBuffer("SELECT X_ERRO, ");
            query.append("T_MENSAJE ");
            query.append("FROM TR_ERRORES ");
            query.append(strWhere);
            // The same rule as in TrEmpleadoDAO applies: the generated clause is either empty or
            // begins with WHERE.
            query.append(strWhere.equals("")?" WHERE ":" AND ");
            query.append("(X_ERRO = ? OR ? IS NULL) ");
            query.append(strOrderBy);


            pstmt = TrUtil.createPreparedStatement(c, query, log.isDebugEnabled());

            // Both placeholders take the same value: the first compares the id, the second lets a
            // null switch the filter off.
            pstmt.setBigDecimal(1, idError.getPkVal());
            pstmt.setBigDecimal(2, idError.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            rs = pstmt.executeQuery();


            while (rs.next()) {
                TrError error = new TrError();
                error.setREFERROR(new TpoPK(rs.getBigDecimal("X_ERRO")));
                error.setMENSAJE(rs.getString("T_MENSAJE"));
                lst.add(error);
            }

            rs.close();
            pstmt.close();

            // Zero rows gives an empty array, not null.
            arrayError = new TrError[lst.size()];
            arrayError = (TrError[])lst.toArray(arrayError);

            return arrayError;
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new TrException(e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /**
    * <p>gestionError</p>
    * <p>Descripcion: Realiza al buesqueda del mensaje de error asociado a la bd, y lo
    * devuelve en TrException.</p>
    * <p>PRE: conexion != null</p>
    * <p>POST: Se ha obtenido el mensaje de error de BD, o null si no existe</p>
    * <p>@throws TrException</p>
    * @param numError <tt>long</tt>, el codigo de error devuelto
    * @return TrException. la excepcion modificado
    */
    public TrException gestionError(long numError)
                                                                                              throws TrException
                                                                                                {
        // This is the only failure in gestionError that is thrown. Every other failure is returned
        // as the result.
        if (conexion == null) throw new TrException("Se ha perdido la conexión");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection c = this.conexion.getConexion();
        String msg = null;

        final String METHOD_NAME = "gestionError(BigDecimal)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("numError : ").append(numError);
            log.info(strIn.toString(), METHOD_NAME);
        }
        try {
            StringBuffer query = new StringBuffer("SELECT T_MENSAJE ");
            query.append("FROM TR_ERRORES  ");
            query.append("WHERE X_ERRO= ?");

            pstmt = TrUtil.createPreparedStatement(c, query, log.isDebugEnabled());

            pstmt.setLong(1, numError);

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            rs = pstmt.executeQuery();


            // Only the first row is read. With no row, msg stays null and the TrException carries
            // the code with a null message.
            if (rs.next()) {
                msg = rs.getString(1);
            }
            rs.close();
            pstmt.close();
            // The exception is returned, not thrown, so the caller decides whether to throw it.
            return new TrException(numError, msg);
        } catch (Exception e) {
            // On a failed lookup the returned TrException holds the failure message, and numError
            // is not kept in it. The failure is logged only at debug level.
            if (log.isDebugEnabled()) {
                log.debug(e);
                log.debug("return " + e.getMessage(), METHOD_NAME);
            }
            return new TrException(e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

    }

}
