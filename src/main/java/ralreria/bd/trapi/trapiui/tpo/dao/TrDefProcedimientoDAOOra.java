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
 * Variant of TrDefProcedimientoDAO that keeps B_OTROS_DATOS of TR_TIPOS_EVOLUCIONES as a CLOB,
 * written in two steps through a LOB locator.
 */
public class TrDefProcedimientoDAOOra extends TrDefProcedimientoDAO implements Serializable{
	
	private Log log = new Log(this.getClass().getName());

	/**
	 * Construct para la conexión
	 */
	public TrDefProcedimientoDAOOra(Conexion _conexion) {
		super(_conexion);
	}

	
	/**
	 *	· Parámetros de entrada: 
	 * 		<ul>
	 * 			<li>TpoPK: Identificador de un Tipo de Evolución
	 * 			<li>String: otros datos
	 * 		</ul>
	 *	· Valor de retorno: No hay
	 *	· Funcionalidad: actualiza la columna B_OTROS_DATOS de la tabla TR_TIPOS_EVOLUCIONES 
	 * 		con los otros datos indicados; si son nulos, la columna queda a NULL.
	 */
	public void actualizarOtrosDatosDefProc(TpoPK idDefProc, String otrosDatos) 
												throws TrException {
		if (conexion == null) throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "actualizarOtrosDatosDefProc(TpoPK,String)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDefProc : ").append(idDefProc);
			sb.append("otrosDatos : ").append(otrosDatos);
			log.info(sb.toString(), METHOD_NAME);
		}
		PreparedStatement pstmtClob = null;
		ResultSet rsClob = null;
		try{
			// A non-null value first resets the column to an empty CLOB, so the row holds a
			// locator the second step can write into. A null value leaves the column NULL and
			// skips that step.
			String empty = otrosDatos != null ? " EMPTY_CLOB() " : " NULL ";
			pstmt = conn.prepareStatement("UPDATE TR_TIPOS_EVOLUCIONES SET " +
				"B_OTROS_DATOS = " + empty + "WHERE X_TIEV = ? ");
			// idDefProc must not be null; the resulting exception is caught below and rethrown as
			// TrException.
			pstmt.setBigDecimal(1, idDefProc.getPkVal());
			pstmt.executeUpdate();
			
			// If no row has this X_TIEV, the update touches nothing and the select finds no row,
			// so nothing is written and no error is raised.
			if (otrosDatos != null) {
				// actualizar el CLOB 
				pstmtClob = conn.prepareStatement("SELECT B_OTROS_DATOS FROM " +
					"TR_TIPOS_EVOLUCIONES WHERE X_TIEV = ?");
				pstmtClob.setBigDecimal(1, idDefProc.getPkVal());
				
				rsClob = pstmtClob.executeQuery();
				if (rsClob.next()){
					Clob clob = rsClob.getClob(1); 
					TrUtil.stringToClob(clob, otrosDatos);
				}
				
				rsClob.close();
				pstmtClob.close();
			}

			pstmt.close();
		}catch(Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
			RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
		}
	}
	
	
	/**
	 *	· Parámetros de entrada: 
	 * 		<ul>
	 * 			<li>TpoPK: Identificador de un Tipo de Evolución
	 * 		</ul>
	 *	· Valor de retorno: String con los otros datos
	 *	· Funcionalidad: obtiene la información de los otros datos de un Tipo de Evolución
	 */
	public String obtenerOtrosDatosDefProc(TpoPK idDefProc)			
												throws TrException {
		if (conexion == null) throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String otros = (String)null;
		String METHOD_NAME = "obtenerOtrosDatosDefProc(TpoPK)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME , METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDefProc : ").append(idDefProc);
			log.info(sb.toString(), METHOD_NAME);
		}
		try{
			StringBuffer query = new StringBuffer("SELECT ");
			query.append("B_OTROS_DATOS ");
			query.append("FROM TR_TIPOS_EVOLUCIONES ");
			query.append(" WHERE ");
			query.append("X_TIEV = ?  ");

			if(log.isDebugEnabled())	log.debug(query.toString(), METHOD_NAME);
			pstmt = conn.prepareStatement(query.toString());
			pstmt.setBigDecimal(1, idDefProc.getPkVal());
			
			rs = pstmt.executeQuery();
			
			// With several rows the last one read wins; with none the method returns null.
			while(rs.next()){
				otros = TrUtil.ClobToString(conexion, rs.getClob("B_OTROS_DATOS")); 
			}
			rs.close();
			pstmt.close();

			return otros;
		}catch(Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
