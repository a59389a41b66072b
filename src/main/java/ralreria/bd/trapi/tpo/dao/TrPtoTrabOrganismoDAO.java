/*
 * Data access for the link table GN_PTOS_UNI_ORG, which pairs a job position code with an
 * organisational unit key. Each method takes the JDBC connection from the injected Conexion,
 * builds its SQL in a StringBuffer, binds values through a PreparedStatement created by TrUtil and
 * wraps any failure in a TrException. The insert copies the stored keys back into holder objects
 * the caller supplies, and the delete returns the affected row count. The query joins the link
 * table with GN_PUESTO_TRAB and GN_UNI_ORG to rebuild a full position and unit for each link.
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
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrPtoTrabOrganismo;
import ralreria.bd.trapi.tpo.TrPuestoTrabajo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrPtoTrabOrganismoDAO implements Serializable {
    /**
     * Set once by the constructor; every method throws TrException before any SQL runs when it is
     * null.
     */
    private Conexion conexion = null;

    private Log log = new Log(this.getClass().getName());

    public TrPtoTrabOrganismoDAO(Conexion _conexion) {
        this.conexion = _conexion;
    }

    /**
     * Inserts one link row from the unit key of ptoTrabOrg's organism and the code of its job
     * position, and reports the stored keys through the two holder arguments instead of a return
     * value. ptoTrabOrg, its organism, that organism's key and its position must be non-null, or
     * the resulting NullPointerException is rethrown as TrException.
     */
    public void insertarPtoTrabOrganismo(TrPtoTrabOrganismo ptoTrabOrg, TpoString codPtoTrab,
            TpoPK idOrg) throws TrException {
        if (conexion == null) {
            throw (new TrException("Se ha perdido la conexi\u00f3n"));
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        // Both holders are cleared before the insert, so when no row is written or an exception is
        // thrown the caller sees a null code and a zero key rather than stale values; codPtoTrab
        // and idOrg themselves must not be null.
        codPtoTrab.setStrVal(null);
        idOrg.setPkVal(BigDecimal.valueOf(0L));
        final String METHOD_NAME = "insertarPtoTrabOrganismo(TrPtoTrabOrganismo, TpoString, TpoPK)";

        if(log.isInfoEnabled()){
        	log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(),
                METHOD_NAME);
                StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
                sb.append("ptoTrabOrg : ").append(ptoTrabOrg);
            log.info(sb.toString(), METHOD_NAME);
        }
        
        try {
            StringBuffer query = new StringBuffer("INSERT INTO GN_PTOS_UNI_ORG ");
            query.append("(UORG_X_UORG,PUTR_C_PUESTO_TRAB) ");
            query.append("VALUES (?,?)");
            
			// The debug flag goes to the factory, and only when debug is on is the statement later
			// cast to LoggableStatement to log the SQL text.
			pstmt = TrUtil.createPreparedStatement(conn, query,
								               this.log.isDebugEnabled());
			// Parameter order follows the column list: unit key first, then position code.
			pstmt.setBigDecimal(1, ptoTrabOrg.getORGANISMO().getREFORGANISMO().getPkVal());
            pstmt.setString(2, ptoTrabOrg.getPUESTOTRABAJO().getCODPTOTRAB());
            if (this.log.isDebugEnabled()) {
                this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            int n = pstmt.executeUpdate();
            pstmt.close();
            // Holders are filled only when the driver reports at least one inserted row; with n =
            // 0 they keep the null and zero set above.
            if (n > 0) {
                idOrg.setPkVal(ptoTrabOrg.getORGANISMO().getREFORGANISMO().getPkVal());
                codPtoTrab.setStrVal(ptoTrabOrg.getPUESTOTRABAJO().getCODPTOTRAB());
            }
        } catch (Exception ex) {
            if (this.log.isErrorEnabled()) {
                this.log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            // On success the statement was already closed above; this call covers the exception
            // path, so the statement is released either way.
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        if (this.log.isDebugEnabled()) {
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("codPtoTrab : ").append(codPtoTrab);
            strOut.append(" idOrg : ").append(idOrg);
            this.log.debug(strOut.toString());
        }
    }

    /**
     * Deletes the link between the given position code and unit key and returns the number of rows
     * removed, which is 0 when no such link exists. idOrg must be non-null because its key is read
     * directly.
     */
    public int eliminarPtoTrabOrganismo(String codPtoTrab, TpoPK idOrg) throws TrException {
        if (conexion == null) {
            throw (new TrException("Se ha perdido la conexi\u00f3n"));
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        final String METHOD_NAME = "eliminarPtoTrabOrganismo(String, TpoPK)";

        if(log.isInfoEnabled()){
			log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME)
							 .toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("codPtoTrab : ").append(codPtoTrab);
			sb.append("idOrg : ").append(idOrg);
			log.info(sb.toString(), METHOD_NAME);
		}
        
        try {
            StringBuffer query = new StringBuffer("DELETE FROM GN_PTOS_UNI_ORG ");
            query.append("WHERE UORG_X_UORG = ? ");
            query.append("AND PUTR_C_PUESTO_TRAB = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query,
							log.isDebugEnabled());
            // Binding order matches the WHERE clause: unit key first, then position code.
            pstmt.setBigDecimal(1, idOrg.getPkVal());
            pstmt.setString(2, codPtoTrab);
            if (this.log.isDebugEnabled()) {
                this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            int n = pstmt.executeUpdate();
            pstmt.close();
            return n;
        } catch (Exception ex) {
            if (this.log.isErrorEnabled()) {
                this.log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * Returns each link that matches both optional key filters and the caller's extra WHERE and
     * ORDER BY clauses, as a new TrPtoTrabOrganismo holding a populated TrPuestoTrabajo and
     * TrOrganismo. When nothing matches, the result is an empty array, not null.
     */
    public TrPtoTrabOrganismo[] obtenerPtoTrabOrganismo(String codPtoTrab, TpoPK idOrg,
            ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
        if (conexion == null) {
            throw (new TrException("Se ha perdido la conexi\u00f3n"));
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrPtoTrabOrganismo[] arrayPto = null;
        // A null idOrg is replaced by an empty TpoPK so that getPkVal can be called below without
        // a null check; its key value then decides whether the unit filter applies.
        if (idOrg == null) {
            idOrg = new TpoPK();
        }

        final String METHOD_NAME = "obtenerPtoTrabOrganismo(String, TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if(log.isInfoEnabled()){
			log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME)
							 .toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("codPtoTrab : ").append(codPtoTrab);
			sb.append("idOrg : ").append(idOrg);
			log.info(sb.toString(), METHOD_NAME);
		}
        
        try {
            // Both generators run before the SQL is built, and any exception they throw is wrapped
            // like a database error.
            strWhere = GeneradorWhere.generarWhere(where);
            if (this.log.isDebugEnabled()) {
                this.log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)",
                        METHOD_NAME);
            }

            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (this.log.isDebugEnabled()) {
                this.log.debug(
                        "Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
                        METHOD_NAME);
            }
            StringBuffer query = new StringBuffer(
                    "SELECT GN_PUESTO_TRAB.C_PUESTO_TRAB, ");
            query.append(" GN_PUESTO_TRAB.S_PUESTO_TRAB,");
            query.append(" GN_PUESTO_TRAB.D_PUESTO_TRAB,");
            query.append(" GN_UNI_ORG.C_POSTAL,");
            query.append(" GN_UNI_ORG.C_UNI_ORG,");
            query.append(" GN_UNI_ORG.D_UNI_ORG,");
            query.append(" GN_UNI_ORG.F_FIN_VIG,");
            query.append(" GN_UNI_ORG.F_INI_VIG,");
            query.append(" GN_UNI_ORG.MUNI_C_MUNICIPIO,");
            query.append(" GN_UNI_ORG.N_NUMERO,");
            query.append(" GN_UNI_ORG.N_PISO,");
            query.append(" GN_UNI_ORG.PROV_C_PROVINCIA,");
            query.append(" GN_UNI_ORG.S_UNI_ORG,");
            query.append(" GN_UNI_ORG.C_CIWA,");
            query.append(" GN_UNI_ORG.T_DIGITO_CONTROL,");
            query.append(" GN_UNI_ORG.T_EMAIL,");
            query.append(" GN_UNI_ORG.T_ESCALERA,");
            query.append(" GN_UNI_ORG.T_FAX,");
            query.append(" GN_UNI_ORG.T_ID_ARIES,");
            query.append(" GN_UNI_ORG.T_IDENTIFICADOR,");
            query.append(" GN_UNI_ORG.T_LETRA,");
            query.append(" GN_UNI_ORG.T_NOMBRE_VIA,");
            query.append(" GN_UNI_ORG.T_PUERTA,");
            query.append(" GN_UNI_ORG.T_TELEFONO,");
            query.append(" GN_UNI_ORG.T_TLFMOVIL,");
            query.append(" GN_UNI_ORG.TIOR_X_TIOR,");
            query.append(" GN_UNI_ORG.TIVA_C_TIPO_VIA,");
            query.append(" GN_UNI_ORG.TORZ_C_TIPO_ORGZ,");
            query.append(" GN_UNI_ORG.UORG_X_UORG,");
            query.append(" GN_UNI_ORG.V_TIPO,");
            query.append(" GN_UNI_ORG.X_UORG ");
            query.append(" FROM GN_PTOS_UNI_ORG, GN_PUESTO_TRAB, GN_UNI_ORG  ");
            query.append(strWhere);
            // The fixed join and filter conditions are added to the caller's clause with AND when
            // that clause is present, and otherwise open the WHERE themselves, so a non-empty
            // generated clause is expected to carry its own WHERE keyword.
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            query.append(
                    " GN_PTOS_UNI_ORG.PUTR_C_PUESTO_TRAB = GN_PUESTO_TRAB.C_PUESTO_TRAB  ");
            query.append(" AND GN_PTOS_UNI_ORG.UORG_X_UORG = GN_UNI_ORG.X_UORG ");
            // Each filter is bound twice. When the value is null the IS NULL branch is true and
            // the filter is off, so codPtoTrab = null returns links for all positions, while
            // codPtoTrab = P1 keeps only rows with that code.
            query.append(" AND (GN_PTOS_UNI_ORG.PUTR_C_PUESTO_TRAB = ? OR  ? IS NULL) ");
            query.append(" AND (GN_PTOS_UNI_ORG.UORG_X_UORG = ? OR  ? IS NULL) ");
            query.append(strOrderBy);
            
            pstmt = TrUtil.createPreparedStatement(conn, query,
							this.log.isDebugEnabled());
            // There are four placeholders, two per filter, in the order they appear in the SQL:
            // code, code, key, key.
            pstmt.setString(1, codPtoTrab);
            pstmt.setString(2, codPtoTrab);
            pstmt.setBigDecimal(3, idOrg.getPkVal());
            pstmt.setBigDecimal(4, idOrg.getPkVal());
            if (this.log.isDebugEnabled()) {
                this.log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
                TrPtoTrabOrganismo ptoTrabOrg = new TrPtoTrabOrganismo();
                TrPuestoTrabajo ptoTrab = new TrPuestoTrabajo();
                ptoTrab.setCODPTOTRAB(rs.getString("C_PUESTO_TRAB"));
                ptoTrab.setNOMBRE(rs.getString("S_PUESTO_TRAB"));
                ptoTrab.setDESCRIPCION(rs.getString("D_PUESTO_TRAB"));
                ptoTrabOrg.setPUESTOTRABAJO(ptoTrab);
                TrOrganismo org = new TrOrganismo();
                // The unit's own key comes from X_UORG. The UORG_X_UORG column read further down
                // is the one selected from GN_UNI_ORG, and it is stored as the parent reference.
                org.setREFORGANISMO(new TpoPK(rs.getBigDecimal("X_UORG")));
                org.setCODMUNICIPIO(rs.getString("MUNI_C_MUNICIPIO"));
                org.setCODPROVINCIA(rs.getString("PROV_C_PROVINCIA"));
                org.setTIPOVIA(rs.getString("TIVA_C_TIPO_VIA"));
                org.setCODORG(rs.getString("C_UNI_ORG"));
                org.setNOMBRE(rs.getString("S_UNI_ORG"));
                org.setDESCRIPCION(rs.getString("D_UNI_ORG"));
                org.setTIPO(rs.getString("V_TIPO"));
                org.setNOMBREVIA(rs.getString("T_NOMBRE_VIA"));
                // Numeric columns are converted with intValue, which drops any fraction (12.7
                // becomes 12) and wraps values outside the int range. A null column leaves the
                // property unset instead of storing 0.
                java.math.BigDecimal num = rs.getBigDecimal("N_NUMERO");
                if (num != null) {
                    org.setNUMERO(new Integer(num.intValue()));
                }
                org.setLETRA(rs.getString("T_LETRA"));
                org.setESCALERA(rs.getString("T_ESCALERA"));
                java.math.BigDecimal piso = rs.getBigDecimal("N_PISO");
                if (piso != null) {
                    org.setPISO(new Integer(piso.intValue()));
                }
                org.setPUERTA(rs.getString("T_PUERTA"));
                java.math.BigDecimal codP = rs.getBigDecimal("C_POSTAL");
                if (codP != null) {
                    org.setCODPOSTAL(new Integer(codP.intValue()));
                }
                org.setTELEFONO(rs.getString("T_TELEFONO"));
                org.setTLFMOVIL(rs.getString("T_TLFMOVIL"));
                org.setFAX(rs.getString("T_FAX"));
                org.setEMAIL(rs.getString("T_EMAIL"));
                org.setCIWA(rs.getString("C_CIWA"));
                org.setIDARIES(rs.getString("T_ID_ARIES"));
                org.setIDENTIFICADOR(rs.getString("T_IDENTIFICADOR"));
                org.setDIGCONTROL(rs.getString("T_DIGITO_CONTROL"));
                java.math.BigDecimal uoPadre = rs.getBigDecimal("UORG_X_UORG");
                if (uoPadre != null) {
                    org.setREFORGPADRE(new TpoPK(uoPadre));
                }
                java.math.BigDecimal tipoO = rs.getBigDecimal("TIOR_X_TIOR");
                if (tipoO != null) {
                    org.setREFTIPOORG(new TpoPK(tipoO));
                }
                org.setCODTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
                org.setFECHAINIVIG(rs.getTimestamp("F_INI_VIG"));
                org.setFECHAFINVIG(rs.getTimestamp("F_FIN_VIG"));
                ptoTrabOrg.setORGANISMO(org);
                lst.add(ptoTrabOrg);
            }
            rs.close();
            pstmt.close();

            // The typed array is sized from the list so that toArray fills it in place; an empty
            // list gives a zero-length array.
            arrayPto = new TrPtoTrabOrganismo[lst.size()];
            arrayPto = (TrPtoTrabOrganismo[]) lst.toArray(arrayPto);
            return arrayPto;
        } catch (Exception ex) {
            if (this.log.isErrorEnabled()) {
                this.log.error(ex);
            }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
}
