/*
 * The bean that consultarExpediente returns, deserialized by Axis through the mapping registered
 * in TrServicioWSServiceLocator. It gathers the case file's procedure, number, title, registration
 * date and organisations. It also holds arrays of related files, current phases, possible
 * transitions and interested parties. These reuse the same bean types that altaExpediente,
 * consultarFaseActual and consultarTransiciones exchange on their own.
 */
package ralreria.ws.tpo;

import java.io.Serializable;

/** Datos de un expediente devueltos por consultarExpediente. */
public class TrDatosExpediente implements Serializable {

	private String idProcedimiento;
	private String nombreProcedimiento;
	private String numExpediente;
	private String tituloExpediente;
	/**
	 * Dates are plain strings, as with altaExpediente's fechaAlta parameter. This class neither
	 * parses nor checks their format.
	 */
	private String fechaAlta;
	private String observaciones;
	private String organismoPertenece;
	private String organismoEnvia;
	/**
	 * Each array is stored and returned as given, without copying, so changing an element through
	 * a getter changes this object. Any array is null until set.
	 */
	private TrExpedienteRelacionado[] expedientesRelacionados;
	/**
	 * Holds the same data consultarFaseActual returns for the file, so code reading phases can
	 * take them from either source.
	 */
	private TrFaseActual[] fasesActuales;
	private TrTransicionPosible[] transicionesPosibles;
	private TrInteresadoExpediente[] interesados;

	public String getIdProcedimiento() { return idProcedimiento; }
	public void setIdProcedimiento(String _idProcedimiento) { idProcedimiento = _idProcedimiento; }
	public String getNombreProcedimiento() { return nombreProcedimiento; }
	public void setNombreProcedimiento(String _nombreProcedimiento) { nombreProcedimiento = _nombreProcedimiento; }
	public String getNumExpediente() { return numExpediente; }
	public void setNumExpediente(String _numExpediente) { numExpediente = _numExpediente; }
	public String getTituloExpediente() { return tituloExpediente; }
	public void setTituloExpediente(String _tituloExpediente) { tituloExpediente = _tituloExpediente; }
	public String getFechaAlta() { return fechaAlta; }
	public void setFechaAlta(String _fechaAlta) { fechaAlta = _fechaAlta; }
	public String getObservaciones() { return observaciones; }
	public void setObservaciones(String _observaciones) { observaciones = _observaciones; }
	public String getOrganismoPertenece() { return organismoPertenece; }
	public void setOrganismoPertenece(String _organismoPertenece) { organismoPertenece = _organismoPertenece; }
	public String getOrganismoEnvia() { return organismoEnvia; }
	public void setOrganismoEnvia(String _organismoEnvia) { organismoEnvia = _organismoEnvia; }
	public TrExpedienteRelacionado[] getExpedientesRelacionados() { return expedientesRelacionados; }
	public void setExpedientesRelacionados(TrExpedienteRelacionado[] _expedientesRelacionados) { expedientesRelacionados = _expedientesRelacionados; }
	public TrFaseActual[] getFasesActuales() { return fasesActuales; }
	public void setFasesActuales(TrFaseActual[] _fasesActuales) { fasesActuales = _fasesActuales; }
	public TrTransicionPosible[] getTransicionesPosibles() { return transicionesPosibles; }
	public void setTransicionesPosibles(TrTransicionPosible[] _transicionesPosibles) { transicionesPosibles = _transicionesPosibles; }
	public TrInteresadoExpediente[] getInteresados() { return interesados; }
	public void setInteresados(TrInteresadoExpediente[] _interesados) { interesados = _interesados; }
}
