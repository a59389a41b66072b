package ralreria.bd.tpo;

import java.io.Serializable;

/**
 * Cadena que se pasa por referencia (parametro de salida).
 */
public class TpoString implements Serializable {

	private String strVal = null;

	public TpoString() {
	}

	public String getStrVal() {
		return strVal;
	}

	public void setStrVal(String strVal) {
		this.strVal = strVal;
	}

	public String toString() {
		return strVal;
	}
}
