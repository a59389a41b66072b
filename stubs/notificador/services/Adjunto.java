// Stand-in for the electronic notification service's client (in-process, for tests and local runs).
package notificador.services;

/** Documento adjunto a una notificaci&#243;n. */
public class Adjunto implements java.io.Serializable {
	private String nombre;
	private String tipoMime;
	private byte[] contenido;
	private String hash;

	public void setNombre(String nombre) { this.nombre = nombre; }
	public void setTipoMime(String tipoMime) { this.tipoMime = tipoMime; }
	public void setContenido(byte[] contenido) { this.contenido = contenido; }
	public void setHash(String hash) { this.hash = hash; }
}
