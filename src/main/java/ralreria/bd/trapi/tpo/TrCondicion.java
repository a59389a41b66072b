/*
 * Condition variant of TrCondicionAccion that adds its own REFCONDICION key, separate from the
 * inherited REFCONDACC, and a shallow clone.
 */
package ralreria.bd.trapi.tpo;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Condicion (fila de TR_CONDICIONES_ACCIONES con V_TIPO = 'C').
 */
public class TrCondicion extends TrCondicionAccion implements Cloneable {

	private TpoPK REFCONDICION = null;

	public static final Campo CAMPO_REFCONDICION = new CampoSimple("TR_CONDICIONES_ACCIONES.X_COAC", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_CONDICIONES_ACCIONES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_CONDICIONES_ACCIONES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFCONDICION() { return REFCONDICION; }
	public void setREFCONDICION(TpoPK _REFCONDICION) { REFCONDICION = _REFCONDICION; }

	/**
	 * Object.clone copies every field, inherited ones included, so the copy shares the same TpoPK
	 * keys and TrSistema. Because the class is Cloneable, the null branch is not reached.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
