/*
 * Streams a case-file document back to the browser, picking the source from the stored record.
 * doGet takes the TrAPIUI held in the session under "apiUI" and fetches the stored file and its
 * name. It then loads the document row to read its state, its generation mode and the template
 * flag of its type. These three values choose one of three outputs: a PDF read from a generated
 * URL, the stored bytes sent as a named attachment, or a PDF built on the fly. Any exception ends
 * in a 500 response if nothing has been sent yet.
 */
package ralreria.bd.trapi.trapiui.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.OperadorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.trapiui.TrAPIUI;
import ralreria.bd.trapi.trapiui.tpo.TrDocumentoExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;

public class DescargaDocumento extends HttpServlet
{

	Log log = new Log(this.getClass().getName());


	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}


	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Declared outside the try so the finally block can close the stored-file stream on every
		// exit, including early returns and exceptions.
		InputStream fichero = null;
		try
		{
			log.info("doGet() Servlet DescargaDocumento");

			//Inicializamos los objetos de trabajo
			HttpSession session = request.getSession();
			// The API object must already be in the session; without it the request fails with a
			// 500.
			TrAPIUI apiUI = (TrAPIUI)session.getAttribute("apiUI");
			if(apiUI==null)
			{
				log.error("Error al acceder al API");
				throw new TrException("Error al acceder al API");
			}

			//Recuperamos los parámetros
			String docExp = request.getParameter("docExp");
			// multiple is passed on in both the URL and Java PDF paths, while pieFirma and
			// versionados are used only in the Java PDF path.
			String multiple = request.getParameter("multiple");
			String pieFirma = request.getParameter("pieFirma");
			String versionados = request.getParameter("versionados");

			log.debug("docExp: "+docExp);
			log.debug("multiple: "+multiple);
			log.debug("pieFirma: "+pieFirma);
			log.debug("versionados: "+versionados);

			//Inicializamos los parámetros de salida
			TpoString tipo = new TpoString();
			TpoString name = new TpoString();

			//Obtenemos el fichero del documento
			fichero = apiUI.recuperarDocumentoExpediente(new TpoPK(new BigDecimal(docExp)),tipo,name);
			log.debug("fichero: " + fichero);
			/************************************************************************************************/

			//Consultamos el documento completo para ver su plantilla y modo
			ClausulaWhere whereDoc = new ClausulaWhere();
			whereDoc.addExpresion(TrDocumentoExpediente.CAMPO_REFDOCEXP, OperadorWhere.OP_IGUAL, docExp);

			// Fetches the rows whose REFDOCEXP equals docExp; only the first match is used.
			TrDocumentoExpediente[] documento = apiUI.obtenerDocumentosExpediente(null,false,whereDoc,null);

			if (documento==null || documento.length==0){
				log.info("El documento " + docExp +" no se ha recuperado.");
				throw new TrException("El documento no está disponible");
			}
			/************************************************************************************************/
			//cargamos en variables el estado, modo de acceso y plantilla del documento.
			String estadoDoc = documento[0].getESTADO();
			String modoGen = documento[0].getMODOGEN(); //modo=R (ReportServer), modo=O (WebOffice), modo=P (Java PDF)
			String incGen = documento[0].getTIPODOC().getINCGEN(); //G plantilla, I incorporado
			/************************************************************************************************/

			//Si tiene plantilla, modo R y estado distinto de (E, F, T, V), o estado E con el fichero vacío,
			//obtenemos el documento desde la URL generada
			if ( (modoGen.equals("R") )
					&& (incGen.equals("G"))
					&& (!estadoDoc.equals("E") && !estadoDoc.equals("F")&& !estadoDoc.equals("T")&& !estadoDoc.equals("V") || (estadoDoc.equals("E") && fichero==null)))
			{

				// Reached for template documents in mode R whose state is none of E, F, T or V, or
				// whose state is E with no stored file. For example, state E with a null stream
				// lands here, while state E with a stored file goes to the next branch.
				log.info("El documento es Report Server");
				log.info("Su estado es distinto de (E,F,T,V) ó si es E el fichero está vacío");
				// A null URL means the generated report is not available.
				String url = apiUI.obtenerURLDocumentoGenerado(new TpoPK(new BigDecimal(docExp)),multiple);
				log.debug(url);

				if (url != null){
					URL urlDoc = new URL(url);
					InputStream in = urlDoc.openStream();
					try {
						byte[] buffer = new byte[4096];
						int nBytes = in.read(buffer);
						// The first block is read before the response is touched, so an empty
						// source still fails while the response is uncommitted. The catch can then
						// send a 500 instead of an empty PDF.
						if (nBytes == -1)
						{
							log.error("El documento no está disponible");
							throw new TrException("El documento no está disponible");
						}
						OutputStream outS = response.getOutputStream();
						response.setContentType("application/pdf");
						while (nBytes != (-1))
						{
							outS.write(buffer, 0, nBytes);
							nBytes = in.read(buffer);
						}

						outS.flush();
						outS.close();
						return;
					} finally {
						in.close();
					}
				}
				else {
					log.error("El documento no está disponible");
					throw new TrException("El documento no está disponible");
				}
			}
			/************************************************************************************************/
			//Si tiene plantilla, modo R (ReportServer) y estado (F,T,V o E con el fichero relleno)
			//o
			//Si es modo O (WebOffice)
			//o
			//Documento incorporado
			//Enviamos en el response el fichero con su nombre
			else if ( ((incGen.equals("G")) && (modoGen.equals("R"))&& ((estadoDoc.equals("F") || estadoDoc.equals("T")||estadoDoc.equals("V") || (estadoDoc.equals("E") && fichero!=null)) ))
					|| (incGen.equals("G") && modoGen.equals("O") )
					|| (incGen.equals("I")) )
			{

				// Only the log message differs; mode R, mode O and incorporated documents all
				// stream the stored file.
				if (modoGen.equals("R")){
					log.info("El documento es Report Server, su estado es (F,T,V) ó si es E el fichero está relleno");
				}
				else {
					log.info("El documento es WebOffice ó Incorporado");
				}
				byte[] buffer = new byte[4096];
				int nBytes = fichero.read(buffer);

				if (nBytes == -1)
				{
					log.error("El documento no está disponible");
					throw new TrException("El documento no está disponible");
				}
				OutputStream outS = response.getOutputStream();
				response.setContentType("application/octet-stream");
				// The filename is the name returned with the stored file, sent without quotes.
				response.setHeader("Content-Disposition", "attachment; filename=" + name.getStrVal());
				while (nBytes != (-1))
				{
					outS.write(buffer, 0, nBytes);
					nBytes = fichero.read(buffer);
				}

				fichero.close();
				outS.flush();
				outS.close();
				return;
			}

			//Si tiene plantilla JAVA, cualquiera que sea su estado, generamos el PDF
			else if (modoGen.equals("P") && incGen.equals("G"))
			{
				 log.info("El documento es Java PDF");

				// Recuperamos los datos del parámetro
				boolean m = (multiple!=null && multiple.equals("S")) ? true : false;
				boolean p = (pieFirma!=null && pieFirma.equals("S")) ? true : false;
				String v = versionados;

				/*generardoc - package: ralreria.bd.trapi.trapiui; class: TrAPIUI*/
				TpoPK[] arrPkDoc = new TpoPK[]{new TpoPK(new BigDecimal(docExp))};
				byte []buffer = apiUI.generarDocumentoPDF(arrPkDoc,m,p,v);

				if (buffer == null)
				{
					log.error("El documento no está disponible");
					throw new TrException("El documento no está disponible");
				}
				log.debug("Tamaño del documento " + buffer.length + " bytes");

				OutputStream outS = response.getOutputStream();
				response.setContentType("application/pdf");
				// The download name is the label of the document type with .pdf appended.
				response.setHeader("Content-Disposition", "attachment; filename=" + documento[0].getTIPODOC().getETIQUETA()+ ".pdf");
				outS.write(buffer);
				outS.flush();
				outS.close();
			}
			/************************************************************************************************/
			else{
				// Reached when the template flag is neither G nor I, or when a G template uses a
				// mode other than R, O or P.
				String str = new String("El documento no está disponible.");
				log.error(str);
				throw new TrException(str);
			}


		}
    	catch(Exception ex)
    	{
    		log.error("Log: " + ex.getMessage());
    		// Once bytes have reached the client the status can no longer change, so the error is
    		// only logged.
    		if (!response.isCommitted())
    			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    	}
    	finally
    	{
    		if (fichero != null)
    			fichero.close();
    	}
	}


}
