package ralreria.bd.trapi.trapiutl.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.trapiutl.TrAPIUTL;
import ralreria.bd.trapi.trapiutl.TrAPIUTLFactory;
import ralreria.bd.trapi.trapiutl.TrAPIUTLIO;
import ralreria.exception.TrException;

/**
 *
 * Con este servlet se podrá recuperar el documento XML de un DDP, de un expediente
 * o el DES, a partir de su id.
 *
 */
public class DescargaXML extends HttpServlet

{

   // M  E  T  O  D  O  S   //
   // *********************

   /**
   * Se sobreescribe el método init.
   */
   public void init(ServletConfig conf)
      throws ServletException
   {
      super.init(conf);

   }


   /**
   * Se sobrescribe el método  doGet
   * @param req Objeto HttpServletRequest con los datos del JSP de llamada desde donde se
   *            genera la invocación
   * @param resp Objeto HttpServletReponse que define la respuesta al servlet desde donde
   *             se realiza la peticion.
   * @exception javax.servlet.ServletException peticion incompleta
   * @exception java.io.IOException error de entrada/salida
   */
   public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
   {
       //Debemos establecer el mime según el tipo de fichero XML . Para el DES
       //con anexos es necesario que sea de tipo application/octet-stream.
       //Para el ddp y el xml del expediente es suficiente con que sea text/xml.

       ServletOutputStream out = resp.getOutputStream();

       String tipo = null;
       TpoPK id = new TpoPK();
       String perfil=null;
       String fileXML = null;
       String ruta = null;
       TrAPIUTL apiUTL = null;
       String usuario=null;
       String clave=null;
       String login=null;

       HttpSession sesion = req.getSession();
       TpoString tpoLogin = new TpoString();

       //Controlamos si tenemos que crearnos o no el apiUTL o lo obtenemos de sesión.
       //Además inicializamos el objeto con el perfil definido o por defecto en caso de no
       //definirse.

       boolean bUtlCreada = false;
       boolean cerrarAPI = false;


       try
       {

           //Obtenemos el parámetro de si se cerrará la sesión del API o no al terminar.
           String cerrar = req.getParameter("cerrarSesion");
           if (cerrar != null && cerrar.equals("S"))
           {
                 cerrarAPI = true;
           }

           //Obtenemos el tipo de peticion(ddp, expediente o des), el login , el perfil...
           tipo = req.getParameter("tipo");
           tipo = (tipo != null) ? tipo.toLowerCase() : "";
           String auxID = req.getParameter("id");

           if (auxID != null && !auxID.equals("")) id.setPkVal(new BigDecimal(auxID));

           perfil = req.getParameter("perfil");
           if ((perfil == null) || (perfil != null && perfil.equals("")))
                                                         perfil = "default";

           login = req.getParameter("login");

           ruta = req.getParameter("ruta");
           if (ruta != null) ruta = ruta.toLowerCase().trim();



           //Miramos si existe apiUTL en sesion
           apiUTL = (TrAPIUTL)sesion.getAttribute("apiUTL");


           if (apiUTL == null)
           {

               usuario = (String)sesion.getAttribute("usuario");
               clave = (String)sesion.getAttribute("clave");
               if (usuario != null && clave != null)
                                           apiUTL = TrAPIUTLFactory.crearAPIUTL(perfil, usuario, clave);
               else
                                           apiUTL = TrAPIUTLFactory.crearAPIUTL(perfil);

               if (apiUTL == null)
                                 throw new TrException("Error al acceder al API");

               bUtlCreada = true;
           }
	   else if ( !apiUTL.hayConexion() )
           {
               throw new TrException ("Error al acceder al API");
           }



           ByteArrayOutputStream o = new ByteArrayOutputStream();

           if ( apiUTL != null && apiUTL.hayConexion() )
	   {

                //Se obtiene el parámetro usuarioAPI con el usuario del sistema que será guardado en las tablas de auditoria.
                String usuarioAPI = req.getParameter("usuarioAPI");
                if ( usuarioAPI != null && !"".equals( usuarioAPI ) )
                {
                    apiUTL.establecerUsuarioSistema( usuarioAPI );
                }

                resp.setContentType("text/xml");

				TrAPIUTLIO archivos = new TrAPIUTLIO();

				//Llamamos al método correspondiente para cada tipo que se haya pasado.
				if ( tipo.equals("ddp") )
        	{
		    		apiUTL.descargaDDP(id,out, archivos);
				}
				else if ( tipo.equals("expediente") )
        	{
					apiUTL.descargaExpediente(id,out, archivos);
				}
				else if ( tipo.equals("des") )
        	{
					//El DES se escribe en memoria porque después hay que
        	//meterlo en el zip de salida junto con los archivos anexos.
        	apiUTL.descargaDES(id,o, archivos);

        }
        else
        {
						resp.setContentType("text/html");
            out.println("El documento no está disponible");
        }

				ZipOutputStream zip = null;
        ZipEntry xml = null;

		    //Si lo que se tiene que bajar es el DES tenemos que bajarnos también cada uno
        //de los documentos anexados.
		    if ( tipo.equals("des") )
		    {
	          if (archivos.getArchivos().length > 0)
	          {
	            resp.setContentType("application/octet-stream");
	            resp.setHeader("Content-Disposition","attachment; filename=DES_" + id + ".zip");
	            zip = new ZipOutputStream(out);

	            //Establecemos el nombre del fichero xml
	            xml = new ZipEntry("DES_" + id + ".xml");
	            //Lo metemos dentro del zip.
	            zip.putNextEntry(xml);

	            //Metemos los datos del xml
	            zip.write(o.toByteArray());

	          }
	          else //Si no hay anexos el xml sale a pelo no hace falta meterlo en un zip
		        {
		             resp.setHeader("Content-Disposition", "attachment; filename=DES_"+id+".xml");
		             out.write(o.toByteArray());
		          }

		//Ahora metemos cada uno de los archivos dentro del fichero zip
		for (int i = 0; i < archivos.getArchivos().length && zip != null; i++)
              {
                try
                {

                    ByteArrayOutputStream aux = new ByteArrayOutputStream();

                    apiUTL.obtenerArchivo(archivos.getArchivos()[i], aux);

	            ZipEntry entry =
                                new ZipEntry(archivos.getArchivos()[i].getNombre());
	            zip.putNextEntry(entry);
	            zip.write(aux.toByteArray());
                }
                catch (Exception ex)
                {
                       ex.printStackTrace();//evito exception
                }
              }

	      if (zip != null) zip.close();

          }

           //el apiUTL ha sido creado en este servlet o se ha pedido cerrarlo y, por tanto, al terminar
           //el servlet debemos de cerrar sesión.
           if (bUtlCreada || cerrarAPI)
					 {
               if (apiUTL != null)
		     						apiUTL.cerrarSesion();
         	}

      }

    } catch ( Exception ex )
    {
    				resp.setContentType("text/html");
        out.println(ex.getMessage());

        //el apiUTL ha sido creado en este servlet o se ha pedido cerrarlo y, por tanto, al terminar
        //el servlet debemos de cerrar sesión.
        if (bUtlCreada || cerrarAPI)
	    {
	         if (apiUTL != null)
   			 {
					apiUTL.cerrarSesion();
   			 }
        }

    }

   }
}
