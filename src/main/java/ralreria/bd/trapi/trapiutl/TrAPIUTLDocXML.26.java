package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorLogico;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrExtremoTransicionGr;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrRelacion;
import ralreria.bd.trapi.tpo.TrTipoActo;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionGr;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoGrDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrExtremoTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrNodoTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrRelacionDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionGrDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for loading procedure definitions from XML and deleting phase and procedure graphics.
 * Subclasses must set conexion and biblioteca before calling these methods, because both are used
 * without null checks.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

  /** Fichero de LOG de Ralreria. */
  protected Log log = new Log(this);

  /** Atributo de conexión a un motor relacional. */
  protected ConexionRalreria conexion;
  
  /** Atributo que permite acceder a la biblioteca de ralreria. */
  protected TrAPIUTLBiblioteca biblioteca;

  /**
   * Método que processa las etiquetas <TRANSICION> de un XML cargado previamente en JDOM
   * y almacena la información necesaria en una estructura determinada a partir de los parámetros
   * de entrada.
   *
   * @param list Lista de etiquetas procesadas por JDOM de tipo <TRANSICIONES>.
   *
   * @param listIdXmlTransitions Lista de el id de la transición y su correspondiente llave primaria.
   *
   * @param listIdXmlTiposActo Lista de el id de tipo de acto y su correspondiente llave primaria.
   *
   * @param trTiposActoList Lista de tipo de actos de transición.
   *
   * @param trTransitionsList Lista de transiciones válidos para dar de alta en la definición.
   *
   * @param listIdXmlPhase Lista de el id de fase y su correspondiente llave primaria.
   *
   * @param trPhaseList Lista de fases válidas.
   *
   * @param listIdXmlUserProfile Lista de el id de perfil de usuario y su correspondiente llave primaria.
   *
   * @param trUserProfileList Lista de perfiles de usuario válidos.
   *
   * @param idDefProcR Identificador del procedimiento.
   *
   * @throws TrException Excepción de Ralreria en caso de error.
   */
  protected void processTagTransicion(List list, ArrayList listIdXmlTransitions, ArrayList listIdXmlTiposActo, ArrayList trTiposActoList, ArrayList trTransitionsList, ArrayList listIdXmlPhase, ArrayList trPhaseList, ArrayList listIdXmlUserProfile, ArrayList trUserProfileList, TpoPK idDefProcR) throws TrException {

    final String METHOD_NAME = "processTagTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
    log.info("Into.", METHOD_NAME);

    // A null or empty tag list returns at once and leaves every output list untouched.
    if ((list == null) || (list.isEmpty())) {
      log.warn("No existen transiciones definidas en el procedimiento.", METHOD_NAME);
      return;
    }
    ListIterator iter = list.listIterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if (obj instanceof Element) {
        Element elemTransicion = (Element)obj;
        String max_ocurrencias = null;
        
        TrTransicion trTransicion = new TrTransicion();

        logSubTag("TRANSICIONES", elemTransicion, METHOD_NAME);

        if (elemTransicion.getName().equalsIgnoreCase("TRANSICION")) {

          List listaAttrTransicion = elemTransicion.getAttributes();
          ListIterator iterAttrTransicion = listaAttrTransicion.listIterator();
          while (iterAttrTransicion.hasNext()) {

            Attribute attrTransicion = (Attribute)iterAttrTransicion.next();

            logAttr(attrTransicion, METHOD_NAME);

            if (attrTransicion.getName().equalsIgnoreCase("id")) {
              // The id must be numeric, or BigDecimal throws NumberFormatException. Ids are added
              // only when the attribute is present, while trTransitionsList always gets one entry
              // per TRANSICION. So the two lists stay index-aligned only if every TRANSICION
              // carries exactly one id.
              TpoPK pkTransicion = new TpoPK(new BigDecimal(attrTransicion.getValue()));
              listIdXmlTransitions.add(pkTransicion);
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("etiqueta")) {
              trTransicion.setETIQUETA(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("descripcion")) {
              trTransicion.setDESCRIPCION(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("tipo")) {
              trTransicion.setTIPO(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("actoadm_id")) {
              log.debug("Antes de buscar el tipo de acto administrativo en la lista de procesados.", METHOD_NAME);
              // Tipos de acto must already be processed into listIdXmlTiposActo and
              // trTiposActoList. An actoadm_id that is not found there aborts the whole load with
              // a TrException.
              TrTipoActo tipoActo = (TrTipoActo) searchInList(attrTransicion, elemTransicion, listIdXmlTiposActo, trTiposActoList);
              if (tipoActo == null) {
                throw new TrException("El ID del tipos de acto administrativo indicado, no se ha encontrado en la lista de tipos de actos administrativos del XML.");
              }
              log.debug("Después de buscar el tipo de acto administrativo en la lista de procesados.", METHOD_NAME);

              trTransicion.setREFTIPOACTO(tipoActo.getREFTIPOACTO());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("desc_fecha")) {
              trTransicion.setDESCFECHA(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("orden")) {
              // orden must parse as an integer, or a NumberFormatException ends the load.
              trTransicion.setORDEN(new Integer(attrTransicion.getValue()));
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("valida")) {
              trTransicion.setVALIDA(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("informar")) {
              trTransicion.setINFORMAR(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("etiq_larga")) {
              trTransicion.setETIQLARGA(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("max_ocurrencias")) {
              // max_ocurrencias is not stored on the transition. It is kept as raw text and passed
              // to the child-tag processing below, and stays null when the attribute is absent.
              max_ocurrencias = attrTransicion.getValue();
              log.debug("Ok.", METHOD_NAME);
            }
          }// while
                    
	      // A missing descripcion defaults to "-", so no transition leaves here with a null
	      // description.
	      if(trTransicion!=null && trTransicion.getDESCRIPCION()==null)
	    	 trTransicion.setDESCRIPCION("-");
          if (trTransicion!=null && trTransicion.getTIPO()!=null)
          {
        	 if (trTransicion.getTIPO().equalsIgnoreCase("I") || trTransicion.getTIPO().equalsIgnoreCase("F"))
        		 trTransicion.setTIPO("N");
          }

          List listaElementosHijosTransicion = elemTransicion.getChildren();

          log.debug("Se procesarán sus etiquetas hijas.", METHOD_NAME);
          // Children are processed before the transition is added to trTransitionsList. If they
          // throw, this transition is never added.
          processTagsTransicionChildren(listaElementosHijosTransicion, trTransicion, listIdXmlPhase, trPhaseList, listIdXmlUserProfile, trUserProfileList, idDefProcR, max_ocurrencias);
          trTransitionsList.add(trTransicion);
          log.debug("Etiquetas hijas procesadas correctamente.", METHOD_NAME);

        } else {
          // Elements other than TRANSICION are only logged and skipped. They do not stop the load.
          logIncorrectTag("FASE_ID", elemTransicion, METHOD_NAME);
        }

      } else {
        logIncorrectTag("FASE_ID", obj, METHOD_NAME);
      }

    }// while
  }

  /**
   * Este método permite borrar la información gráfica de un procedimiento.
   *
   * @param idDefProcedimiento Identificador del procedimiento.
   *
   * @throws TrException Excepción de Ralreria.
   */
  protected void borrarProcedimientoGr(TpoPK idDefProcedimiento) throws TrException {

    final String METHOD_NAME = "borrarProcedimientoGr(TpoPK)";
    log.info("Into.", METHOD_NAME);

    TrDefProcedimientoGrDAO daoDefProcGr = new TrDefProcedimientoGrDAO(conexion);
    ClausulaWhere where;
    TrDefProcedimientoGr[] listaDefProcGrBBDD;

    //Prmero comprobar si existe información a eliminar
    log.debug("Antes de comprobar si existe información gráfica del procedimiento", METHOD_NAME);
    where = new ClausulaWhere();
    where.addExpresion(TrDefProcedimientoGr.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDefProcedimiento.toString());

    // One graphic definition per row found for the procedure. When none is found, the loop below
    // does nothing.
    listaDefProcGrBBDD = daoDefProcGr.obtenerDefProcedimientoGr(null, where, new ClausulaOrderBy());
    log.debug("Después de comprobar si existe información gráfica del procedimiento", METHOD_NAME);

    //Si hay información gráfica del procedimiento, se borra
    for (int i = 0; ((listaDefProcGrBBDD != null) && (i < listaDefProcGrBBDD.length)); i++) {

      log.debug("Existe información gráfica y procedemos a borrarla.", METHOD_NAME);
      //Primero los nodos, segundo las transiciones, tercero los extremos de transición, cuarto las metafases, quinto el procedimiento

      //Nodos de transición grafica
      log.debug("Antes de eliminar el gráfico de nodo de transición.", METHOD_NAME);
      // Deletion follows the order listed above: nodes, graphic transitions, extremes, metaphases,
      // and the procedure graphic last. Each of the first four calls is keyed by the graphic
      // definition id.
      biblioteca.eliminarNodoTransicionGr(listaDefProcGrBBDD[i].getREFDEFPROCGR());

      //Transicion
      log.debug("Antes de eliminar el gráfico de transición.", METHOD_NAME);
      biblioteca.eliminarTransicionGr(listaDefProcGrBBDD[i].getREFDEFPROCGR());

      //Extremos de transicion del procedimiento
      log.debug("Antes de eliminar el extremo gráfico de transición del procedimiento.", METHOD_NAME);
      biblioteca.eliminarExtremoTransicionGr(listaDefProcGrBBDD[i].getREFDEFPROCGR());

      //Metafases del procedimiento
      log.debug("Antes de eliminar el gráfico de metafase del procedimiento.", METHOD_NAME);
      biblioteca.eliminarMetafaseGr(listaDefProcGrBBDD[i].getREFDEFPROCGR());

      //Procedimiento
      log.debug("Antes de eliminar el gráfico de procedimiento.", METHOD_NAME);
      // This delete is keyed by the procedure id rather than the graphic definition id, and it
      // runs once per row found.
      biblioteca.eliminarDefProcedimientoGr(idDefProcedimiento);
    }

    log.debug("Ok.", METHOD_NAME);
  }
  
  /**
   * Método que elimina, junto con su representación gráfica, las fases del conjunto que no tienen
   * transiciones, expedientes, documentos, bloques ni relaciones asociados, y después comprueba
   * las metafases de las que se ha borrado alguna fase.
   *
   * @param idDefProcedimiento PK del procedimiento padre de la fase.
   *
   * @param cjtoFases Conjunto de fases a eliminar.
   *
   * @throws TrException Excepción de Ralreria en caso de error.
   */
  protected void deleteFases(TpoPK idDefProcedimiento, Set cjtoFases) throws TrException {

    final String METHOD_NAME = "deleteFases(TpoPk, Set)";
    log.info("Into.", METHOD_NAME);

    log.debug(String.valueOf(cjtoFases), METHOD_NAME);

    // Holds the metafase keys of the phases actually deleted. Repeated keys collapse, so each
    // metafase is checked once.
    Set cjtoMetafases = new HashSet();
    
    TrTransicionDAO trTransicionDAO = new TrTransicionDAO(this.conexion);
    TrDocumentoPermitidoDAO trDocPerDAO = new TrDocumentoPermitidoDAO(this.conexion);
    TrBloquePermitidoDAO trBloPerDAO = new TrBloquePermitidoDAO(this.conexion);
      
    TrTransicionGrDAO trTransicionGrDAO = new TrTransicionGrDAO(this.conexion);
    TrNodoTransicionGrDAO trNodoTransicionGrDAO = new TrNodoTransicionGrDAO(this.conexion);
    
    // With a null or empty set nothing is deleted, but deleteMetafases is still called below with
    // an empty set.
    if ((cjtoFases != null) && (!cjtoFases.isEmpty())) {
      TpoPK idFase;
      Iterator iter = cjtoFases.iterator();
      
      TrFaseDAO trFaseDAO = new TrFaseDAO(this.conexion);
      
      while (iter.hasNext()) {
        // Set elements must be BigDecimal, or the cast throws ClassCastException.
        idFase = new TpoPK((BigDecimal)iter.next());
           
        logObject(idFase, METHOD_NAME);
           
        // OR matches any transition that starts or ends in this phase. Either one keeps the phase.
        ClausulaWhere whereCriterios = new ClausulaWhere(OperadorLogico.OR);
        whereCriterios.addExpresion(TrTransicion.CAMPO_REFFASEINI,
                                    OperadorWhere.OP_IGUAL,
                                    idFase.toString());
        whereCriterios.addExpresion(TrTransicion.CAMPO_REFFASEFIN,
                                    OperadorWhere.OP_IGUAL,
                                    idFase.toString());
               
        TrTransicion[] trTransicionBBDD = trTransicionDAO.obtenerTransicion(null,
                                                                            whereCriterios,
                                                                            new ClausulaOrderBy());
               
        boolean error = false;
               
        //Primro vamos a  comprobar que la fase no tiene transciones
        if ((trTransicionBBDD == null) || (trTransicionBBDD.length == 0)) {
          log.debug("LA FASE NO ESTA ASIGNADA A NINGUNA TRANSICION.", METHOD_NAME);
        } else {
          // Each failed check skips the phase with continue and raises no error. A phase still in
          // use is silently kept.
          continue;
        }
               
        //Ahora vamos a comprobar que no existen expedientes en fase
        if (!biblioteca.existenExpedientesEnFase(idFase)) {
          log.debug("NI A EXPEDIENTES EN FASE.", METHOD_NAME);
        } else {
        //NO PODEMOS BORRAR ESTA FASE PORQUE EXISTEN EXPEDIENTES EN ELLA.
          continue;
        }
               
        ClausulaWhere whereCriteriosDocPer = new ClausulaWhere();
        whereCriteriosDocPer.addExpresion(TrDocumentoPermitido.CAMPO_REFFASE,
                                          OperadorWhere.OP_IGUAL,
                                          idFase.toString());
               
        TrDocumentoPermitido[] trDocPerBBDD = trDocPerDAO.obtenerDocumentoPermitido(null,
                                                                                    whereCriteriosDocPer,
                                                                                    new ClausulaOrderBy());
               
        if ((trDocPerBBDD == null) || (trDocPerBBDD.length == 0)) {
          log.debug("NI A DOCUMENTOS PERMITIDOS.", METHOD_NAME);
        } else {
          continue;
        }
               
        ClausulaWhere whereCriteriosBloPer = new ClausulaWhere();
        whereCriteriosBloPer.addExpresion(TrBloquePermitido.CAMPO_REFFASE,
                                          OperadorWhere.OP_IGUAL,
                                          idFase.toString());
               
        TrBloquePermitido[] trBloPerBBDD = trBloPerDAO.obtenerBloquePermitido(null,
                                                                              whereCriteriosBloPer,
                                                                              new ClausulaOrderBy());
               
        // Any permitted block in the phase keeps it.
        if ((trBloPerBBDD != null) && (trBloPerBBDD.length != 0)) {
          continue;
        }
        
        //COMPROBAR QUE NO TIENE RELACIONES
        TrRelacionDAO trRelacionDAO = new TrRelacionDAO(this.conexion);
        
        whereCriterios = new ClausulaWhere();
        whereCriterios.addExpresion(TrRelacion.CAMPO_REFFASEA, OperadorWhere.OP_IGUAL, idFase.toString());
        whereCriterios.addExpresion(TrRelacion.CAMPO_REFFASEB, OperadorWhere.OP_IGUAL, idFase.toString());

        TrRelacion[] trRelacionesBBDD = trRelacionDAO.obtenerRelacion(null, whereCriterios, new ClausulaOrderBy());
        
        // Any relation returned for the phase keeps it.
        if (trRelacionesBBDD != null && trRelacionesBBDD.length != 0) {
          continue;
        }
        
        //ELIMINAR GRAFICOS EN FASE
        TrExtremoTransicionGrDAO trExtremoTransicionGrDAO = new TrExtremoTransicionGrDAO(this.conexion);
        
        whereCriterios = new ClausulaWhere();
        whereCriterios.addExpresion(TrExtremoTransicionGr.CAMPO_REFFASE,
                                    OperadorWhere.OP_IGUAL,
                                    idFase.toString());
        
        TrExtremoTransicionGr[] trExtremoTransicionGrBBDD = trExtremoTransicionGrDAO.obtenerExtremoTransicionGr(null, whereCriterios, new ClausulaOrderBy());
        
        // Graphic extremes attached to this phase are removed, including the graphic transitions
        // that start from each one.
        for (int j = 0; ((trExtremoTransicionGrBBDD != null) && (j < trExtremoTransicionGrBBDD.length)); j++) {
          //Antes de borrar el extremo de transición grafico hay que borrar los nodos de transicion gráfica
        
          //ELIMINAR NODOS DE TRANSICION GRAFICA Y TRANSICIONES GRAFICAS
          whereCriterios = new ClausulaWhere(OperadorLogico.OR);
          whereCriterios.addExpresion(TrTransicionGr.CAMPO_REFEXTGRINI,
                                      OperadorWhere.OP_IGUAL,
                                      trExtremoTransicionGrBBDD[j].getREFEXTREMOGR().toString());
        
          TrTransicionGr[] trTransicionGrBBDD = trTransicionGrDAO.obtenerTransicionGr(null, whereCriterios, new ClausulaOrderBy());
        
          for (int k = 0; ((trTransicionGrBBDD != null) && (k < trTransicionGrBBDD.length)); k++) {
            log.debug("Antes de eliminar el nodo de transición grafico.", METHOD_NAME);
            // Nodes of a graphic transition are deleted before the transition itself, following
            // the rule stated above that nodes go first.
            trNodoTransicionGrDAO.eliminarNodosTransicionGr(trTransicionGrBBDD[k].getREFTRANSGR());
            log.debug("Después de eliminar el nodo de transición grafico.", METHOD_NAME);
          
            trTransicionGrDAO.eliminarTransicionGr(trTransicionGrBBDD[k].getREFTRANSGR());
            log.debug("Después de eliminar la transición gráfica.", METHOD_NAME);
          }
        
          log.debug("Vamos a borrar la representación gráfica de fase.", METHOD_NAME);
          // Keyed by phase id, so this runs once for each extreme found, not once per extreme id.
          biblioteca.borrarExtremoGraficoEnFase(idFase);
          log.debug("Después de borrar la representación gráfica de fase.", METHOD_NAME);
        }
        
        
        
        //ELIMINARLOS
        log.debug("Vamos a borrar las relaciones en fase.", METHOD_NAME);
        biblioteca.borrarRelacionesEnFase(idFase);
        
        log.debug(new StringBuffer("Vamos a eliminar la fase: ").append(idFase).toString(), METHOD_NAME);
       
        // The phase is read before it is deleted because its metafase key is needed after the row
        // is gone. trFase[0] assumes the phase exists.
        TrFase[] trFase = trFaseDAO.obtenerFase(idFase, new ClausulaWhere(), new ClausulaOrderBy());

        trFaseDAO.eliminarFase(idFase);
        log.debug("Después de eliminar la fase.", METHOD_NAME);

        // Only phases that reach this point add their metafase key to the set.
        cjtoMetafases.add(trFase[0].getMETAFASE().getREFMETAFASE().getPkVal());
      }
    } else {
      log.debug("El cjto. de fases a tratar es nulo.", METHOD_NAME);
    }

    log.debug(new StringBuffer("Lista de metafases: ").append(cjtoMetafases).toString(), METHOD_NAME);

    log.debug("Comprobamos si podemos eliminar la/s metafase/s de las que hemos borrado alguna fase, por si hubieran quedado sin fase alguna.",
		      METHOD_NAME);
    // Runs even when no phase was deleted. It receives only the metafases that lost a phase here.
    deleteMetafases(cjtoMetafases);
    log.debug("Terminado el tratamiento de metafases.borrarMetafaseGrEnMetafase", METHOD_NAME);
  }
}
