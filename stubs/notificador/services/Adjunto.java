// Stand-in for the electronic notification service's client (in-process, for tests and local runs).
package notificador.services;

/** Documento adjunto a una notificaci&#243;n. */
public class Adjunto implements java.io.Serializable {
	private String nombre;
	private String tipoMime;
	private byte[] contenido;
	private String hash;

	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public String getTipoMime() { return tipoMime; }
	public void setTipoMime(String tipoMime) { this.tipoMime = tipoMime; }
	public byte[] getContenido() { return contenido; }
	public void setContenido(byte[] contenido) { this.contenido = contenido; }
	public String getHash() { return hash; }
	public void setHash(String hash) { this.hash = hash; }
}
