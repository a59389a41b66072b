package ralreria.bd.trapi.trapiadm;

import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.exception.TrException;

/** Interfaz de administracion de ralreria; la crea TrAPIADMFactory. */
public interface TrAPIADM {

	boolean hayConexion();

	/** Termina la transaccion (commit o rollback) y cierra la conexion. */
	void cerrarSesion(boolean hacerCommit);

	TpoPK insertarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc) throws TrException;

	int modificarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc) throws TrException;

	TrParrafoTipoDocumento[] obtenerParrafoTipoDocumento(TpoPK idParr, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException;

	String obtenerOtrosDatosDefProcedimiento(TpoPK id) throws TrException;

	void actualizarOtrosDatosDefProcedimiento(TpoPK id, String contenido) throws TrException;
}
