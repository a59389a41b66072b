/*
 * Holds one expediente record: its key and number, title, observations, the URLWANDA string, the
 * keys REFORGANISMO, REFORGENVIA and REFCOMPONENTE, and an archive timestamp. Related rows are
 * kept as bare TpoPK keys, not objects, so callers load them separately.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;

/** Expediente (TR_EXPEDIENTES). */
public class TrExpediente implements Serializable {

	/**
	 * REFEXP and NUMEXP are set independently; nothing here keeps the key and the number
	 * consistent.
	 */
	private TpoPK REFEXP = null;
	private String NUMEXP = null;
	private String TITULOEXP = null;
	private String OBSERVACIONES = null;
	/**
	 * URLWANDA is stored as given; it is neither parsed nor checked.
	 */
	private String URLWANDA = null;
	private TpoPK REFORGANISMO = null;
	private TpoPK REFORGENVIA = null;
	private TpoPK REFCOMPONENTE = null;
	/**
	 * Timestamp is mutable and kept by reference, so a caller changing the object it passed to
	 * setFECHAARCHIVO also changes this record.
	 */
	private Timestamp FECHAARCHIVO = null;

	public TpoPK getREFEXP() { return REFEXP; }
	public void setREFEXP(TpoPK _REFEXP) { REFEXP = _REFEXP; }
	public String getNUMEXP() { return NUMEXP; }
	public void setNUMEXP(String _NUMEXP) { NUMEXP = _NUMEXP; }
	public String getTITULOEXP() { return TITULOEXP; }
	public void setTITULOEXP(String _TITULOEXP) { TITULOEXP = _TITULOEXP; }
	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public String getURLWANDA() { return URLWANDA; }
	public void setURLWANDA(String _URLWANDA) { URLWANDA = _URLWANDA; }
	public TpoPK getREFORGANISMO() { return REFORGANISMO; }
	public void setREFORGANISMO(TpoPK _REFORGANISMO) { REFORGANISMO = _REFORGANISMO; }
	public TpoPK getREFORGENVIA() { return REFORGENVIA; }
	public void setREFORGENVIA(TpoPK _REFORGENVIA) { REFORGENVIA = _REFORGENVIA; }
	public TpoPK getREFCOMPONENTE() { return REFCOMPONENTE; }
	public void setREFCOMPONENTE(TpoPK _REFCOMPONENTE) { REFCOMPONENTE = _REFCOMPONENTE; }
	public Timestamp getFECHAARCHIVO() { return FECHAARCHIVO; }
	public void setFECHAARCHIVO(Timestamp _FECHAARCHIVO) { FECHAARCHIVO = _FECHAARCHIVO; }
}
