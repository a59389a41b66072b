package ralreria.bd.sql;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ralreria.bd.Campo;

/**
 * Campos de ordenacion de una consulta. GeneradorOrderBy la convierte en texto SQL.
 */
public class ClausulaOrderBy implements Serializable {

	private final List campos = new ArrayList();
	private final List operadores = new ArrayList();

	public void addExpresion(Campo campo, OperadorOrderBy operador) {
		campos.add(campo);
		operadores.add(operador);
	}

	public int obtenerNumExpresiones() {
		return campos.size();
	}

	List getCampos() {
		return campos;
	}

	List getOperadores() {
		return operadores;
	}
}
