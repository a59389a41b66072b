package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrInteresado;
import ralreria.bd.trapi.trapiui.tpo.TrInteresadoDocumento;
import ralreria.bd.trapi.trapiui.tpo.TrInteresadoExpediente;
import ralreria.bd.trapi.trapiui.tpo.TrOrganismo;
import ralreria.bd.trapi.tpo.TrRazonInteres;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * <p>Realiza las operaciones de base de datos sobre la tabla de
 * Interesados de Documento TR_INTERESADOS_DOCUMENTO.</p>
 */
public class TrInteresadoDocumentoDAO implements Serializable
{
    /** Conexi&oacute;n a la BD. */
    protected Conexion conexion = null;

    /**
     * The logger is named after the runtime class, so subclasses log under their own name.
     */
    private Log log = new Log(this.getClass().getName());

    /**
     * Constructor con par&aacute;metros que crea un objeto de acceso a BBDD de tipo
     * interesado documento.
     * @param _conexion Conexion a la base de datos.
     */
     public TrInteresadoDocumentoDAO(Conexion _conexion)
    { conexion=_conexion; }

    /**
     * Inserta un interesado de documento en la base de datos.
     * @param interesadoDoc Par&aacute;metro de tipo TrInteresadoDocumento que contiene
     * los datos a insertar.
     * @throws TrException En caso de error en la generación de la sentencia.
     */
    public void insertarInteresadoDocumento (TrInteresadoDocumento interesadoDoc) throws TrException
    {
      // Si la conexion se ha perdido se informa al usuario.
      if (conexion==null) throw new TrException("Se ha perdido la conexión");
      // Pillo la conexión.
      Connection conn = conexion.getConexion();
      // Preparo el statement.
      PreparedStatement pstmt = null;

      // Defino el nombre del método.
      final String METHOD_NAME="insertarInteresadoDocumento(TrInteresadoDocumento)";

      // The parameter text is built only when info logging is on, so toString is not called
      // otherwise.
      if (log.isInfoEnabled())
      {
        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("interesadoDoc : ").append(interesadoDoc);
        log.info(sb.toString(), METHOD_NAME);
      }

      try
      {
         // Preparo la sentencia sql.
         StringBuffer query = new StringBuffer("INSERT INTO TR_INTERESADOS_DOCUMENTO ");
         query.append("(DOEX_X_DOEX, INEX_X_EXPE, INEX_X_INTE, ");
         query.append("INEX_X_RAIN, RAIN_X_RAIN, T_OBSERVACIONES) ");
         // There are six placeholders, matching the six columns listed and the six values bound
         // below in the same order.
         query.append("VALUES (?,?,?,?,?,?)");

         // Establezco la consulta.
         pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

         // Cargo los parametros.
         pstmt.setBigDecimal(1,interesadoDoc.getREFDOCEXP().getPkVal());
         // The interesado-expediente part of the key comes from the nested TrInteresadoExpediente:
         // expediente, interesado and its razón. The razón of the documento, at position 5, is a
         // separate value.
         pstmt.setBigDecimal(2,interesadoDoc.getINTERESADOEXP().getREFEXPEDIENTE().getPkVal());
         pstmt.setBigDecimal(3,interesadoDoc.getINTERESADOEXP().getINTERESADO().getREFINTERESADO().getPkVal());
         pstmt.setBigDecimal(4,interesadoDoc.getINTERESADOEXP().getRAZONINT().getREFRAZONINT().getPkVal());
         pstmt.setBigDecimal(5,interesadoDoc.getRAZONINT().getREFRAZONINT().getPkVal());
         pstmt.setString(6,interesadoDoc.getOBSERVACIONES());

          // The cast assumes createPreparedStatement returned a LoggableStatement. It is reached
          // only when debug is enabled, the same flag passed when the statement was created.
          if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

         //Ejecuto el INSERT.
         pstmt.executeUpdate();

         //Cierro el Statement
         pstmt.close();
      }
      catch (Exception ex)
      {
        // The whole exception is logged here, because only its message travels on in the
        // TrException.
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException(ex.getMessage());
      }
      finally
      {
        RecursosBDUtil.cerrarRecursos(pstmt, null);
      }
    }

    /**
     * <p>Modifica las observaciones y opcionalmente la raz&oacute;n de inter&eacute;s del
     * interesado de un documento a partir de su identificador.</p>
     * @param interesadoDoc Par&aacute;metro de tipo TrInteresadoDocumento de
     * donde obtendremos los identificadores para el WHERE y las observaciones
     * para el SET.
     * @param idRazonIntNueva Identificador de la raz&oacute;n de interes,
     * si se quiere modificar.
     * @return Devuelve el numero de registros modificados. Deber&iacute;a
     * ser 1, si es 0, no se ha podido modificar, si es mayor, se han modificado
     * tantos registros como haya devuelto y debe de hacerse Rollback.
     * @throws TrException En caso de error en la generaci&oacute;n de la sentencia.
     */
    public int modificarInteresadoDocumento (TrInteresadoDocumento interesadoDoc, TpoPK idRazonIntNueva) throws TrException
    {
    // Establecemos primero las variables comunes.
    // Si la conexion se ha perdido se informa al usuario.
    if (conexion==null) throw new TrException("Se ha perdido la conexión");
    // Pillo la conexión.
    Connection conn = conexion.getConexion();
    // Preparo el statement.
    PreparedStatement pstmt = null;

    // Defino el nombre del método.
    final String METHOD_NAME = "modificarInteresadoDocumento(TrInteresadoDocumento)";

      if (log.isInfoEnabled())
      {
        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("interesadoDoc : ").append(interesadoDoc);
        log.info(sb.toString(), METHOD_NAME);
      }

    try
    {
      // Variable para devolver el resultado.
      int numModi = 0;

       // Preparo la sentencia sql.
       StringBuffer query = new StringBuffer("UPDATE TR_INTERESADOS_DOCUMENTO ");
       // T_OBSERVACIONES is always overwritten, even when interesadoDoc carries none.
       query.append("SET T_OBSERVACIONES = ? ");

       // Si la razón de interés es no nula modificamos también dicho código.
       if (idRazonIntNueva!=null) query.append(", RAIN_X_RAIN = ? ");

       // All five key columns must match, so normally one row is updated. The caller decides what
       // to do when the count is 0 or greater than 1.
       query.append("WHERE DOEX_X_DOEX = ? ");
       query.append("AND INEX_X_EXPE = ? ");
       query.append("AND INEX_X_INTE = ? ");
       query.append("AND INEX_X_RAIN = ? ");
       query.append("AND RAIN_X_RAIN = ? ");

      // Establezco la consulta.
      pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

      // Cargo los parametros.
      int i=1;
      // The parameter index i moves with the optional SET term. With a new razón, the WHERE values
      // take positions 3 to 7; without one, 2 to 6. Binding order must follow the order the SQL
      // text was built.
      pstmt.setString(i++,interesadoDoc.getOBSERVACIONES());

      // Si la razón de interés es no nula modificamos también dicho código.
      if (idRazonIntNueva!=null) pstmt.setBigDecimal(i++,idRazonIntNueva.getPkVal());

      // Criterios de búsquedas.
      pstmt.setBigDecimal(i++,interesadoDoc.getREFDOCEXP().getPkVal());
      pstmt.setBigDecimal(i++,interesadoDoc.getINTERESADOEXP().getREFEXPEDIENTE().getPkVal());
      pstmt.setBigDecimal(i++,interesadoDoc.getINTERESADOEXP().getINTERESADO().getREFINTERESADO().getPkVal());
      pstmt.setBigDecimal(i++,interesadoDoc.getINTERESADOEXP().getRAZONINT().getREFRAZONINT().getPkVal());
      // The WHERE binds the razón already held by interesadoDoc, while the SET writes
      // idRazonIntNueva. The old value finds the row and the new one replaces it.
      pstmt.setBigDecimal(i++,interesadoDoc.getRAZONINT().getREFRAZONINT().getPkVal());

      // The cast is made only under debug, matching the flag given to createPreparedStatement.
      if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      // Modifico
      numModi = pstmt.executeUpdate();
      // Cierro el Statement
      pstmt.close();
      // Devuelvo el número de modificaciones.
      return numModi;
    }
    catch (Exception ex)
    {
      // The whole exception is logged here, because only its message travels on in the
      // TrException.
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally
    {
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

    /**
     * Elimina un interesado de documento en la base de datos.
     * @param idDocExp Identificador del documento de expediente.
     * @param idExp Identificador del expediente.
     * @param idInte Identificador del interesado.
     * @param idRazonInEx Raz&oacute;n de inter&eacute;s del interesado en el expediente.
     * @param idRazonIntDocu Raz&oacute;n de inter&eacute;s del interesado en el documento.
     * @param raInNull Si es true, indica si el IDRAZONINTDOCU puede ser nulo.
     * @return Número de registros borrados.
     * @throws TrException En caso de error en la generación de la sentencia.
     */
    public int eliminarInteresadoDocumento (TpoPK idDocExp, TpoPK idExp, TpoPK idInte, TpoPK idRazonInEx, TpoPK idRazonIntDocu, boolean raInNull) throws TrException
    {
      // Si la conexion se ha perdido se informa al usuario.
      if (conexion==null) throw new TrException("Se ha perdido la conexión");

      // Pillo la conexión.
      Connection conn = conexion.getConexion();

      // Preparo el statement.
      PreparedStatement pstmt = null;

      // Defino el nombre del método.
      final String METHOD_NAME="eliminarInteresadoDocumento(TpoPK, TpoPK, TpoPK, TpoPK, TpoPK, boolean)";

      // Each identifier is logged with its toString. Null ones appear as "null".
      if (log.isInfoEnabled())
      {
        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idDocExp : ").append(idDocExp);
        sb.append("idExp : ").append(idExp);
        sb.append("idInte : ").append(idInte);
        sb.append("idRazonInEx : ").append(idRazonInEx);
        sb.append("idRazonIntDocu : ").append(idRazonIntDocu);
        sb.append("raInNull : ").append(raInNull);
        log.info(sb.toString(), METHOD_NAME);
      }

      try
      {
        // Preparo la sentencia sql.
        int numReg = 0;
        StringBuffer query = new StringBuffer("DELETE FROM TR_INTERESADOS_DOCUMENTO ");
        query.append("WHERE DOEX_X_DOEX = ? ");
        query.append("AND INEX_X_EXPE = ? ");
        query.append("AND INEX_X_INTE = ? ");
        query.append("AND INEX_X_RAIN = ? ");
        // With raInNull, the documento razón becomes optional. A null idRazonIntDocu binds SQL
        // NULL twice, and every row for that documento, expediente, interesado and razón del
        // expediente is deleted.
        if(raInNull) query.append(" AND (RAIN_X_RAIN = ? OR ? IS NULL)");
        else query.append(" AND RAIN_X_RAIN = ? ");

        // Establezco la consulta.
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

        // Cargo los parametros.
        pstmt.setBigDecimal(1, idDocExp.getPkVal());
        // Positions 1 to 4 are the same in both branches. Only the razón del documento needs one
        // placeholder or two.
        pstmt.setBigDecimal(2, idExp.getPkVal());
        pstmt.setBigDecimal(3, idInte.getPkVal());
        pstmt.setBigDecimal(4, idRazonInEx.getPkVal());
        if(raInNull)
        {
          // The null checks let idRazonIntDocu be null only in this branch. In the else branch a
          // null value throws NullPointerException, which reaches the caller as TrException.
          pstmt.setBigDecimal(5, idRazonIntDocu !=null?idRazonIntDocu.getPkVal():null);
          pstmt.setBigDecimal(6, idRazonIntDocu !=null?idRazonIntDocu.getPkVal():null);
        }
        else pstmt.setBigDecimal(5, idRazonIntDocu.getPkVal());

        // The cast is made only under debug, matching the flag given to createPreparedStatement.
        if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

        //Ejecuto el DELETE.
        numReg = pstmt.executeUpdate();

        //Cierro el Statement
        pstmt.close();

        // Devuelvo el número de registros borrados.
        return numReg;
      }
      catch (Exception ex)
      {
        // The whole exception is logged here, because only its message travels on in the
        // TrException.
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException (ex.getMessage());
      }
      finally
      {
        RecursosBDUtil.cerrarRecursos(pstmt, null);
      }
    }

    /**
     * Este m&eacute;todo obtiene todos los documentos relacionados con un expediente y cuyo
     * tipo de interesado sea el que nos pasen como par&aacute;metro.
     * @param idDocExp identificador del documento de expediente.
     * @param idExp Identificador de expediente.
     * @param idInte Identificador de Interesado.
     * @param idRazonInEx Raz&oacute;n de inter&eacute;s del Interesado en el Expediente.
     * @param idRazonIntDoc Raz&oacute;n de inter&eacute;s del interesado en Documento.
     * @param where Clausula Where.
     * @param orderBy Clausula OrderBy.
     * @return Array de objetos de tipo TrInteresadoDocumento.
     * @throws TrException Excepci&oacute;n genérica
     */
    public TrInteresadoDocumento[] obtenerInteresadoDocumento (TpoPK idDocExp, TpoPK idExp, TpoPK idInte, TpoPK idRazonInEx, TpoPK idRazonIntDoc,
                                 ClausulaWhere where, ClausulaOrderBy orderBy) throws TrException
        {
        // Si la conexion se ha perdido se informa al usuario.
        if (conexion==null) throw new TrException("Se ha perdido la conexión");
        // Pillo la conexión.
        Connection conn = conexion.getConexion();
        // Preparo el statement.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList lst=new ArrayList();
        String strWhere = "";
        String strOrderBy = "";
        TrInteresadoDocumento[] arrayInte = null;

        // Null identifiers are replaced so that getPkVal can be called when binding the pairs at
        // lines 428 to 437 without a NullPointerException.
        if (idDocExp == null) idDocExp = new TpoPK();
        if (idExp == null) idExp = new TpoPK();
        if (idInte == null) idInte = new TpoPK();
        if (idRazonInEx == null) idRazonInEx= new TpoPK();
        if (idRazonIntDoc == null) idRazonIntDoc= new TpoPK();

        // Defino el nombre del método.
        final String METHOD_NAME="obtenerInteresadoDocumento(TpoPK, TpoPK, TpoPK, TpoPK, " +
            "TpoPK, ClausulaWhere, ClausulaOrderBy)";

        // The values logged here are the ones after null replacement, not the ones received.
        if (log.isInfoEnabled())
        {
          log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
          StringBuffer sb = new StringBuffer("Parámetros :: ");
          sb.append("idDocExp : ").append(idDocExp);
          sb.append("idExp : ").append(idExp);
          sb.append("idInte : ").append(idInte);
          sb.append("idRazonInEx : ").append(idRazonInEx);
          sb.append("idRazonIntDoc : ").append(idRazonIntDoc);
          log.info(sb.toString(), METHOD_NAME);
        }

        try
        {
            // The WHERE and ORDER BY texts are generated before the query is built, so a failure
            // there is thrown before any statement exists.
            strWhere=GeneradorWhere.generarWhere(where);
            if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);

            strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
            if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

            // Preparo la sentencia sql.
            StringBuffer query = new StringBuffer("SELECT INTE.X_INTE, ");
            query.append(" INTE.TIID_C_ABREVIATURA, ");
            query.append(" INTE.T_IDENTIFICADOR, ");
            query.append(" INTE.T_APELLIDO1, ");
            query.append(" INTE.T_APELLIDO2, ");
            query.append(" INTE.T_NOMBRE, ");
            query.append(" INTE.V_SEXO, ");
            query.append(" INTE.T_DIGITO_CONTROL, ");
            query.append(" INTE.C_ANAGRAMA_FISCAL, ");
            // Aliases keep same-named columns apart. RI and RI2 share column names, and both INTE
            // and INTEEXP have DACO_X_DACO. The unaliased T_OBSERVACIONES read at line 489 belongs
            // to TR_EXPEDIENTES, because the documento's observaciones are read as OBSINTEDOC.
            query.append(" INTE.C_CIWA as NIWAINTE, ");
            query.append(" INTE.TORZ_C_TIPO_ORGZ, ");
            query.append(" INTE.F_NACIMIENTO, ");
            query.append(" INTE.F_BAJA, ");
            query.append(" INTE.T_NUM_RM, ");
            query.append(" INTE.F_RCA, ");
            query.append(" INTE.T_EPIGRAFE_IAE, ");
            query.append(" INTE.T_EPIGRAFE_CNAE, ");
            query.append(" INTE.T_COMENTARIOS, ");
            query.append(" INTE.DACO_X_DACO, ");

            query.append(" ID.INEX_X_EXPE, ");

            // RAZON DE INTERÉS DE DOCUMENTO
            query.append(" RI.X_RAIN as RAINDOC, ");
            query.append(" RI.C_ABREVIATURA as ABREVRAINDOC, ");
            query.append(" RI.D_RAZON_INTERES as DESCRAINDOC, ");
            query.append(" RI.L_OBSOLETO as OBSRAINDOC, ");
            query.append(" RI.C_NIWA as NIWARAINDOC, ");

            // TR_INTERESADOS_DOCUMENTO
            query.append(" ID.T_OBSERVACIONES as OBSINTEDOC, ");

            //INTERESADO_EXPEDIENTE
            query.append(" INTEEXP.DACO_X_DACO as DACOINTEEXP,");

            // DOCUMENTO
            query.append(" ID.DOEX_X_DOEX, ");

            // TIPODOCUMENTO
            query.append(" TD.X_TIDO, ");
            query.append(" TD.C_NOMBRE, ");

            // RAZON DE INTERES DE INTERESADO EXPEDIENTE.
            query.append(" RI2.X_RAIN as RAININT, ");
            query.append(" RI2.C_ABREVIATURA as ABREVRAININT, ");
            query.append(" RI2.D_RAZON_INTERES as DESCRAININT, ");
            query.append(" RI2.L_OBSOLETO as OBSRAININT, ");
            query.append(" RI2.C_NIWA as NIWARAININT, ");

            // Expediente
            query.append(" TR_EXPEDIENTES.L_INFORMADO,");
            query.append(" TR_EXPEDIENTES.T_NUM_EXP,");
            query.append(" TR_EXPEDIENTES.T_TITULO_EXP,");
            query.append(" TR_EXPEDIENTES.F_ARCHIVO,");
            query.append(" TR_EXPEDIENTES.T_OBSERVACIONES,");
            query.append(" TR_EXPEDIENTES.COMP_X_COMP,");
            query.append(" TR_EXPEDIENTES.UORG_X_UORG,");
            query.append(" TR_EXPEDIENTES.UORG_X_UORG_ENVIA,");
            query.append(" TR_EXPEDIENTES.T_URL_WANDA,");
            // Only a flag is fetched: 'S' when B_OTROS_DATOS holds a value, 'N' when it is null.
            // The column itself is never read.
            query.append(" CASE WHEN TR_EXPEDIENTES.B_OTROS_DATOS IS NULL THEN 'N' ELSE 'S' END as OTROS");

            query.append(" FROM TR_INTERESADOS_DOCUMENTO ID, ");
            query.append(" TR_INTERESADOS INTE, ");
            query.append(" TR_INTERESADOS_EXPEDIENTE INTEEXP, ");
            query.append(" TR_RAZONES_INTERES RI, ");
            query.append(" TR_RAZONES_INTERES RI2, ");
            query.append(" TR_DOCUMENTOS_EXPEDIENTES DE, ");
            query.append(" TR_TIPOS_DOCUMENTOS TD, ");
            query.append(" TR_EXPEDIENTES");

            query.append(strWhere);
            // A non-empty clause from generarWhere is continued with AND. An empty one gets its
            // own WHERE. Either way the fixed filters and join conditions below always apply.
            query.append(strWhere.equals("") ? " WHERE " : " AND ");
            // Each optional filter has the form "(column = ? OR ? IS NULL)" and takes the same
            // value twice. When the bound value is SQL NULL, the second test is true and the
            // filter matches every row. So one fixed statement can serve any mix of given and
            // omitted identifiers.
            query.append(" (ID.INEX_X_EXPE = ? OR ? IS NULL)  ");
            query.append(" AND (ID.INEX_X_INTE = ? OR ? IS NULL)  ");
            query.append(" AND (ID.INEX_X_RAIN = ? OR ? IS NULL) ");
            query.append(" AND (ID.RAIN_X_RAIN = ? OR ? IS NULL) ");
            query.append(" AND (ID.DOEX_X_DOEX = ? OR ? IS NULL) ");
            // These are old-style joins in the WHERE. Each row needs a matching interesado, both
            // razones, the documento, its tipo, the interesado-expediente link and the expediente,
            // or the row is not returned.
            query.append(" AND  ID.INEX_X_INTE = INTE.X_INTE ");
            query.append(" AND  ID.RAIN_X_RAIN = RI.X_RAIN ");
            query.append(" AND  ID.INEX_X_RAIN = RI2.X_RAIN ");
            query.append(" AND  ID.DOEX_X_DOEX = DE.X_DOEX ");
            query.append(" AND  DE.TIDO_X_TIDO = TD.X_TIDO ");
            // The interesado-expediente link is matched on all three key parts. It is the only
            // route to TR_EXPEDIENTES, through line 420.
            query.append(" AND ID.INEX_X_EXPE = INTEEXP.EXPE_X_EXPE ");
            query.append(" AND ID.INEX_X_INTE = INTEEXP.INTE_X_INTE ");
            query.append(" AND ID.INEX_X_RAIN = INTEEXP.RAIN_X_RAIN ");
            query.append(" AND TR_EXPEDIENTES.X_EXPE = INTEEXP.EXPE_X_EXPE ");

            // The ORDER BY is appended last, after every condition. The generated text must not
            // carry its own WHERE terms.
            query.append(strOrderBy);

            // Establezco la consulta.
            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

            // Cargo los parametros.
            pstmt.setBigDecimal(1, idExp.getPkVal());
            pstmt.setBigDecimal(2, idExp.getPkVal());
            pstmt.setBigDecimal(3, idInte.getPkVal());
            pstmt.setBigDecimal(4, idInte.getPkVal());
            pstmt.setBigDecimal(5, idRazonInEx.getPkVal());
            pstmt.setBigDecimal(6, idRazonInEx.getPkVal());
            pstmt.setBigDecimal(7, idRazonIntDoc.getPkVal());
            pstmt.setBigDecimal(8, idRazonIntDoc.getPkVal());
            pstmt.setBigDecimal(9, idDocExp.getPkVal());
            pstmt.setBigDecimal(10, idDocExp.getPkVal());

            // The cast is made only under debug, matching the flag given to
            // createPreparedStatement.
            if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            // Every returned row gives one TrInteresadoDocumento with new nested objects. Nothing
            // is shared between rows.
            rs = pstmt.executeQuery();

            while (rs.next())
            {
              TrInteresado interesado = new TrInteresado();
              interesado.setREFINTERESADO(new TpoPK(rs.getBigDecimal("X_INTE")));
              interesado.setTIPOIDENT(rs.getString("TIID_C_ABREVIATURA"));
              interesado.setNUMIDENT(rs.getString("T_IDENTIFICADOR"));
              interesado.setAPELLIDO1(rs.getString("T_APELLIDO1"));
              interesado.setAPELLIDO2(rs.getString("T_APELLIDO2"));
              interesado.setNOMBRE(rs.getString("T_NOMBRE"));
              interesado.setSEXO(rs.getString("V_SEXO"));
              interesado.setDIGCONTROL(rs.getString("T_DIGITO_CONTROL"));
              interesado.setCIWA(rs.getString("NIWAINTE"));
              interesado.setFECHANACIM(rs.getTimestamp("F_NACIMIENTO"));
              interesado.setFECHABAJA(rs.getTimestamp("F_BAJA"));
              interesado.setNUMREGMER(rs.getString("T_NUM_RM"));
              interesado.setFECHARCA(rs.getTimestamp("F_RCA"));
              interesado.setEPIGRAFEIAE(rs.getString("T_EPIGRAFE_IAE"));
              interesado.setEPIGRAFECNAE(rs.getString("T_EPIGRAFE_CNAE"));
              interesado.setCOMENTARIOS(rs.getString("T_COMENTARIOS"));
              interesado.setTIPOORGZ(rs.getString("TORZ_C_TIPO_ORGZ"));
              interesado.setANAGRAMAFISCAL(rs.getString("C_ANAGRAMA_FISCAL"));
              // The data de contacto reference is set only when the column is not null. Otherwise
              // the interesado keeps whatever default it has.
              BigDecimal daco = rs.getBigDecimal("DACO_X_DACO");
              if (daco != null) interesado.setREFDATOCONT(new TpoPK(daco));

              TrRazonInteres razonIntExp = new TrRazonInteres();
              razonIntExp.setREFRAZONINT(new TpoPK(rs.getBigDecimal("RAININT")));
              razonIntExp.setABREVIATURA(rs.getString("ABREVRAININT"));
              razonIntExp.setDESCRIPCION(rs.getString("DESCRAININT"));
              razonIntExp.setCODWANDA(rs.getString("NIWARAININT"));
              razonIntExp.setOBSOLETO(rs.getString("OBSRAININT"));

              //INTERESADO EXPEDIENTE
              TrInteresadoExpediente inteExp = new TrInteresadoExpediente();
              inteExp.setINTERESADO(interesado);
              inteExp.setREFEXPEDIENTE(new TpoPK(rs.getBigDecimal("INEX_X_EXPE")));
              inteExp.setRAZONINT(razonIntExp);
              inteExp.setREFDATOCONT(new TpoPK(rs.getBigDecimal("DACOINTEEXP")));

              //EXPEDIENTE
              TrExpediente exp = new TrExpediente();
              // INEX_X_EXPE is reused as the expediente key. The join at lines 417 and 420 makes
              // it equal to TR_EXPEDIENTES.X_EXPE.
              exp.setREFEXP(new TpoPK(rs.getBigDecimal("INEX_X_EXPE")));
              exp.setINFORMADO(rs.getString("L_INFORMADO"));
              exp.setNUMEXP(rs.getString("T_NUM_EXP"));
              exp.setTITULOEXP(rs.getString("T_TITULO_EXP"));
              Timestamp fArch = rs.getTimestamp("F_ARCHIVO");
              // F_ARCHIVO, COMP_X_COMP and both organismos are set only when present, so a null
              // column leaves the field at its default.
              if (fArch != null) exp.setFECHAARCHIVO(fArch);
              exp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
              BigDecimal comp = rs.getBigDecimal("COMP_X_COMP");
              if (comp != null) exp.setREFCOMPONENTE(new TpoPK(comp));
              BigDecimal org = rs.getBigDecimal("UORG_X_UORG");
              if (org != null)
              {
                TrOrganismo organismo = new TrOrganismo();
                organismo.setREFORGANISMO(new TpoPK(org));
                exp.setORGANISMO(organismo);
              }
              BigDecimal orgEnv = rs.getBigDecimal("UORG_X_UORG_ENVIA");
              if (orgEnv != null)
              {
                TrOrganismo organismoEnv = new TrOrganismo();
                organismoEnv.setREFORGANISMO(new TpoPK(orgEnv));
                exp.setORGENVIA(organismoEnv);
              }
              exp.setURLWANDA(rs.getString("T_URL_WANDA"));
              exp.setOTROSDATOS(rs.getString("OTROS"));

              inteExp.setEXPEDIENTE(exp);

              // RAZON DE INTERES DE INTERESADO EN DOCUMENTO
              TrRazonInteres razonIntDocu = new TrRazonInteres();
              razonIntDocu.setREFRAZONINT(new TpoPK(rs.getBigDecimal("RAINDOC")));
              razonIntDocu.setABREVIATURA(rs.getString("ABREVRAINDOC"));
              razonIntDocu.setDESCRIPCION(rs.getString("DESCRAINDOC"));
              razonIntDocu.setCODWANDA(rs.getString("NIWARAINDOC"));
              razonIntDocu.setOBSOLETO(rs.getString("OBSRAINDOC"));

              // INTERESADO DOCUMENTO
              TrInteresadoDocumento inteDoc = new TrInteresadoDocumento();
              inteDoc.setREFDOCEXP(new TpoPK(rs.getBigDecimal("DOEX_X_DOEX")));
              inteDoc.setOBSERVACIONES(rs.getString("OBSINTEDOC"));

              // TIPO DE DOCUMENTO
              inteDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("X_TIDO")));
              inteDoc.setNOMBRETIPODOC(rs.getString("C_NOMBRE"));

              inteDoc.setRAZONINT(razonIntDocu);

              inteDoc.setINTERESADOEXP(inteExp);

              // Añado este nuevo objeto a la lista.
              lst.add(inteDoc);
            }

            //Cierro el resultado de la Select.
            rs.close();

            //Cierro el Statement
            pstmt.close();

            // toArray is given an array of the right size, so the result is typed
            // TrInteresadoDocumento[]. No rows give an empty array, never null.
            arrayInte = new TrInteresadoDocumento[lst.size()];
            arrayInte = (TrInteresadoDocumento[])lst.toArray(arrayInte);

            return arrayInte;
        }
        catch (Exception ex)
        {
          // The whole exception is logged here, because only its message travels on in the
          // TrException.
          if (log.isErrorEnabled()) log.error(ex);
          throw new TrException(ex.getMessage());
        }
        finally
        {
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    }

    /**
     * Comprueba si existe RAZONINT PARA EL interesado en algún documento.
     *
     * @param idExp Identificador de expediente.
     * @param idInte Identificador de interesado.
     * @param idRazonInt Razón de interés.
     * @param raInNull Si es true, indica si el IDRAZONINT puede ser nulo.
     * @return boolean que indica si existe o no.
     * @throws TrException Excepción genérica
     */
    public boolean existeInteresadoDocumento (TpoPK idExp, TpoPK idInte, TpoPK idRazonInt, boolean raInNull) throws TrException
    {
      // Si la conexion se ha perdido se informa al usuario.
      if (conexion==null) throw new TrException("Se ha perdido la conexión");
      // Pillo la conexión.
      Connection conn = conexion.getConexion();
      // Preparo el statement.
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      boolean existe = false;

      // Si el parámetro es null lo inicializo a blanco para evitar después el 'Pointer null'.
      if (idRazonInt == null) idRazonInt = new TpoPK();

      // Defino el nombre del método.
      final String METHOD_NAME="existeInteresadoDocumento(TpoPK,TpoPK,TpoPK,boolean)";

      if (log.isInfoEnabled())
      {
        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idExp : ").append(idExp);
        sb.append("idInte : ").append(idInte);
        sb.append("idRazonInt : ").append(idRazonInt);
        sb.append("raInNull : ").append(raInNull);
        log.info(sb.toString(), METHOD_NAME);
      }

      try
      {
        // Preparo la sentencia sql.
        StringBuffer query = new StringBuffer("SELECT INEX_X_INTE ");
        query.append(" FROM TR_INTERESADOS_DOCUMENTO ");
        query.append(" WHERE INEX_X_EXPE = ? ");
        query.append(" AND INEX_X_INTE = ? ");
        // With raInNull, a null idRazonInt binds SQL NULL twice. The check then asks whether the
        // interesado appears in any documento of the expediente with any razón.
        if(raInNull) query.append(" AND (INEX_X_RAIN = ? OR ? IS NULL)");
        else query.append(" AND INEX_X_RAIN = ? ");

        // Establezco la consulta.
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

        // Cargo los parametros.
        pstmt.setBigDecimal(1,idExp.getPkVal());
        pstmt.setBigDecimal(2,idInte.getPkVal());

        if(raInNull)
        {
          // Positions 3 and 4 take the same value for the "= ? OR ? IS NULL" pair.
          pstmt.setBigDecimal(3,idRazonInt.getPkVal());
          pstmt.setBigDecimal(4,idRazonInt.getPkVal());
        }
        else pstmt.setBigDecimal(3,idRazonInt.getPkVal());

        // The cast is made only under debug, matching the flag given to createPreparedStatement.
        if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

        rs = pstmt.executeQuery();

        // One row is enough to answer true. Further rows are not read.
        if (rs.next()) existe =true;

        //Cierro el resultado de la Select.
        rs.close();

        // Cierro el Statement
        pstmt.close();

        return existe;
      }
      catch (Exception ex)
      {
        // The whole exception is logged here, because only its message travels on in the
        // TrException.
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException (ex.getMessage());
      }
      finally
      {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
      }
    }

    /**
     * Comprueba si existe el interesado con la razón de interés indicada en el documento.
     *
     * @param idExp Identificador de expediente.
     * @param idInte Identificador de interesado.
     * @param idRazonInt Razón de interés.
     * @param idDocExp Identificador del documento de expediente.
     * @param idRazonIntDocu Razón de interés del documento.
     * @return boolean que indica si existe o no.
     * @throws TrException Excepción genérica
     */
    public boolean existeInteresadoDocumento (TpoPK idExp, TpoPK idInte, TpoPK idRazonInt, TpoPK idDocExp, TpoPK idRazonIntDocu) throws TrException
    {
      // Si la conexion se ha perdido se informa al usuario.
      if (conexion==null) throw new TrException("Se ha perdido la conexión");
      // Pillo la conexión.
      Connection conn = conexion.getConexion();
      // Preparo el statement.
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      boolean existe = false;

      // Si el parámetro es null lo inicializo a blanco para evitar después el 'Pointer null'.
      if (idRazonInt == null) idRazonInt = new TpoPK();

      // Defino el nombre del método.
      final String METHOD_NAME="existeInteresadoDocumento(TpoPK,TpoPK,TpoPK,TpoPK,TpoPK)";

      if (log.isInfoEnabled())
      {
        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idExp : ").append(idExp);
        sb.append("idInte : ").append(idInte);
        sb.append("idRazonInt : ").append(idRazonInt);
        sb.append("idDocExp : ").append(idDocExp);
        sb.append("idRazonIntDocu : ").append(idRazonIntDocu);
        log.info(sb.toString(), METHOD_NAME);
      }

      try
      {
        // Preparo la sentencia sql.
        StringBuffer query = new StringBuffer("SELECT INEX_X_INTE ");
        query.append(" FROM TR_INTERESADOS_DOCUMENTO ");
        query.append(" WHERE INEX_X_EXPE = ? ");
        query.append(" AND INEX_X_INTE = ? ");
        // Only idRazonInt is defaulted above. idExp, idInte, idDocExp and idRazonIntDocu must not
        // be null, or getPkVal fails and TrException is thrown.
        query.append(" AND INEX_X_RAIN = ? ");
        query.append(" AND DOEX_X_DOEX = ? ");
        query.append(" AND RAIN_X_RAIN = ? ");

        // Establezco la consulta.
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

        // Cargo los parametros.
        pstmt.setBigDecimal(1,idExp.getPkVal());
        pstmt.setBigDecimal(2,idInte.getPkVal());
        pstmt.setBigDecimal(3,idRazonInt.getPkVal());
        pstmt.setBigDecimal(4,idDocExp.getPkVal());
        pstmt.setBigDecimal(5,idRazonIntDocu.getPkVal());

        // The cast is made only under debug, matching the flag given to createPreparedStatement.
        if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

        rs = pstmt.executeQuery();

        if (rs.next()) existe =true;

        //Cierro el resultado de la Select.
        rs.close();

        // Cierro el Statement
        pstmt.close();

        return existe;
      }
      catch (Exception ex)
      {
        // The whole exception is logged here, because only its message travels on in the
        // TrException.
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException (ex.getMessage());
      }
      finally
      {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
      }
    }

    /**
     * Elimina un interesado de documento en la base de datos.
     * @param idExp Identificador del expediente.
     * @param idInte Identificador del interesado.
     * @param idRazonInt Razón de interés.
     * @param rainNull Si es true, indica si el IDRAZONINT puede ser nulo.
     * @return Número de registros borrados.
     * @throws TrException En caso de error en la generación de la sentencia.
     */
    public int eliminarInteresadoDocumento (TpoPK idExp, TpoPK idInte, TpoPK idRazonInt,
            boolean rainNull) throws TrException
    {
      // Si la conexion se ha perdido se informa al usuario.
      if (conexion==null) throw new TrException("Se ha perdido la conexión");

      // Pillo la conexión.
      Connection conn = conexion.getConexion();

      // Preparo el statement.
      PreparedStatement pstmt = null;

      // Si la razón de interés es nula, inicializamos para evitar después el 'NullPointerException'.
      if (idRazonInt==null) idRazonInt = new TpoPK();

      // Definimos el nombre del método.
      final String METHOD_NAME = "eliminarInteresadoDocumento(TpoPK, TpoPK, TpoPK)";

      if (log.isInfoEnabled())
      {
        log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer("Parámetros :: ");
        sb.append("idExp : ").append(idExp);
        sb.append("idInte : ").append(idInte);
        sb.append("idRazonInt : ").append(idRazonInt);
        log.info(sb.toString(), METHOD_NAME);
      }

      try
      {
        // Preparo la sentencia sql.
        StringBuffer query = new StringBuffer("DELETE FROM TR_INTERESADOS_DOCUMENTO ");
        // There is no documento filter, so this DELETE reaches every documento of the expediente
        // that matches.
        query.append("WHERE INEX_X_EXPE = ? ");
        query.append("AND INEX_X_INTE = ? ");
        // With rainNull, the razón filter can be switched off by a null value. The DELETE then
        // removes the interesado's rows in every documento of the expediente.
        if(rainNull) query.append("AND (INEX_X_RAIN = ? OR ? IS NULL)");
        else query.append("AND INEX_X_RAIN = ?");

        // Establezco la consulta.
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());

        // Cargo los parametros.
        pstmt.setBigDecimal(1, idExp.getPkVal());
        pstmt.setBigDecimal(2, idInte.getPkVal());
        // Position 3 always gets the razón. Position 4 exists only in the rainNull form of the
        // statement, so it is bound only then.
        pstmt.setBigDecimal(3, idRazonInt.getPkVal());
        if(rainNull) pstmt.setBigDecimal(4, idRazonInt.getPkVal());

        // The cast is made only under debug, matching the flag given to createPreparedStatement.
        if (log.isDebugEnabled()) log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

        // Ejecuto la sentencia.
        int numReg = pstmt.executeUpdate();

        // Cierro el Statement
        pstmt.close();

        // Devuelvo el número de registros borrados.
        return numReg;
      }
      catch (Exception ex)
      {
        // The whole exception is logged here, because only its message travels on in the
        // TrException.
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException (ex.getMessage());
      }
      finally
      {
        RecursosBDUtil.cerrarRecursos(pstmt, null);
      }
    }
}
