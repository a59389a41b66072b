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
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrExtremoTransicionGr;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionGr;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoGrDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionGrDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for importing the DEFPROC_GR part of a procedure XML document. It reads JDOM elements,
 * writes the graphical rows through DAOs on conexion, and uses update to choose between reusing
 * and overwriting an existing graphical definition.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

	/**
	 * Object of Log Class.<br>
	 */
	protected Log log = new Log(this);

	/**
	 * Connection of DataBase.<br>
	 */
	protected ConexionRalreria conexion = null;

	/**
	 * Indicates if running this class as an update execution 
	 * or an insert execution.<br>
	 */	
	protected boolean update = false;

	/**
	 * <p><b>Description:</b><br>
	 * Procesa los nodos de trasicion.<br></p>
	 *
	 * @param listTags Lista de etiquetas hijas de transicion.
	 * @param trTransicionGr Objeto con los datos de la transicion grafica.
	 * 
	 * @throws TrException
	 */	

	protected void processNodosTransicion (List listTags, TrTransicionGr trTransicionGr) throws TrException {

		// Nombre del método.
		final String METHOD_NAME = "processNodosTransicion(List, TrTransicionGr)";
		
		// The caller has already inserted trTransicionGr and set its REFTRANSGR before this method
		// is called.
		log.info("Into.", METHOD_NAME);
		
		// An empty list only logs a warning, and the loop below then runs zero times.
		if(listTags==null || listTags.isEmpty()) {

			log.warn("No existen nodos de transición definidos en el procedimiento.", METHOD_NAME);

			// Deja continuar.
		}

		// Recorre la lista de etiquetas.
		ListIterator iterator = listTags.listIterator();
		
		while(iterator.hasNext()) {
			
			// Objeto.
			Object object = iterator.next();

			// Si es una etiqueta.
			if(object instanceof Element) {

				// Elemento.
				Element element = (Element)object;
				
				// Muestra información de etiqueta.
				logSubTag("TRANSICION_GR", element, METHOD_NAME);

				// Si la etiqueta es NODOS_TRANSICION.
				if(element.getName().equalsIgnoreCase("NODOS_TRANSICION")) {
					
					// Procesa las etiquetas hijas de NODOS_TRANSICION.
					processTagNodoTranGr(element.getChildren(), trTransicionGr);

					// Continua con este while.
					continue;
					
				} else {

					// A child with another name is logged and skipped. It does not stop the
					// remaining children.
					logIncorrectTag("TRANSICION_GR", element, METHOD_NAME);
					
				} // if1

			} else { // Object instanceof Element
				
				logIncorrectTag("TRANSICION_GR", object, METHOD_NAME);
			
			} // if2
		} // while(iterator)

		// Sale del método.
	} // processNodosTransicion(List, TrTransicionGr)
	
	
	
	

	/**
	 * <p><b>Description:</b><br>
	 * Procesa las etiquetas hijas de GRAFICOS_TRANSICION.<br></p>
	 *
	 * @param listTags Lista de etiquetas hijas de GRAFICOS_TRANSICION.
	 * @param idDefProcGR Referencia de definición de procedimiento 
	 * gráfico.
	 * @param listIdXmlTransitions Referencia a la lista con referencias a 
	 * transiciones.
	 * @param trTransitionsList Referencia a la lista con referencias a 
	 * transiciones.
	 * @param listIdXmlExtremoTranGr Referencia a la lista con referencias a 
	 * extremos gráficos de transición.
	 * @param trExtremoTranGrList Referencia a la lista con extremos gráficos 
	 * de transición.
	 * 
	 * @throws TrException
	 */	

	protected void processTagTransicionGr(List listTags, 
																 TpoPK idDefProcGR, 
																 ArrayList listIdXmlTransitions,
																 ArrayList trTransitionsList,
																 ArrayList listIdXmlExtremoTranGr,
																 ArrayList trExtremoTranGrList) throws TrException {
		
		// Nombre del método.
		final String METHOD_NAME = "processTagTransicionGr(List, ArrayList, ArrayList, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);
			
		// An empty list only logs a warning, and the loop below then runs zero times, so nothing
		// is inserted.
		if(listTags==null || listTags.isEmpty()) {

			log.warn("No existe transiciones gráficas definidas en el procedimiento.", METHOD_NAME);
			
			// Deja continuar.
		}
		
		// Objeto de la tabla TR_TRANSICION.
		TrTransicion trTransicion = null;

		// Objeto de la tabla TR_TRANSICIONGR.
		TrTransicionGrDAO trTransicionGrDao = new TrTransicionGrDAO(conexion);

		// Objeto de la tabla TR_EXTREMOTRANSICIONGR.
		TrExtremoTransicionGr trExtremoTransicionIni = null;
		// These are declared outside the loop and are overwritten for each TRANSICION_GR element
		// that has the matching attribute.
		TrExtremoTransicionGr trExtremoTransicionFin = null;

		// Recorre la lista de etiquetas.
		ListIterator iterator = listTags.listIterator();
		
		while(iterator.hasNext()) {

			// Objeto.
			Object object = iterator.next();

			// Si es una etiqueta
			if(object instanceof Element) {
				
				// Elemento.
				Element element = (Element)object;
				
				// Muestra información de etiqueta.
				logSubTag("GRAFICOS_TRANSICION", element, METHOD_NAME);

				// Si la etiqueta es TRANSICION_GR.
				if(element.getName().equalsIgnoreCase("TRANSICION_GR")) {

					// Obtiene los atributos de la etiqueta.
					List listAttr = element.getAttributes();

					// Recorre los atributos de la etiqueta.
					ListIterator iterator2 = listAttr.listIterator();
					
					// Objeto de la tabla TR_TRANSICIONGR.
					TrTransicionGr trTransicionGr = new TrTransicionGr();
					
					// Attribute order does not matter, because each attribute sets a separate
					// field. Unknown attribute names are skipped silently.
					while(iterator2.hasNext()) {

						// Recibe el atributo.
						Attribute attr = (Attribute)iterator2.next();

						// Muestra información de atributo.
						logAttr(attr, METHOD_NAME);
						
						// The XML id is only accepted here and never stored. The database key
						// comes from the insert below.
						if(attr.getName().equalsIgnoreCase("id")) {

							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("transicion_id")) {

							log.debug("Voy a buscar el índice de transicion en la lista de transiciones procesadas.", METHOD_NAME);
							
							// searchInList is given the id lists and the object lists as a pair,
							// so the two must stay in step. A null result aborts the whole import
							// with TrException.
							trTransicion = (TrTransicion)searchInList(attr, element, listIdXmlTransitions, trTransitionsList);
							
							if(trTransicion==null) {
								throw new TrException("El ID de transicion indicado no se ha encontrado en el XML.");
							}

							log.debug("Despué" + "s de recuperar el identificadorprocessTagNodoTranGr" + " de transicion de la lista de transiciones procesadas.", METHOD_NAME);
							log.debug("LLISTA DE IDENTIFICADORES DE TRANSICIONS : " + listIdXmlTransitions.toString(),METHOD_NAME);
							log.debug("LISTA DE TRANSICIONES : " + trTransitionsList.toString(),METHOD_NAME);
							logObject(trTransicion, METHOD_NAME);
							
							trTransicionGr.setTRANSICION(trTransicion);

							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("extremotran_ini")) {

							log.debug("Voy a buscar el índice inicial del extremo gráfico en la lista de extremos graficos procesadas.", METHOD_NAME);
							
							// If extremotran_ini is absent, no lookup runs and EXTGRINI stays
							// unset. Only an id that is present but not found is an error. The
							// same rule holds for extremotran_fin.
							trExtremoTransicionIni = (TrExtremoTransicionGr)searchInList(attr, element, listIdXmlExtremoTranGr, trExtremoTranGrList);
							
							if(trExtremoTransicionIni==null) {
								throw new TrException("El ID del extremo gráfico de transición inicial indicado, no se ha podido encontrar en el XML.");
							}

							log.debug("Después de buscar el índice inicial del extremo gráfico en la lista de extremos graficos procesadas.", METHOD_NAME);

							trTransicionGr.setEXTGRINI(trExtremoTransicionIni);

							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("extremotran_fin")) {

							log.debug("Voy a buscar el índice final del extremo gráfico en la lista de extremos graficos procesadas.", METHOD_NAME);

							trExtremoTransicionFin = (TrExtremoTransicionGr)searchInList(attr, element, listIdXmlExtremoTranGr, trExtremoTranGrList);
							
							if(trExtremoTransicionFin==null) {
								throw new TrException("El ID del extremo gráfico de transición final indicado, no se ha podido encontrar en el XML.");
							}

							log.debug("Después de buscar el índice final del extremo gráfico en la lista de extremos graficos procesadas.", METHOD_NAME);
							
							trTransicionGr.setEXTGRFIN(trExtremoTransicionFin);
							
							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("color_linea")) {

							// The value must be a decimal integer, for example "255" gives 255L.
							// Something like "#FF0000" throws NumberFormatException, which is
							// unchecked and is not turned into a TrException.
							trTransicionGr.setCOLORLINEA(new Long(attr.getValue()));

							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("color_texto")) {
	
							trTransicionGr.setCOLORTEXTO(new Long(attr.getValue()));

							log.debug("Ok.", METHOD_NAME);
							
						} // if3
					} // while2

					// Objeto con definición de procedimiento gráfico.
					TrDefProcedimientoGr trDefProcedimientoGr = new TrDefProcedimientoGr();
					
					// Setea la definición de procedimiento gráfico.
					trDefProcedimientoGr.setREFDEFPROCGR(idDefProcGR);
					
					// Asocia la definición de procedimiento gráfico a la transición gráfica.
					trTransicionGr.setDEFPROCGR(trDefProcedimientoGr);
					
					// DEFPROCGR here is a new object that carries only the key idDefProcGR, not
					// the stored definition's other fields.
					logObject(trTransicionGr, METHOD_NAME);

					// Sin transición indicada se asocia una transición con referencia vacía.
					if (trTransicionGr.getTRANSICION()==null)
					{
					 // When the element has no transicion_id attribute, a TrTransicion with an
					 // empty TpoPK is attached instead. This way getTRANSICION no longer returns
					 // null when the row is inserted.
					 trTransicion =  new TrTransicion();
					 trTransicion.setREFTRANSICION(new TpoPK());
					 trTransicionGr.setTRANSICION(trTransicion);	
					}

					log.debug("Antes de insertar en BBDD la información gráfica de transición.", METHOD_NAME);

					// Inserta información gráfica de transición.
					TpoPK tpoPk = trTransicionGrDao.insertarTransicionGr(trTransicionGr);
						
					log.debug("Después de insertar en BBDD la información gráfica de transición.", METHOD_NAME);

					// The key must be set before processNodosTransicion runs, because that call
					// receives this same object as the owner of its nodes.
					trTransicionGr.setREFTRANSGR(tpoPk);

					log.debug("Antes de procesar los nodos de transición de la transición grafica.", METHOD_NAME);
					
					// Procesa las etiquetas hijas de TRANSICION_GR.
					processNodosTransicion(element.getChildren(), trTransicionGr);

					log.debug("Después de procesar los nodos de transición de la transición grafica.", METHOD_NAME);

					log.debug("Ok.", METHOD_NAME);
							
					// Continua con este while.
					continue;
					
				} else { // if2

					logIncorrectTag("TRANSICION_GR", element, METHOD_NAME);
					
				} // if2

			} else { // Object instanceof Element
				
				logIncorrectTag("TRANSICION_GR", object, METHOD_NAME);
			
			} // if1
		} // while(iterator)

		// Sale del método.
	} // processTagTransicionGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList)
	
	
	

	/**
	 * <p><b>Description:</b><br>
	 * Procesa las etiquetas hijas de definición de procedimiento gráfico.<br></p>
	 *
	 * @param listTags Lista de etiquetas hijas.
	 * @param idDefProcGR Referencia de definición de procedimiento 
	 * gráfico.
	 * @param listIdXmlPhase Referencia a la lista con referencias a fases.
	 * @param trPhaseList Referencia a la lista con fases.
	 * @param listIdXmlMetaPhase Referencia a la lista con referencias a 
	 * metafases.
	 * @param trMetaPhaseList Referencia a la lista con metafases.
	 * @param listIdXmlMetaPhaseGr Referencia a la lista con referencias a 
	 * definición gráfica de metafases.
	 * @param trMetaPhaseListGr Referencia a la lista con definición gráfica
	 * de metafases.
	 * @param listIdXmlExtremoTranGr Referencia a la lista con referencias a 
	 * extremos gráficos de transición.
	 * @param trExtremoTranGrList Referencia a la lista con extremos gráficos 
	 * de transición.
	 * @param listIdXmlTransitions Referencia a la lista con referencias a 
	 * transiciones.
	 * @param trTransitionsList Referencia a la lista con transiciones.
	 * 
	 * @throws TrException
	 */

	protected void processTagChildrenDefProcGr(List listTags, 
																		      TpoPK idDefProcGR, 
																		      ArrayList listIdXmlPhase,
																		      ArrayList trPhaseList,
																		      ArrayList listIdXmlMetaPhase,
																		      ArrayList trMetaPhaseList,
																		      ArrayList listIdXmlMetaPhaseGr,
																		      ArrayList trMetaPhaseListGr,
																		      ArrayList listIdXmlExtremoTranGr,
																		      ArrayList trExtremoTranGrList,
																		      ArrayList listIdXmlTransitions,
																		      ArrayList trTransitionsList) throws TrException {

		// Nombre del método.
		final String METHOD_NAME = "processTagChildrenDefProcGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);

		// An empty list only logs a warning, and the loop below then runs zero times.
		if(listTags==null || listTags.isEmpty()) {

			log.warn("No existe definición gráfica del procedimiento.", METHOD_NAME);

			// Deja continuar.
		}
			
		// Recorre la lista de etiquetas.
		ListIterator iterator = listTags.listIterator();
		
		// Children are handled in document order. Anything processTagExtremoTranGr adds to the
		// transition-extreme lists is therefore only available to a GRAFICOS_TRANSICION element
		// that comes after it.
		while (iterator.hasNext()) {
			
			// Objeto.
			Object object = iterator.next();
			
			// Si es una etiqueta.
			if (object instanceof Element) {

				// Elemento.
				Element element = (Element)object;

				// Muestra información de etiqueta.
				logSubTag("DEFPROC_GR", element, METHOD_NAME);

				// Si la etiqueta es GRAFICOS_METAFASE.
				if (element.getName().equalsIgnoreCase("GRAFICOS_METAFASE")) {
					
					// Procesa las etiquetas hijas GRAFICOS_METAFASE.
					processTagMetafaseGr(element.getChildren(), idDefProcGR, listIdXmlMetaPhase, trMetaPhaseList,listIdXmlMetaPhaseGr ,trMetaPhaseListGr);

					// Continua con este while.
					continue;

				} else if(element.getName().equalsIgnoreCase("GRAFICOS_EXTREMOS_TRANSICION")) {
					
					// Procesa las etiquetas hijas GRAFICOS_EXTREMOS_TRANSICION.
					processTagExtremoTranGr(element.getChildren(), idDefProcGR, listIdXmlPhase, trPhaseList, listIdXmlMetaPhase, trMetaPhaseList, listIdXmlExtremoTranGr, trExtremoTranGrList);

					// Continua con este while.
					continue;

				} else if (element.getName().equalsIgnoreCase("GRAFICOS_TRANSICION")) {
					
					// Procesa las etiquetas hijas de GRAFICOS_TRANSICION.
					processTagTransicionGr(element.getChildren(), idDefProcGR, listIdXmlTransitions, trTransitionsList, listIdXmlExtremoTranGr, trExtremoTranGrList);

					// Continua con este while.
					continue;
					
				} else { // if2

					logIncorrectTag("PLAZOS_COMPUESTOS ó PLAZOS_SIMPLES", object, METHOD_NAME);

				} // if1

			} else { // Object instanceof Element

				logIncorrectTag("PLAZOS_COMPUESTOS ó PLAZOS_SIMPLES", object, METHOD_NAME);

			} // if2

		} // while(iterator)

		// Sale del método.
	} // processTagChildrenDefProcGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)
	



	/**
	 * <p><b>Description:</b><br>
	 * Procesa las etiquetas DEFPROC_GR.<br></p>
	 *
	 * @param element Etiqueta DEFPROC_GR.
	 * @param idDefProcR Referencia de definición de procedimiento de PR.
	 * @param listIdXmlPhase Referencia a la lista con referencias a fases.
	 * @param trPhaseList Referencia a la lista con fases.
	 * @param listIdXmlMetaPhase Referencia a la lista con referencias a 
	 * metafases.
	 * @param trMetaPhaseList Referencia a la lista con metafases.
	 * @param listIdXmlMetaPhaseGr Referencia a la lista con referencias a 
	 * definición gráfica de metafases.
	 * @param trMetaPhaseListGr Referencia a la lista con definición gráfica
	 * de metafases.
	 * @param listIdXmlExtremoTranGr Referencia a la lista con referencias a 
	 * extremos gráficos de transición.
	 * @param trExtremoTranGrList Referencia a la lista con extremos gráficos 
	 * de transición.
	 * @param listIdXmlTransitions Referencia a la lista con referencias a 
	 * transiciones.
	 * @param trTransitionsList Referencia a la lista con transiciones.
	 * 
	 * @throws TrException
	 */

	protected void processTagDefProcGr(Element element, 
																	     TpoPK idDefProcR,
																	     ArrayList listIdXmlPhase,
																	     ArrayList trPhaseList,
																	     ArrayList listIdXmlMetaPhase,
																	     ArrayList trMetaPhaseList,
																	     ArrayList listIdXmlMetaPhaseGr,
																	     ArrayList trMetaPhaseListGr,
																	     ArrayList listIdXmlExtremoTranGr,
																	     ArrayList trExtremoTranGrList,
																	     ArrayList listIdXmlTransitions,
																	     ArrayList trTransitionsList) throws TrException {

		// Nombre del método.
		final String METHOD_NAME = "processTagDefProcGr(Element, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);

		// Objeto TrDefProcedimientoGr.
		TrDefProcedimientoGr trDefProcedimientoGr = new TrDefProcedimientoGr();

		// Objeto de la tabla TR_DEFPROCEDIMIENTOGR.
		TrDefProcedimientoGrDAO trDefProcedimientoGrDao = new TrDefProcedimientoGrDAO(conexion);
		
		// Si la etiqueta es DEFPROC_GR.
		if(element.getName().equalsIgnoreCase("DEFPROC_GR")) {

			// Obtiene los atributos de la etiqueta.
			List listAttr = element.getAttributes();

			// Recorre los atributos de la etiqueta.
			ListIterator iteratorAttr = listAttr.listIterator();

			// Of the DEFPROC_GR attributes, only titulo is stored, as DESCDIAGRAMA. Any other
			// attribute is ignored.
			while(iteratorAttr.hasNext()) {

				// Recibe el atributo.
				Attribute attr = (Attribute)iteratorAttr.next();

				// Muestra información de atributo.
				logAttr(attr, METHOD_NAME);
				
				// The XML id is not stored. The row is matched by REFDEFPROC, not by this value.
				if(attr.getName().equalsIgnoreCase("id")) {

					log.debug("Ok.", METHOD_NAME);

					// Sigue con este while.
					continue;

				} else if(attr.getName().equalsIgnoreCase("titulo")) {
					
					trDefProcedimientoGr.setDESCDIAGRAMA(attr.getValue());

					log.debug("Ok.", METHOD_NAME);
					
				} // if2
			} // while(iteratorAttr)

			// Objeto de la tabla TR_DEFPROCEDIMIENTO.
			TrDefProcedimiento trDefProcedimiento = new TrDefProcedimiento();
			
			// Setea la definición de procedimiento.
			trDefProcedimiento.setREFDEFPROC(idDefProcR);
			
			// Setea la relación con TR_DEFPROCEDIMIENTO.
			trDefProcedimientoGr.setDEFPROC(trDefProcedimiento);
			
			logObject(trDefProcedimientoGr, METHOD_NAME);

			// Objeto con la información de la definición gráfica de procedimiento.
			TrDefProcedimientoGr[] trDefProcedimientoGrBBDD = null;
			
			// Objeto con referencia a inserción.
			TpoPK tpoPk = null;
			
			log.debug("Antes de comprobar si existe en BBDD la definición gráfica del procedimiento.", METHOD_NAME);

			// Comprueba si existe la definición gráfica del procedimiento en BBDD.
			ClausulaWhere cWhere = new ClausulaWhere();
			// Looks for graphical definitions whose REFDEFPROC equals the string form of
			// idDefProcR. Only the first returned row is ever used below.
			cWhere.addExpresion(TrDefProcedimientoGr.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDefProcR.toString());
			trDefProcedimientoGrBBDD = trDefProcedimientoGrDao.obtenerDefProcedimientoGr(null, cWhere, new ClausulaOrderBy());

			// A null or zero-length result both mean no graphical definition exists, so one is
			// inserted and its new key is kept.
			if(trDefProcedimientoGrBBDD==null || trDefProcedimientoGrBBDD.length==0) {

				log.debug("Definición gráfica de procedimiento no existe en BBDD.", METHOD_NAME);
				
				// Inserta la definición gráfica de procedimiento.
				tpoPk = trDefProcedimientoGrDao.insertarDefProcedimientoGr(trDefProcedimientoGr);
				
				log.debug("Definición gráfica de procedimiento insertada correctamente en BBDD.", METHOD_NAME);

				// Setea la referencia.
				trDefProcedimientoGr.setREFDEFPROCGR(tpoPk);
				
			} else {

				log.debug("Definición gráfica de procedimiento ya existe en BBDD.", METHOD_NAME);

				// With update set, the existing row keeps its key but takes the titulo read from
				// the XML. Without it, the XML attributes are discarded and the stored row is used
				// unchanged. In both cases the children are attached to that existing
				// REFDEFPROCGR, and processTagTransicionGr inserts new TR_TRANSICIONGR rows either
				// way.
				if(update) {
					
					// En caso de actualización pasa la referencia.
					trDefProcedimientoGr.setREFDEFPROCGR(trDefProcedimientoGrBBDD[0].getREFDEFPROCGR());
					
					// Modifica el objeto de definición de procedimientos gráfico.
					trDefProcedimientoGrDao.modificarDefProcedimientoGr(trDefProcedimientoGr);
	
					log.debug("Definición gráfica de procedimiento actualizada correctamente en BBDD.", METHOD_NAME);
					
				} else {

					// Toma la definición gráfica ya existente en BBDD.
					trDefProcedimientoGr = trDefProcedimientoGrBBDD[0];
					
				} // if3
			} // if2
			
			// Whichever branch ran, trDefProcedimientoGr now carries the REFDEFPROCGR that every
			// child graphic row will reference.
			log.debug("Antes de procesar las etiquetas hijas de la definición gráfica de procedimiento.", METHOD_NAME);

			// Procesa las etiquetas hijas de DEFPROC_GR.
			processTagChildrenDefProcGr(element.getChildren(), trDefProcedimientoGr.getREFDEFPROCGR(), listIdXmlPhase, trPhaseList, listIdXmlMetaPhase, trMetaPhaseList, listIdXmlMetaPhaseGr ,trMetaPhaseListGr, listIdXmlExtremoTranGr, trExtremoTranGrList, listIdXmlTransitions, trTransitionsList);

			log.debug("Despueés de procesar las etiquetas hijas de la definición gráfica de procedimiento.", METHOD_NAME);

			// Sale del método.
			return;
			
		} else {
			
			// An element with another name is only logged. Nothing is inserted and no exception is
			// thrown.
			logIncorrectTag("DEFPROC_GR", element, METHOD_NAME);
				
		}
	} // processTagDefProcGr(Element, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)
	
} // class
