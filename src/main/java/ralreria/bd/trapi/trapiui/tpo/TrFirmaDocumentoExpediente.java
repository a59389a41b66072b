/*
 * Gathers the data of one signature on an expedient document: three TrFirmante references, TXTPIE
 * and TXTFDO, digital-signature values (HASH, FECHAFIRMADIG, CODTRANSACCION, PKCS7 bytes), an
 * ORDEN and the TrFirma image. Fields start null and setters store references unchanged; about
 * half the fields have getters. The static CAMPO_FECHAFIRMADIG descriptor is shared by all
 * instances and is independent of any one object's FECHAFIRMADIG.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Firma (pie de firma y firma digital) de un documento de expediente. */
public class TrFirmaDocumentoExpediente implements Serializable {

	private Timestamp FECHA;
	/**
	 * FIRMANTEPPAL, FIRMANTEDELEG and FIRMANTESUST are separate references of the same type. Any
	 * of them may be null, and nothing here requires one to be set before the others.
	 */
	private TrFirmante FIRMANTEPPAL;
	private TrFirmante FIRMANTEDELEG;
	private TrFirmante FIRMANTESUST;
	private String USUARIO;
	private String USUARIODIG;
	private String NOMBREUSUDIGI;
	private String EDITABLE;
	private String TXTPIE;
	private String TXTFDO;
	private String USUARIODIGANT;
	private TpoPK REFUNIORGANT;
	private String PTOTRABANT;
	private String HASH;
	private Timestamp FECHAFIRMADIG;
	private String CODTRANSACCION;
	/**
	 * setPKCS7 keeps the caller's array and getPKCS7 returns it as is, so the bytes change if the
	 * caller later modifies that array.
	 */
	private byte[] PKCS7;
	/**
	 * ORDEN is a boxed Integer and can be null; unboxing it to an int while it is null throws
	 * NullPointerException.
	 */
	private Integer ORDEN;
	private TrFirma FIRMA;
	private String PUESTO;
	/**
	 * ORGANISMO and PUESTO are plain strings here, unlike the TrOrganismo object held by
	 * TrExpediente.
	 */
	private String ORGANISMO;

	/**
	 * The descriptor is built once from a qualified name string and TipoCampo.TIPO_DATE, and the
	 * same instance is shared by every object of this class.
	 */
	public static final Campo CAMPO_FECHAFIRMADIG = new CampoSimple("FD.F_FIRMA_DIGI", TipoCampo.TIPO_DATE);

	public void setFECHA(Timestamp _FECHA) { FECHA = _FECHA; }
	public void setFIRMANTEPPAL(TrFirmante _FIRMANTEPPAL) { FIRMANTEPPAL = _FIRMANTEPPAL; }
	public TrFirmante getFIRMANTEPPAL() { return FIRMANTEPPAL; }
	public void setFIRMANTEDELEG(TrFirmante _FIRMANTEDELEG) { FIRMANTEDELEG = _FIRMANTEDELEG; }
	public TrFirmante getFIRMANTEDELEG() { return FIRMANTEDELEG; }
	public void setFIRMANTESUST(TrFirmante _FIRMANTESUST) { FIRMANTESUST = _FIRMANTESUST; }
	public TrFirmante getFIRMANTESUST() { return FIRMANTESUST; }
	public void setUSUARIO(String _USUARIO) { USUARIO = _USUARIO; }
	public void setUSUARIODIG(String _USUARIODIG) { USUARIODIG = _USUARIODIG; }
	public String getUSUARIODIG() { return USUARIODIG; }
	public void setNOMBREUSUDIGI(String _NOMBREUSUDIGI) { NOMBREUSUDIGI = _NOMBREUSUDIGI; }
	public String getNOMBREUSUDIGI() { return NOMBREUSUDIGI; }
	public void setEDITABLE(String _EDITABLE) { EDITABLE = _EDITABLE; }
	public void setTXTPIE(String _TXTPIE) { TXTPIE = _TXTPIE; }
	public String getTXTPIE() { return TXTPIE; }
	public void setTXTFDO(String _TXTFDO) { TXTFDO = _TXTFDO; }
	public String getTXTFDO() { return TXTFDO; }
	public void setUSUARIODIGANT(String _USUARIODIGANT) { USUARIODIGANT = _USUARIODIGANT; }
	public void setREFUNIORGANT(TpoPK _REFUNIORGANT) { REFUNIORGANT = _REFUNIORGANT; }
	public void setPTOTRABANT(String _PTOTRABANT) { PTOTRABANT = _PTOTRABANT; }
	public void setHASH(String _HASH) { HASH = _HASH; }
	public String getHASH() { return HASH; }
	public void setFECHAFIRMADIG(Timestamp _FECHAFIRMADIG) { FECHAFIRMADIG = _FECHAFIRMADIG; }
	public Timestamp getFECHAFIRMADIG() { return FECHAFIRMADIG; }
	public void setCODTRANSACCION(String _CODTRANSACCION) { CODTRANSACCION = _CODTRANSACCION; }
	public String getCODTRANSACCION() { return CODTRANSACCION; }
	public void setPKCS7(byte[] _PKCS7) { PKCS7 = _PKCS7; }
	public byte[] getPKCS7() { return PKCS7; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }
	public void setFIRMA(TrFirma _FIRMA) { FIRMA = _FIRMA; }
	public TrFirma getFIRMA() { return FIRMA; }
	public void setPUESTO(String _PUESTO) { PUESTO = _PUESTO; }
	public void setORGANISMO(String _ORGANISMO) { ORGANISMO = _ORGANISMO; }
}
