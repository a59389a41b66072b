// Stand-in for the alert service's client (in-process, for tests and local runs).
package avisador.client;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Servicio de avisos en memoria: guarda cada aviso con sus destinatarios (usuarios, grupos,
 * correos) y su activaci&#243;n. Un aviso activo ya no admite destinatarios.
 */
public class ArServicioWSMemoria implements ArServicioWS {

	/** Aviso guardado. */
	private static class Aviso {
		private String hash;
		private final List<String> usuarios = new ArrayList<String>(), grupos = new ArrayList<String>(), emails = new ArrayList<String>();
		private boolean activo;
	}

	static final ArServicioWSMemoria INSTANCIA = new ArServicioWSMemoria();

	private static final Map<String, Aviso> AVISOS = new LinkedHashMap<String, Aviso>();
	private static long ultimoId = 0;

	private ArServicioWSMemoria() {
	}

	public synchronized String avisoNuevo(String texto, BigDecimal periodicidad, Calendar fechaInicio, Calendar fechaFin, String asunto,
			BigDecimal repeticiones) {
		if (vacio(texto) || vacio(asunto)) return "";
		Aviso a = new Aviso();
		a.hash = String.valueOf(++ultimoId);
		AVISOS.put(a.hash, a);
		return a.hash;
	}

	public synchronized String avisoAnadeUsuario(String usuario, String hash) {
		return anadir(hash, usuario, 0);
	}

	public synchronized String avisoAnadeGrupo(String grupo, String hash) {
		return anadir(hash, grupo, 1);
	}

	public synchronized String avisoAnadeEmail(String email, String hash) {
		return email == null || email.indexOf('@') < 1 ? "" : anadir(hash, email, 2);
	}

	/** Activa el aviso si tiene alg&#250;n destinatario; devuelve "ACTIVO". */
	public synchronized String avisoEstadoActivacion(String hash) {
		Aviso a = AVISOS.get(hash);
		if (a == null || a.usuarios.size() + a.grupos.size() + a.emails.size() == 0) return "";
		a.activo = true;
		return "ACTIVO";
	}

	/** Destinatarios (usuarios, grupos y correos) del &#250;ltimo aviso, si se activ&#243;: a qui&#233;n llega. */
	public static List<String> destinatariosUltimoAviso() {
		synchronized (INSTANCIA) {
			Aviso a = AVISOS.get(String.valueOf(ultimoId));
			if (a == null || !a.activo) return null;
			List<String> l = new ArrayList<String>(a.usuarios);
			l.addAll(a.grupos);
			l.addAll(a.emails);
			return l;
		}
	}

	/** A&#241;ade el destinatario y devuelve cu&#225;ntos tiene ya el aviso. */
	private static String anadir(String hash, String destino, int lista) {
		Aviso a = AVISOS.get(hash);
		if (a == null || a.activo || vacio(destino)) return "";
		List<String> l = lista == 0 ? a.usuarios : lista == 1 ? a.grupos : a.emails;
		if (!l.contains(destino)) l.add(destino);
		return String.valueOf(a.usuarios.size() + a.grupos.size() + a.emails.size());
	}

	private static boolean vacio(String s) {
		return s == null || s.equals("");
	}
}
