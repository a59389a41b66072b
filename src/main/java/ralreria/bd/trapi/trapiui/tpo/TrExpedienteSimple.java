/*
 * Holds the expedient values of TrExpediente, but refers to the organism, the sending organism and
 * the system through the TpoPK keys REFORGANISMO, REFORGENVIA and REFSTMA instead of objects.
 * DEFPROC and TIPOEXP stay whole objects. Every field defaults to null and only has a setter,
 * which stores the reference unchanged. There is no conversion to or from TrExpediente here; the
 * two are filled independently.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTipoExpediente;

/** Expediente con sus organismos y sistema dados sólo por su clave. */
public class TrExpedienteSimple implements Serializable {

	private TpoPK REFEXP;
	private String NUMEXP;
	private String TITULOEXP;
	private Timestamp FECHAALTA;
	private String OBSERVACIONES;
	private String URLWANDA;
	/**
	 * These keys stand where TrExpediente holds objects; setting a key here never updates any
	 * TrExpediente, and the reverse also holds.
	 */
	private TpoPK REFORGANISMO;
	private TpoPK REFORGENVIA;
	private TrDefProcedimiento DEFPROC;
	private TrTipoExpediente TIPOEXP;
	private TpoPK REFSTMA;
	private String OTROSDATOS;
	private Timestamp FECHAARCHIVO;
	private String INFORMADO;
	private TpoPK REFCOMPONENTE;

	public void setREFEXP(TpoPK _REFEXP) { REFEXP = _REFEXP; }
	public void setNUMEXP(String _NUMEXP) { NUMEXP = _NUMEXP; }
	public void setTITULOEXP(String _TITULOEXP) { TITULOEXP = _TITULOEXP; }
	public void setFECHAALTA(Timestamp _FECHAALTA) { FECHAALTA = _FECHAALTA; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public void setURLWANDA(String _URLWANDA) { URLWANDA = _URLWANDA; }
	public void setREFORGANISMO(TpoPK _REFORGANISMO) { REFORGANISMO = _REFORGANISMO; }
	public void setREFORGENVIA(TpoPK _REFORGENVIA) { REFORGENVIA = _REFORGENVIA; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }
	public void setTIPOEXP(TrTipoExpediente _TIPOEXP) { TIPOEXP = _TIPOEXP; }
	public void setREFSTMA(TpoPK _REFSTMA) { REFSTMA = _REFSTMA; }
	public void setOTROSDATOS(String _OTROSDATOS) { OTROSDATOS = _OTROSDATOS; }
	public void setFECHAARCHIVO(Timestamp _FECHAARCHIVO) { FECHAARCHIVO = _FECHAARCHIVO; }
	public void setINFORMADO(String _INFORMADO) { INFORMADO = _INFORMADO; }
	public void setREFCOMPONENTE(TpoPK _REFCOMPONENTE) { REFCOMPONENTE = _REFCOMPONENTE; }
}
