/*
 * Reads and writes paragraph-type rows in TR_TIPOS_PARRAFOS over JDBC through the Conexion given
 * to the constructor. Inserts take their key from the TR_S_TIPA sequence, and updates and deletes
 * find the row by that key. Reads come in two forms: one joins GN_SISTEMAS to fill in the system,
 * and one reaches types through TR_PARRAFOS_TIPDOCS and TR_DOCPER_X_TIPOS_EVOL, optionally
 * narrowed by a second key. Each method checks the shared connection, builds its SQL in a
 * StringBuffer, binds parameters by position, logs the SQL when debug is on, and turns any failure
 * into a TrException.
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
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/** Clase DAO para la gestión de Tipos de Párrafos.*/
public final class TrTipoParrafoDAO
    implements Serializable
{
    /** Conexión con la BD */
    private Conexion conexion = null;
    
    /** Log. */
    private Log log = new Log(this.getClass().getName());
    
    /**
     * Stores the Conexion shared by every method; the DAO never opens or closes it, and each
     * method throws TrException up front if it is null.
     */
    public TrTipoParrafoDAO(Conexion _conexion) {
        conexion = _conexion;
    }
    
    
    /** Tr_Tipos_Parrafos (Inserción).
     * @param tipoParrafo TrTipoParrafo.
     *  
     * @throws TrException Excepción.
     * @return TpoPK
     */
    public TpoPK insertarTipoParrafo(TrTipoParrafo tipoParrafo) throws TrException
    {
        // A null connection is rejected before any statement is built, so no sequence value is
        // consumed.
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");
        
        // The JDBC Connection is taken from the wrapper once per call and reused for the statement
        // below.
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null; 
        // Starts the returned key at 0; that value is returned unchanged only if the insert
        // affects no rows.
        TpoPK idTipParr = new TpoPK(BigDecimal.valueOf(0));
        final String METHOD_NAME = "insertarTipoParrafo(TrTipoParrafo)";
        
        // Log de entrada al método
        if (log.isInfoEnabled())    {
            //Parámetros de entrada
            log.info(
                "Dentro del método " 
                + METHOD_NAME
                , METHOD_NAME);
            // The paragraph type is appended through its toString, so the logged text depends on
            // that method.
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("tipoParrafo : ").append(tipoParrafo);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        // Sequence fetch, insert and closing share one try, so a failure at any step reaches the
        // same catch and finally.
        try
        {
            //Asigna valor de secuencia
            idTipParr.setPkVal(conexion.obtenerValorSecuencia("TR_S_TIPA"));
            
            // Log de salida del valor de secuencia obtenido
            if (log.isDebugEnabled())    {
                // The sequence value is logged before the insert runs, so a failed insert still
                // leaves the used key in the debug log.
                log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TIPA\")", METHOD_NAME);
                log.debug("Valor de la secuencia: " + idTipParr, METHOD_NAME);
            }
                        
            // Construimos la query.
            StringBuffer query = new StringBuffer("INSERT INTO TR_TIPOS_PARRAFOS ");
            // The column list and the placeholders below must stay in the same order; there are 14
            // of each.
            query.append("(X_TIPA, C_ABREVIATURA, D_DESCRIPCION, ");
            query.append("T_CONTENIDO, V_ALINEACION, T_ETIQUETA, ");
            query.append("V_ESTILO, V_ESTILO_ETIQ, V_UBICACION, ");
            query.append("L_EDITABLE, B_IMAGEN, STMA_X_STMA, ");
            query.append("T_NOMB_FICHERO, T_FORMATO ) ");
            query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            
            //Creamos el preparedStatement.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            
            //Asignamos valores a los parámetros
            pstmt.setBigDecimal(1, idTipParr.getPkVal());
            // Text columns are bound as given; a null here is sent to the database as SQL NULL.
            pstmt.setString(2, tipoParrafo.getABREVIATURA());
            pstmt.setString(3, tipoParrafo.getDESCRIPCION());
            pstmt.setString(4, tipoParrafo.getPARRAFO());
            // TrUtil.comprobarNulo is given a fallback for the alignment column, "J"; the
            // following columns get "NORMAL", "NORMAL", "C" and "S" the same way.
            pstmt.setString(5, TrUtil.comprobarNulo(tipoParrafo.getALINEACION(), "J"));
            pstmt.setString(6, tipoParrafo.getETIQUETA());
            pstmt.setString(7, TrUtil.comprobarNulo(tipoParrafo.getESTILO(), "NORMAL"));
            pstmt.setString(8, TrUtil.comprobarNulo(tipoParrafo.getESTILOETIQ(), "NORMAL"));
            pstmt.setString(9, TrUtil.comprobarNulo(tipoParrafo.getUBICACION(), "C"));
            pstmt.setString(10, TrUtil.comprobarNulo(tipoParrafo.getEDITABLE(), "S"));
            // The image is bound as raw bytes with setBytes.
            pstmt.setBytes(11, tipoParrafo.getIMAGEN());
            // The system and its key must be set on the paragraph type; a null here raises an
            // exception that the catch below rethrows as TrException.
            pstmt.setBigDecimal(12, tipoParrafo.getSTMA().getREFSTMA().getPkVal());            
            pstmt.setString(13, tipoParrafo.getNOMBREFICHERO());
            pstmt.setString(14, tipoParrafo.getFORMATO());
        
            // Log de salida de la sentencia SQL
            if (log.isDebugEnabled()) {
                // The cast relies on createPreparedStatement having been given the same debug
                // flag; if the statement were not a LoggableStatement, the ClassCastException
                // would surface as a TrException.
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            
            //Se ejecuta la sentencia de inserción
            int n = pstmt.executeUpdate();    
        
            //Cerramos el preparedstatement
            pstmt.close();
            
            //Comprobamos que se haya insertado correctamente
            if (n>0)
            {    
                // Success path: the generated key is logged and returned from inside the try.
                if (log.isDebugEnabled()) {                
                    log.debug( "return " + idTipParr, METHOD_NAME);
                }
                // Writes the new key back into the caller's object, so the caller can go on to
                // update or delete it without another lookup.
                tipoParrafo.setREFTIPOPARR(idTipParr);
                return idTipParr;
            }
            else
            {
                // When no row is inserted, the key is reset to 0, so callers can tell the insert
                // did nothing.
                idTipParr.setPkVal(BigDecimal.valueOf(0));
            }

        }
        catch (Exception ex)
        {
            // The full exception goes only to the error log; the TrException below carries just
            // the message, not the cause or stack trace.
            if (log.isErrorEnabled())   {
                log.error(ex);
            }
            // Every checked or runtime exception from the try, including a NullPointerException
            // from an unset system, leaves as a TrException.
            throw new TrException(ex.getMessage());
        }
        finally
        {
            // Closes the statement again on every path, which also covers an exception thrown
            // before the explicit close above; no result set is open here, so null is passed.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        
        // Log de salida del método
        if (log.isDebugEnabled())    {
            // Reached only when executeUpdate reported zero rows, because the success path returns
            // earlier.
            log.debug(
                "return " + idTipParr
                , METHOD_NAME);
        }
        // Returns the key holding 0 in the zero-row case.
        return    idTipParr;
    }
    
    /** Tr_Tipos_Parrafos (Actualización).
     * @param tipoParrafo TrTipoParrafo.
     * @throws TrException Excepción.
     * @return número de registros actualizados
     */
    public int modificarTipoParrafo(TrTipoParrafo tipoParrafo) throws TrException
    {
        // Same connection guard as in the insert.
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");
        
        // No result set is needed; executeUpdate only returns a row count.
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "modificarTipoParrafo(TrTipoParrafo)";
        
        // Log de entrada al método
        if (log.isInfoEnabled())    {
            //Parámetros de entrada
            log.info(
                "Dentro del método " 
                + METHOD_NAME
                , METHOD_NAME);
            // Logs the whole paragraph type through its toString before the update.
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("tipoParrafo : ").append(tipoParrafo);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        // Any failure from building, binding or executing is rethrown as TrException in the catch
        // below.
        try
        {            
            // Updates every column except the key; the key is matched in the WHERE clause.
            StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_PARRAFOS ");
            query.append("SET C_ABREVIATURA = ?, ");
            query.append("D_DESCRIPCION = ?, ");
            query.append("T_CONTENIDO = ?, ");
            query.append("V_ALINEACION = ?, ");
            query.append("T_ETIQUETA = ?, ");
            query.append("V_ESTILO = ?, ");
            query.append("V_ESTILO_ETIQ = ?, ");
            query.append("V_UBICACION = ?, ");
            query.append("L_EDITABLE = ?, ");
            query.append("B_IMAGEN = ?, ");
            query.append("STMA_X_STMA = ?, ");
            query.append("T_NOMB_FICHERO = ?, ");
            query.append("T_FORMATO = ? ");
            query.append("WHERE X_TIPA = ?");
            
            //Creamos el preparedStatement.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            
            //Asignamos valores a los parámetros
            pstmt.setString(1, tipoParrafo.getABREVIATURA());
            // Parameter order differs from the insert: the key is bound last (14) here but first
            // there, so both lists must be kept aligned with their own SQL.
            pstmt.setString(2, tipoParrafo.getDESCRIPCION());
            pstmt.setString(3, tipoParrafo.getPARRAFO());
            // Same fallbacks as the insert, so an update with nulls writes the defaults rather
            // than clearing these columns.
            pstmt.setString(4, TrUtil.comprobarNulo(tipoParrafo.getALINEACION(), "J"));
            pstmt.setString(5, tipoParrafo.getETIQUETA());
            pstmt.setString(6, TrUtil.comprobarNulo(tipoParrafo.getESTILO(), "NORMAL"));
            pstmt.setString(7, TrUtil.comprobarNulo(tipoParrafo.getESTILOETIQ(), "NORMAL"));
            pstmt.setString(8, TrUtil.comprobarNulo(tipoParrafo.getUBICACION(), "C"));
            pstmt.setString(9, TrUtil.comprobarNulo(tipoParrafo.getEDITABLE(), "S"));
            pstmt.setBytes(10, tipoParrafo.getIMAGEN());
            // The system reference is required here just as in the insert.
            pstmt.setBigDecimal(11, tipoParrafo.getSTMA().getREFSTMA().getPkVal());
            pstmt.setString(12, tipoParrafo.getNOMBREFICHERO());
            pstmt.setString(13, tipoParrafo.getFORMATO());
            // The paragraph type must carry its key, as set by the insert or by a query; without
            // it the call fails before executing.
            pstmt.setBigDecimal(14, tipoParrafo.getREFTIPOPARR().getPkVal());
        
            // Log de salida de la sentencia SQL
            if (log.isDebugEnabled()) {
                // Same cast assumption as in the insert.
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            
            //Se ejecuta la sentencia de actualización
            int n = pstmt.executeUpdate();
        
            //Cerramos el preparedstatement
            pstmt.close();
            
            // Returns the row count; 0 means no row had that key, and no exception is raised for
            // it.
            return n;
        }
        catch (Exception ex)
        {
            // The exception is logged in full, then rethrown with only its message.
            if (log.isErrorEnabled())   {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            // Guarantees the statement is closed even when binding or execution throws.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }
    
    /** Tr_Tipos_Parrafos (Eliminación).
     * @param idTipoParr Identificador de Tipo Párrafo.
     * @throws TrException Excepción.
     * @return número de registros eliminados
     */
    public int eliminarTipoParrafo(TpoPK idTipoParr) throws TrException
    {
        // Same connection guard as the other methods.
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");
        
        // The connection is used only for this one delete statement.
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "eliminarTipoParrafo(TpoPK)";
        
        // Log de entrada al método
        if (log.isInfoEnabled())    {
            //Parámetros de entrada
            log.info(
                "Dentro del método " 
                + METHOD_NAME
                , METHOD_NAME);
            // Logs the key through its toString.
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoParr : ").append(idTipoParr);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        // Build, bind and execute share one try, so any failure becomes a TrException.
        try
        {
            // Deletes by primary key only, so at most the single row with that key is removed.
            StringBuffer query = new StringBuffer("DELETE FROM TR_TIPOS_PARRAFOS ");
            query.append("WHERE X_TIPA = ?");
            
            //Creamos el preparedStatement.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            
            //Asignamos valores a los parámetros
            pstmt.setBigDecimal(1, idTipoParr.getPkVal());
        
            // Log de salida de la sentencia SQL
            if (log.isDebugEnabled()) {
                // Same LoggableStatement cast assumption as above.
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            
            //Se ejecuta la sentencia de eliminación
            int n = pstmt.executeUpdate();
        
            //Cerramos el preparedstatement
            pstmt.close();
            
            // Returns 0 when no row had the given key; callers must check this value to detect
            // that case.
            return n;
        }
        catch (Exception ex)
        {
            // Logged in full, then rethrown with only its message.
            if (log.isErrorEnabled())   {
                log.error(ex);
            }
            // Any failure here, such as a database error or a null key, surfaces as TrException.
            throw new TrException(ex.getMessage());
        }
        finally
        {
            // Closes the statement on both the success and the failure path.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }
    
    
    /** Tr_Tipos_Parrafos (Consulta multitabla).
     * @param idTipoParr Identificador del tipo párrafo.
     * @param where parametros adicionales de la consulta.
     * @param orderBy clausula de ordenacion de los registros.
     * @throws TrException Excepción.
     * @return resultado en objetos de la tabla Tr_Tipos_Parrafos, consultadas según los parámetros especificados
     */
    public TrTipoParrafo[] obtenerTipoParrafo(
        TpoPK idTipoParr, 
        ClausulaWhere where, 
        ClausulaOrderBy orderBy) throws TrException
    {
        // Same connection guard as the other methods.
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");
        
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Collects rows before the array size is known; the list is converted to an array after
        // the loop.
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrTipoParrafo[] arrayTipParr = null;
        
        // A null key is replaced so that getPkVal can be called safely when binding below.
        if (idTipoParr == null)
        {
            // The replacement key is what gets bound; the filter below matches every row whenever
            // the bound value is SQL NULL.
            idTipoParr = new TpoPK();
        }
        final String METHOD_NAME = "obtenerTipoParrafo(TpoPK, ClausulaWhere, ClausulaOrderBy)";
        
        // Log de entrada al método
        if (log.isInfoEnabled())    {
            //Parámetros de entrada
            log.info(
                "Dentro del método " 
                + METHOD_NAME
                , METHOD_NAME);
            // Logs the key after any null replacement.
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoParr : ").append(idTipoParr);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        // Clause generation and the query share the try, so an error from either generator also
        // becomes a TrException.
        try
        {
        
            // The caller's extra conditions are rendered first because the fixed conditions are
            // appended after them.
            strWhere = GeneradorWhere.generarWhere(where);
            // Log de salida de método GeneradorWhere.generarWhere(where)
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            
            // The ORDER BY text is generated now but appended last, after all conditions.
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            // Log de salida de método la GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }
        
            // Column names are unqualified; this works only because the two joined tables use
            // distinct names.
            StringBuffer query = new StringBuffer("SELECT X_TIPA, ");
            query.append("C_ABREVIATURA, ");
            query.append("D_DESCRIPCION, ");
            query.append("T_CONTENIDO, ");
            query.append("V_ALINEACION, ");
            query.append("T_ETIQUETA, ");
            query.append("V_ESTILO, ");
            query.append("V_ESTILO_ETIQ, ");
            query.append("V_UBICACION, ");
            query.append("L_EDITABLE, ");
            query.append("B_IMAGEN, ");
            query.append("T_NOMB_FICHERO, ");
            query.append("T_FORMATO, ");
            query.append("STMA_X_STMA, ");
            query.append("X_STMA, ");
            query.append("C_SISTEMA, ");
            query.append("D_SISTEMA ");
            query.append("FROM TR_TIPOS_PARRAFOS, ");
            query.append("GN_SISTEMAS ");
            // When not empty, the generated text must already open a WHERE clause, because only
            // AND is appended after it.
            query.append(strWhere);
            // Example: with no extra conditions the SQL reads "GN_SISTEMAS  WHERE (X_TIPA = ?
            // ...", and with them it reads "... AND (X_TIPA = ? ...".
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // The same key fills both placeholders. Example: with key 7, X_TIPA = 7 OR 7 IS NULL
            // keeps only row 7; with SQL NULL, the second test is true and every row passes.
            query.append("(X_TIPA = ? OR ? IS NULL) AND ");
            // This is an inner join, so a paragraph type whose STMA_X_STMA has no GN_SISTEMAS row
            // is not returned.
            query.append("STMA_X_STMA = X_STMA ");
            // Appended last so that it follows every condition.
            query.append(strOrderBy);
            
            //Creamos el preparedStatement.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            
            //Asignamos valores a los parámetros
            pstmt.setBigDecimal(1, idTipoParr.getPkVal());
            // Second placeholder, bound to the same value for the IS NULL test.
            pstmt.setBigDecimal(2, idTipoParr.getPkVal());
            
            // Log de salida de la sentencia SQL
            if (log.isDebugEnabled()) {
                // Same LoggableStatement cast assumption as above.
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            
            //Se ejecuta la consulta
            rs = pstmt.executeQuery();
            
            //Se obtienen los resultados
            while (rs.next())
            {
                // A new object per row; each one is filled from the columns selected above.
                TrTipoParrafo tipParr = new TrTipoParrafo();
                tipParr.setREFTIPOPARR(new TpoPK(rs.getBigDecimal("X_TIPA")));
                tipParr.setABREVIATURA(rs.getString("C_ABREVIATURA"));
                tipParr.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
                tipParr.setPARRAFO(rs.getString("T_CONTENIDO"));
                tipParr.setALINEACION(rs.getString("V_ALINEACION"));
                tipParr.setETIQUETA(rs.getString("T_ETIQUETA"));
                tipParr.setESTILO(rs.getString("V_ESTILO"));
                tipParr.setESTILOETIQ(rs.getString("V_ESTILO_ETIQ"));
                tipParr.setUBICACION(rs.getString("V_UBICACION"));
                tipParr.setEDITABLE(rs.getString("L_EDITABLE"));
                // The image is read from the column's binary stream and turned into bytes by
                // TrUtil.InputStreamToByte.
                tipParr.setIMAGEN(TrUtil.InputStreamToByte(rs.getBinaryStream("B_IMAGEN")));
                tipParr.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
                tipParr.setFORMATO(rs.getString("T_FORMATO"));
                // This join also fills in the system's code and description, not only its key.
                TrSistema stma = new TrSistema();
                stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
                stma.setCODSTMA(rs.getString("C_SISTEMA"));
                stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
                tipParr.setSTMA(stma);
                
                // Rows keep the order of the result set, so any ORDER BY passed by the caller
                // carries through.
                lst.add(tipParr);
            }//while
            
            //Cierra preparedstatement y resulset
            rs.close();
            // The explicit close happens only on success; the finally covers the failure path.
            pstmt.close();
            
            //Asigna resultado a array
            arrayTipParr = new TrTipoParrafo[lst.size()];
            // toArray fills the presized array; an empty result gives a zero-length array, not
            // null.
            arrayTipParr = (TrTipoParrafo[]) lst.toArray(arrayTipParr);
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled())   {
                // Logged in full before being rethrown with only its message.
                log.error(ex);
            }
            // The array is never returned partly filled; any failure throws instead.
            throw new TrException(ex.getMessage());
        }
        finally
        {
            // Both the result set and the statement are handed over to be closed, whether or not
            // the loop finished.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
        
        // Non-null whenever this line is reached.
        return arrayTipParr;
    }
    
    /**
     * @param idTipoParr Identificador de tipo párrafo.
     * @param idDDP Identificador del contexto.
     * @param where parametros adicionales de la consulta.
     * @param orderBy clausula de ordenacion de los registros
     * @throws TrException Excepción.
     * @return resultado en objetos de la tabla Tr_Tipos_Parrafos, consultadas según los parámetros especificados
     */
    public TrTipoParrafo[] obtenerTipoParrafo(TpoPK idTipoParr, TpoPK idDDP, ClausulaWhere where, 
    ClausulaOrderBy orderBy) throws TrException
    {
        // Same connection guard as the other methods.
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");
        
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Rows are collected here and copied into the array after the loop.
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        // Stays null only if an exception occurs, and in that case the method throws rather than
        // returning it.
        TrTipoParrafo[] arrayTipParr = null;
        
        // Unlike the other read, a null key is not replaced here: null means that filter is left
        // out.
        final String METHOD_NAME = "obtenerTipoParrafo(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
        
        // Log de entrada al método
        if (log.isInfoEnabled())    {
            //Parámetros de entrada
            log.info(
                "Dentro del método " 
                + METHOD_NAME
                , METHOD_NAME);
            // Only the paragraph-type key is logged; idDDP does not appear in this message.
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoParr : ").append(idTipoParr);
            log.info(sb.toString(), METHOD_NAME);
        }        
        
        // Clause generation and execution share this try, so any error is rethrown as TrException.
        try
        {
            // The extra conditions come first, so the fixed join conditions are appended after
            // them.
            strWhere = GeneradorWhere.generarWhere(where);
            // Log de salida de método GeneradorWhere.generarWhere(where)
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            
            // Generated now and appended after every condition, including the optional ones.
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            // Log de salida de método la GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }
        
            // DISTINCT collapses the repeated rows the joins below produce when one paragraph type
            // links to several document-type or evolution rows.
            StringBuffer query = new StringBuffer("SELECT DISTINCT");
            // Column names are qualified with the table because three tables are joined.
            query.append(" TR_TIPOS_PARRAFOS.X_TIPA");
            query.append(",TR_TIPOS_PARRAFOS.C_ABREVIATURA");
            query.append(",TR_TIPOS_PARRAFOS.D_DESCRIPCION");
            query.append(",TR_TIPOS_PARRAFOS.STMA_X_STMA");
            query.append(",TR_TIPOS_PARRAFOS.T_CONTENIDO");
            query.append(",TR_TIPOS_PARRAFOS.V_ALINEACION");
            query.append(",TR_TIPOS_PARRAFOS.T_ETIQUETA");
            query.append(",TR_TIPOS_PARRAFOS.V_ESTILO");
            query.append(",TR_TIPOS_PARRAFOS.V_ESTILO_ETIQ");
            query.append(",TR_TIPOS_PARRAFOS.V_UBICACION");
            query.append(",TR_TIPOS_PARRAFOS.L_EDITABLE");
            query.append(",TR_TIPOS_PARRAFOS.T_NOMB_FICHERO");
            // B_IMAGEN and the system's code and description are not selected, so the returned
            // objects leave those fields unset.
            query.append(",TR_TIPOS_PARRAFOS.T_FORMATO");
            // The three tables are listed without explicit joins; the join conditions are added as
            // WHERE conditions below.
            query.append(" FROM TR_TIPOS_PARRAFOS");
            query.append(",TR_PARRAFOS_TIPDOCS");
            query.append(",TR_DOCPER_X_TIPOS_EVOL");
            // As in the other read, a non-empty generated clause must already start with WHERE.
            query.append(strWhere);
            // Example: with no extra conditions the SQL reads "TR_DOCPER_X_TIPOS_EVOL WHERE
            // TR_TIPOS_PARRAFOS.X_TIPA = ...".
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // Links each paragraph type to its document types through TR_PARRAFOS_TIPDOCS.
            query.append(" TR_TIPOS_PARRAFOS.X_TIPA = TR_PARRAFOS_TIPDOCS.TIPA_X_TIPA");
            // Links those document types to TR_DOCPER_X_TIPOS_EVOL rows through DOPE_X_TIDO.
            query.append(" AND TR_PARRAFOS_TIPDOCS.TIDO_X_TIDO = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO");
            
            // Each optional filter adds its placeholder only when its key is given, and the
            // binding below follows the same checks in the same order.
            if (idTipoParr != null)
                query.append(" AND TR_TIPOS_PARRAFOS.X_TIPA = ?");
            
            // Filters on TIEV_X_TIEV in the joined table, using the second key.
            if (idDDP != null)
                query.append(" AND TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ?");
            
            // The ORDER BY is added after the optional filters so that it ends the statement.
            query.append(strOrderBy);    
            
            //Creamos el preparedStatement.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            
            // Running parameter index: it is incremented only for filters present in the SQL, so
            // each value lands on its own placeholder.
            int i=1;
            
            // Example: with both keys given, indexes 1 and 2 are used; with only idDDP, its value
            // goes to index 1.
            if (idTipoParr != null)
                pstmt.setBigDecimal(i++, idTipoParr.getPkVal());
            
            // Checked in the same order as the query building above; reordering either block would
            // bind values to the wrong placeholder.
            if (idDDP != null)
                pstmt.setBigDecimal(i++, idDDP.getPkVal());
            
            // Log de salida de la sentencia SQL
            if (log.isDebugEnabled()) {
                // Same LoggableStatement cast assumption as above.
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            
            //Se ejecuta la consulta
            rs = pstmt.executeQuery();
            
            //Se obtienen los resultados
            while (rs.next())
            {
                // Only the selected columns are read into the new object; the image is never read
                // here.
                TrTipoParrafo tipParr = new TrTipoParrafo();
                // Column labels without the table prefix work here because the select list names
                // each column once.
                tipParr.setREFTIPOPARR(new TpoPK(rs.getBigDecimal("X_TIPA")));
                tipParr.setABREVIATURA(rs.getString("C_ABREVIATURA"));
                tipParr.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
                tipParr.setPARRAFO(rs.getString("T_CONTENIDO"));
                tipParr.setALINEACION(rs.getString("V_ALINEACION"));
                tipParr.setETIQUETA(rs.getString("T_ETIQUETA"));
                tipParr.setESTILO(rs.getString("V_ESTILO"));
                tipParr.setESTILOETIQ(rs.getString("V_ESTILO_ETIQ"));
                tipParr.setUBICACION(rs.getString("V_UBICACION"));
                tipParr.setEDITABLE(rs.getString("L_EDITABLE"));
                // Reads the file name and format columns selected above.
                tipParr.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
                tipParr.setFORMATO(rs.getString("T_FORMATO"));
                TrSistema stma = new TrSistema();
                // The system object carries only its key; its code and description stay unset.
                stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
                tipParr.setSTMA(stma);
                
                // Duplicates are already collapsed by DISTINCT, so each list entry is a distinct
                // row of the selected columns.
                lst.add(tipParr);
            }//while
            
            //Cierra preparedstatement y resulset
            rs.close();
            // On success the statement is closed here; the finally closes the result set and
            // statement again on every path.
            pstmt.close();
            
            //Asigna resultado a array
            arrayTipParr = new TrTipoParrafo[lst.size()];
            // Returns a zero-length array when nothing matches.
            arrayTipParr = (TrTipoParrafo[]) lst.toArray(arrayTipParr);
            
        }
        catch (Exception ex) {
            // Logged in full before being rethrown with only its message.
            if (log.isErrorEnabled())   {
                log.error(ex);
            }
            // Any database or binding failure reaches the caller as a TrException.
            throw new TrException(ex.getMessage());
        }
        finally {
            // Both the result set and the statement are handed over to be closed, whether or not
            // the loop finished.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
        
                
        // Non-null whenever this line is reached.
        return arrayTipParr;
    }
    
}
