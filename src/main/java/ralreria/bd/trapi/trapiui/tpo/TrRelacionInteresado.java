package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import ralreria.bd.trapi.tpo.TrTipoContacto;

/** Relación de un interesado con otro (el otro extremo de la relación). */
public class TrRelacionInteresado implements Serializable {

	private TrInteresado INTERESADO;
	private TrTipoContacto TIPOCONTACTO;
	private String SENTIDORELACION;

	public void setINTERESADO(TrInteresado _INTERESADO) { INTERESADO = _INTERESADO; }
	public void setTIPOCONTACTO(TrTipoContacto _TIPOCONTACTO) { TIPOCONTACTO = _TIPOCONTACTO; }
	public void setSENTIDORELACION(String _SENTIDORELACION) { SENTIDORELACION = _SENTIDORELACION; }
}
