// Stand-in for the document archive service's client (in-process, for tests and local runs).
package es.ieci.warda.services;

import es.ieci.warda.Anexo;
import es.ieci.warda.BusObject;
import es.ieci.warda.Documento;
import es.ieci.warda.Firma;
import es.ieci.warda.Interesado;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Archivo en memoria: guarda cabeceras, anexos (con su contenido) y firmas de anexos.
 * Los datos son est&#225;ticos, as&#237; que todo cliente del proceso ve lo que otros guardaron.
 */
public class WSwardAMemoria implements WSwardA {

	static final WSwardAMemoria INSTANCIA = new WSwardAMemoria();

	/**
	 * Documents, attachments, attachment-to-document links and contents live only in these static
	 * maps of this process. They start empty on every run and vanish when it ends, whereas calls
	 * through a real port are answered by the remote archive. Because no network is involved, no
	 * RemoteException can arise here except the AxisFault thrown below.
	 */
	private static final Map<String, Documento> DOCUMENTOS = new LinkedHashMap<String, Documento>();
	private static final Map<String, Anexo> ANEXOS = new LinkedHashMap<String, Anexo>();
	private static final Map<String, String> DOC_ANEXO = new HashMap<String, String>();
	private static final Map<String, byte[]> CONTENIDOS = new HashMap<String, byte[]>();
	private static long ultimoId = 0;

	private WSwardAMemoria() {
	}

	public synchronized String crearDocumentoCabecera(BusObject bus, String idOrganismo, String unidadProductora, Calendar fechaCreacion,
			String tipo, String estado, String reutilizable, String version, String tipoProcedimiento, String numeroExpediente,
			String descripcionExpediente, Interesado[] interesados) throws AxisFault {
		comprobar(bus);
		Documento d = new Documento();
		d.setId(String.valueOf(++ultimoId));
		d.setIdOrganismo(idOrganismo);
		d.setUnidadProductora(unidadProductora);
		d.setFechaCreacion(fechaCreacion != null ? fechaCreacion : Calendar.getInstance());
		d.setTipo(tipo);
		d.setAutor(bus.getUsuario());
		cambiar(d, estado, reutilizable, version, tipoProcedimiento, numeroExpediente, descripcionExpediente, interesados);
		DOCUMENTOS.put(d.getId(), d);
		return d.getId();
	}

	public synchronized Documento consultarDocumentoCabecera(BusObject bus, String idDocumento) throws AxisFault {
		comprobar(bus);
		Documento d = documento(idDocumento);
		Documento c = new Documento();
		c.setId(d.getId());
		c.setIdOrganismo(d.getIdOrganismo());
		c.setUnidadProductora(d.getUnidadProductora());
		c.setFechaCreacion(d.getFechaCreacion());
		c.setTipo(d.getTipo());
		c.setAutor(d.getAutor());
		cambiar(c, d.getEstado(), d.getReutilizable(), d.getVersion(), d.getCodigoProcedimiento(), d.getNumeroExpediente(),
				d.getDescripcionExpediente(), d.getInteresados());
		List<Anexo> anexos = new ArrayList<Anexo>();
		for (String idAnexo : anexosDe(idDocumento)) {
			Anexo a = ANEXOS.get(idAnexo), ca = new Anexo();
			ca.setId(a.getId());
			ca.setNombre(a.getNombre());
			ca.setOrden(a.getOrden());
			ca.setFirmas(a.getFirmas().clone());
			anexos.add(ca);
		}
		c.setAnexos(anexos.toArray(new Anexo[anexos.size()]));
		return c;
	}

	public synchronized String modificarDocumentoCabecera(BusObject bus, String idDocumento, String estado, String reutilizable,
			String version, String tipoProcedimiento, String numeroExpediente, String descripcionExpediente, Interesado[] interesados)
			throws AxisFault {
		comprobar(bus);
		cambiar(documento(idDocumento), estado, reutilizable, version, tipoProcedimiento, numeroExpediente, descripcionExpediente, interesados);
		return idDocumento;
	}

	public synchronized String borrarDocumento(BusObject bus, String idDocumento) throws AxisFault {
		comprobar(bus);
		documento(idDocumento);
		if (!anexosDe(idDocumento).isEmpty()) throw new AxisFault("W-0005", "El documento " + idDocumento + " tiene anexos");
		DOCUMENTOS.remove(idDocumento);
		return idDocumento;
	}

	public synchronized String crearDocumentoAnexoBA(BusObject bus, String idDocumento, String nombre, byte[] anexo) throws AxisFault {
		comprobar(bus);
		documento(idDocumento);
		contenido(anexo);
		Anexo a = new Anexo();
		a.setId(String.valueOf(++ultimoId));
		a.setNombre(nombre);
		a.setOrden(anexosDe(idDocumento).size() + 1);
		a.setFirmas(new Firma[0]);
		ANEXOS.put(a.getId(), a);
		DOC_ANEXO.put(a.getId(), idDocumento);
		CONTENIDOS.put(a.getId(), anexo.clone());
		return a.getId();
	}

	public synchronized byte[] consultarDocumentoAnexoBA(BusObject bus, String idAnexo) throws AxisFault {
		comprobar(bus);
		anexo(idAnexo);
		return CONTENIDOS.get(idAnexo).clone();
	}

	/** Sustituye el contenido; las firmas anteriores dejan de valer y se quitan. */
	public synchronized String modificarDocumentoAnexoBA(BusObject bus, String idAnexo, byte[] anexo) throws AxisFault {
		comprobar(bus);
		contenido(anexo);
		anexo(idAnexo).setFirmas(new Firma[0]);
		CONTENIDOS.put(idAnexo, anexo.clone());
		return idAnexo;
	}

	public synchronized String borrarDocumentoAnexo(BusObject bus, String idAnexo) throws AxisFault {
		comprobar(bus);
		anexo(idAnexo);
		ANEXOS.remove(idAnexo);
		DOC_ANEXO.remove(idAnexo);
		CONTENIDOS.remove(idAnexo);
		return idAnexo;
	}

	public synchronized String crearFirmaAnexo(BusObject bus, String idAnexo, String nif, String nombre, String cargo, Calendar fecha,
			String idAplicacion, String servidor, double idTransaccion, String datosFirma, byte[] pkcs7) throws AxisFault {
		comprobar(bus);
		Anexo a = anexo(idAnexo);
		if (nif == null || nif.equals("") || pkcs7 == null || pkcs7.length == 0)
			throw new AxisFault("W-0006", "La firma necesita NIF y PKCS#7");
		Firma f = new Firma();
		f.setNif(nif);
		f.setNombre(nombre);
		f.setCargo(cargo);
		f.setFecha(fecha != null ? fecha : Calendar.getInstance());
		f.setIdTransaccion(idTransaccion);
		f.setPkcs7(pkcs7.clone());
		Firma[] firmas = Arrays.copyOf(a.getFirmas(), a.getFirmas().length + 1);
		firmas[firmas.length - 1] = f;
		a.setFirmas(firmas);
		return String.valueOf(++ultimoId);
	}

	private static void cambiar(Documento d, String estado, String reutilizable, String version, String tipoProcedimiento,
			String numeroExpediente, String descripcionExpediente, Interesado[] interesados) {
		d.setEstado(estado);
		d.setReutilizable(reutilizable);
		d.setVersion(version);
		d.setCodigoProcedimiento(tipoProcedimiento);
		d.setNumeroExpediente(numeroExpediente);
		d.setDescripcionExpediente(descripcionExpediente);
		d.setInteresados(interesados == null ? null : interesados.clone());
	}

	private static List<String> anexosDe(String idDocumento) {
		List<String> l = new ArrayList<String>();
		for (String idAnexo : ANEXOS.keySet())
			if (idDocumento.equals(DOC_ANEXO.get(idAnexo))) l.add(idAnexo);
		return l;
	}

	private static void comprobar(BusObject bus) throws AxisFault {
		if (bus == null || bus.getUsuario() == null || bus.getUsuario().equals(""))
			throw new AxisFault("W-0001", "La cabecera de la petici\u00F3n no trae usuario");
	}

	private static Documento documento(String id) throws AxisFault {
		Documento d = DOCUMENTOS.get(id);
		if (d == null) throw new AxisFault("W-0002", "No existe el documento " + id);
		return d;
	}

	private static Anexo anexo(String id) throws AxisFault {
		Anexo a = ANEXOS.get(id);
		if (a == null) throw new AxisFault("W-0003", "No existe el anexo " + id);
		return a;
	}

	private static void contenido(byte[] anexo) throws AxisFault {
		if (anexo == null || anexo.length == 0) throw new AxisFault("W-0004", "El anexo est\u00E1 vac\u00EDo");
	}
}
