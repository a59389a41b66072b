/*
 * Places a parametro in a bloque at a given ORDEN position. Both sides are held as whole objects,
 * and the bean keeps no TpoPK of its own.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;

/**
 * Parametro de un bloque (TR_PARAMETROS_BLOQUES).
 */
public class TrParametroBloque implements Serializable {

	private TrParametro PARAMETRO = null;
	private TrBloque BLOQUE = null;
	private Integer ORDEN = null;

	/**
	 * Only the order column has a descriptor, typed as number to match the Integer field.
	 */
	public static final Campo CAMPO_ORDEN = new CampoSimple("TR_PARAMETROS_BLOQUES.N_ORDEN", TipoCampo.TIPO_NUMBER);

	public TrParametro getPARAMETRO() { return PARAMETRO; }
	public void setPARAMETRO(TrParametro _PARAMETRO) { PARAMETRO = _PARAMETRO; }

	public TrBloque getBLOQUE() { return BLOQUE; }
	public void setBLOQUE(TrBloque _BLOQUE) { BLOQUE = _BLOQUE; }

	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }
}
