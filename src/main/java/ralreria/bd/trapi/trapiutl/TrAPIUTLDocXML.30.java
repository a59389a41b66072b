package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrCondicionTransicion;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.dao.TrCondicionTransicionDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

abstract class TrAPIUTLDocXML
    implements Serializable, Cloneable {

  // Constantes y variables

  /**
   * Log para los traceos
   */
  protected Log log = new Log(this);

  /**
   * Conexión con la BBDD que se establecio para importar el XML.
   */
  protected ConexionRalreria conexion;

  /**
   * Indica si se realiza (o no) las operaciones de actualización
   */
  protected boolean update = false;

  /**
   * Procesa el subárbol de las condiciones de transición asociadas al procedimiento.
   *
   * @param listTags Lista de etiquetas/elementos.
   * @param listIdXmlConditions Lista de identificadores de condiciones del XML.
   * @param trConditionsList Lista de condiciones recuperadas del XML.
   * @param listIdXmlTransitions Lista de identificadores de transiciones del XML.
   * @param trTransitionsList Lista de transiciones recuperadas del XML.
   * @param idDefProcR Identificador del procedimiento.
   * @exception TrException Excepción interna de la clase.
   */
  protected void processTagCondicionTransicion(final List listTags,
                                               final ArrayList listIdXmlConditions,
                                               final ArrayList trConditionsList,
                                               final ArrayList listIdXmlTransitions,
                                               final ArrayList trTransitionsList,
                                               final TpoPK idDefProcR)
      throws TrException {
    final String METHOD_NAME = "processTagCondicionTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";

    // A null or empty list only logs a warning. No DAO is created and nothing is read or written.
    if (listTags == null || listTags.isEmpty()) {
      log.warn("No existen condiciones de transición definidas en el procedimiento.", METHOD_NAME);
      return;
    }

    // These two are declared outside the loop and never cleared, so each keeps the object set by
    // the most recent element that carried "condicion_id" or "transicion_id".
    TrCondicion trCondicion = null;
    TrTransicion trTransicion = null;
    TrCondicionTransicion trCondicionTransicion = null;
    TrCondicionTransicion [] trCondicionTransicionBBDD = null;
    // One DAO, built on the import connection, serves every element in the list.
    TrCondicionTransicionDAO trCondicionTransicionDao = new TrCondicionTransicionDAO(conexion);
    TrDefProcedimiento trDefProcedimiento = null;
    for (ListIterator iterator = listTags.listIterator(); iterator.hasNext();) {
      // A fresh object is built for every list entry, so attribute values never carry over from
      // one element to the next.
      trCondicionTransicion = new TrCondicionTransicion();

      Object object = iterator.next();
      if (object instanceof Element) {
        Element element = (Element) object;
        
        logSubTag("CONDICIONES_TRANSICION", element, METHOD_NAME);

        // The tag name is compared ignoring case. Elements with any other name are logged and
        // skipped.
        if (element.getName().equalsIgnoreCase("CONDICION_TRANSICION")) {
          for (ListIterator iterator2 = element.getAttributes().listIterator();iterator2.hasNext();) {
            final Attribute attr = (Attribute) iterator2.next();

            // Attributes with names not handled below are only logged and otherwise ignored.
            logAttr(attr, METHOD_NAME);

            // "id"
            if (attr.getName().equalsIgnoreCase("id")) {
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "obligatoria"
            if (attr.getName().equalsIgnoreCase("obligatoria")) {
              trCondicionTransicion.setOBLIGATORIA(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "condicion_id"
            if (attr.getName().equalsIgnoreCase("condicion_id")) {
              log.debug("Antes de recuperar el identificador de condición en la lista de condiciones tratadas.", METHOD_NAME);

              // Compruebo que el identificador de la condición indicado se encuentra en la lista de identificadores del XML.
              trCondicion = (TrCondicion)searchInList(attr, element, listIdXmlConditions, trConditionsList);

              // An unknown condition reference stops the whole run with an exception. Later
              // elements in the list are not processed.
              if (trCondicion == null) {
                throw new TrException("El ID de condición indicado, no se ha encontrado en la lista de condiciones del XML.");
              }
              log.debug("Después de recuperar el identificador de condición en la lista de condiciones tratadas.", METHOD_NAME);

              // Establezco el identificador de la condición a partir de la lista de referencias que se habian obtenido
              // de cada condición.
              trCondicionTransicion.setCONDICION(trCondicion);
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "transicion_id"
            if (attr.getName().equalsIgnoreCase("transicion_id")) {
              log.debug("Antes de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);

              // Compruebo que el identificador de la transición indicado se encuentra en la lista de identificadores del XML.
              trTransicion = (TrTransicion)searchInList(attr, element, listIdXmlTransitions, trTransitionsList);

              // An unknown transition reference also stops the whole run with an exception.
              if (trTransicion == null) {
                throw new TrException("El ID de transición indicado, no se ha encontrado en la lista de transiciones del XML.");
              }
              log.debug("Después de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);

              // Establezco el identificador de la transición a partir de la lista de referencias que se habian obtenido
              // de cada transición.
              trCondicionTransicion.setTRANSICION(trTransicion);
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "mensaje_ok"
            if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
              trCondicionTransicion.setMENSAJEOK(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "mensaje_no_ok"
            if (attr.getName().equalsIgnoreCase("mensaje_no_ok")) {
              trCondicionTransicion.setMENSAJENOOK(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "comprobar"
            if (attr.getName().equalsIgnoreCase("comprobar")) {
              trCondicionTransicion.setCOMPROBAR(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "mostrar_msj"
            if (attr.getName().equalsIgnoreCase("mostrar_msj")) {
              trCondicionTransicion.setMOSTRARMSJ(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "valida"
            if (attr.getName().equalsIgnoreCase("valida")) {
              trCondicionTransicion.setVALIDA(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
          } // Fin del "for".

          // Agrego a la condición de transición el procedimiento.
          trDefProcedimiento = new TrDefProcedimiento();
          // Every row is tied to the procedure passed in, whatever the XML says.
          trDefProcedimiento.setREFDEFPROC(idDefProcR);
          trCondicionTransicion.setDEFPROC(trDefProcedimiento);

          log.debug("Antes de comprobar si existe en BBDD la condición de transición.", METHOD_NAME);
          // The existing row is looked up by the condition, transition and procedure references
          // together. It needs trCondicion and trTransicion to be non-null at this point.
          trCondicionTransicionBBDD =
              trCondicionTransicionDao.obtenerCondicionTransicion(trCondicion.getREFCONDICION(),
                                                                  trTransicion.getREFTRANSICION(),
                                                                  idDefProcR,
                                                                  new ClausulaWhere(),
                                                                  new ClausulaOrderBy());
          log.debug("Después de comprobar si existe en BBDD la condición de transición.", METHOD_NAME);

          // A null or empty result means no row exists for that combination, so the row is
          // inserted. The three empty TpoPK values are passed for the insert.
          if (trCondicionTransicionBBDD == null || trCondicionTransicionBBDD.length == 0) {
            log.debug("Condición de transición no existe en BBDD.", METHOD_NAME);

            trCondicionTransicionDao.insertarCondicionTransicion(trCondicionTransicion,
                                                                 new TpoPK(),
                                                                 new TpoPK(),
                                                                 new TpoPK());

            log.debug("Se inserto correctamente la condición de transición en BBDD.", METHOD_NAME);
            continue;
          }
          log.debug("Condición de transición ya existe en BBDD.", METHOD_NAME);

          // An existing row is overwritten with the XML values only when update is true. Otherwise
          // the stored row is left as it is and the element is skipped.
          if (update) {
            trCondicionTransicionDao.modificarCondicionTransicion(trCondicionTransicion);
            log.debug("Se actualizo correctamente la condición de transición en BBDD.", METHOD_NAME);
          }
          continue;
        } // end of "if (element.getName().equalsIgnoreCase(...))".

        logIncorrectTag("CONDICIONES_TRANSICION", element, METHOD_NAME);
        continue;
      } // end of "if (object instanceof Element)".
      // Entries that are not elements, such as text or comments, are logged as incorrect and
      // skipped.
      logIncorrectTag("CONDICIONES_TRANSICION", object, METHOD_NAME);
    }
  }
}
