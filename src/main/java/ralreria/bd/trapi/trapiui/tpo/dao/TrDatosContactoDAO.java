/*
 * Data access for contact records (street address, phones, fax, email) stored in
 * TR_DATOS_CONTACTO, built on the Conexion wrapper given to the constructor. Each public method
 * checks that wrapper and takes its JDBC connection. It then builds SQL in a StringBuffer, binds
 * values by position on a statement from TrUtil.createPreparedStatement, logs any failure and
 * rethrows it as TrException. Writes read municipality, province and street type from a
 * TrDatosContacto as codes, and reads rebuild TrDatosContacto objects with nested municipality,
 * province and country objects. eliminarDatosContactoSinUso runs esUsadoDatosContacto before
 * eliminarDatosContacto, so it deletes a record only when neither TR_INTERESADOS nor
 * TR_INTERESADOS_EXPEDIENTE refers to it.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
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
import ralreria.bd.trapi.trapiui.tpo.TrDatosContacto;
import ralreria.bd.trapi.trapiui.tpo.TrMunicipio;
import ralreria.bd.trapi.tpo.TrPais;
import ralreria.bd.trapi.tpo.TrProvincia;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Holds no state beyond the connection wrapper and logger, and every method asks the wrapper for
 * its connection again, so methods share nothing between calls.
 */
public final class TrDatosContactoDAO implements Serializable {

	/**
	 * Read by every method; each one throws TrException up front when this is null, before any SQL
	 * is built.
	 */
	private Conexion conexion = null;
	/**
	 * Logger named after this class; its debug level decides both what gets logged and whether
	 * createPreparedStatement is asked for a loggable statement.
	 */
	private Log log = new Log(this.getClass().getName());

	/**
	 * Constructor
	 * 
	 * @param _conexion
	 *            Conexi&oacute;n con la Base de Datos
	 */
	public TrDatosContactoDAO(Conexion _conexion) {
		this.conexion = _conexion;
	}

	/**
	 * Inserta un Datos de contacto.
	 *
	 * @param datContacto
	 *            Datos de Contacto a almacenar.
	 * @throws TrException
	 *             Cuando se ha perido la conexi&oacute;n con la Base de Datos
	 *             o para lanzar la excepci&oacute;n de BB.DD.
	 * @return TpoPK Devuelve el identificador del Datos de Contacto que se ha
	 *         insertado.
	 */
	public TpoPK insertarDatosContacto(TrDatosContacto datContacto)
			throws TrException {

		if (this.conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Starts at 0, is overwritten with the sequence value, and is reset to 0 if the insert
		// touches no row, so callers can read 0 as nothing inserted.
		TpoPK idDaco = new TpoPK(BigDecimal.valueOf(0));

		final String METHOD_NAME = "insertarDatosContacto(TrDatosContacto)";

		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ")
					.append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("datContacto : ").append(datContacto);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		// The key is drawn from TR_S_DACO through the wrapper before inserting, so it is known in
		// advance, bound explicitly as X_DACO and returned without reading it back.
		try {
			// obtenemos el identificador
			idDaco.setPkVal(conexion.obtenerValorSecuencia("TR_S_DACO"));

			if (this.log.isDebugEnabled()) {
				this.log
						.debug(
								"Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_DACO\")",
								METHOD_NAME);
				this.log.debug(new StringBuffer("Valor de la secuencia: ")
						.append(idDaco).toString(), METHOD_NAME);
			}

			// Sixteen columns and sixteen placeholders; the binding order below must follow this
			// column list exactly, since parameters are set by a running index.
			StringBuffer query = new StringBuffer("INSERT INTO TR_DATOS_CONTACTO ");
			query.append("(X_DACO,  ");
			query.append(" MUNI_C_MUNICIPIO, MUNI_C_PROVINCIA, ");
			query.append("PAIS_C_PAIS, TIVA_C_TIPO_VIA, ");
			query.append("T_NOMBRE_VIA, N_NUMERO, T_LETRA, ");
			query.append("T_ESCALERA, N_PISO, T_PUERTA, ");
			query.append("C_POSTAL, T_TELEFONO, T_TLFMOVIL, ");
			query.append("T_FAX, T_EMAIL ) ");
			query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			// Passing the debug flag asks for a LoggableStatement when debug logging is on, which
			// the debug-only cast further down relies on.
			pstmt = TrUtil.createPreparedStatement(conn, query,
					this.log.isDebugEnabled());

			// i advances after each bind, so adding or reordering a column means moving its bind
			// to the matching position; here X_DACO is 1, MUNI_C_MUNICIPIO 2 and MUNI_C_PROVINCIA
			// 3.
			int i = 1;
			pstmt.setBigDecimal(i++, idDaco.getPkVal());
			// Municipality, its province and the street type are dereferenced without checks, so
			// they must be set; a null raises NullPointerException, which the catch turns into
			// TrException.
			pstmt.setString(i++, datContacto.getMUNICIPIO().getCODMUNICIPIO());
			pstmt.setString(i++, datContacto.getMUNICIPIO().getPROVINCIA()
					.getCODPROVINCIA());


			// Country is optional: without a TrPais object, PAIS_C_PAIS is stored as NULL.
			if (datContacto.getPAIS() != null) {
				pstmt.setString(i++, datContacto.getPAIS().getCODPAIS());
			} else {
				pstmt.setString(i++, null);
			}

			pstmt.setString(i++, datContacto.getTIPOVIA().getCODTIPOVIA());
			pstmt.setString(i++, datContacto.getNOMBREVIA());
			// Number, floor and postal code are optional integers; present values go in with
			// setInt, and absent ones bind an SQL NULL instead.
			if (datContacto.getNUMERO() != null) {
				pstmt.setInt(i++, datContacto.getNUMERO().intValue());
			} else {
				pstmt.setBigDecimal(i++, null);
			}
			pstmt.setString(i++, datContacto.getLETRA());
			pstmt.setString(i++, datContacto.getESCALERA());
			if (datContacto.getPISO() != null) {
				pstmt.setInt(i++, datContacto.getPISO().intValue());
			} else {
				pstmt.setBigDecimal(i++, null);
			}

			pstmt.setString(i++, datContacto.getPUERTA());

			if (datContacto.getCODPOSTAL() != null) {
				pstmt.setInt(i++, datContacto.getCODPOSTAL().intValue());
			} else {
				pstmt.setBigDecimal(i++, null);
			}

			pstmt.setString(i++, datContacto.getTELEFONO());
			pstmt.setString(i++, datContacto.getTLFMOVIL());
			pstmt.setString(i++, datContacto.getFAX());
			pstmt.setString(i++, datContacto.getEMAIL());

			// Only reached with debug on, the same condition under which the statement was
			// requested as loggable, so the cast matches what was asked for.
			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			int n = pstmt.executeUpdate();

			pstmt.close();

			// A positive update count means success: the new key is also written back into the
			// argument, so the caller's object now carries its identifier.
			if (n > 0) {
				if (this.log.isDebugEnabled()) {
					this.log.debug(
							new StringBuffer("return ").append(idDaco)
									.toString(), METHOD_NAME);
				}
				datContacto.setREFDATOCONT(idDaco);
				return idDaco;
			} else {
				// No row inserted: the key goes back to 0, which is what the caller receives at
				// the end of the method.
				idDaco.setPkVal(BigDecimal.valueOf(0));
			}
		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			// Any failure, including a NullPointerException from a missing required field, reaches
			// the caller as TrException carrying only the original message; the full exception
			// goes only to the log.
			throw new TrException(ex.getMessage());
		} finally {
			// Runs on success and on failure, handing the statement to RecursosBDUtil even when an
			// exception cut the method short; null is passed for the result set because no query
			// runs here.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}// Fin try-catch

		if (this.log.isDebugEnabled()) {
			this.log.debug(
					new StringBuffer("return ").append(idDaco).toString(),
					METHOD_NAME);
		}
		return idDaco;
	}

	/**
	 * Modifica un Datos de contacto.
	 *
	 * @param datContacto
	 *            Datos de Contacto a almacenar.
	 * @throws TrException
	 *             Cuando se ha perido la conexi&oacute;n con la Base de Datos
	 *             o para lanzar la excepci&oacute;n de BB.DD.
	 * @return int Devuelve el n&uacute;mero de registros afectados
	 */
	public int modificarDatosContacto(TrDatosContacto datContacto)
			throws TrException {

		// Rewrites every column except the key on the row whose X_DACO equals the argument's
		// REFDATOCONT, and returns the update count, which is 0 when no row has that key.
		if (this.conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "modificarDatosContacto(TrDatosContacto,TpoPK,TpoPK,TpoPK)";

		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ")
					.append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("datContacto : ").append(datContacto);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		try {
			// Fifteen SET placeholders follow the insert's column order minus the key; the key is
			// the sixteenth and last parameter, used by the WHERE.
			StringBuffer query = new StringBuffer("UPDATE TR_DATOS_CONTACTO ");
			query.append(" SET  ");
			query.append(" MUNI_C_MUNICIPIO = ?, ");
			query.append(" MUNI_C_PROVINCIA = ?, ");
			query.append(" PAIS_C_PAIS = ?, ");
			query.append(" TIVA_C_TIPO_VIA = ?, ");
			query.append(" T_NOMBRE_VIA = ?, ");
			query.append(" N_NUMERO = ?, ");
			query.append(" T_LETRA = ?, ");
			query.append(" T_ESCALERA = ?, ");
			query.append(" N_PISO = ?, ");
			query.append(" T_PUERTA = ?, ");
			query.append(" C_POSTAL = ?, ");
			query.append(" T_TELEFONO = ?, ");
			query.append(" T_TLFMOVIL = ?, ");
			query.append(" T_FAX = ?, ");
			query.append(" T_EMAIL = ? ");
			query.append(" WHERE X_DACO = ? ");
			pstmt = TrUtil.createPreparedStatement(conn, query,
					this.log.isDebugEnabled());

			int i = 1;
			// Same rules as the insert: municipality, province and street type are required, while
			// country, number, floor and postal code may be absent.
			pstmt.setString(i++, datContacto.getMUNICIPIO().getCODMUNICIPIO());
			pstmt.setString(i++, datContacto.getMUNICIPIO().getPROVINCIA()
					.getCODPROVINCIA());

			if (datContacto.getPAIS() != null) {
				pstmt.setString(i++, datContacto.getPAIS().getCODPAIS());
			} else {
				pstmt.setString(i++, null);
			}

			pstmt.setString(i++, datContacto.getTIPOVIA().getCODTIPOVIA());
			pstmt.setString(i++, datContacto.getNOMBREVIA());
			if (datContacto.getNUMERO() != null) {
				pstmt.setInt(i++, datContacto.getNUMERO().intValue());
			} else {
				pstmt.setBigDecimal(i++, null);
			}
			pstmt.setString(i++, datContacto.getLETRA());
			pstmt.setString(i++, datContacto.getESCALERA());
			if (datContacto.getPISO() != null) {
				pstmt.setInt(i++, datContacto.getPISO().intValue());
			} else {
				pstmt.setBigDecimal(i++, null);
			}

			pstmt.setString(i++, datContacto.getPUERTA());

			if (datContacto.getCODPOSTAL() != null) {
				pstmt.setInt(i++, datContacto.getCODPOSTAL().intValue());
			} else {
				pstmt.setBigDecimal(i++, null);
			}

			pstmt.setString(i++, datContacto.getTELEFONO());
			pstmt.setString(i++, datContacto.getTLFMOVIL());
			pstmt.setString(i++, datContacto.getFAX());
			pstmt.setString(i++, datContacto.getEMAIL());
			// REFDATOCONT must be set, as it is after an insert or a read; otherwise the null
			// dereference surfaces as TrException.
			pstmt.setBigDecimal(i++, datContacto.getREFDATOCONT().getPkVal());

			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			int n = pstmt.executeUpdate();

			pstmt.close();

			return n;

		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Obtiene los Datos de Contacto de un Interesado.
	 * 
	 * @param idInteresado
	 *            Identificador del Interesado para el que quiere obtener los
	 *            datos.
	 * @param where
	 *            Condici&oacute;n SQL que se desea aplicar a las consultas que
	 *            se realicen sobre el objeto.
	 * @param orderBy
	 *            Orden SQL que se desea aplicar a las consultas que se
	 *            realicen sobre el objeto.
	 * @exception TrException
	 *                Cuando se ha perdido la conexi&oacute;n con la Base de
	 *                Datos o para lanzar la excepci&oacute;n de BB.DD.
	 * @return TrDatosContacto[] Devuelve los Datos de Contacto del Interesado
	 */
	public TrDatosContacto[] obtenerDatosContactoInteresado(
			TpoPK idInteresado, ClausulaWhere where, ClausulaOrderBy orderBy)
			throws TrException {

		// Lists every contact record tied to an interested party, either through its expediente
		// links or as its own contact reference, with PORDEFECTO marking the party's default
		// record.
		if (this.conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrDatosContacto[] arrayDat = null;

		// A null id is replaced by an empty TpoPK so the log line and the three binds below do not
		// dereference null.
		if (idInteresado == null) {
			idInteresado = new TpoPK();
		}

		final String METHOD_NAME = "obtenerDatosContactoInteresado(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ")
					.append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idInteresado : ").append(idInteresado);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		try {
			// The caller's WHERE and ORDER BY are generated as text and appended after the derived
			// table, so they filter and sort the combined result by its column names, PORDEFECTO
			// included.
			strWhere = GeneradorWhere.generarWhere(where);

			if (this.log.isDebugEnabled()) {
				this.log
						.debug(
								"Después de ejecutar GeneradorWhere.generarWhere(where)",
								METHOD_NAME);

			}

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

			if (this.log.isDebugEnabled()) {
				this.log
						.debug(
								"Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
								METHOD_NAME);
			}

			StringBuffer query = new StringBuffer("SELECT ");
			query.append("X_DACO, ");
			query.append("MUNI_C_MUNICIPIO, ");
			query.append("S_MUNICIPIO, ");
			query.append("D_MUNICIPIO, ");
			query.append("MUNI_C_PROVINCIA , ");
			query.append("S_PROVINCIA, ");
			query.append("D_PROVINCIA, ");
			query.append("PAIS_C_PAIS, ");
			query.append("S_PAIS, ");
			query.append("D_PAIS, ");
			query.append("TIVA_C_TIPO_VIA, ");
			query.append("T_NOMBRE_VIA, ");
			query.append("N_NUMERO, ");
			query.append("T_LETRA, ");
			query.append("T_ESCALERA, ");
			query.append("N_PISO, ");
			query.append("T_PUERTA, ");
			query.append("C_POSTAL, ");
			query.append("T_TELEFONO, ");
			query.append("T_TLFMOVIL, ");
			query.append("T_FAX, ");
			query.append("T_EMAIL, ");
			query.append("PORDEFECTO ");
			query.append("FROM ");
			// First branch: contact records referenced by the party's TR_INTERESADOS_EXPEDIENTE
			// rows; DISTINCT collapses the same record linked from several expedientes into one
			// row.
			query.append("(SELECT DISTINCT ");
			query.append("X_DACO, ");
			query.append("MUNI_C_MUNICIPIO , ");
			query.append("S_MUNICIPIO, ");
			query.append("D_MUNICIPIO, ");
			query.append("MUNI_C_PROVINCIA , ");
			query.append("S_PROVINCIA, ");
			query.append("D_PROVINCIA, ");
			query.append("PAIS_C_PAIS , ");
			query.append("S_PAIS, ");
			query.append("D_PAIS, ");
			query.append("TIVA_C_TIPO_VIA , ");
			query.append("T_NOMBRE_VIA , ");
			query.append("N_NUMERO , ");
			query.append("T_LETRA , ");
			query.append("T_ESCALERA , ");
			query.append("N_PISO , ");
			query.append("T_PUERTA , ");
			query.append("C_POSTAL , ");
			query.append("T_TELEFONO , ");
			query.append("T_TLFMOVIL , ");
			query.append("T_FAX , ");
			query.append("T_EMAIL , ");
			// PORDEFECTO is 'S' only when the record is the one referenced by the party's own
			// TR_INTERESADOS row, which is looked up through the first placeholder; otherwise it
			// is 'N'.
			query.append("CASE ");
			query.append(" WHEN (SELECT DACO_X_DACO FROM TR_INTERESADOS " + "WHERE X_INTE = ?) = X_DACO THEN 'S' ");
			query.append("  ELSE 'N' END as PORDEFECTO ");
			// The left outer join keeps records without a country, leaving S_PAIS and D_PAIS null,
			// while municipality and province are inner joins, so a record whose codes match no
			// municipality or province is left out.
			query.append("FROM TR_DATOS_CONTACTO LEFT OUTER JOIN GN_PAISES ON "
					+ "PAIS_C_PAIS = C_PAIS, ");
			query.append("GN_MUNICIPIOS, ");
			query.append("GN_PROVINCIAS, ");
			query.append("TR_INTERESADOS_EXPEDIENTE ");
			query.append("WHERE INTE_X_INTE = ?  AND ");
			query.append("DACO_X_DACO = X_DACO AND ");
			query.append(" MUNI_C_MUNICIPIO = C_MUNICIPIO AND ");
			query.append(" MUNI_C_PROVINCIA = C_PROVINCIA AND ");
			query.append(" PROV_C_PROVINCIA = C_PROVINCIA ");
			// Second branch: the record the party's TR_INTERESADOS row points to, always flagged
			// 'S'. UNION drops exact duplicates, so a default record also linked through an
			// expediente yields the same 'S' row from both branches and appears once.
			query.append(" UNION");
			query.append(" SELECT DISTINCT X_DACO, ");
			query.append("MUNI_C_MUNICIPIO , ");
			query.append("S_MUNICIPIO, ");
			query.append("D_MUNICIPIO, ");
			query.append("MUNI_C_PROVINCIA , ");
			query.append("S_PROVINCIA, ");
			query.append("D_PROVINCIA, ");
			query.append("PAIS_C_PAIS , ");
			query.append("S_PAIS, ");
			query.append("D_PAIS, ");
			query.append("TIVA_C_TIPO_VIA , ");
			query.append("T_NOMBRE_VIA , ");
			query.append("N_NUMERO , ");
			query.append("T_LETRA , ");
			query.append("T_ESCALERA , ");
			query.append("N_PISO , ");
			query.append("T_PUERTA , ");
			query.append("C_POSTAL , ");
			query.append("T_TELEFONO , ");
			query.append("T_TLFMOVIL , ");
			query.append("T_FAX , ");
			query.append("T_EMAIL , ");
			query.append(" 'S' as PORDEFECTO ");
			query.append("FROM TR_DATOS_CONTACTO LEFT OUTER JOIN GN_PAISES ON PAIS_C_PAIS = C_PAIS, ");
			query.append("GN_MUNICIPIOS, ");
			query.append("GN_PROVINCIAS, ");
			query.append("TR_INTERESADOS ");
			query.append("WHERE X_INTE = ?  AND ");
			query.append("DACO_X_DACO = X_DACO AND ");
			query.append(" MUNI_C_MUNICIPIO = C_MUNICIPIO AND ");
			query.append(" MUNI_C_PROVINCIA = C_PROVINCIA AND ");
			query.append(" PROV_C_PROVINCIA = C_PROVINCIA ");
			query.append(") DATOS_CONTACTO");
			query.append(strWhere);
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query,
					this.log.isDebugEnabled());
			// All three placeholders take the same id: the CASE subquery, the expediente branch
			// and the interesados branch, in textual order. Only these three are bound, so the
			// appended WHERE text must not add placeholders.
			pstmt.setBigDecimal(1, idInteresado.getPkVal());
			pstmt.setBigDecimal(2, idInteresado.getPkVal());
			pstmt.setBigDecimal(3, idInteresado.getPkVal());

			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			rs = pstmt.executeQuery();
			while (rs.next()) {

				// Each row becomes a new TrDatosContacto with a province nested in a municipality,
				// the same structure from which insert and update read the codes.
				TrDatosContacto datContacto = new TrDatosContacto();
				datContacto.setREFDATOCONT(new TpoPK(rs
						.getBigDecimal("X_DACO")));
				TrProvincia provincia = new TrProvincia();
				provincia.setCODPROVINCIA(rs.getString("MUNI_C_PROVINCIA"));
				provincia.setDESCRIPCION(rs.getString("D_PROVINCIA"));
				provincia.setNOMBRE(rs.getString("S_PROVINCIA"));

				TrMunicipio municipio = new TrMunicipio();
				municipio.setPROVINCIA(provincia);
				municipio.setCODMUNICIPIO(rs.getString("MUNI_C_MUNICIPIO"));
				municipio.setDESCRIPCION(rs.getString("D_MUNICIPIO"));
				municipio.setNOMBRE(rs.getString("S_MUNICIPIO"));

				datContacto.setMUNICIPIO(municipio);

				// A TrPais is attached even when the join found no country; its fields are then
				// null, so getPAIS() on a read record is not null and a later update through this
				// DAO binds its null code.
				TrPais pais = new TrPais();
				pais.setCODPAIS(rs.getString("PAIS_C_PAIS"));
				pais.setDESCRIPCION(rs.getString("D_PAIS"));
				pais.setNOMBRE(rs.getString("S_PAIS"));

				datContacto.setPAIS(pais);

				datContacto.setCODTIPOVIA(rs.getString("TIVA_C_TIPO_VIA"));
				datContacto.setNOMBREVIA(rs.getString("T_NOMBRE_VIA"));

				// Numeric columns come back as BigDecimal; a NULL leaves the field unset, and
				// intValue drops any fraction, so 3.7 becomes 3.
				BigDecimal num = rs.getBigDecimal("N_NUMERO");
				if (num != null) {
					datContacto.setNUMERO(new Integer(num.intValue()));
				}
				datContacto.setLETRA(rs.getString("T_LETRA"));
				datContacto.setESCALERA(rs.getString("T_ESCALERA"));
				BigDecimal piso = rs.getBigDecimal("N_PISO");
				if (piso != null) {
					datContacto.setPISO(new Integer(piso.intValue()));
				}
				datContacto.setPUERTA(rs.getString("T_PUERTA"));
				BigDecimal cod = rs.getBigDecimal("C_POSTAL");
				if (cod != null) {
					datContacto.setCODPOSTAL(new Integer(cod.intValue()));
				}
				datContacto.setTELEFONO(rs.getString("T_TELEFONO"));
				datContacto.setTLFMOVIL(rs.getString("T_TLFMOVIL"));
				datContacto.setFAX(rs.getString("T_FAX"));
				datContacto.setEMAIL(rs.getString("T_EMAIL"));
				datContacto.setPORDEFECTO(rs.getString("PORDEFECTO"));

				lst.add(datContacto);
			}

			rs.close();
			pstmt.close();

			// Once the query succeeds, no matching rows yield a zero-length array rather than
			// null.
			arrayDat = new TrDatosContacto[lst.size()];
			arrayDat = (TrDatosContacto[]) lst.toArray(arrayDat);
		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			// Releases statement and result set on every path, including after the explicit closes
			// on the success path above.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return arrayDat;
	}

	/**
	 * Elimina un Datos de Contacto con el id indicado.
	 * 
	 * @param idDatCont
	 *            Id. Datos de Contacto
	 * @throws TrException
	 *             Cuando se ha perdido la conexi&oacute;n con la Base de Datos
	 *             o para lanzar la excepci&oacute;n de BB.DD.
	 * @return int Numero de registros borrados.
	 */
	public int eliminarDatosContacto(TpoPK idDatCont) throws TrException {

		// Deletes the row with the given key without checking references first
		// (eliminarDatosContactoSinUso adds that check) and returns the delete count, 0 when the
		// key does not exist.
		if (this.conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "eliminarDatosContacto(TpoPK)";

		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ")
					.append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDatCont : ").append(idDatCont);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		try {
			StringBuffer query = new StringBuffer(
					"DELETE FROM TR_DATOS_CONTACTO  ");
			query.append(" WHERE X_DACO = ? ");
			pstmt = TrUtil.createPreparedStatement(conn, query,
					this.log.isDebugEnabled());
			// A null idDatCont fails on this dereference inside the try and is reported as
			// TrException.
			pstmt.setBigDecimal(1, idDatCont.getPkVal());

			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			int n = pstmt.executeUpdate();

			pstmt.close();

			return n;
		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Elimina un Datos de Contacto con el id indicado si &eacute;ste no es
	 * usado por ning&uacute;n Interesado.
	 * 
	 * @param idDatoCont
	 *            Id. Datos de Contacto
	 * @throws TrException
	 *             Cuando se ha perdido la conexi&oacute;n con la Base de Datos
	 *             o para lanzar la excepci&oacute;n de BB.DD.
	 * @return int El n&uacute;mero de datos de contacto eliminados.
	 */
	public int eliminarDatosContactoSinUso(TpoPK idDatoCont)
			throws TrException {

		// Returns 0 both when the record is in use and when nothing was deleted, so the result
		// alone does not tell these cases apart.
		if (this.conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean existe = false;
		int n = 0;

		final String METHOD_NAME = "eliminarDatosContactoSinUso(TpoPK)";

		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ")
					.append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDatoCont : ").append(idDatoCont);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		try {
			// The usage check and the delete are separate calls, each preparing and running its
			// own statement on the wrapper's connection.
			existe = this.esUsadoDatosContacto(idDatoCont);
			if (!existe) {
				n = this.eliminarDatosContacto(idDatoCont);
			}
		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			// TrException from either inner call is caught here too and rethrown as a new
			// TrException with the same message.
			throw new TrException(ex.getMessage());
		}
		return n;
	}

	/**
	 * Comprueba si existe o no un Datos de Contacto para un id indicado.
	 * 
	 * @param idDatCont
	 *            id. Datos de Contacto
	 * @throws TrException
	 *             Cuando se ha perdido la conexi&oacute;n con la Base de Datos
	 *             o para lanzar la excepci&oacute;n de BB.DD.
	 * @return true si existe el datos de contacto
	 */
	public boolean existeDatoContacto(TpoPK idDatCont) throws TrException {

		// Becomes true as soon as one row with this key is found; it stays false on an empty
		// result.
		boolean existe = false;

		if (this.conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		final String METHOD_NAME = "existeDatoContacto(TpoPK)";

		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ")
					.append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDatCont : ").append(idDatCont);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		try {
			StringBuffer query = new StringBuffer(
					"SELECT X_DACO FROM TR_DATOS_CONTACTO  ");
			query.append(" WHERE X_DACO = ? ");
			pstmt = TrUtil.createPreparedStatement(conn, query,
					this.log.isDebugEnabled());
			// idDatCont must not be null; the dereference fails inside the try and comes back as
			// TrException.
			pstmt.setBigDecimal(1, idDatCont.getPkVal());

			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			rs = pstmt.executeQuery();
			if (rs.next()) {
				existe = true;
			}
			rs.close();
			pstmt.close();

		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return existe;
	}

	/**
	 * Comprueba si un Datos de Contacto est&aacute; asociado a un Interesado
	 * o a un InteresadoExpediente.
	 * 
	 * @param idDatoCont
	 *            id. Datos de Contacto
	 * @throws TrException
	 *             Cuando se ha perdido la conexi&oacute;n con la Base de Datos
	 *             o para lanzar la excepci&oacute;n de BB.DD.
	 * @return boolean true si el Datos de Contacto est&aacute; asociado a un
	 *         Interesado o a un InteresadoExpediente
	 */
	public boolean esUsadoDatosContacto(TpoPK idDatoCont) throws TrException {

		// True when the key appears in TR_INTERESADOS or in TR_INTERESADOS_EXPEDIENTE; one row
		// from the UNION is enough.
		if (this.conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean existe = false;

		final String METHOD_NAME = "esUsadoDatosContacto(TpoPK)";
		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ")
					.append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDatoCont : ").append(idDatoCont);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		try {
			StringBuffer datContUsado = new StringBuffer("SELECT DACO_X_DACO ");
			datContUsado.append(" FROM TR_INTERESADOS ");
			datContUsado.append(" WHERE DACO_X_DACO = ? ");
			datContUsado.append(" UNION ");
			datContUsado.append(" SELECT DACO_X_DACO ");
			datContUsado.append(" FROM TR_INTERESADOS_EXPEDIENTE ");
			datContUsado.append(" WHERE DACO_X_DACO = ?");

			pstmt = TrUtil.createPreparedStatement(conn, datContUsado,
					this.log.isDebugEnabled());
			// A null id binds SQL NULL, and DACO_X_DACO = NULL never matches, so a null id gives
			// false instead of an error.
			pstmt.setBigDecimal(1,
					idDatoCont != null ? idDatoCont.getPkVal() : null);
			pstmt.setBigDecimal(2,
					idDatoCont != null ? idDatoCont.getPkVal() : null);

			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			rs = pstmt.executeQuery();

			if (rs.next()) {
				existe = true;
			}
			rs.close();
			pstmt.close();

		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return existe;
	}

	/**
	 * Comprueba si un Datos de Contacto es asignado por uno o m&aacute;s
	 * Interesados distintos del indicado.
	 * 
	 * @param idDatoCont
	 *            Identificador del Datos de Contacto.
	 * @param idInte
	 *            Identificador del Interesado que se excluye.
	 * @throws TrException
	 *             Cuando se ha perdido la conexi&oacute;n con la Base de Datos
	 *             o para lanzar la excepci&oacute;n de BB.DD.
	 * @return boolean true si hay alg&uacute;n Interesado que utilice ese
	 *         Datos de Contacto.
	 */
	public boolean estaRelacionadoOtrosInteresados(TpoPK idDatoCont,
			TpoPK idInte) throws TrException {

		// Looks for references to the record from any other party: a TR_INTERESADOS row with a
		// different X_INTE, or an expediente link with a different INTE_X_INTE.
		if (this.conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean esUsado = false;
		int n = 0;

		final String METHOD_NAME = "estaRelacionadoOtrosInteresados(TpoPK, TpoPK)";
		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ")
					.append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDatoCont : ").append(idDatoCont);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		try {
			// SELECT 1 is enough because only the presence of a row is tested.
			StringBuffer datContUsado = new StringBuffer("SELECT 1 as EXISTE  ");
			datContUsado.append(" FROM TR_INTERESADOS INTE");
			datContUsado.append(" WHERE DACO_X_DACO = ? ");
			datContUsado.append(" AND X_INTE != ? ");
			datContUsado.append(" UNION");
			datContUsado.append(" SELECT 1 as EXISTE");
			datContUsado.append(" FROM TR_INTERESADOS_EXPEDIENTE IE");
			datContUsado.append(" WHERE IE.DACO_X_DACO = ? ");
			datContUsado.append(" AND INTE_X_INTE != ?");

			pstmt = TrUtil.createPreparedStatement(conn, datContUsado,
					this.log.isDebugEnabled());
			pstmt.setBigDecimal(1,
					idDatoCont != null ? idDatoCont.getPkVal() : null);
			// idInte itself must not be null. If its value is null, the != comparisons are never
			// true in SQL, so both branches return nothing and the method gives false.
			pstmt.setBigDecimal(2, idInte.getPkVal());
			pstmt.setBigDecimal(3,
					idDatoCont != null ? idDatoCont.getPkVal() : null);
			pstmt.setBigDecimal(4, idInte.getPkVal());

			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			rs = pstmt.executeQuery();

			if (rs.next()) {
				esUsado = true;
			}
			rs.close();
			pstmt.close();

		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return esUsado;

	}

	/**
	 * Comprueba si un Datos de Contacto es asignado por uno o m&aacute;s
	 * Interesados.
	 * 
	 * @param idDatoCont
	 *            Identificador del Datos de Contacto.
	 * @param idInte
	 *            Identificador del Interesado.
	 * @param idExp
	 *            Identificador del Expediente.
	 * @param idRazonInt
	 *            Identificador de la Raz&oacute;n de Inter&eacute;s.
	 * @throws TrException
	 *             Cuando se ha perdido la conexi&oacute;n con la Base de Datos
	 *             o para lanzar la excepci&oacute;n de BB.DD.
	 * @return boolean true si hay alg&uacute;n Interesado que utilice ese
	 *         Datos de Contacto.
	 */
	public boolean estaRelacionadoOtrosInteresados(TpoPK idDatoCont,
			TpoPK idInte, TpoPK idExp, TpoPK idRazonInt) throws TrException {

		// Unlike the two-argument version, the TR_INTERESADOS branch excludes nobody, so any party
		// that uses the record as its own contact, idInte included, makes the result true.
		if (this.conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = this.conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean esUsado = false;
		int n = 0;

		final String METHOD_NAME = "estaRelacionadoOtrosInteresados(TpoPK, TpoPK)";
		if (this.log.isInfoEnabled()) {
			this.log.info(new StringBuffer("Dentro del método ")
					.append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDatoCont : ").append(idDatoCont);
			this.log.info(sb.toString(), METHOD_NAME);
		}

		try {
			StringBuffer datContUsado = new StringBuffer("SELECT 1 as EXISTE  ");
			datContUsado.append(" FROM TR_INTERESADOS INTE");
			datContUsado.append(" WHERE DACO_X_DACO = ? ");
			datContUsado.append(" UNION");
			datContUsado.append(" SELECT 1 as EXISTE");
			datContUsado.append(" FROM TR_INTERESADOS_EXPEDIENTE IE");
			datContUsado.append(" WHERE IE.DACO_X_DACO = ? ");
			// An expediente link counts only if party, expediente and reason all differ from the
			// arguments; with arguments 7, 10 and 3, a link holding 5, 10 and 2 is not counted
			// because its expediente equals 10.
			datContUsado.append(" AND INTE_X_INTE != ?");
			datContUsado.append(" AND EXPE_X_EXPE != ?");
			datContUsado.append(" AND RAIN_X_RAIN != ?");

			pstmt = TrUtil.createPreparedStatement(conn, datContUsado,
					this.log.isDebugEnabled());
			pstmt.setBigDecimal(1,
					idDatoCont != null ? idDatoCont.getPkVal() : null);
			pstmt.setBigDecimal(2,
					idDatoCont != null ? idDatoCont.getPkVal() : null);
			// idInte is dereferenced without a null check, unlike the other three ids.
			pstmt.setBigDecimal(3, idInte.getPkVal());
			// A null idExp or idRazonInt binds NULL, making that != test never true, so the
			// expediente branch finds nothing and only the TR_INTERESADOS branch can return true.
			pstmt.setBigDecimal(4,
					idExp != null ? idExp.getPkVal() : null);
			pstmt.setBigDecimal(5,
					idRazonInt != null ? idRazonInt.getPkVal() : null);

			if (this.log.isDebugEnabled()) {
				this.log.debug(((LoggableStatement) pstmt).getQueryString(),
						METHOD_NAME);
			}

			rs = pstmt.executeQuery();

			if (rs.next()) {
				esUsado = true;
			}
			rs.close();
			pstmt.close();

		} catch (Exception ex) {
			if (this.log.isErrorEnabled()) {
				this.log.error(ex);
			}
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return esUsado;
	}
}
