package ralreria.bd;

import java.io.Serializable;
import java.util.MissingResourceException;

import ralreria.util.GestorResourceBundle;
import ralreria.util.Log;

/**
 * Gestor del archivo properties con los par?metros de la conexi?n.
 */
public class ParametrosConexionResourceBundle extends GestorResourceBundle implements Serializable
{

	/** Estructura donde se almacenan los datos de la conexi?n a la bbdd */
	protected ParametrosConexion parametrosConexion;
	
	private Log log;
	
  /**
   * Constructor por defecto.
   */
  public ParametrosConexionResourceBundle() {
    super();
	log = new Log(this.getClass().getName());
    parametrosConexion = null;
  }


  /**
	 * Asigna los datos de un archivo properties a un objeto ParametrosConexion.
   *
	 * @param sPerfil perfil de la conexi?n.
	 * @return si los datos han sido asignados.
   */
  public boolean obtenerVariables(String sPerfil) {
    // setParametrosConexion must be called first. The constructor leaves the field null, and this
    // line would then throw NullPointerException.
    parametrosConexion.setPerfilConexion(sPerfil);
    parametrosConexion.setStrMaquina(super.obtenerString("nombreMaquina"));
    parametrosConexion.setStrPuerto(super.obtenerString("puerto"));
    parametrosConexion.setStrBaseDatos(super.obtenerString("nombreBD"));
    parametrosConexion.setStrUsuario(super.obtenerString("nombreUsuario"));
    parametrosConexion.setStrClave(super.obtenerString("claveUsuario"));
  	//Tratamiento de exception por compatibilidad con properties sin datos de pool
    try{
    	// The first missing pool key ends the block. Keys before it keep their new values, and the
    	// rest keep whatever the object already held. usaPool becomes true only for the exact
    	// lowercase "true". A non-numeric limit throws NumberFormatException, which is not caught
    	// here.
    	String sUsaPool = super.obtenerString("usaPool");
    	if (sUsaPool != null)
    		parametrosConexion.setUsaPool(sUsaPool.equals("true"));
    	String sMaxConn = super.obtenerString("maxConexionesActivas");
    	if (sMaxConn != null)
    		parametrosConexion.setMaxConexionesActivas(Integer.parseInt(sMaxConn));
    	String sMaxEsp = super.obtenerString("maxEsperaConexion");
    	if (sMaxEsp != null)
    		parametrosConexion.setMaxEsperaConexion(Long.parseLong(sMaxEsp));
    	String sMaxOci = super.obtenerString("maxConexionesOciosas");
    	if (sMaxOci != null)
    		parametrosConexion.setMaxConexionesOciosas(Integer.parseInt(sMaxOci));
    } catch (MissingResourceException ex) {
    	log.debug("No existen datos de pool en el properties, es un properties anterior al cambio de pool con properties.");
    }
    // Always true. Failures surface only as exceptions.
    return true;
  }

  /**
   * Devuelve los par?metros de la conexi?n obtenidos del archivo.
   *
   * @return parametrosConexion estructura de los par?metros.
   */
  public ParametrosConexion getParametrosConexion() {
    return parametrosConexion;
  }

  /**
   * Establece la estructura donde se almacenaran los par?metros le?dos del archivo.
   *
   * @param _parametrosConexion nueva estructura de par?metros.
   */
  public void setParametrosConexion(ParametrosConexion _parametrosConexion) {
    this.parametrosConexion = _parametrosConexion;
  }

}
