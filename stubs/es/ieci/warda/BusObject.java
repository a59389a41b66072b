// Stand-in for the document archive service's client (in-process, for tests and local runs).
package es.ieci.warda;

import java.util.Calendar;

/** Cabecera de cada petici&#243;n al archivo. */
public class BusObject implements java.io.Serializable {
	private Calendar fechaActual;
	private long idSistema;
	private int idPrimitiva;
	private String usuario;
	private String nombrePrimitiva;
	private String rol;
	private long timeOutRespuesta;

	public Calendar getFechaActual() { return fechaActual; }
	public void setFechaActual(Calendar fechaActual) { this.fechaActual = fechaActual; }
	public long getIdSistema() { return idSistema; }
	public void setIdSistema(long idSistema) { this.idSistema = idSistema; }
	public int getIdPrimitiva() { return idPrimitiva; }
	public void setIdPrimitiva(int idPrimitiva) { this.idPrimitiva = idPrimitiva; }
	public String getUsuario() { return usuario; }
	public void setUsuario(String usuario) { this.usuario = usuario; }
	public String getNombrePrimitiva() { return nombrePrimitiva; }
	public void setNombrePrimitiva(String nombrePrimitiva) { this.nombrePrimitiva = nombrePrimitiva; }
	public String getRol() { return rol; }
	public void setRol(String rol) { this.rol = rol; }
	public long getTimeOutRespuesta() { return timeOutRespuesta; }
	public void setTimeOutRespuesta(long timeOutRespuesta) { this.timeOutRespuesta = timeOutRespuesta; }
}
