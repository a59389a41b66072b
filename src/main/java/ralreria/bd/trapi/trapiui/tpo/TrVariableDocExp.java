/*
 * Serializable holder pairing a variable's key with its name for a document of an expediente. Both
 * have a getter and a setter without checks, and both start null.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/** Variable asociada a un documento de expediente. */
public class TrVariableDocExp implements Serializable {

	private TpoPK REFVARIABLE;
	private String NOMBRE;

	public void setREFVARIABLE(TpoPK _REFVARIABLE) { REFVARIABLE = _REFVARIABLE; }
	public TpoPK getREFVARIABLE() { return REFVARIABLE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getNOMBRE() { return NOMBRE; }
}
