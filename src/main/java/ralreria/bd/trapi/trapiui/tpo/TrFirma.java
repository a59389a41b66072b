/*
 * Holds one signature image as raw bytes, plus its key, USUARIO, FORMATO, NOMBREFICHERO and
 * NOMBREUSUDIGI; only FIRMA can be read back.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/** Imagen de la firma de un usuario, con el nombre del usuario (TR_FIRMAS, GN_USUARIOS). */
public class TrFirma implements Serializable {

	private TpoPK REFFIRMA = null;
	private byte[] FIRMA = null;
	private String USUARIO = null;
	private String FORMATO = null;
	private String NOMBREFICHERO = null;
	private String NOMBREUSUDIGI = null;

	public void setREFFIRMA(TpoPK _REFFIRMA) { REFFIRMA = _REFFIRMA; }
	/**
	 * getFIRMA returns the same array that setFIRMA received, not a copy, so a write to it from
	 * either side shows in this object; the value is null until set.
	 */
	public byte[] getFIRMA() { return FIRMA; }
	public void setFIRMA(byte[] _FIRMA) { FIRMA = _FIRMA; }
	public void setUSUARIO(String _USUARIO) { USUARIO = _USUARIO; }
	public void setFORMATO(String _FORMATO) { FORMATO = _FORMATO; }
	public void setNOMBREFICHERO(String _NOMBREFICHERO) { NOMBREFICHERO = _NOMBREFICHERO; }
	public void setNOMBREUSUDIGI(String _NOMBREUSUDIGI) { NOMBREUSUDIGI = _NOMBREUSUDIGI; }
}
