package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.trapiui.tpo.TrInteresadoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 *
 * Nombre: TrInteresadoExpedienteDAO
 *
 * <p>Descripción: Clase DAO de la tabla TR_INTERESADOS_EXPEDIENTE
 */
public class TrInteresadoExpedienteDAO implements Serializable {

  ////////////////////////////////////////////////////////////
  //                                                        //
  // ATRIBUTOS :                                            //
  //                                                        //
  ////////////////////////////////////////////////////////////

  protected Conexion conexion = null;

  private Log log = new Log(getClass().getName());

  ////////////////////////////////////////////////////////////
  //                                                        //
  // MÉTODOS CONSTRUCTORES :                                //
  //                                                        //
  ////////////////////////////////////////////////////////////


  /**
   * Crea un objeto de tipo TrInteresadoExpedienteDAO, e inicializa su conexion a la BBDD.
   * @param  _conexion  Conexion con la Base de Datos
   */
  public TrInteresadoExpedienteDAO(Conexion _conexion) {
    // Every call runs on the connection returned by this Conexion. No method commits or closes it.
    conexion = _conexion;
  }

  ////////////////////////////////////////////////////////////
  //                                                        //
  // MÉTODOS DE LA CLASE :                                  //
  //                                                        //
  ////////////////////////////////////////////////////////////

  /**
   * Inserta en la tabla TR_INTERESADOS_EXPEDIENTE el TrInteresadoExpediente pasado
   * como parametro.
   * @param   interesadoExp   TrInteresadoExpediente que vamos a insertar en BD.
   * @throws  TrException  Excepcion propia de Ralreria
   */
  public void insertarInteresadoExpediente(TrInteresadoExpediente interesadoExp) throws TrException {

    // Every method checks for a null connection before use, because the constructor accepts null.
    if(this.conexion == null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;    // Preparamos la query.

    final String METHOD_NAME = "insertarInteresadoExpediente(TrInteresadoExpediente)";

    if(log.isInfoEnabled()){
      log.info(new StringBuffer("Dentro del método ").append (METHOD_NAME).toString(),METHOD_NAME) ;
      StringBuffer sb = new StringBuffer ("Parámetros :: ")
        .append ("interesadoExp : ").append (interesadoExp);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{

      StringBuffer query = new StringBuffer();
      query.append("INSERT INTO TR_INTERESADOS_EXPEDIENTE ");
      query.append("(EXPE_X_EXPE, INTE_X_INTE, RAIN_X_RAIN, ");
      query.append("T_OBSERVACIONES, DACO_X_DACO) ");
      query.append("VALUES (?,?,?,?,?)"); // 5 campos

      // Preparamos la sentencia.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Bind order follows the column list. Expediente, interesado, razón de interés and
      // REFDATOCONT must all be non-null, or a NullPointerException is thrown and rethrown as
      // TrException.
      pstmt.setBigDecimal(1,interesadoExp.getREFEXPEDIENTE().getPkVal());
      pstmt.setBigDecimal(2,interesadoExp.getINTERESADO().getREFINTERESADO().getPkVal());
      pstmt.setBigDecimal(3,interesadoExp.getRAZONINT().getREFRAZONINT().getPkVal());
      pstmt.setString(4,interesadoExp.getOBSERVACIONES());
      pstmt.setBigDecimal(5,interesadoExp.getREFDATOCONT().getPkVal());

      // The cast holds only while TrUtil.createPreparedStatement returns a LoggableStatement when
      // given true. That is the same flag tested here.
      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      //Ejecutamos la sentencia
      pstmt.executeUpdate();
      pstmt.close();

    } catch (Exception ex) {
      // Every failure, including null references in the argument, is wrapped into a TrException
      // that carries only the message. The full exception goes to the log alone.
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());

    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    return;

  }


  /**
   * Modifica en la tabla TR_INTERESADOS_EXPEDIENTE el TrInteresadoExpediente pasado
   * como parametro.
   * @param   interesadoExp  Objeto TrInteresadoExpediente que vamos a modificar en bd
   * @return  el número de filas afectadas.
   * @throws  TrException  Excepcion propia de Ralreria
   */
  public int modificarInteresadoExpediente(TrInteresadoExpediente interesadoExp) throws TrException {

    if(this.conexion == null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    int filasMod = 0;

    final String METHOD_NAME = "modificarInteresadoExpediente(TrInteresadoExpediente)";

    if(log.isInfoEnabled()){
      log.info(new StringBuffer("Dentro del método ").append (METHOD_NAME).toString(),METHOD_NAME) ;
      StringBuffer sb = new StringBuffer ("Parámetros :: ")
        .append ("interesadoExp : ").append (interesadoExp);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{

      StringBuffer query = new StringBuffer();
      query.append("UPDATE TR_INTERESADOS_EXPEDIENTE ");
      query.append("SET T_OBSERVACIONES = ? ");
      query.append(" ,DACO_X_DACO = ? ");
      // The row is located by expediente, interesado and razón de interés. If none matches, 0 is
      // returned and nothing is inserted.
      query.append("WHERE EXPE_X_EXPE = ? ");
      query.append("AND INTE_X_INTE = ? ");
      query.append("AND RAIN_X_RAIN = ? ");

      // Preparamos la sentencia.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Bind order is SET first (observations, contact datum), then the three WHERE keys.
      pstmt.setString(1,interesadoExp.getOBSERVACIONES());
      pstmt.setBigDecimal(2,interesadoExp.getREFDATOCONT().getPkVal());
      pstmt.setBigDecimal(3,interesadoExp.getREFEXPEDIENTE().getPkVal());
      pstmt.setBigDecimal(4,interesadoExp.getINTERESADO().getREFINTERESADO().getPkVal());
      pstmt.setBigDecimal(5,interesadoExp.getRAZONINT().getREFRAZONINT().getPkVal());

      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      //Ejecutamos la sentencia
      filasMod=pstmt.executeUpdate();
      pstmt.close();

    } catch (Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());

    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    return filasMod;
  }


  /**
   * Modifica en la tabla TR_INTERESADOS_EXPEDIENTE el TrInteresadoExpediente pasado
   * como parametro.
   * @param   interesadoExp   TrInteresadoExpediente que vamos a modificar en BD.
   * @param   idRazonIntNueva   Id de razón de interés nueva.
   * @return  el número de filas afectadas.
   * @throws  TrException  Excepcion propia de Ralreria
   */
  public int modificarInteresadoExpediente(TrInteresadoExpediente interesadoExp, TpoPK idRazonIntNueva) throws TrException {

    if(this.conexion == null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;    // Preparamos la query.
    int filasMod = 0;

    final String METHOD_NAME = "modificarInteresadoExpediente(TrInteresadoExpediente, TpoPK)";

    if(log.isInfoEnabled()){
      log.info(new StringBuffer("Dentro del método ").append (METHOD_NAME).toString(),METHOD_NAME) ;
      StringBuffer sb = new StringBuffer ("Parámetros :: ")
        .append ("interesadoExp : ").append (interesadoExp);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{

      StringBuffer query = new StringBuffer();
      query.append("UPDATE TR_INTERESADOS_EXPEDIENTE ");
      query.append("SET T_OBSERVACIONES = ? ");
      query.append(" ,DACO_X_DACO = ? ");
      // RAIN_X_RAIN is both set and matched. The WHERE uses the reason currently held in
      // interesadoExp (bind 6), and the SET writes idRazonIntNueva (bind 3).
      query.append(" ,RAIN_X_RAIN = ? ");
      query.append("WHERE EXPE_X_EXPE = ? ");
      query.append("AND INTE_X_INTE = ? ");
      query.append("AND RAIN_X_RAIN = ? ");

      // Preparamos la sentencia.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Bind order: observations, contact datum, new reason, then the three keys that locate the
      // existing row.
      pstmt.setString(1,interesadoExp.getOBSERVACIONES());
      pstmt.setBigDecimal(2,interesadoExp.getREFDATOCONT().getPkVal());
      // A null idRazonIntNueva writes NULL into RAIN_X_RAIN.
      pstmt.setBigDecimal(3, (idRazonIntNueva != null) ? idRazonIntNueva.getPkVal() : null);
      pstmt.setBigDecimal(4,interesadoExp.getREFEXPEDIENTE().getPkVal());
      pstmt.setBigDecimal(5,interesadoExp.getINTERESADO().getREFINTERESADO().getPkVal());
      pstmt.setBigDecimal(6,interesadoExp.getRAZONINT().getREFRAZONINT().getPkVal());

      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      //Ejecutamos la sentencia
      filasMod=pstmt.executeUpdate();
      pstmt.close();

    } catch (Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());

    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    return filasMod;

  }


  /**
   * Modifica en la tabla TR_INTERESADOS_EXPEDIENTE el dato de contacto del
   * TrInteresadoExpediente pasado como parametro.
   * @param   interesadoExp   TrInteresadoExpediente que vamos a modificar en BD.
   * @return  El número de filas afectadas.
   * @throws  TrException  Excepcion propia de Ralreria
   */
  public int modificarDatoContactoInteresadoExpediente(TrInteresadoExpediente interesadoExp) throws TrException {

    if(this.conexion == null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;    // Preparamos la query.
    int filasMod = 0;

    final String METHOD_NAME = "modificarDatoContactoInteresadoExpediente(TrInteresadoExpediente)";

    if(log.isInfoEnabled()){
      log.info(new StringBuffer("Dentro del método ").append (METHOD_NAME).toString(),METHOD_NAME) ;
      StringBuffer sb = new StringBuffer ("Parámetros :: ")
        .append ("interesadoExp : ").append (interesadoExp);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{

      StringBuffer query = new StringBuffer();
      query.append("UPDATE TR_INTERESADOS_EXPEDIENTE ");
      // Only the contact datum changes. The three keys still locate the row, and 0 is returned
      // when none matches.
      query.append("SET DACO_X_DACO = ? ");
      query.append("WHERE EXPE_X_EXPE = ? ");
      query.append("AND INTE_X_INTE = ? ");
      query.append("AND RAIN_X_RAIN = ? ");

      // Preparamos la sentencia.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // A null REFDATOCONT writes NULL into DACO_X_DACO, clearing the contact datum. The other
      // update and insert methods dereference it directly.
      pstmt.setBigDecimal(1,(interesadoExp.getREFDATOCONT() != null) ? interesadoExp.getREFDATOCONT().getPkVal() : null);
      pstmt.setBigDecimal(2,interesadoExp.getREFEXPEDIENTE().getPkVal());
      pstmt.setBigDecimal(3,interesadoExp.getINTERESADO().getREFINTERESADO().getPkVal());
      pstmt.setBigDecimal(4,interesadoExp.getRAZONINT().getREFRAZONINT().getPkVal());

      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      //Ejecutamos la sentencia
      filasMod=pstmt.executeUpdate();
      pstmt.close();

    } catch (Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());

    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
    return filasMod;

  }


  /**
   * Elimina de la tabla la asociación entre interesado y expediente para la razon de interes pasada.
   * @param   idExp       Id del expediente.
   * @param   idInte      Id del interesado asociado con el expediente.
   * @param   idRazonInt  Id de la razón de interés.
   * @return  El número de filas afectadas.
   * @throws  TrException  Excepcion propia de Ralreria
   */
  public int eliminarInteresadoExpediente(TpoPK idExp, TpoPK idInte, TpoPK idRazonInt) throws TrException {

    if(this.conexion == null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;    // Preparamos la query.
    int filasMod = 0;

    final String METHOD_NAME = "eliminarInteresadoExpediente(TpoPK, TpoPK, TpoPK)";

    if(log.isInfoEnabled()){
      log.info(new StringBuffer("Dentro del método ").append (METHOD_NAME).toString(),METHOD_NAME) ;
      StringBuffer sb = new StringBuffer ("Parámetros :: ")
        .append ("idExp : ").append (idExp);
        sb.append ("idInte : ").append (idInte);
        sb.append ("idRazonInt : ").append (idRazonInt);
        log.info(sb.toString(), METHOD_NAME);
    }

    try{

      StringBuffer query = new StringBuffer();
      // Deletes only the single combination of expediente, interesado and reason. Other reasons
      // for the same interesado and file stay in place. All three ids must be non-null.
      query.append("DELETE FROM TR_INTERESADOS_EXPEDIENTE ");
      query.append("WHERE EXPE_X_EXPE = ? ");
      query.append("AND INTE_X_INTE = ? ");
      query.append("AND RAIN_X_RAIN = ? ");

      // Preparamos la sentencia.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1,idExp.getPkVal());
      pstmt.setBigDecimal(2,idInte.getPkVal());
      pstmt.setBigDecimal(3,idRazonInt.getPkVal());

      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      //Ejecutamos la sentencia
      filasMod=pstmt.executeUpdate();
      pstmt.close();

    } catch (Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());

    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }

    return filasMod;
  }


  /**
   * Obtiene un array de TrInteresadoExpediente que cumpla el Where pasado como parámetro,
   * usando la clase GeneradorWhere.
   * @param   idExp        Id del expediente.
   * @param   idInte       Id del interesado asociado al expediente.
   * @param   idRazonInt   Id de la razón de interés.
   * @param   where        Objeto ClausulaWhere que se pasará al GeneradorWhere para generar su where.
   * @param   orderBy      Objeto ClausulaOrderBy que se pasará al GeneradorOrderBy para generar su orderby.
   * @return  Array de TrInteresadoExpedientes
   * @throws TrException
   * @see  ralreria.bd.sql.GeneradorWhere
   * @see  ralreria.bd.sql.GeneradorOrderBy
   */
  public TrInteresadoExpediente[] obtenerInteresadoExpediente(TpoPK idExp, TpoPK idInte, TpoPK idRazonInt, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {

    if(this.conexion == null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null; 	//Resultados de la Query
    ArrayList lst = new ArrayList();

    String strWhere = "";
    String strOrderBy = "";

    TrInteresadoExpediente[] arrayInte = null;

    // Null keys are replaced with an empty TpoPK so the binds below can call getPkVal without a
    // null check.
    if (idExp == null) idExp = new TpoPK();
    if (idInte == null) idInte = new TpoPK();
    if (idRazonInt == null) idRazonInt = new TpoPK();

    final String METHOD_NAME = "obtenerInteresadoExpediente(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if(log.isInfoEnabled()){
      log.info(new StringBuffer("Dentro del método ").append (METHOD_NAME).toString(),METHOD_NAME) ;
      StringBuffer sb = new StringBuffer ("Parámetros :: ")
        .append ("idExp : ").append (idExp);
      sb.append ("idInte : ").append (idInte);
      sb.append ("idRazonInt : ").append (idRazonInt);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{
      //Obtenemos el where y la condición de la ordenación
      strWhere = GeneradorWhere.generarWhere(where);
      if(log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if(log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

      StringBuffer query = new StringBuffer();
      query.append("SELECT TR_INTERESADOS.X_INTE, ");
      query.append(" TR_INTERESADOS.TIID_C_ABREVIATURA, ");
      query.append(" TR_INTERESADOS.T_IDENTIFICADOR, ");
      query.append(" TR_INTERESADOS.T_APELLIDO1, ");
      query.append(" TR_INTERESADOS.T_APELLIDO2, ");
      query.append(" TR_INTERESADOS.T_NOMBRE, ");
      query.append(" TR_INTERESADOS.V_SEXO, ");
      query.append(" TR_INTERESADOS.T_DIGITO_CONTROL, ");
      query.append(" TR_INTERESADOS.C_CIWA, ");
      query.append(" TR_INTERESADOS.TORZ_C_TIPO_ORGZ, ");
      query.append(" TR_INTERESADOS.F_NACIMIENTO, ");
      query.append(" TR_INTERESADOS.F_BAJA, ");
      query.append(" TR_INTERESADOS.T_NUM_RM, ");
      query.append(" TR_INTERESADOS.F_RCA, ");
      query.append(" TR_INTERESADOS.T_EPIGRAFE_IAE, ");
      query.append(" TR_INTERESADOS.T_EPIGRAFE_CNAE, ");
      query.append(" TR_INTERESADOS.T_COMENTARIOS, ");
      query.append(" TR_INTERESADOS.C_ANAGRAMA_FISCAL, ");
      // Both TR_INTERESADOS and TR_INTERESADOS_EXPEDIENTE have DACO_X_DACO. The aliases DACOINT
      // and DACOINTEXP keep the two apart when read by name below.
      query.append(" TR_INTERESADOS.DACO_X_DACO as DACOINT, ");
      // Gestión de Otros Datos
      query.append(" CASE WHEN TR_INTERESADOS.B_OTROS_DATOS IS NULL THEN 'N' ELSE 'S' END as OTROSINTE, ");
      query.append(" TR_RAZONES_INTERES.X_RAIN, ");
      query.append(" TR_RAZONES_INTERES.C_ABREVIATURA, ");
      query.append(" TR_RAZONES_INTERES.D_RAZON_INTERES, ");
      query.append(" TR_RAZONES_INTERES.L_OBSOLETO, ");
      query.append(" TR_RAZONES_INTERES.C_NIWA, ");
      query.append(" TR_INTERESADOS_EXPEDIENTE.T_OBSERVACIONES, ");
      query.append(" TR_INTERESADOS_EXPEDIENTE.DACO_X_DACO as DACOINTEXP, ");
      query.append(" TR_INTERESADOS_EXPEDIENTE.EXPE_X_EXPE, ");
      query.append(" TR_EXPEDIENTES.L_INFORMADO,");
      query.append(" TR_EXPEDIENTES.T_NUM_EXP,");
      query.append(" TR_EXPEDIENTES.T_TITULO_EXP,");
      query.append(" TR_EXPEDIENTES.F_ARCHIVO,");
      query.append(" TR_EXPEDIENTES.T_OBSERVACIONES as OBSEXP,");
      query.append(" TR_EXPEDIENTES.COMP_X_COMP,");
      query.append(" TR_EXPEDIENTES.UORG_X_UORG,");
      query.append(" TR_EXPEDIENTES.UORG_X_UORG_ENVIA,");
      query.append(" TR_EXPEDIENTES.T_URL_WANDA,");
      // Gestión de Otros Datos
      query.append(" CASE WHEN TR_EXPEDIENTES.B_OTROS_DATOS IS NULL THEN 'N' ELSE 'S' END as OTROS");
      query.append(" FROM TR_INTERESADOS_EXPEDIENTE, ");
      query.append(" TR_INTERESADOS, ");
      query.append(" TR_RAZONES_INTERES, ");
      query.append(" TR_EXPEDIENTES ");
      query.append(strWhere);
      // A non-empty strWhere is taken to already carry the WHERE keyword, so the fixed conditions
      // are joined with AND. An empty one needs WHERE here.
      query.append(strWhere.equals("") ? " WHERE " : " AND ");
      // Each filter is written as "column = ? OR ? IS NULL" and gets the same value bound twice,
      // so a key whose value is null switches that filter off instead of matching nothing. With
      // all three keys null, only the generated where clause limits the rows.
      query.append(" (TR_INTERESADOS_EXPEDIENTE.EXPE_X_EXPE = ? OR ? IS NULL)");
      query.append(" AND (TR_INTERESADOS_EXPEDIENTE.INTE_X_INTE = ? OR ? IS NULL) ");
      query.append(" AND (TR_INTERESADOS_EXPEDIENTE.RAIN_X_RAIN = ? OR ? IS NULL) ");
      // The four tables are listed with commas in FROM, so these three equalities are the joins.
      // Dropping one turns the result into a cross product.
      query.append(" AND TR_INTERESADOS_EXPEDIENTE.INTE_X_INTE = TR_INTERESADOS.X_INTE ");
      query.append(" AND TR_INTERESADOS_EXPEDIENTE.RAIN_X_RAIN = TR_RAZONES_INTERES.X_RAIN ");
      query.append(" AND TR_EXPEDIENTES.X_EXPE = TR_INTERESADOS_EXPEDIENTE.EXPE_X_EXPE ");
      query.append(strOrderBy);
//    Preparamos la sentencia.

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      // Bind positions count only the six placeholders added here. They stay correct only while
      // strWhere and strOrderBy add no "?" of their own, since strWhere comes first in the text.
      // Positions 1 and 2, 3 and 4, and 5 and 6 are the two halves of each filter above.
      pstmt.setBigDecimal(1,idExp.getPkVal());
      pstmt.setBigDecimal(2,idExp.getPkVal());
      pstmt.setBigDecimal(3,idInte.getPkVal());
      pstmt.setBigDecimal(4,idInte.getPkVal());
      pstmt.setBigDecimal(5,idRazonInt.getPkVal());
      pstmt.setBigDecimal(6,idRazonInt.getPkVal());

      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      //Ejecutamos la sentencia
      rs = pstmt.executeQuery();

      //Recorremos el ResultSet creando los objetos TrInteresadoExpediente.
      while (rs.next()) {

        TrInteresado interesado = new TrInteresado();
        // Every column is read by name, so the order of the SELECT list does not matter to this
        // loop.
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
        // A TpoPK is always created here, even when the column is null. REFDATOCONT is therefore
        // never a null object, though its value may be null.
        interesado.setREFDATOCONT(new TpoPK(rs.getBigDecimal("DACOINT")));
        interesado.setOTROSDATOS(rs.getString("OTROSINTE"));

        TrRazonInteres razonInt = new TrRazonInteres();
        // The reason data comes from TR_RAZONES_INTERES through the RAIN_X_RAIN join, not from the
        // link row.
        razonInt.setREFRAZONINT(new TpoPK(rs.getBigDecimal("X_RAIN")));
        razonInt.setABREVIATURA(rs.getString("C_ABREVIATURA"));
        razonInt.setDESCRIPCION(rs.getString("D_RAZON_INTERES"));
        razonInt.setCODWANDA(rs.getString("C_NIWA"));
        razonInt.setOBSOLETO(rs.getString("L_OBSOLETO"));

        TrInteresadoExpediente inteExp  = new TrInteresadoExpediente();
        inteExp.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
        inteExp.setINTERESADO(interesado);
        inteExp.setRAZONINT(razonInt);
        inteExp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
        // Same as above: the reference object always exists, and its value is null when the row
        // has no contact datum.
        inteExp.setREFDATOCONT(new TpoPK(rs.getBigDecimal("DACOINTEXP")));

        TrExpediente exp = new TrExpediente();
        // The file key comes from the same EXPE_X_EXPE column as the link's REFEXPEDIENTE.
        exp.setREFEXP(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
        exp.setINFORMADO(rs.getString("L_INFORMADO"));
        exp.setNUMEXP(rs.getString("T_NUM_EXP"));
        exp.setTITULOEXP(rs.getString("T_TITULO_EXP"));

        Timestamp fArch = rs.getTimestamp("F_ARCHIVO");

        // A null archive date leaves the field as TrExpediente sets it by default instead of
        // writing null.
        if (fArch != null){
          exp.setFECHAARCHIVO(fArch);
        }

        exp.setOBSERVACIONES(rs.getString("OBSEXP"));
        BigDecimal comp = rs.getBigDecimal("COMP_X_COMP");

        // Component, organism and sending organism are set only when their column is non-null.
        // Otherwise those references stay unset rather than wrapping null.
        if (comp != null){
          exp.setREFCOMPONENTE(new TpoPK(comp));
        }

        BigDecimal org = rs.getBigDecimal("UORG_X_UORG");

        if (org != null){
          TrOrganismo organismo = new TrOrganismo();
          organismo.setREFORGANISMO(new TpoPK(org));
          exp.setORGANISMO(organismo);
        }

        BigDecimal orgEnv  = rs.getBigDecimal("UORG_X_UORG_ENVIA");

        if (orgEnv != null){
          TrOrganismo organismoEnv = new TrOrganismo();
          organismoEnv.setREFORGANISMO(new TpoPK(orgEnv));
          exp.setORGENVIA(organismoEnv);
        }

        exp.setURLWANDA(rs.getString("T_URL_WANDA"));

        // Gestión de Otros Datos
        exp.setOTROSDATOS(rs.getString("OTROS"));

        // Each result row yields a fresh TrExpediente, even when several interesados share one
        // file.
        inteExp.setEXPEDIENTE(exp);

        //Almacenamos en la lista de TrInteresadoExpediente el objeto.
        lst.add(inteExp);
      }

// cerramos todos los cursores con los resultados incluidos
      rs.close();
      pstmt.close();

      // An empty result gives a zero-length array, never null.
      arrayInte = new TrInteresadoExpediente[lst.size()];
      // lo pasamos toArray y devolvemos
      arrayInte = (TrInteresadoExpediente[])lst.toArray(arrayInte);

    } catch (Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

    return arrayInte;
  }


  /**
   * Obtiene un indicado que indica si existe o no un interesadoExpediente con los parametros pasados.
   *
   * @param   idExp        Id del expediente.
   * @param   idInte       Id del interesado asociado al expediente.
   * @param   idRazonInt   Id de la razón de interés.
   * @param   raInNull     Se comprobará TR_INTERESADOS_EXPEDIENTE.RAIN_X_RAIN = ? y también es null.
   * @return  boolean      true si existe el registro, false en caso contrario.
   * @throws TrException
   */
  public boolean existeInteresadoExpediente(TpoPK idExp, TpoPK idInte, TpoPK idRazonInt, boolean raInNull) throws TrException {

    if(this.conexion == null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null; 	//Resultados de la Query
    boolean existe = false;


    // Only idRazonInt is replaced when null. idExp and idInte must be non-null, or getPkVal fails
    // and the failure surfaces as a TrException.
    if (idRazonInt == null) idRazonInt = new TpoPK();

    final String METHOD_NAME = "existeInteresadoExpediente(TpoPK,TpoPK,TpoPK,boolean)";

    if(log.isInfoEnabled()){
      log.info(new StringBuffer("Dentro del método ").append (METHOD_NAME).toString(),METHOD_NAME) ;
      StringBuffer sb = new StringBuffer ("Parámetros :: ")
        .append ("idExp : ").append (idExp);
      sb.append ("idInte : ").append (idInte);
      sb.append ("idRazonInt : ").append (idRazonInt);
      sb.append ("raInNull : ").append (raInNull);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{

      StringBuffer query = new StringBuffer();
      query.append("SELECT INTE_X_INTE ");
      query.append(" FROM TR_INTERESADOS_EXPEDIENTE ");
      query.append(" WHERE EXPE_X_EXPE = ? ");
      query.append(" AND INTE_X_INTE = ? ");
      // When raInNull is true, a null reason value disables the reason filter and any reason
      // matches. When false, "RAIN_X_RAIN = NULL" is never true in SQL, so a null reason finds no
      // row.
      if(raInNull){
        query.append(" AND (RAIN_X_RAIN = ? OR ? IS NULL)");
      }else{
        query.append(" AND RAIN_X_RAIN = ? ");
      }

//    Preparamos la sentencia.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1,idExp.getPkVal());
      pstmt.setBigDecimal(2,idInte.getPkVal());
      if(raInNull){
        // Null reason values are bound as SQL NULL in both positions, which turns the reason
        // filter off.
        pstmt.setBigDecimal(3,(idRazonInt != null) ? idRazonInt.getPkVal() : null);
        pstmt.setBigDecimal(4,(idRazonInt != null) ? idRazonInt.getPkVal() : null);
      }else{
        pstmt.setBigDecimal(3,idRazonInt.getPkVal());
      }

      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      //Ejecutamos la sentencia
      rs = pstmt.executeQuery();

      // One row is enough to answer. The selected column is never read.
      if (rs.next()) {
        existe = true;
      }

      // cerramos todos los cursores con los resultados incluidos
      rs.close();
      pstmt.close();


    } catch (Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

    return existe;
  }


  /**
   * Obtiene el dato de contacto de TrInteresadoExpediente que cumpla los parámetros pasados.
   *
   * @param   idExp        Id del expediente.
   * @param   idInte       Id del interesado asociado al expediente.
   * @param   idRazonInt   Id de la razón de interés.
   * @param   raInNull     Se comprobará TR_INTERESADOS_EXPEDIENTE.RAIN_X_RAIN = ? y también es null.
   * @return  TpoPK        TpoPK con el Id del dato de contacto del TrInteresadoExpediente.
   * @throws TrException
   */
  public TpoPK obtenerDatoContactoIntExp(TpoPK idExp, TpoPK idInte, TpoPK idRazonInt, boolean raInNull) throws TrException {

    if(this.conexion == null) throw new TrException("Se ha perdido la conexión");
    Connection conn = conexion.getConexion();

    PreparedStatement pstmt = null;
    ResultSet rs = null; 	//Resultados de la Query
    TpoPK idDatoCont = null;

    if (idRazonInt == null) idRazonInt = new TpoPK();

    final String METHOD_NAME = "obtenerDatoContactoIntExp(TpoPK,TpoPK,TpoPK,boolean)";

    if(log.isInfoEnabled()){
      log.info(new StringBuffer("Dentro del método ").append (METHOD_NAME).toString(),METHOD_NAME) ;
      StringBuffer sb = new StringBuffer ("Parámetros :: ")
        .append ("idExp : ").append (idExp);
      sb.append ("idInte : ").append (idInte);
      sb.append ("idRazonInt : ").append (idRazonInt);
      sb.append ("raInNull : ").append (raInNull);
      log.info(sb.toString(), METHOD_NAME);
    }

    try{

      StringBuffer query = new StringBuffer();
      query.append("SELECT DACO_X_DACO ");
      query.append(" FROM TR_INTERESADOS_EXPEDIENTE ");
      query.append(" WHERE EXPE_X_EXPE = ? ");
      query.append(" AND INTE_X_INTE = ? ");
      if(raInNull){
        query.append(" AND (RAIN_X_RAIN = ? OR ? IS NULL)");
      }else{
        query.append(" AND RAIN_X_RAIN = ? ");
      }

//    Preparamos la sentencia.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      pstmt.setBigDecimal(1,idExp.getPkVal());
      pstmt.setBigDecimal(2,idInte.getPkVal());
      if(raInNull){
        // Both positions take the same reason value, matching the two placeholders of the optional
        // filter.
        pstmt.setBigDecimal(3,idRazonInt.getPkVal());
        pstmt.setBigDecimal(4,idRazonInt.getPkVal());
      }else{
        pstmt.setBigDecimal(3,idRazonInt.getPkVal());
      }
      if(log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
      //Ejecutamos la sentencia
      rs = pstmt.executeQuery();

      // Only the first row is read. When the reason filter is off, several rows may match, and
      // with no ORDER BY which one comes first is not fixed. No row returns null. A row with a
      // null DACO_X_DACO returns a TpoPK wrapping null.
      if (rs.next()) {
        idDatoCont = new TpoPK(rs.getBigDecimal("DACO_X_DACO"));
      }

      // cerramos todos los cursores con los resultados incluidos
      rs.close();
      pstmt.close();


    } catch (Exception ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }

    return idDatoCont;
  }


}
