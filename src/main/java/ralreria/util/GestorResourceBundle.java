package ralreria.util;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Holds a single ResourceBundle. Subclasses override obtenerVariables to post-process the values
 * once the bundle has loaded.
 */
public class GestorResourceBundle implements IResourceBundleCargable {
  private static Logger log = Logger.getLogger(GestorResourceBundle.class);
	protected ResourceBundle resourceBundle = null;

	/*******************************************************************/
	/*                     Getters and Setters                         */
	/*******************************************************************/

	public void setResourceBundle (ResourceBundle _resourceBundle) {
		resourceBundle = _resourceBundle;
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}



	/*****************************************************************/
	/*                     Metodos publicos                          */
	/*****************************************************************/


	public boolean cargarResource(String strNombre) {
		boolean bRet = false;

		// If loading fails or obtenerVariables throws, the error is logged and false is returned.
		// When only the hook fails, resourceBundle has already been replaced.
		try {
			// Obtener el ResourceBundle del archivo de propiedades indicado
			resourceBundle = ResourceBundle.getBundle(strNombre);

			// procesar las variables obtenidas
			bRet = obtenerVariables(strNombre);

		} catch (Exception e) {
			log.error("Error al leer archivo de propiedades " + strNombre + " Excepción: " + e);
			return false;
		}

		return bRet;
	}


	/**
	 * retorna un String obtenido por la clave "strVariable" o una cadena vacia
	 * en caso de que no exista el objeto
	 * @param strVariable
	 * @return java.lang.String
	 */
	public String obtenerString(String strVariable) {

		// Before any successful load this returns an empty string. After loading, a missing key
		// makes ResourceBundle.getString throw MissingResourceException.
		if (resourceBundle == null)
			return "";
		else
			return resourceBundle.getString(strVariable);

	}

	// Redefiniendo este método se pueden obtener variables, como podrían ser las JNDI,
	// por ejemplo para utilizarlas en los archivos de propiedades
 	public boolean obtenerVariables(String sPerfil) {
 		// The default hook accepts every profile, so cargarResource returns true whenever the
 		// bundle loads.
 		return true;
 	}

}
