// Stand-in for the document archive service's client (in-process, for tests and local runs).
package es.ieci.warda.services;

import es.ieci.warda.BusObject;
import es.ieci.warda.Documento;
import es.ieci.warda.Interesado;

import java.rmi.RemoteException;
import java.util.Calendar;

/** Puerto del servicio de archivo. */
public interface WSwardA extends java.rmi.Remote {
	/**
	 * In this stub the locator hands back the single in-memory WSwardAMemoria, so these calls stay
	 * inside the process instead of going to a remote port.
	 */
	String crearDocumentoCabecera(BusObject bus, String idOrganismo, String unidadProductora, Calendar fechaCreacion, String tipo,
			String estado, String reutilizable, String version, String tipoProcedimiento, String numeroExpediente,
			String descripcionExpediente, Interesado[] interesados) throws RemoteException;
	Documento consultarDocumentoCabecera(BusObject bus, String idDocumento) throws RemoteException;
	String modificarDocumentoCabecera(BusObject bus, String idDocumento, String estado, String reutilizable, String version,
			String tipoProcedimiento, String numeroExpediente, String descripcionExpediente, Interesado[] interesados) throws RemoteException;
	String borrarDocumento(BusObject bus, String idDocumento) throws RemoteException;
	String crearDocumentoAnexoBA(BusObject bus, String idDocumento, String nombre, byte[] anexo) throws RemoteException;
	byte[] consultarDocumentoAnexoBA(BusObject bus, String idAnexo) throws RemoteException;
	String modificarDocumentoAnexoBA(BusObject bus, String idAnexo, byte[] anexo) throws RemoteException;
	String borrarDocumentoAnexo(BusObject bus, String idAnexo) throws RemoteException;
	String crearFirmaAnexo(BusObject bus, String idAnexo, String nif, String nombre, String cargo, Calendar fecha,
			String idAplicacion, String servidor, double idTransaccion, String datosFirma, byte[] pkcs7) throws RemoteException;
}
