/*
 * Action row of TR_CONDICIONES_ACCIONES with its key in REFACCION. The CAMPO_ constants give the
 * key, name and system columns for building where and order by clauses, and they use the same
 * column names as TrAviso's.
 */
package ralreria.bd.trapi.tpo;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Accion (fila de TR_CONDICIONES_ACCIONES con V_TIPO = 'A').
 */
public class TrAccion extends TrCondicionAccion {

	private TpoPK REFACCION = null;

	public static final Campo CAMPO_REFACCION = new CampoSimple("TR_CONDICIONES_ACCIONES.X_COAC", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_CONDICIONES_ACCIONES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_CONDICIONES_ACCIONES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFACCION() { return REFACCION; }
	public void setREFACCION(TpoPK _REFACCION) { REFACCION = _REFACCION; }
}
