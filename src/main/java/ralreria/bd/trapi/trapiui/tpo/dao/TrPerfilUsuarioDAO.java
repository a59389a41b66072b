/*
 * Reads user profiles from the database through the Conexion given at construction, either as
 * TrPerfilUsuario or TrUsuarioPerfilUsuario arrays or as a yes/no check on a profile key. Each of
 * the three list methods turns the optional ClausulaWhere and ClausulaOrderBy into SQL text,
 * appends fixed join conditions, binds any key or user code as a statement parameter and copies
 * each result row into new transfer objects. All four public methods first refuse to run when no
 * connection wrapper is held. The only state shared between calls is that wrapper and the logger;
 * each call creates and releases its own statement and result set. A failure while querying is
 * logged and rethrown as a TrException carrying only the original message.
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
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.tpo.TrPerfilUsuario;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.trapiui.tpo.TrUsuario;
import ralreria.bd.trapi.tpo.TrUsuarioPerfilUsuario;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase que contiene los métodos de acceso a datos para la obtención de datos
 */
public final class TrPerfilUsuarioDAO implements Serializable {

  /**
   * Conexión
   */
  private Conexion conexion = null;

  /**
   * Propiedad log
   */
  private Log log = new Log(this.getClass().getName());


  /**
   * Constructor
   * @param _conexion <em>Conexion</em>
   */
  public TrPerfilUsuarioDAO(Conexion _conexion) {

    // The wrapper is only stored here; the JDBC Connection is fetched from it on every call, so a
    // null argument is not rejected until a query method runs.
    conexion = _conexion;

  }

  /**
   * @param usuario <em>java.lang.String</em>
   * @param where <em>ClausulaWhere</em>
   * @param orderBy <em>ClausulaOrderBy</em>
   * @return ralreria.bd.trapi.trapiui.tpo.TrPerfilUsuario[]
   * @exception ralreria.exception.TrException
   */
  public TrPerfilUsuario[] obtenerPerfilUsuario(
                    String usuario,
                    ClausulaWhere where,
                    ClausulaOrderBy orderBy)
  throws TrException {


      // Checked before anything else, so a DAO built with a null wrapper fails here with a
      // TrException instead of a NullPointerException further down.
      if (conexion == null) {

        throw new TrException("Se ha perdido la conexión");

      }

      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      ArrayList lst = new ArrayList();

      String strWhere = "";
      String strOrderBy = "";
      // The array stays null until the loop has finished; an empty result still produces a
      // zero-length array, never null.
      TrPerfilUsuario[] arrayPerUs = (TrPerfilUsuario[])null;


      final String METHOD_NAME = "obtenerPerfilUsuario(String, ClausulaWhere, "
                                  + "ClausulaOrderBy)";


      // Only the user code is logged; the where and order-by objects are turned into text inside
      // the try block, so errors from them are wrapped like query errors.
      if (log.isInfoEnabled()) {

        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

        StringBuffer sb = new StringBuffer("Parámetros :: ");

        sb.append("usuario : ").append(usuario);

        log.info(sb.toString(), METHOD_NAME);

      }


      try {


        // The generated text is inserted directly after the table list, so when non-empty it must
        // already start with its own WHERE keyword.
        strWhere = GeneradorWhere.generarWhere(where);


        if (log.isDebugEnabled()) {

          log.debug("Después de ejecutar "
                    + "GeneradorWhere.generarWhere(where)",
                     METHOD_NAME);

        }

        // Appended last, after the user-code placeholder, so an ORDER BY from the caller can never
        // split the join conditions.
        strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);


        if (log.isDebugEnabled()) {

          log.debug("Después de ejecutar "
                    + "GeneradorOrderBy.generarOrderBy(orderBy);",
                     METHOD_NAME);

        }


        // Columns are read back by name, so any change to this select list must be matched in the
        // mapping loop below.
        StringBuffer query = new StringBuffer("SELECT X_PEUS, ");

        query.append("C_NOMBRE, ");
        query.append("D_DESCRIPCION, ");

        query.append("STMA_X_STMA, ");
        query.append("C_SISTEMA, ");
        query.append("D_SISTEMA ");

        // Comma-separated tables form an implicit inner join; a profile appears once for each
        // matching row of the user-profile link table and is left out when it has no system.
        query.append("FROM TR_PERFILES_USUARIOS ");
        query.append(",GN_SISTEMAS ");
        query.append(",TR_USUARIOS_X_PERFILES_USUARIO ");
        query.append(strWhere);
        // When no caller filter exists a fresh WHERE starts the join conditions; otherwise AND
        // extends the caller's clause, e.g. a generated "WHERE C_NOMBRE = 'X'" becomes "WHERE
        // C_NOMBRE = 'X' AND STMA_X_STMA = X_STMA ...".
        query.append(strWhere.equals("")? " WHERE " : " AND ");
        query.append(" STMA_X_STMA = X_STMA ");
        query.append(" AND PEUS_X_PEUS = X_PEUS");
        // The user code is the only bind parameter, so it is always index 1, whatever the caller's
        // where clause contains.
        query.append(" AND USUA_C_USUARIO = ? ");
        query.append(strOrderBy);


        // The debug flag is passed so that TrUtil.createPreparedStatement can return a statement
        // whose SQL text can be logged.
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

        pstmt.setString(1, usuario);


        if (log.isDebugEnabled()) {

          // The cast assumes that, whenever debug was enabled, the helper returned a
          // LoggableStatement; both calls test the same flag.
          log.debug(((LoggableStatement) pstmt).getQueryString(),
                     METHOD_NAME);

        }

        // Se obtiene la información de la tabla
        rs = pstmt.executeQuery();

        // Parsea el resultado
        while (rs.next()) {


          // A new profile object is built for each row, so the same profile reached through two
          // link rows yields two distinct objects.
          TrPerfilUsuario perUs = new TrPerfilUsuario();


          // The numeric key is wrapped in TpoPK as read, including a null value if the column is
          // null.
          perUs.setREFPERFILUSU(new TpoPK(rs.getBigDecimal("X_PEUS")));

          perUs.setNOMBRE(rs.getString("C_NOMBRE"));

          perUs.setDESCRIPCION(rs.getString("D_DESCRIPCION"));



          // Only the system's key, code and description are filled here; its connection and
          // component data are loaded only by obtenerPerfilesUsuario.
          TrSistema stma = new TrSistema();

          stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));

          stma.setCODSTMA(rs.getString("C_SISTEMA"));

          stma.setDESCRIPCION(rs.getString("D_SISTEMA"));

          perUs.setSTMA(stma);

          // Añade el perfil de usuario a la lista ArrayList
          lst.add(perUs);

        } // Fin del while

        rs.close();

        pstmt.close();

        // Pasa la colección a TrPerfilUsuario[]
        arrayPerUs = new TrPerfilUsuario[lst.size()];

        // The array was sized from the list, so toArray fills that same array and keeps the
        // TrPerfilUsuario element type the cast needs.
        arrayPerUs = (TrPerfilUsuario[]) lst.toArray(arrayPerUs);

        return arrayPerUs;

      } catch (Exception ex) { // Tratamiento de la excepción

        if (log.isErrorEnabled()) {

          log.error(ex);

        }

        // Only the message is kept, so the original exception type and stack trace are lost to
        // callers and survive only in the error log above.
        throw new TrException(ex.getMessage());

      } finally {
        // Runs on both the normal and the exception path, so the statement and result set are
        // released even when parsing a row fails.
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
      }

  }

  /**
   * @param idPerfilUsuario <em>TpoPK</em>
   * @return boolean
   * @exception ralreria.exception.TrException
   */
  public boolean existePerfilUsuario(
                    TpoPK idPerfilUsuario)
  throws TrException {


      // Same guard as the other methods; without it conexion.getConexion() below would throw
      // outside the try block and escape unwrapped.
      if (conexion == null) {

        throw new TrException("Se ha perdido la conexión");

      }

      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      boolean existe = false;


      final String METHOD_NAME = "existePerfilUsuario(TpoPK)";


      if (log.isInfoEnabled()) {

        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

        StringBuffer sb = new StringBuffer("Parámetros :: ");

        sb.append("idPerfilUsuario : ").append(idPerfilUsuario);

        log.info(sb.toString(), METHOD_NAME);

      }


      try {


        // Selecting just the key is enough because only the existence of a row matters, not its
        // contents.
        StringBuffer query = new StringBuffer("SELECT X_PEUS ");

        query.append(" FROM TR_PERFILES_USUARIOS ");
        query.append(" WHERE X_PEUS = ? ");


        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

        // A null idPerfilUsuario throws a NullPointerException here, which the catch block turns
        // into a TrException.
        pstmt.setBigDecimal(1, idPerfilUsuario.getPkVal());


        if (log.isDebugEnabled()) {

          log.debug(((LoggableStatement) pstmt).getQueryString(),
                     METHOD_NAME);

        }

        // Se obtiene la información de la tabla
        rs = pstmt.executeQuery();

        // Parsea el resultado
        if (rs.next()) {

          // A single next() suffices: one row proves the key exists, and a primary-key match
          // cannot return more.
          existe = true;

        }

        rs.close();

        pstmt.close();

        // False is returned only when the query ran and found no row; query errors surface as
        // TrException, not as false.
        return existe;

      } catch (Exception ex) { // Tratamiento de la excepción

        if (log.isErrorEnabled()) {

          log.error(ex);

        }

        throw new TrException(ex.getMessage());

      } finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
      }

  }

  /**
   * @param idSistema <em>TpoPK</em>
   * @param where <em>ClausulaWhere</em>
   * @param orderBy <em>ClausulaOrderBy</em>
   * @return ralreria.bd.trapi.trapiui.tpo.TrPerfilUsuario[]
   * @exception ralreria.exception.TrException
   */
  public TrPerfilUsuario[] obtenerPerfiles(
                    TpoPK idSistema,
                    ClausulaWhere where,
                    ClausulaOrderBy orderBy)
  throws TrException {


      if (conexion == null) {

        throw new TrException("Se ha perdido la conexión");

      }

      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      ArrayList lst = new ArrayList();

      String strWhere = "";
      String strOrderBy = "";
      TrPerfilUsuario[] arrayPerUs = (TrPerfilUsuario[])null;


      final String METHOD_NAME = "obtenerPerfilUsuario(TpoPK, ClausulaWhere, "
                                  + "ClausulaOrderBy)";


      if (log.isInfoEnabled()) {

        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

        StringBuffer sb = new StringBuffer("Parámetros :: ");

        sb.append("idSistema : ").append(idSistema);

        log.info(sb.toString(), METHOD_NAME);

      }


      try {


        strWhere = GeneradorWhere.generarWhere(where);


        if (log.isDebugEnabled()) {

          log.debug("Después de ejecutar "
                    + "GeneradorWhere.generarWhere(where)",
                     METHOD_NAME);

        }

        strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);


        if (log.isDebugEnabled()) {

          log.debug("Después de ejecutar "
                    + "GeneradorOrderBy.generarOrderBy(orderBy);",
                     METHOD_NAME);

        }


        StringBuffer query = new StringBuffer("SELECT X_PEUS, ");

        query.append("C_NOMBRE, ");
        query.append("D_DESCRIPCION, ");

        query.append("STMA_X_STMA, ");
        query.append("C_SISTEMA, ");
        query.append("D_SISTEMA ");

        query.append("FROM TR_PERFILES_USUARIOS ");
        query.append(",GN_SISTEMAS ");
        // Unlike obtenerPerfilUsuario this query has no link table, so each profile appears once
        // per matching system rather than once per user.
        query.append(strWhere);
        // Same rule as elsewhere: a fresh WHERE when the caller gave no filter, otherwise AND to
        // extend it.
        query.append(strWhere.equals("")? " WHERE " : " AND ");
        query.append(" STMA_X_STMA = X_STMA ");


        /**
         * El parámetro idSistema es opcional
         **/
        if (idSistema != null
            && idSistema.getPkVal() != null) {
        
          // Added only when a key value is present, so a null idSistema or a TpoPK holding null
          // lists the profiles of every system.
          query.append(" AND STMA_X_STMA = ? ");
        }
        
        // The order-by goes after the optional system filter so it always ends the statement.
        query.append(strOrderBy);


        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());


        /**
         * El parámetro idSistema es opcional
         **/
        if (idSistema != null
            && idSistema.getPkVal() != null) {

          // This test repeats the one that added the placeholder; the two must stay identical or
          // the statement is left with an unbound placeholder or index 1 is out of range.
          pstmt.setBigDecimal(1, idSistema.getPkVal());
        }


        if (log.isDebugEnabled()) {

          log.debug(((LoggableStatement) pstmt).getQueryString(),
                     METHOD_NAME);

        }

        // Se obtiene la información de la tabla
        rs = pstmt.executeQuery();

        // Parsea el resultado
        while (rs.next()) {


          TrPerfilUsuario perUs = new TrPerfilUsuario();


          // The mapping is the same as in obtenerPerfilUsuario, since both queries select the same
          // six columns.
          perUs.setREFPERFILUSU(new TpoPK(rs.getBigDecimal("X_PEUS")));

          perUs.setNOMBRE(rs.getString("C_NOMBRE"));

          perUs.setDESCRIPCION(rs.getString("D_DESCRIPCION"));



          TrSistema stma = new TrSistema();

          stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));

          stma.setCODSTMA(rs.getString("C_SISTEMA"));

          stma.setDESCRIPCION(rs.getString("D_SISTEMA"));

          perUs.setSTMA(stma);

          // Añade el perfil de usuario a la lista ArrayList
          lst.add(perUs);

        } // Fin del while

        rs.close();

        pstmt.close();

        // Pasa la colección a TrPerfilUsuario[]
        arrayPerUs = new TrPerfilUsuario[lst.size()];

        // toArray fills the exactly sized array; zero rows give a zero-length array.
        arrayPerUs = (TrPerfilUsuario[]) lst.toArray(arrayPerUs);

        return arrayPerUs;

      } catch (Exception ex) { // Tratamiento de la excepción

        if (log.isErrorEnabled()) {

          log.error(ex);

        }

        throw new TrException(ex.getMessage());

      } finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
      }

  }

  /**
   * @param where <em>ClausulaWhere</em>
   * @param orderBy <em>ClausulaOrderBy</em>
   * @return ralreria.bd.trapi.trapiui.tpo.TrUsuarioPerfilUsuario[]
   * @exception ralreria.exception.TrException
   */
  public TrUsuarioPerfilUsuario[] obtenerPerfilesUsuario(
                    ClausulaWhere where,
                    ClausulaOrderBy orderBy)
  throws TrException {


      if (conexion == null) {

        throw new TrException("Se ha perdido la conexión");

      }

      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      ArrayList lst = new ArrayList();

      String strWhere = "";
      String strOrderBy = "";
      TrUsuarioPerfilUsuario[]  arrayUsuPerfUsu = (TrUsuarioPerfilUsuario[])null;


      final String METHOD_NAME = "obtenerUsuarioPerfilUsuario(TpoPK, String, "
                                 + "ClausulaWhere, ClausulaOrderBy)";


      if (log.isInfoEnabled()) {

        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
      }


      try {


        strWhere = GeneradorWhere.generarWhere(where);


        if (log.isDebugEnabled()) {

          log.debug("Después de ejecutar "
                    + "GeneradorWhere.generarWhere(where)",
                     METHOD_NAME);

        }

        strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);


        if (log.isDebugEnabled()) {

          log.debug("Después de ejecutar "
                    + "GeneradorOrderBy.generarOrderBy(orderBy);",
                     METHOD_NAME);

        }


        // This select list adds the system's bus connection and component keys plus the user
        // columns, so the system and user objects built per row are more complete than in the
        // other methods.
        StringBuffer query = new StringBuffer("SELECT X_PEUS, ");

        query.append("C_NOMBRE, ");
        query.append("D_DESCRIPCION, ");

        query.append("STMA_X_STMA, ");
        query.append("C_SISTEMA, ");
        query.append("D_SISTEMA, ");
        query.append(" V_CONEX_BUS,");
        query.append(" COMP_X_COMP_INF,");
        query.append(" COMP_X_COMP_AVI,");
        query.append(" COMP_X_COMP_GUAR,");
        query.append(" COMP_X_COMP_ARCH,");
        query.append(" COMP_X_COMP_REG,");
        query.append(" COMP_X_COMP_FIRMA,");
        query.append(" COMP_X_COMP_NOTI,");
        query.append(" USUA_C_USUARIO, ");
        query.append(" V_TIPO_IDENT,");
        query.append(" T_IDENTIFICADOR,");
        query.append(" T_APELLIDO1,");
        query.append(" T_APELLIDO2,");
        query.append(" T_NOMBRE,");
        query.append(" V_SEXO,");
        query.append(" F_ALTA,");
        query.append(" F_BAJA,");
        query.append(" T_EMAIL,");
        query.append(" T_CLAVE,");
        query.append(" C_ANAGRAMA_FISCAL");
        // Four tables joined implicitly: profiles, systems, the user-profile link and the users,
        // giving one row per user-profile assignment.
        query.append(" FROM TR_PERFILES_USUARIOS ");
        query.append(",GN_SISTEMAS ");
        query.append(",TR_USUARIOS_X_PERFILES_USUARIO ");
        query.append(",GN_USUARIOS ");
        query.append(strWhere);
        query.append(strWhere.equals("")? " WHERE " : " AND ");
        query.append(" STMA_X_STMA = X_STMA ");
        query.append(" AND PEUS_X_PEUS = X_PEUS");
        // There is no bind parameter in this query; which users and profiles are returned depends
        // only on the caller's where clause.
        query.append(" AND USUA_C_USUARIO = C_USUARIO ");
        query.append(strOrderBy);


        // No parameters are set after preparing, so the statement is executed exactly as built
        // from the where and order-by text.
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());


        if (log.isDebugEnabled()) {

          log.debug(((LoggableStatement) pstmt).getQueryString(),
                     METHOD_NAME);

        }

        // Se obtiene la información de la tabla
        rs = pstmt.executeQuery();

        // Parsea el resultado
        while (rs.next()) {


          // One TrUsuarioPerfilUsuario is produced per link row, holding a new profile and a new
          // user object; nothing is shared between rows.
          TrUsuarioPerfilUsuario usuPerfUsu = new TrUsuarioPerfilUsuario();


          TrPerfilUsuario perfil = new TrPerfilUsuario();


          perfil.setREFPERFILUSU(new TpoPK(rs.getBigDecimal("X_PEUS")));

          perfil.setNOMBRE(rs.getString("C_NOMBRE"));

          perfil.setDESCRIPCION(rs.getString("D_DESCRIPCION"));

          TrSistema stma = new TrSistema();

          stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));

          stma.setCODSTMA(rs.getString("C_SISTEMA"));

          stma.setDESCRIPCION(rs.getString("D_SISTEMA"));

          // The bus connection is only read in this method; the other list methods leave it unset.
          stma.setCONEXIONBUS(rs.getString("V_CONEX_BUS"));

          // obtenemos los componentes del sistema
          BigDecimal inf = rs.getBigDecimal("COMP_X_COMP_INF");
          // Each component column may be null; the setter is called only for a present key, so a
          // missing component leaves that system field as the TrSistema constructor set it, and
          // each created TrComponente carries nothing but its key.
          if (inf != null) {
              TrComponente c = new TrComponente();
              c.setREFCOMPONENTE(new TpoPK(inf));
              stma.setCOMPONENTEINF(c);
          }      
          BigDecimal avi = rs.getBigDecimal("COMP_X_COMP_AVI");
          if (avi != null) {
              TrComponente c = new TrComponente();
              c.setREFCOMPONENTE(new TpoPK(avi));
              stma.setCOMPONENTEAVI(c);
          }      
          BigDecimal guar = rs.getBigDecimal("COMP_X_COMP_GUAR");
          if (guar != null) {
              TrComponente c = new TrComponente();
              c.setREFCOMPONENTE(new TpoPK(guar));
              stma.setCOMPONENTEGUAR(c);
          }      
          BigDecimal arch = rs.getBigDecimal("COMP_X_COMP_ARCH");
          if (arch != null) {
              TrComponente c = new TrComponente();
              c.setREFCOMPONENTE(new TpoPK(arch));
              stma.setCOMPONENTEARCH(c);
          }        
          BigDecimal reg = rs.getBigDecimal("COMP_X_COMP_REG");
          if (reg != null) {
              TrComponente c = new TrComponente();
              c.setREFCOMPONENTE(new TpoPK(reg));
              stma.setCOMPONENTEREG(c);
          }          
          BigDecimal firma = rs.getBigDecimal("COMP_X_COMP_FIRMA");
          if (firma != null) {
              TrComponente c = new TrComponente();
              c.setREFCOMPONENTE(new TpoPK(firma));
              stma.setCOMPONENTEFIRMA(c);
          }            
          BigDecimal noti = rs.getBigDecimal("COMP_X_COMP_NOTI");
          if (noti != null) {
              TrComponente c = new TrComponente();
              c.setREFCOMPONENTE(new TpoPK(noti));
              stma.setCOMPONENTENOTI(c);
          }            
          
          perfil.setSTMA(stma);

          usuPerfUsu.setPERFILUSU(perfil);

          TrUsuario usuario = new TrUsuario();

          // The user code comes from the link table's column, which the join forces to equal the
          // users table's C_USUARIO.
          usuario.setCODUSUARIO(rs.getString("USUA_C_USUARIO"));

          usuario.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));

          usuario.setAPELLIDO1(rs.getString("T_APELLIDO1"));

          usuario.setAPELLIDO2(rs.getString("T_APELLIDO2"));

          usuario.setCLAVE(rs.getString("T_CLAVE"));

          usuario.setEMAIL(rs.getString("T_EMAIL"));

          // Read as timestamps, so both the date and the time part of the start and end columns
          // are kept.
          usuario.setFECHAALTA(rs.getTimestamp("F_ALTA"));

          usuario.setFECHABAJA(rs.getTimestamp("F_BAJA"));

          usuario.setIDENTIFICADOR(rs.getString("T_IDENTIFICADOR"));

          usuario.setNOMBRE(rs.getString("T_NOMBRE"));

          usuario.setSEXO(rs.getString("V_SEXO"));

          usuario.setTIPOIDENT(rs.getString("V_TIPO_IDENT"));

          usuPerfUsu.setUSUARIO(usuario);

          // Añade el TrUsuarioPerfilUsuario a la lista ArrayList
          lst.add(usuPerfUsu);

        } // Fin del while

        rs.close();

        pstmt.close();

        // Pasa la colección a TrUsuarioPerfilUsuario[]
        arrayUsuPerfUsu = new TrUsuarioPerfilUsuario[lst.size()];

        // toArray fills the exactly sized array with the element type the cast requires.
        arrayUsuPerfUsu = (TrUsuarioPerfilUsuario[]) lst.toArray(arrayUsuPerfUsu);

        return arrayUsuPerfUsu;

      } catch (Exception ex) { // Tratamiento de la excepción

        if (log.isErrorEnabled()) {

          log.error(ex);

        }

        // As in the other methods, any SQL or mapping error reaches callers only as a TrException
        // with the original message.
        throw new TrException(ex.getMessage());

      } finally {
        // Releases the statement and result set on every path, including when a row fails to map.
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
      }

  }

}
