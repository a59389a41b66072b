package ralreria.bd.trapi.trapiui;

import java.io.InputStream;

import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoDate;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrDatoComponente;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.bd.trapi.tpo.TrRelacionExpediente;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.trapiui.tpo.TrCondicionAccionAviso;
import ralreria.bd.trapi.trapiui.tpo.TrDatosContacto;
import ralreria.bd.trapi.trapiui.tpo.TrDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrFaseActualExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrFirmaDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.trapiui.tpo.TrInteresadoDocumento;
import ralreria.bd.trapi.trapiui.tpo.TrInteresadoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.trapiui.tpo.TrTransicion;
import ralreria.bd.trapi.trapiui.tpo.TrUsuario;
import ralreria.bd.trapi.trapiui.tpo.TrVariableDocExp;
import ralreria.exception.TrException;

/**
 * API de tramitación de expedientes; la crea TrAPIUIFactory. Salvo las cinco de sesión (de
 * TrAPIImpl), las llamadas exigen el rol TR_R_USUARIO al usuario establecido.
 */
public interface TrAPIUI {

	// Sesión (implementadas en TrAPIImpl)
	void cerrarSesion();

	void cerrarSesion(boolean hacerCommit);

	boolean hayConexion();

	void establecerUsuarioSistema(String usuario) throws TrException;

	String obtenerUsuarioSistema(TpoString rol);

	// Sistema y configuración
	/** Fija el sistema de trabajo; formatoFecha y urlReport a null conservan los valores previos. */
	void establecerConfiguracionSistema(String formatoFecha, String urlReport, TpoPK idStma) throws TrException;

	TrSistema obtenerSistemaEstablecido() throws TrException;

	/** Texto de TR_ERRORES para el código dado. */
	String obtenerMensajeError(long numError) throws TrException;

	// Consultas
	TrSistema[] obtenerSistemas(TpoPK idStma, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrOrganismo[] obtenerOrganismos(TpoPK idOrg, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrTipoVia[] obtenerTiposVia(String codTipoVia, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrTipoDocumento[] obtenerTiposDocumento(TpoPK idTipoDoc, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException;

	TrRazonInteres[] obtenerRazonesInteres(ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrUsuario[] obtenerUsuarios(String codUsuario, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrComponente[] obtenerComponentes(TpoPK idComp, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrDatoComponente[] obtenerDatosComponente(TpoPK idDatoComp, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException;

	TrInteresado[] obtenerInteresados(ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrDatosContacto[] obtenerDatosContactoInteresado(TpoPK idInteresado, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException;

	TrInteresadoExpediente[] obtenerInteresadosExpediente(TpoPK idExp, TpoPK idInte, TpoPK idRazonInt,
		ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrInteresadoDocumento[] obtenerInteresadosDocumento(TpoPK idExp, TpoPK idInte, TpoPK idRazonInEx,
		TpoPK idRazonIntDoc, TpoPK idDocExp, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrRelacionExpediente[] obtenerRelacionesExpediente(TpoPK idExp, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException;

	TrFirmaDocumentoExpediente[] obtenerFirmasDocumento(TpoPK idDocExp, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException;

	/** soloUsuario: sólo los documentos del usuario establecido. */
	TrDocumentoExpediente[] obtenerDocumentosExpediente(TpoPK idExp, boolean soloUsuario, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException;

	/** null si el expediente no existe. */
	TrExpediente obtenerDatosExpediente(TpoPK idExp) throws TrException;

	TrFase[] obtenerDatosFase(TpoPK idFase, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	TrTransicion[] obtenerDatosTransicion(TpoPK idTrans, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException;

	TrDefProcedimiento[] obtenerDefProcedimientosDefinidos(TpoPK idDefProc, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException;

	TrFase[] obtenerFasesFinTransicion(TpoPK idTrans, TpoPK idDefProc, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException;

	/**
	 * tipoElemento "T" (transición); tipo es el V_TIPO de TR_CONDICIONES_ACCIONES: "C" condición,
	 * "A" acción, "W" aviso.
	 */
	TrCondicionAccionAviso[] obtenerCondicionesAccionesAvisos(TpoPK idDefProc, TpoPK idElemento,
		String tipoElemento, String tipo, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	// Documentos
	/** Documento nuevo del tipo en la fase actual idFase del expediente; su clave se escribe en idDocExp. */
	void incorporarDocumentoNoDefinido(TpoPK idExp, TpoPK idTipoDoc, TpoPK idFase, TpoDate fecha, String presentado,
		String correcto, TpoDate fechaLimite, String observaciones, TpoPK idDocExp) throws TrException;

	void adjuntarFicheroDocumento(TpoPK idDocExp, InputStream fichero, String nombreFichero, String formato,
		int tamanio) throws TrException;

	/** null si el documento no tiene fichero; formato y nombre reciben los del fichero. */
	InputStream recuperarDocumentoExpediente(TpoPK idDocExp, TpoString formato, TpoString nombre) throws TrException;

	TrVariableDocExp[] obtenerVariablesDocumentoExp(TpoPK idDocExp, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException;

	String obtenerValorVariable(TpoPK idVariable, TpoPK idDocExp) throws TrException;

	/** versionados: "S" sólo los versionados, "N" sólo los no versionados, otro valor todos. */
	byte[] generarDocumentoPDF(TpoPK[] idsDocExp, boolean multiple, boolean pieFirma, String versionados)
		throws TrException;

	String obtenerURLDocumentoGenerado(TpoPK idDocExp, String multiple) throws TrException;

	// Tramitación
	/** Sin tipo de expediente, el de la versión del procedimiento. El expediente queda sin fase. */
	TpoPK crearExpediente(TpoPK idTipoExp, TpoPK idDefProc, TpoDate fechaAlta, String numExp, String titulo,
		String observaciones, TpoPK idOrganismo, TpoPK idOrgEnvia) throws TrException;

	/** Las fases en las que está abierto el expediente. */
	TrFaseActualExpediente[] obtenerFaseActualExpediente(TpoPK idExp, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException;

	/**
	 * Transiciones que el usuario puede tomar desde la fase (sin fase, las iniciales). idTrans: sólo esa;
	 * valida: sólo las de ese L_VALIDA; evaluar: sólo las que cumplen sus condiciones obligatorias.
	 */
	TrTransicion[] obtenerTransicionesPermitidas(TpoPK idFase, TpoPK idDefProc, TpoPK idExp, TpoPK idTrans,
		String valida, boolean evaluar, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	/** Como obtenerTransicionesPermitidas, para los eventos, que no dependen de la fase. */
	TrTransicion[] obtenerEventosPosibles(TpoPK idDefProc, TpoPK idExp, TpoPK idTrans, String valida, boolean evaluar,
		ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException;

	/**
	 * Toma la transición desde la fase (sin fase: una inicial o un evento). forzar: sin evaluar sus
	 * condiciones. Devuelve los mensajes de sus condiciones, acciones y avisos.
	 */
	ralreria.bd.trapi.trapiui.tpo.TrMensajeCondicionAccion[] tramitarExpediente(TpoPK idExp, TpoPK idFase,
		TpoPK idTrans, TpoPK idDefProc, TpoDate fecha, TpoDate fechaLimite, String tipoReserva, String observaciones,
		boolean forzar) throws TrException;

	void eliminarExpediente(TpoPK idExp) throws TrException;

	/** Sin datosContacto, con los datos de contacto del interesado. */
	void insertarInteresadoExpediente(TpoPK idExp, TpoPK idRazonInt, TrInteresado interesado,
		TrDatosContacto datosContacto, String observaciones) throws TrException;

	/** Relación externa si trae componente; si no, interna. */
	TpoPK insertarRelacionExpediente(TpoPK idExp, TrRelacionExpediente rel) throws TrException;
}
