package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrCaducidad;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrIndicacionFicha;
import ralreria.bd.trapi.tpo.TrLimiteCaducidad;
import ralreria.bd.trapi.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoIndicacion;
import ralreria.bd.trapi.tpo.TrTipoOrganismo;
import ralreria.bd.trapi.tpo.dao.TrCaducidadDAO;
import ralreria.bd.trapi.tpo.dao.TrIndicacionFichaDAO;
import ralreria.bd.trapi.tpo.dao.TrLimiteCaducidadDAO;
import ralreria.bd.trapi.tpo.dao.TrOrganismoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoIndicacionDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoOrganismoDAO;
import ralreria.util.Log;

/**
 * Base for building the XML fragments of a procedure definition from the database. The query
 * methods read through conexion, and those given a DDP also read trSistema, so both must be set
 * before use.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

	protected Log log = new Log(this);

	/**
	 * Almacena la conexi\u00f3n actual
	 * 
	 * @element-type ConexionRalreria
	 */
	protected ConexionRalreria conexion;
	/**
	 * Almacena el sistema actual
	 * 
	 * @element-type TrSistema
	 */
	protected TrSistema trSistema = null;
	
	/*******************************************************************
	 * METODOS PROTECTED
	 ******************************************************/


	/**
	 * M\u00e9todo que comprueba si el atributo indicado tiene el mismo valor en ambos elementos
	 * @param anterior Elemento con el que comparar el actual
	 * @param actual Elemento que se compara con el anterior
	 * @param atributo Atributo del que se quiere comparar su valor en ambos elementos
	 * @return <code>boolean</code> resultado de la comparaci\u00f3n
	 * @throws <code>Exception</code> en caso de error
	 */

	protected boolean atributoElementosIguales (Element anterior, Element actual, String atributo) throws Exception {
		final String METODO = "atributoElementosIguales(Element,Element)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		
		boolean resultado = false;

		// An attribute missing from either element counts as a difference, so two elements that
		// both lack it are not equal.
		if (((anterior.getAttribute(atributo) != null) && (actual.getAttribute(atributo) != null))) {			
			resultado = (anterior.getAttributeValue(atributo)).equals(actual.getAttributeValue(atributo));
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return resultado;
	}
	
	/**
	 * M\u00e9todo que comprueba si el hijo indicado de ambos elementos contiene
	 * nietos con el mismo valor en su primer atributo.
	 * @param anterior Elemento con el que comparar el actual
	 * @param actual Elemento que se compara con el anterior
	 * @param hijo Nombre del hijo que se compara en ambos elementos
	 * @return <code>boolean</code> resultado de la comparaci\u00f3n
	 * @throws <code>Exception</code> en caso de error
	 */

	protected boolean hijoElementosIguales (Element anterior, Element actual, String hijo) throws Exception {
		final String METODO = "atributoElementosIguales(Element,Element)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		
		boolean resultado = false;
		Element hijoAnterior = anterior.getChild(hijo);
		Element hijoActual = actual.getChild(hijo);

		// A missing or empty child on either side gives false, even when both sides lack it.
		if (((hijoAnterior != null) && (hijoActual != null))&&((hijoAnterior.getContentSize()>0) && (hijoActual.getContentSize() >0))) {			
			// getContentSize counts every content node, text included, and both counts must match
			// before the grandchildren are paired.
			if (hijoAnterior.getContentSize() == hijoActual.getContentSize()) {		
				List nietosAnteriores = hijoAnterior.getChildren();
				List nietosActuales = hijoActual.getChildren();
				Iterator itAnterior = nietosAnteriores.listIterator();
				Iterator itActual = nietosActuales.listIterator();
				// Starts true and only a differing first-attribute value turns it false.
				// Grandchildren are paired by position, so the same ids in another order count as
				// different.
				resultado = true;
					while (itAnterior.hasNext() && itActual.hasNext()) {
						Element nietoAnterior = (Element) itAnterior.next();
						Element nietoActual = (Element) itActual.next();
						// Only the first attribute of each grandchild is compared; for
						// TRANSICION_ID nodes that is "id".
						Attribute atributoAnterior = (Attribute) nietoAnterior.getAttributes().get(0);
						Attribute atributoActual = (Attribute) nietoActual.getAttributes().get(0);
						if((atributoAnterior != null) && (atributoActual != null) && (!atributoAnterior.getValue().equals(atributoActual.getValue()))){
							resultado = false;
						}
				}
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return resultado;
	}

	
	/**
	 * M\u00e9todo que comprueba si dos caducidades son iguales ...
	 * @param anterior Elemento con el que comparar el actual
	 * @param actual Elemento que se compara con el anterior
	 * @return <code>boolean</code> resultado de la comparaci\u00f3n
	 * @throws <code>Exception</code> en caso de error
	 */

	protected boolean caducidadesIguales (Element anterior, Element actual) throws Exception {
		final String METODO = "compararCaducidades(Element,Element)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		
		boolean resultado = false;
			// descripcion, id, tipo and TRANSICIONES_INI are not compared, so rows that differ
			// only there are treated as the same composite term and merged.
			if (atributoElementosIguales(anterior, actual, "abreviatura")&&
				atributoElementosIguales(anterior, actual, "unidad" )&&
				atributoElementosIguales(anterior, actual, "numero_uds")&&
				atributoElementosIguales(anterior, actual, "vigente")&&
				hijoElementosIguales(anterior,actual,"TRANSICIONES_FIN")) {

				resultado = true;
			}
		log.info("Saliendo del m\u00e9todo...",METODO);
		return resultado;
	}

	
	/**
	 * M\u00e9todo que obtiene los plazos compuestos de un procedimiento
	 * Los convierte en  un element con  hijos
	 * 
	 * @return <code>Element</code> con los limites plazos compuestos
	 * asociados al procedimiento
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerPlazosCompuestosBBDD(TpoPK idDDP) throws Exception {
		final String METODO = "obtenerPlazosCompuestosBBDD(TpoPK)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();      	
		where.addExpresion(TrCaducidad.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL ,idDDP.toString());
		// The ordering puts rows with equal abreviatura, unidad, units and vigente next to each
		// other. The merge below relies on this because it only compares each row with the last
		// element stored.
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		orderby.addExpresion(TrCaducidad.CAMPO_ABREVIATURA, OperadorOrderBy.ASCENDENTE);
		orderby.addExpresion(TrCaducidad.CAMPO_UNIDAD, OperadorOrderBy.ASCENDENTE);
		orderby.addExpresion(TrCaducidad.CAMPO_UNIDADES, OperadorOrderBy.ASCENDENTE);
		orderby.addExpresion(TrCaducidad.CAMPO_VIGENTE, OperadorOrderBy.ASCENDENTE);
		TrCaducidadDAO dao = new TrCaducidadDAO(conexion);
		TrCaducidad[] caducidades = dao.obtenerCaducidad(null,where,orderby);
		Element eCaducidades = null;

		// Returns null when the procedure has no terms, not an empty element.
		if (caducidades != null && caducidades.length != 0) {
			int numeroCaducidades;
			eCaducidades = new Element("PLAZOS_COMPUESTOS");
			for (int i = 0; i < caducidades.length; i++) {
				TrCaducidad caducidad = caducidades[i];
				Element eCaducidad = new Element("PLAZO_COMPUESTO");
				addAtributoXMLObligatorio(eCaducidad,"id",caducidad.getREFCADUCIDAD());
				addAtributoXMLObligatorio(eCaducidad,"abreviatura",caducidad.getABREVIATURA());
				addAtributoXMLObligatorio(eCaducidad,"descripcion",caducidad.getDESCRIPCION());
				addAtributoXMLObligatorio(eCaducidad,"unidad",caducidad.getUNIDAD());
				addAtributoXMLObligatorio(eCaducidad,"numero_uds",caducidad.getNUMUNIDADES());
				addAtributoXMLObligatorio(eCaducidad,"vigente",caducidad.getVIGENTE());
				addAtributoXMLObligatorio(eCaducidad,"tipo",caducidad.getTIPO());
				addElementoConHijosXML(eCaducidad,obtenerTransicionesIniBBDD(caducidad));
				addElementoConHijosXML(eCaducidad,obtenerTransicionesFinBBDD(caducidad));
				// Number of PLAZO_COMPUESTO nodes already stored, so the last one is at this count
				// minus one.
				numeroCaducidades = eCaducidades.getContentSize();
			// Localizaci\u00f3n de matching
				if (numeroCaducidades > 0) {
					// la \u00faltima indicaci\u00f3n almacenada es la mas similar
					Element eCaducidadAnterior = (Element) eCaducidades.getContent(numeroCaducidades - 1);
					// Example: two rows for the same term, with initial transitions 1 and 2 and
					// the same final transitions, give one PLAZO_COMPUESTO whose TRANSICIONES_INI
					// holds ids 1 and 2. The id, descripcion and tipo of the first row are kept
					// and those of the second are dropped.
					if (caducidadesIguales(eCaducidadAnterior,eCaducidad)) {
						Element eTransicionesIniAnteriores = eCaducidadAnterior.getChild("TRANSICIONES_INI");
						Element eTransicionesIniActual = eCaducidad.getChild("TRANSICIONES_INI");
						Element eTransicionIniActual = eTransicionesIniActual.getChild("TRANSICION_ID");
						// The child is detached before being added to the earlier element, since a
						// JDOM element can have only one parent.
						eTransicionesIniActual.removeChild("TRANSICION_ID");
						log.debug("eTransicionesIniAnteriores: " + eTransicionesIniAnteriores,METODO);
						log.debug("eTransicionIniActual: " + eTransicionIniActual,METODO);
						addElementoXML(eTransicionesIniAnteriores,eTransicionIniActual);
					} else {
					// Concatenaci\u00f3n de nodo
					// Fin de la localizaci\u00f3n de matching
					addElementoXML(eCaducidades,eCaducidad);
					}
				} else {
				// Fin de la localizaci\u00f3n de matching
				addElementoXML(eCaducidades,eCaducidad);
				}
			}
		}
		log.info("Saliendo del m\u00e9todo...",METODO);
		return eCaducidades;
	}

	/**
	 * M\u00e9todo que obtiene las Transiciones Iniciales de una caducidad
	 * Los convierte en  un element con  hijos
	 * 
	 * @param TrCaducidad <code>TrCaducidad</code> definici\u00f3n de caducidad
	 * @return <code>Element</code> con los limites plazos compuesto iniciales asociados a la caducidad
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerTransicionesIniBBDD(TrCaducidad caducidad) throws Exception {
		final String METODO = "obtenerTransicionesIniBBDD(TrCaducidad)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		Element eTranIni = null;
		
		// Returns null when the caducidad has no initial transition; otherwise the element holds
		// exactly one TRANSICION_ID.
		if (caducidad != null && caducidad.getTRANSICION() != null && caducidad.getTRANSICION().getREFTRANSICION() != null) {
			eTranIni = new Element("TRANSICIONES_INI");
				Element eTranId = new Element("TRANSICION_ID");				
				addAtributoXMLObligatorio(eTranId,"id",caducidad.getTRANSICION().getREFTRANSICION());
				eTranIni.addContent(eTranId);
		}
			
		log.info("Saliendo del m\u00e9todo...",METODO);
		return eTranIni;
	}

	
	/**
	 * M\u00e9todo que obtiene las Transiciones Finales de una caducidad
	 * Los convierte en  un element con  hijos
	 * 
	 * @param TrCaducidad <code>TrCaducidad</code> caducidad
	 * @return <code>Element</code> con los limites plazos compuesto finales
	 * asociados a la caducidad obtenida desde la BBDD
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerTransicionesFinBBDD(TrCaducidad caducidad) throws Exception {
		final String METODO = "obtenerTransicionesFinBBDD(TrCaducidad)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();     	
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		// Ordering by transition id keeps every TRANSICIONES_FIN list in the same order, which the
		// positional comparison in hijoElementosIguales needs.
		orderby.addExpresion(TrLimiteCaducidad.CAMPO_REFTRANSICION, OperadorOrderBy.ASCENDENTE);
		TrLimiteCaducidadDAO dao = new TrLimiteCaducidadDAO(conexion);
	  
		// Only the caducidad id filters the limits; the where clause stays empty.
		TrLimiteCaducidad[] limites = dao.obtenerLimiteCaducidad(caducidad.getREFCADUCIDAD(),null,where,orderby);
		Element eLimites = null;

		// Returns null when the caducidad has no final transitions, so such terms never compare
		// equal and are never merged.
		if(limites != null && limites.length != 0) {
			eLimites = new Element("TRANSICIONES_FIN");
			for (int i = 0; i < limites.length; i++) {
				TrLimiteCaducidad limite = limites[i];
				Element eLimite = new Element("TRANSICION_ID");
				addAtributoXMLObligatorio(eLimite,"id",limite.getTRANSICION().getREFTRANSICION());
				eLimites.addContent(eLimite);
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return eLimites;
	}

	

	/**
	 * M\u00e9todo que obtiene los TiposdeOrganismos de un procedimiento
	 * Los TiposdeOrganismos de TrTipoOrganismo se guardan en un Element con hijos
	 * @param TpoPK <code>idDDP</code> identificador de la D.D.P.
	 * @param eOrganismos <code>Element</code> con los organismos de los que se toman los tipos
	 * @return <code>element</code> con los tipos de organismos dados de alta en la BBDD;
	 * si se indica la DDP, solo los tipos de los organismos recibidos
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerTiposOrganismoBBDD(TpoPK idDDP, Element eOrganismos) throws Exception {
		final String METODO = "obtenerTiposOrganismoBBDD(TpoPK)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();   	  
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		TrTipoOrganismoDAO dao = new TrTipoOrganismoDAO(conexion);
		TrTipoOrganismo[] datos = (TrTipoOrganismo[])null;

		// With a DDP, only the types referenced by the given organismos through tipoorg_id are
		// fetched; without one, every type is fetched.
		if (idDDP!= null && idDDP.getPkVal() != null) {
			List organismos = null;
			if (eOrganismos != null && eOrganismos.getContentSize()>0){
				organismos = eOrganismos.getChildren();
			}
			if (organismos != null && ! organismos.isEmpty()){
				// The set removes repeated type ids so each appears once in the IN list.
				HashSet cIdTipoOrg = new HashSet();
				Iterator it = organismos.listIterator();
				while (it.hasNext()){
					Element e = (Element) it.next();
					String idTipoOrg = e.getAttributeValue("tipoorg_id");
					if (idTipoOrg != null){
						cIdTipoOrg.add(idTipoOrg);
					}
				}
				// If no organismo carries tipoorg_id, no query runs and the method returns null.
				if (! cIdTipoOrg.isEmpty()){
					where.addExpresionIn(TrTipoOrganismo.CAMPO_REFTIPOORG,new ArrayList(cIdTipoOrg));
					datos = dao.obtenerTipoOrganismo(null,where,orderby);
				}
			}
		} else {
			datos = dao.obtenerTipoOrganismo(null,where,orderby);
		}

		Element eDatos = null;

		if(datos != null && datos.length != 0) {
			eDatos = new Element("TIPOS_ORGANISMO");
			for (int i = 0; i < datos.length; i++) {
				TrTipoOrganismo dato = datos[i];
				Element eDato = new Element("TIPO_ORGANISMO");
				addAtributoXMLObligatorio(eDato,"id",dato.getREFTIPOORG());
				addAtributoXMLObligatorio(eDato,"abreviatura",dato.getABREVIATURA());				
				addAtributoXML(eDato,"descripcion",dato.getDESCRIPCION());
				eDatos.addContent(eDato);
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return eDatos;
	}


	/**
	 * M\u00e9todo que obtiene los Organismos del sistema dados de alta en la BBDD
	 * Los Organismos se guardan en un Element con hijos
	 * @param TpoPK <code>idDDP</code> identificador de la D.D.P.
	 * @return <code>Element</code> Objetos organismos dados de alta en la BBDD
	 * con el c\u00f3digo de sistema asociado a la DDP
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerOrganismosBBDD(TpoPK idDDP) throws Exception {
		final String METODO = "obtenerOrganismosBBDD(TpoPK)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();   	  
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		TrOrganismoDAO dao = new TrOrganismoDAO(conexion);

		TrOrganismo[] datos = (TrOrganismo[])null;
		// With a DDP the organismos are limited to the current system, which needs trSistema to be
		// set.
		if (idDDP != null && idDDP.getPkVal() != null){
			where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL ,trSistema.getREFSTMA().toString());
		    datos = dao.obtenerOrganismo(null,idDDP,where,orderby);
			// Parent organismos are added so that every orgpadre_id in the output can be found in
			// the same list.
			datos = obtenerOrganismosPadre(datos);
		}else{
			datos = dao.obtenerOrganismo(null,where,orderby);
		}
		Element eDatos = null;

		if(datos != null && datos.length != 0) {
			eDatos = new Element("ORGANISMOS");
			for (int i = 0; i < datos.length; i++) {
				TrOrganismo dato = datos[i];
				Element eDato = new Element("ORGANISMO");
				addAtributoXMLObligatorio(eDato,"id",dato.getREFORGANISMO());
				addAtributoXMLObligatorio(eDato,"codigo",dato.getCODORG());
				addAtributoXML(eDato,"nombre",dato.getNOMBRE());
				addAtributoXML(eDato,"nombre_largo",dato.getDESCRIPCION());
				addAtributoXML(eDato,"tipo",dato.getTIPO());
				if (dato.getTIPOORG() != null){
					addAtributoXML(eDato,"tipoorg_id",dato.getTIPOORG().getREFTIPOORG());
				}
				addAtributoXML(eDato,"orgpadre_id",dato.getREFORGPADRE());
				eDatos.addContent(eDato);
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return eDatos;
	}

	/**
	 * Metodo que dada una colecci\u00f3n de Organismos recibida
	 * identifica sus organismos padre, y los a\u00f1ade a esta colecci\u00f3n.
	 * @param <code>TrOrganismo[]</code>
	 * @return <code>TrOrganismo[]</code>
	 */
	protected TrOrganismo[] obtenerOrganismosPadre(TrOrganismo[] hijos) throws Exception{		
		final String METODO = "obtenerOrganismosPadre(TrOrganismo[])";
		log.info("Entrando en el m\u00e9todo...",METODO);

		TrOrganismo[] arrayOrg = (TrOrganismo[])null;
		// A null input gives null; an empty array gives an empty array without querying.
		if (hijos != null) {
			ArrayList lst = new ArrayList();
			HashSet cPadres = new HashSet();
			for(int i=0; i< hijos.length; i++){
				TpoPK idOrgPadre = hijos[i].getREFORGPADRE();
				if (idOrgPadre != null){
					// Parent ids are collected as strings in a set, so a parent shared by several
					// children is queried once.
					cPadres.add(idOrgPadre.toString());
				}
			}
			ArrayList aPadres = new ArrayList(cPadres);
			TrOrganismo[] padres = (TrOrganismo[])null;
			if (! aPadres.isEmpty()){
				ClausulaWhere where = new ClausulaWhere();
				where.addExpresionIn(TrOrganismo.CAMPO_REFORGANISMO,aPadres);
				ClausulaOrderBy orderby = new ClausulaOrderBy();
				TrOrganismoDAO dao = new TrOrganismoDAO(conexion);
				padres = dao.obtenerOrganismo(null,where,orderby);
				if (padres != null && padres.length > 0){
					// Each call climbs one level and the recursion stops when a level has no
					// parent ids. Ancestors are therefore placed before the organismos that
					// reference them.
					padres = obtenerOrganismosPadre(padres);
					for (int i=0; i<padres.length; i++){
						lst.add(padres[i]);
					}
				}
			}
			for(int i=0; i< hijos.length; i++){
				// contains uses TrOrganismo equality, so a child already added as someone's parent
				// is not added twice when the two compare equal.
				if (! lst.contains(hijos[i])){
					lst.add(hijos[i]);
				}
			}
			arrayOrg = new TrOrganismo[lst.size()];
			arrayOrg = (TrOrganismo[])lst.toArray(arrayOrg);
		}
		log.info("Saliendo del m\u00e9todo...",METODO);
		return arrayOrg;
	}

	/**
	 * M\u00e9todo que obtiene los tipos de indicaci\u00f3n
	 * Los tipos de indicaci\u00f3n recogidos en TrTipoIndicacion se almacenan en un Element con hijos
	 * @param TpoPK <code>idDDP</code> identificador de la D.D.P.
	 * @return <code>Element</code> Objetos trtiposindicacion dados de alta en la BBDD
	 * con el c\u00f3digo de sistema asociado a la DDP
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerTiposIndicacionBBDD(TpoPK idDDP) throws Exception{
		final String METODO = "obtenerTiposIndicacionBBDD(TpoPK)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();   	  
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		TrTipoIndicacionDAO dao = new TrTipoIndicacionDAO(conexion);
		TrTipoIndicacion[] datos = (TrTipoIndicacion[])null;

		// Same rule as for organismos: with a DDP the types are limited to the current system,
		// which needs trSistema to be set.
		if (idDDP != null && idDDP.getPkVal() != null){
			where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL ,trSistema.getREFSTMA().toString());
			datos = dao.obtenerTipoIndicacion(null,idDDP,where,orderby);
		} else {
			datos = dao.obtenerTipoIndicacion(null,where,orderby);
		}
		 
		Element eDatos = null;

		if(datos != null && datos.length != 0) {
			eDatos = new Element("TIPOS_INDICACION");
			for (int i = 0; i < datos.length; i++) {
				TrTipoIndicacion dato = datos[i];
				Element eDato = new Element("TIPO_INDICACION");
				addAtributoXMLObligatorio(eDato,"id",dato.getREFTIPOIND());
				addAtributoXMLObligatorio(eDato,"abreviatura",dato.getABREVIATURA());				
				addAtributoXML(eDato,"descripcion",dato.getDESCRIPCION());
				eDatos.addContent(eDato);
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return eDatos;
	}


	/**
	 * M\u00e9todo que obtiene las indicaciones de la ficha de procedimiento
	 * de un procedimiento pasado como par\u00e1metro de entrada.
	 * Las obtenidas son convertidas en un elemento con hijos
	 * 
	 * @param TpoPK <code>idDDP</code> identificador de la D.D.P.
	 * @return <code>Element</code> con las indicaciones de ficha de procedimiento
	 * asociadas al procedimiento
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerFichaProcedimientoBBDD(TpoPK idDDP) throws Exception{
		final String METODO = "obtenerFichaProcedimientoBBDD()";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere(); 
		where.addExpresion(TrIndicacionFicha.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL ,idDDP.toString());
		TrIndicacionFichaDAO dao = new TrIndicacionFichaDAO(conexion);
		TrIndicacionFicha[] datos= dao.obtenerIndicacionFicha(null,where,new ClausulaOrderBy());

		Element eDatos = null;

		if (datos != null && datos.length != 0) {
			eDatos = new Element("FICHA_PROCEDIMIENTO");
			for (int i = 0; i < datos.length; i++) {
				TrIndicacionFicha dato = datos[i];
				Element eDato = new Element("INDICACION_FICHA");
				addAtributoXMLObligatorio(eDato,"id",dato.getREFINDFICHA());
				// tipo_indicacion_id is optional in the output, but getTIPOINDICA must still
				// return an object.
				addAtributoXML(eDato,"tipo_indicacion_id",(dato.getTIPOINDICA()).getREFTIPOIND());
				addAtributoXMLObligatorio(eDato,"descripcion",dato.getDESCRIPCION());
				eDatos.addContent(eDato);
			}
		}
		log.info("Saliendo del m\u00e9todo...",METODO);
		return eDatos;
	}

}
