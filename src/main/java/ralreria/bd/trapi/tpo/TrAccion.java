package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Accion (fila de TR_CONDICIONES_ACCIONES con V_TIPO = 'A').
 */
public class TrAccion implements Serializable {

	private TpoPK REFACCION = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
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
	private TrSistema STMA = null;

	public static final Campo CAMPO_REFACCION = new CampoSimple("TR_CONDICIONES_ACCIONES.X_COAC", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_CONDICIONES_ACCIONES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_CONDICIONES_ACCIONES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFACCION() { return REFACCION; }
	public void setREFACCION(TpoPK _REFACCION) { REFACCION = _REFACCION; }

	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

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

	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
	public void setREFSTMA(TpoPK _REFSTMA) {
		if (STMA == null) STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}
}
