package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrTipoPublicacion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase para ejecutar sentencias contra la BBDD.
 * Gestionará las operaciones CRUD sobre la tabla TR_TIPOS_PUBLICACION y alguna
 * otra operación especial.
 */
public final class TrTipoPublicacionDAO implements Serializable {

    private Conexion conexion = null;
    private Log log= new Log(getClass().getName());

	 /**
	  * Constructor que inicializa la conexión a la BD para todos los
	  * métodos que accedan a la BD presentes en esta clase.
	  * 
	  * @param   _conexion  Objeto de conexión a la BBDD.
	  */
	  public TrTipoPublicacionDAO(Conexion _conexion){
			// The connection may be null; each method checks it and throws TrException before
			// doing any work.
			conexion = _conexion;
	  }

	 /** 
	  * Método para insertar en la BBDD un Objeto tipoPublicacion. Además de la inserción
	  * asigna al objeto "tipoPubli" el identificador generado.
	  * También se genera el código de abreviatura si no se ha introducido.
	  *
	  * @param   tipoPubli Objeto a insertar en la BBDD
	  * @return  TpoPK con el identificador insertado, o con valor 0 si no se ha insertado nada.
	  */
	  public TpoPK insertarTipoPublicacion(TrTipoPublicacion tipoPubli)throws TrException{
		    
		    if (conexion == null)
		      throw new TrException("Se ha perdido la conexión");

			// Statements run on the connection held by conexion; this class never commits or
			// closes it.
			Connection conn = conexion.getConexion();
			PreparedStatement pstmt = null;
			ResultSet rs = null;

		    // Starts at 0, which is the value returned when no row is inserted.
		    TpoPK idTipPubli= new TpoPK(BigDecimal.valueOf(0));

			final String METHOD_NAME = "insertarTipoPublicacion(TrTipoPublicacion)";
			if(log.isInfoEnabled())
			{
				log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");						
				sb.append("tipoPubli : ").append(tipoPubli);
				log.info(sb.toString(),METHOD_NAME);
			}
			
			try
			{		
				  //Obtenemos el id (X_TIPU) a insertar
				idTipPubli.setPkVal(conexion.obtenerValorSecuencia("TR_S_TIPU"));
				if(log.isDebugEnabled())
				{
				    log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TIPU\")",METHOD_NAME);
					log.debug("Valor de la secuencia: "+idTipPubli, METHOD_NAME);
				}

				//Construye sentencia SQL
			 	StringBuffer query = new StringBuffer("INSERT INTO TR_TIPOS_PUBLICACION ");
				query.append("( X_TIPU, C_ABREVIATURA, D_TIPO_PUBLI, C_NIWA, L_OBSOLETO) ");
				query.append("VALUES (?,?,?,?,?)");
				
				pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());

				pstmt.setBigDecimal(1, idTipPubli.getPkVal());
				
			    String cod=null;
			    // Only a null abbreviation is generated from its own sequence; an empty string is
			    // stored as given, and a null sequence value leaves the column null.
			    if (tipoPubli.getABREVIATURA() == null){
					BigDecimal aux = conexion.obtenerValorSecuencia("TR_S_TIPU_ABREV");
					if (aux!=null) cod=aux.toString();
			    }
			    else 
			      cod=tipoPubli.getABREVIATURA();
					
				pstmt.setString(2, cod);
			    
				pstmt.setString(3, tipoPubli.getDESCRIPCION());
				//El código NIWA llega a este método como Integer y se guarda como BigDecimal
				if(tipoPubli.getCODWANDA() != null)
					pstmt.setBigDecimal(4, new BigDecimal((double) tipoPubli.getCODWANDA().intValue()));
				else
					pstmt.setBigDecimal(4, null);
				
				//La marca de obsoleto S/N, por defecto N
				pstmt.setString(5, TrUtil.comprobarNulo(tipoPubli.getOBSOLETO(), "N"));									

				if(log.isDebugEnabled())
					log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
			    
				int n = pstmt.executeUpdate();
				pstmt.close();

				// Only on success is the generated key written back into tipoPubli; otherwise
				// tipoPubli keeps its previous reference.
				if(n > 0){
					
					if(log.isDebugEnabled())
						log.debug("return "+idTipPubli, METHOD_NAME);
					tipoPubli.setREFTIPOPUB(idTipPubli);
					return idTipPubli;
				}

				// Resets the key to 0 so callers can tell that nothing was inserted.
				idTipPubli.setPkVal(BigDecimal.valueOf(0));

			}
			catch (Exception ex) {
			    if(log.isErrorEnabled())
				    log.error(ex);
	            // Only the message is passed on in TrException; the original exception is logged
	            // just above and is not chained.
	            throw new TrException(ex.getMessage());
			}
			finally {
				RecursosBDUtil.cerrarRecursos(pstmt, null);
			}

			if(log.isDebugEnabled())
				log.debug("return "+idTipPubli, METHOD_NAME);
			return idTipPubli;
	  }


	 /** 
	  * Método para actualizar en la BBDD un Objeto tipoPublicacion.
	  *
	  * @param   tipoPubli Objeto a actualizar en la BBDD
	  * @return  Número de registros actualizados
	  */
	  public int modificarTipoPublicacion(TrTipoPublicacion tipoPubli) throws TrException
	  {
	    if (conexion == null)
          throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
			final String METHOD_NAME = "modificarTipoPublicacion(TrTipoPublicacion)";
			if(log.isInfoEnabled())
			{
				log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");						
				sb.append("tipoPubli : ").append(tipoPubli);
				log.info(sb.toString(),METHOD_NAME);
			}

		try
		{  
			//Construye sentencia SQL
			StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_PUBLICACION ");
			query.append("SET C_ABREVIATURA = ?, ");
			query.append("D_TIPO_PUBLI = ?, ");
			query.append("C_NIWA = ?, ");
			query.append("L_OBSOLETO = ? ");
			query.append("WHERE X_TIPU = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());

		  // Rellena los datos de la sentencia SQL
			pstmt.setString(1, tipoPubli.getABREVIATURA()); 
			pstmt.setString(2, tipoPubli.getDESCRIPCION());
			if(tipoPubli.getCODWANDA() != null)
				pstmt.setBigDecimal(3, new BigDecimal((double) tipoPubli.getCODWANDA().intValue()));
			else
				pstmt.setBigDecimal(3, null);
			// As on insert, a null obsolete mark is stored as "N".
			pstmt.setString(4, TrUtil.comprobarNulo(tipoPubli.getOBSOLETO(), "N"));
			// The row is located by the reference key, which must be set. All four columns are
			// overwritten, and a null abbreviation is written as null instead of being generated
			// as on insert.
			pstmt.setBigDecimal(5, tipoPubli.getREFTIPOPUB().getPkVal());

			if(log.isDebugEnabled())
					log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

			int n = pstmt.executeUpdate();
			pstmt.close();
			// Returns 0 when no row has that key.
			return n;

		   }
		   catch (Exception ex) {
			    if(log.isErrorEnabled())
					log.error(ex);
	            throw new TrException(ex.getMessage());
			}
			finally {
				RecursosBDUtil.cerrarRecursos(pstmt, null);
			}
	  
	  }


	 /**
	  * Elimina el tipo de publicación con el identificador especificado.
	  *
	  * @param   idTipoPubli 	Identificador. 
	  * @return  Número de registros eliminados
	  */
	public int eliminarTipoPublicacion(TpoPK idTipoPubli)throws TrException
	{
	    if (conexion == null)
	      throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;

	    final String METHOD_NAME = "eliminarTipoIndicacion(TpoPK)";
		if(log.isInfoEnabled())
		{
			log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");						
			sb.append("idTipoPubli : ").append(idTipoPubli);
			log.info(sb.toString(),METHOD_NAME);
		}

		try
		{

			//Preparación de la sentencia delete para eliminar tipos de publicación
			StringBuffer query = new StringBuffer("DELETE FROM TR_TIPOS_PUBLICACION ");
			query.append("WHERE X_TIPU = ? ");
			
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setBigDecimal(1, idTipoPubli.getPkVal());								
			
			if(log.isDebugEnabled())
					log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

			int n = pstmt.executeUpdate();
			pstmt.close();
			// Returns 0 when no row has that key.
			return n;
		}
		catch (Exception ex) {
		    if(log.isErrorEnabled())
  		      log.error(ex);
	  		throw new TrException(ex.getMessage());
		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}


	
	
	 /**
	 * Recupera los datos de tipoPublicacion desde la BBDD que coincidan con el
	 * criterio de búsqueda especificado.
	 *
	 * @param   idTipoPubli    Código del tipo de publicación. Si idTipoPubli == null, o su valor es null muestra todos.
	 * @param   where          Cláusula con los criterios de búsqueda.
	 * @param   orderBy        Cláusula con los campos por los que se ordena el resultado.
	 * @return  Array, de Objetos de tipo TrTipoPublicacion, con los datos recuperados desde la BBDD.
	 */
	public  TrTipoPublicacion[] obtenerTipoPublicacion(TpoPK idTipoPubli, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
	{
			if (conexion == null)
			  throw new TrException("Se ha perdido la conexión");

			Connection conn = conexion.getConexion();

			PreparedStatement pstmt = null;
			ResultSet rs = null;
		    ArrayList lst = new ArrayList();

			String strWhere	= "";
			String strOrderBy = "";
			TrTipoPublicacion [] arrayTipoPubli = null;
	
			if(idTipoPubli == null)
			{
				// A null key is replaced by an empty TpoPK so both bindings below can call
				// getPkVal without a null check.
				idTipoPubli = new TpoPK();
			}

		    final String METHOD_NAME = "obtenerTipoPublicacion(TpoPK, ClausulaWhere, ClausulaOrderBy)";
			if(log.isInfoEnabled())
			{
				log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");						
				sb.append("idTipoPubli : ").append(idTipoPubli);																						
				log.info(sb.toString(),METHOD_NAME);
			}

			try
			{
				// Generación de las sentencias WHERE y ORDER BY 
				strWhere = GeneradorWhere.generarWhere(where);
				if(log.isDebugEnabled())
				    log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);

				strOrderBy =  GeneradorOrderBy.generarOrderBy(orderBy);
				if(log.isDebugEnabled())
				    log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);
							  

				// Construye sentencia SQL
		  	    StringBuffer query = new StringBuffer("SELECT X_TIPU, ");
				query.append("C_ABREVIATURA, ");
				query.append("D_TIPO_PUBLI, ");
				query.append("C_NIWA, ");
				query.append("L_OBSOLETO ");
				query.append("FROM TR_TIPOS_PUBLICACION ");
						
				query.append(strWhere);
				// A non-empty strWhere is taken to carry its own WHERE already, so the fixed key
				// filter is joined with AND; an empty one gets a new WHERE.
				query.append((strWhere.equals("")) ? " WHERE " : " AND ");																
				// The same key is bound to both placeholders: with a value only that row matches,
				// and with a null value "? IS NULL" is true for every row, so only the where
				// clause filters.
				query.append("(X_TIPU = ? OR ? IS NULL) ");
																																				
				query.append(strOrderBy);
				
				pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
							
				pstmt.setBigDecimal(1, idTipoPubli.getPkVal());				
				pstmt.setBigDecimal(2, idTipoPubli.getPkVal());					
											
				if(log.isDebugEnabled())
					log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

		   		rs = pstmt.executeQuery();

	     		while(rs.next())
		   		{
					TrTipoPublicacion tipoPubli = new TrTipoPublicacion();

					tipoPubli.setREFTIPOPUB(new TpoPK(rs.getBigDecimal("X_TIPU")));
					tipoPubli.setABREVIATURA(rs.getString("C_ABREVIATURA"));
					tipoPubli.setDESCRIPCION(rs.getString("D_TIPO_PUBLI"));
					// C_NIWA is read as BigDecimal and cut to int by intValue; when it is null,
					// CODWANDA is not set.
					BigDecimal niwa = rs.getBigDecimal("C_NIWA");
					if(niwa!=null)					
					  tipoPubli.setCODWANDA(new Integer(niwa.intValue()));
					tipoPubli.setOBSOLETO(rs.getString("L_OBSOLETO"));

					lst.add(tipoPubli);
			   }

			   rs.close();
			   pstmt.close();

			   // An empty result gives an empty array, never null.
			   arrayTipoPubli = new TrTipoPublicacion[lst.size()];
			   arrayTipoPubli = (TrTipoPublicacion[])lst.toArray(arrayTipoPubli);

			   return arrayTipoPubli;

			}
			catch (Exception ex) {
		        if(log.isErrorEnabled())
  		          log.error(ex);
				throw new TrException(ex.getMessage());
			}
			finally {
				RecursosBDUtil.cerrarRecursos(pstmt, rs);
			}

	}

	/**
	 * Recupera los datos de tipoPublicaciones desde la BBDD que dependen de un DDP determinado
	 *
	 * @param   idTipoPubli    Código del tipo de publicación. Si idTipoPubli == null no se filtra por él.
	 * @param   idDDP		   Código del DDP al que debe estar referenciado el tipo de publicación a recuperar. Si es null no se filtra por él.
	 * @param   where          Cláusula con los criterios de búsqueda.
	 * @param   orderBy        Cláusula con los campos por los que se ordena el resultado.
	 * @return  Array, de Objetos de tipo TrTipoPublicación, con los datos recuperados desde la BBDD.
	 */
	public  TrTipoPublicacion[] obtenerTipoPublicacion(TpoPK idTipoPubli, TpoPK idDDP, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
	{
			if (conexion == null)
			  throw new TrException("Se ha perdido la conexión");

			Connection conn = conexion.getConexion();

			PreparedStatement pstmt = null;
			ResultSet rs = null;
		    ArrayList lst = new ArrayList();

			String strWhere	= "";
			String strOrderBy = "";
			TrTipoPublicacion [] arrayTipoPubli = null;

			final String METHOD_NAME = "obtenerTipoPublicacion(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
			if(log.isInfoEnabled())
			{
				log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
				StringBuffer sb = new StringBuffer("Parámetros :: ");						
				sb.append("idTipoPubli : ").append(idTipoPubli);
				log.info(sb.toString(),METHOD_NAME);
			}

			try
			{
				// Generación de las sentencias WHERE y ORDER BY 
				strWhere = GeneradorWhere.generarWhere(where);
				if(log.isDebugEnabled())
				    log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);

				strOrderBy =  GeneradorOrderBy.generarOrderBy(orderBy);
				if(log.isDebugEnabled())
				    log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);


				// Construye sentencia SQL
				StringBuffer query = new StringBuffer("SELECT DISTINCT TR_TIPOS_PUBLICACION.X_TIPU, ");
				query.append("TR_TIPOS_PUBLICACION.C_ABREVIATURA, ");
				query.append("TR_TIPOS_PUBLICACION.D_TIPO_PUBLI, ");
				query.append("TR_TIPOS_PUBLICACION.C_NIWA, ");
				query.append("TR_TIPOS_PUBLICACION.L_OBSOLETO ");

				query.append("FROM TR_TIPOS_PUBLICACION ");
				query.append(",TR_NORMATIVAS ");
				query.append(",TR_NORMATIVAS_PROCEDIMIENTO ");
				query.append(",TR_TIPOS_EVOLUCIONES ");

				query.append(strWhere);

				query.append((strWhere.equals("")) ? " WHERE " : " AND ");
				// These join conditions always apply, so even with both ids null only publication
				// types linked through TR_NORMATIVAS and TR_NORMATIVAS_PROCEDIMIENTO to an
				// evolution type are returned.
				query.append(" TR_TIPOS_PUBLICACION.X_TIPU = TR_NORMATIVAS.TIPU_X_TIPU ");
				query.append(" AND TR_NORMATIVAS.X_NORM = TR_NORMATIVAS_PROCEDIMIENTO.NORM_X_NORM ");
				query.append(" AND TR_NORMATIVAS_PROCEDIMIENTO.TIEV_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
				// Placeholders are appended in the same order they are bound below; changing one
				// side without the other misaligns the parameters.
				if (idTipoPubli!=null)
					query.append("AND TR_TIPOS_PUBLICACION.X_TIPU = ? ");
				if (idDDP!=null)
					query.append("AND TR_NORMATIVAS_PROCEDIMIENTO.TIEV_X_TIEV = ? ");
				query.append(strOrderBy);

				pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

				// The counter keeps indexes aligned when only some filters are given: with only
				// idDDP set, it is bound to index 1.
				int i=1;
				if (idTipoPubli!=null)
				    pstmt.setBigDecimal(i++, idTipoPubli.getPkVal());
				if (idDDP!=null)
				    pstmt.setBigDecimal(i, idDDP.getPkVal());

				if(log.isDebugEnabled())
					log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

				rs = pstmt.executeQuery();

				while(rs.next())
				{
					TrTipoPublicacion tipoPubli = new TrTipoPublicacion();

					tipoPubli.setREFTIPOPUB(new TpoPK(rs.getBigDecimal("X_TIPU")));
					tipoPubli.setABREVIATURA(rs.getString("C_ABREVIATURA"));
					tipoPubli.setDESCRIPCION(rs.getString("D_TIPO_PUBLI"));
					BigDecimal niwa = rs.getBigDecimal("C_NIWA");
					if(niwa!=null)
					  tipoPubli.setCODWANDA(new Integer(niwa.intValue()));
					tipoPubli.setOBSOLETO(rs.getString("L_OBSOLETO"));

					lst.add(tipoPubli);
				}

				rs.close();
				pstmt.close();

				// An empty result gives an empty array, never null.
				arrayTipoPubli = new TrTipoPublicacion[lst.size()];
				arrayTipoPubli = (TrTipoPublicacion[])lst.toArray(arrayTipoPubli);

				return arrayTipoPubli;
			}
			catch (Exception ex) {
				if(log.isErrorEnabled())
					log.error(ex);
				throw new TrException(ex.getMessage());
			}
			finally {
				RecursosBDUtil.cerrarRecursos(pstmt, rs);
			}

	}


	 /**
	 * Actualiza el código NIWA de un tipo de publicación.
	 *
	 * @param   idTipoPublicacion    Identificador del tipo de publicación.
	 * @param   codWanda         	 Nuevo código NIWA; puede ser null.
	 * @return  				     Número de registros actualizados
	 */
	  public int actualizarCodWandaTipoPublicacion(TpoPK idTipoPublicacion, Integer codWanda) throws TrException {

		if (conexion == null)
		  throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "actualizarCodWandaTipoPublicacion(TpoPK, Long)";
		if(log.isInfoEnabled())
		{
			log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");						
			sb.append("idTipoPublicacion : ").append(idTipoPublicacion);
			sb.append("codWanda : ").append(codWanda);
			log.info(sb.toString(),METHOD_NAME);
		}

		try {

			StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_PUBLICACION ");
			query.append("SET ");
			query.append("C_NIWA = ? ");
			query.append("WHERE X_TIPU = ?");
			
		    pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());

			// Rellena los datos de la sentencia SQL
			if(codWanda != null)
				pstmt.setBigDecimal(1, new BigDecimal((double) codWanda.intValue()));
			else
				pstmt.setBigDecimal(1, null);
			// idTipoPublicacion must not be null; getPkVal is called without a check.
			pstmt.setBigDecimal(2, idTipoPublicacion.getPkVal());			

			if(log.isDebugEnabled())
					log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;

		}
		catch (Exception ex) {
			if(log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());

		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}


	 /**
	 * Actualiza la marca de obsoleto de un tipo de publicación.
	 *
	 * @param   idTipoPublicacion    Identificador del tipo de publicación.
	 * @param   obsoleto         	 Nuevo valor de la marca de obsoleto.
	 * @return  				     Número de registros actualizados
	 */
	  public int actualizarObsoletoTipoPublicacion(TpoPK idTipoPublicacion,  String obsoleto) throws TrException {

		if (conexion == null)
		  throw new TrException("Se ha perdido la conexión");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		final String METHOD_NAME = "actualizarObsoletoTipoPublicacion(idTipoCont, String)";
		if(log.isInfoEnabled())
		{
			log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");						
			sb.append("idTipoPublicacion : ").append(idTipoPublicacion);
			sb.append("obsoleto : ").append(obsoleto);
			log.info(sb.toString(),METHOD_NAME);
		}

		try {

			StringBuffer query = new StringBuffer("UPDATE TR_TIPOS_PUBLICACION ");
			query.append("SET  ");
			query.append("L_OBSOLETO = ? ");
			query.append("WHERE X_TIPU = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query,log.isDebugEnabled());
			// Rellena los datos de la sentencia SQL
			pstmt.setString(1, obsoleto);
			// idTipoPublicacion must not be null; getPkVal is called without a check.
			pstmt.setBigDecimal(2, idTipoPublicacion.getPkVal());			

			if(log.isDebugEnabled())
					log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);

			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;

		}
		catch (Exception ex) {
		    if(log.isErrorEnabled())
				log.error(ex);
			throw new TrException(ex.getMessage());

		}
		finally {
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}
		


}
