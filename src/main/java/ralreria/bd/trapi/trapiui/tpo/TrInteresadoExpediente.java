/*
 * Ties a TrInteresado to an expedient with a TrRazonInteres, notes and a REFDATOCONT key. It can
 * carry the whole TrExpediente as well as the expedient's key. All fields start null, and
 * EXPEDIENTE has a setter but no getter.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrRazonInteres;

/** Interesado de un expediente, con el interesado, la razon de interes y el expediente. */
public class TrInteresadoExpediente implements Serializable {

	/**
	 * REFEXPEDIENTE and EXPEDIENTE are set separately, so the key matches the expedient inside
	 * EXPEDIENTE only if the caller sets both to agree.
	 */
	private TpoPK REFEXPEDIENTE = null;
	private TrInteresado INTERESADO = null;
	private TrRazonInteres RAZONINT = null;
	private String OBSERVACIONES = null;
	private TpoPK REFDATOCONT = null;
	private TrExpediente EXPEDIENTE = null;

	/**
	 * The name string and type are the same as in TrInteresado.CAMPO_CIWA, but this is a distinct
	 * static instance.
	 */
	public static final Campo CAMPO_CIWA = new CampoSimple("TR_INTERESADOS.C_CIWA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFEXPEDIENTE() { return REFEXPEDIENTE; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	public TrInteresado getINTERESADO() { return INTERESADO; }
	public void setINTERESADO(TrInteresado _INTERESADO) { INTERESADO = _INTERESADO; }
	public TrRazonInteres getRAZONINT() { return RAZONINT; }
	public void setRAZONINT(TrRazonInteres _RAZONINT) { RAZONINT = _RAZONINT; }
	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public TpoPK getREFDATOCONT() { return REFDATOCONT; }
	public void setREFDATOCONT(TpoPK _REFDATOCONT) { REFDATOCONT = _REFDATOCONT; }
	public void setEXPEDIENTE(TrExpediente _EXPEDIENTE) { EXPEDIENTE = _EXPEDIENTE; }
}
