/*
 * Numeric primary key held as a BigDecimal, which may be null. GeneradorWhere unwraps it to its
 * value when building conditions.
 */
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

	/** Dos claves son iguales si tienen el mismo valor numerico (o ambas ninguno). */
	public boolean equals(Object obj) {
		if (!(obj instanceof TpoPK))
			return false;
		BigDecimal otro = ((TpoPK) obj).pkVal;
		// compareTo ignores scale, so keys of 1.0 and 1 are equal, and two keys with no value are
		// equal too.
		return (pkVal == null) ? otro == null : otro != null && pkVal.compareTo(otro) == 0;
	}

	public int hashCode() {
		// The hash goes through double, so keys equal by compareTo but with different scale, such
		// as 1.0 and 1, hash alike.
		return (pkVal == null) ? 0 : Double.valueOf(pkVal.doubleValue()).hashCode();
	}

	public String toString() {
		return String.valueOf(pkVal);
	}
}
