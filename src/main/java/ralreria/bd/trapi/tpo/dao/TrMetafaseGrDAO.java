/*
 * Gives insert, update, delete and query access to the TR_METAFASES_GR table through the Conexion
 * passed to the constructor. Each method follows the same order: check the connection, build the
 * SQL in a StringBuffer, create the statement, bind parameters in placeholder order, execute, and
 * close. Any exception is rethrown as a TrException carrying only its message, and the statement
 * is closed again in finally. Insert takes its key from the TR_S_METG sequence and stores it on
 * the caller's object, so update and delete can later find the same row by X_METG. The query maps
 * each row back to a TrMetafaseGr whose linked objects carry only their keys.
 */
package ralreria.bd.trapi.tpo.dao;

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
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrMetafaseGr;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
* Implementa todos los accesos a la base de datos de la tabla
* TR_METAFASES_GR.
*/

public final class TrMetafaseGrDAO implements Serializable{

	// Conexion
	private Conexion conexion = null;
	// Objeto Log
	private Log log=new Log(this.getClass().getName());

	/**
	* Constructor de TrMetafaseGrDAO
	*
	* @param _conexion la conexion
	*/
	public TrMetafaseGrDAO(Conexion _conexion) {
		// The connection may be null; every method checks it first and throws TrException before
		// touching the database.
		this.conexion = _conexion;
	}

	/**
	* Inserta una Metafase Grafica
	*
	* @param metafaseGr Metafase Grafica
	*
	* @return TpoPK Clave primaria del registro insertado.
	*
	* @throws TrException Errores de base de datos
	*/
	public TpoPK insertarMetafaseGr(TrMetafaseGr metafaseGr)
	throws TrException {

		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexi\u00f3n");
		}

		Connection conn = this.conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// The key starts at 0, and 0 is what the caller receives when the insert affects no row.
		TpoPK idMeta = new TpoPK (BigDecimal.valueOf(0));

		String METHOD_NAME = "insertarMetafaseGr(TrMetafaseGr)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("metafaseGr : ");
			sb.append(metafaseGr);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {

			// The key is fetched before the INSERT so it can be bound as X_METG and handed back to
			// the caller. A sequence value is used up even if the insert later fails.
			idMeta.setPkVal(conexion.obtenerValorSecuencia("TR_S_METG"));
            if (log.isDebugEnabled()) {
                log.debug("Despu\u00e9s de ejecutar " +
                "conexion.obtenerValorSecuencia(\"TR_S_METG\")", METHOD_NAME);
				log.debug("Valor de la secuencia: " + idMeta, METHOD_NAME);
			}

            // Query a ejecutar
            StringBuffer query = new StringBuffer();
			query.append("INSERT INTO TR_METAFASES_GR ");
            query.append("(X_METG, N_XIZQ, N_YARR, ");
            query.append("N_ANCHO, N_ALTO, ");
            query.append("DDPG_X_DDPG, META_X_META,N_COLOR_FONDO,N_COLOR_TEXTO) " );
            query.append("VALUES (?,?,?,?,?,?,?,?,?)");

			// The last argument is the debug flag. When debug is on, the statement is later cast
			// to LoggableStatement to log the SQL, so a failing cast would surface as a
			// TrException.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBigDecimal(1, idMeta.getPkVal());
			pstmt.setInt(2, metafaseGr.getXIZQ());
			pstmt.setInt(3, metafaseGr.getYARR());
			pstmt.setInt(4, metafaseGr.getANCHO());
            pstmt.setInt(5, metafaseGr.getALTO());
            // Both linked objects and their keys must be present. A null here raises a
            // NullPointerException, which the catch turns into a TrException.
            pstmt.setBigDecimal(6, metafaseGr.getDEFPROCGR().getREFDEFPROCGR().getPkVal());
            pstmt.setBigDecimal(7, metafaseGr.getMETAFASE().getREFMETAFASE().getPkVal());
            // Colours are optional. A null colour is bound as SQL NULL through setBigDecimal, and
            // any other colour is bound as its long value; the query method reverses this when it
            // reads rows back.
            if (metafaseGr.getCOLORFONDO() != null) {
		        pstmt.setLong(8, metafaseGr.getCOLORFONDO().longValue());
            } else {
                pstmt.setBigDecimal(8, null);
            }
            if (metafaseGr.getCOLORTEXTO() != null) {
		        pstmt.setLong(9, metafaseGr.getCOLORTEXTO().longValue());
            } else {
                pstmt.setBigDecimal(9, null);
            }


            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                METHOD_NAME);
			}

			int n = pstmt.executeUpdate();
			// The statement is closed here on success and again by cerrarRecursos in finally,
			// which also covers the exception path.
			pstmt.close();

			if( n > 0 ) {

                if (log.isDebugEnabled()) {
                    log.debug("return " + idMeta, METHOD_NAME);
				}

				// The same TpoPK instance is stored on the argument and returned, so both refer to
				// the new key.
				metafaseGr.setREFMETAFASEGR(idMeta);
				return idMeta;

            }

			// Si no se ha insertado nada se devuelve clave primaria a 0
			idMeta.setPkVal(BigDecimal.valueOf(0));

        } catch(Exception ex) {

            if (log.isErrorEnabled()) {
                log.error(ex);
			}
            // Only the message survives; the original exception type and stack are not passed on.
            throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

        // This point is reached only when executeUpdate reported 0 rows.
        if (log.isDebugEnabled()) {
            log.debug("return "+ idMeta, METHOD_NAME);
		}

		return idMeta;
	}

	/**
	* Modifica una Metafase Grafica
	*
	* @param metafaseGr Metafase Grafica
	*
	* @return int numero de registros modificados.
	*
	* @throws TrException
	*/
	public int modificarMetafaseGr(TrMetafaseGr metafaseGr)
	throws TrException {

		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexi\u00f3n");
		}

		Connection conn = this.conexion.getConexion();

		PreparedStatement pstmt = null;

		String METHOD_NAME = "modificarMetafaseGr(TrMetafaseGr)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
			sb.append("metafaseGr : ");
			sb.append(metafaseGr);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {

            // Query a ejecutar
			StringBuffer query = new StringBuffer();
			query.append("UPDATE TR_METAFASES_GR ");
            query.append("SET N_XIZQ = ?, ");
            query.append("N_YARR = ?, ");
            query.append("N_ANCHO = ?, ");
            query.append("N_ALTO = ?, ");
            query.append("DDPG_X_DDPG = ?, ");
            query.append("META_X_META = ?, ");
            query.append("N_COLOR_FONDO = ?, ");
            query.append("N_COLOR_TEXTO = ? ");


			// The key is the ninth and last placeholder, after the eight SET values, so the binds
			// below must follow this same order.
			query.append("WHERE X_METG = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setInt(1, metafaseGr.getXIZQ());
            pstmt.setInt(2, metafaseGr.getYARR());
            pstmt.setInt(3, metafaseGr.getANCHO());
			pstmt.setInt(4, metafaseGr.getALTO());
            pstmt.setBigDecimal(5, metafaseGr.getDEFPROCGR().getREFDEFPROCGR().getPkVal());
			pstmt.setBigDecimal(6, metafaseGr.getMETAFASE().getREFMETAFASE().getPkVal());
            if (metafaseGr.getCOLORFONDO() != null) {
		        pstmt.setLong(7, metafaseGr.getCOLORFONDO().longValue());
            } else {
                pstmt.setBigDecimal(7, null);
            }
            if (metafaseGr.getCOLORTEXTO() != null) {
		        pstmt.setLong(8, metafaseGr.getCOLORTEXTO().longValue());
            } else {
                pstmt.setBigDecimal(8, null);
            }
			// The object must already hold its key, for example from insertarMetafaseGr or
			// obtenerMetafaseGr; otherwise a NullPointerException becomes a TrException.
			pstmt.setBigDecimal(9, metafaseGr.getREFMETAFASEGR().getPkVal());


            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                METHOD_NAME);
			}

			int n = pstmt.executeUpdate();
			pstmt.close();
			// Returns 0 when no row has that key, so a caller can detect a missing record.
			return n;

		} catch(Exception ex) {

            if (log.isErrorEnabled()) {
                log.error(ex);
			}
            throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
     * Elimina una Metafase grafica
     *
     * @param idMetG Id de la Metafase Grafica
	 *
	 * @return int Numero de registros eliminados.
	 *
	 * @throws TrException Errores en bd
	 */
    public int eliminarMetafaseGr(TpoPK idMetG)
		throws TrException {

		if (this.conexion == null) {
			throw new TrException("Se ha perdido la conexi\u00f3n");
		}

		Connection conn = this.conexion.getConexion();

		PreparedStatement pstmt = null;

		String METHOD_NAME = "eliminarMetafaseGr(TpoPK)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
            sb.append("idMetG : ");
            sb.append(idMetG);
			log.info(sb.toString(), METHOD_NAME);
		}

		try {

            // Query a ejecutar
			StringBuffer query = new StringBuffer();
			query.append("DELETE FROM TR_METAFASES_GR ");
			query.append("WHERE X_METG = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // idMetG must not be null; unlike the query method, this method does not replace a
            // null key.
            pstmt.setBigDecimal(1, idMetG.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                METHOD_NAME);
			}

			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;

		} catch(Exception ex) {

            if (log.isErrorEnabled()) {
                log.error(ex);
			}
            throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
    * Obtiene las metafases de un procedimiento
    *
    * @param idMetG Identificador Metafase Grafica
    * @param where Clausula where
    * @param orderBy Clausula orderBy
    *
    * @return Metafases Graficas de un procedimiento
    *
    * @throws TrException
    */
    public TrMetafaseGr[] obtenerMetafaseGr(TpoPK idMetG,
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

        TrMetafaseGr[] arrayMetaG = (TrMetafaseGr[])null;

        // A null argument is swapped for an empty TpoPK so that getPkVal can be called safely when
        // binding below.
        if (idMetG == null) {
            idMetG = new TpoPK();
        }

		String METHOD_NAME = "obtenerMetafaseGr(TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
            sb.append("idMetG : ");
            sb.append(idMetG);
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
            query.append("SELECT X_METG, N_XIZQ, ");
            query.append("N_YARR, N_ANCHO, ");
            query.append("N_ALTO, DDPG_X_DDPG, ");
            query.append("META_X_META, N_COLOR_FONDO, N_COLOR_TEXTO ");
            query.append("FROM TR_METAFASES_GR ");
			query.append(strWhere);
			// With no caller filter the key test opens the WHERE clause. Otherwise it is joined
			// with AND, which relies on the generated text already containing WHERE.
			query.append(strWhere.equals("")? " WHERE ":" AND ");
            // Both placeholders get the same key. With key 7 this reads X_METG = 7 OR 7 IS NULL
            // and matches only row 7. With a NULL key, NULL IS NULL is true, so only the caller's
            // filter restricts the rows.
            query.append("(X_METG = ? OR ? IS NULL) ");
			// The ORDER BY must come after all WHERE conditions, so it is appended last.
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBigDecimal(1, idMetG.getPkVal());
            pstmt.setBigDecimal(2, idMetG.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                METHOD_NAME);
			}

			rs = pstmt.executeQuery();

			while (rs.next()) {
				TrMetafaseGr metaG = new TrMetafaseGr();
                metaG.setREFMETAFASEGR(new TpoPK(rs.getBigDecimal("X_METG")));
                // getInt returns 0 for SQL NULL, so a NULL coordinate or size is read back as 0.
                metaG.setXIZQ(new Integer(rs.getInt("N_XIZQ")));
                metaG.setYARR(new Integer(rs.getInt("N_YARR")));
				metaG.setANCHO(new Integer(rs.getInt("N_ANCHO")));
				metaG.setALTO(new Integer(rs.getInt("N_ALTO")));
                // Colours are read as BigDecimal so that NULL stays distinguishable and the field
                // is left unset. A value such as 16777215 becomes Long 16777215 through its string
                // form, while a fractional value would fail to parse and be rethrown as
                // TrException.
                BigDecimal colorFondo = rs.getBigDecimal("N_COLOR_FONDO");
                if (colorFondo != null) {
                    metaG.setCOLORFONDO(new Long(colorFondo.toString()));
                }
                BigDecimal colorTexto = rs.getBigDecimal("N_COLOR_TEXTO");
                if (colorTexto != null) {
                    metaG.setCOLORTEXTO(new Long(colorTexto.toString()));
                }

                // The linked definition and metafase are built holding only their keys; none of
                // their other fields are loaded.
                TrDefProcedimientoGr defProcGr = new TrDefProcedimientoGr();
                defProcGr.setREFDEFPROCGR(new TpoPK(rs.getBigDecimal("DDPG_X_DDPG")));
                metaG.setDEFPROCGR(defProcGr);
                TrMetafase metaF = new TrMetafase();
                metaF.setREFMETAFASE(new TpoPK(rs.getBigDecimal("META_X_META")));
                metaG.setMETAFASE(metaF);

                lst.add(metaG);
			}

			rs.close();
			pstmt.close();
            // An empty result gives a zero-length array. Because every failure throws, the array
            // returned is never null.
            arrayMetaG = new TrMetafaseGr[lst.size()];
            arrayMetaG = (TrMetafaseGr[])lst.toArray(arrayMetaG);

        } catch(Exception ex) {

            if (log.isErrorEnabled()) {
                log.error(ex);
			}
            throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
        return arrayMetaG;
	}

}
