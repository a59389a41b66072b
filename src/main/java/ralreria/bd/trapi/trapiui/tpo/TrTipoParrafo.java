/*
 * Serializable holder for a paragraph type: its key, abbreviation and description, plus the
 * TrTipoParrafoEditor that carries its editor formatting. Key and abbreviation can be read back,
 * but description and editor settings have only setters here.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.editor.TrTipoParrafoEditor;

/** Tipo de un párrafo de documento, con su configuración del editor. */
public class TrTipoParrafo implements Serializable {

	private TpoPK REFTIPOPARR;
	private String ABREVIATURA;
	private String DESCRIPCION;
	/**
	 * Stored as given and not checked against ABREVIATURA.
	 */
	private TrTipoParrafoEditor TIPOPARRAFOEDITOR;

	public TpoPK getREFTIPOPARR() { return REFTIPOPARR; }
	public void setREFTIPOPARR(TpoPK _REFTIPOPARR) { REFTIPOPARR = _REFTIPOPARR; }
	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public void setTIPOPARRAFOEDITOR(TrTipoParrafoEditor _TIPOPARRAFOEDITOR) { TIPOPARRAFOEDITOR = _TIPOPARRAFOEDITOR; }
}
