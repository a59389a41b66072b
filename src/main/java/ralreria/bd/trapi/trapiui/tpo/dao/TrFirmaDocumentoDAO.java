/*
 * Reads and updates the signature rows kept in TR_FIRMAS_DOCEXP for documents of an expedient,
 * through JDBC prepared statements on the connection held by the Conexion given to the
 * constructor. Every method first checks that the Conexion is present and builds its SQL in a
 * StringBuffer. It then binds its parameters, logs the query text when debug is enabled, and
 * closes the statement and result set in a finally block through RecursosBDUtil. Failures inside
 * the query block are logged and rethrown as TrException carrying only the original message. The
 * methods share no state beyond the Conexion and the logger, so they need no particular call
 * order.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.trapiui.tpo.TrFirma;
import ralreria.bd.trapi.trapiui.tpo.TrFirmaDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrFirmante;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Stateless apart from the connection wrapper and logger, so one instance can serve successive
 * calls on the same Conexion.
 */
public final class TrFirmaDocumentoDAO implements Serializable
{

	/**
	 * Connection wrapper supplied by the caller; when it is null, every method throws TrException
	 * before running any SQL.
	 */
	private Conexion conexion = null;

	private Log log = new Log(this.getClass().getName());

	/**
	 * Constructor de la clase TrFirmaDocumentoDAO
	 */
	public TrFirmaDocumentoDAO(Conexion _conexion)
	{
		this.conexion = _conexion;
	}


	/**
	 * Dado el parámetro obtiene las firmas asociadas al documento del expediente pasado
	 * @param idDocExpte la clave del documento en el expediente.
	 * @return TrFirmaDocumentoExpediente[] La lista con los textos de pie de firma para el documento
	 * pasado, o null si no hay ninguna.
	 */
	public final TrFirmaDocumentoExpediente[] obtenerFirmasDocumento(TpoPK idDocExpte, ClausulaWhere where, ClausulaOrderBy orderBy)
														throws TrException {
		if (conexion==null) {
			String sMsg = "Se ha perdido la conexi\u00f3n";
			throw new TrException(sMsg);
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Raw list that collects one TrFirmaDocumentoExpediente per joined row before it is turned
		// into an array at the end.
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrFirmaDocumentoExpediente[] firmasDocExpPieF = null;

		try {
			Connection conn = conexion.getConexion();

			// The caller's where and orderBy are rendered to text first, and the fixed conditions
			// are appended after that text, so a non-empty strWhere must already carry the WHERE
			// keyword for the AND chosen below to form valid SQL.
			strWhere = GeneradorWhere.generarWhere(where);
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			StringBuffer query = new StringBuffer("SELECT FD.F_FIRMA, ");
			query.append("FD.PUOR_X_PUTR, ");
			query.append("FD.PUOR_X_UORG, ");
			query.append("FD.USUA_C_USUARIO, ");
			query.append("FD.USUA_C_USU_DIGI, ");
			query.append("FD.PUOR_X_PUTR_D, ");
			query.append("FD.PUOR_X_UORG_D, ");
			query.append("FD.PUOR_X_PUTR_S, ");
			query.append("FD.PUOR_X_UORG_S, ");
			query.append("FD.L_EDITABLE, ");
			query.append("FD.T_PIE, ");
			query.append("FD.T_FDO, ");
			query.append("FD.N_ORDEN, ");
			query.append("FD.FIDO_C_USU_DIGI, ");
			query.append("FD.FIDO_X_UORG, ");
			query.append("FD.FIDO_X_PUTR, ");
			query.append("FD.C_HASH_PTF, ");
			query.append("FD.F_FIRMA_DIGI, ");
			query.append("FD.C_TRANSACCION, ");
			query.append("FD.B_PKCS7, ");
			query.append("GN_PUESTO_TRAB.S_PUESTO_TRAB, ");
			query.append("GN_UNI_ORG.S_UNI_ORG, ");
			// Builds the digital user's full name from the name and both surnames, separated by
			// single spaces.
			query.append("GN_USUARIOS.T_NOMBRE||' '||GN_USUARIOS.T_APELLIDO1||' '||GN_USUARIOS.T_APELLIDO2 as NOMBREUSUDIGI, ");
			query.append("TR_FIRMAS.X_FIRM, ");
			query.append("TR_FIRMAS.B_FIRMA, ");
			query.append("TR_FIRMAS.T_FORMATO, ");
			query.append("TR_FIRMAS.T_NOMB_FICHERO ");
			// Both outer joins are keyed on the digital signing user, so a row with no such user,
			// or with no handwritten signature in TR_FIRMAS, still comes back with those columns
			// null; the workstation and unit tables are plain joins filtered by the CASE
			// conditions below.
			query.append("FROM TR_FIRMAS_DOCEXP FD LEFT OUTER JOIN TR_FIRMAS ON FD.USUA_C_USU_DIGI = TR_FIRMAS.USUA_C_USUARIO ");
			query.append("LEFT OUTER JOIN GN_USUARIOS ON FD.USUA_C_USU_DIGI = GN_USUARIOS.C_USUARIO, ");
			query.append("GN_PUESTO_TRAB, ");
			query.append("GN_UNI_ORG ");
			query.append(strWhere);
			query.append(strWhere.equals("")?" WHERE ":" AND ");
			query.append("DOEX_X_DOEX = ? AND ");
			// Chooses which workstation to describe by precedence: the _S column (stored as
			// FIRMANTESUST) if set, else the _D column (FIRMANTEDELEG), else the base column; for
			// example, with PUOR_X_PUTR_S null and PUOR_X_PUTR_D equal to 'X', the row joins the
			// workstation whose C_PUESTO_TRAB is 'X'. A row whose chosen value matches no
			// workstation is dropped.
			query.append("CASE WHEN FD.PUOR_X_PUTR_S IS NULL THEN "
							+ "(CASE WHEN FD.PUOR_X_PUTR_D IS NULL THEN "
							+ "FD.PUOR_X_PUTR ELSE FD.PUOR_X_PUTR_D END) "
							+ "ELSE FD.PUOR_X_PUTR_S END = "
							+ "GN_PUESTO_TRAB.C_PUESTO_TRAB AND ");
			// Applies the same _S, then _D, then base precedence to the organisational unit
			// independently, so S_PUESTO_TRAB and S_UNI_ORG can come from different levels when
			// only one of a level's two columns is filled.
			query.append("CASE WHEN FD.PUOR_X_UORG_S IS NULL THEN "
							+ "(CASE WHEN FD.PUOR_X_UORG_D IS NULL THEN "
							+ "FD.PUOR_X_UORG ELSE FD.PUOR_X_UORG_D END) "
							+ "ELSE FD.PUOR_X_UORG_S END = "
							+ "GN_UNI_ORG.X_UORG ");
			// The caller's ordering goes last; when it is empty, the rows arrive in whatever order
			// the database returns them.
			query.append(strOrderBy);

			// When debug is on, the flag makes TrUtil return a LoggableStatement, and the cast in
			// the debug block below relies on that.
			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			// The only placeholder bound is DOEX_X_DOEX, which follows the caller's where text, so
			// that text must not contain placeholders of its own.
			pstmt.setBigDecimal(1, idDocExpte.getPkVal());

			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(),"obtenerFirmasDocumento");
			}

			rs = pstmt.executeQuery();
			while (rs.next())
			{
				TrFirmaDocumentoExpediente firmDocExpPieF = new TrFirmaDocumentoExpediente();
 			    firmDocExpPieF.setFECHA(rs.getTimestamp("F_FIRMA"));
				// Three TrFirmante objects are built for every row, even when their columns are
				// null; each TpoPK is created from the column value as read, null included.
				TrFirmante firmantePpal = new TrFirmante();
				firmantePpal.setPTOTRABAJO(rs.getString("PUOR_X_PUTR"));
				firmantePpal.setUNIORGANICA(new TpoPK(rs.getBigDecimal("PUOR_X_UORG")));
				firmDocExpPieF.setFIRMANTEPPAL(firmantePpal);
				firmDocExpPieF.setUSUARIO(rs.getString("USUA_C_USUARIO"));
				firmDocExpPieF.setUSUARIODIG(rs.getString("USUA_C_USU_DIGI"));
				firmDocExpPieF.setNOMBREUSUDIGI(rs.getString("NOMBREUSUDIGI"));
				TrFirmante firmanteDeleg = new TrFirmante();
				firmanteDeleg.setPTOTRABAJO(rs.getString("PUOR_X_PUTR_D"));
				firmanteDeleg.setUNIORGANICA(new TpoPK(rs.getBigDecimal("PUOR_X_UORG_D")));
				firmDocExpPieF.setFIRMANTEDELEG(firmanteDeleg);
				TrFirmante firmanteSust = new TrFirmante();
				firmanteSust.setPTOTRABAJO(rs.getString("PUOR_X_PUTR_S"));
				firmanteSust.setUNIORGANICA(new TpoPK(rs.getBigDecimal("PUOR_X_UORG_S")));
				firmDocExpPieF.setFIRMANTESUST(firmanteSust);
				firmDocExpPieF.setEDITABLE(rs.getString("L_EDITABLE"));
				firmDocExpPieF.setTXTPIE(rs.getString("T_PIE"));
				firmDocExpPieF.setTXTFDO(rs.getString("T_FDO"));
				firmDocExpPieF.setUSUARIODIGANT(rs.getString("FIDO_C_USU_DIGI"));
				// Unlike the signer units above, the previous unit is wrapped only when present,
				// so REFUNIORGANT stays unset when FIDO_X_UORG is null.
				BigDecimal uniOrgAnt = rs.getBigDecimal("FIDO_X_UORG");
				if (uniOrgAnt != null)
					firmDocExpPieF.setREFUNIORGANT(new TpoPK(uniOrgAnt));
				firmDocExpPieF.setPTOTRABANT(rs.getString("FIDO_X_PUTR"));
				firmDocExpPieF.setHASH(rs.getString("C_HASH_PTF"));
				firmDocExpPieF.setFECHAFIRMADIG(rs.getTimestamp("F_FIRMA_DIGI"));
				firmDocExpPieF.setCODTRANSACCION(rs.getString("C_TRANSACCION"));
				byte pkcs7[] = TrUtil.InputStreamToByte(rs.getBinaryStream("B_PKCS7"));
				firmDocExpPieF.setPKCS7(pkcs7);
				// getInt returns 0 for a SQL NULL, so a missing N_ORDEN is stored as 0.
				firmDocExpPieF.setORDEN(new Integer(rs.getInt("N_ORDEN")));

				// Firma manuscrita del usuario digital, si la tiene
				BigDecimal idFirma = rs.getBigDecimal("X_FIRM");
				// X_FIRM is non-null only when the outer join found a TR_FIRMAS row for the
				// digital user; otherwise FIRMA is left unset on this entry.
				if (idFirma != null){
					TrFirma firma = new TrFirma();
					firma.setREFFIRMA(new TpoPK(idFirma));
					firma.setUSUARIO(rs.getString("USUA_C_USU_DIGI"));
					firma.setNOMBREUSUDIGI(rs.getString("NOMBREUSUDIGI"));
					firma.setFIRMA (TrUtil.InputStreamToByte(rs.getBinaryStream("B_FIRMA")));
					firma.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
					firma.setFORMATO(rs.getString("T_FORMATO"));
					firmDocExpPieF.setFIRMA(firma);
				}
				firmDocExpPieF.setPUESTO(rs.getString("S_PUESTO_TRAB"));
				firmDocExpPieF.setORGANISMO(rs.getString("S_UNI_ORG"));

				lst.add(firmDocExpPieF);
			}

			// Closing on the success path is repeated in the finally block; JDBC defines close on
			// an already closed statement or result set as having no effect.
			rs.close();
			pstmt.close();

		} catch (Exception ex)
		{
			if (log.isErrorEnabled()) {log.error(ex);}
			// Only the message text goes into TrException; the original exception object is not
			// attached and is seen only through the error log.
			throw new TrException(ex.getMessage());
		} finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		if(lst.size()==0) return null;

		// Because lst is a raw list, passing a typed array to toArray is what gives the result its
		// TrFirmaDocumentoExpediente[] type.
		firmasDocExpPieF = new TrFirmaDocumentoExpediente[lst.size()];
		firmasDocExpPieF = (TrFirmaDocumentoExpediente[]) lst.toArray(firmasDocExpPieF);

		return firmasDocExpPieF;
	}

	/**
	 * Dado el parámetro obtiene el tipo de firma del documento del expediente pasado
	 * @param idDocExpte la clave del documento en el expediente.
	 * @return String El tipo de firma del tipo de documento.
	 */
	public final String obtenerTipoFirmaDocumento(TpoPK idDocExpte)
														throws TrException {
		if (conexion==null) {
			String sMsg = "Se ha perdido la conexi\u00f3n";
			throw new TrException(sMsg);
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String tipoFirma = null;

		try {
			Connection conn = conexion.getConexion();

			StringBuffer query = new StringBuffer("SELECT V_TIPO_FIRMA ");
			query.append("FROM TR_TIPOS_DOCUMENTOS, ");
			query.append("TR_DOCUMENTOS_EXPEDIENTES ");
			// Links the document to its document type through TIDO_X_TIDO, filtered by the bound
			// document key.
			query.append("WHERE X_TIDO = TIDO_X_TIDO AND ");
			query.append("X_DOEX = ?");

			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocExpte.getPkVal());

			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(),"obtenerTipoFirmaDocumento");
			}

			rs = pstmt.executeQuery();
			// If several rows come back, the last one's value is kept; with no row, tipoFirma
			// stays null.
			while (rs.next())
			{
				tipoFirma = rs.getString("V_TIPO_FIRMA");
			}

			rs.close();
			pstmt.close();

		} catch (Exception ex)
		{
			if (log.isErrorEnabled()) {log.error(ex);}
			throw new TrException(ex.getMessage());
		} finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return tipoFirma;
	}

	/**
	 * Dado el parámetro obtiene la fecha de la firma del documento del expediente pasado
	 * @param idDocExpte la clave del documento en el expediente.
	 * @return Timestamp fecha firma
	 */
	public final Timestamp obtenerFechaFirmaDigital(TpoPK idDocExpte,
														TpoString textoAuxiliar,
														TpoString idTransaccion)
														throws TrException {
		if (conexion==null) {
			String sMsg = "Se ha perdido la conexi\u00f3n";
			throw new TrException(sMsg);
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Timestamp fechaFirmaDigi = null;

		try {
			// Se inicializan los tpo's
			textoAuxiliar.setStrVal(null);
			idTransaccion.setStrVal(null);

			Connection conn = conexion.getConexion();

			StringBuffer query = new StringBuffer("SELECT F_FIRMA_DIGI, T_AUXILIAR, C_TRANSACCION ");
			query.append("FROM TR_FIRMAS_DOCEXP ");
			// Descending order on F_FIRMA_DIGI puts the most recent digital signature date in the
			// first row.
			query.append("WHERE DOEX_X_DOEX = ? ORDER BY F_FIRMA_DIGI DESC");

			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocExpte.getPkVal());

			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(),"obtenerFechaFirmaDigital");
			}

			rs = pstmt.executeQuery();
			int i = 0;
			while (rs.next())
			{
				// The date comes only from the first row, while T_AUXILIAR and C_TRANSACCION come
				// from the first row holding a non-null value for each; for example, rows (d1,
				// null, 'T1') then (d0, 'A', 'T0') give date d1, text 'A' and transaction 'T1'.
				if (i==0) // si es el primer registro cogemos la fecha de la firma digital
					fechaFirmaDigi = rs.getTimestamp("F_FIRMA_DIGI");
				if (textoAuxiliar.getStrVal()==null) // Si no está inicializado cogemos el valor
					textoAuxiliar.setStrVal(rs.getString("T_AUXILIAR"));
				if (idTransaccion.getStrVal()==null)
					idTransaccion.setStrVal(rs.getString("C_TRANSACCION"));
				i++;
			}

			rs.close();
			pstmt.close();

		} catch (Exception ex)
		{
			if (log.isErrorEnabled()) {log.error(ex);}
			throw new TrException(ex.getMessage());
		} finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		// Null when the document has no row in TR_FIRMAS_DOCEXP or when the first row's
		// F_FIRMA_DIGI is null.
		return fechaFirmaDigi;
	}

	/**
	 * Dado el parámetro obtiene los Hash con sus documentos asociados
	 * @param idDocExpte las claves de los documentos en el expediente.
	 * @return HashMap con los Hash y los Arrays de Documentos asociados
	 */
	public final HashMap obtenerHashDocumentosPeticiones(TpoPK[] idDocExpte)
							throws TrException {
		if (conexion==null) {
			String sMsg = "Se ha perdido la conexi\u00f3n";
			throw new TrException(sMsg);
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		HashMap hashDocsPet = new HashMap();

		try {
			// Builds one placeholder per key, separated by commas; for example, three keys give
			// "?,?,?".
			StringBuffer sIds = new StringBuffer();
			for (int i=0; i<idDocExpte.length; i++)
			{
				if (i!=0) sIds.append(",");
				sIds.append("?");
			}
			Connection conn = conexion.getConexion();

			// The subquery collects every hash attached to the given documents, and the outer
			// query then returns every document sharing any of those hashes, including documents
			// that were not in the input.
			StringBuffer query = new StringBuffer("SELECT DISTINCT C_HASH_PTF, DOEX_X_DOEX ");
			query.append("FROM TR_FIRMAS_DOCEXP ");
			query.append("WHERE C_HASH_PTF IN (SELECT DISTINCT C_HASH_PTF FROM TR_FIRMAS_DOCEXP WHERE DOEX_X_DOEX IN (");
			query.append(sIds);
			query.append("))");

			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			for (int i=0; i<idDocExpte.length; i++)
			{
				// A null entry binds SQL NULL, which matches no row inside an IN list.
				pstmt.setBigDecimal(i+1, idDocExpte[i]==null ? null : idDocExpte[i].getPkVal());
			}

			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(),"obtenerHashDocumentosPeticiones");
			}
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				String hashPet = rs.getString("C_HASH_PTF");
				// Document keys are read as strings, so the map values are lists of String keys
				// rather than TpoPK objects.
				String sDoc = rs.getString("DOEX_X_DOEX");

				// Groups the rows by hash into one list per hash; DISTINCT in the query keeps each
				// hash and document pair once, so a list holds no repeated key.
				ArrayList lstDocs = (ArrayList)hashDocsPet.get(hashPet);
				if (lstDocs!=null)
					lstDocs.add(sDoc);
				else
				{
					ArrayList lstNuevo = new ArrayList();
					lstNuevo.add(sDoc);
					hashDocsPet.put(hashPet, lstNuevo);
				}
			}

			rs.close();
			pstmt.close();

		} catch (Exception ex)
		{
			if (log.isErrorEnabled()) {log.error(ex);}
			throw new TrException(ex.getMessage());
		} finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return hashDocsPet;
	}

	/**
     * Quita el hash de petición de las firmas que lo tienen asignado
     * @param hashPeticion el hash de la petición de firma
     * @return int el número de registros actualizados
     * @exception TrException Excepción de trapi
     */
    public int eliminarHashPeticionFirma(String hashPeticion) throws TrException
	{
		if (conexion==null) {
			String sMsg = "Se ha perdido la conexi\u00f3n";
			throw new TrException(sMsg);
		}
		// getConexion runs before the try block, so an exception it throws is not wrapped by the
		// catch below.
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "actualizarHashFirmasPeticion(TpoPK, String)";
			if(log.isInfoEnabled()){
				log.info("Dentro del m\u00e9todo " + METHOD_NAME,METHOD_NAME);
				StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
				sb.append("hashPeticion").append(hashPeticion);
				log.info(sb.toString(),METHOD_NAME);
			}

		try
		{
			StringBuffer query = new StringBuffer("UPDATE TR_FIRMAS_DOCEXP ");
			query.append("SET ");
			// Clears the hash on every row that carries it, across all documents, not only on the
			// rows of one document.
			query.append("C_HASH_PTF  = NULL ");
			query.append("WHERE C_HASH_PTF = ?");
			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			int i = 1;
			pstmt.setString(i++,hashPeticion);
			if(log.isDebugEnabled()){
				log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
			}
			// The returned count is 0 when no row has this hash; a null hashPeticion also gives 0,
			// because comparing with NULL is never true.
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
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
			// Only the statement is closed here, since an update produces no result set.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Dado el parámetro obtiene si tiene firmas el documento del expediente pasado
	 * @param idDocExpte la clave del documento en el expediente.
	 * @return boolean tiene o no tiene firmas.
	 */
	public final boolean tieneFirmasDocumento(TpoPK idDocExpte)
														throws TrException {
		if (conexion==null) {
			String sMsg = "Se ha perdido la conexi\u00f3n";
			throw new TrException(sMsg);
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean tieneFirmas = false;

		try {
			Connection conn = conexion.getConexion();

			StringBuffer query = new StringBuffer("SELECT DOEX_X_DOEX ");
			query.append("FROM TR_FIRMAS_DOCEXP ");
			query.append("WHERE DOEX_X_DOEX = ? ");

			pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocExpte.getPkVal());

			if (log.isDebugEnabled())
			{
				log.debug(((LoggableStatement)pstmt).getQueryString(),"obtenerTipoFirmaDocumento");
			}

			rs = pstmt.executeQuery();
			while (rs.next())
			{
				BigDecimal idDocAux = rs.getBigDecimal("DOEX_X_DOEX");
				// Every returned row carries the bound key in DOEX_X_DOEX, so tieneFirmas becomes
				// true as soon as one row exists and stays false when there are none.
				if(idDocAux != null){
					tieneFirmas=true;
				}
			}

			rs.close();
			pstmt.close();

		} catch (Exception ex)
		{
			if (log.isErrorEnabled()) {log.error(ex);}
			throw new TrException(ex.getMessage());
		} finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}

		return tieneFirmas;
	}

}
