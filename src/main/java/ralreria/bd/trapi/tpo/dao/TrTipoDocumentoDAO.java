/*
 * Reads and writes rows of TR_TIPOS_DOCUMENTOS through JDBC, using the connection held by a
 * Conexion wrapper. Every method follows the same path: check the wrapper, build the SQL in a
 * StringBuffer, create the statement through TrUtil.createPreparedStatement, bind the values from
 * a TrTipoDocumento or a TpoPK key, execute, and close in a finally block through RecursosBDUtil.
 * Any exception is logged and rethrown as a TrException that carries only the message. Inserts
 * take the key from the TR_S_TIDO sequence, the updates and the delete return affected row counts,
 * and the two reads return arrays of TrTipoDocumento. None of the methods commits or rolls back.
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
import ralreria.bd.trapi.tpo.TrPlantilla;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Stateless apart from the wrapper and the logger, so one instance can serve repeated calls on the
 * same Conexion.
 */
public final class TrTipoDocumentoDAO implements Serializable{
	
	/**
	 * May be null; each public method tests it first and throws a TrException before touching
	 * JDBC.
	 */
	private Conexion conexion = null;
	/**
	 * Logger named after this class; every method passes its own METHOD_NAME so log lines identify
	 * the operation.
	 */
	private Log log = new Log(this.getClass().getName());
	
	/**
	 * Only stores the wrapper; a null here is not rejected until the first method call.
	 */
	public TrTipoDocumentoDAO(Conexion _conexion){
		this.conexion = _conexion;
	}
	
	/**
	 * Returns the new key on success and also stores it in tipoDoc; returns a key holding 0 when
	 * the INSERT reports no rows.
	 */
	public TpoPK insertarTipoDocumento(TrTipoDocumento tipoDoc)
		throws TrException  {
		if (this.conexion==null) throw new TrException("Se ha perdido la conexi\u00f3n");
		Connection conn = conexion.getConexion();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null; 
		
		// Starts at 0 so the fall-through return after a zero-row insert still hands back a
		// non-null key.
		TpoPK           idTipDoc 	= new TpoPK(BigDecimal.valueOf(0));
		StringBuffer 	query			= null;
		int 			ins 				= 0;
				
		final String METHOD_NAME = "insertarTipoDocumento(TrTipoDocumento)";
		if (log.isInfoEnabled()) log.info("Dentro del m\u00e9todo " + METHOD_NAME,METHOD_NAME);
		if (log.isInfoEnabled()) {
			StringBuffer sbParams = new StringBuffer("Par\u00e1metros :: ");
			sbParams.append("tipoDoc : ").append(tipoDoc);
			log.info(sbParams.toString(), METHOD_NAME);
		}
		
		try {
			// Insertar una nueva Tr_Tipo_Documento
			// Calculamos el nuevo valor de la secuencia
			idTipDoc.setPkVal(conexion.obtenerValorSecuencia("TR_S_TIDO"));
			// The sequence value is fetched before the statement is built, so it is consumed even
			// if the insert later fails.
			if (log.isDebugEnabled()) {
				log.debug("Despu\u00e9s de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TIDO\")", METHOD_NAME);
				log.debug("Valor de la secuencia: " + idTipDoc, METHOD_NAME);
			}
			// The 26 columns listed here and the 26 placeholders must stay in the same order as
			// the setter indices below; adding a column means changing all three.
			query 	= new StringBuffer("INSERT INTO TR_TIPOS_DOCUMENTOS ");
			query.append("(X_TIDO, T_ETIQUETA, C_NOMBRE, ");
			query.append("D_DESCRIPCION, V_ENT_SAL, V_INC_GEN, ");
			query.append("L_MULTIPLE, T_AUXILIAR, L_FECHA_FIRMA, ");
			query.append("STMA_X_STMA, PLAN_X_PLAN, ");
			query.append("L_INFORMAR, L_ARCHIVABLE, L_VERSIONABLE, ");
			query.append("L_REUTILIZABLE, V_MODOGEN, L_FUSIONAR_VAR, ");
			query.append("L_FIRMA_DIGI, V_TIPO_FIRMA,  ");
			query.append("B_PLANTILLA, T_FORMATO, T_NOMB_FICHERO, L_REGISTRABLE, L_NOTIFICABLE, C_NIWA, L_OBSOLETO) ");
            query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// The debug flag is passed in so that, with debug on, the statement can be cast to
			// LoggableStatement further down to print the bound query.
			pstmt = TrUtil.createPreparedStatement(conn, query, (log.isDebugEnabled()));
			
			pstmt.setBigDecimal(1, idTipDoc.getPkVal());
			pstmt.setString(2, tipoDoc.getETIQUETA());
			pstmt.setString(3, tipoDoc.getNOMBRE());
			pstmt.setString(4, tipoDoc.getDESCRIPCION());
			// Flag columns go through TrUtil.comprobarNulo paired with a fixed literal ('S', 'G',
			// 'N', 'R' or '-'); plain text columns such as label, name and description are bound
			// as given.
			pstmt.setString(5, TrUtil.comprobarNulo(tipoDoc.getENTRADASALIDA(),"S"));
			pstmt.setString(6, TrUtil.comprobarNulo(tipoDoc.getINCGEN(),"G"));
			pstmt.setString(7, TrUtil.comprobarNulo(tipoDoc.getMULTIPLE(),"N"));
			pstmt.setString(8, tipoDoc.getTEXTOAUXILIAR());
			pstmt.setString(9, TrUtil.comprobarNulo(tipoDoc.getFECHAFIRMA(),"S"));
			// No system on the object writes NULL, but a system whose getREFSTMA() returns null is
			// not guarded and ends as a TrException from the catch block.
			if (tipoDoc.getSTMA()!=null){
				pstmt.setBigDecimal(10, tipoDoc.getSTMA().getREFSTMA().getPkVal());
			} else {
				pstmt.setBigDecimal(10, null);
			}
			// Both the template object and its reference are checked, so either being absent
			// writes NULL to PLAN_X_PLAN.
			if (tipoDoc.getPLANTILLA()!=null && tipoDoc.getPLANTILLA().getREFPLANTILLA()!=null){
				pstmt.setBigDecimal(11, tipoDoc.getPLANTILLA().getREFPLANTILLA().getPkVal());
			} else {
				pstmt.setBigDecimal(11, null);
			}
			pstmt.setString(12, TrUtil.comprobarNulo(tipoDoc.getINFORMAR(),"N"));
			pstmt.setString(13, TrUtil.comprobarNulo(tipoDoc.getARCHIVABLE(),"N"));
			pstmt.setString(14, TrUtil.comprobarNulo(tipoDoc.getVERSIONABLE(),"N"));
			pstmt.setString(15, TrUtil.comprobarNulo(tipoDoc.getREUTILIZABLE(),"N"));
			pstmt.setString(16, TrUtil.comprobarNulo(tipoDoc.getMODOGEN(),"R"));
			pstmt.setString(17, TrUtil.comprobarNulo(tipoDoc.getFUSIONAR(),"N"));
			pstmt.setString(18, TrUtil.comprobarNulo(tipoDoc.getFIRMADIGI(),"N"));
			pstmt.setString(19, TrUtil.comprobarNulo(tipoDoc.getTIPOFIRMA(),"-"));
			// The template file goes in as raw bytes; a null array stores no template.
			pstmt.setBytes(20, tipoDoc.getPLANTILLAOFFICE());
			pstmt.setString(21, tipoDoc.getFORMATO());
			pstmt.setString(22, tipoDoc.getNOMBREFICHERO());
			pstmt.setString(23, TrUtil.comprobarNulo(tipoDoc.getREGISTRABLE(),"N"));
			pstmt.setString(24, TrUtil.comprobarNulo(tipoDoc.getNOTIFICABLE(),"N"));
			pstmt.setString(25, tipoDoc.getCODWANDA());
			pstmt.setString(26, TrUtil.comprobarNulo(tipoDoc.getOBSOLETO(),"N"));
			// The cast is only reached when debug is enabled, the same condition used when the
			// statement was created.
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
			
			// Closed here on success; the finally block closes it again through RecursosBDUtil.
			ins = pstmt.executeUpdate();
			pstmt.close();
			// Writing the key back lets the caller use the same object with modificarTipoDocumento
			// afterwards without reading it again.
			if (ins > 0) {
				if (log.isDebugEnabled()) log.debug("return " + idTipDoc, METHOD_NAME);
				tipoDoc.setREFTIPODOC(idTipDoc);
			    return idTipDoc;
			}
			// A zero-row insert returns key 0 so the caller can tell it apart from a real sequence
			// value.
			idTipDoc.setPkVal(BigDecimal.valueOf(0));
		}
		catch(Exception ex){
			// Every failure, including a null pointer while binding, is turned into a TrException;
			// the original exception object is only logged, not attached.
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally {
			// Runs on every path, including the early return, so the statement is never left open.
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		if (log.isDebugEnabled()) log.debug("return " + idTipDoc, METHOD_NAME);
		return idTipDoc;
	}
	
	/**
	 * Rewrites every column of the row whose X_TIDO equals the object's key and returns the JDBC
	 * update count, 0 when no row has that key.
	 */
	public int modificarTipoDocumento(TrTipoDocumento tipoDoc)
		throws TrException   {
		if (this.conexion==null) throw new TrException("Se ha perdido la conexi\u00f3n");
		Connection conn = conexion.getConexion();
		
		PreparedStatement pstmt = null;
		StringBuffer 	query			= null;
		int           mod 				= 0;

		final String METHOD_NAME = "modificarTipoDocumento(TrTipoDocumento)";
		if (log.isInfoEnabled())log.info("Dentro del m\u00e9todo " + METHOD_NAME,METHOD_NAME);
		if (log.isInfoEnabled()) {
			StringBuffer sbParams = new StringBuffer("Par\u00e1metros :: ");
			sbParams.append("tipoDoc : ").append(tipoDoc);
			log.info(sbParams.toString(), METHOD_NAME);
		}
		
		try{
			// Actualizar Tr_Tipo_Documento
			query = new StringBuffer("UPDATE TR_TIPOS_DOCUMENTOS ");
			// The SET order differs from the INSERT: L_REGISTRABLE and L_NOTIFICABLE come before
			// B_PLANTILLA, and the key is the last placeholder, so indices 19 to 26 follow this
			// order and not the insert's.
			query.append("SET T_ETIQUETA = ?, ");
			query.append("C_NOMBRE = ?, ");
			query.append("D_DESCRIPCION = ?, ");
			query.append("V_ENT_SAL = ?, ");
			query.append("V_INC_GEN = ?, ");
			query.append("L_MULTIPLE = ?, ");
			query.append("T_AUXILIAR = ?, ");
			query.append("L_FECHA_FIRMA = ?, ");
			query.append("STMA_X_STMA = ?, ");
			query.append("PLAN_X_PLAN = ?, ");
			query.append("L_INFORMAR = ?, ");
			query.append("L_ARCHIVABLE = ?, ");
			query.append("L_VERSIONABLE = ?, ");
			query.append("L_REUTILIZABLE = ?, ");
			query.append("V_MODOGEN = ?, ");
			query.append("L_FUSIONAR_VAR = ?, ");
			query.append("L_FIRMA_DIGI = ?, ");			
			query.append("V_TIPO_FIRMA = ?, "); 			
			query.append("L_REGISTRABLE = ?, L_NOTIFICABLE = ?, ");			
			query.append("B_PLANTILLA = ?, T_FORMATO = ?, T_NOMB_FICHERO = ?, C_NIWA = ?, L_OBSOLETO = ? ");
			query.append("WHERE X_TIDO = ?");
	        pstmt = TrUtil.createPreparedStatement(conn, query, (log.isDebugEnabled()));
	        
	        pstmt.setString(1, tipoDoc.getETIQUETA());
	        pstmt.setString(2, tipoDoc.getNOMBRE());
	        pstmt.setString(3, tipoDoc.getDESCRIPCION());
	        pstmt.setString(4, TrUtil.comprobarNulo(tipoDoc.getENTRADASALIDA(),"S"));
	        pstmt.setString(5, TrUtil.comprobarNulo(tipoDoc.getINCGEN(),"G"));
	        pstmt.setString(6, TrUtil.comprobarNulo(tipoDoc.getMULTIPLE(),"N"));
	        pstmt.setString(7, tipoDoc.getTEXTOAUXILIAR());
	        pstmt.setString(8, TrUtil.comprobarNulo(tipoDoc.getFECHAFIRMA(),"S"));
	        // Unlike the insert there is no NULL branch for the system, so the object must carry a
	        // TrSistema with a reference or the call fails with a TrException.
	        pstmt.setBigDecimal(9, tipoDoc.getSTMA().getREFSTMA().getPkVal());
			if (tipoDoc.getPLANTILLA()!=null && tipoDoc.getPLANTILLA().getREFPLANTILLA()!=null){
				pstmt.setBigDecimal(10, tipoDoc.getPLANTILLA().getREFPLANTILLA().getPkVal());
			} else {
				pstmt.setBigDecimal(10, null);
			}	        
	        pstmt.setString(11, TrUtil.comprobarNulo(tipoDoc.getINFORMAR(),"N"));
	        pstmt.setString(12, TrUtil.comprobarNulo(tipoDoc.getARCHIVABLE(),"N"));
	        pstmt.setString(13, TrUtil.comprobarNulo(tipoDoc.getVERSIONABLE(),"N"));
	        pstmt.setString(14, TrUtil.comprobarNulo(tipoDoc.getREUTILIZABLE(),"N"));
	        pstmt.setString(15, TrUtil.comprobarNulo(tipoDoc.getMODOGEN(),"R"));
	        pstmt.setString(16, TrUtil.comprobarNulo(tipoDoc.getFUSIONAR(),"N"));
	        pstmt.setString(17, TrUtil.comprobarNulo(tipoDoc.getFIRMADIGI(),"N"));
	        pstmt.setString(18, TrUtil.comprobarNulo(tipoDoc.getTIPOFIRMA(),"-"));	        
	        pstmt.setString(19, TrUtil.comprobarNulo(tipoDoc.getREGISTRABLE(),"N"));
	        pstmt.setString(20, TrUtil.comprobarNulo(tipoDoc.getNOTIFICABLE(),"N"));
			// B_PLANTILLA is always overwritten. A null array clears the stored template. An
			// object read by the four-argument obtenerTipoDocumento holds only the bytes of the
			// marker "S", so saving it here stores those bytes instead of the file.
			pstmt.setBytes(21, tipoDoc.getPLANTILLAOFFICE());
	        pstmt.setString(22, tipoDoc.getFORMATO());
	        pstmt.setString(23, tipoDoc.getNOMBREFICHERO());
	        pstmt.setString(24, tipoDoc.getCODWANDA());
	        pstmt.setString(25, TrUtil.comprobarNulo(tipoDoc.getOBSOLETO(),"N"));
	        // The key must already be set on the object, for example by insertarTipoDocumento or
	        // by a read.
	        pstmt.setBigDecimal(26, tipoDoc.getREFTIPODOC().getPkVal());
	        if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
			
			mod = pstmt.executeUpdate();
			pstmt.close();
		}
		catch(Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		return mod;
	}
	
	/**
	 * Deletes the row with the given key and returns the update count, so 0 means no row matched.
	 */
	public int eliminarTipoDocumento(TpoPK idTipDoc)
	throws TrException {
		if (this.conexion==null) throw new TrException("Se ha perdido la conexi\u00f3n");
		Connection conn = conexion.getConexion();
		
		PreparedStatement pstmt = null;
		StringBuffer 	query			= null;
		int 			del 				= 0;
		
		final String METHOD_NAME = "eliminarTipoDocumento(TpoPK)";
		if (log.isInfoEnabled())	log.info("Dentro del m\u00e9todo " + METHOD_NAME,METHOD_NAME);
		if (log.isInfoEnabled()) {
			StringBuffer sbParams = new StringBuffer("Par\u00e1metros :: ");
			sbParams.append("idTipDoc : ").append(idTipDoc);
			log.info(sbParams.toString(), METHOD_NAME);
		}
		
		try{
			// Eliminar una Tipo_Documento
			query = new StringBuffer("DELETE FROM TR_TIPOS_DOCUMENTOS ");
			query.append("WHERE X_TIDO = ?");
	        pstmt = TrUtil.createPreparedStatement(conn, query, (log.isDebugEnabled()));
	        
	        // A null idTipDoc fails here and is reported as a TrException.
	        pstmt.setBigDecimal(1, idTipDoc.getPkVal());
	        if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
			del = pstmt.executeUpdate();
			pstmt.close();
		}
		catch(Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
		return del;
	}
	
	/**
	 * Returns all types matching the generated WHERE and ORDER BY, narrowed to one key when
	 * idTipDoc carries a value; the full template content is loaded for each row.
	 */
	public TrTipoDocumento[] obtenerTipoDocumento(TpoPK idTipDoc, ClausulaWhere where, ClausulaOrderBy orderBy)
	throws TrException {
		if (this.conexion==null) throw new TrException("Se ha perdido la conexi\u00f3n");
		Connection conn = conexion.getConexion();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null; 
		StringBuffer 	query			= null;
		ArrayList 			lst 			= new ArrayList();
		String 				strWhere = "";
		String 				strOrderBy = "";
		
		TrTipoDocumento[] arrayTipDoc = (TrTipoDocumento[]) null; 
		
		// A null key is replaced by an empty TpoPK so the two binds below read its value instead
		// of dereferencing null.
		if (idTipDoc==null) idTipDoc=new TpoPK();
		
		final String METHOD_NAME = "obtenerTipoDocumento(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled()) log.info("Dentro del m\u00e9todo " + METHOD_NAME,METHOD_NAME);
		if (log.isInfoEnabled()) {
			StringBuffer sbParams = new StringBuffer("Par\u00e1metros :: ");
			sbParams.append("idTipDoc : ").append(idTipDoc);
			log.info(sbParams.toString(), METHOD_NAME);
		}
		
		try {
			// GeneradorWhere output is appended as-is; an empty string means no user filter.
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) log.debug("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
			// Obtener los datos de todas las Tipos Documentos
			query = new StringBuffer("SELECT X_TIDO, ");
			query.append("T_ETIQUETA, ");
			query.append("C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("V_ENT_SAL, ");
			query.append("V_INC_GEN, ");
			query.append("L_MULTIPLE, ");
			query.append("T_AUXILIAR, ");
			query.append("L_FECHA_FIRMA, ");
			query.append("STMA_X_STMA, ");
			query.append("PLAN_X_PLAN, ");
			query.append("L_INFORMAR, ");
			query.append("L_ARCHIVABLE, ");
			query.append("L_VERSIONABLE, ");
			query.append("L_REUTILIZABLE, ");
			query.append("V_MODOGEN, ");
			query.append("L_FUSIONAR_VAR, ");
			query.append("L_FIRMA_DIGI, ");			
			query.append("V_TIPO_FIRMA, L_REGISTRABLE, L_NOTIFICABLE, B_PLANTILLA, T_FORMATO, T_NOMB_FICHERO, L_OBSOLETO, C_NIWA ");
			query.append("FROM TR_TIPOS_DOCUMENTOS ");
			query.append(strWhere);
			// A non-empty generated clause is expected to start with its own WHERE, so the key
			// filter is joined with AND; otherwise this line opens the WHERE itself.
			query.append((strWhere.equals(""))?" WHERE ":" AND ");
			// The same key is bound to both placeholders. With key 7 only X_TIDO 7 passes; with a
			// null key the IS NULL test is true for every row, so the filter disappears.
			query.append("(X_TIDO = ? OR ? IS NULL) ");
			query.append(strOrderBy);
	        pstmt = TrUtil.createPreparedStatement(conn, query, (log.isDebugEnabled()));
			
			// Both binds must use the same value for the optional-filter trick above to work.
			pstmt.setBigDecimal(1, idTipDoc.getPkVal());
			pstmt.setBigDecimal(2, idTipDoc.getPkVal());
	        if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
	  		rs = pstmt.executeQuery();
			TrTipoDocumento tipDoc = null;
			// One TrTipoDocumento is built per row, reading columns by name, so the SELECT order
			// does not matter here.
			while (rs.next()) {
				tipDoc = new TrTipoDocumento();
				tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("X_TIDO")));
				tipDoc.setETIQUETA(rs.getString("T_ETIQUETA"));
				tipDoc.setNOMBRE(rs.getString("C_NOMBRE"));
				tipDoc.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				tipDoc.setENTRADASALIDA(rs.getString("V_ENT_SAL"));
				tipDoc.setINCGEN(rs.getString("V_INC_GEN"));
				tipDoc.setMULTIPLE(rs.getString("L_MULTIPLE"));
				tipDoc.setTEXTOAUXILIAR(rs.getString("T_AUXILIAR"));
				tipDoc.setFECHAFIRMA(rs.getString("L_FECHA_FIRMA"));
				// A TrSistema and a TrPlantilla are always attached, even when the foreign key
				// columns are NULL, so getSTMA() and getPLANTILLA() are non-null on results and
				// the NULL ends up inside the TpoPK.
				TrSistema stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				tipDoc.setSTMA(stma);
				TrPlantilla plant = new TrPlantilla();
				plant.setREFPLANTILLA(new TpoPK(rs.getBigDecimal("PLAN_X_PLAN")));
				tipDoc.setPLANTILLA(plant);
				tipDoc.setINFORMAR(rs.getString("L_INFORMAR"));
				tipDoc.setARCHIVABLE(rs.getString("L_ARCHIVABLE"));
				tipDoc.setVERSIONABLE(rs.getString("L_VERSIONABLE"));
				tipDoc.setREUTILIZABLE(rs.getString("L_REUTILIZABLE"));
				tipDoc.setMODOGEN(rs.getString("V_MODOGEN"));
				tipDoc.setFUSIONAR(rs.getString("L_FUSIONAR_VAR"));
				tipDoc.setFIRMADIGI(rs.getString("L_FIRMA_DIGI"));
				tipDoc.setTIPOFIRMA(rs.getString("V_TIPO_FIRMA"));
				tipDoc.setREGISTRABLE(rs.getString("L_REGISTRABLE"));
				tipDoc.setNOTIFICABLE(rs.getString("L_NOTIFICABLE"));				
				// Reads the whole BLOB stream into a byte array for every row, which makes this
				// read heavier than the four-argument one.
				tipDoc.setPLANTILLAOFFICE(TrUtil.InputStreamToByte(rs.getBinaryStream("B_PLANTILLA")));
				tipDoc.setFORMATO(rs.getString("T_FORMATO"));
				tipDoc.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));				
				tipDoc.setOBSOLETO(rs.getString("L_OBSOLETO"));				
				tipDoc.setCODWANDA(rs.getString("C_NIWA"));				
				lst.add(tipDoc);
				tipDoc = null;
			}
			// Closed explicitly on success; the finally block repeats the close for the exception
			// path.
			rs.close();
			pstmt.close();
			
			// An empty result gives a zero-length array, never null.
			arrayTipDoc = new TrTipoDocumento[lst.size()];
			arrayTipDoc = (TrTipoDocumento[]) lst.toArray(arrayTipDoc);
			return arrayTipDoc;
		}
		catch(Exception ex) { 
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
	/**
	 * Obtiene un array de documentos que pueden ser generados en una Evolutivo a partir del idDDP de un DDP de dicho evolutivo
	 */
	public TrTipoDocumento[] obtenerTipoDocumento(TpoPK idTipDoc, TpoPK idDDP, ClausulaWhere where, ClausulaOrderBy orderBy)
	throws TrException {
		// Joins the types with TR_DOCPER_X_TIPOS_EVOL and TR_DOCUMENTOS_PERMITIDOS, filtered
		// optionally by type key and by TIEV_X_TIEV, and returns only a marker for the template
		// instead of its bytes.
		if (this.conexion==null)
			throw new TrException("Se ha perdido la conexi\u00f3n");
		Connection conn = conexion.getConexion();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer query = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";

		TrTipoDocumento[] arrayTipDoc = (TrTipoDocumento[]) null;

		final String METHOD_NAME = "obtenerTipoDocumento(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
		if (log.isInfoEnabled()) {
			log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
		}
		if (log.isInfoEnabled()) {
			StringBuffer sbParams = new StringBuffer("Par\u00e1metros :: ");
			sbParams.append("idTipDoc : ").append(idTipDoc);
			log.info(sbParams.toString(), METHOD_NAME);
		}

		try {
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) {
				log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) {
				log.debug("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
			}
			// Obtener los datos de todas las Tipos Documentos
			query = new StringBuffer("SELECT DISTINCT");
			// Column names are qualified with the table because three tables are in the FROM
			// clause. The DISTINCT removes duplicates that the joins can produce for the same
			// type.
			query.append(" TR_TIPOS_DOCUMENTOS.X_TIDO");
			query.append(",TR_TIPOS_DOCUMENTOS.T_ETIQUETA");
			query.append(",TR_TIPOS_DOCUMENTOS.C_NOMBRE");
			query.append(",TR_TIPOS_DOCUMENTOS.D_DESCRIPCION");
			query.append(",TR_TIPOS_DOCUMENTOS.V_ENT_SAL");
			query.append(",TR_TIPOS_DOCUMENTOS.V_INC_GEN");
			query.append(",TR_TIPOS_DOCUMENTOS.L_MULTIPLE");
			query.append(",TR_TIPOS_DOCUMENTOS.T_AUXILIAR");
			query.append(",TR_TIPOS_DOCUMENTOS.L_FECHA_FIRMA");
			query.append(",TR_TIPOS_DOCUMENTOS.STMA_X_STMA");
			query.append(",TR_TIPOS_DOCUMENTOS.PLAN_X_PLAN");
			query.append(",TR_TIPOS_DOCUMENTOS.L_INFORMAR");
			query.append(",TR_TIPOS_DOCUMENTOS.L_ARCHIVABLE");
			query.append(",TR_TIPOS_DOCUMENTOS.L_VERSIONABLE");
			query.append(",TR_TIPOS_DOCUMENTOS.L_REUTILIZABLE");
			query.append(",TR_TIPOS_DOCUMENTOS.V_MODOGEN");
			query.append(",TR_TIPOS_DOCUMENTOS.L_FUSIONAR_VAR");
			query.append(",TR_TIPOS_DOCUMENTOS.L_FIRMA_DIGI");
			query.append(",TR_TIPOS_DOCUMENTOS.V_TIPO_FIRMA");
			query.append(",TR_TIPOS_DOCUMENTOS.L_REGISTRABLE");
			query.append(",TR_TIPOS_DOCUMENTOS.L_NOTIFICABLE");
			// The BLOB is replaced by 'S' or 'N', so the template content is never transferred by
			// this query.
			query.append(",CASE WHEN TR_TIPOS_DOCUMENTOS.B_PLANTILLA IS NOT NULL THEN 'S' ELSE 'N' END as PLANTILLA");
			query.append(",TR_TIPOS_DOCUMENTOS.T_FORMATO");
			query.append(",TR_TIPOS_DOCUMENTOS.T_NOMB_FICHERO");
			query.append(",TR_TIPOS_DOCUMENTOS.L_OBSOLETO");
			query.append(",TR_TIPOS_DOCUMENTOS.C_NIWA");            
			// The tables are listed comma-separated and joined by the conditions appended after
			// the WHERE/AND below, so removing those conditions would produce a cross product.
			query.append(" FROM TR_DOCPER_X_TIPOS_EVOL");
			query.append(",TR_TIPOS_DOCUMENTOS");
			query.append(",TR_DOCUMENTOS_PERMITIDOS");
			query.append(strWhere);
			// Same rule as the other read: a non-empty generated clause must begin with WHERE, and
			// the join conditions are attached with AND.
			query.append((strWhere.equals("")) ? " WHERE " : " AND ");
			// Relates the evolution entries to permitted documents by phase and type, and to the
			// type table by type key.
			query.append(" TR_DOCPER_X_TIPOS_EVOL.DOPE_X_FASE = TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE");
			query.append(" AND TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO = TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO");
			query.append(" AND TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO = TR_TIPOS_DOCUMENTOS.X_TIDO");
			// Each filter is appended only when its argument is non-null, so the number of
			// placeholders is 0, 1 or 2.
			if (idTipDoc != null)
				query.append(" AND TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO = ?");
			if (idDDP != null)
				query.append(" AND TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ?");
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, (log.isDebugEnabled()));

			// The running index keeps binds aligned with whichever placeholders were appended.
			// With idTipDoc null and idDDP 5, there is one placeholder and index 1 receives 5.
			int i = 1;
			if (idTipDoc != null)
				pstmt.setBigDecimal(i++, idTipDoc.getPkVal());
			if (idDDP != null)
				pstmt.setBigDecimal(i++, idDDP.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			rs = pstmt.executeQuery();
			TrTipoDocumento tipDoc = null;
			// The row mapping mirrors the three-argument read except for the template.
			while (rs.next()) {
				tipDoc = new TrTipoDocumento();
				tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("X_TIDO")));
				tipDoc.setETIQUETA(rs.getString("T_ETIQUETA"));
				tipDoc.setNOMBRE(rs.getString("C_NOMBRE"));
				tipDoc.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				tipDoc.setENTRADASALIDA(rs.getString("V_ENT_SAL"));
				tipDoc.setINCGEN(rs.getString("V_INC_GEN"));
				tipDoc.setMULTIPLE(rs.getString("L_MULTIPLE"));
				tipDoc.setTEXTOAUXILIAR(rs.getString("T_AUXILIAR"));
				tipDoc.setFECHAFIRMA(rs.getString("L_FECHA_FIRMA"));
				TrSistema stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				tipDoc.setSTMA(stma);
				TrPlantilla plant = new TrPlantilla();
				plant.setREFPLANTILLA(new TpoPK(rs.getBigDecimal("PLAN_X_PLAN")));
				tipDoc.setPLANTILLA(plant);
				tipDoc.setINFORMAR(rs.getString("L_INFORMAR"));
				tipDoc.setARCHIVABLE(rs.getString("L_ARCHIVABLE"));
				tipDoc.setVERSIONABLE(rs.getString("L_VERSIONABLE"));
				tipDoc.setREUTILIZABLE(rs.getString("L_REUTILIZABLE"));
				tipDoc.setMODOGEN(rs.getString("V_MODOGEN"));
				tipDoc.setFUSIONAR(rs.getString("L_FUSIONAR_VAR"));
				tipDoc.setFIRMADIGI(rs.getString("L_FIRMA_DIGI"));
				tipDoc.setTIPOFIRMA(rs.getString("V_TIPO_FIRMA"));
				tipDoc.setREGISTRABLE(rs.getString("L_REGISTRABLE"));
				tipDoc.setNOTIFICABLE(rs.getString("L_NOTIFICABLE"));
				// Solo se indica si existe plantilla, sin cargar su contenido
				String p = rs.getString("PLANTILLA");
				// A non-null PLANTILLAOFFICE here means only that a template exists; it holds the
				// bytes of "S". With 'N' the field is left unset.
				if (p != null && p.equals("S"))
					tipDoc.setPLANTILLAOFFICE(p.getBytes());
				tipDoc.setFORMATO(rs.getString("T_FORMATO"));
				tipDoc.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
				tipDoc.setOBSOLETO(rs.getString("L_OBSOLETO"));
				tipDoc.setCODWANDA(rs.getString("C_NIWA"));
				lst.add(tipDoc);
				tipDoc = null;
			}
			rs.close();
			pstmt.close();

			// A zero-length array is returned when the joins match nothing.
			arrayTipDoc = new TrTipoDocumento[lst.size()];
			arrayTipDoc = (TrTipoDocumento[]) lst.toArray(arrayTipDoc);
			return arrayTipDoc;
		} catch (Exception ex) {
			if (log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
    
     /**
      * Updates only C_NIWA for one key and returns the update count; codWanda is bound as given,
      * so null clears the column.
      */
     public int actualizarCodWandaTipoDocumento(TpoPK idTipoDoc, String codWanda) throws TrException {
        if (conexion == null) throw new TrException("Se ha perdido la conexión");
        
        Connection conn = conexion.getConexion();

        PreparedStatement pstmt = null;
        StringBuffer query = null;

        int mod = 0;

        final String METHOD_NAME = "actualizarCodWandaTipoDocumento(TpoPK, String)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        }
        if (log.isInfoEnabled()) {
            StringBuffer sbParams = new StringBuffer("Parámetros :: ");
            sbParams.append("idTipoDoc : ").append(idTipoDoc);
            // Name and value are appended without a separator between the two parameters.
            sbParams.append("codWanda : ").append(codWanda);
            log.info(sbParams.toString(), METHOD_NAME);
        }

        try {
            // Actualizar Tr_Tipos_Documentos
            query = new StringBuffer("UPDATE TR_TIPOS_DOCUMENTOS ");
            query.append("SET  ");
            query.append("C_NIWA = ? ");
            query.append("WHERE X_TIDO = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query, (log.isDebugEnabled()));

            pstmt.setString(1, codWanda);
            // A null idTipoDoc fails here and surfaces as a TrException.
            pstmt.setBigDecimal(2, idTipoDoc.getPkVal());
            if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
            
            mod = pstmt.executeUpdate();
            pstmt.close();
        } catch (Exception ex) {
            if (log.isErrorEnabled()){ log.error(ex); }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        return mod;
     }
    
    /**
     * Updates only L_OBSOLETO for one key and returns the update count. Unlike the insert and the
     * full update, no 'N' default is applied, so the value is written exactly as passed.
     */
    public int actualizarObsoletoTipoDocumento(TpoPK idTipoDoc, String obsoleto) throws TrException {
        if (conexion == null) throw new TrException("Se ha perdido la conexión");

        Connection conn = conexion.getConexion();

        PreparedStatement pstmt = null;
        StringBuffer query = null;

        int mod = 0;

        final String METHOD_NAME = "actualizarObsoletoTipoDocumento(idTipoCont, String)";
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        }
        if (log.isInfoEnabled()) {
            StringBuffer sbParams = new StringBuffer("Parámetros :: ");
            sbParams.append("idTipoDoc : ").append(idTipoDoc);
            sbParams.append("obsoleto : ").append(obsoleto);
            log.info(sbParams.toString(), METHOD_NAME);
        }

        try {
            // Actualizar Tr_Tipos_Documentos
            query = new StringBuffer("UPDATE TR_TIPOS_DOCUMENTOS ");
            query.append("SET  ");
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE X_TIDO = ?");
            pstmt = TrUtil.createPreparedStatement(conn, query, (log.isDebugEnabled()));

            // Whatever string the caller supplies is stored; the method does not check it.
            pstmt.setString(1, obsoleto);
            pstmt.setBigDecimal(2, idTipoDoc.getPkVal());
            if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
            
            mod = pstmt.executeUpdate();
            pstmt.close();
        } catch (Exception ex) {
            if (log.isErrorEnabled()){ log.error(ex); }
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        // Returns 0 when no row has the key, so callers must test the count to detect a missing
        // type.
        return mod;
    }
}
