package ralreria.bd.trapi.trapiutl;

import java.io.Serializable;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrSistemaDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

abstract class TrAPIUTLDocXML implements Serializable, Cloneable {

  private boolean descargarReutilizables = true;

  protected ConexionRalreria conexion;

  protected Log log = new Log(this);

  protected TrSistema trSistema = null;

  /**
   * Attribute "doc" of the class
   */
  protected Document doc;

  /**
   * Obtiene de BBDD la definición de procedimiento indicada en el documento XML,
   * a partir de su sistema y su abreviatura.
   * @return la definición de procedimiento encontrada, o null si no existe o hay error
   */
  TrDefProcedimiento obtenerProcedimientoXML(){
    String METHOD_NAME="obtenerProcedimientoXML";
    List listAttr=null;
    Attribute attr=null;
    Element element=null;
    element=doc.getRootElement();
    TrDefProcedimiento proc = null;
    //Rellenamos el DefProc con los atributos del Documento XML
    TrDefProcedimiento trDefProcedimiento = new TrDefProcedimiento();
    ClausulaWhere cWhere = new ClausulaWhere();
    log.info("Into.", METHOD_NAME);
    try{

      // Comprobamos que el nombre del elemento root es el correcto
      if(!element.getName().equalsIgnoreCase("DEF_PROCEDIMIENTO")){
        return null;
      }
      TrSistemaDAO trSistemaDao = new TrSistemaDAO(conexion);
      listAttr=element.getAttributes();
      ListIterator iteratorAttr=listAttr.listIterator();

      //Iteramos por todos los atributos del elemento raíz
      while (iteratorAttr.hasNext()){
        attr=(Attribute)iteratorAttr.next();
        logAttr(attr, METHOD_NAME);
        if (attr.getName().equalsIgnoreCase("sistema")){
          log.debug("Antes de comprobar si existe el sistema en BBDD.", METHOD_NAME);
          cWhere = new ClausulaWhere();
          // Matches with LIKE on the attribute value and keeps only the first system returned. If
          // several attributes match "sistema", the last one processed wins.
          cWhere.addExpresion(TrSistema.CAMPO_CODSTMA, OperadorWhere.OP_LIKE, attr.getValue().toString());

          TrSistema[] trSistemas = trSistemaDao.obtenerSistema(null,cWhere,new ClausulaOrderBy());
          log.debug("Despues de comprobar si existe en BBDD el sistema.");

          //Si no lo encontramos, tiramos excepcion
          if (trSistemas == null || trSistemas.length == 0) {
            log.error("El id del sistema indicado en el XML no existe en BBDD.", METHOD_NAME);
            throw new TrException("El id del sistema indicado en el XML no existe en BBDD.");
          }else{
            trSistema = trSistemas[0];
            logObject(trSistema, METHOD_NAME);
            log.debug("Sistema recuperado correctamente de BBDD.", METHOD_NAME);
            trDefProcedimiento.setSTMA(trSistema);
          }
        }else if (attr.getName().equalsIgnoreCase("nombre")){
          // Attribute names are matched case-insensitively; any other attributes are only logged.
          trDefProcedimiento.setABREVIATURA(attr.getValue());
        }
      }

      /* Obtenemos el proc de BBDD. */
 TrDefProcedimientoDAO dao = this.obtenerDefProcedimientoDAO(this.conexion);
 cWhere = new ClausulaWhere();
 cWhere.addExpresion(TrDefProcedimiento.CAMPO_ABREVIATURA, OperadorWhere.OP_IGUAL, trDefProcedimiento.getABREVIATURA());
 // Relies on trSistema having been set while reading the "sistema" attribute. When it is still
 // null, the resulting exception ends in the catch below and null is returned.
 cWhere.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());
 TrDefProcedimiento[] trDefProcedimientoBBDD = dao.obtenerDefProcedimiento(null, cWhere, new ClausulaOrderBy());
      // Only the first matching definition is returned, even if the abbreviation and system match
      // several rows.
      if (trDefProcedimientoBBDD != null && trDefProcedimientoBBDD.length > 0) {
        return trDefProcedimientoBBDD[0];
      }else{
        return null;
      }

    }catch(Exception ex){
      ex.printStackTrace();
      return null;
    }
  }



  /**
   * @param pDescargarReutilizables The descargarReutilizables to set.
   */
  public void setDescargarReutilizables(boolean pDescargarReutilizables) {
    descargarReutilizables = pDescargarReutilizables;
  }

  /**
   * @return Returns the descargarReutilizables.
   */
  public boolean isDescargarReutilizables() {
    return descargarReutilizables;
  }
}
