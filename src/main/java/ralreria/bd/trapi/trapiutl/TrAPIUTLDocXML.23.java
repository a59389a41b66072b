package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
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
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrBloquePermitidoPerfil;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoPerfil;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrPerfilUsuario;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicionPerfil;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionPerfilDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Shared base for the XML loaders. It holds the database connection and the update flag that
 * decide how the tag handlers write permission rows.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{
  protected Log log = new Log(this);

  /** Conexi&oacute;n con base de datos. */
  protected ConexionRalreria conexion;

  /** Realizar actualizaci&oacute;n (borrado y luego insercci&oacute;n)? */
  protected boolean update = false;


  /**
   * M&eacute;todo que procesa los perfiles de una tarea.
   *
   * @param listTags             Lista de tags <PERFIL_TAREA> encontrados en el fichero XML.
   * @param tipo                 Tipo de tarea; MANIPULAR_DATOS y OTROS se aplican sobre bloques, el resto sobre tipos de documento.
   * @param trFase               Fase en la que aparece la tarea.
   * @param bloqueIni            Bloque que deber&aacute; estar activado para poder utilizar la tarea (en caso de MANIPULAR_DATOS u OTROS).
   * @param bloqueFin            Bloque que deber&aacute; estar activado despu&eacute;s de realizarse la tarea (en caso de MANIPULAR_DATOS u OTROS).
   * @param tipoDocumento        Tipo de documento al que se aplicar&aacute; la tarea (en caso de tareas sobre documentos).
   * @param listIdXmlUserProfile Lista de IDs de Perfiles de Usuario.
   * @param trUserProfileList    Lista con los objetos TrPerfilUsuario correspondientes.
   * @param idDefProcR           Identificador de la definici&oacute;n de procedimiento. 
   * @param tpoPkBloquePermitido <code>TpoPk</code> con el identificador del bloque de datos que est&aacute; permitido en la tarea.
   *                             <b>S&oacute;lo se aplica para tareas de "MANIPULAR_DATOS" y "OTROS"</b>.
   *
   * @throws ralreria.exception.TrException Si el perfil de usuario no se encuentra en la lista o falla el acceso a BBDD.
   */
  
  protected void processTagPerfilTarea
      ( List           listTags
      , String         tipo
      , TrFase         trFase
      , TrBloque       bloqueIni
      , TrBloque       bloqueFin
      , TrTipoDocumento tipoDocumento
      , ArrayList      listIdXmlUserProfile
      , ArrayList      trUserProfileList
      , TpoPK          idDefProcR
      , TpoPK          tpoPkBloquePermitido
      )
    throws TrException
  {
    final String METHOD_NAME = "processTagPerfilTarea(List, String, TrFase, TrBloque, TrBloque, TrTipoDocumento, ArrayList, ArrayList, TpoPK, TpoPK)";
    log.info("Into.", METHOD_NAME);

    // An empty list only logs a warning. The loop below then does nothing and no rows are written.
    if (null == listTags || listTags.isEmpty())
    {
      log.warn("No existen perfiles de tarea de fase definidas en el procedimiento.", METHOD_NAME);
    }
    Object     object       = null;
    Element    element      = null;
    List       listAttr     = null;
    ListIterator iteratorTags = listTags.listIterator();
    ListIterator iteratorAttr = null;
    TrPerfilUsuario userProfile  = null;
    String        perfilId        = null;
    String        permiso         = null;


    // Recorremos el array de tags que nos ha llegado
    TrBloquePermitidoPerfilDAO trBloquePermitidoPerfilDao = new TrBloquePermitidoPerfilDAO(conexion);
    TrDocumentoPermitidoPerfilDAO trDocumentoPermitidoPerfilDao = new TrDocumentoPermitidoPerfilDAO(conexion);
 
    // Both DAOs use this.conexion and are reused for every tag in the list.
    while(iteratorTags.hasNext())
    {
      object = iteratorTags.next();
      // Entries that are not elements, such as text or comments between tags, are logged and
      // skipped rather than aborting the load.
      if(object instanceof Element)
      {
        element = (Element)object;
        logSubTag("PERMISOS_TRAMITACION", element, METHOD_NAME);

        // The tag name is matched case-insensitively. Any other element is logged and skipped.
        if(element.getName().equalsIgnoreCase("PERFIL_TAREA"))
        {
          
          // permiso is reset per tag so that a value from a previous PERFIL_TAREA does not carry
          // over to a tag without that attribute.
          perfilId = null;
          permiso = null;

          // Recorremos todos los atributos del perfil de tarea
          listAttr = element.getAttributes();
          iteratorAttr = listAttr.listIterator();
            
          // Recorrer la lista de atributos para obtener el valor (ID del PERFIL DE USUARIO)
          while(iteratorAttr.hasNext())
          {
            Attribute attr = (Attribute)iteratorAttr.next();
            logAttr(attr, METHOD_NAME);
  
            // Attribute names are compared case-insensitively. Attributes other than perfil_id and
            // permiso are ignored.
            if(attr.getName().equalsIgnoreCase("perfil_id"))
            {
              // Se va a obtener el objeto TrPerfilUsuario de la lista de perfiles procesadas
              log.debug("Voy a buscar el índice del perfil de usuario en la lista de perfiles de usuario procesadas.", METHOD_NAME);
              
              userProfile = (TrPerfilUsuario)searchInList(attr, element, listIdXmlUserProfile, trUserProfileList);
              // An unknown profile ID aborts the whole method with TrException, so the remaining
              // tags are not processed.
              if(null == userProfile)
              {
            	  throw new TrException("El ID del perfil de usuario no ha sido encontrado en la lista de perfiles de usuario del XML.");
              }
              else 
              {
                log.debug("Perfil de usuario recuperado correctamente.", METHOD_NAME);
              }            
            }
            else if(attr.getName().equalsIgnoreCase("permiso"))
            {
              permiso = attr.getValue();
              log.debug("Ok.", METHOD_NAME);
            }
          }
          
          if (log.isDebugEnabled())
          {
        	  StringBuffer str = new StringBuffer("Perfiles para la tarea: ");
        	  str.append(tipo);
        	  log.debug(str.toString(), METHOD_NAME);
          }
          
          
          // tipo must not be null. Any value other than MANIPULAR_DATOS or OTROS, in any letter
          // case, takes the document branch, which then requires tipoDocumento.
          if(tipo.equalsIgnoreCase("MANIPULAR_DATOS") || tipo.equalsIgnoreCase("OTROS"))
          {
            // En este caso, el permiso será sobre un bloque de datos
            
            TrBloquePermitidoPerfil trBloquePermitidoPerfil = new TrBloquePermitidoPerfil();
            // bloqueFin is required for block tasks. bloqueIni is optional and is only set when
            // present.
            trBloquePermitidoPerfil.setREFBLOQUEFIN(bloqueFin.getREFBLOQUE());
            if (bloqueIni != null)
              trBloquePermitidoPerfil.setREFBLOQUEINI(bloqueIni.getREFBLOQUE());
            trBloquePermitidoPerfil.setREFDEFPROC(idDefProcR);
            trBloquePermitidoPerfil.setREFFASE(trFase.getREFFASE());
            trBloquePermitidoPerfil.setREFPERFILUSU(userProfile.getREFPERFILUSU());
            trBloquePermitidoPerfil.setREFBLOQUEPER(tpoPkBloquePermitido);

            log.debug("Objeto trBloquePermitidoPerfil construido correctamente.", METHOD_NAME);

            // Antes de insertar en BBDD, se comprueba si ya existe el perfil de tramitación para el bloque
            log.debug("Antes de comprobar si existe el perfil de tramitación para datos de bloque en BBDD.", METHOD_NAME);
            ClausulaWhere cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
            
            // A missing start block is matched with IS NULL, because an equality test never
            // matches a null column. A rule without bloqueIni therefore only finds stored rows
            // that also have no start block.
            if(bloqueIni != null)
              cWhere.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IGUAL, bloqueIni.getREFBLOQUE().toString());
            else
              cWhere.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IS_NULL);
            
            cWhere.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEFIN, OperadorWhere.OP_IGUAL, bloqueFin.getREFBLOQUE().toString());

            // The phase and block filter is combined with the profile and idDefProcR passed to the
            // DAO.
            TrBloquePermitidoPerfil trBloquePermitidoPerfilBBDD[] = trBloquePermitidoPerfilDao.obtenerBloquePermitidoPerfil(userProfile.getREFPERFILUSU(),idDefProcR, null, cWhere, new ClausulaOrderBy());
            
            // A null result and an empty array both mean that no row exists, so the rule is
            // inserted.
            if(trBloquePermitidoPerfilBBDD == null || trBloquePermitidoPerfilBBDD.length == 0 )
            {
              // No existe perfil de tramitación para datos del bloque en BBDD
              log.debug("Perfil de tramitación para datos de bloque no existe en BBDD.", METHOD_NAME);
              //se inserta el perfil de tramitación de datos de bloque.
              trBloquePermitidoPerfilDao.insertarBloquePermitidoPerfil(trBloquePermitidoPerfil, new TpoPK(), new TpoPK(), new TpoPK());
            }
            else
            {
              // Ya existe perfil de tramitación para datos de bloque en BBDD
              log.debug("Perfil de tramitación para datos de bloque ya existe en BBDD.", METHOD_NAME);
              // When update is false, an existing row is left untouched and nothing is written.
              // When it is true, the delete must come before the insert so that only one row
              // remains for this profile and block. Only the first match, [0], is replaced.
              if(update)
              {
                log.debug("Primero voy a borrar.", METHOD_NAME);
                trBloquePermitidoPerfilDao.eliminarBloquePermitidoPerfil(userProfile.getREFPERFILUSU(),
                                                        trBloquePermitidoPerfilBBDD[0].getREFDEFPROC(),
                                                        trBloquePermitidoPerfilBBDD[0].getREFBLOQUEPER());
                log.debug("Una vez borrado, voy a insertar.", METHOD_NAME);                                                    
                // The reinserted row keeps REFDEFPROC from the stored row rather than idDefProcR,
                // so it stays under the same procedure as the row it replaces.
                trBloquePermitidoPerfil.setREFDEFPROC(trBloquePermitidoPerfilBBDD[0].getREFDEFPROC());
                trBloquePermitidoPerfilDao.insertarBloquePermitidoPerfil(trBloquePermitidoPerfil, new TpoPK(), new TpoPK(), new TpoPK());
                log.debug("Se completo con éxito la actualización de los permisos de tramitación para el bloque de datos permitido.", METHOD_NAME);

              }

              log.debug("Ok.", METHOD_NAME);
            }
          }
          else
          {
            // En este caso, el permiso será sobre el tipo de documento

            TrDocumentoPermitidoPerfil trDocumentoPermitidoPerfil = new TrDocumentoPermitidoPerfil();

            // An empty permiso is treated like a missing one, and the field is left unset on the
            // new row.
            if(permiso != null && !permiso.equals(""))
              trDocumentoPermitidoPerfil.setPERMISO(permiso);
            trDocumentoPermitidoPerfil.setREFDEFPROC(idDefProcR);
            trDocumentoPermitidoPerfil.setREFFASE(trFase.getREFFASE());
            trDocumentoPermitidoPerfil.setREFTIPODOC(tipoDocumento.getREFTIPODOC());
            trDocumentoPermitidoPerfil.setREFPERFILUSU(userProfile.getREFPERFILUSU());

            log.debug("Objeto trDocumentoPermitidoPerfil construido correctamente.", METHOD_NAME);

            // Antes de insertar en BBDD, se comprueba si ya existe el perfil de tramitación para el documento
            log.debug("Antes de comprobar si existe el perfil de tramitación para datos de documento en BBDD.", METHOD_NAME);

            // The lookup takes permiso exactly as read from the XML, including null or empty,
            // together with the profile, document type, phase and procedure.
            TrDocumentoPermitidoPerfil trDocumentoPermitidoPerfilBBDD[] = trDocumentoPermitidoPerfilDao.obtenerDocumentoPermitidoPerfil(permiso, userProfile.getREFPERFILUSU(), tipoDocumento.getREFTIPODOC(), trFase.getREFFASE(), idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());

            if(trDocumentoPermitidoPerfilBBDD == null || trDocumentoPermitidoPerfilBBDD.length == 0)
            {
              // No existe perfil de tramitación para datos del documento en BBDD
              log.debug("Perfil de tramitación para datos de documento no existe en BBDD.", METHOD_NAME);

              trDocumentoPermitidoPerfilDao.insertarDocumentoPermitidoPerfil(trDocumentoPermitidoPerfil, new TpoString(), new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
            }
            else
            {
              // Ya existe perfil de tramitación para datos de documento en BBDD
              log.debug("Perfil de tramitación para datos de documento ya existe en BBDD.", METHOD_NAME);
              // Same delete-then-insert replacement as for blocks. It only runs in update mode,
              // and an existing row is otherwise kept as is.
              if(update)
              {
                log.debug("Primero voy a borrar.", METHOD_NAME);
                // The delete uses the same permiso, profile, document type and phase as the
                // lookup, and REFDEFPROC from the first stored match.
                trDocumentoPermitidoPerfilDao.eliminarDocumentoPermitidoPerfil(permiso, userProfile.getREFPERFILUSU(), tipoDocumento.getREFTIPODOC(), trFase.getREFFASE(), trDocumentoPermitidoPerfilBBDD[0].getREFDEFPROC());
                log.debug("Una vez borrado, voy a insertar.", METHOD_NAME);                                                    
                // REFDEFPROC is taken from the stored row, matching the key used by the delete
                // above.
                trDocumentoPermitidoPerfil.setREFDEFPROC(trDocumentoPermitidoPerfilBBDD[0].getREFDEFPROC());
                trDocumentoPermitidoPerfilDao.insertarDocumentoPermitidoPerfil(trDocumentoPermitidoPerfil, new TpoString(), new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
                log.debug("Se completo con éxito la actualización de los permisos de tramitación para el documento de datos permitido.", METHOD_NAME);
              }

              log.debug("Ok.", METHOD_NAME);
            }

          }

          log.debug("Ok.", METHOD_NAME);
        }
        else
        {
          // No se ha encontrado ningún tag PERFIL_TAREA
          logIncorrectTag( "PERFIL_TAREA"
                         , object
                         , METHOD_NAME
                         );
        }
      }
      else
      {
        // No es un tag
        logIncorrectTag( "PERFIL_TAREA"
                       , object
                       , METHOD_NAME
                       );
      }
    }
  }


  /**
   * M&eacute;todo que procesa los perfiles de transici&oacute;n de fase de un procedimiento.
   *
   * @param listTags             Lista de tags <PERFIL_TRANSICION> encontrados en el fichero XML.
   * @param idTransicion         ID de la transici&oacute;n
   * @param listIdXmlUserProfile Lista de IDs de Perfiles de Usuario.
   * @param trUserProfileList    Lista con los objetos TrPerfilUsuario correspondientes.
   * @param idDefProcR           Identificador de la definici&oacute;n de procedimiento. 
  */

  protected void processTagPerfilTransicion
      ( List           listTags
      , TpoPK          idTransicion
      , ArrayList      listIdXmlUserProfile
      , ArrayList      trUserProfileList
      , TpoPK          idDefProcR
      )
    throws TrException
  {
    final String METHOD_NAME = "processTagPerfilTransicion(List, TpoPK, ArrayList, ArrayList, TpoPK)";
    log.info("Into.", METHOD_NAME);

    // An empty list only logs a warning, and no transition permissions are written.
    if( null == listTags || listTags.isEmpty())
    {
      log.warn("No existen perfiles de transicion definidos en el procedimiento.", METHOD_NAME);
    }
    
    Object     object       = null;
    Element    element      = null;
    List       listAttr     = null;
    ListIterator iteratorTags = listTags.listIterator();
    ListIterator iteratorAttr = null;
    TrPerfilUsuario userProfile  = null;
    String        perfilId        = null;
    String        permiso         = null;

    // Recorremos el array de tags que nos ha llegado
    TrTransicionPerfilDAO trTransicionPerfilDao = new TrTransicionPerfilDAO(conexion);
    while(iteratorTags.hasNext())
    {
      object = iteratorTags.next();
      // Non-element entries are logged and skipped, as in processTagPerfilTarea.
      if(object instanceof Element)
      {
        element = (Element)object;
        logSubTag("PERMISOS_TRAMITACION", element, METHOD_NAME);

        if(element.getName().equalsIgnoreCase("PERFIL_TRANSICION"))
        {
          // permiso is reset per tag so that a value from a previous PERFIL_TRANSICION does not
          // carry over.
          perfilId = null;
          permiso = null;

          // Recorremos todos los atributos del perfil de transicion
          listAttr = element.getAttributes();
          iteratorAttr = listAttr.listIterator();
            
          // Recorrer la lista de atributos para obtener el valor (ID del PERFIL DE USUARIO)
          while(iteratorAttr.hasNext())
          {
            Attribute attr = (Attribute)iteratorAttr.next();
            logAttr(attr, METHOD_NAME);
  
            // Attribute names are compared case-insensitively. An unknown profile ID aborts the
            // method with TrException.
            if(attr.getName().equalsIgnoreCase("perfil_id"))
            {
              // Se va a obtener el objeto TrPerfilUsuario de la lista de perfiles procesadas
              log.debug("Voy a buscar el índice del perfil de usuario en la lista de perfiles de usuario procesadas.", METHOD_NAME);
              
              userProfile = (TrPerfilUsuario)searchInList(attr, element,
                                                          listIdXmlUserProfile,
                                                          trUserProfileList);
              if(null == userProfile)
              {
                throw new TrException("El ID del perfil de usuario no se ha encontrado en la lista de perfiles de usurio del XML.");
              }
              else 
              {
                log.debug("Perfil de usuario recuperado correctamente.", METHOD_NAME);
              } 
            }
            else if(attr.getName().equalsIgnoreCase("permiso"))
            {
              permiso = attr.getValue();
              log.debug("Ok.", METHOD_NAME);
            }
          }
            
          // En este caso, el permiso será sobre una transición
          TrTransicionPerfil    trTransicionPerfil  = new TrTransicionPerfil();
          // The transition is identified by the pair of procedure definition and transition,
          // wrapped in this object.
          TrTransicionDefProcedimiento trTransicionDefProcedimiento  = new TrTransicionDefProcedimiento();
          
          trTransicionDefProcedimiento.setREFDEFPROC(idDefProcR);
          trTransicionDefProcedimiento.setREFTRANSICION(idTransicion);
          
          trTransicionPerfil.setTRANDEFPROC(trTransicionDefProcedimiento);
          
          // An empty permiso is left unset, the same as a missing attribute.
          if(permiso != null && !permiso.equals(""))
            trTransicionPerfil.setPERMISO(permiso);
          
      
          trTransicionPerfil.setREFPERFILUSU(userProfile.getREFPERFILUSU());
          //se obtiene el perfil de transición, para comprobar si existe en BBDD
          log.debug("Antes de buscar el perfil de transición en BBDD.", METHOD_NAME);
          // The lookup is keyed only by procedure, transition and profile, so permiso takes no
          // part in matching an existing row.
          TrTransicionPerfil trTransicionPerfilBBDD[]=trTransicionPerfilDao.obtenerTransicionPerfil(idDefProcR, idTransicion, userProfile.getREFPERFILUSU(), new ClausulaWhere(), new ClausulaOrderBy());
          log.debug("Después de buscar el perfil de transición en BBDD.", METHOD_NAME);
          // There is no update branch here. An existing row is kept even when update is true, so a
          // different permiso in the XML is not written for a profile that already has this
          // transition.
          if(trTransicionPerfilBBDD == null || trTransicionPerfilBBDD.length == 0)
          {
            log.debug("Perfil de transición no existe en BBDD.", METHOD_NAME);
  	        //no existe, se inserta el perfil de transición
  	        trTransicionPerfilDao.insertarTransicionPerfil(trTransicionPerfil, new TpoPK(), new TpoPK(), new TpoPK());
            log.debug("Perfil de transición insertado correctamente en BBDD.", METHOD_NAME);
          }
          log.debug("Ok.", METHOD_NAME);
        }
        else
        {
          // No se ha encontrado ningún tag PERFIL_TRANSICION
          logIncorrectTag( "PERFIL_TRANSICION"
                         , object
                         , METHOD_NAME
                         );
        }
      }
      else
      {
        // No es un tag
        logIncorrectTag( "PERFIL_TRANSICION"
                       , object
                       , METHOD_NAME
                       );
      }
    }
  }
}
