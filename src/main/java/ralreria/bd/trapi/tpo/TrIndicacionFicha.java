/*
 * Holds one indication on a procedure definition's ficha: its key, a description, the owning
 * definition and a TrTipoIndicacion. The definition is set only by key, while the indication type
 * can be set whole or by key.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Indicacion de la ficha de una definicion de procedimiento (TR_INDICACIONES_FICHA).
 */
public class TrIndicacionFicha implements Serializable {

	private TpoPK REFINDFICHA = null;
	private TrDefProcedimiento DEFPROC = null;
	private String DESCRIPCION = null;
	private TrTipoIndicacion TIPOINDICA = null;

	/**
	 * This descriptor uses the same column name as the definition key in TrDefProcedimientoGr and
	 * TrDocumentoPermitidoDefProc.
	 */
	public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_INDICACIONES_FICHA.TIEV_X_TIEV", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFINDFICHA() { return REFINDFICHA; }
	public void setREFINDFICHA(TpoPK _REFINDFICHA) { REFINDFICHA = _REFINDFICHA; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	/**
	 * No setter takes a whole TrDefProcedimiento, so DEFPROC is always the stub created here.
	 */
	public void setREFDEFPROC(TpoPK _REFDEFPROC) {
		if (DEFPROC == null) DEFPROC = new TrDefProcedimiento();
		DEFPROC.setREFDEFPROC(_REFDEFPROC);
	}

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public TrTipoIndicacion getTIPOINDICA() { return TIPOINDICA; }
	public void setTIPOINDICA(TrTipoIndicacion _TIPOINDICA) { TIPOINDICA = _TIPOINDICA; }
	/**
	 * After setTIPOINDICA, this writes the key into the caller's object. Note that the stub's
	 * setter is named setREFTIPOIND, not setREFTIPOINDICA.
	 */
	public void setREFTIPOINDICA(TpoPK _REFTIPOINDICA) {
		if (TIPOINDICA == null) TIPOINDICA = new TrTipoIndicacion();
		TIPOINDICA.setREFTIPOIND(_REFTIPOINDICA);
	}
}
