package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;
import org.jdom.Document;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrComponente;
import ralreria.bd.trapi.tpo.TrConstanteGn;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrExpediente;
import ralreria.bd.trapi.tpo.TrModificacionCadExp;
import ralreria.bd.trapi.tpo.TrRelacionExpediente;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrUsuario;
import ralreria.bd.trapi.tpo.TrUsuarioAsignado;
import ralreria.bd.trapi.tpo.dao.TrComponenteDAO;
import ralreria.bd.trapi.tpo.dao.TrConstanteGnDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrModificacionCadExpDAO;
import ralreria.bd.trapi.tpo.dao.TrRelacionExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrUsuarioAsignadoDAO;
import ralreria.bd.trapi.tpo.dao.TrUsuarioDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Builds a jdom document describing a procedure definition from the database. Instances keep state
 * between calls (doc and trSistema), so an instance reflects only the most recent load.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

  /** Canal de log. */
  protected Log log = new Log(this);
  /**
   * Conexión a base de datos con la que trabajar.
   */
  protected ConexionRalreria conexion;
  /**
   * Biblioteca del contexto.
   */
  protected TrAPIUTLBiblioteca biblioteca;
  /**
   * Sistema al que pertenece el procedimiento que se está recuperando. <b>
   * Atención:</b> este atributo se setea internamente al obtener los atributos
   * del procedimiento.
   */
  protected TrSistema trSistema = null;
  /**
   * Documento donde vuelca la información del Procedimiento.
   */
  protected Document doc;

  /**
   * Devuelve un elemento XML (jdom) con las modificaciones del plazo efectuadas
   * sobre un expediente.
   * 
   * @param idCaducidadExp identificador de la caducidad del expediente.
   * @return elemento jdom MODIFICACIONES con los contenidos indicados.
   * @throws Exception en caso de error.
   */
  protected Element obtenerModificacionesCadExpBBDD(TpoPK idCaducidadExp)
    throws Exception {
    final String METODO =
      "obtenerModificacionesCadExpBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    ClausulaOrderBy orderby = new ClausulaOrderBy();
    ClausulaWhere where = new ClausulaWhere();

    ClausulaWhere cadWhere = new ClausulaWhere();
    // This filters modifications by caducidad id, compared as the key's string form.
    cadWhere.addExpresion(TrModificacionCadExp.CAMPO_REFCADUCIDADEXP,
      OperadorWhere.OP_IGUAL, idCaducidadExp.toString());

    TrModificacionCadExpDAO dao = new TrModificacionCadExpDAO(conexion);
    TrModificacionCadExp[] datos =
      dao.obtenerModificacionCadExp(null, cadWhere, orderby);
    Element eDato, eDatos = null;
    // With no rows the method returns null rather than an empty element, and addElementoXML then
    // adds nothing.
    if (datos != null && datos.length != 0) {
      eDatos = new Element("MODIFICACIONES");
      for (int i = 0; i < datos.length; i++) {
        TrModificacionCadExp dato = datos[i];
        eDato = new Element("MODIF_CADUCIDAD");

        String tipo = dato.getTIPO();
        // Codes other than A, R or S are written unchanged. A null code stays null, so the
        // attribute is omitted and logged.
        if (tipo != null && tipo.equals("A"))
          tipo = "Ampliación del plazo";
        else if (tipo != null && tipo.equals("R"))
          tipo = "Reducción del plazo";
        else if (tipo != null && tipo.equals("S"))
          tipo = "Suspensión del plazo";
        this.addAtributoXMLObligatorio(eDato, "tipo", tipo);

        // The shared where and orderby clauses are empty, so the user lookup depends only on the
        // code passed in, and the first row is taken.
        TrUsuarioDAO usuDao = new TrUsuarioDAO(conexion);
        TrUsuario usuario =
          usuDao.obtenerUsuario(dato.getUSUARIO().getCODUSUARIO(), where,
            orderby)[0];
        this.addAtributoXMLObligatorio(eDato, "usuario", usuario.getCODUSUARIO());
        // Missing name parts appear as the text "null". For example, "Ana", "Ruiz" and null give
        // "Ana Ruiz null".
        String nombre =
          new StringBuffer(String.valueOf(usuario.getNOMBRE())).append(" ")
            .append(usuario.getAPELLIDO1()).append(" ")
            .append(usuario.getAPELLIDO2()).toString();
        this.addAtributoXMLObligatorio(eDato, "nombre", nombre);
        this.addAtributoXML(eDato, "anagrama_fiscal", usuario.getANAGRAMAFISCAL());
        this.addAtributoXMLObligatorio(eDato, "fecha_inicio",
          this.formatearFecha(dato.getFECHAINICIO()));
        this.addAtributoXML(eDato, "fecha_final",
          this.formatearFecha(dato.getFECHAFINAL()));

        this.addElementoXML(eDatos, eDato);
      }
    }

    log.info("Saliendo del método...", METODO);
    return eDatos;
  }

  /**
   * Devuelve un elemento XML (jdom) con los usuarios asignados a un expediente.
   * 
   * @param idExpediente del expediente.
   * @return elemento jdom USUARIOS_EXP con los contenidos indicados.
   * @throws Exception en caso de error.
   */
  protected Element obtenerUsuariosExpBBDD(TpoPK idExpediente) throws Exception {
    final String METODO = "obtenerUsuariosExpBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    ClausulaOrderBy orderby = new ClausulaOrderBy();
    ClausulaWhere where = new ClausulaWhere();

    TrUsuarioAsignadoDAO dao = new TrUsuarioAsignadoDAO(conexion);
    TrUsuarioAsignado[] datos =
      dao.obtenerUsuarioAsignado(idExpediente, null, where, orderby);
    // eDato is rebuilt on every pass. Each assigned user yields one USU_ASIGNADO element in query
    // order.
    Element eDatos = null, eDato = null;
    if (datos != null && datos.length != 0) {
      eDatos = new Element("USUARIOS_EXP");
      String tipo;
      for (int i = 0; i < datos.length; i++) {
        TrUsuarioAsignado dato = datos[i];
        eDato = new Element("USU_ASIGNADO");

        TrUsuarioDAO usuDao = new TrUsuarioDAO(conexion);
        TrUsuario usuario =
          usuDao.obtenerUsuario(dato.getUSUARIO().getCODUSUARIO(), where,
            orderby)[0];
        this.addAtributoXMLObligatorio(eDato, "usuario", usuario.getCODUSUARIO());
        String nombre =
          new StringBuffer(String.valueOf(usuario.getNOMBRE())).append(" ")
            .append(usuario.getAPELLIDO1()).append(" ")
            .append(usuario.getAPELLIDO2()).toString();
        this.addAtributoXMLObligatorio(eDato, "nombre", nombre);
        this.addAtributoXML(eDato, "anagrama_fiscal", usuario.getANAGRAMAFISCAL());

        tipo = null;
        // Only "P", case-insensitive, counts as Principal. Every other code becomes Secundario.
        if (dato.getTIPO().equalsIgnoreCase("P"))
          tipo = "Principal";
        else
          tipo = "Secundario";
        this.addAtributoXMLObligatorio(eDato, "tipo", tipo);

        this.addAtributoXMLObligatorio(eDato, "alta",
          this.formatearFecha(dato.getFECHAALTA()));
        this.addAtributoXML(eDato, "baja", this.formatearFecha(dato.getFECHABAJA()));

        this.addAtributoXMLObligatorio(eDato, "razon_asigna", dato.getRAZONASIGNA());

        this.addElementoXML(eDatos, eDato);
      }
    }

    log.info("Saliendo del método...", METODO);
    return eDatos;
  }

  /**
   * Devuelve un elemento XML (jdom) con las relaciones de un expediente.
   * 
   * @param idExpediente del expediente.
   * @return elemento jdom RELACIONES_EXP con los contenidos indicados.
   * @throws Exception en caso de error.
   */
  protected Element obtenerRelacionesExpBBDD(TpoPK idExpediente)
    throws Exception {
    final String METODO =
      "obtenerRelacionesExpBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    ClausulaOrderBy orderby = new ClausulaOrderBy();
    ClausulaWhere where = new ClausulaWhere();

    ClausulaWhere expRelWhere = new ClausulaWhere();
    // Only relations whose REFEXPEDIENTE equals this expediente are read. Relations pointing to it
    // from other expedientes are not included.
    expRelWhere.addExpresion(TrRelacionExpediente.CAMPO_REFEXPEDIENTE,
      OperadorWhere.OP_IGUAL, idExpediente.toString());
    // Obtenemos todas las relaciones del expediente
    TrRelacionExpedienteDAO dao = new TrRelacionExpedienteDAO(conexion);
    TrRelacionExpediente[] datos =
      dao.obtenerRelacionExpediente(null, expRelWhere, orderby);
    Element eDatos = null, eDato = null;
    if (datos != null && datos.length != 0) {
      eDatos = new Element("RELACIONES_EXP");
      String tipoRela;
      for (int i = 0; i < datos.length; i++) {
        TrRelacionExpediente dato = datos[i];
        eDato = new Element("EXP_RELACIONADO");

        TpoPK idExpRelacionado = null;
        // The internal related-expediente key is preferred. The external key is used only when the
        // internal one has a null pkVal, and that key is also used to look up numero and titulo.
        if (dato.getREFEXPINT().getPkVal() != null)
          idExpRelacionado = dato.getREFEXPINT();
        else
          idExpRelacionado = dato.getREFEXPEXT();
        this.addAtributoXMLObligatorio(eDato, "exp_id", idExpRelacionado);

        tipoRela = null;
        // Any code other than M or D, case-insensitive, is written as "Igualdad".
        if (dato.getTIPORELACION().equalsIgnoreCase("M"))
          tipoRela = "Maestro";
        else if (dato.getTIPORELACION().equalsIgnoreCase("D"))
          tipoRela = "Detalle";
        else
          tipoRela = "Igualdad";
        this.addAtributoXMLObligatorio(eDato, "tipo", tipoRela);

        this.addAtributoXML(eDato, "observaciones", dato.getOBSERVACIONES());

        // The componente attribute is written only when the relation carries a component
        // reference.
        if (dato.getCOMPONENTE() != null) {
          TrComponenteDAO compDao = new TrComponenteDAO(conexion);
          TrComponente componente =
            compDao.obtenerComponente(dato.getCOMPONENTE().getREFCOMPONENTE(),
              where, orderby)[0];
          this.addAtributoXMLObligatorio(eDato, "componente",
            componente.getNOMBRE());
        }

        TrExpedienteDAO expDao = new TrExpedienteDAO(conexion);
        TrExpediente expRelacionado =
          expDao.obtenerExpediente(idExpRelacionado, where, orderby)[0];
        this.addAtributoXML(eDato, "numero", expRelacionado.getNUMEXP());
        this.addAtributoXML(eDato, "titulo", expRelacionado.getTITULOEXP());

        this.addElementoXML(eDatos, eDato);
      }
    }

    log.info("Saliendo del método...", METODO);
    return eDatos;
  }

  /**
   * Genera el documento XML con la informacion de una Definicion de Procedimiento
   * guardadas en la Base de Datos
   * @param idDDP la clave (maestro) del Procedimiento.
   * @param error Cadena donde se almacena el mensaje de error, si se produce.
   * @throws Exception si ocurre algún error durante la obtención de los elementos XML.
   */
  public void cargarDDPBBDD(TpoPK idDDP, TpoString error) throws Exception {
    final String METODO = "cargarDDPBBDD(TpoPK, TpoString)";

    log.info("Entrando en el método...", METODO);
    // Each load replaces doc, so the document from a previous call is discarded.
    doc = new Document();
    doc.setRootElement(this.obtenerDDPBBDD(idDDP, error));
    log.info("Saliendo del método...", METODO);
  }

  /**
   * Devuelve el Elemento XML (jdom) con el Maestro de la Definicion de
   * Procedimiento.
   * @param idDDP la clave (maestro) de la Definicion de Procedimiento.
   * @param error Cadena donde se almacena el mensaje de error, si se produce.
   * @return Elemento (objeto jdom) con los contenidos indicados.
   * @throws Exception si ocurre algún error en la obtención del XML.
   */
  protected Element obtenerDDPBBDD(TpoPK idDDP, TpoString error)
    throws Exception {
    final String METODO = "obtenerDDPBBDD(TpoPK, TpoString)";
    log.info("Entrando en el método...", METODO);

    Element elementoRaiz;
    // obtenerAtributosDDP runs first because it throws when the procedure does not exist, so no
    // child query runs for a missing id. It also sets trSistema before any child is fetched.
    elementoRaiz = this.obtenerAtributosDDP(idDDP);
    this.obtenerElementosDDP(elementoRaiz, idDDP);

    log.info("Saliendo del método...", METODO);
    return elementoRaiz;
  }

  /**
   * Obtiene los hijos del Procedimiento.
   * 
   * @param elementoRaiz nodo raiz del arbol.
   * @param idDDP la clave (maestro) de la Definicion de Procedimiento.
   * @throws Exception si ocurre algún error en la obtención del XML.
   */
  protected void obtenerElementosDDP(Element elementoRaiz, TpoPK idDDP)
    throws Exception {
    final String METODO = "obtenerElementosDDP(TpoPK, TpoString)";
    log.info("Entrando en el método...", METODO);

    // The order of these calls is the order of the root's children in the output.
    // addElementoConHijosXML drops null or empty elements, while addElementoXML below keeps any
    // non-null element.
    this.addElementoConHijosXML(elementoRaiz, this.obtenerPerfilesUsuarioBBDD(idDDP));
    this.addElementoConHijosXML(elementoRaiz, this.obtenerParametrosBBDD(idDDP));
    this.addElementoConHijosXML(elementoRaiz, this.obtenerBloquesBBDD(idDDP));
    this.addElementoConHijosXML(elementoRaiz, this.obtenerTiposParrafoBBDD(idDDP));
    this.addElementoConHijosXML(elementoRaiz, this.obtenerPlantillasBBDD(idDDP));
    this.addElementoConHijosXML(elementoRaiz, this.obtenerTiposActoBBDD(idDDP));
    // Obtenemos las variables
    this.addElementoConHijosXML(elementoRaiz, this.obtenerVariablesBBDD(idDDP));
    // Obtenemos los tipos de los documentos de las tareas
    this.addElementoConHijosXML(elementoRaiz,
      this.obtenerTiposDocumentosBBDD(idDDP));

    // Obtenemos las tareas
    Element eTareas = this.obtenerTareasBBDD(idDDP);
    // eTareas is kept in a variable because obtenerTareasFaseBBDD and obtenerControlPlazosBBDD
    // take it too. It is attached to the root only if it has children or attributes.
    this.addElementoConHijosXML(elementoRaiz, eTareas);

    // Obtenemos las condiciones
    this.addElementoConHijosXML(elementoRaiz, this.obtenerCondicionesBBDD(idDDP));
    // Obtenemos las acciones
    this.addElementoConHijosXML(elementoRaiz, this.obtenerAccionesBBDD(idDDP));
    // Obtenemos los avisos
    this.addElementoConHijosXML(elementoRaiz, this.obtenerAvisosBBDD(idDDP));
    // Obtenemos las asociaciones de procedimientos reutilizados
    this.addElementoConHijosXML(elementoRaiz, this.obtenerDDPReutBBDD(idDDP));
    // Obtenemos las metafases
    this.addElementoConHijosXML(elementoRaiz, this.obtenerMetafasesBBDD(idDDP));
    // Obtenemos las transiciones
    this.addElementoConHijosXML(elementoRaiz, this.obtenerTransicionesBBDD(idDDP));
    // Obtenemos las tareas en una tabla hash y una para el XML de salida
    Hashtable hTareasFase = new Hashtable();
    // hTareasFase starts empty here and is handed to this call and to the three tramitación calls
    // after it. Those later calls receive the same table, so they must stay after this one.
    this.addElementoConHijosXML(elementoRaiz, this.obtenerTareasFaseBBDD(idDDP,
      eTareas, hTareasFase));
    // Obtenemos las condiciones de las tareas
    this.addElementoConHijosXML(elementoRaiz,
      this.obtenerCondicionesTramitacionBBDD(idDDP, hTareasFase));
    // Obtenemos las acciones de las tareas
    this.addElementoConHijosXML(elementoRaiz,
      this.obtenerAccionesTramitacionBBDD(idDDP, hTareasFase));
    // Obtenemos los avisos de las tareas
    this.addElementoConHijosXML(elementoRaiz,
      this.obtenerAvisosTramitacionBBDD(idDDP, hTareasFase));
    // Obtenemos los controles de plazo
    this.addElementoConHijosXML(elementoRaiz,
      this.obtenerControlPlazosBBDD(idDDP, eTareas));

    // Obtenemos los organismos
    Element eOrganismos = this.obtenerOrganismosBBDD(idDDP);
    // eOrganismos is fetched first because the organism-type lookup takes it as input. The types
    // element is still added before the organisms element, so it comes first among the root's
    // children.
    this.addElementoXML(elementoRaiz,
      this.obtenerTiposOrganismoBBDD(idDDP, eOrganismos));
    this.addElementoXML(elementoRaiz, eOrganismos);

    // Obtenemos los tipos de indicación
    this.addElementoXML(elementoRaiz, this.obtenerTiposIndicacionBBDD(idDDP));

    // Obtenemos la FichaProcedimiento (Ficha general)
    this.addElementoXML(elementoRaiz, this.obtenerFichaProcedimientoBBDD(idDDP));

    this.addElementoXML(elementoRaiz, this.obtenerTiposNormativaBBDD(idDDP));
    this.addElementoXML(elementoRaiz, this.obtenerTiposPublicacionBBDD(idDDP));
    this.addElementoXML(elementoRaiz, this.obtenerAmbitosLeyBBDD(idDDP));
    this.addElementoXML(elementoRaiz, this.obtenerNormativasBBDD(idDDP));
    this.addElementoXML(elementoRaiz, this.obtenerNormativasDefProcBBDD(idDDP));
    this.addElementoXML(elementoRaiz, this.obtenerPlantillasProcedimientoBBDD(idDDP));
    // Elementos de grupos de definiciones de procedimiento
    
    this.addElementoXML(elementoRaiz, this.obtenerDefProcedimientoGrBBDD(idDDP));
    
    log.info("Saliendo del método...", METODO);
  }

  /**
   * Añade un atributo con el nombre y valor proporcionado al elemento
   * proporcionado. Si el valor es nulo no se añade y se deja constancia en el
   * log de que el atributo es obligatorio.
   * 
   * @param elemento elemento al que se desea añadir el atributo.
   * @param nombre nombre del atributo.
   * @param valor valor del atributo.
   */
  protected void addAtributoXMLObligatorio(Element elemento, String nombre,
    Object valor) throws Exception, TrException {
    try {
      if (valor != null) {
        // A TpoPK is written as its pkVal. A key whose pkVal is null is skipped silently. Only a
        // null valor itself is logged as missing.
        if (valor instanceof TpoPK)
          valor = ((TpoPK) valor).getPkVal();
        if (valor != null)
          elemento.setAttribute(nombre, valor.toString());
      } else {
        this.log.debug(new StringBuffer(String.valueOf(nombre)).append(
          " es un atributo obligatorio y viene a nulo").toString());
      }
    } catch (org.jdom.IllegalDataException e) {
      this.log.debug(new StringBuffer(String.valueOf(nombre)).append(
        " viene a nulo").toString());
      this.log.debug(e);
    } catch (NullPointerException e) {
      this.log.debug(new StringBuffer(String.valueOf(nombre)).append(
        " viene a nulo").toString());
      this.log.debug(e);
    }
  }

  /**
   * Añade un atributo con el nombre y valor proporcionado al elemento
   * proporcionado.
   * 
   * @param elemento elemento al que se desea añadir el atributo.
   * @param nombre nombre del atributo.
   * @param valor valor del atributo.
   */
  protected void addAtributoXML(Element elemento, String nombre, Object valor)
    throws Exception {
    BigDecimal aux = null;
    try {
      if (valor != null) {
        if (valor instanceof TpoPK)
          valor = ((TpoPK) valor).getPkVal();
        if (valor != null)
          elemento.setAttribute(nombre, valor.toString());
      }
    } catch (org.jdom.IllegalDataException e) {
      this.log.debug(new StringBuffer(String.valueOf(nombre)).append(
        " viene a nulo").toString());
      this.log.debug(e);
    } catch (NullPointerException e) {
      this.log.debug(new StringBuffer(String.valueOf(nombre)).append(
        " viene a nulo").toString());
      this.log.debug(e);
    }
  }

  /**
   * Añade un elemento XML hijo a un elemento XML.
   * @param padre Padre
   * @param hijo Hijo
   */
  protected void addElementoXML(Element padre, Element hijo) throws Exception {
    // A null child is ignored, so optional sections simply do not appear in the output.
    if (hijo != null)
      padre.addContent(hijo);
  }

  /**
   * Añade un elemento XML hijo a un elemento XML. Se trata de una variante del
   * método señalado que se diferencia en que, antes de proceder a la adición,
   * se comprueba que el hijo tiene atributos o hijos que, de no ser así, no se
   * añade.
   * 
   * @param padre elemento XML al que asociar el hijo.
   * @param hijo elemento XML que hay que asociar al elemento padre.
   */
  protected void addElementoConHijosXML(Element padre, Element hijo)
    throws Exception {
    if (hijo != null) {
      // getChildren counts element children only. An element holding only text and no attributes
      // is not added.
      if (hijo.getChildren().size() != 0 || hijo.getAttributes().size() != 0)
        padre.addContent(hijo);
    }
  }

  /**
   * Añade una lista de elementos XML hijos a un elemento XML, si no está vacía.
   */
  protected void addElementosXML(Element padre, List hijos) throws Exception {
    // addContent with a list adds every element of the list in order. A null or empty list adds
    // nothing.
    if (hijos != null && hijos.size() != 0)
      padre.addContent(hijos);
  }

  /**
   * Devuelve el elemento XML (jdom) &lt;DEF_PROCEDIMIENTO&gt; que representa la
   * Definición del Procedimiento cuyo identificador se proporciona.
   * 
   * @param idDDP identificador de la Definición del Procedimiento a recuperar.
   * @return Elemento &lt;DEF_PROCEDIMIENTO&gt; con los atributos indicados.
   */
  protected Element obtenerAtributosDDP(TpoPK idDDP) throws Exception {
    final String METODO = "obtenerAtributosDDP(TpoPK)";
    log.info("Entrando en el método...", METODO);

    TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(conexion);
    TrDefProcedimiento[] aDDP =
      dao.obtenerDefProcedimiento(idDDP, new ClausulaWhere(),
        new ClausulaOrderBy());
    // A missing definition, or one returned without REFDEFPROCPADRE's own key REFDEFPROC, stops
    // the whole load with TrException.
    if (aDDP == null || aDDP.length == 0 || aDDP[0].getREFDEFPROC() == null)
      throw new TrException(
        new StringBuffer(
          "No existe la definición de procedimiento con identificador ").append(
          idDDP.getPkVal()).toString());

    TrDefProcedimiento DDP = aDDP[0];
    Element eDDP = new Element("DEF_PROCEDIMIENTO");
    this.addAtributoXMLObligatorio(eDDP, "id", DDP.getREFDEFPROC());
    this.addAtributoXMLObligatorio(eDDP, "nombre", DDP.getABREVIATURA());
    this.addAtributoXMLObligatorio(eDDP, "descripcion", DDP.getDESCRIPCION());

    // The system code comes from the same STMA object that is stored in trSistema at the end.
    this.addAtributoXMLObligatorio(eDDP, "sistema", DDP.getSTMA().getCODSTMA());

    // Obtenemos la versión
    TrConstanteGnDAO cteDao = new TrConstanteGnDAO(conexion);
    TrConstanteGn[] versiones =
      cteDao.obtenerConstanteGn("TRVERS", new ClausulaWhere(),
        new ClausulaOrderBy());
    // Only the first TRVERS constant is used. The attribute is omitted when none exists.
    if (versiones != null && versiones.length > 0)
      this.addAtributoXML(eDDP, "version", versiones[0].getVALOR());

    // The organismo, orgcompetente, orgresuelve and orgtramita references are dereferenced
    // directly. Only their key values are written.
    this.addAtributoXML(eDDP, "organo", DDP.getORGANISMO().getREFORGANISMO());
    this.addAtributoXML(eDDP, "organo_competente",
      DDP.getORGCOMPETENTE().getREFORGANISMO());
    this.addAtributoXML(eDDP, "organo_resuelve",
      DDP.getORGRESUELVE().getREFORGANISMO());
    this.addAtributoXML(eDDP, "organo_tramita",
      DDP.getORGTRAMITA().getREFORGANISMO());

    // Obtenemos el motor de tramitación
    this.addAtributoXML(eDDP, "motor_tramita",
      biblioteca.obtenerMotorTramita());
    // These attributes are optional, and a null value just leaves the attribute out of
    // DEF_PROCEDIMIENTO.
    this.addAtributoXML(eDDP, "informar", DDP.getINFORMAR());
    this.addAtributoXML(eDDP, "descrip_ampliada", DDP.getDESCRIPCIONAMP());
    this.addAtributoXML(eDDP, "vigente", DDP.getVIGENTE());
    this.addAtributoXML(eDDP, "categoria", DDP.getCATEGORIA());

    // Familia and subfamilia are two separate walks up from the same parent. Either may be null
    // and is then left out.
    TrDefProcedimiento familia =
      this.obtenerPadreBBDD(DDP.getREFDEFPROCPADRE(), "F");
    TrDefProcedimiento subfamilia =
      this.obtenerPadreBBDD(DDP.getREFDEFPROCPADRE(), "S");
    if (familia != null) {
      this.addAtributoXML(eDDP, "familia", familia.getABREVIATURA());
      this.addAtributoXML(eDDP, "desc_familia", familia.getDESCRIPCION());
    }
    if (subfamilia != null) {
      this.addAtributoXML(eDDP, "subfamilia", subfamilia.getABREVIATURA());
      this.addAtributoXML(eDDP, "desc_subfamilia", subfamilia.getDESCRIPCION());
    }
    this.addAtributoXML(eDDP, "comentarios", DDP.getCOMENTARIOS());

    // trSistema is set only at the end, after every attribute has been built. If any step above
    // throws, the field keeps its previous value.
    trSistema = DDP.getSTMA(); // Asignamos el sistema al atributo de la
                               // clase. Ojo!!
    log.info("Saliendo del método...", METODO);
    return eDDP;
  }

  /**
   * Recupera los atributos de la definición de procedimiento padre (Campo
   * REFDEFPROCPADRE) de la categoría (familia = F, subfamilia = S) buscada a
   * partir de la definición de procedimiento cuya clave se proporciona.

   * @param idDDP clave de la definicion de procedimiento base.
   * @param categoria categoría buscada.
   * @return la definicion de procedimiento padre de categoria indicada dentro
   *         de la definicion de procedimiento base ó null si no existe.
   */
  protected TrDefProcedimiento obtenerPadreBBDD(TpoPK idDDP, String categoria)
    throws Exception {
    final String METODO = "obtenerPadreBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    // The recursion stops here when a definition has no parent key, and the result is then null.
    if (idDDP == null || idDDP.getPkVal() == null)
      // Sin padre
      return null;

    // Obtenemos los atributos del Padre
    TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(conexion);
    TrDefProcedimiento[] aPadre =
      dao.obtenerDefProcedimiento(idDDP, new ClausulaWhere(),
        new ClausulaOrderBy());
    TrDefProcedimiento padre = null;
    // This climbs the REFDEFPROCPADRE chain until it finds a definition whose upper-cased
    // CATEGORIA equals categoria. categoria must therefore be passed in upper case. If the parent
    // is "S" and its own parent is "F", a search for "F" recurses once, from the subfamily to the
    // family.
    if (aPadre[0].getCATEGORIA().toUpperCase().equals(categoria))
      padre = aPadre[0];
    else {
      if (aPadre[0].getREFDEFPROCPADRE().getPkVal() != null)
        padre = obtenerPadreBBDD(aPadre[0].getREFDEFPROCPADRE(), categoria);
    }
    log.info("Saliendo del método...", METODO);
    return padre;
  }

}
