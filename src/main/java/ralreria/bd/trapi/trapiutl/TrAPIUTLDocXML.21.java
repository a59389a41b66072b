package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Abstract base for the XML importers. It holds the log, the connection and the library helper.
 * conexion and biblioteca start as null and must be set before processTagParrafoTipdoc runs, since
 * it uses both.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {
	  /**
	   * Objeto para trazas
	   */
	  protected Log log = new Log(this);

	  /**
	   * Objeto JDBC
	   */
	  protected ConexionRalreria conexion = null;

	  /**
	   * Objeto Biblioteca
	   */
	  protected TrAPIUTLBiblioteca biblioteca = null;

  /**
	   * Procesa todos los parrafos definidos para un tipo de documento
	   *
	   * @param listTags		Lista de párrafos tipo documento definidos en el
	   *						xml.
	   * @param trTipoDocumento	Tipo documento de los párrafos.
	   * @param listIdXmlTipoParrafos Lista de tipos de párrafo definidas en el XML.
	   * @param trTipoParrafosList	Lista de tipos de párrafos procesados.
	   * @throws TrException    Se produjo un error al procesar los párrafos.
	   */
	  protected void processTagParrafoTipdoc(List listTags, TrTipoDocumento trTipoDocumento,
	                                         ArrayList listIdXmlTipoParrafos, ArrayList trTipoParrafosList) 
	          throws TrException {
	    // Nombre de este método
	    final String METHOD_NAME = "processTagParrafoTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ";

	    //Trazas
	    log.info("Into.", METHOD_NAME);
	    // Returning here, before the delete, is what keeps existing paragraphs when the XML
	    // defines none.
	    if ( (listTags == null) || (listTags.isEmpty()) ) {
	      log.warn("No existen párrafos de tipo documento definidas en el procedimiento.", METHOD_NAME);
	      return;
	    }

		TrParrafoTipoDocumentoDAO dao = this.obtenerParrafoTipoDocumentoDAO(conexion);

	    //borramos los parrafos de este tipo de documento, para volvelos a meter.
	    log.debug("Antes de borrar los párrafos de este tipo de documento.", METHOD_NAME);
	    // The XML list replaces every stored paragraph of this document type. The stored ones are
	    // deleted before any insert. A null or empty list returns earlier, so the stored
	    // paragraphs are kept.
	    biblioteca.eliminarParrafosTipoDocumento(trTipoDocumento.getREFTIPODOC());
	    log.debug("Despues de borrar los párrafos de este tipo de documento.", METHOD_NAME);

	    ListIterator iterator = listTags.listIterator();
	    Object currentObject;
	    TrParrafoTipoDocumento parrafoTipoDocumento;
	    while (iterator.hasNext()) {
	      currentObject = iterator.next();
	      // Entries that are not elements, such as text or comments, are only logged. They do not
	      // stop the loop.
	      if (currentObject instanceof Element) {
	        Element element = (Element)currentObject;
	        logSubTag("TIPO_DOCUMENTO", element, METHOD_NAME);
	        // Tag names are compared ignoring case. So "parrafo_tipdoc" is accepted as well.
	        if (element.getName().equalsIgnoreCase("PARRAFO_TIPDOC")) {

	          List listAttr = element.getAttributes();
	          ListIterator iterator2 = listAttr.listIterator();


	          // A new object is built for each element, so values from one paragraph never carry
	          // into the next.
	          parrafoTipoDocumento = new TrParrafoTipoDocumento();
	          Attribute attr;
	          TrTipoParrafo trTipoParrafo = null;
	          while (iterator2.hasNext()) {
	            attr = (Attribute)iterator2.next();
	            logAttr(attr, METHOD_NAME);
	            // Attribute names are also matched ignoring case. Attributes not listed below are
	            // skipped without a trace.
	            if (attr.getName().equalsIgnoreCase("etiqueta")) {
	              parrafoTipoDocumento.setETIQUETA(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("alineacion")) {
	              parrafoTipoDocumento.setALINEACION(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("estilo")) {
	              parrafoTipoDocumento.setESTILO(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("estilo_etiq")) {
	              parrafoTipoDocumento.setESTILOETIQ(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("orden")) {
	              // new Integer throws an unchecked NumberFormatException on a non-numeric value
	              // such as "2a". That exception is not turned into a TrException.
	              parrafoTipoDocumento.setORDEN(new Integer(attr.getValue()));
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("editable")) {
	              parrafoTipoDocumento.setEDITABLE(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("tipo_parrafo")) {
	              //tipo de párrafo (id) en el xml (atributo)
	              log.debug("Voy a buscar el índice del tipo de párrafo en la lista de tipos de párrafos procesados.", METHOD_NAME);
	              // An unknown type id throws at once. Attributes after it are not read and
	              // nothing is inserted for this element.
	              trTipoParrafo = (TrTipoParrafo) this.searchInList(attr, element, listIdXmlTipoParrafos, trTipoParrafosList);
	            	if (trTipoParrafo == null) {
	            		throw new TrException("El ID del tipo de párrafo indicado, no puedo ser encontrado " +
	                                        "en la lista de tipos de párrafos del XML.");
	              }
	              log.debug("Tipo de párrafo recuperado correctamente.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("parrafo")) {
	              parrafoTipoDocumento.setPARRAFO(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("fusionar")) {
	              parrafoTipoDocumento.setFUSIONAR(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("nombre_fichero")) {
	              parrafoTipoDocumento.setNOMBREFICHERO(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("formato")) {
	              parrafoTipoDocumento.setFORMATO(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }

	          }

	          // Se añaden los objetos que requiere asociar
	          parrafoTipoDocumento.setTIPOPARR(trTipoParrafo);
	          // Every paragraph gets the document type passed in by the caller, whatever the XML
	          // says.
	          parrafoTipoDocumento.setTIPODOC(trTipoDocumento);

	          this.logObject(parrafoTipoDocumento, METHOD_NAME);
	          log.debug("Antes de insertar el párrafo de este tipo de documento.", METHOD_NAME);

	          // The insert must come before addArchivo, because the file is linked through the key
	          // the insert returns (REFPARRTIPODOC).
	          TpoPK tpoPk = dao.insertarParrafoTipoDocumento(parrafoTipoDocumento);
	          parrafoTipoDocumento.setREFPARRTIPODOC(tpoPk);
	          log.debug("Despues de insertar el párrafo de este tipo de documento.", METHOD_NAME);
	          // The file is only handled when nombre_fichero was given. FORMATO may still be null
	          // here.
	          if ( (parrafoTipoDocumento != null)
	               && (parrafoTipoDocumento.getNOMBREFICHERO() != null) ) {
	            log.debug("Antes de intentar recoger el fichero.", METHOD_NAME);
	            try {
	              if (parrafoTipoDocumento.getNOMBREFICHERO() != null) {
	                addArchivo(parrafoTipoDocumento.getNOMBREFICHERO(), "PTD",
	                           parrafoTipoDocumento.getREFPARRTIPODOC(), parrafoTipoDocumento.getFORMATO());
	              }
	            }
	            catch (Exception e) {
	              log.error(e);
	              throw new TrException("Se produjo un error al subir la imagen del tipo de documento.");
	            }
	          }
	        }
	        else {
	          logIncorrectTag("PARRAFO_TIPDOC", element, METHOD_NAME);
	        }
	      }
	      else {
	        logIncorrectTag("PARRAFO_TIPDOC", currentObject, METHOD_NAME);
	      }
	    }


	  }

	  /**
	   * Procesa las etiquetas de párrafos y variables de un tipo de documento.
	   */
	  protected void processTagParrafosVariablesTipdoc(List listTags, TrTipoDocumento trTipoDocumento,
	                                         ArrayList listIdXmlTipoParrafos, ArrayList trTipoParrafosList,
	                                         ArrayList listIdXmlVariable, ArrayList trVariableList) 
	          throws TrException {
	    // Nombre de este método
	    final String METHOD_NAME = "processTagParrafosVariablesTipdoc(List, TrTipoDocumento, ArrayList, " +
	                               "ArrayList, ArrayList, ArrayList) ";

	    //Trazas
	    log.info("Into.", METHOD_NAME);
	    if ( (listTags == null) || (listTags.isEmpty()) ) {
	      log.warn("No existen párrados de tipo documento ó variables de tipo documento" +
	               ", definidos en el procedimiento.", METHOD_NAME);
	    }

	    ListIterator iterator = listTags.listIterator();
	    Object currentObject;
	    while (iterator.hasNext()) {
	      currentObject = iterator.next();
	      if (currentObject instanceof Element) {
	        Element element = (Element)currentObject;
	        logSubTag("TIPO_DOCUMENTO", element, METHOD_NAME);
	        if (element.getName().equalsIgnoreCase("PARRAFOS_TIPDOC")) {
	          // PARRAFOS_TIPDOC wraps a list of PARRAFO_TIPDOC children. Its children are
	          // processed as one list.
	          processTagParrafoTipdoc(element.getChildren(), trTipoDocumento, listIdXmlTipoParrafos,
	                                  trTipoParrafosList);
	        }
	        else if (element.getName().equalsIgnoreCase("PARRAFO_TIPDOC")) {
	          // This passes the whole sibling list, not just this element. processTagParrafoTipdoc
	          // then walks every sibling and deletes and inserts again.
	          processTagParrafoTipdoc(listTags, trTipoDocumento, listIdXmlTipoParrafos,
	                                  trTipoParrafosList);
	        }
	        else if (element.getName().equalsIgnoreCase("VARIABLES_TIPDOC")) {
	          // Variables are matched against listIdXmlVariable and trVariableList, the same way
	          // paragraphs use the type lists.
	          processTagVariablesTipdoc(element.getChildren(), trTipoDocumento, listIdXmlVariable, trVariableList);
	        }
	        else {
	          logIncorrectTag("PARRAFO_TIPDOC ó PARRAFOS_TIPDOC ó VARIABLES_TIPDOC", currentObject, METHOD_NAME);
	        }
	      }
	      else {
	        logIncorrectTag("PARRAFO_TIPDOC ó PARRAFOS_TIPDOC ó VARIABLES_TIPDOC", currentObject, METHOD_NAME);
	      }
	    }


	  }

	  /**
	   * Procesa la etiqueta datos de bloque y documento y recupera los datos como un
	   * conjunto de objetos en una tabla hash.
	   * @param listTags Lista de etiquetas hijas datos_bloque / datos_documento.
	   * @param listIdXmlBlocks Lista de ID de bloques definidos en el fichero xml.
	   * @param trBlocksList Lista de bloques ya procesados.
	   * @param listIdXmlTipoDocumento Lista de ID de los tipos de documento procesados.
	   * @param trTipoDocumentoList Lista de tipos de documentos.
	   * @return Objetos tipo Bloque y Tipo documento
	   * @throws TrException    Se produjo un error al procesar las etiquetas.
	   */
	  protected Hashtable processTagDatosBloques_DatosDocumento(List listTags,
                                                              ArrayList listIdXmlBlocks,
                                                              ArrayList trBlocksList,
                                                              ArrayList listIdXmlTipoDocumento,
                                                              ArrayList trTipoDocumentoList) throws TrException {
	    // Nombre de este método
	    final String METHOD_NAME = "processTagDatosBloques_DatosDocumento" +
	        "(List,ArrayList, ArrayList, ArrayList, ArrayList)";

	    log.info("Into.", METHOD_NAME);
	    if ( (listTags == null) || (listTags.isEmpty()) ) {
	      log.warn("No existen datos de bloque ó datos de documentos definidos en el procedimiento.",
	               METHOD_NAME);
	    }

	    // Tabla para almacenar el bloque y el tipo documento
	    Hashtable table = new Hashtable();
	    // Recupero las etiquetas de datos de bloque o documento
	    ListIterator iterator = listTags.listIterator();
	    Object currentObject;

	    // Only the first entry of the list is read. Any later siblings are ignored.
	    if (iterator.hasNext()) {

	      currentObject = iterator.next();
	      if (currentObject instanceof Element) {

	        // Informacion de la etiqueta
	        Element element = (Element)currentObject;
	        logSubTag("TAREA", element, METHOD_NAME);

	        // Atributos de la etiqueta
	        List listAttr = element.getAttributes();
	        Attribute attr;
	        TrBloque trBloqueIni = null;
	        TrBloque trBloqueFin = null;
	        TrTipoDocumento trTipoDocumento = null;

	        // Recupero la informacion de cada atributo (bloque inicial - subproceso y / o
	        // bloque final - subproceso, documento inicial)
	        ListIterator iterator2 = listAttr.listIterator();
	        while (iterator2.hasNext()) {
	          attr = (Attribute)iterator2.next();
	          this.logAttr(attr, METHOD_NAME);
	          if (attr.getName().equalsIgnoreCase("bloque_ini_id")) {
	            log.debug("Voy a buscar el índice de bloque inicial en la lista de bloques procesados.", METHOD_NAME);
	            // Busca la posición que identifica el bloque
	            trBloqueIni = (TrBloque)this.searchInList(attr, element, listIdXmlBlocks, trBlocksList);
	            // Each table key is the attribute name. A missing key means that attribute was
	            // absent.
	            table.put("bloque_ini_id",trBloqueIni);
	            log.debug("Bloque de datos inicial recuperado correctamente.", METHOD_NAME);
	          }
	          else if (attr.getName().equalsIgnoreCase("bloque_fin_id")) {
	            log.debug("Voy a buscar el índice de bloque final en la lista de bloques procesados.", METHOD_NAME);
	            trBloqueFin = (TrBloque)this.searchInList(attr,element,listIdXmlBlocks, trBlocksList);
	            log.debug("Bloque de datos final recuperado correctamente.", METHOD_NAME);
	            table.put("bloque_fin_id", trBloqueFin);
	          }
	          else if (attr.getName().equalsIgnoreCase("documento_id")) {
	              log.debug("Voy a buscar el índice de documento en la lista de tipos de documento procesados.", METHOD_NAME);
	              trTipoDocumento = (TrTipoDocumento)this.searchInList(attr,element,
	                                                                   listIdXmlTipoDocumento, trTipoDocumentoList);
	              log.debug("Tipo de documento recuperado correctamente.", METHOD_NAME);
	              table.put("documento_id", trTipoDocumento);
	          }
	        } // hasNext atributos
	      } // if Element
	      else {
	        // The message is built only when error logging is enabled.
	        if (log.isErrorEnabled()) {
	          StringBuffer str = new StringBuffer(
	              "Se esperaba una etiqueta de datos de bloque ");
	          str.append("<").append("DATOS_BLOQUE");
	          str.append("> ó datos de documento ");
	          str.append("<·").append("DATOS_DOCUMENTO");
	          str.append("> y se encontro : ");
	          str.append(currentObject);
	          log.error(str.toString(), METHOD_NAME);
	        }
	      }
	    }
	    else {
	      log.warn("No se han definido datos de bloque ó documento para la tarea.", METHOD_NAME);
	    }

	    // The table is empty when the list is empty, when its first entry is not an element, or
	    // when that element has none of the three attributes.
	    return table;
	  }

	
}
