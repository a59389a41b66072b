package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrExtremoTransicionGr;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrMetafaseGr;
import ralreria.bd.trapi.tpo.TrNodoTransicionGr;
import ralreria.bd.trapi.tpo.TrTransicionGr;
import ralreria.bd.trapi.tpo.dao.TrExtremoTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseGrDAO;
import ralreria.bd.trapi.tpo.dao.TrNodoTransicionGrDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for the XML loaders that read graphic-definition tags with JDOM and insert one row per tag
 * through the DAOs, all over the shared conexion.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable{
        /**
     * Log para la salida de Trazas.
     */
    protected Log log = new Log(this);

            /**
     * Objeto para contener un objeto ConexionRalreria.
     */
     protected    ConexionRalreria conexion;

        
        
        
        
    
/**
 * Procesa las etiquetas EXTREMOTRAN_GR.
 * @param listTags Lista de etiquetas de definición gráfica de extremos de 
 *        transición existentes en el procedimiento.
 * @param idDefProcGR identificador de la definición gráfica del procedimiento.
 * @param listIdXmlPhase lista con los identificadores de las fases procesadas.
 * @param trPhaseList lista con los objetos TrFase procesados.
 * @param listIdXmlMetaPhase lista con los identificadores de las metafases procesadas.
 * @param trMetaPhaseList lista con los objetos TrMetafaseGr procesados.
 * @param listIdXmlExtremoTranGr: lista en la que se insertarán los identificadores XML de los extremos de 
 *        transicion procesados.
 * @param trExtremoTranGrList: lista en la que se insertarán los objetos TrExtremoTransicionGr procesados
 *        desde el XML.
 * @throws TrException si ocurre algún error.
 */
 protected void processTagExtremoTranGr(List listTags, TpoPK idDefProcGR,
					ArrayList listIdXmlPhase, ArrayList trPhaseList, 
					ArrayList listIdXmlMetaPhase, ArrayList trMetaPhaseList, 
					ArrayList listIdXmlExtremoTranGr, ArrayList trExtremoTranGrList)
					throws TrException{

    String METHOD_NAME = "processTagExtremoTranGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList,ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);
	// On an empty list this only warns. The loop below then does nothing and no rows are inserted.
	if ( (listTags == null) || (listTags.isEmpty()) ){
		log.warn("No existe definición gráfica de extremo de transicion en el procedimiento.", METHOD_NAME);
	}

	TrExtremoTransicionGrDAO trExtremoTransicionGrDao = new TrExtremoTransicionGrDAO(conexion);

	TrFase trFase = null;
	TrMetafaseGr trMetaFaseGr = null;
	// Así se recoge un iterador con cualquier tipo de objeto
	ListIterator iterator = listTags.listIterator();
	// iteración de tags de la lista
	while (iterator.hasNext()){
		Object object = iterator.next();
		// The content list may hold non-Element nodes such as whitespace text. These are only
		// logged and skipped.
		if (object instanceof Element){
			Element element = (Element)object;
			logSubTag("GRAFICOS_EXTREMOS_TRANSICION", element, METHOD_NAME);
			// Tag and attribute names are compared ignoring case, so "extremotran_gr" is also
			// accepted. Attributes not named here are logged and ignored.
			if ( element.getName().equalsIgnoreCase("EXTREMOTRAN_GR") )	{
				List listAttr = element.getAttributes();
				ListIterator iterator2 = listAttr.listIterator();
				// Se inicializa el objeto que almacenará los datos a insertar en la base de datos.
				TrExtremoTransicionGr trExtremoTransicionGr = new TrExtremoTransicionGr();
				// iteración de atributos del tag actual
				while (iterator2.hasNext()){
					Attribute attr = (Attribute)iterator2.next();
					logAttr(attr, METHOD_NAME);
					// The XML id goes into listIdXmlExtremoTranGr when the attribute is read, but
					// the object is added to trExtremoTranGrList only after a successful insert.
					// The two lists stay the same length only if each tag has exactly one id and
					// nothing throws in between.
					if ( attr.getName().equalsIgnoreCase("id") ){
						// A value that is not numeric makes BigDecimal throw
						// NumberFormatException. That exception is unchecked and leaves as is, not
						// as a TrException.
						TpoPK tpoPk = new TpoPK( new BigDecimal(attr.getValue()) );
						listIdXmlExtremoTranGr.add(tpoPk);
						log.debug("Ok.", METHOD_NAME);
					}
					else if( attr.getName().equalsIgnoreCase("tipo") ){
						trExtremoTransicionGr.setTIPO( attr.getValue() );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("fase_id") ){
						log.debug("Voy a buscar el índice de fase en la lista de fases procesadas.", METHOD_NAME);
						// A fase_id with no match stops the whole method with a TrException. Tags
						// earlier in the list have already been inserted.
						trFase = (TrFase) searchInList(attr, element, listIdXmlPhase, trPhaseList);
						if (trFase == null){
							throw new TrException("El ID de fase indicado no se ha encontrado en el XML.");
						}
						log.debug("Después de recuperar el identificador de fase de la lista de fases procesadas.", METHOD_NAME);
						// Si no ha lanzado excepción, el id se ha localizado.
						trExtremoTransicionGr.setFASE( trFase );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("xizq") ){
						// Integer and Long parsing throw NumberFormatException on non-numeric text
						// or on values out of range. An x of "12" is accepted, "12.5" is not.
						trExtremoTransicionGr.setXIZQ( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("yarr") ){
						trExtremoTransicionGr.setYARR( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("ancho") ){
						trExtremoTransicionGr.setANCHO( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("alto") ){
						trExtremoTransicionGr.setALTO( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("color_fondo") ){
						trExtremoTransicionGr.setCOLORFONDO( new Long(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("color_texto") ){
						trExtremoTransicionGr.setCOLORTEXTO( new Long(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("metafase_gr_id") ){
						log.debug("Voy a buscar el índice de MetafaseGr en la lista de MetafasesGr procesadas.", METHOD_NAME);
						//  se busca el indice de la lista de objetos almacenados en base de datos.
						trMetaFaseGr = (TrMetafaseGr) searchInList(attr, element, listIdXmlMetaPhase, trMetaPhaseList);
						if (trMetaFaseGr == null){
							throw new TrException("El ID de metafase gráfica indicado, no se ha encontrado en la lista de meta fases gráficas del XML.");
						}
						log.debug("Después de recuperar el identificador de MetafaseGr de la lista de MetafasesGr procesadas.", METHOD_NAME);
						// Si no ha lanzado excepción, el id se ha localizado.
						trExtremoTransicionGr.setMETAFASEGR( trMetaFaseGr );
						log.debug("Ok.", METHOD_NAME);
					} // if
				} // while listAttr
				// Asigno el identificador de procedimiento.
				TrDefProcedimientoGr trDefProcedimientoGr = new TrDefProcedimientoGr();
				trDefProcedimientoGr.setREFDEFPROCGR(idDefProcGR);
				// añado al objeto los datos del procedimiento.
				trExtremoTransicionGr.setDEFPROCGR(trDefProcedimientoGr);
				// No metafase_gr_id attribute was given, so a TrMetafaseGr holding an empty TpoPK
				// is attached. This keeps getMETAFASEGR() non-null for the DAO call below.
				if (trExtremoTransicionGr.getMETAFASEGR() == null){
					trMetaFaseGr = new TrMetafaseGr();
					trMetaFaseGr.setREFMETAFASEGR( new TpoPK() );
					trExtremoTransicionGr.setMETAFASEGR(trMetaFaseGr);
				}
				logObject(trExtremoTransicionGr, METHOD_NAME);
				// realizo la inserción.
				log.debug("Antes de insertar el gráfico de extremo de transición en BBDD.", METHOD_NAME);
				TpoPK tpoPk = trExtremoTransicionGrDao.insertarExtremoTransicionGr(trExtremoTransicionGr);
				log.debug("Después de insertar el gráfico de extremo de transición en BBDD.", METHOD_NAME);
				// Stores the key returned by the insert on the object. Later searches through
				// trExtremoTranGrList then get the database key, not the XML id.
				trExtremoTransicionGr.setREFEXTREMOGR( tpoPk );
				trExtremoTranGrList.add(trExtremoTransicionGr);
				log.debug("Ok.", METHOD_NAME);
			} // if tag EXTREMOTRAN_GR
			else{
				logIncorrectTag("EXTREMOTRAN_GR", element, METHOD_NAME);
			} // else
		} // if
		else{
			logIncorrectTag("EXTREMOTRAN_GR", object, METHOD_NAME);
		} // else
	} // while listTags

}






        

/**
 * Procesa la etiqueta METAFASE_GR.
 * @param listTags Lista de etiquetas de definición gráfica de metafases existentes
 *        en el procedimiento.
 * @param idDefProcGR identificador de la definición gráfica del procedimiento.
 * @param listIdXmlMetaPhase lista con los identificadores de las metafases procesadas.
 * @param trMetaPhaseList lista con los objetos TrMetafase procesados.
 * @param listIdXmlMetaPhaseGr lista en la que se insertarán los identificadores XML de las metafases
 *        gráficas procesadas.
 * @param trMetaPhaseListGr lista en la que se insertarán los objetos TrMetafaseGr procesados.
 * @throws TrException si ocurre algún error
 */
 protected void processTagMetafaseGr(List listTags, TpoPK idDefProcGR, ArrayList listIdXmlMetaPhase,
					ArrayList trMetaPhaseList, ArrayList listIdXmlMetaPhaseGr, ArrayList trMetaPhaseListGr)
					throws TrException{
    String METHOD_NAME = "processTagMetafaseGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList)";
    log.info("Into.",METHOD_NAME);
	// An empty list only produces a warning and the method returns without inserting anything.
	if ( (listTags == null) || (listTags.isEmpty()) ){
		log.warn("No existe definición gráfica de metafase en el procedimiento.", METHOD_NAME);
	}

	TrMetafaseGrDAO trMetafaseGrDao = new TrMetafaseGrDAO(conexion);

	TrMetafase trMetafase = null;
	// Así se recoge un iterador con cualquier tipo de objeto
	ListIterator iterator = listTags.listIterator();
	// iteración de tags de la lista
	while (iterator.hasNext()){
		Object object = iterator.next();
		// Content that is not an Element is logged as an incorrect tag and skipped without an
		// exception.
		if (object instanceof Element){
			Element element = (Element)object;
			logSubTag("GRAFICOS_EXTREMOS_TRANSICION", element, METHOD_NAME);
			if ( element.getName().equalsIgnoreCase("METAFASE_GR") )	{

				List listAttr = element.getAttributes();
				ListIterator iterator2 = listAttr.listIterator();
				// Se inicializa el objeto que almacenará los datos a insertar en la base de datos.
				TrMetafaseGr trMetafaseGr = new TrMetafaseGr();
				// iteración de atributos del tag actual
				while (iterator2.hasNext()){
					Attribute attr = (Attribute)iterator2.next();
					logAttr(attr, METHOD_NAME);
					if ( attr.getName().equalsIgnoreCase("id") ){
						// As in the extremo loader, the id is listed when read, while the object
						// is listed only after the insert. Both lists keep the same order only
						// when each tag carries one id.
						TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
						listIdXmlMetaPhaseGr.add(tpoPk);
						log.debug("Ok.", METHOD_NAME);
					}
					else if( attr.getName().equalsIgnoreCase("metafase_id") ){
						log.debug("Voy a buscar el índice de Metafase en la lista de Metafases procesadas.", METHOD_NAME);
						//  se busca el indice de la lista de objetos almacenados en base de datos.
						trMetafase = (TrMetafase) searchInList(attr, element, listIdXmlMetaPhase, trMetaPhaseList);
						if (trMetafase == null){
							throw new TrException("El ID de metafase indicado no se ha encontrado en la lista de metafases del XML.");
						}
						log.debug("Después de recuperar el identificador de Metafase de la lista de Metafases procesadas.", METHOD_NAME);
						// Si no ha lanzado excepción, el id se ha localizado.
						trMetafaseGr.setMETAFASE(trMetafase);
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("xizq") ){
						// Non-numeric or out-of-range coordinates and colours throw
						// NumberFormatException, which is not wrapped in a TrException.
						trMetafaseGr.setXIZQ( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("yarr") ){
						trMetafaseGr.setYARR( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("ancho") ){
						trMetafaseGr.setANCHO( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("alto") ){
						trMetafaseGr.setALTO( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("color_fondo") ){
						trMetafaseGr.setCOLORFONDO( new Long(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("color_texto") ){
						trMetafaseGr.setCOLORTEXTO( new Long(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
				} // while listAttr
				// Asigno el identificador de procedimiento.
				TrDefProcedimientoGr trDefProcedimientoGr = new TrDefProcedimientoGr();
				trDefProcedimientoGr.setREFDEFPROCGR(idDefProcGR);
				// añado al objeto los datos del procedimiento.
				trMetafaseGr.setDEFPROCGR(trDefProcedimientoGr);

				logObject(trMetafaseGr, METHOD_NAME);
				log.debug("Antes de insertar en BBDD la información gráfica de metafase.", METHOD_NAME);
				TpoPK tpoPk = trMetafaseGrDao.insertarMetafaseGr(trMetafaseGr);
				log.debug("Después de insertar en BBDD la información gráfica de metafase.", METHOD_NAME);
				// The key returned by the insert is kept on the object. processTagExtremoTranGr
				// can then link an extremo to this database row through its metafase_gr_id.
				trMetafaseGr.setREFMETAFASEGR(tpoPk);
				trMetaPhaseListGr.add(trMetafaseGr);
				log.debug("Ok.", METHOD_NAME);
			} // if tag METAFASE_GR
			else{
				logIncorrectTag("METAFASE_GR", element, METHOD_NAME);
			} // else
		} // if
		else{
			logIncorrectTag("METAFASE_GR", object, METHOD_NAME);
		} // else
	} // while listTags

}






        

/**
 * Procesa las etiquetas NODO_TRANGR.
 * @param listTags lista de etiquetas de definición gráfica de nodos de transición.
 * @param trTransicionGr transición a la que pertenece el grupo de nodos.
 * @throws TrException si ocurre algún error.
 */
 protected void processTagNodoTranGr(List listTags, TrTransicionGr trTransicionGr) throws TrException{
    String METHOD_NAME = "processTagNodoTranGr(List, TrTransicionGr)";
    log.info("Into.", METHOD_NAME);
	// An empty list only produces a warning and the method returns without inserting anything.
	if ( (listTags == null) || (listTags.isEmpty()) ){
		log.warn("No existe nodo de gráfico de transición definido en el procedimiento.", METHOD_NAME);
	}

	TrNodoTransicionGrDAO trNodoTransicionGrDao = new TrNodoTransicionGrDAO(conexion);

	TrMetafase trMetafase = null;
	// Así se recoge un iterador con cualquier tipo de objeto
	ListIterator iterator = listTags.listIterator();
	// iteración de tags de la lista
	while (iterator.hasNext()){
		Object object = iterator.next();
		// Content that is not an Element is logged and skipped.
		if (object instanceof Element){
			Element element = (Element)object;
			logSubTag("NODOS_TRANSICION", element, METHOD_NAME);
			if ( element.getName().equalsIgnoreCase("NODO_TRANGR") )	{
				List listAttr = element.getAttributes();
				ListIterator iterator2 = listAttr.listIterator();
				// Se inicializa el objeto que almacenará los datos a insertar en la base de datos.
				TrNodoTransicionGr trNodoTransicionGr = new TrNodoTransicionGr();
				// iteración de atributos del tag actual
				while (iterator2.hasNext()){
					Attribute attr = (Attribute)iterator2.next();
					logAttr(attr, METHOD_NAME);
					// el identificador del nodo no se almacena
					if ( attr.getName().equalsIgnoreCase("id") ){
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("x") ){
						// Non-numeric text in x, y or orden throws NumberFormatException out of
						// this method.
						trNodoTransicionGr.setX( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("y") ){
						trNodoTransicionGr.setY( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("orden") ){
						trNodoTransicionGr.setORDEN( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
				} // while listAttr
				// Añado el grafico de transicion asociado.
				trNodoTransicionGr.setTRANSGR(trTransicionGr);

				logObject(trNodoTransicionGr, METHOD_NAME);
				log.debug("Antes de insertar en BBDD el nodo de gráfico de transición.", METHOD_NAME);
				// The key returned by this insert is not kept. Nodes are not looked up later.
				trNodoTransicionGrDao.insertarNodoTransicionGr(trNodoTransicionGr);
				log.debug("Después de insertar en BBDD el nodo de gráfico de transición.", METHOD_NAME);
				log.debug("Ok.", METHOD_NAME);
			} // if tag NODO_TRANGR
			else{
				logIncorrectTag("NODO_TRANGR", element, METHOD_NAME);
			} // else
		} // if
		else{
			logIncorrectTag("NODO_TRANGR", object, METHOD_NAME);
		} // else
	} // while listTags

}






}
