// Stand-in for the signature portal service's client (in-process, for tests and local runs).
package pfirma.client;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Calendar;

import pfirma.ws.DocumentoWS;
import pfirma.ws.EntregaWS;
import pfirma.ws.PeticionWS;
import pfirma.ws.UsuarioWS;

/** Puerto del portal de firmas. Los m&#233;todos que devuelven int dan 0 si todo fue bien. */
public interface PfServicioWS extends java.rmi.Remote {
	String insertarPeticion(String usuario) throws RemoteException;
	int actualizarPeticion(String chash, String aplicacion, boolean firmaCascada, boolean firmaOrdenada, boolean notificaEmail,
			boolean notificaMovil, boolean notificaAviso, Calendar fInicio, Calendar fCaducidad, String remitenteNombre,
			String remitenteEmail, String remitenteMovil, String dReferencia, String dAsunto, BigDecimal nPrioridad, String usuario,
			String petChash, String tTexto) throws RemoteException;
	PeticionWS consultarPeticion(String peticion) throws RemoteException;
	int entregarPeticion(String peticion) throws RemoteException;
	boolean entregadaPeticion(String peticion) throws RemoteException;
	int eliminarPeticion(String peticion) throws RemoteException;
	UsuarioWS[] consultarDestinatariosPeticion(String peticion) throws RemoteException;
	int insertarDestinatarioPeticion(String dni, String peticion) throws RemoteException;
	int eliminarDestinatarioPeticion(String dni, String peticion) throws RemoteException;
	UsuarioWS consultarUsuario(String dni) throws RemoteException;
	DocumentoWS[] consultarDocumentosPeticion(String peticion) throws RemoteException;
	String insertarDocumentoPeticion(String peticion, String tipoDoc, String nombreDoc, String tipoMime, byte[] documento) throws RemoteException;
	byte[] descargarDocumento(String documento) throws RemoteException;
	int eliminarDocumentoPeticion(String documento) throws RemoteException;
	int documentoAccion(String documento, String estado, String accion, String tipo) throws RemoteException;
	String[] valoresTiposDocumento() throws RemoteException;
	String[] valoresEstados() throws RemoteException;
	String[] consultarNotificacionesPeticion(String peticion) throws RemoteException;
	int insertarNotificacionPeticion(String peticion, String estado) throws RemoteException;
	int eliminarNotificacionPeticion(String peticion, String estado) throws RemoteException;
	EntregaWS[] consultarEntregasPeticion(String peticion) throws RemoteException;
	String consultarObservacionesEntrega(String documento, String dni) throws RemoteException;
	byte[] descargarPKCS7(String documento, String idTransaccion) throws RemoteException;
}
