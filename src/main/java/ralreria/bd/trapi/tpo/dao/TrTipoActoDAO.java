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
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoActo;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

// ----------------------------------------------------------------------------
/**
 * Fichero que contiene la clase Java: <I> DAO de la tabla TR_TIPOS_ACTOS </I><BR>
 * Nombre Cl&aacute;sula: TpoPK<BR>
 * Nombre Objeto Cl&aacute;sula: pkVal<BR>
 * Tipo Variable Objeto Cl&aacute;sula: BigDecimal<BR>
 * Nombre Secuencia: <B>TR_S_TIAC</B><BR>
 */
public final class TrTipoActoDAO implements Serializable
{
    /**
     * DAO over TR_TIPOS_ACTOS, working on the connection given at construction. Every method
     * rejects a null connection with a TrException before touching it.
     */
    private Conexion conexion = null;

    private Log log = new Log (this.getClass().getName());

    // ==========================================================================
    /**
     * Constructor de la clase DAO.
     */
    public TrTipoActoDAO (Conexion _conexion)
    {
        conexion = _conexion;
    }


    // ==========================================================================
    /**
     * M&eacute;todo que inserta en la base de datos el objeto pedido como primer par&aacute;metro.
     *
     * @param tipoActo Elemento a insertar en BBDD.
     * @return TpoPK Con el identificador de la fila insertada.
     * @throws TrException Excepci&oacute;n lanzada.
     */
    public TpoPK insertarTipoActo (TrTipoActo tipoActo) throws TrException
    {
        // Inserts a tipo de acto with a key taken from TR_S_TIAC and returns that key, or a key of
        // 0 if no row was inserted.
        if (conexion == null)
        {
            throw new TrException ("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        TpoPK idTipAct = new TpoPK( BigDecimal.valueOf( 0 ) );
        final String METHOD_NAME = "insertarTipoActo(TrTipoActo)";

        if (log.isInfoEnabled())
        {
            log.info( "Dentro del método " + METHOD_NAME, METHOD_NAME);
            StringBuffer sb = new StringBuffer ("Parámetros :: ");
            sb.append("tipoActo : ").append (tipoActo);
            log.info( sb.toString(), METHOD_NAME);
        }

        try
        {
            // The primary key comes from the TR_S_TIAC sequence before the INSERT and is written
            // explicitly as X_TIAC. A failed insert still consumes a sequence value.
            idTipAct.setPkVal( conexion.obtenerValorSecuencia( "TR_S_TIAC" ));
        	
            if (log.isDebugEnabled())
            {
                log.debug( "Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TIAC\")", METHOD_NAME);
                log.debug( "Valor de la secuencia: " + idTipAct, METHOD_NAME);
            }

            StringBuffer query = new StringBuffer ("INSERT INTO TR_TIPOS_ACTOS ");
            query.append ("(X_TIAC,C_ABREVIATURA, ");
            query.append ("D_DESCRIPCION, STMA_X_STMA) ");
            query.append ("VALUES (?,?,?,?)");

            pstmt = TrUtil.createPreparedStatement( conn, query, log.isDebugEnabled());

	    pstmt.setBigDecimal( 1, idTipAct.getPkVal());
            pstmt.setString( 2, tipoActo.getABREVIATURA());
            pstmt.setString( 3, tipoActo.getDESCRIPCION());
            // The system reference and its key are dereferenced without checks. A tipo de acto
            // with no system ends in a NullPointerException, which the catch turns into a
            // TrException.
            pstmt.setBigDecimal( 4, tipoActo.getSTMA().getREFSTMA().getPkVal());

            if (log.isDebugEnabled())
            {
                // The cast is only made under the same debug flag that was passed to
                // createPreparedStatement, so both checks must stay in step.
                log.debug( ((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();

            if (n > 0)
            {
                if (log.isDebugEnabled())
                {
                    log.debug( ("return " + idTipAct), METHOD_NAME);
                }

                // On success the new key is also stored in the object the caller passed, so it can
                // be used for a later update or delete without a query.
                tipoActo.setREFTIPOACTO( idTipAct);
                return idTipAct;
            }
            else
            {
                // When no row was inserted, the returned key is reset to 0 and the caller's object
                // is left unchanged.
                idTipAct.setPkVal( BigDecimal.valueOf( 0 ));
            }
        }
        catch ( Exception ex)
        {
            if (log.isErrorEnabled())
            {
                log.error( ex);
            }

            // Every failure, SQL or not, leaves as a TrException that carries only the original
            // message.
            throw new TrException (ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }

        if (log.isDebugEnabled())
        {
            log.debug( ("return " + idTipAct), METHOD_NAME);
        }

        return idTipAct;
    }


    // ==========================================================================
    /**
     * M&eacute;todo que modifica en la base de datos el objeto pedido como primer par&aacute;metro.
     *
     * @param tipoActo Elemento a modificar en BBDD.
     * @return int Con el n&uacute;mero de filas modificadas.
     * @throws TrException Excepci&oacute;n lanzada.
     */
    public int modificarTipoActo (TrTipoActo tipoActo) throws TrException
    {
        // Updates the abbreviation, description and system of the row whose key is in the object,
        // and returns the number of rows changed.
        if (conexion == null)
        {
            throw new TrException ("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "modificarTipoActo(TrTipoActo)";

        if (log.isInfoEnabled())
        {
            log.info( "Dentro del método " + METHOD_NAME, METHOD_NAME );
            StringBuffer sb = new StringBuffer ("Parámetros :: ");
            sb.append("tipoActo : ").append (tipoActo);
            log.info( sb.toString(), METHOD_NAME );
        }

        try
        {
	    StringBuffer query = new StringBuffer ("UPDATE TR_TIPOS_ACTOS ");
            query.append ("SET  C_ABREVIATURA = ?, ");
            query.append ("D_DESCRIPCION = ?, ");
            query.append ("STMA_X_STMA = ? ");
            query.append ("WHERE X_TIAC = ?");

            pstmt = TrUtil.createPreparedStatement( conn, query, log.isDebugEnabled() );

            pstmt.setString( 1, tipoActo.getABREVIATURA());
            pstmt.setString( 2, tipoActo.getDESCRIPCION());
            pstmt.setBigDecimal( 3, tipoActo.getSTMA().getREFSTMA().getPkVal());
            // The row is located by the key already stored in the object. The other columns are
            // overwritten with the object's current values, including null ones.
            pstmt.setBigDecimal( 4, tipoActo.getREFTIPOACTO().getPkVal());

            if (log.isDebugEnabled())
            {
                log.debug( ((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();
            // 0 means no row has that key. It does not raise an error.
            return n;
        }
        catch ( Exception ex)
        {
            if (log.isErrorEnabled())
            {
                log.error( ex);
            }

            throw new TrException (ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }


    // ==========================================================================
    /**
     * M&eacute;todo que elimina en la base de datos el objeto pedido como primer par&aacute;metro.
     *
     * @return int Con el n&uacute;mero de filas eliminadas.
     * @param idTipAct Identificador del registro a eliminar.
     * @throws TrException Excepci&oacute;n lanzada.
     */
    public int eliminarTipoActo (TpoPK idTipAct) throws TrException
    {
        // Deletes the row with the given key and returns the number of rows deleted.
        if (conexion == null)
        {
            throw new TrException ("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        final String METHOD_NAME = "eliminarTipoActo(TpoPK)";

        if (log.isInfoEnabled())
        {
            log.info( "Dentro del método " + METHOD_NAME, METHOD_NAME );
            StringBuffer sb = new StringBuffer ("Parámetros :: ");
            sb.append("idTipAct : ").append (idTipAct);
            log.info( sb.toString(), METHOD_NAME );
        }

        try
        {
	    StringBuffer query = new StringBuffer ("DELETE FROM TR_TIPOS_ACTOS ");
            query.append ("WHERE X_TIAC = ?");

            pstmt = TrUtil.createPreparedStatement( conn, query, log.isDebugEnabled() );

	    pstmt.setBigDecimal( 1, idTipAct.getPkVal());

            if (log.isDebugEnabled())
            {
                log.debug( ((LoggableStatement) pstmt).getQueryString(), METHOD_NAME);
            }

            int n = pstmt.executeUpdate();
            pstmt.close();
            // Returns 0 when no row has that key.
            return n;
        }
        catch ( Exception ex)
        {
            if (log.isErrorEnabled())
            {
                log.error( ex);
            }

            throw new TrException (ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, null);
        }
    }


    // ==========================================================================
    /**
     * M&eacute;todo que recupera uno o varios registros de la base de
     * datos correspondientes a la b&uacute;squeda efectuada, podr&aacute;
     * efectuarse a partir de un identificador &uacute;nico o de un conjunto
     * de condiciones determinado por un where.
     *
     * @param idTipAct es el identificador &uacute;nico del objeto
     *        TpoPK.
     * @param where Es el conjunto de condiciones expl&iacute;citas que
     *        se desea sean tenidas en cuenta en la b&uacute;squeda.
     * @param orderBy es una expresi&oacute;n que indica el orden del
     *        resultado de la b&uacute;squeda.
     * @return TrTipoActo[] Array con todos los objetos recuperados en la
     *        b&uacute;squeda.
     * @throws TrException Excepci&oacute;n lanzada.
     * @see ClausulaWhere
     * @see ClausulaOrderBy
     */
    public TrTipoActo[] obtenerTipoActo (TpoPK idTipAct, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
    {
        // Lists tipos de acto with their system data. The list can be limited to one key, to the
        // caller's where, or to both, and it is sorted by the caller's order by.
        if (conexion == null)
        {
            throw new TrException ("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();

        String strWhere = new String ("");
        String strOrderBy = new String ("");
        TrTipoActo[] arrayTipAct = ( TrTipoActo[])null;

        // A null id is replaced by an empty TpoPK so getPkVal can be called below without a null
        // check.
        if (idTipAct == null)
        {
            idTipAct = new TpoPK();
        }

        // Obtenemos el nombre del metodo que se ejecuta.
        final String METHOD_NAME = "obtenerTipoActo(TpoPK, ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled())
        {
            log.info( "Dentro del método " + METHOD_NAME, METHOD_NAME );
            StringBuffer sb = new StringBuffer ("Parámetros :: ");
            sb.append("idTipAct : ").append (idTipAct);
            log.info( sb.toString(), METHOD_NAME );
        }

        try
        {
            // Creando una clausula WHERE
            strWhere = GeneradorWhere.generarWhere (where);

            if (log.isDebugEnabled())
            {
                log.debug( "Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME );
            }

            strOrderBy = GeneradorOrderBy.generarOrderBy (orderBy);

            if (log.isDebugEnabled())
            {
                log.debug( "Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME );
            }

	    // Si el identificador no esta informado, la condicion
            // (X_TIAC = ? OR ? IS NULL) trae todos los registros que
            // cumplan la clausula WHERE.
            StringBuffer query = new StringBuffer("SELECT X_TIAC, ");
            query.append ("C_ABREVIATURA, ");
            query.append ("D_DESCRIPCION, ");
            query.append ("STMA_X_STMA, ");
            query.append ("X_STMA, ");
            query.append ("C_SISTEMA, ");
            query.append ("D_SISTEMA ");
            query.append ("FROM TR_TIPOS_ACTOS, ");
            query.append ("GN_SISTEMAS ");
	        query.append (strWhere);
            // A non-empty strWhere is taken to already contain the WHERE keyword, so the fixed
            // conditions are chained with AND. An empty one needs its own WHERE.
            query.append (strWhere.equals("") ? " WHERE " : " AND ");
            query.append ("(X_TIAC = ? OR ? IS NULL) AND ");
            // This joins each tipo de acto to its system in GN_SISTEMAS. A tipo de acto whose
            // system has no row there is not returned.
            query.append ("STMA_X_STMA = X_STMA ");
	        query.append (strOrderBy);

            pstmt = TrUtil.createPreparedStatement( conn, query, log.isDebugEnabled() );
 
            // The same value must be bound to both placeholders of (X_TIAC = ? OR ? IS NULL). The
            // second one decides whether the id filter applies at all.
            pstmt.setBigDecimal( 1, idTipAct.getPkVal());
            pstmt.setBigDecimal( 2, idTipAct.getPkVal());

            if (log.isDebugEnabled())
            {
                log.debug( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
            }

            // Ejecutando la consulta
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                TrTipoActo tipAct = new TrTipoActo();
                tipAct.setREFTIPOACTO( new TpoPK( rs.getBigDecimal( "X_TIAC" )));
                tipAct.setABREVIATURA( rs.getString( "C_ABREVIATURA" ));
                tipAct.setDESCRIPCION( rs.getString( "D_DESCRIPCION" ));
                TrSistema stma = new TrSistema();
                stma.setREFSTMA( new TpoPK( rs.getBigDecimal( "STMA_X_STMA" )));
                stma.setCODSTMA( rs.getString( "C_SISTEMA" ));
                stma.setDESCRIPCION( rs.getString( "D_SISTEMA" ));
                tipAct.setSTMA( stma );
                lst.add(tipAct);
            }

            rs.close();
            pstmt.close();

            // When nothing matches, the result is an empty array, never null.
            arrayTipAct = new TrTipoActo[lst.size()];
            arrayTipAct = (TrTipoActo[])lst.toArray(arrayTipAct);

            return arrayTipAct;
        }
        catch ( Exception ex)
        {
            if (log.isErrorEnabled())
            {
                log.error( ex);
            }

            throw new TrException (ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }


    // ==========================================================================
    /**
     * M&eacute;todo que recupera uno o varios registros de la base de
     * datos correspondientes a la b&uacute;squeda efectuada. En este
     * caso la b&uacute;squeda se efect&uacute;a a partir del tipo de
     * evoluci&oacute;n.
     *
     * @param idTipAct es el identificador &uacute;nico del objeto
     *        TpoPK.
     * @param idDDP es el identificador del tipo de evoluci&oacute;n.
     * @param existeParrafo indica si se a&ntilde;aden los tipos de acto
     *        asociados a variables.
     * @param where Es el conjunto de condiciones expl&iacute;citas que
     *        se desea sean tenidas en cuenta en la b&uacute;squeda.
     *
     * @param orderBy es una expresi&oacute;n que indica el orden del
     *        resultado de la b&uacute;squeda.
     * @return TrTipoActo[] Array con todos los objetos recuperados en la
     *        b&uacute;squeda.
     * @throws TrException Excepci&oacute;n lanzada.
     * @see ClausulaWhere
     * @see ClausulaOrderBy
     */
    public TrTipoActo[] obtenerTipoActo (TpoPK idTipAct, TpoPK idDDP, boolean existeParrafo, ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
    {
        // Lists tipos de acto reached through transitions or through document variables,
        // optionally limited to one key and one evolution type. When existeParrafo is true, it
        // adds every tipo de acto tied to a variable.
        if (conexion == null)
        {
            throw new TrException ("Se ha perdido la conexión");
        }

        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst = new ArrayList();

        String strWhere = new String ("");
        String strOrderBy = new String ("");
        TrTipoActo[] arrayTipAct = ( TrTipoActo[])null;

        // Obtenemos el nombre del metodo que se ejecuta.
        final String METHOD_NAME = "obtenerTipoActo(TpoPK, TpoPK,ClausulaWhere, ClausulaOrderBy)";

        if (log.isInfoEnabled())
        {
            log.info( "Dentro del método " + METHOD_NAME, METHOD_NAME );
            StringBuffer sb = new StringBuffer ("Parámetros :: ");
            sb.append("idTipAct : ").append (idTipAct);
            log.info( sb.toString(), METHOD_NAME );
        }

        try
        {
            // Creando una clausula WHERE
            strWhere = GeneradorWhere.generarWhere (where);

            if (log.isDebugEnabled())
            {
                log.debug( "Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME );
            }

            strOrderBy = GeneradorOrderBy.generarOrderBy (orderBy);

            if (log.isDebugEnabled())
            {
                log.debug( "Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME );
            }

            // Union de los tipos de acto asociados a transiciones y de los
            // asociados a variables; los parametros opcionales se repiten
            // en ambas partes.
            StringBuffer query = new StringBuffer( "SELECT DISTINCT" );
            query.append( " TR_TIPOS_ACTOS.X_TIAC" );
            query.append( ",TR_TIPOS_ACTOS.C_ABREVIATURA" );
            query.append( ",TR_TIPOS_ACTOS.D_DESCRIPCION" );
            query.append( ",TR_TIPOS_ACTOS.STMA_X_STMA" );
            query.append( " FROM TR_TIPOS_ACTOS" );
            query.append( ",TR_TRANSICIONES" );
            query.append( ",TR_TRANSICIONES_X_TIPOS_EVOLS" );
            // The caller's where is repeated in every block of the union. Its conditions may only
            // name tables present in all of them, in practice TR_TIPOS_ACTOS, or the statement
            // fails to parse.
            query.append( strWhere );
            query.append( strWhere.equals( "" ) ? " WHERE " : " AND " );
            query.append( " TR_TIPOS_ACTOS.X_TIAC  = TR_TRANSICIONES.TIAC_X_TIAC" );
            query.append( " AND TR_TRANSICIONES.X_TRAN = TR_TRANSICIONES_X_TIPOS_EVOLS.TRAN_X_TRAN" );

            if ( idTipAct != null )
            {
                query.append( " AND TR_TIPOS_ACTOS.X_TIAC = ?" );
            }

            if ( idDDP != null )
            {
                query.append( " AND TR_TRANSICIONES_X_TIPOS_EVOLS.TIEV_X_TIEV = ?" );
            }

            // UNION drops rows repeated between blocks, so a tipo de acto reached both through a
            // transition and through a variable appears only once.
            query.append( " UNION" );
            query.append( " SELECT DISTINCT" );
            query.append( " TR_TIPOS_ACTOS.X_TIAC" );
            query.append( ",TR_TIPOS_ACTOS.C_ABREVIATURA" );
            query.append( ",TR_TIPOS_ACTOS.D_DESCRIPCION" );
            query.append( ",TR_TIPOS_ACTOS.STMA_X_STMA" );
            query.append( " FROM TR_TIPOS_ACTOS" );
            query.append( ",TR_VARIABLES" );
            query.append( ",TR_VARIABLES_TIPDOC" );
            query.append( ",TR_DOCPER_X_TIPOS_EVOL" );
            query.append( strWhere );
            query.append( strWhere.equals( "" ) ? " WHERE " : " AND " );
            query.append( " TR_TIPOS_ACTOS.X_TIAC = TR_VARIABLES.TIAC_X_TIAC" );
            query.append( " AND TR_VARIABLES.STMA_X_STMA = TR_TIPOS_ACTOS.STMA_X_STMA" );
            query.append( " AND TR_VARIABLES_TIPDOC.VARI_X_VARI = TR_VARIABLES.X_VARI" );
            query.append( " AND TR_VARIABLES_TIPDOC.TIDO_X_TIDO = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO" );

            if ( idTipAct != null )
            {
                query.append( " AND TR_TIPOS_ACTOS.X_TIAC = ?" );
            }

            if ( idDDP != null )
            {
                query.append( " AND TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ?" );
            }

            // This block does not filter by idTipAct or idDDP, so when existeParrafo is true the
            // result also holds every tipo de acto tied to a variable that meets the caller's
            // where, whatever ids were passed.
            if( existeParrafo)
            {
                query.append( " UNION" );
                query.append( " SELECT DISTINCT" );
                query.append( " TR_TIPOS_ACTOS.X_TIAC" );
                query.append( ",TR_TIPOS_ACTOS.C_ABREVIATURA" );
                query.append( ",TR_TIPOS_ACTOS.D_DESCRIPCION" );
                query.append( ",TR_TIPOS_ACTOS.STMA_X_STMA" );
                query.append( " FROM TR_TIPOS_ACTOS" );
                query.append( ",TR_VARIABLES" );
                query.append( ",TR_VARIABLES_TIPDOC" );
                query.append( ",TR_DOCPER_X_TIPOS_EVOL" );
                query.append( strWhere );
                query.append( strWhere.equals( "" ) ? " WHERE " : " AND " );
                query.append( " TR_TIPOS_ACTOS.X_TIAC = TR_VARIABLES.TIAC_X_TIAC" );
                query.append( " AND TR_VARIABLES.STMA_X_STMA = TR_TIPOS_ACTOS.STMA_X_STMA" );
            }

            // The ORDER BY is appended once, after the last block, so it sorts the whole union. In
            // a UNION it can only refer to columns of the select list.
            query.append( strOrderBy );


            pstmt = TrUtil.createPreparedStatement( conn, query, log.isDebugEnabled() );
 

            // The bind order follows the order in which the placeholders were appended: id then
            // evolution type for the transitions block, then the same pair for the variables
            // block. The paragraph block adds no placeholders. For example, with both ids given,
            // indexes 1 and 3 get idTipAct and 2 and 4 get idDDP; with only idDDP given, it takes
            // 1 and 2. Any change to the appended filters must be mirrored here.
            int i = 1;

            if( idTipAct != null)
            {
                pstmt.setBigDecimal( i++, idTipAct.getPkVal());
            }

            if( idDDP != null)
            {
                pstmt.setBigDecimal( i++, idDDP.getPkVal());
            }

            if( idTipAct != null)
            {
                pstmt.setBigDecimal( i++, idTipAct.getPkVal());
            }

            if( idDDP != null)
            {
                pstmt.setBigDecimal( i++, idDDP.getPkVal());
            }

            if (log.isDebugEnabled())
            {
                log.debug( ((LoggableStatement)pstmt).getQueryString(), METHOD_NAME );
            }

            // Ejecutando la consulta
            rs = pstmt.executeQuery();

            // Only the id, abbreviation, description and the system id are filled here. Unlike the
            // other overload, the system code and description stay unset.
            while (rs.next())
            {
                TrTipoActo tipAct = new TrTipoActo();
                tipAct.setREFTIPOACTO( new TpoPK( rs.getBigDecimal( "X_TIAC" )));
                tipAct.setABREVIATURA( rs.getString( "C_ABREVIATURA" ));
                tipAct.setDESCRIPCION( rs.getString( "D_DESCRIPCION" ));
                TrSistema stma = new TrSistema();
                stma.setREFSTMA( new TpoPK( rs.getBigDecimal( "STMA_X_STMA" )));
                tipAct.setSTMA( stma );
                lst.add( tipAct );
            }

            rs.close();
            pstmt.close();

            arrayTipAct = new TrTipoActo[lst.size()];
            arrayTipAct = (TrTipoActo[])lst.toArray( arrayTipAct );

            return arrayTipAct;
        }
        catch ( Exception ex)
        {
            if (log.isErrorEnabled())
            {
                log.error( ex);
            }

            throw new TrException (ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

}  // Fin de la clase TrTipoActoDAO
