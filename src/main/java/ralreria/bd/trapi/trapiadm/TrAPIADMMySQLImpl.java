/*
 * MySQL variant of TrAPIADMImpl, built by TrAPIADMFactory when the profile or DataSource type
 * reads MYSQL.
 */
package ralreria.bd.trapi.trapiadm;

public final class TrAPIADMMySQLImpl extends TrAPIADMImpl {

  
  /** Default constructor / creates an empty instance. */
  public TrAPIADMMySQLImpl() {
    conexion = null;
  }


  public TrAPIADMMySQLImpl(String perfil) {
    conexion = null;
    strPerfil = perfil;
  }


  protected int getTipoAcceso() {
		// The Oracle variant returns 1 and the PostgreSQL variant 3.
		return 2;
	}


}
