/*
 * Serves a document web service in which ten operations always reject the call with a "no
 * functionality" fault and only two read operations do real work. Both check the identifier and
 * the caller's bus object, open an API session with the profile read at construction, and look up
 * the expedient document by its primary key. When the document type names a system, the session is
 * set to that system and the caller's user. The header query builds a Documento with one
 * attachment carrying signatures, interested parties and expedient fields, while the attachment
 * query returns the stored file as bytes.
 */
package ralreria.ws.server;

import es.ieci.warda.Anexo;
import es.ieci.warda.BusObject;
import es.ieci.warda.Documento;
import es.ieci.warda.Firma;
import es.ieci.warda.Interesado;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.activation.DataHandler;

import org.apache.axis.AxisFault;

import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.trapiui.TrAPIUIFactory;
import ralreria.bd.trapi.trapiui.tpo.TrDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrFirmaDocumentoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrInteresadoDocumento;
import ralreria.bd.trapi.trapiui.tpo.TrUsuario;
import ralreria.util.Log;
import ralreria.util.TrUtil;

/**
 * Implementación de los métodos de los servicios web de Warda
 * 
 */
@SuppressWarnings( {"unused"} )
public class WSwardA {

	
	// Static, so each construction overwrites it and every instance uses the last profile read; it
	// stays null until a bundle supplies one of the two keys.
	private static String perfil=null;
	private Log log;
	
	// Prefers the key perfil_warda and falls back to perfil when the first is missing, since
	// ResourceBundle.getString throws for an absent key. If neither exists, only an error is
	// logged and the profile keeps its earlier value. A missing bundle makes getBundle throw
	// outside the try, so construction itself fails.
	public WSwardA(){
		ResourceBundle rb= ResourceBundle.getBundle(TrUtilWS.PROPERTIES_TREWAWS);
		log = new Log(this.getClass().getName());
		
		try {
			 perfil = rb.getString("perfil_warda");			 
		} catch (Exception e) {
			 try {
				 perfil = rb.getString("perfil");
			} catch (Exception ex) {
				log.error("No se ha podido leer el perfil");
			}
		}
	}
	
	
	// Never creates anything: the fault carries EXCP_NO_FUNCIONALIDAD, a null component and
	// MSG_DETALLE_WARDA as detail, the same pattern used by every other unsupported operation
	// below.
	public String crearDocumentoCabecera(BusObject busObject, String idOrganismo, String unidadProductora, Calendar fechaCreacion,
            String tipo, String estado, String reutilizable, String version, 
            String tipoProcedimiento, String numeroExpediente, String descripcionExpediente,
            Interesado[] interesados) throws AxisFault {
      	//No se implementa esta funcionalidad
		throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, TrUtilWS.MSG_DETALLE_WARDA);      	                 															
	}

	public String crearDocumentoAnexo(BusObject busObject, String idDocumento, String nombre,
            DataHandler anexo) throws AxisFault {
	//	No se implementa esta funcionalidad
            	throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, TrUtilWS.MSG_DETALLE_WARDA);      	                 															
	}

	public String crearDocumentoAnexoBA(BusObject busObject, String idDocumento, String nombre, byte[] anexo)
            throws AxisFault {
	//	No se implementa esta funcionalidad
            	throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, TrUtilWS.MSG_DETALLE_WARDA);      	                 															
	}

	public String borrarDocumento(BusObject busObject, String idDocumento) throws AxisFault {
		//	No se implementa esta funcionalidad
            	throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, TrUtilWS.MSG_DETALLE_WARDA);      	                 															
	}

	public String borrarDocumentoAnexo(BusObject busObject, String idAnexo)
            throws AxisFault {
	//	No se implementa esta funcionalidad
        	throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, TrUtilWS.MSG_DETALLE_WARDA);      	                 															
	}

	// Maps one stored expedient document onto the service's Documento: a single attachment with
	// the same id and order 1, its non-empty-transaction signatures, interested parties and the
	// owning expedient's fields. The session is closed only on the successful path.
	public Documento consultarDocumentoCabecera(BusObject busObject, String idDocumento) throws AxisFault {
		TrAPIUI api = null;
        
                log.info("WANWAR_ConsultarDocumentoCabecera");
                log.info("Primitiva:"+busObject.getNombrePrimitiva());
                log.info("Usuario:"+busObject.getUsuario());
                 
                // A null or empty id raises EXCP_NO_PARAMETROS outside the try, so that fault
                // reaches the caller directly instead of passing through capturarExcepcion.
                if ((idDocumento != null) && (!(idDocumento.equals("")))){
                try {
        		
                        Documento resDoc = null;
        		// The bus object is validated before any API session is opened.
        		TrUtilWS.comprobarBusObject(busObject);
        			
                        api = TrAPIUIFactory.crearAPIUI(perfil, null);
        		if (api==null)
        			throw TrUtilWS.generarFault(TrUtilWS.EXCP_ERROR_GENERICO, TrUtilWS.MSG_ERROR_GENERICO, null, "ERROR AL CREAR EL API");
        			
                        // A non-numeric id such as "12a" makes new BigDecimal throw
                        // NumberFormatException, which the catch block hands to capturarExcepcion.
                        TpoPK docPK =new TpoPK(new BigDecimal(idDocumento));
                        //Obtener el documento
                        ClausulaWhere whereD= new ClausulaWhere();
                        // Filters on the document primary key, so at most one row is expected and
                        // only docs[0] is used below.
                        whereD.addExpresion(TrDocumentoExpediente.CAMPO_REFDOCEXP, OperadorWhere.OP_IGUAL, docPK.toString());

                        TrDocumentoExpediente[] docs = 
                             api.obtenerDocumentosExpediente(null, false, whereD, null);

                        if ((docs != null) && (docs.length > 0)){
                          // The session is set up only when the whole type, system and system-key
                          // chain is present; otherwise it keeps whatever configuration the
                          // factory gave it.
                          if ((docs[0].getTIPODOC() != null) && 
                        	(docs[0].getTIPODOC().getSTMA() != null) &&
                        	(docs[0].getTIPODOC().getSTMA().getREFSTMA() != null)){
                        	api.establecerConfiguracionSistema(null, null, docs[0].getTIPODOC().getSTMA().getREFSTMA());
                        	api.establecerUsuarioSistema(busObject.getUsuario());
                          }

                          resDoc = new Documento();
                          // The document always maps to exactly one attachment, whose id is the
                          // document id; the attachment query below relies on this by treating an
                          // attachment id as a document key.
                          Anexo[] anexos = new Anexo[1];
                          anexos[0] = new Anexo();
                          //Obtener las firmas del documento
                          TrFirmaDocumentoExpediente[] firmas =
                              api.obtenerFirmasDocumento(docPK, null, null);
                          Firma [] firmaWS = null;

                          ArrayList array = new ArrayList();
                          // Signatures without a transaction code are skipped, so the result can
                          // be shorter than firmas. With no signatures at all firmaWS stays null,
                          // while all-skipped yields an empty array.
                          if (firmas != null && firmas.length > 0){
                           for(int i=0; i<firmas.length; i++){
                        	 if (firmas[i].getCODTRANSACCION() != null &&
                        		 !firmas[i].getCODTRANSACCION().equals("")){
                           	Firma firmaA = new Firma();
                                //Obtener los datos del firmante
                        	 TrUsuario [] usu = api.obtenerUsuarios(firmas[i].getUSUARIODIG(), null, null);
                                if (usu != null && usu.length > 0){
                                	firmaA.setNif(usu[0].getIDENTIFICADOR());
                                	String nombre = 
                                		(usu[0].getNOMBRE() != null?usu[0].getNOMBRE():"")+
                                		" "+
                                		(usu[0].getAPELLIDO1() != null?usu[0].getAPELLIDO1():"")+
                                		" "+
                                		(usu[0].getAPELLIDO2() != null?usu[0].getAPELLIDO2():"");
                                	firmaA.setNombre(nombre);
                                         
                                }
                                
                                // Later assignments win, so the position is taken from the
                                // principal signer first, then the delegate, then the substitute;
                                // with none of the three the position stays null.
                                String cargo = null;
                                if (firmas[i].getFIRMANTESUST() != null){
                                  cargo = firmas[i].getFIRMANTESUST().getPUESTO();
                                }
                                if (firmas[i].getFIRMANTEDELEG() != null){
                                  cargo = firmas[i].getFIRMANTEDELEG().getPUESTO();
                                }
                                if (firmas[i].getFIRMANTEPPAL() != null){
                                  cargo = firmas[i].getFIRMANTEPPAL().getPUESTO();
                                }
                                firmaA.setCargo(cargo);
                                // The stored date is wrapped in a Calendar because the service
                                // types expect one; a null date leaves the field unset.
                                if(firmas[i].getFECHAFIRMADIG()!=null) {
					Calendar fecha = Calendar.getInstance();
					fecha.setTime(firmas[i].getFECHAFIRMADIG());
                                        firmaA.setFecha(fecha);
                                }    
                                // The transaction code is parsed as a number, e.g. "1234" becomes
                                // 1234.0. A non-numeric code throws and aborts the whole call
                                // through the catch block.
                                firmaA.setIdTransaccion(Double.parseDouble(firmas[i].getCODTRANSACCION())); 
                                firmaA.setPkcs7(firmas[i].getPKCS7());   
                                array.add(firmaA);
                        	 }
                           }
                           //crear un array de firma con el tamaño apropiado
                           firmaWS = new Firma[array.size()]; 
                           firmaWS = (Firma[])array.toArray(firmaWS);
                                  
                          }
                          
                          anexos[0].setFirmas(firmaWS);
                          anexos[0].setId(idDocumento);
                          // The attachment name is the file name of the document type, left unset
                          // when the document has no type.
                          if (docs[0].getTIPODOC() != null) {
                        	anexos[0].setNombre(docs[0].getTIPODOC().getNOMBREFICHERO());
                          }
                          anexos[0].setOrden(1);

                          resDoc.setAnexos(anexos);
                        
                          // Expedient fields are filled only when the document points to an
                          // expedient and that expedient is found.
                          if (docs[0].getREFEXPEDIENTE() != null){
                                TrExpediente datosExpediente = api.obtenerDatosExpediente(docs[0].getREFEXPEDIENTE());
                                if (datosExpediente != null){
                                        if (datosExpediente.getDEFPROC() != null)
                                                resDoc.setCodigoProcedimiento(datosExpediente.getDEFPROC().getCODWANDA());
                                        resDoc.setDescripcionExpediente(datosExpediente.getTITULOEXP());
                                        resDoc.setNumeroExpediente(datosExpediente.getNUMEXP());
                                        // The producing unit comes from the system code of the
                                        // document type, not from the expedient.
                                        if (docs[0].getTIPODOC() != null && 
                                    		docs[0].getTIPODOC().getSTMA() != null)
                                                resDoc.setUnidadProductora(
                                    		docs[0].getTIPODOC().getSTMA().getCODSTMA());
                                        if (datosExpediente.getORGANISMO() != null)
                                                resDoc.setIdOrganismo(datosExpediente.getORGANISMO().getCIWA());
                                }
                          } 

                          resDoc.setAutor(docs[0].getUSUARIO());
                          resDoc.setEstado(docs[0].getESTADO());
                          if(docs[0].getFECHA() != null) {
                        	Calendar fecha = Calendar.getInstance();
				fecha.setTime(docs[0].getFECHA());
                                resDoc.setFechaCreacion(fecha);
                          }
                          resDoc.setId(idDocumento);
                          if (docs[0].getREFEXPEDIENTE() != null){
                                // Parties are filtered by both expedient and document key. A null
                                // result leaves the list unset, and a party without person data
                                // carries only its reason.
                                TrInteresadoDocumento[] intes = 
                                        api.obtenerInteresadosDocumento(docs[0].getREFEXPEDIENTE(), null, null, null, docPK, null, null);
                                if (intes != null){
                                	Interesado[] inteWS = new Interesado[intes.length];
                                    for (int i=0; i< intes.length; i++){	
                                        inteWS[i] = new Interesado();
                                        if (intes[i].getINTERESADOEXP().getINTERESADO() != null){
                                                inteWS[i].setCiwa(intes[i].getINTERESADOEXP().getINTERESADO().getCIWA());
                                                inteWS[i].setNif(intes[i].getINTERESADOEXP().getINTERESADO().getNUMIDENT());
                                                // TrUtil.comprobarNulo supplies "" for missing
                                                // parts, giving the same "name surname1 surname2"
                                                // layout as the signer name.
                                                String nombre =TrUtil.comprobarNulo(intes[i].getINTERESADOEXP().getINTERESADO().getNOMBRE(), "")+
                                                                    " "+TrUtil.comprobarNulo(intes[i].getINTERESADOEXP().getINTERESADO().getAPELLIDO1(), "")+
                                                                    " "+TrUtil.comprobarNulo(intes[i].getINTERESADOEXP().getINTERESADO().getAPELLIDO2(), "");
                                                inteWS[i].setNombre(nombre);
                                        }
                                        if (intes[i].getRAZONINT() != null){
                                                inteWS[i].setRazonInteres(intes[i].getRAZONINT().getDESCRIPCION());
                                        }
                                    }	
                                    resDoc.setInteresados(inteWS);
                                }
                          }
                          resDoc.setReutilizable(docs[0].getREUTILIZABLE());
                          if (docs[0].getTIPODOC() != null)
                        	resDoc.setTipo(docs[0].getTIPODOC().getCODWANDA());
                          resDoc.setVersion(docs[0].getVERSION());
                        }else{
                          // Thrown inside the try, so this fault also passes through
                          // capturarExcepcion; its message is looked up through the open API.
                          throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_DOCUMENTO, api.obtenerMensajeError(TrUtilWS.EXCP_NO_DOCUMENTO), TrUtilWS.COMPONENTE_POR_DEFECTO, null);
                        }
                                                 
                        api.cerrarSesion();
                        return resDoc;
        		
                } catch (Exception e) {
        		// The session is not closed here; null is returned only if capturarExcepcion
        		// returns instead of throwing.
        		TrUtilWS.capturarExcepcion(api, e);
        		return null;
                }
                }else{
        			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
        	}
	}

	// Raises the fault with a detail that redirects callers to the byte-array variant.
	public DataHandler consultarDocumentoAnexo(BusObject busObject, String idAnexo)
            throws AxisFault {
	//	 No se implementa esta funcionalidad
            	throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, "UTILICE LA PRIMITIVA: WANWAR_ConsultarDocumentoAnexoBA");
            	
	}

	// Treats the attachment id as the document primary key, matching the header query, which gives
	// each document's single attachment the document's own id. It returns the whole stored file in
	// memory.
	public byte[] consultarDocumentoAnexoBA(BusObject busObject, String idAnexo) throws AxisFault {
		TrAPIUI api = null;
        
                log.info("WANWAR_ConsultarDocumentoAnexoBA");
                log.info("Primitiva:"+busObject.getNombrePrimitiva());
                log.info("Usuario:"+busObject.getUsuario());
		

		// Same parameter rule as the header query: a null or empty id faults outside the try.
		if ((idAnexo != null) && (!(idAnexo.equals("")))){
                try {
        		
    	                Documento resDoc = null;
			TrUtilWS.comprobarBusObject(busObject);
                        TpoPK docPK =new TpoPK(new BigDecimal(idAnexo));
                        //Obtener el documento
                        ClausulaWhere whereD= new ClausulaWhere();
                        // The filter is built before the session exists; the query that uses it
                        // serves only to confirm the document and pick its system.
                        whereD.addExpresion(TrDocumentoExpediente.CAMPO_REFDOCEXP, OperadorWhere.OP_IGUAL, docPK.toString());
                
                        api = TrAPIUIFactory.crearAPIUI(perfil, null);
        		if (api==null)
        			throw TrUtilWS.generarFault(TrUtilWS.EXCP_ERROR_GENERICO, TrUtilWS.MSG_ERROR_GENERICO, null, "ERROR AL CREAR EL API");
        			
                        TrDocumentoExpediente[] docs = api.obtenerDocumentosExpediente(null, false, whereD, null);
                        // A found document without a complete type-system chain still proceeds,
                        // using the session's default configuration.
                        if ((docs != null) && (docs.length > 0)){
                          if ((docs[0].getTIPODOC() != null) && 
                        	(docs[0].getTIPODOC().getSTMA() != null) &&
                        	(docs[0].getTIPODOC().getSTMA().getREFSTMA() != null)){
                        	api.establecerConfiguracionSistema(null, null, docs[0].getTIPODOC().getSTMA().getREFSTMA());
                        	api.establecerUsuarioSistema(busObject.getUsuario());
                          }
                                                  
                        }else{
                          throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_DOCUMENTO, api.obtenerMensajeError(TrUtilWS.EXCP_NO_DOCUMENTO), TrUtilWS.COMPONENTE_POR_DEFECTO, null);
                        }
                        

                        // Both holders are passed to the retrieval call and are not read
                        // afterwards.
                        TpoString formato =new TpoString();
        		TpoString nombre=new TpoString();
        		InputStream fichero=api.recuperarDocumentoExpediente(docPK,formato,nombre);

                        // The full stream is read into a byte array before the session is closed,
                        // so the session must stay open until this line completes.
                        byte [] res =TrUtil.InputStreamToByte(fichero);
                        api.cerrarSesion();
                        return res;
        		
        		
                } catch (Exception e) {
                	 	// As in the header query, the session is left to capturarExcepcion and
                	 	// null is returned only if that call returns normally.
                	 	TrUtilWS.capturarExcepcion(api, e);
        		return null;
                }
                }
                else{
        			throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_PARAMETROS, TrUtilWS.MSG_NO_PARAMETROS, null, null);
        	}
	}

	public String modificarDocumentoCabecera(BusObject busObject,  String idDocumento,
            String estado, String reutilizable, String version, String tipoProcedimiento, String numeroExpediente,
            String descripcionExpediente, Interesado[] interesados) throws AxisFault {
	//	 No se implementa esta funcionalidad
            	throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, TrUtilWS.MSG_DETALLE_WARDA);      	                 															
	}

	public String modificarDocumentoAnexo(BusObject busObject, String idAnexo, DataHandler anexo)
	        throws AxisFault {
	//	No se implementa esta funcionalidad
            	throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, TrUtilWS.MSG_DETALLE_WARDA);      	                 															
	}

	public String modificarDocumentoAnexoBA(BusObject busObject, String idAnexo, byte[] anexo)
            throws AxisFault {
	//	No se implementa esta funcionalidad
            	throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, TrUtilWS.MSG_DETALLE_WARDA);      	                 															
	}

	public String crearFirmaAnexo(BusObject busObject, String idAnexo, String nif, String nombre, String cargo,
            Calendar fecha, String idAplicacion, String servidor, double idTransaccion,
            String datosFirma, byte[] pkcs7) throws AxisFault {
	//	No se implementa esta funcionalidad
            	throw TrUtilWS.generarFault(TrUtilWS.EXCP_NO_FUNCIONALIDAD, TrUtilWS.MSG_NO_FUNCIONALIDAD, null, TrUtilWS.MSG_DETALLE_WARDA);      	                 															
	}


}
