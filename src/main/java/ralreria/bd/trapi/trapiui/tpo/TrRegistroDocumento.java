/*
 * Serializable holder for a document's outgoing and incoming registration data: numbers, dates,
 * offices, sender, recipient, subject and the register. Each field has a setter and a getter
 * without checks, and all stay null until set.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

/** Datos de registro de entrada y salida de un documento de expediente. */
public class TrRegistroDocumento implements Serializable {

	private String NUMREGSALIDA;
	/**
	 * Timestamps rather than dates, so they carry the time of day; null means the value was never
	 * set.
	 */
	private Timestamp FECHASALIDA;
	private String REMITENTE;
	private String OFICINASALIDA;
	private String ASUNTO;
	private String DESTINATARIO;
	private String NUMREGENTRADA;
	private Timestamp FECHAENTRADA;
	private String OFICINAENTRADA;
	private String REGISTRO;

	public void setFECHASALIDA(Timestamp _FECHASALIDA) { FECHASALIDA = _FECHASALIDA; }
	public Timestamp getFECHASALIDA() { return FECHASALIDA; }
	public void setREMITENTE(String _REMITENTE) { REMITENTE = _REMITENTE; }
	public String getREMITENTE() { return REMITENTE; }
	public void setOFICINASALIDA(String _OFICINASALIDA) { OFICINASALIDA = _OFICINASALIDA; }
	public String getOFICINASALIDA() { return OFICINASALIDA; }
	public void setASUNTO(String _ASUNTO) { ASUNTO = _ASUNTO; }
	public String getASUNTO() { return ASUNTO; }
	public void setDESTINATARIO(String _DESTINATARIO) { DESTINATARIO = _DESTINATARIO; }
	public String getDESTINATARIO() { return DESTINATARIO; }
	public void setFECHAENTRADA(Timestamp _FECHAENTRADA) { FECHAENTRADA = _FECHAENTRADA; }
	public Timestamp getFECHAENTRADA() { return FECHAENTRADA; }
	public void setOFICINAENTRADA(String _OFICINAENTRADA) { OFICINAENTRADA = _OFICINAENTRADA; }
	public String getOFICINAENTRADA() { return OFICINAENTRADA; }
	public void setREGISTRO(String _REGISTRO) { REGISTRO = _REGISTRO; }
	public String getREGISTRO() { return REGISTRO; }
	/**
	 * The getter is named getNUMREGSALIDADOC. JavaBeans introspection therefore sees NUMREGSALIDA
	 * as write-only and NUMREGSALIDADOC as a separate read-only property, and code that relies on
	 * matching names will not find the value.
	 */
	public void setNUMREGSALIDA(String _NUMREGSALIDA) { NUMREGSALIDA = _NUMREGSALIDA; }
	public String getNUMREGSALIDADOC() { return NUMREGSALIDA; }
	/**
	 * Same split as the outgoing number: written as NUMREGENTRADA and read back through
	 * getNUMREGENTRADADOC.
	 */
	public void setNUMREGENTRADA(String _NUMREGENTRADA) { NUMREGENTRADA = _NUMREGENTRADA; }
	public String getNUMREGENTRADADOC() { return NUMREGENTRADA; }
}
