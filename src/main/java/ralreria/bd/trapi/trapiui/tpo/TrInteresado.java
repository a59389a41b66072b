/*
 * Holds the identifying data of one interested party: TIPOIDENT and NUMIDENT, the name parts,
 * SEXO, DIGCONTROL, CIWA, three dates, register and EPIGRAFE codes, comments, TIPOORGZ,
 * ANAGRAMAFISCAL and a REFDATOCONT key. Every field starts null, and all but OTROSDATOS have a
 * getter and setter pair. Setters store values as given, with no format or length check.
 * TrInteresadoExpediente embeds one, so it is serialized inside that object.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Interesado (TR_INTERESADOS). */
public class TrInteresado implements Serializable {

	private TpoPK REFINTERESADO = null;
	private String TIPOIDENT = null;
	/**
	 * TIPOIDENT and NUMIDENT are stored separately, so nothing here checks that NUMIDENT fits
	 * TIPOIDENT or that DIGCONTROL matches either of them.
	 */
	private String NUMIDENT = null;
	private String NOMBRE = null;
	private String APELLIDO1 = null;
	private String APELLIDO2 = null;
	private String SEXO = null;
	private String DIGCONTROL = null;
	private String CIWA = null;
	/**
	 * The three Timestamp fields are mutable and shared by reference with whoever set or read
	 * them.
	 */
	private Timestamp FECHANACIM = null;
	private Timestamp FECHABAJA = null;
	private String NUMREGMER = null;
	private Timestamp FECHARCA = null;
	private String EPIGRAFEIAE = null;
	private String EPIGRAFECNAE = null;
	private String COMENTARIOS = null;
	private String TIPOORGZ = null;
	private String ANAGRAMAFISCAL = null;
	/**
	 * This field is a key only. TrInteresadoExpediente has its own REFDATOCONT, and setting one
	 * does not change the other.
	 */
	private TpoPK REFDATOCONT = null;
	private String OTROSDATOS = null;

	/**
	 * A shared static descriptor pairing the qualified name string with TipoCampo.TIPO_VARCHAR2.
	 * TrInteresadoExpediente.CAMPO_CIWA is built from the same arguments but is a separate object,
	 * so == between the two gives false. Whether equals matches them depends on CampoSimple.
	 */
	public static final Campo CAMPO_CIWA = new CampoSimple("TR_INTERESADOS.C_CIWA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFINTERESADO() { return REFINTERESADO; }
	public void setREFINTERESADO(TpoPK _REFINTERESADO) { REFINTERESADO = _REFINTERESADO; }
	public String getTIPOIDENT() { return TIPOIDENT; }
	public void setTIPOIDENT(String _TIPOIDENT) { TIPOIDENT = _TIPOIDENT; }
	public String getNUMIDENT() { return NUMIDENT; }
	public void setNUMIDENT(String _NUMIDENT) { NUMIDENT = _NUMIDENT; }
	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getAPELLIDO1() { return APELLIDO1; }
	public void setAPELLIDO1(String _APELLIDO1) { APELLIDO1 = _APELLIDO1; }
	public String getAPELLIDO2() { return APELLIDO2; }
	public void setAPELLIDO2(String _APELLIDO2) { APELLIDO2 = _APELLIDO2; }
	public String getSEXO() { return SEXO; }
	public void setSEXO(String _SEXO) { SEXO = _SEXO; }
	public String getDIGCONTROL() { return DIGCONTROL; }
	public void setDIGCONTROL(String _DIGCONTROL) { DIGCONTROL = _DIGCONTROL; }
	public String getCIWA() { return CIWA; }
	public void setCIWA(String _CIWA) { CIWA = _CIWA; }
	public Timestamp getFECHANACIM() { return FECHANACIM; }
	public void setFECHANACIM(Timestamp _FECHANACIM) { FECHANACIM = _FECHANACIM; }
	public Timestamp getFECHABAJA() { return FECHABAJA; }
	public void setFECHABAJA(Timestamp _FECHABAJA) { FECHABAJA = _FECHABAJA; }
	public String getNUMREGMER() { return NUMREGMER; }
	public void setNUMREGMER(String _NUMREGMER) { NUMREGMER = _NUMREGMER; }
	public Timestamp getFECHARCA() { return FECHARCA; }
	public void setFECHARCA(Timestamp _FECHARCA) { FECHARCA = _FECHARCA; }
	public String getEPIGRAFEIAE() { return EPIGRAFEIAE; }
	public void setEPIGRAFEIAE(String _EPIGRAFEIAE) { EPIGRAFEIAE = _EPIGRAFEIAE; }
	public String getEPIGRAFECNAE() { return EPIGRAFECNAE; }
	public void setEPIGRAFECNAE(String _EPIGRAFECNAE) { EPIGRAFECNAE = _EPIGRAFECNAE; }
	public String getCOMENTARIOS() { return COMENTARIOS; }
	public void setCOMENTARIOS(String _COMENTARIOS) { COMENTARIOS = _COMENTARIOS; }
	public String getTIPOORGZ() { return TIPOORGZ; }
	public void setTIPOORGZ(String _TIPOORGZ) { TIPOORGZ = _TIPOORGZ; }
	public String getANAGRAMAFISCAL() { return ANAGRAMAFISCAL; }
	public void setANAGRAMAFISCAL(String _ANAGRAMAFISCAL) { ANAGRAMAFISCAL = _ANAGRAMAFISCAL; }
	public TpoPK getREFDATOCONT() { return REFDATOCONT; }
	public void setREFDATOCONT(TpoPK _REFDATOCONT) { REFDATOCONT = _REFDATOCONT; }
	public void setOTROSDATOS(String _OTROSDATOS) { OTROSDATOS = _OTROSDATOS; }
}
