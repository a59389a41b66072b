/*
 * Runs one end-to-end exercise of the W@rda client against a live service: create a document
 * header, read it back, modify it, attach a file, replace that file, sign it twice, then list the
 * annexes and signatures. The header id returned first and the annex id returned later flow
 * through each call that follows, so the steps must run in this order.
 */
package ralreria.comp.warda;

import es.ieci.warda.Documento;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import ralreria.bd.Conexion;
import ralreria.util.TrUtil;

public class Pruebas { 

	public static void main(String[] args ){
		
		try {
			Conexion conn = new Conexion();
			
			// The one-argument constructor reads the W@RDA component settings through this
			// connection and builds the service URL from protocol, IP, port and path.
			TrWarda warda = new TrWarda (conn);
	
			// The returned string is the header identifier that each later call here depends on;
			// null passes no interested parties.
			String cabecera=warda.crearDocumentoCabecera("Organismo","Unid.Productora",Calendar.getInstance(),"T","EE","N","0.0.1","TipoProc","Exp.Nº12345","DescExp", null);	
			System.out.println("Cabecera creada: "+cabecera);

		
			System.out.println("Consultando cabecera: "+cabecera);
			Documento documento=warda.consultarDocumentoCabecera(cabecera);
			System.out.println("Autor:"+documento.getAutor());
			System.out.println("Codigoprocedimiento:"+documento.getCodigoProcedimiento());
			System.out.println("Número Expediente:"+documento.getNumeroExpediente());
			
			// The header keeps its identifier, so the query below shows whether the changed state,
			// version and case number were stored.
			warda.modificarDocumentoCabecera(cabecera,"EM","S","1.0.1","TipoProc","Exp.Nº12345Modif","DescExp", null);
			System.out.println("Cabecera modificada");

			System.out.println("Consultando cabecera: "+cabecera);
			 documento=warda.consultarDocumentoCabecera(cabecera);
			System.out.println("Autor:"+documento.getAutor());
			System.out.println("Codigoprocedimiento:"+documento.getCodigoProcedimiento());
			System.out.println("Número Expediente:"+documento.getNumeroExpediente());
            
            System.out.println("Creando anexo");
            String pathAdjunto1 ="C:/001.gif";
    			File fadjunto = new File (pathAdjunto1);
                // A missing file stops the run before any annex exists, since the exception
                // reaches the catch at the end.
                if (!fadjunto.exists()){
                    throw new Exception ("No se ha encontrado el adjunto en " + pathAdjunto1);
                  }
                  FileInputStream fis = new FileInputStream (fadjunto);
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  byte [] buffer=new byte[1024];
                  int x=0;
                  // The variable x holds how many bytes each read actually returned, so a final
                  // partial chunk, such as 300 bytes of a 2348-byte file, is written without stale
                  // buffer data.
                  while ((x=fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, x);
                  }
                  fis.close();
                  baos.close();

                  byte [] anexo = baos.toByteArray();
			// This call first queries the header and returns an empty string, not an id, if that
			// query yields null.
			String idanexo=warda.crearDocumentoAnexoBA(cabecera,"001.gif", anexo );
			System.out.println("Creado anexo: " + idanexo);


			System.out.println("Consultando anexo");
			byte[] anexowarda =warda.consultarDocumentoAnexoBA(idanexo);
			
			System.out.println("Tamaño anexo: "+ anexowarda.length);
 
			   
			File f = new File ("C:\\alert.gif");
			FileInputStream input = new FileInputStream( f );
 
			               
			// This replaces the content of the same annex, so the sizes printed before and after
			// this point can be compared.
			warda.modificarDocumentoAnexoBA(idanexo, TrUtil.InputStreamToByte(input) );
			System.out.println("Anexo modificado: " +idanexo);
			
			
			System.out.println("Consultando anexo");
			anexowarda =warda.consultarDocumentoAnexoBA(idanexo);
			System.out.println("Tamaño anexo: "+ anexowarda.length);
			
			System.out.println("Creando firma anexo: " +idanexo);
			// Both signatures go on the same annex with the same data except the second argument,
			// and each call returns its own identifier.
			String firma=warda.crearFirmaAnexo(idanexo,"11111111-","Julio","Jefe Serv.",Calendar.getInstance(),"Aplicacion","ServFirma",123456.789,"dAtOsFiRmA","pkcs7".getBytes());
			System.out.println("Firma anexo creada: "+firma);
			
			String firma2=warda.crearFirmaAnexo(idanexo,"11111111H","Julio","Jefe Serv.",Calendar.getInstance(),"Aplicacion","ServFirma",123456.789,"dAtOsFiRmA","pkcs7".getBytes());
			System.out.println("Firma anexo creada: "+firma2);
			
			System.out.println("Consultando datos: "+cabecera);
			documento=warda.consultarDocumentoCabecera(cabecera);
			System.out.println("Autor:"+documento.getAutor());
			System.out.println("Codigoprocedimiento:"+documento.getCodigoProcedimiento());
			System.out.println("Número Expediente:"+documento.getNumeroExpediente());
			
			// Either array may be null, so each is checked before its length is read.
			if (documento.getAnexos()!=null) {
				System.out.println("Número de anexos: "+documento.getAnexos().length);
				
				for (int i=0;i<documento.getAnexos().length;i++) {
					System.out.println("Anexo: "+ documento.getAnexos()[i].getNombre());
					if  (documento.getAnexos()[i].getFirmas()!=null) {
						System.out.println("Número de firmas de anexo" + documento.getAnexos()[i].getFirmas().length);
						for (int k=0;k<documento.getAnexos()[i].getFirmas().length;k++) {
							System.out.println("Nombre usuario firma: " + documento.getAnexos()[i].getFirmas()[k].getNombre());								
						}
					}
				}
			}

			
		
		
		}
		catch(Exception e) {
			// Any failure ends the run here, skipping every later step.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
