package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.tpo.TpoString;
import ralreria.bd.trapi.tpo.TrConfiguracionBus;
import ralreria.exception.TrException;

/*
* La clase TrConfiguracionBusDAO es un objeto que accede a la base de datos con el fin
* de obtener la definicion del componente a invocar para calcular el bus.
*
* El resultado es un objeto TrConfiguracionBus que contiene la definicion 
* de la configuracion del bus.
*
*/
public final class TrConfiguracionBusDAO implements Serializable
{
    /**
     * Obtener configuracion de bus
     * @param conexion conexion a BBDD
     * @param idSistema id de sistema
     * @return Configuracion de Bus
     * @exception TrException si se produce un error en la api
     */
    public static TrConfiguracionBus obtenerConfiguracionBus(Conexion conexion, TpoPK idSistema) throws TrException
    {
        if(conexion == null)
            throw new TrException("Se ha perdido la conexi\u00f3n");

        TpoPK stmaDefecto = null;
        TpoPK compDefecto = new TpoPK();
        TpoString informarDef = new TpoString();
        TpoPK stma = null;
        TrConfiguracionBus configBus = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
          // The defaults are always read, even when idSistema is given. This call also fills
          // compDefecto and informarDef, which are needed later in the decision chain.
          stmaDefecto = getValoresPorDefecto(conexion, compDefecto, informarDef);

          StringBuffer query = new StringBuffer();
          query.append("SELECT DISTINCT V_CONEX_BUS ");                       
          query.append(" ,COMP_X_COMP_INF ");
          query.append(" FROM GN_SISTEMAS ");
          query.append(" ,TR_COMPONENTES " );
          // When COMP_X_COMP_INF is null, the condition matches every row of TR_COMPONENTES.
          // DISTINCT collapses those repeats into one row.
          query.append(" WHERE (X_COMP = COMP_X_COMP_INF OR COMP_X_COMP_INF IS NULL) ");
          query.append(" AND X_STMA = ? "); 


          // The caller's system is used only when both the TpoPK and its value are non-null.
          // Otherwise the default system is used.
          if(idSistema != null && idSistema.getPkVal() != null)
            stma = idSistema;
          else
            stma = stmaDefecto;

          pstmt = conexion.getConexion().prepareStatement(query.toString());

          pstmt.setBigDecimal(1, stma.getPkVal());

          rs = pstmt.executeQuery();

          // Only the first row is read. With no row, configBus stays null and is returned as null
          // just below.
          if(rs.next())
          {
             configBus = new TrConfiguracionBus();
             configBus.setCONEXIONBUS(rs.getString("V_CONEX_BUS"));
             
             BigDecimal idComp = rs.getBigDecimal("COMP_X_COMP_INF");
             
             if(idComp != null)
               configBus.setREFCOMPONENTE(new TpoPK(idComp));
          }//fin if
          rs.close();
          pstmt.close();
          // Precedence: a system with V_CONEX_BUS 'N' gets no component. Next, the system's own
          // component wins. Next, a default system marked 'N' turns the bus off. Last, the default
          // component is used, or the bus is turned off if there is none. For example, the system
          // is 'S' with no component and the default system is 'S' with component 12: the result
          // is 'S' with component 12.
          if(configBus == null) return configBus;
          //Comprobar estado y existencia de la configuracion de bus.
          if(configBus.getCONEXIONBUS().equalsIgnoreCase("N"))
          {
            configBus.setREFCOMPONENTE(null);
            return configBus;
          }
          //Si tiene un componente de referencia, se devuelve la configuracion.
          if(configBus.getREFCOMPONENTE() != null && 
             configBus.getREFCOMPONENTE().getPkVal() != null) 
                  return configBus;
          //No hay componente como referencia.
          if(informarDef.getStrVal().equalsIgnoreCase("N"))
          {
            //No hay por defecto
            configBus.setCONEXIONBUS("N");
            configBus.setREFCOMPONENTE(null);
            return configBus;
          }

          if (compDefecto != null && compDefecto.getPkVal() != null )
          {
            configBus.setREFCOMPONENTE(compDefecto); 
          } 
          else
            configBus.setCONEXIONBUS("N");
             
          return configBus;
        }//Fin Try
        catch(SQLException ex)
        {
          // Only SQLException is converted here. getValoresPorDefecto catches its own errors.
          throw new TrException(ex.getMessage());
        }
        finally
        {
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }

    }//Fin obtenerConfiguracionBus()

    /**
     * Reads the default system named by constant TRSTMA. idComp and informar are filled only when
     * that system exists. A null connection or any error returns an empty TpoPK and leaves both
     * untouched.
     */
    private final static TpoPK getValoresPorDefecto(Conexion conexion, 
                                                    TpoPK idComp,
                                                    TpoString informar )
    {
        if(conexion == null)
             return new TpoPK();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        TpoPK idStma = new TpoPK();

        // Obtencion del sistema por defecto
        String stmaPorDefecto = getGnFuValor(conexion, "TRSTMA");
        try
        {
          Connection conn = conexion.getConexion();
          pstmt = conn.prepareStatement("SELECT X_STMA , V_CONEX_BUS, COMP_X_COMP_INF FROM GN_SISTEMAS "+
                                        "WHERE C_SISTEMA = ?");
          // If the constant is missing, null is bound, "C_SISTEMA = NULL" matches no row, and the
          // outputs stay unset.
          pstmt.setString(1, stmaPorDefecto);

          rs = pstmt.executeQuery();

          if(rs.next())
          {
            idStma.setPkVal(rs.getBigDecimal("X_STMA"));
            idComp.setPkVal(rs.getBigDecimal("COMP_X_COMP_INF"));
            informar.setStrVal(rs.getString("V_CONEX_BUS"));
          } //fin if
          rs.close();
          pstmt.close();
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
        finally
        {
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
        return idStma;
    }//Fin getValoresPorDefecto()

    /**
     * Returns V_CONSTANTE of the first matching row. It returns null when the code is absent, the
     * connection is null, or the query fails. Errors are printed, not thrown.
     */
    private final static String getGnFuValor(Conexion conexion, String cod)
    {
          if(conexion == null)
                return null;

          String valor = null;
          PreparedStatement pstmt = null;
          ResultSet rs = null;

          // Obtencion del valor de la constante
          try
          {
            Connection conn = conexion.getConexion();
            pstmt = conn.prepareStatement("SELECT V_CONSTANTE FROM GN_CONSTANTES WHERE C_CONSTANTE = ?");
            pstmt.setString(1, cod);
            rs = pstmt.executeQuery();
            if(rs.next())
            { valor = rs.getString(1); }
            rs.close();
            pstmt.close();
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
          }
          finally
          {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
          }
          return valor;
    }//Fin getGnFuValor()
}
