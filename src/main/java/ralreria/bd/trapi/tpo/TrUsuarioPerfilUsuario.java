/*
 * Pairs a user with one of the user profiles assigned to them; both sides are held as object
 * references.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

/** Perfil asignado a un usuario (TR_USUARIOS_X_PERFILES_USUARIO). */
public class TrUsuarioPerfilUsuario implements Serializable {

	private TrUsuario USUARIO = null;
	private TrPerfilUsuario PERFILUSU = null;

	public TrUsuario getUSUARIO() { return USUARIO; }
	public void setUSUARIO(TrUsuario _USUARIO) { USUARIO = _USUARIO; }
	/**
	 * Creates the user only if none is set; after setUSUARIO it overwrites the code of the object
	 * that was passed in.
	 */
	public void setCODUSUARIO(String _CODUSUARIO) {
		if (USUARIO == null) USUARIO = new TrUsuario();
		USUARIO.setCODUSUARIO(_CODUSUARIO);
	}
	public TrPerfilUsuario getPERFILUSU() { return PERFILUSU; }
	public void setPERFILUSU(TrPerfilUsuario _PERFILUSU) { PERFILUSU = _PERFILUSU; }
}
