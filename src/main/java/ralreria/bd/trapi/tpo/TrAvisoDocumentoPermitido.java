/*
 * Links a warning to an allowed document type, a phase and a procedure definition, with validity,
 * check and message text. The document type and the phase are set only as whole objects. The
 * warning and the definition can also be set by key.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Aviso asociado a un documento permitido de una definicion de procedimiento (TR_CONDACC_X_DOCPERTIPEVOS).
 */
public class TrAvisoDocumentoPermitido implements Serializable {

	private TrAviso AVISO = null;
	private TrTipoDocumento TIPODOC = null;
	private TrFase FASE = null;
	private TrDefProcedimiento DEFPROC = null;
	private String VALIDA = null;
	private String COMPROBAR = null;
	private String MENSAJEOK = null;

	public TrAviso getAVISO() { return AVISO; }
	public void setAVISO(TrAviso _AVISO) { AVISO = _AVISO; }
	/**
	 * Creates an empty TrAviso when none is held. An existing warning keeps its name, description
	 * and system, and only its key changes.
	 */
	public void setREFAVISO(TpoPK _REFAVISO) {
		if (AVISO == null) AVISO = new TrAviso();
		AVISO.setREFAVISO(_REFAVISO);
	}

	public TrTipoDocumento getTIPODOC() { return TIPODOC; }
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }

	public TrFase getFASE() { return FASE; }
	public void setFASE(TrFase _FASE) { FASE = _FASE; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }
	/**
	 * Uses the same lazy creation for the definition. A later setDEFPROC call replaces it.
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
