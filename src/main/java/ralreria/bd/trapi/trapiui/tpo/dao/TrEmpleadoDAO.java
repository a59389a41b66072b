/*
 * Reads employees from GN_EMPLEADOS in two ways: an existence check on the user, organisation and
 * work-post triple, and a full listing joined with GN_USUARIOS, GN_UNI_ORG and GN_PUESTO_TRAB. The
 * listing joins caller-built WHERE and ORDER BY fragments with fixed join conditions and three
 * optional filters. It maps each row into a TrEmpleado with a nested TrUsuario, TrOrganismo (with
 * TrDatosContacto, TrMunicipio and TrTipoVia) and TrPuestoTrabajo. Both methods use the
 * constructor's Conexion, build statements through TrUtil so the bound SQL can be logged in debug
 * mode, and turn any failure into a TrException.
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
import ralreria.bd.trapi.trapiui.tpo.TrEmpleado;
import ralreria.bd.trapi.trapiui.tpo.TrMunicipio;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrPuestoTrabajo;
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.bd.trapi.trapiui.tpo.TrUsuario;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * DAO para los empleados.
 */

public final class TrEmpleadoDAO implements Serializable {

	/** 
	 * La conexión
	 */
	private Conexion conexion = null;

	/** 
	 * Para el logging
	 */
	private Log log = new Log(this.getClass().getName());

	/**
	 * The connection is only stored here; if it is null, each method throws TrException when
	 * called instead of failing now.
	 */
	public TrEmpleadoDAO(Conexion _conexion) {
		conexion = _conexion;
	}


	/**
	 * Existe un empleado.
	 *
	 *	· Parámetros de entrada: 
	 * 		<ul>
	 * 			<li>Código de usuario.
	 * 			<li>Organismo al que pertenece el pto. de trabajo.
	 * 			<li>Código del puesto de trabajo.
	 * 		</ul>
	 *	· Valor de retorno: indica si existe.
	 *	· Funcionalidad: comprueba si existe un empleado.
	 */
	public boolean existeEmpleado(String usuario, TpoPK idOrg, String codPtoTrab) throws TrException {

		if (conexion == null) throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean existe = false;
		String METHOD_NAME = "existeDatoComponente(TpoPK)";

		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("usuario : ").append(usuario);
			sb.append("idOrg : ").append(idOrg);
			sb.append("codPtoTrab : ").append(codPtoTrab);
			log.info(sb.toString(), METHOD_NAME);
		}

		// Only the key column is selected, because the method only needs to know whether any row
		// matches.
		try{
			StringBuffer query = new StringBuffer("SELECT USUA_C_USUARIO ");
			query.append(" FROM GN_EMPLEADOS ");
			query.append(" WHERE USUA_C_USUARIO = ? ");
			query.append(" AND PUOR_X_UORG = ? ");
			query.append(" AND PUOR_C_PUESTO_TRAB = ? ");

			// The debug flag is passed on so that, with debug on, the statement can report its SQL
			// with bound values at the cast below.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setString(1, usuario);
			// A null idOrg binds SQL NULL, and "PUOR_X_UORG = NULL" is never true, so a null
			// organisation always makes the method return false.
			pstmt.setBigDecimal(2, (idOrg != null)? idOrg.getPkVal(): null);
			pstmt.setString(3, codPtoTrab);

			// The cast to LoggableStatement is only done when debug is on, the same condition
			// under which createPreparedStatement was asked for a loggable statement.
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();

			// One row is enough; any further matches are not read.
			if(rs.next()) {
				existe = true;
			}

			rs.close();
			pstmt.close();

			return existe;

		} catch (Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally{
			// Closing again in finally covers the exception path; after the explicit closes above
			// it has no effect.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/**
	 * Obtiene un empleado.
	 *
	 *	· Parámetros de entrada: 
	 * 		<ul>
	 * 			<li>Código de usuario.
	 * 			<li>Organismo al que pertenece el pto. de trabajo.
	 * 			<li>Código del puesto de trabajo.
	 * 			<li>Filtro de búsqueda.
	 * 			<li>Orden de búsqueda.
	 * 		</ul>
	 *	· Valor de retorno: un array con los datos de los empleados.
	 *	· Funcionalidad: obtiene un array con los datos de los empleados de acuerdo a los filtros
	 * 		de búsqueda.
	 */
	public TrEmpleado[] obtenerEmpleado(String usuario, TpoPK idOrg, String codPtoTrab,
		ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{

		if (conexion == null) throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Rows are collected in an untyped list and copied into a typed array at the end.
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrEmpleado[] arrayEmp = (TrEmpleado[])null;
		// A null organisation becomes an empty TpoPK, so getPkVal can be called below without a
		// null check.
		if (idOrg == null) idOrg = new TpoPK();
		String METHOD_NAME = "obtenerEmpleado(String, TpoPK, String, ClausulaWhere, ClausulaOrderBy)";

		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("usuario : ").append(usuario);
			sb.append("idOrg : ").append(idOrg);
			sb.append("codPtoTrab : ").append(codPtoTrab);
			log.info(sb.toString(), METHOD_NAME);
		}

		try{

			// The caller's ClausulaWhere and ClausulaOrderBy become SQL text here; the code below
			// treats an empty where string as "no filter".
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			// The aliases TIPOORG, EMAILORG, IDENTORG and TIPOEMPLE tell apart same-named columns
			// from different tables; the row mapping reads those columns only by alias, so
			// renaming an alias breaks that mapping.
			StringBuffer query = new StringBuffer("SELECT GN_EMPLEADOS.USUA_C_USUARIO, "); 
			query.append(" GN_USUARIOS.T_NOMBRE, GN_USUARIOS.T_APELLIDO1, GN_USUARIOS.T_APELLIDO2,");
			query.append(" GN_USUARIOS.T_IDENTIFICADOR,");
			query.append(" GN_USUARIOS.V_TIPO_IDENT,");
			query.append(" GN_USUARIOS.V_SEXO,"); 
			query.append(" GN_USUARIOS.F_ALTA,");
			query.append(" GN_USUARIOS.F_BAJA,");
			query.append(" GN_USUARIOS.T_EMAIL,"); 
			query.append(" GN_USUARIOS.C_ANAGRAMA_FISCAL,"); 
			query.append(" GN_USUARIOS.T_CLAVE,"); 		
			query.append(" GN_EMPLEADOS.PUOR_X_UORG,"); 
			query.append(" GN_UNI_ORG.MUNI_C_MUNICIPIO, ");
			query.append(" GN_UNI_ORG.PROV_C_PROVINCIA, ");
			query.append(" GN_UNI_ORG.TIVA_C_TIPO_VIA, ");
			query.append(" GN_UNI_ORG.C_UNI_ORG, ");
			query.append(" GN_UNI_ORG.S_UNI_ORG, ");
			query.append(" GN_UNI_ORG.D_UNI_ORG, ");
			query.append(" GN_UNI_ORG.V_TIPO as TIPOORG, ");
			query.append(" GN_UNI_ORG.T_NOMBRE_VIA, ");
			query.append(" GN_UNI_ORG.N_NUMERO, ");
			query.append(" GN_UNI_ORG.T_LETRA, ");
			query.append(" GN_UNI_ORG.T_ESCALERA, ");
			query.append(" GN_UNI_ORG.N_PISO, ");
			query.append(" GN_UNI_ORG.T_PUERTA, ");
			query.append(" GN_UNI_ORG.C_POSTAL, ");
			query.append(" GN_UNI_ORG.T_TELEFONO, ");
			query.append(" GN_UNI_ORG.T_TLFMOVIL, ");
			query.append(" GN_UNI_ORG.T_FAX, ");
			query.append(" GN_UNI_ORG.T_EMAIL as EMAILORG, ");
			query.append(" GN_UNI_ORG.C_CIWA, ");
			query.append(" GN_UNI_ORG.T_ID_ARIES, ");
			query.append(" GN_UNI_ORG.T_IDENTIFICADOR as IDENTORG, ");
			query.append(" GN_UNI_ORG.T_DIGITO_CONTROL, ");
			query.append(" GN_UNI_ORG.UORG_X_UORG, ");
			query.append(" GN_UNI_ORG.TIOR_X_TIOR, ");
			query.append(" GN_UNI_ORG.TORZ_C_TIPO_ORGZ, ");
			query.append(" GN_UNI_ORG.F_INI_VIG, ");
			query.append(" GN_UNI_ORG.F_FIN_VIG, ");
			query.append(" GN_EMPLEADOS.PUOR_C_PUESTO_TRAB,");
			query.append(" GN_PUESTO_TRAB.S_PUESTO_TRAB,");
			query.append(" GN_PUESTO_TRAB.D_PUESTO_TRAB,");
			query.append(" GN_EMPLEADOS.V_TIPO as TIPOEMPLE,");
			query.append(" GN_EMPLEADOS.F_NOMBRAMIENTO,");
			query.append(" GN_EMPLEADOS.F_CESE,");
			query.append(" GN_EMPLEADOS.T_TRATAMIENTO,");
			query.append(" GN_EMPLEADOS.T_REFERENCIA");
			query.append(" FROM GN_EMPLEADOS ,"); 
			query.append(" GN_USUARIOS,");
			query.append(" GN_UNI_ORG,"); 
			query.append(" GN_PUESTO_TRAB ");
			query.append(strWhere);
			// The fixed join conditions either continue the generated filter with AND or open the
			// WHERE clause themselves when the filter is empty; the tables are listed with commas,
			// so without them the query would be a cross product.
			query.append((strWhere.equals(""))?(" WHERE "):(" AND "));
			query.append(" GN_EMPLEADOS.USUA_C_USUARIO = GN_USUARIOS.C_USUARIO ");
			query.append(" AND GN_EMPLEADOS.PUOR_X_UORG = GN_UNI_ORG.X_UORG");
			query.append(" AND GN_EMPLEADOS.PUOR_C_PUESTO_TRAB = GN_PUESTO_TRAB.C_PUESTO_TRAB");
			// Each optional filter has the form "col = ? OR ? IS NULL" and takes the same value
			// twice: if usuario is null, both placeholders are NULL, the second test is true and
			// every user matches; if it is "X", only rows with USUA_C_USUARIO = 'X' remain.
			query.append(" AND (USUA_C_USUARIO = ? OR ? IS NULL)");
			query.append(" AND (PUOR_X_UORG = ? OR ? IS NULL)");
			query.append(" AND (PUOR_C_PUESTO_TRAB = ? OR ? IS NULL) ");
			// The ORDER BY fragment goes last because it must follow every condition; an empty
			// string adds no ordering.
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// The six placeholders are three pairs, one pair per optional filter, in the order
			// user, organisation, work post; both members of a pair must get the same value.
			pstmt.setString(1, usuario);
			pstmt.setString(2, usuario);
			pstmt.setBigDecimal(3, idOrg.getPkVal());
			pstmt.setBigDecimal(4, idOrg.getPkVal());
			pstmt.setString(5, codPtoTrab);
			pstmt.setString(6, codPtoTrab);			

			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();

			// Every result row becomes one TrEmpleado, built from its parts before it is added to
			// the list.
			while(rs.next()){
				// Se obtiene cada Empleado
				TrEmpleado empleado = new TrEmpleado();
				// USUARIO
				TrUsuario usu = new TrUsuario();
				usu.setNOMBRE(rs.getString("T_NOMBRE"));
				usu.setAPELLIDO1(rs.getString("T_APELLIDO1"));
				usu.setAPELLIDO2(rs.getString("T_APELLIDO2"));
				// The user code comes from GN_EMPLEADOS.USUA_C_USUARIO, which the join makes equal
				// to GN_USUARIOS.C_USUARIO.
				usu.setCODUSUARIO(rs.getString("USUA_C_USUARIO"));			
				usu.setIDENTIFICADOR(rs.getString("T_IDENTIFICADOR"));
				usu.setTIPOIDENT(rs.getString("V_TIPO_IDENT")); 
				usu.setSEXO(rs.getString("V_SEXO"));
				usu.setFECHAALTA(rs.getTimestamp("F_ALTA"));
				usu.setFECHABAJA(rs.getTimestamp("F_BAJA"));
				usu.setEMAIL(rs.getString("T_EMAIL"));
				usu.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));
				usu.setCLAVE(rs.getString("T_CLAVE"));
				empleado.setUSUARIO(usu);
				//ORGANISMO			
				TrOrganismo org = new TrOrganismo();
				// PUOR_X_UORG is wrapped without a null check because the equality join with
				// GN_UNI_ORG.X_UORG already drops rows where it is NULL.
				org.setREFORGANISMO(new TpoPK(rs.getBigDecimal("PUOR_X_UORG")));
				org.setCODORG(rs.getString("C_UNI_ORG"));
				org.setNOMBRE(rs.getString("S_UNI_ORG"));
				org.setDESCRIPCION(rs.getString("D_UNI_ORG"));
				org.setTIPO(rs.getString("TIPOORG"));		
				//DATOS DE CONTACTO 
				TrDatosContacto datosCont = new TrDatosContacto();
				// MUNICIPIO
				TrMunicipio municipio = new TrMunicipio();
				municipio.setCODMUNICIPIO(rs.getString("MUNI_C_MUNICIPIO"));	
				municipio.setCODPROVINCIA(rs.getString("PROV_C_PROVINCIA"));
				datosCont.setMUNICIPIO(municipio);
				// TIPO VIA
				TrTipoVia tipoVia = new TrTipoVia();
				tipoVia.setCODTIPOVIA(rs.getString("TIVA_C_TIPO_VIA"));
				datosCont.setTIPOVIA(tipoVia);
				// OTROS DATOS DE CONTACTO				
				datosCont.setNOMBREVIA(rs.getString("T_NOMBRE_VIA"));	
				// Nullable numeric columns are set only when present and are narrowed with
				// intValue, which drops any fraction: 12.7 becomes 12, and NULL leaves the field
				// unset.
				BigDecimal num = rs.getBigDecimal("N_NUMERO");
				if (num != null) datosCont.setNUMERO(new Integer(num.intValue()));
				datosCont.setLETRA(rs.getString("T_LETRA"));
				datosCont.setESCALERA(rs.getString("T_ESCALERA"));
				BigDecimal piso = rs.getBigDecimal("N_PISO");
				if (piso != null) datosCont.setPISO(new Integer(piso.intValue()));
				datosCont.setPUERTA(rs.getString("T_PUERTA"));
				BigDecimal codP = rs.getBigDecimal("C_POSTAL");
				if (codP != null) datosCont.setCODPOSTAL(new Integer(codP.intValue()));
				datosCont.setTELEFONO(rs.getString("T_TELEFONO"));		
				datosCont.setTLFMOVIL(rs.getString("T_TLFMOVIL"));	
				datosCont.setFAX(rs.getString("T_FAX"));	
				datosCont.setEMAIL(rs.getString("EMAILORG"));	

				org.setCIWA(rs.getString("C_CIWA"));
				org.setIDARIES(rs.getString("T_ID_ARIES"));
				org.setIDENTIFICADOR(rs.getString("IDENTORG"));
				org.setDIGCONTROL(rs.getString("T_DIGITO_CONTROL"));
				// The parent unit and the organisation type are optional references, set only when
				// the column is not NULL.
				BigDecimal uoPadre = rs.getBigDecimal("UORG_X_UORG");
				if (uoPadre != null) org.setREFORGPADRE(new TpoPK(uoPadre));				
				BigDecimal tipoO = rs.getBigDecimal("TIOR_X_TIOR");
				if (tipoO != null) org.setREFTIPOORG(new TpoPK(tipoO));
				org.setCODTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
				org.setFECHAINIVIG(rs.getTimestamp("F_INI_VIG"));
				org.setFECHAFINVIG(rs.getTimestamp("F_FIN_VIG"));            
				// The contact data is the organisation's address, not the employee's, so it is
				// attached to org rather than to empleado.
				org.setDATOSCONTACTO(datosCont);
				empleado.setORGANISMO(org);
				//PUESTO DE TRABAJO
				TrPuestoTrabajo pto = new TrPuestoTrabajo();
				pto.setNOMBRE(rs.getString("S_PUESTO_TRAB"));
				pto.setDESCRIPCION(rs.getString("D_PUESTO_TRAB"));
				pto.setCODPTOTRAB(rs.getString("PUOR_C_PUESTO_TRAB"));
				empleado.setPTOTRABAJO(pto);
				// OTROS DATOS DE EMPLEADO
				empleado.setTIPO(rs.getString("TIPOEMPLE"));
				empleado.setFECHANOMBRAMIENTO(rs.getTimestamp("F_NOMBRAMIENTO"));
				empleado.setFECHACESE(rs.getTimestamp("F_CESE"));
				empleado.setTRATAMIENTO(rs.getString("T_TRATAMIENTO"));
				empleado.setTXTREFERENCIA(rs.getString("T_REFERENCIA"));

				lst.add(empleado);
			}				
			rs.close();                                                                                
			pstmt.close();                                                                             

			// A query with no matches returns a zero-length array, never null.
			arrayEmp = new TrEmpleado[lst.size()];                                                        
			arrayEmp = (TrEmpleado[]) lst.toArray(arrayEmp);   


			return arrayEmp;

		} catch (Exception ex){
			// Only the message goes into TrException; the original exception is logged here and
			// not carried along.
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

}
