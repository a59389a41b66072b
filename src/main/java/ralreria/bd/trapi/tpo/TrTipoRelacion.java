/*
 * Holds a relation type of a sistema: key, name, description and the owning TrSistema, each set
 * and read directly. It has no Campo constants and no lazy creation.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Tipo de relacion de un sistema (TR_TIPOS_RELACIONES).
 */
public class TrTipoRelacion implements Serializable {

	private TpoPK REFTIPORELA = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	/**
	 * Comparing two relation types' STMA with equals uses TrSistema's comparison, which looks only
	 * at the keys.
	 */
	private TrSistema STMA = null;

	public TpoPK getREFTIPORELA() { return REFTIPORELA; }
	public void setREFTIPORELA(TpoPK _REFTIPORELA) { REFTIPORELA = _REFTIPORELA; }

	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
}
