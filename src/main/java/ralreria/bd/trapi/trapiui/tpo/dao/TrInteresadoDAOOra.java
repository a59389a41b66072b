/*
 * Reads and writes the B_OTROS_DATOS large text column of a TR_INTERESADOS row with Oracle SQL,
 * using the conexion inherited from TrInteresadoDAO. Writing first resets the column with an
 * UPDATE. For non-null text it then selects the locator back and fills it through
 * TrUtil.stringToClob. Reading converts the stored CLOB to a String through TrUtil.ClobToString.
 * Both methods throw TrException when the connection is absent or when a step inside their try
 * block fails.
 */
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

public final class TrInteresadoDAOOra extends TrInteresadoDAO implements Serializable
{

	private Log log = new Log(this.getClass().getName());

	/**
	 * Constructor de la clase TrInteresadoDAOOra
	 */
	public TrInteresadoDAOOra(Conexion _conexion)
	{
		super(_conexion);
	}

	/** Actualiza los otros datos de un interesado
	 * @param idInteresado
	 * @param otrosDatos
	 * @throws TrException
	 */
	public void actualizarOtrosDatosInteresado(TpoPK idInteresado, String otrosDatos) throws TrException
	{
		if (conexion==null){
			String sMsg = "Se ha perdido la conexi\u00f3n";
			throw new TrException(sMsg);
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;

		final String METHOD_NAME = "actualizarOtrosDatosInteresado(TpoPK,String)";
		if(log.isInfoEnabled()){
			log.info("Dentro del m\u00e9todo " + METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("idInteresado : ").append(idInteresado);
			sb.append("otrosDatos : ").append(otrosDatos);
			log.info(sb.toString(),METHOD_NAME);
		}


		PreparedStatement pstmtClob = null;
		ResultSet rsClob = null;
		try
		{
            // Oracle needs an empty CLOB locator in the row before content can be written through
            // it, so non-null text first sets EMPTY_CLOB(); null text sets the column to NULL and
            // skips the write step.
            String empty = otrosDatos!=null?(" EMPTY_CLOB() "):(" NULL ");
            pstmt = conn.prepareStatement("UPDATE TR_INTERESADOS SET B_OTROS_DATOS = "+empty+"WHERE X_INTE = ? ");
            pstmt.setBigDecimal(1,idInteresado.getPkVal());
            pstmt.executeUpdate();

            if(otrosDatos != null){
            	// If no row has this X_INTE, the UPDATE changes nothing and this select finds no
            	// row, so nothing is written and no error is raised.
            	pstmtClob = conn.prepareStatement("SELECT B_OTROS_DATOS FROM TR_INTERESADOS WHERE X_INTE = ?");
                pstmtClob.setBigDecimal(1,idInteresado.getPkVal());
                rsClob = pstmtClob.executeQuery();
                if(rsClob.next()){
                    Clob clob = rsClob.getClob(1);
                    TrUtil.stringToClob(clob,otrosDatos);
                }
                rsClob.close();
                pstmtClob.close();
            }
			pstmt.close();
		}
		catch (Exception ex)
		{
			if(log.isErrorEnabled()){
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally
		{
			// Both statements are closed whichever path was taken; pstmtClob and rsClob stay null
			// when otrosDatos is null.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
			RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
		}
	}

	/**
	 * Obtiene el StrOtrosDatos de un interesado
	 * @param idInteresado
     * @return String
	 */
	public String obtenerOtrosDatosInteresado(TpoPK idInteresado) throws TrException
	{
		if (conexion==null) {
			String sMsg = "Se ha perdido la conexi\u00f3n";
			throw new TrException(sMsg);
		}

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String otros = null;

		final String METHOD_NAME = "obtenerOtrosDatosInteresado(TpoPK)";
		if(log.isInfoEnabled()){
			log.info("Dentro del m\u00e9todo " + METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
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

			if(log.isDebugEnabled()){
				log.debug(query.toString(),METHOD_NAME);
			}

			// A plain prepareStatement is used here, so the debug log above shows the SQL with its
			// placeholder rather than the bound key.
			pstmt = conn.prepareStatement(query.toString());
			pstmt.setBigDecimal(1,idInteresado.getPkVal());
			rs = pstmt.executeQuery();

			// With no matching row the method returns null; with several rows, the last row's text
			// wins.
			while (rs.next())
			{
				otros = TrUtil.ClobToString(conexion, rs.getClob("B_OTROS_DATOS"));
            }
			rs.close();
			pstmt.close();

		}
		catch (Exception ex)
		{
			if(log.isErrorEnabled()){
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return otros;
	}
}
