package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.Clob;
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
 * In this variant B_OTROS_DATOS is a CLOB: it is written in two steps (reset, then fill through
 * the selected locator) and read back through a Clob.
 */
public class TrExpedienteDAOOra extends TrExpedienteDAO implements
		Serializable {

	private Log log = new Log(this.getClass().getName());

	/**
	 * Constructor
	 * 
	 * @param _conexion
	 *            Conexion con la base de datos
	 */
	public TrExpedienteDAOOra(Conexion _conexion) {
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
		
				
		PreparedStatement pstmtClob = null;
		ResultSet rsClob = null;
		try {

			// Se inicializa el CLOB vacío para poder escribir después su contenido
			String empty = (otrosDatos!=null)? " EMPTY_CLOB() ": " NULL ";
			// A null value sets the column to NULL and skips the write step below. Any non-null
			// value first gets an empty CLOB to write into.
			pstmt = conn
					.prepareStatement("UPDATE TR_EXPEDIENTES SET B_OTROS_DATOS = "+empty+"WHERE X_EXPE = ? ");
			
			pstmt.setBigDecimal(1, idExp.getPkVal());
			pstmt.executeUpdate();
			
			
			
			// The column is selected again after the update so the text goes into the freshly
			// emptied CLOB. If no row has this X_EXPE, nothing is written and no error is raised.
			if (otrosDatos!=null) {
				pstmtClob = conn.prepareStatement("SELECT B_OTROS_DATOS FROM TR_EXPEDIENTES WHERE X_EXPE = ?");
				pstmtClob.setBigDecimal(1, idExp.getPkVal());
				rsClob = pstmtClob.executeQuery();
				if (rsClob.next()) {
					java.sql.Clob clob = rsClob.getClob(1);
					TrUtil.stringToClob(clob, otrosDatos);
				}
				rsClob.close();
				pstmtClob.close();
			}
			

			pstmt.close();

		} catch (Exception ex) {
			if (log.isErrorEnabled()){
				log.error(ex);
			}
			// Any failure, including one during the CLOB write, is rethrown as TrException
			// carrying only the original message.
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
			RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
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

			// With no matching row, null is returned. If several rows came back, the text of the
			// last one would win.
			while (rs.next()) {
				Clob clob = rs.getClob("B_OTROS_DATOS");
				otros = TrUtil.ClobToString (conexion, clob);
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
