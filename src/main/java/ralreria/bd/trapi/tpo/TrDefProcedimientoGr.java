/*
 * Holds one diagram row for a procedure definition. It carries the diagram's own key, a
 * description and the owning TrDefProcedimiento, and clone gives a shallow copy.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Grafico (diagrama) de una definicion de procedimiento (TR_DEFPROCS_GR).
 */
public class TrDefProcedimientoGr implements Serializable, Cloneable {

	private TpoPK REFDEFPROCGR = null;
	private String DESCDIAGRAMA = null;
	private TrDefProcedimiento DEFPROC = null;

	/**
	 * Column descriptor for the owning definition's key. No field here holds that key; it is
	 * reached through DEFPROC. The same column name serves as the definition key in
	 * TrDocumentoPermitidoDefProc and TrIndicacionFicha.
	 */
	public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_DEFPROCS_GR.TIEV_X_TIEV", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFDEFPROCGR() { return REFDEFPROCGR; }
	public void setREFDEFPROCGR(TpoPK _REFDEFPROCGR) { REFDEFPROCGR = _REFDEFPROCGR; }

	public String getDESCDIAGRAMA() { return DESCDIAGRAMA; }
	public void setDESCDIAGRAMA(String _DESCDIAGRAMA) { DESCDIAGRAMA = _DESCDIAGRAMA; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }
	/**
	 * On first call this creates an empty TrDefProcedimiento holding only the key. If DEFPROC is
	 * already set, the key is written into that object, which the caller may share; a later
	 * setDEFPROC replaces the stub.
	 */
	public void setREFDEFPROC(TpoPK _REFDEFPROC) {
		if (DEFPROC == null) DEFPROC = new TrDefProcedimiento();
		DEFPROC.setREFDEFPROC(_REFDEFPROC);
	}

	/**
	 * Object.clone copies field references, so the copy shares REFDEFPROCGR and DEFPROC with the
	 * original. Because the class implements Cloneable, the catch branch that returns null is not
	 * reached.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
