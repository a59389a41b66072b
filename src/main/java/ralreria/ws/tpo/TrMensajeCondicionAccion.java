/*
 * Bean for one message in the array that tramitarExpediente returns. It carries the name,
 * description, message text and a type string; this class attaches no meaning to the type's
 * values.
 */
package ralreria.ws.tpo;

import java.io.Serializable;

/** Mensaje de una condición o acción evaluada al tramitar un expediente. */
public class TrMensajeCondicionAccion implements Serializable {

	private String nombre;
	private String descripcion;
	private String mensaje;
	private String tipo;

	public String getNombre() { return nombre; }
	public void setNombre(String _nombre) { nombre = _nombre; }
	public String getDescripcion() { return descripcion; }
	public void setDescripcion(String _descripcion) { descripcion = _descripcion; }
	public String getMensaje() { return mensaje; }
	public void setMensaje(String _mensaje) { mensaje = _mensaje; }
	public String getTipo() { return tipo; }
	public void setTipo(String _tipo) { tipo = _tipo; }
}
