package ralreria.bd.trapi.trapiutl.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiutl.TrAPIUTL;
import ralreria.bd.trapi.trapiutl.TrAPIUTLArchivo;
import ralreria.bd.trapi.trapiutl.TrAPIUTLFactory;
import ralreria.bd.trapi.trapiutl.TrAPIUTLIO;
import ralreria.exception.TrException;
import ralreria.servlet.upload.MultipartRequest;
import ralreria.servlet.upload.ServletMultipartRequest;

/**
 * Con este servlet se podrá subir un DDP en ficheros XML. Entre uno de estos podems anexar
 * documentación a los DDP's.
 * Este servlet podrá también actualizar un DDP que se encuentra embebido entre los ficheros
 * XML a subir.
 * <br><br>
 * Se realizará el parser de la petición vía el api de peticiones multipart.
 * <br><br>Se redefinen los métodos que este servlet tiene para poder realizar su función.
 */

public class SubidaXML extends HttpServlet
{

  // C O N S T A N T E S   //
  // ***********************

  //Contenido
  private static final String CONTENT_TYPE = "text/html; charset=windows-1252";




  // M  E  T  O  D  O  S   //
  // *********************


   /**
   * Se sobrescribe el método  doPost.
   * @param request peticion del cliente
   * @param response respuesta al cliente
   * @exception javax.servlet.ServletException Petición incompleta
   * @exception java.io.IOException  Error de entrada/salida
   */
   public void doPost(HttpServletRequest request, HttpServletResponse response)
           throws ServletException, IOException
   {

         // R e c u p e r a c i ó n      d e    v a r i a b l e s   //

         ServletOutputStream out = response.getOutputStream();

         String contentType = null;
         boolean act = false;
         String usuario = null;
         String clave = null;
         String login = null;
         String perfil = null;
         TrAPIUTL apiUTL = null;

         response.setContentType(CONTENT_TYPE);

         HttpSession session = request.getSession();
         TrAPIUTLIO flujos = new TrAPIUTLIO();

         //Obtenemos los parámetros que nos ha llegado por el request.

         String path = null;
         try
         {
           //Recogemos el parser multipart con la petición realizada al servlet.
           MultipartRequest parser = new ServletMultipartRequest(request,
                                     104857600, 100, null);

           //Recogemos los parametros: si se actualiza el DDP, el perfil y la ruta de los anexos.
           String auxAct = parser.getURLParameter("act");


           if (auxAct != null)
           {
              auxAct = auxAct.toLowerCase();
              if (auxAct.equals("true"))
                                          act = true;
              else if (auxAct.equals("false"))
                                          act = false;
              if (auxAct.equals("on")) act = true;
           }
           else act = false;

           perfil = parser.getURLParameter("perfil");
           if ((perfil == null) || (perfil != null && perfil.equals("")))
                                                              perfil = "default";

           login = request.getParameter("login");


           path = request.getParameter("ruta");
           if (path != null)
               path = path.trim();

           //Se mira si hay ya una API en sesion, en ese caso la usaremos
           apiUTL = (TrAPIUTL)session.getAttribute("apiUTL");

           usuario = (String)session.getAttribute("usuario");
           clave = (String)session.getAttribute("clave");
           if (apiUTL == null)
           {

               if (usuario != null && clave != null)
                                           apiUTL = TrAPIUTLFactory.crearAPIUTL(perfil,
                                                              usuario, clave);
               else
                                           apiUTL = TrAPIUTLFactory.crearAPIUTL(perfil);

               if (apiUTL == null)
                           throw new TrException("Error al acceder al API");
           }

           Enumeration e = parser.getFileParameterNames();
           TpoPK idDefProc = null;

           //Tratamos los parámetros pasados por la petición.
           while ((apiUTL != null && apiUTL.hayConexion()) && e.hasMoreElements())
           {

              String name = (String) e.nextElement();
              InputStream in = parser.getFileContents(name);

              contentType = parser.getContentType(name);

              //En caso de tener algún parámetro se sube el xml a través del api de utils.
              if (in != null)
              {
                  idDefProc = apiUTL.subidaDDP(act, in, flujos);
                  try
                  {

                      //Se tratan en caso de existir los anexos que se quieran subir.
                      TrAPIUTLArchivo[] listaArhivos = flujos.getArchivos();

                      out.println("<b>Fichero XML subido correctamente.</b><br><br>");
                      //Se procesa cada fichero anexado leyéndolo de la ruta indicada
                      for (int i = 0; (listaArhivos != null) && (i < listaArhivos.length); i++)
                      {
                          String fileName = listaArhivos[i].getNombre();
                          // El anexo se lee solo de dentro de la carpeta indicada
                          File anexo = new File(path + fileName);
                          if (!anexo.getCanonicalPath().startsWith(new File(String.valueOf(path)).getCanonicalPath() + File.separator))
                              throw new TrException("El anexo " + fileName + " no está en la ruta indicada");
                          InputStream inputStream = new FileInputStream(anexo);
                          //Hacemos el procesamiento necesario y anexamos el fichero
                          apiUTL.anexarArchivo(listaArhivos[i], inputStream);
                      }

                      out.println("<b>Anexos subidos correctamente</b><br><br>");
                      out.println("<center><INPUT TYPE=\"button\" VALUE=\"Cerrar\" class=\"botongeneral\" onClick=\"javascript: window.close();\"></center>");

                  }
                  finally
                  {
                      //Desbloquemamos la definición del procedimiento subida
                      if (idDefProc != null) apiUTL.desbloquearDefProcedimiento(idDefProc);
                  }

              }
            }
         }
         catch ( Exception ex )
         {
            ex.printStackTrace();
            response.setContentType(CONTENT_TYPE);
            out.println( escaparHtml(ex.getMessage()) );
         } //Fin try-catch.
         finally
         {
            // El API creada para esta petición se cierra; la de la sesión sigue abierta
            if (apiUTL != null && session.getAttribute("apiUTL") == null) apiUTL.cerrarSesion();
         }
   }

   private static String escaparHtml(String texto)
   {
      if (texto == null) return null;
      return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
   }

}
