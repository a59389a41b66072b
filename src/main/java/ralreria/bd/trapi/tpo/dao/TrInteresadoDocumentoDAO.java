/*
 * Reads rows of TR_INTERESADOS_DOCUMENTO into TrInteresadoDocumento objects, filtered by up to
 * five key values plus an optional caller-built where clause and ordering. The one method checks
 * the stored Conexion and replaces null keys with new TpoPK objects. It then generates the extra
 * where and order text and appends one "column = ? OR ? IS NULL" test per key. Each key is bound
 * twice, and each row is mapped into a new object. Any exception is logged and rethrown as
 * TrException, and the statement and result set are released in the finally block.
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
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrInteresadoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Interfaz de acceso a la tabla de TR_INTERESADOS_DOCUMENTO.
 */
public final class TrInteresadoDocumentoDAO implements Serializable{
    
    /** Conexion a la base de datos */
    private Conexion conexion = null;
    
    private Log log = new Log(this.getClass().getName());
    
    /**
     * Constructor de la clase.
     * @param _conexion Conexion con la base de datos.
     */
    public TrInteresadoDocumentoDAO(Conexion _conexion) {
        // The connection is kept as given; if it is null, every query call throws TrException
        // before touching the database.
        this.conexion = _conexion;
    } //TrInteresadoDocumentoDAO

    /**
     *  Obtiene una coleccion de registros TrInteresadoDocumento
     * @param idDocExp REFDOCEXP
     * @param idExp REFEXPEDIENTE
     * @param idInte REFINTERESADO
     * @param idRazonInEx REFRAZONINTEXP
     * @param idRazonInt REFRAZONINT
     * @param where clausula where opcional
     * @param orderBy clausula orderBy opcional
     * @return Array de TrInteresadoDocumento
     * @exception TrException En caso de error en base de datos.
     */
    public TrInteresadoDocumento[] obtenerInteresadoDocumento(TpoPK idDocExp, TpoPK idExp, TpoPK idInte, TpoPK idRazonInEx, TpoPK idRazonInt, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
        // Controlar si se ha perdido la conexion.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        } //if

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrInteresadoDocumento[] arrayInte = null;
        StringBuffer query = null;
        
        // Null keys are swapped for new TpoPK objects so the getPkVal calls in the binding step
        // below never dereference null.
        if(idDocExp == null){
            idDocExp = new TpoPK();
        }//if
        if (idExp == null){
            idExp = new TpoPK();
        }//if
        if(idInte == null){
            idInte = new TpoPK();
        }//if
        if(idRazonInEx == null){
            idRazonInEx = new TpoPK();
        }//if
        if(idRazonInt == null){
            idRazonInt = new TpoPK();
        }//if
        
        final String METHOD_NAME="obtenerFirmaTipoDocumento(TpoPK, TpoPK, TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idDocExp : ").append(idDocExp);
            sb.append("idExp : ").append(idExp);
            sb.append("idInte : ").append(idInte);
            sb.append("idRazonInEx : ").append(idRazonInEx);
            sb.append("idRazonInt : ").append(idRazonInt);
            log.info(sb.toString(), METHOD_NAME);
        } //if

        try {
            // Both generators run inside the try, so a failure while building the clauses is
            // reported as TrException like any SQL error.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

            //Build query
            query  = new StringBuffer ("SELECT DOEX_X_DOEX, ");
            query.append(               "INEX_X_EXPE, ");
            query.append(               "INEX_X_INTE, ");
            query.append(               "INEX_X_RAIN, ");
            query.append(               "RAIN_X_RAIN, ");
            query.append(               "T_OBSERVACIONES ");

            query.append("FROM TR_INTERESADOS_DOCUMENTO ");
            query.append(strWhere);

            // An empty generated where makes the key tests open the WHERE clause; otherwise they
            // are joined with AND, so non-empty generated text must already contain its own WHERE.
            query.append(strWhere.equals("")?" WHERE ":" AND ");
            // Each test is true when the column equals the bound value or when that value is null,
            // so a key whose value is null places no limit on its column.
            query.append("(DOEX_X_DOEX = ? OR ? IS NULL) ");

            query.append("AND (INEX_X_EXPE = ? OR ? IS NULL) ");
            query.append("AND (INEX_X_INTE = ? OR ? IS NULL) ");
            query.append("AND (INEX_X_RAIN = ? OR ? IS NULL) ");
            query.append("AND (RAIN_X_RAIN = ? OR ? IS NULL) ");

          
            // Ordering goes last, after every filter, so the generated text must be a complete
            // ORDER BY fragment or empty.
            query.append(strOrderBy);

            //Build and initialize Statement
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // Placeholders come in pairs that follow the order of the appended tests: 1-2
            // document, 3-4 expediente, 5-6 interesado, 7-8 RAIN through INEX, 9-10 RAIN.
            // Reordering the tests means renumbering these.
            pstmt.setBigDecimal(1, idDocExp.getPkVal());
            pstmt.setBigDecimal(2, idDocExp.getPkVal());
            pstmt.setBigDecimal(3, idExp.getPkVal());
            pstmt.setBigDecimal(4, idExp.getPkVal());
            pstmt.setBigDecimal(5, idInte.getPkVal());
            pstmt.setBigDecimal(6, idInte.getPkVal());
            pstmt.setBigDecimal(7, idRazonInEx.getPkVal());
            pstmt.setBigDecimal(8, idRazonInEx.getPkVal());
            pstmt.setBigDecimal(9, idRazonInt.getPkVal());
            pstmt.setBigDecimal(10, idRazonInt.getPkVal());

            //Execute query
            if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                //Process result set
                TrInteresadoDocumento inteDoc = new TrInteresadoDocumento();
                // Every key column is wrapped in a new TpoPK, including when the column value is
                // null, so the setters never receive a null TpoPK.
                inteDoc.setREFDOCEXP(new TpoPK(rs.getBigDecimal("DOEX_X_DOEX")));
                inteDoc.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("INEX_X_EXPE")));
                inteDoc.setREFINTERESADO(new TpoPK(rs.getBigDecimal("INEX_X_INTE")));
                inteDoc.setREFRAZONINTEXP(new TpoPK(rs.getBigDecimal("INEX_X_RAIN")));
                inteDoc.setREFRAZONINT(new TpoPK(rs.getBigDecimal("RAIN_X_RAIN")));
                inteDoc.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));


                lst.add(inteDoc);
            } //while

            rs.close();
            pstmt.close();

            // toArray with a correctly sized typed array yields a TrInteresadoDocumento[]; no
            // matching rows gives a zero-length array.
            arrayInte = new TrInteresadoDocumento[lst.size()];
            arrayInte = (TrInteresadoDocumento[])lst.toArray(arrayInte);

        } catch (Exception  ex) {
            if (log.isErrorEnabled()) log.error(ex);
            // Only the message of the original exception is carried over; its type and stack trace
            // reach the log but not the caller.
            throw new TrException(ex.getMessage());
        } finally {
            // Runs on both paths, so the statement and result set are handed for closing even when
            // a query or a mapping step fails.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        } //try-catch

        // On normal return this is never null, because every failure path leaves by throwing.
        return arrayInte;
    } //obtenerInteresadoDocumento
    
} //TrInteresadoDocumentoDAO
