// Stand-in for the electronic notification service's client (in-process, for tests and local runs).
package notificador.services;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/** Devuelve el servicio de notificaciones en memoria; todas las instancias comparten los mismos datos. */
public class NotificadorWSServiceLocator {
	public NotificadorWS getNotificadorWS(URL url) throws ServiceException {
		if (url == null) throw new ServiceException("URL del servicio nula");
		return NotificadorWSMemoria.INSTANCIA;
	}
}
