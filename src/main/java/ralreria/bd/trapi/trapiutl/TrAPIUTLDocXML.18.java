package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAccion;
import ralreria.bd.trapi.tpo.TrAviso;
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.dao.TrAccionDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for the loaders that turn the AVISO, ACCION and CONDICION tags of a procedure XML into
 * rows. The three methods share the same pattern and depend on conexion, update and trSistema
 * being set first.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

    /**
	 * Logger para debug.
	 */
	protected Log log = new Log(this);

	protected ConexionRalreria conexion;

	/**
	 * When true, rows that already exist are overwritten with the values from the XML. When false,
	 * they are returned unchanged.
	 */
	protected boolean update = false;

	/**
	 * Must be set before any process method runs. Each method reads its REFSTMA key to scope the
	 * lookups and stamps it on every new object.
	 */
	protected TrSistema trSistema = null;


	/**
	 * Reads each AVISO child and inserts it, updates it or reuses the stored row, matched by
	 * nombre within this system. The result goes into trWarningList. Every "id" attribute value is
	 * added to listIdXmlWarning separately. The two lists line up by position only when each AVISO
	 * carries exactly one id.
	 */
	protected void processTagAviso (List etiquetasAviso, ArrayList listIdXmlWarning, ArrayList trWarningList) throws TrException {

		// Nombre del metodo
		final String METHOD_NAME = "processTagAviso(List, ArrayList, ArrayList)";

		log.info("Into.", METHOD_NAME);

		// This only logs a warning and processing goes on. An empty list just runs no iterations
		// and adds nothing to either output list.
		if (etiquetasAviso == null || etiquetasAviso.isEmpty())	{

			log.warn("No existen avisos definidos en el procedimiento.",
					METHOD_NAME);
		}

		// One DAO serves the whole loop, and every insert and update goes through the shared
		// conexion.
		TrAvisoDAO trAvisoDao = new TrAvisoDAO(conexion);

		// Iterador que itera sobre la lista de etiquetas. Se recorre una a una.
		for (java.util.ListIterator iterador = etiquetasAviso.listIterator(); iterador.hasNext();){

			// Obtengo el objeto.
			Object objeto = iterador.next();

			// Tenemos que comprobar si la etiqueta es correcta y a partir de ahí
			// acceder a los datos.
			if (objeto instanceof org.jdom.Element) {

				// Children that are not elements, such as text or comments, take the outer else
				// branch, where they are logged and skipped.
				Element subtag = (Element) objeto;

				// Log
				logSubTag("AVISOS", subtag, METHOD_NAME);

				// El nombre de la etiqueta tiene que ser AVISO
				// No hago case sensitive
				if (subtag.getName().equalsIgnoreCase("AVISO")) {

					// Obtengo los atributos del tag.
					java.util.List attributes = subtag.getAttributes();

					// Aviso que se rellena con los atributos.
					TrAviso trAviso = new TrAviso();

					// Compruebo y obtengo, si existen, los atributos.
					for (java.util.ListIterator iteratorAttr = attributes.listIterator(); iteratorAttr.hasNext();){

						// Tag and attribute names are compared ignoring case. Attributes not
						// listed here are silently ignored.
						Attribute attr = (Attribute) iteratorAttr.next();

						// Log
						logAttr(attr, METHOD_NAME);

						// Compruebo los atributos
						if (attr.getName().equalsIgnoreCase("id")) {

							// Creo el id.
							TpoPK id = new TpoPK();
							// The id must be a plain decimal number. Anything else makes the
							// BigDecimal constructor throw NumberFormatException, which ends the
							// whole method. The id is only collected here and is never written to
							// trAviso.
							id.setPkVal(new BigDecimal(attr.getValue()));
							listIdXmlWarning.add(id);

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("nombre")) {

							trAviso.setNOMBRE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("descripcion")) {

							// NO es obligatorio
							trAviso.setDESCRIPCION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);
						}
					}

					// Valor por defecto de la descripción.

					if (trAviso.getDESCRIPCION() == null) {

						// Avisos without a descripcion attribute are stored with "-". Actions and
						// conditions get no such default and keep whatever the attribute left.
						trAviso.setDESCRIPCION("-");
					}

					//	el valor de la fila en la tabla Sistema
					trAviso.setSTMA(this.trSistema);

					// Log
					logObject(trAviso, METHOD_NAME);

					log.debug("Antes de comprobar si existe el aviso en BBDD.", METHOD_NAME);

					// Tengo que buscar en BBDD el aviso. Los criterios son nombre y REFSTMA.

					// Montamos la condicion WHERE
					ClausulaWhere cWhere = new ClausulaWhere();

					// Existence is decided by nombre plus REFSTMA only. So an AVISO repeated with
					// the same nombre in one XML hits the row inserted by its first occurrence.
					// Without update it comes back as the stored row, and with update it is
					// rewritten.
					cWhere.addExpresion(TrAviso.CAMPO_NOMBRE, 
							OperadorWhere.OP_IGUAL, trAviso.getNOMBRE());
					// The system key is compared as its string form, for example a key of 12
					// becomes "12".
					cWhere.addExpresion(TrAviso.CAMPO_REFSTMA, 
							OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());

					// Recupero
					TrAviso[] trAvisoDDBB = trAvisoDao.obtenerAviso(null, cWhere, new ClausulaOrderBy());

					// Si la longitud del array no es 0 es que se ha encontrado el aviso en BBDD.

					if (trAvisoDDBB != null && trAvisoDDBB.length != 0) {

						// El aviso existe. Hay que devolver el objeto que
						// recuperemos de BBDD si no estamos en modo de actualización
						log.debug("El aviso existe ya en BBDD.", METHOD_NAME);

						// Puedo estar en modo de actualización por lo que en ese caso
						// hay que actualizar el aviso en la BBDD.

						if (update == true) {

							// Voy a actualizar el aviso.
							// Tengo que poner el REFAVISO, para poder modificarlo.
							trAviso.setREFAVISO(trAvisoDDBB[0].getREFAVISO());

							// Modificamos el elemento en BBDD.
							trAvisoDao.modificarAviso(trAviso);

							log.debug("Se actualizo el aviso en BBDD correctamente.", METHOD_NAME);

						} else {

							// NO estoy actualizando el aviso. Así que hay que devolver lo que
							// ya había en BBDD.
							log.debug("Recuperé correctamente el aviso de BBDD.", METHOD_NAME);

							// The object built from the XML is thrown away here. Its nombre and
							// descripcion are not compared with the stored row, so differences are
							// kept silently.
							trAviso = trAvisoDDBB[0];
						}

					} else {

						// El aviso no existe. Así que se inserta en BBDD.
						// Devolveré el avisa insertado de nuevo junto con su id
						// por lo que hay que añadirlo a la colección.

						log.debug("El aviso no existe en BBDD.", METHOD_NAME);

						// The new key is copied back so every entry in trWarningList carries a
						// REFAVISO, whichever branch produced it.
						TpoPK idAviso = trAvisoDao.insertarAviso(trAviso);
						trAviso.setREFAVISO(idAviso);

						log.debug("El aviso se insertó correctamente en BBDD.", METHOD_NAME);
					}

					// Introduzco el aviso en la lista que es la que se devolverá
					// al final
					trWarningList.add(trAviso);

				} else {

					// El nombre de la etiqueta no es correcto.
					logIncorrectTag("AVISO", objeto, METHOD_NAME);
				}

			} else {

				// La subetiqueta no es una Element. Lanzo Warn.
				logIncorrectTag("AVISO", objeto, METHOD_NAME);
			}
		}
	}


	/**
	 * Same flow as processTagAviso for ACCION tags, with the larger set of optional parameter
	 * attributes. Results go into trActionsList and ids into listIdXmlActions. Note that the
	 * param_ref_tipevo attribute is stored through setPARAMREFDEFPROC. trConditionsList is not
	 * read or filled by this method.
	 */
	protected void processTagAccion (List etiquetasAccion, ArrayList listIdXmlActions, 
			ArrayList trConditionsList, ArrayList trActionsList) throws TrException {

		// Nombre del metodo
		final String METHOD_NAME = "processTagAccion(List, ArrayList, ArrayList, ArrayList)";

		log.info("Into.", METHOD_NAME);

		// Only a warning; an empty list leaves both output lists as they were.
		if (etiquetasAccion == null || etiquetasAccion.isEmpty()) {

			log.warn("No existen acciones definidas en el procedimiento.", METHOD_NAME);
		}

		// All inserts and updates in this call go through this single DAO on the shared conexion.
		TrAccionDAO trAccionDao = new TrAccionDAO(conexion);

		// Iterador que itera sobre la lista de etiquetas. Se recorre una a una.
		for (java.util.ListIterator iterador = etiquetasAccion.listIterator(); iterador.hasNext();){

			// Obtengo el objeto.
			Object objeto = iterador.next();

			// Tenemos que comprobar si la etiqueta es correcta y a partir de ahí
			// acceder a los datos.
			if (objeto instanceof Element) {

				// Non-element children fall to the outer else branch and are only logged.
				Element subtag = (Element) objeto;

				// Log
				logSubTag("ACCIONES", subtag, METHOD_NAME);

				// El nombre de la etiqueta tiene que ser ACCION
				// No hago case sensitive
				if (subtag.getName().equalsIgnoreCase("ACCION")) {

					// Obtengo los atributos del tag.
					java.util.List attributes = subtag.getAttributes();

					// Acción que se rellena con los atributos.
					TrAccion trAccion = new TrAccion();

					// Compruebo y obtengo, si existen, los atributos.
					for (java.util.ListIterator iteratorAttr = attributes.listIterator(); iteratorAttr.hasNext();) {

						Attribute attr = (Attribute) iteratorAttr.next();

						// Log
						logAttr(attr, METHOD_NAME);

						// Compruebo los atributos
						if (attr.getName().equalsIgnoreCase("id")) {

							// Creo el id.
							TpoPK id = new TpoPK();
							// A non-numeric id throws NumberFormatException and stops the
							// remaining actions from being processed.
							id.setPkVal(new BigDecimal(attr.getValue()));
							listIdXmlActions.add(id);

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("nombre")) {

							trAccion.setNOMBRE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("descripcion")) {
							// NO es obligatorio
							trAccion.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_exp")){

							// NO es obligatorio
							trAccion.setPARAMREFEXP(attr.getValue());
							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_tran")) {

							// NO es obligatorio
							trAccion.setPARAMREFTRAN(attr.getValue());
							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_docper")) {

							// NO es obligatorio
							trAccion.setPARAMREFDOCPER(attr.getValue());
							log.debug("Ok.", METHOD_NAME);

						} else
							if (attr.getName().equalsIgnoreCase("param_ref_expxfas")) {

								// NO es obligatorio
								trAccion.setPARAMREFEXPXFAS(attr.getValue());

								log.debug("Ok.", METHOD_NAME);

							} else
								if(attr.getName().equalsIgnoreCase("param_ref_tipevo")){

									// NO es obligatorio
									trAccion.setPARAMREFDEFPROC(attr.getValue());

									log.debug("Ok.", METHOD_NAME);

								} else if (attr.getName().equalsIgnoreCase("param_ref_fecha")) {

									// NO es obligatorio
									trAccion.setPARAMFECHA(attr.getValue());

									log.debug("Ok.", METHOD_NAME);

								} else if (attr.getName().equalsIgnoreCase("param_ref_usuario")) {

									// NO es obligatorio
									trAccion.setPARAMUSUARIO(attr.getValue());

									log.debug("Ok.", METHOD_NAME);

								} else if (attr.getName().equalsIgnoreCase("param_ref_fase")) {

									// NO es obligatorio
									trAccion.setPARAMREFFASE(attr.getValue());

									log.debug("Ok.", METHOD_NAME);

								} else
									if (attr.getName().equalsIgnoreCase("param_ref_tipdoc")) {

										// NO es obligatorio
										trAccion.setPARAMREFTIPODOC(attr.getValue());

										log.debug("Ok.", METHOD_NAME);

									} else
										if (attr.getName().equalsIgnoreCase("implementacion")) {

											// NO es obligatorio
											trAccion.setIMPLEMENTACION(attr.getValue());

											log.debug("Ok.", METHOD_NAME);

										} else
											if (attr.getName().equalsIgnoreCase("paquete")) {

												// NO es obligatorio
												trAccion.setPAQUETE(attr.getValue());

												log.debug("Ok.", METHOD_NAME);

											} else
												if (attr.getName().equalsIgnoreCase("nombre_funcion")) {

													// NO es obligatorio
													trAccion.setNOMBFUNCION(attr.getValue());

													log.debug("Ok.", METHOD_NAME);
												}
					}

					// Seteamos la STMA.
					trAccion.setSTMA(this.trSistema);

					// Log
					logObject(trAccion, METHOD_NAME);

					log.debug("Antes de comprobar si existe la acción en BBDD.", METHOD_NAME);

					// Tengo que buscar en BBDD la acción. Los criterios son nombre y REFSTMA.

					// Montamos la condicion WHERE
					ClausulaWhere cWhere = new ClausulaWhere();

					// Existence is decided by nombre plus REFSTMA only, so two ACCION tags with
					// the same nombre end up mapped to one row.
					cWhere.addExpresion(TrAccion.CAMPO_NOMBRE, 
							OperadorWhere.OP_IGUAL, trAccion.getNOMBRE());
					cWhere.addExpresion(TrAccion.CAMPO_REFSTMA, 
							OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());

					// Recupero
					TrAccion[] trAccionDDBB = trAccionDao.obtenerAccion(null, cWhere, new ClausulaOrderBy());

					// Si la longitud del array no es 0 es que se ha encontrado la acción en BBDD.

					if (trAccionDDBB != null && trAccionDDBB.length != 0) {

						// La acción existe. Hay que devolver el objeto que
						// recuperemos de BBDD si no estamos en modo de actualización
						log.debug("La acción existe ya en BBDD.", METHOD_NAME);

						// Puedo estar en modo de actualización por lo que en ese caso
						// hay que actualizar la acción en la BBDD.

						if (update == true) {

							// Voy a actualizar la acción.
							// Tengo que poner el REFACCION, para poder modificarlo.
							trAccion.setREFACCION(trAccionDDBB[0].getREFACCION());

							// Modificamos el elemento en BBDD.
							trAccionDao.modificarAccion(trAccion);

							log.debug("Se actualizo la acción en BBDD correctamente.", METHOD_NAME);

						} else {

							// NO estoy actualizando la acción. Así que hay que devolver lo que
							// ya había en BBDD.
							log.debug("Recuperé correctamente la acción de BBDD.", METHOD_NAME);

							// Without update the stored row replaces the XML values entirely,
							// including every param_ref_* attribute.
							trAccion = trAccionDDBB[0];
						}

					} else {

						// La acción no existe. Así que se inserta en BBDD.
						// Devolveré la acción insertada de nuevo junto con su id
						// por lo que hay que añadirla a la colección.
						log.debug("La acción no existe en BBDD.", METHOD_NAME);		

						// The generated key is written back so each entry in trActionsList has a
						// REFACCION.
						TpoPK idAccion = trAccionDao.insertarAccion(trAccion);
						trAccion.setREFACCION(idAccion);

						log.debug("La condición se insertó correctamente en BBDD.", METHOD_NAME);						
					}

					// Introduzco la acción en la lista que es la que se devolverá
					// al final
					trActionsList.add(trAccion);

				} else {

					// El nombre de la etiqueta no es correcto.
					logIncorrectTag("ACCION", objeto, METHOD_NAME);
				}

			} else {

				// La subetiqueta no es una Element. Lanzo Warn.
				logIncorrectTag("ACCION", objeto, METHOD_NAME);

			}
		}
	}


	/**
	 * Same flow for CONDICION tags. It also reads the compleja and expresion attributes, which
	 * actions do not have. Results go into trConditionsList and ids into listIdXmlConditions,
	 * matched by position only when each tag has exactly one id.
	 */
	protected void processTagCondicion (java.util.List etiquetasCondicion, ArrayList listIdXmlConditions,
			ArrayList trConditionsList) throws TrException {

		// Nombre del metodo
		final String METHOD_NAME = "processTagCondicion(List, ArrayList, ArrayList)";

		// Log
		log.info("Into.", METHOD_NAME);

		// Only a warning; an empty list adds nothing.
		if (etiquetasCondicion == null || etiquetasCondicion.isEmpty()) {

			log.warn("No existen condiciones definidas en el procedimiento.", METHOD_NAME);
		}

		// One DAO serves the loop, and every insert and update goes through the shared conexion.
		TrCondicionDAO trCondicionDao = new TrCondicionDAO(conexion);
		
		// Iterador que itera sobre la lista de etiquetas. Se recorre una a una.
		for (java.util.ListIterator iterador = etiquetasCondicion.listIterator(); iterador.hasNext();){

			// Obtengo el objeto.
			Object objeto = iterador.next();

			// Tenemos que comprobar si la etiqueta es correcta y a partir de ahí
			// acceder a los datos.
			if (objeto instanceof Element) {

				// Non-element children fall to the outer else branch and are only logged.
				Element subtag = (Element) objeto;

				// Log
				logSubTag("CONDICIONES", subtag, METHOD_NAME);

				// El nombre de la etiqueta tiene que ser CONDICION
				// No hago case sensitive
				if (subtag.getName().equalsIgnoreCase("CONDICION")) {

					// Obtengo los atributos del tag.
					java.util.List attributes = subtag.getAttributes();

					// Condición que se rellena con los atributos.
					TrCondicion trCondicion = new TrCondicion();

					// Compruebo y obtengo, si existen, los atributos.
					for (java.util.ListIterator iteratorAttr = attributes.listIterator(); iteratorAttr.hasNext();) {

						Attribute attr = (Attribute) iteratorAttr.next();

						// Log
						logAttr(attr, METHOD_NAME);

						// Compruebo los atributos
						if (attr.getName().equalsIgnoreCase("id")) {

							// Creo el id.
							TpoPK id = new TpoPK();
							// A non-numeric id throws NumberFormatException here and ends the
							// method. Conditions already handled keep their inserts or updates.
							id.setPkVal(new BigDecimal(attr.getValue()));

							listIdXmlConditions.add(id);

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("nombre")) {

							trCondicion.setNOMBRE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("descripcion")) {

							// NO es obligatorio
							trCondicion.setDESCRIPCION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_exp")) {

							// NO es obligatorio
							trCondicion.setPARAMREFEXP(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_tran")) {

							// NO es obligatorio
							trCondicion.setPARAMREFTRAN(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_docper")) {

							// NO es obligatorio
							trCondicion.setPARAMREFDOCPER(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_expxfas")) {

							// NO es obligatorio
							trCondicion.setPARAMREFEXPXFAS(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_tipevo")) {

							// NO es obligatorio
							trCondicion.setPARAMREFDEFPROC(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_fecha")) {

							// NO es obligatorio
							trCondicion.setPARAMFECHA(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_usuario")) {

							// NO es obligatorio
							trCondicion.setPARAMUSUARIO(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_fase")) {

							// NO es obligatorio
							trCondicion.setPARAMREFFASE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_tipdoc")) {

							// NO es obligatorio
							trCondicion.setPARAMREFTIPODOC(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("implementacion")) {

							// NO es obligatorio
							trCondicion.setIMPLEMENTACION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else  if (attr.getName().equalsIgnoreCase("paquete")) {

							// NO es obligatorio
							trCondicion.setPAQUETE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("nombre_funcion")) {

							// NO es obligatorio
							trCondicion.setNOMBFUNCION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("compleja")) {

							// NO es obligatorio
							trCondicion.setCOMPLEJA(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("expresion")) {

							// NO es obligatorio
							trCondicion.setEXPRESION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						}
					}

					// Seteamos la STMA.
					trCondicion.setSTMA(this.trSistema);

					// Log
					logObject(trCondicion, METHOD_NAME);

					log.debug("Antes de comprobar si existe la condición en BBDD.", METHOD_NAME);

					// Tengo que buscar en BBDD la condición. Los criterios son nombre y REFSTMA.

					// Montamos la condicion WHERE
					ClausulaWhere cWhere = new ClausulaWhere();

					// Existence is decided by nombre plus REFSTMA only; a repeated nombre resolves
					// to the row created by its first occurrence.
					cWhere.addExpresion(TrCondicion.CAMPO_NOMBRE, 
							OperadorWhere.OP_IGUAL, trCondicion.getNOMBRE());
					cWhere.addExpresion(TrCondicion.CAMPO_REFSTMA, 
							OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());

					// Recupero
					TrCondicion[] trCondicionDDBB = trCondicionDao.obtenerCondicion(null, cWhere, new ClausulaOrderBy());

					// Si la longitud del array no es 0 es que se ha encontrado la condición en BBDD.

					if (trCondicionDDBB != null && trCondicionDDBB.length != 0) {

						// La condición existe. Hay que devolver el objeto que
						// recuperemos de BBDD si no estamos en modo de actualización
						log.debug("La condición existe ya en BBDD.", METHOD_NAME);

						// Puedo estar en modo de actualización por lo que en ese caso
						// hay que actualizar la condición en la BBDD.

						if (update == true) {

							// Voy a actualizar la condición.
							// Tengo que poner el REFCONDICION, para poder modificarlo.
							trCondicion.setREFCONDICION(trCondicionDDBB[0].getREFCONDICION());

							// Modificamos el elemento en BBDD.
							trCondicionDao.modificarCondicion(trCondicion);

							log.debug("Se actualizo la condición en BBDD correctamente.", METHOD_NAME);

						} else {

							// NO estoy actualizando la condición. Así que hay que devolver lo que
							// ya había en BBDD.
							log.debug("Recuperé correctamente la condición de BBDD.", METHOD_NAME);

							// Without update the XML values, including compleja and expresion, are
							// discarded in favour of the stored row.
							trCondicion = trCondicionDDBB[0];
						}

					} else {

						// La condición no existe. Así que se inserta en BBDD.
						// Devolveré la condición insertada de nuevo junto con su id
						// por lo que hay que añadirla a la colección.
						log.debug("La condición no existe en BBDD.", METHOD_NAME);		

						// The generated key is copied back so each entry in trConditionsList
						// carries a REFCONDICION.
						TpoPK idCondicion = trCondicionDao.insertarCondicion(trCondicion);
						trCondicion.setREFCONDICION(idCondicion);

						log.debug("La CONDICIONES_TRAMITACIONcondición se insertó correctamente en BBDD.", METHOD_NAME);					
					}

					// Introduzco la condición en la lista que es la que se devolverá
					// al final
					trConditionsList.add(trCondicion);

				} else {

					// El nombre de la etiqueta no es correcto.
					logIncorrectTag("CONDICION", objeto, METHOD_NAME);
				}

			} else {

				// La subetiqueta no es una Element. Lanzo Warn.
				logIncorrectTag("CONDICION", objeto, METHOD_NAME);
			}
		}
	}
}
