/*
 * Models a sistema row with its code, description, bus connection string and seven component
 * slots. Each slot takes either a full TrComponente or, through the setREFCOMP* setters, a fresh
 * one that holds only its key. Identity rests on REFSTMA alone: equals compares the key values
 * numerically, hashCode delegates to the key object, and clone gives the copy its own TpoPK.
 * CAMPO_CODSTMA names the C_SISTEMA column for lookups by code.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.math.BigDecimal;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;

/** Sistema (aplicación) con sus componentes externos (GN_SISTEMAS). */
public class TrSistema implements Serializable, Cloneable {

	private TpoPK REFSTMA = null;
	private String CODSTMA = null;
	private String DESCRIPCION = null;
	private String CONEXIONBUS = null;
	private TrComponente COMPONENTEINF = null;
	private TrComponente COMPONENTEAVI = null;
	private TrComponente COMPONENTEGUAR = null;
	private TrComponente COMPONENTEARCH = null;
	private TrComponente COMPONENTEREG = null;
	private TrComponente COMPONENTEFIRMA = null;
	private TrComponente COMPONENTENOTI = null;

	public static final Campo CAMPO_CODSTMA = new CampoSimple("GN_SISTEMAS.C_SISTEMA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFSTMA() { return REFSTMA; }
	public void setREFSTMA(TpoPK _REFSTMA) { REFSTMA = _REFSTMA; }
	public String getCODSTMA() { return CODSTMA; }
	public void setCODSTMA(String _CODSTMA) { CODSTMA = _CODSTMA; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public void setCONEXIONBUS(String _CONEXIONBUS) { CONEXIONBUS = _CONEXIONBUS; }
	public TrComponente getCOMPONENTEGUAR() { return COMPONENTEGUAR; }
	public void setCOMPONENTEINF(TrComponente _COMPONENTE) { COMPONENTEINF = _COMPONENTE; }
	public void setCOMPONENTEAVI(TrComponente _COMPONENTE) { COMPONENTEAVI = _COMPONENTE; }
	public void setCOMPONENTEGUAR(TrComponente _COMPONENTE) { COMPONENTEGUAR = _COMPONENTE; }
	public void setCOMPONENTEARCH(TrComponente _COMPONENTE) { COMPONENTEARCH = _COMPONENTE; }
	public void setCOMPONENTEREG(TrComponente _COMPONENTE) { COMPONENTEREG = _COMPONENTE; }
	public void setCOMPONENTEFIRMA(TrComponente _COMPONENTE) { COMPONENTEFIRMA = _COMPONENTE; }
	public void setCOMPONENTENOTI(TrComponente _COMPONENTE) { COMPONENTENOTI = _COMPONENTE; }

	// setREFCOMP*: sólo la clave del componente; se guarda en un TrComponente nuevo.
	public void setREFCOMPINF(TpoPK _REF) { COMPONENTEINF = componente(_REF); }
	public void setREFCOMPAVI(TpoPK _REF) { COMPONENTEAVI = componente(_REF); }
	public void setREFCOMPGUAR(TpoPK _REF) { COMPONENTEGUAR = componente(_REF); }
	public void setREFCOMPARCH(TpoPK _REF) { COMPONENTEARCH = componente(_REF); }
	public void setREFCOMPREG(TpoPK _REF) { COMPONENTEREG = componente(_REF); }
	public void setREFCOMPFIRMA(TpoPK _REF) { COMPONENTEFIRMA = componente(_REF); }
	public void setREFCOMPNOTI(TpoPK _REF) { COMPONENTENOTI = componente(_REF); }

	/**
	 * Builds a new object on every call, so a second setREFCOMP* call discards anything the
	 * previous component held. A null ref yields a component whose key is null, not a null
	 * component.
	 */
	private static TrComponente componente(TpoPK ref) {
		TrComponente comp = new TrComponente();
		comp.setREFCOMPONENTE(ref);
		return comp;
	}

	/**
	 * Starts from a shallow copy made by Object.clone, then rebuilds REFSTMA from the same pk
	 * value, so changing the copy's key object leaves the original untouched. The component
	 * objects stay shared between original and copy. The catch branch returning null is not
	 * reached here, because the class implements Cloneable.
	 */
	public Object clone() {
		try {
			TrSistema obj = (TrSistema) super.clone();
			if (REFSTMA != null) obj.REFSTMA = new TpoPK(REFSTMA.getPkVal());
			return obj;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/** Dos sistemas son iguales si tienen la misma clave. */
	public boolean equals(TrSistema obj) {
		if (obj == null) return false;
		BigDecimal a = (REFSTMA == null) ? null : REFSTMA.getPkVal();
		BigDecimal b = (obj.REFSTMA == null) ? null : obj.REFSTMA.getPkVal();
		// compareTo ignores scale, so keys 5 and 5.00 count as equal where BigDecimal.equals would
		// not. Two systems with no key, or with keys whose value is null, also count as equal.
		return (a == null) ? b == null : (b != null && a.compareTo(b) == 0);
	}

	public boolean equals(Object obj) {
		return (obj instanceof TrSistema) && equals((TrSistema) obj);
	}

	/**
	 * Returns 0 when there is no key and otherwise delegates to the TpoPK object.
	 */
	public int hashCode() {
		return (REFSTMA == null) ? 0 : REFSTMA.hashCode();
	}
}
