/*
 * Holds one assignment of a user to a case file, with the assignment type, start and end
 * timestamps and the reason, keyed by the file reference.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;

/** Usuario asignado a un expediente (TR_USUARIOS_ASIGNADOS). */
public class TrUsuarioAsignado implements Serializable {

	private TpoPK REFEXPEDIENTE = null;
	private TrUsuario USUARIO = null;
	private String TIPO = null;
	private Timestamp FECHAALTA = null;
	private Timestamp FECHABAJA = null;
	private String RAZONASIGNA = null;

	public TpoPK getREFEXPEDIENTE() { return REFEXPEDIENTE; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	public TrUsuario getUSUARIO() { return USUARIO; }
	/**
	 * The only way to set USUARIO: it creates a user on the first call, and later calls only
	 * overwrite that user's code, so getUSUARIO keeps returning the same object.
	 */
	public void setCODUSUARIO(String _CODUSUARIO) {
		if (USUARIO == null) USUARIO = new TrUsuario();
		USUARIO.setCODUSUARIO(_CODUSUARIO);
	}
	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public Timestamp getFECHAALTA() { return FECHAALTA; }
	public void setFECHAALTA(Timestamp _FECHAALTA) { FECHAALTA = _FECHAALTA; }
	public Timestamp getFECHABAJA() { return FECHABAJA; }
	public void setFECHABAJA(Timestamp _FECHABAJA) { FECHABAJA = _FECHABAJA; }
	public String getRAZONASIGNA() { return RAZONASIGNA; }
	public void setRAZONASIGNA(String _RAZONASIGNA) { RAZONASIGNA = _RAZONASIGNA; }
}
