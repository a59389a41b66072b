/*
 * Reads rows of TR_RELACIONES_EXPEDIENTE into TrRelacionExpediente objects. The query method
 * checks the shared Conexion, appends optional generated WHERE and ORDER BY fragments to a fixed
 * column list, adds a key filter that is skipped when the key value is null, and maps each row,
 * wrapping the expediente, component and internal and external expediente columns in TpoPK
 * objects. Failures are logged and rethrown as TrException with only the original message, and the
 * statement and result set are released in a finally block.
 */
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
import ralreria.bd.trapi.tpo.TrRelacionExpediente;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Clase TrRelacionExpedienteDAO.<br>
 *
 */
public final class TrRelacionExpedienteDAO
  implements Serializable {

    /**
     * Connection wrapper from the constructor; the query method throws TrException when it is
     * null.
     */
    private Conexion conexion = null;
    
    private Log log = new Log (this.getClass().getName());

	/**
	 * Constructor.
	 *
     * @param _conexion <code>Conexion</code>
	 */
    public TrRelacionExpedienteDAO(Conexion _conexion){
        conexion = _conexion;
    }
  
	
	/**
	 * Obtiene un registro de la tabla, o todos en caso de no pasarle la clave primaria.
	 *
     * @param idRelacion <code>TpoPK</code> 
     * @param where <code>ClausulaWhere</code> 
     * @param orderBy <code>ClausulaOrderBy</code> 
	 * @return <code>TrRelacionExpediente[]</code>
     * @throws TrException
	 */
    public TrRelacionExpediente[] obtenerRelacionExpediente(TpoPK idRelacion, ClausulaWhere where, ClausulaOrderBy orderBy)
        throws TrException
    {
        // Returns the matching rows as an array that is empty rather than null when nothing
        // matches; with a null key only the where clause limits the rows.
        if (conexion==null){
	    	throw new TrException("Se ha perdido la conexión");
	    }

        Connection conn = conexion.getConexion();
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    ArrayList lst = new ArrayList();
	    String strWhere = "";
	    String strOrderBy = "";
	    TrRelacionExpediente[] arrayRela = null;

        // An empty key lets getPkVal be called below without a null check; its value decides
        // whether the key filter applies.
        if (idRelacion==null) 
            idRelacion = new TpoPK();

	    final String METHOD_NAME = "obtenerRelacionExpediente(TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()){
    	    log.info("Dentro del método " + METHOD_NAME,METHOD_NAME);    
    	    StringBuffer sb = new StringBuffer("Parámetros :: ");
    	    sb.append("idRelacion : ").append(idRelacion);
    	    log.info (sb.toString(),METHOD_NAME);    
	    }

        try{
            strWhere = GeneradorWhere.generarWhere(where);

            if (log.isDebugEnabled())
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

            if (log.isDebugEnabled())
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

	        StringBuffer query = new StringBuffer("SELECT X_REEX , ");
            query.append("EXPE_X_EXPE , ");
            query.append("V_TIPO_RELACION , ");
            query.append("T_OBSERVACIONES , ");
            query.append("COMP_X_COMP , ");
            query.append("EXPE_X_EXPE_INT , ");
            query.append("EXPE_X_EXPE_EXT , ");
            query.append("T_NUM_EXP  , ");
            query.append("T_TITULO_EXP  ");
            query.append("FROM TR_RELACIONES_EXPEDIENTE ");
            query.append(strWhere);
            // With empty where text the key filter starts the WHERE clause; otherwise it is joined
            // with AND, so a non-empty generated fragment must bring its own WHERE keyword.
            query.append(strWhere.equals("")?" WHERE ":" AND ");
            // Both placeholders receive the same value: key 7 gives X_REEX = 7 OR 7 IS NULL,
            // selecting one row; a null value makes the second term true for all rows.
            query.append("(X_REEX = ? OR ? IS NULL) ");
            query.append(strOrderBy);

            pstmt = TrUtil.createPreparedStatement(conn,query,log.isDebugEnabled());

            pstmt.setBigDecimal(1, idRelacion.getPkVal());
            pstmt.setBigDecimal(2, idRelacion.getPkVal());

            if (log.isDebugEnabled())
                log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            rs = pstmt.executeQuery ();

            while (rs.next()) {
                TrRelacionExpediente rela = new TrRelacionExpediente();
                // X_REEX and EXPE_X_EXPE are always wrapped, even when null, whereas the component
                // and the internal and external expediente keys below are only set when their
                // column is not null.
                rela.setREFRELACIONEXP(new TpoPK(rs.getBigDecimal("X_REEX")));               
                rela.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("EXPE_X_EXPE")));
                rela.setTIPORELACION(rs.getString("V_TIPO_RELACION"));
                rela.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));

                BigDecimal comp = null;
                comp = rs.getBigDecimal("COMP_X_COMP");
                if (comp != null) {
                    rela.setREFCOMPONENTE(new TpoPK(comp));
                }
                BigDecimal expInt = null;
                expInt = rs.getBigDecimal("EXPE_X_EXPE_INT");
                if (expInt != null) {
                    rela.setREFEXPINT(new TpoPK(expInt));
                }

                BigDecimal expExt = null;
                expExt = rs.getBigDecimal("EXPE_X_EXPE_EXT");
                if (expExt != null) {
                    rela.setREFEXPEXT(new TpoPK(expExt));
                }
                
                rela.setNUMEXP(rs.getString("T_NUM_EXP"));
                rela.setTITULOEXP(rs.getString("T_TITULO_EXP"));

                lst.add(rela);
            }
            
            rs.close ();
            pstmt.close ();
            
            // The untyped list is copied into a pre-sized array to obtain the typed result; its
            // length is 0 when no rows matched.
            arrayRela = new TrRelacionExpediente[lst.size()];
            arrayRela = (TrRelacionExpediente[]) lst.toArray(arrayRela);

            return (arrayRela);
        } catch (Exception ex) {
            if (log.isErrorEnabled())
  		        log.error(ex);

            throw new TrException(ex.getMessage());
        } finally {
            // Releases statement and result set on every path, including a failure while mapping a
            // row.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
}
