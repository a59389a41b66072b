/*
 * Records one passage of an expediente through a phase. It holds the phase, transition and
 * procedure definition, the entry, limit and exit timestamps, the user and observations.
 * REFEXPXFASPADRE holds another passage's key, so passages can be chained to a parent. All
 * associations are set as whole objects; there are no key-only setters.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Paso de un expediente por una fase (TR_EXPEDIENTES_EN_FASE).
 */
public class TrExpedienteFase implements Serializable {

	private TpoPK REFEXPXFAS = null;
	/**
	 * Holds the key of another row of the same table. Null leaves this passage without a parent.
	 */
	private TpoPK REFEXPXFASPADRE = null;
	private TrFase FASE = null;
	private TrTransicion TRANSICION = null;
	private TrDefProcedimiento DEFPROC = null;
	/**
	 * The three timestamps are each null until set. Nothing here enforces entry before limit or
	 * exit.
	 */
	private Timestamp FECHAENTRADA = null;
	private Timestamp FECHALIMITE = null;
	private Timestamp FECHASALIDA = null;
	private String OBSERVACIONES = null;
	private TrUsuario USUARIO = null;
	/**
	 * ABIERTAEVENTO is a raw string whose values are not checked here.
	 */
	private String ABIERTAEVENTO = null;

	/**
	 * No field holds the expediente's key, so CAMPO_REFEXP names a column this object does not
	 * carry. CAMPO_FECHAENTRADA is declared TIPO_DATE while its field is a Timestamp.
	 */
	public static final Campo CAMPO_REFEXPXFAS = new CampoSimple("TR_EXPEDIENTES_EN_FASE.X_EXEF", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFEXP = new CampoSimple("TR_EXPEDIENTES_EN_FASE.EXPE_X_EXPE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_FECHAENTRADA = new CampoSimple("TR_EXPEDIENTES_EN_FASE.F_ENTRADA", TipoCampo.TIPO_DATE);

	public TpoPK getREFEXPXFAS() { return REFEXPXFAS; }
	public void setREFEXPXFAS(TpoPK _REFEXPXFAS) { REFEXPXFAS = _REFEXPXFAS; }

	public TpoPK getREFEXPXFASPADRE() { return REFEXPXFASPADRE; }
	public void setREFEXPXFASPADRE(TpoPK _REFEXPXFASPADRE) { REFEXPXFASPADRE = _REFEXPXFASPADRE; }

	public TrFase getFASE() { return FASE; }
	public void setFASE(TrFase _FASE) { FASE = _FASE; }

	public TrTransicion getTRANSICION() { return TRANSICION; }
	public void setTRANSICION(TrTransicion _TRANSICION) { TRANSICION = _TRANSICION; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }

	public Timestamp getFECHAENTRADA() { return FECHAENTRADA; }
	public void setFECHAENTRADA(Timestamp _FECHAENTRADA) { FECHAENTRADA = _FECHAENTRADA; }

	public Timestamp getFECHALIMITE() { return FECHALIMITE; }
	public void setFECHALIMITE(Timestamp _FECHALIMITE) { FECHALIMITE = _FECHALIMITE; }

	public Timestamp getFECHASALIDA() { return FECHASALIDA; }
	public void setFECHASALIDA(Timestamp _FECHASALIDA) { FECHASALIDA = _FECHASALIDA; }

	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }

	public TrUsuario getUSUARIO() { return USUARIO; }
	public void setUSUARIO(TrUsuario _USUARIO) { USUARIO = _USUARIO; }

	public String getABIERTAEVENTO() { return ABIERTAEVENTO; }
	public void setABIERTAEVENTO(String _ABIERTAEVENTO) { ABIERTAEVENTO = _ABIERTAEVENTO; }
}
