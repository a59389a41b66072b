/*
 * Links a procedure definition, held as a raw key, to a normativa held as a whole object. The
 * single column descriptor names the numeric column for the procedure definition key, so the
 * normativa side has no descriptor here.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Normativa de una definicion de procedimiento (TR_NORMATIVAS_PROCEDIMIENTO).
 */
public class TrNormativaDefProcedimiento implements Serializable {

	private TpoPK REFDEFPROC = null;
	private TrNormativa NORMATIVA = null;

	public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_NORMATIVAS_PROCEDIMIENTO.TIEV_X_TIEV", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFDEFPROC() { return REFDEFPROC; }
	public void setREFDEFPROC(TpoPK _REFDEFPROC) { REFDEFPROC = _REFDEFPROC; }

	public TrNormativa getNORMATIVA() { return NORMATIVA; }
	public void setNORMATIVA(TrNormativa _NORMATIVA) { NORMATIVA = _NORMATIVA; }
}
