/*
 * Holds one paragraph of a document type: its text, an ORDEN position, a label, alignment, an
 * editable value, styles for the text and the label, a FUSIONAR value, and an optional image with
 * its format and file name. It belongs to a TrTipoDocumento and is classified by a TrTipoParrafo,
 * both held as whole objects. Only the document type key column has a descriptor.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Parrafo de un tipo de documento (TR_PARRAFOS_TIPDOCS).
 */
public class TrParrafoTipoDocumento implements Serializable {

	private TpoPK REFPARRTIPODOC = null;
	private String PARRAFO = null;
	private Integer ORDEN = null;
	private String ETIQUETA = null;
	private String ALINEACION = null;
	/**
	 * EDITABLE and FUSIONAR are stored as plain Strings, not booleans, and the class checks none
	 * of their values.
	 */
	private String EDITABLE = null;
	private String ESTILO = null;
	private String ESTILOETIQ = null;
	private TrTipoDocumento TIPODOC = null;
	private TrTipoParrafo TIPOPARR = null;
	private String FUSIONAR = null;
	/**
	 * The image array is stored and returned as the same reference, so changing its bytes after
	 * setIMAGEN or getIMAGEN changes this bean's image as well.
	 */
	private byte[] IMAGEN = null;
	private String FORMATO = null;
	private String NOMBREFICHERO = null;

	public static final Campo CAMPO_REFTIPODOC = new CampoSimple("TR_PARRAFOS_TIPDOCS.TIDO_X_TIDO", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFPARRTIPODOC() { return REFPARRTIPODOC; }
	public void setREFPARRTIPODOC(TpoPK _REFPARRTIPODOC) { REFPARRTIPODOC = _REFPARRTIPODOC; }

	public String getPARRAFO() { return PARRAFO; }
	public void setPARRAFO(String _PARRAFO) { PARRAFO = _PARRAFO; }

	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }

	public String getETIQUETA() { return ETIQUETA; }
	public void setETIQUETA(String _ETIQUETA) { ETIQUETA = _ETIQUETA; }

	public String getALINEACION() { return ALINEACION; }
	public void setALINEACION(String _ALINEACION) { ALINEACION = _ALINEACION; }

	public String getEDITABLE() { return EDITABLE; }
	public void setEDITABLE(String _EDITABLE) { EDITABLE = _EDITABLE; }

	public String getESTILO() { return ESTILO; }
	public void setESTILO(String _ESTILO) { ESTILO = _ESTILO; }

	public String getESTILOETIQ() { return ESTILOETIQ; }
	public void setESTILOETIQ(String _ESTILOETIQ) { ESTILOETIQ = _ESTILOETIQ; }

	public TrTipoDocumento getTIPODOC() { return TIPODOC; }
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }

	public TrTipoParrafo getTIPOPARR() { return TIPOPARR; }
	public void setTIPOPARR(TrTipoParrafo _TIPOPARR) { TIPOPARR = _TIPOPARR; }

	public String getFUSIONAR() { return FUSIONAR; }
	public void setFUSIONAR(String _FUSIONAR) { FUSIONAR = _FUSIONAR; }

	public byte[] getIMAGEN() { return IMAGEN; }
	public void setIMAGEN(byte[] _IMAGEN) { IMAGEN = _IMAGEN; }

	public String getFORMATO() { return FORMATO; }
	public void setFORMATO(String _FORMATO) { FORMATO = _FORMATO; }

	public String getNOMBREFICHERO() { return NOMBREFICHERO; }
	public void setNOMBREFICHERO(String _NOMBREFICHERO) { NOMBREFICHERO = _NOMBREFICHERO; }
}
