package ralreria.bd.trapi.trapiui.tpo;

/** Usuario (GN_USUARIOS) con la imagen de su firma. */
public class TrUsuario extends ralreria.bd.trapi.tpo.TrUsuario {

	private TrFirma FIRMA = null;

	public void setFIRMA(TrFirma _FIRMA) { FIRMA = _FIRMA; }
}
