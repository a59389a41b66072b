/*
 * Allowed block within a phase, going from a start block to an end block, with label, validity,
 * order and flag text. The phase and both blocks are held as objects. Each can be set whole or by
 * key, and the key setters create an empty TrFase or TrBloque on first use, so an object with only
 * foreign keys can still be filled. The classes that link actions and warnings to blocks reach
 * these key setters through their own setREF* methods.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Bloque permitido en una fase, entre un bloque inicial y uno final (TR_BLOQUES_PERMITIDOS).
 */
public class TrBloquePermitido implements Serializable {

	private TpoPK REFBLOQUEPER = null;
	private String ETIQUETA = null;
	private String DESCRIPCION = null;
	private String VALIDO = null;
	/**
	 * ORDEN is boxed, so it may be null, and callers that unbox it must check for that first.
	 */
	private Integer ORDEN = null;
	private TrFase FASE = null;
	private TrBloque BLOQUEINI = null;
	private TrBloque BLOQUEFIN = null;
	private String OBLIGATORIO = null;
	private String INFORMAR = null;
	private String ETIQLARGA = null;

	/**
	 * Column constants for where clauses. The three foreign keys are NUMBER, so GeneradorWhere
	 * unwraps TpoPK values and parses numeric text for them.
	 */
	public static final Campo CAMPO_REFFASE = new CampoSimple("TR_BLOQUES_PERMITIDOS.FASE_X_FASE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFBLOQUEINI = new CampoSimple("TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_INI", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFBLOQUEFIN = new CampoSimple("TR_BLOQUES_PERMITIDOS.BLOQ_X_BLOQ_FIN", TipoCampo.TIPO_NUMBER);
	/**
	 * L_VALIDO is VARCHAR2, so a value for it is written as a quoted literal, or bound as given
	 * when a parameter list is used.
	 */
	public static final Campo CAMPO_VALIDO = new CampoSimple("TR_BLOQUES_PERMITIDOS.L_VALIDO", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFBLOQUEPER() { return REFBLOQUEPER; }
	public void setREFBLOQUEPER(TpoPK _REFBLOQUEPER) { REFBLOQUEPER = _REFBLOQUEPER; }

	public String getETIQUETA() { return ETIQUETA; }
	public void setETIQUETA(String _ETIQUETA) { ETIQUETA = _ETIQUETA; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getVALIDO() { return VALIDO; }
	public void setVALIDO(String _VALIDO) { VALIDO = _VALIDO; }

	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }

	public TrFase getFASE() { return FASE; }
	public void setFASE(TrFase _FASE) { FASE = _FASE; }
	/**
	 * Creates the phase on first use and then sets only its key, leaving the other fields of an
	 * existing phase untouched.
	 */
	public void setREFFASE(TpoPK _REFFASE) {
		if (FASE == null) FASE = new TrFase();
		FASE.setREFFASE(_REFFASE);
	}

	public TrBloque getBLOQUEINI() { return BLOQUEINI; }
	public void setBLOQUEINI(TrBloque _BLOQUEINI) { BLOQUEINI = _BLOQUEINI; }
	/**
	 * BLOQUEINI and BLOQUEFIN are separate objects, so setting the start key never changes the end
	 * block, even when both keys are equal.
	 */
	public void setREFBLOQUEINI(TpoPK _REFBLOQUEINI) {
		if (BLOQUEINI == null) BLOQUEINI = new TrBloque();
		BLOQUEINI.setREFBLOQUE(_REFBLOQUEINI);
	}

	public TrBloque getBLOQUEFIN() { return BLOQUEFIN; }
	public void setBLOQUEFIN(TrBloque _BLOQUEFIN) { BLOQUEFIN = _BLOQUEFIN; }
	/**
	 * Works like the start block setter, but on its own TrBloque instance.
	 */
	public void setREFBLOQUEFIN(TpoPK _REFBLOQUEFIN) {
		if (BLOQUEFIN == null) BLOQUEFIN = new TrBloque();
		BLOQUEFIN.setREFBLOQUE(_REFBLOQUEFIN);
	}

	public String getOBLIGATORIO() { return OBLIGATORIO; }
	public void setOBLIGATORIO(String _OBLIGATORIO) { OBLIGATORIO = _OBLIGATORIO; }

	public String getINFORMAR() { return INFORMAR; }
	public void setINFORMAR(String _INFORMAR) { INFORMAR = _INFORMAR; }

	public String getETIQLARGA() { return ETIQLARGA; }
	public void setETIQLARGA(String _ETIQLARGA) { ETIQLARGA = _ETIQLARGA; }
}
