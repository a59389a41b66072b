/*
 * Stores, changes, deletes and reads the links between conditions and allowed blocks, kept in
 * table TR_CONDACC_X_BLOQPERTIPEVOS, through the JDBC connection held by a Conexion wrapper. Every
 * method follows one pattern: check the wrapper, build the SQL, create the statement with
 * TrUtil.createPreparedStatement, log the bound text through LoggableStatement when debug is on,
 * run it, and wrap any failure in a TrException that carries only the message. A link row is
 * identified by the triple BXTE_X_BLPE, BXTE_X_TIEV and COAC_X_COAC. None of the methods commits
 * or rolls back, so transaction control stays with whoever owns the connection.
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
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrCondicionBloquePermitido;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * The only state is the Conexion given at construction and a logger, so one instance can serve any
 * number of calls on that connection.
 */
public final class TrCondicionBloquePermitidoDAO implements Serializable
{

    /**
     * Variable que almacena una instancia de Conexion
     */
    private Conexion conexion = null;

    /**
     * objeto que realizara los logs.
     */
    private Log log =  new Log(this.getClass().getName());

    /**
     * A null connection is accepted here. Each method then throws TrException with the text "Se ha
     * perdido la conexión" before it touches the database.
     */
    public TrCondicionBloquePermitidoDAO(Conexion _conexion)
    {
        this.conexion = _conexion;
    }

    /**
     * The three TpoPK arguments are output holders that this method overwrites. On a successful
     * insert they receive the stored condition key, process definition key and allowed block key.
     * The object graph of cond must supply CONDICION, DEFPROC, BLOQUEPER with its FASE and
     * BLOQUEFIN references. A null among those inside the try surfaces as a TrException.
     */
    public void insertarCondicionBloquePermitido(TrCondicionBloquePermitido cond, TpoPK idCond, TpoPK idDefProc, TpoPK idBlqPer)
    	throws TrException
    {

        if (conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        BigDecimal condID = null;
        String tipo = null;

      	String METHOD_NAME = "insertarCondicionBloquePermitido(TrCondicionBloquePermitido, TpoPK, TpoPK, TpoPK)";

      	// Log
      	if (log.isInfoEnabled())
      	{
      	    log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      	    StringBuffer sb = new StringBuffer("Parámetros :: ");
    	    sb.append("cond : ").append(cond);
      	    log.info(sb.toString(), METHOD_NAME);
      	}

        // Salida
        idCond.setPkVal(BigDecimal.valueOf(0));
        // The outputs start at 0. A caller that sees 0 afterwards knows no row was written,
        // whether the insert matched nothing or threw.
        idDefProc.setPkVal(BigDecimal.valueOf(0));
        idBlqPer.setPkVal(BigDecimal.valueOf(0));

        // This read is outside the try. A missing condition reference therefore raises a plain
        // NullPointerException instead of a TrException.
        condID = cond.getCONDICION().getREFCONDICION().getPkVal();

        try
        {
            // The V_TIPO of the referenced row decides which value is actually stored in
            // COAC_X_COAC.
            StringBuffer queryAcc = new StringBuffer("SELECT V_TIPO " );
            queryAcc.append("FROM TR_CONDICIONES_ACCIONES " );
            queryAcc.append("WHERE X_COAC = ?" );

            pstmt = TrUtil.createPreparedStatement(conn, queryAcc, log.isDebugEnabled());
            pstmt.setBigDecimal(1, cond.getCONDICION().getREFCONDICION().getPkVal());

            if (log.isDebugEnabled())
            {
      	        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      	    }

            rs = pstmt.executeQuery();

            // When no row matches, tipo stays null and the original condition key is kept.
            if(rs.next())
            {
            	tipo = rs.getString("V_TIPO");
                    if (log.isDebugEnabled())
                    {
              	        log.debug("tipo : " + tipo, METHOD_NAME);
              	    }
            }
            // These explicit closes are needed because pstmt is reassigned just below. The finally
            // block only sees the last statement assigned.
            rs.close();
            pstmt.close();

            // Example: with key 15 and V_TIPO "C", or with no row found, 15 is stored. With any
            // other non-null V_TIPO, 0 is stored, and 0 is what idCond later reports.
            if (tipo != null && !tipo.equals("C"))
            	condID = BigDecimal.valueOf(0);

            StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_BLOQPERTIPEVOS ");
            query.append("(COAC_X_COAC, BXTE_X_TIEV, BXTE_X_BLPE, ");
            query.append("BXTE_X_FASE, BXTE_X_BLOQ_INI, BXTE_X_BLOQ_FIN, ");
            query.append("T_MENSAJE_OK, T_MENSAJE_NO_OK, ");
            query.append("L_OBLIGATORIA, L_VALIDA, V_MOSTRAR_MSJ, V_COMPROBAR) ");
            query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?) ");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, condID );
            pstmt.setBigDecimal(2, cond.getDEFPROC().getREFDEFPROC().getPkVal() );
            pstmt.setBigDecimal(3, cond.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
            pstmt.setBigDecimal(4, cond.getBLOQUEPER().getFASE().getREFFASE().getPkVal());

            // The start block is optional: SQL NULL is bound when it or its reference is absent.
            // The end block on the next binding has no such guard and must be present.
            if(cond.getBLOQUEPER().getBLOQUEINI() != null && cond.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() != null)
            	pstmt.setBigDecimal(5, cond.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().getPkVal());
            else
            	pstmt.setBigDecimal(5, null);

            pstmt.setBigDecimal(6, cond.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().getPkVal());
            pstmt.setString(7, cond.getMENSAJEOK());
            pstmt.setString(8, cond.getMENSAJENOOK());
            // The four flags go through TrUtil.comprobarNulo with fallbacks N, S, A and I. The
            // update uses the same fallbacks, so both writes agree on these columns.
            pstmt.setString(9, TrUtil.comprobarNulo(cond.getOBLIGATORIA(), "N"));
            pstmt.setString(10, TrUtil.comprobarNulo(cond.getVALIDA(), "S"));
            pstmt.setString(11, TrUtil.comprobarNulo(cond.getMOSTRARMSJ(), "A"));
            pstmt.setString(12, TrUtil.comprobarNulo(cond.getCOMPROBAR(), "I"));


            if (log.isDebugEnabled())
            {
      	        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      	    }

            int n = pstmt.executeUpdate();

            pstmt.close();

            // Outputs are filled only when a row was inserted. idCond is also attached to cond as
            // its REFCONDICION, so cond and the caller share that same holder object afterwards.
            if (n > 0)
            {
                idCond.setPkVal(condID);
                idDefProc.setPkVal(cond.getDEFPROC().getREFDEFPROC().getPkVal());
                idBlqPer.setPkVal(cond.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
                cond.setREFCONDICION(idCond);
            }
        }
        catch(Exception ex)
        {
            if(log.isErrorEnabled())
            {
                log.error(ex);
            }

            // Only the message survives into the TrException. The exception type and stack trace
            // reach the log only when error logging is enabled.
            throw new TrException(ex.getMessage());
        }
        finally
        {
            // This runs on every path. On success both resources were already closed above.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

      	// This log is reached only on success, because the catch rethrows.
      	if(log.isDebugEnabled())
      	{
      	    StringBuffer strOut = new StringBuffer("return ");
      	    strOut.append("idCond : ").append(idCond);
      	    strOut.append(" idDefProc : ").append(idDefProc);
      	    strOut.append(" idBlqPer : ").append(idBlqPer);
      	    log.debug(strOut.toString() );
      	}

    }

    /**
     * This updates the phase, start and end blocks, the four flags and both messages of the link
     * matched by the three keys. The keys themselves are not changed. It returns the affected row
     * count, so 0 means no row matched. The condition key is used as given, without the V_TIPO
     * lookup done by the insert, so it matches only when the insert kept that key.
     */
    public int modificarCondicionBloquePermitido(TrCondicionBloquePermitido cond)
    	throws TrException
    {
        if(conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

      	String METHOD_NAME = "modificarCondicionBloquePermitido(TrCondicionBloquePermitido)";

      	// Log
      	if (log.isInfoEnabled())
      	{
      	    log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      	    StringBuffer sb = new StringBuffer("Parámetros :: ");
    	    sb.append("cond : ").append(cond);
      	    log.info(sb.toString(), METHOD_NAME);
      	}

        try
        {
            StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_BLOQPERTIPEVOS ");
            query.append("SET BXTE_X_FASE = ?, ");
            query.append("BXTE_X_BLOQ_INI = ?, ");
            query.append("BXTE_X_BLOQ_FIN = ?, ");
            query.append("L_OBLIGATORIA = ?, ");
            query.append("L_VALIDA = ?, ");
   		    query.append("V_COMPROBAR = ?, ");
   		    query.append("V_MOSTRAR_MSJ = ?, ");
   		    query.append("T_MENSAJE_OK = ?, ");
            query.append("T_MENSAJE_NO_OK = ? ");
            query.append("WHERE BXTE_X_BLPE = ? ");
            query.append("AND BXTE_X_TIEV = ? ");
            query.append("AND COAC_X_COAC = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, cond.getBLOQUEPER().getFASE().getREFFASE().getPkVal());

            // Same optional start-block rule as the insert: NULL is written when the start block
            // or its reference is missing.
            if(cond.getBLOQUEPER().getBLOQUEINI() != null && cond.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() != null)
            	pstmt.setBigDecimal(2, cond.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().getPkVal() );
            else
            	pstmt.setBigDecimal(2, null);

            pstmt.setBigDecimal(3, cond.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().getPkVal() );
            pstmt.setString(4, TrUtil.comprobarNulo(cond.getOBLIGATORIA(), "N"));
            pstmt.setString(5, TrUtil.comprobarNulo(cond.getVALIDA(), "S"));
            // Here parameter 6 is V_COMPROBAR and 7 is V_MOSTRAR_MSJ, the reverse of the insert's
            // column order. The indexes must follow this SET list, not the insert's.
            pstmt.setString(6, TrUtil.comprobarNulo(cond.getCOMPROBAR(), "I"));
            pstmt.setString(7, TrUtil.comprobarNulo(cond.getMOSTRARMSJ(), "A"));
           	pstmt.setString(8, cond.getMENSAJEOK());
            pstmt.setString(9, cond.getMENSAJENOOK());

            // The WHERE order is allowed block, then process definition, then condition.
            pstmt.setBigDecimal(10, cond.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
            pstmt.setBigDecimal(11, cond.getDEFPROC().getREFDEFPROC().getPkVal());
            pstmt.setBigDecimal(12, cond.getCONDICION().getREFCONDICION().getPkVal());

            if (log.isDebugEnabled())
            {
      	        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      	    }

            int n = pstmt.executeUpdate();

            pstmt.close();

            return n;
        }
        catch(Exception ex)
        {
            if(log.isErrorEnabled())
            {
                log.error(ex);
            }

            throw new TrException(ex.getMessage());
        }
        finally
        {
            // No result set is opened here, so null is passed for it.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }


    /**
     * This deletes the single link identified by the three keys and returns the row count. Note
     * that the bind order differs from the argument order: idBlqPer goes first. A null holder
     * raises inside the try and becomes a TrException. A null key value compares with "=" and so
     * matches no row.
     */
    public int eliminarCondicionBloquePermitido(TpoPK idCond, TpoPK idDefProc, TpoPK idBlqPer)
    	throws TrException
    {
        if(conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

      	String METHOD_NAME = "eliminarCondicionBloquePermitido(TpoPK, TpoPK, TpoPK)";

      	// Log
      	if (log.isInfoEnabled())
      	{
      	    log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      	    StringBuffer sb = new StringBuffer("Parámetros :: ");
    	    sb.append("idCond : ").append(idCond);
    	    sb.append(" idDefProc : ").append(idDefProc);
    	    sb.append(" idBlqPer : ").append(idBlqPer);
      	    log.info(sb.toString(), METHOD_NAME);
      	}

        try
        {
            StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_BLOQPERTIPEVOS ");
            query.append("WHERE BXTE_X_BLPE = ? ");
            query.append("AND BXTE_X_TIEV = ? ");
            query.append("AND COAC_X_COAC = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Indexes follow the WHERE clause, not the parameter list: 1 is idBlqPer, 2 is
            // idDefProc, 3 is idCond.
            pstmt.setBigDecimal(1, idBlqPer.getPkVal() );
            pstmt.setBigDecimal(2, idDefProc.getPkVal() );
            pstmt.setBigDecimal(3, idCond.getPkVal() );

            if (log.isDebugEnabled())
            {
      	        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      	    }

            int n = pstmt.executeUpdate();
            pstmt.close();

            return n;
        }
        catch(Exception ex)
        {
            if(log.isErrorEnabled())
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
     * This returns the links that point to rows of V_TIPO 'C', optionally narrowed by any of the
     * three keys and by caller-built WHERE and ORDER BY clauses. Each link is returned with its
     * full condition data joined in.
     */
    public TrCondicionBloquePermitido[] obtenerCondicionBloquePermitido(TpoPK idCond, TpoPK idDefProc, TpoPK idBlqPer,
    	ClausulaWhere where, ClausulaOrderBy orderBy)
	throws TrException
    {

        if(conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";

        TrCondicionBloquePermitido arrayCond[] = null;

        // A null holder is replaced by a fresh TpoPK so the getPkVal calls below cannot fail. Any
        // key whose value is null turns off its filter through the "OR ? IS NULL" pattern.
        if(idCond == null)
        {
            idCond = new TpoPK();
        }

        if(idDefProc == null)
        {
            idDefProc = new TpoPK();
        }

        if(idBlqPer == null)
        {
            idBlqPer = new TpoPK();
        }

      	String METHOD_NAME = "obtenerCondicionBloquePermitido(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

      	// Log
      	if (log.isInfoEnabled())
      	{
      	    log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      	    StringBuffer sb = new StringBuffer("Parámetros :: ");
    	    sb.append("idCond : ").append(idCond);
    	    sb.append(" idDefProc : ").append(idDefProc);
    	    sb.append(" idBlqPer : ").append(idBlqPer);
      	    log.info(sb.toString(), METHOD_NAME);
      	}

        try
        {
            // generar cláusula WHERE
            strWhere = GeneradorWhere.generarWhere(where);

            // The generators run inside the try, so their failures also arrive as TrException.
            if (log.isDebugEnabled())
            {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }

            // generar cláusula ORDER BY
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);


            if (log.isDebugEnabled())
            {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }

            StringBuffer query = new StringBuffer("SELECT TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_FASE, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLOQ_INI, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLOQ_FIN, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.L_OBLIGATORIA, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.L_VALIDA, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.V_COMPROBAR, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.V_MOSTRAR_MSJ, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.T_MENSAJE_OK, ");
            query.append("TR_CONDACC_X_BLOQPERTIPEVOS.T_MENSAJE_NO_OK, ");
            query.append("TR_CONDICIONES_ACCIONES.X_COAC, ");
            query.append("TR_CONDICIONES_ACCIONES.STMA_X_STMA, ");
            query.append("TR_CONDICIONES_ACCIONES.C_NOMBRE, ");
            query.append("TR_CONDICIONES_ACCIONES.D_DESCRIPCION, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_EXP, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TRAN, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_DOCPER, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_EXPXFAS, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TIPEVO, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_FECHA, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_USUARIO, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_FASE, ");
            query.append("TR_CONDICIONES_ACCIONES.L_PARAM_REF_TIPDOC, ");
            query.append("TR_CONDICIONES_ACCIONES.V_IMPLEMENTACION,\t    " );
            query.append("TR_CONDICIONES_ACCIONES.T_PAQUETE, ");
            query.append("TR_CONDICIONES_ACCIONES.T_NOMB_FUNCION, ");
            query.append("TR_CONDICIONES_ACCIONES.V_COMPLEJA, ");
            query.append("TR_CONDICIONES_ACCIONES.T_EXPRESION ");
            query.append("FROM TR_CONDACC_X_BLOQPERTIPEVOS, ");
            query.append("TR_CONDICIONES_ACCIONES, ");
            query.append("TR_BLOQUES_PERMITIDOS, ");
            // The four tables are comma-joined, with the joins written into the WHERE part.
            // TR_BLOQUES_PERMITIDOS and TR_TIPOS_EVOLUCIONES contribute no columns. They only
            // exclude links whose allowed block or process definition row is absent.
            query.append("TR_TIPOS_EVOLUCIONES\t");
            query.append(strWhere);
            // With no caller clause, the join conditions open the WHERE. Otherwise they are
            // appended with AND after the caller's text.
            query.append((strWhere.equals("")?" WHERE ":" AND "));
   		    query.append("TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC = TR_CONDICIONES_ACCIONES.X_COAC ");
            query.append("AND TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
            query.append("AND TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE = TR_BLOQUES_PERMITIDOS.X_BLPE ");

            // solo condiciones, no acciones
            query.append("AND TR_CONDICIONES_ACCIONES.V_TIPO = 'C' ");

            // Each key is bound twice. Example: idCond 15 gives "COAC_X_COAC = 15 OR 15 IS NULL",
            // which filters on 15. A null value gives "= NULL OR NULL IS NULL", which is true for
            // every row.
            query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC = ? OR ? IS NULL) ");
            query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV = ? OR ? IS NULL) ");
            query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE = ? OR ? IS NULL) ");
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // The pairs 1-2, 3-4 and 5-6 must carry the same value, matching the three doubled
            // placeholders in order.
            pstmt.setBigDecimal(1, idCond.getPkVal());
            pstmt.setBigDecimal(2, idCond.getPkVal());
            pstmt.setBigDecimal(3, idDefProc.getPkVal());
            pstmt.setBigDecimal(4, idDefProc.getPkVal());
            pstmt.setBigDecimal(5, idBlqPer.getPkVal());
            pstmt.setBigDecimal(6, idBlqPer.getPkVal());

            if (log.isDebugEnabled())
            {
      	        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      	    }

            rs = pstmt.executeQuery();

            while(rs.next())
            {
            	TrCondicionBloquePermitido condBloque = new TrCondicionBloquePermitido();
            	// BXTE_X_TIEV is read into REFDEFPROC, the same column the insert fills from the
            	// DEFPROC key.
            	condBloque.setREFDEFPROC(new TpoPK(rs.getBigDecimal("BXTE_X_TIEV")));
            	condBloque.setREFFASE(new TpoPK(rs.getBigDecimal("BXTE_X_FASE")));
            	BigDecimal blqIni = rs.getBigDecimal("BXTE_X_BLOQ_INI");
            	// A NULL start block leaves REFBLOQUEINI unset on the result, mirroring the
            	// optional start block on write.
            	if(blqIni != null)
            		condBloque.setREFBLOQUEINI(new TpoPK(blqIni));
            	condBloque.setREFBLOQUEFIN(new TpoPK(rs.getBigDecimal("BXTE_X_BLOQ_FIN")));
            	condBloque.setREFBLOQUEPER(new TpoPK(rs.getBigDecimal("BXTE_X_BLPE")));
            	condBloque.setOBLIGATORIA(rs.getString("L_OBLIGATORIA"));
            	condBloque.setVALIDA(rs.getString("L_VALIDA"));
            	condBloque.setCOMPROBAR(rs.getString("V_COMPROBAR"));
            	condBloque.setMOSTRARMSJ(rs.getString("V_MOSTRAR_MSJ"));

            	condBloque.setMENSAJEOK(rs.getString("T_MENSAJE_OK"));
            	condBloque.setMENSAJENOOK(rs.getString("T_MENSAJE_NO_OK"));

            	// Each row gets its own TrCondicion built from the joined condition columns. Note
            	// that L_PARAM_REF_TIPEVO is stored through setPARAMREFDEFPROC.
            	TrCondicion condicion = new TrCondicion();
            	condicion.setREFCONDICION(new TpoPK(rs.getBigDecimal("X_COAC")));
            	condicion.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
            	condicion.setNOMBRE(rs.getString("C_NOMBRE"));
            	condicion.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
            	condicion.setPARAMREFEXP(rs.getString("L_PARAM_REF_EXP"));
            	condicion.setPARAMREFTRAN(rs.getString("L_PARAM_REF_TRAN"));
            	condicion.setPARAMREFDOCPER(rs.getString("L_PARAM_REF_DOCPER"));
            	condicion.setPARAMREFEXPXFAS(rs.getString("L_PARAM_REF_EXPXFAS"));
            	condicion.setPARAMREFDEFPROC(rs.getString("L_PARAM_REF_TIPEVO"));
            	condicion.setPARAMFECHA(rs.getString("L_PARAM_FECHA"));
            	condicion.setPARAMUSUARIO(rs.getString("L_PARAM_USUARIO"));
            	condicion.setPARAMREFFASE(rs.getString("L_PARAM_REF_FASE"));
            	condicion.setPARAMREFTIPODOC(rs.getString("L_PARAM_REF_TIPDOC"));
            	condicion.setIMPLEMENTACION(rs.getString("V_IMPLEMENTACION"));
            	condicion.setPAQUETE(rs.getString("T_PAQUETE"));
            	condicion.setNOMBFUNCION(rs.getString("T_NOMB_FUNCION"));
            	condicion.setCOMPLEJA(rs.getString("V_COMPLEJA"));
            	condicion.setEXPRESION(rs.getString("T_EXPRESION"));

            	condBloque.setCONDICION(condicion);

                lst.add(condBloque);
            }


            rs.close();
            pstmt.close();

            // An empty result yields a zero-length array, never null.
            arrayCond = new TrCondicionBloquePermitido[lst.size()];
            arrayCond = (TrCondicionBloquePermitido[]) lst.toArray(arrayCond);

            return arrayCond;

        }
        catch(Exception ex)
        {
            if(log.isErrorEnabled())
            {
                log.error(ex);
            }

            throw new TrException(ex.getMessage());
        }
        finally
        {
            // This releases the statement and result set on the error path too, since the catch
            // rethrows before the explicit closes are reached.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
}
