/*
 * Reads and writes rows of the TR_AMBITOS_LEY table through the single Conexion wrapper given to
 * the constructor, mapping each row to or from a TrAmbitoLey bean keyed by a TpoPK. Every method
 * follows the same path: check the wrapper for null, build the SQL in a StringBuffer, prepare it
 * through TrUtil.createPreparedStatement, bind parameters by position, execute, and release the
 * statement in a finally block. The insert takes its key, and when needed the abbreviation, from
 * database sequences. Updates and deletes return the affected row count, while the two lookups
 * turn each result row into a new bean and return them as an array. Any exception is logged and
 * rethrown as a TrException that carries only the original message.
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
import ralreria.bd.trapi.tpo.TrAmbitoLey;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * DAO para la tabla TR_AMBITOS_LEY de la base de datos
 */
public final class TrAmbitoLeyDAO implements Serializable
{
  /** Representa la conexi\u00f3n a la base de datos */
  private Conexion conexion = null;

  /** Logger */
  private Log log = new Log(this.getClass().getName());

  /**
   * Constructor.
   * @param _conexion Conexion a la base de datos
   */
  public TrAmbitoLeyDAO (Conexion _conexion)
  {
    // The wrapper is kept exactly as given. Each method checks it for null before use, and none of
    // the shown methods commits or closes the underlying Connection.
    conexion = _conexion;
  }

  /**
   * Insertar un ambito de ley en la base de datos.
   * 
   * @param ambitoLey Campos a insertar
   * @return Secuencia del registro a\u00f1adido en la base de datos. 0
   * si no se ha a\u00f1adido en la base de datos
   * @throws TrException
   */
  public TpoPK insertarAmbitoLey (TrAmbitoLey ambitoLey) throws TrException
  {
    // Every public method starts with this check, so a DAO built with a null wrapper fails here
    // with a TrException instead of a NullPointerException further on.
    if (conexion==null)
      throw new TrException("Se ha perdido la conexi\u00f3n");
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs=null;

    // The key starts at 0 and is replaced by the sequence value inside the try; 0 is what the
    // caller gets back when no row is inserted.
    TpoPK idAmb = new TpoPK(BigDecimal.valueOf(0));

    final String METHOD_NAME = "insertarAmbitoLey(TrAmbitoLey)";
    if (log.isInfoEnabled()) {
    	log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
    	StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
    	sb.append("ambitoLey : ").append(ambitoLey);
    	log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      // The new primary key is drawn from the TR_S_AMLE sequence before the INSERT is built, so it
      // is known in advance, can be bound as the first parameter and can be handed back to the
      // caller.
      idAmb.setPkVal(conexion.obtenerValorSecuencia("TR_S_AMLE"));
      if (log.isInfoEnabled()) {
    	  log.debug("Despu\u00e9s de ejecutar conexion.obtenerValorSecuencia(\"TR_S_AMLE\")", METHOD_NAME);
          log.debug(new StringBuffer("Valor de la secuencia: ").append(idAmb).toString(), METHOD_NAME);
      }
      
      StringBuffer query = new StringBuffer("INSERT INTO TR_AMBITOS_LEY ");
      query.append("( X_AMLE, C_ABREVIATURA, D_AMBITO_LEY, C_NIWA, L_OBSOLETO) ");
      query.append("VALUES (?,?,?,?,?)");

      // The debug flag passed here matters for the casts to LoggableStatement below: those casts
      // run only under the same flag, so they rely on createPreparedStatement returning that type
      // when the flag is true. Otherwise the ClassCastException ends up wrapped in a TrException.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1,idAmb.getPkVal());
      String cod = null;
      // A null abbreviation is replaced by the next value of TR_S_AMLE_ABREV, so a sequence value
      // of 42 is stored as the text "42". If the sequence call yields null, cod stays null and the
      // column is written as null. A non-null abbreviation, even an empty one, is used as given.
      if(ambitoLey.getABREVIATURA()==null){
        //si no se ha metido la abreviatura, la generamos
        BigDecimal aux = conexion.obtenerValorSecuencia("TR_S_AMLE_ABREV");
        if(aux!=null){
          cod = aux.toString();
        }
      }
      else{
        cod = ambitoLey.getABREVIATURA();
      }
      pstmt.setString(2, cod);
      pstmt.setString(3, ambitoLey.getDESCRIPCION());
      pstmt.setString(4, ambitoLey.getCODWANDA());
      // The obsolete flag goes through TrUtil.comprobarNulo with "N" as the second argument, the
      // same handling modificarAmbitoLey gives it.
      pstmt.setString(5, TrUtil.comprobarNulo(ambitoLey.getOBSOLETO(), "N"));


      if (log.isDebugEnabled()) {
    	  log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      
      // executeUpdate returns the number of rows inserted, which is 1 when this single-row INSERT
      // succeeds.
      int n = pstmt.executeUpdate();

      pstmt.close();
      // On success the generated key is also written back into the bean, so the caller's object
      // carries its new identity as well as receiving it as the return value.
      if(n>0){
          if (log.isDebugEnabled()) {
        	  log.debug(new StringBuffer("return ").append(idAmb).toString(), METHOD_NAME);
          }
        
        ambitoLey.setREFAMBITOLEY(idAmb);
        return idAmb;
      }
      else
        idAmb.setPkVal(BigDecimal.valueOf(0));
    }
    catch (Exception ex) {
    	if (log.isErrorEnabled()) {
    		log.error(ex);
    	}
      // Only the message survives the wrap into TrException; the original exception and its stack
      // trace reach just the error log above.
      throw new TrException(ex.getMessage());
    }
    finally {
      // Runs on both the success and failure paths, including after the statement was already
      // closed above, so the statement is released even when binding or execution throws.
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    
    if (log.isDebugEnabled()) {
        log.debug(new StringBuffer("return ").append(idAmb).toString(), METHOD_NAME);
    }
    
    // Reached only when executeUpdate reported no inserted row, in which case the key holds 0.
    return idAmb;
  }

  /**
   * Modificar un \u00e1mbito de ley en la base de datos.
   * 
   * @param ambitoLey Campos a modificar
   * @return N\u00famero de registros que se han modificado
   * @throws TrException
   */
  public int modificarAmbitoLey (TrAmbitoLey ambitoLey) throws TrException
  {
    if (conexion==null)
      throw new TrException("Se ha perdido la conexi\u00f3n");
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "modificarAmbitoLey(TrAmbitoLey)";
    if (log.isInfoEnabled()) {
    	log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
        sb.append("ambitoLey : ").append(ambitoLey);
        log.info(sb.toString(), METHOD_NAME);
    }

    try {
      StringBuffer query = new StringBuffer("UPDATE TR_AMBITOS_LEY ");
      query.append("SET C_ABREVIATURA = ?, ");
      query.append("D_AMBITO_LEY = ?, ");
      query.append("C_NIWA = ?, ");
      query.append("L_OBSOLETO = ? ");
      // All four data columns are overwritten, so a null abbreviation or description in the bean
      // clears that column. Unlike the insert, no sequence value replaces a missing abbreviation
      // here.
      query.append("WHERE X_AMLE = ?");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setString(1, ambitoLey.getABREVIATURA());
      pstmt.setString(2, ambitoLey.getDESCRIPCION());
      pstmt.setString(3, ambitoLey.getCODWANDA());
      pstmt.setString(4, TrUtil.comprobarNulo(ambitoLey.getOBSOLETO(), "N"));
      // The bean must already carry its key, for example from insertarAmbitoLey or from a lookup;
      // if REFAMBITOLEY is null this call fails and the method ends in a TrException.
      pstmt.setBigDecimal(5, ambitoLey.getREFAMBITOLEY().getPkVal());
      

      if (log.isDebugEnabled()) {
    	  log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      
      int n = pstmt.executeUpdate();
      pstmt.close();
      // A result of 0 means no row has that key, and the method does not treat that as an error.
      return n;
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
   * Eliminar un ambito de ley de la base de datos.
   * 
   * @param idAmbLey Secuencia del \u00e1mbito de ley
   * @return N\u00famero de registros que se han eliminado
   * @throws TrException
   */
  public int eliminarAmbitoLey (TpoPK idAmbLey) throws TrException
  {
    if (conexion==null)
      throw new TrException("Se ha perdido la conexi\u00f3n");
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "eliminarAmbitoLey(TpoPK)";
    if (log.isInfoEnabled()) {
    	log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
        sb.append("idAmbLey : ").append(idAmbLey);
        log.info(sb.toString(), METHOD_NAME);
    }
    
    try {

      StringBuffer query = new StringBuffer("DELETE FROM TR_AMBITOS_LEY ");
      query.append("WHERE X_AMLE = ? ");
      
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // The row is deleted by key alone. Any constraint error raised by the database surfaces as a
      // TrException.
      pstmt.setBigDecimal(1, idAmbLey.getPkVal());

      if (log.isDebugEnabled()) {
    	  log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      
      int n = pstmt.executeUpdate();
      pstmt.close();
      // Returns 0 when no row has the given key.
      return n;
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
   * Obtiene datos de los \u00e1mbitos de ley en la base de datos.
   * 
   * @param idAmbLey S\u00f3lo se mostrar\u00e1n los registros de la tabla cuya
   * secuencia sea esta
   * @param where Condici\u00f3n where
   * @param orderBy Condici\u00f3n order by
   * @return Array de objetos TrAmbitoLey
   * @see ralreria.bd.trapi.tpo.TrAmbitoLey
   * @throws TrException
   */
  public TrAmbitoLey[] obtenerAmbitoLey (TpoPK idAmbLey, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
  {
    if (conexion==null)
      throw new TrException("Se ha perdido la conexi\u00f3n");
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs=null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrAmbitoLey[] arrayAmbLey= null;

    // A null key is replaced by an empty TpoPK so the two bind calls below always have an object
    // to read from; the value inside it decides whether the identifier filter applies.
    if (idAmbLey==null)
      idAmbLey = new TpoPK();

    final String METHOD_NAME = "obtenerAmbitoLey(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()) {
    	log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
        sb.append("idAmbLey : ").append(idAmbLey);
        log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      // The caller's where and order-by objects are turned into SQL text that is pasted into the
      // query, not bound as parameters.
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()) {
          log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()) {
          log.debug("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      }
      
      StringBuffer query = new StringBuffer ("SELECT X_AMLE, ");
      query.append("C_ABREVIATURA, ");
      query.append("D_AMBITO_LEY, ");
      query.append("L_OBSOLETO, ");
      query.append("C_NIWA ");
      query.append("FROM TR_AMBITOS_LEY ");
      query.append(strWhere);
      // When the generated where text is empty, this starts the WHERE clause; otherwise the
      // identifier filter is joined to it with AND, so any non-empty generated text has to open
      // with its own WHERE.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // The same key value is bound twice. With a null value the second test is true and every row
      // passes; with a value such as 7, only the row whose X_AMLE is 7 matches.
      query.append("(X_AMLE = ? OR ? IS NULL) ");
      // The ordering text goes last, after every filter, as SQL requires.
      query.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1, idAmbLey.getPkVal());
      pstmt.setBigDecimal(2, idAmbLey.getPkVal());
      
      if (log.isDebugEnabled()) {
    	  log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      
      rs = pstmt.executeQuery();
      // Each row becomes a new bean. Columns are read by name, so their order in the SELECT list
      // does not matter.
      while (rs.next()) {
        TrAmbitoLey ambLey = new TrAmbitoLey();
        ambLey.setREFAMBITOLEY(new TpoPK(rs.getBigDecimal("X_AMLE")));
        ambLey.setABREVIATURA(rs.getString("C_ABREVIATURA"));
        ambLey.setDESCRIPCION(rs.getString("D_AMBITO_LEY"));
        ambLey.setOBSOLETO(rs.getString("L_OBSOLETO"));
        ambLey.setCODWANDA(rs.getString("C_NIWA"));
        
        lst.add(ambLey);
      }

      rs.close();
      pstmt.close();

      // Once the query succeeds, an empty result gives an empty array rather than null.
      arrayAmbLey = new TrAmbitoLey[lst.size()];
      //Convertimos la lista en un array y lo devolvemos
      arrayAmbLey = (TrAmbitoLey[])lst.toArray(arrayAmbLey);
    }
    catch (Exception ex) {
    	if (log.isErrorEnabled()) {
    		log.error(ex);
    	}
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

    return arrayAmbLey;
  }

  /**
   * Obtiene datos de los \u00e1mbitos de ley en la base de datos.
   * 
   * @param idAmbLey S\u00f3lo se mostrar\u00e1n los registros de la tabla cuya
   * secuencia sea esta
   * @param idDDP S\u00f3lo se mostrar\u00e1n los registros de la tabla cuyo tipo de
   * procedimiento sea este
   * @param where Condici\u00f3n where
   * @param orderBy Condici\u00f3n order by
   * @return Array de objetos TrAmbitoLey
   * @see ralreria.bd.trapi.tpo.TrAmbitoLey
   * @throws TrException
   */
  public TrAmbitoLey[] obtenerAmbitoLey (TpoPK idAmbLey, TpoPK idDDP, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
  {
    if (conexion==null)
      throw new TrException("Se ha perdido la conexi\u00f3n");
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs=null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrAmbitoLey[] arrayAmbLey= null;

    final String METHOD_NAME = "obtenerAmbitoLey(TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if (log.isInfoEnabled()) {
    	log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
        sb.append("idAmbLey : ").append(idAmbLey);
        log.info(sb.toString(), METHOD_NAME);
    }
    
    try {
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()) {
          log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      }
      
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()) {
          log.debug("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
      }
      
      // DISTINCT is needed because the joins through TR_NORMATIVAS and TR_NORMATIVAS_PROCEDIMIENTO
      // can return the same ámbito once per matching normativa or procedure row.
      StringBuffer query = new StringBuffer ("SELECT DISTINCT TR_AMBITOS_LEY.X_AMLE, ");
      query.append("TR_AMBITOS_LEY.C_ABREVIATURA, ");
      query.append("TR_AMBITOS_LEY.D_AMBITO_LEY, ");
      query.append("TR_AMBITOS_LEY.L_OBSOLETO, ");
      query.append("TR_AMBITOS_LEY.C_NIWA ");
      query.append("FROM TR_AMBITOS_LEY ");
      query.append(",TR_NORMATIVAS ");
      query.append(",TR_NORMATIVAS_PROCEDIMIENTO ");
      query.append(",TR_TIPOS_EVOLUCIONES ");
      query.append(strWhere);
      // The join conditions are always added, so only ámbitos linked to at least one normativa
      // that has a procedure row with a matching evolution type are returned, even when both keys
      // are null.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      query.append(" TR_AMBITOS_LEY.X_AMLE = TR_NORMATIVAS.AMLE_X_AMLE ");
      query.append(" AND TR_NORMATIVAS.X_NORM = TR_NORMATIVAS_PROCEDIMIENTO.NORM_X_NORM ");
      query.append(" AND TR_NORMATIVAS_PROCEDIMIENTO.TIEV_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
      // Here a null argument, not a null value inside it, drops the filter: the placeholder is
      // appended only when the TpoPK object exists.
      if (idAmbLey!=null)
      	query.append("AND TR_AMBITOS_LEY.X_AMLE = ? ");
      // idDDP is compared with the evolution type column of TR_NORMATIVAS_PROCEDIMIENTO.
      if (idDDP!=null)
      	query.append("AND TR_NORMATIVAS_PROCEDIMIENTO.TIEV_X_TIEV = ? ");
      query.append(strOrderBy);

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      
      // Placeholders are numbered in the order they were appended, so i shifts with the arguments.
      // With idAmbLey null and idDDP set, idDDP is bound at position 1; with both set, they take
      // positions 1 and 2.
      int i = 1;
      if (idAmbLey!=null)      	
      	pstmt.setBigDecimal(i++, idAmbLey.getPkVal());
      if (idDDP!=null)
      	pstmt.setBigDecimal(i++, idDDP.getPkVal());


      if (log.isDebugEnabled()) {
    	  log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
      
      rs = pstmt.executeQuery();
      while (rs.next()) {
        TrAmbitoLey ambLey = new TrAmbitoLey();
        ambLey.setREFAMBITOLEY(new TpoPK(rs.getBigDecimal("X_AMLE")));
        ambLey.setABREVIATURA(rs.getString("C_ABREVIATURA"));
        ambLey.setDESCRIPCION(rs.getString("D_AMBITO_LEY"));
        ambLey.setOBSOLETO(rs.getString("L_OBSOLETO"));
        ambLey.setCODWANDA(rs.getString("C_NIWA"));
        
        lst.add(ambLey);
      }

      rs.close();
      pstmt.close();

      arrayAmbLey = new TrAmbitoLey[lst.size()];
      //Convertimos la lista en un array y lo devolvemos
      arrayAmbLey = (TrAmbitoLey[])lst.toArray(arrayAmbLey);
    }
    catch (Exception ex) {
    	if (log.isErrorEnabled()) {
    		log.error(ex);
    	}
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

    return arrayAmbLey;
  }


  /**
	 * Actualiza el campo codWanda de un ambito de ley
	 * @param  idAmbitoLey 
	 * @param  codWanda
	 * @return int 
	 * @throws TrException
	 */
	public int actualizarCodWandaAmbitoLey(TpoPK idAmbitoLey, String codWanda) throws TrException
	{
	  if (conexion==null)
	    throw new TrException("Se ha perdido la conexi\u00f3n");
	  Connection conn = conexion.getConexion();
	  PreparedStatement pstmt = null;
	  
	  final String METHOD_NAME = "actualizarCodWandaAmbitoLey(TpoPK, String)";

	  if (log.isInfoEnabled()) {
		log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
	    
	    StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
        sb.append("idAmbitoLey : ").append(idAmbitoLey);
        sb.append("codWanda : ").append(codWanda);
        log.info(sb.toString(), METHOD_NAME);
	  }
	  
	  try
	  {
	    // Only C_NIWA is changed and the other columns of the row are left as they are, unlike
	    // modificarAmbitoLey, which rewrites all of them.
	    StringBuffer query = new StringBuffer ("UPDATE TR_AMBITOS_LEY ");
	    query.append("SET  ");
	    query.append("C_NIWA = ? ");    
	    query.append("WHERE X_AMLE = ?");
	    
	    pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	    // codWanda is bound as given, so null writes a null into C_NIWA.
	    pstmt.setString(1, codWanda);
      pstmt.setBigDecimal(2, idAmbitoLey.getPkVal());
      
      if (log.isDebugEnabled()) {
    	  log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }
	    
	    int n = pstmt.executeUpdate();	    
	    pstmt.close();	    
	    // Returns the number of rows updated, which is 0 when the key matches none.
	    return n;
	  }
	  catch (Exception ex)
	  {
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
	 * Actualiza el campo obsoleto de un ambito de ley
	 * @param  idAmbitoLey 
	 * @param  obsoleto
	 * @return int 
	 * @throws TrException
	 */
	public int actualizarObsoletoAmbitoLey(TpoPK idAmbitoLey, String obsoleto) throws TrException
	{
	  if (conexion==null)
	    throw new TrException("Se ha perdido la conexi\u00f3n");
	  Connection conn = conexion.getConexion();
	  PreparedStatement pstmt = null;

	  final String METHOD_NAME = "actualizarObsoletoAmbitoLey(TpoPK, String)";
	  
	  if (log.isInfoEnabled()) {
		log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
	    
	    StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
        sb.append("idAmbitoLey : ").append(idAmbitoLey);
        sb.append("obsoleto : ").append(obsoleto);
        log.info(sb.toString(), METHOD_NAME);
	  }

	  try
	  {
	    // Only L_OBSOLETO is changed, keyed by X_AMLE, and the rest of the row is left intact.
	    StringBuffer query = new StringBuffer ("UPDATE TR_AMBITOS_LEY ");
	    query.append("SET  ");
	    query.append("L_OBSOLETO = ? ");    
	    query.append("WHERE X_AMLE = ?");
	    
	    pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
	    // The value is bound without the "N" handling that insert and modify apply, so null here
	    // writes null into L_OBSOLETO.
	    pstmt.setString(1, obsoleto);
      pstmt.setBigDecimal(2, idAmbitoLey.getPkVal());

      
      if (log.isDebugEnabled()) {
    	  log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      }

	    int n = pstmt.executeUpdate();	    
	    pstmt.close();	    
	    // Returns the number of rows updated, which is 0 when no row has that key.
	    return n;
	  }
	  catch (Exception ex)
	  {
		if (log.isErrorEnabled()) {
	  		log.error(ex);
	  	}
	    throw new TrException(ex.getMessage());
	  }
	  finally {
	    RecursosBDUtil.cerrarRecursos(pstmt, null);
	  }
	}

}
