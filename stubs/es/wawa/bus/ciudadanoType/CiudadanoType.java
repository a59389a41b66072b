// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.ciudadanoType;

/** Datos de un interesado persona f&#237;sica. */
public class CiudadanoType implements java.io.Serializable {
	private String nombreCiudadano;
	private String apellidoCiudadano1;
	private String apellidoCiudadano2;
	private String fechaNacimiento;
	private String comentario;

	public void setNombreCiudadano(String nombreCiudadano) { this.nombreCiudadano = nombreCiudadano; }
	public void setApellidoCiudadano1(String apellidoCiudadano1) { this.apellidoCiudadano1 = apellidoCiudadano1; }
	public void setApellidoCiudadano2(String apellidoCiudadano2) { this.apellidoCiudadano2 = apellidoCiudadano2; }
	public void setFechaNacimiento(String fechaNacimiento) { this.fechaNacimiento = fechaNacimiento; }
	public void setComentario(String comentario) { this.comentario = comentario; }
}
