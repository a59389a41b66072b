/*
 * Keeps one commons-dbcp2 BasicDataSource per profile name in a static map. addPoolPerfil must
 * have run for a profile before getConnectionPool can hand out connections for it, and a later
 * registration of the same profile keeps the first settings. Every access to the map is guarded by
 * the class lock.
 */
package ralreria.bd.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.dbcp2.BasicDataSource;

import ralreria.exception.TrException;

/**
 * Pools de conexiones, uno por perfil de conexion (commons-dbcp2).
 */
public final class GestorPoolConexiones {

	private static final Map pools = new HashMap();

	private GestorPoolConexiones() {
	}

	/**
	 * Crea el pool del perfil si aun no existe.
	 */
	public static synchronized void addPoolPerfil(String perfil, String url, String usuario, String clave,
			int maxActivas, long maxEspera, int maxOciosas) throws TrException {
		// A second registration of an existing profile is ignored, even if it brings a different
		// URL, user or limits.
		if (pools.containsKey(perfil))
			return;
		BasicDataSource ds = new BasicDataSource();
		ds.setUrl(url);
		ds.setUsername(usuario);
		ds.setPassword(clave);
		ds.setMaxTotal(maxActivas);
		ds.setMaxWaitMillis(maxEspera);
		ds.setMaxIdle(maxOciosas);
		pools.put(perfil, ds);
	}

	/**
	 * Devuelve una conexion del pool del perfil.
	 */
	public static Connection getConnectionPool(String perfil) throws TrException {
		BasicDataSource ds;
		// Only the map lookup is locked, so a caller waiting up to maxEspera ms for a free
		// connection does not block other profiles.
		synchronized (GestorPoolConexiones.class) {
			ds = (BasicDataSource) pools.get(perfil);
		}
		if (ds == null)
			throw new TrException("No existe pool de conexiones para el perfil " + perfil);
		try {
			return ds.getConnection();
		} catch (SQLException ex) {
			// The SQLException is rethrown as a TrException carrying the driver's error code and
			// message.
			throw new TrException(ex.getErrorCode(), ex.getMessage());
		}
	}
}
