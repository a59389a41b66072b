package ralreria.bd.trapi.trapiadm;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Savepoint;

import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAOOra;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAOOra;
import ralreria.exception.TrException;

/** Componente de software  que implementa la interfaz TrAPIADM.
 * En el se implementa la logica de la aplicacion para manejar los datos
 * de ralreria.
 *
 * @see TrAPIADM
 */
public final class TrAPIADMOraImpl extends TrAPIADMImpl implements Serializable  {


  /** Default constructor / creates an empty instance. */
  public TrAPIADMOraImpl() {
    conexion = null;
  }

  
  public TrAPIADMOraImpl(String perfil) {
    conexion = null;
    strPerfil = perfil;
  }

  
  protected int getTipoAcceso() {
		return 1;
	}
  
	/**
	 * Inserta un párrafo tipo documento.
	 * <P>
	 * Requires:<BR>
	 * <ul>
	 *  <li class=inv>El usuario debe tener los roles: administrador
	 * </ul>
	 *
	 * @param parrafoTipoDoc el parrafo a insertar
	 * @return Identificador del nuevo objeto
	 * @exception TrException si ocurre cualquier error
	 */
	public TpoPK insertarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc)
		throws TrException {
		// Fails fast when the instance has no connection, before any role check.
		if (conexion == null) throw new TrException("Se ha perdido la conexión");
		Connection conn = null;
		Savepoint salvado = null;
		// Returned unchanged, with id 0, when the user lacks the administrator role. In that case
		// nothing is inserted and no exception is raised.
		TpoPK idParr = new TpoPK(BigDecimal.valueOf(0));

		if (comprobarRoles(ROL_TR_R_ADMINISTRADOR)) {
			try {
				conn = obtenerConexion();
				// The savepoint lets a failure undo only this insert. Earlier uncommitted work on
				// the same connection survives when autoCommit is off.
				salvado = conn.setSavepoint();

				TrParrafoTipoDocumentoDAOOra parrafoDAO = new TrParrafoTipoDocumentoDAOOra(conexion);
				idParr = parrafoDAO.insertarParrafoTipoDocumento(parrafoTipoDoc);

				// With autoCommit off, the insert stays pending until the caller commits.
				if (autoCommit) conn.commit();
			} catch (Exception ex) {
				try {
					// If the rollback itself fails, its message is thrown instead of the original
					// error. Either way only the message is kept, not the cause.
					if (salvado != null) conn.rollback(salvado);
				}catch (Exception e) {
					throw new TrException (e.getMessage());
				}
				throw new TrException (ex.getMessage());
			} finally {
				// Runs after success, failure and a failed rollback alike.
				devolverConexion();
			}
		}
		return (idParr);
	} // insertarParrafoTipoDocumento

	/**
	 * Modifica un párrafo tipo documento.
	 * <P>
	 * Requires:<BR>
	 * <ul>
	 *  <li class=inv>El usuario debe tener los roles: administrador
	 * </ul>
	 *
	 * @param parrafoTipoDoc el parrafo a modificar
	 * @return El número de objetos modificados
	 * @exception TrException si ocurre cualquier error
	 */
	public int modificarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc)
		throws TrException {
		if (conexion == null) throw new TrException("Se ha perdido la conexión");
		Connection conn = null;
		Savepoint salvado = null;
		// Stays 0 when the administrator role is missing, because no update is attempted.
		int n = 0;

		if (comprobarRoles(ROL_TR_R_ADMINISTRADOR)) {
			try {
				conn = obtenerConexion();
				salvado = conn.setSavepoint();

				TrParrafoTipoDocumentoDAOOra parrafoDAO = new TrParrafoTipoDocumentoDAOOra(conexion);
				n = parrafoDAO.modificarParrafoTipoDocumento(parrafoTipoDoc);

				if (autoCommit) conn.commit();
			} catch (Exception ex) {
				try {
					if (salvado != null) conn.rollback(salvado);
				}catch (Exception e) {
					throw new TrException (e.getMessage());
				}
				throw new TrException (ex.getMessage());
			} finally {
				devolverConexion();
			}
		}
		return (n);
	} // modificarParrafoTipoDocumento

	/**
	 * Obtiene un párrafo tipo documento, según las clausulas indicadas
	 * <P>
	 * Requires:<BR>
	 * <ul>
	 *  <li class=inv>El usuario debe tener los roles: usuario
	 * </ul>
	 *
	 * @param idParr identificador del Párrafo a obtener
	 * @param where clausula where para el para obtener el párrafo
	 * @param orderBy clausula orderby para el para obtener el párrafo
	 * @return array de párrafos
	 * @exception TrException si ocurre cualquier error
	 */
	public TrParrafoTipoDocumento[] obtenerParrafoTipoDocumento(
		TpoPK idParr,
		ClausulaWhere where,
		ClausulaOrderBy orderBy)
		throws TrException {
		// Returned empty, without an exception, when the user lacks the user role.
		TrParrafoTipoDocumento[] arrayParr = new TrParrafoTipoDocumento[0];

		try {
			// The returned connection is not kept. The DAO works on the conexion field.
			obtenerConexion();
			if (comprobarRoles(ROL_TR_R_USUARIO)) {
				TrParrafoTipoDocumentoDAOOra parrafoDAO = new TrParrafoTipoDocumentoDAOOra(conexion);
				arrayParr = parrafoDAO.obtenerParrafoTipoDocumento(idParr,where,orderBy);
			}
		} catch (TrException ex) {
			throw ex;
		} finally {
			devolverConexion();
		}
		return (arrayParr);
	} // obtenerParrafoTipoDocumento
	
	
	  /**
	    * Recupera los otros datos de una definicion de procedimiento
	    *
	    * @param id Identificador del procedimiento
	    * @return datos adicionales del procedimiento
	    * @exception TrException si ocurre cualquier error
	  */
	  public String obtenerOtrosDatosDefProcedimiento(TpoPK id) throws TrException {
		String datos;
		    
		if (conexion==null) throw new TrException("Se ha perdido la conexión");
		    
	    datos=null;
		    
	    try { 
		      // No se comprueba nada ya que si puede ejecutar el procedimiento 
		      // que llama a este método, este usuario tiene autorización...
		      obtenerConexion();

		      TrDefProcedimientoDAOOra defProcDAO = new TrDefProcedimientoDAOOra(conexion);
		      datos=defProcDAO.obtenerOtrosDatosDefProc(id);
		      
	     } catch (TrException ex) {
	    	 throw ex;
	     } finally {
	    	 devolverConexion();
	     }

	     return (datos);
      }
	  
	  /**
	    * Actualiza los otros datos de un procedimiento.
	    *
	    * @param id identificador del procedimiento
	    * @param contenido contenido adicional del procedimiento
	    * @exception TrException si se produjo cualquier error
	  */
	  public void actualizarOtrosDatosDefProcedimiento(TpoPK id, String contenido) throws TrException {

		if (conexion==null) throw new TrException("Se ha perdido la conexión");
		    
	    try { 
		      obtenerConexion();
		      TrDefProcedimientoDAOOra defProcDAO = new TrDefProcedimientoDAOOra(conexion);
		      defProcDAO.actualizarOtrosDatosDefProc(id, contenido);
		      // Commits through the instance, and only when autoCommit is on. Otherwise the update
		      // waits for the caller.
		      if (autoCommit) commit();
	    } catch (TrException ex) {
	    	   throw ex;
	    } finally {
	    	   devolverConexion();
	    }

	}

}
