/*
 * Holds one contact record: postal address parts, phones, fax, email, a default flag and the key
 * REFDATOCONT, with municipality, country and street type kept as nested objects. The setCOD*
 * methods let a caller fill those nested objects from bare codes, creating each object on first
 * use, so setCODPROVINCIA followed by setCODMUNICIPIO on a fresh instance writes both codes into
 * one TrMunicipio. Calling setMUNICIPIO, setPAIS or setTIPOVIA afterwards replaces that object and
 * drops the codes set before.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrPais;
import ralreria.bd.trapi.tpo.TrTipoVia;

/** Datos de contacto de un interesado u organismo (TR_DATOS_CONTACTO). */
public class TrDatosContacto implements Serializable {

	/**
	 * Null until a key is assigned.
	 */
	private TpoPK REFDATOCONT = null;
	private TrMunicipio MUNICIPIO = null;
	private TrPais PAIS = null;
	private TrTipoVia TIPOVIA = null;
	private String NOMBREVIA = null;
	private Integer NUMERO = null;
	private String LETRA = null;
	private String ESCALERA = null;
	private Integer PISO = null;
	private String PUERTA = null;
	/**
	 * Held as Integer, so a leading zero is not represented: a postal code written 04001 is stored
	 * as 4001.
	 */
	private Integer CODPOSTAL = null;
	private String TELEFONO = null;
	private String TLFMOVIL = null;
	private String FAX = null;
	private String EMAIL = null;
	private String PORDEFECTO = null;

	public static final Campo CAMPO_REFDATOCONT = new CampoSimple("DATOS_CONTACTO.X_DACO", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_PORDEFECTO = new CampoSimple("DATOS_CONTACTO.PORDEFECTO", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFDATOCONT() { return REFDATOCONT; }
	public void setREFDATOCONT(TpoPK _REFDATOCONT) { REFDATOCONT = _REFDATOCONT; }
	public TrMunicipio getMUNICIPIO() { return MUNICIPIO; }
	public void setMUNICIPIO(TrMunicipio _MUNICIPIO) { MUNICIPIO = _MUNICIPIO; }
	/**
	 * Creates the TrMunicipio only when absent, so the province code set by setCODPROVINCIA in
	 * either order is kept; if the object came from setMUNICIPIO, the code is written into that
	 * same object, which the caller may still hold.
	 */
	public void setCODMUNICIPIO(String _CODMUNICIPIO) {
		if (MUNICIPIO == null) MUNICIPIO = new TrMunicipio();
		MUNICIPIO.setCODMUNICIPIO(_CODMUNICIPIO);
	}
	public void setCODPROVINCIA(String _CODPROVINCIA) {
		if (MUNICIPIO == null) MUNICIPIO = new TrMunicipio();
		MUNICIPIO.setCODPROVINCIA(_CODPROVINCIA);
	}
	public TrPais getPAIS() { return PAIS; }
	public void setPAIS(TrPais _PAIS) { PAIS = _PAIS; }
	/**
	 * Same create-on-first-use rule as the municipality setters: the country code goes into the
	 * TrPais passed to setPAIS when there is one.
	 */
	public void setCODPAIS(String _CODPAIS) {
		if (PAIS == null) PAIS = new TrPais();
		PAIS.setCODPAIS(_CODPAIS);
	}
	public TrTipoVia getTIPOVIA() { return TIPOVIA; }
	public void setTIPOVIA(TrTipoVia _TIPOVIA) { TIPOVIA = _TIPOVIA; }
	/**
	 * Same create-on-first-use rule for the street type.
	 */
	public void setCODTIPOVIA(String _CODTIPOVIA) {
		if (TIPOVIA == null) TIPOVIA = new TrTipoVia();
		TIPOVIA.setCODTIPOVIA(_CODTIPOVIA);
	}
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
	/**
	 * Setter only; the value is not read back through any getter of this class.
	 */
	public void setPORDEFECTO(String _PORDEFECTO) { PORDEFECTO = _PORDEFECTO; }
}
