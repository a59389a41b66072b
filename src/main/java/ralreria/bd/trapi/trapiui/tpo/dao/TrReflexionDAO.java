package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Types;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.exception.TrException;
import ralreria.ext.TrAccesoUI;
import ralreria.util.LanzadorClase;
import ralreria.util.Log;
import ralreria.util.ParametroMetodo;

/**
 * Clase para ejecutar clases Java por reflexi&oacute;n y procedimientos &oacute; funciones de la base de datos.
 */
public class TrReflexionDAO implements Serializable {

 /**
  * Conexion a la BBDD
  */
 private Conexion conexion = null;
 private Log log = new Log(this.getClass().getName());

 /**
  * Construye el acceso utilizando la conexion pasada como par&aacute;metro.
  * @param _conexion Conexion a la BBDD del contrato donde se produce el proceso.
  */
 public TrReflexionDAO(Conexion _conexion) {
     conexion = _conexion;
 }

 /**
  * Ejecuta por reflexi&oacute;n el m&eacute;todo indicado de la clase indicada.
  * @return Resultado del m&eacute;todo como cadena, o <tt>null</tt> si no devuelve nada.
  */
 public String ejecutarClaseJava(String nombreClase, String metodo, ParametroMetodo[] parametros
  , TrAPIUI apiUI,  String nombreVarCondAcc)
 throws TrException {
 log.info("Entrando en método ejecutarClaseJava(" + nombreClase + "," + metodo + "," + parametros
         + "," + apiUI + ")");

 String resultado = null;

 // Seteo la API para el acceso permitido al proceso
 TrAccesoUI.setApiUI(apiUI);
 TrAccesoUI.setNombre(nombreVarCondAcc);

 LanzadorClase lanzador = new LanzadorClase();
 lanzador.crearInstancia(nombreClase);

 Object obj = lanzador.ejecutarMetodo(metodo, parametros);

 if (obj != null)
     resultado = obj.toString();


 lanzador.eliminarInstancia();

 return resultado;
} // Fin ejecutarClaseJava



/**
* Ejecuta un procedimiento &oacute; funci&oacute;n en la base de datos.
* @param queEjecuto Nombre del procedimiento ó función que se desea ejecutar.
* @param  tipo Flag que indica si se quiere ejecutar una función &oacute; un procedimiento
*   F: se debe ejecutar una función
*   en otro caso: se debe ejecutar un procedimiento
*/
 public final String tramitadorDDL(String queEjecuto, String tipo)
                                throws TrException {
   log.info("Dentro del método tramitadorDDL(" + queEjecuto + "," + tipo + ")");

   if (conexion == null) {
    throw new TrException("Se ha perdido la conexión");
   }

     Connection conn         = conexion.getConexion();
     CallableStatement cstmt = null;
     String ordenSQL         = null;
     Savepoint salvado       = null;

     // Se debe ejecutar una función
     if (tipo.equals("F")) {
       ordenSQL = "{? = call " + queEjecuto + "}" ;
       try {
          salvado = conn.setSavepoint();
          cstmt   = conn.prepareCall(ordenSQL);
          cstmt.registerOutParameter(1, Types.VARCHAR);
          cstmt.execute();

          String resultado = cstmt.getString(1);
          cstmt.close();
          return resultado;
       } catch (SQLException ex) {
           try {
             if (salvado != null) conn.rollback(salvado);
           } catch (SQLException e) {
                throw new TrException(e.getMessage());
           }
         throw new TrException(ex.getMessage());
       } finally {
           RecursosBDUtil.cerrarRecursos(cstmt, null);
       }
     }
     // Si se debe ejecutar un procedimiento
     else {
           ordenSQL = "{ call " + queEjecuto + "}" ;
           try {
              salvado = conn.setSavepoint();
              cstmt   = conn.prepareCall(ordenSQL);
              cstmt.execute();
              cstmt.close();
              return null;
           } catch (SQLException ex) {
               try {
                  if (salvado != null) conn.rollback(salvado);
               } catch (SQLException e) {
                     throw new TrException(e.getMessage());
              }
           throw new TrException(ex.getMessage());
           } finally {
               RecursosBDUtil.cerrarRecursos(cstmt, null);
           }
     } // Else Se debe ejecutar un procedimiento.
} // public final String tramitadorDDL(String queEjecuto, String tipo)

} // class TrReflexionDAO
