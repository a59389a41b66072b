package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrParametro;
import ralreria.bd.trapi.tpo.TrParametroVariable;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoActo;
import ralreria.bd.trapi.tpo.TrVariable;
import ralreria.bd.trapi.tpo.dao.TrParametroVariableDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoActoDAO;
import ralreria.bd.trapi.tpo.dao.TrVariableDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * La clase <code>TrAPIUTLDocXML</code> es la clase manejadora del XML
 * subyacente.
 */
@SuppressWarnings("unchecked")
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {
    // Atributos
    protected Log log = new Log(this);

    /**
     * <code>conexion</code> es la conexi&oacute;n de BBDD ya abierta.
     */
    protected ConexionRalreria conexion;

    /** Operación de ACTUALIZACIÓN O INSERCIÓN de los datos en el BBDD */
    protected boolean update = false;

    /**
     * Must be set before any processing method runs. It is stored on every new variable and tipo
     * de acto, and its key filters the existence queries, so a null value fails on the first
     * element.
     */
    protected TrSistema trSistema = null;

    /**
     * Procesado de las variables de un procedimiento.
     * <p>
     * @param listTags Lista de variables XML.
     * @param listIdXmlVariable Lista de identificadores de las variables cuya información se devuelve.
     * @param trVariableList Lista de variables cuya información se devuelve.
     * @param listIdXmlTiposActo Lista de las ID dentro del propio XML para cada tipo de acto. Los dos arrays tienen el
     *            mismo índice.
     * @param trTiposActoList Lista de tipos de acto ya procesados en la que se buscan los tipos de acto de las
     *            variables
     * @param listIdXmlParameter Lista de las ID dentro del propio XML para cada parámetro. Los dos arrays tienen el
     *            mismo índice.
     * @param trParametersList Lista de parámetros ya procesados en la que se buscan los parámetros de las variables
     * @throws TrException
     */
    protected void processTagVariable(List listTags, ArrayList listIdXmlVariable, ArrayList trVariableList, ArrayList listIdXmlTiposActo,
                    ArrayList trTiposActoList, ArrayList listIdXmlParameter, ArrayList trParametersList)
                    throws TrException {
        // Tipos de acto and parámetros must already be processed, because tipo_acto_id and
        // parametro_id are resolved only against the lists passed in. An empty list processes
        // nothing.
        final String METHOD_NAME = "processTagVariable(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";

        log.info("Into.", METHOD_NAME);

        // Comprobacion de la lista de etiquetas de tipo variable del
        // procedimiento
        if (listTags == null || listTags.isEmpty())
            log.warn("No existen variables definidas en el procedimiento.", METHOD_NAME);

        // Obtenemos los variables devueltos en funcion de los
        // criterios especificados
        ListIterator iteratorTags = listTags.listIterator();

        // Each VARIABLE is stored or read back before its parameters are processed, so
        // trVariableList grows in document order.
        while (iteratorTags.hasNext()) {
            Object object = iteratorTags.next();
            // Text, comments and other non-element content are logged and skipped, not treated as
            // errors.
            if (object instanceof Element) {
                // Extraemos cada etiqueta de tipo variable
                Element element = (Element) object;
                logSubTag("VARIABLES", element, METHOD_NAME);

                if (element.getName().equalsIgnoreCase("VARIABLE")) {
                    // Extraemos los atributos devueltos en funcion de los
                    // criterios especificados
                    List listAttr = element.getAttributes();
                    ListIterator iteratorAttr = listAttr.listIterator();
                    TrVariable trVariable = new TrVariable();

                    while (iteratorAttr.hasNext()) {
                        Attribute attr = (Attribute) iteratorAttr.next();
                        logAttr(attr, METHOD_NAME);
                        // The id list and trVariableList are filled in parallel, so indexes stay
                        // aligned only if every VARIABLE has exactly one id. A non-numeric id
                        // throws NumberFormatException from BigDecimal.
                        if (attr.getName().equalsIgnoreCase("id")) {
                            TpoPK tpoPk = new TpoPK();
                            tpoPk.setPkVal(new BigDecimal(attr.getValue()));
                            listIdXmlVariable.add(tpoPk);
                            log.debug("Ok.", METHOD_NAME);
                        } else if (attr.getName().equalsIgnoreCase("nombre")) {
                            trVariable.setNOMBRE(attr.getValue());
                            log.debug("Ok.", METHOD_NAME);
                        } else if (attr.getName().equalsIgnoreCase("descripcion")) {
                            trVariable.setDESCRIPCION(attr.getValue());
                            log.debug("Ok.", METHOD_NAME);
                        } else if (attr.getName().equalsIgnoreCase("nombre_funcion")) {
                            trVariable.setFUNCION(attr.getValue());
                            log.debug("Ok.", METHOD_NAME);
                        } else if (attr.getName().equalsIgnoreCase("tipo_acto_id")) {
                            TrTipoActo trTipoActo = new TrTipoActo();

                            log.debug("Voy a buscar el índice del tipo de acto en la lista de tipos de actos procesada.", METHOD_NAME);
                            // An unresolved tipo_acto_id aborts the whole run with TrException.
                            // The variable is never stored, and neither are the variables after
                            // it.
                            trTipoActo = (TrTipoActo) searchInList(attr, element, listIdXmlTiposActo, trTiposActoList);
                            if (trTipoActo != null)
                                trVariable.setTIPOACTO(trTipoActo);
                            else
                                throw new TrException("El identificador de tipo de acto administrativo no puedo ser encontrado en la lista " +
                                                "de tipos de actos adminstrativos. ");
                            log.debug("Tipo de acto recuperado correctamente de la lista de tipos de actos procesada.", METHOD_NAME);
                        } else if (attr.getName().equalsIgnoreCase("paquete")) {
                            trVariable.setPAQUETE(attr.getValue());
                            log.debug("Ok.", METHOD_NAME);
                        } else if (attr.getName().equalsIgnoreCase("implementacion")) {
                            trVariable.setIMPLEMENTACION(attr.getValue());
                            log.debug("Ok.", METHOD_NAME);
                        }
                    }
                    trVariable.setSTMA(trSistema);
                    logObject(trVariable, METHOD_NAME);

                    // A variable without tipo_acto_id gets a tipo de acto whose reference is an
                    // empty TpoPK, never a null one.
                    if (trVariable.getTIPOACTO() == null) {
                        TrTipoActo trTipoActo = new TrTipoActo();
                        trTipoActo.setREFTIPOACTO(new TpoPK());
                        trVariable.setTIPOACTO(trTipoActo);
                    }

                    // Hay que lanzar una query de busqueda sobre la tabla de variables
                    log.debug("Antes de comprobar si la variable existe en BBDD.", METHOD_NAME);
                    ClausulaWhere cWhere = new ClausulaWhere();
                    // An existing variable is matched only by name and system. If several rows
                    // match, the first one returned is used.
                    cWhere.addExpresion(TrVariable.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trVariable.getNOMBRE());
                    cWhere.addExpresion(TrVariable.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
                    TrVariableDAO trVariableDao = new TrVariableDAO(conexion);
                    TrVariable[] trVariablesDDBB = trVariableDao.obtenerVariable(null, cWhere, new ClausulaOrderBy());

                    // Trata el resultado de la query
                    if (trVariablesDDBB != null && trVariablesDDBB.length != 0) {
                        log.debug("La variable ya existe en BBDD.", METHOD_NAME);
                        // In update mode, the XML values overwrite the stored row, keeping the
                        // stored key.
                        if (update) {
                            // Hay que actualizar el variable ...
                            trVariable.setREFVARIABLE(trVariablesDDBB[0].getREFVARIABLE());
                            trVariableDao.modificarVariable(trVariable);
                            log.debug("Actualización de la variable realizada correctamente en BBDD.", METHOD_NAME);
                        } else {
                            // Si no habia que actualizar, entonces al menos si
                            // recuperamos la informacion de la variable
                            log.debug("Recuperé correctamente la variable de BBDD.", METHOD_NAME);
                            // Without update, the XML values are discarded and the stored variable
                            // replaces them. That stored object is what gets listed and linked to
                            // parameters.
                            trVariable = trVariablesDDBB[0];
                        }
                    } else {
                        // Hay que insertar el variable ...
                        log.debug("La variable no existe en BBDD.", METHOD_NAME);
                        // The generated key is copied back because the parameter lookup and insert
                        // below depend on getREFVARIABLE().
                        TpoPK tpoPk = trVariableDao.insertarVariable(trVariable);
                        trVariable.setREFVARIABLE(tpoPk);
                        log.debug("La variable se inserto correctamente en BBDD.", METHOD_NAME);
                    }
                    // This entry pairs with the id added for the same element. Later steps see the
                    // stored or updated object, not the raw XML values.
                    trVariableList.add(trVariable);

                    // This runs after the variable has a key. Only the PARAMETROS_VARIABLE
                    // children of this VARIABLE are handled.
                    processTagParametrosVariable(element.getChildren(), trVariable, listIdXmlParameter, trParametersList);

                } else {
                    logIncorrectTag("VARIABLE", object, METHOD_NAME);
                }
            } else {
                logIncorrectTag("VARIABLE", object, METHOD_NAME);
            }
        }
    }

    /**
     * <p>
     * Procesado de la lista de etiquetas sobre información de los par&aacute;metros de una variable.
     * <p>
     * @param listTags Lista de parámetros de variable.
     * @param trVariable Variable a la que estan asociados.
     * @param listIdXmlParameter Lista de las ID dentro del propio XML para cada parámetro. Los dos arrays tienen el
     *            mismo índice.
     * @param trParametersList Lista de parámetros ya procesados en la que se buscan los parámetros de la variable
     * @throws TrException
     */
    protected void processTagParametrosVariable(List listTags, TrVariable trVariable, ArrayList listIdXmlParameter, ArrayList trParametersList)
                    throws TrException {
        // Wraps the PARAMETROS_VARIABLE blocks of one variable. Any other child of VARIABLE is
        // logged and ignored.
        final String METHOD_NAME = "processTagParametrosVariable(List, TrVariable) ";
        log.info("Into.", METHOD_NAME);

        // Comprobaci&oacute;n de la lista de etiquetas de tipo
        // parametros_variable del procedimiento
        if (listTags == null || listTags.isEmpty())
            log.debug("No existen parámetros de variable definidos en el procedimiento.", METHOD_NAME);

        // Obtenemos la etiqueta de tipo parametros_variable ...
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof Element) {
                Element element = (Element) object;
                logTag(element, METHOD_NAME);
                if (element.getName().equalsIgnoreCase("PARAMETROS_VARIABLE")) {
                    List listParametrosVariable = element.getChildren();
                    // Each block's children are processed against the same variable, so several
                    // blocks add to one variable's parameters.
                    processTagParametroVariable(listParametrosVariable, trVariable, listIdXmlParameter, trParametersList);
                } else {
                    logIncorrectTag("PARAMETROS_VARIABLE", element, METHOD_NAME);
                }
            } else {
                logIncorrectTag("PARAMETROS_VARIABLE", object, METHOD_NAME);
            }
        }
    }

    /**
     * Procesado de la informaci&oacute;n de los par&aacute;metros de una variable.
     * <p>
     * @param listTags Lista de etiquetas de par&aacute;metros de la variable.
     * @param trVariable Variable a la que estan asociados los par&aacute;metros.
     * @param listIdXmlParameter Lista de las ID dentro del propio XML para cada parámetro. Los dos arrays tienen el
     *            mismo índice.
     * @param trParametersList Lista de parámetros ya procesados en la que se buscan los parámetros de la variable
     * @throws TrException
     */
    protected void processTagParametroVariable(List listTags, TrVariable trVariable, ArrayList listIdXmlParameter, ArrayList trParametersList)
                    throws TrException {
        // Links one variable to parameters processed earlier. An existing link is identified by
        // the parameter key and the variable key together.
        final String METHOD_NAME = "processTagParametroVariable(List, TrVariable, ArrayList, ArrayList) ";
        log.info("Into.", METHOD_NAME);

        // Comprobacion de la lista de etiquetas de tipo parametro del
        // procedimiento
        if (listTags == null || listTags.isEmpty())
            log.warn("No existen parámetros de variable definidos en el procedimiento.", METHOD_NAME);

        // Obtenemos todas las etiquetas de tipo parametro ...
        TrParametroVariableDAO trParametroVariableDao = new TrParametroVariableDAO(conexion);
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof Element) {
                Element element = (Element) object;
                logSubTag("PARAMETROS_VARIABLE", element, METHOD_NAME);
                // A new object is created per element, so orden and parámetro never carry over
                // from the previous element.
                TrParametroVariable trParametroVariable = new TrParametroVariable();

                // Hay que tratar la informacion de cada parametro ...
                if (element.getName().equalsIgnoreCase("PARAMETRO_VARIABLE")) {
                    List listAttr = element.getAttributes();
                    Iterator iterator2 = listAttr.iterator();
                    TrParametro trParametro = null;
                    while (iterator2.hasNext()) {
                        Attribute attr = (Attribute) iterator2.next();
                        logAttr(attr, METHOD_NAME);
                        // If parametro_id appears more than once, the last occurrence wins.
                        if (attr.getName().equalsIgnoreCase("parametro_id")) {
                            // Obtenemos la informacion del parametro...
                            log.debug("Voy a buscar el índice del parámetro en la lista de parámetros procesada.", METHOD_NAME);
                            trParametro = (TrParametro) searchInList(attr, element, listIdXmlParameter, trParametersList);
                            log.debug("Parámetro de variable se recuperadó correctamente.", METHOD_NAME);
                        } else if (attr.getName().equalsIgnoreCase("orden")) {
                            // orden must be an integer string. A value such as "2.0" throws
                            // NumberFormatException.
                            trParametroVariable.setORDEN(new Integer(attr.getValue()));
                            log.debug("Ok.", METHOD_NAME);
                        }
                    }
                    trParametroVariable.setVARIABLE(trVariable);
                    trParametroVariable.setPARAMETRO(trParametro);
                    logObject(trParametroVariable, METHOD_NAME);

                    log.debug("Antes de comprobar si existe en BBDD el parámetro de variable.", METHOD_NAME);
                    // trVariable must already hold its database key from processTagVariable.
                    TrParametroVariable[] trParametrosVariable = trParametroVariableDao.obtenerParametroVariable(trParametro.getREFPARAM(),
                                    trVariable.getREFVARIABLE(), new ClausulaWhere(), new ClausulaOrderBy());

                    // Trata el resultado de la query
                    if (trParametrosVariable != null && trParametrosVariable.length != 0) {
                        log.debug("Parámetro de variable existe en BBDD.", METHOD_NAME);
                        // Without update, an existing link is left unchanged and nothing is
                        // written.
                        if (update) {
                            // Hay que actualizar el parametro de variable ...
                            trParametroVariableDao.modificarParametroVariable(trParametroVariable);
                            log.debug("Parámetro de variable actualizado correctamente en BBDD.", METHOD_NAME);
                        } else {
                            // Si no habia que actualizar, entonces al menos si
                            // recuperamos la informacion del parametro
                            log.debug("Recuperé correctamente el parámetro de variable de BBDD.", METHOD_NAME);
                        }
                    } else {
                        // Hay que insertar el parametro ...
                        log.debug("Parámetro de variable no existe en BBDD.", METHOD_NAME);
                        trParametroVariableDao.insertarParametroVariable(trParametroVariable, new TpoPK(), new TpoPK());
                        log.debug("Parámetro de variable insertado correctamente en BBDD.", METHOD_NAME);
                    }
                } else {
                    logIncorrectTag("PARAMETRO_VARIABLE", element, METHOD_NAME);
                }
            } else {
                logIncorrectTag("PARAMETROS_VARIABLE", object, METHOD_NAME);
            }
        }
    }

    /**
     * Procesado de la información de un tipo de acto.
     * <p>
     * @param listTags Lista de etiquetas de tipos de acto del procedimiento.
     * @param listIdXmlTiposActo Lista de las ID dentro del propio XML para cada tipo de acto. Los dos arrays tienen el
     *            mismo índice.
     * @param trTiposActoList Lista a la que se añaden los tipos de acto procesados del procedimiento
     * @throws TrException
     */
    protected void processTagTiposActo(List listTags, ArrayList listIdXmlTiposActo, ArrayList trTiposActoList) throws TrException {
        // Runs before processTagVariable, because variables resolve tipo_acto_id against the two
        // lists filled here. Both lists are appended in parallel, one entry per TIPO_ACTO.
        final String METHOD_NAME = "processTagTiposActo(List, ArrayList, ArrayList)";

        log.info("Into.", METHOD_NAME);

        // Comprobacion de la lista de etiquetas de tipo de acto
        // del procedimiento
        if (listTags == null || listTags.isEmpty())
            log.warn("No existen tipos de acto definidos en el procedimiento.", METHOD_NAME);

        // Obtenemos los tipos de acto devueltos en funcion de los
        // criterios especificados
        TrTipoActoDAO trTipoActoDao = new TrTipoActoDAO(conexion);
        ListIterator iteratorTags = listTags.listIterator();

        while (iteratorTags.hasNext()) {
            Object object = iteratorTags.next();
            if (object instanceof Element) {
                // Extraemos cada etiqueta de tipo de acto
                Element element = (Element) object;
                logSubTag("TIPOS_ACTO", element, METHOD_NAME);
                if (element.getName().equalsIgnoreCase("TIPO_ACTO")) {
                    // Extraemos los atributos devueltos en funcion de los
                    // criterios especificados
                    List listAttr = element.getAttributes();
                    ListIterator iteratorAttr = listAttr.listIterator();
                    TrTipoActo trTipoActo = new TrTipoActo();

                    while (iteratorAttr.hasNext()) {
                        Attribute attr = (Attribute) iteratorAttr.next();
                        logAttr(attr, METHOD_NAME);
                        // Alignment example: with three TIPO_ACTO elements where the second has no
                        // id, the id list ends with 2 entries and trTiposActoList with 3. The
                        // third element's id then sits at index 1, beside the second element's
                        // object. Duplicate ids are appended twice.
                        if (attr.getName().equalsIgnoreCase("id")) {
                            TpoPK tpoPk = new TpoPK();
                            tpoPk.setPkVal(new BigDecimal(attr.getValue()));
                            listIdXmlTiposActo.add(tpoPk);
                            log.debug("Ok.", METHOD_NAME);
                        } else if (attr.getName().equalsIgnoreCase("etiqueta")) {
                            trTipoActo.setABREVIATURA(attr.getValue());
                            log.debug("Ok.", METHOD_NAME);
                        } else if (attr.getName().equalsIgnoreCase("descripcion")) {
                            trTipoActo.setDESCRIPCION(attr.getValue());
                            log.debug("Ok.", METHOD_NAME);
                        }
                    }
                    trTipoActo.setSTMA(trSistema);
                    logObject(trTipoActo, METHOD_NAME);

                    // Hay que lanzar una query de busqueda sobre la tabla de tipos de acto
                    log.debug("Antes de comprobar si existe el tipo de acto en BBDD.", METHOD_NAME);
                    ClausulaWhere cWhere = new ClausulaWhere();

                    // A tipo de acto is matched only by ABREVIATURA and the system key value. A
                    // missing etiqueta is searched as a null value.
                    cWhere.addExpresion(TrTipoActo.CAMPO_ABREVIATURA, OperadorWhere.OP_IGUAL, trTipoActo.getABREVIATURA());
                    cWhere.addExpresion(TrTipoActo.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());
                    TrTipoActo[] trTipoActoDDBB = trTipoActoDao.obtenerTipoActo(null, cWhere, new ClausulaOrderBy());
                    // Trata el resultado de la query
                    if (trTipoActoDDBB != null && trTipoActoDDBB.length != 0) {
                        log.debug("El tipo de acto existe ya en BBDD.", METHOD_NAME);
                        // In update mode, the stored key is kept and the XML values overwrite the
                        // row.
                        if (update) {
                            // Actualiza
                            trTipoActo.setREFTIPOACTO(trTipoActoDDBB[0].getREFTIPOACTO());
                            trTipoActoDao.modificarTipoActo(trTipoActo);
                            log.debug("Se actualico el tipo de acto en BBDD correctamente.", METHOD_NAME);
                        } else {
                            // Si no habia que actualizar, entonces al menos si
                            // recuperamos la informacion del tipo de acto
                            log.debug("Recuperé correctamente el tipo de acto Tipo acto de BBDD.", METHOD_NAME);
                            // Without update, the stored tipo de acto is listed instead, so
                            // variables link to the stored data.
                            trTipoActo = trTipoActoDDBB[0];
                        }
                    } else {
                        // Hay que insertar el tipo de acto ...
                        log.debug("El tipo de acto no existe en BBDD.", METHOD_NAME);
                        // The generated key is kept on the object because variables that reference
                        // this tipo de acto take it from trTiposActoList.
                        TpoPK tpoPk = trTipoActoDao.insertarTipoActo(trTipoActo);
                        trTipoActo.setREFTIPOACTO(tpoPk);
                        log.debug("El tipo de acto se insertó correctamente en BBDD.", METHOD_NAME);
                    }
                    // This entry pairs with the id added for the same element, when that element
                    // had one.
                    trTiposActoList.add(trTipoActo);
                } else {
                    logIncorrectTag("TIPO_ACTO", object, METHOD_NAME);
                }
            } else {
                logIncorrectTag("TIPO_ACTO", object, METHOD_NAME);
            }
        }
    }
}
