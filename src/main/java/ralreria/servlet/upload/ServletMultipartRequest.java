package ralreria.servlet.upload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import ralreria.exception.TrException;

/**
 * MultipartRequest sobre un HttpServletRequest. Lee la petición entera al construirse
 * (los ficheros grandes van a ficheros temporales) con commons-fileupload.
 */
public class ServletMultipartRequest extends MultipartRequest
{
	private HttpServletRequest request;
	private Map ficheros = new LinkedHashMap();
	private Map campos = new HashMap();

	/**
	 * @param req la petición multipart/form-data
	 * @param maxBytes tamaño máximo de la petición; si se supera se lanza la excepción
	 * @param maxPartes número máximo de partes (campos y ficheros) de la petición
	 * @param dirTemporal directorio de los ficheros temporales (null: java.io.tmpdir)
	 */
	public ServletMultipartRequest(HttpServletRequest req, int maxBytes, int maxPartes, File dirTemporal)
		throws TrException, IOException
	{
		request = req;
		if (!ServletFileUpload.isMultipartContent(req))
			throw new TrException("La petición no es multipart/form-data");
		if (req.getContentLength() > maxBytes)
			throw new TrException("La petición supera el tamaño máximo de " + maxBytes + " bytes");
		DiskFileItemFactory factoria = new DiskFileItemFactory();
		if (dirTemporal != null) factoria.setRepository(dirTemporal);
		ServletFileUpload upload = new ServletFileUpload(factoria);
		upload.setSizeMax(maxBytes);
		upload.setFileCountMax(maxPartes);
		String codificacion = req.getCharacterEncoding();
		try
		{
			Iterator it = upload.parseRequest(req).iterator();
			while (it.hasNext())
			{
				FileItem item = (FileItem)it.next();
				if (item.isFormField())
				{
					if (!campos.containsKey(item.getFieldName()))
						campos.put(item.getFieldName(), codificacion == null ? item.getString() : item.getString(codificacion));
				}
				// Un campo de fichero sin fichero elegido llega con el nombre vacío: no se cuenta
				else if (item.getName() != null && !item.getName().equals("") && !ficheros.containsKey(item.getFieldName()))
					ficheros.put(item.getFieldName(), item);
			}
		}
		catch (org.apache.commons.fileupload.FileUploadException e)
		{
			throw new TrException("Error al leer la petición: " + e.getMessage());
		}
	}

	public Enumeration getFileParameterNames()
	{
		return Collections.enumeration(ficheros.keySet());
	}

	public InputStream getFileContents(String campo)
	{
		FileItem item = (FileItem)ficheros.get(campo);
		try
		{
			return item == null ? null : item.getInputStream();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Error al leer el fichero del campo " + campo, e);
		}
	}

	public String getContentType(String campo)
	{
		FileItem item = (FileItem)ficheros.get(campo);
		return item == null ? null : item.getContentType();
	}

	public String getBaseFilename(String campo)
	{
		FileItem item = (FileItem)ficheros.get(campo);
		if (item == null) return null;
		String nombre = item.getName();
		return nombre.substring(Math.max(nombre.lastIndexOf('/'), nombre.lastIndexOf('\\')) + 1);
	}

	public int getFileSize(String campo)
	{
		FileItem item = (FileItem)ficheros.get(campo);
		return item == null ? 0 : (int)item.getSize();
	}

	public String getURLParameter(String nombre)
	{
		String valor = (String)campos.get(nombre);
		return valor != null ? valor : request.getParameter(nombre);
	}
}
