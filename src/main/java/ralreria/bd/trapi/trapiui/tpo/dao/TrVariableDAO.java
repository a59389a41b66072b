package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoDate;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.ParametroMetodo;
import ralreria.util.TrUtil;

public final class TrVariableDAO implements Serializable {
	
	/** Conexion */
	private Conexion conexion = null;

	/** Objeto Log */
	private Log log;
	
	/** Tipo de Conexion */
	private int tipoConexion;
	
	String formatoFecha = null;

	public TrVariableDAO(
		Conexion _conexion,
		int _tipoConexion, String _formatoFecha) {

		// Creación del objeto Log
		this.log = new Log(this.getClass().getName());

    //Inicializamos el objeto Conexion
    this.conexion = _conexion;
		
    //Tipo de Conexion
		this.tipoConexion = _tipoConexion;
		
		//Formato de salida de fecha
		this.formatoFecha = _formatoFecha;
	}
	
	/**
	 * Comprueba que exista la variable en TR_VARIABLES
	 * 
	 * @param idVariable Identificador de la variable.
	 * @return true si la variable existe.
	 * @throws TrException
	 */
	public boolean existeVariable(TpoPK idVariable) 
		throws TrException{
		//Comprobamos si se ha perdido la conexion
		if(this.conexion == null){
			throw new TrException("Se ha perdido la conexión");
		}

		// Obtenemos la conexion
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean existe = false;
		
		// Nombre del método para mostrar en las trazas
		final String METHOD_NAME = "existeVariable(TpoPK)";
		
		// Si el Log de la aplicación está trabajando en modo INFO
		if (log.isInfoEnabled()) {
			log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
			StringBuffer sb = new StringBuffer("Parámetros :: ");
			sb.append("idVariable : ").append(idVariable);
			log.info(sb.toString(), METHOD_NAME);
		}
		
		try{
			StringBuffer query = new StringBuffer("SELECT X_VARI ");
			query.append(" FROM TR_VARIABLES ");
			query.append(" WHERE X_VARI = ? ");
			pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
			pstmt.setBigDecimal(1, idVariable.getPkVal());
			
			if (log.isDebugEnabled()) {
				log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
			}
			
			rs = pstmt.executeQuery();
			if(rs.next()){
				existe = true;
			}
			rs.close();
			pstmt.close();
		}catch(Exception ex){
			if(log.isErrorEnabled()){
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		return existe;
	}
	
	/**
	 * Método para sustituir variables de un documento-párrafo.
	 * @param idStma
	 * @param idParrDocExp
	 * @param idDocExp
	 * @param parrafo
	 * @param apiUI
	 * @return parrafo
	 * @throws TrException
	 */
	public String sustituirVariablesParrafoDocumento(
			TpoPK idStma,
			TpoPK idParrDocExp,
			TpoPK idDocExp,
			String parrafo,
			TrAPIUI apiUI) throws
		TrException {
		
		//Comprobamos si se ha perdido la conexion
		if(this.conexion == null){
			throw new TrException("Se ha perdido la conexión");
		}

		// Obtenemos la conexion
		Connection conn = conexion.getConexion();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		BigDecimal docExp = null;
		
		String valorVar = null;
		
		try{
			
			if(idParrDocExp != null && idParrDocExp.getPkVal() != null){
				pstmt = conn.prepareStatement("SELECT PD.B_PARRAFO, DE.X_DOEX FROM TR_PARRAFOS_DOCEXPS PD, TR_DOCUMENTOS_EXPEDIENTES DE WHERE PD.X_PADO = ? AND PD.DOEX_X_DOEX = DE.X_DOEX");
				pstmt.setBigDecimal(1, idParrDocExp.getPkVal());
				rs = pstmt.executeQuery();
				
				if(rs.next()) {
					if (tipoConexion == 1){
						Clob clob =  rs.getClob("B_PARRAFO");
						parrafo = TrUtil.ClobToString(conexion, clob);
					} else if (tipoConexion == 3) {
						parrafo = new String(TrUtil.InputStreamToByte(rs.getBinaryStream("B_PARRAFO")));
					}
					
					docExp = rs.getBigDecimal("X_DOEX");
				}
				rs.close();
				pstmt.close();
			} else {
				docExp = idDocExp.getPkVal();
			}
			
			if (parrafo != null){
				int nIni = parrafo.indexOf("$$");
				int nFin = 0;
				String var = "";
				String aux = parrafo;
				while (nIni >= 0) {
					nFin = parrafo.indexOf("$$",nIni+2);
					if (nFin < 0) {
						break;
					}
					var = parrafo.substring(nIni+2, nFin);
					pstmt = conn.prepareStatement("SELECT V.X_VARI, V.C_NOMBRE, V.T_NOMB_FUNCION, V.TIAC_X_TIAC FROM TR_VARIABLES V WHERE V.STMA_X_STMA = ? AND C_NOMBRE = ? ");
					pstmt.setBigDecimal(1, idStma.getPkVal());
					pstmt.setString(2, var);
					rs = pstmt.executeQuery();
					
					String nombreVar = null;
					
					if (rs.next()) {
						nombreVar = rs.getString("C_NOMBRE");
						rs.getBigDecimal("TIAC_X_TIAC");
						BigDecimal idVar = rs.getBigDecimal("X_VARI");
						try{
							valorVar = obtenerValorVariable(new TpoPK(idVar), new TpoPK(docExp), apiUI);
						}catch(Exception e){
							valorVar = "##NO SE PUDO OBTENER EL VALOR DE LA VARIABLE '" + nombreVar + "'##";
						}
						
						if(valorVar == null){
							valorVar = "";
						}
					}else{
						valorVar = "##NO SE PUDO OBTENER EL VALOR DE LA VARIABLE '" + var + "'##";
					}
					nIni = parrafo.indexOf("$$",nFin+2);
					aux = aux.replace("$$" + var + "$$", valorVar);
					rs.close();
					pstmt.close();
				}
				parrafo = aux;
				
			}
			
		}catch(Exception ex){
			if(log.isErrorEnabled()){
				log.error(ex);
			}
			throw new TrException(ex.getMessage());
		}finally{
			RecursosBDUtil.cerrarRecursos(pstmt, rs);
		}
		
		return parrafo;		
	}
	   
	   /** 
	    * Obtiene el valor de la variable de un documento y un expediente.
	    * 
	    * @param idVariable Identificador de la variable.
	    * @param idDocExpte Identificador del documento del expediente.
	    * @param apiUI Api de Usuario.
	    * @return String Valor de la variable.
	    * @throws TrException Excepcion propia.
	    */
	   public final String obtenerValorVariable(
	   		TpoPK idVariable,
	   		TpoPK idDocExpte,
			TrAPIUI apiUI)
	   		throws TrException {
			
			//Comprobamos si se ha perdido la conexion
			if(this.conexion == null){
				throw new TrException("Se ha perdido la conexi\u00f3n");
			}

			// Obtenemos la conexion
			Connection conn = conexion.getConexion();
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			
			String implementacion = null;
			
			String valorReturn = null;
			try{
				if(idVariable == null){
					idVariable = new TpoPK();
				}
				if(idDocExpte == null){
					idDocExpte = new TpoPK();
				}
				pstmt = conn.prepareStatement("SELECT V.V_IMPLEMENTACION FROM TR_VARIABLES V WHERE V.X_VARI = ?");
				pstmt.setBigDecimal(1, idVariable.getPkVal());
				rs = pstmt.executeQuery();
				
				if(rs.next()){
					implementacion = rs.getString("V_IMPLEMENTACION");
				}
				rs.close();
				pstmt.close();
				
				if(implementacion == null){
					return null;
				}else{
					if(implementacion.equalsIgnoreCase("F")){ //PLSQL
						valorReturn = obtenerValorVariablePLSQL(idVariable, idDocExpte);
					}else if(implementacion.equalsIgnoreCase("J")){ //Java
						valorReturn = obtenerValorVariableJava(idVariable, idDocExpte, apiUI);
					}
				}
				
			}catch(SQLException ex){
				if(log.isErrorEnabled()){
					log.error(ex);
				}
				throw new TrException(ex.getMessage());
			}finally{
				RecursosBDUtil.cerrarRecursos(pstmt, rs);
			}
			
			return valorReturn;
	   }

	   /** 
	    * Obtiene el valor de la variable de un documento y un expediente en modo "Java".
	    * 
	    * @param idVariable Identificador de la variable.
	    * @param idDocExpte Identificador del documento del expediente.
	    * @param apiUI Api de Usuario.
	    * @return String Valor de la variable.
	    * @throws TrException Excepcion propia.
	    */
	   private final String obtenerValorVariableJava(
	   		TpoPK idVariable,
	   		TpoPK idDocExpte,
			TrAPIUI apiUI)
			throws TrException {
			
			//Comprobamos si se ha perdido la conexion
			if(this.conexion == null){
				throw new TrException("Se ha perdido la conexi\u00f3n");
			}

			// Obtenemos la conexion
			Connection conn = conexion.getConexion();
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			
			String nombFunc = null;
			String packYFunc = null;
			String nombreVariable = null;
			BigDecimal idTipAct = null;
			BigDecimal idExp = null;
			Timestamp fechaActo = null;
			ArrayList lstParam = new ArrayList();
			
			String valorVar = null;
			PreparedStatement pstmt2 = null;
			ResultSet rs2 = null;
			try{
				if(idVariable == null){
					idVariable = new TpoPK();
				}
				if(idDocExpte == null){
					idDocExpte = new TpoPK();
				}
				pstmt = conn.prepareStatement("SELECT V.T_PAQUETE, V.T_NOMB_FUNCION, V.TIAC_X_TIAC, C_NOMBRE FROM TR_VARIABLES V WHERE V.X_VARI = ?");
				pstmt.setBigDecimal(1, idVariable.getPkVal());
				rs = pstmt.executeQuery();
				
				if(rs.next()){
					packYFunc = rs.getString("T_PAQUETE");
					nombFunc = rs.getString("T_NOMB_FUNCION");
					idTipAct = rs.getBigDecimal("TIAC_X_TIAC");					
					nombreVariable = rs.getString("C_NOMBRE");
				}
				rs.close();
				pstmt.close();
				
				
				pstmt = conn.prepareStatement("SELECT DE.EXPE_X_EXPE FROM TR_DOCUMENTOS_EXPEDIENTES DE WHERE DE.X_DOEX = ?");
				pstmt.setBigDecimal(1, idDocExpte.getPkVal());
				rs = pstmt.executeQuery();
				
				if(rs.next()){
					idExp = rs.getBigDecimal("EXPE_X_EXPE");
				}
				rs.close();
				pstmt.close();
				
				if(idTipAct == null){//No tiene tipo de acto administrativo, por tanto debe ser una funcion.
					if(nombFunc == null){
						TrErrorDAO errorDAO = new TrErrorDAO(conexion);
						throw errorDAO.gestionError(-20045L);
					}else{//La variable necesita de una funcion
						pstmt = conn.prepareStatement("SELECT P.X_PARA, P.C_NOMBRE, PV.N_ORDEN, P.V_TIPO FROM TR_PARAMETROS_VARIABLES PV, TR_PARAMETROS P WHERE PV.VARI_X_VARI = ? AND PV.PARA_X_PARA = P.X_PARA ORDER BY N_ORDEN");
						pstmt.setBigDecimal(1, idVariable.getPkVal());
						rs = pstmt.executeQuery();
						
						while(rs.next()){
							String tipo = rs.getString("V_TIPO");
								pstmt2 = conn.prepareStatement("SELECT T_VALOR FROM TR_PARAMETROS_DOCUMENTOS WHERE DOEX_X_DOEX = ? AND C_NOMBRE = ?");
								pstmt2.setBigDecimal(1, idDocExpte.getPkVal());
								pstmt2.setString(2, rs.getString("C_NOMBRE"));
								rs2 = pstmt2.executeQuery();
								String valorParam = null;
								if(rs2.next()){
									valorParam = rs2.getString("T_VALOR");
								}
								rs2.close();
								pstmt2.close();
								
								ParametroMetodo param = new ParametroMetodo();
								if(valorParam != null){
									if (tipo.equals("C")) {
										param.setTipoParametro("java.lang.String");
										param.setValor(new String(valorParam));
									} else if (tipo.equals("F")) {
										param.setTipoParametro("java.sql.Timestamp");
										TrFechaUtilDAO fechaUtilDAO = new TrFechaUtilDAO(conexion, tipoConexion);
										param.setValor(fechaUtilDAO.obtenerFechaUtilParam(valorParam, formatoFecha));
									} else if (tipo.equals("N")) {
										param.setTipoParametro("java.lang.Integer");
										param.setValor(new Integer(valorParam));
									}
								    lstParam.add(param);
								}
						 }
						 rs.close();
						 pstmt.close();
						 
						 ParametroMetodo[] paramMet = new ParametroMetodo[lstParam.size()];
						 paramMet = (ParametroMetodo[])lstParam.toArray(paramMet);
						 TrReflexionDAO reflexDAO = new TrReflexionDAO(conexion);
						 valorVar = reflexDAO.ejecutarClaseJava(packYFunc, nombFunc, paramMet, apiUI, nombreVariable);
					}
				}else{//La variable obtiene una fecha de un acto administrativo.
					TrExpedienteDAO expedienteDAO = new TrExpedienteDAO(conexion);
					TpoDate aux = expedienteDAO.obtenerFechaActoAdmExpediente(new TpoPK(idExp), new TpoPK(idTipAct));
					if(aux != null){
						fechaActo = aux.getDateVal();
						valorVar = TrUtil.obtenerFechaUtil(fechaActo, formatoFecha);
					}else{
						valorVar = "##NO SE PUDO OBTENER LA FECHA DEL ACTO ADMINISTRATIVO##";
					}
				}
			}catch(SQLException ex){
				if(log.isErrorEnabled()){
					log.error(ex);
				}
				throw new TrException(ex.getMessage());
			}finally{
				RecursosBDUtil.cerrarRecursos(pstmt, rs);
				RecursosBDUtil.cerrarRecursos(pstmt2, rs2);
			}
			
			return valorVar;
	   }					

	   /** 
	    * Obtiene el valor de la variable de un documento y un expediente en modo "Oracle".
	    * 
	    * @param idVariable Identificador de la variable.
	    * @param idDocExpte Identificador del documento del expediente.
	    * @return String Valor de la variable.
	    * @throws TrException Excepcion propia.
	    */
	   private final String obtenerValorVariablePLSQL(
	   		TpoPK idVariable,
	   		TpoPK idDocExpte)
	   		throws TrException {
			
			//Comprobamos si se ha perdido la conexion
			if(this.conexion == null){
				throw new TrException("Se ha perdido la conexi\u00f3n");
			}

			// Obtenemos la conexion
			Connection conn = conexion.getConexion();
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			
			String strAux = "";
			String paquete = null;
			String nombFunc = null;
			BigDecimal idTipAct = null;
			BigDecimal idExp = null;
			Timestamp fechaActo = null;
			
			String valorVar = null;
			PreparedStatement pstmt2 = null;
			ResultSet rs2 = null;
			try{
				if(idVariable == null){
					idVariable = new TpoPK();
				}
				if(idDocExpte == null){
					idDocExpte = new TpoPK();
				}
				
				pstmt = conn.prepareStatement("SELECT V.T_PAQUETE, V.T_NOMB_FUNCION, V.TIAC_X_TIAC FROM TR_VARIABLES V WHERE V.X_VARI = ?");
				pstmt.setBigDecimal(1, idVariable.getPkVal());
				rs = pstmt.executeQuery();
				
				if(rs.next()){
					paquete = rs.getString("T_PAQUETE");
					nombFunc = rs.getString("T_NOMB_FUNCION");
					idTipAct = rs.getBigDecimal("TIAC_X_TIAC");
				}
				rs.close();
				pstmt.close();
				
				pstmt = conn.prepareStatement("SELECT DE.EXPE_X_EXPE FROM TR_DOCUMENTOS_EXPEDIENTES DE WHERE DE.X_DOEX = ?");
				pstmt.setBigDecimal(1, idDocExpte.getPkVal());
				rs = pstmt.executeQuery();
				
				if(rs.next()){
					idExp = rs.getBigDecimal("EXPE_X_EXPE");
				}
				rs.close();
				pstmt.close();
				
				if(idTipAct == null){//No tiene tipo de acto administrativo, por tanto debe ser una funcion.
					if(nombFunc == null){
						TrErrorDAO errorDAO = new TrErrorDAO(conexion);
						throw errorDAO.gestionError(-20045L);
					}else{//La variable necesita de una funcion
						pstmt = conn.prepareStatement("SELECT P.X_PARA, P.C_NOMBRE, PV.N_ORDEN, P.V_TIPO FROM TR_PARAMETROS_VARIABLES PV, TR_PARAMETROS P WHERE PV.VARI_X_VARI = ? AND PV.PARA_X_PARA = P.X_PARA ORDER BY N_ORDEN");
						pstmt.setBigDecimal(1, idVariable.getPkVal());
						rs = pstmt.executeQuery();
						
						while(rs.next()){
							String tipo = rs.getString("V_TIPO");
							
							pstmt2 = conn.prepareStatement("SELECT T_VALOR FROM TR_PARAMETROS_DOCUMENTOS WHERE DOEX_X_DOEX = ? AND C_NOMBRE = ?");
							pstmt2.setBigDecimal(1, idDocExpte.getPkVal());
							pstmt2.setString(2, rs.getString("C_NOMBRE"));
							rs2 = pstmt2.executeQuery();
							String valorParam = null;
							
							if(rs2.next()){
								valorParam = rs2.getString("T_VALOR");
							}
							rs2.close();
							pstmt2.close();
							
							if(valorParam != null){
								// Las comillas simples se duplican para no romper el literal SQL
								if(tipo.equals("C")){
									valorParam = "'" + valorParam.replace("'", "''") + "'";
								}else if(tipo.equals("F")){
									valorParam = "TO_DATE('" + valorParam.replace("'", "''") + "','" + formatoFecha + "')";
								}else{
									// El resto de valores se incluyen como literal numérico
									valorParam = new BigDecimal(valorParam.trim()).toPlainString();
								}
								strAux = strAux + "," + valorParam;
							}
						 }
						 rs.close();
						 pstmt.close();
						 if(strAux.length()>0){
							strAux = strAux.substring(1, strAux.length());
						 }
						 String paq = (paquete != null) ? paquete + "." : "";
						 paq = paq + nombFunc;
						 
						 TrReflexionDAO reflexDAO = new TrReflexionDAO(conexion);
						 valorVar = reflexDAO.tramitadorDDL(paq + "(" + strAux + ")", "F");
						 
					}
				}else{//La variable obtiene una fecha de un acto administrativo.
					TrExpedienteDAO expedienteDAO = new TrExpedienteDAO(conexion);
					TpoDate aux = expedienteDAO.obtenerFechaActoAdmExpediente(new TpoPK(idExp), new TpoPK(idTipAct));
					if(aux != null){
						fechaActo = aux.getDateVal();
						valorVar = TrUtil.obtenerFechaUtil(fechaActo, formatoFecha);
					}else{
						valorVar = "##NO SE PUDO OBTENER LA FECHA DEL ACTO ADMINISTRATIVO##";
					}
				}
				
			}catch(SQLException ex){
				if(log.isErrorEnabled()){
					log.error(ex);
				}
				throw new TrException(ex.getMessage());
			}finally{
				RecursosBDUtil.cerrarRecursos(pstmt, rs);
				RecursosBDUtil.cerrarRecursos(pstmt2, rs2);
			}
			
			return valorVar;
	   }			

	   /**
	    * Obtiene el identificador de la variable.
	    * 
	    * @param nombreVariable Nombre de la variable.
	    * @param idStma Identificador de la aplicación.
	    * @return TpoPK Identificador de la variable.
	    * @throws TrException Excepcion propia.
	    */
	   public final TpoPK obtenerIdentificadorVariable(String nombreVariable, TpoPK idStma)
    		throws TrException {
			
			//Comprobamos si se ha perdido la conexion
			if(this.conexion == null){
				throw new TrException("Se ha perdido la conexi\u00f3n");
			}

			// Obtenemos la conexion
			Connection conn = conexion.getConexion();
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			
			TpoPK idVariable = null;
			
			try{
				pstmt = conn.prepareStatement("SELECT V.X_VARI FROM TR_VARIABLES V WHERE V.C_NOMBRE = ? AND V.STMA_X_STMA = ?");
				pstmt.setString(1, nombreVariable);
				pstmt.setBigDecimal(2, idStma.getPkVal());
				rs = pstmt.executeQuery();
				
				if(rs.next()){
					idVariable = new TpoPK(rs.getBigDecimal("X_VARI"));
				}
				rs.close();
				pstmt.close();
			}catch(SQLException ex){
				if(log.isErrorEnabled()){
					log.error(ex);
				}
				throw new TrException(ex.getMessage());
			}finally{
				RecursosBDUtil.cerrarRecursos(pstmt, rs);
			}
			
			return idVariable;
	   }

		/**
		 * Sustituir el valor de las variables de un documento.
		 * 
		 * @param idDocExp Identificador del documento
		 * @param idStma Identificador de la aplicación
		 * @param apiUI Interfaz con el Tramitador
		 * @throws TrException Excepción al sustituir las variables
		 */
		public void sustituirVariablesDocumento(
			TpoPK idDocExp,
			TpoPK idStma,
			TrAPIUI apiUI)
			throws TrException {
		
			//Comprobamos si se ha perdido la conexión
			if(this.conexion == null){
				throw new TrException("Se ha perdido la conexi\u00f3n");
			}
	
			// Obtenemos la conexión
			Connection conn = conexion.getConexion();
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			
			log.info("Entrando en sustituirVariablesDocumento(" + idDocExp + ")");
			
			PreparedStatement pstmtClob = null;
			ResultSet rsClob = null;
			try{
				// Obtenemos todos los p\u00e1rrafos de un DOCUMENTO
				StringBuffer queryParrafos = new StringBuffer();
				queryParrafos.append(" SELECT X_PADO, B_PARRAFO");
				queryParrafos.append(" FROM TR_PARRAFOS_DOCEXPS");
				queryParrafos.append(" WHERE DOEX_X_DOEX = ?");
				queryParrafos.append(" ORDER BY N_ORDEN");
				
				pstmt = TrUtil.createPreparedStatement(
							conn,
							queryParrafos,
							log.isDebugEnabled());
					
				pstmt.setBigDecimal(1, idDocExp.getPkVal());
				
				if (log.isDebugEnabled()) {
					log.debug(((LoggableStatement) pstmt).getQueryString());
				}
				
				rs = pstmt.executeQuery();
				
				// Preparamos todos los p\u00e1rrafos
				ArrayList lstIdsParrafos = new ArrayList();
				ArrayList lstParrafos = new ArrayList();
				while (rs.next()) {
					
					StringBuffer parrafo = null;
					
					if (tipoConexion == 1){
						Clob clob =  rs.getClob("B_PARRAFO");
						parrafo = new StringBuffer(TrUtil.ClobToString(conexion, clob));
					} else if (tipoConexion == 3) {
						parrafo = new StringBuffer(new String(
								TrUtil.InputStreamToByte(
										rs.getBinaryStream("B_PARRAFO"))));
					}
					
					lstIdsParrafos.add(new TpoPK(rs.getBigDecimal("X_PADO")));
					lstParrafos.add(parrafo.toString());
				}
				rs.close();
				pstmt.close();
				
				//Sustituimos las variables de cada p\u00e1rrafo
				for(int i = 0; i < lstIdsParrafos.size(); i++){
					String sParrafo =
						(String) lstParrafos.get(i);
					
					/* Si este p\u00e1rrafo tiene alguna/s variables.*/
					if( ( sParrafo.split("\\$\\$").length >= 2 ) && 
						( sParrafo.indexOf("$$") != sParrafo.lastIndexOf("$$") ) ) {
	
						// ID del P\u00e1rrafo
						TpoPK idParrafo =
							(TpoPK) lstIdsParrafos.get(i);
						
						// Sustituimos las variables del P\u00e1rrafo
						String parrafoEvaluado =
							sustituirVariablesParrafoDocumento(
								idStma,
								null,
								idDocExp,
								sParrafo,
								apiUI);
						
						StringBuffer updateParrafos = new StringBuffer();
						updateParrafos.append("UPDATE TR_PARRAFOS_DOCEXPS");
						if (tipoConexion == 1){
							updateParrafos.append(" SET B_PARRAFO = EMPTY_CLOB()");
						} else if (tipoConexion == 3) {
							updateParrafos.append(" SET B_PARRAFO = ?");
						}
						
						updateParrafos.append(" WHERE X_PADO = ?");
						
						pstmt = TrUtil.createPreparedStatement(
									conn,
									updateParrafos,
									log.isDebugEnabled());
	
						int n = 1;
						if (tipoConexion == 3) {
							pstmt.setBytes(n++, parrafoEvaluado.getBytes());
						}
						
						pstmt.setBigDecimal(n++, idParrafo.getPkVal());
						
						if (log.isDebugEnabled()) {
							log.debug(((
									LoggableStatement)pstmt).
									getQueryString());
						}
						
						pstmt.executeUpdate();
						pstmt.close();
	
						// El CLOB vaciado se rellena con el párrafo evaluado
						if (tipoConexion == 1) {
							pstmtClob = conn.prepareStatement(
								"SELECT B_PARRAFO FROM TR_PARRAFOS_DOCEXPS WHERE X_PADO = ?");
							pstmtClob.setBigDecimal(1, idParrafo.getPkVal());
							rsClob = pstmtClob.executeQuery();
							if(rsClob.next()){				
								Clob clob =  rsClob.getClob(1);
								TrUtil.stringToClob(clob, parrafoEvaluado);
							}
							rsClob.close();
							pstmtClob.close();
						}
	
					}
				}
				
			}catch(Exception ex){
				if(log.isErrorEnabled()){
					log.error(ex);
				}
				throw new TrException(ex.getMessage());
			}finally{
				RecursosBDUtil.cerrarRecursos(pstmt, rs);
				RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
			}
		}
}
