package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaExclusion;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoDate;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrExpedienteSimple;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for expedientes over TR_EXPEDIENTES and its related tables. Every method needs a
 * non-null conexion and throws TrException otherwise. Failures inside the queries are rethrown as
 * TrException carrying only the original message.
 */
public class TrExpedienteDAO implements Serializable
{
	/**
   	 * Conexi&oacute;n activa a la base de datos.
     */
	protected Conexion conexion = null;
	
	/**
	 * Logger para esta clase.
	 */
	private Log log = new Log(this.getClass().getName());
	
    
	/**
     * Constructor que recibe una conexion a la base de datos.
     * @param _conexion Conexi&oacute;n activa a la base de datos.
     */
    public TrExpedienteDAO (Conexion _conexion)
    {
    	// The connection may be null here; each method checks it before touching the database.
    	this.conexion = _conexion;
    }


    /**
	 * Indica si un expediente tiene fecha de archivo.
	 * @param idExp Referencia al expediente
	 * @return booleano indicando si el expediente est&aacute; archivado
	 */
	public boolean estaArchivado(TpoPK idExp) throws TrException
	{	
		//Comprobar la conexión
        if (conexion == null)
        {
            //No tenemos conexión, no se puede hacer nada ...
            throw new TrException("Se ha perdido la conexión");                                
        }        
        Connection conn= conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean archivado = false;
    	Timestamp fecha = null;
        String METHOD_NAME="estaArchivado(TpoPK)";

        if (this.log.isDebugEnabled())
        {
          this.log.debug("Dentro del método "+METHOD_NAME, METHOD_NAME);
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idExp : ").append(idExp);

          this.log.debug(sb.toString(), METHOD_NAME);
        }

        try
	    {	
				StringBuffer query = new StringBuffer("SELECT F_ARCHIVO ");
				query.append(" FROM TR_EXPEDIENTES ");
				query.append(" WHERE X_EXPE = ? ");
				// The cast to LoggableStatement below relies on createPreparedStatement returning
				// one when its last argument is true. Both are guarded by the same isDebugEnabled
				// check.
				pstmt=TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
				// A null id is bound as SQL NULL, and X_EXPE = NULL matches no row, so the method
				// then returns false.
				pstmt.setBigDecimal(1, (idExp!=null)?idExp.getPkVal():null);
				if (this.log.isDebugEnabled())
                    this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
				rs = pstmt.executeQuery();
				// Returns false both when the expediente does not exist and when F_ARCHIVO is
				// null.
				if (rs.next()) {
					fecha = rs.getTimestamp(1);
					if(fecha!=null){
						archivado=true;
					}					
				}
				rs.close();
				pstmt.close();
				return archivado;
        }
        catch (Exception ex)
        {
            if (this.log.isErrorEnabled())
                this.log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

	/**
	 * Actualizar la fecha de archivo de un expediente determinado.
	 * @param idExp Referencia al expediente a actualizar
	 * @param fecha Fecha de archivo del expediente
	 * @return número de filas actualizadas
	 */
	public int actualizarFechaArchivoExpediente(TpoPK idExp, Timestamp fecha) throws TrException
	{
		//Comprobar la conexión
        if (conexion == null)
        {
            //No tenemos conexión, no se puede hacer nada ...
            throw new TrException("Se ha perdido la conexión");                                
        }	
		
		Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        String METHOD_NAME="actualizarFechaArchivoExpediente(TpoPK, Timestamp)";

        if (this.log.isDebugEnabled())
        {
          this.log.debug("Dentro del método "+METHOD_NAME, METHOD_NAME);
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idExp : ").append(idExp);
          sb.append("fecha : ").append(fecha);          

          this.log.debug(sb.toString(), METHOD_NAME);
        }
		try
		{
			StringBuffer query = new StringBuffer("UPDATE TR_EXPEDIENTES ");
			query.append(" SET F_ARCHIVO = ? ");
			query.append(" WHERE X_EXPE = ? ");
			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
			// A null fecha clears the archive date.
			pstmt.setTimestamp(1, fecha);
			pstmt.setBigDecimal(2, (idExp!=null)?idExp.getPkVal():null);
			if (this.log.isDebugEnabled())
                this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            // Returns 0 when no expediente has that id, including a null id.
            int n = pstmt.executeUpdate();
            pstmt.close();
            return n;
		}
		catch (Exception ex)
        {
            if (this.log.isErrorEnabled())
                this.log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }		
	}

    /**
     * Obtener la informaci&oacute;n de un expediente dado.
     * @param idExpediente Referencia al expediente del que se desea obtener informaci&oacute;n.
     * @return La informaci&oacute;n del expediente recibido como par&aacute;metro. 
     */
    public final TrExpediente obtenerDatosExpediente(TpoPK idExpediente) throws TrException
    {
    	TrExpediente exp=null;

    	// With a null id, or a TpoPK whose value is null, no id filter is added. The first row of
    	// all expedientes is then returned, in no fixed order.
    	TrExpediente[] exps=obtenerExpedientes(idExpediente,null,null);

    	// Returns null when no expediente matches.
    	if((exps!=null) && (exps.length>0))
    	{
    		exp=exps[0];
    	}
    	return exp;
    }

    /**
     * Obtener la informaci&oacute;n de todos los expedientes dados.
     * @param idExpediente Referencia al expediente de los que se desea obtener el expediente.
     * @param where Cl&aacute;usula where con las condiciones a aplicar con anterioridad a la petici&oacute;n en bbdd.
     * @param orderBy Orden a aplicar al recuperar la informaci&oacute;n.
     * @return La informaci&oacute;n de los expedientes recibidos como par&aacute;metro. 
     */
    public final TrExpediente[] obtenerExpedientes(TpoPK idExpediente, ClausulaWhere where,ClausulaOrderBy orderBy) throws TrException
    {
    	// A null exclusion clause means every related table is joined.
    	return obtenerExpedientes(idExpediente, where,orderBy, null);
    }

    /**
     * Obtener la informaci&oacute;n de todos los expedientes dados.
     * @param idExpediente Referencia al expediente de los que se desea obtener el expediente.
     * @param where Cl&aacute;usula where con las condiciones a aplicar con anterioridad a la petici&oacute;n en bbdd.
     * @param orderBy Orden a aplicar al recuperar la informaci&oacute;n.
     * @param exclusiones Elementos que se exluyen de la consulta
     * @return La informaci&oacute;n de los expedientes recibidos como par&aacute;metro. 
     */
    public final TrExpediente[] obtenerExpedientes(TpoPK idExpediente, ClausulaWhere where,ClausulaOrderBy orderBy, ClausulaExclusion exclusiones) throws TrException
    {
    	if (conexion == null)
    	{
    		//No tenemos conexión, no se puede hacer nada ...
    		throw new TrException("Se ha perdido la conexión");
    	}
		Connection conn = conexion.getConexion();
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
		TrExpediente[] expedientes = (TrExpediente[]) null;
		ArrayList lst = new ArrayList();
		String strWhere="";
		String strOrderBy="";
		String METHOD_NAME="obtenerDatosExpediente(TpoPK)";

		if (this.log.isDebugEnabled())
		{
			this.log.debug("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idExpediente : ").append(idExpediente);

			this.log.debug(sb.toString(), METHOD_NAME);	
		}

    	try
    	{
    		//Establecer los criterios de filtrado y ordenación
    		ArrayList listaParametros = new ArrayList();
    		strWhere=GeneradorWhere.generarWhere(where, listaParametros);
    		if (this.log.isDebugEnabled())
				this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
			if (this.log.isDebugEnabled())
				this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			//Si no nos especifican campos a excluir se supone que se quieren todos
			//En caso contrario...Ojo que el default es inclusion
			boolean exclSistema = false;
			boolean exclOrganismo = false;
			boolean exclOrgEnvia = false;
			// A null ClausulaExclusion, or one with a null list, means nothing is excluded and
			// every join is made.
			if(exclusiones!=null && exclusiones.getExclusiones()!=null){
				List lstExcl = exclusiones.getExclusiones();
				exclSistema = lstExcl.contains(TrExpediente.EXCL_SISTEMA);
				exclOrganismo = lstExcl.contains(TrExpediente.EXCL_ORGANISMO);
				exclOrgEnvia = lstExcl.contains(TrExpediente.EXCL_ORGENVIA);
			}

			//Realizar la consulta
			StringBuffer query = new StringBuffer("");
			query.append(" SELECT E.X_EXPE,");
			query.append(" E.T_NUM_EXP,");
			query.append(" E.T_TITULO_EXP,");
			query.append(" ALTA.F_ALTA as FECHA_ALTA,");
			query.append(" E.T_OBSERVACIONES,");
			query.append(" E.T_URL_WANDA,");
			query.append(" E.UORG_X_UORG,");
			// An excluded section still yields the same column aliases as NULL. The mapping loop
			// below can then read the same names whatever the exclusions are.
			if(!exclOrganismo){
				query.append(" UO.C_UNI_ORG as CODORG,");
				query.append(" UO.S_UNI_ORG as NOMBORG,");
				query.append(" UO.D_UNI_ORG as DESCORG,");
				query.append(" UO.C_CIWA as CIWAORG, ");
			}else{
				query.append(" NULL as CODORG,");
				query.append(" NULL as NOMBORG,");
				query.append(" NULL as DESCORG,");
				query.append(" NULL as CIWAORG, ");
			}
			query.append(" E.UORG_X_UORG_ENVIA,");
			if(!exclOrgEnvia){
				query.append(" UOE.C_UNI_ORG as CODORGENVIA,");
				query.append(" UOE.S_UNI_ORG as NOMBORGENVIA,");
				query.append(" UOE.D_UNI_ORG as DESCORGENVIA,");
				query.append(" UOE.C_CIWA as CIWAORGENVIA, ");
			}else{
				query.append(" NULL as CODORGENVIA,");
				query.append(" NULL as NOMBORGENVIA,");
				query.append(" NULL as DESCORGENVIA,");
				query.append(" NULL as CIWAORGENVIA, ");
			}
			query.append(" CE.VEFL_X_TIEV as VEFL_X_TIEV,");
			query.append(" TV.C_ABREVIATURA,");
			query.append(" TV.D_DESCRIPCION,");
			query.append(" CE.VEFL_X_TIEX,");
			query.append(" TE.C_ABREVIATURA as ABREVTIPOEXP,");
			query.append(" TE.D_DESCRIPCION as DESCTIPOEXP,");
			query.append(" TV.STMA_X_STMA,");
			if(!exclSistema){
				query.append(" S.C_SISTEMA,");
			}else{
				query.append(" NULL as C_SISTEMA,");
			}
			// Only whether B_OTROS_DATOS is set is reported, as 'S' or 'N'. Its content is not
			// fetched.
			query.append(" CASE WHEN E.B_OTROS_DATOS IS NULL THEN 'N' ELSE 'S' END as OTROS_DATOS,");
			query.append(" E.F_ARCHIVO,");
			query.append(" E.COMP_X_COMP,");
			query.append(" E.L_INFORMADO");
			query.append(" FROM TR_EXPEDIENTES E");
			if(!exclOrganismo){
				// The join is LEFT OUTER so an expediente with no unit, or an unmatched one, is
				// still returned with NULL unit columns. It is left out entirely when the unit is
				// excluded.
				query.append(" LEFT OUTER JOIN GN_UNI_ORG UO ON E.UORG_X_UORG = UO.X_UORG");
			}
			if(!exclOrgEnvia){
				query.append(" LEFT OUTER JOIN GN_UNI_ORG UOE ON E.UORG_X_UORG_ENVIA = UOE.X_UORG");
			}
			query.append(" ,TR_CAMBIOS_EVOLEXPS CE,");
			// La fecha de alta de cada expediente es la de su primera asociacion
			// a una evolucion.
			query.append(" (SELECT CEXP2.EXPE_X_EXPE, MIN(CEXP2.F_ASOCIACION) as F_ALTA ");
			query.append(" FROM TR_CAMBIOS_EVOLEXPS CEXP2");
			if(idExpediente != null && idExpediente.getPkVal() != null){
				query.append(" WHERE CEXP2.EXPE_X_EXPE = ?");
			}
			query.append(" GROUP BY CEXP2.EXPE_X_EXPE) ALTA,");
			query.append(" TR_TIPOS_EVOLUCIONES TV,");
			query.append(" TR_TIPOS_EXPEDIENTES TE");
			// When the system is excluded, GN_SISTEMAS and its join condition are both dropped,
			// and C_SISTEMA comes back NULL.
			if(!exclSistema){
				query.append(" ,GN_SISTEMAS S ");
			}
			query.append(strWhere);
			// Join conditions extend the generated clause with AND, or open the clause with WHERE
			// when generarWhere returned an empty string.
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			query.append(" E.X_EXPE = CE.EXPE_X_EXPE");
			// These are inner joins, so an expediente without an active row in TR_CAMBIOS_EVOLEXPS
			// is not returned at all.
			query.append(" AND CE.EXPE_X_EXPE = ALTA.EXPE_X_EXPE");
			query.append(" AND CE.L_ACTIVO = 'S'");
			query.append(" AND CE.VEFL_X_TIEV = TV.X_TIEV");
			query.append(" AND CE.VEFL_X_TIEX = TE.X_TIEX");
			if(!exclSistema){
				query.append(" AND TV.STMA_X_STMA = S.X_STMA");
			}
			if(idExpediente != null && idExpediente.getPkVal() != null){
				query.append(" AND E.X_EXPE = ? ");
			}
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
			int indice=1;
			// The same id is bound twice because it fills two placeholders, one in the ALTA
			// subquery, before the where values, and one in the final filter, after them. Both
			// are added only under the same condition, so they stay in step with the SQL text.
			if(idExpediente != null && idExpediente.getPkVal() != null)
				pstmt.setBigDecimal(indice++, idExpediente.getPkVal());
			indice=GeneradorWhere.establecerParametrosWhere(pstmt,indice,listaParametros);
			
			if(idExpediente != null && idExpediente.getPkVal() != null){
				pstmt.setBigDecimal(indice++,(idExpediente != null) ? idExpediente.getPkVal():null);
			}
			if (this.log.isDebugEnabled())
                this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
			
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				TrExpediente exp = new TrExpediente();

				exp.setREFEXP (new TpoPK(rs.getBigDecimal("X_EXPE")));
				exp.setNUMEXP(rs.getString("T_NUM_EXP"));
				exp.setTITULOEXP(rs.getString("T_TITULO_EXP"));
				exp.setFECHAALTA(rs.getTimestamp("FECHA_ALTA"));
				exp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
				exp.setURLWANDA(rs.getString("T_URL_WANDA"));
				BigDecimal idOrg = rs.getBigDecimal("UORG_X_UORG");
			    // The reference comes from E.UORG_X_UORG, which is selected even when the unit is
			    // excluded. In that case a TrOrganismo is still built with its reference, but its
			    // code, name, description and CIWA are null.
			    if (idOrg != null)
			    {
			        TrOrganismo org = new TrOrganismo();
			        org.setREFORGANISMO (new TpoPK(idOrg));
					org.setCODORG(rs.getString("CODORG"));
					org.setNOMBRE(rs.getString("NOMBORG"));
					org.setDESCRIPCION(rs.getString("DESCORG"));
					org.setCIWA(rs.getString("CIWAORG"));
			        exp.setORGANISMO(org);
			    }
			    BigDecimal idOrgEnv = rs.getBigDecimal("UORG_X_UORG_ENVIA");
			    if (idOrgEnv != null)
			    {
			        TrOrganismo orgEnvia = new TrOrganismo();
			        orgEnvia.setREFORGANISMO (new TpoPK(idOrgEnv));
					orgEnvia.setCODORG(rs.getString("CODORGENVIA"));
					orgEnvia.setNOMBRE(rs.getString("NOMBORGENVIA"));
					orgEnvia.setDESCRIPCION(rs.getString("DESCORGENVIA"));
					orgEnvia.setCIWA(rs.getString("CIWAORGENVIA"));
			        exp.setORGENVIA(orgEnvia);
			    }
				TrDefProcedimiento defProc = new TrDefProcedimiento();
				defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("VEFL_X_TIEV")));
				defProc.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				defProc.setABREVIATURA(rs.getString("C_ABREVIATURA"));			
				exp.setDEFPROC(defProc);
				TrTipoExpediente tipoExp = new TrTipoExpediente();
				tipoExp.setREFTIPOEXP(new TpoPK(rs.getBigDecimal("VEFL_X_TIEX")));
				tipoExp.setDESCRIPCION(rs.getString("DESCTIPOEXP"));
				tipoExp.setABREVIATURA(rs.getString("ABREVTIPOEXP"));			
				exp.setTIPOEXP(tipoExp);
				// A TrSistema is always built from STMA_X_STMA. C_SISTEMA is null when the system
				// is excluded.
				TrSistema stma = new TrSistema();
				stma.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				stma.setCODSTMA(rs.getString("C_SISTEMA"));
				exp.setSTMA(stma);
				exp.setOTROSDATOS(rs.getString("OTROS_DATOS"));
				exp.setFECHAARCHIVO(rs.getTimestamp("F_ARCHIVO"));
				exp.setINFORMADO(rs.getString("L_INFORMADO"));
				BigDecimal idComp = rs.getBigDecimal("COMP_X_COMP");
			    if (idComp != null)
				    exp.setREFCOMPONENTE(new TpoPK(idComp));
				lst.add(exp);
			}
			// With no matching rows the result is an empty array, never null.
			expedientes=new TrExpediente[lst.size()];
			expedientes=(TrExpediente[])lst.toArray(expedientes);

			return expedientes;
		}
    	catch (Exception ex)
    	{
    		if (this.log.isErrorEnabled())
    			this.log.error(ex);
    		throw new TrException(ex.getMessage());
    	}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt,rs);
		}
    }

    /**
	 * Obtiene la fecha de un acto administrativo de un expediente determinado.
	 * @param idExpediente Referencia al expediente.
	 * @param idTipoActo Referencia al tipo de acto administrativo.
	 * @return Fecha del acto administrativo. Fecha del estado en fase.
     * @throws TrException en caso de error.
	 */
	public final TpoDate obtenerFechaActoAdmExpediente (TpoPK idExpediente, TpoPK idTipoActo)
		throws TrException
	{
        //Comprobar la conexión
        if (conexion == null)
        {
            //No tenemos conexión, no se puede hacer nada ...
            throw new TrException("Se ha perdido la conexión");                                
        }        
        
		PreparedStatement	pstmt = null;
		ResultSet 			rs = null;
		
		//Preparar la conexion a la BD y un statement para la ejecucion de la sentencia
		Connection conn= conexion.getConexion();
		Timestamp fecha = null;
	   
		try
		{
			// A null act type is replaced by an empty TpoPK so getPkVal can be called on it.
			if (idTipoActo == null)
				idTipoActo = new TpoPK();
				
			// MAX without GROUP BY always yields one row. When no phase entry has a transition of
			// that act type, the row holds NULL and the method returns null. Otherwise the result
			// is the latest F_ENTRADA among those entries.
			pstmt = conn.prepareStatement("SELECT MAX(EF.F_ENTRADA) FROM TR_EXPEDIENTES_EN_FASE EF, TR_TRANSICIONES T " +
								"WHERE EF.TRAN_X_TRAN = T.X_TRAN AND EF.EXPE_X_EXPE = ? AND T.TIAC_X_TIAC = ? ");
			pstmt.setBigDecimal(1,idExpediente.getPkVal());
			pstmt.setBigDecimal(2,idTipoActo.getPkVal());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				fecha = rs.getTimestamp(1);
			}
			rs.close();
			pstmt.close();
		}
		catch (SQLException ex)
		{
		  if (this.log.isErrorEnabled())
		    this.log.error(ex);
		  throw new TrException(ex.getMessage());		  
		}
		finally
		{
		  RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}		        

		return (fecha != null) ? new TpoDate(fecha) : null;
	}
	/**
	 * Indica si un expediente ha sido informado a su nivel correspondiente.
	 * @param idExp Referencia al expediente
	 * @return booleano indicando si se ha informado 
	 */
	public boolean estaInformado(TpoPK idExp) throws TrException
	{	
		//Comprobar la conexión
        if (conexion == null)
        {
            //No tenemos conexión, no se puede hacer nada ...
            throw new TrException("Se ha perdido la conexión");                                
        }        
        Connection conn= conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean informado = false;
        String METHOD_NAME="estaInformado(TpoPK)";

        if (this.log.isDebugEnabled())
        {
          this.log.debug("Dentro del método "+METHOD_NAME, METHOD_NAME);
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idExp : ").append(idExp);

          this.log.debug(sb.toString(), METHOD_NAME);
        }

        try
	    {	
				StringBuffer query = new StringBuffer("SELECT L_INFORMADO ");
				query.append(" FROM TR_EXPEDIENTES ");
				query.append(" WHERE X_EXPE = ? ");
				pstmt=TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
				pstmt.setBigDecimal(1, idExp.getPkVal());
				if (this.log.isDebugEnabled())
                    this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					String inf = rs.getString(1);
					if(inf != null){
						// Only the exact value "S" counts as informed. A missing row, a NULL
						// column or any other value gives false.
						informado=inf.equals("S");
					}					
				}
				rs.close();
				pstmt.close();
				return informado;
        }
        catch (Exception ex)
        {
            if (this.log.isErrorEnabled())
                this.log.error(ex);
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

	/**
	 * Modifica la informacion de  un expedientes determinados.
	 * @param idExpediente Referencia al expediente.
	 * @param informado indica si se ha informado a nivel componente
	 * @return numero de filas actualizadas
	 */
	public int actualizarInformado(TpoPK idExpediente, String informado)
		throws TrException
	{
		//Comprobar la conexión
        if (conexion == null)
        {
            //No tenemos conexión, no se puede hacer nada ...
            throw new TrException("Se ha perdido la conexión");
        }		

		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		this.log.debug("Entramos en actualizarInformado("+idExpediente+","+informado+")");
		try
		{	
			StringBuffer query = new StringBuffer("UPDATE TR_EXPEDIENTES ");
			query.append("SET ");
			query.append("L_INFORMADO = ? ");
			query.append("WHERE X_EXPE = ?");
			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());

			int i=1;
			// The value is stored as given. estaInformado reads only "S" as informed.
			pstmt.setString(i++,informado);
			pstmt.setBigDecimal(i++,idExpediente.getPkVal());

			if (this.log.isDebugEnabled())
                this.log.debug(((LoggableStatement)pstmt).getQueryString());

			// Returns the number of rows updated, 0 when the id does not exist.
			int n = pstmt.executeUpdate();
			pstmt.close();
			return n;
		}
		catch (Exception ex)
		{
		  if (this.log.isErrorEnabled())
			this.log.error(ex);
		  throw new TrException(ex.getMessage());

		}
		finally
		{
		  RecursosBDUtil.cerrarRecursos(pstmt, null);
		}
	}


	/**
	 * Obtener la informaci&oacute;n de un expediente dado.
	 * @param idExpediente Referencia al expediente del que se desea obtener informaci&oacute;n.
	 * @return La informaci&oacute;n del expediente recibido como par&aacute;metro. 
	 */
	public final TrExpedienteSimple[] obtenerExpedientesSimple(TpoPK idExpediente, ClausulaWhere where,ClausulaOrderBy orderBy) throws TrException
	{
		if (conexion == null)
		{
			//No tenemos conexión, no se puede hacer nada ...
			throw new TrException("Se ha perdido la conexión");
		}
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TrExpedienteSimple[] expedientes = (TrExpedienteSimple[]) null;
		ArrayList lst = new ArrayList();
		String strWhere="";
		String strOrderBy="";
		String METHOD_NAME="obtenerDatosExpediente(TpoPK)";

		if (this.log.isDebugEnabled())
		{
			this.log.debug("Dentro del método "+METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idExpediente : ").append(idExpediente);

			this.log.debug(sb.toString(), METHOD_NAME);	
		}

		try
		{
			//Establecer los criterios de filtrado y ordenación
			ArrayList listaParametros = new ArrayList();
			strWhere=GeneradorWhere.generarWhere(where, listaParametros);
			if (this.log.isDebugEnabled())
				this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

			strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
			if (this.log.isDebugEnabled())
				this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

			//Realizar la consulta
			StringBuffer query = new StringBuffer("");
			query.append(" SELECT E.X_EXPE,");
			query.append(" E.T_NUM_EXP,");
			query.append(" E.T_TITULO_EXP,");
			// FECHA_ALTA is the earliest F_ASOCIACION of the expediente in TR_CAMBIOS_EVOLEXPS.
			query.append(" ALTA.F_ALTA as FECHA_ALTA,");
			query.append(" E.T_OBSERVACIONES,");
			query.append(" E.T_URL_WANDA,");
			query.append(" E.UORG_X_UORG,");
			query.append(" E.UORG_X_UORG_ENVIA,");
			query.append(" CE.VEFL_X_TIEV as VEFL_X_TIEV,");
			query.append(" TV.C_ABREVIATURA,");
			query.append(" TV.D_DESCRIPCION,");
			query.append(" CE.VEFL_X_TIEX,");
			query.append(" TE.C_ABREVIATURA as ABREVTIPOEXP,");
			query.append(" TE.D_DESCRIPCION as DESCTIPOEXP,");
			query.append(" TV.STMA_X_STMA,");
			query.append(" CASE WHEN E.B_OTROS_DATOS IS NULL THEN 'N' ELSE 'S' END as OTROS_DATOS,");
			query.append(" E.F_ARCHIVO,");
			query.append(" E.COMP_X_COMP,");
			query.append(" E.L_INFORMADO");
			query.append(" FROM TR_EXPEDIENTES E,");
			query.append(" TR_CAMBIOS_EVOLEXPS CE,");
			query.append(" (SELECT CEXP2.EXPE_X_EXPE, MIN(CEXP2.F_ASOCIACION) as F_ALTA ");
			query.append(" FROM TR_CAMBIOS_EVOLEXPS CEXP2");
			// This condition and the one for the final filter must stay identical. The two id
			// bindings below assume both placeholders exist together.
			if(idExpediente != null && idExpediente.getPkVal() != null){
				query.append(" WHERE CEXP2.EXPE_X_EXPE = ?");
			}
			query.append(" GROUP BY CEXP2.EXPE_X_EXPE) ALTA,");
			query.append(" TR_TIPOS_EVOLUCIONES TV,");
			query.append(" TR_TIPOS_EXPEDIENTES TE");
			query.append(strWhere);
			query.append(strWhere.equals("") ? " WHERE " : " AND ");
			query.append(" E.X_EXPE = CE.EXPE_X_EXPE");
			query.append(" AND CE.EXPE_X_EXPE = ALTA.EXPE_X_EXPE");
			query.append(" AND CE.L_ACTIVO = 'S'");
			query.append(" AND CE.VEFL_X_TIEV = TV.X_TIEV");
			query.append(" AND CE.VEFL_X_TIEX = TE.X_TIEX");
			if(idExpediente != null && idExpediente.getPkVal() != null){
				query.append(" AND E.X_EXPE = ? ");
			}
			query.append(strOrderBy);

			pstmt = TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
			int indice=1;
			// The id is bound twice, once for the ALTA subquery, before the where values, and
			// once for the final E.X_EXPE filter, after them.
			if(idExpediente != null && idExpediente.getPkVal() != null)
				pstmt.setBigDecimal(indice++, idExpediente.getPkVal());
			indice=GeneradorWhere.establecerParametrosWhere(pstmt,indice,listaParametros);

			
			if(idExpediente != null && idExpediente.getPkVal() != null){
				pstmt.setBigDecimal(indice++,(idExpediente != null) ? idExpediente.getPkVal():null);
			}
			if (this.log.isDebugEnabled())
                this.log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

			rs = pstmt.executeQuery();
			while (rs.next())
			{
				TrExpedienteSimple exp = new TrExpedienteSimple();
				exp.setREFEXP (new TpoPK(rs.getBigDecimal("X_EXPE")));
				exp.setNUMEXP(rs.getString("T_NUM_EXP"));
				exp.setTITULOEXP(rs.getString("T_TITULO_EXP"));
				exp.setFECHAALTA(rs.getTimestamp("FECHA_ALTA"));
				exp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
				exp.setURLWANDA(rs.getString("T_URL_WANDA"));
				BigDecimal idOrg = rs.getBigDecimal("UORG_X_UORG");
				// A null unit reference leaves the field unset rather than holding a TpoPK with a
				// null value.
				if (idOrg != null)
				    exp.setREFORGANISMO(new TpoPK(idOrg));
				BigDecimal idOrgEnv = rs.getBigDecimal("UORG_X_UORG_ENVIA");
				if (idOrgEnv != null)
					exp.setREFORGENVIA(new TpoPK(idOrgEnv));
				TrDefProcedimiento defProc = new TrDefProcedimiento();
				defProc.setREFDEFPROC(new TpoPK(rs.getBigDecimal("VEFL_X_TIEV")));
				defProc.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
				defProc.setABREVIATURA(rs.getString("C_ABREVIATURA"));			
				exp.setDEFPROC(defProc);
				TrTipoExpediente tipoExp = new TrTipoExpediente();
				tipoExp.setREFTIPOEXP(new TpoPK(rs.getBigDecimal("VEFL_X_TIEX")));
				tipoExp.setDESCRIPCION(rs.getString("DESCTIPOEXP"));
				tipoExp.setABREVIATURA(rs.getString("ABREVTIPOEXP"));			
				exp.setTIPOEXP(tipoExp);
				exp.setREFSTMA(new TpoPK(rs.getBigDecimal("STMA_X_STMA")));
				exp.setOTROSDATOS(rs.getString("OTROS_DATOS"));
				exp.setFECHAARCHIVO(rs.getTimestamp("F_ARCHIVO"));
				exp.setINFORMADO(rs.getString("L_INFORMADO"));
				BigDecimal idComp = rs.getBigDecimal("COMP_X_COMP");
				if (idComp != null)
				    exp.setREFCOMPONENTE(new TpoPK(idComp));
				lst.add(exp);
			}
			// With no matching rows the result is an empty array, never null.
			expedientes=new TrExpedienteSimple[lst.size()];
			expedientes=(TrExpedienteSimple[])lst.toArray(expedientes);

			return expedientes;
		}
		catch (Exception ex)
		{
			if (this.log.isErrorEnabled())
				this.log.error(ex);
			throw new TrException(ex.getMessage());
		}
		finally
		{
			RecursosBDUtil.cerrarRecursos(pstmt,rs);
		}
	}
}
