// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.faseType;

/** Fase de un expediente; el estado es EF01 (abierta) o EF02 (cerrada). */
public class FaseType implements java.io.Serializable {
	private String idExpediente;
	private String idTramitador;
	private String idFase;
	private String fase;
	private String denominacion;
	private String observaciones;
	private String fechaInicio;
	private String fechaMaxima;
	private String fechaFin;
	private String estado;
	private String condicion;
	private es.wawa.bus.metafaseType.MetafaseType metafase;

	public void setIdExpediente(String idExpediente) { this.idExpediente = idExpediente; }
	public void setIdTramitador(String idTramitador) { this.idTramitador = idTramitador; }
	public String getIdFase() { return idFase; }
	public void setIdFase(String idFase) { this.idFase = idFase; }
	public void setFase(String fase) { this.fase = fase; }
	public void setDenominacion(String denominacion) { this.denominacion = denominacion; }
	public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
	public void setFechaInicio(String fechaInicio) { this.fechaInicio = fechaInicio; }
	public void setFechaMaxima(String fechaMaxima) { this.fechaMaxima = fechaMaxima; }
	public void setFechaFin(String fechaFin) { this.fechaFin = fechaFin; }
	public String getEstado() { return estado; }
	public void setEstado(String estado) { this.estado = estado; }
	public void setCondicion(String condicion) { this.condicion = condicion; }
	public void setMetafase(es.wawa.bus.metafaseType.MetafaseType metafase) { this.metafase = metafase; }
}
