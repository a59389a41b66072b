package ralreria.exception;

/**
 * Excepcion de Ralreria: un mensaje y, opcionalmente, el numero de error (TR_ERRORES.X_ERRO).
 */
public class TrException extends Exception {

	/** Numero del error, 0 si no se indica. */
	private long errorCode = 0;

	public TrException(String msg) {
		super(msg);
	}

	public TrException(long errorCode) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
	}

	public TrException(long errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public long getErrorCode() {
		return errorCode;
	}
}
