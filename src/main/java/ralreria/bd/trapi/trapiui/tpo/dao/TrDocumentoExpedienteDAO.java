/*
 * Reads, copies and updates rows of TR_DOCUMENTOS_EXPEDIENTES and the tables that hang off it, all
 * through one Conexion wrapper held by the DAO. Every method except the URL reader checks that
 * wrapper, takes its JDBC Connection, builds SQL in a StringBuffer, binds values by position and
 * wraps caught exceptions in a TrException that carries only the message. The clone method copies
 * one document, with its paragraphs, variables, parameters, signatures, interested parties and
 * notifications, under a new key. The list methods turn joined rows into TrDocumentoExpediente or
 * TrDocumentoExpedienteSimple arrays and return null when nothing matches. No method commits or
 * rolls back, so the caller's connection handling decides the transaction scope.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaExclusion;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrDocumentoExpedienteSimple;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Acceso a datos de 'TrDocumentoExpediente'.
 */
public class TrDocumentoExpedienteDAO implements Serializable {
	
	/** Conexion a base de datos */
	private Conexion conexion = null;

	/** Objeto log para trazas */
	private Log log = new Log(this.getClass().getName());

	/**
	 * Constructor para la clase.
	 * @param _conexion La conexion que debe usar el DAO.
	 */
	public TrDocumentoExpedienteDAO(Conexion _conexion) {

		// Keeps the shared wrapper. Each method asks it for the JDBC Connection on every call
		// rather than caching one here. Every method except obtenerBytesUrlDocumento stops with a
		// TrException when the wrapper is null.
		this.conexion = _conexion;
	}
	
	/**
	 * Clona el registro de la tabla TR_DOCUMENTOS_EXPEDIENTES cuyo
	 * código es proporcionado.
	 * @param idDocExp Clave del registro a clonar.
	 * @param usuario usuario del nuevo documento.
	 * @return La clave del nuevo registro.
	 */
	public TpoPK clonarDocumentExpediente(TpoPK idDocExp, String usuario)
		throws TrException {
		
		// The same guard opens most methods below: without the wrapper no Connection can be taken,
		// so the call fails before any SQL is built.
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn 	  = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs 			= null;
		BigDecimal idNuevoDocExp = null;
		int n = 0;
		
		if (log.isInfoEnabled())
			log.info (new StringBuffer("Entrando en método "
							+ "clonarDocumentExpediente")
							.append("(").append(idDocExp).append(")")
							.toString());
		
		// pstmtAux is separate from pstmt because the per-row inserts run while the outer SELECT
		// cursor in rs is still open. Both slots are closed again in finally, so an exception in
		// mid-loop still releases the insert statement.
		PreparedStatement pstmtAux = null;
		try {

			//Primero se recupera el nuevo número de secuencia que se asignará al
			// documento *clonado*.
			if (log.isDebugEnabled()) {
				log.debug("Antes de ejecutar conexion.obtenerValorSecuencia(\"TR_S_DOEX\")");
			}
			// The new key is drawn from sequence TR_S_DOEX before any insert because every child
			// copy below is tied to it. For example, if the sequence yields 5012 while copying
			// 4800, every copied paragraph, variable, parameter, signature and interested row gets
			// 5012 as its document column.
			idNuevoDocExp = conexion.obtenerValorSecuencia(
				"TR_S_DOEX");
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("Valor de la secuencia: ")
										.append(idNuevoDocExp).toString());
			}

			//A continuación se procede a realizar la copia.
			StringBuffer strDocExp = new StringBuffer(
							"INSERT INTO TR_DOCUMENTOS_EXPEDIENTES ( ");

			// This column list must match the SELECT list below one to one and in the same order.
			// Only X_DOEX and USUA_C_USUARIO are replaced by bound values; every other column,
			// including DOEX_X_DOEX and COMP_X_COMP, is copied from the source row as it stands.
			strDocExp.append(" X_DOEX,");
			strDocExp.append(" EXPE_X_EXPE,");
			strDocExp.append(" TIDO_X_TIDO,");
			strDocExp.append(" EXEF_X_EXEF,");
			strDocExp.append(" USUA_C_USUARIO,");
			strDocExp.append(" F_ALTA,");
			strDocExp.append(" L_PRESENTADO,");
			strDocExp.append(" L_CORRECTO,");
			strDocExp.append(" V_ESTADO,");
			strDocExp.append(" L_INFORMADO,");
			strDocExp.append(" L_REUTILIZABLE,");
			strDocExp.append(" L_FIRMA_DIGI,");
			strDocExp.append(" F_LIMITE,");
			strDocExp.append(" B_DOCUMENTO,");
			strDocExp.append(" N_REG_SALIDA,");
			strDocExp.append(" F_SALIDA,");
			strDocExp.append(" T_REMITENTE,");
			strDocExp.append(" T_OFICINA_SAL,");
			strDocExp.append(" T_ASUNTO,");
			strDocExp.append(" T_DESTINATARIO,");
			strDocExp.append(" N_REG_ENTRADA,");
			strDocExp.append(" F_ENTRADA,");
			strDocExp.append(" T_OFICINA_ENT,");
			strDocExp.append(" T_OBSERVACIONES,");
			strDocExp.append(" T_FORMATO,");
			strDocExp.append(" T_NOMB_FICHERO,");
			strDocExp.append(" REF_WARDA,");
			strDocExp.append(" REF_WARDA_ANX,");
			strDocExp.append(" F_FINALIZACION,");
			strDocExp.append(" F_ARCHIVO,");
			strDocExp.append(" F_CADUCIDAD,");
			strDocExp.append(" T_VERSION,");
			strDocExp.append(" C_HASH,");
			strDocExp.append(" B_REGISTRO,");
			strDocExp.append(" DOEX_X_DOEX,");
			strDocExp.append(" COMP_X_COMP,");
			strDocExp.append(" V_MODOGEN)");

			strDocExp.append(" SELECT ");
			// The three placeholders of this statement are, in text order, the new key, the user
			// passed in and, in the WHERE, the source key. The setBigDecimal and setString calls
			// below follow exactly that order.
			strDocExp.append("?,"); // X_DOEX
			strDocExp.append(" EXPE_X_EXPE,");
			strDocExp.append(" TIDO_X_TIDO,");
			strDocExp.append(" EXEF_X_EXEF,");
			strDocExp.append(" ?,"); // USUA_C_USUARIO
			strDocExp.append(" F_ALTA,");
			strDocExp.append(" L_PRESENTADO,");
			strDocExp.append(" L_CORRECTO,");
			strDocExp.append(" V_ESTADO,");
			strDocExp.append(" L_INFORMADO,");
			strDocExp.append(" L_REUTILIZABLE,");
			strDocExp.append(" L_FIRMA_DIGI,");
			strDocExp.append(" F_LIMITE,");
			strDocExp.append(" B_DOCUMENTO,");
			strDocExp.append(" N_REG_SALIDA,");
			strDocExp.append(" F_SALIDA,");
			strDocExp.append(" T_REMITENTE,");
			strDocExp.append(" T_OFICINA_SAL,");
			strDocExp.append(" T_ASUNTO,");
			strDocExp.append(" T_DESTINATARIO,");
			strDocExp.append(" N_REG_ENTRADA,");
			strDocExp.append(" F_ENTRADA,");
			strDocExp.append(" T_OFICINA_ENT,");
			strDocExp.append(" T_OBSERVACIONES,");
			strDocExp.append(" T_FORMATO,");
			strDocExp.append(" T_NOMB_FICHERO,");
			strDocExp.append(" REF_WARDA,");
			strDocExp.append(" REF_WARDA_ANX,");
			strDocExp.append(" F_FINALIZACION,");
			strDocExp.append(" F_ARCHIVO,");
			strDocExp.append(" F_CADUCIDAD,");
			strDocExp.append(" T_VERSION,");
			strDocExp.append(" C_HASH,");
			strDocExp.append(" B_REGISTRO,");
			strDocExp.append(" DOEX_X_DOEX,");
			strDocExp.append(" COMP_X_COMP,");
			strDocExp.append(" V_MODOGEN");

			strDocExp.append(" FROM");
			strDocExp.append(" TR_DOCUMENTOS_EXPEDIENTES");
			strDocExp.append(" WHERE X_DOEX = ?");
				
			pstmt = TrUtil.createPreparedStatement(conn, strDocExp, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idNuevoDocExp);
			pstmt.setString(2, usuario);
			pstmt.setBigDecimal(3, idDocExp.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString());
			}
			// The count is 1 when the source key exists and 0 when it matches nothing. With 0 the
			// later steps find no children, yet the method still returns the new key.
			n = pstmt.executeUpdate();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("Insertadas ").append(n)
								.append(" filas en TR_DOCUMENTOS_EXPEDIENTES").toString());
			}
			// Closed here so pstmt can be reused for the next step; the finally block closes
			// whatever pstmt holds last.
			pstmt.close();
			
			//Se insertan los parrafos
			StringBuffer queryParrDoc = new StringBuffer("");
			// Paragraphs are read and written back one by one, not with INSERT ... SELECT, because
			// each copy needs its own X_PADO from sequence TR_S_PADO. X_PADO and DOEX_X_DOEX are
			// selected but not reused.
			queryParrDoc.append(" SELECT X_PADO,");
			queryParrDoc.append(" DOEX_X_DOEX,");
			queryParrDoc.append(" TIPA_X_TIPA,");
			queryParrDoc.append(" B_PARRAFO,");
			queryParrDoc.append(" N_ORDEN,");
			queryParrDoc.append(" V_ALINEACION,");
			queryParrDoc.append(" V_ESTILO,");
			queryParrDoc.append(" V_ESTILO_ETIQ,");
			queryParrDoc.append(" L_EDITABLE,");
			queryParrDoc.append(" T_ETIQUETA,");
			queryParrDoc.append(" B_IMAGEN,");
			queryParrDoc.append(" T_FORMATO,");
			queryParrDoc.append(" T_NOMB_FICHERO");
			queryParrDoc.append(" FROM TR_PARRAFOS_DOCEXPS");
			queryParrDoc.append(" WHERE DOEX_X_DOEX = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, queryParrDoc, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			if (log.isDebugEnabled()) {
				// Logs the plain SQL text instead of the LoggableStatement form, so the bound
				// source key does not appear in this trace.
				log.debug(queryParrDoc.toString());
			}
			rs = pstmt.executeQuery();
			// Each paragraph row produces one insert. A source with no paragraphs skips the loop
			// and the copy simply has none.
			while (rs.next()) {
				StringBuffer strParrDoc = new StringBuffer(
				"INSERT INTO TR_PARRAFOS_DOCEXPS ( ");
				strParrDoc.append(" X_PADO,");
				strParrDoc.append(" DOEX_X_DOEX,");
				strParrDoc.append(" TIPA_X_TIPA,");
				strParrDoc.append(" B_PARRAFO,");
				strParrDoc.append(" N_ORDEN,");
				strParrDoc.append(" V_ALINEACION,");
				strParrDoc.append(" V_ESTILO,");
				strParrDoc.append(" V_ESTILO_ETIQ,");
				strParrDoc.append(" L_EDITABLE,");
				strParrDoc.append(" T_ETIQUETA,");
				strParrDoc.append(" B_IMAGEN,");
				strParrDoc.append(" T_FORMATO,");
				strParrDoc.append(" T_NOMB_FICHERO)");
				strParrDoc.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
				
				// A new statement is prepared and closed for every paragraph. The counter i walks
				// the thirteen placeholders in the column order written above.
				pstmtAux = TrUtil.createPreparedStatement(conn, strParrDoc, log.isDebugEnabled());
				int i = 1;
				// The sequence is read inline as the first bind, one call per paragraph. For
				// example, three paragraphs consume three TR_S_PADO values.
				pstmtAux.setBigDecimal(i++, conexion.obtenerValorSecuencia("TR_S_PADO"));
				pstmtAux.setBigDecimal(i++, idNuevoDocExp);
				pstmtAux.setBigDecimal(i++, rs.getBigDecimal("TIPA_X_TIPA"));
				// The CLOB is taken from the current source row and passed straight to the insert
				// while rs is still positioned on that row.
				pstmtAux.setClob(i++,rs.getClob("B_PARRAFO"));
				pstmtAux.setBigDecimal(i++, rs.getBigDecimal("N_ORDEN"));
				pstmtAux.setString(i++, rs.getString("V_ALINEACION"));
				pstmtAux.setString(i++, rs.getString("V_ESTILO"));
				pstmtAux.setString(i++, rs.getString("V_ESTILO_ETIQ"));
				pstmtAux.setString(i++, rs.getString("L_EDITABLE"));
				pstmtAux.setString(i++, rs.getString("T_ETIQUETA"));
				// The image is read fully into a byte array through TrUtil.InputStreamToByte
				// before binding, unlike the paragraph text, which is handed across as a Clob.
				pstmtAux.setBytes(i++,  TrUtil.InputStreamToByte(rs.getBinaryStream("B_IMAGEN")));
				pstmtAux.setString(i++, rs.getString("T_FORMATO"));
				pstmtAux.setString(i++, rs.getString("T_NOMB_FICHERO"));
				
				if (log.isDebugEnabled()) {
					log.debug(((LoggableStatement)pstmtAux).getQueryString());
				}
				n = pstmtAux.executeUpdate();
				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer("Insertadas ").append(n)
									.append(" filas en TR_PARRAFOS_DOCEXPS").toString());
				}
				pstmtAux.close();
			}
			// The paragraph cursor and its statement are closed before pstmt is reassigned to the
			// next step.
			rs.close();
			pstmt.close();

			//Se insertan las variables asociadas, si existen.
			StringBuffer strVariables = new StringBuffer(
											"INSERT INTO TR_VARIABLES_DOCEXP (");
			// Variable links carry no key of their own, so a single INSERT ... SELECT copies them
			// under the new document key. Zero matching rows is valid and inserts nothing.
			strVariables.append(" DOEX_X_DOEX,");
			strVariables.append(" VARI_X_VARI)");
			strVariables.append(" SELECT ?,");
			strVariables.append(" VARI_X_VARI");
			strVariables.append(" FROM TR_VARIABLES_DOCEXP");
			strVariables.append(" WHERE DOEX_X_DOEX = ?");

			pstmt = TrUtil.createPreparedStatement(conn, strVariables, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idNuevoDocExp);
			pstmt.setBigDecimal(2, idDocExp.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString());
			}
			n = pstmt.executeUpdate();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("Insertadas ").append(n)
								.append(" filas en TR_VARIABLES_DOCEXP").toString());
			}
			pstmt.close();
			
			//Se insertan los parámetros del documento.
			StringBuffer queryParamDoc = new StringBuffer("");
			// Parameters, like paragraphs, need a fresh key each, taken from sequence TR_S_PMDO,
			// so they are copied row by row. Only C_NOMBRE and T_VALOR come from the source row.
			queryParamDoc.append(" SELECT X_PMDO,");
			queryParamDoc.append(" DOEX_X_DOEX,");
			queryParamDoc.append(" C_NOMBRE,");
			queryParamDoc.append(" T_VALOR");
			queryParamDoc.append(" FROM TR_PARAMETROS_DOCUMENTOS");
			queryParamDoc.append(" WHERE DOEX_X_DOEX = ?");

			pstmt = TrUtil.createPreparedStatement(conn, queryParamDoc, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString());
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				StringBuffer strParamDoc = new StringBuffer(
				"INSERT INTO TR_PARAMETROS_DOCUMENTOS ( ");
				strParamDoc.append(" X_PMDO,");
				strParamDoc.append(" DOEX_X_DOEX,");
				strParamDoc.append(" C_NOMBRE,");
				strParamDoc.append(" T_VALOR )");
				strParamDoc.append(" VALUES (?,?,?,?) ");
				
				pstmtAux = TrUtil.createPreparedStatement(conn, strParamDoc, log.isDebugEnabled());
				BigDecimal id = conexion.obtenerValorSecuencia("TR_S_PMDO");
				pstmtAux.setBigDecimal(1, id);
				pstmtAux.setBigDecimal(2, idNuevoDocExp);
				pstmtAux.setString(3, rs.getString("C_NOMBRE"));
				pstmtAux.setString(4, rs.getString("T_VALOR"));
				
				if (log.isDebugEnabled()) {
					log.debug(((LoggableStatement)pstmtAux).getQueryString());
				}
				n = pstmtAux.executeUpdate();
				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer("Insertadas ").append(n)
									.append(" filas en TR_PARAMETROS_DOCUMENTOS").toString());
				}
				pstmtAux.close();
			}
			rs.close();
			pstmt.close();
			
			//Se insertan las firmas asociadas.
			StringBuffer strFirmasDoc = new StringBuffer(
							"INSERT INTO TR_FIRMAS_DOCEXP ( ");
			// Signature rows are copied in bulk with every column kept except DOEX_X_DOEX, which
			// becomes the new key. The FIDO_ columns are copied unchanged, so they keep whatever
			// values the source rows held.
			strFirmasDoc.append(" DOEX_X_DOEX,");
			strFirmasDoc.append(" USUA_C_USU_DIGI,");
			strFirmasDoc.append(" USUA_C_USUARIO,");
			strFirmasDoc.append(" PUOR_X_UORG,");
			strFirmasDoc.append(" PUOR_X_PUTR,");
			strFirmasDoc.append(" F_FIRMA,");
			strFirmasDoc.append(" L_EDITABLE,");
			strFirmasDoc.append(" PUOR_X_PUTR_S,");
			strFirmasDoc.append(" PUOR_X_UORG_S, ");
			strFirmasDoc.append(" PUOR_X_UORG_D, ");
			strFirmasDoc.append(" PUOR_X_PUTR_D, ");
			strFirmasDoc.append(" T_PIE, ");
			strFirmasDoc.append(" C_TRANSACCION, ");
			strFirmasDoc.append(" T_FDO, ");
			strFirmasDoc.append(" B_PKCS7,");
			strFirmasDoc.append(" F_FIRMA_DIGI,");
			strFirmasDoc.append(" C_HASH_PTF,");
			strFirmasDoc.append(" N_ORDEN, ");
			strFirmasDoc.append(" T_AUXILIAR,");
			strFirmasDoc.append(" FIDO_X_DOEX, ");
			strFirmasDoc.append(" FIDO_C_USU_DIGI, ");
			strFirmasDoc.append(" FIDO_X_UORG, ");
			strFirmasDoc.append(" FIDO_X_PUTR)");
			strFirmasDoc.append(" SELECT ?,");
			strFirmasDoc.append(" USUA_C_USU_DIGI,");
			strFirmasDoc.append(" USUA_C_USUARIO,");
			strFirmasDoc.append(" PUOR_X_UORG,");
			strFirmasDoc.append(" PUOR_X_PUTR,");
			strFirmasDoc.append(" F_FIRMA,");
			strFirmasDoc.append(" L_EDITABLE,");
			strFirmasDoc.append(" PUOR_X_PUTR_S,");
			strFirmasDoc.append(" PUOR_X_UORG_S, ");
			strFirmasDoc.append(" PUOR_X_UORG_D, ");
			strFirmasDoc.append(" PUOR_X_PUTR_D, ");
			strFirmasDoc.append(" T_PIE, ");
			strFirmasDoc.append(" C_TRANSACCION, ");
			strFirmasDoc.append(" T_FDO, ");
			strFirmasDoc.append(" B_PKCS7,");
			strFirmasDoc.append(" F_FIRMA_DIGI,");
			strFirmasDoc.append(" C_HASH_PTF,");
			strFirmasDoc.append(" N_ORDEN, ");
			strFirmasDoc.append(" T_AUXILIAR,");
			strFirmasDoc.append(" FIDO_X_DOEX, ");
			strFirmasDoc.append(" FIDO_C_USU_DIGI, ");
			strFirmasDoc.append(" FIDO_X_UORG, ");
			strFirmasDoc.append(" FIDO_X_PUTR");
			strFirmasDoc.append(" FROM TR_FIRMAS_DOCEXP");
			strFirmasDoc.append(" WHERE DOEX_X_DOEX = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, strFirmasDoc, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idNuevoDocExp);
			pstmt.setBigDecimal(2, idDocExp.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString());
			}
			n = pstmt.executeUpdate();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("Insertadas ").append(n)
								.append(" filas en TR_FIRMAS_DOCEXP").toString());
			}
			pstmt.close();
			
			//Se insertan las relaciones con interesados asociadas al documento.
			StringBuffer strInteDoc = new StringBuffer(
							"INSERT INTO TR_INTERESADOS_DOCUMENTO ( ");
			// Interested-party links are copied before notifications so that the new document's
			// interested rows already exist when notification rows naming the new key in
			// INDO_X_DOEX are written. The remaining INEX_ and RAIN_ columns are copied unchanged.
			strInteDoc.append(" DOEX_X_DOEX,");
			strInteDoc.append(" INEX_X_EXPE,");
			strInteDoc.append(" INEX_X_INTE,");
			strInteDoc.append(" INEX_X_RAIN,");
			strInteDoc.append(" RAIN_X_RAIN,");
			strInteDoc.append(" T_OBSERVACIONES)");
			strInteDoc.append(" SELECT ?,");
			strInteDoc.append(" INEX_X_EXPE,");
			strInteDoc.append(" INEX_X_INTE,");
			strInteDoc.append(" INEX_X_RAIN,");
			strInteDoc.append(" RAIN_X_RAIN,");
			strInteDoc.append(" T_OBSERVACIONES");
			strInteDoc.append(" FROM TR_INTERESADOS_DOCUMENTO");
			strInteDoc.append(" WHERE DOEX_X_DOEX = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, strInteDoc, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idNuevoDocExp);
			pstmt.setBigDecimal(2, idDocExp.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString());
			}
			n = pstmt.executeUpdate();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("Insertadas ").append(n)
								.append(" filas en TR_INTERESADOS_DOCUMENTO").toString());
			}
			pstmt.close();
			
			//Se insertan las notificaciones asociadas al documento.
			StringBuffer strNotif = new StringBuffer(
							"INSERT INTO TR_NOTIFICACIONES_INTE ( ");
			strNotif.append(" INDO_X_DOEX,");
			strNotif.append(" INDO_X_EXPE,");
			strNotif.append(" INDO_X_INTE,");
			strNotif.append(" INDO_X_RAIN_INEX,");
			strNotif.append(" INDO_X_RAIN,");
			strNotif.append(" F_PRIMERA,");
			strNotif.append(" T_MEDIO_PRIMERA,");
			strNotif.append(" T_RECHAZO_PRIMERA,");
			strNotif.append(" F_SEGUNDA,");
			strNotif.append(" T_MEDIO_SEGUNDA,");
			strNotif.append(" T_RECHAZO_SEGUNDA,");
			strNotif.append(" F_TERCERA,");
			strNotif.append(" T_MEDIO_TERCERA,");
			strNotif.append(" T_RECHAZO_TERCERA,");
			strNotif.append(" T_OBSERVACIONES,");
			strNotif.append(" C_HASH_NTF,");
			strNotif.append(" C_SERVICIO)");
			strNotif.append(" SELECT ?,");
			strNotif.append(" INDO_X_EXPE,");
			strNotif.append(" INDO_X_INTE,");
			strNotif.append(" INDO_X_RAIN_INEX,");
			strNotif.append(" INDO_X_RAIN,");
			strNotif.append(" F_PRIMERA,");
			strNotif.append(" T_MEDIO_PRIMERA,");
			strNotif.append(" T_RECHAZO_PRIMERA,");
			strNotif.append(" F_SEGUNDA,");
			strNotif.append(" T_MEDIO_SEGUNDA,");
			strNotif.append(" T_RECHAZO_SEGUNDA,");
			strNotif.append(" F_TERCERA,");
			strNotif.append(" T_MEDIO_TERCERA,");
			strNotif.append(" T_RECHAZO_TERCERA,");
			strNotif.append(" T_OBSERVACIONES,");
			strNotif.append(" C_HASH_NTF,");
			strNotif.append(" C_SERVICIO");
			strNotif.append(" FROM TR_NOTIFICACIONES_INTE");
			// Notifications are selected by INDO_X_DOEX, this table's document column, rather than
			// by DOEX_X_DOEX as in the other steps.
			strNotif.append(" WHERE INDO_X_DOEX = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, strNotif, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idNuevoDocExp);
			pstmt.setBigDecimal(2, idDocExp.getPkVal());
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString());
			}
			n = pstmt.executeUpdate();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("Insertadas ").append(n)
								.append(" filas en TR_NOTIFICACIONES_INTE").toString());
			}
			pstmt.close();
			
			// Returns the key drawn at the start. It can be passed, together with the source key,
			// to actualizarRefDocumentoVersiona to record which document the copy came from.
			return new TpoPK(idNuevoDocExp);
		} catch (Exception ex) {
			// Any failure, SQL or not, leaves as a TrException holding only the message; the cause
			// is not attached and nothing is logged here, unlike the single-column methods below.
			throw new TrException(ex.getMessage());
		} finally {
			// Releases both statement slots and the last cursor, covering an exception raised
			// while a paragraph or parameter insert was still open.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			RecursosBDUtil.cerrarRecursos(pstmtAux, null);
		}
	}
	
	/**
	 * Actualiza el estado del documento seleccionado
	 * @param idDocExp document-experiente identifier.
	 * @param estado nuevo estado del documento.
	 * @return number of updated rows.
	 */
	public int actualizarEstadoDocumentoExp(
		TpoPK idDocExp,
		String estado)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "actualizarEstadoDocumentoExp(TpoPK, String)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			sb.append("estado : ").append(estado);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			// Single-column update keyed by X_DOEX. It returns the driver's update count, which is
			// 0 when no row has that key, so callers can detect a missing document.
			StringBuffer query =
				new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("SET ");
				query.append("V_ESTADO  = ? ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			// The counter binds in placeholder order: the new state first, then the key.
			pstmt.setString (i++, estado);
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}				
	}
	
	/**
	 * Actualiza la fecha de finalización del documento seleccionado
	 * @param idDocExp document-experiente identifier.
	 * @param fechaFin nueva fecha de finalización del documento.
	 * @return number of updated rows.
	 */
	public int actualizarFechaFinDocumentoExp(
		TpoPK idDocExp,
		Timestamp fechaFin)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "actualizarEstadoDocumentoExp(TpoPK, String)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			sb.append("fechaFin : ").append(fechaFin);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("SET ");
				query.append("F_FINALIZACION  = ? ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			// Same pattern as the state update: the timestamp binds first and the key second, and
			// the count tells whether a row matched.
			pstmt.setTimestamp (i++, fechaFin);
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}				
	}
	
	/**
	 * Actualiza la versión del documento seleccionado
	 * @param idDocExp document-experiente identifier.
	 * @param version nueva versión del documento.
	 * @return number of updated rows.
	 */
	public int actualizarVersionDocumentoExp(
		TpoPK idDocExp,
		String version)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "actualizarVersionDocumentoExp(TpoPK, String)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			sb.append("version : ").append(version);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("SET ");
				query.append("T_VERSION  = ? ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			// The version text binds first and the key second; the row count is returned
			// unchanged.
			pstmt.setString (i++, version);
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}				
	}
	
	/**
	 * Obtiene la versión del documento seleccionado
	 * @param idDocExp document-experiente identifier.
	 * @return document-experiente version.
	 */
	public String obtenerVersionDocumentoExp(
		TpoPK idDocExp)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String version = null;
		String METHOD_NAME = "obtenerVersionDocumentoExp(TpoPK)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("SELECT T_VERSION  ");
				query.append("FROM TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
			// Only the first row is read. With no matching document the method returns null, which
			// looks the same as a document whose T_VERSION is null.
			if (rs.next()) {
				version = rs.getString("T_VERSION");
			}
			rs.close();
			pstmt.close();
			return version;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}				
	}
	
	/**
	 * Actualiza la referencia al documento clonado.
	 * @param idNuevoDocExp identificador del nuevo documento-experiente
	 * @param idDocExp identificador del documento-experiente
	 * @return number of updated rows.
	 */
	public int actualizarRefDocumentoVersiona(
		TpoPK idNuevoDocExp,
		TpoPK idDocExp)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "actualizarRefDocumentoVersiona(TpoPK, String)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idNuevoDocExp : ").append(idNuevoDocExp);
			sb.append("idDocExp : ").append(idDocExp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("SET ");
				query.append("DOEX_X_DOEX  = ? ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			// The binding order sets DOEX_X_DOEX of the row keyed by idNuevoDocExp to the value of
			// idDocExp, so the new copy points back to its source. For example, idNuevoDocExp 5012
			// and idDocExp 4800 run SET DOEX_X_DOEX = 4800 WHERE X_DOEX = 5012.
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
			pstmt.setBigDecimal(i++, idNuevoDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}				
	}

	/**
	 * Obtiene la referencia WARDA del documento-experiente.
	 * @param idDocExp document-experiente identifier.
	 * @return String REF_WARDA.
	 */
	public String obtenerRefWarda(
		TpoPK idDocExp)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String refWarda = null;
		String METHOD_NAME = "obtenerRefWarda(TpoPK)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("SELECT REF_WARDA  ");
				query.append("FROM TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
			// Returns null both when the key is unknown and when REF_WARDA is empty in the row.
			if (rs.next()) {
				refWarda = rs.getString("REF_WARDA");
			}
			rs.close();
			pstmt.close();
			return refWarda;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}				
	}
	
	/**
	 * Obtiene la referencia WARDA del anexo del documento-experiente.
	 * @param idDocExp document-experiente identifier.
	 * @return String REF_WARDA_ANX.
	 */
	public String obtenerRefWardaAnx(
		TpoPK idDocExp)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String refWarda = null;
		String METHOD_NAME = "obtenerRefWardaAnx(TpoPK)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("SELECT REF_WARDA_ANX  ");
				query.append("FROM TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Same lookup as obtenerRefWarda but for REF_WARDA_ANX; null covers both a missing
				// row and an empty column.
				refWarda = rs.getString("REF_WARDA_ANX");
			}
			rs.close();
			pstmt.close();
			return refWarda;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}				
	}
	
	/**
	 * Actualiza la referencia WARDA del objeto custodio del documento-experiente.
	 * @param idDocExp document-experiente identifier.
	 * @param refWarda referencia WARDA.
	 * @return number of updated rows.
	 */
	public int actualizarRefWarda(
		TpoPK idDocExp,
		String refWarda)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "actualizarRefWarda(TpoPK, String)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			sb.append("refWarda : ").append(refWarda);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("SET ");
				query.append("REF_WARDA  = ? ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			// A null refWarda is passed to setString as given, so the column is updated with
			// whatever the driver stores for null.
			pstmt.setString (i++, refWarda);
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}				
	}
	
	/**
	 * Actualiza la referencia WARDA del anexo del documento-experiente.
	 * @param idDocExp document-experiente identifier.
	 * @param refWarda referencia WARDA.
	 * @return number of updated rows.
	 */
	public int actualizarRefWardaAnx(
		TpoPK idDocExp,
		String refWarda)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "actualizarRefWardaAnx(TpoPK, String)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			sb.append("refWarda : ").append(refWarda);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("SET ");
				query.append("REF_WARDA_ANX  = ? ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			pstmt.setString (i++, refWarda);
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}				
	}

	/**
	 * Devuelve si el documento es versionable o no.
	 * @param idDocExp document-experiente identifier.
	 * @return boolean.
	 */
	public boolean esVersionable(
		TpoPK idDocExp)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Starts as N so that a missing document yields false. The join takes L_VERSIONABLE from
		// the document's type in TR_TIPOS_DOCUMENTOS, not from the document row.
		String versionable = "N";
		String METHOD_NAME = "esVersionable(TpoPK)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("SELECT L_VERSIONABLE  ");
				query.append(" FROM TR_DOCUMENTOS_EXPEDIENTES,");
				query.append(" TR_TIPOS_DOCUMENTOS");
				query.append(" WHERE TIDO_X_TIDO = X_TIDO");
				query.append(" AND X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
			if (rs.next()) {
				versionable = rs.getString("L_VERSIONABLE");
			}
			rs.close();
			pstmt.close();
			// Only the exact value S counts as true; N, null, lower-case s or any other text gives
			// false.
			return "S".equals(versionable);
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}				
	}
	
	/**
	 * Obtiene el identificador del componente WARDA del documento-experiente.
	 * @param idDocExp document-experiente identifier.
	 * @return TpoPK COMP_X_COMP.
	 */
	public TpoPK obtenerIdComponenteWarda(
		TpoPK idDocExp)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TpoPK id = null;
		String METHOD_NAME = "obtenerIdComponenteWarda(TpoPK)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("SELECT COMP_X_COMP  ");
				query.append("FROM TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// The key is wrapped only when the column holds a value, so the result is null
				// both for an unknown document and for one with no component.
				BigDecimal aux = rs.getBigDecimal("COMP_X_COMP");
				if (aux != null) {
					id = new TpoPK(aux);
				}
			}
			rs.close();
			pstmt.close();
			return id;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}				
	}
	
	/**
	 * Actualiza el identificador del componente del documento-experiente.
	 * @param idDocExp document-experiente identifier.
	 * @param idCompWarda identificador del componente WARDA.
	 * @return number of updated rows.
	 */
	public int actualizarIdComponenteWarda(
		TpoPK idDocExp,
		TpoPK idCompWarda)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "actualizarIdComponenteWarda(TpoPK, String)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			sb.append("idCompWarda : ").append(idCompWarda);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("SET ");
				query.append("COMP_X_COMP  = ? ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			// A null idCompWarda binds NULL, which clears the component link instead of failing on
			// getPkVal.
			pstmt.setBigDecimal(i++, idCompWarda!=null ? idCompWarda.getPkVal() : null);
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}				
	}

	/**
	 * Obtiene la url del documento generado a partir del idDocExp pasado.
	 * @param idDocExp
	 * @param multiple Si "S" y el tipo de documento es múltiple, se crea el documento
	 * para el DocRef y todos sus hermanos; en otro caso solo para el DocRef.
	 * @return String
	 */
	public final String obtenerURLDocumentoGenerado(
		TpoPK idDocExp,
		String multiple,
		String strUrlReport)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String vIncGen = null;
		String vNombInforme = null;
		String url = null;
		TpoPK idStma = new TpoPK();
		String multipleAux = null;
		String vModoGen = null;
		
		// Normalised to upper case so that s and S compare equal later; a missing value becomes N.
		if (multiple == null) {
			multiple = "N";
		} else {
			multiple = multiple.toUpperCase();
		}
		
		// A null key is replaced by an empty TpoPK so that the log line and the bind below can
		// still call its methods; the query then finds no row and ends in the error branch.
		if (idDocExp == null) {
			idDocExp = new TpoPK();
		}
		log.debug("Entramos en obtenerURLDocumentoGenerado("
			+ idDocExp.toString() + "," + multiple + ","
			+ strUrlReport 
			+ ")");
		
		try {
			Connection conn = conexion.getConexion();
			// Joins the document to its type and, through a left outer join, to the template of
			// the same type and system. A type with no template therefore still returns a row,
			// with T_NOMB_INFORME null.
			pstmt = conn.prepareStatement(
				"SELECT TD.V_INC_GEN, P.T_NOMB_INFORME, TD.STMA_X_STMA, TD.L_MULTIPLE "
				+ " ,DE.V_MODOGEN"
				+ " FROM TR_DOCUMENTOS_EXPEDIENTES DE, TR_TIPOS_DOCUMENTOS TD"
				+ " LEFT OUTER JOIN TR_PLANTILLAS P on (TD.PLAN_X_PLAN = P.X_PLAN AND TD.STMA_X_STMA = P.STMA_X_STMA)"
				+ " WHERE DE.TIDO_X_TIDO = TD.X_TIDO"
				+ " AND DE.X_DOEX = ? ");
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				vIncGen = rs.getString("V_INC_GEN");
				vNombInforme = rs.getString("T_NOMB_INFORME");
				idStma.setPkVal (rs.getBigDecimal("STMA_X_STMA"));
				multipleAux = rs.getString("L_MULTIPLE");
				vModoGen = rs.getString("V_MODOGEN");
			}
			rs.close();
			pstmt.close();
			// The requested mode survives only when it equals the type's L_MULTIPLE. For example,
			// a request of s with L_MULTIPLE S gives S, while a request of S with L_MULTIPLE N or
			// null gives N.
			if (!multiple.equals(multipleAux)) {
				multiple = "N";
			}
			// A URL is built only when the type's V_INC_GEN is G and the document's own V_MODOGEN
			// is R. Any other value, a null, or a missing row (which leaves both null) ends in the
			// error that TrErrorDAO builds for code -20026.
			if (vIncGen == null || !vIncGen.equals("G") || vModoGen == null || !vModoGen.equals("R")) {
				TrErrorDAO erroDAO = new TrErrorDAO(conexion);                  
				throw erroDAO.gestionError(-20026L);
			}
			// Appends report name, document key and multiple flag to the given base as query
			// parameters. For example, base B, report INF, key 4800 and flag N give
			// B&report=INF&P_DOCUMENTO=4800&P_MULTIPLE=N; a null base becomes the text null
			// through String.valueOf.
			url = new StringBuffer(String.valueOf(strUrlReport)).append("&report=")
				.append(vNombInforme)
				.append("&P_DOCUMENTO=")
				.append(idDocExp.getPkVal().toString())
				.append("&P_MULTIPLE=")
				.append(multiple)
				.toString();
			return url;
		} catch (SQLException ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
	
	//return EXPEDIENTES && FASES_X_EXPEDIENTES && TIPOS_DOCUMENTOS. Ojo se esta devolviendo EXPE_X_EXPE.
	public final TrDocumentoExpediente[] obtenerDocumentosExpediente(TpoPK idExpediente, 
			boolean soloUsuario, String strUsuario, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		// Delegates with no exclusions, so every optional join and column is included.
		return obtenerDocumentosExpediente(idExpediente, 
											soloUsuario, strUsuario, where, orderBy, null);
	}
	
	//return EXPEDIENTES && FASES_X_EXPEDIENTES && TIPOS_DOCUMENTOS. Ojo se esta devolviendo EXPE_X_EXPE.
	public final TrDocumentoExpediente[] obtenerDocumentosExpediente(TpoPK idExpediente,
			boolean soloUsuario, String strUsuario, ClausulaWhere where, ClausulaOrderBy orderBy, 
			ClausulaExclusion exclusiones) throws TrException {
	
	if(conexion == null)
		throw new TrException("Se ha perdido la conexión");
	
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList lst = new ArrayList();
	String strWhere = "";
	String strOrderBy = "";
	TrDocumentoExpediente[] datosDocExp = null;

	try{
		conn = conexion.getConexion();
		ArrayList listaParametros = new ArrayList();		
		// generarWhere renders the caller's filter as SQL text and fills listaParametros with its
		// values. Those values are bound last, after the expediente and user placeholders that
		// come earlier in the text.
		strWhere = GeneradorWhere.generarWhere(where,listaParametros);
		strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
		boolean exclFechaFirma = false;
		boolean exclExpFase = false;
		boolean exclNombreUsu = false;
		boolean exclSistema = false;
		boolean exclExpediente = false;
		
		// recorrer las exclusiones para establecer los indicadores
		if (exclusiones != null && exclusiones.getExclusiones() != null) {
			// Each exclusion constant found in the list drops one join and its columns. A null
			// ClausulaExclusion, or one with a null list, keeps every join.
			List lstExcl = exclusiones.getExclusiones();
			
			exclFechaFirma 		=  lstExcl.contains(TrDocumentoExpediente.EXCL_FECHAFIRMA);
			exclExpFase 		=  lstExcl.contains(TrDocumentoExpediente.EXCL_EXPFASE);						
			exclNombreUsu 		=  lstExcl.contains(TrDocumentoExpediente.EXCL_NOMBREUSU);
			exclSistema 		=  lstExcl.contains(TrDocumentoExpediente.EXCL_SISTEMA);
			exclExpediente 		=  lstExcl.contains(TrDocumentoExpediente.EXCL_EXPEDIENTE);
		}

		// The outer SELECT lists the inline view's column names so that the caller's WHERE and
		// ORDER BY, appended after the view, refer to these aliases, such as FASE, NOMBRE_USU,
		// COMPDOC and OBSERVEXP. This list must stay identical whichever exclusions apply.
		StringBuffer query = new StringBuffer("SELECT ");
		query.append(" EXPE_X_EXPE,");
		query.append(" X_DOEX,");
		query.append(" T_ETIQUETA,");
		query.append(" C_NOMBRE,");
		query.append(" D_DESCRIPCION,");
		query.append(" F_ALTA,");
		query.append(" L_PRESENTADO,");
		query.append(" L_CORRECTO,");
		query.append(" F_LIMITE,");
		query.append(" V_ESTADO,");
		query.append(" T_NOMB_FICHERO,");
		query.append(" T_FORMATO,");
		query.append(" T_OBSERVACIONES,");
		query.append(" V_ENT_SAL,");
		query.append(" V_INC_GEN,");
		query.append(" EXEF_X_EXEF,");
		query.append(" USUA_C_USUARIO,");
		query.append(" F_FIRMA,");
		query.append(" F_FINALIZACION,");
		query.append(" F_CADUCIDAD,");
		query.append(" F_ARCHIVO,");
		query.append(" FASE_X_FASE,");
		query.append(" FASE,");
		query.append(" TIEV_X_TIEV,");
		query.append(" NOMBRE_USU,");
		query.append(" L_MULTIPLE,");
		query.append(" T_AUXILIAR,");
		query.append(" V_MODOGEN,");
		query.append(" L_VERSIONABLE,");
		query.append(" L_REGISTRABLE,");
		query.append(" L_NOTIFICABLE,");
		query.append(" L_REUTILIZABLE,");
		query.append(" L_FIRMA_DIGI,");
		query.append(" V_TIPO_FIRMA,");
		query.append(" C_HASH,");
		query.append(" T_VERSION,");
		query.append(" DOEX_X_DOEX,");
		query.append(" X_TIDO,");
		
		query.append(" L_INFORMADO");
		query.append(" ,STMA_X_STMA");
		query.append(" ,REF_WARDA");
		query.append(" ,REF_WARDA_ANX");
		query.append(" ,COMPDOC");
		
		query.append(" ,C_SISTEMA,");
		query.append(" D_SISTEMA,");
		query.append(" V_CONEX_BUS,");
		query.append(" COMP_X_COMP_INF,");
		query.append(" COMP_X_COMP_AVI,");
		query.append(" COMP_X_COMP_GUAR,");
		query.append(" COMP_X_COMP_ARCH,");
		query.append(" COMP_X_COMP_REG,");
		query.append(" COMP_X_COMP_FIRMA,");
		query.append(" COMP_X_COMP_NOTI");

		query.append(",T_NUM_EXP, ");
		query.append("T_TITULO_EXP, ");
		query.append("OBSERVEXP, ");		
		query.append("UORG_X_UORG, "); 
		query.append("UORG_X_UORG_ENVIA " );
		
		
		query.append(" FROM ( ");
		
		// With the per-user filter a document can match once for each of the user's profiles that
		// lists it, so DISTINCT collapses those duplicate rows into one.
		if (soloUsuario && !exclExpFase)
			query.append("SELECT DISTINCT");
		else
			query.append("SELECT");
		
		query.append(" DE.EXPE_X_EXPE, DE.X_DOEX,");
		query.append(" TD.T_ETIQUETA,");
		query.append(" TD.C_NOMBRE,");
		query.append(" TD.D_DESCRIPCION,");
		query.append(" DE.F_ALTA,");
		query.append(" DE.L_PRESENTADO,");
		query.append(" DE.L_CORRECTO,");
		query.append(" DE.F_LIMITE,");
		query.append(" DE.V_ESTADO,");
		query.append(" DE.T_NOMB_FICHERO,");
		query.append(" DE.T_FORMATO,");
		query.append(" DE.T_OBSERVACIONES,");
		query.append(" TD.V_ENT_SAL,");
		query.append(" TD.V_INC_GEN,");
		query.append(" DE.EXEF_X_EXEF, DE.USUA_C_USUARIO,");

		// Excluded parts are replaced by NULL under the same alias, so the outer SELECT and the
		// row mapping below read the same names in every combination.
		if (!exclFechaFirma)			
			query.append(" FD.F_FIRMA,");
		else
			query.append(" NULL as F_FIRMA,");
						
		query.append(" DE.F_FINALIZACION,");
		query.append(" DE.F_CADUCIDAD,");
		query.append(" DE.F_ARCHIVO,");
		
		if (!exclExpFase)
		{
			query.append(" EF.FASE_X_FASE,");
			query.append(" F.C_NOMBRE as FASE,");
			query.append(" EF.TIEV_X_TIEV,");
		}
		else
		{
			query.append(" NULL as FASE_X_FASE,");
			query.append(" NULL as FASE,");
			query.append(" NULL as TIEV_X_TIEV,");			
		}

		// Builds the display name as name, first surname and second surname, each separated by one
		// space.
		if (!exclNombreUsu)			
			query.append(" USU.T_NOMBRE || ' ' || USU.T_APELLIDO1 || ' ' || USU.T_APELLIDO2 as NOMBRE_USU,");
		else
			query.append(" NULL as NOMBRE_USU,");
				
		query.append(" TD.L_MULTIPLE,");
		query.append(" TD.T_AUXILIAR,");
		query.append(" DE.V_MODOGEN,");
		query.append(" TD.L_VERSIONABLE,");
		query.append(" TD.L_REGISTRABLE,");
		query.append(" TD.L_NOTIFICABLE,");
		query.append(" DE.L_REUTILIZABLE,");
		query.append(" DE.L_FIRMA_DIGI,");
		query.append(" TD.V_TIPO_FIRMA,");
		query.append(" DE.C_HASH,");
		query.append(" DE.T_VERSION,");
		query.append(" DE.DOEX_X_DOEX,");
		query.append(" TD.X_TIDO,");
		query.append(" DE.L_INFORMADO");

		query.append(" ,TD.STMA_X_STMA");
		query.append(" ,DE.REF_WARDA");
		query.append(" ,DE.REF_WARDA_ANX");
		query.append(" ,DE.COMP_X_COMP as COMPDOC");
		
		if (!exclSistema)
		{
			query.append(" ,S.C_SISTEMA,");
			query.append(" S.D_SISTEMA,");
			query.append(" S.V_CONEX_BUS,");
			query.append(" S.COMP_X_COMP_INF,");
			query.append(" S.COMP_X_COMP_AVI,");
			query.append(" S.COMP_X_COMP_GUAR,");
			query.append(" S.COMP_X_COMP_ARCH,");
			query.append(" S.COMP_X_COMP_REG,");
			query.append(" S.COMP_X_COMP_FIRMA,");
			query.append(" S.COMP_X_COMP_NOTI");
		}
		else
		{
			query.append(" ,NULL as C_SISTEMA,");
			query.append(" NULL as D_SISTEMA,");
			query.append(" NULL as V_CONEX_BUS,");
			query.append(" NULL as COMP_X_COMP_INF,");
			query.append(" NULL as COMP_X_COMP_AVI,");
			query.append(" NULL as COMP_X_COMP_GUAR,");
			query.append(" NULL as COMP_X_COMP_ARCH,");
			query.append(" NULL as COMP_X_COMP_REG,");
			query.append(" NULL as COMP_X_COMP_FIRMA,");
			query.append(" NULL as COMP_X_COMP_NOTI");
		}


		if (!exclExpediente)
		{			
			query.append( ",E.T_NUM_EXP, ");
			query.append("E.T_TITULO_EXP, ");
			query.append("E.T_OBSERVACIONES as OBSERVEXP, ");		
			query.append("E.UORG_X_UORG, ");
			query.append("E.UORG_X_UORG_ENVIA");
		}
		else
		{
			query.append( ",NULL as T_NUM_EXP, ");
			query.append("NULL as T_TITULO_EXP, ");
			query.append("NULL as OBSERVEXP, ");		
			query.append("NULL as UORG_X_UORG, ");
			query.append("NULL as UORG_X_UORG_ENVIA");			
		}


		query.append( " FROM TR_DOCUMENTOS_EXPEDIENTES DE ");
		if (!exclFechaFirma)
		{
			// The subquery keeps the latest F_FIRMA per document. Because it is an outer join,
			// documents with no signature rows are kept, with F_FIRMA null.
			query.append(" LEFT OUTER JOIN (SELECT MAX(F_FIRMA) as F_FIRMA, DOEX_X_DOEX as F_X_DOEX");
			query.append(" FROM TR_FIRMAS_DOCEXP ");
			query.append(" GROUP BY DOEX_X_DOEX) FD on DE.X_DOEX = FD.F_X_DOEX");
		}
		
		// The remaining tables are added with commas after the outer join. Each one's join
		// condition is written in the WHERE below under the same flag that added the table.
		if (!exclExpFase)
		{
			query.append(" ,TR_EXPEDIENTES_EN_FASE EF,");
			query.append(" TR_FASES F");
		}
		if (!exclNombreUsu)
		query.append(" ,GN_USUARIOS USU");
		if (!exclSistema)
		query.append(" ,GN_SISTEMAS S");		
		if (!exclExpediente)		
		query.append(" ,TR_EXPEDIENTES E");
		
		query.append(" ,TR_TIPOS_DOCUMENTOS TD");
		// Profile tables are added only when the phase join is present, because their conditions
		// compare against EF columns. With phases excluded the per-user filter is not applied and
		// strUsuario is not bound.
		if (soloUsuario && !exclExpFase)
			query.append(",TR_DOCPEREVOL_X_PERFILES DXP,TR_USUARIOS_X_PERFILES_USUARIO UPU");
		query.append(" WHERE ");
		// The expediente condition is written only when a key value is present; otherwise
		// documents of every expediente qualify. Its trailing AND joins it to the type condition
		// that always follows.
		if (idExpediente != null && idExpediente.getPkVal() != null) 
			query.append(" DE.EXPE_X_EXPE = ? AND ");
		query.append(" DE.TIDO_X_TIDO = TD.X_TIDO");
		if (!exclExpFase)
		{			
			query.append(" AND DE.EXEF_X_EXEF = EF.X_EXEF");			
			query.append(" AND EF.FASE_X_FASE = F.X_FASE");			
			query.append(" AND F.STMA_X_STMA = TD.STMA_X_STMA");
		}
		// The expediente join is guarded by the same flag that added TR_EXPEDIENTES to the FROM
		// list, keeping table and condition in step.
		if (!exclExpediente)	
		query.append(" AND DE.EXPE_X_EXPE = E.X_EXPE");
		
		// Solo los documentos visibles para los perfiles del usuario
		if (soloUsuario && !exclExpFase)
		{
			// A document passes when some profile held by the user lists its type for the phase
			// and TIEV_X_TIEV of the document's expediente-in-phase row.
			query.append(" AND DXP.DXTE_X_TIEV = EF.TIEV_X_TIEV ");
			query.append(" AND DXP.DXTE_X_FASE = EF.FASE_X_FASE ");
			query.append(" AND DXP.DXTE_X_TIDO = TD.X_TIDO ");
			query.append(" AND DXP.PEUS_X_PEUS = UPU.PEUS_X_PEUS ");
			query.append(" AND UPU.USUA_C_USUARIO = ? ");
		}
		if (!exclNombreUsu)
			query.append(" AND DE.USUA_C_USUARIO = USU.C_USUARIO ");
		if (!exclSistema)
			query.append(" AND TD.STMA_X_STMA = S.X_STMA");
		// The inline view reuses the alias DE, so filter text that names DE. columns resolves
		// against the view's aliases.
		query.append(" ) DE ");
		query.append(strWhere);
	
		query.append(strOrderBy);
		pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		// Placeholders are bound in text order: the expediente key when it was written, then the
		// user when the profile join is on, then the filter values from the next index. For
		// example, with a key, soloUsuario and two filter values, the indexes are 1, 2, 3 and 4.
		int indice = 1;
		if (idExpediente != null && idExpediente.getPkVal() != null) 
			pstmt.setBigDecimal(indice++, idExpediente.getPkVal());
		if (soloUsuario && !exclExpFase) 
		{
			pstmt.setString(indice++, strUsuario);
		}
		GeneradorWhere.establecerParametrosWhere(pstmt, indice, listaParametros);
		if (log.isDebugEnabled()) {
			// The cast depends on the statement being a LoggableStatement whenever debug logging
			// is on, which is the same flag handed to createPreparedStatement.
			log.debug(((LoggableStatement)pstmt).getQueryString());
		}
			
		rs = pstmt.executeQuery();

		while (rs.next()) {
			TrDocumentoExpediente datDocExp = new TrDocumentoExpediente();

			// Mapping reads by column alias, so the same code serves every exclusion combination;
			// excluded columns arrive as null.
			datDocExp.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));

			TrTipoDocumento tipDoc = new TrTipoDocumento();

			tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("X_TIDO")));
			tipDoc.setETIQUETA(rs.getString("T_ETIQUETA"));
			tipDoc.setNOMBRE(rs.getString("C_NOMBRE"));
			tipDoc.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
			tipDoc.setENTRADASALIDA(rs.getString("V_ENT_SAL"));
			tipDoc.setINCGEN(rs.getString("V_INC_GEN"));
			// A TrSistema is built for every row even when system columns are excluded. In that
			// case only REFSTMA, which comes from TD.STMA_X_STMA, carries a value.
			TrSistema stma = new TrSistema();
			stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
			stma.setCODSTMA(rs.getString("C_SISTEMA"));
			stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
			stma.setCONEXIONBUS(rs.getString("V_CONEX_BUS"));
			// Component keys are wrapped only when non-null, so their setters stay uncalled
			// otherwise. Keys such as FASE_X_FASE and TIEV_X_TIEV below are wrapped without that
			// check.
			BigDecimal inf = rs.getBigDecimal("COMP_X_COMP_INF");
			if (inf != null){
				stma.setREFCOMPINF(new TpoPK(inf));
			}
			BigDecimal avi = rs.getBigDecimal("COMP_X_COMP_AVI");
			if (avi != null){
				stma.setREFCOMPAVI(new TpoPK(avi));
			}
			BigDecimal guar = rs.getBigDecimal("COMP_X_COMP_GUAR");
			if (guar != null){
				stma.setREFCOMPGUAR(new TpoPK(guar));
			}
			BigDecimal arch = rs.getBigDecimal("COMP_X_COMP_ARCH");
			if (arch != null){
				stma.setREFCOMPARCH(new TpoPK(arch));
			}
			BigDecimal reg = rs.getBigDecimal("COMP_X_COMP_REG");
			if (reg != null){
				stma.setREFCOMPREG(new TpoPK(reg));
			}
			BigDecimal firma = rs.getBigDecimal("COMP_X_COMP_FIRMA");
			if (firma != null){
				stma.setREFCOMPFIRMA(new TpoPK(firma));
			}
			BigDecimal noti = rs.getBigDecimal("COMP_X_COMP_NOTI");
			if (noti != null){
				stma.setREFCOMPNOTI(new TpoPK(noti));
			}
			tipDoc.setSTMA(stma);
			tipDoc.setMULTIPLE(rs.getString("L_MULTIPLE"));
			tipDoc.setTEXTOAUXILIAR(rs.getString("T_AUXILIAR"));
			tipDoc.setVERSIONABLE(rs.getString("L_VERSIONABLE"));
			tipDoc.setREGISTRABLE(rs.getString("L_REGISTRABLE"));
			tipDoc.setNOTIFICABLE(rs.getString("L_NOTIFICABLE"));
			tipDoc.setTIPOFIRMA(rs.getString("V_TIPO_FIRMA"));

			datDocExp.setREFDOCEXP(new TpoPK(rs.getBigDecimal("X_DOEX")));

			datDocExp.setFECHA(rs.getTimestamp("F_ALTA"));
			datDocExp.setPRESENTADO(rs.getString("L_PRESENTADO"));
			datDocExp.setCORRECTO(rs.getString("L_CORRECTO"));
			datDocExp.setFECHALIMITE(rs.getTimestamp("F_LIMITE"));
			datDocExp.setESTADO(rs.getString("V_ESTADO"));
			datDocExp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));		

			datDocExp.setREFEXPXFAS(new TpoPK(rs.getBigDecimal("EXEF_X_EXEF")));

			datDocExp.setUSUARIO(rs.getString("USUA_C_USUARIO"));
			// Holds the latest signature date from the FD subquery, or null when the document has
			// no signatures or that join was excluded.
			datDocExp.setFECHAFIRMA(rs.getTimestamp("F_FIRMA"));

			datDocExp.setFECHAFIN(rs.getTimestamp("F_FINALIZACION"));

			datDocExp.setFECHAARCHIVO(rs.getTimestamp("F_ARCHIVO"));
			datDocExp.setFECHACADUCIDAD(rs.getTimestamp("F_CADUCIDAD"));
			datDocExp.setREFFASE(new TpoPK(rs.getBigDecimal("FASE_X_FASE")));
			datDocExp.setNOMBREFASE(rs.getString("FASE"));
			datDocExp.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
			datDocExp.setNOMBREUSU(rs.getString("NOMBRE_USU"));
			
			datDocExp.setMODOGEN(rs.getString("V_MODOGEN"));
			datDocExp.setREUTILIZABLE(rs.getString("L_REUTILIZABLE"));
			datDocExp.setFIRMADIG(rs.getString("L_FIRMA_DIGI"));
			datDocExp.setCODHASH(rs.getString("C_HASH"));
			datDocExp.setINFORMADO(rs.getString("L_INFORMADO"));
			
			datDocExp.setVERSION(rs.getString("T_VERSION"));
			datDocExp.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
			datDocExp.setFORMATO(rs.getString("T_FORMATO"));
			// DOEX_X_DOEX is the back-reference written by actualizarRefDocumentoVersiona; it is
			// set only when present.
			BigDecimal versDoc = rs.getBigDecimal("DOEX_X_DOEX");
			if (versDoc != null) {
				datDocExp.setREFDOCEXPVERS(new TpoPK (versDoc));
			}
			
			datDocExp.setTIPODOC(tipDoc);

			datDocExp.setREFWARDA(rs.getString("REF_WARDA"));
			datDocExp.setREFWARDAANX(rs.getString("REF_WARDA_ANX"));
			BigDecimal idComp = rs.getBigDecimal("COMPDOC");
			if (idComp != null) {
				datDocExp.setREFCOMPONENTE(new TpoPK(idComp));
			}
			
			datDocExp.setNUMEXP(rs.getString("T_NUM_EXP"));
			datDocExp.setTITULOEXP(rs.getString("T_TITULO_EXP"));
			datDocExp.setOBSERVACIONESEXP(rs.getString("OBSERVEXP"));
			BigDecimal orgExp = rs.getBigDecimal("UORG_X_UORG");
			if (orgExp != null){
				datDocExp.setREFORGEXP(new TpoPK(orgExp));
			}
			BigDecimal orgEnvExp = rs.getBigDecimal("UORG_X_UORG_ENVIA");
			if (orgEnvExp != null){
				datDocExp.setREFORGENVEXP(new TpoPK(orgEnvExp));
			}
			
			lst.add(datDocExp);
		}
	} catch (Exception ex) {
		throw new TrException (ex.getMessage());
	} finally{
		RecursosBDUtil.cerrarRecursos(pstmt,rs);
	}
	// An empty result gives null, not an empty array, so callers must test for null before reading
	// the length.
	if (lst.size() == 0) {
			return null;
	} 
	
	datosDocExp = new TrDocumentoExpediente[lst.size()];
	datosDocExp = (TrDocumentoExpediente[])lst.toArray(datosDocExp);
	return datosDocExp;
}
	
	/**
	 * Obtiene los bytes del documento accesible en la url indicada.
	 * @param url
	 * @return byte[]
	 */
	public byte[] obtenerBytesUrlDocumento(URL url) 
		throws TrException {
		
		// This method does not touch the connection, so it works even when the DAO has no
		// Conexion.
		byte[] blob = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			InputStream in = url.openStream();
			int len = 0;
			int tam = 0;
			// Reads in 2000-byte chunks until read returns -1, writing only the len bytes each
			// call actually filled. For example, a 4500-byte body may arrive as 2000, 2000 and
			// 500.
			byte[] b = new byte [2000 ];
			while ((len = in.read(b)) != -1){
				tam += len;
				out.write(b,0,len);
			}
			out.close();
			in.close();
			blob = out.toByteArray();
			return blob;
		}catch (Exception ex) {
			// Network, protocol and read errors alike leave as a TrException with only the
			// message.
			throw new TrException (ex.getMessage());
		}
	}
	
	/**
	 * Obtiene el modo de generación del documento-experiente.
	 * @param idDocExp document-experiente identifier.
	 * @return String V_MODOGEN.
	 */
	public String obtenerModoGeneracionDocumento(
		TpoPK idDocExp)
		throws TrException {
		if (conexion == null) {
			throw new TrException("Se ha perdido la conexión");
		}
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String modoGen = null;
		String METHOD_NAME = "obtenerModoGeneracionDocumento(TpoPK)";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("SELECT V_MODOGEN  ");
				query.append("FROM TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Returns null both for an unknown key and for a document whose V_MODOGEN is null;
				// obtenerURLDocumentoGenerado treats any value other than R as not generable.
				modoGen = rs.getString("V_MODOGEN");
			}
			rs.close();
			pstmt.close();
			return modoGen;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}				
	}
	
	/**
	 * Obtiene los identificadores de los documentos hermanos.
	 * @param idDocExp document-experiente identifier.
	 * @param estados Lista de estados para los que sacar documentos (null o vacía para todos).
	 * @param incluirDocExp Si es true, se excluye de la búsqueda el documento pasado como parámetro.
	 * @return TpoPK[].
	 */
	public TpoPK[] obtenerDocumentosHermanos(
			TpoPK idDocExp, ArrayList estados, boolean incluirDocExp)
			throws TrException {

		if(conexion == null)
			throw new TrException("Se ha perdido la conexión");
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lstDocsHerm = new ArrayList();
		String METHOD_NAME = new StringBuffer()
		.append("obtenerDocumentosHermanos(")
		.append(idDocExp)
		.append(")")
			.toString();

		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocExp : ").append(idDocExp);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		PreparedStatement pstmtHerm = null;
		ResultSet rsHerm = null;
		try{
			// Builds one placeholder per state. For example, three states give ?,?,? and the
			// clause AND DE.V_ESTADO IN (?,?,?); a null or empty list leaves sIds empty and adds
			// no state filter.
			StringBuffer sIds = new StringBuffer("");
			if (estados != null) {
				for (int i = 0; i < estados.size(); i++) {
					if (i != 0) {
						sIds.append(",");
					}
					sIds.append("?");
				}
			}
			String sqlEstados = "";
			if (!"".equals(sIds.toString())) {
				sqlEstados =
					new StringBuffer("AND DE.V_ESTADO IN (")
						.append(sIds)
						.append(")").toString();
			}
			
			// The first query reads the reference document and its type. When states are given it
			// returns no row unless the reference document's own state is in the list, and then no
			// siblings are sought and null is returned.
			StringBuffer query = new StringBuffer(new StringBuffer(
					"SELECT DE.EXEF_X_EXEF, DE.TIDO_X_TIDO, DE.USUA_C_USUARIO, DE.V_ESTADO, TD.L_MULTIPLE, TD.V_INC_GEN "
					+ "FROM TR_DOCUMENTOS_EXPEDIENTES DE, TR_TIPOS_DOCUMENTOS TD "
					+ "WHERE TD.X_TIDO = DE.TIDO_X_TIDO AND DE.X_DOEX = ? ")
					.append(sqlEstados).toString());
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			if (estados != null) {
				for (int i = 0; i < estados.size(); i++) {
					// States bind from index 2 because index 1 holds the document key; the list
					// entries are cast to String, so they must be strings.
					pstmt.setString(i + 2, (String)estados.get(i));
				}
			}
			
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString());
			}

			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Only types whose L_MULTIPLE is S have siblings; for any other value the list
				// stays empty and the method returns null.
				if ("S".equals(rs.getString("L_MULTIPLE"))) {
					log.debug("Es un tipo de documento múltiple, sacamos los documentos hermanos");
					StringBuffer queryHerm = new StringBuffer("");
					queryHerm.append("SELECT  DE.X_DOEX ");
					queryHerm.append("FROM TR_DOCUMENTOS_EXPEDIENTES DE ");
					queryHerm.append("WHERE ");
					// Siblings share user, expediente-in-phase and type with the reference
					// document. When incluirDocExp is true the reference document is left out
					// through X_DOEX != ?; when false it is returned among its siblings.
					if (incluirDocExp) {
						queryHerm.append("DE.X_DOEX != ? AND ");
					}
					queryHerm.append("DE.USUA_C_USUARIO = ? ");
					queryHerm.append("AND DE.EXEF_X_EXEF = ? ");
					queryHerm.append("AND DE.TIDO_X_TIDO = ? ");

					pstmtHerm = TrUtil.createPreparedStatement(conn, queryHerm, log.isDebugEnabled());
		
					// The index starts one later when the exclusion placeholder was written, so
					// user, phase and type always bind in their text order.
					int n = 1;
					if (incluirDocExp) {
						pstmtHerm.setBigDecimal(n++, idDocExp.getPkVal());
					}
					pstmtHerm.setString(n++, rs.getString("USUA_C_USUARIO"));
					pstmtHerm.setBigDecimal(n++, rs.getBigDecimal("EXEF_X_EXEF"));
					pstmtHerm.setBigDecimal(n++, rs.getBigDecimal("TIDO_X_TIDO"));
		
					if (log.isDebugEnabled()) {
						log.debug(((LoggableStatement)pstmtHerm).getQueryString());
					}

					rsHerm = pstmtHerm.executeQuery();
	
					// The state filter applies only to the reference document; siblings are listed
					// whatever their state.
					while (rsHerm.next()) {
						BigDecimal idDocHerm = rsHerm.getBigDecimal("X_DOEX");
						lstDocsHerm.add(new TpoPK(idDocHerm));
					}

					rsHerm.close();
					pstmtHerm.close();
				} else {
					log.debug("No es un documento múltiple");
				}
			}

			rs.close();
			pstmt.close();

			// Null, not an empty array, signals no siblings, whether the type is not multiple, the
			// state did not match or no other document qualifies.
			if (lstDocsHerm.size() == 0) {
				return null;
			}

			TpoPK[] datosDocExp = new TpoPK[lstDocsHerm.size()];
			datosDocExp = (TpoPK[])lstDocsHerm.toArray(datosDocExp);

			return datosDocExp;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			RecursosBDUtil.cerrarRecursos(pstmtHerm, rsHerm);
		}
	}

    /**
     * Actualiza el campo B_DOCUMENTO de un documento_expediente.
     * @param idDocExp clave primaria del documento_expediente.
     * @param aDocumento byte[] contenido del documento.
     */
    public void actualizarBlobDocumentoExpediente(TpoPK idDocExp, byte[] aDocumento) throws TrException {

		if(conexion == null)
			throw new TrException("Se ha perdido la conexión");
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		String METHOD_NAME = "actualizarBlobDocumentoExpediente(byte[])";
		
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("aDocumento : ").append(aDocumento);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try {
			StringBuffer query =
				new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
				query.append("SET ");
				query.append("B_DOCUMENTO  = ? ");
				query.append("WHERE X_DOEX = ?");
		
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
		
			int i = 1;
			// The whole content is bound as bytes in one call. The update count is discarded, so
			// the caller cannot tell whether a row matched.
			pstmt.setBytes(i++, aDocumento);
			pstmt.setBigDecimal(i++, idDocExp.getPkVal());
		
			if (log.isDebugEnabled()) {
				log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
			}
			pstmt.executeUpdate();
			pstmt.close();

			} catch (Exception ex) {
				if (log.isErrorEnabled()) log.error(ex);
				throw new TrException(ex.getMessage());
			} finally {
				RecursosBDUtil.cerrarRecursos(pstmt, null);
			}
			
		}

	/**
	 * Actualiza el código hash de los documentos a los que se lo pasemos.
	 * @param idsDocExp
	 * @param hash
	 * @return int
	 */
	public int actualizarHashDocumentoExp(
			TpoPK[] idsDocExp,
			String hash)
			throws TrException {
			if (conexion == null) {
				throw new TrException("Se ha perdido la conexión");
			}
			
			Connection conn = conexion.getConexion();
			PreparedStatement pstmt = null;
			String METHOD_NAME = "actualizarHashDocumentoExp(TpoPK, String)";
			
			if (log.isInfoEnabled()) {
				log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("idDocExp : ").append(idsDocExp.toString());
				sb.append("hash : ").append(hash);
				log.info(sb.toString(), METHOD_NAME);
			}
			
			try {
				StringBuffer sIds = new StringBuffer();
				// The keys are written into the SQL text as a comma-separated list built from each
				// TpoPK's string form, and only the hash is bound. For example, three keys produce
				// WHERE X_DOEX IN (k1,k2,k3).
				for (int i = 0; i < idsDocExp.length; i++) {
					if (i != 0) {
						sIds.append(",");
					}
					sIds.append(idsDocExp[i]);
				}
				StringBuffer query =
					new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES ");
					query.append("SET ");
					query.append("C_HASH  = ? ");
					query.append(new StringBuffer("WHERE X_DOEX IN (")
							.append(sIds).append(")").toString());
			
				pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			
				int i = 1;
				pstmt.setString (i++, hash);
			
				if (log.isDebugEnabled()) {
					log.debug((( LoggableStatement ) pstmt).getQueryString(), METHOD_NAME);
				}
				
				// The count covers all listed keys together, so comparing it with the array length
				// shows how many keys matched.
				int n = pstmt.executeUpdate();
				pstmt.close();
				return n;
			} catch (Exception ex) {
				if (log.isErrorEnabled()) log.error(ex);
				throw new TrException(ex.getMessage());
			} finally {
				RecursosBDUtil.cerrarRecursos(pstmt, null);
			}				
		}

	//return EXPEDIENTES && FASES_X_EXPEDIENTES && TIPOS_DOCUMENTOS. -> DocumentoExpedienteSimple
	public final TrDocumentoExpedienteSimple[] obtenerDocumentosExpedienteSimple
		(TpoPK idExpediente, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {

		if(conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrDocumentoExpedienteSimple[] datosDocExp = null;

		try{
			conn = conexion.getConexion();
			ArrayList listaParametros = new ArrayList();		
			strWhere = GeneradorWhere.generarWhere(where,listaParametros);
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			// Reads the same document and type columns as obtenerDocumentosExpediente but without
			// the phase, user, signature, system or expediente joins, and straight from the base
			// tables instead of through an inline view.
			StringBuffer query = new StringBuffer("");
			query.append("SELECT");
			query.append(" DE.EXPE_X_EXPE,");
			query.append(" DE.X_DOEX,");
			query.append(" TD.T_ETIQUETA,");
			query.append(" TD.C_NOMBRE,");
			query.append(" TD.D_DESCRIPCION,");
			query.append(" DE.F_ALTA,");
			query.append(" DE.L_PRESENTADO,");
			query.append(" DE.L_CORRECTO,");
			query.append(" DE.F_LIMITE,");
			query.append(" DE.V_ESTADO,");
			query.append(" DE.T_NOMB_FICHERO,");
			query.append(" DE.T_FORMATO,");
			query.append(" DE.T_OBSERVACIONES,");
			query.append(" TD.V_ENT_SAL,");
			query.append(" TD.V_INC_GEN,");
			query.append(" DE.EXEF_X_EXEF,");
			query.append(" DE.USUA_C_USUARIO,");
			query.append(" DE.F_FINALIZACION,");
			query.append(" DE.F_CADUCIDAD,");
			query.append(" DE.F_ARCHIVO,");
			query.append(" TD.L_MULTIPLE,");
			query.append(" TD.T_AUXILIAR,");
			query.append(" DE.V_MODOGEN,");
			query.append(" TD.L_VERSIONABLE,");
			query.append(" TD.L_REGISTRABLE,");
			query.append(" TD.L_NOTIFICABLE,");
			query.append(" DE.L_REUTILIZABLE,");
			query.append(" DE.L_FIRMA_DIGI,");
			query.append(" TD.V_TIPO_FIRMA,");
			query.append(" DE.C_HASH,");
			query.append(" DE.T_VERSION,");
			query.append(" DE.DOEX_X_DOEX,");
			query.append(" TD.X_TIDO,");
			query.append(" DE.L_INFORMADO"); 	
			query.append(" ,TD.STMA_X_STMA");
			query.append(" ,DE.REF_WARDA");
			query.append(" ,DE.REF_WARDA_ANX");
			query.append(" ,DE.COMP_X_COMP");
			query.append(" FROM TR_DOCUMENTOS_EXPEDIENTES DE,");
			query.append(" TR_TIPOS_DOCUMENTOS TD ");
			
			// The caller's filter is placed directly after FROM. When it is non-empty the fixed
			// conditions are joined to it with AND, otherwise they open the WHERE themselves, so
			// the code treats non-empty output of generarWhere as already holding the WHERE
			// keyword.
			query.append(strWhere);
			
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// The same value is bound to both placeholders: a key restricts the rows to that
			// expediente, while null makes the OR true for every row. The type join sits inside
			// the parentheses so it holds in both cases.
			query.append(" ((DE.EXPE_X_EXPE = ? OR ? IS NULL) ");
			query.append(" AND DE.TIDO_X_TIDO = TD.X_TIDO)");			

			query.append(strOrderBy);
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Filter values bind first here because they come before the expediente placeholders
			// in the text. establecerParametrosWhere returns the next free index, for example 3
			// after two filter values, so the key binds at 3 and 4.
			int indice = GeneradorWhere.establecerParametrosWhere(pstmt, 1, listaParametros);
			pstmt.setBigDecimal (indice++, idExpediente != null ? idExpediente.getPkVal() : null);
			pstmt.setBigDecimal (indice++, idExpediente != null ? idExpediente.getPkVal() : null);			
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement)pstmt).getQueryString());
			}
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				TrDocumentoExpedienteSimple datDocExp = new TrDocumentoExpedienteSimple();
				datDocExp.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
				TrTipoDocumento tipDoc = new TrTipoDocumento();
				tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("X_TIDO")));
				tipDoc.setETIQUETA(rs.getString("T_ETIQUETA"));
				tipDoc.setNOMBRE(rs.getString("C_NOMBRE"));
				tipDoc.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				tipDoc.setENTRADASALIDA(rs.getString("V_ENT_SAL"));
				tipDoc.setINCGEN(rs.getString("V_INC_GEN"));
				TrSistema stma = new TrSistema();
				// Only the system key is known here, since no system table is joined; the other
				// TrSistema fields stay unset.
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				tipDoc.setSTMA(stma);
				tipDoc.setMULTIPLE(rs.getString("L_MULTIPLE"));
				tipDoc.setTEXTOAUXILIAR(rs.getString("T_AUXILIAR"));
				tipDoc.setVERSIONABLE(rs.getString("L_VERSIONABLE"));
				tipDoc.setREGISTRABLE(rs.getString("L_REGISTRABLE"));
				tipDoc.setNOTIFICABLE(rs.getString("L_NOTIFICABLE"));
				tipDoc.setTIPOFIRMA(rs.getString("V_TIPO_FIRMA"));
				datDocExp.setREFDOCEXP(new TpoPK(rs.getBigDecimal("X_DOEX")));
				datDocExp.setFECHA(rs.getTimestamp("F_ALTA"));
				datDocExp.setPRESENTADO(rs.getString("L_PRESENTADO"));
				datDocExp.setCORRECTO(rs.getString("L_CORRECTO"));
				datDocExp.setFECHALIMITE(rs.getTimestamp("F_LIMITE"));
				datDocExp.setESTADO(rs.getString("V_ESTADO"));
				datDocExp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));		
				datDocExp.setREFEXPXFAS(new TpoPK(rs.getBigDecimal("EXEF_X_EXEF")));
				datDocExp.setUSUARIO(rs.getString("USUA_C_USUARIO"));
				datDocExp.setFECHAFIN(rs.getTimestamp("F_FINALIZACION"));
				datDocExp.setFECHAARCHIVO(rs.getTimestamp("F_ARCHIVO"));
				datDocExp.setFECHACADUCIDAD(rs.getTimestamp("F_CADUCIDAD"));		
				datDocExp.setMODOGEN(rs.getString("V_MODOGEN"));
				datDocExp.setREUTILIZABLE(rs.getString("L_REUTILIZABLE"));
				datDocExp.setFIRMADIG(rs.getString("L_FIRMA_DIGI"));
				datDocExp.setCODHASH(rs.getString("C_HASH"));
				datDocExp.setINFORMADO(rs.getString("L_INFORMADO"));
				datDocExp.setVERSION(rs.getString("T_VERSION"));			
				datDocExp.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
				datDocExp.setFORMATO(rs.getString("T_FORMATO"));			
				BigDecimal versDoc = rs.getBigDecimal("DOEX_X_DOEX");
				if (versDoc != null) {
					datDocExp.setREFDOCEXPVERS(new TpoPK (versDoc));
				}			
				datDocExp.setTIPODOC(tipDoc);			
				datDocExp.setREFWARDA(rs.getString("REF_WARDA"));
				datDocExp.setREFWARDAANX(rs.getString("REF_WARDA_ANX"));			
				BigDecimal idComp = rs.getBigDecimal("COMP_X_COMP");
				if (idComp != null) {
					datDocExp.setREFCOMPONENTE(new TpoPK(idComp));
				}			
										
				lst.add(datDocExp);
				}
			} catch (Exception ex) {
			throw new TrException (ex.getMessage());
			} finally{
			RecursosBDUtil.cerrarRecursos(pstmt,rs);
			}
			// As in the full variant, an empty result gives null rather than an empty array.
			if (lst.size() == 0) {
				return null;
			} 
			
			datosDocExp = new TrDocumentoExpedienteSimple[lst.size()];
			datosDocExp = (TrDocumentoExpedienteSimple[])lst.toArray(datosDocExp);
			return datosDocExp;
			
	}
	
} // Fin de la clase
