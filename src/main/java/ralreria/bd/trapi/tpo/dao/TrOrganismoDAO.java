/*
 * Reads and writes organisational units in GN_UNI_ORG through JDBC prepared statements built from
 * a shared Conexion wrapper. Each public method first checks that the wrapper is present, then
 * assembles SQL text in a StringBuffer and binds parameters by a running index that must stay in
 * step with the column order. Each method then runs the statement and closes its resources in a
 * finally block. Any failure is logged and rethrown as TrException carrying only the original
 * message. No method here commits or rolls back; the caller owns the connection and its
 * transaction.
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
import ralreria.bd.trapi.tpo.TrOrganismo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * La clase TrOrganismoDAO proporciona los métodos para acceder a la tabla GN_UNI_ORG
 */
public final class TrOrganismoDAO implements Serializable {

  /**
   * Shared by every method; when it is null, each method throws before touching the database.
   */
  private Conexion conexion = null;
  /**
   * Named after the runtime class, so entries from all methods of this DAO share one category; the
   * info and debug output is only built when those levels are enabled.
   */
  private Log      log = new Log(this.getClass().getName());

	/**
	 * Crea objetos TrOrganismoDAO
	 * @param _conexion , la conexion a la base de datos
	 */
  public TrOrganismoDAO(Conexion _conexion) {
    // Only stores the reference; a null value is accepted here and reported later, on the first
    // call.
    conexion = _conexion;
  }

	/**
	 * Método que inserta un nuevo organismo en la base de datos 
	 * @param organismo, el organismo que se desea insertar
   * @return primary key creada
   * @throws{@link  TrException}
	 */
  public TpoPK insertarOrganismo(TrOrganismo organismo) throws TrException {
    // Checked on every call, because the field is only set in the constructor and a null cannot be
    // turned into a JDBC connection.
    if (conexion == null){
      throw new TrException("Se ha perdido la conexión");
    }

    Connection      conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // Starts at zero so that, if the insert affects no rows, the caller gets a key whose value is
    // 0 rather than the consumed sequence number.
    TpoPK idOrg = new TpoPK(BigDecimal.valueOf(0));
    final String METHOD_NAME = "insertarOrganismo(TrOrganismo)";

    // Appending organismo calls its toString, so the whole object is rendered into the log only at
    // info level.
    if (log.isInfoEnabled()){
      //logging de parámetros de entrada si es necesario
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("organismo : ").append(organismo);
      log.info(sb.toString(), METHOD_NAME);
    }
    try{
      // The new primary key is taken from sequence GN_S_UORG before the insert, so the number is
      // used up even if the insert later fails.
      idOrg.setPkVal(conexion.obtenerValorSecuencia("GN_S_UORG"));
      if (log.isDebugEnabled()){
        log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"GN_S_UORG\")", METHOD_NAME);
        log.debug(new StringBuffer("Valor de la secuencia: ").append(idOrg).toString() , METHOD_NAME);
      }
      // The 28 columns listed here match the 28 placeholders below, and the setter calls must
      // follow exactly this order; adding or moving a column means changing all three together.
      StringBuffer query = new StringBuffer("INSERT INTO GN_UNI_ORG ");
      query.append("(X_UORG, MUNI_C_MUNICIPIO, PROV_C_PROVINCIA,  ");
      query.append("TIVA_C_TIPO_VIA, C_UNI_ORG, S_UNI_ORG, ");
      query.append("D_UNI_ORG, V_TIPO, T_NOMBRE_VIA, N_NUMERO, ");
      query.append("T_LETRA, T_ESCALERA, N_PISO, T_PUERTA, C_POSTAL, ");
      query.append("T_TELEFONO, T_TLFMOVIL, T_FAX, T_EMAIL, ");
      query.append(" T_ID_ARIES, T_IDENTIFICADOR, T_DIGITO_CONTROL, ");
      query.append("UORG_X_UORG, TIOR_X_TIOR, TORZ_C_TIPO_ORGZ, ");
      query.append("F_INI_VIG, F_FIN_VIG, C_CIWA ) ");
      query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,");
      query.append("?,?,?,?,?,?,?,?,?,?,?,?)");

      // The debug flag is passed in so that, when debug is on, the statement can be cast to
      // LoggableStatement further down to log the SQL with values.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // Running parameter index; each branch below increments it exactly once, so a null value
      // still occupies its slot.
      int i = 1;
      pstmt.setBigDecimal(i++, idOrg.getPkVal());
      pstmt.setString(i++, organismo.getCODMUNICIPIO());
      pstmt.setString(i++, organismo.getCODPROVINCIA());
      pstmt.setString(i++, organismo.getTIPOVIA());
      // When no code is supplied, C_UNI_ORG is filled with the string form of the freshly
      // generated key, so the code column is never left null on insert.
      if (organismo.getCODORG() != null){
        pstmt.setString(i++, organismo.getCODORG());
      }else{
        pstmt.setString(i++, idOrg.toString());
      }
      pstmt.setString(i++, organismo.getNOMBRE());
      pstmt.setString(i++, organismo.getDESCRIPCION());
      // V_TIPO receives whatever TrUtil.comprobarNulo returns for TIPO with "DP" as its second
      // argument; modificarOrganismo binds it the same way.
      pstmt.setString(i++, TrUtil.comprobarNulo(organismo.getTIPO(), "DP"));
      pstmt.setString(i++, organismo.getNOMBREVIA());
      // Integer columns are bound with setInt when present and with a null BigDecimal otherwise,
      // which still consumes the index; NUMERO, PISO and CODPOSTAL all follow this pattern.
      if (organismo.getNUMERO() != null){
        pstmt.setInt(i++, organismo.getNUMERO().intValue());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      pstmt.setString(i++, organismo.getLETRA());
      pstmt.setString(i++, organismo.getESCALERA());
      if (organismo.getPISO() != null){
      	pstmt.setInt(i++, organismo.getPISO().intValue());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      pstmt.setString(i++, organismo.getPUERTA());
      if (organismo.getCODPOSTAL() != null){
        pstmt.setInt(i++, organismo.getCODPOSTAL().intValue());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      pstmt.setString(i++, organismo.getTELEFONO());
      pstmt.setString(i++, organismo.getTLFMOVIL());
      pstmt.setString(i++, organismo.getFAX());
      pstmt.setString(i++, organismo.getEMAIL());
      pstmt.setString(i++, organismo.getIDARIES());
      pstmt.setString(i++, organismo.getIDENTIFICADOR());
      pstmt.setString(i++, organismo.getDIGCONTROL());
      // The parent reference is a TpoPK; only its numeric value goes into UORG_X_UORG, and a
      // missing parent yields NULL.
      if (organismo.getREFORGPADRE() != null){
        pstmt.setBigDecimal(i++, organismo.getREFORGPADRE().getPkVal());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      // Both the type object and its reference must be present; if either is null, TIOR_X_TIOR is
      // written as NULL instead of failing on a null dereference.
      if (organismo.getTIPOORG() != null && organismo.getTIPOORG().getREFTIPOORG() != null){
        pstmt.setBigDecimal(i++, organismo.getTIPOORG().getREFTIPOORG().getPkVal());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      // Only the code of the organisation-type object is stored, in TORZ_C_TIPO_ORGZ.
      if (organismo.getTIPOORGZ() != null){
        pstmt.setString(i++, organismo.getTIPOORGZ().getCODTIPOORGZ());
      } else {
        pstmt.setString(i++, null);
      }
      pstmt.setTimestamp(i++, organismo.getFECHAINIVIG());
      pstmt.setTimestamp(i++, organismo.getFECHAFINVIG());
      pstmt.setString(i++, organismo.getCIWA());

      // The cast only succeeds when createPreparedStatement received true; a failing cast would be
      // caught below and surface as TrException.
      if (log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      // Returns the number of rows inserted; a single-row INSERT gives 1 on success.
      int n = pstmt.executeUpdate();
      pstmt.close();

      // On success the generated key is also written back into the organismo passed in, so callers
      // can use the object directly afterwards.
      if(n > 0){
        if (log.isDebugEnabled()){
          log.debug(new StringBuffer("return ")
                                            .append(idOrg).toString(), METHOD_NAME);
        }
        //si se ha insertado correctamente actualizar y devolver el nuevo id.
        organismo.setREFORGANISMO(idOrg);
        return idOrg;
      } else{
        //sino - devolver id con pkVal = 0
        idOrg.setPkVal( BigDecimal.valueOf(0));
      }
    }catch (Exception ex) {
      if (log.isErrorEnabled()){
      	log.error(ex);
      }
      // Only the message is carried into TrException; the stack trace is visible only through the
      // error log, and only when that level is enabled.
      throw new TrException(ex.getMessage());
    }finally {
      // Runs after the explicit close as well, so the statement is also released when binding or
      // execution throws.
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    if (log.isDebugEnabled()){
	    log.debug(new StringBuffer("return ").append(idOrg).toString(), METHOD_NAME);
    }
    // Reached only when executeUpdate reported zero rows; the key returned here has value 0.
    return idOrg;
  }

	/**
	 * Método que modifica un organismo
	 * @param organismo, el organismo que queremos modificar
	 * @return número de filas modificadas
   * @throws{@link  TrException}
	 */
  public int modificarOrganismo(TrOrganismo organismo) throws TrException{
    if (conexion == null){
      throw new TrException("Se ha perdido la conexión");
    }

    // Unlike the insert, this method generates no key: the row is found through the REFORGANISMO
    // key already held by organismo.
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "modificarOrganismo(TrOrganismo)";

    if (log.isInfoEnabled()){
      //logging de parámetros de entrada si es necesario
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("organismo : ").append(organismo);
      log.info(sb.toString(), METHOD_NAME);
    }
    try{
      // 27 SET columns followed by the WHERE key make 28 parameters; C_UNI_ORG is not given a
      // fallback here, so a null code overwrites the stored one with NULL.
      StringBuffer query = new StringBuffer("UPDATE GN_UNI_ORG ");
      query.append("SET MUNI_C_MUNICIPIO = ?, ");
      query.append("PROV_C_PROVINCIA = ?, ");
      query.append("TIVA_C_TIPO_VIA = ?, ");
      query.append("C_UNI_ORG = ?, ");
      query.append("S_UNI_ORG = ?, ");
      query.append("D_UNI_ORG = ?, ");
      query.append("V_TIPO = ?, ");
      query.append("T_NOMBRE_VIA = ?, ");
      query.append("N_NUMERO = ?, ");
      query.append("T_LETRA = ?, ");
      query.append("T_ESCALERA = ?, ");
      query.append("N_PISO = ?, ");
      query.append("T_PUERTA = ?, ");
      query.append("C_POSTAL = ?, ");
      query.append("T_TELEFONO = ?, ");
      query.append("T_TLFMOVIL = ?, ");
      query.append("T_FAX = ?, ");
      query.append("T_EMAIL = ?, ");
      query.append("T_ID_ARIES = ?, ");
      query.append("T_IDENTIFICADOR = ?, ");
      query.append("T_DIGITO_CONTROL = ?, ");
      query.append("UORG_X_UORG = ?, ");
      query.append("TIOR_X_TIOR = ?, ");
      query.append("TORZ_C_TIPO_ORGZ = ?, ");
      query.append("F_INI_VIG = ?, ");
      query.append("F_FIN_VIG = ? ");
      query.append(",C_CIWA = ? ");
      query.append("WHERE X_UORG = ? ");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      int i = 1;
      pstmt.setString(i++, organismo.getCODMUNICIPIO());
      pstmt.setString(i++, organismo.getCODPROVINCIA());
      pstmt.setString(i++, organismo.getTIPOVIA());
      // Bound as is, so a null code is written as NULL, unlike the insert, which substitutes the
      // generated key.
      pstmt.setString(i++, organismo.getCODORG());
      pstmt.setString(i++, organismo.getNOMBRE());
      pstmt.setString(i++, organismo.getDESCRIPCION());
      pstmt.setString(i++, TrUtil.comprobarNulo(organismo.getTIPO(), "DP"));
      pstmt.setString(i++, organismo.getNOMBREVIA());
      if (organismo.getNUMERO() != null){
        pstmt.setInt(i++, organismo.getNUMERO().intValue());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      pstmt.setString(i++, organismo.getLETRA());
      pstmt.setString(i++, organismo.getESCALERA());
      if (organismo.getPISO() != null){
        pstmt.setInt(i++, organismo.getPISO().intValue());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      pstmt.setString(i++, organismo.getPUERTA());
      if (organismo.getCODPOSTAL() != null){
        pstmt.setInt(i++, organismo.getCODPOSTAL().intValue());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      pstmt.setString(i++, organismo.getTELEFONO());
      pstmt.setString(i++, organismo.getTLFMOVIL());
      pstmt.setString(i++, organismo.getFAX());
      pstmt.setString(i++, organismo.getEMAIL());
      pstmt.setString(i++, organismo.getIDARIES());
      pstmt.setString(i++, organismo.getIDENTIFICADOR());
      pstmt.setString(i++, organismo.getDIGCONTROL());
      if (organismo.getREFORGPADRE() != null){
        pstmt.setBigDecimal(i++, organismo.getREFORGPADRE().getPkVal());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      if (organismo.getTIPOORG() != null && organismo.getTIPOORG().getREFTIPOORG() != null){
        pstmt.setBigDecimal(i++, organismo.getTIPOORG().getREFTIPOORG().getPkVal());
      } else {
        pstmt.setBigDecimal(i++, null);
      }
      if (organismo.getTIPOORGZ() != null){
        pstmt.setString(i++, organismo.getTIPOORGZ().getCODTIPOORGZ());
      } else {
        pstmt.setString(i++,null);
      }
      pstmt.setTimestamp(i++, organismo.getFECHAINIVIG());
      pstmt.setTimestamp(i++, organismo.getFECHAFINVIG());
      pstmt.setString(i++, organismo.getCIWA());
      // Last parameter is the WHERE key; organismo must carry a REFORGANISMO, otherwise this line
      // fails and the call ends in TrException.
      pstmt.setBigDecimal(i++, organismo.getREFORGANISMO().getPkVal());

      if (log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      
	    int n = pstmt.executeUpdate();
      pstmt.close();

      // 0 means no row had that key; the caller decides whether that is an error.
      return n;
    }catch (Exception ex) {
      if (log.isErrorEnabled()){
      	log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

	/**
	 * Método que elimina un organismo
	 * @param idOrg , identificador (Primary Key) del organismo que deseamos eliminar de la BBDD
	 * @return número de filas eliminadas
   * @throws{@link  TrException}
	 */
  public int eliminarOrganismo(TpoPK idOrg) throws TrException{
    // Same guard as in the other methods: a missing connection wrapper ends the call before any
    // SQL is prepared.
    if (conexion == null){
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    final String METHOD_NAME = "eliminarOrganismo(TpoPK)";

    if (log.isInfoEnabled()){
      //logging de parámetros de entrada si es necesario
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idOrg : ").append(idOrg);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{
      // Deletes at most the row whose X_UORG equals the key; rows that reference it through
      // UORG_X_UORG are not touched here.
      StringBuffer query = new StringBuffer("DELETE FROM GN_UNI_ORG ");
      query.append("WHERE X_UORG = ? ");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // idOrg must not be null; a null reference fails on getPkVal and is rethrown as TrException.
      pstmt.setBigDecimal(1, idOrg.getPkVal());

      if (log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int n = pstmt.executeUpdate();
      pstmt.close();

      // Returns the count of deleted rows, so 0 signals that no row had the given key.
      return n;
    }catch (Exception ex) {
      if (log.isErrorEnabled()){
	      log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

	/**
	 * Método que obtiene un organismo o varios
	 * @param idOrg , identificador (Primary Key) del organismo que deseamos obtener de la BBDD
	 * @param where , cláusula where
	 * @param orderBy , cláusula orderby
	 * @return array con los organismos obtenidos
   * @throws{@link  TrException}
	 */
  public TrOrganismo[] obtenerOrganismo(TpoPK idOrg, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
    if (conexion == null){
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
  	ResultSet rs = null;
  	ArrayList lst = new ArrayList();
  	// Empty strings are the defaults in case the generators are not reached; the text built later
  	// relies on an empty WHERE meaning no condition yet.
  	String strWhere = "";
  	String strOrderBy = "";
  	TrOrganismo arrayOrg[] = null;

    //para empezar generar una clave vacia
    if (idOrg == null){
      // A null argument is replaced by a fresh TpoPK, so the key-value calls below have an object
      // to work on.
      idOrg = new TpoPK();
    }
    final String METHOD_NAME = "obtenerOrganismo(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()){
      //logging de parámetros de entrada si es necesario
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idOrg : ").append(idOrg);
      log.info(sb.toString(), METHOD_NAME);
    }
    try{
	  //generar las clausulas where y orderby
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()){
	      log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
	    strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()){
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
                                      METHOD_NAME);
      }
      StringBuffer query = new StringBuffer("SELECT X_UORG, ");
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
      query.append(strWhere);
      // A non-empty strWhere is expected to already begin with WHERE, so the key condition is
      // joined with AND; otherwise this line opens the WHERE itself.
      query.append(strWhere.equals("")?" WHERE ":" AND ");
      // The same key value is bound to both placeholders: with a value only that row matches, and
      // with a null value the IS NULL test holds for every row, so only the generated WHERE
      // filters. Example: key 15 returns just row 15; an empty key returns every row passing the
      // where clause.
      query.append("(X_UORG = ? OR ? IS NULL) ");
      query.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // Parameters 1 and 2 both take the key value, matching the two placeholders in the condition
      // above.
      pstmt.setBigDecimal(1, idOrg.getPkVal());
      pstmt.setBigDecimal(2, idOrg.getPkVal());

      if (log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

	  // Each result row becomes a new TrOrganismo with all selected columns copied into it.
	  rs = pstmt.executeQuery();
	  while (rs.next()){
		TrOrganismo org = new TrOrganismo();
		org.setREFORGANISMO(new TpoPK(rs.getBigDecimal("X_UORG")));
		org.setCODMUNICIPIO(rs.getString("MUNI_C_MUNICIPIO"));
		org.setCODPROVINCIA(rs.getString("PROV_C_PROVINCIA"));
		org.setTIPOVIA(rs.getString("TIVA_C_TIPO_VIA"));
		org.setCODORG(rs.getString("C_UNI_ORG"));
		org.setNOMBRE(rs.getString("S_UNI_ORG"));
		org.setDESCRIPCION(rs.getString("D_UNI_ORG"));
		org.setTIPO(rs.getString("V_TIPO"));
		org.setNOMBREVIA(rs.getString("T_NOMBRE_VIA"));
		// Numeric columns are read as BigDecimal so that NULL can be told apart; a null leaves the
		// field unset, and intValue drops any fraction, e.g. 3.7 becomes 3.
		BigDecimal num = rs.getBigDecimal("N_NUMERO");
		if (num != null){
		org.setNUMERO(new Integer(num.intValue()));
		}
		org.setLETRA(rs.getString("T_LETRA"));
		org.setESCALERA(rs.getString("T_ESCALERA"));
		BigDecimal piso = rs.getBigDecimal("N_PISO");
		if (piso != null){
		org.setPISO(new Integer(piso.intValue()));
		}
		org.setPUERTA(rs.getString("T_PUERTA"));
		BigDecimal codP = rs.getBigDecimal("C_POSTAL");
		 if (codP != null){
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
		// Foreign keys are wrapped in TpoPK only when present; the type reference is set through
		// setREFTIPOORG and the organisation type through its code, not through the objects the
		// insert reads.
		BigDecimal uoPadre = rs.getBigDecimal("UORG_X_UORG");
		if (uoPadre != null){
		org.setREFORGPADRE(new TpoPK(uoPadre));
		}
		BigDecimal tipoO = rs.getBigDecimal("TIOR_X_TIOR");
		if (tipoO!= null){
		org.setREFTIPOORG(new TpoPK(tipoO));
		} 
		org.setCODTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
		org.setFECHAINIVIG(rs.getTimestamp("F_INI_VIG"));
		org.setFECHAFINVIG(rs.getTimestamp("F_FIN_VIG"));
		lst.add(org);
	  }
	  rs.close();
      pstmt.close();
	  // The array is sized to the list, so toArray fills it in place; no matching rows give an
	  // empty array, never null.
	  arrayOrg = new TrOrganismo[lst.size()];
      arrayOrg = (TrOrganismo[]) lst.toArray(arrayOrg);
      return arrayOrg;
    }catch (Exception ex) {
      if (log.isErrorEnabled()){
	      log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }finally {
      // Releases both the statement and the result set, also when the loop or the mapping throws.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

	/**
	 * Método que obtiene un organismo o varios
	 * @param idOrg , identificador (Primary Key) del organismo que deseamos obtener de la BBDD
	 * @param idDDP , identificador (Primary key) del tipo de evolución
	 * @param where , cláusula where
	 * @param orderBy , cláusula orderby
	 * @return array con los organismos obtenidos
   * @throws{@link  TrException}
	 */
  public TrOrganismo[] obtenerOrganismo( TpoPK idOrg, TpoPK idDDP, ClausulaWhere where,
                                         ClausulaOrderBy orderBy)
    throws TrException
    {

    if (conexion == null){
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
  	ResultSet rs = null;
  	ArrayList lst = new ArrayList();
  	String strWhere = "";
  	String strOrderBy = "";
  	TrOrganismo arrayOrg[] = null;
    final String METHOD_NAME = "obtenerOrganismo(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()){
      //logging de parámetros de entrada si es necesario
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idOrg : ").append(idOrg);
      log.info(sb.toString(), METHOD_NAME);
    }
    try{
	  //generar las clausulas where y orderby
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()){
	      log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
	    strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()){
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
                                      METHOD_NAME);
      }
      // DISTINCT is needed because the join below can match one organism several times, once per
      // evolution type and role that references it.
      StringBuffer query = new StringBuffer("SELECT DISTINCT GN_UNI_ORG.X_UORG, ");
      query.append("GN_UNI_ORG.C_UNI_ORG, ");
      query.append("GN_UNI_ORG.S_UNI_ORG, ");
      query.append("GN_UNI_ORG.D_UNI_ORG, ");
      query.append("GN_UNI_ORG.V_TIPO, ");
      query.append("GN_UNI_ORG.UORG_X_UORG, ");
      query.append("GN_UNI_ORG.TIOR_X_TIOR ");
      query.append("FROM GN_UNI_ORG ");
      // Joined by a comma, so the only link between the tables is the OR condition appended after
      // the where clause; idDDP filters on this table.
      query.append(",TR_TIPOS_EVOLUCIONES ");
      query.append(strWhere);
      // As in the first overload, a non-empty generated clause is assumed to start with WHERE, so
      // the join condition is added with AND.
      query.append(strWhere.equals("")?" WHERE ":" AND ");
      query.append(" (GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG");
      query.append(" OR GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG_COMP");
      query.append(" OR GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG_RES");
      query.append(" OR GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG_TRAM)");

      // The key conditions are appended only when given; a null argument drops its filter instead
      // of matching NULL.
      if (idOrg != null){
      	query.append(" AND GN_UNI_ORG.X_UORG = ? ");
      }
      if (idDDP != null){
      	query.append(" AND TR_TIPOS_EVOLUCIONES.X_TIEV = ? ");
      }

      query.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // The index counts only the conditions actually appended: with only idDDP, it is bound at
      // position 1; with both, idOrg is 1 and idDDP is 2; with neither, nothing is bound.
      int i = 1;
      if (idOrg != null){
        pstmt.setBigDecimal(i++, idOrg.getPkVal());
      }
      if (idDDP != null){
        pstmt.setBigDecimal(i++, idDDP.getPkVal());
      }

      if (log.isDebugEnabled()){
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

	    rs = pstmt.executeQuery();
	    while (rs.next()){
		    // Only the seven selected columns are mapped; the remaining fields of each organismo
		    // keep the values of a new TrOrganismo.
		    TrOrganismo org = new TrOrganismo();
		    org.setREFORGANISMO(new TpoPK(rs.getBigDecimal("X_UORG")));
		    org.setCODORG(rs.getString("C_UNI_ORG"));
		    org.setNOMBRE(rs.getString("S_UNI_ORG"));
		    org.setDESCRIPCION(rs.getString("D_UNI_ORG"));
		    org.setTIPO(rs.getString("V_TIPO"));
            BigDecimal uoPadre = rs.getBigDecimal("UORG_X_UORG");

            if (uoPadre != null){
              org.setREFORGPADRE(new TpoPK(uoPadre));
            }

            BigDecimal tipoO = rs.getBigDecimal("TIOR_X_TIOR");

            if (tipoO!= null){
              org.setREFTIPOORG(new TpoPK(tipoO));
            }

		    lst.add(org);
	    }
	    rs.close();
      pstmt.close();
	    // Like the other overload, no matches give an empty array.
	    arrayOrg = new TrOrganismo[lst.size()];
      arrayOrg = (TrOrganismo[]) lst.toArray(arrayOrg);
      return arrayOrg;
    }catch (Exception ex) {
      if (log.isErrorEnabled()){
	      log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

	/**
	 * Método que actualiza el campo CIWA de un organismo
	 * @param idOrganismo , identificador (Primary Key) del organismo que deseamos actualizar en la BBDD
	 * @param ciwa , codigo ciwa
	 * @return número de filas actualizadas
   * @throws{@link  TrException}
	 */
  	public int actualizarCiwaOrganismo(TpoPK idOrganismo, String ciwa) throws TrException{
		if (conexion == null){
		  throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "actualizarCiwaOrganismo(TpoPK, String)";

		if (log.isInfoEnabled()){
		  //logging de parámetros de entrada si es necesario
		  log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
		  StringBuffer sb = new StringBuffer("Parámetros :: ");
		  sb.append("idOrganismo : ").append(idOrganismo);
		  sb.append("ciwa : ").append(ciwa);
		  log.info(sb.toString(), METHOD_NAME);
		}
		try{
		  // Changes only C_CIWA, leaving the other columns as they are, unlike modificarOrganismo,
		  // which rewrites every column.
		  StringBuffer query = new StringBuffer("UPDATE GN_UNI_ORG ");
		  query.append("SET ");
		  query.append("C_CIWA = ? ");
		  query.append("WHERE X_UORG = ? ");

		  pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

		  int i = 1;
		  // A null ciwa is bound as is, so the column is set to NULL.
		  pstmt.setString(i++, ciwa);
		  pstmt.setBigDecimal(i++, idOrganismo.getPkVal());

		  if (log.isDebugEnabled()){
			log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
		  }
		  
		  int n = pstmt.executeUpdate();
		  pstmt.close();

		  // 0 means no row had that key.
		  return n;
		}catch (Exception ex) {
		  if (log.isErrorEnabled()){
			log.error(ex);
		  }
		  throw new TrException(ex.getMessage());
		}finally {
		  RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	 }

}
