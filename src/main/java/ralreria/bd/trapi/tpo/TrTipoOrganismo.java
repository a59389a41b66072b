/*
 * Holds an organismo type: TpoPK key, plus abbreviation, description, CODWANDA and OBSOLETO as
 * strings. It exposes two Campo constants, so a type can be looked up either by key through X_TIOR
 * or by abbreviation through C_ABREVIATURA.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Tipo de organismo (GN_TIPOS_ORGANISMO). */
public class TrTipoOrganismo implements Serializable {

	private TpoPK REFTIPOORG = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	private String CODWANDA = null;
	private String OBSOLETO = null;

	/**
	 * The key column is typed as number, matching the numeric value a TpoPK carries, while the
	 * abbreviation column is varchar2.
	 */
	public static final Campo CAMPO_REFTIPOORG = new CampoSimple("GN_TIPOS_ORGANISMO.X_TIOR", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_ABREVIATURA = new CampoSimple("GN_TIPOS_ORGANISMO.C_ABREVIATURA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFTIPOORG() { return REFTIPOORG; }
	public void setREFTIPOORG(TpoPK _REFTIPOORG) { REFTIPOORG = _REFTIPOORG; }
	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }
	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }
}
