/*
 * Inserts, updates, deletes and selects GN_MUNICIPIOS rows as TrMunicipio objects, each through
 * its own prepared statement on the JDBC Connection taken from a shared Conexion. Every method
 * first checks that the Conexion is present, logs its inputs and binds values by position. On
 * failure it logs the cause and throws a TrException that carries only the original message. Rows
 * are keyed by the pair of municipality code and province code, so update and delete need both
 * codes. Nothing here commits or closes the Connection; only statements and result sets are
 * released.
 */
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
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.trapiui.tpo.TrMunicipio;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrMunicipioDAO implements Serializable {

  /**
   * Shared by all methods and may be null, in which case each method throws before touching the
   * database.
   */
  private Conexion conexion = null;
  private Log log = new Log(this.getClass().getName());

  public TrMunicipioDAO(Conexion _conexion) {
    this.conexion = _conexion;
  }

  public void insertarMunicipio(TrMunicipio municipio, TpoString codMuni, TpoString codProv)
      throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    StringBuffer strOut = null;
    // The two holders are cleared first, so they carry values only when a row was actually
    // inserted; after a failed or zero-row insert the caller sees nulls.
    codMuni.setStrVal(null);
    codProv.setStrVal(null);


    final String METHOD_NAME = "insertarMunicipio(TrMunicipio, TpoString, TpoString)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      strOut = new StringBuffer("Parámetros :: ");
      strOut.append("municipio : ").append(municipio);
      log.info(strOut.toString(), METHOD_NAME);
    }

    try {

      StringBuffer dml = new StringBuffer("INSERT INTO GN_MUNICIPIOS ");
      dml.append("(C_MUNICIPIO, PROV_C_PROVINCIA, ");
      dml.append("S_MUNICIPIO, D_MUNICIPIO) ");
      dml.append("VALUES (?,?,?,?)");

      pstmt = TrUtil.createPreparedStatement(conn, dml, log.isDebugEnabled());

      pstmt.setString(1, municipio.getCODMUNICIPIO());
      // The municipio must carry a province object; a null province causes a NullPointerException,
      // which the catch below rethrows as TrException.
      pstmt.setString(2, municipio.getPROVINCIA().getCODPROVINCIA());
      pstmt.setString(3, municipio.getNOMBRE());
      pstmt.setString(4, municipio.getDESCRIPCION());

      // The cast is guarded by the same debug flag that was passed in when the statement was
      // created.
      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int rowCount = pstmt.executeUpdate();
      // Closed here on the normal path; the finally block also hands it to cerrarRecursos, so it
      // is released on the exception path as well.
      pstmt.close();

      // rowCount is the number of rows inserted, and only a positive count fills the output
      // holders.
      if (rowCount > 0) {
        //Obtenemos los campos clave generados por la aplicación ('codMuni' y 'codProv')
        codMuni.setStrVal(municipio.getCODMUNICIPIO());
        codProv.setStrVal(municipio.getPROVINCIA().getCODPROVINCIA());
      }

    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    // Reached only after a successful statement, since the catch always rethrows.
    if (log.isDebugEnabled()) {
      strOut = new StringBuffer("return ");
      strOut.append("codMuni : ").append(codMuni);
      strOut.append(" codProv : ").append(codProv);
      log.debug(strOut.toString());
    }
  }


  /**
   * Changes only the name and description; the row is found by municipality code plus province
   * code, so those two values cannot be changed through this method. Returns the number of rows
   * updated, or 0 when no row has that key pair.
   */
  public int modificarMunicipio(TrMunicipio municipio)
      throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    StringBuffer strOut = null;

    final String METHOD_NAME = "modificarMunicipio(TrMunicipio)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      strOut = new StringBuffer("Parámetros :: ");
      strOut.append("municipio : ").append(municipio);
      log.info(strOut.toString(), METHOD_NAME);
    }

    try {

      StringBuffer dml = new StringBuffer("UPDATE GN_MUNICIPIOS  ");
      dml.append("SET S_MUNICIPIO = ?, ");
      dml.append("D_MUNICIPIO = ? ");
      dml.append("WHERE C_MUNICIPIO = ? ");
      dml.append("AND PROV_C_PROVINCIA = ? ");

      pstmt = TrUtil.createPreparedStatement(conn, dml, log.isDebugEnabled());

      pstmt.setString(1, municipio.getNOMBRE());
      pstmt.setString(2, municipio.getDESCRIPCION());
      pstmt.setString(3, municipio.getCODMUNICIPIO());
      pstmt.setString(4, municipio.getPROVINCIA().getCODPROVINCIA());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int rowCount = pstmt.executeUpdate();
      pstmt.close();

      return rowCount;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * Deletes the row matching both codes and returns the deleted count, or 0 if none matched; a
   * null code never satisfies the SQL equality, so nothing is deleted.
   */
  public int eliminarMunicipio(String codMuni, String codProv)
      throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    StringBuffer strOut = null;

    final String METHOD_NAME = "eliminarMunicipio(String, String)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      strOut = new StringBuffer("Parámetros :: ");
      strOut.append("codMuni : ").append(codMuni);
      strOut.append("codProv : ").append(codProv);
      log.info(strOut.toString(), METHOD_NAME);
    }

    try {

      StringBuffer dml = new StringBuffer("DELETE FROM GN_MUNICIPIOS ");
      dml.append("WHERE C_MUNICIPIO = ? ");
      dml.append("AND PROV_C_PROVINCIA = ? ");

      pstmt = TrUtil.createPreparedStatement(conn, dml, log.isDebugEnabled());

      pstmt.setString(1, codMuni);
      pstmt.setString(2, codProv);

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int rowCount = pstmt.executeUpdate();
      pstmt.close();

      return rowCount;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

  }


  /**
   * Returns the municipios that pass the optional generated where clause and both code filters,
   * sorted by the optional order clause; an empty result gives a zero-length array, not null.
   */
  public TrMunicipio[] obtenerMunicipio(String codMuni, String codProv, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    StringBuffer strOut = null;
    String strWhere = "";
    String strOrderBy = "";
    TrMunicipio [] arrayMuni = (TrMunicipio []) null;

    final String METHOD_NAME = "obtenerMunicipio(String, String, ClausulaWhere, ClausulaOrderBy)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      strOut = new StringBuffer("Parámetros :: ");
      strOut.append("codMuni : ").append(codMuni);
      strOut.append("codProv : ").append(codProv);
      log.info(strOut.toString(), METHOD_NAME);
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

      StringBuffer dml = new StringBuffer("SELECT C_MUNICIPIO, ");
      dml.append("PROV_C_PROVINCIA, ");
      dml.append("S_MUNICIPIO, ");
      dml.append("D_MUNICIPIO ");
      dml.append("FROM GN_MUNICIPIOS ");
      dml.append(strWhere);
      // A non-empty generated clause is followed by AND, so it is expected to begin with its own
      // WHERE; when it is empty, WHERE is added here.
      dml.append((strWhere.equals("") ? " WHERE " : " AND "));
      // Each code is bound twice so that a null code makes its condition true: codMuni null with
      // codProv 28 lists every municipio of province 28, and both null lists every row that passes
      // strWhere.
      dml.append(" (C_MUNICIPIO = ? OR ? IS NULL) ");
      dml.append("AND (PROV_C_PROVINCIA = ? OR ? IS NULL)  ");
      dml.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn, dml, log.isDebugEnabled());

      pstmt.setString(1, codMuni);
      pstmt.setString(2, codMuni);
      pstmt.setString(3, codProv);
      pstmt.setString(4, codProv);

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      rs = pstmt.executeQuery();

      while (rs.next()) {

        TrMunicipio muni = new TrMunicipio();


        muni.setCODMUNICIPIO(rs.getString("C_MUNICIPIO"));
        // Only PROV_C_PROVINCIA is selected, so each result holds just the province code.
        muni.setCODPROVINCIA(rs.getString("PROV_C_PROVINCIA"));
        muni.setNOMBRE(rs.getString("S_MUNICIPIO"));
        muni.setDESCRIPCION(rs.getString("D_MUNICIPIO"));

        lst.add(muni);
      }

      rs.close();
      pstmt.close();

      // toArray fills the presized array, which gives a typed TrMunicipio array of exactly
      // lst.size() elements.
      arrayMuni = new TrMunicipio [lst.size()];
      arrayMuni = (TrMunicipio []) lst.toArray(arrayMuni);

      return arrayMuni;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      // The result set is passed along with the statement, so both are released if reading fails
      // part-way.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

}
