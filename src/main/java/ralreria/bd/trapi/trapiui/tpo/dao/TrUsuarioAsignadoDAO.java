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
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.trapiui.tpo.TrUsuario;
import ralreria.bd.trapi.trapiui.tpo.TrUsuarioAsignado;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * DAO de los usuarios asignados a expedientes para la aplicación TRAPI.
 */
public final class TrUsuarioAsignadoDAO implements Serializable {

  /**
   * Conexion
   */
  private Conexion conexion = null;

  /**
   * Log
   */
  private Log log = new Log(this.getClass().getName());

  /**
   * Constructor parametrizado para el DAO de usuarios asignados
   * @param _conexion : Conexión
   */
  public TrUsuarioAsignadoDAO(Conexion _conexion) {
    conexion = _conexion;
  }

  /**
   * Método de inserción de un nuevo usuario a un expediente.
   * @param idExp : clave del expediente al que se le va a asignar el usuario.
   * @param usuarioAsig : usuario a asignar.
   * @throws TrException
   */
  public void insertarUsuarioAsignado(TpoPK idExp, TrUsuarioAsignado usuarioAsig)
      throws TrException {

    // The connection given to the constructor may be null, so every method checks it before use.
    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();

    //Creacion del objeto PreparedStatement
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "insertarUsuarioAsignado(TrUsuarioAsignado)";
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("usuarioAsig : ").append(usuarioAsig);
      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // Construccion del query de insercion utilizando StringBuffer
      StringBuffer query = new StringBuffer("INSERT INTO TR_USUARIOS_ASIGNADOS ");
      query.append("(EXPE_X_EXPE, USUA_C_USUARIO, V_TIPO, ");
      query.append("F_ALTA, F_BAJA, T_RAZON_ASIGNA) ");
      query.append("VALUES (?,?,?,?,?,?)");
      // The debug branches below cast to LoggableStatement only when this same debug flag is true.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      //Se establecen los parametros de la PreparedStatement
      pstmt.setBigDecimal(1, idExp.getPkVal());
      // usuarioAsig and its USUARIO must be non-null; otherwise the failure is wrapped in a
      // TrException by the catch below.
      pstmt.setString(2, usuarioAsig.getUSUARIO().getCODUSUARIO());
      // TIPO goes through TrUtil.comprobarNulo with "P" as the fallback value; the update applies
      // the same rule.
      pstmt.setString(3, TrUtil.comprobarNulo(usuarioAsig.getTIPO(), "P"));
      pstmt.setTimestamp(4, usuarioAsig.getFECHAALTA());
      pstmt.setTimestamp(5, usuarioAsig.getFECHABAJA());
      pstmt.setString(6, usuarioAsig.getRAZONASIGNACION());
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      //Se ejecuta la inserción de un nuevo USUARIOASIGNADO
      pstmt.executeUpdate();
      //Se cierra la PreparedStatement
      pstmt.close();
    }
    catch (Exception ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      // Every failure, SQL or otherwise, reaches the caller as a TrException carrying only the
      // original message.
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Actualiza la información de un usuario asignado a un expediente
   * @param idExp : clave del expediente al que se le va a asignar el usuario
   * @param usuarioAsig : objeto con los nuevos datos a actualizar
   * @return El número de usuarios modificados
   * @throws TrException
   */
  public int modificarUsuarioAsignado(TpoPK idExp, TrUsuarioAsignado usuarioAsig) throws
      TrException {

    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();

    //Creacion del objeto PreparedStatement
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "modificarUsuarioAsignado(TrUsuarioAsignado)";
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("usuarioAsig : ").append(usuarioAsig);
      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // Construccion del query de actualizacion utilizando StringBuffer
      StringBuffer query = new StringBuffer("UPDATE TR_USUARIOS_ASIGNADOS ");
      query.append("SET V_TIPO = ? ,");
      query.append("F_ALTA  = ?, ");
      query.append("F_BAJA  = ?, ");
      query.append("T_RAZON_ASIGNA  = ? ");
      // The row is located by expediente and user code, so the user code itself cannot be changed
      // here; a return of 0 means no such assignment exists.
      query.append("WHERE EXPE_X_EXPE = ? ");
      query.append("AND USUA_C_USUARIO = ?");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      //Se establecen los parametros de la PreparedStatement
      pstmt.setString(1, TrUtil.comprobarNulo(usuarioAsig.getTIPO(), "P"));
      pstmt.setTimestamp(2, usuarioAsig.getFECHAALTA());
      pstmt.setTimestamp(3, usuarioAsig.getFECHABAJA());
      pstmt.setString(4, usuarioAsig.getRAZONASIGNACION());
      pstmt.setBigDecimal(5, idExp.getPkVal());
      pstmt.setString(6, usuarioAsig.getUSUARIO().getCODUSUARIO());
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      //Se ejecuta la actualización del USUARIOASIGNADO
      int n = pstmt.executeUpdate();
      //Se cierra la PreparedStatement
      pstmt.close();
      return n;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Borra el usuario asignado al expediente
   * @param idExp
   * @param usuario
   * @return El número de usuarios eliminados
   * @throws TrException
   */
  public int eliminarUsuarioAsignado(TpoPK idExp, String usuario) throws TrException {

    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();

    //Creacion del objeto PreparedStatement
    PreparedStatement pstmt = null;

    final String METHOD_NAME = "eliminarUsuarioAsignado(TpoPK, String)";
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idExp : ").append(idExp);
      sb.append("usuario : ").append(usuario);
      log.info(sb.toString(), METHOD_NAME);
    }

    try {
      // Construccion del query de eliminacion utilizando StringBuffer
      StringBuffer query = new StringBuffer("DELETE FROM TR_USUARIOS_ASIGNADOS ");
      query.append("WHERE EXPE_X_EXPE = ? ");
      // Passing a null usuario makes the second condition true for every row, so all users
      // assigned to the expediente are deleted, not just one.
      query.append("AND (USUA_C_USUARIO = ? OR ? IS NULL)");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      //Se establecen los parametros de la PreparedStatement
      pstmt.setBigDecimal(1, idExp.getPkVal());
      // Parameters 2 and 3 must always carry the same value for the "? IS NULL" test to work as a
      // switch.
      pstmt.setString(2, usuario);
      pstmt.setString(3, usuario);

      if (log.isDebugEnabled())
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      //Se ejecuta el borrado del USUARIOASIGNADO
      int n = pstmt.executeUpdate();
      //Se cierra la PreparedStatement
      pstmt.close();
      return n;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

  /**
   * Selecciona los usuarios asignados a un expediente
   * @param idExp : clave del expediente al que se le va a asignar el usuario
   * @param where: Cláusula where
   * @param orderBy: Cláusula orderBy
   * @return devuelve un array de Tr_UsuariosAsignados
   * @throws TrException
   */
  public TrUsuarioAsignado[] obtenerUsuarioAsignado(TpoPK idExp, ClausulaWhere where,
      ClausulaOrderBy orderBy) throws TrException {

    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();

    //Creacion del objeto Statement
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    //Creacion del objeto ArrayList auxiliar:
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";

    TrUsuarioAsignado[] arrayUsers = (TrUsuarioAsignado[]) null;

    // Replacing a null key lets the log and the parameter binding below read idExp without a null
    // check.
    if (idExp == null) {
      idExp = new TpoPK();
    }

    final String METHOD_NAME = "obtenerUsuarioAsignado(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idExp : ").append(idExp);
      log.info(sb.toString(), METHOD_NAME);
    }
    try {
      //Obtenemos la clausula where a partir de los objetos pasado
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled())
        log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

      //Obtenemos la clausula orderBy a partir de los objetos pasado
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled())
        log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

      // Construccion del query de selection utilizando StringBuffer
      StringBuffer query = new StringBuffer(
          "SELECT TR_USUARIOS_ASIGNADOS.T_RAZON_ASIGNA, ");
      query.append("TR_USUARIOS_ASIGNADOS.V_TIPO, ");
      query.append("TR_USUARIOS_ASIGNADOS.F_ALTA, ");
      query.append("TR_USUARIOS_ASIGNADOS.F_BAJA, ");
      query.append("TR_USUARIOS_ASIGNADOS.EXPE_X_EXPE, ");
      query.append("GN_USUARIOS.C_USUARIO,");
      query.append("GN_USUARIOS.V_TIPO_IDENT,");
      query.append("GN_USUARIOS.T_IDENTIFICADOR,");
      query.append("GN_USUARIOS.T_APELLIDO1,");
      query.append("GN_USUARIOS.T_APELLIDO2,");
      query.append("GN_USUARIOS.T_NOMBRE,");
      query.append("GN_USUARIOS.V_SEXO, ");
      query.append("GN_USUARIOS.T_CLAVE, ");
      // Both GN_USUARIOS and TR_USUARIOS_ASIGNADOS have F_ALTA and F_BAJA, so the user dates are
      // aliased to keep the by-name reads below unambiguous.
      query.append("GN_USUARIOS.F_ALTA as FALTAUSU, ");
      query.append("GN_USUARIOS.F_BAJA as FBAJAUSU, ");
      query.append("GN_USUARIOS.T_EMAIL, ");
      query.append("GN_USUARIOS.C_ANAGRAMA_FISCAL, ");
      //CAMPOS TR_EXPEDIENTES
      query.append(" TR_EXPEDIENTES.L_INFORMADO,");
      query.append(" TR_EXPEDIENTES.T_NUM_EXP,");
      query.append(" TR_EXPEDIENTES.T_TITULO_EXP,");
      query.append(" TR_EXPEDIENTES.F_ARCHIVO,");
      query.append(" TR_EXPEDIENTES.T_OBSERVACIONES,");
      query.append(" TR_EXPEDIENTES.COMP_X_COMP,");
      query.append(" TR_EXPEDIENTES.UORG_X_UORG,");
      query.append(" TR_EXPEDIENTES.UORG_X_UORG_ENVIA,");
      query.append(" TR_EXPEDIENTES.T_URL_WANDA,");
      // Only the presence of B_OTROS_DATOS is fetched, as 'S' or 'N', not its content.
      query.append(" CASE WHEN TR_EXPEDIENTES.B_OTROS_DATOS IS NULL THEN 'N' ELSE 'S' END as OTROS");
      query.append(" FROM TR_USUARIOS_ASIGNADOS, ");
      query.append(" GN_USUARIOS,");
      query.append(" TR_EXPEDIENTES ");
      query.append(strWhere);
      // A non-empty strWhere is appended as is and the fixed join conditions follow with AND, so
      // the generated text must already start with its own WHERE keyword.
      query.append((strWhere.equals("")) ? " WHERE " : " AND ").append("USUA_C_USUARIO = C_USUARIO ");
      // When the expediente key value is null, this condition is always true and users of every
      // expediente are returned; both parameters must carry the same value.
      query.append("AND (EXPE_X_EXPE = ? OR ? IS NULL) ");
      // Unqualified columns here rely on each name existing in only one of the three joined
      // tables.
      query.append("AND X_EXPE = EXPE_X_EXPE ");
      // The ORDER BY text must come after every condition, so it is appended last.
      query.append(strOrderBy);
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setBigDecimal(1, (idExp != null) ? idExp.getPkVal() : null);
      pstmt.setBigDecimal(2, (idExp != null) ? idExp.getPkVal() : null);
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      //Creamos un objeto ResultSet con la ejecucion de la PreparedStatement
      rs = pstmt.executeQuery();
      //recorremos todos los registro existentes y guardamos en un Array de objetos
      while (rs.next()) {
        TrUsuario usuario = new TrUsuario();
        usuario.setAPELLIDO1(rs.getString("T_APELLIDO1"));
        usuario.setAPELLIDO2(rs.getString("T_APELLIDO2"));
        usuario.setCODUSUARIO(rs.getString("C_USUARIO"));
        usuario.setIDENTIFICADOR(rs.getString("T_IDENTIFICADOR"));
        usuario.setNOMBRE(rs.getString("T_NOMBRE"));
        usuario.setSEXO(rs.getString("V_SEXO"));
        usuario.setTIPOIDENT(rs.getString("V_TIPO_IDENT"));
        usuario.setFECHAALTA(rs.getTimestamp("FALTAUSU"));
        usuario.setFECHABAJA(rs.getTimestamp("FBAJAUSU"));
        usuario.setEMAIL(rs.getString("T_EMAIL"));
        usuario.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));
        //El campo Clave puede ser nulo en base de datos
        usuario.setCLAVE(rs.getString("T_CLAVE"));

        TrUsuarioAsignado usuarioAsig = new TrUsuarioAsignado();
        usuarioAsig.setUSUARIO(usuario);
        usuarioAsig.setTIPO(rs.getString("V_TIPO"));
        usuarioAsig.setFECHAALTA(rs.getTimestamp("F_ALTA"));
        usuarioAsig.setFECHABAJA(rs.getTimestamp("F_BAJA"));
        usuarioAsig.setRAZONASIGNACION(rs.getString("T_RAZON_ASIGNA"));
        TrExpediente exp = new TrExpediente();
        exp.setREFEXP(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
        exp.setINFORMADO(rs.getString("L_INFORMADO"));
        exp.setNUMEXP(rs.getString("T_NUM_EXP"));
        exp.setTITULOEXP(rs.getString("T_TITULO_EXP"));
        // El campo FECHA ARCHIVO puede ser nulo en base de datos
        Timestamp fArch = rs.getTimestamp("F_ARCHIVO");
        // A null archive date leaves the expediente's own default untouched.
        if (fArch != null) {
          exp.setFECHAARCHIVO(fArch);
        }
        exp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
        // El campo REF COMPONENTE puede ser nulo en base de datos
        BigDecimal comp = rs.getBigDecimal("COMP_X_COMP");
        // Null component or organismo columns leave those references unset instead of wrapping a
        // null key.
        if (comp != null) {
          exp.setREFCOMPONENTE(new TpoPK(comp));
        }
        // El campo ORGANISMO puede ser nulo en base de datos
        BigDecimal org = rs.getBigDecimal("UORG_X_UORG");
        if (org != null) {
          TrOrganismo organismo = new TrOrganismo();
          organismo.setREFORGANISMO(new TpoPK(org));
          exp.setORGANISMO(organismo);
        }
        // El campo ORGENVIA puede ser nulo en base de datos
        BigDecimal orgEnv = rs.getBigDecimal("UORG_X_UORG_ENVIA");
        if (orgEnv != null) {
          TrOrganismo organismoEnv = new TrOrganismo();
          organismoEnv.setREFORGANISMO(new TpoPK(orgEnv));
          exp.setORGENVIA(organismoEnv);
        }
        exp.setURLWANDA(rs.getString("T_URL_WANDA"));

        // El campo OTROS vale "S" si hay otros datos y "N" si no
        exp.setOTROSDATOS(rs.getString("OTROS"));

        // The same EXPE_X_EXPE value is read again, so the assignment and its expediente each get
        // their own TpoPK.
        usuarioAsig.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
        usuarioAsig.setEXPEDIENTE(exp);

        lst.add(usuarioAsig);
      }
      //Se cierra la PreparedStatement y el ResultSet
      rs.close();
      pstmt.close();
      //Creamos un array de objetos con el tamaño correspondiente
      arrayUsers = new TrUsuarioAsignado[lst.size()];
      //Pasamos los elementos del ArrayList al array
      arrayUsers = (TrUsuarioAsignado[]) lst.toArray(arrayUsers);
      // An empty result yields a zero-length array, never null.
      return arrayUsers;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

  /**
   * Busca la existencia de un TrUsuarioAsignado
   * @param idExpediente : Identificador del expediente
   * @param usuario:Usuario Asignado
   * @param nulos : Indicación de consulta con nulos
   * @return boolean que indica si existe o no
   * @throws TrException
   */
  public boolean existeUsuarioAsignado(TpoPK idExpediente, String usuario, boolean nulos) throws
      TrException {

    if (conexion == null)
      throw new TrException("Se ha perdido la conexión");

    Connection conn = conexion.getConexion();

    //Creacion del objeto Statement
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    boolean existe = false;

    final String METHOD_NAME = "existeUsuarioAsignado(TpoPK,String)";
    if (log.isInfoEnabled()) {
      log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idExpediente : ").append(idExpediente);
      sb.append("usuario : ").append(usuario);
      log.info(sb.toString(), METHOD_NAME);
    }
    try {
      // Construccion del query de selection utilizando StringBuffer
      StringBuffer query = new StringBuffer("SELECT DISTINCT USUA_C_USUARIO ");
      query.append(" FROM TR_USUARIOS_ASIGNADOS ");
      // The number of placeholders depends on nulos, so the parameter indexes below shift: the
      // expediente key goes in position 3 when nulos is true, and in 2 otherwise.
      if (nulos) {
        // With nulos true and a null usuario, any user assigned to the expediente counts as
        // existing.
        query.append("WHERE (USUA_C_USUARIO = ? OR ? IS NULL) ");
      }
      else {
        query.append(" WHERE USUA_C_USUARIO = ? ");
      }
      query.append(" AND EXPE_X_EXPE = ? ");
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
      pstmt.setString(1, usuario);
      if (nulos) {
        pstmt.setString(2, usuario);
        pstmt.setBigDecimal(3, idExpediente.getPkVal());
      }
      else {
        pstmt.setBigDecimal(2, idExpediente.getPkVal());
      }
      if (log.isDebugEnabled())
        log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
      //Creamos un objeto ResultSet con la ejecucion de la PreparedStatement
      rs = pstmt.executeQuery();

      // Only the first row matters; DISTINCT keeps at most one row per user code anyway.
      if (rs.next()) {
        existe = true;
      }
      //Se cierra la PreparedStatement y el ResultSet
      rs.close();
      pstmt.close();

      return existe;
    }
    catch (Exception ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }

}
