/*
 * Bean for one phase a case file is currently in. It is returned by consultarFaseActual and also
 * appears in TrDatosExpediente.fasesActuales. It wraps the TrFase definition and adds instance
 * data: procedure, parent phase, the transition that led here, entry and limit dates, users, and
 * notes. The phase id needed by consultarTransiciones or tramitarExpediente is read as
 * getFase().getIdFase().
 */
package ralreria.ws.tpo;

import java.io.Serializable;
import java.math.BigDecimal;

/** Fase en la que se encuentra un expediente. */
public class TrFaseActual implements Serializable {

	/**
	 * Nested definition holding the phase id. It is null until set, so reading its id needs a null
	 * check first.
	 */
	private TrFase fase;
	private String idProcedimiento;
	/**
	 * idFasePadre and idTransicionProvocada are BigDecimal ids of the same kind as TrFase.idFase
	 * and TrTransicionPosible.idTransicion. Both stay null unless set.
	 */
	private BigDecimal idFasePadre;
	private BigDecimal idTransicionProvocada;
	/**
	 * Dates are strings. descFechaLimite is a separate text next to fechaLimite, and nothing here
	 * keeps the two in step.
	 */
	private String fechaEntrada;
	private String fechaLimite;
	private String descFechaLimite;
	/**
	 * Kept as a string, not a boolean; this class assigns its values no meaning.
	 */
	private String abiertaEvento;
	/**
	 * usuario and nombreUsuario form one id/name pair, and usuarioBlq and nombreUsuarioBlq
	 * another. Each field is set independently, so a pair can be half filled.
	 */
	private String usuario;
	private String nombreUsuario;
	private String usuarioBlq;
	private String nombreUsuarioBlq;
	private String observaciones;

	public TrFase getFase() { return fase; }
	public void setFase(TrFase _fase) { fase = _fase; }
	public String getIdProcedimiento() { return idProcedimiento; }
	public void setIdProcedimiento(String _idProcedimiento) { idProcedimiento = _idProcedimiento; }
	public BigDecimal getIdFasePadre() { return idFasePadre; }
	public void setIdFasePadre(BigDecimal _idFasePadre) { idFasePadre = _idFasePadre; }
	public BigDecimal getIdTransicionProvocada() { return idTransicionProvocada; }
	public void setIdTransicionProvocada(BigDecimal _idTransicionProvocada) { idTransicionProvocada = _idTransicionProvocada; }
	public String getFechaEntrada() { return fechaEntrada; }
	public void setFechaEntrada(String _fechaEntrada) { fechaEntrada = _fechaEntrada; }
	public String getFechaLimite() { return fechaLimite; }
	public void setFechaLimite(String _fechaLimite) { fechaLimite = _fechaLimite; }
	public String getDescFechaLimite() { return descFechaLimite; }
	public void setDescFechaLimite(String _descFechaLimite) { descFechaLimite = _descFechaLimite; }
	public String getAbiertaEvento() { return abiertaEvento; }
	public void setAbiertaEvento(String _abiertaEvento) { abiertaEvento = _abiertaEvento; }
	public String getUsuario() { return usuario; }
	public void setUsuario(String _usuario) { usuario = _usuario; }
	public String getNombreUsuario() { return nombreUsuario; }
	public void setNombreUsuario(String _nombreUsuario) { nombreUsuario = _nombreUsuario; }
	public String getUsuarioBlq() { return usuarioBlq; }
	public void setUsuarioBlq(String _usuarioBlq) { usuarioBlq = _usuarioBlq; }
	public String getNombreUsuarioBlq() { return nombreUsuarioBlq; }
	public void setNombreUsuarioBlq(String _nombreUsuarioBlq) { nombreUsuarioBlq = _nombreUsuarioBlq; }
	public String getObservaciones() { return observaciones; }
	public void setObservaciones(String _observaciones) { observaciones = _observaciones; }
}
