package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAviso;
import ralreria.bd.trapi.tpo.TrAvisoBloquePermitido;
import ralreria.bd.trapi.tpo.TrAvisoDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrAvisoTransicion;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.dao.TrAvisoBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoTransicionDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for loading procedure definitions from an XML document into the database. It holds the
 * connection that every DAO here is built on and the update flag that decides whether rows already
 * in the database are overwritten.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {
  
  protected Log log = new Log(this);
  
  /**
   * ConexionRalreria.
   */
  protected ConexionRalreria conexion = null;
  
  /** Flag de actualización de elementos en la BBDD. */
  protected boolean update = false;
  
  
  /**
   * For each AVISO_TRANSICION element, resolves aviso_id and transicion_id through searchInList
   * against the pairs of XML-id and processed-object lists. It then inserts the warning-transition
   * row, or modifies it when it exists and update is set.
   */
  protected void processTagAvisoTransicion(List listTags,ArrayList listIdXmlWarning,ArrayList trWarningList,ArrayList listIdXmlTransitions,ArrayList trTransitionsList,TpoPK idDefProcR) throws TrException
  {
    final String METHOD_NAME="processTagAvisoTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
    log.info("Into.",METHOD_NAME);
    Object   dato    = null;
    Element  element = null;
    List     listAttr = null;
    Attribute attr   = null;
    
    TrAvisoTransicion trAvisoTransicion = null;
    TrAviso        trAviso = null;
    TrTransicion   trTransicion = null; 
    
    TrAvisoTransicionDAO trAvisoTransicionDao = null;
    
    // A null or empty list means nothing to load; returns before any DAO is created.
    if ( (listTags == null) || (listTags.isEmpty()))
    {
      log.warn("No existen avisos de transición definidas en el procedimiento.",METHOD_NAME);      
      return;
    }
    
    trAvisoTransicionDao = new TrAvisoTransicionDAO(this.conexion);
  
    ListIterator iter = listTags.listIterator();
    
  
    while (iter.hasNext()) {
      // A fresh entity per element, so attribute values from one tag are not copied into the next.
      trAvisoTransicion = new TrAvisoTransicion();
      dato= iter.next();
      if (dato instanceof Element) {
        element = (Element) dato;
        this.logSubTag("AVISOS_TRANSICION", element,METHOD_NAME);
  
        if (element.getName().equalsIgnoreCase("AVISO_TRANSICION")) {
          listAttr = element.getAttributes();
          ListIterator iterAttr = listAttr.listIterator();
          while (iterAttr.hasNext()) {
        	attr = (Attribute) iterAttr.next();
            this.logAttr( attr,METHOD_NAME);
            if (attr.getName().equalsIgnoreCase("id")) {
              // No tenemos NADA que hacer.
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("aviso_id")) {
              log.debug("Antes de recuperar el identificador de aviso en la lista de avisos tratados.",METHOD_NAME);
              // The attributes can come in any order: each branch only fills its own field, and
              // the database work runs after the whole loop.
              trAviso = (TrAviso) this.searchInList(attr, element, listIdXmlWarning, trWarningList);               
              log.debug("Después de recuperar el identificador de aviso en la lista de avisos tratados.",METHOD_NAME);
              trAvisoTransicion.setAVISO(trAviso);             
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("transicion_id")) {
              log.debug("Antes de recuperar el identificador de transición en la lista de transiciones tratadas.",METHOD_NAME);
              trTransicion = (TrTransicion) this.searchInList(attr, element, listIdXmlTransitions, trTransitionsList);              
              log.debug("Después de recuperar el identificador de transición en la lista de transiciones tratadas.",METHOD_NAME);
              trAvisoTransicion.setTRANSICION(trTransicion);              
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
              trAvisoTransicion.setMENSAJEOK(attr.getValue());              
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("comprobar")) {
              trAvisoTransicion.setCOMPROBAR(attr.getValue());              
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("valida")) {
              trAvisoTransicion.setVALIDA(attr.getValue());              
              log.debug("Ok.",METHOD_NAME);
            }
          } //while (iterAttr.hasNext())

          // The procedure definition always comes from the idDefProcR argument, never from the
          // XML.
          TrDefProcedimiento trDefProcedimiento = new TrDefProcedimiento();
          trDefProcedimiento.setREFDEFPROC(idDefProcR);
          trAvisoTransicion.setDEFPROC(trDefProcedimiento);
          
          log.debug("Antes de comprobar si existe en BBDD el aviso de transición.",METHOD_NAME);
          // The existence key is the warning, the transition and the procedure definition.
          TrAvisoTransicion[] trAvisoTransicionBBDD = trAvisoTransicionDao.obtenerAvisoTransicion(trAviso.getREFAVISO(), trTransicion.getREFTRANSICION(),idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
          log.debug("Después de comprobar si existe en BBDD el aviso de transición.",METHOD_NAME);
          // Both a null result and an empty array are treated as not found.
          if ( (trAvisoTransicionBBDD != null) && (trAvisoTransicionBBDD.length != 0) )
          {
            log.debug("Aviso de transición ya existe en BBDD.",METHOD_NAME);
            // Without update an existing row is kept as it is and no error is raised.
            if (this.update)
            {
              trAvisoTransicionDao.modificarAvisoTransicion(trAvisoTransicion);
              log.debug("Se actualizo correctamente el aviso de transición en BBDD.",METHOD_NAME);
            }
          }
          else
          {
            log.debug("Aviso de transición no existe en BBDD.",METHOD_NAME);
            trAvisoTransicionDao.insertarAvisoTransicion(trAvisoTransicion,new TpoPK(),new TpoPK(),new TpoPK());
            log.debug("Se inserto correctamente el aviso de transición en BBDD.",METHOD_NAME);
          }
        } // if (element.getName().equalsIgnoreCase("AVISO_TRANSICION"))
        else {
          // Elements with another name and non-element content are logged and skipped, and the
          // loop goes on.
          this.logIncorrectTag("AVISO_TRANSICION",element,METHOD_NAME);          
        }
      } // if (dato instanceof Element)
      else {
        this.logIncorrectTag("AVISO_TRANSICION",dato,METHOD_NAME);        
      }
    } // while (iter.hasNext())
  } //protected void processTagAvisoTransicion(List listTags,ArrayList listIdXmlWarning,ArrayList trWarningList,ArrayList listIdXmlTransitions,ArrayList trTransitionsList,TpoPK idDefProcR) throws TrException
  
  /**
   * For each AVISO_TAREA element, resolves the warning and the phase task from lists built
   * earlier. The task's content then decides what is stored: a document type produces a
   * permitted-document warning, a closing block produces a permitted-block warning. Any missing
   * reference throws TrException, which stops the remaining tags.
   */
  protected void processTagAvisoTarea(List listTags,ArrayList listIdXmlWarning,ArrayList trWarningList,ArrayList listIdXmlTaskPhase,ArrayList trTaskPhaseList,TpoPK idDefProcR) throws TrException
  {
    final String METHOD_NAME="processTagAvisoTarea(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
    log.info("Into.",METHOD_NAME);
    Object   dato    = null;
    Element  element = null;
    List     listAttr = null;
    Attribute attr   = null;
    
    TrAviso           trAviso               = null;
    TrFase            trFase                = null;
    Hashtable         hashTableTareaFase    = null;
    Hashtable         hashTableTarea        = null;
    String            mensaje_ok            = null;
    String            mensaje_no_ok         = null;
    String            comprobar             = null;
    String            valida                = null;
    
    ListIterator iter = listTags.listIterator();  
  
    while (iter.hasNext()) {      
      // Cleared per element so values from the previous AVISO_TAREA never end up in the next row.
      trAviso  = null;
      trFase   = null;      
      hashTableTareaFase = null;
      hashTableTarea     = null;
      mensaje_ok         = null;
      mensaje_no_ok      = null;
      comprobar          = null;
      valida             = null;
    	
      dato= iter.next();
      if (dato instanceof Element) {
        element = (Element) dato;
        this.logSubTag("AVISOS_TRANSICION", element,METHOD_NAME);
  
        // Attributes other than the ones handled below are logged and ignored.
        if (element.getName().equalsIgnoreCase("AVISO_TAREA")) {
          listAttr = element.getAttributes();
          ListIterator iterAttr = listAttr.listIterator();
          while (iterAttr.hasNext()) {
        	attr = (Attribute) iterAttr.next();
            this.logAttr( attr,METHOD_NAME);
            if (attr.getName().equalsIgnoreCase("id")) {
              // No tenemos NADA que hacer.              
            }
            else if (attr.getName().equalsIgnoreCase("aviso_id")) {
              log.debug("Antes de recuperar el identificador de aviso en la lista de avisos tratados.",METHOD_NAME);
              trAviso = (TrAviso) this.searchInList(attr, element, listIdXmlWarning, trWarningList);
              if (trAviso == null)
              {
                throw new TrException("El ID de aviso no se ha encontrado en la lista de avisos del XML.");              
              }
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("tareafase_id")) {
              log.debug(new StringBuffer("Lista de tareas fase: ").append(trTaskPhaseList).toString(),METHOD_NAME);
              log.debug("Antes de recuperar el identificador de tarea de fase de la lista de tareas de fase tratadas.",METHOD_NAME);
              // Each entry of trTaskPhaseList is a Hashtable. Under "tarea_id" it holds the task
              // as another Hashtable and under "fase_id" a TrFase. It may also hold the block
              // under "DATOS_BLOQUE".
              hashTableTareaFase = (Hashtable) this.searchInList(attr, element, listIdXmlTaskPhase, trTaskPhaseList);
              if ( (hashTableTareaFase == null) || (hashTableTareaFase.isEmpty()) )
              {
                throw new TrException("El ID de tarea de fase no se ha encontrado en la lista de tareas de fase del XML.");              
              }
              log.debug(hashTableTareaFase.toString(),METHOD_NAME);
              log.debug("Después de recuperar el identificador de tareas de fase de la lista de tareas de fase tratadas.",METHOD_NAME);
              log.debug("Recuperamos la fase de la tarea de fase.",METHOD_NAME);
              // The task must be present and non-empty. Its keys decide between the document and
              // the block branch further down.
              hashTableTarea     = (Hashtable) hashTableTareaFase.get("tarea_id");
              if ( (hashTableTarea == null) || (hashTableTarea.isEmpty()) )
              {
                throw new TrException("La tarea indicada en la tarea de fase no se ha podido recuperar correctamente.");                
              }
              
              log.debug("Antes de recuperar la tarea asociada a la tarea de fase.");
              // The phase comes from the phase-task entry. Both branches below need it, as an
              // object or as its reference.
              trFase = (TrFase)  hashTableTareaFase.get("fase_id");                            
              if (trFase == null)
              {
              	throw new TrException("La fase indicada en la tarea no se ha podido recuperar correctamente.");
              }
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
              mensaje_ok = attr.getValue();            
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("comprobar")) {
              comprobar = attr.getValue();
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("valida")) {
              valida = attr.getValue();              
              log.debug("Ok.",METHOD_NAME);
            }
          } //while (iterAttr.hasNext())

          // Checked again after the loop because a tag with no aviso_id attribute never reaches
          // the lookup branch above.
          if (trAviso == null)
          {
            throw new TrException("El ID de la aviso indicado no se ha encontrado en la lista de avisos del XML.");                        
          }

          // documento_id takes precedence. A task with both a document and bloque_fin_id only gets
          // the permitted-document warning.
          if (hashTableTarea.get("documento_id") != null)
          {
            log.debug("Antes de recuperar el documento de la tarea.",METHOD_NAME);
            TrTipoDocumento trTipoDocumento = (TrTipoDocumento) hashTableTarea.get("documento_id");
            if (trTipoDocumento == null)
            {
              throw new TrException("No se ha encontrado el tipo de documento asociado.");
            }
            
            TrAvisoDocumentoPermitido trAvisoDocumentoPermitido = new TrAvisoDocumentoPermitido();
            trAvisoDocumentoPermitido.setFASE(trFase);
            trAvisoDocumentoPermitido.setAVISO(trAviso);
            trAvisoDocumentoPermitido.setCOMPROBAR(comprobar);
            trAvisoDocumentoPermitido.setMENSAJEOK(mensaje_ok);
            trAvisoDocumentoPermitido.setVALIDA(valida);
            trAvisoDocumentoPermitido.setTIPODOC(trTipoDocumento);
            trAvisoDocumentoPermitido.setREFDEFPROC(idDefProcR);
            
            TrAvisoDocumentoPermitidoDAO trAvisoDocumentoPermitidoDao = new TrAvisoDocumentoPermitidoDAO(this.conexion);
            
            log.debug("Antes de comprobar si existe en BBDD el aviso de documento permitido asociado a la tarea.",METHOD_NAME);
            // The existence key is the document type, warning, phase and procedure definition.
            TrAvisoDocumentoPermitido[] trAvisoDocumentoPermitidoBBDD = trAvisoDocumentoPermitidoDao.obtenerAvisoDocumentoPermitido(trTipoDocumento.getREFTIPODOC(),trAviso.getREFAVISO(), trFase.getREFFASE(),idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
            log.debug("Después de comprobar si existe en BBDD el aviso de documento de tarea.",METHOD_NAME);            
            if ( (trAvisoDocumentoPermitidoBBDD ==  null) || (trAvisoDocumentoPermitidoBBDD.length == 0) )
            {
              log.debug("Aviso de documento de tarea no existe en BBDD.",METHOD_NAME);
              trAvisoDocumentoPermitidoDao.insertarAvisoDocumentoPermitido(trAvisoDocumentoPermitido, new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
              log.debug("Se inserto correctamente el aviso de documento de tarea en BBDD.",METHOD_NAME);
            }
            else
            {
              log.debug("Aviso de documento de tarea ya existe en BBDD.",METHOD_NAME);
              // As with the other warnings, an existing row is only overwritten when update is
              // set.
              if (this.update)
              {
                trAvisoDocumentoPermitidoDao.modificarAvisoDocumentoPermitido(trAvisoDocumentoPermitido);
                log.debug("Se actualizo correctamente el aviso de documento de tarea en BBDD.",METHOD_NAME);
              }
            }              
          } //if (hashTableTarea.get("documento_id") != null)
          else
          {
          	if (hashTableTarea.get("bloque_fin_id") != null)
            {
            	// The presence test reads the task table, but the block itself is taken from the
            	// phase-task table under "DATOS_BLOQUE".
            	TrBloquePermitido trBloquePermitido = (TrBloquePermitido) hashTableTareaFase.get("DATOS_BLOQUE");
            	if (trBloquePermitido == null)
            	{
                  throw new TrException("No se ha encontrado el bloque permitido asociado.");
            	}
            	
            	TrAvisoBloquePermitido trAvisoBloquePermitido = new TrAvisoBloquePermitido();
            	// This row keeps only the phase reference, where the document variant stores the
            	// TrFase object.
            	trAvisoBloquePermitido.setREFFASE(trFase.getREFFASE());
            	trAvisoBloquePermitido.setAVISO(trAviso);
            	trAvisoBloquePermitido.setCOMPROBAR(comprobar);
            	trAvisoBloquePermitido.setMENSAJEOK(mensaje_ok);
            	trAvisoBloquePermitido.setVALIDA(valida);            	
            	trAvisoBloquePermitido.setREFDEFPROC(idDefProcR);
            	trAvisoBloquePermitido.setBLOQUEPER(trBloquePermitido);
            	
            	TrAvisoBloquePermitidoDAO trAvisoBloquePermitidoDao = new TrAvisoBloquePermitidoDAO(this.conexion);
            	
            	log.debug("Antes de comprobar si existe en BBDD el aviso de bloque permitido asociado a la tarea.",METHOD_NAME);
            	// The existence key is the warning, procedure definition and block. The phase is
            	// not part of it, so the same block in another phase matches the same row.
            	TrAvisoBloquePermitido[] trAvisoBloquePermitidoBBDD = trAvisoBloquePermitidoDao.obtenerAvisoBloquePermitido(trAviso.getREFAVISO(),idDefProcR,trBloquePermitido.getREFBLOQUEPER(), new ClausulaWhere(), new ClausulaOrderBy());
                log.debug("Después de comprobar si existe en BBDD el aviso de blqoue permitido de tarea.",METHOD_NAME);            
                if ( (trAvisoBloquePermitidoBBDD ==  null) || (trAvisoBloquePermitidoBBDD.length == 0) )
                {
                  log.debug("Aviso de bloque permitido no existe en BBDD.",METHOD_NAME);
                  trAvisoBloquePermitidoDao.insertarAvisoBloquePermitido(trAvisoBloquePermitido, new TpoPK(), new TpoPK(), new TpoPK());
                  log.debug("Se inserto correctamente el aviso de bloque permitido de tarea en BBDD.",METHOD_NAME);
                }
                else
                {
                  log.debug("Aviso de bloque permitido de tarea ya existe en BBDD.",METHOD_NAME);
                  if (this.update)
                  {
                	trAvisoBloquePermitidoDao.modificarAvisoBloquePermitido(trAvisoBloquePermitido);
                    log.debug("Se actualizo correctamente el aviso de bloque permitido de tarea en BBDD.",METHOD_NAME);
                  }
                }              
            }
            else
            {
              // A task with neither a document nor a closing block is fatal rather than skipped.
              log.error("No se ha encontrado una documento o bloque asociado a la tarea.",METHOD_NAME);
              throw new TrException("No se ha encontrado una documento o bloque asociado a la tarea.");
            }   	
          }
        } // if (element.getName().equalsIgnoreCase("AVISO_TAREA"))
        else {
          this.logIncorrectTag("AVISO_TAREA",element,METHOD_NAME);
        }
      } // if (dato instanceof Element)
      else {
        this.logIncorrectTag("AVISO_TAREA",dato,METHOD_NAME);     
      }
    } // while (iter.hasNext())
  } //protected void processTagAvisoTarea(List listTags,ArrayList listIdXmlWarning,ArrayList trWarningList,ArrayList listIdXmlTaskPhase,ArrayList trTaskPhaseList,TpoPK idDefProcR) throws TrException
}
