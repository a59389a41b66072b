/*
 * Holds one version of a procedure definition for a case-file type, with the timestamp from which
 * it applies and a description; the definition and the file type are kept as whole objects, set
 * and read as given, with no key-only setters.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Version de una definicion de procedimiento para un tipo de expediente (TR_VERSIONES_FLUJOS).
 */
public class TrVersionDefProcedimiento implements Serializable {

	private TrDefProcedimiento DEFPROC = null;
	private TrTipoExpediente TIPOEXP = null;
	private Timestamp FECHAVIGOR = null;
	private String DESCRIPCION = null;

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }

	public TrTipoExpediente getTIPOEXP() { return TIPOEXP; }
	public void setTIPOEXP(TrTipoExpediente _TIPOEXP) { TIPOEXP = _TIPOEXP; }

	public Timestamp getFECHAVIGOR() { return FECHAVIGOR; }
	public void setFECHAVIGOR(Timestamp _FECHAVIGOR) { FECHAVIGOR = _FECHAVIGOR; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
}
