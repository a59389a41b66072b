/*
 * Holds one row recording that an expediente was associated with a procedure definition. It keeps
 * the expediente, its type, the definition, the user, the association time, an active flag and
 * free-text observations. Every field has a setter, but the definition is the only one with a
 * getter here. The Campo constants name the expediente-reference and active-flag columns with
 * their SQL types.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Asociacion de un expediente a una definicion de procedimiento (TR_CAMBIOS_EVOLEXPS).
 */
public class TrCambioEvolExp implements Serializable {

	private TpoPK REFCAMBIOEVOLEXP = null;
	private TrExpediente EXPEDIENTE = null;
	private TrTipoExpediente TIPOEXP = null;
	private TrDefProcedimiento DEFPROC = null;
	private TrUsuario USUARIO = null;
	private Timestamp FECHAASOCIACION = null;
	/**
	 * ACTIVO is text, not a boolean; whatever value is set is stored without validation.
	 */
	private String ACTIVO = null;
	private String OBSERVACIONES = null;

	public static final Campo CAMPO_REFEXPEDIENTE = new CampoSimple("TR_CAMBIOS_EVOLEXPS.EXPE_X_EXPE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_ACTIVO = new CampoSimple("TR_CAMBIOS_EVOLEXPS.L_ACTIVO", TipoCampo.TIPO_VARCHAR2);

	public void setREFCAMBIOEVOLEXP(TpoPK _REFCAMBIOEVOLEXP) { REFCAMBIOEVOLEXP = _REFCAMBIOEVOLEXP; }

	public void setEXPEDIENTE(TrExpediente _EXPEDIENTE) { EXPEDIENTE = _EXPEDIENTE; }

	public void setTIPOEXP(TrTipoExpediente _TIPOEXP) { TIPOEXP = _TIPOEXP; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }

	public void setUSUARIO(TrUsuario _USUARIO) { USUARIO = _USUARIO; }

	public void setFECHAASOCIACION(Timestamp _FECHAASOCIACION) { FECHAASOCIACION = _FECHAASOCIACION; }

	public void setACTIVO(String _ACTIVO) { ACTIVO = _ACTIVO; }

	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
}
