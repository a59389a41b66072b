/*
 * Carries the NOMBRE, DESCRIPCION, MENSAJE and TIPO strings of one message; each of the four
 * fields has a setter and a getter, and each getter returns null until its setter is called.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

/** Mensaje de una condición o acción evaluada al tramitar un expediente. */
public class TrMensajeCondicionAccion implements Serializable {

	private String NOMBRE;
	private String DESCRIPCION;
	private String MENSAJE;
	private String TIPO;

	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getNOMBRE() { return NOMBRE; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setMENSAJE(String _MENSAJE) { MENSAJE = _MENSAJE; }
	public String getMENSAJE() { return MENSAJE; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public String getTIPO() { return TIPO; }
}
