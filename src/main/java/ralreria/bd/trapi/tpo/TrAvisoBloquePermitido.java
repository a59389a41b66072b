/*
 * Links a warning to an allowed block and a procedure definition, with validity, check and message
 * text. Unlike the action version, it has no message-shown flag and no failure message. Keys can
 * be set one by one: each setREF* call creates the nested TrAviso, TrBloquePermitido or
 * TrDefProcedimiento if it is absent and writes the key into it.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Aviso asociado a un bloque permitido de una definicion de procedimiento (TR_CONDACC_X_BLOQPERTIPEVOS).
 */
public class TrAvisoBloquePermitido implements Serializable {

	private TrAviso AVISO = null;
	private TrBloquePermitido BLOQUEPER = null;
	private TrDefProcedimiento DEFPROC = null;
	private String VALIDA = null;
	private String COMPROBAR = null;
	private String MENSAJEOK = null;

	public TrAviso getAVISO() { return AVISO; }
	public void setAVISO(TrAviso _AVISO) { AVISO = _AVISO; }
	/**
	 * Keeps any other fields of a warning that is already held and changes only its key.
	 */
	public void setREFAVISO(TpoPK _REFAVISO) {
		if (AVISO == null) AVISO = new TrAviso();
		AVISO.setREFAVISO(_REFAVISO);
	}

	public TrBloquePermitido getBLOQUEPER() { return BLOQUEPER; }
	public void setBLOQUEPER(TrBloquePermitido _BLOQUEPER) { BLOQUEPER = _BLOQUEPER; }
	/**
	 * The four block setters share one lazily created TrBloquePermitido, so calling setREFFASE and
	 * then setREFBLOQUEINI fills both keys on the same object.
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
	 * The definition has no whole-object setter here, so this is the only way to fill it.
	 */
	public void setREFDEFPROC(TpoPK _REFDEFPROC) {
		if (DEFPROC == null) DEFPROC = new TrDefProcedimiento();
		DEFPROC.setREFDEFPROC(_REFDEFPROC);
	}

	public String getVALIDA() { return VALIDA; }
	public void setVALIDA(String _VALIDA) { VALIDA = _VALIDA; }

	public String getCOMPROBAR() { return COMPROBAR; }
	public void setCOMPROBAR(String _COMPROBAR) { COMPROBAR = _COMPROBAR; }

	public String getMENSAJEOK() { return MENSAJEOK; }
	public void setMENSAJEOK(String _MENSAJEOK) { MENSAJEOK = _MENSAJEOK; }
}
