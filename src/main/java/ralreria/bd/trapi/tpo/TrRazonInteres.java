/*
 * Carries one razon de interes catalogue entry: key, abbreviation, description, a CODWANDA code
 * and an OBSOLETO value. Column descriptors exist for the key and for CODWANDA, which maps to a
 * column named C_NIWA rather than one echoing the field name.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Razón por la que un interesado participa en un expediente (TR_RAZONES_INTERES). */
public class TrRazonInteres implements Serializable {

	private TpoPK REFRAZONINT = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	private String CODWANDA = null;
	/**
	 * OBSOLETO is a plain String that this class neither interprets nor uses to filter entries.
	 */
	private String OBSOLETO = null;

	public static final Campo CAMPO_REFRAZONINT = new CampoSimple("TR_RAZONES_INTERES.X_RAIN", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_CODWANDA = new CampoSimple("TR_RAZONES_INTERES.C_NIWA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFRAZONINT() { return REFRAZONINT; }
	public void setREFRAZONINT(TpoPK _REFRAZONINT) { REFRAZONINT = _REFRAZONINT; }
	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }
	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }
}
