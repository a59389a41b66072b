/*
 * Reads and writes the "action" rows (V_TIPO 'A') of the TR_CONDICIONES_ACCIONES table through the
 * Conexion handed to the constructor. Each method checks that the connection is set, builds its
 * SQL in a StringBuffer, and gets a PreparedStatement from TrUtil.createPreparedStatement. It then
 * binds values from a TrAccion or TpoPK and runs the statement. Any exception is logged and
 * rethrown as a TrException carrying only the original message, and the statement is closed again
 * in finally through RecursosBDUtil. The insert, update and select methods map the same column
 * set. A column added to one statement usually has to be added to the others and to the row
 * mapping in obtenerAccion.
 */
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
import ralreria.bd.trapi.tpo.TrAccion;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Each DAO instance is bound to one Conexion for its whole life; no method opens or swaps the
 * connection.
 */
public final class TrAccionDAO implements Serializable{

	/**
	 * Stays null only if the constructor receives null, in which case every method fails at its
	 * first check with "Se ha perdido la conexión".
	 */
	private Conexion conexion = null;
	private Log log = new Log(this.getClass().getName());

	/**
	 * Constructor
	 */
	public TrAccionDAO(Conexion _conexion){
		this.conexion = _conexion;
	}

	/**
	 * Returns the key of the inserted row and also stores it in accion through setREFACCION. If no
	 * row is inserted, it returns a key whose value is 0 and leaves accion untouched.
	 */
	public TpoPK insertarAccion(TrAccion accion) throws TrException{
	
		if (conexion == null)
			throw new TrException("Se ha perdido la conexi\u00f3n");
		
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer query = null;
		int n;
		// Starts at 0 so that the fall-through return after a zero-row insert yields 0 rather than
		// a null value.
		TpoPK idAcc = new TpoPK(BigDecimal.valueOf(0));

 		final String METHOD_NAME = "insertarAccion(TrAccion)";

 		if (log.isInfoEnabled()){
 			log.info("Dentro del m\u00e9todo " + METHOD_NAME , METHOD_NAME);
 			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
 			sb.append("accion : ").append(accion);
 			log.info(sb.toString(), METHOD_NAME);
		}

 		// A null accion or a null system inside it throws a NullPointerException within this try,
 		// so callers receive it as a TrException.
 		try{
 				
			//Obtenemos un nuevo idAccion desde la secuencia asignada.
			idAcc.setPkVal(conexion.obtenerValorSecuencia("TR_S_COAC"));
			if (log.isDebugEnabled()) {
				log.debug("Despu\u00e9s de ejecutar conexion.obtenerValorSecuencia(\"TR_S_COAC\")", METHOD_NAME);
				log.debug("Valor de la secuencia: " + idAcc , METHOD_NAME);
			}	
		
			// The key comes from the sequence before the insert and is written explicitly into
			// X_COAC. For example, if the sequence returns 42, the row is stored with X_COAC 42
			// and the method returns a TpoPK holding 42.
			query = new StringBuffer("INSERT INTO TR_CONDICIONES_ACCIONES ");
			query.append("(X_COAC, C_NOMBRE, D_DESCRIPCION,  ");
			query.append("V_TIPO, L_PARAM_REF_EXP, L_PARAM_REF_TRAN, ");
			query.append("L_PARAM_REF_DOCPER,L_PARAM_REF_EXPXFAS, ");
			query.append("L_PARAM_REF_TIPEVO,L_PARAM_FECHA,STMA_X_STMA, ");
			query.append("L_PARAM_USUARIO, L_PARAM_REF_FASE, L_PARAM_REF_TIPDOC, ");
			query.append("V_IMPLEMENTACION, T_PAQUETE, T_NOMB_FUNCION)");
			query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					 
			// The debug flag passed here is the same one tested before the LoggableStatement cast
			// below, so the cast runs only when the statement was built with that flag set.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());			 
			 
			pstmt.setBigDecimal(1,idAcc.getPkVal()); //X_COAC
			pstmt.setString(2,accion.getNOMBRE()); //C_NOMBRE,
			pstmt.setString(3,accion.getDESCRIPCION()); //D_DESCRIPCION
			// The type is fixed to "A", which is how modificarAccion, eliminarAccion and
			// obtenerAccion tell actions apart from other rows of the shared table.
			pstmt.setString(4,"A"); //V_TIPO
			// Each L_PARAM flag goes through TrUtil.comprobarNulo with "N" as its second argument.
			// V_IMPLEMENTACION uses "F" instead, and the name, description, package and function
			// name are bound as given.
			pstmt.setString(5,TrUtil.comprobarNulo(accion.getPARAMREFEXP(),"N"));//L_PARAM_REF_EXP
			pstmt.setString(6,TrUtil.comprobarNulo(accion.getPARAMREFTRAN(),"N")); //L_PARAM_REF_TRAN
			pstmt.setString(7,TrUtil.comprobarNulo(accion.getPARAMREFDOCPER(),"N")); //L_PARAM_REF_DOCPER
			pstmt.setString(8,TrUtil.comprobarNulo(accion.getPARAMREFEXPXFAS(),"N"));//L_PARAM_REF_EXPXFAS
			// The value from getPARAMREFDEFPROC is written to L_PARAM_REF_TIPEVO, and
			// obtenerAccion reads that column back into setPARAMREFDEFPROC.
			pstmt.setString(9,TrUtil.comprobarNulo(accion.getPARAMREFDEFPROC(),"N")); //L_PARAM_REF_TIPEVO
			pstmt.setString(10,TrUtil.comprobarNulo(accion.getPARAMFECHA(),"N")); //L_PARAM_FECHA
			pstmt.setBigDecimal(11,accion.getSTMA().getREFSTMA().getPkVal()); //STMA_X_STMA
			pstmt.setString(12,TrUtil.comprobarNulo(accion.getPARAMUSUARIO(),"N")); //L_PARAM_USUARIO
			pstmt.setString(13,TrUtil.comprobarNulo(accion.getPARAMREFFASE(),"N")); //L_PARAM_REF_FASE
			pstmt.setString(14,TrUtil.comprobarNulo(accion.getPARAMREFTIPODOC(),"N"));//L_PARAM_REF_TIPDOC
			pstmt.setString(15,TrUtil.comprobarNulo(accion.getIMPLEMENTACION(),"F")); //V_IMPLEMENTACION			
			pstmt.setString(16,accion.getPAQUETE());//T_PAQUETE
			pstmt.setString(17,accion.getNOMBFUNCION());//T_NOMB_FUNCION

		    if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
		    }

			//Actualizamos la tabla con la informaci\u00f3n pasada por par\u00e1metro
			n = pstmt.executeUpdate();

			// The statement is closed here and again by cerrarRecursos in finally, so the finally
			// call also covers the paths where an exception skips this line.
			pstmt.close();
			// executeUpdate returns the number of rows inserted, so any positive count is treated
			// as success.
			if (n > 0){
				if (log.isDebugEnabled())
					log.debug("return " + idAcc , METHOD_NAME);
				accion.setREFACCION(idAcc);
				return idAcc;
			}else{
				// Resets the key value to 0 after a zero-row insert, and the value read from the
				// sequence is discarded.
				idAcc.setPkVal(BigDecimal.valueOf(0));
			}

		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error(e);
			}
			throw new TrException(e.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

		if (log.isDebugEnabled())
			log.debug("return " + idAcc , METHOD_NAME);

		return idAcc;
	}


	/**
	 * M\u00e9todo para modificar las acciones
	 * @param accion
	 * @return
	 * @throws TrException
	 */
	public int  modificarAccion(TrAccion accion) throws TrException{

		if (conexion == null)
			throw new TrException("Se ha perdido la conexi\u00f3n");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		StringBuffer query = null;
		int n;

 		final String METHOD_NAME = "modificarAccion(TrAccion)";

 		if (log.isInfoEnabled()){
 			log.info("Dentro del m\u00e9todo " + METHOD_NAME , METHOD_NAME);
 			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
 			sb.append("accion : ").append(accion);
 			log.info(sb.toString(), METHOD_NAME);
		}


		try{

			query = new StringBuffer("UPDATE TR_CONDICIONES_ACCIONES ");
			query.append("SET C_NOMBRE = ?, ");
			query.append("D_DESCRIPCION = ?, ");
			query.append("V_TIPO = ?, ");
			query.append("L_PARAM_REF_EXP = ?, ");
			query.append("L_PARAM_REF_TRAN = ?, ");
			query.append("L_PARAM_REF_DOCPER = ?, ");
			query.append("L_PARAM_REF_EXPXFAS = ?, ");
			query.append("L_PARAM_REF_TIPEVO = ?, ");
			query.append("L_PARAM_FECHA = ? ,");
			query.append("STMA_X_STMA = ?, ");
			query.append("L_PARAM_USUARIO = ?, ");
			query.append("L_PARAM_REF_FASE = ?, ");
			query.append("L_PARAM_REF_TIPDOC = ?, ");
			query.append("V_IMPLEMENTACION = ?, ");
			query.append("T_PAQUETE = ?, ");
			query.append("T_NOMB_FUNCION = ? ");
			// The type test in the WHERE clause keeps the update from touching a non-action row
			// that shares the same X_COAC.
			query.append("WHERE X_COAC = ? AND V_TIPO = ?");

			// The placeholders follow the SQL text: 16 SET values first, then the key at 17 and
			// the type "A" at 18.
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

		    pstmt.setString(1,accion.getNOMBRE());
		    pstmt.setString(2,accion.getDESCRIPCION());
		    pstmt.setString(3,"A");  		    
		    pstmt.setString(4,TrUtil.comprobarNulo(accion.getPARAMREFEXP(),"N"));//L_PARAM_REF_EXP
		    pstmt.setString(5,TrUtil.comprobarNulo(accion.getPARAMREFTRAN(),"N"));//L_PARAM_REF_TRAN
		    pstmt.setString(6,TrUtil.comprobarNulo(accion.getPARAMREFDOCPER(),"N"));//L_PARAM_REF_DOCPER
		    pstmt.setString(7,TrUtil.comprobarNulo(accion.getPARAMREFEXPXFAS(),"N"));//L_PARAM_REF_EXPXFAS
		    pstmt.setString(8,TrUtil.comprobarNulo(accion.getPARAMREFDEFPROC(),"N"));//L_PARAM_REF_TIPEVO
		    pstmt.setString(9,TrUtil.comprobarNulo(accion.getPARAMFECHA(),"N"));//L_PARAM_FECHA
		    // A null system or system key makes this line throw inside the try, and the failure
		    // surfaces as a TrException.
		    pstmt.setBigDecimal(10,( accion.getSTMA().getREFSTMA()).getPkVal());//STMA_X_STMA
		    pstmt.setString(11,TrUtil.comprobarNulo(accion.getPARAMUSUARIO(),"N"));//L_PARAM_USUARIO
		    pstmt.setString(12,TrUtil.comprobarNulo(accion.getPARAMREFFASE(),"N"));//L_PARAM_REF_FASE
		    pstmt.setString(13,TrUtil.comprobarNulo(accion.getPARAMREFTIPODOC(),"N"));//L_PARAM_REF_TIPDOC
		    pstmt.setString(14,TrUtil.comprobarNulo(accion.getIMPLEMENTACION(),"F")); //V_IMPLEMENTACION
		    pstmt.setString(15,accion.getPAQUETE());//T_PAQUETE
		    pstmt.setString(16,accion.getNOMBFUNCION());//T_NOMB_FUNCION
		    pstmt.setBigDecimal(17,accion.getREFACCION().getPkVal() );//X_COAC
		    pstmt.setString(18,"A");

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
		    }

			//Actualizamos la tabla con la informaci\u00f3n pasada por par\u00e1metro
			n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error(e);
			}
			throw new TrException(e.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}

	/**
	 * M\u00e9todo para eliminar las acciones
	 * @param idAccion
	 * @throws TrException
	 */
	public int eliminarAccion(TpoPK idAccion) throws TrException{

		if (conexion == null)
			throw new TrException("Se ha perdido la conexi\u00f3n");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		StringBuffer query = null;
		int n;		

 		final String METHOD_NAME = "eliminarAccion(TpoPK)";

 		if (log.isInfoEnabled()){
 			log.info("Dentro del m\u00e9todo " + METHOD_NAME , METHOD_NAME);
 			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
 			sb.append("idAccion : ").append(idAccion);
 			log.info(sb.toString(), METHOD_NAME);
		}


		try{
			query = new StringBuffer("DELETE FROM TR_CONDICIONES_ACCIONES ");
			// The fixed type test limits the delete to action rows even if the key belongs to
			// another kind of row.
			query.append("WHERE X_COAC = ? AND V_TIPO = 'A'");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

		    pstmt.setBigDecimal(1,idAccion.getPkVal());

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
		    }

			//Eliminamos la acci\u00f3n indicada por par\u00e1metro
			n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error(e);
			}
			throw new TrException(e.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

	}

	/**
	 * M\u00e9todo para obtener una condici\u00f3n/acci\u00f3n.
	 * @param idAccion
	 * @param where
	 * @return
	 * @throws TrException
	 */
	public TrAccion[] obtenerAccion(TpoPK idAccion, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException{

		if (conexion == null)
			throw new TrException("Se ha perdido la conexi\u00f3n");

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer query = null;
		ArrayList lst = new ArrayList();
		String strWhere = "";
		String strOrderBy = "";
		TrAccion[] arrayAcc = null;

		// Replaces a null key with an empty TpoPK so the two binds below can call getPkVal without
		// a null check.
		if (idAccion == null) 
			idAccion = new TpoPK();

 		final String METHOD_NAME = "obtenerAccion(TpoPK, ClausulaWhere, ClausulaOrderBy)";

 		if (log.isInfoEnabled()){
 			log.info("Dentro del m\u00e9todo " + METHOD_NAME , METHOD_NAME);
 			StringBuffer sb = new StringBuffer("Par\u00e1metros :: ");
 			sb.append("idAccion : ").append(idAccion);
 			log.info(sb.toString(), METHOD_NAME);
		}

		try{
			//Generando la claúsula WHERE.
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) {
				log.debug("Despu\u00e9s de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
			}
			
			//Generando la cláusula ORDERBY
			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) {
				log.debug("Despu\u00e9s de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
			}
			
			query = new StringBuffer("SELECT X_COAC, ");
			query.append("C_NOMBRE, ");
			query.append("D_DESCRIPCION, ");
			query.append("V_TIPO, ");
			query.append("STMA_X_STMA, ");
			query.append("L_PARAM_REF_EXP, ");
			query.append("L_PARAM_REF_TRAN, ");
			query.append("L_PARAM_REF_DOCPER, ");
			query.append("L_PARAM_REF_EXPXFAS, ");
			query.append("L_PARAM_REF_TIPEVO, ");
			query.append("L_PARAM_FECHA, ");
			query.append("L_PARAM_USUARIO, ");
			query.append("L_PARAM_REF_FASE, ");
			query.append("L_PARAM_REF_TIPDOC, ");
			query.append("V_IMPLEMENTACION, ");
			query.append("T_PAQUETE, ");
			query.append("T_NOMB_FUNCION, ");
			query.append("X_STMA, ");
			query.append("C_SISTEMA, ");
			query.append("D_SISTEMA ");
			query.append("FROM TR_CONDICIONES_ACCIONES, ");
			query.append("GN_SISTEMAS ");
			query.append(strWhere);
			// For an empty strWhere the fixed conditions open the WHERE clause; otherwise they
			// extend the caller's conditions, so the action type and the join always apply.
			query.append(strWhere.equals("") ? " WHERE ":" AND ");
			// The same key value is bound to both markers. When it is null, "? IS NULL" is true
			// for every row and all actions pass; when it is, say, 42, only the row with X_COAC 42
			// passes.
			query.append("(X_COAC = ? OR ? IS NULL) ");		
			query.append("AND V_TIPO = 'A' AND ");		
			// This equality is the join condition between the two tables in the FROM list;
			// removing it would pair every action with every system.
			query.append("STMA_X_STMA = X_STMA ");
			// Appended last so that ORDER BY follows all WHERE conditions.
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

		    pstmt.setBigDecimal(1,idAccion.getPkVal());
			pstmt.setBigDecimal(2,idAccion.getPkVal());			

			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
		    }

			//Obtenemos todos los registros recuperados o s\u00f3lo el filtrado por par\u00e1metro
			rs = pstmt.executeQuery();

			while(rs.next()){
				TrAccion acc = new TrAccion();
				// Each row becomes a new TrAccion with a nested TrSistema whose key comes from
				// STMA_X_STMA. V_TIPO is selected but not copied into the object.
				acc.setREFACCION(new TpoPK(rs.getBigDecimal("X_COAC")));
				acc.setNOMBRE(rs.getString("C_NOMBRE"));
				acc.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				acc.setPARAMREFEXP(rs.getString("L_PARAM_REF_EXP"));
				acc.setPARAMREFTRAN(rs.getString("L_PARAM_REF_TRAN"));
				acc.setPARAMREFDOCPER(rs.getString("L_PARAM_REF_DOCPER"));
				acc.setPARAMREFEXPXFAS(rs.getString("L_PARAM_REF_EXPXFAS"));
				acc.setPARAMREFDEFPROC(rs.getString("L_PARAM_REF_TIPEVO"));
				acc.setPARAMFECHA(rs.getString("L_PARAM_FECHA"));
				acc.setPARAMUSUARIO(rs.getString("L_PARAM_USUARIO"));
				acc.setPARAMREFFASE(rs.getString("L_PARAM_REF_FASE"));
				acc.setPARAMREFTIPODOC(rs.getString("L_PARAM_REF_TIPDOC"));
				acc.setIMPLEMENTACION(rs.getString("V_IMPLEMENTACION"));
				acc.setPAQUETE(rs.getString("T_PAQUETE"));
				acc.setNOMBFUNCION(rs.getString("T_NOMB_FUNCION"));
				TrSistema stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
				acc.setSTMA(stma);
				lst.add(acc);
			}

			rs.close();
			pstmt.close();
			// The sized array passed to toArray fixes the element type as TrAccion, so the cast to
			// TrAccion[] holds.
			arrayAcc = new TrAccion[lst.size()];
			arrayAcc = (TrAccion[]) lst.toArray(arrayAcc);
			return arrayAcc;
		}catch(Exception e){
			if (log.isErrorEnabled()){
				log.error(e);
			}
			throw new TrException(e.getMessage());
		}finally{
			// Closes both the result set and the statement, including when reading a row throws
			// partway through the loop.
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}



}
