// Stand-in for the alert service's client (in-process, for tests and local runs).
package avisador.client;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Calendar;

/** Puerto del servicio de avisos. Las respuestas vac&#237;as indican error. */
public interface ArServicioWS extends java.rmi.Remote {
	String avisoNuevo(String texto, BigDecimal periodicidad, Calendar fechaInicio, Calendar fechaFin, String asunto, BigDecimal repeticiones)
			throws RemoteException;
	String avisoAnadeUsuario(String usuario, String hash) throws RemoteException;
	String avisoAnadeGrupo(String grupo, String hash) throws RemoteException;
	String avisoAnadeEmail(String email, String hash) throws RemoteException;
	String avisoEstadoActivacion(String hash) throws RemoteException;
}
