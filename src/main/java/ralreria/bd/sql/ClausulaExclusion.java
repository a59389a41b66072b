package ralreria.bd.sql;

import java.io.Serializable;
import java.util.List;

/**
 * Partes de una consulta que el llamante no quiere (por ejemplo TrExpediente.EXCL_SISTEMA).
 */
public class ClausulaExclusion implements Serializable {

	private final List exclusiones;

	public ClausulaExclusion(List exclusiones) {
		this.exclusiones = exclusiones;
	}

	public List getExclusiones() {
		return exclusiones;
	}
}
