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
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicionPerfil;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Objeto DAO de TR_TRANSEVOL_X_PERFILES.
 */
public final class TrTransicionPerfilDAO
    implements Serializable {

    // Conexión.
    private Conexion conexion = null;

    // Objeto para escribir el log.
    private Log log = new Log(getClass().getName());

    /**
     * Constructor del DAO.
     *
     * @param _conexion Conexión.
     */
    public TrTransicionPerfilDAO(Conexion _conexion) {
        // A null connection is accepted here. Each method checks it on entry and throws
        // TrException then, not at construction.
        this.conexion = _conexion;
    } // TrTransicionPerfilDAO.

    /**
     * Inserta una transicion perfil en la tabla TR_TRANSEVOL_X_PERFILES.
     *
     * @param trans   Transicion.
     * @param idDefProc Identificador.
     * @param idTrans Identificador.
     * @param idPerUs Identificador.
     * @throws TrException Si se produce algún error.
     */
    public void insertarTransicionPerfil(
        TrTransicionPerfil trans,
        TpoPK idDefProc,
        TpoPK idTrans,
        TpoPK idPerUs)
        throws TrException {
        // Se recoge la conexión.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        } // if (conexion...
        Connection conn = conexion.getConexion();

        // Preparación de variables.
        PreparedStatement pstmt = null;

        // The three output keys are reset to 0 before anything runs. If no row is inserted they
        // stay 0. If an exception occurs they also stay 0, but the caller never reads them.
        idDefProc.setPkVal(BigDecimal.valueOf(0));
        idTrans.setPkVal(BigDecimal.valueOf(0));
        idPerUs.setPkVal(BigDecimal.valueOf(0));

        // Logs.
        final String METHOD_NAME =
            "insertarTransicionPerfil(TrTransicionPerfil, "
            + "TpoPK, "
            + "TpoPK, "
            + "TpoPK)";
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").
                     append(METHOD_NAME).toString(),
                     METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("trans : ").append(trans);
            log.info(sb.toString(), METHOD_NAME);
        } // if (log...

        try {
            // The column order here fixes the bind order below: definition, transition, profile,
            // permission.
            StringBuffer query = new StringBuffer(
                "INSERT INTO TR_TRANSEVOL_X_PERFILES ");
            query.append("(TXTE_X_TIEV, TXTE_X_TRAN, PEUS_X_PEUS, ");
            query.append("V_PERMISO) ");
            query.append("VALUES  (?,?,?,?)");
            pstmt = TrUtil.createPreparedStatement(conn, query,
                                                   log.isDebugEnabled());

            // Primero se prepara la sentencia.
            pstmt.setBigDecimal(1, trans.getTRANDEFPROC().
                                getREFDEFPROC().getPkVal());
            pstmt.setBigDecimal(2, trans.getTRANDEFPROC().
                                getTRANSICION().getREFTRANSICION().getPkVal());
            pstmt.setBigDecimal(3, trans.getREFPERFILUSU().getPkVal());
            // The permission goes through TrUtil.comprobarNulo with "A" as the second argument.
            // The update does the same, so both write the same value for the same input.
            pstmt.setString(4, TrUtil.comprobarNulo(trans.getPERMISO(), "A"));

            // Debug.
            if (log.isDebugEnabled()) {
                // This cast is done only under the same debug flag that was passed to
                // createPreparedStatement when the statement was built.
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                          METHOD_NAME);
            } // if (log...

            // Se ejecuta la sentencia de inserción.
            int n = pstmt.executeUpdate();
            pstmt.close();

            // The keys are copied back only when a row was actually written. They come from the
            // same getters used for the bind values, so they match what was inserted.
            if (n > 0) {
                idDefProc.setPkVal(trans.getTRANDEFPROC().
                                   getREFDEFPROC().getPkVal());
                idTrans.setPkVal(trans.getTRANDEFPROC().
                                 getTRANSICION().getREFTRANSICION().getPkVal());
                idPerUs.setPkVal(trans.getREFPERFILUSU().getPkVal());
            } // if (n > 0)

        } // try.
        catch (Exception ex) {
            // Logging.
            if (log.isErrorEnabled()) {
                log.error(ex);
            } // if (log...
            // Only the message of the original exception is carried into the TrException.
            throw new TrException(ex.getMessage());
        } // catch (Exception ex.
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

        if (log.isDebugEnabled()) {
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idPerUs : ").append(idPerUs);
            strOut.append(" idDefProc : ").append(idDefProc);
            strOut.append(" idTrans : ").append(idTrans);
            log.debug(strOut.toString());
        } // if (log...

        // The result is returned only through the three TpoPK arguments, which the caller must
        // supply as non-null.
        return;
    } // insertarTransicionPerfil.

    /**
      * Modifica una transicion evol perfil de la tabla TR_TRANSEVOL_X_PERFILES.
      *
      * @param trans   Transicion.
      * @return Número de filas afectadas.
      * @exception TrException Si se produce algún error.
      */
     public int modificarTransicionPerfil(TrTransicionPerfil trans)
        throws TrException {
         // Se recoge la conexión.
         if (conexion == null) {
             throw new TrException("Se ha perdido la conexión");
         } // if (conexion...
         Connection conn = conexion.getConexion();

         // Preparación de variables.
         PreparedStatement pstmt = null;

         // Logs.
         final String METHOD_NAME =
            "modificarTransicionPerfil(TrTransicionPerfil)";
         if (log.isInfoEnabled()) {
             log.info(
                 new StringBuffer("Dentro del método ").append(
                     METHOD_NAME).toString(), METHOD_NAME);
             StringBuffer sb =
                 new StringBuffer("Parámetros :: ");
             sb.append("trans : ").append(trans);
             log.info(sb.toString(), METHOD_NAME);
         } // if (log...

         try {
             StringBuffer query = new StringBuffer(
                 "UPDATE TR_TRANSEVOL_X_PERFILES ");
             // Only V_PERMISO changes. The three key columns pick the row. No match returns 0
             // rather than throwing.
             query.append("SET  V_PERMISO = ? ");
             query.append("WHERE TXTE_X_TIEV = ? ");
             query.append("AND TXTE_X_TRAN = ? ");
             query.append("AND PEUS_X_PEUS = ?");
             pstmt = TrUtil.createPreparedStatement(conn, query,
                                                    log.isDebugEnabled());

             // The permission is bound the same way as on insert.
             pstmt.setString(1, TrUtil.comprobarNulo(trans.getPERMISO(), "A"));
             pstmt.setBigDecimal(2, trans.getTRANDEFPROC().getREFDEFPROC().getPkVal());
             pstmt.setBigDecimal(3, trans.getTRANDEFPROC().
                                                     getTRANSICION().getREFTRANSICION().getPkVal());
             pstmt.setBigDecimal(4, trans.getREFPERFILUSU().getPkVal());

             // Debug.
             if (log.isDebugEnabled()) {
                 log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
             } // if (log...

             // Se ejecuta la sentencia de modificación.
             int n = pstmt.executeUpdate();
             pstmt.close();

             return n;
         } // try.
         catch (Exception ex) {
             // Logging.
             if (log.isErrorEnabled()) {
                 log.error(ex);
             } // if (log...
             throw new TrException(ex.getMessage());
         } // catch (Exception ex.
         finally {
             RecursosBDUtil.cerrarRecursos(pstmt, null);
         }
     } // modificarTransicionPerfil.

     /**
      * Elimina una transicion perfil en la tabla TR_TRANSEVOL_X_PERFILES.
      *
      * @param idDefProc Identificador.
      * @param idTrans Identificador.
      * @param idPerUs Identificador.
      * @return Número de tuplas eliminadas.
      * @exception TrException Si se produce algún error.
      */
     public int eliminarTransicionPerfil(TpoPK idDefProc,
                                         TpoPK idTrans,
                                         TpoPK idPerUs
                                         )
         throws TrException {
         // Se recoge la conexión.
         if(conexion == null){
             throw new TrException("Se ha perdido la conexión");
         } // if (conexion...
         Connection conn = conexion.getConexion();

         // Preparación de variables.
         PreparedStatement pstmt = null;

         // Logs.
         final String METHOD_NAME = "eliminarTransicionPerfil(TpoPK, TpoPK, TpoPK)";
         if (log.isInfoEnabled()) {
             log.info(new StringBuffer("Dentro del método ").append(
                 METHOD_NAME).toString(), METHOD_NAME);
             StringBuffer sb = new StringBuffer("Parámetros :: ");
             sb.append("idDefProc : ").append(idDefProc);
             sb.append("idTrans : ").append(idTrans);
             sb.append("idPerUs : ").append(idPerUs);
             log.info(sb.toString(), METHOD_NAME);
         } // if (log...

         try {
             StringBuffer query = new StringBuffer(
                 "DELETE FROM TR_TRANSEVOL_X_PERFILES ");
             query.append("WHERE TXTE_X_TIEV = ? ");
             // The transition and profile filters are optional. If both are absent or hold a null
             // value, every row for the procedure definition is deleted.
             if ((idTrans != null) && (idTrans.getPkVal() != null)) {
               query.append("AND TXTE_X_TRAN = ? ");
             } // if ((idTrans != null) && (idTrans.getPkVal() != null))
             if ((idPerUs != null) && (idPerUs.getPkVal() != null)) {
               // This is the last condition, so no trailing space is needed.
               query.append("AND PEUS_X_PEUS = ?");
             } // if ((idPerUs != null) && (idPerUs.getPkVal() != null));
             pstmt = TrUtil.createPreparedStatement(conn, query,
                                                    log.isDebugEnabled());

            // Se añaden parámetros.
            int i = 1;
            // The definition key is always required. A null idDefProc ends up as TrException. A
            // null value inside it binds NULL, and "= NULL" matches no row, so nothing is deleted.
            pstmt.setBigDecimal(i++, idDefProc.getPkVal());
            // These tests must stay identical to the ones that appended the clauses. Otherwise the
            // placeholder count and the bind index i fall out of step.
            if ((idTrans != null) && (idTrans.getPkVal() != null)) {
              pstmt.setBigDecimal(i++, idTrans.getPkVal());
            } // if ((idTrans != null) && (idTrans.getPkVal() != null));
            if ((idPerUs != null) && (idPerUs.getPkVal() != null)) {
              pstmt.setBigDecimal(i++, idPerUs.getPkVal());
            } // if ((idPerUs != null) && (idPerUs.getPkVal() != null));

             // Debug.
             if (log.isDebugEnabled()) {
                 log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
             } // if (log...

            // Se ejecuta.
            int n = pstmt.executeUpdate();
            pstmt.close();

            return n;
         } // try.
         catch (Exception ex) {
             // Logging.
             if (log.isErrorEnabled()) {
                 log.error(ex);
             } // if (log...
             throw new TrException(ex.getMessage());
         } // catch (Exception ex.
         finally {
             RecursosBDUtil.cerrarRecursos(pstmt, null);
         }
     } // eliminarTransicionPerfil.

     /**
      * Recupera una transicion perfil de la tabla TR_TRANSEVOL_X_PERFILES.
      *
      * Si un argumento es null, no interviene en la búsqueda y se recuperan
      * todas las ocurrencias.
      *
      * @param idDefProc Identificador de la definición de procedimiento.
      * @param idTrans Identificador transicion.
      * @param idPerUs Identificador.
      * @param where Cláusula where.
      * @param orderBy Cláusula order by.
      * @return Datos en un array.
      * @exception TrException Si se produce algún error.
      */
     public TrTransicionPerfil[] obtenerTransicionPerfil(
         TpoPK idDefProc,
         TpoPK idTrans,
         TpoPK idPerUs,
         ClausulaWhere where,
         ClausulaOrderBy orderBy)
         throws TrException {
       // Se recoge la conexión.
       if (conexion == null) {
         throw new TrException("Se ha perdido la conexión");
       }
       Connection conn = conexion.getConexion();
       // Preparación de variables.
       PreparedStatement pstmt = null;
       ResultSet rs = null;
       ArrayList lst = new ArrayList();
       String strWhere = "";
       String strOrderBy = "";
       TrTransicionPerfil[] arrayTransEv = (TrTransicionPerfil[]) null;

       // A null argument is replaced by an empty TpoPK so that the binds below can call getPkVal
       // without their own null checks.
       if (idDefProc == null)
         idDefProc = new TpoPK();
       if (idTrans == null)
         idTrans = new TpoPK();
       if (idPerUs == null)
         idPerUs = new TpoPK();

       final String METHOD_NAME =
           "obtenerTransicionPerfil(TpoPK, TpoPK, TpoPK, "+
                                    "ClausulaWhere, ClausulaOrderBy)";
       if (log.isInfoEnabled()) {
           log.info(
               new StringBuffer("Dentro del método ").append(
                   METHOD_NAME).toString(), METHOD_NAME);
           StringBuffer sb =
               new StringBuffer("Parámetros :: ");
           sb.append("idDefProc : ").append(idDefProc);
           sb.append("idTrans : ").append(idTrans);
           sb.append("idPerUs : ").append(idPerUs);
           log.info(sb.toString(), METHOD_NAME);
       } // if (log...

       try {
           strWhere = GeneradorWhere.generarWhere(where);
           // Debug.
           if (log.isDebugEnabled()) {
               log.debug("Después de ejecutar "
                         + "GeneradorWhere.generarWhere(where)",
                         METHOD_NAME);
           } // if (log...
           strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
           // Debug.
           if (log.isDebugEnabled()) {
               log.debug("Después de ejecutar "
                         + "GeneradorOrderBy.generarOrderBy(orderBy);",
                         METHOD_NAME);
           } // if (log...

           StringBuffer query = new StringBuffer(
                                    "SELECT TXTE_X_TIEV, ");
           query.append("TXTE_X_TRAN, ");
           query.append("PEUS_X_PEUS, ");
           query.append("V_PERMISO ");
           query.append("FROM TR_TRANSEVOL_X_PERFILES ");
           query.append(strWhere);
           // With no generated condition the fixed filters open the WHERE clause. Otherwise they
           // are joined to it with AND.
           query.append(strWhere.equals("")? " WHERE " : " AND ");
           // Each filter is "(col = ? OR ? IS NULL)" and takes its value twice. A null value makes
           // the second test true, so that column does not restrict the result. For example,
           // idTrans holding null returns rows for every transition.
           query.append("(TXTE_X_TIEV = ? OR ? IS NULL) ");
           query.append("AND (TXTE_X_TRAN = ? OR ? IS NULL) ");
           query.append("AND (PEUS_X_PEUS = ? OR ? IS NULL) ");
           // ORDER BY goes last so that it follows all filters.
           query.append(strOrderBy);
           pstmt = TrUtil.createPreparedStatement(conn, query,
                                                  log.isDebugEnabled());

           // Se añaden parámetros.
           pstmt.setBigDecimal(1, idDefProc.getPkVal());
           pstmt.setBigDecimal(2, idDefProc.getPkVal());
           pstmt.setBigDecimal(3, idTrans.getPkVal());
           pstmt.setBigDecimal(4, idTrans.getPkVal());
           pstmt.setBigDecimal(5, idPerUs.getPkVal());
           pstmt.setBigDecimal(6, idPerUs.getPkVal());

           // Debug.
           if (log.isDebugEnabled()) {
               log.debug(((LoggableStatement)pstmt).getQueryString(),
                                            METHOD_NAME);
           } // if (log...

           rs = pstmt.executeQuery();
           TrTransicionDefProcedimiento transDef =
                 (TrTransicionDefProcedimiento) null;

           // Each row gets its own TrTransicionDefProcedimiento. TXTE_X_TIEV fills the definition
           // reference and TXTE_X_TRAN fills the transition reference.
           while (rs.next()) {
             TrTransicionPerfil transEv = new TrTransicionPerfil();
             transDef = new TrTransicionDefProcedimiento();
             transDef.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TXTE_X_TIEV")));
             transDef.setREFTRANSICION(new TpoPK(rs.getBigDecimal("TXTE_X_TRAN")));
             transEv.setTRANDEFPROC(transDef);
             transEv.setREFPERFILUSU(new TpoPK(rs.getBigDecimal("PEUS_X_PEUS")));
             transEv.setPERMISO(rs.getString("V_PERMISO"));

             lst.add(transEv);
           } // while (rs.next().

           // Se cierran recursos.
           rs.close();
           pstmt.close();

           // No matching rows gives a zero-length array, never null.
           arrayTransEv = new TrTransicionPerfil[lst.size()];
           arrayTransEv = (TrTransicionPerfil[]) lst.toArray(arrayTransEv);

           return arrayTransEv;
       } // try.
       catch (Exception ex) {
           // Logging.
           if (log.isErrorEnabled()) {
               log.error(ex);
           } // if (log...
           throw new TrException(ex.getMessage());
       } // catch (Exception ex.
       finally {
           RecursosBDUtil.cerrarRecursos(pstmt, rs);
       }
   } // obtenerTransicionPerfil.
} // TrTransicionPerfilDAO.
