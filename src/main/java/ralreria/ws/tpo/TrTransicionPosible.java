/*
 * Bean for one transition a case file can take, returned by consultarTransiciones and inside
 * TrDatosExpediente. Its idTransicion, together with a phase id, is what tramitarExpediente
 * receives. The labels, descriptions and administrative act are display strings. The start phase
 * and the list of end phases nest TrFase beans, so their mapping must be registered as well.
 */
package ralreria.ws.tpo;

import java.io.Serializable;
import java.math.BigDecimal;

/** Transición que puede seguir un expediente. */
public class TrTransicionPosible implements Serializable {

	/**
	 * A BigDecimal, so it can be passed straight to tramitarExpediente's idTransicion parameter.
	 */
	private BigDecimal idTransicion;
	private String etiqueta;
	private String etiquetaLarga;
	private String descripcion;
	private String actoAdministrativo;
	private String esEvento;
	/**
	 * Descriptive date texts; this class computes no date from them.
	 */
	private String descFecha;
	private String descFechaLimite;
	/**
	 * An Integer, so it is null when unset. It pairs with the unit string that follows, and no
	 * arithmetic is done on the pair here.
	 */
	private Integer numUnidades;
	private String unidad;
	/**
	 * avisos and fasesFin are arrays that are stored and returned without copying; each one is
	 * null until set.
	 */
	private String[] avisos;
	private TrFase faseIni;
	/**
	 * An array of end phases, whereas faseIni is a single phase.
	 */
	private TrFase[] fasesFin;

	public BigDecimal getIdTransicion() { return idTransicion; }
	public void setIdTransicion(BigDecimal _idTransicion) { idTransicion = _idTransicion; }
	public String getEtiqueta() { return etiqueta; }
	public void setEtiqueta(String _etiqueta) { etiqueta = _etiqueta; }
	public String getEtiquetaLarga() { return etiquetaLarga; }
	public void setEtiquetaLarga(String _etiquetaLarga) { etiquetaLarga = _etiquetaLarga; }
	public String getDescripcion() { return descripcion; }
	public void setDescripcion(String _descripcion) { descripcion = _descripcion; }
	public String getActoAdministrativo() { return actoAdministrativo; }
	public void setActoAdministrativo(String _actoAdministrativo) { actoAdministrativo = _actoAdministrativo; }
	public String getEsEvento() { return esEvento; }
	public void setEsEvento(String _esEvento) { esEvento = _esEvento; }
	public String getDescFecha() { return descFecha; }
	public void setDescFecha(String _descFecha) { descFecha = _descFecha; }
	public String getDescFechaLimite() { return descFechaLimite; }
	public void setDescFechaLimite(String _descFechaLimite) { descFechaLimite = _descFechaLimite; }
	public Integer getNumUnidades() { return numUnidades; }
	public void setNumUnidades(Integer _numUnidades) { numUnidades = _numUnidades; }
	public String getUnidad() { return unidad; }
	public void setUnidad(String _unidad) { unidad = _unidad; }
	public String[] getAvisos() { return avisos; }
	public void setAvisos(String[] _avisos) { avisos = _avisos; }
	public TrFase getFaseIni() { return faseIni; }
	public void setFaseIni(TrFase _faseIni) { faseIni = _faseIni; }
	public TrFase[] getFasesFin() { return fasesFin; }
	public void setFasesFin(TrFase[] _fasesFin) { fasesFin = _fasesFin; }
}
