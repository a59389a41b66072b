/*
 * Carries an expedient's number, title, dates and notes together with whole TrOrganismo,
 * TrDefProcedimiento, TrSistema and TrTipoExpediente objects; TrExpedienteSimple holds keys for
 * the organisms and system instead. Fields start null and setters store references unchanged. Most
 * fields have a getter, but INFORMADO, OTROSDATOS, REFCOMPONENTE, STMA and TIPOEXP can only be
 * set. TrInteresadoExpediente and TrMensaje each hold one, so it is serialized inside them.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoExpediente;

/** Expediente con su procedimiento, organismos y sistema. */
public class TrExpediente implements Serializable {

	private TpoPK REFEXP = null;
	private String NUMEXP = null;
	private String TITULOEXP = null;
	private Timestamp FECHAALTA = null;
	private Timestamp FECHAARCHIVO = null;
	private String OBSERVACIONES = null;
	private String URLWANDA = null;
	private String INFORMADO = null;
	private String OTROSDATOS = null;
	private TpoPK REFCOMPONENTE = null;
	/**
	 * ORGANISMO and ORGENVIA have the same type and are set separately; nothing stops both from
	 * pointing at the same TrOrganismo instance.
	 */
	private TrOrganismo ORGANISMO = null;
	private TrOrganismo ORGENVIA = null;
	private TrDefProcedimiento DEFPROC = null;
	private TrSistema STMA = null;
	private TrTipoExpediente TIPOEXP = null;

	/**
	 * Each of the three EXCL_ strings equals its own name. EXCL_SISTEMA has the same value as
	 * TrDocumentoExpediente.EXCL_SISTEMA, so code matching on the string value treats the two
	 * alike.
	 */
	public static final String EXCL_SISTEMA = "EXCL_SISTEMA";
	public static final String EXCL_ORGANISMO = "EXCL_ORGANISMO";
	public static final String EXCL_ORGENVIA = "EXCL_ORGENVIA";

	public TpoPK getREFEXP() { return REFEXP; }
	public void setREFEXP(TpoPK _REFEXP) { REFEXP = _REFEXP; }
	public String getNUMEXP() { return NUMEXP; }
	public void setNUMEXP(String _NUMEXP) { NUMEXP = _NUMEXP; }
	public String getTITULOEXP() { return TITULOEXP; }
	public void setTITULOEXP(String _TITULOEXP) { TITULOEXP = _TITULOEXP; }
	public Timestamp getFECHAALTA() { return FECHAALTA; }
	public void setFECHAALTA(Timestamp _FECHAALTA) { FECHAALTA = _FECHAALTA; }
	public Timestamp getFECHAARCHIVO() { return FECHAARCHIVO; }
	public void setFECHAARCHIVO(Timestamp _FECHAARCHIVO) { FECHAARCHIVO = _FECHAARCHIVO; }
	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public String getURLWANDA() { return URLWANDA; }
	public void setURLWANDA(String _URLWANDA) { URLWANDA = _URLWANDA; }
	public void setINFORMADO(String _INFORMADO) { INFORMADO = _INFORMADO; }
	public void setOTROSDATOS(String _OTROSDATOS) { OTROSDATOS = _OTROSDATOS; }
	public void setREFCOMPONENTE(TpoPK _REFCOMPONENTE) { REFCOMPONENTE = _REFCOMPONENTE; }
	public TrOrganismo getORGANISMO() { return ORGANISMO; }
	public void setORGANISMO(TrOrganismo _ORGANISMO) { ORGANISMO = _ORGANISMO; }
	public TrOrganismo getORGENVIA() { return ORGENVIA; }
	public void setORGENVIA(TrOrganismo _ORGENVIA) { ORGENVIA = _ORGENVIA; }
	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
	public void setTIPOEXP(TrTipoExpediente _TIPOEXP) { TIPOEXP = _TIPOEXP; }
}
