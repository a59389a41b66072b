package ralreria.bd.trapi.trapiutl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.CLOB;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.util.TrUtil;

/**
 * M&eacute;todos de la API espec&iacute;ficos para Oracle.
 */

public final class TrAPIUTLOraProcImpl extends TrAPIUTLImpl {

    /** Constructor por defecto */
    public TrAPIUTLOraProcImpl() {
    }

    /**
     * Constructor con el perfil indicado.
     *
     * @param perfil el perfil
     */
    public TrAPIUTLOraProcImpl(String perfil) {
        // strPerfil is the profile name used by the non-pooled connection methods.
        strPerfil = perfil;
    }
    
    /**
     * Establecer Conexión con la base de datos.
     *
     * @param strUsr String con el nombre de usuario de acceso a la BD.
     * @param strPwd String con la contraseña de acceso a la BD.
     *
     * @return boolean True si puede realizar la conexión con los credenciales
     * pasados por parámetros o con los almacenados en los ficheros properties.
     * En otro caso es false.
     */    
    public boolean establecerConexion(String strUsr, String strPwd) {
        try {
            // The access type is set on the creator class itself, not on this instance, just
            // before each connection is created.
            CreadorConexionRalreria.setTipoAcceso(1);
            this.conexion =
                    (ConexionRalreria) CreadorConexionRalreria.creaConexion(strUsr, strPwd, strPerfil);
            // Exceptions are printed and reported as false, so callers only ever see the boolean.
            if (conexion != null)
                return true;
            else
                return false;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }    
    
    /**
     * Establecer Conexión con la base de datos.
     *
     * @return boolean True si puede realizar la conexión con los credenciales
     * almacenados en los ficheros properties. En otro caso es false.
     */

    public boolean establecerConexion() {
        try {
            CreadorConexionRalreria.setTipoAcceso(1);
            this.conexion =
                    (ConexionRalreria) CreadorConexionRalreria.creaConexion(strPerfil);
            if (conexion != null)
                return true;
            else
                return false;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Establecer Conexion con el DataSource del perfil recibido.
     *
     * @param perfil: identificador del Datasource
     * @return true si se ha obtenido la conexión, false en otro caso.
     */
    protected boolean establecerPooledConexion(String perfil) {
        try {
            CreadorConexionRalreria.setTipoAcceso(1);
            this.conexion = 
                (ConexionRalreria)CreadorConexionRalreria.creaPooledConexion(perfil);
            
            if (conexion != null)
                return true;
            else
                return false;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Establecer Conexion con el DataSource del perfil recibido y los credenciales indicados.
     *
     * @param perfil: identificador del Datasource
     * @param strUsr usuario de acceso
     * @param strPwd clave de acceso
     * @return true si se ha obtenido la conexión, false en otro caso.
     */
    protected boolean establecerPooledConexion(String perfil, String strUsr, String strPwd) {
        try {
            CreadorConexionRalreria.setTipoAcceso(1);
            this.conexion = 
                (ConexionRalreria)CreadorConexionRalreria.creaPooledConexion(perfil, strUsr, strPwd);
            
            if (conexion != null)
                return true;
            else
                return false;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Obtiene el fichero del expediente cuyo identificador se pasa como parámetro de entrada.
     * 
     * @param idExpediente TpoPK con la PK del expediente a descargar.
     * @param error Informaci&oacute;n de error.
     * @return InputStream Contiene el fichero del expediente.
     * Si ha ocurrido algun error, en vez devolverse el fichero, puede devolverse null
     * y el error en el parametro de entrada/salida.
     */
    public InputStream descargaExpediente(TpoPK idExpediente, TpoString error) {
        // Without a connection the method returns null and leaves error untouched.
        if (conexion == null)
            return null;
        CallableStatement cstmt = null;
        InputStream fileXML = null;
        String errorAux = null;
        // A null holder is replaced by a local one, so the caller then cannot see any error
        // reported below.
        if (error == null)
            error = new TpoString();

        try {
            Clob xmlExp = null;
            
            // Parameter 1 is the expediente PK. Parameter 2 returns the exported XML as a CLOB,
            // and parameter 3 returns a status where "0" means success.
            cstmt = conexion.getConexion().prepareCall(
                        "{ call TR_PQ_API_IMPEXP_XML.TR_PR_EXPORTAR_EXPEDIENTE(?,?,?) }");           
            cstmt.setBigDecimal(1, idExpediente.getPkVal());
            cstmt.registerOutParameter(2,Types.CLOB);
            cstmt.registerOutParameter(3,Types.VARCHAR);
            cstmt.execute();
            
            xmlExp = cstmt.getClob(2);
            // The stream is taken from the CLOB before the statement is closed.
            fileXML = xmlExp.getAsciiStream();
            
            errorAux = cstmt.getString(3);
            cstmt.close();
                        
            // A status other than "0" is copied into error, but the stream is still returned, so
            // callers must check error as well as the return value.
            if (!errorAux.equals("0"))
                error.setStrVal(errorAux);
        
            return fileXML;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.setStrVal("Exception: " + ex.getMessage());
            return null;
        } finally {
            RecursosBDUtil.cerrarRecursos(cstmt, null);
        }
        
    }
    
    /**
     * Obtiene el fichero del expediente cuyo identificador se pasa como par&aacute;metro de entrada.
     * 
     * @param idExpediente TpoPK con la PK del expediente a descargar.
     * @param error Informaci&oacute;n de error.
     * @return String el fichero del expediente.
     * Si ha ocurrido alg&uacute;n error, en vez devolverse el fichero, puede devolverse null
     * y el error en el par&aacute;metro de entrada/salida.
     */
    public String descargaExpedienteTexto(TpoPK idExpediente, 
                                          TpoString error) {
        if (conexion == null)
            return null;
        CallableStatement cstmt = null;
        String fileXML = null;
        String errorAux = null;
        if (error == null)
            error = new TpoString();

        try {
            Clob xmlExp = null;
            
            cstmt = conexion.getConexion().prepareCall(
                        "{ call TR_PQ_API_IMPEXP_XML.TR_PR_EXPORTAR_EXPEDIENTE(?,?,?) }");           
            cstmt.setBigDecimal(1, idExpediente.getPkVal());
            cstmt.registerOutParameter(2,Types.CLOB);
            cstmt.registerOutParameter(3,Types.VARCHAR);
            cstmt.execute();

            xmlExp = cstmt.getClob(2);

            // The CLOB is turned into a String while the statement is still open.
            fileXML = TrUtil.ClobToString(conexion, xmlExp);
            
            errorAux = cstmt.getString(3);
            cstmt.close();
            
            if (!errorAux.equals("0"))
                error.setStrVal(errorAux);
            
            return fileXML;
        } catch (Exception ex) {
            ex.printStackTrace();
            error.setStrVal("Exception: " + ex.getMessage());
            return null;
        } finally {
            RecursosBDUtil.cerrarRecursos(cstmt, null);
        }
        
    }
        
    /**
     * Obtiene la descripci&oacute;n de la definici&oacute;n de procedimiento 
     * cuyo identificador se pasa como par&aacute;metro de entrada.
     * 
     * @param idDDP TpoPK con la PK de la definici&oacute;n de procedimiento.
     * descargar.
     * @param error Informaci&oacute;n de error
     * @return InputStream Contiene la descripci&oacute;n de la definici&oacute;n
     * de procedimiento.
     * Si ha ocurrido alg&uacute;n error, en vez devolverse la descripci&oacute;n,
     * puede devolverse null y el error en el par&aacute;metro de entrada/salida.
     */
    public InputStream descargaDDP(TpoPK idDDP, TpoString error) {
        if (conexion == null)
            return null;
        CallableStatement cstmt = null;
        InputStream fileXML = null;
        String errorAux = null;
        if (error == null)
            error = new TpoString();

        try {
            Clob xmlExp = null;
            
            // This call has the same three-parameter contract as the expediente export, but for
            // procedure definitions.
            cstmt = conexion.getConexion().prepareCall(
                        "{ call TR_PQ_API_IMPEXP_XML.TR_PR_EXPORTAR_DEFPROC(?,?,?) }");            
            cstmt.setBigDecimal(1,idDDP.getPkVal());
            cstmt.registerOutParameter(2,Types.CLOB);
            cstmt.registerOutParameter(3,Types.VARCHAR);
            cstmt.execute();
            
            xmlExp = cstmt.getClob(2); 
            errorAux = cstmt.getString(3);
            fileXML = xmlExp.getAsciiStream();
            cstmt.close();
            
            if (!errorAux.equals("0"))
                error.setStrVal(errorAux);
            
            return fileXML;
        } catch (Exception ex) {
            // Unlike the expediente methods, this one does not print the exception, which reaches
            // the caller only through error.
            error.setStrVal("Exception: " + ex.getMessage());
            return null;
        } finally {
            RecursosBDUtil.cerrarRecursos(cstmt, null);
        }
    }
    
    /**
     * Obtiene la descripci&oacute;n de la definici&oacute;n de procedimiento 
     * cuyo identificador se pasa como par&aacute;metro de entrada.
     * 
     * @param idDDP TpoPK con la PK de la definici&oacute;n de procedimiento.
     * descargar.
     * @param error Informaci&oacute;n de error
     * @return String Contiene la descripci&oacute;n de la definici&oacute;n
     * de procedimiento.
     * Si ha ocurrido alg&uacute;n error, en vez devolverse la descripci&oacute;n,
     * puede devolverse null y el error en el par&aacute;metro de entrada/salida.
     */
    public String descargaDDPTexto(TpoPK idDDP, 
                                   TpoString error) {
        if (conexion == null)
            return null;
        CallableStatement cstmt = null;
        String fileXML = null;
        String errorAux = null;
        if (error == null)
            error = new TpoString();

        try {
            Clob xmlExp = null;
            
            cstmt = conexion.getConexion().prepareCall(
                        "{ call TR_PQ_API_IMPEXP_XML.TR_PR_EXPORTAR_DEFPROC(?,?,?) }");            
            cstmt.setBigDecimal(1,idDDP.getPkVal());
            cstmt.registerOutParameter(2,Types.CLOB);
            cstmt.registerOutParameter(3,Types.VARCHAR);
            cstmt.execute();
            
            xmlExp = cstmt.getClob(2);
            errorAux = cstmt.getString(3);
            
            fileXML = TrUtil.ClobToString(conexion, xmlExp);
            
            cstmt.close();
            
            if (!errorAux.equals("0"))
                error.setStrVal(errorAux);
            
            return fileXML;
        } catch (Exception ex) {
            error.setStrVal("Exception: " + ex.getMessage());
            return null;
        } finally {
            RecursosBDUtil.cerrarRecursos(cstmt, null);
        }
    }
    
    /**
     * Carga en la base de datos una definici&oacute;n de procedimiento.
     * 
     * @param actualizar Si se quiere actualizar la definici&oacute;n de procedimiento o no.
     * @param ficheroDDP Descripci&oacute;n de la definici&oacute;n de procedimiento.
     * @param size Tamaño del fichero.
     * @return String con el error en caso de producirse o null si no hubo error.
     */
    public String subidaDDP(boolean actualizar, InputStream ficheroDDP, int size) {           
        if (conexion == null)
            return null;
        OracleCallableStatement cstmt = null;
        String error = null;
        CLOB clob = null;
        try {
            
            // A session-duration temporary CLOB receives the XML before the call.
            clob = CLOB.createTemporary(conexion.getConexion(), false, CLOB.DURATION_SESSION);
            
            writeToClob(clob,ficheroDDP);
            
            // The update flag is written into the call text as a TRUE or FALSE literal, giving two
            // distinct statements, instead of being bound as a parameter.
            if (actualizar)
                cstmt = (OracleCallableStatement)conexion.getConexion().prepareCall(
                        "{ call TR_PQ_API_IMPEXP_XML.TR_PR_IMPORTAR_DEFPROC(?,TRUE,?) }");
            else
                cstmt = (OracleCallableStatement)conexion.getConexion().prepareCall(
                        "{ call TR_PQ_API_IMPEXP_XML.TR_PR_IMPORTAR_DEFPROC(?,FALSE,?) }");
                   
            // Parameter 1 is both input and output: the XML goes in and a CLOB is registered for
            // return, but the returned value is never read here.
            cstmt.setCLOB(1,clob);
            cstmt.registerOutParameter(1,Types.CLOB);
            cstmt.registerOutParameter(2,Types.VARCHAR);
            cstmt.execute();
            
            error = cstmt.getString(2);
            
            // Status "0" becomes null, so null means success. Null is also returned at the top of
            // the method when there is no connection.
            if (error.equals("0"))
                error = null;
            
            cstmt.close();
            return error;
        } catch (Exception ex) {
            // Exceptions become a message prefixed with "Exception: " instead of being propagated.
            return "Exception: " + ex.getMessage();
        } finally {
            RecursosBDUtil.cerrarRecursos(cstmt, null);
            // The temporary CLOB would otherwise last as long as the pooled connection.
            try { if (clob != null) clob.freeTemporary(); } catch (SQLException e) { }
        }
        
    }
    
    /**
     * Carga en la base de datos una definici&oacute;n de procedimiento.
     * 
     * @param actualizar Si se quiere actualizar la definici&oacute;n de procedimiento o no.
     * @param ficheroDDP Descripci&oacute;n de la definici&oacute;n de procedimiento.
     * @return String con el error en caso de producirse o null si no hubo error.
     */
    public String subidaDDPTexto(boolean actualizar, String ficheroDDP) {           
        if (conexion == null)
            return null;
        OracleCallableStatement cstmt = null;
        String error = null;
        CLOB clob = null;
        try {
            // The helper's result is cast to the Oracle CLOB class that setCLOB requires.
            clob = (CLOB) TrUtil.stringToClob(conexion, ficheroDDP);
            
            if (actualizar)
                cstmt = (OracleCallableStatement)conexion.getConexion().prepareCall(
                        "{ call TR_PQ_API_IMPEXP_XML.TR_PR_IMPORTAR_DEFPROC(?,TRUE,?) }");
            else
                cstmt = (OracleCallableStatement)conexion.getConexion().prepareCall(
                        "{ call TR_PQ_API_IMPEXP_XML.TR_PR_IMPORTAR_DEFPROC(?,FALSE,?) }");            
            
            cstmt.setCLOB(1,clob);
            cstmt.registerOutParameter(1,Types.CLOB);
            cstmt.registerOutParameter(2,Types.VARCHAR); 
            cstmt.execute();
            
            error = cstmt.getString(2);
            
            if (error.equals("0"))
                error = null;
            
            cstmt.close();
            return error;
        } catch (Exception ex) {
            return "Exception: " + ex.getMessage();
        } finally {
            RecursosBDUtil.cerrarRecursos(cstmt, null);
            // The temporary CLOB would otherwise last as long as the pooled connection.
            try { if (clob != null) clob.freeTemporary(); } catch (SQLException e) { }
        }
        
    }
    
    /**
     * Escritura en CLOB desde Streams.
     * 
     * @param clob CLOB de destino.
     * @param entrada Stream (del fichero XML).
     * @return CLOB.
     * @throws SQLException
     * @throws IOException
     */
    protected CLOB writeToClob(CLOB clob, InputStream entrada) 
        throws SQLException, IOException {
        
        // Stream caracteres
        InputStreamReader reader = new InputStreamReader(entrada);
                
        // The reader above decodes with the platform default charset, so the incoming XML bytes
        // are read in that encoding.
        Writer writer = clob.setCharacterStream(1L);
        // Sizing the buffer to the CLOB chunk size means each write passes at most one chunk.
        char[] buffer = new char[clob.getChunkSize()];        

        try {
            int charsRead = reader.read(buffer);
            while (charsRead > -1) {
                writer.write(buffer, 0, charsRead);
                charsRead = reader.read(buffer);
            }
        } finally {
            // Closing the writer flushes the remaining characters into the CLOB. The input stream
            // is left open for the caller.
            writer.close();
        }

        return clob;
    }
}
