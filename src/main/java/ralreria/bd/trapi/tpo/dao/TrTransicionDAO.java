/*
 * Reads and writes rows of TR_TRANSICIONES through a shared Conexion wrapper, turning them into
 * TrTransicion objects and back, and also moves TR_EXPEDIENTES_EN_FASE rows from one transition to
 * another. Every data method has the same shape. It refuses to run if the wrapper is null, logs
 * its parameters at info level and builds the SQL text in a StringBuffer. It then binds values by
 * position on a statement from TrUtil.createPreparedStatement, runs it, and releases the statement
 * (and result set) in a finally block. Any exception inside the try is logged and rethrown as a
 * TrException carrying only the original message. New keys come from the TR_S_TRAN sequence, and
 * lookups join each transition to its start and end phases in TR_FASES.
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
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
* Implementacion de la clase de intercambio de datos para encapsular las llamadas de la parte Java al nivel de persistencia de los objetos de tipo TrTransicion
 * 
*/
public final class TrTransicionDAO implements Serializable
{
    /**
    * Conexion
    */
    private Conexion conexion = null;

    /**
    * Para hacer el logging
    */
    private Log log = new Log(this.getClass().getName());

    /**
    * Constructor
    */
    public TrTransicionDAO(Conexion _conexion)
    {
        // The wrapper is stored without any check; a null here only shows up later, when a data
        // method is called and throws TrException.
        conexion = _conexion;
    }

   /** Inserta una nueva TrTransicion en el nivel de persistencia
    *  @param trans ralreria.bd.trapi.tpo.TrTransicion
    */
   public TpoPK insertarTransicion(TrTransicion trans)throws TrException
   {
      // Checked before getConexion, so a null wrapper gives a TrException with a message rather
      // than a NullPointerException.
      if (conexion == null) throw new TrException("Se ha perdido la conexión");
      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      StringBuffer query =null;
      // The key starts at zero and is filled from the sequence only inside the try; zero is also
      // what the caller gets back when the insert affects no rows.
      TpoPK idTrans = new TpoPK(BigDecimal.valueOf(0));
      int n;
      try {
         String METHOD_NAME = "insertarTransicion(TrTransicion, TpoPK, TpoPK)";

         if (log.isInfoEnabled()) {
              log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
              StringBuffer sb = new StringBuffer("Parámetros :: ");
              sb.append("trans : ").append(trans);
              log.info(sb.toString(), METHOD_NAME);
         }

         // The key is drawn from TR_S_TRAN before the INSERT so it can be bound as X_TRAN and
         // returned to the caller.
         idTrans.setPkVal(conexion.obtenerValorSecuencia("TR_S_TRAN"));
         if (log.isDebugEnabled()) {
              log.debug("Después de ejecutar conexion.obtenerValorSecuencia(\"TR_S_TRAN\")", METHOD_NAME);
              log.debug("Valor de la secuencia: " + idTrans, METHOD_NAME);
         }

         // Thirteen columns and thirteen placeholders. The parameter indexes below follow this
         // column order, which differs from the order in modificarTransicion, so a new column must
         // be added to both lists at matching positions.
         query =  new StringBuffer("INSERT INTO ");
         query.append("TR_TRANSICIONES (X_TRAN, T_ETIQUETA, N_ORDEN, D_TRANSICION, ");
         query.append("V_TIPO, L_VALIDA, FASE_X_FASE_INI, FASE_X_FASE_FIN, ");
         query.append("TRAN_X_TRAN, TIAC_X_TIAC,D_FECHA, L_INFORMAR,  T_ETIQ_LARGA) ");
         query.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");

         pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
         pstmt.setBigDecimal(1,idTrans.getPkVal());
         pstmt.setString(2,trans.getETIQUETA());

         // A missing ORDEN is bound as SQL NULL through setBigDecimal, because setInt cannot carry
         // a null.
         if (trans.getORDEN() != null) pstmt.setInt(3,trans.getORDEN().intValue());
         else pstmt.setBigDecimal(3,null);

         pstmt.setString(4,trans.getDESCRIPCION());
         // TIPO, VALIDA and INFORMAR go through TrUtil.comprobarNulo with "N", "S" and "N".
         // modificarTransicion uses the same pairs, so inserts and updates treat these flags
         // alike.
         pstmt.setString(5, TrUtil.comprobarNulo(trans.getTIPO(),"N"));
         pstmt.setString(6, TrUtil.comprobarNulo(trans.getVALIDA(),"S"));

         // A phase foreign key is bound only when both the TrFase and its REFFASE key are present;
         // if either is missing, NULL is stored. Example: FASEINI set and FASEFIN null writes the
         // start phase id and a NULL end phase.
         if(trans.getFASEINI()!=null && trans.getFASEINI().getREFFASE()!=null)
              pstmt.setBigDecimal(7,trans.getFASEINI().getREFFASE().getPkVal());
         else pstmt.setBigDecimal(7,null);

         if(trans.getFASEFIN()!=null && trans.getFASEFIN().getREFFASE()!=null)
              pstmt.setBigDecimal(8,trans.getFASEFIN().getREFFASE().getPkVal());
         else pstmt.setBigDecimal(8, null);

         if(trans.getREFTRANSPADRE()!=null)
              pstmt.setBigDecimal(9,trans.getREFTRANSPADRE().getPkVal());
         else pstmt.setBigDecimal(9, null);

         // The act type key is read from the nested TIPOACTO object's REFTIPOACTO, while
         // obtenerTransicion sets REFTIPOACTO directly on the transition; both feed TIAC_X_TIAC.
         if(trans.getTIPOACTO()!=null && trans.getTIPOACTO().getREFTIPOACTO()!=null)
              pstmt.setBigDecimal(10,trans.getTIPOACTO().getREFTIPOACTO().getPkVal());
         else pstmt.setBigDecimal(10,null);

         // D_FECHA is written from DESCFECHA, the same property obtenerTransicion fills from
         // D_FECHA.
         pstmt.setString(11,trans.getDESCFECHA());
         pstmt.setString(12, TrUtil.comprobarNulo(trans.getINFORMAR(),"N"));

         pstmt.setString(13,trans.getETIQLARGA());
         // The cast to LoggableStatement is made only under the same debug check that was passed
         // to createPreparedStatement, so the two conditions must stay in step.
         if (log.isDebugEnabled())
              log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

         n = pstmt.executeUpdate();
         pstmt.close();
         // On success the generated key is also written into the passed object, so the caller's
         // TrTransicion carries its new X_TRAN without a reload.
         if (n > 0) {
             if (log.isDebugEnabled()) log.debug("return " + idTrans, METHOD_NAME);
             trans.setREFTRANSICION(idTrans); return idTrans;
         }

         // Reached only when no row was inserted; the key is reset to zero and returned after the
         // finally block.
         idTrans.setPkVal((BigDecimal.valueOf(0)));
      }
      catch (Exception ex) {
          if (log.isErrorEnabled()) log.error(ex);
           throw new TrException(ex.getMessage());
      }
      finally {
          // Runs on every path, including the early return and exceptions; on the normal path the
          // statement has already been closed after executeUpdate.
          RecursosBDUtil.cerrarRecursos(pstmt, null);
      }

      if (log.isDebugEnabled()) {
 		 StringBuffer strOut = new StringBuffer("return ");
 		 strOut.append("idTrans : ").append(idTrans);
 		 log.debug(strOut.toString());
      }
      return idTrans;
   }

   /** Modifica una transición en el nivel de persistencia.
   *  @param trans ralreria.bd.trapi.tpo.TrTransicion
   */
   public int modificarTransicion(TrTransicion trans)throws TrException{
      if (conexion == null) throw new TrException("Se ha perdido la conexión");
      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      StringBuffer queryUpd = null;
      String METHOD_NAME = "modificarTransicion(TrTransicion)";
      int n;
      try {
          if (log.isInfoEnabled()) {
              log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
              StringBuffer sb = new StringBuffer("Parámetros :: ");
              sb.append("trans : ").append(trans);
              log.info(sb.toString(), METHOD_NAME);
         }
         // Every column except X_TRAN is overwritten from trans, so a field left null in the
         // object is written as NULL rather than kept. Callers must pass a fully loaded transition
         // to preserve stored values.
         queryUpd = new StringBuffer("UPDATE TR_TRANSICIONES ");
         queryUpd.append("SET T_ETIQUETA = ?, ");
         queryUpd.append("D_TRANSICION = ?, ");
         queryUpd.append("N_ORDEN = ?, ");
         queryUpd.append("D_FECHA = ?, ");
         queryUpd.append("V_TIPO = ?, ");
         queryUpd.append("L_VALIDA = ?, ");
         queryUpd.append("FASE_X_FASE_INI = ?, ");
         queryUpd.append("FASE_X_FASE_FIN = ?, ");
         queryUpd.append("TRAN_X_TRAN = ?, ");
         queryUpd.append("TIAC_X_TIAC = ?, ");
         queryUpd.append("L_INFORMAR = ?, ");
         queryUpd.append("T_ETIQ_LARGA = ? ");
         queryUpd.append("WHERE X_TRAN = ?");

         pstmt = TrUtil.createPreparedStatement(conn, queryUpd, log.isDebugEnabled());
         pstmt.setString(1,trans.getETIQUETA());
         pstmt.setString(2,trans.getDESCRIPCION());

         if (trans.getORDEN() != null) pstmt.setInt(3,trans.getORDEN().intValue());
         else pstmt.setBigDecimal(3,null);

         pstmt.setString(4,trans.getDESCFECHA());
         pstmt.setString(5, TrUtil.comprobarNulo(trans.getTIPO(),"N"));
         pstmt.setString(6, TrUtil.comprobarNulo(trans.getVALIDA(),"S"));

         if(trans.getFASEINI()!=null && trans.getFASEINI().getREFFASE()!=null)
              pstmt.setBigDecimal(7,trans.getFASEINI().getREFFASE().getPkVal());
         else pstmt.setBigDecimal(7, null);

         if(trans.getFASEFIN()!=null && trans.getFASEFIN().getREFFASE()!=null)
              pstmt.setBigDecimal(8,trans.getFASEFIN().getREFFASE().getPkVal());
         else pstmt.setBigDecimal(8,null);

         if(trans.getREFTRANSPADRE()!=null)
             pstmt.setBigDecimal(9,trans.getREFTRANSPADRE().getPkVal());
         else pstmt.setBigDecimal(9,null);

         if(trans.getTIPOACTO()!=null && trans.getTIPOACTO().getREFTIPOACTO()!=null)
              pstmt.setBigDecimal(10,trans.getTIPOACTO().getREFTIPOACTO().getPkVal());
         else pstmt.setBigDecimal(10,null);

         pstmt.setString(11,TrUtil.comprobarNulo(trans.getINFORMAR(),"N"));
         pstmt.setString(12,trans.getETIQLARGA());
         // The key is bound last to match the WHERE placeholder. REFTRANSICION must be set: a null
         // key object fails here and surfaces as a TrException.
         pstmt.setBigDecimal(13,trans.getREFTRANSICION().getPkVal());
         if (log.isDebugEnabled())
              log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

         n = pstmt.executeUpdate();
         pstmt.close();
         // The returned count is 0 when no row has that X_TRAN.
         return n;

      }catch (Exception ex) {
          if (log.isErrorEnabled()) log.error(ex);
          throw new TrException(ex.getMessage());
      }finally {
          RecursosBDUtil.cerrarRecursos(pstmt, null);
      }
   }

   /** Elimina una transición en el nivel de persistencia.
   *  @param idTrans ralreria.bd.tpo.TpoPK
   */
   public int eliminarTransicion(TpoPK idTrans)throws TrException{
      if (conexion == null) throw new TrException("Se ha perdido la conexión");
      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      StringBuffer q = null;
      String METHOD_NAME = "eliminarTransicion(TpoPK)";
      int n;
      try {
          if (log.isInfoEnabled()) {
              log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
              StringBuffer sb = new StringBuffer("Parámetros :: ");
              sb.append("idTrans : ").append(idTrans);
              log.info(sb.toString(), METHOD_NAME);
         }
         // Only the transition row is deleted; rows in TR_EXPEDIENTES_EN_FASE that point at this
         // X_TRAN are not touched here (ajustarTransicionExpedientesFase moves them).
         q = new StringBuffer("DELETE FROM TR_TRANSICIONES ");
         q.append("WHERE X_TRAN = ?");

         pstmt = TrUtil.createPreparedStatement(conn, q, log.isDebugEnabled());
         pstmt.setBigDecimal(1,idTrans.getPkVal());
         if (log.isDebugEnabled())
              log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
         n = pstmt.executeUpdate();
         pstmt.close();
         // Returns the deleted row count, 0 when the key matches nothing. A null idTrans fails at
         // getPkVal and is reported as a TrException.
         return n;
      }
      catch (Exception ex) {
          if (log.isErrorEnabled()) log.error(ex);
          throw new TrException(ex.getMessage());
      }
      finally {
          RecursosBDUtil.cerrarRecursos(pstmt, null);
      }
   }

   /** Obtiene una o varias transiciones de un nivel de persistencia.
   *  @param idTrans ralreria.bd.tpo.TpoPK
   *  @param where ralreria.bd.sql.ClausulaWhere
   *  @param orderBy ralreria.bd.sql.ClausulaOrderBy
   *  @return trans ralreria.bd.trapi.tpo.TrTransicion[]
   */
   public TrTransicion[] obtenerTransicion(TpoPK idTrans, ClausulaWhere where, ClausulaOrderBy orderBy)throws TrException {
      if (conexion == null) throw new TrException("Se ha perdido la conexión");
      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      StringBuffer query = null;
      ArrayList lst = new ArrayList();
      String strWhere = "";
      String strOrderBy = "";
      TrTransicion[] arrayTrans = null;

      // A null key is replaced by an empty TpoPK so getPkVal can be called below; when that value
      // is null, the '? IS NULL' test lets every row through the key filter.
      if (idTrans == null) idTrans = new TpoPK();
      String METHOD_NAME = "obtenerTransicion(TpoPK, ClausulaWhere, ClausulaOrderBy)";
      if (log.isInfoEnabled()) {
         log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
         StringBuffer sb = new StringBuffer("Parámetros :: ");
         sb.append("idTrans : ").append(idTrans);
         log.info(sb.toString(), METHOD_NAME);
      }

      try {
         // Both generators run before the text is built. Their output is pasted into the SQL as
         // text, while only the key is bound as a parameter.
         strWhere = GeneradorWhere.generarWhere(where);
         if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)", METHOD_NAME);
         strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
         if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);", METHOD_NAME);

         // FASE_X_FASE_INI and FASE_X_FASE_FIN are not selected directly; the phase keys are read
         // from the joined REFFINI and REFFFIN instead.
         query = new StringBuffer("SELECT TR_TRANSICIONES.X_TRAN, ");
         query.append("TR_TRANSICIONES.T_ETIQUETA, ");
         query.append("TR_TRANSICIONES.N_ORDEN, ");
         query.append("TR_TRANSICIONES.D_TRANSICION, ");
         query.append("TR_TRANSICIONES.D_FECHA, ");
         query.append("TR_TRANSICIONES.V_TIPO, ");
         query.append("TR_TRANSICIONES.L_VALIDA, ");
         query.append("TR_TRANSICIONES.TRAN_X_TRAN, ");
         query.append("TR_TRANSICIONES.TIAC_X_TIAC, ");
         query.append("TR_TRANSICIONES.L_INFORMAR, ");
         query.append("TR_TRANSICIONES.T_ETIQ_LARGA, ");

         // Start and end phases come from two aliases of the same TR_FASES table. Each column gets
         // a distinct label (FINI or FFIN suffix) because the rows are read by column label below.
         query.append(" FINI.X_FASE as  REFFINI,");
         query.append(" FINI.META_X_META as METAFINI,");
         query.append(" FINI.STMA_X_STMA as STMAFINI,");
         query.append(" FINI.C_NOMBRE as NOMBFINI,");
         query.append(" FINI.D_DESCRIPCION as DESCFINI,");
         query.append(" FINI.L_INFORMAR as INFFINI,");
         query.append(" FINI.N_ORDEN as ORDENFINI,");
         query.append(" FINI.TIEV_X_TIEV as TIEVFINI,");
         query.append(" FINI.T_AUXILIAR as AUXFINI,");

         query.append(" FFIN.X_FASE as  REFFFIN,");
         query.append(" FFIN.META_X_META as METAFFIN,");
         query.append(" FFIN.STMA_X_STMA as STMAFFIN,");
         query.append(" FFIN.C_NOMBRE as NOMBFFIN,");
         query.append(" FFIN.D_DESCRIPCION as DESCFFIN,");
         query.append(" FFIN.L_INFORMAR as INFFFIN,");
         query.append(" FFIN.N_ORDEN as ORDENFFIN,");
         query.append(" FFIN.TIEV_X_TIEV as TIEVFFIN,");
         query.append(" FFIN.T_AUXILIAR as AUXFFIN");

         // LEFT OUTER JOINs keep transitions whose start or end phase is NULL or has no matching
         // TR_FASES row; the phase columns then come back NULL.
         query.append(" FROM TR_TRANSICIONES LEFT OUTER JOIN TR_FASES FINI");
         query.append(" ON TR_TRANSICIONES.FASE_X_FASE_INI = FINI.X_FASE");
         query.append(" LEFT OUTER JOIN TR_FASES FFIN");
         query.append(" ON TR_TRANSICIONES.FASE_X_FASE_FIN = FFIN.X_FASE ");

         query.append(strWhere);
         // A non-empty strWhere is followed by AND, so the generated where text must carry its own
         // WHERE keyword; an empty one gets WHERE here.
         query.append(strWhere.equals("")?" WHERE ":" AND ");
         // The same key is bound to both placeholders. Example: key 15 keeps only X_TRAN = 15,
         // while a null key makes '? IS NULL' true for every row and leaves filtering to strWhere.
         // strOrderBy is appended raw after this, so it must supply its own ORDER BY text.
         query.append("(TR_TRANSICIONES.X_TRAN = ? OR ? IS NULL) ");
         query.append(strOrderBy);

         pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
         pstmt.setBigDecimal(1,idTrans.getPkVal());
         pstmt.setBigDecimal(2,idTrans.getPkVal());
         if (log.isDebugEnabled())
              log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

         rs = pstmt.executeQuery();

         while (rs.next()) {
            TrTransicion trans = new TrTransicion();
            trans.setREFTRANSICION(new TpoPK(rs.getBigDecimal("X_TRAN")));
            trans.setETIQUETA(rs.getString("T_ETIQUETA"));
            // N_ORDEN is read as BigDecimal so a NULL stays a null ORDEN instead of becoming 0,
            // which getInt would return.
            BigDecimal orden = rs.getBigDecimal("N_ORDEN");
            if (orden != null) trans.setORDEN(new Integer(orden.intValue()));
            trans.setDESCRIPCION(rs.getString("D_TRANSICION"));
            trans.setDESCFECHA(rs.getString("D_FECHA"));
            trans.setTIPO(rs.getString("V_TIPO"));
            trans.setVALIDA(rs.getString("L_VALIDA"));

            TrFase faseIni = null;
            // REFFINI is null both when the transition has no start phase and when the join found
            // no phase row; in either case FASEINI is left unset.
            BigDecimal fIni = rs.getBigDecimal("REFFINI");
            if(fIni!=null){
                faseIni = new TrFase();
                faseIni.setREFFASE(new TpoPK(fIni));
                // METAFINI and STMAFINI are wrapped even when null, so REFMETAFASE and REFSTMA are
                // always TpoPK objects whose value may be null. ORDENFINI and TIEVFINI are set
                // only when present.
                faseIni.setREFMETAFASE(new TpoPK(rs.getBigDecimal("METAFINI")));
                faseIni.setREFSTMA(new TpoPK(rs.getBigDecimal("STMAFINI")));
                faseIni.setNOMBRE(rs.getString("NOMBFINI"));
                faseIni.setDESCRIPCION(rs.getString("DESCFINI"));
                faseIni.setINFORMAR(rs.getString("INFFINI"));
                BigDecimal ord = rs.getBigDecimal("ORDENFINI");
                if(ord!=null)
                    faseIni.setORDEN(new Integer(ord.intValue()));
                BigDecimal tiev = rs.getBigDecimal("TIEVFINI");
                if(tiev!=null)
                    faseIni.setREFDEFPROC(new TpoPK(tiev));
                faseIni.setTEXTOAUXILIAR(rs.getString("AUXFINI"));
            }

            if(fIni!=null)
                trans.setFASEINI(faseIni);

            TrFase faseFin = null;
            BigDecimal fFin = rs.getBigDecimal("REFFFIN");
            // Same mapping as the start phase, using the FFIN labels.
            if(fFin!=null){
                faseFin = new TrFase();
                faseFin.setREFFASE(new TpoPK(fFin));
                faseFin.setREFMETAFASE(new TpoPK(rs.getBigDecimal("METAFFIN")));
                faseFin.setREFSTMA(new TpoPK(rs.getBigDecimal("STMAFFIN")));
                faseFin.setNOMBRE(rs.getString("NOMBFFIN"));
                faseFin.setDESCRIPCION(rs.getString("DESCFFIN"));
                faseFin.setINFORMAR(rs.getString("INFFFIN"));
                BigDecimal ord = rs.getBigDecimal("ORDENFFIN");
                if(ord!=null)
                    faseFin.setORDEN(new Integer(ord.intValue()));
                BigDecimal tiev = rs.getBigDecimal("TIEVFFIN");
                if(tiev!=null)
                    faseFin.setREFDEFPROC(new TpoPK(tiev));
                faseFin.setTEXTOAUXILIAR(rs.getString("AUXFFIN"));
            }

            if(fFin!=null)
                trans.setFASEFIN(faseFin);

            // Parent transition and act type are set only for non-null columns, so an absent
            // reference stays null instead of becoming a TpoPK holding null.
            BigDecimal transPadre = rs.getBigDecimal("TRAN_X_TRAN");
            if(transPadre!=null)
                trans.setREFTRANSPADRE(new TpoPK(transPadre));

            BigDecimal tipoActo = rs.getBigDecimal("TIAC_X_TIAC");
            if(tipoActo!=null)
                trans.setREFTIPOACTO(new TpoPK(tipoActo));
            trans.setINFORMAR(rs.getString("L_INFORMAR"));
            trans.setETIQLARGA(rs.getString("T_ETIQ_LARGA"));

            lst.add(trans);
         }

         rs.close();
         pstmt.close();

         // An empty result gives a zero-length array, not null, on the success path.
         arrayTrans = new TrTransicion[lst.size()];
		 arrayTrans = (TrTransicion[])lst.toArray(arrayTrans);
      }
      catch (Exception ex) {
          if (log.isErrorEnabled()) log.error(ex);
          throw new TrException(ex.getMessage());
      }
      finally {
          // Closes whatever is still open if reading failed partway through the loop.
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
      }
      return arrayTrans;
   }

   /** Dice si el objeto trans ya existe en la BBDD
   *  @param trans ralreria.bd.trapi.tpo.TrTransicion
   *  @return TpoPK ralreria.bd.tpo.TpoPK
   */
   public TpoPK existeTransicion(TrTransicion trans)throws TrException {
       if (conexion == null) throw new TrException("Se ha perdido la conexión");
       Connection conn = conexion.getConexion();
       PreparedStatement pstmt = null;
       ResultSet rs = null;
       StringBuffer queryTran = null;
       TpoPK idTran = null;
       String METHOD_NAME = "existeTransicion(TrTransicion)";

      try {
           if (log.isInfoEnabled()) {
               log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
               StringBuffer sb = new StringBuffer("Parámetros :: ");
               sb.append("trans : ").append(trans);
               log.info(sb.toString(), METHOD_NAME);
           }
           // Matches a transition by type, validity, label, start phase, end phase and parent;
           // ORDEN, descriptions, D_FECHA and act type are not compared.
           queryTran = new StringBuffer("SELECT X_TRAN ");
           queryTran.append("FROM TR_TRANSICIONES ");
           queryTran.append("WHERE (V_TIPO = ?) ");
           queryTran.append("AND (L_VALIDA = ?) ");
           queryTran.append("AND (T_ETIQUETA = ?) ");
           // Each nullable key uses (col = ? OR (col IS NULL AND ? IS NULL)), which treats two
           // NULLs as equal where a plain '=' never matches NULL. Example: FASEINI null binds NULL
           // twice and matches only rows whose FASE_X_FASE_INI IS NULL.
           queryTran.append("AND (FASE_X_FASE_INI = ? ");
           queryTran.append("OR (FASE_X_FASE_INI IS NULL ");
           queryTran.append("AND ? IS NULL)) ");
           queryTran.append("AND (FASE_X_FASE_FIN = ? ");
           queryTran.append("OR (FASE_X_FASE_FIN IS NULL ");
           queryTran.append("AND ? IS NULL)) ");
           queryTran.append("AND (TRAN_X_TRAN = ? ");
           queryTran.append("OR (TRAN_X_TRAN IS NULL ");
           queryTran.append("AND ? IS NULL))");

           pstmt = TrUtil.createPreparedStatement(conn, queryTran, log.isDebugEnabled());
           // TIPO, VALIDA and ETIQUETA are bound as given, without comprobarNulo, so a null in any
           // of them matches no row because '= NULL' is never true.
           pstmt.setString(1, trans.getTIPO());
           pstmt.setString(2, trans.getVALIDA());
           pstmt.setString(3, trans.getETIQUETA());
           // Each phase and parent key is bound to both placeholders of its pattern, with the same
           // null checks used by the insert.
           pstmt.setBigDecimal(4, (trans.getFASEINI()!=null && trans.getFASEINI().getREFFASE()!=null)?trans.getFASEINI().getREFFASE().getPkVal():null);
           pstmt.setBigDecimal(5, (trans.getFASEINI()!=null && trans.getFASEINI().getREFFASE()!=null)?trans.getFASEINI().getREFFASE().getPkVal():null);
           pstmt.setBigDecimal(6, (trans.getFASEFIN()!=null && trans.getFASEFIN().getREFFASE()!=null)?trans.getFASEFIN().getREFFASE().getPkVal():null);
           pstmt.setBigDecimal(7, (trans.getFASEFIN()!=null && trans.getFASEFIN().getREFFASE()!=null)?trans.getFASEFIN().getREFFASE().getPkVal():null);
           pstmt.setBigDecimal(8, (trans.getREFTRANSPADRE()!=null)?trans.getREFTRANSPADRE().getPkVal():null);
           pstmt.setBigDecimal(9, (trans.getREFTRANSPADRE()!=null)?trans.getREFTRANSPADRE().getPkVal():null);

           if (log.isDebugEnabled())
               log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
           rs = pstmt.executeQuery();
           // Only the first matching row is used; with no match idTran stays null, which is the
           // method's way of reporting absence.
           if (rs.next())idTran = new TpoPK(rs.getBigDecimal("X_TRAN"));

           rs.close();

           pstmt.close();
       }
       catch (Exception ex) {
          if (log.isErrorEnabled()) log.error(ex);
          throw new TrException(ex.getMessage());
       }
       finally {
           RecursosBDUtil.cerrarRecursos(pstmt, rs);
       }

       if (log.isDebugEnabled()) {
 	   	   StringBuffer strOut = new StringBuffer("return ");
 	   	   strOut.append(idTran);
 	   	   log.debug(strOut.toString());
       }
      return idTran;
   }

   /** Ajusta todos los exp en fase con una transición a otra.
   *  @param idTransicion ralreria.bd.tpo.TpoPK
   *  @param idTransicionAjuste ralreria.bd.tpo.TpoPK
   */
   public int ajustarTransicionExpedientesFase(TpoPK idTransicion, TpoPK idTransicionAjuste)throws TrException{
       if (conexion == null) throw new TrException("Se ha perdido la conexión");
       Connection conn = conexion.getConexion();
       PreparedStatement pstmt = null;
       ResultSet rs = null;
       StringBuffer q = null;
       String METHOD_NAME = "ajustarTransicionExpedientesFase(TpoPK,TpoPK)";
       int n;
       try {
           if (log.isInfoEnabled()) {
               log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
               StringBuffer sb = new StringBuffer("Parámetros :: ");
               sb.append("idTransicion : ").append(idTransicion);
               sb.append("idTransicionAjuste : ").append(idTransicionAjuste);
               log.info(sb.toString(), METHOD_NAME);
          }
          // Moves every TR_EXPEDIENTES_EN_FASE row that refers to idTransicion over to
          // idTransicionAjuste and returns how many rows changed. A null value in
          // idTransicionAjuste sets the reference to NULL, while a null value in idTransicion
          // matches nothing.
          q = new StringBuffer("UPDATE TR_EXPEDIENTES_EN_FASE ");
          q.append(" SET TRAN_X_TRAN = ?");
          q.append(" WHERE TRAN_X_TRAN = ?");

          pstmt = TrUtil.createPreparedStatement(conn, q, log.isDebugEnabled());
          pstmt.setBigDecimal(1,idTransicionAjuste.getPkVal());
          pstmt.setBigDecimal(2,idTransicion.getPkVal());
          if (log.isDebugEnabled())
               log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
          n = pstmt.executeUpdate();
          pstmt.close();
          return n;
      }
      catch (Exception ex) {
          if (log.isErrorEnabled()) log.error(ex);
          throw new TrException(ex.getMessage());
      }
      finally {
          RecursosBDUtil.cerrarRecursos(pstmt, null);
      }
   }


   /** Comprueba que la transición existe en el nivel de persistencia; si no existe lanza el error -20098.
   *  @param idTrans ralreria.bd.tpo.TpoPK
   *  @return boolean
   */
   public boolean comprobarTransicion(TpoPK idTrans)throws TrException {
      if (conexion == null) throw new TrException("Se ha perdido la conexión");
      Connection conn = conexion.getConexion();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      StringBuffer query = null;
      // A null key becomes an empty TpoPK so binding can proceed; if its value is null, 'X_TRAN =
      // ?' matches no row and the -20098 error follows.
      if (idTrans == null) idTrans = new TpoPK();
      boolean existe = false;
      String METHOD_NAME = "comprobarTransicion(TpoPK)";
      if (log.isInfoEnabled()) {
         log.info("Dentro del método " + METHOD_NAME, METHOD_NAME);
         StringBuffer sb = new StringBuffer("Parámetros :: ");
         sb.append("idTrans : ").append(idTrans);
         log.info(sb.toString(), METHOD_NAME);
      }

      try{
            query = new StringBuffer("SELECT X_TRAN ");
            query.append(" FROM TR_TRANSICIONES");
            query.append(" WHERE");
            query.append(" X_TRAN = ?");

            pstmt = TrUtil.createPreparedStatement(conn, query, log.isDebugEnabled());
            pstmt.setBigDecimal(1,idTrans.getPkVal());

            if (log.isDebugEnabled())
                 log.debug(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);
            rs = pstmt.executeQuery();

            while (rs.next())existe = true;
            rs.close();
            pstmt.close();
            // The TrException from TrErrorDAO.gestionError for code -20098 is thrown inside the
            // try, so the catch below logs it and rethrows a new TrException with only its
            // message. The method therefore either returns true or throws; it never returns false.
            if(!existe){
                TrErrorDAO errorDAO = new TrErrorDAO(conexion);
                TrException ex = errorDAO.gestionError(-20098L);
                throw ex;
            }
      }
      catch (Exception ex) {
          if (log.isErrorEnabled()) log.error(ex);
          throw new TrException(ex.getMessage());
      }
      finally {
          RecursosBDUtil.cerrarRecursos(pstmt, rs);
      }

      return existe;
 }

}
