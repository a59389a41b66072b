/*
 * Reads and writes rows of the TR_DOCPEREVOL_X_PERFILES table, whose five columns V_PERMISO,
 * PEUS_X_PEUS, DXTE_X_TIDO, DXTE_X_FASE and DXTE_X_TIEV hold the permission and four key
 * references of a TrDocumentoPermitidoPerfil. Each operation takes a java.sql.Connection from the
 * Conexion given at construction and builds its SQL in a StringBuffer. It binds values through a
 * statement from TrUtil.createPreparedStatement and turns any exception into a TrException built
 * from the message. Insert echoes the stored keys back through mutable output holders. Delete
 * narrows its match by whichever optional keys are set, and the query combines a caller-supplied
 * where clause with null-tolerant key filters.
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
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoPerfil;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrDocumentoPermitidoPerfilDAO  implements Serializable
{
  /**
   * Source of the JDBC connection; each operation throws TrException before touching the database
   * when it is null.
   */
  private Conexion conexion = null;
  private Log log = null;

  public TrDocumentoPermitidoPerfilDAO(Conexion _conexion)
  {
    // The logger is named after the runtime class, and its info and debug levels decide whether
    // parameters, generated SQL and returned keys are logged.
    log = new Log(getClass().getName());
    this.conexion = _conexion;
  }

 /**
  *  Procedimiento para insertar una instancia de TrDocumentoPermitidoPerfil. En los parámetros de salida se añadiran las claves del objeto insertado.
  *
  * @param doc instancia de TrDocumentoPermitidoPerfil que se insertara en la BBDD
  * @param permiso clave 1 del objeto insertado
  * @param idPerUs clave 2 del objeto insertado
  * @param idTipDoc clave 3 del objeto insertado
  * @param idFase clave 4 del objeto insertado
  * @param idDefProc clave 5 del objeto insertado
  * @exception TrException En el caso de que la conexión sea null, o se produzca una excepción
  */
  public void insertarDocumentoPermitidoPerfil(TrDocumentoPermitidoPerfil doc, TpoString permiso, TpoPK idPerUs, TpoPK idTipDoc, TpoPK idFase, TpoPK idDefProc) throws TrException
  {
    if (this.conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection conn = this.conexion.getConexion();
    PreparedStatement pstmt = null;

    // The output holders are cleared first, so if the insert writes no row or throws, callers see
    // a null permission and zero keys rather than stale values.
    permiso.setStrVal(null);
    idPerUs.setPkVal(BigDecimal.valueOf(0));
    idTipDoc.setPkVal(BigDecimal.valueOf(0));
    idFase.setPkVal(BigDecimal.valueOf(0));
    idDefProc.setPkVal(BigDecimal.valueOf(0));

    final String METHOD_NAME = "insertarDocumentoPermitidoPerfil(TrBloquePermitidoPerfil, TpoString, TpoPK, TpoPK, TpoPK, TpoPK)";
    if (log.isInfoEnabled())
    {
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      // Se muestran los parámetros
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("doc : ").append(doc);
      log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
      StringBuffer query = new StringBuffer("INSERT INTO TR_DOCPEREVOL_X_PERFILES ");
      query.append("(V_PERMISO, PEUS_X_PEUS, DXTE_X_TIDO, ");
      query.append("DXTE_X_FASE, DXTE_X_TIEV) ");
      query.append("VALUES (?,?,?,?,?)");

      // The debug flag is passed in, and when it is on the statement is later cast to
      // LoggableStatement, so the helper must return that type whenever debug logging is enabled.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // Bind order must match the column list above. doc and each reference reached from it are
      // dereferenced without checks, so all must be non-null.
      pstmt.setString(1, TrUtil.comprobarNulo(doc.getPERMISO(), "T") );
      pstmt.setBigDecimal(2, doc.getPERFILUSU().getREFPERFILUSU().getPkVal() );
      pstmt.setBigDecimal(3, doc.getREFTIPODOC().getPkVal() );
      pstmt.setBigDecimal(4, doc.getREFFASE().getPkVal() );
      pstmt.setBigDecimal(5, doc.getREFDEFPROC().getPkVal() );
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      // executeUpdate returns the affected row count. The statement is closed here and handed
      // again to cerrarRecursos in the finally block, which also runs on failure.
      int n = pstmt.executeUpdate();
      pstmt.close();

      // Only when a row was written are the holders filled, from the same values that were bound,
      // so they mirror the inserted key.
      if(n > 0)
      {
          // This copies the permission bound to the first placeholder, defaulted as in the insert.
          permiso.setStrVal(TrUtil.comprobarNulo(doc.getPERMISO(), "T"));
          idPerUs.setPkVal(doc.getPERFILUSU().getREFPERFILUSU().getPkVal());
          idTipDoc.setPkVal(doc.getREFTIPODOC().getPkVal());
          idFase.setPkVal(doc.getREFFASE().getPkVal());
          idDefProc.setPkVal(doc.getREFDEFPROC().getPkVal());
      }
    }
    catch(Exception ex)
    {
      // Any failure, including a null reference inside doc, is logged and rethrown as a
      // TrException built from the message alone.
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    // The returned keys are logged only at debug level, after the statement has been released.
    if (log.isDebugEnabled())
    {
      StringBuffer strOut = new StringBuffer("return ");
      strOut.append("idPerUs : ").append(idPerUs);
      strOut.append(" idDefProc : ").append(idDefProc);
      strOut.append(" idFase : ").append(idFase);
      strOut.append(" idTipDoc : ").append(idTipDoc);
      strOut.append(" permiso : ").append(permiso);
      log.debug(strOut.toString());
    }
  }

 /**
  *  Procedimiento para eliminar uno o varios objetos TrDocumentoPermitidoPerfil que coincidan con los datos aportados.
  *
  * @param permiso clave 1
  * @param idPerUs clave 2
  * @param idTipDoc clave 3
  * @param idFase clave 4
  * @param idDefProc clave 5
  * @return número de filas borradas
  * @exception TrException En el caso de que la conexión sea null, o se produzca una excepción
  */
  public int eliminarDocumentoPermitidoPerfil(String permiso, TpoPK idPerUs, TpoPK idTipDoc, TpoPK idFase, TpoPK idDefProc) throws TrException
  {
    if (this.conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection conn = this.conexion.getConexion();
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "eliminarDocumentoPermitidoPerfil(String, TpoPK, TpoPK, TpoPK, TpoPK)";
    if (log.isInfoEnabled())
    {
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      // Se muestran los parámetros
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idPerUs : ").append(idPerUs);
      sb.append(" idDefProc : ").append(idDefProc);
      sb.append(" idFase : ").append(idFase);
      sb.append(" idTipDoc : ").append(idTipDoc);
      sb.append(" permiso : ").append(permiso);
      log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
      StringBuffer query = new StringBuffer("DELETE FROM TR_DOCPEREVOL_X_PERFILES ");
       // DXTE_X_TIEV is always part of the condition, and idDefProc is read without a null check,
       // so it must be supplied. The other filters are appended only when their values are
       // present.
       query.append("WHERE DXTE_X_TIEV = ? ");
      if(idPerUs != null && idPerUs.getPkVal() != null)
         query.append("AND PEUS_X_PEUS = ? ");
      if(idTipDoc != null && idTipDoc.getPkVal() != null)
         query.append("AND DXTE_X_TIDO = ? ");
      if(idFase != null && idFase.getPkVal() != null)
         query.append("AND DXTE_X_FASE = ? ");
      if(permiso != null)
         query.append("AND  V_PERMISO = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // The counter keeps placeholder positions in step with the conditional clauses above, which
      // must stay in the same order. For example, with idPerUs and idFase set, idTipDoc null and
      // permiso "r", there are four placeholders, bound as process, profile, phase and "R".
      int i = 1;
      pstmt.setBigDecimal(i++, idDefProc.getPkVal());
      if(idPerUs != null && idPerUs.getPkVal() != null)
         pstmt.setBigDecimal(i++, idPerUs.getPkVal() );
      if(idTipDoc != null && idTipDoc.getPkVal() != null)
         pstmt.setBigDecimal(i++, idTipDoc.getPkVal() );
      if(idFase != null && idFase.getPkVal() != null)
         pstmt.setBigDecimal(i++, idFase.getPkVal() );
      // The permission is bound upper-cased, so an argument such as "r" is compared as "R".
      if(permiso != null)
         pstmt.setString(i++, permiso.toUpperCase() );
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      // The affected row count is returned, and zero means nothing matched.
      int resultado = pstmt.executeUpdate();
      pstmt.close();
      return resultado;
    }
    catch(Exception ex)
    {
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

 /**
  *  Procedimiento para obtener uno o varios objetos TrDocumentoPermitidoPerfil que coincidan con los datos aportados.
  *
  * @param permiso clave 1
  * @param idPerUs clave 2
  * @param idTipDoc clave 3
  * @param idFase clave 4
  * @param idDefProc clave 5
  * @return los objetos (TrDocumentoPermitidoPerfil) obtenidos
  * @exception TrException En el caso de que la conexión sea null, o se produzca una excepción
  */
  public TrDocumentoPermitidoPerfil[] obtenerDocumentoPermitidoPerfil(String permiso, TpoPK idPerUs, TpoPK idTipDoc, TpoPK idFase, TpoPK idDefProc, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
  {
    if (this.conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection conn = this.conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    ArrayList lst= new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrDocumentoPermitidoPerfil [] arrayDoc = null;

    // Absent keys are replaced by fresh TpoPK holders, so getPkVal can be called on each of them
    // in the binds below.
    if(idPerUs==null)
         idPerUs= new TpoPK();
    if(idTipDoc==null)
         idTipDoc= new TpoPK();
    if(idFase==null)
         idFase= new TpoPK();
    if(idDefProc==null)
         idDefProc= new TpoPK();

    final String METHOD_NAME = "obtenerDocumentoPermitidoPerfil(String, TpoPK, TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled())
    {
      log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
      // Se muestran los parámetros
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idPerUs : ").append(idPerUs);
      sb.append(" idDefProc : ").append(idDefProc);
      sb.append(" idFase : ").append(idFase);
      sb.append(" idTipDoc : ").append(idTipDoc);
      sb.append(" permiso : ").append(permiso);
      log.info(sb.toString(), METHOD_NAME);
    }

    try
    {
      // The text from both generators is spliced into the SQL unchanged.
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled())
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled())
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

      StringBuffer query = new StringBuffer("SELECT  V_PERMISO, ");
      query.append("PEUS_X_PEUS, ");
      query.append("DXTE_X_TIDO, ");
      query.append("DXTE_X_FASE, ");
      query.append("DXTE_X_TIEV ");
      query.append("FROM TR_DOCPEREVOL_X_PERFILES ");
      query.append(strWhere);
      // AND is added after any non-empty generated clause, so generarWhere's text must already
      // begin its own WHERE. With an empty one, this line opens the clause.
      query.append( (strWhere.equals("")) ? " WHERE " :" AND " );
      // Each filter takes the same value twice. Bound to 5, "(DXTE_X_TIDO = ? OR ? IS NULL)" keeps
      // only rows with 5, while a null makes the second test true and leaves the column
      // unfiltered.
      query.append("(V_PERMISO = ? OR ? IS NULL) ");
      query.append("AND (PEUS_X_PEUS = ? OR ? IS NULL) ");
      query.append("AND (DXTE_X_TIDO = ? OR ? IS NULL)  ");
      query.append("AND (DXTE_X_FASE = ? OR ? IS NULL)  ");
      query.append("AND (DXTE_X_TIEV = ? OR ? IS NULL) ");
      query.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // Binding follows the five filters, two positions each: permission at 1 and 2, profile at 3
      // and 4, document type at 5 and 6, phase at 7 and 8, and process definition at 9 and 10. A
      // null permission stays null, and any other is upper-cased.
      pstmt.setString(1, (permiso==null)?permiso:permiso.toUpperCase() );
      pstmt.setString(2, (permiso==null)?permiso:permiso.toUpperCase() );
      pstmt.setBigDecimal(3, idPerUs.getPkVal() );
      pstmt.setBigDecimal(4, idPerUs.getPkVal() );
      pstmt.setBigDecimal(5, idTipDoc.getPkVal() );
      pstmt.setBigDecimal(6, idTipDoc.getPkVal() );
      pstmt.setBigDecimal(7, idFase.getPkVal() );
      pstmt.setBigDecimal(8, idFase.getPkVal() );
      pstmt.setBigDecimal(9, idDefProc.getPkVal() );
      pstmt.setBigDecimal(10, idDefProc.getPkVal() );

      if (log.isDebugEnabled())
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      rs = pstmt.executeQuery();
      while (rs.next())
      {
        // Each row becomes a new object, and its key columns are wrapped in new TpoPK holders, so
        // a null column gives a holder built from null rather than a null reference.
        TrDocumentoPermitidoPerfil doc = new TrDocumentoPermitidoPerfil();
        doc.setPERMISO( rs.getString("V_PERMISO"));
        doc.setREFPERFILUSU( new TpoPK(rs.getBigDecimal("PEUS_X_PEUS")));
        doc.setREFTIPODOC( new TpoPK(rs.getBigDecimal("DXTE_X_TIDO")));
        doc.setREFFASE( new TpoPK(rs.getBigDecimal("DXTE_X_FASE")));
        doc.setREFDEFPROC( new TpoPK(rs.getBigDecimal("DXTE_X_TIEV")));

       lst.add(doc);
      }
      rs.close();
      pstmt.close();

      // toArray fills the presized typed array, so a query with no match returns an empty array,
      // never null.
      arrayDoc = new TrDocumentoPermitidoPerfil [lst.size()];
      arrayDoc = (TrDocumentoPermitidoPerfil[]) lst.toArray(arrayDoc);
      return arrayDoc;
    }
    catch(Exception ex)
    {
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      // On every exit, both the statement and the result set are handed to cerrarRecursos,
      // including after the explicit closes on success.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
}//class
