/*
 * Stores one message: its key, the text, the LEIDO and PRIORIDAD strings, a timestamp, a
 * TrExpediente reference that may stay null, and the sending and receiving users, each with a
 * name. All ten fields start null and have only setters, each storing its argument unchanged.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;

/** Mensaje enviado entre usuarios del sistema. */
public class TrMensaje implements Serializable {

	private TpoPK REFMENSAJE;
	private String TEXTOMENSAJE;
	private String LEIDO;
	private Timestamp FECHA;
	private String PRIORIDAD;
	private TrExpediente EXPEDIENTE;
	private String USUARIOENV;
	private String NOMBREUSUENV;
	private String USUARIOREC;
	private String NOMBREUSUREC;

	public void setREFMENSAJE(TpoPK _REFMENSAJE) { REFMENSAJE = _REFMENSAJE; }
	public void setTEXTOMENSAJE(String _TEXTOMENSAJE) { TEXTOMENSAJE = _TEXTOMENSAJE; }
	public void setLEIDO(String _LEIDO) { LEIDO = _LEIDO; }
	public void setFECHA(Timestamp _FECHA) { FECHA = _FECHA; }
	public void setPRIORIDAD(String _PRIORIDAD) { PRIORIDAD = _PRIORIDAD; }
	public void setEXPEDIENTE(TrExpediente _EXPEDIENTE) { EXPEDIENTE = _EXPEDIENTE; }
	public void setUSUARIOENV(String _USUARIOENV) { USUARIOENV = _USUARIOENV; }
	public void setNOMBREUSUENV(String _NOMBREUSUENV) { NOMBREUSUENV = _NOMBREUSUENV; }
	public void setUSUARIOREC(String _USUARIOREC) { USUARIOREC = _USUARIOREC; }
	public void setNOMBREUSUREC(String _NOMBREUSUREC) { NOMBREUSUREC = _NOMBREUSUREC; }
}
