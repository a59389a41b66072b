/*
 * Holds one row of the conditions-and-actions table. It keeps a name, a description, a type, nine
 * text parameters, implementation details, a complexity flag and an expression, plus the owning
 * TrSistema. It is the base of TrCondicion and is also used directly as the nested
 * condition/action in the link classes, which fill it through setREFCONDACC. Every value is stored
 * exactly as set, without parsing or checks.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Condicion o accion de TR_CONDICIONES_ACCIONES, de cualquier tipo (V_TIPO en TIPO); base de TrCondicion y TrAccion.
 */
public class TrCondicionAccion implements Serializable {

	/**
	 * Key of the row. The link classes create an otherwise empty instance and set only this key,
	 * so the other fields are null unless they are loaded separately.
	 */
	private TpoPK REFCONDACC = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private String TIPO = null;
	/**
	 * The nine PARAM fields are text values. Nothing here reads or interprets them, so their
	 * format is whatever the caller stores.
	 */
	private String PARAMREFEXP = null;
	private String PARAMREFTRAN = null;
	private String PARAMREFDOCPER = null;
	private String PARAMREFEXPXFAS = null;
	private String PARAMREFDEFPROC = null;
	private String PARAMFECHA = null;
	private String PARAMUSUARIO = null;
	private String PARAMREFFASE = null;
	private String PARAMREFTIPODOC = null;
	private String IMPLEMENTACION = null;
	private String PAQUETE = null;
	private String NOMBFUNCION = null;
	private String COMPLEJA = null;
	private String EXPRESION = null;
	/**
	 * A TrCondicion clone shares this reference with its original, because TrCondicion.clone
	 * copies fields shallowly.
	 */
	private TrSistema STMA = null;

	public TpoPK getREFCONDACC() { return REFCONDACC; }
	public void setREFCONDACC(TpoPK _REFCONDACC) { REFCONDACC = _REFCONDACC; }

	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }

	public String getPARAMREFEXP() { return PARAMREFEXP; }
	public void setPARAMREFEXP(String _PARAMREFEXP) { PARAMREFEXP = _PARAMREFEXP; }

	public String getPARAMREFTRAN() { return PARAMREFTRAN; }
	public void setPARAMREFTRAN(String _PARAMREFTRAN) { PARAMREFTRAN = _PARAMREFTRAN; }

	public String getPARAMREFDOCPER() { return PARAMREFDOCPER; }
	public void setPARAMREFDOCPER(String _PARAMREFDOCPER) { PARAMREFDOCPER = _PARAMREFDOCPER; }

	public String getPARAMREFEXPXFAS() { return PARAMREFEXPXFAS; }
	public void setPARAMREFEXPXFAS(String _PARAMREFEXPXFAS) { PARAMREFEXPXFAS = _PARAMREFEXPXFAS; }

	public String getPARAMREFDEFPROC() { return PARAMREFDEFPROC; }
	public void setPARAMREFDEFPROC(String _PARAMREFDEFPROC) { PARAMREFDEFPROC = _PARAMREFDEFPROC; }

	public String getPARAMFECHA() { return PARAMFECHA; }
	public void setPARAMFECHA(String _PARAMFECHA) { PARAMFECHA = _PARAMFECHA; }

	public String getPARAMUSUARIO() { return PARAMUSUARIO; }
	public void setPARAMUSUARIO(String _PARAMUSUARIO) { PARAMUSUARIO = _PARAMUSUARIO; }

	public String getPARAMREFFASE() { return PARAMREFFASE; }
	public void setPARAMREFFASE(String _PARAMREFFASE) { PARAMREFFASE = _PARAMREFFASE; }

	public String getPARAMREFTIPODOC() { return PARAMREFTIPODOC; }
	public void setPARAMREFTIPODOC(String _PARAMREFTIPODOC) { PARAMREFTIPODOC = _PARAMREFTIPODOC; }

	public String getIMPLEMENTACION() { return IMPLEMENTACION; }
	public void setIMPLEMENTACION(String _IMPLEMENTACION) { IMPLEMENTACION = _IMPLEMENTACION; }

	public String getPAQUETE() { return PAQUETE; }
	public void setPAQUETE(String _PAQUETE) { PAQUETE = _PAQUETE; }

	public String getNOMBFUNCION() { return NOMBFUNCION; }
	public void setNOMBFUNCION(String _NOMBFUNCION) { NOMBFUNCION = _NOMBFUNCION; }

	public String getCOMPLEJA() { return COMPLEJA; }
	public void setCOMPLEJA(String _COMPLEJA) { COMPLEJA = _COMPLEJA; }

	public String getEXPRESION() { return EXPRESION; }
	public void setEXPRESION(String _EXPRESION) { EXPRESION = _EXPRESION; }

	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
	/**
	 * Creates the system object only when none is set, then writes its key. After setSTMA, this
	 * updates the supplied object rather than a fresh one.
	 */
	public void setREFSTMA(TpoPK _REFSTMA) {
		if (STMA == null) STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}
}
