package ralreria.bd.sql;

import java.io.Serializable;

/**
 * Sentido de ordenacion de una expresion de la clausula ORDER BY.
 */
public final class OperadorOrderBy implements Serializable {

	public static final OperadorOrderBy ASCENDENTE = new OperadorOrderBy(" ASC");

	private final String sql;

	private OperadorOrderBy(String sql) {
		this.sql = sql;
	}

	String getSql() {
		return sql;
	}
}
