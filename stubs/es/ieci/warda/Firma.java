// Stand-in for the document archive service's client (in-process, for tests and local runs).
package es.ieci.warda;

import java.util.Calendar;

/** Firma PKCS#7 de un anexo. */
public class Firma implements java.io.Serializable {
	private String nif;
	private String nombre;
	private String cargo;
	private Calendar fecha;
	private double idTransaccion;
	private byte[] pkcs7;

	public String getNif() { return nif; }
	public void setNif(String nif) { this.nif = nif; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public String getCargo() { return cargo; }
	public void setCargo(String cargo) { this.cargo = cargo; }
	public Calendar getFecha() { return fecha; }
	public void setFecha(Calendar fecha) { this.fecha = fecha; }
	public double getIdTransaccion() { return idTransaccion; }
	public void setIdTransaccion(double idTransaccion) { this.idTransaccion = idTransaccion; }
	public byte[] getPkcs7() { return pkcs7; }
	public void setPkcs7(byte[] pkcs7) { this.pkcs7 = pkcs7; }
}
