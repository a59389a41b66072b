package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

/** Condición, acción o aviso de un elemento del procedimiento. */
public class TrCondicionAccionAviso implements Serializable {

	private String NOMBRE;

	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getNOMBRE() { return NOMBRE; }
}
