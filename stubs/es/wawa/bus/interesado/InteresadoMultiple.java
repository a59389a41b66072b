// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.interesado;

/** Mensaje del bus con interesados. */
public class InteresadoMultiple implements java.io.Serializable {
	private es.wawa.bus.busObjectType.BusObjectType busObject;
	private es.wawa.bus.interesadoType.InteresadoType[] interesados;

	public es.wawa.bus.busObjectType.BusObjectType getBusObject() { return busObject; }
	public void setBusObject(es.wawa.bus.busObjectType.BusObjectType busObject) { this.busObject = busObject; }
	public es.wawa.bus.interesadoType.InteresadoType[] getInteresados() { return interesados; }
	public void setInteresados(es.wawa.bus.interesadoType.InteresadoType[] interesados) { this.interesados = interesados; }
}
