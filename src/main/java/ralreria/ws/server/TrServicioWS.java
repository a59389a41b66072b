package ralreria.ws.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.axis.AxisFault;

import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoDate;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.trapiui.TrAPIUIFactory;
import ralreria.bd.trapi.trapiui.tpo.TrCambioProcedimientoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.trapiui.tpo.TrCondicionAccionAviso;
import ralreria.bd.trapi.trapiui.tpo.TrDatosContacto;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.trapiui.tpo.TrFaseActualExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.bd.trapi.tpo.TrRelacionExpediente;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.bd.trapi.tpo.TrTipoVia;
import ralreria.bd.trapi.trapiui.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.ws.tpo.BusObject;
import ralreria.ws.tpo.TrDatoContacto;
import ralreria.ws.tpo.TrDatosExpediente;
import ralreria.ws.tpo.TrExpedienteRelacionado;
import ralreria.ws.tpo.TrFaseActual;
import ralreria.ws.tpo.TrInteresadoExpediente;
import ralreria.ws.tpo.TrMensajeCondicionAccion;
import ralreria.ws.tpo.TrProcedimiento;
import ralreria.ws.tpo.TrTransicionPosible;

/**
 * Esta clase implementa los WebServices de Ralreria.
 */
public class TrServicioWS {
	private static String perfil = null;
	private Log    log;
	
	public TrServicioWS(){
	 ResourceBundle rb = ResourceBundle.getBundle(TrUtilWS.PROPERTIES_TREWAWS);
	 this.log = new Log(this.getClass().getName());
	    
	 try{
	  perfil = rb.getString("perfil_ralreria");
	 }catch(Exception e){
	  try{
	   perfil = rb.getString("perfil");
	  }catch(Exception e2){
	   log.error("No se ha podido leer el perfil");
	  }
	 }
	}
	/**
	 * Realiza una consulta por los datos de los procedimientos que cumplen unos determinados 
	 * criterios de búsqueda.
	 * @param busObject 
	 * @param idProcedimiento Código del procedimiento.
	 * @param procedimiento Nombre del procedimiento.
	 * @param sistema Sistema al que pertenece el procedimiento.
	 * @return Listado con los procedimientos dados de alta en el sistema que vayan
     * a ser accedidos desde los webservices y cumplan los criterios de búsqueda 
     * introducidos. 
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public TrProcedimiento[] consultarProcedimientos (
			BusObject busObject, String idProcedimiento, String procedimiento, String sistema)
			throws AxisFault
	{
		TrAPIUI api = null;
		TrProcedimiento[] versionWS = null;
	
		log.info("WANTRE_ConsultarProcedimientos");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		try{
			//Comprobacion de los parametros obligatorios
			TrUtilWS.comprobarBusObject(busObject);
			//---------------------------------------------------------------
			
			// Creamos el API
			api = TrAPIUIFactory.crearAPIUI(TrServicioWS.perfil, sistema);
			if(api == null){
				//El api no se ha podido crear
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_ERROR_GENERICO, TrUtilWS.MSG_ERROR_GENERICO, null, "ERROR AL CREAR EL API");
			}
			api.establecerUsuarioSistema(busObject.getUsuario());

			//RealizAS la consulta
			versionWS = consultarProcedimientosAux (api, null, idProcedimiento, procedimiento, sistema);
		
			api.cerrarSesion(true);

			return versionWS;
		}catch(Exception e){
		 	TrUtilWS.capturarExcepcion(api, e);
		}
		
		return null;
	}
	
	
	/**
	 * Permite el alta de un expediente en el sistema de tramitación.
	 * @param busObject
	 * @param idProcedimiento Código de procedimiento del tipo de expediente que se va a dar de alta.
	 * @param numExpediente Número del nuevo expediente.
	 * @param tituloExpediente Título del expediente.
	 * @param expedientesRelacionados Listado de expedientes relacionados con el expediente a dar de alta.
	 * @param fechaAlta Fecha de Alta del expediente en el sistema de tramitación.
	 * @param interesados Interesados relacionados al nuevo expediente.
	 * @param organismoPertenece Unidad organica a la que pertenece el expediente.
	 * @param organismoEnvia Unidad orgánica de la que proviene el expediente.
	 * @param observaciones Campo de observaciones.
	 * @return Identificador interno del expediente creado.
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public BigDecimal altaExpediente(BusObject busObject, String idProcedimiento, String numExpediente, String tituloExpediente, 
							TrExpedienteRelacionado[] expedientesRelacionados, String fechaAlta, TrInteresadoExpediente[] interesados, 
							String organismoPertenece, String organismoEnvia, String observaciones) throws AxisFault
	{
		TrAPIUI 		api = null;
		
		log.info("WANTRE_AltaExpediente");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		//Comprobacion de los parametros obligatorios
    	TrUtilWS.comprobarBusObject(busObject);
		if(idProcedimiento == null || idProcedimiento.equals("") ||
			numExpediente == null || numExpediente.equals("") ||
			tituloExpediente == null || tituloExpediente.equals("") ||
			expedientesRelacionados == null || expedientesRelacionados.length == 0){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
		}
		//---------------------------------------------------------------
		
		//Comprobacion de los parametros opcionales
		TpoDate fechaA = TrUtilWS.stringToDate(fechaAlta);
		//---------------------------------------------------------------
			
		try{
			TpoPK					refTipoExp = null;
			TpoPK					refSistema = null;
			
			// Creamos el API
			api = crearAPI(idProcedimiento, "procedimiento", busObject.getUsuario());
			
			//Seleccionamos el procedimiento desde el que se dara de alta el expediente.
			ClausulaWhere whereP = new ClausulaWhere();
			whereP.addExpresion(TrDefProcedimiento.CAMPO_CODWANDA, OperadorWhere.OP_IGUAL, idProcedimiento);
			TrDefProcedimiento[] version = api.obtenerDefProcedimientosDefinidos(null, whereP, null);
			if(version == null || version.length == 0){
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PROCEDIMIENTO, api.obtenerMensajeError(TrUtilWS.EXCP_NO_PROCEDIMIENTO), null, null);
			}
			TpoPK	idDefProc = version[0].getREFDEFPROC();
			
			//Obtenemos el organismo.
			TpoPK idUniOrg = null;
			if(organismoPertenece != null && !organismoPertenece.equals("")){
				ClausulaWhere where = new ClausulaWhere();
				where.addExpresion(TrOrganismo.CAMPO_CIWA, OperadorWhere.OP_LIKE, organismoPertenece);
				TrOrganismo[] uniOrg = api.obtenerOrganismos(null, where, null);
				if(uniOrg != null && uniOrg.length > 0){
					idUniOrg = uniOrg[0].getREFORGANISMO();
				}
			}
			
			//Obtenemos el organismo que envia.
			TpoPK idUniOrgEnvia = null;
			if(organismoEnvia != null && !organismoEnvia.equals("")){
				ClausulaWhere where = new ClausulaWhere();
				where.addExpresion(TrOrganismo.CAMPO_CIWA, OperadorWhere.OP_LIKE, organismoEnvia);
				TrOrganismo[] uniOrgEnvia = api.obtenerOrganismos(null, where, null);
				if(uniOrgEnvia != null && uniOrgEnvia.length > 0){
					idUniOrgEnvia = uniOrgEnvia[0].getREFORGANISMO();
				}
			}
			
			//Creamos el expediente
			TpoPK					idExp = api.crearExpediente (refTipoExp, idDefProc, fechaA, numExpediente, tituloExpediente, observaciones, idUniOrg, idUniOrgEnvia);
		
			//Insertamos los expedientes relacionados.
			TrExpedienteRelacionado relWS;
			TrRelacionExpediente rel;
			TrComponente[] comp;
			for(int i=0; i<expedientesRelacionados.length; i++){	
				relWS = expedientesRelacionados[i];
				rel = new TrRelacionExpediente();
				ClausulaWhere	where = new ClausulaWhere();
				where.addExpresion(TrComponente.CAMPO_CODWANDA, OperadorWhere.OP_IGUAL, busObject.getIdComponente()+"");
				comp = api.obtenerComponentes(null, where, null);
				if(comp != null && comp.length > 0){
					rel.setCOMPONENTE(comp[0]);
					rel.setREFCOMPONENTE(comp[0].getREFCOMPONENTE());
				}
				
				//Relacion de expedientes en base a los valores del WS.
				rel.setNUMEXP(relWS.getNumero());
				rel.setOBSERVACIONES(relWS.getObservaciones());
				if(relWS.getIdExpediente() != null){
					rel.setREFEXPEDIENTE(new TpoPK(new BigDecimal(relWS.getIdExpediente())));
				}
				rel.setTIPORELACION(relWS.getTipoRelacion());
				rel.setTITULOEXP(relWS.getTitulo());
				
				api.insertarRelacionExpediente(idExp, rel);
			}
			
			//Insercion de interesados.
			if(interesados != null && interesados.length > 0){
				//Insercion de interesados en base a los valores recibidos del WS.
				TrInteresadoExpediente inteWS;
				TrDatosContacto datosContacto;
				TrTipoVia[] via;
				TrInteresado[] inteCon;
				
				
				for(int i=0; i<interesados.length; i++){	
					inteWS = interesados[i];
					datosContacto = null;
					if(inteWS.getDatoContacto() != null){
						//Datos de contacto.
						datosContacto = new TrDatosContacto();
						datosContacto.setCODMUNICIPIO(inteWS.getDatoContacto().getCodMunicipio());
						datosContacto.setCODPAIS(inteWS.getDatoContacto().getCodPais());
						datosContacto.setCODPOSTAL(inteWS.getDatoContacto().getCodPostal());
						datosContacto.setCODPROVINCIA(inteWS.getDatoContacto().getCodProvincia());
						
						ClausulaWhere	whereVia = new ClausulaWhere();
						whereVia.addExpresion(TrTipoVia.CAMPO_CODWANDA, OperadorWhere.OP_LIKE, inteWS.getDatoContacto().getTipoVia());
						via = api.obtenerTiposVia(null, whereVia, null);
						
						if(via != null && via.length > 0){
							datosContacto.setTIPOVIA(via[0]);
						}
						datosContacto.setEMAIL(inteWS.getDatoContacto().getEmail());
						datosContacto.setESCALERA(inteWS.getDatoContacto().getEscalera());
						datosContacto.setFAX(inteWS.getDatoContacto().getFax());
						datosContacto.setLETRA(inteWS.getDatoContacto().getLetra());
						datosContacto.setNOMBREVIA(inteWS.getDatoContacto().getNombreVia());
						datosContacto.setNUMERO(inteWS.getDatoContacto().getNumero());
						datosContacto.setPISO(inteWS.getDatoContacto().getPiso());
						datosContacto.setPUERTA(inteWS.getDatoContacto().getPuerta());
						datosContacto.setTELEFONO(inteWS.getDatoContacto().getTelefono());
						datosContacto.setTLFMOVIL(inteWS.getDatoContacto().getMovil());
					}
					
					//Obtenemos el interesado.
					ClausulaWhere whereI = new ClausulaWhere();
					whereI.addExpresion(TrInteresado.CAMPO_CIWA, OperadorWhere.OP_LIKE, inteWS.getCiwaInteresado());
					 
					inteCon = api.obtenerInteresados(whereI, null);
					//Si el interesado que se desea insertar no esta creado se genera el consiguiente mensaje de error.
					if(inteCon == null || inteCon.length == 0){
						throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_ACCION_EXP, api.obtenerMensajeError(TrUtilWS.EXCP_NO_ACCION_EXP), TrUtilWS.COMPONENTE_POR_DEFECTO,
												   "INTERESADO NO ENCONTRADO: " + inteWS.getCiwaInteresado());
					}
				
					TrRazonInteres[]	razones;
					//Obtenemos la razon de interesado.
					TpoPK idRazonInt = null;
					if(inteWS.getIdRazonInteres() != null){
						ClausulaWhere whereR = new ClausulaWhere();
						whereR.addExpresion(TrRazonInteres.CAMPO_CODWANDA, OperadorWhere.OP_LIKE, inteWS.getIdRazonInteres());
						razones = api.obtenerRazonesInteres(whereR, null);
						if(razones != null && razones.length > 0){
							idRazonInt = razones[0].getREFRAZONINT();
						}
					}
					
					//Insercion del interesado al expediente.
					api.insertarInteresadoExpediente(idExp, idRazonInt, inteCon[0], datosContacto, inteWS.getObservaciones());
				}
			}

			//Evaluar la transicion inicial
			TrTransicionPosible[] transPos = consultarTransicionesAux(api, idExp.toString(), null);
			if(transPos != null){
				tramitarExpediente(busObject, idExp.toString(), transPos[0].getIdTransicion(), null, null, null, null, null);
			}else{
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_ACCION_EXP, api.obtenerMensajeError(TrUtilWS.EXCP_NO_ACCION_EXP), null, "TRANSICION INICIAL NO CREADA");
			}
			
			api.cerrarSesion(true);

			return idExp.getPkVal();
				
		}catch(Exception e){
		 	TrUtilWS.capturarExcepcion(api, e);
		}
		
		return null;
	}
	
	/**
	 * Obtiene los datos del estado actual de un expediente.
	 * @param busObject
	 * @param idExpediente Identificador del expediente del cual se desean obtener los datos.
	 * @return Listado del estado actual del expediente.
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public TrDatosExpediente consultarExpediente (BusObject busObject, String idExpediente)
		throws AxisFault
	{
		TrAPIUI 		api = null;
		
		log.info("WANTRE_ConsultarExpediente");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		if(idExpediente == null || idExpediente.equals("")){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
		}

		try{
			//Comprobacion de los parametros obligatorios
			TrUtilWS.comprobarBusObject(busObject);
			//---------------------------------------------------------------
			
			// Creamos el API
			api = crearAPI(idExpediente, "expediente", busObject.getUsuario());
		
			TrDatosExpediente res = new TrDatosExpediente();		
			TpoPK idExp = new TpoPK(new BigDecimal(idExpediente));
			
			//Parametros para obtener los cambios de procedimiento vigentes.
			ClausulaWhere where = new ClausulaWhere();
			where.addExpresion(TrCambioProcedimientoExpediente.CAMPO_VIGENTE, OperadorWhere.OP_LIKE, "S");
			
			ClausulaOrderBy orderBy = new ClausulaOrderBy();
			orderBy.addExpresion(TrCambioProcedimientoExpediente.CAMPO_FECHA, OperadorOrderBy.ASCENDENTE);
		
			//Obtencion de los datos del expediente
			TrExpediente datosExpediente = api.obtenerDatosExpediente(idExp);
			if(datosExpediente == null){
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_EXPEDIENTE, api.obtenerMensajeError(TrUtilWS.EXCP_NO_EXPEDIENTE), null, null);
			}
			
			res.setFechaAlta(TrUtilWS.dateToString(datosExpediente.getFECHAALTA()));
			if(datosExpediente.getDEFPROC() != null && datosExpediente.getDEFPROC().getREFDEFPROC() != null){
				res.setIdProcedimiento(datosExpediente.getDEFPROC().getREFDEFPROC().toString());
			}
			
			ClausulaWhere whereProc = new ClausulaWhere();
			whereProc.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, datosExpediente.getDEFPROC().getREFDEFPROC().toString());
			TrDefProcedimiento[] versiones = api.obtenerDefProcedimientosDefinidos(null, whereProc, null);
			if(versiones != null && versiones.length > 0){
				res.setNombreProcedimiento(versiones[0].getDESCRIPCION());
			}
			
			res.setNumExpediente(datosExpediente.getNUMEXP());
			res.setObservaciones(datosExpediente.getOBSERVACIONES());
			
			//Obtenemos el codigo de organismo.
			String idUniOrg = null;
			TrOrganismo[] uniOrg;
			if(datosExpediente.getORGANISMO() != null && datosExpediente.getORGANISMO().getREFORGANISMO() != null){
				ClausulaWhere whereU = new ClausulaWhere();
				whereU.addExpresion(TrOrganismo.CAMPO_REFORGANISMO, OperadorWhere.OP_IGUAL, datosExpediente.getORGANISMO().getREFORGANISMO().toString());
				uniOrg = api.obtenerOrganismos(null, whereU, null);
				if(uniOrg != null && uniOrg.length > 0){
					idUniOrg = uniOrg[0].getCIWA();
				}
			}
			
			//Obtenemos el codigo del organismo que envia.
			String idUniOrgEnvia = null;
			if(datosExpediente.getORGENVIA() != null && datosExpediente.getORGENVIA().getREFORGANISMO() != null){
				ClausulaWhere whereU = new ClausulaWhere();
				whereU.addExpresion(TrOrganismo.CAMPO_REFORGANISMO, OperadorWhere.OP_IGUAL, datosExpediente.getORGENVIA().getREFORGANISMO().toString());
				uniOrg = api.obtenerOrganismos(null, whereU, null);
				if(uniOrg != null && uniOrg.length > 0){
					idUniOrgEnvia = uniOrg[0].getCIWA();
				}
			}
			
			res.setOrganismoEnvia(idUniOrgEnvia);
			res.setOrganismoPertenece(idUniOrg);
			res.setTituloExpediente(datosExpediente.getTITULOEXP());
		
			//Obtencion de la relacion de expedientes
			TrRelacionExpediente[] relacionados = api.obtenerRelacionesExpediente(idExp, null, null);
			TrExpedienteRelacionado[] relacionadosWS = null;
			if(relacionados != null && relacionados.length > 0){
				
				//Relocando los expedientes relacionados al formato de respuesta.
				TrExpedienteRelacionado relWS;
				relacionadosWS = new TrExpedienteRelacionado[relacionados.length];
				for (int i=0;i<relacionados.length;i++){
					relWS = new TrExpedienteRelacionado();
					if(relacionados[i].getREFEXPEDIENTE() != null && relacionados[i].getREFEXPEDIENTE().getPkVal() != null){
						relWS.setIdExpediente(relacionados[i].getREFEXPEDIENTE().toString());
					}
					relWS.setNumero(relacionados[i].getNUMEXP());
					relWS.setObservaciones(relacionados[i].getOBSERVACIONES());
					relWS.setTipoRelacion(relacionados[i].getTIPORELACION());
					relWS.setTitulo(relacionados[i].getTITULOEXP());
					
					relacionadosWS[i] = relWS;
				}
			}
			
			res.setExpedientesRelacionados(relacionadosWS);
			
			//Obtencion de las transiciones accesibles.
			ArrayList transPosWSAux = new ArrayList();
			TrFaseActual[]fasesActualesWS = null;
			TrTransicion[] eventos = api.obtenerEventosPosibles(datosExpediente.getDEFPROC().getREFDEFPROC(), datosExpediente.getREFEXP(), null, "S", true, null, null);
			if(eventos != null && eventos.length > 0){
				for(int i=0; i<eventos.length; i++){
					transPosWSAux.add(transicionToWS(api, eventos[i], null, datosExpediente.getDEFPROC().getREFDEFPROC(), "S"));
				}
			}
				
			//Obtencion de las fases en las que se encuentra el expediente
			fasesActualesWS = consultarFaseActualAux( api, idExpediente);
			TrTransicionPosible[] transPosWS = null;
			if(fasesActualesWS != null && fasesActualesWS.length > 0){
				TrTransicionPosible[] transPos;
				for(int i=0; i<fasesActualesWS.length; i++){
					transPos = consultarTransicionesAux(api, idExpediente, fasesActualesWS[i].getFase().getIdFase());
					if(transPos != null && transPos.length > 0){
						for(int j=0; j<transPos.length; j++){
							transPosWSAux.add(transPos[j]);
						}
					}
				}
			}
			
			if(transPosWSAux.size() > 0){
				//Componiendo las transiciones posibles obtenidas.
				transPosWS = new TrTransicionPosible[transPosWSAux.size()];
				for(int i=0; i<transPosWSAux.size(); i++){
					transPosWS[i] = (TrTransicionPosible)transPosWSAux.get(i);
				}
			}
			
			//Asignacion de las fases actuales y transiciones posibles.
			res.setFasesActuales(fasesActualesWS);
			res.setTransicionesPosibles(transPosWS);
		
			//Obtencion de los interesados.
			ralreria.bd.trapi.trapiui.tpo.TrInteresadoExpediente[] interesados = api.obtenerInteresadosExpediente(idExp, null, null, null, null);
			TrInteresadoExpediente[] interesadosWS = null;
			if(interesados != null && interesados.length > 0){
				interesadosWS = new TrInteresadoExpediente[interesados.length];
				
				for(int i=0; i<interesados.length; i++){
					interesadosWS[i] = new TrInteresadoExpediente();
					if(interesados[i].getINTERESADO() != null){
						interesadosWS[i].setApellido1(interesados[i].getINTERESADO().getAPELLIDO1());
						interesadosWS[i].setApellido2(interesados[i].getINTERESADO().getAPELLIDO2());
						interesadosWS[i].setNombre(interesados[i].getINTERESADO().getNOMBRE());
						interesadosWS[i].setCiwaInteresado(interesados[i].getINTERESADO().getCIWA());
					}
					
					if(interesados[i].getRAZONINT() != null){
						interesadosWS[i].setIdRazonInteres(interesados[i].getRAZONINT().getCODWANDA());
					}
					
					//Obtencion de los datos de contacto del interesado.
					TrDatoContacto datoContactoWS = null;
					TrDatosContacto[] datoContacto = null;
					if(interesados[i].getINTERESADO() != null && interesados[i].getINTERESADO().getREFDATOCONT() != null){
						ClausulaWhere whereDato = new ClausulaWhere();
						whereDato.addExpresion(TrDatosContacto.CAMPO_REFDATOCONT, OperadorWhere.OP_IGUAL, interesados[i].getINTERESADO().getREFDATOCONT().toString() );
						datoContacto=api.obtenerDatosContactoInteresado(interesados[i].getINTERESADO().getREFINTERESADO(), whereDato, null);
					}
					
					if(datoContacto != null && datoContacto.length > 0){
						datoContactoWS = new TrDatoContacto();
						if(datoContacto[0].getMUNICIPIO() != null){
							datoContactoWS.setCodMunicipio(datoContacto[0].getMUNICIPIO().getCODMUNICIPIO());
							
							if(datoContacto[0].getMUNICIPIO().getPROVINCIA() != null){
								datoContactoWS.setCodProvincia(datoContacto[0].getMUNICIPIO().getPROVINCIA().getCODPROVINCIA());
							}	
						}
						
						if(datoContacto[0].getPAIS() != null){
							datoContactoWS.setCodPais(datoContacto[0].getPAIS().getCODPAIS());
						}
							
						datoContactoWS.setCodPostal(datoContacto[0].getCODPOSTAL());
						datoContactoWS.setEmail(datoContacto[0].getEMAIL());
						datoContactoWS.setEscalera(datoContacto[0].getESCALERA());
						datoContactoWS.setFax(datoContacto[0].getFAX());
						datoContactoWS.setLetra(datoContacto[0].getLETRA());
						datoContactoWS.setMovil(datoContacto[0].getTLFMOVIL());
						datoContactoWS.setNombreVia(datoContacto[0].getNOMBREVIA());
						datoContactoWS.setNumero(datoContacto[0].getNUMERO());
						datoContactoWS.setPiso(datoContacto[0].getPISO());
						datoContactoWS.setPuerta(datoContacto[0].getPUERTA());
						datoContactoWS.setTelefono(datoContacto[0].getTELEFONO());
					   
						if(datoContacto[0].getTIPOVIA() != null){
							datoContactoWS.setTipoVia(datoContacto[0].getTIPOVIA().getCODWANDA());
						}
					}
					
					interesadosWS[i].setDatoContacto(datoContactoWS);
				}	
			}
			
			res.setInteresados(interesadosWS);
			
			api.cerrarSesion(true);

			return res;
				
		}catch(Exception e){
		 	TrUtilWS.capturarExcepcion(api, e);
		}
		
		return null;
	}
	
	/**
	 * Permite obtener las fases en las que se encuentra un expediente.
	 * @param busObject
	 * @param idExpediente Expediente del cual se desea obtener la fase actual.
	 * @return Listado de las fases en las que se encuentra un expediente.
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public TrFaseActual[] consultarFaseActual (BusObject busObject, String idExpediente)
		throws AxisFault
	{
		TrAPIUI 		api = null;
		
		log.info("WANTRE_ConsultarFaseActual");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		if(idExpediente == null || idExpediente.equals("")){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
		}
		
		try{
			
			//Comprobacion de los parametros obligatorios
			TrUtilWS.comprobarBusObject(busObject);
			//---------------------------------------------------------------
			// Creamos el API
			api = crearAPI(idExpediente, "expediente", busObject.getUsuario());
			
			//Realizacion de la consulta.
			TrFaseActual[] fasesActualesWS = consultarFaseActualAux( api, idExpediente);
		
			api.cerrarSesion(true);
			return fasesActualesWS;
				
		}catch(Exception e){
		 	TrUtilWS.capturarExcepcion(api, e);
		}
		
		return null;
	}
	
	
	/**
	 * Permite obtener las transiciones accesibles desde una fase determinada.
	 * @param busObject
	 * @param idExpediente Expediente del cual se desea obtener las transiciones.
	 * @param idFase Fase del expediente de la cual se desea obtener las transiciones accesibles.
	 * @return Listado con las transiciones accesibles desde una fase.
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public TrTransicionPosible[] consultarTransiciones (BusObject busObject, String idExpediente, BigDecimal idFase)
		throws AxisFault
	{
		TrTransicionPosible[] transPosWS = null;
		TrAPIUI 		api = null;
		
		log.info("WANTRE_ConsultarTransiciones");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		if(idExpediente == null || idExpediente.equals("") ||
		   idFase == null){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
		}
		
		try{
			//Comprobacion de los parametros obligatorios
			TrUtilWS.comprobarBusObject(busObject);
			//---------------------------------------------------------------
			// Creamos el API
			api = crearAPI(idExpediente, "expediente", busObject.getUsuario());
			
			//Realizacion de la consulta.
			transPosWS = consultarTransicionesAux( api, idExpediente, idFase);
				
			api.cerrarSesion(true);
			return transPosWS;
			
		}catch(Exception e){
		 	TrUtilWS.capturarExcepcion(api, e);
		}
		
		return null;
	}
	
	
	/**
	 * Permite la tramitación de un expediente a través de la ejecución de una transición.
	 * @param busObject
	 * @param idExpediente Identificador del expediente a tramitar.
	 * @param idTransicion Transicion de tramitación que se desea ejecutar sobre la fase que se identifica por idFase.
	 * @param idFase Identificador de la fase que se desea tramitar.
	 * @param fecha Fecha a la que tendra efecto la tramitación.
	 * @param fechaLimite Fecha limite de vigencia de la tramitación.
	 * @param tipoReserva Tipo de reserva de la fase: 'E' o 'F'.
	 * @param observaciones 
	 * @return Mensajes de aviso devueltos por el API de tramitacion al evaluar las condiciones y acciones de la transicion seleccionada.
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public TrMensajeCondicionAccion[] tramitarExpediente (BusObject busObject, String idExpediente, BigDecimal idTransicion, 
														BigDecimal idFase, String fecha, String fechaLimite, 
														String tipoReserva, String observaciones)
		throws AxisFault
	{
		TrAPIUI 		api = null;
		
		log.info("WANTRE_TramitarExpediente");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		if(idExpediente == null || idExpediente.equals("") ||
		   idTransicion == null){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
		}
		
		//Comprobacion de los parametros opcionales
		TpoDate fechaT = TrUtilWS.stringToDate(fecha);
		TpoDate fechaLimiteT = TrUtilWS.stringToDate(fechaLimite);
		
		if(tipoReserva != null && !tipoReserva.equals("E") && !tipoReserva.equals("F")){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
		}
		//---------------------------------------------------------------
		
		try{
	
			//Comprobacion de los parametros obligatorios
			TrUtilWS.comprobarBusObject(busObject);
			//---------------------------------------------------------------
			
			// Creamos el API
			api = crearAPI(idExpediente, "expediente", busObject.getUsuario());
			
			TpoPK 	idExp = new TpoPK(new BigDecimal(idExpediente));
			TpoPK 	idTrans = new TpoPK(idTransicion);
			TpoPK	idFas = null;
		
			//Seleccionamos el  expediente.
			TrExpediente datosExpediente = api.obtenerDatosExpediente(idExp);
			if(datosExpediente == null){
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_EXPEDIENTE, api.obtenerMensajeError(TrUtilWS.EXCP_NO_EXPEDIENTE), null, null);
			}
			
			if(idFase != null){
				//Seleccionamos la Fase del procedimiento
				idFas = new TpoPK(idFase);
				TrFase[] datosFase = api.obtenerDatosFase(idFas, null, null);
				if(datosFase == null || datosFase.length == 0){
					throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FASE, api.obtenerMensajeError(TrUtilWS.EXCP_NO_FASE), null, null);
				}	
			}
				
			//Tramitar la transicion
			ralreria.bd.trapi.trapiui.tpo.TrMensajeCondicionAccion[] menConAcc = api.tramitarExpediente(idExp, idFas,idTrans, datosExpediente.getDEFPROC().getREFDEFPROC(), fechaT, fechaLimiteT, tipoReserva, observaciones, false);

			TrMensajeCondicionAccion[] menConAccWS = null;
			if(menConAcc != null){
				menConAccWS = new TrMensajeCondicionAccion[menConAcc.length];
				for(int i=0; i<menConAcc.length; i++){
					TrMensajeCondicionAccion mensWS = new TrMensajeCondicionAccion();
					mensWS.setDescripcion(menConAcc[i].getDESCRIPCION());
					mensWS.setMensaje(menConAcc[i].getMENSAJE());
					mensWS.setNombre(menConAcc[i].getNOMBRE());
					mensWS.setTipo(menConAcc[i].getTIPO());
					menConAccWS[i] = mensWS;
				}
			}
			
			api.cerrarSesion(true);

			return menConAccWS;
				
		}catch(Exception e){
		 	TrUtilWS.capturarExcepcion(api, e);
		}
		
		return null;
	}
	
	/**
	 * Permite la transmisión de datos del expediente a la aplicación origen. 
	 * @param busObject
	 * @param idExpediente Identificador del expediente del que se desan obtener datos.
	 * @param mensajeXML XML con los datos del expediente a transmitir.
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public void enviarDatosExpediente (BusObject busObject, String idExpediente, String mensajeXML)
		throws AxisFault
	{
		TrAPIUI 		api = null;
		
		log.info("WANTRE_EnviarDatosExpediente");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		//Comprobacion de los parametros obligatorios
		TrUtilWS.comprobarBusObject(busObject);
		//---------------------------------------------------------------
		
	}

	/**
	 * Obtiene los datos de un expediente para enviar a la aplicación origen.
	 * @param busObject
	 * @param idExpediente Identificador del expediente del que se desean obtener su datos.
	 * @return XML de ejemplo con datos de un expediente.
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public String devolverDatosExpediente (BusObject busObject, String idExpediente)
		throws AxisFault
	{
		TrAPIUI 		api = null;
		
		log.info("WANTRE_DevolverDatosExpediente");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		//Comprobacion de los parametros obligatorios
		TrUtilWS.comprobarBusObject(busObject);
		//---------------------------------------------------------------
		
		if(idExpediente == null || idExpediente.equals("")){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
		}
		
		try {
			TrUtilWS.comprobarBusObject(busObject);
			
			log.info("Expediente:" + idExpediente);
			String mensajeXML = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>";
			mensajeXML += "<EXPEDIENTE id=\"120\" numero=\"rwer\" titulo=\"rwer\" organo=\"CONSEJERÍA DE JUSTICIA Y ADMON.\"" +
									  " organo_envia=\"CONSEJERÍA DE EMPLEO\" sistema=\"SYS_PRUEBA\" motor_tramita=\"TREW@\"" +
									  " def_procedimiento_id=\"564\" def_procedimiento=\"PPRB_6\" observaciones=\"werewr\">";
			mensajeXML += "  <EVOLUCION>";
			mensajeXML += "    <FASE_EXP id=\"316\" fase_id=\"2513\" fase=\"FASE INICIO\" denominacion=\"FASE DE INICIO DEL PROCEDIMIENTO DE PRUEBA DE BLOQUES\"" +
										" metafase=\"M1\" transicion_id=\"6094\" transicion=\"INICIO\" fecha_comienzo=\"14/09/2005 00:00:00\"" +
										" usuario=\"RALRERIA_V100\" nombre=\"RALRERIA_V100 A B\" abierta_evento=\"N\"" +
										" def_procedimiento_id=\"564\" def_procedimiento=\"PPRB_6\" />";
			mensajeXML += "    <FASE_EXP id=\"317\" fase_id=\"2520\" fase=\"FASE EVENTO EN\" denominacion=\"--\"" +
										" metafase=\"M1\" transicion_id=\"6102\" transicion=\"EVENTO EN\" fecha_comienzo=\"14/09/2005 00:00:00\"" +
										" fecha_finalizacion=\"14/09/2005 00:00:00\" usuario=\"RALRERIA_V100\" nombre=\"RALRERIA_V100 A B\" abierta_evento=\"S\"" +
										" def_procedimiento_id=\"564\" def_procedimiento=\"PPRB_6\" />";
			mensajeXML += "    <FASE_EXP id=\"318\" fase_id=\"2525\" fase=\"FASE 3\" denominacion=\"--\"" +
										" metafase=\"M1\" transicion_id=\"6115\" transicion=\"EN_F3\" fecha_comienzo=\"14/09/2005 00:00:00\"" +
										" fecha_maxima=\"25/09/2005 00:00:00\" observaciones=\"Cabio motivado por exigencias del usuario\"" +
										" usuario=\"RALRERIA_V100\" nombre=\"RALRERIA_V100 A B\" abierta_evento=\"S\"" +
										" def_procedimiento_id=\"564\" def_procedimiento=\"PPRB_6\" />";
			mensajeXML += "    <FASE_EXP id=\"319\" fase_id=\"2520\" fase=\"FASE EVENTO EN\" denominacion=\"--\" " +
										"metafase=\"M1\" transicion_id=\"6102\" transicion=\"EVENTO EN\" " +
										"fecha_comienzo=\"14/09/2005 00:00:00\" observaciones=\"nuevo en\" usuario=\"RALRERIA_V100\" nombre=\"RALRERIA_V100 A B\" abierta_evento=\"S\" " +
										"def_procedimiento_id=\"564\" def_procedimiento=\"PPRB_6\" />";
			mensajeXML += "  </EVOLUCION>";
			mensajeXML += "</EXPEDIENTE>";
			
			return mensajeXML;		
		}
		catch(Exception e) {
			e.printStackTrace();
			TrUtilWS.capturarExcepcion(api, e);
		}
		
		return null;
	}
	
	/**
	 * Permite incorporar un documento a una determinada fase de un expediente. 
	 * @param busObject
	 * @param idExpediente Identificador del expediente al cual se le desea incorporar el documento que se recibe.
	 * @param idFase Identificador de la fase del expediente al cual se desea incorporar el documento.
	 * @param idTipoDocumento Tipo de documento que se va a adjuntar.
	 * @param nombre Nombre del documento (no se utiliza).
	 * @param fecha Fecha a la cual se adjuntó el documento.
	 * @param observaciones 
	 * @param formato Formato del documento adjuntado.
	 * @param nombreFichero 
	 * @param documento Documento que se desea incorporar.
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public void enviarDocumento (BusObject busObject, String idExpediente, BigDecimal idFase, String idTipoDocumento, 
									String nombre, String fecha, String observaciones, String formato, String nombreFichero, byte[] documento)
		throws AxisFault
	{
		TrAPIUI 		api = null;
		
		log.info("WANTRE_EnviarDocumentoExpediente");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		if(idExpediente == null || idExpediente.equals("") ||
		   idFase == null ||
		   idTipoDocumento == null || idTipoDocumento.equals("") ||
		   documento == null){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
		}
		//---------------------------------------------------------------
		
		//Comprobacion de los parametros opcionales
		TpoDate fechaT = TrUtilWS.stringToDate(fecha);
		//---------------------------------------------------------------
		
		try{
			TrUtilWS.comprobarBusObject(busObject);
			// Creamos el API
			api = crearAPI(idExpediente, "expediente", busObject.getUsuario());
			
			//Desde el API se seleccionan los datos del expediente
			TpoPK idExp = new TpoPK(new BigDecimal(idExpediente));
			TrExpediente datosExpediente = api.obtenerDatosExpediente(idExp);
			if(datosExpediente == null){
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_EXPEDIENTE, api.obtenerMensajeError(TrUtilWS.EXCP_NO_EXPEDIENTE), null, null);
			}
			
			//Desde el API se seleccionan los datos de la fase
			TpoPK	idFas = new TpoPK(idFase);
			TrFase[] datosFase = api.obtenerDatosFase(idFas, null, null);
			if(datosFase == null || datosFase.length == 0){
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FASE, api.obtenerMensajeError(TrUtilWS.EXCP_NO_FASE), null, null);
			}	
			
			//Se obtiene el tipo de documento para el identificador proporcionado
			ClausulaWhere where = new ClausulaWhere();
			
			where.addExpresion(TrTipoDocumento.CAMPO_CODWANDA, OperadorWhere.OP_LIKE, idTipoDocumento);
			TrTipoDocumento[] tipoDoc = api.obtenerTiposDocumento(null, where, null);

			if(tipoDoc == null || tipoDoc.length == 0){
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_TIPO_DOC, api.obtenerMensajeError(TrUtilWS.EXCP_NO_TIPO_DOC), null, null);
			}	

			//Se incorpora el nuevo documento
			TpoPK idDocExp = new TpoPK ();
			api.incorporarDocumentoNoDefinido(idExp, tipoDoc[0].getREFTIPODOC(), idFas, fechaT, "N", "N", null, observaciones, idDocExp);
		 
			//Se adjunta el documento recibido
			InputStream fichero = new ByteArrayInputStream(documento);
			api.adjuntarFicheroDocumento(idDocExp, fichero, nombreFichero, formato, documento.length);
			
			api.cerrarSesion(true);
		}
		catch( Exception e ){
			TrUtilWS.capturarExcepcion(api, e);
		}
	}

	/**
	 * Dar de baja a un expediente identificado por idExpediente.
	 * @param busObject
	 * @param idExpediente Identificador del expediente a eliminar.
	 * @throws AxisFault Excepción generada en caso de error.
	 */
	public void borrarExpediente (BusObject busObject, String idExpediente)
		throws AxisFault
	{
		TrAPIUI 		api = null;
		
		log.info("WANTRE_BorrarExpediente");
		log.info("Primitiva:" + busObject.getNombrePrimitiva());
		log.info("Usuario:" + busObject.getUsuario());
		
		if(idExpediente == null || idExpediente.equals("")){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
		}
		//---------------------------------------------------------------
		
		try{
			TrUtilWS.comprobarBusObject(busObject);
			// Creamos el API
			api = crearAPI(idExpediente, "expediente", busObject.getUsuario());
				
			TpoPK idExp = new TpoPK(new BigDecimal(idExpediente));
			//Desde el API se seleccionan los datos del expediente
			TrExpediente datosExpediente = api.obtenerDatosExpediente(idExp);
			if(datosExpediente == null){
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_EXPEDIENTE, api.obtenerMensajeError(TrUtilWS.EXCP_NO_EXPEDIENTE), null, null);
			}
			
			TrFaseActualExpediente[] fasesActuales = api.obtenerFaseActualExpediente(idExp, null, null);
			if(fasesActuales != null && fasesActuales.length > 0){
				//El expediente tiene fases asociadas.
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_ACCION_EXP, api.obtenerMensajeError(TrUtilWS.EXCP_NO_ACCION_EXP), null, "EL EXPEDIENTE TIENE FASES ASOCIADAS");
			}else{
				//El expediente no tiene fases actuales.
				api.eliminarExpediente(idExp);
			}
						
			api.cerrarSesion(true);
			
		}catch(Exception e){
			TrUtilWS.capturarExcepcion(api, e);
		}
	}
	
	/**
	 * Obtiene la consulta de procedimientos que cumplen unos determinados criterios de búsqueda.
	 * @param api TrAPIUI del que se van a valer para ejectuar la accion.
	 * @param refProc Identificador interno del procedimiento.
	 * @param idProcedimiento Identificador externo del procedimiento.
	 * @param procedimiento Nombre del procedimiento.
	 * @param sistema Sistema al que pertenece.
	 * @return Listado con los procedimientos dados de alta en el sistema que vayan
     * a ser accedidos desde los webservices y cumplan los criterios de búsqueda 
     * introducidos. 
	 * @throws TrException Excepción generada en caso de error.
	 * @throws AxisFault  Excepción generada en caso de error.
	 */
	private TrProcedimiento[] consultarProcedimientosAux (TrAPIUI api, TpoPK refProc, String idProcedimiento, String procedimiento, String sistema)
		throws TrException, AxisFault
	{
		TrProcedimiento[] versionWS = null;
		//Criterios de busqueda de los procedimientos.
		ClausulaWhere where = new ClausulaWhere();
		where.addExpresion(TrDefProcedimiento.CAMPO_CODWANDA, OperadorWhere.OP_IS_NOT_NULL);
		if(refProc != null){
			where.addExpresion(TrDefProcedimiento.CAMPO_REFDEFPROC, OperadorWhere.OP_IGUAL, refProc.toString());
		}
		if(idProcedimiento != null){
			where.addExpresion(TrDefProcedimiento.CAMPO_CODWANDA, OperadorWhere.OP_IGUAL, idProcedimiento);
		}
		if(procedimiento != null){
			where.addExpresion(TrDefProcedimiento.CAMPO_DESCRIPCION, OperadorWhere.OP_LIKE, procedimiento);
		}
		if(sistema != null){
			ClausulaWhere whereSist = new ClausulaWhere();
			whereSist.addExpresion(TrSistema.CAMPO_CODSTMA, OperadorWhere.OP_LIKE, sistema);
			TrSistema[] sistemas = api.obtenerSistemas(null, whereSist, null);
			if(sistemas != null && sistemas.length > 0 && sistemas[0].getREFSTMA() != null){
				where.addExpresion(TrDefProcedimiento.CAMPO_REFSTMA, OperadorWhere.OP_IGUAL, sistemas[0].getREFSTMA().toString());	
			}
		}
		
		//Seleccionamos el procedimiento.
		TrDefProcedimiento[] version = api.obtenerDefProcedimientosDefinidos(null, where, null);
		if(version != null && version.length > 0){
			//Se rellena el objeto WS con los datos del objeto del api.
			versionWS = new TrProcedimiento[version.length];
			for(int i=0; i<version.length; i++){
				versionWS[i] = new TrProcedimiento();
				versionWS[i].setIdProcedimiento(version[i].getCODWANDA());
				versionWS[i].setNombreProcedimiento(version[i].getDESCRIPCION());
				if(version[i].getSTMA()!= null){
					versionWS[i].setSistema(version[i].getSTMA().getCODSTMA());
				}
			}
		}else{
			//La consulta no ha devuelto ningún procedimiento.
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PROCEDIMIENTO, api.obtenerMensajeError(TrUtilWS.EXCP_NO_PROCEDIMIENTO), null, null);
		}
		
		return versionWS;
	}
	
	/**
	 * Permite consultar una fase actual de un expediente.
	 * @param api TrAPIUI del que se van a valer para ejectuar la accion.
	 * @param idExpediente Expediente del cual se desean obtener las fases actuales.
	 * @return Listado de fases actuales de un expediente.
	 * @throws AxisFault  Excepción generada en caso de error.
	 * @throws TrException Excepción generada en caso de error.
	 */
	private TrFaseActual[] consultarFaseActualAux (TrAPIUI api, String idExpediente)
		throws AxisFault, TrException
	{
		//Identificador del expediente
		TpoPK idExp = new TpoPK(new BigDecimal(idExpediente));
		//Seleccionas la fase actual del expediente.
		TrFaseActualExpediente[] fasesActuales = api.obtenerFaseActualExpediente(idExp, null, null);
		TrFaseActual[] fasesActualesWS = null;
		if(fasesActuales != null && fasesActuales.length > 0){
			fasesActualesWS = new TrFaseActual[fasesActuales.length];
			for(int i=0; i<fasesActuales.length; i++){
				TrFaseActual faseWS = new TrFaseActual();
				
				faseWS.setAbiertaEvento(fasesActuales[i].getABIERTAEVENTO());
				
				if(fasesActuales[i].getREFTRANSICION() != null){
					TrTransicion[] tran = api.obtenerDatosTransicion(fasesActuales[i].getREFTRANSICION(), null, null);
					if(tran != null && tran.length > 0){
						if(tran[0].getPLAZO() != null){
							faseWS.setDescFechaLimite(tran[0].getPLAZO().getDESCFECHALIMITE());
						}
						
						if(tran[0].getREFTRANPROV() != null){
							faseWS.setIdTransicionProvocada(tran[0].getREFTRANPROV().getPkVal());
						}
					}
				}
				
				if(fasesActuales[i].getFASE() != null){
					faseWS.setFase(faseToWS(api, fasesActuales[i].getFASE()));
				}
				
				if(fasesActuales[i].getFECHAENTRADA() != null){
					faseWS.setFechaEntrada(TrUtilWS.dateToString(fasesActuales[i].getFECHAENTRADA()));
				}
				if(fasesActuales[i].getFECHALIMITE() != null){
					faseWS.setFechaLimite(TrUtilWS.dateToString(fasesActuales[i].getFECHALIMITE()));
				}
				
				if(fasesActuales[i].getREFFASEPADRE() != null){
					faseWS.setIdFasePadre(fasesActuales[i].getREFFASEPADRE().getPkVal());
				}
				
				if(fasesActuales[i].getFASE().getDEFPROC() != null){
					faseWS.setIdProcedimiento(fasesActuales[i].getFASE().getDEFPROC().getREFDEFPROC().toString());
				}
				
				faseWS.setNombreUsuario(fasesActuales[i].getNOMBREUSU());
				faseWS.setNombreUsuarioBlq(fasesActuales[i].getNOMBREUSUBLQ());
				faseWS.setObservaciones(fasesActuales[i].getOBSERVACIONES());
				faseWS.setUsuario(fasesActuales[i].getUSUARIO());
				faseWS.setUsuarioBlq(fasesActuales[i].getUSUARIOBLQ());
				
				fasesActualesWS[i] = faseWS;
			}
		}
		
		return fasesActualesWS;
	}
	
	/**
	 * Permite consulta las transiciones accesibles desde una fase determinada.
	 * @param api TrAPIUI del que se van a valer para ejectuar la accion.
	 * @param idExpediente Expediente del que se desan obtener las transiciones accesibles.
	 * @param idFase Fase del expediente de la cual se desea obtener las transiciones.
	 * @return Listado con las transiciones accesibles.
	 * @throws AxisFault  Excepción generada en caso de error.
	 * @throws TrException Excepción generada en caso de error.
	 */
	private TrTransicionPosible[] consultarTransicionesAux (TrAPIUI api, String idExpediente, BigDecimal idFase)
		throws AxisFault, TrException
	{
		//Desde el API se seleccionan los datos del expediente.
		TpoPK 		idExp = new TpoPK (new BigDecimal(idExpediente));
		TrExpediente datosExpediente = api.obtenerDatosExpediente(idExp);
		
		if(datosExpediente == null){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_EXPEDIENTE, api.obtenerMensajeError(TrUtilWS.EXCP_NO_EXPEDIENTE), null, null);
		}
		
		TpoPK 		idFas = new TpoPK(idFase);
		
		//Seleccionamos la Fase del procedimiento.
		TrFase[] datosFase = api.obtenerDatosFase(idFas, null, null);
		
		if(datosFase == null || datosFase.length == 0){
			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FASE, api.obtenerMensajeError(TrUtilWS.EXCP_NO_FASE), null, null);
		}
		//--------------------------------------------------------------------
		
		//Obtenemos las transiciones posibles.
		TrTransicion[] transPos = api.obtenerTransicionesPermitidas(idFas, datosExpediente.getDEFPROC().getREFDEFPROC(), idExp, null, "S", true, null, null);
	
		TrTransicionPosible[] transPosWS = null;
		if(transPos != null && transPos.length > 0){
			transPosWS = new TrTransicionPosible[transPos.length];
			for(int i=0; i<transPos.length; i++){
				transPosWS[i] = transicionToWS(api, transPos[i], datosFase[0], datosExpediente.getDEFPROC().getREFDEFPROC(), "N");
			}
		}
		
		return transPosWS;
	}
	
	/**
	 * Crea un TrAPIUI en base a un identificador perteneciente, como puede ser un identificador
	 * de expediente o de procedimiento.
	 * @param identificador Cadena identificadora del objeto al que hace referencia.
	 * @param tipo Tipo del objeto identificado por el atributo indetificador.
	 * @param usuario Usuario del TrAPIUI.
	 * @return TrAPIUI generado a partir del objeto identificado por la cadena identificadora.
	 * @throws TrException Excepción generada en caso de error.
	 * @throws AxisFault  Excepción generada en caso de error.
	 */
	private TrAPIUI crearAPI(String identificador, String tipo, String usuario)
	throws TrException, AxisFault{
		String sistema = null;
		TrAPIUI api = null;
		TrProcedimiento[] datosProc = null;
		
		// Creamos el API sin establecer conexion al sistema
		api = TrAPIUIFactory.crearAPIUI(TrServicioWS.perfil, null);
		boolean creado = false;
		try{
		
			if(tipo.equals("procedimiento")){
				//Desde el API se seleccionan los datos del procedimiento.
				datosProc = consultarProcedimientosAux(api, null, identificador, null, null);
			}else if(tipo.equals("expediente")){
				//Desde el API se seleccionan los datos del expediente.
				TpoPK exp = new TpoPK(new BigDecimal(identificador));
				TrExpediente datosExpediente = api.obtenerDatosExpediente(exp);
			
				if(datosExpediente == null){
					throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_EXPEDIENTE, api.obtenerMensajeError(TrUtilWS.EXCP_NO_EXPEDIENTE), null, null);
				}
			
				datosProc = consultarProcedimientosAux(api, datosExpediente.getDEFPROC().getREFDEFPROC(), null, null, null);
		
			}
		
			if(datosProc == null){
				throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PROCEDIMIENTO, api.obtenerMensajeError(TrUtilWS.EXCP_NO_PROCEDIMIENTO), null, null);
			}
		
			//Reinicializamos el API con la configuracion adecuada.
			sistema = datosProc[0].getSistema();
			ClausulaWhere whereSist = new ClausulaWhere();
			whereSist.addExpresion(TrSistema.CAMPO_CODSTMA, OperadorWhere.OP_LIKE, sistema);
			TrSistema[] sistemas = api.obtenerSistemas(null, whereSist, null);
			if(sistemas != null && sistemas.length > 0 && sistemas[0].getREFSTMA() != null){
				api.establecerConfiguracionSistema(null, null, sistemas[0].getREFSTMA());
				api.establecerUsuarioSistema(usuario);
			}
			creado = true;
		}finally{
			if(!creado && api != null) api.cerrarSesion(false);
		}
		//--------------------------------------
		
		return api;
	}
	
	/**
	 * Convierte una TrTransicion en TrTransicionPosible.
	 * @param api TrAPIUI del que se van a valer para ejectuar la accion.
	 * @param transicion Transicion tratada de la que se va a obtener el objeto TrTransicionPosible.
	 * @param faseInicio Fase inicial de la transicion tratada.
	 * @param refProc Identificador del procedimiento al cual se asocia la transicion.
	 * @param esEvento Determina si la transición es un evento o no.
	 * @return TrTransicionPosible obtenida a partir de la TrTransicion.
	 * @throws AxisFault  Excepción generada en caso de error.
	 * @throws TrException Excepción generada en caso de error.
	 */
	public TrTransicionPosible  transicionToWS(TrAPIUI api, TrTransicion transicion, TrFase faseInicio, TpoPK refProc, String esEvento)
		throws TrException, AxisFault
	{
		TrTransicionPosible tranWS	= new TrTransicionPosible();
		
		if(transicion.getTIPOACTO() != null){
			tranWS.setActoAdministrativo(transicion.getTIPOACTO().getDESCRIPCION());
		}
		String[] avisos = null;
		
		TrCondicionAccionAviso[] avisosAA = api.obtenerCondicionesAccionesAvisos( refProc, transicion.getREFTRANSICION(), "T", "W", null, null);
		
		if(avisosAA != null && avisosAA.length > 0){
			avisos = new String[avisosAA.length];
			for( int k = 0; k < avisosAA.length; k++ ){
				avisos[k] = avisosAA[k].getNOMBRE();
			}
		}
		tranWS.setAvisos(avisos);
		tranWS.setDescFecha(transicion.getDESCFECHA());
		if(transicion.getPLAZO() != null){
			tranWS.setDescFechaLimite(transicion.getPLAZO().getDESCFECHALIMITE());
			tranWS.setNumUnidades(transicion.getPLAZO().getNUMUNIDADES());
			tranWS.setUnidad(transicion.getPLAZO().getUNIDAD());
		}
		
		tranWS.setDescripcion(transicion.getDESCRIPCION());
		tranWS.setEsEvento(esEvento);
		tranWS.setEtiqueta(transicion.getETIQUETA());
		tranWS.setEtiquetaLarga(transicion.getETIQUETALARGA());
		
		if(faseInicio != null){	
			tranWS.setFaseIni(faseToWS(api, faseInicio));
		}
		
		//Seleccionamos las Fases finales de la transicion.
		TrFase[] fasesFin = api.obtenerFasesFinTransicion(transicion.getREFTRANSICION(), refProc, null, null);
		if(fasesFin!=null && fasesFin.length > 0){
			ralreria.ws.tpo.TrFase[] fasesFinWS = new ralreria.ws.tpo.TrFase[fasesFin.length];
			for(int i=0; i<fasesFin.length; i++){
				log.info("Fase: "+fasesFin[i].getNOMBRE());
				fasesFinWS[i] = faseToWS(api, fasesFin[i]);
			}
			tranWS.setFasesFin(fasesFinWS);
		}
		
		if(transicion.getREFTRANSICION() != null){
			tranWS.setIdTransicion(transicion.getREFTRANSICION().getPkVal());
		}
		
		
		return tranWS;
	}
	
	/**
	 * Convierte un TrFase en TrFase.
	 * @param api TrAPIUI del que se van a valer para ejectuar la accion.
	 * @param fase Fase tratada.
	 * @return TrFase generada a partir de la TrFase proporcionada.
	 * @throws AxisFault  Excepción generada en caso de error.
	 * @throws TrException Excepción generada en caso de error.
	 */
	public ralreria.ws.tpo.TrFase faseToWS(TrAPIUI api, TrFase fase)
	throws TrException, AxisFault
	{
		ralreria.ws.tpo.TrFase faseWS	= new ralreria.ws.tpo.TrFase();
		
		faseWS.setNombre(fase.getNOMBRE());
		faseWS.setDescripcion(fase.getDESCRIPCION());
		if(fase.getREFFASE() != null){
			faseWS.setIdFase(fase.getREFFASE().getPkVal());
		}
		
		//Datos de la metafase de la fase.
		if(fase.getMETAFASE() != null){
			faseWS.setMetafase(fase.getMETAFASE().getNOMBRE());

			TrFase[] faseAux = api.obtenerDatosFase(fase.getREFFASE(), null, null);
			if(faseAux != null && faseAux.length > 0){
				if(faseAux[0].getMETAFASE() != null){
					faseWS.setDescMetafase(faseAux[0].getMETAFASE().getDESCRIPCION());
				}
			}
		}
		
		return faseWS;
	}

}
