/*
 * Records one task carried out in an expediente: the permitted block it applies to, the phase key,
 * the user, the start, limit and end timestamps, the state and observations. The block and the
 * user can arrive as a key or a code only. The setters then create the TrBloquePermitido or
 * TrUsuario lazily and fill just that identifier. CAMPO_REFEXPEDIENTE names EXPE_X_EXPE for
 * selecting tasks by expediente.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Tarea (bloque permitido) realizada en un expediente (TR_TAREAS_EXPEDIENTE). */
public class TrTareaExpediente implements Serializable {

	private TpoPK REFTAREAEXP = null;
	private TpoPK REFEXPEDIENTE = null;
	private TrBloquePermitido BLOQUEPER = null;
	private TpoPK REFEXPFASE = null;
	private TrUsuario USUARIO = null;
	private Timestamp FECHACOMIENZO = null;
	private String ESTADO = null;
	private String INFORMADO = null;
	private Timestamp FECHALIMITE = null;
	private Timestamp FECHAFIN = null;
	private String OBSERVACIONES = null;

	public static final Campo CAMPO_REFEXPEDIENTE = new CampoSimple("TR_TAREAS_EXPEDIENTE.EXPE_X_EXPE", TipoCampo.TIPO_NUMBER);

	public void setREFTAREAEXP(TpoPK _REFTAREAEXP) { REFTAREAEXP = _REFTAREAEXP; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	public TrBloquePermitido getBLOQUEPER() { return BLOQUEPER; }
	/**
	 * Reuses an existing TrBloquePermitido instead of replacing it, so other data already in it
	 * survives. A null key still creates the object, which leaves getBLOQUEPER non-null.
	 */
	public void setREFBLOQUEPER(TpoPK _REFBLOQUEPER) {
		if (BLOQUEPER == null) BLOQUEPER = new TrBloquePermitido();
		BLOQUEPER.setREFBLOQUEPER(_REFBLOQUEPER);
	}
	public TpoPK getREFEXPFASE() { return REFEXPFASE; }
	public void setREFEXPFASE(TpoPK _REFEXPFASE) { REFEXPFASE = _REFEXPFASE; }
	public TrUsuario getUSUARIO() { return USUARIO; }
	/**
	 * Follows the same lazy pattern: only the user code is set, and the TrUsuario is created on
	 * the first call.
	 */
	public void setCODUSUARIO(String _CODUSUARIO) {
		if (USUARIO == null) USUARIO = new TrUsuario();
		USUARIO.setCODUSUARIO(_CODUSUARIO);
	}
	public Timestamp getFECHACOMIENZO() { return FECHACOMIENZO; }
	public void setFECHACOMIENZO(Timestamp _FECHACOMIENZO) { FECHACOMIENZO = _FECHACOMIENZO; }
	public String getESTADO() { return ESTADO; }
	public void setESTADO(String _ESTADO) { ESTADO = _ESTADO; }
	public void setINFORMADO(String _INFORMADO) { INFORMADO = _INFORMADO; }
	public Timestamp getFECHALIMITE() { return FECHALIMITE; }
	public void setFECHALIMITE(Timestamp _FECHALIMITE) { FECHALIMITE = _FECHALIMITE; }
	public Timestamp getFECHAFIN() { return FECHAFIN; }
	public void setFECHAFIN(Timestamp _FECHAFIN) { FECHAFIN = _FECHAFIN; }
	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
}
