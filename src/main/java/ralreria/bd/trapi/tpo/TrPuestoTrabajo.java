/*
 * Holds a job post as a String code, name and description. With no TpoPK and no equals, two
 * instances with the same code are distinct objects, unlike TrOrganismo, whose equality follows
 * its key.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

/** Puesto de trabajo (GN_PUESTO_TRAB). */
public class TrPuestoTrabajo implements Serializable {

	private String CODPTOTRAB = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;

	public String getCODPTOTRAB() { return CODPTOTRAB; }
	public void setCODPTOTRAB(String _CODPTOTRAB) { CODPTOTRAB = _CODPTOTRAB; }
	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
}
