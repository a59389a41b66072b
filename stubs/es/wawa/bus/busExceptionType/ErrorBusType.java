// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.busExceptionType;

/** Error funcional y/o t&#233;cnico de una respuesta del bus. */
public class ErrorBusType implements java.io.Serializable {
	private String errorCodeFuncional, errorDescFuncional, errorCodeTecnico, errorDescTecnico;

	public ErrorBusType(String errorCodeFuncional, String errorDescFuncional, String errorCodeTecnico, String errorDescTecnico) {
		this.errorCodeFuncional = errorCodeFuncional;
		this.errorDescFuncional = errorDescFuncional;
		this.errorCodeTecnico = errorCodeTecnico;
		this.errorDescTecnico = errorDescTecnico;
	}
	public String getErrorCodeFuncional() { return errorCodeFuncional; }
	public String getErrorDescFuncional() { return errorDescFuncional; }
	public String getErrorCodeTecnico() { return errorCodeTecnico; }
	public String getErrorDescTecnico() { return errorDescTecnico; }
}
