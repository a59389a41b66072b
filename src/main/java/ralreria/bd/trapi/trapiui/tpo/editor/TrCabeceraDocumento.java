/*
 * Serializable header settings for generated PDF documents: content text, font name, font size and
 * color, each with a plain getter and setter.
 */
package ralreria.bd.trapi.trapiui.tpo.editor;

import java.io.Serializable;

/** Cabecera de los documentos PDF, leída del XML del editor. */
public class TrCabeceraDocumento implements Serializable {

	private String contenido;
	private String fuente;
	/**
	 * Primitive, so an unset size reads as 0.
	 */
	private int tamanioFuente;
	/**
	 * Held as text; nothing here parses or checks the RGB value.
	 */
	private String colorRGB;

	public void setContenido(String _contenido) { contenido = _contenido; }
	public String getContenido() { return contenido; }
	public void setFuente(String _fuente) { fuente = _fuente; }
	public String getFuente() { return fuente; }
	public void setTamanioFuente(int _tamanioFuente) { tamanioFuente = _tamanioFuente; }
	public int getTamanioFuente() { return tamanioFuente; }
	public void setColorRGB(String _colorRGB) { colorRGB = _colorRGB; }
	public String getColorRGB() { return colorRGB; }
}
