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
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.trapiui.tpo.TrPtoTrabOrganismo;
import ralreria.bd.trapi.tpo.TrPuestoTrabajo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO de la tabla GN_PTOS_UNI_ORG.
 */
public final class TrPtoTrabOrganismoDAO implements Serializable {

  //atributos de la clase
  private Conexion conexion = null;

  private Log log = new Log(this.getClass().getName());

/**
 * Constructor de clase que recibe como parámetro una conexión.
 *
 * @param _conexion Conexion
 */
  public TrPtoTrabOrganismoDAO (Conexion _conexion){
	conexion = _conexion;
  }

/**
 * Método que nos indica si el puesto de trabajo con código codPtoTrab
 * existe en el organismo de referencia idOrg.
 *
 * @param codPtoTrab Código del puesto de trabajo a consultar
 * @param idOrg Identificador del organismo al que debe estar asociado el puesto de trabajo.
 * @throws TrException
 * @return indica si existe el puesto de trabajo de códido codPtoTrab dentro del organismo idOrg
 */
  public boolean existePtoTrabOrganismo (String codPtoTrab, TpoPK idOrg)
  throws TrException {
//	1.Obtenemos la conexión
	if (conexion==null)
		throw new TrException("Se ha perdido la conexión");
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
//	2.Creamos el StringBuffer con la sentencia SQL
	boolean existe=false;
	final String METHOD_NAME = "existePtoTrabOrganismo(String,TpoPK)";
	if(log.isInfoEnabled()) {
	  log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	  StringBuffer sb = new StringBuffer("Parámetros :: ");
	  sb.append("codPtoTrab : ").append(codPtoTrab);
	  sb.append("idOrg : ").append(idOrg);
	  log.info(sb.toString(), METHOD_NAME);
	}
	try {
	  // True when the link table has at least one row pairing the organism key with the post code.
	  // A null in either argument is compared with '=' and matches nothing, giving false.
	  StringBuffer query = new StringBuffer("SELECT UORG_X_UORG ");
	  query.append(" FROM GN_PTOS_UNI_ORG ");
	  query.append(" WHERE UORG_X_UORG = ? ");
	  query.append(" AND PUTR_C_PUESTO_TRAB = ? ");
	  pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
//        3.Asignamos valores a los parámetros
	  pstmt.setBigDecimal(1, (idOrg!=null?(idOrg.getPkVal()):null));
	  pstmt.setString(2, codPtoTrab);
	  if (log.isDebugEnabled()) {
		// The cast relies on createPreparedStatement having been given this same debug flag.
		log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
	  }
//	4.Ejecutamos la query
	  rs = pstmt.executeQuery();
//	5.Si existe el puesto en el organismo, devolvemos true
	  if (rs.next())
		existe=true;
	//6.Cerramos el ResultSet y el Statement
	  rs.close();
	  pstmt.close();
	}catch (Exception ex) {
	  if (log.isErrorEnabled()) {
		log.error(ex);
	  }
	// Only the message survives in TrException; the original exception is just logged.
	throw new TrException(ex.getMessage());
	}finally {
	  RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
	  
//	7.Devolvemos si el puesto está o no en el organismo
	return existe;
  }


/**
 * Método que nos devuelve un array de TrPtoTrabOrganismo correspondiente
 * a los puestos de trabajo y organismos asociados con el código de puesto de trabajo
 * codPtoTrab y el identificador del organismo idOrg  y que se rigen por las cláusulas where y orderBy.
 * Las cláusulas where y orderBy se construyen con clases derivadas de la clase comun
 * Cualquiera de los parámetros puede tener valor null para obviarlos en la búsqueda.
 *
 * @param codPtoTrab Código del puesto de trabajo a buscar
 * @param idOrg Identificador del organismo al que está asociado el puesto de trabajo
 * @param where Cláusula where
 * @param orderBy Cláusula orderBy
 * @throws TrException
 * @return Array de TrPtoTrabOrganismo
 */
  public TrPtoTrabOrganismo[] obtenerPtoTrabOrganismo (String codPtoTrab,
  TpoPK idOrg,
  ClausulaWhere where,
  ClausulaOrderBy orderBy)
  throws TrException {
//	1.Obtenemos la conexión
	if (conexion==null)
		throw new TrException("Se ha perdido la conexión");
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList lst = new ArrayList();
	String strWhere = "";
	String strOrderBy ="";
	// Stays null only until the conversion below; failures throw instead of returning it.
	TrPtoTrabOrganismo[] arrayPto = (TrPtoTrabOrganismo[])null;
	// Replaced so the two getPkVal() calls in the binds cannot dereference null. The organism
	// filter is then skipped only if this key's getPkVal() yields null. The value logged below is
	// this replacement, not null.
	if (idOrg==null)
	  idOrg = new TpoPK();
//	2.Creamos el StringBuffer con la sentencia SQL
	final String METHOD_NAME = "obtenerPtoTrabOrganismo(String, TpoPK, ClausulaWhere, ClausulaOrderBy)";
	if(log.isInfoEnabled()) {
	  log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	  StringBuffer sb = new StringBuffer("Parámetros :: ");
	  sb.append("codPtoTrab : ").append(codPtoTrab);
	  sb.append("idOrg : ").append(idOrg);
	  log.info(sb.toString(), METHOD_NAME);
	}
	try {
	  strWhere = GeneradorWhere.generarWhere(where);
 	  if(log.isDebugEnabled()) {
	    log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
	  }
 	  strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
 	  if(log.isDebugEnabled()) {
	    log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
	  }
	  StringBuffer query = new StringBuffer("SELECT GN_PUESTO_TRAB.C_PUESTO_TRAB, ");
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
	  // Comma joins: the caller's clause comes before the join conditions and is joined to them
	  // with AND. It may name columns of any of the three tables, but must qualify names present
	  // in more than one, such as UORG_X_UORG.
	  query.append(" FROM GN_PTOS_UNI_ORG, GN_PUESTO_TRAB, GN_UNI_ORG  ");
	  query.append(strWhere);
	  // An empty clause gets WHERE here; a non-empty one must already open the WHERE for this AND
	  // to be valid.
	  query.append(strWhere.equals("") ? " WHERE " : " AND ");
	  query.append(" GN_PTOS_UNI_ORG.PUTR_C_PUESTO_TRAB = GN_PUESTO_TRAB.C_PUESTO_TRAB  ");
	  query.append(" AND GN_PTOS_UNI_ORG.UORG_X_UORG = GN_UNI_ORG.X_UORG ");
	  // Placeholders pair up in this order: 1 and 2 take the post code, 3 and 4 the organism key.
	  // A null value in a pair disables only that filter. The caller's clause must add no
	  // placeholders, or these indexes shift.
	  query.append(" AND (GN_PTOS_UNI_ORG.PUTR_C_PUESTO_TRAB = ? OR  ? IS NULL) ");
  	  query.append(" AND (GN_PTOS_UNI_ORG.UORG_X_UORG = ? OR  ? IS NULL) ");
	  query.append(strOrderBy);
	  pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
//  	  3.Asignamos valores a los parámetros
	  pstmt.setString(1, codPtoTrab);
	  pstmt.setString(2, codPtoTrab);
  	  pstmt.setBigDecimal(3, idOrg.getPkVal());
  	  pstmt.setBigDecimal(4, idOrg.getPkVal());
	  if (log.isDebugEnabled()) {
		log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
	  }
//	  4.Ejecutamos la query
	  rs = pstmt.executeQuery();
//	  5.Mientras haya puestos de trabajo, obtenemos los datos y los guardamos en un array
	  while(rs.next()){
  	    // One object per joined row, so an organism linked to several posts appears once for each
  	    // post.
  	    TrPtoTrabOrganismo ptoTrabOrg = new TrPtoTrabOrganismo();
  	    TrPuestoTrabajo ptoTrab = new TrPuestoTrabajo();
  	    ptoTrab.setCODPTOTRAB(rs.getString("C_PUESTO_TRAB"));
  	    ptoTrab.setNOMBRE(rs.getString("S_PUESTO_TRAB"));
  	    ptoTrab.setDESCRIPCION(rs.getString("D_PUESTO_TRAB"));
  	    ptoTrabOrg.setPUESTOTRABAJO(ptoTrab);
  	    TrDatosContacto datCont = new TrDatosContacto();
  	    datCont.setCODMUNICIPIO(rs.getString("MUNI_C_MUNICIPIO"));
  	    datCont.setCODPROVINCIA(rs.getString("PROV_C_PROVINCIA"));
  	    datCont.setCODTIPOVIA(rs.getString("TIVA_C_TIPO_VIA"));
  	    datCont.setNOMBREVIA(rs.getString("T_NOMBRE_VIA"));
  	    // A NULL column leaves the field unset instead of 0. intValue drops any fraction, so 12.9
  	    // becomes 12; the same applies to floor and postal code below.
  	    BigDecimal num = rs.getBigDecimal("N_NUMERO");
  	    if (num!=null)
  	      datCont.setNUMERO((new Integer(num.intValue())));
  	    datCont.setLETRA(rs.getString("T_LETRA"));
  	    datCont.setESCALERA(rs.getString("T_ESCALERA"));
  	    BigDecimal piso = rs.getBigDecimal("N_PISO");
  	    if (piso!=null)
  	      datCont.setPISO((new Integer(piso.intValue())));
  	    datCont.setPUERTA(rs.getString("T_PUERTA"));
  	    BigDecimal codP = rs.getBigDecimal("C_POSTAL");
  	    if (codP!=null)
  	      datCont.setCODPOSTAL((new Integer(codP.intValue())));
  	    datCont.setTELEFONO(rs.getString("T_TELEFONO"));
  	    datCont.setTLFMOVIL(rs.getString("T_TLFMOVIL"));
  	    datCont.setFAX(rs.getString("T_FAX"));    
  	    datCont.setEMAIL(rs.getString("T_EMAIL"));
  	    TrOrganismo org = new TrOrganismo();
  	    org.setDATOSCONTACTO(datCont);
  	    // No null check is needed here. X_UORG is matched by '=' in the join, so it is never NULL
  	    // in a returned row.
  	    org.setREFORGANISMO(new TpoPK(rs.getBigDecimal("X_UORG")));
  	    org.setCODORG(rs.getString("C_UNI_ORG"));
  	    org.setNOMBRE(rs.getString("S_UNI_ORG"));
  	    org.setDESCRIPCION(rs.getString("D_UNI_ORG"));
  	    org.setTIPO(rs.getString("V_TIPO"));
  	    org.setCIWA(rs.getString("C_CIWA"));
  	    org.setIDARIES(rs.getString("T_ID_ARIES"));
  	    org.setIDENTIFICADOR(rs.getString("T_IDENTIFICADOR"));
  	    org.setDIGCONTROL(rs.getString("T_DIGITO_CONTROL"));
  	    // This label reads GN_UNI_ORG.UORG_X_UORG, the only column of that name in the select
  	    // list. It is the organism's own parent reference, not the link table's organism key.
  	    BigDecimal uoPadre = rs.getBigDecimal("UORG_X_UORG");
  	    if (uoPadre!=null)
  	      org.setREFORGPADRE(new TpoPK(uoPadre));
  	    BigDecimal tipoO = rs.getBigDecimal("TIOR_X_TIOR");
  	    if (tipoO!=null)
  	      org.setREFTIPOORG(new TpoPK(tipoO));
  	    org.setCODTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
  	    org.setFECHAINIVIG(rs.getTimestamp("F_INI_VIG"));
  	    org.setFECHAFINVIG(rs.getTimestamp("F_FIN_VIG"));
  	    
  	    ptoTrabOrg.setORGANISMO(org);
		lst.add(ptoTrabOrg);
	  }
//	6.Cerramos el ResultSet y el Statement
	  rs.close();
	  pstmt.close();
//	7.Convertimos el ArrayList en un array
	  arrayPto = new TrPtoTrabOrganismo[lst.size()];
	  // No rows gives an empty array, not null.
	  arrayPto = (TrPtoTrabOrganismo[])lst.toArray(arrayPto);	  
	}catch (Exception ex) {
	  if (log.isErrorEnabled()) {
		log.error(ex);
	  }
	  throw new TrException(ex.getMessage());
	}finally {
	  RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
//	8.Devolvemos el array de TrPtoTrabOrganismo
	return arrayPto;
   }  
}
