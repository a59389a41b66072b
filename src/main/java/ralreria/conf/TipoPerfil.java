package ralreria.conf;

/** Define las constantes de los Tipos de Perfil aceptados por el sistema.
 *
 * XML: Los Perfiles se almacenan en un archivo XML y se lanza el LectoXML
 * para acceder a los datos.
 *
 * PROPERTIES: Los Perfiles se almacenan en los Properties de las TrAcciones.
 *
 * BDATOS: Los Perfiles se almacenan en la base de datos correspondiente.
 */
public class TipoPerfil {
	
	/** Constante que almacena el valor XML.
	 * Se utiliza para indicar que los datos del TrPerfilado se
	 * pueden encontrar en un archivo XML.
	 */
	public static final String TIPO_PERFIL_XML = "xml";
	
	/** Constante que almacena el valor PROPERTIES.
	 * Se utiliza para indicar que los datos del TrPerfilado se
	 * pueden encontrar en los Properties de las TrAcciones de los Perfiles.
	 */
	public static final String TIPO_PERFIL_PROPERTIES = "properties";
	
	/** Constante que almacena el valor BDATOS.
	 * Se utiliza para indicar que los datos del TrPerfilado se
	 * pueden encontrar en la BBDD.
	 */
	public static final String TIPO_PERFIL_BD = "bdatos";
}
