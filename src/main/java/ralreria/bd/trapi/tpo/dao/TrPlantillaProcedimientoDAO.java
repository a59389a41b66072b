/*
 * Inserts, updates, deletes and reads procedure templates in TR_PLANTILLAS_PROCEDIMIENTO; each
 * template is a named file stored as bytes in B_FICHERO together with its definition key, name,
 * description, file name and format. Every method checks the connection, builds and logs a
 * prepared statement, and turns any failure into TrException after logging it. Inserts draw their
 * key from a sequence and write it back into the object; updates and reads work on one key, while
 * deletion works on all templates of a definition. Reads load each file fully into memory.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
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
import ralreria.bd.trapi.tpo.TrPlantillaProcedimiento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Accesos a la tabla TR_PLANTILLAS_PROCEDIMIENTO (plantillas de una definición de procedimiento).
 */
public final class TrPlantillaProcedimientoDAO implements Serializable {

	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());

	public TrPlantillaProcedimientoDAO(Conexion _conexion) {
		this.conexion = _conexion;
	}

	/**
	 * Inserta la plantilla con clave de TR_S_PLPR, que también se guarda en el objeto.
	 */
	public TpoPK insertarPlantillaProcedimiento(TrPlantillaProcedimiento plantilla) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		final String METHOD_NAME = "insertarPlantillaProcedimiento(TrPlantillaProcedimiento)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME + " :: plantilla : " + plantilla, METHOD_NAME);
		PreparedStatement pstmt = null;
		try {
			// The sequence value is fetched first so it can be bound as X_PLPR and returned.
			TpoPK idPlantilla = new TpoPK(conexion.obtenerValorSecuencia("TR_S_PLPR"));
			StringBuffer query = new StringBuffer("INSERT INTO TR_PLANTILLAS_PROCEDIMIENTO (X_PLPR, TIEV_X_TIEV, T_NOMBRE, ");
			query.append("T_DESCRIPCION, T_NOMB_FICHERO, T_FORMATO, B_FICHERO) VALUES (?,?,?,?,?,?,?)");
			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idPlantilla.getPkVal());
			// Requires REFDEFPROC to be set; a null key throws NullPointerException, which is
			// reported as TrException.
			pstmt.setBigDecimal(2, plantilla.getREFDEFPROC().getPkVal());
			pstmt.setString(3, plantilla.getNOMBRE());
			pstmt.setString(4, plantilla.getDESCRIPCION());
			pstmt.setString(5, plantilla.getNOMBREFICHERO());
			pstmt.setString(6, plantilla.getFORMATO());
			// The whole file is sent as one byte array, so its size is bounded by memory.
			pstmt.setBytes(7, plantilla.getFICHERO());
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			pstmt.executeUpdate();
			pstmt.close();
			// Written back only after the INSERT succeeds; on failure the object's key is
			// untouched.
			plantilla.setREFPLANTPROC(idPlantilla);
			return idPlantilla;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			// A second close on success is harmless under JDBC; here it covers the paths where an
			// exception skipped the close above.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Modifica la plantilla de clave REFPLANTPROC, fichero incluido. Devuelve el número de filas cambiadas.
	 */
	public int modificarPlantillaProcedimiento(TrPlantillaProcedimiento plantilla) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		final String METHOD_NAME = "modificarPlantillaProcedimiento(TrPlantillaProcedimiento)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME + " :: plantilla : " + plantilla, METHOD_NAME);
		PreparedStatement pstmt = null;
		try {
			StringBuffer query = new StringBuffer("UPDATE TR_PLANTILLAS_PROCEDIMIENTO SET TIEV_X_TIEV = ?, T_NOMBRE = ?, ");
			// Every column, the file included, is rewritten from the object's current values, not
			// only the ones that changed.
			query.append("T_DESCRIPCION = ?, T_NOMB_FICHERO = ?, T_FORMATO = ?, B_FICHERO = ? WHERE X_PLPR = ?");
			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, plantilla.getREFDEFPROC().getPkVal());
			pstmt.setString(2, plantilla.getNOMBRE());
			pstmt.setString(3, plantilla.getDESCRIPCION());
			pstmt.setString(4, plantilla.getNOMBREFICHERO());
			pstmt.setString(5, plantilla.getFORMATO());
			pstmt.setBytes(6, plantilla.getFICHERO());
			// The key is bound last because X_PLPR is the last marker, after the six SET values.
			pstmt.setBigDecimal(7, plantilla.getREFPLANTPROC().getPkVal());
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			// 0 means no template has that key; nothing else signals a missing row.
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Elimina todas las plantillas de la definición de procedimiento idDefProc.
	 */
	public int eliminarPlantillasProcedimiento(TpoPK idDefProc) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		final String METHOD_NAME = "eliminarPlantillasProcedimiento(TpoPK)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME + " :: idDefProc : " + idDefProc, METHOD_NAME);
		PreparedStatement pstmt = null;
		try {
			// Removes by definition key, so one call deletes every template of that definition;
			// the returned count is 0 when there were none.
			StringBuffer query = new StringBuffer("DELETE FROM TR_PLANTILLAS_PROCEDIMIENTO WHERE TIEV_X_TIEV = ?");
			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			// idDefProc must not be null: getPkVal on null throws, and that becomes TrException.
			pstmt.setBigDecimal(1, idDefProc.getPkVal());
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Obtiene las plantillas, con su fichero, que cumplen where; con idPlantilla nulo no se filtra por clave.
	 */
	public TrPlantillaProcedimiento[] obtenerPlantillaProcedimiento(TpoPK idPlantilla, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		// An empty TpoPK replaces null so that getPkVal can be called below.
		if (idPlantilla == null)
			idPlantilla = new TpoPK();
		final String METHOD_NAME = "obtenerPlantillaProcedimiento(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME + " :: idPlantilla : " + idPlantilla, METHOD_NAME);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ArrayList listaParametros = new ArrayList();
			String strWhere = GeneradorWhere.generarWhere(where, listaParametros);
			StringBuffer query = new StringBuffer("SELECT X_PLPR, TIEV_X_TIEV, T_NOMBRE, T_DESCRIPCION, T_NOMB_FICHERO, ");
			query.append("T_FORMATO, B_FICHERO FROM TR_PLANTILLAS_PROCEDIMIENTO");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// One value is bound twice: SQL NULL makes ? IS NULL true so no row is dropped by key,
			// and any other value keeps only that X_PLPR.
			query.append("(X_PLPR = ? OR ? IS NULL)");
			query.append(GeneradorOrderBy.generarOrderBy(orderBy));

			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			// The key markers come after the where parameters in the text, so they start at the
			// index this call returns: if it returns 2, the key takes 2 and 3.
			int indice = GeneradorWhere.establecerParametrosWhere(pstmt, 1, listaParametros);
			pstmt.setBigDecimal(indice++, idPlantilla.getPkVal());
			pstmt.setBigDecimal(indice, idPlantilla.getPkVal());
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();
			ArrayList lst = new ArrayList();
			while (rs.next()) {
				TrPlantillaProcedimiento plantilla = new TrPlantillaProcedimiento();
				plantilla.setREFPLANTPROC(new TpoPK(rs.getBigDecimal("X_PLPR")));
				plantilla.setREFDEFPROC(new TpoPK(rs.getBigDecimal("TIEV_X_TIEV")));
				plantilla.setNOMBRE(rs.getString("T_NOMBRE"));
				plantilla.setDESCRIPCION(rs.getString("T_DESCRIPCION"));
				plantilla.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
				plantilla.setFORMATO(rs.getString("T_FORMATO"));
				// JDBC closes a column stream at the next getter call, so the file is read into
				// bytes at once; every row's file then stays in memory until the array is
				// returned.
				plantilla.setFICHERO(TrUtil.InputStreamToByte(rs.getBinaryStream("B_FICHERO")));
				lst.add(plantilla);
			}
			rs.close();
			pstmt.close();
			// An empty result gives an empty array, not null.
			return (TrPlantillaProcedimiento[]) lst.toArray(new TrPlantillaProcedimiento[lst.size()]);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
