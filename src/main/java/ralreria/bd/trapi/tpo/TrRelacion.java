/*
 * Carries one relacion row: its key, a description, its tipo de relacion, two fases A and B, a
 * transicion, a tipo de documento and the procedure definition it belongs to, all linked as whole
 * objects. Every link starts null and any combination can be set, since the class enforces none.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Relacion entre fases, transiciones o tipos de documento (TR_RELACIONES).
 */
public class TrRelacion implements Serializable {

	private TpoPK REFRELACION = null;
	private String DESCRIPCION = null;
	private TrTipoRelacion TIPORELA = null;
	/**
	 * FASEA and FASEB are separate fields for the two ends. Swapping them gives a different row,
	 * because nothing here treats the pair as unordered.
	 */
	private TrFase FASEA = null;
	private TrFase FASEB = null;
	private TrTransicion TRANSICION = null;
	private TrTipoDocumento TIPODOC = null;
	private TrDefProcedimiento DEFPROC = null;

	/**
	 * Descriptors for four foreign key columns: the two fase columns, then transicion and tipo de
	 * documento. Tipo de relacion and the procedure definition have no descriptor.
	 */
	public static final Campo CAMPO_REFFASEA = new CampoSimple("TR_RELACIONES.FASE_X_FASE_A", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFFASEB = new CampoSimple("TR_RELACIONES.FASE_X_FASE_B", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFTRANSICION = new CampoSimple("TR_RELACIONES.TRAN_X_TRAN", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFTIPODOC = new CampoSimple("TR_RELACIONES.TIDO_X_TIDO", TipoCampo.TIPO_NUMBER);

	public TpoPK getREFRELACION() { return REFRELACION; }
	public void setREFRELACION(TpoPK _REFRELACION) { REFRELACION = _REFRELACION; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public TrTipoRelacion getTIPORELA() { return TIPORELA; }
	public void setTIPORELA(TrTipoRelacion _TIPORELA) { TIPORELA = _TIPORELA; }

	public TrFase getFASEA() { return FASEA; }
	public void setFASEA(TrFase _FASEA) { FASEA = _FASEA; }

	public TrFase getFASEB() { return FASEB; }
	public void setFASEB(TrFase _FASEB) { FASEB = _FASEB; }

	public TrTransicion getTRANSICION() { return TRANSICION; }
	public void setTRANSICION(TrTransicion _TRANSICION) { TRANSICION = _TRANSICION; }

	public TrTipoDocumento getTIPODOC() { return TIPODOC; }
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }

	public TrDefProcedimiento getDEFPROC() { return DEFPROC; }
	public void setDEFPROC(TrDefProcedimiento _DEFPROC) { DEFPROC = _DEFPROC; }
}
