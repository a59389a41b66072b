// Stand-in for the signature portal service's client (in-process, for tests and local runs).
package pfirma.ws;

/** Documento de una petici&#243;n de firma. */
public class DocumentoWS implements java.io.Serializable {
	private String chash;
	private String peticion;
	private String tipo;
	private String nombre;
	private String tipoMime;

	public String getChash() { return chash; }
	public void setChash(String chash) { this.chash = chash; }
	public String getPeticion() { return peticion; }
	public void setPeticion(String peticion) { this.peticion = peticion; }
	public String getTipo() { return tipo; }
	public void setTipo(String tipo) { this.tipo = tipo; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public void setTipoMime(String tipoMime) { this.tipoMime = tipoMime; }
}
