// Stand-in for the signature portal service's client (in-process, for tests and local runs).
package pfirma.ws;

import java.util.Calendar;

/** Entrega de un documento a un firmante, con su estado. */
public class EntregaWS implements java.io.Serializable {
	private String documento;
	private String dni;
	private String estado;
	private Calendar fecha;
	private String observaciones;

	public String getDocumento() { return documento; }
	public void setDocumento(String documento) { this.documento = documento; }
	public String getDni() { return dni; }
	public void setDni(String dni) { this.dni = dni; }
	public String getEstado() { return estado; }
	public void setEstado(String estado) { this.estado = estado; }
	public void setFecha(Calendar fecha) { this.fecha = fecha; }
	public String getObservaciones() { return observaciones; }
	public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
}
