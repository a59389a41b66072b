/*
 * Reads rows of TR_DOCUMENTOS_EXPEDIENTES into TrDocumentoExpediente objects, including the stored
 * file bytes, through the single method obtenerDocExp. The Conexion is given once at construction.
 * Each call takes its JDBC Connection, adds an optional key filter to a caller-built WHERE and
 * ORDER BY, and returns the matches as an array. Any exception is logged and rethrown as a
 * TrException that carries only the message.
 */
package ralreria.bd.trapi.tpo.dao;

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
import ralreria.bd.trapi.tpo.TrDocumentoExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public class TrDocumentoExpedienteDAO {
	/** Conexion **/
	private Conexion conexion = null;

	/** Objeto Log **/
	private Log log = new Log(getClass().getName());

	/**
	 * Constructor.
	 * 
	 * @param _conexion conexion
	 */
	public TrDocumentoExpedienteDAO(Conexion _conexion) {
		conexion = _conexion;
	}

	/**
	 * Obtiene los documentos aportados por el usuario.
	 * 
	 * @param idDocExp Clave primaria del documento aportado por el usuario
	 * @param where WHERE
	 * @param orderBy ORDER BY
	 * @return los documentos aportados por el usuario
	 * @throws TrException errores con la BBDD
	 */
	public TrDocumentoExpediente[] obtenerDocExp(TpoPK idDocExp, ClausulaWhere where,
												    ClausulaOrderBy orderBy)
									throws TrException {
		// This check runs on every call because the constructor stores whatever Conexion it
		// receives, including null.
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		
		TrDocumentoExpediente[] arrayDocExp = null;

		// A null key is replaced by an empty TpoPK, so the two getPkVal() calls below do not
		// dereference a null argument.
		if (idDocExp == null) idDocExp = new TpoPK();
		String METHOD_NAME = "obtenerDocExp(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			log.info(sb.toString(), METHOD_NAME);
		}
		try {
			strWhere = GeneradorWhere.generarWhere(where);
			if(log.isDebugEnabled()){log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);}
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if(log.isDebugEnabled()){log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);}

			StringBuffer query = new StringBuffer("SELECT X_DOEX, ");
			query.append("C_HASH, ");
			query.append("T_NOMB_FICHERO, ");
			query.append("T_FORMATO, ");
			query.append("B_DOCUMENTO, ");
			query.append("REF_WARDA, REF_WARDA_ANX ");
			query.append("FROM TR_DOCUMENTOS_EXPEDIENTES "); 
			query.append(strWhere);
			// With no caller condition, the key filter opens the WHERE clause; otherwise it is
			// ANDed after the caller's text.
			query.append(strWhere.equals("")?" WHERE ":" AND ");
			// Both placeholders get the same key. A null key makes "? IS NULL" true, so every row
			// passing the caller's WHERE is returned; with key 7, only rows where X_DOEX = 7
			// remain.
			query.append("(X_DOEX = ? OR ? IS NULL) ");
			query.append(strOrderBy);
					
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			pstmt.setBigDecimal(2, idDocExp.getPkVal());
			if(log.isDebugEnabled()){log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);}
			rs = pstmt.executeQuery();
			
			byte[] buffer = null;
			
			while (rs.next()) {
				TrDocumentoExpediente doex = new TrDocumentoExpediente();							
				doex.setREFDOCEXP(new TpoPK(rs.getBigDecimal("X_DOEX")));
				doex.setHASH(rs.getString("C_HASH"));
				doex.setNOMB_FICHERO(rs.getString("T_NOMB_FICHERO"));
				doex.setFORMATO(rs.getString("T_FORMATO"));
				doex.setREFWARDA(rs.getString("REF_WARDA"));
				doex.setREFWARDAANX(rs.getString("REF_WARDA_ANX"));				
				// The whole B_DOCUMENTO value is read into a byte array for each row, so every
				// returned document is held in memory at once.
				byte[] doc = TrUtil.InputStreamToByte(rs.getBinaryStream("B_DOCUMENTO"));
				doex.setDOCUMENTO(doc);

				lst.add(doex);
			}
			rs.close();
			pstmt.close();
			
			// An empty result gives a zero-length array, not null.
			arrayDocExp = new TrDocumentoExpediente[lst.size()];
			arrayDocExp = (TrDocumentoExpediente[]) lst.toArray(arrayDocExp);
		}
		catch (Exception ex) {
			if(log.isErrorEnabled()){log.error(ex);}
			throw new TrException(ex.getMessage());
		}
		finally {
			// Runs on both success and failure, so the statement and result set are released even
			// when an exception left them open.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		
		return arrayDocExp;
	}
}
