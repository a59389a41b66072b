/*
 * Warning row of TR_CONDICIONES_ACCIONES, holding its key, text and owning system. The CAMPO_
 * constants point at the same three columns as TrAccion's, so where clauses built with either
 * class use identical column names.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Aviso (fila de TR_CONDICIONES_ACCIONES con V_TIPO = 'W').
 */
public class TrAviso implements Serializable {

	private TpoPK REFAVISO = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private TrSistema STMA = null;

	/**
	 * Because this column is NUMBER, GeneradorWhere turns a text value such as " 12 " into
	 * BigDecimal 12 before writing it.
	 */
	public static final Campo CAMPO_REFAVISO = new CampoSimple("TR_CONDICIONES_ACCIONES.X_COAC", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_CONDICIONES_ACCIONES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_CONDICIONES_ACCIONES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFAVISO() { return REFAVISO; }
	public void setREFAVISO(TpoPK _REFAVISO) { REFAVISO = _REFAVISO; }

	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
	/**
	 * Creates an empty TrSistema on the first call and sets only its key on it.
	 */
	public void setREFSTMA(TpoPK _REFSTMA) {
		if (STMA == null) STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}
}
