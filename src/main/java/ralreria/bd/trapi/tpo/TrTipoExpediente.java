/*
 * Holds an expediente type of a sistema: key, description, abbreviation, the VIGENTE string and
 * the owning TrSistema. The TrSistema must be supplied as a full object, since no key-only setter
 * exists. No Campo constant is declared.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/** Tipo de expediente de un sistema (TR_TIPOS_EXPEDIENTES). */
public class TrTipoExpediente implements Serializable {

	private TpoPK REFTIPOEXP = null;
	private String DESCRIPCION = null;
	private String ABREVIATURA = null;
	private String VIGENTE = null;
	private TrSistema STMA = null;

	public TpoPK getREFTIPOEXP() { return REFTIPOEXP; }
	public void setREFTIPOEXP(TpoPK _REFTIPOEXP) { REFTIPOEXP = _REFTIPOEXP; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }
	public String getVIGENTE() { return VIGENTE; }
	public void setVIGENTE(String _VIGENTE) { VIGENTE = _VIGENTE; }
	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
}
