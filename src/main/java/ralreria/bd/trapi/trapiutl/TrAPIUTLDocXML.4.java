package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrBloquePermitidoPerfil;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoPerfil;
import ralreria.bd.trapi.tpo.TrParametro;
import ralreria.bd.trapi.tpo.TrParametroBloque;
import ralreria.bd.trapi.tpo.TrPerfilUsuario;
import ralreria.bd.trapi.tpo.TrPlantilla;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.bd.trapi.tpo.TrTransicionPerfil;
import ralreria.bd.trapi.tpo.dao.TrBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrParametroBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrParametroDAO;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrPerfilUsuarioDAO;
import ralreria.bd.trapi.tpo.dao.TrPlantillaDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoParrafoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionPerfilDAO;
import ralreria.util.Log;

/**
 * Base for building the XML of a document's definition data. Every query method filters by the
 * system in trSistema and dereferences it, so trSistema and conexion must be set before any method
 * is called. Each method returns null, not an empty element, when nothing is found.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{

  /** Objeto de logging **/
  protected Log log = new Log(this);

  /** Conexi&oacute;n con la BBDD **/
  protected ConexionRalreria conexion;

  /** Sistema al que pertenecen los datos consultados **/
  protected TrSistema trSistema = null;

  /** Objeto para la gesti&oacute;n de flujos IO en el uso de TRAPI **/
  protected TrAPIUTLIO flujos = new TrAPIUTLIO();
	
  /*
   * Conjunto de m&eacute;todos para obtener la informaci&oacute;n en BBDD para la generar los diferentes
   * elementos del XML.
   */
  
  /**
   * M&eacute;todo para obtener los datos de <code>tr_perfil_usuario</code> acorde con la atomicidad
   * de ObtenerDatosDocumento.<br>
   * <br>
   * Un <b>perfil de usuario</b> puede estar relacionado con una <b>transici&oacute;n de
   * proceso</b>, con un <b>tipo de documento</b> o con un <b>bloque</b>.
   * <HR>
   * @param idDDP ID de la definici&oacute;n de proceso del cual se pide la informaci&oacute;n.
   * @return Element con los posibles perfiles habilitados para el proceso, documentos y bloques de
   *         la definici&oacute;n de proceso. En caso de no haber ninguno, el valor devuelto es
   *         <b>null</b>
   */
  protected Element obtenerPerfilesUsuarioBBDD(TpoPK idDDP) throws Exception
  {
    final String METODO = "obtenerPerfilesUsuarioBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);
    TrPerfilUsuarioDAO dao = new TrPerfilUsuarioDAO(conexion);
    TrPerfilUsuario[] perfiles = null;
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrPerfilUsuario.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
    ClausulaOrderBy orderby = new ClausulaOrderBy();
    orderby.addExpresion(TrPerfilUsuario.CAMPO_REFPERFILUSU, OperadorOrderBy.ASCENDENTE);
    // A process definition with a non-null key narrows the profiles to those linked to it through
    // transitions, allowed document types or allowed blocks. With no key, every profile of the
    // system is returned.
    if ((idDDP != null) && (idDDP.getPkVal() != null))
    {
      TrTransicionPerfilDAO daoTran = new TrTransicionPerfilDAO(conexion);
      // Empty where and order-by clauses are passed, so the only filter on these three lookups is
      // idDDP.
      TrTransicionPerfil[] tranPerfiles = daoTran.obtenerTransicionPerfil(idDDP, null, null, new ClausulaWhere(),
          new ClausulaOrderBy());
      TrDocumentoPermitidoPerfilDAO daoDoc = new TrDocumentoPermitidoPerfilDAO(conexion);
      TrDocumentoPermitidoPerfil[] docPerfiles = daoDoc.obtenerDocumentoPermitidoPerfil(null, null, null, null,
          idDDP, new ClausulaWhere(), new ClausulaOrderBy());
      TrBloquePermitidoPerfilDAO daoBloq = new TrBloquePermitidoPerfilDAO(conexion);
      TrBloquePermitidoPerfil[] bloqPerfiles = daoBloq.obtenerBloquePermitidoPerfil(null, idDDP, null,
          new ClausulaWhere(), new ClausulaOrderBy());
      // The set holds profile references as strings, so a profile linked through more than one
      // relation is listed once.
      HashSet cPerfiles = new HashSet();
      // This outer check only skips the loops when all three results are empty. Each loop still
      // checks its own array for null, because any one of the three may be null while the others
      // are not.
      if (((tranPerfiles != null) && (tranPerfiles.length > 0))
          || ((docPerfiles != null) && (docPerfiles.length > 0))
          || ((bloqPerfiles != null) && (bloqPerfiles.length > 0)))
      {
        for (int i = 0; tranPerfiles != null && i < tranPerfiles.length; i++)
        {
          cPerfiles.add(tranPerfiles[i].getREFPERFILUSU().toString());
        }
        for (int i = 0; docPerfiles != null && i < docPerfiles.length; i++)
        {
          cPerfiles.add(docPerfiles[i].getPERFILUSU().getREFPERFILUSU().toString());
        }
        for (int i = 0; bloqPerfiles != null && i < bloqPerfiles.length; i++)
        {
          cPerfiles.add(bloqPerfiles[i].getPERFILUSU().getREFPERFILUSU().toString());
        }
      }
      // If no relation yields a profile, no query runs and perfiles stays null, so the method
      // returns null. Querying without the IN clause here would return every profile of the system
      // instead of none.
      if ((cPerfiles != null) && (cPerfiles.size() > 0))
      {
        where.addExpresionIn(TrPerfilUsuario.CAMPO_REFPERFILUSU, new ArrayList(cPerfiles));
        perfiles = dao.obtenerPerfilUsuario(null, where, orderby);
      }
    }
    else
    {
      // This branch uses only the system filter and the ascending order on the profile reference.
      perfiles = dao.obtenerPerfilUsuario(null, where, orderby);
    }
    Element ePerfiles = null;
    // A null or empty result gives a null element, not an empty PERFILES_USUARIO, so callers must
    // handle null.
    if ((perfiles != null) && (perfiles.length != 0))
    {
      ePerfiles = new Element("PERFILES_USUARIO");
      for (int i = 0; i < perfiles.length; i++)
      {
        TrPerfilUsuario perfil = perfiles[i];
        Element ePerfil = new Element("PERFIL_USUARIO");
        addAtributoXMLObligatorio(ePerfil, "id", perfil.getREFPERFILUSU());
        addAtributoXMLObligatorio(ePerfil, "nombre", perfil.getNOMBRE());
        addAtributoXMLObligatorio(ePerfil, "descripcion", perfil.getDESCRIPCION());
        ePerfiles.addContent(ePerfil);
      }
    }
    log.info("Saliendo del método...", METODO);
    return ePerfiles;
  }
  
  /**
   * M&eacute;todo para obtener los datos de <code>tr_parametro</code> acorde con la atomicidad de
   * ObtenerDatosDocumento. Los par&aacute;metros se pueden descomponer entre generales y
   * espec&iacute;ficos para ciertos tipos de p&aacute;rrafos espec&iacute;ficos. Los generales
   * son los que se pide obtener cuando idDDP == null, mientras que para los no generales no nulo.
   * <HR>
   * @param idDDP ID de la definici&oacute;n de proceso del cual se pide la informaci&oacute;n.
   * @return Element con los par&aacute;metros, en caso de no haber ninguno, el valor devuelto es
   *         <b>null</b>
   */
  protected Element obtenerParametrosBBDD(TpoPK idDDP) throws Exception
  {
    final String METODO = "obtenerParametrosBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrParametro.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
    ClausulaOrderBy orderby = new ClausulaOrderBy();
    TrParametroDAO dao = new TrParametroDAO(conexion);
    TrParametro[] parametros = null;
    if ((idDDP != null) && (idDDP.getPkVal() != null))
    {
      TrParrafoTipoDocumentoDAO parrDao = obtenerParrafoTipoDocumentoDAO(conexion);
      // Whether the process definition has paragraph to document type links is looked up first and
      // passed to the parameter query. The same empty order-by is reused, so neither query sorts
      // its results.
      boolean hayParrafos = parrDao.existeParrafoTipoDocumento(idDDP, new ClausulaWhere(), orderby);
      parametros = dao.obtenerParametro(null, idDDP, hayParrafos, where, orderby);
    }
    else
    {
      // With no process definition key, the general parameters of the system are returned.
      parametros = dao.obtenerParametro(null, where, orderby);
    }
    Element eParametros = null;
    if ((parametros != null) && (parametros.length != 0))
    {
      eParametros = new Element("PARAMETROS");
      for (int i = 0; i < parametros.length; i++)
      {
        TrParametro parametro = parametros[i];
        Element eParametro = new Element("PARAMETRO");
        addAtributoXMLObligatorio(eParametro, "id", parametro.getREFPARAM());
        addAtributoXMLObligatorio(eParametro, "nombre", parametro.getNOMBRE());
        addAtributoXMLObligatorio(eParametro, "descripcion", parametro.getDESCRIPCION());
        addAtributoXMLObligatorio(eParametro, "tipo", parametro.getTIPO());
        addAtributoXML(eParametro, "tamanio", parametro.getTAMANIO());
        eParametros.addContent(eParametro);
      }
    }
    log.info("Saliendo del método...", METODO);
    return eParametros;
  }

  /**
   * M&eacute;todo para obtener los datos de <code>tr_bloque</code> acorde con la atomicidad de
   * ObtenerDatosDocumento. Los bloques se pueden descomponer entre generales y espec&iacute;ficos
   * para ciertos tipos de p&aacute;rrafos espec&iacute;ficos, as&iacute;:<br>
   * * Generales: cuando idDDP == null.<br>
   * * Espec&iacute;ficos: cuando idDDP != null.<br>
   * <HR>
   * @param idDDP ID de la definici&oacute;n de proceso del cual se pide la informaci&oacute;n.
   * @return Element con los bloques y sus par&aacute;metros. En caso de no haber ninguno, el valor
   *         devuelto es <b>null</b>
   */
  protected Element obtenerBloquesBBDD(TpoPK idDDP) throws Exception
  {
    final String METODO = "obtenerBloquesBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrBloque.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
    TrBloqueDAO dao = new TrBloqueDAO(conexion);
    TrBloque[] bloques = null;
    if ((idDDP != null) && (idDDP.getPkVal() != null))
    {
      // Specific branch: blocks of the process definition within the system. The general branch
      // below passes a null order-by instead of an empty one.
      bloques = dao.obtenerBloque(null, idDDP, where, new ClausulaOrderBy());
    }
    else
    {
      bloques = dao.obtenerBloque(null, where, null);
    }
    Element eBloques = null;
    if ((bloques != null) && (bloques.length != 0))
    {
      eBloques = new Element("BLOQUES");
      for (int i = 0; i < bloques.length; i++)
      {
        TrBloque bloque = bloques[i];
        Element eBloque = new Element("BLOQUE");
        addAtributoXMLObligatorio(eBloque, "id", bloque.getREFBLOQUE());
        addAtributoXMLObligatorio(eBloque, "nombre", bloque.getNOMBRE());
        addAtributoXMLObligatorio(eBloque, "descripcion", bloque.getDESCRIPCION());
        addAtributoXMLObligatorio(eBloque, "tipo", bloque.getTIPO());
        addAtributoXML(eBloque, "informar", bloque.getINFORMAR());
        // Runs one extra query per block to nest its parameters. A block with no parameters gets
        // no PARAMETROS_BLOQUE child.
        addElementoConHijosXML(eBloque, obtenerParametrosBloqueBBDD(bloque.getREFBLOQUE()));
        eBloques.addContent(eBloque);
      }
    }
    log.info("Saliendo del método...", METODO);
    return eBloques;
  }

  /**
   * M&eacute;todo para obtener los datos de <code>tr_parametro_bloque</code> acorde con la
   * atomicidad de ObtenerDatosDocumento. Se obtiene la lista de referencias de par&aacute;metros
   * que tiene un bloque.
   * <HR>
   * @param idBloque ID del bloque en el que est&aacute;n contenidos los par&aacute;metros.
   * @return Element con los par&aacute;metros del bloque, en caso de no haber ninguno, el valor
   *         devuelto es <b>null</b>
   */
  protected Element obtenerParametrosBloqueBBDD(TpoPK idBloque) throws Exception
  {
    final String METODO = "obtenerParametrosBloqueBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);
    TrParametroBloqueDAO dao = new TrParametroBloqueDAO(conexion);
    ClausulaOrderBy orderParamBloque = new ClausulaOrderBy();
    // Sorted by ORDEN ascending so the PARAMETRO_BLOQUE children follow the order defined for the
    // block.
    orderParamBloque.addExpresion(TrParametroBloque.CAMPO_ORDEN, OperadorOrderBy.ASCENDENTE);
    TrParametroBloque[] parametros = dao.obtenerParametroBloque(null, idBloque, new ClausulaWhere(),
        orderParamBloque);
    Element eParametros = null;
    if ((parametros != null) && (parametros.length != 0))
    {
      eParametros = new Element("PARAMETROS_BLOQUE");
      for (int i = 0; i < parametros.length; i++)
      {
        TrParametroBloque parametro = parametros[i];
        Element eParametro = new Element("PARAMETRO_BLOQUE");
        // Each block parameter must carry its parameter object; a null one throws
        // NullPointerException and aborts the whole block list.
        addAtributoXMLObligatorio(eParametro, "parametro_id", parametro.getPARAMETRO().getREFPARAM());
        addAtributoXMLObligatorio(eParametro, "orden", parametro.getORDEN());
        eParametros.addContent(eParametro);
      }
    }
    log.info("Saliendo del método...", METODO);
    return eParametros;
  }

  /**
   * M&eacute;todo para obtener los tipos de p&aacute;rrafos de la BBDD.
   * <HR>
   * @param idDDP ID de la definici&oacute;n de proceso del cual se pide la informaci&oacute;n.
   * @return Element con los tipos de p&aacute;rrafo. En caso de no haber ninguno, el valor
   *         devuelto es <b>null</b>
   */
  protected Element obtenerTiposParrafoBBDD(TpoPK idDDP) throws Exception
  {
    final String METODO = "obtenerTiposParrafoBBDD()";
    log.info("Entrando en el método...", METODO);
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrTipoParrafo.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
    TrTipoParrafoDAO dao = new TrTipoParrafoDAO(conexion);
    TrTipoParrafo[] tiposParrafo = null;
    if ((idDDP != null) && (idDDP.getPkVal() != null))
    {
      // Same split as the other lookups: with a process definition key only its paragraph types,
      // otherwise all of the system.
      tiposParrafo = dao.obtenerTipoParrafo(null, idDDP, where, new ClausulaOrderBy());
    }
    else
    {
      tiposParrafo = dao.obtenerTipoParrafo(null, where, null);
    }
    Element eTiposParrafo = null;
    if ((tiposParrafo != null) && (tiposParrafo.length != 0))
    {
      eTiposParrafo = new Element("TIPOS_PARRAFOS");
      for (int i = 0; i < tiposParrafo.length; i++)
      {
        TrTipoParrafo tipoParrafo = tiposParrafo[i];
        Element eTipoParrafo = new Element("TIPO_PARRAFO");
        addAtributoXMLObligatorio(eTipoParrafo, "id", tipoParrafo.getREFTIPOPARR());
        addAtributoXMLObligatorio(eTipoParrafo, "abreviatura", tipoParrafo.getABREVIATURA());
        addAtributoXMLObligatorio(eTipoParrafo, "descripcion", tipoParrafo.getDESCRIPCION());
        addAtributoXML(eTipoParrafo, "contenido", tipoParrafo.getPARRAFO());
        addAtributoXMLObligatorio(eTipoParrafo, "alineacion", tipoParrafo.getALINEACION());
        addAtributoXML(eTipoParrafo, "etiqueta", tipoParrafo.getETIQUETA());
        addAtributoXMLObligatorio(eTipoParrafo, "estilo", tipoParrafo.getESTILO());
        addAtributoXMLObligatorio(eTipoParrafo, "estilo_etiq", tipoParrafo.getESTILOETIQ());
        addAtributoXMLObligatorio(eTipoParrafo, "ubicacion", tipoParrafo.getUBICACION());
        addAtributoXMLObligatorio(eTipoParrafo, "editable", tipoParrafo.getEDITABLE());
        addAtributoXML(eTipoParrafo, "nombre_fichero", tipoParrafo.getNOMBREFICHERO());
        addAtributoXML(eTipoParrafo, "formato", tipoParrafo.getFORMATO());
        // The file is registered only when the paragraph type has image content. The
        // nombre_fichero and formato attributes are written either way, and addArchivo skips the
        // entry without error if the name or format is null.
        if (tipoParrafo.getIMAGEN() != null)
        {
          // "TP" marks the file as coming from a paragraph type; together with the type's
          // reference it identifies the source row.
          addArchivo(tipoParrafo.getNOMBREFICHERO(), "TP",
              tipoParrafo.getREFTIPOPARR(), tipoParrafo.getFORMATO());
        }
        eTiposParrafo.addContent(eTipoParrafo);
      }
    }
    log.info("Saliendo del método...", METODO);
    return eTiposParrafo;
  }
  
  /**
   * M&eacute;todo para obtener los datos de <code>tr_plantilla</code> acorde con la atomicidad de
   * ObtenerDatosDocumento.
   * <HR>
   * @param idDDP ID de la definici&oacute;n de proceso del cual se pide la informaci&oacute;n.
   * @return Element con las plantillas. En caso de no haber ninguna, el valor devuelto es
   *         <b>null</b>
   */
  protected Element obtenerPlantillasBBDD(TpoPK idDDP) throws Exception
  {
    final String METODO = "obtenerPlantillasBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrPlantilla.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
    TrPlantillaDAO dao = new TrPlantillaDAO(conexion);
    TrPlantilla[] plantillas = null;
    if ((idDDP != null) && (idDDP.getPkVal() != null))
    {
      plantillas = dao.obtenerPlantilla(null, idDDP, where, new ClausulaOrderBy());
    }
    else
    {
      plantillas = dao.obtenerPlantilla(null, where, null);
    }
    Element ePlantillas = null;
    if ((plantillas != null) && (plantillas.length != 0))
    {
      ePlantillas = new Element("PLANTILLAS");
      for (int i = 0; i < plantillas.length; i++)
      {
        TrPlantilla plantilla = plantillas[i];
        Element ePlantilla = new Element("PLANTILLA");
        addAtributoXMLObligatorio(ePlantilla, "id", plantilla.getREFPLANTILLA());
        addAtributoXMLObligatorio(ePlantilla, "nombre", plantilla.getNOMBRE());
        addAtributoXMLObligatorio(ePlantilla, "descripcion", plantilla.getDESCRIPCION());
        addAtributoXMLObligatorio(ePlantilla, "nombre_informe", plantilla.getNOMBINFORME());
        ePlantillas.addContent(ePlantilla);
      }
    }
    log.info("Saliendo del método...", METODO);
    return ePlantillas;
  }

  /**
   * M&eacute;todo para obtener los datos de <code>tr_tipo_documento</code> acorde con la atomicidad
   * de ObtenerDatosDocumento.<br>
   * <br>
   * Cada <b>tipo de documento</b> incluye su conjunto de <b>p&aacute;rrafos</b> y de
   * <b>variables</b>.
   * <HR>
   * @param idDDP ID de la definici&oacute;n de proceso del cual se pide la informaci&oacute;n.
   * @return Element con los tipos de documento. En caso de no haber ninguno, el valor devuelto es
   *         <b>null</b>
   */
  protected Element obtenerTiposDocumentosBBDD(TpoPK idDDP) throws Exception
  {
    final String METODO = "obtenerTiposDocumentosBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrTipoDocumento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
    TrTipoDocumentoDAO dao = new TrTipoDocumentoDAO(conexion);
    TrTipoDocumento[] tiposDocumentos = null;
    if ((idDDP != null) && (idDDP.getPkVal() != null))
    {
      // With a process definition key only its document types are returned, otherwise all document
      // types of the system.
      tiposDocumentos = dao.obtenerTipoDocumento(null, idDDP, where, new ClausulaOrderBy());
    }
    else
    {
      tiposDocumentos = dao.obtenerTipoDocumento(null, where, null);
    }
    Element eTiposDocumentos = null;
    if ((tiposDocumentos != null) && (tiposDocumentos.length != 0))
    {
      eTiposDocumentos = new Element("TIPOS_DOCUMENTOS");
      for (int i = 0; i < tiposDocumentos.length; i++)
      {
        TrTipoDocumento tipoDocumento = tiposDocumentos[i];
        Element eTipoDocumento = new Element("TIPO_DOCUMENTO");
        addAtributoXMLObligatorio(eTipoDocumento, "id", tipoDocumento.getREFTIPODOC());
        addAtributoXMLObligatorio(eTipoDocumento, "etiqueta", tipoDocumento.getETIQUETA());
        addAtributoXMLObligatorio(eTipoDocumento, "nombre", tipoDocumento.getNOMBRE());
        addAtributoXMLObligatorio(eTipoDocumento, "descripcion", tipoDocumento.getDESCRIPCION());
        // A document type without a template makes getPLANTILLA() return null. The exception is
        // caught so plantilla_id is left out and the rest of the element is still built. Only a
        // debug line with the loop index is logged.
        try
        {
          addAtributoXML(eTipoDocumento, "plantilla_id", tipoDocumento.getPLANTILLA().getREFPLANTILLA());
        }
        catch (NullPointerException e)
        {
          log.debug(new StringBuffer("plantilla_id de la iteración ").append(i).append(" viene nulo").toString(),
              METODO);
        }
        addAtributoXMLObligatorio(eTipoDocumento, "ent_sal", tipoDocumento.getENTRADASALIDA());
        addAtributoXMLObligatorio(eTipoDocumento, "inc_gen", tipoDocumento.getINCGEN());
        addAtributoXMLObligatorio(eTipoDocumento, "multiple", tipoDocumento.getMULTIPLE());
        addAtributoXML(eTipoDocumento, "auxiliar", tipoDocumento.getTEXTOAUXILIAR());
        addAtributoXML(eTipoDocumento, "fecha_firma", tipoDocumento.getFECHAFIRMA());
        addAtributoXML(eTipoDocumento, "informar", tipoDocumento.getINFORMAR());
        addAtributoXML(eTipoDocumento, "archivable", tipoDocumento.getARCHIVABLE());
        addAtributoXML(eTipoDocumento, "versionable", tipoDocumento.getVERSIONABLE());
        addAtributoXML(eTipoDocumento, "reutilizable", tipoDocumento.getREUTILIZABLE());
        addAtributoXML(eTipoDocumento, "registrable", tipoDocumento.getREGISTRABLE());
        addAtributoXML(eTipoDocumento, "notificable", tipoDocumento.getNOTIFICABLE());
        addAtributoXML(eTipoDocumento, "modogen", tipoDocumento.getMODOGEN());
        addAtributoXML(eTipoDocumento, "fusionar", tipoDocumento.getFUSIONAR());
        addAtributoXML(eTipoDocumento, "firma_digital", tipoDocumento.getFIRMADIGI());
        addAtributoXML(eTipoDocumento, "tipo_firma", tipoDocumento.getTIPOFIRMA());
        addAtributoXML(eTipoDocumento, "nombre_fichero", tipoDocumento.getNOMBREFICHERO());
        addAtributoXML(eTipoDocumento, "formato", tipoDocumento.getFORMATO());
        // The file is registered only when the document type has an office template. As with
        // paragraph types, a null name or format makes addArchivo skip it.
        if (tipoDocumento.getPLANTILLAOFFICE() != null)
        {
          addArchivo(tipoDocumento.getNOMBREFICHERO(), // nombre fichero
              "TD", // Indicar que es un TD
              tipoDocumento.getREFTIPODOC(), // ID del TD
              tipoDocumento.getFORMATO()); // MIME del documento.
        }
        // Paragraphs and variables are fetched per document type, so each type costs further
        // queries; their results are nested in that order.
        addElementoConHijosXML(eTipoDocumento, obtenerParrafosTipoDocBBDD(tipoDocumento.getREFTIPODOC()));
        addElementoConHijosXML(eTipoDocumento, obtenerVariablesTipoDocBBDD(tipoDocumento.getREFTIPODOC()));
        eTiposDocumentos.addContent(eTipoDocumento);
      }
    }
    log.info("Saliendo del método...", METODO);
    return eTiposDocumentos;
  }

  /**
   * M&eacute;todo para a&ntilde;adir un archivo a la lista de archivos de los flujos, si
   * &eacute;sta existe y todos los datos vienen informados.
   * <HR>
   * @param nombre
   *          {@link String} nombre con extensi&oacute;n del fichero.
   * @param tipo
   *          {@link String} tipo de objeto donde se obtiene el fichero. Para este caso:<br>
   *          <b>TP</b>: Tipo p&aacute;rrafo.
   *          <b>TD</b>: Tipo documento.
   * @param id
   *          {@link TpoPK} del objeto reconocido por el campo <i>tipo</i>.
   * @param mime
   *          {@link String} MIME del fichero; s&oacute;lo se exige que no sea nulo.
   * @throws Exception
   *           en caso de error.
   */
  protected void addArchivo(String nombre, String tipo, TpoPK id, String mime) throws Exception
  {
    final String METODO = "addArchivo(String,String)";
    log.info("Entrando en el método...", METODO);
    // Registration depends on the IO object holding a file list. With no list, or with any null
    // argument or null key value, the call does nothing and throws nothing. The MIME value only
    // decides whether the file is registered; it is not stored in the archive entry.
    if ((flujos.hayListaFicheros()) && (nombre != null) && (tipo != null) && (mime != null) && (id != null)
        && (id.getPkVal() != null))
    {
      // Only name, type and key are set on the entry.
      TrAPIUTLArchivo archivo = new TrAPIUTLArchivo();
      archivo.setNombre(nombre);
      archivo.setTipo(tipo);
      archivo.setId(id);
      flujos.addArchivo(archivo);
    }
    log.info("Saliendo del método...", METODO);
  }


}
