package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
  * <P>Objeto de acceso a los datos de Definición de Procedimientos.</P>
  */

public class TrDefProcedimientoDAO implements Serializable {

  /**
    * <P>Connection que utilizará el BO.</P>
    */

   protected Conexion conexion = null;

  /**
   * <P>Fichero de log</P>
   */

   private Log log = new Log(this.getClass().getName());

  /**
    * <P>Constructor del DAO.</P>
    */

  public TrDefProcedimientoDAO(Conexion _conexion) {
    // conexion is protected, so subclasses share the same wrapper; each method checks it for null
    // before reading the JDBC connection.
    this.conexion = _conexion;
  }

    /**
    * <P>Obtención del usuario que tiene bloqueado un tipo de evolución.</P>
    * @param idDefProc Identificador del tipo de evolución. Será un valor numérico que identifica de forma univoca al tipo de evolución.
    * @param nombre Nombre y Apellidos del usuario.
    * @returns <code>String</code> Código del usuario que tiene bloqueado el tipo de evolución.
	* @exception TrException Cualquier error durante la obtención de datos.
    */

   public String obtenerUsuarioBloqueo( TpoPK idDefProc,TpoString nombre) throws TrException{

        // Comprobar la conexión y establecer el contexto.
        if (conexion == null){
          throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        String usuario = null;

        final String METHOD_NAME = "obtenerUsuarioBloqueo(TpoPK)";
        // Log de parametros de entrada
        if (log.isDebugEnabled()) {
          log.debug(new StringBuffer("Dentro del método ")
                .append(METHOD_NAME).toString(), METHOD_NAME);
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idDefProc : ").append(idDefProc);
          sb.append("nombre : ").append(nombre);
          log.debug(sb.toString(), METHOD_NAME);
        }

        try{

        // The inner join with GN_USUARIOS yields a row only while USUA_C_USUA_BLQ is set and names
        // an existing user; an unlocked type or a null idDefProc returns null and leaves nombre
        // untouched.
        StringBuffer query = new StringBuffer("SELECT USUA_C_USUA_BLQ, ");
           query.append(" T_NOMBRE || ' ' || T_APELLIDO1 || ' ' || T_APELLIDO2 as NOMBREAPELL ");
           query.append("FROM TR_TIPOS_EVOLUCIONES,GN_USUARIOS ");
           query.append("WHERE X_TIEV = ? AND C_USUARIO = USUA_C_USUA_BLQ");

           pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
           pstmt.setBigDecimal(1, idDefProc != null ? idDefProc.getPkVal() : null);

            if (log.isDebugEnabled()) {
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
        }


        rs = pstmt.executeQuery();
        if (rs.next()){
            usuario = rs.getString("USUA_C_USUA_BLQ");
            // nombre is an output parameter, filled with the holder's full name only when a lock
            // holder is found; a null nombre is simply skipped.
            if(nombre != null)
                nombre.setStrVal(rs.getString("NOMBREAPELL"));
        }



          // Cerrar los ResultSet y PreparedStatement.
          rs.close();
        	pstmt.close();

          return usuario;

        }catch (Exception ex){
          if (log.isErrorEnabled()) {
            log.error(ex);
          }
          throw new TrException(ex.getMessage());
        }finally{
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
   }



   /**
    * <P>Bloquea el tipo de evolución para el usuario especificado.</P>
    * @param idDefProc: Identificador del tipo de evolución. Será un valor numérico que identifica de forma univoca al tipo de evolución.
    * @param usuario: Código del usuario al que se quiere bloquear el tipo de evolución.
	* @exception TrException Cualquier error durante la obtención de datos.
    */

   public void bloquearDefProcedimiento( TpoPK idDefProc, String usuario) throws TrException{

        // Comprobar la conexión y establecer el contexto.
        if (conexion == null){
          throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        final String METHOD_NAME = "bloquearDefProcedimiento(TpoPK,String)";
        // Log de parametros de entrada
        if (log.isDebugEnabled()) {
          log.debug(new StringBuffer("Dentro del método ")
                .append(METHOD_NAME).toString(), METHOD_NAME);
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idDefProc : ").append(idDefProc);
          sb.append("usuario : ").append(usuario);
          log.debug(sb.toString(), METHOD_NAME);
        }

        try{

           // Tipos de evolución referenciados desde las fases de este tipo de evolución
           StringBuffer reut = new StringBuffer("SELECT DISTINCT F.TIEV_X_TIEV ");
           reut.append(" FROM TR_TIPOS_EVOLUCIONES TE,");
           reut.append(" TR_TRANSICIONES_X_TIPOS_EVOLS TTE,");
           reut.append(" TR_TRANSICIONES T,");
           reut.append(" TR_FASES F");
           reut.append(" WHERE TE.X_TIEV = TTE.TIEV_X_TIEV");
           reut.append(" AND TTE.TRAN_X_TRAN = T.X_TRAN");
           reut.append(" AND (T.FASE_X_FASE_INI = F.X_FASE OR");
           reut.append(" T.FASE_X_FASE_FIN = F.X_FASE)");
           reut.append(" AND F.TIEV_X_TIEV IS NOT NULL");
           reut.append(" AND TE.X_TIEV = ?");

           pstmt = TrUtil.createPreparedStatement(conn, reut, log.isDebugEnabled());
           // Unlike obtenerUsuarioBloqueo, a null idDefProc is not accepted: the call throws and
           // surfaces as TrException.
           pstmt.setBigDecimal(1, idDefProc.getPkVal());
            if (log.isDebugEnabled()) {
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
        }

          rs = pstmt.executeQuery();

          // DISTINCT removes repeats only within this level; a type reached along two branches is
          // updated twice with the same value, which leaves the same result. The recursion ends
          // only if these references never lead back to a type already being processed.
          while(rs.next()){

           BigDecimal tiev = rs.getBigDecimal(1);
           // This result set stays open while the nested call runs, so each level of depth holds
           // one open cursor until its loop ends. A failure below is caught by this method's
           // handler, logged again and rewrapped, so one error is logged once per level.
           if(tiev != null) bloquearDefProcedimiento(new TpoPK(tiev),usuario);

          }
        	//Cerrar los ResultSet y PreparedStatement.
        	rs.close();
        	// The reading statement must be closed before pstmt is reassigned to the update, or it
        	// would stay open.
        	pstmt.close();

          // The update overwrites any current holder; there is no check here of who holds the
          // lock.
          StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_EVOLUCIONES ");

          query.append("SET USUA_C_USUA_BLQ = ? ");
          query.append("WHERE X_TIEV = ? ");

          pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
          pstmt.setString(1, usuario);
          pstmt.setBigDecimal(2, idDefProc.getPkVal());

        if (log.isDebugEnabled()) {
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
        }

        // An id matching no row changes nothing and raises no error; the update count is not read.
        pstmt.executeUpdate();

          // Cerrar los ResultSet y PreparedStatement.
        	pstmt.close();

        }catch (Exception ex){
          if (log.isErrorEnabled()) {
            log.error(ex);
          }
          throw new TrException(ex.getMessage());
        }finally{
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
   }


   /**
    * <P>Desbloquea el tipo de evolución.</P>
    * @param idDefProc: Identificador del tipo de evolución. Será un valor numérico que identifica de forma univoca al tipo de evolución.
	* @exception TrException Cualquier error durante la obtención de datos.
	*/

   public void desbloquearDefProcedimiento( TpoPK idDefProc) throws TrException{

        // Comprobar la conexión y establecer el contexto.
        if (conexion == null){
          throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        final String METHOD_NAME = "desbloquearDefProcedimiento(TpoPK)";
        // Log de parametros de entrada
        if (log.isDebugEnabled()) {
          log.debug(new StringBuffer("Dentro del método ")
                .append(METHOD_NAME).toString(), METHOD_NAME);
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idDefProc : ").append(idDefProc);
          log.debug(sb.toString(), METHOD_NAME);
        }

        try{

           // Tipos de evolución referenciados desde las fases de este tipo de evolución
           StringBuffer reut = new StringBuffer("SELECT DISTINCT F.TIEV_X_TIEV ");
           reut.append(" FROM TR_TIPOS_EVOLUCIONES TE,");
           reut.append(" TR_TRANSICIONES_X_TIPOS_EVOLS TTE,");
           reut.append(" TR_TRANSICIONES T,");
           reut.append(" TR_FASES F");
           reut.append(" WHERE TE.X_TIEV = TTE.TIEV_X_TIEV");
           reut.append(" AND TTE.TRAN_X_TRAN = T.X_TRAN");
           reut.append(" AND (T.FASE_X_FASE_INI = F.X_FASE OR");
           reut.append(" T.FASE_X_FASE_FIN = F.X_FASE)");
           reut.append(" AND F.TIEV_X_TIEV IS NOT NULL");
           reut.append(" AND TE.X_TIEV = ?");

           pstmt = TrUtil.createPreparedStatement(conn, reut, log.isDebugEnabled());
           pstmt.setBigDecimal(1, idDefProc.getPkVal());
           if (log.isDebugEnabled()) {
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
           }

          rs = pstmt.executeQuery();

          while(rs.next()){

           BigDecimal tiev = rs.getBigDecimal(1);
           // Nested types are unlocked before this type's own row, mirroring the locking order.
           if(tiev != null) desbloquearDefProcedimiento(new TpoPK(tiev));

          }
        	//Cerrar los ResultSet y PreparedStatement.
        	rs.close();
        	pstmt.close();

          StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_EVOLUCIONES ");

          // The lock is cleared whatever user holds it.
          query.append("SET USUA_C_USUA_BLQ = NULL ");
          query.append("WHERE X_TIEV = ? ");

          pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
          pstmt.setBigDecimal(1, idDefProc.getPkVal());

          if (log.isDebugEnabled()) {
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
          }

          pstmt.executeUpdate();

          // Cerrar los ResultSet y PreparedStatement.
        	pstmt.close();

        }catch (Exception ex){
          if (log.isErrorEnabled()) {
            log.error(ex);
          }
          throw new TrException(ex.getMessage());
        }finally{
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
   }

  /**
    * <P>Devuelve un boolean que indica si el tipo de procedimiento asociado al expediente es informable o no.</P>
    * @param idExp <code>TpoPK</code> Código del expediente.
    * @returns <code>boolean</code> true si el procedimiento es informable, false en caso contrario.
    * @exception TrException Cualquier error durante la obtención de datos.
    */

   public boolean procedimientoInformable(TpoPK idExp) throws TrException{

        // Comprobar la conexion y establecer el contexto.
        if (conexion == null){
          throw new TrException("Se ha perdido la conexión");
        }

        Connection  conn  = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        boolean informado = false;

        final String METHOD_NAME = "procedimientoInformable(TpoPK)";
        // Log de parametros de entrada
        if (log.isDebugEnabled()) {
          log.debug(new StringBuffer("Dentro del método ")
                .append(METHOD_NAME).toString(), METHOD_NAME);
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idExp : ").append(idExp);
          log.debug(sb.toString(), METHOD_NAME);
        }

        try{

          // Montar consulta para saber si el tipo de evolución asociado al expediente es informable
          StringBuffer query = new StringBuffer("SELECT L_INFORMAR");
          query.append(" FROM TR_TIPOS_EVOLUCIONES");
          query.append(" WHERE X_TIEV = ");
          query.append(" (SELECT CE.VEFL_X_TIEV");
          query.append(" FROM TR_CAMBIOS_EVOLEXPS CE");
          query.append(" WHERE CE.EXPE_X_EXPE = ?");
          // With no active change the subquery yields NULL, no type matches, and the result is
          // false.
          query.append(" AND CE.L_ACTIVO = 'S')");

          pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
          // A null idExp fails here and surfaces as TrException.
          pstmt.setBigDecimal(1, idExp.getPkVal());

          if (log.isDebugEnabled()) {
            log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
          }

          // Ejecutar la consulta
          rs = pstmt.executeQuery();

          if(rs.next()){
            String inf = rs.getString(1);
            // Only an exact "S" counts as informable; NULL or any other value gives false.
            if(inf != null) informado = inf.equals("S");
          }

          // Cerrar los ResultSet y PreparedStatement.
          rs.close();
          pstmt.close();

        }catch (Exception ex){
          if (log.isErrorEnabled()) {
            log.error(ex);
          }
          throw new TrException(ex.getMessage());
        }finally{
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        return informado;

  }

  /**
     * <P>Devuelve el valor de NIWA definido en el tipo de procedimiento cuyo Id se pasa como parámetro.</P>
     * @param idDefProc <code>TpoPK</code> Identificador del tipo de procedimiento.
     * @returns <code>String</code> con el C_NIWA.
     * @exception TrException Cualquier error durante la obtención de datos.
     */

        public String obtenerCiwaDefProcedimiento(TpoPK idDefProc) throws TrException {

           // Comprobar la conexión y establecer el contexto.
           if (conexion == null) {
              throw new TrException("Se ha perdido la conexión");
           }

           Connection conn = conexion.getConexion();
           PreparedStatement pstmt = null;
           ResultSet rs = null;
           String ciwa = null;

           final String METHOD_NAME = "obtenerCiwaDefProcedimiento(TpoPK)";
           // Log de parametros de entrada
           if (log.isDebugEnabled()) {
              log.debug(new StringBuffer("Dentro del método ")
                 .append(METHOD_NAME).toString(), METHOD_NAME);      
              StringBuffer sb = new StringBuffer("Parámetros :: ");
              sb.append("idDefProc : ").append(idDefProc);
              log.debug(sb.toString(), METHOD_NAME);      
           }

           try {

              // Montar consulta para obtener el C_NIWA del tipo de evolución.
              StringBuffer query = new StringBuffer("SELECT C_NIWA");
              query.append(" FROM TR_TIPOS_EVOLUCIONES");
              query.append(" WHERE X_TIEV = ? ");

              pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
              // A null idDefProc fails here and surfaces as TrException.
              pstmt.setBigDecimal(1, idDefProc.getPkVal());

              if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);         
              }

              rs = pstmt.executeQuery();

              // Null is returned both when no type has this id and when C_NIWA is empty; the
              // caller cannot tell these apart.
              if (rs.next()) {
                ciwa = rs.getString(1);
              }

              // Cerrar los ResultSet y PreparedStatement.
              rs.close();
              pstmt.close();

           } catch (Exception ex) {
              if (log.isErrorEnabled()) {
                log.error(ex);            
              }   
              throw new TrException(ex.getMessage());
           } finally {
              RecursosBDUtil.cerrarRecursos(pstmt, rs);
           }
           return ciwa;
        }

}
