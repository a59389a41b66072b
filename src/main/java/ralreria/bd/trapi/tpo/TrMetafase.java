/*
 * Carries a metafase row: its key, name, description, order, an INFORMAR string and the owning
 * sistema. The sistema can be set whole through setSTMA, or by key alone through setREFSTMA, which
 * fills in a bare TrSistema.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Metafase de un sistema (TR_METAFASES).
 */
public class TrMetafase implements Serializable {

	private TpoPK REFMETAFASE = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private Integer ORDEN = null;
	private String INFORMAR = null;
	private TrSistema STMA = null;

	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_METAFASES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_METAFASES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFMETAFASE() { return REFMETAFASE; }
	public void setREFMETAFASE(TpoPK _REFMETAFASE) { REFMETAFASE = _REFMETAFASE; }

	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }

	public String getINFORMAR() { return INFORMAR; }
	public void setINFORMAR(String _INFORMAR) { INFORMAR = _INFORMAR; }

	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
	/**
	 * Creates an empty TrSistema on the first call and afterwards only writes the key into the
	 * existing object. If that object came from setSTMA and is shared, every holder sees the new
	 * key.
	 */
	public void setREFSTMA(TpoPK _REFSTMA) {
		if (STMA == null) STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}
}
