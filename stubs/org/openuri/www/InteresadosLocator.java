// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package org.openuri.www;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/** Devuelve el bus en memoria; todas las instancias comparten los mismos datos. */
public class InteresadosLocator {
	public InteresadosSoap getinteresadosSoap(URL url) throws ServiceException {
		if (url == null) throw new ServiceException("URL del servicio nula");
		return BusMemoria.INSTANCIA;
	}
}
