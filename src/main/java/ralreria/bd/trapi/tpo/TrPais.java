/*
 * Holds a country as a String code with a name and a description. It keeps no TpoPK and defines no
 * equals, so two instances with the same code are still different objects to collections.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

/** Pais (GN_PAISES). */
public class TrPais implements Serializable {

	private String CODPAIS = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;

	public String getCODPAIS() { return CODPAIS; }
	public void setCODPAIS(String _CODPAIS) { CODPAIS = _CODPAIS; }
	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
}
