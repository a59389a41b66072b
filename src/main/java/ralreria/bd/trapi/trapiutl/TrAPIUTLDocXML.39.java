package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Savepoint;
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
import ralreria.bd.trapi.tpo.TrIndicacionFicha;
import ralreria.bd.trapi.tpo.TrPlantillaProcedimiento;
import ralreria.bd.trapi.tpo.TrTipoIndicacion;
import ralreria.bd.trapi.tpo.dao.TrIndicacionFichaDAO;
import ralreria.bd.trapi.tpo.dao.TrPlantillaProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoIndicacionDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Clase para el tratamiento de los documentos XMLs.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{

	/**
	 * Contiene la referencia al objeto para mostrar trazas.
	 */
	protected Log log = new Log(this);

	/**
	 * Establece la referencia al objeto de conexion por defecto.
	 */
	protected ConexionRalreria conexion;
	
	/**
	 * Procesa los nodos de tipos de indicación.
	 * 
	 * @param listTags Tipos de nodos.
	 * @param listIdXmlTipoIndicacion Listado de IDs de tipos de indicación del XML procesado.
	 * @param trTipoIndicacionList La lista de los tipos de indicación procesados.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagTiposIndicacion (	List listTags, ArrayList listIdXmlTipoIndicacion, 
												ArrayList trTipoIndicacionList ) 
															throws TrException
	{
		// Children are handled in listTags order, which is also the order in which ids and types
		// get appended to the two lists. Children not named TIPO_INDICACION, and non-element
		// nodes, are only logged.
		String METHOD_NAME = "processTagTiposIndicacion(List, ArrayList, ArrayList, TpoPK)";
		log.info("Into.", METHOD_NAME);

		// An empty list only logs a warning, and the loop below then runs zero times.
		if ( (listTags == null) || (listTags.isEmpty()) )
			log.warn("No existen nodos de tipos de indicación en el procedimiento.", METHOD_NAME);
		
		ListIterator iTags = listTags.listIterator();
		while ( iTags.hasNext() )
		{
			Object obj = iTags.next();
			if ( obj instanceof Element )
			{
				Element eTiposIndicacion = (Element) obj;
				logSubTag("TIPOS_INDICACION", eTiposIndicacion, METHOD_NAME);	
				
				/** Si es el nodo correspondiente a Tipos Indicacion */
				if ( eTiposIndicacion.getName().equalsIgnoreCase("TIPO_INDICACION"))
					processTagTipoIndicacion ( eTiposIndicacion, listIdXmlTipoIndicacion, trTipoIndicacionList );
				else
				{
					logIncorrectTag("TIPO_INDICACION", eTiposIndicacion, METHOD_NAME);
				}
			} 
			else 
			{
				logIncorrectTag("TIPOS_INDICACION", obj, METHOD_NAME);
			}
		}
	}
	
	/**
	 * Procesa un nodo de tipos de indicación.
	 * 
	 * @param e Nodo XML
	 * @param listIdXmlTipoIndicacion Listado de IDs de tipos de indicación del XML procesado.
	 * @param trTipoIndicacionList La lista de los tipos de indicación procesados.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagTipoIndicacion (	Element e, ArrayList listIdXmlTipoIndicacion, 
												ArrayList trTipoIndicacionList ) 
															throws TrException
	{
		String METHOD_NAME = "processTagTipoIndicacion(Element, ArrayList, ArrayList)";
		log.info("Into.", METHOD_NAME);
				
		// The DAO is built on the conexion field as it stands when this method is called.
		TrTipoIndicacionDAO trTipoIndicacionDAO = new TrTipoIndicacionDAO(conexion);
		
		/** Se procesa Tipo Indicacion */		
		if ( e instanceof Element )
		{
			Element eTipoIndicacion = e;
			logSubTag("TIPOS_INDICACION", eTipoIndicacion, METHOD_NAME);	
			
			if ( eTipoIndicacion.getName().equalsIgnoreCase("TIPO_INDICACION"))
			{
				List listTipoIndicacionAttrs = eTipoIndicacion.getAttributes();
				ListIterator iTipoIndicacionAttr = listTipoIndicacionAttrs.listIterator();
				TrTipoIndicacion trTipoIndicacionXML = new TrTipoIndicacion();
				// Attribute names are matched case-insensitively. Unrecognised attributes are only
				// logged.
				while ( iTipoIndicacionAttr.hasNext() )
				{
					Attribute   aTipoIndicacionIDXML = (Attribute) iTipoIndicacionAttr.next();
					logAttr(aTipoIndicacionIDXML, METHOD_NAME);

						
					if ( aTipoIndicacionIDXML.getName().equalsIgnoreCase("id") )
					{
						// The id must be plain decimal text. Anything else makes BigDecimal throw
						// NumberFormatException, which is not turned into TrException here.
						TpoPK trProcTipoIndicacionID = new TpoPK(new BigDecimal(aTipoIndicacionIDXML.getValue()));
						// The XML id is recorded whenever the attribute is present. The matching
						// type is added to trTipoIndicacionList only when it is found in the
						// database, so the two lists grow independently.
						listIdXmlTipoIndicacion.add(trProcTipoIndicacionID);
						log.debug("Ok.", METHOD_NAME);						
					}								
					else if ( aTipoIndicacionIDXML.getName().equalsIgnoreCase("abreviatura") )
					{
						trTipoIndicacionXML.setABREVIATURA(aTipoIndicacionIDXML.getValue());
						log.debug("Ok.", METHOD_NAME);	
					}
					else if ( aTipoIndicacionIDXML.getName().equalsIgnoreCase("descripcion") )
					{
						trTipoIndicacionXML.setDESCRIPCION(aTipoIndicacionIDXML.getValue());
						log.debug("Ok.", METHOD_NAME);	
					}
				}	
				logObject(trTipoIndicacionXML, METHOD_NAME);
				
				/** 
				 * Se busca el tipo de indicación en BBDD por su abreviatura para
				 * añadirlo al arraylist de tipos de indicación procesados.
				 */
				log.debug("Antes de comprobar si exite en BBDD el tipo de indicación.", METHOD_NAME);
				ClausulaWhere cw_TipoIndicacion = new ClausulaWhere();
				// Without an abreviatura no condition is added, so the lookup runs with an empty
				// where clause.
				if ( trTipoIndicacionXML.getABREVIATURA() != null )
					cw_TipoIndicacion.addExpresion(	TrTipoIndicacion.CAMPO_ABREVIATURA,
													OperadorWhere.OP_IGUAL,
													trTipoIndicacionXML.getABREVIATURA());
				TrTipoIndicacion[] trTipoIndicacionBBDD =
										trTipoIndicacionDAO.obtenerTipoIndicacion(	null, cw_TipoIndicacion,
																					new ClausulaOrderBy());	
				/** Si existe en la BBDD el tipo de indicación lo añadimos a la lista */
				if ( (trTipoIndicacionBBDD != null) && (trTipoIndicacionBBDD.length != 0) )
				{
					log.debug("Tipo de indicación existe ya en BBDD.", METHOD_NAME);
					// Only the first row returned is kept. Further rows with the same abreviatura
					// are ignored.
					trTipoIndicacionList.add(trTipoIndicacionBBDD[0]);
					log.debug("Tipo de indicación añadido a la lista.", METHOD_NAME);
				}
				else
				{
					log.debug("Tipo de indicación no existe en BBDD.", METHOD_NAME);
				}
				log.debug("Ok.", METHOD_NAME);
			} 
			else
				logIncorrectTag("TIPO_INDICACION", eTipoIndicacion, METHOD_NAME);
		} 
		else
			logIncorrectTag("TIPO_INDICACION", e, METHOD_NAME);
	}
		
	/**
	 * Procesa un nodo de indicación ficha.
	 * 
	 * @param e Nodo XML
	 * @param listIdXmlTipoIndicacion Listado de IDs de tipos de indicación del XML procesado.
	 * @param trTipoIndicacionList La lista de los tipos de indicación procesados.
	 * @param trDefProcR el id del procedimiento resuelto al que hacen referencia las indicaciones a procesar.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagIndicacionFicha (	Element e, ArrayList listIdXmlTipoIndicacion, 
												ArrayList trTipoIndicacionList, TpoPK trDefProcR ) 
																		throws TrException
	{
		// Each call inserts at most one ficha, tied to trDefProcR.
		String METHOD_NAME = "processTagIndicacionFicha(Element, ArrayList, ArrayList, TpoPK)";
		log.info("Into.", METHOD_NAME);

		TrIndicacionFichaDAO trIndicacionDAO = new TrIndicacionFichaDAO(conexion);
			
		/** Se procesa una indicación ficha	*/	
		if ( e instanceof Element )
		{
			Element indicacionFicha = e;
			logSubTag("FICHA_PROCEDIMIENTO", indicacionFicha, METHOD_NAME);	
			
			if ( indicacionFicha.getName().equalsIgnoreCase("INDICACION_FICHA"))
			{
				List listIndicaFichaAttrs = indicacionFicha.getAttributes();
				ListIterator iIndicaFichaAttr = listIndicaFichaAttrs.listIterator();
				TrIndicacionFicha trIndicacionXML = new TrIndicacionFicha();
				while ( iIndicaFichaAttr.hasNext() )
				{
					Attribute   aIndicacionFichaAttr = (Attribute) iIndicaFichaAttr.next();
					logAttr(aIndicacionFichaAttr, METHOD_NAME); 
					
					/** El id del XML no se asigna a la indicación */
					if ( aIndicacionFichaAttr.getName().equalsIgnoreCase("id") )
					{
						log.debug("Ok.", METHOD_NAME);						
					}								
					else if ( aIndicacionFichaAttr.getName().equalsIgnoreCase("descripcion") )
					{
						trIndicacionXML.setDESCRIPCION(aIndicacionFichaAttr.getValue());
						log.debug("Ok.", METHOD_NAME);	
					}
					else if ( aIndicacionFichaAttr.getName().equalsIgnoreCase("tipo_indicacion_id") )
					{
						log.debug("Antes de buscar el índice del tipo de indicación en la lista de tipos de indicación procesados.", METHOD_NAME);
						// tipo_indicacion_id is resolved only against the lists filled by
						// processTagTipoIndicacion. Those types must therefore be processed before
						// any ficha that refers to them. A miss aborts this ficha before anything
						// is inserted.
						TrTipoIndicacion trTipoIndicacion = 
								(TrTipoIndicacion) searchInList(aIndicacionFichaAttr, indicacionFicha,
																listIdXmlTipoIndicacion, trTipoIndicacionList);
						if ( trTipoIndicacion == null )
							throw new TrException(	"El ID del tipo de indicación no se ha encontrado en la lista de " +
													"tipos de indicación del XML ó no existe en BBDD.");
						log.debug("Después de buscar el índice del tipo de indicación en la lista de tipos de indicación procesados.", METHOD_NAME);
						
						trIndicacionXML.setTIPOINDICA(trTipoIndicacion);
						log.debug("Ok.", METHOD_NAME);	
					}
				}	
				logObject(trIndicacionXML, METHOD_NAME);
				
				log.debug("Antes de insertar la indicación en BBDD.", METHOD_NAME);
				/** Establecemos la def_proc_r al que corresponde esta indicación */
				trIndicacionXML.setREFDEFPROC(trDefProcR);								
				// One row is inserted per INDICACION_FICHA element, even when it has no
				// descripcion or tipo_indicacion_id attribute. The definition reference always
				// comes from trDefProcR, never from the XML.
				trIndicacionDAO.insertarIndicacionFicha(trIndicacionXML);
				log.debug("Ok.", METHOD_NAME);						
			} 
			else
				logIncorrectTag("INDICACION_FICHA", indicacionFicha, METHOD_NAME);
		} 
		else
			logIncorrectTag("INDICACION_FICHA", e, METHOD_NAME);
	}
		
	/**
	 * Procesa un nodo Def_Procedimientos_R.
	 * 
	 * @param e Nodo XML
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagDefProcedimientosR (Element e) 
														throws TrException
	{
		// Only DEF_PROCEDIMIENTO children are passed to processProcedure. Any failure surfaces as
		// a TrException.
		String METHOD_NAME = "processTagDefProcedimientosR(Element)";
		Savepoint sp = null;	
		log.info("Into.", METHOD_NAME);
		
		try
		{
			/** Recorremos en orden inverso los nodos hijos de procedimientos */		
			ListIterator iTrElementDefProcR = e.getChildren().listIterator(e.getChildren().size());
			while ( iTrElementDefProcR.hasPrevious() )
			{
				Object obj = iTrElementDefProcR.previous();

				if ( obj instanceof Element )
				{
					Element eDefProcR = (Element) obj;
					logSubTag("DEF_PROCEDIMIENTOS_R", eDefProcR, METHOD_NAME);	
				
					if ( eDefProcR.getName().equalsIgnoreCase("DEF_PROCEDIMIENTO"))
					{
						processProcedure (eDefProcR);
					}
					else
						logIncorrectTag("DEF_PROCEDIMIENTO", eDefProcR, METHOD_NAME);
				}
			}
		}
		catch(Exception exc)
		{
			// Every exception, including a TrException from processProcedure, is replaced by a new
			// TrException that carries only the message. The original type and cause survive only
			// in the printed stack trace.
			exc.printStackTrace();
			throw new TrException(exc.getMessage());
		}
	}
	
	/**
	 * Procesa los nodos de plantillas de procedimiento.
	 * 
	 * @param listTags Tipos de nodos.
	 * @param trDefProcR El defProcedimiento resuelto al que hace referencia la plantilla de procedimiento procesada.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagPlantillaProcedimiento (	List listTags, TpoPK trDefProcR ) 
																	throws TrException
	{
		// Each PLANTILLA_PROCEDIMIENTO element gives one inserted row plus, when nombre_fichero is
		// present, an attached file.
		String METHOD_NAME = "processTagPlantillaProcedimiento(List, ArrayList)";
		log.info("Into.", METHOD_NAME);

		// An empty list only logs a warning, and nothing is inserted.
		if ( (listTags == null) || (listTags.isEmpty()) )
			log.warn("No existen plantillas de procedimiento definidas en el procedimiento.", METHOD_NAME);
		
		// A single DAO is created for the whole list and reused for every insert.
		TrPlantillaProcedimientoDAO trPlantillaDAO = new TrPlantillaProcedimientoDAO(conexion);
			
		ListIterator iTags = listTags.listIterator();
		while ( iTags.hasNext() )
		{
			Object obj = iTags.next();
			if ( obj instanceof Element )
			{
				Element eTagPlantilla = (Element) obj;
				logSubTag("PLANTILLAS_PROCEDIMIENTO", eTagPlantilla, METHOD_NAME);	
				
				if ( eTagPlantilla.getName().equalsIgnoreCase("PLANTILLA_PROCEDIMIENTO"))
				{
					TrPlantillaProcedimiento trPlantillaXML = new TrPlantillaProcedimiento();
					List lTagPlantillasAttrs = eTagPlantilla.getAttributes();
					ListIterator iTagPlantillasAttr = lTagPlantillasAttrs.listIterator();
				
					// Attribute names are matched case-insensitively. Unrecognised attributes and
					// the XML id are only logged.
					while ( iTagPlantillasAttr.hasNext() )
					{
						Attribute aTagPlantillasAttr = (Attribute) iTagPlantillasAttr.next();
						logAttr(aTagPlantillasAttr, METHOD_NAME); 
						
						/** El id del XML no se asigna a la plantilla de procedimiento */
						if ( aTagPlantillasAttr.getName().equalsIgnoreCase("id") )
						{
							log.debug("Ok.", METHOD_NAME);						
						}								
						else if ( aTagPlantillasAttr.getName().equalsIgnoreCase("nombre") )
						{
							trPlantillaXML.setNOMBRE(aTagPlantillasAttr.getValue());
							log.debug("Ok.", METHOD_NAME);	
						}
						else if ( aTagPlantillasAttr.getName().equalsIgnoreCase("descripcion") )
						{
							trPlantillaXML.setDESCRIPCION(aTagPlantillasAttr.getValue());
							log.debug("Ok.", METHOD_NAME);	
						}
						else if ( aTagPlantillasAttr.getName().equalsIgnoreCase("nombre_fichero") )
						{
							trPlantillaXML.setNOMBREFICHERO(aTagPlantillasAttr.getValue());
							log.debug("Ok.", METHOD_NAME);	
						}
						else if ( aTagPlantillasAttr.getName().equalsIgnoreCase("formato") )
						{
							trPlantillaXML.setFORMATO(aTagPlantillasAttr.getValue());
							log.debug("Ok.", METHOD_NAME);	
						}																	
					}	
					
					/** Establecemos el REFDEFPROC del que es la plantilla de procedimiento */
					trPlantillaXML.setREFDEFPROC(trDefProcR);
					logObject(trPlantillaXML, METHOD_NAME);	
					
					log.debug("Antes de insertar la plantillas de procedimento en BBDD.", METHOD_NAME);
					// The row is inserted before its file is fetched. If addArchivo fails later,
					// this method does not undo the insert.
					TpoPK trProcedimientoPK = trPlantillaDAO.insertarPlantillaProcedimiento(trPlantillaXML); 
					trPlantillaXML.setREFDEFPROC(trProcedimientoPK);
					log.debug("Plantilla de procedimiento insertada correctamente en BBDD.", METHOD_NAME);

					/** Si la plantilla de procedimiento tiene fichero se recoge el archivo */
					if ( trPlantillaXML != null && trPlantillaXML.getNOMBREFICHERO() != null )
					{
						log.debug("Antes de intentar recoger el fichero.", METHOD_NAME);
						try
						{
							if ( trPlantillaXML.getNOMBREFICHERO() != null )
								addArchivo(	trPlantillaXML.getNOMBREFICHERO(), "PP", 
											trPlantillaXML.getREFPLANTPROC(), 
											trPlantillaXML.getFORMATO());
						}
						catch (Exception exc)
						{
							// The cause goes only to the log. Callers receive a fixed message.
							log.error(exc);
							throw new TrException(	"Se ha producido un error al recuperar el archivio de plantilla de " +
													"procedimiento.");
						}
					}
				}
				else 
					logIncorrectTag("PLANTILLA_PROCEDIMIENTO", obj, METHOD_NAME);
			}
			else 
				logIncorrectTag("PLANTILLAS_PROCEDIMIENTO", obj, METHOD_NAME);
		}
	}
	
	/**
	 * Procesa los nodos de normativas.
	 * 
	 * @param listTags Tipos de nodos.
	 * @param listIdXmlTipoNormativa listado de ID's de tipos de normativa referenciadas en el XML.
	 * @param trTipoNormativaList listado de tipos de normativa ya procesadas.
	 * @param listIdXmlTipoPublicacion listado de ID's de tipos de publicacion referenciadas en el XML.
	 * @param trTipoPublicacionList listado de tipos de publicacion ya procesadas.
	 * @param listIdXmlAmbitoLey listado de ID's de tipos de ambito de ley referenciadas en el XML.
	 * @param trAmbitoLeyList listado de tipos de ambito de ley ya procesadas.
	 * @param listIdXmlNormativa listado de ID's de normativas referenciadas en el XML.
	 * @param trNormativaList listado de normativas ya procesadas.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagNormativas (	List listTags, ArrayList listIdXmlTipoNormativa, 
											ArrayList trTipoNormativaList, ArrayList listIdXmlTipoPublicacion,
											ArrayList trTipoPublicacionList, ArrayList listIdXmlAmbitoLey,
											ArrayList trAmbitoLeyList, ArrayList listIdXmlNormativa,
											ArrayList trNormativaList ) 
																		throws TrException
	{
		// The nine lists are passed through unchanged to processTagNormativa, so they accumulate
		// across every NORMATIVA in listTags.
		String METHOD_NAME = "processTagNormativas(List, ArrayList, ArrayList, ArrayList, "+
								"ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
		log.info("Into.", METHOD_NAME);

		/** Recorremos la lista de Normativas */
		if ( (listTags == null) || (listTags.isEmpty()) )
			log.warn("No existen nodos de normativas definidos en el procedimiento.", METHOD_NAME);
		
		// An empty list only logs a warning, and the loop then runs zero times.
		ListIterator iNormativas = listTags.listIterator();
		while ( iNormativas.hasNext() )
		{
			Object obj = iNormativas.next();
			if ( obj instanceof Element )
			{
				Element eTagNormativa = (Element)obj;
				logSubTag("NORMATIVAS", eTagNormativa, METHOD_NAME);	
				
				if ( eTagNormativa.getName().equalsIgnoreCase("NORMATIVA"))
				{
					processTagNormativa(eTagNormativa, listIdXmlTipoNormativa, 
										trTipoNormativaList, listIdXmlTipoPublicacion,
										trTipoPublicacionList, listIdXmlAmbitoLey, 
										trAmbitoLeyList, listIdXmlNormativa, 
										trNormativaList);										
				}
				else 
					logIncorrectTag("NORMATIVA", eTagNormativa, METHOD_NAME);
			}
			else 
				logIncorrectTag("NORMATIVAS", obj, METHOD_NAME);
		}
	}

}
