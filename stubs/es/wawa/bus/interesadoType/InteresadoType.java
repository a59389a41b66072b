// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.interesadoType;

/** Interesado (ciudadano C o empresa E), identificado en el bus por su CIWA. */
public class InteresadoType implements java.io.Serializable {
	private String tipoInteresado;
	private es.wawa.bus.ciudadanoType.CiudadanoType ciudadano;
	private es.wawa.bus.empresaType.EmpresaType empresa;
	private String tipoIdentificador;
	private String nifCif;
	private es.wawa.bus.datosContactoType.DatosContactoType[] datosContacto;
	private String ciwa;
	private String razonInteres;
	private String razonInteresNueva;

	public String getTipoInteresado() { return tipoInteresado; }
	public void setTipoInteresado(String tipoInteresado) { this.tipoInteresado = tipoInteresado; }
	public void setCiudadano(es.wawa.bus.ciudadanoType.CiudadanoType ciudadano) { this.ciudadano = ciudadano; }
	public void setEmpresa(es.wawa.bus.empresaType.EmpresaType empresa) { this.empresa = empresa; }
	public String getTipoIdentificador() { return tipoIdentificador; }
	public void setTipoIdentificador(String tipoIdentificador) { this.tipoIdentificador = tipoIdentificador; }
	public String getNifCif() { return nifCif; }
	public void setNifCif(String nifCif) { this.nifCif = nifCif; }
	public void setDatosContacto(es.wawa.bus.datosContactoType.DatosContactoType[] datosContacto) { this.datosContacto = datosContacto; }
	public String getCiwa() { return ciwa; }
	public void setCiwa(String ciwa) { this.ciwa = ciwa; }
	public String getRazonInteres() { return razonInteres; }
	public void setRazonInteres(String razonInteres) { this.razonInteres = razonInteres; }
	public String getRazonInteresNueva() { return razonInteresNueva; }
	public void setRazonInteresNueva(String razonInteresNueva) { this.razonInteresNueva = razonInteresNueva; }
}
