// Stand-in for the document archive service's client (in-process, for tests and local runs).
package es.ieci.warda.services;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/** Devuelve el servicio de archivo en memoria; todas las instancias comparten los mismos datos. */
public class WSwardAServiceLocator {
	public WSwardA getwardA(URL url) throws ServiceException {
		if (url == null) throw new ServiceException("URL del servicio nula");
		return WSwardAMemoria.INSTANCIA;
	}
}
