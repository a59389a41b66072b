package ralreria.bd;

/**
 * Campo de una tabla: nombre (TABLA.COLUMNA) y tipo.
 */
public interface Campo {

	String getNombreCampo();

	TipoCampo getTipo();
}
