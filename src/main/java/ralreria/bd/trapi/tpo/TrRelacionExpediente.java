/*
 * Holds one row that links an expediente to another, keyed by REFRELACIONEXP, with the linked
 * expediente given either as an internal key (REFEXPINT) or an external one (REFEXPEXT), plus its
 * number and title. Setters fill each field independently. CAMPO_REFEXPEDIENTE names the
 * EXPE_X_EXPE column so queries can filter relations by the owning expediente. The component can
 * be set whole, or by key alone.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;

/** Relación de un expediente con otro, interno o externo (TR_RELACIONES_EXPEDIENTE). */
public class TrRelacionExpediente implements Serializable {

	private TpoPK REFRELACIONEXP = null;
	private TpoPK REFEXPEDIENTE = null;
	private String TIPORELACION = null;
	private String OBSERVACIONES = null;
	private TrComponente COMPONENTE = null;
	// Vacía (no null) por defecto: se consulta getREFEXPINT().getPkVal() aunque la columna sea nula.
	private TpoPK REFEXPINT = new TpoPK();
	/**
	 * Unlike REFEXPINT, this starts as null, so callers must check it before reading its value.
	 */
	private TpoPK REFEXPEXT = null;
	private String NUMEXP = null;
	private String TITULOEXP = null;

	public static final Campo CAMPO_REFEXPEDIENTE = new CampoSimple("TR_RELACIONES_EXPEDIENTE.EXPE_X_EXPE", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFRELACIONEXP() { return REFRELACIONEXP; }
	public void setREFRELACIONEXP(TpoPK _REFRELACIONEXP) { REFRELACIONEXP = _REFRELACIONEXP; }
	public TpoPK getREFEXPEDIENTE() { return REFEXPEDIENTE; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	public String getTIPORELACION() { return TIPORELACION; }
	public void setTIPORELACION(String _TIPORELACION) { TIPORELACION = _TIPORELACION; }
	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public TrComponente getCOMPONENTE() { return COMPONENTE; }
	public void setCOMPONENTE(TrComponente _COMPONENTE) { COMPONENTE = _COMPONENTE; }
	/**
	 * Creates the TrComponente on first use, so a row that carries only the component key still
	 * yields a component. A later call replaces the key inside the same object rather than
	 * building another.
	 */
	public void setREFCOMPONENTE(TpoPK _REFCOMPONENTE) {
		if (COMPONENTE == null) COMPONENTE = new TrComponente();
		COMPONENTE.setREFCOMPONENTE(_REFCOMPONENTE);
	}
	public TpoPK getREFEXPINT() { return REFEXPINT; }
	public void setREFEXPINT(TpoPK _REFEXPINT) { REFEXPINT = _REFEXPINT; }
	public TpoPK getREFEXPEXT() { return REFEXPEXT; }
	public void setREFEXPEXT(TpoPK _REFEXPEXT) { REFEXPEXT = _REFEXPEXT; }
	public String getNUMEXP() { return NUMEXP; }
	public void setNUMEXP(String _NUMEXP) { NUMEXP = _NUMEXP; }
	public String getTITULOEXP() { return TITULOEXP; }
	public void setTITULOEXP(String _TITULOEXP) { TITULOEXP = _TITULOEXP; }
}
