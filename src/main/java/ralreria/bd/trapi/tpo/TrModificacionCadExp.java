/*
 * Records one change to the term of an expediente caducidad: the user who made it, a type code,
 * start and end timestamps, and the term as a unit code plus a count. The caducidad is held both
 * as a raw key and as an object, and these are set independently, so nothing keeps the two in
 * step.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Modificacion del plazo de una caducidad de expediente (TR_MODIFICACIONES_CADUCIDADES).
 */
public class TrModificacionCadExp implements Serializable {

	private TpoPK REFCADUCIDADEXP = null;
	private TrCaducidadExp CADUCIDADEXP = null;
	private TrUsuario USUARIO = null;
	private String TIPO = null;
	private Timestamp FECHAINICIO = null;
	private Timestamp FECHAFINAL = null;
	/**
	 * UNIDAD and NUMUNIDADES together give the length of the term. Like the two caducidad
	 * references, they can only be written through setters in this class.
	 */
	private String UNIDAD = null;
	private Integer NUMUNIDADES = null;

	/**
	 * Descriptor of the numeric column holding the caducidad key, matching REFCADUCIDADEXP.
	 */
	public static final Campo CAMPO_REFCADUCIDADEXP = new CampoSimple("TR_MODIFICACIONES_CADUCIDADES.CAEX_X_CAEX", TipoCampo.TIPO_NUMBER);

	public void setREFCADUCIDADEXP(TpoPK _REFCADUCIDADEXP) { REFCADUCIDADEXP = _REFCADUCIDADEXP; }

	public void setCADUCIDADEXP(TrCaducidadExp _CADUCIDADEXP) { CADUCIDADEXP = _CADUCIDADEXP; }

	public TrUsuario getUSUARIO() { return USUARIO; }
	public void setUSUARIO(TrUsuario _USUARIO) { USUARIO = _USUARIO; }

	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }

	public Timestamp getFECHAINICIO() { return FECHAINICIO; }
	public void setFECHAINICIO(Timestamp _FECHAINICIO) { FECHAINICIO = _FECHAINICIO; }

	public Timestamp getFECHAFINAL() { return FECHAFINAL; }
	public void setFECHAFINAL(Timestamp _FECHAFINAL) { FECHAFINAL = _FECHAFINAL; }

	public void setUNIDAD(String _UNIDAD) { UNIDAD = _UNIDAD; }

	public void setNUMUNIDADES(Integer _NUMUNIDADES) { NUMUNIDADES = _NUMUNIDADES; }
}
