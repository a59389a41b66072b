/*
 * Holds one configured external component from TR_COMPONENTES: its key, name, description,
 * address, user and password, CODWANDA and the keys of its type and organism, with Campo constants
 * naming the columns used to query it. clone gives the copy its own TpoPK objects, while equals
 * and hashCode look only at REFCOMPONENTE, so two instances holding the same key count as the same
 * component whatever their other fields.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Componente externo configurado (TR_COMPONENTES). */
public class TrComponente implements Serializable, Cloneable {

	private TpoPK REFCOMPONENTE = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private String DIRECCIONIP = null;
	private TpoPK REFTIPOCOMP = null;
	private String USUARIO = null;
	private String PASSWORD = null;
	private Long CODWANDA = null;
	private TpoPK REFORGANISMO = null;

	public static final Campo CAMPO_REFCOMPONENTE = new CampoSimple("TR_COMPONENTES.X_COMP", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_COMPONENTES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_CODWANDA = new CampoSimple("TR_COMPONENTES.C_NIWA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFCOMPONENTE() { return REFCOMPONENTE; }
	public void setREFCOMPONENTE(TpoPK _REFCOMPONENTE) { REFCOMPONENTE = _REFCOMPONENTE; }
	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getDIRECCIONIP() { return DIRECCIONIP; }
	public void setDIRECCIONIP(String _DIRECCIONIP) { DIRECCIONIP = _DIRECCIONIP; }
	public void setREFTIPOCOMP(TpoPK _REFTIPOCOMP) { REFTIPOCOMP = _REFTIPOCOMP; }
	public String getUSUARIO() { return USUARIO; }
	public void setUSUARIO(String _USUARIO) { USUARIO = _USUARIO; }
	public String getPASSWORD() { return PASSWORD; }
	public void setPASSWORD(String _PASSWORD) { PASSWORD = _PASSWORD; }
	public Long getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(Long _CODWANDA) { CODWANDA = _CODWANDA; }
	public void setREFORGANISMO(TpoPK _REFORGANISMO) { REFORGANISMO = _REFORGANISMO; }

	/**
	 * super.clone copies every field shallowly; the three TpoPK fields are then rebuilt from their
	 * values so changing a key object on the copy leaves the original untouched, while the String
	 * and Long fields can be shared because they are immutable.
	 */
	public Object clone() {
		try {
			TrComponente obj = (TrComponente) super.clone();
			if (REFCOMPONENTE != null) obj.REFCOMPONENTE = new TpoPK(REFCOMPONENTE.getPkVal());
			if (REFTIPOCOMP != null) obj.REFTIPOCOMP = new TpoPK(REFTIPOCOMP.getPkVal());
			if (REFORGANISMO != null) obj.REFORGANISMO = new TpoPK(REFORGANISMO.getPkVal());
			return obj;
		} catch (CloneNotSupportedException ex) {
			// Only reached if Cloneable were dropped from the class declaration, in which case
			// callers get null instead of a copy.
			return null;
		}
	}

	/** Dos objetos son iguales si tienen la misma clave. */
	public boolean equals(TrComponente obj) {
		if (obj == null) return false;
		// A missing key or a key with a null value on this side matches only a side that also
		// lacks a key value, so two unsaved components compare equal.
		if (REFCOMPONENTE == null || REFCOMPONENTE.getPkVal() == null) return obj.REFCOMPONENTE == null || obj.REFCOMPONENTE.getPkVal() == null;
		// Values are compared with compareTo rather than equals: keys 5 and 5 give 0 and true,
		// while a null key on the other side gives false.
		return obj.REFCOMPONENTE != null && obj.REFCOMPONENTE.getPkVal() != null && REFCOMPONENTE.getPkVal().compareTo(obj.REFCOMPONENTE.getPkVal()) == 0;
	}

	public boolean equals(Object obj) {
		// Delegates to the typed overload; instanceof is false for null, so null never reaches it.
		return obj instanceof TrComponente && equals((TrComponente) obj);
	}

	/**
	 * Zero when there is no key; otherwise the hash comes from the TpoPK object itself.
	 */
	public int hashCode() {
		return (REFCOMPONENTE == null) ? 0 : REFCOMPONENTE.hashCode();
	}
}
