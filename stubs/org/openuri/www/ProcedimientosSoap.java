// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package org.openuri.www;

/** Puerto de procedimientos del bus (los componentes no llaman a ninguna de sus operaciones). */
public interface ProcedimientosSoap extends java.rmi.Remote {
}
