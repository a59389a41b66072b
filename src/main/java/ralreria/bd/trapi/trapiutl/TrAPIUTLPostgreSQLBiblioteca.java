/*
 * Declares no members, so all behavior is inherited unchanged from TrAPIUTLBiblioteca.
 */
package ralreria.bd.trapi.trapiutl;

public class TrAPIUTLPostgreSQLBiblioteca extends TrAPIUTLBiblioteca
{
}
