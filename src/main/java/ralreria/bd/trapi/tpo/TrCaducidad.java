/*
 * Holds one expiry rule of a procedure definition. It keeps an abbreviation, a description, a
 * period given as UNIDAD and NUMUNIDADES, a type, a validity flag, and the transition and
 * definition it belongs to. The definition is nested: it can be set whole or built from its key
 * through setREFDEFPROC. The transition can only be set whole. The Campo constants name six of the
 * table's columns with their SQL types.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Plazo de caducidad de una transicion en una definicion de procedimiento (TR_CADUCIDADES).
 */
public class TrCaducidad implements Serializable {

	private TpoPK REFCADUCIDAD = null;
	private String ABREVIATURA = null;
	private String DESCRIPCION = null;
	private String UNIDAD = null;
	private Integer NUMUNIDADES = null;
	private String TIPO = null;
	private String VIGENTE = null;
	private TrTransicion TRANSICION = null;
	private TrDefProcedimiento DEFPROC = null;

	public static final Campo CAMPO_ABREVIATURA = new CampoSimple("TR_CADUCIDADES.C_ABREVIATURA", TipoCampo.TIPO_VARCHAR2);
	/**
	 * TIEV_X_TIEV here is the reference to the owning definition, which setREFDEFPROC loads into
	 * DEFPROC.
	 */
	public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_CADUCIDADES.TIEV_X_TIEV", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFTRANSICION = new CampoSimple("TR_CADUCIDADES.TRAN_X_TRAN", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_UNIDAD = new CampoSimple("TR_CADUCIDADES.V_UNIDAD", TipoCampo.TIPO_VARCHAR2);
	/**
	 * Describes the N_UNIDADES column, which this class holds in NUMUNIDADES. The constant name
	 * differs from the field name.
	 */
	public static final Campo CAMPO_UNIDADES = new CampoSimple("TR_CADUCIDADES.N_UNIDADES", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_VIGENTE = new CampoSimple("TR_CADUCIDADES.L_VIGENTE", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFCADUCIDAD() { return REFCADUCIDAD; }
	public void setREFCADUCIDAD(TpoPK _REFCADUCIDAD) { REFCADUCIDAD = _REFCADUCIDAD; }

	public String getABREVIATURA() { return ABREVIATURA; }
	public void setABREVIATURA(String _ABREVIATURA) { ABREVIATURA = _ABREVIATURA; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getUNIDAD() { return UNIDAD; }
	public void setUNIDAD(String _UNIDAD) { UNIDAD = _UNIDAD; }

	public Integer getNUMUNIDADES() { return NUMUNIDADES; }
	public void setNUMUNIDADES(Integer _NUMUNIDADES) { NUMUNIDADES = _NUMUNIDADES; }

	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }

	public String getVIGENTE() { return VIGENTE; }
	public void setVIGENTE(String _VIGENTE) { VIGENTE = _VIGENTE; }

	public TrTransicion getTRANSICION() { return TRANSICION; }
	public void setTRANSICION(TrTransicion _TRANSICION) { TRANSICION = _TRANSICION; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }
	/**
	 * Creates a definition holding only its key when none is set yet. If setDEFPROC supplied an
	 * object first, that object's key is overwritten instead, so call order decides which instance
	 * ends up holding the key.
	 */
	public void setREFDEFPROC(TpoPK _REFDEFPROC) {
		if (DEFPROC == null) DEFPROC = new TrDefProcedimiento();
		DEFPROC.setREFDEFPROC(_REFDEFPROC);
	}
}
