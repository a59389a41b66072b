/*
 * Carries a parametro definition: key, name, description, a type code, a size and the owning
 * sistema. The sistema can only be set here as a whole object, with no key-only setter like the
 * one in TrMetafase, so a caller holding just the sistema key must build the TrSistema first.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Parametro de un sistema (TR_PARAMETROS).
 */
public class TrParametro implements Serializable {

	private TpoPK REFPARAM = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private String TIPO = null;
	/**
	 * TAMANIO is boxed, so null means no size recorded rather than zero.
	 */
	private Integer TAMANIO = null;
	private TrSistema STMA = null;

	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_PARAMETROS.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_PARAMETROS.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFPARAM() { return REFPARAM; }
	public void setREFPARAM(TpoPK _REFPARAM) { REFPARAM = _REFPARAM; }

	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }

	public Integer getTAMANIO() { return TAMANIO; }
	public void setTAMANIO(Integer _TAMANIO) { TAMANIO = _TAMANIO; }

	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
}
