// Stand-in for the document archive service's client (in-process, for tests and local runs).
package es.ieci.warda;

import java.util.Calendar;

/** Documento cabecera del archivo, con sus anexos. */
public class Documento implements java.io.Serializable {
	private String id;
	private String idOrganismo;
	private String unidadProductora;
	private Calendar fechaCreacion;
	private String tipo;
	private String estado;
	private String reutilizable;
	private String version;
	private String codigoProcedimiento;
	private String numeroExpediente;
	private String descripcionExpediente;
	private String autor;
	private Interesado[] interesados;
	private Anexo[] anexos;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getIdOrganismo() { return idOrganismo; }
	public void setIdOrganismo(String idOrganismo) { this.idOrganismo = idOrganismo; }
	public String getUnidadProductora() { return unidadProductora; }
	public void setUnidadProductora(String unidadProductora) { this.unidadProductora = unidadProductora; }
	public Calendar getFechaCreacion() { return fechaCreacion; }
	public void setFechaCreacion(Calendar fechaCreacion) { this.fechaCreacion = fechaCreacion; }
	public String getTipo() { return tipo; }
	public void setTipo(String tipo) { this.tipo = tipo; }
	public String getEstado() { return estado; }
	public void setEstado(String estado) { this.estado = estado; }
	public String getReutilizable() { return reutilizable; }
	public void setReutilizable(String reutilizable) { this.reutilizable = reutilizable; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getCodigoProcedimiento() { return codigoProcedimiento; }
	public void setCodigoProcedimiento(String codigoProcedimiento) { this.codigoProcedimiento = codigoProcedimiento; }
	public String getNumeroExpediente() { return numeroExpediente; }
	public void setNumeroExpediente(String numeroExpediente) { this.numeroExpediente = numeroExpediente; }
	public String getDescripcionExpediente() { return descripcionExpediente; }
	public void setDescripcionExpediente(String descripcionExpediente) { this.descripcionExpediente = descripcionExpediente; }
	public String getAutor() { return autor; }
	public void setAutor(String autor) { this.autor = autor; }
	public Interesado[] getInteresados() { return interesados; }
	public void setInteresados(Interesado[] interesados) { this.interesados = interesados; }
	public Anexo[] getAnexos() { return anexos; }
	public void setAnexos(Anexo[] anexos) { this.anexos = anexos; }
}
