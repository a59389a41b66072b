// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.busExceptionType;

/** Excepci&#243;n que el bus devuelve en la cabecera de la respuesta. */
public class BusExceptionType implements java.io.Serializable {
	private ErrorBusType exception;

	public BusExceptionType(ErrorBusType exception) { this.exception = exception; }
	public ErrorBusType getException() { return exception; }
}
