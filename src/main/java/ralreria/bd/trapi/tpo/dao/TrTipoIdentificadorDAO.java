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
import ralreria.bd.trapi.tpo.TrTipoIdentificador;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Esta clase implementa la comunicación con la BD de los identificadores
 * sobre la tabla GN_TIPOS_IDENTIFICADOR
 */
public final class TrTipoIdentificadorDAO implements Serializable
{
    /**
     * <code>Conexion</code>
     * Almacena la conexión con la base de datos
     */
    private Conexion conexion = null;

    /**
     * <code>Log</code>
     * Traza de operaciones para la propia clase.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor
     * Inicializa DAO con la conexión
     * @param _conexion Conexión con la base de datos
     */
    public TrTipoIdentificadorDAO(Conexion _conexion)
    {
        // The DAO only borrows the connection. None of its methods commit, roll back or close it,
        // so the caller owns the transaction and its lifetime.
        this.conexion = _conexion;
    }

    /** <code>insertarTipoIdentificador</code>.
     * Inserta un tipo de identificador en BD
     * @param tipoIdent Datos del tipo de identificador a insertar
     * @return El código asignado al identificador o null si no se ha podido insertar
     */
    public String insertarTipoIdentificador(TrTipoIdentificador tipoIdent)
        throws TrException
    {
        // Each method fails fast with TrException before any SQL is built if the connection was
        // never given.
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        //Establezco una variable para las transacciones
        PreparedStatement pstmt = null;
        //Establezco una variable para el nombre del metodo del log
        final String METHOD_NAME = "insertarTipoIdentificador(TrTipoIdentificador)";

        // Cálculo de la traza
        if (log.isInfoEnabled())
        {
            // The parameter is traced through its string form, so that form decides what appears
            // in the info log for this call.
            log.info(new StringBuffer("Dentro del método ").
                     append(METHOD_NAME).toString(),
                     METHOD_NAME
                    );
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("tipoIdent : ").append(tipoIdent);
            log.info(sb.toString(),
                     METHOD_NAME
                    );
        }
        try
        {
            // The column order here fixes the parameter indexes 1 to 5 used below. A reordered
            // column must move its setString with it.
            StringBuffer query = new StringBuffer("INSERT INTO GN_TIPOS_IDENTIFICADOR ");
            query.append("(C_ABREVIATURA, D_TIPO_IDENT, V_TIPO_IDENT,C_NIWA,L_OBSOLETO) ");
            query.append("VALUES (?,?,?,?,?)");

            // Preparar query
            pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());

            // Si no viene código, se obtiene de la secuencia
            String cod = null;
            // The sequence is read only when the caller gives no code. If obtenerValorSecuencia
            // returns null, cod stays null and the insert still runs with a null C_ABREVIATURA.
            if (tipoIdent.getCODTIPOIDENT() == null)
            {
                BigDecimal aux = this.conexion.obtenerValorSecuencia("GN_S_TIID_ABREV");
                if (aux != null)
                {
                    cod = aux.toString();
                }
            }
            else
            {
                cod = tipoIdent.getCODTIPOIDENT();
            }

            pstmt.setString(1, cod);
            pstmt.setString(2, tipoIdent.getDESCRIPCION());
            // V_TIPO_IDENT and L_OBSOLETO pass through comprobarNulo with "F" and "N".
            // modificarTipoIdentificador uses the same pair, so an insert and an update with equal
            // input store equal values.
            pstmt.setString(3, TrUtil.comprobarNulo(tipoIdent.getTIPOIDENT(), "F"));
            pstmt.setString(4, tipoIdent.getCODWANDA());
            pstmt.setString(5, TrUtil.comprobarNulo(tipoIdent.getOBSOLETO(), "N"));

            if (this.log.isDebugEnabled())
            {
                // The cast relies on the statement having been created with the debug flag set,
                // which is why it sits inside the same isDebugEnabled check.
                this.log.debug(((LoggableStatement)pstmt).getQueryString(),
                               METHOD_NAME
                              );
            }

            int n = pstmt.executeUpdate();
            pstmt.close();
            // A successful insert returns the code actually stored, which may be the one taken
            // from the sequence. The caller gets null only when no row was written.
            if (n > 0)
            {
                if (this.log.isDebugEnabled())
                {
                    this.log.debug(new StringBuffer("return ").
                                   append(cod).
                                   toString(),
                                   METHOD_NAME
                                  );
                }
                return cod;
            }
            if (this.log.isDebugEnabled())
            {
                this.log.debug("return null",
                               METHOD_NAME
                              );
            }
            return null; //En caso contrario
        }
        catch (Exception ex)
        {
            // Trazamos la excepcion
            if (this.log.isErrorEnabled())
            {
                this.log.error(ex);
            }
            // Every failure, SQL or otherwise, reaches the caller as TrException carrying only the
            // message. The original exception is kept only in the error log.
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * <code>modificarTipoIdentificador</code>.
     * Modifica un tipo de identificador existente
     * @param tipoIdent Datos del tipo de identificador a modificar
     * @return El número de tipos de identificador modificados en BD
     */
    public int modificarTipoIdentificador(TrTipoIdentificador tipoIdent)
        throws TrException
    {
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        //Establezco una variable para las transacciones
        PreparedStatement pstmt = null;
        //Establezco una variable para el nombre del metodo del log
        final String METHOD_NAME = "modificarTipoIdentificador(TrTipoIdentificador)";

        // Cálculo de la traza
        if (log.isInfoEnabled())
        {
            log.info(new StringBuffer("Dentro del método ").
                     append(METHOD_NAME).toString(),
                     METHOD_NAME
                    );
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("tipoIdent : ").append(tipoIdent);
            log.info(sb.toString(),
                     METHOD_NAME
                    );
        }
        try
        {
            // C_ABREVIATURA is only the lookup key here. The code of an existing identifier type
            // cannot be changed through this method.
            StringBuffer query = new StringBuffer("UPDATE GN_TIPOS_IDENTIFICADOR  ");
            query.append("SET D_TIPO_IDENT = ?, ");
            query.append("V_TIPO_IDENT = ?, ");
            query.append("C_NIWA = ?, ");
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE C_ABREVIATURA = ?");

            // Preparar query
            pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());

            pstmt.setString(1, tipoIdent.getDESCRIPCION());
            pstmt.setString(2, TrUtil.comprobarNulo(tipoIdent.getTIPOIDENT(), "F"));
            pstmt.setString(3, tipoIdent.getCODWANDA());
            pstmt.setString(4, TrUtil.comprobarNulo(tipoIdent.getOBSOLETO(), "N"));
            // The key is bound last because the WHERE placeholder is the fifth one in the
            // statement. A null code matches no row in SQL, so the result is 0.
            pstmt.setString(5, tipoIdent.getCODTIPOIDENT());

            if (this.log.isDebugEnabled())
            {
                this.log.debug(((LoggableStatement)pstmt).getQueryString(),
                               METHOD_NAME
                              );
            }

            // This returns 0 when no row has the given code. No exception is raised for a missing
            // row.
            int n = pstmt.executeUpdate(); // Nº de filas procesadas
            pstmt.close();
            return n;
        }
        catch (Exception ex)
        {
            // Trazamos la excepcion
            if (this.log.isErrorEnabled())
            {
                this.log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }

    /**
     * <code>eliminarTipoIdentificador</code>.
     * Elimina un tipo de identificador existente
     * @param codTipoIdent Código del tipo de identificador a eliminar
     * @return El número de tipos de identificador eliminados de la BD
     */
    public int eliminarTipoIdentificador(String codTipoIdent)
        throws TrException
    {
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        //Establezco una variable para las transacciones
        PreparedStatement pstmt = null;
        //Establezco una variable para el nombre del metodo del log
        final String METHOD_NAME = "eliminarTipoIdentificador(String)";

        // Cálculo de la traza
        if (log.isInfoEnabled())
        {
            log.info(new StringBuffer("Dentro del método ").
                     append(METHOD_NAME).toString(),
                     METHOD_NAME
                    );
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("codTipoIdent : ").append(codTipoIdent);
            log.info(sb.toString(),
                     METHOD_NAME
                    );
        }
        try
        {
            StringBuffer query = new StringBuffer("DELETE FROM GN_TIPOS_IDENTIFICADOR ");
            query.append("WHERE C_ABREVIATURA = ?");

            // Preparar query
            pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());

            // A code that does not exist, or a null code, deletes nothing and returns 0.
            pstmt.setString(1, codTipoIdent);

            if (this.log.isDebugEnabled())
            {
                this.log.debug(((LoggableStatement)pstmt).getQueryString(),
                               METHOD_NAME
                              );
            }

            // Whether dependent rows block the delete is left to the database. Any such error
            // surfaces as TrException.
            int n = pstmt.executeUpdate();
            pstmt.close();
            return n;
        }
        catch (Exception ex)
        {
            // Trazamos la excepcion
            if (this.log.isErrorEnabled())
            {
                this.log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * <code>obtenerTipoIdentificador</code>.
     * Obtiene un tipo de identificador en función de un código de identificador
     * o de condiciones sobre el código o la descripción del identificador
     * (también se pueden especificar ordenaciones)
     * @param codTipoIdent Código del tipo de identificador buscado
     * 					   o null si se está haciendo una búsqueda por descripción o todos
     * @param where Condiciones para la búsqueda
     * @param orderBy Ordenación de los resultados
     * @return Un array de TrTipoIdentificador con los identificadores buscados
     */
    public TrTipoIdentificador[] obtenerTipoIdentificador(String codTipoIdent, ClausulaWhere where, ClausulaOrderBy orderBy)
        throws TrException
    {
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        ////Establezco una variable para las transacciones
        PreparedStatement pstmt = null;
        ////Establezco un objeto de tipo ResultSet para las transacciones
        ResultSet rs = null;
        ////Una lista donde ponemos la consulta
        ArrayList lst = new ArrayList();
        ////Para las operaciones con el generador where
        String strWhere = "";
        ////Para las operaciones con el generador order by
        String strOrderBy = "";
        ////El array de tipo identificador donde ponemos todos resultados
        TrTipoIdentificador[] arrayIdent = (TrTipoIdentificador[])null;

        //Establezco una variable para el nombre del metodo del log
        final String METHOD_NAME = "obtenerTipoIdentificador(String, ClausulaWhere, ClausulaOrderBy)";
        // Cálculo de la traza
        if (log.isInfoEnabled())
        {
            log.info(new StringBuffer("Dentro del método ").
                     append(METHOD_NAME).toString(),
                     METHOD_NAME
                    );
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("codTipoIdent : ").append(codTipoIdent);
            log.info(sb.toString(),
                     METHOD_NAME
                    );
        }
        try
        {
            //La generación del where
            strWhere = GeneradorWhere.generarWhere(where);
            if (this.log.isDebugEnabled())
            {
                this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",
                               METHOD_NAME
                              );
            }
            //El order by
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (this.log.isDebugEnabled())
            {
                this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
                               METHOD_NAME
                              );
            }

            StringBuffer query = new StringBuffer("SELECT C_ABREVIATURA, ");
            query.append("D_TIPO_IDENT, ");
            query.append("V_TIPO_IDENT, ");
            query.append("C_NIWA, ");
            query.append("L_OBSOLETO ");
            query.append("FROM GN_TIPOS_IDENTIFICADOR ");
            query.append(strWhere);
            // generarWhere returns either an empty string or an existing clause, so the code
            // filter opens with WHERE in the first case and is joined with AND in the second. That
            // keeps both the caller's conditions and the code filter in force.
            query.append((strWhere.equals("")) ? " WHERE " : " AND ");
            // This condition serves both searches. When codTipoIdent is null, "? IS NULL" is true
            // for every row, so only the caller's conditions and ordering apply. When it has a
            // value, only the row with that C_ABREVIATURA can match.
            query.append("(C_ABREVIATURA = ? OR ? IS NULL) "); //La nueva condiciones como tal
            query.append(strOrderBy);

            // Preparar query
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // Placeholders 1 and 2 receive the same code, as the condition above requires. These
            // indexes hold only while strWhere and strOrderBy contribute no '?' of their own. If
            // they did, the numbering would shift.
            pstmt.setString(1, codTipoIdent);
            pstmt.setString(2, codTipoIdent);

            if (this.log.isDebugEnabled())
            {
                this.log.debug(((LoggableStatement)pstmt).getQueryString(),
                               METHOD_NAME
                              );
            }

            // A query with no matching rows is not an error. The loop simply adds nothing.
            rs = pstmt.executeQuery();

            TrTipoIdentificador tipoIdent = null;
            while (rs.next())
            {
                // A new object is created for each row, so every array element is a separate
                // instance.
                tipoIdent = new TrTipoIdentificador();
                tipoIdent.setCODTIPOIDENT(rs.getString("C_ABREVIATURA"));
                tipoIdent.setDESCRIPCION(rs.getString("D_TIPO_IDENT"));
                tipoIdent.setTIPOIDENT(rs.getString("V_TIPO_IDENT"));
                tipoIdent.setCODWANDA(rs.getString("C_NIWA"));
                tipoIdent.setOBSOLETO(rs.getString("L_OBSOLETO"));
                lst.add(tipoIdent);
            }
            rs.close();
            pstmt.close();
            //Una vez que tenemos todos los atributos necesarios en la lista
            //los pasamos a un array
            arrayIdent = new TrTipoIdentificador[lst.size()];
            // toArray fills the presized array. An empty result gives a zero-length array, so
            // callers never receive null from this method.
            arrayIdent = (TrTipoIdentificador[])lst.toArray(arrayIdent);
            return arrayIdent;
        }
        catch (Exception ex)
        {
            // Trazamos la excepcion
            if (log.isErrorEnabled())
            {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /**
     * <code>actualizarCodWandaTipoIdentificador</code>.
     * Actualiza el código de wanda de un tipo de identificador existente
     *
     * @param  idTipoIdent Código del tipo de identificador a actualizar
     * @param  codWanda Código de wanda a introducir en el tipo de identificador
     * @return El número de filas procesadas en la BD
     */
    public int actualizarCodWandaTipoIdentificador(String idTipoIdent, String codWanda)
        throws TrException
    {
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        //Establezco una variable para las transacciones
        PreparedStatement pstmt = null;
        //Establezco una variable para el nombre del metodo del log
        final String METHOD_NAME = "actualizarCodWandaTipoIdentificador(TpoPK, String)";

        // Cálculo de la traza
        if (log.isInfoEnabled())
        {
            log.info(new StringBuffer("Dentro del método ").
                     append(METHOD_NAME).toString(),
                     METHOD_NAME
                    );
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoIdent : ").append(idTipoIdent);
            sb.append("codWanda : ").append(codWanda);
            log.info(sb.toString(),
                     METHOD_NAME
                    );
        }
        try
        {
            StringBuffer query = new StringBuffer("UPDATE GN_TIPOS_IDENTIFICADOR ");
            query.append("SET  ");
            // Only C_NIWA is changed. The description, type and obsolete flag keep their stored
            // values.
            query.append("C_NIWA = ? ");
            query.append("WHERE C_ABREVIATURA = ?");

            // Preparar query
            pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());

            // codWanda is bound without a fallback. Whatever the caller passes, including null, is
            // what gets written.
            pstmt.setString(1, codWanda);
            pstmt.setString(2, idTipoIdent);

            if (this.log.isDebugEnabled())
            {
                this.log.debug(((LoggableStatement)pstmt).getQueryString(),
                               METHOD_NAME
                              );
            }

            int n = pstmt.executeUpdate(); // Nº de filas procesadas
            pstmt.close();
            return n;
        }
        catch (Exception ex)
        {
            // Trazamos la excepcion
            if (this.log.isErrorEnabled())
            {
                this.log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * <code>actualizarObsoletoTipoIdentificador</code>.
     * Actualiza el obsoleto de un tipo de identificador existente
     *
     * @param  idTipoIdent Código del tipo de identificador a actualizar
     * @param  obsoleto Nuevo valor del obsoleto
     * @return El número de filas procesadas en la BD
     */
    public int actualizarObsoletoTipoIdentificador(String idTipoIdent, String obsoleto)
        throws TrException
    {
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        //Establezco una variable para las transacciones
        PreparedStatement pstmt = null;
        //Establezco una variable para el nombre del metodo del log
        final String METHOD_NAME = "actualizarObsoletoTipoIdentificador(TpoPK, String)";

        // Cálculo de la traza
        if (log.isInfoEnabled())
        {
            log.info(new StringBuffer("Dentro del método ").
                     append(METHOD_NAME).toString(),
                     METHOD_NAME
                    );
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoIdent : ").append(idTipoIdent);
            sb.append("obsoleto : ").append(obsoleto);
            log.info(sb.toString(),
                     METHOD_NAME
                    );
        }
        try
        {
            StringBuffer query = new StringBuffer("UPDATE GN_TIPOS_IDENTIFICADOR ");
            query.append("SET  ");
            // Only L_OBSOLETO is changed, and only for the row with this C_ABREVIATURA.
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE C_ABREVIATURA = ?");

            // Preparar query
            pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());

            // Unlike the insert and modificarTipoIdentificador, obsoleto is not passed through
            // comprobarNulo here. The value is stored exactly as given.
            pstmt.setString(1, obsoleto);
            pstmt.setString(2, idTipoIdent);

            if (this.log.isDebugEnabled())
            {
                this.log.debug(((LoggableStatement)pstmt).getQueryString(),
                               METHOD_NAME
                              );
            }

            // The row count lets the caller tell an unknown code (0) from a successful update (1
            // per matching row).
            int n = pstmt.executeUpdate(); // Nº de filas procesadas
            pstmt.close();
            return n;
        }
        catch (Exception ex)
        {
            // Trazamos la excepcion
            if (this.log.isErrorEnabled())
            {
                this.log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }
} //Fin de la clase TrTipoIdentificadorDAO
