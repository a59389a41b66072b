/*
 * Holds a transition between two phases of a procedure, read from TR_TRANSICIONES, with its key,
 * labels, type, start and end phases, parent transition and act type. Identity is the numeric
 * value of the REFTRANSICION key: equals depends only on it and hashCode only on the key object,
 * so objects from different queries match when their keys agree. clone is shallow, which is why
 * phases and act type are replaced rather than edited by the key setters.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.math.BigDecimal;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Transición entre fases de un procedimiento (TR_TRANSICIONES). */
public class TrTransicion implements Serializable, Cloneable {

	private TpoPK REFTRANSICION = null;
	private String ETIQUETA = null;
	private Integer ORDEN = null;
	private String DESCRIPCION = null;
	private String DESCFECHA = null;
	private String TIPO = null;
	private String VALIDA = null;
	private TrFase FASEINI = null;
	private TrFase FASEFIN = null;
	private TpoPK REFTRANSPADRE = null;
	private TrTipoActo TIPOACTO = null;
	private String INFORMAR = null;
	private String ETIQLARGA = null;

	/**
	 * Column descriptors giving a table-qualified name and SQL type; the three NUMBER ones hold
	 * the keys of the start phase, the end phase and the parent transition.
	 */
	public static final Campo CAMPO_ETIQUETA = new CampoSimple("TR_TRANSICIONES.T_ETIQUETA", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_TIPO = new CampoSimple("TR_TRANSICIONES.V_TIPO", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_VALIDA = new CampoSimple("TR_TRANSICIONES.L_VALIDA", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFFASEINI = new CampoSimple("TR_TRANSICIONES.FASE_X_FASE_INI", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFFASEFIN = new CampoSimple("TR_TRANSICIONES.FASE_X_FASE_FIN", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFTRANXTRAN = new CampoSimple("TR_TRANSICIONES.TRAN_X_TRAN", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFTRANSICION() { return REFTRANSICION; }
	public void setREFTRANSICION(TpoPK _REFTRANSICION) { REFTRANSICION = _REFTRANSICION; }
	public String getETIQUETA() { return ETIQUETA; }
	public void setETIQUETA(String _ETIQUETA) { ETIQUETA = _ETIQUETA; }
	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getDESCFECHA() { return DESCFECHA; }
	public void setDESCFECHA(String _DESCFECHA) { DESCFECHA = _DESCFECHA; }
	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public String getVALIDA() { return VALIDA; }
	public void setVALIDA(String _VALIDA) { VALIDA = _VALIDA; }
	public TrFase getFASEINI() { return FASEINI; }
	public void setFASEINI(TrFase _FASEINI) { FASEINI = _FASEINI; }
	public TrFase getFASEFIN() { return FASEFIN; }
	public void setFASEFIN(TrFase _FASEFIN) { FASEFIN = _FASEFIN; }
	public TpoPK getREFTRANSPADRE() { return REFTRANSPADRE; }
	public void setREFTRANSPADRE(TpoPK _REFTRANSPADRE) { REFTRANSPADRE = _REFTRANSPADRE; }
	/**
	 * TIPOACTO has no plain setter; only setREFTIPOACTO fills it, with an act type carrying just
	 * its key.
	 */
	public TrTipoActo getTIPOACTO() { return TIPOACTO; }
	public String getINFORMAR() { return INFORMAR; }
	public void setINFORMAR(String _INFORMAR) { INFORMAR = _INFORMAR; }
	public String getETIQLARGA() { return ETIQLARGA; }
	public void setETIQLARGA(String _ETIQLARGA) { ETIQLARGA = _ETIQLARGA; }

	// setREF*: objeto nuevo con sólo la clave, para no modificar una fase compartida con un clon.
	public void setREFFASEINI(TpoPK _REFFASE) { FASEINI = new TrFase(); FASEINI.setREFFASE(_REFFASE); }
	public void setREFFASEFIN(TpoPK _REFFASE) { FASEFIN = new TrFase(); FASEFIN.setREFFASE(_REFFASE); }
	public void setREFTIPOACTO(TpoPK _REFTIPOACTO) { TIPOACTO = new TrTipoActo(); TIPOACTO.setREFTIPOACTO(_REFTIPOACTO); }

	/**
	 * Object.clone copies field by field, so FASEINI, FASEFIN, TIPOACTO and the TpoPK keys are the
	 * same objects in both copies. The class implements Cloneable, so the catch is not reached.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/** Dos transiciones son iguales si tienen la misma clave. */
	public boolean equals(TrTransicion obj) {
		if (obj == null) return false;
		// Keys are compared with BigDecimal.compareTo, not equals, so values that differ only in
		// scale match: 7 and 7.00 give 0 and the transitions are equal. Two missing keys count as
		// equal, and a missing key never matches a present one.
		BigDecimal a = (REFTRANSICION == null) ? null : REFTRANSICION.getPkVal();
		BigDecimal b = (obj.REFTRANSICION == null) ? null : obj.REFTRANSICION.getPkVal();
		return (a == null) ? b == null : (b != null && a.compareTo(b) == 0);
	}

	public boolean equals(Object obj) {
		// Overrides Object.equals by delegating; a null or non-TrTransicion argument fails
		// instanceof and gives false.
		return (obj instanceof TrTransicion) && equals((TrTransicion) obj);
	}

	public int hashCode() {
		return (REFTRANSICION == null) ? 0 : REFTRANSICION.hashCode();
	}

	public String toString() {
		// StringBuffer.append writes null fields as the text null, so a fresh object prints as
		// null / null / null.
		return new StringBuffer().append(REFTRANSICION).append(" / ").append(ETIQUETA).append(" / ").append(DESCRIPCION).toString();
	}
}
