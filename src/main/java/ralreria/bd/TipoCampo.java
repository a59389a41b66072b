/*
 * Fixed set of database column types, built only through the three constants because the
 * constructor is private, so GeneradorWhere can compare a field's type with ==; toString gives the
 * SQL type name.
 */
package ralreria.bd;

import java.io.Serializable;

/**
 * Tipo de un campo de base de datos.
 */
public final class TipoCampo implements Serializable {

	public static final TipoCampo TIPO_VARCHAR2 = new TipoCampo("VARCHAR2");
	public static final TipoCampo TIPO_NUMBER = new TipoCampo("NUMBER");
	public static final TipoCampo TIPO_DATE = new TipoCampo("DATE");

	private final String nombre;

	private TipoCampo(String nombre) {
		this.nombre = nombre;
	}

	public String toString() {
		return nombre;
	}
}
