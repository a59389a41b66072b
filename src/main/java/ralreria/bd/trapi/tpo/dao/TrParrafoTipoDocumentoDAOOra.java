/*
 * Persists paragraph definitions that belong to document types in table TR_PARRAFOS_TIPDOCS, using
 * the Conexion held by the parent DAO. Insert and update write every column except the paragraph
 * text in one statement, setting B_PARRAFO to EMPTY_CLOB(). They then select that column back by
 * X_PATI and stream the text into the returned Clob through TrUtil.stringToClob, with both steps
 * on the same connection. The query method reverses this: it reads each row, its text through
 * TrUtil.ClobToString and its image bytes into TrParrafoTipoDocumento objects. Each of the three
 * data methods first checks that the connection is present and rewraps any failure as a
 * TrException that carries only the original message.
 */
package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Clob;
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
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.TrUtil;

public final class TrParrafoTipoDocumentoDAOOra
	extends TrParrafoTipoDocumentoDAO
		implements Serializable {
	
	/**
	 * Logger named after the runtime class and created per instance in the constructor; every
	 * method guards its messages with level checks, so the parameter strings are built only when
	 * that level is enabled.
	 */
	private Log log;

/**
 * The connection wrapper goes to the parent constructor; the methods read it back through the
 * inherited conexion field and refuse to run when that field is null.
 */
public TrParrafoTipoDocumentoDAOOra(Conexion _conexion){
	super(_conexion);
	log = new Log(this.getClass().getName());
}

/**
 * Inserts a new paragraph with a key drawn from sequence TR_S_PATI and returns that key, also
 * storing it in the argument; when the insert reports zero rows it returns a key of 0 instead and
 * leaves the argument's key untouched.
 */
public TpoPK insertarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc)
				throws TrException {

	if ( conexion == null ){
		throw new TrException ("Se ha perdido la conexi\u00f3n");
	}
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	// Starts at 0; the sequence value overwrites it before any SQL runs, and it is set back to 0
	// only on the zero-row path.
	TpoPK idParr=new TpoPK(BigDecimal.valueOf(0));
	
	PreparedStatement pstmtClob = null;
	ResultSet rsClob = null;
	final String METHOD_NAME = "insertarParrafoTipoDocumento(TrParrafoTipoDocumento)";
	if (log.isInfoEnabled()) {
		log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
		StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
		sb.append("parrafoTipoDoc : ").append(parrafoTipoDoc);
		log.info(sb.toString(), METHOD_NAME);
	}

	try{

		// The key is fetched before the INSERT so the same value can both fill X_PATI and locate
		// the row again for the CLOB write.
		idParr.setPkVal (conexion.obtenerValorSecuencia("TR_S_PATI"));
		if (log.isDebugEnabled()){
			log.debug("Despu\u00e9s de ejecutar conexion.obtenerValorSecuencia(\"TR_S_PATI\")", METHOD_NAME);
			log.debug("Valor de la secuencia: " + idParr, METHOD_NAME);
		}

		// El CLOB se inserta vacío y se rellena después con el texto del párrafo
		StringBuffer query = new StringBuffer("INSERT INTO TR_PARRAFOS_TIPDOCS (X_PATI, ");
		query.append("B_PARRAFO, N_ORDEN, T_ETIQUETA, V_ALINEACION, ");
		query.append("L_EDITABLE, V_ESTILO, V_ESTILO_ETIQ, ");
		query.append("TIDO_X_TIDO, TIPA_X_TIPA, L_FUSIONAR_VAR, B_IMAGEN, ");
		query.append("T_FORMATO, T_NOMB_FICHERO) ");
		query.append("VALUES (?,EMPTY_CLOB(),?,?,?,?,?,?,?,?,?,?,?,?)");
		if (log.isDebugEnabled()){
			log.debug(query.toString(), METHOD_NAME);
		}

		pstmt = conn.prepareStatement(query.toString());
		pstmt.setBigDecimal(1,idParr.getPkVal());
		// A null order is bound as SQL NULL through setBigDecimal; otherwise the Integer is bound
		// as an int.
		if (parrafoTipoDoc.getORDEN() != null)
			pstmt.setInt(2,parrafoTipoDoc.getORDEN().intValue());
		else
			pstmt.setBigDecimal(2,null);
		pstmt.setString(3,parrafoTipoDoc.getETIQUETA());
		// Optional text fields pass through TrUtil.comprobarNulo along with a fallback value: J
		// for alignment, S for editable, NORMAL for both styles and N for variable merging; the
		// update uses the same fallbacks.
		pstmt.setString(4,TrUtil.comprobarNulo(parrafoTipoDoc.getALINEACION(),"J"));
		pstmt.setString(5,TrUtil.comprobarNulo(parrafoTipoDoc.getEDITABLE(),"S"));
		pstmt.setString(6,TrUtil.comprobarNulo(parrafoTipoDoc.getESTILO(),"NORMAL"));
		pstmt.setString(7,TrUtil.comprobarNulo(parrafoTipoDoc.getESTILOETIQ(),"NORMAL"));
		// The document type, the paragraph type and their reference keys must all be set, because
		// this getter chain is dereferenced without checks; a null anywhere raises an exception
		// that the catch turns into TrException.
		pstmt.setBigDecimal(8,parrafoTipoDoc.getTIPODOC().getREFTIPODOC().getPkVal());
		pstmt.setBigDecimal(9,parrafoTipoDoc.getTIPOPARR().getREFTIPOPARR().getPkVal());
		pstmt.setString(10,TrUtil.comprobarNulo(parrafoTipoDoc.getFUSIONAR(),"N"));
		pstmt.setBytes(11,parrafoTipoDoc.getIMAGEN());
		pstmt.setString(12,parrafoTipoDoc.getFORMATO());
		pstmt.setString(13,parrafoTipoDoc.getNOMBREFICHERO());
		if (log.isDebugEnabled()){
			StringBuffer paramQuery = new StringBuffer("Par\u00e1metros consulta :: ");
			paramQuery.append("1 : ").append(idParr.getPkVal());
			paramQuery.append(" 2 : ").append(parrafoTipoDoc.getPARRAFO());
			paramQuery.append(" 3 : ").append(parrafoTipoDoc.getORDEN());
			paramQuery.append(" 4 : ").append(parrafoTipoDoc.getETIQUETA());
			paramQuery.append(" 5 : ").append(parrafoTipoDoc.getALINEACION());
			paramQuery.append(" 6 : ").append(parrafoTipoDoc.getEDITABLE());
			paramQuery.append(" 7 : ").append(parrafoTipoDoc.getESTILO());
			paramQuery.append(" 8 : ").append(parrafoTipoDoc.getESTILOETIQ());
			paramQuery.append(" 9 : ").append(parrafoTipoDoc.getTIPODOC().getREFTIPODOC().getPkVal());
			paramQuery.append(" 10 : ").append(parrafoTipoDoc.getTIPOPARR().getREFTIPOPARR().getPkVal());
			paramQuery.append(" 11 : ").append(parrafoTipoDoc.getFUSIONAR());
			paramQuery.append(" 12 : ").append(parrafoTipoDoc.getIMAGEN());
			paramQuery.append(" 13 : ").append(parrafoTipoDoc.getFORMATO());
			paramQuery.append(" 14 : ").append(parrafoTipoDoc.getNOMBREFICHERO());
			log.debug(paramQuery.toString(), METHOD_NAME);
		}
		int n=pstmt.executeUpdate();		
		pstmt.close();
		
		// Reads the freshly inserted empty CLOB back by its key and writes the paragraph text into
		// that locator; if no row is found, the text is not written.
		pstmtClob = conn.prepareStatement("SELECT B_PARRAFO FROM TR_PARRAFOS_TIPDOCS WHERE X_PATI = ?");
		pstmtClob.setBigDecimal(1,idParr.getPkVal());		
		rsClob=pstmtClob.executeQuery();
		if (rsClob.next()){
			Clob clob=rsClob.getClob(1);
			TrUtil.stringToClob(clob,parrafoTipoDoc.getPARRAFO());		
		}
		rsClob.close();		
		pstmtClob.close();		
		
		// The row count is checked only after the CLOB step, so a zero-row insert still runs the
		// SELECT, which then finds nothing.
		if (n > 0){
			if (log.isDebugEnabled()){
				log.debug("return " + idParr, METHOD_NAME);
			}
			parrafoTipoDoc.setREFPARRTIPODOC(idParr);
			return idParr;
		}
		idParr.setPkVal(BigDecimal.valueOf(0));

	}catch (Exception ex){
		if (log.isErrorEnabled()){
			log.error(ex);
		}
		throw new TrException(ex.getMessage());
	}finally{
		// Closes whatever is still open if an exception interrupted the close calls above.
		RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
		RecursosBDUtil.cerrarRecursos(pstmt, null);
	}

	if (log.isDebugEnabled()){
		log.debug("return " + idParr, METHOD_NAME);
	}
	return idParr;
}

/**
 * Rewrites every column of the row whose X_PATI equals the argument's REFPARRTIPODOC key and
 * returns the update count, which is 0 when no row matches; a null key reference ends in
 * TrException.
 */
public int modificarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc)
	throws TrException {

	if ( conexion == null ){
		throw new TrException ("Se ha perdido la conexi\u00f3n");
	}
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	
	PreparedStatement pstmtClob = null;
	ResultSet rsClob = null;
	final String METHOD_NAME = "modificarParrafoTipoDocumento(TrParrafoTipoDocumento)";
	if (log.isInfoEnabled()) {
		log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
		StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
		sb.append("parrafoTipoDoc : ").append(parrafoTipoDoc);
		log.info(sb.toString(), METHOD_NAME);
	}

	try{


		StringBuffer query = new StringBuffer("UPDATE TR_PARRAFOS_TIPDOCS ");
		// The text column is reset to an empty CLOB here and refilled after the UPDATE, the same
		// two-step pattern as the insert. Parameter positions are one lower than in the insert
		// because X_PATI moves to the WHERE clause, where it is bound last at position 13.
		query.append("SET  B_PARRAFO = EMPTY_CLOB(), ");
		query.append("N_ORDEN = ?, ");
		query.append("T_ETIQUETA = ?, ");
		query.append("V_ALINEACION = ?, ");
		query.append("L_EDITABLE = ?, ");
		query.append("V_ESTILO = ?, ");
		query.append("V_ESTILO_ETIQ = ?, ");
		query.append("TIDO_X_TIDO = ?, ");
		query.append("TIPA_X_TIPA = ?, ");
		query.append("L_FUSIONAR_VAR = ? ,");
		query.append("B_IMAGEN = ?, ");
		query.append("T_FORMATO = ?,");
		query.append("T_NOMB_FICHERO = ? ");
		query.append("WHERE X_PATI = ?");
		if (log.isDebugEnabled()){
			log.debug(query.toString(), METHOD_NAME);
		}

		pstmt = conn.prepareStatement(query.toString());
		if (parrafoTipoDoc.getORDEN() != null)
			pstmt.setInt(1,parrafoTipoDoc.getORDEN().intValue());
		else
			pstmt.setBigDecimal(1,null);
		pstmt.setString(2,parrafoTipoDoc.getETIQUETA());
		pstmt.setString(3,TrUtil.comprobarNulo(parrafoTipoDoc.getALINEACION(),"J"));
		pstmt.setString(4,TrUtil.comprobarNulo(parrafoTipoDoc.getEDITABLE(),"S"));
		pstmt.setString(5,TrUtil.comprobarNulo(parrafoTipoDoc.getESTILO(),"NORMAL"));
		pstmt.setString(6,TrUtil.comprobarNulo(parrafoTipoDoc.getESTILOETIQ(),"NORMAL"));
		pstmt.setBigDecimal(7,parrafoTipoDoc.getTIPODOC().getREFTIPODOC().getPkVal());
		pstmt.setBigDecimal(8,parrafoTipoDoc.getTIPOPARR().getREFTIPOPARR().getPkVal());
		pstmt.setString(9,TrUtil.comprobarNulo(parrafoTipoDoc.getFUSIONAR(),"N"));
		pstmt.setBytes(10,parrafoTipoDoc.getIMAGEN());
		pstmt.setString(11,parrafoTipoDoc.getFORMATO());
		pstmt.setString(12,parrafoTipoDoc.getNOMBREFICHERO());
		pstmt.setBigDecimal(13,parrafoTipoDoc.getREFPARRTIPODOC().getPkVal());
		if (log.isDebugEnabled()){
			StringBuffer paramQuery = new StringBuffer("Par\u00e1metros consulta :: ");
			paramQuery.append(" 1 : ").append(parrafoTipoDoc.getPARRAFO());
			paramQuery.append(" 2 : ").append(parrafoTipoDoc.getORDEN());
			paramQuery.append(" 3 : ").append(parrafoTipoDoc.getETIQUETA());
			paramQuery.append(" 4 : ").append(parrafoTipoDoc.getALINEACION());
			paramQuery.append(" 5 : ").append(parrafoTipoDoc.getEDITABLE());
			paramQuery.append(" 6 : ").append(parrafoTipoDoc.getESTILO());
			paramQuery.append(" 7 : ").append(parrafoTipoDoc.getESTILOETIQ());
			paramQuery.append(" 8 : ").append(parrafoTipoDoc.getTIPODOC().getREFTIPODOC().getPkVal());
			paramQuery.append(" 9 : ").append(parrafoTipoDoc.getTIPOPARR().getREFTIPOPARR().getPkVal());
			log.debug(paramQuery.toString(), METHOD_NAME);
		}
		int n=pstmt.executeUpdate();		
		pstmt.close();
		
		// When the update matched no row, this SELECT returns nothing and the text is not written,
		// so the returned count of 0 is the only signal.
		pstmtClob = conn.prepareStatement("SELECT B_PARRAFO FROM TR_PARRAFOS_TIPDOCS WHERE X_PATI = ?");
		pstmtClob.setBigDecimal(1,parrafoTipoDoc.getREFPARRTIPODOC().getPkVal());		
		rsClob=pstmtClob.executeQuery();
		if (rsClob.next()){
			Clob clob=rsClob.getClob(1);
			TrUtil.stringToClob(clob,parrafoTipoDoc.getPARRAFO());		
		}
		rsClob.close();		
		pstmtClob.close();	
		return n;
	}catch (Exception ex){
		if (log.isErrorEnabled()){
			log.error(ex);
		}
		throw new TrException(ex.getMessage());
	}finally{
		RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
		RecursosBDUtil.cerrarRecursos(pstmt, null);
	}	
}

/**
 * Returns the paragraphs that match an optional key together with the generated WHERE and ORDER BY
 * clauses, as an array that is empty rather than null when nothing matches.
 */
public  TrParrafoTipoDocumento[] obtenerParrafoTipoDocumento (TpoPK idParr,
															  ClausulaWhere where,
															  ClausulaOrderBy orderBy)
				throws TrException {
	
	if ( conexion == null ){
		throw new TrException ("Se ha perdido la conexi\u00f3n");
	}
	Connection conn = conexion.getConexion();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList lst = new ArrayList();
	String strWhere = "";
	String strOrderBy = "";
	
	TrParrafoTipoDocumento[] arrayParr=null;   
	// A null key is replaced by an empty TpoPK so the two key placeholders below can still be
	// bound from getPkVal.
	if (idParr == null ) idParr = new TpoPK();
	
	final String METHOD_NAME = "obtenerParrafoTipoDocumento(TpoPK, ClausulaWhere, ClausulaOrderBy)";
	if (log.isInfoEnabled()) {
		log.info("Dentro del m\u00e9todo " + METHOD_NAME, METHOD_NAME);
		StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
		sb.append("idParr : ").append(idParr);
		log.info(sb.toString(), METHOD_NAME);
	}

	try{
		strWhere = GeneradorWhere.generarWhere(where);
		if (log.isDebugEnabled()){
			log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
		}

		strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
		if (log.isDebugEnabled()){
			log.debug("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",
						METHOD_NAME);
		}

		StringBuffer query = new StringBuffer("SELECT X_PATI, ");
		query.append("B_PARRAFO, ");
		query.append("N_ORDEN, ");
		query.append("T_ETIQUETA, ");
		query.append("V_ALINEACION, ");
		query.append("L_EDITABLE, ");
		query.append("V_ESTILO, ");
		query.append("V_ESTILO_ETIQ, ");
		query.append("TIDO_X_TIDO, ");
		query.append("TIPA_X_TIPA, ");
		query.append("L_FUSIONAR_VAR, ");
		query.append("B_IMAGEN, ");
		query.append("T_FORMATO, ");
		query.append("T_NOMB_FICHERO ");
		query.append("FROM TR_PARRAFOS_TIPDOCS ");
		// If the generator produced no text, the key filter opens the WHERE clause itself;
		// otherwise it is joined with AND after the generated text.
		query.append(strWhere).append(strWhere.equals("")? " WHERE ":" AND ");
		// The key is bound twice. When it is null, the second test is true and the key filter
		// drops out. With a key of 5, only the row with X_PATI 5 is returned, and only if it also
		// passes the other conditions.
		query.append("(X_PATI = ? OR ? IS NULL) ");
		query.append(strOrderBy);
		if (log.isDebugEnabled()){
			log.debug(query.toString(), METHOD_NAME);
		}

		pstmt = conn.prepareStatement(query.toString());
		pstmt.setBigDecimal(1,idParr.getPkVal());
		pstmt.setBigDecimal(2,idParr.getPkVal());
		if (log.isDebugEnabled()){
			StringBuffer paramQuery = new StringBuffer("Par\u00e1metros consulta :: ");
			paramQuery.append(" 1 : ").append(idParr.getPkVal());
			paramQuery.append(" 2 : ").append(idParr.getPkVal());
			log.debug(paramQuery.toString(), METHOD_NAME);
		}

		rs = pstmt.executeQuery();
		while(rs.next()){	
			// The CLOB is converted to a String through the connection wrapper while the cursor is
			// still on this row.
			String parrafo=TrUtil.ClobToString(conexion,rs.getClob("B_PARRAFO"));
		
			TrParrafoTipoDocumento parr = new TrParrafoTipoDocumento();
			parr.setREFPARRTIPODOC(new TpoPK(rs.getBigDecimal("X_PATI")));
			parr.setPARRAFO(parrafo);
			// N_ORDEN is read as a BigDecimal so that a SQL NULL leaves the order unset instead of
			// becoming 0; intValue truncates, so a stored 2.9 would become Integer 2.
			BigDecimal orden=rs.getBigDecimal("N_ORDEN");
			if (orden != null)
				parr.setORDEN(new Integer(orden.intValue()));
			parr.setETIQUETA(rs.getString("T_ETIQUETA"));
			parr.setALINEACION(rs.getString("V_ALINEACION"));
			parr.setEDITABLE(rs.getString("L_EDITABLE"));
			parr.setESTILO(rs.getString("V_ESTILO"));
			parr.setESTILOETIQ(rs.getString("V_ESTILO_ETIQ"));
			// Only the keys of the document type and the paragraph type are loaded; their other
			// attributes stay at whatever a new object holds.
			TrTipoDocumento tipDoc=new TrTipoDocumento();
			tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("TIDO_X_TIDO")));
			parr.setTIPODOC(tipDoc);
			TrTipoParrafo tipParr=new TrTipoParrafo();
			tipParr.setREFTIPOPARR(new TpoPK(rs.getBigDecimal("TIPA_X_TIPA")));
			parr.setTIPOPARR(tipParr);
			parr.setFUSIONAR(rs.getString("L_FUSIONAR_VAR"));
			// Image bytes come from the column's binary stream through TrUtil.InputStreamToByte.
			parr.setIMAGEN(TrUtil.InputStreamToByte(rs.getBinaryStream("B_IMAGEN")));
			parr.setFORMATO(rs.getString("T_FORMATO"));
			parr.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));
			
			lst.add(parr);											   
		}                          
		rs.close();
		pstmt.close();

	}catch (Exception ex){
		if (log.isErrorEnabled()){
			log.error(ex);
		}
		throw new TrException(ex.getMessage());
	}finally{
		RecursosBDUtil.cerrarRecursos(pstmt, rs);
	}

	// The list is raw, so toArray with a typed array of the exact size, plus the cast, yields the
	// TrParrafoTipoDocumento array.
	arrayParr=new TrParrafoTipoDocumento[lst.size()];
	arrayParr = (TrParrafoTipoDocumento[])lst.toArray(arrayParr);
	
	return arrayParr;
}
}
