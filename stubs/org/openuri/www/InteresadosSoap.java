// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package org.openuri.www;

import es.wawa.bus.interesado.InteresadoMultiple;

import java.rmi.RemoteException;

/** Puerto de interesados del bus. */
public interface InteresadosSoap extends java.rmi.Remote {
	InteresadoMultiple WANBUS_CrearCiudadanoEmpresa(InteresadoMultiple p) throws RemoteException;
	InteresadoMultiple WANBUS_ModificarInteresado(InteresadoMultiple p) throws RemoteException;
	InteresadoMultiple WANBUS_BorrarCiudadanoEmpresa(InteresadoMultiple p) throws RemoteException;
}
