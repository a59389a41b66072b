package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAmbitoLey;
import ralreria.bd.trapi.tpo.TrNormativa;
import ralreria.bd.trapi.tpo.TrTipoNormativa;
import ralreria.bd.trapi.tpo.TrTipoPublicacion;
import ralreria.bd.trapi.tpo.dao.TrNormativaDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoPublicacionDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for loading normativas and their catalogues from an XML document into the database through
 * conexion. Each processed XML id is paired with its database object in the lists supplied by the
 * caller.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

	protected Log log = new Log(this);
	protected ConexionRalreria conexion;
    /**
     * When true, a normativa that already exists is overwritten with the XML values. When false,
     * the stored row is reused unchanged.
     */
    protected boolean update = false;
    /**
     * This one formatter is shared by every date parse of the instance. SimpleDateFormat keeps
     * mutable state, so a single instance must not parse from several threads at once.
     */
    protected SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Procesa el nodo XML que contiene la información de las Normativas.
     * Se procesa la normativa: el tipo de norma, el ámbito de ley y el tipo de publicación, y se comprueba
     * si existe ya en BBDD, en cuyo caso se actualizará si el modo de proceso es con actualización.
     * Se añade a la lista de Normativas procesadas.
     *  
     * @param element El nodo con la información de la normativa.
     * @param listIdXmlTipoNormativa La lista de IDs de los tipos de normativa procesados.
     * @param trTipoNormativaList La lista de tipos de normativa procesados.
     * @param listIdXmlTipoPublicacion La lista de IDs de los tipos de publicación procesados.
     * @param trTipoPublicacionList La lista de tipos de publicación procesados.
     * @param listIdXmlAmbitoLey La lista de IDs de los ámbitos de ley procesados.
     * @param trAmbitoLeyList La lista de ámbitos de ley procesados.
     * @param listIdXmlNormativa La lista de IDs de las normativas procesadas.
     * @param trNormativaList La lista de normativas procesadas.
     * @throws TrException
     */
    protected void processTagNormativa(Element element, ArrayList listIdXmlTipoNormativa,
                                     ArrayList trTipoNormativaList, ArrayList listIdXmlTipoPublicacion,
                                     ArrayList trTipoPublicacionList, ArrayList listIdXmlAmbitoLey,
                                     ArrayList trAmbitoLeyList, ArrayList listIdXmlNormativa,
                                     ArrayList trNormativaList) throws TrException {
        String METHOD_NAME = "processTagNormativa(Element, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
        log.info("Into.", METHOD_NAME);
        // The parameter is already typed Element, so only a null element reaches the else branch.
        if (element instanceof Element) {
            logSubTag("NORMATIVAS", (Element)element, METHOD_NAME);
            if (((Element)element).getName().equalsIgnoreCase("NORMATIVA")) {
                List listAttr = ((Element)element).getAttributes();
                ListIterator iterator2 = listAttr.listIterator();
                TrNormativa trNormativa = new TrNormativa();
                // Attribute names are matched case-insensitively, and names not listed here are
                // ignored. If an attribute appears twice, the later value overwrites the earlier
                // one.
                while (iterator2.hasNext()){
                    Attribute attr = (Attribute)iterator2.next();
                    logAttr(attr, METHOD_NAME);
                    if (attr.getName().equalsIgnoreCase("id")) {
                        // The id must be a decimal number. An empty or non-numeric value makes the
                        // BigDecimal constructor throw NumberFormatException.
                        TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
                        // The XML id goes into listIdXmlNormativa as soon as it is read. The
                        // normativa itself is only added to trNormativaList at the end, so an
                        // exception in between leaves the two lists with different lengths.
                        listIdXmlNormativa.add(tpoPk);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("tipo_normativa_id")) {
                        log.debug("Antes de buscar el índice del tipo de normativa en la " +
                                  "lista de tipos de normativas procesados.", METHOD_NAME);
                        // searchInList only sees the ids and objects gathered so far. The tipos de
                        // normativa, ámbitos de ley and tipos de publicación must therefore be
                        // processed before any normativa that refers to them. An unresolved
                        // reference aborts the whole normativa with a TrException.
                        TrTipoNormativa trTipoNormativa = 
                            (TrTipoNormativa)searchInList(attr, element, listIdXmlTipoNormativa, 
                                trTipoNormativaList);
                        if (trTipoNormativa == null) {
                            throw new TrException("El ID del tipo de normativa no se ha encontrado en el XML ó no existe en BBDD.");
                        }
                        log.debug("Después de buscar el índice del tipo de normativa en la " +
                                      "lista de tipos de normativas procesados.", METHOD_NAME);
                        trNormativa.setTIPONORMA(trTipoNormativa);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("ambito_ley_id")) {
                        log.debug("Antes de buscar el índice del ámbito de ley en la " +
                                  "lista de ámbitos de ley procesados.", METHOD_NAME);
                        TrAmbitoLey trAmbitoLey = 
                            (TrAmbitoLey)searchInList(attr, element, listIdXmlAmbitoLey, 
                                trAmbitoLeyList);
                        if (trAmbitoLey == null) {
                            throw new TrException("El ID del ámbito de ley no se ha encontrado en el XML ó no existe en BBDD.");
                        }
                        log.debug("Después de buscar el índice del ámbito de ley en la " +
                                      "lista de ámbitos de ley procesados.", METHOD_NAME);
                        trNormativa.setAMBITOLEY(trAmbitoLey);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("descripcion")) {
                        trNormativa.setDESCNORMATIVA(attr.getValue());
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("fecha_vigor")) {
                        // An empty value stores a null date. Otherwise the text must follow
                        // formatoFecha, e.g. "05/07/2011 09:30:00". Parsing with a ParsePosition
                        // does not throw ParseException, and anything after the matched text is
                        // ignored.
                        ParsePosition pos = new ParsePosition(0);
                        if (attr.getValue().length() > 0) {
                            String str = attr.getValue();
                            Date date = formatoFecha.parse(str, pos);
                            trNormativa.setFECHAVIGOR(new Timestamp(date.getTime()));
                            log.debug("Ok.", METHOD_NAME);
                        } else {
                            trNormativa.setFECHAVIGOR(null);                            
                        }
                    } else if (attr.getName().equalsIgnoreCase("titulo")) {
                        trNormativa.setTITULO(attr.getValue());
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("numero")) {
                        // numero must be an integral value within the long range, or
                        // NumberFormatException is thrown.
                        trNormativa.setNUMERO(new Long(attr.getValue()));
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("anio")) {
                        // anio must fit in an int, e.g. "2011", or NumberFormatException is
                        // thrown.
                        trNormativa.setANYO(new Integer(attr.getValue()));
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("tipo_publicacion_id")) {
                        log.debug("Antes de buscar el índice del tipo de publicacion en la " +
                                  "lista de tipos de publicación procesados.", METHOD_NAME);
                        TrTipoPublicacion trTipoPublicacion = 
                            (TrTipoPublicacion)searchInList(attr, element, listIdXmlTipoPublicacion, 
                                trTipoPublicacionList);
                        if (trTipoPublicacion == null) {
                            throw new TrException("El ID del tipo de publicación no se ha encontrado en el XML ó no existe en BBDD.");
                        }
                        log.debug("Después de buscar el índice del tipo de publicación en la " +
                                      "lista de tipos de publicación procesados.", METHOD_NAME);
                        trNormativa.setTIPOPUBLI(trTipoPublicacion);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("fecha_publicacion")) {
                        // Same rule as fecha_vigor: empty means null, otherwise the value is in
                        // dd/MM/yyyy HH:mm:ss form.
                        ParsePosition pos = new ParsePosition(0);
                        if (attr.getValue().length() > 0) {
                            String str = attr.getValue();
                            Date date = formatoFecha.parse(str, pos);
                            trNormativa.setFECHAPUBLI(new Timestamp(date.getTime()));
                            log.debug("Ok.", METHOD_NAME);
                        } else {
                            trNormativa.setFECHAPUBLI(null);                            
                        }
                    } else if (attr.getName().equalsIgnoreCase("num_publicacion")) {
                        trNormativa.setNUMPUBLI(new Long(attr.getValue()));
                        log.debug("Ok.", METHOD_NAME);
                    } 
                }
                logObject(trNormativa, METHOD_NAME);
                log.debug("Antes de comprobar si exite en BBDD la normativa.", METHOD_NAME);
                // The duplicate check needs titulo, anio, numero, ambito_ley_id and
                // tipo_normativa_id all present on the element. anio, numero and the two
                // references are dereferenced with toString() below, so leaving any of them out
                // stops processing before the lookup runs.
                ClausulaWhere cWhere = new ClausulaWhere();                        
                /*
                 * Buscamos si existe ya en BD. Se buscan por:
                 *      título, año, número, ref. ámbito de la ley y ref. del tipo de normativa.
                 */
                cWhere.addExpresion(TrNormativa.CAMPO_TITULO, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getTITULO());
                cWhere.addExpresion(TrNormativa.CAMPO_ANYO, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getANYO().toString());
                cWhere.addExpresion(TrNormativa.CAMPO_NUMERO, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getNUMERO().toString());
                cWhere.addExpresion(TrNormativa.CAMPO_REFAMBITOLEY, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getAMBITOLEY().getREFAMBITOLEY().toString());
                cWhere.addExpresion(TrNormativa.CAMPO_REFTIPONORMA, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getTIPONORMA().getREFTIPONORM().toString());
                TrNormativaDAO trNormativaDao = new TrNormativaDAO(conexion);
                TrNormativa[] trNormativaBBDD = 
                    trNormativaDao.obtenerNormativa(null, cWhere, new ClausulaOrderBy());
                if (trNormativaBBDD == null || trNormativaBBDD.length == 0) {
                    log.debug("La normativa no existe en BBDD.", METHOD_NAME);
                    // La Normativa no existe en BBDD, se procede a insertar.
                    TpoPK tpoPk = trNormativaDao.insertarNormativa(trNormativa);
                    trNormativa.setREFNORMATIVA(tpoPk);
                } else {
                    if (update) {
                        // La Normativa ya existe en BBDD y el modo de proceso es con actualización.
                        log.debug("Normativa ya existe en BBDD se procede ha actualizar.", METHOD_NAME);
                        // The existing key is kept so the update targets the stored row. When
                        // several rows match, only the first one returned is used.
                        trNormativa.setREFNORMATIVA(trNormativaBBDD[0].getREFNORMATIVA());
                        trNormativaDao.modificarNormativa(trNormativa);
                        // This assigns the normativa key to the ámbito reference, replacing the
                        // ámbito resolved from the XML on the object that goes into the list.
                        trNormativa.setREFAMBITOLEY(trNormativaBBDD[0].getREFNORMATIVA());
                    } else {
                        // Without update mode the attributes read from the XML are discarded, and
                        // the row already stored is what goes into the list, so later lookups see
                        // database values.
                        trNormativa = trNormativaBBDD[0];                        
                    }
                }
                // Se añade a la lista de normativas procesadas.
                trNormativaList.add(trNormativa);
                log.debug("Ok.", METHOD_NAME);
            } else {
                logIncorrectTag("NORMATIVA", (Element)element, METHOD_NAME);                        
            }
        } else {
            logIncorrectTag("NORMATIVA", (Element)element, METHOD_NAME);            
        }
    }

    /** 
     * Procesa el nodo XML que contiene la información de los Tipos de Publicación.
     * 
     * @param listTags La lista de nodos con la información de los tipos de publicación.
     * @param listIdXmlTipoPublicacion La lista de IDs de los tipos de publicacion procesados.
     * @param trTipoPublicacionList La lista de tipos de publicacion procesados.
     * @throws TrException
     */
    protected void processTagTiposPublicacion(List listTags, ArrayList listIdXmlTipoPublicacion,
                                              ArrayList trTipoPublicacionList, TpoPK idDefProcR) 
                                              throws TrException {
        String METHOD_NAME = "processTagTiposPublicacion(List, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);
        // An absent or empty node list is only a warning. The lists are left untouched and nothing
        // is read from the database.
        if (listTags == null || listTags.isEmpty()) {
            log.warn("No existen nodos de tipos de publicación en el procedimiento.", METHOD_NAME);
            return;
        }
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()){
            Object object = iterator.next();
            // Nodes that are not elements, such as text or comments, are logged and skipped rather
            // than rejected.
            if (object instanceof Element) {
                Element element = (Element)object;
                logSubTag("TIPOS_PUBLICACION", element, METHOD_NAME);
                if (element.getName().equalsIgnoreCase("TIPO_PUBLICACION")) {
                    processTagTipoPublicacion(element, listIdXmlTipoPublicacion,
                                              trTipoPublicacionList, idDefProcR);
                } else {
                    logIncorrectTag("TIPO_PUBLICACION", element, METHOD_NAME); 
                } 
            } else {
                logIncorrectTag("TIPOS_PUBLICACION", object, METHOD_NAME);
            } 
        }
    }
    
    /**
     * Procesa el nodo XML que contiene la información de los Tipos de Publicación.
     * 
     * @param element El nodo con la información del tipo de publicación.
     * @param listIdXmlTipoPublicacion La lista de IDs de los tipos de publicacion procesados.
     * @param trTipoPublicacionList La lista de tipos de publicacion procesados.
     * @param idDefProcR La referencia a la definición del procedimiento.
     * @throws TrException
     */
    protected void processTagTipoPublicacion(Element element, ArrayList listIdXmlTipoPublicacion,
                                             ArrayList trTipoPublicacionList, TpoPK idDefProcR) 
                                             throws TrException {
        String METHOD_NAME = "processTagTipoPublicacion(Element, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);
        // Tipos de publicación are never inserted here. Only one already stored under the same
        // abreviatura is added to trTipoPublicacionList, so an unknown abreviatura just leaves the
        // list unchanged.
        TrTipoPublicacionDAO trTipoPublicacionDao = new TrTipoPublicacionDAO(conexion); 
        if (element instanceof Element) {
            logSubTag("TIPOS_PUBLICACION", (Element)element, METHOD_NAME);
            if (((Element)element).getName().equalsIgnoreCase("TIPO_PUBLICACION")) {
                List listAttr = ((Element)element).getAttributes();
                ListIterator iterator2 = listAttr.listIterator();
                TrTipoPublicacion trTipoPublicacion = new TrTipoPublicacion();
                while (iterator2.hasNext()){
                    Attribute attr = (Attribute)iterator2.next();
                    logAttr(attr, METHOD_NAME);
                    if (attr.getName().equalsIgnoreCase("id")) {
                        TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
                        // The XML id is recorded whenever the attribute is present, even if no
                        // matching row is found later. So listIdXmlTipoPublicacion can hold more
                        // entries than trTipoPublicacionList.
                        listIdXmlTipoPublicacion.add(tpoPk);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("abreviatura")) {
                        trTipoPublicacion.setABREVIATURA(attr.getValue());
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("descripcion")) {
                        trTipoPublicacion.setDESCRIPCION(attr.getValue());
                        log.debug("Ok.", METHOD_NAME);
                    } 
                }
                logObject(trTipoPublicacion, METHOD_NAME);
                log.debug("Antes de comprobar si existe en BBDD el tipo de publicación.", METHOD_NAME);
                ClausulaWhere cWhere = new ClausulaWhere();                        
                /*
                 * Buscamos si existe ya en BD el tipo de publicación por su abreviatura.
                 */
                cWhere.addExpresion(TrTipoPublicacion.CAMPO_ABREVIATURA, OperadorWhere.OP_IGUAL, 
                                    trTipoPublicacion.getABREVIATURA());
                TrTipoPublicacion[] trTipoPublicacionBBDD = 
                    trTipoPublicacionDao.obtenerTipoPublicacion(null, cWhere, new ClausulaOrderBy());
                if (trTipoPublicacionBBDD == null || trTipoPublicacionBBDD.length == 0) {
                    log.debug("Tipo de publicación no existe en BBDD.", METHOD_NAME);
                } else {
                    log.debug("Tipo de publicación existe ya en BBDD.", METHOD_NAME);
                    // When several rows share the abreviatura, only the first returned is added.
                    trTipoPublicacionList.add(trTipoPublicacionBBDD[0]);
                    log.debug("Tipo de publicación añadido a la lista.", METHOD_NAME);
                }
                log.debug("Ok.", METHOD_NAME);
            } else {
                logIncorrectTag("TIPO_PUBLICACION", (Element)element, METHOD_NAME);                        
            }
        } else {
            logIncorrectTag("TIPO_PUBLICACION", (Element)element, METHOD_NAME);            
        }
    }

    /** 
     * Procesa el nodo XML que contiene la información de los Tipos de Normativa.
     * 
     * @param listTags La lista de nodos con la información de los tipos de normativa.
     * @param listIdXmlTipoNormativa La lista de IDs de los tipos de normativa procesados.
     * @param trTipoNormativaList La lista de tipos de normativa procesados.
     * @throws TrException
     */
    protected void processTagTiposNormativa(List listTags, ArrayList listIdXmlTipoNormativa,
                                            ArrayList trTipoNormativaList, TpoPK idDefProcR) 
                                            throws TrException {
        String METHOD_NAME = "processTagTiposNormativa(List, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);
        // An absent or empty list only logs a warning and leaves the lists untouched.
        if (listTags == null || listTags.isEmpty()) {
            log.warn("No existen nodos de tipos de normativa en el procedimiento.", METHOD_NAME);
            return;
        }
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof Element) {
                Element element = (Element)object;
                logSubTag("TIPOS_NORMATIVA", element, METHOD_NAME);
                if (element.getName().equalsIgnoreCase("TIPO_NORMATIVA")) {
                    // idDefProcR is passed through unchanged to the per-element method.
                    processTagTipoNormativa(element, listIdXmlTipoNormativa, 
                                            trTipoNormativaList, idDefProcR);
                } else {
                    logIncorrectTag("TIPO_NORMATIVA", element, METHOD_NAME); 
                } 
            } else {
                logIncorrectTag("TIPO_NORMATIVA", object, METHOD_NAME);
            } 
        }
    }
}
