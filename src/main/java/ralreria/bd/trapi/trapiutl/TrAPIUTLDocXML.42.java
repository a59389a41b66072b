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
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrNormativa;
import ralreria.bd.trapi.tpo.TrNormativaDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrNormativaDefProcedimientoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Clase que se encarga de recoger los tags de un doc xml del catalogo,
 * tratarlos y almacenarlos en BBDD.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{
    //
    // ATRIBUTOS
    //
    
    /** Objeto de log */
    protected Log log=new Log(this);
    
    /** Conexion con la BBDD */
    protected ConexionRalreria conexion;
    

    //
    // Metodos
    //
    
    /**
     * Procesa todo el tag "ficha_procedimiento".
     */
    protected void processTagFichaProcedimiento(List listTags,
                                                ArrayList listIdXmlTipoIndicacion,
                                                ArrayList trTipoIndicacionList,
                                                TpoPK idDefProcR)
                throws TrException
    {
        String METHOD_NAME="processTagFichaProcedimiento(List, ArrayList, ArrayList, TpoPK)";
        log.info("Into.",METHOD_NAME);
        //COLECCIONES
        Element element=null;
        ListIterator iterator=null;
        //VARIABLES
        Object object=null;
        
        //Chequeos
        if(listTags==null || listTags.isEmpty())
        {
            // An empty list only logs a warning. The loop then runs zero times, so nothing is
            // stored.
            log.warn("No existen nodos de ficha procedimiento.",METHOD_NAME);
        }
        // Cada tag hijo debe ser un INDICACION_FICHA
        for(iterator=listTags.listIterator(); iterator.hasNext(); )
        {
            object=iterator.next();
            // Entries that are not Elements are logged as incorrect and skipped. Processing
            // continues with the next entry.
            if(object instanceof Element)
            {
                element=(Element)object;
                logSubTag("FICHA_PROCEDIMIENTO",element,METHOD_NAME);
                //INDICACION_FICHA
                if(element.getName().equalsIgnoreCase("INDICACION_FICHA"))
                {
                    processTagIndicacionFicha(element,listIdXmlTipoIndicacion,
                                              trTipoIndicacionList,idDefProcR);
                }
                else logIncorrectTag("INDICACION_FICHA",element,METHOD_NAME);
            }
            else logIncorrectTag("FICHA_PROCEDIMIENTO",object,METHOD_NAME);
        }
    }
    
    /**
     * Procesa todo el tag "normativas_def_procedimiento".
     */
    protected void processTagNormativasDefProc(List listTags,
                                               TpoPK idDefProcR,
                                               ArrayList listIdXmlNormativa,
                                               ArrayList trNormativaList)
                throws TrException
    {
        String METHOD_NAME="processTagNormativasDefProc(List, TpoPK, ArrayList, ArrayList)";
        log.info("Into.",METHOD_NAME);
        //COLECCION
        Element element=null;
        ListIterator iterator=null;
        Attribute attr=null;
        List listAttr=null;
        ListIterator iterator2=null;
        //DAO
        TrNormativaDefProcedimientoDAO trNormativaDefProcedimientoDao=new TrNormativaDefProcedimientoDAO(conexion);
        //TPO
        TrNormativa trNormativa=null;
        TrNormativaDefProcedimiento trNormativaDefProcedimiento=null;
        //VARIABLES
        Object object=null;
        //ARRAY
        TrNormativaDefProcedimiento trNormativaDefProcedimientoBBDD[]=null;
        
        // Chequeos
        if(listTags==null || listTags.size()==0)
        {
            log.warn("La lista de normativas es vacia.",METHOD_NAME);
        }
        // Procesamos la info de cada tag_hijo de normativa; solo se tratan los NORMATIVA_ID.
        for(iterator=listTags.listIterator(); iterator.hasNext(); )
        {
            object=iterator.next();
            if(object instanceof Element)
            {
                element=(Element)object;
                logSubTag("NORMATIVAS",element,METHOD_NAME);
                // Children other than NORMATIVA_ID are logged as incorrect and do not stop the
                // loop.
                if(element.getName().equalsIgnoreCase("NORMATIVA_ID"))
                {
                    // Elementos de los subnodos
                    listAttr=element.getAttributes();
                    // Only the "id" attribute is used. Any other attribute is logged and ignored.
                    for(iterator2=listAttr.listIterator(); iterator2.hasNext(); )
                    {
                        attr=(Attribute)iterator2.next();
                        logAttr(attr,METHOD_NAME);
                        // ATRIBUTO
                        if(attr.getName().equalsIgnoreCase("id"))
                        {
                            // An id that resolves to no normativa aborts the whole tag with a
                            // TrException, so later NORMATIVA_ID entries are not processed.
                            trNormativa=(TrNormativa)searchInList(attr,element,listIdXmlNormativa,trNormativaList);
                            if(trNormativa==null)
                            {
                                throw new TrException("El ID de la normativa no se ha encontrado en el XML.");
                            }
                            log.debug("Despu\u00e9s de buscar el \u00edndice de la normativa en la lista de tipos de normativas procesadas.",METHOD_NAME);
                        }
                    }
                    // Creacion normativa_x_def_procedimiento
                    trNormativaDefProcedimiento=new TrNormativaDefProcedimiento();
                    trNormativaDefProcedimiento.setNORMATIVA(trNormativa);
                    trNormativaDefProcedimiento.setREFDEFPROC(idDefProcR);
                    // Looks up an existing link between this procedure definition and the
                    // normativa, so repeated loads of the same XML do not insert it twice. Only an
                    // empty or null result leads to an insert.
                    trNormativaDefProcedimientoBBDD=trNormativaDefProcedimientoDao.obtenerNormativaProcedimiento(
                                                    idDefProcR,trNormativa.getREFNORMATIVA(),
                                                    new ClausulaWhere(),new ClausulaOrderBy());
                    // Si no existe relacion entre esta normativa y este procedimiento en la BBDD la
                    // insertamos.
                    if(trNormativaDefProcedimientoBBDD==null || trNormativaDefProcedimientoBBDD.length==0)
                    {
                        log.debug("La normativa_x_def procedimiento no existe en BBDD.",METHOD_NAME);
                        trNormativaDefProcedimientoDao.insertarNormativaDefProcedimiento(trNormativaDefProcedimiento,new TpoPK(),new TpoPK());
                        log.debug("Normativa_x_def_procedimiento insertada en BBDD correctamente.",METHOD_NAME);
                    }
                    else log.error(new StringBuffer("La normativa_x_def_procedimiento no se ha encontrado en BBDD : ").append(trNormativa).toString());
                    log.debug("Ok.",METHOD_NAME);
                }
                else logIncorrectTag("NORMATIVAS",element,METHOD_NAME);
            }
            else logIncorrectTag("NORMATIVAS",object,METHOD_NAME);
        }
    }

}
