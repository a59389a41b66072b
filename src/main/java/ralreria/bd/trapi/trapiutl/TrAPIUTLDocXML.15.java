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
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrPerfilUsuario;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseDAO;
import ralreria.bd.trapi.tpo.dao.TrPerfilUsuarioDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for importing a procedure definition from a JDOM tree. Subclasses must set conexion and
 * trSistema before any processTag method runs, because every lookup filters by trSistema's key.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{
  protected Log log = new Log(this);
  protected ConexionRalreria conexion;
  /**
   * When false, rows that already exist are reused as stored and the XML values for them are
   * dropped. When true, they are overwritten with the XML values.
   */
  protected boolean update = false;
  protected TrSistema trSistema = null;

  /**
   * Método que tramita la lista de tags de fases
   * @param listTags List
   * @param trMetafase TrMetafase
   * @param trPhaseList ArrayList
   * @param trProcedureList ArrayList
   * @throws TrException
   */
  protected void processTagFase(List listTags, TrMetafase trMetafase, ArrayList listIdXmlPhase, ArrayList trPhaseList,
                              ArrayList listIdXmlProcedure, ArrayList trProcedureList) throws TrException
  {
    final String METHOD_NAME = "processTagFase(List, TrMetafase, ArrayList,, ArrayList," +
      " ArrayList, ArrayList) ";
    log.info("Into.", METHOD_NAME);
    if (listTags == null || listTags.isEmpty())
      log.warn("No existen fases definidas en el procedimiento.", METHOD_NAME);
    // The iterator is taken even after the empty-list warning, so an empty list just skips the
    // loop.
    ListIterator iterator = listTags.listIterator();
    Object object;
    TrDefProcedimiento trDefProcedimiento = null;
    TrFaseDAO trFaseDao = new TrFaseDAO(conexion);
    while (iterator.hasNext())
    {
      object = iterator.next();
      if (object instanceof Element)
      {
        Element tag = (Element) object;
        logSubTag("FASES", tag, METHOD_NAME);
        TrFase trFase = new TrFase();
        if (tag.getName().equalsIgnoreCase("FASE"))
        {
          List listAttr = tag.getAttributes();
          ListIterator iterator2 = listAttr.listIterator();
          Attribute attr;
          while (iterator2.hasNext())
          {
            attr = (Attribute) iterator2.next();
            logAttr(attr, METHOD_NAME);
            if (attr.getName().equalsIgnoreCase("id"))
            {
              TpoPK tpoPk = new TpoPK();
              // A non-numeric id makes the BigDecimal constructor throw NumberFormatException,
              // which stops the whole import.
              tpoPk.setPkVal(new BigDecimal(attr.getValue()));
              listIdXmlPhase.add(tpoPk);
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("nombre"))
            {
              trFase.setNOMBRE(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("descripcion"))
            {
              trFase.setDESCRIPCION(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("defproc_r_id"))
            {
              // Se recupera el objeto de la lista de procedimientos tratados
              log.debug("Antes de recuperar el identificador de procedimiento en la lista de procedimientos tratados.", METHOD_NAME);
              // The procedure must already be in the processed lists, so procedures have to be
              // processed before phases.
              trDefProcedimiento = (TrDefProcedimiento)
                searchInList(attr, tag, listIdXmlProcedure, trProcedureList);
              if (trDefProcedimiento == null) throw new TrException("El ID del procedimiento reutilizable indicado no se ha encontrado en el XML");
              log.debug("Después de recuperar el identificador de procedimiento en la lista de procedimientos tratados.", METHOD_NAME);
              trFase.setDEFPROC(trDefProcedimiento);
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("orden"))
            {
              // Integer parsing throws NumberFormatException on a non-numeric orden.
              trFase.setORDEN(new Integer(attr.getValue()));
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("informar"))
            {
              trFase.setINFORMAR(attr.getValue());
              log.debug("OK.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("texto_aux"))
            {
              trFase.setTEXTOAUXILIAR(attr.getValue());
              log.debug("OK.", METHOD_NAME);
            }
          }
          trFase.setSTMA(trSistema);
          trFase.setMETAFASE(trMetafase);
          // A fase without defproc_r_id gets an empty procedure holding an empty key, so DEFPROC
          // is never null.
          if (trDefProcedimiento == null)
          {
            trDefProcedimiento = new TrDefProcedimiento();
            trDefProcedimiento.setREFDEFPROC(new TpoPK());
            trFase.setDEFPROC(trDefProcedimiento);
          }
          else trFase.setDEFPROC(trDefProcedimiento);
          // Cleared so that one fase's procedure is not carried over to the next FASE tag.
          trDefProcedimiento = null;
          logObject(trFase, METHOD_NAME);
          // Comprobar si la fase existe en BBDD
          log.debug("Antes de comprobar si existe la fase en BBDD.",METHOD_NAME);
          // An existing fase is matched by name and system, not by the XML id. Two FASE tags with
          // the same name in one system resolve to the same row.
          ClausulaWhere cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrFase.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trFase.getNOMBRE());
          cWhere.addExpresion(TrFase.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());

          // Only the first match is used if the query returns several rows.
          TrFase[] trPhaseDDBB = trFaseDao.obtenerFase(null, cWhere, new ClausulaOrderBy());
          if (trPhaseDDBB == null || trPhaseDDBB.length == 0)
          {
            log.debug("Fase no existe en BBDD.",METHOD_NAME);
            TpoPK tpoPk = trFaseDao.insertarFase(trFase);
            trFase.setREFFASE(tpoPk);
            log.debug("Fase insertada correctamente en BBDD.",METHOD_NAME);
          }
          else // La fase ya existe
          {
            log.debug("La fase ya existe en BBDD.",METHOD_NAME);
            if (update)
            {
              // The stored key is copied first so that modificarFase targets the existing row
              // instead of the new object's empty key.
              trFase.setREFFASE(trPhaseDDBB[0].getREFFASE());
              trFaseDao.modificarFase(trFase);
              log.debug("La fase se actualizo correctamente en BBDD.",METHOD_NAME);
            }
            else
            {
              log.debug("Recuperé correctamente la fase de BBDD.", METHOD_NAME);
              // Every XML attribute read for this tag is discarded here, including orden and
              // defproc_r_id.
              trFase = trPhaseDDBB[0];
            }
          }
          // The list receives the persisted fase, which holds a key in every branch.
          trPhaseList.add(trFase);
        }
        else logIncorrectTag("FASE", tag, METHOD_NAME);
      }
      else logIncorrectTag("FASE", object, METHOD_NAME);
    }
  }

  /**
   * Método que tramita la lista de tags FASES
   * @param listTags List
   * @param trMetafase TrMetafase
   * @param trPhaseList ArrayList
   * @param trProcedureList ArrayList
   * @throws TrException
   */
  protected void processTagFases(List listTags, TrMetafase trMetafase, ArrayList listIdXmlPhase, ArrayList trPhaseList,
                               ArrayList listIdXmlProcedure, ArrayList trProcedureList) throws TrException
  {
    final String METHOD_NAME = "processTagFases(List, ArrayList, ArrayList, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);
    if (listTags == null || listTags.isEmpty())
      log.debug("No existe ninguna fase definida en el procedimiento.", METHOD_NAME);
    ListIterator iterator = listTags.listIterator();
    Object object;
    while (iterator.hasNext())
    {
      object = iterator.next();
      if (object instanceof Element)
      {
        Element tag = (Element) object;
        logTag(tag, METHOD_NAME);
        // Only FASES elements are processed further. Any other element is logged and skipped.
        if (tag.getName().equalsIgnoreCase("FASES"))
        {
          List listFase = tag.getChildren();
          // All FASES blocks under one metafase feed the same output lists, so indexes keep
          // counting across blocks.
          processTagFase(listFase, trMetafase, listIdXmlPhase, trPhaseList, listIdXmlProcedure, trProcedureList);
        }
        else logIncorrectTag("FASES", tag, METHOD_NAME);
      }
      else logIncorrectTag("FASES", object, METHOD_NAME);
    }
  }

  /**
   * Método que tramita los tags que vienen dentro de METAFASES
   * @param listTags List
   * @param listIdXmlPhase ArrayList
   * @param trPhaseList ArrayList
   * @param listIdXmlMetaPhase ArrayList
   * @param trMetaPhaseList ArrayList
   * @param listIdXmlProcedure ArrayList
   * @param trProcedureList ArrayList
   * @throws TrException
   */
  protected void processTagMetafase(List listTags, ArrayList listIdXmlPhase, ArrayList trPhaseList,
                                  ArrayList listIdXmlMetaPhase, ArrayList trMetaPhaseList,
                                  ArrayList listIdXmlProcedure, ArrayList trProcedureList) throws TrException
  {
    final String METHOD_NAME = "processTagMetafase(List, ArrayList, ArrayList," +
      " ArrayList, ArrayList, ArrayList, ArrayList) ";
    log.info("Into.", METHOD_NAME);
    if (listTags == null || listTags.isEmpty())
      log.debug("No existe ninguna metafase definida en el procedimiento.", METHOD_NAME);
    //Tratar los tags
    TrMetafaseDAO trMetafaseDao = new TrMetafaseDAO(conexion);
    ListIterator iterator = listTags.listIterator();
    Object object;
    while (iterator.hasNext())
    {
      object = iterator.next();
      if (object instanceof Element)
      {
        Element tag = (Element) object;
        logSubTag("METAFASES", tag, METHOD_NAME);
        if (tag.getName().equalsIgnoreCase("METAFASE"))
        {
          TrMetafase trMetafase = new TrMetafase();
          List listAttr = tag.getAttributes();
          // Recorrer atributos de los tags y asignarlos a trMetafase
          ListIterator iterator2 = listAttr.listIterator();
          Attribute attr;
          while (iterator2.hasNext())
          {
            attr = (Attribute) iterator2.next();
            logAttr(attr, METHOD_NAME);
            if (attr.getName().equalsIgnoreCase("id"))
            {
              TpoPK tpoPk = new TpoPK();
              tpoPk.setPkVal(new BigDecimal(attr.getValue()));
              // As with fases, listIdXmlMetaPhase and trMetaPhaseList stay aligned only if every
              // METAFASE carries exactly one id.
              listIdXmlMetaPhase.add(tpoPk);
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("nombre"))
            {
              trMetafase.setNOMBRE(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("descripcion"))
            {
              trMetafase.setDESCRIPCION(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("orden"))
            {
              trMetafase.setORDEN(new Integer(attr.getValue()));
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("informar"))
            {
              trMetafase.setINFORMAR(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
          }
          trMetafase.setSTMA(trSistema);
          logObject(trMetafase, METHOD_NAME);
          // Comprobar si la metafase existe en BBDD
          log.debug("Antes de comprobar si la metafase existe en BBDD.",METHOD_NAME);
          // Metafases are matched by name and system, so the XML id never selects the row.
          ClausulaWhere cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrMetafase.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trMetafase.getNOMBRE());
          cWhere.addExpresion(TrMetafase.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());

          TrMetafase[] trMetaPhaseDDBB = trMetafaseDao.obtenerMetafase(null, cWhere, new ClausulaOrderBy());
          // Children are read from the XML tag, so nested fases are processed even when the
          // metafase object below is replaced by the stored one.
          List listFase = tag.getChildren();
          if (trMetaPhaseDDBB == null || trMetaPhaseDDBB.length == 0)
          {
            log.debug("Metafase no existe en BBDD.",METHOD_NAME);
            TpoPK tpoPk = trMetafaseDao.insertarMetafase(trMetafase);
            log.debug("Metafase insertada correctamente en BBDD.",METHOD_NAME);
            trMetafase.setREFMETAFASE(tpoPk);
          }
          else // La metafase ya existe
          {
            log.debug("Metafase ya existe en BBDD.", METHOD_NAME);
            if (update)
            {
              // The stored key is set so that the update hits the existing row.
              trMetafase.setREFMETAFASE(trMetaPhaseDDBB[0].getREFMETAFASE());
              trMetafaseDao.modificarMetafase(trMetafase);
              log.debug("Metafase actualizada correctamente en BBDD.", METHOD_NAME);
            }
            else
            {
              log.debug("Recuperé correctamene la metafase de BBDD.", METHOD_NAME);
              // The phases processed below then reference this stored metafase, not the values
              // from the XML.
              trMetafase = trMetaPhaseDDBB[0];
            }
          }
          trMetaPhaseList.add(trMetafase);
          // Se tramitan los tags FASES
          processTagFases(listFase, trMetafase, listIdXmlPhase, trPhaseList, listIdXmlProcedure, trProcedureList);
        }
        else logIncorrectTag("METAFASE", tag, METHOD_NAME);
      }
      else logIncorrectTag("METAFASE", object, METHOD_NAME);
    }
  }

  /**
   * Método que tramita la lista de tags PERFILES DE USUARIO
   * @param listTags List
   * @param trUserProfileList ArrayList
   * @throws TrException
   */
  protected void processTagPerfilesUsuario(List listTags, ArrayList listIdXmlUserProfile, ArrayList trUserProfileList) throws TrException
  {
    final String METHOD_NAME = "processTagPerfilesUsuario(List, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);
    if (listTags == null || listTags.isEmpty())
      log.warn("No existen perfiles de usuario definidos en el procedimiento.", METHOD_NAME);
    TrPerfilUsuarioDAO trPerfilUsuarioDao = new TrPerfilUsuarioDAO(conexion);
    ListIterator iteratorTags = listTags.listIterator();
    Object object;
    while (iteratorTags.hasNext())
    {
      object = iteratorTags.next();
      if (object instanceof Element)
      {
        Element tag2 = (Element) object;
        logSubTag("PERFILES_USUARIO", tag2, METHOD_NAME);
        if (tag2.getName().equalsIgnoreCase("PERFIL_USUARIO"))
        {
          TrPerfilUsuario trPerfilUsuario = new TrPerfilUsuario();
          List listAttr = tag2.getAttributes();
          // Recorrer atributos de los tags y asignarlos a trPerfilUsuario
          ListIterator iteratorAttr = listAttr.listIterator();
          Attribute attr;
          while (iteratorAttr.hasNext())
          {
            attr = (Attribute) iteratorAttr.next();
            logAttr(attr, METHOD_NAME);
            if (attr.getName().equalsIgnoreCase("nombre"))
            {
              trPerfilUsuario.setNOMBRE(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("descripcion"))
            {
              trPerfilUsuario.setDESCRIPCION(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("id"))
            {
              TpoPK tpoPk = new TpoPK();
              // A non-numeric id throws NumberFormatException, as with phases.
              tpoPk.setPkVal(new BigDecimal(attr.getValue()));
              listIdXmlUserProfile.add(tpoPk);
              log.debug("Ok.", METHOD_NAME);
            }
          }
          trPerfilUsuario.setSTMA(trSistema);
          logObject(trPerfilUsuario, METHOD_NAME);
          // Comprobar si el perfil de usuario existe en BBDD
          log.debug("Antes de comprobar si existe el perfil en BBDD.",METHOD_NAME);
          // A profile is matched by name and system. Two profiles in the XML with the same name
          // map to the same row.
          ClausulaWhere cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrPerfilUsuario.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trPerfilUsuario.getNOMBRE());
          cWhere.addExpresion(TrPerfilUsuario.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());

          TrPerfilUsuario[] trPerfilDDBB = trPerfilUsuarioDao.obtenerPerfilUsuario(null, cWhere, new ClausulaOrderBy());
          if (trPerfilDDBB == null || trPerfilDDBB.length == 0)
          {
            log.debug("El perfil no existe en BBDD.",METHOD_NAME);
            TpoPK tpoPk = trPerfilUsuarioDao.insertarPerfilUsuario(trPerfilUsuario);
            trPerfilUsuario.setREFPERFILUSU(tpoPk);
            log.debug("Perfil insertado correctamente en BBDD.",METHOD_NAME);
          }
          else // El perfil ya existe
          {
            log.debug("El perfil ya existe en BBDD.",METHOD_NAME);
            if (update)
            {
              // The existing key is kept so that modificarPerfilUsuario updates that row.
              trPerfilUsuario.setREFPERFILUSU(trPerfilDDBB[0].getREFPERFILUSU());
              trPerfilUsuarioDao.modificarPerfilUsuario(trPerfilUsuario);
              log.debug("Perfil actualizado correctamente en BBDD.", METHOD_NAME);
            }
            else
            {
              log.debug("Recuperé correctamente el perfil de BBDD.", METHOD_NAME);
              // Without update, the stored profile replaces the parsed one and the XML descripcion
              // is ignored.
              trPerfilUsuario = trPerfilDDBB[0];
            }
          }
          trUserProfileList.add(trPerfilUsuario);
        }
        else    logIncorrectTag("PERFIL_USUARIO",object, METHOD_NAME);
      }
      else    logIncorrectTag("PERFILES_USUARIO",object, METHOD_NAME);
    }
  }
}
