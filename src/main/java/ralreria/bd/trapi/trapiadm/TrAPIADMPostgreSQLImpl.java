package ralreria.bd.trapi.trapiadm;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Savepoint;

import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAOPost;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAOPost;
import ralreria.exception.TrException;

public final class TrAPIADMPostgreSQLImpl extends TrAPIADMImpl implements Serializable{

	
	//default constructor
	
	public TrAPIADMPostgreSQLImpl(){
		conexion=null;
	}
	
	public TrAPIADMPostgreSQLImpl(String perfil){
		conexion=null;
		strPerfil=perfil;
	}
	
	
	protected int getTipoAcceso() {
		return 3;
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
		// Fails fast without a connection, before the role check.
		if (conexion == null) throw new TrException("Se ha perdido la conexión");
		Connection conn = null;
		Savepoint salvado = null;
		// Returned with id 0 when the user lacks the administrator role. In that case nothing is
		// inserted and no exception is raised.
		TpoPK idParr = new TpoPK(BigDecimal.valueOf(0));

		if (comprobarRoles(ROL_TR_R_ADMINISTRADOR)) {
			try {
				conn = obtenerConexion();
				// The savepoint limits a rollback to this insert, keeping earlier uncommitted work
				// when autoCommit is off.
				salvado = conn.setSavepoint();

				TrParrafoTipoDocumentoDAOPost parrafoDAO = new TrParrafoTipoDocumentoDAOPost(conexion);
				idParr = parrafoDAO.insertarParrafoTipoDocumento(parrafoTipoDoc);

				// With autoCommit off, the caller must commit.
				if (autoCommit) conn.commit();
			} catch (Exception ex) {
				try {
					// A failed rollback replaces the original error. Only the message is kept in
					// either case.
					if (salvado != null) conn.rollback(salvado);
				}catch (Exception e) {
					throw new TrException (e.getMessage());
				}
				throw new TrException (ex.getMessage());
			} finally {
				// Always gives the connection back, whatever happened above.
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
		// Stays 0 when the administrator role is missing, because no update runs.
		int n = 0;

		if (comprobarRoles(ROL_TR_R_ADMINISTRADOR)) {
			try {
				conn = obtenerConexion();
				salvado = conn.setSavepoint();

				TrParrafoTipoDocumentoDAOPost parrafoDAO = new TrParrafoTipoDocumentoDAOPost(conexion);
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
			// The return value is ignored. The DAO uses the conexion field.
			obtenerConexion();
			if (comprobarRoles(ROL_TR_R_USUARIO)) {
				TrParrafoTipoDocumentoDAOPost parrafoDAO = new TrParrafoTipoDocumentoDAOPost(conexion);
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

		      TrDefProcedimientoDAOPost defProcDAO = new TrDefProcedimientoDAOPost(conexion);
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
		      TrDefProcedimientoDAOPost defProcDAO = new TrDefProcedimientoDAOPost(conexion);
		      defProcDAO.actualizarOtrosDatosDefProc(id, contenido);
		      // Only commits when autoCommit is on. Otherwise the update is left for the caller to
		      // commit.
		      if (autoCommit) commit();
	    } catch (TrException ex) {
	    	   throw ex;
	    } finally {
	    	   devolverConexion();
	    }

	}

	
}
