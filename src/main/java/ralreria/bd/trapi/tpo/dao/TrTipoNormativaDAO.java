/*
 * Data access for the TR_TIPOS_NORMATIVA table: it inserts, updates, deletes and reads rows, and
 * has two narrower updates for the C_NIWA and L_OBSOLETO columns. Every public method follows the
 * same path. It checks that the shared Conexion is not null and takes its JDBC Connection. It then
 * builds the SQL in a StringBuffer, prepares it through TrUtil.createPreparedStatement with the
 * current debug flag, binds the parameters and executes. Any exception is rethrown as TrException,
 * and RecursosBDUtil.cerrarRecursos runs in a finally block. The only state shared between calls
 * is the Conexion given to the constructor and the Log; none of the shown methods commits or rolls
 * back.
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
import ralreria.bd.trapi.tpo.TrTipoNormativa;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
* Mapea las operaciones de acceso a la tabla TR_TIPOS_NORMATIVA de la bd.
*
* @see ralreria.bd.trapi.tpo.dao.TrTipoNormativaDAO
*/
public final class TrTipoNormativaDAO implements Serializable
{
    /**
     * Set only by the constructor; each method tests it for null first and throws TrException("Se
     * ha perdido la conexión") before touching the database.
     */
    private Conexion conexion = null;
    /**
     * Logger named after this class; its debug level also decides whether the prepared statements
     * are created loggable, which the later casts to LoggableStatement rely on.
     */
    private Log log = new Log(this.getClass().getName());

    /**
    * Constructor de la clase.
    * @param _conexion Objeto Conexion.
    */
    public TrTipoNormativaDAO(Conexion _conexion)
    {
        // Stored without a check, so a null Conexion is only detected when a method is first
        // called.
        this.conexion = _conexion;
    }

    /**
   * Permite insertar un nuevo Tipo de Normativa en el sistema.
   * @param tipoNorma Norma con los datos a incluir.
   * @exception TrException
   * @return TpoPK Id. del tipoNorma incluido
   * @throws TrException
   */
    public TpoPK insertarTipoNormativa (TrTipoNormativa tipoNorma)
               throws TrException
    {
        // Checked before the sequence or the statement is used, so a missing connection fails with
        // a clear TrException instead of a NullPointerException.
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Starts at zero and is only changed by the sequence; if no row is inserted it is reset to
        // zero and returned, so callers must treat a zero key as failure.
        TpoPK idTipNorm = new TpoPK (BigDecimal.valueOf(0));
        String METHOD_NAME = "insertarTipoNormativa(TrTipoNormativa)";
        //LOG de INFO con los parametros de entrada.
        if (log.isInfoEnabled ())
        {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("tipoNorma : ").append(tipoNorma);
            log.info(sb.toString(), METHOD_NAME);
        }

        // The key comes from sequence TR_S_TINO before the INSERT, so it can be bound as X_TINO
        // and returned without reading it back; the sequence value is consumed even when the
        // insert later fails.
        try
        {
            //Obtiene un nuevo valor para insertar como id.
            idTipNorm.setPkVal(conexion.obtenerValorSecuencia("TR_S_TINO"));
            if (log.isDebugEnabled())
            {
                log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TINO\")", METHOD_NAME);
                log.debug ("Valor de la secuencia: " + idTipNorm, METHOD_NAME);
            }
            StringBuffer query = new StringBuffer ("INSERT INTO TR_TIPOS_NORMATIVA ");
            query.append("( X_TINO, C_ABREVIATURA, D_TIPO_NORMA, C_NIWA, L_OBSOLETO) ");
            query.append("VALUES (?,?,?,?,?)");

            // The debug flag passed here must match the debug check around the LoggableStatement
            // cast below, since only a statement created in debug mode is meant to be cast.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1,idTipNorm.getPkVal());
            // Si no nos vienen abreviatura, habrá que generarla.
            String cod = null;
            // A null abbreviation is replaced by the next value of sequence TR_S_TINO_ABREV as a
            // decimal string (for example 57 becomes "57"); if that call returns null the column
            // gets NULL, and any non-null value, even an empty string, is stored unchanged.
            if (tipoNorma.getABREVIATURA()==null)
            {
              // coger valor secuencia
              BigDecimal aux = conexion.obtenerValorSecuencia("TR_S_TINO_ABREV");
              if (aux != null)
              {
                cod = aux.toString();
              }
            }
            else
            {
              cod = tipoNorma.getABREVIATURA();
            }
            pstmt.setString(2, cod);
            pstmt.setString(3, tipoNorma.getDESCRIPCION());
            pstmt.setString(4, tipoNorma.getCODWANDA());
            // OBSOLETO passes through TrUtil.comprobarNulo with "N" as the fallback value before
            // it is bound.
            pstmt.setString(5, TrUtil.comprobarNulo(tipoNorma.getOBSOLETO(), "N"));

            if (log.isDebugEnabled ())
            {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            //Ejecuta el PreparedStatement
            int n = pstmt.executeUpdate();
            // Closed here on the success path; the finally block calls cerrarRecursos as well, so
            // the statement is also released when executeUpdate throws.
            pstmt.close();
            // A positive count means the row exists: the new key is written into the caller's
            // tipoNorma and the same TpoPK instance is returned, so both references share it.
            if (n > 0)
            {
                //Si la inserción ha sido correcta retorna el nuevo id.
                if (log.isDebugEnabled ())
                {
                    log.debug("return " + idTipNorm, METHOD_NAME);
                }
                tipoNorma.setREFTIPONORM (idTipNorm);
                return idTipNorm;
            }
            else
            {
                // Zero rows inserted: the sequence value is discarded and execution falls through
                // to the final return of the zero key.
                idTipNorm.setPkVal(BigDecimal.valueOf(0));
            }

        }
        catch (Exception ex)
        {
            // Every exception, including a NullPointerException from a null tipoNorma, is logged
            // and rethrown as TrException carrying only the message text.
            if (log.isErrorEnabled ())
            {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            // No ResultSet is opened by the insert, so only the statement is passed.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        // Reached only when executeUpdate reported zero rows.
        if (log.isDebugEnabled ())
        {
            log.debug("return " + idTipNorm, METHOD_NAME);
        }
        return idTipNorm;
    }

    /**
     * Permite modificar un Tipo de Normativa en el sistema.
     * @param tipoNorma Tipo de Normativa con los datos a modificar.
     * @return int número de Tipos de Normativa modificados.
     * @exception TrException
     * throws TrException
     */
     public int modificarTipoNormativa(TrTipoNormativa tipoNorma)
                throws TrException
     {
        // Same connection guard as the other methods; nothing is prepared without it.
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();
        PreparedStatement pstmt = null;
        String METHOD_NAME = "modificarTipoNormativa(TrTipoNormativa)";
        //LOG de INFO con los parametros de entrada.
        if (log.isInfoEnabled ())
        {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("tipoNorma : ").append(tipoNorma);
            log.info(sb.toString(), METHOD_NAME);
        }

        try
        {
            // Rewrites all four editable columns of the row with key X_TINO. Unlike insertion, a
            // null abbreviation, description or NIWA code is bound as given, not generated.
            StringBuffer query = new StringBuffer ("UPDATE TR_TIPOS_NORMATIVA ");
            query.append("SET C_ABREVIATURA = ?, ");
            query.append( "D_TIPO_NORMA = ?, ");
            query.append( "C_NIWA = ?, ");
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE X_TINO = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setString(1, tipoNorma.getABREVIATURA());
            pstmt.setString(2, tipoNorma.getDESCRIPCION());
            pstmt.setString(3, tipoNorma.getCODWANDA());
            // The same "N" fallback as on insert is applied to OBSOLETO.
            pstmt.setString(4, TrUtil.comprobarNulo(tipoNorma.getOBSOLETO(), "N"));
            // The key is read from tipoNorma itself; a null REFTIPONORM raises a
            // NullPointerException that surfaces as TrException.
            pstmt.setBigDecimal(5, tipoNorma.getREFTIPONORM().getPkVal());

            if (log.isDebugEnabled ())
            {
                log.debug(((LoggableStatement)pstmt).getQueryString (), METHOD_NAME);
            }

            //Ejecuta el PrepareStatement
            int n = pstmt.executeUpdate ();
            pstmt.close ();
            // Returns the affected row count; zero means no row had that key and is not reported
            // as an error.
            return n;
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled ())
            {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * Permite eliminar un Tipo de Normativa del sistema.
     * @param idTipoNorma Id. del tipoNorma a eliminar.
     * @return int número de Tipos de Normativa eliminados.
     * @exception TrException
     * @throws TrException
     */
     public int eliminarTipoNormativa (TpoPK idTipoNorma)
                throws TrException
     {
        // Connection guard shared by every method.
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion ();
        PreparedStatement pstmt = null;
        String METHOD_NAME = "eliminarTipoNormativa(TpoPK)";
        //LOG de INFO con los parametros de entrada.
        if (log.isInfoEnabled ())
        {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoNorma : ").append(idTipoNorma);
            log.info(sb.toString (), METHOD_NAME);
        }

        try
        {
            // Deletes by primary key only; an unknown key deletes nothing and returns zero.
            StringBuffer query = new StringBuffer ("DELETE FROM TR_TIPOS_NORMATIVA ");
            query.append("WHERE X_TINO = ? ");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // idTipoNorma must not be null, otherwise the NullPointerException is wrapped in
            // TrException.
            pstmt.setBigDecimal(1, idTipoNorma.getPkVal());

            if (log.isDebugEnabled ())
            {
                log.debug(((LoggableStatement)pstmt).getQueryString (), METHOD_NAME);
            }

            //Ejecuta el PrepareStatement.
            int n = pstmt.executeUpdate ();
            pstmt.close ();
            return n;
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled())
            {
                log.error (ex);
            }
            throw new TrException(ex.getMessage ());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * Permite recuperar todos los Tipos de Normativa existentes en el sistema.
     * @param idTipoNorma TpoPK, condiciones sobre los tipos de normativa a obtener
     * @param where ClausulaWhere.
     * @param orderBy ClausulaOrderBy.
     * @return TrTipoNormativa[] Tipos de Normativa obtenidos.
     * @exception TrException
     * @throws TrException
     */
     public TrTipoNormativa[] obtenerTipoNormativa (TpoPK idTipoNorma,
                                 ClausulaWhere where,
                                 ClausulaOrderBy orderBy)
               throws TrException
     {
        if (this.conexion == null)
        {
            throw new TrException ("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        ArrayList lst = new ArrayList ();
        String strWhere = "";
        String strOrderBy = "";
        TrTipoNormativa[] arrayTipoNorma = (TrTipoNormativa[]) null;

        // A null key is replaced by an empty TpoPK so getPkVal can be called below; with the
        // predicate built later, a null key value makes the key test always true and leaves only
        // the generated WHERE clause to filter rows.
        if (idTipoNorma == null)
        {
            idTipoNorma = new TpoPK();
        }

        String METHOD_NAME = "obtenerTipoNormativa(TpoPK, ClausulaWhere, ClausulaOrderBy)";
        //LOG de INFO con los parametros de entrada.
        if (log.isInfoEnabled ())
        {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoNorma : ").append(idTipoNorma);
            log.info(sb.toString (), METHOD_NAME);
        }

        try
        {
            // Converts the optional filter and sort objects to SQL text. A non-empty where text
            // must already open a WHERE clause, because the code only appends AND after it.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled())
            {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled())
            {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }

            StringBuffer query = new StringBuffer ("SELECT X_TINO, ");
            query.append("C_ABREVIATURA, ");
            query.append("D_TIPO_NORMA, ");
            query.append("C_NIWA, ");
            query.append("L_OBSOLETO ");
            query.append("FROM TR_TIPOS_NORMATIVA ");
            query.append(strWhere);
            // Chooses the keyword for the key predicate: with empty where text the query ends
            // "FROM TR_TIPOS_NORMATIVA  WHERE (X_TINO = ? OR ? IS NULL)"; otherwise it reads
            // "<where text> AND (X_TINO = ? OR ? IS NULL)".
            query.append((strWhere.equals("") ? " WHERE " : " AND "));
            query.append("(X_TINO = ? OR ? IS NULL) ");
            query.append(strOrderBy);
            pstmt = TrUtil.createPreparedStatement (conn, query, log.isDebugEnabled());
            // The same key value is bound to both placeholders: a value of 5 selects only X_TINO =
            // 5, and a null value makes "? IS NULL" true for every row.
            pstmt.setBigDecimal(1, idTipoNorma.getPkVal());
            pstmt.setBigDecimal(2, idTipoNorma.getPkVal());

            if (log.isDebugEnabled())
            {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }

            //Ejecuta el PreparedStatement.
            rs = pstmt.executeQuery();

            // Each row becomes a new TrTipoNormativa, with every column copied through its setter
            // and X_TINO wrapped in a TpoPK.
            while (rs.next())
            {
                TrTipoNormativa tipoNorma = new TrTipoNormativa();
                tipoNorma.setREFTIPONORM(new TpoPK(rs.getBigDecimal("X_TINO")));
                tipoNorma.setABREVIATURA(rs.getString("C_ABREVIATURA"));
                tipoNorma.setDESCRIPCION(rs.getString("D_TIPO_NORMA"));
                tipoNorma.setCODWANDA(rs.getString("C_NIWA"));
                tipoNorma.setOBSOLETO(rs.getString("L_OBSOLETO"));
                lst.add(tipoNorma);
            }

            //Cierra el ResultSet y el PreparedStatement
            rs.close();
            pstmt.close();
            // Copies the list into a typed array; a query with no rows returns an empty array, not
            // null.
            arrayTipoNorma = new TrTipoNormativa[lst.size()];
            arrayTipoNorma = (TrTipoNormativa[])lst.toArray(arrayTipoNorma);

            return arrayTipoNorma;

        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled ())
            {
                    log.error (ex);
            }

            throw new TrException (ex.getMessage ());
        }
        finally
        {
            // Releases both the statement and the result set on every path, including when the
            // loop throws.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /**
   * Permite recuperar todos los Tipos de Normativa existentes en el sistema.
   * @param idTipoNorma TpoPK, identificador del tipo de normativa por el que se filtra
   * @param idDDP TpoPK, identificador del tipo de evolución por el que se filtra
   * @param where ClausulaWhere
   * @param orderBy ClausulaOrderBy
   * @return TrTipoNormativa[] Tipos de Normativa obtenidos en el filtro
   * @exception TrException
   * @throws TrException
   */
     public TrTipoNormativa[] obtenerTipoNormativa (TpoPK idTipoNorma,
                                 TpoPK idDDP,
                                 ClausulaWhere where,
                                 ClausulaOrderBy orderBy)
               throws TrException
     {
        // Connection guard as in the other methods.
        if (this.conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrTipoNormativa[] arrayTipoNorma = (TrTipoNormativa[]) null;

        String METHOD_NAME = "obtenerTipoNormativa(TpoPK, ClausulaWhere, ClausulaOrderBy)";
        //LOG de INFO con los parametros de entrada.
        if (log.isInfoEnabled ())
        {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoNorma : ").append(idTipoNorma);
            log.info(sb.toString(), METHOD_NAME);
        }

        try
        {
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled())
            {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled())
            {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }
            // Joins types to normativas, procedures and evolution types with comma joins, so only
            // types that have at least one normativa linked to a procedure with an evolution type
            // are returned. DISTINCT collapses the repeated rows that such a type yields once for
            // each matching normativa and procedure.
            StringBuffer query = new StringBuffer ("SELECT DISTINCT X_TINO, ");
            query.append("TR_TIPOS_NORMATIVA.C_ABREVIATURA, ");
            query.append("TR_TIPOS_NORMATIVA.D_TIPO_NORMA, ");
            query.append("TR_TIPOS_NORMATIVA.C_NIWA, ");
            query.append("TR_TIPOS_NORMATIVA.L_OBSOLETO ");
            query.append("FROM TR_TIPOS_NORMATIVA ");
            query.append(",TR_NORMATIVAS ");
            query.append(",TR_NORMATIVAS_PROCEDIMIENTO ");
            query.append(",TR_TIPOS_EVOLUCIONES ");
            // The generated where text goes first and the join conditions follow with WHERE or
            // AND, using the same rule as the other overload.
            query.append (strWhere);
            query.append ((strWhere.equals("") ? " WHERE " : " AND "));
            query.append("TR_TIPOS_NORMATIVA.X_TINO = TR_NORMATIVAS.TINO_X_TINO ");
            query.append("AND TR_NORMATIVAS.X_NORM = TR_NORMATIVAS_PROCEDIMIENTO.NORM_X_NORM ");
            query.append("AND TR_NORMATIVAS_PROCEDIMIENTO.TIEV_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
            // Here a null key omits its condition altogether instead of binding null, so each
            // filter applies only when given.
            if (idTipoNorma != null)
            {
                query.append("AND TR_TIPOS_NORMATIVA.X_TINO = ? ");
            }
            if (idDDP != null)
            {
                query.append("AND TR_NORMATIVAS_PROCEDIMIENTO.TIEV_X_TIEV = ? ");
            }
            query.append (strOrderBy);

            pstmt = TrUtil.createPreparedStatement (conn, query, log.isDebugEnabled());
            // Placeholders are numbered in the order the conditions were appended: with only idDDP
            // given it binds at 1, with both given the type key binds at 1 and idDDP at 2; the two
            // if blocks must keep the order used when building the query.
            int i = 1;
            if (idTipoNorma != null)
            {
                pstmt.setBigDecimal(i++, idTipoNorma.getPkVal());
            }
            if (idDDP != null)
            {
                pstmt.setBigDecimal(i++, idDDP.getPkVal());
            }

            if (log.isDebugEnabled())
            {
                log.debug (((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }

            //Ejecuta el PreparedStatement
            rs = pstmt.executeQuery();

            // The columns are read by their unqualified labels, which match the qualified select
            // list entries.
            while (rs.next())
            {
                TrTipoNormativa tipoNorma = new TrTipoNormativa();
                tipoNorma.setREFTIPONORM (new TpoPK(rs.getBigDecimal("X_TINO")));
                tipoNorma.setABREVIATURA (rs.getString("C_ABREVIATURA"));
                tipoNorma.setDESCRIPCION (rs.getString("D_TIPO_NORMA"));
                tipoNorma.setCODWANDA (rs.getString("C_NIWA"));
                tipoNorma.setOBSOLETO (rs.getString("L_OBSOLETO"));
                lst.add(tipoNorma);
            }

            //Cierra el ResultSet y el PreparedStatement
            rs.close ();
            pstmt.close ();
            // Empty results give a zero-length array, as in the other overload.
            arrayTipoNorma = new TrTipoNormativa[lst.size()];
            arrayTipoNorma = (TrTipoNormativa[])lst.toArray(arrayTipoNorma);

            return arrayTipoNorma;

            }
        catch (Exception ex)
        {
                if (log.isErrorEnabled())
                {
                    log.error (ex);
                }

                throw new TrException (ex.getMessage());
            }
        finally
        {
            // Closes the statement and the result set whatever the outcome.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
      }
     /**
     * Actualiza el identificador WANDA de Tipo de Normativa.
     * @param idTipoNorma TpoPK, Identificador del Tipo de Normativa.
     * @param codWanda String, Codigo WANDA asociado al Tipo de Normativa.
     * @return int N\u00famero de tipos de normativa actualizados.
     * @exception TrException
     */
     public int actualizarCodWandaTipoNormativa(TpoPK idTipoNorma, String codWanda)
         throws TrException
     {
         // Connection guard.
         if (this.conexion == null)
         {
             throw new TrException("Se ha perdido la conexi\u00f3n");
         }
         Connection conn = this.conexion.getConexion();
         PreparedStatement pstmt = null;

         String METHOD_NAME = "actualizarCodWandaTipoNormativa(TpoPK, String)";
         //LOG de INFO con los parametros de entrada.
         if (log.isInfoEnabled())
         {
           log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
           StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
           sb.append("idTipoNorma : ").append(idTipoNorma);
           sb.append("codWanda : ").append(codWanda);

           log.info(sb.toString(), METHOD_NAME);
         }
         try
         {
           // Changes only C_NIWA of the row with the given key and leaves the other columns
           // untouched; a null codWanda is bound as given.
           StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_NORMATIVA ");
           query.append("SET  ");
           query.append("C_NIWA = ? ");
           query.append("WHERE X_TINO = ?");

           pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
           pstmt.setString(1, codWanda);
           // A null idTipoNorma fails here and is rethrown as TrException.
           pstmt.setBigDecimal(2, idTipoNorma.getPkVal());

           if (log.isDebugEnabled())
           {
               log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
           }

           //Ejecuta el PrepareStatement
           int n = pstmt.executeUpdate();
           pstmt.close();
           // Affected row count; zero when the key does not exist.
           return n;
         }
         catch (Exception ex)
         {
           if (log.isErrorEnabled())
           {
              log.error(ex);
           }
           throw new TrException(ex.getMessage());
         }
         finally
         {
           RecursosBDUtil.cerrarRecursos(pstmt, null);
         }
     }


     /**
     * Actualiza la propiedad obsoleto del tipo de normativa
     * @param idTipoNorma TpoPK, Identificador del tipo de normativa
     * @param obsoleto String, Nuevo valor de la propiedad obsoleto del tipo de normativa
     * @return int N\u00famero de tipos de normativa actualizados.
     * @exception TrException
     */
     public int actualizarObsoletoTipoNormativa(TpoPK idTipoNorma, String obsoleto)
         throws TrException
     {
        // Connection guard.
        if (this.conexion == null)
        {
          throw new TrException("Se ha perdido la conexi\u00f3n");
        }
        Connection conn = this.conexion.getConexion();
        PreparedStatement pstmt = null;

        String METHOD_NAME = "actualizarObsoletoTipoNormativa(idTipoCont, String)";
        //LOG de INFO con los parametros de entrada.
        if (log.isInfoEnabled())
        {
           log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
           StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
           sb.append("idTipoNorma : ").append(idTipoNorma);
           sb.append("obsoleto : ").append(obsoleto);
           log.info(sb.toString(), METHOD_NAME);
        }
        try
        {
          // Changes only L_OBSOLETO. No "N" fallback is applied here, so a null obsoleto is bound
          // as given, unlike insertion and full modification.
          StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_NORMATIVA ");
          query.append("SET  ");
          query.append("L_OBSOLETO = ? ");
          query.append("WHERE X_TINO = ?");

          pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
          pstmt.setString(1, obsoleto);
          // The key must be non-null, or the resulting exception is wrapped in TrException.
          pstmt.setBigDecimal(2, idTipoNorma.getPkVal());

          if (log.isDebugEnabled())
          {
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
          }

          //Ejecuta el PrepareStatement
          int n = pstmt.executeUpdate();
          pstmt.close();
          // Returns how many rows were updated, zero for an unknown key.
          return n;
        }
        catch (Exception ex)
        {
          if (log.isErrorEnabled())
          {
             log.error(ex);
          }
          throw new TrException(ex.getMessage());
        }
        finally
        {
          RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
     }
}
