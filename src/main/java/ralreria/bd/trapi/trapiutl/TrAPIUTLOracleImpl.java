package ralreria.bd.trapi.trapiutl;

import ralreria.util.Log;

/**
* Implementación del API de utilidades de DDPs pero usando la librería de BD específica
* de Oracle, y con la implementación de las funcione sobre tablas particulares de Oracle.<br><br>
*
*/
public class TrAPIUTLOracleImpl extends TrAPIUTLImpl
{

    // Log de la clase
    Log log = new Log(this);

   /**
    * Constructor por defecto.
    */
   public TrAPIUTLOracleImpl()
   {
     String METODO = "TrAPIUTLOracleImpl()";


        this.xmlDoc = new TrAPIUTLDocXMLOracle();

        log.info( "xmlDoc: " + ( xmlDoc == null ? "ES NULO" : "NO ES NULO" ), METODO );

    }


   /**
    * Constructor del API
    * @param perfil Perfil a utilizar.
    */
   public TrAPIUTLOracleImpl(String perfil)
   {

     String METODO = "TrAPIUTLOracleImpl(Strng)";


      this.strPerfil = perfil;
      this.xmlDoc = new TrAPIUTLDocXMLOracle();

      log.info( "xmlDoc: " + ( xmlDoc == null ? "ES NULO" : "NO ES NULO" ), METODO );


   }




   /**
    * Valor por el que está implementado en esta librería la invocación a los métodos
    * protegidos con la sesion del usuario (CONEXION_ORACLE).
    */
   protected int getTipoAcceso()
   {
        String METODO = "getTipoAcceso()";

      log.info( "Devuelvo un tipo de acceso: CONEXION_ORACLE.", METODO );

      return 1;
   }



}
