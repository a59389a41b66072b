package ralreria.bd.sql;

import java.io.Serializable;

/**
 * Operador logico que une las expresiones de una clausula WHERE.
 */
public final class OperadorLogico implements Serializable {

	public static final OperadorLogico AND = new OperadorLogico(" AND ");
	public static final OperadorLogico OR = new OperadorLogico(" OR ");

	private final String sql;

	private OperadorLogico(String sql) {
		this.sql = sql;
	}

	String getSql() {
		return sql;
	}
}
