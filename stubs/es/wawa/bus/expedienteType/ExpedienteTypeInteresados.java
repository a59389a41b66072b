// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.expedienteType;

/** Interesados de un expediente. */
public class ExpedienteTypeInteresados implements java.io.Serializable {
	private es.wawa.bus.interesadoType.InteresadoType[] interesado;

	public es.wawa.bus.interesadoType.InteresadoType[] getInteresado() { return interesado; }
	public void setInteresado(es.wawa.bus.interesadoType.InteresadoType[] interesado) { this.interesado = interesado; }
}
