package ralreria.bd.trapi.tpo.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.TrUtil;

/**
 * Clase para el acceso a los mensajes de los usuarios
 */
public class TrMensajeDAO{
    /** Conexión a la base de datos */
    private Conexion conexion = null;

    private Log log = new Log(this.getClass().getName());

    /** Constructor de la clase TrMensajeDAO
     *  @param _conexion  conexion con la base de datos a utilizar
     */
    public TrMensajeDAO (Conexion _conexion) {
        this.conexion = _conexion;
    } /// TrMensajeDAO

    /**
     * Crea un nuevo mensaje en la bandeja de entrada del usuario el mensaje
     * @param texto Texto del mensaje
     * @param prioridad Prioridad
     * @param usuarioDestino Usuario Destino
     * @param idExpediente Expediente que se asociara al mensaje
     */
    public final void crearMensaje(String texto, String prioridad, String usuarioDestino, TpoPK idExpediente) throws TrException {
        // Controlar si se ha perdido la conexion.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        } //if

        Connection conn = conexion.getConexion();

        PreparedStatement pstmt = null;

        try {
            String user="";

            // The sender is this connection's database user, cut at the first "@": "usr@srv"
            // becomes "usr". A name without "@" is kept whole.
            String nombreUsuario = conn.getMetaData().getUserName();

            if(nombreUsuario.indexOf("@")>-1)
                user=nombreUsuario.substring(0,nombreUsuario.indexOf("@"));
            else
                user=nombreUsuario;


            // L_LEIDO is fixed to 'N' in the SQL, so the eight columns take seven placeholders.
            pstmt = conn.prepareStatement("INSERT INTO TR_SIM "+
                                          "(X_SIM,T_MENSAJE, L_LEIDO,V_PRIORIDAD,USUA_C_USU_ENV,USUA_C_USU_REC, "+
                                          "EXPE_X_EXPE,F_MENSAJE) "+
                                          "VALUES (?,?, 'N',?,?,?,?,?)");

            // X_SIM comes from sequence TR_S_SIM.
            pstmt.setBigDecimal(1, conexion.obtenerValorSecuencia("TR_S_SIM"));
            pstmt.setString(2, texto);
            pstmt.setString(3, TrUtil.comprobarNulo(prioridad, "M"));
            pstmt.setString(4, user);
            pstmt.setString(5, usuarioDestino);
            // idExpediente must be non-null. Only SQLException is wrapped in TrException; other
            // exceptions propagate unchanged.
            pstmt.setBigDecimal(6, idExpediente.getPkVal());
            pstmt.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));

            pstmt.executeUpdate();
            pstmt.close();
            // Commits the whole connection transaction, including any earlier uncommitted work on
            // it.
            conn.commit();

        } catch (SQLException ex) {
            throw new TrException(ex.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        } //try-catch

    }//crearMensaje
} //TrMensajeDAO
