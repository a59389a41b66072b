package ralreria.conf;

import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ralreria.exception.TrException;

/**
 * Lector de ficheros xml para obtener los listados de perfiles.
 */
public class LectorXMLPerfiles extends DefaultHandler {

  /** Vector que almacena los resultados del parseo del XML.
  */
  private Vector ListadoPerfiles = null;

  /** Indica si ha fallado el proceso del XML.
   */
  private boolean bFalloProceso;

  /** Locacalizador referido al documento que se está leyendo.
   * Se utiliza para obtener la línea, la columna, etc. de un error.
   */
  private Locator locator;

  /** Log de la aplicación.
   */
  private static Logger log = Logger.getLogger(LectorXMLPerfiles.class);
  
  /**
   * Inicializa la clase, y se crea el vector que almacenará los
   * datos.
   */
  public LectorXMLPerfiles() {
     // The list is created once per instance and never reset before a parse, so calling
     // parsearPerfiles again on the same instance appends to the names already read.
     ListadoPerfiles = new Vector();
     bFalloProceso = false;
     locator = null;
  } 
  
  /** 
   * Inicia el análisis de un documento XML.
   * @param RutaXML Ruta completa del archivo XML que se va a analizar. 
   * @return Vector con la información contenida en el fichero XML.
   * @throws TrException Si el fichero no se puede leer o no es un XML válido.
   */
  public Vector parsearPerfiles(String RutaXML) throws TrException
  { 
	  // On any failure it clears the whole list, including names from earlier calls, and throws.
	  // An empty result therefore means that no PERFIL element carried an attribute.
	  SAXParserFactory saxFactory = SAXParserFactory.newInstance();
	  
	  try {
		  // no se resuelven entidades externas
		  saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  // If the parser does not support one of these features, setFeature throws inside this
		  // try, and the caller gets the error.
		  saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		     
		  // creamos el parser para que lea nuestro XML
		  SAXParser saxParser = saxFactory.newSAXParser();
		      
		  // leemos el documento XML
		  saxParser.parse(RutaXML, this);
		     
	  } catch ( Exception ex ) {
		  // The stack trace goes to standard error, not to the class logger.
		  ex.printStackTrace();
		  // en caso de fallo borramos todos los datos leidos y salimos
		  ListadoPerfiles.removeAllElements();
		  throw new TrException(ex.getMessage());
	  }
	  
	  // The caller gets this handler's own Vector, so a later parse on the same instance changes
	  // what the caller holds.
	  return ListadoPerfiles;
  }

  /**
   * Asocia la clase con un localizador.
   * @param locator Localizador referido al documento que se está leyendo. 
   */
  public void setDocumentLocator(Locator locator)
  {
     this.locator = locator;
     // The SAX parser calls this before startDocument. fatalError reads the position from this
     // locator.
     log.info("Documento en:" + locator.getSystemId());
  }

  /**
   * Se activa cuando inicia la lectura de un documento.
   */     
  public void startDocument()
  {
     log.debug("Comienza el documento XML");
  }

  /**
   * Se activa cuando finaliza la lectura de un documento.
   */ 
  public void endDocument()
  {
     log.debug("Fin del documento XML");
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
	
	// resultado de añadir el perfil; no se utiliza
	boolean bCall = true;
	  
	  // The match is exact and case-sensitive on the qualified name. A prefixed or lower-case
	  // "perfil" element is ignored.
	  if(qName.equals(TipoXMLPerfiles.ELEMENT_XML_PERFIL)) {
		  bCall = addNomPerfilToList(att);
	  }		
}


/**
 * Añade un nombre de un perfil a la lista de aquéllos leídos
 * 
 * @param att Valores de los atributos del elemento
 * 
 * @return true si se añadió bien y false en caso contrario.
 * */
public boolean addNomPerfilToList(Attributes att) {
	// Como es posible que el perfil no tenga atributos tendremos la precaución de comprobarlo
	
	// Si el tamaño del array de atributos es menor a 1 no hay nada que hacer.
	if(att.getLength() < 1) return false;
	
	// The name is taken from the first attribute by position, whatever that attribute is called.
	// SAX does not fix attribute order, so a PERFIL element should carry only one attribute.
	// Duplicate names are kept.
	String nomPerfil = att.getValue(0);
	ListadoPerfiles.add(nomPerfil);
	
	return true;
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

}



	/**
	 * Método disparado al leer texto.
	 * @param cbuf Buffer de datos a leer.
	 * @param start Comienzo del texto que vamos a leer en bytes.
	 * @param len Longitud del texto a leer en bytes.
	 */
	public void characters(char[] cbuf, int start, int len)
	{
	 // The parser may split one text run across several calls, so one piece of text can appear on
	 // several log lines.
	 log.debug("CHAR -> " + String.valueOf(cbuf, start, len));
	}
	
	/**
	 * Método para leer las advertencias que se producen al leer un documento
	 * XML.
	 * @param e SAXParseException detectada en la lectura. 
	 */   
	public void warning(SAXParseException e)
		throws SAXException
	{
	  log.debug("Advertencia:" + e.getMessage());
	  // A warning only raises the flag. Parsing continues and the names already read are kept.
	  bFalloProceso = true;
	}

	/**
	 * Método para leer los errores que se producen al leer un documento
	 * XML.
	 * @param e SAXParseException detectada en la lectura.
	 */
	public void error(SAXParseException e)
		throws SAXException
	{
	  log.error("Se produjeron errores durante la importación.");
	  bFalloProceso = true;
	  // Throwing stops the parse. parsearPerfiles then empties the list.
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
	  // The line and column come from the locator, not from the exception.
	  log.error("Linea: " + locator.getLineNumber());
	  log.error("Columna: " + locator.getColumnNumber());
	  log.error("PublicID: " + locator.getPublicId());
	  log.error("SystemID: " + locator.getSystemId());
	  log.error(e.getMessage());
	  bFalloProceso = true;
	  throw new SAXException(e.getMessage());
	}


}
