/*
 * Carries the same document values as TrDocumentoExpediente, minus FECHAFIRMA and all the phase,
 * user, procedure and expedient fields. It is a separate Serializable class with no inheritance
 * between the two. Every field starts null by Java's default and every member is a setter, so
 * values put in leave only through serialization or reflection. Copying between the two classes
 * has to be done field by field.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrTipoDocumento;

/** Documento de expediente sin los datos de expediente, fase ni usuario. */
public class TrDocumentoExpedienteSimple implements Serializable {

	private TpoPK REFDOCEXP;
	private TpoPK REFEXPEDIENTE;
	private TrTipoDocumento TIPODOC;
	private Timestamp FECHA;
	private String PRESENTADO;
	private String CORRECTO;
	private Timestamp FECHALIMITE;
	private String ESTADO;
	private String OBSERVACIONES;
	private TpoPK REFEXPXFAS;
	private String USUARIO;
	private Timestamp FECHAFIN;
	private Timestamp FECHAARCHIVO;
	private Timestamp FECHACADUCIDAD;
	private String MODOGEN;
	private String REUTILIZABLE;
	private String FIRMADIG;
	private String CODHASH;
	private String INFORMADO;
	private String VERSION;
	private String NOMBREFICHERO;
	private String FORMATO;
	private TpoPK REFDOCEXPVERS;
	private String REFWARDA;
	private String REFWARDAANX;
	private TpoPK REFCOMPONENTE;

	/**
	 * Each setter replaces its field with the given reference, null included, with no validation;
	 * calling one twice keeps only the second value.
	 */
	public void setREFDOCEXP(TpoPK _REFDOCEXP) { REFDOCEXP = _REFDOCEXP; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	/**
	 * Unlike the TpoPK keys, TIPODOC is a full TrTipoDocumento object and is written out with this
	 * one when serialized.
	 */
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }
	public void setFECHA(Timestamp _FECHA) { FECHA = _FECHA; }
	public void setPRESENTADO(String _PRESENTADO) { PRESENTADO = _PRESENTADO; }
	public void setCORRECTO(String _CORRECTO) { CORRECTO = _CORRECTO; }
	public void setFECHALIMITE(Timestamp _FECHALIMITE) { FECHALIMITE = _FECHALIMITE; }
	public void setESTADO(String _ESTADO) { ESTADO = _ESTADO; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public void setREFEXPXFAS(TpoPK _REFEXPXFAS) { REFEXPXFAS = _REFEXPXFAS; }
	public void setUSUARIO(String _USUARIO) { USUARIO = _USUARIO; }
	public void setFECHAFIN(Timestamp _FECHAFIN) { FECHAFIN = _FECHAFIN; }
	public void setFECHAARCHIVO(Timestamp _FECHAARCHIVO) { FECHAARCHIVO = _FECHAARCHIVO; }
	public void setFECHACADUCIDAD(Timestamp _FECHACADUCIDAD) { FECHACADUCIDAD = _FECHACADUCIDAD; }
	public void setMODOGEN(String _MODOGEN) { MODOGEN = _MODOGEN; }
	public void setREUTILIZABLE(String _REUTILIZABLE) { REUTILIZABLE = _REUTILIZABLE; }
	public void setFIRMADIG(String _FIRMADIG) { FIRMADIG = _FIRMADIG; }
	public void setCODHASH(String _CODHASH) { CODHASH = _CODHASH; }
	public void setINFORMADO(String _INFORMADO) { INFORMADO = _INFORMADO; }
	public void setVERSION(String _VERSION) { VERSION = _VERSION; }
	public void setNOMBREFICHERO(String _NOMBREFICHERO) { NOMBREFICHERO = _NOMBREFICHERO; }
	public void setFORMATO(String _FORMATO) { FORMATO = _FORMATO; }
	public void setREFDOCEXPVERS(TpoPK _REFDOCEXPVERS) { REFDOCEXPVERS = _REFDOCEXPVERS; }
	public void setREFWARDA(String _REFWARDA) { REFWARDA = _REFWARDA; }
	public void setREFWARDAANX(String _REFWARDAANX) { REFWARDAANX = _REFWARDAANX; }
	public void setREFCOMPONENTE(TpoPK _REFCOMPONENTE) { REFCOMPONENTE = _REFCOMPONENTE; }
}
