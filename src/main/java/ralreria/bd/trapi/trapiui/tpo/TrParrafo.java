/*
 * Serializable holder for one paragraph of a document: its label, text, position, style settings
 * and type, plus an optional embedded image with its format and file name. Every field has a
 * matching getter and setter with no checks.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Párrafo de un documento de expediente. */
public class TrParrafo implements Serializable {

	private TpoPK REFPARRDOC;
	private String ETIQUETA;
	private String PARRAFO;
	/**
	 * Primitive, so an unset order reads as 0 rather than null, unlike every other field.
	 */
	private long ORDEN;
	private String ALINEACION;
	private String ESTILO;
	private String ESTILOETIQ;
	private String EDITABLE;
	private TrTipoParrafo TIPOPARRAFO;
	/**
	 * The setter keeps the array it is given, and the getter returns that same array. Changes a
	 * caller makes to the array after either call are therefore seen here.
	 */
	private byte[] IMAGEN;
	private String FORMATO;
	private String NOMBREFICHERO;

	/**
	 * The column name uses the alias PD, so this descriptor only fits queries that give the
	 * paragraph table that alias.
	 */
	public static final Campo CAMPO_ORDEN = new CampoSimple("PD.N_ORDEN", TipoCampo.TIPO_NUMBER);

	public void setREFPARRDOC(TpoPK _REFPARRDOC) { REFPARRDOC = _REFPARRDOC; }
	public TpoPK getREFPARRDOC() { return REFPARRDOC; }
	public void setETIQUETA(String _ETIQUETA) { ETIQUETA = _ETIQUETA; }
	public String getETIQUETA() { return ETIQUETA; }
	public void setPARRAFO(String _PARRAFO) { PARRAFO = _PARRAFO; }
	public String getPARRAFO() { return PARRAFO; }
	public void setORDEN(long _ORDEN) { ORDEN = _ORDEN; }
	public long getORDEN() { return ORDEN; }
	public void setALINEACION(String _ALINEACION) { ALINEACION = _ALINEACION; }
	public String getALINEACION() { return ALINEACION; }
	public void setESTILO(String _ESTILO) { ESTILO = _ESTILO; }
	public String getESTILO() { return ESTILO; }
	public void setESTILOETIQ(String _ESTILOETIQ) { ESTILOETIQ = _ESTILOETIQ; }
	public String getESTILOETIQ() { return ESTILOETIQ; }
	public void setEDITABLE(String _EDITABLE) { EDITABLE = _EDITABLE; }
	public String getEDITABLE() { return EDITABLE; }
	public void setTIPOPARRAFO(TrTipoParrafo _TIPOPARRAFO) { TIPOPARRAFO = _TIPOPARRAFO; }
	public TrTipoParrafo getTIPOPARRAFO() { return TIPOPARRAFO; }
	public void setIMAGEN(byte[] _IMAGEN) { IMAGEN = _IMAGEN; }
	public byte[] getIMAGEN() { return IMAGEN; }
	public void setFORMATO(String _FORMATO) { FORMATO = _FORMATO; }
	public String getFORMATO() { return FORMATO; }
	public void setNOMBREFICHERO(String _NOMBREFICHERO) { NOMBREFICHERO = _NOMBREFICHERO; }
	public String getNOMBREFICHERO() { return NOMBREFICHERO; }
}
