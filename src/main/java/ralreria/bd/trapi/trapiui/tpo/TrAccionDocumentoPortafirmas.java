package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

/** Acción de estado de portafirmas que se registra para cada documento enviado. */
public class TrAccionDocumentoPortafirmas implements Serializable {

	private String ESTADO;
	private String ACCION;
	private String TIPO;

	public void setESTADO(String _ESTADO) { ESTADO = _ESTADO; }
	public String getESTADO() { return ESTADO; }
	public void setACCION(String _ACCION) { ACCION = _ACCION; }
	public String getACCION() { return ACCION; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public String getTIPO() { return TIPO; }
}
