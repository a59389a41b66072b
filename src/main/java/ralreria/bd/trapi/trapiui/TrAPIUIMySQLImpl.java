/*
 * MySQL variant of TrAPIUIImpl: constructors clear the connection and may store a profile;
 * getTipoAcceso returns 2.
 */
package ralreria.bd.trapi.trapiui;

/**
 * Implementación de TrAPIUI para MySQL.
 */

public final class TrAPIUIMySQLImpl extends TrAPIUIImpl {

  /**
   * Constructor
   */ 
  public TrAPIUIMySQLImpl() {
    this.conexion = null;
  }

  public TrAPIUIMySQLImpl(String perfil) {
    this.conexion = null;
    strPerfil = perfil;
  }

  protected int getTipoAcceso() {
    return 2;
  }




}
