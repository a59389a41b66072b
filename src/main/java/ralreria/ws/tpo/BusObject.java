/*
 * Carries the header sent as the first argument of every TrServicioWS operation. It is a plain
 * JavaBean: its getter/setter pairs let the Axis bean serializer, registered for it in
 * TrServicioWSServiceLocator, map each property to an element of the request.
 */
package ralreria.ws.tpo;

import java.io.Serializable;

/** Cabecera de cada petición a los servicios web: primitiva, componentes, usuario, rol y tiempo de espera. */
public class BusObject implements Serializable {

	private String nombrePrimitiva;
	/**
	 * The id and timeout fields are primitive longs, so an unset one is sent as 0 rather than left
	 * out. The string fields stay null until set.
	 */
	private long idPrimitiva;
	private long idComponente;
	private long idComponenteDestino;
	private String usuario;
	private String rol;
	private long timeOutRespuesta;

	public String getNombrePrimitiva() { return nombrePrimitiva; }
	public void setNombrePrimitiva(String _nombrePrimitiva) { nombrePrimitiva = _nombrePrimitiva; }
	public long getIdPrimitiva() { return idPrimitiva; }
	public void setIdPrimitiva(long _idPrimitiva) { idPrimitiva = _idPrimitiva; }
	public long getIdComponente() { return idComponente; }
	public void setIdComponente(long _idComponente) { idComponente = _idComponente; }
	public long getIdComponenteDestino() { return idComponenteDestino; }
	public void setIdComponenteDestino(long _idComponenteDestino) { idComponenteDestino = _idComponenteDestino; }
	public String getUsuario() { return usuario; }
	public void setUsuario(String _usuario) { usuario = _usuario; }
	public String getRol() { return rol; }
	public void setRol(String _rol) { rol = _rol; }
	public long getTimeOutRespuesta() { return timeOutRespuesta; }
	public void setTimeOutRespuesta(long _timeOutRespuesta) { timeOutRespuesta = _timeOutRespuesta; }
}
