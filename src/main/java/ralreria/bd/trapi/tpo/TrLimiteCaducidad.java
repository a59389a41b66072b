/*
 * Holds one row linking a caducidad to the transicion that limits it, with both sides kept as
 * whole objects rather than raw keys.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;

/**
 * Transicion que limita una caducidad (TR_LIMITES_CADUCIDADES).
 */
public class TrLimiteCaducidad implements Serializable {

	private TrCaducidad CADUCIDAD = null;
	private TrTransicion TRANSICION = null;

	/**
	 * Descriptor of the numeric column that holds the transicion key. The caducidad side has no
	 * matching descriptor.
	 */
	public static final Campo CAMPO_REFTRANSICION = new CampoSimple("TR_LIMITES_CADUCIDADES.TRAN_X_TRAN", TipoCampo.TIPO_NUMBER);

	public TrCaducidad getCADUCIDAD() { return CADUCIDAD; }
	public void setCADUCIDAD(TrCaducidad _CADUCIDAD) { CADUCIDAD = _CADUCIDAD; }

	public TrTransicion getTRANSICION() { return TRANSICION; }
	public void setTRANSICION(TrTransicion _TRANSICION) { TRANSICION = _TRANSICION; }
}
