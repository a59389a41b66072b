// Stand-in for the signature portal service's client (in-process, for tests and local runs).
package pfirma.ws;

import java.util.Calendar;

/** Petici&#243;n de firma. */
public class PeticionWS implements java.io.Serializable {
	private String chash;
	private String usuario;
	private String aplicacion;
	private String referencia;
	private String asunto;
	private String texto;
	private String remitenteNombre;
	private String remitenteEmail;
	private boolean firmaCascada;
	private Calendar fechaCaducidad;
	private String estado;

	public String getChash() { return chash; }
	public void setChash(String chash) { this.chash = chash; }
	public String getUsuario() { return usuario; }
	public void setUsuario(String usuario) { this.usuario = usuario; }
	public String getAplicacion() { return aplicacion; }
	public void setAplicacion(String aplicacion) { this.aplicacion = aplicacion; }
	public String getReferencia() { return referencia; }
	public void setReferencia(String referencia) { this.referencia = referencia; }
	public String getAsunto() { return asunto; }
	public void setAsunto(String asunto) { this.asunto = asunto; }
	public String getTexto() { return texto; }
	public void setTexto(String texto) { this.texto = texto; }
	public String getRemitenteNombre() { return remitenteNombre; }
	public void setRemitenteNombre(String remitenteNombre) { this.remitenteNombre = remitenteNombre; }
	public String getRemitenteEmail() { return remitenteEmail; }
	public void setRemitenteEmail(String remitenteEmail) { this.remitenteEmail = remitenteEmail; }
	public boolean isFirmaCascada() { return firmaCascada; }
	public void setFirmaCascada(boolean firmaCascada) { this.firmaCascada = firmaCascada; }
	public Calendar getFechaCaducidad() { return fechaCaducidad; }
	public void setFechaCaducidad(Calendar fechaCaducidad) { this.fechaCaducidad = fechaCaducidad; }
	public String getEstado() { return estado; }
	public void setEstado(String estado) { this.estado = estado; }
}
