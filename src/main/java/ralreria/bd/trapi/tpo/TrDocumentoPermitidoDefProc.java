/*
 * Associates an allowed document with a procedure definition by key. It adds a time limit stored
 * as a unit string and a count, plus a text describing the limit date. The allowed document can be
 * given whole or by key alone.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Documento permitido en una definicion de procedimiento, con su plazo (TR_DOCPER_X_TIPOS_EVOL).
 */
public class TrDocumentoPermitidoDefProc implements Serializable {

	private TpoPK REFDEFPROC = null;
	private TrDocumentoPermitido DOCPER = null;
	/**
	 * The limit is kept as raw parts: UNIDAD as text and NUMUNIDADES as a boxed count, both null
	 * until set. No date is computed from them in this class.
	 */
	private String UNIDAD = null;
	private Integer NUMUNIDADES = null;
	private String DESCFECHALIM = null;

	/**
	 * The three descriptors match REFDEFPROC, UNIDAD and NUMUNIDADES in type. No descriptor exists
	 * for the allowed document's key.
	 */
	public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_UNIDAD = new CampoSimple("TR_DOCPER_X_TIPOS_EVOL.V_UNIDAD", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_NUMUNIDADES = new CampoSimple("TR_DOCPER_X_TIPOS_EVOL.N_UNIDADES", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFDEFPROC() { return REFDEFPROC; }
	public void setREFDEFPROC(TpoPK _REFDEFPROC) { REFDEFPROC = _REFDEFPROC; }

	public TrDocumentoPermitido getDOCPER() { return DOCPER; }
	public void setDOCPER(TrDocumentoPermitido _DOCPER) { DOCPER = _DOCPER; }
	/**
	 * On first call this creates a TrDocumentoPermitido holding only the key. Once DOCPER is set,
	 * the key is written into that existing object.
	 */
	public void setREFDOCPER(TpoPK _REFDOCPER) {
		if (DOCPER == null) DOCPER = new TrDocumentoPermitido();
		DOCPER.setREFDOCPER(_REFDOCPER);
	}

	public String getUNIDAD() { return UNIDAD; }
	public void setUNIDAD(String _UNIDAD) { UNIDAD = _UNIDAD; }

	public Integer getNUMUNIDADES() { return NUMUNIDADES; }
	public void setNUMUNIDADES(Integer _NUMUNIDADES) { NUMUNIDADES = _NUMUNIDADES; }

	public String getDESCFECHALIM() { return DESCFECHALIM; }
	public void setDESCFECHALIM(String _DESCFECHALIM) { DESCFECHALIM = _DESCFECHALIM; }
}
