/*
 * Plain holder for an organización type, referenced by the string code CODTIPOORGZ, with a
 * description and the VIGENTE string. It has no TpoPK and no Campo constants.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

/** Tipo de organización (GN_TIPOS_ORGANIZACION). */
public class TrTipoOrganizacion implements Serializable {

	private String CODTIPOORGZ = null;
	private String DESCRIPCION = null;
	private String VIGENTE = null;

	public String getCODTIPOORGZ() { return CODTIPOORGZ; }
	public void setCODTIPOORGZ(String _CODTIPOORGZ) { CODTIPOORGZ = _CODTIPOORGZ; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getVIGENTE() { return VIGENTE; }
	public void setVIGENTE(String _VIGENTE) { VIGENTE = _VIGENTE; }
}
