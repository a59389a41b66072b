/*
 * Serializable formatting for one paragraph type read from the editor XML: font, size, color, line
 * spacing, flags and an ordered list of TrItemEditor items. Items go in through addItemEditor and
 * come out by index through getItemEditor, with getSizeItems giving the bound.
 */
package ralreria.bd.trapi.trapiui.tpo.editor;

import java.io.Serializable;
import java.util.ArrayList;

/** Formato de un tipo de párrafo, leído del XML del editor. */
public class TrTipoParrafoEditor implements Serializable {

	private String abreviatura;
	private String descripcion;
	private String fuente;
	private int tamanioFuente;
	private boolean porDefecto;
	private boolean saltoPagina;
	private String colorRGB;
	private float interlineado;
	/**
	 * Has only a setter here, so the flag can be stored but not read back through this class.
	 */
	private boolean definidoXml;
	/**
	 * Starts empty rather than null, so getSizeItems returns 0 before any item is added. Only
	 * addItemEditor fills the list, which keeps every element a TrItemEditor.
	 */
	private ArrayList itemsEditor = new ArrayList();

	public void setAbreviatura(String _abreviatura) { abreviatura = _abreviatura; }
	public String getAbreviatura() { return abreviatura; }
	public void setDescripcion(String _descripcion) { descripcion = _descripcion; }
	public String getDescripcion() { return descripcion; }
	public void setFuente(String _fuente) { fuente = _fuente; }
	public String getFuente() { return fuente; }
	public void setTamanioFuente(int _tamanioFuente) { tamanioFuente = _tamanioFuente; }
	public int getTamanioFuente() { return tamanioFuente; }
	public void setPorDefecto(boolean _porDefecto) { porDefecto = _porDefecto; }
	public boolean isPorDefecto() { return porDefecto; }
	public void setSaltoPagina(boolean _saltoPagina) { saltoPagina = _saltoPagina; }
	public boolean isSaltoPagina() { return saltoPagina; }
	public void setColorRGB(String _colorRGB) { colorRGB = _colorRGB; }
	public String getColorRGB() { return colorRGB; }
	public void setInterlineado(float _interlineado) { interlineado = _interlineado; }
	public float getInterlineado() { return interlineado; }
	public void setDefinidoXml(boolean _definidoXml) { definidoXml = _definidoXml; }
	/**
	 * Appends in call order; null and repeated items are accepted.
	 */
	public void addItemEditor(TrItemEditor item) { itemsEditor.add(item); }
	/**
	 * Valid indices run from 0 to getSizeItems minus one; any other index throws
	 * IndexOutOfBoundsException.
	 */
	public TrItemEditor getItemEditor(int i) { return (TrItemEditor)itemsEditor.get(i); }
	public int getSizeItems() { return itemsEditor.size(); }
}
