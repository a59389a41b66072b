/*
 * Pairs an error key with its message text. Both are plain nullable fields with no validation.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Mensaje de error de la aplicacion (TR_ERRORES).
 */
public class TrError implements Serializable {

	private TpoPK REFERROR = null;
	private String MENSAJE = null;

	public TpoPK getREFERROR() { return REFERROR; }
	public void setREFERROR(TpoPK _REFERROR) { REFERROR = _REFERROR; }

	public String getMENSAJE() { return MENSAJE; }
	public void setMENSAJE(String _MENSAJE) { MENSAJE = _MENSAJE; }
}
