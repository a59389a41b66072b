/*
 * Pairs one organisational unit with one job post, both held as whole objects. The bean has no
 * key, column descriptors or equality of its own.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

/** Puesto de trabajo de un organismo (GN_PTOS_UNI_ORG). */
public class TrPtoTrabOrganismo implements Serializable {

	private TrOrganismo ORGANISMO = null;
	private TrPuestoTrabajo PUESTOTRABAJO = null;

	public TrOrganismo getORGANISMO() { return ORGANISMO; }
	public void setORGANISMO(TrOrganismo _ORGANISMO) { ORGANISMO = _ORGANISMO; }
	public TrPuestoTrabajo getPUESTOTRABAJO() { return PUESTOTRABAJO; }
	public void setPUESTOTRABAJO(TrPuestoTrabajo _PUESTOTRABAJO) { PUESTOTRABAJO = _PUESTOTRABAJO; }
}
