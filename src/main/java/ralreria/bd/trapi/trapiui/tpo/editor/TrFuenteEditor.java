/*
 * Serializable pair of a font name and its source as read from the editor XML, with a plain getter
 * and setter for each.
 */
package ralreria.bd.trapi.trapiui.tpo.editor;

import java.io.Serializable;

/** Fuente definida en el XML del editor. */
public class TrFuenteEditor implements Serializable {

	private String nombre;
	private String source;

	public void setNombre(String _nombre) { nombre = _nombre; }
	public String getNombre() { return nombre; }
	public void setSource(String _source) { source = _source; }
	public String getSource() { return source; }
}
