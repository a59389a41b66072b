package ralreria.ext;

import ralreria.bd.trapi.trapiui.TrAPIUI;

/**
 * Contexto de las clases Java de usuario que ejecuta TrReflexionDAO: antes de llamarlas deja aquí,
 * para el hilo en curso, el API que las ejecuta y el nombre de la variable o condición.
 */
public final class TrAccesoUI {

	private static final ThreadLocal API_UI = new ThreadLocal();
	private static final ThreadLocal NOMBRE = new ThreadLocal();

	private TrAccesoUI() {
	}

	public static void setApiUI(TrAPIUI apiUI) { API_UI.set(apiUI); }
	public static TrAPIUI getApiUI() { return (TrAPIUI) API_UI.get(); }
	public static void setNombre(String nombre) { NOMBRE.set(nombre); }
	public static String getNombre() { return (String) NOMBRE.get(); }
}
