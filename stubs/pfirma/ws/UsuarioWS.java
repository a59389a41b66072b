// Stand-in for the signature portal service's client (in-process, for tests and local runs).
package pfirma.ws;

/** Usuario (firmante) del portal. */
public class UsuarioWS implements java.io.Serializable {
	private String dni;

	public void setDni(String dni) { this.dni = dni; }
}
