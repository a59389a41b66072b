package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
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
import ralreria.bd.trapi.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrTipoNormativa;
import ralreria.bd.trapi.tpo.TrTipoOrganismo;
import ralreria.bd.trapi.tpo.dao.TrAmbitoLeyDAO;
import ralreria.bd.trapi.tpo.dao.TrOrganismoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoNormativaDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoOrganismoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for loaders that read catalogue nodes of a procedure XML with JDOM and resolve each one
 * against the database through conexion. No method returns a result. Each appends to lists the
 * caller passes in: one list of XML ids wrapped in TpoPK, and one list of the matching database
 * rows. Tag and attribute names are matched case-insensitively, so "Id" or "ABREVIATURA" are
 * accepted too.
 */
abstract class TrAPIUTLDocXML
    implements Serializable, Cloneable {
  //------------------------------------------
  //        Declaracion de campos
  //------------------------------------------

  /**
   * Clase para el log de la aplicacion.
   */
  protected Log log = new Log(this);

  /**
   * Conexion al origen de datos.
   */
  protected ConexionRalreria conexion;

  /**
   * Procesa el nodo TIPO_NORMATIVA del fichero XML. Guarda el id xml del nodo y
   * añade a la lista el tipo de normativa de BBDD con la misma abreviatura.
   * @param element Nodo TIPO_NORMATIVA a procesar
   * @param listIdXmlTipoNormativa Lista de ids xml de tipos de normativa
   * @param trTipoNormativaList Lista de tipos de normativa encontrados en BBDD
   * @param idDefProcR Identificador de la definición de procedimiento
   * @throws TrException Saltará si se produce un error en la ejecución o si el tipo de normativa no existe en BBDD
   */
  protected void processTagTipoNormativa(Element element,
                                         ArrayList listIdXmlTipoNormativa,
                                         ArrayList trTipoNormativaList,
                                         TpoPK idDefProcR) throws TrException {
    final String METHOD_NAME =
        "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)";
    log.info("Into.", METHOD_NAME);

    // DAO para trabajar con tipos de normativas
    TrTipoNormativaDAO trTipoNormativaDao = new TrTipoNormativaDAO(conexion);

    // Nombre del nodo actual
    String nombreNodo = "";

    // Ve si el objeto es instancia de Element o no
    if (element instanceof Element) {
      logSubTag("TIPOS_NORMATIVA", element,
                "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
      // Extrae el nombre del nodo
      nombreNodo = element.getName();

      // Comprueba si el nodo es un TIPO_NORMATIVA
      if (nombreNodo.equalsIgnoreCase("TIPO_NORMATIVA")) {
        // Obtiene todos los atributos del nodo
        List listAttr = element.getAttributes();
        // Obtiene un ListIterator
        ListIterator iterator2 = listAttr.listIterator();
        // Objeto tipo de normativa a rellenar
        TrTipoNormativa trTipoNormativa = new TrTipoNormativa();

        // Recorre todos los atributos
        while (iterator2.hasNext()) {
          // Cada uno de los atributos
          Attribute attr = (Attribute) iterator2.next();
          logAttr(attr,
                  "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");

          // Compara el nombre del atributo con el nombre de los que se esperan
          if (attr.getName().equalsIgnoreCase("id")) {
            // Guarda el id xml del tipo de normativa
            TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
            // The XML id is stored as soon as the attribute is read, before the database lookup
            // runs. If the lookup then throws, the id stays in the list. A value with spaces or
            // letters, such as " 7" or "7a", makes the BigDecimal constructor throw
            // NumberFormatException, which is not a TrException. "7.0" is kept with scale 1, so it
            // is not the same BigDecimal as "7". Attributes "id" and "ID" are distinct in XML but
            // both match here, so one node can add two ids.
            listIdXmlTipoNormativa.add(tpoPk);
            log.debug("Ok.",
                      "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          }
          else if (attr.getName().equalsIgnoreCase("abreviatura")) {
            // Modifica la abreviatura del tipo de normativa
            trTipoNormativa.setABREVIATURA(attr.getValue());
            log.debug("Ok.",
                      "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          }
          else if (attr.getName().equalsIgnoreCase("descripcion")) {
            // Modifica la descripcion del tipo de normativa
            trTipoNormativa.setDESCRIPCION(attr.getValue());
            log.debug("Ok.",
                      "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          }
        } // del while

        logObject(trTipoNormativa,
                  "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");

        // Comprueba si el tipo de normativa existe en BBDD buscando por su abreviatura
        log.debug(
            "Antes de comprobar si existe en BBDD el tipo de normativa.",
            "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
        // Condición de búsqueda
        ClausulaWhere cWhere = new ClausulaWhere();
        // The search value is the abreviatura read from the node. When the node has no abreviatura
        // attribute, it is whatever a newly built TrTipoNormativa holds.
        cWhere.addExpresion(TrTipoNormativa.CAMPO_ABREVIATURA,
                            OperadorWhere.OP_IGUAL,
                            trTipoNormativa.getABREVIATURA());
        // Recupera los tipos de normativa con la misma abreviatura
        TrTipoNormativa[] trTipoNormativaBBDD =
            trTipoNormativaDao.obtenerTipoNormativa(null, cWhere,
                                                    new ClausulaOrderBy());
        // A null result and an empty array are both treated as not found.
        if (trTipoNormativaBBDD != null && trTipoNormativaBBDD.length != 0) {
          log.debug("Tipo de normativa existe ya en BBDD.",
                    "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          // When several rows share the abbreviation, only the first row returned is added.
          trTipoNormativaList.add(trTipoNormativaBBDD[0]);
          log.debug("Ok.",
                    "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
        }
        else {
          log.debug("Tipo de normativa no existe en BBDD.",
                    "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          // A missing tipo de normativa aborts processing. Missing tipos de organismo and ámbitos
          // de ley are only logged. Entries already appended to either list, including this node's
          // id, are not removed.
          throw new TrException("El tipo de normativa no existe en BBDD");
        }
      }
      else {
        // A node with another name adds nothing and does not throw.
        logIncorrectTag("TIPO_NORMATIVA", element,
                        "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
      }
    } // del if
    else {
      // The parameter is typed Element, so this branch is reached only when element is null,
      // because instanceof is false for null.
      logIncorrectTag("TIPO_NORMATIVA", element,
                      "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
    } // else-if del if general
  }

  /**
   * Procesa los nodos hijos de TIPOS_ORGANISMO del fichero XML, tratando cada
   * nodo TIPO_ORGANISMO si los tipos de organismo no se han procesado ya.
   * @param listTags Lista de etiquetas hijas de TIPOS_ORGANISMO
   * @param listIdXmlTipoOrganismo Lista de ids xml de tipos de organismo
   * @param trTipoOrganismoList Lista de tipos de organismo encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagTiposOrganismos(List listTags,
                                           ArrayList listIdXmlTipoOrganismo,
                                           ArrayList trTipoOrganismoList) throws
      TrException {
    final String METHOD_NAME =
        "processTagTiposOrganismos(List, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // A null or empty list only logs a warning; processing continues below.
    if (listTags == null || listTags.isEmpty()) {
      log.warn("No existen tipos de organismo en el procedimiento.",
               "processTagTiposOrganismos(List, ArrayList, ArrayList)");
    }

    // Si no se han procesado ya los tipos de organismos
    if (listIdXmlTipoOrganismo == null || listIdXmlTipoOrganismo.size() == 0) {
      // Sin etiquetas no hay nada que recorrer
      if (listTags == null) {
        // With a null list there is nothing to iterate. An empty list reaches the loop, which then
        // runs zero times.
        return;
      }
      // Obtiene el ListIterator de la lista de etiquetas
      ListIterator iterator = listTags.listIterator();
      // Mientras haya elementos en la etiqueta
      while (iterator.hasNext()) {
        // Obtiene cada objeto
        Object object = iterator.next();
        // Verifica que el objeto es instancia de Element
        if (object instanceof Element) {
          // Convierte el objeto en un element y ve de que etiqueta se trata
          Element element = (Element) object;
          logSubTag("TIPOS_ORGANISMO", element,
                    "processTagTiposOrganismos(List, ArrayList, ArrayList)");
          // Si es de la etiqueta TIPO_ORGANISMO
          if (element.getName().equalsIgnoreCase("TIPO_ORGANISMO")) {
            // Each matching child is delegated one at a time, with the same two output lists.
            processTagTipoOrganismo(element, listIdXmlTipoOrganismo,
                                    trTipoOrganismoList);
          }
          else {
            // Error, no debería haber otras etiquetas dentro de
            // una etiqueta TIPOS_ORGANISMO que no sea TIPO_ORGANISMO
            logIncorrectTag("TIPO_ORGANISMO", element,
                            "processTagTiposOrganismos(List, ArrayList, ArrayList)");
          }
        }
        else {
          // Error, no es un instancia de Element el objeto
          logIncorrectTag("TIPOS_ORGANISMO", object,
                          "processTagTiposOrganismos(List, ArrayList, ArrayList)");
        }
      }
    } // del if
    else {
      // A non-empty id list counts as already processed, and listTags is not read at all.
      log.info("Tipos de organismos ya procesados.",
               "processTagTiposOrganismos(List, ArrayList, ArrayList)");
    }
  }

  /**
   * Procesa el nodo TIPO_ORGANISMO del fichero XML. Guarda el id xml del nodo y
   * añade a la lista el tipo de organismo de BBDD con la misma abreviatura.
   * @param element Nodo TIPO_ORGANISMO a procesar
   * @param listIdXmlTipoOrganismo Lista de ids xml de tipos de organismo
   * @param trTipoOrganismoList Lista de tipos de organismo encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagTipoOrganismo(Element element,
                                         ArrayList listIdXmlTipoOrganismo,
                                         ArrayList trTipoOrganismoList) throws
      TrException {
    final String METHOD_NAME =
        "processTagTipoOrganismo(Element, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // DAO para trabajar con tipos de organismos
    TrTipoOrganismoDAO trTipoOrganismoDao = new TrTipoOrganismoDAO(conexion);

    // Nombre del nodo actual
    String nombreNodo = "";

    // Si ya se han procesado los tipos de organismos
    if (listIdXmlTipoOrganismo != null && listIdXmlTipoOrganismo.size() != 0) {
      // A non-empty id list is taken as already processed, so this node is neither read nor looked
      // up.
      log.debug("Los tipos de organismos se han procesado ya.",
                "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
    }
    else {
      log.debug("", "processTagTipoOrganismo(Element, ArrayList, ArrayList)");

      // Ve si el objeto es una instancia de Element
      if (element instanceof Element) {
        logSubTag("DEF_PROCEDIMIENTO", element,
                  "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
        // Extrae el nombre del nodo
        nombreNodo = element.getName();

        // Comprueba si el nodo es un TIPO_ORGANISMO
        if (nombreNodo.equalsIgnoreCase("TIPO_ORGANISMO")) {
          // Obtiene todos los atributos del nodo
          List listAttr = element.getAttributes();
          // Recorre todos los atributos
          ListIterator iterator2 = listAttr.listIterator();
          // Objeto tipo de organismo a rellenar
          TrTipoOrganismo trTipoOrganismo = new TrTipoOrganismo();

          while (iterator2.hasNext()) {
            // Cada uno de los atributos
            Attribute attr = (Attribute) iterator2.next();
            logAttr(attr, "processTagTipoOrganismo(Element, ArrayList, ArrayList)");

            // Compara el nombre del atributo con el nombre de los que se esperan
            if (attr.getName().equalsIgnoreCase("id")) {
              // Guarda el id xml del tipo de organismo
              TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
              // The id is added whether or not the lookup below finds a row. A node without a
              // match leaves an id with no companion in trTipoOrganismoList, so the two lists can
              // differ in length and their positions need not line up.
              listIdXmlTipoOrganismo.add(tpoPk);
              log.debug("Ok.",
                        "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
            }
            else if (attr.getName().equalsIgnoreCase("abreviatura")) {
              // Modifica la abreviatura del tipo de organismo
              trTipoOrganismo.setABREVIATURA(attr.getValue());
              log.debug("Ok.",
                        "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
            }
            else if (attr.getName().equalsIgnoreCase("descripcion")) {
              // Modifica la descripcion del tipo de organismo
              trTipoOrganismo.setDESCRIPCION(attr.getValue());
              log.debug("Ok.",
                        "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
            }
          } // del while

          logObject(trTipoOrganismo,
                    "processTagTipoOrganismo(Element, ArrayList, ArrayList)");

          // Comprueba si el tipo de organismo existe en BBDD buscando por su abreviatura
          log.debug(
              "Antes de comprobar si existe en BBDD el tipo de organismo.",
              "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
          // Condición de búsqueda
          ClausulaWhere cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrTipoOrganismo.CAMPO_ABREVIATURA,
                              OperadorWhere.OP_IGUAL,
                              trTipoOrganismo.getABREVIATURA());
          // Recupera los tipos de organismo con la misma abreviatura
          TrTipoOrganismo[] trTipoOrganismoBBDD =
              trTipoOrganismoDao.obtenerTipoOrganismo(null, cWhere,
              new ClausulaOrderBy());
          // A null result and an empty array are both treated as not found.
          if (trTipoOrganismoBBDD != null && trTipoOrganismoBBDD.length != 0) {
            log.debug("Tipo de organismo existe ya en BBDD.",
                      "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
            // Only the first row returned is kept when several share the abbreviation.
            trTipoOrganismoList.add(trTipoOrganismoBBDD[0]);
          }
          else {
            // Unlike tipo de normativa and organismo, a missing tipo de organismo does not throw;
            // the node is simply left without a database entry.
            log.debug("Tipo de organismo no existe en BBDD.",
                      "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
          }
          log.debug("Ok.",
                    "processTagTipoOrganismo(Element, ArrayList, ArrayList)");

        } // del if
        else {
          // Error, el nodo no se corresponde con una etiqueta TIPO_ORGANISMO
          logIncorrectTag("TIPO_ORGANISMO", element,
                          "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
        } // del else-if del anterior

      } // del if general
      else {
        // Error, el objeto no es una instancia de Element
        logIncorrectTag("TIPO_ORGANISMO", element,
                        "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
      }
    }
  }

  /**
   * Procesa los nodos hijos de AMBITOS_LEY del fichero XML, recorriéndose cada uno de los hijos.
   * La codificación del nodo es la siguiente:
   * <ul><li>AMBITO_LEY: Identifica un objeto <b>TrAmbitoLey</b></li></ul>
   * @param listTags Lista de etiquetas hijas de AMBITOS_LEY
   * @param listIdXmlAmbitoLey Lista de ids xml de ámbitos de ley
   * @param trAmbitoLeyList Lista de ámbitos de ley encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagAmbitosLey(List listTags,
                                      ArrayList listIdXmlAmbitoLey,
                                      ArrayList trAmbitoLeyList) throws
      TrException {
    final String METHOD_NAME =
        "processTagAmbitosLey(List, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // An empty or null list only logs a warning here; the null case returns just below.
    if (listTags == null || listTags.isEmpty()) {
      log.warn(
          "No existen nodos de ámbitos de ley en el procedimiento.",
          "processTagAmbitosLey(List, ArrayList, ArrayList)");
    }
    // Sin etiquetas no hay nada que recorrer
    if (listTags == null) {
      // Needed because listIterator would fail on a null list. An empty list falls through and the
      // loop does not run.
      return;
    }

    // Obtiene el ListIterator de la lista de etiquetas
    ListIterator iterator = listTags.listIterator();
    // Mientras haya elementos en la etiqueta
    while (iterator.hasNext()) {
      // Obtiene cada objeto
      Object object = iterator.next();
      // Verifica que el objeto es instancia de Element
      if (object instanceof Element) {
        // Convierte el objeto en un element y ve de que etiqueta se trata
        Element element = (Element) object;
        logSubTag("AMBITOS_LEY", element,
                  "processTagAmbitosLey(List, ArrayList, ArrayList)");
        // Si es de la etiqueta AMBITO_LEY
        if (element.getName().equalsIgnoreCase("AMBITO_LEY")) {
          // Unlike the tipos de organismo path, there is no already-processed check here. Every
          // AMBITO_LEY child is processed on every call, so calling this twice appends twice.
          processTagAmbitoLey(element, listIdXmlAmbitoLey, trAmbitoLeyList);
        }
        else {
          // Error, no debería haber otras etiquetas dentro de
          // una etiqueta AMBITOS_LEY que no sea AMBITO_LEY
          logIncorrectTag("AMBITO_LEY", element,
                          "processTagAmbitosLey(List, ArrayList, ArrayList)");
        }
      }
      else {
        // Error, no es un instancia de Element el objeto
        logIncorrectTag("AMBITOS_LEY", object,
                        "processTagAmbitosLey(List, ArrayList, ArrayList)");
      }
    }
  }

  /**
   * Procesa el nodo AMBITO_LEY del fichero XML. Guarda el id xml del nodo y
   * añade a la lista el ámbito de ley de BBDD con la misma abreviatura.
   * @param element Nodo AMBITO_LEY a procesar
   * @param listIdXmlAmbitoLey Lista de ids xml de ámbitos de ley
   * @param trAmbitoLeyList Lista de ámbitos de ley encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagAmbitoLey(Element element,
                                     ArrayList listIdXmlAmbitoLey,
                                     ArrayList trAmbitoLeyList) throws
      TrException {
    final String METHOD_NAME =
        "processTagAmbitoLey(Element, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // DAO para trabajar con ámbitos de ley
    TrAmbitoLeyDAO trAmbitoLeyDao = new TrAmbitoLeyDAO(conexion);

    // Nombre del nodo actual
    String nombreNodo = "";

    // Ve si el objeto es una instancia de Element
    if (element instanceof Element) {
      logSubTag("DEF_PROCEDIMIENTO", element,
                "processTagAmbitoLey(Element, ArrayList, ArrayList)");
      // Extrae el nombre del nodo
      nombreNodo = element.getName();

      // Comprueba si el nodo es un AMBITO_LEY
      if (nombreNodo.equalsIgnoreCase("AMBITO_LEY")) {
        // Obtiene todos los atributos del nodo
        List listAttr = element.getAttributes();
        // Recorre todos los atributos
        ListIterator iterator2 = listAttr.listIterator();
        // Objeto ámbito de ley a rellenar
        TrAmbitoLey trAmbitoLey = new TrAmbitoLey();

        while (iterator2.hasNext()) {
          // Cada uno de los atributos
          Attribute attr = (Attribute) iterator2.next();
          logAttr(attr, "processTagAmbitoLey(Element, ArrayList, ArrayList)");

          // Compara el nombre del atributo con el nombre de los que se esperan
          if (attr.getName().equalsIgnoreCase("id")) {
            // Guarda el id xml del ámbito de ley
            TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
            listIdXmlAmbitoLey.add(tpoPk);
            log.debug("Ok.",
                      "processTagAmbitoLey(Element, ArrayList, ArrayList)");
          }
          else if (attr.getName().equalsIgnoreCase("abreviatura")) {
            // Modifica la abreviatura del ámbito de ley
            trAmbitoLey.setABREVIATURA(attr.getValue());
            log.debug("Ok.",
                      "processTagAmbitoLey(Element, ArrayList, ArrayList)");
          }
          else if (attr.getName().equalsIgnoreCase("descripcion")) {
            // Modifica la descripcion del ámbito de ley
            trAmbitoLey.setDESCRIPCION(attr.getValue());
            log.debug("Ok.",
                      "processTagAmbitoLey(Element, ArrayList, ArrayList)");
          }
        } // del while

        logObject(trAmbitoLey,
                  "processTagAmbitoLey(Element, ArrayList, ArrayList)");

        // Comprueba si el ámbito de ley existe en BBDD buscando por su abreviatura
        log.debug(
            "Antes de comprobar si existe en BBDD el ámbito de ley.",
            "processTagAmbitoLey(Element, ArrayList, ArrayList)");
        // Condición de búsqueda
        ClausulaWhere cWhere = new ClausulaWhere();
        // When the node has no abreviatura attribute, the search value is whatever a newly built
        // TrAmbitoLey holds.
        cWhere.addExpresion(TrAmbitoLey.CAMPO_ABREVIATURA,
                            OperadorWhere.OP_IGUAL,
                            trAmbitoLey.getABREVIATURA());
        // Recupera los ámbitos de ley con la misma abreviatura
        TrAmbitoLey[] trAmbitoLeyBBDD = trAmbitoLeyDao.obtenerAmbitoLey(null,
            cWhere,
            new ClausulaOrderBy());
        // A null result and an empty array are both treated as not found.
        if (trAmbitoLeyBBDD != null && trAmbitoLeyBBDD.length != 0) {
          log.debug("Ámbito de ley existe ya en BBDD.",
                    "processTagAmbitoLey(Element, ArrayList, ArrayList)");
          // The id added above is kept even when this add does not happen, so the two lists can
          // differ in length.
          trAmbitoLeyList.add(trAmbitoLeyBBDD[0]);
        }
        else {
          // A missing ámbito de ley is logged and skipped, not thrown.
          log.debug("Ámbito ley no existe en BBDD.",
                    "processTagAmbitoLey(Element, ArrayList, ArrayList)");
        }
        log.debug("Ok.",
                  "processTagAmbitoLey(Element, ArrayList, ArrayList)");

      } // del if
      else {
        // Error, el nodo no se corresponde con una etiqueta AMBITO_LEY
        logIncorrectTag("AMBITO_LEY", element,
                        "processTagAmbitoLey(Element, ArrayList, ArrayList)");
      } // del else-if del anterior

    } // del if general
    else {
      // Error, el objeto no es una instancia de Element
      logIncorrectTag("AMBITO_LEY", element,
                      "processTagAmbitoLey(Element, ArrayList, ArrayList)");
    } // del else-if del if general
  }

  /**
   * Procesa las etiquetas ORGANISMOS del fichero XML, tratando los nodos hijos
   * de cada una si los organismos no se han procesado ya.
   * @param listTags Lista de etiquetas a recorrer
   * @param listIdXmlTipoOrganismo Lista de ids xml de tipos de organismo
   * @param trTipoOrganismoList Lista de tipos de organismo
   * @param listIdXmlOrganismos Lista de ids xml de organismos
   * @param trOrganismosList Lista de organismos encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagOrganismos(List listTags,
                                      ArrayList listIdXmlTipoOrganismo,
                                      ArrayList trTipoOrganismoList,
                                      ArrayList listIdXmlOrganismos,
                                      ArrayList trOrganismosList) throws
      TrException {
    final String METHOD_NAME =
        "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )";
    log.info("Into.", METHOD_NAME);

    if (listTags == null || listTags.isEmpty()) {
      log.warn("No existen nodos de organismos en el procedimiento.",
               "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
    }
    // Sin etiquetas no hay nada que recorrer
    if (listTags == null) {
      // Returns before the already-processed check, so a null listTags never reaches the warning
      // in the else branch below.
      return;
    }
    // Obtiene el ListIterator de la lista de etiquetas
    ListIterator iterator = listTags.listIterator();

    // A non-empty organismos id list counts as already processed, and no ORGANISMOS element is
    // read.
    if (listIdXmlOrganismos == null || listIdXmlOrganismos.size() == 0) {
      log.debug("Organismos aún no procesados.",
                "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
      // Mientras haya elementos en la etiqueta
      while (iterator.hasNext()) {
        // Obtiene cada objeto
        Object object = iterator.next();
        // Verifica que el objeto es instancia de Element
        if (object instanceof Element) {
          // Convierte el objeto en un element y ve de que etiqueta se trata
          Element element = (Element) object;
          logSubTag("ORGANISMOS", element,
                    "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
          // Si es de la etiqueta ORGANISMOS
          if (element.getName().equalsIgnoreCase("ORGANISMOS")) {
            // In JDOM, getChildren returns a list and never null, so processTagOrganismo can call
            // listIterator on it directly.
            processTagOrganismo(element.getChildren(), listIdXmlTipoOrganismo,
                                trTipoOrganismoList, listIdXmlOrganismos,
                                trOrganismosList);
          }
          else {
            // Error, la etiqueta no es ORGANISMOS
            logIncorrectTag("ORGANISMO", element,
                            "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
          }
        }
        else {
          // Error, no es un instancia de Element el objeto
          logIncorrectTag("ORGANISMOS", object,
                          "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
        }
      }
    }
    else {
      log.debug("La lista de tipos de organismos ya se ha procesado.",
                "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
    }

  }

  /**
   * Procesa los nodos ORGANISMO del fichero XML. Guarda el id xml de cada nodo y
   * añade a la lista el organismo de BBDD con el mismo código.
   * @param listTags Lista de etiquetas hijas de ORGANISMOS
   * @param listIdXmlTipoOrganismo Lista de ids xml de tipos de organismo
   * @param trTipoOrganismoList Lista de tipos de organismo
   * @param listIdXmlOrganismos Lista de ids xml de organismos
   * @param trOrganismosList Lista de organismos encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución o si un organismo no existe en BBDD
   */
  protected void processTagOrganismo(List listTags,
                                     ArrayList listIdXmlTipoOrganismo,
                                     ArrayList trTipoOrganismoList,
                                     ArrayList listIdXmlOrganismos,
                                     ArrayList trOrganismosList) throws
      TrException {
    final String METHOD_NAME =
        "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // DAO para trabajar con organismos
    TrOrganismoDAO trOrganismoDao = new TrOrganismoDAO(conexion);

    // Obtiene el ListIterator de la lista de etiquetas
    ListIterator iterator = listTags.listIterator();

    // Checked once before the loop, so every ORGANISMO child in this call is processed even after
    // the first one adds an id.
    if (listIdXmlOrganismos == null || listIdXmlOrganismos.size() == 0) {
      // Mientras haya elementos en la etiqueta
      while (iterator.hasNext()) {
        // Obtiene cada objeto
        Object object = iterator.next();
        // Verifica que el objeto es una instancia de Element
        if (object instanceof Element) {
          // Convierte el objeto en un element y ve de que etiqueta se trata
          Element element = (Element) object;
          logSubTag("ORGANISMOS", element,
                    "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
          // Si es de la etiqueta ORGANISMO
          if (element.getName().equalsIgnoreCase("ORGANISMO")) {
            // Obtiene todos los atributos del nodo
            List listAttr = element.getAttributes();
            // Recorre todos los atributos
            ListIterator iterator2 = listAttr.listIterator();
            // Objeto organismo a rellenar
            TrOrganismo trOrganismo = new TrOrganismo();

            while (iterator2.hasNext()) {
              // Cada uno de los atributos
              Attribute attr = (Attribute) iterator2.next();
              // Only the id and codigo attributes are read. Any other attribute on an ORGANISMO
              // node is logged and ignored.
              logAttr(attr,
                      "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");

              // Compara el nombre del atributo con el nombre de los que se esperan
              if (attr.getName().equalsIgnoreCase("id")) {
                // Guarda el id xml del organismo
                TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
                // The id is stored before the lookup. If the lookup throws for this node, the id
                // remains in the list.
                listIdXmlOrganismos.add(tpoPk);
                log.debug("Ok.",
                          "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
              }
              else if (attr.getName().equalsIgnoreCase("codigo")) {
                // Modifica el código del organismo
                trOrganismo.setCODORG(attr.getValue());
                log.debug("Ok.",
                          "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
              }
            } // del while

            logObject(trOrganismo,
                      "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");

            // Comprueba si el organismo existe en BBDD buscando por su código
            log.debug(
                "Antes de comprobar si existe en BBDD el organismo.",
                "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
            // Condición de búsqueda
            ClausulaWhere cWhere = new ClausulaWhere();
            // Organismos are matched by CODORG, taken from the codigo attribute, not by
            // abbreviation. When there is no codigo attribute, the value is whatever a newly built
            // TrOrganismo holds.
            cWhere.addExpresion(TrOrganismo.CAMPO_CODORG,
                                OperadorWhere.OP_IGUAL,
                                trOrganismo.getCODORG());
            // Recupera los organismos con el mismo código
            TrOrganismo[] trOrganismoBBDD = trOrganismoDao.obtenerOrganismo(
                null, cWhere, new ClausulaOrderBy());
            // A null result and an empty array are both treated as not found.
            if (trOrganismoBBDD != null && trOrganismoBBDD.length != 0) {
              log.debug("Organismo existe ya en BBDD.",
                        "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
              // Only the first row returned is added when several share the code.
              trOrganismosList.add(trOrganismoBBDD[0]);
              log.debug("Ok.",
                        "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
            }
            else {
              // El organismo no existe en BBDD: se lanza una excepcion
              log.debug("Organismo no existe en BBDD.",
                        "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
              // Throwing here stops the loop. Organismos matched earlier in this call stay in
              // trOrganismosList, and their ids, plus this node's id, stay in listIdXmlOrganismos.
              throw new TrException("No existe el organismo en BBDD");
            }
          }
          else {
            // Error, no debería haber otras etiquetas dentro de
            // una etiqueta ORGANISMOS que no sea ORGANISMO
            logIncorrectTag("ORGANISMO", element,
                            "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
          }
        }
        else {
          // Error, no es un instancia de Element el objeto
          logIncorrectTag("ORGANISMO", object,
                          "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
        }
      }
    }
    else {
      // Reached when the id list already holds entries. The children passed in are not examined.
      log.warn("Los organismos ya fueron tratados.",
               "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
    }
  }

}
