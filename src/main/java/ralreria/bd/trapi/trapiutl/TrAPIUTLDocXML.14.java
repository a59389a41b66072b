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
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrOrganismoDAO;
import ralreria.bd.trapi.tpo.dao.TrSistemaDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * This base class parses definition XML with JDOM and persists it through the DAOs. Parsing state
 * such as trSistema, idSistemaDefecto and xmlVersion lives in fields and carries over between
 * calls on the same instance.
 */
abstract class TrAPIUTLDocXML
  implements Serializable, Cloneable
{

  /**
   * Objeto para la traza del programa.
   */
  protected Log log = new Log(this);

  /**
   * Conexion con la BBDD.
   */
  protected ConexionRalreria conexion;

  /**
   * Sistema relacionado con el XML en tratamiento.
   */
  protected TrSistema trSistema = null;

  /**
   * Identificador del sistema por defecto de la definición de procedimiento
   */
  protected TpoPK idSistemaDefecto = null;

  /**
   * Versión del XML tratado.
   */
  protected String xmlVersion = "0.0.0";

  /**
   * Procesa la etiqueta DEF_PROCEDIMIENTO/DEF_PROCEDIMIENTO_R y almacena en BBDD la definición de procedimiento,
   * insertándola o modificándola según exista ya en BBDD.
   *
   * @param element   	Nodo DEF_PROCEDIMIENTO del documento XML.
   * @param listIdXmlProcedure Lista de identificadores del fichero que se están tratando.
   * @param listIdXmlOrganismos 	Lista de identificadores del fichero que se están tratando.
   * @return              Id. Procedimiento
   * @throws TrException si el XML no es correcto o falla el acceso a BBDD
   */
  protected TpoPK processTagDefProcedimiento(Element element, ArrayList listIdXmlProcedure, 
                                          ArrayList trProcedureList,
                                          ArrayList listIdXmlTipoOrganismo,
                                          ArrayList trTipoOrganismoList,
                                          ArrayList listIdXmlOrganismos, ArrayList trOrganismosList)
                                             throws TrException
  {
    final String METHOD_NAME = "processTagDefProcedimiento(Element, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    /*
     * Declaracion de variables
     */
    TrDefProcedimiento trDefProcedimiento = new TrDefProcedimiento();
                                             // DefProc. a recuperar/insertar en BBDD
    TrSistemaDAO trSistemaDao = new TrSistemaDAO(conexion);
                                             // DAO de sistemas
    TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(conexion);
                                             // DAO de definiciones de procedimiento
    TrOrganismoDAO trOrganismoDAO = new TrOrganismoDAO(conexion);  
                                             // DAO de organismos
    TpoPK familiaId = null;
    // These are collected during the attribute loop and used only after it, so their attribute
    // order does not matter. A null and an empty string are mostly treated alike in the checks
    // below.
    TpoPK subFamiliaId = null;
    String desSubFamilia = null; 
    String desFamilia = null;
    String abreviaturaFamilia = null;
    String abreviaturaSubFamilia = null;
    ClausulaWhere cWhere = new ClausulaWhere();
    
    // The tag name is compared case-insensitively. For any other tag the error is only logged.
    // Processing then continues at 696, which adds the empty definition to trProcedureList and
    // returns its id.
    if (!element.getName().equalsIgnoreCase("DEF_PROCEDIMIENTO") &&
        !element.getName().equalsIgnoreCase("DEF_PROCEDIMIENTO_R"))
    {
      logIncorrectTag("DEF_PROCEDIMIENTO \u00f3 la etiqueta DEF_PROCEDIMIENTO_R", element, METHOD_NAME);
    }
    else
    {
      List listAttr = element.getAttributes();
      /*Procesar primero las etiquetas ORGANISMOS.
       */
      List listOrganismos = element.getChildren("ORGANISMOS");
      // ORGANISMOS children are processed before the attributes are read, so organ references can
      // be resolved against the organisms just stored.
      processTagOrganismos(listOrganismos, listIdXmlOrganismos, 
                           trTipoOrganismoList, listIdXmlOrganismos,
                           trOrganismosList);
      
      /*
       * Cargar el sistema por defecto
       */
      try
      {
        // This must run before any family or subfamily lookup, because those queries filter on
        // idSistemaDefecto. Any failure is rethrown as a TrException carrying only the original
        // message.
        cargarSistemaDefecto();
      }
      catch(Exception e)
      {
        throw new TrException(e.getMessage());
      }
      /*
       * Recorremos los atributos para sacar la información.
       */
      ListIterator iteratorAttr = listAttr.listIterator();
      while (iteratorAttr.hasNext())
      {
        Attribute attr = (Attribute)iteratorAttr.next();
        logAttr(attr, METHOD_NAME);

        /*
         * IDENTIFICADOR DE CONCEPTO
         *
         * Guardar el id del concepto.
         */
        if (attr.getName().equalsIgnoreCase("id"))
        {
          // The id must parse as a BigDecimal. A non-numeric value throws NumberFormatException,
          // which is not turned into a TrException here. The id is recorded before anything is
          // written to the database.
          TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
          listIdXmlProcedure.add(tpoPk);
          log.debug("Ok.", METHOD_NAME);
        }
        /*
         * DESCRIPCION
         *
         * Guardar la descripción del procedimiento
         */
        else if (attr.getName().equalsIgnoreCase("descripcion"))
        {
          trDefProcedimiento.setDESCRIPCION(attr.getValue());
          log.debug("Ok.", METHOD_NAME);
        }
        /*
         * NOMBRE
         *
         * Guardar el nombre del procedimiento.
         */
        else if (attr.getName().equalsIgnoreCase("nombre"))
        {
          // Both "nombre" and "abreviatura" write ABREVIATURA. Whichever the iterator visits last
          // wins.
          trDefProcedimiento.setABREVIATURA(attr.getValue());       
          log.debug("Ok.", METHOD_NAME);
        }
        /**
         * SISTEMA
         */
        else if (attr.getName().equalsIgnoreCase("sistema")) 
        {            
          log.debug("Antes de comprobar si existe el sistema en BBDD.",
                    METHOD_NAME);
          cWhere = new ClausulaWhere();
          // The system is matched with LIKE on the raw attribute value, and the first row returned
          // is used. No match aborts with a TrException.
          cWhere.addExpresion(TrSistema.CAMPO_CODSTMA,
                              OperadorWhere.OP_LIKE, attr.getValue().toString());
          
          TrSistema[] trSistemas = trSistemaDao.obtenerSistema(null, cWhere, new ClausulaOrderBy());
          log.debug("Despues de comprobar si existe en BBDD el sistema.");
          if (trSistemas == null || trSistemas.length == 0)
          {
            log.error("El id del sistema indicado en el XML no existe en BBDD.",
                      METHOD_NAME);
            throw new TrException("El id del sistema indicado en el XML no existe en BBDD.");      
          }
          // This is stored in the field as well as on the definition, because 650 reads the field.
          trSistema = trSistemas[0];
          logObject(trSistema, METHOD_NAME);
          log.debug("Sistema recuperado correctamente de BBDD.", METHOD_NAME);
          trDefProcedimiento.setSTMA(trSistema);
        }
        /**
         * VERSION
         */
        else if (attr.getName().equalsIgnoreCase("version"))
        {
          // This is overwritten by each element that carries a version, so the last one processed
          // is kept.
          xmlVersion = attr.getValue();
          log.debug("Ok.", METHOD_NAME);
        }
        /**
         * ORGANO
         */
        else if (attr.getName().equalsIgnoreCase("organo"))
        {
          // Each organ attribute processes the ORGANISMOS children again, then resolves its own
          // value through searchInList. A missing ORGANISMOS child or an unresolved id aborts the
          // whole definition.
          List listElementosOrganismos = element.getChildren("ORGANISMOS");
          if (listElementosOrganismos == null || listElementosOrganismos.size() == 0)
            throw new TrException("No se han definido organismos en el XML.");

          processTagOrganismos(listElementosOrganismos, listIdXmlTipoOrganismo, 
                               trTipoOrganismoList, listIdXmlOrganismos,
                               trOrganismosList);
          
          log.debug("Antes de recuperar el identificador de organismo en la lista de organismos tratados.",
                    METHOD_NAME);
          TrOrganismo trOrganismo = (TrOrganismo)searchInList(attr, element,
                                                              listIdXmlOrganismos,
                                                              trOrganismosList);
          log.debug("Después de recuperar el identificador de organismo en la lista de organismos tratados.",
                    METHOD_NAME);
          if (trOrganismo == null)
            throw new TrException("El identificador de organismo indicado en el XML no se encontro en la lista de organismos tratados \u00f3 en BBDD.");          
          
          trDefProcedimiento.setORGANISMO(trOrganismo);
          log.debug("Ok.", METHOD_NAME);
        }
        /**
         * ORGANO_COMPETENTE
         */
        else if (attr.getName().equalsIgnoreCase("organo_competente"))
        {
          List listElementosOrganismos = element.getChildren("ORGANISMOS");
          if (listElementosOrganismos == null || listElementosOrganismos.size() == 0)
            throw new TrException("No se han definido organismos en el XML.");

          processTagOrganismos(listElementosOrganismos, listIdXmlTipoOrganismo, 
                               trTipoOrganismoList, listIdXmlOrganismos,
                               trOrganismosList);
          
          log.debug("Antes de recuperar el identificador de organismo competente en la lista de organismos tratados.",
                    METHOD_NAME);
          TrOrganismo trOrganismo = (TrOrganismo)searchInList(attr, element,
                                                              listIdXmlOrganismos,
                                                              trOrganismosList);
          log.debug("Después de recuperar el identificador de organismo competente en la lista de organismos tratados.",
                    METHOD_NAME);
          if (trOrganismo == null)
            throw new TrException("El identificador de organismo competente indicado en el XML no se encontro en la lista de organismos tratados \u00f3 en BBDD.");

          trDefProcedimiento.setORGCOMPETENTE(trOrganismo);
          log.debug("Ok.", METHOD_NAME);            
        }
        /**
         * ORGANO_RESUELVE
         */
        else if (attr.getName().equalsIgnoreCase("organo_resuelve"))
        {
          List listElementosOrganismos = element.getChildren("ORGANISMOS");
          if (listElementosOrganismos == null || listElementosOrganismos.size() == 0)
            throw new TrException("No se han definido organismos en el XML.");

          processTagOrganismos(listElementosOrganismos, listIdXmlTipoOrganismo, 
                               trTipoOrganismoList, listIdXmlOrganismos,
                               trOrganismosList);
          
          log.debug("Antes de recuperar el identificador de organismo resuelve en la lista de organismos tratados.",
                    METHOD_NAME);
          TrOrganismo trOrganismo = (TrOrganismo)searchInList(attr, element,
                                                              listIdXmlOrganismos,
                                                              trOrganismosList);
          log.debug("Después de recuperar el identificador de organismo resuelve en la lista de organismos tratados.",
                    METHOD_NAME);
          if (trOrganismo == null)
            throw new TrException("El identificador de organismo resuelve indicado en el XML no se encontro en la lista de organismos tratados \u00f3 en BBDD.");

          trDefProcedimiento.setORGRESUELVE(trOrganismo);
          log.debug("Ok.", METHOD_NAME);    
        }
        /**
         * ORGANO_TRAMITA
         */
        else if (attr.getName().equalsIgnoreCase("organo_tramita"))
        {
          List listElementosOrganismos = element.getChildren("ORGANISMOS");
          if (listElementosOrganismos == null || listElementosOrganismos.size() == 0)
            throw new TrException("No se han definido organismos en el XML.");

          processTagOrganismos(listElementosOrganismos, listIdXmlTipoOrganismo, 
                               trTipoOrganismoList, listIdXmlOrganismos,
                               trOrganismosList);
          
          log.debug("Antes de recuperar el identificador de organismo tramita en la lista de organismos tratados.",
                    METHOD_NAME);
          TrOrganismo trOrganismo = (TrOrganismo)searchInList(attr, element,
                                                              listIdXmlOrganismos,
                                                              trOrganismosList);
          log.debug("Después de recuperar el identificador de organismo tramita en la lista de organismos tratados.",
                    METHOD_NAME);
          if (trOrganismo == null)
            throw new TrException("El identificador de organismo tramita indicado en el XML no se encontro en la lista de organismos tratados \u00f3 en BBDD.");

          trDefProcedimiento.setORGTRAMITA(trOrganismo);
          log.debug("Ok.", METHOD_NAME);    
        }
        /**
         * MOTOR_TRAMITA
         */
        else if (attr.getName().equalsIgnoreCase("motor_tramita"))
        {
          // Se omite, no es necesario trabajar con este dato.
          log.debug("Ok.", METHOD_NAME);
        }
        /**
         * INFORMAR
         */
        else if (attr.getName().equalsIgnoreCase("informar"))
        {
          trDefProcedimiento.setINFORMAR(attr.getValue());
          log.debug("Ok.", METHOD_NAME);
        }
        /**
         * DESCRIP_AMPLIADA
         */
        else if (attr.getName().equalsIgnoreCase("descrip_ampliada"))
        {
          trDefProcedimiento.setDESCRIPCIONAMP(attr.getValue());
          log.debug("Ok.", METHOD_NAME);          
        }
        /**
         * VIGENTE
         */
        else if (attr.getName().equalsIgnoreCase("vigente"))
        {
          trDefProcedimiento.setVIGENTE(attr.getValue());
          log.debug("Ok.", METHOD_NAME);          
        }
        /**
         * CATEGORIA
         */
        else if (attr.getName().equalsIgnoreCase("categoria"))
        {
          trDefProcedimiento.setCATEGORIA(attr.getValue());
          log.debug("Ok.", METHOD_NAME);          
        }
        /**
         * FAMILIA
         */
        else if (attr.getName().equalsIgnoreCase("familia"))
        {
          abreviaturaFamilia = attr.getValue();
          log.debug("Ok.", METHOD_NAME); 
        }
        /**
         * DESC_FAMILIA
         */
        else if (attr.getName().equalsIgnoreCase("desc_familia"))
        {
          desFamilia = attr.getValue(); 
          log.debug("Ok.", METHOD_NAME);           
        }
        /**
         * SUBFAMILIA
         */
        else if (attr.getName().equalsIgnoreCase("subfamilia"))
        {
          abreviaturaSubFamilia = attr.getValue(); 
          log.debug("Ok.", METHOD_NAME);
        }
        /**
         * DESC_SUBFAMILIA
         */
        else if (attr.getName().equalsIgnoreCase("desc_subfamilia"))
        {
          desSubFamilia = attr.getValue();
          log.debug("Ok.", METHOD_NAME);
        }
        /*
         * ABREVIATURA
         *
         * Sustituye la abreviatura tomada del atributo NOMBRE.
         */
        else if (attr.getName().equalsIgnoreCase("abreviatura"))
        {
          trDefProcedimiento.setABREVIATURA(attr.getValue());          
          log.debug("Ok.", METHOD_NAME);
        }
        /*
         * BLOQUEADO
         *
         * Guardar el attr de bloqueado
         */
        else if (attr.getName().equalsIgnoreCase("bloqueado"))
        {
          trDefProcedimiento.setBLOQUEADO(attr.getValue());
          log.debug("Ok.", METHOD_NAME);
        }
        /*
         * COMENTARIOS
         */
        else if (attr.getName().equalsIgnoreCase("comentarios"))
        {
          trDefProcedimiento.setCOMENTARIOS(attr.getValue());
          log.debug("Ok.", METHOD_NAME);
        }
      } //fin while atributos
      log.debug(new StringBuffer("Sistema por defecto : ").append(idSistemaDefecto).toString(), METHOD_NAME);
      
      /**
       * Trabajar con las funciones enganche de familias/subfamilias a familias/subfamilias.
       */
      if (trDefProcedimiento != null &&
          trDefProcedimiento.getCATEGORIA() != null)
      {
        log.debug(new StringBuffer("Categoria : ").append(trDefProcedimiento.getCATEGORIA()).toString(),
                  METHOD_NAME);
        /**
         * Enganchar un procedimiento a una familia.
         */
        if (trDefProcedimiento.getCATEGORIA().equals("P") && 
            abreviaturaFamilia != null && !abreviaturaFamilia.equals("") &&
            (abreviaturaSubFamilia == null || abreviaturaSubFamilia.equals("")))
        {
          log.debug("Vamos a enganchar un procedimento a una familia.", METHOD_NAME);
          
          cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrDefProcedimiento.CAMPO_ABREVIATURA,
                              OperadorWhere.OP_IGUAL, abreviaturaFamilia);
          cWhere.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, 
                              OperadorWhere.OP_IGUAL, "F");
          cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, 
                              OperadorWhere.OP_IGUAL, idSistemaDefecto.toString());        
          TrDefProcedimiento[] trDefProcBBDDFamilia = dao.obtenerDefProcedimiento(null, cWhere, new ClausulaOrderBy());
          if (trDefProcBBDDFamilia == null || trDefProcBBDDFamilia.length == 0)
          {
            log.error("No se ha encontrado la familia en BBDD. \u00BFEst\u00E1 definida para el sistema por defecto?", METHOD_NAME);
            throw new TrException("No se ha encontrado la familia en BBDD.");
          }
          // Only the first matching family is used, so its REFDEFPROC becomes the parent id.
          trDefProcedimiento.setREFDEFPROCPADRE(trDefProcBBDDFamilia[0].getREFDEFPROC());
        }
        /**
         * Enganchar un procedimiento a una subfamilia.
         */
        else if (trDefProcedimiento.getCATEGORIA().equals("P") && 
            abreviaturaSubFamilia != null && !abreviaturaSubFamilia.equals(""))
        {
          log.debug("Vamos a enganchar un procedimiento a una subfamilia.", METHOD_NAME);
          if (abreviaturaFamilia == null || abreviaturaFamilia.equals(""))
          {
            log.debug("Debe indicarse la abreviatura de fam\u00EDlia en la etiqueta de definici\u00F3n de procedimiento.",
                      METHOD_NAME);
            throw new TrException("Debe indicarse la abreviatura de fam\u00EDlia en la etiqueta de definici\u00F3n de procedimiento.");
          }
          cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrDefProcedimiento.CAMPO_ABREVIATURA,
                              OperadorWhere.OP_IGUAL, abreviaturaSubFamilia);
          cWhere.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, 
                              OperadorWhere.OP_IGUAL, "S");
          cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, 
                              OperadorWhere.OP_IGUAL, idSistemaDefecto.toString());          
          TrDefProcedimiento[] trDefProcBBDDSubFamilia = dao.obtenerDefProcedimiento(null, cWhere, new ClausulaOrderBy());  
          
          if (trDefProcBBDDSubFamilia == null || trDefProcBBDDSubFamilia.length == 0)
          {
            log.error("No se ha encontrado la subfamilia en BBDD. \u00BFEst\u00E1 definida para el sistema por defecto?", METHOD_NAME);
            throw new TrException("No se ha encontrado la subfamilia en BBDD.");
          }
          
          for (int i = 0; i < trDefProcBBDDSubFamilia.length; i++)
          {
            log.debug(new StringBuffer("Subfamilia: ").append(trDefProcBBDDSubFamilia[i]).toString(), 
                      METHOD_NAME);
          }
          
          // The query already filters on this abbreviation. This check still rejects a first row
          // whose abbreviation is not exactly equal under String.equals.
          if (!abreviaturaSubFamilia.equals(trDefProcBBDDSubFamilia[0].getABREVIATURA()))
          {
            log.debug("La abreviatura de subfamilia indicada, no coincide con la de BBDD.",
                      METHOD_NAME);
            throw new TrException("La abreviatura de subfamilia indicada, no coincide con la de BBDD.");            
          }
          
          TrDefProcedimiento[] trDefProcBBDDPadre = null;
          
          // A subfamily with no parent reference cannot be traced to a family, so it is rejected
          // before the climb.
          if (trDefProcBBDDSubFamilia[0].getREFDEFPROCPADRE() == null)
          {
            log.error("La subfamilia no tiene informaci\u00f3n de fam\u00edlia en BBDD.",
                      METHOD_NAME);
            throw new TrException("La subfamilia no tiene informaci\u00f3n de fam\u00edlia en BBDD.");                        
          }
          
          cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROC, /*Aqui guardo identificador DEF_PROC padre.*/
                              OperadorWhere.OP_IGUAL, 
                              trDefProcBBDDSubFamilia[0].getREFDEFPROCPADRE().toString());
          trDefProcBBDDPadre = dao.obtenerDefProcedimiento(null, cWhere, new ClausulaOrderBy());  
          
          // Subir por el árbol hasta el nodo raíz.
          while (trDefProcBBDDPadre != null && trDefProcBBDDPadre.length > 0
                 && trDefProcBBDDPadre[0].getREFDEFPROCPADRE().getPkVal() != null)
          {
            cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROC, /*Aqui guardo identificador DEF_PROC padre.*/
                                OperadorWhere.OP_IGUAL, 
                                trDefProcBBDDPadre[0].getREFDEFPROCPADRE().toString());
            trDefProcBBDDPadre = dao.obtenerDefProcedimiento(null, cWhere, new ClausulaOrderBy());              
          }
          
          if (trDefProcBBDDPadre != null && trDefProcBBDDPadre.length > 0
              && !trDefProcBBDDPadre[0].getCATEGORIA().equals("F"))
          {
            log.error("El nodo raiz del \u00e1rbol no es una fam\u00edlia.",
                      METHOD_NAME);
            throw new TrException("El nodo raiz del \u00e1rbol no es una fam\u00edlia.");                        
          }          
                 
          //Si existe abreviatura de padre.
          if (trDefProcBBDDPadre.length > 0 && 
              !abreviaturaFamilia.equals(trDefProcBBDDPadre[0].getABREVIATURA()))
          {
            log.error("La abreviatura de familia indicada en la etiqueta, no coincide con la de BBDD.",
                      METHOD_NAME);
            throw new TrException("La abreviatura de familia indicada en la etiqueta, no coincide con la de BBDD.");            
          }
          logObject(trDefProcBBDDPadre, METHOD_NAME);
          
          // If the chain lookup returns no rows, the family is treated as not found.
          if (trDefProcBBDDPadre == null || trDefProcBBDDPadre.length == 0)
          {
            log.debug("No se ha encontrado la familia en BBDD.", METHOD_NAME);
            throw new TrException("No se ha encontrado la familia en BBDD.");
          }
          
          trDefProcedimiento.setREFDEFPROCPADRE(trDefProcBBDDSubFamilia[0].getREFDEFPROC());
        }
        /**
         * Enganchar una subfamilia.
         */
        else if (trDefProcedimiento.getCATEGORIA().equals("S"))
        {
          /**
           * Subfamilias de subfamilias.
           */
          if (abreviaturaSubFamilia != null && !abreviaturaSubFamilia.equals("")) 
          {
            log.debug("Vamos a enganchar una subfamilia a una subfamilia.", METHOD_NAME);
            if (abreviaturaFamilia == null || abreviaturaFamilia.equals(""))
            {
              log.debug("No se ha encontrado la abreviatura de familia en la etiqueta de definici\u00f3n de procedimiento.",
                        METHOD_NAME);
              throw new TrException("No se ha encontrado la abreviatura de familia en la etiqueta de definici\u00f3n de procedimiento.");            
            }
            cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrDefProcedimiento.CAMPO_ABREVIATURA,
                                OperadorWhere.OP_IGUAL, abreviaturaSubFamilia);
            cWhere.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, 
                                OperadorWhere.OP_IGUAL, "S");
            cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, 
                                OperadorWhere.OP_IGUAL, idSistemaDefecto.toString());
            TrDefProcedimiento[] trDefProcBBDDSubFamilia = dao.obtenerDefProcedimiento(null, cWhere, new ClausulaOrderBy());
            
            logObject(trDefProcBBDDSubFamilia, METHOD_NAME);
            
            if (trDefProcBBDDSubFamilia == null || trDefProcBBDDSubFamilia.length == 0)
            {
              log.error("No se ha encontrado la descripci\u00f3n de la subfamilia en BBDD. \u00BFEst\u00E1 definida para el sistema por defecto?",
                        METHOD_NAME);
              throw new TrException("No se ha encontrado la descripci\u00f3n de la subfamilia en BBDD.");            
            }
            
            TrDefProcedimiento[] trDefProcBBDDPadre = null;
            // The chain is climbed only when the stored subfamily has a parent reference. Without
            // one, trDefProcBBDDPadre stays null and 594 rejects it.
            if (trDefProcBBDDSubFamilia[0].getREFDEFPROCPADRE() != null)
            {
              cWhere = new ClausulaWhere();
              cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROC, /*Aqui guardo identificador DEF_PROC padre.*/
                                  OperadorWhere.OP_IGUAL, 
                                  trDefProcBBDDSubFamilia[0].getREFDEFPROCPADRE().toString());
              trDefProcBBDDPadre = dao.obtenerDefProcedimiento(null, cWhere, new ClausulaOrderBy()); 
              
              // Subir por el árbol hasta el nodo raíz.
              while (trDefProcBBDDPadre != null && trDefProcBBDDPadre.length > 0
                  && trDefProcBBDDPadre[0].getREFDEFPROCPADRE().getPkVal() != null)
              {
                cWhere = new ClausulaWhere();
                cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROC, /*Aqui guardo identificador DEF_PROC padre.*/
                                    OperadorWhere.OP_IGUAL, 
                                    trDefProcBBDDPadre[0].getREFDEFPROCPADRE().toString());
                trDefProcBBDDPadre = dao.obtenerDefProcedimiento(null, cWhere, new ClausulaOrderBy());              
              }
              
              // This check tests for null but not for an empty array.
              if (trDefProcBBDDPadre != null && !trDefProcBBDDPadre[0].getCATEGORIA().equals("F"))
              {
                log.error("El nodo raiz del \u00e1rbol no es una fam\u00edlia.",
                          METHOD_NAME);
                throw new TrException("El nodo raiz del \u00e1rbol no es una fam\u00edlia.");            
              }
                            
              if (!abreviaturaFamilia.equals(trDefProcBBDDPadre[0].getABREVIATURA()))
              {
                log.error("La abreviatura de familia indicada en la etiqueta, no coincide con la de BBDD.",
                          METHOD_NAME);
                throw new TrException("La abreviatura de familia indicada en la etiqueta, no coincide con la de BBDD.");            
              }              
            }
            logObject(trDefProcBBDDPadre, METHOD_NAME);
            if (trDefProcBBDDPadre == null || trDefProcBBDDPadre.length == 0)
            {
              log.debug("No se ha encontrado la familia en BBDD.", METHOD_NAME);
              throw new TrException("No se ha encontrado la familia en BBDD.");
            } 
            // As with procedures, the parent stored is the matched subfamily, not the root family.
            trDefProcedimiento.setREFDEFPROCPADRE(trDefProcBBDDSubFamilia[0].getREFDEFPROC());  
          }
          /**
           * Subfamilia de familia.
           */
          else if ((desSubFamilia == null || desSubFamilia.equals("")) && desFamilia != null && !desFamilia.equals(""))
          {
            log.debug("Vamos a enganchar una subfamilia a una familia.", METHOD_NAME);
            cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrDefProcedimiento.CAMPO_ABREVIATURA,
                                OperadorWhere.OP_IGUAL, abreviaturaFamilia);
            cWhere.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, 
                                OperadorWhere.OP_IGUAL, "F");
            cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, 
                                OperadorWhere.OP_IGUAL, idSistemaDefecto.toString());        
            TrDefProcedimiento[] trDefProcBBDDFamilia = dao.obtenerDefProcedimiento(null, cWhere, new ClausulaOrderBy());
            
            if (!trDefProcBBDDFamilia[0].getCATEGORIA().equals("F"))
            {
              log.error("El nodo raiz del \u00e1rbol no es una fam\u00edlia.",
                        METHOD_NAME);
              throw new TrException("El nodo raiz del \u00e1rbol no es una fam\u00edlia.");            
            }
            
            if (!abreviaturaFamilia.equals(trDefProcBBDDFamilia[0].getABREVIATURA()))
            {
              log.error("La abreviatura de familia indicada en la etiqueta, no coincide con la de BBDD.",
                        METHOD_NAME);
              throw new TrException("La abreviatura de familia indicada en la etiqueta, no coincide con la de BBDD.");            
            }
            logObject(trDefProcBBDDFamilia, METHOD_NAME);

            trDefProcedimiento.setREFDEFPROCPADRE(trDefProcBBDDFamilia[0].getREFDEFPROC());
          }
        }
        else if ((trDefProcedimiento.getCATEGORIA().equals("F") && abreviaturaFamilia != null)
                 || abreviaturaSubFamilia != null)
        {
          log.error("La familia no puede colgar de otra familia \u00f3 subfamilia.", METHOD_NAME);
          throw new TrException("La familia no puede colgar de otra familia \u00f3 subfamilia.");          
        }
      }
                
      logObject(trDefProcedimiento, METHOD_NAME);
      
      log.debug("Antes de comprobar si existe en BBDD el procedimiento.", METHOD_NAME);                
      
      // The existing definition is matched by abbreviation and by the system from the "sistema"
      // attribute, not by the default system used for the family lookups. The clause is kept for
      // the second query at 674.
      cWhere = new ClausulaWhere();
      cWhere.addExpresion(TrDefProcedimiento.CAMPO_ABREVIATURA,
                          OperadorWhere.OP_IGUAL, trDefProcedimiento.getABREVIATURA());
      cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, 
                          OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());
      TrDefProcedimiento[] trDefProcedimientoBBDD = dao.obtenerDefProcedimiento(null, cWhere,
                                                                                new ClausulaOrderBy());                
      
      log.debug(new StringBuffer("Lista de nodos: ").append(element.getChildren()).toString(), 
                METHOD_NAME);
      
      // The stored definition is deleted only when it already exists and this element has child
      // tags. When it exists but has no children, it is kept and updated below instead.
      if (element.getChildren() == null || element.getChildren().isEmpty() ||
          trDefProcedimientoBBDD == null || trDefProcedimientoBBDD.length <= 0)
      {
        /*El procedimiento NO existe en BBDD o bien no tiene etiquetas
          hijas, por tanto se inserta o se modifica.*/
      }
      else
      {
        log.debug("Definici\u00f3n de procedimiento existe en BBDD y tiene etiquetas hijas.",
                  METHOD_NAME);
        borrarProcedimiento(trDefProcedimientoBBDD[0].getREFDEFPROC(), "I");
        
        log.debug("Fin del intento de borrado de procedimiento.", METHOD_NAME);                
      }
      
      log.debug("Vamos a comprobar si se pudo borrar de BBDD el procedimiento.", METHOD_NAME);
      
      // This reuses the where clause built at 646 to check again after the delete attempt. If the
      // row is gone, or never existed, the definition is inserted. If it is still there, the
      // existing id is copied onto the new object and that row is updated.
      trDefProcedimientoBBDD = dao.obtenerDefProcedimiento(null, cWhere,
                                                           new ClausulaOrderBy());
      if (trDefProcedimientoBBDD == null || trDefProcedimientoBBDD.length == 0)
      {
        //No existe en BBDD, por lo tanto, se inserta.
        log.debug("Definici\u00f3n de procedimiento pudo borrarse de BBDD, procedemos a insertar...",
                  METHOD_NAME);

        // The key from the insert is stored on the object so that 697 returns it.
        TpoPK tpoPk = dao.insertarDefProcedimiento(trDefProcedimiento);
        log.debug("Definici\u00f3n de procedimiento insertada correctamente en BBDD.", METHOD_NAME);
        trDefProcedimiento.setREFDEFPROC(tpoPk);        
      }
      else
      {
        //No se pudo borrar y existía en BBDD, por lo tanto, se modifica.
        log.debug("Definici\u00f3n de procedimiento no pudo borrarse de BBDD, por lo tanto actualizamos su informaci\u00f3n.",
                  METHOD_NAME);
        trDefProcedimiento.setREFDEFPROC(trDefProcedimientoBBDD[0].getREFDEFPROC());
        dao.modificarDefProcedimiento(trDefProcedimiento);  
      }
    }//fin else
    
    // listIdXmlProcedure gains an entry only when an "id" attribute is present, but this list
    // always gains one. Positions in the two lists match only if every element carries an id.
    trProcedureList.add(trDefProcedimiento);
    return trDefProcedimiento.getREFDEFPROC();
  }
}
