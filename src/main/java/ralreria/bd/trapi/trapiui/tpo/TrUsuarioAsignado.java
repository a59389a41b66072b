/*
 * Serializable record of a user's assignment to an expediente: the user, assignment type, start
 * and end timestamps, reason, and the expediente given both as a key and as an object.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;

/** Usuario asignado a un expediente, con los datos del usuario y del expediente. */
public class TrUsuarioAsignado implements Serializable {

	/**
	 * This TrUsuario is the same-package subclass that also holds a firma.
	 */
	private TrUsuario USUARIO;
	private String TIPO;
	private Timestamp FECHAALTA;
	private Timestamp FECHABAJA;
	private String RAZONASIGNACION;
	/**
	 * Key and object are set separately. Nothing keeps REFEXPEDIENTE and EXPEDIENTE consistent,
	 * and neither has a getter here.
	 */
	private TpoPK REFEXPEDIENTE;
	private TrExpediente EXPEDIENTE;

	public TrUsuario getUSUARIO() { return USUARIO; }
	public void setUSUARIO(TrUsuario _USUARIO) { USUARIO = _USUARIO; }
	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public Timestamp getFECHAALTA() { return FECHAALTA; }
	public void setFECHAALTA(Timestamp _FECHAALTA) { FECHAALTA = _FECHAALTA; }
	public Timestamp getFECHABAJA() { return FECHABAJA; }
	public void setFECHABAJA(Timestamp _FECHABAJA) { FECHABAJA = _FECHABAJA; }
	public String getRAZONASIGNACION() { return RAZONASIGNACION; }
	public void setRAZONASIGNACION(String _RAZONASIGNACION) { RAZONASIGNACION = _RAZONASIGNACION; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	public void setEXPEDIENTE(TrExpediente _EXPEDIENTE) { EXPEDIENTE = _EXPEDIENTE; }
}
