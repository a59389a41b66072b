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
	public void setUsuario(String usuario) { this.usuario = usuario; }
	public void setAplicacion(String aplicacion) { this.aplicacion = aplicacion; }
	public void setReferencia(String referencia) { this.referencia = referencia; }
	public String getAsunto() { return asunto; }
	public void setAsunto(String asunto) { this.asunto = asunto; }
	public void setTexto(String texto) { this.texto = texto; }
	public void setRemitenteNombre(String remitenteNombre) { this.remitenteNombre = remitenteNombre; }
	public void setRemitenteEmail(String remitenteEmail) { this.remitenteEmail = remitenteEmail; }
	public void setFirmaCascada(boolean firmaCascada) { this.firmaCascada = firmaCascada; }
	public void setFechaCaducidad(Calendar fechaCaducidad) { this.fechaCaducidad = fechaCaducidad; }
	public String getEstado() { return estado; }
	public void setEstado(String estado) { this.estado = estado; }
}
