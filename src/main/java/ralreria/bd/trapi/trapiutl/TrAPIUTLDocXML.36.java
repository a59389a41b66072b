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
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitidoDefProc;
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoDefProc;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Esta clase agrupa los métodos que permiten procesar un documento XML.
 * Contiene el resultado del procesamiento en diferentes arrays durante todo el proceso
 * Realiza las inserciones, modificaciones, y borrados necesarios en la BBDD
 * 
 */

abstract class TrAPIUTLDocXML implements Serializable,Cloneable {
	/**
	 * Every DAO created in these methods is built on this connection, so it must be set before any
	 * process method runs.
	 */
	protected Log log = new Log(this);	
	protected ConexionRalreria  conexion;

	/**
	 * Procesa un conjunto de tags de nivel PLAZO_SIMPLE
	 * Estos tags deben contener una relación de valores similar a
	 * <PLAZOS_SIMPLES>
 			<PLAZO_SIMPLE id="id de plazo simple" descripcion="" fase_id="id de la fase en el documento xml anterior"  unidad=""  numero_uds="int" transfase_id="id de la transición que establece el plazo" tareafase_id="id de la tareafase" transicion_id="id de la posible transición asociada al plazo"  />
 				etc...
	 	</PLAZOS_SIMPLES>
	 *
	 * @param List[] listTags conjunto de nodos del árbol, deben coincidir con la expresión <b>PLAZO_SIMPLE</b>.
	 * @param ArrayList listIdXmlPhase[] listado de los identificadores xml de las fases
	 * @param ArrayList trPhaseList[] listado de las fases creadas en la BBDD
	 * @param ArrayList listIdXmlTransitions[] listado de los identificadores xml de las transiciones
	 * @param ArrayList trTransitionsList[] listado de las transiciones creadas en la BBDD
	 * @param ArrayList listIdXmlTaskPhase[] listado de los identificadores de tarea de fase
	 * @param ArrayList trTaskPhaseList[] listado de las tareas de fase creadas
	 * @exception TrException si algún identificador indicado no se encuentra o los datos del plazo no son coherentes
	 */

	protected void processTagPlazoSimple(List listTags,ArrayList listIdXmlPhase,ArrayList trPhaseList,
										ArrayList listIdXmlTransitions,ArrayList trTransitionsList,
										ArrayList listIdXmlTaskPhase,ArrayList trTaskPhaseList,TpoPK idDefProcR) throws TrException {

		final String METHOD_NAME="processTagPlazoSimple(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
		log.info
		("Into.",METHOD_NAME);

		Object objectNode;

		Element elementPlazoSimple;
		List listAttributes;
		Attribute attributePlazoSimple;

		/**
		* Atributos del tag PLAZO_SIMPLE
		*/// descripcion="" fase_id="id de la fase en el documento xml anterior"  unidad=""  numero_uds="int" transfase_id="id de la transición que establece el plazo" tareafase_id="id de la tareafase" transicion_id="id de la posible transición asociada al plazo"
		String attrPsimpleDescripcion = null;
		String attrPsimpleUnidad      = null;
		String attrPsimpleNumeroUds   = null;
		TrFase attrPsimpleFaseId      = null;

		TrTransicion attrPsimpleTransiFaseId      = null;
		// Identificador de la transición que lleva al plazo
		TrTransicion attrPsimpleTransProvocadaId  = null;
		// Transición provocada por el plazo

		Hashtable attrPsimpleTareaFaseId;
		// HashTable con los datos de la tarea de fase

		// Si no hay tags para procesar, se avisa en el log.
		
		if ((listTags == null) || (listTags.isEmpty())){
			// Only a warning is logged here. With an empty list, the loop below runs zero times.
			log.warn("No existen controles de plazo simple definidos en el procedimiento.",METHOD_NAME);
		}

		// The DAOs are built once per call and shared by every PLAZO_SIMPLE in the list.
		TrTransicionDAO trTransicionDao = new TrTransicionDAO(conexion);

		TrTransicionDefProcedimientoDAO trTransicionDefProcedimientoDao = new TrTransicionDefProcedimientoDAO(conexion);

		TrBloquePermitidoDefProcDAO trBloquePermitidoDefProcDao = new TrBloquePermitidoDefProcDAO(conexion);

		TrDocumentoPermitidoDefProcDAO trDocumentoPermitidoDefProcDao = new TrDocumentoPermitidoDefProcDAO(conexion);


		for (ListIterator iterator = listTags.listIterator();iterator.hasNext();){
			objectNode = iterator.next();

			// Inicilializamos los atributos de un control de Plazo Simple para esta operacion
			attrPsimpleDescripcion		= null;
			attrPsimpleUnidad			= null;
			attrPsimpleNumeroUds     	= null;
			attrPsimpleFaseId			= null;
			attrPsimpleTransiFaseId		= null;
			attrPsimpleTransProvocadaId	= null;
			attrPsimpleTareaFaseId		= null;


			// Si el tag existe trato con el.
			if (objectNode instanceof Element) {
				elementPlazoSimple = (Element) objectNode;
				// Logged for every element before the name check. Elements not named PLAZO_SIMPLE
				// are then skipped with no further log entry.
				logSubTag("PLAZOS_SIMPLES", elementPlazoSimple,METHOD_NAME);



				/**
				 * Proceso PLAZO_SIMPLE
				 */
				if (elementPlazoSimple.getName().equalsIgnoreCase("PLAZO_SIMPLE")){

					listAttributes = elementPlazoSimple.getAttributes();
					//Leyendo los atributos id de los elementos PLAZO_SIMPLE
					for (ListIterator iterator2 = listAttributes.listIterator(); iterator2.hasNext();){
						attributePlazoSimple = (Attribute) iterator2.next();
						logAttr(attributePlazoSimple,METHOD_NAME);

						/**
						 * Id. Descripción. Fase. Descripción del plazo simple
						 */
						if (attributePlazoSimple.getName().equalsIgnoreCase("id")){
							// The id attribute is accepted but not stored. Attribute names not
							// handled below are ignored without a log entry.
							log.debug("Ok.",METHOD_NAME);
						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("descripcion")){
							attrPsimpleDescripcion = attributePlazoSimple.getValue();
							log.debug("Ok.",METHOD_NAME);
						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("fase_id")){
							log.debug ("Antes de recuperar el identificador de fase en la lista de fases tratadas.",METHOD_NAME);

							// fase_id must name a phase from listIdXmlPhase. An unknown id aborts
							// the whole run with TrException, including any PLAZO_SIMPLE elements
							// after this one.
							attrPsimpleFaseId = (TrFase) searchInList(attributePlazoSimple,elementPlazoSimple,listIdXmlPhase,trPhaseList);
							if (attrPsimpleFaseId==null){
								throw new TrException ("El ID de fase indicado no se ha podido encontrar en la lista de fases del XML.");
							}
							log.debug ("Después de recuperar el identificador de fase en la lista de fases tratadas.",METHOD_NAME);
							log.debug("Ok.",METHOD_NAME);

						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("unidad")){
							attrPsimpleUnidad = attributePlazoSimple.getValue();
							log.debug("Ok.",METHOD_NAME);
						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("numero_uds")){
							attrPsimpleNumeroUds = attributePlazoSimple.getValue();
							log.debug("Ok.",METHOD_NAME);
						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("transfase_id")){
							log.debug ("Antes de recuperar el identificador de transición que lleva a la fase en la lista de transiciones tratadas.",METHOD_NAME);

							// transfase_id and transicion_id are both resolved against the same
							// transition lists.
							attrPsimpleTransiFaseId = (TrTransicion) searchInList(attributePlazoSimple,elementPlazoSimple,listIdXmlTransitions,trTransitionsList);
							if (attrPsimpleTransiFaseId==null){
								throw new TrException ("El ID de transición indicado no se ha podido encontrar en la lista de transiciones del XML.");
							}
							log.debug ("Después de recuperar el identificador de transición que lleva a la fase en la lista de transiciones tratadas.",METHOD_NAME);
							log.debug("Ok.",METHOD_NAME);
						}
						else
						/**
						 * Id. TareaFase. Identificador de la tarea de fase
						 */
						if (attributePlazoSimple.getName().equalsIgnoreCase("tareafase_id")){
							log.debug ("Antes de recuperar el identificador de tarea de fase de la lista de tareas de fase tratadas.",METHOD_NAME);
							// The task-phase entry is expected to be a Hashtable holding tipo and
							// the block or document data.
							attrPsimpleTareaFaseId = (Hashtable) searchInList(attributePlazoSimple,elementPlazoSimple,listIdXmlTaskPhase,trTaskPhaseList);
							// A task-phase table that is found but empty is rejected the same way
							// as one that is not found.
							if (attrPsimpleTareaFaseId==null || attrPsimpleTareaFaseId.isEmpty()){
								throw new TrException ("El ID de tarea de fase indicado no se ha podido encontrar en el XML.");
							}
							else{
								log.debug (attrPsimpleTareaFaseId.toString(),METHOD_NAME);
								log.debug ("Después de recuperar el identificador de tareas de fase de la lista de tareas de fase tratadas.",METHOD_NAME);
								log.debug("Ok.",METHOD_NAME);
							}
						}
						else
						/**
						 * Id. transición provocada por el plazo simple
						 */
						if (attributePlazoSimple.getName().equalsIgnoreCase("transicion_id")){
							log.debug ("Antes de recuperar el identificador de transición provocada en la lista de transiciones tratadas.",METHOD_NAME);

							attrPsimpleTransProvocadaId = (TrTransicion) searchInList(attributePlazoSimple,elementPlazoSimple,listIdXmlTransitions,trTransitionsList);
							if (attrPsimpleTransProvocadaId==null){
								throw new TrException ("El ID de transición indicado no se ha podido encontrar en el XML.");
								}
							log.debug ("Después de recuperar el identificador de transición provocada en la lista de transiciones tratadas.",METHOD_NAME);
							log.debug("Ok.",METHOD_NAME);
						}
					}

					/**
					 * Informando los datos recuperados en el objeto TrTransicionDefProcedimiento
					 *
					 */

					TrTransicionDefProcedimiento trTransicionDefProcedimiento = new TrTransicionDefProcedimiento ();
					// A missing descripcion or unidad is passed on as null.
					trTransicionDefProcedimiento.setDESCFECHALIM(attrPsimpleDescripcion);
					trTransicionDefProcedimiento.setUNIDAD(attrPsimpleUnidad);
					// numero_uds is required and must be a decimal int. If it is missing or not
					// numeric, new Integer throws NumberFormatException, which is not a
					// TrException, before any branch is chosen.
					trTransicionDefProcedimiento.setNUMUNIDADES(new Integer (attrPsimpleNumeroUds));
					trTransicionDefProcedimiento.setREFDEFPROC(idDefProcR);



					// Si hay transición de fase y no hay tarea de fase, es un plazo para la fase
					if ((attrPsimpleTransiFaseId != null) && ((attrPsimpleTareaFaseId==null) || (attrPsimpleTareaFaseId.isEmpty()))){
						log.debug( "Plazos simples para fase.",METHOD_NAME);

						/**
						 * Plazos simples para fase
						 */
						// Para plazos { [REFTRANPROV] } tag transicion_id, debe existir identificador de transición. Establecer valores en TrTransicionDefProcedimiento
						if ((attrPsimpleTransProvocadaId!=null) && (attrPsimpleTransProvocadaId.getREFTRANSICION()!=null)){
							trTransicionDefProcedimiento.setREFTRANPROV(attrPsimpleTransProvocadaId.getREFTRANSICION());
						}
						else{
							// Without a provoked transition, REFTRANPROV is set to an empty TpoPK
							// instead of being left null.
							trTransicionDefProcedimiento.setREFTRANPROV(new TpoPK());
						}

						// Preparamos un where para recuperar las transiciones que lleven a la fase creada
						ClausulaWhere cWhere = new ClausulaWhere();
						// fase_id must be present for a phase deadline, since its REFFASE builds
						// the filter. Transitions are restricted to those ending in that phase.
						cWhere.addExpresion(TrTransicion.CAMPO_REFFASEFIN,OperadorWhere.OP_IGUAL,attrPsimpleFaseId.getREFFASE().toString());

						//atributo transFase
							TrTransicion[] trTransicionBBDD;
							// Looks up the transition from transfase_id among those ending in the
							// phase. Only the first row returned is used.
							trTransicionBBDD=trTransicionDao.obtenerTransicion(attrPsimpleTransiFaseId.getREFTRANSICION(),cWhere,new ClausulaOrderBy());
							if (trTransicionBBDD!=null && trTransicionBBDD.length>0){
								trTransicionDefProcedimiento.setTRANSICION(trTransicionBBDD[0]);
							}else {
									// Adds a second condition to the same clause, so the
									// final-phase filter from the first query still applies. If
									// neither query returns a row, TRANSICION stays unset and the
									// update below still runs.
									cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN,OperadorWhere.OP_IGUAL,attrPsimpleTransiFaseId.getREFTRANSICION().toString());
								TrTransicion[] trTransicionBBDDHija;
								trTransicionBBDDHija=trTransicionDao.obtenerTransicion(attrPsimpleTransiFaseId.getREFTRANSICION(),cWhere,new ClausulaOrderBy());
								if(trTransicionBBDDHija!=null&&trTransicionBBDDHija.length>0) {
									trTransicionDefProcedimiento.setTRANSICION(trTransicionBBDDHija[0]);
								}
							}

						// Phase deadlines are written through the transition-definition DAO. Block
						// and document deadlines use their own DAOs below.
						trTransicionDefProcedimientoDao.modificarDatosPlazoSimple (trTransicionDefProcedimiento);
						log.debug("Ok",METHOD_NAME);
					}
					else{
						// Sólo es válido un plazo con tarea de fase y sin transición de fase
						if ((attrPsimpleTransiFaseId!=null) || (attrPsimpleTareaFaseId==null) || (attrPsimpleTareaFaseId.isEmpty())){
							log.debug ("Transfase : "+attrPsimpleTransiFaseId,METHOD_NAME);
							log.debug ("TareaFase : "+attrPsimpleTareaFaseId,METHOD_NAME);
							throw new TrException ("Se ha indicado en el XML tarea de" +
													" fase y la transición de fase, cuando sólo puede venir una de ellas.");
						}
						else{
							// Es un plazo para la tarea de fase
							log.debug( "Plazos simples para tareas.",METHOD_NAME);

							// Para distinguir los plazos que van asociados a docs permitidos de los que
							//	van asociados a bloques permitidos, leemos tipo de la tarea, que nos dará el origen.


							if ((attrPsimpleTareaFaseId.get("tipo").equals("MANIPULAR_DATOS")) || 
									attrPsimpleTareaFaseId.get("tipo").equals("OTROS"))
							{
								// Estamos con un bloque permitido
								TrBloquePermitido trBloquePermitido = (TrBloquePermitido) attrPsimpleTareaFaseId.get("DATOS_BLOQUE");
								// Task types MANIPULAR_DATOS and OTROS store their permitted block
								// under DATOS_BLOQUE. If that entry is missing, processing stops.
								if (trBloquePermitido==null)
									throw new TrException ("Bloque permitido no encontrado en la tabla hash de tareas de fase.");

								TrBloquePermitidoDefProc trBloquePermitidoDefProc = new TrBloquePermitidoDefProc();
								trBloquePermitidoDefProc.setDESCFECHALIM(attrPsimpleDescripcion);
								trBloquePermitidoDefProc.setUNIDAD(attrPsimpleUnidad);
								trBloquePermitidoDefProc.setNUMUNIDADES(new Integer (attrPsimpleNumeroUds));
								trBloquePermitidoDefProc.setBLOQUEPER(trBloquePermitido);
								trBloquePermitidoDefProc.setREFDEFPROC(idDefProcR);

								trBloquePermitidoDefProcDao.modificarDatosPlazoSimple (trBloquePermitidoDefProc);

							}
							else{
								// Estamos con un doc permitido
								TrDocumentoPermitido trDocumentoPermitido = (TrDocumentoPermitido) attrPsimpleTareaFaseId.get("DATOS_DOCUMENTO");
								// Any other task type is read as a permitted document stored under
								// DATOS_DOCUMENTO. If that entry is missing, processing stops.
								if (trDocumentoPermitido==null)
									throw new TrException ("Documento permitido no encontrado en la tabla hash de tareas de fase.");

								TrDocumentoPermitidoDefProc trDocumentoPermitidoDefProc = new TrDocumentoPermitidoDefProc();

								trDocumentoPermitidoDefProc.setDESCFECHALIM(attrPsimpleDescripcion);
								trDocumentoPermitidoDefProc.setREFDEFPROC(idDefProcR);
								trDocumentoPermitidoDefProc.setNUMUNIDADES(new Integer (attrPsimpleNumeroUds));
								// The document deadline is tied to the procedure definition
								// idDefProcR passed in by the caller.
								trDocumentoPermitidoDefProc.setREFDOCPER(idDefProcR);
								trDocumentoPermitidoDefProc.setUNIDAD(attrPsimpleUnidad);
								// The document returned by the table lookup is changed in place to
								// point at the phase from fase_id. This branch therefore also
								// needs fase_id, or the call fails.
								trDocumentoPermitido.getFASE().setREFFASE(attrPsimpleFaseId.getREFFASE());
								trDocumentoPermitidoDefProc.setDOCPER(trDocumentoPermitido);
								trDocumentoPermitidoDefProcDao.modificarDatosPlazoSimple(trDocumentoPermitidoDefProc);
							}

							log.debug("Ok.",METHOD_NAME);
						}
					}
				}
			}
			else{
				// Non-element nodes, such as text between tags, are logged and skipped.
				logIncorrectTag("PLAZO_SIMPLE",objectNode,METHOD_NAME);
			}
		}
	}

	/**
	 * Procesa un conjunto de tags de nivel PLAZOS_COMPUESTOS y PLAZOS_SIMPLES
	 * Estos tags deben contener una relación de valores similar a
	 * <CONTROL_PLAZOS>
 			<PLAZOS_COMPUESTOS>
 					<PLAZO_COMPUESTO id="id de plazo compuesto" descripcion="" descripcion2="" transicion1_id="identificador de transicion " transicion2_id="identificador de transición" unidad="" número de unidades="int"/>
	 					etc...
	 		</PLAZOS_COMPUESTOS>
 			<PLAZOS_SIMPLES>
 					<PLAZO_SIMPLE id="id de plazo simple" descripcion="" fase_id="id de la fase en el documento xml anterior"  unidad=""  numero_uds="int" transfase_id="id de la transición que establece el plazo" tareafase_id="id de la tareafase" transicion_id="id de la posible transición asociada al plazo"  />
	 				etc...
	 		</PLAZOS_SIMPLES>
	 	</CONTROL_PLAZOS>
	 *
	 *
	 * @param List[] listTags conjunto de nodos del árbol, deben coincidir con la expresión <b>CONTROL_PLAZOS</b>.
	 * @param ArrayList listIdXmlPhase[] listado de los identificadores xml de las fases
	 * @param ArrayList trPhaseList[] listado de las fases creadas en la BBDD
	 * @param ArrayList listIdXmlTransitions[] listado de los identificadores xml de las transiciones
	 * @param ArrayList trTransitionsList[] listado de las transiciones creadas en la BBDD
	 * @param ArrayList listIdXmlTaskPhase[] listado de los identificadores de tarea de fase
	 * @param ArrayList trTaskPhaseList[] listado de las tareas de fase creadas
	 * @exception TrException si falla el procesamiento de algún plazo
	 */

	protected void processTagControlPlazos(List listTags,TpoPK idDefProcR,
										ArrayList listIdXmlPhase,ArrayList trPhaseList,
										ArrayList listIdXmlTransitions,ArrayList trTransitionsList,
										ArrayList listIdXmlTaskPhase, ArrayList trTaskPhaseList) throws TrException{

		final String METHOD_NAME="processTagControlPlazos(List, TpoPK, ArrayList, ArrayList)";
		log.info  ("Into.",METHOD_NAME);
		Object objectNode;

		Element elementDefinicionProcedimientoR;

		// Si no hay tags para procesar, se avisa en el log.
		if ((listTags == null) || (listTags.isEmpty())){
			// Only a warning is logged. An empty list leaves the loop with nothing to do.
			log.warn("No existen controles de plazo definidos en el procedimiento.",METHOD_NAME);
		}

		for (ListIterator iterator = listTags.listIterator();iterator.hasNext();){
			objectNode = iterator.next();

			// Si el tag existe trato con el.
			if (objectNode instanceof Element) {
				// The PLAZOS_COMPUESTOS and PLAZOS_SIMPLES sections are handled in document order.
				// Compound deadlines receive only the transition lists, while simple deadlines
				// also need the phase and task-phase lists.
				elementDefinicionProcedimientoR = (Element) objectNode;
				logSubTag("CONTROL_PLAZOS", elementDefinicionProcedimientoR,METHOD_NAME);

				/**
				 * PLAZOS_COMPUESTOS
				 */
				if (elementDefinicionProcedimientoR.getName().equalsIgnoreCase("PLAZOS_COMPUESTOS"))
					processTagPlazoCompuesto(elementDefinicionProcedimientoR.getChildren(),idDefProcR,listIdXmlTransitions,trTransitionsList);
				else
				/**
				 * PLAZOS_SIMPLES
				 */
				if (elementDefinicionProcedimientoR.getName().equalsIgnoreCase("PLAZOS_SIMPLES"))
					processTagPlazoSimple(elementDefinicionProcedimientoR.getChildren(),listIdXmlPhase,trPhaseList,listIdXmlTransitions,trTransitionsList,listIdXmlTaskPhase, trTaskPhaseList,idDefProcR);
				else{
					// Elements other than the two sections are logged and skipped, so processing
					// continues.
					logIncorrectTag("PLAZOS_COMPUESTOS ó PLAZOS_SIMPLES",objectNode,METHOD_NAME);
				}
			}
			else{
				// Non-element nodes at this level are logged and skipped as well.
				logIncorrectTag("PLAZOS_COMPUESTOS ó PLAZOS_SIMPLES",objectNode,METHOD_NAME);
			} // instanceof Element
		} // iterator principal
	}
}
