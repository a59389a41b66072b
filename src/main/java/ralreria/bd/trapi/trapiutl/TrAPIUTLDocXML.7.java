package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Hashtable;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitidoDefProc;
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoDefProc;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicionPerfil;
import ralreria.bd.trapi.tpo.dao.TrBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionPerfilDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * This is the base class that builds JDOM elements from the database for the system in trSistema.
 * conexion and trSistema must be set before any method is called, because every query filters on
 * the system key.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

  /** Log */
  protected Log log = new Log(this);

  
  /** Conexion */
  protected ConexionRalreria conexion;  
  /** Sistema al que pertenecen los datos consultados */
   protected TrSistema trSistema = null;

  /**
   * Obtiene las metafases del sistema, asociadas a una definición de
   * procedimiento si se indica
   * 
   * @param idDDP
   *          Identificador de la DDP de la que tenemos que buscar las metafases
   * @return Objeto de la clase Element con las metafases
   * @throws Exception
   *           Cualquier excepción relacionada con la obtención de los datos
   */
  protected Element obtenerMetafasesBBDD(TpoPK idDDP) throws Exception {
    final String METODO = "obtenerMetafasesBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    // Contruímos la cláusula WHERE de la sentencia SQL
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrMetafase.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL,
        trSistema.getREFSTMA().getPkVal().toString());    

    TrMetafaseDAO dao = new TrMetafaseDAO(conexion);
    TrMetafase[] metafases = null;
    // A missing DDP, or one with a null key value, means every metafase of the system is listed,
    // with no order clause passed. Otherwise the query is also restricted to the DDP.
    if (idDDP == null || idDDP.getPkVal() == null) {
      metafases = dao.obtenerMetafase(null, where, null);
    }
    else {
      metafases = dao.obtenerMetafase(null, idDDP, where,
          new ClausulaOrderBy());
    }

    Element eMetafases = null;
    // With no rows the method returns null rather than an empty METAFASES element.
    if (metafases != null && metafases.length != 0) {
      eMetafases = new Element("METAFASES");
      for (int i=0; i<metafases.length;i++) {
        TrMetafase metafase = metafases[i];
        Element eMetafase = new Element("METAFASE");

        addAtributoXMLObligatorio(eMetafase,"id",metafase.getREFMETAFASE());
        addAtributoXMLObligatorio(eMetafase, "nombre",metafase.getNOMBRE());
        addAtributoXMLObligatorio(eMetafase, "descripcion",metafase.getDESCRIPCION());
        addAtributoXML(eMetafase, "orden", metafase.getORDEN());
        addAtributoXML(eMetafase, "informar", metafase.getINFORMAR());

        // Añadimos los hijos de la metafase
        addElementoConHijosXML(eMetafase, obtenerFasesBBDD(metafase.getREFMETAFASE(), idDDP));
        eMetafases.addContent(eMetafase);
      }
    }
    
    log.info("Saliendo del método...", METODO);
    return eMetafases;
  }

  /**
   * Obtiene las fases de una metafase, asociadas a una definición de
   * procedimiento si se indica
   * 
   * @param idMetafase
   *          Identificador de la metafase a la que está asociado un conjunto de fases que se quiere obtener
   * @param idDDP
   *          Identificador de la DDP de la que tenemos que buscar las fases
   * @return Objeto de la clase Element con las fases
   * @throws Exception
   *           Cualquier excepción relacionada con la obtención de los datos
   */
  protected Element obtenerFasesBBDD(TpoPK idMetafase, TpoPK idDDP)
      throws Exception {
    final String METODO = "obtenerFasesBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    // Contruímos la cláusula WHERE de la sentencia SQL
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrFase.CAMPO_REFMETAFASE, OperadorWhere.OP_IGUAL, idMetafase.toString());    
    where.addExpresion(TrFase.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());
    
    TrFaseDAO dao = new TrFaseDAO(conexion);
    TrFase[] fases = null;
    // The same rule as for metafases applies, so the phases listed under each metafase follow the
    // same DDP filter.
    if (idDDP == null || idDDP.getPkVal() == null) {
      fases = dao.obtenerFase(null, where, null);
    }
    else {
      fases = dao.obtenerFase(null, idDDP, where, new ClausulaOrderBy());
    }
    Element eFases = null;
    if (fases != null && fases.length > 0) {
      eFases = new Element("FASES");
      for (int i = 0; i < fases.length; i++) {
        TrFase fase = fases[i];
        Element eFase = new Element("FASE");

        addAtributoXMLObligatorio(eFase, "id", fase.getREFFASE());
        addAtributoXMLObligatorio(eFase, "nombre",fase.getNOMBRE());
        addAtributoXMLObligatorio(eFase, "descripcion", fase.getDESCRIPCION());
        addAtributoXML(eFase, "orden",fase.getORDEN());
        // A phase with no DEFPROC throws NullPointerException, which is swallowed. The
        // defproc_r_id attribute and the debug line are then skipped.
        try {
          addAtributoXML(eFase, "defproc_r_id", fase.getDEFPROC().getREFDEFPROC());
          log.debug((new StringBuffer("la fase ")).append(eFase.getAttribute("id")).append(" apunta al proc. reut. ").append(eFase.getAttribute("defproc_r_id")).toString());
        }
        catch (NullPointerException npe) {
        }
        addAtributoXML(eFase, "informar",fase.getINFORMAR());
        addAtributoXML(eFase, "texto_aux", fase.getTEXTOAUXILIAR());

        eFases.addContent(eFase);
      }
    }
    
    log.info("Saliendo del método...", METODO);
    return eFases;
  }

  /**
   * Obtiene las transiciones de estado asociadas a una definición de
   * procedimiento
   * 
   * @param idDDP
   *          Identificador de la definición de procedimiento para la que queremos las transiciones
   * @return Objeto de la clase Element con las transiciones
   * @throws Exception
   */
  protected Element obtenerTransicionesBBDD(TpoPK idDDP) throws Exception {
    final String METODO = "obtenerTransicionesBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IS_NULL);

    TrTransicionDefProcedimientoDAO dao = new TrTransicionDefProcedimientoDAO(conexion);
    TrTransicionDefProcedimiento[] transiciones = dao.obtenerTransicionDefProcedimiento(null, idDDP, where, new ClausulaOrderBy());

    Element eTransiciones = null;
    if (transiciones != null && transiciones.length != 0) {

      eTransiciones = new Element("TRANSICIONES");

      for (int i = 0; i < transiciones.length; i++) {

        TrTransicionDefProcedimiento transicionDDP = transiciones[i];
        TrTransicion transicion = transicionDDP.getTRANSICION();


        Element eTransicion = new Element("TRANSICION");

        addAtributoXMLObligatorio(eTransicion, "id", transicion.getREFTRANSICION());
        addAtributoXMLObligatorio(eTransicion, "etiqueta",transicion.getETIQUETA());
        addAtributoXMLObligatorio(eTransicion, "descripcion", transicion.getDESCRIPCION());

        // The phase ids are taken as raw key values. A null here decides both the type remapping
        // and whether FASE_INI or FASES_FIN is written.
        BigDecimal faseIniId = (transicion.getFASEINI() != null) ? transicion.getFASEINI().getREFFASE().getPkVal() : null;
        BigDecimal faseFinId = (transicion.getFASEFIN() != null) ? transicion.getFASEFIN().getREFFASE().getPkVal() : null;
        String tipo = transicion.getTIPO();

        // Una transición normal sin fase inicial es inicial y sin fase final es final
        if (faseIniId == null) {
          if (tipo != null)
            tipo = (tipo.equals("N"))?"I":tipo;
        }
        else if (faseFinId == null) {
          if (tipo != null)
            tipo = (tipo.equals("N"))?"F":tipo;
        }

          addAtributoXMLObligatorio(eTransicion, "tipo", tipo);
          // A transition with no act type is handled the same way: the NullPointerException is
          // caught and actoadm_id is left out.
          try {
              addAtributoXML(eTransicion, "actoadm_id", transicion.getTIPOACTO().getREFTIPOACTO());
          }
          catch (NullPointerException e) {
              log.debug(new StringBuffer("actoadm_id de la iteración ").append(i).append(" viene nulo").toString(), METODO);
          }


        addAtributoXML(eTransicion, "desc_fecha", transicion.getDESCFECHA());
        addAtributoXML(eTransicion, "orden", transicion.getORDEN());
        addAtributoXMLObligatorio(eTransicion, "valida", transicion.getVALIDA());
        addAtributoXML(eTransicion, "informar", transicion.getINFORMAR());
        addAtributoXML(eTransicion, "etiq_larga", transicion.getETIQLARGA());
        // The maximum number of occurrences comes from the link between the transition and the
        // DDP, not from the transition itself.
        addAtributoXML(eTransicion, "max_ocurrencias", transicionDDP.getNUMMAX());
        if (faseIniId != null) {
          Element eFaseIni = new Element("FASE_INI");
          Element eFaseId = new Element("FASE_ID");
          addAtributoXMLObligatorio(eFaseId, "id", faseIniId);
          eFaseIni.addContent(eFaseId);
          addElementoConHijosXML(eTransicion, eFaseIni);
        }
        if (faseFinId!=null) {
          Element eFaseFin = new Element("FASES_FIN");
          Element eFaseId = new Element("FASE_ID");
          addAtributoXMLObligatorio(eFaseId, "id", faseFinId);
          eFaseFin.addContent(eFaseId);
          addElementoConHijosXML(eTransicion, eFaseFin);
        }

        // The check uses the raw type from the transition, not the remapped tipo, and trims and
        // upper-cases it, so "d " also matches. Each child transition linked to this one through
        // REFTRANXTRAN adds its final phase to a single FASES_FIN element. If the transition also
        // has its own final phase, it ends up with two FASES_FIN children.
        if (transicion.getTIPO().trim().toUpperCase().equals("D")) {
          ClausulaWhere tranWhere = new ClausulaWhere();
          tranWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IGUAL, transicion.getREFTRANSICION().getPkVal().toString());

          TrTransicionDefProcedimientoDAO tranDao = new TrTransicionDefProcedimientoDAO(conexion);
          TrTransicionDefProcedimiento[] transicionesHijas = tranDao.obtenerTransicionDefProcedimiento(null, idDDP, tranWhere, new ClausulaOrderBy());

          log.debug((new StringBuffer("transicionesHijas.length: ")).append(transicionesHijas.length).toString(), METODO);

          Element eFaseFin = new Element("FASES_FIN");
          for (int j = 0; j < transicionesHijas.length; j++) {
            TrTransicion transicionHija = transicionesHijas[j].getTRANSICION();
            Element eFaseId = new Element("FASE_ID");
            addAtributoXMLObligatorio(eFaseId, "id", transicionHija.getFASEFIN().getREFFASE());
            eFaseFin.addContent(eFaseId);
          }
          addElementoConHijosXML(eTransicion, eFaseFin);
        }

        // Añadimos los permisos de tramitación de la transición
        addElementoConHijosXML(eTransicion,obtenerPermisosTramitacionTranBBDD(idDDP, transicion.getREFTRANSICION()));
        eTransiciones.addContent(eTransicion);
      }
    }
    log.info("Saliendo del método...", METODO);
    return eTransiciones;
  }
  
  /**
   * Obtiene los permisos de tramitación asociados una transición
   *
   * @param idDDP
   *          Identificador de la definición de procedimiento
   * @param idTran
   *          Identificador de la transición para la que queremos obtener los permisos
   * @return Objeto de la clase Element con los permisos, o null si no hay
   * @throws Exception
   */
  protected Element obtenerPermisosTramitacionTranBBDD(TpoPK idDDP, TpoPK idTran) throws Exception {
    final String METODO = "obtenerPermisosTramitacionBBDD(TpoPK,TpoPk)";
    log.info("Entrando en el método...", METODO);
    TrTransicionPerfilDAO dao = new TrTransicionPerfilDAO(conexion);
    TrTransicionPerfil[] permisos = dao.obtenerTransicionPerfil(idDDP, idTran, null, new ClausulaWhere(), new ClausulaOrderBy());

    Element ePermisos = null;
    // With no profiles the method returns null instead of an empty PERMISOS_TRAMITACION element.
    if (permisos != null && permisos.length != 0) {
      ePermisos = new Element("PERMISOS_TRAMITACION");
      
      for (int i = 0; i < permisos.length; i++) {
        TrTransicionPerfil perfil = permisos[i];
        Element ePerfil = new Element("PERFIL_TRANSICION");

        addAtributoXMLObligatorio(ePerfil, "perfil_id", perfil.getREFPERFILUSU());
        addAtributoXMLObligatorio(ePerfil, "permiso", perfil.getPERMISO());
        ePermisos.addContent(ePerfil);
      }
    }
    log.info("Saliendo del método...", METODO);
    return ePermisos;
  }
  
  /**
   * Obtiene las tareas de fase asociadas a una definición de procedimiento.
   * Actualiza hTareasFase, que es un hashtable que actalia (fase,tarea)->tareaFase
   * siendo tarea el identificador del tipo de documento o bloqueFin
   *
   * @param idDDP
   *          Identificador de la DDP
   * @param tareas
   *          Objeto que contiene todas las tareas.
   * @param hTareasFase
   *          Hastable(fase, tarea) -> tareaFase
   *          tarea es el identificador de tipo de documento o bloque fin
   * @return Objeto de la clase Element con las tareas
   * @throws Exception
   *           Cualquier excepción relacionada con la obtención de los datos
   */

  protected Element obtenerTareasFaseBBDD(TpoPK idDDP, Element tareas, Hashtable hTareasFase) throws Exception {
    final String METODO = "obtenerTareasFaseBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    // Obtenemos las tareas relacionadas con la DDP
    // TAREAS DE DOCUMENTO
    TrDocumentoPermitidoDefProcDAO docDao = new TrDocumentoPermitidoDefProcDAO(conexion);
    TrDocumentoPermitidoDefProc[] documentos = docDao.obtenerDocumentoPermitidoDefProc(null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());

    // TAREAS DE BLOQUE
    TrBloquePermitidoDefProcDAO blqDao = new TrBloquePermitidoDefProcDAO(conexion);
    TrBloquePermitidoDefProc[] bloques = blqDao.obtenerBloquePermitidoDefProc(null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());

    // Creamos el XML
    Element eTareas = null;
    // The container is created if either list has rows. The method returns null only when both
    // lists are empty or null.
    if ((documentos != null && documentos.length != 0) ||
        (bloques != null && bloques.length != 0)) {
      eTareas = new Element("TAREAS_FASE");

      // One counter is shared by documents and blocks and is incremented before use, so ids start
      // at 1. With 3 documents and 2 blocks, the documents get 1 to 3 and the blocks get 4 and 5.
      // The ids are unique only within one call.
      long idTareaFase = 0;

      if (documentos != null) {
        log.debug("Zona de documentos", METODO);
        for (int i = 0; i < documentos.length; i++) {
          idTareaFase++;
          TrDocumentoPermitido documento = documentos[i].getDOCPER();
          ClausulaWhere where = new ClausulaWhere();
          where.addExpresion(TrTipoDocumento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());                    
          TrTipoDocumentoDAO dao = new TrTipoDocumentoDAO(conexion);
          TrTipoDocumento[] aTipoDoc = dao.obtenerTipoDocumento(documento.getTIPODOC().getREFTIPODOC(),  where , new ClausulaOrderBy());

          TrTipoDocumento tipoDoc = null;

          // This throws when the document type does not belong to the system, which aborts the
          // whole method. Entries already put into hTareasFase during earlier iterations stay
          // there.
          if(!(aTipoDoc != null && aTipoDoc.length > 0)) {
        	  throw new TrException((new StringBuffer("El tipo de documento con identificador ").append(documento.getTIPODOC().getREFTIPODOC()).append(" no pertenece al sistema con identificador ").append(trSistema.getREFSTMA()).toString()));
          }
          else
        	  tipoDoc = aTipoDoc[0];
          
          Element eTarea = new Element("TAREA_FASE");
          addAtributoXMLObligatorio(eTarea, "id", Long.toString(idTareaFase));
          addAtributoXMLObligatorio(eTarea, "etiqueta",documento.getETIQUETA());
          addAtributoXMLObligatorio(eTarea, "descripcion", documento.getDESCRIPCION());
          addAtributoXMLObligatorio(eTarea, "obligatoria", documento.getOBLIGATORIO());

          String faseId = documento.getFASE().getREFFASE().getPkVal().toString();
          String idTarea = buscarTareaId(tareas, tipoDoc);
          addAtributoXMLObligatorio(eTarea, "tarea_id", idTarea);
          addAtributoXMLObligatorio(eTarea, "fase_id", faseId);
          addAtributoXMLObligatorio(eTarea, "valida", documento.getVALIDO());
          addAtributoXML(eTarea, "orden", documento.getORDEN());

          // añadimos la relación (fase,tarea) que nos va a servir para mapear luego en las transiciones de tareas
          String docId = documento.getTIPODOC().getREFTIPODOC().getPkVal().toString();

          // The key is "f" + phase id + "d" + document type id, so phase 12 with type 7 gives
          // "f12d7" and maps to the tarea-fase id as a string. Blocks use "b" instead, so a
          // document and a block with the same id in the same phase do not collide. A repeated
          // (phase, type) pair overwrites the earlier entry.
          hTareasFase.put((new StringBuffer("f")).append(faseId).append("d").append(docId).toString(),Long.toString(idTareaFase));

          addAtributoXML(eTarea, "informar", documento.getINFORMAR());
          addAtributoXML(eTarea, "etiq_larga", documento.getETIQLARGA());

          // Añadimos los permisos de tramitación de la tarea
          addElementoConHijosXML(eTarea,obtenerPermisosTramitacionDocBBDD(documentos[i]));
          eTareas.addContent(eTarea);
        }
      }

      if (bloques != null) {

        log.debug("Zona de bloques", METODO);
        for (int i = 0; i < bloques.length; i++) {
          idTareaFase++;
          TrBloquePermitido bloque = bloques[i].getBLOQUEPER();

          ClausulaWhere where = new ClausulaWhere();
          where.addExpresion(TrBloque.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());

          TrBloqueDAO dao = new TrBloqueDAO(conexion);
          TrBloque bloqueFin = null;
          TrBloque[] aBloque = dao.obtenerBloque(bloque.getBLOQUEFIN().getREFBLOQUE(), where, new ClausulaOrderBy());

              
          // The final block is mandatory. If it is missing from the current system, the method
          // aborts.
          if(aBloque != null && aBloque.length > 0)
        	  bloqueFin = aBloque[0];
          else
        	  throw new TrException((new StringBuffer("El bloque con identificador ").append(bloque.getBLOQUEFIN().getREFBLOQUE()).append(" no pertenece al sistema con identificador ").append(trSistema.getREFSTMA()).toString()));

          TrBloque bloqueIni = null;
          // The initial block is optional and is looked up only when its id is present. If it is
          // absent, bloqueIni stays null and that null is what gets passed to buscarTareaId
          // further down.
          if(bloque.getBLOQUEINI() != null && bloque.getBLOQUEINI().getREFBLOQUE() != null && bloque.getBLOQUEINI().getREFBLOQUE().getPkVal() != null) {
          	  // The same WHERE clause is reused, so the initial block must also belong to the
          	  // current system or a TrException is thrown.
          	  aBloque = dao.obtenerBloque(bloque.getBLOQUEINI().getREFBLOQUE(), where, new ClausulaOrderBy());
	          if(aBloque != null && aBloque.length > 0)
	        	  bloqueIni = aBloque[0];
	          else
	        	  throw new TrException((new StringBuffer("El bloque con identificador ").append(bloque.getBLOQUEINI().getREFBLOQUE()).append(" no pertenece al sistema con identificador ").append(trSistema.getREFSTMA()).toString()));
          }          

          Element eTarea = new Element("TAREA_FASE");
          addAtributoXMLObligatorio(eTarea, "id", Long.toString(idTareaFase));
          addAtributoXMLObligatorio(eTarea, "etiqueta", bloque.getETIQUETA());
          addAtributoXMLObligatorio(eTarea, "descripcion",bloque.getDESCRIPCION());
          addAtributoXMLObligatorio(eTarea, "obligatoria",bloque.getOBLIGATORIO());

          String faseId = bloque.getFASE().getREFFASE().toString();
          String idTarea = buscarTareaId(tareas, bloqueFin);
          addAtributoXMLObligatorio(eTarea, "tarea_id", idTarea);
          addAtributoXMLObligatorio(eTarea, "fase_id", faseId);
          addAtributoXML(eTarea, "orden", bloque.getORDEN());

          // añadimos la relación (fase,tarea) que nos va a servir para mapear luego en las transiciones de tareas
          String bloqId = bloqueFin.getREFBLOQUE().toString();
          // This is the block counterpart of the document key: "f" + phase id + "b" + final block
          // id. For example, phase 12 with block 3 gives "f12b3".
          hTareasFase.put((new StringBuffer("f")).append(faseId).append("b").append(bloqId).toString(),Long.toString(idTareaFase));

          addAtributoXMLObligatorio(eTarea, "valida",bloque.getVALIDO());
          addAtributoXML(eTarea, "informar", bloque.getINFORMAR());
          addAtributoXML(eTarea, "etiq_larga", bloque.getETIQLARGA());
          idTarea = buscarTareaId(tareas,bloqueIni);
          addAtributoXML(eTarea, "tarea_llamante_id",idTarea);

          // Añadimos los permisos de tramitación de la tarea
          addElementoConHijosXML(eTarea,obtenerPermisosTramitacionBloqBBDD(bloques[i]));
          eTareas.addContent(eTarea);
        }
      }
    }
    log.info("Saliendo del método...", METODO);
    return eTareas;       
  }


}
