package ralreria.bd.tpo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Clave primaria numerica de una tabla.
 */
public class TpoPK implements Serializable, Cloneable {

	private BigDecimal pkVal = null;

	public TpoPK() {
	}

	public TpoPK(BigDecimal pkVal) {
		this.pkVal = pkVal;
	}

	public TpoPK(long pkVal) {
		this.pkVal = BigDecimal.valueOf(pkVal);
	}

	public TpoPK(String pkVal) {
		this.pkVal = (pkVal == null) ? null : new BigDecimal(pkVal.trim());
	}

	public BigDecimal getPkVal() {
		return pkVal;
	}

	public void setPkVal(BigDecimal pkVal) {
		this.pkVal = pkVal;
	}

	public Object clone() {
		return new TpoPK(pkVal);
	}

	public String toString() {
		return String.valueOf(pkVal);
	}
}
