package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitidoDefProc;
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoDefProc;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDefProcDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for reading the XML of a procedure definition into the database. Subclasses supply the
 * connection and set update before calling the processTag methods.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

    /** objeto log */
    protected Log log = new Log(this);

    /** Indicador de actualizacion de evolucion. true: actualizacion false: alta*/
    protected boolean update = false;
  /**
   * Referencia a conexión.
   */
  protected ConexionRalreria conexion;

  /**
     * 
     * Procesa las tags TAREA_FASE, insertando los diferentes tipos de tareas en la base de datos.
     * 
     * @param listTags.- lista con las tags TAREA_FASE
     * @param listIdXmlTaskPhase.- array donde se guardan los identificadores xml de cada tarea fase
     * @param trTaskPhaseList.- array donde se guardan los datos de cada tarea fase procesada
     * @param listIdXmlTask.- array con los identificadores xml que tenga cada tarea
     * @param trTaskList.- array con las tareas recuperadas de BDDD
     * @param listIdXmlPhase.- array con los identificadores xml que tenga cada fase
     * @param trPhaseList.- array con las fases recuperadas de BDDD
     * @param listIdXmlUserProfile.- array con los identificadores xml que tenga cada perfil de usuario
     * @param trUserProfileList.- array con los perfiles de usuario recuperados de BDDD
     * @param idDefProcR.- identificador de la definicion de procedimiento
     * 
     * @throws TrException.- con el error producido durante el proceso.
     */
  protected void processTagTareaFase(List listTags, ArrayList listIdXmlTaskPhase,
                                     ArrayList trTaskPhaseList, ArrayList listIdXmlTask,
                                     ArrayList trTaskList, ArrayList listIdXmlPhase, ArrayList trPhaseList,
                                     ArrayList listIdXmlUserProfile,
                                     ArrayList trUserProfileList, TpoPK idDefProcR) throws TrException {

    final String METHOD_NAME = "processTagTareaFase(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
    log.info("Into.", METHOD_NAME);
    // A null or empty list only logs a warning. Only null returns early; an empty list simply
    // skips the loop.
    if(listTags == null || listTags.isEmpty())
      log.warn("No existen tareas de fase definidas en el procedimiento.", METHOD_NAME);

    new TrBloquePermitidoDAO(conexion);
    TrBloquePermitidoDefProcDAO trBloquePermitidoDefProcDao = new TrBloquePermitidoDefProcDAO(conexion);
    new TrDocumentoPermitidoDAO(conexion);
    TrDocumentoPermitidoDefProcDAO trDocumentoPermitidoDefProcDao = new TrDocumentoPermitidoDefProcDAO(conexion);

    if(listTags == null)
      return;
    ListIterator iterator = listTags.listIterator();
    while(iterator.hasNext()) {
      Object object = iterator.next();
      // Any node that is not an Element is reported through logIncorrectTag, not skipped silently.
      // Processing then goes on with the next node.
      if(object instanceof Element) {
        Element element = (Element) object;
        logSubTag("TAREAS_FASE", element, METHOD_NAME);
        // Tag and attribute names are matched ignoring case, so "tarea_fase" is accepted as well.
        if (element.getName().equalsIgnoreCase("TAREA_FASE")) {
          /** Obtenemos los atributos de la tag previamente comprobada */
          List listAttr = element.getAttributes();
          ListIterator iterator2 = listAttr.listIterator();
          Attribute attribute;
          Object objectTemp;
          /** Objeto que guarda datos de tarea fase **/
          Hashtable hashtableTareaFase = new Hashtable();
          /** Objetos que guarda la informacion devuelta por las busquedas realizadas en las listas temporales **/
          TrFase trFase = null; Hashtable hashtableTarea=null, hashtableTareaLlamante = null; String tipo="";
          /** Indicador del identificador de bloque generado en base de datos*/
          TpoPK tpoPkBloquePermitido = new TpoPK();
          // The attributes are read into hashtableTareaFase first. The database work below needs
          // values from several attributes at once, whatever order they appear in.
          while(iterator2.hasNext()) {
            attribute = (Attribute) iterator2.next();
            logAttr(attribute, METHOD_NAME);
            if (attribute.getName().equalsIgnoreCase("id")) {
              // The id must be a decimal number; new BigDecimal throws NumberFormatException
              // otherwise. Ids are appended in tag order, so the indices match trTaskPhaseList
              // only when each TAREA_FASE carries exactly one id.
              TpoPK tpoPkTemp = new TpoPK(new BigDecimal(attribute.getValue()));
              listIdXmlTaskPhase.add(tpoPkTemp);
              log.debug("Ok.", METHOD_NAME);
            } else if (attribute.getName().equalsIgnoreCase("etiqueta")) {
              if(attribute.getValue()!=null){
                // etiqueta is cut to at most 11 characters. For example, a 14-character value
                // keeps its first 11, and a 5-character value is kept whole.
                int longitud = 11;
                if(attribute.getValue().length() < longitud)
                  longitud = attribute.getValue().length();
                objectTemp = attribute.getValue().substring(0, longitud);
                hashtableTareaFase.put("etiqueta", objectTemp);
                log.debug("Ok.", METHOD_NAME);
              }
            } else if (attribute.getName().equalsIgnoreCase("descripcion")) {
              if(attribute.getValue()!=null){
                // descripcion is cut the same way, to at most 50 characters.
                int longitud = 50;
                if(attribute.getValue().length() < longitud)
                  longitud = attribute.getValue().length();
                objectTemp = attribute.getValue().substring(0, longitud);
                hashtableTareaFase.put("descripcion", objectTemp);
                log.debug("Ok.", METHOD_NAME);
              }
            } else if (attribute.getName().equalsIgnoreCase("obligatoria")) {
                hashtableTareaFase.put("obligatoria",attribute.getValue());
                log.debug("Ok.", METHOD_NAME);
            } else if (attribute.getName().equalsIgnoreCase("valida")) {
              hashtableTareaFase.put("valida", attribute.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attribute.getName().equalsIgnoreCase("tarea_id")) {
              log.debug("Voy a buscar el índice de la tarea indicado en la lista de tareas procesadas.", METHOD_NAME);
              // tarea_id must resolve to a non-empty task Hashtable, or the whole load stops with
              // TrException. The block, document and tipo reads below take their values from this
              // Hashtable.
              hashtableTarea = (Hashtable) searchInList(attribute, element, listIdXmlTask, trTaskList);
              if (hashtableTarea != null && !hashtableTarea.isEmpty()) {
                log.debug(new StringBuffer("Tarea recuperada correctamente: => ").append(hashtableTarea).toString(), METHOD_NAME);
                hashtableTareaFase.put("tarea_id", hashtableTarea);
                log.debug("Ok.", METHOD_NAME);
              } else
                throw new TrException("No se pudo encontrar el ID de la tarea en la lista de tareas del XML.");                
            }
            else if (attribute.getName().equalsIgnoreCase("fase_id")) {
              log.debug("Voy a buscar el índice de fase en la lista de fases procesadas.", METHOD_NAME);
              trFase=(TrFase)searchInList(attribute, element, listIdXmlPhase, trPhaseList);
              if(trFase!=null){
                log.debug(new StringBuffer("Fase recuperada correctamente: => ").append(trFase).toString(), METHOD_NAME);
                hashtableTareaFase.put("fase_id",trFase);
                log.debug("Ok.", METHOD_NAME);
              }else
                throw new TrException("No se puedo encontrar el ID de fase indicado, en la lista de fases del XML.");
            } else if (attribute.getName().equalsIgnoreCase("orden")) {
              hashtableTareaFase.put("orden",attribute.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attribute.getName().equalsIgnoreCase("etiq_larga")) {
              hashtableTareaFase.put("etiq_larga",attribute.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attribute.getName().equalsIgnoreCase("informar")) {
              hashtableTareaFase.put("informar",attribute.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attribute.getName().equalsIgnoreCase("tarea_llamante_id")) {
              log.debug("Voy a buscar el índice de la tarea llamante en la lista de tareas procesadas.", METHOD_NAME);
              // The calling task is not stored in hashtableTareaFase. It is used only to choose
              // the initial block below.
              hashtableTareaLlamante = (Hashtable)searchInList(attribute, element, listIdXmlTask, trTaskList);
              if(hashtableTareaLlamante != null && !hashtableTareaLlamante.isEmpty())
                log.debug(new StringBuffer("Tarea llamante recuperada correctamente: => ").append(hashtableTareaLlamante).toString(), METHOD_NAME);
              else
                throw new TrException("No se puedo encontrar el ID de tarea llamante en la lista de tareas del XML.");

            }
          }//fin while de atributos
          log.debug(new StringBuffer("VALOR DE TAREA FASE CALCULADO : ").append(hashtableTareaFase).toString(), METHOD_NAME);

          //Recogemos los bloques inicial y final (En el caso de ser una tarea de manipulacion de datos)
          TrBloque trBloqueIni = null;
          // With a calling task, the initial block is that task's final block, and that block must
          // exist. Without one, the initial block is the task's own bloque_ini_id, which may be
          // null.
          if(hashtableTareaLlamante!=null && !hashtableTareaLlamante.isEmpty()){
            trBloqueIni = (TrBloque) hashtableTareaLlamante.get("bloque_fin_id");
            if(trBloqueIni==null)
              throw new TrException("La tarea llamante indicada, no dispone de bloque.");
          }
          else{
            trBloqueIni = (TrBloque) hashtableTarea.get("bloque_ini_id");
          }
          TrBloque trBloqueFin = (TrBloque) hashtableTarea.get("bloque_fin_id");

          TrTipoDocumento trTipoDocumento = (TrTipoDocumento)hashtableTarea.get("documento_id");
          String orden = (String)hashtableTareaFase.get("orden");
          // The task type decides the target table. MANIPULAR_DATOS and OTROS go to blocks; every
          // other type goes to documents.
          tipo = (String)hashtableTarea.get("tipo");

          if(log.isDebugEnabled()){
            StringBuffer sb = new StringBuffer("Tipo de tarea: ");
            sb.append(tipo);
            log.debug(sb.toString(), METHOD_NAME);
          }
          //Comprobamos si tenemos Objetos Hashtable para efectuar los posteriores procesos sobre Bloque o Documento.
          if(hashtableTareaFase != null && !hashtableTareaFase.isEmpty()){
            //recogidos los datos hacemos la insercion en BBDD para cada tarea fase.
            hashtableTareaFase.put("tipo",tipo);
            //las tareas de manipulacion de datos y otros van a TR_BLOQUES_PERMITIDOS, el resto a TR_DOC_PERMITIDOS
            if(tipo.equalsIgnoreCase("MANIPULAR_DATOS") || tipo.equalsIgnoreCase("OTROS")){
              log.debug("Es una tarea de manipulación de datos => TR_BLOQUES_PERMITIDOS", METHOD_NAME);
              TrBloquePermitido trBloquePermitido = new TrBloquePermitido();

              trBloquePermitido.setBLOQUEFIN(trBloqueFin);
              trBloquePermitido.setBLOQUEINI(trBloqueIni);
              trBloquePermitido.setDESCRIPCION((String)hashtableTareaFase.get("descripcion"));
              trBloquePermitido.setETIQUETA((String)hashtableTareaFase.get("etiqueta"));
              trBloquePermitido.setFASE(trFase);
              // orden must be an integer string when present; new Integer throws
              // NumberFormatException otherwise.
              if(orden!=null)
                trBloquePermitido.setORDEN(new Integer(orden));
              trBloquePermitido.setVALIDO((String)hashtableTareaFase.get("valida"));
              trBloquePermitido.setETIQLARGA((String)hashtableTareaFase.get("etiq_larga"));
              // informar is set only when given, so the object keeps its own default otherwise.
              if(hashtableTareaFase.get("informar")!=null)
                trBloquePermitido.setINFORMAR((String)hashtableTareaFase.get("informar"));              
              trBloquePermitido.setOBLIGATORIO((String)hashtableTareaFase.get("obligatoria"));

              //Construir el objeto BLOQUE_PERMITIDO_DEF_PROC
              TrBloquePermitidoDefProc trBloquePermitidoDefProc = new TrBloquePermitidoDefProc();
              trBloquePermitidoDefProc.setBLOQUEPER(trBloquePermitido);
              trBloquePermitidoDefProc.setREFDEFPROC(idDefProcR);
              log.debug("Objeto trBloquePermitido y trBloquePermitidoDefProc construido correctamente.", METHOD_NAME);

              //Comprobar si existe o no, antes de hacer la insercion.
              ClausulaWhere cWhere= new ClausulaWhere();
              // cWhere and cWhereInv hold the same conditions except VALIDO. cWhere looks for a
              // block with the same validity, and cWhereInv for one with the opposite validity.
              ClausulaWhere cWhereInv= new ClausulaWhere();
              ClausulaOrderBy cOrderBy= new ClausulaOrderBy();
              // This ordering is used only by the link lookup of the opposite-validity block
              // further down.
              cOrderBy.addExpresion(TrBloquePermitidoDefProc.CAMPO_REFDEFPROC, OperadorOrderBy.ASCENDENTE);

              cWhere.addExpresion(TrBloquePermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
              cWhereInv.addExpresion(TrBloquePermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
              // A missing initial block is matched with IS NULL, so tasks without an initial block
              // still find their existing row.
              if(trBloqueIni != null && trBloqueIni.getREFBLOQUE() != null){
                cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IGUAL, trBloqueIni.getREFBLOQUE().toString());
                cWhereInv.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IGUAL, trBloqueIni.getREFBLOQUE().toString());
              }
              else{
                cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IS_NULL);
                cWhereInv.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IS_NULL);
              }

              // The final block and its key are required here.
              cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEFIN, OperadorWhere.OP_IGUAL, trBloqueFin.getREFBLOQUE().toString());
              cWhereInv.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEFIN, OperadorWhere.OP_IGUAL, trBloqueFin.getREFBLOQUE().toString());

              // VALIDO must be present, because it is compared and inverted below. "S" inverts to
              // "N"; any other value inverts to "S".
              cWhere.addExpresion(TrBloquePermitido.CAMPO_VALIDO, OperadorWhere.OP_IGUAL, trBloquePermitido.getVALIDO());
              //invertir la validez
              cWhereInv.addExpresion(TrBloquePermitido.CAMPO_VALIDO, OperadorWhere.OP_IGUAL, (trBloquePermitido.getVALIDO().equals("S")?"N":"S"));

              //Comprobamos en TrBloquePermitido si existe
              log.debug("Antes de comprobar si existe en BBDD los datos de bloque.", METHOD_NAME);
              // This searches links with the same validity across every procedure definition, not
              // only idDefProcR.
              TrBloquePermitidoDefProc[] trBloquePermitidoDefProcBBDD = trBloquePermitidoDefProcDao.
                  obtenerBloquePermitidoDefProc(null,null,cWhere,new ClausulaOrderBy());
              //ya existe el BLOQUE con la misma validez.
              if(trBloquePermitidoDefProcBBDD!=null && trBloquePermitidoDefProcBBDD.length != 0){
                log.debug("Datos de bloque ya existe en BBDD.", METHOD_NAME);
                // The existing block is reused by its id. Only a new link to idDefProcR is
                // inserted for it.
                trBloquePermitido.setREFBLOQUEPER(trBloquePermitidoDefProcBBDD[0].getBLOQUEPER().getREFBLOQUEPER());
                tpoPkBloquePermitido = trBloquePermitido.getREFBLOQUEPER();
                trBloquePermitidoDefProc.setBLOQUEPER(trBloquePermitido);
                trBloquePermitidoDefProc.setREFDEFPROC(idDefProcR);
                trBloquePermitidoDefProcDao.insertarBloquePermitidoDefProc(trBloquePermitidoDefProc, tpoPkBloquePermitido, new TpoPK());
                // The stored link is overwritten only on update. On a first load, the block data
                // of the existing row is kept.
                if(update){
                  trBloquePermitidoDefProcDao.modificarBloquePermitidoDefProc(trBloquePermitidoDefProc);
                  log.debug("Datos de bloque actualizado en BBDD correctamente.", METHOD_NAME);
                }else
                  trBloquePermitido=trBloquePermitidoDefProc.getBLOQUEPER();
              }
              //No existe con la misma validez. Comprobamos si existe con la validez contraria. En caso de que exista procedemos a actualizar y sino insertamos.
              else{
                // No same-validity link was found, so the block table itself is searched for the
                // opposite validity.
                TrBloquePermitidoDAO tcTrBloquePermitidoDao = new TrBloquePermitidoDAO(conexion);
                TrBloquePermitido[] trBloqueInv=tcTrBloquePermitidoDao.obtenerBloquePermitido(null,cWhereInv,new ClausulaOrderBy());
                if(trBloqueInv==null || trBloqueInv.length<=0){
                  log.debug("Datos de bloque no existe en BBDD.", METHOD_NAME);
                  //Insertar en BD los datos de BLOQUE
                  trBloquePermitidoDefProcDao.insertarBloquePermitidoDefProc(trBloquePermitidoDefProc, tpoPkBloquePermitido, new TpoPK());
                  trBloquePermitido.setREFBLOQUEPER(tpoPkBloquePermitido);
                  log.debug("Datos de bloque insertado en BBDD correctamente.", METHOD_NAME);
                }
                //Sabemos que existe otro bloque con la validez contraria, comprobamos si existe el enlace entre el bloque y la evolucion.
                else{
                  // cWhereInv is emptied, so the link lookup below filters by the opposite block's
                  // id only.
                  cWhereInv= new ClausulaWhere();
                  trBloquePermitidoDefProcBBDD = trBloquePermitidoDefProcDao.obtenerBloquePermitidoDefProc(trBloqueInv[0].getREFBLOQUEPER(),null,cWhereInv,cOrderBy);
                  //existe el enlace, insertar el bloque contrario con validez S y su enlace.
                  if(trBloquePermitidoDefProcBBDD[0].getREFDEFPROC() != null && trBloquePermitidoDefProcBBDD[0].
                           getREFDEFPROC().getPkVal() != null){
                    log.debug("Datos de bloque no existe en BBDD.", METHOD_NAME);
                    //insertar bloque tr_bloques_permitidos y tr_bloque_permitido_def_proc.
                    // actualizar valida a S
                    trBloqueInv[0].setVALIDO("S");
                    tcTrBloquePermitidoDao.insertarBloquePermitido(trBloqueInv[0]);
                    trBloquePermitidoDefProcDao.insertarBloquePermitidoDefProc(trBloquePermitidoDefProc, trBloqueInv[0].getREFBLOQUEPER(), new TpoPK());
                    //Actualizar IDREF en trBloque
                    trBloquePermitido.setREFBLOQUEPER(trBloqueInv[0].getREFBLOQUEPER());
                    // setPkVal changes the same TpoPK object in place. The permission processing
                    // below receives that object.
                    tpoPkBloquePermitido.setPkVal(trBloqueInv[0].getREFBLOQUEPER().getPkVal());
                    log.debug("Datos de bloque insertado en BBDD correctamente.", METHOD_NAME);
                  }
                  //No existe el enlace, Anhado un registro de enlace.
                  else{
                    //Actualizar IDREF en trBloque
                    trBloquePermitido.setREFBLOQUEPER(trBloqueInv[0].getREFBLOQUEPER());
                      //Insertar en BD los datos de BLOQUE y actualizar el valor de invertido a S
                    trBloqueInv[0].setVALIDO("S");
                    // The second setBLOQUEPER below replaces this one. The link carries
                    // trBloquePermitido, whose id is the opposite block's id.
                    trBloquePermitidoDefProc.setBLOQUEPER(trBloqueInv[0]);
                    tpoPkBloquePermitido = trBloquePermitido.getREFBLOQUEPER();
                    trBloquePermitidoDefProc.setBLOQUEPER(trBloquePermitido);
                    trBloquePermitidoDefProc.setREFDEFPROC(idDefProcR);
                    trBloquePermitidoDefProcDao.insertarBloquePermitidoDefProc(trBloquePermitidoDefProc, tpoPkBloquePermitido, new TpoPK());
                    // The block row is rewritten with validity "S" only after the link to this
                    // definition exists.
                    tcTrBloquePermitidoDao.modificarBloquePermitido(trBloqueInv[0]);
                    log.debug("Datos de bloque actualizado en BBDD correctamente.", METHOD_NAME);
                  }
                }
              }
              // Callers read the resulting block from DATOS_BLOQUE.
              hashtableTareaFase.put("DATOS_BLOQUE", trBloquePermitido);
              log.debug("Ok.", METHOD_NAME);
            }
            else{
              log.debug("Es una tarea de documentos => TR_DOC_PERMITIDOS", METHOD_NAME);
              TrDocumentoPermitido trDocumentoPermitido = new TrDocumentoPermitido();
              trDocumentoPermitido.setFASE(trFase);
              trDocumentoPermitido.setOBLIGATORIO((String)hashtableTareaFase.get("obligatoria"));
              if(orden!=null)
                trDocumentoPermitido.setORDEN(new Integer(orden));
              trDocumentoPermitido.setTIPODOC(trTipoDocumento);
              trDocumentoPermitido.setVALIDO((String)hashtableTareaFase.get("valida"));

              trDocumentoPermitido.setDESCRIPCION((String)hashtableTareaFase.get("descripcion"));
              trDocumentoPermitido.setETIQUETA((String)hashtableTareaFase.get("etiqueta"));
              
              if(hashtableTareaFase.get("informar")!=null)
                trDocumentoPermitido.setINFORMAR((String)hashtableTareaFase.get("informar"));
              
              trDocumentoPermitido.setETIQLARGA((String)hashtableTareaFase.get("etiq_larga"));

              //Construir el objeto DOCUMENTO_PERMITIDO_DEF_PROC
              TrDocumentoPermitidoDefProc trDocumentoPermitidoDefProc = new TrDocumentoPermitidoDefProc();
              trDocumentoPermitidoDefProc.setDOCPER(trDocumentoPermitido);
              trDocumentoPermitidoDefProc.setREFDEFPROC(idDefProcR);
              log.debug("Objeto trDocumentoPermitido y trDocumentoPermitidoDefProc construido correctamente.", METHOD_NAME);

              //Comprobar si existe o no, antes de hacer la insercion.
              ClausulaWhere cWhere= new ClausulaWhere();
              // For document tasks, the task must carry documento_id; its key goes into both
              // lookups.
              cWhere.addExpresion(TrDocumentoPermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
              cWhere.addExpresion(TrDocumentoPermitido.CAMPO_REFTIPODOC, OperadorWhere.OP_IGUAL, trTipoDocumento.getREFTIPODOC().toString());
              cWhere.addExpresion(TrDocumentoPermitido.CAMPO_VALIDO, OperadorWhere.OP_IGUAL, trDocumentoPermitido.getVALIDO());

              //Comprobar si existe o no, antes de hacer la insercion.
              ClausulaWhere cWhereInv= new ClausulaWhere();
              cWhereInv.addExpresion(TrDocumentoPermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
              cWhereInv.addExpresion(TrDocumentoPermitido.CAMPO_REFTIPODOC, OperadorWhere.OP_IGUAL, trTipoDocumento.getREFTIPODOC().toString());
              //invertir la validez
              cWhereInv.addExpresion(TrDocumentoPermitido.CAMPO_VALIDO, OperadorWhere.OP_IGUAL, (trDocumentoPermitido.getVALIDO().equals("S")?"N":"S"));

              //order by ascendente por identificador en def proc.
              ClausulaOrderBy cOrderInv= new ClausulaOrderBy();
              cOrderInv.addExpresion(TrDocumentoPermitidoDefProc.CAMPO_REFDEFPROC, OperadorOrderBy.ASCENDENTE);

              log.debug("Antes de comprobar si existe en BBDD los datos de documento.", METHOD_NAME);
              //Comprobamos en TrDocumentoPermitido si existe.
              TrDocumentoPermitidoDefProc[] trDocumentoPermitidoDefProcBBDD = trDocumentoPermitidoDefProcDao.
                  obtenerDocumentoPermitidoDefProc(null,new TpoPK(),cWhere,new ClausulaOrderBy());

              //Ya existe el tipo de documento con la misma validez.
              if(trDocumentoPermitidoDefProcBBDD!=null && trDocumentoPermitidoDefProcBBDD.length != 0){
                log.debug("Datos documento_permitido ya existe en BBDD,comprobamos que este asociado a la evolución.", METHOD_NAME);
                trDocumentoPermitidoDefProcBBDD = trDocumentoPermitidoDefProcDao.obtenerDocumentoPermitidoDefProc(null,idDefProcR,cWhere,new ClausulaOrderBy());
                if(trDocumentoPermitidoDefProcBBDD!=null && trDocumentoPermitidoDefProcBBDD.length != 0){
                  //Actualizar los datos.
                  if(update){
                    // On update, the stored ids are kept, so the modify call changes the existing
                    // row and its link.
                    trDocumentoPermitido.setREFDOCPER(trDocumentoPermitidoDefProcBBDD[0].getDOCPER().getREFDOCPER());
                    trDocumentoPermitidoDefProc.setREFDEFPROC(trDocumentoPermitidoDefProcBBDD[0].getREFDEFPROC());
                    trDocumentoPermitidoDefProc.setDOCPER(trDocumentoPermitido);
                    trDocumentoPermitidoDefProcDao.modificarDocumentoPermitidoDefProc(trDocumentoPermitidoDefProc);
                    log.debug("Datos documento actualizado en BBDD correctamente.", METHOD_NAME);
                  }
                  //No lo actualizo y recogemos los datos de documento tal cual estan en BBDD
                  else
                    trDocumentoPermitido = trDocumentoPermitidoDefProcBBDD[0].getDOCPER();
                }
                //Es necesario asociar el tipo de documento a la evolución.
                else{
                  // The document exists for another definition only, so just the link to this one
                  // is added.
                  trDocumentoPermitidoDefProcDao.insertarDocumentoPermitidoDefProc(trDocumentoPermitidoDefProc, new TpoPK(), new TpoPK());
                  log.debug("Datos documento insertado en BBDD correctamente.", METHOD_NAME);
                }
              }
              //No existe en BBDD, comprobamos si existe con validez contraria.
              else{
                trDocumentoPermitidoDefProcBBDD = trDocumentoPermitidoDefProcDao.obtenerDocumentoPermitidoDefProc(new TpoPK(), new TpoPK(), cWhereInv, cOrderInv);
                //Si ya existe actualizamos la validez.
                if(trDocumentoPermitidoDefProcBBDD!=null && trDocumentoPermitidoDefProcBBDD.length != 0){
                  // An opposite-validity document with no linked definition is modified in place.
                  // One that is already linked to a definition stops the load with error -20232.
                  if(trDocumentoPermitidoDefProcBBDD[0].getDOCPER().getREFDOCPER()!=null && trDocumentoPermitidoDefProcBBDD[0].getREFDEFPROC()==null){
                    log.debug("Datos documento ya existe en BBDD con el campo valido contrario..", METHOD_NAME);
                    //actualizamos valido para trDocumentoPermitido.
                    trDocumentoPermitidoDefProcDao.modificarDocumentoPermitidoDefProc(trDocumentoPermitidoDefProc);
                    log.debug("Datos documento actualizado en BBDD correctamente.", METHOD_NAME);
                  }
                  //relacion con tr_documentos_permitidos y un defproc con validez contraria.
                  else if(trDocumentoPermitidoDefProcBBDD[0].getDOCPER().getREFDOCPER()!=null && trDocumentoPermitidoDefProcBBDD[0].getREFDEFPROC() != null){
                    log.debug("Datos documento ya existe con validez contraria. No es posible insertar.", METHOD_NAME);
                    throw new TrException(-20232L,gestionError(-20232L));
                  }
                }
                //insertar datos en DocPermitido y DocPermitidoDefProc.
                else{
                  // No document exists with either validity, so both the document and its link are
                  // inserted.
                  trDocumentoPermitidoDefProcDao.insertarDocumentoPermitidoDefProc(trDocumentoPermitidoDefProc, new TpoPK(), new TpoPK());
                  log.debug("Datos documento insertado en BBDD correctamente.", METHOD_NAME);
                }
              }
              hashtableTareaFase.put("DATOS_DOCUMENTO", trDocumentoPermitido);
              log.debug("Ok.", METHOD_NAME);
            }
          }
          //PERMISOS_TRAMITACION
          log.debug("Antes de procesar los permisos de tramitación.", METHOD_NAME);
          // The child tags of TAREA_FASE are the processing permissions. They receive the block
          // pair for block tasks, or the document type for document tasks. tpoPkBloquePermitido
          // stays an empty key for document tasks.
          List tagsSubPermisosTramitacion = element.getChildren();
          this.processTagPermisosTramitacion(tagsSubPermisosTramitacion,tipo,trFase,
                                             trBloqueIni,trBloqueFin,trTipoDocumento,listIdXmlUserProfile,trUserProfileList,idDefProcR,tpoPkBloquePermitido);
          log.debug("Después de procesar los permisos de tramitación.", METHOD_NAME);
          //incluyo los datos procesados del hashtable en TareaFaseList para devolver todos los resultado de esta tag.
          trTaskPhaseList.add(hashtableTareaFase);
          log.debug("Ok.", METHOD_NAME);
        }else //tag incorrecta.
          logIncorrectTag("TAREA_FASE", element, METHOD_NAME);
      }
      else //la tag es incorrecta.
        logIncorrectTag("TAREA_FASE", object, METHOD_NAME);
    }//fin del bucle de tags
  }

  /**
   * Procesa las tag FASE_INI y FASE_FIN.
   * 
   * @param listTag  Lista con todos los hijos de la tag.
   * @param listIdXmlPhase  Array con los identificadores xml que tenga cada fase.
   * @param trPhaseList  Array con las fases recuperadas de BDDD.
   * @return Lista con las fases encontradas.
   * @throws TrException Con el error producido durante el proceso.
   */
  protected ArrayList processTagsFaseIni_FaseFin(List listTag, ArrayList listIdXmlPhase, ArrayList trPhaseList) throws TrException {

    final String METHOD_NAME ="processTagsFaseIni_FaseFin(List, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // A null or empty list only logs a warning. Both cases return an empty list.
    if (listTag== null || listTag.isEmpty())
      log.warn("No existe fase inicial, final definida en la transición del procedimiento.", METHOD_NAME);
    ArrayList listFase = new ArrayList();
    TrFase trFase=null;
    if (listTag == null)
      return listFase;
    ListIterator iterator = listTag.listIterator();
    while(iterator.hasNext()) {
      Object object = iterator.next();
      if(object instanceof Element) {
        Element element = (Element) object;
        logTag(element, METHOD_NAME);
        // Only FASE_ID children are read; every other node is logged as incorrect.
        if (element.getName().equalsIgnoreCase("FASE_ID")) {

          // Atributos de la tag
          List listAttr = element.getAttributes();
          ListIterator iterator2 = listAttr.listIterator();
          Attribute attribute;
          while(iterator2.hasNext()) {
            attribute = (Attribute) iterator2.next();
            logAttr(attribute, METHOD_NAME);
            if (attribute.getName().equalsIgnoreCase("id")) {
              log.debug("Se busca el identificador de fase.");
              // Each id attribute adds one entry, in tag order. Whatever searchInList returns is
              // added as it is, without the null check used in processTagTareaFase.
              trFase=(TrFase)this.searchInList(attribute,element,listIdXmlPhase,trPhaseList);
              listFase.add(trFase);
              log.debug("Ok.", METHOD_NAME);
            }
          }
        }//fin del IF FASE_ID...
        else //Error, la tag no es la esperada
          logIncorrectTag("FASE_ID", object, METHOD_NAME);
      }
      else //la tag es incorrecta.
       logIncorrectTag("FASE_ID", object, METHOD_NAME);
   }
   return listFase;
 }

}
