/*
 * Stores a user's signature image: the raw bytes with their format and file name, a key, and the
 * user as a plain string.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/** Imagen de la firma de un usuario (TR_FIRMAS). */
public class TrFirma implements Serializable {

	private TpoPK REFFIRMA = null;
	/**
	 * The array is kept by reference with no copy on set or get. Edits to it after setFIRMA change
	 * this record.
	 */
	private byte[] FIRMA = null;
	/**
	 * USUARIO here is a bare string, not a TrUsuario object as in TrEmpleado.
	 */
	private String USUARIO = null;
	private String FORMATO = null;
	private String NOMBREFICHERO = null;

	public TpoPK getREFFIRMA() { return REFFIRMA; }
	public void setREFFIRMA(TpoPK _REFFIRMA) { REFFIRMA = _REFFIRMA; }
	public byte[] getFIRMA() { return FIRMA; }
	public void setFIRMA(byte[] _FIRMA) { FIRMA = _FIRMA; }
	public String getUSUARIO() { return USUARIO; }
	public void setUSUARIO(String _USUARIO) { USUARIO = _USUARIO; }
	public String getFORMATO() { return FORMATO; }
	public void setFORMATO(String _FORMATO) { FORMATO = _FORMATO; }
	public String getNOMBREFICHERO() { return NOMBREFICHERO; }
	public void setNOMBREFICHERO(String _NOMBREFICHERO) { NOMBREFICHERO = _NOMBREFICHERO; }
}
