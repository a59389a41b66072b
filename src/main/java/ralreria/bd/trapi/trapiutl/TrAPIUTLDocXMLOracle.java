package ralreria.bd.trapi.trapiutl;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAOOra;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAO;
import ralreria.bd.trapi.tpo.dao.TrParrafoTipoDocumentoDAOOra;
import ralreria.util.Log;

/**
 * Implementaci&oacute;n espec&iacute;fica Oracle para la m&eacute;todo 
 * de import-export de documentos XML.
 */
public class TrAPIUTLDocXMLOracle extends TrAPIUTLDocXML {


    private Log log = new Log(this);
    
    /** Inicializa el objeto biblioteca de la API. */
    public TrAPIUTLDocXMLOracle() {
        // The inherited biblioteca field is set here so that the shared import-export logic in the
        // parent class works with the Oracle library.
        biblioteca = new TrAPIUTLOracleBiblioteca();
    }
    
    /**
     * Obtiene la implementación Oracle del DAO de una definición de proc.
     *
     * @param con la conexión a BD.
     * @return una instancia del DAO de una definición de proc. para Oracle.
     */
    protected TrDefProcedimientoDAO obtenerDefProcedimientoDAO(ConexionRalreria con) {
        // A new DAO bound to the given connection is built on every call, and nothing is cached
        // between calls.
        return new TrDefProcedimientoDAOOra(con);        
    }
    
    /**
     * Obtiene la implementación Oracle del DAO de párrafo
     * de tipo documento.
     *
     * @param con la conexión a BD.
     * @return una instancia del DAO de párrafo de de tipo documento.
     */
    protected TrParrafoTipoDocumentoDAO obtenerParrafoTipoDocumentoDAO(
            ConexionRalreria con) {
        // Like the procedure DAO, this is one Oracle instance per call, tied to the connection
        // passed in.
        return new TrParrafoTipoDocumentoDAOOra(con);
    }
}
