/*
 * Data access for the TR_RELACIONES table: inserts, updates and deletes relation rows and reads
 * them back as TrRelacion objects. Each method checks the shared Conexion, builds a parameterised
 * SQL statement through TrUtil, binds key values taken from the nested TrFase, TrTransicion,
 * TrTipoDocumento, TrTipoRelacion and TrDefProcedimiento references, and executes it. Optional
 * references are written as SQL NULL when absent, and when reading they are only rebuilt if their
 * column is not null, so a row reads back with the same references filled as when it was written.
 * Any failure is logged and rethrown as TrException carrying only the original message, and the
 * statement is released in a finally block.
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
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrRelacion;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoRelacion;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase TrRelacionDAO.<br>
 *
 */
public final class TrRelacionDAO
        implements Serializable {
    /**
     * Connection wrapper given to the constructor and used by every method; each public method
     * throws TrException before building any SQL when it is null.
     */
    private Conexion conexion = null;

    /**
     * Logger named after this class; its debug level also decides whether statements are created
     * in loggable form and whether their SQL is written out.
     */
    private Log log = new Log (this.getClass().getName());

	/**
	 * Constructor.
	 *
	 * @param _conexion <code>Conexion</code>
	 */
    public TrRelacionDAO(Conexion _conexion){
        conexion = _conexion;
    }
	
	/**
	 * Inserta un registro en la tabla.
	 *
     * @param relacion <code>TrRelacion</code>
	 * @return <code>TpoPK</code>
	 */
    public TpoPK insertarRelacion(TrRelacion relacion)
        throws TrException{

        // Inserts one relation under a key drawn from the TR_S_RELA sequence and returns that key,
        // also storing it in the given relacion; when no row is inserted it returns a key with
        // value 0 instead. Example: if the sequence yields 42 and executeUpdate reports 1,
        // relacion gets key 42 and 42 is returned.
        if (conexion==null){
            throw new TrException("Se ha perdido la conexión");
      	}
        Connection conn = conexion.getConexion();
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
        // Starts at 0 so the fallback return value is defined even before the sequence is read.
        TpoPK idRela = new TpoPK(BigDecimal.valueOf(0));
	    final String METHOD_NAME = "insertarRelacion(TrRelacion)";

	    if (log.isInfoEnabled()){
            log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("relacion : ").append(relacion);
            log.info (sb.toString(),METHOD_NAME);
        }

    	try{
            // The key is drawn before the insert so it can be bound as X_RELA and returned without
            // reading the row back afterwards.
            idRela.setPkVal(conexion.obtenerValorSecuencia("TR_S_RELA"));

            if (log.isDebugEnabled()){
                log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_RELA\")", METHOD_NAME);
                log.debug("Valor de la secuencia: " +idRela, METHOD_NAME);
            }

	        StringBuffer query = new StringBuffer("INSERT INTO TR_RELACIONES ");
            query.append("(X_RELA, D_DESCRIPCION, FASE_X_FASE_A, ");
            query.append("FASE_X_FASE_B, TRAN_X_TRAN, TIDO_X_TIDO, ");
            query.append("TIRE_X_TIRE, TIEV_X_TIEV) ");
            query.append("VALUES (?,?,?,?,?,?,?,?)");

            // The debug flag passed here is the same one that guards the cast to LoggableStatement
            // further down, so that cast is only reached when statements were requested in
            // loggable form.
            pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

            // Bind positions follow the column list: 1 key, 2 description, 3 and 4 the two phases,
            // 5 transition, 6 document type, 7 relation type, 8 the TIEV_X_TIEV column, which
            // receives the procedure definition key.
            pstmt.setBigDecimal(1, idRela.getPkVal());
            pstmt.setString(2, relacion.getDESCRIPCION());

            // Si no se informa la fase A, se establece a null.
            if (relacion.getFASEA()!=null && 
            	relacion.getFASEA().getREFFASE()!=null) 
                pstmt.setBigDecimal(3, relacion.getFASEA().getREFFASE().getPkVal());
	        else 
                pstmt.setBigDecimal(3, null);

            // Si no se informa la fase B, se establece a null.
            if (relacion.getFASEB()!=null &&
            	relacion.getFASEB().getREFFASE() != null)
                pstmt.setBigDecimal(4, relacion.getFASEB().getREFFASE().getPkVal());
	        else 
                pstmt.setBigDecimal(4, null);

            // Si no se informa la transicion, se establece a null.
            if (relacion.getTRANSICION()!=null &&
            	relacion.getTRANSICION().getREFTRANSICION() != null)
                pstmt.setBigDecimal(5, relacion.getTRANSICION().getREFTRANSICION().getPkVal());
	        else 
                pstmt.setBigDecimal(5, null);

            // Si no se informa el tipo de documento, se establece a null.
            if (relacion.getTIPODOC()!=null &&
            	relacion.getTIPODOC().getREFTIPODOC()!=null)
                pstmt.setBigDecimal(6, relacion.getTIPODOC().getREFTIPODOC().getPkVal());
	        else 
                pstmt.setBigDecimal(6, null);

            // El tipo de relacion es obligatorio
            pstmt.setBigDecimal(7, relacion.getTIPORELA().getREFTIPORELA().getPkVal());

            // Si no se informa el tipo de evento, se establece a null.
            if (relacion.getDEFPROC()!=null &&
            	relacion.getDEFPROC().getREFDEFPROC()!=null)
                pstmt.setBigDecimal(8, relacion.getDEFPROC().getREFDEFPROC().getPkVal());
	        else 
                pstmt.setBigDecimal(8, null);

            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            // n is the number of rows inserted; any value above 0 is treated as success.
            int n = pstmt.executeUpdate();
            pstmt.close();

            if (n>0){
                if (log.isDebugEnabled())
                    log.debug("return " + idRela, METHOD_NAME);

                // The generated key is written back into the caller's object, so after a
                // successful call the same relacion can be passed to modificarRelacion or
                // eliminarRelacion.
                relacion.setREFRELACION(idRela);
                return (idRela);

            }else{
                // Resets the key to 0 so callers can recognise an insert that affected no rows;
                // execution then falls through to the return after the finally block.
                idRela.setPkVal(BigDecimal.valueOf(0));

            }

        } catch (Exception ex){
            if (log.isErrorEnabled())
                log.error(ex);

  		    // Every exception, including a NullPointerException when the mandatory relation type
  		    // is missing, reaches the caller as TrException with only its message; the stack trace
  		    // is kept only in the log.
  		    throw new TrException(ex.getMessage());

        } finally {
            // Releases the statement whether the insert succeeded or threw.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

        if (log.isDebugEnabled())
            log.debug("return " + idRela, METHOD_NAME);

      return (idRela);
    }

	
	/**
	 * Modifica un registro en la tabla.
	 *
     * @param relacion <code>TrRelacion</code>
	 * @return <code>int</code>
	 */
    public int modificarRelacion(TrRelacion relacion) 
        throws TrException {

        // Rewrites every column of the row whose X_RELA equals the key held in relacion and
        // returns the number of rows updated, 0 when no row has that key. Optional references
        // absent from relacion are set to NULL, so a partially filled object clears those columns
        // rather than leaving them unchanged; relacion must carry its key and relation type or the
        // call ends in TrException.
        if (conexion==null)
	    	throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
	    PreparedStatement pstmt = null;

	    final String METHOD_NAME = "modificarRelacion(TrRelacion)";

        if (log.isInfoEnabled()){
    	    log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
    	    StringBuffer sb = new StringBuffer("Parámetros :: ");
    	    sb.append("relacion : ").append(relacion);
    	    log.info (sb.toString(),METHOD_NAME);
	    }

        try{
            // The SET order fixes the bind positions: description 1, phases 2 and 3, transition 4,
            // document type 5, relation type 6, procedure definition 7, and the key 8 in the WHERE
            // clause.
            StringBuffer query = new StringBuffer("UPDATE TR_RELACIONES ");
            query.append("SET  D_DESCRIPCION = ?, ");
            query.append("FASE_X_FASE_A = ?, ");
            query.append("FASE_X_FASE_B = ?, ");
            query.append("TRAN_X_TRAN = ?, ");
            query.append("TIDO_X_TIDO = ?, ");
            query.append("TIRE_X_TIRE = ?, ");
            query.append("TIEV_X_TIEV = ? ");
            query.append("WHERE  X_RELA = ?");

            pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

            pstmt.setString(1, relacion.getDESCRIPCION());

            // Si no se informa la fase A, se establece a null
            if (relacion.getFASEA() != null && 
            	relacion.getFASEA().getREFFASE() != null) 
                pstmt.setBigDecimal(2, relacion.getFASEA().getREFFASE().getPkVal());
	        else 
                pstmt.setBigDecimal(2, null);

            // Si no se informa la fase B, se establece a null
            if (relacion.getFASEB() != null &&
            	relacion.getFASEB().getREFFASE()!=null)
                pstmt.setBigDecimal(3, relacion.getFASEB().getREFFASE().getPkVal());
	        else 
                pstmt.setBigDecimal(3, null);

            // Si no se informa la transicion, se establece a null
            if (relacion.getTRANSICION()!=null &&
            	relacion.getTRANSICION().getREFTRANSICION()!=null)
                pstmt.setBigDecimal(4, relacion.getTRANSICION().getREFTRANSICION().getPkVal());
	        else 
                pstmt.setBigDecimal(4, null);

            // Si no se informa el tipo de documento, se establece a null
            if (relacion.getTIPODOC()!=null &&
            	relacion.getTIPODOC().getREFTIPODOC()!=null)
                pstmt.setBigDecimal(5, relacion.getTIPODOC().getREFTIPODOC().getPkVal());
	        else 
                pstmt.setBigDecimal(5, null);

            // El tipo de relacion es obligatorio
            pstmt.setBigDecimal(6, relacion.getTIPORELA().getREFTIPORELA().getPkVal());

            // Si no se informa el tipo de evento, se establece a null
            if (relacion.getDEFPROC() != null &&
                relacion.getDEFPROC().getREFDEFPROC() != null)
            	pstmt.setBigDecimal(7, relacion.getDEFPROC().getREFDEFPROC().getPkVal());
	        else 
                pstmt.setBigDecimal(7, null);

            // Cláusula where
            pstmt.setBigDecimal(8, relacion.getREFRELACION().getPkVal());

            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            int n = pstmt.executeUpdate();
            pstmt.close();

            // The returned count lets the caller tell an updated row from a key that matched
            // nothing (0).
            return (n);
        } catch (Exception ex){
            if (log.isErrorEnabled()){
 		        log.error(ex);
            }
  		    throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }
	
	/**
	 * Elimina las relaciones de un procedimiento.
	 *
     * @param idDefProc <code>TpoPK</code>
	 * @return <code>int</code>
     * @throws TrException
	 */
    public int eliminarRelaciones(TpoPK idDefProc) 
        throws TrException {

        // Deletes every relation whose TIEV_X_TIEV column equals the given key, that is all
        // relations attached to one procedure definition, and returns how many rows were removed,
        // 0 when none match.
        if (conexion==null)
	    	throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
	    PreparedStatement pstmt = null;

	    final String METHOD_NAME = "eliminarRelaciones(TpoPK)";

        if (log.isInfoEnabled()){
    	    log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
    	    StringBuffer sb = new StringBuffer("Parámetros :: ");
    	    sb.append("idDefProc : ").append(idDefProc);
    	    log.info (sb.toString(),METHOD_NAME);
	    }

        try{

            StringBuffer query = new StringBuffer("DELETE FROM TR_RELACIONES ");
            query.append("WHERE TIEV_X_TIEV = ?");

            pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

            // The key value is bound as is; if it is null the comparison is unknown in SQL, so no
            // row is deleted.
            pstmt.setBigDecimal(1, idDefProc.getPkVal());

            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            int n = pstmt.executeUpdate();
            pstmt.close();

            return n;
        } catch (Exception ex){
            if (log.isErrorEnabled())
 		        log.error(ex);

  		    throw new TrException(ex.getMessage());

        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }
	
	/**
	 * Elimina una relacion.
	 *
     * @param idRelacion <code>TpoPK</code> 
	 * @return <code>int</code>
	 */
    public int eliminarRelacion(TpoPK idRelacion)
        throws TrException {
       
        // Deletes the row with the given X_RELA key and returns the number of rows removed, 0 when
        // the key does not exist.
        if (conexion==null)
	    	throw new TrException ("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
	    PreparedStatement pstmt = null;

	    final String METHOD_NAME = "eliminarRelacion(TpoPK)";

        if (log.isInfoEnabled()){
    	    log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
    	    StringBuffer sb = new StringBuffer("Parámetros :: ");
    	    sb.append("idRelacion : ").append(idRelacion);
    	    log.info (sb.toString(),METHOD_NAME);
	    }

        try{

            StringBuffer query = new StringBuffer("DELETE FROM TR_RELACIONES ");
            query.append("WHERE X_RELA = ?");

            pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

            pstmt.setBigDecimal(1, idRelacion.getPkVal());

            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            int n = pstmt.executeUpdate ();
            pstmt.close ();

            return (n);
        } catch (Exception ex){
            if (log.isErrorEnabled())
 		        log.error(ex);

  		    throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

	
	/**
	 * Obtiene un registro de la tabla, o todos en caso de no pasarle la clave primaria.
	 *
     * @param idRelacion <code>TpoPK</code> 
     * @param where <code>ClausulaWhere</code> 
     * @param orderBy <code>ClausulaOrderBy</code> 
	 * @return <code>TrRelacion[]</code>
     * @throws TrException
	 */
    public TrRelacion[] obtenerRelacion(TpoPK idRelacion, ClausulaWhere where, ClausulaOrderBy orderBy)
        throws TrException {

        // Returns the relations matching an optional key combined with optional generated WHERE
        // and ORDER BY fragments. Without a key value only the where clause limits the rows; the
        // result is an empty array, not null, when nothing matches.
        if (conexion==null)
	    	throw new TrException ("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    ArrayList lst = new ArrayList();
	    String strWhere = "";
	    String strOrderBy = "";
	    TrRelacion[] arrayRela = null;

        // A null key is replaced by an empty TpoPK so the binds below can call getPkVal without a
        // null check; its value then decides whether the key filter applies.
        if (idRelacion==null)
            idRelacion = new TpoPK();

	    final String METHOD_NAME = "obtenerRelacion(TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()){
    	    log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
    	    StringBuffer sb = new StringBuffer("Parámetros :: ");
    	    sb.append("idRelacion : ").append(idRelacion);
    	    log.info (sb.toString(),METHOD_NAME);
	    }

        try{
            strWhere = GeneradorWhere.generarWhere(where);

            if (log.isDebugEnabled())
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

            if (log.isDebugEnabled())
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

	        StringBuffer query = new StringBuffer("SELECT X_RELA, ");
            query.append("D_DESCRIPCION, ");
            query.append("FASE_X_FASE_A, ");
            query.append("FASE_X_FASE_B, ");
            query.append("TRAN_X_TRAN, ");
            query.append("TIDO_X_TIDO, ");
            query.append("TIRE_X_TIRE, ");
            query.append("TIEV_X_TIEV ");
            query.append("FROM TR_RELACIONES ");
            query.append(strWhere);
            // With empty where text the key filter opens the WHERE clause itself; otherwise it is
            // joined with AND, so a non-empty fragment from generarWhere must already carry its
            // own WHERE keyword.
            query.append (strWhere.equals("")?" WHERE ":" AND ");
            // The same value is bound to both placeholders: with key 15 the condition is X_RELA =
            // 15 OR 15 IS NULL, selecting only row 15; with a null value the second term is true
            // for every row and the key imposes no filter.
            query.append("(X_RELA = ? OR ? IS NULL) ");
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

            // Clave primaria
            pstmt.setBigDecimal(1, idRelacion.getPkVal());
            pstmt.setBigDecimal(2, idRelacion.getPkVal());

            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            rs = pstmt.executeQuery ();

            // Each row becomes a TrRelacion whose nested objects hold only their key; no other
            // data of phases, transitions, types or procedure definitions is loaded here.
            while (rs.next()) {
                TrRelacion rela = new TrRelacion();
                rela.setREFRELACION(new TpoPK(rs.getBigDecimal("X_RELA")));
                rela.setDESCRIPCION(rs.getString("D_DESCRIPCION"));

                // The relation type is always created, even when its column is null, matching its
                // treatment as mandatory on insert and update.
                TrTipoRelacion tipRela = new TrTipoRelacion();
                tipRela.setREFTIPORELA(new TpoPK(rs.getBigDecimal("TIRE_X_TIRE")));
                rela.setTIPORELA(tipRela);

                // Optional references are only attached when their column is not null, so absent
                // ones stay unset on the returned object.
                BigDecimal idFaseA = rs.getBigDecimal("FASE_X_FASE_A");
                if (idFaseA != null){
                    TrFase faseA = new TrFase();
                    faseA.setREFFASE(new TpoPK(idFaseA));
                    rela.setFASEA(faseA);
                }

                BigDecimal idFaseB = rs.getBigDecimal("FASE_X_FASE_B");
                if (idFaseB != null){
                    TrFase faseB = new TrFase();
                    faseB.setREFFASE(new TpoPK(idFaseB));
                    rela.setFASEB(faseB);
                }

                BigDecimal idTrans = rs.getBigDecimal("TRAN_X_TRAN");
                if (idTrans != null){
                    TrTransicion trans = new TrTransicion();
                    trans.setREFTRANSICION(new TpoPK(idTrans));
                    rela.setTRANSICION(trans);
                }

                BigDecimal idTipoDoc = rs.getBigDecimal("TIDO_X_TIDO");
                if (idTipoDoc != null){
                    TrTipoDocumento tipDoc = new TrTipoDocumento();
                    tipDoc.setREFTIPODOC(new TpoPK(idTipoDoc));
                    rela.setTIPODOC(tipDoc);
                }

                BigDecimal idDefProc = rs.getBigDecimal("TIEV_X_TIEV");
                if (idDefProc != null){
                    TrDefProcedimiento defProc = new TrDefProcedimiento();
                    defProc.setREFDEFPROC(new TpoPK(idDefProc));
                    rela.setDEFPROC(defProc);
                }

                lst.add(rela);
            }

            rs.close ();
            pstmt.close ();

            // The list is untyped, so a pre-sized array is passed to toArray to obtain a
            // TrRelacion[]; with no rows this is a zero-length array.
            arrayRela = new TrRelacion[lst.size()];
            arrayRela = (TrRelacion[]) lst.toArray(arrayRela);

            return (arrayRela);
        } catch (Exception ex){
            if (log.isErrorEnabled())
 		        log.error(ex);
 
  		    throw new TrException(ex.getMessage());
        } finally {
            // Closes both statement and result set, including when mapping a row throws.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
}
