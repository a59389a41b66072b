package ralreria.conf;

/**
 * Clase para guardar el Nombre y Tipo de un perfil 
 * 
 */
public class Perfil {
	
	/** Varibale que almacena el nombre del Perfil
	 * */
	private String strNombrePerfil;
	
	/** Variable que almacena el tipo de Perfil leido 
	 * */
	private String strTipoPerfil;
	
	
	/** Construye un perfil por defecto 
	 * */
	public Perfil() {
		// Both fields stay null until the setters are called, so the getters return null for a
		// default profile.
		strNombrePerfil = null; 
		strTipoPerfil = null;
	}
	
	/** Construye un perfil a partir de los datos introducidos al generar el objeto.
	 * @param paramNombre Nombre del Perfil.
	 * @param paramTipo Tipo de Perfil leido.
	 * */
	public Perfil(String paramNombre, String paramTipo) {
		// The values are stored as given. The type is not checked against the TipoPerfil
		// constants.
		strNombrePerfil = paramNombre; 
		strTipoPerfil = paramTipo;
	}
	
	
	/** Devuelve el Nombre de un perfil
	 * @return El Nombre del perfil.
	 * */
	public String getNombrePerfil() {
		return (strNombrePerfil);
	}
	
	/** Devuelve el Tipo de perfil. XML, Properties o desde la BBDD.
	 * @return Una cadena con el Tipo de perfil.
	 * */
	public String getTipoPerfil() {
		return (strTipoPerfil);
	}

	/** Establece el Nombre del Perfil.
	 * @param paramNombre El Nombre del perfil.
	 * */
	public void setNombrePerfil(String paramNombre) {
		strNombrePerfil = paramNombre;
	}
	
	/** Establece el Tipo del Perfil.
	 * @param paramTipo El Tipo del perfil.
	 * */
	public void setTipoPerfil(String paramTipo) {
		strTipoPerfil = paramTipo;
	}
}
