/*
 * Holds one procedure definition: its key, abbreviation, descriptions, flags, category, an
 * external code, lock data, a parent definition key, the owning TrSistema and four organisation
 * slots. Identity rests on the key alone, since equals looks only at the value inside REFDEFPROC
 * and hashCode only at REFDEFPROC. Two objects with different descriptions but the same key value
 * are therefore equal. clone gives the copy its own key objects but shares the nested system and
 * organisation objects. The other classes in this package create instances through setREFDEFPROC,
 * so many instances carry only a key.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Definicion de procedimiento (TR_TIPOS_EVOLUCIONES). */
public class TrDefProcedimiento implements Serializable, Cloneable {

	private TpoPK REFDEFPROC = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	private String INFORMAR = null;
	private String VIGENTE = null;
	private String CATEGORIA = null;
	private String DESCRIPCIONAMP = null;
	private String COMENTARIOS = null;
	private String CODWANDA = null;
	private String BLOQUEADO = null;
	private String USUARIOBLQ = null;
	/**
	 * Key of the parent definition, held as a bare TpoPK rather than a nested object.
	 * CAMPO_REFDEFPROCPADRE maps it to the TIEV_X_TIEV column.
	 */
	private TpoPK REFDEFPROCPADRE = null;
	private TrSistema STMA = null;
	/**
	 * Four separate organisation slots, each with its own whole-object setter and its own lazy key
	 * setter. Every key setter stores the key through TrOrganismo.setREFORGANISMO.
	 */
	private TrOrganismo ORGANISMO = null;
	private TrOrganismo ORGCOMPETENTE = null;
	private TrOrganismo ORGRESUELVE = null;
	private TrOrganismo ORGTRAMITA = null;

	public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_TIPOS_EVOLUCIONES.X_TIEV", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_ABREVIATURA = new CampoSimple("TR_TIPOS_EVOLUCIONES.C_ABREVIATURA", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_DESCRIPCION = new CampoSimple("TR_TIPOS_EVOLUCIONES.D_DESCRIPCION", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_CATEGORIA = new CampoSimple("TR_TIPOS_EVOLUCIONES.V_CATEGORIA", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_CODWANDA = new CampoSimple("TR_TIPOS_EVOLUCIONES.C_NIWA", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFDEFPROCPADRE = new CampoSimple("TR_TIPOS_EVOLUCIONES.TIEV_X_TIEV", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_TIPOS_EVOLUCIONES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFDEFPROC() { return REFDEFPROC; }
	public void setREFDEFPROC(TpoPK _REFDEFPROC) { REFDEFPROC = _REFDEFPROC; }
	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getINFORMAR() { return INFORMAR; }
	public void setINFORMAR(String _INFORMAR) { INFORMAR = _INFORMAR; }
	public String getVIGENTE() { return VIGENTE; }
	public void setVIGENTE(String _VIGENTE) { VIGENTE = _VIGENTE; }
	public String getCATEGORIA() { return CATEGORIA; }
	public void setCATEGORIA(String _CATEGORIA) { CATEGORIA = _CATEGORIA; }
	public String getDESCRIPCIONAMP() { return DESCRIPCIONAMP; }
	public void setDESCRIPCIONAMP(String _DESCRIPCIONAMP) { DESCRIPCIONAMP = _DESCRIPCIONAMP; }
	public String getCOMENTARIOS() { return COMENTARIOS; }
	public void setCOMENTARIOS(String _COMENTARIOS) { COMENTARIOS = _COMENTARIOS; }
	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }
	public void setBLOQUEADO(String _BLOQUEADO) { BLOQUEADO = _BLOQUEADO; }
	public void setUSUARIOBLQ(String _USUARIOBLQ) { USUARIOBLQ = _USUARIOBLQ; }
	public TpoPK getREFDEFPROCPADRE() { return REFDEFPROCPADRE; }
	public void setREFDEFPROCPADRE(TpoPK _REFDEFPROCPADRE) { REFDEFPROCPADRE = _REFDEFPROCPADRE; }
	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
	/**
	 * Creates the system object only when STMA is empty, otherwise writes the key into the one set
	 * through setSTMA.
	 */
	public void setREFSTMA(TpoPK _REFSTMA) {
		if (STMA == null) STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}
	public TrOrganismo getORGANISMO() { return ORGANISMO; }
	public void setORGANISMO(TrOrganismo _ORGANISMO) { ORGANISMO = _ORGANISMO; }
	/**
	 * Like the other three organisation key setters, this creates the object only when the slot is
	 * empty and then sets its key. A slot already filled through its whole-object setter has its
	 * key overwritten in place.
	 */
	public void setREFORGANISMO(TpoPK _REFORGANISMO) {
		if (ORGANISMO == null) ORGANISMO = new TrOrganismo();
		ORGANISMO.setREFORGANISMO(_REFORGANISMO);
	}
	public TrOrganismo getORGCOMPETENTE() { return ORGCOMPETENTE; }
	public void setORGCOMPETENTE(TrOrganismo _ORGCOMPETENTE) { ORGCOMPETENTE = _ORGCOMPETENTE; }
	public void setREFORGCOMP(TpoPK _REFORGCOMP) {
		if (ORGCOMPETENTE == null) ORGCOMPETENTE = new TrOrganismo();
		ORGCOMPETENTE.setREFORGANISMO(_REFORGCOMP);
	}
	public TrOrganismo getORGRESUELVE() { return ORGRESUELVE; }
	public void setORGRESUELVE(TrOrganismo _ORGRESUELVE) { ORGRESUELVE = _ORGRESUELVE; }
	public void setREFORGRES(TpoPK _REFORGRES) {
		if (ORGRESUELVE == null) ORGRESUELVE = new TrOrganismo();
		ORGRESUELVE.setREFORGANISMO(_REFORGRES);
	}
	public TrOrganismo getORGTRAMITA() { return ORGTRAMITA; }
	public void setORGTRAMITA(TrOrganismo _ORGTRAMITA) { ORGTRAMITA = _ORGTRAMITA; }
	public void setREFORGTRAM(TpoPK _REFORGTRAM) {
		if (ORGTRAMITA == null) ORGTRAMITA = new TrOrganismo();
		ORGTRAMITA.setREFORGANISMO(_REFORGTRAM);
	}

	/**
	 * Object.clone copies fields shallowly. The two keys are then rebuilt from their values, so
	 * changing a key on the copy leaves the original alone, while STMA and the organisation
	 * objects stay shared.
	 */
	public Object clone() {
		try {
			TrDefProcedimiento obj = (TrDefProcedimiento) super.clone();
			if (REFDEFPROC != null) obj.REFDEFPROC = new TpoPK(REFDEFPROC.getPkVal());
			if (REFDEFPROCPADRE != null) obj.REFDEFPROCPADRE = new TpoPK(REFDEFPROCPADRE.getPkVal());
			return obj;
		} catch (CloneNotSupportedException ex) {
			// Reached only if super.clone throws, which the Cloneable declaration prevents.
			return null;
		}
	}

	/** Dos objetos son iguales si tienen la misma clave. */
	public boolean equals(TrDefProcedimiento obj) {
		// A null argument is never equal. If this object has no key value, the other is equal only
		// when it has none either. Otherwise both values must compare equal, so keys 7 and 7 match
		// while 7 against no key does not.
		if (obj == null) return false;
		if (REFDEFPROC == null || REFDEFPROC.getPkVal() == null) return obj.REFDEFPROC == null || obj.REFDEFPROC.getPkVal() == null;
		return obj.REFDEFPROC != null && obj.REFDEFPROC.getPkVal() != null && REFDEFPROC.getPkVal().compareTo(obj.REFDEFPROC.getPkVal()) == 0;
	}

	/**
	 * Uses the typed overload only for TrDefProcedimiento instances, so collections get the same
	 * key-based equality. Any other type, or null, gives false.
	 */
	public boolean equals(Object obj) {
		return obj instanceof TrDefProcedimiento && equals((TrDefProcedimiento) obj);
	}

	public int hashCode() {
		// Returns 0 when there is no key object and otherwise delegates to TpoPK.hashCode, so all
		// objects without a key share one hash.
		return (REFDEFPROC == null) ? 0 : REFDEFPROC.hashCode();
	}
}
