// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.metafaseType;

/** Metafase de una fase. */
public class MetafaseType implements java.io.Serializable {
	private String nombre;

	public void setNombre(String nombre) { this.nombre = nombre; }
}
