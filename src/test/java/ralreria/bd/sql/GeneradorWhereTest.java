/*
 * Pins down the SQL text that GeneradorWhere and GeneradorOrderBy build from ClausulaWhere and
 * ClausulaOrderBy. Expressions are joined with the clause's logical operator inside one pair of
 * parentheses, and column names come out trimmed and upper-cased. Values are either written inline
 * as literals or replaced by ? placeholders. Placeholder values are collected in a list and later
 * bound to a PreparedStatement starting from a given index.
 */
package ralreria.bd.sql;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

public class GeneradorWhereTest {

	private static final CampoSimple NOMBRE = new CampoSimple("TR_FASES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	/**
	 * The lower-case name with a trailing space checks that column names are trimmed and
	 * upper-cased to TR_FASES.X_FASE.
	 */
	private static final CampoSimple ID = new CampoSimple("tr_fases.x_fase ", TipoCampo.TIPO_NUMBER);

	@Test
	public void vacioNoGeneraNada() {
		// A null or empty clause yields an empty string, so callers can append the result without
		// checking.
		assertEquals("", GeneradorWhere.generarWhere(null));
		assertEquals("", GeneradorWhere.generarWhere(new ClausulaWhere()));
		assertEquals("", GeneradorOrderBy.generarOrderBy(new ClausulaOrderBy()));
	}

	@Test
	public void literalesConComillasNulosYLike() {
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(NOMBRE, OperadorWhere.OP_IGUAL, "O'Brien");
		where.addExpresion(ID, OperadorWhere.OP_IGUAL, new TpoPK(7));
		where.addExpresion(NOMBRE, OperadorWhere.OP_LIKE, "A%");
		where.addExpresion(ID, OperadorWhere.OP_IS_NULL);
		where.addExpresion(NOMBRE, OperadorWhere.OP_IS_NOT_NULL);
		where.addExpresionIn(ID, Arrays.asList(new Object[] {new TpoPK(1), new BigDecimal(2)}));
		where.addExpresion(ID, OperadorWhere.OP_IGUAL, "8");
		where.addExpresion(ID, OperadorWhere.OP_IGUAL, new TpoPK().toString());
		// The apostrophe is doubled inside the quoted literal and number fields get no quotes. The
		// string "8" on a number field becomes 8, and the text of an empty TpoPK becomes = NULL,
		// not IS NULL.
		assertEquals(" WHERE (TR_FASES.C_NOMBRE = 'O''Brien' AND TR_FASES.X_FASE = 7"
				+ " AND TR_FASES.C_NOMBRE LIKE 'A%' AND TR_FASES.X_FASE IS NULL"
				+ " AND TR_FASES.C_NOMBRE IS NOT NULL AND TR_FASES.X_FASE IN (1, 2)"
				+ " AND TR_FASES.X_FASE = 8 AND TR_FASES.X_FASE = NULL)",
				GeneradorWhere.generarWhere(where));

		where.eliminaCampo(ID);
		// eliminaCampo drops all five expressions on the id field, leaving the three on the name
		// column out of eight.
		assertEquals(3, where.obtenerNumExpresiones());
	}

	@Test
	public void orSeAgrupaEntreParentesis() {
		ClausulaWhere where = new ClausulaWhere(OperadorLogico.OR);
		where.addExpresion(NOMBRE, OperadorWhere.OP_IGUAL, "A");
		where.addExpresion(NOMBRE, OperadorWhere.OP_DISTINTO, "B");
		assertEquals(" WHERE (TR_FASES.C_NOMBRE = 'A' OR TR_FASES.C_NOMBRE <> 'B')", GeneradorWhere.generarWhere(where));
	}

	@Test
	public void formaConParametrosYSuIndice() throws Exception {
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(NOMBRE, OperadorWhere.OP_IGUAL, "x");
		where.addExpresion(ID, OperadorWhere.OP_IGUAL, new TpoPK(5));
		where.addExpresion(ID, OperadorWhere.OP_IS_NULL);
		where.addExpresion(ID, OperadorWhere.OP_DISTINTO, " 6");
		List lista = new ArrayList();
		// Only expressions that carry a value become ?; IS NULL adds no parameter, so the list
		// ends up with three entries.
		assertEquals(" WHERE (TR_FASES.C_NOMBRE = ? AND TR_FASES.X_FASE = ? AND TR_FASES.X_FASE IS NULL"
				+ " AND TR_FASES.X_FASE <> ?)", GeneradorWhere.generarWhere(where, lista));
		// Collected values are converted to the field's type: the TpoPK becomes BigDecimal 5 and
		// the padded string " 6" becomes BigDecimal 6.
		assertEquals(Arrays.asList(new Object[] {"x", new BigDecimal(5), new BigDecimal(6)}), lista);

		final List asignados = new ArrayList();
		// A dynamic proxy records the argument array of every call instead of reaching a database.
		PreparedStatement pstmt = (PreparedStatement) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] {PreparedStatement.class},
				(proxy, metodo, args) -> { asignados.add(Arrays.asList(args)); return null; });
		// Binding starts at index 3, so the three values go to 3, 4 and 5, and the method returns
		// 6, the next free index.
		assertEquals(6, GeneradorWhere.establecerParametrosWhere(pstmt, 3, lista));
		assertEquals(Arrays.asList(new Object[] {Arrays.asList(new Object[] {3, "x"}),
				Arrays.asList(new Object[] {4, new BigDecimal(5)}), Arrays.asList(new Object[] {5, new BigDecimal(6)})}),
				asignados);
	}

	@Test
	public void orderBy() {
		ClausulaOrderBy orderBy = new ClausulaOrderBy();
		orderBy.addExpresion(NOMBRE, OperadorOrderBy.ASCENDENTE);
		orderBy.addExpresion(ID, OperadorOrderBy.ASCENDENTE);
		assertEquals(" ORDER BY TR_FASES.C_NOMBRE ASC, TR_FASES.X_FASE ASC", GeneradorOrderBy.generarOrderBy(orderBy));
	}
}
