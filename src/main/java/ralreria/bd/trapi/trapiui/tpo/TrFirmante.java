/*
 * Describes one signer through PTOTRABAJO, a UNIORGANICA key and PUESTO;
 * TrFirmaDocumentoExpediente holds up to three of these, one per signer reference.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/** Firmante (principal, delegado o sustituto) de un documento. */
public class TrFirmante implements Serializable {

	private String PTOTRABAJO;
	private TpoPK UNIORGANICA;
	private String PUESTO;

	public void setPTOTRABAJO(String _PTOTRABAJO) { PTOTRABAJO = _PTOTRABAJO; }
	public String getPTOTRABAJO() { return PTOTRABAJO; }
	public void setUNIORGANICA(TpoPK _UNIORGANICA) { UNIORGANICA = _UNIORGANICA; }
	public String getPUESTO() { return PUESTO; }
}
