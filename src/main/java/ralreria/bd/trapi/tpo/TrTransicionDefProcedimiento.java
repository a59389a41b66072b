/*
 * Holds the deadline data (maximum count, unit, number of units, limit-date description) that a
 * procedure definition attaches to one of its transitions, keyed by the definition and the
 * transition. clone is shallow, so the TRANSICION object and the keys are shared with the copy.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Transicion de una definicion de procedimiento y sus datos de plazo (TR_TRANSICIONES_X_TIPOS_EVOLS).
 */
public class TrTransicionDefProcedimiento implements Serializable, Cloneable {

	private TpoPK REFDEFPROC = null;
	private TrTransicion TRANSICION = null;
	private Integer NUMMAX = null;
	private String UNIDAD = null;
	private Integer NUMUNIDADES = null;
	private String DESCFECHALIM = null;
	private TpoPK REFTRANPROV = null;

	public static final Campo CAMPO_NUMUNIDADES = new CampoSimple("TR_TRANSICIONES_X_TIPOS_EVOLS.N_UNIDADES", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_UNIDAD = new CampoSimple("TR_TRANSICIONES_X_TIPOS_EVOLS.V_UNIDAD", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFDEFPROC() { return REFDEFPROC; }
	public void setREFDEFPROC(TpoPK _REFDEFPROC) { REFDEFPROC = _REFDEFPROC; }

	public TrTransicion getTRANSICION() { return TRANSICION; }
	public void setTRANSICION(TrTransicion _TRANSICION) { TRANSICION = _TRANSICION; }
	/**
	 * Creates a transition only when none is set; otherwise it changes the key of the existing
	 * one, which after clone or setTRANSICION is an object also held elsewhere, so the change
	 * shows there too.
	 */
	public void setREFTRANSICION(TpoPK _REFTRANSICION) {
		if (TRANSICION == null) TRANSICION = new TrTransicion();
		TRANSICION.setREFTRANSICION(_REFTRANSICION);
	}

	public Integer getNUMMAX() { return NUMMAX; }
	public void setNUMMAX(Integer _NUMMAX) { NUMMAX = _NUMMAX; }

	public String getUNIDAD() { return UNIDAD; }
	public void setUNIDAD(String _UNIDAD) { UNIDAD = _UNIDAD; }

	public Integer getNUMUNIDADES() { return NUMUNIDADES; }
	public void setNUMUNIDADES(Integer _NUMUNIDADES) { NUMUNIDADES = _NUMUNIDADES; }

	public String getDESCFECHALIM() { return DESCFECHALIM; }
	public void setDESCFECHALIM(String _DESCFECHALIM) { DESCFECHALIM = _DESCFECHALIM; }

	public TpoPK getREFTRANPROV() { return REFTRANPROV; }
	public void setREFTRANPROV(TpoPK _REFTRANPROV) { REFTRANPROV = _REFTRANPROV; }

	/**
	 * Field-by-field copy; because the class implements Cloneable, the null branch is not reached.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
