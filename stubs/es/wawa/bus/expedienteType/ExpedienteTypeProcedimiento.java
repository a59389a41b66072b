// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.expedienteType;

/** Procedimientos de un expediente. */
public class ExpedienteTypeProcedimiento implements java.io.Serializable {
	private es.wawa.bus.procedimientoType.ProcedimientoType[] procedimiento;

	public void setProcedimiento(es.wawa.bus.procedimientoType.ProcedimientoType[] procedimiento) { this.procedimiento = procedimiento; }
}
