/*
 * Serializable holder for a procedure transition as shown while processing an expediente: key,
 * short and long labels, descriptions, act type, deadline and a second key, REFTRANPROV. The
 * deadline lives in the nested Plazo, so a transition without one keeps PLAZO null. All fields
 * have a getter and a setter without checks.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrTipoActo;

/** Transición de un procedimiento tal como se ofrece al tramitar un expediente. */
public class TrTransicion implements Serializable {

	private TpoPK REFTRANSICION;
	private String ETIQUETA;
	private String ETIQUETALARGA;
	private String DESCRIPCION;
	private String DESCFECHA;
	private TrTipoActo TIPOACTO;
	private Plazo PLAZO;
	private TpoPK REFTRANPROV;

	public TpoPK getREFTRANSICION() { return REFTRANSICION; }
	public void setREFTRANSICION(TpoPK _REFTRANSICION) { REFTRANSICION = _REFTRANSICION; }
	public String getETIQUETA() { return ETIQUETA; }
	public void setETIQUETA(String _ETIQUETA) { ETIQUETA = _ETIQUETA; }
	public String getETIQUETALARGA() { return ETIQUETALARGA; }
	public void setETIQUETALARGA(String _ETIQUETALARGA) { ETIQUETALARGA = _ETIQUETALARGA; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getDESCFECHA() { return DESCFECHA; }
	public void setDESCFECHA(String _DESCFECHA) { DESCFECHA = _DESCFECHA; }
	public TrTipoActo getTIPOACTO() { return TIPOACTO; }
	public void setTIPOACTO(TrTipoActo _TIPOACTO) { TIPOACTO = _TIPOACTO; }
	public Plazo getPLAZO() { return PLAZO; }
	public void setPLAZO(Plazo _PLAZO) { PLAZO = _PLAZO; }
	public TpoPK getREFTRANPROV() { return REFTRANPROV; }
	public void setREFTRANPROV(TpoPK _REFTRANPROV) { REFTRANPROV = _REFTRANPROV; }

	/** Plazo de la transición en el procedimiento (TR_TRANSICIONES_X_TIPOS_EVOLS). */
	public static class Plazo implements Serializable {
		/**
		 * Because Plazo is a static nested class, an instance exists without a transition and
		 * serializes on its own. It holds a text description alongside a count with its unit.
		 */
		private String DESCFECHALIMITE;
		/**
		 * Integer rather than int, so an absent count stays null instead of reading as 0.
		 */
		private Integer NUMUNIDADES;
		/**
		 * Read together with NUMUNIDADES; nothing here checks that the pair is set together.
		 */
		private String UNIDAD;

		public String getDESCFECHALIMITE() { return DESCFECHALIMITE; }
		public void setDESCFECHALIMITE(String _DESCFECHALIMITE) { DESCFECHALIMITE = _DESCFECHALIMITE; }
		public Integer getNUMUNIDADES() { return NUMUNIDADES; }
		public void setNUMUNIDADES(Integer _NUMUNIDADES) { NUMUNIDADES = _NUMUNIDADES; }
		public String getUNIDAD() { return UNIDAD; }
		public void setUNIDAD(String _UNIDAD) { UNIDAD = _UNIDAD; }
	}
}
