/*
 * Records the current phase of an expedient: the TrFase itself, the REFTRANSICION and REFFASEPADRE
 * keys, FECHAENTRADA and FECHALIMITE, the user and USUARIOBLQ with their names, and notes. Each of
 * the eleven fields has a matching setter and getter. The getter returns exactly the reference
 * last set, or null before any set. No check ties FECHALIMITE to FECHAENTRADA or USUARIOBLQ to
 * NOMBREUSUBLQ.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrFase;

/** Fase en la que se encuentra actualmente un expediente. */
public class TrFaseActualExpediente implements Serializable {

	private TrFase FASE;
	private TpoPK REFTRANSICION;
	private TpoPK REFFASEPADRE;
	private Timestamp FECHAENTRADA;
	private Timestamp FECHALIMITE;
	private String ABIERTAEVENTO;
	private String USUARIO;
	private String NOMBREUSU;
	private String USUARIOBLQ;
	private String NOMBREUSUBLQ;
	private String OBSERVACIONES;

	public void setFASE(TrFase _FASE) { FASE = _FASE; }
	public TrFase getFASE() { return FASE; }
	public void setREFTRANSICION(TpoPK _REFTRANSICION) { REFTRANSICION = _REFTRANSICION; }
	public TpoPK getREFTRANSICION() { return REFTRANSICION; }
	public void setREFFASEPADRE(TpoPK _REFFASEPADRE) { REFFASEPADRE = _REFFASEPADRE; }
	public TpoPK getREFFASEPADRE() { return REFFASEPADRE; }
	/**
	 * Timestamp is mutable and is returned without a copy, so a caller that changes the object it
	 * got from getFECHAENTRADA or getFECHALIMITE changes the value held here.
	 */
	public void setFECHAENTRADA(Timestamp _FECHAENTRADA) { FECHAENTRADA = _FECHAENTRADA; }
	public Timestamp getFECHAENTRADA() { return FECHAENTRADA; }
	public void setFECHALIMITE(Timestamp _FECHALIMITE) { FECHALIMITE = _FECHALIMITE; }
	public Timestamp getFECHALIMITE() { return FECHALIMITE; }
	public void setABIERTAEVENTO(String _ABIERTAEVENTO) { ABIERTAEVENTO = _ABIERTAEVENTO; }
	public String getABIERTAEVENTO() { return ABIERTAEVENTO; }
	public void setUSUARIO(String _USUARIO) { USUARIO = _USUARIO; }
	public String getUSUARIO() { return USUARIO; }
	public void setNOMBREUSU(String _NOMBREUSU) { NOMBREUSU = _NOMBREUSU; }
	public String getNOMBREUSU() { return NOMBREUSU; }
	public void setUSUARIOBLQ(String _USUARIOBLQ) { USUARIOBLQ = _USUARIOBLQ; }
	public String getUSUARIOBLQ() { return USUARIOBLQ; }
	public void setNOMBREUSUBLQ(String _NOMBREUSUBLQ) { NOMBREUSUBLQ = _NOMBREUSUBLQ; }
	public String getNOMBREUSUBLQ() { return NOMBREUSUBLQ; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public String getOBSERVACIONES() { return OBSERVACIONES; }
}
