// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package es.wawa.bus.empresaType;

/** Datos de un interesado persona jur&#237;dica. */
public class EmpresaType implements java.io.Serializable {
	private String razonSocial;
	private String fechaAlta;
	private String comentario;

	public void setRazonSocial(String razonSocial) { this.razonSocial = razonSocial; }
	public void setFechaAlta(String fechaAlta) { this.fechaAlta = fechaAlta; }
	public void setComentario(String comentario) { this.comentario = comentario; }
}
