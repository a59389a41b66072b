/*
 * Bean describing one phase of a procedure: its numeric id, name, description, and metafase code
 * with its description. It appears nested as TrFaseActual.fase and as the start and end phases of
 * TrTransicionPosible.
 */
package ralreria.ws.tpo;

import java.io.Serializable;
import java.math.BigDecimal;

/** Fase de un procedimiento. */
public class TrFase implements Serializable {

	/**
	 * A BigDecimal, the same type as the idFase parameter of consultarTransiciones,
	 * tramitarExpediente and enviarDocumento, so a value read here can be passed back unchanged.
	 */
	private BigDecimal idFase;
	private String nombre;
	private String descripcion;
	private String metafase;
	private String descMetafase;

	public BigDecimal getIdFase() { return idFase; }
	public void setIdFase(BigDecimal _idFase) { idFase = _idFase; }
	public String getNombre() { return nombre; }
	public void setNombre(String _nombre) { nombre = _nombre; }
	public String getDescripcion() { return descripcion; }
	public void setDescripcion(String _descripcion) { descripcion = _descripcion; }
	public String getMetafase() { return metafase; }
	public void setMetafase(String _metafase) { metafase = _metafase; }
	public String getDescMetafase() { return descMetafase; }
	public void setDescMetafase(String _descMetafase) { descMetafase = _descMetafase; }
}
