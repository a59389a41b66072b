package ralreria.bd.trapi.trapiutl.servlet;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiutl.TrAPIUTL;
import ralreria.bd.trapi.trapiutl.TrAPIUTLArchivo;
import ralreria.bd.trapi.trapiutl.TrAPIUTLIO;
import ralreria.exception.TrException;
import ralreria.servlet.upload.MultipartRequest;
import ralreria.servlet.upload.ServletMultipartRequest;

/**
 * Con este servlet se podrá subir un DDP en ficheros ZIP. En el ZIP podemos anexar
 * documentación a los DDP's.
 * <br>
 * <br>Se redefinen los métodos que este servlet tiene para poder realizar su función.
 */
public class SubidaXMLzip extends HttpServlet
{
  // C O N S T A N T E S   //
  // ***********************
  //Contenido
  private static final String CONTENT_TYPE = "text/html; charset=windows-1252";

//**************************************************************************//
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

     //Recuperación de variables

     String info = null;
     HttpSession session = request.getSession();
     TrAPIUTL apiUTL = (TrAPIUTL)session.getAttribute("apiUTL");

     response.getOutputStream();

     try
     {
        //Recogemos el parser multipart con la petición realizada al servlet.
        MultipartRequest parser = new ServletMultipartRequest(request,
                                  104857600, 100, null);


        //Para el caso de que sea un zip lo abrimos y cerramos en crudo, utilizamos las clases de java.util y java.io.
        TpoPK idDefProc = null;

        String mime = parser.getContentType("fileXML"); //Para el mime en el caso de ser xml
        String nombreFichero = parser.getBaseFilename("fileXML");


        String act = parser.getURLParameter("act");
        boolean actualizar = false;
        if ((act != null) && (act.equalsIgnoreCase("on"))) actualizar=true;

        String plsql = parser.getURLParameter("plsql");
        if ( plsql != null && plsql.equals("1") )
        {
                InputStream file = parser.getFileContents("fileXML");
                String error = apiUTL.subidaDDP(actualizar , file, 0);
                if ( error != null ) throw new TrException (error);
        }
        else {

            String ext = nombreFichero.substring(nombreFichero.length() - 4, nombreFichero.length());

            if (mime.equalsIgnoreCase("text/xml") && ext.equalsIgnoreCase(".xml"))
            {
                        //Se permite la subida de DDPs sin anexos a traves
                        //de la carga de un fichero XML
	                  InputStream file = parser.getFileContents("fileXML");

	                TrAPIUTLIO utlIO = new TrAPIUTLIO();
	                idDefProc = apiUTL.subidaDDP(actualizar,file, utlIO);

	                //Desbloquemamos la definición del procedimiento subida
	                if (idDefProc != null) apiUTL.desbloquearDefProcedimiento(idDefProc);

	                apiUTL.commit();

            }

            else {

                //Leemos el zip con un ZipInputStream
                //Luego el servlet recorre el array de archivos del XML e irá uno por uno anexándolos
                int BUFFER = 2048;

                InputStream file = parser.getFileContents("fileXML");
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(file));
                //Al recorrer las entradas se comprueba además que existe el XML

                ArrayList lstInput = new ArrayList();

                ZipEntry entry = null;
                int indiceXML = -1;
                int index = 0;
                try
                {
                    while ((entry = zis.getNextEntry()) != null)
                    {

                            String nomb = "";
                            nomb = entry.toString().toLowerCase();
                            nomb =  nomb.replaceAll("\\.xml$",".zip");

                            //El xml del DDP es el que tiene el mismo nombre que el zip
                            if (nombreFichero.equalsIgnoreCase(nomb))
                            {
                                    indiceXML = index;
                            }

                            int count;
                            byte[] data = new byte[BUFFER];
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            while ( (count = zis.read(data, 0, BUFFER)) != -1)
                            {
                                    bos.write(data, 0, count);
                            }

                            bos.flush();
                            bos.close();

                            ByteArrayInputStream input = new
                                                         ByteArrayInputStream(bos.
                                    toByteArray());
                            input.close();

                            //Metemos una fila con el nombre y con el InputStream
                            String nombre = entry.toString().toLowerCase();
                            Object[] aInputs = new Object[2];
                            aInputs[0] = nombre;
                            aInputs[1] = input;

                            lstInput.add(index, aInputs);

                            index++;

                    }

                    //En el caso de que no exista un ddp lanzamos error.
                    if (indiceXML == -1) {
                            String error = "No se encuentra el archivo xml. Compruebe que está importando un fichero zip y que contenga un xml con el DDP." +
                                    "<br><br><b>Importante:</b> El nombre del zip y del xml del DDP debe ser el mismo.";
                            throw new Exception(error);
                    }

                }
                finally
                {
                        zis.close();
                }


                //Subimos el fichero XML del DDP
                TrAPIUTLIO utlIO = new TrAPIUTLIO();
                InputStream ficheroDDP = (InputStream) (((Object[])lstInput.get(indiceXML)) [1]);
                idDefProc = apiUTL.subidaDDP(actualizar,ficheroDDP, utlIO);

                //Ahora vamos recorrer el array de archivos del XML (se obtienen mediante TrAPIUTLIO)
                //y vamos casando uno por uno con las entradas del zip
                TrAPIUTLArchivo[] archivo = utlIO.getArchivos();
                try
                {
                    for (int i = 0; i < archivo.length; i++)
                    {
                            //Tenemos que recorrer todo el listado
                            for (int j = 0; j < lstInput.size(); j++)
                            {


                                  Object[] input = (Object[])lstInput.get(j);
                                  String n = (String)input[0];
                                  if (n != null) n = n.toLowerCase();

                                  if ((j!= indiceXML) && (n.equalsIgnoreCase(archivo[i].getNombre())))
                                          apiUTL.anexarArchivo(archivo[i], (InputStream)input[1]);


                             }

                      }
                }
                finally
                {
                        //Se desbloquea la definición del procedimiento aunque falle un anexo
                        if (idDefProc != null)
                               apiUTL.desbloquearDefProcedimiento(idDefProc);
                }


		//Si todo ha ido correctamente hacemos commit de la operación en la base de datos
		apiUTL.commit();



	          }
       }

       info = "Fichero " + nombreFichero + " importado correctamente con id = " + idDefProc;
       response.sendRedirect("../info.jsp?msginfo=" + URLEncoder.encode(info, "UTF-8"));

      }//fin del try del doPost
      catch ( Exception ex ) {
        response.sendRedirect("../error.jsp?msgerror=" + URLEncoder.encode(String.valueOf(ex.getMessage()), "UTF-8"));
      }

   }
}
