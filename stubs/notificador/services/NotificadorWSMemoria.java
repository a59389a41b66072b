// Stand-in for the electronic notification service's client (in-process, for tests and local runs).
package notificador.services;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Servicio de notificaciones en memoria: guarda los abonados de cada servicio, las notificaciones
 * enviadas y el estado y fecha de cada destinatario. Estados: 0
 * pendiente, 5 le&#237;da, 6 rechazada, 7 caducada. El lado del ciudadano son {@link #abonar} y
 * {@link #acusar}.
 */
public class NotificadorWSMemoria implements NotificadorWS {

	public static final int PENDIENTE = 0, LEIDA = 5, CADUCADA = 7;

	/** Notificaci&#243;n guardada. */
	private static class Notificacion {
		private int servicio;
		private final Map<String, Integer> estados = new LinkedHashMap<String, Integer>();
		private final Map<String, Calendar> fechas = new HashMap<String, Calendar>();
	}

	static final NotificadorWSMemoria INSTANCIA = new NotificadorWSMemoria();

	private static final Map<Integer, Set<String>> ABONADOS = new HashMap<Integer, Set<String>>();
	private static final Set<String> IDS_LIBRES = new HashSet<String>();
	private static final Map<String, Notificacion> NOTIFICACIONES = new LinkedHashMap<String, Notificacion>();
	private static final String[] DESCRIPCIONES = { "Pendiente de lectura", "Servicio sin abonados",
			"Identificador de notificaci\u00F3n no v\u00E1lido o ya usado", "Notificaci\u00F3n sin destinatarios",
			"Destinatario no abonado al servicio", "Le\u00EDda por el destinatario", "Rechazada por el destinatario",
			"Caducada sin ser le\u00EDda" };
	private static long ultimoId = 0;

	private NotificadorWSMemoria() {
	}

	/** El ciudadano se abona a un servicio. */
	public static void abonar(int codServicio, String anagramaFiscal) {
		synchronized (INSTANCIA) {
			if (!ABONADOS.containsKey(codServicio)) ABONADOS.put(codServicio, new HashSet<String>());
			ABONADOS.get(codServicio).add(anagramaFiscal);
		}
	}

	/** El destinatario lee (5), rechaza (6) o deja caducar (7) una notificaci&#243;n pendiente. */
	public static void acusar(String idNotificacion, String destinatario, int estado) {
		synchronized (INSTANCIA) {
			Notificacion n = NOTIFICACIONES.get(idNotificacion);
			if (n == null || !Integer.valueOf(PENDIENTE).equals(n.estados.get(destinatario)) || estado < LEIDA || estado > CADUCADA)
				throw new IllegalStateException("No hay notificaci\u00F3n pendiente " + idNotificacion + " para " + destinatario);
			n.estados.put(destinatario, estado);
			n.fechas.put(destinatario, Calendar.getInstance());
		}
	}

	/** N&#250;mero de abonados del servicio. */
	public synchronized int checkServicioAbonados(int codServicio) {
		return ABONADOS.containsKey(codServicio) ? ABONADOS.get(codServicio).size() : 0;
	}

	public synchronized int checkAbonado(int codServicio, String anagramaFiscal) {
		return ABONADOS.containsKey(codServicio) && ABONADOS.get(codServicio).contains(anagramaFiscal) ? 0 : 1;
	}

	public String estadoAbonadoDescripcion(int estado) {
		return estado == 0 ? "Abonado al servicio" : "No abonado al servicio";
	}

	public synchronized String generadorIDNotificacion() {
		String id = String.valueOf(++ultimoId);
		IDS_LIBRES.add(id);
		return id;
	}

	public synchronized int notificaMultiple(int codServicio, String[] destinatarios, String asunto, String texto, String idNotificacion,
			Adjunto[] adjuntos) {
		if (checkServicioAbonados(codServicio) == 0) return 1;
		if (!IDS_LIBRES.contains(idNotificacion)) return 2;
		if (destinatarios == null || destinatarios.length == 0) return 3;
		for (String d : destinatarios)
			if (checkAbonado(codServicio, d) != 0) return 4;
		Notificacion n = new Notificacion();
		n.servicio = codServicio;
		for (String d : destinatarios) n.estados.put(d, PENDIENTE);
		IDS_LIBRES.remove(idNotificacion);
		NOTIFICACIONES.put(idNotificacion, n);
		return 0;
	}

	public String estadoDescripcion(int estado) {
		return estado >= 0 && estado < DESCRIPCIONES.length ? DESCRIPCIONES[estado] : "";
	}

	public synchronized int notificacionEstado(int codServicio, String destinatario, String idNotificacion) throws RemoteException {
		return buscar(codServicio, destinatario, idNotificacion).estados.get(destinatario);
	}

	/** Fecha del acuse o rechazo; null mientras est&#225; pendiente. */
	public synchronized Calendar notificacionFecha(int codServicio, String destinatario, String idNotificacion) throws RemoteException {
		return buscar(codServicio, destinatario, idNotificacion).fechas.get(destinatario);
	}

	private static Notificacion buscar(int codServicio, String destinatario, String idNotificacion) throws RemoteException {
		Notificacion n = NOTIFICACIONES.get(idNotificacion);
		if (n == null || n.servicio != codServicio || !n.estados.containsKey(destinatario))
			throw new RemoteException("No existe la notificaci\u00F3n " + idNotificacion + " del servicio " + codServicio + " para " + destinatario);
		return n;
	}
}
