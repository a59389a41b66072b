// Stand-in for the signature portal service's client (in-process, for tests and local runs).
package pfirma.client;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/** Devuelve el portal de firmas en memoria; todas las instancias comparten los mismos datos. */
public class PfServicioWSServiceLocator {
	public PfServicioWS getPfServicioWS(URL url) throws ServiceException {
		if (url == null) throw new ServiceException("URL del servicio nula");
		return PfServicioWSMemoria.INSTANCIA;
	}
}
