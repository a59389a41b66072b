package ralreria.bd.trapi.trapiui;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import ralreria.bd.Conexion;
import ralreria.bd.ConexionRalreria;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.TrAPIImpl;
import ralreria.bd.trapi.tpo.TrConstante;
import ralreria.bd.trapi.tpo.TrDatoComponente;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.bd.trapi.tpo.TrRelacionExpediente;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.trapiui.tpo.TrCondicionAccionAviso;
import ralreria.bd.trapi.trapiui.tpo.TrDatosContacto;
import ralreria.bd.trapi.trapiui.tpo.TrDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrFirmaDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.trapiui.tpo.TrInteresadoDocumento;
import ralreria.bd.trapi.trapiui.tpo.TrInteresadoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.trapiui.tpo.TrTransicion;
import ralreria.bd.trapi.trapiui.tpo.TrUsuario;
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
import ralreria.bd.trapi.trapiui.tpo.dao.TrOrganismoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrRazonInteresDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrRelacionExpedienteDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrSistemaDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrTipoDocumentoDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrTipoViaDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrUsuarioDAO;
import ralreria.bd.trapi.trapiui.tpo.dao.TrVariableDAO;
import ralreria.bd.trapi.trapiui.tpo.editor.TrTipoParrafoEditor;
import ralreria.conf.editor.LectorXMLEditor;
import ralreria.exception.TrException;
import ralreria.util.Constantes;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Base de las implementaciones de TrAPIUI (Oracle, MySQL y PostgreSQL): conexión al sistema,
 * consultas y comprobaciones comunes. Las subclases redefinen los ganchos que dependen de la base
 * de datos (caducidades, expresiones complejas).
 */
public class TrAPIUIImpl extends TrAPIImpl implements TrAPIUI {

	protected static final String ERROR_NO_CONEXION = Constantes.ERROR_NO_CONEXION;

	/** "S": las operaciones sobre documentos exigen el permiso del perfil (comprobarPermisosDoc). */
	protected String comprobarPermisos = "N";

	/** Formato de fechas de las variables de documento (máscara de TrUtil.obtenerFechaUtil). */
	protected String formatoFecha = "DD/MM/YYYY";

	/** URL del servidor de informes de los documentos generados. */
	protected String strUrlReport = null;

	/** Configuración del editor PDF leída por establecerConfiguracionGeneracionPdf; null si no hay. */
	protected LectorXMLEditor lectorEditor = null;

	/** Sistema establecido (TrAPIImpl guarda el suyo sin darlo a conocer). */
	private TpoPK idStmaEstablecido = null;

	// ---------------------------------------------------------------- conexión

	boolean establecerConexion(String stma) {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaConexion(strPerfil), conexionDatasource, stma);
	}

	boolean establecerConexion(String usuario, String clave, String stma) {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaConexion(usuario, clave, strPerfil), conexionDatasource, stma);
	}

	boolean establecerPooledConexion(String perfil, String stma) {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaPooledConexion(perfil), true, stma);
	}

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
		conexion = (ConexionRalreria) con;
		if (conexion == null) return false;
		try {
			usaPool = datasource || conexion.getParametrosConexion().isUsaPool();
			if (!datasource) establecerConexionFija(!usaPool);
			strUsuario = obtenerUsuarioConexion();
			TpoPK idStma = getSistemaPorDefecto();
			if (stma != null) {
				ClausulaWhere where = new ClausulaWhere();
				where.addExpresion(TrSistema.CAMPO_CODSTMA, OperadorWhere.OP_IGUAL, stma);
				TrSistema[] sistemas;
				try {
					obtenerConexion();
					sistemas = new TrSistemaDAO(conexion).obtenerSistema(null, where, null);
				} finally {
					devolverConexion();
				}
				idStma = (sistemas != null && sistemas.length > 0) ? sistemas[0].getREFSTMA() : new TpoPK();
			}
			establecerConfiguracionSistema(null, null, idStma);
			return true;
		} catch (Exception ex) {
			log.error("No se ha podido establecer el sistema " + stma + ": " + ex.getMessage());
			conexion.kill();
			conexion = null;
			return false;
		}
	}

	public void establecerConfiguracionSistema(String formatoFecha, String urlReport, TpoPK idStma)
		throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		estableceParametros(idStma == null ? new TpoPK() : idStma);
		idStmaEstablecido = idStma;
		if (formatoFecha != null) this.formatoFecha = formatoFecha;
		if (urlReport != null) this.strUrlReport = urlReport;
	}

	public TrSistema obtenerSistemaEstablecido() throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		if (idStmaEstablecido == null) return null;
		try {
			obtenerConexion();
			TrSistema[] sistemas = new TrSistemaDAO(conexion).obtenerSistema(idStmaEstablecido, null, null);
			return (sistemas != null && sistemas.length > 0) ? sistemas[0] : null;
		} finally {
			devolverConexion();
		}
	}

	public String obtenerMensajeError(long numError) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		return gestionError(numError).getMessage();
	}

	// ---------------------------------------------------------------- consultas

	public TrSistema[] obtenerSistemas(TpoPK idStma, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException {
		comprobarUsuario();
		try {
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
			trans = new TrTransicionDefProcedimientoDAO(conexion).obtenerTransicionDefProcedimiento(idTrans, null,
				where, orderBy);
		} finally {
			devolverConexion();
		}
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
			comprobarDefProcedimiento(idDefProc, false);
			trans = new TrTransicionDefProcedimientoDAO(conexion).obtenerTransicionDefProcedimiento(idTrans,
				idDefProc, where, orderBy);
		} finally {
			devolverConexion();
		}
		ArrayList fases = new ArrayList();
		for (int i = 0; trans != null && i < trans.length; i++)
			if (trans[i].getTRANSICION().getFASEFIN() != null) fases.add(trans[i].getTRANSICION().getFASEFIN());
		return (TrFase[]) fases.toArray(new TrFase[fases.size()]);
	}

	public TrCondicionAccionAviso[] obtenerCondicionesAccionesAvisos(TpoPK idDefProc, TpoPK idElemento,
		String tipoElemento, String tipo, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		final String METHOD_NAME = "obtenerCondicionesAccionesAvisos(TpoPK, TpoPK, String, String, ClausulaWhere, ClausulaOrderBy)";
		comprobarUsuario();
		// Sólo hay llamadas para las transiciones.
		if (!"T".equals(tipoElemento) || idElemento == null) throw gestionError(-20126L);
		ArrayList lst = new ArrayList();
		try {
			Connection conn = obtenerConexion();
			comprobarDefProcedimiento(idDefProc, false);
			String strWhere = GeneradorWhere.generarWhere(where);
			StringBuffer query = new StringBuffer("SELECT TR_CONDICIONES_ACCIONES.C_NOMBRE ");
			query.append("FROM TR_CONDACC_X_TRANSICIONES, TR_CONDICIONES_ACCIONES ");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			query.append("TR_CONDACC_X_TRANSICIONES.COAC_X_COAC = TR_CONDICIONES_ACCIONES.X_COAC ");
			query.append("AND TR_CONDACC_X_TRANSICIONES.TXTE_X_TRAN = ? ");
			query.append("AND TR_CONDACC_X_TRANSICIONES.TXTE_X_TIEV = ? ");
			query.append("AND (TR_CONDICIONES_ACCIONES.V_TIPO = ? OR ? IS NULL)");
			query.append(GeneradorOrderBy.generarOrderBy(orderBy));
			PreparedStatement pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal(1, idElemento.getPkVal());
			pstmt.setBigDecimal(2, idDefProc.getPkVal());
			pstmt.setString(3, tipo);
			pstmt.setString(4, tipo);
			if (log.isInfoEnabled())
				log.info(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			ResultSet rs = pstmt.executeQuery();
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
			devolverConexion();
		}
		return (TrCondicionAccionAviso[]) lst.toArray(new TrCondicionAccionAviso[lst.size()]);
	}

	/** Transición del procedimiento tal como la ve el API, con su plazo si lo tiene. */
	protected TrTransicion transicionUI(TrTransicionDefProcedimiento tdp) {
		ralreria.bd.trapi.tpo.TrTransicion t = tdp.getTRANSICION();
		TrTransicion res = new TrTransicion();
		res.setREFTRANSICION(t.getREFTRANSICION());
		res.setETIQUETA(t.getETIQUETA());
		res.setETIQUETALARGA(t.getETIQLARGA());
		res.setDESCRIPCION(t.getDESCRIPCION());
		res.setDESCFECHA(t.getDESCFECHA());
		res.setTIPOACTO(t.getTIPOACTO());
		res.setREFTRANPROV(tdp.getREFTRANPROV());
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
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		comprobarRoles(ROL_TR_R_USUARIO);
	}

	// ---------------------------------------------------------------- comprobaciones y utilidades

	/**
	 * Como TrAPIImpl.comprobarExpediente, sobre TR_DOCUMENTOS_EXPEDIENTES: el documento debe existir
	 * y, con archivado "S" o "N", estar o no archivado.
	 */
	protected boolean comprobarDocExp(TpoPK idDocExp, String archivado) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		boolean existe;
		Timestamp fechaArch = null;
		try {
			Connection conn = obtenerConexion();
			PreparedStatement pstmt = conn.prepareStatement("SELECT F_ARCHIVO FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?");
			pstmt.setBigDecimal(1, idDocExp == null ? null : idDocExp.getPkVal());
			ResultSet rs = pstmt.executeQuery();
			existe = rs.next();
			if (existe) fechaArch = rs.getTimestamp("F_ARCHIVO");
			rs.close();
			pstmt.close();
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
		if (!existe) throw gestionError(-20027L);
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
		if (incGen == null && !"S".equals(editable)) return;
		String modo = null, estado = null;
		try {
			Connection conn = obtenerConexion();
			StringBuffer query = new StringBuffer("SELECT TD.V_INC_GEN, DE.V_ESTADO ");
			query.append("FROM TR_DOCUMENTOS_EXPEDIENTES DE, TR_TIPOS_DOCUMENTOS TD ");
			query.append("WHERE DE.TIDO_X_TIDO = TD.X_TIDO AND DE.X_DOEX = ?");
			PreparedStatement pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			ResultSet rs = pstmt.executeQuery();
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
			devolverConexion();
		}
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
		comprobarNoPermisosDoc(idDocExp, incGen, editable);
		boolean permitido;
		try {
			Connection conn = obtenerConexion();
			StringBuffer query = new StringBuffer("SELECT 1 FROM TR_DOCUMENTOS_EXPEDIENTES DE, ");
			query.append("TR_EXPEDIENTES_EN_FASE EF, TR_DOCPEREVOL_X_PERFILES DP, TR_USUARIOS_X_PERFILES_USUARIO UP ");
			query.append("WHERE DE.X_DOEX = ? AND DE.EXEF_X_EXEF = EF.X_EXEF ");
			query.append("AND DP.DXTE_X_TIEV = EF.TIEV_X_TIEV AND DP.DXTE_X_FASE = EF.FASE_X_FASE ");
			query.append("AND DP.DXTE_X_TIDO = DE.TIDO_X_TIDO AND DP.V_PERMISO = ? ");
			query.append("AND DP.PEUS_X_PEUS = UP.PEUS_X_PEUS AND UP.USUA_C_USUARIO = ?");
			PreparedStatement pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			pstmt.setString(2, permiso);
			pstmt.setString(3, strUsuario);
			ResultSet rs = pstmt.executeQuery();
			permitido = rs.next();
			rs.close();
			pstmt.close();
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
		if (!permitido) throw gestionError(-20000L);
	}

	/** El interesado debe existir (-20100). */
	protected void comprobarInteresado(TpoPK idInte) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		boolean existe;
		try {
			obtenerConexion();
			existe = new TrInteresadoDAO(conexion).existeInteresado(idInte, null);
		} finally {
			devolverConexion();
		}
		if (!existe) throw gestionError(-20100L);
	}

	/**
	 * Hace hueco en el documento destino, desde ordenInicio, para los párrafos de contenido
	 * (V_UBICACION 'C') del documento origen que se van a incluir.
	 */
	protected void desplazarParrafos(TpoPK idDocOrigen, TpoPK idDocDestino, long ordenInicio) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		try {
			Connection conn = obtenerConexion();
			StringBuffer query = new StringBuffer("SELECT COUNT(*) FROM TR_PARRAFOS_DOCEXPS PD, TR_TIPOS_PARRAFOS TP ");
			query.append("WHERE PD.DOEX_X_DOEX = ? AND PD.TIPA_X_TIPA = TP.X_TIPA AND TP.V_UBICACION IN ('C')");
			PreparedStatement pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal(1, idDocOrigen.getPkVal());
			ResultSet rs = pstmt.executeQuery();
			long n = rs.next() ? rs.getLong(1) : 0;
			rs.close();
			pstmt.close();
			if (n == 0) return;
			query = new StringBuffer("UPDATE TR_PARRAFOS_DOCEXPS SET N_ORDEN = N_ORDEN + ? ");
			query.append("WHERE DOEX_X_DOEX = ? AND N_ORDEN >= ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setLong(1, n);
			pstmt.setBigDecimal(2, idDocDestino.getPkVal());
			pstmt.setLong(3, ordenInicio);
			pstmt.executeUpdate();
			pstmt.close();
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
	}

	/** Mensaje del usuario actual a usuario sobre el expediente idExp; no hace commit. */
	protected void enviarMensajeStma(String texto, String prioridad, String usuario, TpoPK idExp) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		try {
			obtenerConexion();
			new TrMensajeDAO(conexion).crearMensaje(strUsuario, texto, prioridad, usuario, null, null, idExp);
		} finally {
			devolverConexion();
		}
	}

	protected BigDecimal obtenerValorSecuencia(String secuencia) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		try {
			obtenerConexion();
			return conexion.obtenerValorSecuencia(secuencia);
		} finally {
			devolverConexion();
		}
	}

	protected String sustituirVariablesParrafoDocumento(TpoPK idStma, TpoPK idParrafoDocExp) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		try {
			obtenerConexion();
			return new TrVariableDAO(conexion, getTipoAcceso(), formatoFecha).sustituirVariablesParrafoDocumento(idStma,
				idParrafoDocExp, null, null, this);
		} finally {
			devolverConexion();
		}
	}

	/**
	 * Lee la configuración del editor PDF del fichero XML que indica la constante XML_EDITOR del
	 * sistema del tipo de documento. Sin constante no hay configuración (lectorEditor null).
	 */
	protected void establecerConfiguracionGeneracionPdf(TpoPK idDocExp) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		BigDecimal idStma = null;
		TrConstante[] ctes = null;
		try {
			Connection conn = obtenerConexion();
			StringBuffer query = new StringBuffer("SELECT TD.STMA_X_STMA FROM TR_DOCUMENTOS_EXPEDIENTES DE, TR_TIPOS_DOCUMENTOS TD ");
			query.append("WHERE DE.TIDO_X_TIDO = TD.X_TIDO AND DE.X_DOEX = ?");
			PreparedStatement pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
			pstmt.setBigDecimal(1, idDocExp.getPkVal());
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) idStma = rs.getBigDecimal(1);
			rs.close();
			pstmt.close();
			if (idStma != null) ctes = new TrConstanteDAO(conexion).obtenerConstante(new TpoPK(idStma), "XML_EDITOR", null, null);
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
		lectorEditor = null;
		if (ctes != null && ctes.length > 0 && ctes[0].getVALOR() != null) {
			LectorXMLEditor lector = new LectorXMLEditor();
			if (lector.leerArchivo(ctes[0].getVALOR())) lectorEditor = lector;
		}
	}

	protected TrTipoParrafoEditor obtenerTipoParrafoEditor(String abreviatura) {
		return lectorEditor == null ? null : (TrTipoParrafoEditor) lectorEditor.getHashTiposParrafo().get(abreviatura);
	}

	/** El primer tipo de párrafo marcado por defecto, o null. */
	protected TrTipoParrafoEditor obtenerTipoParrafoEditorPorDefecto() {
		if (lectorEditor == null) return null;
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

	/** Deshace las caducidades de una tramitación; sin implementación genérica. */
	protected void deshacerCaducidades(TpoPK idDefProc, TpoPK idTrans, TpoPK idExp, Timestamp fecha)
		throws TrException {
	}

	/** 1 si la expresión SQL se cumple, 0 si no. La tabla derivada sustituye a DUAL. */
	protected int evaluarExpresionCompleja(String expresion) throws TrException {
		if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
		try {
			Connection conn = obtenerConexion();
			PreparedStatement pstmt = conn.prepareStatement("SELECT 1 FROM (SELECT 1 AS X) T WHERE " + expresion);
			ResultSet rs = pstmt.executeQuery();
			int resultado = rs.next() ? 1 : 0;
			rs.close();
			pstmt.close();
			return resultado;
		} catch (SQLException ex) {
			log.error(ex);
			throw new TrException(ex.getMessage());
		} finally {
			devolverConexion();
		}
	}
}
