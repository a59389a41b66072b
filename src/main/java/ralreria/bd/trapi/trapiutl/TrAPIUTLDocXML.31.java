package ralreria.bd.trapi.trapiutl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrCondicionBloquePermitido;
import ralreria.bd.trapi.tpo.TrCondicionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrCondicionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionDocumentoPermitidoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for importing procedure definitions from XML with JDOM. Subclasses supply the connection;
 * the update flag decides what happens to rows that already exist.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

    protected Log log = new Log(this);
    protected ConexionRalreria conexion;
	/**
	 * When false, rows already in the database are left as they are and only missing ones are
	 * inserted. When true, existing rows are overwritten with the values from the XML.
	 */
	protected boolean update=false;

	/**
	 * La condici&oacute;n debe estar relacionada con la fase de la tarea.
	 * @param listTags Los elementos CONDICIONES_TAREA.
	 * @param listIdXmlConditions La lista de identificadores de condiciones.
	 * @param trConditionsList La lista de objetos TrCondicion correspondiente a la lista de identificadores.
	 * @param listIdXmlTaskPhase La lista de identificadores de tareas de fase.
	 * @param trTaskPhaseList La lista de tablas de tareas de fase correspondiente a la lista de identificadores.
	 * @param idDefProcR El identificador del procedimiento.
	 * @throws TrException 
	 */
	protected void processTagCondicionTarea(List listTags, ArrayList listIdXmlConditions, ArrayList trConditionsList,
										  ArrayList listIdXmlTaskPhase, ArrayList trTaskPhaseList, TpoPK idDefProcR) throws TrException {
		// For each CONDICION_TAREA, resolves its condition and task phase from the already
		// processed lists. It then stores a document condition or a block condition, depending on
		// what the phase's task references.
		String METHOD_NAME = "processTagCondicionTarea(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
		log.info("Into.", METHOD_NAME);
		// An empty list only logs a warning and the loop below does nothing.
		if (listTags == null || listTags.isEmpty()) {
			log.warn("No existen condiciones de tarea definidas en el procedimiento.", METHOD_NAME);
		}

		ListIterator iterator = listTags.listIterator();
		while (iterator.hasNext()) {

			// Reset for every element so values from one CONDICION_TAREA never carry over to the
			// next.
			TrFase trFase = null;
			TrCondicion trCondicion = null;
			String obligatoria 		= null;
			String mensaje_ok 		= null;
			String comprobar 		= null;
			String mostrarMsj 		= null;
			String valida 			= null;
			String mensaje_no_ok 	= null;
			Hashtable hashTableTarea = null;
			Hashtable hashTableTareaFase = null;

			Object object = iterator.next();
			if (object instanceof Element) {
				Element element = (Element) object;
				logSubTag("CONDICIONES_TRANSICION", element, METHOD_NAME);
				if (element.getName().equalsIgnoreCase("CONDICION_TAREA")) {
					//Se recuperan sus atributos.
					List listAttr = element.getAttributes();
					ListIterator iterator2 = listAttr.listIterator();
					while (iterator2.hasNext()) {
						Attribute attr = (Attribute) iterator2.next();
						logAttr(attr, METHOD_NAME);
						// The element's own "id" is ignored here. Attribute names are compared
						// case-insensitively, and unknown attributes are skipped without error.
						if (!attr.getName().equalsIgnoreCase("id")) {
							if (attr.getName().equalsIgnoreCase("obligatoria")) {
								obligatoria = attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("condicion_id")) {
								log.debug("Antes de recuperar el identificador de condición en la lista de condiciones tratadas.", METHOD_NAME);
								// The XML identifier is resolved against the conditions already
								// processed, so those lists must be filled before this method
								// runs.
								trCondicion = (TrCondicion) this.searchInList(attr, element, listIdXmlConditions, trConditionsList);
								log.debug("Ok.", METHOD_NAME);


							} else if (attr.getName().equalsIgnoreCase("tareafase_id")) {
								log.debug(new StringBuffer("Lista de tareas fase: ").append(trTaskPhaseList).toString(), METHOD_NAME);
								log.debug("Antes de recuperar el identificador de tarea de fase de la lista de tareas de fase tratadas.", METHOD_NAME);
								hashTableTareaFase = (Hashtable) this.searchInList(attr, element, listIdXmlTaskPhase, trTaskPhaseList);
								
								// An unresolved task phase aborts at once, unlike the condition,
								// which is only checked after all attributes are read.
								if(hashTableTareaFase == null || hashTableTareaFase.isEmpty()) {
									throw new TrException("El ID de tarea de fase indicado no se ha encontrado en la lista de tareas de fase del XML.");
								}
								
								log.debug(hashTableTareaFase.toString(),METHOD_NAME);
								log.debug("Después de recuperar el identificador de tareas de fase de la lista de tareas de fase tratadas.", METHOD_NAME);
								
								//Recuperamos la fase de la tarea de fase.
								log.debug("Recuperamos la fase de la tarea de fase.", METHOD_NAME);
								// The task-phase table holds the task table under "tarea_id" and
								// the TrFase under "fase_id". For block tasks it also holds the
								// block under "DATOS_BLOQUE".
								hashTableTarea = (Hashtable) hashTableTareaFase.get("tarea_id");

								if(hashTableTarea != null  && !hashTableTarea.isEmpty()) {
									log.debug("Antes de recuperar la tarea asociada a la tarea de fase.");
									trFase = (TrFase) hashTableTareaFase.get("fase_id");
									if(trFase == null) {
										throw new TrException("No se ha encontrado fase en la tarea de fase asociada.");
									}
									log.debug("Ok.", METHOD_NAME);
								}else{
									throw new TrException("La tarea de fase no dispone de tarea.");
								}
							} else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
								mensaje_ok = attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("mensaje_no_ok")) {
								mensaje_no_ok = attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("comprobar")) {
								comprobar= attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("mostrar_msj")) {
								mostrarMsj = attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("valida")) {
								valida = attr.getValue();
								log.debug("Ok.", METHOD_NAME);
							}
						}
					}

					//Se construye el estructurado de la condición de tarea y fase.
					if (trCondicion == null) {
						throw new TrException("El ID de la condición indicado no se ha encontrado en la lista de condiciones del XML.");
					}
					
					// A document takes precedence. If the task has both documento_id and
					// bloque_fin_id, only the document condition is stored.
					if (hashTableTarea.get("documento_id") != null) {
						
						// SE RECUPERAN LOS DATOS DEL DOCUMENTO.
						
						log.debug("Antes de recuperar el documento de la tarea.", METHOD_NAME);
						TrTipoDocumento trTipoDocumento = (TrTipoDocumento) hashTableTarea.get("documento_id");
					
						if (trTipoDocumento == null) {
							throw new TrException("No se ha encontrado el tipo de documento asociado.");
						}
						
						TrCondicionDocumentoPermitido trCondicionDocumentoPermitido = new TrCondicionDocumentoPermitido();
						trCondicionDocumentoPermitido.setFASE(trFase);
						trCondicionDocumentoPermitido.setCONDICION(trCondicion);
						trCondicionDocumentoPermitido.setOBLIGATORIA(obligatoria);
						trCondicionDocumentoPermitido.setCOMPROBAR(comprobar);
						trCondicionDocumentoPermitido.setMENSAJEOK(mensaje_ok);
						trCondicionDocumentoPermitido.setMENSAJENOOK(mensaje_no_ok);
						trCondicionDocumentoPermitido.setMOSTRARMSJ(mostrarMsj);
						trCondicionDocumentoPermitido.setVALIDA(valida);
						trCondicionDocumentoPermitido.setTIPODOC(trTipoDocumento);
						trCondicionDocumentoPermitido.setREFDEFPROC(idDefProcR);
						
						TrCondicionDocumentoPermitidoDAO trCondicionDocumentoPermitidoDao = new TrCondicionDocumentoPermitidoDAO(this.conexion);
						log.debug("Antes de comprobar si existe en BBDD la condición de documento permitido asociado a la tarea.", METHOD_NAME);
						// A row counts as existing when document type, condition, phase and
						// procedure all match.
						TrCondicionDocumentoPermitido[] trCondicionDocumentoPermitidoBBDD = trCondicionDocumentoPermitidoDao.obtenerCondicionDocumentoPermitido(trTipoDocumento.getREFTIPODOC(),
								trCondicion.getREFCONDICION(), trFase.getREFFASE(), idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
						log.debug("Después de comprobar si existe en BBDD la condición de documento de tarea.", METHOD_NAME);
						
						if (trCondicionDocumentoPermitidoBBDD == null || trCondicionDocumentoPermitidoBBDD.length == 0) {
							log.debug("condición de documento de tarea no existe en BBDD.", METHOD_NAME);
							trCondicionDocumentoPermitidoDao.insertarCondicionDocumentoPermitido(trCondicionDocumentoPermitido, new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
							log.debug("Se inserto correctamente la condición de documento de tarea en BBDD.", METHOD_NAME);
						}else{
							log.debug("condición de documento de tarea ya existe en BBDD.", METHOD_NAME);
							// Without update, the XML values for an existing row are silently
							// ignored.
							if(this.update) {
								trCondicionDocumentoPermitidoDao.modificarCondicionDocumentoPermitido(trCondicionDocumentoPermitido);
								log.debug("Se actualizo correctamente la condición de documento de tarea en BBDD.", METHOD_NAME);
							}
						}
					}else if (hashTableTarea.get("bloque_fin_id") != null) {
						
						// SE RECUPERAN LOS DATOS DEL BLOQUE.
						
						TrBloquePermitido trBloquePermitido = (TrBloquePermitido) hashTableTareaFase.get("DATOS_BLOQUE");

						if (trBloquePermitido == null) {
							throw new TrException("No se ha encontrado el bloque permitido asociado.");
						}

						TrCondicionBloquePermitido trCondicionBloquePermitido = new TrCondicionBloquePermitido();
						// Only the phase reference is stored here, not the TrFase object.
						trCondicionBloquePermitido.setREFFASE(trFase.getREFFASE());
						trCondicionBloquePermitido.setCONDICION(trCondicion);
						trCondicionBloquePermitido.setOBLIGATORIA(obligatoria);
						trCondicionBloquePermitido.setCOMPROBAR(comprobar);
						trCondicionBloquePermitido.setMENSAJEOK(mensaje_ok);
						trCondicionBloquePermitido.setMENSAJENOOK(mensaje_no_ok);
						trCondicionBloquePermitido.setMOSTRARMSJ(mostrarMsj);
						trCondicionBloquePermitido.setVALIDA(valida);
						trCondicionBloquePermitido.setREFDEFPROC(idDefProcR);
						trCondicionBloquePermitido.setBLOQUEPER(trBloquePermitido);

						TrCondicionBloquePermitidoDAO trCondicionBloquePermitidoDao = new TrCondicionBloquePermitidoDAO(this.conexion);
						log.debug("Antes de comprobar si existe en BBDD la condición de bloque permitido asociado a la tarea.", METHOD_NAME);
						// The key for blocks is condition, procedure and block. The phase is not
						// part of it, so the same condition and block under another phase matches
						// the existing row.
						TrCondicionBloquePermitido[] trCondicionBloquePermitidoBBDD = trCondicionBloquePermitidoDao.obtenerCondicionBloquePermitido(
								trCondicion.getREFCONDICION(), idDefProcR, trBloquePermitido.getREFBLOQUEPER(),
								new ClausulaWhere(), new ClausulaOrderBy());
						log.debug("Después de comprobar si existe en BBDD la condición de blqoue permitido de tarea.", METHOD_NAME);
						
						if (trCondicionBloquePermitidoBBDD == null || trCondicionBloquePermitidoBBDD.length == 0) {
							log.debug("condición de bloque permitido no existe en BBDD.", METHOD_NAME);
							trCondicionBloquePermitidoDao.insertarCondicionBloquePermitido(trCondicionBloquePermitido, new TpoPK(), new TpoPK(), new TpoPK());
							log.debug("Se inserto correctamente la condición de bloque permitido de tarea en BBDD.", METHOD_NAME);
						}else{
							log.debug("condición de bloque permitido de tarea ya existe en BBDD.", METHOD_NAME);
							if(this.update) {
								trCondicionBloquePermitidoDao.modificarCondicionBloquePermitido(trCondicionBloquePermitido);
								log.debug("Se actualizo correctamente la condición de bloque permitido de tarea en BBDD.", METHOD_NAME);
							}
						}
					}else{
						// A task with neither a document nor a block aborts the whole import.
						log.error("No se ha encontrado una documento o bloque asociado a la tarea.", METHOD_NAME);
						throw new TrException("No se ha encontrado una documento o bloque asociado a la tarea.");
					}
				} else {
					// Unexpected elements are logged and skipped, not fatal.
					logIncorrectTag("CONDICION_TAREA", element, METHOD_NAME);
				}
			} else {
				// Non-element nodes such as text or comments are logged and skipped.
				logIncorrectTag("CONDICION_TAREA", object, METHOD_NAME);
			}
		}
	}

	
	/** 
	 * El contenido es: 
	 * 		* Opcionalmente, el elemento CONDICIONES_TRANSICION (Elemento. Cero o Más )
	 * 		* Opcionalmente, el elemento CONDICIONES_TAREA (Elemento. Cero o Más )
	 * @param listTags Los elementos CONDICIONES_TRAMITACION.
	 * @param listIdXmlConditions La lista de identificadores de condiciones.
	 * @param trConditionsList La lista de objetos TrCondicion correspondiente a la lista de identificadores.
	 * @param listIdXmlTransitions La lista de identificadores de transiciones.
	 * @param trTransitionsList La lista de transiciones correspondiente a la lista de identificadores.
	 * @param listIdXmlTaskPhase La lista de identificadores de tareas de fase.
	 * @param trTaskPhaseList La lista de tablas de tareas de fase correspondiente a la lista de identificadores.
	 * @param idDefProcR El identificador del procedimiento.
	 * @throws TrException 
	 */
	protected void processTagCondicionesTransicion (List listTags, ArrayList listIdXmlConditions, ArrayList trConditionsList,
												ArrayList listIdXmlTransitions, ArrayList trTransitionsList, ArrayList listIdXmlTaskPhase, ArrayList trTaskPhaseList, TpoPK idDefProcR) throws TrException {
		// Dispatches each child of CONDICIONES_TRAMITACION to its handler in document order. Both
		// kinds may appear any number of times and in any order.
		String METHOD_NAME  = "processTagCondicionesTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
		log.info("Into.", METHOD_NAME);
		if (listTags == null || listTags.isEmpty()) {
			log.warn("No existen condiciones de tramitación definidas en el procedimiento."  ,METHOD_NAME);
		}

		ListIterator iterator = listTags.listIterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (object instanceof Element) {
				Element element = (Element) object;
				logSubTag("CONDICIONES_TRAMITACION", element, METHOD_NAME);
				// Tag names are matched case-insensitively.
				if (element.getName().equalsIgnoreCase("CONDICIONES_TRANSICION")) {
					// Opcionalmente, el elemento CONDICIONES_TRANSICION
					processTagCondicionTransicion(element.getChildren(), listIdXmlConditions, trConditionsList, listIdXmlTransitions, trTransitionsList, idDefProcR);
				} else if (element.getName().equalsIgnoreCase("CONDICIONES_TAREA")) {
					// Opcionalmente, el elemento CONDICIONES_TAREA
					processTagCondicionTarea(element.getChildren(), listIdXmlConditions, trConditionsList, listIdXmlTaskPhase, trTaskPhaseList, idDefProcR);
				} else {
					logIncorrectTag("CONDICIONES_TRANSICION ó CONDICIONES_TAREA", object, METHOD_NAME);
				}
			} else {
				// Non-element children are logged and skipped.
				logIncorrectTag("CONDICIONES_TRANSICION ó CONDICIONES_TAREA", object, METHOD_NAME);
			}
		}
	}


}
