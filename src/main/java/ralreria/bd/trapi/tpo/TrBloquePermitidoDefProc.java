/*
 * Holds one row linking a procedure definition to a permitted block, with a time limit given as a
 * unit and a count of units. The permitted block is a nested TrBloquePermitido object, so a loader
 * can fill the row one column at a time. The Campo constants give the column name and SQL type for
 * three of the fields.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Bloque permitido en una definicion de procedimiento, con su plazo (TR_BLOQPERS_X_TIPOS_EVOLS).
 */
public class TrBloquePermitidoDefProc implements Serializable {

	private TpoPK REFDEFPROC = null;
	private TrBloquePermitido BLOQUEPER = null;
	private String UNIDAD = null;
	private Integer NUMUNIDADES = null;
	private String DESCFECHALIM = null;

	public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_BLOQPERS_X_TIPOS_EVOLS.TIEV_X_TIEV", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_UNIDAD = new CampoSimple("TR_BLOQPERS_X_TIPOS_EVOLS.V_UNIDAD", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_NUMUNIDADES = new CampoSimple("TR_BLOQPERS_X_TIPOS_EVOLS.N_UNIDADES", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFDEFPROC() { return REFDEFPROC; }
	public void setREFDEFPROC(TpoPK _REFDEFPROC) { REFDEFPROC = _REFDEFPROC; }

	public TrBloquePermitido getBLOQUEPER() { return BLOQUEPER; }
	public void setBLOQUEPER(TrBloquePermitido _BLOQUEPER) { BLOQUEPER = _BLOQUEPER; }
	/**
	 * Creates the nested block only when none is held. If setBLOQUEPER already stored an object,
	 * this overwrites that object's key in place, and any other holder of that object sees the
	 * change.
	 */
	public void setREFBLOQUEPER(TpoPK _REFBLOQUEPER) {
		if (BLOQUEPER == null) BLOQUEPER = new TrBloquePermitido();
		BLOQUEPER.setREFBLOQUEPER(_REFBLOQUEPER);
	}

	public String getUNIDAD() { return UNIDAD; }
	public void setUNIDAD(String _UNIDAD) { UNIDAD = _UNIDAD; }

	public Integer getNUMUNIDADES() { return NUMUNIDADES; }
	public void setNUMUNIDADES(Integer _NUMUNIDADES) { NUMUNIDADES = _NUMUNIDADES; }

	public String getDESCFECHALIM() { return DESCFECHALIM; }
	public void setDESCFECHALIM(String _DESCFECHALIM) { DESCFECHALIM = _DESCFECHALIM; }
}
