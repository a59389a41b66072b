package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoDate;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrMensaje;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * DAO para el recurso TrMensaje
 */
public class TrMensajeDAO implements Serializable {
	
	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());
		
	/**
	 * Callers must pass one of these two values as queUsuario, since the listing query compares
	 * against them with equals.
	 */
	public static String MENSAJES_ENV = "ENVIADOS";
	public static String MENSAJES_REC = "RECIBIDOS";
	
	public TrMensajeDAO(Conexion _conexion) {
		conexion = _conexion;
	}

	
	/**
	* Método que añade un nuevo mensaje.
	*
	* @param strUsuario - String - Nombre del usuario que envía el mensaje
	* @param texto -String- Texto del mensaje.
	* @param prioridad - String - Prioridad del mensaje.
	* @param usuarioDestino - String - Nombre del usuario al que se envía el mensaje
	* @param idPerfilUsuario - TpoPK - identificador del perfil de Usuario al que se envía el mensaje. 
	* @param fecha - TpoDate - fecha del mensaje
	* @param idExpediente - TpoPK - identificador del expediente al que aosciar el mensaje
	*/
	public final void crearMensaje(String strUsuario, String texto, String prioridad,
				String usuarioDestino, TpoPK idPerfilUsuario, TpoDate fecha, 
				TpoPK idExpediente ) throws TrException {

		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
			
		PreparedStatement pstmt = null;
				
		ResultSet rs = null;
		try {
			log.debug("Entramos en crearMensaje("+strUsuario
					+","+texto
					+","+prioridad
					+","+usuarioDestino
					+","+fecha
					+","+idExpediente+")");
			
			// CONTINGENCIA FECHA MENSAJE
			if (fecha == null) fecha = new TpoDate(new Timestamp(System.currentTimeMillis()));
			else if (fecha.getDateVal()==null) fecha.setDateVal(new Timestamp(System.currentTimeMillis()));
			
			Connection conn = conexion.getConexion();
			
			// This is the recipient list for the message. The explicit user comes first, then
			// profile members not already present, so nobody gets two copies. With neither given
			// the list stays empty and nothing is inserted.
			ArrayList listaUsuarios = new ArrayList();
			
			// An empty name counts as absent.
			if (usuarioDestino!=null && !usuarioDestino.equals("")){
				// se añade el usuario si viene informado
				listaUsuarios.add(usuarioDestino);
			}
			if (idPerfilUsuario !=null && idPerfilUsuario.getPkVal() != null){
				// se obtiene la lista de usuarios asociados al perfil y se incluye al grupo en caso de
				// no estár aún.
	            StringBuffer queryUsuariosPerfil = new StringBuffer ("SELECT USUA_C_USUARIO"); 
	            queryUsuariosPerfil.append(" FROM TR_USUARIOS_X_PERFILES_USUARIO");
	            queryUsuariosPerfil.append(" WHERE PEUS_X_PEUS = ?");
	            
	            pstmt = conn.prepareStatement(queryUsuariosPerfil.toString());
	            pstmt.setBigDecimal(1, idPerfilUsuario.getPkVal());

			    rs = pstmt.executeQuery();
			            
				while (rs.next ()) {
					// Se agregan los usuarios de la tabla. 
					String u = rs.getString ("USUA_C_USUARIO");
					if (!listaUsuarios.contains(u)) listaUsuarios.add(u);
				}				            
				RecursosBDUtil.cerrarRecursos(pstmt, rs);
			}			
			
			// se genera un mensaje por cada usuario
            for (int i=0; i<listaUsuarios.size(); i++){
    			// One row is inserted per recipient, each statement prepared and closed in turn;
    			// every row starts unread ('N').
    			pstmt = conn.prepareStatement(
    					"INSERT INTO TR_SIM (X_SIM,T_MENSAJE, L_LEIDO,V_PRIORIDAD,USUA_C_USU_ENV,USUA_C_USU_REC,"
    					+" EXPE_X_EXPE,F_MENSAJE) VALUES (?,?, 'N',?,?,?,?,?)");
    
    			// Each row takes its own key from sequence TR_S_SIM.
    			pstmt.setBigDecimal(1, conexion.obtenerValorSecuencia("TR_S_SIM"));
    			pstmt.setString(2, texto);
    			pstmt.setString(3, prioridad);
    			pstmt.setString(4, strUsuario);
    			pstmt.setString(5, listaUsuarios.get(i).toString());
    			// idExpediente must not be null: the NullPointerException is not an SQLException
    			// and leaves the method unwrapped.
    			pstmt.setBigDecimal(6, idExpediente.getPkVal());
    			// This is never null here, because a missing date was replaced by the current time
    			// above, so all copies share one timestamp.
    			pstmt.setTimestamp(7, fecha.getDateVal());
    			
    			pstmt.executeUpdate();
    		
        		pstmt.close();
            }
		}
		catch(SQLException ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
	
	/**
	* Método para cambiar el estado del mensaje en el buzón. Estado puede ser L-Leido.
	*
	* @param idMensaje - TpoPK - identificador del mensaje.
	* @param leido - String - estado del mensaje: "S" leido, "N" Sin leer.
	* @param usuarioEsAdministrador - Boolean - indicador de si el usuario actual en administrador.
	* @param strUsuario - String - Nombre del usuario.
	*/
	public final void modificarEstadoMensaje(TpoPK idMensaje, String leido,
			boolean usuarioEsAdministrador, String strUsuario ) throws TrException {

		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
			
		PreparedStatement pstmt = null;
			
		// A null id becomes an empty TpoPK so the statement still runs and the row-count check
		// below decides the outcome.
		if (idMensaje == null) idMensaje = new TpoPK();
		
		try {
			log.debug("Entramos en modificarEstadoMensaje("+idMensaje
						+","+leido
						+","+usuarioEsAdministrador
						+","+strUsuario + ")");
			
			Connection conn = conexion.getConexion();
			int rowsUpd = 0;
			
			// Administrators may change any message; others only messages they received.
			if (usuarioEsAdministrador) {
				pstmt = conn.prepareStatement("UPDATE TR_SIM SET L_LEIDO = ? WHERE X_SIM = ?" );
				pstmt.setString(1, leido);
				pstmt.setBigDecimal(2, idMensaje.getPkVal());
				rowsUpd = pstmt.executeUpdate();
				pstmt.close();
			}	
			else {
				pstmt = conn.prepareStatement("UPDATE TR_SIM SET L_LEIDO = ? WHERE X_SIM = ?" 
									+ " AND USUA_C_USU_REC = ?");
				pstmt.setString(1, leido);
				pstmt.setBigDecimal(2, idMensaje.getPkVal());
				pstmt.setString(3, strUsuario);
				rowsUpd = pstmt.executeUpdate();
				pstmt.close();
			}
			
			// No row changed means the message is missing or not addressed to this user; both
			// cases report the same error.
			if (rowsUpd<1) {
			    // No se puede actualizar. 
			    TrErrorDAO errorDAO = new TrErrorDAO (conexion);
				throw errorDAO.gestionError(-20032L);
			}	
		}
		catch(SQLException ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	

	
	/**
	* Método para borrar un mensaje a partir de su id.
	*
	* @param idMensaje - TpoPK - identificador del mensaje.
	* @param usuarioEsAdministrador - Boolean - indicador de si el usuario actual en administrador.
	* @param strUsuario - String - Nombre del usuario.
	*/
	public final void eliminarMensaje(TpoPK idMensaje, 
			boolean usuarioEsAdministrador, String strUsuario) throws TrException{
		
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");
			
		PreparedStatement pstmt = null;
		
		int rowsDel = 0;
		// Null ids are handled the same way as in modificarEstadoMensaje.
		if (idMensaje == null) idMensaje = new TpoPK();
		
		try {
			log.debug("Entramos en eliminarMensaje("+idMensaje
				 +","+usuarioEsAdministrador
				 +","+strUsuario + ")");
			
			Connection conn = conexion.getConexion();
			
			// The same ownership rule applies as for marking read: non-administrators delete only
			// what they received.
			if (usuarioEsAdministrador) {
				pstmt = conn.prepareStatement("DELETE FROM TR_SIM WHERE X_SIM = ?" );
				pstmt.setBigDecimal(1, idMensaje.getPkVal());
				rowsDel = pstmt.executeUpdate();
				pstmt.close();
			}	
			else {
				pstmt = conn.prepareStatement("DELETE FROM TR_SIM WHERE X_SIM = ? "
									+ "AND USUA_C_USU_REC = ?");
				pstmt.setBigDecimal(1, idMensaje.getPkVal());
				pstmt.setString(2, strUsuario);
				rowsDel = pstmt.executeUpdate();
				pstmt.close();
			}
			
			// Zero rows deleted is reported as an error rather than ignored.
			if (rowsDel<1) {
			    // No se puede borrar. 
			    TrErrorDAO errorDAO = new TrErrorDAO (conexion);
				throw errorDAO.gestionError(-20033L);
			}	
		}
		catch(SQLException ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	
	
	/**
	* Método que devuelve la lista de mensajes
	* de un usuario concreto.
	* <BR> Mensajes Enviados Por El Usuario
	* <BR> Mensajes Recibidos Por El Usuario.
	* 
	* El usuario puede ser el emisor o el receptor
	* en función de queUsuario (MENSAJES_ENV,MENSAJES_REC).
	* El parámetro Where se utiliza para filtrar más 
	* el criterio de búsqueda.
	*
	* @param strUsuario String información del usuario sobre el que se hace la consulta.
	* @param queUsuario String marca si los mensajes son enviados o recibidos por el usuario.
	* @param where ClausulaWhere filtro de los registros elegidos.
	* @param orderBy Clausula de ordenación de los registros elegidos en la select.
	* @return TrMensaje[] vector con la selección de mensajes.
	*/
	public final TrMensaje[] obtenerMensajesUsuario(String strUsuario, String queUsuario,
					ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {
		
		if (conexion == null)
			throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		
		TrMensaje mensajes[] = null;	
		final String METHOD_NAME = "obtenerMensajesUsuario(ClausulaWhere,ClausulaOrderBy) del usuario " + strUsuario ;
							        
		if (log.isInfoEnabled()) log.info("Dentro del método " + METHOD_NAME);

		try {

			// The generated WHERE text, if non-empty, must already open the clause, because only
			// AND is appended after it.
			strWhere = GeneradorWhere.generarWhere(where);
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			
			//Creación de la query
            StringBuffer query = new StringBuffer
                ("SELECT TR_SIM.X_SIM,");
            query.append(" TR_SIM.T_MENSAJE,");
            query.append(" TR_SIM.L_LEIDO,");
            query.append(" TR_SIM.F_MENSAJE,");
            query.append(" TR_SIM.V_PRIORIDAD,");
            query.append(" TR_SIM.USUA_C_USU_ENV,");
            query.append(" TR_SIM.USUA_C_USU_REC,");
            query.append(" TR_SIM.EXPE_X_EXPE,");
            query.append(" USUENV.T_NOMBRE ||  ' ' || USUENV.T_APELLIDO1 ||  ' ' || USUENV.T_APELLIDO2 as NOMBRE_USU_ENV,");
            query.append(" USUREC.T_NOMBRE ||  ' ' || USUREC.T_APELLIDO1 ||  ' ' || USUREC.T_APELLIDO2 as NOMBRE_USU_REC,");
            query.append(" EXP.L_INFORMADO,");
            query.append(" EXP.T_NUM_EXP,");
            query.append(" EXP.T_TITULO_EXP,");
            query.append(" EXP.F_ARCHIVO,");
            query.append(" EXP.T_OBSERVACIONES,");
            query.append(" EXP.COMP_X_COMP,");
            query.append(" EXP.UORG_X_UORG,");
            query.append(" EXP.UORG_X_UORG_ENVIA,");
            query.append(" EXP.T_URL_WANDA,");
            // Only a presence flag, 'S' or 'N', is read instead of the blob itself.
            query.append(" CASE WHEN EXP.B_OTROS_DATOS IS NULL THEN 'N' ELSE 'S' END as OTROS");
            
            query.append(" FROM TR_SIM");
            // The sender is outer-joined, so messages from users missing in GN_USUARIOS still
            // show. Recipient and expediente are plain joins, so messages lacking either drop out.
            query.append(" LEFT OUTER JOIN GN_USUARIOS USUENV");
            query.append(" ON USUENV.C_USUARIO = TR_SIM.USUA_C_USU_ENV");
            query.append(",GN_USUARIOS USUREC");
            query.append(" ,TR_EXPEDIENTES EXP ");
			query.append(strWhere);
            query.append(strWhere.equals("")?" WHERE ":" AND ");
			
            // se lanza una select u otra en función de queUsuario
            if (queUsuario.equals(MENSAJES_REC)){ // Se buscan mensajes RECIBIDOS
                query.append(" TR_SIM.USUA_C_USU_REC = ? ");
            } else if (queUsuario.equals(MENSAJES_ENV)){ // Se buscan mensajes ENVIADOS
                query.append(" TR_SIM.USUA_C_USU_ENV = ? ");
            }
            query.append(" AND EXP.X_EXPE = EXPE_X_EXPE ");
            query.append(" AND USUREC.C_USUARIO = TR_SIM.USUA_C_USU_REC"); // nombre del usuario destino
            query.append(strOrderBy);

            // Creación de PreparedStatement.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			// se sustituye la marca del usuario
			pstmt.setString(1, strUsuario);

			if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString());
			
            rs = pstmt.executeQuery();
	
            while (rs.next ())	
			{
                TrMensaje msj = new TrMensaje();

                msj.setREFMENSAJE(new TpoPK (rs.getBigDecimal ("X_SIM")));
            	msj.setTEXTOMENSAJE(rs.getString ("T_MENSAJE"));            	
            	msj.setLEIDO(rs.getString ("L_LEIDO"));
            	msj.setFECHA(rs.getTimestamp ("F_MENSAJE"));

                msj.setPRIORIDAD(rs.getString ("V_PRIORIDAD"));
                
                TrExpediente exp = new TrExpediente();
				exp.setREFEXP(new TpoPK (rs.getBigDecimal ("EXPE_X_EXPE")));
                exp.setINFORMADO(rs.getString ("L_INFORMADO"));
				exp.setNUMEXP(rs.getString ("T_NUM_EXP"));
				exp.setTITULOEXP(rs.getString ("T_TITULO_EXP"));
				// Nullable columns leave the matching fields unset instead of storing null dates
				// or empty keys.
				Timestamp fArch = rs.getTimestamp ("F_ARCHIVO");
				if (fArch!=null) exp.setFECHAARCHIVO(fArch);		
                exp.setOBSERVACIONES(rs.getString ("T_OBSERVACIONES"));
                
                BigDecimal comp = rs.getBigDecimal ("COMP_X_COMP");
                if (comp!=null) exp.setREFCOMPONENTE(new TpoPK(comp));
				BigDecimal org = rs.getBigDecimal ("UORG_X_UORG");
				if (org!=null){
					TrOrganismo organismo = new TrOrganismo();
					organismo.setREFORGANISMO(new TpoPK(org));
					exp.setORGANISMO(organismo);
				}

                BigDecimal orgEnv = rs.getBigDecimal ("UORG_X_UORG_ENVIA");
                if (orgEnv!=null){
					TrOrganismo organismoEnv = new TrOrganismo();
					organismoEnv.setREFORGANISMO(new TpoPK(orgEnv));					
					exp.setORGENVIA(organismoEnv);
				}

				exp.setURLWANDA(rs.getString ("T_URL_WANDA"));

                exp.setOTROSDATOS(rs.getString("OTROS"));

				msj.setEXPEDIENTE(exp);

				msj.setUSUARIOENV(rs.getString ("USUA_C_USU_ENV"));
				
                String nombreUsuEnv = rs.getString ("NOMBRE_USU_ENV");
                // A null name, or one built only from separators, is skipped so the sender name
                // stays unset.
                if (nombreUsuEnv!=null && !nombreUsuEnv.trim().equals("")) msj.setNOMBREUSUENV(nombreUsuEnv);
                
                msj.setUSUARIOREC(rs.getString ("USUA_C_USU_REC"));
                msj.setNOMBREUSUREC(rs.getString ("NOMBRE_USU_REC"));
				
                lst.add(msj);
			}

			rs.close();
			pstmt.close();
                
		} 
        catch(Exception ex){
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		
		// An empty result gives a zero-length array, never null.
		mensajes = new TrMensaje[lst.size()];
		mensajes = (TrMensaje[]) lst.toArray(mensajes);
		return mensajes;
	}	

}
