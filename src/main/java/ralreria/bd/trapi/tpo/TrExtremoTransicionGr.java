/*
 * Describes one box in a procedure diagram: its position and size, background and text colours, a
 * type string, and links to the diagram, phase and metaphase box. All values are nullable, and
 * clone gives a shallow copy.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Extremo grafico (fase) de las transiciones del diagrama de un procedimiento (TR_EXTREMOSTRAN_GR).
 */
public class TrExtremoTransicionGr implements Serializable, Cloneable {

	private TpoPK REFEXTREMOGR = null;
	/**
	 * Position and size are boxed integers that may each be null. Unboxing a null one into an int
	 * throws NullPointerException.
	 */
	private Integer XIZQ = null;
	private Integer YARR = null;
	private Integer ANCHO = null;
	private Integer ALTO = null;
	/**
	 * Colours are stored as Long values. This class does not define how a number encodes a colour.
	 */
	private Long COLORFONDO = null;
	private Long COLORTEXTO = null;
	private TrDefProcedimientoGr DEFPROCGR = null;
	private TrFase FASE = null;
	private String TIPO = null;
	private TrMetafaseGr METAFASEGR = null;

	/**
	 * There is one descriptor per association: diagram, phase and metaphase box. Each is a numeric
	 * key column that this class holds only through the matching object.
	 */
	public static final Campo CAMPO_REFDEFPROCGR = new CampoSimple("TR_EXTREMOSTRAN_GR.DDPG_X_DDPG", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFFASE = new CampoSimple("TR_EXTREMOSTRAN_GR.FASE_X_FASE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFMETAFASEGR = new CampoSimple("TR_EXTREMOSTRAN_GR.METG_X_METG", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFEXTREMOGR() { return REFEXTREMOGR; }
	public void setREFEXTREMOGR(TpoPK _REFEXTREMOGR) { REFEXTREMOGR = _REFEXTREMOGR; }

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

	public TrFase getFASE() { return FASE; }
	public void setFASE(TrFase _FASE) { FASE = _FASE; }

	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }

	public TrMetafaseGr getMETAFASEGR() { return METAFASEGR; }
	public void setMETAFASEGR(TrMetafaseGr _METAFASEGR) { METAFASEGR = _METAFASEGR; }

	/**
	 * The copy shares DEFPROCGR, FASE and METAFASEGR with the original, so changing a shared
	 * TrFase shows in both. The boxed Integer, Long and String values are immutable, so sharing
	 * them has no such effect. Because the class implements Cloneable, the null branch is not
	 * reached.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
