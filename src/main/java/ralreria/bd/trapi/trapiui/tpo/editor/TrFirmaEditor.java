/*
 * Serializable signature formatting for PDF documents: font, size, color and whether the signature
 * is digital.
 */
package ralreria.bd.trapi.trapiui.tpo.editor;

import java.io.Serializable;

/** Formato de la firma manuscrita o digital en los documentos PDF. */
public class TrFirmaEditor implements Serializable {

	private String fuente;
	private int tamanioFuente;
	private String colorRGB;
	/**
	 * The getter is esDigital, not isDigital, so JavaBeans introspection finds no readable digital
	 * property; call esDigital directly.
	 */
	private boolean digital;

	public void setFuente(String _fuente) { fuente = _fuente; }
	public String getFuente() { return fuente; }
	public void setTamanioFuente(int _tamanioFuente) { tamanioFuente = _tamanioFuente; }
	public int getTamanioFuente() { return tamanioFuente; }
	public void setColorRGB(String _colorRGB) { colorRGB = _colorRGB; }
	public String getColorRGB() { return colorRGB; }
	public void setDigital(boolean _digital) { digital = _digital; }
	public boolean esDigital() { return digital; }
}
