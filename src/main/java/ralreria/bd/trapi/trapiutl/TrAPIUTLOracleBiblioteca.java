/*
 * Empty Oracle subclass of TrAPIUTLBiblioteca, set as the biblioteca in TrAPIUTLDocXMLOracle's
 * constructor.
 */
package ralreria.bd.trapi.trapiutl;

public class TrAPIUTLOracleBiblioteca extends TrAPIUTLBiblioteca {
}
