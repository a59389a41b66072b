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
import ralreria.bd.trapi.tpo.TrPlantilla;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.bd.trapi.tpo.dao.TrPlantillaDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoParrafoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Shared XML import logic for paragraph types and templates. The conexion and trSistema fields
 * must be set before any processTag method runs, because every lookup filters by the system key.
 * The update flag decides whether rows that already exist are overwritten.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable 
{

	/**
	 * Log para esta clase.
	 */
	protected Log log = new Log(this);	
	/**
	 * Conexion con la base de datos.
	 */
	protected ConexionRalreria conexion;
	/**
	 * Indica si se actualizan o no los registros que ya existen en BBDD
	 */
	protected boolean update = false;
	
	/**
	 * Sistema en el que estamos trabajando.
	 */
	protected TrSistema trSistema = null;
	

	
	/**
	 * Procesa el tag
	 * 
	 * <pre>
	 * 		<TIPOS_PARRAFOS>
	 * 		    <TIPO_PARRAFO id="1" abreviatura="CABEVTIT" descripcion="Cabecera Título" contenido="<p><strong>Título</strong></p>" nombre_fichero="" formato=""/>
	 * 		    <TIPO_PARRAFO id="2" abreviatura="VISTO" descripcion="Visto" contenido="<p>VISTO que ...</p>" nombre_fichero="" formato=""/>
	 * 		</TIPOS_PARRAFOS>
	 * </pre>
	 * @param listTags
	 * @param listIdXmlTipoParrafos
	 * @param trTipoParrafosList
	 * @throws TrException
	 */	
	protected void processTagTipoParrafo(List listTags, ArrayList listIdXmlTipoParrafos, ArrayList trTipoParrafosList) throws TrException
	{
		String METHOD_NAME = "processTagTipoParrafo(List, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);
		
		// An empty list only logs a warning, so nothing is looked up or inserted.
		if (listTags == null || listTags.isEmpty())
		{
			log.warn("No existen parrafos definidos en el procedimiento.", METHOD_NAME);
		}
		
		// One DAO is reused for every element in the list.
		TrTipoParrafoDAO trTipoParrafoDao = new TrTipoParrafoDAO(conexion);
		for (Object object : listTags) 
		{
			// Vamos recorriendo uno a uno los tipos de párrafo
			if (object instanceof Element)
			{	
				Element element = (Element)object;
				logSubTag("TIPOS_PARRAFOS", element, METHOD_NAME);
				// Se admiten tanto TIPO_PARRAFO como PARRAFO
				if (element.getName().equalsIgnoreCase("TIPO_PARRAFO") || element.getName().equalsIgnoreCase("PARRAFO"))
				{
					List listAttr = element.getAttributes();
					TrTipoParrafo trTipoParrafo = new TrTipoParrafo();
					for (Object objectAttr : listAttr)
					{
						// Vamos recorriendo los atributos
						Attribute attr = (Attribute)objectAttr;
						logAttr(attr, METHOD_NAME);
						
						// Attribute names are matched without regard to case. Any attribute not
						// listed here is logged and then ignored.
						if (attr.getName().equalsIgnoreCase("id"))
						{	
							// The XML id must be numeric, or BigDecimal throws
							// NumberFormatException. It goes into its own list and is never set on
							// the entity. That list and trTipoParrafosList line up by position
							// only when each element carries exactly one id.
							TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
							listIdXmlTipoParrafos.add(tpoPk);
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("abreviatura"))
						{	
							trTipoParrafo.setABREVIATURA(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}							
						else if (attr.getName().equalsIgnoreCase("descripcion"))
						{	
							trTipoParrafo.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("contenido"))
						{	
							trTipoParrafo.setPARRAFO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("alineacion"))
						{	
							trTipoParrafo.setALINEACION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("etiqueta"))
						{	
							trTipoParrafo.setETIQUETA(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("estilo"))
						{	
							trTipoParrafo.setESTILO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("estilo_etiq"))
						{	
							trTipoParrafo.setESTILOETIQ(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("ubicacion"))
						{	
							trTipoParrafo.setUBICACION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("editable"))
						{	
							trTipoParrafo.setEDITABLE(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}						
						else if (attr.getName().equalsIgnoreCase("nombre_fichero"))
						{	
							trTipoParrafo.setNOMBREFICHERO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("formato"))
						{	
							trTipoParrafo.setFORMATO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}							
					}
					
					// Añadimos el STMA
					trTipoParrafo.setSTMA(trSistema);
					
					logObject(trTipoParrafo, METHOD_NAME);
					
					log.debug("Antes de comprobar si existe el tipo de p\u00e1rrafo en BBDD.", METHOD_NAME);
					
					// Vemos si el tipo de párrafo existe
					ClausulaWhere cWhere = new ClausulaWhere();	
					// The abbreviation together with the system is the lookup key. The XML id
					// plays no part in matching existing rows.
					cWhere.addExpresion(TrTipoParrafo.CAMPO_ABREVIATURA, OperadorWhere.OP_IGUAL, trTipoParrafo.getABREVIATURA());
					// This throws if trSistema or its REFSTMA is missing.
					cWhere.addExpresion(TrTipoParrafo.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());
					TrTipoParrafo[] trTipoParrafoDDBB = trTipoParrafoDao.obtenerTipoParrafo(null, cWhere, new ClausulaOrderBy());
					
					// Si ya existe vemos si actualizarlo o usarlo
					if (trTipoParrafoDDBB != null && trTipoParrafoDDBB.length != 0) 
					{
						log.debug("El tipo de p\u00e1rrafo existe ya en BBDD.", METHOD_NAME);
						
						// Si es una actualización y existe se actualiza
						if (update)
						{
							// The key of the first matching row is copied so that the modify call
							// targets that row. Any further matches are ignored.
							trTipoParrafo.setREFTIPOPARR( trTipoParrafoDDBB[0].getREFTIPOPARR() );
							trTipoParrafoDao.modificarTipoParrafo(trTipoParrafo);
							log.debug("Se actualizo el tipo de p\u00e1rrafo en BBDD correctamente.", METHOD_NAME);
						}
						else // Sino se usa el de BBDD
						{
							log.debug("Recuper\u00e9 correctamente el p\u00e1rrafo de BBDD.", METHOD_NAME);
							// The XML values are discarded here, so the file name and format used
							// below come from the stored row.
							trTipoParrafo = trTipoParrafoDDBB[0];
						}
					}
					else // Sino se crea
					{
						log.debug("El tipo de p\u00e1rrafo no existe en BBDD.", METHOD_NAME);
						// The generated key is kept on the entity because addArchivo and later
						// users of the list need REFTIPOPARR.
						TpoPK tpoPk = trTipoParrafoDao.insertarTipoParrafo(trTipoParrafo);
						trTipoParrafo.setREFTIPOPARR(tpoPk);
						log.debug("El tipo de p\u00e1rrafo se insert\u00f3 correctamente en BBDD.", METHOD_NAME);
					}
					
					// Añadimos el tipo de párrafo después de haber comprobado si existe o no
					trTipoParrafosList.add(trTipoParrafo);
					
					// The file is attached only after the paragraph type has a database key.
					if ( trTipoParrafo != null && trTipoParrafo.getNOMBREFICHERO() != null)
					{
						log.debug("Antes de intentar recoger el archivo.", METHOD_NAME);
						
						try
						{	
							if (trTipoParrafo.getNOMBREFICHERO() != null)
								addArchivo(trTipoParrafo.getNOMBREFICHERO(), "TP", trTipoParrafo.getREFTIPOPARR(), trTipoParrafo.getFORMATO());
						}
						catch(Exception e) 
						{	
							log.error(e);
							// Any failure stops the whole loop, and only the message is rethrown,
							// with the cause just logged. Paragraph types from earlier elements
							// have already been written by this point.
							throw new TrException("Se ha producido un error al recupear el fichero.");
						}
					}
				}
				else
				{
					// Elements with other names are logged and skipped.
					logIncorrectTag("TIPOS_PARRAFOS \u00f3 PARRAFO", object, METHOD_NAME);
				}
			}
			else
			{
				// Nodes that are not elements, such as text or comments, are logged and skipped.
				logIncorrectTag("TIPO_PARRAFO \u00f3 PARRAFO", object, METHOD_NAME);
			}				
		}
	}
	
	/**
	 * Procesa el tag
	 * 
	 * <pre>
	 * 		<PLANTILLAS>
	 * 		    <PLANTILLA id="1" nombre="TRAMIFICHA" descripcion="Formato ficha" nombre_informe="informe_ficha"/>
	 * 		    <PLANTILLA id="2" nombre="TRAMPROYECTO" descripcion="Formato proyecto" nombre_informe="informe_proyecto"/>
	 * 		</PLANTILLAS>
	 * </pre> 
	 * @param listTags
	 * @param listIdXmlPlantillas
	 * @param trPlantillaList
	 * @throws TrException
	 */
	protected void processTagPlantilla(List listTags, ArrayList listIdXmlPlantillas, ArrayList trPlantillaList) throws TrException 
	{
		// This follows the same flow as processTagTipoParrafo, but a template is matched by its
		// name within the system and has no file attached.
		String METHOD_NAME = "processTagPlantilla(List, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);
		
		if (listTags == null || listTags.isEmpty())
		{
			log.warn("No existen plantillas definididas en el procedimiento.", METHOD_NAME);
		}
		
		TrPlantillaDAO trPlantillaDao = new TrPlantillaDAO(conexion);
		for (Object object : listTags)
		{
			if (object instanceof Element)
			{	
				Element element = (Element)object;
				logSubTag("PLANTILLAS", element, METHOD_NAME);
				
				if (element.getName().equalsIgnoreCase("PLANTILLA"))
				{
					List listAttr = element.getAttributes();
					TrPlantilla trPlantilla = new TrPlantilla();
					for (Object objectAttr : listAttr)
					{
						// Vamos recorriendo los atributos
						Attribute attr = (Attribute)objectAttr;
						logAttr(attr, METHOD_NAME);
						
						if (attr.getName().equalsIgnoreCase("id"))
						{	
							// The XML id must be numeric. As with paragraph types, it is collected
							// apart from the entity, and its list is parallel to trPlantillaList
							// only when every element has one id.
							TpoPK tpoPk = new TpoPK();
							tpoPk.setPkVal( new BigDecimal(attr.getValue()) );
							listIdXmlPlantillas.add(tpoPk);
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("nombre"))
						{	
							trPlantilla.setNOMBRE(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}							
						else if (attr.getName().equalsIgnoreCase("descripcion"))
						{
							trPlantilla.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("nombre_informe"))
						{	
							trPlantilla.setNOMBINFORME(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
					}
					
					// Añadimos el STMA
					trPlantilla.setSTMA(trSistema);
					
					logObject(trPlantilla, METHOD_NAME);
					
					log.debug("Antes de comprobar si existe el tipo de plantilla en BBDD.", METHOD_NAME);
					
					// Vemos si el tipo de plantilla existe
					ClausulaWhere cWhere = new ClausulaWhere();	
					// The template name together with the system is the lookup key.
					cWhere.addExpresion(TrPlantilla.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trPlantilla.getNOMBRE());
					cWhere.addExpresion(TrPlantilla.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());
					TrPlantilla[] trPlantillaDDBB = trPlantillaDao.obtenerPlantilla(null, cWhere, new ClausulaOrderBy());
					
					// Si ya existe vemos si actualizarlo o usarlo
					if (trPlantillaDDBB != null && trPlantillaDDBB.length != 0) 
					{	
						log.debug("El tipo de plantilla existe ya en BBDD.", METHOD_NAME);
						
						// Si es una actualización y existe se actualiza
						if (update)
						{
							// The key of the first matching row is copied so that the modify call
							// targets that row.
							trPlantilla.setREFPLANTILLA( trPlantillaDDBB[0].getREFPLANTILLA() );
							trPlantillaDao.modificarPlantilla(trPlantilla);
							log.debug("Se actualizo la plantilla en BBDD correctamente.", METHOD_NAME);
						}
						else // Sino se usa el de BBDD
						{
							log.debug("Recuper\u00e9 correctamente la plantilla de BBDD.", METHOD_NAME);
							// Without update, the stored template replaces the values read from
							// the XML.
							trPlantilla = trPlantillaDDBB[0];
						}
					}
					else // Sino se crea
					{
						log.debug("El tipo de plantilla no existe en BBDD.", METHOD_NAME);
						TpoPK tpoPk = trPlantillaDao.insertarPlantilla(trPlantilla);
						// The generated key is kept so that callers of trPlantillaList receive a
						// persisted template.
						trPlantilla.setREFPLANTILLA(tpoPk);
						log.debug("El tipo de plantilla se insert\u00f3 correctamente en BBDD.", METHOD_NAME);
					}
					
					// Añadimos la plantilla después de haber comprobado si existe o no
					trPlantillaList.add(trPlantilla);
				}
				else
				{
					logIncorrectTag("PLANTILLA", object, METHOD_NAME);
				}		
			}
			else
			{
				logIncorrectTag("PLANTILLA", object, METHOD_NAME);
			}
		}
	}
	

}
