/*
 * Holds a document variable of a system as stored in TR_VARIABLES: name, description, function,
 * package and implementation texts, plus links to its system and act type. Each link can be given
 * whole through setSTMA or setTIPOACTO, or as a key alone through setREFSTMA or setREFTIPOACTO.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Variable de documento de un sistema (TR_VARIABLES).
 */
public class TrVariable implements Serializable {

	private TpoPK REFVARIABLE = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private String FUNCION = null;
	private String PAQUETE = null;
	private String IMPLEMENTACION = null;
	private TrSistema STMA = null;
	private TrTipoActo TIPOACTO = null;

	/**
	 * Column descriptors for conditions on the variable name and on the key of its system.
	 */
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_VARIABLES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_VARIABLES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFVARIABLE() { return REFVARIABLE; }
	public void setREFVARIABLE(TpoPK _REFVARIABLE) { REFVARIABLE = _REFVARIABLE; }

	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getFUNCION() { return FUNCION; }
	public void setFUNCION(String _FUNCION) { FUNCION = _FUNCION; }

	public String getPAQUETE() { return PAQUETE; }
	public void setPAQUETE(String _PAQUETE) { PAQUETE = _PAQUETE; }

	public String getIMPLEMENTACION() { return IMPLEMENTACION; }
	public void setIMPLEMENTACION(String _IMPLEMENTACION) { IMPLEMENTACION = _IMPLEMENTACION; }

	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
	/**
	 * Builds a system holding only this key when none is set; if one was set before, its key is
	 * overwritten in place, which also affects anyone else holding that object.
	 */
	public void setREFSTMA(TpoPK _REFSTMA) {
		if (STMA == null) STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}

	public TrTipoActo getTIPOACTO() { return TIPOACTO; }
	public void setTIPOACTO(TrTipoActo _TIPOACTO) { TIPOACTO = _TIPOACTO; }
	/**
	 * Same lazy creation as setREFSTMA, applied to the act type.
	 */
	public void setREFTIPOACTO(TpoPK _REFTIPOACTO) {
		if (TIPOACTO == null) TIPOACTO = new TrTipoActo();
		TIPOACTO.setREFTIPOACTO(_REFTIPOACTO);
	}
}
