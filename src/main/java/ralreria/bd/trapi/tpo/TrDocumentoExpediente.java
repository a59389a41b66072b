/*
 * Carries one expediente document: its key, hash, file name, format, the REFWARDA and REFWARDAANX
 * strings, and the raw content bytes. Every field is a nullable reference set independently.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/** Documento de un expediente con su contenido (TR_DOCUMENTOS_EXPEDIENTES). */
public class TrDocumentoExpediente implements Serializable {

	private TpoPK REFDOCEXP = null;
	private String HASH = null;
	private String NOMB_FICHERO = null;
	private String FORMATO = null;
	private String REFWARDA = null;
	private String REFWARDAANX = null;
	/**
	 * The array is stored and returned as the same reference, with no copy on set or get. Changes
	 * a caller makes to the array passed in or to the one returned are therefore seen by this
	 * object.
	 */
	private byte[] DOCUMENTO = null;

	public void setREFDOCEXP(TpoPK _REFDOCEXP) { REFDOCEXP = _REFDOCEXP; }
	public String getHASH() { return HASH; }
	public void setHASH(String _HASH) { HASH = _HASH; }
	public String getNOMB_FICHERO() { return NOMB_FICHERO; }
	public void setNOMB_FICHERO(String _NOMB_FICHERO) { NOMB_FICHERO = _NOMB_FICHERO; }
	public String getFORMATO() { return FORMATO; }
	public void setFORMATO(String _FORMATO) { FORMATO = _FORMATO; }
	public void setREFWARDA(String _REFWARDA) { REFWARDA = _REFWARDA; }
	public String getREFWARDAANX() { return REFWARDAANX; }
	public void setREFWARDAANX(String _REFWARDAANX) { REFWARDAANX = _REFWARDAANX; }
	public byte[] getDOCUMENTO() { return DOCUMENTO; }
	public void setDOCUMENTO(byte[] _DOCUMENTO) { DOCUMENTO = _DOCUMENTO; }
}
