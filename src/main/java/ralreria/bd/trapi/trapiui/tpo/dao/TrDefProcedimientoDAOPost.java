/*
 * Stores and reads the free-text "otros datos" of one TR_TIPOS_EVOLUCIONES row, found by X_TIEV,
 * as raw bytes in B_OTROS_DATOS. The update binds the text's bytes, or null, straight into the
 * column, and the read streams the column back into a byte array and then a String. Both methods
 * need the inherited conexion to be set, and each one logs any failure and rethrows it as a
 * TrException carrying only the message.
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
 * The Conexion passed to the constructor goes to TrDefProcedimientoDAO, and both methods read it
 * there as conexion.
 */
public class TrDefProcedimientoDAOPost extends TrDefProcedimientoDAO implements Serializable{

	private Log log = new Log(this.getClass().getName());

	/**
	 * Construct para la conexión
	 */
	public TrDefProcedimientoDAOPost(Conexion _conexion) {
		super(_conexion);
	}

    /**
     * Actualizar los otros datos del tipo de evolución
     * @param idDefProc identificador del tipo de evolución
     * @param otrosDatos otros datos a guardar; si son nulos, la columna queda a NULL
     * @throws TrException
     */	
    public void actualizarOtrosDatosDefProc(TpoPK idDefProc, String otrosDatos)
            throws TrException
    {
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        String METHOD_NAME = "actualizarOtrosDatosDefProc(TpoPK,String)";
        
        if(log.isInfoEnabled())
        {
            log.info((new StringBuffer("Dentro del método ")).append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            
            sb.append("idDefProc : ").append(idDefProc);
            sb.append("otrosDatos : ").append(otrosDatos);
            log.info(sb.toString(), METHOD_NAME);
        }
        try
        {
            // getBytes encodes with the platform default charset, the same one the read path uses
            // to decode, so "abc" is stored as 3 bytes; null otrosDatos binds null and leaves the
            // column NULL.
            byte otr[] = otrosDatos != null ? otrosDatos.getBytes() : null;
            StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_EVOLUCIONES ");
            
            query.append("SET ");
            query.append("B_OTROS_DATOS   = ? ");
            query.append("WHERE X_TIEV = ?");
            
            if(log.isDebugEnabled())
                log.debug(query.toString(), METHOD_NAME);
            pstmt = conn.prepareStatement(query.toString());
            pstmt.setBytes(1, otr);
            pstmt.setBigDecimal(2, idDefProc.getPkVal());
            // If no row has this X_TIEV, the update changes 0 rows and no error is raised.
            pstmt.executeUpdate();
            // The statement is closed here and again in finally; a second close on a JDBC
            // statement has no effect.
            pstmt.close();
        }
        catch(Exception ex)
        {
            if(log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }

    /**
     * Obtener los otros datos de un Tipo de Evolución
     * @param idDefProc identificador del tipo de evolución
     * @return los otros datos, o null si no hay
     * @throws TrException
     */	
    public String obtenerOtrosDatosDefProc(TpoPK idDefProc)
            throws TrException
    {
        if (conexion == null)
            throw new TrException("Se ha perdido la conexión");
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String otros = null;
        String METHOD_NAME = "obtenerOtrosDatosDefProc(TpoPK)";
        
        
        if(log.isInfoEnabled())
        {
            log.info((new StringBuffer("Dentro del método ")).append(METHOD_NAME).toString(), METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idDefProc : ").append(idDefProc);
            log.info(sb.toString(), METHOD_NAME);
        }
        try
        {
            StringBuffer query = new StringBuffer("SELECT ");
            
            query.append("B_OTROS_DATOS ");
            query.append("FROM TR_TIPOS_EVOLUCIONES ");
            query.append(" WHERE ");
            query.append("X_TIEV = ?  ");
            if(log.isDebugEnabled())
                log.debug(query.toString(), METHOD_NAME);
            pstmt = conn.prepareStatement(query.toString());
            pstmt.setBigDecimal(1, idDefProc.getPkVal());
            
            // If the key matched several rows, the last row's value wins; with no matching row the
            // method returns null.
            for(rs = pstmt.executeQuery(); rs.next();)
            {
                byte aBytes[] = TrUtil.InputStreamToByte(rs.getBinaryStream("B_OTROS_DATOS"));
                // A null byte array, as for a NULL column, leaves otros as null instead of
                // producing an empty string.
                if(aBytes != null)
                    otros = new String(aBytes);
            }

            rs.close();
            pstmt.close();
        }
        catch(Exception ex)
        {
            if(log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
        // The return comes after finally, so the statement and result set are released before the
        // value reaches the caller.
        return otros;
    }
}
