/*
 * Holds one disposition text for a firma: its key, description text and a type string, read and
 * written directly with no derived values.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Texto de disposicion de una firma (TR_TEXTOS_DISPOSICIONES).
 */
public class TrTextoDisposicionFirma implements Serializable {

	private TpoPK REFTEXTODISP = null;
	private String DESCRIPCION = null;
	/**
	 * Stored as a free string; no setter limits it to particular values.
	 */
	private String TIPO = null;

	public TpoPK getREFTEXTODISP() { return REFTEXTODISP; }
	public void setREFTEXTODISP(TpoPK _REFTEXTODISP) { REFTEXTODISP = _REFTEXTODISP; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
}
