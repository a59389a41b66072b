/*
 * Holds one condition or action attached to a document type permitted in a phase of a procedure
 * definition. It also carries text flag fields and the OK and not-OK messages. The permitted
 * document is identified by the TIPODOC, FASE and DEFPROC objects, each set whole. The
 * condition/action is the only object that can also be built from its key alone.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Condicion o accion asociada a un documento permitido de una definicion de procedimiento (TR_CONDACC_X_DOCPERTIPEVOS).
 */
public class TrCondAccionDocumentoPermitido implements Serializable {

	private TrCondicionAccion CONDACC = null;
	private TrTipoDocumento TIPODOC = null;
	private TrFase FASE = null;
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
	 * Creates an empty TrCondicionAccion on the first call and writes only its key. The other
	 * fields of that object stay null until something else fills them.
	 */
	public void setREFCONDACC(TpoPK _REFCONDACC) {
		if (CONDACC == null) CONDACC = new TrCondicionAccion();
		CONDACC.setREFCONDACC(_REFCONDACC);
	}

	public TrTipoDocumento getTIPODOC() { return TIPODOC; }
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }

	public TrFase getFASE() { return FASE; }
	public void setFASE(TrFase _FASE) { FASE = _FASE; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }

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
