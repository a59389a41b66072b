package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Documento delegado de un tipo de documento (el nombre de la tabla, TR_DOCUMENTOS_DELEGADOS, es supuesto).
 */
public class TrDocumentoDelegado implements Serializable {

	private TpoPK REFTIPODOC = null;

	public static final Campo CAMPO_REFTIPODOC = new CampoSimple("TR_DOCUMENTOS_DELEGADOS.TIDO_X_TIDO", TipoCampo.TIPO_NUMBER);

	public void setREFTIPODOC(TpoPK _REFTIPODOC) { REFTIPODOC = _REFTIPODOC; }
}
