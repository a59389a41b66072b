/*
 * Holds one condition or action attached to a permitted block of a procedure definition. It also
 * carries several text flag fields and the messages for the OK and not-OK outcomes. The
 * condition/action, the block and the definition are nested objects that the key setters create on
 * first use, so a row can be filled one key column at a time. The block and the definition cannot
 * be set as whole objects here.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Condicion o accion asociada a un bloque permitido de una definicion de procedimiento (TR_CONDACC_X_BLOQPERTIPEVOS).
 */
public class TrCondAccionBloquePermitido implements Serializable {

	private TrCondicionAccion CONDACC = null;
	private TrBloquePermitido BLOQUEPER = null;
	private TrDefProcedimiento DEFPROC = null;
	private String OBLIGATORIA = null;
	private String VALIDA = null;
	private String COMPROBAR = null;
	private String MOSTRARMSJ = null;
	private String MENSAJEOK = null;
	private String MENSAJENOOK = null;

	public TrCondicionAccion getCONDACC() { return CONDACC; }
	public void setCONDACC(TrCondicionAccion _CONDACC) { CONDACC = _CONDACC; }
	/**
	 * The condition/action can also be replaced whole through setCONDACC. Calling that after this
	 * setter discards the key written here.
	 */
	public void setREFCONDACC(TpoPK _REFCONDACC) {
		if (CONDACC == null) CONDACC = new TrCondicionAccion();
		CONDACC.setREFCONDACC(_REFCONDACC);
	}

	public TrBloquePermitido getBLOQUEPER() { return BLOQUEPER; }
	/**
	 * The four block-key setters share one lazily created TrBloquePermitido. Whichever runs first
	 * creates it and the others write into the same instance, so the phase, start, end and block
	 * keys land together in any call order.
	 */
	public void setREFFASE(TpoPK _REFFASE) {
		if (BLOQUEPER == null) BLOQUEPER = new TrBloquePermitido();
		BLOQUEPER.setREFFASE(_REFFASE);
	}
	public void setREFBLOQUEINI(TpoPK _REFBLOQUEINI) {
		if (BLOQUEPER == null) BLOQUEPER = new TrBloquePermitido();
		BLOQUEPER.setREFBLOQUEINI(_REFBLOQUEINI);
	}
	public void setREFBLOQUEFIN(TpoPK _REFBLOQUEFIN) {
		if (BLOQUEPER == null) BLOQUEPER = new TrBloquePermitido();
		BLOQUEPER.setREFBLOQUEFIN(_REFBLOQUEFIN);
	}
	public void setREFBLOQUEPER(TpoPK _REFBLOQUEPER) {
		if (BLOQUEPER == null) BLOQUEPER = new TrBloquePermitido();
		BLOQUEPER.setREFBLOQUEPER(_REFBLOQUEPER);
	}

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	/**
	 * Makes an empty definition on first use and writes only its key, so its other fields stay
	 * null.
	 */
	public void setREFDEFPROC(TpoPK _REFDEFPROC) {
		if (DEFPROC == null) DEFPROC = new TrDefProcedimiento();
		DEFPROC.setREFDEFPROC(_REFDEFPROC);
	}

	public String getOBLIGATORIA() { return OBLIGATORIA; }
	public void setOBLIGATORIA(String _OBLIGATORIA) { OBLIGATORIA = _OBLIGATORIA; }

	public String getVALIDA() { return VALIDA; }
	public void setVALIDA(String _VALIDA) { VALIDA = _VALIDA; }

	public String getCOMPROBAR() { return COMPROBAR; }
	public void setCOMPROBAR(String _COMPROBAR) { COMPROBAR = _COMPROBAR; }

	public String getMOSTRARMSJ() { return MOSTRARMSJ; }
	public void setMOSTRARMSJ(String _MOSTRARMSJ) { MOSTRARMSJ = _MOSTRARMSJ; }

	public String getMENSAJEOK() { return MENSAJEOK; }
	public void setMENSAJEOK(String _MENSAJEOK) { MENSAJEOK = _MENSAJEOK; }

	public String getMENSAJENOOK() { return MENSAJENOOK; }
	public void setMENSAJENOOK(String _MENSAJENOOK) { MENSAJENOOK = _MENSAJENOOK; }
}
