/*
 * Reads rows of TR_MODIFICACIONES_CADUCIDADES through the Conexion given to the constructor and
 * returns them as an array of TrModificacionCadExp. The rows can be narrowed by one X_MOCA key, a
 * caller WHERE clause, or both, and ordered by a caller ORDER BY. Each row's linked caducidad and
 * user are built holding only their key or code. Failures are rethrown as TrException with the
 * original message, and the statement and result set are closed in finally.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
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
import ralreria.bd.trapi.tpo.TrCaducidadExp;
import ralreria.bd.trapi.tpo.TrModificacionCadExp;
import ralreria.bd.trapi.tpo.TrUsuario;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
* Implementa todos los accesos a la base de datos de la tabla
* TR_MODIFICACIONES_CADUCIDADES.
*/

public final class TrModificacionCadExpDAO implements Serializable {

	// Conexion
	private Conexion conexion = null;
    // Objeto Log
    private Log log=new Log(this.getClass().getName());    


    /**
    * Constructor de TrModificacionCadExpDAO
    *
    * @param _conexion la conexion
    */
    public TrModificacionCadExpDAO(Conexion _conexion) {
        // The connection may be null; the query checks it and throws TrException before use.
        this.conexion = _conexion;
	}

    /**
    * Obtiene las modificaciones de caducidad de expedientes
    *
    * @param idCadu identificador de la modificacion de caducidad
    * @param where Clausula where
    * @param orderBy Clausula orderBy
    *
    * @return Modificaciones de caducidad encontradas
    *
    * @throws TrException
    */
    public TrModificacionCadExp[] obtenerModificacionCadExp(TpoPK idCadu,
		ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {

		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexi\u00f3n");
		}

		Connection conn = this.conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";

        TrModificacionCadExp[] arrayCaduc = (TrModificacionCadExp[])null;

        // A null argument becomes an empty TpoPK so that getPkVal can be bound below. When the
        // bound value is SQL NULL, the ? IS NULL test lifts the key filter.
        if (idCadu == null) {
            idCadu = new TpoPK();
        }

		String METHOD_NAME = "obtenerModificacionCadExp(TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
            sb.append("idCadu : ");
            sb.append(idCadu);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {

			strWhere = GeneradorWhere.generarWhere(where);

            if (log.isDebugEnabled()) {
                log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)",
                                METHOD_NAME);
			}

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

            if (log.isDebugEnabled()) {
                log.debug("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
                                METHOD_NAME);
			}

            StringBuffer query = new StringBuffer();
			query.append("SELECT ");
			query.append("X_MOCA, V_TIPO, CAEX_X_CAEX, ");
			query.append("USUA_C_USUARIO, F_INICIO, F_FINAL, ");
			query.append("V_UNIDAD, N_UNIDADES ");
            query.append("FROM TR_MODIFICACIONES_CADUCIDADES ");
			query.append(strWhere);
			// Without a caller filter the key test starts the WHERE clause. Otherwise it is joined
			// with AND, and ORDER BY follows every condition.
			query.append(strWhere.equals("")? " WHERE ":" AND ");
            query.append("(X_MOCA = ? OR ? IS NULL) ");
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBigDecimal(1, idCadu.getPkVal());
			pstmt.setBigDecimal(2, idCadu.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                METHOD_NAME);
			}

			rs = pstmt.executeQuery();

			while (rs.next()) {
				TrModificacionCadExp modi = new TrModificacionCadExp();
                // The modification's own key X_MOCA is stored with setREFCADUCIDADEXP. The linked
                // TrCaducidadExp uses a setter of the same name for CAEX_X_CAEX.
                modi.setREFCADUCIDADEXP(new TpoPK(rs.getBigDecimal("X_MOCA")));
                TrCaducidadExp caducidadexp = new TrCaducidadExp();
                caducidadexp.setREFCADUCIDADEXP(new TpoPK(rs.getBigDecimal("CAEX_X_CAEX")));
                modi.setCADUCIDADEXP(caducidadexp);
                TrUsuario usuario = new TrUsuario();
                usuario.setCODUSUARIO(rs.getString("USUA_C_USUARIO"));
                modi.setUSUARIO(usuario);
                modi.setTIPO(rs.getString("V_TIPO"));
				// getTimestamp returns null for NULL dates, so either date may be null on the
				// result.
				modi.setFECHAINICIO(rs.getTimestamp("F_INICIO"));
				modi.setFECHAFINAL(rs.getTimestamp("F_FINAL"));
				modi.setUNIDAD(rs.getString("V_UNIDAD"));
				// getInt gives 0 for a NULL N_UNIDADES, so a missing count reads back as 0.
				modi.setNUMUNIDADES(new Integer(rs.getInt("N_UNIDADES")));
				lst.add(modi);
			}

			rs.close();
			pstmt.close();
            // An empty result gives a zero-length array; since failures throw, the result is never
            // null.
            arrayCaduc = new TrModificacionCadExp[lst.size()];
            arrayCaduc = (TrModificacionCadExp[])lst.toArray(arrayCaduc);

        } catch(Exception ex) {

            if (log.isErrorEnabled()) {
                log.error(ex);
			}
            throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
        return arrayCaduc;
	}

}
