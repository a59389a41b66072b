package ralreria.bd.trapi.trapiutl;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAOPost;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAOPost;
import ralreria.util.Log;

/**
 * Implementación concreta de TrAPIUTLDocXML para PostgreSQL.
 */
public class TrAPIUTLDocXMLPostgreSQL extends TrAPIUTLDocXML {
  
    private Log log = new Log(this);
    
    /** Inicializa el objeto biblioteca de la API. */
    public TrAPIUTLDocXMLPostgreSQL() {
        // The inherited biblioteca field is set here so that the shared import-export logic in the
        // parent class works with the PostgreSQL library.
        biblioteca = new TrAPIUTLPostgreSQLBiblioteca();
    }
    
    /**
     * Obtiene la implementación PostgreSQL del DAO de una definición de proc.
     *
     * @param con la conexión a BD.
     * @return una instancia del DAO de una definición de proc. para 
     *         PostgreSQL.
     */
    protected TrDefProcedimientoDAO obtenerDefProcedimientoDAO(
            ConexionRalreria con) {
        // A new DAO bound to the given connection is built on every call, and nothing is cached
        // between calls.
        return new TrDefProcedimientoDAOPost(con);
    }
    
    /**
     * Obtiene la implementación PostgreSQL del DAO de párrafo
     * de tipo documento.
     *
     * @param con la conexión a BD.
     * @return una instancia del DAO de párrafo de de tipo documento.
     */
    protected TrParrafoTipoDocumentoDAO obtenerParrafoTipoDocumentoDAO(
            ConexionRalreria con) {
        // Like the procedure DAO, this is one PostgreSQL instance per call, tied to the connection
        // passed in.
        return new TrParrafoTipoDocumentoDAOPost(con);
    }
}
