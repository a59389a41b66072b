/*
 * Places a parametro in a variable's parameter list at position ORDEN. Both the parametro and the
 * variable are held as whole objects, and the bean keeps no TpoPK of its own.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;

/**
 * Parametro de una variable (TR_PARAMETROS_VARIABLES).
 */
public class TrParametroVariable implements Serializable {

	private TrParametro PARAMETRO = null;
	private TrVariable VARIABLE = null;
	private Integer ORDEN = null;

	/**
	 * Descriptor of the numeric order column, the only column exposed here.
	 */
	public static final Campo CAMPO_ORDEN = new CampoSimple("TR_PARAMETROS_VARIABLES.N_ORDEN", TipoCampo.TIPO_NUMBER);

	public TrParametro getPARAMETRO() { return PARAMETRO; }
	public void setPARAMETRO(TrParametro _PARAMETRO) { PARAMETRO = _PARAMETRO; }

	public TrVariable getVARIABLE() { return VARIABLE; }
	public void setVARIABLE(TrVariable _VARIABLE) { VARIABLE = _VARIABLE; }

	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }
}
