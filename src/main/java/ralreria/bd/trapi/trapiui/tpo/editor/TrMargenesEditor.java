/*
 * Serializable page margins for PDF documents (left, right, top and bottom) as floats with plain
 * getters and setters; an unset margin reads as 0.
 */
package ralreria.bd.trapi.trapiui.tpo.editor;

import java.io.Serializable;

/** Márgenes de los documentos PDF. */
public class TrMargenesEditor implements Serializable {

	/**
	 * No unit or range is enforced, and negative values are stored as given.
	 */
	private float izquierda;
	private float derecha;
	private float arriba;
	private float abajo;

	public void setIzquierda(float _izquierda) { izquierda = _izquierda; }
	public float getIzquierda() { return izquierda; }
	public void setDerecha(float _derecha) { derecha = _derecha; }
	public float getDerecha() { return derecha; }
	public void setArriba(float _arriba) { arriba = _arriba; }
	public float getArriba() { return arriba; }
	public void setAbajo(float _abajo) { abajo = _abajo; }
	public float getAbajo() { return abajo; }
}
