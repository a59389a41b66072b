// Stand-in for the document archive service's client (in-process, for tests and local runs).
package es.ieci.warda;

/** Anexo binario de un documento, con sus firmas. */
public class Anexo implements java.io.Serializable {
	private String id;
	private String nombre;
	private int orden;
	private Firma[] firmas;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public int getOrden() { return orden; }
	public void setOrden(int orden) { this.orden = orden; }
	public Firma[] getFirmas() { return firmas; }
	public void setFirmas(Firma[] firmas) { this.firmas = firmas; }
}
