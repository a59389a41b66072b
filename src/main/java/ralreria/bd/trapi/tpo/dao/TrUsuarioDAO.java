/*
 * Reads and writes rows of the GN_USUARIOS table for TrUsuario objects, using the Conexion held
 * since construction and one prepared statement per call. Each public method follows the same
 * path: it fails with TrException if no Conexion was given, logs its input, builds the SQL in a
 * StringBuffer, binds values by position, runs the statement and closes it again in finally
 * through RecursosBDUtil. The insert and the update bind the same twelve columns with the same
 * fallbacks for identity type, identifier and sex, so a change to the column list must be made in
 * both and in the SELECT mapping. Any exception, including one caused by a null argument, is
 * logged and rethrown as a TrException that carries only its message.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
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
import ralreria.bd.trapi.tpo.TrUsuario;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/** 
 *  Clase DAO para el objeto Ralreria "Usuario".
 *  Proporciona acceso a la BBDD para las tareas de insertar, modificar,
 *  eliminar y obtener datos de un usuario.
 * 
 */
public final class TrUsuarioDAO implements Serializable {

    //Conexion.
    private Conexion conexion = null; 

    //Log.
    private Log log = new Log(getClass().getName());

    /**
     * Keeps the Conexion as given; a null one is not rejected here, but it makes every later call
     * throw TrException before the database is touched.
     */
    public TrUsuarioDAO(Conexion _conexion) {
        conexion = _conexion;
    }

    /**
     * Este metodo nos permite insertar un nuevo usuario
     * @param TrUsuario usuario
     * @return String
     */
    public String insertarUsuario(TrUsuario usuario) throws TrException{        
        if(conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();            
        PreparedStatement pstmt = null;                    
        final String METHOD_NAME = "insertarUsuario(TrUsuario)";
        if(log.isInfoEnabled()){
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("usuario : ").append(usuario);
            log.info(strIn.toString(),METHOD_NAME);    
        }                    
        try{         
            //Query INSERT
            StringBuffer query = new StringBuffer("INSERT INTO GN_USUARIOS ");
            query.append("(C_USUARIO, V_TIPO_IDENT, "); 
            query.append("T_IDENTIFICADOR, T_NOMBRE, T_APELLIDO1, "); 
            query.append("T_APELLIDO2, V_SEXO, F_ALTA, F_BAJA, T_EMAIL, T_CLAVE, C_ANAGRAMA_FISCAL) ");            
            query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");                    

            // The debug flag passed here matters, because the cast to LoggableStatement below is
            // made only under that same flag.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setString(1, usuario.getCODUSUARIO());
            // Identity type, identifier and sex go through TrUtil.comprobarNulo with "D", "-" and
            // "-" as its second argument; the update uses the same values, so both statements
            // treat a missing value alike.
            pstmt.setString(2, TrUtil.comprobarNulo(usuario.getTIPOIDENT(),"D"));
            pstmt.setString(3,TrUtil.comprobarNulo(usuario.getIDENTIFICADOR(),"-"));
            pstmt.setString(4, usuario.getNOMBRE());
            pstmt.setString(5, usuario.getAPELLIDO1());
            pstmt.setString(6, usuario.getAPELLIDO2());
            pstmt.setString(7,TrUtil.comprobarNulo(usuario.getSEXO(),"-"));
            // Both timestamps are bound as given, with no fallback, unlike the three string fields
            // above.
            pstmt.setTimestamp(8, usuario.getFECHAALTA());
            pstmt.setTimestamp(9,usuario.getFECHABAJA());        
            pstmt.setString(10, usuario.getEMAIL());
            pstmt.setString(11, usuario.getCLAVE());
            pstmt.setString(12, usuario.getANAGRAMAFISCAL());	

            if(log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

            // n is the count of inserted rows, so the null return below is reached only if the
            // driver reports that no row was written.
            int n = pstmt.executeUpdate();
            // The statement is closed here and again in finally; closing a closed JDBC statement
            // has no effect, and the finally call is what covers the exception path.
            pstmt.close();        
            if(n>0){
                if(log.isDebugEnabled())
                    log.debug(new StringBuffer("return ").append(usuario.getCODUSUARIO()).toString(),METHOD_NAME);                         
                // The key returned is the one the caller put in usuario, not one produced by the
                // database.
                return usuario.getCODUSUARIO();        
            }
            if(log.isDebugEnabled())
                log.debug("return null",METHOD_NAME);
            return null;

        }catch(Exception ex){
            if(log.isErrorEnabled())
                log.error(ex);
            // Only the message travels in the TrException; the stack trace goes to the log, and
            // only when error logging is enabled.
            throw new TrException(ex.getMessage());            
        }finally{
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
      
    }

    /**
     * Este metodo nos permite modificar un usuario
     * @param TrUsuario usuario
     * @return int
     */
    public int modificarUsuario(TrUsuario usuario) throws TrException{
        if(conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();            
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "modificarUsuario(TrUsuario)";
        if(log.isInfoEnabled()){
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("usuario : ").append(usuario);
            log.info(strIn.toString(),METHOD_NAME);    
        }                        
        try{
            //Query UPDATE
            StringBuffer query = new StringBuffer("UPDATE GN_USUARIOS  ");
            query.append("SET V_TIPO_IDENT = ?, "); 
            query.append("T_IDENTIFICADOR = ? , "); 
            query.append("T_NOMBRE = ?, ");
            query.append("T_APELLIDO1 = ?, ");
            query.append("T_APELLIDO2 = ?, ");        
            query.append("V_SEXO = ?, ");
            query.append("F_ALTA = ?, ");
            query.append("F_BAJA = ?, ");
            query.append("T_EMAIL = ?, ");
            query.append("T_CLAVE = ? ");
            query.append(",C_ANAGRAMA_FISCAL = ? ");
            // The key comes last: the eleven SET placeholders are numbered first and C_USUARIO = ?
            // is the twelfth, which is why the binding order is shifted by one position from the
            // insert.
            query.append("WHERE C_USUARIO = ?");      

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());            
            pstmt.setString(1, TrUtil.comprobarNulo(usuario.getTIPOIDENT(),"D"));
            pstmt.setString(2,TrUtil.comprobarNulo(usuario.getIDENTIFICADOR(),"-"));
            pstmt.setString(3, usuario.getNOMBRE());
            pstmt.setString(4, usuario.getAPELLIDO1());
            pstmt.setString(5, usuario.getAPELLIDO2());
            pstmt.setString(6,TrUtil.comprobarNulo(usuario.getSEXO(),"-"));        
            pstmt.setTimestamp(7, usuario.getFECHAALTA());
            pstmt.setTimestamp(8,usuario.getFECHABAJA());         
            pstmt.setString(9, usuario.getEMAIL());
            pstmt.setString(10, usuario.getCLAVE());
            pstmt.setString(11, usuario.getANAGRAMAFISCAL());
            // The user code is bound last to match the WHERE placeholder; moving it would update
            // the wrong columns or no row.
            pstmt.setString(12, usuario.getCODUSUARIO());

            if(log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

            int n = pstmt.executeUpdate();
            pstmt.close(); 
            // Returns the number of rows changed, which is 0 with no exception when no user has
            // that code, so callers must check the count.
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
     * Este metodo nos permite borrar un usuario
     * @param String codUsuario
     * @return int
     */
    public int eliminarUsuario(String codUsuario) throws TrException{
        if(conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();            
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "eliminarUsuario(String)";
        if(log.isInfoEnabled()){
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("codUsuario : ").append(codUsuario);
            log.info(strIn.toString(),METHOD_NAME);    
        }                            
        try{               
            //Query DELETE
            StringBuffer query = new StringBuffer("DELETE FROM GN_USUARIOS ");
            query.append("WHERE C_USUARIO = ?");                

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setString(1, codUsuario);

            if(log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

            int n = pstmt.executeUpdate();
            pstmt.close(); 
            // 0 means no row had that code; deleting a missing user is not treated as an error.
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
     * Este metodo nos permite obtener uno o varios usuarios
     * @param String codUsuario
     * @param ClausulaWhere
     * @param ClausulaOrderBy
     * @return TrUsuario[]
     */
    public TrUsuario[] obtenerUsuario(String codUsuario, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{
        if(conexion == null) throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();            
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();  
        String strWhere ="";
        String strOrderBy ="";
        TrUsuario[] arrayUser = null;
        final String METHOD_NAME = "obtenerUsuario(String, ClausulaWhere, ClausulaOrderBy)";
        if(log.isInfoEnabled()){
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
            StringBuffer strIn = new StringBuffer("Parámetros :: ");
            strIn.append("codUsuario : ").append(codUsuario);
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
            StringBuffer query = new StringBuffer("SELECT C_USUARIO, ");
            query.append("V_TIPO_IDENT, ");
            query.append("T_IDENTIFICADOR, ");
            query.append("T_NOMBRE, ");
            query.append("T_APELLIDO1, ");
            query.append("T_APELLIDO2, ");
            query.append("V_SEXO, ");
            query.append("F_ALTA, ");
            query.append("F_BAJA, ");
            query.append("T_EMAIL, ");
            query.append("T_CLAVE ");
            query.append(",C_ANAGRAMA_FISCAL ");
            query.append("FROM GN_USUARIOS ");
            query.append(strWhere);
            // A non-empty strWhere is followed by AND, so it must already begin with its own
            // WHERE; an empty one gets WHERE here, so the code filter always has a clause to join.
            query.append((strWhere.equals(""))?" WHERE ":" AND ");
            // Both placeholders receive codUsuario: for "U01" the test keeps only rows with
            // C_USUARIO = 'U01', while null makes ? IS NULL true for every row, so the filter
            // drops out and only strWhere applies.
            query.append("(C_USUARIO = ? OR ? IS NULL) ");       
            // The ORDER BY text goes after the filter because SQL requires it to close the
            // statement.
            query.append(strOrderBy); 

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setString(1, codUsuario);
            pstmt.setString(2, codUsuario);

            if(log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

            rs =  pstmt.executeQuery(); 
            // Each row becomes a new TrUsuario with all twelve columns copied, read by column name
            // so the order of the SELECT list does not matter.
            while (rs.next()) {
                TrUsuario usuario = new TrUsuario();
                usuario.setCODUSUARIO(rs.getString("C_USUARIO"));
                usuario.setTIPOIDENT(rs.getString("V_TIPO_IDENT"));
                usuario.setIDENTIFICADOR(rs.getString("T_IDENTIFICADOR"));
                usuario.setNOMBRE(rs.getString("T_NOMBRE"));
                usuario.setAPELLIDO1(rs.getString("T_APELLIDO1"));
                usuario.setAPELLIDO2(rs.getString("T_APELLIDO2"));
                usuario.setSEXO(rs.getString("V_SEXO"));
                usuario.setFECHAALTA(rs.getTimestamp("F_ALTA"));
                usuario.setFECHABAJA(rs.getTimestamp("F_BAJA"));
                usuario.setEMAIL(rs.getString("T_EMAIL"));
                usuario.setCLAVE(rs.getString("T_CLAVE"));
                usuario.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));
                lst.add(usuario);
            }

            rs.close();                
            pstmt.close();

            //Conversión de ArrayList a Array
            arrayUser = new TrUsuario[lst.size()];
            arrayUser = (TrUsuario[])lst.toArray(arrayUser);    

            return arrayUser; 

        }catch(Exception ex){
            if(log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());        
        }finally{
            // Closes the statement and the result set on every exit, including after the explicit
            // closes on the normal path.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

    }
}
