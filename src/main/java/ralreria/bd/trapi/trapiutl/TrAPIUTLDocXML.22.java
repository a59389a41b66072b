package ralreria.bd.trapi.trapiutl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Abstract base for turning procedure XML into Tr objects. xmlVersion stays "0.0.0" unless
 * changed, and that value selects the legacy layout in processTagTarea.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable 
{
    protected Log log = new Log( this );
    protected String xmlVersion = "0.0.0";

    protected void processTagTarea( List listTags, ArrayList listIdXmlTask, ArrayList trTaskList,
                                    ArrayList listIdXmlBlocks,  ArrayList trBlocksList,
                                    ArrayList listIdXmlTipoDocumento, ArrayList trTipoDocumentoList )
    throws TrException
    {
        final String METHOD_NAME = "processTagTarea(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
        log.info( "Into.", METHOD_NAME );

        // An empty list only logs a warning; the loop then adds nothing.
        if ( listTags == null || listTags.isEmpty() )
            log.warn( "No existen tareas definidas en el procedimiento.", METHOD_NAME );

        // These are declared outside the loop, so a TAREA without one of these attributes keeps
        // the value read for the previous TAREA.
        String id = null, nombre = null, descripcion = null, tipo = null;
        Attribute tipodoc_bloqueId = null;
        Object tag = null;
        Element child = null;
        for ( ListIterator iterTareas = listTags.listIterator(); iterTareas.hasNext(); )
        {
            tag = iterTareas.next();
            // Entries that are not Elements are logged as incorrect and skipped.
            if ( tag instanceof Element )
            {
                child = (Element) tag;
                logSubTag( "TAREAS", child, METHOD_NAME );
                if ( child.getName().equalsIgnoreCase( "TAREA" ) )
                {
                    for ( ListIterator iterTipoTareaAttr = child.getAttributes().listIterator(); iterTipoTareaAttr.hasNext(); )
                    {
                        Attribute attr = (Attribute) iterTipoTareaAttr.next();
                        logAttr( attr, METHOD_NAME );
                        if ( attr.getName().equalsIgnoreCase( "id" ) )
                        {
                            // The id must parse as a BigDecimal, or a NumberFormatException
                            // escapes. Each id attribute adds one entry here, while trTaskList
                            // gets one entry per TAREA. The two lists stay aligned only if every
                            // TAREA has exactly one id.
                            TpoPK taskId = new TpoPK( new BigDecimal( attr.getValue() ) );
                            listIdXmlTask.add( taskId );
                            log.debug( "Ok.", METHOD_NAME );
                        }
                        else if ( attr.getName().equalsIgnoreCase( "nombre" ) )
                        {
                            nombre = attr.getValue();
                            log.debug( "Ok.", METHOD_NAME );
                        }
                        else if ( attr.getName().equalsIgnoreCase( "descripcion" ) )
                        {
                            descripcion = attr.getValue();
                            log.debug( "Ok.", METHOD_NAME );
                        }
                        else if ( attr.getName().equalsIgnoreCase( "tipo" ) )
                        {
                            tipo = attr.getValue();
                            log.debug( "Ok.", METHOD_NAME );
                        }
                        else if ( attr.getName().equalsIgnoreCase( "tipodoc_bloque_id" ) )
                        {
                            tipodoc_bloqueId = attr;
                            log.debug( "Ok.", METHOD_NAME );
                        }
                    }

                    Hashtable idRecuperados = null;

                    // Only the exact string "0.0.0" takes the legacy path, where references come
                    // from child tags. Any other version resolves the single tipodoc_bloque_id
                    // attribute instead.
                    if ( xmlVersion.equals( "0.0.0" ) )
                    {
                        log.debug( "XML V0 procesamos las subetiquetas datos bloques y datos documentos.", METHOD_NAME );
                        idRecuperados = processTagDatosBloques_DatosDocumento( child.getChildren(), listIdXmlBlocks, trBlocksList,
                                                                               listIdXmlTipoDocumento, trTipoDocumentoList );
                    }
                    else
                    {
                        log.debug( "Version del XML > 0. Procesamos tareas sin <DATOS_BLOQUES \u00f3 <DATOS_DOCUMENTO>.", METHOD_NAME );
                        idRecuperados = new Hashtable();

                        // Tasks of these types reference a block; any other type references a document type
                        if ( tipo.equals( "MANIPULAR_DATOS" ) || tipo.equals( "OTROS" ) )
                        {
                            log.debug( "Tarea de tipo bloques.", METHOD_NAME );
                            log.debug( "Voy a buscar el \u00edndice de bloque en la lista de bloques procesados.", METHOD_NAME );
                            // The task attribute is matched against the block ids read earlier, so
                            // blocks must be processed before tasks.
                            TrBloque bloque = (TrBloque) searchInList( tipodoc_bloqueId, child, listIdXmlBlocks, trBlocksList );

                            // A missing reference aborts the whole import rather than skipping
                            // this task.
                            if ( bloque == null )
                                throw new TrException( "El ID del bloque indicado no ha sido encontrado en la lista de bloques del XML." );

                            log.debug( "Bloque recuperado correctamente.", METHOD_NAME );

                            // On this path only bloque_fin_id or documento_id is set, so
                            // bloque_ini_id is absent and logs as null.
                            idRecuperados.put( "bloque_fin_id", bloque );
                        }
                        else
                        {
                            log.debug( "Tarea de tipo documento.", METHOD_NAME );
                            log.debug( "Voy a buscar el \u00edndice de documento en la lista de tipos de documentos procesados.", METHOD_NAME );
                            TrTipoDocumento tipoDocumento =
                                (TrTipoDocumento) searchInList( tipodoc_bloqueId, child, listIdXmlTipoDocumento, trTipoDocumentoList );

                            if ( tipoDocumento == null )
                                throw new TrException( "El ID del tipo de documento no ha sido encontrado en la lista de tipos de documentos del XML." );

                            log.debug( "Tipo de documento recuperado correctamente.", METHOD_NAME );

                            idRecuperados.put( "documento_id", tipoDocumento );
                        }
                    }

                    // The guard avoids building the string when debug logging is off.
                    if ( log.isDebugEnabled() )
                    {
                        StringBuffer strLog = new StringBuffer( "\nTipo de tarea: " ); strLog.append( tipo );
                        strLog.append( "\n con bloque ini: " );  strLog.append( idRecuperados.get( "bloque_ini_id" ) );
                        strLog.append( "\n con bloque fin : " ); strLog.append( idRecuperados.get( "bloque_fin_id" ) );
                        strLog.append( "\n con documento : " );  strLog.append( idRecuperados.get( "documento_id" ) );
                        log.debug( strLog.toString(), METHOD_NAME );
                    }

                    // Hashtable rejects null values, so tipo must be set by this point.
                    idRecuperados.put( "tipo", tipo );
                    // Each task is stored as a Hashtable with "tipo" plus whichever reference keys
                    // were resolved.
                    trTaskList.add( idRecuperados );
                    log.debug( new StringBuffer( "LISTA DE TAREAS PROCESADA: " ).append( trTaskList ).toString(), METHOD_NAME );
                    log.debug( "Ok.", METHOD_NAME );
                }
                else
                    logIncorrectTag( "TAREA", child, METHOD_NAME );
            }
            else
                logIncorrectTag( "TAREA", tag, METHOD_NAME );
        }
    }


    /**
     * Hands the children of every PERMISOS_TRAMITACION element to processTagPerfilTarea, with the
     * same phase, block, document type and procedure context each time.
     */
    protected void processTagPermisosTramitacion( List listTags, String tipoTramite, TrFase trFase,
                                                  TrBloque trBloqueIni, TrBloque trBloqueFin, TrTipoDocumento tipoDocumento,
                                                  ArrayList listIdXmlUserProfile, ArrayList trUserProfileList,
                                                  TpoPK idProcR, TpoPK tpoPkBloquePermitido )
    throws TrException
    {
        final String METHOD_NAME = "processTagPermisosTramitacion(List, String, TrFase, TrBloque, TrBloque, TrTipoDocumento, ArrayList, ArrayList, TpoPK, TpoPK)";
        log.info( "Into.", METHOD_NAME );

        if ( listTags == null || listTags.isEmpty() )
            log.warn( "No existen permisos de tramitaci\u00f3n definidos en el procedimiento.", METHOD_NAME );

        Object tag = null;
        Element child = null;
        for ( ListIterator iterPermisos = listTags.listIterator(); iterPermisos.hasNext(); )
        {
            tag = iterPermisos.next();
            if ( tag instanceof Element )
            {
                child = (Element) tag;
                logTag( child, METHOD_NAME );
                // Tag names are matched case-insensitively.
                if ( child.getName().equalsIgnoreCase( "PERMISOS_TRAMITACION" ) )
                {
                    List listPermisosTramitacion = child.getChildren();
                    // A PERMISOS_TRAMITACION element with no children is skipped without a
                    // warning.
                    if ( listPermisosTramitacion != null && listPermisosTramitacion.size() > 0 )
                    {
                        log.debug( "Se van a procesar sus perfiles.", METHOD_NAME );
                        processTagPerfilTarea( listPermisosTramitacion, tipoTramite, trFase, trBloqueIni, trBloqueFin,
                                               tipoDocumento, listIdXmlUserProfile, trUserProfileList, idProcR, tpoPkBloquePermitido );
                        log.debug( "Perfiles procesados correctamente.", METHOD_NAME );
                    }
                }
                else
                    logIncorrectTag( "PERMISOS_TRAMITACION", child, METHOD_NAME );
            }
            else
                logIncorrectTag( "PERMISOS_TRAMITACION", tag, METHOD_NAME );
        }
    }


}
