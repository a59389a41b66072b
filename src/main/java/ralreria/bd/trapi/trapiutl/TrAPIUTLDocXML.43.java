package ralreria.bd.trapi.trapiutl;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import org.jdom.Element;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.tpo.TpoPK;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Base for loading procedure definitions from a JDOM tree. The two procedure lists on the instance
 * are never cleared here, so they accumulate across every processProcedure call on the same
 * object, including the recursive ones for reusable procedures.
 */
abstract class TrAPIUTLDocXML implements Serializable, Cloneable
{
	/** Access to the logging system. */
	protected Log log = new Log(this);
	/** Connection to the database. */
	protected ConexionRalreria conexion;

	/**
	 * Kept on the instance rather than as locals so that procedures registered while handling a
	 * nested reusable procedure are still visible to the enclosing one.
	 */
	protected ArrayList trProcedureList = new ArrayList();
	protected ArrayList listIdXmlProcedure = new ArrayList();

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
}
