package ralreria.bd.trapi.trapiutl;

import ralreria.util.Log;

/**
* Implementación del API de utilidades de DDPs pero usando la librería de BD específica
* de PostgreSQL, y con la implementación de las funcione sobre tablas particulares de PostgreSQL.<br><br>
*
*/
public final class TrAPIUTLPostgreSQLImpl
	extends TrAPIUTLImpl
{

	// Log de la clase
	Log log = new Log(this);

	/**
	* Constructor por defecto.
	*/
	public TrAPIUTLPostgreSQLImpl()
	{

		 String METODO = "TrAPIUTLPostgreSQLImpl()";

		  this.xmlDoc = new TrAPIUTLDocXMLPostgreSQL();

        log.info( "xmlDoc: " + ( xmlDoc == null ? "ES NULO" : "NO ES NULO" ), METODO );

	}


	/**
	* Constructor del API
	* @param perfil Perfil a utilizar.
	*/
	public TrAPIUTLPostgreSQLImpl(String perfil)
	{
		String METODO = "TrAPIUTLPostgreSQLImpl(String)";

		this.strPerfil = perfil;
		this.xmlDoc = new TrAPIUTLDocXMLPostgreSQL();

		 String DEBUG = "xmlDoc: " + ( xmlDoc == null ? "ES NULO" : "NO ES NULO" );
		 log.info( DEBUG, METODO );
	}

	/**
	 * Tipo de acceso de esta implementación (CONEXION_POSTGRESQL).
	 */
	protected int getTipoAcceso()
	{
		String METODO = "getTipoAcceso()";

		log.info( "Devuelvo un tipo de acceso: CONEXION_POSTGRESQL.", METODO );

		return 3;
	}


}
