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
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrVariable;
import ralreria.bd.trapi.tpo.TrVariableTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrVariableTipoDocumentoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for loading document types and their variables from the XML tree into the database through
 * the shared connection. The update flag decides whether rows already in the database are
 * overwritten or reused. trSistema must be set with its REFSTMA key before any document type is
 * processed.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{
    
    /**
     * Log de clase
     */
    protected Log log = new Log(this);
    /**
     * Conexion con la base de datos
     */
    protected ConexionRalreria conexion;
    /**
     * Indica si se actualizan en BBDD los registros ya existentes
     */
    protected boolean update = false;
    /**
     * Sistema asociado a documentos
     */
    protected TrSistema trSistema = null;
    /**
     * Procesa el tag TIPO_DOCUMENTO dentro de TIPOS_DOCUMENTOS
     * 
     * @param listTags Lista de hijos del tag TIPOS_DOCUMENTOS en el fichero XML (normalmente <TIPO_DOCUMENTO> ... </TIPO_DOCUMENTO>)
     * @param listIdXmlTipoDocumento Lista de identificadores de tipo de documento existentes en el fichero XML
     * @param trTipoDocumentoList Lista de tipos de documentos procesados hasta el momento
     * @param listIdXmlPlantillas Lista de identificadores de plantillas existentes en el fichero XML
     * @param trPlantillaList Lista de plantillas procesadas hasta el momento
     * @param listIdXmlTipoParrafos Lista de identificadores de tipo de parrafos existentes en el fichero XML
     * @param trTipoParrafosList Lista de tipos de parrafos procesados hasta el momento
     * @param listIdXmlVariable Lista de identificadores de variables existente en el fichero XML
     * @param trVariableList Lista de variables procesadas hasta el momento
     * 
     * @see #processTagParrafosVariablesTipdoc
     */
    protected void processTagTipoDocumento(List listTags, ArrayList listIdXmlTipoDocumento, ArrayList trTipoDocumentoList, ArrayList listIdXmlPlantillas, ArrayList trPlantillaList, ArrayList listIdXmlTipoParrafos, ArrayList trTipoParrafosList, ArrayList listIdXmlVariable, ArrayList trVariableList) throws TrException
    {
        final String METHOD_NAME = "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ";
        log.info("Into.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
        // A null or empty list only logs a warning. Nothing is added to the id or processed lists,
        // and no database access happens.
        if (listTags == null || listTags.isEmpty())
        {
            log.warn("No existen tipos de documentos definidos en el procedimiento.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
            return;
        }
        // One DAO is shared by every TIPO_DOCUMENTO element in this call.
        TrTipoDocumentoDAO trTipoDocumentoDao = new TrTipoDocumentoDAO(this.conexion);
        ListIterator iterator = listTags.listIterator();
        Object object = null;
        while (iterator.hasNext())
        {
            object = iterator.next();
            // JDOM child lists can also hold text and comments. Anything that is not an Element is
            // logged and skipped without stopping the loop.
            if (object instanceof Element)
            {
                Element element = (Element)object;
                logSubTag("TIPOS_DOCUMENTOS", element, "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                // Tag and attribute names are matched ignoring case, so "Tipo_Documento" is
                // accepted as well.
                if (element.getName().equalsIgnoreCase("TIPO_DOCUMENTO"))
                {
                    List listAttr = element.getAttributes();
                    ListIterator iterator2 = listAttr.listIterator();
                    Attribute attr = null;
                    TrTipoDocumento trTipoDocumento = new TrTipoDocumento();
                    TrPlantilla trPlantilla = null;
                    // A fresh key holder is created for each element. It is the object stored in
                    // listIdXmlTipoDocumento, so it must not be shared between elements.
                    TpoPK tpoPk = new TpoPK();
                    while (iterator2.hasNext())
                    {
                        attr = (Attribute)iterator2.next();
                        logAttr(attr, "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        if (attr.getName().equalsIgnoreCase("id"))
                        {
                            // The XML id is parsed as a BigDecimal, for example "12" gives 12. A
                            // non-numeric value throws NumberFormatException and aborts the whole
                            // call. A TIPO_DOCUMENTO without an id adds nothing to
                            // listIdXmlTipoDocumento, but it is still added to trTipoDocumentoList
                            // further down.
                            tpoPk.setPkVal(new BigDecimal(attr.getValue()));
                            listIdXmlTipoDocumento.add(tpoPk);
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("etiqueta"))
                        {
                            trTipoDocumento.setETIQUETA(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("nombre"))
                        {
                            trTipoDocumento.setNOMBRE(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("descripcion"))
                        {
                            trTipoDocumento.setDESCRIPCION(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("plantilla_id"))
                        {
                            /* El valor obtenido es el IdXML de la plantilla */
                            log.debug("Voy a buscar el índice de la plantilla en la lista de plantillas procesada.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                            /* Se busca la plantilla a utilizar */
                            trPlantilla = (TrPlantilla)searchInList(attr, element, listIdXmlPlantillas, trPlantillaList);
                            if (trPlantilla != null)
                            {
                                log.debug("Plantilla recuperada correctamente.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                            }
                            else
                            {
                                // An unknown template id ends the whole method. Document types
                                // from earlier elements stay inserted or updated.
                                throw new TrException("El ID de plantilla indicado no pudo ser encontrado en la lista de plantillas del XML.");
                            }
                        }
                        else if (attr.getName().equalsIgnoreCase("ent_sal"))
                        {
                            trTipoDocumento.setENTRADASALIDA(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("inc_gen"))
                        {
                            trTipoDocumento.setINCGEN(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("multiple"))
                        {
                            trTipoDocumento.setMULTIPLE(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("auxiliar"))
                        {
                            trTipoDocumento.setTEXTOAUXILIAR(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("fecha_firma"))
                        {
                            trTipoDocumento.setFECHAFIRMA(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("informar"))
                        {
                            trTipoDocumento.setINFORMAR(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("archivable"))
                        {
                            trTipoDocumento.setARCHIVABLE(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("versionable"))
                        {
                            trTipoDocumento.setVERSIONABLE(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("reutilizable"))
                        {
                            trTipoDocumento.setREUTILIZABLE(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("registrable"))
                        {
                            trTipoDocumento.setREGISTRABLE(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("notificable"))
                        {
                            trTipoDocumento.setNOTIFICABLE(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("modogen"))
                        {
                            trTipoDocumento.setMODOGEN(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("fusionar"))
                        {
                            trTipoDocumento.setFUSIONAR(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("firma_digital"))
                        {
                            trTipoDocumento.setFIRMADIGI(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("tipo_firma"))
                        {
                            trTipoDocumento.setTIPOFIRMA(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("formato"))
                        {
                            trTipoDocumento.setFORMATO(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("nombre_fichero"))
                        {
                            trTipoDocumento.setNOMBREFICHERO(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else if (attr.getName().equalsIgnoreCase("cod_niwa"))
                        {
                            trTipoDocumento.setCODWANDA(attr.getValue());
                            log.debug("Ok.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                    }
                    // Every document type is tied to the system held by this instance, whatever
                    // the XML says.
                    trTipoDocumento.setSTMA(this.trSistema);
                    // Without a plantilla_id attribute, an empty template with an empty key is
                    // attached, so the type never carries a null template.
                    if (trPlantilla == null)
                    {
                        trPlantilla = new TrPlantilla();
                        trPlantilla.setREFPLANTILLA(new TpoPK());
                    }
                    trTipoDocumento.setPLANTILLA(trPlantilla);
                    logObject(trTipoDocumento, "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                    /* Se comprueba el existe el tipo de documento en la BBDD. Para ello, se obtiene el nombre del tipo de documento */
                    log.debug("Antes de comprobar si existe en BBDD el tipo de documento.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                    // The existing row is looked up by name and system only. The XML id and
                    // etiqueta play no part. Two elements with the same nombre map to the same
                    // row: the second one finds the row the first one inserted.
                    ClausulaWhere cWhere = new ClausulaWhere();
                    cWhere.addExpresion(TrTipoDocumento.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trTipoDocumento.getNOMBRE());
                    // This throws NullPointerException if trSistema or its key is null.
                    cWhere.addExpresion(TrTipoDocumento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, this.trSistema.getREFSTMA().getPkVal().toString());
                    TrTipoDocumento[] trTipoDocumentoBBDD = trTipoDocumentoDao.obtenerTipoDocumento(null, cWhere, new ClausulaOrderBy());
                    /* Si existe, se comprueban las operaciones a realizar */
                    if (trTipoDocumentoBBDD != null && trTipoDocumentoBBDD.length != 0)
                    {
                        log.debug("Tipo de documento existe en BBDD.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        /* Actualizar el Tipo de Documento existente */
                        if (this.update)
                        {
                            // Only the first matching row is used. Its database key replaces the
                            // one on the object built from XML, so the update targets that row.
                            trTipoDocumento.setREFTIPODOC(trTipoDocumentoBBDD[0].getREFTIPODOC());
                            trTipoDocumentoDao.modificarTipoDocumento(trTipoDocumento);
                            log.debug("Tipo de documento actualizado correctamente en BBDD.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        }
                        else
                        {
                            log.debug("Recuperé correctamente el parámetro de variable de BBDD.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                            // Without update, every value read from XML is discarded and the
                            // database row is used as is. From here on, NOMBREFICHERO and FORMATO
                            // come from the database, not from the XML.
                            trTipoDocumento = trTipoDocumentoBBDD[0];
                        }
                    }
                    else
                    {
                        /* Insertar Tipo de Documento en la BBDD */
                        log.debug("Tipo de documento no existe en BBDD.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        // This reassigns the local variable only. The key holder already placed in
                        // listIdXmlTipoDocumento keeps the XML id.
                        tpoPk = trTipoDocumentoDao.insertarTipoDocumento(trTipoDocumento);
                        // The generated key must be on the object before the file step and the
                        // child processing, because both use REFTIPODOC.
                        trTipoDocumento.setREFTIPODOC(tpoPk);
                        log.debug("Tipo de documento insertado correctamente en BBDD.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                    }
                    // The attached file is only loaded when a file name is present. It is stored
                    // under kind "TD" with the type's database key and format.
                    if (trTipoDocumento != null && trTipoDocumento.getNOMBREFICHERO() != null)
                    {
                        log.debug("Antes de intentar recoger el fichero.", "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                        try
                        {
                            if (trTipoDocumento.getNOMBREFICHERO() != null)
                            {
                                addArchivo(trTipoDocumento.getNOMBREFICHERO(), "TD", trTipoDocumento.getREFTIPODOC(), trTipoDocumento.getFORMATO());
                            }
                        }
                        catch (Exception e)
                        {
                            log.error(e);
                            throw new TrException("Ocurrio un error al intentar recuperar la plantilla oficce del tipo de documento.");
                        }
                    }
                    // This list ends up holding the persisted object, carrying a database key.
                    // Callers pair it with the XML id list to resolve references.
                    trTipoDocumentoList.add(trTipoDocumento);
                    // Paragraphs and variables of this type are handled right after it is saved,
                    // so they can use its REFTIPODOC.
                    processTagParrafosVariablesTipdoc(element.getChildren(), trTipoDocumento, listIdXmlTipoParrafos, trTipoParrafosList, listIdXmlVariable, trVariableList);
                }
                else
                {
                    logIncorrectTag("TIPO_DOCUMENTO", element, "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
                }
            }
            else
            {
                logIncorrectTag("TIPO_DOCUMENTO", object, "processTagTipoDocumento(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList) ");
            }
        }
    }
    /**
     * Procesa las VARIABLES_TIPDOC asociados a un TIPO_DOCUMENTO
     * 
     * @param listTags Lista de hijos del tag VARIABLES_TIPDOC en el fichero XML (normalmente <variable_id/> ... </variable_id>)
     * @param trTipoDocumento Tipo de documento al que están asociadas las variables
     * @param listIdXmlVariable Lista de ID de variables existentes en el fichero XML
     * @param trVariableList Lista de variables ya procesadas
     */
    protected void processTagVariablesTipdoc(List listTags, TrTipoDocumento trTipoDocumento, ArrayList listIdXmlVariable, ArrayList trVariableList) throws TrException
    {
        final String METHOD_NAME = "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ";
        log.info("Into.", "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
        // The existing associations are only replaced when the XML lists at least one child. A
        // null or empty list leaves the database rows untouched.
        if (listTags != null && !listTags.isEmpty())
        {
            /* Borro todas las variables asociadas a este tipo de documento. */
            TrVariableTipoDocumentoDAO trVariableTipoDocumentoDao = new TrVariableTipoDocumentoDAO(this.conexion);
            log.debug("Antes de borrar las variables de este tipo de documento.", "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
            // Every association of this document type is deleted first, whatever the update flag
            // says. The XML list then becomes the full set. If a later variable id cannot be
            // resolved, the rows deleted here and the inserts already done are not restored by
            // this method.
            trVariableTipoDocumentoDao.eliminarVariableTipoDocumento(trTipoDocumento.getREFTIPODOC());
            log.debug("Después de borrar las variables de este tipo de documento.", "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
            ListIterator iterator = listTags.listIterator();
            Object object = null;
            while (iterator.hasNext())
            {
                object = iterator.next();
                if (object instanceof Element)
                {
                    Element element = (Element)object;
                    logSubTag("VARIABLES_TIPDOC", element, "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
                    // Only variable_id children are turned into associations. Other elements and
                    // non-Element nodes are logged and skipped.
                    if (element.getName().equalsIgnoreCase("variable_id"))
                    {
                        List listAttr = element.getAttributes();
                        ListIterator iterator2 = listAttr.listIterator();
                        Attribute attr = null;
                        TrVariableTipoDocumento trVariableTipoDocumento = new TrVariableTipoDocumento();
                        TrVariable trVariable = null;
                        while (iterator2.hasNext())
                        {
                            attr = (Attribute)iterator2.next();
                            logAttr(attr, "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
                            if (attr.getName().equalsIgnoreCase("id"))
                            {
                                log.debug("Voy a buscar el índice de variable en la lista de variables procesadas.", "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
                                // The id is an XML variable id. It resolves only against variables
                                // processed earlier in the same load. An unknown id throws and
                                // stops the remaining inserts.
                                trVariable = (TrVariable)searchInList(attr, element, listIdXmlVariable, trVariableList);
                                if (trVariable != null)
                                {
                                    trVariableTipoDocumento.setREFVARIABLE(trVariable.getREFVARIABLE());
                                    log.debug("Variable recuperada correctamente.", "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
                                }
                                else
                                {
                                    throw new TrException("El ID de variable indicado no se encontró en la lista de variables del XML.");
                                }
                            }
                        }
                        // The association always points to the given document type's database key.
                        // A variable_id element without an id attribute still reaches the insert
                        // with no variable reference set.
                        trVariableTipoDocumento.setREFTIPODOC(trTipoDocumento.getREFTIPODOC());
                        logObject(trVariableTipoDocumento, "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
                        log.debug("Antes de insertar la variable del tipo de documento.", "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
                        // Each element gives one insert. Repeated variable ids in the XML are not
                        // filtered here.
                        trVariableTipoDocumentoDao.insertarVariableTipoDocumento(trVariableTipoDocumento, new TpoPK(), new TpoPK());
                        log.debug("Despues de insertar la variable del tipo de documento.", "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
                    }
                    else
                    {
                        logIncorrectTag("variable_id", element, "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
                    }
                }
                else
                {
                    logIncorrectTag("variable_id", object, "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
                }
            }
        }
        else
        {
            log.warn("No existen variables de tipo documento definidas en el procedimiento.", "processTagVariablesTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ");
        }
    }

}
