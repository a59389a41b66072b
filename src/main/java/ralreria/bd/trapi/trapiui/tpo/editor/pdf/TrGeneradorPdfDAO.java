/*
 * Produces the PDF bytes of an expediente document identified by its key, choosing per document
 * between bytes stored in the database or in clienteWarda, a download from a report URL, and a PDF
 * composed here from the document's stored paragraphs. generarDocumentoPdf is the entry point: it
 * records the system id and hands off to generarDocumentoPdfSimple for one document or
 * generarDocumentoPdfMultiple, which also renders same-type sibling documents and joins everything
 * with concatenarDocumentosPdf. When composing, cargarParrafos builds one table per paragraph and
 * parks header and footer tables in fields that onEndPage, this object's own page event, draws on
 * every page. Signatures are then either appended as a handwritten block or applied by re-laying
 * every page into a digitally signed frame. Layout settings (paragraph types, fonts, margins,
 * background images, base URLs) come through setters and must be set before generating.
 */
package ralreria.bd.trapi.trapiui.tpo.editor.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.tpo.TrConstante;
import ralreria.bd.trapi.tpo.TrConstanteGn;
import ralreria.bd.trapi.trapiui.tpo.TrDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrFirmaDocumentoExpediente;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.trapiui.tpo.dao.TrConstanteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrConstanteGnDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrDocumentoExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrFirmaDocumentoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrSistemaDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrVariableDAO;
import ralreria.bd.trapi.trapiui.tpo.editor.TrCabeceraDocumento;
import ralreria.bd.trapi.trapiui.tpo.editor.TrFirmaEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrFuenteEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrImagenFondo;
import ralreria.bd.trapi.trapiui.tpo.editor.TrItemEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrMargenesEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrTipoParrafoEditor;
import ralreria.comp.warda.TrWarda;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Extends the page-event helper so that the generator can register itself on its own PdfWriter,
 * which lets onEndPage read tableCabecera, tablePie and cabeceraDoc while pages close. Because
 * those fields carry per-document state between calls, the multiple-document path clears the
 * header and footer tables after each document it renders.
 */
public class TrGeneradorPdfDAO  extends PdfPageEventHelper {	
	
	private Conexion conexion = null;
	private Log log;
	/**
	 * Paragraph layout definitions keyed by the paragraph type abbreviation read from
	 * TIPA.C_ABREVIATURA; a paragraph whose abbreviation is missing here falls back to the entry
	 * flagged as default.
	 */
	private Hashtable hashTiposParrafos = null;	
	/**
	 * Background images drawn on every page by onEndPage; each source is appended to
	 * urlAplicacionCliente, so nothing is drawn while that base URL is null.
	 */
	private ArrayList arrayImagenesFondo = null;	
	private TrCabeceraDocumento cabeceraDoc = null;	
	/**
	 * Font definitions keyed by font name; obtenerFuente loads the font file from
	 * urlAplicacionCliente plus the entry's source, and uses the library's built-in fonts for
	 * names not found here.
	 */
	private Hashtable hashFuentes = null;
	/**
	 * Base URL prefixed to background image and font sources; when null, both background images
	 * and custom fonts are skipped.
	 */
	private String urlAplicacionCliente = null;
	private TrMargenesEditor margenesEditor = null;
	/**
	 * TrFirmaEditor settings that choose the font for the handwritten and digital signature
	 * blocks.
	 */
	private ArrayList arrayFirmas = null;
	
	/**
	 * Table of the last paragraph located at the top ("A") and, below, at the bottom ("P");
	 * cargarParrafos sets them and onEndPage draws them on every page until they are cleared.
	 */
	private PdfPTable tableCabecera = null;
	private PdfPTable tablePie = null;
	
	/**
	 * Location codes compared with TIPA.V_UBICACION; each cargarParrafos call filters on one of
	 * them.
	 */
	private final String UBICACION_ARRIBA 	= "A";
	private final String UBICACION_CENTRO 	= "C";
	private final String UBICACION_PIE 		= "P";
	private final String UBICACION_OTRA 	= "O";
	
	/**
	 * Generation modes compared with DE.V_MODOGEN to decide where the PDF bytes come from.
	 */
	private final String MODOGEN_REPORT = "R";
	private final String MODOGEN_JAVAPDF = "P";
	private final String MODOGEN_OPENOFFICE = "O";
	
	/**
	 * A value of 1 makes cargarParrafos read paragraph text as a CLOB; any other value reads the
	 * same column as a byte stream. It is also passed on to TrVariableDAO.
	 */
	private int tipoConexion 				= 0;	
	private String formatoFecha 			= null;
	/**
	 * Report base URL handed to obtenerURLDocumentoGenerado when an unsigned report-mode document
	 * has to be downloaded.
	 */
	private String strUrlReport = null;

	/**
	 * Keys of every document passed to generarDocumentoPdfSimple, siblings included, stored as
	 * strings; only the four-argument constructor creates the list.
	 */
	private ArrayList arrayDocGenerados = null;	
	
	/**
	 * System key captured at the start of generarDocumentoPdf; obtenerDocumentoInformePortafirmas
	 * uses it to look up the signature report URL constant.
	 */
	private TpoPK idSistema = null;
	
    /**
     * When present, documents whose row carries REF_WARDA_ANX are fetched through this client
     * instead of from the B_DOCUMENTO column.
     */
    private TrWarda clienteWarda = null;
	
	/**
	 * Full constructor used for generation: keeps the connection, the CLOB/stream switch, the date
	 * format for variable substitution and the optional document client, and creates the list of
	 * generated ids.
	 */
	public TrGeneradorPdfDAO(Conexion _conexion, 
							 int _tipoConexion, 
							 String _formatoFecha, 
							 TrWarda _clienteWarda		
	) {
		log = new Log(getClass().getName());	
		conexion 			= _conexion;
		tipoConexion 		= _tipoConexion;
		formatoFecha		= _formatoFecha;
		arrayDocGenerados   = new ArrayList();	
		clienteWarda		= _clienteWarda;
	}
	
	/**
	 * Leaves conexion null, so the generation methods stop at their connection check with a
	 * TrException; concatenarDocumentosPdf works without a connection.
	 */
	public TrGeneradorPdfDAO(){
	    log = new Log(getClass().getName());
	}	

	/**
	 * versionados filters by state: "S" keeps only documents in state 'V', "N" keeps all others,
	 * and any other non-null value applies no filter. When multiple is true, sibling documents are
	 * added and the result is one concatenated PDF. Every failure is rethrown as a TrException
	 * carrying only the original message, and the result is null when the requested document's row
	 * is not found.
	 */
	public byte[] generarDocumentoPdf(TpoPK idDocExp, 
									  boolean multiple,
									  boolean pieFirma,
									  String versionados,
									  boolean informePortafirmas, 
									  TrAPIUI apiUI) throws TrException {
		
		byte[] documento = null;	
		try {
			
			if (log.isDebugEnabled()){
				log.debug(new StringBuffer("Entrando en generarDocumentoPdf(").append(idDocExp).append(",")
					                                                      .append(multiple).append(")").toString());
			}
			
			log.debug("Guardamos el id del sistema en el generador pdf");
			// Set before either branch runs because the signature-report lookup inside
			// generarDocumentoPdfSimple reads idSistema.
			idSistema = apiUI.obtenerSistemaEstablecido().getREFSTMA();
		
			if (multiple){
				documento = generarDocumentoPdfMultiple(idDocExp, pieFirma, versionados, informePortafirmas, apiUI);	
			}else{
				documento = generarDocumentoPdfSimple(idDocExp, pieFirma, versionados, informePortafirmas, apiUI); 
			}			
		}catch (Exception ex){			
			throw new TrException(ex.getMessage());
		}
		
		if (log.isDebugEnabled()){
			log.debug(new StringBuffer("return ").append(documento).toString());
		}
		
		return documento;
	}	
	
	
	/**
	 * Reads the document row and picks the source of the bytes from V_MODOGEN: report mode uses
	 * the stored bytes once signed ('F') and otherwise downloads from the report URL; office mode
	 * returns the stored bytes unchanged; Java PDF mode uses the stored bytes or, when there are
	 * none, composes the PDF from paragraphs. Report and Java PDF results may then get signature
	 * data added when pieFirma is set.
	 */
	private byte[] generarDocumentoPdfSimple(TpoPK idDocExp, 
											 boolean pieFirma,
											 String estados,
											 boolean informePortafirmas,
											 TrAPIUI apiUI) throws TrException {
		
		if (conexion == null) throw new TrException("Se ha perdido la conexi\u00f3n");
		byte[] bytesDoc = null;		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {		
			log.debug("Entrando en generarDocumentoPdfSimple...");
			
			// Added before the lookup, so the list also holds ids whose row is then missing or
			// filtered out.
			arrayDocGenerados.add(idDocExp.toString());
					
			byte[] blob = null;
			String estado = null;
			String modoGen = null;
			String hashDoc = null;
			boolean fechaFirma = false;
			boolean tieneFirmaDigital = false;
			
			String idWardaAnx = null;
			
			if (log.isDebugEnabled()) log.debug(new StringBuffer("Entrando en generarDocumentoPdfSimple(")
			     .append(idDocExp).append(")").toString());
					
			// The join with TR_TIPOS_DOCUMENTOS supplies L_FECHA_FIRMA, which decides whether the
			// handwritten block gets a place-and-date line.
			StringBuffer query = new StringBuffer("SELECT DE.V_ESTADO, ");
			query.append(" DE.B_DOCUMENTO, DE.V_MODOGEN, DE.L_FIRMA_DIGI, DE.C_HASH, TD.L_FECHA_FIRMA, DE.REF_WARDA,");
			query.append(" DE.REF_WARDA_ANX ");
			query.append(" FROM TR_DOCUMENTOS_EXPEDIENTES DE, TR_TIPOS_DOCUMENTOS TD");
			query.append(" WHERE DE.X_DOEX = ?");			
			query.append(" AND DE.TIDO_X_TIDO = TD.X_TIDO");
			
			// Same state filter as in generarDocumentoPdf; estados must be non-null, since equals
			// is called on it.
			if (estados.equals("S")){
				query.append(" AND DE.V_ESTADO = 'V'");
			}else if (estados.equals("N")){
				query.append(" AND DE.V_ESTADO != 'V'");
			}
			
			// The debug flag passed here controls the statement type; the LoggableStatement cast
			// below is only reached when debug is enabled, matching the flag given here.
			pstmt = 
				TrUtil.createPreparedStatement(
						conn, 
						query, 
						log.isDebugEnabled()
				);
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			
			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString());
			rs = pstmt.executeQuery();
			// Only the first row is read; X_DOEX is matched by equality, so at most one document
			// is expected.
			if (rs.next()){
				estado = rs.getString("V_ESTADO");
				modoGen = rs.getString("V_MODOGEN");
				
				idWardaAnx = rs.getString("REF_WARDA_ANX");
				
				// Si el documento tiene anexo en Warda se obtiene de alli, si no del blob
				if (idWardaAnx != null && clienteWarda != null) {
					blob = clienteWarda.consultarDocumentoAnexoBA(idWardaAnx);
				} else {
					InputStream aux = rs.getBinaryStream("B_DOCUMENTO");
					
					if (aux != null) blob = TrUtil.InputStreamToByte(aux);
				}
						
			 	String auxFirma = rs.getString("L_FIRMA_DIGI");
			 	// Only the exact value "S" marks the document as digitally signed; null or
			 	// anything else counts as not signed.
			 	tieneFirmaDigital = "S".equals(auxFirma);
			 	
			 	hashDoc = rs.getString("C_HASH");
			 	
			 	String f = rs.getString("L_FECHA_FIRMA");
			 	if (f != null){
			 		fechaFirma = f.equals("S");
			 	}
			}
			rs.close();
			pstmt.close();		
			
			// A null state means no row matched, including a row excluded by the state filter: for
			// example estados "S" on a document in state 'F' yields null here instead of an
			// exception.
			if (estado == null){
				log.info(new StringBuffer("No se ha obtenido los datos del documento ")
							.append(idDocExp.toString()).toString());
				if (log.isDebugEnabled()) log.debug(new StringBuffer("return ").append(bytesDoc).toString());
				return bytesDoc;
			}			
			
			// The external signature report is tried only when both flags are set; a null result
			// falls through to the normal generation below.
			if (pieFirma && informePortafirmas){
				log.debug("Se quiere obtener el informe de firma del documento de port@firmas");
				
				bytesDoc = obtenerDocumentoInformePortafirmas(idDocExp, hashDoc, estado);
				if (bytesDoc != null){
					log.debug("Se ha obtenido el documento desde port@firmas");
					return bytesDoc;
				}else{
					log.debug("No se ha obtenido el documento de port@firmas, se intenta obtener de trew@");
				}
			}
			
			// Report mode: a signed document ('F') uses the stored bytes, since the signed version
			// is what was kept; any other state downloads a fresh render from the URL built with
			// strUrlReport.
			if (modoGen.equals(MODOGEN_REPORT)){				
				log.debug(new StringBuffer("Es un documento generado con REPORT y su estado es ").append(estado).toString());
				
				if (estado != null && estado.equals("F")){
					if (log.isDebugEnabled()) log.debug(new StringBuffer("El documento est\u00e1 firmado. Contenido del blob: ")
									.append(blob).toString());
										
					if (blob != null){
						bytesDoc = blob;
					}					
				}else{
					log.debug("El documento no est\u00e1 firmado, obtenemos la URL del report y descargamos el pdf");
					TrDocumentoExpedienteDAO docExpDAO = new TrDocumentoExpedienteDAO(conexion);
						
					URL url = 
						new URL(docExpDAO.obtenerURLDocumentoGenerado(idDocExp, "N", strUrlReport));
							
					log.debug(new StringBuffer("Url del documento: ").append(url.toString()).toString());
					bytesDoc = docExpDAO.obtenerBytesUrlDocumento(url);
				}
				
				TrFirmaDocumentoExpediente[] firmas = null;
				
				// Signatures are ordered by digital signing date, ascending, so the stamp lists
				// signers in signing order. The digital stamp is applied only when the row is
				// flagged as digitally signed and at least one signature exists; report-mode
				// documents never get a handwritten block.
				if (pieFirma){		
					log.debug("A\u00f1adimos los datos de la firma digital");
					TrFirmaDocumentoDAO firmaDocDAO = new TrFirmaDocumentoDAO(conexion);
					ClausulaOrderBy orderFirmas = new ClausulaOrderBy();
					orderFirmas.addExpresion(TrFirmaDocumentoExpediente.CAMPO_FECHAFIRMADIG,
												OperadorOrderBy.ASCENDENTE);
												
					firmas = 						
						firmaDocDAO.obtenerFirmasDocumento(idDocExp, null, orderFirmas);	
					
					if (firmas != null && firmas.length > 0){												
						if (tieneFirmaDigital){
							bytesDoc = incluirDatosFirmaDigital(idDocExp, bytesDoc, firmas);
						}
					}					
				}							
			}else if (modoGen.equals(MODOGEN_OPENOFFICE)){
				log.debug(new StringBuffer("Es un documento generado con OPENOFFICE y su estado es ").append(estado).toString());	
				
				if (log.isDebugEnabled()) log.debug(new StringBuffer("Contenido del blob: ")
								.append(blob).toString());
										
				if (blob != null){
					bytesDoc = blob;
				}				
			}else if (modoGen.equals(MODOGEN_JAVAPDF)){
				log.debug(new StringBuffer("Es un documento generado con Java PDF y su estado es ").append(estado).toString());	
				
				if (blob != null){
				
					if (log.isDebugEnabled()) log.debug(new StringBuffer("Contenido del blob: ")
									.append(blob).toString());
											
					if (blob != null){ 
						bytesDoc = blob;
					}
								
					if (bytesDoc != null){
						log.debug(new StringBuffer("Comprobamos si tiene firma digital: ")
														.append(tieneFirmaDigital).toString());									
						
						TrFirmaDocumentoExpediente[] firmas = null;
						if (pieFirma){		
							log.debug("A\u00f1adimos los datos de la firma digital");
							TrFirmaDocumentoDAO firmaDocDAO = new TrFirmaDocumentoDAO(conexion);
							ClausulaOrderBy orderFirmas = new ClausulaOrderBy();
							orderFirmas.addExpresion(TrFirmaDocumentoExpediente.CAMPO_FECHAFIRMADIG,
														OperadorOrderBy.ASCENDENTE);
														
							firmas = 						
								firmaDocDAO.obtenerFirmasDocumento(idDocExp, null, orderFirmas);	
							
							if (firmas != null && firmas.length > 0){												
								if (tieneFirmaDigital){
									bytesDoc = incluirDatosFirmaDigital(idDocExp, bytesDoc, firmas);
								}
							}					
						}						
					}					
				}else{
					if (log.isDebugEnabled()) log.debug("El blob est\u00e1 vac\u00edo");
					
					// Se genera el pdf a partir de los parrafos del documento
					Document document = new Document(PageSize.A4);
		 
					// A side whose configured margin is zero or negative keeps its default: for
					// example left 0 and right 50 give margins 80, 50, 160 and 120 points.
					if (margenesEditor != null){
					    float izq = (margenesEditor.getIzquierda() > 0 ? margenesEditor.getIzquierda() : 80f);
					    float der = (margenesEditor.getDerecha() > 0 ? margenesEditor.getDerecha() : 40f);
					    float arr = (margenesEditor.getArriba() > 0 ? margenesEditor.getArriba() : 160f);
					    float aba = (margenesEditor.getAbajo() > 0 ? margenesEditor.getAbajo() : 120f);

						document.setMargins(izq, der, arr, aba);
					}else{
						document.setMargins(80f, 40f, 160f, 120f);
					}
					document.addCreationDate();
				    document.addProducer();
				    ByteArrayOutputStream bufferPdf = new ByteArrayOutputStream();
				    
				    PdfWriter writer = PdfWriter.getInstance(document, bufferPdf);
				    // Registering this object as page event must happen before open so that
				    // onEndPage runs for every page, including the first.
				    writer.setPageEvent(this);
				    document.open();	
				    
				    
				    // Top and bottom paragraphs are loaded first; cargarParrafos only stores them
				    // in tableCabecera and tablePie without adding content, so they are in place
				    // before body content starts filling pages and onEndPage finds them from the
				    // first page on.
				    cargarParrafos(idDocExp, document, UBICACION_ARRIBA, apiUI);
				    
				    cargarParrafos(idDocExp, document, UBICACION_PIE, apiUI);
				    
				    
				    // Body paragraphs: the centre location and then "O" are added to the document
				    // in that order, each sorted by N_ORDEN; because every call filters on one
				    // location, paragraphs with any other location code are not rendered.
				    cargarParrafos(idDocExp, document, UBICACION_CENTRO, apiUI);
				    
				    cargarParrafos(idDocExp, document, UBICACION_OTRA, apiUI);
				    
				    // The handwritten block is added to the body only for documents not flagged as
				    // digitally signed; fechaFirma adds a place-and-date line above it.
				    TrFirmaDocumentoExpediente[] firmas = null;
				    if (pieFirma){	
				    	TrFirmaDocumentoDAO firmaDocDAO = new TrFirmaDocumentoDAO(conexion);
						ClausulaOrderBy orderFirmas = new ClausulaOrderBy();
						orderFirmas.addExpresion(TrFirmaDocumentoExpediente.CAMPO_FECHAFIRMADIG,
													OperadorOrderBy.ASCENDENTE);
													
						firmas = 						
							firmaDocDAO.obtenerFirmasDocumento(idDocExp, null, orderFirmas);	
						
						if (firmas != null && firmas.length > 0){													
							
							if (!tieneFirmaDigital){
								incluirDatosFirmaManuscrita(idDocExp, document, firmas, fechaFirma);
							}
						}				    	
				    }		
				    // Closing ends the last page, which fires onEndPage one final time, before the
				    // buffer is read.
				    document.close(); 				    
				    
				    bytesDoc = bufferPdf.toByteArray();
				    bufferPdf.close();	
				    
				    // The digital stamp needs finished bytes, so it runs after closing: every
				    // composed page is then re-laid, scaled down, onto a new page framed by the
				    // signature tables.
				    if (firmas != null && (firmas.length > 0) && pieFirma && tieneFirmaDigital){
						bytesDoc = incluirDatosFirmaDigital(idDocExp, bytesDoc, firmas);
					}
				}			
			}		
		}catch (Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}finally{
			// Runs on both paths; on success the statement and result set were already closed
			// above, so this releases them again.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		} 
		if (log.isDebugEnabled()) log.debug(new StringBuffer("return ").append(bytesDoc).toString());
		
		return bytesDoc;		
	}

	
	/**
	 * Renders the requested document, then, when its type has L_MULTIPLE = "S", every other
	 * document of the same user, expediente and type that passes the state filter, and joins them
	 * all into one PDF. Each render goes through generarDocumentoPdfSimple, so each is also
	 * recorded in arrayDocGenerados.
	 */
	private byte[] generarDocumentoPdfMultiple(TpoPK idDocExp, 
											   boolean pieFirma,
											   String estados,
											   boolean informePortafirmas, 
											   TrAPIUI apiUI) throws TrException {
		
		
		if (conexion == null) throw new TrException("Se ha perdido la conexi\u00f3n");		
				
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		ArrayList arrayDocumentos = new ArrayList();				
		byte[] documento = null;
		
		PreparedStatement pstmtHerm = null;
		ResultSet rsHerm = null;
		try {		
			if (log.isDebugEnabled()){
				log.debug(new StringBuffer("Entrando en generarDocumentoPdfMultiple(").append(idDocExp)
															  .append(",").append(pieFirma)
															  .append(")").toString());
			}
			
			documento = generarDocumentoPdfSimple(idDocExp, pieFirma, estados, informePortafirmas, apiUI);		
			
			arrayDocumentos.add(documento);
			
			// Cleared so that a sibling whose paragraphs lack a top or bottom location does not
			// draw the previous document's header or footer.
			tableCabecera = null;
			tablePie = null;
			
			pstmt = conn.prepareStatement("SELECT DE.EXEF_X_EXEF, DE.TIDO_X_TIDO, DE.USUA_C_USUARIO, DE.V_ESTADO, " +
										  "TD.L_MULTIPLE, TD.V_INC_GEN " +
										  "FROM TR_DOCUMENTOS_EXPEDIENTES DE, TR_TIPOS_DOCUMENTOS TD " +
										  "WHERE TD.X_TIDO = DE.TIDO_X_TIDO " +
										  "AND DE.X_DOEX = ?");
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			rs = pstmt.executeQuery();
			if (rs.next()){
				
				// Documentos hermanos del mismo usuario, expediente y tipo de documento
				if ("S".equals(rs.getString("L_MULTIPLE"))){
					StringBuffer queryHerm = new StringBuffer("SELECT  DE.X_DOEX ");
					queryHerm.append("FROM TR_DOCUMENTOS_EXPEDIENTES DE ");
					queryHerm.append("WHERE DE.X_DOEX != ? ");
					queryHerm.append("AND DE.USUA_C_USUARIO = ? " );
					queryHerm.append("AND DE.EXEF_X_EXEF = ? ");
					queryHerm.append("AND DE.TIDO_X_TIDO = ? ");
						
					// Same state filter semantics as for the main document.
					if (estados.equals("S")){
						queryHerm.append(" AND V_ESTADO = 'V'");
					}else if (estados.equals("N")){
						queryHerm.append(" AND V_ESTADO != 'V'");
					}
						
					pstmtHerm = conn.prepareStatement(queryHerm.toString());
						
					pstmtHerm.setBigDecimal(1, idDocExp.getPkVal());
					pstmtHerm.setString(2, rs.getString("USUA_C_USUARIO"));
					pstmtHerm.setBigDecimal(3, rs.getBigDecimal("EXEF_X_EXEF"));
					pstmtHerm.setBigDecimal(4, rs.getBigDecimal("TIDO_X_TIDO"));
						
					rsHerm = pstmtHerm.executeQuery();
					while (rsHerm.next()){
						BigDecimal idDocHerm = rsHerm.getBigDecimal("X_DOEX");
						

						documento = 
							generarDocumentoPdfSimple(new TpoPK(idDocHerm), pieFirma, estados, informePortafirmas, apiUI);
						
						
						
						arrayDocumentos.add(documento);
						
						tableCabecera = null;
						tablePie = null;					
					}
					rsHerm.close();
					pstmtHerm.close();						
				}
			}
			rs.close();
			pstmt.close();			
			
			// The first entry is always the requested document; entries are joined in list order.
			documento = concatenarDocumentosPdf(arrayDocumentos);
			
		}catch (Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			RecursosBDUtil.cerrarRecursos(pstmtHerm, rsHerm);
		}
		return documento;
	}

	
	/**
	 * Turns each paragraph of the document into a table with one column per item of its paragraph
	 * type, with widths taken from the items. Top and bottom tables are kept for onEndPage, and
	 * all other tables are added to the document in N_ORDEN order. When the header text is empty,
	 * the TRORG general constant is used instead, and a header containing a $$variable$$ is
	 * resolved.
	 */
	private void cargarParrafos(TpoPK idDocExp, 
								Document document,
								String filtro, 
								TrAPIUI apiUI) throws TrException {
		
		if (conexion == null) throw new TrException("Se ha perdido la conexi\u00f3n");			
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;		
		
		try {			
			if (log.isDebugEnabled()) log.debug(new StringBuffer("Entrando en cargarParrafos(")
							.append(idDocExp).append(",").append(document)
							.append(",").append(filtro)
							.append(")").toString());
			
			
			StringBuffer query = new StringBuffer(
					"SELECT PADO.T_ETIQUETA,");
			query.append(" PADO.X_PADO,");
			query.append(" PADO.B_PARRAFO,");
			query.append(" PADO.V_ALINEACION,");
			query.append(" PADO.V_ESTILO,");
			query.append(" PADO.V_ESTILO_ETIQ,");
			query.append(" PADO.B_IMAGEN,");
			query.append(" PADO.T_NOMB_FICHERO,");
			query.append(" TIPA.V_UBICACION,");
			query.append(" TIPA.C_ABREVIATURA,");
			query.append(" TIPA.STMA_X_STMA");
			query.append(" FROM TR_PARRAFOS_DOCEXPS PADO,");
			query.append(" TR_TIPOS_PARRAFOS TIPA");		
			query.append(" WHERE DOEX_X_DOEX = ? ");
			query.append(" AND PADO.TIPA_X_TIPA = TIPA.X_TIPA");
			
			// With a null or empty filter, no location condition is added, all paragraphs are
			// returned, and only the first parameter is bound.
			if (filtro != null && !filtro.equals("")){
				query.append(" AND TIPA.V_UBICACION = ?");
			}
			
			query.append(" ORDER BY N_ORDEN");		
			
			pstmt = conn.prepareStatement(query.toString());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			
			if (filtro != null && !filtro.equals("")){
				pstmt.setString(2, filtro);
			}		

			rs = pstmt.executeQuery();						
			while (rs.next()){
				String etiqueta = rs.getString("T_ETIQUETA");
				BigDecimal idParrafo = rs.getBigDecimal("X_PADO");			
				BigDecimal idStma = rs.getBigDecimal("STMA_X_STMA");
				String contenido = null;
				// With tipoConexion 1 the paragraph is read as a CLOB; otherwise the column's
				// bytes are read as text.
				if (tipoConexion == 1){
					Clob clob = rs.getClob("B_PARRAFO");
					contenido = TrUtil.ClobToString(conexion, clob);
				}else{
					contenido = new String(TrUtil.InputStreamToByte(rs.getBinaryStream("B_PARRAFO")));
				}			
				
				// Created per row; used both for in-text substitution and to resolve a header
				// variable.
				TrVariableDAO variableDAO = new TrVariableDAO(conexion, 
															  tipoConexion, 
															  formatoFecha);
				// Solo se sustituyen variables si el texto contiene al menos un par de $$
				if (contenido.split("\\$\\$").length >= 2 && contenido.indexOf("$$") != contenido.lastIndexOf("$$"))
				{
					contenido = variableDAO.sustituirVariablesParrafoDocumento(new TpoPK(idStma),
																	   null,
																	   idDocExp,
																	   contenido,
																	   apiUI);
				}					
					
				
				String alineacion = rs.getString("V_ALINEACION");
				String estilo = rs.getString("V_ESTILO");
				String estiloEtiq = rs.getString("V_ESTILO_ETIQ");
				byte[] imagen = TrUtil.InputStreamToByte(rs.getBinaryStream("B_IMAGEN"));
				String nombFichero = rs.getString("T_NOMB_FICHERO");
				String ubicacion = rs.getString("V_UBICACION");								
				
							
				String abrevTipoParrafo = rs.getString("C_ABREVIATURA");							
				// A missing abbreviation falls back to the default type, and without any type the
				// paragraph cannot be laid out, so generation stops.
				TrTipoParrafoEditor tipoParrafoEditor = 
					obtenerTipoParrafoEditor(abrevTipoParrafo);				
				
				if (tipoParrafoEditor == null){
					tipoParrafoEditor = obtenerTipoParrafoEditorPorDefecto();
				}
				
				if (tipoParrafoEditor == null) throw new TrException("No existe ning\u00fan p\u00e1rrafo por defecto en el xml");
				
				// One column per editor item; the int widths set later are relative, so sizes 1
				// and 3 give 25% and 75% of the table width.
				PdfPTable tableParrafo =
					new PdfPTable(tipoParrafoEditor.getSizeItems());				
				tableParrafo.setSpacingAfter(2.0f);
				tableParrafo.setSpacingBefore(2.0f);
				
				int anchoCols[] = new int[tipoParrafoEditor.getSizeItems()];
				for (int i=0; i<tipoParrafoEditor.getSizeItems(); i++){
				
					TrItemEditor item = tipoParrafoEditor.getItemEditor(i);
					anchoCols[i] = item.getTamanio();
				
					String fuente = tipoParrafoEditor.getFuente();
					int tamanioFuente = tipoParrafoEditor.getTamanioFuente();
					String colorRGB = tipoParrafoEditor.getColorRGB();
					String hayBorder = item.getBorder();
					float interlineado = tipoParrafoEditor.getInterlineado();
					// A line spacing of zero or less falls back to 13 points.
					if (interlineado <= 0){
						interlineado = 13f;
					}							
					
					if (item.getTipo().equals("text")){
						if (item.getTexto() != null && !item.getTexto().equals("")){
							// The prefixed text is written back into etiqueta, so a second text
							// item in the same paragraph prefixes onto the already prefixed label.
							etiqueta = new StringBuffer(item.getTexto()).append(" ").append(etiqueta).toString();
						}
						tableParrafo.addCell(creaCelda(etiqueta, 
													   null, 
													   estiloEtiq,
													   fuente, 
													   tamanioFuente,
													   colorRGB,
													   hayBorder,
													   interlineado));
					}else if (item.getTipo().equals("textarea")){	
						if (item.getTexto() != null && !item.getTexto().equals("")){
							contenido = new StringBuffer(item.getTexto()).append(" ").append(contenido).toString();
						}
						tableParrafo.addCell(creaCelda(contenido, 
													   alineacion, 
													   estilo,
													   fuente, 
													   tamanioFuente,
													   colorRGB,
													   hayBorder,
													   interlineado));						
					}else if (item.getTipo().equals("vacio")){
						tableParrafo.addCell(creaCelda("",
													   null,
													   null,
													   null,
													   0,
													   null,
													   hayBorder,
													   interlineado));
					}else if (item.getTipo().equals("salto_pagina")){
						// Starts a new page at once and adds no cell for this item; this also runs
						// while building top or bottom paragraphs.
						document.newPage();
					}else if (item.getTipo().equals("tabla")){						
						tableParrafo.addCell(
								creaCeldaTabla(contenido,
												alineacion,
												estilo,		
												fuente,
												tamanioFuente,
												colorRGB,
												hayBorder,
												interlineado,
												item.getSeparadorCols(),
												item.getSeparadorRows(),
												item.getTexto(),
												item.isCabecera(),
												item.getColorRGBCabecera())
						);
					}else if (item.getTipo().equals("imagen")){
						// The image is scaled to the item's width and height; with border "S", a
						// 0.5-point box is drawn, and a paragraph without image gets an empty
						// borderless cell.
						PdfPCell c = null;
						
						if (imagen != null){	
							Image img = Image.getInstance(imagen);
							img.scaleAbsolute(item.getWidth(), item.getHeight());
							img.setBorder(0);
							// The second argument makes the image fit the cell.
							c = new PdfPCell(img, true);
							c.setBorder(Rectangle.NO_BORDER);
							if (item.getBorder() != null && item.getBorder().equals("S")){
								c.setBorder(Rectangle.TOP);									
								Rectangle rectBorder = new Rectangle(0, 0);
								rectBorder.setBorderWidthLeft(0.5f);
								rectBorder.setBorderWidthBottom(0.5f);
								rectBorder.setBorderWidthRight(0.5f);
								rectBorder.setBorderWidthTop(0.5f);
								c.cloneNonPositionParameters(rectBorder);
							}							
						}else{
							c = new PdfPCell();
							c.setBorder(0);
						}					
						tableParrafo.addCell(c);							
					}
				}				
				
				// Widths must be set after all columns are known; width 92% and left alignment
				// apply to every paragraph table.
				tableParrafo.setWidths(anchoCols);
				tableParrafo.setWidthPercentage(92f);
				tableParrafo.setHorizontalAlignment(Element.ALIGN_LEFT);				
				// Replaces the 2-point spacing set at creation, so tables start 10 points below
				// the previous element.
				tableParrafo.setSpacingBefore(10.0f);
				
				// Several top paragraphs overwrite each other, so only the last one in N_ORDEN
				// becomes the header; the same holds for the footer.
				if (ubicacion.equals(UBICACION_ARRIBA)){
					tableCabecera = tableParrafo;
					
					// cabeceraDoc is shared across paragraphs and documents, so text resolved here
					// persists for later header paragraphs.
					if (cabeceraDoc != null && cabeceraDoc.getContenido() != null &&
						!cabeceraDoc.getContenido().equals("")){					
						
						String txtCabecera = cabeceraDoc.getContenido();
						
						// La cabecera puede contener una variable $$nombre$$ que se sustituye por su valor
						if (txtCabecera.indexOf("$$") > -1){
							// Prefix of the visible text used when a variable cannot be resolved;
							// the variable name follows, so the failure shows on the page instead
							// of stopping generation.
							String error = "##NO SE PUDO OBTENER EL VALOR DE LA VARIABLE '";
							String var = "";
							try {
								
									// Only the first $$name$$ is handled, and the whole header
									// text is replaced by its value, not just the marker:
									// "Ayuntamiento $$X$$" becomes the value of X alone. A missing
									// closing $$ gives -1 here, the substring throws, and the
									// catch shows the error text.
									int nIni = txtCabecera.indexOf("$$");
									int nFin = txtCabecera.indexOf("$$", nIni+2);
									var = txtCabecera.substring(nIni+2, nFin);
									
									
									
									TpoPK idVariable =  
										variableDAO.obtenerIdentificadorVariable(
												var, new TpoPK(idStma));
									
									if (idVariable == null){
										txtCabecera = new StringBuffer(error).append(var)
																			 .append("'##").toString();
									}else{
										txtCabecera =
											variableDAO.obtenerValorVariable(
													idVariable, 
													idDocExp, 
													apiUI
											);
									}									
									
									if (txtCabecera == null){								
										txtCabecera = new StringBuffer(error).append(var)
										 					   				 .append("'##").toString();								
									}								
								
							}catch (Exception ex){
								txtCabecera = 
									new StringBuffer(error).append(var)
										.append("'## ")
										.append(ex.getMessage()).toString();
							}							
							// Storing the resolved value removes the $$ markers, so later top
							// paragraphs keep the value without looking it up again.
							cabeceraDoc.setContenido(txtCabecera);
						}
					}else{
						// Without configured header text, the first value of the TRORG general
						// constant becomes the header, creating cabeceraDoc when needed; with no
						// such constant, the header stays unchanged.
						TrConstanteGnDAO constanteGN = new TrConstanteGnDAO(conexion);
						TrConstanteGn[] constantes = constanteGN.obtenerConstanteGn("TRORG", null, null);
						if (constantes != null && constantes.length > 0){
							String strOrganismo = constantes[0].getVALOR();
							if (cabeceraDoc == null){
								cabeceraDoc = new TrCabeceraDocumento();
							}								
							cabeceraDoc.setContenido(strOrganismo);
						}						
					}	
				}else if (ubicacion.equals(UBICACION_PIE)){
					tablePie = tableParrafo;		
				}else{
					document.add(tableParrafo);					
				}				
				
				// A paragraph type flagged for page break forces a new page after the paragraph,
				// whatever its location.
				if (tipoParrafoEditor.isSaltoPagina()){
					document.newPage();
				}
			}				
			rs.close();
			pstmt.close();				 				
		}catch (Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}						
	}
	
	/**
	 * Called by the writer as each page ends. It draws the background images at their absolute
	 * positions, then the header as a two-column table (blank left cell, bold left-aligned header
	 * text on the right, with tableCabecera spanning both columns below) and finally the footer.
	 * On A4 (595 by 842 points) with default margins, both tables are 595-80-40-40 = 435 points
	 * wide; the header top sits at 842-160+92 = 774 and the footer top at 40. Failures are wrapped
	 * in ExceptionConverter because the event method cannot throw checked exceptions.
	 */
	public void onEndPage(PdfWriter writer, Document document) {
	      try {    
	    	 
	    	 if (arrayImagenesFondo != null && arrayImagenesFondo.size() > 0
	    	 				&& urlAplicacionCliente != null){	    		
	    		 for (int i=0; i<arrayImagenesFondo.size(); i++){
	    			 TrImagenFondo imagenFondo = (TrImagenFondo)arrayImagenesFondo.get(i);
	    			 Image imagen = Image.getInstance(
	    					 new StringBuffer(urlAplicacionCliente).append(imagenFondo.getSource()).toString()
	    			 );
	    			 
	    			 // Scaling happens only when both sizes are positive; otherwise the image
	    			 // keeps its own size.
	    			 if (imagenFondo.getWidth() > 0 && imagenFondo.getHeigt() > 0){
	    				 imagen.scaleAbsolute(imagenFondo.getWidth(), imagenFondo.getHeigt());
	    			 }	    			 
	    			 imagen.setAbsolutePosition(imagenFondo.getPosicionX(), imagenFondo.getPosicionY());
	    			 document.add(imagen);
	    		 }
	    	 }	    	 	    	
	      	Rectangle page = document.getPageSize();
	      	if (tableCabecera != null){  
	      		PdfPTable tableAux = new PdfPTable(2);
	      		
	      		// Without cabeceraDoc, only the row holding tableCabecera is written, and no
	      		// header text appears.
	      		if (cabeceraDoc != null){					      		
		      		PdfPCell vacia = new PdfPCell();
		      		vacia.setBorder(0);
		      		tableAux.addCell(vacia);
	      		
		      		PdfPCell cab =	      		
			      		creaCelda(cabeceraDoc.getContenido(), 
										"I", 
										"NEGRIT",									
										cabeceraDoc.getFuente(), 
										cabeceraDoc.getTamanioFuente(),
										cabeceraDoc.getColorRGB(),
										"N",
										0f);
		      		cab.setBorder(0);
		      		tableAux.addCell(cab);	      		
	      		}      		     		
	      		
	      		// Spanning both columns places the header paragraph table under the header text at
	      		// full width.
	      		PdfPCell aux = new PdfPCell(tableCabecera); 
	      		aux.setBorder(0);
	      		aux.setColspan(2);     
	      		tableAux.addCell(aux);
	      		tableAux.setWidthPercentage(80);	      		
	      		tableAux.setTotalWidth(page.width() - document.leftMargin() - document.rightMargin() - 40);
	      		
	      		tableAux.writeSelectedRows(0, -1, document.leftMargin(),
	      				page.height() - document.topMargin() + 92, writer.getDirectContent());	      		
	      	}
			
			if (tablePie != null){			
				tablePie.setWidthPercentage(80);
				tablePie.setTotalWidth(page.width() - document.leftMargin() - document.rightMargin() - 40);				
				tablePie.writeSelectedRows(0, -1, document.leftMargin(), 40, writer.getDirectContent());				
			} 
	      }
	      catch(Exception e) {
	        throw new ExceptionConverter(e);
	      }		
	}
	
	/**
	 * Nothing is drawn when a page starts; all decoration is done in onEndPage.
	 */
	public void onStartPage(PdfWriter writer, Document document) {}	
	
	/**
	 * Builds a paragraph from styled text, applies the same alignment to the paragraph and the
	 * cell, and sets line spacing only when it is positive (onEndPage passes 0 to keep the
	 * default). Border "S" draws a 0.5-point box with 5-point padding; any other value gives no
	 * border.
	 */
	private PdfPCell creaCelda(Object contenido, 
								String alineacion, 
								String estilo,
								String fuente, 
								int tamanioFuente,
								String colorRGB,
								String border,
								float interlineado)
		throws TrException {
		PdfPCell cell = null;	
		try {							

			Paragraph p = obtenerParrafoParseado(contenido, estilo, fuente, tamanioFuente, colorRGB);			
			if (interlineado > 0){
				p.setLeading(interlineado);
			}
			
			p.setAlignment(obtenerAlineacion(alineacion));
			cell = new PdfPCell(p);
			cell.setHorizontalAlignment(obtenerAlineacion(alineacion));
			
			if (interlineado > 0){
				cell.setLeading(interlineado, 0);
			}
			
			if (border != null && border.equals("S")){
				cell.setBorder(Rectangle.TOP);									
				Rectangle rectBorder = new Rectangle(0, 0);
				rectBorder.setBorderWidthLeft(0.5f);
				rectBorder.setBorderWidthBottom(0.5f);
				rectBorder.setBorderWidthRight(0.5f);
				rectBorder.setBorderWidthTop(0.5f);
				cell.cloneNonPositionParameters(rectBorder);
				cell.setPadding(5.0f);
			}else{
				cell.setBorder(0);
			}					
			
		} catch (Exception e) {
			throw new TrException(e.getMessage());
		}		
		
		return cell;		
	}	
	
	/**
	 * Builds a nested table from delimited text: rows split on separadorRows, cells on
	 * separadorCols, with the column count taken from the first row. texto holds matching per-cell
	 * prefixes, border "T" boxes the inner cells while "S" boxes the outer cell, and a header
	 * colour tints the first row. Errors are logged and the return value is then null.
	 */
	private PdfPCell creaCeldaTabla(Object contenido, 
									String alineacion, 
									String estilo,
									String fuente, 
									int tamanioFuente,
									String colorRGB,
									String border,
									float interlineado,
									String separadorCols,
									String separadorRows,
									String texto,
									boolean cabecera,
									String colorRGBCab
	          ){
		PdfPCell cellTabla = null;
		
		// Separators are passed to String.split, so they are regular expressions: with rows split
		// on "\\|" and cells on ";", "A;B|C;D" gives two rows of two cells.
		if (separadorCols == null) {
			separadorCols = "";
		}
		if (separadorRows == null) {
			separadorRows = "";
		}
		
		try{
			// El numero de columnas se toma de la primera fila
			int cols = 1;
			int filas = 1;		
			
			// Only the first row decides the column count; rows with more cells wrap into the
			// following table row.
			String[] auxNumRows = contenido.toString().split(separadorRows);
			if (auxNumRows != null && auxNumRows.length > 0){
				filas = auxNumRows.length;
				
				String textoPrimeraFila = auxNumRows[0];
				String[] auxNumCols = textoPrimeraFila.split(separadorCols);
				if (auxNumCols != null && auxNumCols.length > 0){
					cols = auxNumCols.length;	
				}
			}
			
			int celdasRellenas = 0;
			PdfPTable t = new PdfPTable(cols);
			
			String[] stkRows = contenido.toString().split(separadorRows);
			String stkRowsTexto[] = null;
			if (texto != null && !texto.equals("")){
				stkRowsTexto = texto.split(separadorRows);
			}
			
			for (int i=0; i<stkRows.length; i++){			
				String contenidoRow = stkRows[i];
					
				// String.split drops trailing empty strings, so with a comma separator "A," would
				// give one cell; the added space makes it "A, " and keeps the empty last column.
				if (contenidoRow.endsWith(",")){
					contenidoRow = new StringBuffer(contenidoRow).append(" ").toString();				
				}	
				
				String textoRowAux = null;
				if (texto != null && !texto.equals("")){
							
					// Prefix rows and cells are matched by position; a content cell without a
					// counterpart prefix is shown unchanged.
					if (stkRowsTexto != null && stkRowsTexto.length > i){
						textoRowAux = stkRowsTexto[i];
					}
				}
					
				String[] stkCols = contenidoRow.split(separadorCols);
				String[] stkColsTexto = null;
				if (textoRowAux != null && !textoRowAux.equals("")){									
					stkColsTexto = textoRowAux.split(separadorCols);
				}								
		
				for (int k=0; k<stkCols.length; k++){						
					String contenidoCols = stkCols[k];
					
					if (textoRowAux != null && !textoRowAux.equals("")){						
						if (stkColsTexto != null && stkColsTexto.length > k){
										
							String textoColsAux = stkColsTexto[k];						
						
							if (textoColsAux != null){
								contenidoCols = new StringBuffer(textoColsAux).append(" ")
																 			  .append(contenidoCols).toString();
							}								
						}
					}
					
					PdfPCell cell = null;
					Paragraph p = obtenerParrafoParseado(contenidoCols, estilo, fuente, tamanioFuente, colorRGB);
					if (interlineado > 0){
						p.setLeading(interlineado);
					}
					
					p.setAlignment(obtenerAlineacion(alineacion));
					cell = new PdfPCell(p);
					cell.setHorizontalAlignment(obtenerAlineacion(alineacion));
					
					if (interlineado > 0){
						cell.setLeading(interlineado, 0);
					}															
					
					if (border != null && border.equals("T")){
						cell.setBorder(Rectangle.TOP);									
						Rectangle rectBorder = new Rectangle(0, 0);
						rectBorder.setBorderWidthLeft(0.5f);
						rectBorder.setBorderWidthBottom(0.5f);
						rectBorder.setBorderWidthRight(0.5f);
						rectBorder.setBorderWidthTop(0.5f);
						cell.cloneNonPositionParameters(rectBorder);
						cell.setPadding(5.0f);
					}else{
						cell.setBorder(0);
					}										
					
					// Only the first row is tinted, and only when cabecera is set and a colour is
					// given.
					if (i == 0 && cabecera && colorRGBCab != null && !colorRGBCab.equals("")){
						cell.setBackgroundColor(obtenerColor(colorRGBCab));
					}							
					
					t.addCell(cell);	
					celdasRellenas++;
				}
			}
			
			// Se completan con celdas vacias las filas incompletas
			int vacias = (filas*cols)-celdasRellenas;
			for (int i=0; i<vacias; i++){
				PdfPCell cellVacia = new PdfPCell();				
				
				if (border != null && border.equals("T")){
					cellVacia.setBorder(Rectangle.TOP);									
					Rectangle rectBorder = new Rectangle(0, 0);
					rectBorder.setBorderWidthLeft(0.5f);
					rectBorder.setBorderWidthBottom(0.5f);
					rectBorder.setBorderWidthRight(0.5f);
					rectBorder.setBorderWidthTop(0.5f);
					cellVacia.cloneNonPositionParameters(rectBorder);
					cellVacia.setPadding(5.0f);
				}else{
					cellVacia.setBorder(0);
				}	
				
				t.addCell(cellVacia);
			}
			
			cellTabla = new PdfPCell(t);
			if (border != null && border.equals("S")){
				cellTabla.setBorder(Rectangle.TOP);									
				Rectangle rectBorder = new Rectangle(0, 0);
				rectBorder.setBorderWidthLeft(0.5f);
				rectBorder.setBorderWidthBottom(0.5f);
				rectBorder.setBorderWidthRight(0.5f);
				rectBorder.setBorderWidthTop(0.5f);
				cellTabla.cloneNonPositionParameters(rectBorder);
				cellTabla.setPadding(5.0f);
			}else{
				cellTabla.setBorder(0);
			}			
		}catch (Exception e){
			log.error(new StringBuffer("Error al crear la celda tabla. ").append(e.getMessage()).toString());
		}
		
		return cellTabla;
	}	
	
	/**
	 * Defaults are Helvetica, size 11 when 0 is given, and black. A name found in hashFuentes
	 * loads its font file from urlAplicacionCliente with WinAnsi encoding and no embedding; other
	 * names go to FontFactory. Any failure, such as a bad colour or an unreachable font file,
	 * falls back to Helvetica with the same size and style.
	 */
	private Font obtenerFuente(String fuente, int tamanioFuente, String estilo, String colorRGB){		
		Font f = null;
		Color color = new Color(0,0,0);
		
		if (fuente == null){
			fuente = "Helvetica";
		}		
		
		try{			
			if (colorRGB != null && !colorRGB.equals("")){
				color = obtenerColor(colorRGB);
			}				
			if (tamanioFuente==0){
				tamanioFuente = 11;
			}				
			
			if (hashFuentes != null && urlAplicacionCliente != null && 
				hashFuentes.containsKey(fuente)){
				TrFuenteEditor fuenteEditor = (TrFuenteEditor)hashFuentes.get(fuente);
			
				BaseFont fuenteBase = BaseFont.createFont(
						new StringBuffer(urlAplicacionCliente)
							.append(fuenteEditor.getSource()).toString(), 
						BaseFont.WINANSI, 
						false);	
				
				f = new Font(fuenteBase, tamanioFuente, obtenerEstilo(estilo), color);			
			}else{
				f = FontFactory.getFont(fuente, tamanioFuente, obtenerEstilo(estilo), color);
			}						
		}catch (Exception e){
			if (log.isDebugEnabled()) log.debug("Error al obtenerFuente, obtenemos fuente por defecto HELVETICA");
			f = FontFactory.getFont("Helvetica", tamanioFuente, obtenerEstilo(estilo), color);
		}
		
		return f;
	}	
	
	/**
	 * Expects three comma-separated decimal components, e.g. "255,0,0" for red; fewer tokens, a
	 * non-number or a value outside 0 to 255 throws, which obtenerFuente and creaCeldaTabla catch.
	 */
	private Color obtenerColor(String colorRGB){
		Color color = null;
		
		int rgb[] = new int[3];
		StringTokenizer stk = new StringTokenizer(colorRGB, ",");
		for (int i=0; i<rgb.length; i++){
			String aux = stk.nextToken();
			rgb[i] = Integer.parseInt(aux); 
		}
		color = new Color(rgb[0], rgb[1], rgb[2]);
		
		return color;
	}
	
	/**
	 * "I", "C", "D" and "J" map to left, centre, right and justified; null or any other code gives
	 * justified.
	 */
	private int obtenerAlineacion(String alineacion){
		
		if (alineacion == null) return Element.ALIGN_JUSTIFIED;
		
		int align = Element.ALIGN_JUSTIFIED;
		
		if (alineacion.equals("I")){
			align = Element.ALIGN_LEFT;
		}else if (alineacion.equals("C")){
			align = Element.ALIGN_CENTER;
		}else if (alineacion.equals("D")){
			align = Element.ALIGN_RIGHT;
		}else if (alineacion.equals("J")){
			align = Element.ALIGN_JUSTIFIED;
		}
		
		return align;
	}	
	
	/**
	 * Style codes are case-insensitive and combined codes OR the font flags, e.g. "NE-SU" gives
	 * bold plus underline; null or an unknown code gives normal.
	 */
	private int obtenerEstilo(String strEstilo){
		if (strEstilo == null) return Font.NORMAL;
		
		int estilo = Font.NORMAL;
		
		if (strEstilo.equalsIgnoreCase("NORMAL")){
			estilo = Font.NORMAL;
		}else if (strEstilo.equalsIgnoreCase("NEGRIT")){
			estilo = Font.BOLD;
		}else if (strEstilo.equalsIgnoreCase("CURSIV")){
			estilo = Font.ITALIC;
		}else if (strEstilo.equalsIgnoreCase("SUBRAY")){
			estilo = Font.UNDERLINE;
		}else if (strEstilo.equalsIgnoreCase("NE-CU")){
			estilo = Font.BOLDITALIC;
		}else if (strEstilo.equalsIgnoreCase("NE-SU")){
			estilo = Font.BOLD | Font.UNDERLINE;
		}else if (strEstilo.equalsIgnoreCase("CU-SU")){
			estilo = Font.ITALIC | Font.UNDERLINE;
		}else if (strEstilo.equalsIgnoreCase("NE-CU-SU")){
			estilo = Font.BOLD | Font.ITALIC | Font.UNDERLINE;
		}		
		
		return estilo;
	}	
	
	/**
	 * Returns null when no types were set or the abbreviation is unknown, so callers must fall
	 * back to the default type.
	 */
	protected TrTipoParrafoEditor obtenerTipoParrafoEditor(String abreviatura){		
		TrTipoParrafoEditor tipoParrafo = null;
		
		if (hashTiposParrafos != null){
			tipoParrafo = (TrTipoParrafoEditor) hashTiposParrafos.get(abreviatura);
		}		
		return tipoParrafo;
	}		
	
	
	/**
	 * Walks the keys in Hashtable enumeration order and stops at the first type flagged as
	 * default; returns null when the table is null or empty.
	 */
	protected TrTipoParrafoEditor obtenerTipoParrafoEditorPorDefecto(){		
		boolean enc = false;
		TrTipoParrafoEditor tipoParrafo = null;
		
		if (hashTiposParrafos != null){
			Enumeration enumTiposParrafo = hashTiposParrafos.keys();
			if (enumTiposParrafo != null){
				while (enumTiposParrafo.hasMoreElements() && !enc){
					String key = (String) enumTiposParrafo.nextElement();
					tipoParrafo = (TrTipoParrafoEditor) hashTiposParrafos.get(key);
					if (tipoParrafo != null && tipoParrafo.isPorDefecto()){
						enc = true;
					}
				}
			}			
		}		
		return tipoParrafo;
	}	
	
	/**
	 * Joins PDF byte arrays in list order into one document whose page size is taken from the
	 * first page of the first entry. Bookmarks of each document are shifted by the pages already
	 * copied (after a 3-page first document, the second document's bookmarks move by 3) and set as
	 * the outline. An empty list leaves document null, so the close call fails and a TrException
	 * is thrown.
	 */
	public byte[] concatenarDocumentosPdf(ArrayList documentos) throws TrException {				
		byte[] byteDocumento = null;	
		
		try {
			if (log.isDebugEnabled()){
				log.debug(new StringBuffer("Entrando en concatenarDocumentosPdf(").append(documentos).append(")").toString());
				log.debug(new StringBuffer("N\u00famero de documentos a concatenar: ").append(
					(documentos != null ? documentos.size() : 0)).toString());
			}
			
			int pageOffset = 0;
			ArrayList master = new ArrayList();
			ByteArrayOutputStream outFile = new ByteArrayOutputStream();
			Document document = null;
			PdfCopy  writer = null;				
			for (int f = 0; f < documentos.size(); f++) {
				log.debug(new StringBuffer("Documento ").append(f).toString());
				PdfReader reader = null;
				try{
					// An entry the reader cannot parse is replaced by a one-page notice, so one
					// bad entry does not stop the whole concatenation.
					reader = new PdfReader((byte[])documentos.get(f));
				}catch (Exception exc){
					log.error("El documento a concatenar no es un pdf");
					
					reader = new PdfReader(obtenerDocumentoError());
				}				
				
				// Turns named destinations into explicit page references so that links still
				// resolve after the pages are copied.
				reader.consolidateNamedDestinations();
				int n = reader.getNumberOfPages();
				List bookmarks = SimpleBookmark.getBookmark(reader);
				if (bookmarks != null) {
					if (pageOffset != 0) {
						SimpleBookmark.shiftPageNumbers(
								bookmarks,
								pageOffset, null);
					}
					master.addAll(bookmarks);
				}
				
				pageOffset += n;				
				// The output document and copier are created lazily from the first reader because
				// the page size comes from that document.
				if (f == 0) {
					document = new Document(reader.getPageSizeWithRotation(1));
					writer =
							new PdfCopy(document, outFile);
																
					document.open();
				}
				for (int i = 0; i < n;) {
					++i;
					PdfImportedPage page = writer.getImportedPage(reader, i);
					writer.addPage(page);
				}
				// Writes out and releases the reader's resources before the next document is
				// processed.
				writer.freeReader(reader);				
			}
			// An outline is set only when at least one document had bookmarks.
			if (master.size() > 0) {
				writer.setOutlines(master);
			}
									
			document.close();
			
			byteDocumento = outFile.toByteArray();
			
		} catch (Exception e){
			if (log.isErrorEnabled()) log.error(e);
			throw new TrException(e.getMessage());
		}	
		
		if (log.isDebugEnabled()) log.debug(new StringBuffer("return ").append(byteDocumento).toString());
		
		return byteDocumento;
	}		

	/**
	 * Must be set before generation; cargarParrafos fails when neither a matching nor a default
	 * paragraph type is available.
	 */
	public void setHashTiposParrafos(Hashtable hashTiposParrafos) {
		this.hashTiposParrafos = hashTiposParrafos;
	}
	
	public Hashtable getHashTiposParrafos() {
		return hashTiposParrafos;
	}

	public void setArrayImagenesFondo(ArrayList arrayImagenesFondo) {
		this.arrayImagenesFondo = arrayImagenesFondo;
	}
	
	public ArrayList getArrayImagenesFondo() {
		return arrayImagenesFondo;
	}

	/**
	 * The header object is changed during generation: resolved variables or the organisation name
	 * are written back into it.
	 */
	public void setCabeceraDoc(TrCabeceraDocumento cabeceraDoc) {
		this.cabeceraDoc = cabeceraDoc;
	}
	
	public TrCabeceraDocumento getCabeceraDoc() {
		return cabeceraDoc;
	}

	public void setHashFuentes(Hashtable hashFuentes) {
		this.hashFuentes = hashFuentes;
	}
	
	public Hashtable getHashFuentes() {
		return hashFuentes;
	}	
	
	/**
	 * Read only when composing from paragraphs, at document creation; per-side defaults fill in
	 * non-positive values.
	 */
	public void setMargenesEditor(TrMargenesEditor margenesEditor) {
		this.margenesEditor = margenesEditor;
	}
	
	public TrMargenesEditor getMargenesEditor() {
		return margenesEditor;
	}	
	
	
	/**
	 * Wraps crearFirmaManuscrita so that its error is logged once more and rethrown with only its
	 * message.
	 */
	private void incluirDatosFirmaManuscrita(TpoPK idDocExp, Document document, 
			TrFirmaDocumentoExpediente[] firmas, boolean fechaFirma)
		throws TrException {
		
		try{			
			crearFirmaManuscrita(idDocExp, document, firmas, fechaFirma);			
		}catch (Exception ex){
			log.error(new StringBuffer("Error al incluir los datos de la firma manuscrita ")
									.append(ex.getMessage()).toString());
			throw new TrException(ex.getMessage());
		}
	}		
	
	/**
	 * Returns the re-laid document from crearFirmaDigital, logging and rethrowing any failure as
	 * TrException.
	 */
	private byte[] incluirDatosFirmaDigital(TpoPK idDocExp, byte[] documentOriginal, 
				TrFirmaDocumentoExpediente[] firmas)
		throws TrException {		
		
		try{			
			return crearFirmaDigital(idDocExp, documentOriginal, firmas);
		}catch (Exception ex){
			log.error(new StringBuffer("Error al incluir los datos de la firma digital ")
									.append(ex.getMessage()).toString());
			throw new TrException(ex.getMessage());
		}
	}		
	
	/**
	 * Adds to the open document an optional right-aligned place-and-date line, then a two-column
	 * grid with one signer block per cell. The grid has ceil(n/2) rows and each row is filled from
	 * right to left, so with 3 signers row 0 holds signer 1 left and signer 0 right, and row 1
	 * holds a blank block left and signer 2 right.
	 */
	private void crearFirmaManuscrita(TpoPK idDocExp, 
										Document document, 
										TrFirmaDocumentoExpediente[] firmas, 
										boolean fechaFirma
	  )
		throws TrException {
		
		try{						
			
			log.debug("Incluimos los datos de la firma manuscrita");
			
			
			
			if (fechaFirma){
				log.debug("El tipo de documento tiene marcado el fecha de firma, se la a\u00f1adimos al documento");
				Font fuenteFechafirma = obtenerFuenteFirmaManuscrita();
				
				PdfPTable tFechaFirma = new PdfPTable(1);				
				PdfPCell cellFechaFirma = new PdfPCell(
						new Paragraph("\n\n" + obtenerFechaFirma(idDocExp), fuenteFechafirma));		
				cellFechaFirma.setBorder(0);
				cellFechaFirma.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
				tFechaFirma.addCell(cellFechaFirma);
				
				document.add(tFechaFirma);
			}			
			
			int maxColumnas = 2;
			int totalFirmantes = firmas.length;			
			int n = totalFirmantes / maxColumnas;			
			
			if (totalFirmantes % maxColumnas > 0){
				n = n + 1;
			}				
			
			int faltan = (n*maxColumnas) - totalFirmantes;
			
			TrFirmaDocumentoExpediente[][] array =
								new TrFirmaDocumentoExpediente[n][maxColumnas];	
			
			int indiceFirmante = 0;
			
			// Los firmantes se colocan de derecha a izquierda en cada fila
			for (int i = 0; i < array.length; i++) {
                for (int k = array[i].length - 1; k >= 0; k--) {
                        TrFirmaDocumentoExpediente aux = null;
                        if (firmas.length > indiceFirmante) {
                            aux = firmas[indiceFirmante];
                            indiceFirmante++;
                        }
                        array[i][k] = aux;
                }
			}		
			
			PdfPTable datosFirmantes = new PdfPTable(maxColumnas);
			datosFirmantes.setWidthPercentage(90f);
			
			for (int i=0; i<array.length; i++){			
				for (int k =0; k<array[i].length; k++){					
					
					PdfPCell cellDatosFirmantes = new PdfPCell(
							creaTablaFirmaManuscrita(array[i][k]));
					cellDatosFirmantes.setBorder(0);				
					datosFirmantes.addCell(cellDatosFirmantes);			
					datosFirmantes.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
				}	
			}
			
			document.add(datosFirmantes);					
		}catch (Exception ex){
			log.error(new StringBuffer("Error al incluir la firma manuscrita ")
					.append(ex.getMessage()).toString());
			throw new TrException(new StringBuffer("Error al incluir la firma manuscrita ")
				.append(ex.getMessage()).toString());
		}		
	}
	
	/**
	 * Returns the province name followed by a comma and the latest signing date, formatted as day,
	 * month name and year, for the document. The inner joins count only signatures whose
	 * organisational unit has a province; without any such row, both parts stay empty and an empty
	 * string is returned.
	 */
	private String obtenerFechaFirma(TpoPK idDocExp) throws Exception{
		String sProvincia = "";
		String sFechaFirma = "";
		StringBuffer query = new StringBuffer("SELECT");
		query.append(" DE.X_DOEX as X_DOEX_FECHA_FIRMA,");
		query.append(" TD.L_FECHA_FIRMA,");
		query.append(" INITCAP(MAX(P.S_PROVINCIA)) || CASE WHEN MAX(P.S_PROVINCIA) IS NULL THEN NULL ELSE ',' END as PROVINCIA,");
		query.append(" CASE WHEN MAX(F_FIRMA) IS NULL THEN NULL");			
		query.append(" ELSE TO_CHAR(MAX(F_FIRMA),'DD')||' de '||RTRIM(TO_CHAR(MAX(F_FIRMA),'month'))");					
		query.append(" || ' de '||TO_CHAR(MAX(F_FIRMA),'YYYY') END as FECHA_FIRMA");
		query.append(" FROM TR_FIRMAS_DOCEXP FD,");
		query.append(" TR_DOCUMENTOS_EXPEDIENTES DE,");
		query.append(" TR_TIPOS_DOCUMENTOS TD,");
		query.append(" GN_UNI_ORG UO,");
		query.append(" GN_PROVINCIAS P");
		query.append(" WHERE FD.DOEX_X_DOEX = DE.X_DOEX AND");
		query.append(" DE.TIDO_X_TIDO = TD.X_TIDO AND");
		query.append(" FD.PUOR_X_UORG = UO.X_UORG AND");
		query.append(" UO.PROV_C_PROVINCIA = P.C_PROVINCIA");
		query.append(" AND X_DOEX = ?");
		query.append(" GROUP BY DE.X_DOEX,TD.L_FECHA_FIRMA");
		PreparedStatement pstmt = conexion.getConexion().prepareStatement(query.toString());
		ResultSet rs = null;
		try{
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			rs = pstmt.executeQuery();
			if (rs.next()){
				sProvincia = rs.getString("PROVINCIA");
				sFechaFirma = rs.getString("FECHA_FIRMA");			
			}
			rs.close();
			pstmt.close();
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		
		return new StringBuffer(String.valueOf(sProvincia)).append(sFechaFirma).toString();
	}
	
	
	/**
	 * One-column block per signer: position text from TXTPIE, the signature image scaled to 160 by
	 * 75 points or four blank lines when there is none, then the signed-by text from TXTFDO. A
	 * null entry gives a single blank line, which fills the empty slots of the grid.
	 */
	private PdfPTable creaTablaFirmaManuscrita(
			TrFirmaDocumentoExpediente datosFirma
	) throws Exception {	
		Font fuente = obtenerFuenteFirmaManuscrita();
		
		PdfPTable tableFirmante = new PdfPTable(1);
		
		if (datosFirma == null){
			PdfPCell cellPuesto = new PdfPCell(new Phrase("\n", fuente));
			cellPuesto.setBorder(0);
			
			tableFirmante.addCell(cellPuesto);				
		}else{
			String txtPie = 
				(datosFirma.getTXTPIE() != null ? datosFirma.getTXTPIE() : "");			
			PdfPCell cellPuesto = new PdfPCell(new Phrase("\n\n" + txtPie, fuente));
			cellPuesto.setBorder(0);
			tableFirmante.addCell(cellPuesto);
			
			PdfPCell cellImagen = null;
			
			if (datosFirma.getFIRMA() != null && datosFirma.getFIRMA().getFIRMA() != null){									
				Image img = Image.getInstance(datosFirma.getFIRMA().getFIRMA());
				img.scaleAbsolute(160, 75);
				img.setBorder(0);
				cellImagen = new PdfPCell(img);
				cellImagen.setBorder(0);				
			}else{
				cellImagen = new PdfPCell();
				cellImagen.setBorder(0);
				cellImagen.addElement(new Phrase("\n\n\n\n"));
			}		
			tableFirmante.addCell(cellImagen);
			
			String txtFdo = 
				(datosFirma.getTXTFDO() != null ? datosFirma.getTXTFDO() : "");
			PdfPCell cellFirmante = new PdfPCell(new Phrase(txtFdo, fuente));
			cellFirmante.setBorder(0);
			tableFirmante.addCell(cellFirmante);
		}
		
		return tableFirmante;
	}
		
	/**
	 * Builds a new PDF in which each original page is scaled down and drawn near the top, with
	 * signature data tables added below it: a blank spacer, document type and state, signers with
	 * dates, a row with signing place and page number, and a barcode. For an A4 original, factor
	 * is sqrt(0.7), about 0.837, so the 595 by 842 page shrinks to about 498 by 704 points drawn
	 * at x=60, y=172. The state label is red and bold except for 'F' and 'T'.
	 */
	private byte[] crearFirmaDigital(TpoPK idDocExp, byte[] documentOriginal, 
									 TrFirmaDocumentoExpediente[] firmas)
		throws TrException {
		
		try{
			
			log.debug(new StringBuffer("Incluimos los datos de la firma digital al documento ")
				.append(idDocExp.toString()).toString());
			
			byte[] vectorBytes = null;
			
			Font fuente = obtenerFuenteFirmaDigital();
			// A second font built the same way so that its colour and style can be changed without
			// touching the regular one.
			Font fuenteRoja = obtenerFuenteFirmaDigital();
			fuenteRoja.setColor(new Color(255, 0, 0));
			fuenteRoja.setStyle(Font.BOLD);
			
			PdfPCell celda;
			int headerwidths[];
			int NumColumns=1;			
			Phrase frase=new Phrase();
			celda=new PdfPCell(frase);
			Document document = null;
			
			document = new Document();
															
			document.setMargins(document.leftMargin(), document.rightMargin(), document.topMargin(), 10.0f);						
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();			
			
			PdfWriter writer = PdfWriter.getInstance(document, buffer);
			document.addCreationDate();
			document.addProducer();
	
			document.open();
				
			TpoString txtAuxiliar = new TpoString();
			TpoString idTransaccion = new TpoString();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			String fechaHora = "";
			
			TrFirmaDocumentoDAO firmaDocDAO = new TrFirmaDocumentoDAO(conexion);
			// Also fills txtAuxiliar and idTransaccion, which are read below for the signing place
			// and the barcode.
			Timestamp fechaFirma = 
				firmaDocDAO.obtenerFechaFirmaDigital(idDocExp, txtAuxiliar, idTransaccion);
			if (fechaFirma != null){
				fechaHora = sdf.format(fechaFirma);
			}
			
			PdfContentByte cb = writer.getDirectContent();
			Barcode128 code128 = new Barcode128();
			
			// Codigo de barras con el identificador de la transaccion de firma
			Image imagenS = null;
			Phrase phraseImagenS= null;
			// The barcode encodes the signing transaction id and is drawn in the font's colour;
			// without an id, no barcode image is made.
			if (idTransaccion.getStrVal() != null){
				code128.setCode(idTransaccion.getStrVal());
				imagenS = code128.createImageWithBarcode(cb, fuente.color(), fuente.color());
				phraseImagenS = 
					(new Phrase (new Chunk(imagenS, 0, 0)));								 
			}
			
			NumColumns=1;
			PdfPTable datatableCodigo = new PdfPTable(1);
			headerwidths=new int[NumColumns];
			int j=0;
			headerwidths[j]=100; 
			datatableCodigo.setWidths(headerwidths);
			datatableCodigo.setSpacingBefore(0f);
			datatableCodigo.setSpacingAfter(0f);
			datatableCodigo.setWidthPercentage(90f);

			j=0;
			datatableCodigo.getDefaultCell().setBorderWidth(0);					
			celda=new PdfPCell(phraseImagenS);
			celda.setHorizontalAlignment(Element.ALIGN_CENTER);
			celda.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			celda.setFixedHeight(40f);
			datatableCodigo.addCell(celda);			
			
			NumColumns=4;
			PdfPTable datatableFirmantes = new PdfPTable(4);
			headerwidths = new int[NumColumns];
			j=0;
			headerwidths[j]=12;j++;
			headerwidths[j]=60;j++;
			headerwidths[j]=14;j++; 
			headerwidths[j]=14; 
			datatableFirmantes.setWidths(headerwidths);
			datatableFirmantes.setSpacingBefore(0f);
			datatableFirmantes.setSpacingAfter(0f);
			datatableFirmantes.setWidthPercentage(90.1f);			

			datatableFirmantes.getDefaultCell().setBorderWidth(0);
			// With maxFirmantes 8, the spacer loop adds 6 minus the signer count blank lines, e.g.
			// four lines for two signers and none from six signers on, so the tables stay close to
			// the bottom of the page.
			int maxFirmantes = 8;
			int nFirmantes= 0;
			for (int i=0; i<firmas.length; i++){	
				
				// Position in brackets is taken from the substitute signer when present, otherwise
				// from the delegate, otherwise from the main signer.
				String datos = new StringBuffer(" ").append(firmas[i].getNOMBREUSUDIGI()).toString();
				
				// Puesto de trabajo: sustituto, delegado o principal, por ese orden
				if (firmas[i].getFIRMANTESUST().getPTOTRABAJO() != null && 
					!firmas[i].getFIRMANTESUST().getPTOTRABAJO().equals("")){
		    		
		    		datos = new StringBuffer(datos).append(" (").append(firmas[i].getFIRMANTESUST().getPTOTRABAJO()).append(")").toString();
		    	}else if (firmas[i].getFIRMANTEDELEG().getPTOTRABAJO() != null &&
		    			  !firmas[i].getFIRMANTEDELEG().getPTOTRABAJO().equals("")){
		    		datos = new StringBuffer(datos).append(" (").append(firmas[i].getFIRMANTEDELEG().getPTOTRABAJO()).append(")").toString();
		    	}else if (firmas[i].getFIRMANTEPPAL().getPTOTRABAJO() != null &&
		    			  !firmas[i].getFIRMANTEPPAL().getPTOTRABAJO().equals("")){
		    		datos = new StringBuffer(datos).append(" (").append(firmas[i].getFIRMANTEPPAL().getPTOTRABAJO()).append(")").toString();
		    	}				
			

				// The "FIRMANTES" label appears only in the first signer row; later rows get a
				// blank left cell.
				if (nFirmantes==0){
					celda=new PdfPCell(new Phrase("FIRMANTES",fuente));				
				}else{
					celda=new PdfPCell(new Phrase(" ",fuente));				
				}
				celda.setBorderWidthRight(0);
				celda.setBorderWidthBottom(0);
				celda.setBorderWidthTop(0);
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				celda.setColspan(1);
				datatableFirmantes.addCell(celda);		
	
				celda=new PdfPCell(new Phrase(datos,fuente));
				celda.setHorizontalAlignment(Element.ALIGN_LEFT);
				
				celda.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
				celda.setColspan(1);
				datatableFirmantes.addCell(celda);
	
				String fecha = "";
				if (firmas[i].getFECHAFIRMADIG() != null){
					fecha = sdf.format(firmas[i].getFECHAFIRMADIG()); 
				}								
				
				celda=new PdfPCell(new Phrase(fecha,fuente));
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
				celda.setColspan(1);
				datatableFirmantes.addCell(celda);		
				
				String labelFechaHora = "FECHA Y HORA";
				// With one signer, the label and the signing date share the first row; with
				// several, the label goes in the first row and the date in the second, and later
				// rows stay blank.
				if (nFirmantes==0){
					if (firmas.length>1){
						celda=new PdfPCell(new Phrase(labelFechaHora,fuente));
					}else{
						celda = new PdfPCell(new Phrase(
								new StringBuffer(labelFechaHora).append("\n").append(fechaHora).toString(),fuente));
					}
				}else if (nFirmantes==1){
					if (firmas.length>1){
						celda = new PdfPCell(new Phrase(
								new StringBuffer(" ").append(fechaHora).toString(),fuente));
					}else{
						celda=new PdfPCell(new Phrase(" ",fuente));						
					}
				}else{
					celda=new PdfPCell(new Phrase(" ",fuente));
				}
				
				celda.setBorderWidthLeft(0);
				celda.setBorderWidthBottom(0);
				celda.setBorderWidthTop(0);
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				celda.setColspan(1);
				datatableFirmantes.addCell(celda);	
					
				nFirmantes++;
					
			}	
			
			Phrase datosDocumento= new Phrase("");
			String sistema = "";
			
			TrDocumentoExpedienteDAO docExpDAO = new TrDocumentoExpedienteDAO(conexion);
			ClausulaWhere whereDoc = new ClausulaWhere();
			whereDoc.addExpresion(TrDocumentoExpediente.CAMPO_REFDOCEXP, 
								  OperadorWhere.OP_IGUAL, idDocExp.toString());
			
			TrDocumentoExpediente[] documentosExp = 
					docExpDAO.obtenerDocumentosExpediente(null, false, null, whereDoc, null);															
			
			if (documentosExp != null && documentosExp.length > 0){
				datosDocumento= 
					new Phrase(new StringBuffer(String.valueOf(documentosExp[0].getTIPODOC().getNOMBRE())).append(" - ").toString(), fuente);
				
				String estado = documentosExp[0].getESTADO(); 
				Font fontEstado = fuenteRoja;
		    	// Codes without a label here are shown as stored, in red.
		    	if (estado.equals("R")){
		    		estado = "En realizaci\u00f3n";
		    	}else if (estado.equals("E")){
		    		estado = "Pendiente de firma";
		    	}else if (estado.equals("F")){
		    		estado = "Firmado";
		    		fontEstado = fuente;
		    	}else if (estado.equals("D")){
		    		estado = "Descartado";
		    	}else if (estado.equals("T")){
		    		estado = "Terminado";
		    		fontEstado = fuente;
		    	}else if (estado.equals("V")){
		    		estado = "Versionado";
		    	}
				
				datosDocumento.add(new Phrase(new StringBuffer("(").append(estado).append(")").toString(), fontEstado));
				sistema = 
					documentosExp[0].getTIPODOC().getSTMA().getCODSTMA();
			}						
			
			// The spacer cell is 842-240 = 602 points high, which pushes the data tables below the
			// scaled page drawn at the top.
			float correccion = 240f;
			float altura = PageSize.A4.height() - correccion;
			
			NumColumns=1;
			PdfPTable datatableBorde = new PdfPTable(1);
			headerwidths=new int[NumColumns];
			j=0;
			headerwidths[j]=100; 
			datatableBorde.setWidths(headerwidths);
			datatableBorde.setSpacingBefore(0f);
			datatableBorde.setSpacingAfter(20f);
			datatableBorde.setWidthPercentage(90f);
			
			for (int i=0; i<NumColumns; i++ ){
				datatableBorde.getDefaultCell().setBorderWidth(0);
			
				celda=new PdfPCell();
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
				celda.setFixedHeight(altura);
				celda.setBorder(Rectangle.NO_BORDER);
				datatableBorde.addCell(celda);			
			}
			
			
			PdfReader reader = new PdfReader(documentOriginal);
			int n = reader.getNumberOfPages();
		
			// Cada pagina original se reduce y se coloca sobre las tablas con los datos de firma
			for (int i=0; i<n;) {					
				++i;				
				double fEscala = 0.7;
				float dx=60;
				float dy=172;
					
				// Rotation is applied before scaling, and the smaller ratio keeps the aspect: a
				// landscape A4 page (842 by 595) gives factorx about 0.59 and factory about 1.18,
				// so 0.59 is used.
				Rectangle rect = reader.getPageSizeWithRotation(i);			          
				float factorx = (PageSize.A4.width()/rect.width())*(float)Math.sqrt(fEscala);
				float factory = (PageSize.A4.height()/rect.height())*(float)Math.sqrt(fEscala);			
				float factor = ((factorx<factory) ?factorx :factory);
				
				PdfImportedPage page = writer.getImportedPage(reader, i);
				cb.addTemplate(page, factor, 0, 0, factor, dx, dy);
				cb.setRGBColorStroke(192, 192, 192);
				cb.stroke();														
					
				NumColumns=4;				
				PdfPTable datatableCabecera = new PdfPTable(4);
				headerwidths=new int[NumColumns];
				j=0;
				headerwidths[j]=12;j++;
				headerwidths[j]=60;j++;
				headerwidths[j]=14;j++; 
				headerwidths[j]=14; 
				datatableCabecera.setWidths(headerwidths);
				datatableCabecera.setSpacingBefore(0f);
				datatableCabecera.setSpacingAfter(0f);
				datatableCabecera.setWidthPercentage(90f);

				datatableCabecera.getDefaultCell().setBorderWidth(0);
	
				celda=new PdfPCell(new Phrase("FIRMADO EN",fuente));
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				celda.setColspan(1);
				datatableCabecera.addCell(celda);
	
				// The signing place is the text between "COMP:" and "##" in the auxiliary text
				// followed by " - " and the document key: "COMP:X##..." gives "X - " plus the key;
				// without both markers, the cell stays empty.
				String datosComp = "";
				if (txtAuxiliar.getStrVal() != null &&
					txtAuxiliar.getStrVal().indexOf("COMP:") != -1 &&
					txtAuxiliar.getStrVal().indexOf("##") != -1){

					datosComp = 
						new StringBuffer(
								txtAuxiliar.getStrVal().substring(
										txtAuxiliar.getStrVal().indexOf("COMP:")+5, 
										txtAuxiliar.getStrVal().indexOf("##")))
										.append(" - ").toString();
				}							
				
				if (!datosComp.equals("")){
					datosComp = new StringBuffer(datosComp).append(idDocExp.toString()).toString();									
				}
				
				celda=new PdfPCell(new Phrase(datosComp,fuente));
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				celda.setColspan(1);				
				datatableCabecera.addCell(celda);
	
				celda=new PdfPCell(new Phrase("P\u00c1GINA",fuente));
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				celda.setColspan(1);
				datatableCabecera.addCell(celda);
	
				// Page numbers refer to the original document, e.g. "2 / 5".
				celda=new PdfPCell(new Phrase(new StringBuffer(String.valueOf(i)).append(" / ").append(n).toString(),fuente));
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				celda.setColspan(1);
				datatableCabecera.addCell(celda);
				
			
				NumColumns=4;
				PdfPTable datatableVerifica = new PdfPTable(4);
				headerwidths=new int[NumColumns];
				j=0;
				headerwidths[j]=12;j++;
				headerwidths[j]=60;j++;
				headerwidths[j]=14;j++; 
				headerwidths[j]=14; 
				datatableVerifica.setWidths(headerwidths);
				datatableVerifica.setSpacingBefore(0f);
				datatableVerifica.setSpacingAfter(0f);
				datatableVerifica.setWidthPercentage(90f);

				datatableVerifica.getDefaultCell().setBorderWidth(0);			
				celda=new PdfPCell(new Phrase("DOCUMENTO",fuente));
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				celda.setColspan(1);
				datatableVerifica.addCell(celda);
	
				celda=new PdfPCell(datosDocumento);
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);				
				celda.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				celda.setColspan(2);				
				datatableVerifica.addCell(celda);
	
				celda=new PdfPCell(new Phrase(sistema,fuente));
				celda.setHorizontalAlignment(Element.ALIGN_CENTER);
				celda.setVerticalAlignment(PdfPCell.ALIGN_TOP);
				celda.setColspan(1);				
				datatableVerifica.addCell(celda);
				
				document.add(datatableBorde);
				
				for (int nSaltos=maxFirmantes-2; nSaltos>nFirmantes; nSaltos--){
					document.add(new Paragraph("\n"));
				}
				
				document.add(datatableVerifica);
				document.add(datatableFirmantes);
				document.add(datatableCabecera);
				document.add(datatableCodigo);
				// Each original page gets its own output page, so the signed output has as many
				// pages as the input.
				document.newPage();
			}		
					
			document.close();
			vectorBytes = buffer.toByteArray();
			return vectorBytes;
			
		}catch (Exception ex){
			log.error(new StringBuffer("Error al incluir la firma digital ")
									.append(ex.getMessage()).toString());
			throw new TrException(new StringBuffer("Error al incluir la firma digital ")
									.append(ex.getMessage()).toString());
		}		
	}	
	
	public void setArrayFirmas(ArrayList arrayFirmas){
		this.arrayFirmas = arrayFirmas;
	}
	
	public ArrayList getArrayFirmas(){
		return arrayFirmas;
	}
	
	/**
	 * Starts from Helvetica 11 black; when several non-digital signature settings exist, the last
	 * one in the list wins.
	 */
	private Font obtenerFuenteFirmaManuscrita(){
		Font fuente = obtenerFuente(null, 0, null, null);
		
		if (arrayFirmas != null && arrayFirmas.size() > 0){
			for (int i=0; i<arrayFirmas.size(); i++){
				TrFirmaEditor firma
				 	= (TrFirmaEditor)arrayFirmas.get(i);
								
				if (!firma.esDigital()){					
					fuente = obtenerFuente(
							firma.getFuente(), firma.getTamanioFuente(),
							null,
							firma.getColorRGB()						
					);
				}
			}
			return fuente;
		}else{
			return fuente;
		}
	}
	
	/**
	 * Starts from Helvetica 7; a digital setting with size 0 is changed to 7 in the shared
	 * settings object itself, and the last digital setting in the list wins.
	 */
	private Font obtenerFuenteFirmaDigital(){
		Font fuente = obtenerFuente(null, 7, null, null);
		
		if (arrayFirmas != null && arrayFirmas.size() > 0){
			for (int i=0; i<arrayFirmas.size(); i++){
				TrFirmaEditor firma
				 	= (TrFirmaEditor)arrayFirmas.get(i);
								
				if (firma.esDigital()){
					if (firma.getTamanioFuente() == 0){
						firma.setTamanioFuente(7);
					}					
					fuente = obtenerFuente(
							firma.getFuente(), firma.getTamanioFuente(),
							null,
							firma.getColorRGB()						
					);
				}
			}
			return fuente;
		}else{
			return fuente;
		}
	}	
	
	
	/**
	 * One-page PDF carrying a visible notice, used by concatenarDocumentosPdf in place of an entry
	 * that is not a valid PDF.
	 */
	private byte[] obtenerDocumentoError() throws TrException{
		try{		
			Document document = null;
			
			document = new Document();		
															
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			PdfWriter.getInstance(document, buffer);
			document.open();
			document.add(new Phrase("[** Este documento no es un pdf **]"));
			document.close();
			
			return buffer.toByteArray();
		}catch (Exception ex){
			throw new TrException(ex.getMessage());
		}		
	}	
	
	/**
	 * Returns the same list that is being filled, so it also grows with later generations through
	 * this instance.
	 */
	public ArrayList getArrayDocGenerados(){
		return arrayDocGenerados;
	}
	
	/**
	 * Base URL for background images and font files; leaving it null disables both.
	 */
	public void setUrlAplicacionCliente(String urlAplicacionCliente){
		this.urlAplicacionCliente = urlAplicacionCliente;
	}	
	
	/**
	 * Must be set before generating unsigned report-mode documents, whose URL is built from it.
	 */
	public void setUrlReport(String strUrlReport){
		this.strUrlReport = strUrlReport;
	}	
	
	// Convierte las etiquetas <estilo>texto</estilo> del texto en trozos con su fuente
	private Paragraph obtenerParrafoParseado(Object contenido, String estilo, String fuente, 
											 int tamanioFuente, String colorRGB) throws TrException{
		Paragraph parrafo = null;
		String textoParrafo = null;
				
		try{
			textoParrafo = contenido.toString();
			
			String texto = "";
			
			parrafo = new Paragraph();			

			// Text before the first "<" gets the base style, each <tag>...</tag> span gets the
			// style named by the tag, and the text after the last closing tag gets the base style
			// again: "a <NEGRIT>b</NEGRIT> c" yields "a " normal, "b" bold and " c" normal.
			int iniAbreEtiqueta = textoParrafo.indexOf("<");
			int finCierraEtiqueta = 0;
			
			if (iniAbreEtiqueta > -1){
				
				while (iniAbreEtiqueta > -1){
					
					texto = textoParrafo.substring(finCierraEtiqueta,iniAbreEtiqueta);
					// Each segment starts at the ">" of the previous closing tag, so that
					// character is removed here instead of being printed.
					texto = texto.replaceAll(">", "");
					
					Chunk chunk = new Chunk(texto, 
											obtenerFuente(fuente, tamanioFuente, estilo, colorRGB));
					parrafo.add(chunk);
					
					int finAbreEtiqueta = textoParrafo.indexOf(">", iniAbreEtiqueta);
					String etiqueta = textoParrafo.substring(iniAbreEtiqueta+1,finAbreEtiqueta);
					
					int iniCierraEtiqueta = 
						textoParrafo.indexOf(new StringBuffer("</").append(etiqueta).toString(), finAbreEtiqueta);					
					finCierraEtiqueta = textoParrafo.indexOf(">", iniCierraEtiqueta);
					
					texto = textoParrafo.substring(finAbreEtiqueta+1,iniCierraEtiqueta);						
					
					chunk = new Chunk(texto,
										obtenerFuente(fuente, tamanioFuente, etiqueta, colorRGB));
					parrafo.add(chunk);
					
					iniAbreEtiqueta = textoParrafo.indexOf("<", finCierraEtiqueta);

					// When no further "<" is found, indexOf returns -1 and the rest of the text
					// after the closing tag is added with the base style.
					if (iniAbreEtiqueta < 1 && finCierraEtiqueta < textoParrafo.length()){
						texto = textoParrafo.substring(finCierraEtiqueta+1, textoParrafo.length());
						
						chunk = new Chunk(texto,obtenerFuente(fuente, 
																tamanioFuente, 
																estilo, 
																colorRGB));
						parrafo.add(chunk);
					}									
				}
			}else{				
				Chunk chunk = new Chunk(contenido.toString(),
											obtenerFuente(fuente, tamanioFuente, estilo, colorRGB));
				parrafo.add(chunk);
			}			

		}catch (Exception ex){
			log.error(new StringBuffer("Error al parsear el p\u00e1rrafo:   ")
						.append(textoParrafo).toString());
			
			Chunk chunk = new Chunk(contenido.toString(),
									obtenerFuente(fuente, tamanioFuente, estilo, colorRGB));
			parrafo = new Paragraph();
			parrafo.add(chunk);			
		}
		
		return parrafo;
	}
	
	/**
	 * Downloads the external signature report for a signed document, returning null whenever it
	 * cannot, so the caller falls back to its own rendering. It needs the document hash, state 'F'
	 * and at least one signature with a hash, of which the first one found is used. The URL comes
	 * from the URL_INFORME_PFIRMA constant of the current system, or else of the system whose code
	 * is stored in the TRSTMA general constant; #HASHDOC# and #HASHPET# in it are replaced by the
	 * two hashes.
	 */
	private byte[] obtenerDocumentoInformePortafirmas(TpoPK idDocExp,
													  String hashDoc,
													  String estado){
		byte[] aByteDoc = null;
		
		String sHashPtf = null;
		try{
			
			log.debug(new StringBuffer("Obtenemos las firmas del documento ").append(idDocExp.toString()).toString());
			TrFirmaDocumentoDAO firmaDocDAO = new TrFirmaDocumentoDAO(conexion);
			
			TrFirmaDocumentoExpediente[] firmas = firmaDocDAO.obtenerFirmasDocumento(idDocExp, null, null);
			if (firmas.length >0){
				boolean enc = false;
				for (int i=0; i<firmas.length && !enc; i++){
					if (firmas[i].getHASH() != null && !firmas[i].getHASH().equals("")){						
						sHashPtf = firmas[i].getHASH();
						enc = true;
					}
				}
			}
			
			if (sHashPtf != null && hashDoc != null && estado.equals("F")){
				log.debug(new StringBuffer("Obtenemos la constante URL_INFORME_PFIRMA del sistema ").append(idSistema).toString());
				
				String urlInformeFirma = null;
				TrConstanteDAO constDAO = new TrConstanteDAO(conexion);
				
				TrConstante[] constante = 
					constDAO.obtenerConstante(idSistema, "URL_INFORME_PFIRMA", null, null);
				if (constante != null && constante.length > 0){
					log.debug("La constante existe en el sistema, obtenemos su valor");
					
					urlInformeFirma = constante[0].getVALOR();
					log.debug(new StringBuffer("Valor de la constante: ").append(urlInformeFirma).toString());
				}else{
					log.debug("La constante NO existe en el sistema, la buscamos en el sistema por defecto");
					TrConstanteGnDAO constGnDAO = new TrConstanteGnDAO(conexion);
					TrConstanteGn[] constanteGn = 
						constGnDAO.obtenerConstanteGn("TRSTMA", null, null);
					if (constanteGn != null && constanteGn.length > 0){
						TrSistemaDAO stmaDAO = new TrSistemaDAO(conexion);
						ClausulaWhere whereStma = new ClausulaWhere();
						whereStma.addExpresion(TrSistema.CAMPO_CODSTMA,
												OperadorWhere.OP_IGUAL,
												constanteGn[0].getVALOR());
						TrSistema[] sistemaDefecto = stmaDAO.obtenerSistema(null, whereStma, null);
						if (sistemaDefecto != null && sistemaDefecto.length > 0){
							TrConstante[] constanteDef = constDAO.obtenerConstante(
									sistemaDefecto[0].getREFSTMA(), "URL_INFORME_PFIRMA", null, null);
							
							if (constanteDef != null && constanteDef.length > 0){
								log.debug("La constante existe en el sistema por defecto, obtenemos su valor");
								
								urlInformeFirma = constanteDef[0].getVALOR();
								log.debug(new StringBuffer("Valor de la constante: ").append(urlInformeFirma).toString());
							}else{
								log.debug("La constante NO existe en el sistema por defecto");
							}
						}else{
							log.debug("No existe ning\u00fan sistema con el c\u00f3digo definido en la constante TRSTMA");
						}						
					}else{
						log.debug("No existe la constante por defecto TRSTMA");
					}					
				}
				
				if (urlInformeFirma != null){
					// replaceAll treats the placeholders as regular expressions and the hashes as
					// replacement strings, so every occurrence of each placeholder is replaced.
					urlInformeFirma = urlInformeFirma.replaceAll("#HASHDOC#", hashDoc);
					urlInformeFirma = urlInformeFirma.replaceAll("#HASHPET#", sHashPtf);
					
					TrDocumentoExpedienteDAO docExpDAO = new TrDocumentoExpedienteDAO(conexion);
					
					URL url = new URL(urlInformeFirma);
					log.debug(new StringBuffer("Url del informe de firma de port@firmas: ").append(url.toString()).toString());
					aByteDoc = docExpDAO.obtenerBytesUrlDocumento(url);					
				}				
			}			
		}catch (Exception ex){
			log.error("Error al obtener el documento desde la url del informe de firma de port@firmas");
		}
		
		if (aByteDoc == null){
			log.debug("No se pudo obtener el documento de la url del informe de firma de port@firmas, " +
					"se devuelve con informe de firma de trew@");
		}
		
		return aByteDoc;
	}	
}
