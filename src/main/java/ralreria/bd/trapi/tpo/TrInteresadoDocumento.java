/*
 * Ties an interested party of an expediente to a document, with a reason and observations. Three
 * setters fill one lazily created TrInteresadoExpediente with expediente, party and reason keys. A
 * separate RAZONINT holds this object's own reason.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/** Interesado de un documento de expediente (TR_INTERESADOS_DOCUMENTO). */
public class TrInteresadoDocumento implements Serializable {

	private TpoPK REFDOCEXP = null;
	private TrInteresadoExpediente INTERESADOEXP = null;
	private TrRazonInteres RAZONINT = null;
	private String OBSERVACIONES = null;

	public TpoPK getREFDOCEXP() { return REFDOCEXP; }
	public void setREFDOCEXP(TpoPK _REFDOCEXP) { REFDOCEXP = _REFDOCEXP; }
	public TrInteresadoExpediente getINTERESADOEXP() { return INTERESADOEXP; }
	/**
	 * setREFEXPEDIENTE, setREFINTERESADO and setREFRAZONINTEXP share one INTERESADOEXP. Whichever
	 * runs first creates it and the others add to it, so their call order does not matter.
	 */
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) {
		if (INTERESADOEXP == null) INTERESADOEXP = new TrInteresadoExpediente();
		INTERESADOEXP.setREFEXPEDIENTE(_REFEXPEDIENTE);
	}
	public void setREFINTERESADO(TpoPK _REFINTERESADO) {
		if (INTERESADOEXP == null) INTERESADOEXP = new TrInteresadoExpediente();
		INTERESADOEXP.setREFINTERESADO(_REFINTERESADO);
	}
	/**
	 * This reason key goes to INTERESADOEXP's RAZONINT. This object's own RAZONINT is filled only
	 * by setREFRAZONINT.
	 */
	public void setREFRAZONINTEXP(TpoPK _REFRAZONINTEXP) {
		if (INTERESADOEXP == null) INTERESADOEXP = new TrInteresadoExpediente();
		INTERESADOEXP.setREFRAZONINT(_REFRAZONINTEXP);
	}
	public TrRazonInteres getRAZONINT() { return RAZONINT; }
	public void setREFRAZONINT(TpoPK _REFRAZONINT) {
		if (RAZONINT == null) RAZONINT = new TrRazonInteres();
		RAZONINT.setREFRAZONINT(_REFRAZONINT);
	}
	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
}
