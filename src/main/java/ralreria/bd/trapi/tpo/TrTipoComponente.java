/*
 * Plain holder for a component type: key, abbreviation, description, the OBSOLETO string and
 * CODWANDA.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Tipo de componente (TR_TIPOS_COMPONENTE).
 */
public class TrTipoComponente implements Serializable {

	private TpoPK REFTIPOCOMP = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	/**
	 * CODWANDA is a boxed Integer here but a String in TrTipoContacto and TrTipoDocumento, so
	 * values need conversion between them. It is null until set, and unboxing it without a check
	 * throws NullPointerException.
	 */
	private Integer CODWANDA = null;
	private String OBSOLETO = null;

	public TpoPK getREFTIPOCOMP() { return REFTIPOCOMP; }
	public void setREFTIPOCOMP(TpoPK _REFTIPOCOMP) { REFTIPOCOMP = _REFTIPOCOMP; }

	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public Integer getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(Integer _CODWANDA) { CODWANDA = _CODWANDA; }

	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }
}
