// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.busObjectType;

import java.math.BigDecimal;

/** Cabecera de cada mensaje del bus; en la respuesta trae la excepci&#243;n, si la hubo. */
public class BusObjectType implements java.io.Serializable {
	private String fechaActual;
	private String idComponente;
	private BigDecimal idPrimitiva;
	private String nombrePrimitiva;
	private String rol;
	private BigDecimal timeoutRespuesta;
	private String usuario;
	private es.wawa.bus.busExceptionType.BusExceptionType exception;

	public void setFechaActual(String fechaActual) { this.fechaActual = fechaActual; }
	public void setIdComponente(String idComponente) { this.idComponente = idComponente; }
	public void setIdPrimitiva(BigDecimal idPrimitiva) { this.idPrimitiva = idPrimitiva; }
	public void setNombrePrimitiva(String nombrePrimitiva) { this.nombrePrimitiva = nombrePrimitiva; }
	public void setRol(String rol) { this.rol = rol; }
	public void setTimeoutRespuesta(BigDecimal timeoutRespuesta) { this.timeoutRespuesta = timeoutRespuesta; }
	public void setUsuario(String usuario) { this.usuario = usuario; }
	public es.wawa.bus.busExceptionType.BusExceptionType getException() { return exception; }
	public void setException(es.wawa.bus.busExceptionType.BusExceptionType exception) { this.exception = exception; }
}
