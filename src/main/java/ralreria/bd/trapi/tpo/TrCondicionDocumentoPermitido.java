/*
 * Holds one condition attached to a document type permitted in a phase of a procedure definition,
 * with text flag fields and the success and failure messages. The condition is a nested
 * TrCondicion that can be set whole or built from its key. The document type and phase are set
 * whole. The definition can be set either way.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Condicion asociada a un documento permitido de una definicion de procedimiento (TR_CONDACC_X_DOCPERTIPEVOS).
 */
public class TrCondicionDocumentoPermitido implements Serializable {

	private TrCondicion CONDICION = null;
	private TrTipoDocumento TIPODOC = null;
	private TrFase FASE = null;
	private TrDefProcedimiento DEFPROC = null;
	private String OBLIGATORIA = null;
	private String VALIDA = null;
	private String COMPROBAR = null;
	private String MOSTRARMSJ = null;
	private String MENSAJEOK = null;
	private String MENSAJENOOK = null;

	public TrCondicion getCONDICION() { return CONDICION; }
	public void setCONDICION(TrCondicion _CONDICION) { CONDICION = _CONDICION; }
	/**
	 * Stores the key in the condition's own REFCONDICION field, not in the REFCONDACC inherited
	 * from TrCondicionAccion.
	 */
	public void setREFCONDICION(TpoPK _REFCONDICION) {
		if (CONDICION == null) CONDICION = new TrCondicion();
		CONDICION.setREFCONDICION(_REFCONDICION);
	}

	public TrTipoDocumento getTIPODOC() { return TIPODOC; }
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }

	public TrFase getFASE() { return FASE; }
	public void setFASE(TrFase _FASE) { FASE = _FASE; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }
	/**
	 * Reuses a definition already set through setDEFPROC, so the key is written into that object.
	 * Otherwise a new, empty definition is made to hold it.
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
