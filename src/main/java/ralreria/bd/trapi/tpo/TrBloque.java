/*
 * Plain bean for a task block, holding a TpoPK key, text fields and the owning TrSistema exactly
 * as they are set. TrBloquePermitido creates instances with only the key filled when start and end
 * blocks are given by key.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Bloque de tareas (TR_BLOQUES).
 */
public class TrBloque implements Serializable {

	private TpoPK REFBLOQUE = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private String TIPO = null;
	private String INFORMAR = null;
	private TrSistema STMA = null;

	/**
	 * Column constants for filtering or sorting blocks by name or by system. The name is VARCHAR2,
	 * so it is written quoted. The system is NUMBER, so GeneradorWhere parses text values for it
	 * as numbers.
	 */
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_BLOQUES.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_BLOQUES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFBLOQUE() { return REFBLOQUE; }
	public void setREFBLOQUE(TpoPK _REFBLOQUE) { REFBLOQUE = _REFBLOQUE; }

	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getTIPO() { return TIPO; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }

	public String getINFORMAR() { return INFORMAR; }
	public void setINFORMAR(String _INFORMAR) { INFORMAR = _INFORMAR; }

	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
}
