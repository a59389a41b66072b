package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase para el acceso a la tabla "TR_RAZONES_INTERES".
 */
public final class TrRazonInteresDAO implements Serializable {

   /** Conexion a la BBDD */
   private Conexion conexion = null;
   private Log log = new Log(this.getClass().getName());

   /** Construye un acceso a la tabla "TR_RAZONES_INTERES" mediante la conexion pasada como parametro.
     * @param _conexion Conexion a la BBDD del contrato donde se produce el proceso.
     */
   public TrRazonInteresDAO(Conexion _conexion) {
       conexion = _conexion;
   }

  /** Obtiene las razones de inter&eacute;s de la tabla "TR_RAZONES_INTERES" que cumplen la cl&aacute;usula indicada.
    * @param where C&aacute;usula WHERE.
    * @param orderBy C&aacute;usula ORDER BY.
    */
    public TrRazonInteres[] obtenerRazonInteres (ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException {

     if (conexion == null)
        throw new TrException("Se ha perdido la conexión");

     Connection conn              = conexion.getConexion();
     PreparedStatement pstmt      = null;
     ResultSet rs                 = null;
     ArrayList lst                = new ArrayList();
     String strWhere              = "";
     String strOrderBy            = "";
     TrRazonInteres[] arrayRaz    = (TrRazonInteres[]) null;

     String METHOD_NAME = "obtenerRazonInteres(TpoPK, ClausulaWhere, ClausulaOrderBy)";

     try {

         strWhere = GeneradorWhere.generarWhere(where);
         if (log.isDebugEnabled())
             log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);

         strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
         if (log.isDebugEnabled())
            log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);

         /* CONSULTA SOBRE LA TABLA CON LAS INSTRUCCIONES WHERE Y ORDER BY */
         StringBuffer query = new StringBuffer("SELECT X_RAIN, ");
         query.append("C_ABREVIATURA, ");
         query.append("D_RAZON_INTERES, ");
         query.append("C_NIWA, ");
         query.append("L_OBSOLETO ");
         query.append("FROM TR_RAZONES_INTERES ");
         query.append(strWhere);
         query.append(strOrderBy);

         pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
         if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
         rs = pstmt.executeQuery();
         while (rs.next()) {
             TrRazonInteres razonInt = new TrRazonInteres();
             razonInt.setREFRAZONINT( new TpoPK(rs.getBigDecimal("X_RAIN")) );
             razonInt.setABREVIATURA( rs.getString("C_ABREVIATURA") );
             razonInt.setDESCRIPCION(rs.getString("D_RAZON_INTERES"));
             razonInt.setCODWANDA(rs.getString("C_NIWA"));
             razonInt.setOBSOLETO( rs.getString("L_OBSOLETO") );
             lst.add(razonInt);
         } //  While (rs.next())
         rs.close();
         pstmt.close();

         arrayRaz = new TrRazonInteres[lst.size()];
         arrayRaz = (TrRazonInteres[]) lst.toArray(arrayRaz);

         return arrayRaz;
     } catch (Exception ex) {
             if (log.isErrorEnabled()) log.error(ex);
             throw new TrException(ex.getMessage());
     } finally {
             RecursosBDUtil.cerrarRecursos(pstmt, rs);
     }
   } // Public TrRazonInteres[] obtenerRazonInteres (ClausulaWhere where, ClausulaOrderBy orderBy)

  /** Verifica si existe la raz&oacute;n de inter&eacute;s correspondiente al <tt>TpoPK</tt> pasado por parametro.
    * @param idRazon Identificador de la raz&oacute;n de inter&eacute;s a verificar.
    * @return Vale <tt>true</tt> si el elemento existe en la tabla y <tt>false</tt> en caso contrario.
    */
    public boolean existeRazonInteres(TpoPK idRazon) throws TrException {

     if (conexion == null)
       throw new TrException("Se ha perdido la conexión");

     Connection conn         = conexion.getConexion();
     PreparedStatement pstmt = null;
     ResultSet rs            = null;
     boolean  existe         = false;

     // Valores temporales de verificación
     if (idRazon == null) {
       idRazon = new TpoPK();
     }

     String METHOD_NAME = "existeRazonInteres(TpoPK)";

     if (log.isInfoEnabled()) {
        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);

        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idRazon : ").append(idRazon);
        log.info(sb.toString(),METHOD_NAME);
     }

     try {
         /* CONSULTA POR CLAVE PRIMARIA */
         StringBuffer query = new StringBuffer("SELECT X_RAIN ");
         query.append(" FROM TR_RAZONES_INTERES ");
         query.append(" WHERE X_RAIN = ? ");

         pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
         pstmt.setBigDecimal(1, idRazon.getPkVal());
         if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
         rs = pstmt.executeQuery();

         if (rs.next()) {
             existe = true;
         }
         rs.close();
         pstmt.close();
         return existe;
     } catch (Exception ex) {
             if (log.isErrorEnabled()) log.error(ex);
             throw new TrException(ex.getMessage());
     } finally {
             RecursosBDUtil.cerrarRecursos(pstmt, rs);
     }
   } // Public boolean existeRazonInteres(TpoPK idRazon)

} // Public class TrRazonInteresDAO
