/*
 * Holds a publication type for a normativa: TpoPK key, abbreviation, description, the OBSOLETO
 * string and CODWANDA as an Integer. CAMPO_ABREVIATURA maps the C_ABREVIATURA column for lookups
 * by abbreviation.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Tipo de publicacion de una normativa (TR_TIPOS_PUBLICACION).
 */
public class TrTipoPublicacion implements Serializable {

	private TpoPK REFTIPOPUB = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	/**
	 * A boxed Integer, as in TrTipoComponente. It is null until set, so unboxing it without a
	 * check throws NullPointerException.
	 */
	private Integer CODWANDA = null;
	private String OBSOLETO = null;

	public static final Campo CAMPO_ABREVIATURA = new CampoSimple("TR_TIPOS_PUBLICACION.C_ABREVIATURA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFTIPOPUB() { return REFTIPOPUB; }
	public void setREFTIPOPUB(TpoPK _REFTIPOPUB) { REFTIPOPUB = _REFTIPOPUB; }

	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public Integer getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(Integer _CODWANDA) { CODWANDA = _CODWANDA; }

	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }
}
