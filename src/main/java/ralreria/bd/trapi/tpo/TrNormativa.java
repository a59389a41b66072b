/*
 * Carries a normativa row: key, description, title, number, year, entry-into-force and publication
 * dates, publication number, a CODWANDA code, and three catalogue links for ambito, tipo de
 * normativa and tipo de publicacion. Each link can be set as a whole object or by key alone, and
 * the key-only setters build or reuse a bare catalogue object holding just that key. Six column
 * descriptors cover the key, title, year, number and two of the three catalogue keys.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Normativa (TR_NORMATIVAS).
 */
public class TrNormativa implements Serializable {

	private TpoPK REFNORMATIVA = null;
	private String DESCNORMATIVA = null;
	private Timestamp FECHAVIGOR = null;
	private String TITULO = null;
	private Long NUMERO = null;
	private String CODWANDA = null;
	private Timestamp FECHAPUBLI = null;
	private Long NUMPUBLI = null;
	private Integer ANYO = null;
	private TrAmbitoLey AMBITOLEY = null;
	private TrTipoNormativa TIPONORMA = null;
	private TrTipoPublicacion TIPOPUBLI = null;

	public static final Campo CAMPO_REFNORMATIVA = new CampoSimple("TR_NORMATIVAS.X_NORM", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_TITULO = new CampoSimple("TR_NORMATIVAS.T_TITULO", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_ANYO = new CampoSimple("TR_NORMATIVAS.N_ANIO", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NUMERO = new CampoSimple("TR_NORMATIVAS.N_NUMERO", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFAMBITOLEY = new CampoSimple("TR_NORMATIVAS.AMLE_X_AMLE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFTIPONORMA = new CampoSimple("TR_NORMATIVAS.TINO_X_TINO", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFNORMATIVA() { return REFNORMATIVA; }
	public void setREFNORMATIVA(TpoPK _REFNORMATIVA) { REFNORMATIVA = _REFNORMATIVA; }

	public String getDESCNORMATIVA() { return DESCNORMATIVA; }
	public void setDESCNORMATIVA(String _DESCNORMATIVA) { DESCNORMATIVA = _DESCNORMATIVA; }

	public Timestamp getFECHAVIGOR() { return FECHAVIGOR; }
	public void setFECHAVIGOR(Timestamp _FECHAVIGOR) { FECHAVIGOR = _FECHAVIGOR; }

	public String getTITULO() { return TITULO; }
	public void setTITULO(String _TITULO) { TITULO = _TITULO; }

	public Long getNUMERO() { return NUMERO; }
	public void setNUMERO(Long _NUMERO) { NUMERO = _NUMERO; }

	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }

	public Timestamp getFECHAPUBLI() { return FECHAPUBLI; }
	public void setFECHAPUBLI(Timestamp _FECHAPUBLI) { FECHAPUBLI = _FECHAPUBLI; }

	public Long getNUMPUBLI() { return NUMPUBLI; }
	public void setNUMPUBLI(Long _NUMPUBLI) { NUMPUBLI = _NUMPUBLI; }

	public Integer getANYO() { return ANYO; }
	public void setANYO(Integer _ANYO) { ANYO = _ANYO; }

	public TrAmbitoLey getAMBITOLEY() { return AMBITOLEY; }
	public void setAMBITOLEY(TrAmbitoLey _AMBITOLEY) { AMBITOLEY = _AMBITOLEY; }
	// Replaces the ambito with a new one, so an ambito shared with other beans keeps its key.
	public void setREFAMBITOLEY(TpoPK _REFAMBITOLEY) {
		// A fresh object is built on every call, so any other fields of a previously set ambito
		// are dropped and only the new key remains.
		AMBITOLEY = new TrAmbitoLey();
		AMBITOLEY.setREFAMBITOLEY(_REFAMBITOLEY);
	}

	public TrTipoNormativa getTIPONORMA() { return TIPONORMA; }
	public void setTIPONORMA(TrTipoNormativa _TIPONORMA) { TIPONORMA = _TIPONORMA; }
	/**
	 * Unlike setREFAMBITOLEY, this reuses the current TrTipoNormativa when one is present and only
	 * overwrites its key. Its other fields stay, and a tipo shared with other beans receives the
	 * new key too.
	 */
	public void setREFTIPONORMA(TpoPK _REFTIPONORMA) {
		if (TIPONORMA == null) TIPONORMA = new TrTipoNormativa();
		TIPONORMA.setREFTIPONORM(_REFTIPONORMA);
	}

	public TrTipoPublicacion getTIPOPUBLI() { return TIPOPUBLI; }
	public void setTIPOPUBLI(TrTipoPublicacion _TIPOPUBLI) { TIPOPUBLI = _TIPOPUBLI; }
	/**
	 * Follows the same reuse rule as setREFTIPONORMA, writing the key through setREFTIPOPUB. A
	 * null argument leaves a non-null TIPOPUBLI holding a null key, not a null link.
	 */
	public void setREFTIPOPUBLI(TpoPK _REFTIPOPUBLI) {
		if (TIPOPUBLI == null) TIPOPUBLI = new TrTipoPublicacion();
		TIPOPUBLI.setREFTIPOPUB(_REFTIPOPUBLI);
	}
}
