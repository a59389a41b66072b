/*
 * Records the permission text a user profile holds on an allowed document. The document is
 * identified by three raw keys: document type, phase and procedure definition.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Permiso de un perfil de usuario sobre un documento permitido de una definicion de procedimiento (TR_DOCPEREVOL_X_PERFILES).
 */
public class TrDocumentoPermitidoPerfil implements Serializable {

	private String PERMISO = null;
	private TrPerfilUsuario PERFILUSU = null;
	/**
	 * These are bare keys rather than a TrDocumentoPermitido object, so nothing here checks that
	 * the three keys belong to one row.
	 */
	private TpoPK REFTIPODOC = null;
	private TpoPK REFFASE = null;
	private TpoPK REFDEFPROC = null;

	public String getPERMISO() { return PERMISO; }
	public void setPERMISO(String _PERMISO) { PERMISO = _PERMISO; }

	public TrPerfilUsuario getPERFILUSU() { return PERFILUSU; }
	/**
	 * No setter accepts a whole TrPerfilUsuario, so PERFILUSU is only ever the stub created here.
	 * Repeated calls overwrite the key on that same object.
	 */
	public void setREFPERFILUSU(TpoPK _REFPERFILUSU) {
		if (PERFILUSU == null) PERFILUSU = new TrPerfilUsuario();
		PERFILUSU.setREFPERFILUSU(_REFPERFILUSU);
	}

	public TpoPK getREFTIPODOC() { return REFTIPODOC; }
	public void setREFTIPODOC(TpoPK _REFTIPODOC) { REFTIPODOC = _REFTIPODOC; }

	public TpoPK getREFFASE() { return REFFASE; }
	public void setREFFASE(TpoPK _REFFASE) { REFFASE = _REFFASE; }

	public TpoPK getREFDEFPROC() { return REFDEFPROC; }
	public void setREFDEFPROC(TpoPK _REFDEFPROC) { REFDEFPROC = _REFDEFPROC; }
}
