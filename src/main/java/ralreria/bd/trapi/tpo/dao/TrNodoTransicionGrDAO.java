/*
 * Manages TR_NODOSTRAN_GR rows: nodes with x and y coordinates and an order number, each belonging
 * to one graphical transition referenced by TRAG_X_TRAG. New node keys come from the database
 * sequence TR_S_NOTG and are written back onto the node object. modificarNodoTransicionGr later
 * finds the row through that REFNODOTRANGR key. Nodes can be deleted one at a time by key or all
 * together for one transition, and read back with an optional key filter plus generated where and
 * order clauses. Each call checks the shared Conexion, uses its own prepared statement and wraps
 * any failure in a TrException.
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
import ralreria.bd.trapi.tpo.TrNodoTransicionGr;
import ralreria.bd.trapi.tpo.TrTransicionGr;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrNodoTransicionGrDAO implements Serializable
{

  /**
   * Caller-supplied wrapper shared by every method; if it is null, each call throws before any SQL
   * is built, and no method commits or closes the underlying Connection.
   */
  private Conexion conexion = null;
  private Log log = new Log(this.getClass().getName());


  public TrNodoTransicionGrDAO(Conexion _conexion)
  {
    this.conexion = _conexion;
  }

  public TpoPK insertarNodoTransicionGr(TrNodoTransicionGr nodoTranGr) throws TrException
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    StringBuffer strOut = null;
    // Starts at zero, which is also what the caller gets back if the insert affects no rows.
    TpoPK idNodo = new TpoPK(BigDecimal.valueOf(0));

    final String METHOD_NAME = "insertarNodoTransicionGr(TrNodoTransicionGr)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      strOut = new StringBuffer("Parámetros :: ");
      strOut.append("nodoTranGr : ").append(nodoTranGr);
      log.info(strOut.toString(), METHOD_NAME);
    }

    try
    {
      // The key is read from the TR_S_NOTG sequence before the insert and bound as X_NOTG, so the
      // node id is known without reading it back from the table.
      idNodo.setPkVal(conexion.obtenerValorSecuencia("TR_S_NOTG"));
      if(log.isDebugEnabled()) {
        log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_NOTG\")", METHOD_NAME);
        log.debug("Valor de la secuencia: " + idNodo, METHOD_NAME);
      }

      StringBuffer dml = new StringBuffer("INSERT INTO TR_NODOSTRAN_GR "); 
      dml.append("(X_NOTG,N_X,N_Y,N_ORDEN,TRAG_X_TRAG) ");
      dml.append("VALUES (?,?,?,?,?)");

      pstmt = TrUtil.createPreparedStatement(conn,dml,log.isDebugEnabled());

      pstmt.setBigDecimal(1,idNodo.getPkVal());
      // intValue on each coordinate and on the order requires them to be non-null, and the
      // transition must already hold its key in REFTRANSGR because that becomes TRAG_X_TRAG; a
      // null anywhere in that chain ends as a TrException.
      pstmt.setInt(2,nodoTranGr.getX().intValue());
      pstmt.setInt(3, nodoTranGr.getY().intValue());
      pstmt.setInt(4, nodoTranGr.getORDEN().intValue());
      pstmt.setBigDecimal(5,nodoTranGr.getTRANSGR().getREFTRANSGR().getPkVal());

      if(log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int rowCount = pstmt.executeUpdate();
      pstmt.close();

      if(rowCount > 0)
      {
        if(log.isDebugEnabled()) {
          strOut = new StringBuffer("return ");
          strOut.append(idNodo);
          log.debug(strOut.toString(), METHOD_NAME);
        }
        // On success the new key is also stored on the input node, so the same object can go
        // straight to modificarNodoTransicionGr, which finds the row through it.
        nodoTranGr.setREFNODOTRANGR(idNodo);
        return idNodo;

      }
      else
      {
        // A zero-row insert discards the sequence value: the caller gets key 0, and the node is
        // given no new reference.
        idNodo.setPkVal(BigDecimal.valueOf(0));
      }


    }
    catch(Exception ex)
    {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    // Reached only on the zero-row path, because the success path logs and returns inside the try.
    if(log.isDebugEnabled()) {
      strOut = new StringBuffer("return ");
      strOut.append(idNodo);
      log.debug(strOut.toString(), METHOD_NAME);
    }

    return idNodo;
  }

  /**
   * Rewrites every non-key column, including the owning transition, in the row whose X_NOTG equals
   * the node's REFNODOTRANGR key, so the node must have been inserted or loaded first. Returns the
   * number of rows updated, or 0 when that key is absent.
   */
  public int modificarNodoTransicionGr(TrNodoTransicionGr nodoTranGr) throws TrException
  {

      if (conexion == null)
      {
        throw new TrException("Se ha perdido la conexión");
      }

      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      StringBuffer strOut = null;

    final String METHOD_NAME = "modificarNodoTransicionGr(TrNodoTransicionGr)";

    if (log.isInfoEnabled()) {
        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        strOut = new StringBuffer("Parámetros :: ");
        strOut.append("nodoTranGr : ").append(nodoTranGr);
        log.info(strOut.toString(), METHOD_NAME);
    }

    try
    {
      StringBuffer dml = new StringBuffer("UPDATE TR_NODOSTRAN_GR ");
      dml.append("SET N_X = ?,");
      dml.append("N_Y = ?, ");
      dml.append("N_ORDEN = ?, ");
      dml.append("TRAG_X_TRAG = ? ");
      dml.append("WHERE X_NOTG = ?");

      pstmt = TrUtil.createPreparedStatement(conn,dml,log.isDebugEnabled());

      pstmt.setInt(1, nodoTranGr.getX().intValue());
      pstmt.setInt(2, nodoTranGr.getY().intValue());
      pstmt.setInt(3, nodoTranGr.getORDEN().intValue());
      pstmt.setBigDecimal(4, nodoTranGr.getTRANSGR().getREFTRANSGR().getPkVal());
      pstmt.setBigDecimal(5, nodoTranGr.getREFNODOTRANGR().getPkVal());


      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int rowCount = pstmt.executeUpdate();
      pstmt.close();

      return rowCount;

    }
    catch(Exception ex)
    {
      if (log.isErrorEnabled()) {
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
   * Removes a single node by its own key and returns the deleted row count.
   */
  public int eliminarNodoTransicionGr(TpoPK idNodG) throws TrException
  {
    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    StringBuffer strOut = null;

    final String METHOD_NAME = "eliminarNodoTransicionGr(TpoPK)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      strOut = new StringBuffer("Parámetros :: ");
      strOut.append("idNodG : ").append(idNodG);
      log.info(strOut.toString(), METHOD_NAME);
    }

    try
    {
      StringBuffer dml = new StringBuffer("DELETE FROM TR_NODOSTRAN_GR ");
      dml.append("WHERE X_NOTG = ?");

      pstmt = TrUtil.createPreparedStatement(conn,dml,log.isDebugEnabled());

      pstmt.setBigDecimal(1, idNodG.getPkVal());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int rowCount = pstmt.executeUpdate();
      pstmt.close();

      return rowCount;
    }
    catch(Exception ex) {
      if (log.isErrorEnabled()) {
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
   * Deletes every node whose TRAG_X_TRAG matches the given transition key and returns how many
   * rows were removed; a transition with no nodes gives 0.
   */
  public int eliminarNodosTransicionGr(TpoPK idTranGr) throws TrException
  {

    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    StringBuffer strOut = null;

    final String METHOD_NAME = "eliminarNodosTransicionGr(TpoPK)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      strOut = new StringBuffer("Parámetros :: ");
      strOut.append("idTransicionGrafica : ").append(idTranGr);
      log.info(strOut.toString(), METHOD_NAME);
    }


    try
    {
      StringBuffer dml = new StringBuffer("DELETE FROM TR_NODOSTRAN_GR ");
      dml.append("WHERE TRAG_X_TRAG = ?");

      pstmt = TrUtil.createPreparedStatement(conn,dml,log.isDebugEnabled());

      pstmt.setBigDecimal(1, idTranGr.getPkVal());

      if (log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      int rowCount = pstmt.executeUpdate();
      pstmt.close();

      return rowCount;

    }
    catch(Exception ex)
    {
      if (log.isErrorEnabled()) {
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
   * Returns the nodes that match the optional key and the generated where and order clauses as an
   * array, which is zero-length when nothing matches.
   */
  public TrNodoTransicionGr [] obtenerNodoTransicionGr(TpoPK idNodG, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
  {

    if (conexion == null)
    {
      throw new TrException("Se ha perdido la conexión");
    }

    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    StringBuffer strOut = null;
    String strWhere = "";
    String strOrderBy = "";
    TrNodoTransicionGr [] arrayNodos = (TrNodoTransicionGr []) null;

    // A null key is replaced by a TpoPK from the no-argument constructor so the getPkVal calls
    // below can run; if that key holds a null value, the key filter matches every row.
    if(idNodG == null) {
      idNodG = new TpoPK();
    }

    final String METHOD_NAME = "obtenerNodoTransicionGr(TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      strOut = new StringBuffer("Parámetros :: ");
      strOut.append("idNodG : ").append(idNodG);
      log.info(strOut.toString(), METHOD_NAME);
    }

    try
    {
      strWhere = GeneradorWhere.generarWhere(where);
      if(log.isDebugEnabled()) {
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if(log.isDebugEnabled()) {
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      }

      StringBuffer dml = new StringBuffer("SELECT X_NOTG, N_X, ");
      dml.append("N_Y, N_ORDEN, ");
      dml.append("TRAG_X_TRAG ");
      dml.append("FROM TR_NODOSTRAN_GR "); 
      dml.append(strWhere);

      // A non-empty generated clause is followed by AND, so it must already open with WHERE.
      dml.append(strWhere.equals("") ? " WHERE " : " AND ");
      // The key is bound to both placeholders: a value such as 15 keeps only node 15 (still
      // subject to strWhere), while a null value makes the condition true and keeps all rows.
      dml.append("(X_NOTG = ? OR ? IS NULL) ");
      dml.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn,dml,log.isDebugEnabled());

      pstmt.setBigDecimal(1, idNodG.getPkVal());
      pstmt.setBigDecimal(2, idNodG.getPkVal());

      if(log.isDebugEnabled()) {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      rs = pstmt.executeQuery();

      while(rs.next())
      {

        TrNodoTransicionGr nodo = new TrNodoTransicionGr();

        nodo.setREFNODOTRANGR(new TpoPK(rs.getBigDecimal("X_NOTG")));
        // getInt returns 0 for a SQL NULL, so a missing coordinate or order comes back as 0, not
        // null.
        nodo.setX(new Integer(rs.getInt("N_X")));
        nodo.setY(new Integer(rs.getInt("N_Y")));
        nodo.setORDEN(new Integer(rs.getInt("N_ORDEN")));

        // The owning transition is rebuilt holding only its key; none of its other data is read
        // here.
        TrTransicionGr transGr = new TrTransicionGr();
        transGr.setREFTRANSGR(new TpoPK(rs.getBigDecimal("TRAG_X_TRAG")));
        nodo.setTRANSGR(transGr);

        lst.add(nodo);
      }

      rs.close();
      pstmt.close();

      arrayNodos = new TrNodoTransicionGr [lst.size()];
      // toArray fills the presized array, so callers get a typed array of exactly the rows read.
      arrayNodos = (TrNodoTransicionGr []) lst.toArray(arrayNodos);
      return arrayNodos;



    }
    catch(Exception ex)
    {
      if (log.isErrorEnabled()) {
        log.error(ex);
      }
      throw new TrException(ex.getMessage());
    }
    finally
    {
      // Both the statement and the result set are handed over, which releases them when an
      // exception interrupts reading.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

}
