package ralreria.bd.sql;

import java.io.Serializable;

/**
 * Operador de comparacion de una expresion de la clausula WHERE.
 */
public final class OperadorWhere implements Serializable {

	public static final OperadorWhere OP_IGUAL = new OperadorWhere(" = ", true);
	public static final OperadorWhere OP_DISTINTO = new OperadorWhere(" <> ", true);
	public static final OperadorWhere OP_LIKE = new OperadorWhere(" LIKE ", true);
	public static final OperadorWhere OP_IS_NULL = new OperadorWhere(" IS NULL", false);
	public static final OperadorWhere OP_IS_NOT_NULL = new OperadorWhere(" IS NOT NULL", false);

	/** Texto SQL del operador. */
	private final String sql;
	/** Indica si el operador lleva un valor a su derecha. */
	private final boolean conValor;

	private OperadorWhere(String sql, boolean conValor) {
		this.sql = sql;
		this.conValor = conValor;
	}

	String getSql() {
		return sql;
	}

	boolean isConValor() {
		return conValor;
	}
}
