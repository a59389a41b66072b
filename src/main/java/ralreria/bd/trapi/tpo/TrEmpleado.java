/*
 * Represents an employee placement: a user, an organism and a work post, plus a type, appointment
 * and cessation timestamps, and two text fields. The three associations are built lazily from a
 * code or key. An employee filled through these setters therefore holds stub objects carrying only
 * those identifiers.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;

/** Empleado: usuario en un puesto de trabajo de un organismo (GN_EMPLEADOS). */
public class TrEmpleado implements Serializable {

	private TrUsuario USUARIO = null;
	private TrOrganismo ORGANISMO = null;
	private TrPuestoTrabajo PTOTRABAJO = null;
	private String TIPO = null;
	/**
	 * Both timestamps may stay null. Nothing here checks that FECHACESE comes after
	 * FECHANOMBRAMIENTO. Timestamp is mutable and stored by reference.
	 */
	private Timestamp FECHANOMBRAMIENTO = null;
	private Timestamp FECHACESE = null;
	private String TRATAMIENTO = null;
	private String TXTREFERENCIA = null;

	public TrUsuario getUSUARIO() { return USUARIO; }
	/**
	 * The first call creates the TrUsuario and later calls reuse it. USUARIO, ORGANISMO and
	 * PTOTRABAJO have no whole-object setters, so each is filled only through its code or key
	 * setter, as here.
	 */
	public void setCODUSUARIO(String _CODUSUARIO) {
		if (USUARIO == null) USUARIO = new TrUsuario();
		USUARIO.setCODUSUARIO(_CODUSUARIO);
	}
	public TrOrganismo getORGANISMO() { return ORGANISMO; }
	public void setREFORGANISMO(TpoPK _REFORGANISMO) {
		if (ORGANISMO == null) ORGANISMO = new TrOrganismo();
		ORGANISMO.setREFORGANISMO(_REFORGANISMO);
	}
	public TrPuestoTrabajo getPTOTRABAJO() { return PTOTRABAJO; }
	public void setCODPTOTRAB(String _CODPTOTRAB) {
		if (PTOTRABAJO == null) PTOTRABAJO = new TrPuestoTrabajo();
		PTOTRABAJO.setCODPTOTRAB(_CODPTOTRAB);
	}
	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public Timestamp getFECHANOMBRAMIENTO() { return FECHANOMBRAMIENTO; }
	public void setFECHANOMBRAMIENTO(Timestamp _FECHANOMBRAMIENTO) { FECHANOMBRAMIENTO = _FECHANOMBRAMIENTO; }
	public Timestamp getFECHACESE() { return FECHACESE; }
	public void setFECHACESE(Timestamp _FECHACESE) { FECHACESE = _FECHACESE; }
	public String getTRATAMIENTO() { return TRATAMIENTO; }
	public void setTRATAMIENTO(String _TRATAMIENTO) { TRATAMIENTO = _TRATAMIENTO; }
	public String getTXTREFERENCIA() { return TXTREFERENCIA; }
	public void setTXTREFERENCIA(String _TXTREFERENCIA) { TXTREFERENCIA = _TXTREFERENCIA; }
}
