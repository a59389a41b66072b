/*
 * Reads and writes rows of TR_CONDACC_X_TRANSICIONES, each keyed by a condition id (COAC_X_COAC),
 * a transition id (TXTE_X_TRAN) and a third id (TXTE_X_TIEV) taken from the DEFPROC reference of a
 * TrCondicionTransicion. Every public method first checks the Conexion given to the constructor
 * and builds its statement through TrUtil.createPreparedStatement. It logs the bound query when
 * debug is on, wraps any exception in a TrException carrying only the message, and releases
 * resources through RecursosBDUtil in a finally block. Insertion first reads V_TIPO from
 * TR_CONDICIONES_ACCIONES and stores condition id 0 when the type is known and is not 'C'. Lookup
 * joins that table and returns only rows whose condition is of type 'C'.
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
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrCondicionTransicion;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Holds no state besides the shared connection and log, so one instance can serve any sequence of
 * insert, update, delete and lookup calls on the same connection.
 */
public final class TrCondicionTransicionDAO implements Serializable
{

  /**
   * Objeto que representa la conexion a BBDD.
   */
  private Conexion conexion = null;
  /**
   * Objeto que representa un log.
   */
  private Log log = new Log(getClass().getName());

  /**
   * Constructor con parametros
   *
   * @param  _conexion conexion a BBDD
   */
  public TrCondicionTransicionDAO(Conexion _conexion)
  {
    // A null connection is accepted here; each method then fails with TrException on its first
    // line instead.
    conexion = _conexion;
  }
  
  /**
  * Inserta la CondicionTransicion (TR_CONDACC_X_TRANSICIONES) 
  * especificada.
  *
  * @param condicionTran TrCondicionTransicion. Condicion transicion 
  *                                             dato a insertar 
  */
  public void insertarCondicionTransicion(TrCondicionTransicion condicionTran, 
               TpoPK idCond,TpoPK idTrans,TpoPK idDefProc ) throws TrException
  {
    // Conexion
    if(conexion == null)
    {
      // Thrown before the output keys are reset, so on this path idCond, idTrans and idDefProc
      // keep whatever values the caller passed.
      throw new TrException("Se ha perdido la conexi\u00f3n");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    /* Declaración de variables */
     BigDecimal condID = null;
     String tipo = null;

    // Parametros de salida
    idCond.setPkVal(BigDecimal.valueOf(0));
    idTrans.setPkVal(BigDecimal.valueOf(0));
    idDefProc.setPkVal(BigDecimal.valueOf(0));

    // Read outside the try block, so a null condition or reference here raises a
    // NullPointerException directly rather than a TrException.
    condID = condicionTran.getCONDICION().getREFCONDICION().getPkVal();
    
    // Metodo
    final String METHOD_NAME = "insertarCondicionTransicion(TrCondicionTransicion, TpoPK, TpoPK, TpoPK)";
    if (log.isInfoEnabled())
    {
      log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(), METHOD_NAME);
      StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
      sb.append("condicionTran : ").append(condicionTran);
      log.info(sb.toString(), METHOD_NAME);
    } 
    
    try
    {
      /*  Obtener el tipo de la condición.
          Solo las condiciones de tipo 'C' se asocian con la transición.
       */

      StringBuffer queryCond = new StringBuffer("SELECT V_TIPO ");
      queryCond.append("FROM TR_CONDICIONES_ACCIONES ");
      queryCond.append("WHERE X_COAC = ?");
      // When debug is on, the statement is later cast to LoggableStatement to log its text, so
      // this flag and that cast are tied together.
      pstmt = TrUtil.createPreparedStatement(conn, queryCond, log.isDebugEnabled());
      pstmt.setBigDecimal(1, 
                          condicionTran.getCONDICION().getREFCONDICION().getPkVal());
      if(log.isDebugEnabled())
      {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      rs = pstmt.executeQuery();
      // With no matching condition, tipo stays null and the original id is kept; for example, id
      // 42 missing from TR_CONDICIONES_ACCIONES is still inserted as 42.
      if(rs.next())
      {
        tipo = rs.getString("V_TIPO");
        if(log.isDebugEnabled())
        {
          log.debug(new StringBuffer("tipo : ").append(tipo).toString(), METHOD_NAME);
        }        
      }  
      // Closed explicitly because pstmt and rs are reused for the insert; the finally block only
      // sees the last objects assigned.
      rs.close();
      pstmt.close();

      /* 
        Se anula el id de la condicion si no es de tipo 'C'.
      */     
      if (tipo != null && !tipo.equals("C")) 
        condID = BigDecimal.valueOf(0);

     
      // Crear la consulta
      StringBuffer query = new StringBuffer("INSERT INTO TR_CONDACC_X_TRANSICIONES ");
      // condID now holds the original id only for type 'C' or an unknown type; for example, type
      // 'A' makes column COAC_X_COAC store 0.
      query.append("(COAC_X_COAC, TXTE_X_TRAN, TXTE_X_TIEV, ");
      query.append("L_OBLIGATORIA, L_VALIDA, V_MOSTRAR_MSJ, ");
      query.append("V_COMPROBAR, T_MENSAJE_OK, T_MENSAJE_NO_OK) ");
      query.append("VALUES (?,?,?,?,?,?,?,?,?)");

      // Crear el PreparedStatement 
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Establecer parametros
      pstmt.setBigDecimal(1, condID);

      // The transition and third keys are taken as given, with no type check like the one applied
      // to the condition.
      pstmt.setBigDecimal(2, 
                          condicionTran.getTRANSICION().getREFTRANSICION().getPkVal());

      pstmt.setBigDecimal(3,
                          condicionTran.getDEFPROC().getREFDEFPROC().getPkVal()); 

      // Each second argument is the fallback given to TrUtil.comprobarNulo; the update method uses
      // the same N, S, A, A fallbacks, so both paths write matching defaults.
      pstmt.setString(4, TrUtil.comprobarNulo(condicionTran.getOBLIGATORIA(), "N")); 

      pstmt.setString(5, TrUtil.comprobarNulo(condicionTran.getVALIDA(), "S"));

      pstmt.setString(6, TrUtil.comprobarNulo(condicionTran.getMOSTRARMSJ(), "A"));

      pstmt.setString(7, TrUtil.comprobarNulo(condicionTran.getCOMPROBAR(), "A"));

      // Both message texts are bound as they are, so a null message becomes a SQL NULL.
      pstmt.setString(8, condicionTran.getMENSAJEOK());

      pstmt.setString(9, condicionTran.getMENSAJENOOK());

      if(log.isDebugEnabled())
      {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      //Ejecutar la consulta
      int n = pstmt.executeUpdate();
      // Cerrar PreparedStatement
      pstmt.close();

      // On success the outputs get the keys actually stored, which means idCond is 0, not the
      // requested id, for a non-'C' condition.
      if(n > 0)
      {
        idCond.setPkVal(condID);
        idTrans.setPkVal(condicionTran.getTRANSICION()
                                      .getREFTRANSICION().getPkVal());
        idDefProc.setPkVal(condicionTran.getDEFPROC()
                                        .getREFDEFPROC().getPkVal());
        // Records the stored condition key on the transfer object itself, so the caller can read
        // it from condicionTran as well as from idCond.
        condicionTran.setREFCONDICION(idCond);  
      }        

    } 
    catch (Exception ex) 
    {
      if(log.isErrorEnabled())
        log.error(ex);
      // Only the message survives; the cause and stack trace are kept only in the error log.
      throw new TrException(ex.getMessage());
    }
    finally
    {
      // Runs again on objects already closed in the normal path, and on the open ones when an
      // exception interrupted the steps above.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
    // Logged after resources are released, so the output keys shown are final.
    if(log.isDebugEnabled())
    {

      StringBuffer strOut = new StringBuffer("return ");
      strOut.append("idCond : ").append(idCond);
      strOut.append(" idTrans : ").append(idTrans);
      strOut.append(" idDefProc : ").append(idDefProc);
      log.debug(strOut.toString());
    }

  }

  /**
  * Modifica la CondicionTransicion (TR_CONDACC_X_TRANSICIONES) 
  * especificada.
  *
  * @param condicionTran TrCondicionTransicion. Condicion transicion 
  *                                             dato a modificar 
  */
  public int modificarCondicionTransicion(TrCondicionTransicion condicionTran)
           throws TrException
  {
    // Conexion
    if(conexion == null)
    {
      throw new TrException("Se ha perdido la conexi\u00f3n");
    }
    // The update needs no type lookup; it matches rows by the three keys exactly as given.
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    // Metodo
    final String METHOD_NAME = "modificarCondicionTransicion(TrCondicionTransicion)";
    if (log.isInfoEnabled())
    {
      log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(), METHOD_NAME);
      StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
      sb.append("condicionTran : ").append(condicionTran);
      log.info(sb.toString(), METHOD_NAME);
    } 
    
    try
    {
      // Crear la consulta
      StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_TRANSICIONES ");
      // Only the flag and message columns change; the three key columns appear only in the WHERE
      // clause and are never rewritten.
      query.append("SET L_OBLIGATORIA = ?, ");
      query.append("L_VALIDA = ?, ");
      query.append("V_MOSTRAR_MSJ = ?, ");
      query.append("V_COMPROBAR = ?, ");
      query.append("T_MENSAJE_OK = ?, ");
      query.append("T_MENSAJE_NO_OK = ? ");
      // A row inserted with condition id 0 is matched only when the caller passes 0 here, not the
      // original condition id.
      query.append("WHERE COAC_X_COAC = ? ");
      query.append("AND TXTE_X_TRAN = ? ");
      query.append("AND TXTE_X_TIEV = ?");
      
      // Crear el PreparedStatement 
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Establecer parametros
      pstmt.setString(1, 
                      TrUtil.comprobarNulo(condicionTran.getOBLIGATORIA(), "N")); 

      pstmt.setString(2, 
                      TrUtil.comprobarNulo(condicionTran.getVALIDA(), "S"));

      pstmt.setString(3, 
                      TrUtil.comprobarNulo(condicionTran.getMOSTRARMSJ(), "A"));

      pstmt.setString(4, 
                      TrUtil.comprobarNulo(condicionTran.getCOMPROBAR(), "A"));

      pstmt.setString(5, 
                      condicionTran.getMENSAJEOK());

      pstmt.setString(6, 
                      condicionTran.getMENSAJENOOK());             


      // Key parameters 7 to 9 follow the six SET values in the same order as the WHERE clause.
      pstmt.setBigDecimal(7,  condicionTran.getCONDICION().getREFCONDICION().getPkVal()); 
      
      pstmt.setBigDecimal(8,  condicionTran.getTRANSICION().getREFTRANSICION().getPkVal()); 

      pstmt.setBigDecimal(9,  condicionTran.getDEFPROC().getREFDEFPROC().getPkVal()); 
       
      if(log.isDebugEnabled())
      {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      //Ejecutar la consulta
      int n = pstmt.executeUpdate();

      // Cerrar PreparedStatement
      pstmt.close();
      // Number of rows changed, for example 1 for one match or 0 when no row has those keys.
      return n;
    } 
    catch (Exception ex) 
    {
      if(log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      // No result set is opened here, so null is passed for it.
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

  }
  
  /**
  * Elimina la CondicionTransicion (TR_CONDACC_X_TRANSICIONES) 
  * especificada.
  *
  * @param idCond TpoPK. PK de la Condicion que se quiere obtener
  * @param idTrans TpoPK. PK de la Transicion que se quiere obtener
  * @param idDefProc TpoPK. PK de la DefProcedimiento que se quiere obtener
  */
  public int eliminarCondicionTransicion(TpoPK idCond,
                                          TpoPK idTrans,
                                          TpoPK idDefProc) throws TrException
  {
    // Conexion
    if(conexion == null)
    {
      throw new TrException("Se ha perdido la conexi\u00f3n");
    }
    // Deletion touches only TR_CONDACC_X_TRANSICIONES; the linked condition and transition rows
    // are left in place.
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    // Metodo
    final String METHOD_NAME = "eliminarCondicionTransicion(TpoPK, TpoPK, TpoPK)";
    if (log.isInfoEnabled())
    {
      log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(), METHOD_NAME);
      StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
      sb.append("idCond : ").append(idCond);
      sb.append(" idTrans : ").append(idTrans);
      sb.append(" idDefProc : ").append(idDefProc);
      log.info(sb.toString(), METHOD_NAME);
    } 
    
    try
    {
      // Crear la consulta
      StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_TRANSICIONES ");
      // All three keys must match; with plain equality a null key value compares as unknown in
      // SQL, so such a call deletes nothing.
      query.append("WHERE COAC_X_COAC = ? ");
      query.append("AND TXTE_X_TRAN = ? ");
      query.append("AND TXTE_X_TIEV = ?");
      // Crear el PreparedStatement 
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Establecer parametros
      pstmt.setBigDecimal(1, idCond.getPkVal());

      pstmt.setBigDecimal(2, idTrans.getPkVal());

      pstmt.setBigDecimal(3, idDefProc.getPkVal());

      if(log.isDebugEnabled())
      {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

      //Ejecutar la consulta
      int n = pstmt.executeUpdate();

      // Cerrar PreparedStatement
      pstmt.close();
      // Returns the count of deleted rows, 0 when nothing matched.
      return n;
    } 
    catch (Exception ex) 
    {
      if(log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

  }
  
  /**
  * Obtiene la/s CondicionTransicion/es (TR_CONDACC_X_TRANSICIONES) de 
  * una determinada Condicion, 
  * una determinada Transicion y un determinado EventoProcedimiento,
  * o todos las condiciones-transiciones si se pasan null 
  * para las PKs como parametro.
  *
  * @param idCond TpoPK. PK de la Condicion que se quiere obtener
  * @param idTrans TpoPK. PK de la Transicion que se quiere obtener
  * @param idDefProc TpoPK. PK de la DefProcedimiento que se quiere obtener
  * @param where ClausulaWhere  
  * @param orderBy ClausulaOrderBy
  *
  */
  public TrCondicionTransicion[] obtenerCondicionTransicion(TpoPK idCond, 
                                               TpoPK idTrans,
                                               TpoPK idDefProc,
                                               ClausulaWhere where,
                                               ClausulaOrderBy orderBy)
      throws TrException
  {
    // Conexion
    if(conexion == null)
    {
      throw new TrException("Se ha perdido la conexi\u00f3n");
    }
    Connection conn = conexion.getConexion();

    // Declaracion de variables 
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // Collects rows in read order before they are copied into the typed array returned.
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";    
    TrCondicionTransicion [] arrayCondTrans = null;


    // Null key arguments are replaced by new TpoPK objects so the getPkVal calls below do not hit
    // a null reference.
    if(idCond == null )
      idCond = new TpoPK();
    if(idTrans == null)
      idTrans = new TpoPK();
    if(idDefProc == null)
      idDefProc = new TpoPK();
    
    //Metodo
    final String METHOD_NAME = "obtenerCondicionTransicion(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled())
    {
      log.info(new StringBuffer("Dentro del m\u00e9todo ").append(METHOD_NAME).toString(), METHOD_NAME);
      StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
      sb.append("idCond : ").append(idCond);
      sb.append(" idTrans : ").append(idTrans);
      sb.append(" idDefProc : ").append(idDefProc);
      log.info(sb.toString(), METHOD_NAME);
    }   
    
    try
    {
      /* Generar el WHERE */
      strWhere = GeneradorWhere.generarWhere(where);
      // The generated WHERE text is placed right after the FROM list, before the fixed conditions.
      if(log.isDebugEnabled())
        log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

      /* Generar el ORDER BY */
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if(log.isDebugEnabled())
        log.debug("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

      // Crear la consulta
      StringBuffer query = new StringBuffer("SELECT COAC_X_COAC, TXTE_X_TRAN, ");
      query.append("TXTE_X_TIEV, ");
      query.append("L_OBLIGATORIA, L_VALIDA, ");
      query.append("V_MOSTRAR_MSJ, V_COMPROBAR, ");
      query.append("T_MENSAJE_OK, T_MENSAJE_NO_OK ");
      // Two tables in the FROM list, joined further down by COAC_X_COAC = X_COAC.
      query.append("FROM TR_CONDACC_X_TRANSICIONES, ");
      query.append("TR_CONDICIONES_ACCIONES ");
      query.append(strWhere);
      // A non-empty strWhere must carry its own WHERE keyword, because the fixed conditions are
      // then joined with AND.
      query.append(strWhere.equals("")?" WHERE ":" AND ");
      // Each filter is switched off when its bound value is null; for example, a transition value
      // of 7 keeps only TXTE_X_TRAN = 7, while null keeps every transition.
      query.append("(COAC_X_COAC = ? OR ? IS NULL) ");
      query.append("AND (TXTE_X_TRAN = ? OR ? IS NULL) ");
      query.append("AND (TXTE_X_TIEV = ? OR ? IS NULL) ");
      // Obtenemos sólo
      // las condiciones de tipo 'C'.
      query.append("AND COAC_X_COAC = X_COAC ");
      // Because of this filter, rows of other condition types never come back, even when they
      // match all three keys.
      query.append("AND V_TIPO = 'C'");      
      // The ORDER BY text follows the closing quote directly, so it must start with its own
      // leading space.
      query.append(strOrderBy);

      // Crear el PreparedStatement 
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      
      // Establecer parametros
      pstmt.setBigDecimal(1, idCond.getPkVal());
      
      // Parameters come in pairs, 1-2, 3-4 and 5-6, with each key bound twice for its equality
      // test and its IS NULL test.
      pstmt.setBigDecimal(2, idCond.getPkVal());

      pstmt.setBigDecimal(3, idTrans.getPkVal());

      pstmt.setBigDecimal(4, idTrans.getPkVal());

      pstmt.setBigDecimal(5, idDefProc.getPkVal());

      pstmt.setBigDecimal(6, idDefProc.getPkVal());

      
      if(log.isDebugEnabled())
      {
        log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      //Ejecutar la consulta
      rs = pstmt.executeQuery();

      while(rs.next())
      {
        // Each result gets new condition, transition and definition objects that carry only their
        // reference keys, not their other data.
        TrCondicionTransicion condTrans = new TrCondicionTransicion();
        
        TrCondicion cond = new TrCondicion();
        
        cond.setREFCONDICION( new TpoPK(rs.getBigDecimal("COAC_X_COAC"))); 
        
        condTrans.setCONDICION(cond);
        
        TrTransicion trans = new TrTransicion();

        trans.setREFTRANSICION( new TpoPK(rs.getBigDecimal("TXTE_X_TRAN"))); 
        
        condTrans.setTRANSICION(trans);

        TrDefProcedimiento defProc = new TrDefProcedimiento();
        
        defProc.setREFDEFPROC( new TpoPK(rs.getBigDecimal("TXTE_X_TIEV"))); 
        
        condTrans.setDEFPROC(defProc);

        condTrans.setOBLIGATORIA( rs.getString("L_OBLIGATORIA"));

        condTrans.setVALIDA( rs.getString("L_VALIDA"));

        condTrans.setMOSTRARMSJ( rs.getString("V_MOSTRAR_MSJ"));

        condTrans.setCOMPROBAR( rs.getString("V_COMPROBAR"));

        condTrans.setMENSAJEOK( rs.getString("T_MENSAJE_OK"));

        condTrans.setMENSAJENOOK( rs.getString("T_MENSAJE_NO_OK"));
        
        lst.add(condTrans);
      }
      rs.close();
      pstmt.close();
      // An empty result gives a zero-length array, never null.
      arrayCondTrans = new TrCondicionTransicion[lst.size()];
      arrayCondTrans = (TrCondicionTransicion[])lst.toArray(arrayCondTrans);
      
      return arrayCondTrans;
    } 
    catch (Exception ex) 
    {
      if(log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      // Releases the statement and result set when an exception skipped the explicit closes above.
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

  }
  
  
}
