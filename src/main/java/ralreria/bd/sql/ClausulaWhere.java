package ralreria.bd.sql;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ralreria.bd.Campo;

/**
 * Condiciones de una consulta: expresiones campo-operador-valor unidas por un operador logico.
 * GeneradorWhere la convierte en texto SQL.
 */
public class ClausulaWhere implements Serializable {

	/** Una expresion de la clausula. Con operador null es un IN sobre la lista de valores. */
	static class Expresion implements Serializable {
		final Campo campo;
		final OperadorWhere operador;
		final Object valor;

		Expresion(Campo campo, OperadorWhere operador, Object valor) {
			this.campo = campo;
			this.operador = operador;
			this.valor = valor;
		}
	}

	private final OperadorLogico operadorLogico;
	private final List expresiones = new ArrayList();

	public ClausulaWhere() {
		this(OperadorLogico.AND);
	}

	public ClausulaWhere(OperadorLogico operadorLogico) {
		this.operadorLogico = operadorLogico;
	}

	/** Anade la expresion campo operador valor. */
	public void addExpresion(Campo campo, OperadorWhere operador, Object valor) {
		expresiones.add(new Expresion(campo, operador, valor));
	}

	/** Anade una expresion sin valor (IS NULL, IS NOT NULL). */
	public void addExpresion(Campo campo, OperadorWhere operador) {
		addExpresion(campo, operador, null);
	}

	/** Anade la expresion campo IN (valores). */
	public void addExpresionIn(Campo campo, List valores) {
		expresiones.add(new Expresion(campo, null, valores));
	}

	/** Quita las expresiones sobre el campo. */
	public void eliminaCampo(Campo campo) {
		for (Iterator it = expresiones.iterator(); it.hasNext();) {
			if (((Expresion) it.next()).campo.getNombreCampo().equals(campo.getNombreCampo()))
				it.remove();
		}
	}

	public int obtenerNumExpresiones() {
		return expresiones.size();
	}

	OperadorLogico getOperadorLogico() {
		return operadorLogico;
	}

	List getExpresiones() {
		return expresiones;
	}
}
