/*
 * Implements the case-handling API over one JDBC connection held in the inherited field conexion.
 * The establecerConexion and establecerPooledConexion variants open that connection, take its user
 * as strUsuario and fix the working system; every later call needs that state in place. Query
 * methods check the connection and the TR_R_USUARIO role, then delegate to a DAO between
 * obtenerConexion and devolverConexion. Write methods run between a savepoint and an optional
 * commit. Tramitation works in three steps: transicionesPosibles filters the procedure's
 * transitions by the user's profiles, usage counts and open phase stays; condicionesAcciones runs
 * the linked conditions, actions and warnings; tramitarExpediente closes the stay being left and
 * opens the new ones.
 */
package ralreria.bd.trapi.trapiui;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ralreria.bd.Conexion;
import ralreria.bd.ConexionRalreria;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoDate;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.TrAPIImpl;
import ralreria.bd.trapi.tpo.TrBloquePermitido;
import ralreria.bd.trapi.tpo.TrBloquePermitidoDefProc;
import ralreria.bd.trapi.tpo.TrCondAccionTransicion;
import ralreria.bd.trapi.tpo.TrCondicionAccion;
import ralreria.bd.trapi.tpo.TrConstante;
import ralreria.bd.trapi.tpo.TrDatoComponente;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrPerfilUsuario;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.bd.trapi.tpo.TrRelacionExpediente;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicionPerfil;
import ralreria.bd.trapi.tpo.TrVersionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrBloquePermitidoDefProcDAO;
import ralreria.bd.trapi.tpo.dao.TrCondAccionTransicionDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrVersionDefProcedimientoDAO;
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
import ralreria.bd.trapi.trapiui.tpo.TrMensajeCondicionAccion;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.trapiui.tpo.TrTransicion;
import ralreria.bd.trapi.trapiui.tpo.TrUsuario;
import ralreria.bd.trapi.trapiui.tpo.TrVariableDocExp;
import ralreria.bd.trapi.trapiui.tpo.dao.TrComponenteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrConstanteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrDatoComponenteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrDatosContactoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrDocumentoExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrFirmaDocumentoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrInteresadoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrInteresadoDocumentoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrInteresadoExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrMensajeDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrNotificacionInteresadoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrOrganismoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrPerfilUsuarioDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrRazonInteresDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrReflexionDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrRelacionExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrSistemaDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrTareaDocumentoExpDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrTareaExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrTipoViaDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrUsuarioAsignadoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrUsuarioDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrVariableDAO;
import ralreria.bd.trapi.trapiui.tpo.editor.TrTipoParrafoEditor;
import ralreria.bd.trapi.trapiui.tpo.editor.pdf.TrGeneradorPdfDAO;
import ralreria.comp.warda.TrWarda;
import ralreria.conf.editor.LectorXMLEditor;
import ralreria.exception.TrException;
import ralreria.util.Constantes;
import ralreria.util.LoggableStatement;
import ralreria.util.ParametroMetodo;
import ralreria.util.TrUtil;

/**
 * Base de las implementaciones de TrAPIUI (Oracle, MySQL y PostgreSQL): conexión al sistema,
 * consultas y comprobaciones comunes. Las subclases redefinen los ganchos que dependen de la base
 * de datos (caducidades, expresiones complejas).
 */
public class TrAPIUIImpl extends TrAPIImpl implements TrAPIUI {

	/**
	 * Text of the TrException that the public methods raise when conexion is null, which is also
	 * the state left behind by a failed iniciarSesion.
	 */
	protected static final String ERROR_NO_CONEXION = Constantes.ERROR_NO_CONEXION;

	/** "S": las operaciones sobre documentos exigen el permiso del perfil (comprobarPermisosDoc). */
	protected String comprobarPermisos = "N";

	/** Formato de fechas de las variables de documento (máscara de TrUtil.obtenerFechaUtil). */
	protected String formatoFecha = "DD/MM/YYYY";

	/** URL del servidor de informes de los documentos generados. */
	protected String strUrlReport = null;

	/** Configuración del editor PDF leída por establecerConfiguracionGeneracionPdf; null si no hay. */
	protected LectorXMLEditor lectorEditor = null;

	/** Configuración del editor PDF cuando el sistema no nombra otra (recurso del classpath). */
	protected static final String EDITOR_XML = "ralreria/conf/editor/editor.xml";

	/** Sistema establecido (TrAPIImpl guarda el suyo sin darlo a conocer). */
	private TpoPK idStmaEstablecido = null;

	// ---------------------------------------------------------------- conexión

	boolean establecerConexion(String stma) {
		// The access type is set on the static creator just before the connection is requested.
		// Because the setter is static, a call from another instance in between could change the
		// type this call runs with.
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		// Uses the credentials of the strPerfil profile; whether the connection counts as a
		// datasource one comes from the inherited conexionDatasource flag.
		return iniciarSesion(CreadorConexionRalreria.creaConexion(strPerfil), conexionDatasource, stma);
	}

	/**
	 * Same as the profile-only variant, but the connection is opened with an explicit user and
	 * password.
	 */
	boolean establecerConexion(String usuario, String clave, String stma) {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaConexion(usuario, clave, strPerfil), conexionDatasource, stma);
	}

	/**
	 * Pooled connections pass true as the datasource flag, so iniciarSesion marks the session as
	 * pooled and never calls establecerConexionFija.
	 */
	boolean establecerPooledConexion(String perfil, String stma) {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaPooledConexion(perfil), true, stma);
	}

	/**
	 * Pooled variant with explicit credentials; the stma code is resolved in the same way as for
	 * the other variants.
	 */
	boolean establecerPooledConexion(String perfil, String usuario, String clave, String stma) {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaPooledConexion(perfil, usuario, clave), true, stma);
	}

	/**
	 * Como TrAPIUTLImpl: guarda la conexión, decide el pool y toma como usuario el de la conexión.
	 * Después establece el sistema de código stma (C_SISTEMA), o el por defecto (TRSTMA) si es null.
	 * Si el sistema no existe o algo falla, cierra la conexión y devuelve false.
	 */
	private boolean iniciarSesion(Conexion con, boolean datasource, String stma) {
		// The cast needs the creator to return a ConexionRalreria; a null result leaves conexion
		// null, so every later call fails with ERROR_NO_CONEXION.
		conexion = (ConexionRalreria) con;
		if (conexion == null) return false;
		try {
			// A datasource connection is always treated as pooled; otherwise the profile's
			// parameters decide.
			usaPool = datasource || conexion.getParametrosConexion().isUsaPool();
			// Only non-datasource connections are fixed, and only when they do not use the pool.
			if (!datasource) establecerConexionFija(!usaPool);
			// The session user is the database user of the connection. comprobarPermisosDoc,
			// document creation, messages and phase stays all record or match against this value.
			strUsuario = obtenerUsuarioConexion();
			// The default system is used only when no code is given; a given code replaces it
			// below.
			TpoPK idStma = getSistemaPorDefecto();
			if (stma != null) {
				// Looks the system up by its code (C_SISTEMA), not by its key.
				ClausulaWhere where = new ClausulaWhere();
				where.addExpresion(TrSistema.CAMPO_CODSTMA, OperadorWhere.OP_IGUAL, stma);
				TrSistema[] sistemas;
				try {
					// The lookup runs inside try/finally so the connection is handed back even
					// when the DAO throws.
					obtenerConexion();
					sistemas = new TrSistemaDAO(conexion).obtenerSistema(null, where, null);
				} finally {
					devolverConexion();
				}
				// The first matching system wins. When the code matches no row, an empty key is
				// passed on rather than the default system.
				idStma = (sistemas != null && sistemas.length > 0) ? sistemas[0].getREFSTMA() : new TpoPK();
			}
			// Null format and report URL keep the field defaults, "DD/MM/YYYY" and null.
			establecerConfiguracionSistema(null, null, idStma);
			return true;
		} catch (Exception ex) {
			// Any failure, including one raised by establecerConfiguracionSistema, ends here. The
			// connection is killed and set to null so the instance is left without a session.
			log.error("No se ha podido establecer el sistema " + stma + ": " + ex.getMessage());
			conexion.kill();
			conexion = null;
			return false;
		}
	}

	public void establecerConfiguracionSistema(String formatoFecha, String urlReport, TpoPK idStma)
		throws TrException {
		// This is the only check; unlike the query methods, no role is required to change the
		// system.
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		// A null id is passed to estableceParametros as an empty key, but the raw null is what
		// gets stored below.
		estableceParametros(idStma == null ? new TpoPK() : idStma);
		// Because the raw argument is stored, a null id makes obtenerSistemaEstablecido return
		// null and so turns off the archive component.
		idStmaEstablecido = idStma;
		// Each null argument leaves its previous value untouched, so the method can change the
		// system alone.
		if (formatoFecha != null) this.formatoFecha = formatoFecha;
		if (urlReport != null) this.strUrlReport = urlReport;
	}

	public TrSistema obtenerSistemaEstablecido() throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		// With no system established, the method returns null without opening the connection.
		if (idStmaEstablecido == null) return null;
		try {
			obtenerConexion();
			TrSistema[] sistemas = new TrSistemaDAO(conexion).obtenerSistema(idStmaEstablecido, null, null);
			// Only the first row is used; an unknown key gives null.
			return (sistemas != null && sistemas.length > 0) ? sistemas[0] : null;
		} finally {
			devolverConexion();
		}
	}

	public String obtenerMensajeError(long numError) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		// gestionError only builds the exception for the code; its text is returned and nothing is
		// thrown.
		return gestionError(numError).getMessage();
	}

	// ---------------------------------------------------------------- consultas

	public TrSistema[] obtenerSistemas(TpoPK idStma, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {
		// comprobarUsuario runs before the connection is taken, so a missing session or role fails
		// without touching the database.
		comprobarUsuario();
		try {
			// Every delegating query follows this pattern: obtenerConexion inside try and
			// devolverConexion in finally, so an exception from the DAO still hands the connection
			// back.
			obtenerConexion();
			return new TrSistemaDAO(conexion).obtenerSistema(idStma, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrOrganismo[] obtenerOrganismos(TpoPK idOrg, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			return new TrOrganismoDAO(conexion).obtenerOrganismo(idOrg, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrTipoVia[] obtenerTiposVia(String codTipoVia, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			return new TrTipoViaDAO(conexion).obtenerTipoVia(codTipoVia, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrTipoDocumento[] obtenerTiposDocumento(TpoPK idTipoDoc, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			return new TrTipoDocumentoDAO(conexion).obtenerTipoDocumento(idTipoDoc, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrRazonInteres[] obtenerRazonesInteres(ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			return new TrRazonInteresDAO(conexion).obtenerRazonInteres(where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrUsuario[] obtenerUsuarios(String codUsuario, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			return new TrUsuarioDAO(conexion).obtenerUsuario(codUsuario, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrComponente[] obtenerComponentes(TpoPK idComp, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			return new TrComponenteDAO(conexion).obtenerComponente(idComp, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrDatoComponente[] obtenerDatosComponente(TpoPK idDatoComp, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			return new TrDatoComponenteDAO(conexion).obtenerDatoComponente(idDatoComp, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrInteresado[] obtenerInteresados(ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			// A null key asks the DAO for every interested party, narrowed only by where and
			// ordered by orderBy.
			return new TrInteresadoDAO(conexion).obtenerInteresado(null, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrDatosContacto[] obtenerDatosContactoInteresado(TpoPK idInteresado, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			// Existence is checked only when a key is given; a null key goes to the DAO
			// unfiltered. The nested check takes and returns the connection on its own.
			if (idInteresado != null) comprobarInteresado(idInteresado);
			return new TrDatosContactoDAO(conexion).obtenerDatosContactoInteresado(idInteresado, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrInteresadoExpediente[] obtenerInteresadosExpediente(TpoPK idExp, TpoPK idInte, TpoPK idRazonInt,
		ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			// A null expediente skips the check, and the DAO then queries without the expediente
			// filter. Otherwise a missing expediente raises its error first.
			if (idExp != null) comprobarExpediente(idExp, null);
			return new TrInteresadoExpedienteDAO(conexion).obtenerInteresadoExpediente(idExp, idInte, idRazonInt,
				where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrInteresadoDocumento[] obtenerInteresadosDocumento(TpoPK idExp, TpoPK idInte, TpoPK idRazonInEx,
		TpoPK idRazonIntDoc, TpoPK idDocExp, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			// El DAO recibe el documento en primer lugar.
			return new TrInteresadoDocumentoDAO(conexion).obtenerInteresadoDocumento(idDocExp, idExp, idInte,
				idRazonInEx, idRazonIntDoc, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrRelacionExpediente[] obtenerRelacionesExpediente(TpoPK idExp, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			// Same existence check as for interested parties, with no archive condition (null).
			if (idExp != null) comprobarExpediente(idExp, null);
			return new TrRelacionExpedienteDAO(conexion).obtenerRelacionExpediente(idExp, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrFirmaDocumentoExpediente[] obtenerFirmasDocumento(TpoPK idDocExp, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			// A null archive flag checks only that the document exists, whether archived or not.
			if (idDocExp != null) comprobarDocExp(idDocExp, null);
			return new TrFirmaDocumentoDAO(conexion).obtenerFirmasDocumento(idDocExp, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrDocumentoExpediente[] obtenerDocumentosExpediente(TpoPK idExp, boolean soloUsuario,
		ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			if (idExp != null) comprobarExpediente(idExp, null);
			// strUsuario is always passed; the DAO uses it only when soloUsuario is true.
			return new TrDocumentoExpedienteDAO(conexion).obtenerDocumentosExpediente(idExp, soloUsuario, strUsuario,
				where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrExpediente obtenerDatosExpediente(TpoPK idExp) throws TrException {
		comprobarUsuario();
		// Sin id el DAO devolvería un expediente cualquiera.
		if (idExp == null || idExp.getPkVal() == null) return null;
		try {
			obtenerConexion();
			// Reached only with a real key, so the DAO always receives a filtering id.
			return new TrExpedienteDAO(conexion).obtenerDatosExpediente(idExp);
		} finally {
			devolverConexion();
		}
	}

	public TrFase[] obtenerDatosFase(TpoPK idFase, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			return new TrFaseDAO(conexion).obtenerFase(idFase, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrTransicion[] obtenerDatosTransicion(TpoPK idTrans, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {
		comprobarUsuario();
		TrTransicionDefProcedimiento[] trans;
		try {
			obtenerConexion();
			// No procedure is given, so transitions from every procedure that match the key and
			// where are returned, one per procedure link.
			trans = new TrTransicionDefProcedimientoDAO(conexion).obtenerTransicionDefProcedimiento(idTrans, null,
				where, orderBy);
		} finally {
			devolverConexion();
		}
		// A null DAO result gives an empty array; the conversion runs after the connection has
		// been handed back.
		TrTransicion[] res = new TrTransicion[trans == null ? 0 : trans.length];
		for (int i = 0; i < res.length; i++) res[i] = transicionUI(trans[i]);
		return res;
	}

	public TrDefProcedimiento[] obtenerDefProcedimientosDefinidos(TpoPK idDefProc, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		try {
			obtenerConexion();
			return new TrDefProcedimientoDAO(conexion).obtenerDefProcedimiento(idDefProc, where, orderBy);
		} finally {
			devolverConexion();
		}
	}

	public TrFase[] obtenerFasesFinTransicion(TpoPK idTrans, TpoPK idDefProc, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		TrTransicionDefProcedimiento[] trans;
		try {
			obtenerConexion();
			// The procedure is validated before the transitions are read, so an invalid procedure
			// fails even when idTrans is null.
			comprobarDefProcedimiento(idDefProc, false);
			trans = new TrTransicionDefProcedimientoDAO(conexion).obtenerTransicionDefProcedimiento(idTrans,
				idDefProc, where, orderBy);
		} finally {
			devolverConexion();
		}
		// Only transitions with an end phase contribute. Division transitions, whose FASEFIN is
		// null, add nothing. Two transitions ending in the same phase add that phase twice.
		ArrayList fases = new ArrayList();
		for (int i = 0; trans != null && i < trans.length; i++)
			if (trans[i].getTRANSICION().getFASEFIN() != null) fases.add(trans[i].getTRANSICION().getFASEFIN());
		return (TrFase[]) fases.toArray(new TrFase[fases.size()]);
	}

	public TrCondicionAccionAviso[] obtenerCondicionesAccionesAvisos(TpoPK idDefProc, TpoPK idElemento,
		String tipoElemento, String tipo, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		// Name under which the built query is logged at info level.
		final String METHOD_NAME = "obtenerCondicionesAccionesAvisos(TpoPK, TpoPK, String, String, ClausulaWhere, ClausulaOrderBy)";
		comprobarUsuario();
		// Sólo hay llamadas para las transiciones.
		if (!"T".equals(tipoElemento) || idElemento == null) throw gestionError(-20126L);
		// Collects one TrCondicionAccionAviso per row; only the name is filled in.
		ArrayList lst = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			comprobarDefProcedimiento(idDefProc, false);
			ArrayList listaParametros = new ArrayList();
			// The caller's where becomes SQL text with placeholders, and its values are added to
			// listaParametros in order.
			String strWhere = GeneradorWhere.generarWhere(where, listaParametros);
			StringBuffer query = new StringBuffer("SELECT TR_CONDICIONES_ACCIONES.C_NOMBRE ");
			query.append("FROM TR_CONDACC_X_TRANSICIONES, TR_CONDICIONES_ACCIONES ");
			query.append(strWhere);
			// The fixed join and filters follow the caller's where: as a new WHERE when that is
			// empty, or joined by AND to it.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			query.append("TR_CONDACC_X_TRANSICIONES.COAC_X_COAC = TR_CONDICIONES_ACCIONES.X_COAC ");
			query.append("AND TR_CONDACC_X_TRANSICIONES.TXTE_X_TRAN = ? ");
			query.append("AND TR_CONDACC_X_TRANSICIONES.TXTE_X_TIEV = ? ");
			// The same tipo is bound twice. A null tipo makes the second test true and returns
			// every kind; tipo "C" returns only conditions.
			query.append("AND (TR_CONDICIONES_ACCIONES.V_TIPO = ? OR ? IS NULL)");
			query.append(GeneradorOrderBy.generarOrderBy(orderBy));
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			// The where values are bound first, and the returned index is the next free position.
			// Example: a where with two values returns 3, so idElemento goes to 3, idDefProc to 4
			// and tipo to 5 and 6.
			int indice = GeneradorWhere.establecerParametrosWhere(pstmt, 1, listaParametros);
			pstmt.setBigDecimal(indice++, idElemento.getPkVal());
			// The procedure key fills TXTE_X_TIEV, the transition's procedure column; a null
			// idDefProc would already have been rejected by comprobarDefProcedimiento or fail
			// here.
			pstmt.setBigDecimal(indice++, idDefProc.getPkVal());
			pstmt.setString(indice++, tipo);
			pstmt.setString(indice, tipo);
			// The cast to LoggableStatement depends on createPreparedStatement having received the
			// same isInfoEnabled flag when the statement was built.
			if (log.isInfoEnabled())
				log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				TrCondicionAccionAviso cond = new TrCondicionAccionAviso();
				cond.setNOMBRE(rs.getString("C_NOMBRE"));
				lst.add(cond);
			}
			rs.close();
			pstmt.close();
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
		// An empty list gives an empty array, never null.
		return (TrCondicionAccionAviso[]) lst.toArray(new TrCondicionAccionAviso[lst.size()]);
	}

	/** Transición del procedimiento tal como la ve el API, con su plazo si lo tiene. */
	protected TrTransicion transicionUI(TrTransicionDefProcedimiento tdp) {
		// This is the procedure-level transition type, which differs from the imported API type
		// built below.
		ralreria.bd.trapi.tpo.TrTransicion t = tdp.getTRANSICION();
		TrTransicion res = new TrTransicion();
		res.setREFTRANSICION(t.getREFTRANSICION());
		res.setETIQUETA(t.getETIQUETA());
		res.setETIQUETALARGA(t.getETIQLARGA());
		res.setDESCRIPCION(t.getDESCRIPCION());
		res.setDESCFECHA(t.getDESCFECHA());
		res.setTIPOACTO(t.getTIPOACTO());
		// The provisional reference comes from the transition's link to the procedure, not from
		// the transition itself.
		res.setREFTRANPROV(tdp.getREFTRANPROV());
		// A plazo object is attached only if at least one of unit, count or limit description is
		// set; otherwise PLAZO stays unset.
		if (tdp.getUNIDAD() != null || tdp.getNUMUNIDADES() != null || tdp.getDESCFECHALIM() != null) {
			TrTransicion.Plazo plazo = new TrTransicion.Plazo();
			plazo.setUNIDAD(tdp.getUNIDAD());
			plazo.setNUMUNIDADES(tdp.getNUMUNIDADES());
			plazo.setDESCFECHALIMITE(tdp.getDESCFECHALIM());
			res.setPLAZO(plazo);
		}
		return res;
	}

	/** Conexión y rol TR_R_USUARIO, lo primero de cada llamada. */
	private void comprobarUsuario() throws TrException {
		// Checked before the role so that a closed session gives ERROR_NO_CONEXION rather than a
		// role error.
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		// Every public API call that starts with comprobarUsuario, including each
		// transicionesPosibles pass, checks the role again.
		comprobarRoles(ROL_TR_R_USUARIO);
	}

	// ---------------------------------------------------------------- comprobaciones y utilidades

	/**
	 * Como TrAPIImpl.comprobarExpediente, sobre TR_DOCUMENTOS_EXPEDIENTES: el documento debe existir
	 * y, con archivado "S" o "N", estar o no archivado.
	 */
	protected boolean comprobarDocExp(TpoPK idDocExp, String archivado) throws TrException {
		// Unlike the API calls, this check needs only the connection, not the role.
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		boolean existe;
		Timestamp fechaArch = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			pstmt = conn.prepareStatement("SELECT F_ARCHIVO FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?");
			// A null document binds SQL NULL, which matches no row and ends in -20027.
			pstmt.setBigDecimal(1, idDocExp == null ? null : idDocExp.getPkVal());
			rs = pstmt.executeQuery();
			existe = rs.next();
			// The archive date is read only when the row exists; a null date means the document is
			// not archived.
			if (existe) fechaArch = rs.getTimestamp("F_ARCHIVO");
			rs.close();
			pstmt.close();
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
		// The existence error is raised after the connection has been handed back, outside the try
		// block.
		if (!existe) throw gestionError(-20027L);
		// The flag is compared without regard to case, so "s" and "S" both require an archived
		// document; a null flag skips both state tests.
		if ("S".equalsIgnoreCase(archivado) && fechaArch == null) throw gestionError(-20142L);
		if ("N".equalsIgnoreCase(archivado) && fechaArch != null) throw gestionError(-20132L);
		return true;
	}

	/**
	 * Comprueba que el documento admite la operación. incGen: el tipo del documento no debe tener
	 * ese modo (V_INC_GEN; "I", incorporado, no tiene párrafos). editable "S": el documento no debe
	 * estar enviado a firma, firmado, terminado, versionado ni descartado (E, F, T, V, D).
	 */
	protected void comprobarNoPermisosDoc(TpoPK idDocExp, String incGen, String editable) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		// With nothing to check, the method returns before any query. This is the case in
		// adjuntarFicheroDocumento's non-permission branch only when editable is not "S".
		if (incGen == null && !"S".equals(editable)) return;
		String modo = null, estado = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			StringBuffer query = new StringBuffer("SELECT TD.V_INC_GEN, DE.V_ESTADO ");
			query.append("FROM TR_DOCUMENTOS_EXPEDIENTES DE, TR_TIPOS_DOCUMENTOS TD ");
			query.append("WHERE DE.TIDO_X_TIDO = TD.X_TIDO AND DE.X_DOEX = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			// idDocExp must be non-null here, since its value is read directly.
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			rs = pstmt.executeQuery();
			// If the document or its type is missing, modo and estado stay null and neither test
			// below can fire.
			if (rs.next()) {
				modo = rs.getString("V_INC_GEN");
				estado = rs.getString("V_ESTADO");
			}
			rs.close();
			pstmt.close();
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
		// Example: incGen "I" on a document whose type has V_INC_GEN "I" fails; with editable "S",
		// estado "F" is found at index 1 of "EFTVD" and also fails with -20026.
		if ((incGen != null && incGen.equals(modo))
			|| ("S".equals(editable) && estado != null && "EFTVD".indexOf(estado) >= 0))
			throw gestionError(-20026L);
	}

	/**
	 * Como comprobarNoPermisosDoc y, además, algún perfil del usuario debe tener el permiso
	 * (V_PERMISO) sobre el tipo del documento en la fase y el procedimiento en que se creó.
	 */
	protected void comprobarPermisosDoc(TpoPK idDocExp, String permiso, String incGen, String editable)
		throws TrException {
		// The state checks run first, so a non-editable document reports -20026 before any
		// permission query.
		comprobarNoPermisosDoc(idDocExp, incGen, editable);
		boolean permitido;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			StringBuffer query = new StringBuffer("SELECT 1 FROM TR_DOCUMENTOS_EXPEDIENTES DE, ");
			// Joins the document to its phase stay, to the permission rows for that procedure,
			// phase and document type, and to the profiles held by the user.
			query.append("TR_EXPEDIENTES_EN_FASE EF, TR_DOCPEREVOL_X_PERFILES DP, TR_USUARIOS_X_PERFILES_USUARIO UP ");
			query.append("WHERE DE.X_DOEX = ? AND DE.EXEF_X_EXEF = EF.X_EXEF ");
			query.append("AND DP.DXTE_X_TIEV = EF.TIEV_X_TIEV AND DP.DXTE_X_FASE = EF.FASE_X_FASE ");
			query.append("AND DP.DXTE_X_TIDO = DE.TIDO_X_TIDO AND DP.V_PERMISO = ? ");
			query.append("AND DP.PEUS_X_PEUS = UP.PEUS_X_PEUS AND UP.USUA_C_USUARIO = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			pstmt.setString(2, permiso);
			// The match is on the session user taken from the connection.
			pstmt.setString(3, strUsuario);
			rs = pstmt.executeQuery();
			// One matching row from any profile is enough; no row means no permission.
			permitido = rs.next();
			rs.close();
			pstmt.close();
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
		// Raised after the connection has been handed back, like the other check errors.
		if (!permitido) throw gestionError(-20000L);
	}

	/** El interesado debe existir (-20100). */
	protected void comprobarInteresado(TpoPK idInte) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		boolean existe;
		try {
			obtenerConexion();
			// The second argument of existeInteresado is passed as null; only the interested
			// party's key is used to test existence.
			existe = new TrInteresadoDAO(conexion).existeInteresado(idInte, null);
		} finally {
			devolverConexion();
		}
		// Missing interested parties raise -20100 once the connection has been returned.
		if (!existe) throw gestionError(-20100L);
	}

	/**
	 * Hace hueco en el documento destino, desde ordenInicio, para los párrafos de contenido
	 * (V_UBICACION 'C') del documento origen que se van a incluir.
	 */
	protected void desplazarParrafos(TpoPK idDocOrigen, TpoPK idDocDestino, long ordenInicio) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			// Counts only the origin's paragraphs whose type has location 'C'; those are the ones
			// that will be copied.
			StringBuffer query = new StringBuffer("SELECT COUNT(*) FROM TR_PARRAFOS_DOCEXPS PD, TR_TIPOS_PARRAFOS TP ");
			query.append("WHERE PD.DOEX_X_DOEX = ? AND PD.TIPA_X_TIPA = TP.X_TIPA AND TP.V_UBICACION IN ('C')");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal(1, idDocOrigen.getPkVal());
			rs = pstmt.executeQuery();
			long n = rs.next() ? rs.getLong(1) : 0;
			rs.close();
			pstmt.close();
			// Without content paragraphs nothing is shifted, and the finally block still hands the
			// connection back.
			if (n == 0) return;
			// Every destination paragraph at or after ordenInicio moves down by the count,
			// whatever its location. Example: three content paragraphs and ordenInicio 5 turn
			// orders 5 and 6 into 8 and 9, leaving 5 to 7 free.
			query = new StringBuffer("UPDATE TR_PARRAFOS_DOCEXPS SET N_ORDEN = N_ORDEN + ? ");
			query.append("WHERE DOEX_X_DOEX = ? AND N_ORDEN >= ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setLong(1, n);
			pstmt.setBigDecimal(2, idDocDestino.getPkVal());
			pstmt.setLong(3, ordenInicio);
			// No commit here; the shift stays in the caller's transaction.
			pstmt.executeUpdate();
			pstmt.close();
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
	}

	/** Mensaje del usuario actual a usuario sobre el expediente idExp; no hace commit. */
	protected void enviarMensajeStma(String texto, String prioridad, String usuario, TpoPK idExp) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		try {
			obtenerConexion();
			// The sender is always the session user; the two null arguments leave those fields of
			// the message unset.
			new TrMensajeDAO(conexion).crearMensaje(strUsuario, texto, prioridad, usuario, null, null, idExp);
		} finally {
			devolverConexion();
		}
	}

	protected BigDecimal obtenerValorSecuencia(String secuencia) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		try {
			obtenerConexion();
			// The connection pair surrounds the sequence call so that it can be used outside a
			// running transaction.
			return conexion.obtenerValorSecuencia(secuencia);
		} finally {
			devolverConexion();
		}
	}

	protected String sustituirVariablesParrafoDocumento(TpoPK idStma, TpoPK idParrafoDocExp) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		try {
			obtenerConexion();
			// Uses the current formatoFecha and passes this instance, so the DAO can call back
			// into the API.
			return new TrVariableDAO(conexion, getTipoAcceso(), formatoFecha).sustituirVariablesParrafoDocumento(idStma,
				idParrafoDocExp, null, null, this);
		} finally {
			devolverConexion();
		}
	}

	/**
	 * Lee la configuración del editor PDF: el recurso del classpath que nombra la constante
	 * XML_EDITOR del sistema del tipo de documento o, sin ella, EDITOR_XML.
	 */
	protected void establecerConfiguracionGeneracionPdf(TpoPK idDocExp) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		BigDecimal idStma = null;
		TrConstante[] ctes = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			// The system comes from the document's type, not from the established system, so one
			// session can load different editor settings per document.
			StringBuffer query = new StringBuffer("SELECT TD.STMA_X_STMA FROM TR_DOCUMENTOS_EXPEDIENTES DE, TR_TIPOS_DOCUMENTOS TD ");
			query.append("WHERE DE.TIDO_X_TIDO = TD.X_TIDO AND DE.X_DOEX = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			rs = pstmt.executeQuery();
			// If the document or its type is missing, idStma stays null and the default editor
			// file is used.
			if (rs.next()) idStma = rs.getBigDecimal(1);
			rs.close();
			pstmt.close();
			// The constant is looked up inside the same connection pair as the first query.
			if (idStma != null) ctes = new TrConstanteDAO(conexion).obtenerConstante(new TpoPK(idStma), "XML_EDITOR", null, null);
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
		// Only the first constant is used, and only if its value is non-null; otherwise EDITOR_XML
		// is used.
		String recurso = (ctes != null && ctes.length > 0 && ctes[0].getVALOR() != null) ? ctes[0].getVALOR() : EDITOR_XML;
		// The name is resolved as a class path resource through this class's loader; a file path
		// outside the class path is not found.
		URL url = TrAPIUIImpl.class.getClassLoader().getResource(recurso);
		if (url == null) throw new TrException("No se encuentra la configuraci\u00f3n del editor " + recurso);
		LectorXMLEditor lector = new LectorXMLEditor();
		lector.leerArchivo(url.toString());
		// lectorEditor is replaced only after leerArchivo returns, so a failed read leaves the
		// previous configuration in place.
		lectorEditor = lector;
	}

	protected TrTipoParrafoEditor obtenerTipoParrafoEditor(String abreviatura) {
		// Returns null both when no configuration has been read and when the abbreviation is not
		// in the map.
		return lectorEditor == null ? null : (TrTipoParrafoEditor) lectorEditor.getHashTiposParrafo().get(abreviatura);
	}

	/** El primer tipo de párrafo marcado por defecto, o null. */
	protected TrTipoParrafoEditor obtenerTipoParrafoEditorPorDefecto() {
		if (lectorEditor == null) return null;
		// The first default type in the map's iteration order is returned, so which one wins among
		// several defaults depends on that order.
		Iterator it = lectorEditor.getHashTiposParrafo().values().iterator();
		while (it.hasNext()) {
			TrTipoParrafoEditor tipo = (TrTipoParrafoEditor) it.next();
			if (tipo.isPorDefecto()) return tipo;
		}
		return null;
	}

	// ---------------------------------------------------------------- ganchos de cada base de datos

	/** Caducidades al tramitar; sin implementación genérica (MySQL no las trata). */
	protected void tramitarCaducidades(TpoPK idDefProc, TpoPK idTrans, TpoPK idExp, Timestamp fecha)
		throws TrException {
	}

	/** 1 si la expresión SQL se cumple, 0 si no. La tabla derivada sustituye a DUAL. */
	protected int evaluarExpresionCompleja(String expresion) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			// The derived table gives exactly one row, so the condition alone decides. Example: "2
			// > 1" returns a row and 1; "1 = 0" returns no row and 0.
			pstmt = conn.prepareStatement("SELECT 1 FROM (SELECT 1 AS X) T WHERE " + expresion);
			rs = pstmt.executeQuery();
			// Only the presence of a row is tested; its value is never read.
			int resultado = rs.next() ? 1 : 0;
			rs.close();
			pstmt.close();
			return resultado;
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
	}

	// ---------------------------------------------------------------- documentos

	/**
	 * Crea en el expediente, en su estancia abierta en la fase idFase, un documento del tipo
	 * indicado en realización ('R'), con los párrafos y las variables del tipo; si el tipo fusiona
	 * variables (L_FUSIONAR_VAR), sus valores quedan ya escritos en los párrafos. La clave del
	 * documento nuevo se escribe en idDocExp.
	 */
	public void incorporarDocumentoNoDefinido(TpoPK idExp, TpoPK idTipoDoc, TpoPK idFase, TpoDate fecha,
		String presentado, String correcto, TpoDate fechaLimite, String observaciones, TpoPK idDocExp)
		throws TrException {
		// Name under which the document insert is logged at info level.
		final String METHOD_NAME = "incorporarDocumentoNoDefinido(TpoPK, TpoPK, TpoPK, TpoDate, String, String, TpoDate, String, TpoPK)";
		comprobarUsuario();
		// The expediente must exist and must not be archived, both checked before any connection
		// or savepoint.
		comprobarExpediente(idExp, "N");
		Connection conn = null;
		java.sql.Savepoint salvado = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = obtenerConexion();
			// The savepoint bounds what the catch block undoes: only this call's work, not earlier
			// work in the same transaction.
			salvado = conn.setSavepoint();
			// Takes the newest open stay (highest X_EXEF) of the expediente in that phase.
			pstmt = conn.prepareStatement("SELECT X_EXEF FROM TR_EXPEDIENTES_EN_FASE "
				+ "WHERE EXPE_X_EXPE = ? AND FASE_X_FASE = ? AND F_SALIDA IS NULL ORDER BY X_EXEF DESC");
			pstmt.setBigDecimal(1, idExp.getPkVal());
			// A null phase binds SQL NULL, which finds no stay and raises -20091.
			pstmt.setBigDecimal(2, idFase == null ? null : idFase.getPkVal());
			rs = pstmt.executeQuery();
			BigDecimal idExpFase = rs.next() ? rs.getBigDecimal(1) : null;
			rs.close();
			pstmt.close();
			if (idExpFase == null) throw gestionError(-20091L);

			// The key is drawn before the insert so that the paragraphs and variables can refer to
			// it and it can be returned.
			BigDecimal idDoc = conexion.obtenerValorSecuencia("TR_S_DOEX");
			StringBuffer query = new StringBuffer("INSERT INTO TR_DOCUMENTOS_EXPEDIENTES (X_DOEX, EXPE_X_EXPE, ");
			query.append("TIDO_X_TIDO, EXEF_X_EXEF, USUA_C_USUARIO, F_ALTA, L_PRESENTADO, L_CORRECTO, F_LIMITE, ");
			query.append("T_OBSERVACIONES, V_ESTADO, L_INFORMADO, L_REUTILIZABLE, L_FIRMA_DIGI, V_MODOGEN) ");
			// The INSERT ... SELECT copies flags from the document type. The new document starts
			// in state 'R', uninformed, and with digital signing 'N' when the type leaves it null.
			query.append("SELECT ?, ?, X_TIDO, ?, ?, ?, ?, ?, ?, ?, 'R', 'N', L_REUTILIZABLE, ");
			query.append("COALESCE(L_FIRMA_DIGI, 'N'), V_MODOGEN FROM TR_TIPOS_DOCUMENTOS WHERE X_TIDO = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal(1, idDoc);
			pstmt.setBigDecimal(2, idExp.getPkVal());
			pstmt.setBigDecimal(3, idExpFase);
			pstmt.setString(4, strUsuario);
			// A missing date, or one with no value, becomes the current time.
			pstmt.setTimestamp(5, fecha == null || fecha.getDateVal() == null
				? new Timestamp(System.currentTimeMillis()) : fecha.getDateVal());
			pstmt.setString(6, presentado);
			pstmt.setString(7, correcto);
			pstmt.setTimestamp(8, fechaLimite == null ? null : fechaLimite.getDateVal());
			pstmt.setString(9, observaciones);
			// A null type binds SQL NULL, so no row is inserted and -20031 is raised before the
			// later steps read idTipoDoc.
			pstmt.setBigDecimal(10, idTipoDoc == null ? null : idTipoDoc.getPkVal());
			if (log.isInfoEnabled())
				log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			// The count is 0 exactly when the type key matches no TR_TIPOS_DOCUMENTOS row.
			int n = pstmt.executeUpdate();
			pstmt.close();
			if (n == 0) throw gestionError(-20031L);

			// Párrafos del tipo, uno a uno porque cada copia lleva su clave de TR_S_PADO.
			ArrayList parrafos = new ArrayList();
			// Paragraph keys are read in the type's order first, because each insert below needs
			// its own sequence value.
			pstmt = conn.prepareStatement("SELECT X_PATI FROM TR_PARRAFOS_TIPDOCS WHERE TIDO_X_TIDO = ? ORDER BY N_ORDEN");
			pstmt.setBigDecimal(1, idTipoDoc.getPkVal());
			rs = pstmt.executeQuery();
			while (rs.next()) parrafos.add(rs.getBigDecimal(1));
			rs.close();
			pstmt.close();
			query = new StringBuffer("INSERT INTO TR_PARRAFOS_DOCEXPS (X_PADO, DOEX_X_DOEX, TIPA_X_TIPA, B_PARRAFO, ");
			query.append("N_ORDEN, V_ALINEACION, V_ESTILO, V_ESTILO_ETIQ, L_EDITABLE, T_ETIQUETA, B_IMAGEN, T_FORMATO, ");
			query.append("T_NOMB_FICHERO) SELECT ?, ?, TIPA_X_TIPA, B_PARRAFO, N_ORDEN, V_ALINEACION, V_ESTILO, ");
			query.append("V_ESTILO_ETIQ, L_EDITABLE, T_ETIQUETA, B_IMAGEN, T_FORMATO, T_NOMB_FICHERO ");
			query.append("FROM TR_PARRAFOS_TIPDOCS WHERE X_PATI = ?");
			// One insert per template paragraph. N_ORDEN is copied, so the document keeps the
			// type's paragraph order.
			for (int i = 0; i < parrafos.size(); i++) {
				pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
				pstmt.setBigDecimal(1, conexion.obtenerValorSecuencia("TR_S_PADO"));
				pstmt.setBigDecimal(2, idDoc);
				pstmt.setBigDecimal(3, (BigDecimal) parrafos.get(i));
				pstmt.executeUpdate();
				pstmt.close();
			}
			// Variables need no key of their own, so a single INSERT ... SELECT copies them all.
			pstmt = conn.prepareStatement("INSERT INTO TR_VARIABLES_DOCEXP (DOEX_X_DOEX, VARI_X_VARI) "
				+ "SELECT ?, VARI_X_VARI FROM TR_VARIABLES_TIPDOC WHERE TIDO_X_TIDO = ?");
			pstmt.setBigDecimal(1, idDoc);
			pstmt.setBigDecimal(2, idTipoDoc.getPkVal());
			pstmt.executeUpdate();
			pstmt.close();

			pstmt = conn.prepareStatement("SELECT L_FUSIONAR_VAR, STMA_X_STMA FROM TR_TIPOS_DOCUMENTOS WHERE X_TIDO = ?");
			pstmt.setBigDecimal(1, idTipoDoc.getPkVal());
			rs = pstmt.executeQuery();
			// A row exists because the insert above matched this same type key.
			rs.next();
			// Only an exact "S" merges; null or any other value leaves the variables unresolved in
			// the paragraphs.
			boolean fusionar = "S".equals(rs.getString(1));
			TpoPK idStma = new TpoPK(rs.getBigDecimal(2));
			rs.close();
			pstmt.close();
			if (fusionar)
				new TrVariableDAO(conexion, getTipoAcceso(), formatoFecha).sustituirVariablesDocumento(new TpoPK(idDoc),
					idStma, this);
			// Commits only when autoCommit is set; otherwise the work waits for the caller's
			// commit or rollback, for example through cerrarSesion.
			if (autoCommit) conn.commit();
			// The caller's key is filled in only after every step has succeeded; idDocExp must be
			// a non-null holder.
			idDocExp.setPkVal(idDoc);
		} catch (Exception ex) {
			log.error(ex);
			// When the failure happens before the savepoint is set, salvado is null and nothing is
			// rolled back.
			deshacer(conn, salvado);
			// Existing TrExceptions, including the -200xx codes raised above, are rethrown as they
			// are; anything else is wrapped with its message.
			throw ex instanceof TrException ? (TrException) ex : new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
	}

	/**
	 * Guarda el fichero, su nombre y su formato en el documento. Si el sistema tiene componente de
	 * archivo (COMPONENTEGUAR), el contenido va al archivo como anexo del documento y no a B_DOCUMENTO.
	 */
	public void adjuntarFicheroDocumento(TpoPK idDocExp, InputStream fichero, String nombreFichero, String formato,
		int tamanio) throws TrException {
		final String METHOD_NAME = "adjuntarFicheroDocumento(TpoPK, InputStream, String, String, int)";
		comprobarUsuario();
		// The document must exist and must not be archived.
		comprobarDocExp(idDocExp, "N");
		// With permissions turned on, the user also needs permission "E" on the document; in both
		// branches the document must still be editable.
		if (comprobarPermisos.equals("S"))
			comprobarPermisosDoc(idDocExp, "E", null, "S");
		else
			comprobarNoPermisosDoc(idDocExp, null, "S");
		Connection conn = null;
		java.sql.Savepoint salvado = null;
		PreparedStatement pstmt = null;
		try {
			// The stream is read fully into memory before the connection is taken, and tamanio is
			// not used.
			byte[] datos = TrUtil.InputStreamToByte(fichero);
			conn = obtenerConexion();
			salvado = conn.setSavepoint();
			// The archive component comes from the established system, so it requires a system
			// with COMPONENTEGUAR.
			TrComponente archivo = componenteArchivo();
			if (archivo != null) {
				TrWarda warda = new TrWarda(conexion, archivo.getNOMBRE());
				TrDocumentoExpedienteDAO docDAO = new TrDocumentoExpedienteDAO(conexion);
				String anexo = docDAO.obtenerRefWardaAnx(idDocExp);
				// An existing annex is overwritten in place, so the document keeps its archive
				// references.
				if (anexo != null) {
					warda.modificarDocumentoAnexoBA(anexo, datos);
				} else {
					String ref = docDAO.obtenerRefWarda(idDocExp);
					// The archive header is created once per document and its reference stored;
					// later uploads reuse it.
					if (ref == null) {
						ref = warda.crearDocumentoCabecera(null, null, Calendar.getInstance(), null, "R", "N", null, null,
							null, null, null);
						docDAO.actualizarRefWarda(idDocExp, ref);
					}
					// The new annex reference and the component key are saved on the document so
					// recuperarDocumentoExpediente can find the content.
					docDAO.actualizarRefWardaAnx(idDocExp, warda.crearDocumentoAnexoBA(ref, nombreFichero, datos));
					docDAO.actualizarIdComponenteWarda(idDocExp, archivo.getREFCOMPONENTE());
				}
				// With the content in the archive, B_DOCUMENTO is written as null while the file
				// name and format are still updated below.
				datos = null;
			}
			StringBuffer query = new StringBuffer("UPDATE TR_DOCUMENTOS_EXPEDIENTES SET B_DOCUMENTO = ?, ");
			query.append("T_NOMB_FICHERO = ?, T_FORMATO = ? WHERE X_DOEX = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			// Without an archive component, the bytes themselves go into the column.
			pstmt.setBytes(1, datos);
			pstmt.setString(2, nombreFichero);
			pstmt.setString(3, formato);
			pstmt.setBigDecimal(4, idDocExp.getPkVal());
			if (log.isInfoEnabled())
				log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			pstmt.executeUpdate();
			pstmt.close();
			// Commits only under autoCommit; the archive calls above are not covered by the
			// savepoint.
			if (autoCommit) conn.commit();
		} catch (Exception ex) {
			log.error(ex);
			deshacer(conn, salvado);
			throw ex instanceof TrException ? (TrException) ex : new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
			devolverConexion();
		}
	}

	/**
	 * El fichero guardado en el documento (del archivo si tiene anexo en él), o null si no tiene;
	 * su formato y su nombre se escriben en formato y nombre.
	 */
	public InputStream recuperarDocumentoExpediente(TpoPK idDocExp, TpoString formato, TpoString nombre)
		throws TrException {
		comprobarUsuario();
		// Only existence is required, so archived documents can still be read.
		comprobarDocExp(idDocExp, null);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			pstmt = conn.prepareStatement("SELECT B_DOCUMENTO, T_FORMATO, T_NOMB_FICHERO, "
				+ "REF_WARDA_ANX FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?");
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			rs = pstmt.executeQuery();
			// The row exists because comprobarDocExp has just found it.
			rs.next();
			// The column is read even when an annex exists; the archive content then replaces it.
			byte[] datos = TrUtil.InputStreamToByte(rs.getBinaryStream("B_DOCUMENTO"));
			// Each holder is optional; a null holder is skipped.
			if (formato != null) formato.setStrVal(rs.getString("T_FORMATO"));
			if (nombre != null) nombre.setStrVal(rs.getString("T_NOMB_FICHERO"));
			String anexo = rs.getString("REF_WARDA_ANX");
			rs.close();
			pstmt.close();
			// The archive is queried only if the document has an annex reference and the system
			// has an archive component; otherwise the column bytes are returned.
			TrWarda warda = anexo == null ? null : clienteWarda();
			if (warda != null) datos = warda.consultarDocumentoAnexoBA(anexo);
			// No stored content, in the column or in the archive, gives null rather than an empty
			// stream.
			return datos == null ? null : new ByteArrayInputStream(datos);
		} catch (TrException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
	}

	/** Variables del documento; sin documento, todas las variables. */
	public TrVariableDocExp[] obtenerVariablesDocumentoExp(TpoPK idDocExp, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		final String METHOD_NAME = "obtenerVariablesDocumentoExp(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		comprobarUsuario();
		// Both a null holder and a holder with no value give id null, which lists every variable.
		BigDecimal id = idDocExp == null ? null : idDocExp.getPkVal();
		// The document is checked only when a value is given.
		if (id != null) comprobarDocExp(idDocExp, null);
		ArrayList lst = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			ArrayList listaParametros = new ArrayList();
			String strWhere = GeneradorWhere.generarWhere(where, listaParametros);
			StringBuffer query = new StringBuffer("SELECT V.X_VARI, V.C_NOMBRE FROM TR_VARIABLES V ");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// The same id is bound to both markers. Null makes the first test true for every
			// variable; a value keeps only the variables linked to that document.
			query.append("(? IS NULL OR EXISTS (SELECT 1 FROM TR_VARIABLES_DOCEXP VD ");
			query.append("WHERE VD.VARI_X_VARI = V.X_VARI AND VD.DOEX_X_DOEX = ?))");
			query.append(GeneradorOrderBy.generarOrderBy(orderBy));
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			// The caller's where values come first, and the two id markers take the next two
			// positions.
			int indice = GeneradorWhere.establecerParametrosWhere(pstmt, 1, listaParametros);
			pstmt.setBigDecimal(indice++, id);
			pstmt.setBigDecimal(indice, id);
			if (log.isInfoEnabled())
				log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				TrVariableDocExp var = new TrVariableDocExp();
				var.setREFVARIABLE(new TpoPK(rs.getBigDecimal("X_VARI")));
				var.setNOMBRE(rs.getString("C_NOMBRE"));
				lst.add(var);
			}
			rs.close();
			pstmt.close();
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
		return (TrVariableDocExp[]) lst.toArray(new TrVariableDocExp[lst.size()]);
	}

	public String obtenerValorVariable(TpoPK idVariable, TpoPK idDocExp) throws TrException {
		comprobarUsuario();
		// The document must exist whatever its archive state; a null holder binds NULL and fails
		// that check.
		comprobarDocExp(idDocExp, null);
		try {
			obtenerConexion();
			// The DAO resolves the value with the current date format and with this API instance.
			return new TrVariableDAO(conexion, getTipoAcceso(), formatoFecha).obtenerValorVariable(idVariable, idDocExp,
				this);
		} finally {
			devolverConexion();
		}
	}

	/**
	 * El PDF de los documentos, uno tras otro. multiple: también los hermanos de cada documento;
	 * versionados "S" sólo los versionados, "N" sólo los no versionados, otro valor todos.
	 */
	public byte[] generarDocumentoPDF(TpoPK[] idsDocExp, boolean multiple, boolean pieFirma, String versionados)
		throws TrException {
		comprobarUsuario();
		ArrayList pdfs = new ArrayList();
		try {
			obtenerConexion();
			// One archive client serves every document in the call; it is null when the system has
			// no archive component.
			TrWarda warda = clienteWarda();
			for (int i = 0; idsDocExp != null && i < idsDocExp.length; i++) {
				// Each document is checked before its PDF is built, so an unknown key stops the
				// whole call.
				comprobarDocExp(idsDocExp[i], null);
				// The editor configuration is reloaded for each document, because the system of
				// each document's type can name another file.
				establecerConfiguracionGeneracionPdf(idsDocExp[i]);
				TrGeneradorPdfDAO generador = new TrGeneradorPdfDAO(conexion, getTipoAcceso(), formatoFecha, warda);
				// lectorEditor is set at this point, since establecerConfiguracionGeneracionPdf
				// either assigns it or throws.
				generador.setHashTiposParrafos(lectorEditor.getHashTiposParrafo());
				generador.setArrayImagenesFondo(lectorEditor.getArrayImagenesFondo());
				generador.setCabeceraDoc(lectorEditor.getCabeceraDoc());
				generador.setHashFuentes(lectorEditor.getHashFuentes());
				generador.setMargenesEditor(lectorEditor.getMargenesEditor());
				generador.setArrayFirmas(lectorEditor.getArrayFirmas());
				generador.setUrlReport(strUrlReport);
				byte[] pdf = generador.generarDocumentoPdf(idsDocExp[i], multiple, pieFirma,
					versionados == null ? "" : versionados, false, this);
				// Documents that produce no PDF are left out of the result.
				if (pdf != null) pdfs.add(pdf);
			}
		} finally {
			devolverConexion();
		}
		// Zero PDFs give null and one gives that array unchanged. Two or more are joined in input
		// order by concatenarDocumentosPdf.
		if (pdfs.size() < 2) return pdfs.isEmpty() ? null : (byte[]) pdfs.get(0);
		return new TrGeneradorPdfDAO().concatenarDocumentosPdf(pdfs);
	}

	/** URL del servidor de informes (establecerConfiguracionSistema) para un documento de modo 'R'. */
	public String obtenerURLDocumentoGenerado(TpoPK idDocExp, String multiple) throws TrException {
		comprobarUsuario();
		comprobarDocExp(idDocExp, null);
		try {
			obtenerConexion();
			// The report URL from the configuration is passed to the DAO, which builds the
			// document's URL from it.
			return new TrDocumentoExpedienteDAO(conexion).obtenerURLDocumentoGenerado(idDocExp, multiple, strUrlReport);
		} finally {
			devolverConexion();
		}
	}

	/** Componente de archivo (custodia) del sistema establecido, o null si no tiene. */
	private TrComponente componenteArchivo() throws TrException {
		// Reads the established system each time it is called, so it needs the connection and
		// returns null when no system is established.
		TrSistema sistema = obtenerSistemaEstablecido();
		return sistema == null ? null : sistema.getCOMPONENTEGUAR();
	}

	private TrWarda clienteWarda() throws TrException {
		TrComponente archivo = componenteArchivo();
		// A new client per call, bound to the current connection and the component's name.
		return archivo == null ? null : new TrWarda(conexion, archivo.getNOMBRE());
	}

	/** Vuelve al punto de salvado tras un fallo. */
	private void deshacer(Connection conn, java.sql.Savepoint salvado) throws TrException {
		try {
			// Rolls back only the work done after the savepoint; earlier work of the transaction
			// is kept. A rollback failure becomes the exception that propagates instead of the
			// original one.
			if (salvado != null) conn.rollback(salvado);
		} catch (SQLException e) {
			throw new TrException(e.getMessage());
		}
	}

	// ---------------------------------------------------------------- tramitación

	/**
	 * Da de alta el expediente, asociado (TR_CAMBIOS_EVOLEXPS activo) a la versión del procedimiento
	 * para el tipo de expediente; sin tipo, a la primera versión del procedimiento. Queda sin fase:
	 * entra en la primera tomando su transición inicial (tramitarExpediente sin fase).
	 */
	public TpoPK crearExpediente(TpoPK idTipoExp, TpoPK idDefProc, TpoDate fechaAlta, String numExp, String titulo,
		String observaciones, TpoPK idOrganismo, TpoPK idOrgEnvia) throws TrException {
		comprobarUsuario();
		// The procedure is checked before the versions are read and before any savepoint.
		comprobarDefProcedimiento(idDefProc, true);
		Connection conn = null;
		java.sql.Savepoint salvado = null;
		try {
			conn = obtenerConexion();
			// A null expediente type asks for every version of the procedure; the first one
			// returned is used.
			TrVersionDefProcedimiento[] versiones = new TrVersionDefProcedimientoDAO(conexion)
				.obtenerVersionDefProcedimiento(idDefProc, idTipoExp, null, null);
			// Raised before the savepoint, so salvado is null and deshacer undoes nothing.
			if (versiones.length == 0) throw gestionError(-20126L);
			salvado = conn.setSavepoint();
			BigDecimal idExp = conexion.obtenerValorSecuencia("TR_S_EXPE");
			// valor turns a missing organism into SQL NULL, so both organisms are optional.
			actualizar(conn, "INSERT INTO TR_EXPEDIENTES (X_EXPE, T_NUM_EXP, T_TITULO_EXP, T_OBSERVACIONES, "
				+ "UORG_X_UORG, UORG_X_UORG_ENVIA, L_INFORMADO) VALUES (?, ?, ?, ?, ?, ?, 'N')", new Object[] {idExp,
				numExp, titulo, observaciones, valor(idOrganismo), valor(idOrgEnvia)});
			// The new link to the procedure is marked active ('S'). It records the creating user,
			// and its date defaults to now through fecha.
			actualizar(conn, "INSERT INTO TR_CAMBIOS_EVOLEXPS (X_CAEV, EXPE_X_EXPE, F_ASOCIACION, L_ACTIVO, "
				+ "USUA_C_USUARIO, VEFL_X_TIEV, VEFL_X_TIEX) VALUES (?, ?, ?, 'S', ?, ?, ?)", new Object[] {
				conexion.obtenerValorSecuencia("TR_S_CAEV"), idExp, fecha(fechaAlta), strUsuario, idDefProc.getPkVal(),
				versiones[0].getTIPOEXP().getREFTIPOEXP().getPkVal()});
			// With autoCommit off, both inserts wait in the caller's transaction.
			if (autoCommit) conn.commit();
			return new TpoPK(idExp);
		} catch (Exception ex) {
			log.error(ex);
			deshacer(conn, salvado);
			throw ex instanceof TrException ? (TrException) ex : new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
	}

	/** Las estancias abiertas (sin fecha de salida) del expediente en las fases. */
	public TrFaseActualExpediente[] obtenerFaseActualExpediente(TpoPK idExp, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		final String METHOD_NAME = "obtenerFaseActualExpediente(TpoPK, ClausulaWhere, ClausulaOrderBy)";
		comprobarUsuario();
		// The expediente must exist; archived expedientes can be listed.
		comprobarExpediente(idExp, null);
		ArrayList lst = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			Connection conn = obtenerConexion();
			ArrayList listaParametros = new ArrayList();
			String strWhere = GeneradorWhere.generarWhere(where, listaParametros);
			StringBuffer query = new StringBuffer("SELECT FASE_X_FASE, TRAN_X_TRAN, EXEF_X_EXEF, F_ENTRADA, F_LIMITE, ");
			query.append("L_ABIERTA_EVENTO, USUA_C_USUARIO, T_OBSERVACIONES, ");
			query.append("U.T_NOMBRE || ' ' || U.T_APELLIDO1 || ' ' || U.T_APELLIDO2 AS NOMBREUSU ");
			// The outer join keeps stays whose user has no GN_USUARIOS row.
			query.append("FROM TR_EXPEDIENTES_EN_FASE LEFT OUTER JOIN GN_USUARIOS U ON USUA_C_USUARIO = U.C_USUARIO");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Only stays without an exit date are returned; closed stays are left out.
			query.append("TR_EXPEDIENTES_EN_FASE.EXPE_X_EXPE = ? AND TR_EXPEDIENTES_EN_FASE.F_SALIDA IS NULL");
			query.append(GeneradorOrderBy.generarOrderBy(orderBy));
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			int indice = GeneradorWhere.establecerParametrosWhere(pstmt, 1, listaParametros);
			// The expediente key is the last parameter, after the caller's where values.
			pstmt.setBigDecimal(indice, idExp.getPkVal());
			if (log.isInfoEnabled())
				log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				TrFaseActualExpediente fa = new TrFaseActualExpediente();
				TrFase fase = new TrFase();
				// At first only the phase key is known; the full phase is loaded in a second pass.
				fase.setREFFASE(new TpoPK(rs.getBigDecimal("FASE_X_FASE")));
				fa.setFASE(fase);
				fa.setREFTRANSICION(new TpoPK(rs.getBigDecimal("TRAN_X_TRAN")));
				// The parent stay is set only when the stay has one.
				BigDecimal padre = rs.getBigDecimal("EXEF_X_EXEF");
				if (padre != null) fa.setREFFASEPADRE(new TpoPK(padre));
				fa.setFECHAENTRADA(rs.getTimestamp("F_ENTRADA"));
				fa.setFECHALIMITE(rs.getTimestamp("F_LIMITE"));
				fa.setABIERTAEVENTO(rs.getString("L_ABIERTA_EVENTO"));
				fa.setUSUARIO(rs.getString("USUA_C_USUARIO"));
				fa.setNOMBREUSU(rs.getString("NOMBREUSU"));
				fa.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
				lst.add(fa);
			}
			rs.close();
			pstmt.close();
			// The second pass runs after the result set is closed, with one DAO query per stay.
			// When no phase is found, the key-only phase stays in place.
			TrFaseDAO faseDAO = new TrFaseDAO(conexion);
			for (int i = 0; i < lst.size(); i++) {
				TrFaseActualExpediente fa = (TrFaseActualExpediente) lst.get(i);
				TrFase[] fases = faseDAO.obtenerFase(fa.getFASE().getREFFASE(), null, null);
				if (fases.length > 0) fa.setFASE(fases[0]);
			}
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
			devolverConexion();
		}
		return (TrFaseActualExpediente[]) lst.toArray(new TrFaseActualExpediente[lst.size()]);
	}

	/**
	 * Las transiciones del procedimiento que el usuario puede tomar en el expediente desde la fase
	 * idFase, abierta en él (sin fase: las iniciales, si aún no ha entrado en ninguna). idTrans: sólo
	 * esa; valida: sólo las de ese L_VALIDA; evaluar: sólo las que cumplen sus condiciones obligatorias.
	 */
	public TrTransicion[] obtenerTransicionesPermitidas(TpoPK idFase, TpoPK idDefProc, TpoPK idExp, TpoPK idTrans,
		String valida, boolean evaluar, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		// Ordinary transitions only (eventos false); conditions are evaluated without collecting
		// messages.
		return transicionesUI(transicionesPosibles(idFase, idDefProc, idExp, idTrans, valida, evaluar, false, where,
			orderBy));
	}

	/** Como obtenerTransicionesPermitidas, para los eventos (V_TIPO 'E'), que se toman desde cualquier fase. */
	public TrTransicion[] obtenerEventosPosibles(TpoPK idDefProc, TpoPK idExp, TpoPK idTrans, String valida,
		boolean evaluar, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		// Events do not depend on a phase, so idFase is passed as null.
		return transicionesUI(transicionesPosibles(null, idDefProc, idExp, idTrans, valida, evaluar, true, where,
			orderBy));
	}

	/**
	 * Toma la transición idTrans desde la fase idFase (sin fase: una inicial o un evento): evalúa sus
	 * condiciones (salvo forzar), cierra la estancia en la fase que deja (los eventos no la cierran),
	 * abre la de la fase de llegada (o las de las hijas de una división) con sus tareas obligatorias,
	 * cuenta las caducidades y ejecuta sus acciones y avisos. Devuelve sus mensajes. tipoReserva no
	 * se guarda: no hay columna para ella.
	 */
	public TrMensajeCondicionAccion[] tramitarExpediente(TpoPK idExp, TpoPK idFase, TpoPK idTrans, TpoPK idDefProc,
		TpoDate fecha, TpoDate fechaLimite, String tipoReserva, String observaciones, boolean forzar) throws TrException {
		comprobarUsuario();
		// The expediente must exist and must not be archived before any transition is looked up.
		comprobarExpediente(idExp, "N");
		// A transition key is required; without a value the call stops with -20126.
		if (idTrans == null || idTrans.getPkVal() == null) throw gestionError(-20126L);
		// Looks first for a valid ("S") transition from the phase, without evaluating conditions,
		// because they are evaluated below with messages.
		ArrayList posibles = transicionesPosibles(idFase, idDefProc, idExp, idTrans, "S", false, false, null, null);
		// If no phase transition matches, the same key is tried as an event.
		if (posibles.isEmpty())
			posibles = transicionesPosibles(null, idDefProc, idExp, idTrans, "S", false, true, null, null);
		if (posibles.isEmpty()) throw gestionError(-20130L);
		// With idTrans given, the candidates are that one transition; the first match is used.
		TrTransicionDefProcedimiento tdp = (TrTransicionDefProcedimiento) posibles.get(0);
		boolean evento = "E".equals(tdp.getTRANSICION().getTIPO());
		// One moment serves for the exit, the entries, the limits, the tasks and the conditions; a
		// missing date means now.
		Timestamp cuando = fecha(fecha);
		ArrayList mensajes = new ArrayList();
		Connection conn = null;
		java.sql.Savepoint salvado = null;
		try {
			conn = obtenerConexion();
			BigDecimal estancia = null;
			// Events never close a stay, and without a phase there is none to close. In both cases
			// estancia stays null and the new stay has no parent.
			if (!evento && idFase != null && idFase.getPkVal() != null) {
				ArrayList abiertas = consultar(conn, "SELECT X_EXEF FROM TR_EXPEDIENTES_EN_FASE WHERE EXPE_X_EXPE = ? "
					+ "AND FASE_X_FASE = ? AND F_SALIDA IS NULL", new Object[] {idExp.getPkVal(), idFase.getPkVal()});
				// Takes the first open stay of the expediente in that phase.
				estancia = (BigDecimal) ((Object[]) abiertas.get(0))[0];
			}
			// Conditions are evaluated before the savepoint; forzar skips them altogether.
			if (!forzar && !condicionesAcciones(tdp, "C", idExp, estancia, cuando, mensajes)) {
				// The error text is followed by every collected message, met or not. Example:
				// messages "A" and "B" give the -20130 text, a space, "A", a space and "B".
				StringBuffer texto = new StringBuffer(gestionError(-20130L).getMessage());
				for (int i = 0; i < mensajes.size(); i++)
					texto.append(' ').append(((TrMensajeCondicionAccion) mensajes.get(i)).getMENSAJE());
				throw new TrException(-20130L, texto.toString());
			}
			// The savepoint comes after the condition check, so from here on a failure undoes the
			// closing and opening of stays.
			salvado = conn.setSavepoint();
			// The stay being left gets the same moment as its exit date.
			if (estancia != null)
				actualizar(conn, "UPDATE TR_EXPEDIENTES_EN_FASE SET F_SALIDA = ? WHERE X_EXEF = ?", new Object[] {cuando,
					estancia});
			TrTransicionDefProcedimiento[] llegadas = {tdp};
			// A transition without an end phase is a division, and its child transitions become
			// the arrivals.
			if (tdp.getTRANSICION().getFASEFIN() == null) {
				ClausulaWhere hijas = new ClausulaWhere();
				// Children are found by their parent transition field; the key is compared as
				// text.
				hijas.addExpresion(ralreria.bd.trapi.tpo.TrTransicion.CAMPO_REFTRANXTRAN, OperadorWhere.OP_IGUAL,
					idTrans.toString());
				llegadas = new TrTransicionDefProcedimientoDAO(conexion).obtenerTransicionDefProcedimiento(null, idDefProc,
					hijas, null);
			}
			// The procedure's allowed blocks are read once and filtered for each arrival phase
			// below.
			TrBloquePermitidoDefProc[] tareas = new TrBloquePermitidoDefProcDAO(conexion).obtenerBloquePermitidoDefProc(
				null, idDefProc, null, null);
			// Keeps the last stay opened, which actions and warnings receive. Example: a division
			// opening stays 101 then 102 passes 102.
			BigDecimal nueva = null;
			for (int i = 0; i < llegadas.length; i++) {
				TrFase faseFin = llegadas[i].getTRANSICION().getFASEFIN();
				// Arrivals without an end phase open nothing.
				if (faseFin == null) continue;
				nueva = conexion.obtenerValorSecuencia("TR_S_EXEF");
				// An explicit limit applies to every arrival; otherwise each arrival's own plazo
				// is used, and no plazo gives a null limit.
				Timestamp limite = fechaLimite != null && fechaLimite.getDateVal() != null ? fechaLimite.getDateVal()
					: sumarPlazo(cuando, llegadas[i].getUNIDAD(), llegadas[i].getNUMUNIDADES());
				// The parent stay is the one being left. L_ABIERTA_EVENTO is "S" only for stays
				// opened by an event.
				actualizar(conn, "INSERT INTO TR_EXPEDIENTES_EN_FASE (X_EXEF, EXEF_X_EXEF, EXPE_X_EXPE, FASE_X_FASE, "
					+ "TIEV_X_TIEV, TRAN_X_TRAN, F_ENTRADA, F_LIMITE, L_ABIERTA_EVENTO, L_INFORMADO, L_INFORMADO_FIN, "
					+ "T_OBSERVACIONES, USUA_C_USUARIO) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 'N', 'N', ?, ?)", new Object[] {
					nueva, estancia, idExp.getPkVal(), faseFin.getREFFASE().getPkVal(), idDefProc.getPkVal(),
					llegadas[i].getTRANSICION().getREFTRANSICION().getPkVal(), cuando, limite, evento ? "S" : "N",
					observaciones, strUsuario});
				for (int j = 0; j < tareas.length; j++) {
					TrBloquePermitido tarea = tareas[j].getBLOQUEPER();
					// Only blocks of the arrival phase that are valid and obligatory become tasks,
					// each tied to the new stay, with a limit from the block's own plazo.
					if (faseFin.getREFFASE().equals(tarea.getFASE().getREFFASE()) && "S".equals(tarea.getVALIDO())
						&& "S".equals(tarea.getOBLIGATORIO()))
						new TrTareaExpedienteDAO(conexion).insertarTareaExpediente(idExp, tarea.getREFBLOQUEPER(),
							new TpoPK(nueva), strUsuario, cuando, sumarPlazo(cuando, tareas[j].getUNIDAD(),
							tareas[j].getNUMUNIDADES()), null);
				}
			}
			// Runs after the new stays exist; the base class does nothing here.
			tramitarCaducidades(idDefProc, idTrans, idExp, cuando);
			// Actions and then warnings get the last new stay. Their result is ignored, so a
			// failed action does not stop the transition.
			condicionesAcciones(tdp, "A", idExp, nueva, cuando, mensajes);
			condicionesAcciones(tdp, "W", idExp, nueva, cuando, mensajes);
			if (autoCommit) conn.commit();
		} catch (Exception ex) {
			log.error(ex);
			deshacer(conn, salvado);
			throw ex instanceof TrException ? (TrException) ex : new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
		// Messages come in the order conditions, actions, warnings.
		return (TrMensajeCondicionAccion[]) mensajes.toArray(new TrMensajeCondicionAccion[mensajes.size()]);
	}

	/** Borra el expediente y lo que cuelga de él: interesados, relaciones, tareas, documentos, fases... */
	public void eliminarExpediente(TpoPK idExp) throws TrException {
		comprobarUsuario();
		// The expediente must exist and must not be archived.
		comprobarExpediente(idExp, "N");
		Connection conn = null;
		java.sql.Savepoint salvado = null;
		try {
			conn = obtenerConexion();
			// The savepoint is set before any delete, so a failure at any step undoes all the
			// deletes.
			salvado = conn.setSavepoint();
			TrInteresadoExpedienteDAO inteExpDAO = new TrInteresadoExpedienteDAO(conexion);
			// Interested parties are read through the DAO, and their notifications and document
			// links are removed before the link itself.
			TrInteresadoExpediente[] interesados = inteExpDAO.obtenerInteresadoExpediente(idExp, null, null, null, null);
			for (int i = 0; i < interesados.length; i++) {
				TpoPK idInte = interesados[i].getINTERESADO().getREFINTERESADO();
				new TrNotificacionInteresadoDAO(conexion).eliminarNotificacionInteresado(idExp, idInte, null);
				new TrInteresadoDocumentoDAO(conexion).eliminarInteresadoDocumento(idExp, idInte, null, true);
				inteExpDAO.eliminarInteresadoExpediente(idExp, idInte, interesados[i].getRAZONINT().getREFRAZONINT());
			}
			new TrRelacionExpedienteDAO(conexion).eliminarRelacionesExpediente(idExp);
			new TrUsuarioAsignadoDAO(conexion).eliminarUsuarioAsignado(idExp, null);
			Object[] id = {idExp.getPkVal()};
			// Tasks are removed one at a time through the DAO, by their keys.
			ArrayList filas = consultar(conn, "SELECT X_TAEX FROM TR_TAREAS_EXPEDIENTE WHERE EXPE_X_EXPE = ?", id);
			for (int i = 0; i < filas.size(); i++)
				new TrTareaExpedienteDAO(conexion).eliminarTareaExpediente(
					new TpoPK((BigDecimal) ((Object[]) filas.get(i))[0]));
			// Rows that hang off the expediente's documents are found through a subquery on
			// TR_DOCUMENTOS_EXPEDIENTES and deleted with the same single parameter.
			String docs = " IN (SELECT X_DOEX FROM TR_DOCUMENTOS_EXPEDIENTES WHERE EXPE_X_EXPE = ?)";
			String[] borrar = {"TR_PARRAFOS_DOCEXPS WHERE DOEX_X_DOEX" + docs, "TR_VARIABLES_DOCEXP WHERE DOEX_X_DOEX" + docs,
				"TR_FIRMAS_DOCEXP WHERE DOEX_X_DOEX" + docs, "TR_PARAMETROS_DOCUMENTOS WHERE DOEX_X_DOEX" + docs};
			for (int i = 0; i < borrar.length; i++)
				actualizar(conn, "DELETE FROM " + borrar[i], id);
			// Document tasks are deleted per document after the paragraphs, variables, signatures
			// and parameters.
			filas = consultar(conn, "SELECT X_DOEX FROM TR_DOCUMENTOS_EXPEDIENTES WHERE EXPE_X_EXPE = ?", id);
			for (int i = 0; i < filas.size(); i++)
				new TrTareaDocumentoExpDAO(conexion).eliminarTareaDocumentoExp(
					new TpoPK((BigDecimal) ((Object[]) filas.get(i))[0]));
			// Expiry child rows go first, then the expiry rows, stays, remaining links and, last,
			// the expediente, so no row is left pointing at a deleted parent.
			String cads = " IN (SELECT X_CAEX FROM TR_CADUCIDADES_EXPS WHERE EXPE_X_EXPE = ?)";
			borrar = new String[] {"TR_MODIFICACIONES_CADUCIDADES WHERE CAEX_X_CAEX" + cads,
				"TR_AVISOS_CADUCIDADES WHERE CAEX_X_CAEX" + cads, "TR_CADUCIDADES_EXPS WHERE EXPE_X_EXPE = ?",
				"TR_SIM WHERE EXPE_X_EXPE = ?", "TR_EXPEDIENTES_EN_FASE WHERE EXPE_X_EXPE = ?",
				// los interesados sin razon de interes, que la consulta anterior no devuelve
				"TR_INTERESADOS_EXPEDIENTE WHERE EXPE_X_EXPE = ?",
				"TR_CAMBIOS_EVOLEXPS WHERE EXPE_X_EXPE = ?", "TR_EXPEDIENTES WHERE X_EXPE = ?"};
			// Every statement in the list takes only the expediente key as its parameter.
			for (int i = 0; i < borrar.length; i++)
				actualizar(conn, "DELETE FROM " + borrar[i], id);
			// With autoCommit off, the deletes wait for the caller's transaction.
			if (autoCommit) conn.commit();
		} catch (Exception ex) {
			log.error(ex);
			deshacer(conn, salvado);
			throw ex instanceof TrException ? (TrException) ex : new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
	}

	/**
	 * Añade al expediente el interesado (que ha de existir) por la razón de interés, con los datos de
	 * contacto nuevos datosContacto o, sin ellos, con los del interesado.
	 */
	public void insertarInteresadoExpediente(TpoPK idExp, TpoPK idRazonInt, TrInteresado interesado,
		TrDatosContacto datosContacto, String observaciones) throws TrException {
		comprobarUsuario();
		comprobarExpediente(idExp, "N");
		// interesado must be non-null; its key must exist before anything is written.
		comprobarInteresado(interesado.getREFINTERESADO());
		Connection conn = null;
		java.sql.Savepoint salvado = null;
		try {
			conn = obtenerConexion();
			TrInteresadoExpedienteDAO dao = new TrInteresadoExpedienteDAO(conexion);
			// The same expediente, interested party and reason cannot be added twice; the check
			// runs before the savepoint.
			if (dao.existeInteresadoExpediente(idExp, interesado.getREFINTERESADO(), idRazonInt, false))
				throw gestionError(-20126L);
			salvado = conn.setSavepoint();
			TrInteresadoExpediente inteExp = new TrInteresadoExpediente();
			inteExp.setREFEXPEDIENTE(idExp);
			inteExp.setINTERESADO(interesado);
			TrRazonInteres razon = new TrRazonInteres();
			// A missing reason is stored as an empty key.
			razon.setREFRAZONINT(idRazonInt == null ? new TpoPK() : idRazonInt);
			inteExp.setRAZONINT(razon);
			// Contact choice: new contact data is inserted and its key used; otherwise the party's
			// own contact key; otherwise an empty key.
			inteExp.setREFDATOCONT(datosContacto != null ? new TrDatosContactoDAO(conexion).insertarDatosContacto(
				datosContacto) : interesado.getREFDATOCONT() != null ? interesado.getREFDATOCONT() : new TpoPK());
			inteExp.setOBSERVACIONES(observaciones);
			// The insert runs inside the savepoint, together with any new contact row.
			dao.insertarInteresadoExpediente(inteExp);
			if (autoCommit) conn.commit();
		} catch (Exception ex) {
			log.error(ex);
			deshacer(conn, salvado);
			throw ex instanceof TrException ? (TrException) ex : new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
	}

	/**
	 * Relaciona el expediente con otro: externo (de otro componente, con su número y su título) si
	 * la relación trae componente; si no, interno, y el otro expediente ha de existir.
	 */
	public TpoPK insertarRelacionExpediente(TpoPK idExp, TrRelacionExpediente rel) throws TrException {
		comprobarUsuario();
		comprobarExpediente(idExp, "N");
		// A relation with a component is external; without one it is internal.
		boolean ext = rel.getCOMPONENTE() != null;
		// Fills in an empty key on the caller's object when none is given.
		if (rel.getREFEXPEDIENTE() == null) rel.setREFEXPEDIENTE(new TpoPK());
		// For an internal relation the other expediente is checked with comprobarExpediente,
		// whatever its archive state.
		if (!ext) comprobarExpediente(rel.getREFEXPEDIENTE(), null);
		Connection conn = null;
		java.sql.Savepoint salvado = null;
		try {
			conn = obtenerConexion();
			salvado = conn.setSavepoint();
			// The DAO receives the external flag and returns the key of the new relation.
			TpoPK idRel = new TrRelacionExpedienteDAO(conexion).insertarRelacionExpediente(idExp, rel, ext);
			if (autoCommit) conn.commit();
			return idRel;
		} catch (Exception ex) {
			log.error(ex);
			deshacer(conn, salvado);
			throw ex instanceof TrException ? (TrException) ex : new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
	}

	/**
	 * Las transiciones del procedimiento (eventos: las de V_TIPO 'E'; si no, las demás salvo las
	 * hijas de una división) que se pueden tomar en el expediente: de uno de los perfiles del usuario
	 * (TR_TRANSEVOL_X_PERFILES), sin pasar de su número máximo de veces (N_NUM_MAX) y, si no son
	 * eventos, desde idFase abierta en el expediente o, sin fase, iniciales en un expediente sin fases.
	 */
	private ArrayList transicionesPosibles(TpoPK idFase, TpoPK idDefProc, TpoPK idExp, TpoPK idTrans, String valida,
		boolean evaluar, boolean eventos, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		comprobarUsuario();
		// The expediente must exist; its archive state is not checked here.
		comprobarExpediente(idExp, null);
		ArrayList lst = new ArrayList();
		try {
			Connection conn = obtenerConexion();
			comprobarDefProcedimiento(idDefProc, false);
			// Reads every stay of the expediente, open and closed, because both feed the counts
			// below.
			ArrayList filas = consultar(conn, "SELECT FASE_X_FASE, TRAN_X_TRAN, X_EXEF, F_SALIDA FROM "
				+ "TR_EXPEDIENTES_EN_FASE WHERE EXPE_X_EXPE = ?", new Object[] {idExp.getPkVal()});
			HashMap abiertas = new HashMap(), veces = new HashMap();
			for (int i = 0; i < filas.size(); i++) {
				Object[] fila = (Object[]) filas.get(i);
				// Open stays map their phase to the stay key; that key is passed to conditions as
				// the current stay.
				if (fila[3] == null) abiertas.put(new TpoPK((BigDecimal) fila[0]), fila[2]);
				TpoPK tran = new TpoPK((BigDecimal) fila[1]);
				// Counts how many stays each transition opened, closed ones included. Example: a
				// transition taken twice has count 2 and is excluded once N_NUM_MAX is 2.
				veces.put(tran, new Integer(veces.containsKey(tran) ? ((Integer) veces.get(tran)).intValue() + 1 : 1));
			}
			HashSet perfiles = new HashSet(), permitidas = new HashSet();
			// Transitions are allowed only through a profile the session user holds.
			TrPerfilUsuario[] pu = new TrPerfilUsuarioDAO(conexion).obtenerPerfilUsuario(strUsuario, null, null);
			for (int i = 0; i < pu.length; i++) perfiles.add(pu[i].getREFPERFILUSU());
			TrTransicionPerfil[] tp = new TrTransicionPerfilDAO(conexion).obtenerTransicionPerfil(idDefProc, null, null,
				null, null);
			for (int i = 0; i < tp.length; i++)
				if (perfiles.contains(tp[i].getREFPERFILUSU()))
					permitidas.add(tp[i].getTRANDEFPROC().getTRANSICION().getREFTRANSICION());
			boolean conFase = idFase != null && idFase.getPkVal() != null;
			TrTransicionDefProcedimiento[] trans = new TrTransicionDefProcedimientoDAO(conexion)
				.obtenerTransicionDefProcedimiento(idTrans, idDefProc, where, orderBy);
			for (int i = 0; i < trans.length; i++) {
				ralreria.bd.trapi.tpo.TrTransicion t = trans[i].getTRANSICION();
				// A transition without a start phase gets a null key; these are the initial
				// transitions.
				TpoPK ini = t.getFASEINI() == null ? null : t.getFASEINI().getREFFASE();
				Integer max = trans[i].getNUMMAX(), n = (Integer) veces.get(t.getREFTRANSICION());
				// In order: type must match eventos; valida must match when given; children of a
				// division are left out; the transition must be allowed; the count must be below
				// the maximum.
				if ("E".equals(t.getTIPO()) != eventos || (valida != null && !valida.equals(t.getVALIDA()))
					|| valor(t.getREFTRANSPADRE()) != null || !permitidas.contains(t.getREFTRANSICION())
					|| (max != null && n != null && n.intValue() >= max.intValue())
					|| (!eventos && (conFase ? !idFase.equals(ini) || !abiertas.containsKey(ini) : ini != null
						|| !filas.isEmpty()))
					|| (evaluar && !condicionesAcciones(trans[i], "C", idExp, (BigDecimal) abiertas.get(ini),
						new Timestamp(System.currentTimeMillis()), null)))
					continue;
				// Candidates are kept in the DAO's order.
				lst.add(trans[i]);
			}
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
		// An empty list means nothing can be taken; tramitarExpediente then tries events or raises
		// -20130.
		return lst;
	}

	private TrTransicion[] transicionesUI(ArrayList trans) {
		TrTransicion[] res = new TrTransicion[trans.size()];
		// Each element must be a TrTransicionDefProcedimiento, as transicionesPosibles produces.
		for (int i = 0; i < res.length; i++) res[i] = transicionUI((TrTransicionDefProcedimiento) trans.get(i));
		return res;
	}

	/**
	 * Evalúa (tipo "C"), ejecuta ("A") o comprueba ("W") las condiciones, acciones o avisos válidos de
	 * la transición y añade a mensajes, si no es null, el mensaje de su resultado. false si no se
	 * cumple alguna condición obligatoria (L_OBLIGATORIA 'S').
	 */
	private boolean condicionesAcciones(TrTransicionDefProcedimiento tdp, String tipo, TpoPK idExp,
		BigDecimal idExpFase, Timestamp fecha, ArrayList mensajes) throws TrException {
		// All condition and action links of the transition in its procedure are read, and the type
		// is filtered below.
		TrCondAccionTransicion[] cats = new TrCondAccionTransicionDAO(conexion).obtenerCondAccionTransicion(null,
			tdp.getTRANSICION().getREFTRANSICION(), tdp.getREFDEFPROC(), null, null);
		boolean cumple = true;
		for (int i = 0; i < cats.length; i++) {
			TrCondicionAccion ca = cats[i].getCONDACC();
			// Entries with VALIDA "N" are skipped; a null VALIDA counts as valid.
			if (!tipo.equals(ca.getTIPO()) || "N".equals(cats[i].getVALIDA())) continue;
			// Every matching entry runs, even after a failure, so all actions and warnings are
			// carried out.
			boolean ok = ejecutarCondicionAccion(ca, tdp, idExp, idExpFase, fecha);
			String texto = ok ? cats[i].getMENSAJEOK() : cats[i].getMENSAJENOOK();
			// A null list, as passed by transicionesPosibles, collects nothing; an entry with no
			// text for its outcome adds no message.
			if (mensajes != null && texto != null) {
				TrMensajeCondicionAccion men = new TrMensajeCondicionAccion();
				men.setNOMBRE(ca.getNOMBRE());
				men.setDESCRIPCION(ca.getDESCRIPCION());
				men.setMENSAJE(texto);
				men.setTIPO(tipo);
				mensajes.add(men);
			}
			// Only a failed entry marked obligatory makes the result false; other failures just
			// add their message.
			if (!ok && "S".equals(cats[i].getOBLIGATORIA())) cumple = false;
		}
		return cumple;
	}

	/**
	 * Resultado de una condición, acción o aviso. Compleja (V_COMPLEJA 'S'): su expresión SQL, por
	 * evaluarExpresionCompleja. Si no, su función con los parámetros que marcan sus L_PARAM_*
	 * (expediente, transición, procedimiento, fase, estancia, fecha, usuario, en ese orden): el método
	 * T_NOMB_FUNCION de la clase T_PAQUETE (V_IMPLEMENTACION 'J') o la función (en las acciones, el
	 * procedimiento) T_PAQUETE.T_NOMB_FUNCION de la base de datos. Se cumple si devuelve "S", "1",
	 * "true" o nada (sin función, procedimiento, método void).
	 */
	private boolean ejecutarCondicionAccion(TrCondicionAccion ca, TrTransicionDefProcedimiento tdp, TpoPK idExp,
		BigDecimal idExpFase, Timestamp fecha) throws TrException {
		// A complex entry is decided by its SQL expression alone; the parameter flags are not
		// used.
		if ("S".equals(ca.getCOMPLEJA())) return evaluarExpresionCompleja(ca.getEXPRESION()) == 1;
		// An entry with no function name counts as met.
		if (ca.getNOMBFUNCION() == null) return true;
		ralreria.bd.trapi.tpo.TrTransicion t = tdp.getTRANSICION();
		// Fixed order of the possible arguments, each with its L_PARAM flag. The position decides
		// the Java and SQL type below.
		Object[][] valores = {{ca.getPARAMREFEXP(), valor(idExp)}, {ca.getPARAMREFTRAN(), valor(t.getREFTRANSICION())},
			{ca.getPARAMREFDEFPROC(), valor(tdp.getREFDEFPROC())},
			{ca.getPARAMREFFASE(), t.getFASEINI() == null ? null : valor(t.getFASEINI().getREFFASE())},
			{ca.getPARAMREFEXPXFAS(), idExpFase}, {ca.getPARAMFECHA(), fecha}, {ca.getPARAMUSUARIO(), strUsuario}};
		ArrayList params = new ArrayList();
		StringBuffer args = new StringBuffer();
		for (int i = 0; i < valores.length; i++) {
			// Only flags set to "S" add an argument, so the argument list can be empty.
			if (!"S".equals(valores[i][0])) continue;
			Object v = valores[i][1];
			ParametroMetodo p = new ParametroMetodo();
			// Positions 0 to 4 are keys (BigDecimal), 5 the date and 6 the user. Example:
			// expediente and date flagged give two arguments, BigDecimal then Timestamp, and args
			// "?,?".
			p.setTipoParametro(i < 5 ? "java.math.BigDecimal" : i == 5 ? "java.sql.Timestamp" : "java.lang.String");
			p.setValor(v);
			params.add(p);
			args.append(args.length() == 0 ? "?" : ",?");
		}
		String r = null;
		// Java entries call the named method by reflection, with the typed arguments and this API
		// instance.
		if ("J".equals(ca.getIMPLEMENTACION())) r = new TrReflexionDAO(conexion).ejecutarClaseJava(ca.getPAQUETE(),
			ca.getNOMBFUNCION(), (ParametroMetodo[]) params.toArray(new ParametroMetodo[params.size()]), this, ca.getNOMBRE());
		else {
			// La función (el procedimiento, en las acciones) de la base de datos, con los valores enlazados.
			boolean funcion = !"A".equals(ca.getTIPO());
			// The call uses the raw connection directly, without obtenerConexion.
			Connection conn = conexion.getConexion();
			java.sql.Savepoint salvado = null;
			CallableStatement cstmt = null;
			try {
				// Its own savepoint means a failed call undoes only its own changes.
				salvado = conn.setSavepoint();
				// Example: package "P", name "F" and two arguments give "{? = call P.F(?,?)}" for
				// a function and "{call P.F(?,?)}" for an action.
				cstmt = conn.prepareCall((funcion ? "{? = call " : "{call ")
					+ (ca.getPAQUETE() == null ? "" : ca.getPAQUETE() + ".") + ca.getNOMBFUNCION() + "(" + args + ")}");
				int n = 0;
				// The result marker comes first, so the arguments start at position 2 for
				// functions and at 1 for procedures.
				if (funcion) cstmt.registerOutParameter(++n, Types.VARCHAR);
				for (int i = 0; i < valores.length; i++) if ("S".equals(valores[i][0]))
					cstmt.setObject(++n, valores[i][1], i < 5 ? Types.NUMERIC : i == 5 ? Types.TIMESTAMP : Types.VARCHAR);
				cstmt.execute();
				if (funcion) r = cstmt.getString(1);
				cstmt.close();
			} catch (SQLException ex) {
				// Rolls back to this call's savepoint and then wraps the error, so the whole
				// tramitation fails.
				deshacer(conn, salvado);
				throw new TrException(ex.getMessage());
			} finally {
				RecursosBDUtil.cerrarRecursos(cstmt, null);
			}
		}
		// Met on null, "S" or "true" in any case, or "1"; anything else, such as "N" or "0", is
		// not met.
		return r == null || "S".equalsIgnoreCase(r) || "1".equals(r) || "true".equalsIgnoreCase(r);
	}

	/** Filas (cada una un Object[] de sus columnas) de la consulta con esos parámetros. */
	private ArrayList consultar(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement(sql);
			// Parameters are bound by position with setObject, including nulls.
			for (int i = 0; i < params.length; i++) pstmt.setObject(i + 1, params[i]);
			rs = pstmt.executeQuery();
			ArrayList filas = new ArrayList();
			while (rs.next()) {
				// Each row becomes an array of its columns in select order.
				Object[] fila = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < fila.length; i++) fila[i] = rs.getObject(i + 1);
				filas.add(fila);
			}
			return filas;
		} finally {
			// The statement and the result set are closed here, but the connection is left to the
			// caller.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

	/** Ejecuta la sentencia con esos parámetros (null como NULL). */
	private void actualizar(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				if (params[i] == null) pstmt.setNull(i + 1, Types.NULL);
				else pstmt.setObject(i + 1, params[i]);
			// Only the SQL text is logged, not the values.
			if (log.isInfoEnabled()) log.info(sql, "actualizar(Connection, String, Object[])");
			// The update count is not returned or checked.
			pstmt.executeUpdate();
		} finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	private static BigDecimal valor(TpoPK pk) {
		// Missing keys become null, which the binders write as SQL NULL.
		return pk == null ? null : pk.getPkVal();
	}

	private static Timestamp fecha(TpoDate fecha) {
		// A missing date, or one with no value, means the current time.
		return fecha == null || fecha.getDateVal() == null ? new Timestamp(System.currentTimeMillis()) : fecha.getDateVal();
	}

	/** fecha más n unidades (D días, M meses, A años); null sin plazo. */
	private static Timestamp sumarPlazo(Timestamp fecha, String unidad, Integer n) {
		// Without a unit or a count there is no plazo, and the limit is null.
		if (unidad == null || n == null) return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(fecha);
		// Any unit other than "M" or "A" is counted in days. Calendar clamps the day of the month,
		// so day 31 plus one month gives the last day of a shorter month.
		cal.add("M".equals(unidad) ? Calendar.MONTH : "A".equals(unidad) ? Calendar.YEAR : Calendar.DATE, n.intValue());
		return new Timestamp(cal.getTimeInMillis());
	}
}
