/*
 * Describes how a metafase is drawn in a procedure diagram: a box given by left, top, width and
 * height, a background and a text colour, and links to the diagram definition and to the metafase
 * it draws. Both links are whole objects, and the two column descriptors name their numeric
 * foreign key columns.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Grafico de una metafase en el diagrama de un procedimiento (TR_METAFASES_GR).
 */
public class TrMetafaseGr implements Serializable {

	private TpoPK REFMETAFASEGR = null;
	private Integer XIZQ = null;
	private Integer YARR = null;
	private Integer ANCHO = null;
	private Integer ALTO = null;
	/**
	 * Colours are boxed Long values that stay null until set. The class applies no default colour.
	 */
	private Long COLORFONDO = null;
	private Long COLORTEXTO = null;
	private TrDefProcedimientoGr DEFPROCGR = null;
	private TrMetafase METAFASE = null;

	/**
	 * Descriptors for the two foreign key columns. DEFPROCGR and METAFASE have no key-only setter,
	 * so the caller must build the linked objects.
	 */
	public static final Campo CAMPO_REFDEFPROCGR = new CampoSimple("TR_METAFASES_GR.DDPG_X_DDPG", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFMETAFASE = new CampoSimple("TR_METAFASES_GR.META_X_META", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFMETAFASEGR() { return REFMETAFASEGR; }
	public void setREFMETAFASEGR(TpoPK _REFMETAFASEGR) { REFMETAFASEGR = _REFMETAFASEGR; }

	public Integer getXIZQ() { return XIZQ; }
	public void setXIZQ(Integer _XIZQ) { XIZQ = _XIZQ; }

	public Integer getYARR() { return YARR; }
	public void setYARR(Integer _YARR) { YARR = _YARR; }

	public Integer getANCHO() { return ANCHO; }
	public void setANCHO(Integer _ANCHO) { ANCHO = _ANCHO; }

	public Integer getALTO() { return ALTO; }
	public void setALTO(Integer _ALTO) { ALTO = _ALTO; }

	public Long getCOLORFONDO() { return COLORFONDO; }
	public void setCOLORFONDO(Long _COLORFONDO) { COLORFONDO = _COLORFONDO; }

	public Long getCOLORTEXTO() { return COLORTEXTO; }
	public void setCOLORTEXTO(Long _COLORTEXTO) { COLORTEXTO = _COLORTEXTO; }

	public TrDefProcedimientoGr getDEFPROCGR() { return DEFPROCGR; }
	public void setDEFPROCGR(TrDefProcedimientoGr _DEFPROCGR) { DEFPROCGR = _DEFPROCGR; }

	public TrMetafase getMETAFASE() { return METAFASE; }
	public void setMETAFASE(TrMetafase _METAFASE) { METAFASE = _METAFASE; }
}
