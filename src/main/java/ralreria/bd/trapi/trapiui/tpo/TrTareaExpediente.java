/*
 * Serializable flat record for one expediente task. Besides the task's own data, it holds values
 * from its phase, from a calling task, from its system and from the expediente itself. Every field
 * has only a setter here, so values are loaded into it but none can be read back through this
 * class, and all start null.
 */
package ralreria.bd.trapi.trapiui.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.tpo.TpoPK;

/** Tarea de un expediente con los datos de su fase, sistema y expediente. */
public class TrTareaExpediente implements Serializable {

	/**
	 * The task has two distinct keys, REFTAREAEXP and REFTAREA. Each is set on its own, and
	 * nothing checks that they agree.
	 */
	private TpoPK REFTAREAEXP;
	private TpoPK REFTAREA;
	private String NOMBRETAREA;
	private String DESCTAREA;
	private String TIPO;
	/**
	 * The start, limit and final timestamps are independent. Nothing here orders them or requires
	 * any of them to be set.
	 */
	private Timestamp FECHACOMIENZO;
	private Timestamp FECHALIMITE;
	private Timestamp FECHAFINAL;
	private String ESTADO;
	private String OBSERVACIONES;
	/**
	 * Phase data is held as plain fields rather than as a nested phase object: REFFASE with its
	 * name and description, plus REFEXPFASE.
	 */
	private TpoPK REFFASE;
	private String NOMBREFASE;
	private String DESCFASE;
	private TpoPK REFEXPFASE;
	private String USUARIO;
	private String NOMBREUSU;
	private String MULTIPLE;
	private String TEXTOAUXILIAR;
	/**
	 * Key, name and description of the calling task; each may stay null when none is set.
	 */
	private TpoPK REFTAREALLAMANTE;
	private String NOMBRETAREALLAMANTE;
	private String DESCTAREALLAMANTE;
	private String INFORMADABUS;
	/**
	 * Process definition and system keys, with the system's code and description alongside.
	 */
	private TpoPK REFDEFPROC;
	private TpoPK REFSTMA;
	private String CODSTMA;
	private String DESCSTMA;
	/**
	 * Expediente data follows as plain fields: key, number, title and observations, then two
	 * organization keys.
	 */
	private TpoPK REFEXPEDIENTE;
	private String NUMEXP;
	private String TITULOEXP;
	private String OBSERVACIONESEXP;
	private TpoPK REFORGEXP;
	private TpoPK REFORGENVEXP;

	public void setREFTAREAEXP(TpoPK _REFTAREAEXP) { REFTAREAEXP = _REFTAREAEXP; }
	public void setREFTAREA(TpoPK _REFTAREA) { REFTAREA = _REFTAREA; }
	public void setNOMBRETAREA(String _NOMBRETAREA) { NOMBRETAREA = _NOMBRETAREA; }
	public void setDESCTAREA(String _DESCTAREA) { DESCTAREA = _DESCTAREA; }
	public void setTIPO(String _TIPO) { TIPO = _TIPO; }
	public void setFECHACOMIENZO(Timestamp _FECHACOMIENZO) { FECHACOMIENZO = _FECHACOMIENZO; }
	public void setFECHALIMITE(Timestamp _FECHALIMITE) { FECHALIMITE = _FECHALIMITE; }
	public void setFECHAFINAL(Timestamp _FECHAFINAL) { FECHAFINAL = _FECHAFINAL; }
	public void setESTADO(String _ESTADO) { ESTADO = _ESTADO; }
	public void setOBSERVACIONES(String _OBSERVACIONES) { OBSERVACIONES = _OBSERVACIONES; }
	public void setREFFASE(TpoPK _REFFASE) { REFFASE = _REFFASE; }
	public void setNOMBREFASE(String _NOMBREFASE) { NOMBREFASE = _NOMBREFASE; }
	public void setDESCFASE(String _DESCFASE) { DESCFASE = _DESCFASE; }
	public void setREFEXPFASE(TpoPK _REFEXPFASE) { REFEXPFASE = _REFEXPFASE; }
	public void setUSUARIO(String _USUARIO) { USUARIO = _USUARIO; }
	public void setNOMBREUSU(String _NOMBREUSU) { NOMBREUSU = _NOMBREUSU; }
	public void setMULTIPLE(String _MULTIPLE) { MULTIPLE = _MULTIPLE; }
	public void setTEXTOAUXILIAR(String _TEXTOAUXILIAR) { TEXTOAUXILIAR = _TEXTOAUXILIAR; }
	public void setREFTAREALLAMANTE(TpoPK _REFTAREALLAMANTE) { REFTAREALLAMANTE = _REFTAREALLAMANTE; }
	public void setNOMBRETAREALLAMANTE(String _NOMBRETAREALLAMANTE) { NOMBRETAREALLAMANTE = _NOMBRETAREALLAMANTE; }
	public void setDESCTAREALLAMANTE(String _DESCTAREALLAMANTE) { DESCTAREALLAMANTE = _DESCTAREALLAMANTE; }
	public void setINFORMADABUS(String _INFORMADABUS) { INFORMADABUS = _INFORMADABUS; }
	public void setREFDEFPROC(TpoPK _REFDEFPROC) { REFDEFPROC = _REFDEFPROC; }
	public void setREFSTMA(TpoPK _REFSTMA) { REFSTMA = _REFSTMA; }
	public void setCODSTMA(String _CODSTMA) { CODSTMA = _CODSTMA; }
	public void setDESCSTMA(String _DESCSTMA) { DESCSTMA = _DESCSTMA; }
	public void setREFEXPEDIENTE(TpoPK _REFEXPEDIENTE) { REFEXPEDIENTE = _REFEXPEDIENTE; }
	public void setNUMEXP(String _NUMEXP) { NUMEXP = _NUMEXP; }
	public void setTITULOEXP(String _TITULOEXP) { TITULOEXP = _TITULOEXP; }
	public void setOBSERVACIONESEXP(String _OBSERVACIONESEXP) { OBSERVACIONESEXP = _OBSERVACIONESEXP; }
	public void setREFORGEXP(TpoPK _REFORGEXP) { REFORGEXP = _REFORGEXP; }
	public void setREFORGENVEXP(TpoPK _REFORGENVEXP) { REFORGENVEXP = _REFORGENVEXP; }
}
