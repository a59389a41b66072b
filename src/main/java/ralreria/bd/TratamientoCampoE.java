package ralreria.bd;

/**
 * Tratamiento del nombre de un campo antes de guardarlo: sin espacios alrededor y en mayusculas,
 * como se escriben los identificadores en el SQL del proyecto.
 */
public final class TratamientoCampoE {

	private TratamientoCampoE() {
	}

	public static String tratamientoCampoE(String nombre) {
		return (nombre == null) ? null : nombre.trim().toUpperCase();
	}
}
