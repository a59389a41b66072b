/*
 * Describes a paragraph type of a sistema: default paragraph text plus layout strings (alignment,
 * label, style, label style, location), the EDITABLE flag, an image as raw bytes with its file
 * name and format, and the owning TrSistema. CAMPO_ABREVIATURA and CAMPO_REFSTMA name the columns
 * for finding a type by abbreviation within a sistema. Values are held as given; no setter checks
 * or derives anything.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Tipo de párrafo de un sistema, con su contenido por defecto (TR_TIPOS_PARRAFOS). */
public class TrTipoParrafo implements Serializable {

	private TpoPK REFTIPOPARR = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	private String PARRAFO = null;
	private String ALINEACION = null;
	private String ETIQUETA = null;
	private String ESTILO = null;
	private String ESTILOETIQ = null;
	private String UBICACION = null;
	private String EDITABLE = null;
	/**
	 * Kept by reference: setIMAGEN stores the caller's array and getIMAGEN returns it, so both
	 * sides see any later writes. It is null when no image was set.
	 */
	private byte[] IMAGEN = null;
	private String NOMBREFICHERO = null;
	private String FORMATO = null;
	/**
	 * Must be given whole. To attach a sistema by key alone, a caller builds a TrSistema and sets
	 * its REFSTMA first.
	 */
	private TrSistema STMA = null;

	public static final Campo CAMPO_ABREVIATURA = new CampoSimple("TR_TIPOS_PARRAFOS.C_ABREVIATURA", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_TIPOS_PARRAFOS.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFTIPOPARR() { return REFTIPOPARR; }
	public void setREFTIPOPARR(TpoPK _REFTIPOPARR) { REFTIPOPARR = _REFTIPOPARR; }
	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getPARRAFO() { return PARRAFO; }
	public void setPARRAFO(String _PARRAFO) { PARRAFO = _PARRAFO; }
	public String getALINEACION() { return ALINEACION; }
	public void setALINEACION(String _ALINEACION) { ALINEACION = _ALINEACION; }
	public String getETIQUETA() { return ETIQUETA; }
	public void setETIQUETA(String _ETIQUETA) { ETIQUETA = _ETIQUETA; }
	public String getESTILO() { return ESTILO; }
	public void setESTILO(String _ESTILO) { ESTILO = _ESTILO; }
	public String getESTILOETIQ() { return ESTILOETIQ; }
	public void setESTILOETIQ(String _ESTILOETIQ) { ESTILOETIQ = _ESTILOETIQ; }
	public String getUBICACION() { return UBICACION; }
	public void setUBICACION(String _UBICACION) { UBICACION = _UBICACION; }
	public String getEDITABLE() { return EDITABLE; }
	public void setEDITABLE(String _EDITABLE) { EDITABLE = _EDITABLE; }
	public byte[] getIMAGEN() { return IMAGEN; }
	public void setIMAGEN(byte[] _IMAGEN) { IMAGEN = _IMAGEN; }
	public String getNOMBREFICHERO() { return NOMBREFICHERO; }
	public void setNOMBREFICHERO(String _NOMBREFICHERO) { NOMBREFICHERO = _NOMBREFICHERO; }
	public String getFORMATO() { return FORMATO; }
	public void setFORMATO(String _FORMATO) { FORMATO = _FORMATO; }
	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
}
