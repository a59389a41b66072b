/*
 * Holds a person identifier type. Unlike most sibling types it has no TpoPK; its reference field
 * is the string CODTIPOIDENT. The description, TIPOIDENT, CODWANDA and OBSOLETO are plain strings
 * set and read directly.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;

/** Tipo de identificador de personas (GN_TIPOS_IDENTIFICADOR). */
public class TrTipoIdentificador implements Serializable {

	private String CODTIPOIDENT = null;
	private String DESCRIPCION = null;
	private String TIPOIDENT = null;
	private String CODWANDA = null;
	private String OBSOLETO = null;

	/**
	 * Maps CODTIPOIDENT to the C_ABREVIATURA column as varchar2, so a lookup by this code compares
	 * against the stored abbreviation.
	 */
	public static final Campo CAMPO_CODTIPOIDENT = new CampoSimple("GN_TIPOS_IDENTIFICADOR.C_ABREVIATURA", TipoCampo.TIPO_VARCHAR2);

	public String getCODTIPOIDENT() { return CODTIPOIDENT; }
	public void setCODTIPOIDENT(String _CODTIPOIDENT) { CODTIPOIDENT = _CODTIPOIDENT; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getTIPOIDENT() { return TIPOIDENT; }
	public void setTIPOIDENT(String _TIPOIDENT) { TIPOIDENT = _TIPOIDENT; }
	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }
	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }
}
