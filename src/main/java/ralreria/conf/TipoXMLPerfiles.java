package ralreria.conf;

/** Define las constantes de los elementos del XML de Perfiles.
 *
 * Perfil : Elemento de la lista inicial con los nombres de los Perfiles.
 */
public class TipoXMLPerfiles {
	
	/** Constante que almacena el valor del elemento Perfil.
	 * Define un elemento de la lista que se recoge del fichero.
	 */
	public static final String ELEMENT_XML_PERFIL = "PERFIL";
}
