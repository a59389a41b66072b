/*
 * Holds one expiry that has been activated on an expediente. It links the expediente to its
 * TrCaducidad rule and records the start and limit timestamps. Related objects are stored as
 * given, with no lazy creation, so getCADUCIDAD returns null until setCADUCIDAD is called. The two
 * Campo constants name the columns that reference the rule and the expediente.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Caducidad activada en un expediente (TR_CADUCIDADES_EXPS).
 */
public class TrCaducidadExp implements Serializable {

	private TpoPK REFCADUCIDADEXP = null;
	private TrExpediente EXPEDIENTE = null;
	private TrCaducidad CADUCIDAD = null;
	private String ACTIVADA = null;
	/**
	 * The start and limit are java.sql.Timestamp values taken as given. The class does not check
	 * that the limit falls after the start.
	 */
	private Timestamp FECHAINICIO = null;
	private Timestamp FECHALIMITE = null;

	public static final Campo CAMPO_REFCADUCIDAD = new CampoSimple("TR_CADUCIDADES_EXPS.CADU_X_CADU", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFEXPEDIENTE = new CampoSimple("TR_CADUCIDADES_EXPS.EXPE_X_EXPE", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFCADUCIDADEXP() { return REFCADUCIDADEXP; }
	public void setREFCADUCIDADEXP(TpoPK _REFCADUCIDADEXP) { REFCADUCIDADEXP = _REFCADUCIDADEXP; }

	public void setEXPEDIENTE(TrExpediente _EXPEDIENTE) { EXPEDIENTE = _EXPEDIENTE; }

	public TrCaducidad getCADUCIDAD() { return CADUCIDAD; }
	public void setCADUCIDAD(TrCaducidad _CADUCIDAD) { CADUCIDAD = _CADUCIDAD; }

	public void setACTIVADA(String _ACTIVADA) { ACTIVADA = _ACTIVADA; }

	public Timestamp getFECHAINICIO() { return FECHAINICIO; }
	public void setFECHAINICIO(Timestamp _FECHAINICIO) { FECHAINICIO = _FECHAINICIO; }

	public Timestamp getFECHALIMITE() { return FECHALIMITE; }
	public void setFECHALIMITE(Timestamp _FECHALIMITE) { FECHALIMITE = _FECHALIMITE; }
}
