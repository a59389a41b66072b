/*
 * Bean for one interested party of a case file. It is sent in altaExpediente's interesados array
 * and returned in TrDatosExpediente. It holds identification and name fields, a reason-of-interest
 * id and notes. It nests one TrDatoContacto, whose bean mapping TrServicioWSServiceLocator also
 * registers so the nested object can be serialized.
 */
package ralreria.ws.tpo;

import java.io.Serializable;

/** Interesado de un expediente. */
public class TrInteresadoExpediente implements Serializable {

	private String ciwaInteresado;
	private String nombre;
	private String apellido1;
	private String apellido2;
	private String idRazonInteres;
	private String observaciones;
	/**
	 * One contact record per party. It is null when no contact data has been set.
	 */
	private TrDatoContacto datoContacto;

	public String getCiwaInteresado() { return ciwaInteresado; }
	public void setCiwaInteresado(String _ciwaInteresado) { ciwaInteresado = _ciwaInteresado; }
	public String getNombre() { return nombre; }
	public void setNombre(String _nombre) { nombre = _nombre; }
	public String getApellido1() { return apellido1; }
	public void setApellido1(String _apellido1) { apellido1 = _apellido1; }
	public String getApellido2() { return apellido2; }
	public void setApellido2(String _apellido2) { apellido2 = _apellido2; }
	public String getIdRazonInteres() { return idRazonInteres; }
	public void setIdRazonInteres(String _idRazonInteres) { idRazonInteres = _idRazonInteres; }
	public String getObservaciones() { return observaciones; }
	public void setObservaciones(String _observaciones) { observaciones = _observaciones; }
	public TrDatoContacto getDatoContacto() { return datoContacto; }
	public void setDatoContacto(TrDatoContacto _datoContacto) { datoContacto = _datoContacto; }
}
