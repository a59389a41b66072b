/*
 * Carries one document of an expediente together with its TrTipoDocumento, several timestamps,
 * state values held as strings, a hash, a version and a TpoPK in DOCEXPVERS. It is a plain holder
 * filled field by field; no setter validates its input or derives one field from another.
 * CAMPO_REFEXP names the EXPE_X_EXPE column so callers can select the documents of one expediente.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Tarea de documento de un expediente (TR_DOCUMENTOS_EXPEDIENTES con su tipo de documento).
 */
public class TrTareaDocumentoExp implements Serializable {

	private TpoPK REFDOCEXP = null;
	/**
	 * Held by reference: setTIPODOC stores the object it is given, so later changes made through
	 * that object show here. There is no lazy creation, so getTIPODOC stays null until it is set.
	 */
	private TrTipoDocumento TIPODOC = null;
	/**
	 * Timestamp fields store the mutable java.sql.Timestamp instances they are given, so a caller
	 * that keeps and modifies the object it passed also changes this record.
	 */
	private Timestamp FECHA = null;
	private String PRESENTADO = null;
	private String CORRECTO = null;
	private Timestamp FECHALIMITE = null;
	private String ESTADO = null;
	private String OBSERVACIONES = null;
	private TpoPK REFEXPXFAS = null;
	private String USUARIO = null;
	private Timestamp FECHAFIN = null;
	private Timestamp FECHAARCHIVO = null;
	private Timestamp FECHACADUCIDAD = null;
	private String INFORMADO = null;
	private String REUTILIZABLE = null;
	private String FIRMADIG = null;
	private String HASH = null;
	private String VERSION = null;
	private TpoPK DOCEXPVERS = null;

	/**
	 * Static and shared by every instance; it describes a filter column, not a value held by this
	 * record.
	 */
	public static final Campo CAMPO_REFEXP = new CampoSimple("TR_DOCUMENTOS_EXPEDIENTES.EXPE_X_EXPE", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFDOCEXP() { return REFDOCEXP; }
	public void setREFDOCEXP(TpoPK _REFDOCEXP) { REFDOCEXP = _REFDOCEXP; }

	public TrTipoDocumento getTIPODOC() { return TIPODOC; }
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }

	public Timestamp getFECHA() { return FECHA; }
	public void setFECHA(Timestamp _FECHA) { FECHA = _FECHA; }

	public void setPRESENTADO(String _PRESENTADO) { PRESENTADO = _PRESENTADO; }

	public void setCORRECTO(String _CORRECTO) { CORRECTO = _CORRECTO; }

	public Timestamp getFECHALIMITE() { return FECHALIMITE; }
	public void setFECHALIMITE(Timestamp _FECHALIMITE) { FECHALIMITE = _FECHALIMITE; }

	public String getESTADO() { return ESTADO; }
	public void setESTADO(String _ESTADO) { ESTADO = _ESTADO; }

	public String getOBSERVACIONES() { return OBSERVACIONES; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }

	public TpoPK getREFEXPXFAS() { return REFEXPXFAS; }
	public void setREFEXPXFAS(TpoPK _REFEXPXFAS) { REFEXPXFAS = _REFEXPXFAS; }

	public String getUSUARIO() { return USUARIO; }
	public void setUSUARIO(String _USUARIO) { USUARIO = _USUARIO; }

	public Timestamp getFECHAFIN() { return FECHAFIN; }
	public void setFECHAFIN(Timestamp _FECHAFIN) { FECHAFIN = _FECHAFIN; }

	public void setFECHAARCHIVO(Timestamp _FECHAARCHIVO) { FECHAARCHIVO = _FECHAARCHIVO; }

	public void setFECHACADUCIDAD(Timestamp _FECHACADUCIDAD) { FECHACADUCIDAD = _FECHACADUCIDAD; }

	public void setINFORMADO(String _INFORMADO) { INFORMADO = _INFORMADO; }

	public void setREUTILIZABLE(String _REUTILIZABLE) { REUTILIZABLE = _REUTILIZABLE; }

	public void setFIRMADIG(String _FIRMADIG) { FIRMADIG = _FIRMADIG; }

	public void setHASH(String _HASH) { HASH = _HASH; }

	public void setVERSION(String _VERSION) { VERSION = _VERSION; }

	public void setDOCEXPVERS(TpoPK _DOCEXPVERS) { DOCEXPVERS = _DOCEXPVERS; }
}
