/*
 * Links an expediente key to an interested party and a reason of interest, with observations. The
 * party and reason are stubs built from their keys.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;

/** Interesado de un expediente por una razon de interes (TR_INTERESADOS_EXPEDIENTE). */
public class TrInteresadoExpediente implements Serializable {

	private TpoPK REFEXPEDIENTE = null;
	private TrInteresado INTERESADO = null;
	private TrRazonInteres RAZONINT = null;
	private String OBSERVACIONES = null;

	public TpoPK getREFEXPEDIENTE() { return REFEXPEDIENTE; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	public TrInteresado getINTERESADO() { return INTERESADO; }
	/**
	 * The first call creates a TrInteresado from another package; later calls overwrite the key on
	 * that stub.
	 */
	public void setREFINTERESADO(TpoPK _REFINTERESADO) {
		if (INTERESADO == null) INTERESADO = new TrInteresado();
		INTERESADO.setREFINTERESADO(_REFINTERESADO);
	}
	public TrRazonInteres getRAZONINT() { return RAZONINT; }
	/**
	 * This setter builds RAZONINT the same way. TrInteresadoDocumento.setREFRAZONINTEXP calls it
	 * on its nested object.
	 */
	public void setREFRAZONINT(TpoPK _REFRAZONINT) {
		if (RAZONINT == null) RAZONINT = new TrRazonInteres();
		RAZONINT.setREFRAZONINT(_REFRAZONINT);
	}
	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
}
