package ralreria.comp;

import ralreria.bd.Conexion;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.tpo.TrDatoComponente;
import ralreria.bd.trapi.trapiui.tpo.dao.TrComponenteDAO;
import ralreria.bd.trapi.tpo.dao.TrDatoComponenteDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * Reads component configuration from TrComponente and TrDatoComponente through the given Conexion.
 * Each failure is logged and thrown as TrException with one of the codes below. Causes other than
 * TrException become EXCP_SERVICIO.
 */
public class TrConfiguracion {
	
	private Conexion conexion = null;
	
	private Log log = null;
	
	/**
	 * These codes are in the -300xx range and TrAvisador keeps its own -204xx set, so the code
	 * tells which of the two classes raised it.
	 */
	private static long EXCP_NO_COMPONENTE = -30001;
	private static long EXCP_OBJETO_NULO = -30002;
	private static long EXCP_FALTAN_ARGUMENTOS = -30006;
	private static long EXCP_COMPONENTE_DUPLICADA = -30007;
	private static long EXCP_SERVICIO = -30008;
	private static long EXCP_ARGUMENTOS_ERRONEOS = -30010;
	private static long EXCP_ERROR_DESCONOCIDO = -30014;
	private static String MESG_NO_COMPONENTE = "No existe la componente Notificador en el sistema.";
	private static String MESG_OBJETO_NULO = "El objeto esperado es nulo.";
	private static String MESG_FALTAN_ARGUMENTOS = "Faltan argumentos en la petici\u00F3n.";
	private static String MESG_COMPONENTE_DUPLICADA = "La componente est\u00E1 duplicada, el sistema no puede decidir cual seguir.";
	private static String MESG_SERVICIO = "Error de servicio.";
	private static String MESG_ARGUMENTOS_ERRONEOS = "Datos incongruentes en la petici\u00F3n.";
	private static String MESG_ERROR_DESCONOCIDO = "Error desconocido.";
	
	
	/**
     * @param _conexion Objeto de tipo Conexion con la base de datos.
     */
	public TrConfiguracion(Conexion _conexion) {
		
		// Inicializo objetos por defecto.
		log = new Log(this.getClass().getName());
		
		log.info("Inicializando TrConfiguracion");
		
		conexion= _conexion;

		
		log.info("Creado TrConfiguracion");
	}

	
	/**
	 * 
     * Proporciona los datos de configuración de una componente sobre la tabla TrComponente.
     * Este método utiliza el nombre de la componente como entrada.  
     * 
	 * @param String idComponente
	 * @return TrComponente
	 * @throws TrException 
	 */
	public TrComponente getComponente(String idComponente) throws TrException {
		
		// The name must match exactly one row. No row gives EXCP_NO_COMPONENTE, two or more give
		// EXCP_COMPONENTE_DUPLICADA, and a null element gives EXCP_OBJETO_NULO.
		TrComponenteDAO componente=null;
		TrComponente[] componentes = null;
		TrComponente trcomponente = null;
		
		try {

			componente= new TrComponenteDAO(conexion);

			// Construyo la parte Where
			log.debug("Construyo la parte Where");
			ClausulaWhere cW = new ClausulaWhere();
			cW.addExpresion(TrComponente.CAMPO_NOMBRE, OperadorWhere.OP_IGUAL,idComponente);

			// Consulto la componente
			log.debug("Consulto TrComponenteDAO");
			componentes = componente.obtenerComponente(null, cW, null);

			// Si no existe la componente
			if (componentes==null || componentes.length<=0) {
				log.error(new StringBuffer("No existe la componente ").append(idComponente).append(" dada de alta.").toString());
				throw new TrException(EXCP_NO_COMPONENTE, MESG_NO_COMPONENTE);
			}

			// Compruebo que es única
			log.debug(new StringBuffer("Compruebo que solo hay una componente ").append(idComponente).append(".").toString());
			// Duplicates are rejected rather than picking one, since no row can be preferred over
			// another.
			if (componentes.length!=1) {
				log.error(new StringBuffer("Existen datos de configuraci\u00F3n en Ralreria Duplicados para la componente ").append(idComponente).append(".").toString());
				throw new TrException(EXCP_COMPONENTE_DUPLICADA, MESG_COMPONENTE_DUPLICADA);
			}

			// La recupero
			trcomponente = componentes[0];
			if (trcomponente==null) {
				log.error("La componente esperada es nula.");
				throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
			}
			
		} catch (TrException tre) {
			// This catch must stay before catch Exception. It lets the codes thrown above pass
			// through unchanged instead of becoming EXCP_SERVICIO.
			log.error(new StringBuffer("Error no esperado: ").append(tre.getErrorCode()).toString());
			throw tre;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
		}

		// Retorno el objeto recuperado.
		return trcomponente;
		
	}
	
	
	/**
	 * 
     * Proporciona los datos de configuración de una componente sobre la tabla TrComponente.
     * Este método utiliza el ID de la componente como entrada.  
     * 
	 * @param TpoPK idComponente
	 * @return TrComponente
	 * @throws TrException 
	 */
	public TrComponente getComponente(TpoPK idComponente) throws TrException {
		
		// Same rules as the lookup by name, but matched on CAMPO_REFCOMPONENTE with the key's
		// toString(). A null key fails in toString and is reported as EXCP_SERVICIO.
		TrComponenteDAO componente=null;
		TrComponente[] componentes = null;
		TrComponente trcomponente = null;
		
		try {

			componente= new TrComponenteDAO(conexion);

			// Construyo la parte Where
			log.debug("Construyo la parte Where");
			ClausulaWhere cW = new ClausulaWhere();
			cW.addExpresion(TrComponente.CAMPO_REFCOMPONENTE, OperadorWhere.OP_IGUAL,idComponente.toString());

			// Consulto la componente
			log.debug("Consulto TrComponenteDAO");
			componentes = componente.obtenerComponente(null, cW, null);

			// Si no existe la componente
			if (componentes==null || componentes.length<=0) {
				log.error(new StringBuffer("No existe la componente ").append(idComponente).append(" dada de alta.").toString());
				throw new TrException(EXCP_NO_COMPONENTE, MESG_NO_COMPONENTE);
			}

			// Compruebo que es única
			log.debug(new StringBuffer("Compruebo que solo hay una componente ").append(idComponente).append(".").toString());
			if (componentes.length!=1) {
				log.error(new StringBuffer("Existen datos de configuraci\u00F3n en Ralreria Duplicados para la componente ").append(idComponente).append(".").toString());
				throw new TrException(EXCP_COMPONENTE_DUPLICADA, MESG_COMPONENTE_DUPLICADA);
			}

			// La recupero
			trcomponente = componentes[0];
			if (trcomponente==null) {
				log.error("La componente esperada es nula.");
				throw new TrException(EXCP_OBJETO_NULO, MESG_OBJETO_NULO);
			}

		} catch (TrException tre) {
			log.error(new StringBuffer("Error no esperado: ").append(tre.getErrorCode()).toString());
			throw tre;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
		}

		// Retorno el objeto recuperado.
		return trcomponente;
		
	}
	

	/**
	 * 
	 * Proporciona los datos de configuración de una componente sobre la tabla TrDatoComponente.
     * Este método utiliza el ID - NOMBRE de la componente como entrada.  
     * 
	 * @param TpoPK componente
	 * @param String idDatoComponente
	 * @return TrDatoComponente datocomponente, o null si no existe
	 * @throws TrException trException : Error no esperado
	 */
	public TrDatoComponente getDatoComponente(TpoPK componente, 
											   String idDatoComponente 
											   ) throws TrException {								  

		// Returns the first row matching both component key and attribute, or null when there is
		// none or that row is null. These cases are only logged, never thrown, and duplicate rows
		// are not detected, so callers must handle null.
		TrDatoComponenteDAO datoComponente=null;
		TrDatoComponente datocomponente= null;

		try {
			// Recupero los datos detalle de la componente
			log.debug("Recupero los datos detalle de la componente");

			log.debug("Creando TrDatoComponenteDAO");
			datoComponente= new TrDatoComponenteDAO(conexion);

			ClausulaWhere cW = new ClausulaWhere();

			// Construyo la parte Where
			log.debug("Construyo la parte Where");
			// The key is matched through getPkVal() here, not through the TpoPK's own toString()
			// as in getComponente(TpoPK). A null componente fails here and becomes EXCP_SERVICIO.
			cW.addExpresion(TrDatoComponente.CAMPO_REFCOMP,OperadorWhere.OP_IGUAL,componente.getPkVal().toString());
			cW.addExpresion(TrDatoComponente.CAMPO_ATRIBUTO,OperadorWhere.OP_IGUAL,idDatoComponente);
			
			
			// Consulto el dato de la componente
			log.debug("Consulto TrDatoComponenteDAO");
			TrDatoComponente[] datosComponente = datoComponente.obtenerDatoComponente(null,cW,null);

			if (datosComponente!=null && datosComponente.length>0) {
				datocomponente = datosComponente[0];
				// Si el objeto retornado es nulo.
				if (datocomponente==null) {
					log.error("El Dato Componente es nulo.");					
				}
			} else {
				log.error(new StringBuffer("No existe Datos Componente ").append(idDatoComponente).append(" de la Componente.").toString());
			}

		} catch (TrException tre) {
			log.error(new StringBuffer("Error no esperado: ").append(tre.getErrorCode()).toString());
			throw tre;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
		}

		return datocomponente;
	}
	
	/**
	 * 
     * Proporciona el usuario que se ha empleado para acceder a la BBDD
     * sin el string que corresponde al servicio al que apunta
     * 
	 * @return String usuario
	 * @throws TrException 
	 */
	public String getUsuario() throws TrException {		
		
		// Returns the JDBC user name cut at the first "@": "ralreria@srv" gives "ralreria". A name
		// without "@" is returned whole, and one starting with "@" gives "". Any failure,
		// including a null name, becomes EXCP_SERVICIO.
		String user = "";
		try {
			
			String nombre = conexion.getConexion().getMetaData().getUserName();

			if (nombre.indexOf("@")>-1) {				
				user = nombre.substring(0,nombre.indexOf("@"));
			} else {
				user = nombre;
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new TrException(EXCP_SERVICIO, MESG_SERVICIO);
		}
		
		return user;

	} // Fin getUsuario	

    
}
