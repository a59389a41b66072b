/*
 * Reads delegated documents from TR_DOCUMENTOS_DELEGADOS, combining a caller's where clause with
 * an optional filter on the X_DODE key, and returns an array of objects that carry only the
 * document-type key. Errors of any kind are logged and rethrown as TrException with the original
 * message.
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
import ralreria.bd.trapi.tpo.TrDocumentoDelegado;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Accesos a la tabla TR_DOCUMENTOS_DELEGADOS (documentos delegados de un tipo de documento).
 */
public final class TrDocumentoDelegadoDAO implements Serializable {

	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());

	public TrDocumentoDelegadoDAO(Conexion _conexion) {
		this.conexion = _conexion;
	}

	/**
	 * Obtiene los documentos delegados que cumplen where; con idDocDel nulo no se filtra por clave.
	 */
	public TrDocumentoDelegado[] obtenerDocumentoDelegado(TpoPK idDocDel, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		// An empty TpoPK takes the place of null so the key can be bound below without a check.
		if (idDocDel == null)
			idDocDel = new TpoPK();
		final String METHOD_NAME = "obtenerDocumentoDelegado(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled())
			log.info("Dentro del método " + METHOD_NAME + " :: idDocDel : " + idDocDel, METHOD_NAME);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ArrayList listaParametros = new ArrayList();
			String strWhere = GeneradorWhere.generarWhere(where, listaParametros);
			// Only TIDO_X_TIDO is selected; X_DODE is used to filter but is not read back, so the
			// results do not carry their own key.
			StringBuffer query = new StringBuffer("SELECT TIDO_X_TIDO FROM TR_DOCUMENTOS_DELEGADOS");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Bound twice with the same value: SQL NULL makes the second test true and lets every
			// row through, while any other value keeps only that X_DODE.
			query.append("(X_DODE = ? OR ? IS NULL)");
			query.append(GeneradorOrderBy.generarOrderBy(orderBy));

			pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
			// The key markers follow the where parameters in the text, so they are bound starting
			// at the index this call returns.
			int indice = GeneradorWhere.establecerParametrosWhere(pstmt, 1, listaParametros);
			pstmt.setBigDecimal(indice++, idDocDel.getPkVal());
			pstmt.setBigDecimal(indice, idDocDel.getPkVal());
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();
			ArrayList lst = new ArrayList();
			while (rs.next()) {
				TrDocumentoDelegado docDel = new TrDocumentoDelegado();
				docDel.setREFTIPODOC(new TpoPK(rs.getBigDecimal("TIDO_X_TIDO")));
				lst.add(docDel);
			}
			rs.close();
			pstmt.close();
			return (TrDocumentoDelegado[]) lst.toArray(new TrDocumentoDelegado[lst.size()]);
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
