/*
 * Carries the values of one expedient document together with keys and names from its phase, user,
 * REFDEFPROC and expedient, as one Serializable object. Every field starts null and changes only
 * through its setter, which stores the given reference as is, with no check or copy. Some fields
 * have a getter and others only a setter, so callers can read back only the getter-backed part.
 * Serialization still writes every non-transient field, including the set-only ones. The static
 * constants are shared by all instances and never depend on field values.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrTipoDocumento;

/** Documento de un expediente con su tipo y datos del expediente y la fase. */
public class TrDocumentoExpediente implements Serializable {

	/**
	 * REFDOCEXP holds this instance's key value; CAMPO_REFDOCEXP below only describes a field and
	 * holds no value of any document.
	 */
	private TpoPK REFDOCEXP = null;
	private TpoPK REFEXPEDIENTE = null;
	/**
	 * TIPODOC is a whole TrTipoDocumento object, not a key, so serializing this object also writes
	 * that one; if it is non-null and its class is not Serializable, writeObject throws
	 * NotSerializableException.
	 */
	private TrTipoDocumento TIPODOC = null;
	private Timestamp FECHA = null;
	private String PRESENTADO = null;
	private String CORRECTO = null;
	private Timestamp FECHALIMITE = null;
	private String ESTADO = null;
	private String OBSERVACIONES = null;
	private TpoPK REFEXPXFAS = null;
	private String USUARIO = null;
	private Timestamp FECHAFIN = null;
	private Timestamp FECHAARCHIVO = null;
	private Timestamp FECHACADUCIDAD = null;
	/**
	 * FECHAFIRMA is the one field in this block that TrDocumentoExpedienteSimple does not have.
	 */
	private Timestamp FECHAFIRMA = null;
	private String MODOGEN = null;
	private String REUTILIZABLE = null;
	private String FIRMADIG = null;
	private String CODHASH = null;
	private String INFORMADO = null;
	private String VERSION = null;
	private String NOMBREFICHERO = null;
	private String FORMATO = null;
	private TpoPK REFDOCEXPVERS = null;
	private String REFWARDA = null;
	private String REFWARDAANX = null;
	private TpoPK REFCOMPONENTE = null;
	/**
	 * From REFFASE onward the fields come from the phase, user and expedient, and none of them
	 * exist in TrDocumentoExpedienteSimple. Each is set on its own, so nothing here keeps NUMEXP
	 * or TITULOEXP consistent with REFEXPEDIENTE.
	 */
	private TpoPK REFFASE = null;
	private String NOMBREFASE = null;
	private String NOMBREUSU = null;
	private TpoPK REFDEFPROC = null;
	private String NUMEXP = null;
	private String TITULOEXP = null;
	private String OBSERVACIONESEXP = null;
	private TpoPK REFORGEXP = null;
	private TpoPK REFORGENVEXP = null;

	/**
	 * The descriptor is built once, when the class initialises, from a qualified name string and
	 * TipoCampo.TIPO_NUMBER; being static final, the reference cannot be reassigned.
	 */
	public static final Campo CAMPO_REFDOCEXP = new CampoSimple("DE.X_DOEX", TipoCampo.TIPO_NUMBER);
	/**
	 * The value of each EXCL_ constant is exactly its own name, so a literal with that name
	 * matches it under equals. EXCL_SISTEMA here has the same value as TrExpediente.EXCL_SISTEMA,
	 * so the two cannot be told apart by value.
	 */
	public static final String EXCL_FECHAFIRMA = "EXCL_FECHAFIRMA";
	public static final String EXCL_EXPFASE = "EXCL_EXPFASE";
	public static final String EXCL_NOMBREUSU = "EXCL_NOMBREUSU";
	public static final String EXCL_SISTEMA = "EXCL_SISTEMA";
	public static final String EXCL_EXPEDIENTE = "EXCL_EXPEDIENTE";

	/**
	 * Every setter overwrites the previous value without condition, accepts null and keeps the
	 * caller's reference. Timestamp is mutable, so later changes the caller makes to a Timestamp
	 * it passed in also show here.
	 */
	public void setREFDOCEXP(TpoPK _REFDOCEXP) { REFDOCEXP = _REFDOCEXP; }
	public TpoPK getREFEXPEDIENTE() { return REFEXPEDIENTE; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	public TrTipoDocumento getTIPODOC() { return TIPODOC; }
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }
	public Timestamp getFECHA() { return FECHA; }
	public void setFECHA(Timestamp _FECHA) { FECHA = _FECHA; }
	public void setPRESENTADO(String _PRESENTADO) { PRESENTADO = _PRESENTADO; }
	public void setCORRECTO(String _CORRECTO) { CORRECTO = _CORRECTO; }
	public void setFECHALIMITE(Timestamp _FECHALIMITE) { FECHALIMITE = _FECHALIMITE; }
	public String getESTADO() { return ESTADO; }
	public void setESTADO(String _ESTADO) { ESTADO = _ESTADO; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public void setREFEXPXFAS(TpoPK _REFEXPXFAS) { REFEXPXFAS = _REFEXPXFAS; }
	public String getUSUARIO() { return USUARIO; }
	public void setUSUARIO(String _USUARIO) { USUARIO = _USUARIO; }
	public void setFECHAFIN(Timestamp _FECHAFIN) { FECHAFIN = _FECHAFIN; }
	public void setFECHAARCHIVO(Timestamp _FECHAARCHIVO) { FECHAARCHIVO = _FECHAARCHIVO; }
	public void setFECHACADUCIDAD(Timestamp _FECHACADUCIDAD) { FECHACADUCIDAD = _FECHACADUCIDAD; }
	public void setFECHAFIRMA(Timestamp _FECHAFIRMA) { FECHAFIRMA = _FECHAFIRMA; }
	public String getMODOGEN() { return MODOGEN; }
	public void setMODOGEN(String _MODOGEN) { MODOGEN = _MODOGEN; }
	public String getREUTILIZABLE() { return REUTILIZABLE; }
	public void setREUTILIZABLE(String _REUTILIZABLE) { REUTILIZABLE = _REUTILIZABLE; }
	public void setFIRMADIG(String _FIRMADIG) { FIRMADIG = _FIRMADIG; }
	public void setCODHASH(String _CODHASH) { CODHASH = _CODHASH; }
	public void setINFORMADO(String _INFORMADO) { INFORMADO = _INFORMADO; }
	public String getVERSION() { return VERSION; }
	public void setVERSION(String _VERSION) { VERSION = _VERSION; }
	public String getNOMBREFICHERO() { return NOMBREFICHERO; }
	public void setNOMBREFICHERO(String _NOMBREFICHERO) { NOMBREFICHERO = _NOMBREFICHERO; }
	public void setFORMATO(String _FORMATO) { FORMATO = _FORMATO; }
	public void setREFDOCEXPVERS(TpoPK _REFDOCEXPVERS) { REFDOCEXPVERS = _REFDOCEXPVERS; }
	public String getREFWARDA() { return REFWARDA; }
	public void setREFWARDA(String _REFWARDA) { REFWARDA = _REFWARDA; }
	public String getREFWARDAANX() { return REFWARDAANX; }
	public void setREFWARDAANX(String _REFWARDAANX) { REFWARDAANX = _REFWARDAANX; }
	public TpoPK getREFCOMPONENTE() { return REFCOMPONENTE; }
	public void setREFCOMPONENTE(TpoPK _REFCOMPONENTE) { REFCOMPONENTE = _REFCOMPONENTE; }
	public void setREFFASE(TpoPK _REFFASE) { REFFASE = _REFFASE; }
	public void setNOMBREFASE(String _NOMBREFASE) { NOMBREFASE = _NOMBREFASE; }
	public void setNOMBREUSU(String _NOMBREUSU) { NOMBREUSU = _NOMBREUSU; }
	public void setREFDEFPROC(TpoPK _REFDEFPROC) { REFDEFPROC = _REFDEFPROC; }
	public void setNUMEXP(String _NUMEXP) { NUMEXP = _NUMEXP; }
	public void setTITULOEXP(String _TITULOEXP) { TITULOEXP = _TITULOEXP; }
	public void setOBSERVACIONESEXP(String _OBSERVACIONESEXP) { OBSERVACIONESEXP = _OBSERVACIONESEXP; }
	public void setREFORGEXP(TpoPK _REFORGEXP) { REFORGEXP = _REFORGEXP; }
	public void setREFORGENVEXP(TpoPK _REFORGENVEXP) { REFORGENVEXP = _REFORGENVEXP; }
}
