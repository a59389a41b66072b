/*
 * Links a document type to a defined signer with an order, an editable flag and a label. It has no
 * key of its own, and both links are whole objects.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

/**
 * Firma de un tipo de documento (TR_FIRMAS_TIPDOCS).
 */
public class TrFirmaTipoDocumento implements Serializable {

	private TrTipoDocumento TIPODOC = null;
	private TrFirmanteDefinido FIRMDEF = null;
	/**
	 * ORDEN is boxed and may be null. Nothing here keeps orders distinct among the signers of one
	 * document type.
	 */
	private Integer ORDEN = null;
	private String EDITABLE = null;
	private String ETIQUETA = null;

	public TrTipoDocumento getTIPODOC() { return TIPODOC; }
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }

	public TrFirmanteDefinido getFIRMDEF() { return FIRMDEF; }
	public void setFIRMDEF(TrFirmanteDefinido _FIRMDEF) { FIRMDEF = _FIRMDEF; }

	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }

	public String getEDITABLE() { return EDITABLE; }
	public void setEDITABLE(String _EDITABLE) { EDITABLE = _EDITABLE; }

	public String getETIQUETA() { return ETIQUETA; }
	public void setETIQUETA(String _ETIQUETA) { ETIQUETA = _ETIQUETA; }
}
