/*
 * Stores and reads back one text value, the B_OTROS_DATOS column of the TR_INTERESADOS row whose
 * X_INTE matches the given key. The text is written as bytes in the platform default charset and
 * decoded the same way on read. Both methods share one flow: check the inherited connection, log
 * the parameters, run one prepared statement, and release resources in finally.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.TrUtil;

/**
*
* <p>Clase TrInteresadoDAOPost: Implementa los accesos a la bd para el objeto TrInteresado.
*
*/

public final class TrInteresadoDAOPost extends TrInteresadoDAO implements Serializable {
    
    /**
     * Each instance gets its own logger, named after the runtime class.
     */
    private Log log = new Log(this.getClass().getName());

	/**
	 * The connection goes to the parent class, and the methods below use the inherited conexion
	 * field.
	 */
	public TrInteresadoDAOPost(Conexion _conexion) {
        super(_conexion);
	}

    /**
    * Actualiza xml de otros datos del interesado .
    *
    * @param idInteresado Id del Interesado
    * @param otrosDatos xml de otros datos del interesado
    * @throws TrException
    */

    public void actualizarOtrosDatosInteresado (TpoPK idInteresado, String otrosDatos) throws TrException 
    {
        // Checked before getConexion is called, so a missing connection fails with a clear
        // TrException and not a NullPointerException.
        if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;

        // Passed as the context argument to every log call in this method.
        final String METHOD_NAME = "actualizarOtrosDatosInteresado(TpoPK,String)";
        
        if(log.isInfoEnabled()){ // PINTAR PARÁMETROS DE ENTRADA
           log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
           StringBuffer sb = new StringBuffer(); 
           sb.append("Parámetros :: ");
           sb.append("idInteresado : ").append(idInteresado);
           sb.append("otrosDatos : ").append(otrosDatos);
           log.info(sb.toString(),METHOD_NAME);
        }

        try 
        {
            // A null otrosDatos stays null and is bound as the parameter without being converted.
            // Any other text is encoded with the platform default charset, so reading it back must
            // use the same charset.
            byte[] clob = (otrosDatos!=null?otrosDatos.getBytes():null);
     
            //Creación de la query
            StringBuffer query = new StringBuffer("UPDATE TR_INTERESADOS ");
            
            query.append("SET ");
            query.append("B_OTROS_DATOS   = ? ");
            query.append("WHERE X_INTE = ?");
            
            if (log.isDebugEnabled()){
              log.debug(query.toString(),METHOD_NAME);
            }
            
            //Creación de PreparedStatement.
            pstmt = conn.prepareStatement(query.toString());

            pstmt.setBytes(1, clob);
            // A null idInteresado throws NullPointerException here; the catch below turns it into
            // a TrException.
            pstmt.setBigDecimal(2,idInteresado.getPkVal());

            // STATEMENT
            pstmt.executeUpdate();

            pstmt.close();
            
        }
        catch (Exception ex) 
        {
            if (log.isErrorEnabled()) log.error(ex);
            // Every failure, SQL or not, reaches the caller as a TrException that carries only the
            // original message.
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
    * Obtiene el xml de datos externos del interesado. 
    *
    * @param idInteresado es el Id del interesado a recuperar
    * @return String xml de otros datos del interesado
    * @throws TrException 
    */
    public String obtenerOtrosDatosInteresado(TpoPK idInteresado) throws TrException 
    {
        if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String otros = null;

        final String METHOD_NAME = "obtenerOtrosDatosInteresado(TpoPK)";
        
        if(log.isInfoEnabled()){ // PINTAR PARÁMETROS DE ENTRADA
           log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
           StringBuffer sb = new StringBuffer(); 
           sb.append("Parámetros :: ");
           sb.append("idInteresado : ").append(idInteresado);
           log.info(sb.toString(),METHOD_NAME);
        }

        try 
        {

            StringBuffer query = new StringBuffer("SELECT ");
            query.append("B_OTROS_DATOS ");
            query.append("FROM TR_INTERESADOS ");
            query.append(" WHERE ");
            query.append("X_INTE = ?  ");

            if (log.isDebugEnabled()) log.debug(query.toString(),METHOD_NAME);
            
      		//Creación de PreparedStatement.
            pstmt = conn.prepareStatement(query.toString());
            pstmt.setBigDecimal(1,idInteresado.getPkVal());

            // STATEMENT
            rs = pstmt.executeQuery();

            // A key that matches no row leaves otros null. If several rows match, the last row
            // with a non-null column wins.
            while (rs.next()) 
            {
            	// Decoded with the default charset, the mirror of the encoding in
            	// actualizarOtrosDatosInteresado. A null byte array leaves otros unchanged.
            	byte[] aBytes = TrUtil.InputStreamToByte(rs.getBinaryStream("B_OTROS_DATOS"));
            	if (aBytes != null) otros = new String (aBytes);
            }
            rs.close();
            pstmt.close();            
        }
        catch (Exception ex) 
        {
            if (log.isErrorEnabled()) log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
        // Returns null when no row matched or when the stored column was empty of bytes.
        return otros;
    }




}
