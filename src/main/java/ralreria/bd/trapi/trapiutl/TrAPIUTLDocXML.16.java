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
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrParametro;
import ralreria.bd.trapi.tpo.TrParametroBloque;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.dao.TrBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrParametroBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrParametroDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Reads XML document tags and stores the blocks, block parameters and
 * parameters they describe, in the database and in the lists given by the
 * caller.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

	//--- Log object.
	protected Log log = new Log(this);

	//--- ConexionRalreria object. This is necessary to execute all operations.
	protected ConexionRalreria conexion;

	//--- Flag to control the update or reuse of already grabbed objects.
	protected boolean update = false;

	//--- System to which the processed blocks and parameters belong.
	protected TrSistema trSistema = null;

	/**
	 * Method that takes each "PARAMETRO_BLOQUE" tag and deals with it: it
	 * searches the linked parameter in the list of already processed
	 * parameters and saves the block parameter in the bbdd if it does not
	 * exist, or updates it if updating is requested.
	 *
	 * @param listTags : List of subtags of a PARAMETROS_BLOQUE tag to process.
	 * @param trBloque : Bean TrBloque containing the BLOCK which parameters
	 * are being processed.
	 * @param listIdXmlParameter : List with the ids of the parameter
	 * declaration tags in the xml document.
	 * @param trParametersList : List with the processed TrParametro objects.
	 * @throws TrException
	 */
	protected void processTagParametroBloque(List listTags, TrBloque trBloque, ArrayList listIdXmlParameter, ArrayList trParametersList) throws TrException {
		String METHOD_NAME = "processTagParametroBloque(List, TrBloque, ArrayList, ArrayList) ";
		log.info("Into.", METHOD_NAME);
		//--- List iterator.
		ListIterator iteratorTags;
		//--- PARAMETROS_BLOQUE element.
		Element element;
		//--- Object.
		Object object;
		//--- PARAMETRO_BLOQUE element bean.
		TrParametroBloque trParametroBloque;
		//--- Parameter linked to the block.
		TrParametro trParametro;
		//--- Attributes list.
		List listAttr;
		//--- Attributes iterator.
		ListIterator iteratorAttr;
		//--- Attribute.
		Attribute attr;
		//--- Already existing parametro bloque in db.
		TrParametroBloque[] trParametroBloqueDDBB;
		//--- TrParametroBloqueDAO.
		TrParametroBloqueDAO trParametroBloqueDao;

		//--- Warn when there are no tags ---//
		if(listTags == null || listTags.isEmpty()) {
			// This only logs. The loop below then has nothing to do for an empty list.
			log.warn("No existen parámetros de bloque definidos en el procedimiento.", METHOD_NAME);
		}

		//--- I store an iterator of the list of nodes.
		iteratorTags = listTags.listIterator();

		//--- Instantiate the TrParametroBloqueDao object.
		trParametroBloqueDao = new TrParametroBloqueDAO(conexion);

		//--- Iterate ---//
		while(iteratorTags.hasNext()) {

			//--- Get the next element of the document ---//
			object = iteratorTags.next();

			//--- Check that it is an element ---//
			if(object instanceof Element) {

				//--- Element ---//
				element = (Element) object;
				logSubTag("PARAMETROS_BLOQUE", element, METHOD_NAME);
				trParametroBloque = new TrParametroBloque();

				//--- Check that the tag is a "PARAMETRO_BLOQUE" tag ---//
				if(element.getName().equalsIgnoreCase("PARAMETRO_BLOQUE")) {

					//---- Store the tag contents ---//

					//--- Get and evaluate the attributes of the document ---//
					listAttr = element.getAttributes();
					iteratorAttr = listAttr.listIterator();
					// Reset for each tag so that a parameter found for an earlier PARAMETRO_BLOQUE
					// tag is never carried over to this one.
					trParametro = null;
					while(iteratorAttr.hasNext()) {
						attr = (Attribute) iteratorAttr.next();
						// Attribute names are compared case-insensitively, and attributes with
						// other names are ignored.
						logAttr(attr, METHOD_NAME);
						//--- Take the parameter referenced by its xml id.
						if (attr.getName().equalsIgnoreCase("parametro_id")) {
							log.debug("Voy a buscar el índice del parámetro en la lista de parámetros procesada.", METHOD_NAME);
							// The parameter is looked up among those already stored, so
							// processTagParametro must have filled listIdXmlParameter and
							// trParametersList before any block is processed.
							trParametro = (TrParametro) searchInList(attr, element, listIdXmlParameter, trParametersList);
							log.debug("El parámetro del bloque se recuperó correctamente de la lista de parámetros procesados.", METHOD_NAME);
							} else if (attr.getName().equalsIgnoreCase("orden")){
								// A non-numeric "orden" value throws NumberFormatException from
								// the Integer constructor, which ends the whole run.
								trParametroBloque.setORDEN(new Integer(attr.getValue()));
								log.debug("Ok.", METHOD_NAME);
							}
					}

					//--- Save the block and the parameter in the parameter block bean --//
					trParametroBloque.setBLOQUE(trBloque);
					trParametroBloque.setPARAMETRO(trParametro);
					//--- Log object values.
					logObject(trParametroBloque, METHOD_NAME);

					//--- Check whether this parameter block exists. ---//
					//--- If it exists: Deciding whether to redo or not. ---//
					log.debug("Antes de comprobar si existe el parámetro de bloque en la BBDD.", METHOD_NAME);
					// Existence is checked by the pair of database keys, parameter and block. Both
					// beans must already carry their keys, set by processTagParametro and
					// processTagBloque.
					trParametroBloqueDDBB = trParametroBloqueDao.obtenerParametroBloque(trParametro.getREFPARAM(), trBloque.getREFBLOQUE(), new ClausulaWhere(), new ClausulaOrderBy());

					// A null result and an empty array both count as "not stored yet".
					if(trParametroBloqueDDBB != null && trParametroBloqueDDBB.length != 0) {
						log.debug("Parámetro de bloque ya existe en BBDD.", METHOD_NAME);
						if(update) {
							trParametroBloqueDao.modificarParametroBloque(trParametroBloque);
							log.debug("Parámetro de bloque actualizado correctamente en BBDD.", METHOD_NAME);
						} else {
							// Without update, the stored row is kept as it is and the "orden" read
							// from the tag is dropped.
							log.debug("Recuperé correctamente el parámetro de bloque de BBDD.", METHOD_NAME);
						}
					} else {
						//--- If it does not exist: It is saved. ---//
						log.debug("Parámetro de bloque no existe en BBDD.", METHOD_NAME);
						trParametroBloqueDao.insertarParametroBloque(trParametroBloque,	new TpoPK(), new TpoPK());
						log.debug("Parámetro de bloque insertado correctamente en BBDD.", METHOD_NAME);
					}

				} else {
					logIncorrectTag("PARAMETRO_BLOQUE", element, METHOD_NAME);
				}
			} else {
				logIncorrectTag("PARAMETROS_BLOQUE", object, METHOD_NAME);
			}
		}
	}

	/**
	 * Method that takes "PARAMETROS_BLOQUE" tags and deals with them, passing
	 * their "PARAMETRO_BLOQUE" subtags to processTagParametroBloque.
	 *
	 * @param listTags List of tags to process, it has to be subtags from
	 * a BLOQUE tag.
	 * @param trBloque : Bean TrBloque containing the BLOCK which parameters
	 * are being processed.
	 * @param listIdXmlParameter List with the ids of the parameter
	 * declaration tags in the xml document.
	 * @param trParametersList List with the processed TrParametro beans.
	 * @throws TrException
	 */
	protected void processTagParametrosBloque(List listTags, TrBloque trBloque, ArrayList listIdXmlParameter, ArrayList trParametersList) throws TrException {
		String METHOD_NAME = "processTagParametrosBloque(List, TrBloque, ArrayList, ArrayList) ";
		log.info("Into.", METHOD_NAME);
		//--- List iterator.
		ListIterator iteratorTags;
		//--- PARAMETROS_BLOQUE element.
		Element element;
		//--- Object.
		Object object;
		//--- List of PARAMETRO_BLOQUE tags.
		List listParametrosBloque;

		//--- Log when there are no tags ---//
		if(listTags == null || listTags.isEmpty()) {
			// Logged at debug level only. An empty list leaves the loop with nothing to process.
			log.debug("No existe parámetros de bloque definidos en el procedimiento.", METHOD_NAME);
		}

		//--- I store an iterator of the list of nodes.
		iteratorTags = listTags.listIterator();

		//--- Iterate over the sub-tags of the current block.
		while(iteratorTags.hasNext()) {

			//--- Get the next indicated sub-tag in the document ---//
			object = iteratorTags.next();

			//--- Check that it is an element ---//
			if(object instanceof Element) {

				//--- Element ---//
				element = (Element) object;
				// Every sub-tag of BLOQUE comes through here. Only PARAMETROS_BLOQUE tags are
				// processed; the rest are just logged.
				logTag(element, METHOD_NAME);

				//--- Check that the tag is a "PARAMETROS_BLOQUE"
				if(element.getName().equalsIgnoreCase("PARAMETROS_BLOQUE")) {
					//--- Obtain list of PARAMETRO_BLOQUE tags.
					listParametrosBloque = element.getChildren();
					//--- Process PARAMETRO_BLOQUE tags.
					this.processTagParametroBloque(listParametrosBloque, trBloque, listIdXmlParameter, trParametersList);
				} else {
					logIncorrectTag("PARAMETROS_BLOQUE", element, METHOD_NAME);
				}
			} else {
				logIncorrectTag("PARAMETROS_BLOQUE", object, METHOD_NAME);
			}
		}
	}

	/**
	 * Method that takes "BLOQUE" tags and deals with them, it extracts the
	 * information and saves it in the database, or takes the block already
	 * saved there.
	 *
	 * @param listTags List of tags to process, it has to be subtags from
	 * BLOQUES tag.
	 * @param listIdXmlBlocks List that will contain the ids of the block
	 * declaration tags in the xml document.
	 * @param trBlocksList Lista de bloques procesados.
	 * @param listIdXmlParameter List with the ids of the parameter
	 * declaration tags in the xml document.
	 * @param trParametersList Lista de parámetros procesados.
	 * @throws TrException
	 */
	protected void processTagBloque(List listTags, ArrayList listIdXmlBlocks, ArrayList trBlocksList, ArrayList listIdXmlParameter, ArrayList trParametersList) throws TrException {
		String METHOD_NAME = "processTagBloque(List, ArrayList, ArrayList)";
		log.info("Into.", METHOD_NAME);
		//--- List iterator.
		ListIterator iteratorTags;
		//--- Element.
		Element element;
		//--- Object.
		Object object;
		//--- List of attributes.
		List listAttr;
		//--- Attributes iterator.
		ListIterator iteratorAttr;
		//--- Block being processed.
		TrBloque trBloque;
		//--- TpoPK.
		TpoPK tpoPk;
		//--- Attribute obj.
		Attribute attr;
		//--- Already saved blocks.
		TrBloque[] trBlockDDBB;
		//--- TrBloqueDAO.
		TrBloqueDAO trBloqueDao;

		//--- Warn when there are no tags ---//
		if(listTags == null || listTags.isEmpty()) {
			// This only logs. For an empty list no block is read or stored, and the output lists
			// stay unchanged.
			log.warn("No existen bloques definidos en el procedimiento.", METHOD_NAME);
		}

		//--- Instantiate the TrBloqueDao object.
		trBloqueDao = new TrBloqueDAO(conexion);

		//--- I store an iterator of the list of sub-nodes.
		iteratorTags = listTags.listIterator();

		//--- Iterar ---//
		while(iteratorTags.hasNext()) {
			//--- Get the next indicated sub-tag in the document ---//
			object = iteratorTags.next();

			//--- Check that it is an element ---//
			if(object instanceof Element) {
				element = (Element) object;
				logSubTag("BLOQUES", element, METHOD_NAME);

				//--- Check that the tag is a block tag ---//
				if(element.getName().equalsIgnoreCase("BLOQUE")) {
					//---- Store the tag contents ---//
					//--- Get and evaluate the attributes of the document ---//
					listAttr = element.getAttributes();
					iteratorAttr = listAttr.listIterator();

					// A fresh bean per tag, so attributes missing from this tag stay unset instead
					// of keeping the previous block's values.
					trBloque = new TrBloque();

					while(iteratorAttr.hasNext()) {
						attr = (Attribute) iteratorAttr.next();
						// Attribute names are compared case-insensitively, and attributes with
						// other names are ignored.
						logAttr(attr, METHOD_NAME);

						//--- Add block id ---//
						//---- Take the block id attribute and save it in a TpoPk object.
						if(attr.getName().equalsIgnoreCase("id")) {
							tpoPk = new TpoPK();
							// The xml id must be a number; otherwise BigDecimal throws
							// NumberFormatException.
							tpoPk.setPkVal(new BigDecimal(attr.getValue()));
							// One id is added per "id" attribute, but trBlocksList gets one entry
							// per BLOQUE tag. The two lists match by position only if every BLOQUE
							// tag carries exactly one "id".
							listIdXmlBlocks.add(tpoPk);
							log.debug("Ok.", METHOD_NAME);
						} else if(attr.getName().equalsIgnoreCase("nombre")){
							trBloque.setNOMBRE(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						} else if(attr.getName().equalsIgnoreCase("descripcion")) {
							trBloque.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						} else if(attr.getName().equalsIgnoreCase("tipo")) {
							trBloque.setTIPO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						} else if(attr.getName().equalsIgnoreCase("informar")) {
							trBloque.setINFORMAR(attr.getValue());
						}
					}

					//--- Send to save the block ---//
					trBloque.setSTMA(trSistema);
					//--- Log object information.
					logObject(trBloque, METHOD_NAME);
					//--- Check whether this block exists. ---//
					//--- If it exists: Deciding whether to redo or not. ---//
					log.debug("Antes de comprobar si existe el bloque en BBDD.", METHOD_NAME);
					ClausulaWhere cWhere = new ClausulaWhere();
					cWhere.addExpresion(TrBloque.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trBloque.getNOMBRE());
					// Blocks are identified by name within the system, so trSistema and its
					// REFSTMA must be set before this method runs. The xml id plays no part in the
					// lookup.
					cWhere.addExpresion(TrBloque.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
					trBlockDDBB = trBloqueDao.obtenerBloque(null, cWhere, new ClausulaOrderBy());
					if(trBlockDDBB != null && trBlockDDBB.length != 0) {
						log.debug("El bloque ya existe en BBDD.", METHOD_NAME);
						if(update) {
							// The stored key is copied so the update targets the existing row. The
							// parsed bean has no key of its own.
							trBloque.setREFBLOQUE(trBlockDDBB[0].getREFBLOQUE());
							trBloqueDao.modificarBloque(trBloque);
							log.debug("Bloque actualizado en BBDD correctamente.", METHOD_NAME);
						} else {
							log.debug("Recupere correctamente el bloque de BBDD.", METHOD_NAME);
							// Without update, the stored row replaces the parsed bean. The XML
							// attributes are then ignored, and later steps use the database
							// values.
							trBloque = trBlockDDBB[0];
						}
					} else {
						//--- If it does not exist: It is saved. ---//
						log.debug("Bloque no existe en BBDD.", METHOD_NAME);
						tpoPk = trBloqueDao.insertarBloque(trBloque);
						// The generated key is kept on the bean because the PARAMETRO_BLOQUE
						// lookup and insert below need the block's REFBLOQUE.
						trBloque.setREFBLOQUE(tpoPk);
						log.debug("Bloque insertado correctamente en BBDD.", METHOD_NAME);
					}

					//--- Add the block to the list ---//
					trBlocksList.add(trBloque);

					//--- Process over PARAMETROS_BLOQUE tags.
					processTagParametrosBloque(element.getChildren(), trBloque, listIdXmlParameter, trParametersList);

				} else {
					logIncorrectTag("BLOQUE", object, METHOD_NAME);
				}
			} else {
				logIncorrectTag("BLOQUE", object, METHOD_NAME);
			}
		}
	}

	/**
	 * Method that takes "PARAMETRO" tags and deals with them, it extracts the
	 * information and saves it in the database, or takes the parameter
	 * already saved there.
	 *
	 * @param listTags List of tags to process, it has to be subtags from
	 * PARAMETROS tag.
	 * @param listIdXmlParameter List that will contain the ids of the parameter
	 * declaration tags in the xml document.
	 * @param trParametersList Lista de parámetros procesados.
	 * @throws TrException
	 */
	protected void processTagParametro(List listTags, ArrayList listIdXmlParameter, ArrayList trParametersList) throws TrException {
		String METHOD_NAME = "processTagParametro(List, ArrayList, ArrayList)";
		log.info("Into.", METHOD_NAME);
		//--- List iterator.
		ListIterator iteratorTags;
		//--- Element.
		Element element;
		//--- Object.
		Object object;
		//--- List of attributes.
		List listAttr;
		//--- Attributes iterator.
		ListIterator iteratorAttr;
		//--- Parameter being processed.
		TrParametro trParametro;
		//--- TpoPK.
		TpoPK tpoPk;
		//--- Attribute obj.
		Attribute attr;
		//--- Already saved parameters.
		TrParametro[] trParameterDDBB;
		//--- TrParametroDAO.
		TrParametroDAO trParametroDao;

		//--- Warn when there are no tags ---//
		if(listTags == null || listTags.isEmpty()) {
			// This only logs. For an empty list no parameter is read or stored, and the output
			// lists stay unchanged.
			log.warn("No existen parametros definidos en el procedimiento.", METHOD_NAME);
		}

		//--- I store an iterator of the list of sub-nodes.
		iteratorTags = listTags.listIterator();

		//--- Instantiate the TrParametroDao object.
		trParametroDao = new TrParametroDAO(conexion);

		//--- Iterate ---//
		while(iteratorTags.hasNext()) {

			//--- Get the next indicated sub-tag in the document ---//
			object = iteratorTags.next();

			//--- Check that it is an element ---//
			if(object instanceof Element) {

				//--- Element ---//
				element = (Element) object;
				logSubTag("PARAMETROS", element, METHOD_NAME);

				//--- Check that there is a param tag node ---//
				if(element.getName().equalsIgnoreCase("PARAMETRO")) {

					//---- Store the content of the tag ---//
					//--- Get and evaluate the attributes of the document ---//
					listAttr = element.getAttributes();
					iteratorAttr = listAttr.listIterator();

					//--- TrParametro used to save parameter info.
					trParametro = new TrParametro();

					while(iteratorAttr.hasNext()) {
						attr = (Attribute) iteratorAttr.next();

						// Attribute names are compared case-insensitively, and attributes with
						// other names are ignored.
						logAttr(attr, METHOD_NAME);

						//--- Keep the parameter id?
						if(attr.getName().equalsIgnoreCase("id")) {
							tpoPk = new TpoPK();
							// The xml id must be a number; otherwise BigDecimal throws
							// NumberFormatException.
							tpoPk.setPkVal(new BigDecimal(attr.getValue()));
							// One id is added per "id" attribute, but trParametersList gets one
							// entry per PARAMETRO tag. The two lists match by position only if
							// every PARAMETRO tag carries exactly one "id".
							listIdXmlParameter.add(tpoPk);
							log.debug("Ok.", METHOD_NAME);
						//--- Keep the parameter name?
						} else if(attr.getName().equalsIgnoreCase("nombre")){
							trParametro.setNOMBRE(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						//--- Keep the parameter description?
						} else if(attr.getName().equalsIgnoreCase("descripcion")) {
							trParametro.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						//--- Keep the parameter type?
						} else if(attr.getName().equalsIgnoreCase("tipo")) {
							trParametro.setTIPO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						//--- Keep the parameter size?
						} else if(attr.getName().equalsIgnoreCase("tamanio")) {
							// A non-numeric "tamanio" value throws NumberFormatException from the
							// Integer constructor.
							trParametro.setTAMANIO(new Integer(attr.getValue()));
							log.debug("Ok.", METHOD_NAME);
						}
					}

					//--- Send to save the parameter ---//
					trParametro.setSTMA(trSistema);
					//--- Log object information.
					logObject(trParametro, METHOD_NAME);
					//--- Check whether this parameter exists. ---//
					//--- If it exists: Deciding whether to redo or not. ---//
					log.debug("Antes de comprobar si existe el parámetro en BBDD.", METHOD_NAME);
					ClausulaWhere cWhere = new ClausulaWhere();
					cWhere.addExpresion(TrParametro.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trParametro.getNOMBRE());
					// Parameters are identified by name within the system, so trSistema and its
					// REFSTMA must be set before this method runs.
					cWhere.addExpresion(TrParametro.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
					trParameterDDBB = trParametroDao.obtenerParametro(null, cWhere, new ClausulaOrderBy());
					if(trParameterDDBB != null && trParameterDDBB.length != 0) {
						log.debug("El parámetro ya existe en BBDD.", METHOD_NAME);
						if(update) {
							// The stored key is copied so the update targets the existing row, and
							// so block parameters can refer to this parameter.
							trParametro.setREFPARAM(trParameterDDBB[0].getREFPARAM());
							trParametroDao.modificarParametro(trParametro);
							log.debug("Actualización del parámetro en BBDD realizada correctamente.", METHOD_NAME);
						} else {
							log.debug("Recuperé correctamente el parámetro de BBDD.", METHOD_NAME);
							// Without update, the stored row replaces the parsed bean. The XML
							// attributes are ignored, and blocks link to the stored parameter.
							trParametro = trParameterDDBB[0];
						}
					} else {
						//--- If it does not exist: It is saved. ---//
						log.debug("Parámetro no existe en BBDD.", METHOD_NAME);
						tpoPk = trParametroDao.insertarParametro(trParametro);
						// The generated key is kept on the bean because processTagParametroBloque
						// looks block parameters up by REFPARAM.
						trParametro.setREFPARAM(tpoPk);
						log.debug("Parámetro insertado correctamente en BBDD.", METHOD_NAME);
					}

					//--- Add the parameter to the list ---//
					trParametersList.add(trParametro);

				} else {
					logIncorrectTag("PARAMETRO", object, METHOD_NAME);
				}
			} else {
				logIncorrectTag("PARAMETRO", object, METHOD_NAME);
			}
		}
	}

}
