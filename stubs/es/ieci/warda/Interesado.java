// Stand-in for the document archive service's client (in-process, for tests and local runs).
package es.ieci.warda;

/** Interesado de un documento. */
public class Interesado implements java.io.Serializable {
	private String ciwa;
	private String nif;
	private String nombre;
	private String razonInteres;

	public String getCiwa() { return ciwa; }
	public void setCiwa(String ciwa) { this.ciwa = ciwa; }
	public String getNif() { return nif; }
	public void setNif(String nif) { this.nif = nif; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public String getRazonInteres() { return razonInteres; }
	public void setRazonInteres(String razonInteres) { this.razonInteres = razonInteres; }
}
