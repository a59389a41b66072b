/*
 * Holds a contact type between interesados: the TpoPK key plus abbreviation, description, CODWANDA
 * and OBSOLETO, all as strings. No Campo constant is declared, so no column of this table is
 * exposed for filtering; callers use it only as a filled value.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/** Tipo de contacto entre interesados (TR_TIPOS_CONTACTO). */
public class TrTipoContacto implements Serializable {

	private TpoPK REFTIPOCONT = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	private String CODWANDA = null;
	private String OBSOLETO = null;

	public TpoPK getREFTIPOCONT() { return REFTIPOCONT; }
	public void setREFTIPOCONT(TpoPK _REFTIPOCONT) { REFTIPOCONT = _REFTIPOCONT; }
	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }
	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }
}
