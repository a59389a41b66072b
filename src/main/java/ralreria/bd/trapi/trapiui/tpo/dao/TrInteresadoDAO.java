/*
 * Reads and writes rows of TR_INTERESADOS through one shared Conexion: it inserts with a key drawn
 * from sequence TR_S_INTE, rewrites all columns or just the contact link or C_CIWA, deletes by
 * key, checks existence, and loads rows into TrInteresado arrays. Each public method checks the
 * connection, builds its SQL in a StringBuffer, binds values on a PreparedStatement from
 * TrUtil.createPreparedStatement, and turns any exception into a TrException that carries only the
 * message. The guarded delete checks TR_INTERESADOS_EXPEDIENTE and TR_RELACIONES_INTERESADO first,
 * then calls the single-key delete, then TrDatosContactoDAO. The Connection is fetched from
 * Conexion on each call and left open, while statements and result sets are released in finally
 * blocks.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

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
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Holds no row data between calls; its only state is the shared Conexion and a logger, so every
 * method works from its arguments and the database alone.
 */
public class TrInteresadoDAO implements Serializable {
  // ATRIBUTOS PRIVADOS DE LA CLASE	
  //-----------------------------------------------------------------------------------
    /**
    * Conexión
    **/
  protected Conexion conexion=null;
  /**
   * Clase Log, sirve para generar y guardar mensajes de momitorización 
   */
  private Log log = new Log(getClass().getName());  

  
  // CONSTRUCTORES
  //-----------------------------------------------------------------------------------  
  public TrInteresadoDAO(Conexion _conexion){
    // Stores the reference as given; a null argument is accepted here and only fails later, at the
    // first method call.
    conexion=_conexion;
  }

  // METODOS PUBLICOS DE LA CLASE TrInteresadoDAO
  //-----------------------------------------------------------------------------------
  public TpoPK insertarInteresado(TrInteresado interesado) throws TrException{
    // Draws a new key from TR_S_INTE, inserts the row with all 18 columns, and on success writes
    // the key back into interesado and returns it; if the insert reports zero rows, the returned
    // key holds 0 and interesado is left without a key.
    if (conexion==null) 
      throw new TrException("Se ha perdido la conexión");
    Connection conn=conexion.getConexion();
    PreparedStatement pstmt=null;
    ResultSet rs=null;
    // Starts at 0, so the value reaching the final return is 0 whenever no row was inserted.
    TpoPK idInte=new TpoPK(BigDecimal.valueOf(0));
 	String METHOD_NAME="insertarInteresado(TrInteresado)"; 

    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

      StringBuffer sb =new StringBuffer("Parámetros :: ");
	  sb.append("interesado : ").append(interesado);
      log.info(sb.toString(),METHOD_NAME);
    }

    try{
      // The key is chosen by the application before the insert rather than by the database during
      // it, so it is known in advance and can be both bound as X_INTE and returned.
      idInte.setPkVal(conexion.obtenerValorSecuencia("TR_S_INTE"));
	  if (log.isDebugEnabled()) {
	      log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_INTE\")",METHOD_NAME);
	      log.debug("Valor de la secuencia: "+idInte,METHOD_NAME);
	 }
      
      // The column list and the 18 placeholders must stay in the same order as the setter calls
      // below; C_CIWA is not part of the insert and is written only by actualizarCiwaInteresado.
      StringBuffer query=new StringBuffer("INSERT INTO TR_INTERESADOS (X_INTE , ");
      query.append("TIID_C_ABREVIATURA , T_IDENTIFICADOR , T_APELLIDO1 , T_APELLIDO2 , ");
      query.append("T_NOMBRE , V_SEXO , T_DIGITO_CONTROL , ");
      query.append(" F_NACIMIENTO , F_BAJA , T_NUM_RM , ");
      query.append("F_RCA , T_EPIGRAFE_IAE , T_EPIGRAFE_CNAE , ");
      query.append("T_COMENTARIOS , TORZ_C_TIPO_ORGZ, C_ANAGRAMA_FISCAL, DACO_X_DACO  ) ");
      query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
      
	  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
	  // Running parameter index: adding a column means adding a placeholder and a setter at the
	  // matching position, or every later value shifts by one.
	  int i=1;
	  pstmt.setBigDecimal(i++,idInte.getPkVal());
      pstmt.setString(i++,interesado.getTIPOIDENT());
      pstmt.setString(i++,interesado.getNUMIDENT());
      // Both surnames and the sex go through TrUtil.comprobarNulo with "-" as its second argument,
      // while the other text fields are bound exactly as the bean holds them.
      pstmt.setString(i++,TrUtil.comprobarNulo(interesado.getAPELLIDO1(),"-"));
      pstmt.setString(i++,TrUtil.comprobarNulo(interesado.getAPELLIDO2(),"-"));
      pstmt.setString(i++,interesado.getNOMBRE());
      pstmt.setString(i++,TrUtil.comprobarNulo(interesado.getSEXO(),"-"));
      pstmt.setString(i++,interesado.getDIGCONTROL());     
      pstmt.setTimestamp(i++,interesado.getFECHANACIM());
      pstmt.setTimestamp(i++,interesado.getFECHABAJA());
      pstmt.setString(i++,interesado.getNUMREGMER());
      pstmt.setTimestamp(i++,interesado.getFECHARCA());   
      pstmt.setString(i++,interesado.getEPIGRAFEIAE());
      pstmt.setString(i++,interesado.getEPIGRAFECNAE());
      pstmt.setString(i++,interesado.getCOMENTARIOS());
      // Either branch binds the value as it stands, so a null organisation type is stored as SQL
      // NULL.
      if(interesado.getTIPOORGZ()!= null)
    	  pstmt.setString(i++, interesado.getTIPOORGZ());
      else
    	  pstmt.setString(i++, null);
      pstmt.setString(i++, interesado.getANAGRAMAFISCAL());
      // Without a contact reference, DACO_X_DACO is stored as NULL; otherwise the wrapped key
      // value of the contact row is stored.
      if(interesado.getREFDATOCONT()!= null)
    	  pstmt.setBigDecimal(i++, interesado.getREFDATOCONT().getPkVal());
      else
    	  pstmt.setBigDecimal(i++, null);
	  // The cast works because createPreparedStatement received the same debug flag, so the debug
	  // branch can print the query with its bound values.
	  if (log.isDebugEnabled()) 
	    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      
      int n=pstmt.executeUpdate();
      pstmt.close();   // Si se cierra el pstmt, se cierra automáticamente el ResultSet
      // A positive count means the row exists; the key is copied into the caller's object so later
      // updates on that object address the new row.
      if (n>0) {
        if (log.isDebugEnabled()) 
	      log.debug("return "+idInte,METHOD_NAME);
        interesado.setREFINTERESADO(idInte);
        return idInte;
      } else {
        // No se ha podido insertar el interesado: se pone el pk a 0  
    	  idInte.setPkVal(BigDecimal.valueOf(0));
      }
    } catch (Exception ex)  {
	  // Any failure, including a null interesado or a database error, is logged with its stack
	  // trace and rethrown as TrException holding only the message text.
	  if (log.isErrorEnabled()) 
	    log.error(ex);
	  throw new TrException(ex.getMessage());
    } finally {
	  // Runs on every path, including the early return inside the try.
	  RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    
    // Reached only when the insert affected no rows, so idInte carries 0 here.
    if (log.isDebugEnabled()) 
      log.debug("return "+idInte,METHOD_NAME);
	return idInte;
  }

  /**
   * Rewrites every column that the insert sets, for the row whose key is
   * interesado.getREFINTERESADO(), and returns the affected row count; 0 means no row had that
   * key, and a null key reference ends in TrException.
   */
  public int modificarInteresado(TrInteresado interesado) throws TrException{
    if (conexion==null) 
      throw new TrException("Se ha perdido la conexión");
    Connection conn=conexion.getConexion();
    PreparedStatement pstmt=null;
 	String METHOD_NAME="modificarInteresado(TrInteresado)"; 

    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

      StringBuffer sb =new StringBuffer("Parámetros :: ");
	  sb.append("interesado : ").append(interesado);
      log.info(sb.toString(),METHOD_NAME);
    }

    try{
      // The SET order must match the binding order below; the key sits last, as the 18th
      // parameter.
      StringBuffer query=new StringBuffer("UPDATE TR_INTERESADOS ");
      query.append("SET ");
      query.append("TIID_C_ABREVIATURA  = ?, ");
      query.append("T_IDENTIFICADOR  = ?, ");
      query.append("T_APELLIDO1 = ?, ");
      query.append("T_APELLIDO2 = ?, ");
      query.append("T_NOMBRE  = ?, ");
      query.append("V_SEXO  = ?, ");
      query.append("T_DIGITO_CONTROL = ?, ");
      query.append("F_NACIMIENTO  = ? ,");
      query.append("F_BAJA  = ?, ");
      query.append("T_NUM_RM  = ?,");
      query.append("F_RCA  = ?,");
      query.append("T_EPIGRAFE_IAE  = ?,");
      query.append("T_EPIGRAFE_CNAE  = ?,");
      query.append("T_COMENTARIOS  = ?,");
      query.append("TORZ_C_TIPO_ORGZ   = ?, ");
      query.append("C_ANAGRAMA_FISCAL = ?, ");
      query.append("DACO_X_DACO = ? ");
      query.append("WHERE X_INTE = ?");
      
	  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
	  int i=1;
      pstmt.setString(i++,interesado.getTIPOIDENT());
      pstmt.setString(i++,interesado.getNUMIDENT());
      pstmt.setString(i++,TrUtil.comprobarNulo(interesado.getAPELLIDO1(),"-"));
      pstmt.setString(i++,TrUtil.comprobarNulo(interesado.getAPELLIDO2(),"-"));
      pstmt.setString(i++,interesado.getNOMBRE());
      pstmt.setString(i++,TrUtil.comprobarNulo(interesado.getSEXO(),"-"));
      pstmt.setString(i++,interesado.getDIGCONTROL());     
      pstmt.setTimestamp(i++,interesado.getFECHANACIM());
      pstmt.setTimestamp(i++,interesado.getFECHABAJA());
      pstmt.setString(i++,interesado.getNUMREGMER());
      pstmt.setTimestamp(i++,interesado.getFECHARCA());   
      pstmt.setString(i++,interesado.getEPIGRAFEIAE());
      pstmt.setString(i++,interesado.getEPIGRAFECNAE());
      pstmt.setString(i++,interesado.getCOMENTARIOS());
      if(interesado.getTIPOORGZ()!= null)
    	  pstmt.setString(i++, interesado.getTIPOORGZ());
      else
    	  pstmt.setString(i++, null);
      pstmt.setString(i++, interesado.getANAGRAMAFISCAL());
      if(interesado.getREFDATOCONT()!= null)
    	  pstmt.setBigDecimal(i++, interesado.getREFDATOCONT().getPkVal());
      else
    	  pstmt.setBigDecimal(i++, null);
      // The key is bound last because WHERE comes after all SET placeholders.
      pstmt.setBigDecimal(i++,interesado.getREFINTERESADO().getPkVal());
      
	  if (log.isDebugEnabled()) 
	    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      
      // The count is returned unchanged, so callers must check for 0 themselves; no error is
      // raised for a missing row.
      int n=pstmt.executeUpdate();
      pstmt.close();   // Si se cierra el pstmt, se cierra automáticamente el ResultSet
      return n;
    } catch (Exception ex)  {
	  if (log.isErrorEnabled()) 
	    log.error(ex);
	  throw new TrException(ex.getMessage());
    } finally {
	  RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Deletes exactly the row with this key and returns the count, with no check for dependent rows;
   * the guarded overload relies on this count to detect a missing row.
   */
  public int eliminarInteresado(TpoPK idInte) throws TrException{
    if (conexion==null) 
      throw new TrException("Se ha perdido la conexión");
    Connection conn=conexion.getConexion();
    PreparedStatement pstmt=null;
 	String METHOD_NAME="eliminarInteresado(TpoPK)"; 

    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

      StringBuffer sb =new StringBuffer("Parámetros :: ");
	  sb.append("idInte : ").append(idInte);
      log.info(sb.toString(),METHOD_NAME);
    }

    try{
      StringBuffer query=new StringBuffer("DELETE FROM TR_INTERESADOS ");
      query.append("WHERE X_INTE = ?");
      
	  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
      // A null idInte fails here and is rethrown as TrException by the catch below.
      pstmt.setBigDecimal(1,idInte.getPkVal());
      
	  if (log.isDebugEnabled()) 
	    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      
      int n=pstmt.executeUpdate();
      pstmt.close();   // Si se cierra el pstmt, se cierra automáticamente el ResultSet
      return n;
    } catch (Exception ex)  {
	  if (log.isErrorEnabled()) 
	    log.error(ex);
	  throw new TrException(ex.getMessage());
    } finally {
	  RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Deletes an interesado only if it is not used: any link in TR_INTERESADOS_EXPEDIENTE blocks it,
   * and links in TR_RELACIONES_INTERESADO block it unless elimRelaInt allows removing them first;
   * afterwards its contact row is handed to TrDatosContactoDAO for removal.
   */
  public void eliminarInteresado(TpoPK idInte,boolean elimRelaInt) throws TrException{
    if (conexion==null) 
      throw new TrException("Se ha perdido la conexión");
    Connection conn=conexion.getConexion();
    PreparedStatement pstmt=null;
    ResultSet rs=null;
    // True while some dependent row still refers to the interesado; it decides whether error
    // -20101 is raised.
    boolean existe=false;
 	String METHOD_NAME="eliminarInteresado(TpoPK, boolean)"; 

    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

      StringBuffer sb =new StringBuffer("Parámetros :: ");
	  sb.append("idInte : ").append(idInte);
	  sb.append("elimRelaInt : ").append(elimRelaInt);      
      log.info(sb.toString(),METHOD_NAME);
    }

    try{
    	// Only the presence of a row matters; the selected value itself is never read.
    	StringBuffer query=new StringBuffer("SELECT DISTINCT INTE_X_INTE\t");
        query.append(" FROM TR_INTERESADOS_EXPEDIENTE ");
        query.append(" WHERE INTE_X_INTE = ?  ");
        
  	  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
        pstmt.setBigDecimal(1,idInte.getPkVal());
        
  	  if (log.isDebugEnabled()) 
  	    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
  	  
        rs=pstmt.executeQuery();
        // One row is enough to mark the interesado as in use.
        if (rs.next()) {
      	  existe=true;
        }
        // Closed here because pstmt and rs are reassigned below, and the finally block only
        // releases the last pair.
        rs.close();
        pstmt.close();
        
        // si el interesado no está en ningún expediente se comprueba la existencia en la relacion
        if(!existe){
      	  // Checks relations where the interesado appears at either end, start or finish.
      	  StringBuffer queryRela=new StringBuffer("SELECT DISTINCT 1 as EXISTE ");
            queryRela.append(" FROM TR_RELACIONES_INTERESADO ");
            queryRela.append(" WHERE INTE_X_INTE_INI = ? ");
            queryRela.append(" OR INTE_X_INTE_FIN = ? ");

            pstmt=TrUtil.createPreparedStatement(conn,queryRela,log.isDebugEnabled());
            pstmt.setBigDecimal(1, idInte.getPkVal());
            pstmt.setBigDecimal(2, idInte.getPkVal());
            
      	  if (log.isDebugEnabled()) 
      	    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      	  
            rs=pstmt.executeQuery();
            if (rs.next()) {
          	  existe=true;
            }
            rs.close();
            pstmt.close();
            
            // With elimRelaInt true, all its relations are removed and existe is reset so the
            // delete can go on; with it false, existe stays true and the call ends with error
            // -20101. Example: key 7, no expediente link, two relation rows, flag true: both rows
            // deleted, existe false, delete proceeds.
            if(existe && elimRelaInt){
          	  StringBuffer delete=new StringBuffer("DELETE FROM TR_RELACIONES_INTERESADO "); 
                delete.append(" WHERE INTE_X_INTE_FIN = ? ");
                delete.append(" OR INTE_X_INTE_INI = ? ");
                
                pstmt=TrUtil.createPreparedStatement(conn,delete,log.isDebugEnabled());
                pstmt.setBigDecimal(1, idInte.getPkVal());
                pstmt.setBigDecimal(2, idInte.getPkVal());
                
          	  if (log.isDebugEnabled()) 
          	    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
          	  
                // The number of relation rows removed is not checked.
                pstmt.executeUpdate();
                pstmt.close();
                existe = false;
            }
        }
        
        // gestionError builds the exception that is thrown; the catch below catches it and
        // rethrows a new TrException with only its message.
        if(existe){
        	TrErrorDAO errorDAO = new TrErrorDAO(conexion);
  		  	throw errorDAO.gestionError(-20101L);
          }
        
        // se obtiene el dato de contacto antes de borrar el interesado
        StringBuffer strDatoCont = new StringBuffer("SELECT DACO_X_DACO ");
        // Must run before the delete, because the DACO_X_DACO value is gone once the row is
        // removed.
        strDatoCont.append(" FROM TR_INTERESADOS ");
        strDatoCont.append(" WHERE X_INTE = ? ");
        
        
        pstmt=TrUtil.createPreparedStatement(conn,strDatoCont,log.isDebugEnabled());
	    pstmt.setBigDecimal(1, idInte.getPkVal());
        rs=pstmt.executeQuery();
        
        BigDecimal idDatoCont = null;
        // Stays null when the row is missing or the column is NULL; either way no contact cleanup
        // is attempted.
        if(rs.next()){
        	idDatoCont = rs.getBigDecimal("DACO_X_DACO");
        }
        rs.close();
        pstmt.close();
        
	    // Delegates to the single-key overload; its row count decides between cleanup and error
	    // -20100.
	    int nFilas = eliminarInteresado(idInte);
	    if (nFilas>0) {
	      // se elimina el dato de contacto
	    	TrDatosContactoDAO datContDAO = new  TrDatosContactoDAO(conexion);
	    	// The contact row is handed to eliminarDatosContactoSinUso only after the interesado
	    	// row is gone, so it no longer references it.
	    	if(idDatoCont!=null)
	    		datContDAO.eliminarDatosContactoSinUso(new TpoPK(idDatoCont));
	    } else {
	    	// Zero rows deleted means no interesado with that key, which is reported as error
	    	// -20100.
	    	TrErrorDAO errorDAO = new TrErrorDAO(conexion);
		  	throw errorDAO.gestionError(-20100L);
	    }
    
    } catch (Exception ex)  {
	  if (log.isErrorEnabled()) 
	    log.error(ex);
	  throw new TrException(ex.getMessage());
    } finally {
	  // Releases only the last statement and result set assigned; earlier ones were closed inline.
	  RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

  /**
   * Returns true when a row with the key exists and, as a side output, copies its C_CIWA into the
   * ciwa holder when one is given; a null idInte binds NULL, and X_INTE = NULL matches no row in
   * SQL, so the result is false.
   */
  public boolean existeInteresado(TpoPK idInte, TpoString ciwa) throws TrException{
	    if (conexion==null) 
	      throw new TrException("Se ha perdido la conexión");
	    Connection conn=conexion.getConexion();
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
	    boolean existe=false;
	 	String METHOD_NAME="existeInteresado(TpoPK)"; 

	    if (log.isInfoEnabled()) {
	      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

	      StringBuffer sb =new StringBuffer("Parámetros :: ");
		  sb.append("idInte : ").append(idInte);
	      log.info(sb.toString(),METHOD_NAME);
	    }

	    try{
	      StringBuffer query=new StringBuffer("SELECT X_INTE, C_CIWA ");
	      query.append(" FROM TR_INTERESADOS ");
	      query.append(" WHERE X_INTE = ? ");
	      
		  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
	      pstmt.setBigDecimal(1,(idInte!=null)? idInte.getPkVal():null);
	      
		  if (log.isDebugEnabled()) 
		    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
		  
	      rs=pstmt.executeQuery();
	      if (rs.next()) {
	    	  existe=true;
	    	  // The caller's holder is filled only when the row is found; otherwise its previous
	    	  // value is kept.
	    	  if(ciwa!=null)
	    		  ciwa.setStrVal(rs.getString("C_CIWA"));
	      }
	      rs.close();
	      pstmt.close();   // Si se cierra el pstmt, se cierra automáticamente el ResultSet
	      return existe;
	    } catch (Exception ex)  {
		  if (log.isErrorEnabled()) 
		    log.error(ex);
		  throw new TrException(ex.getMessage());
	    } finally {
		  RecursosBDUtil.cerrarRecursos(pstmt, rs);
	    }
	}

  /**
   * Points the interesado at another contact row, or clears the link when idDatoCont is null, and
   * returns the count; the previously linked contact row is not touched here.
   */
  public int modificarDatosContactoInteresado(TpoPK idInteresado, TpoPK idDatoCont) throws TrException{
	    if (conexion==null) 
	      throw new TrException("Se ha perdido la conexión");
	    Connection conn=conexion.getConexion();
	    PreparedStatement pstmt=null;
	 	String METHOD_NAME="modificarDatosContactoInteresado(TpoPK,TpoPK)"; 

	    if (log.isInfoEnabled()) {
	      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

	      StringBuffer sb =new StringBuffer("Parámetros :: ");
		  sb.append("idInteresado : ").append(idInteresado);
		  sb.append("idDatoCont : ").append(idDatoCont);
	      log.info(sb.toString(),METHOD_NAME);
	    }

	    try{
	      StringBuffer query=new StringBuffer("UPDATE TR_INTERESADOS SET DACO_X_DACO = ?  ");
	      query.append("WHERE X_INTE = ?");
	      
		  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
	      pstmt.setBigDecimal(1,(idDatoCont!=null)? idDatoCont.getPkVal():null);
	      pstmt.setBigDecimal(2,idInteresado.getPkVal());
	      
		  if (log.isDebugEnabled()) 
		    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
	      
	      int n=pstmt.executeUpdate();
	      pstmt.close();   // Si se cierra el pstmt, se cierra automáticamente el ResultSet
	      return n;
	    } catch (Exception ex)  {
		  if (log.isErrorEnabled()) 
		    log.error(ex);
		  throw new TrException(ex.getMessage());
	    } finally {
		  RecursosBDUtil.cerrarRecursos(pstmt, null);
	    }
	}

  /**
   * Loads interesados that match the generated WHERE and key filter, in the generated order, and
   * returns them as an array that is never null; each row becomes one TrInteresado with every
   * column copied.
   */
  public TrInteresado[] obtenerInteresado(TpoPK idInte,ClausulaWhere where,ClausulaOrderBy orderBy) throws TrException{
    if (conexion==null) 
      throw new TrException("Se ha perdido la conexión");
    Connection conn=conexion.getConexion();
    PreparedStatement pstmt=null;
    ResultSet rs=null;
    ArrayList lst=new ArrayList();
    String strWhere="";
    String strOrderBy="";
    TrInteresado arrayInte[]=(TrInteresado[])null;
 	String METHOD_NAME="obtenerInteresado(TpoPK, ClausulaWhere, ClausulaOrderBy)"; 
    // A null key is replaced by an empty TpoPK so getPkVal can be called below; if its value is
    // null, the key filter lets every row through.
    if(idInte==null)
 	  idInte=new TpoPK();

    if (log.isInfoEnabled()) {
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

      StringBuffer sb =new StringBuffer("Parámetros :: ");
	  sb.append("idParr : ").append(idInte);
      log.info(sb.toString(),METHOD_NAME);
    }

    try{
      strWhere=GeneradorWhere.generarWhere(where);   
	  if (log.isDebugEnabled()) 
	    log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
      strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);						
	  if (log.isDebugEnabled()) 
	    log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
      
      StringBuffer query=new StringBuffer("SELECT X_INTE , ");
      query.append("TIID_C_ABREVIATURA , ");
      query.append("T_IDENTIFICADOR , ");
      query.append("T_APELLIDO1, ");
      query.append("T_APELLIDO2, ");
      query.append("T_NOMBRE , ");
      query.append("V_SEXO , ");
      query.append("T_DIGITO_CONTROL , ");
      query.append("C_CIWA , ");
      query.append("F_NACIMIENTO , ");
      query.append("F_BAJA , ");
      query.append("T_NUM_RM , ");
      query.append("F_RCA , ");
      query.append("T_EPIGRAFE_IAE , ");
      query.append("T_EPIGRAFE_CNAE , ");
      query.append("T_COMENTARIOS , ");
      query.append("TORZ_C_TIPO_ORGZ, ");
      query.append("C_ANAGRAMA_FISCAL, ");
      query.append("DACO_X_DACO ");
      // Reports only whether B_OTROS_DATOS has content, as 'S' or 'N', without reading it.
      query.append(",CASE WHEN B_OTROS_DATOS IS NULL THEN 'N'ELSE 'S' END as OTROS ");
      query.append("FROM TR_INTERESADOS ");
      query.append(strWhere);
      // Assumes generarWhere returns either "" or text that already starts a WHERE clause.
      // Example: no filter gives "... FROM TR_INTERESADOS WHERE (X_INTE = ? OR ? IS NULL)", while
      // a filter gives "... <filter> AND (X_INTE = ? OR ? IS NULL)".
      query.append(strWhere.equals("")?" WHERE ": " AND ");
      // The same key is bound twice: a value selects that one row, and a null value makes the
      // second test true for every row.
      query.append("(X_INTE = ? OR ? IS NULL) ");
      query.append(strOrderBy);

	  
	  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
	  pstmt.setBigDecimal(1,idInte.getPkVal());
	  pstmt.setBigDecimal(2,idInte.getPkVal());	  

	  if (log.isDebugEnabled()) 
	    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      
      rs=pstmt.executeQuery();
      
      while (rs.next()) {
    	TrInteresado interesado = new TrInteresado();

        interesado.setREFINTERESADO(new TpoPK(rs.getBigDecimal("X_INTE")));
        interesado.setTIPOIDENT(rs.getString("TIID_C_ABREVIATURA"));
        interesado.setNUMIDENT(rs.getString("T_IDENTIFICADOR"));
        interesado.setAPELLIDO1(rs.getString("T_APELLIDO1"));
        interesado.setAPELLIDO2(rs.getString("T_APELLIDO2"));
        interesado.setNOMBRE(rs.getString("T_NOMBRE"));
        interesado.setSEXO(rs.getString("V_SEXO"));
        interesado.setDIGCONTROL(rs.getString("T_DIGITO_CONTROL"));
        interesado.setCIWA(rs.getString("C_CIWA"));
        interesado.setFECHANACIM(rs.getTimestamp("F_NACIMIENTO"));
        interesado.setFECHABAJA(rs.getTimestamp("F_BAJA"));
        interesado.setNUMREGMER(rs.getString("T_NUM_RM"));
        interesado.setFECHARCA(rs.getTimestamp("F_RCA"));   
        interesado.setEPIGRAFEIAE(rs.getString("T_EPIGRAFE_IAE"));
        interesado.setEPIGRAFECNAE(rs.getString("T_EPIGRAFE_CNAE"));
        interesado.setCOMENTARIOS(rs.getString("T_COMENTARIOS"));
        interesado.setTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
        interesado.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));
        // Always sets a TpoPK, even when the column is NULL, so callers must test the wrapped
        // value rather than the reference.
        interesado.setREFDATOCONT(new TpoPK(rs.getBigDecimal("DACO_X_DACO")));
        interesado.setOTROSDATOS(rs.getString("OTROS"));
        lst.add(interesado);
      }
      rs.close();
      pstmt.close();
      // An empty result gives an empty array, not null.
      arrayInte=new TrInteresado[lst.size()];
      arrayInte=(TrInteresado[])lst.toArray(arrayInte);
    } catch (Exception ex)  {
	  if (log.isErrorEnabled()) 
	    log.error(ex);
	  throw new TrException(ex.getMessage());
    } finally {
	  RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
	return arrayInte;
  }

  /**
   * Writes C_CIWA for one interesado, the only place in this class that does so; a null ciwa
   * clears it, and the return is the affected row count.
   */
  public int actualizarCiwaInteresado(TpoPK idInteresado, String ciwa) throws TrException{
	    if (conexion==null) 
	      throw new TrException("Se ha perdido la conexión");
	    Connection conn=conexion.getConexion();
	    PreparedStatement pstmt=null;
	 	String METHOD_NAME="actualizarCiwaInteresado(TpoPK, String)"; 

	    if (log.isInfoEnabled()) {
	      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

	      StringBuffer sb =new StringBuffer("Parámetros :: ");
		  sb.append("idInteresado : ").append(idInteresado);
		  sb.append("ciwa : ").append(ciwa);
	      log.info(sb.toString(),METHOD_NAME);
	    }

	    try{
	      StringBuffer query=new StringBuffer("UPDATE TR_INTERESADOS ");
	      query.append("SET ");
	      query.append("C_CIWA  = ? ");
	      query.append("WHERE X_INTE = ?");
	      
		  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled()); 
		  int i=1;
		  pstmt.setString(i++,ciwa);
	      pstmt.setBigDecimal(i++,idInteresado.getPkVal());
	      
		  if (log.isDebugEnabled()) 
		    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
	      
	      int n=pstmt.executeUpdate();
	      pstmt.close();   // Si se cierra el pstmt, se cierra automáticamente el ResultSet
	      return n;
	    } catch (Exception ex)  {
		  if (log.isErrorEnabled()) 
		    log.error(ex);
		  throw new TrException(ex.getMessage());
	    } finally {
		  RecursosBDUtil.cerrarRecursos(pstmt, null);
	    }
	  }

  /**
   * Returns the contact key of the interesado, or null when there is no such row or its
   * DACO_X_DACO is NULL; a null argument is replaced by an empty TpoPK.
   */
  public TpoPK obtenerDatoContactoInteresado(TpoPK idInteresado) throws TrException{
	    if (conexion==null) 
	      throw new TrException("Se ha perdido la conexión");
	    Connection conn=conexion.getConexion();
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
	    TpoPK idDatoCont = null;
	    if(idInteresado==null)
	 	  idInteresado=new TpoPK();
	 	String METHOD_NAME="obtenerDatoContactoInteresado(TpoPK)"; 

	    if (log.isInfoEnabled()) {
	      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);

	      StringBuffer sb =new StringBuffer("Parámetros :: ");
		  sb.append("idInteresado : ").append(idInteresado);
	      log.info(sb.toString(),METHOD_NAME);
	    }

	    try{
	      StringBuffer query=new StringBuffer("SELECT DACO_X_DACO ");
	      query.append("FROM TR_INTERESADOS ");
	      query.append(" WHERE ");
	      query.append("X_INTE = ? ");
	      
		  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
		  pstmt.setBigDecimal(1,idInteresado.getPkVal());  
	      
		  if (log.isDebugEnabled()) 
		    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
		  
	      rs=pstmt.executeQuery();	 
	      // Loops over all matches; if several rows matched, the last non-null value would win.
	      while (rs.next()) {
	    	  BigDecimal dato = rs.getBigDecimal(1);
	    	  if(dato!=null)
	    		  idDatoCont = new TpoPK(dato);
	      }
	      rs.close();
	      pstmt.close();   // Si se cierra el pstmt, se cierra automáticamente el ResultSet  

	    } catch (Exception ex)  {
		  if (log.isErrorEnabled()) 
		    log.error(ex);
		  throw new TrException(ex.getMessage());
	    } finally {
		  RecursosBDUtil.cerrarRecursos(pstmt, rs);
	    }
		
		return idDatoCont;
	}

	/**
	 * Loads the interesados for the given keys in one query, placing the row of the first key
	 * first; keys with no row are simply absent from the result.
	 */
	public TrInteresado[] obtenerInteresados(TpoPK[] idInteresados)
			throws TrException {
		if (conexion==null) 
		      throw new TrException("Se ha perdido la conexión");
		    Connection conn=conexion.getConexion();
		    PreparedStatement pstmt=null;
		    ResultSet rs=null;
		    ArrayList lst=new ArrayList();
		    TrInteresado arrayInte[]=(TrInteresado[])null;
		 	String METHOD_NAME="obtenerInteresados(TpoPK)"; 

		    try{
		      String ids = "";
		      for(int i = 0; i < idInteresados.length; i++){
		    	  if(i>0)
		    		  ids+=",";
		    	  // Keys are placed into the SQL text through TpoPK.toString, not bound as
		    	  // parameters, so the statement text changes with every list.
		    	  ids+=idInteresados[i].toString();
		      }

		      
		      StringBuffer query=new StringBuffer("SELECT X_INTE , ");
		      query.append("TIID_C_ABREVIATURA , ");
		      query.append("T_IDENTIFICADOR , ");
		      query.append("T_APELLIDO1, ");
		      query.append("T_APELLIDO2, ");
		      query.append("T_NOMBRE , ");
		      query.append("V_SEXO , ");
		      query.append("T_DIGITO_CONTROL , ");
		      query.append("C_CIWA , ");
		      query.append("F_NACIMIENTO , ");
		      query.append("F_BAJA , ");
		      query.append("T_NUM_RM , ");
		      query.append("F_RCA , ");
		      query.append("T_EPIGRAFE_IAE , ");
		      query.append("T_EPIGRAFE_CNAE , ");
		      query.append("T_COMENTARIOS , ");
		      query.append("TORZ_C_TIPO_ORGZ, ");
		      query.append("C_ANAGRAMA_FISCAL, ");
		      query.append("DACO_X_DACO ");
		      query.append(",CASE WHEN B_OTROS_DATOS IS NULL THEN 'N'ELSE 'S' END as OTROS ");
		      query.append("FROM TR_INTERESADOS ");
		      query.append("WHERE X_INTE IN ("+ids+")");
		      // Sorts the row of the first key to the front. Example: keys [5,3,9] give row 5
		      // first, then rows 3 and 9 in an order the query does not fix.
		      query.append("ORDER BY CASE WHEN X_INTE = ? THEN 0 ELSE 1 END");

			  pstmt=TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			  // The only bound parameter is the first key, which the ORDER BY compares against.
			  pstmt.setBigDecimal(1,idInteresados[0].getPkVal());
			  	  
			  if (log.isDebugEnabled()) 
			    log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
		      
		      rs=pstmt.executeQuery();
		      while (rs.next()) {				  
		    	  TrInteresado interesado = new TrInteresado();
		          interesado.setREFINTERESADO(new TpoPK(rs.getBigDecimal("X_INTE")));
		          interesado.setTIPOIDENT(rs.getString("TIID_C_ABREVIATURA"));
		          interesado.setNUMIDENT(rs.getString("T_IDENTIFICADOR"));
		          interesado.setAPELLIDO1(rs.getString("T_APELLIDO1"));
		          interesado.setAPELLIDO2(rs.getString("T_APELLIDO2"));
		          interesado.setNOMBRE(rs.getString("T_NOMBRE"));
		          interesado.setSEXO(rs.getString("V_SEXO"));
		          interesado.setDIGCONTROL(rs.getString("T_DIGITO_CONTROL"));
		          interesado.setCIWA(rs.getString("C_CIWA"));
		          interesado.setFECHANACIM(rs.getTimestamp("F_NACIMIENTO"));
		          interesado.setFECHABAJA(rs.getTimestamp("F_BAJA"));
		          interesado.setNUMREGMER(rs.getString("T_NUM_RM"));
		          interesado.setFECHARCA(rs.getTimestamp("F_RCA"));   
		          interesado.setEPIGRAFEIAE(rs.getString("T_EPIGRAFE_IAE"));
		          interesado.setEPIGRAFECNAE(rs.getString("T_EPIGRAFE_CNAE"));
		          interesado.setCOMENTARIOS(rs.getString("T_COMENTARIOS"));
		          interesado.setTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
		          interesado.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));
		          interesado.setREFDATOCONT(new TpoPK(rs.getBigDecimal("DACO_X_DACO")));
		          interesado.setOTROSDATOS(rs.getString("OTROS"));
		          lst.add(interesado);
		      }
		      rs.close();
		      pstmt.close();   // Si se cierra el pstmt, se cierra automáticamente el ResultSet  
		      arrayInte=new TrInteresado[lst.size()];
		      arrayInte=(TrInteresado[])lst.toArray(arrayInte);
		    } catch (Exception ex)  {
			  if (log.isErrorEnabled()) 
			    log.error(ex);
			  throw new TrException(ex.getMessage());
		    } finally {
			  RecursosBDUtil.cerrarRecursos(pstmt, rs);
		    }
			return arrayInte;
	}
	
	
}
