package ralreria.bd;

import java.io.Serializable;

/**
 * Implementa un campo del tipo definido por la interface Campo.
 */

public class CampoSimple implements Campo, Serializable {
	//** Nombre del campo. */
	protected String sNombre;
	//** Tipo al que pertenece el campo. */
	protected TipoCampo sTipo;

   /**
	 * Constructor. Inicializa nombre y tipo al valor que se pase a la clase.
	 *
	 * @param  sNombreNuevo  nuevo nombre para el campo.
	 * @param  sTipoNuevo nuevo tipo para el campo.
	 */
	public CampoSimple (String sNombreNuevo, TipoCampo sTipoNuevo) {
		// The name is stored as returned by TratamientoCampoE.tratamientoCampoE, not as passed, so
		// getNombreCampo can differ from the constructor argument.
		sNombre = TratamientoCampoE.tratamientoCampoE(sNombreNuevo);
		sTipo = sTipoNuevo;
	}

	/**
	 * Devuelve el nombre del campo.
	 *
	 * @return  sNombre nombre del campo.
	 */
	public String getNombreCampo() {
		return sNombre;
	}

	/**
	 * Devuelve el tipo del campo.
	 *
	 * @return  sTipo tipo del campo.
	 */
	public TipoCampo getTipo() {
		return sTipo;
	}

}
