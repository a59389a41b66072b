/*
 * Serializable background image settings for PDF documents: a source, an integer size and a float
 * position, each with a plain getter and setter.
 */
package ralreria.bd.trapi.trapiui.tpo.editor;

import java.io.Serializable;

/** Imagen de fondo de los documentos PDF. */
public class TrImagenFondo implements Serializable {

	private String source;
	/**
	 * Spelled heigt, and the accessors follow that spelling, so the bean property is heigt, not
	 * height.
	 */
	private int heigt;
	private int width;
	private float posicionX;
	private float posicionY;

	public void setSource(String _source) { source = _source; }
	public String getSource() { return source; }
	public void setHeigt(int _heigt) { heigt = _heigt; }
	public int getHeigt() { return heigt; }
	public void setWidth(int _width) { width = _width; }
	public int getWidth() { return width; }
	public void setPosicionX(float _posicionX) { posicionX = _posicionX; }
	public float getPosicionX() { return posicionX; }
	public void setPosicionY(float _posicionY) { posicionY = _posicionY; }
	public float getPosicionY() { return posicionY; }
}
