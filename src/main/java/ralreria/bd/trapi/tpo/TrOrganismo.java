/*
 * Carries an organisational unit: its key and code, name, description, a postal address split into
 * street type, street name, number, letter, staircase, floor, door and postcode, phone, mobile,
 * fax and email, several identifier codes, the parent unit's key, two catalogue links and a
 * validity period. Identity rests on REFORGANISMO alone, because equals and hashCode both read
 * only that key, so two instances with different names but the same key count as the same unit.
 * Neither catalogue link has a whole-object setter; each is built lazily by a key-only or
 * code-only setter.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Unidad organica (GN_UNI_ORG). */
public class TrOrganismo implements Serializable {

	private TpoPK REFORGANISMO = null;
	private String CODORG = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private String TIPO = null;
	private String CODMUNICIPIO = null;
	private String CODPROVINCIA = null;
	private String TIPOVIA = null;
	private String NOMBREVIA = null;
	private Integer NUMERO = null;
	private String LETRA = null;
	private String ESCALERA = null;
	private Integer PISO = null;
	private String PUERTA = null;
	private Integer CODPOSTAL = null;
	private String TELEFONO = null;
	private String TLFMOVIL = null;
	private String FAX = null;
	private String EMAIL = null;
	private String CIWA = null;
	private String IDARIES = null;
	private String IDENTIFICADOR = null;
	private String DIGCONTROL = null;
	/**
	 * The parent is held as a bare key, not as an organismo object, so reaching the parent unit
	 * needs a separate lookup for each level.
	 */
	private TpoPK REFORGPADRE = null;
	private TrTipoOrganismo TIPOORG = null;
	private TrTipoOrganizacion TIPOORGZ = null;
	/**
	 * Start and end of validity. No method here reads them together or compares them.
	 */
	private Timestamp FECHAINIVIG = null;
	private Timestamp FECHAFINVIG = null;

	public static final Campo CAMPO_REFORGANISMO = new CampoSimple("GN_UNI_ORG.X_UORG", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_CODORG = new CampoSimple("GN_UNI_ORG.C_UNI_ORG", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFORGANISMO() { return REFORGANISMO; }
	public void setREFORGANISMO(TpoPK _REFORGANISMO) { REFORGANISMO = _REFORGANISMO; }
	public String getCODORG() { return CODORG; }
	public void setCODORG(String _CODORG) { CODORG = _CODORG; }
	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public String getCODMUNICIPIO() { return CODMUNICIPIO; }
	public void setCODMUNICIPIO(String _CODMUNICIPIO) { CODMUNICIPIO = _CODMUNICIPIO; }
	public String getCODPROVINCIA() { return CODPROVINCIA; }
	public void setCODPROVINCIA(String _CODPROVINCIA) { CODPROVINCIA = _CODPROVINCIA; }
	public String getTIPOVIA() { return TIPOVIA; }
	public void setTIPOVIA(String _TIPOVIA) { TIPOVIA = _TIPOVIA; }
	public String getNOMBREVIA() { return NOMBREVIA; }
	public void setNOMBREVIA(String _NOMBREVIA) { NOMBREVIA = _NOMBREVIA; }
	public Integer getNUMERO() { return NUMERO; }
	public void setNUMERO(Integer _NUMERO) { NUMERO = _NUMERO; }
	public String getLETRA() { return LETRA; }
	public void setLETRA(String _LETRA) { LETRA = _LETRA; }
	public String getESCALERA() { return ESCALERA; }
	public void setESCALERA(String _ESCALERA) { ESCALERA = _ESCALERA; }
	public Integer getPISO() { return PISO; }
	public void setPISO(Integer _PISO) { PISO = _PISO; }
	public String getPUERTA() { return PUERTA; }
	public void setPUERTA(String _PUERTA) { PUERTA = _PUERTA; }
	public Integer getCODPOSTAL() { return CODPOSTAL; }
	public void setCODPOSTAL(Integer _CODPOSTAL) { CODPOSTAL = _CODPOSTAL; }
	public String getTELEFONO() { return TELEFONO; }
	public void setTELEFONO(String _TELEFONO) { TELEFONO = _TELEFONO; }
	public String getTLFMOVIL() { return TLFMOVIL; }
	public void setTLFMOVIL(String _TLFMOVIL) { TLFMOVIL = _TLFMOVIL; }
	public String getFAX() { return FAX; }
	public void setFAX(String _FAX) { FAX = _FAX; }
	public String getEMAIL() { return EMAIL; }
	public void setEMAIL(String _EMAIL) { EMAIL = _EMAIL; }
	public String getCIWA() { return CIWA; }
	public void setCIWA(String _CIWA) { CIWA = _CIWA; }
	public String getIDARIES() { return IDARIES; }
	public void setIDARIES(String _IDARIES) { IDARIES = _IDARIES; }
	public String getIDENTIFICADOR() { return IDENTIFICADOR; }
	public void setIDENTIFICADOR(String _IDENTIFICADOR) { IDENTIFICADOR = _IDENTIFICADOR; }
	public String getDIGCONTROL() { return DIGCONTROL; }
	public void setDIGCONTROL(String _DIGCONTROL) { DIGCONTROL = _DIGCONTROL; }
	public TpoPK getREFORGPADRE() { return REFORGPADRE; }
	public void setREFORGPADRE(TpoPK _REFORGPADRE) { REFORGPADRE = _REFORGPADRE; }
	public TrTipoOrganismo getTIPOORG() { return TIPOORG; }
	/**
	 * Creates an empty TrTipoOrganismo on first use and then only rewrites its key. With no other
	 * setter for TIPOORG, the object returned by getTIPOORG holds just the key unless a caller
	 * fills in the rest.
	 */
	public void setREFTIPOORG(TpoPK _REFTIPOORG) {
		if (TIPOORG == null) TIPOORG = new TrTipoOrganismo();
		TIPOORG.setREFTIPOORG(_REFTIPOORG);
	}
	public TrTipoOrganizacion getTIPOORGZ() { return TIPOORGZ; }
	/**
	 * Uses the same lazy pattern for the organisation type, but keyed by a String code through
	 * setCODTIPOORGZ rather than by a TpoPK.
	 */
	public void setCODTIPOORGZ(String _CODTIPOORGZ) {
		if (TIPOORGZ == null) TIPOORGZ = new TrTipoOrganizacion();
		TIPOORGZ.setCODTIPOORGZ(_CODTIPOORGZ);
	}
	public Timestamp getFECHAINIVIG() { return FECHAINIVIG; }
	public void setFECHAINIVIG(Timestamp _FECHAINIVIG) { FECHAINIVIG = _FECHAINIVIG; }
	public Timestamp getFECHAFINVIG() { return FECHAFINVIG; }
	public void setFECHAFINVIG(Timestamp _FECHAFINVIG) { FECHAFINVIG = _FECHAFINVIG; }

	/** Dos organismos son iguales si tienen la misma clave. */
	public boolean equals(Object obj) {
		// A null key equals only another null key, so two units without a key compare equal. The
		// instanceof test makes null or any non-TrOrganismo unequal, and it accepts subclasses.
		// Key comparison delegates to TpoPK.equals.
		return obj instanceof TrOrganismo && (REFORGANISMO == null ? ((TrOrganismo) obj).REFORGANISMO == null
				: REFORGANISMO.equals(((TrOrganismo) obj).REFORGANISMO));
	}

	/**
	 * Consistent with equals: the same key gives the same hash, and every null-key instance hashes
	 * to 0. Changing REFORGANISMO while the object is in a HashSet or is a HashMap key leaves it
	 * in the wrong bucket.
	 */
	public int hashCode() {
		return (REFORGANISMO == null) ? 0 : REFORGANISMO.hashCode();
	}
}
