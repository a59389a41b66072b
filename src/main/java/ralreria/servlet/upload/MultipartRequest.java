package ralreria.servlet.upload;

import java.io.InputStream;
import java.util.Enumeration;

/**
 * Lectura de una petición multipart/form-data: ficheros y campos de texto del formulario.
 */
public abstract class MultipartRequest
{
	/** Nombres de los campos de fichero recibidos. */
	public abstract Enumeration getFileParameterNames();

	/** Contenido del fichero del campo, o null si no se ha enviado. */
	public abstract InputStream getFileContents(String campo);

	/** Tipo MIME del fichero del campo. */
	public abstract String getContentType(String campo);

	/** Nombre del fichero en el cliente, sin directorios. */
	public abstract String getBaseFilename(String campo);

	/** Tamaño en bytes del fichero del campo (0 si no se ha enviado). */
	public abstract int getFileSize(String campo);

	/** Campo de texto del formulario o, si no viene en él, parámetro de la URL. */
	public abstract String getURLParameter(String nombre);
}
