/*
 * Runs the SQL reads, existence checks, updates and deletes on procedure definition tables over
 * one shared ConexionRalreria. Each public method builds its statement text and hands it to
 * ejecutar, consultar or existe. All three helpers go through preparar, which checks the
 * connection, binds each parameter by position as String or BigDecimal, and logs the final text
 * when debug logging is on. Transition methods reuse the TRAN_E_HIJAS subquery so that one id
 * covers the transition and its direct children. Nothing here calls commit or enforces call order,
 * yet several deletes find their rows through tables that other deletes empty, so callers must
 * sequence them.
 */
package ralreria.bd.trapi.trapiutl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import ralreria.bd.ConexionRalreria;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Biblioteca de consultas y borrados que usa TrAPIUTLDocXML al exportar, importar y borrar
 * definiciones de procedimiento. JDBC portable: las subclases por base de datos no añaden nada.
 */
public class TrAPIUTLBiblioteca implements Serializable {

    /**
     * Visible to subclasses and null until setConexion is called. While it is null, every query
     * helper fails with a TrException from preparar, whereas obtenerMotorTramita catches the
     * resulting exception and returns null.
     */
    protected ConexionRalreria conexion = null;

    /**
     * Named after the runtime class, so a subclass instance logs under the subclass name.
     */
    private Log log = new Log(this.getClass().getName());

    /** Subconsulta con la transición (primer ?) y sus hijas (segundo ?). */
    private static final String TRAN_E_HIJAS =
        "(SELECT X_TRAN FROM TR_TRANSICIONES WHERE X_TRAN = ? OR TRAN_X_TRAN = ?)";

    /**
     * Must be called before any query method; each call replaces the previous reference.
     */
    public void setConexion(ConexionRalreria conexion) {
        this.conexion = conexion;
    }

    /** Mensaje de TR_ERRORES para el código, o null si no está. */
    public String obtenerError(TpoPK idError) throws TrException {
        // idError must not be null, because its key is read directly rather than through pk. Only
        // one row is asked for, so duplicate codes yield whichever row the database returns first.
        StringBuffer query = new StringBuffer("SELECT T_MENSAJE FROM TR_ERRORES WHERE X_ERRO = ?");
        ArrayList filas = consultar("obtenerError(TpoPK)", query, new Object[] {idError.getPkVal()}, 1);
        return filas.isEmpty() ? null : (String) ((Object[]) filas.get(0))[0];
    }

    /** Motor de base de datos de la biblioteca (atributo motor_tramita), o null si no se puede saber. */
    public String obtenerMotorTramita() {
        try {
            // Reads the product name from the JDBC metadata. Any failure, including a missing
            // connection, is logged and turned into null rather than thrown.
            return conexion.getConexion().getMetaData().getDatabaseProductName();
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /** Descripción del estado (V_ESTADO) de un documento de expediente. */
    public String obtenerDescEstadoTareaDocumento(String estado) {
        // Unknown codes, and null, come back unchanged, so the caller still has something to show;
        // for example, "X" returns "X".
        if ("R".equals(estado)) return "En realización";
        if ("E".equals(estado)) return "Pendiente de firma";
        if ("F".equals(estado)) return "Firmado";
        if ("D".equals(estado)) return "Descartado";
        if ("T".equals(estado)) return "Terminado";
        if ("V".equals(estado)) return "Versionado";
        return estado;
    }

    /** Descripción del estado (V_ESTADO) de una tarea de expediente que no es de documento. */
    public String obtenerDescEstadoOtrasTareas(String estado) {
        // Shares the R, D and T texts with the document variant but maps O instead of E, F and V,
        // so an "E" passed here is returned as "E".
        if ("R".equals(estado)) return "En realización";
        if ("D".equals(estado)) return "Descartado";
        if ("T".equals(estado)) return "Terminado";
        if ("O".equals(estado)) return "Otros";
        return estado;
    }

    // Gráficos de una definición de procedimiento (clave de TR_DEFPROCS_GR).

    public int eliminarNodoTransicionGr(TpoPK idDefProcGr) throws TrException {
        // Nodes are found through TR_TRANSICIONES_GR, so this must run before
        // eliminarTransicionGr; otherwise the subquery finds no transitions and the nodes remain.
        StringBuffer query = new StringBuffer("DELETE FROM TR_NODOSTRAN_GR WHERE TRAG_X_TRAG IN ");
        query.append("(SELECT X_TRAG FROM TR_TRANSICIONES_GR WHERE DDPG_X_DDPG = ?)");
        return ejecutar("eliminarNodoTransicionGr(TpoPK)", query, pk(idDefProcGr));
    }

    public int eliminarTransicionGr(TpoPK idDefProcGr) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_TRANSICIONES_GR WHERE DDPG_X_DDPG = ?");
        return ejecutar("eliminarTransicionGr(TpoPK)", query, pk(idDefProcGr));
    }

    public int eliminarExtremoTransicionGr(TpoPK idDefProcGr) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_EXTREMOSTRAN_GR WHERE DDPG_X_DDPG = ?");
        return ejecutar("eliminarExtremoTransicionGr(TpoPK)", query, pk(idDefProcGr));
    }

    public int eliminarMetafaseGr(TpoPK idDefProcGr) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_METAFASES_GR WHERE DDPG_X_DDPG = ?");
        return ejecutar("eliminarMetafaseGr(TpoPK)", query, pk(idDefProcGr));
    }

    /**
     * Unlike the other graphic deletes, this one filters on TIEV_X_TIEV, so it takes the procedure
     * key, not the TR_DEFPROCS_GR key.
     */
    public int eliminarDefProcedimientoGr(TpoPK idDefProc) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_DEFPROCS_GR WHERE TIEV_X_TIEV = ?");
        return ejecutar("eliminarDefProcedimientoGr(TpoPK)", query, pk(idDefProc));
    }

    // Fases y metafases.

    public boolean existenExpedientesEnFase(TpoPK idFase) throws TrException {
        // One matching row is enough, because existe stops after the first.
        StringBuffer query = new StringBuffer("SELECT X_EXEF FROM TR_EXPEDIENTES_EN_FASE WHERE FASE_X_FASE = ?");
        return existe("existenExpedientesEnFase(TpoPK)", query, pk(idFase));
    }

    /** Borra los extremos gráficos de la fase con las transiciones gráficas (y sus nodos) que los usan. */
    public int borrarExtremoGraficoEnFase(TpoPK idFase) throws TrException {
        final String METODO = "borrarExtremoGraficoEnFase(TpoPK)";
        // Each use of this subquery adds one placeholder, and trag uses it twice, so the phase id
        // has to be bound twice; dos supplies that.
        String extremos = "(SELECT X_EXTG FROM TR_EXTREMOSTRAN_GR WHERE FASE_X_FASE = ?)";
        StringBuffer trag = new StringBuffer("SELECT X_TRAG FROM TR_TRANSICIONES_GR WHERE EXTG_X_EXTG_INI IN ");
        trag.append(extremos).append(" OR EXTG_X_EXTG_FIN IN ").append(extremos);
        Object[] dos = new Object[] {idFase.getPkVal(), idFase.getPkVal()};
        // Deletes run child first: nodes are found through the graphic transitions, and those
        // through the extremes. Removing the extremes first would leave both subqueries empty and
        // the nodes and graphic transitions in place.
        StringBuffer query = new StringBuffer("DELETE FROM TR_NODOSTRAN_GR WHERE TRAG_X_TRAG IN (");
        query.append(trag).append(")");
        ejecutar(METODO, query, dos);
        query = new StringBuffer("DELETE FROM TR_TRANSICIONES_GR WHERE X_TRAG IN (").append(trag).append(")");
        ejecutar(METODO, query, dos);
        // Only this last delete's row count is returned; rows removed by the two earlier
        // statements are not counted.
        query = new StringBuffer("DELETE FROM TR_EXTREMOSTRAN_GR WHERE FASE_X_FASE = ?");
        return ejecutar(METODO, query, pk(idFase));
    }

    public int borrarRelacionesEnFase(TpoPK idFase) throws TrException {
        // A relation is removed whether the phase is its A end or its B end; the same id fills
        // both placeholders.
        StringBuffer query = new StringBuffer("DELETE FROM TR_RELACIONES WHERE FASE_X_FASE_A = ? OR FASE_X_FASE_B = ?");
        return ejecutar("borrarRelacionesEnFase(TpoPK)", query, new Object[] {idFase.getPkVal(), idFase.getPkVal()});
    }

    public boolean existenFasesEnMetafase(TpoPK idMetafase) throws TrException {
        StringBuffer query = new StringBuffer("SELECT X_FASE FROM TR_FASES WHERE META_X_META = ?");
        return existe("existenFasesEnMetafase(TpoPK)", query, pk(idMetafase));
    }

    // Tipos de documento y bloques.

    public boolean existenExpedientesDelTipoDocumento(TpoPK idTipoDoc) throws TrException {
        StringBuffer query = new StringBuffer("SELECT X_DOEX FROM TR_DOCUMENTOS_EXPEDIENTES WHERE TIDO_X_TIDO = ?");
        return existe("existenExpedientesDelTipoDocumento(TpoPK)", query, pk(idTipoDoc));
    }

    public int borrarDocumentoDelegado(TpoPK idTipoDoc) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_DOCUMENTOS_DELEGADOS WHERE TIDO_X_TIDO = ?");
        return ejecutar("borrarDocumentoDelegado(TpoPK)", query, pk(idTipoDoc));
    }

    public int borrarFirmaTipoDocumento(TpoPK idTipoDoc) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_FIRMAS_TIPDOCS WHERE TIDO_X_TIDO = ?");
        return ejecutar("borrarFirmaTipoDocumento(TpoPK)", query, pk(idTipoDoc));
    }

    public int eliminarParrafosTipoDocumento(TpoPK idTipoDoc) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_PARRAFOS_TIPDOCS WHERE TIDO_X_TIDO = ?");
        return ejecutar("eliminarParrafosTipoDocumento(TpoPK)", query, pk(idTipoDoc));
    }

    public int eliminarParametrosBloque(TpoPK idBloque) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_PARAMETROS_BLOQUES WHERE BLOQ_X_BLOQ = ?");
        return ejecutar("eliminarParametrosBloque(TpoPK)", query, pk(idBloque));
    }

    // Transiciones. Salvo que se diga otra cosa, cada método trata la transición y sus hijas.

    public int borrarTransicionesXtipoEvol(TpoPK idDefProc) throws TrException {
        // Removes every transition link of the procedure in one statement; the transitions
        // themselves stay in TR_TRANSICIONES.
        StringBuffer query = new StringBuffer("DELETE FROM TR_TRANSICIONES_X_TIPOS_EVOLS WHERE TIEV_X_TIEV = ?");
        return ejecutar("borrarTransicionesXtipoEvol(TpoPK)", query, pk(idDefProc));
    }

    /** Si algún expediente ha pasado por la transición (sólo ella, no sus hijas). */
    public boolean existenTransicionesEnExpedientesEnFase(TrTransicion transicion) throws TrException {
        StringBuffer query = new StringBuffer("SELECT X_EXEF FROM TR_EXPEDIENTES_EN_FASE WHERE TRAN_X_TRAN = ?");
        return existe("existenTransicionesEnExpedientesEnFase(TrTransicion)", query, pk(transicion.getREFTRANSICION()));
    }

    /** Si otra definición de procedimiento distinta de idDefProc usa la transición. */
    public boolean existenEvolParaEstaTransicion(TrTransicion transicion, TpoPK idDefProc) throws TrException {
        // Binds the transition key, then the procedure to exclude. A transition used only by
        // idDefProc gives false.
        StringBuffer query = new StringBuffer("SELECT TRAN_X_TRAN FROM TR_TRANSICIONES_X_TIPOS_EVOLS ");
        query.append("WHERE TRAN_X_TRAN = ? AND TIEV_X_TIEV <> ?");
        return existe("existenEvolParaEstaTransicion(TrTransicion, TpoPK)", query,
            new Object[] {transicion.getREFTRANSICION().getPkVal(), idDefProc.getPkVal()});
    }

    public boolean existeTransicionConAvisosCaducidadesEnExpediente(TrTransicion transicion) throws TrException {
        // TRAN_E_HIJAS holds two placeholders, and hijas fills both with the same transition key,
        // so the check covers the transition and its direct children.
        StringBuffer query = new StringBuffer("SELECT X_AVCA FROM TR_AVISOS_CADUCIDADES WHERE TRAN_X_TRAN IN ");
        query.append(TRAN_E_HIJAS);
        return existe("existeTransicionConAvisosCaducidadesEnExpediente(TrTransicion)", query, hijas(transicion));
    }

    /** Si alguna caducidad de la transición tiene caducidades de expediente. */
    public boolean existeExCadExp(TrTransicion transicion) throws TrException {
        // Joins through TR_CADUCIDADES, so it finds nothing once borrarCaducidadesXtransicion has
        // removed the rows the join needs.
        StringBuffer query = new StringBuffer("SELECT CE.X_CAEX FROM TR_CADUCIDADES_EXPS CE, TR_CADUCIDADES C ");
        query.append("WHERE CE.CADU_X_CADU = C.X_CADU AND C.TRAN_X_TRAN IN ").append(TRAN_E_HIJAS);
        return existe("existeExCadExp(TrTransicion)", query, hijas(transicion));
    }

    /** Fases inicial y final de la transición y de sus hijas. */
    public TrFase[] obtenerFasesEnTransicion(TrTransicion transicion) throws TrException {
        // Filters TR_FASES instead of joining, so each phase is listed once even when it is the
        // start of one transition and the end of another. With no ORDER BY, the order is whatever
        // the database returns.
        StringBuffer query = new StringBuffer("SELECT X_FASE, C_NOMBRE, D_DESCRIPCION FROM TR_FASES WHERE X_FASE IN ");
        query.append("(SELECT FASE_X_FASE_INI FROM TR_TRANSICIONES WHERE X_TRAN = ? OR TRAN_X_TRAN = ?) ");
        query.append("OR X_FASE IN (SELECT FASE_X_FASE_FIN FROM TR_TRANSICIONES WHERE X_TRAN = ? OR TRAN_X_TRAN = ?)");
        BigDecimal id = transicion.getREFTRANSICION().getPkVal();
        // Four placeholders, all the same transition key; maxFilas 0 means no row limit.
        ArrayList filas = consultar("obtenerFasesEnTransicion(TrTransicion)", query, new Object[] {id, id, id, id}, 0);
        TrFase[] fases = new TrFase[filas.size()];
        for (int i = 0; i < fases.length; i++) {
            Object[] fila = (Object[]) filas.get(i);
            fases[i] = new TrFase();
            // The cast expects the driver to return X_FASE as BigDecimal. Any other type throws
            // ClassCastException, which is outside consultar and so is not turned into
            // TrException.
            fases[i].setREFFASE(new TpoPK((BigDecimal) fila[0]));
            fases[i].setNOMBRE((String) fila[1]);
            fases[i].setDESCRIPCION((String) fila[2]);
        }
        return fases;
    }

    /** Límites de la transición y de las caducidades que cuelgan de ella. */
    public int borrarLimitesCaducidadesXtransicion(TrTransicion transicion) throws TrException {
        // Limits match either directly by transition or through one of its caducities. The second
        // branch reads TR_CADUCIDADES, so this must run before borrarCaducidadesXtransicion.
        StringBuffer query = new StringBuffer("DELETE FROM TR_LIMITES_CADUCIDADES WHERE TRAN_X_TRAN IN ");
        query.append(TRAN_E_HIJAS).append(" OR CADU_X_CADU IN (SELECT X_CADU FROM TR_CADUCIDADES WHERE TRAN_X_TRAN IN ");
        query.append(TRAN_E_HIJAS).append(")");
        // Each of the two TRAN_E_HIJAS copies needs two values, hence four copies of the same id;
        // for transition 7, the parameters are 7, 7, 7, 7.
        BigDecimal id = transicion.getREFTRANSICION().getPkVal();
        return ejecutar("borrarLimitesCaducidadesXtransicion(TrTransicion)", query, new Object[] {id, id, id, id});
    }

    public int borrarCaducidadesXtransicion(TrTransicion transicion) throws TrException {
        // Once this has run, existeExCadExp and the caducity branch of
        // borrarLimitesCaducidadesXtransicion find nothing, since both reach caducities through
        // this table.
        StringBuffer query = new StringBuffer("DELETE FROM TR_CADUCIDADES WHERE TRAN_X_TRAN IN ").append(TRAN_E_HIJAS);
        return ejecutar("borrarCaducidadesXtransicion(TrTransicion)", query, hijas(transicion));
    }

    public int borrarRelacionesXtransicion(TrTransicion transicion) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_RELACIONES WHERE TRAN_X_TRAN IN ").append(TRAN_E_HIJAS);
        return ejecutar("borrarRelacionesXtransicion(TrTransicion)", query, hijas(transicion));
    }

    public int borrarNodosTranGrXtransicion(TrTransicion transicion) throws TrException {
        // Reaches nodes through TR_TRANSICIONES_GR, so it must run before
        // borrarTransicionesGrXtransicion.
        StringBuffer query = new StringBuffer("DELETE FROM TR_NODOSTRAN_GR WHERE TRAG_X_TRAG IN ");
        query.append("(SELECT X_TRAG FROM TR_TRANSICIONES_GR WHERE TRAN_X_TRAN IN ").append(TRAN_E_HIJAS).append(")");
        return ejecutar("borrarNodosTranGrXtransicion(TrTransicion)", query, hijas(transicion));
    }

    public int borrarTransicionesGrXtransicion(TrTransicion transicion) throws TrException {
        StringBuffer query = new StringBuffer("DELETE FROM TR_TRANSICIONES_GR WHERE TRAN_X_TRAN IN ").append(TRAN_E_HIJAS);
        return ejecutar("borrarTransicionesGrXtransicion(TrTransicion)", query, hijas(transicion));
    }

    /** Sólo las hijas; la transición la borra después quien llama. */
    public int borrarTransicionesHijasDeTransicion(TrTransicion transicion) throws TrException {
        // Every TRAN_E_HIJAS method finds children through TR_TRANSICIONES, so after this runs
        // those methods see only the parent; run them first. Only direct children are deleted, not
        // their own children.
        StringBuffer query = new StringBuffer("DELETE FROM TR_TRANSICIONES WHERE TRAN_X_TRAN = ?");
        return ejecutar("borrarTransicionesHijasDeTransicion(TrTransicion)", query, pk(transicion.getREFTRANSICION()));
    }

    public int invalidarTransicionesHijas(TrTransicion transicion) throws TrException {
        // Sets "N" on direct children only; the parent's own flag is left to invalidarTransicion.
        StringBuffer query = new StringBuffer("UPDATE TR_TRANSICIONES SET L_VALIDA = ? WHERE TRAN_X_TRAN = ?");
        return ejecutar("invalidarTransicionesHijas(TrTransicion)", query,
            new Object[] {"N", transicion.getREFTRANSICION().getPkVal()});
    }

    /** Guarda el L_VALIDA de la transición (quien llama ya le ha puesto "N"); sólo ella. */
    public int invalidarTransicion(TrTransicion transicion) throws TrException {
        StringBuffer query = new StringBuffer("UPDATE TR_TRANSICIONES SET L_VALIDA = ? WHERE X_TRAN = ?");
        // A null VALIDA is stored as "N", so the row is marked invalid even when the caller left
        // the flag unset.
        String valida = transicion.getVALIDA() == null ? "N" : transicion.getVALIDA();
        return ejecutar("invalidarTransicion(TrTransicion)", query,
            new Object[] {valida, transicion.getREFTRANSICION().getPkVal()});
    }

    // Definición de procedimiento.

    public boolean existenExpedientesEnFaseXevol(TpoPK idDefProc) throws TrException {
        StringBuffer query = new StringBuffer("SELECT X_EXEF FROM TR_EXPEDIENTES_EN_FASE WHERE TIEV_X_TIEV = ?");
        return existe("existenExpedientesEnFaseXevol(TpoPK)", query, pk(idDefProc));
    }

    public boolean existeEnCambiosEvolucionExpediente(TpoPK idDefProc) throws TrException {
        StringBuffer query = new StringBuffer("SELECT X_CAEV FROM TR_CAMBIOS_EVOLEXPS WHERE VEFL_X_TIEV = ?");
        return existe("existeEnCambiosEvolucionExpediente(TpoPK)", query, pk(idDefProc));
    }

    /**
     * A null key becomes a single null parameter. Because null is not a String, preparar binds it
     * through setBigDecimal.
     */
    private static Object[] pk(TpoPK id) {
        return new Object[] {id == null ? null : id.getPkVal()};
    }

    /**
     * Unlike pk, this needs a non-null transition and key; both array slots hold the same value
     * for the two placeholders of TRAN_E_HIJAS.
     */
    private static Object[] hijas(TrTransicion transicion) {
        BigDecimal id = transicion.getREFTRANSICION().getPkVal();
        return new Object[] {id, id};
    }

    private PreparedStatement preparar(String metodo, StringBuffer query, Object[] valores) throws Exception {
        // Checked first, so every query helper reports a missing connection as a TrException,
        // which ejecutar and consultar rethrow unchanged.
        if (conexion == null) {
            throw new TrException("Se ha perdido la conexión");
        }
        if (log.isInfoEnabled()) {
            log.info("Dentro del método " + metodo, metodo);
        }
        // The same debug setting decides both the flag passed here and the LoggableStatement cast
        // below.
        PreparedStatement pstmt = TrUtil.createPreparedStatement(conexion.getConexion(), query, log.isDebugEnabled());
        // Parameters are bound by position from 1. Strings go through setString; everything else
        // is cast to BigDecimal, so null goes to setBigDecimal and any other type fails with
        // ClassCastException, which the callers wrap as TrException.
        for (int i = 0; i < valores.length; i++) {
            if (valores[i] instanceof String) pstmt.setString(i + 1, (String) valores[i]);
            else pstmt.setBigDecimal(i + 1, (BigDecimal) valores[i]);
        }
        if (log.isDebugEnabled()) {
            log.debug(((LoggableStatement) pstmt).getQueryString(), metodo);
        }
        return pstmt;
    }

    /** Ejecuta un INSERT/UPDATE/DELETE y devuelve las filas afectadas. */
    private int ejecutar(String metodo, StringBuffer query, Object[] valores) throws TrException {
        PreparedStatement pstmt = null;
        try {
            pstmt = preparar(metodo, query, valores);
            int n = pstmt.executeUpdate();
            if (log.isDebugEnabled()) {
                log.debug("Filas afectadas: " + n, metodo);
            }
            return n;
        } catch (TrException te) {
            throw te;
        } catch (Exception ex) {
            // Any other failure is logged, then rethrown as a TrException built from the message
            // alone.
            log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            // Runs on success and on failure alike, so the statement is closed in both cases;
            // cerrar itself never throws.
            cerrar(pstmt);
        }
    }

    /** Ejecuta una consulta y devuelve sus filas como Object[] (como mucho maxFilas si es mayor que 0). */
    private ArrayList consultar(String metodo, StringBuffer query, Object[] valores, int maxFilas) throws TrException {
        PreparedStatement pstmt = null;
        try {
            pstmt = preparar(metodo, query, valores);
            ResultSet rs = pstmt.executeQuery();
            // Each row becomes an Object[] sized by the column count, with values taken by
            // getObject in column order.
            int columnas = rs.getMetaData().getColumnCount();
            ArrayList filas = new ArrayList();
            // The limit is tested before rs.next, so no row past the limit is fetched. With
            // maxFilas 1, next is called at most once; 0 or less returns all rows.
            while ((maxFilas <= 0 || filas.size() < maxFilas) && rs.next()) {
                Object[] fila = new Object[columnas];
                for (int i = 0; i < columnas; i++) {
                    fila[i] = rs.getObject(i + 1);
                }
                filas.add(fila);
            }
            rs.close();
            return filas;
        } catch (TrException te) {
            throw te;
        } catch (Exception ex) {
            log.error(ex);
            throw new TrException(ex.getMessage());
        } finally {
            cerrar(pstmt);
        }
    }

    private boolean existe(String metodo, StringBuffer query, Object[] valores) throws TrException {
        // Asks consultar for at most one row, so an existence check fetches a single row however
        // many the query would match.
        return !consultar(metodo, query, valores, 1).isEmpty();
    }

    private void cerrar(PreparedStatement pstmt) {
        // Close errors are logged and swallowed, so they never replace the result or an exception
        // already on its way out.
        try {
            if (pstmt != null) pstmt.close();
        } catch (Exception ex) {
            log.error(ex);
        }
    }
}
