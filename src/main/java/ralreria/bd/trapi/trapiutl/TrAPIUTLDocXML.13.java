package ralreria.bd.trapi.trapiutl;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.TrPlantillaProcedimiento;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrPlantillaProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoParrafoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.TrUtil;

/**
 * Clase para procesar objetos XML.
 */
abstract class TrAPIUTLDocXML
    implements Serializable, Cloneable {

  /** Objeto de trazas. */
  protected Log log = new Log(this);

  /**
   * Objeto conexion que utilizará el API.
   */
  protected ConexionRalreria conexion;

  /** Valor booleano que indica si la información procesada se esta insertando o actualizando */
  protected boolean update = false;

  /** Sistema procesado */
  protected TrSistema trSistema = null;

  /** Identificador de sistema por defecto */
  protected TpoPK idSistemaDefecto = null;

  /**
   * Documento XML a procesar.
   */
  protected Document doc;

  /**
   * Metodo que obtiene de la base de datos las subfamilias de una familia, con sus fichas, normativas, plantillas y
   * subfamilias, y las agrega al elemento XML indicado
   * @param eSubfamilias Element al que se agregan las subfamilias
   * @param familia TrDefProcedimiento
   * @param familiaPadre TrDefProcedimiento
   */
  protected void obtenerSubfamiliaBBDD(Element eSubfamilias, TrDefProcedimiento familia, TrDefProcedimiento familiaPadre) throws Exception {

    final String METODO = "obtenerSubfamiliaBBDD(Element,TrDefProcedimiento,String)";
    log.info("Entrando en el método...", METODO);
    TrDefProcedimiento subfamiliaPadre = null;
    // Subfamilies are looked up under the default system idSistemaDefecto, not trSistema. Unlike
    // obtenerSubfamiliaProcedimientoBBDD, each one also gets its own subfamilies.
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL,
                       idSistemaDefecto.toString());
    where.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROCPADRE, OperadorWhere.OP_IGUAL,
                       familia.getREFDEFPROC().toString());

    TrDefProcedimientoDAO dao     = obtenerDefProcedimientoDAO(conexion);
    TrDefProcedimiento[] subfamilias = dao.obtenerDefProcedimiento(null, where,
                                                                   new ClausulaOrderBy());
    // A null or empty result adds nothing to eSubfamilias.
    if (subfamilias != null && subfamilias.length != 0) {
      for (int i = 0; i < subfamilias.length; i++) {
        TrDefProcedimiento subfamilia = subfamilias[i];
        subfamiliaPadre = null;
        //si la familia tiene en su campo categoría el valor(S) es la subfamilia padre
        if (familia.getCATEGORIA().toUpperCase().equals("S")) {
          subfamiliaPadre = familia;
        }
        //subfamilia-familia
        Element eSubfamilia = obtenerAtributosFamiliaBBDD(subfamilia, familiaPadre, subfamiliaPadre);
        //ficha de procedimiento
        addElementoConHijosXML(eSubfamilia, obtenerFichaProcedimientoBBDD(subfamilia.getREFDEFPROC()));
        //normativa de procedimiento
        addElementoConHijosXML(eSubfamilia, obtenerNormativasDefProcBBDD(subfamilia.getREFDEFPROC()));
        //Plantillas de procedimiento
        addElementoConHijosXML(eSubfamilia, obtenerPlantillasProcedimientoBBDD(subfamilia.getREFDEFPROC()));
        //subfamilia
        addElementoConHijosXML(eSubfamilia, obtenerSubfamiliasBBDD(subfamilia, familiaPadre));
        //agregar subfamilia a la/las familia/s padre/s
        addElementoXML(eSubfamilias, eSubfamilia);
      }
    }
    log.info("Saliendo del método...", METODO);
  }


  /**
   * Metodo que obtiene de la base de datos las subfamilias de una familia del sistema, con sus fichas, normativas y
   * plantillas, y las agrega al elemento XML indicado
   * @param eSubfamilias Element al que se agregan las subfamilias
   * @param familia TrDefProcedimiento
   * @param familiaPadre TrDefProcedimiento
   */
  protected void obtenerSubfamiliaProcedimientoBBDD(Element eSubfamilias,
      TrDefProcedimiento familia,
      TrDefProcedimiento familiaPadre) throws Exception {

    final String METODO = "obtenerSubfamiliaProcedimientoBBDD(Element,"
        + "TrDefProcedimiento,String)";
    log.info("Entrando en el método...", METODO);
    TrDefProcedimiento subfamiliaPadre = null;
    // Subfamilies are looked up under the processed system trSistema, which must be set before the
    // call. This variant adds no nested subfamilies.
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL,
                       trSistema.getREFSTMA().toString());
    where.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROCPADRE, OperadorWhere.OP_IGUAL,
                       familia.getREFDEFPROC().toString());

    TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(conexion);
    TrDefProcedimiento[] subfamilias = dao.obtenerDefProcedimiento(null, where,
        new ClausulaOrderBy());
    if (subfamilias != null && subfamilias.length != 0) {
      for (int i = 0; i < subfamilias.length; i++) {
        TrDefProcedimiento subfamilia = subfamilias[i];
        subfamiliaPadre = null;
        //si la familia tiene en su campo categoría el valor(S) es la subfamilia padre
        if (familia.getCATEGORIA().toUpperCase().equals("S")) {
          subfamiliaPadre = familia;
        }
        //subfamilia-familia
        Element eSubfamilia = obtenerAtributosFamiliaBBDD(subfamilia,
            familiaPadre, subfamiliaPadre);
        //ficha de procedimiento
        addElementoConHijosXML(eSubfamilia,
                               obtenerFichaProcedimientoBBDD(subfamilia.getREFDEFPROC()));
        //normativa de procedimiento
        addElementoConHijosXML(eSubfamilia,
                               obtenerNormativasDefProcBBDD(subfamilia.getREFDEFPROC()));
        //Plantillas de procedimiento
        addElementoConHijosXML(eSubfamilia,
                               obtenerPlantillasProcedimientoBBDD(subfamilia.getREFDEFPROC()));
        //agregar subfamilia a la/las familia/s padre/s
        addElementoXML(eSubfamilias, eSubfamilia);
      }
    }
    log.info("Saliendo del método...", METODO);
  }

  /**
   * Escribe en el OutputStream el archivo de un documento
   * @param archivo TrAPIUTLArchivo
   * @param oArchivo OutputStream
   * @throws TrException
   */
  protected void obtenerArchivo(TrAPIUTLArchivo archivo,OutputStream oArchivo)
      throws TrException {
    final String METODO = "obtenerArchivo(TpoPK,OutputStream,TrAPIUTLIO)";
    log.info("Entrando en el método...", METODO);
    String mensaje = "";
    try {
      String tipo = archivo.getTipo();
      // If the id has no pk value or the type is null, nothing is written and no error is raised.
      if(archivo != null && archivo.getId().getPkVal() != null && tipo != null) {
        // Same type codes as in anexarArchivo; only the first row of the lookup is used. An empty
        // result throws an index exception, which is reported as "Error al obtener el archivo".
        if(tipo.equals("PTD")) {
          TrParrafoTipoDocumentoDAO dao = obtenerParrafoTipoDocumentoDAO(conexion);
          TrParrafoTipoDocumento dato =
              dao.obtenerParrafoTipoDocumento(archivo.getId(), new ClausulaWhere(),
                                              new ClausulaOrderBy())[0];
          oArchivo.write(dato.getIMAGEN());
        } else if(tipo.equals("PP")) {
          TrPlantillaProcedimientoDAO dao = new TrPlantillaProcedimientoDAO(conexion);
          TrPlantillaProcedimiento dato =
              dao.obtenerPlantillaProcedimiento(archivo.getId(),
                                                new ClausulaWhere(),
                                                new ClausulaOrderBy())[0];
          oArchivo.write(dato.getFICHERO());
        } else if(tipo.equals("TD")) {
          TrTipoDocumentoDAO dao = new TrTipoDocumentoDAO(conexion);
          TrTipoDocumento dato =
              dao.obtenerTipoDocumento(archivo.getId(), new ClausulaWhere(),
                                       new ClausulaOrderBy())[0];
          oArchivo.write(dato.getPLANTILLAOFFICE());
        } else if(tipo.equals("TP")) {
          TrTipoParrafoDAO dao = new TrTipoParrafoDAO(conexion);
          TrTipoParrafo dato =
              dao.obtenerTipoParrafo(archivo.getId(), new ClausulaWhere(),
                                     new ClausulaOrderBy())[0];
          oArchivo.write(dato.getIMAGEN());
        } else {
          throw new TrException("no existe el archivo");
        }
      }
    }catch(TrException e) {
      throw e;
    }catch(Exception e) {
      mensaje = "Error al obtener el archivo";
      log.error(e);
      throw new TrException(mensaje + "\n" + e.getMessage());
    } finally {
      log.info("Saliendo del método...", METODO);
    }
  }


  protected void anexarArchivo(TrAPIUTLArchivo archivo, InputStream iArchivo) throws TrException {

    final String METODO = "anexarArchivo(TrAPIUTLArchivo, InputStream)";
    log.info("Entrando en el método...", METODO);
    String mensaje = "";
    try {
      // Autocommit is turned off so that the lookup, the update and the commit run as one unit.
      this.conexion.setAutoCommit(false);
      //contenido del archivo a anexar
      byte[] file = TrUtil.InputStreamToByte(iArchivo);
      String tipo = archivo.getTipo();

      // Type codes and the field each replaces: PTD is the paragraph image, PP the template file,
      // TD the office template and TP the paragraph-type image. Only the first row returned by the
      // lookup is changed.
      if(tipo.equals("PTD")) {
        TrParrafoTipoDocumentoDAO dao = obtenerParrafoTipoDocumentoDAO(conexion);
        TrParrafoTipoDocumento[] trParrafoTipoDocumento = dao.obtenerParrafoTipoDocumento(archivo.getId(),
            new ClausulaWhere(), new ClausulaOrderBy());
        if (trParrafoTipoDocumento == null || trParrafoTipoDocumento.length <= 0) {
          log.error("No se ha encontrado el párrafo de tipo documento en BBDD.",
                    METODO);
          throw new TrException("No se ha encontrado el párrafo de tipo documento en BBDD.");
        }
        trParrafoTipoDocumento[0].setIMAGEN(file);
        dao.modificarParrafoTipoDocumento(trParrafoTipoDocumento[0]);
      } else if(tipo.equals("PP")) {
        TrPlantillaProcedimientoDAO dao = new TrPlantillaProcedimientoDAO(conexion);
        TrPlantillaProcedimiento[] trPlantillaProcedimiento =
            dao.obtenerPlantillaProcedimiento(archivo.getId(),
                                              new ClausulaWhere(),
                                              new ClausulaOrderBy());
        if (trPlantillaProcedimiento == null || trPlantillaProcedimiento.length <= 0) {
          log.error("No se ha encontrado el tipo de plantilla de procedimiento en BBDD.",
                    METODO);
          throw new TrException("No se ha encontrado el tipo de plantilla de procedimiento en BBDD.");
        }
        trPlantillaProcedimiento[0].setFICHERO(file);
        dao.modificarPlantillaProcedimiento(trPlantillaProcedimiento[0]);
      } else if(tipo.equals("TD")) {
        TrTipoDocumentoDAO dao = new TrTipoDocumentoDAO(conexion);
        TrTipoDocumento[] trTipoDocumento = dao.obtenerTipoDocumento(archivo.getId(),
                                                                     new ClausulaWhere(),
                                                                     new ClausulaOrderBy());
        if (trTipoDocumento == null || trTipoDocumento.length <= 0) {
          log.error("No se ha encontrado el tipo de documento en BBDD.", METODO);
          throw new TrException("No se ha encontrado el tipo de documento en BBDD.");
        }
        trTipoDocumento[0].setPLANTILLAOFFICE(file);
        dao.modificarTipoDocumento(trTipoDocumento[0]);
      } else if(tipo.equals("TP")) {
        TrTipoParrafoDAO dao = new TrTipoParrafoDAO(conexion);
        TrTipoParrafo[] trTipoParrafo = dao.obtenerTipoParrafo(archivo.getId(),
            new ClausulaWhere(), new ClausulaOrderBy());
        if (trTipoParrafo == null || trTipoParrafo.length <= 0) {
          log.error("No se ha encontrado el tipo de párrafo en BBDD.", METODO);
          throw new TrException("No se ha encontrado el tipo de párrafo en BBDD.");
        }
        trTipoParrafo[0].setIMAGEN(file);
        dao.modificarTipoParrafo(trTipoParrafo[0]);
      } else {
        throw new TrException("no existe el archivo");
      }
      conexion.commit();
      log.debug("Se realiza un commit en BBDD.",METODO);
    } catch (TrException e) {
      throw e;
    } catch (Exception e) {
      this.conexion.rollback();
      log.error("Se ha producido un error y se deshacen los cambios realizados en BBDD.", METODO);
      mensaje = "Error al obtener el archivo : ";
      log.error(e);
      throw new TrException(mensaje + "\n" + e.getMessage());
    } finally {
      log.info("Saliendo del método...", METODO);
    }
  }

  /**
   * The debug check comes first, so the message is only built when it will be logged.
   */
  protected void logTag(Element element, String methodName){
    if(log.isDebugEnabled()) {
      StringBuffer strBuffer = new StringBuffer("Encontré la etiqueta : ");
      strBuffer.append(element.toString());
      log.debug(strBuffer.toString(), methodName);
    }
  }

  protected void logAttr(Attribute attribute, String methodName){
    if(log.isDebugEnabled()) {
      StringBuffer strBuffer = new StringBuffer("Encontré el atributo : ");
      strBuffer.append(attribute.toString());
      log.debug(strBuffer.toString(), methodName);
    }
  }

  protected void logSubTag(String parent, Element child, String methodName){
    if(log.isDebugEnabled()) {
      StringBuffer strBuffer = new StringBuffer("Dentro de la etiqueta <");
      strBuffer.append(parent);
      strBuffer.append("> encontré la etiqueta : ");
      strBuffer.append(child.getName());
      log.debug(strBuffer.toString(), methodName);
    }
  }

  /**
   * The message is only built when error logging is enabled. It names the expected tag and what
   * was found instead.
   */
  protected void logIncorrectTag(String expected, Object find, String methodName) {
    if(log.isErrorEnabled()) {
      StringBuffer strBuffer = new StringBuffer("Error en el procesamiento del XML. Se esperaba una etiqueta ");
      strBuffer.append(expected);
      strBuffer.append(" y se encontro un ");
      strBuffer.append(find.toString());
      log.error(strBuffer.toString(), methodName);
    }
  }

    /**
     * A null object is logged silently skipped; the line is written only when debug is on and o is
     * not null.
     */
    protected void logObject(Object o, String methodName){
     if(log.isDebugEnabled() && o != null) {
        StringBuffer strBuffer = new StringBuffer(o.getClass().getName());
        strBuffer.append(" : ");
        strBuffer.append(o.toString());
        log.debug(strBuffer.toString(), methodName);
      }
    }

  /**
   * Metodo encargado de obtener del API el objeto necesario para insertar o actualizar las relaciones en base de datos.
   * Como parametros recibe el atributo id del objeto relacionado en cuestion y devolvera un determinado objeto usado
   * para poder obtener su valor identificador del procedimiento en base de datos. Tambien necesita los ArrayList que
   * contienen el listado relacionado de los identificadores del XML y el listado de objetos procesados en un momento
   * previo necesarios para poder obtener el identificador en base de datos del elemento que queremos obtener. Por
   * ultimo, se recibe la etiqueta que se esta procesando, cuyo nombre se incluye en las trazas de error.
   *
   * Precondiciones: La lista asociada de identificadores debe tener el mismo tamaño y formato que la lista de objetos
   * procesados en su momento.
   *
   * Postcondiciones: Se recupera el objeto necesario para poder recuperar su identificador en BBDD. De no encontrarse
   * el objeto se lanzara una excepcion indicando este hecho.
   *
   * @param attr Attribute conteniendo el identificador del objeto relacionado para el que queremos obtener su
   * identificador en BBDD
   * @param e Element de la etiqueta que se esta procesando.
   * @param listId ArrayList conteniendo la lista ordenada de los identificadores que tendremos en el XML para cada uno
   * de los objetos procesados en su momento.
   * @param listObject ArrayList conteniendo la lista de objetos ya guardados en BBDD.
   * @throws TrException TrException
   * @return Object
   */

  protected Object searchInList(Attribute attr, Element e, ArrayList listId, ArrayList listObject) throws TrException{
    final String METHOD_NAME = "searchInList(Attribute, Element, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);
    TpoPK tpoPk = new TpoPK();
    Object object = null;
    StringBuffer str;
    tpoPk.setPkVal(new BigDecimal(attr.getValue()));

    log.debug("Voy a buscar el índice en la lista de ids procesados.", METHOD_NAME);
    //Buscamos el objeto por su identificador
    int index = listId.indexOf(tpoPk);
    if(log.isDebugEnabled()) {
      str = new StringBuffer("Indice encontrado en la posición : ");
      str.append(index);
      str.append(", en la lista : ");
      str.append(listId);
      log.debug(str.toString(), METHOD_NAME);
    }
    if (index == -1) {
      if(log.isErrorEnabled()) {
        str = new StringBuffer("El id: ");
        str.append(tpoPk).append(" indicado en la etiqueta <");
        str.append(e.getName());
        str.append("> no hace referencia a ninguna ");
        str.append(" etiqueta del XML. Lista de ids almacenados: ");
        str.append(listId);
        log.error(str.toString(), METHOD_NAME);
      }
      throw new TrException("No se encontro el id indicado en la etiqueta.");
    } else {
      // listId and listObject must be parallel, with the same order and size. For example, listId
      // [10, 20] with listObject [a, b] and an attribute "20" gives index 1 and returns b.
      if (listObject != null && listObject.size() > 0) {
        object = (Object) listObject.get(index);
        log.debug("Objeto recuperado correctamente de la lista de procesados.", METHOD_NAME);
      } else {
        str = new StringBuffer("La lista de objetos asociados a la etiqueta <");
        str.append(e.getName());
        str.append("> es vacia.");
        throw new TrException(str.toString());
      }
    }

    log.debug("Ok.", METHOD_NAME);
    return object;
  }

  /**
   * Permite guardar y/o actualizar estos objetos en base de datos.
   */
  public TpoPK guardarDDPBBDD(boolean update) throws Exception {

    final String METHOD_NAME = "guardarBBDD(boolean)";

    TpoPK idDefProc = null;
    log.info("Into.", METHOD_NAME);
    if(log.isDebugEnabled()) {
      log.debug(new StringBuffer("Update : ").append(update).toString(), METHOD_NAME);
    }

    //Indicamos si los valores a insertar son nuevos o ya estaban en BBDD
    this.update = update;

    //Si no hay conexión en BBDD devolvemos una excepcion.
    if(!hayConexion()) {
      throw new Exception("No hay conexión a BBDD");
    }

    if(log.isDebugEnabled()){
      //Incluimos todo el XML que vamos a procesar en las trazas
      XMLOutputter formato = new XMLOutputter(Format.getPrettyFormat().setEncoding("ISO-8859-15"));
      StringBuffer stringBuffer = new StringBuffer("Vamos a procesar el siguiente XML : \n");
      stringBuffer.append(formato.outputString(doc));
      log.debug(stringBuffer.toString(), METHOD_NAME);
    }

    //Procedemos con el procesamiento
    try {
      //Cambiamos la propiedad autocommit de la conexion
      this.conexion.setAutoCommit(false);

      // Every write made by processProcedure shares one transaction: it is committed only if the
      // whole tree is processed, and any exception rolls it all back and is rethrown unchanged.
      idDefProc = processProcedure(doc.getRootElement());
      //Si no se han producido errores realizamos un commit y terminamos.
      conexion.commit();
      log.debug("Se realiza un commit en BBDD.", METHOD_NAME);

    } catch (Exception e) {
      //Si se ha producido alguna excepcion durante el procesamiento se realizará un rollback para no afectar a la coherencia de la BBDD
      conexion.rollback();
      log.info("Se ha producido un error y se deshacen los cambios realizados en BBDD.", METHOD_NAME);
      throw e;
    }
    return idDefProc;
  }

  /**
   * Subclasses supply the DAO used for the subfamily lookups and connection-related work, so the
   * way it is built can vary by subclass.
   */
  protected abstract TrDefProcedimientoDAO obtenerDefProcedimientoDAO(ConexionRalreria conexion);
}
