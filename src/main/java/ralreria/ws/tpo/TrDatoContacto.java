/*
 * Holds one interested party's postal address and contact channels as a bean for the web service.
 * It travels inside TrInteresadoExpediente.datoContacto and is registered as a bean type in
 * TrServicioWSServiceLocator. The address is split into street type, name, number, stair, floor,
 * letter and door, alongside phone, mobile, fax and email. No field is validated or required.
 */
package ralreria.ws.tpo;

import java.io.Serializable;

/** Datos de contacto de un interesado. */
public class TrDatoContacto implements Serializable {

	/**
	 * Municipality, province and country codes are strings, kept exactly as given, including any
	 * leading zeros.
	 */
	private String codMunicipio;
	private String codProvincia;
	private String codPais;
	/**
	 * codPostal, numero and piso are Integer rather than int, so each can be left null. A postal
	 * code with leading zeros loses them: 08001 is held as 8001.
	 */
	private Integer codPostal;
	private String email;
	private String escalera;
	private String fax;
	private String letra;
	private String movil;
	private String nombreVia;
	private Integer numero;
	private Integer piso;
	private String puerta;
	private String telefono;
	private String tipoVia;

	public String getCodMunicipio() { return codMunicipio; }
	public void setCodMunicipio(String _codMunicipio) { codMunicipio = _codMunicipio; }
	public String getCodProvincia() { return codProvincia; }
	public void setCodProvincia(String _codProvincia) { codProvincia = _codProvincia; }
	public String getCodPais() { return codPais; }
	public void setCodPais(String _codPais) { codPais = _codPais; }
	public Integer getCodPostal() { return codPostal; }
	public void setCodPostal(Integer _codPostal) { codPostal = _codPostal; }
	public String getEmail() { return email; }
	public void setEmail(String _email) { email = _email; }
	public String getEscalera() { return escalera; }
	public void setEscalera(String _escalera) { escalera = _escalera; }
	public String getFax() { return fax; }
	public void setFax(String _fax) { fax = _fax; }
	public String getLetra() { return letra; }
	public void setLetra(String _letra) { letra = _letra; }
	public String getMovil() { return movil; }
	public void setMovil(String _movil) { movil = _movil; }
	public String getNombreVia() { return nombreVia; }
	public void setNombreVia(String _nombreVia) { nombreVia = _nombreVia; }
	public Integer getNumero() { return numero; }
	public void setNumero(Integer _numero) { numero = _numero; }
	public Integer getPiso() { return piso; }
	public void setPiso(Integer _piso) { piso = _piso; }
	public String getPuerta() { return puerta; }
	public void setPuerta(String _puerta) { puerta = _puerta; }
	public String getTelefono() { return telefono; }
	public void setTelefono(String _telefono) { telefono = _telefono; }
	public String getTipoVia() { return tipoVia; }
	public void setTipoVia(String _tipoVia) { tipoVia = _tipoVia; }
}
