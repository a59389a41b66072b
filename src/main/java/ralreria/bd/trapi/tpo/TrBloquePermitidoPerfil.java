/*
 * Holds one permission row that ties a user profile to a permitted block of a procedure
 * definition. The block is identified by phase, start block and end block keys. Those keys are
 * kept as bare TpoPK values. The profile is a nested TrPerfilUsuario, reachable only through
 * setREFPERFILUSU and getPERFILUSU. The Campo constants describe the three block-position columns.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Permiso de un perfil de usuario sobre un bloque permitido de una definicion de procedimiento (TR_BLOQPEREVOL_X_PERFILES).
 */
public class TrBloquePermitidoPerfil implements Serializable {

	private TrPerfilUsuario PERFILUSU = null;
	private TpoPK REFDEFPROC = null;
	private TpoPK REFFASE = null;
	private TpoPK REFBLOQUEINI = null;
	private TpoPK REFBLOQUEFIN = null;
	private TpoPK REFBLOQUEPER = null;

	public static final Campo CAMPO_REFFASE = new CampoSimple("TR_BLOQPEREVOL_X_PERFILES.BXTE_X_FASE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFBLOQUEINI = new CampoSimple("TR_BLOQPEREVOL_X_PERFILES.BXTE_X_BLOQ_INI", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFBLOQUEFIN = new CampoSimple("TR_BLOQPEREVOL_X_PERFILES.BXTE_X_BLOQ_FIN", TipoCampo.TIPO_NUMBER);

	public TrPerfilUsuario getPERFILUSU() { return PERFILUSU; }
	/**
	 * Builds the nested profile on the first call and reuses it afterwards, so a later call
	 * replaces only its key. getPERFILUSU returns null until this has run once.
	 */
	public void setREFPERFILUSU(TpoPK _REFPERFILUSU) {
		if (PERFILUSU == null) PERFILUSU = new TrPerfilUsuario();
		PERFILUSU.setREFPERFILUSU(_REFPERFILUSU);
	}

	public TpoPK getREFDEFPROC() { return REFDEFPROC; }
	public void setREFDEFPROC(TpoPK _REFDEFPROC) { REFDEFPROC = _REFDEFPROC; }

	public TpoPK getREFFASE() { return REFFASE; }
	public void setREFFASE(TpoPK _REFFASE) { REFFASE = _REFFASE; }

	public TpoPK getREFBLOQUEINI() { return REFBLOQUEINI; }
	public void setREFBLOQUEINI(TpoPK _REFBLOQUEINI) { REFBLOQUEINI = _REFBLOQUEINI; }

	public TpoPK getREFBLOQUEFIN() { return REFBLOQUEFIN; }
	public void setREFBLOQUEFIN(TpoPK _REFBLOQUEFIN) { REFBLOQUEFIN = _REFBLOQUEFIN; }

	public TpoPK getREFBLOQUEPER() { return REFBLOQUEPER; }
	public void setREFBLOQUEPER(TpoPK _REFBLOQUEPER) { REFBLOQUEPER = _REFBLOQUEPER; }
}
