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
import ralreria.bd.trapi.tpo.TrPuestoTrabajo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO de la tabla GN_PUESTO_TRAB.
 */
public final class TrPuestoTrabajoDAO implements Serializable {

  //atributos de la clase
  private Conexion conexion = null;

  private Log log = new Log(this.getClass().getName());

/**
 * Constructor de clase que recibe como parámetro una conexión.
 *
 * @param _conexion Conexion
 */
  public TrPuestoTrabajoDAO (Conexion _conexion){
	conexion = _conexion;
  }

/**
 * Método que nos indica si el puesto de trabajo con código ptoTrab está dado de alta.
 *
 * @param ptoTrab Código de puesto de trabajo para el que se consulta la existencia
 * @throws TrException
 * @return boolean indica si el puesto de trabajo con código ptoTrab ya existe
 */
  public boolean existePuestoTrabajo (String ptoTrab)
  throws TrException {
//	1.Obtenemos la conexión
	if (conexion==null)
		throw new TrException("Se ha perdido la conexión");
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
//	2.Creamos el StringBuffer con la sentencia SQL
	boolean existe=false;
	final String METHOD_NAME = "existePuestoTrabajo(String)";
	if(log.isInfoEnabled()) {
	  log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	  StringBuffer sb = new StringBuffer("Parámetros :: ");
	  sb.append("ptoTrab : ").append(ptoTrab);
	  log.info(sb.toString(), METHOD_NAME);
	}
	try {
	  StringBuffer query = new StringBuffer("SELECT C_PUESTO_TRAB ");
	  query.append(" FROM GN_PUESTO_TRAB ");
	  // Any matching row counts as existing. A null code is compared with '=' and matches no row,
	  // so the result is false.
	  query.append(" WHERE C_PUESTO_TRAB = ? ");
	  pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
//        3.Asignamos valores a los parámetros
	  pstmt.setString(1, ptoTrab);
	  if (log.isDebugEnabled()) {
		// The cast holds because the statement was created under this same debug flag.
		log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
	  }
//	4.Ejecutamos la query
	  rs = pstmt.executeQuery();
//	5.Si existe el código del puesto de trabajo, devolvemos true
	  if (rs.next())
		existe=true;
	//6.Cerramos el ResultSet y el Statement
	  rs.close();
	  pstmt.close();
	}catch (Exception ex) {
	  if (log.isErrorEnabled()) {
		log.error(ex);
	  }
	  // The original exception is only logged; callers receive just its message.
	  throw new TrException(ex.getMessage());
	}finally {
	  RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
//	7.Devolvemos si el puesto está o no dado de alta
	return existe;
  }


/**
 * Método que nos devuelve un array de TrPuestoTrabajo correspondiente al puesto de trabajo
 * con código codPtoTrab y que se rigen por las cláusulas where y orderBy.
 * Las cláusulas where y orderBy se construyen con clases derivadas de la clase comun
 * Cualquiera de los parámetros puede tener valor null para obviarlos en la búsqueda.
 *
 * @param codPtoTrab Código del puesto de trabajo a buscar
 * @param where Cláusula where
 * @param orderBy Cláusula orderBy
 * @throws TrException
 * @return Array de TrPuestoTrabajo
 */
  public TrPuestoTrabajo[] obtenerPuestoTrabajo (String codPtoTrab,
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
	// Null only until the conversion below. A failure throws, so null is never returned.
	TrPuestoTrabajo[] arrayPtos = (TrPuestoTrabajo[])null;
//	2.Creamos el StringBuffer con la sentencia SQL
	final String METHOD_NAME = "obtenerPuestoTrabajo(String, ClausulaWhere, ClausulaOrderBy)";
	if(log.isInfoEnabled()) {
	  log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	  StringBuffer sb = new StringBuffer("Parámetros :: ");
	  sb.append("codPtoTrab : ").append(codPtoTrab);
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
	  StringBuffer query = new StringBuffer("SELECT C_PUESTO_TRAB, ");
	  query.append("S_PUESTO_TRAB, ");
	  query.append("D_PUESTO_TRAB ");
	  query.append("FROM GN_PUESTO_TRAB ");
	  query.append(strWhere);
	  // An empty caller clause gets WHERE here. Otherwise that clause must already open the WHERE,
	  // and the code filter is joined with AND.
	  query.append(strWhere.equals("") ? " WHERE " : " AND ");
	  // Both placeholders take the same code. A null code makes '? IS NULL' true and returns every
	  // post kept by the caller's clause; any other code returns only that post. The caller's
	  // clause must add no placeholders, since binding starts at 1.
	  query.append("(C_PUESTO_TRAB = ? OR ? IS NULL) ");
	  query.append(strOrderBy);
	  pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
//  	  3.Asignamos valores a los parámetros
	  pstmt.setString(1, codPtoTrab);
	  pstmt.setString(2, codPtoTrab);
	  if (log.isDebugEnabled()) {
		log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
	  }
//	  4.Ejecutamos la query
	  rs = pstmt.executeQuery();
//	  5.Mientras haya puestos de trabajo, obtenemos los datos y los guardamos en un array
	  while(rs.next()){
	    TrPuestoTrabajo ptoTrab = new TrPuestoTrabajo();
	    ptoTrab.setCODPTOTRAB(rs.getString("C_PUESTO_TRAB"));
	    ptoTrab.setNOMBRE(rs.getString("S_PUESTO_TRAB"));
	    ptoTrab.setDESCRIPCION(rs.getString("D_PUESTO_TRAB"));
	    lst.add(ptoTrab);
	  }
//	  6.Cerramos el ResultSet y el Statement
	  rs.close();
	  pstmt.close();
//	  7.Convertimos el ArrayList en un array
	  arrayPtos = new TrPuestoTrabajo[lst.size()];
	  // No rows gives an empty array, never null.
	  arrayPtos = (TrPuestoTrabajo[])lst.toArray(arrayPtos);
	}catch (Exception ex) {
	  if (log.isErrorEnabled()) {
		log.error(ex);
	  }
	  throw new TrException(ex.getMessage());
	}finally {
	  RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}
//	8.Devolvemos el array de TrPuestoTrabajo
	return arrayPtos;
   }  
}
