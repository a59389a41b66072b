/*
 * Bean for a link from one case file to another. It is passed in altaExpediente's
 * expedientesRelacionados and returned in TrDatosExpediente. The other file is identified by id,
 * number and title, with the kind of relation and notes kept as free strings.
 */
package ralreria.ws.tpo;

import java.io.Serializable;

/** Expediente relacionado con otro. */
public class TrExpedienteRelacionado implements Serializable {

	private String idExpediente;
	private String numero;
	private String titulo;
	/**
	 * A plain string; this class enforces no set of relation values.
	 */
	private String tipoRelacion;
	private String observaciones;

	public String getIdExpediente() { return idExpediente; }
	public void setIdExpediente(String _idExpediente) { idExpediente = _idExpediente; }
	public String getNumero() { return numero; }
	public void setNumero(String _numero) { numero = _numero; }
	public String getTitulo() { return titulo; }
	public void setTitulo(String _titulo) { titulo = _titulo; }
	public String getTipoRelacion() { return tipoRelacion; }
	public void setTipoRelacion(String _tipoRelacion) { tipoRelacion = _tipoRelacion; }
	public String getObservaciones() { return observaciones; }
	public void setObservaciones(String _observaciones) { observaciones = _observaciones; }
}
