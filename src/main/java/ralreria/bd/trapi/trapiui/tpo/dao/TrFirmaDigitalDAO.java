package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase TrFirmaDigitalDAO
 * 
 */
public final class TrFirmaDigitalDAO implements Serializable {
  /**
   * Conexion con la base de datos
   */
  private Conexion conexion = null;

  private ralreria.util.Log log = new ralreria.util.Log(this.getClass().getName());

  /**
   * Constructor
   * 
   * @param _conexion
   *          Conexion con la base de datos
   */
  public TrFirmaDigitalDAO(Conexion _conexion) {
    this.conexion = _conexion;
  }

  /**
   * Actualizar firma digital
   * 
   * @param idDocExp
   *          Documento ID
   * @param usuarioDig
   *          Usuario que realiza la firma digital
   * @param idUniOrg
   *          Unidad organizativa del usuario
   * @param codPtoTrab
   *          Puesto de usuario
   * @param fecha
   *          Fecha de insercion firma
   * @param codTransaccion
   *          Codigo de Transacción
   * @param pkcs7
   *          PCKS7
   * @param textoAux
   *          Texto auxiliar
   * @throws TrException
   *           Si se produce un error
   */
  public final void actualizarFirmaDigital(TpoPK idDocExp, String usuarioDig, TpoPK idUniOrg, String codPtoTrab, Timestamp fecha, String codTransaccion,
      byte[] pkcs7, String textoAux) throws TrException {

    if (conexion == null) {
      throw new TrException("Se ha perdido la conexión");
    }

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    Connection conn = conexion.getConexion();

    try {
      log.debug("Entrando en actualizarFirmaDigital...");

      // Only an existing signature row is updated, matched on document, digital-signing user, unit
      // and workstation. Nothing is inserted when no row matches.
      StringBuffer update = new StringBuffer("UPDATE TR_FIRMAS_DOCEXP ");
      update.append(" SET F_FIRMA_DIGI = ?, ");
      update.append(" C_TRANSACCION = ?, ");
      update.append(" B_PKCS7 = ?, ");
      update.append(" T_AUXILIAR = ? ");
      update.append(" WHERE DOEX_X_DOEX = ? AND ");
      update.append(" USUA_C_USU_DIGI = ? AND " );
      update.append(" PUOR_X_UORG = ? AND ");
	    update.append(" PUOR_X_PUTR = ?"); 
      
    	// The debug log below casts this statement to LoggableStatement, so it is created through
    	// this helper with the same debug flag.
    	pstmt = TrUtil.createPreparedStatement(conn, update, log.isDebugEnabled());
      // Bind order follows the placeholders: the four SET values first, then the four WHERE keys.
      int i=1;
      pstmt.setTimestamp(i++, fecha);
      pstmt.setString(i++, codTransaccion);
      pstmt.setBytes(i++, pkcs7);
      pstmt.setString(i++, textoAux);
      // A null key binds NULL. Because NULL = NULL is never true in SQL, a null idDocExp or
      // idUniOrg updates no rows.
      pstmt.setBigDecimal(i++, idDocExp !=null ? idDocExp.getPkVal(): null);
      pstmt.setString(i++, usuarioDig);
      pstmt.setBigDecimal(i++, idUniOrg != null ? idUniOrg.getPkVal() : null);
      pstmt.setString(i++, codPtoTrab);
  		if (log.isDebugEnabled()) {
  			log.debug(((LoggableStatement) pstmt).getQueryString());
  		}
  		// The affected count is ignored, so an update that matched nothing returns normally.
  		pstmt.executeUpdate();
  		pstmt.close();

    } catch (SQLException ex) {
      // Only SQLException is turned into TrException; runtime exceptions pass through unchanged.
      throw new TrException(ex.getMessage());
    } finally {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }
}
