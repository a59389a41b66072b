package ralreria.bd.trapi.trapiutl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorLogico;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrAccion;
import ralreria.bd.trapi.tpo.TrAccionBloquePermitido;
import ralreria.bd.trapi.tpo.TrAccionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrAccionTransicion;
import ralreria.bd.trapi.tpo.TrAmbitoLey;
import ralreria.bd.trapi.tpo.TrAviso;
import ralreria.bd.trapi.tpo.TrAvisoBloquePermitido;
import ralreria.bd.trapi.tpo.TrAvisoDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrAvisoTransicion;
import ralreria.bd.trapi.tpo.TrBloque;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitidoDefProc;
import ralreria.bd.trapi.tpo.TrBloquePermitidoPerfil;
import ralreria.bd.trapi.tpo.TrCaducidad;
import ralreria.bd.trapi.tpo.TrCaducidadExp;
import ralreria.bd.trapi.tpo.TrCambioEvolExp;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.tpo.TrCondicion;
import ralreria.bd.trapi.tpo.TrCondicionBloquePermitido;
import ralreria.bd.trapi.tpo.TrCondicionDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrCondicionTransicion;
import ralreria.bd.trapi.tpo.TrConstanteGn;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrDefProcedimientoGr;
import ralreria.bd.trapi.tpo.TrDocumentoDelegado;
import ralreria.bd.trapi.tpo.TrDocumentoPermitido;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoDefProc;
import ralreria.bd.trapi.tpo.TrDocumentoPermitidoPerfil;
import ralreria.bd.trapi.tpo.TrExpediente;
import ralreria.bd.trapi.tpo.TrExpedienteFase;
import ralreria.bd.trapi.tpo.TrExtremoTransicionGr;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrFirmaTipoDocumento;
import ralreria.bd.trapi.tpo.TrIndicacionFicha;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.tpo.TrInteresadoDocumento;
import ralreria.bd.trapi.tpo.TrInteresadoExpediente;
import ralreria.bd.trapi.tpo.TrLimiteCaducidad;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrMetafaseGr;
import ralreria.bd.trapi.tpo.TrModificacionCadExp;
import ralreria.bd.trapi.tpo.TrNodoTransicionGr;
import ralreria.bd.trapi.tpo.TrNormativa;
import ralreria.bd.trapi.tpo.TrNormativaDefProcedimiento;
import ralreria.bd.trapi.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrParametro;
import ralreria.bd.trapi.tpo.TrParametroBloque;
import ralreria.bd.trapi.tpo.TrParametroVariable;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.TrPerfilUsuario;
import ralreria.bd.trapi.tpo.TrPlantilla;
import ralreria.bd.trapi.tpo.TrPlantillaProcedimiento;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.bd.trapi.tpo.TrRelacion;
import ralreria.bd.trapi.tpo.TrRelacionExpediente;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTareaDocumentoExp;
import ralreria.bd.trapi.tpo.TrTareaExpediente;
import ralreria.bd.trapi.tpo.TrTipoActo;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoIndicacion;
import ralreria.bd.trapi.tpo.TrTipoNormativa;
import ralreria.bd.trapi.tpo.TrTipoOrganismo;
import ralreria.bd.trapi.tpo.TrTipoParrafo;
import ralreria.bd.trapi.tpo.TrTipoPublicacion;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicionGr;
import ralreria.bd.trapi.tpo.TrTransicionPerfil;
import ralreria.bd.trapi.tpo.TrUsuario;
import ralreria.bd.trapi.tpo.TrUsuarioAsignado;
import ralreria.bd.trapi.tpo.TrVariable;
import ralreria.bd.trapi.tpo.TrVariableTipoDocumento;
import ralreria.bd.trapi.tpo.TrVersionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrAccionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAccionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrAmbitoLeyDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrAvisoTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrCaducidadDAO;
import ralreria.bd.trapi.tpo.dao.TrCaducidadExpDAO;
import ralreria.bd.trapi.tpo.dao.TrCambioEvolExpDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrComponenteDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionBloquePermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrCondicionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrConstanteGnDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoGrDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoDelegadoDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrDocumentoPermitidoPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrExpedienteFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrExtremoTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrFirmaTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrIndicacionFichaDAO;
import ralreria.bd.trapi.tpo.dao.TrInteresadoDAO;
import ralreria.bd.trapi.tpo.dao.TrInteresadoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrInteresadoExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrLimiteCaducidadDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseGrDAO;
import ralreria.bd.trapi.tpo.dao.TrModificacionCadExpDAO;
import ralreria.bd.trapi.tpo.dao.TrNodoTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrNormativaDAO;
import ralreria.bd.trapi.tpo.dao.TrNormativaDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrOrganismoDAO;
import ralreria.bd.trapi.tpo.dao.TrParametroBloqueDAO;
import ralreria.bd.trapi.tpo.dao.TrParametroDAO;
import ralreria.bd.trapi.tpo.dao.TrParametroVariableDAO;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrPerfilUsuarioDAO;
import ralreria.bd.trapi.tpo.dao.TrPlantillaDAO;
import ralreria.bd.trapi.tpo.dao.TrPlantillaProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrRazonInteresDAO;
import ralreria.bd.trapi.tpo.dao.TrRelacionDAO;
import ralreria.bd.trapi.tpo.dao.TrRelacionExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrSistemaDAO;
import ralreria.bd.trapi.tpo.dao.TrTareaDocumentoExpDAO;
import ralreria.bd.trapi.tpo.dao.TrTareaExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoActoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoIndicacionDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoNormativaDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoOrganismoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoParrafoDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoPublicacionDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionGrDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrUsuarioAsignadoDAO;
import ralreria.bd.trapi.tpo.dao.TrUsuarioDAO;
import ralreria.bd.trapi.tpo.dao.TrVariableDAO;
import ralreria.bd.trapi.tpo.dao.TrVariableTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrVersionDefProcedimientoDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.TrUtil;

/**
 * Base for building and reading XML about files ("expedientes"). It keeps one in-memory JDOM
 * document in doc, which the import methods and cargarExpedienteBBDD replace and the export
 * methods write out.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{
    static final String TRAZA_ENTRADA_METODO = "Entrando en el método...";
    static final String TRAZA_SALIDA_METODO = "Saliendo del método...";
    static final String ERROR_ATRIBUTO_OBLIGATORIO_NULO = " es un atributo obligatorio y viene a nulo";
    static final String ERROR_ETIQUETA_OBLIGATORIA_NULA = " es una etiqueta obligatoria y viene a nulo o vacio";

    private boolean descargarReutilizables = true;
    /** DDP reutilizados cuya descarga está en curso, para no recorrer de nuevo un ciclo de reutilización. */
    private Set ddpReutEnCurso = new HashSet();
    /**
     * Referencia a la librería de log
     */
    protected Log log = new Log(this);

    /**
     * Propiedad interna
     */
    protected ConexionRalreria conexion;

    /**
     * Propiedad interna
     */
    protected TrAPIUTLBiblioteca biblioteca;

    /**
     * Propiedad interna
     */
    protected boolean update = false;

    /**
     * Elementos en formato <PROCEDIMIENTO> coleccionados.
     */
    protected ArrayList trProcedureList = new ArrayList();

    /**
     * Idenificadores de los ids generados por el xml.
     */
    protected ArrayList listIdXmlProcedure = new ArrayList();

    /**
     * Sistema por defecto
     */
    protected TrSistema trSistema = null;
    /**
     * Identificador del sistema.
     */
    protected TpoPK idSistemaDefecto = null;

    /**
     * Versión de la especificación XML utilizada
     */
    protected String xmlVersion = "0.0.0";

    /**
     * Documento currente
     */
    protected Document doc;

    /**
     * Máscara de formateo de fechas
     */
    protected SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Propiedad interna
     */
    protected TrAPIUTLIO flujos = new TrAPIUTLIO();

    /**
     * Devuelve la lista de nuevos procedimientos generados en <PROCEDIMIENTO ....>
     * @return ArrayList con los elementos de la lista
     */
    public ArrayList getListaProcedimientos()
    {
        // Returns the internal list itself, not a copy, so anything the caller adds or removes
        // changes this object's state.
        return trProcedureList;
    }

	/**
	 * Establece la conexion
	 *
	 * @param conexion objeto de conexion a la base de datos
	 */
	public void setConexion(ConexionRalreria conexion)
	{
		this.conexion = conexion;
		// biblioteca is never created in this class, so it must be assigned before this call.
		// Otherwise the delegation throws a NullPointerException after conexion has already been
		// set.
		biblioteca.setConexion(conexion);
	}

	/**
	 * Comprueba si hay conexion
	 *
	 * @return TRUE => Hay conexion; FALSE => No hay conexion
	 */
	public final boolean hayConexion()
	{
		final String METHOD_NAME = "hayConexion()";
		boolean hay = false;
		try
		{
			if(log.isInfoEnabled())
				log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(),METHOD_NAME);
			// With no connection assigned the answer is false without asking the database. Any
			// exception is logged and also reported as false.
			if(this.conexion == null)
				return false;
			hay = conexion.hayConexion();
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage());
		}
		return hay;
	}

    public void setFlujos(TrAPIUTLIO flujos)
    {
        // A null argument is replaced by a fresh instance, so flujos is never null after this
        // call.
        if(flujos != null)
        {
            this.flujos = flujos;
        }
        else
        {
            this.flujos = new TrAPIUTLIO();
        }
    }

    /**
     * Devuelve la descripcion asignada al codigo de error pasado como parametro
     * @param numError Codigo de error
     */
    public String gestionError(long numError)
    {
        final String METODO = "gestionError(TpoPK, TpoString)";
        log.info(TRAZA_ENTRADA_METODO,METODO);

        String error = null;
        // Any failure, including a missing connection or biblioteca, is turned into a fixed
        // message, so callers always get text back and never an exception.
        try
        {
            error = biblioteca.obtenerError(new TpoPK(numError));
        }
        catch(Exception e)
        {
        	error = "No existe conexión o se ha producido un error de Base de Datos";
            log.error(e);
            log.info(TRAZA_SALIDA_METODO,METODO);
        }

        return error;
    }

    /**
     * Da formato de fecha (dd/MM/yyyy HH:mm:ss) al objeto recibido.
     *
     * @param fecha objeto cuya fecha se desea formatear
     */
    public String formatearFecha(Object fecha)
    {
        // La fecha puede llegar a nulo y no da error
        return (fecha != null ? formatoFecha.format(fecha) : null);
    }

    /**
     * Exporta el xml en memoria al flujo.
     *
     * @param os flujo de salida
     */
    public void exportarXML(OutputStream os) throws Exception
    {
        // Output is pretty-printed and declares ISO-8859-15. doc must first be loaded by an import
        // or by cargarExpedienteBBDD.
        XMLOutputter formato = new XMLOutputter(Format.getPrettyFormat().setEncoding("ISO-8859-15"));
        formato.output(doc,os);
    }

    /**
     * Exporta el xml en memoria a una estructura texto.
     *
     * @return documento XML como texto
     */
    public String exportarXMLTexto() throws Exception
    {
        // outputString returns characters. The encoding only changes the declaration written at
        // the top of the text.
        XMLOutputter formato = new XMLOutputter(Format.getPrettyFormat().setEncoding("ISO-8859-15"));
        return formato.outputString(doc);
    }

    /**
     * Importa el xml del flujo de entrada a memoria.
     *
     * @param is flujo de entrada
     */
    public void importarXML(InputStream is) throws Exception
    {
        // Parsing is non-validating, and both external entity features are turned off before
        // build. The new document replaces any previous one.
        SAXBuilder builder = new SAXBuilder(false);
        // Sin resolución de entidades externas
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        doc = builder.build(is);
    }

    /**
     * Importa el xml de un fichero del sistema de ficheros a memoria.
     *
     * @param ficheroXML fichero XML de entrada
     */
    public void importarXML(File ficheroXML) throws Exception
    {
        // Same parser setup as the stream version. Only the source differs.
        SAXBuilder builder = new SAXBuilder(false);
        // Sin resolución de entidades externas
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        doc = builder.build(ficheroXML);
    }

    /**
     * Carga de la base de datos el expediente especificado, con todos los datos
     * de sus elementos.
     *
     * @param idExpediente identificador del expediente
     */
    public void cargarExpedienteBBDD(TpoPK idExpediente, TpoString error) throws Exception
    {
    	final String METODO = "cargarExpedienteBBDD(TpoPK, TpoString)";
        log.info(TRAZA_ENTRADA_METODO,METODO);

        // doc is only replaced once the root and all of its child sections have been built. If
        // either step throws, the previous document is kept.
        Element elementoRaiz = obtenerAtributosExpediente(idExpediente);
        obtenerElementosExpediente(elementoRaiz,idExpediente);

        doc = new Document();
        doc.setRootElement(elementoRaiz);

        log.info(TRAZA_SALIDA_METODO,METODO);
    }

    /**
     * Subclasses can override this to supply another DAO for the same connection.
     */
    protected TrExpedienteDAO obtenerExpedienteDAO(ConexionRalreria conexion)
    {
    	return new TrExpedienteDAO(conexion);
    }

    protected Element obtenerAtributosExpediente(TpoPK idExpediente)
    throws Exception
    {
		final String METODO = "obtenerAtributosExpediente(TpoPK)";
        log.info(TRAZA_ENTRADA_METODO,METODO);

        ClausulaOrderBy orderby = new ClausulaOrderBy();
        ClausulaWhere where = new ClausulaWhere();

        TrExpedienteDAO dao = obtenerExpedienteDAO(conexion);
        TrExpediente[] expedientes = dao.obtenerExpediente(idExpediente,where,orderby);

        Element eExpediente = null;

        // Obtenemos los cambios de evolución del expediente
        ClausulaWhere cambioWhere = new ClausulaWhere();
        cambioWhere.addExpresion(TrCambioEvolExp.CAMPO_REFEXPEDIENTE,OperadorWhere.OP_IGUAL,idExpediente.toString());
        TrCambioEvolExpDAO cambioDao = new TrCambioEvolExpDAO(conexion);
        TrCambioEvolExp[] cambios = cambioDao.obtenerCambioEvolExp(null,cambioWhere,orderby);

        // The file must exist and have at least one evolution change, because the procedure
        // definition comes from the first change. If either list is empty, TrException is raised.
        if(expedientes != null && expedientes.length > 0 && cambios != null && cambios.length > 0)
        {
            TrExpediente expediente = expedientes[0];

            eExpediente = new Element("EXPEDIENTE");

            // Atributos obligatorios
            addAtributoXMLObligatorio(eExpediente, "id", expediente.getREFEXP());
            addAtributoXMLObligatorio(eExpediente, "numero", expediente.getNUMEXP());
            addAtributoXMLObligatorio(eExpediente, "titulo", expediente.getTITULOEXP());
            // Organism names may be null when the reference is missing or not found. Such values
            // go through the optional-attribute method.
            addAtributoXML(eExpediente, "organo", obtenerNombreOrganismo(expediente.getREFORGANISMO()));
            addAtributoXML(eExpediente, "organo_envia", obtenerNombreOrganismo(expediente.getREFORGENVIA()));

            // Def_procedimiento
            // Para obtener el sistema asociado
            TrDefProcedimientoDAO procDao = obtenerDefProcedimientoDAO(conexion);
            // orderby is empty, so "first change" is whichever row the query returns first. Both
            // lookups assume at least one row and fail with an index error otherwise.
            TrDefProcedimiento defProc = procDao.obtenerDefProcedimiento(cambios[0].getDEFPROC().getREFDEFPROC(),where,orderby)[0];
            TrSistemaDAO sisDao = new TrSistemaDAO(conexion);
            TrSistema sistema = sisDao.obtenerSistema(defProc.getSTMA().getREFSTMA(),where,orderby)[0];

            addAtributoXML(eExpediente, "sistema", sistema.getCODSTMA());
            addAtributoXML(eExpediente, "motor_tramita", biblioteca.obtenerMotorTramita());
            addAtributoXML(eExpediente, "def_procedimiento_id", defProc.getREFDEFPROC());
            addAtributoXML(eExpediente, "def_procedimiento", defProc.getDESCRIPCION());

            addAtributoXMLObligatorio(eExpediente, "observaciones", expediente.getOBSERVACIONES());
            addAtributoXMLObligatorio(eExpediente, "componente_archv", obtenerNombreComponente(expediente.getREFCOMPONENTE()));
            // A null archive date is formatted as null rather than raising an error here.
            addAtributoXMLObligatorio(eExpediente, "fecha_archivo", formatearFecha(expediente.getFECHAARCHIVO()));
            addAtributoXML(eExpediente, "url_wanda", expediente.getURLWANDA());
            log.info(TRAZA_SALIDA_METODO,METODO);
        }
        else
        {
        	throw new TrException(new StringBuffer("No existe el expediente con identificador ").append(idExpediente.getPkVal()).toString());
        }

        return eExpediente;
    }

    protected String obtenerNombreOrganismo(TpoPK idOrganismo)
    throws Exception
    {
        final String METODO = "obtenerOrganismo(TpoPK)";
        log.info(TRAZA_ENTRADA_METODO,METODO);
        // A missing reference or key value returns null without querying.
        if(idOrganismo == null || idOrganismo.getPkVal() == null) return null;

        String sOrganismo = null;
        TrOrganismoDAO orgDao = new TrOrganismoDAO(conexion);
        TrOrganismo[] organismos = orgDao.obtenerOrganismo(idOrganismo,new ClausulaWhere(),new ClausulaOrderBy());

        // No match also yields null. With several matches the first one is used.
        if(organismos != null && organismos.length > 0)
        {
            sOrganismo = organismos[0].getNOMBRE();
        }

        log.info(TRAZA_SALIDA_METODO,METODO);
        return sOrganismo;
    }

    protected String obtenerNombreComponente(TpoPK idComponente)
    throws Exception
    {
        final String METODO = "obtenerNombreComponente(TpoPK)";
        log.info(TRAZA_ENTRADA_METODO,METODO);
        // Same rule as for organisms: a missing reference returns null, no match returns null, and
        // otherwise the first row wins.
        if(idComponente == null || idComponente.getPkVal() == null) return null;

        String sComponente = null;
        TrComponenteDAO comDao = new TrComponenteDAO(conexion);
        TrComponente[] componentes = comDao.obtenerComponente(idComponente,new ClausulaWhere(),new ClausulaOrderBy());

        if(componentes != null && componentes.length > 0)
        {
            sComponente = componentes[0].getNOMBRE();
        }

        log.info(TRAZA_SALIDA_METODO,METODO);
        return sComponente;
    }

    protected void obtenerElementosExpediente(Element elementoRaiz, TpoPK idExpediente)
    throws Exception
    {
        final String METODO = "obtenerElementosExpediente(TpoPK, TpoString)";
        log.info(TRAZA_ENTRADA_METODO,METODO);

        // The call order fixes the order of sections under EXPEDIENTE. A section builder may
        // return null when it has no rows, as the interested-party one does.
        addElementoConHijosXML(elementoRaiz,obtenerInteresadosExpBBDD(idExpediente));
        addElementoConHijosXML(elementoRaiz,obtenerFasesExpBBDD(idExpediente));
        addElementoConHijosXML(elementoRaiz,obtenerTareasExpBBDD(idExpediente));
        addElementoConHijosXML(elementoRaiz,obtenerCaducidadesExpBBDD(idExpediente));
        addElementoConHijosXML(elementoRaiz,obtenerUsuariosExpBBDD(idExpediente));
        addElementoConHijosXML(elementoRaiz,obtenerRelacionesExpBBDD(idExpediente));

        log.info(TRAZA_SALIDA_METODO,METODO);
    }

    /**
     * Subclasses can override this to supply another DAO.
     */
    protected TrInteresadoDAO obtenerInteresadoDAO(ConexionRalreria conexion)
    {
        return new TrInteresadoDAO(conexion);
    }

    protected Element obtenerInteresadosExpBBDD(TpoPK idExpediente)
    throws Exception
    {
        final String METODO = "obtenerInteresadosExpBBDD(TpoPK)";
        log.info(TRAZA_ENTRADA_METODO,METODO);

        ClausulaWhere where = new ClausulaWhere();
        TrInteresadoExpedienteDAO dao = new TrInteresadoExpedienteDAO(conexion);
        TrInteresadoExpediente[] datos = dao.obtenerInteresadoExpediente(idExpediente,null,null,where,new ClausulaOrderBy());

        Element eDatos = null;

        // With no rows the method returns null, not an empty INTERESADOS element.
        if(datos != null && datos.length != 0)
        {
            eDatos = new Element("INTERESADOS");

            TrInteresadoDAO intDao = obtenerInteresadoDAO(conexion);
            TrRazonInteresDAO razDao = new TrRazonInteresDAO(conexion);

            for(int i=0; i<datos.length; i++)
            {
            	TrInteresadoExpediente dato = datos[i];

            	// Each interested party and each reason is expected to exist. An empty result
            	// fails at index 0.
            	TrInteresado[] interesados = intDao.obtenerInteresado(dato.getINTERESADO().getREFINTERESADO(),new ClausulaWhere(),new ClausulaOrderBy());
            	TrInteresado interesado = interesados[0];
            	TrRazonInteres[] razones = razDao.obtenerRazonInteres(dato.getRAZONINT().getREFRAZONINT(),new ClausulaWhere(),new ClausulaOrderBy());
            	TrRazonInteres razon = razones[0];

	            Element eDato = new Element("INTERESADO");

                // Atributos obligatorios
	            addAtributoXMLObligatorio(eDato, "nif_cif", interesado.getNUMIDENT());
	            // The first name and both surnames are joined with single spaces. A null part is
	            // appended as empty text, so this value is never null. For example, "Ana",
	            // "Ruiz", null gives "Ana Ruiz ".
	            addAtributoXMLObligatorio(eDato, "nombre", new StringBuffer(TrUtil.comprobarNulo(interesado.getNOMBRE(), "")).append(" ").append(TrUtil.comprobarNulo(interesado.getAPELLIDO1(), "")).append(" ").append(TrUtil.comprobarNulo(interesado.getAPELLIDO2(), "")).toString());
	            addAtributoXMLObligatorio(eDato, "razon_interes", razon.getABREVIATURA());
	            addAtributoXMLObligatorio(eDato, "relacion_exp", razon.getDESCRIPCION());

	            addAtributoXML(eDato, "anagrama_fiscal", interesado.getANAGRAMAFISCAL());
	            addAtributoXML(eDato, "comentarios", interesado.getCOMENTARIOS());
	            addAtributoXML(eDato, "observaciones", dato.getOBSERVACIONES());

	            eDatos.addContent(eDato);
            }
        }
        log.info(TRAZA_SALIDA_METODO,METODO);

        return eDatos;
    }

    protected Element obtenerInteresadosDocBBDD(TpoPK idExpediente, TpoPK idDocExp)
    throws Exception
    {
        final String METODO = "obtenerInteresadosDocBBDD(TpoPK)";
        log.info(TRAZA_ENTRADA_METODO,METODO);

        ClausulaWhere where = new ClausulaWhere();
        TrInteresadoDocumentoDAO dao = new TrInteresadoDocumentoDAO(conexion);
        // The rows come from the document link for the given file and document. Unlike the file
        // version, the interested party is reached through the link's INTERESADOEXP.
        TrInteresadoDocumento[] datos = dao.obtenerInteresadoDocumento(idDocExp,idExpediente,null,null,null,where,new ClausulaOrderBy());

        Element eDatos = null;

        // With no rows the method returns null, not an empty element.
        if(datos != null && datos.length != 0)
        {
            eDatos = new Element("INTERESADOS");

            TrInteresadoDAO intDao = obtenerInteresadoDAO(conexion);
            TrRazonInteresDAO razDao = new TrRazonInteresDAO(conexion);

            for(int i=0; i<datos.length; i++)
            {
            	TrInteresadoDocumento dato = datos[i];

            	TrInteresado[] interesados = intDao.obtenerInteresado(dato.getINTERESADOEXP().getINTERESADO().getREFINTERESADO(),new ClausulaWhere(),new ClausulaOrderBy());
            	TrInteresado interesado = interesados[0];
            	TrRazonInteres[] razones = razDao.obtenerRazonInteres(dato.getRAZONINT().getREFRAZONINT(),new ClausulaWhere(),new ClausulaOrderBy());
            	TrRazonInteres razon = razones[0];

	            Element eDato = new Element("INTERESADO");

                // Atributos obligatorios
	            addAtributoXMLObligatorio(eDato, "nif_cif", interesado.getNUMIDENT());
	            // Only the first name is used here, unlike the file-level list, which appends both
	            // surnames.
	            addAtributoXMLObligatorio(eDato, "nombre", interesado.getNOMBRE());
	            addAtributoXMLObligatorio(eDato, "razon_interes", razon.getABREVIATURA());
	            addAtributoXMLObligatorio(eDato, "relacion_exp", razon.getDESCRIPCION());

	            addAtributoXML(eDato, "anagrama_fiscal", interesado.getANAGRAMAFISCAL());
	            addAtributoXML(eDato, "comentarios", interesado.getCOMENTARIOS());
	            addAtributoXML(eDato, "observaciones", dato.getOBSERVACIONES());

	            eDatos.addContent(eDato);
            }
        }
        log.info(TRAZA_SALIDA_METODO,METODO);

        return eDatos;
    }

    // ************************************************************************
    // MÉTODOS PROTEGIDOS
    // ************************************************************************

    /**
     * Obtiene el nodo EVOLUCION desde la base de datos, que contiene la información de las fases del expediente
     *
     * @param idExpediente Identificador del expediente a generar.
     * @return Elemento XML que representa el nodo EVOLUCION.
     * @throws Exception Si existe algún problema.
     */
    protected Element obtenerFasesExpBBDD(TpoPK idExpediente) throws Exception {
        // Builds one FASE_EXP per phase row of the expediente. Each row needs its phase,
        // metaphase, transition, user and procedure definition to exist, or the build fails.
        final String METODO="obtenerFasesExpBBDD(TpoPK)";
        log.info("Entrando en el método...",METODO);
        Element eEvolucion = null;

        ClausulaOrderBy orderBy;
        TrExpedienteFase[] aEvolucion;
        int i;

        TrExpedienteFase faseExpediente = null;
        TrTransicion[] transicionQueLleva = null;
        TrTransicion transicion = null;
        TrTransicion transicionPadre = null;

        TrExpedienteFaseDAO expFaseDAO = null;
        ClausulaWhere whereExpFase = null;

        // DAOs necesarios para obtener la demás información
        TrFaseDAO faseDao = null;
        TrMetafaseDAO metafaseDao = null;
        TrTransicionDAO tranDao = null;

        Element eFaseExpediente;
        TrFase fase;
        TrMetafase metafase;


        tranDao = new TrTransicionDAO(conexion);
        metafaseDao = new TrMetafaseDAO(conexion);

        faseDao = new TrFaseDAO(conexion);

        expFaseDAO = new TrExpedienteFaseDAO(conexion);
        whereExpFase = new ClausulaWhere();
        // idExpediente must not be null. Its toString() is the filter value, so a null key throws
        // before any query runs.
        whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXP, OperadorWhere.OP_IGUAL, idExpediente.toString());

        // Entry date orders the phases chronologically, and the phase row key breaks ties between
        // phases entered at the same date.
        orderBy = new ClausulaOrderBy();
        orderBy.addExpresion(TrExpedienteFase.CAMPO_FECHAENTRADA, OperadorOrderBy.ASCENDENTE);
        orderBy.addExpresion(TrExpedienteFase.CAMPO_REFEXPXFAS, OperadorOrderBy.ASCENDENTE);

        aEvolucion = expFaseDAO.obtenerExpedientesFase(whereExpFase, orderBy);
        // Null from the DAO gives a null result, but an empty array still gives an empty EVOLUCION
        // element. This differs from the other two builders, which return null on empty.
        if (aEvolucion != null) {
            eEvolucion = new Element("EVOLUCION");
            for (i = 0; i < aEvolucion.length; i++) {

                faseExpediente = aEvolucion[i];

                // Crea el nuevo elemento
                eFaseExpediente = new Element("FASE_EXP");

                // id
                addAtributoXMLObligatorio(eFaseExpediente, "id", faseExpediente.getREFEXPXFAS());

                // Indexing [0] requires the lookup to return at least one row. An empty array
                // throws and abandons the whole EVOLUCION build.
                fase = faseDao.obtenerFase(faseExpediente.getFASE().getREFFASE(), null, null)[0];

                // fase_id
                addAtributoXMLObligatorio(eFaseExpediente, "fase_id", fase.getREFFASE());

                // fase, denominación
                addAtributoXMLObligatorio(eFaseExpediente, "fase", fase.getNOMBRE());
                addAtributoXMLObligatorio(eFaseExpediente, "denominacion", fase.getDESCRIPCION());

                // metafase
                metafase = metafaseDao.obtenerMetafase(fase.getMETAFASE().getREFMETAFASE(), null, null)[0];
                addAtributoXMLObligatorio(eFaseExpediente, "metafase", metafase.getNOMBRE());

                // transicion
                transicion = tranDao.obtenerTransicion(faseExpediente.getTRANSICION().getREFTRANSICION(), null, null)[0];
                // Buscamos si esa transición tiene padre, en cuyo caso sacaremos el valor del padre y no del hijo
                if (transicion.getREFTRANSPADRE() != null && transicion.getREFTRANSPADRE().getPkVal() != null) {
                    TpoPK pkPadre = transicion.getREFTRANSPADRE();
                    transicion = tranDao.obtenerTransicion(pkPadre, null, null)[0];
                }


                // transicion_id
                addAtributoXMLObligatorio(eFaseExpediente, "transicion_id", transicion.getREFTRANSICION());

                // transicion
                addAtributoXMLObligatorio(eFaseExpediente, "transicion", transicion.getDESCRIPCION());

                // fase_padre
                addAtributoXML(eFaseExpediente, "fase_padre", faseExpediente.getREFEXPXFASPADRE());

                // fecha_comienzo
                addAtributoXMLObligatorio(eFaseExpediente, "fecha_comienzo", formatearFecha(faseExpediente.getFECHAENTRADA()));

                // fecha_maxima
                addAtributoXML(eFaseExpediente, "fecha_maxima", formatearFecha(faseExpediente.getFECHALIMITE()));

                // fecha_finalizacion
                addAtributoXML(eFaseExpediente, "fecha_finalizacion", formatearFecha(faseExpediente.getFECHASALIDA()));

                // observaciones
                addAtributoXML(eFaseExpediente, "observaciones", faseExpediente.getOBSERVACIONES());

                TrUsuarioDAO usuDao = new TrUsuarioDAO(conexion);
                TrUsuario usuario = usuDao.obtenerUsuario(faseExpediente.getUSUARIO().getCODUSUARIO(), null, null)[0];

                // usuario
                addAtributoXMLObligatorio(eFaseExpediente, "usuario", usuario.getCODUSUARIO());

                // nombre
                String nombre = new StringBuffer(String.valueOf(usuario.getNOMBRE())).append(" ").append(usuario.getAPELLIDO1()).append(" ").append(usuario.getAPELLIDO2()).toString();
                addAtributoXMLObligatorio(eFaseExpediente, "nombre", nombre);

                // anagrama_fiscal
                addAtributoXML(eFaseExpediente, "anagrama_fiscal", usuario.getANAGRAMAFISCAL());
                // abierta_evento
                addAtributoXMLObligatorio(eFaseExpediente, "abierta_evento", faseExpediente.getABIERTAEVENTO());

                // This DAO comes from obtenerDefProcedimientoDAO rather than being built inline
                // like the others, so the procedure lookup uses whatever that method returns.
                TrDefProcedimientoDAO procDao = this.obtenerDefProcedimientoDAO(conexion);
                TrDefProcedimiento defProc=procDao.obtenerDefProcedimiento(faseExpediente.getDEFPROC().getREFDEFPROC(),null,null)[0];

                // def_procedimiento_id
                addAtributoXML(eFaseExpediente, "def_procedimiento_id", defProc.getREFDEFPROC());

                // def_procedimiento
                addAtributoXML(eFaseExpediente, "def_procedimiento", defProc.getDESCRIPCION());

                // Añadimos el elemento al elemento compuesto de todas las fases
                eEvolucion.addContent(eFaseExpediente);
            }
        }
        log.info("Saliendo del método...",METODO);
        return eEvolucion;
    }

    /**
     * Obtiene el nodo REG_TAREAS desde la base de datos, que contiene la información de las tareas del expediente
     *
     * @param idExpediente Identificador del expediente a generar.
     * @return Elemento XML que representa el nodo REG_TAREAS.
     * @throws Exception Si existe algún problema.
     */
    protected Element obtenerTareasExpBBDD(TpoPK idExpediente) throws Exception {
        // Builds REG_TAREAS from two sources in a fixed order: document tasks first, then the
        // other expediente tasks. Both share one id sequence.
        final String METODO="obtenerTareasExpBBDD(TpoPK)";
        log.info("Entrando en el método...",METODO);
        Element eRegTareas = null;
        // etiq records that REG_TAREAS was already created by the document-task loop, so the
        // second loop appends to that same element instead of replacing it. If neither query
        // returns rows, the method returns null.
        boolean etiq=false;
        // idTarea is a running counter shared by both task lists, not a database key. Ids follow
        // output order and continue from the document tasks into the other tasks. The counter also
        // advances for document tasks that are skipped at the permitted-document check, so gaps
        // can appear. For example, with three document tasks where the second has no permitted
        // document, the ids are 1 and 3, and the other tasks start at 4.
        long idTarea=0L;
        ClausulaWhere tareaDocWhere;
        TrTareaDocumentoExpDAO daoDocExp;
        TrTareaDocumentoExp[] tareasDocExpediente;
        Element eTareaExpediente;
        TrExpedienteFaseDAO expFaseDao;
        ClausulaWhere whereExpFase;
        TrFaseDAO faseDAO;
        ClausulaWhere whereFase;
        ClausulaWhere whereDocPer;
        TrDocumentoPermitidoDAO docPerDao;
        TrDocumentoPermitido[] docPermitidos;
        TrUsuarioDAO usuDao;
        TrUsuario usuario;
        Element interesadosDoc;
        TrDocumentoPermitido docPer;
        String descartada;
        TrExpedienteFase[] expFases;
        TrExpedienteFase expFase;
        String nombre;
        String tipoTarea;
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        ClausulaWhere where = new ClausulaWhere();
        ClausulaWhere tareaWhere = new ClausulaWhere();
        TrTareaExpedienteDAO dao;
        TrTareaExpediente[] tareasExpediente;
        TrTareaExpediente tareaExpediente;
        TrBloquePermitidoDAO blqPerDao;
        TrBloquePermitido blqPer;
        TrBloqueDAO blqDao;
        TrBloque bloque;

        tareaDocWhere = new ClausulaWhere();
        // Only document tasks of this expediente are read. The shared empty orderby leaves their
        // order to the DAO.
        tareaDocWhere.addExpresion(TrTareaDocumentoExp.CAMPO_REFEXP,OperadorWhere.OP_IGUAL,idExpediente.toString());
        daoDocExp = new TrTareaDocumentoExpDAO(conexion);
        tareasDocExpediente= daoDocExp.obtenerTareaDocumentoExp(null,tareaDocWhere,orderby);

        if(tareasDocExpediente!=null && tareasDocExpediente.length>0)
        {
            // The element is created before any task is checked. If every document task is skipped
            // and no other tasks exist, an empty REG_TAREAS is returned rather than null.
            eRegTareas = new Element("REG_TAREAS");
            etiq=true;
            for(int i=0;i<tareasDocExpediente.length;i++)
            {
                TrTareaDocumentoExp tareaDocExp=tareasDocExpediente[i];
                eTareaExpediente = new Element("TAREA_EXP");
                idTarea++;
                // id (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "id", Long.toString(idTarea));

                // fase
                expFaseDao=new TrExpedienteFaseDAO(conexion);
                whereExpFase = new ClausulaWhere();
                whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXP,OperadorWhere.OP_IGUAL,idExpediente.toString());
                whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXPXFAS,OperadorWhere.OP_IGUAL,tareaDocExp.getREFEXPXFAS().getPkVal().toString());
                expFases=expFaseDao.obtenerExpedientesFase(whereExpFase,orderby);
                // Filtering by both the expediente and the phase row means a phase row belonging
                // to a different expediente yields zero rows. That aborts the whole REG_TAREAS
                // build with TrException rather than skipping the task.
                if(expFases==null || expFases.length<1)
                    throw new TrException("La tarea y el expediente en fase asociado no están asociados al mismo expediente");
                expFase=expFases[0];

                faseDAO=new TrFaseDAO(conexion);
                whereFase=new ClausulaWhere();
                whereFase.addExpresion(TrFase.CAMPO_REFFASE,OperadorWhere.OP_IGUAL,expFase.getFASE().getREFFASE().toString());
                TrFase fase=faseDAO.obtenerFase(null, whereFase, null)[0];
                // fase (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "fase", fase.getNOMBRE());

                // fase_exp_id (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "fase_exp_id", tareaDocExp.getREFEXPXFAS());

                // tarea (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "tarea", tareaDocExp.getTIPODOC().getDESCRIPCION());

                whereDocPer=new ClausulaWhere();
                whereDocPer.addExpresion(TrDocumentoPermitido.CAMPO_REFFASE,OperadorWhere.OP_IGUAL,fase.getREFFASE().toString());
                whereDocPer.addExpresion(TrDocumentoPermitido.CAMPO_REFTIPODOC,OperadorWhere.OP_IGUAL,tareaDocExp.getTIPODOC().getREFTIPODOC().toString());
                docPerDao = new TrDocumentoPermitidoDAO(conexion);
                docPermitidos=docPerDao.obtenerDocumentoPermitido(null,whereDocPer,orderby);

                // A document task is left out of REG_TAREAS entirely when its document type is not
                // permitted in the task's phase. When several permitted rows match, only the first
                // is used.
                if(docPermitidos!=null && docPermitidos.length>0)
                {
                    docPer=docPermitidos[0];
                    // descripcion (obligatorio)
                    addAtributoXMLObligatorio(eTareaExpediente, "descripcion", docPer.getDESCRIPCION());

                    // descartada (obligatorio)
                    descartada= tareaDocExp.getESTADO().equals("D") ? "S" : "N";
                    addAtributoXMLObligatorio(eTareaExpediente, "descartada", descartada);

                    // fecha_comienzo
                    addAtributoXML(eTareaExpediente, "fecha_comienzo", formatearFecha(tareaDocExp.getFECHA()));

                    // fecha_maxima
                    addAtributoXML(eTareaExpediente, "fecha_maxima", formatearFecha(tareaDocExp.getFECHALIMITE()));

                    // fecha_finalizacion
                    addAtributoXML(eTareaExpediente, "fecha_finalizacion", formatearFecha(tareaDocExp.getFECHAFIN()));

                    // observaciones
                    addAtributoXML(eTareaExpediente, "observaciones", tareaDocExp.getOBSERVACIONES());

                    // usuario
                    usuDao = new TrUsuarioDAO(conexion);
                    usuario = usuDao.obtenerUsuario(tareaDocExp.getUSUARIO(), where, orderby)[0];
                    addAtributoXMLObligatorio(eTareaExpediente, "usuario", usuario.getCODUSUARIO());

                    // nombre (obligatorio)
                    nombre = new StringBuffer(String.valueOf(usuario.getNOMBRE())).append(" ").append(usuario.getAPELLIDO1()).append(" ").append(usuario.getAPELLIDO2()).toString();
                    addAtributoXMLObligatorio(eTareaExpediente, "nombre", nombre);

                    // anagrama_fiscal
                    addAtributoXML(eTareaExpediente, "anagrama_fiscal", usuario.getANAGRAMAFISCAL());

                    // estado (obligatorio)
                    addAtributoXMLObligatorio(eTareaExpediente, "estado",biblioteca.obtenerDescEstadoTareaDocumento(tareaDocExp.getESTADO()));

                    // tipo (obligatorio)
                    tipoTarea = (tareaDocExp.getTIPODOC().getINCGEN().equalsIgnoreCase("I")) ? "INCORPORAR_DOCUMENTO" : "GENERAR_DOCUMENTO";
                    addAtributoXMLObligatorio(eTareaExpediente, "tipo", tipoTarea);

                    // Elemento con la información de los interesados del documento
                    interesadosDoc = obtenerInteresadosDocBBDD(idExpediente, tareaDocExp.getREFDOCEXP());

                    if (interesadosDoc != null) {
                        eTareaExpediente.addContent(interesadosDoc);
                    }

                    eRegTareas.addContent(eTareaExpediente);
                }

            }
        }
        // The non-document tasks are queried whatever the first query returned, so an expediente
        // with only these tasks still gets REG_TAREAS.
        tareaWhere.addExpresion(TrTareaExpediente.CAMPO_REFEXPEDIENTE,OperadorWhere.OP_IGUAL,idExpediente.toString());

        dao = new TrTareaExpedienteDAO(conexion);
        tareasExpediente= dao.obtenerTareaExpediente(null, tareaWhere, orderby);
        if(tareasExpediente!=null && tareasExpediente.length>0)
        {
            if(!etiq)
                eRegTareas = new Element("REG_TAREAS");
            for(int i=0;i<tareasExpediente.length;i++)
            {
                tareaExpediente=tareasExpediente[i];
                eTareaExpediente = new Element("TAREA_EXP");
                idTarea++;
               // id (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "id", Long.toString(idTarea));

                // fase
                expFaseDao=new TrExpedienteFaseDAO(conexion);
                whereExpFase = new ClausulaWhere();
                whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXP,OperadorWhere.OP_IGUAL,idExpediente.toString());
                whereExpFase.addExpresion(TrExpedienteFase.CAMPO_REFEXPXFAS,OperadorWhere.OP_IGUAL,tareaExpediente.getREFEXPFASE().getPkVal().toString());
                expFases=expFaseDao.obtenerExpedientesFase(whereExpFase,orderby);
                // Same check as for document tasks: a phase row from another expediente aborts the
                // whole build.
                if(expFases==null || expFases.length<1)
                    throw new TrException("La tarea y el expediente en fase asociado no están asociados al mismo expediente");
                expFase=expFases[0];

                faseDAO=new TrFaseDAO(conexion);
                whereFase=new ClausulaWhere();
                whereFase.addExpresion(TrFase.CAMPO_REFFASE,OperadorWhere.OP_IGUAL,expFase.getFASE().getREFFASE().toString());
                TrFase fase=faseDAO.obtenerFase(null, whereFase, null)[0];
                // fase (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "fase", fase.getNOMBRE());

                // fase_exp_id (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "fase_exp_id", tareaExpediente.getREFEXPFASE());

                // tarea
                blqPerDao=new TrBloquePermitidoDAO(conexion);
                // The task description comes from the permitted block, while the tarea name comes
                // from that permitted block's final block (BLOQUEFIN). Two lookups are needed,
                // each expected to return at least one row.
                blqPer = blqPerDao.obtenerBloquePermitido(tareaExpediente.getBLOQUEPER().getREFBLOQUEPER(), where, orderby)[0];
                blqDao=new TrBloqueDAO(conexion);
                bloque=blqDao.obtenerBloque(blqPer.getBLOQUEFIN().getREFBLOQUE(), where, orderby)[0];

                // tarea (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "tarea", bloque.getDESCRIPCION());

                // descripcion (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "descripcion", blqPer.getDESCRIPCION());

                // descartada (obligatorio)
                descartada= tareaExpediente.getESTADO().equals("D") ? "S" : "N";
                addAtributoXMLObligatorio(eTareaExpediente, "descartada", descartada);

                // fecha_comienzo
                addAtributoXML(eTareaExpediente, "fecha_comienzo", formatearFecha(tareaExpediente.getFECHACOMIENZO()));

                // fecha_maxima
                addAtributoXML(eTareaExpediente, "fecha_maxima", formatearFecha(tareaExpediente.getFECHALIMITE()));

                // fecha_finalizacion
                addAtributoXML(eTareaExpediente, "fecha_finalizacion", formatearFecha(tareaExpediente.getFECHAFIN()));

                // observaciones
                addAtributoXML(eTareaExpediente, "observaciones", tareaExpediente.getOBSERVACIONES());

                // usuario
                usuDao = new TrUsuarioDAO(conexion);
                usuario = usuDao.obtenerUsuario(tareaExpediente.getUSUARIO().getCODUSUARIO(), where, orderby)[0];
                addAtributoXMLObligatorio(eTareaExpediente, "usuario", usuario.getCODUSUARIO());

                // nombre (obligatorio)
                nombre = new StringBuffer(String.valueOf(usuario.getNOMBRE())).append(" ").append(usuario.getAPELLIDO1()).append(" ").append(usuario.getAPELLIDO2()).toString();
                addAtributoXMLObligatorio(eTareaExpediente, "nombre", nombre);

                // estado (obligatorio)
                addAtributoXMLObligatorio(eTareaExpediente, "estado",biblioteca.obtenerDescEstadoOtrasTareas(tareaExpediente.getESTADO()));

                // tipo (obligatorio)
                tipoTarea = bloque.getTIPO().trim().toUpperCase().equals("O")?"OTROS":"MANIPULAR_DATOS";
                addAtributoXMLObligatorio(eTareaExpediente, "tipo", tipoTarea);

                eRegTareas.addContent(eTareaExpediente);
           }
        }

        log.info("Saliendo del método...",METODO);
        return eRegTareas;
    }

    /**
     * Obtiene el nodo CADUCIDADES_EXP desde la base de datos, que contiene la información de las caducidades del expediente
     *
     * @param idExpediente Identificador del expediente a generar.
     * @return Elemento XML que representa el nodo CADUCIDADES_EXP.
     * @throws Exception Si existe algún problema.
     */
    protected Element obtenerCaducidadesExpBBDD(TpoPK idExpediente) throws Exception {
        // Builds one CADUCIDAD_EXP per caducidad of the expediente. Each one nests its own
        // modifications element.
        final String METODO="obtenerCaducidadesExpBBDD(TpoPK)";
        log.info("Entrando en el método...",METODO);
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        ClausulaWhere where = new ClausulaWhere();

        ClausulaWhere cadWhere = new ClausulaWhere();
        cadWhere.addExpresion(TrCaducidadExp.CAMPO_REFEXPEDIENTE,OperadorWhere.OP_IGUAL,idExpediente.toString());
        TrCaducidadExpDAO dao = new TrCaducidadExpDAO(conexion);
        TrCaducidadExp datos[] = dao.obtenerCaducidadExp(null, cadWhere, orderby);
        Element eDatos= null;

        // Null or empty results give a null return, so no CADUCIDADES_EXP element is produced for
        // an expediente without caducidades.
        if (datos!= null && datos.length!=0) {
            eDatos = new Element("CADUCIDADES_EXP");
            for (int i = 0; i < datos.length; i++) {
                TrCaducidadExp dato = datos[i];
                Element eDato = new Element("CADUCIDAD_EXP");
                TrCaducidadDAO cadDao = new TrCaducidadDAO(conexion);
                TrCaducidad caducidad = cadDao.obtenerCaducidad(dato.getCADUCIDAD().getREFCADUCIDAD(), where, orderby)[0];

                // abreviatura (obligatorio)
                addAtributoXMLObligatorio(eDato, "abreviatura", caducidad.getABREVIATURA());

                // descripcion (obligatorio)
                addAtributoXMLObligatorio(eDato, "descripcion", caducidad.getDESCRIPCION());
                // tipo (obligatorio)

                String tipo = caducidad.getTIPO().equals("P") ? "Plazo de ejecución" : "Otro";
                addAtributoXMLObligatorio(eDato, "tipo", tipo);

                // fecha_inicio (obligatorio)
                addAtributoXMLObligatorio(eDato, "fecha_inicio", formatearFecha(dato.getFECHAINICIO()));

                // fecha_limite
                addAtributoXML(eDato, "fecha_limite", formatearFecha(dato.getFECHALIMITE()));

                // modificaciones
                addElementoXML(eDato, obtenerModificacionesCadExpBBDD(dato.getREFCADUCIDADEXP()));

                // Agrega el elemento de la caducidad en cuestión al elemento que contiene todas las caducidades
                addElementoXML(eDatos, eDato);
            }
        }
        log.info("Saliendo del método...",METODO);
        return eDatos;
    }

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

    /**
     * Método abstracto que devuelve un TrParrafoTipoDocumentoDAO
     *
     * @param conexion Conexión a la BBDD
     * @return un objeto TrParrafoTipoDocumentoDAO utilizado para obtener los párrafos de tipo de documento en BBDD
     */
    protected abstract TrParrafoTipoDocumentoDAO obtenerParrafoTipoDocumentoDAO(ConexionRalreria conexion);

    /**
     * Método para la obtención de los párrafos del tipo de documento con identificador idTipoDocumento que existen en base de datos
     *
     * @param idTipoDocumento Identificador del tipo de documento
     * @return Un Element con los párrafos obtenidos desde la base de datos, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerParrafosTipoDocBBDD(TpoPK idTipoDocumento) throws Exception {
        final String METODO = "obtenerParrafosTipoDocBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eParrafosTipoDocumento = null;

        // se obtienen los datos de la base de datos
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrParrafoTipoDocumento.CAMPO_REFTIPODOC, OperadorWhere.OP_IGUAL, idTipoDocumento.toString());
        // The paragraph DAO comes from the abstract hook, so each subclass decides which
        // implementation is queried.
        TrParrafoTipoDocumentoDAO dao = obtenerParrafoTipoDocumentoDAO(conexion);
        TrParrafoTipoDocumento[] parrafosTipoDocumento = dao.obtenerParrafoTipoDocumento(null, where, new ClausulaOrderBy());

        // When no rows are found the method returns null, not an empty PARRAFOS_TIPDOC element, so
        // callers must handle null.
        if(parrafosTipoDocumento!=null && parrafosTipoDocumento.length!=0) {
            eParrafosTipoDocumento = new Element("PARRAFOS_TIPDOC");
            for (int i = 0; i < parrafosTipoDocumento.length; i++) {
                TrParrafoTipoDocumento parrafoTipoDocumento = parrafosTipoDocumento[i];
                Element eParrafoTipoDocumento = new Element("PARRAFO_TIPDOC");

                addAtributoXMLObligatorio(eParrafoTipoDocumento, "tipo_parrafo", parrafoTipoDocumento.getTIPOPARR().getREFTIPOPARR());
                addAtributoXML(eParrafoTipoDocumento, "etiqueta", parrafoTipoDocumento.getETIQUETA());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "parrafo", parrafoTipoDocumento.getPARRAFO());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "alineacion", parrafoTipoDocumento.getALINEACION());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "estilo", parrafoTipoDocumento.getESTILO());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "estilo_etiq", parrafoTipoDocumento.getESTILOETIQ());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "orden", parrafoTipoDocumento.getORDEN());
                addAtributoXMLObligatorio(eParrafoTipoDocumento, "editable", parrafoTipoDocumento.getEDITABLE());
                addAtributoXML(eParrafoTipoDocumento, "fusionar", parrafoTipoDocumento.getFUSIONAR());
                addAtributoXML(eParrafoTipoDocumento, "nombre_fichero", parrafoTipoDocumento.getNOMBREFICHERO());
                addAtributoXML(eParrafoTipoDocumento, "formato", parrafoTipoDocumento.getFORMATO());

                // A file entry is added only for paragraphs that carry an image. It uses the
                // paragraph file name, its key and its format.
                if (parrafoTipoDocumento.getIMAGEN() != null) {
                    addArchivo(parrafoTipoDocumento.getNOMBREFICHERO(), "PTD", parrafoTipoDocumento.getREFPARRTIPODOC(), parrafoTipoDocumento.getFORMATO());
                }

                // Paragraphs are added in the order the DAO returns them, because an empty order
                // clause was passed.
                eParrafosTipoDocumento.addContent(eParrafoTipoDocumento);
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);
        return eParrafosTipoDocumento;
    }

    /**
     * Obtiene los identificadores de las variables que están relacionadas con el documento idTipoDocumento
     *
     * @param idTipoDocumento Identificador del documento del que se sacaran las variables con las que está relacionado
     * @return Un Element con los valores obtenidos de la BBDD, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerVariablesTipoDocBBDD(TpoPK idTipoDocumento) throws Exception {
        final String METODO = "obtenerVariablesTipoDocBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eVariablesTipoDocumento = null;

        // se obtienen los datos de la base de datos
        ClausulaWhere where = new ClausulaWhere();
        TrVariableTipoDocumentoDAO dao =  new TrVariableTipoDocumentoDAO(conexion);
        // The where clause is empty, and filtering by document type is done through the key passed
        // to the DAO.
        TrVariableTipoDocumento[] variablesTipoDocumento = dao.obtenerVariableTipoDocumento(idTipoDocumento, null,
                                                                                             where, new ClausulaOrderBy());

        // As with paragraphs, an empty result returns null, not an empty element.
        if(variablesTipoDocumento!=null && variablesTipoDocumento.length!=0) {
            eVariablesTipoDocumento = new Element("VARIABLES_TIPDOC");
            for (int i = 0; i < variablesTipoDocumento.length; i++) {
                TrVariableTipoDocumento variableTipoDocumento = variablesTipoDocumento[i];
                Element eVariableTipoDocumento = new Element("VARIABLE_ID");

                // Only the variable's key is written for each link. The full variable data is
                // built separately by obtenerVariablesBBDD.
                addAtributoXMLObligatorio(eVariableTipoDocumento, "id", (variableTipoDocumento.getVARIABLE()).getREFVARIABLE());

                eVariablesTipoDocumento.addContent(eVariableTipoDocumento);
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);

        return eVariablesTipoDocumento;
    }

    /**
     * Método para la obtención de los datos de los tipos de acto del sistema existentes en base de datos para un DDP dado o para todos si se pasa el
     * identificador del ddp a null
     *
     * @param idDDP Identificador del DDP o null si no se quiere especificar
     * @return Un Element con los tipos de acto obtenidos desde base de datos, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerTiposActoBBDD(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerTiposActoBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eTiposActo = null;
        // trSistema must be set before this method is called, because the filter is taken from it.
        TpoPK idSistema = trSistema.getREFSTMA();

        // se obtienen los datos de la base de datos
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrTipoActo.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, idSistema.getPkVal().toString());
        ClausulaOrderBy orderby=new ClausulaOrderBy();
        TrTipoActoDAO dao =  new TrTipoActoDAO(conexion);
        TrTipoActo[] tiposActo = (TrTipoActo[])null;
        // A DDP filter applies only when both the key object and its value are non-null. The DAO
        // also receives whether that DDP has document type paragraphs.
        if( idDDP!=null && idDDP.getPkVal()!=null){
            TrParrafoTipoDocumentoDAO parrDao=obtenerParrafoTipoDocumentoDAO(conexion);
            boolean hayParrafos=parrDao.existeParrafoTipoDocumento(idDDP,new ClausulaWhere(),orderby);
            tiposActo = dao.obtenerTipoActo(null, idDDP, hayParrafos, where, orderby);
        } else {
            // Without a DDP, every act type of the current system is returned.
            tiposActo = dao.obtenerTipoActo(null, where, orderby);
        }

        log.debug("El tama\u00f1o del array es: "+String.valueOf(tiposActo.length),METODO);
        // No TIPOS_ACTO element is created when no act types exist.
        if(tiposActo!=null && tiposActo.length!=0) {
            eTiposActo = new Element("TIPOS_ACTO");
            for (int i = 0; i < tiposActo.length; i++) {
                TrTipoActo tipoActo = tiposActo[i];
                Element eTipoActo = new Element("TIPO_ACTO");

                addAtributoXMLObligatorio(eTipoActo, "id", tipoActo.getREFTIPOACTO());
                addAtributoXMLObligatorio(eTipoActo, "etiqueta", tipoActo.getABREVIATURA());
                addAtributoXMLObligatorio(eTipoActo, "descripcion", tipoActo.getDESCRIPCION());

                eTiposActo.addContent(eTipoActo);
            }
        }
        log.info("Saliendo del m\u00e9todo...", METODO);

        return eTiposActo;
    }

    /**
     * Obtiene las variables que están relacionadas con el sistema, con sus parámetros.
     * Si el parámetro idDDP no es nulo y el ddp no tiene párrafos de tipo de documento, se toman las variables que están asociadas al ddp dado
     *
     * @param idDDP Identificador del DDP si se quieren obtener las variables relacionadas con un ddp
     * @return Un Element con los valores obtenidos de la BBDD, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerVariablesBBDD(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerVariablesBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eVariables = null;

        // se obtienen los datos de la base de datos
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrVariable.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, this.trSistema.getREFSTMA().getPkVal().toString());
        ClausulaOrderBy orderby=new ClausulaOrderBy();
        TrVariableDAO dao =  new TrVariableDAO(conexion);
        TrVariable[] variables = (TrVariable[])null;
        TrParrafoTipoDocumentoDAO parrDao=obtenerParrafoTipoDocumentoDAO(conexion);
        boolean hayParrafos=parrDao.existeParrafoTipoDocumento(idDDP,new ClausulaWhere(),orderby);
        // Variables are limited to the DDP only when a DDP key is given and that DDP has no
        // paragraphs. In every other case all variables of the system are read.
        if(idDDP!=null && idDDP.getPkVal()!=null && !hayParrafos)
            variables = dao.obtenerVariable(null,idDDP, where, orderby);
        else
            variables = dao.obtenerVariable(null, where, orderby);

        // The VARIABLES element exists only when at least one variable was found.
        if(variables!=null && variables.length!=0) {
            eVariables = new Element("VARIABLES");
            for (int i = 0; i < variables.length; i++) {
                TrVariable variable = variables[i];
                Element eVariable = new Element("VARIABLE");

                addAtributoXMLObligatorio(eVariable, "id", variable.getREFVARIABLE());
                addAtributoXMLObligatorio(eVariable, "nombre", variable.getNOMBRE());
                addAtributoXMLObligatorio(eVariable, "descripcion", variable.getDESCRIPCION());
                addAtributoXML(eVariable, "paquete", variable.getPAQUETE());
                addAtributoXML(eVariable, "nombre_funcion", variable.getFUNCION());
                addAtributoXML(eVariable, "implementacion", variable.getIMPLEMENTACION());

                try {
                    // A variable without an act type throws NullPointerException here. It is
                    // caught so the loop goes on, tipo_acto_id is left out for that variable, and
                    // the iteration is logged.
                    addAtributoXML(eVariable, "tipo_acto_id", (variable.getTIPOACTO()).getREFTIPOACTO());
                } catch (NullPointerException e) {
                    log.debug("tipo_acto_id en la iteraci\u00f3n "+i+", viene nulo", METODO);
                }

                // Each variable runs its own parameter query, so one DAO round trip is made per
                // variable row. That call returns null when the variable has no parameters.
                addElementoXML(eVariable, obtenerParametrosVariableBBDD(variable.getREFVARIABLE()));

                eVariables.addContent(eVariable);
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);

        return eVariables;
    }

    /**
     * Obtiene los parametros de la variable identificada por idVariable, ordenados por su orden
     *
     * @param idVariable Identificador de la variable asociada a los parametros
     * @return Un Element con los datos obtenidos desde base de datos, o null si no hay ninguno
     * @throws Exception Excepción si la operación falla
     */
    protected Element obtenerParametrosVariableBBDD(TpoPK idVariable) throws Exception {
        final String METODO = "obtenerParametrosVariableBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        Element eParametros = null;

        // se obtienen los datos de la base de datos
        TrParametroVariableDAO dao = new TrParametroVariableDAO(conexion);
        ClausulaOrderBy orderParamVar = new ClausulaOrderBy();
        // Parameters are sorted by ORDEN in ascending order, so PARAMETRO_VARIABLE elements appear
        // in their declared order.
        orderParamVar.addExpresion(TrParametroVariable.CAMPO_ORDEN, OperadorOrderBy.ASCENDENTE);
        TrParametroVariable[] parametros = dao.obtenerParametroVariable(null, idVariable, new ClausulaWhere(), orderParamVar);

        // The PARAMETROS_VARIABLE element is created only when the variable has parameters.
        if(parametros!=null && parametros.length!=0) {
            eParametros = new Element("PARAMETROS_VARIABLE");
            for (int i = 0; i < parametros.length; i++) {
                TrParametroVariable parametro = parametros[i];
                Element eParametro = new Element("PARAMETRO_VARIABLE");

                addAtributoXMLObligatorio(eParametro, "parametro_id", (parametro.getPARAMETRO()).getREFPARAM());
                addAtributoXMLObligatorio(eParametro, "orden", parametro.getORDEN());

                eParametros.addContent(eParametro);
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);

        return eParametros;
    }

    /**
     * Obtiene las ddps del sistema sobre el que se está trabajando
     * @param idSistema Identificador de sistema; no se utiliza, se toma el sistema de trSistema
     * @return Un ArrayList con los identificadores de las ddps del sistema
     * @throws Exception Excepción si la operación falla
     */
    protected ArrayList obtenerDdpsSistema(TpoPK idSistema) throws Exception {
        final String METODO = "obtenerDdpsSistema(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);

        // Obtencion de los datos de la BBDD
        ClausulaWhere ddpWhere = new ClausulaWhere();
        // The idSistema argument is not used. The filter always comes from trSistema.
        ddpWhere.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, this.trSistema.getREFSTMA().getPkVal().toString());
        TrDefProcedimientoDAO ddpDao = obtenerDefProcedimientoDAO(conexion);
        TrDefProcedimiento[] ddps = ddpDao.obtenerDefProcedimiento(null, ddpWhere, new ClausulaOrderBy());

        // Se almacenan los identificadores de los ddps en un array que será devuelto
        ArrayList aDdps = new ArrayList();
        // The loop assumes the DAO returns an array, not null.
        for (int i = 0; i < ddps.length; i++)
            aDdps.add(ddps[i].getREFDEFPROC().getPkVal().toString());

        log.info("Saliendo del m\u00e9todo...", METODO);

        return aDdps;
    }

    /**
     * Genera las tareas a partir de los tipos de documento y los bloques del sistema, del ddp dado o de todos si es null
     */
    protected Element obtenerTareasBBDD(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerTareasBBDD(TpoPK)";
        log.info("Entrando en el m\u00e9todo...", METODO);
        Element eTareas = null;


        ClausulaWhere docWhere=new ClausulaWhere();
        docWhere.addExpresion(TrTipoDocumento.CAMPO_REFSTMA,OperadorWhere.OP_IGUAL,this.trSistema.getREFSTMA().toString());
        ClausulaWhere blqWhere=new ClausulaWhere();
        blqWhere.addExpresion(TrBloque.CAMPO_REFSTMA,OperadorWhere.OP_IGUAL,this.trSistema.getREFSTMA().toString());

        // Obtencion de los Bloques del ddp para generar los identificadores de Tarea
        TrBloqueDAO blqDao=new TrBloqueDAO(conexion);
        TrBloque[] bloques=(TrBloque[])null;

        // Obtencion de los Tipos de Documentos del ddp para generar los identificadores de Tarea
        TrTipoDocumentoDAO dao = new TrTipoDocumentoDAO(conexion);
        TrTipoDocumento[] tiposDocumentos = (TrTipoDocumento[])null;

        // With a DDP key both queries are limited to that DDP. Otherwise every block and document
        // type of the system is read, and a null order clause is passed.
        if(idDDP!=null && idDDP.getPkVal()!=null){
            bloques=blqDao.obtenerBloque(null,idDDP,blqWhere,new ClausulaOrderBy());
            tiposDocumentos=dao.obtenerTipoDocumento(null,idDDP,docWhere,new ClausulaOrderBy());
        } else{
            bloques= blqDao.obtenerBloque(null,blqWhere,(ClausulaOrderBy)null);
            tiposDocumentos=dao.obtenerTipoDocumento(null, docWhere, (ClausulaOrderBy)null);
        }

        // A TAREAS element is returned as soon as either document types or blocks exist. Null is
        // returned only when both are null or empty.
        if ( (tiposDocumentos!=null && tiposDocumentos.length!=0) || (bloques != null && bloques.length!=0) ) {
            eTareas = new Element("TAREAS");

            // One counter numbers every task, and the first id is 1. Document types are numbered
            // first and blocks continue from there. For example, 3 document types and 2 blocks
            // give ids 1 to 3 and then 4 to 5. The ids depend on position in the output, not on
            // database keys, so reordering the two loops changes them.
            long idTarea=0;

            // Each list is null-checked on its own because TAREAS is built when either list has
            // rows, and the other list may then be null.
            if(tiposDocumentos!=null) {
                log.debug("Zona de documentos",METODO);
                for (int i = 0; i < tiposDocumentos.length; i++) {
                    idTarea++;
                    TrTipoDocumento tipoDoc = tiposDocumentos[i];
                    Element eTarea = new Element("TAREA");

                    addAtributoXMLObligatorio(eTarea, "id", Long.toString(idTarea));
                    addAtributoXMLObligatorio(eTarea, "nombre", tipoDoc.getNOMBRE());
                    addAtributoXMLObligatorio(eTarea, "descripcion", tipoDoc.getDESCRIPCION());

                    // INCGEN is trimmed and upper-cased before comparing, so " g " also counts as
                    // "G" and gives GENERAR_DOCUMENTO. Any other value, including an empty one,
                    // gives INCORPORAR_DOCUMENTO.
                    String tipo=tipoDoc.getINCGEN().trim().toUpperCase().equals("G")?"GENERAR_DOCUMENTO":"INCORPORAR_DOCUMENTO";
                    addAtributoXMLObligatorio(eTarea, "tipo", tipo);
                    addAtributoXMLObligatorio(eTarea, "tipodoc_bloque_id", tipoDoc.getREFTIPODOC());

                    eTareas.addContent(eTarea);
                }
            }

            if(bloques!=null) {
                log.debug("Zona de bloques",METODO);
                log.debug("la longitud de los bloques: "+bloques.length,METODO);
                for (int i = 0; i < bloques.length; i++) {
                    idTarea++;
                    TrBloque bloque = bloques[i];
                    Element eTarea = new Element("TAREA");

                    addAtributoXMLObligatorio(eTarea, "id", Long.toString(idTarea));
                    addAtributoXMLObligatorio(eTarea, "nombre", bloque.getNOMBRE());
                    addAtributoXMLObligatorio(eTarea, "descripcion", bloque.getDESCRIPCION());

                    // The block TIPO is normalised the same way. Only "O" gives OTROS, and every
                    // other value gives MANIPULAR_DATOS.
                    String tipo=bloque.getTIPO().trim().toUpperCase().equals("O")?"OTROS":"MANIPULAR_DATOS";
                    addAtributoXMLObligatorio(eTarea, "tipo", tipo);
                    addAtributoXMLObligatorio(eTarea, "tipodoc_bloque_id", bloque.getREFBLOQUE());

                    eTareas.addContent(eTarea);
                }
            }
        }

        log.info("Saliendo del m\u00e9todo...", METODO);

        return eTareas;
    }

    /**
     * Genera el elemento XML CONDICIONES asociadas al documento.
     * @param idDDP Identificador de la definición de procedimiento
     * @return Elemento XML CONDICIONES o null si no tiene ninguna
     * @throws Exception si se produce un error
     */
    protected Element obtenerCondicionesBBDD(TpoPK idDDP) throws Exception {
            final String METODO = "obtenerCondicionesBBDD(TpoPK)";
            this.log.info("Entrando en el método...", METODO);
            TrCondicion[] condiciones = null;
            TrCondicionDAO dao = new TrCondicionDAO(this.conexion);

            //Consulta de las condiciones asociadas al sistema
            ClausulaWhere where = new ClausulaWhere();
            // This is the reference's own toString, whereas the action and notice methods convert
            // getPkVal().
            String idSistema = this.trSistema.getREFSTMA().toString();
            //Añadir a la consulta la cláusula referente al sistema (obligatoria)
            where.addExpresion(TrCondicion.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, idSistema);
            //En la consulta se deben tener en cuanta las condiciones en el ámbito de un documento
            if ((idDDP != null) && (idDDP.getPkVal() != null)) {
                //Condiciones asociadas a documentos permitidos
                TrCondicionDocumentoPermitidoDAO docDao = new TrCondicionDocumentoPermitidoDAO(this.conexion);
                TrCondicionDocumentoPermitido[] condicionesDocPer = docDao.obtenerCondicionDocumentoPermitido(null, idDDP, null, null, new ClausulaWhere(), new ClausulaOrderBy());
                //Condiciones asociadas a bloques permitidos
                TrCondicionBloquePermitidoDAO bloqDao = new TrCondicionBloquePermitidoDAO(this.conexion);
                TrCondicionBloquePermitido[] condicionesBloqPer = bloqDao.obtenerCondicionBloquePermitido(null, idDDP, null, new ClausulaWhere(), new ClausulaOrderBy());
               //Condiciones asociadas a transiciones
                TrCondicionTransicionDAO tranDao = new TrCondicionTransicionDAO(this.conexion);
                TrCondicionTransicion[] condicionesTran = tranDao.obtenerCondicionTransicion(null, null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());
                //Carga del conjunto de condiciones asociadas al documento (se usa una colección para evitar repeticiones)
                HashSet cCondiciones = new HashSet();
                // The three loops run only when at least one of the three link queries returned
                // rows.
                if ((condicionesDocPer != null && condicionesDocPer.length > 0) || (condicionesBloqPer != null && condicionesBloqPer.length > 0) || (condicionesTran != null && condicionesTran.length > 0)) {
                    for (int i = 0; i < condicionesDocPer.length; i++) {
                        cCondiciones.add(condicionesDocPer[i].getCONDICION().getREFCONDICION().toString());
                    }
                    for (int i = 0; i < condicionesBloqPer.length; i++) {
                        cCondiciones.add(condicionesBloqPer[i].getCONDICION().getREFCONDICION().toString());
                    }
                    for (int i = 0; i < condicionesTran.length; i++) {
                        cCondiciones.add(condicionesTran[i].getCONDICION().getREFCONDICION().toString());
                    }
                } //Obtención detallada de los datos de las condiciones asociadas al documento
                where.addExpresionIn(TrCondicion.CAMPO_REFCONDICION, new ArrayList(cCondiciones));
                // The IN clause above is added even when the set is empty, but the query only runs
                // when at least one reference was collected. With a document given but no linked
                // conditions, condiciones stays null and the method returns null.
                if (cCondiciones.size() > 0) {
                    condiciones = dao.obtenerCondicion(null, where, new ClausulaOrderBy());
                }
            } //No se especifica el documento
            else {
                // No ordering clause is passed when listing the whole system.
                condiciones = dao.obtenerCondicion(null, where, null);
            }
            // Stays null when nothing was found, so callers get null rather than an empty
            // CONDICIONES element.
            Element eCondiciones = null;

            //Carga de datos de las condiciones y generación del elemento XML
            if ((condiciones != null) && (condiciones.length != 0)) {
                eCondiciones = new Element("CONDICIONES");

                for (int i = 0; i < condiciones.length; i++) {
                    TrCondicion condicion = condiciones[i];
                    Element eCondicion = new Element("CONDICION");
                    // id, nombre and descripcion go through the mandatory variant. The remaining
                    // attributes use the plain variant.
                    addAtributoXMLObligatorio(eCondicion, "id", condicion.getREFCONDICION());
                    addAtributoXMLObligatorio(eCondicion, "nombre", condicion.getNOMBRE());
                    addAtributoXMLObligatorio(eCondicion, "descripcion", condicion.getDESCRIPCION());
                    addAtributoXML(eCondicion, "param_ref_exp", condicion.getPARAMREFEXP());
                    addAtributoXML(eCondicion, "param_ref_tran", condicion.getPARAMREFTRAN());
                    addAtributoXML(eCondicion, "param_ref_docper", condicion.getPARAMREFDOCPER());
                    addAtributoXML(eCondicion, "param_ref_expxfas", condicion.getPARAMREFEXPXFAS());
                    addAtributoXML(eCondicion, "param_ref_tipevo", condicion.getPARAMREFDEFPROC());
                    addAtributoXML(eCondicion, "param_ref_fecha", condicion.getPARAMFECHA());
                    addAtributoXML(eCondicion, "param_ref_usuario", condicion.getPARAMUSUARIO());
                    addAtributoXML(eCondicion, "param_ref_fase", condicion.getPARAMREFFASE());
                    addAtributoXML(eCondicion, "param_ref_tipdoc", condicion.getPARAMREFTIPODOC());
                    addAtributoXML(eCondicion, "implementacion", condicion.getIMPLEMENTACION());
                    addAtributoXML(eCondicion, "paquete", condicion.getPAQUETE());
                    addAtributoXML(eCondicion, "nombre_funcion", condicion.getNOMBFUNCION());
                    addAtributoXML(eCondicion, "compleja", condicion.getCOMPLEJA());
                    addAtributoXML(eCondicion, "expresion", condicion.getEXPRESION());
                    eCondiciones.addContent(eCondicion);
                }
            }
            this.log.info("Saliendo del método...", METODO);
            return eCondiciones;
        }

    /**
     * Genera el elemento XML ACCIONES asociadas al documento.
     * @param idDDP Identificador de la definición de procedimiento
     * @return Elemento XML ACCIONES o null si no tiene ninguna
     * @throws Exception si se produce un error
     */
    protected Element obtenerAccionesBBDD(TpoPK idDDP) throws Exception {
            final String METODO = "obtenerAccionesBBDD(TpoPK)";
            this.log.info("Entrando en el método...", METODO);

            TrAccion[] acciones = null;
            TrAccionDAO dao = new TrAccionDAO(this.conexion);
            //Consulta de las acciones asociadas al sistema
            ClausulaWhere where = new ClausulaWhere();
            // The system filter compares against the primary-key value of the system reference.
            String idSistema = this.trSistema.getREFSTMA().getPkVal().toString();
            //Añadir a la consulta la cláusula referente al sistema (obligatoria)
            where.addExpresion(TrAccion.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, idSistema);
            //En la consulta se deben tener en cuanta las acciones en el ámbito de un documento
            if ((idDDP != null) && (idDDP.getPkVal() != null)) {
                //Acciones asociadas a documentos permitidos
                TrAccionDocumentoPermitidoDAO docDao = new TrAccionDocumentoPermitidoDAO(this.conexion);
                TrAccionDocumentoPermitido[] accionesDocPer = docDao.obtenerAccionDocumentoPermitido(null, idDDP, null, null, new ClausulaWhere(), new ClausulaOrderBy());
                //Acciones asociadas a bloques permitidos
                TrAccionBloquePermitidoDAO bloqDao = new TrAccionBloquePermitidoDAO(this.conexion);
                TrAccionBloquePermitido[] accionesBloqPer = bloqDao.obtenerAccionBloquePermitido(null, idDDP, null, new ClausulaWhere(), new ClausulaOrderBy());
               //Acciones asociadas a transiciones
                TrAccionTransicionDAO tranDao = new TrAccionTransicionDAO(this.conexion);
                TrAccionTransicion[] accionesTran = tranDao.obtenerAccionTransicion(null, null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());
                //Carga del conjunto de acciones asociadas al documento (se usa una colección para evitar repeticiones)
                HashSet cAcciones = new HashSet();
                if ((accionesDocPer != null && accionesDocPer.length > 0) || (accionesBloqPer != null && accionesBloqPer.length > 0) || (accionesTran != null && accionesTran.length > 0)) {
                    for (int i = 0; i < accionesDocPer.length; i++) {
                        cAcciones.add(accionesDocPer[i].getACCION().getREFACCION().toString());
                    }
                    for (int i = 0; i < accionesBloqPer.length; i++) {
                        cAcciones.add(accionesBloqPer[i].getACCION().getREFACCION().toString());
                    }
                    for (int i = 0; i < accionesTran.length; i++) {
                        cAcciones.add(accionesTran[i].getACCION().getREFACCION().toString());
                    }
                } //Obtención detallada de los datos de las acciones asociadas al documento
                where.addExpresionIn(TrAccion.CAMPO_REFACCION, new ArrayList(cAcciones));

                // The IN filter only takes effect through the query here. An empty set skips the
                // query, and the method returns null.
                if (cAcciones.size() > 0) {
                    acciones = dao.obtenerAccion(null, where, new ClausulaOrderBy());
                }
            } //No se especifica el documento
            else {
                acciones = dao.obtenerAccion(null, where, null);
            }
            Element eAcciones = null;

            //Carga de datos de las acciones y generación del elemento XML
            if ((acciones != null) && (acciones.length != 0)) {
                eAcciones = new Element("ACCIONES");

                for (int i = 0; i < acciones.length; i++) {
                    TrAccion accion = acciones[i];
                    Element eAccion = new Element("ACCION");
                    addAtributoXMLObligatorio(eAccion, "id", accion.getREFACCION());
                    addAtributoXMLObligatorio(eAccion, "nombre", accion.getNOMBRE());
                    // Unlike conditions, an action's description uses the plain variant, and there
                    // is no compleja or expresion attribute.
                    addAtributoXML(eAccion, "descripcion", accion.getDESCRIPCION());
                    addAtributoXML(eAccion, "param_ref_exp", accion.getPARAMREFEXP());
                    addAtributoXML(eAccion, "param_ref_tran", accion.getPARAMREFTRAN());
                    addAtributoXML(eAccion, "param_ref_docper", accion.getPARAMREFDOCPER());
                    addAtributoXML(eAccion, "param_ref_expxfas", accion.getPARAMREFEXPXFAS());
                    addAtributoXML(eAccion, "param_ref_tipevo", accion.getPARAMREFDEFPROC());
                    addAtributoXML(eAccion, "param_ref_fecha", accion.getPARAMFECHA());
                    addAtributoXML(eAccion, "param_ref_usuario", accion.getPARAMUSUARIO());
                    addAtributoXML(eAccion, "param_ref_fase", accion.getPARAMREFFASE());
                    addAtributoXML(eAccion, "param_ref_tipdoc", accion.getPARAMREFTIPODOC());
                    addAtributoXML(eAccion, "implementacion", accion.getIMPLEMENTACION());
                    addAtributoXML(eAccion, "paquete", accion.getPAQUETE());
                    addAtributoXML(eAccion, "nombre_funcion", accion.getNOMBFUNCION());
                    eAcciones.addContent(eAccion);
                }
            }
            this.log.info("Saliendo del método...", METODO);
            return eAcciones;
        }

    /**
     * Genera el elemento XML AVISOS asociadas al documento.
     * @param idDDP Identificador de la definición de procedimiento
     * @return Elemento XML AVISOS o null si no tiene ninguna
     * @throws Exception si se produce un error
     */
    protected Element obtenerAvisosBBDD(TpoPK idDDP) throws Exception {
            final String METODO = "obtenerAvisossBBDD(TpoPK)";
            this.log.info("Entrando en el método...", METODO);

            TrAviso[] avisos = null;
            TrAvisoDAO dao = new TrAvisoDAO(this.conexion);
            //Consulta de los avisos asociados al sistema
            ClausulaWhere where = new ClausulaWhere();
            String idSistema = this.trSistema.getREFSTMA().getPkVal().toString();
            //Añadir a la consulta la cláusula referente al sistema (obligatoria)
            where.addExpresion(TrAviso.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, idSistema);
            //En la consulta se deben tener en cuanta los avisos en el ámbito de un documento
            if ((idDDP != null) && (idDDP.getPkVal() != null)) {
                //Avisos asociados a documentos permitidos
                TrAvisoDocumentoPermitidoDAO docDao = new TrAvisoDocumentoPermitidoDAO(this.conexion);
                TrAvisoDocumentoPermitido[] avisosDocPer = docDao.obtenerAvisoDocumentoPermitido(null, idDDP, null, null, new ClausulaWhere(), new ClausulaOrderBy());
                //Avisos asociados a bloques permitidos
                TrAvisoBloquePermitidoDAO bloqDao = new TrAvisoBloquePermitidoDAO(this.conexion);
                TrAvisoBloquePermitido[] avisosBloqPer = bloqDao.obtenerAvisoBloquePermitido(null, idDDP, null, new ClausulaWhere(), new ClausulaOrderBy());
               //Avisos asociados a transiciones
                TrAvisoTransicionDAO tranDao = new TrAvisoTransicionDAO(this.conexion);
                TrAvisoTransicion[] avisosTran = tranDao.obtenerAvisoTransicion(null, null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());
                //Carga del conjunto de avisos asociados al documento (se usa una colección para evitar repeticiones)
                HashSet cAvisos = new HashSet();
                if ((avisosDocPer != null && avisosDocPer.length > 0) || (avisosBloqPer != null && avisosBloqPer.length > 0) || (avisosTran != null && avisosTran.length > 0)) {
                    for (int i = 0; i < avisosDocPer.length; i++) {
                        cAvisos.add(avisosDocPer[i].getAVISO().getREFAVISO().toString());
                    }
                    for (int i = 0; i < avisosBloqPer.length; i++) {
                        cAvisos.add(avisosBloqPer[i].getAVISO().getREFAVISO().toString());
                    }
                    for (int i = 0; i < avisosTran.length; i++) {
                        cAvisos.add(avisosTran[i].getAVISO().getREFAVISO().toString());
                    }
                } //Obtención detallada de los datos de las avisos asociadas al documento
                where.addExpresionIn(TrAviso.CAMPO_REFAVISO, new ArrayList(cAvisos));

                // When no notice is linked to the document, no query runs and null is returned.
                if (cAvisos.size() > 0) {
                    avisos = dao.obtenerAviso(null, where, new ClausulaOrderBy());
                }
            } //No se especifica el documento
            else {
                avisos = dao.obtenerAviso(null, where, null);
            }
            Element eAvisos = null;

            //Carga de datos de las avisos y generación del elemento XML
            if ((avisos != null) && (avisos.length != 0)) {
                eAvisos = new Element("AVISOS");

                for (int i = 0; i < avisos.length; i++) {
                    TrAviso aviso = avisos[i];
                    Element eAviso = new Element("AVISO");
                    // The id is written as the string of the primary-key value, while conditions
                    // and actions pass the reference object itself.
                    addAtributoXMLObligatorio(eAviso, "id", aviso.getREFAVISO().getPkVal().toString());
                    addAtributoXMLObligatorio(eAviso, "nombre", aviso.getNOMBRE());
                    addAtributoXMLObligatorio(eAviso, "descripcion", aviso.getDESCRIPCION());
                    eAvisos.addContent(eAviso);
                }
            }
            this.log.info("Saliendo del método...", METODO);
            return eAvisos;
    }

  /**
     * Genera el elemento XML DEF_PROCEDIMIENTOS_R reutilizadas por un procedimiento.
     *
     * @param idDDP Identificador de la definición de procedimiento
     *
     * @return Elemento XML DEF_PROCEDIMIENTOS_R reutilizados o null si no hay ninguno
     * @throws Exception si se produce un error
     */
    protected Element obtenerDDPReutBBDD(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerDDPReutBBDD(TpoPK, TpoString)";
        this.log.info("Entrando en el método...", METODO);
        ClausulaWhere where=new ClausulaWhere();
        where.addExpresion(TrFase.CAMPO_REFSTMA,OperadorWhere.OP_IGUAL,this.trSistema.getREFSTMA().getPkVal().toString());
        TrFaseDAO dao=new TrFaseDAO(conexion);
        // Phases of this system that reuse another definition of procedure within idDDP. Each
        // returned phase contributes one reused DDP.
        TrFase[] aIdDDPReut=dao.obtenerFaseConDDPReut(null,idDDP,where,new ClausulaOrderBy());
        Element elementoRaiz=null;
        if (aIdDDPReut!=null && aIdDDPReut.length>0){
            elementoRaiz = new Element("DEF_PROCEDIMIENTOS_R");
            for (int i=0;i<aIdDDPReut.length;i++){
                // The same reused DDP is added once per phase that refers to it. Nothing here
                // removes repeats.
                TpoPK idDDPReut=aIdDDPReut[i].getDEFPROC().getREFDEFPROC();
                //generar DOM de todos esos DDP y meterlos en elemento raiz
                Element eDDPReut=obtenerAtributosDDPReut(idDDPReut);
                // descargarReutilizables starts as true. When it is false, or when the DDP is already
                // being exported further up (a reuse cycle), it is exported with its attributes only.
                if (this.descargarReutilizables && this.ddpReutEnCurso.add(idDDPReut.getPkVal())){
                    try {
                        this.obtenerElementosDDP(eDDPReut,idDDPReut);
                    } finally {
                        this.ddpReutEnCurso.remove(idDDPReut.getPkVal());
                    }
                }
                // The root is created only when at least one phase was found, so an empty result
                // returns null instead of an empty DEF_PROCEDIMIENTOS_R.
                this.addElementoConHijosXML(elementoRaiz,eDDPReut);
            }
        }
        this.log.info("Saliendo del método...", METODO);
        return elementoRaiz;
    }

    /**
     * Genera el elemento XML DEF_PROCEDIMIENTO de un DDP a partir de su identificador
     *
     * @param idDDP identificador de la definición de procedimiento
     * @return ELEMENTO XML DEF_PROCEDIMIENTO
     * @throws TrException si no existe la definición de procedimiento
     */
    protected Element obtenerAtributosDDPReut(TpoPK idDDP) throws Exception {
        final String METODO = "obtenerAtributosDDPReut(TpoPK)";
        this.log.info("Entrando en el método...", METODO);
        TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(this.conexion);
        TrDefProcedimiento[] aDDP = dao.obtenerDefProcedimiento(idDDP, new ClausulaWhere(), new ClausulaOrderBy());
        // A missing definition, or a first row without a reference, stops the export with a
        // TrException. Only the first row is used after this check.
        if (aDDP == null || aDDP.length == 0 || aDDP[0].getREFDEFPROC() == null) {
            throw new TrException("No existe la definición de procedimiento con identificador " + idDDP.getPkVal());
        }
        TrDefProcedimiento DDP = aDDP[0];
        Element eDDP = new Element("DEF_PROCEDIMIENTO");
        addAtributoXMLObligatorio(eDDP, "id", DDP.getREFDEFPROC());
        addAtributoXMLObligatorio(eDDP, "nombre", DDP.getABREVIATURA());
        addAtributoXMLObligatorio(eDDP, "descripcion", DDP.getDESCRIPCION());
        addAtributoXMLObligatorio(eDDP, "sistema", DDP.getSTMA().getCODSTMA());
        TrConstanteGnDAO cteDao = new TrConstanteGnDAO(this.conexion);
        // The version attribute comes from the general constant TRVERS, not from the definition
        // itself. It is left out when the constant has no rows, and only the first row is read.
        TrConstanteGn[] versiones = cteDao.obtenerConstanteGn("TRVERS", new ClausulaWhere(), new ClausulaOrderBy());
        if (versiones != null && versiones.length > 0) {
            addAtributoXML(eDDP, "version", versiones[0].getVALOR());
        }
        addAtributoXML(eDDP, "organo", DDP.getORGANISMO().getREFORGANISMO());
        addAtributoXML(eDDP, "organo_competente", DDP.getORGCOMPETENTE().getREFORGANISMO());
        addAtributoXML(eDDP, "organo_resuelve", DDP.getORGRESUELVE().getREFORGANISMO());
        addAtributoXML(eDDP, "organo_tramita", DDP.getORGTRAMITA().getREFORGANISMO());
        // motor_tramita comes from the active library rather than from the database row.
        addAtributoXML(eDDP, "motor_tramita", this.biblioteca.obtenerMotorTramita());
        addAtributoXML(eDDP, "informar", DDP.getINFORMAR());
        addAtributoXML(eDDP, "descrip_ampliada", DDP.getDESCRIPCIONAMP());
        addAtributoXML(eDDP, "vigente", DDP.getVIGENTE());
        addAtributoXML(eDDP, "categoria", DDP.getCATEGORIA());
        // Both lookups start from the same parent reference, and the second argument selects the
        // kind, "F" or "S". Each of the paired attributes below is written only when its lookup
        // returns a definition.
        TrDefProcedimiento familia = obtenerPadreBBDD(DDP.getREFDEFPROCPADRE(), "F");
        TrDefProcedimiento subfamilia = obtenerPadreBBDD(DDP.getREFDEFPROCPADRE(), "S");
        if (familia != null) {
            addAtributoXML(eDDP, "familia", familia.getABREVIATURA());
            addAtributoXML(eDDP, "desc_familia", familia.getDESCRIPCION());
        }
        if (subfamilia != null) {
            addAtributoXML(eDDP, "subfamilia", subfamilia.getABREVIATURA());
            addAtributoXML(eDDP, "desc_subfamilia", subfamilia.getDESCRIPCION());
        }


        // comentarios is added last, after the family and subfamily attributes.
        addAtributoXML(eDDP, "comentarios", DDP.getCOMENTARIOS());
        this.log.info("Saliendo del método...", METODO);
        return eDDP;
    }

  /**
   * Obtiene las metafases del sistema, asociadas a una definición de
   * procedimiento si se indica
   * 
   * @param idDDP
   *          Identificador de la DDP de la que tenemos que buscar las metafases
   * @return Objeto de la clase Element con las metafases
   * @throws Exception
   *           Cualquier excepción relacionada con la obtención de los datos
   */
  protected Element obtenerMetafasesBBDD(TpoPK idDDP) throws Exception {
    final String METODO = "obtenerMetafasesBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    // Contruímos la cláusula WHERE de la sentencia SQL
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrMetafase.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL,
        trSistema.getREFSTMA().getPkVal().toString());    

    TrMetafaseDAO dao = new TrMetafaseDAO(conexion);
    TrMetafase[] metafases = null;
    // A missing DDP, or one with a null key value, means every metafase of the system is listed,
    // with no order clause passed. Otherwise the query is also restricted to the DDP.
    if (idDDP == null || idDDP.getPkVal() == null) {
      metafases = dao.obtenerMetafase(null, where, null);
    }
    else {
      metafases = dao.obtenerMetafase(null, idDDP, where,
          new ClausulaOrderBy());
    }

    Element eMetafases = null;
    // With no rows the method returns null rather than an empty METAFASES element.
    if (metafases != null && metafases.length != 0) {
      eMetafases = new Element("METAFASES");
      for (int i=0; i<metafases.length;i++) {
        TrMetafase metafase = metafases[i];
        Element eMetafase = new Element("METAFASE");

        addAtributoXMLObligatorio(eMetafase,"id",metafase.getREFMETAFASE());
        addAtributoXMLObligatorio(eMetafase, "nombre",metafase.getNOMBRE());
        addAtributoXMLObligatorio(eMetafase, "descripcion",metafase.getDESCRIPCION());
        addAtributoXML(eMetafase, "orden", metafase.getORDEN());
        addAtributoXML(eMetafase, "informar", metafase.getINFORMAR());

        // Añadimos los hijos de la metafase
        addElementoConHijosXML(eMetafase, obtenerFasesBBDD(metafase.getREFMETAFASE(), idDDP));
        eMetafases.addContent(eMetafase);
      }
    }
    
    log.info("Saliendo del método...", METODO);
    return eMetafases;
  }

  /**
   * Obtiene las fases de una metafase, asociadas a una definición de
   * procedimiento si se indica
   * 
   * @param idMetafase
   *          Identificador de la metafase a la que está asociado un conjunto de fases que se quiere obtener
   * @param idDDP
   *          Identificador de la DDP de la que tenemos que buscar las fases
   * @return Objeto de la clase Element con las fases
   * @throws Exception
   *           Cualquier excepción relacionada con la obtención de los datos
   */
  protected Element obtenerFasesBBDD(TpoPK idMetafase, TpoPK idDDP)
      throws Exception {
    final String METODO = "obtenerFasesBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    // Contruímos la cláusula WHERE de la sentencia SQL
    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrFase.CAMPO_REFMETAFASE, OperadorWhere.OP_IGUAL, idMetafase.toString());    
    where.addExpresion(TrFase.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());
    
    TrFaseDAO dao = new TrFaseDAO(conexion);
    TrFase[] fases = null;
    // The same rule as for metafases applies, so the phases listed under each metafase follow the
    // same DDP filter.
    if (idDDP == null || idDDP.getPkVal() == null) {
      fases = dao.obtenerFase(null, where, null);
    }
    else {
      fases = dao.obtenerFase(null, idDDP, where, new ClausulaOrderBy());
    }
    Element eFases = null;
    if (fases != null && fases.length > 0) {
      eFases = new Element("FASES");
      for (int i = 0; i < fases.length; i++) {
        TrFase fase = fases[i];
        Element eFase = new Element("FASE");

        addAtributoXMLObligatorio(eFase, "id", fase.getREFFASE());
        addAtributoXMLObligatorio(eFase, "nombre",fase.getNOMBRE());
        addAtributoXMLObligatorio(eFase, "descripcion", fase.getDESCRIPCION());
        addAtributoXML(eFase, "orden",fase.getORDEN());
        // A phase with no DEFPROC throws NullPointerException, which is swallowed. The
        // defproc_r_id attribute and the debug line are then skipped.
        try {
          addAtributoXML(eFase, "defproc_r_id", fase.getDEFPROC().getREFDEFPROC());
          log.debug((new StringBuffer("la fase ")).append(eFase.getAttribute("id")).append(" apunta al proc. reut. ").append(eFase.getAttribute("defproc_r_id")).toString());
        }
        catch (NullPointerException npe) {
        }
        addAtributoXML(eFase, "informar",fase.getINFORMAR());
        addAtributoXML(eFase, "texto_aux", fase.getTEXTOAUXILIAR());

        eFases.addContent(eFase);
      }
    }
    
    log.info("Saliendo del método...", METODO);
    return eFases;
  }

  /**
   * Obtiene las transiciones de estado asociadas a una definición de
   * procedimiento
   * 
   * @param idDDP
   *          Identificador de la definición de procedimiento para la que queremos las transiciones
   * @return Objeto de la clase Element con las transiciones
   * @throws Exception
   */
  protected Element obtenerTransicionesBBDD(TpoPK idDDP) throws Exception {
    final String METODO = "obtenerTransicionesBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    ClausulaWhere where = new ClausulaWhere();
    where.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IS_NULL);

    TrTransicionDefProcedimientoDAO dao = new TrTransicionDefProcedimientoDAO(conexion);
    TrTransicionDefProcedimiento[] transiciones = dao.obtenerTransicionDefProcedimiento(null, idDDP, where, new ClausulaOrderBy());

    Element eTransiciones = null;
    if (transiciones != null && transiciones.length != 0) {

      eTransiciones = new Element("TRANSICIONES");

      for (int i = 0; i < transiciones.length; i++) {

        TrTransicionDefProcedimiento transicionDDP = transiciones[i];
        TrTransicion transicion = transicionDDP.getTRANSICION();


        Element eTransicion = new Element("TRANSICION");

        addAtributoXMLObligatorio(eTransicion, "id", transicion.getREFTRANSICION());
        addAtributoXMLObligatorio(eTransicion, "etiqueta",transicion.getETIQUETA());
        addAtributoXMLObligatorio(eTransicion, "descripcion", transicion.getDESCRIPCION());

        // The phase ids are taken as raw key values. A null here decides both the type remapping
        // and whether FASE_INI or FASES_FIN is written.
        BigDecimal faseIniId = (transicion.getFASEINI() != null) ? transicion.getFASEINI().getREFFASE().getPkVal() : null;
        BigDecimal faseFinId = (transicion.getFASEFIN() != null) ? transicion.getFASEFIN().getREFFASE().getPkVal() : null;
        String tipo = transicion.getTIPO();

        // Una transición normal sin fase inicial es inicial y sin fase final es final
        if (faseIniId == null) {
          if (tipo != null)
            tipo = (tipo.equals("N"))?"I":tipo;
        }
        else if (faseFinId == null) {
          if (tipo != null)
            tipo = (tipo.equals("N"))?"F":tipo;
        }

          addAtributoXMLObligatorio(eTransicion, "tipo", tipo);
          // A transition with no act type is handled the same way: the NullPointerException is
          // caught and actoadm_id is left out.
          try {
              addAtributoXML(eTransicion, "actoadm_id", transicion.getTIPOACTO().getREFTIPOACTO());
          }
          catch (NullPointerException e) {
              log.debug(new StringBuffer("actoadm_id de la iteración ").append(i).append(" viene nulo").toString(), METODO);
          }


        addAtributoXML(eTransicion, "desc_fecha", transicion.getDESCFECHA());
        addAtributoXML(eTransicion, "orden", transicion.getORDEN());
        addAtributoXMLObligatorio(eTransicion, "valida", transicion.getVALIDA());
        addAtributoXML(eTransicion, "informar", transicion.getINFORMAR());
        addAtributoXML(eTransicion, "etiq_larga", transicion.getETIQLARGA());
        // The maximum number of occurrences comes from the link between the transition and the
        // DDP, not from the transition itself.
        addAtributoXML(eTransicion, "max_ocurrencias", transicionDDP.getNUMMAX());
        if (faseIniId != null) {
          Element eFaseIni = new Element("FASE_INI");
          Element eFaseId = new Element("FASE_ID");
          addAtributoXMLObligatorio(eFaseId, "id", faseIniId);
          eFaseIni.addContent(eFaseId);
          addElementoConHijosXML(eTransicion, eFaseIni);
        }
        if (faseFinId!=null) {
          Element eFaseFin = new Element("FASES_FIN");
          Element eFaseId = new Element("FASE_ID");
          addAtributoXMLObligatorio(eFaseId, "id", faseFinId);
          eFaseFin.addContent(eFaseId);
          addElementoConHijosXML(eTransicion, eFaseFin);
        }

        // The check uses the raw type from the transition, not the remapped tipo, and trims and
        // upper-cases it, so "d " also matches. Each child transition linked to this one through
        // REFTRANXTRAN adds its final phase to a single FASES_FIN element. If the transition also
        // has its own final phase, it ends up with two FASES_FIN children.
        if (transicion.getTIPO().trim().toUpperCase().equals("D")) {
          ClausulaWhere tranWhere = new ClausulaWhere();
          tranWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IGUAL, transicion.getREFTRANSICION().getPkVal().toString());

          TrTransicionDefProcedimientoDAO tranDao = new TrTransicionDefProcedimientoDAO(conexion);
          TrTransicionDefProcedimiento[] transicionesHijas = tranDao.obtenerTransicionDefProcedimiento(null, idDDP, tranWhere, new ClausulaOrderBy());

          log.debug((new StringBuffer("transicionesHijas.length: ")).append(transicionesHijas.length).toString(), METODO);

          Element eFaseFin = new Element("FASES_FIN");
          for (int j = 0; j < transicionesHijas.length; j++) {
            TrTransicion transicionHija = transicionesHijas[j].getTRANSICION();
            Element eFaseId = new Element("FASE_ID");
            addAtributoXMLObligatorio(eFaseId, "id", transicionHija.getFASEFIN().getREFFASE());
            eFaseFin.addContent(eFaseId);
          }
          addElementoConHijosXML(eTransicion, eFaseFin);
        }

        // Añadimos los permisos de tramitación de la transición
        addElementoConHijosXML(eTransicion,obtenerPermisosTramitacionTranBBDD(idDDP, transicion.getREFTRANSICION()));
        eTransiciones.addContent(eTransicion);
      }
    }
    log.info("Saliendo del método...", METODO);
    return eTransiciones;
  }

  /**
   * Obtiene los permisos de tramitación asociados una transición
   *
   * @param idDDP
   *          Identificador de la definición de procedimiento
   * @param idTran
   *          Identificador de la transición para la que queremos obtener los permisos
   * @return Objeto de la clase Element con los permisos, o null si no hay
   * @throws Exception
   */
  protected Element obtenerPermisosTramitacionTranBBDD(TpoPK idDDP, TpoPK idTran) throws Exception {
    final String METODO = "obtenerPermisosTramitacionBBDD(TpoPK,TpoPk)";
    log.info("Entrando en el método...", METODO);
    TrTransicionPerfilDAO dao = new TrTransicionPerfilDAO(conexion);
    TrTransicionPerfil[] permisos = dao.obtenerTransicionPerfil(idDDP, idTran, null, new ClausulaWhere(), new ClausulaOrderBy());

    Element ePermisos = null;
    // With no profiles the method returns null instead of an empty PERMISOS_TRAMITACION element.
    if (permisos != null && permisos.length != 0) {
      ePermisos = new Element("PERMISOS_TRAMITACION");
      
      for (int i = 0; i < permisos.length; i++) {
        TrTransicionPerfil perfil = permisos[i];
        Element ePerfil = new Element("PERFIL_TRANSICION");

        addAtributoXMLObligatorio(ePerfil, "perfil_id", perfil.getREFPERFILUSU());
        addAtributoXMLObligatorio(ePerfil, "permiso", perfil.getPERMISO());
        ePermisos.addContent(ePerfil);
      }
    }
    log.info("Saliendo del método...", METODO);
    return ePermisos;
  }

  /**
   * Obtiene las tareas de fase asociadas a una definición de procedimiento.
   * Actualiza hTareasFase, que es un hashtable que actalia (fase,tarea)->tareaFase
   * siendo tarea el identificador del tipo de documento o bloqueFin
   *
   * @param idDDP
   *          Identificador de la DDP
   * @param tareas
   *          Objeto que contiene todas las tareas.
   * @param hTareasFase
   *          Hastable(fase, tarea) -> tareaFase
   *          tarea es el identificador de tipo de documento o bloque fin
   * @return Objeto de la clase Element con las tareas
   * @throws Exception
   *           Cualquier excepción relacionada con la obtención de los datos
   */

  protected Element obtenerTareasFaseBBDD(TpoPK idDDP, Element tareas, Hashtable hTareasFase) throws Exception {
    final String METODO = "obtenerTareasFaseBBDD(TpoPK)";
    log.info("Entrando en el método...", METODO);

    // Obtenemos las tareas relacionadas con la DDP
    // TAREAS DE DOCUMENTO
    TrDocumentoPermitidoDefProcDAO docDao = new TrDocumentoPermitidoDefProcDAO(conexion);
    TrDocumentoPermitidoDefProc[] documentos = docDao.obtenerDocumentoPermitidoDefProc(null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());

    // TAREAS DE BLOQUE
    TrBloquePermitidoDefProcDAO blqDao = new TrBloquePermitidoDefProcDAO(conexion);
    TrBloquePermitidoDefProc[] bloques = blqDao.obtenerBloquePermitidoDefProc(null, idDDP, new ClausulaWhere(), new ClausulaOrderBy());

    // Creamos el XML
    Element eTareas = null;
    // The container is created if either list has rows. The method returns null only when both
    // lists are empty or null.
    if ((documentos != null && documentos.length != 0) ||
        (bloques != null && bloques.length != 0)) {
      eTareas = new Element("TAREAS_FASE");

      // One counter is shared by documents and blocks and is incremented before use, so ids start
      // at 1. With 3 documents and 2 blocks, the documents get 1 to 3 and the blocks get 4 and 5.
      // The ids are unique only within one call.
      long idTareaFase = 0;

      if (documentos != null) {
        log.debug("Zona de documentos", METODO);
        for (int i = 0; i < documentos.length; i++) {
          idTareaFase++;
          TrDocumentoPermitido documento = documentos[i].getDOCPER();
          ClausulaWhere where = new ClausulaWhere();
          where.addExpresion(TrTipoDocumento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());                    
          TrTipoDocumentoDAO dao = new TrTipoDocumentoDAO(conexion);
          TrTipoDocumento[] aTipoDoc = dao.obtenerTipoDocumento(documento.getTIPODOC().getREFTIPODOC(),  where , new ClausulaOrderBy());

          TrTipoDocumento tipoDoc = null;

          // This throws when the document type does not belong to the system, which aborts the
          // whole method. Entries already put into hTareasFase during earlier iterations stay
          // there.
          if(!(aTipoDoc != null && aTipoDoc.length > 0)) {
        	  throw new TrException((new StringBuffer("El tipo de documento con identificador ").append(documento.getTIPODOC().getREFTIPODOC()).append(" no pertenece al sistema con identificador ").append(trSistema.getREFSTMA()).toString()));
          }
          else
        	  tipoDoc = aTipoDoc[0];
          
          Element eTarea = new Element("TAREA_FASE");
          addAtributoXMLObligatorio(eTarea, "id", Long.toString(idTareaFase));
          addAtributoXMLObligatorio(eTarea, "etiqueta",documento.getETIQUETA());
          addAtributoXMLObligatorio(eTarea, "descripcion", documento.getDESCRIPCION());
          addAtributoXMLObligatorio(eTarea, "obligatoria", documento.getOBLIGATORIO());

          String faseId = documento.getFASE().getREFFASE().getPkVal().toString();
          String idTarea = buscarTareaId(tareas, tipoDoc);
          addAtributoXMLObligatorio(eTarea, "tarea_id", idTarea);
          addAtributoXMLObligatorio(eTarea, "fase_id", faseId);
          addAtributoXMLObligatorio(eTarea, "valida", documento.getVALIDO());
          addAtributoXML(eTarea, "orden", documento.getORDEN());

          // añadimos la relación (fase,tarea) que nos va a servir para mapear luego en las transiciones de tareas
          String docId = documento.getTIPODOC().getREFTIPODOC().getPkVal().toString();

          // The key is "f" + phase id + "d" + document type id, so phase 12 with type 7 gives
          // "f12d7" and maps to the tarea-fase id as a string. Blocks use "b" instead, so a
          // document and a block with the same id in the same phase do not collide. A repeated
          // (phase, type) pair overwrites the earlier entry.
          hTareasFase.put((new StringBuffer("f")).append(faseId).append("d").append(docId).toString(),Long.toString(idTareaFase));

          addAtributoXML(eTarea, "informar", documento.getINFORMAR());
          addAtributoXML(eTarea, "etiq_larga", documento.getETIQLARGA());

          // Añadimos los permisos de tramitación de la tarea
          addElementoConHijosXML(eTarea,obtenerPermisosTramitacionDocBBDD(documentos[i]));
          eTareas.addContent(eTarea);
        }
      }

      if (bloques != null) {

        log.debug("Zona de bloques", METODO);
        for (int i = 0; i < bloques.length; i++) {
          idTareaFase++;
          TrBloquePermitido bloque = bloques[i].getBLOQUEPER();

          ClausulaWhere where = new ClausulaWhere();
          where.addExpresion(TrBloque.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());

          TrBloqueDAO dao = new TrBloqueDAO(conexion);
          TrBloque bloqueFin = null;
          TrBloque[] aBloque = dao.obtenerBloque(bloque.getBLOQUEFIN().getREFBLOQUE(), where, new ClausulaOrderBy());

              
          // The final block is mandatory. If it is missing from the current system, the method
          // aborts.
          if(aBloque != null && aBloque.length > 0)
        	  bloqueFin = aBloque[0];
          else
        	  throw new TrException((new StringBuffer("El bloque con identificador ").append(bloque.getBLOQUEFIN().getREFBLOQUE()).append(" no pertenece al sistema con identificador ").append(trSistema.getREFSTMA()).toString()));

          TrBloque bloqueIni = null;
          // The initial block is optional and is looked up only when its id is present. If it is
          // absent, bloqueIni stays null and that null is what gets passed to buscarTareaId
          // further down.
          if(bloque.getBLOQUEINI() != null && bloque.getBLOQUEINI().getREFBLOQUE() != null && bloque.getBLOQUEINI().getREFBLOQUE().getPkVal() != null) {
          	  // The same WHERE clause is reused, so the initial block must also belong to the
          	  // current system or a TrException is thrown.
          	  aBloque = dao.obtenerBloque(bloque.getBLOQUEINI().getREFBLOQUE(), where, new ClausulaOrderBy());
	          if(aBloque != null && aBloque.length > 0)
	        	  bloqueIni = aBloque[0];
	          else
	        	  throw new TrException((new StringBuffer("El bloque con identificador ").append(bloque.getBLOQUEINI().getREFBLOQUE()).append(" no pertenece al sistema con identificador ").append(trSistema.getREFSTMA()).toString()));
          }          

          Element eTarea = new Element("TAREA_FASE");
          addAtributoXMLObligatorio(eTarea, "id", Long.toString(idTareaFase));
          addAtributoXMLObligatorio(eTarea, "etiqueta", bloque.getETIQUETA());
          addAtributoXMLObligatorio(eTarea, "descripcion",bloque.getDESCRIPCION());
          addAtributoXMLObligatorio(eTarea, "obligatoria",bloque.getOBLIGATORIO());

          String faseId = bloque.getFASE().getREFFASE().toString();
          String idTarea = buscarTareaId(tareas, bloqueFin);
          addAtributoXMLObligatorio(eTarea, "tarea_id", idTarea);
          addAtributoXMLObligatorio(eTarea, "fase_id", faseId);
          addAtributoXML(eTarea, "orden", bloque.getORDEN());

          // añadimos la relación (fase,tarea) que nos va a servir para mapear luego en las transiciones de tareas
          String bloqId = bloqueFin.getREFBLOQUE().toString();
          // This is the block counterpart of the document key: "f" + phase id + "b" + final block
          // id. For example, phase 12 with block 3 gives "f12b3".
          hTareasFase.put((new StringBuffer("f")).append(faseId).append("b").append(bloqId).toString(),Long.toString(idTareaFase));

          addAtributoXMLObligatorio(eTarea, "valida",bloque.getVALIDO());
          addAtributoXML(eTarea, "informar", bloque.getINFORMAR());
          addAtributoXML(eTarea, "etiq_larga", bloque.getETIQLARGA());
          idTarea = buscarTareaId(tareas,bloqueIni);
          addAtributoXML(eTarea, "tarea_llamante_id",idTarea);

          // Añadimos los permisos de tramitación de la tarea
          addElementoConHijosXML(eTarea,obtenerPermisosTramitacionBloqBBDD(bloques[i]));
          eTareas.addContent(eTarea);
        }
      }
    }
    log.info("Saliendo del método...", METODO);
    return eTareas;       
  }

	protected String buscarTareaId(Element padre, String etiqueta, String descripcion,
								   String blqIni, String blqFin, String doc) throws Exception
	{
		final String METODO = "buscarTareaId(TpoPK)";

		log.info("Entrando en el método...", METODO);

		List lista = padre.getChildren("TAREA");
		for(int i = 0; i < lista.size(); i++)
		{
			Element hijo = (Element) lista.get(i);
			log.debug(hijo.getAttributes().toString(), METODO);
			log.debug("etiqueta: [" + etiqueta + "], descripcion: [" + descripcion +
					  "], blqIni: [" + blqIni + "], blqFin: [" + blqFin +
					  "], doc: [" + doc + "]", METODO);
			// etiqueta and descripcion must not be null, since they are the receivers of equals. A
			// TAREA without these attributes simply does not match.
			if(etiqueta.equals(hijo.getAttributeValue("nombre")) &&
			   descripcion.equals(hijo.getAttributeValue("descripcion")))
			{
				// A document match is checked before a block match. A matching TAREA must have a
				// DATOS_DOCUMENTO child when doc is given, and a DATOS_BLOQUE child when the block
				// ids are given, or getChild returns null here.
				if(doc != null &&
				   doc.equals(hijo.getChild("DATOS_DOCUMENTO").
							  getAttributeValue("documento_id")))
				{
					log.info("Saliendo del método...", METODO);
					return hijo.getAttributeValue("id");
				}
				else if(blqIni != null && blqFin != null &&
				   blqIni.equals(hijo.getChild("DATOS_BLOQUE").
							  getAttributeValue("bloque_ini_id")) &&
				   blqIni.equals(hijo.getChild("DATOS_BLOQUE").
							  getAttributeValue("bloque_ini_id")))
				{
					log.info("Saliendo del método...", METODO);
					return hijo.getAttributeValue("id");
				}
			}
		}

		// Returns null when no TAREA matches. Otherwise the first match in document order wins.
		return null;
	}

	protected String buscarTareaId(Element padre, TrTipoDocumento tipoDoc) throws Exception
	{
		final String METODO = "buscarTareaId(Element,TrTipoDocumento)";

		log.info("Entrando en el método...", METODO);

		String tareaId = null;

		if(tipoDoc != null)
		{
			final String id = tipoDoc.getREFTIPODOC().toString();
			final String etiqueta = tipoDoc.getNOMBRE();
			final String descripcion = tipoDoc.getDESCRIPCION();

			// GENERAR_DOCUMENTO is tried before INCORPORAR_DOCUMENTO, so if both tasks exist the
			// generating one is returned. A null tipoDoc gives null without searching.
			tareaId = buscarTareaId(padre, id, etiqueta, descripcion, "GENERAR_DOCUMENTO");
			if(tareaId == null)
				tareaId = buscarTareaId(padre, id, etiqueta, descripcion,
										"INCORPORAR_DOCUMENTO");
		}

		log.info("Saliendo del método...", METODO);

		return tareaId;
	}

	protected String buscarTareaId(Element padre, TrBloque bloque) throws Exception
	{
		final String METODO = "buscarTareaId(Element,TrBloque)";

		log.info("Entrando en el método...", METODO);

		String tareaId = null;

		if(bloque != null)
		{
			final String id = bloque.getREFBLOQUE().toString();
			final String etiqueta = bloque.getNOMBRE();
			final String descripcion = bloque.getDESCRIPCION();

			// MANIPULAR_DATOS is tried before OTROS. A null bloque gives null.
			tareaId = buscarTareaId(padre, id, etiqueta, descripcion, "MANIPULAR_DATOS");
			if(tareaId == null)
				tareaId = buscarTareaId(padre, id, etiqueta, descripcion, "OTROS");
		}

		log.info("Saliendo del método...", METODO);

		return tareaId;
	}

	protected String buscarTareaId(Element padre, String id, String etiqueta,
								   String descripcion, String tipo) throws Exception
	{
		final String METODO = "buscarTareaId(Element,String,String,String,String)";

		log.info("Entrando en el método...", METODO);

		List lista = padre.getChildren("TAREA");
		for(int i = 0; i < lista.size(); i++)
		{
			Element hijo = (Element) lista.get(i);
			log.debug(hijo.getAttributes().toString(), METODO);
			log.debug("etiqueta: [" + etiqueta + "], descripcion: [" + descripcion +
					  "], id: [" + id + "], tipo: [" + tipo + "]", METODO);
			// id must not be null. Because the checks short-circuit, only a TAREA whose
			// tipodoc_bloque_id matches needs a "tipo" attribute before equals is called on it.
			if(id.equals(hijo.getAttributeValue("tipodoc_bloque_id")) &&
			   hijo.getAttributeValue("tipo").equals(tipo) &&
			   etiqueta.equals(hijo.getAttributeValue("nombre")) &&
			   descripcion.equals(hijo.getAttributeValue("descripcion")))
			{
				log.info("Saliendo del método...", METODO);
				return hijo.getAttributeValue("id");
			}
		}

		return null;
	}

	protected Element obtenerPermisosTramitacionDocBBDD(TrDocumentoPermitidoDefProc docPer)
		throws Exception
	{
		final String METODO = "obtenerPermisosTramitacionDocBBDD(TpoPK,TpoPk)";

		log.info("Entrando en el método...", METODO);

		final TpoPK idDDP = docPer.getREFDEFPROC();
		final TrDocumentoPermitido doc = docPer.getDOCPER();
		// The permitted document must carry both a TIPODOC and a FASE.
		final TpoPK idTipDoc = doc.getTIPODOC().getREFTIPODOC();
		final TpoPK idFase = doc.getFASE().getREFFASE();

		/* Acceso a base de datos */
		TrDocumentoPermitidoPerfilDAO dao = new TrDocumentoPermitidoPerfilDAO(conexion);
		TrDocumentoPermitidoPerfil[] permisos =
			dao.obtenerDocumentoPermitidoPerfil(null, null, idTipDoc, idFase, idDDP,
												new ClausulaWhere(),
												new ClausulaOrderBy());

		Element ePermisos = null;
		// Returns null rather than an empty PERMISOS_TRAMITACION when no profile rows are found.
		if(permisos != null && permisos.length != 0)
		{
			ePermisos = new Element("PERMISOS_TRAMITACION");
			for(int i = 0; i < permisos.length; i++)
			{
				TrDocumentoPermitidoPerfil perfil = permisos[i];

				Element ePerfil = new Element("PERFIL_TAREA");
				addAtributoXMLObligatorio(ePerfil, "perfil_id", perfil.getPERFILUSU().getREFPERFILUSU());
				addAtributoXMLObligatorio(ePerfil, "permiso", perfil.getPERMISO());

				ePermisos.addContent(ePerfil);
			}
		}

		log.info("Saliendo del método...", METODO);

		return ePermisos;
	}

	protected Element obtenerPermisosTramitacionBloqBBDD(TrBloquePermitidoDefProc bloqPer)
		throws Exception
	{
		final String METODO = "obtenerPermisosTramitacionDocBBDD(TpoPK,TpoPk)";

		log.info("Entrando en el método...", METODO);

		final TpoPK idDDP = bloqPer.getREFDEFPROC();
		final TrBloquePermitido bloq = bloqPer.getBLOQUEPER();
		final TpoPK idBlqPer = bloq.getREFBLOQUEPER();
		// A permitted block may have no start block. SQL "= null" never matches, so that case has
		// to be filtered with IS NULL instead of an equality.
		final String idBloqIni = bloq.getBLOQUEINI() != null ?
			bloq.getBLOQUEINI().getREFBLOQUE().toString() : null;
		// The end block, unlike the start block, must be present.
		final String idBloqFin = bloq.getBLOQUEFIN().getREFBLOQUE().toString();

		ClausulaWhere where = new ClausulaWhere();
		if(idBloqIni == null)
			where.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEINI,
							   OperadorWhere.OP_IS_NULL);
		else
			where.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEINI,
							   OperadorWhere.OP_IGUAL, idBloqIni);
		where.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEFIN,
						   OperadorWhere.OP_IGUAL, idBloqFin);

		/* Acceso a base de datos */
		TrBloquePermitidoPerfilDAO dao = new TrBloquePermitidoPerfilDAO(conexion);
		TrBloquePermitidoPerfil[] permisos =
			dao.obtenerBloquePermitidoPerfil(null, idDDP, idBlqPer, where, new ClausulaOrderBy());

		Element ePermisos = null;
		if(permisos != null && permisos.length != 0)
		{
			ePermisos = new Element("PERMISOS_TRAMITACION");
			for(int i = 0; i < permisos.length; i++)
			{
				TrBloquePermitidoPerfil perfil = permisos[i];

				Element ePerfil = new Element("PERFIL_TAREA");
				// Block profiles only get perfil_id. Unlike document profiles, they have no
				// permiso attribute.
				addAtributoXMLObligatorio(ePerfil, "perfil_id", perfil.getPERFILUSU().getREFPERFILUSU());

				ePermisos.addContent(ePerfil);
			}
		}

		log.info("Saliendo del método...", METODO);

		return ePermisos;
	}

	protected String buscarTareaFaseId(Hashtable padre, String faseId, String docId) throws Exception
	{
		final String METODO = "buscarTareaFaseId(TpoPK)";

		log.info("Entrando en el método...", METODO);

		// The key has the form "f" + fase + "d" + tipo doc, so fase 3 and document 12 give
		// "f3d12". The table must be filled with the same format. A key that is not there returns
		// null.
		String tareaFase = (String) padre.get(new StringBuffer("f").append(faseId).
											  append("d").append(docId).toString());

		log.info("Saliendo del método...", METODO);

		return tareaFase;
	}

	protected String buscarTareaFaseId(Hashtable padre, TrBloquePermitido bloque) throws Exception
	{
		final String METODO = "buscarTareaFaseId(TpoPK)";

		log.info("Entrando en el método...", METODO);

		// Block keys use "b" instead of "d" and take only the end block, so fase 3 and end block 7
		// give "f3b7". The start block is not part of the key.
		String faseId = bloque.getFASE().getREFFASE().toString();
		String bloqId = bloque.getBLOQUEFIN().getREFBLOQUE().toString();
		String tareaFase = (String) padre.get(new StringBuffer("f").append(faseId).
											  append("b").append(bloqId).toString());

		log.info("Saliendo del método...", METODO);

		return tareaFase;
	}

	protected Element obtenerCondicionesTramitacionBBDD(TpoPK idDDP, Hashtable hTareasFase)
		throws Exception
	{
		final String METODO = "obtenerCondicionesTramitacionBBDD(TpoPK,Hashtable)";

		log.info("Entrando en el método...", METODO);

		// The container is always returned, even when neither part has content.
		Element eCondiciones = new Element("CONDICIONES_TRAMITACION");

		// Transition conditions are added before task conditions, which fixes their order in the
		// output.
		addElementoConHijosXML(eCondiciones, obtenerCondicionesTransicionBBDD(idDDP));
		addElementoConHijosXML(eCondiciones, obtenerCondicionesTareaBBDD(idDDP, hTareasFase));

		log.info("Saliendo del método...", METODO);

		return eCondiciones;
	}

	protected Element obtenerCondicionesTransicionBBDD(TpoPK idDDP) throws Exception
	{
		final String METODO = "obtenerCondicionesTransicionBBDD(TpoPK)";

		log.info("Entrando en el método...", METODO);

		ClausulaWhere where = new ClausulaWhere();
		TrCondicionTransicionDAO dao = new TrCondicionTransicionDAO(conexion);
		TrCondicionTransicion[] condiciones =
			dao.obtenerCondicionTransicion(null, null, idDDP, where, new ClausulaOrderBy());

		Element eCondiciones = null;
		if(condiciones != null && condiciones.length != 0)
		{
			eCondiciones = new Element("CONDICIONES_TRANSICION");
			// Ids are positions in this result, starting at 1 and rising by one for each row, not
			// database keys.
			long idCondicion = 0;
			for(int i = 0; i < condiciones.length; i++)
			{
				idCondicion++;
				TrCondicionTransicion condicion = condiciones[i];

				Element eCondicion = new Element("CONDICION_TRANSICION");
				addAtributoXMLObligatorio(eCondicion, "id", Long.toString(idCondicion));
				addAtributoXMLObligatorio(eCondicion, "obligatoria", condicion.getOBLIGATORIA());
				addAtributoXMLObligatorio(eCondicion, "condicion_id", condicion.getCONDICION().getREFCONDICION());
				addAtributoXMLObligatorio(eCondicion, "transicion_id", condicion.getTRANSICION().getREFTRANSICION());
				addAtributoXML(eCondicion, "mensaje_ok", condicion.getMENSAJEOK());
				addAtributoXML(eCondicion, "mensaje_no_ok", condicion.getMENSAJENOOK());
				addAtributoXMLObligatorio(eCondicion, "comprobar", condicion.getCOMPROBAR());
				addAtributoXMLObligatorio(eCondicion, "mostrar_msj", condicion.getMOSTRARMSJ());
				addAtributoXMLObligatorio(eCondicion, "valida", condicion.getVALIDA());

				eCondiciones.addContent(eCondicion);
			}
		}

		log.info("Saliendo del método...", METODO);

		return eCondiciones;
	}

	protected Element obtenerCondicionesTareaBBDD(TpoPK idDDP, Hashtable hTareasFase) throws Exception
	{
		final String METODO = "obtenerCondicionesTareaBBDD(TpoPK,Hashtable)";

		log.info("Entrando en el método...", METODO);

		ClausulaOrderBy orderby = new ClausulaOrderBy();
		// The same where and order objects are passed to both queries below, so any filter added
		// to them applies to both.
		ClausulaWhere where = new ClausulaWhere();

		TrCondicionDocumentoPermitidoDAO docDao = new TrCondicionDocumentoPermitidoDAO(conexion);
		TrCondicionDocumentoPermitido[] condicionesDoc =
			docDao.obtenerCondicionDocumentoPermitido(null, idDDP, null, null, where, orderby);

		TrCondicionBloquePermitidoDAO bloqDao = new TrCondicionBloquePermitidoDAO(conexion);
		TrCondicionBloquePermitido[] condicionesBloq =
			bloqDao.obtenerCondicionBloquePermitido(null, idDDP, null, where, orderby);

		Element eCondiciones = null;
		// Returns null only when both queries come back empty; if either list has rows the element
		// is built, and a null array on one side is skipped below.
		if((condicionesDoc == null || condicionesDoc.length == 0) &&
		   (condicionesBloq == null || condicionesBloq.length == 0))
		{
			log.info("Saliendo del método...", METODO);
			return eCondiciones;
		}

		eCondiciones = new Element("CONDICIONES_TAREA");
		// One counter runs over both loops, so block condition ids continue after document ones.
		// For example, 2 document and 3 block conditions give ids 1 and 2, then 3, 4 and 5.
		long idCondicion = 0;

		if(condicionesDoc != null)
		{
			for(int i = 0; i < condicionesDoc.length; i++)
			{
				idCondicion++;
				TrCondicionDocumentoPermitido condicion = condicionesDoc[i];

				Element eCondicion = new Element("CONDICION_TAREA");
				addAtributoXMLObligatorio(eCondicion, "id", Long.toString(idCondicion));
				addAtributoXMLObligatorio(eCondicion, "obligatoria", condicion.getOBLIGATORIA());
				addAtributoXMLObligatorio(eCondicion, "condicion_id", condicion.getCONDICION().getREFCONDICION());
				String faseId = condicion.getFASE().getREFFASE().toString();
				String docId = condicion.getTIPODOC().getREFTIPODOC().toString();
				String idTareaFase = buscarTareaFaseId(hTareasFase, faseId, docId);
				addAtributoXMLObligatorio(eCondicion, "tareafase_id", idTareaFase);
				addAtributoXML(eCondicion, "mensaje_ok", condicion.getMENSAJEOK());
				addAtributoXML(eCondicion, "mensaje_no_ok", condicion.getMENSAJENOOK());
				addAtributoXMLObligatorio(eCondicion, "comprobar", condicion.getCOMPROBAR());
				addAtributoXMLObligatorio(eCondicion, "mostrar_msj", condicion.getMOSTRARMSJ());
				addAtributoXMLObligatorio(eCondicion, "valida", condicion.getVALIDA());

				eCondiciones.addContent(eCondicion);
			}
		}

		if(condicionesBloq != null)
		{
			for(int i = 0; i < condicionesBloq.length; i++)
			{
				idCondicion++;
				TrCondicionBloquePermitido condicion = condicionesBloq[i];

				Element eCondicion = new Element("CONDICION_TAREA");
				addAtributoXMLObligatorio(eCondicion, "id", Long.toString(idCondicion));
				addAtributoXMLObligatorio(eCondicion, "obligatoria", condicion.getOBLIGATORIA());
				addAtributoXMLObligatorio(eCondicion, "condicion_id", condicion.getCONDICION().getREFCONDICION());
				String idTareaFase = buscarTareaFaseId(hTareasFase, condicion.getBLOQUEPER());
				addAtributoXMLObligatorio(eCondicion, "tareafase_id", idTareaFase);
				addAtributoXML(eCondicion, "mensaje_ok", condicion.getMENSAJEOK());
				addAtributoXML(eCondicion, "mensaje_no_ok", condicion.getMENSAJENOOK());
				addAtributoXMLObligatorio(eCondicion, "comprobar", condicion.getCOMPROBAR());
				addAtributoXMLObligatorio(eCondicion, "mostrar_msj", condicion.getMOSTRARMSJ());
				addAtributoXMLObligatorio(eCondicion, "valida", condicion.getVALIDA());

				eCondiciones.addContent(eCondicion);
			}
		}

		log.info("Saliendo del método...", METODO);

		return eCondiciones;
	}

	protected Element obtenerAccionesTramitacionBBDD(TpoPK idDDP, Hashtable hTareasFase)
		throws Exception
	{
		final String METODO = "obtenerAccionesTramitacionBBDD(TpoPK,Hashtable)";

		log.info("Entrando en el método...", METODO);

		// The container is always returned, even when neither part has content.
		Element eAcciones = new Element("ACCIONES_TRAMITACION");

		addElementoConHijosXML(eAcciones, obtenerAccionesTransicionBBDD(idDDP));
		addElementoConHijosXML(eAcciones, obtenerAccionesTareaBBDD(idDDP, hTareasFase));

		log.info("Saliendo del método...", METODO);

		return eAcciones;
	}

    /**
     * Obtiene el conjunto de acciones asociadas al definición del procedimiento
     *
     * @param idDDP Identificador del DDP del que se quieren obtener las acciones de transición
     * @return el elemento XML con todas las acciones de transición
     *
     * @throws Exception
     */
    protected Element obtenerAccionesTransicionBBDD(TpoPK idDDP) throws Exception
    {

        String METODO = "obtenerAccionesTransicionBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        TrAccionTransicionDAO dao = new TrAccionTransicionDAO(conexion);
        // Only idDDP is given as a key. The where and order clauses are empty.
        TrAccionTransicion[] acciones = dao.obtenerAccionTransicion(null, null, idDDP, where, new ClausulaOrderBy());
        Element eAcciones = null;
        // Returns null, not an empty element, when the DDP has no transition actions. Callers must
        // handle the null.
        if ( (acciones != null) && (acciones.length != 0))
        {
            eAcciones = new Element("ACCIONES_TRANSICION");
            long idAccion = 0l;
            for (int i = 0; i < acciones.length; i++)
            {
                idAccion++;
                TrAccionTransicion accion = acciones[i];
                Element eAccion = new Element("ACCION_TRANSICION");
                addAtributoXMLObligatorio(eAccion, "id", Long.toString(idAccion));
                addAtributoXMLObligatorio(eAccion, "accion_id", accion.getACCION().getREFACCION());
                addAtributoXMLObligatorio(eAccion, "transicion_id", accion.getTRANSICION().getREFTRANSICION());
                // The messages use the optional attribute helper. The references and flags use the
                // required one.
                addAtributoXML(eAccion, "mensaje_ok", accion.getMENSAJEOK());
                addAtributoXML(eAccion, "mensaje_no_ok", accion.getMENSAJENOOK());
                addAtributoXMLObligatorio(eAccion, "comprobar", accion.getCOMPROBAR());
                addAtributoXMLObligatorio(eAccion, "mostrar_msj", accion.getMOSTRARMSJ());
                addAtributoXMLObligatorio(eAccion, "valida", accion.getVALIDA());
                eAcciones.addContent(eAccion);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eAcciones;
    }

    /**
     * Obtiene el conjunto de acciones asociadas a las tareas de un DDP
     *
     * @param idDDP Identificador de la definición del procedimiento a la cual están asociadas las acciones
     *
     * @return el elemento XML con todas las acciones de cada una de las tareas
     *
     * @throws Exception
     */
    protected Element obtenerAccionesTareaBBDD(TpoPK idDDP, Hashtable hTareasFase)
        throws Exception
    {

        String METODO = "obtenerAccionesTareaBBDD(TpoPK,Hashtable)";
        log.info("Entrando en el método...", METODO);
        // This one where clause is passed to both queries below, so any condition added to it
        // filters document actions and block actions alike.
        ClausulaWhere where = new ClausulaWhere();

        // Obtenemos los documentos permitidos
        TrAccionDocumentoPermitidoDAO docDao = new TrAccionDocumentoPermitidoDAO(conexion);
        TrAccionDocumentoPermitido[] accionesDoc = docDao.obtenerAccionDocumentoPermitido(null, idDDP, null, null, where, new ClausulaOrderBy());

        // Obtenemos los bloques permitidos
        TrAccionBloquePermitidoDAO bloqDao = new TrAccionBloquePermitidoDAO(conexion);
        TrAccionBloquePermitido[] accionesBloq = bloqDao.obtenerAccionBloquePermitido(null, idDDP, null, where, new ClausulaOrderBy());

        Element eAcciones = null;
        // The container is created when either list has rows. Each loop below still checks for
        // null, because one list can be null while the other is not.
        if ( ( (accionesDoc != null) && (accionesDoc.length != 0)) || ( (accionesBloq != null) && (accionesBloq.length != 0)))
        {
            eAcciones = new Element("ACCIONES_TAREA");
            // The counter starts at 0 and is incremented before use, so the first id is "1".
            // Document actions and block actions share this counter. For example, 3 document
            // actions and 2 block actions give ids 1 to 5, with the block actions as 4 and 5.
            long idAccion = 0l;
            if (accionesDoc != null)
            {
                for (int i = 0; i < accionesDoc.length; i++)
                {
                    idAccion++;
                    TrAccionDocumentoPermitido accion = accionesDoc[i];
                    Element eAccion = new Element("ACCION_TAREA");
                    addAtributoXMLObligatorio(eAccion, "id", Long.toString(idAccion));
                    // Actions are written in query order: first every document action, then every
                    // block action.
                    addAtributoXMLObligatorio(eAccion, "accion_id", accion.getACCION().getREFACCION());
                    String faseId = accion.getFASE().getREFFASE().toString();
                    String docId = accion.getTIPODOC().getREFTIPODOC().toString();
                    // A document action finds its task-phase by the pair of phase reference and
                    // document type reference. A block action, below, finds it by its permitted
                    // block.
                    String idTareaFase = buscarTareaFaseId(hTareasFase, faseId, docId);
                    addAtributoXMLObligatorio(eAccion, "tareafase_id", idTareaFase);
                    addAtributoXML(eAccion, "mensaje_ok", accion.getMENSAJEOK());
                    addAtributoXML(eAccion, "mensaje_no_ok", accion.getMENSAJENOOK());
                    addAtributoXMLObligatorio(eAccion, "comprobar", accion.getCOMPROBAR());
                    addAtributoXMLObligatorio(eAccion, "mostrar_msj", accion.getMOSTRARMSJ());
                    addAtributoXMLObligatorio(eAccion, "valida", accion.getVALIDA());
                    eAcciones.addContent(eAccion);
                }
            }

            if (accionesBloq != null)
            {
                for (int i = 0; i < accionesBloq.length; i++)
                {
                    idAccion++;
                    TrAccionBloquePermitido accion = accionesBloq[i];
                    Element eAccion = new Element("ACCION_TAREA");
                    addAtributoXMLObligatorio(eAccion, "id", Long.toString(idAccion));
                    addAtributoXMLObligatorio(eAccion, "accion_id", accion.getACCION().getREFACCION());
                    // A block action finds its task-phase by the permitted block itself, not by a
                    // phase and document type pair.
                    String idTareaFase = buscarTareaFaseId(hTareasFase, accion.getBLOQUEPER());
                    addAtributoXMLObligatorio(eAccion, "tareafase_id", idTareaFase);
                    addAtributoXML(eAccion, "mensaje_ok", accion.getMENSAJEOK());
                    addAtributoXML(eAccion, "mensaje_no_ok", accion.getMENSAJENOOK());
                    addAtributoXMLObligatorio(eAccion, "comprobar", accion.getCOMPROBAR());
                    addAtributoXMLObligatorio(eAccion, "mostrar_msj", accion.getMOSTRARMSJ());
                    addAtributoXMLObligatorio(eAccion, "valida", accion.getVALIDA());
                    eAcciones.addContent(eAccion);
                }
            }
        }

        log.info("Saliendo del método...", METODO);
        return eAcciones;
    }

    /**
     * Obtiene el conjunto de avisos asociados a las transiciones y las tareas del DDP
     *
     * @param idDDP Identificador de la definición del procedimiento
     *
     * @return el elemento XML AVISOS_TRAMITACION con todos los avisos de transición y de tarea que posee el DDP
     *
     * @throws Exception
     */
    protected Element obtenerAvisosTramitacionBBDD(TpoPK idDDP, Hashtable hTareasFase)
        throws Exception
    {

        String METODO = "obtenerAvisosTramitacionBBDD(TpoPK,Hashtable)";
        log.info("Entrando en el método...", METODO);
        // The container is always created, even when both child lookups return null, so this
        // method never returns null.
        Element eAvisos = new Element("AVISOS_TRAMITACION");

        // Either child element may be null here when the DDP has no rows of that kind.
        Element eAvisosTran = obtenerAvisosTransicionBBDD(idDDP);
        addElementoConHijosXML(eAvisos, eAvisosTran);
        Element eAvisosTareas = obtenerAvisosTareaBBDD(idDDP, hTareasFase);
        addElementoConHijosXML(eAvisos, eAvisosTareas);
        log.info("Saliendo del método...", METODO);
        return eAvisos;
    }

    /**
     * Obtiene el conjunto de avisos de transición asociados a la definición del procedimiento
     *
     * @param idDDP Identificador del DDP del que se quieren obtener los avisos de transición
     * @return el elemento XML con todos los avisos de transición
     *
     * @throws Exception
     */
    protected Element obtenerAvisosTransicionBBDD(TpoPK idDDP) throws Exception
    {

        String METODO = "obtenerAvisosTransicionBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        TrAvisoTransicionDAO dao = new TrAvisoTransicionDAO(conexion);
        TrAvisoTransicion[] avisos = dao.obtenerAvisoTransicion(null, null, idDDP, where, new ClausulaOrderBy());
        Element eAvisos = null;
        // Returns null, not an empty element, when there are no transition alerts.
        if ( (avisos != null) && (avisos.length != 0))
        {
            eAvisos = new Element("AVISOS_TRANSICION");
            long idAviso = 0l;
            for (int i = 0; i < avisos.length; i++)
            {
                idAviso++;
                TrAvisoTransicion aviso = avisos[i];
                Element eAviso = new Element("AVISO_TRANSICION");
                addAtributoXMLObligatorio(eAviso, "id", Long.toString(idAviso));
                addAtributoXMLObligatorio(eAviso, "aviso_id", aviso.getAVISO().getREFAVISO());
                addAtributoXMLObligatorio(eAviso, "transicion_id", aviso.getTRANSICION().getREFTRANSICION());
                // Alerts carry only mensaje_ok. Unlike actions, there is no mensaje_no_ok or
                // mostrar_msj.
                addAtributoXML(eAviso, "mensaje_ok", aviso.getMENSAJEOK());
                addAtributoXMLObligatorio(eAviso, "comprobar", aviso.getCOMPROBAR());
                addAtributoXMLObligatorio(eAviso, "valida", aviso.getVALIDA());
                eAvisos.addContent(eAviso);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eAvisos;
    }

    /**
     * Obtiene el conjunto de avisos asociados a las tareas de un DDP
     *
     * @param idDDP Identificador de la definición del procedimiento a la cual están asociados los avisos
     *
     * @return el elemento XML con todos los avisos de cada una de las tareas
     *
     * @throws Exception
     */
    protected Element obtenerAvisosTareaBBDD(TpoPK idDDP, Hashtable hTareasFase)
        throws Exception
    {

        String METODO = "obtenerAavisosTareaBBDD(TpoPK,Hashtable)";
        log.info("Entrando en el método...", METODO);
        // This one where clause is passed to both alert queries below, so any condition added to
        // it applies to both.
        ClausulaWhere where = new ClausulaWhere();

        // Obtenemos los documentos permitidos
        TrAvisoDocumentoPermitidoDAO docDao = new TrAvisoDocumentoPermitidoDAO(conexion);
        TrAvisoDocumentoPermitido[] avisosDoc = docDao.obtenerAvisoDocumentoPermitido(null, idDDP, null, null, where, new ClausulaOrderBy());

        // Obtenemos los bloques permitidos
        TrAvisoBloquePermitidoDAO bloqDao = new TrAvisoBloquePermitidoDAO(conexion);
        TrAvisoBloquePermitido[] avisosBloq = bloqDao.obtenerAvisoBloquePermitido(null, idDDP, null, where, new ClausulaOrderBy());

        Element eAvisos = null;
        // Returns null when there are neither document alerts nor block alerts.
        if ( ( (avisosDoc != null) && (avisosDoc.length != 0)) || ( (avisosBloq != null) && (avisosBloq.length != 0)))
        {
            eAvisos = new Element("AVISOS_TAREA");
            // Document alerts and block alerts share one counter. Block alerts take the ids that
            // follow the last document alert.
            long idAviso = 0l;
            if (avisosDoc != null)
            {
                for (int i = 0; i < avisosDoc.length; i++)
                {
                    idAviso++;
                    TrAvisoDocumentoPermitido aviso = avisosDoc[i];
                    Element eAviso = new Element("AVISO_TAREA");
                    addAtributoXMLObligatorio(eAviso, "id", Long.toString(idAviso));
                    addAtributoXMLObligatorio(eAviso, "aviso_id", aviso.getAVISO().getREFAVISO());
                    String faseId = aviso.getFASE().getREFFASE().toString();
                    String docId = aviso.getTIPODOC().getREFTIPODOC().toString();
                    String idTareaFase = buscarTareaFaseId(hTareasFase, faseId, docId);
                    addAtributoXMLObligatorio(eAviso, "tareafase_id", idTareaFase);
                    addAtributoXML(eAviso, "mensaje_ok", aviso.getMENSAJEOK());
                    addAtributoXMLObligatorio(eAviso, "comprobar", aviso.getCOMPROBAR());
                    addAtributoXMLObligatorio(eAviso, "valida", aviso.getVALIDA());
                    eAvisos.addContent(eAviso);
                }
            }
            if (avisosBloq != null)
            {
                for (int i = 0; i < avisosBloq.length; i++)
                {
                    idAviso++;
                    TrAvisoBloquePermitido aviso = avisosBloq[i];
                    Element eAviso = new Element("AVISO_TAREA");
                    addAtributoXMLObligatorio(eAviso, "id", Long.toString(idAviso));
                    addAtributoXMLObligatorio(eAviso, "aviso_id", aviso.getAVISO().getREFAVISO());
                    String idTareaFase = buscarTareaFaseId(hTareasFase, aviso.getBLOQUEPER());
                    addAtributoXMLObligatorio(eAviso, "tareafase_id", idTareaFase);
                    addAtributoXML(eAviso, "mensaje_ok", aviso.getMENSAJEOK());
                    addAtributoXMLObligatorio(eAviso, "comprobar", aviso.getCOMPROBAR());
                    addAtributoXMLObligatorio(eAviso, "valida", aviso.getVALIDA());
                    eAvisos.addContent(eAviso);
                }
            }

        }

        log.info("Saliendo del método...", METODO);
        return eAvisos;
    }

    /**
     * Obtiene el control de plazos (simples y compuestos) de la definición del procedimiento
     *
     * @param idDDP Identificador del DDP del que se quieren obtener los plazos
     * @param tareas elemento XML con las tareas del DDP
     * @return el elemento XML CONTROL_PLAZOS con los plazos simples y compuestos
     *
     * @throws Exception
     */
    protected Element obtenerControlPlazosBBDD(TpoPK idDDP, Element tareas)
        throws Exception
    {

        String METODO = "obtenerControlPlazosBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);

        // The container is always created and returned, even when both simple and compound
        // deadlines are null.
        Element eControlPlazos = new Element("CONTROL_PLAZOS");

        // Obtenemos los plazos simples
        Element eControlPlazosSimples = obtenerPlazosSimplesBBDD(idDDP, tareas);
        addElementoConHijosXML(eControlPlazos, eControlPlazosSimples);

        // Obtenemos los plazos compuestos y los añadimos al árbol
        Element eControlPlazosCompuestos = obtenerPlazosCompuestosBBDD(idDDP);
        addElementoConHijosXML(eControlPlazos, eControlPlazosCompuestos);

        log.info("Saliendo del método...", METODO);
        return eControlPlazos;
    }

    /**
     * Obtiene el conjunto de plazos simples de un DDP
     *
     * @param idDDP Identificador de la definición del procedimiento a la cual están asociados los plazos
     * @param tareas elemento XML con las tareas del DDP
     *
     * @return el elemento XML con los plazos simples de transiciones, documentos y bloques
     *
     * @throws Exception
     */
    protected Element obtenerPlazosSimplesBBDD(TpoPK idDDP, Element tareas)
        throws Exception
    {

        String METODO = "obtenerPlazosSimplesBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere whereTran = new ClausulaWhere();
        // Only transitions whose CAMPO_REFTRANXTRAN is null and that have both a number of units
        // and a unit become simple deadlines. A row with a count but no unit is left out of the
        // XML.
        whereTran.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IS_NULL);
        whereTran.addExpresion(TrTransicionDefProcedimiento.CAMPO_NUMUNIDADES, OperadorWhere.OP_IS_NOT_NULL);
        whereTran.addExpresion(TrTransicionDefProcedimiento.CAMPO_UNIDAD, OperadorWhere.OP_IS_NOT_NULL);

        ClausulaWhere whereDoc = new ClausulaWhere();
        // Document deadlines need both NUMUNIDADES and UNIDAD to be set, the same rule as for
        // transitions and blocks.
        whereDoc.addExpresion(TrDocumentoPermitidoDefProc.CAMPO_NUMUNIDADES, OperadorWhere.OP_IS_NOT_NULL);
        whereDoc.addExpresion(TrDocumentoPermitidoDefProc.CAMPO_UNIDAD, OperadorWhere.OP_IS_NOT_NULL);

        ClausulaWhere whereBloq = new ClausulaWhere();
        whereBloq.addExpresion(TrBloquePermitidoDefProc.CAMPO_NUMUNIDADES, OperadorWhere.OP_IS_NOT_NULL);
        whereBloq.addExpresion(TrBloquePermitidoDefProc.CAMPO_UNIDAD, OperadorWhere.OP_IS_NOT_NULL);

        // Obtenemos por aquí los plazos de Transiciones
        TrTransicionDefProcedimientoDAO tranDao = new TrTransicionDefProcedimientoDAO(conexion);
        // Each query receives idDDP and its own where clause built above.
        TrTransicionDefProcedimiento[] transiciones = tranDao.obtenerTransicionDefProcedimiento(null, idDDP, whereTran, new ClausulaOrderBy());

        // Obtenemos por aquí los plazos de documentos
        TrDocumentoPermitidoDefProcDAO docDao = new TrDocumentoPermitidoDefProcDAO(conexion);
        TrDocumentoPermitidoDefProc[] documentos = docDao.obtenerDocumentoPermitidoDefProc(null, idDDP, whereDoc, new ClausulaOrderBy());

        // Obtenemos por aquí los plazos de bloques
        TrBloquePermitidoDefProcDAO blqDao = new TrBloquePermitidoDefProcDAO(conexion);
        TrBloquePermitidoDefProc[] bloques = blqDao.obtenerBloquePermitidoDefProc(null, idDDP, whereBloq, new ClausulaOrderBy());

        Element ePlazos = null;
        // Returns null when none of the three queries gives rows.
        if ( ( (transiciones != null) && (transiciones.length != 0)) || ( (documentos != null) && (documentos.length != 0)) ||
            ( (bloques != null) && (bloques.length != 0)))
        {

            ePlazos = new Element("PLAZOS_SIMPLES");
            // The deadline counter starts at 1 and is post-incremented. One counter runs through
            // transitions, then documents, then blocks, so the ids stay unique across all three.
            // For example, 2 transitions, 1 document and 2 blocks give ids 1-2, 3 and 4-5.
            long idPlazo = 1l;

            // Transiciones
            if ( (transiciones != null) && (transiciones.length != 0))
            {

                for (int i = 0; i < transiciones.length; i++)
                {
                    TrTransicionDefProcedimiento plazo = transiciones[i];
                    Element ePlazo = new Element("PLAZO_SIMPLE");
                    addAtributoXMLObligatorio(ePlazo, "id", Long.toString(idPlazo++));
                    addAtributoXMLObligatorio(ePlazo, "descripcion", plazo.getDESCFECHALIM());
                    // Añadimos la fase final de la transición a la que está asociada la fecha
                    addAtributoXMLObligatorio(ePlazo, "fase_id", plazo.getTRANSICION().getFASEFIN().getREFFASE());
                    addAtributoXMLObligatorio(ePlazo, "unidad", plazo.getUNIDAD());
                    addAtributoXMLObligatorio(ePlazo, "numero_uds", plazo.getNUMUNIDADES());
                    // Añadimos referencia a la transición de fase
                    addAtributoXML(ePlazo, "transfase_id", plazo.getTRANSICION().getREFTRANSICION());
                    // Adicionalmente se añade referencia a la transición
                    addAtributoXML(ePlazo, "transicion_id", plazo.getREFTRANPROV());
                    ePlazos.addContent(ePlazo);
                }
            }

            // Documentos
            if ( (documentos != null) && (documentos.length != 0))
            {

                for (int i = 0; i < documentos.length; i++)
                {
                    TrDocumentoPermitidoDefProc plazo = documentos[i];
                    Element ePlazo = new Element("PLAZO_SIMPLE");
                    addAtributoXMLObligatorio(ePlazo, "id", Long.toString(idPlazo++));
                    addAtributoXMLObligatorio(ePlazo, "descripcion", plazo.getDESCFECHALIM());
                    // Añadimos la fase de dicha tarea a la que está asociada la fecha
                    plazo.getDOCPER().getFASE().getREFFASE().getPkVal().toString();
                    addAtributoXMLObligatorio(ePlazo, "fase_id", plazo.getDOCPER().getFASE().getREFFASE());
                    addAtributoXMLObligatorio(ePlazo, "unidad", plazo.getUNIDAD());
                    addAtributoXMLObligatorio(ePlazo, "numero_uds", plazo.getNUMUNIDADES());
                    // Obtenemos la tarea
                    TrTipoDocumentoDAO tipDao = new TrTipoDocumentoDAO(conexion);
                    // The document type is looked up again to match it against the tasks element.
                    // The lookup must return at least one row, because element 0 is used without a
                    // check.
                    TrTipoDocumento[] aTipoDoc = tipDao.obtenerTipoDocumento(plazo.getDOCPER().getTIPODOC().getREFTIPODOC(), new ClausulaWhere(),
                        new ClausulaOrderBy());
                    TrTipoDocumento tipoDoc = aTipoDoc[0];
                    String idTarea = buscarTareaId(tareas, tipoDoc);
                    // Añadimos referencia a la tarea
                    addAtributoXML(ePlazo, "tareafase_id", idTarea);
                    ePlazos.addContent(ePlazo);
                }
            }

            // Bloques
            if ( (bloques != null) && (bloques.length != 0))
            {

                for (int i = 0; i < bloques.length; i++)
                {
                    TrBloquePermitidoDefProc plazo = bloques[i];
                    TrBloquePermitido bloque = plazo.getBLOQUEPER();
                    // Obtenemos el bloque fin
                    TrBloqueDAO dao = new TrBloqueDAO(conexion);
                    TrBloque bloqueFin = null;
                    // If no block is found for the end block reference, bloqueFin stays null and
                    // is passed as null to buscarTareaId.
                    TrBloque[] aBloque = dao.obtenerBloque(bloque.getBLOQUEFIN().getREFBLOQUE(), new ClausulaWhere(), new ClausulaOrderBy());
                    if ( (aBloque != null) && (aBloque.length > 0))
                    {
                        bloqueFin = aBloque[0];
                    }
                    Element ePlazo = new Element("PLAZO_SIMPLE");
                    addAtributoXMLObligatorio(ePlazo, "id", Long.toString(idPlazo++));
                    addAtributoXMLObligatorio(ePlazo, "descripcion", plazo.getDESCFECHALIM());
                    // Añadimos la fase de dicha tarea a la que está asociada la fecha
                    addAtributoXMLObligatorio(ePlazo, "fase_id", bloque.getFASE().getREFFASE());
                    addAtributoXMLObligatorio(ePlazo, "unidad", plazo.getUNIDAD());
                    addAtributoXMLObligatorio(ePlazo, "numero_uds", plazo.getNUMUNIDADES());
                    String idTarea = buscarTareaId(tareas, bloqueFin);
                    // Añadimos referencia a la tarea
                    addAtributoXMLObligatorio(ePlazo, "tarea_id", idTarea);
                    ePlazos.addContent(ePlazo);
                }
            }
        }
        log.info("Saliendo del método...", METODO);
        return ePlazos;
    }

	/*******************************************************************
	 * METODOS PROTECTED
	 ******************************************************/


	/**
	 * M\u00e9todo que comprueba si el atributo indicado tiene el mismo valor en ambos elementos
	 * @param anterior Elemento con el que comparar el actual
	 * @param actual Elemento que se compara con el anterior
	 * @param atributo Atributo del que se quiere comparar su valor en ambos elementos
	 * @return <code>boolean</code> resultado de la comparaci\u00f3n
	 * @throws <code>Exception</code> en caso de error
	 */

	protected boolean atributoElementosIguales (Element anterior, Element actual, String atributo) throws Exception {
		final String METODO = "atributoElementosIguales(Element,Element)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		
		boolean resultado = false;

		// An attribute missing from either element counts as a difference, so two elements that
		// both lack it are not equal.
		if (((anterior.getAttribute(atributo) != null) && (actual.getAttribute(atributo) != null))) {			
			resultado = (anterior.getAttributeValue(atributo)).equals(actual.getAttributeValue(atributo));
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return resultado;
	}

	/**
	 * M\u00e9todo que comprueba si el hijo indicado de ambos elementos contiene
	 * nietos con el mismo valor en su primer atributo.
	 * @param anterior Elemento con el que comparar el actual
	 * @param actual Elemento que se compara con el anterior
	 * @param hijo Nombre del hijo que se compara en ambos elementos
	 * @return <code>boolean</code> resultado de la comparaci\u00f3n
	 * @throws <code>Exception</code> en caso de error
	 */

	protected boolean hijoElementosIguales (Element anterior, Element actual, String hijo) throws Exception {
		final String METODO = "atributoElementosIguales(Element,Element)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		
		boolean resultado = false;
		Element hijoAnterior = anterior.getChild(hijo);
		Element hijoActual = actual.getChild(hijo);

		// A missing or empty child on either side gives false, even when both sides lack it.
		if (((hijoAnterior != null) && (hijoActual != null))&&((hijoAnterior.getContentSize()>0) && (hijoActual.getContentSize() >0))) {			
			// getContentSize counts every content node, text included, and both counts must match
			// before the grandchildren are paired.
			if (hijoAnterior.getContentSize() == hijoActual.getContentSize()) {		
				List nietosAnteriores = hijoAnterior.getChildren();
				List nietosActuales = hijoActual.getChildren();
				Iterator itAnterior = nietosAnteriores.listIterator();
				Iterator itActual = nietosActuales.listIterator();
				// Starts true and only a differing first-attribute value turns it false.
				// Grandchildren are paired by position, so the same ids in another order count as
				// different.
				resultado = true;
					while (itAnterior.hasNext() && itActual.hasNext()) {
						Element nietoAnterior = (Element) itAnterior.next();
						Element nietoActual = (Element) itActual.next();
						// Only the first attribute of each grandchild is compared; for
						// TRANSICION_ID nodes that is "id".
						Attribute atributoAnterior = (Attribute) nietoAnterior.getAttributes().get(0);
						Attribute atributoActual = (Attribute) nietoActual.getAttributes().get(0);
						if((atributoAnterior != null) && (atributoActual != null) && (!atributoAnterior.getValue().equals(atributoActual.getValue()))){
							resultado = false;
						}
				}
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return resultado;
	}

	/**
	 * M\u00e9todo que comprueba si dos caducidades son iguales ...
	 * @param anterior Elemento con el que comparar el actual
	 * @param actual Elemento que se compara con el anterior
	 * @return <code>boolean</code> resultado de la comparaci\u00f3n
	 * @throws <code>Exception</code> en caso de error
	 */

	protected boolean caducidadesIguales (Element anterior, Element actual) throws Exception {
		final String METODO = "compararCaducidades(Element,Element)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		
		boolean resultado = false;
			// descripcion, id, tipo and TRANSICIONES_INI are not compared, so rows that differ
			// only there are treated as the same composite term and merged.
			if (atributoElementosIguales(anterior, actual, "abreviatura")&&
				atributoElementosIguales(anterior, actual, "unidad" )&&
				atributoElementosIguales(anterior, actual, "numero_uds")&&
				atributoElementosIguales(anterior, actual, "vigente")&&
				hijoElementosIguales(anterior,actual,"TRANSICIONES_FIN")) {

				resultado = true;
			}
		log.info("Saliendo del m\u00e9todo...",METODO);
		return resultado;
	}

	/**
	 * M\u00e9todo que obtiene los plazos compuestos de un procedimiento
	 * Los convierte en  un element con  hijos
	 * 
	 * @return <code>Element</code> con los limites plazos compuestos
	 * asociados al procedimiento
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerPlazosCompuestosBBDD(TpoPK idDDP) throws Exception {
		final String METODO = "obtenerPlazosCompuestosBBDD(TpoPK)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();      	
		where.addExpresion(TrCaducidad.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL ,idDDP.toString());
		// The ordering puts rows with equal abreviatura, unidad, units and vigente next to each
		// other. The merge below relies on this because it only compares each row with the last
		// element stored.
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		orderby.addExpresion(TrCaducidad.CAMPO_ABREVIATURA, OperadorOrderBy.ASCENDENTE);
		orderby.addExpresion(TrCaducidad.CAMPO_UNIDAD, OperadorOrderBy.ASCENDENTE);
		orderby.addExpresion(TrCaducidad.CAMPO_UNIDADES, OperadorOrderBy.ASCENDENTE);
		orderby.addExpresion(TrCaducidad.CAMPO_VIGENTE, OperadorOrderBy.ASCENDENTE);
		TrCaducidadDAO dao = new TrCaducidadDAO(conexion);
		TrCaducidad[] caducidades = dao.obtenerCaducidad(null,where,orderby);
		Element eCaducidades = null;

		// Returns null when the procedure has no terms, not an empty element.
		if (caducidades != null && caducidades.length != 0) {
			int numeroCaducidades;
			eCaducidades = new Element("PLAZOS_COMPUESTOS");
			for (int i = 0; i < caducidades.length; i++) {
				TrCaducidad caducidad = caducidades[i];
				Element eCaducidad = new Element("PLAZO_COMPUESTO");
				addAtributoXMLObligatorio(eCaducidad,"id",caducidad.getREFCADUCIDAD());
				addAtributoXMLObligatorio(eCaducidad,"abreviatura",caducidad.getABREVIATURA());
				addAtributoXMLObligatorio(eCaducidad,"descripcion",caducidad.getDESCRIPCION());
				addAtributoXMLObligatorio(eCaducidad,"unidad",caducidad.getUNIDAD());
				addAtributoXMLObligatorio(eCaducidad,"numero_uds",caducidad.getNUMUNIDADES());
				addAtributoXMLObligatorio(eCaducidad,"vigente",caducidad.getVIGENTE());
				addAtributoXMLObligatorio(eCaducidad,"tipo",caducidad.getTIPO());
				addElementoConHijosXML(eCaducidad,obtenerTransicionesIniBBDD(caducidad));
				addElementoConHijosXML(eCaducidad,obtenerTransicionesFinBBDD(caducidad));
				// Number of PLAZO_COMPUESTO nodes already stored, so the last one is at this count
				// minus one.
				numeroCaducidades = eCaducidades.getContentSize();
			// Localizaci\u00f3n de matching
				if (numeroCaducidades > 0) {
					// la \u00faltima indicaci\u00f3n almacenada es la mas similar
					Element eCaducidadAnterior = (Element) eCaducidades.getContent(numeroCaducidades - 1);
					// Example: two rows for the same term, with initial transitions 1 and 2 and
					// the same final transitions, give one PLAZO_COMPUESTO whose TRANSICIONES_INI
					// holds ids 1 and 2. The id, descripcion and tipo of the first row are kept
					// and those of the second are dropped.
					if (caducidadesIguales(eCaducidadAnterior,eCaducidad)) {
						Element eTransicionesIniAnteriores = eCaducidadAnterior.getChild("TRANSICIONES_INI");
						Element eTransicionesIniActual = eCaducidad.getChild("TRANSICIONES_INI");
						Element eTransicionIniActual = eTransicionesIniActual.getChild("TRANSICION_ID");
						// The child is detached before being added to the earlier element, since a
						// JDOM element can have only one parent.
						eTransicionesIniActual.removeChild("TRANSICION_ID");
						log.debug("eTransicionesIniAnteriores: " + eTransicionesIniAnteriores,METODO);
						log.debug("eTransicionIniActual: " + eTransicionIniActual,METODO);
						addElementoXML(eTransicionesIniAnteriores,eTransicionIniActual);
					} else {
					// Concatenaci\u00f3n de nodo
					// Fin de la localizaci\u00f3n de matching
					addElementoXML(eCaducidades,eCaducidad);
					}
				} else {
				// Fin de la localizaci\u00f3n de matching
				addElementoXML(eCaducidades,eCaducidad);
				}
			}
		}
		log.info("Saliendo del m\u00e9todo...",METODO);
		return eCaducidades;
	}

	/**
	 * M\u00e9todo que obtiene las Transiciones Iniciales de una caducidad
	 * Los convierte en  un element con  hijos
	 * 
	 * @param TrCaducidad <code>TrCaducidad</code> definici\u00f3n de caducidad
	 * @return <code>Element</code> con los limites plazos compuesto iniciales asociados a la caducidad
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerTransicionesIniBBDD(TrCaducidad caducidad) throws Exception {
		final String METODO = "obtenerTransicionesIniBBDD(TrCaducidad)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		Element eTranIni = null;
		
		// Returns null when the caducidad has no initial transition; otherwise the element holds
		// exactly one TRANSICION_ID.
		if (caducidad != null && caducidad.getTRANSICION() != null && caducidad.getTRANSICION().getREFTRANSICION() != null) {
			eTranIni = new Element("TRANSICIONES_INI");
				Element eTranId = new Element("TRANSICION_ID");				
				addAtributoXMLObligatorio(eTranId,"id",caducidad.getTRANSICION().getREFTRANSICION());
				eTranIni.addContent(eTranId);
		}
			
		log.info("Saliendo del m\u00e9todo...",METODO);
		return eTranIni;
	}

	/**
	 * M\u00e9todo que obtiene las Transiciones Finales de una caducidad
	 * Los convierte en  un element con  hijos
	 * 
	 * @param TrCaducidad <code>TrCaducidad</code> caducidad
	 * @return <code>Element</code> con los limites plazos compuesto finales
	 * asociados a la caducidad obtenida desde la BBDD
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerTransicionesFinBBDD(TrCaducidad caducidad) throws Exception {
		final String METODO = "obtenerTransicionesFinBBDD(TrCaducidad)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();     	
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		// Ordering by transition id keeps every TRANSICIONES_FIN list in the same order, which the
		// positional comparison in hijoElementosIguales needs.
		orderby.addExpresion(TrLimiteCaducidad.CAMPO_REFTRANSICION, OperadorOrderBy.ASCENDENTE);
		TrLimiteCaducidadDAO dao = new TrLimiteCaducidadDAO(conexion);
	  
		// Only the caducidad id filters the limits; the where clause stays empty.
		TrLimiteCaducidad[] limites = dao.obtenerLimiteCaducidad(caducidad.getREFCADUCIDAD(),null,where,orderby);
		Element eLimites = null;

		// Returns null when the caducidad has no final transitions, so such terms never compare
		// equal and are never merged.
		if(limites != null && limites.length != 0) {
			eLimites = new Element("TRANSICIONES_FIN");
			for (int i = 0; i < limites.length; i++) {
				TrLimiteCaducidad limite = limites[i];
				Element eLimite = new Element("TRANSICION_ID");
				addAtributoXMLObligatorio(eLimite,"id",limite.getTRANSICION().getREFTRANSICION());
				eLimites.addContent(eLimite);
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return eLimites;
	}

	/**
	 * M\u00e9todo que obtiene los TiposdeOrganismos de un procedimiento
	 * Los TiposdeOrganismos de TrTipoOrganismo se guardan en un Element con hijos
	 * @param TpoPK <code>idDDP</code> identificador de la D.D.P.
	 * @param eOrganismos <code>Element</code> con los organismos de los que se toman los tipos
	 * @return <code>element</code> con los tipos de organismos dados de alta en la BBDD;
	 * si se indica la DDP, solo los tipos de los organismos recibidos
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerTiposOrganismoBBDD(TpoPK idDDP, Element eOrganismos) throws Exception {
		final String METODO = "obtenerTiposOrganismoBBDD(TpoPK)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();   	  
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		TrTipoOrganismoDAO dao = new TrTipoOrganismoDAO(conexion);
		TrTipoOrganismo[] datos = (TrTipoOrganismo[])null;

		// With a DDP, only the types referenced by the given organismos through tipoorg_id are
		// fetched; without one, every type is fetched.
		if (idDDP!= null && idDDP.getPkVal() != null) {
			List organismos = null;
			if (eOrganismos != null && eOrganismos.getContentSize()>0){
				organismos = eOrganismos.getChildren();
			}
			if (organismos != null && ! organismos.isEmpty()){
				// The set removes repeated type ids so each appears once in the IN list.
				HashSet cIdTipoOrg = new HashSet();
				Iterator it = organismos.listIterator();
				while (it.hasNext()){
					Element e = (Element) it.next();
					String idTipoOrg = e.getAttributeValue("tipoorg_id");
					if (idTipoOrg != null){
						cIdTipoOrg.add(idTipoOrg);
					}
				}
				// If no organismo carries tipoorg_id, no query runs and the method returns null.
				if (! cIdTipoOrg.isEmpty()){
					where.addExpresionIn(TrTipoOrganismo.CAMPO_REFTIPOORG,new ArrayList(cIdTipoOrg));
					datos = dao.obtenerTipoOrganismo(null,where,orderby);
				}
			}
		} else {
			datos = dao.obtenerTipoOrganismo(null,where,orderby);
		}

		Element eDatos = null;

		if(datos != null && datos.length != 0) {
			eDatos = new Element("TIPOS_ORGANISMO");
			for (int i = 0; i < datos.length; i++) {
				TrTipoOrganismo dato = datos[i];
				Element eDato = new Element("TIPO_ORGANISMO");
				addAtributoXMLObligatorio(eDato,"id",dato.getREFTIPOORG());
				addAtributoXMLObligatorio(eDato,"abreviatura",dato.getABREVIATURA());				
				addAtributoXML(eDato,"descripcion",dato.getDESCRIPCION());
				eDatos.addContent(eDato);
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return eDatos;
	}

	/**
	 * M\u00e9todo que obtiene los Organismos del sistema dados de alta en la BBDD
	 * Los Organismos se guardan en un Element con hijos
	 * @param TpoPK <code>idDDP</code> identificador de la D.D.P.
	 * @return <code>Element</code> Objetos organismos dados de alta en la BBDD
	 * con el c\u00f3digo de sistema asociado a la DDP
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerOrganismosBBDD(TpoPK idDDP) throws Exception {
		final String METODO = "obtenerOrganismosBBDD(TpoPK)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();   	  
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		TrOrganismoDAO dao = new TrOrganismoDAO(conexion);

		TrOrganismo[] datos = (TrOrganismo[])null;
		// With a DDP the organismos are limited to the current system, which needs trSistema to be
		// set.
		if (idDDP != null && idDDP.getPkVal() != null){
			where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL ,trSistema.getREFSTMA().toString());
		    datos = dao.obtenerOrganismo(null,idDDP,where,orderby);
			// Parent organismos are added so that every orgpadre_id in the output can be found in
			// the same list.
			datos = obtenerOrganismosPadre(datos);
		}else{
			datos = dao.obtenerOrganismo(null,where,orderby);
		}
		Element eDatos = null;

		if(datos != null && datos.length != 0) {
			eDatos = new Element("ORGANISMOS");
			for (int i = 0; i < datos.length; i++) {
				TrOrganismo dato = datos[i];
				Element eDato = new Element("ORGANISMO");
				addAtributoXMLObligatorio(eDato,"id",dato.getREFORGANISMO());
				addAtributoXMLObligatorio(eDato,"codigo",dato.getCODORG());
				addAtributoXML(eDato,"nombre",dato.getNOMBRE());
				addAtributoXML(eDato,"nombre_largo",dato.getDESCRIPCION());
				addAtributoXML(eDato,"tipo",dato.getTIPO());
				if (dato.getTIPOORG() != null){
					addAtributoXML(eDato,"tipoorg_id",dato.getTIPOORG().getREFTIPOORG());
				}
				addAtributoXML(eDato,"orgpadre_id",dato.getREFORGPADRE());
				eDatos.addContent(eDato);
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return eDatos;
	}

	/**
	 * Metodo que dada una colecci\u00f3n de Organismos recibida
	 * identifica sus organismos padre, y los a\u00f1ade a esta colecci\u00f3n.
	 * @param <code>TrOrganismo[]</code>
	 * @return <code>TrOrganismo[]</code>
	 */
	protected TrOrganismo[] obtenerOrganismosPadre(TrOrganismo[] hijos) throws Exception{		
		final String METODO = "obtenerOrganismosPadre(TrOrganismo[])";
		log.info("Entrando en el m\u00e9todo...",METODO);

		TrOrganismo[] arrayOrg = (TrOrganismo[])null;
		// A null input gives null; an empty array gives an empty array without querying.
		if (hijos != null) {
			ArrayList lst = new ArrayList();
			HashSet cPadres = new HashSet();
			for(int i=0; i< hijos.length; i++){
				TpoPK idOrgPadre = hijos[i].getREFORGPADRE();
				if (idOrgPadre != null){
					// Parent ids are collected as strings in a set, so a parent shared by several
					// children is queried once.
					cPadres.add(idOrgPadre.toString());
				}
			}
			ArrayList aPadres = new ArrayList(cPadres);
			TrOrganismo[] padres = (TrOrganismo[])null;
			if (! aPadres.isEmpty()){
				ClausulaWhere where = new ClausulaWhere();
				where.addExpresionIn(TrOrganismo.CAMPO_REFORGANISMO,aPadres);
				ClausulaOrderBy orderby = new ClausulaOrderBy();
				TrOrganismoDAO dao = new TrOrganismoDAO(conexion);
				padres = dao.obtenerOrganismo(null,where,orderby);
				if (padres != null && padres.length > 0){
					// Each call climbs one level and the recursion stops when a level has no
					// parent ids. Ancestors are therefore placed before the organismos that
					// reference them.
					padres = obtenerOrganismosPadre(padres);
					for (int i=0; i<padres.length; i++){
						lst.add(padres[i]);
					}
				}
			}
			for(int i=0; i< hijos.length; i++){
				// contains uses TrOrganismo equality, so a child already added as someone's parent
				// is not added twice when the two compare equal.
				if (! lst.contains(hijos[i])){
					lst.add(hijos[i]);
				}
			}
			arrayOrg = new TrOrganismo[lst.size()];
			arrayOrg = (TrOrganismo[])lst.toArray(arrayOrg);
		}
		log.info("Saliendo del m\u00e9todo...",METODO);
		return arrayOrg;
	}

	/**
	 * M\u00e9todo que obtiene los tipos de indicaci\u00f3n
	 * Los tipos de indicaci\u00f3n recogidos en TrTipoIndicacion se almacenan en un Element con hijos
	 * @param TpoPK <code>idDDP</code> identificador de la D.D.P.
	 * @return <code>Element</code> Objetos trtiposindicacion dados de alta en la BBDD
	 * con el c\u00f3digo de sistema asociado a la DDP
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerTiposIndicacionBBDD(TpoPK idDDP) throws Exception{
		final String METODO = "obtenerTiposIndicacionBBDD(TpoPK)";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere();   	  
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		TrTipoIndicacionDAO dao = new TrTipoIndicacionDAO(conexion);
		TrTipoIndicacion[] datos = (TrTipoIndicacion[])null;

		// Same rule as for organismos: with a DDP the types are limited to the current system,
		// which needs trSistema to be set.
		if (idDDP != null && idDDP.getPkVal() != null){
			where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL ,trSistema.getREFSTMA().toString());
			datos = dao.obtenerTipoIndicacion(null,idDDP,where,orderby);
		} else {
			datos = dao.obtenerTipoIndicacion(null,where,orderby);
		}
		 
		Element eDatos = null;

		if(datos != null && datos.length != 0) {
			eDatos = new Element("TIPOS_INDICACION");
			for (int i = 0; i < datos.length; i++) {
				TrTipoIndicacion dato = datos[i];
				Element eDato = new Element("TIPO_INDICACION");
				addAtributoXMLObligatorio(eDato,"id",dato.getREFTIPOIND());
				addAtributoXMLObligatorio(eDato,"abreviatura",dato.getABREVIATURA());				
				addAtributoXML(eDato,"descripcion",dato.getDESCRIPCION());
				eDatos.addContent(eDato);
			}
		}

		log.info("Saliendo del m\u00e9todo...",METODO);
		return eDatos;
	}

	/**
	 * M\u00e9todo que obtiene las indicaciones de la ficha de procedimiento
	 * de un procedimiento pasado como par\u00e1metro de entrada.
	 * Las obtenidas son convertidas en un elemento con hijos
	 * 
	 * @param TpoPK <code>idDDP</code> identificador de la D.D.P.
	 * @return <code>Element</code> con las indicaciones de ficha de procedimiento
	 * asociadas al procedimiento
	 * @throws <code>Exception</code> en caso de error
	 */

	protected Element obtenerFichaProcedimientoBBDD(TpoPK idDDP) throws Exception{
		final String METODO = "obtenerFichaProcedimientoBBDD()";
		log.info("Entrando en el m\u00e9todo...",METODO);
		ClausulaWhere where = new ClausulaWhere(); 
		where.addExpresion(TrIndicacionFicha.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL ,idDDP.toString());
		TrIndicacionFichaDAO dao = new TrIndicacionFichaDAO(conexion);
		TrIndicacionFicha[] datos= dao.obtenerIndicacionFicha(null,where,new ClausulaOrderBy());

		Element eDatos = null;

		if (datos != null && datos.length != 0) {
			eDatos = new Element("FICHA_PROCEDIMIENTO");
			for (int i = 0; i < datos.length; i++) {
				TrIndicacionFicha dato = datos[i];
				Element eDato = new Element("INDICACION_FICHA");
				addAtributoXMLObligatorio(eDato,"id",dato.getREFINDFICHA());
				// tipo_indicacion_id is optional in the output, but getTIPOINDICA must still
				// return an object.
				addAtributoXML(eDato,"tipo_indicacion_id",(dato.getTIPOINDICA()).getREFTIPOIND());
				addAtributoXMLObligatorio(eDato,"descripcion",dato.getDESCRIPCION());
				eDatos.addContent(eDato);
			}
		}
		log.info("Saliendo del m\u00e9todo...",METODO);
		return eDatos;
	}

    /**
     * Obtiene un elemento con todos los tipos de Normativa, o los asociados a un procedimiento
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con los tipos asociados
     * @throws TrException
     */
    protected Element obtenerTiposNormativaBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerTiposNormativaBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        TrTipoNormativaDAO dao = new TrTipoNormativaDAO(conexion);
        TrTipoNormativa[] datos = null;
        // Both a null idDDP and a key with no value take the unfiltered branch, which applies no
        // REFSTMA restriction. Only the filtered branch dereferences trSistema.
        if (idDDP != null && idDDP.getPkVal() != null) {
            //Obtenemos los objetos relacionados con el DDP
            where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
            // The REFSTMA condition travels in the where clause, while the DDP key is passed to
            // the DAO separately.
            datos = dao.obtenerTipoNormativa(null, idDDP, where, orderby);
        } else {
            //Obtenemos todos los objetos
            datos = dao.obtenerTipoNormativa(null, where, orderby);
        }

        Element eDatos = null;
        // A null or empty result gives a null element, not an empty TIPOS_NORMATIVA, so callers
        // must check for null. The same holds for every builder in this class.
        if (datos != null && datos.length != 0) {
            eDatos = new Element("TIPOS_NORMATIVA");

            for (int i = 0; i < datos.length; i++) {
                TrTipoNormativa dato = datos[i];

                Element eDato = new Element("TIPO_NORMATIVA");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFTIPONORM());
                addAtributoXMLObligatorio(eDato, "abreviatura", dato.getABREVIATURA());
                addAtributoXML(eDato, "descripcion", dato.getDESCRIPCION());

                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    /**
     * Obtiene un elemento con todos los tipos de Publicacion, o los asociados a un procedimiento
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con los tipos asociados
     * @throws TrException
     */
    protected Element obtenerTiposPublicacionBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerTiposPublicacionBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        TrTipoPublicacionDAO dao = new TrTipoPublicacionDAO(conexion);
        TrTipoPublicacion[] datos = null;
        if (idDDP != null && idDDP.getPkVal() != null) {
            //Obtenemos los objetos relacionados con el DDP
            where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
            datos = dao.obtenerTipoPublicacion(null, idDDP, where, orderby);
        } else {
            //Obtenemos todos los objetos
            datos = dao.obtenerTipoPublicacion(null, where, orderby);
        }

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("TIPOS_PUBLICACION");
            for (int i = 0; i < datos.length; i++) {
                TrTipoPublicacion dato = datos[i];

                Element eDato = new Element("TIPO_PUBLICACION");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFTIPOPUB());
                addAtributoXMLObligatorio(eDato, "abreviatura", dato.getABREVIATURA());
                addAtributoXML(eDato, "descripcion", dato.getDESCRIPCION());

                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    /**
     * Obtiene un elemento con todos Ámbito ley, o los asociados a un procedimiento
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con los ámbitos ley asociados
     * @throws TrException
     */
    protected Element obtenerAmbitosLeyBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerAmbitosLeyBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        TrAmbitoLeyDAO dao = new TrAmbitoLeyDAO(conexion);
        TrAmbitoLey[] datos = null;
        if (idDDP != null && idDDP.getPkVal() != null) {
            //Obtenemos los objetos relacionados con el DDP
            where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
            datos = dao.obtenerAmbitoLey(null, idDDP, where, orderby);
        } else {
            //Obtenemos todos los objetos
            datos = dao.obtenerAmbitoLey(null, where, orderby);
        }

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("AMBITOS_LEY");

            for (int i = 0; i < datos.length; i++) {
                TrAmbitoLey dato = datos[i];

                Element eDato = new Element("AMBITO_LEY");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFAMBITOLEY());
                addAtributoXMLObligatorio(eDato, "abreviatura", dato.getABREVIATURA());
                addAtributoXML(eDato, "descripcion", dato.getDESCRIPCION());

                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    /**
     * Obtiene las normativas relacionadas con un procedimiento
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con las normativas asociadas
     * @throws TrException
     */
    protected Element obtenerNormativasBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerNormativasBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        ClausulaOrderBy orderby = new ClausulaOrderBy();
        TrNormativaDAO dao = new TrNormativaDAO(conexion);
        TrNormativa[] datos = null;
        // When the DDP has no linked normativas, datos stays null and the method returns null
        // rather than falling back to every normativa.
        if (idDDP != null && idDDP.getPkVal() != null) {
            datos = null;
            //Obtenemos la relación de normativas asociadas al DDP
            TrNormativaDefProcedimientoDAO norDdpDao = new TrNormativaDefProcedimientoDAO(conexion);
            // The where clause is still empty here, so the relation query is narrowed by idDDP
            // alone. The IN condition is added to the same object only afterwards; moving it
            // earlier would also filter the relation query by normativa ids.
            TrNormativaDefProcedimiento[] norDatos = norDdpDao.obtenerNormativaProcedimiento(idDDP, null, where, orderby);

            //Obtenemos los objetos relacionados con el DDP
            if (norDatos != null && norDatos.length > 0) {
                ArrayList aNormativas = new ArrayList();
                for (int i = 0; i < norDatos.length; i++) {
                    // Every relation must carry a normativa with a non-null REFNORMATIVA. The ids
                    // are collected as strings for the IN list.
                    aNormativas.add(norDatos[i].getNORMATIVA().getREFNORMATIVA().toString());
                }
                where.addExpresionIn(TrNormativa.CAMPO_REFNORMATIVA, aNormativas);
                datos = dao.obtenerNormativa(null, where, orderby);
            }
        } else {
            //Obtenemos todos los objetos
            datos = dao.obtenerNormativa(null, where, orderby);
        }

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("NORMATIVAS");

            for (int i = 0; i < datos.length; i++) {
                TrNormativa dato = datos[i];
                Element eDato = new Element("NORMATIVA");

                addAtributoXMLObligatorio(eDato, "id", dato.getREFNORMATIVA());
                // The tipo normativa, ambito ley and tipo publicacion of each normativa are
                // dereferenced without checks, so a row lacking any of them aborts the whole
                // method.
                addAtributoXMLObligatorio(eDato, "tipo_normativa_id", dato.getTIPONORMA().getREFTIPONORM());
                addAtributoXMLObligatorio(eDato, "ambito_ley_id", dato.getAMBITOLEY().getREFAMBITOLEY());
                addAtributoXMLObligatorio(eDato, "descripcion", dato.getDESCNORMATIVA());
                addAtributoXMLObligatorio(eDato, "fecha_vigor", formatearFecha(dato.getFECHAVIGOR()));
                addAtributoXMLObligatorio(eDato, "titulo", dato.getTITULO());
                addAtributoXMLObligatorio(eDato, "numero", dato.getNUMERO());
                addAtributoXMLObligatorio(eDato, "anio", dato.getANYO());
                addAtributoXMLObligatorio(eDato, "tipo_publicacion_id", dato.getTIPOPUBLI().getREFTIPOPUB());
                addAtributoXMLObligatorio(eDato, "fecha_publicacion", formatearFecha(dato.getFECHAPUBLI()));
                addAtributoXMLObligatorio(eDato, "num_publicacion", dato.getNUMPUBLI());

                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    /**
     * Obtiene la relación entre procedimientos y normativas
     *
     * @param idDDP {@link TpoPK} con el identificador de {@link TrDefProcedimiento}
     * @return {@link Element} con las relaciones asociadas
     * @throws TrException
     */
    protected Element obtenerNormativasDefProcBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerNormativasDefProcBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        ClausulaWhere where = new ClausulaWhere();
        TrNormativaDefProcedimientoDAO dao = new TrNormativaDefProcedimientoDAO(conexion);
        // This first query always runs with an empty where clause. Its result is what gets
        // returned when idDDP is null and the system has no DDPs.
        TrNormativaDefProcedimiento[] datos = dao.obtenerNormativaProcedimiento(idDDP, null, where, new ClausulaOrderBy());
        if (idDDP == null) {
            // With no DDP given, relations are limited to the DDPs of the current system through
            // an IN on CAMPO_REFDEFPROC, so trSistema must be set.
            ArrayList aDdps = obtenerDdpsSistema(trSistema.getREFSTMA());
            if (aDdps != null && aDdps.size() > 0) {
                where.addExpresionIn(TrNormativaDefProcedimiento.CAMPO_REFDEFPROC, aDdps);
                datos = dao.obtenerNormativaProcedimiento(idDDP, null, where, new ClausulaOrderBy());
            }
        } else {
            //Obtenemos los objetos relacionados con el DDP
            datos = dao.obtenerNormativaProcedimiento(idDDP, null, where, new ClausulaOrderBy());
        }

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("NORMATIVAS_DEFPROC");
            for (int i = 0; i < datos.length; i++) {
                // One NORMATIVA_ID is written per relation row and none are merged, so a normativa
                // linked to several DDPs of the system appears once per link.
                TrNormativa dato = datos[i].getNORMATIVA();

                Element eDato = new Element("NORMATIVA_ID");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFNORMATIVA());
                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    /**
     * Obtiene todas las plantillas asociadas a un DDP.
     *
     * @param idDDP {@link TpoPK} con el identificador del {@link TrDefProcedimiento}
     * @return {@link Element} con las plantillas de procedimiento asociadas
     * @throws TrException
     */
    protected Element obtenerPlantillasProcedimientoBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerPlantillasProcedimientoBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        // idDDP is required here. Unlike the catalogue builders, there is no branch for a null
        // key, and its toString() is the filter value.
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrPlantillaProcedimiento.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDDP.toString());
        TrPlantillaProcedimientoDAO dao = new TrPlantillaProcedimientoDAO(conexion);
        TrPlantillaProcedimiento datos[] = dao.obtenerPlantillaProcedimiento(null, where, new ClausulaOrderBy());

        Element eDatos = null;
        if (datos != null && datos.length != 0) {
            eDatos = new Element("PLANTILLAS_PROCEDIMIENTO");

            for (int i = 0; i < datos.length; i++) {
                TrPlantillaProcedimiento dato = datos[i];

                Element eDato = new Element("PLANTILLA_PROCEDIMIENTO");
                addAtributoXMLObligatorio(eDato, "id", dato.getREFPLANTPROC());
                addAtributoXMLObligatorio(eDato, "nombre", dato.getNOMBRE());
                addAtributoXMLObligatorio(eDato, "descripcion", dato.getDESCRIPCION());
                addAtributoXML(eDato, "nombre_fichero", dato.getNOMBREFICHERO());
                addAtributoXML(eDato, "formato", dato.getFORMATO());
                //Añadimos el contenido del fichero de plantilla de procedimiento
                if (dato.getFICHERO()!=null) {
                  // Only templates with stored content trigger addArchivo. A template without
                  // content still gets its element with the attributes above.
                  addArchivo(dato.getNOMBREFICHERO(), "PP", dato.getREFPLANTPROC(), dato.getFORMATO());
                }
                eDatos.addContent(eDato);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eDatos;
    }

    //-------------------------------------------------------------------------//
    // Obtención de gráficos de definiciones de procedimientos                 //
    //-------------------------------------------------------------------------//
    /**
     * Obtiene el elemento SGML con los gráficos de metafases, extremos de transición y transiciones asociados a
     * un gráfico de definiciones de procedimiento.
     *
     * @param idDDP {@link TpoPK} con el identificador del {@link TrDefProcedimiento}
     * @return {@link Element} con el gráfico de definición de procedimiento, o null si no existe.
     * Se devuelve un elemento jdom para que quien lo use pueda insertarlo en el lugar correcto.
     */
    protected Element obtenerDefProcedimientoGrBBDD(TpoPK idDDP) throws Exception {
        String METODO = "obtenerDefProcedimientoGrBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        // As with the templates, idDDP must be non-null; its toString() is the filter value.
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrDefProcedimientoGr.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDDP.toString());
        TrDefProcedimientoGrDAO dao = new TrDefProcedimientoGrDAO(conexion);
        TrDefProcedimientoGr DDPGrs[] = dao.obtenerDefProcedimientoGr(null, where, new ClausulaOrderBy());

        Element eDDPGr = null;
        if (DDPGrs != null && DDPGrs.length > 0) {
            // Only the first graphic found is exported; any further rows for the same DDP are
            // ignored.
            TrDefProcedimientoGr DDPGr = DDPGrs[0];
            eDDPGr = new Element("DEFPROC_GR");
            // The graphic's key and the key's value must both be non-null here.
            addAtributoXMLObligatorio(eDDPGr, "id", DDPGr.getREFDEFPROCGR().getPkVal().toString());
            addAtributoXMLObligatorio(eDDPGr, "titulo", DDPGr.getDESCDIAGRAMA());
            // Children are appended in a fixed order: metafases, transition ends, then
            // transitions. The metafase and transition-end builders return null when they find no
            // rows, and that null is passed on to addElementoConHijosXML.
            addElementoConHijosXML(eDDPGr, obtenerGraficosMetafaseBBDD(DDPGr));
            addElementoConHijosXML(eDDPGr, obtenerGraficosExtremoTransicionBBDD(DDPGr));
            addElementoConHijosXML(eDDPGr, obtenerGraficosTransicionBBDD(DDPGr));
        }
        log.info("Saliendo del método...", METODO);
        return eDDPGr;
    }

    /**
     * Obtiene el elemento SGML con los gráficos de metafases asociados a
     * un gráfico de definiciones de procedimiento.
     *
     * @param DDPGr {@link TrDefProcedimientoGr} con el gráfico de definición de procedimiento
     * @return {@link Element} con el gráfico de metafases
     * @throws TrException
     */
    protected Element obtenerGraficosMetafaseBBDD(TrDefProcedimientoGr DDPGr) throws Exception {
        String METODO = "obtenerGraficosMetafaseBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        // DDPGr and its key must be non-null. The key's toString() is the filter value for the
        // metafase graphics.
        TpoPK idDDPGr = DDPGr.getREFDEFPROCGR();
        //Obtener los gráficos de metafases que están relacionados con el gráfico de definición de procedimiento
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrMetafaseGr.CAMPO_REFDEFPROCGR, OperadorWhere.OP_IGUAL, idDDPGr.toString());
        //Generar el documento

        TrMetafaseGrDAO dao = new TrMetafaseGrDAO(conexion);
        TrMetafaseGr[] graficos = dao.obtenerMetafaseGr(null, where, new ClausulaOrderBy());
        Element eGraficos = null;

        if (graficos != null && graficos.length != 0) {
            eGraficos = new Element("GRAFICOS_METAFASE");

            for (int i = 0; i < graficos.length; i++) {
                TrMetafaseGr grafico = graficos[i];
                Element eGrafico = new Element("METAFASE_GR");
                addAtributoXMLObligatorio(eGrafico, "id", grafico.getREFMETAFASEGR());
                // The metafase is dereferenced without a guard, so every metafase graphic must
                // have one. Unlike the transition ends, nothing here catches a missing value.
                addAtributoXMLObligatorio(eGrafico, "metafase_id", grafico.getMETAFASE().getREFMETAFASE());
                addAtributoXMLObligatorio(eGrafico, "xizq", grafico.getXIZQ());
                addAtributoXML(eGrafico, "yarr", grafico.getYARR());
                addAtributoXMLObligatorio(eGrafico, "ancho", grafico.getANCHO());
                addAtributoXMLObligatorio(eGrafico, "alto", grafico.getALTO());
                addAtributoXML(eGrafico, "color_fondo", grafico.getCOLORFONDO());
                addAtributoXML(eGrafico, "color_texto", grafico.getCOLORTEXTO());
                // El identificador de gráfico de definición de procedimiento está en el elemento padre
                eGraficos.addContent(eGrafico);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eGraficos;
    }

    /**
     * Obtiene el elemento SGML con los gráficos de extremos de transición asociados a
     * un gráfico de definiciones de procedimiento.
     *
     * @param DDPGr {@link TrDefProcedimientoGr} con el gráfico de definición de procedimiento
     * @return {@link Element} con el gráfico de extremos de transición
     * @throws TrException
     */
    protected Element obtenerGraficosExtremoTransicionBBDD(TrDefProcedimientoGr DDPGr) throws Exception {
        String METODO = "obtenerGraficosExtremoTransicionBBDD(TpoPK)";
        log.info("Entrando en el método...", METODO);
        TpoPK idDDPGr = DDPGr.getREFDEFPROCGR();
        //Obtener los gráficos de extremo de transición que están relacionados con el gráfico de definición de procedimiento
        ClausulaWhere where = new ClausulaWhere();
        where.addExpresion(TrExtremoTransicionGr.CAMPO_REFDEFPROCGR, OperadorWhere.OP_IGUAL, idDDPGr.toString());
        //Generar el documento
        TrExtremoTransicionGrDAO dao = new TrExtremoTransicionGrDAO(conexion);
        TrExtremoTransicionGr[] graficos = dao.obtenerExtremoTransicionGr(null, where, new ClausulaOrderBy());
        Element eGraficos = null;
        if (graficos != null && graficos.length != 0) {
            eGraficos = new Element("GRAFICOS_EXTREMOS_TRANSICION");
            for (int i = 0; i < graficos.length; i++) {
                TrExtremoTransicionGr grafico = graficos[i];
                Element eGrafico = new Element("EXTREMOTRAN_GR");
                addAtributoXMLObligatorio(eGrafico, "id", grafico.getREFEXTREMOGR());
                addAtributoXMLObligatorio(eGrafico, "tipo", grafico.getTIPO());
                // The phase must be present; only yarr and metafase_gr_id below are guarded
                // against a missing value.
                addAtributoXMLObligatorio(eGrafico, "fase_id", grafico.getFASE().getREFFASE());
                addAtributoXMLObligatorio(eGrafico, "xizq", grafico.getXIZQ());
                //Puede que no tenga valor el campo
                try {
                    // A failure here only drops yarr for this row; the other attributes and the
                    // element itself are still added.
                    addAtributoXML(eGrafico, "yarr", grafico.getYARR());
                } catch (NullPointerException npe) {
                    log.debug(new StringBuffer("yarr de la iteración ").append(i).append(" viene nulo").toString(), METODO);
                }
                addAtributoXMLObligatorio(eGrafico, "ancho", grafico.getANCHO());
                addAtributoXMLObligatorio(eGrafico, "alto", grafico.getALTO());
                addAtributoXML(eGrafico, "color_fondo", grafico.getCOLORFONDO());
                addAtributoXML(eGrafico, "color_texto", grafico.getCOLORTEXTO());
                //Puede que no tenga valor el campo
                try {
                    // getMETAFASEGR() may be null. The NullPointerException is then raised before
                    // addAtributoXML runs, so the attribute is left out and the row is still
                    // written.
                    addAtributoXML(eGrafico, "metafase_gr_id", grafico.getMETAFASEGR().getREFMETAFASEGR());
                } catch (NullPointerException npe) {
                    log.debug(new StringBuffer("metafase_gr_id de la iteración ").append(i).append(" viene nulo").toString(), METODO);
                }
                // El identificador de gráfico de definición de procedimiento está en el elemento padre
                eGraficos.addContent(eGrafico);
            }
        }
        log.info("Saliendo del método...", METODO);
        return eGraficos;
    }

	// ----- Métodos XML -------------------------------------------------------
	
	// ----- Sección de Gráficos de Transición del TD --------------------------

	/**
	 * Obtiene los gráficos de transición del TD de la BBDD
	 * @param DDPGr gráfico del TD
	 * @return elemento XML con los gráficos de transición del TD
	 * @throws Exception
	 */
	protected Element obtenerGraficosTransicionBBDD(TrDefProcedimientoGr DDPGr)
		throws Exception {
			
		final String METODO = "obtenerGraficosTransicionBBDD(TpoPK)";
		
		// Debug
		log.info("Entrando en el método...", METODO);
		
		// Obtenemos el identificador del gráfico del TD
		TpoPK idDDPGr = DDPGr.getREFDEFPROCGR();

		// Obtenemos las transiciones del DDPGr de bbdd.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrTransicionGr.CAMPO_REFDEFPROCGR,OperadorWhere.OP_IGUAL, idDDPGr.toString());
		
		TrTransicionGrDAO dao = new TrTransicionGrDAO(conexion);
		TrTransicionGr[]  graficos = dao.obtenerTransicionGr(null,where,new ClausulaOrderBy());

		// Iteramos sobre las entidades y las pasamos a XML
		Element eGraficos = null;
		int i;
		// Without transitions the method returns null rather than an empty GRAFICOS_TRANSICION
		// element.
		if (graficos != null && graficos.length != 0) {
			eGraficos = new Element("GRAFICOS_TRANSICION");
			for (i = 0; i != graficos.length; ++i) {
				TrTransicionGr grafico = graficos[i];
				Element eGrafico = new Element("TRANSICION_GR");
				addAtributoXMLObligatorio(eGrafico, "id", grafico.getREFTRANSGR());
				
				//Rellenamos el gráfico. El nodo TRANSICION puede ser nulo
				try{
				// A null transition leaves "transicion_id" out of the element and is only logged
				// at debug level; every other attribute of the graphic is still written.
				addAtributoXML(eGrafico, "transicion_id", grafico.getTRANSICION().getREFTRANSICION());
				}catch(NullPointerException e){
					log.debug("transicion_id de la iteración " + i + " viene nulo", METODO);
				}
				// Unlike the transition, both graphic ends must be present: a null here is not
				// caught and aborts the whole export.
				addAtributoXMLObligatorio(eGrafico, "extremotran_ini", grafico.getEXTGRINI().getREFEXTREMOGR());
				addAtributoXMLObligatorio(eGrafico, "extremotran_fin", grafico.getEXTGRFIN().getREFEXTREMOGR());
				addAtributoXML(eGrafico, "color_linea", grafico.getCOLORLINEA());
				addAtributoXML(eGrafico, "color_texto", grafico.getCOLORTEXTO());
				
				//Añadimos los nodos de transición, si los tiene
				Element eNodos = obtenerNodosTransicionGrBBDD(grafico);
				if (eNodos != null) eGrafico.addContent(eNodos);
				eGraficos.addContent(eGrafico);				
			}
	
		}
		
		// Debug
		log.info("Saliendo del método...", METODO);

		return eGraficos;
	}

	/**
	 * Obtiene los nodos de transición del gráfico de BBDD
	 * @param tranGr gráfico de transición
	 * @return elemento XML con los nodos de transición del gráfico
	 * @throws Exception
	 */
	protected Element obtenerNodosTransicionGrBBDD(TrTransicionGr tranGr)
		throws Exception {
			
		final String METODO = "obtenerNodosTransicionGrBBDD(TpoPK)";
		
		// Debug
		log.info("Entrando en el método...", METODO);
		
		// Obtenemos el identificador del gráfico de transición
		TpoPK idTranGr = tranGr.getREFTRANSGR();

		// Obtenemos los nodos de transición de bbdd.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrNodoTransicionGr.CAMPO_REFTRANGR,OperadorWhere.OP_IGUAL, idTranGr.toString());
		
		TrNodoTransicionGrDAO dao = new TrNodoTransicionGrDAO(conexion);
		TrNodoTransicionGr[]  graficos = dao.obtenerNodoTransicionGr(null,where,new ClausulaOrderBy());

		// Iteramos sobre las entidades y las pasamos a XML
		Element eGraficos = null;
		int i;
		// Returns null when the graphic has no nodes.
		if (graficos != null && graficos.length != 0) {
			eGraficos = new Element("NODOS_TRANSICION");
			for (i = 0; i != graficos.length; ++i) {
				TrNodoTransicionGr grafico = graficos[i];
				Element eGrafico = new Element("NODO_TRANGR");
				addAtributoXMLObligatorio(eGrafico, "id"         ,grafico.getREFNODOTRANGR());
				addAtributoXMLObligatorio(eGrafico, "x"          ,grafico.getX());
				addAtributoXMLObligatorio(eGrafico, "y"          ,grafico.getY());
				addAtributoXMLObligatorio(eGrafico, "orden"      ,grafico.getORDEN());
				eGraficos.addContent(eGrafico);				
			}
	
		}
		
		// Debug
		log.info("Saliendo del método...", METODO);

		return eGraficos;
	}

	// ----- Métodos comunes de DES --------------------------------------------

	/**
	 * Genera el árbol XML que representa las definiciones del sistema de
	 * la BBDD y lo carga en el atributo doc.
	 * @throws Exception
	 */
	public void cargarDESBBDD(TpoPK idSistema)
		throws Exception {
		
		final String METODO = "cargarDESBBDD()";

		// Debug
		log.info("Entrando en el método...", METODO);

		// The previous document is discarded first, so if building the tree throws, doc is left as
		// an empty Document without a root element.
		doc = new Document();

		// Obtenemos el elemento raíz.
		doc.setRootElement(obtenerDESBBDD(idSistema));

		// Debug
		log.info("Saliendo del método...", METODO);
	}

	/**
	 * Genera el árbol XML que representa las definiciones del sistema
	 * 
	 * @throws Exception
	 */
	protected Element obtenerDESBBDD(TpoPK idSistema)
		throws Exception {
			
		final String METODO = "obtenerDEsBBDD()";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Obtenemos el elemento raíz.
		Element elementoRaiz = obtenerAtributosDES(idSistema);
		
		// Obtenemos los elementos del DES.
		obtenerElementosDES(elementoRaiz);

		// Debug
		log.info("Saliendo del método...", METODO);

		return elementoRaiz;
	}

	/**
	 * Genera el elemento XML raíz con los atributos de las definiciones del sistema
	 * @param idSistema identificador de las definiciones del sistema
	 * @return elemento XML raíz del DES
	 * @throws Exception
	 */
	protected Element obtenerAtributosDES(TpoPK idSistema)
		throws Exception {

		final String METODO = "obtenerAtributosDES(TpoPK)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Obtenemos los datos generales del DES.
		TrSistemaDAO dao = new TrSistemaDAO(conexion);
		// Only the first returned system is used; an empty or null result raises TrException
		// carrying the requested key.
		TrSistema[]  sistemas = dao.obtenerSistema(idSistema,new ClausulaWhere(),new ClausulaOrderBy());

		// Generamos el elemento raíz.
		Element eDES = null;
		if (sistemas != null && sistemas.length > 0) {
			TrSistema sistema = sistemas[0];
			eDES = new Element("DEF_ENTIDADES_STMA");
			addAtributoXMLObligatorio(eDES, "sistema"   ,sistema.getDESCRIPCION());
			addAtributoXMLObligatorio(eDES, "motor_tramita", biblioteca.obtenerMotorTramita());

			// Obtenemos la versión de RALRERIA.
			TrConstanteGnDAO cteDao = new TrConstanteGnDAO(conexion);
			// The version attribute is optional and written only when the TRVERS constant exists,
			// taking its first value.
			TrConstanteGn[] versiones = cteDao.obtenerConstanteGn("TRVERS",new ClausulaWhere(),new ClausulaOrderBy());
			if (versiones != null && versiones.length > 0)
				addAtributoXML(eDES, "version", versiones[0].getVALOR());
			
			// Obtenemos la fecha de generación del fichero.
			Timestamp fechaGeneracion = new Timestamp(System.currentTimeMillis());
			// The generation date is the current time, so two exports of the same data differ in
			// this attribute.
			addAtributoXMLObligatorio(eDES, "fecha_generacion", formatearFecha(fechaGeneracion));
			
			// Obtenemos el sistema por defecto.
			this.trSistema = sistema;
			cargarSistemaDefecto();
			
			
		} else
			throw new TrException("No existe la definición de entidades del sistema con identificador " + idSistema.getPkVal());

		// Debug
		log.info("Saliendo del método...", METODO);

		return eDES;
	}

	/**
	 * Obtiene los elementos que cuelgan del nodo raíz del XML
	 * @param elementoRaiz elemento raíz del XML
	 * @throws Exception
	 */
	protected void obtenerElementosDES(Element elementoRaiz)
		throws Exception {
			
		final String METODO = "obtenerElementosDDP(TpoPK, TpoString)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Sin TD concreto: se obtienen las definiciones de todo el sistema.
		TpoPK idDDP = null;

		addElementoConHijosXML(elementoRaiz, obtenerPerfilesUsuarioBBDD(idDDP));
		
		addElementoConHijosXML(elementoRaiz, obtenerParametrosBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerBloquesBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerTiposParrafoBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerPlantillasBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerTiposActoBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerVariablesBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerTiposDocumentosBBDD(idDDP));

		Element eTareas = obtenerTareasBBDD(idDDP);
		addElementoConHijosXML(elementoRaiz, eTareas);
		addElementoConHijosXML(elementoRaiz, obtenerCondicionesBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerAccionesBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerAvisosBBDD(idDDP));
		addElementoConHijosXML(elementoRaiz, obtenerMetafasesBBDD(idDDP));

		// Organismos, etc.
		Element eOrganismos = obtenerOrganismosBBDD(idDDP);
		addElementoXML(elementoRaiz, obtenerTiposOrganismoBBDD(idDDP,eOrganismos));
		addElementoXML(elementoRaiz, eOrganismos);
		addElementoXML(elementoRaiz, obtenerTiposIndicacionBBDD(idDDP));
		addElementoXML(elementoRaiz, obtenerTiposNormativaBBDD(idDDP));
		addElementoXML(elementoRaiz, obtenerTiposPublicacionBBDD(idDDP));
		addElementoXML(elementoRaiz, obtenerAmbitosLeyBBDD(idDDP));
		addElementoXML(elementoRaiz, obtenerNormativasBBDD(idDDP));
		
		// Runs last, after obtenerAtributosDES has set both system fields it depends on.
		addElementoXML(elementoRaiz, obtenerArbolFamiliasBBDD());

		// Terminación
		log.info("Saliendo del método...", METODO);
	}

	/**
	 * Obtiene el sistema por defecto.
	 */
	protected void cargarSistemaDefecto()
		throws Exception {

		final String METODO = "cargarSistemaDefecto()";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Consultamos la constante que contiene el sistema defecto
		ClausulaWhere   where   = new ClausulaWhere();
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		TrConstanteGnDAO dao = new TrConstanteGnDAO(conexion);
		// Element 0 is read without a length check, so a missing TRSTMA constant ends the load
		// with an exception.
		TrConstanteGn    nombreDefecto = 
			dao.obtenerConstanteGn("TRSTMA", where, orderby)[0];
			
		// Obtenemos el código del Sistema definido como defecto
		ClausulaWhere sisWhere = new ClausulaWhere();
		sisWhere.addExpresion(TrSistema.CAMPO_CODSTMA,
									 OperadorWhere.OP_IGUAL,
									 nombreDefecto.getVALOR());
		
		TrSistemaDAO sisDao = new TrSistemaDAO(conexion); 
		TrSistema[] sistemasDefecto = 
			sisDao.obtenerSistema(null, sisWhere, orderby);
		// When no system has that code, idSistemaDefecto is left unchanged, which keeps a value
		// from an earlier load or null on the first one.
		if (sistemasDefecto != null && sistemasDefecto.length != 0) 
			idSistemaDefecto = sistemasDefecto[0].getREFSTMA();

		// Debug
		log.info("Saliendo del método...", METODO);
	}

	// ----- Árbol de familias -------------------------------------------------

	/**
	 * Obtiene el árbol de familias de la BBDD.
	 * @return elemento XML con el árbol de familias.
	 */
	protected Element obtenerArbolFamiliasBBDD()
		throws Exception {

		final String METODO = "obtenerArbolFamiliasBBDD()";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Inicialización.
		Element eFamilias = new Element("ARBOL_FAMILIAS");

		// Families and subfamilies are appended before top-level procedures, which fixes their
		// order in ARBOL_FAMILIAS.
		obtenerArbolFamiliaSubfamiliaBBDD(eFamilias);
		obtenerArbolProcedimientoBBDD(eFamilias);

		// Debug
		log.info("Saliendo del método...", METODO);

		return eFamilias;
	}

	/**
	 * Obtiene el árbol para la estructura familia/subfamilia de la BBDD.
	 * @param eFamilias elemento XML al que se añaden las familias.
	 */
	protected void obtenerArbolFamiliaSubfamiliaBBDD(Element eFamilias)
		throws Exception {

		final String METODO = "obtenerArbolFamiliaSubfamiliaBBDD(Element)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Consultaremos por TD de tipo familia.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA,
								   OperadorWhere.OP_IGUAL, 
								   idSistemaDefecto.toString());
		where.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, 
								   OperadorWhere.OP_DISTINTO, 
								   "P");
		where.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROCPADRE,
								   OperadorWhere.OP_IS_NULL);

		// Ordenamos por categoría.
		ClausulaOrderBy orderby = new ClausulaOrderBy();
		// Only top-level entries (no parent) that are not procedures are taken, ordered by
		// category so families come out grouped.
		orderby.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, OperadorOrderBy.ASCENDENTE);                             
		
			// Obtenemos el listado de los TrDefProcedimiento existentes y los iteramos
		TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(conexion);
		TrDefProcedimiento[] familias = dao.obtenerDefProcedimiento(null, where, orderby);
		if (familias != null && familias.length != 0) {
			int i;			
			for (i = 0; i != familias.length; ++i) {
				TrDefProcedimiento familia = familias[i];

				// Obtenemos los atributos de la familia.
				Element eFamilia = obtenerAtributosFamiliaBBDD(familia,null,null);

				// Obtenemos los hijos de la familia.
				addElementoConHijosXML(eFamilia,obtenerFichaProcedimientoBBDD(familia.getREFDEFPROC()));
				addElementoConHijosXML(eFamilia,obtenerNormativasDefProcBBDD(familia.getREFDEFPROC()));
				addElementoConHijosXML(eFamilia,obtenerPlantillasProcedimientoBBDD(familia.getREFDEFPROC()));
				// At the top level the family is passed as its own parent, so its subfamilies
				// inherit its name and description.
				addElementoConHijosXML(eFamilia,obtenerSubfamiliasBBDD(familia,familia));

				// Añadimos la familia al árbol.
				addElementoConHijosXML(eFamilias,eFamilia);
			}
		}

		// Debug
		log.info("Saliendo del método...", METODO);
	}

	/**
	 * Obtiene el árbol para la estructura de procedimientos de la BBDD.
	 * @param eFamilias elemento XML al que se añaden los procedimientos.
	 */
	protected void obtenerArbolProcedimientoBBDD(Element eFamilias)
		throws Exception {
		
		final String METODO = "obtenerArbolProcedimientoBBDD(Element)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// Consultaremos por TD de tipo procedimiento.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA,
								   OperadorWhere.OP_IGUAL, 
								   trSistema.getREFSTMA().toString());
		where.addExpresion(TrDefProcedimiento.CAMPO_CATEGORIA, 
								   OperadorWhere.OP_IGUAL, 
								   "P");
		where.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROCPADRE,
								   OperadorWhere.OP_IS_NULL);

			// No ordering is requested, so procedures come out in whatever order the query
			// returns.
			ClausulaOrderBy orderby = new ClausulaOrderBy();

		// Obtenemos los procedimientos, los añadimos al árbol y obtenemos su información.
		TrDefProcedimientoDAO dao = obtenerDefProcedimientoDAO(conexion);
		TrDefProcedimiento[] familias = dao.obtenerDefProcedimiento(null, where, orderby);
		if (familias != null && familias.length != 0) {
			int i;
			for (i = 0; i != familias.length; ++i) {
				TrDefProcedimiento familia = familias[i];

				// Obtenemos los atributos del TD.
				Element eFamilia = obtenerAtributosFamiliaBBDD(familia,null,null);

				// Obtenemos los hijos del TD.
				addElementoConHijosXML(eFamilia,obtenerFichaProcedimientoBBDD(familia.getREFDEFPROC()));
				addElementoConHijosXML(eFamilia,obtenerNormativasDefProcBBDD(familia.getREFDEFPROC()));
				addElementoConHijosXML(eFamilia,obtenerPlantillasProcedimientoBBDD(familia.getREFDEFPROC()));

				// Añadimos el TD.
				addElementoConHijosXML(eFamilias,eFamilia);
			}
		}

		// Debug
		log.info("Saliendo del método...", METODO);
	}

	/**
	 * Obtiene los atributos de la familia desde la BBDD.
	 * @param familia datos obtenidos desde la BBDD.
	 * @param familiaPadre	si hereda, dato de la familia a nivel BBDD.
	 * @param subfamiliaPadre si hereda, dato de la subfamilia a nivel BBDD.
	 * @return elemento XML resultado.
	 */
	protected Element obtenerAtributosFamiliaBBDD(TrDefProcedimiento familia,	TrDefProcedimiento familiaPadre,TrDefProcedimiento subfamiliaPadre)
		throws Exception {
		
		final String METODO = "obtenerAtributosFamiliaBBDD(TpoPK)";

		// Debug
		log.info("Entrando en el método...", METODO);

		// No heredado.
		Element eFamilia = new Element("DEF_FAMSUBPRO");
		addAtributoXMLObligatorio(eFamilia, "id"           , familia.getREFDEFPROC());
		addAtributoXMLObligatorio(eFamilia, "nombre"       , familia.getABREVIATURA());
		addAtributoXMLObligatorio(eFamilia, "descripcion"  , familia.getDESCRIPCION());
		// The system reference must be present; only the organism references below are
		// null-checked.
		addAtributoXMLObligatorio(eFamilia, "sistema"      , familia.getSTMA().getCODSTMA());

		if(familia.getORGANISMO() != null)
			addAtributoXML(eFamilia, "organo",familia.getORGANISMO().getREFORGANISMO());

		if(familia.getORGCOMPETENTE() != null)
			addAtributoXML(eFamilia, "organo_competente",familia.getORGCOMPETENTE().getREFORGANISMO());

		if(familia.getORGRESUELVE() != null)
			addAtributoXML(eFamilia, "organo_resuelve", familia.getORGRESUELVE().getREFORGANISMO());

		if(familia.getORGTRAMITA() != null)
			addAtributoXML(eFamilia, "organo_tramita", familia.getORGTRAMITA().getREFORGANISMO());

		// motor_tramita
		addAtributoXML(eFamilia, "motor_tramita", biblioteca.obtenerMotorTramita());

		// Información general.
		addAtributoXML(eFamilia, "informar"           ,familia.getINFORMAR());
		addAtributoXML(eFamilia, "descrip_ampliada"   , familia.getDESCRIPCIONAMP());
		addAtributoXML(eFamilia, "vigente"            , familia.getVIGENTE());
		
		addAtributoXML(eFamilia, "categoria"          , familia.getCATEGORIA());

		// Atributos de herencia.
		if (familiaPadre != null) {
			addAtributoXML(eFamilia, "familia"        ,familiaPadre.getABREVIATURA());
			addAtributoXML(eFamilia, "desc_familia"   ,familiaPadre.getDESCRIPCION());
		}
		if (subfamiliaPadre != null) {
			addAtributoXML(eFamilia, "subfamilia"     ,subfamiliaPadre.getABREVIATURA());
			addAtributoXML(eFamilia, "desc_subfamilia",subfamiliaPadre.getDESCRIPCION());
		}			
		addAtributoXML(eFamilia, "comentarios"        ,familia.getCOMENTARIOS());


		// Debug
		log.info("Saliendo del método...", METODO);
		
		return (eFamilia);
	}

	/**
	 * Obtiene las subfamilias desde la BBDD.
	 * @param familia datos obtenidos desde la BBDD.
	 * @param familiaPadre familia de la que se hereda.
	 * @return elemento XML resultado.
	 */
	protected Element obtenerSubfamiliasBBDD(TrDefProcedimiento familia,TrDefProcedimiento familiaPadre)
		throws Exception {
		
		final String METODO = "obtenerSubfamiliasBBDD(TpoPK,String,String)";

		// Debug
		log.info("Entrando en el método...", METODO);

			// Always returns the element, even when neither lookup adds a subfamily.
			Element eSubfamilias = new Element("DEF_FSPHIJAS");

			// Obtenemos las subfamilias a nivel familia.
			obtenerSubfamiliaBBDD(eSubfamilias,familia,familiaPadre);

			// Obtenemos las subfamilias a nivel procedimiento.
			obtenerSubfamiliaProcedimientoBBDD(eSubfamilias,familia,familiaPadre);

			// Debug
			log.info("Saliendo del método...", METODO);

			return eSubfamilias;		
		
	}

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
        object = listObject.get(index);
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

	/**
	 * Method that takes each "PARAMETRO_BLOQUE" tag and deals with it: it
	 * searches the linked parameter in the list of already processed
	 * parameters and saves the block parameter in the bbdd if it does not
	 * exist, or updates it if updating is requested.
	 *
	 * @param listTags : List of subtags of a PARAMETROS_BLOQUE tag to process.
	 * @param trBloque : Bean TrBloque containing the BLOCK which parameters
	 * are being processed.
	 * @param listIdXmlParameter : List with the ids of the parameter
	 * declaration tags in the xml document.
	 * @param trParametersList : List with the processed TrParametro objects.
	 * @throws TrException
	 */
	protected void processTagParametroBloque(List listTags, TrBloque trBloque, ArrayList listIdXmlParameter, ArrayList trParametersList) throws TrException {
		String METHOD_NAME = "processTagParametroBloque(List, TrBloque, ArrayList, ArrayList) ";
		log.info("Into.", METHOD_NAME);
		//--- List iterator.
		ListIterator iteratorTags;
		//--- PARAMETROS_BLOQUE element.
		Element element;
		//--- Object.
		Object object;
		//--- PARAMETRO_BLOQUE element bean.
		TrParametroBloque trParametroBloque;
		//--- Parameter linked to the block.
		TrParametro trParametro;
		//--- Attributes list.
		List listAttr;
		//--- Attributes iterator.
		ListIterator iteratorAttr;
		//--- Attribute.
		Attribute attr;
		//--- Already existing parametro bloque in db.
		TrParametroBloque[] trParametroBloqueDDBB;
		//--- TrParametroBloqueDAO.
		TrParametroBloqueDAO trParametroBloqueDao;

		//--- Warn when there are no tags ---//
		if(listTags == null || listTags.isEmpty()) {
			// This only logs. The loop below then has nothing to do for an empty list.
			log.warn("No existen parámetros de bloque definidos en el procedimiento.", METHOD_NAME);
		}

		//--- I store an iterator of the list of nodes.
		iteratorTags = listTags.listIterator();

		//--- Instantiate the TrParametroBloqueDao object.
		trParametroBloqueDao = new TrParametroBloqueDAO(conexion);

		//--- Iterate ---//
		while(iteratorTags.hasNext()) {

			//--- Get the next element of the document ---//
			object = iteratorTags.next();

			//--- Check that it is an element ---//
			if(object instanceof Element) {

				//--- Element ---//
				element = (Element) object;
				logSubTag("PARAMETROS_BLOQUE", element, METHOD_NAME);
				trParametroBloque = new TrParametroBloque();

				//--- Check that the tag is a "PARAMETRO_BLOQUE" tag ---//
				if(element.getName().equalsIgnoreCase("PARAMETRO_BLOQUE")) {

					//---- Store the tag contents ---//

					//--- Get and evaluate the attributes of the document ---//
					listAttr = element.getAttributes();
					iteratorAttr = listAttr.listIterator();
					// Reset for each tag so that a parameter found for an earlier PARAMETRO_BLOQUE
					// tag is never carried over to this one.
					trParametro = null;
					while(iteratorAttr.hasNext()) {
						attr = (Attribute) iteratorAttr.next();
						// Attribute names are compared case-insensitively, and attributes with
						// other names are ignored.
						logAttr(attr, METHOD_NAME);
						//--- Take the parameter referenced by its xml id.
						if (attr.getName().equalsIgnoreCase("parametro_id")) {
							log.debug("Voy a buscar el índice del parámetro en la lista de parámetros procesada.", METHOD_NAME);
							// The parameter is looked up among those already stored, so
							// processTagParametro must have filled listIdXmlParameter and
							// trParametersList before any block is processed.
							trParametro = (TrParametro) searchInList(attr, element, listIdXmlParameter, trParametersList);
							log.debug("El parámetro del bloque se recuperó correctamente de la lista de parámetros procesados.", METHOD_NAME);
							} else if (attr.getName().equalsIgnoreCase("orden")){
								// A non-numeric "orden" value throws NumberFormatException from
								// the Integer constructor, which ends the whole run.
								trParametroBloque.setORDEN(new Integer(attr.getValue()));
								log.debug("Ok.", METHOD_NAME);
							}
					}

					//--- Save the block and the parameter in the parameter block bean --//
					trParametroBloque.setBLOQUE(trBloque);
					trParametroBloque.setPARAMETRO(trParametro);
					//--- Log object values.
					logObject(trParametroBloque, METHOD_NAME);

					//--- Check whether this parameter block exists. ---//
					//--- If it exists: Deciding whether to redo or not. ---//
					log.debug("Antes de comprobar si existe el parámetro de bloque en la BBDD.", METHOD_NAME);
					// Existence is checked by the pair of database keys, parameter and block. Both
					// beans must already carry their keys, set by processTagParametro and
					// processTagBloque.
					trParametroBloqueDDBB = trParametroBloqueDao.obtenerParametroBloque(trParametro.getREFPARAM(), trBloque.getREFBLOQUE(), new ClausulaWhere(), new ClausulaOrderBy());

					// A null result and an empty array both count as "not stored yet".
					if(trParametroBloqueDDBB != null && trParametroBloqueDDBB.length != 0) {
						log.debug("Parámetro de bloque ya existe en BBDD.", METHOD_NAME);
						if(update) {
							trParametroBloqueDao.modificarParametroBloque(trParametroBloque);
							log.debug("Parámetro de bloque actualizado correctamente en BBDD.", METHOD_NAME);
						} else {
							// Without update, the stored row is kept as it is and the "orden" read
							// from the tag is dropped.
							log.debug("Recuperé correctamente el parámetro de bloque de BBDD.", METHOD_NAME);
						}
					} else {
						//--- If it does not exist: It is saved. ---//
						log.debug("Parámetro de bloque no existe en BBDD.", METHOD_NAME);
						trParametroBloqueDao.insertarParametroBloque(trParametroBloque,	new TpoPK(), new TpoPK());
						log.debug("Parámetro de bloque insertado correctamente en BBDD.", METHOD_NAME);
					}

				} else {
					logIncorrectTag("PARAMETRO_BLOQUE", element, METHOD_NAME);
				}
			} else {
				logIncorrectTag("PARAMETROS_BLOQUE", object, METHOD_NAME);
			}
		}
	}

	/**
	 * Method that takes "PARAMETROS_BLOQUE" tags and deals with them, passing
	 * their "PARAMETRO_BLOQUE" subtags to processTagParametroBloque.
	 *
	 * @param listTags List of tags to process, it has to be subtags from
	 * a BLOQUE tag.
	 * @param trBloque : Bean TrBloque containing the BLOCK which parameters
	 * are being processed.
	 * @param listIdXmlParameter List with the ids of the parameter
	 * declaration tags in the xml document.
	 * @param trParametersList List with the processed TrParametro beans.
	 * @throws TrException
	 */
	protected void processTagParametrosBloque(List listTags, TrBloque trBloque, ArrayList listIdXmlParameter, ArrayList trParametersList) throws TrException {
		String METHOD_NAME = "processTagParametrosBloque(List, TrBloque, ArrayList, ArrayList) ";
		log.info("Into.", METHOD_NAME);
		//--- List iterator.
		ListIterator iteratorTags;
		//--- PARAMETROS_BLOQUE element.
		Element element;
		//--- Object.
		Object object;
		//--- List of PARAMETRO_BLOQUE tags.
		List listParametrosBloque;

		//--- Log when there are no tags ---//
		if(listTags == null || listTags.isEmpty()) {
			// Logged at debug level only. An empty list leaves the loop with nothing to process.
			log.debug("No existe parámetros de bloque definidos en el procedimiento.", METHOD_NAME);
		}

		//--- I store an iterator of the list of nodes.
		iteratorTags = listTags.listIterator();

		//--- Iterate over the sub-tags of the current block.
		while(iteratorTags.hasNext()) {

			//--- Get the next indicated sub-tag in the document ---//
			object = iteratorTags.next();

			//--- Check that it is an element ---//
			if(object instanceof Element) {

				//--- Element ---//
				element = (Element) object;
				// Every sub-tag of BLOQUE comes through here. Only PARAMETROS_BLOQUE tags are
				// processed; the rest are just logged.
				logTag(element, METHOD_NAME);

				//--- Check that the tag is a "PARAMETROS_BLOQUE"
				if(element.getName().equalsIgnoreCase("PARAMETROS_BLOQUE")) {
					//--- Obtain list of PARAMETRO_BLOQUE tags.
					listParametrosBloque = element.getChildren();
					//--- Process PARAMETRO_BLOQUE tags.
					this.processTagParametroBloque(listParametrosBloque, trBloque, listIdXmlParameter, trParametersList);
				} else {
					logIncorrectTag("PARAMETROS_BLOQUE", element, METHOD_NAME);
				}
			} else {
				logIncorrectTag("PARAMETROS_BLOQUE", object, METHOD_NAME);
			}
		}
	}

	/**
	 * Method that takes "BLOQUE" tags and deals with them, it extracts the
	 * information and saves it in the database, or takes the block already
	 * saved there.
	 *
	 * @param listTags List of tags to process, it has to be subtags from
	 * BLOQUES tag.
	 * @param listIdXmlBlocks List that will contain the ids of the block
	 * declaration tags in the xml document.
	 * @param trBlocksList Lista de bloques procesados.
	 * @param listIdXmlParameter List with the ids of the parameter
	 * declaration tags in the xml document.
	 * @param trParametersList Lista de parámetros procesados.
	 * @throws TrException
	 */
	protected void processTagBloque(List listTags, ArrayList listIdXmlBlocks, ArrayList trBlocksList, ArrayList listIdXmlParameter, ArrayList trParametersList) throws TrException {
		String METHOD_NAME = "processTagBloque(List, ArrayList, ArrayList)";
		log.info("Into.", METHOD_NAME);
		//--- List iterator.
		ListIterator iteratorTags;
		//--- Element.
		Element element;
		//--- Object.
		Object object;
		//--- List of attributes.
		List listAttr;
		//--- Attributes iterator.
		ListIterator iteratorAttr;
		//--- Block being processed.
		TrBloque trBloque;
		//--- TpoPK.
		TpoPK tpoPk;
		//--- Attribute obj.
		Attribute attr;
		//--- Already saved blocks.
		TrBloque[] trBlockDDBB;
		//--- TrBloqueDAO.
		TrBloqueDAO trBloqueDao;

		//--- Warn when there are no tags ---//
		if(listTags == null || listTags.isEmpty()) {
			// This only logs. For an empty list no block is read or stored, and the output lists
			// stay unchanged.
			log.warn("No existen bloques definidos en el procedimiento.", METHOD_NAME);
		}

		//--- Instantiate the TrBloqueDao object.
		trBloqueDao = new TrBloqueDAO(conexion);

		//--- I store an iterator of the list of sub-nodes.
		iteratorTags = listTags.listIterator();

		//--- Iterar ---//
		while(iteratorTags.hasNext()) {
			//--- Get the next indicated sub-tag in the document ---//
			object = iteratorTags.next();

			//--- Check that it is an element ---//
			if(object instanceof Element) {
				element = (Element) object;
				logSubTag("BLOQUES", element, METHOD_NAME);

				//--- Check that the tag is a block tag ---//
				if(element.getName().equalsIgnoreCase("BLOQUE")) {
					//---- Store the tag contents ---//
					//--- Get and evaluate the attributes of the document ---//
					listAttr = element.getAttributes();
					iteratorAttr = listAttr.listIterator();

					// A fresh bean per tag, so attributes missing from this tag stay unset instead
					// of keeping the previous block's values.
					trBloque = new TrBloque();

					while(iteratorAttr.hasNext()) {
						attr = (Attribute) iteratorAttr.next();
						// Attribute names are compared case-insensitively, and attributes with
						// other names are ignored.
						logAttr(attr, METHOD_NAME);

						//--- Add block id ---//
						//---- Take the block id attribute and save it in a TpoPk object.
						if(attr.getName().equalsIgnoreCase("id")) {
							tpoPk = new TpoPK();
							// The xml id must be a number; otherwise BigDecimal throws
							// NumberFormatException.
							tpoPk.setPkVal(new BigDecimal(attr.getValue()));
							// One id is added per "id" attribute, but trBlocksList gets one entry
							// per BLOQUE tag. The two lists match by position only if every BLOQUE
							// tag carries exactly one "id".
							listIdXmlBlocks.add(tpoPk);
							log.debug("Ok.", METHOD_NAME);
						} else if(attr.getName().equalsIgnoreCase("nombre")){
							trBloque.setNOMBRE(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						} else if(attr.getName().equalsIgnoreCase("descripcion")) {
							trBloque.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						} else if(attr.getName().equalsIgnoreCase("tipo")) {
							trBloque.setTIPO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						} else if(attr.getName().equalsIgnoreCase("informar")) {
							trBloque.setINFORMAR(attr.getValue());
						}
					}

					//--- Send to save the block ---//
					trBloque.setSTMA(trSistema);
					//--- Log object information.
					logObject(trBloque, METHOD_NAME);
					//--- Check whether this block exists. ---//
					//--- If it exists: Deciding whether to redo or not. ---//
					log.debug("Antes de comprobar si existe el bloque en BBDD.", METHOD_NAME);
					ClausulaWhere cWhere = new ClausulaWhere();
					cWhere.addExpresion(TrBloque.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trBloque.getNOMBRE());
					// Blocks are identified by name within the system, so trSistema and its
					// REFSTMA must be set before this method runs. The xml id plays no part in the
					// lookup.
					cWhere.addExpresion(TrBloque.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
					trBlockDDBB = trBloqueDao.obtenerBloque(null, cWhere, new ClausulaOrderBy());
					if(trBlockDDBB != null && trBlockDDBB.length != 0) {
						log.debug("El bloque ya existe en BBDD.", METHOD_NAME);
						if(update) {
							// The stored key is copied so the update targets the existing row. The
							// parsed bean has no key of its own.
							trBloque.setREFBLOQUE(trBlockDDBB[0].getREFBLOQUE());
							trBloqueDao.modificarBloque(trBloque);
							log.debug("Bloque actualizado en BBDD correctamente.", METHOD_NAME);
						} else {
							log.debug("Recupere correctamente el bloque de BBDD.", METHOD_NAME);
							// Without update, the stored row replaces the parsed bean. The XML
							// attributes are then ignored, and later steps use the database
							// values.
							trBloque = trBlockDDBB[0];
						}
					} else {
						//--- If it does not exist: It is saved. ---//
						log.debug("Bloque no existe en BBDD.", METHOD_NAME);
						tpoPk = trBloqueDao.insertarBloque(trBloque);
						// The generated key is kept on the bean because the PARAMETRO_BLOQUE
						// lookup and insert below need the block's REFBLOQUE.
						trBloque.setREFBLOQUE(tpoPk);
						log.debug("Bloque insertado correctamente en BBDD.", METHOD_NAME);
					}

					//--- Add the block to the list ---//
					trBlocksList.add(trBloque);

					//--- Process over PARAMETROS_BLOQUE tags.
					processTagParametrosBloque(element.getChildren(), trBloque, listIdXmlParameter, trParametersList);

				} else {
					logIncorrectTag("BLOQUE", object, METHOD_NAME);
				}
			} else {
				logIncorrectTag("BLOQUE", object, METHOD_NAME);
			}
		}
	}

	/**
	 * Method that takes "PARAMETRO" tags and deals with them, it extracts the
	 * information and saves it in the database, or takes the parameter
	 * already saved there.
	 *
	 * @param listTags List of tags to process, it has to be subtags from
	 * PARAMETROS tag.
	 * @param listIdXmlParameter List that will contain the ids of the parameter
	 * declaration tags in the xml document.
	 * @param trParametersList Lista de parámetros procesados.
	 * @throws TrException
	 */
	protected void processTagParametro(List listTags, ArrayList listIdXmlParameter, ArrayList trParametersList) throws TrException {
		String METHOD_NAME = "processTagParametro(List, ArrayList, ArrayList)";
		log.info("Into.", METHOD_NAME);
		//--- List iterator.
		ListIterator iteratorTags;
		//--- Element.
		Element element;
		//--- Object.
		Object object;
		//--- List of attributes.
		List listAttr;
		//--- Attributes iterator.
		ListIterator iteratorAttr;
		//--- Parameter being processed.
		TrParametro trParametro;
		//--- TpoPK.
		TpoPK tpoPk;
		//--- Attribute obj.
		Attribute attr;
		//--- Already saved parameters.
		TrParametro[] trParameterDDBB;
		//--- TrParametroDAO.
		TrParametroDAO trParametroDao;

		//--- Warn when there are no tags ---//
		if(listTags == null || listTags.isEmpty()) {
			// This only logs. For an empty list no parameter is read or stored, and the output
			// lists stay unchanged.
			log.warn("No existen parametros definidos en el procedimiento.", METHOD_NAME);
		}

		//--- I store an iterator of the list of sub-nodes.
		iteratorTags = listTags.listIterator();

		//--- Instantiate the TrParametroDao object.
		trParametroDao = new TrParametroDAO(conexion);

		//--- Iterate ---//
		while(iteratorTags.hasNext()) {

			//--- Get the next indicated sub-tag in the document ---//
			object = iteratorTags.next();

			//--- Check that it is an element ---//
			if(object instanceof Element) {

				//--- Element ---//
				element = (Element) object;
				logSubTag("PARAMETROS", element, METHOD_NAME);

				//--- Check that there is a param tag node ---//
				if(element.getName().equalsIgnoreCase("PARAMETRO")) {

					//---- Store the content of the tag ---//
					//--- Get and evaluate the attributes of the document ---//
					listAttr = element.getAttributes();
					iteratorAttr = listAttr.listIterator();

					//--- TrParametro used to save parameter info.
					trParametro = new TrParametro();

					while(iteratorAttr.hasNext()) {
						attr = (Attribute) iteratorAttr.next();

						// Attribute names are compared case-insensitively, and attributes with
						// other names are ignored.
						logAttr(attr, METHOD_NAME);

						//--- Keep the parameter id?
						if(attr.getName().equalsIgnoreCase("id")) {
							tpoPk = new TpoPK();
							// The xml id must be a number; otherwise BigDecimal throws
							// NumberFormatException.
							tpoPk.setPkVal(new BigDecimal(attr.getValue()));
							// One id is added per "id" attribute, but trParametersList gets one
							// entry per PARAMETRO tag. The two lists match by position only if
							// every PARAMETRO tag carries exactly one "id".
							listIdXmlParameter.add(tpoPk);
							log.debug("Ok.", METHOD_NAME);
						//--- Keep the parameter name?
						} else if(attr.getName().equalsIgnoreCase("nombre")){
							trParametro.setNOMBRE(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						//--- Keep the parameter description?
						} else if(attr.getName().equalsIgnoreCase("descripcion")) {
							trParametro.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						//--- Keep the parameter type?
						} else if(attr.getName().equalsIgnoreCase("tipo")) {
							trParametro.setTIPO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						//--- Keep the parameter size?
						} else if(attr.getName().equalsIgnoreCase("tamanio")) {
							// A non-numeric "tamanio" value throws NumberFormatException from the
							// Integer constructor.
							trParametro.setTAMANIO(new Integer(attr.getValue()));
							log.debug("Ok.", METHOD_NAME);
						}
					}

					//--- Send to save the parameter ---//
					trParametro.setSTMA(trSistema);
					//--- Log object information.
					logObject(trParametro, METHOD_NAME);
					//--- Check whether this parameter exists. ---//
					//--- If it exists: Deciding whether to redo or not. ---//
					log.debug("Antes de comprobar si existe el parámetro en BBDD.", METHOD_NAME);
					ClausulaWhere cWhere = new ClausulaWhere();
					cWhere.addExpresion(TrParametro.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trParametro.getNOMBRE());
					// Parameters are identified by name within the system, so trSistema and its
					// REFSTMA must be set before this method runs.
					cWhere.addExpresion(TrParametro.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().toString());
					trParameterDDBB = trParametroDao.obtenerParametro(null, cWhere, new ClausulaOrderBy());
					if(trParameterDDBB != null && trParameterDDBB.length != 0) {
						log.debug("El parámetro ya existe en BBDD.", METHOD_NAME);
						if(update) {
							// The stored key is copied so the update targets the existing row, and
							// so block parameters can refer to this parameter.
							trParametro.setREFPARAM(trParameterDDBB[0].getREFPARAM());
							trParametroDao.modificarParametro(trParametro);
							log.debug("Actualización del parámetro en BBDD realizada correctamente.", METHOD_NAME);
						} else {
							log.debug("Recuperé correctamente el parámetro de BBDD.", METHOD_NAME);
							// Without update, the stored row replaces the parsed bean. The XML
							// attributes are ignored, and blocks link to the stored parameter.
							trParametro = trParameterDDBB[0];
						}
					} else {
						//--- If it does not exist: It is saved. ---//
						log.debug("Parámetro no existe en BBDD.", METHOD_NAME);
						tpoPk = trParametroDao.insertarParametro(trParametro);
						// The generated key is kept on the bean because processTagParametroBloque
						// looks block parameters up by REFPARAM.
						trParametro.setREFPARAM(tpoPk);
						log.debug("Parámetro insertado correctamente en BBDD.", METHOD_NAME);
					}

					//--- Add the parameter to the list ---//
					trParametersList.add(trParametro);

				} else {
					logIncorrectTag("PARAMETRO", object, METHOD_NAME);
				}
			} else {
				logIncorrectTag("PARAMETRO", object, METHOD_NAME);
			}
		}
	}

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

	/**
	 * Reads each AVISO child and inserts it, updates it or reuses the stored row, matched by
	 * nombre within this system. The result goes into trWarningList. Every "id" attribute value is
	 * added to listIdXmlWarning separately. The two lists line up by position only when each AVISO
	 * carries exactly one id.
	 */
	protected void processTagAviso (List etiquetasAviso, ArrayList listIdXmlWarning, ArrayList trWarningList) throws TrException {

		// Nombre del metodo
		final String METHOD_NAME = "processTagAviso(List, ArrayList, ArrayList)";

		log.info("Into.", METHOD_NAME);

		// This only logs a warning and processing goes on. An empty list just runs no iterations
		// and adds nothing to either output list.
		if (etiquetasAviso == null || etiquetasAviso.isEmpty())	{

			log.warn("No existen avisos definidos en el procedimiento.",
					METHOD_NAME);
		}

		// One DAO serves the whole loop, and every insert and update goes through the shared
		// conexion.
		TrAvisoDAO trAvisoDao = new TrAvisoDAO(conexion);

		// Iterador que itera sobre la lista de etiquetas. Se recorre una a una.
		for (java.util.ListIterator iterador = etiquetasAviso.listIterator(); iterador.hasNext();){

			// Obtengo el objeto.
			Object objeto = iterador.next();

			// Tenemos que comprobar si la etiqueta es correcta y a partir de ahí
			// acceder a los datos.
			if (objeto instanceof org.jdom.Element) {

				// Children that are not elements, such as text or comments, take the outer else
				// branch, where they are logged and skipped.
				Element subtag = (Element) objeto;

				// Log
				logSubTag("AVISOS", subtag, METHOD_NAME);

				// El nombre de la etiqueta tiene que ser AVISO
				// No hago case sensitive
				if (subtag.getName().equalsIgnoreCase("AVISO")) {

					// Obtengo los atributos del tag.
					java.util.List attributes = subtag.getAttributes();

					// Aviso que se rellena con los atributos.
					TrAviso trAviso = new TrAviso();

					// Compruebo y obtengo, si existen, los atributos.
					for (java.util.ListIterator iteratorAttr = attributes.listIterator(); iteratorAttr.hasNext();){

						// Tag and attribute names are compared ignoring case. Attributes not
						// listed here are silently ignored.
						Attribute attr = (Attribute) iteratorAttr.next();

						// Log
						logAttr(attr, METHOD_NAME);

						// Compruebo los atributos
						if (attr.getName().equalsIgnoreCase("id")) {

							// Creo el id.
							TpoPK id = new TpoPK();
							// The id must be a plain decimal number. Anything else makes the
							// BigDecimal constructor throw NumberFormatException, which ends the
							// whole method. The id is only collected here and is never written to
							// trAviso.
							id.setPkVal(new BigDecimal(attr.getValue()));
							listIdXmlWarning.add(id);

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("nombre")) {

							trAviso.setNOMBRE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("descripcion")) {

							// NO es obligatorio
							trAviso.setDESCRIPCION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);
						}
					}

					// Valor por defecto de la descripción.

					if (trAviso.getDESCRIPCION() == null) {

						// Avisos without a descripcion attribute are stored with "-". Actions and
						// conditions get no such default and keep whatever the attribute left.
						trAviso.setDESCRIPCION("-");
					}

					//	el valor de la fila en la tabla Sistema
					trAviso.setSTMA(this.trSistema);

					// Log
					logObject(trAviso, METHOD_NAME);

					log.debug("Antes de comprobar si existe el aviso en BBDD.", METHOD_NAME);

					// Tengo que buscar en BBDD el aviso. Los criterios son nombre y REFSTMA.

					// Montamos la condicion WHERE
					ClausulaWhere cWhere = new ClausulaWhere();

					// Existence is decided by nombre plus REFSTMA only. So an AVISO repeated with
					// the same nombre in one XML hits the row inserted by its first occurrence.
					// Without update it comes back as the stored row, and with update it is
					// rewritten.
					cWhere.addExpresion(TrAviso.CAMPO_NOMBRE, 
							OperadorWhere.OP_IGUAL, trAviso.getNOMBRE());
					// The system key is compared as its string form, for example a key of 12
					// becomes "12".
					cWhere.addExpresion(TrAviso.CAMPO_REFSTMA, 
							OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());

					// Recupero
					TrAviso[] trAvisoDDBB = trAvisoDao.obtenerAviso(null, cWhere, new ClausulaOrderBy());

					// Si la longitud del array no es 0 es que se ha encontrado el aviso en BBDD.

					if (trAvisoDDBB != null && trAvisoDDBB.length != 0) {

						// El aviso existe. Hay que devolver el objeto que
						// recuperemos de BBDD si no estamos en modo de actualización
						log.debug("El aviso existe ya en BBDD.", METHOD_NAME);

						// Puedo estar en modo de actualización por lo que en ese caso
						// hay que actualizar el aviso en la BBDD.

						if (update == true) {

							// Voy a actualizar el aviso.
							// Tengo que poner el REFAVISO, para poder modificarlo.
							trAviso.setREFAVISO(trAvisoDDBB[0].getREFAVISO());

							// Modificamos el elemento en BBDD.
							trAvisoDao.modificarAviso(trAviso);

							log.debug("Se actualizo el aviso en BBDD correctamente.", METHOD_NAME);

						} else {

							// NO estoy actualizando el aviso. Así que hay que devolver lo que
							// ya había en BBDD.
							log.debug("Recuperé correctamente el aviso de BBDD.", METHOD_NAME);

							// The object built from the XML is thrown away here. Its nombre and
							// descripcion are not compared with the stored row, so differences are
							// kept silently.
							trAviso = trAvisoDDBB[0];
						}

					} else {

						// El aviso no existe. Así que se inserta en BBDD.
						// Devolveré el avisa insertado de nuevo junto con su id
						// por lo que hay que añadirlo a la colección.

						log.debug("El aviso no existe en BBDD.", METHOD_NAME);

						// The new key is copied back so every entry in trWarningList carries a
						// REFAVISO, whichever branch produced it.
						TpoPK idAviso = trAvisoDao.insertarAviso(trAviso);
						trAviso.setREFAVISO(idAviso);

						log.debug("El aviso se insertó correctamente en BBDD.", METHOD_NAME);
					}

					// Introduzco el aviso en la lista que es la que se devolverá
					// al final
					trWarningList.add(trAviso);

				} else {

					// El nombre de la etiqueta no es correcto.
					logIncorrectTag("AVISO", objeto, METHOD_NAME);
				}

			} else {

				// La subetiqueta no es una Element. Lanzo Warn.
				logIncorrectTag("AVISO", objeto, METHOD_NAME);
			}
		}
	}

	/**
	 * Same flow as processTagAviso for ACCION tags, with the larger set of optional parameter
	 * attributes. Results go into trActionsList and ids into listIdXmlActions. Note that the
	 * param_ref_tipevo attribute is stored through setPARAMREFDEFPROC. trConditionsList is not
	 * read or filled by this method.
	 */
	protected void processTagAccion (List etiquetasAccion, ArrayList listIdXmlActions, 
			ArrayList trConditionsList, ArrayList trActionsList) throws TrException {

		// Nombre del metodo
		final String METHOD_NAME = "processTagAccion(List, ArrayList, ArrayList, ArrayList)";

		log.info("Into.", METHOD_NAME);

		// Only a warning; an empty list leaves both output lists as they were.
		if (etiquetasAccion == null || etiquetasAccion.isEmpty()) {

			log.warn("No existen acciones definidas en el procedimiento.", METHOD_NAME);
		}

		// All inserts and updates in this call go through this single DAO on the shared conexion.
		TrAccionDAO trAccionDao = new TrAccionDAO(conexion);

		// Iterador que itera sobre la lista de etiquetas. Se recorre una a una.
		for (java.util.ListIterator iterador = etiquetasAccion.listIterator(); iterador.hasNext();){

			// Obtengo el objeto.
			Object objeto = iterador.next();

			// Tenemos que comprobar si la etiqueta es correcta y a partir de ahí
			// acceder a los datos.
			if (objeto instanceof Element) {

				// Non-element children fall to the outer else branch and are only logged.
				Element subtag = (Element) objeto;

				// Log
				logSubTag("ACCIONES", subtag, METHOD_NAME);

				// El nombre de la etiqueta tiene que ser ACCION
				// No hago case sensitive
				if (subtag.getName().equalsIgnoreCase("ACCION")) {

					// Obtengo los atributos del tag.
					java.util.List attributes = subtag.getAttributes();

					// Acción que se rellena con los atributos.
					TrAccion trAccion = new TrAccion();

					// Compruebo y obtengo, si existen, los atributos.
					for (java.util.ListIterator iteratorAttr = attributes.listIterator(); iteratorAttr.hasNext();) {

						Attribute attr = (Attribute) iteratorAttr.next();

						// Log
						logAttr(attr, METHOD_NAME);

						// Compruebo los atributos
						if (attr.getName().equalsIgnoreCase("id")) {

							// Creo el id.
							TpoPK id = new TpoPK();
							// A non-numeric id throws NumberFormatException and stops the
							// remaining actions from being processed.
							id.setPkVal(new BigDecimal(attr.getValue()));
							listIdXmlActions.add(id);

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("nombre")) {

							trAccion.setNOMBRE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("descripcion")) {
							// NO es obligatorio
							trAccion.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_exp")){

							// NO es obligatorio
							trAccion.setPARAMREFEXP(attr.getValue());
							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_tran")) {

							// NO es obligatorio
							trAccion.setPARAMREFTRAN(attr.getValue());
							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_docper")) {

							// NO es obligatorio
							trAccion.setPARAMREFDOCPER(attr.getValue());
							log.debug("Ok.", METHOD_NAME);

						} else
							if (attr.getName().equalsIgnoreCase("param_ref_expxfas")) {

								// NO es obligatorio
								trAccion.setPARAMREFEXPXFAS(attr.getValue());

								log.debug("Ok.", METHOD_NAME);

							} else
								if(attr.getName().equalsIgnoreCase("param_ref_tipevo")){

									// NO es obligatorio
									trAccion.setPARAMREFDEFPROC(attr.getValue());

									log.debug("Ok.", METHOD_NAME);

								} else if (attr.getName().equalsIgnoreCase("param_ref_fecha")) {

									// NO es obligatorio
									trAccion.setPARAMFECHA(attr.getValue());

									log.debug("Ok.", METHOD_NAME);

								} else if (attr.getName().equalsIgnoreCase("param_ref_usuario")) {

									// NO es obligatorio
									trAccion.setPARAMUSUARIO(attr.getValue());

									log.debug("Ok.", METHOD_NAME);

								} else if (attr.getName().equalsIgnoreCase("param_ref_fase")) {

									// NO es obligatorio
									trAccion.setPARAMREFFASE(attr.getValue());

									log.debug("Ok.", METHOD_NAME);

								} else
									if (attr.getName().equalsIgnoreCase("param_ref_tipdoc")) {

										// NO es obligatorio
										trAccion.setPARAMREFTIPODOC(attr.getValue());

										log.debug("Ok.", METHOD_NAME);

									} else
										if (attr.getName().equalsIgnoreCase("implementacion")) {

											// NO es obligatorio
											trAccion.setIMPLEMENTACION(attr.getValue());

											log.debug("Ok.", METHOD_NAME);

										} else
											if (attr.getName().equalsIgnoreCase("paquete")) {

												// NO es obligatorio
												trAccion.setPAQUETE(attr.getValue());

												log.debug("Ok.", METHOD_NAME);

											} else
												if (attr.getName().equalsIgnoreCase("nombre_funcion")) {

													// NO es obligatorio
													trAccion.setNOMBFUNCION(attr.getValue());

													log.debug("Ok.", METHOD_NAME);
												}
					}

					// Seteamos la STMA.
					trAccion.setSTMA(this.trSistema);

					// Log
					logObject(trAccion, METHOD_NAME);

					log.debug("Antes de comprobar si existe la acción en BBDD.", METHOD_NAME);

					// Tengo que buscar en BBDD la acción. Los criterios son nombre y REFSTMA.

					// Montamos la condicion WHERE
					ClausulaWhere cWhere = new ClausulaWhere();

					// Existence is decided by nombre plus REFSTMA only, so two ACCION tags with
					// the same nombre end up mapped to one row.
					cWhere.addExpresion(TrAccion.CAMPO_NOMBRE, 
							OperadorWhere.OP_IGUAL, trAccion.getNOMBRE());
					cWhere.addExpresion(TrAccion.CAMPO_REFSTMA, 
							OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());

					// Recupero
					TrAccion[] trAccionDDBB = trAccionDao.obtenerAccion(null, cWhere, new ClausulaOrderBy());

					// Si la longitud del array no es 0 es que se ha encontrado la acción en BBDD.

					if (trAccionDDBB != null && trAccionDDBB.length != 0) {

						// La acción existe. Hay que devolver el objeto que
						// recuperemos de BBDD si no estamos en modo de actualización
						log.debug("La acción existe ya en BBDD.", METHOD_NAME);

						// Puedo estar en modo de actualización por lo que en ese caso
						// hay que actualizar la acción en la BBDD.

						if (update == true) {

							// Voy a actualizar la acción.
							// Tengo que poner el REFACCION, para poder modificarlo.
							trAccion.setREFACCION(trAccionDDBB[0].getREFACCION());

							// Modificamos el elemento en BBDD.
							trAccionDao.modificarAccion(trAccion);

							log.debug("Se actualizo la acción en BBDD correctamente.", METHOD_NAME);

						} else {

							// NO estoy actualizando la acción. Así que hay que devolver lo que
							// ya había en BBDD.
							log.debug("Recuperé correctamente la acción de BBDD.", METHOD_NAME);

							// Without update the stored row replaces the XML values entirely,
							// including every param_ref_* attribute.
							trAccion = trAccionDDBB[0];
						}

					} else {

						// La acción no existe. Así que se inserta en BBDD.
						// Devolveré la acción insertada de nuevo junto con su id
						// por lo que hay que añadirla a la colección.
						log.debug("La acción no existe en BBDD.", METHOD_NAME);		

						// The generated key is written back so each entry in trActionsList has a
						// REFACCION.
						TpoPK idAccion = trAccionDao.insertarAccion(trAccion);
						trAccion.setREFACCION(idAccion);

						log.debug("La condición se insertó correctamente en BBDD.", METHOD_NAME);						
					}

					// Introduzco la acción en la lista que es la que se devolverá
					// al final
					trActionsList.add(trAccion);

				} else {

					// El nombre de la etiqueta no es correcto.
					logIncorrectTag("ACCION", objeto, METHOD_NAME);
				}

			} else {

				// La subetiqueta no es una Element. Lanzo Warn.
				logIncorrectTag("ACCION", objeto, METHOD_NAME);

			}
		}
	}

	/**
	 * Same flow for CONDICION tags. It also reads the compleja and expresion attributes, which
	 * actions do not have. Results go into trConditionsList and ids into listIdXmlConditions,
	 * matched by position only when each tag has exactly one id.
	 */
	protected void processTagCondicion (java.util.List etiquetasCondicion, ArrayList listIdXmlConditions,
			ArrayList trConditionsList) throws TrException {

		// Nombre del metodo
		final String METHOD_NAME = "processTagCondicion(List, ArrayList, ArrayList)";

		// Log
		log.info("Into.", METHOD_NAME);

		// Only a warning; an empty list adds nothing.
		if (etiquetasCondicion == null || etiquetasCondicion.isEmpty()) {

			log.warn("No existen condiciones definidas en el procedimiento.", METHOD_NAME);
		}

		// One DAO serves the loop, and every insert and update goes through the shared conexion.
		TrCondicionDAO trCondicionDao = new TrCondicionDAO(conexion);
		
		// Iterador que itera sobre la lista de etiquetas. Se recorre una a una.
		for (java.util.ListIterator iterador = etiquetasCondicion.listIterator(); iterador.hasNext();){

			// Obtengo el objeto.
			Object objeto = iterador.next();

			// Tenemos que comprobar si la etiqueta es correcta y a partir de ahí
			// acceder a los datos.
			if (objeto instanceof Element) {

				// Non-element children fall to the outer else branch and are only logged.
				Element subtag = (Element) objeto;

				// Log
				logSubTag("CONDICIONES", subtag, METHOD_NAME);

				// El nombre de la etiqueta tiene que ser CONDICION
				// No hago case sensitive
				if (subtag.getName().equalsIgnoreCase("CONDICION")) {

					// Obtengo los atributos del tag.
					java.util.List attributes = subtag.getAttributes();

					// Condición que se rellena con los atributos.
					TrCondicion trCondicion = new TrCondicion();

					// Compruebo y obtengo, si existen, los atributos.
					for (java.util.ListIterator iteratorAttr = attributes.listIterator(); iteratorAttr.hasNext();) {

						Attribute attr = (Attribute) iteratorAttr.next();

						// Log
						logAttr(attr, METHOD_NAME);

						// Compruebo los atributos
						if (attr.getName().equalsIgnoreCase("id")) {

							// Creo el id.
							TpoPK id = new TpoPK();
							// A non-numeric id throws NumberFormatException here and ends the
							// method. Conditions already handled keep their inserts or updates.
							id.setPkVal(new BigDecimal(attr.getValue()));

							listIdXmlConditions.add(id);

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("nombre")) {

							trCondicion.setNOMBRE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("descripcion")) {

							// NO es obligatorio
							trCondicion.setDESCRIPCION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_exp")) {

							// NO es obligatorio
							trCondicion.setPARAMREFEXP(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_tran")) {

							// NO es obligatorio
							trCondicion.setPARAMREFTRAN(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_docper")) {

							// NO es obligatorio
							trCondicion.setPARAMREFDOCPER(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_expxfas")) {

							// NO es obligatorio
							trCondicion.setPARAMREFEXPXFAS(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_tipevo")) {

							// NO es obligatorio
							trCondicion.setPARAMREFDEFPROC(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_fecha")) {

							// NO es obligatorio
							trCondicion.setPARAMFECHA(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_usuario")) {

							// NO es obligatorio
							trCondicion.setPARAMUSUARIO(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_fase")) {

							// NO es obligatorio
							trCondicion.setPARAMREFFASE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("param_ref_tipdoc")) {

							// NO es obligatorio
							trCondicion.setPARAMREFTIPODOC(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("implementacion")) {

							// NO es obligatorio
							trCondicion.setIMPLEMENTACION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else  if (attr.getName().equalsIgnoreCase("paquete")) {

							// NO es obligatorio
							trCondicion.setPAQUETE(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("nombre_funcion")) {

							// NO es obligatorio
							trCondicion.setNOMBFUNCION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("compleja")) {

							// NO es obligatorio
							trCondicion.setCOMPLEJA(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						} else if (attr.getName().equalsIgnoreCase("expresion")) {

							// NO es obligatorio
							trCondicion.setEXPRESION(attr.getValue());

							log.debug("Ok.", METHOD_NAME);

						}
					}

					// Seteamos la STMA.
					trCondicion.setSTMA(this.trSistema);

					// Log
					logObject(trCondicion, METHOD_NAME);

					log.debug("Antes de comprobar si existe la condición en BBDD.", METHOD_NAME);

					// Tengo que buscar en BBDD la condición. Los criterios son nombre y REFSTMA.

					// Montamos la condicion WHERE
					ClausulaWhere cWhere = new ClausulaWhere();

					// Existence is decided by nombre plus REFSTMA only; a repeated nombre resolves
					// to the row created by its first occurrence.
					cWhere.addExpresion(TrCondicion.CAMPO_NOMBRE, 
							OperadorWhere.OP_IGUAL, trCondicion.getNOMBRE());
					cWhere.addExpresion(TrCondicion.CAMPO_REFSTMA, 
							OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());

					// Recupero
					TrCondicion[] trCondicionDDBB = trCondicionDao.obtenerCondicion(null, cWhere, new ClausulaOrderBy());

					// Si la longitud del array no es 0 es que se ha encontrado la condición en BBDD.

					if (trCondicionDDBB != null && trCondicionDDBB.length != 0) {

						// La condición existe. Hay que devolver el objeto que
						// recuperemos de BBDD si no estamos en modo de actualización
						log.debug("La condición existe ya en BBDD.", METHOD_NAME);

						// Puedo estar en modo de actualización por lo que en ese caso
						// hay que actualizar la condición en la BBDD.

						if (update == true) {

							// Voy a actualizar la condición.
							// Tengo que poner el REFCONDICION, para poder modificarlo.
							trCondicion.setREFCONDICION(trCondicionDDBB[0].getREFCONDICION());

							// Modificamos el elemento en BBDD.
							trCondicionDao.modificarCondicion(trCondicion);

							log.debug("Se actualizo la condición en BBDD correctamente.", METHOD_NAME);

						} else {

							// NO estoy actualizando la condición. Así que hay que devolver lo que
							// ya había en BBDD.
							log.debug("Recuperé correctamente la condición de BBDD.", METHOD_NAME);

							// Without update the XML values, including compleja and expresion, are
							// discarded in favour of the stored row.
							trCondicion = trCondicionDDBB[0];
						}

					} else {

						// La condición no existe. Así que se inserta en BBDD.
						// Devolveré la condición insertada de nuevo junto con su id
						// por lo que hay que añadirla a la colección.
						log.debug("La condición no existe en BBDD.", METHOD_NAME);		

						// The generated key is copied back so each entry in trConditionsList
						// carries a REFCONDICION.
						TpoPK idCondicion = trCondicionDao.insertarCondicion(trCondicion);
						trCondicion.setREFCONDICION(idCondicion);

						log.debug("La CONDICIONES_TRAMITACIONcondición se insertó correctamente en BBDD.", METHOD_NAME);					
					}

					// Introduzco la condición en la lista que es la que se devolverá
					// al final
					trConditionsList.add(trCondicion);

				} else {

					// El nombre de la etiqueta no es correcto.
					logIncorrectTag("CONDICION", objeto, METHOD_NAME);
				}

			} else {

				// La subetiqueta no es una Element. Lanzo Warn.
				logIncorrectTag("CONDICION", objeto, METHOD_NAME);
			}
		}
	}

	/**
	 * Procesa el tag
	 * 
	 * <pre>
	 * 		<TIPOS_PARRAFOS>
	 * 		    <TIPO_PARRAFO id="1" abreviatura="CABEVTIT" descripcion="Cabecera Título" contenido="<p><strong>Título</strong></p>" nombre_fichero="" formato=""/>
	 * 		    <TIPO_PARRAFO id="2" abreviatura="VISTO" descripcion="Visto" contenido="<p>VISTO que ...</p>" nombre_fichero="" formato=""/>
	 * 		</TIPOS_PARRAFOS>
	 * </pre>
	 * @param listTags
	 * @param listIdXmlTipoParrafos
	 * @param trTipoParrafosList
	 * @throws TrException
	 */	
	protected void processTagTipoParrafo(List listTags, ArrayList listIdXmlTipoParrafos, ArrayList trTipoParrafosList) throws TrException
	{
		String METHOD_NAME = "processTagTipoParrafo(List, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);
		
		// An empty list only logs a warning, so nothing is looked up or inserted.
		if (listTags == null || listTags.isEmpty())
		{
			log.warn("No existen parrafos definidos en el procedimiento.", METHOD_NAME);
		}
		
		// One DAO is reused for every element in the list.
		TrTipoParrafoDAO trTipoParrafoDao = new TrTipoParrafoDAO(conexion);
		for (Object object : listTags) 
		{
			// Vamos recorriendo uno a uno los tipos de párrafo
			if (object instanceof Element)
			{	
				Element element = (Element)object;
				logSubTag("TIPOS_PARRAFOS", element, METHOD_NAME);
				// Se admiten tanto TIPO_PARRAFO como PARRAFO
				if (element.getName().equalsIgnoreCase("TIPO_PARRAFO") || element.getName().equalsIgnoreCase("PARRAFO"))
				{
					List listAttr = element.getAttributes();
					TrTipoParrafo trTipoParrafo = new TrTipoParrafo();
					for (Object objectAttr : listAttr)
					{
						// Vamos recorriendo los atributos
						Attribute attr = (Attribute)objectAttr;
						logAttr(attr, METHOD_NAME);
						
						// Attribute names are matched without regard to case. Any attribute not
						// listed here is logged and then ignored.
						if (attr.getName().equalsIgnoreCase("id"))
						{	
							// The XML id must be numeric, or BigDecimal throws
							// NumberFormatException. It goes into its own list and is never set on
							// the entity. That list and trTipoParrafosList line up by position
							// only when each element carries exactly one id.
							TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
							listIdXmlTipoParrafos.add(tpoPk);
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("abreviatura"))
						{	
							trTipoParrafo.setABREVIATURA(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}							
						else if (attr.getName().equalsIgnoreCase("descripcion"))
						{	
							trTipoParrafo.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("contenido"))
						{	
							trTipoParrafo.setPARRAFO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("alineacion"))
						{	
							trTipoParrafo.setALINEACION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("etiqueta"))
						{	
							trTipoParrafo.setETIQUETA(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("estilo"))
						{	
							trTipoParrafo.setESTILO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("estilo_etiq"))
						{	
							trTipoParrafo.setESTILOETIQ(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("ubicacion"))
						{	
							trTipoParrafo.setUBICACION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("editable"))
						{	
							trTipoParrafo.setEDITABLE(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}						
						else if (attr.getName().equalsIgnoreCase("nombre_fichero"))
						{	
							trTipoParrafo.setNOMBREFICHERO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("formato"))
						{	
							trTipoParrafo.setFORMATO(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}							
					}
					
					// Añadimos el STMA
					trTipoParrafo.setSTMA(trSistema);
					
					logObject(trTipoParrafo, METHOD_NAME);
					
					log.debug("Antes de comprobar si existe el tipo de p\u00e1rrafo en BBDD.", METHOD_NAME);
					
					// Vemos si el tipo de párrafo existe
					ClausulaWhere cWhere = new ClausulaWhere();	
					// The abbreviation together with the system is the lookup key. The XML id
					// plays no part in matching existing rows.
					cWhere.addExpresion(TrTipoParrafo.CAMPO_ABREVIATURA, OperadorWhere.OP_IGUAL, trTipoParrafo.getABREVIATURA());
					// This throws if trSistema or its REFSTMA is missing.
					cWhere.addExpresion(TrTipoParrafo.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());
					TrTipoParrafo[] trTipoParrafoDDBB = trTipoParrafoDao.obtenerTipoParrafo(null, cWhere, new ClausulaOrderBy());
					
					// Si ya existe vemos si actualizarlo o usarlo
					if (trTipoParrafoDDBB != null && trTipoParrafoDDBB.length != 0) 
					{
						log.debug("El tipo de p\u00e1rrafo existe ya en BBDD.", METHOD_NAME);
						
						// Si es una actualización y existe se actualiza
						if (update)
						{
							// The key of the first matching row is copied so that the modify call
							// targets that row. Any further matches are ignored.
							trTipoParrafo.setREFTIPOPARR( trTipoParrafoDDBB[0].getREFTIPOPARR() );
							trTipoParrafoDao.modificarTipoParrafo(trTipoParrafo);
							log.debug("Se actualizo el tipo de p\u00e1rrafo en BBDD correctamente.", METHOD_NAME);
						}
						else // Sino se usa el de BBDD
						{
							log.debug("Recuper\u00e9 correctamente el p\u00e1rrafo de BBDD.", METHOD_NAME);
							// The XML values are discarded here, so the file name and format used
							// below come from the stored row.
							trTipoParrafo = trTipoParrafoDDBB[0];
						}
					}
					else // Sino se crea
					{
						log.debug("El tipo de p\u00e1rrafo no existe en BBDD.", METHOD_NAME);
						// The generated key is kept on the entity because addArchivo and later
						// users of the list need REFTIPOPARR.
						TpoPK tpoPk = trTipoParrafoDao.insertarTipoParrafo(trTipoParrafo);
						trTipoParrafo.setREFTIPOPARR(tpoPk);
						log.debug("El tipo de p\u00e1rrafo se insert\u00f3 correctamente en BBDD.", METHOD_NAME);
					}
					
					// Añadimos el tipo de párrafo después de haber comprobado si existe o no
					trTipoParrafosList.add(trTipoParrafo);
					
					// The file is attached only after the paragraph type has a database key.
					if ( trTipoParrafo != null && trTipoParrafo.getNOMBREFICHERO() != null)
					{
						log.debug("Antes de intentar recoger el archivo.", METHOD_NAME);
						
						try
						{	
							if (trTipoParrafo.getNOMBREFICHERO() != null)
								addArchivo(trTipoParrafo.getNOMBREFICHERO(), "TP", trTipoParrafo.getREFTIPOPARR(), trTipoParrafo.getFORMATO());
						}
						catch(Exception e) 
						{	
							log.error(e);
							// Any failure stops the whole loop, and only the message is rethrown,
							// with the cause just logged. Paragraph types from earlier elements
							// have already been written by this point.
							throw new TrException("Se ha producido un error al recupear el fichero.");
						}
					}
				}
				else
				{
					// Elements with other names are logged and skipped.
					logIncorrectTag("TIPOS_PARRAFOS \u00f3 PARRAFO", object, METHOD_NAME);
				}
			}
			else
			{
				// Nodes that are not elements, such as text or comments, are logged and skipped.
				logIncorrectTag("TIPO_PARRAFO \u00f3 PARRAFO", object, METHOD_NAME);
			}				
		}
	}

	/**
	 * Procesa el tag
	 * 
	 * <pre>
	 * 		<PLANTILLAS>
	 * 		    <PLANTILLA id="1" nombre="TRAMIFICHA" descripcion="Formato ficha" nombre_informe="informe_ficha"/>
	 * 		    <PLANTILLA id="2" nombre="TRAMPROYECTO" descripcion="Formato proyecto" nombre_informe="informe_proyecto"/>
	 * 		</PLANTILLAS>
	 * </pre> 
	 * @param listTags
	 * @param listIdXmlPlantillas
	 * @param trPlantillaList
	 * @throws TrException
	 */
	protected void processTagPlantilla(List listTags, ArrayList listIdXmlPlantillas, ArrayList trPlantillaList) throws TrException 
	{
		// This follows the same flow as processTagTipoParrafo, but a template is matched by its
		// name within the system and has no file attached.
		String METHOD_NAME = "processTagPlantilla(List, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);
		
		if (listTags == null || listTags.isEmpty())
		{
			log.warn("No existen plantillas definididas en el procedimiento.", METHOD_NAME);
		}
		
		TrPlantillaDAO trPlantillaDao = new TrPlantillaDAO(conexion);
		for (Object object : listTags)
		{
			if (object instanceof Element)
			{	
				Element element = (Element)object;
				logSubTag("PLANTILLAS", element, METHOD_NAME);
				
				if (element.getName().equalsIgnoreCase("PLANTILLA"))
				{
					List listAttr = element.getAttributes();
					TrPlantilla trPlantilla = new TrPlantilla();
					for (Object objectAttr : listAttr)
					{
						// Vamos recorriendo los atributos
						Attribute attr = (Attribute)objectAttr;
						logAttr(attr, METHOD_NAME);
						
						if (attr.getName().equalsIgnoreCase("id"))
						{	
							// The XML id must be numeric. As with paragraph types, it is collected
							// apart from the entity, and its list is parallel to trPlantillaList
							// only when every element has one id.
							TpoPK tpoPk = new TpoPK();
							tpoPk.setPkVal( new BigDecimal(attr.getValue()) );
							listIdXmlPlantillas.add(tpoPk);
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("nombre"))
						{	
							trPlantilla.setNOMBRE(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}							
						else if (attr.getName().equalsIgnoreCase("descripcion"))
						{
							trPlantilla.setDESCRIPCION(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
						else if (attr.getName().equalsIgnoreCase("nombre_informe"))
						{	
							trPlantilla.setNOMBINFORME(attr.getValue());
							log.debug("Ok.", METHOD_NAME);
						}
					}
					
					// Añadimos el STMA
					trPlantilla.setSTMA(trSistema);
					
					logObject(trPlantilla, METHOD_NAME);
					
					log.debug("Antes de comprobar si existe el tipo de plantilla en BBDD.", METHOD_NAME);
					
					// Vemos si el tipo de plantilla existe
					ClausulaWhere cWhere = new ClausulaWhere();	
					// The template name together with the system is the lookup key.
					cWhere.addExpresion(TrPlantilla.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL, trPlantilla.getNOMBRE());
					cWhere.addExpresion(TrPlantilla.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, trSistema.getREFSTMA().getPkVal().toString());
					TrPlantilla[] trPlantillaDDBB = trPlantillaDao.obtenerPlantilla(null, cWhere, new ClausulaOrderBy());
					
					// Si ya existe vemos si actualizarlo o usarlo
					if (trPlantillaDDBB != null && trPlantillaDDBB.length != 0) 
					{	
						log.debug("El tipo de plantilla existe ya en BBDD.", METHOD_NAME);
						
						// Si es una actualización y existe se actualiza
						if (update)
						{
							// The key of the first matching row is copied so that the modify call
							// targets that row.
							trPlantilla.setREFPLANTILLA( trPlantillaDDBB[0].getREFPLANTILLA() );
							trPlantillaDao.modificarPlantilla(trPlantilla);
							log.debug("Se actualizo la plantilla en BBDD correctamente.", METHOD_NAME);
						}
						else // Sino se usa el de BBDD
						{
							log.debug("Recuper\u00e9 correctamente la plantilla de BBDD.", METHOD_NAME);
							// Without update, the stored template replaces the values read from
							// the XML.
							trPlantilla = trPlantillaDDBB[0];
						}
					}
					else // Sino se crea
					{
						log.debug("El tipo de plantilla no existe en BBDD.", METHOD_NAME);
						TpoPK tpoPk = trPlantillaDao.insertarPlantilla(trPlantilla);
						// The generated key is kept so that callers of trPlantillaList receive a
						// persisted template.
						trPlantilla.setREFPLANTILLA(tpoPk);
						log.debug("El tipo de plantilla se insert\u00f3 correctamente en BBDD.", METHOD_NAME);
					}
					
					// Añadimos la plantilla después de haber comprobado si existe o no
					trPlantillaList.add(trPlantilla);
				}
				else
				{
					logIncorrectTag("PLANTILLA", object, METHOD_NAME);
				}		
			}
			else
			{
				logIncorrectTag("PLANTILLA", object, METHOD_NAME);
			}
		}
	}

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

  /**
	   * Procesa todos los parrafos definidos para un tipo de documento
	   *
	   * @param listTags		Lista de párrafos tipo documento definidos en el
	   *						xml.
	   * @param trTipoDocumento	Tipo documento de los párrafos.
	   * @param listIdXmlTipoParrafos Lista de tipos de párrafo definidas en el XML.
	   * @param trTipoParrafosList	Lista de tipos de párrafos procesados.
	   * @throws TrException    Se produjo un error al procesar los párrafos.
	   */
	  protected void processTagParrafoTipdoc(List listTags, TrTipoDocumento trTipoDocumento,
	                                         ArrayList listIdXmlTipoParrafos, ArrayList trTipoParrafosList) 
	          throws TrException {
	    // Nombre de este método
	    final String METHOD_NAME = "processTagParrafoTipdoc(List, TrTipoDocumento, ArrayList, ArrayList) ";

	    //Trazas
	    log.info("Into.", METHOD_NAME);
	    // Returning here, before the delete, is what keeps existing paragraphs when the XML
	    // defines none.
	    if ( (listTags == null) || (listTags.isEmpty()) ) {
	      log.warn("No existen párrafos de tipo documento definidas en el procedimiento.", METHOD_NAME);
	      return;
	    }

		TrParrafoTipoDocumentoDAO dao = this.obtenerParrafoTipoDocumentoDAO(conexion);

	    //borramos los parrafos de este tipo de documento, para volvelos a meter.
	    log.debug("Antes de borrar los párrafos de este tipo de documento.", METHOD_NAME);
	    // The XML list replaces every stored paragraph of this document type. The stored ones are
	    // deleted before any insert. A null or empty list returns earlier, so the stored
	    // paragraphs are kept.
	    biblioteca.eliminarParrafosTipoDocumento(trTipoDocumento.getREFTIPODOC());
	    log.debug("Despues de borrar los párrafos de este tipo de documento.", METHOD_NAME);

	    ListIterator iterator = listTags.listIterator();
	    Object currentObject;
	    TrParrafoTipoDocumento parrafoTipoDocumento;
	    while (iterator.hasNext()) {
	      currentObject = iterator.next();
	      // Entries that are not elements, such as text or comments, are only logged. They do not
	      // stop the loop.
	      if (currentObject instanceof Element) {
	        Element element = (Element)currentObject;
	        logSubTag("TIPO_DOCUMENTO", element, METHOD_NAME);
	        // Tag names are compared ignoring case. So "parrafo_tipdoc" is accepted as well.
	        if (element.getName().equalsIgnoreCase("PARRAFO_TIPDOC")) {

	          List listAttr = element.getAttributes();
	          ListIterator iterator2 = listAttr.listIterator();


	          // A new object is built for each element, so values from one paragraph never carry
	          // into the next.
	          parrafoTipoDocumento = new TrParrafoTipoDocumento();
	          Attribute attr;
	          TrTipoParrafo trTipoParrafo = null;
	          while (iterator2.hasNext()) {
	            attr = (Attribute)iterator2.next();
	            logAttr(attr, METHOD_NAME);
	            // Attribute names are also matched ignoring case. Attributes not listed below are
	            // skipped without a trace.
	            if (attr.getName().equalsIgnoreCase("etiqueta")) {
	              parrafoTipoDocumento.setETIQUETA(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("alineacion")) {
	              parrafoTipoDocumento.setALINEACION(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("estilo")) {
	              parrafoTipoDocumento.setESTILO(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("estilo_etiq")) {
	              parrafoTipoDocumento.setESTILOETIQ(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("orden")) {
	              // new Integer throws an unchecked NumberFormatException on a non-numeric value
	              // such as "2a". That exception is not turned into a TrException.
	              parrafoTipoDocumento.setORDEN(new Integer(attr.getValue()));
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("editable")) {
	              parrafoTipoDocumento.setEDITABLE(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("tipo_parrafo")) {
	              //tipo de párrafo (id) en el xml (atributo)
	              log.debug("Voy a buscar el índice del tipo de párrafo en la lista de tipos de párrafos procesados.", METHOD_NAME);
	              // An unknown type id throws at once. Attributes after it are not read and
	              // nothing is inserted for this element.
	              trTipoParrafo = (TrTipoParrafo) this.searchInList(attr, element, listIdXmlTipoParrafos, trTipoParrafosList);
	            	if (trTipoParrafo == null) {
	            		throw new TrException("El ID del tipo de párrafo indicado, no puedo ser encontrado " +
	                                        "en la lista de tipos de párrafos del XML.");
	              }
	              log.debug("Tipo de párrafo recuperado correctamente.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("parrafo")) {
	              parrafoTipoDocumento.setPARRAFO(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("fusionar")) {
	              parrafoTipoDocumento.setFUSIONAR(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("nombre_fichero")) {
	              parrafoTipoDocumento.setNOMBREFICHERO(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }
	            else if (attr.getName().equalsIgnoreCase("formato")) {
	              parrafoTipoDocumento.setFORMATO(attr.getValue());
	              log.debug("Ok.", METHOD_NAME);
	            }

	          }

	          // Se añaden los objetos que requiere asociar
	          parrafoTipoDocumento.setTIPOPARR(trTipoParrafo);
	          // Every paragraph gets the document type passed in by the caller, whatever the XML
	          // says.
	          parrafoTipoDocumento.setTIPODOC(trTipoDocumento);

	          this.logObject(parrafoTipoDocumento, METHOD_NAME);
	          log.debug("Antes de insertar el párrafo de este tipo de documento.", METHOD_NAME);

	          // The insert must come before addArchivo, because the file is linked through the key
	          // the insert returns (REFPARRTIPODOC).
	          TpoPK tpoPk = dao.insertarParrafoTipoDocumento(parrafoTipoDocumento);
	          parrafoTipoDocumento.setREFPARRTIPODOC(tpoPk);
	          log.debug("Despues de insertar el párrafo de este tipo de documento.", METHOD_NAME);
	          // The file is only handled when nombre_fichero was given. FORMATO may still be null
	          // here.
	          if ( (parrafoTipoDocumento != null)
	               && (parrafoTipoDocumento.getNOMBREFICHERO() != null) ) {
	            log.debug("Antes de intentar recoger el fichero.", METHOD_NAME);
	            try {
	              if (parrafoTipoDocumento.getNOMBREFICHERO() != null) {
	                addArchivo(parrafoTipoDocumento.getNOMBREFICHERO(), "PTD",
	                           parrafoTipoDocumento.getREFPARRTIPODOC(), parrafoTipoDocumento.getFORMATO());
	              }
	            }
	            catch (Exception e) {
	              log.error(e);
	              throw new TrException("Se produjo un error al subir la imagen del tipo de documento.");
	            }
	          }
	        }
	        else {
	          logIncorrectTag("PARRAFO_TIPDOC", element, METHOD_NAME);
	        }
	      }
	      else {
	        logIncorrectTag("PARRAFO_TIPDOC", currentObject, METHOD_NAME);
	      }
	    }


	  }

	  /**
	   * Procesa las etiquetas de párrafos y variables de un tipo de documento.
	   */
	  protected void processTagParrafosVariablesTipdoc(List listTags, TrTipoDocumento trTipoDocumento,
	                                         ArrayList listIdXmlTipoParrafos, ArrayList trTipoParrafosList,
	                                         ArrayList listIdXmlVariable, ArrayList trVariableList) 
	          throws TrException {
	    // Nombre de este método
	    final String METHOD_NAME = "processTagParrafosVariablesTipdoc(List, TrTipoDocumento, ArrayList, " +
	                               "ArrayList, ArrayList, ArrayList) ";

	    //Trazas
	    log.info("Into.", METHOD_NAME);
	    if ( (listTags == null) || (listTags.isEmpty()) ) {
	      log.warn("No existen párrados de tipo documento ó variables de tipo documento" +
	               ", definidos en el procedimiento.", METHOD_NAME);
	    }

	    ListIterator iterator = listTags.listIterator();
	    Object currentObject;
	    while (iterator.hasNext()) {
	      currentObject = iterator.next();
	      if (currentObject instanceof Element) {
	        Element element = (Element)currentObject;
	        logSubTag("TIPO_DOCUMENTO", element, METHOD_NAME);
	        if (element.getName().equalsIgnoreCase("PARRAFOS_TIPDOC")) {
	          // PARRAFOS_TIPDOC wraps a list of PARRAFO_TIPDOC children. Its children are
	          // processed as one list.
	          processTagParrafoTipdoc(element.getChildren(), trTipoDocumento, listIdXmlTipoParrafos,
	                                  trTipoParrafosList);
	        }
	        else if (element.getName().equalsIgnoreCase("PARRAFO_TIPDOC")) {
	          // This passes the whole sibling list, not just this element. processTagParrafoTipdoc
	          // then walks every sibling and deletes and inserts again.
	          processTagParrafoTipdoc(listTags, trTipoDocumento, listIdXmlTipoParrafos,
	                                  trTipoParrafosList);
	        }
	        else if (element.getName().equalsIgnoreCase("VARIABLES_TIPDOC")) {
	          // Variables are matched against listIdXmlVariable and trVariableList, the same way
	          // paragraphs use the type lists.
	          processTagVariablesTipdoc(element.getChildren(), trTipoDocumento, listIdXmlVariable, trVariableList);
	        }
	        else {
	          logIncorrectTag("PARRAFO_TIPDOC ó PARRAFOS_TIPDOC ó VARIABLES_TIPDOC", currentObject, METHOD_NAME);
	        }
	      }
	      else {
	        logIncorrectTag("PARRAFO_TIPDOC ó PARRAFOS_TIPDOC ó VARIABLES_TIPDOC", currentObject, METHOD_NAME);
	      }
	    }


	  }

	  /**
	   * Procesa la etiqueta datos de bloque y documento y recupera los datos como un
	   * conjunto de objetos en una tabla hash.
	   * @param listTags Lista de etiquetas hijas datos_bloque / datos_documento.
	   * @param listIdXmlBlocks Lista de ID de bloques definidos en el fichero xml.
	   * @param trBlocksList Lista de bloques ya procesados.
	   * @param listIdXmlTipoDocumento Lista de ID de los tipos de documento procesados.
	   * @param trTipoDocumentoList Lista de tipos de documentos.
	   * @return Objetos tipo Bloque y Tipo documento
	   * @throws TrException    Se produjo un error al procesar las etiquetas.
	   */
	  protected Hashtable processTagDatosBloques_DatosDocumento(List listTags,
                                                              ArrayList listIdXmlBlocks,
                                                              ArrayList trBlocksList,
                                                              ArrayList listIdXmlTipoDocumento,
                                                              ArrayList trTipoDocumentoList) throws TrException {
	    // Nombre de este método
	    final String METHOD_NAME = "processTagDatosBloques_DatosDocumento" +
	        "(List,ArrayList, ArrayList, ArrayList, ArrayList)";

	    log.info("Into.", METHOD_NAME);
	    if ( (listTags == null) || (listTags.isEmpty()) ) {
	      log.warn("No existen datos de bloque ó datos de documentos definidos en el procedimiento.",
	               METHOD_NAME);
	    }

	    // Tabla para almacenar el bloque y el tipo documento
	    Hashtable table = new Hashtable();
	    // Recupero las etiquetas de datos de bloque o documento
	    ListIterator iterator = listTags.listIterator();
	    Object currentObject;

	    // Only the first entry of the list is read. Any later siblings are ignored.
	    if (iterator.hasNext()) {

	      currentObject = iterator.next();
	      if (currentObject instanceof Element) {

	        // Informacion de la etiqueta
	        Element element = (Element)currentObject;
	        logSubTag("TAREA", element, METHOD_NAME);

	        // Atributos de la etiqueta
	        List listAttr = element.getAttributes();
	        Attribute attr;
	        TrBloque trBloqueIni = null;
	        TrBloque trBloqueFin = null;
	        TrTipoDocumento trTipoDocumento = null;

	        // Recupero la informacion de cada atributo (bloque inicial - subproceso y / o
	        // bloque final - subproceso, documento inicial)
	        ListIterator iterator2 = listAttr.listIterator();
	        while (iterator2.hasNext()) {
	          attr = (Attribute)iterator2.next();
	          this.logAttr(attr, METHOD_NAME);
	          if (attr.getName().equalsIgnoreCase("bloque_ini_id")) {
	            log.debug("Voy a buscar el índice de bloque inicial en la lista de bloques procesados.", METHOD_NAME);
	            // Busca la posición que identifica el bloque
	            trBloqueIni = (TrBloque)this.searchInList(attr, element, listIdXmlBlocks, trBlocksList);
	            // Each table key is the attribute name. A missing key means that attribute was
	            // absent.
	            table.put("bloque_ini_id",trBloqueIni);
	            log.debug("Bloque de datos inicial recuperado correctamente.", METHOD_NAME);
	          }
	          else if (attr.getName().equalsIgnoreCase("bloque_fin_id")) {
	            log.debug("Voy a buscar el índice de bloque final en la lista de bloques procesados.", METHOD_NAME);
	            trBloqueFin = (TrBloque)this.searchInList(attr,element,listIdXmlBlocks, trBlocksList);
	            log.debug("Bloque de datos final recuperado correctamente.", METHOD_NAME);
	            table.put("bloque_fin_id", trBloqueFin);
	          }
	          else if (attr.getName().equalsIgnoreCase("documento_id")) {
	              log.debug("Voy a buscar el índice de documento en la lista de tipos de documento procesados.", METHOD_NAME);
	              trTipoDocumento = (TrTipoDocumento)this.searchInList(attr,element,
	                                                                   listIdXmlTipoDocumento, trTipoDocumentoList);
	              log.debug("Tipo de documento recuperado correctamente.", METHOD_NAME);
	              table.put("documento_id", trTipoDocumento);
	          }
	        } // hasNext atributos
	      } // if Element
	      else {
	        // The message is built only when error logging is enabled.
	        if (log.isErrorEnabled()) {
	          StringBuffer str = new StringBuffer(
	              "Se esperaba una etiqueta de datos de bloque ");
	          str.append("<").append("DATOS_BLOQUE");
	          str.append("> ó datos de documento ");
	          str.append("<·").append("DATOS_DOCUMENTO");
	          str.append("> y se encontro : ");
	          str.append(currentObject);
	          log.error(str.toString(), METHOD_NAME);
	        }
	      }
	    }
	    else {
	      log.warn("No se han definido datos de bloque ó documento para la tarea.", METHOD_NAME);
	    }

	    // The table is empty when the list is empty, when its first entry is not an element, or
	    // when that element has none of the three attributes.
	    return table;
	  }

    protected void processTagTarea( List listTags, ArrayList listIdXmlTask, ArrayList trTaskList,
                                    ArrayList listIdXmlBlocks,  ArrayList trBlocksList,
                                    ArrayList listIdXmlTipoDocumento, ArrayList trTipoDocumentoList )
    throws TrException
    {
        final String METHOD_NAME = "processTagTarea(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
        log.info( "Into.", METHOD_NAME );

        // An empty list only logs a warning; the loop then adds nothing.
        if ( listTags == null || listTags.isEmpty() )
            log.warn( "No existen tareas definidas en el procedimiento.", METHOD_NAME );

        // These are declared outside the loop, so a TAREA without one of these attributes keeps
        // the value read for the previous TAREA.
        String id = null, nombre = null, descripcion = null, tipo = null;
        Attribute tipodoc_bloqueId = null;
        Object tag = null;
        Element child = null;
        for ( ListIterator iterTareas = listTags.listIterator(); iterTareas.hasNext(); )
        {
            tag = iterTareas.next();
            // Entries that are not Elements are logged as incorrect and skipped.
            if ( tag instanceof Element )
            {
                child = (Element) tag;
                logSubTag( "TAREAS", child, METHOD_NAME );
                if ( child.getName().equalsIgnoreCase( "TAREA" ) )
                {
                    for ( ListIterator iterTipoTareaAttr = child.getAttributes().listIterator(); iterTipoTareaAttr.hasNext(); )
                    {
                        Attribute attr = (Attribute) iterTipoTareaAttr.next();
                        logAttr( attr, METHOD_NAME );
                        if ( attr.getName().equalsIgnoreCase( "id" ) )
                        {
                            // The id must parse as a BigDecimal, or a NumberFormatException
                            // escapes. Each id attribute adds one entry here, while trTaskList
                            // gets one entry per TAREA. The two lists stay aligned only if every
                            // TAREA has exactly one id.
                            TpoPK taskId = new TpoPK( new BigDecimal( attr.getValue() ) );
                            listIdXmlTask.add( taskId );
                            log.debug( "Ok.", METHOD_NAME );
                        }
                        else if ( attr.getName().equalsIgnoreCase( "nombre" ) )
                        {
                            nombre = attr.getValue();
                            log.debug( "Ok.", METHOD_NAME );
                        }
                        else if ( attr.getName().equalsIgnoreCase( "descripcion" ) )
                        {
                            descripcion = attr.getValue();
                            log.debug( "Ok.", METHOD_NAME );
                        }
                        else if ( attr.getName().equalsIgnoreCase( "tipo" ) )
                        {
                            tipo = attr.getValue();
                            log.debug( "Ok.", METHOD_NAME );
                        }
                        else if ( attr.getName().equalsIgnoreCase( "tipodoc_bloque_id" ) )
                        {
                            tipodoc_bloqueId = attr;
                            log.debug( "Ok.", METHOD_NAME );
                        }
                    }

                    Hashtable idRecuperados = null;

                    // Only the exact string "0.0.0" takes the legacy path, where references come
                    // from child tags. Any other version resolves the single tipodoc_bloque_id
                    // attribute instead.
                    if ( xmlVersion.equals( "0.0.0" ) )
                    {
                        log.debug( "XML V0 procesamos las subetiquetas datos bloques y datos documentos.", METHOD_NAME );
                        idRecuperados = processTagDatosBloques_DatosDocumento( child.getChildren(), listIdXmlBlocks, trBlocksList,
                                                                               listIdXmlTipoDocumento, trTipoDocumentoList );
                    }
                    else
                    {
                        log.debug( "Version del XML > 0. Procesamos tareas sin <DATOS_BLOQUES \u00f3 <DATOS_DOCUMENTO>.", METHOD_NAME );
                        idRecuperados = new Hashtable();

                        // Tasks of these types reference a block; any other type references a document type
                        if ( tipo.equals( "MANIPULAR_DATOS" ) || tipo.equals( "OTROS" ) )
                        {
                            log.debug( "Tarea de tipo bloques.", METHOD_NAME );
                            log.debug( "Voy a buscar el \u00edndice de bloque en la lista de bloques procesados.", METHOD_NAME );
                            // The task attribute is matched against the block ids read earlier, so
                            // blocks must be processed before tasks.
                            TrBloque bloque = (TrBloque) searchInList( tipodoc_bloqueId, child, listIdXmlBlocks, trBlocksList );

                            // A missing reference aborts the whole import rather than skipping
                            // this task.
                            if ( bloque == null )
                                throw new TrException( "El ID del bloque indicado no ha sido encontrado en la lista de bloques del XML." );

                            log.debug( "Bloque recuperado correctamente.", METHOD_NAME );

                            // On this path only bloque_fin_id or documento_id is set, so
                            // bloque_ini_id is absent and logs as null.
                            idRecuperados.put( "bloque_fin_id", bloque );
                        }
                        else
                        {
                            log.debug( "Tarea de tipo documento.", METHOD_NAME );
                            log.debug( "Voy a buscar el \u00edndice de documento en la lista de tipos de documentos procesados.", METHOD_NAME );
                            TrTipoDocumento tipoDocumento =
                                (TrTipoDocumento) searchInList( tipodoc_bloqueId, child, listIdXmlTipoDocumento, trTipoDocumentoList );

                            if ( tipoDocumento == null )
                                throw new TrException( "El ID del tipo de documento no ha sido encontrado en la lista de tipos de documentos del XML." );

                            log.debug( "Tipo de documento recuperado correctamente.", METHOD_NAME );

                            idRecuperados.put( "documento_id", tipoDocumento );
                        }
                    }

                    // The guard avoids building the string when debug logging is off.
                    if ( log.isDebugEnabled() )
                    {
                        StringBuffer strLog = new StringBuffer( "\nTipo de tarea: " ); strLog.append( tipo );
                        strLog.append( "\n con bloque ini: " );  strLog.append( idRecuperados.get( "bloque_ini_id" ) );
                        strLog.append( "\n con bloque fin : " ); strLog.append( idRecuperados.get( "bloque_fin_id" ) );
                        strLog.append( "\n con documento : " );  strLog.append( idRecuperados.get( "documento_id" ) );
                        log.debug( strLog.toString(), METHOD_NAME );
                    }

                    // Hashtable rejects null values, so tipo must be set by this point.
                    idRecuperados.put( "tipo", tipo );
                    // Each task is stored as a Hashtable with "tipo" plus whichever reference keys
                    // were resolved.
                    trTaskList.add( idRecuperados );
                    log.debug( new StringBuffer( "LISTA DE TAREAS PROCESADA: " ).append( trTaskList ).toString(), METHOD_NAME );
                    log.debug( "Ok.", METHOD_NAME );
                }
                else
                    logIncorrectTag( "TAREA", child, METHOD_NAME );
            }
            else
                logIncorrectTag( "TAREA", tag, METHOD_NAME );
        }
    }

    /**
     * Hands the children of every PERMISOS_TRAMITACION element to processTagPerfilTarea, with the
     * same phase, block, document type and procedure context each time.
     */
    protected void processTagPermisosTramitacion( List listTags, String tipoTramite, TrFase trFase,
                                                  TrBloque trBloqueIni, TrBloque trBloqueFin, TrTipoDocumento tipoDocumento,
                                                  ArrayList listIdXmlUserProfile, ArrayList trUserProfileList,
                                                  TpoPK idProcR, TpoPK tpoPkBloquePermitido )
    throws TrException
    {
        final String METHOD_NAME = "processTagPermisosTramitacion(List, String, TrFase, TrBloque, TrBloque, TrTipoDocumento, ArrayList, ArrayList, TpoPK, TpoPK)";
        log.info( "Into.", METHOD_NAME );

        if ( listTags == null || listTags.isEmpty() )
            log.warn( "No existen permisos de tramitaci\u00f3n definidos en el procedimiento.", METHOD_NAME );

        Object tag = null;
        Element child = null;
        for ( ListIterator iterPermisos = listTags.listIterator(); iterPermisos.hasNext(); )
        {
            tag = iterPermisos.next();
            if ( tag instanceof Element )
            {
                child = (Element) tag;
                logTag( child, METHOD_NAME );
                // Tag names are matched case-insensitively.
                if ( child.getName().equalsIgnoreCase( "PERMISOS_TRAMITACION" ) )
                {
                    List listPermisosTramitacion = child.getChildren();
                    // A PERMISOS_TRAMITACION element with no children is skipped without a
                    // warning.
                    if ( listPermisosTramitacion != null && listPermisosTramitacion.size() > 0 )
                    {
                        log.debug( "Se van a procesar sus perfiles.", METHOD_NAME );
                        processTagPerfilTarea( listPermisosTramitacion, tipoTramite, trFase, trBloqueIni, trBloqueFin,
                                               tipoDocumento, listIdXmlUserProfile, trUserProfileList, idProcR, tpoPkBloquePermitido );
                        log.debug( "Perfiles procesados correctamente.", METHOD_NAME );
                    }
                }
                else
                    logIncorrectTag( "PERMISOS_TRAMITACION", child, METHOD_NAME );
            }
            else
                logIncorrectTag( "PERMISOS_TRAMITACION", tag, METHOD_NAME );
        }
    }

  /**
   * M&eacute;todo que procesa los perfiles de una tarea.
   *
   * @param listTags             Lista de tags <PERFIL_TAREA> encontrados en el fichero XML.
   * @param tipo                 Tipo de tarea; MANIPULAR_DATOS y OTROS se aplican sobre bloques, el resto sobre tipos de documento.
   * @param trFase               Fase en la que aparece la tarea.
   * @param bloqueIni            Bloque que deber&aacute; estar activado para poder utilizar la tarea (en caso de MANIPULAR_DATOS u OTROS).
   * @param bloqueFin            Bloque que deber&aacute; estar activado despu&eacute;s de realizarse la tarea (en caso de MANIPULAR_DATOS u OTROS).
   * @param tipoDocumento        Tipo de documento al que se aplicar&aacute; la tarea (en caso de tareas sobre documentos).
   * @param listIdXmlUserProfile Lista de IDs de Perfiles de Usuario.
   * @param trUserProfileList    Lista con los objetos TrPerfilUsuario correspondientes.
   * @param idDefProcR           Identificador de la definici&oacute;n de procedimiento. 
   * @param tpoPkBloquePermitido <code>TpoPk</code> con el identificador del bloque de datos que est&aacute; permitido en la tarea.
   *                             <b>S&oacute;lo se aplica para tareas de "MANIPULAR_DATOS" y "OTROS"</b>.
   *
   * @throws ralreria.exception.TrException Si el perfil de usuario no se encuentra en la lista o falla el acceso a BBDD.
   */
  
  protected void processTagPerfilTarea
      ( List           listTags
      , String         tipo
      , TrFase         trFase
      , TrBloque       bloqueIni
      , TrBloque       bloqueFin
      , TrTipoDocumento tipoDocumento
      , ArrayList      listIdXmlUserProfile
      , ArrayList      trUserProfileList
      , TpoPK          idDefProcR
      , TpoPK          tpoPkBloquePermitido
      )
    throws TrException
  {
    final String METHOD_NAME = "processTagPerfilTarea(List, String, TrFase, TrBloque, TrBloque, TrTipoDocumento, ArrayList, ArrayList, TpoPK, TpoPK)";
    log.info("Into.", METHOD_NAME);

    // An empty list only logs a warning. The loop below then does nothing and no rows are written.
    if (null == listTags || listTags.isEmpty())
    {
      log.warn("No existen perfiles de tarea de fase definidas en el procedimiento.", METHOD_NAME);
    }
    Object     object       = null;
    Element    element      = null;
    List       listAttr     = null;
    ListIterator iteratorTags = listTags.listIterator();
    ListIterator iteratorAttr = null;
    TrPerfilUsuario userProfile  = null;
    String        perfilId        = null;
    String        permiso         = null;


    // Recorremos el array de tags que nos ha llegado
    TrBloquePermitidoPerfilDAO trBloquePermitidoPerfilDao = new TrBloquePermitidoPerfilDAO(conexion);
    TrDocumentoPermitidoPerfilDAO trDocumentoPermitidoPerfilDao = new TrDocumentoPermitidoPerfilDAO(conexion);
 
    // Both DAOs use this.conexion and are reused for every tag in the list.
    while(iteratorTags.hasNext())
    {
      object = iteratorTags.next();
      // Entries that are not elements, such as text or comments between tags, are logged and
      // skipped rather than aborting the load.
      if(object instanceof Element)
      {
        element = (Element)object;
        logSubTag("PERMISOS_TRAMITACION", element, METHOD_NAME);

        // The tag name is matched case-insensitively. Any other element is logged and skipped.
        if(element.getName().equalsIgnoreCase("PERFIL_TAREA"))
        {
          
          // permiso is reset per tag so that a value from a previous PERFIL_TAREA does not carry
          // over to a tag without that attribute.
          perfilId = null;
          permiso = null;

          // Recorremos todos los atributos del perfil de tarea
          listAttr = element.getAttributes();
          iteratorAttr = listAttr.listIterator();
            
          // Recorrer la lista de atributos para obtener el valor (ID del PERFIL DE USUARIO)
          while(iteratorAttr.hasNext())
          {
            Attribute attr = (Attribute)iteratorAttr.next();
            logAttr(attr, METHOD_NAME);
  
            // Attribute names are compared case-insensitively. Attributes other than perfil_id and
            // permiso are ignored.
            if(attr.getName().equalsIgnoreCase("perfil_id"))
            {
              // Se va a obtener el objeto TrPerfilUsuario de la lista de perfiles procesadas
              log.debug("Voy a buscar el índice del perfil de usuario en la lista de perfiles de usuario procesadas.", METHOD_NAME);
              
              userProfile = (TrPerfilUsuario)searchInList(attr, element, listIdXmlUserProfile, trUserProfileList);
              // An unknown profile ID aborts the whole method with TrException, so the remaining
              // tags are not processed.
              if(null == userProfile)
              {
            	  throw new TrException("El ID del perfil de usuario no ha sido encontrado en la lista de perfiles de usuario del XML.");
              }
              else 
              {
                log.debug("Perfil de usuario recuperado correctamente.", METHOD_NAME);
              }            
            }
            else if(attr.getName().equalsIgnoreCase("permiso"))
            {
              permiso = attr.getValue();
              log.debug("Ok.", METHOD_NAME);
            }
          }
          
          if (log.isDebugEnabled())
          {
        	  StringBuffer str = new StringBuffer("Perfiles para la tarea: ");
        	  str.append(tipo);
        	  log.debug(str.toString(), METHOD_NAME);
          }
          
          
          // tipo must not be null. Any value other than MANIPULAR_DATOS or OTROS, in any letter
          // case, takes the document branch, which then requires tipoDocumento.
          if(tipo.equalsIgnoreCase("MANIPULAR_DATOS") || tipo.equalsIgnoreCase("OTROS"))
          {
            // En este caso, el permiso será sobre un bloque de datos
            
            TrBloquePermitidoPerfil trBloquePermitidoPerfil = new TrBloquePermitidoPerfil();
            // bloqueFin is required for block tasks. bloqueIni is optional and is only set when
            // present.
            trBloquePermitidoPerfil.setREFBLOQUEFIN(bloqueFin.getREFBLOQUE());
            if (bloqueIni != null)
              trBloquePermitidoPerfil.setREFBLOQUEINI(bloqueIni.getREFBLOQUE());
            trBloquePermitidoPerfil.setREFDEFPROC(idDefProcR);
            trBloquePermitidoPerfil.setREFFASE(trFase.getREFFASE());
            trBloquePermitidoPerfil.setREFPERFILUSU(userProfile.getREFPERFILUSU());
            trBloquePermitidoPerfil.setREFBLOQUEPER(tpoPkBloquePermitido);

            log.debug("Objeto trBloquePermitidoPerfil construido correctamente.", METHOD_NAME);

            // Antes de insertar en BBDD, se comprueba si ya existe el perfil de tramitación para el bloque
            log.debug("Antes de comprobar si existe el perfil de tramitación para datos de bloque en BBDD.", METHOD_NAME);
            ClausulaWhere cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
            
            // A missing start block is matched with IS NULL, because an equality test never
            // matches a null column. A rule without bloqueIni therefore only finds stored rows
            // that also have no start block.
            if(bloqueIni != null)
              cWhere.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IGUAL, bloqueIni.getREFBLOQUE().toString());
            else
              cWhere.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IS_NULL);
            
            cWhere.addExpresion(TrBloquePermitidoPerfil.CAMPO_REFBLOQUEFIN, OperadorWhere.OP_IGUAL, bloqueFin.getREFBLOQUE().toString());

            // The phase and block filter is combined with the profile and idDefProcR passed to the
            // DAO.
            TrBloquePermitidoPerfil trBloquePermitidoPerfilBBDD[] = trBloquePermitidoPerfilDao.obtenerBloquePermitidoPerfil(userProfile.getREFPERFILUSU(),idDefProcR, null, cWhere, new ClausulaOrderBy());
            
            // A null result and an empty array both mean that no row exists, so the rule is
            // inserted.
            if(trBloquePermitidoPerfilBBDD == null || trBloquePermitidoPerfilBBDD.length == 0 )
            {
              // No existe perfil de tramitación para datos del bloque en BBDD
              log.debug("Perfil de tramitación para datos de bloque no existe en BBDD.", METHOD_NAME);
              //se inserta el perfil de tramitación de datos de bloque.
              trBloquePermitidoPerfilDao.insertarBloquePermitidoPerfil(trBloquePermitidoPerfil, new TpoPK(), new TpoPK(), new TpoPK());
            }
            else
            {
              // Ya existe perfil de tramitación para datos de bloque en BBDD
              log.debug("Perfil de tramitación para datos de bloque ya existe en BBDD.", METHOD_NAME);
              // When update is false, an existing row is left untouched and nothing is written.
              // When it is true, the delete must come before the insert so that only one row
              // remains for this profile and block. Only the first match, [0], is replaced.
              if(update)
              {
                log.debug("Primero voy a borrar.", METHOD_NAME);
                trBloquePermitidoPerfilDao.eliminarBloquePermitidoPerfil(userProfile.getREFPERFILUSU(),
                                                        trBloquePermitidoPerfilBBDD[0].getREFDEFPROC(),
                                                        trBloquePermitidoPerfilBBDD[0].getREFBLOQUEPER());
                log.debug("Una vez borrado, voy a insertar.", METHOD_NAME);                                                    
                // The reinserted row keeps REFDEFPROC from the stored row rather than idDefProcR,
                // so it stays under the same procedure as the row it replaces.
                trBloquePermitidoPerfil.setREFDEFPROC(trBloquePermitidoPerfilBBDD[0].getREFDEFPROC());
                trBloquePermitidoPerfilDao.insertarBloquePermitidoPerfil(trBloquePermitidoPerfil, new TpoPK(), new TpoPK(), new TpoPK());
                log.debug("Se completo con éxito la actualización de los permisos de tramitación para el bloque de datos permitido.", METHOD_NAME);

              }

              log.debug("Ok.", METHOD_NAME);
            }
          }
          else
          {
            // En este caso, el permiso será sobre el tipo de documento

            TrDocumentoPermitidoPerfil trDocumentoPermitidoPerfil = new TrDocumentoPermitidoPerfil();

            // An empty permiso is treated like a missing one, and the field is left unset on the
            // new row.
            if(permiso != null && !permiso.equals(""))
              trDocumentoPermitidoPerfil.setPERMISO(permiso);
            trDocumentoPermitidoPerfil.setREFDEFPROC(idDefProcR);
            trDocumentoPermitidoPerfil.setREFFASE(trFase.getREFFASE());
            trDocumentoPermitidoPerfil.setREFTIPODOC(tipoDocumento.getREFTIPODOC());
            trDocumentoPermitidoPerfil.setREFPERFILUSU(userProfile.getREFPERFILUSU());

            log.debug("Objeto trDocumentoPermitidoPerfil construido correctamente.", METHOD_NAME);

            // Antes de insertar en BBDD, se comprueba si ya existe el perfil de tramitación para el documento
            log.debug("Antes de comprobar si existe el perfil de tramitación para datos de documento en BBDD.", METHOD_NAME);

            // The lookup takes permiso exactly as read from the XML, including null or empty,
            // together with the profile, document type, phase and procedure.
            TrDocumentoPermitidoPerfil trDocumentoPermitidoPerfilBBDD[] = trDocumentoPermitidoPerfilDao.obtenerDocumentoPermitidoPerfil(permiso, userProfile.getREFPERFILUSU(), tipoDocumento.getREFTIPODOC(), trFase.getREFFASE(), idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());

            if(trDocumentoPermitidoPerfilBBDD == null || trDocumentoPermitidoPerfilBBDD.length == 0)
            {
              // No existe perfil de tramitación para datos del documento en BBDD
              log.debug("Perfil de tramitación para datos de documento no existe en BBDD.", METHOD_NAME);

              trDocumentoPermitidoPerfilDao.insertarDocumentoPermitidoPerfil(trDocumentoPermitidoPerfil, new TpoString(), new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
            }
            else
            {
              // Ya existe perfil de tramitación para datos de documento en BBDD
              log.debug("Perfil de tramitación para datos de documento ya existe en BBDD.", METHOD_NAME);
              // Same delete-then-insert replacement as for blocks. It only runs in update mode,
              // and an existing row is otherwise kept as is.
              if(update)
              {
                log.debug("Primero voy a borrar.", METHOD_NAME);
                // The delete uses the same permiso, profile, document type and phase as the
                // lookup, and REFDEFPROC from the first stored match.
                trDocumentoPermitidoPerfilDao.eliminarDocumentoPermitidoPerfil(permiso, userProfile.getREFPERFILUSU(), tipoDocumento.getREFTIPODOC(), trFase.getREFFASE(), trDocumentoPermitidoPerfilBBDD[0].getREFDEFPROC());
                log.debug("Una vez borrado, voy a insertar.", METHOD_NAME);                                                    
                // REFDEFPROC is taken from the stored row, matching the key used by the delete
                // above.
                trDocumentoPermitidoPerfil.setREFDEFPROC(trDocumentoPermitidoPerfilBBDD[0].getREFDEFPROC());
                trDocumentoPermitidoPerfilDao.insertarDocumentoPermitidoPerfil(trDocumentoPermitidoPerfil, new TpoString(), new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
                log.debug("Se completo con éxito la actualización de los permisos de tramitación para el documento de datos permitido.", METHOD_NAME);
              }

              log.debug("Ok.", METHOD_NAME);
            }

          }

          log.debug("Ok.", METHOD_NAME);
        }
        else
        {
          // No se ha encontrado ningún tag PERFIL_TAREA
          logIncorrectTag( "PERFIL_TAREA"
                         , object
                         , METHOD_NAME
                         );
        }
      }
      else
      {
        // No es un tag
        logIncorrectTag( "PERFIL_TAREA"
                       , object
                       , METHOD_NAME
                       );
      }
    }
  }

  /**
   * M&eacute;todo que procesa los perfiles de transici&oacute;n de fase de un procedimiento.
   *
   * @param listTags             Lista de tags <PERFIL_TRANSICION> encontrados en el fichero XML.
   * @param idTransicion         ID de la transici&oacute;n
   * @param listIdXmlUserProfile Lista de IDs de Perfiles de Usuario.
   * @param trUserProfileList    Lista con los objetos TrPerfilUsuario correspondientes.
   * @param idDefProcR           Identificador de la definici&oacute;n de procedimiento. 
  */

  protected void processTagPerfilTransicion
      ( List           listTags
      , TpoPK          idTransicion
      , ArrayList      listIdXmlUserProfile
      , ArrayList      trUserProfileList
      , TpoPK          idDefProcR
      )
    throws TrException
  {
    final String METHOD_NAME = "processTagPerfilTransicion(List, TpoPK, ArrayList, ArrayList, TpoPK)";
    log.info("Into.", METHOD_NAME);

    // An empty list only logs a warning, and no transition permissions are written.
    if( null == listTags || listTags.isEmpty())
    {
      log.warn("No existen perfiles de transicion definidos en el procedimiento.", METHOD_NAME);
    }
    
    Object     object       = null;
    Element    element      = null;
    List       listAttr     = null;
    ListIterator iteratorTags = listTags.listIterator();
    ListIterator iteratorAttr = null;
    TrPerfilUsuario userProfile  = null;
    String        perfilId        = null;
    String        permiso         = null;

    // Recorremos el array de tags que nos ha llegado
    TrTransicionPerfilDAO trTransicionPerfilDao = new TrTransicionPerfilDAO(conexion);
    while(iteratorTags.hasNext())
    {
      object = iteratorTags.next();
      // Non-element entries are logged and skipped, as in processTagPerfilTarea.
      if(object instanceof Element)
      {
        element = (Element)object;
        logSubTag("PERMISOS_TRAMITACION", element, METHOD_NAME);

        if(element.getName().equalsIgnoreCase("PERFIL_TRANSICION"))
        {
          // permiso is reset per tag so that a value from a previous PERFIL_TRANSICION does not
          // carry over.
          perfilId = null;
          permiso = null;

          // Recorremos todos los atributos del perfil de transicion
          listAttr = element.getAttributes();
          iteratorAttr = listAttr.listIterator();
            
          // Recorrer la lista de atributos para obtener el valor (ID del PERFIL DE USUARIO)
          while(iteratorAttr.hasNext())
          {
            Attribute attr = (Attribute)iteratorAttr.next();
            logAttr(attr, METHOD_NAME);
  
            // Attribute names are compared case-insensitively. An unknown profile ID aborts the
            // method with TrException.
            if(attr.getName().equalsIgnoreCase("perfil_id"))
            {
              // Se va a obtener el objeto TrPerfilUsuario de la lista de perfiles procesadas
              log.debug("Voy a buscar el índice del perfil de usuario en la lista de perfiles de usuario procesadas.", METHOD_NAME);
              
              userProfile = (TrPerfilUsuario)searchInList(attr, element,
                                                          listIdXmlUserProfile,
                                                          trUserProfileList);
              if(null == userProfile)
              {
                throw new TrException("El ID del perfil de usuario no se ha encontrado en la lista de perfiles de usurio del XML.");
              }
              else 
              {
                log.debug("Perfil de usuario recuperado correctamente.", METHOD_NAME);
              } 
            }
            else if(attr.getName().equalsIgnoreCase("permiso"))
            {
              permiso = attr.getValue();
              log.debug("Ok.", METHOD_NAME);
            }
          }
            
          // En este caso, el permiso será sobre una transición
          TrTransicionPerfil    trTransicionPerfil  = new TrTransicionPerfil();
          // The transition is identified by the pair of procedure definition and transition,
          // wrapped in this object.
          TrTransicionDefProcedimiento trTransicionDefProcedimiento  = new TrTransicionDefProcedimiento();
          
          trTransicionDefProcedimiento.setREFDEFPROC(idDefProcR);
          trTransicionDefProcedimiento.setREFTRANSICION(idTransicion);
          
          trTransicionPerfil.setTRANDEFPROC(trTransicionDefProcedimiento);
          
          // An empty permiso is left unset, the same as a missing attribute.
          if(permiso != null && !permiso.equals(""))
            trTransicionPerfil.setPERMISO(permiso);
          
      
          trTransicionPerfil.setREFPERFILUSU(userProfile.getREFPERFILUSU());
          //se obtiene el perfil de transición, para comprobar si existe en BBDD
          log.debug("Antes de buscar el perfil de transición en BBDD.", METHOD_NAME);
          // The lookup is keyed only by procedure, transition and profile, so permiso takes no
          // part in matching an existing row.
          TrTransicionPerfil trTransicionPerfilBBDD[]=trTransicionPerfilDao.obtenerTransicionPerfil(idDefProcR, idTransicion, userProfile.getREFPERFILUSU(), new ClausulaWhere(), new ClausulaOrderBy());
          log.debug("Después de buscar el perfil de transición en BBDD.", METHOD_NAME);
          // There is no update branch here. An existing row is kept even when update is true, so a
          // different permiso in the XML is not written for a profile that already has this
          // transition.
          if(trTransicionPerfilBBDD == null || trTransicionPerfilBBDD.length == 0)
          {
            log.debug("Perfil de transición no existe en BBDD.", METHOD_NAME);
  	        //no existe, se inserta el perfil de transición
  	        trTransicionPerfilDao.insertarTransicionPerfil(trTransicionPerfil, new TpoPK(), new TpoPK(), new TpoPK());
            log.debug("Perfil de transición insertado correctamente en BBDD.", METHOD_NAME);
          }
          log.debug("Ok.", METHOD_NAME);
        }
        else
        {
          // No se ha encontrado ningún tag PERFIL_TRANSICION
          logIncorrectTag( "PERFIL_TRANSICION"
                         , object
                         , METHOD_NAME
                         );
        }
      }
      else
      {
        // No es un tag
        logIncorrectTag( "PERFIL_TRANSICION"
                       , object
                       , METHOD_NAME
                       );
      }
    }
  }

  /**
     * 
     * Procesa las tags TAREA_FASE, insertando los diferentes tipos de tareas en la base de datos.
     * 
     * @param listTags.- lista con las tags TAREA_FASE
     * @param listIdXmlTaskPhase.- array donde se guardan los identificadores xml de cada tarea fase
     * @param trTaskPhaseList.- array donde se guardan los datos de cada tarea fase procesada
     * @param listIdXmlTask.- array con los identificadores xml que tenga cada tarea
     * @param trTaskList.- array con las tareas recuperadas de BDDD
     * @param listIdXmlPhase.- array con los identificadores xml que tenga cada fase
     * @param trPhaseList.- array con las fases recuperadas de BDDD
     * @param listIdXmlUserProfile.- array con los identificadores xml que tenga cada perfil de usuario
     * @param trUserProfileList.- array con los perfiles de usuario recuperados de BDDD
     * @param idDefProcR.- identificador de la definicion de procedimiento
     * 
     * @throws TrException.- con el error producido durante el proceso.
     */
  protected void processTagTareaFase(List listTags, ArrayList listIdXmlTaskPhase,
                                     ArrayList trTaskPhaseList, ArrayList listIdXmlTask,
                                     ArrayList trTaskList, ArrayList listIdXmlPhase, ArrayList trPhaseList,
                                     ArrayList listIdXmlUserProfile,
                                     ArrayList trUserProfileList, TpoPK idDefProcR) throws TrException {

    final String METHOD_NAME = "processTagTareaFase(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
    log.info("Into.", METHOD_NAME);
    // A null or empty list only logs a warning. Only null returns early; an empty list simply
    // skips the loop.
    if(listTags == null || listTags.isEmpty())
      log.warn("No existen tareas de fase definidas en el procedimiento.", METHOD_NAME);

    new TrBloquePermitidoDAO(conexion);
    TrBloquePermitidoDefProcDAO trBloquePermitidoDefProcDao = new TrBloquePermitidoDefProcDAO(conexion);
    new TrDocumentoPermitidoDAO(conexion);
    TrDocumentoPermitidoDefProcDAO trDocumentoPermitidoDefProcDao = new TrDocumentoPermitidoDefProcDAO(conexion);

    if(listTags == null)
      return;
    ListIterator iterator = listTags.listIterator();
    while(iterator.hasNext()) {
      Object object = iterator.next();
      // Any node that is not an Element is reported through logIncorrectTag, not skipped silently.
      // Processing then goes on with the next node.
      if(object instanceof Element) {
        Element element = (Element) object;
        logSubTag("TAREAS_FASE", element, METHOD_NAME);
        // Tag and attribute names are matched ignoring case, so "tarea_fase" is accepted as well.
        if (element.getName().equalsIgnoreCase("TAREA_FASE")) {
          /** Obtenemos los atributos de la tag previamente comprobada */
          List listAttr = element.getAttributes();
          ListIterator iterator2 = listAttr.listIterator();
          Attribute attribute;
          Object objectTemp;
          /** Objeto que guarda datos de tarea fase **/
          Hashtable hashtableTareaFase = new Hashtable();
          /** Objetos que guarda la informacion devuelta por las busquedas realizadas en las listas temporales **/
          TrFase trFase = null; Hashtable hashtableTarea=null, hashtableTareaLlamante = null; String tipo="";
          /** Indicador del identificador de bloque generado en base de datos*/
          TpoPK tpoPkBloquePermitido = new TpoPK();
          // The attributes are read into hashtableTareaFase first. The database work below needs
          // values from several attributes at once, whatever order they appear in.
          while(iterator2.hasNext()) {
            attribute = (Attribute) iterator2.next();
            logAttr(attribute, METHOD_NAME);
            if (attribute.getName().equalsIgnoreCase("id")) {
              // The id must be a decimal number; new BigDecimal throws NumberFormatException
              // otherwise. Ids are appended in tag order, so the indices match trTaskPhaseList
              // only when each TAREA_FASE carries exactly one id.
              TpoPK tpoPkTemp = new TpoPK(new BigDecimal(attribute.getValue()));
              listIdXmlTaskPhase.add(tpoPkTemp);
              log.debug("Ok.", METHOD_NAME);
            } else if (attribute.getName().equalsIgnoreCase("etiqueta")) {
              if(attribute.getValue()!=null){
                // etiqueta is cut to at most 11 characters. For example, a 14-character value
                // keeps its first 11, and a 5-character value is kept whole.
                int longitud = 11;
                if(attribute.getValue().length() < longitud)
                  longitud = attribute.getValue().length();
                objectTemp = attribute.getValue().substring(0, longitud);
                hashtableTareaFase.put("etiqueta", objectTemp);
                log.debug("Ok.", METHOD_NAME);
              }
            } else if (attribute.getName().equalsIgnoreCase("descripcion")) {
              if(attribute.getValue()!=null){
                // descripcion is cut the same way, to at most 50 characters.
                int longitud = 50;
                if(attribute.getValue().length() < longitud)
                  longitud = attribute.getValue().length();
                objectTemp = attribute.getValue().substring(0, longitud);
                hashtableTareaFase.put("descripcion", objectTemp);
                log.debug("Ok.", METHOD_NAME);
              }
            } else if (attribute.getName().equalsIgnoreCase("obligatoria")) {
                hashtableTareaFase.put("obligatoria",attribute.getValue());
                log.debug("Ok.", METHOD_NAME);
            } else if (attribute.getName().equalsIgnoreCase("valida")) {
              hashtableTareaFase.put("valida", attribute.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attribute.getName().equalsIgnoreCase("tarea_id")) {
              log.debug("Voy a buscar el índice de la tarea indicado en la lista de tareas procesadas.", METHOD_NAME);
              // tarea_id must resolve to a non-empty task Hashtable, or the whole load stops with
              // TrException. The block, document and tipo reads below take their values from this
              // Hashtable.
              hashtableTarea = (Hashtable) searchInList(attribute, element, listIdXmlTask, trTaskList);
              if (hashtableTarea != null && !hashtableTarea.isEmpty()) {
                log.debug(new StringBuffer("Tarea recuperada correctamente: => ").append(hashtableTarea).toString(), METHOD_NAME);
                hashtableTareaFase.put("tarea_id", hashtableTarea);
                log.debug("Ok.", METHOD_NAME);
              } else
                throw new TrException("No se pudo encontrar el ID de la tarea en la lista de tareas del XML.");                
            }
            else if (attribute.getName().equalsIgnoreCase("fase_id")) {
              log.debug("Voy a buscar el índice de fase en la lista de fases procesadas.", METHOD_NAME);
              trFase=(TrFase)searchInList(attribute, element, listIdXmlPhase, trPhaseList);
              if(trFase!=null){
                log.debug(new StringBuffer("Fase recuperada correctamente: => ").append(trFase).toString(), METHOD_NAME);
                hashtableTareaFase.put("fase_id",trFase);
                log.debug("Ok.", METHOD_NAME);
              }else
                throw new TrException("No se puedo encontrar el ID de fase indicado, en la lista de fases del XML.");
            } else if (attribute.getName().equalsIgnoreCase("orden")) {
              hashtableTareaFase.put("orden",attribute.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attribute.getName().equalsIgnoreCase("etiq_larga")) {
              hashtableTareaFase.put("etiq_larga",attribute.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attribute.getName().equalsIgnoreCase("informar")) {
              hashtableTareaFase.put("informar",attribute.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attribute.getName().equalsIgnoreCase("tarea_llamante_id")) {
              log.debug("Voy a buscar el índice de la tarea llamante en la lista de tareas procesadas.", METHOD_NAME);
              // The calling task is not stored in hashtableTareaFase. It is used only to choose
              // the initial block below.
              hashtableTareaLlamante = (Hashtable)searchInList(attribute, element, listIdXmlTask, trTaskList);
              if(hashtableTareaLlamante != null && !hashtableTareaLlamante.isEmpty())
                log.debug(new StringBuffer("Tarea llamante recuperada correctamente: => ").append(hashtableTareaLlamante).toString(), METHOD_NAME);
              else
                throw new TrException("No se puedo encontrar el ID de tarea llamante en la lista de tareas del XML.");

            }
          }//fin while de atributos
          log.debug(new StringBuffer("VALOR DE TAREA FASE CALCULADO : ").append(hashtableTareaFase).toString(), METHOD_NAME);

          //Recogemos los bloques inicial y final (En el caso de ser una tarea de manipulacion de datos)
          TrBloque trBloqueIni = null;
          // With a calling task, the initial block is that task's final block, and that block must
          // exist. Without one, the initial block is the task's own bloque_ini_id, which may be
          // null.
          if(hashtableTareaLlamante!=null && !hashtableTareaLlamante.isEmpty()){
            trBloqueIni = (TrBloque) hashtableTareaLlamante.get("bloque_fin_id");
            if(trBloqueIni==null)
              throw new TrException("La tarea llamante indicada, no dispone de bloque.");
          }
          else{
            trBloqueIni = (TrBloque) hashtableTarea.get("bloque_ini_id");
          }
          TrBloque trBloqueFin = (TrBloque) hashtableTarea.get("bloque_fin_id");

          TrTipoDocumento trTipoDocumento = (TrTipoDocumento)hashtableTarea.get("documento_id");
          String orden = (String)hashtableTareaFase.get("orden");
          // The task type decides the target table. MANIPULAR_DATOS and OTROS go to blocks; every
          // other type goes to documents.
          tipo = (String)hashtableTarea.get("tipo");

          if(log.isDebugEnabled()){
            StringBuffer sb = new StringBuffer("Tipo de tarea: ");
            sb.append(tipo);
            log.debug(sb.toString(), METHOD_NAME);
          }
          //Comprobamos si tenemos Objetos Hashtable para efectuar los posteriores procesos sobre Bloque o Documento.
          if(hashtableTareaFase != null && !hashtableTareaFase.isEmpty()){
            //recogidos los datos hacemos la insercion en BBDD para cada tarea fase.
            hashtableTareaFase.put("tipo",tipo);
            //las tareas de manipulacion de datos y otros van a TR_BLOQUES_PERMITIDOS, el resto a TR_DOC_PERMITIDOS
            if(tipo.equalsIgnoreCase("MANIPULAR_DATOS") || tipo.equalsIgnoreCase("OTROS")){
              log.debug("Es una tarea de manipulación de datos => TR_BLOQUES_PERMITIDOS", METHOD_NAME);
              TrBloquePermitido trBloquePermitido = new TrBloquePermitido();

              trBloquePermitido.setBLOQUEFIN(trBloqueFin);
              trBloquePermitido.setBLOQUEINI(trBloqueIni);
              trBloquePermitido.setDESCRIPCION((String)hashtableTareaFase.get("descripcion"));
              trBloquePermitido.setETIQUETA((String)hashtableTareaFase.get("etiqueta"));
              trBloquePermitido.setFASE(trFase);
              // orden must be an integer string when present; new Integer throws
              // NumberFormatException otherwise.
              if(orden!=null)
                trBloquePermitido.setORDEN(new Integer(orden));
              trBloquePermitido.setVALIDO((String)hashtableTareaFase.get("valida"));
              trBloquePermitido.setETIQLARGA((String)hashtableTareaFase.get("etiq_larga"));
              // informar is set only when given, so the object keeps its own default otherwise.
              if(hashtableTareaFase.get("informar")!=null)
                trBloquePermitido.setINFORMAR((String)hashtableTareaFase.get("informar"));              
              trBloquePermitido.setOBLIGATORIO((String)hashtableTareaFase.get("obligatoria"));

              //Construir el objeto BLOQUE_PERMITIDO_DEF_PROC
              TrBloquePermitidoDefProc trBloquePermitidoDefProc = new TrBloquePermitidoDefProc();
              trBloquePermitidoDefProc.setBLOQUEPER(trBloquePermitido);
              trBloquePermitidoDefProc.setREFDEFPROC(idDefProcR);
              log.debug("Objeto trBloquePermitido y trBloquePermitidoDefProc construido correctamente.", METHOD_NAME);

              //Comprobar si existe o no, antes de hacer la insercion.
              ClausulaWhere cWhere= new ClausulaWhere();
              // cWhere and cWhereInv hold the same conditions except VALIDO. cWhere looks for a
              // block with the same validity, and cWhereInv for one with the opposite validity.
              ClausulaWhere cWhereInv= new ClausulaWhere();
              ClausulaOrderBy cOrderBy= new ClausulaOrderBy();
              // This ordering is used only by the link lookup of the opposite-validity block
              // further down.
              cOrderBy.addExpresion(TrBloquePermitidoDefProc.CAMPO_REFDEFPROC, OperadorOrderBy.ASCENDENTE);

              cWhere.addExpresion(TrBloquePermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
              cWhereInv.addExpresion(TrBloquePermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
              // A missing initial block is matched with IS NULL, so tasks without an initial block
              // still find their existing row.
              if(trBloqueIni != null && trBloqueIni.getREFBLOQUE() != null){
                cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IGUAL, trBloqueIni.getREFBLOQUE().toString());
                cWhereInv.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IGUAL, trBloqueIni.getREFBLOQUE().toString());
              }
              else{
                cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IS_NULL);
                cWhereInv.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IS_NULL);
              }

              // The final block and its key are required here.
              cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEFIN, OperadorWhere.OP_IGUAL, trBloqueFin.getREFBLOQUE().toString());
              cWhereInv.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEFIN, OperadorWhere.OP_IGUAL, trBloqueFin.getREFBLOQUE().toString());

              // VALIDO must be present, because it is compared and inverted below. "S" inverts to
              // "N"; any other value inverts to "S".
              cWhere.addExpresion(TrBloquePermitido.CAMPO_VALIDO, OperadorWhere.OP_IGUAL, trBloquePermitido.getVALIDO());
              //invertir la validez
              cWhereInv.addExpresion(TrBloquePermitido.CAMPO_VALIDO, OperadorWhere.OP_IGUAL, (trBloquePermitido.getVALIDO().equals("S")?"N":"S"));

              //Comprobamos en TrBloquePermitido si existe
              log.debug("Antes de comprobar si existe en BBDD los datos de bloque.", METHOD_NAME);
              // This searches links with the same validity across every procedure definition, not
              // only idDefProcR.
              TrBloquePermitidoDefProc[] trBloquePermitidoDefProcBBDD = trBloquePermitidoDefProcDao.
                  obtenerBloquePermitidoDefProc(null,null,cWhere,new ClausulaOrderBy());
              //ya existe el BLOQUE con la misma validez.
              if(trBloquePermitidoDefProcBBDD!=null && trBloquePermitidoDefProcBBDD.length != 0){
                log.debug("Datos de bloque ya existe en BBDD.", METHOD_NAME);
                // The existing block is reused by its id. Only a new link to idDefProcR is
                // inserted for it.
                trBloquePermitido.setREFBLOQUEPER(trBloquePermitidoDefProcBBDD[0].getBLOQUEPER().getREFBLOQUEPER());
                tpoPkBloquePermitido = trBloquePermitido.getREFBLOQUEPER();
                trBloquePermitidoDefProc.setBLOQUEPER(trBloquePermitido);
                trBloquePermitidoDefProc.setREFDEFPROC(idDefProcR);
                trBloquePermitidoDefProcDao.insertarBloquePermitidoDefProc(trBloquePermitidoDefProc, tpoPkBloquePermitido, new TpoPK());
                // The stored link is overwritten only on update. On a first load, the block data
                // of the existing row is kept.
                if(update){
                  trBloquePermitidoDefProcDao.modificarBloquePermitidoDefProc(trBloquePermitidoDefProc);
                  log.debug("Datos de bloque actualizado en BBDD correctamente.", METHOD_NAME);
                }else
                  trBloquePermitido=trBloquePermitidoDefProc.getBLOQUEPER();
              }
              //No existe con la misma validez. Comprobamos si existe con la validez contraria. En caso de que exista procedemos a actualizar y sino insertamos.
              else{
                // No same-validity link was found, so the block table itself is searched for the
                // opposite validity.
                TrBloquePermitidoDAO tcTrBloquePermitidoDao = new TrBloquePermitidoDAO(conexion);
                TrBloquePermitido[] trBloqueInv=tcTrBloquePermitidoDao.obtenerBloquePermitido(null,cWhereInv,new ClausulaOrderBy());
                if(trBloqueInv==null || trBloqueInv.length<=0){
                  log.debug("Datos de bloque no existe en BBDD.", METHOD_NAME);
                  //Insertar en BD los datos de BLOQUE
                  trBloquePermitidoDefProcDao.insertarBloquePermitidoDefProc(trBloquePermitidoDefProc, tpoPkBloquePermitido, new TpoPK());
                  trBloquePermitido.setREFBLOQUEPER(tpoPkBloquePermitido);
                  log.debug("Datos de bloque insertado en BBDD correctamente.", METHOD_NAME);
                }
                //Sabemos que existe otro bloque con la validez contraria, comprobamos si existe el enlace entre el bloque y la evolucion.
                else{
                  // cWhereInv is emptied, so the link lookup below filters by the opposite block's
                  // id only.
                  cWhereInv= new ClausulaWhere();
                  trBloquePermitidoDefProcBBDD = trBloquePermitidoDefProcDao.obtenerBloquePermitidoDefProc(trBloqueInv[0].getREFBLOQUEPER(),null,cWhereInv,cOrderBy);
                  //existe el enlace, insertar el bloque contrario con validez S y su enlace.
                  if(trBloquePermitidoDefProcBBDD[0].getREFDEFPROC() != null && trBloquePermitidoDefProcBBDD[0].
                           getREFDEFPROC().getPkVal() != null){
                    log.debug("Datos de bloque no existe en BBDD.", METHOD_NAME);
                    //insertar bloque tr_bloques_permitidos y tr_bloque_permitido_def_proc.
                    // actualizar valida a S
                    trBloqueInv[0].setVALIDO("S");
                    tcTrBloquePermitidoDao.insertarBloquePermitido(trBloqueInv[0]);
                    trBloquePermitidoDefProcDao.insertarBloquePermitidoDefProc(trBloquePermitidoDefProc, trBloqueInv[0].getREFBLOQUEPER(), new TpoPK());
                    //Actualizar IDREF en trBloque
                    trBloquePermitido.setREFBLOQUEPER(trBloqueInv[0].getREFBLOQUEPER());
                    // setPkVal changes the same TpoPK object in place. The permission processing
                    // below receives that object.
                    tpoPkBloquePermitido.setPkVal(trBloqueInv[0].getREFBLOQUEPER().getPkVal());
                    log.debug("Datos de bloque insertado en BBDD correctamente.", METHOD_NAME);
                  }
                  //No existe el enlace, Anhado un registro de enlace.
                  else{
                    //Actualizar IDREF en trBloque
                    trBloquePermitido.setREFBLOQUEPER(trBloqueInv[0].getREFBLOQUEPER());
                      //Insertar en BD los datos de BLOQUE y actualizar el valor de invertido a S
                    trBloqueInv[0].setVALIDO("S");
                    // The second setBLOQUEPER below replaces this one. The link carries
                    // trBloquePermitido, whose id is the opposite block's id.
                    trBloquePermitidoDefProc.setBLOQUEPER(trBloqueInv[0]);
                    tpoPkBloquePermitido = trBloquePermitido.getREFBLOQUEPER();
                    trBloquePermitidoDefProc.setBLOQUEPER(trBloquePermitido);
                    trBloquePermitidoDefProc.setREFDEFPROC(idDefProcR);
                    trBloquePermitidoDefProcDao.insertarBloquePermitidoDefProc(trBloquePermitidoDefProc, tpoPkBloquePermitido, new TpoPK());
                    // The block row is rewritten with validity "S" only after the link to this
                    // definition exists.
                    tcTrBloquePermitidoDao.modificarBloquePermitido(trBloqueInv[0]);
                    log.debug("Datos de bloque actualizado en BBDD correctamente.", METHOD_NAME);
                  }
                }
              }
              // Callers read the resulting block from DATOS_BLOQUE.
              hashtableTareaFase.put("DATOS_BLOQUE", trBloquePermitido);
              log.debug("Ok.", METHOD_NAME);
            }
            else{
              log.debug("Es una tarea de documentos => TR_DOC_PERMITIDOS", METHOD_NAME);
              TrDocumentoPermitido trDocumentoPermitido = new TrDocumentoPermitido();
              trDocumentoPermitido.setFASE(trFase);
              trDocumentoPermitido.setOBLIGATORIO((String)hashtableTareaFase.get("obligatoria"));
              if(orden!=null)
                trDocumentoPermitido.setORDEN(new Integer(orden));
              trDocumentoPermitido.setTIPODOC(trTipoDocumento);
              trDocumentoPermitido.setVALIDO((String)hashtableTareaFase.get("valida"));

              trDocumentoPermitido.setDESCRIPCION((String)hashtableTareaFase.get("descripcion"));
              trDocumentoPermitido.setETIQUETA((String)hashtableTareaFase.get("etiqueta"));
              
              if(hashtableTareaFase.get("informar")!=null)
                trDocumentoPermitido.setINFORMAR((String)hashtableTareaFase.get("informar"));
              
              trDocumentoPermitido.setETIQLARGA((String)hashtableTareaFase.get("etiq_larga"));

              //Construir el objeto DOCUMENTO_PERMITIDO_DEF_PROC
              TrDocumentoPermitidoDefProc trDocumentoPermitidoDefProc = new TrDocumentoPermitidoDefProc();
              trDocumentoPermitidoDefProc.setDOCPER(trDocumentoPermitido);
              trDocumentoPermitidoDefProc.setREFDEFPROC(idDefProcR);
              log.debug("Objeto trDocumentoPermitido y trDocumentoPermitidoDefProc construido correctamente.", METHOD_NAME);

              //Comprobar si existe o no, antes de hacer la insercion.
              ClausulaWhere cWhere= new ClausulaWhere();
              // For document tasks, the task must carry documento_id; its key goes into both
              // lookups.
              cWhere.addExpresion(TrDocumentoPermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
              cWhere.addExpresion(TrDocumentoPermitido.CAMPO_REFTIPODOC, OperadorWhere.OP_IGUAL, trTipoDocumento.getREFTIPODOC().toString());
              cWhere.addExpresion(TrDocumentoPermitido.CAMPO_VALIDO, OperadorWhere.OP_IGUAL, trDocumentoPermitido.getVALIDO());

              //Comprobar si existe o no, antes de hacer la insercion.
              ClausulaWhere cWhereInv= new ClausulaWhere();
              cWhereInv.addExpresion(TrDocumentoPermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL, trFase.getREFFASE().toString());
              cWhereInv.addExpresion(TrDocumentoPermitido.CAMPO_REFTIPODOC, OperadorWhere.OP_IGUAL, trTipoDocumento.getREFTIPODOC().toString());
              //invertir la validez
              cWhereInv.addExpresion(TrDocumentoPermitido.CAMPO_VALIDO, OperadorWhere.OP_IGUAL, (trDocumentoPermitido.getVALIDO().equals("S")?"N":"S"));

              //order by ascendente por identificador en def proc.
              ClausulaOrderBy cOrderInv= new ClausulaOrderBy();
              cOrderInv.addExpresion(TrDocumentoPermitidoDefProc.CAMPO_REFDEFPROC, OperadorOrderBy.ASCENDENTE);

              log.debug("Antes de comprobar si existe en BBDD los datos de documento.", METHOD_NAME);
              //Comprobamos en TrDocumentoPermitido si existe.
              TrDocumentoPermitidoDefProc[] trDocumentoPermitidoDefProcBBDD = trDocumentoPermitidoDefProcDao.
                  obtenerDocumentoPermitidoDefProc(null,new TpoPK(),cWhere,new ClausulaOrderBy());

              //Ya existe el tipo de documento con la misma validez.
              if(trDocumentoPermitidoDefProcBBDD!=null && trDocumentoPermitidoDefProcBBDD.length != 0){
                log.debug("Datos documento_permitido ya existe en BBDD,comprobamos que este asociado a la evolución.", METHOD_NAME);
                trDocumentoPermitidoDefProcBBDD = trDocumentoPermitidoDefProcDao.obtenerDocumentoPermitidoDefProc(null,idDefProcR,cWhere,new ClausulaOrderBy());
                if(trDocumentoPermitidoDefProcBBDD!=null && trDocumentoPermitidoDefProcBBDD.length != 0){
                  //Actualizar los datos.
                  if(update){
                    // On update, the stored ids are kept, so the modify call changes the existing
                    // row and its link.
                    trDocumentoPermitido.setREFDOCPER(trDocumentoPermitidoDefProcBBDD[0].getDOCPER().getREFDOCPER());
                    trDocumentoPermitidoDefProc.setREFDEFPROC(trDocumentoPermitidoDefProcBBDD[0].getREFDEFPROC());
                    trDocumentoPermitidoDefProc.setDOCPER(trDocumentoPermitido);
                    trDocumentoPermitidoDefProcDao.modificarDocumentoPermitidoDefProc(trDocumentoPermitidoDefProc);
                    log.debug("Datos documento actualizado en BBDD correctamente.", METHOD_NAME);
                  }
                  //No lo actualizo y recogemos los datos de documento tal cual estan en BBDD
                  else
                    trDocumentoPermitido = trDocumentoPermitidoDefProcBBDD[0].getDOCPER();
                }
                //Es necesario asociar el tipo de documento a la evolución.
                else{
                  // The document exists for another definition only, so just the link to this one
                  // is added.
                  trDocumentoPermitidoDefProcDao.insertarDocumentoPermitidoDefProc(trDocumentoPermitidoDefProc, new TpoPK(), new TpoPK());
                  log.debug("Datos documento insertado en BBDD correctamente.", METHOD_NAME);
                }
              }
              //No existe en BBDD, comprobamos si existe con validez contraria.
              else{
                trDocumentoPermitidoDefProcBBDD = trDocumentoPermitidoDefProcDao.obtenerDocumentoPermitidoDefProc(new TpoPK(), new TpoPK(), cWhereInv, cOrderInv);
                //Si ya existe actualizamos la validez.
                if(trDocumentoPermitidoDefProcBBDD!=null && trDocumentoPermitidoDefProcBBDD.length != 0){
                  // An opposite-validity document with no linked definition is modified in place.
                  // One that is already linked to a definition stops the load with error -20232.
                  if(trDocumentoPermitidoDefProcBBDD[0].getDOCPER().getREFDOCPER()!=null && trDocumentoPermitidoDefProcBBDD[0].getREFDEFPROC()==null){
                    log.debug("Datos documento ya existe en BBDD con el campo valido contrario..", METHOD_NAME);
                    //actualizamos valido para trDocumentoPermitido.
                    trDocumentoPermitidoDefProcDao.modificarDocumentoPermitidoDefProc(trDocumentoPermitidoDefProc);
                    log.debug("Datos documento actualizado en BBDD correctamente.", METHOD_NAME);
                  }
                  //relacion con tr_documentos_permitidos y un defproc con validez contraria.
                  else if(trDocumentoPermitidoDefProcBBDD[0].getDOCPER().getREFDOCPER()!=null && trDocumentoPermitidoDefProcBBDD[0].getREFDEFPROC() != null){
                    log.debug("Datos documento ya existe con validez contraria. No es posible insertar.", METHOD_NAME);
                    throw new TrException(-20232L,gestionError(-20232L));
                  }
                }
                //insertar datos en DocPermitido y DocPermitidoDefProc.
                else{
                  // No document exists with either validity, so both the document and its link are
                  // inserted.
                  trDocumentoPermitidoDefProcDao.insertarDocumentoPermitidoDefProc(trDocumentoPermitidoDefProc, new TpoPK(), new TpoPK());
                  log.debug("Datos documento insertado en BBDD correctamente.", METHOD_NAME);
                }
              }
              hashtableTareaFase.put("DATOS_DOCUMENTO", trDocumentoPermitido);
              log.debug("Ok.", METHOD_NAME);
            }
          }
          //PERMISOS_TRAMITACION
          log.debug("Antes de procesar los permisos de tramitación.", METHOD_NAME);
          // The child tags of TAREA_FASE are the processing permissions. They receive the block
          // pair for block tasks, or the document type for document tasks. tpoPkBloquePermitido
          // stays an empty key for document tasks.
          List tagsSubPermisosTramitacion = element.getChildren();
          this.processTagPermisosTramitacion(tagsSubPermisosTramitacion,tipo,trFase,
                                             trBloqueIni,trBloqueFin,trTipoDocumento,listIdXmlUserProfile,trUserProfileList,idDefProcR,tpoPkBloquePermitido);
          log.debug("Después de procesar los permisos de tramitación.", METHOD_NAME);
          //incluyo los datos procesados del hashtable en TareaFaseList para devolver todos los resultado de esta tag.
          trTaskPhaseList.add(hashtableTareaFase);
          log.debug("Ok.", METHOD_NAME);
        }else //tag incorrecta.
          logIncorrectTag("TAREA_FASE", element, METHOD_NAME);
      }
      else //la tag es incorrecta.
        logIncorrectTag("TAREA_FASE", object, METHOD_NAME);
    }//fin del bucle de tags
  }

  /**
   * Procesa las tag FASE_INI y FASE_FIN.
   * 
   * @param listTag  Lista con todos los hijos de la tag.
   * @param listIdXmlPhase  Array con los identificadores xml que tenga cada fase.
   * @param trPhaseList  Array con las fases recuperadas de BDDD.
   * @return Lista con las fases encontradas.
   * @throws TrException Con el error producido durante el proceso.
   */
  protected ArrayList processTagsFaseIni_FaseFin(List listTag, ArrayList listIdXmlPhase, ArrayList trPhaseList) throws TrException {

    final String METHOD_NAME ="processTagsFaseIni_FaseFin(List, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // A null or empty list only logs a warning. Both cases return an empty list.
    if (listTag== null || listTag.isEmpty())
      log.warn("No existe fase inicial, final definida en la transición del procedimiento.", METHOD_NAME);
    ArrayList listFase = new ArrayList();
    TrFase trFase=null;
    if (listTag == null)
      return listFase;
    ListIterator iterator = listTag.listIterator();
    while(iterator.hasNext()) {
      Object object = iterator.next();
      if(object instanceof Element) {
        Element element = (Element) object;
        logTag(element, METHOD_NAME);
        // Only FASE_ID children are read; every other node is logged as incorrect.
        if (element.getName().equalsIgnoreCase("FASE_ID")) {

          // Atributos de la tag
          List listAttr = element.getAttributes();
          ListIterator iterator2 = listAttr.listIterator();
          Attribute attribute;
          while(iterator2.hasNext()) {
            attribute = (Attribute) iterator2.next();
            logAttr(attribute, METHOD_NAME);
            if (attribute.getName().equalsIgnoreCase("id")) {
              log.debug("Se busca el identificador de fase.");
              // Each id attribute adds one entry, in tag order. Whatever searchInList returns is
              // added as it is, without the null check used in processTagTareaFase.
              trFase=(TrFase)this.searchInList(attribute,element,listIdXmlPhase,trPhaseList);
              listFase.add(trFase);
              log.debug("Ok.", METHOD_NAME);
            }
          }
        }//fin del IF FASE_ID...
        else //Error, la tag no es la esperada
          logIncorrectTag("FASE_ID", object, METHOD_NAME);
      }
      else //la tag es incorrecta.
       logIncorrectTag("FASE_ID", object, METHOD_NAME);
   }
   return listFase;
 }

    /**
     * Este metodo procesa los elementos hijo que pueden contener los tags
     * transicion.
     * 
     * @param listTag
     *                Lista de nodos de los campos hijos del nodo transición,
     *                PERMISOS_TRAMITACION, FASE_INI y FASES_FIN.
     * @param trTransicion
     *                Objeto TrTransicion con los datos de la transición para su
     *                inserción en BBDD.
     * @param listIdXmlPhase
     *                Lista de etiquetas de las fases.
     * @param trPhaseList
     *                Objeto TrFase que contiene el id de la fase leida del XML.
     * @param idDefProcR
     *                TpoPK, variable que contiene el id del procedimiento.
     * @param max_ocurrencias
     *                String, variable que contiene el número máximo de
     *                ocurrencias simultáneas del procedimiento.
     * @throws TrException
     *                 Excepción generada.
     */
    protected void processTagsTransicionChildren(List listTag, TrTransicion trTransicion,
            ArrayList listIdXmlPhase, ArrayList trPhaseList,
            ArrayList listIdXmlUserProfile, ArrayList trUserProfileList,
            TpoPK idDefProcR, String max_ocurrencias)
            throws TrException
    {
        // This method reads the FASE_INI, FASES_FIN and PERMISOS_TRAMITACION children of a
        // transition tag. It then inserts, updates or reuses the matching transition for procedure
        // idDefProcR. For a division ("D"), it also keeps one child transition per final phase and
        // invalidates stored children the XML no longer lists. The update field decides whether
        // existing matches are rewritten.
        final String METHOD_NAME = "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)";

        log
                .info("Into.",
                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

        // An empty list only logs a warning. Processing continues and the transition is stored
        // without phases or profiles.
        if (listTag == null || listTag.isEmpty()) { // Si no habia ningun hijo.
            log
                    .warn(
                            "No existe fase inicial, final, ni permiso de tramitación definido en la transición del procedimiento.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
        }

        // All DAOs share this class's connection, so every insert and update in this method goes
        // through the same conexion.
        TrTransicionDefProcedimientoDAO trTransicionDefProcedimientoDao = new TrTransicionDefProcedimientoDAO(
                conexion);
        TrTransicionDefProcedimiento trTransicionDefProcedimiento = new TrTransicionDefProcedimiento();
        TrTransicionDAO trTranDao = new TrTransicionDAO(conexion);
        ArrayList childrenOfTransaction = null;
        ListIterator iterator = listTag.listIterator();
        // Procesamos los nodos hijos de la transicion
        Element element;
        Object object;
        List listChildrenProfile = null;
        while (iterator.hasNext()) {
            object = iterator.next();
            // Nodes that are not elements, such as text or comments, are logged as errors and
            // skipped.
            if (object instanceof Element) {
                element = (Element) object;
                logSubTag("TRANSICION",
                        element,
                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                // Comprobamos la fase inicial.
                if (element.getName().equalsIgnoreCase("FASE_INI")) {
                    List listChildren = element.getChildren();
                    // Procesamos las fases iniciales de la transicion para
                    // obtener su codigo asignado.
                    log
                            .debug(
                                    "Se va ha procesar la fase inicial de transición.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    ArrayList arrayList = processTagsFaseIni_FaseFin(listChildren,
                            listIdXmlPhase,
                            trPhaseList);
                    // The guard avoids building the string when debug logging is off.
                    if (log.isDebugEnabled()) {
                        StringBuffer str = new StringBuffer("Lista de fases iniciales: ");
                        str.append(arrayList.toString());
                        log
                                .debug(
                                        str.toString(),
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    }
                    // Only the first initial phase is used. FASE_INI must yield at least one
                    // phase, or get(0) throws.
                    TrFase trFaseIni = (TrFase) arrayList.get(0);
                    // Asignamos la fase inicial a la transicion
                    trTransicion.setREFFASEINI(trFaseIni.getREFFASE());
                    log
                            .debug(
                                    "Fase inicial de transición procesada.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
                // Es una fase final
                else if (element.getName().equalsIgnoreCase("FASES_FIN")) {
                    List listChildren = element.getChildren();
                    // Procesamos las fases finales de la transicion para
                    // obtener su codigo asignado.
                    log
                            .debug(
                                    "Se van a procesar la fase final de transición.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    childrenOfTransaction = processTagsFaseIni_FaseFin(listChildren,
                            listIdXmlPhase,
                            trPhaseList);
                    if (log.isDebugEnabled()) {
                        StringBuffer str = new StringBuffer("Lista de fases finales: ");
                        str.append(childrenOfTransaction.toString());
                        log
                                .debug(
                                        str.toString(),
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    }
                    // Only the first final phase goes on the transition itself. The full list is
                    // kept for the division branch, where each phase becomes a child transition.
                    TrFase trFaseFin = (TrFase) childrenOfTransaction.get(0);
                    // Asignamos la primera fase final a la transicion
                    trTransicion.setREFFASEFIN(trFaseFin.getREFFASE());
                    log
                            .debug(
                                    "Fase final de transición procesada.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
                // Tenemos el tag 'PERMISOS_TRAMITACION'
                else if (element.getName().equalsIgnoreCase("PERMISOS_TRAMITACION")) {
                    // Profiles are only kept here. They can be stored only after the transition id
                    // is known, which happens after the insert or update below.
                    listChildrenProfile = element.getChildren();
                    log
                            .debug(
                                    "Almacenamos los perfiles de usuario para insertarlos a posteriori.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }// Si no es ninguna de las anteriores.
                else {
                    // Loggeamos el error
                    logIncorrectTag("TRANSICION",
                            element,
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
            } else {
                if (log.isErrorEnabled()) {// Escribimos en el logger el error producido.
                    StringBuffer str = new StringBuffer(
                            "Se esperaba una etiqueta de transición de fase inicial: ");
                    str.append("<").append("FASE_INI");
                    str.append("> ó fase final: ");
                    str.append("<·").append("FASES_FIN");
                    str.append("> y se encontro : ");
                    str.append(object);
                    log
                            .error(
                                    str.toString(),
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
            }
        }

        // Condicion de la transicion.
        ClausulaWhere cWhereGlobal = new ClausulaWhere();
        // Condicion para invalidar.
        ClausulaWhere cWhereInv = new ClausulaWhere();
        if (trTransicion != null && trTransicion.getETIQUETA() != null) {
            cWhereGlobal.addExpresion(TrTransicion.CAMPO_ETIQUETA,
                    OperadorWhere.OP_IGUAL,
                    trTransicion.getETIQUETA());
        }
        // The inverse condition matches the same label, initial phase and type, but with the
        // opposite validity. It finds a record stored earlier with the flag flipped, so that
        // record can be reused instead of duplicated.
        cWhereInv.addExpresion(TrTransicion.CAMPO_ETIQUETA,
                OperadorWhere.OP_IGUAL,
                trTransicion.getETIQUETA());

        if (trTransicion != null && trTransicion.getFASEINI() != null) {
            cWhereGlobal.addExpresion(TrTransicion.CAMPO_REFFASEINI,
                    OperadorWhere.OP_IGUAL,
                    trTransicion.getFASEINI().getREFFASE().getPkVal()
                            .toString());
            cWhereInv.addExpresion(TrTransicion.CAMPO_REFFASEINI,
                    OperadorWhere.OP_IGUAL,
                    trTransicion.getFASEINI().getREFFASE().getPkVal()
                            .toString());
        }

        // Invierto la validez para la condicion de invalidar.
        if (trTransicion.getVALIDA().equals("S"))
            cWhereInv.addExpresion(TrTransicion.CAMPO_VALIDA,
                    OperadorWhere.OP_IGUAL,
                    "N");
        else
            cWhereInv.addExpresion(TrTransicion.CAMPO_VALIDA,
                    OperadorWhere.OP_IGUAL,
                    "S");

        // Condicion valida.
        cWhereGlobal.addExpresion(TrTransicion.CAMPO_VALIDA,
                OperadorWhere.OP_IGUAL,
                trTransicion.getVALIDA());

        // Type is part of both lookups, so a division and a normal transition with the same label
        // are kept apart.
        cWhereGlobal.addExpresion(TrTransicion.CAMPO_TIPO,
                OperadorWhere.OP_IGUAL,
                trTransicion.getTIPO());
        cWhereInv.addExpresion(TrTransicion.CAMPO_TIPO,
                OperadorWhere.OP_IGUAL,
                trTransicion.getTIPO());

        if (log.isDebugEnabled()) {
            StringBuffer buffer = new StringBuffer("Tipo de transición : ");
            buffer.append(trTransicion.getTIPO());
            log
                    .debug(
                            buffer.toString(),
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
        }

        // Si no tiene transicion padre se trata como una nula
        if (trTransicion != null && trTransicion.getREFTRANSPADRE() == null) {
            // A missing parent is stored as an empty key instead of null.
            trTransicion.setREFTRANSPADRE(new TpoPK());
        }
        // Si no tiene tipo_acto se trata como una nula
        if (trTransicion != null && trTransicion.getTIPOACTO() == null) {
            // Likewise, an empty key stands in for a missing act type.
            trTransicion.setREFTIPOACTO(new TpoPK());
        }

        logObject(trTransicion,
                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

        // Preparamos el objeto que contiene la transicion a insertar en la
        // tabla.
        trTransicionDefProcedimiento.setREFDEFPROC(idDefProcR);
        trTransicionDefProcedimiento.setTRANSICION(trTransicion);
        trTransicionDefProcedimiento.setREFTRANPROV(new TpoPK());
        // A null, empty or all-blank value leaves NUMMAX unset. A non-numeric value makes new
        // Integer throw NumberFormatException.
        if (max_ocurrencias != null && !max_ocurrencias.trim().equals("")) {
            trTransicionDefProcedimiento.setNUMMAX(new Integer(max_ocurrencias));
        }

        // Es de tipo division
        if (trTransicion.getTIPO().equalsIgnoreCase("D")) {

            log
                    .debug(
                            "Transiciones de tipo división.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            TpoPK tranXtran = new TpoPK();
            // A division transition is looked up without a final phase. cWhereGlobal holds only
            // label, initial phase, validity and type, since the parent has no final phase of its
            // own.
            TrTransicionDefProcedimiento[] trTransicionDefProcedimientoBBDD = trTransicionDefProcedimientoDao
                    .obtenerTransicionDefProcedimiento(null,
                            idDefProcR,
                            cWhereGlobal,
                            new ClausulaOrderBy());
            //La transicion de division padre , no tiene fase fin:
            trTransicion.setREFFASEFIN(new TpoPK());
            // Si existe
            if (trTransicionDefProcedimientoBBDD != null
                    && trTransicionDefProcedimientoBBDD.length != 0) {

                // tranXtran becomes the stored parent's id even when update is false. The children
                // are then attached to the existing record without rewriting it.
                tranXtran = trTransicionDefProcedimientoBBDD[0].getTRANSICION()
                        .getREFTRANSICION();

                log
                        .debug(
                                "Transición de tipo división existe en BBDD.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                // Si update
                if (update) {

                    // The definition and transition ids are copied from the stored row so the
                    // modification targets that row instead of creating a new one.
                    trTransicionDefProcedimiento
                            .setREFDEFPROC(trTransicionDefProcedimientoBBDD[0]
                                    .getREFDEFPROC());
                    trTransicion
                            .setREFTRANSICION(trTransicionDefProcedimientoBBDD[0]
                                    .getTRANSICION().getREFTRANSICION());
                    trTransicionDefProcedimientoDao
                            .modificarTransicionDefProcedimiento(trTransicionDefProcedimiento);
                } // EndIf(update)
            } // Si no existe
            else {
                // Invierto el valor de la validez.
                TpoPK idTranInv = new TpoPK();
                TpoPK idTipEvoInv = new TpoPK();
                // Both keys go in empty and are read after the call. The reuse branch below runs
                // only when idTranInv has a value and idTipEvoInv has none. Every other outcome
                // falls to a fresh insert.
                trTransicionDefProcedimientoDao
                        .existeTransicionDefProcedimientoInv(idTranInv,
                                idTipEvoInv,
                                cWhereInv);
                // Si existe una inversa
                if (idTranInv.getPkVal() != null
                        && (idTranInv.getPkVal() == null || idTipEvoInv
                                .getPkVal() == null)) {
                    // Si la transicion inversa es refleja. a su inversa
                    if (idTranInv.getPkVal() != null && idTipEvoInv.getPkVal() == null) {
                        // Invierto el estado de validez
                        trTransicion.setVALIDA((trTransicion.getVALIDA()
                                .equals("S")) ? "N" : "S");
                        // Identificador de transicion
                        trTransicion.setREFTRANSICION(idTranInv);
                        // The validity flag is flipped before this insert and flipped back before
                        // modificarTransicion below. So the insert reuses the inverse id with the
                        // opposite flag, and the transition row is then rewritten with the flag
                        // the XML asked for. Example: the XML says "S", the insert carries "N",
                        // and the row ends as "S".
                        trTransicionDefProcedimientoDao
                                .insertarTransicionDefProcedimiento(trTransicionDefProcedimiento,
                                        idTranInv,
                                        new TpoPK());
                        // Invierto otra vez

                        trTransicion.setVALIDA((trTransicion.getVALIDA()
                                .equals("S")) ? "N" : "S");
                        trTranDao.modificarTransicion(trTransicion);
                        log
                                .debug(
                                        "Transicción actualizada correctamente en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                        // Inside this branch idTranInv always has a value, so the first arm is the
                        // one taken and the children hang from the inverse transition's id.
                        if (idTranInv.getPkVal() != null) {
                            tranXtran = idTranInv;
                        } else {
                            tranXtran = trTransicion.getREFTRANSICION();
                        }
                    }
                }// Si no existe ninguna inversa
                else {
                    log
                            .debug(
                                    "Transición de tipo división no existe en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                    TpoPK idTransicion = new TpoPK();
                    trTransicionDefProcedimientoDao
                            .insertarTransicionDefProcedimiento(trTransicionDefProcedimiento,
                                    idTransicion,
                                    new TpoPK());

                    log
                            .debug(
                                    "Transición de tipo división insertada correctamente en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                    // In this branch idTranInv has no value, so tranXtran takes the transition's
                    // own reference as the parent id for the children.
                    if (idTranInv.getPkVal() != null) {
                        tranXtran = idTranInv;
                    } else {
                        tranXtran = trTransicion.getREFTRANSICION();
                    }
                } // Final else cuando no existe el registro en BBDD
            } // Final else

            // Insertamos los perfiles de Usuario
            if (listChildrenProfile != null && listChildrenProfile.size() > 0) {
                log
                        .debug(
                                "Se van a procesar los permisos de transición de tipo DIVISION.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                processTagPerfilTransicion(listChildrenProfile,
                        trTransicion.getREFTRANSICION(),
                        listIdXmlUserProfile,
                        trUserProfileList,
                        idDefProcR);
                log
                        .debug(
                                "Permiso de transición de tipo DIVISION procesado correctamente.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            }

            //Tratamos de Transiciones hijos de division
            //Hijos de tipo normal
            log
                    .debug(
                            "Se comienza el procesamiento de las transiciones hijas.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            // Each child starts as a clone of the parent, retyped to "N" and pointed at tranXtran
            // as its parent. The same instance is reused on every pass; only its phases, validity
            // and id change.
            TrTransicion trTransicionChild = (TrTransicion) trTransicion.clone();
            trTransicionChild.setETIQUETA(trTransicion.getETIQUETA());
            trTransicionChild.setDESCRIPCION(trTransicion.getDESCRIPCION());
            trTransicionChild.setREFTRANSPADRE(tranXtran);
            trTransicionChild.setTIPO("N");
            ArrayList validateListChildren = new ArrayList();

            // A division transition needs a FASES_FIN tag. Without one, childrenOfTransaction is
            // still null here. There is one child per final phase: three phases give three lookups
            // or inserts.
            for (int i = 0; i < childrenOfTransaction.size(); i++) {
                // Children have no initial phase, only the final phase at position i.
                trTransicionChild.setREFFASEINI(new TpoPK());
                trTransicionChild.setREFFASEFIN(((TrFase) childrenOfTransaction.get(i)).getREFFASE());
                // Condicion de la transicion.
                ClausulaWhere cWhere = new ClausulaWhere();
                cWhere.addExpresion(TrTransicion.CAMPO_REFFASEFIN,
                        OperadorWhere.OP_IGUAL,
                        trTransicionChild.getFASEFIN().getREFFASE().getPkVal()
                                .toString());
                // A child is identified by its final phase, its parent id, its validity and type
                // "N". This lets a rerun find the children it created before.
                cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN,
                        OperadorWhere.OP_IGUAL,
                        trTransicionChild.getREFTRANSPADRE().getPkVal().toString());

                // Insertamos la condicion de validez.
                cWhere.addExpresion(TrTransicion.CAMPO_VALIDA,
                        OperadorWhere.OP_IGUAL,
                        trTransicionChild.getVALIDA());
                cWhere.addExpresion(TrTransicion.CAMPO_TIPO,
                        OperadorWhere.OP_IGUAL,
                        "N");
                log
                        .debug(
                                "Antes de comprobar si existen en BBDD las transiciones hijas.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                TrTransicionDefProcedimiento[] hijasTransicionDefProcedimientoInDDBB = trTransicionDefProcedimientoDao
                        .obtenerTransicionDefProcedimiento(null,
                                idDefProcR,
                                cWhere,
                                new ClausulaOrderBy());

                log
                        .debug(
                                "Despues de comprobar si existen en BBDD las transiciones hijas.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                TrTransicionDefProcedimiento hijasTrTransicionDefProcedimiento = new TrTransicionDefProcedimiento();
                hijasTrTransicionDefProcedimiento
                        .setTRANSICION(trTransicionChild);
                hijasTrTransicionDefProcedimiento.setREFDEFPROC(idDefProcR);
                hijasTrTransicionDefProcedimiento.setREFTRANPROV(new TpoPK());
                TpoPK validateChildren = new TpoPK();

                if (hijasTransicionDefProcedimientoInDDBB != null
                        && hijasTransicionDefProcedimientoInDDBB.length != 0) {
                    log
                            .debug(
                                    "No se inserto la transición hija porque ya existia en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    validateChildren = hijasTransicionDefProcedimientoInDDBB[0]
                            .getTRANSICION().getREFTRANSICION();
                } else {
                    // Invierto el valor de la validez.
                    TpoPK idTranInv = new TpoPK();
                    TpoPK idTipEvoInv = new TpoPK();
                    // The validity term is replaced with its opposite so the lookup finds a child
                    // stored with the inverted flag.
                    cWhere.eliminaCampo(TrTransicion.CAMPO_VALIDA);

                    // Insertamos la condicion de validez.
                    cWhere
                            .addExpresion(
                                    TrTransicion.CAMPO_VALIDA,
                                    OperadorWhere.OP_IGUAL,
                                    (trTransicionChild.getVALIDA().equals("S")) ? "N"
                                            : "S");
                    trTransicionDefProcedimientoDao
                            .existeTransicionDefProcedimientoInv(idTranInv,
                                    idTipEvoInv,
                                    cWhere);

                    // Si existe una inversa
                    if (idTranInv.getPkVal() != null && idTipEvoInv.getPkVal() != null) {
                        hijasTrTransicionDefProcedimiento.getTRANSICION()
                                .setREFTRANSICION(new TpoPK(idTranInv
                                        .getPkVal()));
                        // The flag is flipped from the parent's value for the insert. Line 489
                        // then restores it to the parent's value before the transition row is
                        // rewritten.
                        hijasTrTransicionDefProcedimiento.getTRANSICION()
                                .setVALIDA((trTransicion.getVALIDA().equals("S") ? "N"
                                        : "S"));
                        trTransicionDefProcedimientoDao
                                .insertarTransicionDefProcedimiento(hijasTrTransicionDefProcedimiento,
                                        idTranInv,
                                        new TpoPK());
                        // Invierto otra vez
                        trTransicionChild.setVALIDA(trTransicion.getVALIDA());
                        trTranDao.modificarTransicion(trTransicionChild);
                        validateChildren = trTransicionChild.getREFTRANSICION();
                        log
                                .debug(
                                        "Transicción actualizada correctamente en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    } else {// Sino existe una inversa
                        log
                                .debug(
                                        "La transición hija no existe en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                        // validateChildren goes in as an empty key. After the insert it becomes
                        // the child's id and is recorded as kept in this run.
                        trTransicionDefProcedimientoDao
                                .insertarTransicionDefProcedimiento(hijasTrTransicionDefProcedimiento,
                                        validateChildren,
                                        new TpoPK());

                        log
                                .debug(
                                        "La transición hija se inserto correctamente en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                    } // final else cuando no existe la transicion
                } // Final else
                // The child's id must be set before its profiles are processed, because
                // processTagPerfilTransicion receives it.
                trTransicionChild.setREFTRANSICION(validateChildren);

                // Insertamos los perfiles de usuario
                if (listChildrenProfile != null && listChildrenProfile.size() > 0) {
                    log
                            .debug(
                                    "Se van a procesar los permisos de las transiciones hijas de DIVISION.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    // The parent's profiles are processed again on every pass, besides the
                    // child's. With three final phases, the parent gets four calls in all,
                    // counting the one made before the loop.
                    processTagPerfilTransicion(listChildrenProfile,
                            trTransicion.getREFTRANSICION(),
                            listIdXmlUserProfile,
                            trUserProfileList,
                            idDefProcR);
                    processTagPerfilTransicion(listChildrenProfile,
                            trTransicionChild.getREFTRANSICION(),
                            listIdXmlUserProfile,
                            trUserProfileList,
                            idDefProcR);
                    log
                            .debug(
                                    "Permiso de las transiciónes hijas de DIVISION procesado correctamente.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
                // This collects the ids of every child handled in this run. The invalidation pass
                // below keeps only these.
                validateListChildren.add(validateChildren);
            }// Fin del for

            // Invalidar las transiciones que no se han tratado.
            // Condicion para la transicion de invalidar.

            log
                    .debug(
                            "Antes de invalidar las transicions hijas no tratadas en el XML.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            // Selects every currently valid child of this division parent, whether or not the XML
            // mentions it.
            ClausulaWhere cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrTransicion.CAMPO_VALIDA,
                    OperadorWhere.OP_IGUAL,
                    "S");
            cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN,
                    OperadorWhere.OP_IGUAL,
                    tranXtran.toString());
            TrTransicionDefProcedimiento[] allChildrenTransactionDefProcedimientoInDDBB = trTransicionDefProcedimientoDao
                    .obtenerTransicionDefProcedimiento(null,
                            idDefProcR,
                            cWhere,
                            new ClausulaOrderBy());

            log
                    .debug(
                            new StringBuffer("Nº de transiciones hijas encontradas en BBDD: ").append(
                                    allChildrenTransactionDefProcedimientoInDDBB.length)
                                    .toString(),
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            log
                    .debug(
                            new StringBuffer("Nº de transiciones hijas tratadas en el XML: ").append(
                                    validateListChildren).toString(),
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            for (int i = 0; i < allChildrenTransactionDefProcedimientoInDDBB.length; i++) {
                TrTransicion trTransicionChildrenBBDD = allChildrenTransactionDefProcedimientoInDDBB[i]
                        .getTRANSICION();

                log
                        .debug(
                                new StringBuffer("Transición : ").append(
                                        trTransicionChildrenBBDD.getREFTRANSICION())
                                        .toString(),
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                // Any valid child stored under this parent that was not produced from the XML in
                // this run is set to "N". Example: the database holds valid children A, B and C,
                // the XML yields A and C, so B is invalidated. indexOf compares with equals, so
                // the match depends on how TpoPK compares.
                if (validateListChildren.indexOf(trTransicionChildrenBBDD.getREFTRANSICION()) == -1) {
                    trTransicionChildrenBBDD.setVALIDA("N");
                    log
                            .debug(
                                    "Antes de invalidar la transición.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    logObject(trTransicionChildrenBBDD,
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                    // This reuses the parent's holder and swaps in the stored child. Its
                    // REFDEFPROC stays as set earlier in this method.
                    trTransicionDefProcedimiento
                            .setTRANSICION(trTransicionChildrenBBDD);
                    trTransicionDefProcedimientoDao
                            .modificarTransicionDefProcedimiento(trTransicionDefProcedimiento);

                    log
                            .debug(
                                    "Se invalido correctamente la transicion.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                }
            }

        }
        // NO es Division
        else {

            log
                    .debug(
                            "Transiciones de tipo NO división.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            // Fase fin
            if (trTransicion.getFASEFIN() != null
                    && trTransicion.getFASEFIN().getREFFASE() != null) {
                // Only non-division transitions are matched on the final phase as well, and in
                // both the direct and the inverse lookup.
                cWhereGlobal.addExpresion(TrTransicion.CAMPO_REFFASEFIN,
                        OperadorWhere.OP_IGUAL,
                        trTransicion.getFASEFIN().getREFFASE().getPkVal()
                                .toString());
                cWhereInv.addExpresion(TrTransicion.CAMPO_REFFASEFIN,
                        OperadorWhere.OP_IGUAL,
                        trTransicion.getFASEFIN().getREFFASE().getPkVal()
                                .toString());
            }
            log
                    .debug(
                            "Antes de buscar la transicción en BBDD.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            TrTransicionDefProcedimiento[] trTransicionDefProcedimientoBBDD = trTransicionDefProcedimientoDao
                    .obtenerTransicionDefProcedimiento(null,
                            idDefProcR,
                            cWhereGlobal,
                            new ClausulaOrderBy());

            log
                    .debug(
                            "Después de buscar la transcicción en BBDD.",
                            "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

            // Si existe
            if (trTransicionDefProcedimientoBBDD != null
                    && trTransicionDefProcedimientoBBDD.length != 0) {

                log
                        .debug(
                                "Transicción existe en BBDD.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                // Si update
                if (update) {
                    // Same as the division case: the stored ids are taken so the row is modified
                    // in place. Without update, an existing match is left untouched.
                    trTransicionDefProcedimiento
                            .setREFDEFPROC(trTransicionDefProcedimientoBBDD[0]
                                    .getREFDEFPROC());
                    trTransicion
                            .setREFTRANSICION(trTransicionDefProcedimientoBBDD[0]
                                    .getTRANSICION().getREFTRANSICION());
                    trTransicionDefProcedimientoDao
                            .modificarTransicionDefProcedimiento(trTransicionDefProcedimiento);
                    log
                            .debug(
                                    "Transicción actualizada correctamente en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                } // EndIf(update)
            } // Si no existe
            else {

                log
                        .debug(
                                "Transicción no existe en BBDD..",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");

                // Invierto el valor de la validez.
                TpoPK idTranInv = new TpoPK();
                TpoPK idTipEvoInv = new TpoPK();
                trTransicionDefProcedimientoDao
                        .existeTransicionDefProcedimientoInv(idTranInv,
                                idTipEvoInv,
                                cWhereInv);
                // Si existe una inversa
                if (idTranInv.getPkVal() != null
                        && (idTranInv.getPkVal() == null || idTipEvoInv
                                .getPkVal() == null)) {
                    // Si la transicion inversa es refleja. a su inversa
                    if (idTranInv.getPkVal() != null && idTipEvoInv.getPkVal() == null) {
                        // Invierto el estado de validez
                        trTransicion.setVALIDA((trTransicion.getVALIDA()
                                .equals("S")) ? "N" : "S");
                        // Identificador de transicion
                        trTransicion.setREFTRANSICION(idTranInv);
                        // The same flip, insert, flip back and modify sequence as in the division
                        // branch. The transition keeps the inverse id as its own.
                        trTransicionDefProcedimientoDao
                                .insertarTransicionDefProcedimiento(trTransicionDefProcedimiento,
                                        idTranInv,
                                        new TpoPK());
                        // Invierto otra vez
                        trTransicion.setVALIDA((trTransicion.getVALIDA()
                                .equals("S")) ? "N" : "S");
                        trTranDao.modificarTransicion(trTransicion);
                        log
                                .debug(
                                        "Transicción actualizada correctamente en BBDD.",
                                        "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                    }
                }// Si no existe ninguna inversa
                else {
                    // Creamos un id de transicion para el nuevoregistro a
                    // insertar en la tablas.
                    TpoPK idTransicion = new TpoPK();
                    // Se inserta la transicion en la tabla
                    trTransicionDefProcedimientoDao
                            .insertarTransicionDefProcedimiento(trTransicionDefProcedimiento,
                                    idTransicion,
                                    new TpoPK());

                    // The key filled by the insert becomes the transition's id, so the profiles
                    // below are attached to the new row.
                    trTransicion.setREFTRANSICION(idTransicion);
                    log
                            .debug(
                                    "Transicción insertada correctametne en BBDD.",
                                    "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                }
            } // Final else
            // Insertamos los perfiles de usuario
            if (listChildrenProfile != null && listChildrenProfile.size() > 0) {
                log
                        .debug(
                                "Se van a procesar los permisos de transición de tipo NO DIVISION.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
                // This uses whatever reference the transition holds at this point: the stored id
                // on update, the inverse id, or the newly inserted id.
                processTagPerfilTransicion(listChildrenProfile,
                        trTransicion.getREFTRANSICION(),
                        listIdXmlUserProfile,
                        trUserProfileList,
                        idDefProcR);
                log
                        .debug(
                                "Permiso de transición de tipo NO DIVISION procesado correctamente.",
                                "processTagsTransicionChildren(List, TrTransicion, ArrayList, ArrayList, TpoPK, String)");
            }
        } // Endif 'tipo' es igual a 'division'
    }

  /**
   * Método que processa las etiquetas <TRANSICION> de un XML cargado previamente en JDOM
   * y almacena la información necesaria en una estructura determinada a partir de los parámetros
   * de entrada.
   *
   * @param list Lista de etiquetas procesadas por JDOM de tipo <TRANSICIONES>.
   *
   * @param listIdXmlTransitions Lista de el id de la transición y su correspondiente llave primaria.
   *
   * @param listIdXmlTiposActo Lista de el id de tipo de acto y su correspondiente llave primaria.
   *
   * @param trTiposActoList Lista de tipo de actos de transición.
   *
   * @param trTransitionsList Lista de transiciones válidos para dar de alta en la definición.
   *
   * @param listIdXmlPhase Lista de el id de fase y su correspondiente llave primaria.
   *
   * @param trPhaseList Lista de fases válidas.
   *
   * @param listIdXmlUserProfile Lista de el id de perfil de usuario y su correspondiente llave primaria.
   *
   * @param trUserProfileList Lista de perfiles de usuario válidos.
   *
   * @param idDefProcR Identificador del procedimiento.
   *
   * @throws TrException Excepción de Ralreria en caso de error.
   */
  protected void processTagTransicion(List list, ArrayList listIdXmlTransitions, ArrayList listIdXmlTiposActo, ArrayList trTiposActoList, ArrayList trTransitionsList, ArrayList listIdXmlPhase, ArrayList trPhaseList, ArrayList listIdXmlUserProfile, ArrayList trUserProfileList, TpoPK idDefProcR) throws TrException {

    final String METHOD_NAME = "processTagTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
    log.info("Into.", METHOD_NAME);

    // A null or empty tag list returns at once and leaves every output list untouched.
    if ((list == null) || (list.isEmpty())) {
      log.warn("No existen transiciones definidas en el procedimiento.", METHOD_NAME);
      return;
    }
    ListIterator iter = list.listIterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if (obj instanceof Element) {
        Element elemTransicion = (Element)obj;
        String max_ocurrencias = null;
        
        TrTransicion trTransicion = new TrTransicion();

        logSubTag("TRANSICIONES", elemTransicion, METHOD_NAME);

        if (elemTransicion.getName().equalsIgnoreCase("TRANSICION")) {

          List listaAttrTransicion = elemTransicion.getAttributes();
          ListIterator iterAttrTransicion = listaAttrTransicion.listIterator();
          while (iterAttrTransicion.hasNext()) {

            Attribute attrTransicion = (Attribute)iterAttrTransicion.next();

            logAttr(attrTransicion, METHOD_NAME);

            if (attrTransicion.getName().equalsIgnoreCase("id")) {
              // The id must be numeric, or BigDecimal throws NumberFormatException. Ids are added
              // only when the attribute is present, while trTransitionsList always gets one entry
              // per TRANSICION. So the two lists stay index-aligned only if every TRANSICION
              // carries exactly one id.
              TpoPK pkTransicion = new TpoPK(new BigDecimal(attrTransicion.getValue()));
              listIdXmlTransitions.add(pkTransicion);
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("etiqueta")) {
              trTransicion.setETIQUETA(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("descripcion")) {
              trTransicion.setDESCRIPCION(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("tipo")) {
              trTransicion.setTIPO(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("actoadm_id")) {
              log.debug("Antes de buscar el tipo de acto administrativo en la lista de procesados.", METHOD_NAME);
              // Tipos de acto must already be processed into listIdXmlTiposActo and
              // trTiposActoList. An actoadm_id that is not found there aborts the whole load with
              // a TrException.
              TrTipoActo tipoActo = (TrTipoActo) searchInList(attrTransicion, elemTransicion, listIdXmlTiposActo, trTiposActoList);
              if (tipoActo == null) {
                throw new TrException("El ID del tipos de acto administrativo indicado, no se ha encontrado en la lista de tipos de actos administrativos del XML.");
              }
              log.debug("Después de buscar el tipo de acto administrativo en la lista de procesados.", METHOD_NAME);

              trTransicion.setREFTIPOACTO(tipoActo.getREFTIPOACTO());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("desc_fecha")) {
              trTransicion.setDESCFECHA(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("orden")) {
              // orden must parse as an integer, or a NumberFormatException ends the load.
              trTransicion.setORDEN(new Integer(attrTransicion.getValue()));
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("valida")) {
              trTransicion.setVALIDA(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("informar")) {
              trTransicion.setINFORMAR(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("etiq_larga")) {
              trTransicion.setETIQLARGA(attrTransicion.getValue());
              log.debug("Ok.", METHOD_NAME);
            } else if (attrTransicion.getName().equalsIgnoreCase("max_ocurrencias")) {
              // max_ocurrencias is not stored on the transition. It is kept as raw text and passed
              // to the child-tag processing below, and stays null when the attribute is absent.
              max_ocurrencias = attrTransicion.getValue();
              log.debug("Ok.", METHOD_NAME);
            }
          }// while
                    
	      // A missing descripcion defaults to "-", so no transition leaves here with a null
	      // description.
	      if(trTransicion!=null && trTransicion.getDESCRIPCION()==null)
	    	 trTransicion.setDESCRIPCION("-");
          if (trTransicion!=null && trTransicion.getTIPO()!=null)
          {
        	 if (trTransicion.getTIPO().equalsIgnoreCase("I") || trTransicion.getTIPO().equalsIgnoreCase("F"))
        		 trTransicion.setTIPO("N");
          }

          List listaElementosHijosTransicion = elemTransicion.getChildren();

          log.debug("Se procesarán sus etiquetas hijas.", METHOD_NAME);
          // Children are processed before the transition is added to trTransitionsList. If they
          // throw, this transition is never added.
          processTagsTransicionChildren(listaElementosHijosTransicion, trTransicion, listIdXmlPhase, trPhaseList, listIdXmlUserProfile, trUserProfileList, idDefProcR, max_ocurrencias);
          trTransitionsList.add(trTransicion);
          log.debug("Etiquetas hijas procesadas correctamente.", METHOD_NAME);

        } else {
          // Elements other than TRANSICION are only logged and skipped. They do not stop the load.
          logIncorrectTag("FASE_ID", elemTransicion, METHOD_NAME);
        }

      } else {
        logIncorrectTag("FASE_ID", obj, METHOD_NAME);
      }

    }// while
  }

  /**
   * Este método permite borrar la información gráfica de un procedimiento.
   *
   * @param idDefProcedimiento Identificador del procedimiento.
   *
   * @throws TrException Excepción de Ralreria.
   */
  protected void borrarProcedimientoGr(TpoPK idDefProcedimiento) throws TrException {

    final String METHOD_NAME = "borrarProcedimientoGr(TpoPK)";
    log.info("Into.", METHOD_NAME);

    TrDefProcedimientoGrDAO daoDefProcGr = new TrDefProcedimientoGrDAO(conexion);
    ClausulaWhere where;
    TrDefProcedimientoGr[] listaDefProcGrBBDD;

    //Prmero comprobar si existe información a eliminar
    log.debug("Antes de comprobar si existe información gráfica del procedimiento", METHOD_NAME);
    where = new ClausulaWhere();
    where.addExpresion(TrDefProcedimientoGr.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDefProcedimiento.toString());

    // One graphic definition per row found for the procedure. When none is found, the loop below
    // does nothing.
    listaDefProcGrBBDD = daoDefProcGr.obtenerDefProcedimientoGr(null, where, new ClausulaOrderBy());
    log.debug("Después de comprobar si existe información gráfica del procedimiento", METHOD_NAME);

    //Si hay información gráfica del procedimiento, se borra
    for (int i = 0; ((listaDefProcGrBBDD != null) && (i < listaDefProcGrBBDD.length)); i++) {

      log.debug("Existe información gráfica y procedemos a borrarla.", METHOD_NAME);
      //Primero los nodos, segundo las transiciones, tercero los extremos de transición, cuarto las metafases, quinto el procedimiento

      //Nodos de transición grafica
      log.debug("Antes de eliminar el gráfico de nodo de transición.", METHOD_NAME);
      // Deletion follows the order listed above: nodes, graphic transitions, extremes, metaphases,
      // and the procedure graphic last. Each of the first four calls is keyed by the graphic
      // definition id.
      biblioteca.eliminarNodoTransicionGr(listaDefProcGrBBDD[i].getREFDEFPROCGR());

      //Transicion
      log.debug("Antes de eliminar el gráfico de transición.", METHOD_NAME);
      biblioteca.eliminarTransicionGr(listaDefProcGrBBDD[i].getREFDEFPROCGR());

      //Extremos de transicion del procedimiento
      log.debug("Antes de eliminar el extremo gráfico de transición del procedimiento.", METHOD_NAME);
      biblioteca.eliminarExtremoTransicionGr(listaDefProcGrBBDD[i].getREFDEFPROCGR());

      //Metafases del procedimiento
      log.debug("Antes de eliminar el gráfico de metafase del procedimiento.", METHOD_NAME);
      biblioteca.eliminarMetafaseGr(listaDefProcGrBBDD[i].getREFDEFPROCGR());

      //Procedimiento
      log.debug("Antes de eliminar el gráfico de procedimiento.", METHOD_NAME);
      // This delete is keyed by the procedure id rather than the graphic definition id, and it
      // runs once per row found.
      biblioteca.eliminarDefProcedimientoGr(idDefProcedimiento);
    }

    log.debug("Ok.", METHOD_NAME);
  }

  /**
   * Método que elimina, junto con su representación gráfica, las fases del conjunto que no tienen
   * transiciones, expedientes, documentos, bloques ni relaciones asociados, y después comprueba
   * las metafases de las que se ha borrado alguna fase.
   *
   * @param idDefProcedimiento PK del procedimiento padre de la fase.
   *
   * @param cjtoFases Conjunto de fases a eliminar.
   *
   * @throws TrException Excepción de Ralreria en caso de error.
   */
  protected void deleteFases(TpoPK idDefProcedimiento, Set cjtoFases) throws TrException {

    final String METHOD_NAME = "deleteFases(TpoPk, Set)";
    log.info("Into.", METHOD_NAME);

    log.debug(String.valueOf(cjtoFases), METHOD_NAME);

    // Holds the metafase keys of the phases actually deleted. Repeated keys collapse, so each
    // metafase is checked once.
    Set cjtoMetafases = new HashSet();
    
    TrTransicionDAO trTransicionDAO = new TrTransicionDAO(this.conexion);
    TrDocumentoPermitidoDAO trDocPerDAO = new TrDocumentoPermitidoDAO(this.conexion);
    TrBloquePermitidoDAO trBloPerDAO = new TrBloquePermitidoDAO(this.conexion);
      
    TrTransicionGrDAO trTransicionGrDAO = new TrTransicionGrDAO(this.conexion);
    TrNodoTransicionGrDAO trNodoTransicionGrDAO = new TrNodoTransicionGrDAO(this.conexion);
    
    // With a null or empty set nothing is deleted, but deleteMetafases is still called below with
    // an empty set.
    if ((cjtoFases != null) && (!cjtoFases.isEmpty())) {
      TpoPK idFase;
      Iterator iter = cjtoFases.iterator();
      
      TrFaseDAO trFaseDAO = new TrFaseDAO(this.conexion);
      
      while (iter.hasNext()) {
        // Set elements must be BigDecimal, or the cast throws ClassCastException.
        idFase = new TpoPK((BigDecimal)iter.next());
           
        logObject(idFase, METHOD_NAME);
           
        // OR matches any transition that starts or ends in this phase. Either one keeps the phase.
        ClausulaWhere whereCriterios = new ClausulaWhere(OperadorLogico.OR);
        whereCriterios.addExpresion(TrTransicion.CAMPO_REFFASEINI,
                                    OperadorWhere.OP_IGUAL,
                                    idFase.toString());
        whereCriterios.addExpresion(TrTransicion.CAMPO_REFFASEFIN,
                                    OperadorWhere.OP_IGUAL,
                                    idFase.toString());
               
        TrTransicion[] trTransicionBBDD = trTransicionDAO.obtenerTransicion(null,
                                                                            whereCriterios,
                                                                            new ClausulaOrderBy());
               
        boolean error = false;
               
        //Primro vamos a  comprobar que la fase no tiene transciones
        if ((trTransicionBBDD == null) || (trTransicionBBDD.length == 0)) {
          log.debug("LA FASE NO ESTA ASIGNADA A NINGUNA TRANSICION.", METHOD_NAME);
        } else {
          // Each failed check skips the phase with continue and raises no error. A phase still in
          // use is silently kept.
          continue;
        }
               
        //Ahora vamos a comprobar que no existen expedientes en fase
        if (!biblioteca.existenExpedientesEnFase(idFase)) {
          log.debug("NI A EXPEDIENTES EN FASE.", METHOD_NAME);
        } else {
        //NO PODEMOS BORRAR ESTA FASE PORQUE EXISTEN EXPEDIENTES EN ELLA.
          continue;
        }
               
        ClausulaWhere whereCriteriosDocPer = new ClausulaWhere();
        whereCriteriosDocPer.addExpresion(TrDocumentoPermitido.CAMPO_REFFASE,
                                          OperadorWhere.OP_IGUAL,
                                          idFase.toString());
               
        TrDocumentoPermitido[] trDocPerBBDD = trDocPerDAO.obtenerDocumentoPermitido(null,
                                                                                    whereCriteriosDocPer,
                                                                                    new ClausulaOrderBy());
               
        if ((trDocPerBBDD == null) || (trDocPerBBDD.length == 0)) {
          log.debug("NI A DOCUMENTOS PERMITIDOS.", METHOD_NAME);
        } else {
          continue;
        }
               
        ClausulaWhere whereCriteriosBloPer = new ClausulaWhere();
        whereCriteriosBloPer.addExpresion(TrBloquePermitido.CAMPO_REFFASE,
                                          OperadorWhere.OP_IGUAL,
                                          idFase.toString());
               
        TrBloquePermitido[] trBloPerBBDD = trBloPerDAO.obtenerBloquePermitido(null,
                                                                              whereCriteriosBloPer,
                                                                              new ClausulaOrderBy());
               
        // Any permitted block in the phase keeps it.
        if ((trBloPerBBDD != null) && (trBloPerBBDD.length != 0)) {
          continue;
        }
        
        //COMPROBAR QUE NO TIENE RELACIONES
        TrRelacionDAO trRelacionDAO = new TrRelacionDAO(this.conexion);
        
        whereCriterios = new ClausulaWhere(OperadorLogico.OR);
        whereCriterios.addExpresion(TrRelacion.CAMPO_REFFASEA, OperadorWhere.OP_IGUAL, idFase.toString());
        whereCriterios.addExpresion(TrRelacion.CAMPO_REFFASEB, OperadorWhere.OP_IGUAL, idFase.toString());

        TrRelacion[] trRelacionesBBDD = trRelacionDAO.obtenerRelacion(null, whereCriterios, new ClausulaOrderBy());
        
        // Any relation returned for the phase keeps it.
        if (trRelacionesBBDD != null && trRelacionesBBDD.length != 0) {
          continue;
        }
        
        //ELIMINAR GRAFICOS EN FASE
        TrExtremoTransicionGrDAO trExtremoTransicionGrDAO = new TrExtremoTransicionGrDAO(this.conexion);
        
        whereCriterios = new ClausulaWhere();
        whereCriterios.addExpresion(TrExtremoTransicionGr.CAMPO_REFFASE,
                                    OperadorWhere.OP_IGUAL,
                                    idFase.toString());
        
        TrExtremoTransicionGr[] trExtremoTransicionGrBBDD = trExtremoTransicionGrDAO.obtenerExtremoTransicionGr(null, whereCriterios, new ClausulaOrderBy());
        
        // Graphic extremes attached to this phase are removed, including the graphic transitions
        // that start from each one.
        for (int j = 0; ((trExtremoTransicionGrBBDD != null) && (j < trExtremoTransicionGrBBDD.length)); j++) {
          //Antes de borrar el extremo de transición grafico hay que borrar los nodos de transicion gráfica
        
          //ELIMINAR NODOS DE TRANSICION GRAFICA Y TRANSICIONES GRAFICAS
          whereCriterios = new ClausulaWhere(OperadorLogico.OR);
          whereCriterios.addExpresion(TrTransicionGr.CAMPO_REFEXTGRINI,
                                      OperadorWhere.OP_IGUAL,
                                      trExtremoTransicionGrBBDD[j].getREFEXTREMOGR().toString());
        
          TrTransicionGr[] trTransicionGrBBDD = trTransicionGrDAO.obtenerTransicionGr(null, whereCriterios, new ClausulaOrderBy());
        
          for (int k = 0; ((trTransicionGrBBDD != null) && (k < trTransicionGrBBDD.length)); k++) {
            log.debug("Antes de eliminar el nodo de transición grafico.", METHOD_NAME);
            // Nodes of a graphic transition are deleted before the transition itself, following
            // the rule stated above that nodes go first.
            trNodoTransicionGrDAO.eliminarNodosTransicionGr(trTransicionGrBBDD[k].getREFTRANSGR());
            log.debug("Después de eliminar el nodo de transición grafico.", METHOD_NAME);
          
            trTransicionGrDAO.eliminarTransicionGr(trTransicionGrBBDD[k].getREFTRANSGR());
            log.debug("Después de eliminar la transición gráfica.", METHOD_NAME);
          }
        
          log.debug("Vamos a borrar la representación gráfica de fase.", METHOD_NAME);
          // Keyed by phase id, so this runs once for each extreme found, not once per extreme id.
          biblioteca.borrarExtremoGraficoEnFase(idFase);
          log.debug("Después de borrar la representación gráfica de fase.", METHOD_NAME);
        }
        
        
        
        //ELIMINARLOS
        log.debug("Vamos a borrar las relaciones en fase.", METHOD_NAME);
        biblioteca.borrarRelacionesEnFase(idFase);
        
        log.debug(new StringBuffer("Vamos a eliminar la fase: ").append(idFase).toString(), METHOD_NAME);
       
        // The phase is read before it is deleted because its metafase key is needed after the row
        // is gone. trFase[0] assumes the phase exists.
        TrFase[] trFase = trFaseDAO.obtenerFase(idFase, new ClausulaWhere(), new ClausulaOrderBy());

        trFaseDAO.eliminarFase(idFase);
        log.debug("Después de eliminar la fase.", METHOD_NAME);

        // Only phases that reach this point add their metafase key to the set.
        cjtoMetafases.add(trFase[0].getMETAFASE().getREFMETAFASE().getPkVal());
      }
    } else {
      log.debug("El cjto. de fases a tratar es nulo.", METHOD_NAME);
    }

    log.debug(new StringBuffer("Lista de metafases: ").append(cjtoMetafases).toString(), METHOD_NAME);

    log.debug("Comprobamos si podemos eliminar la/s metafase/s de las que hemos borrado alguna fase, por si hubieran quedado sin fase alguna.",
		      METHOD_NAME);
    // Runs even when no phase was deleted. It receives only the metafases that lost a phase here.
    deleteMetafases(cjtoMetafases);
    log.debug("Terminado el tratamiento de metafases.borrarMetafaseGrEnMetafase", METHOD_NAME);
  }

  /**
   * Deletes each metafase in the set together with its graphic representation. Elements may be any
   * type whose toString() is a number, e.g. the Integer 12 gives "12". Anything else throws
   * NumberFormatException from BigDecimal. A null or empty set does nothing.
   */
  protected void deleteMetafases(Set setMetafases)
   throws TrException {
    String METHOD_NAME = "deleteMetafases(Set)";

    this.log.info("Into.", METHOD_NAME);

    if (setMetafases != null && !setMetafases.isEmpty()) {

      TrMetafaseDAO trMetaFaseDao = new TrMetafaseDAO(this.conexion);

      TrExtremoTransicionGrDAO trExtremoTransicionGrDao = new TrExtremoTransicionGrDAO(
        this.conexion);
      TrTransicionGrDAO trTransicionGrDao = new TrTransicionGrDAO(this.conexion);
      TrNodoTransicionGrDAO trNodoTransicionGrDao = new TrNodoTransicionGrDAO(
        this.conexion);

      Iterator iterator = setMetafases.iterator();
      while (iterator.hasNext()) {
        String id = iterator.next().toString();
        TpoPK tpoPk = new TpoPK(new BigDecimal(id));
        boolean hayFasesRelacionadas = this.biblioteca.existenFasesEnMetafase(tpoPk);
        // A metafase that still has fases is skipped silently. Its graphic rows stay as well.
        if (!hayFasesRelacionadas) {
          TrMetafaseGrDAO trMetafaseGrDao = new TrMetafaseGrDAO(this.conexion);
          ClausulaWhere cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrMetafaseGr.CAMPO_REFMETAFASE,
            OperadorWhere.OP_IGUAL, tpoPk.toString());
          TrMetafaseGr[] trMetafaseGrBBDD = trMetafaseGrDao.obtenerMetafaseGr(
            null, cWhere, new ClausulaOrderBy());
          for (int i = 0; trMetafaseGrBBDD != null && i < trMetafaseGrBBDD.length; i++) {
            cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrExtremoTransicionGr.CAMPO_REFMETAFASEGR,
              OperadorWhere.OP_IGUAL,
              trMetafaseGrBBDD[i].getREFMETAFASEGR().toString());
            TrExtremoTransicionGr[] trExtremoTransicionGrBBDD = trExtremoTransicionGrDao.obtenerExtremoTransicionGr(
              null, cWhere, new ClausulaOrderBy());
            for (int j = 0; trExtremoTransicionGrBBDD != null
              && j < trExtremoTransicionGrBBDD.length; j++) {
              // OR, so transitions that start or end at this extremo are both found and deleted.
              cWhere = new ClausulaWhere(OperadorLogico.OR);
              cWhere.addExpresion(TrTransicionGr.CAMPO_REFEXTGRINI,
                OperadorWhere.OP_IGUAL,
                trExtremoTransicionGrBBDD[j].getREFEXTREMOGR().toString());
              cWhere.addExpresion(TrTransicionGr.CAMPO_REFEXTGRFIN,
                OperadorWhere.OP_IGUAL,
                trExtremoTransicionGrBBDD[j].getREFEXTREMOGR().toString());
              TrTransicionGr[] trTransicionGrBBDD = trTransicionGrDao.obtenerTransicionGr(
                null, cWhere, new ClausulaOrderBy());
              // Deleted child-first: the nodes of each transition, then the transition, then the
              // extremo it touches, then the metafaseGr, and only then the metafase. Each row goes
              // before the row it refers to.
              for (int k = 0; trTransicionGrBBDD != null
                && k < trTransicionGrBBDD.length; k++) {
                trNodoTransicionGrDao.eliminarNodosTransicionGr(trTransicionGrBBDD[k].getREFTRANSGR());
                trTransicionGrDao.eliminarTransicionGr(trTransicionGrBBDD[k].getREFTRANSGR());
              }
              trExtremoTransicionGrDao.
                eliminarExtremoTransicionGr(trExtremoTransicionGrBBDD[j].
                getREFEXTREMOGR());
            }
            trMetafaseGrDao.eliminarMetafaseGr(trMetafaseGrBBDD[i].
              getREFMETAFASEGR());
          }
          this.log.debug("Antes de eliminar la metafase : " + tpoPk,
            METHOD_NAME);
          trMetaFaseDao.eliminarMetafase(tpoPk);
          this.log.debug("Después de eliminar la metafase.", METHOD_NAME);
        }
      }

    }
  }

  /**
   * Deletes each document type in the set that nothing still uses. Used types are left untouched
   * without error. A null or empty set does nothing.
   */
  protected void deleteTipoDocumento(Set cjtoTipoDocumentos,
    String tipoBorrado) throws TrException {
    String METHOD_NAME = "deleteTipoDocumento(HashSet, String)";
    this.log.info("Into.", METHOD_NAME);

    if (cjtoTipoDocumentos != null && !cjtoTipoDocumentos.isEmpty()) {

      TrTipoDocumentoDAO trTipoDocumentoDao = new TrTipoDocumentoDAO(this.conexion);
      TrRelacionDAO trRelacionDao = new TrRelacionDAO(this.conexion);
      TrDocumentoPermitidoDAO trDocumentoPermitidoDao = new TrDocumentoPermitidoDAO(
        this.conexion);
      TrVariableTipoDocumentoDAO trVariableTipoDocumentoDao = new TrVariableTipoDocumentoDAO(
        this.conexion);
      TrDocumentoDelegadoDAO trDocumentoDelegadoDao = new TrDocumentoDelegadoDAO(
        this.conexion);
      TrFirmaTipoDocumentoDAO trFirmaTipoDocumentoDao = new TrFirmaTipoDocumentoDAO(
        this.conexion);

      Iterator iterator = cjtoTipoDocumentos.iterator();
      while (iterator.hasNext()) {

        // Elements are cast straight to BigDecimal, so this set must hold BigDecimal values. The
        // other delete methods parse toString() instead.
        TpoPK tpoPk = new TpoPK((BigDecimal) iterator.next());

        log.debug(
          "COMPRUEBA SI ALGUN REGISTRO DE DOCUMENTOS PERMITIDOS TIRA DEL TIPO DE DOCUMENTO TRATADO",
          METHOD_NAME);
        ClausulaWhere cWhere = new ClausulaWhere();
        cWhere.addExpresion(TrDocumentoPermitido.CAMPO_REFTIPODOC,
          OperadorWhere.OP_IGUAL, tpoPk.toString());
        TrDocumentoPermitido[] trDocumentoPermitidoBBDD = trDocumentoPermitidoDao.
          obtenerDocumentoPermitido(null, cWhere, new ClausulaOrderBy());

        if (trDocumentoPermitidoBBDD != null &&
          trDocumentoPermitidoBBDD.length > 0) {
          log.debug(
            "Se encontro el siguiente nº de documentos permitidos en BBDD: " +
            trDocumentoPermitidoBBDD.length, METHOD_NAME);
        }
        else if (trDocumentoPermitidoBBDD == null ||
          trDocumentoPermitidoBBDD.length == 0) {

          log.debug(
            "COMPRUEBA SI ALGUN REGISTRO DE DOCUMENTOS DEL EXPEDIENTE TIRA DEL TIPO DE DOCUMENTO TRATADO.",
            METHOD_NAME);

          boolean hayDocsExpedienteRelacionadosCdoEditApi = this.biblioteca.
            existenExpedientesDelTipoDocumento(tpoPk);

          if (!hayDocsExpedienteRelacionadosCdoEditApi) {

            cWhere = new ClausulaWhere();
            cWhere.addExpresion(TrRelacion.CAMPO_REFTIPODOC,
              OperadorWhere.OP_IGUAL, tpoPk.toString());
            TrRelacion[] trRelacionBBDD = trRelacionDao.obtenerRelacion(null,
              cWhere, new ClausulaOrderBy());

            if (trRelacionBBDD == null || trRelacionBBDD.length == 0) {

              log.debug(
                "EL TIPO DE DOCUMENTO NO TIENE REGISTROS EN DOC_EXPEDIENTES NI EN DOC_PERMITIDOS, ASI Q PODEMOS ELIMINARLO JUNTO CON SUS REGISTROS HIJOS(D_DELEGADOS, FIRMAS, PARRAFOS",
                METHOD_NAME);

              // Only "A" deletes the delegated documents, signatures, paragraphs, variables and
              // the type itself here. Any other value, null included, skips this block (null fails
              // on equals). The type is then removed below only if it has neither delegated
              // documents nor signatures, which are kept.
              if (tipoBorrado.equals("A")) {

                log.debug("Antes de borrar el documento delegado.", METHOD_NAME);
                this.biblioteca.borrarDocumentoDelegado(tpoPk);

                log.debug("Antes de borrar las firmas del tipo de documento.",
                  METHOD_NAME);
                this.biblioteca.borrarFirmaTipoDocumento(tpoPk);

                log.debug("Antes de borrar los párrafos del tipo de documento.",
                  METHOD_NAME);
                biblioteca.eliminarParrafosTipoDocumento(tpoPk);

                log.debug("Antes de borrar las variables del tipo de documento.",
                  METHOD_NAME);
                trVariableTipoDocumentoDao.eliminarVariableTipoDocumento(tpoPk);

                log.debug("Antes de borrar el tipo de documento.", METHOD_NAME);
                trTipoDocumentoDao.eliminarTipoDocumento(tpoPk);
              }

              // This check runs for every tipoBorrado value, after the "A" block as well. The
              // type's paragraphs, variables and row go only when no delegated document and no
              // signature refer to it.
              cWhere = new ClausulaWhere();
              cWhere.addExpresion(TrDocumentoDelegado.CAMPO_REFTIPODOC,
                OperadorWhere.OP_IGUAL, tpoPk.toString());
              TrDocumentoDelegado[] trDocumentoDelegadoBBDD = trDocumentoDelegadoDao.
                obtenerDocumentoDelegado(null, cWhere, new ClausulaOrderBy());

              if (trDocumentoDelegadoBBDD == null || trDocumentoDelegadoBBDD.length==0) 
              {
                // Signatures are looked up by the type key argument, with an empty where clause.
                TrFirmaTipoDocumento[] trFirmaTipoDocumentoBBDD = trFirmaTipoDocumentoDao.
                obtenerFirmaTipoDocumento(tpoPk, null, new ClausulaWhere(), new ClausulaOrderBy());
                if(trFirmaTipoDocumentoBBDD == null || trFirmaTipoDocumentoBBDD.length==0) {
                          log.debug("Antes de borrar los párrafos del tipo de documento.",
                            METHOD_NAME);
                          biblioteca.eliminarParrafosTipoDocumento(tpoPk);

                          log.debug("Antes de borrar las variables del tipo de documento.",
                            METHOD_NAME);
                          trVariableTipoDocumentoDao.eliminarVariableTipoDocumento(tpoPk);

                          log.debug("Antes de borrar el tipo de documento.", METHOD_NAME);
                          trTipoDocumentoDao.eliminarTipoDocumento(tpoPk);
                }
              }

            }

          }

        }

      }

    }
  }

  /**
   * Deletes each block in the set that no bloque permitido refers to. Elements are parsed from
   * toString() as in deleteMetafases. A null or empty set does nothing.
   */
  protected void deleteBloques(Set setBloquesPermitidos)
    throws TrException {
    String METHOD_NAME = "deleteBloques(HashSet)";
    this.log.info("Into.", METHOD_NAME);

    if (setBloquesPermitidos != null && !setBloquesPermitidos.isEmpty()) {

      TrBloqueDAO trBloqueDao = new TrBloqueDAO(this.conexion);
      TrParametroBloqueDAO trParametroBloqueDao = new TrParametroBloqueDAO(
        this.conexion);
      TrBloquePermitidoDAO trBloquePermitidoDao = new TrBloquePermitidoDAO(
        this.conexion);

      Iterator iterator = setBloquesPermitidos.iterator();
      while (iterator.hasNext()) {

        String id = iterator.next().toString();
        TpoPK tpoPk = new TpoPK(new BigDecimal(id));

        // OR, so the block is kept if any bloque permitido starts or ends at it.
        ClausulaWhere cWhere = new ClausulaWhere(OperadorLogico.OR);
        cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI,
          OperadorWhere.OP_IGUAL, tpoPk.toString());
        cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEFIN,
          OperadorWhere.OP_IGUAL, tpoPk.toString());
        TrBloquePermitido[] trBloquePermitidoBBDD = trBloquePermitidoDao.
          obtenerBloquePermitido(null, cWhere, new ClausulaOrderBy());

        if (trBloquePermitidoBBDD == null || trBloquePermitidoBBDD.length == 0) {

          log.debug(
            "ESE BLOQUE NO TIENE REGISTROS HIJOS EN LA TABLA DOC_PERMITIDOS, ASI Q LO BORRAREMOS JUNTO CON SUS LOS REGISTROS DE ESTE BLOQUE EN PARAMETROS_BLOQUES.",
            METHOD_NAME);

          // The block's parameters are removed before the block row itself.
          this.biblioteca.eliminarParametrosBloque(tpoPk);

          log.debug("Antes de borrar el bloque : " + tpoPk, METHOD_NAME);
          trBloqueDao.eliminarBloque(tpoPk);

        }

      }

    }
  }

  /**
   * Deletes all templates of the given procedure definition in one DAO call.
   */
  protected void deletePlantillasProcedimiento(TpoPK idDefProcedimiento)
    throws TrException {
    this.log.info("Into.", "deletePlantillasProcedimiento(TpoPK)");

    TrPlantillaProcedimientoDAO trPlantillaProcedimientoDao = new
      TrPlantillaProcedimientoDAO(this.conexion);
    trPlantillaProcedimientoDao.eliminarPlantillasProcedimiento(
      idDefProcedimiento);
  }

  /**
   * Deletes all indicaciones de ficha of the given procedure definition in one DAO call.
   */
  protected void deleteIndicacionesFicha(TpoPK idDefProcedimiento)
    throws TrException {
    this.log.info("Into.", "deleteIndicacionesFicha(TpoPK)");

    TrIndicacionFichaDAO trIndicacionFichaDao = new TrIndicacionFichaDAO(this.
      conexion);
    trIndicacionFichaDao.eliminarIndicacionesFicha(idDefProcedimiento);
  }

  /**
   * Deletes all normativas of the given procedure definition in one DAO call.
   */
  protected void deleteNormativas(TpoPK idDefProcedimento)
    throws TrException {
    this.log.info("Into.", "deleteNormativas(TpoPK)");

    TrNormativaDefProcedimientoDAO trNormativaDefProcedimientoDao = new
      TrNormativaDefProcedimientoDAO(this.conexion);
    trNormativaDefProcedimientoDao.eliminarNormativasProcedimiento(
      idDefProcedimento);
  }

  /**
   * Removes every action-transition link of the definition idDefProc. Only the links are deleted,
   * not the actions. Each unlinked action's key value is added to cjtoAcciones; an action shared
   * by several transitions appears once, by the Set contract. cjtoAcciones must be non-null
   * whenever links exist.
   */
  protected void borrarAccionesXtransicion(
    TpoPK idDefProc, Set cjtoAcciones) throws TrException {
    this.log.info("Into.", "borrarAccionesXtransicion(TpoPK, Set)");

    TrAccionTransicionDAO trAccionTransicionDao = new TrAccionTransicionDAO(
      this.conexion);

    log.debug("Procedemos a borrar la acción por transiciónS",
      "borrarAccionesXtransicion(TpoPK, Set)");
    TrAccionTransicion[] trAccionTransicionBBDD = trAccionTransicionDao.
      obtenerAccionTransicion(null, null, idDefProc, new ClausulaWhere(),
      new ClausulaOrderBy());
    for (int i = 0; trAccionTransicionBBDD != null &&
      i < trAccionTransicionBBDD.length; i++) {
      TrAccion trAccion = trAccionTransicionBBDD[i].getACCION();
      trAccionTransicionDao.eliminarAccionTransicion(trAccion.getREFACCION(),
        trAccionTransicionBBDD[i].getTRANSICION().getREFTRANSICION(),
        idDefProc);

      // The caller receives the action keys through this set, not a return value.
      cjtoAcciones.add(trAccion.getREFACCION().getPkVal());
    }
    log.debug("Después de borrar las acciones por transición",
      "borrarAccionesXtransicion(TpoPK, Set)");

  }

  /**
   * Removes every aviso-transition link of idDefProc, leaving the avisos themselves. Their key
   * values are collected into cjtoAvisos, once each. cjtoAvisos must be non-null whenever links
   * exist.
   */
  protected void borrarAvisosXtransicion(
    TpoPK idDefProc, Set cjtoAvisos) throws TrException {
    this.log.info("Into.", "borrarAvisosXtransicion(TpoPK, Set)");

    TrAvisoTransicionDAO trAvisoTransicionDao = new TrAvisoTransicionDAO(this.
      conexion);

    log.debug("Procedemos a borrar el aviso_X_transición.",
      "borrarAvisosXtransicion(TpoPK, Set)");
    TrAvisoTransicion[] trAvisoTransicionBBDD = trAvisoTransicionDao.
      obtenerAvisoTransicion(null, null, idDefProc, new ClausulaWhere(),
      new ClausulaOrderBy());
    for (int i = 0; trAvisoTransicionBBDD != null &&
      i < trAvisoTransicionBBDD.length; i++) {
      TrAviso trAviso = trAvisoTransicionBBDD[i].getAVISO();
      trAvisoTransicionDao.eliminarAvisoTransicion(trAviso.getREFAVISO(),
        trAvisoTransicionBBDD[i].getTRANSICION().getREFTRANSICION(), idDefProc);

      cjtoAvisos.add(trAviso.getREFAVISO().getPkVal());
    }
    log.debug("Después de borrar los avisos_X_transición",
      "borrarAvisosXtransicion(TpoPK, Set)");

  }

  /**
   * Removes every condition-transition link of idDefProc, leaving the conditions themselves. Their
   * key values are collected into cjtoCondiciones, once each. cjtoCondiciones must be non-null
   * whenever links exist.
   */
  protected void borrarCondicionesXtransicion(
    TpoPK idDefProc, Set cjtoCondiciones) throws TrException {
    this.log.info("Into.", "borrarCondicionesXtransicion(TpoPK, Set)");

    TrCondicionTransicionDAO trCondicionTransicionDao = new
      TrCondicionTransicionDAO(this.conexion);

    log.debug("Procedemos a borrar la condición_X_transición.",
      "borrarCondicionesXtransicion(TpoPK, Set)");
    TrCondicionTransicion[] trCondicionTransicionBBDD = trCondicionTransicionDao.
      obtenerCondicionTransicion(null, null, idDefProc, new ClausulaWhere(),
      new ClausulaOrderBy());
    for (int i = 0; trCondicionTransicionBBDD != null &&
      i < trCondicionTransicionBBDD.length; i++) {
      TrCondicion trCondicion = trCondicionTransicionBBDD[i].getCONDICION();
      trCondicionTransicionDao.eliminarCondicionTransicion(trCondicion.
        getREFCONDICION(), trCondicionTransicionBBDD[i].getTRANSICION().
        getREFTRANSICION(), idDefProc);

      cjtoCondiciones.add(trCondicion.getREFCONDICION().getPkVal());
    }
    log.debug("Desués de borrar la condición por transición",
      "borrarCondicionesXtransicion(TpoPK, Set)");

  }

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
                TpoPK tpoPk = new TpoPK((BigDecimal)iteratorAvisos.next());
                trAvisoDao.eliminarAviso(tpoPk);
            }
            // Por ultimo las condiciones
            log.debug("Vamos a borrar todas las condiciones." + cjtoCondiciones, METHOD_NAME);
            Iterator iteratorCondiciones = cjtoCondiciones.iterator();
            while(iteratorCondiciones.hasNext())
            {
                TpoPK tpoPk = new TpoPK((BigDecimal)iteratorCondiciones.next());
                trCondicionDao.eliminarCondicion(tpoPk);
            }
        }
        // This is logged for every tipoBorrado, including calls that deleted nothing.
        log.debug("Fin borrar condiciones,acciones y avisos.", METHOD_NAME);
    }

    /**
     * Borra para una definicion de procedimiento todas sus pertenencias.
     * Así como el procedimiento de definición.
     * @param tipoBorrado que se ha de realizar, es decir si es una A (completamente),
     *  o una I(solo invalidar), y no quiere decir que existan expedientes.
     */
    protected void borrarProcedimiento(TpoPK idDefProc, String tipoBorrado) throws TrException {
        // tipoBorrado must not be null: it is first compared at the relations step, after many
        // deletions have already run, and the NullPointerException then surfaces as TrException
        // -20300.
        final String METHOD_NAME = "borrarProcedimiento(TpoPk, String)";
        log.info("Into.", METHOD_NAME);
        // The sets hold primary-key values, so an element reached from several transitions,
        // documents or blocks is queued only once.
        Set cjtoCondiciones = new HashSet(); // conjunto con todas las condiciones que hay que borrar
        Set cjtoAcciones = new HashSet(); // conjunto con todas las acciones que hay que borrar
        Set cjtoAvisos = new HashSet(); // conjunto con todos los avisos que hay que borrar
        Set cjtoFases = new HashSet(); // conjunto con todas las fases
        Set cjtoTipoDocumentos = new HashSet(); // conjunto con todos los
                                                // tipos de documentos
        Set cjtoBloquesPermitidos = new HashSet();

        try {
            TrDefProcedimientoDAO daoProcedimiento = obtenerDefProcedimientoDAO(conexion);
            TrDefProcedimiento[] trDefProcedimientoBBDD = daoProcedimiento
                .obtenerDefProcedimiento(idDefProc, new ClausulaWhere(), new ClausulaOrderBy());
            // si se obtienen información es que lo hay borrar.
            if ((trDefProcedimientoBBDD != null) && (trDefProcedimientoBBDD.length > 0)) {
                // Only the first row is logged; a non-empty result is what allows the deletion to
                // go on.
                log.debug(new StringBuffer("Encontrada definición de procedimento : ").append(trDefProcedimientoBBDD[0])
                    .toString(), METHOD_NAME);
                // Borrado de la definicion de procedimientos geometricas
                borrarProcedimientoGr(idDefProc); // delete en Gr

                // acciones de TR_TRANSICIONES y GR
                borrarAccionesXtransicion(idDefProc, cjtoAcciones);
                // AVISOS de TR_TRANSICIONES
                borrarAvisosXtransicion(idDefProc, cjtoAvisos);
                // CONDICIONES de TR_TRANSICIONES
                borrarCondicionesXtransicion(idDefProc, cjtoCondiciones);
                // ACCIONES de DOCUMENTOS PERMITIDOS
                borrarAccionesXDocumentosPermitidos(idDefProc, cjtoAcciones);
                // AVISOS de DOCUMENTOS PERMITIDOS
                borrarAvisosXDocumentosPermitidos(idDefProc, cjtoAvisos);
                // CONDICIONES de DOCUMENTOS PERMITIDOS
                borrarCondicionesXDocumentosPermitidos(idDefProc, cjtoCondiciones);
                // ACCIONES de BLOQUES PERMITIDOS
                borrarAccionesXBloquesPermitidos(idDefProc, cjtoAcciones);
                // AVISOS de BLOQUES PERMITIDOS
                borrarAvisosXBloquesPermitidos(idDefProc, cjtoAvisos);
                // CONDICIONES de BLOQUES PERMITIDOS
                borrarCondicionesXBloquesPermitidos(idDefProc, cjtoCondiciones);

                // borramos todo lo que cuelga de condiciones, acciones y
                // avisos
                borrarCondicionesAcciones(idDefProc, tipoBorrado, cjtoAcciones, cjtoAvisos, cjtoCondiciones);

                // TR_TRANSEVOL_X_PERFILES
                log
                    .debug("Comenzamos el borrado de la tabla TR_TRANSEVOL_X_PERFILES",
                        "borrarProcedimiento(TpoPk, String)");
                // Runs after borrarCondicionesAcciones. That call consumes the three sets filled
                // by the transition, document and block steps above, so all of those must run
                // first.
                TrTransicionPerfilDAO trTransicionPefilDao = new TrTransicionPerfilDAO(conexion);
                trTransicionPefilDao.eliminarTransicionPerfil(idDefProc, null, null);
                log.debug("Se borro correctamente la tabla TR_TRANSEVOL_X_PERFILES.",
                    "borrarProcedimiento(TpoPk, String)");
                // TR_DOCPEREVOL_X_PERFILES
                log.debug("Comenzamos el borrado de la tabla TR_DOCPEREVOL_X_PERFILES",
                    "borrarProcedimiento(TpoPk, String)");
                
                TrDocumentoPermitidoPerfilDAO trDocumentoPermitidoPerfilDao = new TrDocumentoPermitidoPerfilDAO(
                    conexion);
                trDocumentoPermitidoPerfilDao.eliminarDocumentoPermitidoPerfil(null, null, null, null, idDefProc);
                log.debug("Se borro correctamente la tabla TR_DOCPEREVOL_X_PERFILES.",
                    "borrarProcedimiento(TpoPk, String)");
                // TR_DOCPER_X_TIPOS_EVOL
                TrDocumentoPermitidoDefProcDAO trDocumentoPermitidoDefProcDao = new TrDocumentoPermitidoDefProcDAO(
                    conexion);
                TrDocumentoPermitidoDAO trDocumentoPermitidoDao = new TrDocumentoPermitidoDAO(conexion);
                TrDocumentoPermitidoDefProc[] trDocumentoPermitidoDefProcBBDD = trDocumentoPermitidoDefProcDao
                    .obtenerDocumentoPermitidoDefProc(null, idDefProc, new ClausulaWhere(), new ClausulaOrderBy());

                // A null array from the DAO is treated as empty. The same guard is used on every
                // lookup loop below.
                for (int i = 0; (trDocumentoPermitidoDefProcBBDD != null)
                    && (i < trDocumentoPermitidoDefProcBBDD.length); i++) {
                    log.debug("Se procede a borrar la tabla TR_DOCPER_X_TIPOS_EVOL.",
                        "borrarProcedimiento(TpoPk, String)");
                    // Each document type is recorded so that deleteTipoDocumento can handle it at
                    // the end, once every link row has been removed.
                    trDocumentoPermitidoDefProcDao.eliminarDocumentoPermitidoDefProc(
                        trDocumentoPermitidoDefProcBBDD[i].getDOCPER().getREFDOCPER(), idDefProc);
                    log.debug("Se borro correctamente la tabla TR_DOCPER_X_TIPOS_EVOL.",
                        "borrarProcedimiento(TpoPk, String)");
                    // los tipos de documento se tratan al final del método.

                    cjtoTipoDocumentos.add(trDocumentoPermitidoDefProcBBDD[i].getDOCPER().getTIPODOC()
                        .getREFTIPODOC().getPkVal());
                }

                // TR_BLOQPEREVOL_X_PERFILES
                log.debug("Comenzamos el borrado de la tabla TR_BLOQPEREVOL_X_PERFILES",
                    "borrarProcedimiento(TpoPk, String)");
                TrBloquePermitidoPerfilDAO trBloquePermitidoPerfilDao = new TrBloquePermitidoPerfilDAO(conexion);
                TrBloquePermitidoPerfil bloquePermitidoPerfil = new TrBloquePermitidoPerfil();
                trBloquePermitidoPerfilDao.eliminarBloquePermitidoPerfil(null, idDefProc, null);
                log.debug("Se borro correctametne la tabla TR_BLOQPEREVOL_X_PERFILES.",
                    "borrarProcedimiento(TpoPk, String)");
                // TR_BLOQPER_X_TIPOS_EVOL
                TrBloquePermitidoDefProcDAO trBloquePermitidoDefProcDao = new TrBloquePermitidoDefProcDAO(conexion);
                TrBloquePermitidoDAO trBloquePermitidoDao = new TrBloquePermitidoDAO(conexion);
                TrBloquePermitidoDefProc[] trBloquePermitidoDefProcBBDD = trBloquePermitidoDefProcDao
                    .obtenerBloquePermitidoDefProc(null, idDefProc, new ClausulaWhere(), new ClausulaOrderBy());

                for (int i = 0; (trBloquePermitidoDefProcBBDD != null) && (i < trBloquePermitidoDefProcBBDD.length); i++) {
                    log.debug("Se procede a borrar la tabla TR_BLOQPER_X_TIPOS_EVOL.",
                        "borrarProcedimiento(TpoPk, String)");
                    trBloquePermitidoDefProcDao.eliminarBloquePermitidoDefProcUTL(
                        trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getREFBLOQUEPER(), idDefProc);
                    log.debug("Se borro correctamente la tabla TR_BLOQPER_X_TIPOS_EVOL.",
                        "borrarProcedimiento(TpoPk, String)");

                    ClausulaWhere cWhere = new ClausulaWhere();
                    cWhere.addExpresion(TrBloquePermitido.CAMPO_REFFASE, OperadorWhere.OP_IGUAL,
                        trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getFASE().getREFFASE().toString());
                    cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEINI, OperadorWhere.OP_IGUAL,
                        trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEINI() != null ? trBloquePermitidoDefProcBBDD[i]
                            .getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().toString()
                            : null);
                    cWhere.addExpresion(TrBloquePermitido.CAMPO_REFBLOQUEFIN, OperadorWhere.OP_IGUAL,
                        trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().toString());

                    // comprobamos si existe alguna referencia en otro
                    // tipo de
                    // evolución.
                    TrBloquePermitidoDefProc[] trBloquePermitidoDespuesBorrar = trBloquePermitidoDefProcDao
                        .obtenerBloquePermitidoDefProc(trBloquePermitidoDefProcBBDD[i].getBLOQUEPER()
                            .getREFBLOQUEPER(), idDefProc, new ClausulaWhere(), new ClausulaOrderBy());

                    // This second lookup runs after the link row has been deleted. If rows are
                    // still found, the block is kept and marked VALIDO "N". Otherwise its start
                    // and end block keys are queued for deleteBloques at the end.
                    if ((trBloquePermitidoDespuesBorrar != null) && (trBloquePermitidoDespuesBorrar.length > 0)) {
                        TrBloquePermitido trBloquePermitido = trBloquePermitidoDefProcBBDD[i].getBLOQUEPER();
                        trBloquePermitido.setVALIDO("N");
                        trBloquePermitidoDao.modificarBloquePermitido(trBloquePermitido);
                    }
                    else {

                        // guardamos los bloques de blq_ini y blq_fin para borrarlos después.
                        if (trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEINI() != null) {
                            cjtoBloquesPermitidos.add(trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEINI()
                                .getREFBLOQUE().getPkVal());
                        }
                        if (trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEFIN() != null) {
                            cjtoBloquesPermitidos.add(trBloquePermitidoDefProcBBDD[i].getBLOQUEPER().getBLOQUEFIN()
                                .getREFBLOQUE().getPkVal());
                        }
                    }

                }// fin for

                // CADUCIDADES.
                // CADUCIDADES, LIMITE_CADUCIDADES, CADUC_X_EXP.
                log.debug("Obtenemos todas las caducidades.", "borrarProcedimiento(TpoPk, String)");
                TrCaducidadDAO trCaducidadDao = new TrCaducidadDAO(conexion);
                TrLimiteCaducidadDAO trLimiteCaducidadDao = new TrLimiteCaducidadDAO(conexion);
                ClausulaWhere cWhere = new ClausulaWhere();
                cWhere.addExpresion(TrCaducidad.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDefProc.toString());
                TrCaducidad[] trCaducidadBBDD = trCaducidadDao.obtenerCaducidad(null, cWhere, new ClausulaOrderBy());
                TrCaducidadExpDAO trCaducidadExpDao= new TrCaducidadExpDAO(conexion);
                // For each caducidad, its limits are always deleted first. The caducidad itself is
                // deleted only when no TrCaducidadExp row references it; otherwise it is kept and
                // marked VIGENTE "N".
                for (int i = 0; (trCaducidadBBDD != null) && (i < trCaducidadBBDD.length); i++) {
                    // borramos de LIMITE_CADUCIDADES.
                    trLimiteCaducidadDao.eliminarLimiteCaducidad(trCaducidadBBDD[i].getREFCADUCIDAD(), null);
                    // A new ClausulaWhere on each pass keeps the previous caducidad's condition
                    // out of this query. The same reason applies wherever cWhere is rebuilt below.
                    cWhere = new ClausulaWhere();
                    cWhere.addExpresion(TrCaducidadExp.CAMPO_REFCADUCIDAD, OperadorWhere.OP_IGUAL, trCaducidadBBDD[i].getREFCADUCIDAD().toString());
                    TrCaducidadExp[] trCaducidadExpBBDD = trCaducidadExpDao.obtenerCaducidadExp(null, cWhere, new ClausulaOrderBy());

                    if(trCaducidadExpBBDD==null||trCaducidadExpBBDD.length==0){
                        //borramos en la tabla caducidades.
                        log.debug("No existen => borramos en la tabla TR_CADUCIDADES","borrarProcedimiento(TpoPk, String)");
                        trCaducidadDao.eliminarCaducidad(trCaducidadBBDD[i].getREFCADUCIDAD());
                    }else{
                        // si existen relaciones => no manipular tablas y sólo invalidar esa caducidad.
                        log.debug("Existen relaciones => invalidadmos la caducidad","borrarProcedimiento(TpoPk, String)");
                        TrCaducidad trCaducidad = trCaducidadBBDD[i];
                        trCaducidad.setVIGENTE("N");
                        trCaducidadDao.modificarCaducidad(trCaducidad);
                    }
                }// fin for de caducidades.


                // indicaciones de ficha.
                log.debug("Procedemos a borrar todas las TR_INDICACIONES del procedimeinto.",
                    "borrarProcedimiento(TpoPk, String)");
                TrIndicacionFichaDAO trIndicacionFichaDao = new TrIndicacionFichaDAO(conexion);
                trIndicacionFichaDao.eliminarIndicacionesFicha(idDefProc);

                // NORMATIVAS.
                log.debug("Procedemos a borrar todas las TR_NORMATIVAS_PROCEDIMIENTO del procedimieinto.",
                    "borrarProcedimiento(TpoPk, String)");
                TrNormativaDefProcedimientoDAO trNormativaDefProcedimientoDao = new TrNormativaDefProcedimientoDAO(
                    conexion);
                trNormativaDefProcedimientoDao.eliminarNormativasProcedimiento(idDefProc);

                // PLANTILLAS.
                log.debug("Procedemos a borrar todas las TR_PLANTILLAS_PROCEDIMIENTO del procedimeinto.",
                    "borrarProcedimiento(TpoPk, String)");
                TrPlantillaProcedimientoDAO trPlantillaProcedimientoDao = new TrPlantillaProcedimientoDAO(conexion);
                trPlantillaProcedimientoDao.eliminarPlantillasProcedimiento(idDefProc);

                // relaciones (sólo con borrado tipo A).
                if(tipoBorrado.equals("A")){
                    
                // Relations are removed for the whole procedure only with tipoBorrado "A". With
                // "I" they stay, and the per-transition relation check below can then keep
                // transitions from being deleted.
                TrRelacionDAO trRelacionDao = new TrRelacionDAO(conexion);
                log.debug("Vamos a tratar las relaciones.", "borrarProcedimiento(TpoPk, String)");
                trRelacionDao.eliminarRelaciones(idDefProc);
                }
                
                // tratamiento de las transiciones del procedimiento .

                // borrado de las transiciones que no tienen padres, es
                // decir
                // transiciones principales.
                log
                    .debug("Antes de obtener las transiciones del procedimiento NO HIJAS.",
                        "borrarProcedimiento(TpoPk, String)");
                cWhere = new ClausulaWhere();
                TrTransicionDefProcedimientoDAO trTransicionDefProcedimientoDao = new TrTransicionDefProcedimientoDAO(conexion);
                // OP_IS_NULL on REFTRANXTRAN selects only top-level transitions. Children are
                // reached through their parent inside the loop.
                cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IS_NULL);
                TrTransicionDefProcedimiento[] trTransicionDefProcedimientoBBDD = trTransicionDefProcedimientoDao
                    .obtenerTransicionDefProcedimiento(null, idDefProc, cWhere, new ClausulaOrderBy());
                log.debug("Después de obtener las transiciones del procedimiento.", "borrarProcedimiento(TpoPk, String)");

                log.debug("Antes de eliminar la transiciones X evolución.","borrarProcedimiento(TpoPk, String)");
                // Transition links for this evolution are removed once, before any per-transition
                // check in the loop below runs.
                biblioteca.borrarTransicionesXtipoEvol(idDefProc);
                log.debug("Depués de eliminar la transiciones X evolución.","borrarProcedimiento(TpoPk, String)");
                for (int i = 0; (trTransicionDefProcedimientoBBDD != null)&& (i < trTransicionDefProcedimientoBBDD.length); i++) {
                    // para cada transicion, hacemos todo
                    if (log.isDebugEnabled()) {
                        StringBuffer str = new StringBuffer("Procedemos a borrar la transición : ");
                        str.append(trTransicionDefProcedimientoBBDD[i].toString());
                        log.debug(str.toString(), "borrarProcedimiento(TpoPk, String)");
                    }
                    // estaEnExpediente becomes true if any child transition appears in
                    // EXPEDIENTE_EN_FASE, and it blocks physical deletion of the parent. borrada
                    // records whether the parent was deleted, which decides invalidation.
                    boolean estaEnExpediente = false;
                    boolean borrada=false;
                    // Reset per transition so that child conditions from the previous iteration do
                    // not add up.
                    cWhere = new ClausulaWhere();

                    // transiciones hijas que cuelgan de la transición de la evolución.
                    log
                        .debug("Se comprueba si la transición se divide en varias transiciones.",
                            "borrarProcedimiento(TpoPk, String)");
                    cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IGUAL,
                        trTransicionDefProcedimientoBBDD[i].getTRANSICION().getREFTRANSICION().toString());
                    TrTransicionDAO transicionDAO = new TrTransicionDAO(conexion);
                    // Children are the transitions whose REFTRANXTRAN equals this transition's
                    // key.
                    TrTransicion[] transicionesHijas = transicionDAO.obtenerTransicion(null, cWhere, null);

                    // comprobamos en la tabla EXPEDIENTE_EN_FASE.
                    for (int j = 0; j < transicionesHijas.length; j++) {
                        if (log.isDebugEnabled()) {
                            StringBuffer str = new StringBuffer("Se encontró la transición hija : ");
                            str.append(transicionesHijas[j].toString());
                            log.debug(str.toString(), "borrarProcedimiento(TpoPk, String)");
                        }
                        log
                            .debug(
                                "Comprobamos si alguna de las transiciones hijas esta en la tabla EXPEDIENTE_EN_FASE.",
                                "borrarProcedimiento(TpoPk, String)");
                        if (this.biblioteca.existenTransicionesEnExpedientesEnFase(transicionesHijas[j])) {
                            log.debug("Existe un expediente que hace referencia a esta transición.",
                                "borrarProcedimiento(TpoPk, String)");
                            estaEnExpediente = true;
                        }
                        else {
                            log.debug("No existe un expediente que hace referencia a esta transición.",
                                "borrarProcedimiento(TpoPk, String)");
                        }
                    }
                    // comprobamos criterio evoluciones.
                    log.debug("Se comprueba si existe otra evolución que use esa transición.",
                        "borrarProcedimiento(TpoPk, String)");
                    // When another evolution still uses this transition, the transition is left
                    // untouched, neither deleted nor invalidated, because the invalidation branch
                    // below sits inside this if.
                    if (!this.biblioteca.existenEvolParaEstaTransicion(trTransicionDefProcedimientoBBDD[i]
                        .getTRANSICION(), idDefProc)) {
                        log.debug("No existen otras evoluciones que usen esta transición.",
                            "borrarProcedimiento(TpoPk, String)");
                        // y ahora si no existen expedientes.
                        boolean existenAvisosCaducidadadesExp = this.biblioteca
                            .existeTransicionConAvisosCaducidadesEnExpediente(trTransicionDefProcedimientoBBDD[i]
                                .getTRANSICION());
                        if (!existenAvisosCaducidadadesExp) {
                            log.debug("No existen para ésta transición avisos_caducidades asociadas a expedientes.",
                                "borrarProcedimiento(TpoPk, String)");
                            //comprobamos si existe relación ExCadExp.
                            boolean esCadExp=this.biblioteca.existeExCadExp(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                            if(!esCadExp){
                                log.debug("No existen ExCadExp", "borrarProcedimiento(TpoPk, String)");
                                // si no existe .
                                if (!this.biblioteca.existenTransicionesEnExpedientesEnFase(trTransicionDefProcedimientoBBDD[i]
                                    .getTRANSICION())) {
                                    cWhere = new ClausulaWhere();
                                    log.debug("Antes de comprobar si existen relaciones para la transición.",
                                        "borrarProcedimiento(TpoPk, String)");
                                    cWhere.addExpresion(TrRelacion.CAMPO_REFTRANSICION, OperadorWhere.OP_IGUAL,
                                        trTransicionDefProcedimientoBBDD[i].getTRANSICION().getREFTRANSICION().toString());
                                    TrRelacionDAO trRelacionDao = new TrRelacionDAO(conexion);
                                    TrRelacion[] trRelacionesBBDD = trRelacionDao.obtenerRelacion(null, cWhere,
                                        new ClausulaOrderBy());

                                    // Reaching this point means the transition passed every check:
                                    // no other evolution uses it, it has no avisos_caducidades
                                    // tied to expedientes, it has no ExCadExp, and it is not
                                    // itself in EXPEDIENTE_EN_FASE. This test adds two more: no
                                    // TR_RELACION rows and no child transition in an expediente.
                                    // Failing any of them leaves borrada false, so the transition
                                    // is invalidated rather than deleted.
                                    if (((trRelacionesBBDD == null) || (trRelacionesBBDD.length == 0)) && !estaEnExpediente) {
                                        log.debug("Ni la transición ni las hijas tienen registros " + "hijos en expedientes_en_fase.",
                                            "borrarProcedimiento(TpoPk, String)");
                                        // OBTENCION DE LAS FASES. pueden aparecer repetidas en otra transicion
                                        TrFase[] trFases = this.biblioteca.obtenerFasesEnTransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        // Phases are collected only for transitions that are
                                        // physically deleted. A phase shared by several
                                        // transitions is kept once by the set.
                                        for (int k = 0; (trFases != null) && (k < trFases.length); k++) {
                                            cjtoFases.add(trFases[k].getREFFASE().getPkVal());
                                        }
                                        // LIMITES_X_TRANSICION
                                        this.biblioteca.borrarLimitesCaducidadesXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borraron los límites de caducidadesXtransición de las transiciones hijas correctamente.",
                                                      "borrarProcedimiento(TpoPk, String)");
                                        // CADUCIDADES_X_TRANSICION.
                                        this.biblioteca.borrarCaducidadesXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borraron las caducidadesXtransición de las transiciones hijas correctamente.",
                                            "borrarProcedimiento(TpoPk, String)");
                                        // relaciones de la transicion padre y las hijas.
                                        this.biblioteca.borrarRelacionesXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borraron las relaciones de las transiciones hijas correctamente.","borrarProcedimiento(TpoPk, String)");
                                        this.biblioteca.borrarNodosTranGrXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borraron los nodos de transiciónGr de las transiciones hijas correctamente.","borrarProcedimiento(TpoPk, String)");
                                        this.biblioteca.borrarTransicionesGrXtransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Antes de borrar las transiciones hijas."
                                            ,"borrarProcedimiento(TpoPk, String)");
                                        this.biblioteca.borrarTransicionesHijasDeTransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                                        log.debug("Se borran primero las transiciones hijas.","borrarProcedimiento(TpoPk, String)");
                                        TrTransicionDAO trTransicionDao=new TrTransicionDAO(conexion);
                                        // The parent row is removed last. Its limits, caducidades,
                                        // relations, Gr nodes, Gr transitions and child
                                        // transitions are all deleted before it.
                                        trTransicionDao.eliminarTransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION().getREFTRANSICION());
                                        log.debug("Se borro la transición de la que colgaban las hijas.","borrarProcedimiento(TpoPk, String)");
                                        borrada=true;
                                    }// fin if principal.
                                } // fin if de expedientes en fase.
                                else{
                                    log.debug("Existen registros en la tabla TR_RELACION",
                                        "borrarProcedimiento(TpoPk, String)");
                                }// fin else.
                            }else{
                                log.debug("Existe ExCadExp.","borrarProcedimiento(TpoPk, String)");
                            }// fin else ExCadExp
                        }
                        else {
                            log
                                .debug("Existen para ésta transición avisos_caducidades asociadas " +
                                                        "a expedientes.",
                                    "borrarProcedimiento(TpoPk, String)");
                        }// fin else de avisos_caducidades.

                        // Every transition that reaches here but was not physically deleted is
                        // invalidated instead: children first, then the parent with VALIDA "N".
                        if(!borrada){
                            //INVALIDACION DE LAS TRANSICIONES.
                            // SE INVALIDAN LAS TRANSICIONES HIJAS Y LUEGO LA PADRE.
                            log.debug("La transición ó transiciones hijas tienen registros " +
                                                        "hijos en expedientes_en_fase.","borrarProcedimiento(TpoPk, String)");
                            this.biblioteca.invalidarTransicionesHijas(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                            log.debug("Se invalidaron las transiciones hijas correctamente.","borrarProcedimiento(TpoPk, String)");
                            // VALIDA is set on the object before invalidarTransicion receives it.
                            trTransicionDefProcedimientoBBDD[i].getTRANSICION().setVALIDA("N");
                            this.biblioteca.invalidarTransicion(trTransicionDefProcedimientoBBDD[i].getTRANSICION());
                            log.debug("Se invalido correctamente la transición.","borrarProcedimiento(TpoPk, String)");
                        } // if transicion borrada.
                    } // fin if que comprueba si existen otras evoluciones que usen la misma.
                    else{
                        log.debug("Existen evoluciones para esta transición.","borrarProcedimiento(TpoPk, String)");
                    }
                    
                } // fin for transiciones del procedimiento
                
                // fases colgadas de la propia evolución.
                if(tipoBorrado.equals("A")||tipoBorrado.equals("I")){
                
                    log.debug(new StringBuffer("Lista de fases a tratar: ").append(cjtoFases)
                        .toString(), METHOD_NAME);
                    // Runs after the transition loop so that cjtoFases holds the phases of every
                    // deleted transition.
                    deleteFases(idDefProc,cjtoFases);
                    
                    log.debug(new StringBuffer("Lista de tipos de documentos: ")
                        .append(cjtoTipoDocumentos).toString(), METHOD_NAME);
                    // Called after the TR_DOCPER_X_TIPOS_EVOL rows are gone. tipoBorrado is passed
                    // through so the callee can tell "A" from "I".
                    deleteTipoDocumento(cjtoTipoDocumentos,tipoBorrado);
                    
                    
                    log.debug(new StringBuffer("Lista de bloques permitidos: ").append(cjtoBloquesPermitidos)
                        .toString(), METHOD_NAME);
                    // Called after the loop over TR_BLOQPER_X_TIPOS_EVOL, so it gets only blocks
                    // whose link rows no longer exist.
                    deleteBloques(cjtoBloquesPermitidos);
                
                    // borrar el tipo de evolución , es decir la version
                    // y el flujo
                    if(tipoBorrado.equals("A")){
                        log.debug("Procedemos a borrar las versiones y los flujos.",
                            "borrarProcedimiento(TpoPk, String)");
                        TrVersionDefProcedimientoDAO trVersionDefProcedimientoDao = new TrVersionDefProcedimientoDAO(conexion);
                        TrDefProcedimientoDAO trDefProcedimientoDao = new TrDefProcedimientoDAO(conexion);
                        TrVersionDefProcedimiento[] trVersionDefPRocedimiento = trVersionDefProcedimientoDao.obtenerVersionDefProcedimiento
                            (idDefProc,null,new ClausulaWhere(),new ClausulaOrderBy());
                        // borra_evol stays true only if no expediente en fase uses the evolution
                        // and existeEnCambiosEvolucionExpediente is false on every pass. The check
                        // does not depend on t, so either every version is deleted or none is.
                        // With no versions, the loop is skipped and the definition is still
                        // deleted.
                        boolean borra_evol=true;
                        
                        // comprobamos si el tipo de evolución  tiene instancias.
                        if(!this.biblioteca.existenExpedientesEnFaseXevol(idDefProc)){
                            // comprobamos si la versión está en uso.
                            for(int t=0;(trVersionDefPRocedimiento!=null) && (t<trVersionDefPRocedimiento.length);t++){
                                if(!this.biblioteca.existeEnCambiosEvolucionExpediente(idDefProc)){
                                log.debug("Vamos a borrar la versión del flujo.","borrarProcedimiento(TpoPk, String)");
                                trVersionDefProcedimientoDao.eliminarVersionDefProcedimiento(idDefProc,
                                    trVersionDefPRocedimiento[t].getTIPOEXP().getREFTIPOEXP());
                                }
                                else{
                                    borra_evol=false;
                                }
                            }
                        }else{
                            borra_evol=false;
                        }
                        if(borra_evol){
                            // se invalidan las fases y se borra la definición.
                            TrFaseDAO trFasesDao = new TrFaseDAO(conexion);
                            log.debug("Antes de invalidar las fases.",
                                "borrarProcedimiento(TpoPk, String)");
                            // Phases of the definition are invalidated, not deleted, before the
                            // definition row itself is removed.
                            trFasesDao.invalidadFasesDefProc(idDefProc);
                            log.debug(new StringBuffer("Vamos a borrar el tipo de evolución : ")
                                .append(idDefProc).toString(), METHOD_NAME);
                            trDefProcedimientoDao.eliminarDefProcedimiento(idDefProc);
                            log.debug(new StringBuffer("Después de borrar el tipo de evolución : ")
                                .append(idDefProc).toString(), METHOD_NAME);
                            
                        }
                        else{
                            log.debug("No puedo borrarse el tipo de evolución ya " +
                            			"que existen expedientes que los referencian.",
                            "borrarProcedimiento(TpoPk, String)");
                        }
                        
                    }
                }

            }
            else {
                log.debug("No se ha encontrado la definición de procedimeinto en BBDD.", METHOD_NAME);
                // An unknown definition raises -20003, with its text taken from gestionError, and
                // nothing is deleted.
                throw new TrException(-20003L, gestionError(-20003L));
            }
        }
        catch (TrException e) {
            // TrException is rethrown unchanged so its own code reaches the caller.
            throw e;
        }
        catch (Exception e) {
            // Any other exception, including runtime ones, becomes -20300 without its original
            // message.
            throw new TrException(-20300L);
        }
    }

  /**
   * Procesa el subárbol de las condiciones de transición asociadas al procedimiento.
   *
   * @param listTags Lista de etiquetas/elementos.
   * @param listIdXmlConditions Lista de identificadores de condiciones del XML.
   * @param trConditionsList Lista de condiciones recuperadas del XML.
   * @param listIdXmlTransitions Lista de identificadores de transiciones del XML.
   * @param trTransitionsList Lista de transiciones recuperadas del XML.
   * @param idDefProcR Identificador del procedimiento.
   * @exception TrException Excepción interna de la clase.
   */
  protected void processTagCondicionTransicion(final List listTags,
                                               final ArrayList listIdXmlConditions,
                                               final ArrayList trConditionsList,
                                               final ArrayList listIdXmlTransitions,
                                               final ArrayList trTransitionsList,
                                               final TpoPK idDefProcR)
      throws TrException {
    final String METHOD_NAME = "processTagCondicionTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";

    // A null or empty list only logs a warning. No DAO is created and nothing is read or written.
    if (listTags == null || listTags.isEmpty()) {
      log.warn("No existen condiciones de transición definidas en el procedimiento.", METHOD_NAME);
      return;
    }

    // These two are declared outside the loop and never cleared, so each keeps the object set by
    // the most recent element that carried "condicion_id" or "transicion_id".
    TrCondicion trCondicion = null;
    TrTransicion trTransicion = null;
    TrCondicionTransicion trCondicionTransicion = null;
    TrCondicionTransicion [] trCondicionTransicionBBDD = null;
    // One DAO, built on the import connection, serves every element in the list.
    TrCondicionTransicionDAO trCondicionTransicionDao = new TrCondicionTransicionDAO(conexion);
    TrDefProcedimiento trDefProcedimiento = null;
    for (ListIterator iterator = listTags.listIterator(); iterator.hasNext();) {
      // A fresh object is built for every list entry, so attribute values never carry over from
      // one element to the next.
      trCondicionTransicion = new TrCondicionTransicion();

      Object object = iterator.next();
      if (object instanceof Element) {
        Element element = (Element) object;
        
        logSubTag("CONDICIONES_TRANSICION", element, METHOD_NAME);

        // The tag name is compared ignoring case. Elements with any other name are logged and
        // skipped.
        if (element.getName().equalsIgnoreCase("CONDICION_TRANSICION")) {
          for (ListIterator iterator2 = element.getAttributes().listIterator();iterator2.hasNext();) {
            final Attribute attr = (Attribute) iterator2.next();

            // Attributes with names not handled below are only logged and otherwise ignored.
            logAttr(attr, METHOD_NAME);

            // "id"
            if (attr.getName().equalsIgnoreCase("id")) {
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "obligatoria"
            if (attr.getName().equalsIgnoreCase("obligatoria")) {
              trCondicionTransicion.setOBLIGATORIA(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "condicion_id"
            if (attr.getName().equalsIgnoreCase("condicion_id")) {
              log.debug("Antes de recuperar el identificador de condición en la lista de condiciones tratadas.", METHOD_NAME);

              // Compruebo que el identificador de la condición indicado se encuentra en la lista de identificadores del XML.
              trCondicion = (TrCondicion)searchInList(attr, element, listIdXmlConditions, trConditionsList);

              // An unknown condition reference stops the whole run with an exception. Later
              // elements in the list are not processed.
              if (trCondicion == null) {
                throw new TrException("El ID de condición indicado, no se ha encontrado en la lista de condiciones del XML.");
              }
              log.debug("Después de recuperar el identificador de condición en la lista de condiciones tratadas.", METHOD_NAME);

              // Establezco el identificador de la condición a partir de la lista de referencias que se habian obtenido
              // de cada condición.
              trCondicionTransicion.setCONDICION(trCondicion);
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "transicion_id"
            if (attr.getName().equalsIgnoreCase("transicion_id")) {
              log.debug("Antes de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);

              // Compruebo que el identificador de la transición indicado se encuentra en la lista de identificadores del XML.
              trTransicion = (TrTransicion)searchInList(attr, element, listIdXmlTransitions, trTransitionsList);

              // An unknown transition reference also stops the whole run with an exception.
              if (trTransicion == null) {
                throw new TrException("El ID de transición indicado, no se ha encontrado en la lista de transiciones del XML.");
              }
              log.debug("Después de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);

              // Establezco el identificador de la transición a partir de la lista de referencias que se habian obtenido
              // de cada transición.
              trCondicionTransicion.setTRANSICION(trTransicion);
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "mensaje_ok"
            if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
              trCondicionTransicion.setMENSAJEOK(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "mensaje_no_ok"
            if (attr.getName().equalsIgnoreCase("mensaje_no_ok")) {
              trCondicionTransicion.setMENSAJENOOK(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "comprobar"
            if (attr.getName().equalsIgnoreCase("comprobar")) {
              trCondicionTransicion.setCOMPROBAR(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "mostrar_msj"
            if (attr.getName().equalsIgnoreCase("mostrar_msj")) {
              trCondicionTransicion.setMOSTRARMSJ(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
              continue;
            }

            // "valida"
            if (attr.getName().equalsIgnoreCase("valida")) {
              trCondicionTransicion.setVALIDA(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
          } // Fin del "for".

          // Agrego a la condición de transición el procedimiento.
          trDefProcedimiento = new TrDefProcedimiento();
          // Every row is tied to the procedure passed in, whatever the XML says.
          trDefProcedimiento.setREFDEFPROC(idDefProcR);
          trCondicionTransicion.setDEFPROC(trDefProcedimiento);

          log.debug("Antes de comprobar si existe en BBDD la condición de transición.", METHOD_NAME);
          // The existing row is looked up by the condition, transition and procedure references
          // together. It needs trCondicion and trTransicion to be non-null at this point.
          trCondicionTransicionBBDD =
              trCondicionTransicionDao.obtenerCondicionTransicion(trCondicion.getREFCONDICION(),
                                                                  trTransicion.getREFTRANSICION(),
                                                                  idDefProcR,
                                                                  new ClausulaWhere(),
                                                                  new ClausulaOrderBy());
          log.debug("Después de comprobar si existe en BBDD la condición de transición.", METHOD_NAME);

          // A null or empty result means no row exists for that combination, so the row is
          // inserted. The three empty TpoPK values are passed for the insert.
          if (trCondicionTransicionBBDD == null || trCondicionTransicionBBDD.length == 0) {
            log.debug("Condición de transición no existe en BBDD.", METHOD_NAME);

            trCondicionTransicionDao.insertarCondicionTransicion(trCondicionTransicion,
                                                                 new TpoPK(),
                                                                 new TpoPK(),
                                                                 new TpoPK());

            log.debug("Se inserto correctamente la condición de transición en BBDD.", METHOD_NAME);
            continue;
          }
          log.debug("Condición de transición ya existe en BBDD.", METHOD_NAME);

          // An existing row is overwritten with the XML values only when update is true. Otherwise
          // the stored row is left as it is and the element is skipped.
          if (update) {
            trCondicionTransicionDao.modificarCondicionTransicion(trCondicionTransicion);
            log.debug("Se actualizo correctamente la condición de transición en BBDD.", METHOD_NAME);
          }
          continue;
        } // end of "if (element.getName().equalsIgnoreCase(...))".

        logIncorrectTag("CONDICIONES_TRANSICION", element, METHOD_NAME);
        continue;
      } // end of "if (object instanceof Element)".
      // Entries that are not elements, such as text or comments, are logged as incorrect and
      // skipped.
      logIncorrectTag("CONDICIONES_TRANSICION", object, METHOD_NAME);
    }
  }

	/**
	 * La condici&oacute;n debe estar relacionada con la fase de la tarea.
	 * @param listTags Los elementos CONDICIONES_TAREA.
	 * @param listIdXmlConditions La lista de identificadores de condiciones.
	 * @param trConditionsList La lista de objetos TrCondicion correspondiente a la lista de identificadores.
	 * @param listIdXmlTaskPhase La lista de identificadores de tareas de fase.
	 * @param trTaskPhaseList La lista de tablas de tareas de fase correspondiente a la lista de identificadores.
	 * @param idDefProcR El identificador del procedimiento.
	 * @throws TrException 
	 */
	protected void processTagCondicionTarea(List listTags, ArrayList listIdXmlConditions, ArrayList trConditionsList,
										  ArrayList listIdXmlTaskPhase, ArrayList trTaskPhaseList, TpoPK idDefProcR) throws TrException {
		// For each CONDICION_TAREA, resolves its condition and task phase from the already
		// processed lists. It then stores a document condition or a block condition, depending on
		// what the phase's task references.
		String METHOD_NAME = "processTagCondicionTarea(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
		log.info("Into.", METHOD_NAME);
		// An empty list only logs a warning and the loop below does nothing.
		if (listTags == null || listTags.isEmpty()) {
			log.warn("No existen condiciones de tarea definidas en el procedimiento.", METHOD_NAME);
		}

		ListIterator iterator = listTags.listIterator();
		while (iterator.hasNext()) {

			// Reset for every element so values from one CONDICION_TAREA never carry over to the
			// next.
			TrFase trFase = null;
			TrCondicion trCondicion = null;
			String obligatoria 		= null;
			String mensaje_ok 		= null;
			String comprobar 		= null;
			String mostrarMsj 		= null;
			String valida 			= null;
			String mensaje_no_ok 	= null;
			Hashtable hashTableTarea = null;
			Hashtable hashTableTareaFase = null;

			Object object = iterator.next();
			if (object instanceof Element) {
				Element element = (Element) object;
				logSubTag("CONDICIONES_TRANSICION", element, METHOD_NAME);
				if (element.getName().equalsIgnoreCase("CONDICION_TAREA")) {
					//Se recuperan sus atributos.
					List listAttr = element.getAttributes();
					ListIterator iterator2 = listAttr.listIterator();
					while (iterator2.hasNext()) {
						Attribute attr = (Attribute) iterator2.next();
						logAttr(attr, METHOD_NAME);
						// The element's own "id" is ignored here. Attribute names are compared
						// case-insensitively, and unknown attributes are skipped without error.
						if (!attr.getName().equalsIgnoreCase("id")) {
							if (attr.getName().equalsIgnoreCase("obligatoria")) {
								obligatoria = attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("condicion_id")) {
								log.debug("Antes de recuperar el identificador de condición en la lista de condiciones tratadas.", METHOD_NAME);
								// The XML identifier is resolved against the conditions already
								// processed, so those lists must be filled before this method
								// runs.
								trCondicion = (TrCondicion) this.searchInList(attr, element, listIdXmlConditions, trConditionsList);
								log.debug("Ok.", METHOD_NAME);


							} else if (attr.getName().equalsIgnoreCase("tareafase_id")) {
								log.debug(new StringBuffer("Lista de tareas fase: ").append(trTaskPhaseList).toString(), METHOD_NAME);
								log.debug("Antes de recuperar el identificador de tarea de fase de la lista de tareas de fase tratadas.", METHOD_NAME);
								hashTableTareaFase = (Hashtable) this.searchInList(attr, element, listIdXmlTaskPhase, trTaskPhaseList);
								
								// An unresolved task phase aborts at once, unlike the condition,
								// which is only checked after all attributes are read.
								if(hashTableTareaFase == null || hashTableTareaFase.isEmpty()) {
									throw new TrException("El ID de tarea de fase indicado no se ha encontrado en la lista de tareas de fase del XML.");
								}
								
								log.debug(hashTableTareaFase.toString(),METHOD_NAME);
								log.debug("Después de recuperar el identificador de tareas de fase de la lista de tareas de fase tratadas.", METHOD_NAME);
								
								//Recuperamos la fase de la tarea de fase.
								log.debug("Recuperamos la fase de la tarea de fase.", METHOD_NAME);
								// The task-phase table holds the task table under "tarea_id" and
								// the TrFase under "fase_id". For block tasks it also holds the
								// block under "DATOS_BLOQUE".
								hashTableTarea = (Hashtable) hashTableTareaFase.get("tarea_id");

								if(hashTableTarea != null  && !hashTableTarea.isEmpty()) {
									log.debug("Antes de recuperar la tarea asociada a la tarea de fase.");
									trFase = (TrFase) hashTableTareaFase.get("fase_id");
									if(trFase == null) {
										throw new TrException("No se ha encontrado fase en la tarea de fase asociada.");
									}
									log.debug("Ok.", METHOD_NAME);
								}else{
									throw new TrException("La tarea de fase no dispone de tarea.");
								}
							} else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
								mensaje_ok = attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("mensaje_no_ok")) {
								mensaje_no_ok = attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("comprobar")) {
								comprobar= attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("mostrar_msj")) {
								mostrarMsj = attr.getValue();
								log.debug("Ok.", METHOD_NAME);

							} else if (attr.getName().equalsIgnoreCase("valida")) {
								valida = attr.getValue();
								log.debug("Ok.", METHOD_NAME);
							}
						}
					}

					//Se construye el estructurado de la condición de tarea y fase.
					if (trCondicion == null) {
						throw new TrException("El ID de la condición indicado no se ha encontrado en la lista de condiciones del XML.");
					}
					
					// A document takes precedence. If the task has both documento_id and
					// bloque_fin_id, only the document condition is stored.
					if (hashTableTarea.get("documento_id") != null) {
						
						// SE RECUPERAN LOS DATOS DEL DOCUMENTO.
						
						log.debug("Antes de recuperar el documento de la tarea.", METHOD_NAME);
						TrTipoDocumento trTipoDocumento = (TrTipoDocumento) hashTableTarea.get("documento_id");
					
						if (trTipoDocumento == null) {
							throw new TrException("No se ha encontrado el tipo de documento asociado.");
						}
						
						TrCondicionDocumentoPermitido trCondicionDocumentoPermitido = new TrCondicionDocumentoPermitido();
						trCondicionDocumentoPermitido.setFASE(trFase);
						trCondicionDocumentoPermitido.setCONDICION(trCondicion);
						trCondicionDocumentoPermitido.setOBLIGATORIA(obligatoria);
						trCondicionDocumentoPermitido.setCOMPROBAR(comprobar);
						trCondicionDocumentoPermitido.setMENSAJEOK(mensaje_ok);
						trCondicionDocumentoPermitido.setMENSAJENOOK(mensaje_no_ok);
						trCondicionDocumentoPermitido.setMOSTRARMSJ(mostrarMsj);
						trCondicionDocumentoPermitido.setVALIDA(valida);
						trCondicionDocumentoPermitido.setTIPODOC(trTipoDocumento);
						trCondicionDocumentoPermitido.setREFDEFPROC(idDefProcR);
						
						TrCondicionDocumentoPermitidoDAO trCondicionDocumentoPermitidoDao = new TrCondicionDocumentoPermitidoDAO(this.conexion);
						log.debug("Antes de comprobar si existe en BBDD la condición de documento permitido asociado a la tarea.", METHOD_NAME);
						// A row counts as existing when document type, condition, phase and
						// procedure all match.
						TrCondicionDocumentoPermitido[] trCondicionDocumentoPermitidoBBDD = trCondicionDocumentoPermitidoDao.obtenerCondicionDocumentoPermitido(trTipoDocumento.getREFTIPODOC(),
								trCondicion.getREFCONDICION(), trFase.getREFFASE(), idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
						log.debug("Después de comprobar si existe en BBDD la condición de documento de tarea.", METHOD_NAME);
						
						if (trCondicionDocumentoPermitidoBBDD == null || trCondicionDocumentoPermitidoBBDD.length == 0) {
							log.debug("condición de documento de tarea no existe en BBDD.", METHOD_NAME);
							trCondicionDocumentoPermitidoDao.insertarCondicionDocumentoPermitido(trCondicionDocumentoPermitido, new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
							log.debug("Se inserto correctamente la condición de documento de tarea en BBDD.", METHOD_NAME);
						}else{
							log.debug("condición de documento de tarea ya existe en BBDD.", METHOD_NAME);
							// Without update, the XML values for an existing row are silently
							// ignored.
							if(this.update) {
								trCondicionDocumentoPermitidoDao.modificarCondicionDocumentoPermitido(trCondicionDocumentoPermitido);
								log.debug("Se actualizo correctamente la condición de documento de tarea en BBDD.", METHOD_NAME);
							}
						}
					}else if (hashTableTarea.get("bloque_fin_id") != null) {
						
						// SE RECUPERAN LOS DATOS DEL BLOQUE.
						
						TrBloquePermitido trBloquePermitido = (TrBloquePermitido) hashTableTareaFase.get("DATOS_BLOQUE");

						if (trBloquePermitido == null) {
							throw new TrException("No se ha encontrado el bloque permitido asociado.");
						}

						TrCondicionBloquePermitido trCondicionBloquePermitido = new TrCondicionBloquePermitido();
						// Only the phase reference is stored here, not the TrFase object.
						trCondicionBloquePermitido.setREFFASE(trFase.getREFFASE());
						trCondicionBloquePermitido.setCONDICION(trCondicion);
						trCondicionBloquePermitido.setOBLIGATORIA(obligatoria);
						trCondicionBloquePermitido.setCOMPROBAR(comprobar);
						trCondicionBloquePermitido.setMENSAJEOK(mensaje_ok);
						trCondicionBloquePermitido.setMENSAJENOOK(mensaje_no_ok);
						trCondicionBloquePermitido.setMOSTRARMSJ(mostrarMsj);
						trCondicionBloquePermitido.setVALIDA(valida);
						trCondicionBloquePermitido.setREFDEFPROC(idDefProcR);
						trCondicionBloquePermitido.setBLOQUEPER(trBloquePermitido);

						TrCondicionBloquePermitidoDAO trCondicionBloquePermitidoDao = new TrCondicionBloquePermitidoDAO(this.conexion);
						log.debug("Antes de comprobar si existe en BBDD la condición de bloque permitido asociado a la tarea.", METHOD_NAME);
						// The key for blocks is condition, procedure and block. The phase is not
						// part of it, so the same condition and block under another phase matches
						// the existing row.
						TrCondicionBloquePermitido[] trCondicionBloquePermitidoBBDD = trCondicionBloquePermitidoDao.obtenerCondicionBloquePermitido(
								trCondicion.getREFCONDICION(), idDefProcR, trBloquePermitido.getREFBLOQUEPER(),
								new ClausulaWhere(), new ClausulaOrderBy());
						log.debug("Después de comprobar si existe en BBDD la condición de blqoue permitido de tarea.", METHOD_NAME);
						
						if (trCondicionBloquePermitidoBBDD == null || trCondicionBloquePermitidoBBDD.length == 0) {
							log.debug("condición de bloque permitido no existe en BBDD.", METHOD_NAME);
							trCondicionBloquePermitidoDao.insertarCondicionBloquePermitido(trCondicionBloquePermitido, new TpoPK(), new TpoPK(), new TpoPK());
							log.debug("Se inserto correctamente la condición de bloque permitido de tarea en BBDD.", METHOD_NAME);
						}else{
							log.debug("condición de bloque permitido de tarea ya existe en BBDD.", METHOD_NAME);
							if(this.update) {
								trCondicionBloquePermitidoDao.modificarCondicionBloquePermitido(trCondicionBloquePermitido);
								log.debug("Se actualizo correctamente la condición de bloque permitido de tarea en BBDD.", METHOD_NAME);
							}
						}
					}else{
						// A task with neither a document nor a block aborts the whole import.
						log.error("No se ha encontrado una documento o bloque asociado a la tarea.", METHOD_NAME);
						throw new TrException("No se ha encontrado una documento o bloque asociado a la tarea.");
					}
				} else {
					// Unexpected elements are logged and skipped, not fatal.
					logIncorrectTag("CONDICION_TAREA", element, METHOD_NAME);
				}
			} else {
				// Non-element nodes such as text or comments are logged and skipped.
				logIncorrectTag("CONDICION_TAREA", object, METHOD_NAME);
			}
		}
	}

	/** 
	 * El contenido es: 
	 * 		* Opcionalmente, el elemento CONDICIONES_TRANSICION (Elemento. Cero o Más )
	 * 		* Opcionalmente, el elemento CONDICIONES_TAREA (Elemento. Cero o Más )
	 * @param listTags Los elementos CONDICIONES_TRAMITACION.
	 * @param listIdXmlConditions La lista de identificadores de condiciones.
	 * @param trConditionsList La lista de objetos TrCondicion correspondiente a la lista de identificadores.
	 * @param listIdXmlTransitions La lista de identificadores de transiciones.
	 * @param trTransitionsList La lista de transiciones correspondiente a la lista de identificadores.
	 * @param listIdXmlTaskPhase La lista de identificadores de tareas de fase.
	 * @param trTaskPhaseList La lista de tablas de tareas de fase correspondiente a la lista de identificadores.
	 * @param idDefProcR El identificador del procedimiento.
	 * @throws TrException 
	 */
	protected void processTagCondicionesTransicion (List listTags, ArrayList listIdXmlConditions, ArrayList trConditionsList,
												ArrayList listIdXmlTransitions, ArrayList trTransitionsList, ArrayList listIdXmlTaskPhase, ArrayList trTaskPhaseList, TpoPK idDefProcR) throws TrException {
		// Dispatches each child of CONDICIONES_TRAMITACION to its handler in document order. Both
		// kinds may appear any number of times and in any order.
		String METHOD_NAME  = "processTagCondicionesTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
		log.info("Into.", METHOD_NAME);
		if (listTags == null || listTags.isEmpty()) {
			log.warn("No existen condiciones de tramitación definidas en el procedimiento."  ,METHOD_NAME);
		}

		ListIterator iterator = listTags.listIterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (object instanceof Element) {
				Element element = (Element) object;
				logSubTag("CONDICIONES_TRAMITACION", element, METHOD_NAME);
				// Tag names are matched case-insensitively.
				if (element.getName().equalsIgnoreCase("CONDICIONES_TRANSICION")) {
					// Opcionalmente, el elemento CONDICIONES_TRANSICION
					processTagCondicionTransicion(element.getChildren(), listIdXmlConditions, trConditionsList, listIdXmlTransitions, trTransitionsList, idDefProcR);
				} else if (element.getName().equalsIgnoreCase("CONDICIONES_TAREA")) {
					// Opcionalmente, el elemento CONDICIONES_TAREA
					processTagCondicionTarea(element.getChildren(), listIdXmlConditions, trConditionsList, listIdXmlTaskPhase, trTaskPhaseList, idDefProcR);
				} else {
					logIncorrectTag("CONDICIONES_TRANSICION ó CONDICIONES_TAREA", object, METHOD_NAME);
				}
			} else {
				// Non-element children are logged and skipped.
				logIncorrectTag("CONDICIONES_TRANSICION ó CONDICIONES_TAREA", object, METHOD_NAME);
			}
		}
	}

  /** trata las etiquetas ACCION_TRANSICION y las inserta o actualiza en BBDD */
  protected void processTagAccionTransicion(List listTags, ArrayList listIdXmlActions, ArrayList trActionsList, ArrayList listIdXmlTransitions,
                                            ArrayList trTransitionsList, TpoPK idDefProcR) throws TrException {
    final String METHOD_NAME = "processTagAccionTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)"; 
    log.info("Into.", METHOD_NAME);
    
    // comprobamos si se especifico la etiqueta <ACCIONES_TRANSICION>
    if (listTags == null || listTags.isEmpty()) {
      log.warn("No existen acciones de transición definidas en el procedimiento.", METHOD_NAME);
    }  
    
    TrAccionTransicionDAO   trAccionTransicionDao  = new TrAccionTransicionDAO(conexion);
    TrAccionTransicion      trAccionTransicion     = null;
    TrTransicion            trTransicion           = null;
    TrAccion                trAccion               = null;
    TrAccionTransicion[]    trAccionTransicionBBDD = null;
    ListIterator            iterator               = listTags.listIterator();
    Element                 elementAcc             = null;
    List                    listAttr               = null;
    ListIterator            iterator2              = null;
    Object                  elemAccion             = null;
    Object                  elemTransicion         = null;
    Attribute               attr                   = null;
    while (iterator.hasNext()) {
      // A new object per element keeps the message and flag attributes of one element from leaking
      // into the next.
      trAccionTransicion = new TrAccionTransicion();
      Object temp = iterator.next();
      if (temp instanceof Element) {
        elementAcc = (Element)temp;
        logSubTag("ACCIONES_TRANSICION", elementAcc, METHOD_NAME);
        // Tag and attribute names are matched ignoring case; other tags are logged and skipped,
        // and unknown attributes are ignored.
        if (elementAcc.getName().equalsIgnoreCase("ACCION_TRANSICION")) {
          listAttr = elementAcc.getAttributes();
          iterator2 = listAttr.listIterator();
          while (iterator2.hasNext()) {
            attr = (Attribute)iterator2.next();
      	    logAttr(attr, METHOD_NAME);
            // The id attribute is accepted but not stored, because the row is identified by
            // action, transition and definition together.
            if (attr.getName().equalsIgnoreCase("id")) {
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("accion_id")) {
              /** información de control */
              log.debug("Antes de recuperar el identificador de acción en la lista de acciones tratadas.", METHOD_NAME);
              // The XML id is resolved against the actions built earlier, so actions must be
              // processed before this method; an unknown id stops the whole import, and elements
              // already written are not rolled back here.
              elemAccion = searchInList(attr, elementAcc, listIdXmlActions, trActionsList);
              if (elemAccion == null) {
                throw new TrException("El ID de acción indicado no se ha encontrado en la lista de acciones del XML.");
              }
              /** información de control */
              log.debug("Después de recuperar el identificador de acción en la lista de acciones tratadas.", METHOD_NAME);
              trAccion = (TrAccion)elemAccion;
              trAccionTransicion.setACCION(trAccion);
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("transicion_id")) {
              /** información de control */
              log.debug("Antes de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);
              // Transitions are resolved the same way, so they must also be processed before this
              // method.
              elemTransicion = searchInList(attr, elementAcc, listIdXmlTransitions, trTransitionsList);
              if (elemTransicion == null) {
                throw new TrException("El ID de transición indicado no se ha encontrado en la lista de transiciones del XML.");
              }
              /** información de control */
              log.debug("Después de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);
              trTransicion = (TrTransicion)elemTransicion;
              trAccionTransicion.setTRANSICION(trTransicion);
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
              trAccionTransicion.setMENSAJEOK(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mensaje_no_ok")) {
              trAccionTransicion.setMENSAJENOOK(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("comprobar")) {
              trAccionTransicion.setCOMPROBAR(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mostrar_msj")) {
              trAccionTransicion.setMOSTRARMSJ(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("valida")) {
              trAccionTransicion.setVALIDA(attr.getValue());
              log.debug("Ok.", METHOD_NAME);
            }
          } 
          // The owning definition always comes from idDefProcR, never from the XML, so every row
          // belongs to the procedure being loaded.
          TrDefProcedimiento trDefProcedimiento = new TrDefProcedimiento();
          trDefProcedimiento.setREFDEFPROC(idDefProcR);
          trAccionTransicion.setDEFPROC(trDefProcedimiento);
          // comprobamos si la acción de transición existe 
          log.debug("Antes de comprobar si existe en BBDD la acción de transición.", METHOD_NAME);
          // Existence is checked on the same triple of action, transition and definition that
          // identifies the row.
          trAccionTransicionBBDD = trAccionTransicionDao.obtenerAccionTransicion(trAccion.getREFACCION(), trTransicion.getREFTRANSICION(), idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
          log.debug("Después de comprobar si existe en BBDD la acción de transición.", METHOD_NAME);
          // si no existe la acción de transicion se debe insertar
          if (trAccionTransicionBBDD == null || trAccionTransicionBBDD.length == 0) {
            log.debug("Acción de transición no existe en BBDD.", METHOD_NAME);
            // insertar acción de transición
            trAccionTransicionDao.insertarAccionTransicion(trAccionTransicion, new TpoPK(), new TpoPK(), new TpoPK());
            log.debug("Se inserto correctamente la acción de transición en BBDD.", METHOD_NAME);
          }
          // en caso contrario se actualizar la acción de transicion si se le indico que realice tal operación
          else {
            log.debug("Acción de transición ya existe en BBDD.", METHOD_NAME);
            // With update false an existing row is left unchanged, so importing the same XML again
            // adds only the missing rows.
            if (update) {
              trAccionTransicionDao.modificarAccionTransicion(trAccionTransicion);
              log.debug("Se actualizo correctamente la acción de transición en BBDD.", METHOD_NAME);
            }
          }
        } 
        else {
          logIncorrectTag("ACCION_TRANSICION", elementAcc, METHOD_NAME);
        }
      }
      else {
        // Entries that are not JDOM elements are logged and skipped instead of aborting the
        // import.
        logIncorrectTag("ACCION_TRANSICION", temp, METHOD_NAME);
      }
    }
  } /* end of method -- #processTagAccionTransicion# */ 

    /**
     * Método que procesa la etiqueta ACCION_TAREA del documento XML
     * @param listTags es un <code>List</code> con las etiquetas del documento de tipo <code>Element</code>
     * @param listIdXmlActions es un <code>ArrayList</code> con los identificadores de todas las acciones definidas
     * en el fichero XML, de tipo <code>String</code>. Se utilizan para poder relacionar una acción con su objeto
     * de base de datos.
     * @param trActionsList es un <code>ArrayList</code> con las acciones de la base de datos. Se van incorporando
     * a medida que se van obteniendo.
     * @param listIdXmlTaskPhase es un <code>ArrayList</code> con los identificadores de todas las tareas de fase
     * definidas en el fichero XML, de tipo <code>String</code>. Se utilizan para poder relacionar una tarea de fase
     * con su objeto de base de datos.
     * @param trTaskPhaseList es un <code>ArrayList</code> con los tareas de fase de la base de datos.
     * En alguna tarea, se puede encontrar asociado un documento o un bloque que también deberán de recuperarse
     * de las listas correspondientes, para insertarlos junto a la tarea de fase.
     * @param idDefProcR con el identificador del procedimiento definido de base de datos. 
     * @throws TrException
     */
    protected void processTagAccionTarea(List listTags, ArrayList listIdXmlActions, ArrayList trActionsList, ArrayList listIdXmlTaskPhase, ArrayList trTaskPhaseList, TpoPK idDefProcR) throws TrException {
        // Only used to tag log entries for this method.
        String METHOD_NAME = "processTagAccionTarea(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);

        // A null or empty list is not an error. The method logs a warning and stores nothing.
        if(listTags == null || listTags.isEmpty()){
            log.warn("No existen acciones de tarea definidas en el procedimiento.", METHOD_NAME);
            return;
        }
        // The loop variables are declared inside the loop, so values from one ACCION_TAREA never
        // carry over to the next. A missing optional attribute stays null.
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()) {

            //Almacenará la fase a la que pertenece la tarea.
            TrFase trFase = null;

            //Almacenará la acción asociada al documento/bloque.
            TrAccion trAccion = null;

            //Etiqueta actual.
            Object object = iterator.next();

            //Valor del atributo obligatoria.
            String obligatoria = null;

            //Almacenará TrTareaFase definido en el XML.
            Hashtable hashTableTareaFase = null;

            //Almacenará TrTarea definido en el XML.
            Hashtable hashTableTarea = null;

            //Atributos de la acción de tarea.
            String mensaje_ok = null;
            String mensaje_no_ok = null;
            String comprobar = null;
            String mostrarMsj = null;
            String valida = null;

            //Miro si la etiqueta es de tipo Element.
            if (object instanceof Element) {
                Element element = (Element) object;
                logSubTag("ACCIONES_TRANSICION", element, METHOD_NAME);
                //Se trata el elemento ACCION_TAREA.
                if (element.getName().equalsIgnoreCase("ACCION_TAREA")) {
                    //Obtengo la lista de atributos.
                    List listAttr = element.getAttributes();
                    ListIterator iterator2 = listAttr.listIterator();
                    // Attributes may come in any order, because the database object is built only
                    // after all of them are read. Names are compared ignoring case, and unknown
                    // names are skipped without any warning.
                    while (iterator2.hasNext()) {
                        Attribute attr = (Attribute) iterator2.next();
                        logAttr(attr, METHOD_NAME);

                        //Atributo: id.
                        if (attr.getName().equalsIgnoreCase("id")) {
                            // The id attribute is accepted but not used when building the action.
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: obligatoria.
                        else if (attr.getName().equalsIgnoreCase("obligatoria")) {
                            obligatoria = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: accion_id.
                        else if (attr.getName().equalsIgnoreCase("accion_id")) {
                            log.debug("Antes de recuperar el identificador de acción en la lista de acciones tratadas.", METHOD_NAME);
                            // The lookup needs the actions to have been resolved earlier into the
                            // paired id and object lists. An unknown id aborts the import at this
                            // attribute.
                            trAccion = (TrAccion) searchInList(attr, element, listIdXmlActions, trActionsList);
                            if (trAccion == null) {
                                throw new TrException("El ID de acción indicado no se ha encontrado en la lista de acciones del XML.");
                            }
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: tareafase_id.
                        else if (attr.getName().equalsIgnoreCase("tareafase_id")) {
                            log.debug(new StringBuffer("Lista de tareas fase: ").append(trTaskPhaseList).toString(), METHOD_NAME);
                            log.debug("Antes de recuperar el identificador de tarea de fase de la lista de tareas de fase tratadas.", METHOD_NAME);
                            hashTableTareaFase = (Hashtable) searchInList(attr, element, listIdXmlTaskPhase, trTaskPhaseList);
                            // An empty table is treated the same as an id that was not found, and
                            // the whole import stops with an exception.
                            if (hashTableTareaFase != null && !hashTableTareaFase.isEmpty()) {
                                log.debug(hashTableTareaFase.toString(), METHOD_NAME);
                                log.debug("Después de recuperar el identificador de tareas de fase de la lista de tareas de fase tratadas.", METHOD_NAME);

                                //Obtengo la tarea que compone la tarea de fase.
                                log.debug("Recuperamos la fase de la tarea de fase.", METHOD_NAME);
                                hashTableTarea = (Hashtable) hashTableTareaFase.get("tarea_id");
                                // A tarea de fase whose tarea_id entry is missing or empty is
                                // rejected here, before any database work for this element.
                                if (hashTableTarea != null && !hashTableTarea.isEmpty()) {
                                    //Obtenemos la fase a la que pertenece la tarea.
                                    log.debug("Antes de recuperar la tarea asociada a la tarea de fase.");
                                    // The phase is read from the tarea de fase table under
                                    // fase_id, not from the tarea table. It must be a TrFase, or
                                    // the cast fails.
                                    trFase = (TrFase) hashTableTareaFase.get("fase_id");
                                    if (trFase == null) {
                                        throw new TrException("La fase de la tarea es vacia o no se ha podido encontrar.");
                                    }
                                    log.debug("Ok.", METHOD_NAME);
                                }
                                else {
                                    throw new TrException("La tarea de fase no dispone de tarea.");
                                }
                            }
                            else {
                                throw new TrException("El ID de tarea de fase indicado, no se ha encontrado en la lista de tareas de fase del XML.");
                            }
                        }
                        //Atributo: mensaje_ok.
                        else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
                            mensaje_ok = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: mensaje_no_ok.
                        else if (attr.getName().equalsIgnoreCase("mensaje_no_ok")) {
                            mensaje_no_ok = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: comprobar.
                        else if (attr.getName().equalsIgnoreCase("comprobar")) {
                            comprobar = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: mostrar_msj.
                        else if (attr.getName().equalsIgnoreCase("mostrar_msj")) {
                            mostrarMsj = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                        //Atributo: valida.
                        else if (attr.getName().equalsIgnoreCase("valida")) {
                            valida = attr.getValue();
                            log.debug("Ok.", METHOD_NAME);
                        }
                    }

                    // The checks below read hashTableTarea, which is only filled when a
                    // tareafase_id attribute was processed, so each ACCION_TAREA is expected to
                    // carry both accion_id and tareafase_id.
                    if (trAccion == null) {
                        throw new TrException("El ID de la acción indicado no se ha encontrado en la lista de condiciones del XML.");
                    }
                    else {
                        //Compruebo si la tarea de fase hace referencia a un documento, o por el contrario es de tipo bloque.
                        if(hashTableTarea.get("documento_id") != null){
                            log.debug("Antes de recuperar el documento de la tarea.", METHOD_NAME);
                            TrTipoDocumento trTipoDocumento = (TrTipoDocumento) hashTableTarea.get("documento_id");
                            if (trTipoDocumento == null) {
                                throw new TrException("No se ha encontrado el tipo de documento asociado.");
                            }
                            // The optional attributes comprobar, mensaje_ok, mensaje_no_ok,
                            // mostrar_msj and valida are passed as read, including null when
                            // absent.
                            TrAccionDocumentoPermitido trAccionDocumentoPermitido = new TrAccionDocumentoPermitido();
                            trAccionDocumentoPermitido.setFASE(trFase);
                            trAccionDocumentoPermitido.setACCION(trAccion);
                            trAccionDocumentoPermitido.setCOMPROBAR(comprobar);
                            trAccionDocumentoPermitido.setMENSAJEOK(mensaje_ok);
                            trAccionDocumentoPermitido.setMENSAJENOOK(mensaje_no_ok);
                            trAccionDocumentoPermitido.setMOSTRARMSJ(mostrarMsj);
                            trAccionDocumentoPermitido.setVALIDA(valida);
                            trAccionDocumentoPermitido.setTIPODOC(trTipoDocumento);
                            trAccionDocumentoPermitido.setREFDEFPROC(idDefProcR);

                            //Obtenemos la acciones de documento que coincidan con el procedimiento, fase, acción y documento indicadas.
                            TrAccionDocumentoPermitidoDAO trAccionDocumentoPermitidoDao = new TrAccionDocumentoPermitidoDAO(conexion);
                            log.debug("Antes de comprobar si existe en BBDD la accion de documento permitido asociado a la tarea.", METHOD_NAME);
                            // Existing document actions are matched by document type, action,
                            // phase and procedure together. A change in any of the four inserts a
                            // new row instead of finding the old one.
                            TrAccionDocumentoPermitido trAccionDocumentoPermitidoBBDD[] = trAccionDocumentoPermitidoDao.obtenerAccionDocumentoPermitido(trTipoDocumento.getREFTIPODOC(), trAccion.getREFACCION(), trFase.getREFFASE(), idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
                            log.debug("Después de comprobar si existe en BBDD la acción de documento de tarea.", METHOD_NAME);
                            // A null result and an empty array are both treated as "not stored
                            // yet".
                            if(trAccionDocumentoPermitidoBBDD == null || trAccionDocumentoPermitidoBBDD.length == 0){
                                log.debug("Accion de documento de tarea no existe en BBDD.", METHOD_NAME);
                                trAccionDocumentoPermitidoDao.insertarAccionDocumentoPermitido(trAccionDocumentoPermitido, new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
                                log.debug("Se inserto correctamente la Accion de documento de tarea en BBDD.", METHOD_NAME);
                            }
                            else{
                                log.debug("Accion de documento de tarea ya existe en BBDD.", METHOD_NAME);
                                // Without the update flag an existing row is left as it is.
                                // Importing the same XML again then inserts nothing new and
                                // changes nothing, and new attribute values are ignored.
                                if(update){
                                    trAccionDocumentoPermitidoDao.modificarAccionDocumentoPermitido(trAccionDocumentoPermitido);
                                    log.debug("Se actualizo correctamente la Accion de documento de tarea en BBDD.", METHOD_NAME);
                                }
                            }
                        }
                        else{
                            //Compruebo si el bloque asociado a la tarea está definido.
                            if(hashTableTarea.get("bloque_fin_id") != null){
                                //Obtenemos el bloque.
                                TrBloquePermitido trBloquePermitido = (TrBloquePermitido) hashTableTareaFase.get("DATOS_BLOQUE");
                                if (trBloquePermitido == null) {
                                    throw new TrException("No se ha encontrado el bloque permitido asociado.");
                                }
                                TrAccionBloquePermitido trAccionBloquePermitido = new TrAccionBloquePermitido();
                                // The block action stores only the phase reference, while the
                                // document action stores the whole TrFase object.
                                trAccionBloquePermitido.setREFFASE(trFase.getREFFASE());
                                trAccionBloquePermitido.setACCION(trAccion);
                                trAccionBloquePermitido.setCOMPROBAR(comprobar);
                                trAccionBloquePermitido.setMENSAJEOK(mensaje_ok);
                                trAccionBloquePermitido.setMENSAJENOOK(mensaje_no_ok);
                                trAccionBloquePermitido.setMOSTRARMSJ(mostrarMsj);
                                trAccionBloquePermitido.setVALIDA(valida);
                                trAccionBloquePermitido.setREFDEFPROC(idDefProcR);
                                trAccionBloquePermitido.setBLOQUEPER(trBloquePermitido);

                                //Obtenemos la acciones de bloque que coincidan con el procedimiento, acción y bloque indicados.
                                TrAccionBloquePermitidoDAO trAccionBloquePermitidoDao = new TrAccionBloquePermitidoDAO(conexion);
                                log.debug("Antes de comprobar si existe en BBDD la acción de bloque permitido asociado a la tarea.", METHOD_NAME);
                                // Existing block actions are matched by action, procedure and
                                // block only. The phase does not take part in the lookup, so the
                                // same action and block under another phase counts as already
                                // stored.
                                TrAccionBloquePermitido trAccionBloquePermitidoBBDD[] = trAccionBloquePermitidoDao.obtenerAccionBloquePermitido(trAccion.getREFACCION(), idDefProcR, trBloquePermitido.getREFBLOQUEPER(), new ClausulaWhere(), new ClausulaOrderBy());
                                log.debug("Después de comprobar si existe en BBDD la acción de blqoue permitido de tarea.", METHOD_NAME);
                                if(trAccionBloquePermitidoBBDD == null || trAccionBloquePermitidoBBDD.length == 0){
                                    log.debug("Accion de bloque permitido no existe en BBDD.", METHOD_NAME);
                                    trAccionBloquePermitidoDao.insertarAccionBloquePermitido(trAccionBloquePermitido, new TpoPK(), new TpoPK(), new TpoPK());
                                    log.debug("Se inserto correctamente la Accion de bloque permitido de tarea en BBDD.", METHOD_NAME);
                                }
                                else{
                                    log.debug("Accion de bloque permitido de tarea ya existe en BBDD.", METHOD_NAME);
                                    if(update){
                                        trAccionBloquePermitidoDao.modificarAccionBloquePermitido(trAccionBloquePermitido);
                                        log.debug("Se actualizo correctamente la Accion de bloque permitido de tarea en BBDD.", METHOD_NAME);
                                    }
                                }
                            }
                            else{
                                throw new TrException("No se ha encontrado una documento o bloque asociado a la tarea.");
                            }
                        }
                    }
                }
                else{
                    // Elements with a name other than ACCION_TAREA are only logged, and processing
                    // goes on with the next entry.
                    logIncorrectTag("ACCION_TAREA", element, METHOD_NAME);
                }
            }
            else {
                // Entries that are not Elements are logged and skipped instead of stopping the
                // import.
                logIncorrectTag("ACCION_TAREA", object, METHOD_NAME);
            }
        }

    }

    /**
     * Método que procesa la etiqueta ACCIONES_TRAMITACION del documento XML
     * @param listTags es un <code>List</code> con las etiquetas del documento de tipo <code>Element</code>
     * @param listIdXmlActions es un <code>ArrayList</code> con los identificadores de todas las acciones definidas
     * en el fichero XML, de tipo <code>String</code>. Se utilizan para poder relacionar una acción con su objeto
     * de base de datos.
     * @param trActionsList es un <code>ArrayList</code> con las acciones de la base de datos. Se van incorporando
     * a medida que se van obteniendo.
     * @param listIdXmlTransitions es un <code>ArrayList</code> con los identificadores de todas las
     * transiciones definidas en el fichero XML, de tipo <code>String</code>. Se utilizan para poder
     * relacionar una transición con su objeto de base de datos.
     * @param trTransitionsList es un <code>ArrayList</code> con las transiciones de la base de datos.
     * Se van incorporando a medida que se van obteniendo.
     * @param listIdXmlTaskPhase es un <code>ArrayList</code> con los identificadores de todas las tareas de fase
     * definidas en el fichero XML, de tipo <code>String</code>. Se utilizan para poder relacionar una tarea de fase
     * con su objeto de base de datos.
     * @param trTaskPhaseList es un <code>ArrayList</code> con los tareas de fase de la base de datos.
     * En alguna tarea, se puede encontrar asociado un documento o un bloque que también deberán de recuperarse
     * de las listas correspondientes, para insertarlos junto a la tarea de fase.
     * @param idDefProcR con el identificador del procedimiento definido de base de datos.
     * @throws TrException
     */
    protected void processTagAccionesTramitacion(List listTags,
                                                 ArrayList listIdXmlActions,
                                                 ArrayList trActionsList,
                                                 ArrayList listIdXmlTransitions,
                                                 ArrayList trTransitionsList,
                                                 ArrayList listIdXmlTaskPhase,
                                                 ArrayList trTaskPhaseList,
                                                 TpoPK idDefProcR) throws TrException {
        // Only used to tag log entries for this method.
        String METHOD_NAME = "processTagAccionesTramitacion(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);

        // A null or empty list only logs a warning, so a procedure without processing actions is
        // accepted.
        if(listTags == null || listTags.isEmpty()){
            log.warn("No existen acciones de tramitación definidas en el procedimiento.", METHOD_NAME);
            return;
        }
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()) {
            //Etiqueta actual.
            Object object = iterator.next();

            //Miro si la etiqueta es de tipo Element.
            if (object instanceof Element) {
                Element element = (Element) object;
                logSubTag("ACCIONES_TRAMITACION", element, METHOD_NAME);
                //Se trata el elemento ACCIONES_TRANSICION.
                if (element.getName().equalsIgnoreCase("ACCIONES_TRANSICION")) {
                    //Estudiamos el elemento ACCION_TRANSICION.
                    processTagAccionTransicion(element.getChildren(), listIdXmlActions, trActionsList, listIdXmlTransitions, trTransitionsList, idDefProcR);
                }
                //Se trata el elemento ACCIONES_TAREA.
                else if(element.getName().equalsIgnoreCase("ACCIONES_TAREA")){
                    //Estudiamos el elemento ACCION_TAREA.
                    processTagAccionTarea(element.getChildren(), listIdXmlActions, trActionsList, listIdXmlTaskPhase, trTaskPhaseList, idDefProcR);
                }
                else{
                    // An unexpected element name is logged and skipped, not rejected.
                    logIncorrectTag("ACCIONES_TRANSICION ó ACCIONES_TAREA", object, METHOD_NAME);
                }
            }
            else {
                logIncorrectTag("ACCIONES_TRANSICION ó ACCIONES_TAREA", object, METHOD_NAME);
            }
        }
    }

  /**
   * For each AVISO_TRANSICION element, resolves aviso_id and transicion_id through searchInList
   * against the pairs of XML-id and processed-object lists. It then inserts the warning-transition
   * row, or modifies it when it exists and update is set.
   */
  protected void processTagAvisoTransicion(List listTags,ArrayList listIdXmlWarning,ArrayList trWarningList,ArrayList listIdXmlTransitions,ArrayList trTransitionsList,TpoPK idDefProcR) throws TrException
  {
    final String METHOD_NAME="processTagAvisoTransicion(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
    log.info("Into.",METHOD_NAME);
    Object   dato    = null;
    Element  element = null;
    List     listAttr = null;
    Attribute attr   = null;
    
    TrAvisoTransicion trAvisoTransicion = null;
    TrAviso        trAviso = null;
    TrTransicion   trTransicion = null; 
    
    TrAvisoTransicionDAO trAvisoTransicionDao = null;
    
    // A null or empty list means nothing to load; returns before any DAO is created.
    if ( (listTags == null) || (listTags.isEmpty()))
    {
      log.warn("No existen avisos de transición definidas en el procedimiento.",METHOD_NAME);      
      return;
    }
    
    trAvisoTransicionDao = new TrAvisoTransicionDAO(this.conexion);
  
    ListIterator iter = listTags.listIterator();
    
  
    while (iter.hasNext()) {
      // A fresh entity per element, so attribute values from one tag are not copied into the next.
      trAvisoTransicion = new TrAvisoTransicion();
      dato= iter.next();
      if (dato instanceof Element) {
        element = (Element) dato;
        this.logSubTag("AVISOS_TRANSICION", element,METHOD_NAME);
  
        if (element.getName().equalsIgnoreCase("AVISO_TRANSICION")) {
          listAttr = element.getAttributes();
          ListIterator iterAttr = listAttr.listIterator();
          while (iterAttr.hasNext()) {
        	attr = (Attribute) iterAttr.next();
            this.logAttr( attr,METHOD_NAME);
            if (attr.getName().equalsIgnoreCase("id")) {
              // No tenemos NADA que hacer.
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("aviso_id")) {
              log.debug("Antes de recuperar el identificador de aviso en la lista de avisos tratados.",METHOD_NAME);
              // The attributes can come in any order: each branch only fills its own field, and
              // the database work runs after the whole loop.
              trAviso = (TrAviso) this.searchInList(attr, element, listIdXmlWarning, trWarningList);               
              log.debug("Después de recuperar el identificador de aviso en la lista de avisos tratados.",METHOD_NAME);
              trAvisoTransicion.setAVISO(trAviso);             
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("transicion_id")) {
              log.debug("Antes de recuperar el identificador de transición en la lista de transiciones tratadas.",METHOD_NAME);
              trTransicion = (TrTransicion) this.searchInList(attr, element, listIdXmlTransitions, trTransitionsList);              
              log.debug("Después de recuperar el identificador de transición en la lista de transiciones tratadas.",METHOD_NAME);
              trAvisoTransicion.setTRANSICION(trTransicion);              
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
              trAvisoTransicion.setMENSAJEOK(attr.getValue());              
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("comprobar")) {
              trAvisoTransicion.setCOMPROBAR(attr.getValue());              
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("valida")) {
              trAvisoTransicion.setVALIDA(attr.getValue());              
              log.debug("Ok.",METHOD_NAME);
            }
          } //while (iterAttr.hasNext())

          // The procedure definition always comes from the idDefProcR argument, never from the
          // XML.
          TrDefProcedimiento trDefProcedimiento = new TrDefProcedimiento();
          trDefProcedimiento.setREFDEFPROC(idDefProcR);
          trAvisoTransicion.setDEFPROC(trDefProcedimiento);
          
          log.debug("Antes de comprobar si existe en BBDD el aviso de transición.",METHOD_NAME);
          // The existence key is the warning, the transition and the procedure definition.
          TrAvisoTransicion[] trAvisoTransicionBBDD = trAvisoTransicionDao.obtenerAvisoTransicion(trAviso.getREFAVISO(), trTransicion.getREFTRANSICION(),idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
          log.debug("Después de comprobar si existe en BBDD el aviso de transición.",METHOD_NAME);
          // Both a null result and an empty array are treated as not found.
          if ( (trAvisoTransicionBBDD != null) && (trAvisoTransicionBBDD.length != 0) )
          {
            log.debug("Aviso de transición ya existe en BBDD.",METHOD_NAME);
            // Without update an existing row is kept as it is and no error is raised.
            if (this.update)
            {
              trAvisoTransicionDao.modificarAvisoTransicion(trAvisoTransicion);
              log.debug("Se actualizo correctamente el aviso de transición en BBDD.",METHOD_NAME);
            }
          }
          else
          {
            log.debug("Aviso de transición no existe en BBDD.",METHOD_NAME);
            trAvisoTransicionDao.insertarAvisoTransicion(trAvisoTransicion,new TpoPK(),new TpoPK(),new TpoPK());
            log.debug("Se inserto correctamente el aviso de transición en BBDD.",METHOD_NAME);
          }
        } // if (element.getName().equalsIgnoreCase("AVISO_TRANSICION"))
        else {
          // Elements with another name and non-element content are logged and skipped, and the
          // loop goes on.
          this.logIncorrectTag("AVISO_TRANSICION",element,METHOD_NAME);          
        }
      } // if (dato instanceof Element)
      else {
        this.logIncorrectTag("AVISO_TRANSICION",dato,METHOD_NAME);        
      }
    } // while (iter.hasNext())
  } //protected void processTagAvisoTransicion(List listTags,ArrayList listIdXmlWarning,ArrayList trWarningList,ArrayList listIdXmlTransitions,ArrayList trTransitionsList,TpoPK idDefProcR) throws TrException

  /**
   * For each AVISO_TAREA element, resolves the warning and the phase task from lists built
   * earlier. The task's content then decides what is stored: a document type produces a
   * permitted-document warning, a closing block produces a permitted-block warning. Any missing
   * reference throws TrException, which stops the remaining tags.
   */
  protected void processTagAvisoTarea(List listTags,ArrayList listIdXmlWarning,ArrayList trWarningList,ArrayList listIdXmlTaskPhase,ArrayList trTaskPhaseList,TpoPK idDefProcR) throws TrException
  {
    final String METHOD_NAME="processTagAvisoTarea(List, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
    log.info("Into.",METHOD_NAME);
    Object   dato    = null;
    Element  element = null;
    List     listAttr = null;
    Attribute attr   = null;
    
    TrAviso           trAviso               = null;
    TrFase            trFase                = null;
    Hashtable         hashTableTareaFase    = null;
    Hashtable         hashTableTarea        = null;
    String            mensaje_ok            = null;
    String            mensaje_no_ok         = null;
    String            comprobar             = null;
    String            valida                = null;
    
    ListIterator iter = listTags.listIterator();  
  
    while (iter.hasNext()) {      
      // Cleared per element so values from the previous AVISO_TAREA never end up in the next row.
      trAviso  = null;
      trFase   = null;      
      hashTableTareaFase = null;
      hashTableTarea     = null;
      mensaje_ok         = null;
      mensaje_no_ok      = null;
      comprobar          = null;
      valida             = null;
    	
      dato= iter.next();
      if (dato instanceof Element) {
        element = (Element) dato;
        this.logSubTag("AVISOS_TRANSICION", element,METHOD_NAME);
  
        // Attributes other than the ones handled below are logged and ignored.
        if (element.getName().equalsIgnoreCase("AVISO_TAREA")) {
          listAttr = element.getAttributes();
          ListIterator iterAttr = listAttr.listIterator();
          while (iterAttr.hasNext()) {
        	attr = (Attribute) iterAttr.next();
            this.logAttr( attr,METHOD_NAME);
            if (attr.getName().equalsIgnoreCase("id")) {
              // No tenemos NADA que hacer.              
            }
            else if (attr.getName().equalsIgnoreCase("aviso_id")) {
              log.debug("Antes de recuperar el identificador de aviso en la lista de avisos tratados.",METHOD_NAME);
              trAviso = (TrAviso) this.searchInList(attr, element, listIdXmlWarning, trWarningList);
              if (trAviso == null)
              {
                throw new TrException("El ID de aviso no se ha encontrado en la lista de avisos del XML.");              
              }
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("tareafase_id")) {
              log.debug(new StringBuffer("Lista de tareas fase: ").append(trTaskPhaseList).toString(),METHOD_NAME);
              log.debug("Antes de recuperar el identificador de tarea de fase de la lista de tareas de fase tratadas.",METHOD_NAME);
              // Each entry of trTaskPhaseList is a Hashtable. Under "tarea_id" it holds the task
              // as another Hashtable and under "fase_id" a TrFase. It may also hold the block
              // under "DATOS_BLOQUE".
              hashTableTareaFase = (Hashtable) this.searchInList(attr, element, listIdXmlTaskPhase, trTaskPhaseList);
              if ( (hashTableTareaFase == null) || (hashTableTareaFase.isEmpty()) )
              {
                throw new TrException("El ID de tarea de fase no se ha encontrado en la lista de tareas de fase del XML.");              
              }
              log.debug(hashTableTareaFase.toString(),METHOD_NAME);
              log.debug("Después de recuperar el identificador de tareas de fase de la lista de tareas de fase tratadas.",METHOD_NAME);
              log.debug("Recuperamos la fase de la tarea de fase.",METHOD_NAME);
              // The task must be present and non-empty. Its keys decide between the document and
              // the block branch further down.
              hashTableTarea     = (Hashtable) hashTableTareaFase.get("tarea_id");
              if ( (hashTableTarea == null) || (hashTableTarea.isEmpty()) )
              {
                throw new TrException("La tarea indicada en la tarea de fase no se ha podido recuperar correctamente.");                
              }
              
              log.debug("Antes de recuperar la tarea asociada a la tarea de fase.");
              // The phase comes from the phase-task entry. Both branches below need it, as an
              // object or as its reference.
              trFase = (TrFase)  hashTableTareaFase.get("fase_id");                            
              if (trFase == null)
              {
              	throw new TrException("La fase indicada en la tarea no se ha podido recuperar correctamente.");
              }
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("mensaje_ok")) {
              mensaje_ok = attr.getValue();            
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("comprobar")) {
              comprobar = attr.getValue();
              log.debug("Ok.",METHOD_NAME);
            }
            else if (attr.getName().equalsIgnoreCase("valida")) {
              valida = attr.getValue();              
              log.debug("Ok.",METHOD_NAME);
            }
          } //while (iterAttr.hasNext())

          // Checked again after the loop because a tag with no aviso_id attribute never reaches
          // the lookup branch above.
          if (trAviso == null)
          {
            throw new TrException("El ID de la aviso indicado no se ha encontrado en la lista de avisos del XML.");                        
          }

          // documento_id takes precedence. A task with both a document and bloque_fin_id only gets
          // the permitted-document warning.
          if (hashTableTarea.get("documento_id") != null)
          {
            log.debug("Antes de recuperar el documento de la tarea.",METHOD_NAME);
            TrTipoDocumento trTipoDocumento = (TrTipoDocumento) hashTableTarea.get("documento_id");
            if (trTipoDocumento == null)
            {
              throw new TrException("No se ha encontrado el tipo de documento asociado.");
            }
            
            TrAvisoDocumentoPermitido trAvisoDocumentoPermitido = new TrAvisoDocumentoPermitido();
            trAvisoDocumentoPermitido.setFASE(trFase);
            trAvisoDocumentoPermitido.setAVISO(trAviso);
            trAvisoDocumentoPermitido.setCOMPROBAR(comprobar);
            trAvisoDocumentoPermitido.setMENSAJEOK(mensaje_ok);
            trAvisoDocumentoPermitido.setVALIDA(valida);
            trAvisoDocumentoPermitido.setTIPODOC(trTipoDocumento);
            trAvisoDocumentoPermitido.setREFDEFPROC(idDefProcR);
            
            TrAvisoDocumentoPermitidoDAO trAvisoDocumentoPermitidoDao = new TrAvisoDocumentoPermitidoDAO(this.conexion);
            
            log.debug("Antes de comprobar si existe en BBDD el aviso de documento permitido asociado a la tarea.",METHOD_NAME);
            // The existence key is the document type, warning, phase and procedure definition.
            TrAvisoDocumentoPermitido[] trAvisoDocumentoPermitidoBBDD = trAvisoDocumentoPermitidoDao.obtenerAvisoDocumentoPermitido(trTipoDocumento.getREFTIPODOC(),trAviso.getREFAVISO(), trFase.getREFFASE(),idDefProcR, new ClausulaWhere(), new ClausulaOrderBy());
            log.debug("Después de comprobar si existe en BBDD el aviso de documento de tarea.",METHOD_NAME);            
            if ( (trAvisoDocumentoPermitidoBBDD ==  null) || (trAvisoDocumentoPermitidoBBDD.length == 0) )
            {
              log.debug("Aviso de documento de tarea no existe en BBDD.",METHOD_NAME);
              trAvisoDocumentoPermitidoDao.insertarAvisoDocumentoPermitido(trAvisoDocumentoPermitido, new TpoPK(), new TpoPK(), new TpoPK(), new TpoPK());
              log.debug("Se inserto correctamente el aviso de documento de tarea en BBDD.",METHOD_NAME);
            }
            else
            {
              log.debug("Aviso de documento de tarea ya existe en BBDD.",METHOD_NAME);
              // As with the other warnings, an existing row is only overwritten when update is
              // set.
              if (this.update)
              {
                trAvisoDocumentoPermitidoDao.modificarAvisoDocumentoPermitido(trAvisoDocumentoPermitido);
                log.debug("Se actualizo correctamente el aviso de documento de tarea en BBDD.",METHOD_NAME);
              }
            }              
          } //if (hashTableTarea.get("documento_id") != null)
          else
          {
          	if (hashTableTarea.get("bloque_fin_id") != null)
            {
            	// The presence test reads the task table, but the block itself is taken from the
            	// phase-task table under "DATOS_BLOQUE".
            	TrBloquePermitido trBloquePermitido = (TrBloquePermitido) hashTableTareaFase.get("DATOS_BLOQUE");
            	if (trBloquePermitido == null)
            	{
                  throw new TrException("No se ha encontrado el bloque permitido asociado.");
            	}
            	
            	TrAvisoBloquePermitido trAvisoBloquePermitido = new TrAvisoBloquePermitido();
            	// This row keeps only the phase reference, where the document variant stores the
            	// TrFase object.
            	trAvisoBloquePermitido.setREFFASE(trFase.getREFFASE());
            	trAvisoBloquePermitido.setAVISO(trAviso);
            	trAvisoBloquePermitido.setCOMPROBAR(comprobar);
            	trAvisoBloquePermitido.setMENSAJEOK(mensaje_ok);
            	trAvisoBloquePermitido.setVALIDA(valida);            	
            	trAvisoBloquePermitido.setREFDEFPROC(idDefProcR);
            	trAvisoBloquePermitido.setBLOQUEPER(trBloquePermitido);
            	
            	TrAvisoBloquePermitidoDAO trAvisoBloquePermitidoDao = new TrAvisoBloquePermitidoDAO(this.conexion);
            	
            	log.debug("Antes de comprobar si existe en BBDD el aviso de bloque permitido asociado a la tarea.",METHOD_NAME);
            	// The existence key is the warning, procedure definition and block. The phase is
            	// not part of it, so the same block in another phase matches the same row.
            	TrAvisoBloquePermitido[] trAvisoBloquePermitidoBBDD = trAvisoBloquePermitidoDao.obtenerAvisoBloquePermitido(trAviso.getREFAVISO(),idDefProcR,trBloquePermitido.getREFBLOQUEPER(), new ClausulaWhere(), new ClausulaOrderBy());
                log.debug("Después de comprobar si existe en BBDD el aviso de blqoue permitido de tarea.",METHOD_NAME);            
                if ( (trAvisoBloquePermitidoBBDD ==  null) || (trAvisoBloquePermitidoBBDD.length == 0) )
                {
                  log.debug("Aviso de bloque permitido no existe en BBDD.",METHOD_NAME);
                  trAvisoBloquePermitidoDao.insertarAvisoBloquePermitido(trAvisoBloquePermitido, new TpoPK(), new TpoPK(), new TpoPK());
                  log.debug("Se inserto correctamente el aviso de bloque permitido de tarea en BBDD.",METHOD_NAME);
                }
                else
                {
                  log.debug("Aviso de bloque permitido de tarea ya existe en BBDD.",METHOD_NAME);
                  if (this.update)
                  {
                	trAvisoBloquePermitidoDao.modificarAvisoBloquePermitido(trAvisoBloquePermitido);
                    log.debug("Se actualizo correctamente el aviso de bloque permitido de tarea en BBDD.",METHOD_NAME);
                  }
                }              
            }
            else
            {
              // A task with neither a document nor a closing block is fatal rather than skipped.
              log.error("No se ha encontrado una documento o bloque asociado a la tarea.",METHOD_NAME);
              throw new TrException("No se ha encontrado una documento o bloque asociado a la tarea.");
            }   	
          }
        } // if (element.getName().equalsIgnoreCase("AVISO_TAREA"))
        else {
          this.logIncorrectTag("AVISO_TAREA",element,METHOD_NAME);
        }
      } // if (dato instanceof Element)
      else {
        this.logIncorrectTag("AVISO_TAREA",dato,METHOD_NAME);     
      }
    } // while (iter.hasNext())
  } //protected void processTagAvisoTarea(List listTags,ArrayList listIdXmlWarning,ArrayList trWarningList,ArrayList listIdXmlTaskPhase,ArrayList trTaskPhaseList,TpoPK idDefProcR) throws TrException

    /**
     * Procesa los avisos de tramitación para transiciones y tareas
     * @param listTags      Lista de tags AVISOS_TRANSICION y AVISOS_TAREA.
     * @param listIdXmlWarning         Lista de avisos leidos en el paso de definición.
     * @param alTrProcesamiento         Lista de objetos avisos leidos en el paso de definición.
     * @param listIdXmlTransitions      Lista de identificadores de transiciones leidos en el paso de definición.
     * @param alTrTransiciones      Lista de objetos transiciones leidos en el paso de definición.
     * @param listIdXmlTaskPhase        Lista de identificadores de fases leidos en el paso de definición.
     * @param alTrFases         Lista de objetos fases leidos en el paso de definición.
     * @param idDefProcR        Identificador de procedimiento de las entidades en las que insertar la información.
     * @throws TrException      Excepción general.
     */ 
    protected void processTagAvisosTramitacion(List listTags, ArrayList listIdXmlWarning, ArrayList alTrProcesamiento, ArrayList listIdXmlTransitions, ArrayList alTrTransiciones,
                                               ArrayList listIdXmlTaskPhase, ArrayList alTrFases, TpoPK idDefProcR)
                                throws TrException {
        final String  METHOD_NAME = "processTagAvisosTramitacion(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
        this.log.info("Into.", METHOD_NAME);
        // An empty list only logs a warning; the loop below then does nothing.
        if (listTags == null || listTags.isEmpty()) {
            this.log.warn("No existen avisos de tramitación definidos en el procedimiento.", METHOD_NAME);
        }
        ListIterator li_AvisosTramitacion = listTags.listIterator();
        while (li_AvisosTramitacion.hasNext()) {
            Object oChild = li_AvisosTramitacion.next();
            if (oChild instanceof Element) {
                Element  elChild = (Element) oChild;
                logSubTag("AVISOS_TRAMITACION", elChild, METHOD_NAME);
                // Tag names are compared ignoring case. Both branches share listIdXmlWarning and
                // alTrProcesamiento, so transition and task warnings are resolved against the same
                // definitions.
                if (elChild.getName().equalsIgnoreCase("AVISOS_TRANSICION")) {
                    processTagAvisoTransicion(elChild.getChildren(), listIdXmlWarning, alTrProcesamiento, listIdXmlTransitions, alTrTransiciones, idDefProcR);
                } else if (elChild.getName().equalsIgnoreCase("AVISOS_TAREA")) {
                    processTagAvisoTarea(elChild.getChildren(), listIdXmlWarning, alTrProcesamiento, listIdXmlTaskPhase, alTrFases, idDefProcR);
                } else {
                    logIncorrectTag("ACCIONES_TRANSICION ó ACCIONES_TAREA", oChild, METHOD_NAME);   
                }
            } else {
                logIncorrectTag("ACCIONES_TRANSICION ó ACCIONES_TAREA", oChild, METHOD_NAME);    
            }
        }

    }

    /**
     * Procesa los identificadores de transiciones
     * @param listIdsTransicion         Lista de identificadores de transiciones.
     * @param idTag                     Identificador de tag padre.
     * @param listIdXmlTransitions      Lista de identificadores de transiciones leidos en el paso de definición.
     * @param alTrTransiciones          Lista de objetos transiciones leidos en el paso de definición.
     * @return Lista de objetos transiciones procesados.
     * @throws TrException          Excepción general.
     */ 
    protected ArrayList processTagTransicionId(List listIdsTransicion, String idTag, ArrayList listIdXmlTransitions, ArrayList alTrTransiciones) throws TrException {
        final String  METHOD_NAME = "processTagTransicionId(List, String, ArrayList, ArrayList)";
        this.log.info("Into.", METHOD_NAME);
        if (listIdsTransicion == null || listIdsTransicion.isEmpty()) {
            this.log.warn("No existen identificadores de transición iniciales ó finales definidos en el procedimiento.", METHOD_NAME);
        }
        // The result keeps document order, with one entry per id attribute found. TRANSICION_ID
        // tags without an id attribute add nothing.
        ArrayList listIdsBBDD = new ArrayList();
        
        ListIterator li_TransicionesId = listIdsTransicion.listIterator();
        while (li_TransicionesId.hasNext()) {
            Object oChild = li_TransicionesId.next();
            if (oChild instanceof Element) {
                Element  elChild = (Element) oChild;
                logSubTag(idTag, elChild, METHOD_NAME);

                if (elChild.getName().equalsIgnoreCase("TRANSICION_ID")) {
                    List lAttributes = elChild.getAttributes();
                    ListIterator li_Attributes = lAttributes.listIterator();
                    while (li_Attributes.hasNext()) {
                        Attribute attribute = (Attribute) li_Attributes.next();
                        logAttr(attribute, METHOD_NAME);
                        
                        // Attribute names are compared ignoring case, like tag names.
                        if (attribute.getName().equalsIgnoreCase("id")) {
                            this.log.debug("Antes de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);                            
                            // The looked-up object is added as is. Two TRANSICION_ID tags naming
                            // the same transition give two entries, and the second pass then finds
                            // the caducidad already stored.
                            TrTransicion trTransicion = (TrTransicion) searchInList(attribute, elChild, listIdXmlTransitions, alTrTransiciones);
                            this.log.debug("Después de recuperar el identificador de transición en la lista de transiciones tratadas.", METHOD_NAME);                            
                            listIdsBBDD.add(trTransicion);
                            this.log.debug("Ok.", METHOD_NAME);                            
                        }
                    }
                } else {
                    logIncorrectTag("TRANSICION_ID", oChild, METHOD_NAME);
                }
            } else {
                logIncorrectTag("TRANSICION_ID", oChild, METHOD_NAME);    
            }
        }
        return listIdsBBDD;   
    }

    /**
     * Procesa los los hijos de los condicionales de plazos compuestos.
     * @param listChildren              Lista de tag's TRANSICIONES_INI y TRANSICIONES_FIN.
     * @param idDefProcR                Identificador de procedimiento de las entidades en las que insertar la información.
     * @param trCaducidad               Objeto caducidad a insertar ó modificar en BBDD.
     * @param listIdXmlTransitions      Lista de identificadores de transiciones leidos en el paso de definición.
     * @param alTrTransiciones          Lista de objetos transiciones leidos en el paso de definición.
     * @throws TrException          Excepción general.
     */
    protected void processTagChildrenPlazoCompuesto(List listChildren, TpoPK idDefProcR, TrCaducidad trCaducidad, ArrayList listIdXmlTransitions, ArrayList alTrTransiciones)
                                    throws TrException {
        final String  METHOD_NAME = "processTagChildrenPlazoCompuesto(List, TpoPK, trCaducidad, ArrayList, ArrayList)";
        this.log.info("Into.", METHOD_NAME);
        if (listChildren == null || listChildren.isEmpty()) {
            this.log.warn("No existen transiciones de inicio o fin definidas en el procedimiento.", METHOD_NAME);
        }
        // Both lists are gathered before any database work, so TRANSICIONES_FIN may come before
        // TRANSICIONES_INI in the XML. A repeated tag replaces the earlier list instead of adding
        // to it.
        ArrayList transicionesIni = null;
        ArrayList transicionesFin = null;
        TrLimiteCaducidadDAO trLimiteCaducidadDao = new TrLimiteCaducidadDAO(this.conexion);
        TrCaducidadDAO trCaducidadDao = new TrCaducidadDAO(this.conexion);
        
        ListIterator li_Children = listChildren.listIterator();
        while (li_Children.hasNext()) {
            Object oChild = li_Children.next();
            if (oChild instanceof Element) {
                Element  elChild = (Element) oChild;
                logSubTag("PLAZO_COMPUESTO", elChild, METHOD_NAME);

                if (elChild.getName().equalsIgnoreCase("TRANSICIONES_INI")) {
                    // The tag name is passed only as the parent name for logging.
                    transicionesIni = processTagTransicionId(elChild.getChildren(), "TRANSICIONES_INI", listIdXmlTransitions, alTrTransiciones);                        
                
                } else if (elChild.getName().equalsIgnoreCase("TRANSICIONES_FIN")) {
                    transicionesFin = processTagTransicionId(elChild.getChildren(), "TRANSICIONES_FIN", listIdXmlTransitions, alTrTransiciones);                        
                
                } else {
                    logIncorrectTag("TRANSICIONES_INI o TRANSICIONES_FIN", oChild, METHOD_NAME);
                }
            } else {
                logIncorrectTag("TRANSICIONES_INI o TRANSICIONES_FIN", oChild, METHOD_NAME);    
            }
        }
        
        // Writes one caducidad per initial transition and, for each of them, one limit per final
        // transition. For example, 2 initial and 3 final transitions give 2 caducidad rows and up
        // to 6 limit rows. Without initial transitions nothing is written, even if final ones
        // exist.
        if (transicionesIni != null && transicionesIni.size()>0) {
            
            for (int i=0;i<transicionesIni.size();i++) {

                // Inserción ó modificación de la caducidad.
                trCaducidad.setTRANSICION((TrTransicion) transicionesIni.get(i));
                logObject(trCaducidad, METHOD_NAME);

                this.log.debug("Antes de comprobar si existe en BBDD la caducidad.", METHOD_NAME);                            
                ClausulaWhere cWhere = new ClausulaWhere();
                // A caducidad is identified by abbreviation, procedure and initial transition, so
                // the same abbreviation may be stored once per initial transition.
                cWhere.addExpresion(TrCaducidad.CAMPO_ABREVIATURA, OperadorWhere.OP_IGUAL, trCaducidad.getABREVIATURA());
                cWhere.addExpresion(TrCaducidad.CAMPO_REFDEFPROC,  OperadorWhere.OP_IGUAL, idDefProcR.toString());
                cWhere.addExpresion(TrCaducidad.CAMPO_REFTRANSICION, OperadorWhere.OP_IGUAL, trCaducidad.getTRANSICION().getREFTRANSICION().getPkVal().toString());
                TrCaducidad [] trCaducidadBBDD = trCaducidadDao.obtenerCaducidad(null, cWhere, new ClausulaOrderBy());
                this.log.debug("Después de comprobar si existe en BBDD la caducidad.", METHOD_NAME);    

                if (trCaducidadBBDD == null || trCaducidadBBDD.length==0) {
                    this.log.debug("Caducidad no existe en BBDD.", METHOD_NAME);                            
                    TpoPK idCaducidadR = trCaducidadDao.insertarCaducidad(trCaducidad);
                    // The new key must be set before the limits below, since their lookup and
                    // insert use getREFCADUCIDAD().
                    trCaducidad.setREFCADUCIDAD(idCaducidadR);
                    this.log.debug("Caducidad insertada en BBDD correctamente.", METHOD_NAME);                            
                } else {
                    this.log.debug("Caducidad ya existe en BBDD.", METHOD_NAME);
                    if (this.update) {
                        // Take the stored key so that modificarCaducidad changes that row instead
                        // of creating another one.
                        trCaducidad.setREFCADUCIDAD(trCaducidadBBDD[0].getREFCADUCIDAD());
                        trCaducidadDao.modificarCaducidad(trCaducidad);
                        this.log.debug("Caducidad actualizada correctamente en BBDD.", METHOD_NAME);
                    } else {
                        // Without update, the XML values are dropped and the stored record is
                        // used, so the limits below attach to its key. The variable now points to
                        // that record, so later initial transitions set their transition on it
                        // rather than on the object built by processTagPlazoCompuesto.
                        trCaducidad = trCaducidadBBDD[0];
                    }
                }
            
                // Inserción ó modificación de los límites de caducidad.
                this.log.debug("Antes de procesar los límites de caducidad.", METHOD_NAME);    
                if (transicionesFin != null && transicionesFin.size()>0) {
                    
                    for (int iFin=0;iFin<transicionesFin.size();iFin++) {
                                                
                        TrLimiteCaducidad trLimiteCaducidad = new TrLimiteCaducidad();
                        trLimiteCaducidad.setCADUCIDAD(trCaducidad);
                        trLimiteCaducidad.setTRANSICION((TrTransicion)transicionesFin.get(iFin));
                        logObject(trLimiteCaducidad, METHOD_NAME);
                        
                        this.log.debug("Antes de comprobar si existe en BBDD el límite de caducidad.", METHOD_NAME);                            
                        ClausulaWhere cWhereLimite = new ClausulaWhere();
                        // Existence is checked by the caducidad key and the final transition key.
                        TrLimiteCaducidad [] trLimiteCaducidadBBDD = 
                            trLimiteCaducidadDao.obtenerLimiteCaducidad(trLimiteCaducidad.getCADUCIDAD().getREFCADUCIDAD(), 
                                                                        trLimiteCaducidad.getTRANSICION().getREFTRANSICION(), new ClausulaWhere(), new ClausulaOrderBy());
                        this.log.debug("Después de comprobar si existe en BBDD el límite de caducidad.", METHOD_NAME);    
        
                        // Existing limits are left as they are whatever the update flag says.
                        // Limits are only ever added here, never changed or removed.
                        if (trLimiteCaducidadBBDD != null && trLimiteCaducidadBBDD.length != 0) {
                            this.log.debug("Límite de caducidad ya existe en BBDD.", METHOD_NAME);       
                        } else {
                            this.log.debug("Límite de caducidad no existe en BBDD.", METHOD_NAME);     
                            trLimiteCaducidadDao.insertarLimiteCaducidad(trLimiteCaducidad, new TpoPK(), new TpoPK());
                            this.log.debug("Límite de caducidad insertado correctamente en BBDD.", METHOD_NAME);       
                        }
                    }
                    this.log.debug("Después de procesar los límites de caducidad.", METHOD_NAME);    
                } else {
                    // With no final transitions the caducidad is still written; only its limits
                    // are skipped.
                    this.log.warn("No se han definido transiciones finales para la caducidad.", METHOD_NAME);
                }
            }
        } else {
            this.log.error("No se han definido transiciones iniciales para la caducidad.", METHOD_NAME);    
        }
    }

    /**
     * Procesa los plazos compuestos
     * @param listPlazosCompuestos      Lista de tags PLAZO_COMPUESTO.
     * @param idDefProcR                Identificador de procedimiento de las entidades en las que insertar la información.
     * @param listIdXmlTransitions      Lista de identificadores de transiciones leidos en el paso de definición.
     * @param alTrTransiciones          Lista de objetos transiciones leidos en el paso de definición.
     * @throws TrException          Excepción general.
     */
    protected void processTagPlazoCompuesto(List listPlazosCompuestos, TpoPK idDefProcR, ArrayList listIdXmlTransitions, ArrayList alTrTransiciones) throws TrException {
        final String  METHOD_NAME = "processTagPlazoCompuesto(List, TpoPK, ArrayList, ArrayList)";
        this.log.info("Into.", METHOD_NAME);

        // An empty list only logs a warning and nothing is written.
        if (listPlazosCompuestos == null || listPlazosCompuestos.isEmpty()) {
            this.log.warn("No existen controles de plazo compuesto definidos en el procedimiento.", METHOD_NAME);
        }
        
        ListIterator li_PlazosCompuestos = listPlazosCompuestos.listIterator();
        while (li_PlazosCompuestos.hasNext()) {
            Object oChild = li_PlazosCompuestos.next();
            if (oChild instanceof Element) {
                Element  elChild = (Element) oChild;
                logSubTag("PLAZOS_COMPUESTOS", elChild, METHOD_NAME);
                
                // Only non-element nodes are logged as incorrect; elements with any other name are
                // skipped without a log entry.
                if (elChild.getName().equalsIgnoreCase("PLAZO_COMPUESTO")) {
                    // Inserción de datos en la caducidad
                    TrCaducidad trCaducidad = new TrCaducidad();
                     
                    // Attributes fill the TrCaducidad created for this PLAZO_COMPUESTO alone, so
                    // values from one plazo never carry over into the next.
                    List lAttributes = elChild.getAttributes();
                    ListIterator li_Attributes = lAttributes.listIterator();
                    while (li_Attributes.hasNext()) {
                        
                        Attribute attribute = (Attribute) li_Attributes.next();
                        logAttr(attribute, METHOD_NAME);
    
                        // The id attribute is accepted but not stored. Attribute names that match
                        // no branch are ignored.
                        if (attribute.getName().equalsIgnoreCase("id")) {
                            this.log.debug("Ok.", METHOD_NAME);                            
    
                        } else if  (attribute.getName().equalsIgnoreCase("abreviatura")) {
                            trCaducidad.setABREVIATURA(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            
    
                        } else if  (attribute.getName().equalsIgnoreCase("tipo")) {
                            trCaducidad.setTIPO(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            

                        } else if  (attribute.getName().equalsIgnoreCase("descripcion")) {
                            trCaducidad.setDESCRIPCION(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            

                        } else if  (attribute.getName().equalsIgnoreCase("unidad")) {
                            trCaducidad.setUNIDAD(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            

                        } else if  (attribute.getName().equalsIgnoreCase("numero_uds")) {
                            // A non-numeric numero_uds makes the Integer constructor throw
                            // NumberFormatException, which is not a TrException and is not caught
                            // in this method.
                            trCaducidad.setNUMUNIDADES(new Integer(attribute.getValue()));
                            this.log.debug("Ok.", METHOD_NAME);                            

                        } else if  (attribute.getName().equalsIgnoreCase("vigente")) {
                            trCaducidad.setVIGENTE(attribute.getValue());
                            this.log.debug("Ok.", METHOD_NAME);                            

                        }
                    }
                    
                    // Set after the attributes and before the children, so every caducidad written
                    // below belongs to this procedure.
                    trCaducidad.setREFDEFPROC(idDefProcR);
                    processTagChildrenPlazoCompuesto(elChild.getChildren(), idDefProcR, trCaducidad, listIdXmlTransitions, alTrTransiciones);

                }
            } else {
                logIncorrectTag("PLAZO_COMPUESTO", oChild, METHOD_NAME); 
            }
        }
    }

	/**
	 * Procesa un conjunto de tags de nivel PLAZO_SIMPLE
	 * Estos tags deben contener una relación de valores similar a
	 * <PLAZOS_SIMPLES>
 			<PLAZO_SIMPLE id="id de plazo simple" descripcion="" fase_id="id de la fase en el documento xml anterior"  unidad=""  numero_uds="int" transfase_id="id de la transición que establece el plazo" tareafase_id="id de la tareafase" transicion_id="id de la posible transición asociada al plazo"  />
 				etc...
	 	</PLAZOS_SIMPLES>
	 *
	 * @param List[] listTags conjunto de nodos del árbol, deben coincidir con la expresión <b>PLAZO_SIMPLE</b>.
	 * @param ArrayList listIdXmlPhase[] listado de los identificadores xml de las fases
	 * @param ArrayList trPhaseList[] listado de las fases creadas en la BBDD
	 * @param ArrayList listIdXmlTransitions[] listado de los identificadores xml de las transiciones
	 * @param ArrayList trTransitionsList[] listado de las transiciones creadas en la BBDD
	 * @param ArrayList listIdXmlTaskPhase[] listado de los identificadores de tarea de fase
	 * @param ArrayList trTaskPhaseList[] listado de las tareas de fase creadas
	 * @exception TrException si algún identificador indicado no se encuentra o los datos del plazo no son coherentes
	 */

	protected void processTagPlazoSimple(List listTags,ArrayList listIdXmlPhase,ArrayList trPhaseList,
										ArrayList listIdXmlTransitions,ArrayList trTransitionsList,
										ArrayList listIdXmlTaskPhase,ArrayList trTaskPhaseList,TpoPK idDefProcR) throws TrException {

		final String METHOD_NAME="processTagPlazoSimple(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, TpoPK)";
		log.info
		("Into.",METHOD_NAME);

		Object objectNode;

		Element elementPlazoSimple;
		List listAttributes;
		Attribute attributePlazoSimple;

		/**
		* Atributos del tag PLAZO_SIMPLE
		*/// descripcion="" fase_id="id de la fase en el documento xml anterior"  unidad=""  numero_uds="int" transfase_id="id de la transición que establece el plazo" tareafase_id="id de la tareafase" transicion_id="id de la posible transición asociada al plazo"
		String attrPsimpleDescripcion = null;
		String attrPsimpleUnidad      = null;
		String attrPsimpleNumeroUds   = null;
		TrFase attrPsimpleFaseId      = null;

		TrTransicion attrPsimpleTransiFaseId      = null;
		// Identificador de la transición que lleva al plazo
		TrTransicion attrPsimpleTransProvocadaId  = null;
		// Transición provocada por el plazo

		Hashtable attrPsimpleTareaFaseId;
		// HashTable con los datos de la tarea de fase

		// Si no hay tags para procesar, se avisa en el log.
		
		if ((listTags == null) || (listTags.isEmpty())){
			// Only a warning is logged here. With an empty list, the loop below runs zero times.
			log.warn("No existen controles de plazo simple definidos en el procedimiento.",METHOD_NAME);
		}

		// The DAOs are built once per call and shared by every PLAZO_SIMPLE in the list.
		TrTransicionDAO trTransicionDao = new TrTransicionDAO(conexion);

		TrTransicionDefProcedimientoDAO trTransicionDefProcedimientoDao = new TrTransicionDefProcedimientoDAO(conexion);

		TrBloquePermitidoDefProcDAO trBloquePermitidoDefProcDao = new TrBloquePermitidoDefProcDAO(conexion);

		TrDocumentoPermitidoDefProcDAO trDocumentoPermitidoDefProcDao = new TrDocumentoPermitidoDefProcDAO(conexion);


		for (ListIterator iterator = listTags.listIterator();iterator.hasNext();){
			objectNode = iterator.next();

			// Inicilializamos los atributos de un control de Plazo Simple para esta operacion
			attrPsimpleDescripcion		= null;
			attrPsimpleUnidad			= null;
			attrPsimpleNumeroUds     	= null;
			attrPsimpleFaseId			= null;
			attrPsimpleTransiFaseId		= null;
			attrPsimpleTransProvocadaId	= null;
			attrPsimpleTareaFaseId		= null;


			// Si el tag existe trato con el.
			if (objectNode instanceof Element) {
				elementPlazoSimple = (Element) objectNode;
				// Logged for every element before the name check. Elements not named PLAZO_SIMPLE
				// are then skipped with no further log entry.
				logSubTag("PLAZOS_SIMPLES", elementPlazoSimple,METHOD_NAME);



				/**
				 * Proceso PLAZO_SIMPLE
				 */
				if (elementPlazoSimple.getName().equalsIgnoreCase("PLAZO_SIMPLE")){

					listAttributes = elementPlazoSimple.getAttributes();
					//Leyendo los atributos id de los elementos PLAZO_SIMPLE
					for (ListIterator iterator2 = listAttributes.listIterator(); iterator2.hasNext();){
						attributePlazoSimple = (Attribute) iterator2.next();
						logAttr(attributePlazoSimple,METHOD_NAME);

						/**
						 * Id. Descripción. Fase. Descripción del plazo simple
						 */
						if (attributePlazoSimple.getName().equalsIgnoreCase("id")){
							// The id attribute is accepted but not stored. Attribute names not
							// handled below are ignored without a log entry.
							log.debug("Ok.",METHOD_NAME);
						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("descripcion")){
							attrPsimpleDescripcion = attributePlazoSimple.getValue();
							log.debug("Ok.",METHOD_NAME);
						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("fase_id")){
							log.debug ("Antes de recuperar el identificador de fase en la lista de fases tratadas.",METHOD_NAME);

							// fase_id must name a phase from listIdXmlPhase. An unknown id aborts
							// the whole run with TrException, including any PLAZO_SIMPLE elements
							// after this one.
							attrPsimpleFaseId = (TrFase) searchInList(attributePlazoSimple,elementPlazoSimple,listIdXmlPhase,trPhaseList);
							if (attrPsimpleFaseId==null){
								throw new TrException ("El ID de fase indicado no se ha podido encontrar en la lista de fases del XML.");
							}
							log.debug ("Después de recuperar el identificador de fase en la lista de fases tratadas.",METHOD_NAME);
							log.debug("Ok.",METHOD_NAME);

						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("unidad")){
							attrPsimpleUnidad = attributePlazoSimple.getValue();
							log.debug("Ok.",METHOD_NAME);
						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("numero_uds")){
							attrPsimpleNumeroUds = attributePlazoSimple.getValue();
							log.debug("Ok.",METHOD_NAME);
						}
						else
						if (attributePlazoSimple.getName().equalsIgnoreCase("transfase_id")){
							log.debug ("Antes de recuperar el identificador de transición que lleva a la fase en la lista de transiciones tratadas.",METHOD_NAME);

							// transfase_id and transicion_id are both resolved against the same
							// transition lists.
							attrPsimpleTransiFaseId = (TrTransicion) searchInList(attributePlazoSimple,elementPlazoSimple,listIdXmlTransitions,trTransitionsList);
							if (attrPsimpleTransiFaseId==null){
								throw new TrException ("El ID de transición indicado no se ha podido encontrar en la lista de transiciones del XML.");
							}
							log.debug ("Después de recuperar el identificador de transición que lleva a la fase en la lista de transiciones tratadas.",METHOD_NAME);
							log.debug("Ok.",METHOD_NAME);
						}
						else
						/**
						 * Id. TareaFase. Identificador de la tarea de fase
						 */
						if (attributePlazoSimple.getName().equalsIgnoreCase("tareafase_id")){
							log.debug ("Antes de recuperar el identificador de tarea de fase de la lista de tareas de fase tratadas.",METHOD_NAME);
							// The task-phase entry is expected to be a Hashtable holding tipo and
							// the block or document data.
							attrPsimpleTareaFaseId = (Hashtable) searchInList(attributePlazoSimple,elementPlazoSimple,listIdXmlTaskPhase,trTaskPhaseList);
							// A task-phase table that is found but empty is rejected the same way
							// as one that is not found.
							if (attrPsimpleTareaFaseId==null || attrPsimpleTareaFaseId.isEmpty()){
								throw new TrException ("El ID de tarea de fase indicado no se ha podido encontrar en el XML.");
							}
							else{
								log.debug (attrPsimpleTareaFaseId.toString(),METHOD_NAME);
								log.debug ("Después de recuperar el identificador de tareas de fase de la lista de tareas de fase tratadas.",METHOD_NAME);
								log.debug("Ok.",METHOD_NAME);
							}
						}
						else
						/**
						 * Id. transición provocada por el plazo simple
						 */
						if (attributePlazoSimple.getName().equalsIgnoreCase("transicion_id")){
							log.debug ("Antes de recuperar el identificador de transición provocada en la lista de transiciones tratadas.",METHOD_NAME);

							attrPsimpleTransProvocadaId = (TrTransicion) searchInList(attributePlazoSimple,elementPlazoSimple,listIdXmlTransitions,trTransitionsList);
							if (attrPsimpleTransProvocadaId==null){
								throw new TrException ("El ID de transición indicado no se ha podido encontrar en el XML.");
								}
							log.debug ("Después de recuperar el identificador de transición provocada en la lista de transiciones tratadas.",METHOD_NAME);
							log.debug("Ok.",METHOD_NAME);
						}
					}

					/**
					 * Informando los datos recuperados en el objeto TrTransicionDefProcedimiento
					 *
					 */

					TrTransicionDefProcedimiento trTransicionDefProcedimiento = new TrTransicionDefProcedimiento ();
					// A missing descripcion or unidad is passed on as null.
					trTransicionDefProcedimiento.setDESCFECHALIM(attrPsimpleDescripcion);
					trTransicionDefProcedimiento.setUNIDAD(attrPsimpleUnidad);
					// numero_uds is required and must be a decimal int. If it is missing or not
					// numeric, new Integer throws NumberFormatException, which is not a
					// TrException, before any branch is chosen.
					trTransicionDefProcedimiento.setNUMUNIDADES(new Integer (attrPsimpleNumeroUds));
					trTransicionDefProcedimiento.setREFDEFPROC(idDefProcR);



					// Si hay transición de fase y no hay tarea de fase, es un plazo para la fase
					if ((attrPsimpleTransiFaseId != null) && ((attrPsimpleTareaFaseId==null) || (attrPsimpleTareaFaseId.isEmpty()))){
						log.debug( "Plazos simples para fase.",METHOD_NAME);

						/**
						 * Plazos simples para fase
						 */
						// Para plazos { [REFTRANPROV] } tag transicion_id, debe existir identificador de transición. Establecer valores en TrTransicionDefProcedimiento
						if ((attrPsimpleTransProvocadaId!=null) && (attrPsimpleTransProvocadaId.getREFTRANSICION()!=null)){
							trTransicionDefProcedimiento.setREFTRANPROV(attrPsimpleTransProvocadaId.getREFTRANSICION());
						}
						else{
							// Without a provoked transition, REFTRANPROV is set to an empty TpoPK
							// instead of being left null.
							trTransicionDefProcedimiento.setREFTRANPROV(new TpoPK());
						}

						// Preparamos un where para recuperar las transiciones que lleven a la fase creada
						ClausulaWhere cWhere = new ClausulaWhere();
						// fase_id must be present for a phase deadline, since its REFFASE builds
						// the filter. Transitions are restricted to those ending in that phase.
						cWhere.addExpresion(TrTransicion.CAMPO_REFFASEFIN,OperadorWhere.OP_IGUAL,attrPsimpleFaseId.getREFFASE().toString());

						//atributo transFase
							TrTransicion[] trTransicionBBDD;
							// Looks up the transition from transfase_id among those ending in the
							// phase. Only the first row returned is used.
							trTransicionBBDD=trTransicionDao.obtenerTransicion(attrPsimpleTransiFaseId.getREFTRANSICION(),cWhere,new ClausulaOrderBy());
							if (trTransicionBBDD!=null && trTransicionBBDD.length>0){
								trTransicionDefProcedimiento.setTRANSICION(trTransicionBBDD[0]);
							}else {
									// Adds a second condition to the same clause, so the
									// final-phase filter from the first query still applies. If
									// neither query returns a row, TRANSICION stays unset and the
									// update below still runs.
									cWhere.addExpresion(TrTransicion.CAMPO_REFTRANXTRAN,OperadorWhere.OP_IGUAL,attrPsimpleTransiFaseId.getREFTRANSICION().toString());
								TrTransicion[] trTransicionBBDDHija;
								trTransicionBBDDHija=trTransicionDao.obtenerTransicion(attrPsimpleTransiFaseId.getREFTRANSICION(),cWhere,new ClausulaOrderBy());
								if(trTransicionBBDDHija!=null&&trTransicionBBDDHija.length>0) {
									trTransicionDefProcedimiento.setTRANSICION(trTransicionBBDDHija[0]);
								}
							}

						// Phase deadlines are written through the transition-definition DAO. Block
						// and document deadlines use their own DAOs below.
						trTransicionDefProcedimientoDao.modificarDatosPlazoSimple (trTransicionDefProcedimiento);
						log.debug("Ok",METHOD_NAME);
					}
					else{
						// Sólo es válido un plazo con tarea de fase y sin transición de fase
						if ((attrPsimpleTransiFaseId!=null) || (attrPsimpleTareaFaseId==null) || (attrPsimpleTareaFaseId.isEmpty())){
							log.debug ("Transfase : "+attrPsimpleTransiFaseId,METHOD_NAME);
							log.debug ("TareaFase : "+attrPsimpleTareaFaseId,METHOD_NAME);
							throw new TrException ("Se ha indicado en el XML tarea de" +
													" fase y la transición de fase, cuando sólo puede venir una de ellas.");
						}
						else{
							// Es un plazo para la tarea de fase
							log.debug( "Plazos simples para tareas.",METHOD_NAME);

							// Para distinguir los plazos que van asociados a docs permitidos de los que
							//	van asociados a bloques permitidos, leemos tipo de la tarea, que nos dará el origen.


							if ((attrPsimpleTareaFaseId.get("tipo").equals("MANIPULAR_DATOS")) || 
									attrPsimpleTareaFaseId.get("tipo").equals("OTROS"))
							{
								// Estamos con un bloque permitido
								TrBloquePermitido trBloquePermitido = (TrBloquePermitido) attrPsimpleTareaFaseId.get("DATOS_BLOQUE");
								// Task types MANIPULAR_DATOS and OTROS store their permitted block
								// under DATOS_BLOQUE. If that entry is missing, processing stops.
								if (trBloquePermitido==null)
									throw new TrException ("Bloque permitido no encontrado en la tabla hash de tareas de fase.");

								TrBloquePermitidoDefProc trBloquePermitidoDefProc = new TrBloquePermitidoDefProc();
								trBloquePermitidoDefProc.setDESCFECHALIM(attrPsimpleDescripcion);
								trBloquePermitidoDefProc.setUNIDAD(attrPsimpleUnidad);
								trBloquePermitidoDefProc.setNUMUNIDADES(new Integer (attrPsimpleNumeroUds));
								trBloquePermitidoDefProc.setBLOQUEPER(trBloquePermitido);
								trBloquePermitidoDefProc.setREFDEFPROC(idDefProcR);

								trBloquePermitidoDefProcDao.modificarDatosPlazoSimple (trBloquePermitidoDefProc);

							}
							else{
								// Estamos con un doc permitido
								TrDocumentoPermitido trDocumentoPermitido = (TrDocumentoPermitido) attrPsimpleTareaFaseId.get("DATOS_DOCUMENTO");
								// Any other task type is read as a permitted document stored under
								// DATOS_DOCUMENTO. If that entry is missing, processing stops.
								if (trDocumentoPermitido==null)
									throw new TrException ("Documento permitido no encontrado en la tabla hash de tareas de fase.");

								TrDocumentoPermitidoDefProc trDocumentoPermitidoDefProc = new TrDocumentoPermitidoDefProc();

								trDocumentoPermitidoDefProc.setDESCFECHALIM(attrPsimpleDescripcion);
								trDocumentoPermitidoDefProc.setREFDEFPROC(idDefProcR);
								trDocumentoPermitidoDefProc.setNUMUNIDADES(new Integer (attrPsimpleNumeroUds));
								// The document deadline is tied to the procedure definition
								// idDefProcR passed in by the caller.
								trDocumentoPermitidoDefProc.setREFDOCPER(idDefProcR);
								trDocumentoPermitidoDefProc.setUNIDAD(attrPsimpleUnidad);
								// The document returned by the table lookup is changed in place to
								// point at the phase from fase_id. This branch therefore also
								// needs fase_id, or the call fails.
								trDocumentoPermitido.getFASE().setREFFASE(attrPsimpleFaseId.getREFFASE());
								trDocumentoPermitidoDefProc.setDOCPER(trDocumentoPermitido);
								trDocumentoPermitidoDefProcDao.modificarDatosPlazoSimple(trDocumentoPermitidoDefProc);
							}

							log.debug("Ok.",METHOD_NAME);
						}
					}
				}
			}
			else{
				// Non-element nodes, such as text between tags, are logged and skipped.
				logIncorrectTag("PLAZO_SIMPLE",objectNode,METHOD_NAME);
			}
		}
	}

	/**
	 * Procesa un conjunto de tags de nivel PLAZOS_COMPUESTOS y PLAZOS_SIMPLES
	 * Estos tags deben contener una relación de valores similar a
	 * <CONTROL_PLAZOS>
 			<PLAZOS_COMPUESTOS>
 					<PLAZO_COMPUESTO id="id de plazo compuesto" descripcion="" descripcion2="" transicion1_id="identificador de transicion " transicion2_id="identificador de transición" unidad="" número de unidades="int"/>
	 					etc...
	 		</PLAZOS_COMPUESTOS>
 			<PLAZOS_SIMPLES>
 					<PLAZO_SIMPLE id="id de plazo simple" descripcion="" fase_id="id de la fase en el documento xml anterior"  unidad=""  numero_uds="int" transfase_id="id de la transición que establece el plazo" tareafase_id="id de la tareafase" transicion_id="id de la posible transición asociada al plazo"  />
	 				etc...
	 		</PLAZOS_SIMPLES>
	 	</CONTROL_PLAZOS>
	 *
	 *
	 * @param List[] listTags conjunto de nodos del árbol, deben coincidir con la expresión <b>CONTROL_PLAZOS</b>.
	 * @param ArrayList listIdXmlPhase[] listado de los identificadores xml de las fases
	 * @param ArrayList trPhaseList[] listado de las fases creadas en la BBDD
	 * @param ArrayList listIdXmlTransitions[] listado de los identificadores xml de las transiciones
	 * @param ArrayList trTransitionsList[] listado de las transiciones creadas en la BBDD
	 * @param ArrayList listIdXmlTaskPhase[] listado de los identificadores de tarea de fase
	 * @param ArrayList trTaskPhaseList[] listado de las tareas de fase creadas
	 * @exception TrException si falla el procesamiento de algún plazo
	 */

	protected void processTagControlPlazos(List listTags,TpoPK idDefProcR,
										ArrayList listIdXmlPhase,ArrayList trPhaseList,
										ArrayList listIdXmlTransitions,ArrayList trTransitionsList,
										ArrayList listIdXmlTaskPhase, ArrayList trTaskPhaseList) throws TrException{

		final String METHOD_NAME="processTagControlPlazos(List, TpoPK, ArrayList, ArrayList)";
		log.info  ("Into.",METHOD_NAME);
		Object objectNode;

		Element elementDefinicionProcedimientoR;

		// Si no hay tags para procesar, se avisa en el log.
		if ((listTags == null) || (listTags.isEmpty())){
			// Only a warning is logged. An empty list leaves the loop with nothing to do.
			log.warn("No existen controles de plazo definidos en el procedimiento.",METHOD_NAME);
		}

		for (ListIterator iterator = listTags.listIterator();iterator.hasNext();){
			objectNode = iterator.next();

			// Si el tag existe trato con el.
			if (objectNode instanceof Element) {
				// The PLAZOS_COMPUESTOS and PLAZOS_SIMPLES sections are handled in document order.
				// Compound deadlines receive only the transition lists, while simple deadlines
				// also need the phase and task-phase lists.
				elementDefinicionProcedimientoR = (Element) objectNode;
				logSubTag("CONTROL_PLAZOS", elementDefinicionProcedimientoR,METHOD_NAME);

				/**
				 * PLAZOS_COMPUESTOS
				 */
				if (elementDefinicionProcedimientoR.getName().equalsIgnoreCase("PLAZOS_COMPUESTOS"))
					processTagPlazoCompuesto(elementDefinicionProcedimientoR.getChildren(),idDefProcR,listIdXmlTransitions,trTransitionsList);
				else
				/**
				 * PLAZOS_SIMPLES
				 */
				if (elementDefinicionProcedimientoR.getName().equalsIgnoreCase("PLAZOS_SIMPLES"))
					processTagPlazoSimple(elementDefinicionProcedimientoR.getChildren(),listIdXmlPhase,trPhaseList,listIdXmlTransitions,trTransitionsList,listIdXmlTaskPhase, trTaskPhaseList,idDefProcR);
				else{
					// Elements other than the two sections are logged and skipped, so processing
					// continues.
					logIncorrectTag("PLAZOS_COMPUESTOS ó PLAZOS_SIMPLES",objectNode,METHOD_NAME);
				}
			}
			else{
				// Non-element nodes at this level are logged and skipped as well.
				logIncorrectTag("PLAZOS_COMPUESTOS ó PLAZOS_SIMPLES",objectNode,METHOD_NAME);
			} // instanceof Element
		} // iterator principal
	}

/**
 * Procesa las etiquetas EXTREMOTRAN_GR.
 * @param listTags Lista de etiquetas de definición gráfica de extremos de 
 *        transición existentes en el procedimiento.
 * @param idDefProcGR identificador de la definición gráfica del procedimiento.
 * @param listIdXmlPhase lista con los identificadores de las fases procesadas.
 * @param trPhaseList lista con los objetos TrFase procesados.
 * @param listIdXmlMetaPhase lista con los identificadores de las metafases procesadas.
 * @param trMetaPhaseList lista con los objetos TrMetafaseGr procesados.
 * @param listIdXmlExtremoTranGr: lista en la que se insertarán los identificadores XML de los extremos de 
 *        transicion procesados.
 * @param trExtremoTranGrList: lista en la que se insertarán los objetos TrExtremoTransicionGr procesados
 *        desde el XML.
 * @throws TrException si ocurre algún error.
 */
 protected void processTagExtremoTranGr(List listTags, TpoPK idDefProcGR,
					ArrayList listIdXmlPhase, ArrayList trPhaseList, 
					ArrayList listIdXmlMetaPhase, ArrayList trMetaPhaseList, 
					ArrayList listIdXmlExtremoTranGr, ArrayList trExtremoTranGrList)
					throws TrException{

    String METHOD_NAME = "processTagExtremoTranGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList,ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);
	// On an empty list this only warns. The loop below then does nothing and no rows are inserted.
	if ( (listTags == null) || (listTags.isEmpty()) ){
		log.warn("No existe definición gráfica de extremo de transicion en el procedimiento.", METHOD_NAME);
	}

	TrExtremoTransicionGrDAO trExtremoTransicionGrDao = new TrExtremoTransicionGrDAO(conexion);

	TrFase trFase = null;
	TrMetafaseGr trMetaFaseGr = null;
	// Así se recoge un iterador con cualquier tipo de objeto
	ListIterator iterator = listTags.listIterator();
	// iteración de tags de la lista
	while (iterator.hasNext()){
		Object object = iterator.next();
		// The content list may hold non-Element nodes such as whitespace text. These are only
		// logged and skipped.
		if (object instanceof Element){
			Element element = (Element)object;
			logSubTag("GRAFICOS_EXTREMOS_TRANSICION", element, METHOD_NAME);
			// Tag and attribute names are compared ignoring case, so "extremotran_gr" is also
			// accepted. Attributes not named here are logged and ignored.
			if ( element.getName().equalsIgnoreCase("EXTREMOTRAN_GR") )	{
				List listAttr = element.getAttributes();
				ListIterator iterator2 = listAttr.listIterator();
				// Se inicializa el objeto que almacenará los datos a insertar en la base de datos.
				TrExtremoTransicionGr trExtremoTransicionGr = new TrExtremoTransicionGr();
				// iteración de atributos del tag actual
				while (iterator2.hasNext()){
					Attribute attr = (Attribute)iterator2.next();
					logAttr(attr, METHOD_NAME);
					// The XML id goes into listIdXmlExtremoTranGr when the attribute is read, but
					// the object is added to trExtremoTranGrList only after a successful insert.
					// The two lists stay the same length only if each tag has exactly one id and
					// nothing throws in between.
					if ( attr.getName().equalsIgnoreCase("id") ){
						// A value that is not numeric makes BigDecimal throw
						// NumberFormatException. That exception is unchecked and leaves as is, not
						// as a TrException.
						TpoPK tpoPk = new TpoPK( new BigDecimal(attr.getValue()) );
						listIdXmlExtremoTranGr.add(tpoPk);
						log.debug("Ok.", METHOD_NAME);
					}
					else if( attr.getName().equalsIgnoreCase("tipo") ){
						trExtremoTransicionGr.setTIPO( attr.getValue() );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("fase_id") ){
						log.debug("Voy a buscar el índice de fase en la lista de fases procesadas.", METHOD_NAME);
						// A fase_id with no match stops the whole method with a TrException. Tags
						// earlier in the list have already been inserted.
						trFase = (TrFase) searchInList(attr, element, listIdXmlPhase, trPhaseList);
						if (trFase == null){
							throw new TrException("El ID de fase indicado no se ha encontrado en el XML.");
						}
						log.debug("Después de recuperar el identificador de fase de la lista de fases procesadas.", METHOD_NAME);
						// Si no ha lanzado excepción, el id se ha localizado.
						trExtremoTransicionGr.setFASE( trFase );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("xizq") ){
						// Integer and Long parsing throw NumberFormatException on non-numeric text
						// or on values out of range. An x of "12" is accepted, "12.5" is not.
						trExtremoTransicionGr.setXIZQ( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("yarr") ){
						trExtremoTransicionGr.setYARR( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("ancho") ){
						trExtremoTransicionGr.setANCHO( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("alto") ){
						trExtremoTransicionGr.setALTO( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("color_fondo") ){
						trExtremoTransicionGr.setCOLORFONDO( new Long(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("color_texto") ){
						trExtremoTransicionGr.setCOLORTEXTO( new Long(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("metafase_gr_id") ){
						log.debug("Voy a buscar el índice de MetafaseGr en la lista de MetafasesGr procesadas.", METHOD_NAME);
						//  se busca el indice de la lista de objetos almacenados en base de datos.
						trMetaFaseGr = (TrMetafaseGr) searchInList(attr, element, listIdXmlMetaPhase, trMetaPhaseList);
						if (trMetaFaseGr == null){
							throw new TrException("El ID de metafase gráfica indicado, no se ha encontrado en la lista de meta fases gráficas del XML.");
						}
						log.debug("Después de recuperar el identificador de MetafaseGr de la lista de MetafasesGr procesadas.", METHOD_NAME);
						// Si no ha lanzado excepción, el id se ha localizado.
						trExtremoTransicionGr.setMETAFASEGR( trMetaFaseGr );
						log.debug("Ok.", METHOD_NAME);
					} // if
				} // while listAttr
				// Asigno el identificador de procedimiento.
				TrDefProcedimientoGr trDefProcedimientoGr = new TrDefProcedimientoGr();
				trDefProcedimientoGr.setREFDEFPROCGR(idDefProcGR);
				// añado al objeto los datos del procedimiento.
				trExtremoTransicionGr.setDEFPROCGR(trDefProcedimientoGr);
				// No metafase_gr_id attribute was given, so a TrMetafaseGr holding an empty TpoPK
				// is attached. This keeps getMETAFASEGR() non-null for the DAO call below.
				if (trExtremoTransicionGr.getMETAFASEGR() == null){
					trMetaFaseGr = new TrMetafaseGr();
					trMetaFaseGr.setREFMETAFASEGR( new TpoPK() );
					trExtremoTransicionGr.setMETAFASEGR(trMetaFaseGr);
				}
				logObject(trExtremoTransicionGr, METHOD_NAME);
				// realizo la inserción.
				log.debug("Antes de insertar el gráfico de extremo de transición en BBDD.", METHOD_NAME);
				TpoPK tpoPk = trExtremoTransicionGrDao.insertarExtremoTransicionGr(trExtremoTransicionGr);
				log.debug("Después de insertar el gráfico de extremo de transición en BBDD.", METHOD_NAME);
				// Stores the key returned by the insert on the object. Later searches through
				// trExtremoTranGrList then get the database key, not the XML id.
				trExtremoTransicionGr.setREFEXTREMOGR( tpoPk );
				trExtremoTranGrList.add(trExtremoTransicionGr);
				log.debug("Ok.", METHOD_NAME);
			} // if tag EXTREMOTRAN_GR
			else{
				logIncorrectTag("EXTREMOTRAN_GR", element, METHOD_NAME);
			} // else
		} // if
		else{
			logIncorrectTag("EXTREMOTRAN_GR", object, METHOD_NAME);
		} // else
	} // while listTags

}

/**
 * Procesa la etiqueta METAFASE_GR.
 * @param listTags Lista de etiquetas de definición gráfica de metafases existentes
 *        en el procedimiento.
 * @param idDefProcGR identificador de la definición gráfica del procedimiento.
 * @param listIdXmlMetaPhase lista con los identificadores de las metafases procesadas.
 * @param trMetaPhaseList lista con los objetos TrMetafase procesados.
 * @param listIdXmlMetaPhaseGr lista en la que se insertarán los identificadores XML de las metafases
 *        gráficas procesadas.
 * @param trMetaPhaseListGr lista en la que se insertarán los objetos TrMetafaseGr procesados.
 * @throws TrException si ocurre algún error
 */
 protected void processTagMetafaseGr(List listTags, TpoPK idDefProcGR, ArrayList listIdXmlMetaPhase,
					ArrayList trMetaPhaseList, ArrayList listIdXmlMetaPhaseGr, ArrayList trMetaPhaseListGr)
					throws TrException{
    String METHOD_NAME = "processTagMetafaseGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList)";
    log.info("Into.",METHOD_NAME);
	// An empty list only produces a warning and the method returns without inserting anything.
	if ( (listTags == null) || (listTags.isEmpty()) ){
		log.warn("No existe definición gráfica de metafase en el procedimiento.", METHOD_NAME);
	}

	TrMetafaseGrDAO trMetafaseGrDao = new TrMetafaseGrDAO(conexion);

	TrMetafase trMetafase = null;
	// Así se recoge un iterador con cualquier tipo de objeto
	ListIterator iterator = listTags.listIterator();
	// iteración de tags de la lista
	while (iterator.hasNext()){
		Object object = iterator.next();
		// Content that is not an Element is logged as an incorrect tag and skipped without an
		// exception.
		if (object instanceof Element){
			Element element = (Element)object;
			logSubTag("GRAFICOS_EXTREMOS_TRANSICION", element, METHOD_NAME);
			if ( element.getName().equalsIgnoreCase("METAFASE_GR") )	{

				List listAttr = element.getAttributes();
				ListIterator iterator2 = listAttr.listIterator();
				// Se inicializa el objeto que almacenará los datos a insertar en la base de datos.
				TrMetafaseGr trMetafaseGr = new TrMetafaseGr();
				// iteración de atributos del tag actual
				while (iterator2.hasNext()){
					Attribute attr = (Attribute)iterator2.next();
					logAttr(attr, METHOD_NAME);
					if ( attr.getName().equalsIgnoreCase("id") ){
						// As in the extremo loader, the id is listed when read, while the object
						// is listed only after the insert. Both lists keep the same order only
						// when each tag carries one id.
						TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
						listIdXmlMetaPhaseGr.add(tpoPk);
						log.debug("Ok.", METHOD_NAME);
					}
					else if( attr.getName().equalsIgnoreCase("metafase_id") ){
						log.debug("Voy a buscar el índice de Metafase en la lista de Metafases procesadas.", METHOD_NAME);
						//  se busca el indice de la lista de objetos almacenados en base de datos.
						trMetafase = (TrMetafase) searchInList(attr, element, listIdXmlMetaPhase, trMetaPhaseList);
						if (trMetafase == null){
							throw new TrException("El ID de metafase indicado no se ha encontrado en la lista de metafases del XML.");
						}
						log.debug("Después de recuperar el identificador de Metafase de la lista de Metafases procesadas.", METHOD_NAME);
						// Si no ha lanzado excepción, el id se ha localizado.
						trMetafaseGr.setMETAFASE(trMetafase);
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("xizq") ){
						// Non-numeric or out-of-range coordinates and colours throw
						// NumberFormatException, which is not wrapped in a TrException.
						trMetafaseGr.setXIZQ( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("yarr") ){
						trMetafaseGr.setYARR( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("ancho") ){
						trMetafaseGr.setANCHO( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("alto") ){
						trMetafaseGr.setALTO( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("color_fondo") ){
						trMetafaseGr.setCOLORFONDO( new Long(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("color_texto") ){
						trMetafaseGr.setCOLORTEXTO( new Long(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
				} // while listAttr
				// Asigno el identificador de procedimiento.
				TrDefProcedimientoGr trDefProcedimientoGr = new TrDefProcedimientoGr();
				trDefProcedimientoGr.setREFDEFPROCGR(idDefProcGR);
				// añado al objeto los datos del procedimiento.
				trMetafaseGr.setDEFPROCGR(trDefProcedimientoGr);

				logObject(trMetafaseGr, METHOD_NAME);
				log.debug("Antes de insertar en BBDD la información gráfica de metafase.", METHOD_NAME);
				TpoPK tpoPk = trMetafaseGrDao.insertarMetafaseGr(trMetafaseGr);
				log.debug("Después de insertar en BBDD la información gráfica de metafase.", METHOD_NAME);
				// The key returned by the insert is kept on the object. processTagExtremoTranGr
				// can then link an extremo to this database row through its metafase_gr_id.
				trMetafaseGr.setREFMETAFASEGR(tpoPk);
				trMetaPhaseListGr.add(trMetafaseGr);
				log.debug("Ok.", METHOD_NAME);
			} // if tag METAFASE_GR
			else{
				logIncorrectTag("METAFASE_GR", element, METHOD_NAME);
			} // else
		} // if
		else{
			logIncorrectTag("METAFASE_GR", object, METHOD_NAME);
		} // else
	} // while listTags

}

/**
 * Procesa las etiquetas NODO_TRANGR.
 * @param listTags lista de etiquetas de definición gráfica de nodos de transición.
 * @param trTransicionGr transición a la que pertenece el grupo de nodos.
 * @throws TrException si ocurre algún error.
 */
 protected void processTagNodoTranGr(List listTags, TrTransicionGr trTransicionGr) throws TrException{
    String METHOD_NAME = "processTagNodoTranGr(List, TrTransicionGr)";
    log.info("Into.", METHOD_NAME);
	// An empty list only produces a warning and the method returns without inserting anything.
	if ( (listTags == null) || (listTags.isEmpty()) ){
		log.warn("No existe nodo de gráfico de transición definido en el procedimiento.", METHOD_NAME);
	}

	TrNodoTransicionGrDAO trNodoTransicionGrDao = new TrNodoTransicionGrDAO(conexion);

	TrMetafase trMetafase = null;
	// Así se recoge un iterador con cualquier tipo de objeto
	ListIterator iterator = listTags.listIterator();
	// iteración de tags de la lista
	while (iterator.hasNext()){
		Object object = iterator.next();
		// Content that is not an Element is logged and skipped.
		if (object instanceof Element){
			Element element = (Element)object;
			logSubTag("NODOS_TRANSICION", element, METHOD_NAME);
			if ( element.getName().equalsIgnoreCase("NODO_TRANGR") )	{
				List listAttr = element.getAttributes();
				ListIterator iterator2 = listAttr.listIterator();
				// Se inicializa el objeto que almacenará los datos a insertar en la base de datos.
				TrNodoTransicionGr trNodoTransicionGr = new TrNodoTransicionGr();
				// iteración de atributos del tag actual
				while (iterator2.hasNext()){
					Attribute attr = (Attribute)iterator2.next();
					logAttr(attr, METHOD_NAME);
					// el identificador del nodo no se almacena
					if ( attr.getName().equalsIgnoreCase("id") ){
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("x") ){
						// Non-numeric text in x, y or orden throws NumberFormatException out of
						// this method.
						trNodoTransicionGr.setX( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("y") ){
						trNodoTransicionGr.setY( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
					else if ( attr.getName().equalsIgnoreCase("orden") ){
						trNodoTransicionGr.setORDEN( new Integer(attr.getValue()) );
						log.debug("Ok.", METHOD_NAME);
					}
				} // while listAttr
				// Añado el grafico de transicion asociado.
				trNodoTransicionGr.setTRANSGR(trTransicionGr);

				logObject(trNodoTransicionGr, METHOD_NAME);
				log.debug("Antes de insertar en BBDD el nodo de gráfico de transición.", METHOD_NAME);
				// The key returned by this insert is not kept. Nodes are not looked up later.
				trNodoTransicionGrDao.insertarNodoTransicionGr(trNodoTransicionGr);
				log.debug("Después de insertar en BBDD el nodo de gráfico de transición.", METHOD_NAME);
				log.debug("Ok.", METHOD_NAME);
			} // if tag NODO_TRANGR
			else{
				logIncorrectTag("NODO_TRANGR", element, METHOD_NAME);
			} // else
		} // if
		else{
			logIncorrectTag("NODO_TRANGR", object, METHOD_NAME);
		} // else
	} // while listTags

}

	/**
	 * <p><b>Description:</b><br>
	 * Procesa los nodos de trasicion.<br></p>
	 *
	 * @param listTags Lista de etiquetas hijas de transicion.
	 * @param trTransicionGr Objeto con los datos de la transicion grafica.
	 * 
	 * @throws TrException
	 */	

	protected void processNodosTransicion (List listTags, TrTransicionGr trTransicionGr) throws TrException {

		// Nombre del método.
		final String METHOD_NAME = "processNodosTransicion(List, TrTransicionGr)";
		
		// The caller has already inserted trTransicionGr and set its REFTRANSGR before this method
		// is called.
		log.info("Into.", METHOD_NAME);
		
		// An empty list only logs a warning, and the loop below then runs zero times.
		if(listTags==null || listTags.isEmpty()) {

			log.warn("No existen nodos de transición definidos en el procedimiento.", METHOD_NAME);

			// Deja continuar.
		}

		// Recorre la lista de etiquetas.
		ListIterator iterator = listTags.listIterator();
		
		while(iterator.hasNext()) {
			
			// Objeto.
			Object object = iterator.next();

			// Si es una etiqueta.
			if(object instanceof Element) {

				// Elemento.
				Element element = (Element)object;
				
				// Muestra información de etiqueta.
				logSubTag("TRANSICION_GR", element, METHOD_NAME);

				// Si la etiqueta es NODOS_TRANSICION.
				if(element.getName().equalsIgnoreCase("NODOS_TRANSICION")) {
					
					// Procesa las etiquetas hijas de NODOS_TRANSICION.
					processTagNodoTranGr(element.getChildren(), trTransicionGr);

					// Continua con este while.
					continue;
					
				} else {

					// A child with another name is logged and skipped. It does not stop the
					// remaining children.
					logIncorrectTag("TRANSICION_GR", element, METHOD_NAME);
					
				} // if1

			} else { // Object instanceof Element
				
				logIncorrectTag("TRANSICION_GR", object, METHOD_NAME);
			
			} // if2
		} // while(iterator)

		// Sale del método.
	} // processNodosTransicion(List, TrTransicionGr)

	/**
	 * <p><b>Description:</b><br>
	 * Procesa las etiquetas hijas de GRAFICOS_TRANSICION.<br></p>
	 *
	 * @param listTags Lista de etiquetas hijas de GRAFICOS_TRANSICION.
	 * @param idDefProcGR Referencia de definición de procedimiento 
	 * gráfico.
	 * @param listIdXmlTransitions Referencia a la lista con referencias a 
	 * transiciones.
	 * @param trTransitionsList Referencia a la lista con referencias a 
	 * transiciones.
	 * @param listIdXmlExtremoTranGr Referencia a la lista con referencias a 
	 * extremos gráficos de transición.
	 * @param trExtremoTranGrList Referencia a la lista con extremos gráficos 
	 * de transición.
	 * 
	 * @throws TrException
	 */	

	protected void processTagTransicionGr(List listTags, 
																 TpoPK idDefProcGR, 
																 ArrayList listIdXmlTransitions,
																 ArrayList trTransitionsList,
																 ArrayList listIdXmlExtremoTranGr,
																 ArrayList trExtremoTranGrList) throws TrException {
		
		// Nombre del método.
		final String METHOD_NAME = "processTagTransicionGr(List, ArrayList, ArrayList, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);
			
		// An empty list only logs a warning, and the loop below then runs zero times, so nothing
		// is inserted.
		if(listTags==null || listTags.isEmpty()) {

			log.warn("No existe transiciones gráficas definidas en el procedimiento.", METHOD_NAME);
			
			// Deja continuar.
		}
		
		// Objeto de la tabla TR_TRANSICION.
		TrTransicion trTransicion = null;

		// Objeto de la tabla TR_TRANSICIONGR.
		TrTransicionGrDAO trTransicionGrDao = new TrTransicionGrDAO(conexion);

		// Objeto de la tabla TR_EXTREMOTRANSICIONGR.
		TrExtremoTransicionGr trExtremoTransicionIni = null;
		// These are declared outside the loop and are overwritten for each TRANSICION_GR element
		// that has the matching attribute.
		TrExtremoTransicionGr trExtremoTransicionFin = null;

		// Recorre la lista de etiquetas.
		ListIterator iterator = listTags.listIterator();
		
		while(iterator.hasNext()) {

			// Objeto.
			Object object = iterator.next();

			// Si es una etiqueta
			if(object instanceof Element) {
				
				// Elemento.
				Element element = (Element)object;
				
				// Muestra información de etiqueta.
				logSubTag("GRAFICOS_TRANSICION", element, METHOD_NAME);

				// Si la etiqueta es TRANSICION_GR.
				if(element.getName().equalsIgnoreCase("TRANSICION_GR")) {

					// Obtiene los atributos de la etiqueta.
					List listAttr = element.getAttributes();

					// Recorre los atributos de la etiqueta.
					ListIterator iterator2 = listAttr.listIterator();
					
					// Objeto de la tabla TR_TRANSICIONGR.
					TrTransicionGr trTransicionGr = new TrTransicionGr();
					
					// Attribute order does not matter, because each attribute sets a separate
					// field. Unknown attribute names are skipped silently.
					while(iterator2.hasNext()) {

						// Recibe el atributo.
						Attribute attr = (Attribute)iterator2.next();

						// Muestra información de atributo.
						logAttr(attr, METHOD_NAME);
						
						// The XML id is only accepted here and never stored. The database key
						// comes from the insert below.
						if(attr.getName().equalsIgnoreCase("id")) {

							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("transicion_id")) {

							log.debug("Voy a buscar el índice de transicion en la lista de transiciones procesadas.", METHOD_NAME);
							
							// searchInList is given the id lists and the object lists as a pair,
							// so the two must stay in step. A null result aborts the whole import
							// with TrException.
							trTransicion = (TrTransicion)searchInList(attr, element, listIdXmlTransitions, trTransitionsList);
							
							if(trTransicion==null) {
								throw new TrException("El ID de transicion indicado no se ha encontrado en el XML.");
							}

							log.debug("Despué" + "s de recuperar el identificadorprocessTagNodoTranGr" + " de transicion de la lista de transiciones procesadas.", METHOD_NAME);
							log.debug("LLISTA DE IDENTIFICADORES DE TRANSICIONS : " + listIdXmlTransitions.toString(),METHOD_NAME);
							log.debug("LISTA DE TRANSICIONES : " + trTransitionsList.toString(),METHOD_NAME);
							logObject(trTransicion, METHOD_NAME);
							
							trTransicionGr.setTRANSICION(trTransicion);

							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("extremotran_ini")) {

							log.debug("Voy a buscar el índice inicial del extremo gráfico en la lista de extremos graficos procesadas.", METHOD_NAME);
							
							// If extremotran_ini is absent, no lookup runs and EXTGRINI stays
							// unset. Only an id that is present but not found is an error. The
							// same rule holds for extremotran_fin.
							trExtremoTransicionIni = (TrExtremoTransicionGr)searchInList(attr, element, listIdXmlExtremoTranGr, trExtremoTranGrList);
							
							if(trExtremoTransicionIni==null) {
								throw new TrException("El ID del extremo gráfico de transición inicial indicado, no se ha podido encontrar en el XML.");
							}

							log.debug("Después de buscar el índice inicial del extremo gráfico en la lista de extremos graficos procesadas.", METHOD_NAME);

							trTransicionGr.setEXTGRINI(trExtremoTransicionIni);

							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("extremotran_fin")) {

							log.debug("Voy a buscar el índice final del extremo gráfico en la lista de extremos graficos procesadas.", METHOD_NAME);

							trExtremoTransicionFin = (TrExtremoTransicionGr)searchInList(attr, element, listIdXmlExtremoTranGr, trExtremoTranGrList);
							
							if(trExtremoTransicionFin==null) {
								throw new TrException("El ID del extremo gráfico de transición final indicado, no se ha podido encontrar en el XML.");
							}

							log.debug("Después de buscar el índice final del extremo gráfico en la lista de extremos graficos procesadas.", METHOD_NAME);
							
							trTransicionGr.setEXTGRFIN(trExtremoTransicionFin);
							
							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("color_linea")) {

							// The value must be a decimal integer, for example "255" gives 255L.
							// Something like "#FF0000" throws NumberFormatException, which is
							// unchecked and is not turned into a TrException.
							trTransicionGr.setCOLORLINEA(new Long(attr.getValue()));

							log.debug("Ok.", METHOD_NAME);
							
						} else if(attr.getName().equalsIgnoreCase("color_texto")) {
	
							trTransicionGr.setCOLORTEXTO(new Long(attr.getValue()));

							log.debug("Ok.", METHOD_NAME);
							
						} // if3
					} // while2

					// Objeto con definición de procedimiento gráfico.
					TrDefProcedimientoGr trDefProcedimientoGr = new TrDefProcedimientoGr();
					
					// Setea la definición de procedimiento gráfico.
					trDefProcedimientoGr.setREFDEFPROCGR(idDefProcGR);
					
					// Asocia la definición de procedimiento gráfico a la transición gráfica.
					trTransicionGr.setDEFPROCGR(trDefProcedimientoGr);
					
					// DEFPROCGR here is a new object that carries only the key idDefProcGR, not
					// the stored definition's other fields.
					logObject(trTransicionGr, METHOD_NAME);

					// Sin transición indicada se asocia una transición con referencia vacía.
					if (trTransicionGr.getTRANSICION()==null)
					{
					 // When the element has no transicion_id attribute, a TrTransicion with an
					 // empty TpoPK is attached instead. This way getTRANSICION no longer returns
					 // null when the row is inserted.
					 trTransicion =  new TrTransicion();
					 trTransicion.setREFTRANSICION(new TpoPK());
					 trTransicionGr.setTRANSICION(trTransicion);	
					}

					log.debug("Antes de insertar en BBDD la información gráfica de transición.", METHOD_NAME);

					// Inserta información gráfica de transición.
					TpoPK tpoPk = trTransicionGrDao.insertarTransicionGr(trTransicionGr);
						
					log.debug("Después de insertar en BBDD la información gráfica de transición.", METHOD_NAME);

					// The key must be set before processNodosTransicion runs, because that call
					// receives this same object as the owner of its nodes.
					trTransicionGr.setREFTRANSGR(tpoPk);

					log.debug("Antes de procesar los nodos de transición de la transición grafica.", METHOD_NAME);
					
					// Procesa las etiquetas hijas de TRANSICION_GR.
					processNodosTransicion(element.getChildren(), trTransicionGr);

					log.debug("Después de procesar los nodos de transición de la transición grafica.", METHOD_NAME);

					log.debug("Ok.", METHOD_NAME);
							
					// Continua con este while.
					continue;
					
				} else { // if2

					logIncorrectTag("TRANSICION_GR", element, METHOD_NAME);
					
				} // if2

			} else { // Object instanceof Element
				
				logIncorrectTag("TRANSICION_GR", object, METHOD_NAME);
			
			} // if1
		} // while(iterator)

		// Sale del método.
	} // processTagTransicionGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList)

	/**
	 * <p><b>Description:</b><br>
	 * Procesa las etiquetas hijas de definición de procedimiento gráfico.<br></p>
	 *
	 * @param listTags Lista de etiquetas hijas.
	 * @param idDefProcGR Referencia de definición de procedimiento 
	 * gráfico.
	 * @param listIdXmlPhase Referencia a la lista con referencias a fases.
	 * @param trPhaseList Referencia a la lista con fases.
	 * @param listIdXmlMetaPhase Referencia a la lista con referencias a 
	 * metafases.
	 * @param trMetaPhaseList Referencia a la lista con metafases.
	 * @param listIdXmlMetaPhaseGr Referencia a la lista con referencias a 
	 * definición gráfica de metafases.
	 * @param trMetaPhaseListGr Referencia a la lista con definición gráfica
	 * de metafases.
	 * @param listIdXmlExtremoTranGr Referencia a la lista con referencias a 
	 * extremos gráficos de transición.
	 * @param trExtremoTranGrList Referencia a la lista con extremos gráficos 
	 * de transición.
	 * @param listIdXmlTransitions Referencia a la lista con referencias a 
	 * transiciones.
	 * @param trTransitionsList Referencia a la lista con transiciones.
	 * 
	 * @throws TrException
	 */

	protected void processTagChildrenDefProcGr(List listTags, 
																		      TpoPK idDefProcGR, 
																		      ArrayList listIdXmlPhase,
																		      ArrayList trPhaseList,
																		      ArrayList listIdXmlMetaPhase,
																		      ArrayList trMetaPhaseList,
																		      ArrayList listIdXmlMetaPhaseGr,
																		      ArrayList trMetaPhaseListGr,
																		      ArrayList listIdXmlExtremoTranGr,
																		      ArrayList trExtremoTranGrList,
																		      ArrayList listIdXmlTransitions,
																		      ArrayList trTransitionsList) throws TrException {

		// Nombre del método.
		final String METHOD_NAME = "processTagChildrenDefProcGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);

		// An empty list only logs a warning, and the loop below then runs zero times.
		if(listTags==null || listTags.isEmpty()) {

			log.warn("No existe definición gráfica del procedimiento.", METHOD_NAME);

			// Deja continuar.
		}
			
		// Recorre la lista de etiquetas.
		ListIterator iterator = listTags.listIterator();
		
		// Children are handled in document order. Anything processTagExtremoTranGr adds to the
		// transition-extreme lists is therefore only available to a GRAFICOS_TRANSICION element
		// that comes after it.
		while (iterator.hasNext()) {
			
			// Objeto.
			Object object = iterator.next();
			
			// Si es una etiqueta.
			if (object instanceof Element) {

				// Elemento.
				Element element = (Element)object;

				// Muestra información de etiqueta.
				logSubTag("DEFPROC_GR", element, METHOD_NAME);

				// Si la etiqueta es GRAFICOS_METAFASE.
				if (element.getName().equalsIgnoreCase("GRAFICOS_METAFASE")) {
					
					// Procesa las etiquetas hijas GRAFICOS_METAFASE.
					processTagMetafaseGr(element.getChildren(), idDefProcGR, listIdXmlMetaPhase, trMetaPhaseList,listIdXmlMetaPhaseGr ,trMetaPhaseListGr);

					// Continua con este while.
					continue;

				} else if(element.getName().equalsIgnoreCase("GRAFICOS_EXTREMOS_TRANSICION")) {
					
					// Procesa las etiquetas hijas GRAFICOS_EXTREMOS_TRANSICION.
					processTagExtremoTranGr(element.getChildren(), idDefProcGR, listIdXmlPhase, trPhaseList, listIdXmlMetaPhase, trMetaPhaseList, listIdXmlExtremoTranGr, trExtremoTranGrList);

					// Continua con este while.
					continue;

				} else if (element.getName().equalsIgnoreCase("GRAFICOS_TRANSICION")) {
					
					// Procesa las etiquetas hijas de GRAFICOS_TRANSICION.
					processTagTransicionGr(element.getChildren(), idDefProcGR, listIdXmlTransitions, trTransitionsList, listIdXmlExtremoTranGr, trExtremoTranGrList);

					// Continua con este while.
					continue;
					
				} else { // if2

					logIncorrectTag("PLAZOS_COMPUESTOS ó PLAZOS_SIMPLES", object, METHOD_NAME);

				} // if1

			} else { // Object instanceof Element

				logIncorrectTag("PLAZOS_COMPUESTOS ó PLAZOS_SIMPLES", object, METHOD_NAME);

			} // if2

		} // while(iterator)

		// Sale del método.
	} // processTagChildrenDefProcGr(List, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)

	/**
	 * <p><b>Description:</b><br>
	 * Procesa las etiquetas DEFPROC_GR.<br></p>
	 *
	 * @param element Etiqueta DEFPROC_GR.
	 * @param idDefProcR Referencia de definición de procedimiento de PR.
	 * @param listIdXmlPhase Referencia a la lista con referencias a fases.
	 * @param trPhaseList Referencia a la lista con fases.
	 * @param listIdXmlMetaPhase Referencia a la lista con referencias a 
	 * metafases.
	 * @param trMetaPhaseList Referencia a la lista con metafases.
	 * @param listIdXmlMetaPhaseGr Referencia a la lista con referencias a 
	 * definición gráfica de metafases.
	 * @param trMetaPhaseListGr Referencia a la lista con definición gráfica
	 * de metafases.
	 * @param listIdXmlExtremoTranGr Referencia a la lista con referencias a 
	 * extremos gráficos de transición.
	 * @param trExtremoTranGrList Referencia a la lista con extremos gráficos 
	 * de transición.
	 * @param listIdXmlTransitions Referencia a la lista con referencias a 
	 * transiciones.
	 * @param trTransitionsList Referencia a la lista con transiciones.
	 * 
	 * @throws TrException
	 */

	protected void processTagDefProcGr(Element element, 
																	     TpoPK idDefProcR,
																	     ArrayList listIdXmlPhase,
																	     ArrayList trPhaseList,
																	     ArrayList listIdXmlMetaPhase,
																	     ArrayList trMetaPhaseList,
																	     ArrayList listIdXmlMetaPhaseGr,
																	     ArrayList trMetaPhaseListGr,
																	     ArrayList listIdXmlExtremoTranGr,
																	     ArrayList trExtremoTranGrList,
																	     ArrayList listIdXmlTransitions,
																	     ArrayList trTransitionsList) throws TrException {

		// Nombre del método.
		final String METHOD_NAME = "processTagDefProcGr(Element, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
		
		log.info("Into.", METHOD_NAME);

		// Objeto TrDefProcedimientoGr.
		TrDefProcedimientoGr trDefProcedimientoGr = new TrDefProcedimientoGr();

		// Objeto de la tabla TR_DEFPROCEDIMIENTOGR.
		TrDefProcedimientoGrDAO trDefProcedimientoGrDao = new TrDefProcedimientoGrDAO(conexion);
		
		// Si la etiqueta es DEFPROC_GR.
		if(element.getName().equalsIgnoreCase("DEFPROC_GR")) {

			// Obtiene los atributos de la etiqueta.
			List listAttr = element.getAttributes();

			// Recorre los atributos de la etiqueta.
			ListIterator iteratorAttr = listAttr.listIterator();

			// Of the DEFPROC_GR attributes, only titulo is stored, as DESCDIAGRAMA. Any other
			// attribute is ignored.
			while(iteratorAttr.hasNext()) {

				// Recibe el atributo.
				Attribute attr = (Attribute)iteratorAttr.next();

				// Muestra información de atributo.
				logAttr(attr, METHOD_NAME);
				
				// The XML id is not stored. The row is matched by REFDEFPROC, not by this value.
				if(attr.getName().equalsIgnoreCase("id")) {

					log.debug("Ok.", METHOD_NAME);

					// Sigue con este while.
					continue;

				} else if(attr.getName().equalsIgnoreCase("titulo")) {
					
					trDefProcedimientoGr.setDESCDIAGRAMA(attr.getValue());

					log.debug("Ok.", METHOD_NAME);
					
				} // if2
			} // while(iteratorAttr)

			// Objeto de la tabla TR_DEFPROCEDIMIENTO.
			TrDefProcedimiento trDefProcedimiento = new TrDefProcedimiento();
			
			// Setea la definición de procedimiento.
			trDefProcedimiento.setREFDEFPROC(idDefProcR);
			
			// Setea la relación con TR_DEFPROCEDIMIENTO.
			trDefProcedimientoGr.setDEFPROC(trDefProcedimiento);
			
			logObject(trDefProcedimientoGr, METHOD_NAME);

			// Objeto con la información de la definición gráfica de procedimiento.
			TrDefProcedimientoGr[] trDefProcedimientoGrBBDD = null;
			
			// Objeto con referencia a inserción.
			TpoPK tpoPk = null;
			
			log.debug("Antes de comprobar si existe en BBDD la definición gráfica del procedimiento.", METHOD_NAME);

			// Comprueba si existe la definición gráfica del procedimiento en BBDD.
			ClausulaWhere cWhere = new ClausulaWhere();
			// Looks for graphical definitions whose REFDEFPROC equals the string form of
			// idDefProcR. Only the first returned row is ever used below.
			cWhere.addExpresion(TrDefProcedimientoGr.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, idDefProcR.toString());
			trDefProcedimientoGrBBDD = trDefProcedimientoGrDao.obtenerDefProcedimientoGr(null, cWhere, new ClausulaOrderBy());

			// A null or zero-length result both mean no graphical definition exists, so one is
			// inserted and its new key is kept.
			if(trDefProcedimientoGrBBDD==null || trDefProcedimientoGrBBDD.length==0) {

				log.debug("Definición gráfica de procedimiento no existe en BBDD.", METHOD_NAME);
				
				// Inserta la definición gráfica de procedimiento.
				tpoPk = trDefProcedimientoGrDao.insertarDefProcedimientoGr(trDefProcedimientoGr);
				
				log.debug("Definición gráfica de procedimiento insertada correctamente en BBDD.", METHOD_NAME);

				// Setea la referencia.
				trDefProcedimientoGr.setREFDEFPROCGR(tpoPk);
				
			} else {

				log.debug("Definición gráfica de procedimiento ya existe en BBDD.", METHOD_NAME);

				// With update set, the existing row keeps its key but takes the titulo read from
				// the XML. Without it, the XML attributes are discarded and the stored row is used
				// unchanged. In both cases the children are attached to that existing
				// REFDEFPROCGR, and processTagTransicionGr inserts new TR_TRANSICIONGR rows either
				// way.
				if(update) {
					
					// En caso de actualización pasa la referencia.
					trDefProcedimientoGr.setREFDEFPROCGR(trDefProcedimientoGrBBDD[0].getREFDEFPROCGR());
					
					// Modifica el objeto de definición de procedimientos gráfico.
					trDefProcedimientoGrDao.modificarDefProcedimientoGr(trDefProcedimientoGr);
	
					log.debug("Definición gráfica de procedimiento actualizada correctamente en BBDD.", METHOD_NAME);
					
				} else {

					// Toma la definición gráfica ya existente en BBDD.
					trDefProcedimientoGr = trDefProcedimientoGrBBDD[0];
					
				} // if3
			} // if2
			
			// Whichever branch ran, trDefProcedimientoGr now carries the REFDEFPROCGR that every
			// child graphic row will reference.
			log.debug("Antes de procesar las etiquetas hijas de la definición gráfica de procedimiento.", METHOD_NAME);

			// Procesa las etiquetas hijas de DEFPROC_GR.
			processTagChildrenDefProcGr(element.getChildren(), trDefProcedimientoGr.getREFDEFPROCGR(), listIdXmlPhase, trPhaseList, listIdXmlMetaPhase, trMetaPhaseList, listIdXmlMetaPhaseGr ,trMetaPhaseListGr, listIdXmlExtremoTranGr, trExtremoTranGrList, listIdXmlTransitions, trTransitionsList);

			log.debug("Despueés de procesar las etiquetas hijas de la definición gráfica de procedimiento.", METHOD_NAME);

			// Sale del método.
			return;
			
		} else {
			
			// An element with another name is only logged. Nothing is inserted and no exception is
			// thrown.
			logIncorrectTag("DEFPROC_GR", element, METHOD_NAME);
				
		}
	} // processTagDefProcGr(Element, TpoPK, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)

	/**
	 * Procesa los nodos de tipos de indicación.
	 * 
	 * @param listTags Tipos de nodos.
	 * @param listIdXmlTipoIndicacion Listado de IDs de tipos de indicación del XML procesado.
	 * @param trTipoIndicacionList La lista de los tipos de indicación procesados.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagTiposIndicacion (	List listTags, ArrayList listIdXmlTipoIndicacion, 
												ArrayList trTipoIndicacionList ) 
															throws TrException
	{
		// Children are handled in listTags order, which is also the order in which ids and types
		// get appended to the two lists. Children not named TIPO_INDICACION, and non-element
		// nodes, are only logged.
		String METHOD_NAME = "processTagTiposIndicacion(List, ArrayList, ArrayList, TpoPK)";
		log.info("Into.", METHOD_NAME);

		// An empty list only logs a warning, and the loop below then runs zero times.
		if ( (listTags == null) || (listTags.isEmpty()) )
			log.warn("No existen nodos de tipos de indicación en el procedimiento.", METHOD_NAME);
		
		ListIterator iTags = listTags.listIterator();
		while ( iTags.hasNext() )
		{
			Object obj = iTags.next();
			if ( obj instanceof Element )
			{
				Element eTiposIndicacion = (Element) obj;
				logSubTag("TIPOS_INDICACION", eTiposIndicacion, METHOD_NAME);	
				
				/** Si es el nodo correspondiente a Tipos Indicacion */
				if ( eTiposIndicacion.getName().equalsIgnoreCase("TIPO_INDICACION"))
					processTagTipoIndicacion ( eTiposIndicacion, listIdXmlTipoIndicacion, trTipoIndicacionList );
				else
				{
					logIncorrectTag("TIPO_INDICACION", eTiposIndicacion, METHOD_NAME);
				}
			} 
			else 
			{
				logIncorrectTag("TIPOS_INDICACION", obj, METHOD_NAME);
			}
		}
	}

	/**
	 * Procesa un nodo de tipos de indicación.
	 * 
	 * @param e Nodo XML
	 * @param listIdXmlTipoIndicacion Listado de IDs de tipos de indicación del XML procesado.
	 * @param trTipoIndicacionList La lista de los tipos de indicación procesados.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagTipoIndicacion (	Element e, ArrayList listIdXmlTipoIndicacion, 
												ArrayList trTipoIndicacionList ) 
															throws TrException
	{
		String METHOD_NAME = "processTagTipoIndicacion(Element, ArrayList, ArrayList)";
		log.info("Into.", METHOD_NAME);
				
		// The DAO is built on the conexion field as it stands when this method is called.
		TrTipoIndicacionDAO trTipoIndicacionDAO = new TrTipoIndicacionDAO(conexion);
		
		/** Se procesa Tipo Indicacion */		
		if ( e instanceof Element )
		{
			Element eTipoIndicacion = e;
			logSubTag("TIPOS_INDICACION", eTipoIndicacion, METHOD_NAME);	
			
			if ( eTipoIndicacion.getName().equalsIgnoreCase("TIPO_INDICACION"))
			{
				List listTipoIndicacionAttrs = eTipoIndicacion.getAttributes();
				ListIterator iTipoIndicacionAttr = listTipoIndicacionAttrs.listIterator();
				TrTipoIndicacion trTipoIndicacionXML = new TrTipoIndicacion();
				// Attribute names are matched case-insensitively. Unrecognised attributes are only
				// logged.
				while ( iTipoIndicacionAttr.hasNext() )
				{
					Attribute   aTipoIndicacionIDXML = (Attribute) iTipoIndicacionAttr.next();
					logAttr(aTipoIndicacionIDXML, METHOD_NAME);

						
					if ( aTipoIndicacionIDXML.getName().equalsIgnoreCase("id") )
					{
						// The id must be plain decimal text. Anything else makes BigDecimal throw
						// NumberFormatException, which is not turned into TrException here.
						TpoPK trProcTipoIndicacionID = new TpoPK(new BigDecimal(aTipoIndicacionIDXML.getValue()));
						// The XML id is recorded whenever the attribute is present. The matching
						// type is added to trTipoIndicacionList only when it is found in the
						// database, so the two lists grow independently.
						listIdXmlTipoIndicacion.add(trProcTipoIndicacionID);
						log.debug("Ok.", METHOD_NAME);						
					}								
					else if ( aTipoIndicacionIDXML.getName().equalsIgnoreCase("abreviatura") )
					{
						trTipoIndicacionXML.setABREVIATURA(aTipoIndicacionIDXML.getValue());
						log.debug("Ok.", METHOD_NAME);	
					}
					else if ( aTipoIndicacionIDXML.getName().equalsIgnoreCase("descripcion") )
					{
						trTipoIndicacionXML.setDESCRIPCION(aTipoIndicacionIDXML.getValue());
						log.debug("Ok.", METHOD_NAME);	
					}
				}	
				logObject(trTipoIndicacionXML, METHOD_NAME);
				
				/** 
				 * Se busca el tipo de indicación en BBDD por su abreviatura para
				 * añadirlo al arraylist de tipos de indicación procesados.
				 */
				log.debug("Antes de comprobar si exite en BBDD el tipo de indicación.", METHOD_NAME);
				ClausulaWhere cw_TipoIndicacion = new ClausulaWhere();
				// Without an abreviatura no condition is added, so the lookup runs with an empty
				// where clause.
				if ( trTipoIndicacionXML.getABREVIATURA() != null )
					cw_TipoIndicacion.addExpresion(	TrTipoIndicacion.CAMPO_ABREVIATURA,
													OperadorWhere.OP_IGUAL,
													trTipoIndicacionXML.getABREVIATURA());
				TrTipoIndicacion[] trTipoIndicacionBBDD =
										trTipoIndicacionDAO.obtenerTipoIndicacion(	null, cw_TipoIndicacion,
																					new ClausulaOrderBy());	
				/** Si existe en la BBDD el tipo de indicación lo añadimos a la lista */
				if ( (trTipoIndicacionBBDD != null) && (trTipoIndicacionBBDD.length != 0) )
				{
					log.debug("Tipo de indicación existe ya en BBDD.", METHOD_NAME);
					// Only the first row returned is kept. Further rows with the same abreviatura
					// are ignored.
					trTipoIndicacionList.add(trTipoIndicacionBBDD[0]);
					log.debug("Tipo de indicación añadido a la lista.", METHOD_NAME);
				}
				else
				{
					log.debug("Tipo de indicación no existe en BBDD.", METHOD_NAME);
				}
				log.debug("Ok.", METHOD_NAME);
			} 
			else
				logIncorrectTag("TIPO_INDICACION", eTipoIndicacion, METHOD_NAME);
		} 
		else
			logIncorrectTag("TIPO_INDICACION", e, METHOD_NAME);
	}

	/**
	 * Procesa un nodo de indicación ficha.
	 * 
	 * @param e Nodo XML
	 * @param listIdXmlTipoIndicacion Listado de IDs de tipos de indicación del XML procesado.
	 * @param trTipoIndicacionList La lista de los tipos de indicación procesados.
	 * @param trDefProcR el id del procedimiento resuelto al que hacen referencia las indicaciones a procesar.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagIndicacionFicha (	Element e, ArrayList listIdXmlTipoIndicacion, 
												ArrayList trTipoIndicacionList, TpoPK trDefProcR ) 
																		throws TrException
	{
		// Each call inserts at most one ficha, tied to trDefProcR.
		String METHOD_NAME = "processTagIndicacionFicha(Element, ArrayList, ArrayList, TpoPK)";
		log.info("Into.", METHOD_NAME);

		TrIndicacionFichaDAO trIndicacionDAO = new TrIndicacionFichaDAO(conexion);
			
		/** Se procesa una indicación ficha	*/	
		if ( e instanceof Element )
		{
			Element indicacionFicha = e;
			logSubTag("FICHA_PROCEDIMIENTO", indicacionFicha, METHOD_NAME);	
			
			if ( indicacionFicha.getName().equalsIgnoreCase("INDICACION_FICHA"))
			{
				List listIndicaFichaAttrs = indicacionFicha.getAttributes();
				ListIterator iIndicaFichaAttr = listIndicaFichaAttrs.listIterator();
				TrIndicacionFicha trIndicacionXML = new TrIndicacionFicha();
				while ( iIndicaFichaAttr.hasNext() )
				{
					Attribute   aIndicacionFichaAttr = (Attribute) iIndicaFichaAttr.next();
					logAttr(aIndicacionFichaAttr, METHOD_NAME); 
					
					/** El id del XML no se asigna a la indicación */
					if ( aIndicacionFichaAttr.getName().equalsIgnoreCase("id") )
					{
						log.debug("Ok.", METHOD_NAME);						
					}								
					else if ( aIndicacionFichaAttr.getName().equalsIgnoreCase("descripcion") )
					{
						trIndicacionXML.setDESCRIPCION(aIndicacionFichaAttr.getValue());
						log.debug("Ok.", METHOD_NAME);	
					}
					else if ( aIndicacionFichaAttr.getName().equalsIgnoreCase("tipo_indicacion_id") )
					{
						log.debug("Antes de buscar el índice del tipo de indicación en la lista de tipos de indicación procesados.", METHOD_NAME);
						// tipo_indicacion_id is resolved only against the lists filled by
						// processTagTipoIndicacion. Those types must therefore be processed before
						// any ficha that refers to them. A miss aborts this ficha before anything
						// is inserted.
						TrTipoIndicacion trTipoIndicacion = 
								(TrTipoIndicacion) searchInList(aIndicacionFichaAttr, indicacionFicha,
																listIdXmlTipoIndicacion, trTipoIndicacionList);
						if ( trTipoIndicacion == null )
							throw new TrException(	"El ID del tipo de indicación no se ha encontrado en la lista de " +
													"tipos de indicación del XML ó no existe en BBDD.");
						log.debug("Después de buscar el índice del tipo de indicación en la lista de tipos de indicación procesados.", METHOD_NAME);
						
						trIndicacionXML.setTIPOINDICA(trTipoIndicacion);
						log.debug("Ok.", METHOD_NAME);	
					}
				}	
				logObject(trIndicacionXML, METHOD_NAME);
				
				log.debug("Antes de insertar la indicación en BBDD.", METHOD_NAME);
				/** Establecemos la def_proc_r al que corresponde esta indicación */
				trIndicacionXML.setREFDEFPROC(trDefProcR);								
				// One row is inserted per INDICACION_FICHA element, even when it has no
				// descripcion or tipo_indicacion_id attribute. The definition reference always
				// comes from trDefProcR, never from the XML.
				trIndicacionDAO.insertarIndicacionFicha(trIndicacionXML);
				log.debug("Ok.", METHOD_NAME);						
			} 
			else
				logIncorrectTag("INDICACION_FICHA", indicacionFicha, METHOD_NAME);
		} 
		else
			logIncorrectTag("INDICACION_FICHA", e, METHOD_NAME);
	}

	/**
	 * Procesa un nodo Def_Procedimientos_R.
	 * 
	 * @param e Nodo XML
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagDefProcedimientosR (Element e) 
														throws TrException
	{
		// Only DEF_PROCEDIMIENTO children are passed to processProcedure. Any failure surfaces as
		// a TrException.
		String METHOD_NAME = "processTagDefProcedimientosR(Element)";
		Savepoint sp = null;	
		log.info("Into.", METHOD_NAME);
		
		try
		{
			/** Recorremos en orden inverso los nodos hijos de procedimientos */		
			ListIterator iTrElementDefProcR = e.getChildren().listIterator(e.getChildren().size());
			while ( iTrElementDefProcR.hasPrevious() )
			{
				Object obj = iTrElementDefProcR.previous();

				if ( obj instanceof Element )
				{
					Element eDefProcR = (Element) obj;
					logSubTag("DEF_PROCEDIMIENTOS_R", eDefProcR, METHOD_NAME);	
				
					if ( eDefProcR.getName().equalsIgnoreCase("DEF_PROCEDIMIENTO"))
					{
						processProcedure (eDefProcR);
					}
					else
						logIncorrectTag("DEF_PROCEDIMIENTO", eDefProcR, METHOD_NAME);
				}
			}
		}
		catch(Exception exc)
		{
			// Every exception, including a TrException from processProcedure, is replaced by a new
			// TrException that carries only the message. The original type and cause survive only
			// in the printed stack trace.
			exc.printStackTrace();
			throw new TrException(exc.getMessage());
		}
	}

	/**
	 * Procesa los nodos de plantillas de procedimiento.
	 * 
	 * @param listTags Tipos de nodos.
	 * @param trDefProcR El defProcedimiento resuelto al que hace referencia la plantilla de procedimiento procesada.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagPlantillaProcedimiento (	List listTags, TpoPK trDefProcR ) 
																	throws TrException
	{
		// Each PLANTILLA_PROCEDIMIENTO element gives one inserted row plus, when nombre_fichero is
		// present, an attached file.
		String METHOD_NAME = "processTagPlantillaProcedimiento(List, ArrayList)";
		log.info("Into.", METHOD_NAME);

		// An empty list only logs a warning, and nothing is inserted.
		if ( (listTags == null) || (listTags.isEmpty()) )
			log.warn("No existen plantillas de procedimiento definidas en el procedimiento.", METHOD_NAME);
		
		// A single DAO is created for the whole list and reused for every insert.
		TrPlantillaProcedimientoDAO trPlantillaDAO = new TrPlantillaProcedimientoDAO(conexion);
			
		ListIterator iTags = listTags.listIterator();
		while ( iTags.hasNext() )
		{
			Object obj = iTags.next();
			if ( obj instanceof Element )
			{
				Element eTagPlantilla = (Element) obj;
				logSubTag("PLANTILLAS_PROCEDIMIENTO", eTagPlantilla, METHOD_NAME);	
				
				if ( eTagPlantilla.getName().equalsIgnoreCase("PLANTILLA_PROCEDIMIENTO"))
				{
					TrPlantillaProcedimiento trPlantillaXML = new TrPlantillaProcedimiento();
					List lTagPlantillasAttrs = eTagPlantilla.getAttributes();
					ListIterator iTagPlantillasAttr = lTagPlantillasAttrs.listIterator();
				
					// Attribute names are matched case-insensitively. Unrecognised attributes and
					// the XML id are only logged.
					while ( iTagPlantillasAttr.hasNext() )
					{
						Attribute aTagPlantillasAttr = (Attribute) iTagPlantillasAttr.next();
						logAttr(aTagPlantillasAttr, METHOD_NAME); 
						
						/** El id del XML no se asigna a la plantilla de procedimiento */
						if ( aTagPlantillasAttr.getName().equalsIgnoreCase("id") )
						{
							log.debug("Ok.", METHOD_NAME);						
						}								
						else if ( aTagPlantillasAttr.getName().equalsIgnoreCase("nombre") )
						{
							trPlantillaXML.setNOMBRE(aTagPlantillasAttr.getValue());
							log.debug("Ok.", METHOD_NAME);	
						}
						else if ( aTagPlantillasAttr.getName().equalsIgnoreCase("descripcion") )
						{
							trPlantillaXML.setDESCRIPCION(aTagPlantillasAttr.getValue());
							log.debug("Ok.", METHOD_NAME);	
						}
						else if ( aTagPlantillasAttr.getName().equalsIgnoreCase("nombre_fichero") )
						{
							trPlantillaXML.setNOMBREFICHERO(aTagPlantillasAttr.getValue());
							log.debug("Ok.", METHOD_NAME);	
						}
						else if ( aTagPlantillasAttr.getName().equalsIgnoreCase("formato") )
						{
							trPlantillaXML.setFORMATO(aTagPlantillasAttr.getValue());
							log.debug("Ok.", METHOD_NAME);	
						}																	
					}	
					
					/** Establecemos el REFDEFPROC del que es la plantilla de procedimiento */
					trPlantillaXML.setREFDEFPROC(trDefProcR);
					logObject(trPlantillaXML, METHOD_NAME);	
					
					log.debug("Antes de insertar la plantillas de procedimento en BBDD.", METHOD_NAME);
					// The row is inserted before its file is fetched. If addArchivo fails later,
					// this method does not undo the insert.
					TpoPK trProcedimientoPK = trPlantillaDAO.insertarPlantillaProcedimiento(trPlantillaXML); 
					trPlantillaXML.setREFDEFPROC(trProcedimientoPK);
					log.debug("Plantilla de procedimiento insertada correctamente en BBDD.", METHOD_NAME);

					/** Si la plantilla de procedimiento tiene fichero se recoge el archivo */
					if ( trPlantillaXML != null && trPlantillaXML.getNOMBREFICHERO() != null )
					{
						log.debug("Antes de intentar recoger el fichero.", METHOD_NAME);
						try
						{
							if ( trPlantillaXML.getNOMBREFICHERO() != null )
								addArchivo(	trPlantillaXML.getNOMBREFICHERO(), "PP", 
											trPlantillaXML.getREFPLANTPROC(), 
											trPlantillaXML.getFORMATO());
						}
						catch (Exception exc)
						{
							// The cause goes only to the log. Callers receive a fixed message.
							log.error(exc);
							throw new TrException(	"Se ha producido un error al recuperar el archivio de plantilla de " +
													"procedimiento.");
						}
					}
				}
				else 
					logIncorrectTag("PLANTILLA_PROCEDIMIENTO", obj, METHOD_NAME);
			}
			else 
				logIncorrectTag("PLANTILLAS_PROCEDIMIENTO", obj, METHOD_NAME);
		}
	}

	/**
	 * Procesa los nodos de normativas.
	 * 
	 * @param listTags Tipos de nodos.
	 * @param listIdXmlTipoNormativa listado de ID's de tipos de normativa referenciadas en el XML.
	 * @param trTipoNormativaList listado de tipos de normativa ya procesadas.
	 * @param listIdXmlTipoPublicacion listado de ID's de tipos de publicacion referenciadas en el XML.
	 * @param trTipoPublicacionList listado de tipos de publicacion ya procesadas.
	 * @param listIdXmlAmbitoLey listado de ID's de tipos de ambito de ley referenciadas en el XML.
	 * @param trAmbitoLeyList listado de tipos de ambito de ley ya procesadas.
	 * @param listIdXmlNormativa listado de ID's de normativas referenciadas en el XML.
	 * @param trNormativaList listado de normativas ya procesadas.
	 * @exception TrException Se produce cuando no es posible realizar la operación especificada.
	 */
	protected void processTagNormativas (	List listTags, ArrayList listIdXmlTipoNormativa, 
											ArrayList trTipoNormativaList, ArrayList listIdXmlTipoPublicacion,
											ArrayList trTipoPublicacionList, ArrayList listIdXmlAmbitoLey,
											ArrayList trAmbitoLeyList, ArrayList listIdXmlNormativa,
											ArrayList trNormativaList ) 
																		throws TrException
	{
		// The nine lists are passed through unchanged to processTagNormativa, so they accumulate
		// across every NORMATIVA in listTags.
		String METHOD_NAME = "processTagNormativas(List, ArrayList, ArrayList, ArrayList, "+
								"ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
		log.info("Into.", METHOD_NAME);

		/** Recorremos la lista de Normativas */
		if ( (listTags == null) || (listTags.isEmpty()) )
			log.warn("No existen nodos de normativas definidos en el procedimiento.", METHOD_NAME);
		
		// An empty list only logs a warning, and the loop then runs zero times.
		ListIterator iNormativas = listTags.listIterator();
		while ( iNormativas.hasNext() )
		{
			Object obj = iNormativas.next();
			if ( obj instanceof Element )
			{
				Element eTagNormativa = (Element)obj;
				logSubTag("NORMATIVAS", eTagNormativa, METHOD_NAME);	
				
				if ( eTagNormativa.getName().equalsIgnoreCase("NORMATIVA"))
				{
					processTagNormativa(eTagNormativa, listIdXmlTipoNormativa, 
										trTipoNormativaList, listIdXmlTipoPublicacion,
										trTipoPublicacionList, listIdXmlAmbitoLey, 
										trAmbitoLeyList, listIdXmlNormativa, 
										trNormativaList);										
				}
				else 
					logIncorrectTag("NORMATIVA", eTagNormativa, METHOD_NAME);
			}
			else 
				logIncorrectTag("NORMATIVAS", obj, METHOD_NAME);
		}
	}

    /**
     * Procesa el nodo XML que contiene la información de las Normativas.
     * Se procesa la normativa: el tipo de norma, el ámbito de ley y el tipo de publicación, y se comprueba
     * si existe ya en BBDD, en cuyo caso se actualizará si el modo de proceso es con actualización.
     * Se añade a la lista de Normativas procesadas.
     *  
     * @param element El nodo con la información de la normativa.
     * @param listIdXmlTipoNormativa La lista de IDs de los tipos de normativa procesados.
     * @param trTipoNormativaList La lista de tipos de normativa procesados.
     * @param listIdXmlTipoPublicacion La lista de IDs de los tipos de publicación procesados.
     * @param trTipoPublicacionList La lista de tipos de publicación procesados.
     * @param listIdXmlAmbitoLey La lista de IDs de los ámbitos de ley procesados.
     * @param trAmbitoLeyList La lista de ámbitos de ley procesados.
     * @param listIdXmlNormativa La lista de IDs de las normativas procesadas.
     * @param trNormativaList La lista de normativas procesadas.
     * @throws TrException
     */
    protected void processTagNormativa(Element element, ArrayList listIdXmlTipoNormativa,
                                     ArrayList trTipoNormativaList, ArrayList listIdXmlTipoPublicacion,
                                     ArrayList trTipoPublicacionList, ArrayList listIdXmlAmbitoLey,
                                     ArrayList trAmbitoLeyList, ArrayList listIdXmlNormativa,
                                     ArrayList trNormativaList) throws TrException {
        String METHOD_NAME = "processTagNormativa(Element, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
        log.info("Into.", METHOD_NAME);
        // The parameter is already typed Element, so only a null element reaches the else branch.
        if (element instanceof Element) {
            logSubTag("NORMATIVAS", element, METHOD_NAME);
            if (element.getName().equalsIgnoreCase("NORMATIVA")) {
                List listAttr = element.getAttributes();
                ListIterator iterator2 = listAttr.listIterator();
                TrNormativa trNormativa = new TrNormativa();
                // Attribute names are matched case-insensitively, and names not listed here are
                // ignored. If an attribute appears twice, the later value overwrites the earlier
                // one.
                while (iterator2.hasNext()){
                    Attribute attr = (Attribute)iterator2.next();
                    logAttr(attr, METHOD_NAME);
                    if (attr.getName().equalsIgnoreCase("id")) {
                        // The id must be a decimal number. An empty or non-numeric value makes the
                        // BigDecimal constructor throw NumberFormatException.
                        TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
                        // The XML id goes into listIdXmlNormativa as soon as it is read. The
                        // normativa itself is only added to trNormativaList at the end, so an
                        // exception in between leaves the two lists with different lengths.
                        listIdXmlNormativa.add(tpoPk);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("tipo_normativa_id")) {
                        log.debug("Antes de buscar el índice del tipo de normativa en la " +
                                  "lista de tipos de normativas procesados.", METHOD_NAME);
                        // searchInList only sees the ids and objects gathered so far. The tipos de
                        // normativa, ámbitos de ley and tipos de publicación must therefore be
                        // processed before any normativa that refers to them. An unresolved
                        // reference aborts the whole normativa with a TrException.
                        TrTipoNormativa trTipoNormativa = 
                            (TrTipoNormativa)searchInList(attr, element, listIdXmlTipoNormativa, 
                                trTipoNormativaList);
                        if (trTipoNormativa == null) {
                            throw new TrException("El ID del tipo de normativa no se ha encontrado en el XML ó no existe en BBDD.");
                        }
                        log.debug("Después de buscar el índice del tipo de normativa en la " +
                                      "lista de tipos de normativas procesados.", METHOD_NAME);
                        trNormativa.setTIPONORMA(trTipoNormativa);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("ambito_ley_id")) {
                        log.debug("Antes de buscar el índice del ámbito de ley en la " +
                                  "lista de ámbitos de ley procesados.", METHOD_NAME);
                        TrAmbitoLey trAmbitoLey = 
                            (TrAmbitoLey)searchInList(attr, element, listIdXmlAmbitoLey, 
                                trAmbitoLeyList);
                        if (trAmbitoLey == null) {
                            throw new TrException("El ID del ámbito de ley no se ha encontrado en el XML ó no existe en BBDD.");
                        }
                        log.debug("Después de buscar el índice del ámbito de ley en la " +
                                      "lista de ámbitos de ley procesados.", METHOD_NAME);
                        trNormativa.setAMBITOLEY(trAmbitoLey);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("descripcion")) {
                        trNormativa.setDESCNORMATIVA(attr.getValue());
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("fecha_vigor")) {
                        // An empty value stores a null date. Otherwise the text must follow
                        // formatoFecha, e.g. "05/07/2011 09:30:00". Parsing with a ParsePosition
                        // does not throw ParseException, and anything after the matched text is
                        // ignored.
                        ParsePosition pos = new ParsePosition(0);
                        if (attr.getValue().length() > 0) {
                            String str = attr.getValue();
                            Date date = formatoFecha.parse(str, pos);
                            trNormativa.setFECHAVIGOR(new Timestamp(date.getTime()));
                            log.debug("Ok.", METHOD_NAME);
                        } else {
                            trNormativa.setFECHAVIGOR(null);                            
                        }
                    } else if (attr.getName().equalsIgnoreCase("titulo")) {
                        trNormativa.setTITULO(attr.getValue());
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("numero")) {
                        // numero must be an integral value within the long range, or
                        // NumberFormatException is thrown.
                        trNormativa.setNUMERO(new Long(attr.getValue()));
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("anio")) {
                        // anio must fit in an int, e.g. "2011", or NumberFormatException is
                        // thrown.
                        trNormativa.setANYO(new Integer(attr.getValue()));
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("tipo_publicacion_id")) {
                        log.debug("Antes de buscar el índice del tipo de publicacion en la " +
                                  "lista de tipos de publicación procesados.", METHOD_NAME);
                        TrTipoPublicacion trTipoPublicacion = 
                            (TrTipoPublicacion)searchInList(attr, element, listIdXmlTipoPublicacion, 
                                trTipoPublicacionList);
                        if (trTipoPublicacion == null) {
                            throw new TrException("El ID del tipo de publicación no se ha encontrado en el XML ó no existe en BBDD.");
                        }
                        log.debug("Después de buscar el índice del tipo de publicación en la " +
                                      "lista de tipos de publicación procesados.", METHOD_NAME);
                        trNormativa.setTIPOPUBLI(trTipoPublicacion);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("fecha_publicacion")) {
                        // Same rule as fecha_vigor: empty means null, otherwise the value is in
                        // dd/MM/yyyy HH:mm:ss form.
                        ParsePosition pos = new ParsePosition(0);
                        if (attr.getValue().length() > 0) {
                            String str = attr.getValue();
                            Date date = formatoFecha.parse(str, pos);
                            trNormativa.setFECHAPUBLI(new Timestamp(date.getTime()));
                            log.debug("Ok.", METHOD_NAME);
                        } else {
                            trNormativa.setFECHAPUBLI(null);                            
                        }
                    } else if (attr.getName().equalsIgnoreCase("num_publicacion")) {
                        trNormativa.setNUMPUBLI(new Long(attr.getValue()));
                        log.debug("Ok.", METHOD_NAME);
                    } 
                }
                logObject(trNormativa, METHOD_NAME);
                log.debug("Antes de comprobar si exite en BBDD la normativa.", METHOD_NAME);
                // The duplicate check needs titulo, anio, numero, ambito_ley_id and
                // tipo_normativa_id all present on the element. anio, numero and the two
                // references are dereferenced with toString() below, so leaving any of them out
                // stops processing before the lookup runs.
                ClausulaWhere cWhere = new ClausulaWhere();                        
                /*
                 * Buscamos si existe ya en BD. Se buscan por:
                 *      título, año, número, ref. ámbito de la ley y ref. del tipo de normativa.
                 */
                cWhere.addExpresion(TrNormativa.CAMPO_TITULO, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getTITULO());
                cWhere.addExpresion(TrNormativa.CAMPO_ANYO, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getANYO().toString());
                cWhere.addExpresion(TrNormativa.CAMPO_NUMERO, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getNUMERO().toString());
                cWhere.addExpresion(TrNormativa.CAMPO_REFAMBITOLEY, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getAMBITOLEY().getREFAMBITOLEY().toString());
                cWhere.addExpresion(TrNormativa.CAMPO_REFTIPONORMA, OperadorWhere.OP_IGUAL, 
                                    trNormativa.getTIPONORMA().getREFTIPONORM().toString());
                TrNormativaDAO trNormativaDao = new TrNormativaDAO(conexion);
                TrNormativa[] trNormativaBBDD = 
                    trNormativaDao.obtenerNormativa(null, cWhere, new ClausulaOrderBy());
                if (trNormativaBBDD == null || trNormativaBBDD.length == 0) {
                    log.debug("La normativa no existe en BBDD.", METHOD_NAME);
                    // La Normativa no existe en BBDD, se procede a insertar.
                    TpoPK tpoPk = trNormativaDao.insertarNormativa(trNormativa);
                    trNormativa.setREFNORMATIVA(tpoPk);
                } else {
                    if (update) {
                        // La Normativa ya existe en BBDD y el modo de proceso es con actualización.
                        log.debug("Normativa ya existe en BBDD se procede ha actualizar.", METHOD_NAME);
                        // The existing key is kept so the update targets the stored row. When
                        // several rows match, only the first one returned is used.
                        trNormativa.setREFNORMATIVA(trNormativaBBDD[0].getREFNORMATIVA());
                        trNormativaDao.modificarNormativa(trNormativa);
                        // This assigns the normativa key to the ámbito reference, replacing the
                        // ámbito resolved from the XML on the object that goes into the list.
                        trNormativa.setREFAMBITOLEY(trNormativaBBDD[0].getREFNORMATIVA());
                    } else {
                        // Without update mode the attributes read from the XML are discarded, and
                        // the row already stored is what goes into the list, so later lookups see
                        // database values.
                        trNormativa = trNormativaBBDD[0];                        
                    }
                }
                // Se añade a la lista de normativas procesadas.
                trNormativaList.add(trNormativa);
                log.debug("Ok.", METHOD_NAME);
            } else {
                logIncorrectTag("NORMATIVA", element, METHOD_NAME);                        
            }
        } else {
            logIncorrectTag("NORMATIVA", element, METHOD_NAME);            
        }
    }

    /** 
     * Procesa el nodo XML que contiene la información de los Tipos de Publicación.
     * 
     * @param listTags La lista de nodos con la información de los tipos de publicación.
     * @param listIdXmlTipoPublicacion La lista de IDs de los tipos de publicacion procesados.
     * @param trTipoPublicacionList La lista de tipos de publicacion procesados.
     * @throws TrException
     */
    protected void processTagTiposPublicacion(List listTags, ArrayList listIdXmlTipoPublicacion,
                                              ArrayList trTipoPublicacionList, TpoPK idDefProcR) 
                                              throws TrException {
        String METHOD_NAME = "processTagTiposPublicacion(List, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);
        // An absent or empty node list is only a warning. The lists are left untouched and nothing
        // is read from the database.
        if (listTags == null || listTags.isEmpty()) {
            log.warn("No existen nodos de tipos de publicación en el procedimiento.", METHOD_NAME);
            return;
        }
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()){
            Object object = iterator.next();
            // Nodes that are not elements, such as text or comments, are logged and skipped rather
            // than rejected.
            if (object instanceof Element) {
                Element element = (Element)object;
                logSubTag("TIPOS_PUBLICACION", element, METHOD_NAME);
                if (element.getName().equalsIgnoreCase("TIPO_PUBLICACION")) {
                    processTagTipoPublicacion(element, listIdXmlTipoPublicacion,
                                              trTipoPublicacionList, idDefProcR);
                } else {
                    logIncorrectTag("TIPO_PUBLICACION", element, METHOD_NAME); 
                } 
            } else {
                logIncorrectTag("TIPOS_PUBLICACION", object, METHOD_NAME);
            } 
        }
    }

    /**
     * Procesa el nodo XML que contiene la información de los Tipos de Publicación.
     * 
     * @param element El nodo con la información del tipo de publicación.
     * @param listIdXmlTipoPublicacion La lista de IDs de los tipos de publicacion procesados.
     * @param trTipoPublicacionList La lista de tipos de publicacion procesados.
     * @param idDefProcR La referencia a la definición del procedimiento.
     * @throws TrException
     */
    protected void processTagTipoPublicacion(Element element, ArrayList listIdXmlTipoPublicacion,
                                             ArrayList trTipoPublicacionList, TpoPK idDefProcR) 
                                             throws TrException {
        String METHOD_NAME = "processTagTipoPublicacion(Element, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);
        // Tipos de publicación are never inserted here. Only one already stored under the same
        // abreviatura is added to trTipoPublicacionList, so an unknown abreviatura just leaves the
        // list unchanged.
        TrTipoPublicacionDAO trTipoPublicacionDao = new TrTipoPublicacionDAO(conexion); 
        if (element instanceof Element) {
            logSubTag("TIPOS_PUBLICACION", element, METHOD_NAME);
            if (element.getName().equalsIgnoreCase("TIPO_PUBLICACION")) {
                List listAttr = element.getAttributes();
                ListIterator iterator2 = listAttr.listIterator();
                TrTipoPublicacion trTipoPublicacion = new TrTipoPublicacion();
                while (iterator2.hasNext()){
                    Attribute attr = (Attribute)iterator2.next();
                    logAttr(attr, METHOD_NAME);
                    if (attr.getName().equalsIgnoreCase("id")) {
                        TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
                        // The XML id is recorded whenever the attribute is present, even if no
                        // matching row is found later. So listIdXmlTipoPublicacion can hold more
                        // entries than trTipoPublicacionList.
                        listIdXmlTipoPublicacion.add(tpoPk);
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("abreviatura")) {
                        trTipoPublicacion.setABREVIATURA(attr.getValue());
                        log.debug("Ok.", METHOD_NAME);
                    } else if (attr.getName().equalsIgnoreCase("descripcion")) {
                        trTipoPublicacion.setDESCRIPCION(attr.getValue());
                        log.debug("Ok.", METHOD_NAME);
                    } 
                }
                logObject(trTipoPublicacion, METHOD_NAME);
                log.debug("Antes de comprobar si existe en BBDD el tipo de publicación.", METHOD_NAME);
                ClausulaWhere cWhere = new ClausulaWhere();                        
                /*
                 * Buscamos si existe ya en BD el tipo de publicación por su abreviatura.
                 */
                cWhere.addExpresion(TrTipoPublicacion.CAMPO_ABREVIATURA, OperadorWhere.OP_IGUAL, 
                                    trTipoPublicacion.getABREVIATURA());
                TrTipoPublicacion[] trTipoPublicacionBBDD = 
                    trTipoPublicacionDao.obtenerTipoPublicacion(null, cWhere, new ClausulaOrderBy());
                if (trTipoPublicacionBBDD == null || trTipoPublicacionBBDD.length == 0) {
                    log.debug("Tipo de publicación no existe en BBDD.", METHOD_NAME);
                } else {
                    log.debug("Tipo de publicación existe ya en BBDD.", METHOD_NAME);
                    // When several rows share the abreviatura, only the first returned is added.
                    trTipoPublicacionList.add(trTipoPublicacionBBDD[0]);
                    log.debug("Tipo de publicación añadido a la lista.", METHOD_NAME);
                }
                log.debug("Ok.", METHOD_NAME);
            } else {
                logIncorrectTag("TIPO_PUBLICACION", element, METHOD_NAME);                        
            }
        } else {
            logIncorrectTag("TIPO_PUBLICACION", element, METHOD_NAME);            
        }
    }

    /** 
     * Procesa el nodo XML que contiene la información de los Tipos de Normativa.
     * 
     * @param listTags La lista de nodos con la información de los tipos de normativa.
     * @param listIdXmlTipoNormativa La lista de IDs de los tipos de normativa procesados.
     * @param trTipoNormativaList La lista de tipos de normativa procesados.
     * @throws TrException
     */
    protected void processTagTiposNormativa(List listTags, ArrayList listIdXmlTipoNormativa,
                                            ArrayList trTipoNormativaList, TpoPK idDefProcR) 
                                            throws TrException {
        String METHOD_NAME = "processTagTiposNormativa(List, ArrayList, ArrayList, TpoPK)";
        log.info("Into.", METHOD_NAME);
        // An absent or empty list only logs a warning and leaves the lists untouched.
        if (listTags == null || listTags.isEmpty()) {
            log.warn("No existen nodos de tipos de normativa en el procedimiento.", METHOD_NAME);
            return;
        }
        ListIterator iterator = listTags.listIterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof Element) {
                Element element = (Element)object;
                logSubTag("TIPOS_NORMATIVA", element, METHOD_NAME);
                if (element.getName().equalsIgnoreCase("TIPO_NORMATIVA")) {
                    // idDefProcR is passed through unchanged to the per-element method.
                    processTagTipoNormativa(element, listIdXmlTipoNormativa, 
                                            trTipoNormativaList, idDefProcR);
                } else {
                    logIncorrectTag("TIPO_NORMATIVA", element, METHOD_NAME); 
                } 
            } else {
                logIncorrectTag("TIPO_NORMATIVA", object, METHOD_NAME);
            } 
        }
    }

  /**
   * Procesa el nodo TIPO_NORMATIVA del fichero XML. Guarda el id xml del nodo y
   * añade a la lista el tipo de normativa de BBDD con la misma abreviatura.
   * @param element Nodo TIPO_NORMATIVA a procesar
   * @param listIdXmlTipoNormativa Lista de ids xml de tipos de normativa
   * @param trTipoNormativaList Lista de tipos de normativa encontrados en BBDD
   * @param idDefProcR Identificador de la definición de procedimiento
   * @throws TrException Saltará si se produce un error en la ejecución o si el tipo de normativa no existe en BBDD
   */
  protected void processTagTipoNormativa(Element element,
                                         ArrayList listIdXmlTipoNormativa,
                                         ArrayList trTipoNormativaList,
                                         TpoPK idDefProcR) throws TrException {
    final String METHOD_NAME =
        "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)";
    log.info("Into.", METHOD_NAME);

    // DAO para trabajar con tipos de normativas
    TrTipoNormativaDAO trTipoNormativaDao = new TrTipoNormativaDAO(conexion);

    // Nombre del nodo actual
    String nombreNodo = "";

    // Ve si el objeto es instancia de Element o no
    if (element instanceof Element) {
      logSubTag("TIPOS_NORMATIVA", element,
                "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
      // Extrae el nombre del nodo
      nombreNodo = element.getName();

      // Comprueba si el nodo es un TIPO_NORMATIVA
      if (nombreNodo.equalsIgnoreCase("TIPO_NORMATIVA")) {
        // Obtiene todos los atributos del nodo
        List listAttr = element.getAttributes();
        // Obtiene un ListIterator
        ListIterator iterator2 = listAttr.listIterator();
        // Objeto tipo de normativa a rellenar
        TrTipoNormativa trTipoNormativa = new TrTipoNormativa();

        // Recorre todos los atributos
        while (iterator2.hasNext()) {
          // Cada uno de los atributos
          Attribute attr = (Attribute) iterator2.next();
          logAttr(attr,
                  "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");

          // Compara el nombre del atributo con el nombre de los que se esperan
          if (attr.getName().equalsIgnoreCase("id")) {
            // Guarda el id xml del tipo de normativa
            TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
            // The XML id is stored as soon as the attribute is read, before the database lookup
            // runs. If the lookup then throws, the id stays in the list. A value with spaces or
            // letters, such as " 7" or "7a", makes the BigDecimal constructor throw
            // NumberFormatException, which is not a TrException. "7.0" is kept with scale 1, so it
            // is not the same BigDecimal as "7". Attributes "id" and "ID" are distinct in XML but
            // both match here, so one node can add two ids.
            listIdXmlTipoNormativa.add(tpoPk);
            log.debug("Ok.",
                      "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          }
          else if (attr.getName().equalsIgnoreCase("abreviatura")) {
            // Modifica la abreviatura del tipo de normativa
            trTipoNormativa.setABREVIATURA(attr.getValue());
            log.debug("Ok.",
                      "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          }
          else if (attr.getName().equalsIgnoreCase("descripcion")) {
            // Modifica la descripcion del tipo de normativa
            trTipoNormativa.setDESCRIPCION(attr.getValue());
            log.debug("Ok.",
                      "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          }
        } // del while

        logObject(trTipoNormativa,
                  "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");

        // Comprueba si el tipo de normativa existe en BBDD buscando por su abreviatura
        log.debug(
            "Antes de comprobar si existe en BBDD el tipo de normativa.",
            "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
        // Condición de búsqueda
        ClausulaWhere cWhere = new ClausulaWhere();
        // The search value is the abreviatura read from the node. When the node has no abreviatura
        // attribute, it is whatever a newly built TrTipoNormativa holds.
        cWhere.addExpresion(TrTipoNormativa.CAMPO_ABREVIATURA,
                            OperadorWhere.OP_IGUAL,
                            trTipoNormativa.getABREVIATURA());
        // Recupera los tipos de normativa con la misma abreviatura
        TrTipoNormativa[] trTipoNormativaBBDD =
            trTipoNormativaDao.obtenerTipoNormativa(null, cWhere,
                                                    new ClausulaOrderBy());
        // A null result and an empty array are both treated as not found.
        if (trTipoNormativaBBDD != null && trTipoNormativaBBDD.length != 0) {
          log.debug("Tipo de normativa existe ya en BBDD.",
                    "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          // When several rows share the abbreviation, only the first row returned is added.
          trTipoNormativaList.add(trTipoNormativaBBDD[0]);
          log.debug("Ok.",
                    "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
        }
        else {
          log.debug("Tipo de normativa no existe en BBDD.",
                    "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
          // A missing tipo de normativa aborts processing. Missing tipos de organismo and ámbitos
          // de ley are only logged. Entries already appended to either list, including this node's
          // id, are not removed.
          throw new TrException("El tipo de normativa no existe en BBDD");
        }
      }
      else {
        // A node with another name adds nothing and does not throw.
        logIncorrectTag("TIPO_NORMATIVA", element,
                        "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
      }
    } // del if
    else {
      // The parameter is typed Element, so this branch is reached only when element is null,
      // because instanceof is false for null.
      logIncorrectTag("TIPO_NORMATIVA", element,
                      "processTagTipoNormativa(Element, ArrayList, ArrayList, TpoPK)");
    } // else-if del if general
  }

  /**
   * Procesa los nodos hijos de TIPOS_ORGANISMO del fichero XML, tratando cada
   * nodo TIPO_ORGANISMO si los tipos de organismo no se han procesado ya.
   * @param listTags Lista de etiquetas hijas de TIPOS_ORGANISMO
   * @param listIdXmlTipoOrganismo Lista de ids xml de tipos de organismo
   * @param trTipoOrganismoList Lista de tipos de organismo encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagTiposOrganismos(List listTags,
                                           ArrayList listIdXmlTipoOrganismo,
                                           ArrayList trTipoOrganismoList) throws
      TrException {
    final String METHOD_NAME =
        "processTagTiposOrganismos(List, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // A null or empty list only logs a warning; processing continues below.
    if (listTags == null || listTags.isEmpty()) {
      log.warn("No existen tipos de organismo en el procedimiento.",
               "processTagTiposOrganismos(List, ArrayList, ArrayList)");
    }

    // Si no se han procesado ya los tipos de organismos
    if (listIdXmlTipoOrganismo == null || listIdXmlTipoOrganismo.size() == 0) {
      // Sin etiquetas no hay nada que recorrer
      if (listTags == null) {
        // With a null list there is nothing to iterate. An empty list reaches the loop, which then
        // runs zero times.
        return;
      }
      // Obtiene el ListIterator de la lista de etiquetas
      ListIterator iterator = listTags.listIterator();
      // Mientras haya elementos en la etiqueta
      while (iterator.hasNext()) {
        // Obtiene cada objeto
        Object object = iterator.next();
        // Verifica que el objeto es instancia de Element
        if (object instanceof Element) {
          // Convierte el objeto en un element y ve de que etiqueta se trata
          Element element = (Element) object;
          logSubTag("TIPOS_ORGANISMO", element,
                    "processTagTiposOrganismos(List, ArrayList, ArrayList)");
          // Si es de la etiqueta TIPO_ORGANISMO
          if (element.getName().equalsIgnoreCase("TIPO_ORGANISMO")) {
            // Each matching child is delegated one at a time, with the same two output lists.
            processTagTipoOrganismo(element, listIdXmlTipoOrganismo,
                                    trTipoOrganismoList);
          }
          else {
            // Error, no debería haber otras etiquetas dentro de
            // una etiqueta TIPOS_ORGANISMO que no sea TIPO_ORGANISMO
            logIncorrectTag("TIPO_ORGANISMO", element,
                            "processTagTiposOrganismos(List, ArrayList, ArrayList)");
          }
        }
        else {
          // Error, no es un instancia de Element el objeto
          logIncorrectTag("TIPOS_ORGANISMO", object,
                          "processTagTiposOrganismos(List, ArrayList, ArrayList)");
        }
      }
    } // del if
    else {
      // A non-empty id list counts as already processed, and listTags is not read at all.
      log.info("Tipos de organismos ya procesados.",
               "processTagTiposOrganismos(List, ArrayList, ArrayList)");
    }
  }

  /**
   * Procesa el nodo TIPO_ORGANISMO del fichero XML. Guarda el id xml del nodo y
   * añade a la lista el tipo de organismo de BBDD con la misma abreviatura.
   * @param element Nodo TIPO_ORGANISMO a procesar
   * @param listIdXmlTipoOrganismo Lista de ids xml de tipos de organismo
   * @param trTipoOrganismoList Lista de tipos de organismo encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagTipoOrganismo(Element element,
                                         ArrayList listIdXmlTipoOrganismo,
                                         ArrayList trTipoOrganismoList) throws
      TrException {
    final String METHOD_NAME =
        "processTagTipoOrganismo(Element, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // DAO para trabajar con tipos de organismos
    TrTipoOrganismoDAO trTipoOrganismoDao = new TrTipoOrganismoDAO(conexion);

    // Nombre del nodo actual
    String nombreNodo = "";

    // Si ya se han procesado los tipos de organismos
    if (listIdXmlTipoOrganismo != null && listIdXmlTipoOrganismo.size() != 0) {
      // A non-empty id list is taken as already processed, so this node is neither read nor looked
      // up.
      log.debug("Los tipos de organismos se han procesado ya.",
                "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
    }
    else {
      log.debug("", "processTagTipoOrganismo(Element, ArrayList, ArrayList)");

      // Ve si el objeto es una instancia de Element
      if (element instanceof Element) {
        logSubTag("DEF_PROCEDIMIENTO", element,
                  "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
        // Extrae el nombre del nodo
        nombreNodo = element.getName();

        // Comprueba si el nodo es un TIPO_ORGANISMO
        if (nombreNodo.equalsIgnoreCase("TIPO_ORGANISMO")) {
          // Obtiene todos los atributos del nodo
          List listAttr = element.getAttributes();
          // Recorre todos los atributos
          ListIterator iterator2 = listAttr.listIterator();
          // Objeto tipo de organismo a rellenar
          TrTipoOrganismo trTipoOrganismo = new TrTipoOrganismo();

          while (iterator2.hasNext()) {
            // Cada uno de los atributos
            Attribute attr = (Attribute) iterator2.next();
            logAttr(attr, "processTagTipoOrganismo(Element, ArrayList, ArrayList)");

            // Compara el nombre del atributo con el nombre de los que se esperan
            if (attr.getName().equalsIgnoreCase("id")) {
              // Guarda el id xml del tipo de organismo
              TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
              // The id is added whether or not the lookup below finds a row. A node without a
              // match leaves an id with no companion in trTipoOrganismoList, so the two lists can
              // differ in length and their positions need not line up.
              listIdXmlTipoOrganismo.add(tpoPk);
              log.debug("Ok.",
                        "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
            }
            else if (attr.getName().equalsIgnoreCase("abreviatura")) {
              // Modifica la abreviatura del tipo de organismo
              trTipoOrganismo.setABREVIATURA(attr.getValue());
              log.debug("Ok.",
                        "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
            }
            else if (attr.getName().equalsIgnoreCase("descripcion")) {
              // Modifica la descripcion del tipo de organismo
              trTipoOrganismo.setDESCRIPCION(attr.getValue());
              log.debug("Ok.",
                        "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
            }
          } // del while

          logObject(trTipoOrganismo,
                    "processTagTipoOrganismo(Element, ArrayList, ArrayList)");

          // Comprueba si el tipo de organismo existe en BBDD buscando por su abreviatura
          log.debug(
              "Antes de comprobar si existe en BBDD el tipo de organismo.",
              "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
          // Condición de búsqueda
          ClausulaWhere cWhere = new ClausulaWhere();
          cWhere.addExpresion(TrTipoOrganismo.CAMPO_ABREVIATURA,
                              OperadorWhere.OP_IGUAL,
                              trTipoOrganismo.getABREVIATURA());
          // Recupera los tipos de organismo con la misma abreviatura
          TrTipoOrganismo[] trTipoOrganismoBBDD =
              trTipoOrganismoDao.obtenerTipoOrganismo(null, cWhere,
              new ClausulaOrderBy());
          // A null result and an empty array are both treated as not found.
          if (trTipoOrganismoBBDD != null && trTipoOrganismoBBDD.length != 0) {
            log.debug("Tipo de organismo existe ya en BBDD.",
                      "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
            // Only the first row returned is kept when several share the abbreviation.
            trTipoOrganismoList.add(trTipoOrganismoBBDD[0]);
          }
          else {
            // Unlike tipo de normativa and organismo, a missing tipo de organismo does not throw;
            // the node is simply left without a database entry.
            log.debug("Tipo de organismo no existe en BBDD.",
                      "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
          }
          log.debug("Ok.",
                    "processTagTipoOrganismo(Element, ArrayList, ArrayList)");

        } // del if
        else {
          // Error, el nodo no se corresponde con una etiqueta TIPO_ORGANISMO
          logIncorrectTag("TIPO_ORGANISMO", element,
                          "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
        } // del else-if del anterior

      } // del if general
      else {
        // Error, el objeto no es una instancia de Element
        logIncorrectTag("TIPO_ORGANISMO", element,
                        "processTagTipoOrganismo(Element, ArrayList, ArrayList)");
      }
    }
  }

  /**
   * Procesa los nodos hijos de AMBITOS_LEY del fichero XML, recorriéndose cada uno de los hijos.
   * La codificación del nodo es la siguiente:
   * <ul><li>AMBITO_LEY: Identifica un objeto <b>TrAmbitoLey</b></li></ul>
   * @param listTags Lista de etiquetas hijas de AMBITOS_LEY
   * @param listIdXmlAmbitoLey Lista de ids xml de ámbitos de ley
   * @param trAmbitoLeyList Lista de ámbitos de ley encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagAmbitosLey(List listTags,
                                      ArrayList listIdXmlAmbitoLey,
                                      ArrayList trAmbitoLeyList) throws
      TrException {
    final String METHOD_NAME =
        "processTagAmbitosLey(List, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // An empty or null list only logs a warning here; the null case returns just below.
    if (listTags == null || listTags.isEmpty()) {
      log.warn(
          "No existen nodos de ámbitos de ley en el procedimiento.",
          "processTagAmbitosLey(List, ArrayList, ArrayList)");
    }
    // Sin etiquetas no hay nada que recorrer
    if (listTags == null) {
      // Needed because listIterator would fail on a null list. An empty list falls through and the
      // loop does not run.
      return;
    }

    // Obtiene el ListIterator de la lista de etiquetas
    ListIterator iterator = listTags.listIterator();
    // Mientras haya elementos en la etiqueta
    while (iterator.hasNext()) {
      // Obtiene cada objeto
      Object object = iterator.next();
      // Verifica que el objeto es instancia de Element
      if (object instanceof Element) {
        // Convierte el objeto en un element y ve de que etiqueta se trata
        Element element = (Element) object;
        logSubTag("AMBITOS_LEY", element,
                  "processTagAmbitosLey(List, ArrayList, ArrayList)");
        // Si es de la etiqueta AMBITO_LEY
        if (element.getName().equalsIgnoreCase("AMBITO_LEY")) {
          // Unlike the tipos de organismo path, there is no already-processed check here. Every
          // AMBITO_LEY child is processed on every call, so calling this twice appends twice.
          processTagAmbitoLey(element, listIdXmlAmbitoLey, trAmbitoLeyList);
        }
        else {
          // Error, no debería haber otras etiquetas dentro de
          // una etiqueta AMBITOS_LEY que no sea AMBITO_LEY
          logIncorrectTag("AMBITO_LEY", element,
                          "processTagAmbitosLey(List, ArrayList, ArrayList)");
        }
      }
      else {
        // Error, no es un instancia de Element el objeto
        logIncorrectTag("AMBITOS_LEY", object,
                        "processTagAmbitosLey(List, ArrayList, ArrayList)");
      }
    }
  }

  /**
   * Procesa el nodo AMBITO_LEY del fichero XML. Guarda el id xml del nodo y
   * añade a la lista el ámbito de ley de BBDD con la misma abreviatura.
   * @param element Nodo AMBITO_LEY a procesar
   * @param listIdXmlAmbitoLey Lista de ids xml de ámbitos de ley
   * @param trAmbitoLeyList Lista de ámbitos de ley encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagAmbitoLey(Element element,
                                     ArrayList listIdXmlAmbitoLey,
                                     ArrayList trAmbitoLeyList) throws
      TrException {
    final String METHOD_NAME =
        "processTagAmbitoLey(Element, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // DAO para trabajar con ámbitos de ley
    TrAmbitoLeyDAO trAmbitoLeyDao = new TrAmbitoLeyDAO(conexion);

    // Nombre del nodo actual
    String nombreNodo = "";

    // Ve si el objeto es una instancia de Element
    if (element instanceof Element) {
      logSubTag("DEF_PROCEDIMIENTO", element,
                "processTagAmbitoLey(Element, ArrayList, ArrayList)");
      // Extrae el nombre del nodo
      nombreNodo = element.getName();

      // Comprueba si el nodo es un AMBITO_LEY
      if (nombreNodo.equalsIgnoreCase("AMBITO_LEY")) {
        // Obtiene todos los atributos del nodo
        List listAttr = element.getAttributes();
        // Recorre todos los atributos
        ListIterator iterator2 = listAttr.listIterator();
        // Objeto ámbito de ley a rellenar
        TrAmbitoLey trAmbitoLey = new TrAmbitoLey();

        while (iterator2.hasNext()) {
          // Cada uno de los atributos
          Attribute attr = (Attribute) iterator2.next();
          logAttr(attr, "processTagAmbitoLey(Element, ArrayList, ArrayList)");

          // Compara el nombre del atributo con el nombre de los que se esperan
          if (attr.getName().equalsIgnoreCase("id")) {
            // Guarda el id xml del ámbito de ley
            TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
            listIdXmlAmbitoLey.add(tpoPk);
            log.debug("Ok.",
                      "processTagAmbitoLey(Element, ArrayList, ArrayList)");
          }
          else if (attr.getName().equalsIgnoreCase("abreviatura")) {
            // Modifica la abreviatura del ámbito de ley
            trAmbitoLey.setABREVIATURA(attr.getValue());
            log.debug("Ok.",
                      "processTagAmbitoLey(Element, ArrayList, ArrayList)");
          }
          else if (attr.getName().equalsIgnoreCase("descripcion")) {
            // Modifica la descripcion del ámbito de ley
            trAmbitoLey.setDESCRIPCION(attr.getValue());
            log.debug("Ok.",
                      "processTagAmbitoLey(Element, ArrayList, ArrayList)");
          }
        } // del while

        logObject(trAmbitoLey,
                  "processTagAmbitoLey(Element, ArrayList, ArrayList)");

        // Comprueba si el ámbito de ley existe en BBDD buscando por su abreviatura
        log.debug(
            "Antes de comprobar si existe en BBDD el ámbito de ley.",
            "processTagAmbitoLey(Element, ArrayList, ArrayList)");
        // Condición de búsqueda
        ClausulaWhere cWhere = new ClausulaWhere();
        // When the node has no abreviatura attribute, the search value is whatever a newly built
        // TrAmbitoLey holds.
        cWhere.addExpresion(TrAmbitoLey.CAMPO_ABREVIATURA,
                            OperadorWhere.OP_IGUAL,
                            trAmbitoLey.getABREVIATURA());
        // Recupera los ámbitos de ley con la misma abreviatura
        TrAmbitoLey[] trAmbitoLeyBBDD = trAmbitoLeyDao.obtenerAmbitoLey(null,
            cWhere,
            new ClausulaOrderBy());
        // A null result and an empty array are both treated as not found.
        if (trAmbitoLeyBBDD != null && trAmbitoLeyBBDD.length != 0) {
          log.debug("Ámbito de ley existe ya en BBDD.",
                    "processTagAmbitoLey(Element, ArrayList, ArrayList)");
          // The id added above is kept even when this add does not happen, so the two lists can
          // differ in length.
          trAmbitoLeyList.add(trAmbitoLeyBBDD[0]);
        }
        else {
          // A missing ámbito de ley is logged and skipped, not thrown.
          log.debug("Ámbito ley no existe en BBDD.",
                    "processTagAmbitoLey(Element, ArrayList, ArrayList)");
        }
        log.debug("Ok.",
                  "processTagAmbitoLey(Element, ArrayList, ArrayList)");

      } // del if
      else {
        // Error, el nodo no se corresponde con una etiqueta AMBITO_LEY
        logIncorrectTag("AMBITO_LEY", element,
                        "processTagAmbitoLey(Element, ArrayList, ArrayList)");
      } // del else-if del anterior

    } // del if general
    else {
      // Error, el objeto no es una instancia de Element
      logIncorrectTag("AMBITO_LEY", element,
                      "processTagAmbitoLey(Element, ArrayList, ArrayList)");
    } // del else-if del if general
  }

  /**
   * Procesa las etiquetas ORGANISMOS del fichero XML, tratando los nodos hijos
   * de cada una si los organismos no se han procesado ya.
   * @param listTags Lista de etiquetas a recorrer
   * @param listIdXmlTipoOrganismo Lista de ids xml de tipos de organismo
   * @param trTipoOrganismoList Lista de tipos de organismo
   * @param listIdXmlOrganismos Lista de ids xml de organismos
   * @param trOrganismosList Lista de organismos encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución
   */
  protected void processTagOrganismos(List listTags,
                                      ArrayList listIdXmlTipoOrganismo,
                                      ArrayList trTipoOrganismoList,
                                      ArrayList listIdXmlOrganismos,
                                      ArrayList trOrganismosList) throws
      TrException {
    final String METHOD_NAME =
        "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )";
    log.info("Into.", METHOD_NAME);

    if (listTags == null || listTags.isEmpty()) {
      log.warn("No existen nodos de organismos en el procedimiento.",
               "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
    }
    // Sin etiquetas no hay nada que recorrer
    if (listTags == null) {
      // Returns before the already-processed check, so a null listTags never reaches the warning
      // in the else branch below.
      return;
    }
    // Obtiene el ListIterator de la lista de etiquetas
    ListIterator iterator = listTags.listIterator();

    // A non-empty organismos id list counts as already processed, and no ORGANISMOS element is
    // read.
    if (listIdXmlOrganismos == null || listIdXmlOrganismos.size() == 0) {
      log.debug("Organismos aún no procesados.",
                "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
      // Mientras haya elementos en la etiqueta
      while (iterator.hasNext()) {
        // Obtiene cada objeto
        Object object = iterator.next();
        // Verifica que el objeto es instancia de Element
        if (object instanceof Element) {
          // Convierte el objeto en un element y ve de que etiqueta se trata
          Element element = (Element) object;
          logSubTag("ORGANISMOS", element,
                    "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
          // Si es de la etiqueta ORGANISMOS
          if (element.getName().equalsIgnoreCase("ORGANISMOS")) {
            // In JDOM, getChildren returns a list and never null, so processTagOrganismo can call
            // listIterator on it directly.
            processTagOrganismo(element.getChildren(), listIdXmlTipoOrganismo,
                                trTipoOrganismoList, listIdXmlOrganismos,
                                trOrganismosList);
          }
          else {
            // Error, la etiqueta no es ORGANISMOS
            logIncorrectTag("ORGANISMO", element,
                            "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
          }
        }
        else {
          // Error, no es un instancia de Element el objeto
          logIncorrectTag("ORGANISMOS", object,
                          "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
        }
      }
    }
    else {
      log.debug("La lista de tipos de organismos ya se ha procesado.",
                "processTagOrganismos(List, ArrayList, ArrayList, ArrayList, ArrayList )");
    }

  }

  /**
   * Procesa los nodos ORGANISMO del fichero XML. Guarda el id xml de cada nodo y
   * añade a la lista el organismo de BBDD con el mismo código.
   * @param listTags Lista de etiquetas hijas de ORGANISMOS
   * @param listIdXmlTipoOrganismo Lista de ids xml de tipos de organismo
   * @param trTipoOrganismoList Lista de tipos de organismo
   * @param listIdXmlOrganismos Lista de ids xml de organismos
   * @param trOrganismosList Lista de organismos encontrados en BBDD
   * @throws TrException Saltará si se produce un error en la ejecución o si un organismo no existe en BBDD
   */
  protected void processTagOrganismo(List listTags,
                                     ArrayList listIdXmlTipoOrganismo,
                                     ArrayList trTipoOrganismoList,
                                     ArrayList listIdXmlOrganismos,
                                     ArrayList trOrganismosList) throws
      TrException {
    final String METHOD_NAME =
        "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)";
    log.info("Into.", METHOD_NAME);

    // DAO para trabajar con organismos
    TrOrganismoDAO trOrganismoDao = new TrOrganismoDAO(conexion);

    // Obtiene el ListIterator de la lista de etiquetas
    ListIterator iterator = listTags.listIterator();

    // Checked once before the loop, so every ORGANISMO child in this call is processed even after
    // the first one adds an id.
    if (listIdXmlOrganismos == null || listIdXmlOrganismos.size() == 0) {
      // Mientras haya elementos en la etiqueta
      while (iterator.hasNext()) {
        // Obtiene cada objeto
        Object object = iterator.next();
        // Verifica que el objeto es una instancia de Element
        if (object instanceof Element) {
          // Convierte el objeto en un element y ve de que etiqueta se trata
          Element element = (Element) object;
          logSubTag("ORGANISMOS", element,
                    "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
          // Si es de la etiqueta ORGANISMO
          if (element.getName().equalsIgnoreCase("ORGANISMO")) {
            // Obtiene todos los atributos del nodo
            List listAttr = element.getAttributes();
            // Recorre todos los atributos
            ListIterator iterator2 = listAttr.listIterator();
            // Objeto organismo a rellenar
            TrOrganismo trOrganismo = new TrOrganismo();

            while (iterator2.hasNext()) {
              // Cada uno de los atributos
              Attribute attr = (Attribute) iterator2.next();
              // Only the id and codigo attributes are read. Any other attribute on an ORGANISMO
              // node is logged and ignored.
              logAttr(attr,
                      "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");

              // Compara el nombre del atributo con el nombre de los que se esperan
              if (attr.getName().equalsIgnoreCase("id")) {
                // Guarda el id xml del organismo
                TpoPK tpoPk = new TpoPK(new BigDecimal(attr.getValue()));
                // The id is stored before the lookup. If the lookup throws for this node, the id
                // remains in the list.
                listIdXmlOrganismos.add(tpoPk);
                log.debug("Ok.",
                          "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
              }
              else if (attr.getName().equalsIgnoreCase("codigo")) {
                // Modifica el código del organismo
                trOrganismo.setCODORG(attr.getValue());
                log.debug("Ok.",
                          "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
              }
            } // del while

            logObject(trOrganismo,
                      "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");

            // Comprueba si el organismo existe en BBDD buscando por su código
            log.debug(
                "Antes de comprobar si existe en BBDD el organismo.",
                "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
            // Condición de búsqueda
            ClausulaWhere cWhere = new ClausulaWhere();
            // Organismos are matched by CODORG, taken from the codigo attribute, not by
            // abbreviation. When there is no codigo attribute, the value is whatever a newly built
            // TrOrganismo holds.
            cWhere.addExpresion(TrOrganismo.CAMPO_CODORG,
                                OperadorWhere.OP_IGUAL,
                                trOrganismo.getCODORG());
            // Recupera los organismos con el mismo código
            TrOrganismo[] trOrganismoBBDD = trOrganismoDao.obtenerOrganismo(
                null, cWhere, new ClausulaOrderBy());
            // A null result and an empty array are both treated as not found.
            if (trOrganismoBBDD != null && trOrganismoBBDD.length != 0) {
              log.debug("Organismo existe ya en BBDD.",
                        "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
              // Only the first row returned is added when several share the code.
              trOrganismosList.add(trOrganismoBBDD[0]);
              log.debug("Ok.",
                        "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
            }
            else {
              // El organismo no existe en BBDD: se lanza una excepcion
              log.debug("Organismo no existe en BBDD.",
                        "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
              // Throwing here stops the loop. Organismos matched earlier in this call stay in
              // trOrganismosList, and their ids, plus this node's id, stay in listIdXmlOrganismos.
              throw new TrException("No existe el organismo en BBDD");
            }
          }
          else {
            // Error, no debería haber otras etiquetas dentro de
            // una etiqueta ORGANISMOS que no sea ORGANISMO
            logIncorrectTag("ORGANISMO", element,
                            "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
          }
        }
        else {
          // Error, no es un instancia de Element el objeto
          logIncorrectTag("ORGANISMO", object,
                          "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
        }
      }
    }
    else {
      // Reached when the id list already holds entries. The children passed in are not examined.
      log.warn("Los organismos ya fueron tratados.",
               "processTagOrganismo(List, ArrayList, ArrayList, ArrayList, ArrayList, ArrayList)");
    }
  }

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

	/**
	 * Reads a DEF_PROCEDIMIENTO element: reusable procedures are processed first,
	 * then each child tag is dispatched to its processing method.
	 */
	protected TpoPK processProcedure(Element element) throws TrException
	{
		final String METHOD_NAME = "processProcedure(Element)"; 
		log.info("Into.", METHOD_NAME);
		TpoPK idDefProc = null;
		// Every other list is local to this call, so entries built for a nested reusable procedure
		// are not visible to the caller; only the two procedure lists on the instance carry
		// across.
		ArrayList trUserProfileList = new ArrayList();
		ArrayList trPhaseList = new ArrayList();
		ArrayList trMetaPhaseList = new ArrayList();
		ArrayList trBlocksList = new ArrayList();
		ArrayList trParametersList = new ArrayList();
		ArrayList trVariableList = new ArrayList();
		ArrayList trTiposActoList = new ArrayList();
		ArrayList trConditionsList = new ArrayList();
		ArrayList trTipoParrafosList = new ArrayList();
		ArrayList trPlantillaList = new ArrayList();
		ArrayList trTipoDocumentoList = new ArrayList();
		ArrayList trTaskList = new ArrayList();
		ArrayList trTaskPhaseList = new ArrayList();
		ArrayList trActionsList = new ArrayList();
		ArrayList trWarningList = new ArrayList();
		ArrayList trTransitionsList = new ArrayList();
		ArrayList trMetaPhaseListGr = new ArrayList();
		ArrayList trExtremoTranGrList = new ArrayList();
		ArrayList trTipoIndicacionList = new ArrayList();
		ArrayList trTipoNormativaList = new ArrayList();
		ArrayList trTipoPublicacionList = new ArrayList();
		ArrayList trTipoOrganismoList = new ArrayList();
		ArrayList trOrganismosList = new ArrayList();
		ArrayList trAmbitoLeyList = new ArrayList();
		ArrayList trNormativaList = new ArrayList();

		ArrayList listIdXmlUserProfile = new ArrayList();
		ArrayList listIdXmlPhase = new ArrayList();
		ArrayList listIdXmlMetaPhase = new ArrayList();
		ArrayList listIdXmlBlocks = new ArrayList();
		ArrayList listIdXmlParameter = new ArrayList();
		ArrayList listIdXmlVariable = new ArrayList();
		ArrayList listIdXmlTiposActo = new ArrayList();
		ArrayList listIdXmlConditions = new ArrayList();
		ArrayList listIdXmlTipoParrafos = new ArrayList();
		ArrayList listIdXmlPlantillas = new ArrayList();
		ArrayList listIdXmlTipoDocumento = new ArrayList();
		ArrayList listIdXmlTask = new ArrayList();
		ArrayList listIdXmlTaskPhase = new ArrayList();
		ArrayList listIdXmlActions = new ArrayList();
		ArrayList listIdXmlWarning = new ArrayList();
		ArrayList listIdXmlTransitions = new ArrayList();
		ArrayList listIdXmlMetaPhaseGr = new ArrayList();
		ArrayList listIdXmlExtremoTranGr = new ArrayList();
		ArrayList listIdXmlTipoIndicacion = new ArrayList();
		ArrayList listIdXmlTipoNormativa = new ArrayList();
		ArrayList listIdXmlTipoPublicacion = new ArrayList();
		ArrayList listIdXmlTipoOrganismo = new ArrayList();
		ArrayList listIdXmlOrganismos = new ArrayList();
		ArrayList listIdXmlAmbitoLey = new ArrayList();
		ArrayList listIdXmlNormativa = new ArrayList();
		try {
			// The root name check ignores case, like every tag comparison below; any other root
			// fails with -20233 before anything is processed.
			if (!element.getName().equalsIgnoreCase("DEF_PROCEDIMIENTO"))  throw new TrException(-20233L);
			// Reusable procedures are handled before the outer one so their entries exist when it
			// refers to them. If a DEF_PROCEDIMIENTOS_R child exists, DEF_PROCEDIMIENTO_R children
			// are never recursed into.
			if (element.getChild("DEF_PROCEDIMIENTOS_R") != null) {
				log.debug("Procedimiento V1 => Voy a procesar el reutilizable primero.");
				processTagDefProcedimientosR(element.getChild("DEF_PROCEDIMIENTOS_R"));
				log.debug("Procedimiento V1 => Finalizo el procesamiento del reutilizable, empiezo a procesar las etiquetas.");
			}
			else if (element.getChild("DEF_PROCEDIMIENTO_R") != null) {
				List listRProcedure = element.getChildren("DEF_PROCEDIMIENTO_R");
				// Starts the iterator past the last child and walks backwards, so reusable
				// procedures are processed in reverse document order: with children A, B, C, C
				// runs first and A last.
				ListIterator i = listRProcedure.listIterator(listRProcedure.size());
				while (i.hasPrevious()) {
					log.debug("Procedimiento V0 => Voy a procesar el reutilizable primero.");
					// The returned key is discarded; the nested procedure reaches this one only
					// through the instance lists.
					processProcedure((Element) i.previous());
					log.debug("Procedimiento V0 => Finalizo el procesamiento del reutilizable, empiezo a procesar las etiquetas.");
				}
			}
			// The organismo lists are still empty at this point because the tag loop runs
			// afterwards.
			idDefProc = processTagDefProcedimiento(element, listIdXmlProcedure, trProcedureList,
				listIdXmlTipoOrganismo, trTipoOrganismoList, listIdXmlOrganismos, trOrganismosList);
		}
		catch (TrException e) {				
			// Rethrown unchanged so its own code is not replaced by the generic -20218.
			throw e;
		}
		catch (Exception e) {
			log.error(e);
			throw new TrException(-20218L);
		}
		// Children are handled in document order, and each list passed to a handler holds only
		// what earlier tags added. For example, VARIABLES sees only the TIPOS_ACTO and PARAMETROS
		// entries that appear before it, and TAREAS_FASE sees only the tasks, phases and profiles
		// already read.
		List listTags = element.getChildren();
		ListIterator it = listTags.listIterator();
		while (it.hasNext()) {		
			Object obj = it.next();
			// Guards the cast, since only Element children are dispatched.
			if (obj instanceof Element) {			
				Element tagElement = (Element) obj;
				log.debug("Identificador de procedimiento: "+idDefProc, METHOD_NAME);
				logTag(tagElement, METHOD_NAME);
				try {
					if (tagElement.getName().equalsIgnoreCase("PERFILES_USUARIO")) {
						try {
							processTagPerfilesUsuario(tagElement.getChildren(), listIdXmlUserProfile, trUserProfileList);
						}
						catch (Exception e) {
							log.error(e);
							// As in the branches below, any failure from the handler is logged and
							// reported with this branch's code. A TrException the handler throws
							// loses its own code here.
							throw new TrException(-20203L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("METAFASES")) {
						try {
							processTagMetafase(tagElement.getChildren(), listIdXmlPhase, trPhaseList, listIdXmlMetaPhase, trMetaPhaseList, listIdXmlProcedure, trProcedureList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20213L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("BLOQUES")) {
						try {
							processTagBloque(tagElement.getChildren(), listIdXmlBlocks, trBlocksList, listIdXmlParameter, trParametersList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20208L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("PARAMETROS")) {
						try {
							processTagParametro(tagElement.getChildren(), listIdXmlParameter, trParametersList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20207L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("TIPOS_ACTO")) {
						try {
							processTagTiposActo(tagElement.getChildren(), listIdXmlTiposActo, trTiposActoList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20206L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("VARIABLES")) {
						try {
							processTagVariable(tagElement.getChildren(), listIdXmlVariable, trVariableList, listIdXmlTiposActo, trTiposActoList, listIdXmlParameter, trParametersList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20204L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("CONDICIONES")) {
						try {
							processTagCondicion(tagElement.getChildren(), listIdXmlConditions, trConditionsList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20212L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("ACCIONES")) {
						try {
							// ACCIONES and AVISOS report failures with the same -20212 code as
							// CONDICIONES.
							processTagAccion(tagElement.getChildren(), listIdXmlActions, trConditionsList, trActionsList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20212L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("AVISOS")) {
						try {
							processTagAviso(tagElement.getChildren(), listIdXmlWarning, trWarningList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20212L);
						}						
					}
					else if (tagElement.getName().equalsIgnoreCase("TIPOS_PARRAFOS")) {
						try {
							processTagTipoParrafo(tagElement.getChildren(), listIdXmlTipoParrafos, trTipoParrafosList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20205L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("PLANTILLAS")) {
						try {
							processTagPlantilla(tagElement.getChildren(), listIdXmlPlantillas, trPlantillaList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20202L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("TIPOS_DOCUMENTOS")) {
						try {
							processTagTipoDocumento(tagElement.getChildren(), listIdXmlTipoDocumento, trTipoDocumentoList, listIdXmlPlantillas, trPlantillaList, listIdXmlTipoParrafos, trTipoParrafosList, listIdXmlVariable, trVariableList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20209L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("TAREAS")) {
						try {
							processTagTarea(tagElement.getChildren(), listIdXmlTask, trTaskList, listIdXmlBlocks, trBlocksList, listIdXmlTipoDocumento, trTipoDocumentoList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20210L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("TAREAS_FASE")) {
						try {
							processTagTareaFase(tagElement.getChildren(), listIdXmlTaskPhase, trTaskPhaseList, listIdXmlTask, trTaskList, listIdXmlPhase, trPhaseList, listIdXmlUserProfile, trUserProfileList, idDefProc);
						}
						catch (TrException ex) {
							log.error(ex);
							throw new TrException(ex.getMessage());
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20211L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("TRANSICIONES")) {
						try {
							processTagTransicion(tagElement.getChildren(), listIdXmlTransitions, listIdXmlTiposActo, trTiposActoList, trTransitionsList, listIdXmlPhase, trPhaseList, listIdXmlUserProfile, trUserProfileList, idDefProc);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20214L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("CONDICIONES_TRAMITACION")) {
						try {
							// The three ..._TRAMITACION branches share code -20215, so the code
							// alone does not tell which of them failed.
							processTagCondicionesTransicion(tagElement.getChildren(), listIdXmlConditions, trConditionsList, listIdXmlTransitions, trTransitionsList, listIdXmlTaskPhase, trTaskPhaseList, idDefProc);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20215L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("ACCIONES_TRAMITACION")) {
						try {
							processTagAccionesTramitacion(tagElement.getChildren(), listIdXmlActions, trActionsList, listIdXmlTransitions, trTransitionsList, listIdXmlTaskPhase, trTaskPhaseList, idDefProc);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20215L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("AVISOS_TRAMITACION")) {
						try {
							processTagAvisosTramitacion(tagElement.getChildren(), listIdXmlWarning, trWarningList, listIdXmlTransitions, trTransitionsList, listIdXmlTaskPhase, trTaskPhaseList, idDefProc);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20215L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("CONTROL_PLAZOS")) {
						try {
							processTagControlPlazos(tagElement.getChildren(), idDefProc, listIdXmlPhase, trPhaseList, listIdXmlTransitions, trTransitionsList, listIdXmlTaskPhase, trTaskPhaseList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20216L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("DEFPROC_GR")) {
						try {
							processTagDefProcGr(tagElement, idDefProc, listIdXmlPhase, trPhaseList, listIdXmlMetaPhase, trMetaPhaseList, listIdXmlMetaPhaseGr, trMetaPhaseListGr, listIdXmlExtremoTranGr, trExtremoTranGrList, listIdXmlTransitions, trTransitionsList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20217L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("DEF_PROCEDIMIENTOS_R")) {
						// already processed before the tags
					}
					else if (tagElement.getName().equalsIgnoreCase("PLANTILLAS_PROCEDIMIENTO")) {
						try {
							processTagPlantillaProcedimiento(tagElement.getChildren(), idDefProc);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20226L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("TIPOS_NORMATIVA")) {
						try {
							processTagTiposNormativa(tagElement.getChildren(), listIdXmlTipoNormativa, trTipoNormativaList, idDefProc);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20221L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("NORMATIVAS")) {
						try {
							processTagNormativas(tagElement.getChildren(), listIdXmlTipoNormativa, trTipoNormativaList,
								listIdXmlTipoPublicacion, trTipoPublicacionList, listIdXmlAmbitoLey,
								trAmbitoLeyList, listIdXmlNormativa, trNormativaList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20302L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("NORMATIVAS_DEFPROC")) {
						try {
							processTagNormativasDefProc(tagElement.getChildren(), idDefProc, listIdXmlNormativa, trNormativaList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20224L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("TIPOS_PUBLICACION")) {
						try {
							processTagTiposPublicacion(tagElement.getChildren(), listIdXmlTipoPublicacion, trTipoPublicacionList, idDefProc);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20220L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("TIPOS_ORGANISMO")) {
						try {
							processTagTiposOrganismos(tagElement.getChildren(), listIdXmlTipoOrganismo, trTipoOrganismoList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20227L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("ORGANISMOS")) {
						try {
							processTagOrganismos(tagElement.getChildren(), listIdXmlTipoOrganismo, trTipoOrganismoList, listIdXmlOrganismos, trOrganismosList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20223L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("TIPOS_INDICACION")) {
						try {
							processTagTiposIndicacion(tagElement.getChildren(), listIdXmlTipoIndicacion, trTipoIndicacionList);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20219L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("FICHA_PROCEDIMIENTO")) {
						try {
							processTagFichaProcedimiento(tagElement.getChildren(), listIdXmlTipoIndicacion, trTipoIndicacionList, idDefProc);
						}
						catch (Exception e) {
							log.error(e);
							throw new TrException(-20225L);
						}
					}
					else if (tagElement.getName().equalsIgnoreCase("AMBITOS_LEY")) {
							try {
								processTagAmbitosLey(tagElement.getChildren(), listIdXmlAmbitoLey, trAmbitoLeyList);
							}
							catch (Exception e) {
								log.error(e);
								throw new TrException(-20222L);
							}
					}
					else if (tagElement.getName().equalsIgnoreCase("DEF_PROCEDIMIENTO_R")) {
						// Reusable procedures were already recursed into before the loop when no
						// DEF_PROCEDIMIENTOS_R child exists; here the tag is only logged.
						log.debug("Fin del procedimiento reutilizable.", METHOD_NAME);
					}
					else {
						// Unknown tags are logged and skipped, not treated as an error, so a
						// misspelt tag is silently ignored.
						StringBuffer sb = new StringBuffer("Etiqueta ").append(tagElement).append(" desconocida.");
						log.error(sb.toString(), METHOD_NAME);
					}
				}
				catch (TrException e) {
					// Branch codes already set above pass through unchanged. The error is logged a
					// second time here.
					log.error(e);
					throw e;
				}
				catch (Exception e) {
					// Anything else thrown while dispatching, such as a failure in the logging
					// calls, becomes -20218.
					log.error(e);
					throw new TrException(-20218L);
				}
			}
		}
		// The key of this procedure's definition, as returned by processTagDefProcedimiento.
		// Nested reusable procedures do not change it.
		return idDefProc;
	}

	/**
	 * Describes the JDBC driver and database behind the current connection, one "name: value" pair
	 * per line. Returns null when no connection is set.
	 */
	public String getInfo() throws Exception
	{
		if (conexion == null) return null;
		Connection conn = conexion.getConexion();
		String info = "";
		// Metadata is fetched again for each line, so a failure on any of the four calls ends the
		// whole block.
		try {
			info = new StringBuffer("Driver name: ").append(conn.getMetaData().getDriverName()).toString();
			info = new StringBuffer(info).append("\nDriver version: ").append(conn.getMetaData().getDriverVersion()).toString();
			info = new StringBuffer(info).append("\nDB name: ").append(conn.getMetaData().getDatabaseProductName()).toString();
			info = new StringBuffer(info).append("\nDB version: ").append(conn.getMetaData().getDatabaseProductVersion()).toString();
		}
		catch (SQLException ex) {
			// On failure, the text built so far is discarded and only the exception message is
			// returned. The SQLException is not rethrown.
			info = ex.getMessage();
		}
		return info;
	}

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
