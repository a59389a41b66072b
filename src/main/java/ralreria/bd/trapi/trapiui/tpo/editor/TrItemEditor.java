/*
 * Serializable settings for one item (column) of a paragraph type in the editor: kind, size,
 * alignment, style, grid and field sizes, dimensions, border, text, separators and header options.
 * TrTipoParrafoEditor collects these items in order. Alignment, style, cols, rows, size and
 * maxlength have only setters here.
 */
package ralreria.bd.trapi.trapiui.tpo.editor;

import java.io.Serializable;

/** Elemento (columna) de un tipo de párrafo del editor. */
public class TrItemEditor implements Serializable {

	private String tipo;
	/**
	 * Int fields start at 0, so an unset size or dimension reads as 0 rather than as missing.
	 */
	private int tamanio;
	private String align;
	private String valign;
	private String style;
	private int cols;
	private int rows;
	private int size;
	private int maxlength;
	private int height;
	private int width;
	private String border;
	private String texto;
	/**
	 * Column and row separators are held as text and used as given; both are null until set.
	 */
	private String separadorCols;
	private String separadorRows;
	/**
	 * Header flag with its own color; the color is kept even when the flag is false.
	 */
	private boolean cabecera;
	private String colorRGBCabecera;

	public void setTipo(String _tipo) { tipo = _tipo; }
	public String getTipo() { return tipo; }
	public void setTamanio(int _tamanio) { tamanio = _tamanio; }
	public int getTamanio() { return tamanio; }
	public void setAlign(String _align) { align = _align; }
	public void setValign(String _valign) { valign = _valign; }
	public void setStyle(String _style) { style = _style; }
	public void setCols(int _cols) { cols = _cols; }
	public void setRows(int _rows) { rows = _rows; }
	public void setSize(int _size) { size = _size; }
	public void setMaxlength(int _maxlength) { maxlength = _maxlength; }
	public void setHeight(int _height) { height = _height; }
	public int getHeight() { return height; }
	public void setWidth(int _width) { width = _width; }
	public int getWidth() { return width; }
	public void setBorder(String _border) { border = _border; }
	public String getBorder() { return border; }
	public void setTexto(String _texto) { texto = _texto; }
	public String getTexto() { return texto; }
	public void setSeparadorCols(String _separadorCols) { separadorCols = _separadorCols; }
	public String getSeparadorCols() { return separadorCols; }
	public void setSeparadorRows(String _separadorRows) { separadorRows = _separadorRows; }
	public String getSeparadorRows() { return separadorRows; }
	public void setCabecera(boolean _cabecera) { cabecera = _cabecera; }
	public boolean isCabecera() { return cabecera; }
	public void setColorRGBCabecera(String _colorRGBCabecera) { colorRGBCabecera = _colorRGBCabecera; }
	public String getColorRGBCabecera() { return colorRGBCabecera; }
}
