/*
 * Links a warning to a transition and a procedure definition, with validity, check and message
 * text. It holds only references and strings and does no validation. The warning is the one
 * reference that can also be set by key alone.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Aviso asociado a una transicion de una definicion de procedimiento (TR_CONDACC_X_TRANSICIONES).
 */
public class TrAvisoTransicion implements Serializable {

	private TrAviso AVISO = null;
	private TrTransicion TRANSICION = null;
	private TrDefProcedimiento DEFPROC = null;
	private String VALIDA = null;
	private String COMPROBAR = null;
	private String MENSAJEOK = null;

	public TrAviso getAVISO() { return AVISO; }
	public void setAVISO(TrAviso _AVISO) { AVISO = _AVISO; }
	/**
	 * Creates an empty TrAviso if none is held, then sets only its key. Other fields of an
	 * existing warning stay as they were.
	 */
	public void setREFAVISO(TpoPK _REFAVISO) {
		if (AVISO == null) AVISO = new TrAviso();
		AVISO.setREFAVISO(_REFAVISO);
	}

	public TrTransicion getTRANSICION() { return TRANSICION; }
	public void setTRANSICION(TrTransicion _TRANSICION) { TRANSICION = _TRANSICION; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }

	public String getVALIDA() { return VALIDA; }
	public void setVALIDA(String _VALIDA) { VALIDA = _VALIDA; }

	public String getCOMPROBAR() { return COMPROBAR; }
	public void setCOMPROBAR(String _COMPROBAR) { COMPROBAR = _COMPROBAR; }

	public String getMENSAJEOK() { return MENSAJEOK; }
	public void setMENSAJEOK(String _MENSAJEOK) { MENSAJEOK = _MENSAJEOK; }
}
