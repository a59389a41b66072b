/*
 * Links a document type, held by key, to one of its variables, held as a TrVariable object.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Variable de un tipo de documento (TR_VARIABLES_TIPDOC).
 */
public class TrVariableTipoDocumento implements Serializable {

	private TpoPK REFTIPODOC = null;
	private TrVariable VARIABLE = null;

	public TpoPK getREFTIPODOC() { return REFTIPODOC; }
	public void setREFTIPODOC(TpoPK _REFTIPODOC) { REFTIPODOC = _REFTIPODOC; }

	public TrVariable getVARIABLE() { return VARIABLE; }
	public void setVARIABLE(TrVariable _VARIABLE) { VARIABLE = _VARIABLE; }
	/**
	 * Creates the variable on first use; later calls overwrite the key of the existing variable
	 * instead of replacing it.
	 */
	public void setREFVARIABLE(TpoPK _REFVARIABLE) {
		if (VARIABLE == null) VARIABLE = new TrVariable();
		VARIABLE.setREFVARIABLE(_REFVARIABLE);
	}
}
