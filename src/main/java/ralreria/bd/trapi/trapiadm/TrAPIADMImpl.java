package ralreria.bd.trapi.trapiadm;

import ralreria.bd.Conexion;
import ralreria.bd.ConexionRalreria;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.TrAPIImpl;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAO;
import ralreria.exception.TrException;

/**
 * Base de las implementaciones de TrAPIADM: conexion e inicio de sesion con el usuario de la conexion.
 * Las operaciones de datos usan los DAO genericos; cada base de datos las redefine con sus DAO.
 */
public abstract class TrAPIADMImpl extends TrAPIImpl implements TrAPIADM {

	public boolean establecerConexion() {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaConexion(strPerfil), conexionDatasource);
	}

	public boolean establecerConexion(String usuario, String clave) {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaConexion(usuario, clave, strPerfil), conexionDatasource);
	}

	protected boolean establecerPooledConexion(String perfil) {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaPooledConexion(perfil), true);
	}

	protected boolean establecerPooledConexion(String perfil, String usuario, String clave) {
		CreadorConexionRalreria.setTipoAcceso(getTipoAcceso());
		return iniciarSesion(CreadorConexionRalreria.creaPooledConexion(perfil, usuario, clave), true);
	}

	/**
	 * Guarda la conexion, decide el uso del pool (siempre con datasource; si no, segun el perfil) y
	 * registra como usuario del sistema al de la conexion, que debe tener rol en ralreria.
	 */
	private boolean iniciarSesion(Conexion con, boolean datasource) {
		conexion = (ConexionRalreria) con;
		if (conexion == null) return false;
		try {
			usaPool = datasource || conexion.getParametrosConexion().isUsaPool();
			if (!datasource) establecerConexionFija(!usaPool);
			estableceParametros(getSistemaPorDefecto());
			establecerUsuarioSistema(obtenerUsuarioConexion());
			return true;
		} catch (Exception ex) {
			log.error(ex);
			conexion.kill();
			conexion = null;
			return false;
		}
	}

	/** El DAO generico solo admite la operacion en sus subclases de cada base de datos. */
	public TpoPK insertarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc) throws TrException {
		return new TrParrafoTipoDocumentoDAO(conexion).insertarParrafoTipoDocumento(parrafoTipoDoc);
	}

	public int modificarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc) throws TrException {
		return new TrParrafoTipoDocumentoDAO(conexion).modificarParrafoTipoDocumento(parrafoTipoDoc);
	}

	public TrParrafoTipoDocumento[] obtenerParrafoTipoDocumento(TpoPK idParr, ClausulaWhere where,
		ClausulaOrderBy orderBy) throws TrException {
		return new TrParrafoTipoDocumentoDAO(conexion).obtenerParrafoTipoDocumento(idParr, where, orderBy);
	}

	/** TrDefProcedimientoDAO no trata los otros datos: solo lo hacen sus subclases de cada base de datos. */
	public String obtenerOtrosDatosDefProcedimiento(TpoPK id) throws TrException {
		throw new TrException("obtenerOtrosDatosDefProcedimiento no está implementado para esta base de datos");
	}

	public void actualizarOtrosDatosDefProcedimiento(TpoPK id, String contenido) throws TrException {
		throw new TrException("actualizarOtrosDatosDefProcedimiento no está implementado para esta base de datos");
	}
}
