/*
 * Holds one road-type row of GN_TIPOS_VIA as four string fields with plain getters and setters,
 * plus one column descriptor for queries; it stores only what callers set.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;

/** Tipo de vía de una dirección (GN_TIPOS_VIA). */
public class TrTipoVia implements Serializable {

	private String CODTIPOVIA = null;
	private String DESCRIPCION = null;
	private String CODWANDA = null;
	private String OBSOLETO = null;

	/**
	 * Binds the CODWANDA field to column GN_TIPOS_VIA.C_NIWA as VARCHAR2; the field name and the
	 * column name differ, so search by column when tracing queries.
	 */
	public static final Campo CAMPO_CODWANDA = new CampoSimple("GN_TIPOS_VIA.C_NIWA", TipoCampo.TIPO_VARCHAR2);

	public String getCODTIPOVIA() { return CODTIPOVIA; }
	public void setCODTIPOVIA(String _CODTIPOVIA) { CODTIPOVIA = _CODTIPOVIA; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }
	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }
}
