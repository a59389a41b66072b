// Stand-in for the alert service's client (in-process, for tests and local runs).
package avisador.client;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/** Devuelve el servicio de avisos en memoria; todas las instancias comparten los mismos datos. */
public class ArServicioWSServiceLocator {
	public ArServicioWS getArServicioWS(URL url) throws ServiceException {
		if (url == null) throw new ServiceException("URL del servicio nula");
		return ArServicioWSMemoria.INSTANCIA;
	}
}
