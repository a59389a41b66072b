package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitidoDefProc;
import ralreria.bd.trapi.tpo.TrBloquePermitidoPerfil;
import ralreria.bd.trapi.tpo.TrCondicionBloquePermitido;
import ralreria.bd.trapi.tpo.TrCondicionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrCondicionTransicion;
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoDefProc;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoPerfil;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoPerfilDAO;
import ralreria.util.Log;

/**
 * Abstract base that holds the log and database connection. It locates TAREA elements in a JDOM
 * tree and builds the XML blocks for permissions, conditions and actions from database rows.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{
	/**
	 * Descripcion: Instancia de log de la aplicación
	 */
	protected Log log = new Log(this);

	/**
	 * Descripcion: Conexión a la bbdd
	 */
	protected ConexionRalreria conexion;

	protected String buscarTareaId(Element padre, String etiqueta, String descripcion,
								   String blqIni, String blqFin, String doc) throws Exception
	{
		final String METODO = "buscarTareaId(TpoPK)";

		log.info("Entrando en el método...", METODO);

		List lista = padre.getChildren("TAREA");
		for(int i = 0; i < lista.size(); i++)
		{
			Element hijo = (Element) lista.get(i);
			log.debug(hijo.getAttributes().toString(), METODO);
			log.debug("etiqueta: [" + etiqueta + "], descripcion: [" + descripcion +
					  "], blqIni: [" + blqIni + "], blqFin: [" + blqFin +
					  "], doc: [" + doc + "]", METODO);
			// etiqueta and descripcion must not be null, since they are the receivers of equals. A
			// TAREA without these attributes simply does not match.
			if(etiqueta.equals(hijo.getAttributeValue("nombre")) &&
			   descripcion.equals(hijo.getAttributeValue("descripcion")))
			{
				// A document match is checked before a block match. A matching TAREA must have a
				// DATOS_DOCUMENTO child when doc is given, and a DATOS_BLOQUE child when the block
				// ids are given, or getChild returns null here.
				if(doc != null &&
				   doc.equals(hijo.getChild("DATOS_DOCUMENTO").
							  getAttributeValue("documento_id")))
				{
					log.info("Saliendo del método...", METODO);
					return hijo.getAttributeValue("id");
				}
				else if(blqIni != null && blqFin != null &&
				   blqIni.equals(hijo.getChild("DATOS_BLOQUE").
							  getAttributeValue("bloque_ini_id")) &&
				   blqIni.equals(hijo.getChild("DATOS_BLOQUE").
							  getAttributeValue("bloque_ini_id")))
				{
					log.info("Saliendo del método...", METODO);
					return hijo.getAttributeValue("id");
				}
			}
		}

		// Returns null when no TAREA matches. Otherwise the first match in document order wins.
		return null;
	}

	protected String buscarTareaId(Element padre, TrTipoDocumento tipoDoc) throws Exception
	{
		final String METODO = "buscarTareaId(Element,TrTipoDocumento)";

		log.info("Entrando en el método...", METODO);

		String tareaId = null;

		if(tipoDoc != null)
		{
			final String id = tipoDoc.getREFTIPODOC().toString();
			final String etiqueta = tipoDoc.getNOMBRE();
			final String descripcion = tipoDoc.getDESCRIPCION();

			// GENERAR_DOCUMENTO is tried before INCORPORAR_DOCUMENTO, so if both tasks exist the
			// generating one is returned. A null tipoDoc gives null without searching.
			tareaId = buscarTareaId(padre, id, etiqueta, descripcion, "GENERAR_DOCUMENTO");
			if(tareaId == null)
				tareaId = buscarTareaId(padre, id, etiqueta, descripcion,
										"INCORPORAR_DOCUMENTO");
		}

		log.info("Saliendo del método...", METODO);

		return tareaId;
	}

	protected String buscarTareaId(Element padre, TrBloque bloque) throws Exception
	{
		final String METODO = "buscarTareaId(Element,TrBloque)";

		log.info("Entrando en el método...", METODO);

		String tareaId = null;

		if(bloque != null)
		{
			final String id = bloque.getREFBLOQUE().toString();
			final String etiqueta = bloque.getNOMBRE();
			final String descripcion = bloque.getDESCRIPCION();

			// MANIPULAR_DATOS is tried before OTROS. A null bloque gives null.
			tareaId = buscarTareaId(padre, id, etiqueta, descripcion, "MANIPULAR_DATOS");
			if(tareaId == null)
				tareaId = buscarTareaId(padre, id, etiqueta, descripcion, "OTROS");
		}

		log.info("Saliendo del método...", METODO);

		return tareaId;
	}

	protected String buscarTareaId(Element padre, String id, String etiqueta,
								   String descripcion, String tipo) throws Exception
	{
		final String METODO = "buscarTareaId(Element,String,String,String,String)";

		log.info("Entrando en el método...", METODO);

		List lista = padre.getChildren("TAREA");
		for(int i = 0; i < lista.size(); i++)
		{
			Element hijo = (Element) lista.get(i);
			log.debug(hijo.getAttributes().toString(), METODO);
			log.debug("etiqueta: [" + etiqueta + "], descripcion: [" + descripcion +
					  "], id: [" + id + "], tipo: [" + tipo + "]", METODO);
			// id must not be null. Because the checks short-circuit, only a TAREA whose
			// tipodoc_bloque_id matches needs a "tipo" attribute before equals is called on it.
			if(id.equals(hijo.getAttributeValue("tipodoc_bloque_id")) &&
			   hijo.getAttributeValue("tipo").equals(tipo) &&
			   etiqueta.equals(hijo.getAttributeValue("nombre")) &&
			   descripcion.equals(hijo.getAttributeValue("descripcion")))
			{
				log.info("Saliendo del método...", METODO);
				return hijo.getAttributeValue("id");
			}
		}

		return null;
	}

	protected Element obtenerPermisosTramitacionDocBBDD(TrDocumentoPermitidoDefProc docPer)
		throws Exception
	{
		final String METODO = "obtenerPermisosTramitacionDocBBDD(TpoPK,TpoPk)";

		log.info("Entrando en el método...", METODO);

		final TpoPK idDDP = docPer.getREFDEFPROC();
		final TrDocumentoPermitido doc = docPer.getDOCPER();
		// The permitted document must carry both a TIPODOC and a FASE.
		final TpoPK idTipDoc = doc.getTIPODOC().getREFTIPODOC();
		final TpoPK idFase = doc.getFASE().getREFFASE();

		/* Acceso a base de datos */
		TrDocumentoPermitidoPerfilDAO dao = new TrDocumentoPermitidoPerfilDAO(conexion);
		TrDocumentoPermitidoPerfil[] permisos =
			dao.obtenerDocumentoPermitidoPerfil(null, null, idTipDoc, idFase, idDDP,
												new ClausulaWhere(),
												new ClausulaOrderBy());

		Element ePermisos = null;
		// Returns null rather than an empty PERMISOS_TRAMITACION when no profile rows are found.
		if(permisos != null && permisos.length != 0)
		{
			ePermisos = new Element("PERMISOS_TRAMITACION");
			for(int i = 0; i < permisos.length; i++)
			{
				TrDocumentoPermitidoPerfil perfil = permisos[i];

				Element ePerfil = new Element("PERFIL_TAREA");
				addAtributoXMLObligatorio(ePerfil, "perfil_id", perfil.getPERFILUSU().getREFPERFILUSU());
				addAtributoXMLObligatorio(ePerfil, "permiso", perfil.getPERMISO());

				ePermisos.addContent(ePerfil);
			}
		}

		log.info("Saliendo del método...", METODO);

		return ePermisos;
	}

	protected Element obtenerPermisosTramitacionBloqBBDD(TrBloquePermitidoDefProc bloqPer)
		throws Exception
	{
		final String METODO = "obtenerPermisosTramitacionDocBBDD(TpoPK,TpoPk)";

		log.info("Entrando en el método...", METODO);

		final TpoPK idDDP = bloqPer.getREFDEFPROC();
		final TrBloquePermitido bloq = bloqPer.getBLOQUEPER();
		final TpoPK idBlqPer = bloq.getREFBLOQUEPER();
		// A permitted block may have no start block. SQL "= null" never matches, so that case has
		// to be filtered with IS NULL instead of an equality.
		final String idBloqIni = bloq.getBLOQUEINI() != null ?
			bloq.getBLOQUEINI().getREFBLOQUE().toString() : null;
		// The end block, unlike the start block, must be present.
		final String idBloqFin = bloq.getBLOQUEFIN().getREFBLOQUE().toString();

		ClausulaWhere where = new ClausulaWhere();
		if(idBloqIni == null)
			where.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEINI,
							   OperadorWhere.OP_IS_NULL);
		else
			where.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEINI,
							   OperadorWhere.OP_IGUAL, idBloqIni);
		where.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEFIN,
						   OperadorWhere.OP_IGUAL, idBloqFin);

		/* Acceso a base de datos */
		TrBloquePermitidoPerfilDAO dao = new TrBloquePermitidoPerfilDAO(conexion);
		TrBloquePermitidoPerfil[] permisos =
			dao.obtenerBloquePermitidoPerfil(null, idDDP, idBlqPer, where, new ClausulaOrderBy());

		Element ePermisos = null;
		if(permisos != null && permisos.length != 0)
		{
			ePermisos = new Element("PERMISOS_TRAMITACION");
			for(int i = 0; i < permisos.length; i++)
			{
				TrBloquePermitidoPerfil perfil = permisos[i];

				Element ePerfil = new Element("PERFIL_TAREA");
				// Block profiles only get perfil_id. Unlike document profiles, they have no
				// permiso attribute.
				addAtributoXMLObligatorio(ePerfil, "perfil_id", perfil.getPERFILUSU().getREFPERFILUSU());

				ePermisos.addContent(ePerfil);
			}
		}

		log.info("Saliendo del método...", METODO);

		return ePermisos;
	}

	protected String buscarTareaFaseId(Hashtable padre, String faseId, String docId) throws Exception
	{
		final String METODO = "buscarTareaFaseId(TpoPK)";

		log.info("Entrando en el método...", METODO);

		// The key has the form "f" + fase + "d" + tipo doc, so fase 3 and document 12 give
		// "f3d12". The table must be filled with the same format. A key that is not there returns
		// null.
		String tareaFase = (String) padre.get(new StringBuffer("f").append(faseId).
											  append("d").append(docId).toString());

		log.info("Saliendo del método...", METODO);

		return tareaFase;
	}

	protected String buscarTareaFaseId(Hashtable padre, TrBloquePermitido bloque) throws Exception
	{
		final String METODO = "buscarTareaFaseId(TpoPK)";

		log.info("Entrando en el método...", METODO);

		// Block keys use "b" instead of "d" and take only the end block, so fase 3 and end block 7
		// give "f3b7". The start block is not part of the key.
		String faseId = bloque.getFASE().getREFFASE().toString();
		String bloqId = bloque.getBLOQUEFIN().getREFBLOQUE().toString();
		String tareaFase = (String) padre.get(new StringBuffer("f").append(faseId).
											  append("b").append(bloqId).toString());

		log.info("Saliendo del método...", METODO);

		return tareaFase;
	}

	protected Element obtenerCondicionesTramitacionBBDD(TpoPK idDDP, Hashtable hTareasFase)
		throws Exception
	{
		final String METODO = "obtenerCondicionesTramitacionBBDD(TpoPK,Hashtable)";

		log.info("Entrando en el método...", METODO);

		// The container is always returned, even when neither part has content.
		Element eCondiciones = new Element("CONDICIONES_TRAMITACION");

		// Transition conditions are added before task conditions, which fixes their order in the
		// output.
		addElementoConHijosXML(eCondiciones, obtenerCondicionesTransicionBBDD(idDDP));
		addElementoConHijosXML(eCondiciones, obtenerCondicionesTareaBBDD(idDDP, hTareasFase));

		log.info("Saliendo del método...", METODO);

		return eCondiciones;
	}

	protected Element obtenerCondicionesTransicionBBDD(TpoPK idDDP) throws Exception
	{
		final String METODO = "obtenerCondicionesTransicionBBDD(TpoPK)";

		log.info("Entrando en el método...", METODO);

		ClausulaWhere where = new ClausulaWhere();
		TrCondicionTransicionDAO dao = new TrCondicionTransicionDAO(conexion);
		TrCondicionTransicion[] condiciones =
			dao.obtenerCondicionTransicion(null, null, idDDP, where, new ClausulaOrderBy());

		Element eCondiciones = null;
		if(condiciones != null && condiciones.length != 0)
		{
			eCondiciones = new Element("CONDICIONES_TRANSICION");
			// Ids are positions in this result, starting at 1 and rising by one for each row, not
			// database keys.
			long idCondicion = 0;
			for(int i = 0; i < condiciones.length; i++)
			{
				idCondicion++;
				TrCondicionTransicion condicion = condiciones[i];

				Element eCondicion = new Element("CONDICION_TRANSICION");
				addAtributoXMLObligatorio(eCondicion, "id", Long.toString(idCondicion));
				addAtributoXMLObligatorio(eCondicion, "obligatoria", condicion.getOBLIGATORIA());
				addAtributoXMLObligatorio(eCondicion, "condicion_id", condicion.getCONDICION().getREFCONDICION());
				addAtributoXMLObligatorio(eCondicion, "transicion_id", condicion.getTRANSICION().getREFTRANSICION());
				addAtributoXML(eCondicion, "mensaje_ok", condicion.getMENSAJEOK());
				addAtributoXML(eCondicion, "mensaje_no_ok", condicion.getMENSAJENOOK());
				addAtributoXMLObligatorio(eCondicion, "comprobar", condicion.getCOMPROBAR());
				addAtributoXMLObligatorio(eCondicion, "mostrar_msj", condicion.getMOSTRARMSJ());
				addAtributoXMLObligatorio(eCondicion, "valida", condicion.getVALIDA());

				eCondiciones.addContent(eCondicion);
			}
		}

		log.info("Saliendo del método...", METODO);

		return eCondiciones;
	}

	protected Element obtenerCondicionesTareaBBDD(TpoPK idDDP, Hashtable hTareasFase) throws Exception
	{
		final String METODO = "obtenerCondicionesTareaBBDD(TpoPK,Hashtable)";

		log.info("Entrando en el método...", METODO);

		ClausulaOrderBy orderby = new ClausulaOrderBy();
		// The same where and order objects are passed to both queries below, so any filter added
		// to them applies to both.
		ClausulaWhere where = new ClausulaWhere();

		TrCondicionDocumentoPermitidoDAO docDao = new TrCondicionDocumentoPermitidoDAO(conexion);
		TrCondicionDocumentoPermitido[] condicionesDoc =
			docDao.obtenerCondicionDocumentoPermitido(null, idDDP, null, null, where, orderby);

		TrCondicionBloquePermitidoDAO bloqDao = new TrCondicionBloquePermitidoDAO(conexion);
		TrCondicionBloquePermitido[] condicionesBloq =
			bloqDao.obtenerCondicionBloquePermitido(null, idDDP, null, where, orderby);

		Element eCondiciones = null;
		// Returns null only when both queries come back empty; if either list has rows the element
		// is built, and a null array on one side is skipped below.
		if((condicionesDoc == null || condicionesDoc.length == 0) &&
		   (condicionesBloq == null || condicionesBloq.length == 0))
		{
			log.info("Saliendo del método...", METODO);
			return eCondiciones;
		}

		eCondiciones = new Element("CONDICIONES_TAREA");
		// One counter runs over both loops, so block condition ids continue after document ones.
		// For example, 2 document and 3 block conditions give ids 1 and 2, then 3, 4 and 5.
		long idCondicion = 0;

		if(condicionesDoc != null)
		{
			for(int i = 0; i < condicionesDoc.length; i++)
			{
				idCondicion++;
				TrCondicionDocumentoPermitido condicion = condicionesDoc[i];

				Element eCondicion = new Element("CONDICION_TAREA");
				addAtributoXMLObligatorio(eCondicion, "id", Long.toString(idCondicion));
				addAtributoXMLObligatorio(eCondicion, "obligatoria", condicion.getOBLIGATORIA());
				addAtributoXMLObligatorio(eCondicion, "condicion_id", condicion.getCONDICION().getREFCONDICION());
				String faseId = condicion.getFASE().getREFFASE().toString();
				String docId = condicion.getTIPODOC().getREFTIPODOC().toString();
				String idTareaFase = buscarTareaFaseId(hTareasFase, faseId, docId);
				addAtributoXMLObligatorio(eCondicion, "tareafase_id", idTareaFase);
				addAtributoXML(eCondicion, "mensaje_ok", condicion.getMENSAJEOK());
				addAtributoXML(eCondicion, "mensaje_no_ok", condicion.getMENSAJENOOK());
				addAtributoXMLObligatorio(eCondicion, "comprobar", condicion.getCOMPROBAR());
				addAtributoXMLObligatorio(eCondicion, "mostrar_msj", condicion.getMOSTRARMSJ());
				addAtributoXMLObligatorio(eCondicion, "valida", condicion.getVALIDA());

				eCondiciones.addContent(eCondicion);
			}
		}

		if(condicionesBloq != null)
		{
			for(int i = 0; i < condicionesBloq.length; i++)
			{
				idCondicion++;
				TrCondicionBloquePermitido condicion = condicionesBloq[i];

				Element eCondicion = new Element("CONDICION_TAREA");
				addAtributoXMLObligatorio(eCondicion, "id", Long.toString(idCondicion));
				addAtributoXMLObligatorio(eCondicion, "obligatoria", condicion.getOBLIGATORIA());
				addAtributoXMLObligatorio(eCondicion, "condicion_id", condicion.getCONDICION().getREFCONDICION());
				String idTareaFase = buscarTareaFaseId(hTareasFase, condicion.getBLOQUEPER());
				addAtributoXMLObligatorio(eCondicion, "tareafase_id", idTareaFase);
				addAtributoXML(eCondicion, "mensaje_ok", condicion.getMENSAJEOK());
				addAtributoXML(eCondicion, "mensaje_no_ok", condicion.getMENSAJENOOK());
				addAtributoXMLObligatorio(eCondicion, "comprobar", condicion.getCOMPROBAR());
				addAtributoXMLObligatorio(eCondicion, "mostrar_msj", condicion.getMOSTRARMSJ());
				addAtributoXMLObligatorio(eCondicion, "valida", condicion.getVALIDA());

				eCondiciones.addContent(eCondicion);
			}
		}

		log.info("Saliendo del método...", METODO);

		return eCondiciones;
	}

	protected Element obtenerAccionesTramitacionBBDD(TpoPK idDDP, Hashtable hTareasFase)
		throws Exception
	{
		final String METODO = "obtenerAccionesTramitacionBBDD(TpoPK,Hashtable)";

		log.info("Entrando en el método...", METODO);

		// The container is always returned, even when neither part has content.
		Element eAcciones = new Element("ACCIONES_TRAMITACION");

		addElementoConHijosXML(eAcciones, obtenerAccionesTransicionBBDD(idDDP));
		addElementoConHijosXML(eAcciones, obtenerAccionesTareaBBDD(idDDP, hTareasFase));

		log.info("Saliendo del método...", METODO);

		return eAcciones;
	}

};
