/*
 * Stores and reads the free-text B_OTROS_DATOS column of TR_EXPEDIENTES for one expediente and
 * treats it as raw bytes. The update binds the string's bytes as a parameter, and the read turns
 * the column's binary stream back into a String. Both methods use the Conexion held by
 * TrExpedienteDAO and throw TrException when it is missing. Any other failure is wrapped in a
 * TrException that carries only the message.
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

public class TrExpedienteDAOPost extends TrExpedienteDAO implements
		Serializable {

	private Log log = new Log(this.getClass().getName());

	/**
	 * Constructor
	 * 
	 * @param _conexion
	 *            Conexion con la base de datos
	 */
	public TrExpedienteDAOPost(Conexion _conexion) {
		super(_conexion);
	}

	/**
	 * Actualizar los otros datos de un expediente
	 * 
	 * @param idExp
	 *            id expediente.
	 * @param otrosDatos
	 *            otros datos
	 * @throws TrException
	 *             Si se produce un error
	 */
	public void actualizarOtrosDatosExpediente(TpoPK idExp, String otrosDatos)
			throws TrException {

		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "actualizarOtrosDatosExpediente(TpoPK,String)";

		//Generamos un mensaje con la entrada del método
		if (log.isInfoEnabled()) {
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idExp : ").append(idExp);
			sb.append("otrosDatos : ").append(otrosDatos);
			log.info(sb.toString(),METHOD_NAME);
		}
		
		
		try {
			// getBytes() uses the platform default charset, as does new String(...) in the read,
			// so both ends must run with the same charset for text to round-trip; a null string is
			// bound as null.
			byte[] clob= otrosDatos != null ? otrosDatos.getBytes() : null;

            StringBuffer query = new StringBuffer("UPDATE TR_EXPEDIENTES ");
            query.append("SET ");
            query.append("B_OTROS_DATOS   = ? ");
            query.append("WHERE X_EXPE = ?");
            
            if (log.isDebugEnabled()){
            	log.debug(query.toString(), METHOD_NAME);
            }
            
            pstmt = conn.prepareStatement(query.toString());
            pstmt.setBytes(1, clob);
            // A null idExp fails here with a NullPointerException, which the catch turns into a
            // TrException.
            pstmt.setBigDecimal(2, idExp.getPkVal());
            // The updated row count is ignored, so an unknown X_EXPE changes nothing and reports
            // no error.
            pstmt.executeUpdate();

			pstmt.close();

		} catch (Exception ex) {
			if (log.isErrorEnabled()){
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			// Releases the statement on every exit path, including when the try failed before
			// reaching the explicit close.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}

	/**
	 * Obtener los otros datos de un expediente
	 * 
	 * @param idExp
	 *            id expediente.
	 * @return otros datos del expediente
	 * @throws TrException
	 *             Si se produce un error
	 */
	public String obtenerOtrosDatosExpediente(TpoPK idExp) throws TrException {

		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String otros = null;
		final String METHOD_NAME = "obtenerOtrosDatosExpediente(TpoPK)";

		//Generamos un mensaje con la entrada del método
		if (log.isInfoEnabled()) {
			log.info("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idExp : ").append(idExp);
			log.info(sb.toString(),METHOD_NAME);
		}
		
		try {
			StringBuffer query = new StringBuffer("SELECT ");
			query.append("B_OTROS_DATOS ");
			query.append("FROM TR_EXPEDIENTES ");
			query.append(" WHERE ");
			query.append("X_EXPE = ?  ");

			if (log.isDebugEnabled()){
				log.debug(query.toString(), METHOD_NAME);
			}
			
			pstmt = conn
					.prepareStatement(query.toString());
			pstmt.setBigDecimal(1, idExp.getPkVal());
			
			rs = pstmt.executeQuery();

			// If several rows matched, the last one's value would win; with no row, or when
			// InputStreamToByte yields null, the method returns null.
			while (rs.next()) {
                byte[] aBytes = TrUtil.InputStreamToByte (rs.getBinaryStream("B_OTROS_DATOS"));
                if (aBytes!=null) otros = new String(aBytes);
			}

			rs.close();
			pstmt.close();

			return otros;
		} catch (Exception ex) {
			if (log.isErrorEnabled()){
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

	}

}
