/*
 * Describes one document type allowed in a phase. It links a TrTipoDocumento to a TrFase and adds
 * the OBLIGATORIO, VALIDO and INFORMAR strings, an order, and label and description texts. Unlike
 * several neighbouring classes it has no key-only setters, so callers must pass whole TIPODOC and
 * FASE objects.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Tipo de documento permitido en una fase (TR_DOCUMENTOS_PERMITIDOS).
 */
public class TrDocumentoPermitido implements Serializable {

	private TpoPK REFDOCPER = null;
	/**
	 * OBLIGATORIO and VALIDO are kept as strings, matching the VARCHAR2 type CAMPO_VALIDO
	 * declares. Their accepted values are not checked here.
	 */
	private String OBLIGATORIO = null;
	private String VALIDO = null;
	/**
	 * ORDEN is boxed so an unset order stays null. Unboxing a null ORDEN into an int throws
	 * NullPointerException.
	 */
	private Integer ORDEN = null;
	private TrTipoDocumento TIPODOC = null;
	private TrFase FASE = null;
	private String INFORMAR = null;
	private String ETIQUETA = null;
	private String DESCRIPCION = null;
	private String ETIQLARGA = null;

	/**
	 * CAMPO_REFFASE and CAMPO_REFTIPODOC name key columns for which no field exists here; those
	 * keys are reached through FASE and TIPODOC. CAMPO_TIPODOC in TrDocumentoDelegado uses the
	 * same column suffix on its own table.
	 */
	public static final Campo CAMPO_REFFASE = new CampoSimple("TR_DOCUMENTOS_PERMITIDOS.FASE_X_FASE", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFTIPODOC = new CampoSimple("TR_DOCUMENTOS_PERMITIDOS.TIDO_X_TIDO", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_VALIDO = new CampoSimple("TR_DOCUMENTOS_PERMITIDOS.L_VALIDO", TipoCampo.TIPO_VARCHAR2);

	public TpoPK getREFDOCPER() { return REFDOCPER; }
	public void setREFDOCPER(TpoPK _REFDOCPER) { REFDOCPER = _REFDOCPER; }

	public String getOBLIGATORIO() { return OBLIGATORIO; }
	public void setOBLIGATORIO(String _OBLIGATORIO) { OBLIGATORIO = _OBLIGATORIO; }

	public String getVALIDO() { return VALIDO; }
	public void setVALIDO(String _VALIDO) { VALIDO = _VALIDO; }

	public Integer getORDEN() { return ORDEN; }
	public void setORDEN(Integer _ORDEN) { ORDEN = _ORDEN; }

	public TrTipoDocumento getTIPODOC() { return TIPODOC; }
	public void setTIPODOC(TrTipoDocumento _TIPODOC) { TIPODOC = _TIPODOC; }

	public TrFase getFASE() { return FASE; }
	public void setFASE(TrFase _FASE) { FASE = _FASE; }

	public String getINFORMAR() { return INFORMAR; }
	public void setINFORMAR(String _INFORMAR) { INFORMAR = _INFORMAR; }

	public String getETIQUETA() { return ETIQUETA; }
	public void setETIQUETA(String _ETIQUETA) { ETIQUETA = _ETIQUETA; }

	public String getDESCRIPCION() { return DESCRIPCION; }
	public void setDESCRIPCION(String _DESCRIPCION) { DESCRIPCION = _DESCRIPCION; }

	public String getETIQLARGA() { return ETIQLARGA; }
	public void setETIQLARGA(String _ETIQLARGA) { ETIQLARGA = _ETIQLARGA; }
}
