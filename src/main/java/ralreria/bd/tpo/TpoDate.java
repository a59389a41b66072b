/*
 * Mutable holder of a Timestamp, so a method can hand a date back through its argument. The value
 * may be null, and toString then gives "null".
 */
package ralreria.bd.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Fecha que se pasa por referencia.
 */
public class TpoDate implements Serializable {

	private Timestamp dateVal = null;

	public TpoDate(Timestamp dateVal) {
		this.dateVal = dateVal;
	}

	public Timestamp getDateVal() {
		return dateVal;
	}

	public void setDateVal(Timestamp dateVal) {
		this.dateVal = dateVal;
	}

	public String toString() {
		return String.valueOf(dateVal);
	}
}
