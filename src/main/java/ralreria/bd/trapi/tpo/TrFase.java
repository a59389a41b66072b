/*
 * Describes one phase of a procedure definition: name, description, order, two texts, and links to
 * a metaphase, the owning definition and a TrSistema. Each link can be set whole or by key alone.
 * The key setters build a stub on first use; otherwise they write into whatever object is already
 * held.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Fase de una definicion de procedimiento (TR_FASES). */
public class TrFase implements Serializable {

	private TpoPK REFFASE = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	/**
	 * ORDEN is boxed and may be null; unboxing a null value throws NullPointerException.
	 */
	private Integer ORDEN = null;
	private String INFORMAR = null;
	private String TEXTOAUXILIAR = null;
	private TrMetafase METAFASE = null;
	private TrDefProcedimiento DEFPROC = null;
	private TrSistema STMA = null;

	/**
	 * There are descriptors for the phase key, the name, the metaphase key and the STMA key. None
	 * is declared for the definition key, though DEFPROC can be set by key.
	 */
	public static final Campo CAMPO_REFFASE = new CampoSimple("TR_FASES.X_FASE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_FASES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFMETAFASE = new CampoSimple("TR_FASES.META_X_META", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_FASES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFFASE() { return REFFASE; }
	public void setREFFASE(TpoPK _REFFASE) { REFFASE = _REFFASE; }
	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }
	public String getINFORMAR() { return INFORMAR; }
	public void setINFORMAR(String _INFORMAR) { INFORMAR = _INFORMAR; }
	public String getTEXTOAUXILIAR() { return TEXTOAUXILIAR; }
	public void setTEXTOAUXILIAR(String _TEXTOAUXILIAR) { TEXTOAUXILIAR = _TEXTOAUXILIAR; }
	public TrMetafase getMETAFASE() { return METAFASE; }
	public void setMETAFASE(TrMetafase _METAFASE) { METAFASE = _METAFASE; }
	/**
	 * If METAFASE came from setMETAFASE, this writes the key into that same object, which other
	 * phases may share. Calling setMETAFASE afterwards replaces the object and drops this key.
	 */
	public void setREFMETAFASE(TpoPK _REFMETAFASE) {
		if (METAFASE == null) METAFASE = new TrMetafase();
		METAFASE.setREFMETAFASE(_REFMETAFASE);
	}
	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }
	/**
	 * This works the same way for DEFPROC: a stub is created only when none is held.
	 */
	public void setREFDEFPROC(TpoPK _REFDEFPROC) {
		if (DEFPROC == null) DEFPROC = new TrDefProcedimiento();
		DEFPROC.setREFDEFPROC(_REFDEFPROC);
	}
	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
	/**
	 * This works the same way for STMA, whose stub receives the key through setREFSTMA.
	 */
	public void setREFSTMA(TpoPK _REFSTMA) {
		if (STMA == null) STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}
}
