/*
 * Describes an act type owned by a sistema: key, abbreviation, description and the owning
 * TrSistema. CAMPO_ABREVIATURA and CAMPO_REFSTMA name the C_ABREVIATURA and STMA_X_STMA columns,
 * so queries can find an act type by abbreviation within one sistema.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Tipo de acto de un sistema (TR_TIPOS_ACTOS).
 */
public class TrTipoActo implements Serializable {

	private TpoPK REFTIPOACTO = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	/**
	 * There is no key-only setter here, so callers supply a complete TrSistema object.
	 */
	private TrSistema STMA = null;

	public static final Campo CAMPO_ABREVIATURA = new CampoSimple("TR_TIPOS_ACTOS.C_ABREVIATURA", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_TIPOS_ACTOS.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFTIPOACTO() { return REFTIPOACTO; }
	public void setREFTIPOACTO(TpoPK _REFTIPOACTO) { REFTIPOACTO = _REFTIPOACTO; }

	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
}
