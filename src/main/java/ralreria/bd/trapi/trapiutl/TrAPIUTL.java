/*
 * Contract for XML exchange of expedientes, procedure definitions and systems within one session.
 * It covers a connection check, the system user, commit and close, then downloads, uploads,
 * attached files, system listing, deletion and locking of procedure definitions. Each of the three
 * download families comes in four shapes. Three of them, an InputStream, a String, or a write to a
 * given OutputStream, report errors through a TpoString. The fourth writes to the stream, also
 * takes a TrAPIUTLIO, and throws TrException.
 */
package ralreria.bd.trapi.trapiutl;

import java.io.InputStream;
import java.io.OutputStream;

import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;

/**
 * API de utilidades XML: descarga de expedientes, definiciones de procedimiento y sistemas, y subida
 * de definiciones de procedimiento con sus archivos anexos.
 */
public interface TrAPIUTL {

    boolean hayConexion();
    void establecerUsuarioSistema(String usuario) throws TrException;
    boolean commit();
    void cerrarSesion();

    InputStream descargaExpediente(TpoPK idExpediente, TpoString error);
    String descargaExpedienteTexto(TpoPK idExpediente, TpoString error);
    void descargaExpediente(TpoPK idExpediente, TpoString error, OutputStream out);
    void descargaExpediente(TpoPK idExpediente, OutputStream out, TrAPIUTLIO archivos) throws TrException;

    InputStream descargaDDP(TpoPK idDDP, TpoString error);
    String descargaDDPTexto(TpoPK idDDP, TpoString error);
    /**
     * Only the text form and the TrAPIUTLIO stream form take the boolean reutilizables.
     */
    String descargaDDPTexto(TpoPK idDDP, TpoString error, boolean reutilizables);
    void descargaDDP(TpoPK idDDP, TpoString error, OutputStream out);
    void descargaDDP(TpoPK idDDP, OutputStream out, TrAPIUTLIO archivos) throws TrException;
    void descargaDDP(TpoPK idDDP, OutputStream out, TrAPIUTLIO archivos, boolean reutilizables) throws TrException;

    InputStream descargaDES(TpoPK idSistema, TpoString error);
    String descargaDESTexto(TpoPK idSistema, TpoString error);
    void descargaDES(TpoPK idSistema, TpoString error, OutputStream out);
    void descargaDES(TpoPK idSistema, OutputStream out, TrAPIUTLIO archivos) throws TrException;

    /**
     * Upload has three shapes: a stream with its size returning a String, the whole text returning
     * a String, and a TrAPIUTLIO form that returns a TpoPK and throws TrException.
     */
    String subidaDDP(boolean actualizar, InputStream ficheroDDP, int size);
    String subidaDDPTexto(boolean actualizar, String ficheroDDP);
    TpoPK subidaDDP(boolean actualizar, InputStream ficheroDDP, TrAPIUTLIO flujos) throws TrException;

    void obtenerArchivo(TrAPIUTLArchivo archivo, OutputStream oArchivo) throws TrException;
    void anexarArchivo(TrAPIUTLArchivo archivo, InputStream iArchivo) throws TrException;
    TrSistema[] obtenerSistemas() throws TrException;
    void borrarProcedimiento(TpoPK idDefProc, String tipoBorrado) throws TrException;
    void bloquearDefProcedimiento(TpoPK idDefProc) throws TrException;
    void desbloquearDefProcedimiento(TpoPK idDefProc) throws TrException;
    String procedimientoBloqueadoPor(TpoPK idDefProc, TpoString nombre) throws TrException;
}
