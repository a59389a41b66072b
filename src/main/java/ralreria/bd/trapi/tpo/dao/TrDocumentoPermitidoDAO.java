/*
 * Maintains rows of TR_DOCUMENTOS_PERMITIDOS, each linking a document type (TIDO_X_TIDO) to a
 * phase (FASE_X_FASE) with flags, an order and labels. Every method first checks the Conexion
 * given at construction and takes its JDBC Connection. It then prepares the statement through
 * TrUtil.createPreparedStatement, logs the bound SQL when debug is on, and wraps any exception in
 * a TrException. Insertion draws its key from the TR_S_DOPE sequence and writes it back onto the
 * object, and modificarDocumentoPermitido later uses that key to find the row.
 * existeDocumentoPermitido finds a key by its type and phase pair, and obtenerDocumentoPermitido
 * reads rows back with only the keys of the type and phase filled in.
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
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

public final class TrDocumentoPermitidoDAO implements Serializable {
	/** Conexion **/
	private Conexion conexion = null;

	/** Objeto Log **/
	private Log log = new Log(getClass().getName());

	/**
	 * Constructor
	 * 
	 * @param _conexion conexion
	 */
	public TrDocumentoPermitidoDAO(Conexion _conexion) {
		conexion = _conexion;
	}

	/**
	 * Inserta el tipo de documento permitido para una fase especificada.
	 * 
	 * @param docPermitido tipo de documento permitido para una fase especificada
	 * @return clave primaria del documento permitido insertado (0 si no se insertó)
	 * @throws TrException errores con la BBDD
	 */
	public TpoPK insertarDocumentoPermitido(TrDocumentoPermitido docPermitido)
									throws TrException {
		// Every method starts with this check because the constructor stores whatever Conexion it
		// receives, including null.
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmtUpd = null;
		
		// Starts at 0, so an insert that affects no rows returns key 0 rather than null.
		TpoPK idDocPer = new TpoPK(BigDecimal.valueOf(0));

		String METHOD_NAME = "insertarDocumentoPermitido(TrDocumentoPermitido)";
		if(log.isInfoEnabled()){
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("docPermitido : ").append(docPermitido);
			log.info(sb.toString(), METHOD_NAME);
		}
		try {
			// The sequence value is taken before the INSERT runs, so it is used up even if the
			// insert then affects no rows or throws.
			idDocPer.setPkVal(conexion.obtenerValorSecuencia("TR_S_DOPE"));
			if(log.isDebugEnabled()){
				log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_DOPE\")", METHOD_NAME);
				log.debug(new StringBuffer("Valor de la secuencia: ").append(idDocPer).toString(), METHOD_NAME);
			}
			
			StringBuffer queryIns = new StringBuffer("INSERT INTO TR_DOCUMENTOS_PERMITIDOS(X_DOPE, ");
			queryIns.append("L_OBLIGATORIO, L_VALIDO, N_ORDEN, TIDO_X_TIDO, "); 
			queryIns.append("FASE_X_FASE, L_INFORMAR, "); 
			queryIns.append("T_ETIQUETA, D_DESCRIPCION, T_ETIQ_LARGA ) "); 
			queryIns.append("VALUES (?,?,?,?,?,?,?,?,?,?)");
			
			pstmtUpd = TrUtil.createPreparedStatement(conn, queryIns, log.isDebugEnabled());
			pstmtUpd.setBigDecimal(1, idDocPer.getPkVal());
			// The flags go through TrUtil.comprobarNulo, with "N" for L_OBLIGATORIO and L_INFORMAR
			// and "S" for L_VALIDO. modificarDocumentoPermitido binds the same flags the same way.
			pstmtUpd.setString(2, TrUtil.comprobarNulo(docPermitido.getOBLIGATORIO(), "N")); // L_OBLIGATORIO
			pstmtUpd.setString(3, TrUtil.comprobarNulo(docPermitido.getVALIDO(), "S")); // L_VALIDO
            // A null order is bound as SQL NULL through a typed null BigDecimal; otherwise the
            // Integer is bound as an int.
            if(docPermitido.getORDEN()!=null){
				pstmtUpd.setInt(4, docPermitido.getORDEN().intValue()); // N_ORDEN				
			} else {
			    pstmtUpd.setBigDecimal(4, (BigDecimal)null);								
		    }	
			// The type and the phase must both carry their keys. A null TIPODOC or FASE throws
			// inside the try and reaches the caller as a TrException.
			pstmtUpd.setBigDecimal(5, docPermitido.getTIPODOC().getREFTIPODOC().getPkVal()); // TIDO_X_TIDO
			pstmtUpd.setBigDecimal(6, docPermitido.getFASE().getREFFASE().getPkVal()); // FASE_X_FASE
			pstmtUpd.setString(7, TrUtil.comprobarNulo(docPermitido.getINFORMAR(), "N")); // L_INFORMAR
			pstmtUpd.setString(8, docPermitido.getETIQUETA());
			pstmtUpd.setString(9, docPermitido.getDESCRIPCION());
			pstmtUpd.setString(10, docPermitido.getETIQLARGA());
			
			if(log.isDebugEnabled()){log.debug(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);}
			int n = pstmtUpd.executeUpdate(); 
			// Only when the row count is positive is the generated key copied onto docPermitido,
			// so that object can later be passed to modificarDocumentoPermitido.
			if(n>0){
				if(log.isDebugEnabled()){log.debug(new StringBuffer("return ").append(idDocPer).toString(), METHOD_NAME);}
				docPermitido.setREFDOCPER(idDocPer);
				pstmtUpd.close();
				return idDocPer;
			}
			// Reached when executeUpdate reports zero rows. The key is reset to 0, matching the
			// documented return for an insert that did not happen.
			idDocPer.setPkVal(BigDecimal.valueOf(0));
			pstmtUpd.close();
		}
		catch (Exception ex) {
			if(log.isErrorEnabled()){log.error(ex);}
			throw new TrException(ex.getMessage());
		}
		finally {
			// Closes the statement on every path, including the early return inside the try.
			RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
		}
		if(log.isDebugEnabled()){
			StringBuffer strOut = new StringBuffer("return ");
			strOut.append("idDocPer : ").append(idDocPer);
			log.debug(strOut.toString());
		}
		return idDocPer;
	}

	/**
	 * Modifica el tipo de documento permitido para una fase especificada.
	 * 
	 * @param docPermitido tipo de documento permitido para una fase especificada
	 * @return número de filas modificadas
	 * @throws TrException errores con la BBDD
	 */
	public int modificarDocumentoPermitido(TrDocumentoPermitido docPermitido)
									throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		BigDecimal tipDoc = null;

		String METHOD_NAME = "modificarDocumentoPermitido(TrDocumentoPermitido)";
		if(log.isInfoEnabled()){
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("docPermitido : ").append(docPermitido);
			log.info(sb.toString(), METHOD_NAME);
		}
		try {
			StringBuffer queryUpd = new StringBuffer("UPDATE TR_DOCUMENTOS_PERMITIDOS ");
			// Every column except X_DOPE is rewritten. N_ORDEN and the three text columns are
			// written as given, so a null on the object clears the stored value.
			queryUpd.append("SET L_OBLIGATORIO = ?, "); 
			queryUpd.append("L_VALIDO = ?, "); 
			queryUpd.append("N_ORDEN = ?, "); 
			queryUpd.append("TIDO_X_TIDO = ?, "); 
			queryUpd.append("FASE_X_FASE = ?, "); 
			queryUpd.append("L_INFORMAR = ?, "); 
			queryUpd.append("T_ETIQUETA = ?, "); 
			queryUpd.append("D_DESCRIPCION = ?, "); 
			queryUpd.append("T_ETIQ_LARGA = ? "); 
			queryUpd.append("WHERE X_DOPE = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, queryUpd, log.isDebugEnabled());
			pstmt.setString(1, TrUtil.comprobarNulo(docPermitido.getOBLIGATORIO(), "N")); // L_OBLIGATORIO
			pstmt.setString(2, TrUtil.comprobarNulo(docPermitido.getVALIDO(), "S")); // L_VALIDO
		    if(docPermitido.getORDEN()!=null){
				pstmt.setInt(3, docPermitido.getORDEN().intValue()); // N_ORDEN				
			} else {
			    pstmt.setBigDecimal(3, (BigDecimal)null);								
		    }	
			pstmt.setBigDecimal(4, docPermitido.getTIPODOC().getREFTIPODOC().getPkVal()); // TIDO_X_TIDO
			pstmt.setBigDecimal(5, docPermitido.getFASE().getREFFASE().getPkVal()); // FASE_X_FASE
			pstmt.setString(6, TrUtil.comprobarNulo(docPermitido.getINFORMAR(), "N")); // L_INFORMAR
			pstmt.setString(7, docPermitido.getETIQUETA());
			pstmt.setString(8, docPermitido.getDESCRIPCION());
			pstmt.setString(9, docPermitido.getETIQLARGA());
			// The row is chosen by REFDOCPER, so the object must already hold a key, such as one
			// set by insertarDocumentoPermitido or read by obtenerDocumentoPermitido.
			pstmt.setBigDecimal(10, docPermitido.getREFDOCPER().getPkVal());
			
			if(log.isDebugEnabled()){log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);}
			int n = pstmt.executeUpdate();
			pstmt.close();
			// A result of 0 means no row had that key, and the method does not treat this as an
			// error.
			return n;
		}
		catch (Exception ex) {
			if(log.isErrorEnabled()){log.error(ex);}
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Elimina el tipo de documento permitido para una fase especificada.
	 * 
	 * @param idDocPer Clave primaria del tipo de documento permitido
	 * @return número de filas eliminadas
	 * @throws TrException errores con la BBDD
	 */
	public int eliminarDocumentoPermitido(TpoPK idDocPer)
									throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;

		String METHOD_NAME = "eliminarDocumentoPermitido(TpoPK)";
		if(log.isInfoEnabled()){
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocPer : ").append(idDocPer);
			log.info(sb.toString(), METHOD_NAME);
		}
		try {
			StringBuffer delete = new StringBuffer("DELETE FROM TR_DOCUMENTOS_PERMITIDOS ");
			delete.append("WHERE  X_DOPE = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, delete, log.isDebugEnabled());
			// idDocPer is dereferenced directly, so a null argument ends in a TrException. A key
			// that matches no row simply returns 0.
			pstmt.setBigDecimal(1, idDocPer.getPkVal());
			
			if(log.isDebugEnabled()){log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);}
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		}
		catch (Exception ex) {
			if(log.isErrorEnabled()){log.error(ex);}
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Obtiene los tipos de documentos permitidos para una fase existente en la BBDD.
	 * 
	 * @param idDocPer Clave primaria del tipo de documento permitido
	 * @param where WHERE
	 * @param orderBy ORDER BY
	 * @return tipos de documentos permitidos para una fase existente en la BBDD
	 * @throws TrException errores con la BBDD
	 */
	public TrDocumentoPermitido[] obtenerDocumentoPermitido(TpoPK idDocPer, ClausulaWhere where,
															    ClausulaOrderBy orderBy)
									throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		
		TrDocumentoPermitido[] arrayDocPer = null;

		// A null key becomes an empty TpoPK, so the two getPkVal() calls below do not dereference
		// a null argument.
		if (idDocPer == null) idDocPer = new TpoPK();
		String METHOD_NAME = "obtenerDocumentoPermitido(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idDocPer : ").append(idDocPer);
			log.info(sb.toString(), METHOD_NAME);
		}
		try {
			strWhere = GeneradorWhere.generarWhere(where);
			if(log.isDebugEnabled()){log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);}
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if(log.isDebugEnabled()){log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);}

			StringBuffer query = new StringBuffer("SELECT TR_DOCUMENTOS_PERMITIDOS.X_DOPE, ");
			query.append("TR_DOCUMENTOS_PERMITIDOS.L_OBLIGATORIO, ");
			query.append("TR_DOCUMENTOS_PERMITIDOS.L_VALIDO, ");
			query.append("TR_DOCUMENTOS_PERMITIDOS.N_ORDEN, ");
			query.append("TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO, ");
			query.append("TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE, ");
			query.append("TR_DOCUMENTOS_PERMITIDOS.L_INFORMAR, ");
			query.append("TR_DOCUMENTOS_PERMITIDOS.T_ETIQUETA, ");
			query.append("TR_DOCUMENTOS_PERMITIDOS.D_DESCRIPCION, ");
			query.append("TR_DOCUMENTOS_PERMITIDOS.T_ETIQ_LARGA ");
			query.append("FROM TR_DOCUMENTOS_PERMITIDOS "); 
			query.append(strWhere);
			// With no caller condition, the key filter opens the WHERE clause; otherwise it is
			// ANDed after the caller's text.
			query.append(strWhere.equals("")?" WHERE ":" AND ");
			// Both placeholders get the same key. A null key makes "? IS NULL" true and leaves
			// only the caller's conditions; key 12 keeps only the row with X_DOPE = 12.
			query.append("(TR_DOCUMENTOS_PERMITIDOS.X_DOPE = ? OR ? IS NULL) ");
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idDocPer.getPkVal());
			pstmt.setBigDecimal(2, idDocPer.getPkVal());
			if(log.isDebugEnabled()){log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);}
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				TrDocumentoPermitido docPer = new TrDocumentoPermitido();
				docPer.setREFDOCPER(new TpoPK(rs.getBigDecimal("X_DOPE")));
				docPer.setOBLIGATORIO(rs.getString("L_OBLIGATORIO"));
				docPer.setVALIDO(rs.getString("L_VALIDO"));
				docPer.setETIQUETA(rs.getString("T_ETIQUETA"));
				docPer.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				docPer.setETIQLARGA(rs.getString("T_ETIQ_LARGA"));
				// N_ORDEN is read as a BigDecimal and narrowed with intValue, so 3 stays 3 and a
				// fractional value loses its fraction. A NULL leaves ORDEN unset.
				BigDecimal orden = rs.getBigDecimal("N_ORDEN");
				if (orden != null){
					docPer.setORDEN(new Integer(orden.intValue()));
				}

				// Only the foreign keys are filled in; the type and phase objects carry no other
				// columns from their own tables.
				TrTipoDocumento tipDoc = new TrTipoDocumento();
				tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("TIDO_X_TIDO")));
				docPer.setTIPODOC(tipDoc);
				
				TrFase fase = new TrFase();
				fase.setREFFASE(new TpoPK(rs.getBigDecimal("FASE_X_FASE")));
				docPer.setFASE(fase);
				
				docPer.setINFORMAR(rs.getString("L_INFORMAR"));
				
				lst.add(docPer);
			}
			rs.close();
			pstmt.close();
			
			// An empty result gives a zero-length array, not null.
			arrayDocPer = new TrDocumentoPermitido[lst.size()];
			arrayDocPer = (TrDocumentoPermitido[]) lst.toArray(arrayDocPer);
		}
		catch (Exception ex) {
			if(log.isErrorEnabled()){log.error(ex);}
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		
		return arrayDocPer;
	}

	/**
	 * Comprueba si existe tipo de documento en la BBDD.
	 * 
	 * @param docPer TrDocumentoPermitido
	 * @return clave primaria del documento permitido si existe, null en otro caso
	 * @throws TrException errores con la BBDD
	 */
	public TpoPK existeDocumentoPermitido(TrDocumentoPermitido docPer)
								throws TrException {
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TpoPK idDocPer = null;

		try {
			String METHOD_NAME = "existeDocumentoPermitido(TrDocumentoPermitido)";
			if(log.isInfoEnabled()){
				log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("docPer : ").append(docPer);
				log.info(sb.toString(), METHOD_NAME);
			}
			
			// The match uses only the type and phase pair; the flags, labels and REFDOCPER of
			// docPer are ignored.
			StringBuffer queryDoc = new StringBuffer("SELECT X_DOPE ");
			queryDoc.append("FROM TR_DOCUMENTOS_PERMITIDOS ");
			queryDoc.append("WHERE TIDO_X_TIDO = ? "); 
			queryDoc.append("AND FASE_X_FASE = ?");
			
			pstmt = TrUtil.createPreparedStatement(conn, queryDoc, log.isDebugEnabled());
			pstmt.setBigDecimal(1, docPer.getTIPODOC().getREFTIPODOC().getPkVal());
			pstmt.setBigDecimal(2, docPer.getFASE().getREFFASE().getPkVal());
			
			if(log.isDebugEnabled()){log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);}
			rs = pstmt.executeQuery();
			
			// Only the first row is read. If several rows share the pair, the key returned depends
			// on database row order, because the query has no ORDER BY.
			if (rs.next()){
				idDocPer = new TpoPK(rs.getBigDecimal("X_DOPE"));
			}
			rs.close();
			pstmt.close();
		}
		catch (Exception ex) {
			if(log.isErrorEnabled()){log.error(ex);}
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		if(log.isDebugEnabled()){
			StringBuffer strOut = new StringBuffer("return ");
			strOut.append(idDocPer);
			log.debug(strOut.toString());
		}
		// Returns null when no row matches, unlike insertarDocumentoPermitido, which signals a
		// failed insert with key 0.
		return idDocPer;
	}
}
