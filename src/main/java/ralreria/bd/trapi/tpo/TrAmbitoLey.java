/*
 * Plain bean for a law scope, holding a TpoPK key and text fields exactly as they are set, with no
 * checks or conversions.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Ambito de una ley (TR_AMBITOS_LEY).
 */
public class TrAmbitoLey implements Serializable {

	private TpoPK REFAMBITOLEY = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	private String OBSOLETO = null;
	private String CODWANDA = null;

	/**
	 * The only column constant here. It is declared VARCHAR2, so when no parameter list is given,
	 * GeneradorWhere writes a value for it as a quoted literal with single quotes doubled.
	 */
	public static final Campo CAMPO_ABREVIATURA = new CampoSimple("TR_AMBITOS_LEY.C_ABREVIATURA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFAMBITOLEY() { return REFAMBITOLEY; }
	public void setREFAMBITOLEY(TpoPK _REFAMBITOLEY) { REFAMBITOLEY = _REFAMBITOLEY; }

	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }

	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }
}
