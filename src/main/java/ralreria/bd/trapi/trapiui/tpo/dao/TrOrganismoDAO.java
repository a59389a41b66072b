/*
 * Reads organisational units from GN_UNI_ORG and maps each row to a TrOrganismo with nested
 * contact, municipality and street-type data. The single query method takes an optional WHERE text
 * built by GeneradorWhere, adds a filter on X_UORG, then appends the ORDER BY text built by
 * GeneradorOrderBy. It uses the Conexion passed to the constructor. Every failure reaches callers
 * as a TrException.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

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
import ralreria.bd.trapi.trapiui.tpo.TrDatosContacto;
import ralreria.bd.trapi.trapiui.tpo.TrMunicipio;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrOrganismoDAO implements Serializable {

	/** La conexión con la base de datos. */
	private Conexion conexion = null;

	/** La clase que controla la traza. */
	private Log log = new Log(getClass().getName());

	/**
	 * Constructor
	 */
	public TrOrganismoDAO(Conexion _conexion) {
		conexion = _conexion;
	}

	/**
	 * Obtiene un conjunto de organismo.
	 *
	 * @param where Objeto ClausulaWhere
	 * @param orderBy Objeto ClausulaOrderBy
	 * @return Un array de organismos
	 */
	public TrOrganismo[] obtenerOrganismo(TpoPK idOrg, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		// The connection wrapper is checked before use, so a DAO built with null fails here with a
		// TrException instead of a NullPointerException.
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrOrganismo[] arrayOrg = null;
		StringBuffer query = null;
		StringBuffer sb = null;
		
		// A null key is replaced by a fresh TpoPK so the getPkVal calls below never dereference
		// null; that default's value is what gets bound to both placeholders.
		if ( idOrg == null ) 
		{
			idOrg = new TpoPK();
		}

		final String METHOD_NAME = "obtenerOrganismo(TpoPK, ClausulaWhere, ClausulaOrderBy)";

		// traza
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			sb = new StringBuffer("Parámetros :: ");
			sb.append("idOrg : ").append(idOrg);
			log.info(sb.toString(), METHOD_NAME);
		} // fin if

		try {
			// query
			// 1.- Creación del where
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			// 2.- Creación del orderBy
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			if (log.isDebugEnabled())
				log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			// 3.- Creación del query final
			query = new StringBuffer("SELECT X_UORG, ");
			query.append("MUNI_C_MUNICIPIO, ");
			query.append("PROV_C_PROVINCIA, ");
			query.append("TIVA_C_TIPO_VIA, ");
			query.append("C_UNI_ORG, ");
			query.append("S_UNI_ORG, ");
			query.append("D_UNI_ORG, ");
			query.append("V_TIPO, ");
			query.append("T_NOMBRE_VIA, ");
			query.append("N_NUMERO, ");
			query.append("T_LETRA, ");
			query.append("T_ESCALERA, ");
			query.append("N_PISO, ");
			query.append("T_PUERTA, ");
			query.append("C_POSTAL, ");
			query.append("T_TELEFONO, ");
			query.append("T_TLFMOVIL, ");
			query.append("T_FAX, ");
			query.append("T_EMAIL, ");
			query.append("C_CIWA, ");
			query.append("T_ID_ARIES, ");
			query.append("T_IDENTIFICADOR, ");
			query.append("T_DIGITO_CONTROL, ");
			query.append("UORG_X_UORG, ");
			query.append("TIOR_X_TIOR, ");
			query.append("TORZ_C_TIPO_ORGZ, ");
			query.append("F_INI_VIG, ");
			query.append("F_FIN_VIG ");
			query.append("FROM GN_UNI_ORG ");

			// Añadimos el where de la cláusula
			query.append(strWhere);
			// The generated text is appended as it is, so a non-empty clause must already carry
			// its own WHERE. With an empty clause the query ends "FROM GN_UNI_ORG  WHERE (X_UORG =
			// ? OR ? IS NULL)".
			query.append(strWhere.equals("") ? " WHERE " : " AND ");

			// The same key is bound to both markers. When it is SQL NULL, "? IS NULL" is true and
			// no row is excluded by this filter. Otherwise only the row whose X_UORG equals the
			// key passes.
			query.append("(X_UORG = ? OR ? IS NULL) ");

			// Añadimos el orderBby de la cláusula
			query.append(strOrderBy);

			// The debug flag is passed in here because the cast to LoggableStatement further down
			// runs only when debug is enabled.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// Parameter order must match the two markers in the X_UORG filter: index 1 is the
			// equality, index 2 is the null test.
			pstmt.setBigDecimal(1, idOrg.getPkVal());
			pstmt.setBigDecimal(2, idOrg.getPkVal());

			// traza
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}

			// 2.- Ejecución del query
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// 3.- Lectura de los atributos
				TrOrganismo org = new TrOrganismo();

				// The key column is wrapped without a null check, unlike the parent and type
				// references further down.
				org.setREFORGANISMO(new TpoPK(rs.getBigDecimal("X_UORG")));
				
				
				org.setCODORG(rs.getString("C_UNI_ORG"));
				org.setNOMBRE(rs.getString("S_UNI_ORG"));
				org.setDESCRIPCION(rs.getString("D_UNI_ORG"));
				org.setTIPO(rs.getString("V_TIPO"));
				
				// The municipality and street type are filled with codes only; their names and
				// descriptions stay unset.
				TrDatosContacto datosCont = new TrDatosContacto();
				TrMunicipio municipio = new TrMunicipio();
				municipio.setCODMUNICIPIO(rs.getString("MUNI_C_MUNICIPIO"));
				municipio.setCODPROVINCIA(rs.getString("PROV_C_PROVINCIA"));
				datosCont.setMUNICIPIO(municipio);
				
				TrTipoVia tipoVia = new TrTipoVia();
				tipoVia.setCODTIPOVIA(rs.getString("TIVA_C_TIPO_VIA"));
				datosCont.setTIPOVIA(tipoVia);
				
				datosCont.setNOMBREVIA(rs.getString("T_NOMBRE_VIA"));
				
				// Numeric columns are read as BigDecimal so SQL NULL stays null and the setter is
				// skipped. intValue drops any fraction, so 12.7 would become 12.
				BigDecimal num = rs.getBigDecimal("N_NUMERO");
				if (num != null) 
				{
					datosCont.setNUMERO(new Integer(num.intValue()));
				}
				
				datosCont.setLETRA(rs.getString("T_LETRA"));
				datosCont.setESCALERA(rs.getString("T_ESCALERA"));
				
				BigDecimal piso = rs.getBigDecimal("N_PISO");
				if (piso  != null )
				{
					datosCont.setPISO(new Integer(piso.intValue()));
				}
				
				datosCont.setPUERTA(rs.getString("T_PUERTA"));
				
				BigDecimal codP = rs.getBigDecimal("C_POSTAL");
				if (codP  != null )
				{
					datosCont.setCODPOSTAL(new Integer(codP.intValue()));
				}
				
				datosCont.setTELEFONO(rs.getString("T_TELEFONO"));
				datosCont.setTLFMOVIL(rs.getString("T_TLFMOVIL"));
				datosCont.setFAX(rs.getString("T_FAX"));
				datosCont.setEMAIL(rs.getString("T_EMAIL"));
				
				org.setCIWA(rs.getString("C_CIWA"));
				
				org.setIDARIES(rs.getString("T_ID_ARIES"));
				org.setIDENTIFICADOR(rs.getString("T_IDENTIFICADOR"));
				org.setDIGCONTROL(rs.getString("T_DIGITO_CONTROL"));
				
				// The parent and type references are optional; a null column leaves them unset on
				// the organism.
				BigDecimal uoPadre = rs.getBigDecimal("UORG_X_UORG");
				
				if (uoPadre != null) 
				{
					org.setREFORGPADRE(new TpoPK(uoPadre));
				}
				
				BigDecimal tipoO = rs.getBigDecimal("TIOR_X_TIOR");
				
				if ( tipoO != null )
				{
					org.setREFTIPOORG(new TpoPK(tipoO));	
				}
				
				org.setCODTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
				
				org.setFECHAINIVIG(rs.getTimestamp("F_INI_VIG"));
				org.setFECHAFINVIG(rs.getTimestamp("F_FIN_VIG"));

				
				org.setDATOSCONTACTO(datosCont);
				// Añadimos el objeto organismo al ArrayList
				lst.add(org);
			}

			rs.close();
			pstmt.close();

			// An empty result gives a zero-length array, not null.
			arrayOrg = new TrOrganismo[lst.size()];
			arrayOrg = (TrOrganismo[]) lst.toArray(arrayOrg);

		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			// Only the message of the caught exception is passed on in the TrException.
			throw new TrException(ex.getMessage());
		} finally {
			// This runs on both the success and the error path, so the statement and result set
			// are handed to cerrarRecursos in every case.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return arrayOrg;
	}

} // TrOrganismoDAO
