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
import ralreria.bd.trapi.tpo.TrVariable;
import ralreria.bd.trapi.tpo.TrVariableTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for TR_VARIABLES_TIPDOC, the link between a document type and a variable. Every
 * method needs a non-null Conexion; any failure inside the try is rethrown as TrException carrying
 * only the original message.
 */
public final class TrVariableTipoDocumentoDAO implements Serializable
{
	// La conexión con la base de datos
	private Conexion conexion = null;

	// El objeto para sacar trazas
	private Log log = new Log(this.getClass().getName());

	public TrVariableTipoDocumentoDAO(Conexion _conexion)
	{
		conexion = _conexion;
	}
	
	/*
	 * Inserta una nueva variableTipoDocumento. Devuelve en los argumentos los valores de PK insertados
	*/
	public void insertarVariableTipoDocumento(TrVariableTipoDocumento variable, TpoPK idTipoDoc, TpoPK idVar) throws TrException
	{
		// La conexión con la base de datos
		Connection conn = null;

		// La sentencia que realiza la operación
		PreparedStatement pstmt = null;

		int n;
		if( conexion == null )
			throw new TrException ("Se ha perdido la conexión");
		else
			conn = conexion.getConexion();

		// Both output keys are reset to 0 first, so they stay 0 when no row is inserted. They must
		// not be null: this call sits outside the try, so a null raises a plain
		// NullPointerException instead of TrException.
		idTipoDoc.setPkVal(BigDecimal.valueOf(0));
		idVar.setPkVal(BigDecimal.valueOf(0));

		// Cargo el nombre del método para sacar trazas
		String METHOD_NAME = "insertarVariableTipoDocumento(TrVariableTipoDocumento, TpoPK, TpoPK)";

		// Saco las trazas de entrada si está habilitado
		if (log.isInfoEnabled()) {
			StringBuffer sb = new StringBuffer("Dentro del método ").append(METHOD_NAME);
			log.info(sb.toString(), METHOD_NAME);
			sb = new StringBuffer ("Parámetros :: ");
			sb.append("variable : ").append(variable);
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{
			StringBuffer query = new StringBuffer("INSERT INTO TR_VARIABLES_TIPDOC ");
			query.append("(TIDO_X_TIDO,VARI_X_VARI) ");
			query.append("VALUES (?,?)");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			// The key values are read from the linked document type and variable references, not
			// from the output arguments.
			pstmt.setBigDecimal(1, (variable.getREFTIPODOC()).getPkVal());
			pstmt.setBigDecimal(2, (((variable.getVARIABLE()).getREFVARIABLE())).getPkVal());

			// Saco la sentencia SQL completa por las trazas si está activado el nivel DEBUG
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			n = pstmt.executeUpdate();
			pstmt.close();

			// The output keys get the inserted values only when the insert reports at least one
			// row.
			if (n>0) {
				idTipoDoc.setPkVal((variable.getREFTIPODOC()).getPkVal());
				idVar.setPkVal(((variable.getVARIABLE()).getREFVARIABLE()).getPkVal());
			}
		}
		catch( Exception ex )
		{
			// Saco por el log de errores la excepción si está habilitado
			if (log.isErrorEnabled()) log.error(ex);
			// Any SQLException or null-reference failure from the nested getters ends up here as a
			// TrException.
			throw new TrException (ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}

		// Saco las trazas de salida si el nivel DEBUG está habilitado
		if (log.isDebugEnabled()) {
			StringBuffer strOut = new StringBuffer("return ");
			strOut.append("idTipoDoc : ").append(idTipoDoc);
			strOut.append(" idVar : ").append(idVar);
			log.debug(strOut.toString());
		}
	}
	
	/*
	 * Elimina de la base de datos la variableTipoDocumento cuya clave primaria se proporciona como argumento
	*/
	public int eliminarVariableTipoDocumento(TpoPK idTipoDoc, TpoPK idVar) throws TrException
	{
		// La conexión con la base de datos
		Connection conn = null;

		// La sentencia que realiza la operación
		PreparedStatement pstmt = null;

		if( conexion == null )
			throw new TrException ("Se ha perdido la conexión");
		else
			conn = conexion.getConexion();

		// Cargo el nombre del método para sacar trazas
		String METHOD_NAME = "eliminarVariableTipoDocumento(TpoPK, TpoPK)";

		// Saco las trazas de entrada si está habilitado
		if (log.isInfoEnabled()) {
			StringBuffer sb = new StringBuffer("Dentro del método ").append(METHOD_NAME);
			log.info(sb.toString(), METHOD_NAME);
			sb = new StringBuffer ("Parámetros :: ");
			sb.append("idTipoDoc : ").append(idTipoDoc);
			sb.append("idVar : ").append(idVar);
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{
			StringBuffer query = new StringBuffer("DELETE FROM TR_VARIABLES_TIPDOC ");
			// Both keys are required, so this removes at most the single link for that pair. It
			// returns 0 when no such link exists.
			query.append("WHERE TIDO_X_TIDO = ? AND VARI_X_VARI = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setBigDecimal(1, idTipoDoc.getPkVal());
			pstmt.setBigDecimal(2, idVar.getPkVal());

			// Saco la sentencia SQL completa por las trazas si está activado el nivel DEBUG
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			int n = pstmt.executeUpdate();
			pstmt.close();

			return n;
		}
		catch( Exception ex )
		{
			// Saco por el log de errores la excepción si está habilitado
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException (ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}

	/*
	 * Elimina de la base de datos la variable de tipo de documento cuya clave primaria de tipo de documento
	 * se proporciona como argumento
	*/
	public int eliminarVariableTipoDocumento(TpoPK idTipoDoc) throws TrException
	{
		// La conexión con la base de datos
		Connection conn = null;

		// La sentencia que realiza la operación
		PreparedStatement pstmt = null;

		if( conexion == null )
			throw new TrException ("Se ha perdido la conexión");
		else
			conn = conexion.getConexion();

		// Cargo el nombre del método para sacar trazas
		String METHOD_NAME = "eliminarVariablesTipoDocumento(TpoPK)";

		// Saco las trazas de entrada si está habilitado
		if (log.isInfoEnabled()) {
			StringBuffer sb = new StringBuffer("Dentro del método ").append(METHOD_NAME);
			log.info(sb.toString(), METHOD_NAME);
			sb = new StringBuffer ("Parámetros :: ");
			sb.append("idTipoDoc : ").append(idTipoDoc);
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{
			StringBuffer query = new StringBuffer("DELETE FROM TR_VARIABLES_TIPDOC ");
			// Removes every variable linked to the document type and returns how many were
			// removed, which may be 0.
			query.append("WHERE TIDO_X_TIDO = ?");

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setBigDecimal(1, idTipoDoc.getPkVal());

			// Saco la sentencia SQL completa por las trazas si está activado el nivel DEBUG
			if (log.isDebugEnabled())
				log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			int n = pstmt.executeUpdate();
			pstmt.close();

			return n;
		}
		catch( Exception ex )
		{
			// Saco por el log de errores la excepción si está habilitado
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException (ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}
	
	/*       
	 *  Obtiene un array de  variablesTipoDocumento
	*/
	public TrVariableTipoDocumento[] obtenerVariableTipoDocumento(TpoPK idTipoDoc, TpoPK idVar, ClausulaWhere where,
			ClausulaOrderBy orderBy) throws TrException
	{
		// La conexión con la base de datos
		Connection conn = null;

		// La sentencia que realiza la operación
		PreparedStatement pstmt = null;

		// El cursor que devuelve los resultados
		ResultSet rs = null;

		// La lista que contiene el resultado de la consulta
		ArrayList lst = new ArrayList();

		// Las cláusulas where y order by generadas
		String strWhere = "", strOrderBy = "";

		// El array a devolver
		TrVariableTipoDocumento arrayVar[] = null;

		if( conexion == null )
			throw new TrException ("Se ha perdido la conexión");
		else
			conn = conexion.getConexion();

		// A null key is replaced by a fresh TpoPK so getPkVal can be called below. Whether that
		// drops the filter depends on the value it holds.
		if (idTipoDoc == null) idTipoDoc = new TpoPK();
		if (idVar == null) idVar = new TpoPK();

		// Cargo el nombre del método para sacar trazas
		String METHOD_NAME = "obtenerVariableTipoDocumento(TpoPK, TpoPK, ClausulaWhere, ClausulaOrderBy)";

		// Saco las trazas de entrada si está habilitado
		if (log.isInfoEnabled()) {
			StringBuffer sb = new StringBuffer("Dentro del método ").append(METHOD_NAME);
			log.info(sb.toString(), METHOD_NAME);
			sb = new StringBuffer ("Parámetros :: ");
			sb.append("idTipoDoc : ").append(idTipoDoc);
			sb.append("idVar : ").append(idVar);
			log.info(sb.toString(), METHOD_NAME);
		}

		try
		{
			strWhere = GeneradorWhere.generarWhere(where);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
			if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			StringBuffer query = new StringBuffer("SELECT DISTINCT TIDO_X_TIDO, ");
			query.append("VARI_X_VARI, ");
			query.append("C_NOMBRE, D_DESCRIPCION,T_NOMB_FUNCION, ");
			query.append("V_IMPLEMENTACION, T_PAQUETE, STMA_X_STMA, TIAC_X_TIAC ");
			query.append("FROM TR_VARIABLES_TIPDOC, ");
			query.append("TR_VARIABLES ");

			query.append(strWhere);
			// A non-empty generated clause must already begin with WHERE. The fixed conditions are
			// then joined with AND; otherwise this adds the WHERE itself.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			// Join between the link table and TR_VARIABLES. The caller's clause and order columns
			// must be unambiguous across both tables.
			query.append("X_VARI = VARI_X_VARI ");
			// Each key is bound twice, as the value and as the null test, so a null key value
			// turns that condition off. Parameters 1-2 belong to the document type and 3-4 to the
			// variable, matching the binds below.
			query.append("AND (TIDO_X_TIDO = ? OR ? IS NULL)");
			query.append("AND (VARI_X_VARI = ? OR ? IS NULL)");
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

			pstmt.setBigDecimal(1, idTipoDoc.getPkVal());
			pstmt.setBigDecimal(2, idTipoDoc.getPkVal());
			pstmt.setBigDecimal(3, idVar.getPkVal());
			pstmt.setBigDecimal(4, idVar.getPkVal());

			// Saco la sentencia SQL completa por las trazas si está activado el nivel DEBUG
			if (log.isDebugEnabled())
			{
				log.debug( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			}

			rs = pstmt.executeQuery();

			// Each row builds a link plus a full TrVariable from the joined columns. DISTINCT
			// drops repeated rows from the join.
			while (rs.next()) {
				TrVariableTipoDocumento var = new TrVariableTipoDocumento();
				var.setREFTIPODOC(new TpoPK(rs.getBigDecimal("TIDO_X_TIDO")));
				TrVariable v = new TrVariable();
				v.setREFVARIABLE(new TpoPK(rs.getBigDecimal("VARI_X_VARI")));
				v.setNOMBRE(rs.getString("C_NOMBRE"));
				v.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				v.setFUNCION(rs.getString("T_NOMB_FUNCION"));
				v.setIMPLEMENTACION(rs.getString("V_IMPLEMENTACION"));
				v.setPAQUETE(rs.getString("T_PAQUETE"));
				v.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				v.setREFTIPOACTO(new TpoPK(rs.getBigDecimal("TIAC_X_TIAC")));
				var.setVARIABLE(v);
				lst.add(var);
			}
			rs.close();
			pstmt.close();

			// The result is a typed array and is empty, never null, when no row matches.
			arrayVar = new TrVariableTipoDocumento[lst.size()];
			arrayVar = (TrVariableTipoDocumento[])lst.toArray(arrayVar);

			return arrayVar;
		}
		catch( Exception ex )
		{
			if (log.isErrorEnabled()) log.error(ex);
			throw new TrException (ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
	}

}

// EOF TrVariableTipoDocumentoDAO
