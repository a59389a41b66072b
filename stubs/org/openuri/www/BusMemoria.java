// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package org.openuri.www;

import es.wawa.bus.busExceptionType.BusExceptionType;
import es.wawa.bus.busExceptionType.ErrorBusType;
import es.wawa.bus.busObjectType.BusObjectType;
import es.wawa.bus.expedienteMultiple.ExpedienteMultiple;
import es.wawa.bus.expedienteType.ExpedienteType;
import es.wawa.bus.expedienteType.ExpedienteTypeInteresados;
import es.wawa.bus.faseType.FaseType;
import es.wawa.bus.interesado.InteresadoMultiple;
import es.wawa.bus.interesadoType.InteresadoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bus en memoria: da CIWA a los interesados y guarda los expedientes de cada tramitador con sus
 * fases (por id de fase) e interesados (por CIWA y raz&#243;n de inter&#233;s). Los errores vuelven
 * como error funcional en la cabecera de la respuesta; consultar un expediente que no tiene
 * devuelve la respuesta sin expedientes.
 */
public class BusMemoria implements ProcedimientosSoap, ExpedientesSoap, DocumentosSoap, InteresadosSoap {

	static final BusMemoria INSTANCIA = new BusMemoria();

	private static final int CREAR = 0, MODIFICAR = 1, CONSULTAR = 2, BORRAR = 3, ABRIR_FASE = 4, CERRAR_FASE = 5, BORRAR_FASE = 6,
			PONER_INTERESADO = 7, QUITAR_INTERESADO = 8;

	private static final Map<String, InteresadoType> INTERESADOS = new LinkedHashMap<String, InteresadoType>();
	private static final Map<String, ExpedienteType> EXPEDIENTES = new LinkedHashMap<String, ExpedienteType>();
	private static final Map<String, Map<String, FaseType>> FASES = new HashMap<String, Map<String, FaseType>>();
	private static final Map<String, List<InteresadoType>> INTERESADOS_EXP = new HashMap<String, List<InteresadoType>>();
	private static long ultimoCiwa = 0;

	private BusMemoria() {
	}

	public ExpedienteMultiple WANBUS_CrearExpediente(ExpedienteMultiple p) { return expedientes(CREAR, p); }
	public ExpedienteMultiple WANBUS_ModificarExpediente(ExpedienteMultiple p) { return expedientes(MODIFICAR, p); }
	public ExpedienteMultiple WANBUS_ConsultarExpediente(ExpedienteMultiple p) { return expedientes(CONSULTAR, p); }
	public ExpedienteMultiple WANBUS_BorrarExpediente(ExpedienteMultiple p) { return expedientes(BORRAR, p); }
	public ExpedienteMultiple WANBUS_AbrirFase(ExpedienteMultiple p) { return expedientes(ABRIR_FASE, p); }
	public ExpedienteMultiple WANBUS_CerrarFase(ExpedienteMultiple p) { return expedientes(CERRAR_FASE, p); }
	public ExpedienteMultiple WANBUS_BorrarFase(ExpedienteMultiple p) { return expedientes(BORRAR_FASE, p); }
	public ExpedienteMultiple WANBUS_ModificarInteresadoExpediente(ExpedienteMultiple p) { return expedientes(PONER_INTERESADO, p); }
	public ExpedienteMultiple WANBUS_BorrarInteresadoExpediente(ExpedienteMultiple p) { return expedientes(QUITAR_INTERESADO, p); }

	public InteresadoMultiple WANBUS_CrearCiudadanoEmpresa(InteresadoMultiple p) { return interesados(CREAR, p); }
	public InteresadoMultiple WANBUS_ModificarInteresado(InteresadoMultiple p) { return interesados(MODIFICAR, p); }
	public InteresadoMultiple WANBUS_BorrarCiudadanoEmpresa(InteresadoMultiple p) { return interesados(BORRAR, p); }

	private static synchronized ExpedienteMultiple expedientes(int op, ExpedienteMultiple p) {
		ExpedienteMultiple r = new ExpedienteMultiple();
		r.setBusObject(p.getBusObject() != null ? p.getBusObject() : new BusObjectType());
		ExpedienteType[] exps = p.getExpedientes() != null ? p.getExpedientes() : new ExpedienteType[0];
		for (ExpedienteType e : exps) {
			boolean existe = EXPEDIENTES.containsKey(clave(e));
			if (op == CREAR && existe) return error(r, r.getBusObject(), "EXP-0001", "El expediente " + e.getIdExpediente() + " ya existe");
			if (op != CREAR && op != CONSULTAR && !existe)
				return error(r, r.getBusObject(), "EXP-0002", "No existe el expediente " + e.getIdExpediente());
		}
		List<ExpedienteType> salida = new ArrayList<ExpedienteType>();
		for (ExpedienteType e : exps) {
			String k = clave(e);
			if (op == CREAR) {
				FASES.put(k, new LinkedHashMap<String, FaseType>());
				INTERESADOS_EXP.put(k, new ArrayList<InteresadoType>());
			}
			if (op == CREAR || op == MODIFICAR) EXPEDIENTES.put(k, e);
			if (op == CREAR || op == ABRIR_FASE || op == CERRAR_FASE)
				for (FaseType f : fases(e)) FASES.get(k).put(f.getIdFase(), f);
			if (op == BORRAR_FASE)
				for (FaseType f : fases(e)) FASES.get(k).remove(f.getIdFase());
			if (op == CREAR || op == PONER_INTERESADO || op == QUITAR_INTERESADO)
				for (InteresadoType i : interesados(e)) {
					String razon = i.getRazonInteres();
					for (Iterator<InteresadoType> it = INTERESADOS_EXP.get(k).iterator(); it.hasNext();) {
						InteresadoType g = it.next();
						if (igual(g.getCiwa(), i.getCiwa()) && (razon == null || igual(g.getRazonInteres(), razon))) it.remove();
					}
					if (i.getRazonInteresNueva() != null) i.setRazonInteres(i.getRazonInteresNueva());
					if (op != QUITAR_INTERESADO) INTERESADOS_EXP.get(k).add(i);
				}
			if (op == BORRAR) {
				EXPEDIENTES.remove(k);
				FASES.remove(k);
				INTERESADOS_EXP.remove(k);
			}
			if (op == CONSULTAR && EXPEDIENTES.containsKey(k)) {
				ExpedienteType g = EXPEDIENTES.get(k);
				g.setFases(FASES.get(k).values().toArray(new FaseType[0]));
				ExpedienteTypeInteresados ei = new ExpedienteTypeInteresados();
				ei.setInteresado(INTERESADOS_EXP.get(k).toArray(new InteresadoType[0]));
				g.setInteresados(ei);
				salida.add(g);
			}
		}
		r.setExpedientes(op == CONSULTAR ? salida.toArray(new ExpedienteType[salida.size()]) : exps);
		return r;
	}

	/** Alta (da CIWA, o el ya dado al mismo identificador), modificaci&#243;n y baja de interesados. */
	private static synchronized InteresadoMultiple interesados(int op, InteresadoMultiple p) {
		InteresadoMultiple r = new InteresadoMultiple();
		r.setBusObject(p.getBusObject() != null ? p.getBusObject() : new BusObjectType());
		InteresadoType[] ints = p.getInteresados() != null ? p.getInteresados() : new InteresadoType[0];
		for (InteresadoType i : ints) {
			if (op != CREAR && !INTERESADOS.containsKey(i.getCiwa()))
				return error(r, r.getBusObject(), "INT-0002", "No existe el interesado con CIWA " + i.getCiwa());
			if (op != BORRAR && !"C".equals(i.getTipoInteresado()) && !"E".equals(i.getTipoInteresado()))
				return error(r, r.getBusObject(), "INT-0001", "Tipo de interesado no v\u00E1lido: " + i.getTipoInteresado());
		}
		for (InteresadoType i : ints) {
			if (op == CREAR && (i.getCiwa() == null || i.getCiwa().equals(""))) {
				for (InteresadoType g : INTERESADOS.values())
					if (i.getNifCif() != null && i.getNifCif().equals(g.getNifCif()) && igual(i.getTipoIdentificador(), g.getTipoIdentificador()))
						i.setCiwa(g.getCiwa());
				if (i.getCiwa() == null || i.getCiwa().equals("")) i.setCiwa(String.valueOf(++ultimoCiwa));
			}
			if (op == BORRAR) INTERESADOS.remove(i.getCiwa());
			else INTERESADOS.put(i.getCiwa(), i);
		}
		r.setInteresados(ints);
		return r;
	}

	/** Devuelve la respuesta con el error funcional en su cabecera. */
	private static <T> T error(T respuesta, BusObjectType cabecera, String codigo, String descripcion) {
		cabecera.setException(new BusExceptionType(new ErrorBusType(codigo, descripcion, null, null)));
		return respuesta;
	}

	private static String clave(ExpedienteType e) {
		return e.getIdTramitador() + "/" + e.getIdExpediente();
	}

	private static FaseType[] fases(ExpedienteType e) {
		return e.getFases() != null ? e.getFases() : new FaseType[0];
	}

	private static InteresadoType[] interesados(ExpedienteType e) {
		return e.getInteresados() != null && e.getInteresados().getInteresado() != null ? e.getInteresados().getInteresado() : new InteresadoType[0];
	}

	private static boolean igual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
