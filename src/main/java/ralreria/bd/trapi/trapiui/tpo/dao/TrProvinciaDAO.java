package ralreria.bd.trapi.trapiui.tpo.dao;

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
import ralreria.bd.trapi.tpo.TrProvincia;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO de la tabla GN_PROVINCIAS.
 */
public final class TrProvinciaDAO implements Serializable {

  //atributos de la clase
  private Conexion conexion = null;

  private Log log = new Log(this.getClass().getName());

/**
 * Constructor de clase que recibe como parámetro una conexión.
 *
 * @param _conexion Conexion
 */
  public TrProvinciaDAO (Conexion _conexion){
	conexion = _conexion;
  }

/**
 * Método que nos indica si la provincia con código codProvincia ya existe.
 *
 * @param codProvincia Código para el que se consulta la existencia
 * @throws TrException
 * @return boolean que indica si existe la provincia con código codProvincia
 */
  public boolean existeProvincia (String codProvincia)
  throws TrException {
//	1.Obtenemos la conexión
	if (conexion==null)
		throw new TrException("Se ha perdido la conexión");
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
//	2.Creamos el StringBuffer con la sentencia SQL
	boolean existe=false;
	final String METHOD_NAME = "existeProvincia(String)";
	if(log.isInfoEnabled()) {
	  log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	  StringBuffer sb = new StringBuffer("Parámetros :: ");
	  sb.append("codProvincia : ").append(codProvincia);
	  log.info(sb.toString(), METHOD_NAME);
	}
	try {
	  // Any matching row is enough, so duplicates of the code make no difference. A null code is
	  // compared with '=' and so matches no row, which gives false rather than an error.
	  StringBuffer query = new StringBuffer("SELECT C_PROVINCIA ");
	  query.append(" FROM GN_PROVINCIAS ");
	  query.append(" WHERE C_PROVINCIA = ? ");
	  pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
//        3.Asignamos valores a los parámetros
	  pstmt.setString(1, codProvincia);
	  if (log.isDebugEnabled()) {
		// The cast holds because createPreparedStatement was asked for a loggable statement under
		// this same debug flag.
		log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
	  }
//	4.Ejecutamos la query
	  rs = pstmt.executeQuery();
//	5.Si existe el código de provincia, devolvemos true
	  if (rs.next())
		existe=true;
//	6.Cerramos el ResultSet y el Statement
	  rs.close();
	  pstmt.close();
	}catch (Exception ex) {
	  if (log.isErrorEnabled()) {
		log.error(ex);
	  }
	  // Only the message is carried into TrException. The full exception reaches the log above
	  // only when error logging is enabled.
	  throw new TrException(ex.getMessage());
	}finally {
	  RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
//	7.Devolvemos si la provincia existe o no
	return existe;
   }

/**
 * Método que nos devuelve un array de TrProvincia correspondiente a la provincia con código
 * codProv y que se rigen por las cláusulas where y orderBy.
 * Las cláusulas where y orderBy se construyen con clases derivadas de la clase comun
 * Cualquiera de los parámetros puede tener valor null para obviarlos en la búsqueda.
 *
 * @param codProv Código de la provincia a buscar
 * @param where Cláusula where
 * @param orderBy Cláusula orderBy
 * @throws TrException
 * @return Array de TrProvincia
 */
  public TrProvincia[] obtenerProvincia (String codProv,
  ClausulaWhere where,
  ClausulaOrderBy orderBy)
  throws TrException {
//	1.Obtenemos la conexi&oacute;n
	if (conexion==null)
		throw new TrException("Se ha perdido la conexión");
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList lst = new ArrayList();
	String strWhere = "";
	String strOrderBy ="";
	// Stays null only until the conversion below. Any failure throws, so this method never returns
	// null.
	TrProvincia[] arrayProv = (TrProvincia[])null;
//	2.Creamos el StringBuffer con la sentencia SQL
	final String METHOD_NAME = "obtenerProvincia(String, ClausulaWhere, ClausulaOrderBy)";
	if(log.isInfoEnabled()) {
	  log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	  StringBuffer sb = new StringBuffer("Parámetros :: ");
	  sb.append("codProv : ").append(codProv);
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
	  StringBuffer query = new StringBuffer("SELECT C_PROVINCIA, ");
	  query.append("S_PROVINCIA, ");
	  query.append("D_PROVINCIA ");
	  query.append("FROM GN_PROVINCIAS ");
	  query.append(strWhere);
	  // The fixed filter is appended after the caller's clause. An empty clause gets WHERE here;
	  // any other clause must already open a WHERE for this AND to be valid SQL.
	  query.append(strWhere.equals("") ? " WHERE " : " AND ");
	  // The same code fills both placeholders. A null code makes '? IS NULL' true, so every
	  // province kept by the caller's clause is listed; otherwise only the matching code is
	  // returned. The caller's clause must not add placeholders, since binding starts at index 1.
	  query.append("(C_PROVINCIA = ? OR ? IS NULL) ");
	  query.append(strOrderBy);
	  pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
//  	  3.Asignamos valores a los parámetros
	  pstmt.setString(1, codProv);
	  pstmt.setString(2, codProv);
	  if (log.isDebugEnabled()) {
		log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
	  }
//	  4.Ejecutamos la query
	  rs = pstmt.executeQuery();
//	  5.Mientras haya provincias, obtenemos los datos y los guardamos en un array
	  while(rs.next()){
		TrProvincia prov = new TrProvincia();
		prov.setCODPROVINCIA(rs.getString("C_PROVINCIA"));
		prov.setNOMBRE(rs.getString("S_PROVINCIA"));
		prov.setDESCRIPCION(rs.getString("D_PROVINCIA"));
		lst.add(prov);
	  }
//	  6.Cerramos el ResultSet y el Statement
	  rs.close();
	  pstmt.close();
//	  7.Convertimos el ArrayList en un array
	  arrayProv = new TrProvincia[lst.size()];
	  // No rows gives an empty array of length 0, not null.
	  arrayProv = (TrProvincia[])lst.toArray(arrayProv);
	}catch (Exception ex) {
	  if (log.isErrorEnabled()) {
		log.error(ex);
	  }
	  throw new TrException(ex.getMessage());
	}finally {
	  RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
//	8.Devolvemos el array de provincias
	return arrayProv;
	}
}
