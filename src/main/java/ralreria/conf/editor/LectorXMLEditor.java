package ralreria.conf.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ralreria.bd.trapi.trapiui.tpo.editor.TrCabeceraDocumento;
import ralreria.bd.trapi.trapiui.tpo.editor.TrFirmaEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrFuenteEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrImagenFondo;
import ralreria.bd.trapi.trapiui.tpo.editor.TrItemEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrMargenesEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.TrTipoParrafoEditor;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * SAX handler that builds the editor configuration from one XML file. Results build up in the
 * fields and are read through the getters after leerArchivo. Nothing is cleared between reads, so
 * reusing an instance mixes data from several files.
 */
public class LectorXMLEditor extends DefaultHandler{
	
	/** Localizador referido al documento que se está leyendo.
	   */
	private Locator locator;
	
	/** Hashtable que va a contener todos los tipos de parrafo leidos
	 */	
	 private Hashtable hashTiposParrafo;
	 
	/** ArrayList que va contener todas las imagenes de fondo. 
	 */
	private ArrayList arrayImagenesFondo; 
	
	 /** Hashtable que va a contener todas las fuentes que se deseen utilizar
	  */
	 private Hashtable hashFuentes;

	/** ArrayList que va a contener todas las firmas leidas
	 */
	private ArrayList arrayFirmas = null; 
	
	 /**
	  * TrTipoParrafo que se va a crear a medida qeu se recorre el documento 
	  */
	 private TrTipoParrafoEditor tipoParrafo = null;

	 /**
	  * TrItem que se va a crear a medida que se recorre el documento
	  */
	 private TrItemEditor item = null;

	 /**
	  * TrImagenFondo que se va a crear a medida que se recorre el documento
	  */
	 private TrImagenFondo imagenFondo = null;

	 /**
	  * TrCabeceraDocumento que va a contener la cabecera del documento
	  */
	 private TrCabeceraDocumento cabeceraDoc = null;

	 /**
	  * TrFuenteEditor que se va a crear en cada uno de los elementos fuente
	  */
	 private TrFuenteEditor fuenteEditor = null;
	 
	 /**
	  * TrMargenesEditor que contiene los margenes que se van a utilizar en el documento
	  */
	 private TrMargenesEditor margenesEditor = null;

	 /**
	  * This holds the signature being built between the opening and closing tags of
	  * FIRMA_MANUSCRITA or FIRMA_DIGITAL.
	  */
	 private TrFirmaEditor firmaEditor = null;
	 
	  
	 /** Log de la aplicación.
	  */
	 private Log log;
	
	/**
	 * The collections are created empty. The header and margins stay null until the XML supplies
	 * them.
	 */
	public LectorXMLEditor() {
		locator = null; 
		hashTiposParrafo = new Hashtable();
		arrayImagenesFondo = new ArrayList();
		hashFuentes = new Hashtable();
		arrayFirmas = new ArrayList();
		 	    
	    log = new Log(this.getClass().getName());
	}
	
	/**
	 * Returns false only for a null file and true when the parse completes. Any other failure,
	 * including NumberFormatException from a bad numeric attribute, becomes a TrException carrying
	 * only the message. Objects added before the failure stay in the collections.
	 */
	public boolean leerArchivo(File openFile) throws TrException {
		log.info("Entrando en leerArchivo(" + openFile + ")");
		if (openFile == null)
	      return false;
	   
	   // Creamos el parser de SAX, que necesitará nuestro
	   // archivo XML
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
	 
		try {
			// no se resuelven entidades externas
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		     
		    // creamos el parser para que lea nuestro XML
			SAXParser saxParser = saxFactory.newSAXParser();
		      
		    // leemos el documento XML
		    saxParser.parse(openFile, this);
		    return true;
		     
		   } catch ( Exception ex ) {
		    // The original exception is not kept as the cause, so its type and stack are lost.
		    throw new TrException(ex.getMessage());
		   }
	}
	
	/**
	 * Same steps as the File overload, but SAXParser.parse treats the String as a URI, so a plain
	 * path may resolve differently.
	 */
	public boolean leerArchivo(String openFile) throws TrException {
		log.info("Entrando en leerArchivo(" + openFile + ")");
		if (openFile == null)
		      return false;
		   
		   // Creamos el parser de SAX, que necesitará nuestro
		   // archivo XML
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		 
			try {
				// no se resuelven entidades externas
				saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			     
			    // creamos el parser para que lea nuestro XML
				SAXParser saxParser = saxFactory.newSAXParser();
			      
			    // leemos el documento XML
			    saxParser.parse(openFile, this);
			    return true;
			     
			   } catch ( Exception ex ) {
			    // As in the File overload, only the message of the failure is kept.
			    throw new TrException(ex.getMessage());
			   }
	}
	
	
	/**
	   * Asocia la clase con un localizador.
	   * @param locator Localizador real referido al documento que se está leyendo
	   * para obtener la línea, la columna, etc. de un error.
	   */
	  public void setDocumentLocator(Locator locator)
	  {
	    this.locator = locator;
	    log.info("Documento en:" + locator.getSystemId());
	  }
	  
	  /**
	   * Se activa cuando inicia la lectura de un documento.
	   */
	  public void startDocument()
	  {
	    log.info("Comienza el documento XML");
	  }

	  /**
	   * Se activa cuando finaliza la lectura de un documento.
	   */
	  public void endDocument()
	  {
	    log.info("Fin del documento XML");
	  }
	  
	  /**
		 * Método que se activa al encontrar un elemento en el documento.
		 *
		 * @param uri URI específica del esquema de nombres.
		 * @param localName Nombre del elemento sin prefijo si ésto fuera procedente.
		 * @param qName Nombre del elemento, incluyendo el prefijo si éste existe.
		 * @param att Propias del elemento.
		 */
		public void startElement(String uri, String localName,
		        String qName, Attributes att) throws SAXException {
			
			// Attributes that are absent or empty keep the defaults of TrTipoParrafoEditor. A
			// non-numeric tamanio_fuente or interlineado throws and stops the parse. por_defecto
			// and salto_pagina are true only for "S" or "s".
			if(qName.equals(ConstantesEditor.ETQ_TIPO_PARRAFO)) {
				tipoParrafo = new TrTipoParrafoEditor();
				// The abbreviation becomes the key in hashTiposParrafo at the closing tag. A
				// second TIPO_PARRAFO with the same abbreviation replaces the first.
				tipoParrafo.setAbreviatura(att.getValue(ConstantesEditor.ATT_ABREVIATURA));
				tipoParrafo.setDescripcion(att.getValue(ConstantesEditor.ATT_DESCRIPCION));
				if(att.getValue(ConstantesEditor.ATT_FUENTE) != null && !att.getValue(ConstantesEditor.ATT_FUENTE).equals(""))
					tipoParrafo.setFuente(att.getValue(ConstantesEditor.ATT_FUENTE));
				if(att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE) != null && !att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE).equals(""))
					tipoParrafo.setTamanioFuente(Integer.parseInt(att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE)));
				if(att.getValue(ConstantesEditor.ATT_POR_DEFECTO) != null && !att.getValue(ConstantesEditor.ATT_POR_DEFECTO).equals(""))
					tipoParrafo.setPorDefecto(att.getValue(ConstantesEditor.ATT_POR_DEFECTO).equalsIgnoreCase("S"));
				if(att.getValue(ConstantesEditor.ATT_SALTO_PAGINA) != null && !att.getValue(ConstantesEditor.ATT_SALTO_PAGINA).equals(""))
					tipoParrafo.setSaltoPagina(att.getValue(ConstantesEditor.ATT_SALTO_PAGINA).equalsIgnoreCase("S"));
				if(att.getValue(ConstantesEditor.ATT_COLOR_RGB) != null && !att.getValue(ConstantesEditor.ATT_COLOR_RGB).equals(""))
					tipoParrafo.setColorRGB(att.getValue(ConstantesEditor.ATT_COLOR_RGB));
				if(att.getValue(ConstantesEditor.ATT_INTERLINEADO) != null && !att.getValue(ConstantesEditor.ATT_INTERLINEADO).equals(""))
					tipoParrafo.setInterlineado(Float.parseFloat(att.getValue(ConstantesEditor.ATT_INTERLINEADO)));
				return;
			}
			
			// An ITEM is attached at its closing tag to the TIPO_PARRAFO that is still open, so it
			// must be nested inside one.
			if(qName.equals(ConstantesEditor.ETQ_ITEM)) {
				item = new TrItemEditor();
				if(att.getValue(ConstantesEditor.ATT_TIPO) != null && !att.getValue(ConstantesEditor.ATT_TIPO).equals(""))
					item.setTipo(att.getValue(ConstantesEditor.ATT_TIPO));
				if(att.getValue(ConstantesEditor.ATT_TAMANIO) != null && !att.getValue(ConstantesEditor.ATT_TAMANIO).equals(""))
					item.setTamanio(Integer.parseInt(att.getValue(ConstantesEditor.ATT_TAMANIO)));
				if(att.getValue(ConstantesEditor.ATT_ALIGN) != null && !att.getValue(ConstantesEditor.ATT_ALIGN).equals(""))
					item.setAlign(att.getValue(ConstantesEditor.ATT_ALIGN));
				if(att.getValue(ConstantesEditor.ATT_VALIGN) != null && !att.getValue(ConstantesEditor.ATT_VALIGN).equals(""))
					item.setValign(att.getValue(ConstantesEditor.ATT_VALIGN));
				if(att.getValue(ConstantesEditor.ATT_STYLE) != null && !att.getValue(ConstantesEditor.ATT_STYLE).equals(""))
					item.setStyle(att.getValue(ConstantesEditor.ATT_STYLE));
				if(att.getValue(ConstantesEditor.ATT_COLS) != null && !att.getValue(ConstantesEditor.ATT_COLS).equals(""))
					item.setCols(Integer.parseInt(att.getValue(ConstantesEditor.ATT_COLS)));
				if(att.getValue(ConstantesEditor.ATT_ROWS) != null && !att.getValue(ConstantesEditor.ATT_ROWS).equals(""))
					item.setRows(Integer.parseInt(att.getValue(ConstantesEditor.ATT_ROWS)));
				if(att.getValue(ConstantesEditor.ATT_SIZE) != null && !att.getValue(ConstantesEditor.ATT_SIZE).equals(""))
					item.setSize(Integer.parseInt(att.getValue(ConstantesEditor.ATT_SIZE)));
				if(att.getValue(ConstantesEditor.ATT_MAXLENGTH) != null && !att.getValue(ConstantesEditor.ATT_MAXLENGTH).equals(""))
					item.setMaxlength(Integer.parseInt(att.getValue(ConstantesEditor.ATT_MAXLENGTH)));
				if(att.getValue(ConstantesEditor.ATT_HEIGHT) != null && !att.getValue(ConstantesEditor.ATT_HEIGHT).equals(""))
					item.setHeight(Integer.parseInt(att.getValue(ConstantesEditor.ATT_HEIGHT)));
				if(att.getValue(ConstantesEditor.ATT_WIDTH) != null && !att.getValue(ConstantesEditor.ATT_WIDTH).equals(""))
					item.setWidth(Integer.parseInt(att.getValue(ConstantesEditor.ATT_WIDTH)));
				if(att.getValue(ConstantesEditor.ATT_BORDER) != null && !att.getValue(ConstantesEditor.ATT_BORDER).equals(""))
					item.setBorder(att.getValue(ConstantesEditor.ATT_BORDER));
				if(att.getValue(ConstantesEditor.ATT_TEXTO) != null && !att.getValue(ConstantesEditor.ATT_TEXTO).equals(""))
					item.setTexto(att.getValue(ConstantesEditor.ATT_TEXTO));
				if(att.getValue(ConstantesEditor.ATT_SEPARADOR_COLS) != null && !att.getValue(ConstantesEditor.ATT_SEPARADOR_COLS).equals(""))
					item.setSeparadorCols(att.getValue(ConstantesEditor.ATT_SEPARADOR_COLS));
				if(att.getValue(ConstantesEditor.ATT_SEPARADOR_ROWS) != null && !att.getValue(ConstantesEditor.ATT_SEPARADOR_ROWS).equals(""))
					item.setSeparadorRows(att.getValue(ConstantesEditor.ATT_SEPARADOR_ROWS));
				// As with por_defecto, this test ignores case: "s" gives true.
				if(att.getValue(ConstantesEditor.ATT_CABECERA) != null && !att.getValue(ConstantesEditor.ATT_CABECERA).equals(""))
					item.setCabecera(att.getValue(ConstantesEditor.ATT_CABECERA).equalsIgnoreCase("S"));
				if(att.getValue(ConstantesEditor.ATT_COLOR_RGB_CAB) != null && !att.getValue(ConstantesEditor.ATT_COLOR_RGB_CAB).equals(""))
					item.setColorRGBCabecera(att.getValue(ConstantesEditor.ATT_COLOR_RGB_CAB));
				return;
			}
			
			// All five attributes are required here. parseInt or parseFloat on a missing value
			// throws and stops the parse. Images are kept in document order.
			if(qName.equals(ConstantesEditor.ETQ_IMAGEN_FONDO)) {
				imagenFondo = new TrImagenFondo();
				imagenFondo.setSource(att.getValue(ConstantesEditor.ATT_SOURCE_IMG));
				imagenFondo.setHeigt(Integer.parseInt(att.getValue(ConstantesEditor.ATT_HEIGHT)));
				imagenFondo.setWidth(Integer.parseInt(att.getValue(ConstantesEditor.ATT_WIDTH)));
				imagenFondo.setPosicionX(Float.parseFloat(att.getValue(ConstantesEditor.ATT_POSICION_X)));
				imagenFondo.setPosicionY(Float.parseFloat(att.getValue(ConstantesEditor.ATT_POSICION_Y)));
				return;
			}
			
			// The header is kept directly, with no closing-tag step. If there are several CABECERA
			// elements, the last one wins.
			if(qName.equals(ConstantesEditor.ETQ_CABECERA)) {
				cabeceraDoc = new TrCabeceraDocumento();
				cabeceraDoc.setContenido(att.getValue(ConstantesEditor.ATT_CONTENIDO));
				if(att.getValue(ConstantesEditor.ATT_FUENTE) != null && !att.getValue(ConstantesEditor.ATT_FUENTE).equals(""))
					cabeceraDoc.setFuente(att.getValue(ConstantesEditor.ATT_FUENTE));
				if(att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE) != null && !att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE).equals(""))
					cabeceraDoc.setTamanioFuente(Integer.parseInt(att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE)));
				if(att.getValue(ConstantesEditor.ATT_COLOR_RGB) != null && !att.getValue(ConstantesEditor.ATT_COLOR_RGB).equals(""))
					cabeceraDoc.setColorRGB(att.getValue(ConstantesEditor.ATT_COLOR_RGB));
				return;
			}
			
			// The name becomes the key in hashFuentes at the closing tag. Hashtable rejects a null
			// key, so a FUENTE without nombre stops the parse. A repeated name replaces the
			// earlier font.
			if(qName.equals(ConstantesEditor.ETQ_FUENTE)) {
				fuenteEditor = new TrFuenteEditor();
				fuenteEditor.setNombre(att.getValue(ConstantesEditor.ATT_NOMBRE));
				fuenteEditor.setSource(att.getValue(ConstantesEditor.ATT_SOURCE_FUENTE));
				return;
			}
			
			// Like the header, the margins are kept without a closing-tag step, and the last
			// MARGENES wins.
			if(qName.equals(ConstantesEditor.ETQ_MARGENES)) {
				margenesEditor = new TrMargenesEditor();
				if(att.getValue(ConstantesEditor.ATT_IZQUIERDA) != null && !att.getValue(ConstantesEditor.ATT_IZQUIERDA).equals(""))
					margenesEditor.setIzquierda(Float.parseFloat(att.getValue(ConstantesEditor.ATT_IZQUIERDA)));
				if(att.getValue(ConstantesEditor.ATT_DERECHA) != null && !att.getValue(ConstantesEditor.ATT_DERECHA).equals(""))
					margenesEditor.setDerecha(Float.parseFloat(att.getValue(ConstantesEditor.ATT_DERECHA)));
				if(att.getValue(ConstantesEditor.ATT_ARRIBA) != null && !att.getValue(ConstantesEditor.ATT_ARRIBA).equals(""))
					margenesEditor.setArriba(Float.parseFloat(att.getValue(ConstantesEditor.ATT_ARRIBA)));
				if(att.getValue(ConstantesEditor.ATT_ABAJO) != null && !att.getValue(ConstantesEditor.ATT_ABAJO).equals(""))
					margenesEditor.setAbajo(Float.parseFloat(att.getValue(ConstantesEditor.ATT_ABAJO)));
				return;
			}
			
			// The two signature kinds differ only in the digital flag. Container elements such as
			// TIPOS_PARRAFOS, IMAGENES_FONDO and FIRMAS match no branch and are ignored.
			if(qName.equals(ConstantesEditor.ETQ_FIRMA_MANUSCRITA)) {
				firmaEditor = new TrFirmaEditor();
				if(att.getValue(ConstantesEditor.ATT_FUENTE) != null && !att.getValue(ConstantesEditor.ATT_FUENTE).equals(""))
					firmaEditor.setFuente(att.getValue(ConstantesEditor.ATT_FUENTE));
				if(att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE) != null && !att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE).equals(""))
					firmaEditor.setTamanioFuente(Integer.parseInt(att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE)));
				if(att.getValue(ConstantesEditor.ATT_COLOR_RGB) != null && !att.getValue(ConstantesEditor.ATT_COLOR_RGB).equals(""))
					firmaEditor.setColorRGB(att.getValue(ConstantesEditor.ATT_COLOR_RGB));
				firmaEditor.setDigital(false);
			} else if(qName.equals(ConstantesEditor.ETQ_FIRMA_DIGITAL)) {
				firmaEditor = new TrFirmaEditor();
				if(att.getValue(ConstantesEditor.ATT_FUENTE) != null && !att.getValue(ConstantesEditor.ATT_FUENTE).equals(""))
					firmaEditor.setFuente(att.getValue(ConstantesEditor.ATT_FUENTE));
				if(att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE) != null && !att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE).equals(""))
					firmaEditor.setTamanioFuente(Integer.parseInt(att.getValue(ConstantesEditor.ATT_TAMANIO_FUENTE)));
				if(att.getValue(ConstantesEditor.ATT_COLOR_RGB) != null && !att.getValue(ConstantesEditor.ATT_COLOR_RGB).equals(""))
					firmaEditor.setColorRGB(att.getValue(ConstantesEditor.ATT_COLOR_RGB));
				firmaEditor.setDigital(true);
			}
		}
		
		/**
		 * Método que se activa al leer el final de un elemento.
		 * 
		 * @param uri URI específica del esquema de nombres.
		 * @param localName Nombre del elemento sin prefijo, si ésto fuera procedente.
		 * @param qName Nombre del elemento, incluyendo el prefijo si éste existe.
		 *
		 */
		public void endElement(String uri, String localName,
		    String qName) throws SAXException {
			
			// Each object is stored when its element closes, and the working field is reset so the
			// next element starts from a new object.
			if(qName.equals(ConstantesEditor.ETQ_TIPO_PARRAFO)) {
				hashTiposParrafo.put(tipoParrafo.getAbreviatura(), tipoParrafo);
				tipoParrafo = null;
				return;
			}
			
			if(qName.equals(ConstantesEditor.ETQ_ITEM)) {
				tipoParrafo.addItemEditor(item);
				item = null;
				return;
			}
			
			if(qName.equals(ConstantesEditor.ETQ_IMAGEN_FONDO)) {
				arrayImagenesFondo.add(imagenFondo);
				imagenFondo = null;
				return;
			}
			
			if(qName.equals(ConstantesEditor.ETQ_FUENTE)) {
				hashFuentes.put(fuenteEditor.getNombre(), fuenteEditor);
				fuenteEditor = null;
				return;
			}
			
			// Both kinds of signature go into one list in document order. Callers tell them apart
			// by the digital flag.
			if(qName.equals(ConstantesEditor.ETQ_FIRMA_MANUSCRITA) || qName.equals(ConstantesEditor.ETQ_FIRMA_DIGITAL)) {
				arrayFirmas.add(firmaEditor);
				firmaEditor = null;
				return;
			}
			
		}
		
		/**
		 * Método disparado al leer texto.
		 * @param cbuf Buffer de datos a leer.
		 * @param start Comienzo del texto que vamos a leer en bytes.
		 * @param len Longitud del texto a leer en bytes.
		 */
		public void characters(char[] cbuf, int start, int len) 
		{
		}
		
		/**
		   * Método para leer las advertencias que se producen al leer un documento
		   * XML.
		   * @param e SAXParseException detectada en la lectura.
		   */
		  public void warning(SAXParseException e)
		    throws SAXException
		  {
		    // A warning is only logged, and parsing continues.
		    log.warn("Advertencia:" + e.getMessage());
		  }

		  /**
		   * Método para leer los errores que se producen al leer un documento
		   * XML.
		   * @param e SAXParseException detectada en la lectura.
		   */
		  public void error(SAXParseException e)
		    throws SAXException
		  {
		    log.error("Se produjeron errores al parsear el xml: " + e.getMessage());
		    // Throwing here turns a recoverable error into the end of the parse. leerArchivo then
		    // reports it as a TrException.
		    throw new SAXException(e.getMessage());
		  }

		  /**
		   * Método para leer los errores graves que se producen al leer un documento
		   * XML.
		   * @param e SAXParseException detectada en la lectura.
		   */
		  public void fatalError(SAXParseException e)
		    throws SAXException
		  {
		    log.error("Error crítico");
		    // The position comes from the locator set in setDocumentLocator.
		    log.error("Linea: " + locator.getLineNumber());
		    log.error("Columna: " + locator.getColumnNumber());
		    log.error("PublicID: " + locator.getPublicId());
		    log.error("SystemID: " + locator.getSystemId());
		    log.error(e.getMessage());
		    throw new SAXException(e.getMessage());
		  }

		  /**
		   * The getters return the handler's own collections, not copies, and they still hold any
		   * partial data after a failed read.
		   */
		  public Hashtable getHashTiposParrafo () {
			  return hashTiposParrafo;
		  }
		  
		  public ArrayList getArrayImagenesFondo() {
			  return arrayImagenesFondo;
		  }
		  
		  /**
		   * This is null if the document has no CABECERA element.
		   */
		  public TrCabeceraDocumento getCabeceraDoc() {
			  return cabeceraDoc;
		  }
		  
		  public Hashtable getHashFuentes() {
			  return hashFuentes;
		  }
		  
		  public TrMargenesEditor getMargenesEditor() {
			  return margenesEditor;
		  }
		  
		 public ArrayList getArrayFirmas() {
			 return arrayFirmas;
		 }
		  
}
