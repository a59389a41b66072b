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
import ralreria.bd.trapi.tpo.TrAccion;
import ralreria.bd.trapi.tpo.TrAccionTransicion;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.dao.TrAccionTransicionDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Abstract base for loading procedure definitions from XML into the database; subclasses supply
 * the connection and decide through update whether existing rows are overwritten.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

  /*****************************
   * ATRIBUTOS                 *
   *****************************/

  protected Log log = new Log(this);
	
  /** obj de conexion */
  protected ConexionRalreria conexion;

  /** refleja si se van a modificar en BBDD los registros que ya existen */
  protected boolean update = false;  
      
  /** trata las etiquetas ACCION_TRANSICION y las inserta o actualiza en BBDD */
  protected void processTagAccionTransicion(List listTags, ArrayList listIdXmlActions, ArrayList trActionsList, ArrayList listIdXmlTransitions,
                                            ArrayList trTransitionsList, TpoPK idDefProcR) throws TrException {
    final String METHOD_NAME = "processTagAccionTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)"; 
    log.info("Into.", METHOD_NAME);
    
    // comprobamos si se especifico la etiqueta <ACCIONES_TRANSICION>
    if (listTags == null || listTags.isEmpty()) {
      log.warn("No existen acciones de transición definidas en el procedimiento.", METHOD_NAME);
    }  
    
    TrAccionTransicionDAO   trAccionTransicionDao  = new TrAccionTransicionDAO(conexion);
    TrAccionTransicion      trAccionTransicion     = null;
    TrTransicion            trTransicion           = null;
    TrAccion                trAccion               = null;
    TrAccionTransicion[]    trAccionTransicionBBDD = null;
    ListIterator            iterator               = listTags.listIterator();
    Element                 elementAcc             = null;
    List                    listAttr               = null;
    ListIterator            iterator2              = null;
    Object                  elemAccion             = null;
    Object                  elemTransicion         = null;
    Attribute               attr                   = null;
    while (iterator.hasNext()) {
      // A new object per element keeps the message and flag attributes of one element from leaking
      // into the next.
      trAccionTransicion = new TrAccionTransicion();
      Object temp = iterator.next();
      if (temp instanceof Element) {
        elementAcc = (Element)temp;
        logSubTag("ACCIONES_TRANSICION", elementAcc, METHOD_NAME);
        // Tag and attribute names are matched ignoring case; other tags are logged and skipped,
        // and unknown attributes are ignored.
        if (elementAcc.getName().equalsIgnoreCase("ACCION_TRANSICION")) {
          listAttr = elementAcc.getAttributes();
          iterator2 = listAttr.listIterator();
          while (iterator2.hasNext()) {
            attr = (Attribute)iterator2.next();
      	    logAttr(attr, METHOD_NAME);
            // The id attribute is accepted but not stored, because the row is identified by
            // action, transition and definition together.
            if (attr.getName().equalsIgnoreCase("id")) {
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("accion_id")) {
              /** información de control */
              log.debug("Antes de recuperar el identificador de acción en la lista de acciones tratadas.", METHOD_NAME);
              // The XML id is resolved against the actions built earlier, so actions must be
              // processed before this method; an unknown id stops the whole import, and elements
              // already written are not rolled back here.
              elemAccion = searchInList(attr, elementAcc, listIdXmlActions, trActionsList);
              if (elemAccion == null) {
                throw new TrException("El ID de acción indicado no se ha encontrado en la lista de acciones del XML.");
              }
              /** información de control */
              log.debug("Después de recuperar el identificador de acción en la lista de acciones tratadas.", METHOD_NAME);
              trAccion = (TrAccion)elemAccion;
              trAccionTransicion.setACCION(trAccion);
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("transicion_id")) {
              /** información de control */
              log.debug("Antes de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);
              // Transitions are resolved the same way, so they must also be processed before this
              // method.
              elemTransicion = searchInList(attr, elementAcc, listIdXmlTransitions, trTransitionsList);
              if (elemTransicion == null) {
                throw new TrException("El ID de transición indicado no se ha encontrado en la lista de transiciones del XML.");
              }
              /** información de control */
              log.debug("Después de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);
              trTransicion = (TrTransicion)elemTransicion;
              trAccionTransicion.setTRANSICION(trTransicion);
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
              trAccionTransicion.setMENSAJEOK(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mensaje_no_ok")) {
              trAccionTransicion.setMENSAJENOOK(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("comprobar")) {
              trAccionTransicion.setCOMPROBAR(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mostrar_msj")) {
              trAccionTransicion.setMOSTRARMSJ(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("valida")) {
              trAccionTransicion.setVALIDA(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
          } 
          // The owning definition always comes from idDefProcR, never from the XML, so every row
          // belongs to the procedure being loaded.
          TrDefProcedimiento trDefProcedimiento = new TrDefProcedimiento();
          trDefProcedimiento.setREFDEFPROC(idDefProcR);
          trAccionTransicion.setDEFPROC(trDefProcedimiento);
          // comprobamos si la acción de transición existe 
          log.debug("Antes de comprobar si existe en BBDD la acción de transición.", METHOD_NAME);
          // Existence is checked on the same triple of action, transition and definition that
          // identifies the row.
          trAccionTransicionBBDD = trAccionTransicionDao.obtenerAccionTransicion(trAccion.getREFACCION(), trTransicion.getREFTRANSICION(), idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
          log.debug("Después de comprobar si existe en BBDD la acción de transición.", METHOD_NAME);
          // si no existe la acción de transicion se debe insertar
          if (trAccionTransicionBBDD == null || trAccionTransicionBBDD.length == 0) {
            log.debug("Acción de transición no existe en BBDD.", METHOD_NAME);
            // insertar acción de transición
            trAccionTransicionDao.insertarAccionTransicion(trAccionTransicion, new TpoPK(), new TpoPK(), new TpoPK());
            log.debug("Se inserto correctamente la acción de transición en BBDD.", METHOD_NAME);
          }
          // en caso contrario se actualizar la acción de transicion si se le indico que realice tal operación
          else {
            log.debug("Acción de transición ya existe en BBDD.", METHOD_NAME);
            // With update false an existing row is left unchanged, so importing the same XML again
            // adds only the missing rows.
            if (update) {
              trAccionTransicionDao.modificarAccionTransicion(trAccionTransicion);
              log.debug("Se actualizo correctamente la acción de transición en BBDD.", METHOD_NAME);
            }
          }
        } 
        else {
          logIncorrectTag("ACCION_TRANSICION", elementAcc, METHOD_NAME);
        }
      }
      else {
        // Entries that are not JDOM elements are logged and skipped instead of aborting the
        // import.
        logIncorrectTag("ACCION_TRANSICION", temp, METHOD_NAME);
      }
    }
  } /* end of method -- #processTagAccionTransicion# */ 
}
