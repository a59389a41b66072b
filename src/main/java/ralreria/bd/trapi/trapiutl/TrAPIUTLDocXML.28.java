package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Set;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAccionBloquePermitido;
import ralreria.bd.trapi.tpo.TrAccionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrAvisoBloquePermitido;
import ralreria.bd.trapi.tpo.TrAvisoDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrCondicionBloquePermitido;
import ralreria.bd.trapi.tpo.TrCondicionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrAccionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionDocumentoPermitidoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Abstract base for the helpers that delete the permitted-document and permitted-block links of a
 * process definition. Subclasses must set conexion before calling any method, since every DAO
 * below is built on it.
 */
abstract class TrAPIUTLDocXML
    implements Serializable, Cloneable
{
    protected Log           log      = new Log(this);

    /**
     * All DAOs created in the methods below share this one connection, so every deletion runs
     * through it.
     */
    protected ConexionRalreria conexion;

    /**
     * Borra las acciones por documentos permitidos de la definición de
     * proceso y guarda en el conjunto las referencias de las acciones.
     * 
     * @param idDefProc
     *            el identificador de la definición de proceso.
     * @param cjtoAcciones
     *            conjunto donde se añaden las referencias de las acciones.
     * @throws TrException
     *             error en el acceso a base de datos.
     */
    protected void borrarAccionesXDocumentosPermitidos(TpoPK idDefProc,
            Set cjtoAcciones) throws TrException
    {
        final String METHOD_NAME = "borrarAccionesXDocumentosPermitidos(TpoPK, Set)";
        log.info("Into.", METHOD_NAME);
        TrAccionDocumentoPermitidoDAO trAccionDocumentoPermitidoDao =
            new TrAccionDocumentoPermitidoDAO(conexion);
        log.debug(
                "Procedemos a borrar la acciones X documentos permitidos",
                METHOD_NAME);
        // Rows are fetched by idDefProc alone. The other filter arguments are null, and the where
        // and order clauses are empty.
        TrAccionDocumentoPermitido[] trAccionDocumentoPermitidoBBDD =
            trAccionDocumentoPermitidoDao.obtenerAccionDocumentoPermitido(
                    null, idDefProc, null, null, new ClausulaWhere(),
                    new ClausulaOrderBy());
        // A null result counts as empty: the body never runs and the set is left unchanged.
        for (int i = 0; trAccionDocumentoPermitidoBBDD != null
                && i < trAccionDocumentoPermitidoBBDD.length; i++)
        {
            TrTipoDocumento trTipoDocumento =
                trAccionDocumentoPermitidoBBDD[i].getTIPODOC();
            // Each link row is identified by its document type, process definition, phase and
            // action. A row whose TIPODOC, FASE or ACCION is null throws NullPointerException
            // here.
            trAccionDocumentoPermitidoDao
                    .eliminarAccionDocumentoPermitido(
                            trTipoDocumento.getREFTIPODOC(), idDefProc,
                            trAccionDocumentoPermitidoBBDD[i].getFASE()
                                    .getREFFASE(),
                            trAccionDocumentoPermitidoBBDD[i].getACCION()
                                    .getREFACCION());
            // The reference is added only after its delete succeeds. If a delete throws, the set
            // holds only the actions of rows already removed. Because this is a Set, an action
            // linked to several documents or phases is recorded once and later deleted once.
            cjtoAcciones.add(trAccionDocumentoPermitidoBBDD[i].getACCION()
                    .getREFACCION().getPkVal());

        }
        log
                .debug(
                        "Desupés de borrar la acciones X documentos permitidos",
                        METHOD_NAME);
    }

    /**
     * Borra los avisos por documentos permitidos de la definición de
     * proceso y guarda en el conjunto las referencias de los avisos.
     * 
     * @param idDefProc
     *            el identificador de la definición de proceso.
     * @param cjtoAvisos
     *            conjunto donde se añaden las referencias de los avisos.
     * @throws TrException
     *             error en el acceso a base de datos.
     */
    protected void borrarAvisosXDocumentosPermitidos(
            TpoPK idDefProc,
            Set cjtoAvisos)
            throws TrException
    {
        final String METHOD_NAME = "borrarAvisosXDocumentosPermitidos(TpoPK, Set)";
        log.info("Into.", METHOD_NAME);
        TrAvisoDocumentoPermitidoDAO trAvisoDocumentoPermitidoDao =
            new TrAvisoDocumentoPermitidoDAO(conexion);
        log.debug(
                "Procedemos a borrar los avisos X documentos permitidos",
                METHOD_NAME);
        TrAvisoDocumentoPermitido[] trAvisoDocumentoPermitidoBBDD =
            trAvisoDocumentoPermitidoDao.obtenerAvisoDocumentoPermitido(null,
                    idDefProc, null, null, new ClausulaWhere(),
                    new ClausulaOrderBy());
        // This follows the same pattern as the actions. A null result is skipped, and each aviso
        // reference is added only after its row is deleted.
        for (int i = 0; trAvisoDocumentoPermitidoBBDD != null
                && i < trAvisoDocumentoPermitidoBBDD.length; i++)
        {
            TrTipoDocumento trTipoDocumento =
                trAvisoDocumentoPermitidoBBDD[i].getTIPODOC();
            trAvisoDocumentoPermitidoDao.eliminarAvisoDocumentoPermitido(
                    trTipoDocumento.getREFTIPODOC(), idDefProc,
                    trAvisoDocumentoPermitidoBBDD[i].getFASE().getREFFASE(),
                    trAvisoDocumentoPermitidoBBDD[i].getAVISO().getREFAVISO());
            cjtoAvisos.add(trAvisoDocumentoPermitidoBBDD[i].getAVISO()
                    .getREFAVISO().getPkVal());

        }
        log
                .debug(
                        "Después de borrar el avisos X documentos permitidos",
                        METHOD_NAME);
    }

    /**
     * Borra las condiciones por documentos permitidos de la definición de
     * proceso y guarda en el conjunto las referencias de las condiciones.
     * 
     * @param idDefProc
     *            el identificador de la definición de proceso.
     * @param cjtoCondiciones
     *            conjunto donde se añaden las referencias de las condiciones.
     * @throws TrException
     *             error en el acceso a base de datos.
     */
    protected void borrarCondicionesXDocumentosPermitidos(TpoPK idDefProc,
            Set cjtoCondiciones) throws TrException
    {
        final String METHOD_NAME = "borrarCondicionesXDocumentosPermitidos(TpoPK, Set)";
        log.info("Into.", METHOD_NAME);
        TrCondicionDocumentoPermitidoDAO trCondicionDocumentoPermitidoDao =
            new TrCondicionDocumentoPermitidoDAO(conexion);
        log.debug("Procedemos a borrar la condiciones_X_documentos permitidos",
                METHOD_NAME);
        TrCondicionDocumentoPermitido[] trCondicionDocumentoPermitidoBBDD =
            trCondicionDocumentoPermitidoDao
                    .obtenerCondicionDocumentoPermitido(null, idDefProc, null,
                            null, new ClausulaWhere(), new ClausulaOrderBy());
        // This follows the same pattern as the actions. A condition shared by several documents or
        // phases enters the set once.
        for (int i = 0; trCondicionDocumentoPermitidoBBDD != null
                && i < trCondicionDocumentoPermitidoBBDD.length; i++)
        {
            TrTipoDocumento trTipoDocumento =
                trCondicionDocumentoPermitidoBBDD[i].getTIPODOC();
            trCondicionDocumentoPermitidoDao.eliminarCondicionDocumentoPermitido(
                    trTipoDocumento.getREFTIPODOC(), idDefProc,
                    trCondicionDocumentoPermitidoBBDD[i].getFASE().getREFFASE(),
                    trCondicionDocumentoPermitidoBBDD[i].getCONDICION()
                            .getREFCONDICION());
            cjtoCondiciones.add(trCondicionDocumentoPermitidoBBDD[i]
                    .getCONDICION().getREFCONDICION().getPkVal());
        }
        log
                .debug(
                        "Después de borrar la condición X documentos permitidos",
                        METHOD_NAME);
    }

    /**
     * Borra las acciones por bloques permitidos de la definición de
     * proceso y guarda en el conjunto las referencias de las acciones.
     * 
     * @param idDefProc
     *            el identificador de la definición de proceso.
     * @param cjtoAcciones
     *            conjunto donde se añaden las referencias de las acciones.
     * @throws TrException
     *             error en el acceso a base de datos.
     */
    protected void borrarAccionesXBloquesPermitidos(
            TpoPK idDefProc, 
            Set cjtoAcciones) 
        throws TrException
    {
        final String METHOD_NAME = "borrarAccionesXBloquesPermitidos(TpoPK, Set)"; //$NON-NLS-1$
        log.info("Into.", METHOD_NAME);
        TrAccionBloquePermitidoDAO trAccionBloquePermitidoDao =
            new TrAccionBloquePermitidoDAO(conexion);
        log.debug("Procedemos a borrar la acciones X bloques permitidos",
                METHOD_NAME);
        // Unlike the document variants, a row here is identified only by the action, the process
        // definition and the permitted block, with no phase.
        TrAccionBloquePermitido[] trAccionBloquePermitidoBBDD =
            trAccionBloquePermitidoDao.obtenerAccionBloquePermitido(null,
                    idDefProc, null, new ClausulaWhere(), new ClausulaOrderBy());
        for (int i = 0; trAccionBloquePermitidoBBDD != null
                && i < trAccionBloquePermitidoBBDD.length; i++)
        {
            TrBloquePermitido trBloquePermitido =
                trAccionBloquePermitidoBBDD[i].getBLOQUEPER();
            trAccionBloquePermitidoDao
                    .eliminarAccionBloquePermitido(
                            trAccionBloquePermitidoBBDD[i].getACCION()
                                    .getREFACCION(), idDefProc,
                            trBloquePermitido.getREFBLOQUEPER());
            // The document and block variants can fill the same set. An action referenced by both
            // then appears once.
            cjtoAcciones.add(trAccionBloquePermitidoBBDD[i]
                    .getACCION().getREFACCION().getPkVal());
        }
    }

    /**
     * Borra los avisos por bloques permitidos de la definición de
     * proceso y guarda en el conjunto las referencias de los avisos.
     * 
     * @param idDefProc
     *            el identificador de la definición de proceso.
     * @param cjtoAvisos
     *            conjunto donde se añaden las referencias de los avisos.
     * @throws TrException
     *             error en el acceso a base de datos.
     */
    protected void borrarAvisosXBloquesPermitidos(
            TpoPK idDefProc,
            Set cjtoAvisos)
            throws TrException
    {
        final String METHOD_NAME = "borrarAvisosXBloquesPermitidos(TpoPK, Set)"; //$NON-NLS-1$
        log.info("Into.", METHOD_NAME);
        TrAvisoBloquePermitidoDAO trAvisoBloquePermitidoDao =
            new TrAvisoBloquePermitidoDAO(conexion);
        log.debug("Procedemos a borrar la avisos X bloques permitidos",
                METHOD_NAME);
        TrAvisoBloquePermitido[] trAvisoBloquePermitidoBBDD =
            trAvisoBloquePermitidoDao.obtenerAvisoBloquePermitido(null,
                    idDefProc, null, new ClausulaWhere(), new ClausulaOrderBy());
        for (int i = 0; trAvisoBloquePermitidoBBDD != null
                && i < trAvisoBloquePermitidoBBDD.length; i++)
        {
            TrBloquePermitido trBloquePermitido =
                trAvisoBloquePermitidoBBDD[i].getBLOQUEPER();
            trAvisoBloquePermitidoDao.eliminarAvisoBloquePermitido(
                    trAvisoBloquePermitidoBBDD[i].getAVISO().getREFAVISO(),
                    idDefProc, trBloquePermitido.getREFBLOQUEPER());
            // The set passed here may be the one also filled by borrarAvisosXDocumentosPermitidos.
            // Duplicate avisos collapse into one entry.
            cjtoAvisos.add(trAvisoBloquePermitidoBBDD[i]
                    .getAVISO().getREFAVISO().getPkVal());
        }
    }

    /**
     * Borra las condiciones por bloques permitidos de la definición de
     * proceso y guarda en el conjunto las referencias de las condiciones.
     * 
     * @param idDefProc
     *            el identificador de la definición de proceso.
     * @param cjtoCondiciones
     *            conjunto donde se añaden las referencias de las condiciones.
     * @throws TrException
     *             error en el acceso a base de datos.
     */
    protected void borrarCondicionesXBloquesPermitidos(
            TpoPK idDefProc,
            Set cjtoCondiciones)
            throws TrException
    {
        final String METHOD_NAME = "borrarCondicionesXBloquesPermitidos(TpoPK, Set)"; //$NON-NLS-1$
        log.info("Into.", METHOD_NAME);
        TrCondicionBloquePermitidoDAO trCondicionBloquePermitidoDao =
            new TrCondicionBloquePermitidoDAO(conexion);
        log.debug(
                "Procedemos a borrar la condición X bloques permitidos",
                METHOD_NAME);
        TrCondicionBloquePermitido[] trCondicionBloquePermitidoBBDD =
            trCondicionBloquePermitidoDao.obtenerCondicionBloquePermitido(null,
                    idDefProc, null, new ClausulaWhere(), new ClausulaOrderBy());
        for (int i = 0; trCondicionBloquePermitidoBBDD != null
                && i < trCondicionBloquePermitidoBBDD.length; i++)
        {
            TrBloquePermitido trBloquePermitido =
                trCondicionBloquePermitidoBBDD[i].getBLOQUEPER();
            trCondicionBloquePermitidoDao.eliminarCondicionBloquePermitido(
                    trCondicionBloquePermitidoBBDD[i].getCONDICION()
                            .getREFCONDICION(), idDefProc,
                    trBloquePermitido.getREFBLOQUEPER());
            cjtoCondiciones.add(trCondicionBloquePermitidoBBDD[i]
                    .getCONDICION().getREFCONDICION().getPkVal());
        }
    }
    
    /**
     * Si el tipo de borrado es "B", borra las acciones, avisos y condiciones
     * cuyas referencias se encuentran en los conjuntos indicados.
     * 
     * @param idDefProc
     *            el identificador de la definición de proceso.
     * @param tipoBorrado
     *            el tipo de borrado.
     * @param cjtoAcciones
     *            referencias de las acciones a borrar.
     * @param cjtoAvisos
     *            referencias de los avisos a borrar.
     * @param cjtoCondiciones
     *            referencias de las condiciones a borrar.
     * @throws TrException
     *             error en el acceso a base de datos.
     */
    protected void borrarCondicionesAcciones(
            TpoPK idDefProc,
            String tipoBorrado,
            Set cjtoAcciones,
            Set cjtoAvisos,
            Set cjtoCondiciones)
            throws TrException
    {
        // The three sets are only read here, never modified. They are filled by the
        // borrar...Permitidos methods above, so call this after them. tipoBorrado must not be
        // null, because equals is called on it. The match against "B" is exact and case sensitive,
        // and any other value deletes nothing.
        final String METHOD_NAME = "borrarCondicionesAcciones(TpoPK, String, Set, Set, Set)"; //$NON-NLS-1$
        log.info("Into.", METHOD_NAME);
        // Solo con el tipo de borrado "B" se borran las acciones, condiciones y avisos.
        if(tipoBorrado.equals("B"))
        {
            log.debug("Procedemos a borrar la tabla TR_CONDICIONES_ACCIONES que contienen: acciones, condiciones y avisos de la tabla", METHOD_NAME);
            TrAvisoDAO trAvisoDao = new TrAvisoDAO(conexion);
            TrCondicionDAO trCondicionDao = new TrCondicionDAO(conexion);
            TrAccionDAO trAccionDao = new TrAccionDAO(conexion);
            // Borramos en primer lugar todas las acciones.
            log.debug("Vamos a borrar todas las acciones : " + cjtoAcciones, METHOD_NAME);
            // Deletion runs in a fixed order: actions, then avisos, then condiciones. An exception
            // in one stage leaves the later stages undone.
            Iterator iteratorAcciones = cjtoAcciones.iterator();
            while(iteratorAcciones.hasNext())
            {
                // Each element of cjtoAcciones must be a BigDecimal, which is wrapped into a key
                // here. Any other type throws ClassCastException partway through, and the actions
                // already deleted stay deleted.
                TpoPK tpoPk = new TpoPK((BigDecimal)iteratorAcciones.next());
                trAccionDao.eliminarAccion(tpoPk);
            }
            // Despues los avisos
            log.debug("Vamos a borrar todos los avisos." + cjtoAvisos, METHOD_NAME);
            Iterator iteratorAvisos = cjtoAvisos.iterator();
            while(iteratorAvisos.hasNext())
            {
                // Unlike the actions, each element of cjtoAvisos must already be a TpoPK. A
                // BigDecimal element throws ClassCastException at this cast.
                TpoPK tpoPk = (TpoPK) iteratorAvisos.next();
                trAvisoDao.eliminarAviso(tpoPk);
            }
            // Por ultimo las condiciones
            log.debug("Vamos a borrar todas las condiciones." + cjtoCondiciones, METHOD_NAME);
            Iterator iteratorCondiciones = cjtoCondiciones.iterator();
            while(iteratorCondiciones.hasNext())
            {
                // The same rule as for the avisos applies: each element must be a TpoPK.
                TpoPK tpoPk = (TpoPK) iteratorCondiciones.next();
                trCondicionDao.eliminarCondicion(tpoPk);
            }
        }
        // This is logged for every tipoBorrado, including calls that deleted nothing.
        log.debug("Fin borrar condiciones,acciones y avisos.", METHOD_NAME);
    }

}
