/*
 * Links a document key to a TrInteresadoExpediente, a TrRazonInteres and notes, plus REFTIPODOC
 * and NOMBRETIPODOC, which can only be set. Serializing it also writes the nested
 * TrInteresadoExpediente and, through it, any non-null TrInteresado and TrExpediente.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrRazonInteres;

/** Interesado de un documento de expediente, con el tipo de documento. */
public class TrInteresadoDocumento implements Serializable {

	private TpoPK REFDOCEXP = null;
	private TrInteresadoExpediente INTERESADOEXP = null;
	/**
	 * This RAZONINT is separate from the one inside INTERESADOEXP; setting either leaves the other
	 * unchanged.
	 */
	private TrRazonInteres RAZONINT = null;
	private String OBSERVACIONES = null;
	private TpoPK REFTIPODOC = null;
	private String NOMBRETIPODOC = null;

	public TpoPK getREFDOCEXP() { return REFDOCEXP; }
	public void setREFDOCEXP(TpoPK _REFDOCEXP) { REFDOCEXP = _REFDOCEXP; }
	public TrInteresadoExpediente getINTERESADOEXP() { return INTERESADOEXP; }
	public void setINTERESADOEXP(TrInteresadoExpediente _INTERESADOEXP) { INTERESADOEXP = _INTERESADOEXP; }
	public TrRazonInteres getRAZONINT() { return RAZONINT; }
	public void setRAZONINT(TrRazonInteres _RAZONINT) { RAZONINT = _RAZONINT; }
	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public void setREFTIPODOC(TpoPK _REFTIPODOC) { REFTIPODOC = _REFTIPODOC; }
	public void setNOMBRETIPODOC(String _NOMBRETIPODOC) { NOMBRETIPODOC = _NOMBRETIPODOC; }
}
