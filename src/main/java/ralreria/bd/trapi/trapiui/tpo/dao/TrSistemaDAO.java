/*
 * Reads systems from GN_SISTEMAS together with seven optional components, each joined from
 * TR_COMPONENTES under its own alias to fetch its name. The one query method builds the SQL text
 * from the caller's where and order-by clauses and adds an id filter. It runs the query on the
 * connection held by this instance and maps each row to a TrSistema. A TrComponente is attached
 * only when its reference column is not null. Any failure is logged and rethrown as a TrException,
 * and the statement and result set are released in the finally block.
 */
package ralreria.bd.trapi.trapiui.tpo.dao;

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
import ralreria.bd.trapi.trapiui.tpo.TrComponente;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Acceso a Base de Datos para sistemas.
 * 
 */
public final class TrSistemaDAO implements Serializable {

    /**
     * Conexión con base de datos.
     */
    private Conexion conexion = null;

    /**
     * Objeto para loguear ejecución.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor.
     * 
     * @param _conexion
     *            conexión con BD
     */
    public TrSistemaDAO(final Conexion _conexion) {
        this.conexion = _conexion;
    }
    
    
    /**
     * Returns the matching systems as an array, in the order given by the order-by clause. The
     * array is empty, not null, when no row matches.
     */
    public TrSistema[] obtenerSistema(TpoPK idStma, final ClausulaWhere where, final ClausulaOrderBy orderBy) throws TrException {
       
        // Fails before touching the database, so no statement is created without a live
        // connection.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrSistema[] arrayStma = null;
        TrSistema stma = null;
        

        // A null id is replaced by a fresh TpoPK so the getPkVal calls below do not dereference
        // null.
        if (idStma == null) {
            idStma = new TpoPK();
        }

        final String METHOD_NAME = "obtenerSistema(TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled()) {
            log.info(new StringBuffer("Dentro del método ").append(METHOD_NAME).toString(), METHOD_NAME);

            StringBuffer sb = new StringBuffer("Parámetros :: ");

            sb.append("idStma : ").append(idStma);

            log.info(sb.toString(), METHOD_NAME);
        }

        try {

            // The generated text goes right after the joins. When it is not empty, the AND added
            // below only forms valid SQL if that text already opens the WHERE clause.
            strWhere = GeneradorWhere.generarWhere(where);

            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
            }

            strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

            if (log.isDebugEnabled()) {
                log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);
            }

            // Each component contributes two columns: its id (COMP_X_COMP_*) and its name, aliased
            // COMP_*. The mapping loop reads both.
            StringBuffer query = new StringBuffer("SELECT X_STMA, ");

            query.append(" C_SISTEMA,");
            query.append(" D_SISTEMA,");
            query.append(" V_CONEX_BUS,");
            query.append(" COMP_X_COMP_INF,");
            query.append(" INF.C_NOMBRE as COMP_INF,");
            query.append(" COMP_X_COMP_AVI,");
            query.append(" AVI.C_NOMBRE as COMP_AVI,");
            query.append(" COMP_X_COMP_GUAR,");
            query.append(" GUAR.C_NOMBRE as COMP_GUAR,");
            query.append(" COMP_X_COMP_ARCH,");
            query.append(" ARCH.C_NOMBRE as COMP_ARCH,");
            query.append(" COMP_X_COMP_REG,");
            query.append(" REG.C_NOMBRE as COMP_REG,");
            query.append(" COMP_X_COMP_FIRMA,");
            query.append(" FIRMA.C_NOMBRE as COMP_FIRMA,");
            query.append(" COMP_X_COMP_NOTI,");
            query.append(" NOTI.C_NOMBRE as COMP_NOTI");
            
            query.append(" FROM GN_SISTEMAS");
            
            // Outer joins keep a system whose component references are null or unmatched. In that
            // case the joined name comes back null.
            query.append(" LEFT OUTER JOIN TR_COMPONENTES ARCH ON COMP_X_COMP_ARCH = ARCH.X_COMP");
            query.append(" LEFT OUTER JOIN TR_COMPONENTES AVI ON COMP_X_COMP_AVI = AVI.X_COMP");
            query.append(" LEFT OUTER JOIN TR_COMPONENTES FIRMA ON COMP_X_COMP_FIRMA = FIRMA.X_COMP");
            query.append(" LEFT OUTER JOIN TR_COMPONENTES GUAR ON COMP_X_COMP_GUAR = GUAR.X_COMP");
            query.append(" LEFT OUTER JOIN TR_COMPONENTES INF ON COMP_X_COMP_INF = INF.X_COMP");
            query.append(" LEFT OUTER JOIN TR_COMPONENTES NOTI ON COMP_X_COMP_NOTI = NOTI.X_COMP");
            query.append(" LEFT OUTER JOIN TR_COMPONENTES REG ON COMP_X_COMP_REG = REG.X_COMP ");
            
            query.append(strWhere);
            // Chooses how to attach the id filter. With an empty generated clause it opens the
            // WHERE. Otherwise it is joined with AND.
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // Both placeholders receive the same value. With 5 only rows with X_STMA = 5 pass.
            // With null the second test holds for every row, so the filter keeps everything the
            // other clauses allow.
            query.append("(X_STMA = ? OR ? IS NULL) ");
            
            // Appended last so the ORDER BY follows the whole WHERE clause.
            query.append(strOrderBy);
           

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            // Index 1 feeds the equality test and index 2 the IS NULL test. Both must be set, or
            // execution fails with an unbound parameter.
            pstmt.setBigDecimal(1, idStma.getPkVal());
            pstmt.setBigDecimal(2, idStma.getPkVal());

            if (log.isDebugEnabled()) {
                log.debug(((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            rs = pstmt.executeQuery();

            while (rs.next()) {
                stma = new TrSistema();
                stma.setREFSTMA(new TpoPK(rs.getBigDecimal("X_STMA")));     
                stma.setCODSTMA(rs.getString("C_SISTEMA"));
                stma.setDESCRIPCION(rs.getString("D_SISTEMA"));
                stma.setCONEXIONBUS(rs.getString("V_CONEX_BUS"));
                
                // Each of the seven blocks below follows one pattern. A null component id leaves
                // that component unset on the system, and its name is read only when the id
                // exists.
                final BigDecimal inf = rs.getBigDecimal("COMP_X_COMP_INF");
                if (inf!=null){
	                final TrComponente c1 = new TrComponente();
	                c1.setREFCOMPONENTE(new TpoPK(inf));
	                c1.setNOMBRE(rs.getString("COMP_INF"));
	                stma.setCOMPONENTEINF(c1);
                }
                
                final BigDecimal avi = rs.getBigDecimal("COMP_X_COMP_AVI");
                if (avi!=null){
	                final TrComponente c2 = new TrComponente();
	                c2.setREFCOMPONENTE(new TpoPK(avi));
	                c2.setNOMBRE(rs.getString("COMP_AVI"));
	                stma.setCOMPONENTEAVI(c2);
                }
                
                final BigDecimal guar = rs.getBigDecimal("COMP_X_COMP_GUAR");
                if (guar!=null){
	                final TrComponente c3 = new TrComponente();
	                c3.setREFCOMPONENTE(new TpoPK(guar));
	                c3.setNOMBRE(rs.getString("COMP_GUAR"));
	                stma.setCOMPONENTEGUAR(c3);
                }

                
                final BigDecimal arch = rs.getBigDecimal("COMP_X_COMP_ARCH");
                if (arch!=null){
	                final TrComponente c4 = new TrComponente();
	                c4.setREFCOMPONENTE(new TpoPK(arch));
	                c4.setNOMBRE(rs.getString("COMP_ARCH"));
	                stma.setCOMPONENTEARCH(c4);
                }
                
                final BigDecimal reg = rs.getBigDecimal("COMP_X_COMP_REG");
                if (reg!=null){
	                final TrComponente c5 = new TrComponente();
	                c5.setREFCOMPONENTE(new TpoPK(reg));
	                c5.setNOMBRE(rs.getString("COMP_REG"));
	                stma.setCOMPONENTEREG(c5);
                }
                
                final BigDecimal firma = rs.getBigDecimal("COMP_X_COMP_FIRMA");
                if (firma!=null){
                final TrComponente c6 = new TrComponente();
                c6.setREFCOMPONENTE(new TpoPK(firma));
                c6.setNOMBRE(rs.getString("COMP_FIRMA"));
                stma.setCOMPONENTEFIRMA(c6);
                }
                
                final BigDecimal noti = rs.getBigDecimal("COMP_X_COMP_NOTI");
                if (noti!=null){ 
                final TrComponente c7 = new TrComponente();
               
                c7.setREFCOMPONENTE(new TpoPK(noti));
                c7.setNOMBRE(rs.getString("COMP_NOTI"));
                stma.setCOMPONENTENOTI(c7);
                }
                
                // Rows are collected in a raw list because the count is unknown until the cursor
                // is exhausted.
                lst.add(stma);
            }

           
            rs.close();
            pstmt.close();

            // A pre-sized typed array lets toArray fill it directly, giving a TrSistema[] rather
            // than Object[].
            arrayStma = new TrSistema[lst.size()];
            arrayStma = (TrSistema[]) lst.toArray(arrayStma);

        
            return arrayStma;           

        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error(ex);
            }
            // Only the message of the original exception is kept in the TrException.
            throw new TrException(ex.getMessage());
        } finally {
            // Runs on both the normal and the failing path, after the explicit closes above.
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }
    
    
}
