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
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrInteresadoExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Interfaz de acceso a la tabla de TR_INTERESADOS_EXPEDIENTE.
 */
public final class TrInteresadoExpedienteDAO implements Serializable{
    
    /** Conexion a la base de datos */
    private Conexion conexion = null;
    
    private Log log = new Log(this.getClass().getName());
    
    /**
     * Constructor de la clase.
     * @param _conexion Conexion con la base de datos.
     */
    public TrInteresadoExpedienteDAO(Conexion _conexion) {
        this.conexion = _conexion;
    } //TrInteresadoExpedienteDAO

    /**
     * Obtiene una coleccion de registros de interesados por expediente,
     * que cumpla con los criterios establecidos por los parametros
     * @param idExp REFEXPEDIENTE
     * @param idInte REFINTERESADO
     * @param idRazonInt REFRAZONINT
     * @param orderBy clausula orderBy opcional
     * @param where clausula where opcional
     * @return Array de TrInteresadoExpediente
     * @exception TrException En caso de error en base de datos.
     */
    public TrInteresadoExpediente[] obtenerInteresadoExpediente(TpoPK idExp, TpoPK idInte, TpoPK idRazonInt, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
        // Controlar si se ha perdido la conexion.
        if (conexion == null) {
            // Fails fast when the DAO has no connection, before any statement is prepared.
            throw new TrException("Se ha perdido la conexión");
        } //if

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrInteresadoExpediente[] arrayInte = null;
        StringBuffer query = null;
        
        // Missing keys become empty TpoPK objects so the bindings below need no null checks; an
        // unset key leaves its filter inactive through the IS NULL branch.
        if(idExp == null){
            idExp = new TpoPK();
        }//if
        if(idInte == null){
            idInte = new TpoPK();
        }//if
        if(idRazonInt == null){
            idRazonInt = new TpoPK();
        }//if
        
        final String METHOD_NAME="obtenerInteresadoExpediente(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idExp : ").append(idExp);
            sb.append("idInte : ").append(idInte);
            sb.append("idRazonInt : ").append(idRazonInt);
            log.info(sb.toString(), METHOD_NAME);
        } //if

        try {
            // An empty where string from the generator means there is no caller clause.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

            //Build query
            query  = new StringBuffer ("SELECT EXPE_X_EXPE, ");
            query.append(              "INTE_X_INTE, ");
            query.append(              "RAIN_X_RAIN, ");
            query.append(               "T_OBSERVACIONES ");


            query.append("FROM TR_INTERESADOS_EXPEDIENTE ");
            query.append(strWhere);

            // The key filters either open the WHERE clause or extend the caller's clause with AND;
            // the generated where is assumed to start with its own WHERE.
            query.append(strWhere.equals("")?" WHERE ":" AND ");
            // A NULL bound to both placeholders of a pair makes "? IS NULL" true, so that column
            // is not filtered.
            query.append("(EXPE_X_EXPE = ? OR ? IS NULL) ");
            query.append("AND (INTE_X_INTE = ? OR ? IS NULL) ");
            query.append("AND (RAIN_X_RAIN = ? OR ? IS NULL) ");

         

            // The order-by must follow all filters.
            query.append(strOrderBy);

            //Build and initialize Statement
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // Pairs in filter order: 1-2 EXPE_X_EXPE, 3-4 INTE_X_INTE, 5-6 RAIN_X_RAIN. Both
            // placeholders of a pair take the same value.
            pstmt.setBigDecimal(1, idExp.getPkVal());
            pstmt.setBigDecimal(2, idExp.getPkVal());
            pstmt.setBigDecimal(3, idInte.getPkVal());
            pstmt.setBigDecimal(4, idInte.getPkVal());
            pstmt.setBigDecimal(5, idRazonInt.getPkVal());
            pstmt.setBigDecimal(6, idRazonInt.getPkVal());

            //Execute query
            if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                //Process result set
                TrInteresadoExpediente inteExp = new TrInteresadoExpediente();
                inteExp.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
                inteExp.setREFINTERESADO(new TpoPK(rs.getBigDecimal("INTE_X_INTE")));
                inteExp.setREFRAZONINT(new TpoPK(rs.getBigDecimal("RAIN_X_RAIN")));
                inteExp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));


                lst.add(inteExp);
            } //while

            rs.close();
            pstmt.close();

            // An empty result gives a zero-length array, not null.
            arrayInte = new TrInteresadoExpediente[lst.size()];
            arrayInte = (TrInteresadoExpediente[])lst.toArray(arrayInte);

        } catch (Exception  ex) {
            // All exceptions are reduced to a TrException holding the original message.
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        } //try-catch

        return arrayInte;
    } //obtenerInteresadoExpediente
    
} //TrInteresadoExpedienteDAO
