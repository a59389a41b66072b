/*
 * Holds the notification of one document to one interesado. It keeps five plain TpoPK references:
 * document, expediente, interesado, REFRAZONINTEXP and REFRAZONINTDOCU. Up to three delivery
 * attempts are stored, each as a date, a medium and a rejection text, followed by observations, a
 * hash, a service code and an acknowledgement date. Every field has a matching getter and setter,
 * and nine column descriptors expose selected columns.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Notificacion de un documento a un interesado (TR_NOTIFICACIONES_INTE). */
public class TrNotificacionInteresado implements Serializable {

	/**
	 * The five references are bare TpoPK values, not objects, so loading the document or
	 * interesado they point at happens outside this class.
	 */
	private TpoPK REFDOCEXP = null;
	private TpoPK REFEXPEDIENTE = null;
	private TpoPK REFINTERESADO = null;
	private TpoPK REFRAZONINTEXP = null;
	private TpoPK REFRAZONINTDOCU = null;
	/**
	 * Attempt fields come in fixed triples of fecha, medio and rechazo for the first, second and
	 * third attempt. Nothing here requires a later attempt to be filled only after an earlier one.
	 */
	private Timestamp FECHAPRIMERA = null;
	private String MEDIOPRIMERA = null;
	private String RECHAZOPRIMERA = null;
	private Timestamp FECHASEGUNDA = null;
	private String MEDIOSEGUNDA = null;
	private String RECHAZOSEGUNDA = null;
	private Timestamp FECHATERCERA = null;
	private String MEDIOTERCERA = null;
	private String RECHAZOTERCERA = null;
	private String OBSERVACIONES = null;
	private String HASHNOTIF = null;
	private Long CODSERVICIO = null;
	private Timestamp FECHAACUSE = null;

	/**
	 * Descriptors for the five key columns, all numeric to match the TpoPK fields, in the same
	 * order as the key fields above.
	 */
	public static final Campo CAMPO_REFDOCEXP = new CampoSimple("TR_NOTIFICACIONES_INTE.INDO_X_DOEX", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFEXPEDIENTE = new CampoSimple("TR_NOTIFICACIONES_INTE.INDO_X_EXPE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFINTERESADO = new CampoSimple("TR_NOTIFICACIONES_INTE.INDO_X_INTE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFRAZONINTEXP = new CampoSimple("TR_NOTIFICACIONES_INTE.INDO_X_RAIN_INEX", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFRAZONINTDOCU = new CampoSimple("TR_NOTIFICACIONES_INTE.INDO_X_RAIN", TipoCampo.TIPO_NUMBER);
	/**
	 * Of the attempt fields, only the first rejection text has a descriptor.
	 */
	public static final Campo CAMPO_RECHAZOPRIMERA = new CampoSimple("TR_NOTIFICACIONES_INTE.T_RECHAZO_PRIMERA", TipoCampo.TIPO_VARCHAR2);
	/**
	 * HASHNOTIF and CODSERVICIO are described as varchar and number columns, matching their String
	 * and Long fields.
	 */
	public static final Campo CAMPO_HASHNOTIF = new CampoSimple("TR_NOTIFICACIONES_INTE.C_HASH_NTF", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_CODSERVICIO = new CampoSimple("TR_NOTIFICACIONES_INTE.C_SERVICIO", TipoCampo.TIPO_NUMBER);
	/**
	 * The acknowledgement column is typed as DATE while the field holds a Timestamp.
	 */
	public static final Campo CAMPO_FECHAACUSE = new CampoSimple("TR_NOTIFICACIONES_INTE.F_ACUSE", TipoCampo.TIPO_DATE);

	public TpoPK getREFDOCEXP() { return REFDOCEXP; }
	public void setREFDOCEXP(TpoPK _REFDOCEXP) { REFDOCEXP = _REFDOCEXP; }
	public TpoPK getREFEXPEDIENTE() { return REFEXPEDIENTE; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	public TpoPK getREFINTERESADO() { return REFINTERESADO; }
	public void setREFINTERESADO(TpoPK _REFINTERESADO) { REFINTERESADO = _REFINTERESADO; }
	public TpoPK getREFRAZONINTEXP() { return REFRAZONINTEXP; }
	public void setREFRAZONINTEXP(TpoPK _REFRAZONINTEXP) { REFRAZONINTEXP = _REFRAZONINTEXP; }
	public TpoPK getREFRAZONINTDOCU() { return REFRAZONINTDOCU; }
	public void setREFRAZONINTDOCU(TpoPK _REFRAZONINTDOCU) { REFRAZONINTDOCU = _REFRAZONINTDOCU; }
	public Timestamp getFECHAPRIMERA() { return FECHAPRIMERA; }
	public void setFECHAPRIMERA(Timestamp _FECHAPRIMERA) { FECHAPRIMERA = _FECHAPRIMERA; }
	public String getMEDIOPRIMERA() { return MEDIOPRIMERA; }
	public void setMEDIOPRIMERA(String _MEDIOPRIMERA) { MEDIOPRIMERA = _MEDIOPRIMERA; }
	public String getRECHAZOPRIMERA() { return RECHAZOPRIMERA; }
	public void setRECHAZOPRIMERA(String _RECHAZOPRIMERA) { RECHAZOPRIMERA = _RECHAZOPRIMERA; }
	public Timestamp getFECHASEGUNDA() { return FECHASEGUNDA; }
	public void setFECHASEGUNDA(Timestamp _FECHASEGUNDA) { FECHASEGUNDA = _FECHASEGUNDA; }
	public String getMEDIOSEGUNDA() { return MEDIOSEGUNDA; }
	public void setMEDIOSEGUNDA(String _MEDIOSEGUNDA) { MEDIOSEGUNDA = _MEDIOSEGUNDA; }
	public String getRECHAZOSEGUNDA() { return RECHAZOSEGUNDA; }
	public void setRECHAZOSEGUNDA(String _RECHAZOSEGUNDA) { RECHAZOSEGUNDA = _RECHAZOSEGUNDA; }
	public Timestamp getFECHATERCERA() { return FECHATERCERA; }
	public void setFECHATERCERA(Timestamp _FECHATERCERA) { FECHATERCERA = _FECHATERCERA; }
	public String getMEDIOTERCERA() { return MEDIOTERCERA; }
	public void setMEDIOTERCERA(String _MEDIOTERCERA) { MEDIOTERCERA = _MEDIOTERCERA; }
	public String getRECHAZOTERCERA() { return RECHAZOTERCERA; }
	public void setRECHAZOTERCERA(String _RECHAZOTERCERA) { RECHAZOTERCERA = _RECHAZOTERCERA; }
	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public String getHASHNOTIF() { return HASHNOTIF; }
	public void setHASHNOTIF(String _HASHNOTIF) { HASHNOTIF = _HASHNOTIF; }
	public Long getCODSERVICIO() { return CODSERVICIO; }
	public void setCODSERVICIO(Long _CODSERVICIO) { CODSERVICIO = _CODSERVICIO; }
	public Timestamp getFECHAACUSE() { return FECHAACUSE; }
	public void setFECHAACUSE(Timestamp _FECHAACUSE) { FECHAACUSE = _FECHAACUSE; }
}
