/*
 * Data access for the TR_PLANTILLAS table over a Conexion handed in at construction and shared by
 * every call. Each method checks that the connection exists, builds its SQL in a StringBuffer,
 * binds values through a PreparedStatement made by TrUtil, runs it and closes the statement
 * through RecursosBDUtil in a finally block. Inserts take their key from the TR_S_PLAN sequence,
 * and updates and deletes return the affected row count. The two lookups build TrPlantilla
 * objects, each with a TrSistema, from the rows found. Any failure is logged and rethrown as a
 * TrException that carries only the original message.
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
import ralreria.bd.trapi.tpo.TrPlantilla;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Este objeto implementa el acceso a la tabla de la BD
 * correspondiente.
 * 
 */
public final class TrPlantillaDAO implements Serializable
{
  /**
   * Conexion a la BD.
   */
  private Conexion conexion = null;

  /**
   * Log con el nombre de esta clase.
   */
  private Log log = new Log(getClass().getName());

  /**
   * Constructor
   */
  public TrPlantillaDAO(Conexion _conexion)
  {
    // The connection is kept as given and every method rejects a null one with a TrException
    // before touching the database, so a DAO built with null fails only when first used.
    conexion = _conexion;
  }


  /**
   * Inserta en la BD
   * 
   * @param plantilla 
   * @returns Clave de la nueva plantilla insertada
   */
  public TpoPK insertarPlantilla(TrPlantilla plantilla) throws TrException
  {
    // The same null-connection guard opens every public method here.
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // Starts at zero so that a failed insert can hand back a key of zero instead of a sequence
    // value.
    TpoPK idPlant = new TpoPK(BigDecimal.valueOf( 0 ));

    String METHOD_NAME = "insertarPlantilla(TrPlantilla)";
    if (log.isInfoEnabled())
    {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("plantilla : ").append(plantilla);
      log.info(sb.toString(), METHOD_NAME);
    }
    try
    {
      // The key is taken from the sequence before the INSERT runs, so a number is used up even if
      // the insert later affects no rows.
      idPlant.setPkVal(conexion.obtenerValorSecuencia("TR_S_PLAN"));
      if (log.isDebugEnabled())
      {
        log.debug(
            "Después de ejecutar conexion.obtenerValorSecuencia(\"" + "TR_S_PLAN" + "\")",
            METHOD_NAME);
        log.debug("Valor de la secuencia: " + idPlant, METHOD_NAME);
      }
      StringBuffer query = new StringBuffer("INSERT INTO TR_PLANTILLAS ");
      query.append("(X_PLAN, C_NOMBRE, D_DESCRIPCION, ");
      query.append("T_NOMB_INFORME, STMA_X_STMA) ");
      query.append("VALUES (?,?,?,?,?)");
      // The debug flag is passed on so that, with debug logging on, the statement can be cast to
      // LoggableStatement below to print the SQL with its bound values; that cast needs this
      // statement to be a LoggableStatement whenever debug is on.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1, idPlant.getPkVal());
      pstmt.setString(2, plantilla.getNOMBRE());
      pstmt.setString(3, plantilla.getDESCRIPCION());
      pstmt.setString(4, plantilla.getNOMBINFORME());
      // Reads the key through the template's TrSistema, so the template must have a system with a
      // key set, or the resulting exception becomes a TrException.
      pstmt.setBigDecimal(5, plantilla.getSTMA().getREFSTMA().getPkVal());
      if (log.isDebugEnabled())
      {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
      int n = pstmt.executeUpdate();
      pstmt.close();

      // Only a positive row count counts as success: the new key is then stored on the passed
      // template too, so the caller's object matches the inserted row.
      if (n > 0)
      {
        if (log.isDebugEnabled())
        {
          log.debug("return " + idPlant, METHOD_NAME);
        }
        plantilla.setREFPLANTILLA(idPlant);
        return idPlant;
      }

      // With no row inserted the key is reset to zero, so callers can test for zero, for example a
      // count of 0 returns a key of 0 and leaves the template's own key untouched.
      idPlant.setPkVal(BigDecimal.valueOf( 0 ));
    }
    catch (Exception ex)
    {
      if (log.isErrorEnabled())
      {
        log.error(ex);
      }
      // Every exception, SQL or runtime, leaves as a TrException holding only its message; the
      // stack trace goes only to the error log, when that level is on.
      throw new TrException(ex.getMessage());
    }
    finally
    {
      // No result set is opened here, so only the statement is passed for closing.
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    if (log.isDebugEnabled())
    {
      log.debug("return " + idPlant, METHOD_NAME);
    }
    return idPlant;
  }


  /**
   * Modifica en la BD
   * 
   * @param plantilla Plantilla a modificar
   */
  public int modificarPlantilla(TrPlantilla plantilla) throws TrException
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    String METHOD_NAME = "modificarPlantilla(TrPlantilla)";
    if (log.isInfoEnabled())
    {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("plantilla : ").append(plantilla);
      log.info(sb.toString(), METHOD_NAME);
    }
    try
    {
      StringBuffer query = new StringBuffer("UPDATE TR_PLANTILLAS ");
      query.append("SET  C_NOMBRE = ?, ");
      query.append("D_DESCRIPCION = ?, ");
      query.append("T_NOMB_INFORME = ?, ");
      // All four data columns are overwritten, so fields left null on the template are written as
      // null, not skipped.
      query.append("STMA_X_STMA = ? ");
      query.append("WHERE  X_PLAN  = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setString(1, plantilla.getNOMBRE());
      pstmt.setString(2, plantilla.getDESCRIPCION());
      pstmt.setString(3, plantilla.getNOMBINFORME());
      pstmt.setBigDecimal(4, plantilla.getSTMA().getREFSTMA().getPkVal());
      // The row is picked by the template's own key, so the template must come from a lookup or a
      // successful insert.
      pstmt.setBigDecimal(5, plantilla.getREFPLANTILLA().getPkVal());
      if (log.isDebugEnabled())
      {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
      int n = pstmt.executeUpdate();
      pstmt.close();

      // Returns the affected row count: 0 when no template has that key, 1 for a normal update.
      return n;
    }
    catch (Exception ex)
    {
      if (log.isErrorEnabled())
      {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * Elimina de la BD
   * 
   * @param idPlant Plantilla a eliminar
   */
  public int eliminarPlantilla(TpoPK idPlant) throws TrException
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    String METHOD_NAME = "eliminarPlantilla(TpoPK)";
    if (log.isInfoEnabled())
    {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idPlant : ").append(idPlant);
      log.info(sb.toString(), METHOD_NAME);
    }
    try
    {
      StringBuffer query = new StringBuffer("DELETE FROM TR_PLANTILLAS ");
      query.append("WHERE X_PLAN = ?");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // Binds the key value as given; returns 0 when no row has that key.
      pstmt.setBigDecimal(1, idPlant.getPkVal());
      if (log.isDebugEnabled())
      {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
      int n = pstmt.executeUpdate();
      pstmt.close();
      return n;
    }
    catch (Exception ex)
    {
      if (log.isErrorEnabled())
      {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }


  /**
   * Obtiene una plantilla concreta o todas.
   * 
   * @param wcs Cláusula Where
   * @param occ Cláusula Order By
   * @param idPlant Referencia a la plantilla (opcional: por defecto todas).
   * @return Un array con todas las plantillas correspondiente.
   */
  public TrPlantilla[] obtenerPlantilla (TpoPK idPlant, ClausulaWhere wcs, 
      ClausulaOrderBy occ) throws TrException
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrPlantilla[] arrayPlant = null;

    // A null key is swapped for an empty TpoPK so the two key placeholders below always have an
    // object to read from.
    if (idPlant == null)
    {
      idPlant = new TpoPK();
    }

    String METHOD_NAME = "obtenerPlantilla(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled())
    {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idPlant : ").append(idPlant);
      log.info(sb.toString(), METHOD_NAME);
    }
    try
    {
      // The generated WHERE and ORDER BY text is pasted into the SQL as it stands, with no
      // placeholders of its own.
      strWhere = GeneradorWhere.generarWhere(wcs);
      if (log.isDebugEnabled())
      {
        log.debug("Después de ejecutar " + "GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      strOrderBy = GeneradorOrderBy.generarOrderBy(occ);
      if (log.isDebugEnabled())
      {
        log.debug("Después de ejecutar " + "GeneradorOrderBy.generarOrderBy(orderBy);",
            METHOD_NAME);
      }
      StringBuffer query = new StringBuffer("SELECT X_PLAN, ");
      query.append("C_NOMBRE, ");
      query.append("D_DESCRIPCION, ");
      query.append("T_NOMB_INFORME, ");
      query.append("STMA_X_STMA, ");
      query.append("X_STMA, ");
      query.append("C_SISTEMA, ");
      query.append("D_SISTEMA ");
      query.append("FROM TR_PLANTILLAS, ");
      // TR_PLANTILLAS and GN_SISTEMAS are joined by the condition added below, which fills in the
      // system code and description.
      query.append("GN_SISTEMAS ");

      query.append(strWhere);
      // A non-empty generated clause must already hold its own WHERE keyword, since only AND is
      // added after it; for an empty one this adds the WHERE.
      query.append( strWhere.equals("") ? " WHERE " : " AND " );
      // The same key is bound twice: when its value is null the IS NULL test is true and every
      // template passes, otherwise only the row with X_PLAN equal to the key does.
      query.append("(X_PLAN = ? OR ? IS NULL) AND ");
      // This join drops any template whose STMA_X_STMA has no matching X_STMA, so it returns
      // nothing for them.
      query.append("STMA_X_STMA = X_STMA ");
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1, idPlant.getPkVal());
      pstmt.setBigDecimal(2, idPlant.getPkVal());

      if (log.isDebugEnabled())
      {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
      rs = pstmt.executeQuery();
      // Each row yields a new template with a full TrSistema, in the order set by the ORDER BY
      // text, if any.
      while (rs.next())
      {
        TrPlantilla plant = new TrPlantilla();
        plant.setREFPLANTILLA(new TpoPK(rs.getBigDecimal("X_PLAN")));
        plant.setNOMBRE(rs.getString("C_NOMBRE"));
        plant.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
        plant.setNOMBINFORME(rs.getString("T_NOMB_INFORME"));
        TrSistema stma = new TrSistema();
        stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
        stma.setCODSTMA(rs.getString("C_SISTEMA"));
        stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
        plant.setSTMA(stma);
        lst.add(plant);
      }
      rs.close();
      pstmt.close();

      // The array is sized to the list, so it is empty, not null, when no rows match.
      arrayPlant = new TrPlantilla[lst.size()];
      arrayPlant = (TrPlantilla[]) lst.toArray(arrayPlant);
      return arrayPlant;
    }
    catch (Exception ex)
    {
      if (log.isErrorEnabled())
      {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally
    {
      // Closes both the statement and the result set on every path, including after an exception.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }


  /**
   * Obtención de las plantillas.
   * 
   * @param idPlant Referencia a la plantilla (opcional: por defecto todas).
   * @param wcs Cláusula Where
   * @param occ Cláusula Order By
   * @return Un array con todas las plantillas correspondiente.
   */
  public TrPlantilla[] obtenerPlantilla (TpoPK idPlant, TpoPK idDDP, 
      ClausulaWhere wcs, ClausulaOrderBy occ) throws TrException
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrPlantilla[] arrayPlant = null;

    String METHOD_NAME = "obtenerPlantilla(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled())
    {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idPlant : ").append(idPlant);
      log.info(sb.toString(), METHOD_NAME);
    }
    try
    {
      strWhere = GeneradorWhere.generarWhere(wcs);
      if (log.isDebugEnabled())
      {
        log.debug("Después de ejecutar " + "GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      strOrderBy = GeneradorOrderBy.generarOrderBy(occ);
      if (log.isDebugEnabled())
      {
        log.debug("Después de ejecutar " + "GeneradorOrderBy.generarOrderBy(orderBy);",
            METHOD_NAME);
      }
      // DISTINCT is needed because the joins give one row per matching document type, permitted
      // document and change link; without it a template could appear many times.
      StringBuffer query = new StringBuffer("SELECT DISTINCT");
      query.append(" TR_PLANTILLAS.X_PLAN");
      query.append(",TR_PLANTILLAS.C_NOMBRE");
      query.append(",TR_PLANTILLAS.D_DESCRIPCION");
      query.append(",TR_PLANTILLAS.STMA_X_STMA");
      query.append(",TR_PLANTILLAS.T_NOMB_INFORME");
      query.append(" FROM TR_PLANTILLAS");
      query.append(",TR_TIPOS_DOCUMENTOS");
      query.append(",TR_DOCUMENTOS_PERMITIDOS");
      query.append(",TR_DOCPER_X_TIPOS_EVOL");
      // As above, a non-empty generated WHERE must start with its own keyword, as only AND is
      // added after it.
      query.append(strWhere);
      query.append( strWhere.equals("") ? " WHERE " : " AND " );
      query.append(" TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO = TR_TIPOS_DOCUMENTOS.X_TIDO");
      query.append(" AND TR_TIPOS_DOCUMENTOS.PLAN_X_PLAN = TR_PLANTILLAS.X_PLAN");
      query.append(" AND TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_FASE");
      query.append(" AND TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO");
      // The document type must belong to the same system as the template, not just point at it.
      query.append(" AND TR_TIPOS_DOCUMENTOS.STMA_X_STMA = TR_PLANTILLAS.STMA_X_STMA");
      // Placeholders exist only for the keys that are not null, so their positions shift with the
      // inputs.
      if (idPlant != null) {
        query.append(" AND TR_PLANTILLAS.X_PLAN = ?");
      }
      if (idDDP != null) {
        query.append(" AND TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ?");
      }
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // The counter keeps the binding in step with the placeholders: for example, with idPlant
      // null and idDDP set there is one placeholder, and idDDP is bound at index 1.
      int i = 1;
      if (idPlant != null) {
        pstmt.setBigDecimal(i++, idPlant.getPkVal());
      }
      if (idDDP != null) {
        pstmt.setBigDecimal(i++, idDDP.getPkVal());
      }
      if (log.isDebugEnabled())
      {
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      }
      rs = pstmt.executeQuery();
      while (rs.next())
      {
        TrPlantilla plant = new TrPlantilla();
        plant.setREFPLANTILLA(new TpoPK(rs.getBigDecimal("X_PLAN")));
        plant.setNOMBRE(rs.getString("C_NOMBRE"));
        plant.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
        plant.setNOMBINFORME(rs.getString("T_NOMB_INFORME"));
        // Only the system key is selected, so this TrSistema has no code or description, unlike
        // the results of the other lookup.
        TrSistema stma = new TrSistema();
        stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
        plant.setSTMA(stma);
        lst.add(plant);
      }
      rs.close();
      pstmt.close();

      arrayPlant = new TrPlantilla[lst.size()];
      arrayPlant = (TrPlantilla[]) lst.toArray(arrayPlant);
      return arrayPlant;
    }
    catch (Exception ex)
    {
      if (log.isErrorEnabled())
      {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
}
