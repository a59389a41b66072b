/*
 * Holds an indication type: TpoPK key, plus abbreviation, description, CODWANDA and OBSOLETO as
 * strings. CAMPO_ABREVIATURA names the C_ABREVIATURA column of TR_TIPOS_INDICACION, so a type can
 * be found by abbreviation instead of by key.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Tipo de indicacion de ficha (TR_TIPOS_INDICACION).
 */
public class TrTipoIndicacion implements Serializable {

	private TpoPK REFTIPOIND = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	private String CODWANDA = null;
	/**
	 * A plain string; nothing in this class filters obsolete types out, so code listing types has
	 * to check it itself.
	 */
	private String OBSOLETO = null;

	public static final Campo CAMPO_ABREVIATURA = new CampoSimple("TR_TIPOS_INDICACION.C_ABREVIATURA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFTIPOIND() { return REFTIPOIND; }
	public void setREFTIPOIND(TpoPK _REFTIPOIND) { REFTIPOIND = _REFTIPOIND; }

	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }

	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }
}
