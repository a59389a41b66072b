/*
 * Holds one bend point of a drawn transicion: its X and Y position, its ORDEN position in the
 * sequence of points, and the graphic transicion it belongs to.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Nodo (punto de quiebre) de una transicion grafica (TR_NODOSTRAN_GR).
 */
public class TrNodoTransicionGr implements Serializable {

	private TpoPK REFNODOTRANGR = null;
	private Integer X = null;
	private Integer Y = null;
	/**
	 * Position among the nodes of the same transicion. Nothing in this class sorts the nodes by it
	 * or checks that it is unique.
	 */
	private Integer ORDEN = null;
	private TrTransicionGr TRANSGR = null;

	public static final Campo CAMPO_REFTRANGR = new CampoSimple("TR_NODOSTRAN_GR.TRAG_X_TRAG", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFNODOTRANGR() { return REFNODOTRANGR; }
	public void setREFNODOTRANGR(TpoPK _REFNODOTRANGR) { REFNODOTRANGR = _REFNODOTRANGR; }

	public Integer getX() { return X; }
	public void setX(Integer _X) { X = _X; }

	public Integer getY() { return Y; }
	public void setY(Integer _Y) { Y = _Y; }

	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }

	public TrTransicionGr getTRANSGR() { return TRANSGR; }
	public void setTRANSGR(TrTransicionGr _TRANSGR) { TRANSGR = _TRANSGR; }
}
