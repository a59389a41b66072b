package ralreria.bd.trapi.factory;

import ralreria.util.Constantes;

/**
 * Base de las factorias de los API: localiza los perfiles de conexion.
 */
public abstract class TrAPIFactory {

	/** Paquete de los perfiles de conexion, bajo el de configuracion. */
	private static final String PAQUETE_PERFILES = "perfiles.";

	/**
	 * Devuelve el prefijo de los ficheros de perfil de conexion ("ralreria.conf.perfiles.").
	 */
	protected static String montarPerfil() {
		return Constantes.PACKAGE_FILE_CONFIGURATOR + PAQUETE_PERFILES;
	}
}
