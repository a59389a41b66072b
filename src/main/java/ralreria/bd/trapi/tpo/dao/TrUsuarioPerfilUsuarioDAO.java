/*
 * Keeps the link rows of TR_USUARIOS_X_PERFILES_USUARIO, which pair a profile key (PEUS_X_PEUS)
 * with a user code (USUA_C_USUARIO), using the same per-call pattern as the user DAO: check the
 * Conexion, log, build and bind a prepared statement, run it and release it in finally through
 * RecursosBDUtil. There is no update: a link is added, removed by both keys together, or searched
 * by either key plus optional spliced WHERE and ORDER BY text. The insert reports its result
 * through the mutable TpoPK and TpoString arguments instead of a return value. Failures surface as
 * TrException carrying only the original message.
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
import ralreria.bd.trapi.tpo.TrPerfilUsuario;
import ralreria.bd.trapi.tpo.TrUsuarioPerfilUsuario;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/** 
 *  Clase DAO para el objeto Ralreria "UsuarioPerfilUsuario".
 *  Proporciona acceso a la BBDD para las tareas de insertar, eliminar y
 *  obtener relaciones entre un usuario y un perfil de usuario.
 * 
 */
public final class TrUsuarioPerfilUsuarioDAO implements Serializable {

    //Conexion.
    private Conexion conexion = null; 

    //Log.
    private Log log = new Log(getClass().getName());

    /**
     * Stores the Conexion without checking it; each method tests it for null itself.
     */
    public TrUsuarioPerfilUsuarioDAO(Conexion _conexion) {
        conexion = _conexion;
    }

    /**
     * Este metodo nos permite insertar una nueva relación entre un perfil 
     * de usuario y un usuario 
     * @param TrUsuarioPerfilUsuario usuPer
     * @param TpoPK idPerUs (dato de salida)
     * @param TpoString usuario (dato de salida) 
     */
    public void insertarUsuarioPerfilUsuario(TrUsuarioPerfilUsuario usuPer, TpoPK idPerUs, TpoString usuario) throws TrException{
        if(conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();            
        PreparedStatement pstmt = null;            
        // Both output holders are reset before the try, so if the insert affects no row or throws,
        // they hold 0 and null rather than values from an earlier call; callers must pass non-null
        // holders.
        idPerUs.setPkVal(BigDecimal.valueOf(0));
        usuario.setStrVal(null);
        final String METHOD_NAME = "insertarUsuarioPerfilUsuario(TrUsuarioPerfilUsuario, TpoPK, TpoString)";
        if(log.isInfoEnabled()){
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("usuPer : ").append(usuPer);
            log.info(strIn.toString(),METHOD_NAME);    
        }                            
        try{         
            //Query INSERT
            StringBuffer query = new StringBuffer("INSERT INTO  TR_USUARIOS_X_PERFILES_USUARIO ");
            query.append("(PEUS_X_PEUS, USUA_C_USUARIO) ");            
            query.append("VALUES (?,?)");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // The key comes from the nested profile reference and the code from the nested
            // TrUsuario, so usuPer needs both filled; a missing one ends in a NullPointerException
            // wrapped as TrException.
            pstmt.setBigDecimal(1,usuPer.getPERFILUSU().getREFPERFILUSU().getPkVal());            
            pstmt.setString(2, usuPer.getUSUARIO().getCODUSUARIO());

            if(log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

            int n = pstmt.executeUpdate();
            pstmt.close(); 

            //Salida 
            if(n>0){                       
                // The holders are set only after a row is written, and they echo the two values
                // just inserted; nothing is generated by the database.
                idPerUs.setPkVal(usuPer.getPERFILUSU().getREFPERFILUSU().getPkVal());
                usuario.setStrVal(usuPer.getUSUARIO().getCODUSUARIO());            
            }  

        }catch(Exception ex){
            if(log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());            
        }finally{
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

        // This log runs after the finally, so it is reached only when the insert did not throw.
        if(log.isDebugEnabled()){
            StringBuffer strOut = new StringBuffer("return ");
            strOut.append("idPerUs : ").append(idPerUs);
            strOut.append(" usuario : ").append(usuario);
            log.debug(strOut.toString());   
        }        
      
    }

    /**
     * Este metodo nos permite borrar una relación entre un usuario y un 
     * perfil
     * @param TpoPK idPerUs
     * @param String usuario
     * @return int
     */
    public int eliminarUsuarioPerfilUsuario(TpoPK idPerUs, String usuario) throws TrException{
        if(conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();            
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "eliminarUsuarioPerfilUsuario(TpoPK, TpoString)";
        if(log.isInfoEnabled()){
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("idPerUs : ").append(idPerUs);
            strIn.append("usuario : ").append(usuario);
            log.info(strIn.toString(),METHOD_NAME);    
        }                 
        try{         
            //Query DELETE
            StringBuffer query = new StringBuffer("DELETE FROM TR_USUARIOS_X_PERFILES_USUARIO ");
            // Both keys must match, so one call removes at most the single pairing of that profile
            // and that user, and returns 0 when the pairing does not exist.
            query.append("WHERE PEUS_X_PEUS = ? ");
            query.append("AND USUA_C_USUARIO = ?");                

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, idPerUs.getPkVal());
            pstmt.setString(2, usuario); 

            if(log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

            int n = pstmt.executeUpdate();
            pstmt.close(); 
            return n;

        }catch(Exception ex){
            if(log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());        
        }finally{
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
      
    }

    /**
     * Este metodo nos permite obtener relaciones entre un usuario y un perfil
     * @param TpoPK idPerUs
     * @param String usuario
     * @param ClausulaWhere
     * @param ClausulaOrderBy
     * @return TrUsuarioPerfilUsuario[]
     */
    public TrUsuarioPerfilUsuario[] obtenerUsuarioPerfilUsuario(TpoPK idPerUs, String usuario, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{
        if(conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();            
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();    
        String strWhere ="";
        String strOrderBy ="";
        TrUsuarioPerfilUsuario[] arrayUsuPerfUsu = null;
        // A null idPerUs is replaced by a new TpoPK so that getPkVal can be called below; what the
        // profile filter then does depends on the value a new TpoPK holds.
        if(idPerUs == null) idPerUs = new TpoPK();
        final String METHOD_NAME = "obtenerUsuarioPerfilUsuario(TpoPK, String, ClausulaWhere, ClausulaOrderBy)";
        if(log.isInfoEnabled()){
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("idPerUs : ").append(idPerUs);
            strIn.append("usuario : ").append(usuario);
            log.info(strIn.toString(),METHOD_NAME);    
        }                 
        try{                                
            //Formación del WHERE. 
            strWhere = GeneradorWhere.generarWhere(where);	
            if(log.isDebugEnabled())
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);

            //Formación del ORDER BY.
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if(log.isDebugEnabled())
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);

            //Query SELECT
            StringBuffer query = new StringBuffer("SELECT PEUS_X_PEUS, ");
            query.append("USUA_C_USUARIO ");
            query.append("FROM TR_USUARIOS_X_PERFILES_USUARIO ");
            query.append(strWhere);
            // As in the user DAO, a non-empty strWhere must carry its own WHERE, since only AND is
            // added after it.
            query.append((strWhere.equals(""))?" WHERE ":" AND ");
            // Each key is bound twice: a non-null value restricts its column, and a null one makes
            // the ? IS NULL branch true for all rows; for example, profile 5 with a null user
            // returns every user linked to profile 5.
            query.append("(PEUS_X_PEUS = ? OR ? IS NULL) ");        
            query.append("AND (USUA_C_USUARIO = ? OR ? IS NULL) ");        
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, idPerUs.getPkVal());
            pstmt.setBigDecimal(2, idPerUs.getPkVal());
            pstmt.setString(3, usuario);        
            pstmt.setString(4, usuario);

            if(log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

            rs =  pstmt.executeQuery();  
            // Only the two key columns are read. The profile is a new TrPerfilUsuario holding just
            // its reference, and the user code is set on the link itself rather than through a
            // TrUsuario, unlike the insert, which reads getUSUARIO().
            while (rs.next()) { //Relleno el objeto y lo inserto en la lista.
                TrUsuarioPerfilUsuario usuPerfUsu= new TrUsuarioPerfilUsuario();
                TrPerfilUsuario perfil = new TrPerfilUsuario();
                perfil.setREFPERFILUSU(new TpoPK(rs.getBigDecimal("PEUS_X_PEUS")));
                usuPerfUsu.setPERFILUSU(perfil);                        
                usuPerfUsu.setCODUSUARIO(rs.getString("USUA_C_USUARIO"));
                lst.add(usuPerfUsu);
            }

            rs.close();                
            pstmt.close();

            //Conversión de ArrayList a Array
            arrayUsuPerfUsu = new TrUsuarioPerfilUsuario[lst.size()];
            arrayUsuPerfUsu = (TrUsuarioPerfilUsuario[])lst.toArray(arrayUsuPerfUsu); 

            return arrayUsuPerfUsu; 

        }catch(Exception ex){
            if(log.isErrorEnabled())
                log.error(ex);
            // The error is logged before the rethrow so that the stack trace is kept in the log,
            // since the TrException holds only the message.
            throw new TrException(ex.getMessage()); 
        }finally{
            // Releases the statement and the result set on every exit path; the earlier explicit
            // closes run only on success.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    
    }

}
