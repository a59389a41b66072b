// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.procedimientoType;

/** Procedimiento de un expediente. */
public class ProcedimientoType implements java.io.Serializable {
	private String idProcedimiento;

	public void setIdProcedimiento(String idProcedimiento) { this.idProcedimiento = idProcedimiento; }
}
