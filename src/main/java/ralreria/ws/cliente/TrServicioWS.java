/*
 * Declares the remote operations on case files that the client can call. Each one takes a
 * BusObject header first, then identifiers and values as strings, BigDecimal ids or arrays of the
 * bean types from ralreria.ws.tpo. The interface extends Remote, so each method declares
 * RemoteException. TrServicioWSServiceLocator supplies the implementation, which turns each call
 * into an Axis request.
 */
package ralreria.ws.cliente;

import java.math.BigDecimal;
import java.rmi.Remote;
import java.rmi.RemoteException;

import ralreria.ws.tpo.BusObject;
import ralreria.ws.tpo.TrDatosExpediente;
import ralreria.ws.tpo.TrExpedienteRelacionado;
import ralreria.ws.tpo.TrFaseActual;
import ralreria.ws.tpo.TrInteresadoExpediente;
import ralreria.ws.tpo.TrMensajeCondicionAccion;
import ralreria.ws.tpo.TrProcedimiento;
import ralreria.ws.tpo.TrTransicionPosible;

/** Operaciones del servicio web TrServicioWS vistas desde el cliente. */
public interface TrServicioWS extends Remote {
	TrProcedimiento[] consultarProcedimientos(BusObject busObject, String idProcedimiento, String procedimiento, String sistema) throws RemoteException;
	/**
	 * The new file's id comes back as a BigDecimal. The shown client converts the reply to
	 * BigDecimal when Axis deserializes it as another type.
	 */
	BigDecimal altaExpediente(BusObject busObject, String idProcedimiento, String numExpediente, String tituloExpediente, TrExpedienteRelacionado[] expedientesRelacionados,
			String fechaAlta, TrInteresadoExpediente[] interesados, String organismoPertenece, String organismoEnvia, String observaciones) throws RemoteException;
	TrDatosExpediente consultarExpediente(BusObject busObject, String idExpediente) throws RemoteException;
	TrFaseActual[] consultarFaseActual(BusObject busObject, String idExpediente) throws RemoteException;
	TrTransicionPosible[] consultarTransiciones(BusObject busObject, String idExpediente, BigDecimal idFase) throws RemoteException;
	/**
	 * Takes both the transition id and the phase id, as BigDecimal values such as those read from
	 * TrTransicionPosible.idTransicion and TrFase.idFase. It returns the condition and action
	 * messages the server produced.
	 */
	TrMensajeCondicionAccion[] tramitarExpediente(BusObject busObject, String idExpediente, BigDecimal idTransicion, BigDecimal idFase,
			String fecha, String fechaLimite, String tipoReserva, String observaciones) throws RemoteException;
	void enviarDatosExpediente(BusObject busObject, String idExpediente, String mensajeXML) throws RemoteException;
	String devolverDatosExpediente(BusObject busObject, String idExpediente) throws RemoteException;
	/**
	 * The document travels as a raw byte array in the same request as its metadata.
	 */
	void enviarDocumento(BusObject busObject, String idExpediente, BigDecimal idFase, String idTipoDocumento, String nombre, String fecha,
			String observaciones, String formato, String nombreFichero, byte[] documento) throws RemoteException;
	void borrarExpediente(BusObject busObject, String idExpediente) throws RemoteException;
}
