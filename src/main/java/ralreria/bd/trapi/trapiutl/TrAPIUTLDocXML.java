package ralreria.bd.trapi.trapiutl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrCambioEvolExp;
import ralreria.bd.trapi.tpo.TrComponente;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrExpediente;
import ralreria.bd.trapi.tpo.TrInteresado;
import ralreria.bd.trapi.tpo.TrInteresadoDocumento;
import ralreria.bd.trapi.tpo.TrInteresadoExpediente;
import ralreria.bd.trapi.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.dao.TrCambioEvolExpDAO;
import ralreria.bd.trapi.tpo.dao.TrComponenteDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrInteresadoDAO;
import ralreria.bd.trapi.tpo.dao.TrInteresadoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrInteresadoExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrOrganismoDAO;
import ralreria.bd.trapi.tpo.dao.TrRazonInteresDAO;
import ralreria.bd.trapi.tpo.dao.TrSistemaDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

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
            	TrInteresadoExpediente dato = (TrInteresadoExpediente)datos[i];

            	// Each interested party and each reason is expected to exist. An empty result
            	// fails at index 0.
            	TrInteresado[] interesados = intDao.obtenerInteresado(dato.getINTERESADO().getREFINTERESADO(),new ClausulaWhere(),new ClausulaOrderBy());
            	TrInteresado interesado = (TrInteresado)interesados[0];
            	TrRazonInteres[] razones = razDao.obtenerRazonInteres(dato.getRAZONINT().getREFRAZONINT(),new ClausulaWhere(),new ClausulaOrderBy());
            	TrRazonInteres razon = (TrRazonInteres)razones[0];

	            Element eDato = new Element("INTERESADO");

                // Atributos obligatorios
	            addAtributoXMLObligatorio(eDato, "nif_cif", interesado.getNUMIDENT());
	            // The first name and both surnames are joined with single spaces. A null part is
	            // appended as the text "null", so this value is never null. For example, "Ana",
	            // "Ruiz", null gives "Ana Ruiz null".
	            addAtributoXMLObligatorio(eDato, "nombre", new StringBuffer(String.valueOf(interesado.getNOMBRE())).append(" ").append(interesado.getAPELLIDO1()).append(" ").append(interesado.getAPELLIDO2()).toString());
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
            	TrInteresadoDocumento dato = (TrInteresadoDocumento)datos[i];

            	TrInteresado[] interesados = intDao.obtenerInteresado(dato.getINTERESADOEXP().getINTERESADO().getREFINTERESADO(),new ClausulaWhere(),new ClausulaOrderBy());
            	TrInteresado interesado = (TrInteresado)interesados[0];
            	TrRazonInteres[] razones = razDao.obtenerRazonInteres(dato.getRAZONINT().getREFRAZONINT(),new ClausulaWhere(),new ClausulaOrderBy());
            	TrRazonInteres razon = (TrRazonInteres)razones[0];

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

}
