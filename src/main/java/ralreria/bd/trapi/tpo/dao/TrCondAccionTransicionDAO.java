/*
 * Stores, changes, removes and reads rows of TR_CONDACC_X_TRANSICIONES, each keyed by three ids
 * taken from the condition/action, transition and process-definition references of a
 * TrCondAccionTransicion. All four public methods work through the Conexion wrapper kept from the
 * constructor. Each one checks that the wrapper is not null, takes its Connection, builds a
 * statement with TrUtil.createPreparedStatement, binds values by position, wraps any failure into
 * a TrException carrying only the message, and closes the statement through RecursosBDUtil in
 * finally. The insert reports the stored key back through three caller-supplied TpoPK objects. The
 * query joins TR_CONDICIONES_ACCIONES so that each result carries the full condition/action
 * record.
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
import ralreria.bd.trapi.tpo.TrCondAccionTransicion;
import ralreria.bd.trapi.tpo.TrCondicionAccion;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Holds no state besides the connection wrapper and a logger, so an instance can be reused for any
 * number of calls on the same Conexion.
 */
public final class TrCondAccionTransicionDAO implements Serializable {

    /**
     * Set only by the constructor; every method tests it first and throws a TrException when it is
     * null instead of failing later with a NullPointerException.
     */
    private Conexion conexion = null;
    /**
     * Logger named after this class; its info and debug checks decide whether parameters and the
     * bound SQL text are logged.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor de la clase
     *
     * @param _conexion Conexion
     */
    public TrCondAccionTransicionDAO(Conexion _conexion) {
        // No null check here; a null wrapper is only detected when a method is called.
        conexion = _conexion;
    }

    /**
     * Insertar Condiciones de accion de una transicion
     *
     * @param	condicionTran TrCondAccionTransicion
     * @param   idCond     TpoPK (salida)
     * @param   idTrans    TpoPK (salida)
     * @param   idDefProc  TpoPK (salida)
     * @exception ralreria.exception.TrException
     */
    public void insertarCondAccionTransicion(TrCondAccionTransicion condicionTran, TpoPK idCond, TpoPK idTrans, TpoPK idDefProc) throws TrException {

        // The connection check comes before any work, so no output key is touched when it fails.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();

        //***** Declaración de variables. *****
        PreparedStatement pstmt = null;         //PreparedStatement (Sentencia pre-compilada).
        ResultSet rs = null;                    //ResultSet.
        BigDecimal condID = null;               //Identificador de condicion.
        String tipo = null;                     //Tipo de condición.
        //************************************

        idCond.setPkVal(BigDecimal.valueOf(0));
        // The output keys are reset to zero together with idCond on the line above, so a caller
        // sees zeros whenever no row is inserted or an exception is thrown.
        idTrans.setPkVal(BigDecimal.valueOf(0));
        idDefProc.setPkVal(BigDecimal.valueOf(0));
        // The condition id is read outside the try block, so a missing CONDACC or REFCONDACC
        // reference surfaces as a raw NullPointerException rather than as a TrException.
        condID = condicionTran.getCONDACC().getREFCONDACC().getPkVal();

        final String METHOD_NAME = "insertarCondAccionTransicion(TrCondAccionTransicion, TpoPK, TpoPK, TpoPK)";

        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("condicionTran : ").append(condicionTran);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {

            // Column order here fixes the placeholder positions 1 to 9 bound below: condition id,
            // transition id, process-definition id, four flags and two message texts.
            StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_TRANSICIONES ");
            query.append("(COAC_X_COAC, TXTE_X_TRAN, TXTE_X_TIEV, ");
            query.append("L_OBLIGATORIA, L_VALIDA, V_MOSTRAR_MSJ, ");
            query.append("V_COMPROBAR, T_MENSAJE_OK, T_MENSAJE_NO_OK) ");
            query.append("VALUES (?,?,?,?,?,?,?,?,?)");

            // The four flag parameters pass through TrUtil.comprobarNulo with the fallbacks N, S,
            // A and A, in the order they are bound; the two message texts are bound exactly as
            // given. The debug flag passed here is the same test that later guards the cast to
            // LoggableStatement.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            //COAC_X_COAC
            pstmt.setBigDecimal(1, condID);

            //TXTE_X_TRAN
            pstmt.setBigDecimal(2, condicionTran.getTRANSICION().getREFTRANSICION().getPkVal());

            //TXTE_X_TIEV
            pstmt.setBigDecimal(3, condicionTran.getDEFPROC().getREFDEFPROC().getPkVal());

            //L_OBLIGATORIA
            pstmt.setString(4, TrUtil.comprobarNulo(condicionTran.getOBLIGATORIA(), "N"));

            //L_VALIDA
            pstmt.setString(5, TrUtil.comprobarNulo(condicionTran.getVALIDA(), "S"));

            //V_MOSTRAR_MSJ
            pstmt.setString(6, TrUtil.comprobarNulo(condicionTran.getMOSTRARMSJ(), "A"));

            //V_COMPROBAR
            pstmt.setString(7, TrUtil.comprobarNulo(condicionTran.getCOMPROBAR(), "A"));

            //T_MENSAJE_OK
            pstmt.setString(8, condicionTran.getMENSAJEOK());

            //T_MENSAJE_NO_OK
            pstmt.setString(9, condicionTran.getMENSAJENOOK());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            // executeUpdate returns the number of rows written; closing the statement here and
            // again in finally is harmless, because JDBC makes a second close a no-op.
            int n = pstmt.executeUpdate();
            pstmt.close();

            // Only a positive row count fills the output keys, with the same three values that
            // were bound. The condition key object is also stored on condicionTran as its
            // REFCONDICION.
            if (n > 0) {
                idCond.setPkVal(condID);
                idTrans.setPkVal(condicionTran.getTRANSICION().getREFTRANSICION().getPkVal());
                idDefProc.setPkVal(condicionTran.getDEFPROC().getREFDEFPROC().getPkVal());
                condicionTran.setREFCONDICION(idCond);
            }

        } catch (Exception ex) {
            if (log.isInfoEnabled()) {
                log.error(ex);
            }
            // Only the message of the original exception is kept, so the caller loses its type and
            // stack trace.
            throw new TrException(ex.getMessage());

        } finally {
            // The null second argument means there is no ResultSet to close in this method.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        // Logs the final output keys: the inserted ids on success, or zeros if no row was written.
        if (log.isDebugEnabled()) {
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idCond : ").append(idCond);
            strOut.append(" idTrans : ").append(idTrans);
            strOut.append(" idDefProc : ").append(idDefProc);
            log.debug(strOut.toString());
        }

    }

    /**
     * Modificar relaci&oacute;n de Condiciones de accion asociadas a una transici&oacute;n
     *
     * @param	condicionTran TrCondAccionTransicion
     * @return  int
     * @exception ralreria.exception.TrException
     */
    public int modificarCondAccionTransicion(TrCondAccionTransicion condicionTran) throws TrException {

        // Same guard as in the insert: without a connection wrapper nothing is attempted.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();

        //***** Declaración de variables. *****
        PreparedStatement pstmt = null;         //PreparedStatement (Sentencia pre-compilada).
        //************************************

        final String METHOD_NAME = "modificarCondAccionTransicion(TrCondAccionTransicion)";

        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("condicionTran : ").append(condicionTran);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {

            // Only the four flags and two texts are changed; the three id columns appear solely in
            // the WHERE clause, so the key of a row cannot be moved with this method.
            StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_TRANSICIONES ");
            query.append("SET L_OBLIGATORIA = ?, ");
            query.append("L_VALIDA = ?, ");
            query.append("V_MOSTRAR_MSJ = ?, ");
            query.append("V_COMPROBAR = ?, ");
            query.append("T_MENSAJE_OK = ?, ");
            query.append("T_MENSAJE_NO_OK = ? ");
            query.append("WHERE COAC_X_COAC = ? ");
            query.append("AND TXTE_X_TRAN = ? ");
            query.append("AND TXTE_X_TIEV = ?");


            // The flags use the same fallbacks as the insert, so a null flag in condicionTran
            // overwrites the stored value with the default rather than leaving it unchanged.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            //L_OBLIGATORIA
            pstmt.setString(1, TrUtil.comprobarNulo(condicionTran.getOBLIGATORIA(), "N"));

            //L_VALIDA
            pstmt.setString(2, TrUtil.comprobarNulo(condicionTran.getVALIDA(), "S"));

            //V_MOSTRAR_MSJ
            pstmt.setString(3, TrUtil.comprobarNulo(condicionTran.getMOSTRARMSJ(), "A"));

            //V_COMPROBAR
            pstmt.setString(4, TrUtil.comprobarNulo(condicionTran.getCOMPROBAR(), "A"));

            //T_MENSAJE_OK
            pstmt.setString(5, condicionTran.getMENSAJEOK());

            //T_MENSAJE_NO_OK
            pstmt.setString(6, condicionTran.getMENSAJENOOK());


            // Positions 7 to 9 take the key from the nested references. These reads are inside the
            // try, so a missing reference here becomes a TrException.
            pstmt.setBigDecimal(7, condicionTran.getCONDACC().getREFCONDACC().getPkVal());
            pstmt.setBigDecimal(8, condicionTran.getTRANSICION().getREFTRANSICION().getPkVal());
            pstmt.setBigDecimal(9, condicionTran.getDEFPROC().getREFDEFPROC().getPkVal());


            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();

            // The count is returned as is; 0 means no row matched the three-part key, and the
            // caller has to check for that.
            return n;

        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            // As in the other methods, any SQL or null-reference failure is reported only through
            // its message.
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }

    /**
     * Eliminar Condiciones de accion de una transicion
     *
     * @param	idCond TpoPK
     * @param	idTrans TpoPK
     * @param	idDefProc TpoPK
     * @return  int
     * @exception ralreria.exception.TrException
     */
    public int eliminarCondAccionTransicion(TpoPK idCond, TpoPK idTrans, TpoPK idDefProc) throws TrException {

        // The connection is checked before the key values are logged or bound.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();

        //***** Declaración de variables. *****
        PreparedStatement pstmt = null;         //PreparedStatement (Sentencia pre-compilada).
        //************************************

        final String METHOD_NAME = "eliminarCondAccionTransicion(TpoPK, TpoPK, TpoPK)";

        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idCond : ").append(idCond);
            sb.append(" idTrans : ").append(idTrans);
            sb.append(" idDefProc : ").append(idDefProc);
            log.info(sb.toString(), METHOD_NAME);
        }
        try {
            // A row is removed only when all three ids match, so a single condition/action can
            // stay linked to other transitions or process definitions.
            StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_TRANSICIONES ");
            query.append("WHERE COAC_X_COAC = ? ");
            query.append("AND TXTE_X_TRAN = ? ");
            query.append("AND TXTE_X_TIEV = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // The key values are bound in the same order as the WHERE clause. A null value
            // compared with = is never true in SQL, so a null id matches nothing and deletes no
            // row.
            pstmt.setBigDecimal(1, idCond.getPkVal());
            pstmt.setBigDecimal(2, idTrans.getPkVal());
            pstmt.setBigDecimal(3, idDefProc.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();

            // Returns the number of deleted rows; 0 means the link did not exist.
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

    /**
     * Obtener Condiciones de accion de una transicion
     *
     * @param	idCond TpoPK
     * @param	idTrans TpoPK
     * @param 	idDefProc TpoPK
     * @param	where ClausulaWhere
     * @param	orderBy ClausulaOrderBy
     * @return 	TrCondAccionTransicion[]
     * @exception ralreria.exception.TrException
     */
    public TrCondAccionTransicion[] obtenerCondAccionTransicion(TpoPK idCond, TpoPK idTrans, TpoPK idDefProc,
            ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {

        // Same connection guard as the other methods.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();

        //***** Declaración de variables. *****
        PreparedStatement pstmt = null;         //PreparedStatement (Sentencia pre-compilada).
        ResultSet rs = null;                    //ResultSet.
        // Collects one TrCondAccionTransicion per result row before the list is turned into the
        // returned array.
        ArrayList lst = new ArrayList();        //ArrayList de salida.
        String strWhere = "";                   //Clausula where.
        String strOrderBy = "";                 //Clausula order by.
        TrCondAccionTransicion[] arrayCondTrans = null; //Array de salida.
        //************************************

        if (idCond == null) {
            // Null key arguments are replaced by empty TpoPK objects so that the binds below can
            // call getPkVal without a null check. Whatever value an empty TpoPK yields decides
            // whether its filter applies.
            idCond = new TpoPK();
        }

        if (idTrans == null) {
            idTrans = new TpoPK();
        }

        if (idDefProc == null) {
            idDefProc = new TpoPK();
        }

        final String METHOD_NAME = "obtenerCondAccionTransicion(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idCond : ").append(idCond);
            sb.append(" idTrans : ").append(idTrans);
            sb.append(" idDefProc : ").append(idDefProc);
            log.info(sb.toString(), METHOD_NAME);
        }

        try {

            // The generated WHERE text is placed right after the FROM list. Judging by the test
            // further down, it is either empty or already starts with WHERE.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }

            StringBuffer query = new StringBuffer("SELECT COAC_X_COAC, TXTE_X_TRAN, ");
            query.append("TXTE_X_TIEV, V_TIPO,");
            query.append("L_OBLIGATORIA, L_VALIDA, ");
            query.append("V_MOSTRAR_MSJ, V_COMPROBAR, ");
            query.append("T_MENSAJE_OK, T_MENSAJE_NO_OK ");
            query.append(", TR_CONDICIONES_ACCIONES.X_COAC, ");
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
            query.append("TR_CONDICIONES_ACCIONES.V_IMPLEMENTACION,\t    ");
            query.append("TR_CONDICIONES_ACCIONES.T_PAQUETE, ");
            query.append("TR_CONDICIONES_ACCIONES.T_NOMB_FUNCION, ");
            query.append("TR_CONDICIONES_ACCIONES.V_COMPLEJA, ");
            query.append("TR_CONDICIONES_ACCIONES.V_TIPO, ");
            query.append("TR_CONDICIONES_ACCIONES.T_EXPRESION ");

            // The two tables are listed with a comma; the join condition COAC_X_COAC = X_COAC is
            // added after the key filters.
            query.append("FROM TR_CONDACC_X_TRANSICIONES, ");
            query.append("TR_CONDICIONES_ACCIONES ");
            query.append(strWhere);
            // Chooses the connector so that the key filters either open the WHERE clause or extend
            // the caller's conditions.
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // Each filter binds the same value twice. With an id of 12 only rows with that id
            // pass; with a null id the "? IS NULL" side is true and the filter drops out, so null
            // arguments mean "any".
            query.append("(COAC_X_COAC = ? OR ? IS NULL) ");
            query.append("AND (TXTE_X_TRAN = ? OR ? IS NULL) ");

            query.append("AND (TXTE_X_TIEV = ? OR ? IS NULL) ");
            // Without this condition every link row would be paired with every condition/action
            // row.
            query.append("AND COAC_X_COAC = X_COAC ");
            // The ORDER BY text goes last, after all WHERE conditions.
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // Pairs 1-2, 3-4 and 5-6 feed the two placeholders of each filter with the same id.
            pstmt.setBigDecimal(1, idCond.getPkVal());
            pstmt.setBigDecimal(2, idCond.getPkVal());

            pstmt.setBigDecimal(3, idTrans.getPkVal());
            pstmt.setBigDecimal(4, idTrans.getPkVal());
            pstmt.setBigDecimal(5, idDefProc.getPkVal());
            pstmt.setBigDecimal(6, idDefProc.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();

            // Each row yields one object: a fully populated TrCondicionAccion from the joined
            // table, but transition and process-definition objects that carry only their key.
            while (rs.next()) {
                TrCondAccionTransicion condTrans = new TrCondAccionTransicion();
                //Añadir condicion de accion al objeto TrCondAccionTransicion
                TrCondicionAccion condicion = new TrCondicionAccion();
                // Columns are read by name, so the order of the SELECT list does not matter for
                // this mapping.
                condicion.setREFCONDACC(new TpoPK(rs.getBigDecimal("X_COAC")));
                condicion.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
                condicion.setNOMBRE(rs.getString("C_NOMBRE"));
                condicion.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
                condicion.setPARAMREFEXP(rs.getString("L_PARAM_REF_EXP"));
                condicion.setPARAMREFTRAN(rs.getString("L_PARAM_REF_TRAN"));
                condicion.setPARAMREFDOCPER(rs.getString("L_PARAM_REF_DOCPER"));
                condicion.setPARAMREFEXPXFAS(rs.getString("L_PARAM_REF_EXPXFAS"));
                // The L_PARAM_REF_TIPEVO column feeds PARAMREFDEFPROC, matching the way
                // TXTE_X_TIEV holds the process-definition id in the other methods.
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

                condicion.setTIPO(rs.getString("V_TIPO"));

                condTrans.setCONDACC(condicion);

                //Añadir transicion al objeto TrCondAccionTransicion

                TrTransicion trans = new TrTransicion();

                // Only the transition key is set; other transition data must be loaded separately
                // if it is needed.
                trans.setREFTRANSICION(new TpoPK(rs.getBigDecimal("TXTE_X_TRAN")));

                condTrans.setTRANSICION(trans);

                //Añadir definicion de procedimiento al objeto TrCondAccionTransicion

                TrDefProcedimiento defProc = new TrDefProcedimiento();

                // Likewise, only the process-definition key is filled from TXTE_X_TIEV.
                defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TXTE_X_TIEV")));

                condTrans.setDEFPROC(defProc);

                // The flags are read back raw, without the defaults applied on insert and update,
                // so a null column stays null here.
                condTrans.setOBLIGATORIA(rs.getString("L_OBLIGATORIA"));
                condTrans.setVALIDA(rs.getString("L_VALIDA"));
                condTrans.setMOSTRARMSJ(rs.getString("V_MOSTRAR_MSJ"));
                condTrans.setCOMPROBAR(rs.getString("V_COMPROBAR"));
                condTrans.setMENSAJEOK(rs.getString("T_MENSAJE_OK"));
                condTrans.setMENSAJENOOK(rs.getString("T_MENSAJE_NO_OK"));
                lst.add(condTrans);
            }

            // Explicit close on success; finally closes both again if an exception skips this
            // point.
            rs.close();
            pstmt.close();
            // An empty result gives a zero-length array, never null.
            arrayCondTrans = new TrCondAccionTransicion[lst.size()];
            arrayCondTrans = (TrCondAccionTransicion[]) lst.toArray(arrayCondTrans);
            return arrayCondTrans;

        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            // Failures in generating the WHERE or ORDER BY text, in executing the query or in
            // mapping columns all arrive here as a TrException.
            throw new TrException(ex.getMessage());
        } finally {
            // Closes both the statement and the result set, including when the query or the
            // mapping failed partway through.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

    }
}
