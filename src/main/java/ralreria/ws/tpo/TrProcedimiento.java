/*
 * Bean for one entry of the consultarProcedimientos reply. Its procedure id, name and system
 * correspond to the three filter strings that operation takes.
 */
package ralreria.ws.tpo;

import java.io.Serializable;

/** Procedimiento accesible desde los servicios web. */
public class TrProcedimiento implements Serializable {

	private String idProcedimiento;
	private String nombreProcedimiento;
	private String sistema;

	public String getIdProcedimiento() { return idProcedimiento; }
	public void setIdProcedimiento(String _idProcedimiento) { idProcedimiento = _idProcedimiento; }
	public String getNombreProcedimiento() { return nombreProcedimiento; }
	public void setNombreProcedimiento(String _nombreProcedimiento) { nombreProcedimiento = _nombreProcedimiento; }
	public String getSistema() { return sistema; }
	public void setSistema(String _sistema) { sistema = _sistema; }
}
