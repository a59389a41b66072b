// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.datosContactoType;

import java.math.BigDecimal;

/** Datos de contacto de un interesado. */
public class DatosContactoType implements java.io.Serializable {
	private String tipoVia;
	private String via;
	private BigDecimal numero;
	private String escalera;
	private BigDecimal piso;
	private String letra;
	private String puerta;
	private String codigoPostal;
	private String localidad;
	private String provincia;
	private String pais;
	private String telefonoFijo;
	private String telefonoMovil;
	private String fax;
	private String email;

	public void setTipoVia(String tipoVia) { this.tipoVia = tipoVia; }
	public void setVia(String via) { this.via = via; }
	public void setNumero(BigDecimal numero) { this.numero = numero; }
	public void setEscalera(String escalera) { this.escalera = escalera; }
	public void setPiso(BigDecimal piso) { this.piso = piso; }
	public void setLetra(String letra) { this.letra = letra; }
	public void setPuerta(String puerta) { this.puerta = puerta; }
	public void setCodigoPostal(String codigoPostal) { this.codigoPostal = codigoPostal; }
	public void setLocalidad(String localidad) { this.localidad = localidad; }
	public void setProvincia(String provincia) { this.provincia = provincia; }
	public void setPais(String pais) { this.pais = pais; }
	public void setTelefonoFijo(String telefonoFijo) { this.telefonoFijo = telefonoFijo; }
	public void setTelefonoMovil(String telefonoMovil) { this.telefonoMovil = telefonoMovil; }
	public void setFax(String fax) { this.fax = fax; }
	public void setEmail(String email) { this.email = email; }
}
