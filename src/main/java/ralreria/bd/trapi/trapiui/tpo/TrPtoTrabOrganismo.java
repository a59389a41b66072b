/*
 * Serializable link pairing one TrOrganismo with one TrPuestoTrabajo. Both start null and have
 * only setters here, so neither can be read back through this class.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.trapi.tpo.TrPuestoTrabajo;

/** Puesto de trabajo de un organismo (GN_PTOS_UNI_ORG). */
public class TrPtoTrabOrganismo implements Serializable {

	private TrOrganismo ORGANISMO = null;
	private TrPuestoTrabajo PUESTOTRABAJO = null;

	public void setORGANISMO(TrOrganismo _ORGANISMO) { ORGANISMO = _ORGANISMO; }
	public void setPUESTOTRABAJO(TrPuestoTrabajo _PUESTOTRABAJO) { PUESTOTRABAJO = _PUESTOTRABAJO; }
}
