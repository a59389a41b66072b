package ralreria.bd.trapi.trapiui.tpo;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;

/** Campos de los cambios de procedimiento (evolución) de un expediente. */
public class TrCambioProcedimientoExpediente {

	public static final Campo CAMPO_VIGENTE = new CampoSimple("TR_CAMBIOS_EVOLEXPS.L_ACTIVO", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_FECHA = new CampoSimple("TR_CAMBIOS_EVOLEXPS.F_ASOCIACION", TipoCampo.TIPO_DATE);
}
