/*
 * Serializable holder for one organizational unit's data, from its key and codes to its validity
 * dates and contact details. Apart from REFORGANISMO and CIWA, every field has only a setter here,
 * so those values can be filled in but not read back through this class.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Unidad organica con sus datos de contacto (GN_UNI_ORG). */
public class TrOrganismo implements Serializable {

	private TpoPK REFORGANISMO = null;
	private String CODORG = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private String TIPO = null;
	private String CIWA = null;
	private String IDARIES = null;
	private String IDENTIFICADOR = null;
	private String DIGCONTROL = null;
	private TpoPK REFORGPADRE = null;
	private TpoPK REFTIPOORG = null;
	private String CODTIPOORGZ = null;
	/**
	 * Both validity timestamps may stay null, and nothing here checks that the start comes before
	 * the end.
	 */
	private Timestamp FECHAINIVIG = null;
	private Timestamp FECHAFINVIG = null;
	/**
	 * Nested contact details, stored as given and null until set.
	 */
	private TrDatosContacto DATOSCONTACTO = null;

	/**
	 * Static column descriptors that pair a table-qualified column name with its type. All
	 * instances share them, and they hold no per-object data.
	 */
	public static final Campo CAMPO_REFORGANISMO = new CampoSimple("GN_UNI_ORG.X_UORG", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_CIWA = new CampoSimple("GN_UNI_ORG.C_CIWA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFORGANISMO() { return REFORGANISMO; }
	public void setREFORGANISMO(TpoPK _REFORGANISMO) { REFORGANISMO = _REFORGANISMO; }
	public void setCODORG(String _CODORG) { CODORG = _CODORG; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public String getCIWA() { return CIWA; }
	public void setCIWA(String _CIWA) { CIWA = _CIWA; }
	public void setIDARIES(String _IDARIES) { IDARIES = _IDARIES; }
	public void setIDENTIFICADOR(String _IDENTIFICADOR) { IDENTIFICADOR = _IDENTIFICADOR; }
	public void setDIGCONTROL(String _DIGCONTROL) { DIGCONTROL = _DIGCONTROL; }
	public void setREFORGPADRE(TpoPK _REFORGPADRE) { REFORGPADRE = _REFORGPADRE; }
	public void setREFTIPOORG(TpoPK _REFTIPOORG) { REFTIPOORG = _REFTIPOORG; }
	public void setCODTIPOORGZ(String _CODTIPOORGZ) { CODTIPOORGZ = _CODTIPOORGZ; }
	public void setFECHAINIVIG(Timestamp _FECHAINIVIG) { FECHAINIVIG = _FECHAINIVIG; }
	public void setFECHAFINVIG(Timestamp _FECHAFINVIG) { FECHAFINVIG = _FECHAFINVIG; }
	public void setDATOSCONTACTO(TrDatosContacto _DATOSCONTACTO) { DATOSCONTACTO = _DATOSCONTACTO; }
}
