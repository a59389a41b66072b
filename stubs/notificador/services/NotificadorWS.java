// Stand-in for the electronic notification service's client (in-process, for tests and local runs).
package notificador.services;

import java.rmi.RemoteException;
import java.util.Calendar;

/** Puerto del servicio de notificaciones. Los c&#243;digos se explican con estadoDescripcion. */
public interface NotificadorWS extends java.rmi.Remote {
	int checkServicioAbonados(int codServicio) throws RemoteException;
	int checkAbonado(int codServicio, String anagramaFiscal) throws RemoteException;
	String estadoAbonadoDescripcion(int estado) throws RemoteException;
	String generadorIDNotificacion() throws RemoteException;
	int notificaMultiple(int codServicio, String[] destinatarios, String asunto, String texto, String idNotificacion, Adjunto[] adjuntos)
			throws RemoteException;
	String estadoDescripcion(int estado) throws RemoteException;
	int notificacionEstado(int codServicio, String destinatario, String idNotificacion) throws RemoteException;
	Calendar notificacionFecha(int codServicio, String destinatario, String idNotificacion) throws RemoteException;
}
