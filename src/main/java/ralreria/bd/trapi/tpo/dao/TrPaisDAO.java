package ralreria.bd.trapi.tpo.dao;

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
import ralreria.bd.trapi.tpo.TrPais;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase DAO para mantener la tabla de paises (GN_PAISES) en la base de datos
 *
 * @see ralreria.bd.Conexion
 *
 */
public final class TrPaisDAO implements Serializable {

  /** Almacena la conexión. */
  private Conexion conexion = null;
  /** Almacena el objeto para logar. */
  private Log log = new Log(getClass().getName());


  /**
   * Constructor que crea el objeto Data Access Object.
   *
   * @param _conexion Objeto conexión.
   */
  public TrPaisDAO(Conexion _conexion) {
    // The connection may be null here. Every method checks it and fails with a TrException when it
    // is used.
    conexion = _conexion;
  }


  /**
   * Crea un país según el objeto recibido como parametro
   *
   * @param pais Objeto con datos sobre el país a insertar.
   * @return String Devuelve el código asociado al país creado.
   * @exception TrException
   */
  public String insertarPais(TrPais pais) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion(); //Obtenemos la conexión
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "insertarPais(TrPais)";
    if ( log.isInfoEnabled() ){
      log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("pais : ").append(pais);
      log.info(sb.toString(),METHOD_NAME);
    }

    try{
      // The row key C_PAIS is supplied by the caller, not generated, so a duplicate code makes the
      // insert fail.
      StringBuffer query = new StringBuffer ("INSERT INTO GN_PAISES ");
      query.append("(C_PAIS, S_PAIS, ");
      query.append("D_PAIS) ");
      query.append("VALUES (?,?,?)");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setString(1,pais.getCODPAIS());
      pstmt.setString(2,pais.getNOMBRE());
      pstmt.setString(3,pais.getDESCRIPCION());

      if ( log.isDebugEnabled() ){
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }
      int r = pstmt.executeUpdate();
      pstmt.close();

      // The caller's own code is returned when a row was inserted, and null when the insert
      // affected no row.
      if (r>0) {
        if ( log.isDebugEnabled() ){
          log.debug("return " + pais.getCODPAIS(), METHOD_NAME);
        }
        return pais.getCODPAIS();
      } else {
        if ( log.isDebugEnabled() ){
          log.debug("return null", METHOD_NAME);
        }
        return null;
      }
    }
    catch (Exception ex) {
      if ( log.isErrorEnabled() ){
        log.error(ex);
      }
      // Every failure is rethrown with only its message, and the full exception goes only to the
      // error log.
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * Actualiza los datos de un país según el objeto recibido como parámetro
   *
   * @param pais Objeto con datos sobre el país a modificar.
   * @return int Número de registros modificados.
   * @exception TrException
   */
  public int modificarPais(TrPais pais) throws TrException{

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }



    Connection conn = conexion.getConexion(); //Obtenemos la conexión
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "modificarPais(TrPais)";
    if ( log.isInfoEnabled() ){
      log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("pais : ").append(pais);
      log.info(sb.toString(),METHOD_NAME);
    }

    try{
      StringBuffer query = new StringBuffer ("UPDATE GN_PAISES  ");
      // C_PAIS is not in the SET list, so this method cannot change a country's code. It only
      // selects the row to update.
      query.append("SET S_PAIS = ?, ");
      query.append("D_PAIS = ? ");
      query.append("WHERE C_PAIS = ?");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());


      // The bind order must follow the statement: name first, description second, and the code
      // last because it belongs to the WHERE clause.
      pstmt.setString(1,pais.getNOMBRE());
      pstmt.setString(2,pais.getDESCRIPCION());
      pstmt.setString(3,pais.getCODPAIS());


      if ( log.isDebugEnabled() ){
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }
      int r = pstmt.executeUpdate();
      pstmt.close();

      // The return value is the number of updated rows. It is 0 when no country has the given
      // code.
      return r;
    }
    catch (Exception ex) {
      if ( log.isErrorEnabled() ){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Elimina los datos de un país.
   *
   * @param codPais Código del país a eliminar.
   * @return int Número de registros eliminados.
   * @exception TrException
   */
  public int eliminarPais(String codPais) throws TrException{


    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion(); //Obtenemos la conexión
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "eliminarPais(String)";
    if ( log.isInfoEnabled() ){
      log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("codPais : ").append(codPais);
      log.info(sb.toString(),METHOD_NAME);
    }

    try{
      StringBuffer query = new StringBuffer ("DELETE FROM GN_PAISES ");
      query.append("WHERE C_PAIS = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setString(1,codPais);

      if ( log.isDebugEnabled() ){
       log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }
      // The return value is the number of deleted rows. It is 0 when the code does not exist.
      int r = pstmt.executeUpdate();
      pstmt.close();
      return r;
    }
    catch (Exception ex) {
      if ( log.isErrorEnabled() ){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * Lista los paises con sus datos asociados.
   *
   * @param codPais Identificador del país.
   * @param where Clausula Where.
   * @param orderBy Clausula OrderBy.
   * @return TrPais[] Array con la lista de los paises.
   * @exception TrException
   */
  public TrPais[] obtenerPais(String codPais, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion(); //Obtenemos la conexión
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrPais[] arrayPais = null;

    final String METHOD_NAME = "obtenerPais(String, ClausulaWhere, ClausulaOrderBy)";
    if ( log.isInfoEnabled() ){
      log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("codPais : ").append(codPais);
      log.info(sb.toString(),METHOD_NAME);
    }

    try {
      strWhere = GeneradorWhere.generarWhere(where);
      if ( log.isDebugEnabled() ){
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
      }
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if ( log.isDebugEnabled() ){
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
      }

      StringBuffer query = new StringBuffer("SELECT C_PAIS, ");
      query.append("S_PAIS, ");
      query.append("D_PAIS ");
      query.append("FROM GN_PAISES ");
      query.append(strWhere);
      // A non-empty strWhere already opens the WHERE clause, so the code filter is chained with
      // AND. Otherwise the filter itself opens the clause.
      query.append((strWhere.equals("")?" WHERE ":" AND "));
      // A null codPais disables this filter and lists every country that the optional where clause
      // allows.
      query.append("(C_PAIS = ? OR ? IS NULL) ");
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // The same code is bound to both placeholders of the "C_PAIS = ? OR ? IS NULL" pattern.
      pstmt.setString(1,codPais);
      pstmt.setString(2,codPais);
      if ( log.isDebugEnabled() ){
        log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      }
      rs = pstmt.executeQuery();
      TrPais pais;
      while (rs.next()) {
        pais = new TrPais();
        pais.setCODPAIS(rs.getString("C_PAIS"));
        pais.setNOMBRE(rs.getString("S_PAIS"));
        pais.setDESCRIPCION(rs.getString("D_PAIS"));

        lst.add(pais);
      }
      rs.close();
      pstmt.close();

      // The array is sized to the list, so no matching countries gives an empty array, never null.
      arrayPais = new TrPais[lst.size()];
      arrayPais = (TrPais[])lst.toArray(arrayPais);
    }
    catch (Exception ex) {
      if ( log.isErrorEnabled() ){
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    return arrayPais;
  }

}
