/*
 * Groups a TrUsuario, a TrOrganismo and a TrPuestoTrabajo with the TIPO, FECHANOMBRAMIENTO,
 * FECHACESE, TRATAMIENTO and TXTREFERENCIA values of one employment. All eight fields start null
 * and have only setters, each storing its argument unchanged.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.trapi.tpo.TrPuestoTrabajo;

/** Empleado: usuario en un puesto de trabajo de un organismo (GN_EMPLEADOS). */
public class TrEmpleado implements Serializable {

	/**
	 * These three fields hold object references rather than keys. The same instance can therefore
	 * be shared with other objects, and serializing an employee writes those objects too.
	 */
	private TrUsuario USUARIO = null;
	private TrOrganismo ORGANISMO = null;
	private TrPuestoTrabajo PTOTRABAJO = null;
	private String TIPO = null;
	private Timestamp FECHANOMBRAMIENTO = null;
	private Timestamp FECHACESE = null;
	private String TRATAMIENTO = null;
	private String TXTREFERENCIA = null;

	public void setUSUARIO(TrUsuario _USUARIO) { USUARIO = _USUARIO; }
	public void setORGANISMO(TrOrganismo _ORGANISMO) { ORGANISMO = _ORGANISMO; }
	public void setPTOTRABAJO(TrPuestoTrabajo _PTOTRABAJO) { PTOTRABAJO = _PTOTRABAJO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public void setFECHANOMBRAMIENTO(Timestamp _FECHANOMBRAMIENTO) { FECHANOMBRAMIENTO = _FECHANOMBRAMIENTO; }
	public void setFECHACESE(Timestamp _FECHACESE) { FECHACESE = _FECHACESE; }
	public void setTRATAMIENTO(String _TRATAMIENTO) { TRATAMIENTO = _TRATAMIENTO; }
	public void setTXTREFERENCIA(String _TXTREFERENCIA) { TXTREFERENCIA = _TXTREFERENCIA; }
}
