/*
 * Describes a document type of a sistema: naming fields, many flags held as strings, an Office
 * template as raw bytes with its format and file name, the owning TrSistema and a TrPlantilla.
 * Related objects can be set whole or by key alone. In the key-only case, setREFSTMA and
 * setREFPLANTILLA create the object on first use and fill only its key. Two setters write
 * FUSIONAR. Three Campo constants expose the name, owning-sistema and C_NIWA columns for lookups.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Tipo de documento de un sistema (TR_TIPOS_DOCUMENTOS). */
public class TrTipoDocumento implements Serializable {

	private TpoPK REFTIPODOC = null;
	private String ETIQUETA = null;
	private String NOMBRE = null;
	private String DESCRIPCION = null;
	private String ENTRADASALIDA = null;
	private String INCGEN = null;
	private String MULTIPLE = null;
	private String TEXTOAUXILIAR = null;
	private String FECHAFIRMA = null;
	private TrSistema STMA = null;
	private TrPlantilla PLANTILLA = null;
	private String INFORMAR = null;
	private String ARCHIVABLE = null;
	private String VERSIONABLE = null;
	private String REUTILIZABLE = null;
	private String MODOGEN = null;
	private String FUSIONAR = null;
	private String FIRMADIGI = null;
	private String TIPOFIRMA = null;
	private String REGISTRABLE = null;
	private String NOTIFICABLE = null;
	/**
	 * Kept by reference: the setter stores the caller's array and the getter returns that same
	 * array, so writes to either change this object's template. It is null until set.
	 */
	private byte[] PLANTILLAOFFICE = null;
	private String FORMATO = null;
	private String NOMBREFICHERO = null;
	private String OBSOLETO = null;
	private String CODWANDA = null;

	/**
	 * Each constant pairs a table-qualified column with its SQL type: number for the sistema
	 * foreign key, varchar2 for the two text columns.
	 */
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_TIPOS_DOCUMENTOS.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_TIPOS_DOCUMENTOS.STMA_X_STMA", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_CODWANDA = new CampoSimple("TR_TIPOS_DOCUMENTOS.C_NIWA", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFTIPODOC() { return REFTIPODOC; }
	public void setREFTIPODOC(TpoPK _REFTIPODOC) { REFTIPODOC = _REFTIPODOC; }
	public String getETIQUETA() { return ETIQUETA; }
	public void setETIQUETA(String _ETIQUETA) { ETIQUETA = _ETIQUETA; }
	public String getNOMBRE() { return NOMBRE; }
	public void setNOMBRE(String _NOMBRE) { NOMBRE = _NOMBRE; }
	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }
	public String getENTRADASALIDA() { return ENTRADASALIDA; }
	public void setENTRADASALIDA(String _ENTRADASALIDA) { ENTRADASALIDA = _ENTRADASALIDA; }
	public String getINCGEN() { return INCGEN; }
	public void setINCGEN(String _INCGEN) { INCGEN = _INCGEN; }
	public String getMULTIPLE() { return MULTIPLE; }
	public void setMULTIPLE(String _MULTIPLE) { MULTIPLE = _MULTIPLE; }
	public String getTEXTOAUXILIAR() { return TEXTOAUXILIAR; }
	public void setTEXTOAUXILIAR(String _TEXTOAUXILIAR) { TEXTOAUXILIAR = _TEXTOAUXILIAR; }
	public String getFECHAFIRMA() { return FECHAFIRMA; }
	public void setFECHAFIRMA(String _FECHAFIRMA) { FECHAFIRMA = _FECHAFIRMA; }
	public TrSistema getSTMA() { return STMA; }
	public void setSTMA(TrSistema _STMA) { STMA = _STMA; }
	/**
	 * When STMA already exists, only its key is replaced, keeping any description or components
	 * loaded earlier; when it is absent, a bare TrSistema is made. TrSistema equality depends only
	 * on its key, so two document types built this way with equal keys have equal STMA.
	 */
	public void setREFSTMA(TpoPK _REFSTMA) {
		if (STMA == null) STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}
	public TrPlantilla getPLANTILLA() { return PLANTILLA; }
	public void setPLANTILLA(TrPlantilla _PLANTILLA) { PLANTILLA = _PLANTILLA; }
	/**
	 * Applies the same lazy creation to PLANTILLA. After setPLANTILLA(null), the next
	 * setREFPLANTILLA builds a fresh template object again.
	 */
	public void setREFPLANTILLA(TpoPK _REFPLANTILLA) {
		if (PLANTILLA == null) PLANTILLA = new TrPlantilla();
		PLANTILLA.setREFPLANTILLA(_REFPLANTILLA);
	}
	public String getINFORMAR() { return INFORMAR; }
	public void setINFORMAR(String _INFORMAR) { INFORMAR = _INFORMAR; }
	public String getARCHIVABLE() { return ARCHIVABLE; }
	public void setARCHIVABLE(String _ARCHIVABLE) { ARCHIVABLE = _ARCHIVABLE; }
	public String getVERSIONABLE() { return VERSIONABLE; }
	public void setVERSIONABLE(String _VERSIONABLE) { VERSIONABLE = _VERSIONABLE; }
	public String getREUTILIZABLE() { return REUTILIZABLE; }
	public void setREUTILIZABLE(String _REUTILIZABLE) { REUTILIZABLE = _REUTILIZABLE; }
	public String getMODOGEN() { return MODOGEN; }
	public void setMODOGEN(String _MODOGEN) { MODOGEN = _MODOGEN; }
	// L_FUSIONAR_VAR: los DAO de expedientes lo asignan como FUSIONARVAR.
	public String getFUSIONAR() { return FUSIONAR; }
	public void setFUSIONAR(String _FUSIONAR) { FUSIONAR = _FUSIONAR; }
	/**
	 * Both setters write FUSIONAR, so whichever runs last wins, and getFUSIONAR returns that
	 * value.
	 */
	public void setFUSIONARVAR(String _FUSIONARVAR) { FUSIONAR = _FUSIONARVAR; }
	public String getFIRMADIGI() { return FIRMADIGI; }
	public void setFIRMADIGI(String _FIRMADIGI) { FIRMADIGI = _FIRMADIGI; }
	public String getTIPOFIRMA() { return TIPOFIRMA; }
	public void setTIPOFIRMA(String _TIPOFIRMA) { TIPOFIRMA = _TIPOFIRMA; }
	public String getREGISTRABLE() { return REGISTRABLE; }
	public void setREGISTRABLE(String _REGISTRABLE) { REGISTRABLE = _REGISTRABLE; }
	public String getNOTIFICABLE() { return NOTIFICABLE; }
	public void setNOTIFICABLE(String _NOTIFICABLE) { NOTIFICABLE = _NOTIFICABLE; }
	public byte[] getPLANTILLAOFFICE() { return PLANTILLAOFFICE; }
	public void setPLANTILLAOFFICE(byte[] _PLANTILLAOFFICE) { PLANTILLAOFFICE = _PLANTILLAOFFICE; }
	public String getFORMATO() { return FORMATO; }
	public void setFORMATO(String _FORMATO) { FORMATO = _FORMATO; }
	public String getNOMBREFICHERO() { return NOMBREFICHERO; }
	public void setNOMBREFICHERO(String _NOMBREFICHERO) { NOMBREFICHERO = _NOMBREFICHERO; }
	public String getOBSOLETO() { return OBSOLETO; }
	public void setOBSOLETO(String _OBSOLETO) { OBSOLETO = _OBSOLETO; }
	public String getCODWANDA() { return CODWANDA; }
	public void setCODWANDA(String _CODWANDA) { CODWANDA = _CODWANDA; }
}
