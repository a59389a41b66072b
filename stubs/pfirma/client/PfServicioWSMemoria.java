// Stand-in for the signature portal service's client (in-process, for tests and local runs).
package pfirma.client;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pfirma.ws.DocumentoWS;
import pfirma.ws.EntregaWS;
import pfirma.ws.PeticionWS;
import pfirma.ws.UsuarioWS;

/**
 * Portal de firmas en memoria: guarda peticiones, sus documentos, destinatarios, notificaciones y
 * acciones, y al entregarlas crea una entrega PENDIENTE por firmante y documento, que el firmante
 * resuelve en el portal. Estados de petici&#243;n: NUEVA, ENTREGADA.
 */
public class PfServicioWSMemoria implements PfServicioWS {

	private static final String PENDIENTE = "PENDIENTE", FIRMADO = "FIRMADO", DEVUELTO = "DEVUELTO";

	static final PfServicioWSMemoria INSTANCIA = new PfServicioWSMemoria();

	private static final Map<String, PeticionWS> PETICIONES = new LinkedHashMap<String, PeticionWS>();
	private static final Map<String, List<String>> DESTINATARIOS = new HashMap<String, List<String>>();
	private static final Map<String, Set<String>> NOTIFICACIONES = new HashMap<String, Set<String>>();
	private static final Map<String, DocumentoWS> DOCUMENTOS = new LinkedHashMap<String, DocumentoWS>();
	private static final Map<String, byte[]> CONTENIDOS = new HashMap<String, byte[]>();
	private static final Map<String, List<String[]>> ACCIONES = new HashMap<String, List<String[]>>();
	private static final List<EntregaWS> ENTREGAS = new ArrayList<EntregaWS>();
	private static final Map<String, UsuarioWS> USUARIOS = new HashMap<String, UsuarioWS>();
	private static final Set<String> TIPOS = new LinkedHashSet<String>();
	private static long ultimoId = 0;

	static {
		TIPOS.add("GENERICO");
	}

	private PfServicioWSMemoria() {
	}

	public synchronized String insertarPeticion(String usuario) {
		PeticionWS p = new PeticionWS();
		p.setChash(String.valueOf(++ultimoId));
		p.setUsuario(usuario);
		p.setEstado("NUEVA");
		PETICIONES.put(p.getChash(), p);
		DESTINATARIOS.put(p.getChash(), new ArrayList<String>());
		NOTIFICACIONES.put(p.getChash(), new LinkedHashSet<String>());
		return p.getChash();
	}

	public synchronized int actualizarPeticion(String chash, String aplicacion, boolean firmaCascada, boolean firmaOrdenada,
			boolean notificaEmail, boolean notificaMovil, boolean notificaAviso, Calendar fInicio, Calendar fCaducidad,
			String remitenteNombre, String remitenteEmail, String remitenteMovil, String dReferencia, String dAsunto,
			BigDecimal nPrioridad, String usuario, String petChash, String tTexto) {
		PeticionWS p = abierta(chash);
		if (p == null) return -1;
		p.setAplicacion(aplicacion);
		p.setFirmaCascada(firmaCascada);
		p.setFechaCaducidad(fCaducidad);
		p.setRemitenteNombre(remitenteNombre);
		p.setRemitenteEmail(remitenteEmail);
		p.setReferencia(dReferencia);
		p.setAsunto(dAsunto);
		p.setTexto(tTexto);
		return 0;
	}

	public synchronized PeticionWS consultarPeticion(String peticion) {
		return PETICIONES.get(peticion);
	}

	/** Crea una entrega PENDIENTE por firmante y documento; hace falta al menos uno de cada. */
	public synchronized int entregarPeticion(String peticion) {
		PeticionWS p = abierta(peticion);
		if (p == null) return -1;
		List<String> docs = documentosDe(peticion);
		if (docs.isEmpty() || DESTINATARIOS.get(peticion).isEmpty()) return -2;
		for (String doc : docs)
			for (String dni : DESTINATARIOS.get(peticion)) {
				EntregaWS e = new EntregaWS();
				e.setDocumento(doc);
				e.setDni(dni);
				e.setEstado(PENDIENTE);
				e.setFecha(Calendar.getInstance());
				ENTREGAS.add(e);
			}
		p.setEstado("ENTREGADA");
		return 0;
	}

	public synchronized boolean entregadaPeticion(String peticion) {
		PeticionWS p = PETICIONES.get(peticion);
		return p != null && !p.getEstado().equals("NUEVA");
	}

	public synchronized int eliminarPeticion(String peticion) {
		if (PETICIONES.remove(peticion) == null) return -1;
		for (String doc : documentosDe(peticion)) eliminarDocumento(doc);
		DESTINATARIOS.remove(peticion);
		NOTIFICACIONES.remove(peticion);
		return 0;
	}

	public synchronized UsuarioWS[] consultarDestinatariosPeticion(String peticion) {
		List<String> dnis = DESTINATARIOS.get(peticion);
		if (dnis == null) return null;
		UsuarioWS[] r = new UsuarioWS[dnis.size()];
		for (int i = 0; i < r.length; i++) r[i] = USUARIOS.get(dnis.get(i));
		return r;
	}

	/** El firmante queda dado de alta como usuario del portal. */
	public synchronized int insertarDestinatarioPeticion(String dni, String peticion) {
		if (abierta(peticion) == null) return -1;
		if (dni == null || dni.equals("") || DESTINATARIOS.get(peticion).contains(dni)) return -2;
		DESTINATARIOS.get(peticion).add(dni);
		if (!USUARIOS.containsKey(dni)) {
			UsuarioWS u = new UsuarioWS();
			u.setDni(dni);
			USUARIOS.put(dni, u);
		}
		return 0;
	}

	public synchronized int eliminarDestinatarioPeticion(String dni, String peticion) {
		if (abierta(peticion) == null) return -1;
		return DESTINATARIOS.get(peticion).remove(dni) ? 0 : -2;
	}

	public synchronized UsuarioWS consultarUsuario(String dni) {
		return USUARIOS.get(dni);
	}

	public synchronized DocumentoWS[] consultarDocumentosPeticion(String peticion) {
		if (!PETICIONES.containsKey(peticion)) return null;
		List<DocumentoWS> r = new ArrayList<DocumentoWS>();
		for (String doc : documentosDe(peticion)) r.add(DOCUMENTOS.get(doc));
		return r.toArray(new DocumentoWS[r.size()]);
	}

	public synchronized String insertarDocumentoPeticion(String peticion, String tipoDoc, String nombreDoc, String tipoMime, byte[] documento) {
		if (abierta(peticion) == null || documento == null || documento.length == 0) return null;
		DocumentoWS d = new DocumentoWS();
		d.setChash(String.valueOf(++ultimoId));
		d.setPeticion(peticion);
		d.setTipo(tipoDoc);
		d.setNombre(nombreDoc);
		d.setTipoMime(tipoMime);
		DOCUMENTOS.put(d.getChash(), d);
		CONTENIDOS.put(d.getChash(), documento.clone());
		ACCIONES.put(d.getChash(), new ArrayList<String[]>());
		TIPOS.add(tipoDoc);
		return d.getChash();
	}

	public synchronized byte[] descargarDocumento(String documento) {
		byte[] b = CONTENIDOS.get(documento);
		return b == null ? null : b.clone();
	}

	public synchronized int eliminarDocumentoPeticion(String documento) {
		DocumentoWS d = DOCUMENTOS.get(documento);
		if (d == null || abierta(d.getPeticion()) == null) return -1;
		eliminarDocumento(documento);
		return 0;
	}

	/** Guarda la acci&#243;n que el portal ha de lanzar cuando el documento llegue al estado. */
	public synchronized int documentoAccion(String documento, String estado, String accion, String tipo) {
		if (!DOCUMENTOS.containsKey(documento) || estado == null || estado.equals("")) return -1;
		ACCIONES.get(documento).add(new String[] { estado, accion, tipo });
		return 0;
	}

	/** El tipo GENERICO m&#225;s los tipos de documento que el portal ha recibido. */
	public synchronized String[] valoresTiposDocumento() {
		return TIPOS.toArray(new String[TIPOS.size()]);
	}

	public String[] valoresEstados() {
		return new String[] { PENDIENTE, FIRMADO, DEVUELTO };
	}

	public synchronized String[] consultarNotificacionesPeticion(String peticion) {
		Set<String> s = NOTIFICACIONES.get(peticion);
		return s == null ? null : s.toArray(new String[s.size()]);
	}

	public synchronized int insertarNotificacionPeticion(String peticion, String estado) {
		if (!PETICIONES.containsKey(peticion) || estado == null || estado.equals("")) return -1;
		return NOTIFICACIONES.get(peticion).add(estado) ? 0 : -2;
	}

	public synchronized int eliminarNotificacionPeticion(String peticion, String estado) {
		if (!PETICIONES.containsKey(peticion)) return -1;
		return NOTIFICACIONES.get(peticion).remove(estado) ? 0 : -2;
	}

	public synchronized EntregaWS[] consultarEntregasPeticion(String peticion) {
		if (!PETICIONES.containsKey(peticion)) return null;
		List<EntregaWS> r = new ArrayList<EntregaWS>();
		for (EntregaWS e : ENTREGAS)
			if (peticion.equals(DOCUMENTOS.get(e.getDocumento()).getPeticion())) r.add(e);
		return r.toArray(new EntregaWS[r.size()]);
	}

	public synchronized String consultarObservacionesEntrega(String documento, String dni) {
		EntregaWS e = entrega(documento, dni);
		return e == null ? null : e.getObservaciones();
	}

	/** Las firmas se hacen en el portal, fuera de este proceso: aqu&#237; no hay ninguna. */
	public byte[] descargarPKCS7(String documento, String idTransaccion) {
		return null;
	}

	private EntregaWS entrega(String documento, String dni) {
		for (EntregaWS e : ENTREGAS)
			if (e.getDocumento().equals(documento) && e.getDni().equals(dni)) return e;
		return null;
	}

	/** La petici&#243;n si existe y a&#250;n no se ha entregado. */
	private static PeticionWS abierta(String peticion) {
		PeticionWS p = PETICIONES.get(peticion);
		return p != null && p.getEstado().equals("NUEVA") ? p : null;
	}

	private static List<String> documentosDe(String peticion) {
		List<String> l = new ArrayList<String>();
		for (DocumentoWS d : DOCUMENTOS.values())
			if (d.getPeticion().equals(peticion)) l.add(d.getChash());
		return l;
	}

	private static void eliminarDocumento(String documento) {
		DOCUMENTOS.remove(documento);
		CONTENIDOS.remove(documento);
		ACCIONES.remove(documento);
		for (java.util.Iterator<EntregaWS> i = ENTREGAS.iterator(); i.hasNext();) {
			EntregaWS e = i.next();
			if (e.getDocumento().equals(documento)) i.remove();
		}
	}
}
