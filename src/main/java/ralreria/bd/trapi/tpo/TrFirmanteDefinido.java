/*
 * Describes a defined signer: a type, validity start and end timestamps, a disposition text, a
 * REFDELEGSUST key, and the work post and organism it applies to. The disposition text, post and
 * organism are set only through key or code setters. These create each stub on the first call and
 * reuse it afterwards.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;

/**
 * Firmante definido de un puesto de trabajo en un organismo (TR_FIRMANTES_DEFINIDOS).
 */
public class TrFirmanteDefinido implements Serializable {

	private TpoPK REFFIRMDEF = null;
	private String TIPO = null;
	/**
	 * The validity bounds are each null until set. No check here ties FECHAFINVIG to a moment
	 * after FECHAINIVIG.
	 */
	private Timestamp FECHAINIVIG = null;
	private Timestamp FECHAFINVIG = null;
	private TrTextoDisposicionFirma TEXTODISPOSICION = null;
	/**
	 * REFDELEGSUST is kept as a raw key with no associated object.
	 */
	private TpoPK REFDELEGSUST = null;
	private TrPuestoTrabajo PTOTRABAJO = null;
	private TrOrganismo ORGANISMO = null;

	public TpoPK getREFFIRMDEF() { return REFFIRMDEF; }
	public void setREFFIRMDEF(TpoPK _REFFIRMDEF) { REFFIRMDEF = _REFFIRMDEF; }

	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }

	public Timestamp getFECHAINIVIG() { return FECHAINIVIG; }
	public void setFECHAINIVIG(Timestamp _FECHAINIVIG) { FECHAINIVIG = _FECHAINIVIG; }

	public Timestamp getFECHAFINVIG() { return FECHAFINVIG; }
	public void setFECHAFINVIG(Timestamp _FECHAFINVIG) { FECHAFINVIG = _FECHAFINVIG; }

	public TrTextoDisposicionFirma getTEXTODISPOSICION() { return TEXTODISPOSICION; }
	/**
	 * On first call this creates a TrTextoDisposicionFirma holding only the key. Later calls
	 * overwrite the key on the same stub.
	 */
	public void setREFTEXTODISP(TpoPK _REFTEXTODISP) {
		if (TEXTODISPOSICION == null) TEXTODISPOSICION = new TrTextoDisposicionFirma();
		TEXTODISPOSICION.setREFTEXTODISP(_REFTEXTODISP);
	}

	public TpoPK getREFDELEGSUST() { return REFDELEGSUST; }
	public void setREFDELEGSUST(TpoPK _REFDELEGSUST) { REFDELEGSUST = _REFDELEGSUST; }

	public TrPuestoTrabajo getPTOTRABAJO() { return PTOTRABAJO; }
	/**
	 * This follows the same lazy pattern; the post is identified by a string code rather than a
	 * TpoPK.
	 */
	public void setCODPTOTRAB(String _CODPTOTRAB) {
		if (PTOTRABAJO == null) PTOTRABAJO = new TrPuestoTrabajo();
		PTOTRABAJO.setCODPTOTRAB(_CODPTOTRAB);
	}

	public TrOrganismo getORGANISMO() { return ORGANISMO; }
	/**
	 * This follows the same lazy pattern for the organism, identified by a TpoPK.
	 */
	public void setREFORGANISMO(TpoPK _REFORGANISMO) {
		if (ORGANISMO == null) ORGANISMO = new TrOrganismo();
		ORGANISMO.setREFORGANISMO(_REFORGANISMO);
	}
}
