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
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrAviso;
import ralreria.bd.trapi.tpo.TrAvisoBloquePermitido;
import ralreria.exception.TrException;

/**
 * Esta clase se conecta con la base de datos para tratar la información contenida
 * en la tabla <i>TR_CONDACC_X_BLOQPERTIPEVOS</i>, donde se guardan los bloques en los que se permite
 * generar un aviso para cada tipo de evolución.
 *
 * @see     ralreria.bd.trapi.tpo.TrAvisoBloquePermitido  <p>Bean correspondiente a esta tabla. </p>
 */
 public final class TrAvisoBloquePermitidoDAO  implements Serializable
{

	/**Tratamiento de logs para la clase que realiza el acceso a los datos.*/
	private ralreria.util.Log log = new ralreria.util.Log(this.getClass().getName());
	
	/** Conexión con la base de datos*/
	private Conexion  conexion = null;

	/**
	 * Contructor de TrAvisoBloquePermitidoDAO
	 * @param _conexion Conexion
	 */
	public TrAvisoBloquePermitidoDAO(Conexion _conexion)
	{
		conexion = _conexion;
	}

	/**
	 * Este método se encarga de insertar una nueva fila en la tabla 
	 * que contiene los avisos creados.
	 * 
	 * @param aviso TrAvisoBloquePermitido
	 * @param idAviso TpoPK
	 * @param idDefProc TpoPK
	 * @param idBlqPer TpoPK
	 * @exception TrException En caso de que se produzca cualquier
	 * 						  error y se desee capturar
	 */
	public void insertarAvisoBloquePermitido(TrAvisoBloquePermitido aviso, TpoPK idAviso, TpoPK idDefProc, TpoPK idBlqPer)
		throws TrException	
	{
		//Obtiene la conexión
		if (conexion == null) throw new TrException ("Se ha perdido la conexi\u00f3n");
		Connection conn = conexion.getConexion();

		//Objetos necesarios
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		//Otras variables necesarias
		BigDecimal avID = null;
		String tipo = null;

		//Obtiene el nombre del método en una constante
		final String METHOD_NAME = "insertarAvisoBloquePermitido(TrAvisoBloquePermitido, TpoPK, TpoPK, TpoPK)";
		//Saca el valor de los parámetros de entrada
		if(log.isInfoEnabled())
			{
			log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("aviso : ").append(aviso);
			log.info(sb.toString(), METHOD_NAME);
			}

		//Inicializa las PK de retorno
		idAviso.setPkVal(BigDecimal.valueOf(0));
		// The three output keys are zeroed first and overwritten only when the insert reports a
		// row. After an empty or failed insert the caller sees 0 in all three.
		idDefProc.setPkVal(BigDecimal.valueOf(0));
		idBlqPer.setPkVal(BigDecimal.valueOf(0));

		//Obtiene el id.
		avID = aviso.getAVISO().getREFAVISO().getPkVal();
		// The id read just above is outside this try. A null anywhere in that chain reaches the
		// caller as a NullPointerException rather than a TrException.
		try
		{
			//Recupera el tipo de la condición acción.
			StringBuffer queryAcc = new StringBuffer ("SELECT V_TIPO ");
				queryAcc.append("FROM TR_CONDICIONES_ACCIONES ");
				queryAcc.append("WHERE X_COAC = ?");
			//Prepara la consulta y asigna los datos
			pstmt = ralreria.util.TrUtil.createPreparedStatement(conn, queryAcc, log.isDebugEnabled());
			pstmt.setBigDecimal (1, aviso.getAVISO().getREFAVISO().getPkVal() );
			//Saca la consulta si se esta en modo DEBUG
			if (log.isDebugEnabled ()) log.debug ( ( (ralreria.util.LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			//*** EJECUTA EL PRIMER QUERY ***************************************
			rs = pstmt.executeQuery ();
			//*** FIN EJECUCION DEL PRIMER QUERY ********************************

			//Comprueba si se está obteniendo información
			if(rs.next())
			{
				//Obtiene el tipo.
				tipo = rs.getString ( "V_TIPO" );
				if ( log.isDebugEnabled ( ) )
				{
					StringBuffer strOut = new StringBuffer ( "tipo : " );
					strOut.append ( tipo );
					log.debug ( strOut.toString ( ), METHOD_NAME );
				}//fin if
			}//fin if

			//Cierra el ResultSet y el statement.
			rs.close ();
			// Only the first V_TIPO row is used. If no row matches, tipo stays null and the given
			// id is kept. Only a found type other than "W" stores 0 in COAC_X_COAC. Example: id 15
			// of type "W" inserts 15, while id 15 of any other type inserts 0 and idAviso comes
			// back as 0.
			pstmt.close();

			//Si la condición acción no es de tipo 'W', inicializa la clave primaria.
			if ( tipo != null && ! tipo.equals ( "W" ) ) avID = BigDecimal.valueOf(0);

			//Crea la sentencia SQL para realizar la insercion
			StringBuffer query = new StringBuffer ("INSERT INTO TR_CONDACC_X_BLOQPERTIPEVOS ");
			query.append ("(COAC_X_COAC, BXTE_X_TIEV, BXTE_X_BLPE, ");
			query.append ("BXTE_X_FASE, BXTE_X_BLOQ_INI, BXTE_X_BLOQ_FIN, ");
			query.append ("T_MENSAJE_OK, ");
			query.append (" L_VALIDA,  V_COMPROBAR) ");
			query.append ("VALUES (?,?,?,?,?,?,?,?,?) ");

			//Prepara la consulta y asigna los datos
			pstmt = ralreria.util.TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Bind positions follow the column list: 1 COAC_X_COAC, 2 BXTE_X_TIEV, 3 BXTE_X_BLPE,
			// 4 BXTE_X_FASE, 5 BXTE_X_BLOQ_INI, 6 BXTE_X_BLOQ_FIN, 7 T_MENSAJE_OK, 8 L_VALIDA, 9
			// V_COMPROBAR. The DEFPROC key is the one stored in BXTE_X_TIEV.
			pstmt.setBigDecimal (1, avID);
			pstmt.setBigDecimal (2, aviso.getDEFPROC().getREFDEFPROC().getPkVal() );
			pstmt.setBigDecimal(3, aviso.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
			pstmt.setBigDecimal(4, aviso.getBLOQUEPER().getFASE().getREFFASE().getPkVal());

			//Asigna el bloque_ini.
			if(aviso.getBLOQUEPER().getBLOQUEINI() != null && aviso.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() != null) pstmt.setBigDecimal (5, aviso.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().getPkVal() );
			else pstmt.setBigDecimal (5, null);

			// BLOQUEFIN and FASE are dereferenced without checks, so both must be present. Only
			// BLOQUEINI may be missing, and then SQL NULL is stored.
			pstmt.setBigDecimal(6, aviso.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().getPkVal());
			pstmt.setString(7, aviso.getMENSAJEOK());
			// The same defaults "S" and "I" are passed in modificarAvisoBloquePermitido, so change
			// both places together.
			pstmt.setString(8, ralreria.util.TrUtil.comprobarNulo( aviso.getVALIDA(), "S"));
			pstmt.setString(9, ralreria.util.TrUtil.comprobarNulo(aviso.getCOMPROBAR(), "I"));

			//Saca la consulta si se esta en modo DEBUG
		    if (log.isDebugEnabled ()) log.debug ( ( (ralreria.util.LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

  		    //*** EJECUTA EL SEGUNDO QUERY **************************************
			int n = pstmt.executeUpdate ();
 			//*** FIN EJECUCION DEL SEGUNDO QUERY *******************************

			//Cierra el statement
			pstmt.close();

			//Si se insertó algo
			if (n > 0)
			{
				//Inicializa la clave primaria que se va a devolver
				idAviso.setPkVal(avID);
				// The three returned keys are the ones modificar and eliminar use in their WHERE:
				// BXTE_X_BLPE, BXTE_X_TIEV and COAC_X_COAC. idAviso carries avID, so it is 0 when
				// the type check replaced the id.
				idDefProc.setPkVal(aviso.getDEFPROC().getREFDEFPROC().getPkVal());
				idBlqPer.setPkVal(aviso.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
				aviso.setREFAVISO(idAviso);
			}
		}
		catch (Exception ex)
		{
			//Imprime el error si está habilitado
			if (log.isErrorEnabled())
				log.error(ex);
			//Si algo ha fallado genera una excepcion
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		//Si está el log en debug, imprime la salida
		if (log.isDebugEnabled())
		{
			StringBuffer strOut = new StringBuffer("return ");
				strOut.append("idAviso : ").append(idAviso);
				strOut.append(" idDefProc : ").append(idDefProc);
				strOut.append(" idBlqPer : ").append(idBlqPer);
			log.debug(strOut.toString());
		}
	}

	/**
	 * Este método se encarga de actualizar 
	 * la información que se guarda para 
	 * cada aviso.
	 * 
	 * @param aviso TrAvisoBloquePermitido
	 * @exception TrException En caso de que se produzca cualquier
	 * 						  error y se desee capturar
	 */
	public int modificarAvisoBloquePermitido(TrAvisoBloquePermitido aviso) 
		throws TrException
	{
		//Obtiene la conexión
		if (conexion == null) throw new TrException ("Se ha perdido la conexi\u00f3n");
		Connection conn = conexion.getConexion();

		//Objetos necesarios
		PreparedStatement pstmt = null;

		//Obtiene el nombre del método en una constante
		final String METHOD_NAME = "modificarAvisoBloquePermitido(TrAvisoBloquePermitido)";
		//Saca el valor de los parámetros de entrada
		if(log.isInfoEnabled())
			{
			log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("aviso : ").append(aviso);
			log.info(sb.toString(), METHOD_NAME);
			}

		try {
			//Crea la sentencia SQL para realizar la actualización
			StringBuffer query = new StringBuffer("UPDATE TR_CONDACC_X_BLOQPERTIPEVOS ");
				query.append("SET BXTE_X_FASE = ?, ");
				query.append("BXTE_X_BLOQ_INI = ?, ");
				query.append("BXTE_X_BLOQ_FIN = ?, ");
				query.append("L_VALIDA = ?, ");
				query.append("V_COMPROBAR = ?, ");
				query.append("T_MENSAJE_OK = ? ");
				// The row is found by block, evolution type and condition-action. None of these
				// three columns is in the SET list, so moving a row to another key needs a delete
				// and an insert.
				query.append("WHERE BXTE_X_BLPE = ? ");
				query.append("AND BXTE_X_TIEV = ? ");
				query.append("AND COAC_X_COAC = ?" );

			//Prepara la consulta y pone los datos de entrada
			pstmt = ralreria.util.TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setBigDecimal(1, aviso.getBLOQUEPER().getFASE().getREFFASE().getPkVal());

			//Inicializa el bloque_ini.
			if(aviso.getBLOQUEPER().getBLOQUEINI() != null && aviso.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE() != null ) pstmt.setBigDecimal (2, aviso.getBLOQUEPER().getBLOQUEINI().getREFBLOQUE().getPkVal());
			else pstmt.setBigDecimal (2, null);

			pstmt.setBigDecimal(3, aviso.getBLOQUEPER().getBLOQUEFIN().getREFBLOQUE().getPkVal());
			pstmt.setString(4, ralreria.util.TrUtil.comprobarNulo( aviso.getVALIDA(), "S"));
			pstmt.setString(5, ralreria.util.TrUtil.comprobarNulo( aviso.getCOMPROBAR(), "I"));
			pstmt.setString(6, aviso.getMENSAJEOK());
			pstmt.setBigDecimal(7, aviso.getBLOQUEPER().getREFBLOQUEPER().getPkVal());
			pstmt.setBigDecimal(8, aviso.getDEFPROC().getREFDEFPROC().getPkVal());
			// The id is bound as given, while the insert may have stored 0 in COAC_X_COAC for
			// types other than "W". Such a row is matched only when REFAVISO holds 0.
			pstmt.setBigDecimal(9, aviso.getAVISO().getREFAVISO().getPkVal());

			//Saca la consulta si se esta en modo DEBUG
			if (log.isDebugEnabled ()) log.debug ( ( (ralreria.util.LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

		    //*** EJECUTA EL QUERY **********************************************
			int n = pstmt.executeUpdate ();
	        //*** FIN EJECUCION DEL QUERY ***************************************

	        //Cierra el stmt
			pstmt.close();
			// Returns the number of rows updated; 0 means no row had that key.
			return n;
		}
		catch (Exception ex)
		{
			// Only the message of the original exception travels in the TrException. The stack
			// trace is kept only in the error log, and only when that log is enabled.
			if (log.isErrorEnabled())
				log.error(ex);
			//Si algo ha fallado genera una excepcion
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Este método se encarga de eliminar un aviso dentro
	 * de la tabla de base de datos.
	 * 
	 * @param idAviso TpoPK
	 * @param idDefProc TpoPK
	 * @param idBlqPer TpoPK
	 * @exception TrException En caso de que se produzca cualquier
	 * 						  error y se desee capturar
	 */
	public int eliminarAvisoBloquePermitido(TpoPK idAviso, TpoPK idDefProc, TpoPK idBlqPer)
		throws TrException	
	{
		//Obtiene la conexión
		if (conexion == null) throw new TrException ("Se ha perdido la conexi\u00f3n");
		Connection conn = conexion.getConexion();

		//Objetos necesarios
		PreparedStatement pstmt = null;

		//Obtiene el nombre del método en una constante
		final String METHOD_NAME = "eliminarAvisoBloquePermitido(TpoPK, TpoPK, TpoPK)";
		//Saca el valor de los parámetros de entrada
		if(log.isInfoEnabled())
			{
			log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("idAviso : ").append(idAviso);
				sb.append(" idDefProc : ").append(idDefProc);
				sb.append(" idBlqPer : ").append(idBlqPer);
			log.info(sb.toString(), METHOD_NAME);
			}

		try
		{
			//Crea la sentencia SQL para realizar el borrado
			StringBuffer query = new StringBuffer("DELETE FROM TR_CONDACC_X_BLOQPERTIPEVOS ");
				query.append("WHERE BXTE_X_BLPE = ? ");
				query.append("AND BXTE_X_TIEV = ? ");
				query.append("AND COAC_X_COAC = ?" );

			//Prepara la consulta y pone los datos de entrada
			pstmt = ralreria.util.TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Bind order is block, evolution type, condition-action, which is the reverse of this
			// method's parameter order.
			pstmt.setBigDecimal(1, idBlqPer.getPkVal());
			pstmt.setBigDecimal(2, idDefProc.getPkVal());
			pstmt.setBigDecimal(3, idAviso.getPkVal());

			//Imprime la query si está habilitado
			if (log.isDebugEnabled ()) log.debug ( ( (ralreria.util.LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			//*** EJECUTA EL QUERY **********************************************
			int n = pstmt.executeUpdate ();
	   		//*** FIN EJECUCION DEL QUERY ***************************************

			//Cierra el statement
			pstmt.close();
			// Returns the number of rows deleted; 0 when no row matched.
			return n;
		}
		catch (Exception ex)
		{
			//Imprime si está habilitado
			if (log.isErrorEnabled())
				log.error(ex);

			//Si algo ha fallado genera una excepcion
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/**
	 * Este método se encarga de obtener un objeto
	 * de tipo TrAvisoBloquePermitido y guardar los avisos correspondientes.
	 *
	 * @param idAviso TpoPK
	 * @param idDefProc TpoPK
	 * @param idBlqPer TpoPK
	 * @param where ClausulaWhere
	 * @param orderBy ClausulaOrderBy
	 * @exception TrException En caso de que se produzca cualquier
	 * 						  error y se desee capturar
	 */
	public TrAvisoBloquePermitido[] obtenerAvisoBloquePermitido(TpoPK idAviso, TpoPK idDefProc, TpoPK idBlqPer, ClausulaWhere where, ClausulaOrderBy orderBy)
		throws TrException	
	{
		//Obtiene la conexión
		if (conexion == null) throw new TrException ("Se ha perdido la conexi\u00f3n");
		Connection conn = conexion.getConexion();

		//Objetos necesarios
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		//Objetos necesarios
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";

		//Array con los valores a devolver
		TrAvisoBloquePermitido[] arrayAvi = null;

		//Comprueba si están inicializados los ID
		if(idAviso==null)idAviso=new TpoPK();
		// A missing id becomes a new TpoPK so that getPkVal can be called below. Each value is
		// bound twice, so "col = ? OR ? IS NULL" drops that filter when the key value is null.
		if(idDefProc==null)idDefProc=new TpoPK();
		if(idBlqPer==null)idBlqPer=new TpoPK();

		//Obtiene el nombre del método en una constante
		final String METHOD_NAME = "obtenerAvisoBloquePermitido(TpoPK, TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";
		//Saca el valor de los parámetros de entrada
		if(log.isInfoEnabled())
			{
			log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
				sb.append("idAviso : ").append(idAviso);
				sb.append(" idDefProc : ").append(idDefProc);
				sb.append(" idBlqPer : ").append(idBlqPer);
			log.info(sb.toString(), METHOD_NAME);
			}

		//Ejecuta el query
		try
		{
			//Genera la parte Where
			strWhere = ralreria.bd.sql.GeneradorWhere.generarWhere( where );
			if (log.isDebugEnabled ()) log.debug ( "Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			//Genera el Order By
			strOrderBy = ralreria.bd.sql.GeneradorOrderBy.generarOrderBy( orderBy );
			if (log.isDebugEnabled ()) log.debug ( "Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);


			//Crea la sentencia SQL para realizar la consulta
			StringBuffer query = new StringBuffer("SELECT TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_FASE, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLOQ_INI, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLOQ_FIN, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.L_VALIDA, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.V_COMPROBAR, ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.T_MENSAJE_OK, ");
			query.append("TR_CONDICIONES_ACCIONES.X_COAC, ");
			query.append("TR_CONDICIONES_ACCIONES.STMA_X_STMA, ");
			query.append("TR_CONDICIONES_ACCIONES.C_NOMBRE, ");
			query.append("TR_CONDICIONES_ACCIONES.D_DESCRIPCION ");
			query.append("FROM TR_CONDACC_X_BLOQPERTIPEVOS, ");
			query.append("TR_CONDICIONES_ACCIONES, ");
			query.append("TR_BLOQUES_PERMITIDOS, ");
			// The trailing tab keeps the table list apart from the generated WHERE text.
			query.append("TR_TIPOS_EVOLUCIONES\t");
			query.append(strWhere);
			// A non-empty generated clause is taken to open with its own WHERE, so the joins
			// follow with AND. With no filter, the joins start the WHERE themselves.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			query.append("TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC = TR_CONDICIONES_ACCIONES.X_COAC ");
			query.append("AND TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV = TR_TIPOS_EVOLUCIONES.X_TIEV ");
			query.append("AND TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE = TR_BLOQUES_PERMITIDOS.X_BLPE ");
			// Only condition-actions of type "W" are listed, which matches the insert keeping the
			// real id only for that type. Rows the insert stored with 0 show up only if a type "W"
			// condition-action with X_COAC 0 exists.
			query.append("AND TR_CONDICIONES_ACCIONES.V_TIPO = 'W' ");
			query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.COAC_X_COAC = ? OR ? IS NULL) ");
			query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_TIEV = ? OR ? IS NULL) ");
			query.append("AND (TR_CONDACC_X_BLOQPERTIPEVOS.BXTE_X_BLPE = ? OR ? IS NULL) ");
			query.append(strOrderBy);

			//Prepara la consulta y pone los datos de entrada
			pstmt = ralreria.util.TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// Each pair of positions feeds the same column test, in the order condition-action,
			// evolution type, block.
			pstmt.setBigDecimal(1, idAviso.getPkVal());
			pstmt.setBigDecimal(2, idAviso.getPkVal());
			pstmt.setBigDecimal(3, idDefProc.getPkVal());
			pstmt.setBigDecimal(4, idDefProc.getPkVal());
			pstmt.setBigDecimal(5, idBlqPer.getPkVal());
			pstmt.setBigDecimal(6, idBlqPer.getPkVal());

			//Saca la consulta si se esta en modo DEBUG
			if (log.isDebugEnabled ()) log.debug ( ( (ralreria.util.LoggableStatement) pstmt).getQueryString(), METHOD_NAME);

			//*** EJECUTA EL QUERY **********************************************
			rs = pstmt.executeQuery ();
			//*** FIN EJECUCION DEL QUERY ***************************************

			//Recorre el resultado
			while (rs.next())
			{
				//Obtiene el objeto a partir del ResultSet
				TrAvisoBloquePermitido aviBloque = new TrAvisoBloquePermitido();

				//Establece la PK a partir de la BD
				aviBloque.setREFDEFPROC(new TpoPK(rs.getBigDecimal("BXTE_X_TIEV")));
				// BXTE_X_TIEV is read back into REFDEFPROC, the same key the insert writes to that
				// column.
				aviBloque.setREFFASE(new TpoPK(rs.getBigDecimal("BXTE_X_FASE")));
				BigDecimal blqIni = rs.getBigDecimal("BXTE_X_BLOQ_INI");
				// BXTE_X_BLOQ_INI may be NULL, as the insert allows, and the reference is then
				// left unset.
				if(blqIni != null)	aviBloque.setREFBLOQUEINI(new TpoPK(blqIni));
				aviBloque.setREFBLOQUEFIN(new TpoPK(rs.getBigDecimal("BXTE_X_BLOQ_FIN")));
				aviBloque.setREFBLOQUEPER(new TpoPK(rs.getBigDecimal("BXTE_X_BLPE")));
				aviBloque.setVALIDA(rs.getString("L_VALIDA"));
				aviBloque.setCOMPROBAR(rs.getString("V_COMPROBAR"));
				aviBloque.setMENSAJEOK(rs.getString("T_MENSAJE_OK"));

				TrAviso aviso = new TrAviso();
				aviso.setREFAVISO(new TpoPK(rs.getBigDecimal ( "X_COAC" )));
				aviso.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				aviso.setNOMBRE(rs.getString("C_NOMBRE"));
				aviso.setDESCRIPCION(rs.getString("D_DESCRIPCION"));

				aviBloque.setAVISO(aviso);

				//Añade en la lista
				lst.add(aviBloque);
			}

			//Cierra el ResultSet y el Statement
			rs.close();
			// When no row matches, the copy below yields a zero-length array, never null.
			pstmt.close();

			//Recupera el array
			arrayAvi = new TrAvisoBloquePermitido[lst.size()];
			//Pasa de lista a array
			arrayAvi = (TrAvisoBloquePermitido[])lst.toArray(arrayAvi);
			//Devuelve el array
			return arrayAvi;
		}
		catch (Exception ex)
		{
			//Imprime el error si está habilitado
			if (log.isErrorEnabled())
				log.error(ex);
			//Si algo ha fallado genera una excepcion
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}
}
