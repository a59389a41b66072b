// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package org.openuri.www;

import es.wawa.bus.expedienteMultiple.ExpedienteMultiple;

import java.rmi.RemoteException;

/** Puerto de expedientes del bus. */
public interface ExpedientesSoap extends java.rmi.Remote {
	ExpedienteMultiple WANBUS_CrearExpediente(ExpedienteMultiple p) throws RemoteException;
	ExpedienteMultiple WANBUS_ModificarExpediente(ExpedienteMultiple p) throws RemoteException;
	ExpedienteMultiple WANBUS_ConsultarExpediente(ExpedienteMultiple p) throws RemoteException;
	ExpedienteMultiple WANBUS_BorrarExpediente(ExpedienteMultiple p) throws RemoteException;
	ExpedienteMultiple WANBUS_AbrirFase(ExpedienteMultiple p) throws RemoteException;
	ExpedienteMultiple WANBUS_CerrarFase(ExpedienteMultiple p) throws RemoteException;
	ExpedienteMultiple WANBUS_BorrarFase(ExpedienteMultiple p) throws RemoteException;
	ExpedienteMultiple WANBUS_ModificarInteresadoExpediente(ExpedienteMultiple p) throws RemoteException;
	ExpedienteMultiple WANBUS_BorrarInteresadoExpediente(ExpedienteMultiple p) throws RemoteException;
}
