// Stand-in for the integration bus service's client (in-process, for tests and local runs).
package org.openuri.www;

/** Puerto de documentos del bus (los componentes no llaman a ninguna de sus operaciones). */
public interface DocumentosSoap extends java.rmi.Remote {
}
