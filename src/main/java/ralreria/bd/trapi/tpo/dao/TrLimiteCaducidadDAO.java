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
import ralreria.bd.trapi.tpo.TrCaducidad;
import ralreria.bd.trapi.tpo.TrLimiteCaducidad;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase que proporciona el acceso a la BASE DE DATOS sobre la tabla
 * TR_LIMITES_CADUCIDADES. Proporciona un interfaz DAO estándar de acceso a
 * dicha tabla a través de la conexión configurada en el constructor.
 *
 */
public final class TrLimiteCaducidadDAO implements Serializable{

    /** Conexión con la base de datos */
    private Conexion conexion = null;

    /** Log para el seguimiento */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor de la clase
     * @param _conexion Conexión con la base de datos
     */
    public TrLimiteCaducidadDAO(Conexion _conexion) {
        this.conexion = _conexion;
    }

    /**
     * Inserta un registro TrLimiteCaducidad
     * @param limiteCad objeto TrLimiteCaducidad a insertar
     * @param idCadu primary key de la Caducidad asociada al límite
     * @param idTrans primary key de la Transicion asociada al límite
     * @exception TrException En caso de error de base de datos
     */
    public void insertarLimiteCaducidad(TrLimiteCaducidad limiteCad, TpoPK idCadu, TpoPK idTrans) throws TrException {
        // Controlar si se ha perdido la conexion.
        if (conexion == null) {
            // Fails before touching the output parameters when the DAO has no connection.
            throw new TrException("Se ha perdido la conexión");
        } //if

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        // idCadu and idTrans are output parameters. They are reset to 0 here so they read 0 unless
        // the insert reports a row. Both must be non-null; a null one fails before the try block
        // and is not wrapped in TrException.
        idCadu.setPkVal(BigDecimal.valueOf(0));
        idTrans.setPkVal(BigDecimal.valueOf(0));

        final String METHOD_NAME="insertarLimiteCaducidad(TrLimiteCaducidad, TpoPK, TpoPK)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("limiteCad : ").append(limiteCad);
            log.info(sb.toString(), METHOD_NAME);
        } //if

        try{
            StringBuffer query  = new StringBuffer("INSERT INTO TR_LIMITES_CADUCIDADES ");
                         // Only the two keys are stored; a row links one caducidad to one
                         // transicion.
                         query.append(             "(CADU_X_CADU,TRAN_X_TRAN) ");
                         query.append(             "VALUES (?,?)");


            //Build and initialize Statement
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // The keys come from limiteCad, not from idCadu or idTrans. limiteCad must carry a
            // caducidad and a transicion with their REF keys set, or the call fails and the error
            // is wrapped in TrException.
            pstmt.setBigDecimal(1, limiteCad.getCADUCIDAD().getREFCADUCIDAD().getPkVal());
            pstmt.setBigDecimal(2, limiteCad.getTRANSICION().getREFTRANSICION().getPkVal());

            //Execute query
            if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            int n = pstmt.executeUpdate();
            pstmt.close();

            // On success the output parameters receive the inserted keys. If no row was reported
            // they keep the 0 set above.
            if(n>0){
                    idCadu.setPkVal(limiteCad.getCADUCIDAD().getREFCADUCIDAD().getPkVal());
                    idTrans.setPkVal(limiteCad.getTRANSICION().getREFTRANSICION().getPkVal());
            }//if

        } catch(Exception ex){
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        } //try-catch
        // Reached only after a successful insert, since every failure throws from the catch block.
        if (log.isDebugEnabled()){
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idCadu : ").append(idCadu);
            strOut.append(" idTrans : ").append(idTrans);
            log.debug(strOut.toString());
        }//if
    } //insertarLimiteCaducidad


    /**
     * Método que elimina un registro de TR_LIMITES_CADUCIDADES.
     * @param idCadu Referencia a la caducidad del límite que se va a eliminar.
     * @param idTrans Opcional. Referencia a la transición del límite a borrar.
     * @return Número de registros eliminados.
     * @exception TrException cuando se produce error en base de datos.
     */
    public int eliminarLimiteCaducidad(TpoPK idCadu, TpoPK idTrans) throws TrException{
        // Controlar si se ha perdido la conexión.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        } //if

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME="eliminarLimiteCaducidad(TpoPK, TpoPK)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idCadu : ").append(idCadu);
            sb.append("idTrans : ").append(idTrans);
            log.info(sb.toString(), METHOD_NAME);
        } //if

        try{
            // idCadu is required and always filters; idTrans is optional.
            StringBuffer query = new StringBuffer("DELETE FROM TR_LIMITES_CADUCIDADES ");
            query.append("WHERE CADU_X_CADU = ? ");
            // Without idTrans every limit of the caducidad is deleted; with it, only rows for that
            // caducidad and transicion pair.
            if(idTrans != null )query.append("AND TRAN_X_TRAN = ?");

            //Build and initialize Statement

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // i tracks the next placeholder index, so the TRAN_X_TRAN value goes to index 2 only
            // when its condition was added. A null idCadu fails here inside the try and surfaces
            // as TrException.
            int i = 1;
            pstmt.setBigDecimal(i++, idCadu.getPkVal());

            if (idTrans != null) pstmt.setBigDecimal(i++, idTrans.getPkVal());

            //Execute query
            if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            int n = pstmt.executeUpdate();
            pstmt.close();

            // Returns the row count reported by the driver; 0 means nothing matched.
            return n;

        } catch(Exception ex){
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        } //try-catch
    } //eliminarLimiteCaducidad

    /**
     * Método que devuelve una colección de objetos TrLimiteCaducidad, que satisfaga
     * las condiciones de búsqueda establecidas por la clausula where opcional.
     * @param orderBy Clausula orderBy opcional
     * @param idCadu Referencia a la caducidad del límite
     * @param idTrans Referencia a la transición del límite
     * @param where Clausula where opcional
     * @return Colección de objetos con los criterios de búsqueda
     * @exception TrException En caso de error en base de datos.
     */
    public TrLimiteCaducidad[] obtenerLimiteCaducidad(TpoPK idCadu, TpoPK idTrans, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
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
        TrLimiteCaducidad[] arraylimCad = null;
        StringBuffer query = null;

        // Null keys become empty TpoPK objects so their filters can be switched off through the IS
        // NULL branch without null checks below.
        if(idCadu == null)  idCadu = new TpoPK();
        if(idTrans == null) idTrans = new TpoPK();

        final String METHOD_NAME="obtenerLimiteCaducidad(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idCadu : ").append(idCadu);
            sb.append("idTrans : ").append(idTrans);
            log.info(sb.toString(), METHOD_NAME);
        } //if

        try {
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

            //Build query
            query  = new StringBuffer ("SELECT CADU_X_CADU, ");
            query.append(              "TRAN_X_TRAN ");

            query.append("FROM TR_LIMITES_CADUCIDADES ");
            query.append(strWhere);

            // The key filters extend a caller where clause with AND, or open the WHERE themselves
            // when none was given.
            query.append(strWhere.equals("")?" WHERE ":" AND ");
            // Binding NULL to both placeholders of a pair disables that column's filter.
            query.append("(CADU_X_CADU = ? OR ? IS NULL) ");
            query.append("AND (TRAN_X_TRAN = ? OR ? IS NULL) ");

            // The order-by is appended after the filters and must stay last.
            query.append(strOrderBy);

            //Build and initialize Statement
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // Pairs in filter order: 1-2 CADU_X_CADU, 3-4 TRAN_X_TRAN.
            pstmt.setBigDecimal(1, idCadu.getPkVal());
            pstmt.setBigDecimal(2, idCadu.getPkVal());
            pstmt.setBigDecimal(3, idTrans.getPkVal());
            pstmt.setBigDecimal(4, idTrans.getPkVal());

            //Execute query
            if (log.isDebugEnabled()) log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                //Process result set
                TrLimiteCaducidad limCadu = new TrLimiteCaducidad();
                // Each row yields TrCaducidad and TrTransicion objects holding only their keys; no
                // other fields of those entities are loaded.
                TrCaducidad cadu = new TrCaducidad();
                cadu.setREFCADUCIDAD(new TpoPK(rs.getBigDecimal("CADU_X_CADU")));
                limCadu.setCADUCIDAD(cadu);
                TrTransicion trans = new TrTransicion();
                trans.setREFTRANSICION(new TpoPK(rs.getBigDecimal("TRAN_X_TRAN")));
                limCadu.setTRANSICION(trans);

                lst.add(limCadu);
            } //while

            rs.close();
            pstmt.close();

            // No matches give a zero-length array, never null.
            arraylimCad = new TrLimiteCaducidad[lst.size()];
            arraylimCad = (TrLimiteCaducidad[])lst.toArray(arraylimCad);

        } catch (Exception  ex) {
            // Any failure is rethrown as TrException with only the message.
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        } //try-catch

        return arraylimCad;
    } //obtenerLimiteCaducidad
}//TrLimiteCaducidadDAO
