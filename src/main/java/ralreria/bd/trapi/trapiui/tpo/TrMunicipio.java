/*
 * Serializable holder for one municipality: its code, name, description and the TrProvincia it
 * belongs to, all null until set.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.trapi.tpo.TrProvincia;

/** Municipio de una provincia (GN_MUNICIPIOS). */
public class TrMunicipio implements Serializable {

	private String CODMUNICIPIO = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private TrProvincia PROVINCIA = null;

	public String getCODMUNICIPIO() { return CODMUNICIPIO; }
	public void setCODMUNICIPIO(String _CODMUNICIPIO) { CODMUNICIPIO = _CODMUNICIPIO; }
	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public TrProvincia getPROVINCIA() { return PROVINCIA; }
	public void setPROVINCIA(TrProvincia _PROVINCIA) { PROVINCIA = _PROVINCIA; }
	/**
	 * Creates an empty TrProvincia when none is held, so the province code can be set on its own.
	 * If a province was given through setPROVINCIA, that same object is changed, not replaced.
	 */
	public void setCODPROVINCIA(String _CODPROVINCIA) {
		if (PROVINCIA == null) PROVINCIA = new TrProvincia();
		PROVINCIA.setCODPROVINCIA(_CODPROVINCIA);
	}
}
