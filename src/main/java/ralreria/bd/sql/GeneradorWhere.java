package ralreria.bd.sql;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import ralreria.bd.Campo;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Genera el texto SQL de una ClausulaWhere.
 */
public final class GeneradorWhere {

	private GeneradorWhere() {
	}

	/**
	 * Devuelve "" si no hay expresiones, o " WHERE (...)" con los valores escritos como literales SQL.
	 */
	public static String generarWhere(ClausulaWhere where) {
		return generar(where, null);
	}

	/**
	 * Devuelve "" o " WHERE (...)" con un ? por valor; los valores se anaden a listaParametros
	 * en el orden de los ?.
	 */
	public static String generarWhere(ClausulaWhere where, List listaParametros) {
		return generar(where, listaParametros);
	}

	/**
	 * Asigna los valores de listaParametros a partir de la posicion indice.
	 *
	 * @return la posicion siguiente a la ultima asignada.
	 */
	public static int establecerParametrosWhere(PreparedStatement pstmt, int indice, List listaParametros)
	throws SQLException {
		for (Iterator it = listaParametros.iterator(); it.hasNext();)
			pstmt.setObject(indice++, it.next());
		return indice;
	}

	private static String generar(ClausulaWhere where, List parametros) {
		if (where == null || where.obtenerNumExpresiones() == 0)
			return "";
		StringBuffer sql = new StringBuffer(" WHERE (");
		int n = 0;
		for (Iterator it = where.getExpresiones().iterator(); it.hasNext(); n++) {
			ClausulaWhere.Expresion exp = (ClausulaWhere.Expresion) it.next();
			if (n > 0)
				sql.append(where.getOperadorLogico().getSql());
			sql.append(exp.campo.getNombreCampo());
			if (exp.operador == null) {
				sql.append(" IN (");
				List valores = (List) exp.valor;
				for (int i = 0; i < valores.size(); i++) {
					if (i > 0)
						sql.append(", ");
					valor(sql, exp.campo, valores.get(i), parametros);
				}
				sql.append(")");
			} else {
				sql.append(exp.operador.getSql());
				if (exp.operador.isConValor())
					valor(sql, exp.campo, exp.valor, parametros);
			}
		}
		return sql.append(")").toString();
	}

	/**
	 * Escribe el valor como literal, o como ? anadiendolo a la lista de parametros. Un texto sobre un
	 * campo numerico es un numero (el texto de una clave vacia, "null", es NULL).
	 */
	private static void valor(StringBuffer sql, Campo campo, Object valor, List parametros) {
		if (valor instanceof TpoPK)
			valor = ((TpoPK) valor).getPkVal();
		if (valor instanceof String && campo.getTipo() == TipoCampo.TIPO_NUMBER)
			valor = numero((String) valor);
		if (parametros != null) {
			sql.append("?");
			parametros.add(valor);
		} else if (valor == null) {
			sql.append("NULL");
		} else if (valor instanceof Number) {
			sql.append(valor.toString());
		} else {
			sql.append("'").append(valor.toString().replaceAll("'", "''")).append("'");
		}
	}

	private static Object numero(String texto) {
		if (texto.trim().equals("null"))
			return null;
		try {
			return new BigDecimal(texto.trim());
		} catch (NumberFormatException ex) {
			return texto;
		}
	}
}
