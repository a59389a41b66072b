package ralreria.bd.sql;

import ralreria.bd.Campo;

/**
 * Genera el texto SQL de una ClausulaOrderBy.
 */
public final class GeneradorOrderBy {

	private GeneradorOrderBy() {
	}

	/**
	 * Devuelve "" si no hay campos, o " ORDER BY campo ASC, ...".
	 */
	public static String generarOrderBy(ClausulaOrderBy orderBy) {
		if (orderBy == null || orderBy.obtenerNumExpresiones() == 0)
			return "";
		StringBuffer sql = new StringBuffer(" ORDER BY ");
		for (int i = 0; i < orderBy.obtenerNumExpresiones(); i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(((Campo) orderBy.getCampos().get(i)).getNombreCampo());
			sql.append(((OperadorOrderBy) orderBy.getOperadores().get(i)).getSql());
		}
		return sql.toString();
	}
}
