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
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrEmpleado;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * <p>Title: TrEmpleadoDAO</p>
 * <p>Description: Objeto de acceso a datos para la tabla GN_EMPLEADOS.</p>
 */
public final class TrEmpleadoDAO implements Serializable {

    /** Conexion del objeto contra jdbc*/
    private Conexion conexion = null;

    /** Logger para la traza */
    private Log log = new Log(this.getClass().getName());

    /**
    * <p>Constructor(Conexion).</p>
    * @param _conexion <tt>Conexion</tt>. Asignamos la conexión.
    */
    public TrEmpleadoDAO(Conexion _conexion) {
        this.conexion = _conexion;
    }

    /**
    * <p>insertarEmpleado.</p>
    * <p>Descripción: método que inserta un registro en la tabla Empleado.</p>
    * <p>PRE: empleado != null </p>
    * <p>POST: inserta un Registro en la tabla GN_EMPLEADOS.</p>
    * <p>@throws TrException</p>
    * @param empleado <tt>TrEmpleado</tt>. el Empleado a insertar.
    * @param usuario <tt>TpoString</tt>. el usuario del Empleado insertado.
    * @param idOrg <tt>TpoPK</tt>. el id del organismo del Empleado insertado.
    * @param codPtoTrab <tt>TpoString</tt>. el codigo de puesto de trabajo del Empleado insertado.
    */
    public void insertarEmpleado(TrEmpleado empleado, TpoString usuario, TpoPK idOrg, TpoString codPtoTrab)
                                                                                                                                                                                                           throws TrException
                                                                                                                                                                                                             {

        // Without a connection the method fails at once with a TrException, before any out
        // parameter is reset.
        if (conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection c = this.conexion.getConexion();
        PreparedStatement pstmt = null;
        // The three out parameters are reset before the insert. If it fails or inserts no row, the
        // caller sees null, 0 and null rather than values from an earlier call. All three must be
        // non-null: this runs outside the try, so a null raises NullPointerException, not
        // TrException.
        usuario.setStrVal(null);
        idOrg.setPkVal(BigDecimal.valueOf(0));
        codPtoTrab.setStrVal(null);

        final String METHOD_NAME = "insertarEmpleado(TrEmpleado, TpoString, TpoPK, TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("empleado : ").append(empleado);

            log.info(strIn.toString(), METHOD_NAME);
        }

        try {
            StringBuffer query = new StringBuffer("INSERT INTO GN_EMPLEADOS ");
            query.append("(USUA_C_USUARIO, PUOR_X_UORG, PUOR_C_PUESTO_TRAB, ");
            query.append("V_TIPO, F_NOMBRAMIENTO, F_CESE, ");
            query.append("T_TRATAMIENTO, T_REFERENCIA ) ");
            query.append("VALUES (?,?,?,?,?,?,?,?)");

            pstmt = TrUtil.createPreparedStatement(c, query, log.isDebugEnabled());

            // Placeholder indexes follow the column list above: key columns 1-3, then data 4-8.
            // Reordering either side silently swaps values. Every nested getter must return
            // non-null; otherwise the NullPointerException becomes a TrException below.
            pstmt.setString(1, empleado.getUSUARIO().getCODUSUARIO());
            pstmt.setBigDecimal(2, empleado.getORGANISMO().getREFORGANISMO().getPkVal());
            pstmt.setString(3, empleado.getPTOTRABAJO().getCODPTOTRAB());
            // V_TIPO goes through TrUtil.comprobarNulo with "F". modificarEmpleado does the same,
            // so insert and update write the same value for the same input.
            pstmt.setString(4, TrUtil.comprobarNulo(empleado.getTIPO(), "F"));
            pstmt.setTimestamp(5, empleado.getFECHANOMBRAMIENTO());
            pstmt.setTimestamp(6, empleado.getFECHACESE());
            pstmt.setString(7, empleado.getTRATAMIENTO());
            pstmt.setString(8, empleado.getTXTREFERENCIA());

            if (log.isDebugEnabled()) {
                // The cast works because the statement was created with the same isDebugEnabled
                // flag a few lines earlier. Only the debug path depends on it.
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            // Holds the update count. The out parameters are filled only when it is above 0.
            int i = pstmt.executeUpdate();
            pstmt.close();
            if (i > 0) {
                // The caller gets back the composite key of the new row, which is the same triple
                // used by modificarEmpleado and eliminarEmpleado.
                usuario.setStrVal(empleado.getUSUARIO().getCODUSUARIO());
                idOrg.setPkVal(empleado.getORGANISMO().getREFORGANISMO().getPkVal());
                codPtoTrab.setStrVal(empleado.getPTOTRABAJO().getCODPTOTRAB());
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            // Only the message text carries over. The stack trace and any SQL error code of the
            // cause are not kept in the TrException.
            throw new TrException(e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        if (log.isDebugEnabled()) {
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("usuario : ").append(usuario);
            strOut.append(" idOrg : ").append(idOrg);
            strOut.append(" codPtoTrab : ").append(codPtoTrab);
            log.debug(strOut.toString());
        }


    }

    /**
    * <p>modificarEmpleado.</p>
    * <p>Descripción: método que hace un update sobre un registro en la tabla Empleado.</p>
    * <p>PRE: empleado != null </p>
    * <p>POST: Actualiza un Registro en la tabla GN_EMPLEADOS.</p>
    * <p>@throws TrException</p>
    * @param empleado <tt>TrEmpleado</tt>. el Empleado con valores para modificar.
    * @return int. Devuelve el número de filas afectadas.
    */
    public int modificarEmpleado(TrEmpleado empleado)
                                                                                                 throws TrException
                                                                                                   {
        if (conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection c = this.conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "modificarEmpleado(TrEmpleado)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("empleado : ").append(empleado);
            log.info(strIn.toString(), METHOD_NAME);
        }
        try {
            StringBuffer query = new StringBuffer("UPDATE GN_EMPLEADOS ");
            query.append("SET V_TIPO = ? ,");
            query.append("F_NOMBRAMIENTO  = ?, ");
            query.append("F_CESE  = ?, ");
            query.append("T_TRATAMIENTO  = ?, ");
            query.append("T_REFERENCIA  = ? ");
            // The key columns appear only in the WHERE clause, so an update never moves an
            // employee to another user, unit or post. No match returns 0 and throws nothing.
            query.append("WHERE USUA_C_USUARIO = ? ");
            query.append("AND PUOR_X_UORG = ? ");
            query.append("AND PUOR_C_PUESTO_TRAB = ? ");


            pstmt = TrUtil.createPreparedStatement(c, query, log.isDebugEnabled());

            // Indexes 1-5 are the SET values and 6-8 the key, in the order of the SQL text above.
            pstmt.setString(1, TrUtil.comprobarNulo(empleado.getTIPO(), "F"));
            pstmt.setTimestamp(2, empleado.getFECHANOMBRAMIENTO());
            pstmt.setTimestamp(3, empleado.getFECHACESE());
            pstmt.setString(4, empleado.getTRATAMIENTO());
            pstmt.setString(5, empleado.getTXTREFERENCIA());
            pstmt.setString(6, empleado.getUSUARIO().getCODUSUARIO());
            pstmt.setBigDecimal(7, empleado.getORGANISMO().getREFORGANISMO().getPkVal());
            pstmt.setString(8, empleado.getPTOTRABAJO().getCODPTOTRAB());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            int i = pstmt.executeUpdate();
            pstmt.close();
            return i;
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new TrException(e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }

    /**
    * <p>eliminarEmpleado.</p>
    * <p>Descripción: método que borra un registro en la tabla Empleado.</p>
    * <p>PRE: usuario != null ó idOrg != null </p>
    * <p>POST: borra un Registro en la tabla GN_EMPLEADOS.</p>
    * <p>@throws TrException</p>
    * @param usuario <tt>String</tt>. el código de usuario de la tupla a borrar.
    * @param idOrg <tt>TpoPK</tt>. el id del organismo de la tupla a borrar.
    * @param codPtoTrab <tt>String</tt>. el codigo de puesto de trabajo de la tupla a borrar.
    * @return int. Devuelve el número de filas afectadas.
    */
    public int eliminarEmpleado(String usuario, TpoPK idOrg, String codPtoTrab)
                                                                                                               throws TrException
                                                                                                                 {

        if (conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection c = this.conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "eliminarEmpleado(String, TpoPK, String)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("usuario : ").append(usuario);
            strIn.append("idOrg : ").append(idOrg);
            strIn.append("codPtoTrab : ").append(codPtoTrab);

            log.info(strIn.toString(), METHOD_NAME);
        }

        try {
            StringBuffer query = new StringBuffer("DELETE FROM GN_EMPLEADOS ");
            query.append("WHERE USUA_C_USUARIO = ? ");
            query.append("AND PUOR_X_UORG = ? ");
            query.append("AND PUOR_C_PUESTO_TRAB = ? ");

            pstmt = TrUtil.createPreparedStatement(c, query, log.isDebugEnabled());

            // All three key parts are compared with "=", and a SQL comparison with NULL never
            // matches. A null usuario or codPtoTrab therefore deletes nothing and returns 0. idOrg
            // itself must be non-null or the call fails with TrException.
            pstmt.setString(1, usuario);
            pstmt.setBigDecimal(2, idOrg.getPkVal());
            pstmt.setString(3, codPtoTrab);

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }
            int i = pstmt.executeUpdate();
            pstmt.close();
            return i;
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new TrException(e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

    }

    /**
    * <p>obtenerEmpleado.</p>
    * <p>Descripción: método que hace un select en la tabla GN_EMPLEADOS.</p>
    * <p>POST: obtiene los Registros que cumplan los criterios.</p>
    * <p>@throws TrException</p>
    * @param usuario <tt>String</tt>. el código de usuario de la tupla a buscar.
    * @param idOrg <tt>TpoPK</tt>. el id del organismo de la tupla a buscar.
    * @param codPtoTrab <tt>String</tt>. el codigo de puesto de trabajo de la tupla a buscar.
    * @param where <tt>ClausulaWhere</tt>. Objeto con las restricciones de búsqueda
    * @param orderBy <tt>ClausulaOrderBy</tt>. Objeto donde se almacena el critero para el ordenamiento.
    * @return TrEmpleado[]. Devuelve un array de empleados.
    */
    public TrEmpleado[] obtenerEmpleado(String usuario, TpoPK idOrg, String codPtoTrab, ClausulaWhere where, ClausulaOrderBy orderBy)
                                                                                                                                                                                                                 throws TrException
                                                                                                                                                                                                                   {

        if (conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection c = this.conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrEmpleado[] arrayEmp = null;

        // A null idOrg becomes an empty TpoPK so getPkVal can be called. Its key value feeds both
        // organismo placeholders.
        if (idOrg == null) {
            idOrg = new TpoPK();
        }


        final String METHOD_NAME = "obtenerFirmaTipoDocumento(String, TpoPK, String, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("usuario : ").append(usuario);
            strIn.append("idOrg : ").append(idOrg);
            strIn.append("codPtoTrab : ").append(codPtoTrab);

            log.info(strIn.toString(), METHOD_NAME);
        }
        try {
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }


            StringBuffer query = new StringBuffer("SELECT USUA_C_USUARIO, ");
            query.append("PUOR_X_UORG, ");
            query.append("PUOR_C_PUESTO_TRAB, ");
            query.append("V_TIPO, ");
            query.append("F_NOMBRAMIENTO, ");
            query.append("F_CESE, ");
            query.append("T_TRATAMIENTO, ");
            query.append("T_REFERENCIA ");
            query.append("FROM GN_EMPLEADOS ");
            query.append(strWhere);
            // GeneradorWhere must return either "" or a clause that already starts with WHERE.
            // With "", the fixed filters open the WHERE; otherwise they are joined with AND.
            query.append(strWhere.equals("")?" WHERE ":" AND ");
            // Each "(col = ? OR ? IS NULL)" pair gets the same value twice. A null argument makes
            // the second test true and turns that filter off, so passing all three as null returns
            // every row allowed by where.
            query.append("(USUA_C_USUARIO = ? OR ? IS NULL) ");
            query.append("AND (PUOR_X_UORG = ? OR ? IS NULL) ");
            query.append("AND (PUOR_C_PUESTO_TRAB = ? OR ? IS NULL) ");
            // ORDER BY goes last because it must follow every condition.
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(c, query, log.isDebugEnabled());

            // Parameters come in pairs (1-2 usuario, 3-4 organismo, 5-6 puesto), matching the
            // three pairs of placeholders in order.
            pstmt.setString(1, usuario);
            pstmt.setString(2, usuario);
            pstmt.setBigDecimal(3, idOrg.getPkVal());
            pstmt.setBigDecimal(4, idOrg.getPkVal());
            pstmt.setString(5, codPtoTrab);
            pstmt.setString(6, codPtoTrab);

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();


            while (rs.next()) {
                TrEmpleado empleado = new TrEmpleado();
                empleado.setCODUSUARIO(rs.getString("USUA_C_USUARIO"));
                empleado.setREFORGANISMO(new TpoPK(rs.getBigDecimal("PUOR_X_UORG")));
                empleado.setCODPTOTRAB(rs.getString("PUOR_C_PUESTO_TRAB"));
                empleado.setTIPO(rs.getString("V_TIPO"));
                empleado.setFECHANOMBRAMIENTO(rs.getTimestamp("F_NOMBRAMIENTO"));
                empleado.setFECHACESE(rs.getTimestamp("F_CESE"));
                empleado.setTRATAMIENTO(rs.getString("T_TRATAMIENTO"));
                empleado.setTXTREFERENCIA(rs.getString("T_REFERENCIA"));

                lst.add(empleado);
            }

            rs.close();
            pstmt.close();

            // No matching rows yields an empty array, never null.
            arrayEmp = new TrEmpleado[lst.size()];
            arrayEmp = (TrEmpleado[])lst.toArray(arrayEmp);

            return arrayEmp;
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new TrException(e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

}
