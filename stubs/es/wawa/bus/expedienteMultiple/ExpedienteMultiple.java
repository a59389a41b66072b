// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.expedienteMultiple;

/** Mensaje del bus con expedientes. */
public class ExpedienteMultiple implements java.io.Serializable {
	private es.wawa.bus.busObjectType.BusObjectType busObject;
	private es.wawa.bus.expedienteType.ExpedienteType[] expedientes;

	public es.wawa.bus.busObjectType.BusObjectType getBusObject() { return busObject; }
	public void setBusObject(es.wawa.bus.busObjectType.BusObjectType busObject) { this.busObject = busObject; }
	public es.wawa.bus.expedienteType.ExpedienteType[] getExpedientes() { return expedientes; }
	public void setExpedientes(es.wawa.bus.expedienteType.ExpedienteType[] expedientes) { this.expedientes = expedientes; }
}
