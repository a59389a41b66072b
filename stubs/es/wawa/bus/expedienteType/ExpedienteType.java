// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.expedienteType;

/** Expediente, identificado en el bus por tramitador e id. */
public class ExpedienteType implements java.io.Serializable {
	private String idExpediente;
	private String idTramitador;
	private String numeroExpediente;
	private String titulo;
	private String estado;
	private String organoTramita;
	private String consejeria;
	private String fechaAlta;
	private String fechaArchivado;
	private String observaciones;
	private String URLExpedienteTramitador;
	private ExpedienteTypeProcedimiento procedimiento;
	private ExpedienteTypeInteresados interesados;
	private es.wawa.bus.faseType.FaseType[] fases;

	public String getIdExpediente() { return idExpediente; }
	public void setIdExpediente(String idExpediente) { this.idExpediente = idExpediente; }
	public String getIdTramitador() { return idTramitador; }
	public void setIdTramitador(String idTramitador) { this.idTramitador = idTramitador; }
	public String getNumeroExpediente() { return numeroExpediente; }
	public void setNumeroExpediente(String numeroExpediente) { this.numeroExpediente = numeroExpediente; }
	public String getTitulo() { return titulo; }
	public void setTitulo(String titulo) { this.titulo = titulo; }
	public String getEstado() { return estado; }
	public void setEstado(String estado) { this.estado = estado; }
	public void setOrganoTramita(String organoTramita) { this.organoTramita = organoTramita; }
	public void setConsejeria(String consejeria) { this.consejeria = consejeria; }
	public void setFechaAlta(String fechaAlta) { this.fechaAlta = fechaAlta; }
	public void setFechaArchivado(String fechaArchivado) { this.fechaArchivado = fechaArchivado; }
	public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
	public void setURLExpedienteTramitador(String URLExpedienteTramitador) { this.URLExpedienteTramitador = URLExpedienteTramitador; }
	public void setProcedimiento(ExpedienteTypeProcedimiento procedimiento) { this.procedimiento = procedimiento; }
	public ExpedienteTypeInteresados getInteresados() { return interesados; }
	public void setInteresados(ExpedienteTypeInteresados interesados) { this.interesados = interesados; }
	public es.wawa.bus.faseType.FaseType[] getFases() { return fases; }
	public void setFases(es.wawa.bus.faseType.FaseType[] fases) { this.fases = fases; }
}
