package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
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
import ralreria.bd.trapi.tpo.TrTipoOrganismo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for GN_TIPOS_ORGANISMO over a connection owned by the given Conexion. Each method
 * builds and closes its own statement, and no method here commits or rolls back, so transaction
 * control stays with the connection's owner.
 */
public final class TrTipoOrganismoDAO implements Serializable {

    /**
     * Conexión a la BD.
     */
    private Conexion conexion = null;
    
    /**
     * Elemento para logging.
     */
    private Log log = new Log(this.getClass().getName());    
    
    /**
     * Constructor.
     * @param _conexion conexión a la BD.
     */
    public TrTipoOrganismoDAO(Conexion _conexion) {
        // A null connection is accepted here. Every method then fails with TrException when
        // called.
        this.conexion = _conexion;
    }
    
    /**
     * Inserta un nuevo tipo de organismo en la BD.
     * @param tipoOrg Tipo de organismo a insertar.
     * @throws TrException En caso de que la conexión ya hubiera sido cerrada o 
     * se produzca algún error al generar la secuencia.
     * @return un objeto con la clave primaria del registro insertado.
     */
    public TpoPK insertarTipoOrganismo(TrTipoOrganismo tipoOrg)
        throws TrException {
        // Only the wrapper reference is checked here. A closed underlying connection shows up
        // later as an exception from the JDBC calls.
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        // Starts at 0 so that 0 is the value returned when nothing is inserted.
        TpoPK idTipoOrg = new TpoPK(BigDecimal.valueOf(0));
        
        String METHOD_NAME = "insertarTipoOrganismo(TrTipoOrganismo)";
                        
        if (log.isInfoEnabled()) {
	        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
	        StringBuffer sb = new StringBuffer("Parámetros :: ");
	        sb.append("tipoOrg : ").append(tipoOrg);           
	        log.info(sb.toString(), METHOD_NAME);            
        }
        
        try {                        
            /**Inicio secuencia*/           
            idTipoOrg.setPkVal(this.conexion.obtenerValorSecuencia("GN_S_TIOR"));
            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar " + 
                        "conexion.obtenerValorSecuencia(\"GN_S_TIOR\")", METHOD_NAME);
                log.debug("Valor de la secuencia: " + idTipoOrg, METHOD_NAME);
            }
            
            StringBuffer query = new StringBuffer("INSERT INTO GN_TIPOS_ORGANISMO ");
            query.append("(X_TIOR, ");
            query.append("C_ABREVIATURA, ");
            query.append("D_TIPO_ORGANISMO, ");
            query.append("C_NIWA, ");
            query.append("L_OBSOLETO) ");
            query.append(" VALUES (?,?,?,?,?)");
            pstmt = TrUtil.createPreparedStatement(conn, query,
                    log.isDebugEnabled());
            
            pstmt.setBigDecimal(1, idTipoOrg.getPkVal());
            String cod = null;
            // Sin abreviatura se toma el siguiente valor de su secuencia
            if (tipoOrg.getABREVIATURA() == null)  {
                BigDecimal aux = this.conexion.obtenerValorSecuencia("GN_S_TIOR_ABREV");
                // If the abbreviation sequence yields null, C_ABREVIATURA is inserted as NULL.
                if (aux != null) {
                    cod = aux.toString(); 
                }
            } else {
                cod = tipoOrg.getABREVIATURA();
            }
            pstmt.setString(2, cod);
            pstmt.setString(3, tipoOrg.getDESCRIPCION());
            pstmt.setString(4, tipoOrg.getCODWANDA());
            // OBSOLETO is passed through comprobarNulo with default "N", the same handling used in
            // modificarTipoOrganismo.
            pstmt.setString(5, TrUtil.comprobarNulo(tipoOrg.getOBSOLETO(), "N"));
            
            // The cast only holds because the statement was created with the same debug flag
            // checked here.
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                  METHOD_NAME);
            
            int n = pstmt.executeUpdate();
            pstmt.close();

                       
            // On success the generated key is written back into the caller's object and also
            // returned.
            if (n > 0) {
                
                if (log.isDebugEnabled())
                    log.debug("return " + idTipoOrg, METHOD_NAME);                
             
                tipoOrg.setREFTIPOORG(idTipoOrg);
                return idTipoOrg;
            } else {
                // With no row inserted the method returns a key whose value is 0, so callers can
                // tell the two outcomes apart. The caller's object keeps its previous key.
                idTipoOrg.setPkVal(BigDecimal.valueOf(0));
            }
        } 
        catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error(ex);
            // Every exception, including SQL errors, is rethrown as TrException carrying only the
            // message text.
            throw new TrException(ex.getMessage());
        }    
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
        if (log.isDebugEnabled())
            log.debug("return " + idTipoOrg, METHOD_NAME);
        
        return idTipoOrg;
    }
    
    /**
     * Modifica un tipo de organismo.
     * @param tipoOrg tipo de organismo.
     * @throws TrException En caso de que la conexión haya sido cerrada o
     * de que se produzca algún error al insertar el valor.
     * @return un valor numérico con el número de registros modificados (0 en
     * caso de que no se haya modificado ninguno). 
     */
    public int modificarTipoOrganismo(TrTipoOrganismo tipoOrg) 
        throws TrException {
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();  
        
        PreparedStatement pstmt = null;
        
        String METHOD_NAME = "modificarTipoOrganismo(TrTipoOrganismo)";
            
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("tipoOrg : ").append(tipoOrg);           
            log.info(sb.toString(), METHOD_NAME);            
        }
        
        try {            
            // All four data columns are overwritten, so a null field in tipoOrg clears that
            // column.
            StringBuffer query = new StringBuffer("UPDATE GN_TIPOS_ORGANISMO ");
            query.append("SET C_ABREVIATURA = ?, ");
            query.append("D_TIPO_ORGANISMO = ?, ");
            query.append("C_NIWA = ?, ");
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE X_TIOR = ?"); 
            
            pstmt = TrUtil.createPreparedStatement(conn, query,
                    log.isDebugEnabled());
            

            // Unlike the insert, a null abbreviation is written as NULL and no sequence value is
            // drawn.
            pstmt.setString(1, tipoOrg.getABREVIATURA());
            pstmt.setString(2, tipoOrg.getDESCRIPCION());
            pstmt.setString(3, tipoOrg.getCODWANDA());
            pstmt.setString(4, TrUtil.comprobarNulo(tipoOrg.getOBSOLETO(), "N"));
            // tipoOrg must already carry its key, as set by insertarTipoOrganismo or by the query
            // methods.
            pstmt.setBigDecimal(5, tipoOrg.getREFTIPOORG().getPkVal());
            
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                  METHOD_NAME);
            
            int n = pstmt.executeUpdate();
            pstmt.close();

            // 0 means no row has that X_TIOR. With a primary key, at most 1 is expected.
            return n;
        } 
        catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());
        }        
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }
    
    /**
     * Elimina un tipo de organismo.
     * @param idTipoOrg    Clave del tipo de organismo.
     * @throws TrException En caso de que la conexión haya sido cerrada o
     * de que se produzca algún error al eliminar el valor.
     * @return un valor numérico con el número de registros eliminados (0 en
     * caso de que no se haya eliminado ninguno). 
     */
    public int eliminarTipoOrganismo(TpoPK idTipoOrg) 
        throws TrException {
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion(); 
        
        PreparedStatement pstmt = null;
        
        String METHOD_NAME = "eliminarTipoOrganismo(TpoPK)";
            
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoOrg : ").append(idTipoOrg);           
            log.info(sb.toString(), METHOD_NAME);            
        }
        
        try {                    
            StringBuffer query = new StringBuffer("DELETE FROM GN_TIPOS_ORGANISMO ");
            query.append("WHERE X_TIOR = ?");
            
            pstmt = TrUtil.createPreparedStatement(conn, query,
                    log.isDebugEnabled());            
                              
            // idTipoOrg must not be null. A null key value matches no row and returns 0.
            pstmt.setBigDecimal(1, idTipoOrg.getPkVal());   
            
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                  METHOD_NAME);
            
            int n = pstmt.executeUpdate();
            pstmt.close();

            return n;
        } 
        catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());
        }        
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }    
    
    /**
     * Obtiene los tipos de organismo a partir de su clave.
     * @param idTipoOrg Clave del tipo de organismo.
     * @param where      Cláusula where.
     * @param orderBy    Cláusula order by.
     * @return Un array de TrTipoOrganismo con la información de los tipos 
     * de organismo.
     * @throws TrException En caso de que la conexión haya sido cerrada o
     * de que se produzca algún error al consultar los valores.
     */
    public TrTipoOrganismo[] obtenerTipoOrganismo(TpoPK idTipoOrg, 
                                                  ClausulaWhere where,
                                                  ClausulaOrderBy orderBy) 
        throws TrException {
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        ArrayList lst = new ArrayList();
        
        String strWhere = "";
        String strOrderBy = "";
        TrTipoOrganismo[] arrayTipoOrg = (TrTipoOrganismo[])null;
        
        // A null key is replaced by an empty TpoPK so getPkVal() below needs no null check. Which
        // rows come back then depends on the value that empty key carries in the "(X_TIOR = ? OR ?
        // IS NULL)" filter.
        if (idTipoOrg == null) {
            idTipoOrg = new TpoPK();
        }
        
        String METHOD_NAME = "obtenerTipoOrganismo(TpoPK, ClausulaWhere, " + 
        	"ClausulaOrderBy)";
            
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoOrg : ").append(idTipoOrg);           
            log.info(sb.toString(), METHOD_NAME);            
        }
        
        try {
            // Both clauses are generated before the SELECT is built. A null where or orderBy is
            // handed to the generators as is.
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled())
                log.debug("Después de ejecutar " +
                                   "GeneradorWhere.generarWhere(where)",
                                   METHOD_NAME);
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled())
                log.debug("Después de ejecutar " +
                                   "GeneradorOrderBy.generarOrderBy(orderBy);",
                                   METHOD_NAME);
                        
            StringBuffer query = new StringBuffer("SELECT X_TIOR, ");
            query.append("C_ABREVIATURA, ");
            query.append("D_TIPO_ORGANISMO, ");
            query.append("C_NIWA, ");
            query.append("L_OBSOLETO ");
            query.append("FROM GN_TIPOS_ORGANISMO ");
            query.append(strWhere);
            // An empty generated clause means no WHERE exists yet. Otherwise the generated text is
            // expected to already contain WHERE, so the key filter is joined with AND.
            query.append((strWhere.equals("") ? " WHERE " : " AND "));
            // Both placeholders get the same key value. A null key makes "? IS NULL" true, so
            // every row passes; otherwise only the row with that X_TIOR is returned.
            query.append("(X_TIOR = ? OR ? IS NULL) ");
            query.append(strOrderBy);
            
            pstmt = TrUtil.createPreparedStatement(conn, query,
                    log.isDebugEnabled());
            
            // The bind order must match the two placeholders of the filter above: first the
            // equality, then the IS NULL test.
            pstmt.setBigDecimal(1, idTipoOrg.getPkVal());
            pstmt.setBigDecimal(2, idTipoOrg.getPkVal());            
            
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                  METHOD_NAME);
            
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                TrTipoOrganismo tipoOrg = new TrTipoOrganismo();
                
                tipoOrg.setREFTIPOORG(new TpoPK(rs.getBigDecimal("X_TIOR")));
                tipoOrg.setABREVIATURA(rs.getString("C_ABREVIATURA"));
                tipoOrg.setDESCRIPCION(rs.getString("D_TIPO_ORGANISMO"));
                tipoOrg.setCODWANDA(rs.getString("C_NIWA"));
                tipoOrg.setOBSOLETO(rs.getString("L_OBSOLETO"));
                
                lst.add(tipoOrg);
            }
            rs.close();
            pstmt.close();
            // The array is sized from the list, so an empty result gives a zero-length array,
            // never null.
            arrayTipoOrg = new TrTipoOrganismo[lst.size()];
            arrayTipoOrg = (TrTipoOrganismo[])lst.toArray(arrayTipoOrg);
                        
            return arrayTipoOrg;
        }
        catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());
        }          
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
    
    /**
     * Obtiene los tipos de organismo a partir de su clave y del tipo de evolución.
     * @param idTipoOrg Clave del tipo de organismo.
     * @param idDDP      Clave del tipo de evolución.
     * @param where      Cláusula where.
     * @param orderBy    Cláusula order by.
     * @return Un array de TrTipoOrganismo con la información de los tipos 
     * de organismo.
     * @throws TrException En caso de que la conexión haya sido cerrada o
     * de que se produzca algún error al consultar los valores.
     */
    public TrTipoOrganismo[] obtenerTipoOrganismo(TpoPK idTipoOrg,
                                                  TpoPK idDDP, 
                                                  ClausulaWhere where,
                                                  ClausulaOrderBy orderBy) 
        throws TrException {
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        ArrayList lst = new ArrayList();
        
        String strWhere = "";
        String strOrderBy = "";
        TrTipoOrganismo[] arrayTipoOrg = (TrTipoOrganismo[])null;                
        
        String METHOD_NAME = "obtenerTipoOrganismo(TpoPK, TpoPK, " + 
        	"ClausulaWhere, ClausulaOrderBy)";
            
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoOrg : ").append(idTipoOrg);           
            log.info(sb.toString(), METHOD_NAME);            
        }
        
        try {
            strWhere = GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled())
                log.debug("Después de ejecutar " +
                                   "GeneradorWhere.generarWhere(where)",
                                   METHOD_NAME);
            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled())
                log.debug("Después de ejecutar " +
                                   "GeneradorOrderBy.generarOrderBy(orderBy);",
                                   METHOD_NAME);
                        
            // DISTINCT is needed because one organism type can match through several units or
            // several evolutions, which would otherwise repeat its row.
            StringBuffer query = new StringBuffer("SELECT DISTINCT GN_TIPOS_ORGANISMO.X_TIOR, ");
            query.append("GN_TIPOS_ORGANISMO.C_ABREVIATURA, ");
            query.append("GN_TIPOS_ORGANISMO.D_TIPO_ORGANISMO, ");
            query.append("GN_TIPOS_ORGANISMO.C_NIWA, ");
            query.append("GN_TIPOS_ORGANISMO.L_OBSOLETO ");
            query.append("FROM GN_TIPOS_ORGANISMO ");
            query.append(",GN_UNI_ORG ");
            query.append(",TR_TIPOS_EVOLUCIONES ");
            query.append(strWhere);
            // The same WHERE/AND rule applies here. The join conditions are always added, so the
            // query never runs without a WHERE.
            query.append((strWhere.equals("") ? " WHERE " : " AND "));
            // A type matches when one of its GN_UNI_ORG rows appears in any of the four unit
            // columns of an evolution. The four ORs are grouped in parentheses so they do not
            // escape the surrounding ANDs.
            query.append(" GN_TIPOS_ORGANISMO.X_TIOR = GN_UNI_ORG.TIOR_X_TIOR");
            query.append(" AND (GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG");
            query.append(" OR GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG_COMP");
            query.append(" OR GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG_RES");
            query.append(" OR GN_UNI_ORG.X_UORG = TR_TIPOS_EVOLUCIONES.UORG_X_UORG_TRAM)");
            
            // Unlike the other overload, a null key adds no condition, so it is not turned into an
            // empty key. With both keys null, every joined type is returned.
            if (idTipoOrg != null) {
                query.append(" AND GN_TIPOS_ORGANISMO.X_TIOR = ? ");
            }
            
            if (idDDP != null) {
                query.append(" AND TR_TIPOS_EVOLUCIONES.X_TIEV = ? ");
            }
            
            query.append(strOrderBy);
            
            pstmt = TrUtil.createPreparedStatement(conn, query,
                    log.isDebugEnabled());

            // The counter keeps bind positions in step with the optional clauses appended above.
            // idTipoOrg must be bound before idDDP because that is the order they were appended.
            int i = 1;
            if (idTipoOrg != null) {
                pstmt.setBigDecimal(i++, idTipoOrg.getPkVal());
            }

            if (idDDP != null) {
                pstmt.setBigDecimal(i++, idDDP.getPkVal());
            }
            
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                  METHOD_NAME);

            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                TrTipoOrganismo tipoOrg = new TrTipoOrganismo();
                
                tipoOrg.setREFTIPOORG(new TpoPK(rs.getBigDecimal("X_TIOR")));
                tipoOrg.setABREVIATURA(rs.getString("C_ABREVIATURA"));
                tipoOrg.setDESCRIPCION(rs.getString("D_TIPO_ORGANISMO"));
                tipoOrg.setCODWANDA(rs.getString("C_NIWA"));
                tipoOrg.setOBSOLETO(rs.getString("L_OBSOLETO"));
                
                lst.add(tipoOrg);
            }
            rs.close();
            pstmt.close();
            // Same conversion as the other overload: zero matches give an empty array.
            arrayTipoOrg = new TrTipoOrganismo[lst.size()];
            arrayTipoOrg = (TrTipoOrganismo[])lst.toArray(arrayTipoOrg);
                        
            return arrayTipoOrg;
        }
        catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());
        }          
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
    
    /**
     * Actualiza el código de wanda de un tipo de organismo.
     * @param idTipoOrganismo Tipo de organismo.
     * @param codWanda Código wanda del organismo.           
     * @throws TrException En caso de que se produzca algún error al modificar el
     * objeto o la conexión haya sido cerrada.
     * @return un valor numérico con el número de registros modificados (0 en
     * caso de que no se haya modificado ninguno). 
     */    
    public int actualizarCodWandaTipoOrganismo(TpoPK idTipoOrganismo, String codWanda)
    	throws TrException {
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();  
        PreparedStatement pstmt = null;
              
        String METHOD_NAME = "actualizarCodWandaTipoOrganismo(TpoPK, String)";
            
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoOrganismo : ").append(idTipoOrganismo);            
            sb.append("codWanda : ").append(codWanda);           
            log.info(sb.toString(), METHOD_NAME);            
        }
        
        try {            
            StringBuffer query = new StringBuffer("UPDATE GN_TIPOS_ORGANISMO ");
            query.append("SET  ");
            // Only C_NIWA changes. The other columns keep their stored values.
            query.append("C_NIWA = ? ");
            query.append("WHERE X_TIOR = ?");
            
            pstmt = TrUtil.createPreparedStatement(conn, query,
                    log.isDebugEnabled());
            
            // codWanda is stored as given, and null clears the column.
            pstmt.setString(1, codWanda);
            // idTipoOrganismo must not be null. If no row has that key the update returns 0.
            pstmt.setBigDecimal(2, idTipoOrganismo.getPkVal());
            
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                  METHOD_NAME);
            
            int n = pstmt.executeUpdate();
            pstmt.close();

            // Row count of the single-column update: 0 when the key matches nothing.
            return n;
        } 
        catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());
        }                
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }
    
    /**
     * Actualiza el flag de obsoleto de un tipo de organismo.
     * @param idTipoOrganismo Clave del tipo de organismo.
     * @param obsoleto flag de obsoleto.           
     * @throws TrException En caso de que se produzca algún error al modificar el
     * objeto o la conexión haya sido cerrada.
     * @return un valor numérico con el número de registros modificados (0 en
     * caso de que no se haya modificado ninguno). 
     */    
    public int actualizarObsoletoTipoOrganismo(TpoPK idTipoOrganismo, String obsoleto)
    	throws TrException {
        if (this.conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = this.conexion.getConexion();  
        PreparedStatement pstmt = null;
              
        String METHOD_NAME = "actualizarObsoletoTipoOrganismo(idTipoCont, String)";
            
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer("Parámetros :: ");
            sb.append("idTipoOrganismo : ").append(idTipoOrganismo);            
            sb.append("obsoleto : ").append(obsoleto);           
            log.info(sb.toString(), METHOD_NAME);            
        }
        
        try {            
            StringBuffer query = new StringBuffer("UPDATE GN_TIPOS_ORGANISMO ");
            query.append("SET  ");
            // Only L_OBSOLETO changes. The other columns keep their stored values.
            query.append("L_OBSOLETO = ? ");
            query.append("WHERE X_TIOR = ?"); 
            
            pstmt = TrUtil.createPreparedStatement(conn, query,
                    log.isDebugEnabled());
            
            // The flag is stored as given, with no "N" default. Null writes NULL here, unlike the
            // insert and the full update.
            pstmt.setString(1, obsoleto);
            // idTipoOrganismo must not be null. If no row has that key the update returns 0.
            pstmt.setBigDecimal(2, idTipoOrganismo.getPkVal());
            
            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(),
                                  METHOD_NAME);
            
            int n = pstmt.executeUpdate();
            pstmt.close();

            // Row count of the flag update: 0 when the key matches nothing.
            return n;
        } 
        catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error(ex);
            throw new TrException(ex.getMessage());
        }                
        finally {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }    
}
