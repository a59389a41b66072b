package ralreria.comp.bus;

import es.wawa.bus.faseType.FaseType;
import es.wawa.bus.metafaseType.MetafaseType;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.dao.TrExpedienteFaseDAO;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * DAO con las consultas de fases y organismos que se comunican al bus.
 */
public class TrBusDAO implements Serializable
{
    /**
     * Variable que guarda la conexion.
     */
    private Conexion conexion = null;

    /**
     * Variable para registrar las salidas.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor.
     *
     * @param _conexion Conexion a base de datos.
     */
    public TrBusDAO(Conexion _conexion)
    {
        conexion = _conexion;
    }

    /**
     * Obtiene las fases del expediente que hay que informar. El parámetro expYaInformado pretende distinguir cuando un expediente se inicia,
     * para evitar duplicados en la comunicación de fases
     * 
     * @param idExpediente TpoPK Identificador del expediente
     * @param expYaInformado boolean Indica si alguna vez se registró el expediente
     * @param idsExpFase ArrayList Contendrá los IDS de los expedientes en fase en caso de que queramos sobreescribir los existentes
     * @return FaseType[] Fases que informar
     * @throws TrException En caso de error en su operación de acceso a base de datos
     */
    public FaseType[] obtenerFasesAInformar(TpoPK idExpediente, boolean expYaInformado, ArrayList idsExpFase) throws TrException
    {
        // Each query method stops early when the connection object is missing.
        if (conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        ArrayList lst = new ArrayList();
        FaseType[] aFases = (FaseType[]) null;

        log.debug(new StringBuffer("Entrando en obtenerFasesAInformar(").append(idExpediente.toString()).append(")").toString());
        String sWhere = "";
        // Builds one placeholder per id. For example, 3 ids give "AND EF.X_EXEF IN (?,?,?)". An
        // empty list leaves sWhere empty, so it behaves like null and the pending-notification
        // filter applies.
        if(idsExpFase != null)
        {
            for(int i=0;i<idsExpFase.size();i++)
            {
                if (i>0)
                {
                    sWhere = new StringBuffer(String.valueOf(sWhere)).append(",").toString();
                }    
                sWhere = new StringBuffer(String.valueOf(sWhere)).append("?").toString();
            }
            if (!"".equals(sWhere))
                sWhere = new StringBuffer("AND EF.X_EXEF IN (").append(sWhere).append(")").toString();
        }

        try
        {
            StringBuffer query = new StringBuffer("SELECT EF.X_EXEF,");
            query.append(" EF.FASE_X_FASE as IDFASE,");
            query.append(" F.C_NOMBRE as NOMBFASE,");
            query.append(" EF.T_OBSERVACIONES as OBS,");
            query.append(" EF.F_ENTRADA as FECHENTRADA,");
            query.append(" EF.F_SALIDA as FECHSALIDA,");
            query.append(" EF.F_LIMITE as FECHLIMITE,");
            query.append(" EF.L_INFORMADO as INFORMADO,");
            query.append(" EF.L_INFORMADO_FIN as INFORMADOFIN,");
            query.append(" M.C_NOMBRE as NOMBMETAFASE,");
            query.append(" T.D_TRANSICION as DESCTRANS");
            query.append(" FROM TR_EXPEDIENTES_EN_FASE EF,");
            query.append(" TR_TIPOS_EVOLUCIONES TE,");
            query.append(" TR_METAFASES M,");
            query.append(" TR_FASES F,");
            query.append(" TR_TRANSICIONES T");
            query.append(" WHERE EXPE_X_EXPE = ? ");
            // With no ids to overwrite, only phases still pending notification are read: open ones
            // whose start was not reported, or closed ones whose end was not reported. With ids
            // given, this filter is dropped and the listed phases are returned whatever their
            // flags.
            if ("".equals(sWhere))
            {
                query.append("AND ((F_SALIDA IS NULL AND L_INFORMADO = 'N') ");
                query.append(" OR (F_SALIDA IS NOT NULL AND L_INFORMADO_FIN = 'N'))");
            }
            // A phase is reported only if its evolution type, phase, metaphase and transition all
            // have L_INFORMAR = 'S'. If any one is 'N', the row is excluded.
            query.append(" AND TE.X_TIEV = EF.TIEV_X_TIEV");
            query.append(" AND TE.L_INFORMAR = 'S'");
            query.append(" AND F.X_FASE = EF.FASE_X_FASE");
            query.append(" AND F.L_INFORMAR = 'S'");
            query.append(" AND M.X_META = F.META_X_META");
            query.append(" AND M.L_INFORMAR = 'S'");
            query.append(" AND T.X_TRAN = EF.TRAN_X_TRAN");
            query.append(" AND T.L_INFORMAR = 'S' ");
            query.append(sWhere);
            // Ordering by X_EXEF keeps the returned phases in a stable order.
            query.append(" ORDER BY EF.X_EXEF");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1, idExpediente.getPkVal());

            //ids de expedientes en fase indicados
            if (idsExpFase != null)
            {
                // Parameter 1 is the file id, so phase ids start at index 2 in the same order as
                // the placeholders. They are bound as strings via toString().
                for(int i=0;i<idsExpFase.size();i++)
                {
                    pstmt.setString(i+2, idsExpFase.get(i).toString());
                }
            }

            // The cast relies on createPreparedStatement having been given the same debug flag.
            // Keep both conditions in step.
            if (log.isDebugEnabled())
            {
                log.debug(((LoggableStatement)pstmt).getQueryString());
            }

            rs = pstmt.executeQuery();
            String obs,informado;
            Timestamp fechaSalida;
            while (rs.next())
            {
                FaseType fase = new FaseType();

                //idExpediente
                fase.setIdExpediente(idExpediente.toString());

                //idtramitador
                fase.setIdTramitador(obtenerIdTramitador());

                //idFase
                fase.setIdFase(rs.getString("X_EXEF"));

                //fase
                fase.setFase(TrUtil.shortString(rs.getString("NOMBFASE"), 30));

                //denominacion
                fase.setDenominacion(rs.getString("NOMBFASE"));

                //observaciones
                obs = rs.getString("OBS");
                if (obs != null)
                {
                    // Observations are cut to 200 characters and left unset when the column is
                    // null.
                    fase.setObservaciones(TrUtil.shortString(obs, 200));
                }

                //fechaInicio
                fase.setFechaInicio(TrUtil.obtenerFechaUtil(rs.getTimestamp("FECHENTRADA"), "DD/MM/YYYY HH24:MI:SS"));

                //fechaMaxima
                Timestamp fechaLimite = rs.getTimestamp("FECHLIMITE");
                // Optional dates are set only when present. The start date is always formatted.
                if (fechaLimite != null)
                {
                    fase.setFechaMaxima(TrUtil.obtenerFechaUtil(fechaLimite, "DD/MM/YYYY HH24:MI:SS"));
                }

                //fechaFin
                fechaSalida = rs.getTimestamp("FECHSALIDA");
                if (fechaSalida != null)
                {
                    fase.setFechaFin(TrUtil.obtenerFechaUtil(fechaSalida, "DD/MM/YYYY HH24:MI:SS"));
                }

                //estado
                informado = rs.getString("INFORMADO");
                rs.getString("INFORMADOFIN");
                // Phases default to open. A closed phase whose start was never reported becomes
                // ABIERTACERRADA only when the file was already reported, so its opening and
                // closing travel together. Otherwise it is sent as CERRADA.
                fase.setEstado(TrBus.ESTADO_FASE_ABIERTA);
                if (fechaSalida == null)
                {
                    if ("N".equals(informado))
                    {
                        fase.setEstado(TrBus.ESTADO_FASE_ABIERTA);
                    }
                }
                else if (fechaSalida != null)
                {
                    if ("N".equals(informado) && expYaInformado)
                    {
                        fase.setEstado(TrBus.ESTADO_FASE_ABIERTACERRADA);
                    }
                    else
                    {
                        fase.setEstado(TrBus.ESTADO_FASE_CERRADA);
                    }
                }

                //metafase
                MetafaseType metafase = new MetafaseType();
                metafase.setNombre(TrUtil.shortString(rs.getString("NOMBMETAFASE"), 30));
                fase.setMetafase(metafase);

                //condicion
                fase.setCondicion(rs.getString("DESCTRANS"));

                lst.add(fase);
            }
            rs.close();
            pstmt.close();

            // When no row matches, an empty array is returned rather than null.
            aFases = new FaseType[lst.size()];
            aFases = (FaseType[]) lst.toArray(aFases);

            log.debug(new StringBuffer("Hay ").append(aFases.length).append(" fases que informar").toString());
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled()) 
            {
                log.error(ex);
            }
            // Any failure, including SQL errors, is rethrown as TrException with only the message.
            // The stack trace is kept only in the log.
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        return aFases;
    }

    /**
     * Marca como informadas las fases que se le pasan por parámetros
     * 
     * @param fases FaseType[] Fases que se marcarán como informadas
     * @throws TrException En caso de error en su operacion de acceso a base de datos
     */
    public void actualizarInformadoFase(FaseType[] fases) throws TrException
    {
        try
        {
            TrExpedienteFaseDAO expFaseDAO = new TrExpedienteFaseDAO(conexion);
            // A null array, or a phase with a null id or state, fails here and is rethrown as
            // TrException.
            TpoPK[] ids = new TpoPK[fases.length];
            ArrayList idsFin = new ArrayList();
            for(int i=0;i<fases.length;i++)
            {
                ids[i]=new TpoPK(fases[i].getIdFase().toString());
                // Every phase passed in is marked as informed at start. Only phases in state
                // CERRADA also get their end marked as informed.
                if (fases[i].getEstado().equals(TrBus.ESTADO_FASE_CERRADA))
                {
                    idsFin.add(new TpoPK(fases[i].getIdFase().toString()));
                }
            }
            expFaseDAO.actualizarInformado(ids,"S");
            // The end-flag update is skipped when no phase is closed.
            if (idsFin.size()>0)
            {
                expFaseDAO.actualizarInformadoFin(idsFin,"S");
            }
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled()) 
            {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
    }

    /**
     * Método que devuelve el Id de Tramitador (Identificador w@ndA
     * del componente cuyo nombre es el mismo que el sistema por defecto).
     * 
     * @return String Identificador  w@ndA del componente
     * @throws TrException En caso de error en su operacion de acceso a base de datos
     */
    public String obtenerIdTramitador() throws TrException
    {
        if (conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        String idTramitador = null;

        log.debug("Devolvemos el Id de Tramitador (Identificador w@ndA del componente cuyo nombre es el mismo que el sistema por defecto)"); //$NON-NLS-1$

        try
        {
            //obtención del identificador w@ndA del componente cuyo nombre
            //es el mismo que el sistema por defecto
            StringBuffer query = new StringBuffer("SELECT C_NIWA"); //$NON-NLS-1$
            query.append(" FROM TR_COMPONENTES"); //$NON-NLS-1$
            // The component is looked up by the name stored in constant TRSTMA. The scalar
            // subquery must yield one row; more than one makes the query fail.
            query.append(" WHERE C_NOMBRE = (SELECT V_CONSTANTE"); //$NON-NLS-1$
            query.append(" FROM GN_CONSTANTES"); //$NON-NLS-1$
            query.append(" WHERE C_CONSTANTE = 'TRSTMA') "); //$NON-NLS-1$

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            if (log.isDebugEnabled())
            {
                log.debug(((LoggableStatement)pstmt).getQueryString());
            }
            rs = pstmt.executeQuery();
            // If no component matches, null is returned.
            if (rs.next())
            {
                idTramitador = rs.getString(1);
            }

            rs.close();
            pstmt.close();
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled()) 
            {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        return idTramitador;
    }

    /**
     * Método que devuelve el CIWA del organismo en el que está el componente cuyo nombre
     * es el mismo que el sistema por defecto.
     * 
     * @return String con el CIWA del organismo en el que esta el componente
     * @throws TrException En caso de error en su operacion de acceso a base de datos
     */
    public String obtenerCiwaOrganismo() throws TrException
    {
        if (conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        String ciwaOrg = null;

        log.debug("Devolvemos el CIWA del organismo en el que está el componente cuyo nombre es el mismo que el sistema por defecto"); //$NON-NLS-1$

        try
        {
            //obtención del CIWA del organismo en el que está el componente cuyo nombre
            //es el mismo que el sistema por defecto
            StringBuffer query = new StringBuffer("SELECT C_CIWA"); //$NON-NLS-1$
            query.append(" FROM GN_UNI_ORG"); //$NON-NLS-1$
            query.append(" WHERE X_UORG = (SELECT UORG_X_UORG"); //$NON-NLS-1$
            query.append(" FROM TR_COMPONENTES"); //$NON-NLS-1$
            query.append(" WHERE C_NOMBRE = (SELECT V_CONSTANTE"); //$NON-NLS-1$
            query.append(" FROM GN_CONSTANTES"); //$NON-NLS-1$
            // Same TRSTMA lookup as obtenerIdTramitador, followed up to the organisational unit of
            // that component.
            query.append(" WHERE C_CONSTANTE = 'TRSTMA'))"); //$NON-NLS-1$

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            if (log.isDebugEnabled())
            {
                log.debug(((LoggableStatement)pstmt).getQueryString());
            }
            rs = pstmt.executeQuery();
            // If the component or its unit is not found, null is returned.
            if (rs.next())
            {
                ciwaOrg = rs.getString(1);
            }

            rs.close();
            pstmt.close();
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled()) 
            {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        return ciwaOrg;
    }

    /**
     * Método que obtiene el dato CIWA del organismo tramita
     * 
     * @param idExpediente TpoPK Identificador del expediente
     * @return String CIWA del organismo
     * @throws TrException En caso de error en su operacion de acceso a base de datos
     */
    public String obtenerCiwaOrganismoTramita(TpoPK idExpediente) throws TrException
    {
        if (conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        String ciwaOrg = null;

        log.debug("Devolvemos el CIWA del organismo tramita"); //$NON-NLS-1$

        try
        {
            //obtención del CIWA del organismo tramita
            StringBuffer query = new StringBuffer("SELECT C_CIWA"); //$NON-NLS-1$
            query.append(" FROM GN_UNI_ORG"); //$NON-NLS-1$
            query.append(" WHERE X_UORG ="); //$NON-NLS-1$
            query.append(" (SELECT UORG_X_UORG_TRAM"); //$NON-NLS-1$
            query.append(" FROM TR_TIPOS_EVOLUCIONES"); //$NON-NLS-1$
            query.append(" WHERE X_TIEV ="); //$NON-NLS-1$
            // The inner subquery over TR_CAMBIOS_EVOLEXPS must give at most one row for the file,
            // or the query fails. With no row, null is returned.
            query.append(" (SELECT VEFL_X_TIEV"); //$NON-NLS-1$
            query.append(" FROM TR_CAMBIOS_EVOLEXPS"); //$NON-NLS-1$
            query.append(" WHERE EXPE_X_EXPE = ?))"); //$NON-NLS-1$

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBigDecimal(1, idExpediente.getPkVal());

            if (log.isDebugEnabled())
            {
                log.debug(((LoggableStatement)pstmt).getQueryString());
            }
            rs = pstmt.executeQuery();
            if (rs.next())
            {
                ciwaOrg = rs.getString(1);
            }

            rs.close();
            pstmt.close();
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled()) 
            {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        return ciwaOrg;
    }

    /**
     * Método que devuelve los expedientes en fase del expediente indicado.
     * 
     * @param idExpediente TpoPK Identificador del expediente
     * @return HashMap Contiene como clave el id del expediente en fase (X_EXEF) y como valor
     * una cadena separada por ';' con:
     * - Id del expediente en la fase X_EXEF
     * - Indicador de si ha sido informada
     * - Indicador de si se ha informado su cierre 
     * @throws TrException En caso de error en su operacion de acceso a base de datos
     */
    public HashMap obtenerExpedientesEnFaseExp(TpoPK idExpediente) throws TrException
    {
        if (conexion == null)
        {
            throw new TrException("Se ha perdido la conexión");
        }
        Connection conn = conexion.getConexion();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        HashMap hashExpFase = new HashMap();

        log.debug("Devolvemos el CIWA del organismo en el que está el componente cuyo nombre es el mismo que el sistema por defecto"); //$NON-NLS-1$

        try
        {
            //obtención de los expedientes en fase del expediente
            StringBuffer query = new StringBuffer("SELECT X_EXEF, L_INFORMADO, L_INFORMADO_FIN"); //$NON-NLS-1$
            query.append(" FROM TR_EXPEDIENTES_EN_FASE "); //$NON-NLS-1$
            query.append(" WHERE EXPE_X_EXPE = ?"); //$NON-NLS-1$

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            pstmt.setBigDecimal(1, idExpediente.getPkVal());

            if (log.isDebugEnabled())
            {
                log.debug(((LoggableStatement)pstmt).getQueryString());
            }
            rs = pstmt.executeQuery();
            String sExpFase = null;
            String sInformado = null;
            String sInfFin = null;
            while (rs.next())
            {
                sExpFase = rs.getString("X_EXEF");
                sInformado = rs.getString("L_INFORMADO");
                sInfFin = rs.getString("L_INFORMADO_FIN");
                // The value has the form "X_EXEF;L_INFORMADO;L_INFORMADO_FIN", for example
                // "12;S;N". A null flag is written as the text "null".
                String value = new StringBuffer(String.valueOf(sExpFase)).append(";").append(sInformado).append(";").append(sInfFin).toString();
                // The key is X_EXEF as a string, so each phase row has exactly one entry. A file
                // without phases gives an empty map.
                hashExpFase.put(sExpFase,value);
            }

            rs.close();
            pstmt.close();
        }
        catch (Exception ex)
        {
            if (log.isErrorEnabled()) 
            {
                log.error(ex);
            }
            throw new TrException(ex.getMessage());
        }
        finally
        {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

        return hashExpFase;
    }
}
