package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.sql.Timestamp;
import org.jdom.Document;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrConstanteGn;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrNodoTransicionGr;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTransicionGr;
import ralreria.bd.trapi.tpo.dao.TrConstanteGnDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrNodoTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrSistemaDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionGrDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Builds the XML tree of a system's definitions from the database. Callers must set conexion and
 * biblioteca before loading, because every query and the "motor_tramita" attribute use them.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

	// ----- Atributos ---------------------------------------------------------
	      
	// -- Log
	protected Log log = new Log(this);

	protected ConexionRalreria conexion;
	protected TrAPIUTLBiblioteca biblioteca;

	protected TrSistema trSistema  = null;
  	/**
  	 * Filled by cargarSistemaDefecto and kept across loads unless a matching system is found
  	 * again.
  	 */
  	protected TpoPK     idSistemaDefecto = null;

	// -- document
	protected Document doc;

	// ----- Métodos XML -------------------------------------------------------
	
	// ----- Sección de Gráficos de Transición del TD --------------------------

	/**
	 * Obtiene los gráficos de transición del TD de la BBDD
	 * @param DDPGr gráfico del TD
	 * @return elemento XML con los gráficos de transición del TD
	 * @throws Exception
	 */
	protected Element obtenerGraficosTransicionBBDD(TrDefProcedimientoGr DDPGr)
		throws Exception {
			
		final String METODO = "obtenerGraficosTransicionBBDD(TpoPK)";
		
		// Debug
		log.info("Entrando en el método...", METODO);
		
		// Obtenemos el identificador del gráfico del TD
		TpoPK idDDPGr = DDPGr.getREFDEFPROCGR();

		// Obtenemos las transiciones del DDPGr de bbdd.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrTransicionGr.CAMPO_REFDEFPROCGR,OperadorWhere.OP_IGUAL, idDDPGr.toString());
		
		TrTransicionGrDAO dao = new TrTransicionGrDAO(conexion);
		TrTransicionGr[]  graficos = dao.obtenerTransicionGr(null,where,new ClausulaOrderBy());

		// Iteramos sobre las entidades y las pasamos a XML
		Element eGraficos = null;
		int i;
		// Without transitions the method returns null rather than an empty GRAFICOS_TRANSICION
		// element.
		if (graficos != null && graficos.length != 0) {
			eGraficos = new Element("GRAFICOS_TRANSICION");
			for (i = 0; i != graficos.length; ++i) {
				TrTransicionGr grafico = graficos[i];
				Element eGrafico = new Element("TRANSICION_GR");
				addAtributoXMLObligatorio(eGrafico, "id", grafico.getREFTRANSGR());
				
				//Rellenamos el gráfico. El nodo TRANSICION puede ser nulo
				try{
				// A null transition leaves "transicion_id" out of the element and is only logged
				// at debug level; every other attribute of the graphic is still written.
				addAtributoXML(eGrafico, "transicion_id", grafico.getTRANSICION().getREFTRANSICION());
				}catch(NullPointerException e){
					log.debug("transicion_id de la iteración " + i + " viene nulo", METODO);
				}
				// Unlike the transition, both graphic ends must be present: a null here is not
				// caught and aborts the whole export.
				addAtributoXMLObligatorio(eGrafico, "extremotran_ini", grafico.getEXTGRINI().getREFEXTREMOGR());
				addAtributoXMLObligatorio(eGrafico, "extremotran_fin", grafico.getEXTGRFIN().getREFEXTREMOGR());
				addAtributoXML(eGrafico, "color_linea", grafico.getCOLORLINEA());
				addAtributoXML(eGrafico, "color_texto", grafico.getCOLORTEXTO());
				
				//Añadimos los nodos de transición
				eGrafico.addContent(obtenerNodosTransicionGrBBDD(grafico));				
				eGraficos.addContent(eGrafico);				
			}
	
		}
		
		// Debug
		log.info("Saliendo del método...", METODO);

		return eGraficos;
	}

	/**
	 * Obtiene los nodos de transición del gráfico de BBDD
	 * @param tranGr gráfico de transición
	 * @return elemento XML con los nodos de transición del gráfico
	 * @throws Exception
	 */
	protected Element obtenerNodosTransicionGrBBDD(TrTransicionGr tranGr)
		throws Exception {
			
		final String METODO = "obtenerNodosTransicionGrBBDD(TpoPK)";
		
		// Debug
		log.info("Entrando en el método...", METODO);
		
		// Obtenemos el identificador del gráfico de transición
		TpoPK idTranGr = tranGr.getREFTRANSGR();

		// Obtenemos los nodos de transición de bbdd.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrNodoTransicionGr.CAMPO_REFTRANGR,OperadorWhere.OP_IGUAL, idTranGr.toString());
		
		TrNodoTransicionGrDAO dao = new TrNodoTransicionGrDAO(conexion);
		TrNodoTransicionGr[]  graficos = dao.obtenerNodoTransicionGr(null,where,new ClausulaOrderBy());

		// Iteramos sobre las entidades y las pasamos a XML
		Element eGraficos = null;
		int i;
		// Returns null when the graphic has no nodes, so the caller adds a null child.
		if (graficos != null && graficos.length != 0) {
			eGraficos = new Element("NODOS_TRANSICION");
			for (i = 0; i != graficos.length; ++i) {
				TrNodoTransicionGr grafico = graficos[i];
				Element eGrafico = new Element("NODO_TRANGR");
				addAtributoXMLObligatorio(eGrafico, "id"         ,grafico.getREFNODOTRANGR());
				addAtributoXMLObligatorio(eGrafico, "x"          ,grafico.getX());
				addAtributoXMLObligatorio(eGrafico, "y"          ,grafico.getY());
				addAtributoXMLObligatorio(eGrafico, "orden"      ,grafico.getORDEN());
				eGraficos.addContent(eGrafico);				
			}
	
		}
		
		// Debug
		log.info("Saliendo del método...", METODO);

		return eGraficos;
	}

	// ----- Métodos comunes de DES --------------------------------------------

	/**
	 * Genera el árbol XML que representa las definiciones del sistema de
	 * la BBDD y lo carga en el atributo doc.
	 * @throws Exception
	 */
	public void cargarDESBBDD(TpoPK idSistema)
		throws Exception {
		
		final String METODO = "cargarDESBBDD()";

		// Debug
		log.info("Entrando en el método...", METODO);

		// The previous document is discarded first, so if building the tree throws, doc is left as
		// an empty Document without a root element.
		doc = new Document();

		// Obtenemos el elemento raíz.
		doc.setRootElement(obtenerDESBBDD(idSistema));

		// Debug
		log.info("Saliendo del método...", METODO);
	}

	/**
	 * Genera el árbol XML que representa las definiciones del sistema
	 * 
	 * @throws Exception
	 */
	protected Element obtenerDESBBDD(TpoPK idSistema)
		throws Exception {
			
		final String METODO = "obtenerDEsBBDD()";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Obtenemos el elemento raíz.
		Element elementoRaiz = obtenerAtributosDES(idSistema);
		
		// Obtenemos los elementos del DES.
		obtenerElementosDES(elementoRaiz);

		// Debug
		log.info("Saliendo del método...", METODO);

		return elementoRaiz;
	}

	/**
	 * Genera el elemento XML raíz con los atributos de las definiciones del sistema
	 * @param idSistema identificador de las definiciones del sistema
	 * @return elemento XML raíz del DES
	 * @throws Exception
	 */
	protected Element obtenerAtributosDES(TpoPK idSistema)
		throws Exception {

		final String METODO = "obtenerAtributosDES(TpoPK)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Obtenemos los datos generales del DES.
		TrSistemaDAO dao = new TrSistemaDAO(conexion);
		// Only the first returned system is used; an empty or null result raises TrException
		// carrying the requested key.
		TrSistema[]  sistemas = dao.obtenerSistema(idSistema,new ClausulaWhere(),new ClausulaOrderBy());

		// Generamos el elemento raíz.
		Element eDES = null;
		if (sistemas != null && sistemas.length > 0) {
			TrSistema sistema = sistemas[0];
			eDES = new Element("DEF_ENTIDADES_STMA");
			addAtributoXMLObligatorio(eDES, "sistema"   ,sistema.getDESCRIPCION());
			addAtributoXMLObligatorio(eDES, "motor_tramita", biblioteca.obtenerMotorTramita());

			// Obtenemos la versión de RALRERIA.
			TrConstanteGnDAO cteDao = new TrConstanteGnDAO(conexion);
			// The version attribute is optional and written only when the TRVERS constant exists,
			// taking its first value.
			TrConstanteGn[] versiones = cteDao.obtenerConstanteGn("TRVERS",new ClausulaWhere(),new ClausulaOrderBy());
			if (versiones != null && versiones.length > 0)
				addAtributoXML(eDES, "version", versiones[0].getVALOR());
			
			// Obtenemos la fecha de generación del fichero.
			Timestamp fechaGeneracion = new Timestamp(System.currentTimeMillis());
			// The generation date is the current time, so two exports of the same data differ in
			// this attribute.
			addAtributoXMLObligatorio(eDES, "fecha_generacion", formatearFecha(fechaGeneracion));
			
			// Obtenemos el sistema por defecto.
			this.trSistema = sistema;
			cargarSistemaDefecto();
			
			
		} else
			throw new TrException("No existe la definición de entidades del sistema con identificador " + idSistema.getPkVal());

		// Debug
		log.info("Saliendo del método...", METODO);

		return eDES;
	}

	/**
	 * Obtiene los elementos que cuelgan del nodo raíz del XML
	 * @param elementoRaiz elemento raíz del XML
	 * @throws Exception
	 */
	protected void obtenerElementosDES(Element elementoRaiz)
		throws Exception {
			
		final String METODO = "obtenerElementosDDP(TpoPK, TpoString)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Sin TD concreto: se obtienen las definiciones de todo el sistema.
		TpoPK idDDP = null;

		addElementoConHijosXML(elementoRaiz, obtenerPerfilesUsuarioBBDD(idDDP));
		
		addElementoConHijosXML(elementoRaiz, obtenerParametrosBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerBloquesBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerTiposParrafoBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerPlantillasBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerTiposActoBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerVariablesBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerTiposDocumentosBBDD(idDDP));

		Element eTareas = obtenerTareasBBDD(idDDP);
		addElementoConHijosXML(elementoRaiz, eTareas);
		addElementoConHijosXML(elementoRaiz, obtenerCondicionesBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerAccionesBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerAvisosBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerMetafasesBBDD(idDDP));

		// Organismos, etc.
		Element eOrganismos = obtenerOrganismosBBDD(idDDP);
		addElementoXML(elementoRaiz, obtenerTiposOrganismoBBDD(idDDP,eOrganismos));
		addElementoXML(elementoRaiz, eOrganismos);
		addElementoXML(elementoRaiz, obtenerTiposIndicacionBBDD(idDDP));
		addElementoXML(elementoRaiz, obtenerTiposNormativaBBDD(idDDP));
		addElementoXML(elementoRaiz, obtenerTiposPublicacionBBDD(idDDP));
		addElementoXML(elementoRaiz, obtenerAmbitosLeyBBDD(idDDP));
		addElementoXML(elementoRaiz, obtenerNormativasBBDD(idDDP));
		
		// Runs last, after obtenerAtributosDES has set both system fields it depends on.
		addElementoXML(elementoRaiz, obtenerArbolFamiliasBBDD());

		// Terminación
		log.info("Saliendo del método...", METODO);
	}


	/**
	 * Obtiene el sistema por defecto.
	 */
	protected void cargarSistemaDefecto()
		throws Exception {

		final String METODO = "cargarSistemaDefecto()";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Consultamos la constante que contiene el sistema defecto
		ClausulaWhere   where   = new ClausulaWhere();
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		TrConstanteGnDAO dao = new TrConstanteGnDAO(conexion);
		// Element 0 is read without a length check, so a missing TRSTMA constant ends the load
		// with an exception.
		TrConstanteGn    nombreDefecto = 
			dao.obtenerConstanteGn("TRSTMA", where, orderby)[0];
			
		// Obtenemos el código del Sistema definido como defecto
		ClausulaWhere sisWhere = new ClausulaWhere();
		sisWhere.addExpresion(TrSistema.CAMPO_CODSTMA,
									 OperadorWhere.OP_IGUAL,
									 nombreDefecto.getVALOR());
		
		TrSistemaDAO sisDao = new TrSistemaDAO(conexion); 
		TrSistema[] sistemasDefecto = 
			sisDao.obtenerSistema(null, sisWhere, orderby);
		// When no system has that code, idSistemaDefecto is left unchanged, which keeps a value
		// from an earlier load or null on the first one.
		if (sistemasDefecto != null && sistemasDefecto.length != 0) 
			idSistemaDefecto = sistemasDefecto[0].getREFSTMA();

		// Debug
		log.info("Saliendo del método...", METODO);
	}

	// ----- Árbol de familias -------------------------------------------------

	/**
	 * Obtiene el árbol de familias de la BBDD.
	 * @return elemento XML con el árbol de familias.
	 */
	protected Element obtenerArbolFamiliasBBDD()
		throws Exception {

		final String METODO = "obtenerArbolFamiliasBBDD()";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Inicialización.
		Element eFamilias = new Element("ARBOL_FAMILIAS");

		// Families and subfamilies are appended before top-level procedures, which fixes their
		// order in ARBOL_FAMILIAS.
		obtenerArbolFamiliaSubfamiliaBBDD(eFamilias);
		obtenerArbolProcedimientoBBDD(eFamilias);

		// Debug
		log.info("Saliendo del método...", METODO);

		return eFamilias;
	}

	/**
	 * Obtiene el árbol para la estructura familia/subfamilia de la BBDD.
	 * @param eFamilias elemento XML al que se añaden las familias.
	 */
	protected void obtenerArbolFamiliaSubfamiliaBBDD(Element eFamilias)
		throws Exception {

		final String METODO = "obtenerArbolFamiliaSubfamiliaBBDD(Element)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Consultaremos por TD de tipo familia.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA,
								   OperadorWhere.OP_IGUAL, 
								   idSistemaDefecto.toString());
		where.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, 
								   OperadorWhere.OP_DISTINTO, 
								   "P");
		where.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROCPADRE,
								   OperadorWhere.OP_IS_NULL);

		// Ordenamos por categoría.
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		// Only top-level entries (no parent) that are not procedures are taken, ordered by
		// category so families come out grouped.
		orderby.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, OperadorOrderBy.ASCENDENTE);                             
		
			// Obtenemos el listado de los TrDefProcedimiento existentes y los iteramos
		TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(conexion);
		TrDefProcedimiento[] familias = dao.obtenerDefProcedimiento(null, where, orderby);
		if (familias != null && familias.length != 0) {
			int i;			
			for (i = 0; i != familias.length; ++i) {
				TrDefProcedimiento familia = familias[i];

				// Obtenemos los atributos de la familia.
				Element eFamilia = obtenerAtributosFamiliaBBDD(familia,null,null);

				// Obtenemos los hijos de la familia.
				addElementoConHijosXML(eFamilia,obtenerFichaProcedimientoBBDD(familia.getREFDEFPROC()));
				addElementoConHijosXML(eFamilia,obtenerNormativasDefProcBBDD(familia.getREFDEFPROC()));
				addElementoConHijosXML(eFamilia,obtenerPlantillasProcedimientoBBDD(familia.getREFDEFPROC()));
				// At the top level the family is passed as its own parent, so its subfamilies
				// inherit its name and description.
				addElementoConHijosXML(eFamilia,obtenerSubfamiliasBBDD(familia,familia));

				// Añadimos la familia al árbol.
				addElementoConHijosXML(eFamilias,eFamilia);
			}
		}

		// Debug
		log.info("Saliendo del método...", METODO);
	}

	/**
	 * Obtiene el árbol para la estructura de procedimientos de la BBDD.
	 * @param eFamilias elemento XML al que se añaden los procedimientos.
	 */
	protected void obtenerArbolProcedimientoBBDD(Element eFamilias)
		throws Exception {
		
		final String METODO = "obtenerArbolProcedimientoBBDD(Element)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Consultaremos por TD de tipo procedimiento.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA,
								   OperadorWhere.OP_IGUAL, 
								   trSistema.getREFSTMA().toString());
		where.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, 
								   OperadorWhere.OP_IGUAL, 
								   "P");
		where.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROCPADRE,
								   OperadorWhere.OP_IS_NULL);

			// No ordering is requested, so procedures come out in whatever order the query
			// returns.
			ClausulaOrderBy orderby = new ClausulaOrderBy();

		// Obtenemos los procedimientos, los añadimos al árbol y obtenemos su información.
		TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(conexion);
		TrDefProcedimiento[] familias = dao.obtenerDefProcedimiento(null, where, orderby);
		if (familias != null && familias.length != 0) {
			int i;
			for (i = 0; i != familias.length; ++i) {
				TrDefProcedimiento familia = familias[i];

				// Obtenemos los atributos del TD.
				Element eFamilia = obtenerAtributosFamiliaBBDD(familia,null,null);

				// Obtenemos los hijos del TD.
				addElementoConHijosXML(eFamilia,obtenerFichaProcedimientoBBDD(familia.getREFDEFPROC()));
				addElementoConHijosXML(eFamilia,obtenerNormativasDefProcBBDD(familia.getREFDEFPROC()));
				addElementoConHijosXML(eFamilia,obtenerPlantillasProcedimientoBBDD(familia.getREFDEFPROC()));

				// Añadimos el TD.
				addElementoConHijosXML(eFamilias,eFamilia);
			}
		}

		// Debug
		log.info("Saliendo del método...", METODO);
	}

	/**
	 * Obtiene los atributos de la familia desde la BBDD.
	 * @param familia datos obtenidos desde la BBDD.
	 * @param familiaPadre	si hereda, dato de la familia a nivel BBDD.
	 * @param subfamiliaPadre si hereda, dato de la subfamilia a nivel BBDD.
	 * @return elemento XML resultado.
	 */
	protected Element obtenerAtributosFamiliaBBDD(TrDefProcedimiento familia,	TrDefProcedimiento familiaPadre,TrDefProcedimiento subfamiliaPadre)
		throws Exception {
		
		final String METODO = "obtenerAtributosFamiliaBBDD(TpoPK)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// No heredado.
		Element eFamilia = new Element("DEF_FAMSUBPRO");
		addAtributoXMLObligatorio(eFamilia, "id"           , familia.getREFDEFPROC());
		addAtributoXMLObligatorio(eFamilia, "nombre"       , familia.getABREVIATURA());
		addAtributoXMLObligatorio(eFamilia, "descripcion"  , familia.getDESCRIPCION());
		// The system reference must be present; only the organism references below are
		// null-checked.
		addAtributoXMLObligatorio(eFamilia, "sistema"      , familia.getSTMA().getCODSTMA());

		if(familia.getORGANISMO() != null)
			addAtributoXML(eFamilia, "organo",familia.getORGANISMO().getREFORGANISMO());

		if(familia.getORGCOMPETENTE() != null)
			addAtributoXML(eFamilia, "organo_competente",familia.getORGCOMPETENTE().getREFORGANISMO());

		if(familia.getORGRESUELVE() != null)
			addAtributoXML(eFamilia, "organo_resuelve", familia.getORGRESUELVE().getREFORGANISMO());

		if(familia.getORGTRAMITA() != null)
			addAtributoXML(eFamilia, "organo_tramita", familia.getORGTRAMITA().getREFORGANISMO());

		// motor_tramita
		addAtributoXML(eFamilia, "motor_tramita", biblioteca.obtenerMotorTramita());

		// Información general.
		addAtributoXML(eFamilia, "informar"           ,familia.getINFORMAR());
		addAtributoXML(eFamilia, "descrip_ampliada"   , familia.getDESCRIPCIONAMP());
		addAtributoXML(eFamilia, "vigente"            , familia.getVIGENTE());
		
		addAtributoXML(eFamilia, "categoria"          , familia.getCATEGORIA());

		// Atributos de herencia.
		if (familiaPadre != null) {
			addAtributoXML(eFamilia, "familia"        ,familiaPadre.getABREVIATURA());
			addAtributoXML(eFamilia, "desc_familia"   ,familiaPadre.getDESCRIPCION());
		}
		if (subfamiliaPadre != null) {
			addAtributoXML(eFamilia, "subfamilia"     ,subfamiliaPadre.getABREVIATURA());
			addAtributoXML(eFamilia, "desc_subfamilia",subfamiliaPadre.getDESCRIPCION());
		}			
		addAtributoXML(eFamilia, "comentarios"        ,familia.getCOMENTARIOS());


		// Debug
		log.info("Saliendo del método...", METODO);
		
		return (eFamilia);
	}

	/**
	 * Obtiene las subfamilias desde la BBDD.
	 * @param familia datos obtenidos desde la BBDD.
	 * @param familiaPadre familia de la que se hereda.
	 * @return elemento XML resultado.
	 */
	protected Element obtenerSubfamiliasBBDD(TrDefProcedimiento familia,TrDefProcedimiento familiaPadre)
		throws Exception {
		
		final String METODO = "obtenerSubfamiliasBBDD(TpoPK,String,String)";

		// Debug
		log.info("Entrando en el método...", METODO);

			// Always returns the element, even when neither lookup adds a subfamily.
			Element eSubfamilias = new Element("DEF_FSPHIJAS");

			// Obtenemos las subfamilias a nivel familia.
			obtenerSubfamiliaBBDD(eSubfamilias,familia,familiaPadre);

			// Obtenemos las subfamilias a nivel procedimiento.
			obtenerSubfamiliaProcedimientoBBDD(eSubfamilias,familia,familiaPadre);

			// Debug
			log.info("Saliendo del método...", METODO);

			return eSubfamilias;		
		
	}


}
