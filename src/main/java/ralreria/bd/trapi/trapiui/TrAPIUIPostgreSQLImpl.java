/*
 * Implements the document-and-procedure API over PostgreSQL: it reads, inserts and updates the
 * paragraphs of case documents and copies one document's paragraphs into another. It starts,
 * restarts, ends and undoes expiry counts (caducidades) on a case when a transition runs. It also
 * reads and writes a document's registry data, evaluates an SQL condition, and reads or updates
 * the extra data of procedures, interested parties and cases. Every operation first requires
 * `conexion` to be set, borrows a JDBC connection with obtenerConexion and hands it back with
 * devolverConexion in a finally block, so each call is self-contained. Most writes set a savepoint
 * and roll back to it on SQLException, and several commit only when the inherited autoCommit flag
 * is true, leaving the commit to the caller otherwise. Statements built with
 * TrUtil.createPreparedStatement are cast to LoggableStatement only under the same info-logging
 * condition passed to that factory.
 */
package ralreria.bd.trapi.trapiui;

import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import ralreria.bd.RecursosBDUtil;
import ralreria.bd.sql.ClausulaOrderBy;
import ralreria.bd.sql.ClausulaWhere;
import ralreria.bd.sql.GeneradorOrderBy;
import ralreria.bd.sql.GeneradorWhere;
import ralreria.bd.sql.OperadorOrderBy;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrParrafo;
import ralreria.bd.trapi.trapiui.tpo.TrRegistroDocumento;
import ralreria.bd.trapi.trapiui.tpo.TrTipoParrafo;
import ralreria.bd.trapi.trapiui.tpo.dao.TrDefProcedimientoDAOPost;
import ralreria.bd.trapi.trapiui.tpo.dao.TrExpedienteDAOPost;
import ralreria.bd.trapi.trapiui.tpo.dao.TrInteresadoDAOPost;
import ralreria.bd.trapi.trapiui.tpo.editor.TrTipoParrafoEditor;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Implementación concreta de TrAPIUI, orientada a PostgreSQL.
 *
 */
public final class TrAPIUIPostgreSQLImpl extends TrAPIUIImpl implements Serializable {

  /**
   * Instancia de la clase generadora de trazas de log, con el nombre de la clase actual
   */
  protected Log log = new Log(getClass().getName());

  /**
   * Constructor sin argumentos, reservado para compatibilizar llamadas remotas
   */
  public TrAPIUIPostgreSQLImpl() {
    // Leaves strPerfil unset and clears conexion, so every operation throws ERROR_NO_CONEXION
    // until conexion is assigned.
    super();
    conexion = null;
  }

  /**
   * Constructor con argumentos
   * @param perfil   perfil con que se desea conectar
   */
  public TrAPIUIPostgreSQLImpl(String perfil) {
    // The log field is already usable here because field initializers run after the implicit
    // super() call and before this body; only the profile is stored and no connection is opened,
    // so conexion stays null.
    final String METHOD_NAME = "TrAPIUIPostgreSQLImpl(String)";
    if (log.isInfoEnabled())
      log.info("into " + METHOD_NAME, METHOD_NAME);
    conexion = null;
    strPerfil = perfil;
    if (log.isDebugEnabled()) {
      log.debug("conexion : " + conexion, METHOD_NAME);
      log.debug("perfil : " + perfil, METHOD_NAME);
    }
  }

  /**
   * Método que devuelve el tipo de acceso empleado en la conexión al esquema, dependiendo del tipo de
   * tipo de orígen de datos y su versión de driver JDBC empleada.
   * @return int  Tipo de acceso que deba emplearse en la creación de los Statements/PreparedStatements
   */
  protected int getTipoAcceso() {
    // Overrides the inherited access type with the constant 3, the same for every profile and
    // connection.
    return 3;
  }

  /**
   * Loads the paragraphs of document idDocExpte, filtered by the caller's where clause and sorted
   * by orderBy, joining each row with its paragraph type and attaching an editor definition copied
   * from the XML-loaded catalogue. Before the main query it may set up PDF generation for the
   * document. It returns null, not an empty array, both when no row matches and when the role or
   * document check fails.
   */
  public TrParrafo[] obtenerParrafosDocumento(TpoPK idDocExpte, ClausulaWhere where,
    ClausulaOrderBy orderBy) throws TrException {

    final String METHOD_NAME = "obtenerParrafosDocumento(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled())
      log.info("into " + METHOD_NAME, METHOD_NAME);
    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    PreparedStatement pstmtAux = null;
    ResultSet rsAux = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
        TrParrafo[] datosParr = null;

    // comprobarDocExp gets null as its second argument here, while the write methods pass "N"; if
    // either check returns false the whole try block is skipped and the method falls through to
    // return null.
    if (comprobarRoles(ROL_TR_R_USUARIO) && comprobarDocExp(idDocExpte, null)) {

            try {
        Connection conn = obtenerConexion();

        // A missing or empty ordering is replaced by a new clause on CAMPO_ORDEN ascending so
        // paragraphs come back in document order; the caller's own clause object is never modified
        // by this replacement.
        if (orderBy == null || orderBy.obtenerNumExpresiones() == 0) {
          orderBy = new ClausulaOrderBy();
          orderBy.addExpresion(TrParrafo.CAMPO_ORDEN, OperadorOrderBy.ASCENDENTE);
        }
        // The SQL below appends " AND ..." straight after a non-empty strWhere, so a non-empty
        // generated clause must already carry its own WHERE keyword, and its columns must resolve
        // against the PD and TP aliases.
        strWhere = GeneradorWhere.generarWhere(where);
        strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

        // Establecemos la configuración de generación de PDF si fuese necesario
        String modoGenDoc = null;
        // Reads the document's generation mode; only the value "P" triggers
        // establecerConfiguracionGeneracionPdf, and when the document row is missing modoGenDoc
        // stays null and nothing is configured.
        String sql = "SELECT V_MODOGEN FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?";
        pstmtAux = conn.prepareStatement(sql);
        pstmtAux.setBigDecimal(1, idDocExpte.getPkVal());
        rsAux = pstmtAux.executeQuery();
        if (rsAux.next())
          modoGenDoc = rsAux.getString("V_MODOGEN");
        // Closed right away so the auxiliary cursor is not held during the main loop; the finally
        // block calls cerrarRecursos on it again, which only matters when an exception hits before
        // this point.
        rsAux.close();
        pstmtAux.close();
        if ((modoGenDoc != null) && (modoGenDoc.equals("P")))
          establecerConfiguracionGeneracionPdf(idDocExpte);

                // The document id is the only bind parameter and is always bound as parameter 1,
                // so any values in the caller's where clause must already be written into the
                // generated text.
                pstmt = conn.prepareStatement("SELECT PD.X_PADO, PD.T_ETIQUETA, PD.B_PARRAFO, PD.N_ORDEN, "
                  + "PD.V_ALINEACION, PD.V_ESTILO, PD.V_ESTILO_ETIQ, PD.L_EDITABLE, "
                  + "PD.B_IMAGEN, PD.T_FORMATO, PD.T_NOMB_FICHERO, "
          + "PD.TIPA_X_TIPA ,TP.C_ABREVIATURA ,TP.D_DESCRIPCION "
          + "FROM TR_PARRAFOS_DOCEXPS PD ,TR_TIPOS_PARRAFOS TP "
                  + strWhere
          + (strWhere.equals("") ? " WHERE " : " AND ")
          + "PD.DOEX_X_DOEX = ? "
          + " AND PD.TIPA_X_TIPA = TP.X_TIPA "
                  + strOrderBy);

                pstmt.setBigDecimal(1, idDocExpte.getPkVal());

        rs = pstmt.executeQuery();

                while (rs.next()) {
                    TrParrafo datParr = new TrParrafo ();

                    datParr.setREFPARRDOC (new TpoPK (rs.getBigDecimal ("X_PADO")));
                    datParr.setETIQUETA (rs.getString ("T_ETIQUETA"));
                    // B_PARRAFO is read as a stream of bytes and decoded with the platform default
                    // charset, the same charset getBytes uses when this class writes paragraph
                    // text.
                    datParr.setPARRAFO (new String (TrUtil.InputStreamToByte (rs.getBinaryStream (
                        "B_PARRAFO"))));
                    datParr.setORDEN (rs.getLong ("N_ORDEN"));
                    datParr.setALINEACION (rs.getString ("V_ALINEACION"));
                    datParr.setESTILO (rs.getString ("V_ESTILO"));
                    datParr.setESTILOETIQ (rs.getString ("V_ESTILO_ETIQ"));
                    datParr.setEDITABLE (rs.getString ("L_EDITABLE"));

                    TrTipoParrafo tipoParr = new TrTipoParrafo();
                    tipoParr.setREFTIPOPARR(new TpoPK(rs.getBigDecimal("TIPA_X_TIPA")));
                    tipoParr.setABREVIATURA(rs.getString("C_ABREVIATURA"));
                    tipoParr.setDESCRIPCION(rs.getString("D_DESCRIPCION"));

          // La siguiente información se obtiene de los datos de editor cargados desde XML
                    TrTipoParrafoEditor aux=null;
                    TrTipoParrafoEditor tipoParrafoEditor = null;
                    // The editor is looked up by the type's abbreviation; when none exists the
                    // catalogue default is used instead, and when there is no default either the
                    // type ends up with a null editor.
                    aux=obtenerTipoParrafoEditor(tipoParr.getABREVIATURA());
                    if (aux!=null){
            // A fresh TrTipoParrafoEditor is filled from the catalogue entry instead of handing
            // out the entry itself, though its items are added as the same objects getItemEditor
            // returns.
            tipoParrafoEditor = new TrTipoParrafoEditor();
                        tipoParrafoEditor.setAbreviatura(aux.getAbreviatura());
                        tipoParrafoEditor.setDescripcion(aux.getDescripcion());
                        tipoParrafoEditor.setPorDefecto(aux.isPorDefecto());
                        for(int i=0;i<aux.getSizeItems();i++){
                          tipoParrafoEditor.addItemEditor(aux.getItemEditor(i));
                        }
            // true marks an editor found by abbreviation; the fallback branch below sets false so
            // callers can tell a specific definition from the default one.
            tipoParrafoEditor.setDefinidoXml(true);
                    }else{
                        aux=obtenerTipoParrafoEditorPorDefecto();
                        if (aux!=null){
              tipoParrafoEditor = new TrTipoParrafoEditor();
                            tipoParrafoEditor.setAbreviatura(aux.getAbreviatura());
                            tipoParrafoEditor.setDescripcion(aux.getDescripcion());
                            tipoParrafoEditor.setPorDefecto(aux.isPorDefecto());
        			    	int size=aux.getSizeItems();
                            for(int i=0;i<size;i++){
                              tipoParrafoEditor.addItemEditor(aux.getItemEditor(i));
                            }
              tipoParrafoEditor.setDefinidoXml(false);
                        }
                    }
					tipoParr.setTIPOPARRAFOEDITOR(tipoParrafoEditor);

                    datParr.setTIPOPARRAFO (tipoParr);

                    // Image bytes, format and file name are copied as stored, with no conversion.
                    byte[] imagen = TrUtil.InputStreamToByte (rs.getBinaryStream ("B_IMAGEN"));

                    datParr.setIMAGEN(imagen);
                    datParr.setFORMATO (rs.getString ("T_FORMATO"));
                    datParr.setNOMBREFICHERO (rs.getString ("T_NOMB_FICHERO"));

                    // Y finalmente, añadir los datos del párrafo al
                    // ArrayList
                    lst.add (datParr);
                }

                rs.close ();
                pstmt.close ();
            }

            catch (Exception ex) {
      // Any failure in the block, SQL or stream conversion alike, is logged and rethrown as a
      // TrException carrying only the message; the original exception is not attached as cause.
      if (log.isErrorEnabled())
        log.error(ex);
                throw new TrException (ex.getMessage ());
            }
            finally {
        // Both statement pairs are closed again here so an exception in the middle of the loop
        // still releases them, and the connection is handed back on every path.
        RecursosBDUtil.cerrarRecursos(pstmtAux, rsAux);
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
        devolverConexion();
      }
    }

        // Example: a document with no matching paragraphs, or a failed role check, leaves lst
        // empty and yields null, so callers must test for null rather than for length zero.
        if (lst.size () == 0) {
        return null;
        }

    datosParr = new TrParrafo[lst.size ()];

    // lst is a raw ArrayList, hence the cast; because the target array already has lst.size()
    // slots, toArray fills and returns that same array.
    datosParr = (TrParrafo[])lst.toArray (datosParr);

    return datosParr;
    }

  /**
   * @see ralreria.bd.trapi.trapiui.TrAPIUI#incluirDocumento(ralreria.bd.tpo.TpoPK, ralreria.bd.tpo.TpoPK, long)
   */
  public void incluirDocumento(TpoPK idDocExpteOrigen, TpoPK idDocExpteDestino,
    long ordenParrafoInicio) throws TrException {

    // Copies into idDocExpteDestino the paragraphs of idDocExpteOrigen whose paragraph type has
    // V_UBICACION 'C', running variable substitution on each and numbering the copies upward from
    // ordenParrafoInicio. desplazarParrafos runs first, right after the savepoint is set, and the
    // copy loop follows it.
    final String METHOD_NAME = "incluirDocumento(TpoPK, TpoPK, long)";
    if (log.isInfoEnabled())
      log.info("into " + METHOD_NAME, METHOD_NAME);
    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    PreparedStatement pstmtUpd = null;

    java.sql.Savepoint salvado = null;
    BigDecimal idStma = null;
    String strParrafo = null;

    // Both the source and the destination must pass comprobarDocExp with "N"; if any of the three
    // checks returns false the method returns without touching the database.
    if (comprobarRoles(ROL_TR_R_USUARIO) && comprobarDocExp(idDocExpteOrigen, "N")
      && comprobarDocExp(idDocExpteDestino, "N")) {

      // A comprobarPermisos value of "S" selects the check with access "E"; any other value uses
      // comprobarNoPermisosDoc. Either way the check runs before obtenerConexion and before the
      // savepoint.
      if (comprobarPermisos.equals("S"))
        comprobarPermisosDoc(idDocExpteDestino, "E", "I", "S");
      else
        comprobarNoPermisosDoc(idDocExpteDestino, "I", "S");

      try {
        StringBuffer query = null;
        conn = obtenerConexion();
        salvado = conn.setSavepoint();

        desplazarParrafos(idDocExpteOrigen, idDocExpteDestino, ordenParrafoInicio);

        // Tomamos el identificador de "store" de tratamiento de variables
        // mediante el tipo de documento al cual pertenece el documento
        query = new StringBuffer("SELECT  STMA_X_STMA ");
        query.append("FROM TR_DOCUMENTOS_EXPEDIENTES, ");
        query.append("TR_TIPOS_DOCUMENTOS ");
        query.append("WHERE X_TIDO = TIDO_X_TIDO ");
        // The variable store id comes from the source document's type, not from the destination;
        // if the row or the column is empty, idStma stays null, the copy loop is skipped, and only
        // desplazarParrafos and the commit take effect.
        query.append("AND X_DOEX = ?");

        pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
        pstmt.setBigDecimal(1, idDocExpteOrigen.getPkVal());
        // The cast to LoggableStatement is done only under the same isInfoEnabled condition that
        // was passed to createPreparedStatement.
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

        rs = pstmt.executeQuery();

        if (rs.next())
          idStma = rs.getBigDecimal("STMA_X_STMA");

        rs.close();
        pstmt.close();

        if (idStma != null) {

          query = new StringBuffer("SELECT PD.X_PADO, ");
          query.append("PD.N_ORDEN, PD.V_ALINEACION, ");
          query.append("PD.V_ESTILO, ");
          query.append("PD.DOEX_X_DOEX, PD.T_ETIQUETA, ");
          query.append("PD.V_ESTILO_ETIQ, PD.TIPA_X_TIPA, ");
          query.append("PD.L_EDITABLE ");
          query.append("FROM TR_PARRAFOS_DOCEXPS PD, ");
          query.append("TR_TIPOS_PARRAFOS TP ");
          query.append("WHERE DOEX_X_DOEX = ? ");
          query.append("AND TIPA_X_TIPA = X_TIPA ");
          // Only paragraphs whose type is marked 'C' are copied. They are read in N_ORDEN order
          // because the copies receive consecutive order numbers in that sequence.
          query.append("AND V_UBICACION IN ('C') ");
          query.append("ORDER BY N_ORDEN");

          pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
          pstmt.setBigDecimal(1, idDocExpteOrigen.getPkVal());
          if (log.isInfoEnabled())
            log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

          rs = pstmt.executeQuery();

          // i counts source rows, not inserted rows, and advances even when substitution yields
          // null. Example: start 10 with three source rows where the second returns null gives
          // copies ordered 10 and 12, leaving 11 unused.
          int i = 1;
          while (rs.next()) {

            // Sustitución de variables dentro del párrafo seleccionado
            TpoPK xPado = new TpoPK(rs.getBigDecimal("X_PADO"));
            // The source paragraph's text is not read here; sustituirVariablesParrafoDocumento
            // receives the store id and the source paragraph id and returns the text to store, and
            // a null result skips the insert for that row.
            strParrafo = sustituirVariablesParrafoDocumento(new TpoPK(idStma), xPado);

            if (strParrafo != null) {
              StringBuffer queryInsert = new StringBuffer("INSERT ");
              queryInsert.append("INTO TR_PARRAFOS_DOCEXPS (X_PADO, B_PARRAFO, N_ORDEN, ");
              queryInsert.append("V_ALINEACION, V_ESTILO, DOEX_X_DOEX, T_ETIQUETA, ");
              queryInsert.append("V_ESTILO_ETIQ, TIPA_X_TIPA, L_EDITABLE) ");
              // The key is drawn from TR_S_PADO inside the INSERT itself, so the new id is never
              // read back here.
              queryInsert.append("VALUES (nextval('TR_S_PADO'),?,?,?,?,?,?,?,?,?)");

              pstmtUpd = TrUtil.createPreparedStatement(conn, queryInsert,
                  log.isInfoEnabled());

              // The substituted text is stored as default-charset bytes, matching how
              // obtenerParrafosDocumento decodes it.
              pstmtUpd.setBytes(1, strParrafo.getBytes());
              // Order formula: ordenParrafoInicio + i - 1, so the first source row gets exactly
              // ordenParrafoInicio, the next one more, and so on.
              pstmtUpd.setLong(2, (ordenParrafoInicio + i - 1));
              pstmtUpd.setString(3, rs.getString("V_ALINEACION"));
              pstmtUpd.setString(4, rs.getString("V_ESTILO"));
              // Alignment, styles, label, type and editable flag come from the source row, and
              // only the text, order and owning document are new; image, format and file name are
              // not part of this INSERT, so copies have none.
              pstmtUpd.setBigDecimal(5, idDocExpteDestino.getPkVal());
              pstmtUpd.setString(6, rs.getString("T_ETIQUETA"));
              pstmtUpd.setString(7, rs.getString("V_ESTILO_ETIQ"));
              pstmtUpd.setBigDecimal(8, rs.getBigDecimal("TIPA_X_TIPA"));
              pstmtUpd.setString(9, rs.getString("L_EDITABLE"));
              if (log.isInfoEnabled())
                log.info(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);

              pstmtUpd.executeUpdate();
              pstmtUpd.close();
            }

            i++;
          }

          rs.close();
          pstmt.close();
        }

        // With autoCommit off, the shift and the inserts stay pending in the caller's transaction.
        if (autoCommit)
          conn.commit();
      }
      catch (SQLException ex) {
        if (log.isErrorEnabled())
          log.error(ex);
        try {
          // Rolls back to the savepoint, undoing desplazarParrafos and every insert made since; if
          // the rollback itself fails, that error's message replaces the original one.
          if (salvado != null) conn.rollback(salvado);
        }
        catch (SQLException e) {
          throw new TrException(e.getMessage());
        }
        throw new TrException(ex.getMessage());
      }
      finally {
        // pstmtUpd is created anew for each insert, so only the last one can still be open when
        // this runs.
        RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
        devolverConexion();
      }
    }
  }

    /**
     * Inserts caller-supplied paragraphs into document idDocExpte. Each paragraph gets a fresh key
     * from TR_S_PADO, which is also written back into its array element, so the caller sees the
     * new ids after the call. If an SQLException occurs partway, the inserts roll back to the
     * savepoint, but ids already set on earlier elements stay in the array.
     */
    public void incorporarParrafosDocumento(TpoPK idDocExpte, TrParrafo[] datosParrafo)
      throws TrException {

    final String METHOD_NAME = "incorporarParrafosDocumento(TpoPK, TrParrafo[])";
    if (log.isInfoEnabled())
      log.info("into " + METHOD_NAME, METHOD_NAME);
    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);

    Connection conn = null;
    PreparedStatement pstmt = null;
    java.sql.Savepoint salvado = null;

    if (comprobarRoles(ROL_TR_R_USUARIO)
      && comprobarDocExp(idDocExpte, "N")) {

      if (comprobarPermisos.equals("S"))
        comprobarPermisosDoc(idDocExpte, "E", "I", "S");
      else
        comprobarNoPermisosDoc(idDocExpte, "I", "S");

      // A null array does nothing. An empty array loops zero times and still commits when
      // autoCommit is true.
      if (datosParrafo != null) {
        try {
          conn = obtenerConexion();
          salvado = conn.setSavepoint();

          // Elements are inserted in array order; each one's N_ORDEN is taken from the element as
          // given, with no renumbering or shifting of existing paragraphs.
          for (int i=0;i<datosParrafo.length;i++) {
            StringBuffer queryInsert = new StringBuffer("INSERT INTO TR_PARRAFOS_DOCEXPS (X_PADO, ");
            queryInsert.append("T_ETIQUETA, B_PARRAFO, N_ORDEN, V_ALINEACION, ");
            queryInsert.append("V_ESTILO, V_ESTILO_ETIQ, L_EDITABLE, TIPA_X_TIPA, ");
            queryInsert.append("DOEX_X_DOEX, B_IMAGEN, T_FORMATO, T_NOMB_FICHERO) VALUES ");
            queryInsert.append("(?,?,?,?,?,?,?,?,?,?,?,?,?)");

            pstmt = TrUtil.createPreparedStatement(conn, queryInsert, log.isInfoEnabled());
            // The key is fetched through conexion before binding, unlike incluirDocumento's
            // nextval inside the INSERT, so it is known and stored on the element before the row
            // exists.
            BigDecimal idParr = conexion.obtenerValorSecuencia("TR_S_PADO");
            datosParrafo[i].setREFPARRDOC(new TpoPK(idParr));
            pstmt.setBigDecimal(1, idParr);
            pstmt.setString(2, datosParrafo[i].getETIQUETA());
            // Each element must carry non-null paragraph text and a paragraph type with a key,
            // since both are dereferenced directly.
            pstmt.setBytes(3, datosParrafo[i].getPARRAFO().getBytes());
            pstmt.setLong(4, datosParrafo[i].getORDEN());
            pstmt.setString(5, datosParrafo[i].getALINEACION());
            pstmt.setString(6, datosParrafo[i].getESTILO());
            pstmt.setString(7, datosParrafo[i].getESTILOETIQ());
            pstmt.setString(8, datosParrafo[i].getEDITABLE());
            pstmt.setBigDecimal(9, datosParrafo[i].getTIPOPARRAFO().getREFTIPOPARR().getPkVal());
            pstmt.setBigDecimal(10, idDocExpte.getPkVal());
            pstmt.setBytes(11, datosParrafo[i].getIMAGEN());
            pstmt.setString(12, datosParrafo[i].getFORMATO());
            pstmt.setString(13, datosParrafo[i].getNOMBREFICHERO());

            if (log.isInfoEnabled())
              log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

            pstmt.executeUpdate();
            pstmt.close();
          }

          if (autoCommit)
            conn.commit();
        }
        catch (SQLException ex) {
          if (log.isErrorEnabled())
            log.error(ex);

          try {
            if (salvado != null) conn.rollback(salvado);
          }
          catch (SQLException e) {
            throw new TrException(e.getMessage());
          }
          throw new TrException(ex.getMessage());

        }
        finally {
          RecursosBDUtil.cerrarRecursos(pstmt, null);
          devolverConexion();
        }
      }
    }
  }

  /**
   * Updates an existing paragraph identified by its REFPARRDOC key. It first finds the paragraph's
   * document, checks permissions on that document, and requires the stored L_EDITABLE flag to
   * allow editing. All content columns are overwritten, while the owning document and L_EDITABLE
   * itself are left unchanged.
   */
  public void modificarParrafoDocumento(TrParrafo datosParrafo) throws TrException {

    final String METHOD_NAME = "modificarParrafoDocumento(TrParrafo)";
    if (log.isInfoEnabled())
      log.info("into " + METHOD_NAME, METHOD_NAME);
    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    TpoPK docExp = new TpoPK();
    String edit = null;

    if (comprobarRoles(ROL_TR_R_USUARIO)) {

      // A null argument becomes an empty TrParrafo, so any failure from its unset fields is raised
      // inside the try block, where the handlers turn it into a TrException.
      if (datosParrafo == null)
        datosParrafo = new TrParrafo();

            try {
        Connection conn = obtenerConexion();
        StringBuffer query = new StringBuffer("SELECT DOEX_X_DOEX as X_DOEX, ");
        query.append("L_EDITABLE ");
        query.append("FROM TR_PARRAFOS_DOCEXPS ");
        query.append("WHERE X_PADO = ?");
        pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
        // The document and the editable flag are read from the stored row, never from the caller's
        // object, so a caller cannot bypass the checks below by changing those fields.
        pstmt.setBigDecimal(1, datosParrafo.getREFPARRDOC().getPkVal());
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

        rs = pstmt.executeQuery();

        if (rs.next()) {
          docExp.setPkVal(rs.getBigDecimal("X_DOEX"));
          edit = rs.getString("L_EDITABLE");
        }

        rs.close();
        pstmt.close();

        // docExp keeps its empty key when no row matched, which raises gestionError(-20027) before
        // any permission check, since the checks need the document id.
        if (docExp.getPkVal() == null)
          throw gestionError(-20027L);

                // Comprobación de permisos
        if (comprobarPermisos.equals("S"))
          comprobarPermisosDoc(docExp, "E", "I", "S");
        else
          comprobarNoPermisosDoc(docExp, "I", "S");

        // A null or "N" flag rejects the update with gestionError(-20026); any other stored value
        // allows it.
        if ((edit == null) || (edit.equals("N")))
          throw gestionError(-20026L);

        StringBuffer queryUpdate = new StringBuffer("UPDATE TR_PARRAFOS_DOCEXPS ");
        queryUpdate.append("SET T_ETIQUETA = ?, ");
        queryUpdate.append("B_PARRAFO = ?, N_ORDEN = ?, ");
        queryUpdate.append("V_ALINEACION = ?, V_ESTILO = ?, ");
        queryUpdate.append("V_ESTILO_ETIQ = ?, TIPA_X_TIPA = ?, ");
        queryUpdate.append("B_IMAGEN = ?, T_FORMATO = ?, T_NOMB_FICHERO = ? ");
        queryUpdate.append("WHERE X_PADO = ?");

        pstmt = TrUtil.createPreparedStatement(conn, queryUpdate, log.isInfoEnabled());

        pstmt.setString(1, datosParrafo.getETIQUETA());
        // Paragraph text is stored as default-charset bytes, the same encoding
        // obtenerParrafosDocumento decodes.
        pstmt.setBytes(2, datosParrafo.getPARRAFO().getBytes());
        pstmt.setLong(3, datosParrafo.getORDEN());
        pstmt.setString(4,datosParrafo.getALINEACION());
        pstmt.setString(5,datosParrafo.getESTILO());
        pstmt.setString(6,datosParrafo.getESTILOETIQ());
        pstmt.setBigDecimal(7, datosParrafo.getTIPOPARRAFO().getREFTIPOPARR().getPkVal());
        pstmt.setBytes(8,datosParrafo.getIMAGEN());
        pstmt.setString(9, datosParrafo.getFORMATO());
        pstmt.setString(10,datosParrafo.getNOMBREFICHERO());
        pstmt.setBigDecimal(11, datosParrafo.getREFPARRDOC().getPkVal());
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

        pstmt.executeUpdate();
        pstmt.close();

        // No savepoint is taken here; the single UPDATE is the only write, and with autoCommit off
        // it stays pending for the caller.
        if (autoCommit)
          conn.commit();
      }
      catch (TrException ex) {
        // TrException instances are rethrown as they are, keeping their content; every other
        // exception is wrapped with its message only.
        if (log.isErrorEnabled())
          log.error(ex);
        throw ex;
      }
      catch (Exception ex) {
        if (log.isErrorEnabled())
          log.error(ex);
        throw new TrException(ex.getMessage());
      }
      finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
        devolverConexion();
      }
    }
  }

  /**
   * Applies the expiry rules when case idExp goes through transition idTrans of definition
   * idDefProc at date fecha (now when fecha is null). The work runs in three passes on one
   * connection. The first starts or restarts the count of each current expiry tied to the
   * transition. The second deactivates active counts for which this transition is a limit. The
   * third sends the pending notices programmed for this transition and marks them done. Each
   * change also posts a message through enviarMensajeStma. The method never commits, so its work
   * stays in the caller's transaction; an SQLException rolls back to the savepoint.
   */
  protected void tramitarCaducidades(TpoPK idDefProc, TpoPK idTrans, TpoPK idExp, Timestamp fecha)
    throws TrException {

    final String METHOD_NAME = "tramitarCaducidades(TpoPK, TpoPK, TpoPK, Timestamp)";
    if (log.isInfoEnabled()) {
      log.info("into " + METHOD_NAME, METHOD_NAME);
      StringBuffer string = new StringBuffer("Parameter :: ");
      string.append("idDefProc : ").append(idDefProc);
      string.append(", idTrans : ").append(idTrans);
      string.append(", idExp : ").append(idExp);
      string.append(", fecha : ").append(fecha);
      log.info(string.toString(), METHOD_NAME);
    }
    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    PreparedStatement pstmtCadExp = null;
    ResultSet rsCadExp = null;
    PreparedStatement pstmtUpd = null;
    java.sql.Savepoint salvCadu = null;
    // One Calendar serves every row; each branch resets it with setTime(fecha) before adding, so
    // offsets never accumulate from one expiry to the next.
    Calendar cal = Calendar.getInstance();
    // The formatter is used only to print fecha in the messages as day/month/year.
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    // A null date defaults to the current time, which then serves both as F_INICIO and as the base
    // of the limit.
    if (fecha == null)
      fecha = new Timestamp(System.currentTimeMillis());
    try {
      StringBuffer query = null;

      conn = obtenerConexion();
      salvCadu = conn.setSavepoint();

      query = new StringBuffer("SELECT C.X_CADU, C.V_UNIDAD, C.N_UNIDADES, ");
      query.append("C.C_ABREVIATURA, C.D_DESCRIPCION ");
      query.append("FROM TR_CADUCIDADES C ");
      query.append("WHERE C.TIEV_X_TIEV = ? ");
      query.append("AND C.TRAN_X_TRAN = ? ");
      // Only expiries still in force (L_VIGENTE 'S') that the transition starts are processed;
      // idDefProc is matched against TIEV_X_TIEV.
      query.append("AND C.L_VIGENTE = 'S'");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
      pstmt.setBigDecimal(1, idDefProc.getPkVal());
      pstmt.setBigDecimal(2, idTrans.getPkVal());
      if (log.isInfoEnabled())
        log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      rs = pstmt.executeQuery();

      while (rs.next()) {
        String vUnidad = rs.getString("V_UNIDAD");
        int nUnidades = rs.getInt("N_UNIDADES");
        Timestamp fechaLimite = null;
        BigDecimal xCadu = rs.getBigDecimal("X_CADU");
        // Unit "D" adds days, "M" months and "A" years. Example: 10/03 plus 15 D gives 25/03, and
        // 31/01 plus 1 M gives the last day of February, since Calendar clamps the day. Any other
        // unit leaves fechaLimite null, which is then written as a null F_LIMITE. vUnidad must be
        // non-null because equals is called on it.
        if (vUnidad.equals("D")) {
          cal.setTime(fecha);
          cal.add(Calendar.DATE, nUnidades);
          fechaLimite = new Timestamp(cal.getTimeInMillis());
        }
        else {
          if (vUnidad.equals("M")) {
            cal.setTime(fecha);
            cal.add(Calendar.MONTH, nUnidades);
            fechaLimite = new Timestamp(cal.getTimeInMillis());
          }
          else {
            if (vUnidad.equals("A")) {
              cal.setTime(fecha);
              cal.add(Calendar.YEAR, nUnidades);
              fechaLimite = new Timestamp(cal.getTimeInMillis());
            }
          }
        }

        // Looks for an active per-case record of this expiry; only the first row returned is used.
        query = new StringBuffer("SELECT CE.X_CAEX ");
        query.append("FROM TR_CADUCIDADES_EXPS CE ");
        query.append("WHERE CE.CADU_X_CADU = ? ");
        query.append("AND CE.EXPE_X_EXPE = ? ");
        query.append("AND CE.L_ACTIVA ='S'");

        pstmtCadExp = TrUtil.createPreparedStatement(conn, query,
                log.isInfoEnabled());
        pstmtCadExp.setBigDecimal(1, xCadu);
        pstmtCadExp.setBigDecimal(2, idExp.getPkVal());
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmtCadExp).getQueryString(), METHOD_NAME);

        rsCadExp = pstmtCadExp.executeQuery();
        BigDecimal caduExp = null;

        if (rsCadExp.next())
          caduExp = rsCadExp.getBigDecimal("X_CAEX");

        rsCadExp.close();
        pstmtCadExp.close();

        // No active record: a new active one is inserted with start fecha, the computed limit and
        // a key from TR_S_CAEX.
        if (caduExp == null) {
          StringBuffer queryInsert = new StringBuffer("INSERT INTO TR_CADUCIDADES_EXPS(CADU_X_CADU, ");
          queryInsert.append("EXPE_X_EXPE, L_ACTIVA, X_CAEX, F_INICIO, F_LIMITE) ");
          queryInsert.append("VALUES (?, ?,'S',?,?, ?)");

          pstmtUpd = TrUtil.createPreparedStatement(conn, queryInsert, log.isInfoEnabled());
          pstmtUpd.setBigDecimal(1, xCadu);
          pstmtUpd.setBigDecimal(2, idExp.getPkVal());
          pstmtUpd.setBigDecimal(3, obtenerValorSecuencia("TR_S_CAEX"));
          pstmtUpd.setTimestamp(4, fecha);
          pstmtUpd.setTimestamp(5, fechaLimite);
          if (log.isInfoEnabled())
            log.info(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);

          pstmtUpd.executeUpdate();
          pstmtUpd.close();
					// C_ABREVIATURA and D_DESCRIPCION are read from the outer result set, which
					// stays open on the current row while the inner statements run; the message
					// goes out with "B", strUsuario and the case id.
					enviarMensajeStma("CON FECHA \"" + sdf.format(fecha)
						+ "\", EL SISTEMA " + "HA EMPEZADO A CONTAR EL TIEMPO PARA LA CADUCIDAD \""
						+ rs.getString("C_ABREVIATURA") + "-" + rs.getString("D_DESCRIPCION")
						+ "\" DE ESTE EXPEDIENTE.","B",strUsuario,idExp);
        }
        else {
          // An existing active record is restarted instead of duplicated: its start and limit are
          // overwritten, and all its TR_MODIFICACIONES_CADUCIDADES rows are deleted, so nothing
          // tied to the previous count survives.
          StringBuffer queryUpdate = new StringBuffer("UPDATE TR_CADUCIDADES_EXPS ");
          queryUpdate.append("SET F_INICIO = ?, F_LIMITE = ? ");
          queryUpdate.append("WHERE X_CAEX = ?");

          pstmtUpd = TrUtil.createPreparedStatement(conn, queryUpdate, log.isInfoEnabled());
          pstmtUpd.setTimestamp(1, fecha);
          pstmtUpd.setTimestamp(2, fechaLimite);
          pstmtUpd.setBigDecimal(3, caduExp);
          if (log.isInfoEnabled())
            log.info(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);

          pstmtUpd.executeUpdate();
          pstmtUpd.close();

          StringBuffer queryDelete = new StringBuffer("DELETE FROM TR_MODIFICACIONES_CADUCIDADES ");
          queryDelete.append("WHERE CAEX_X_CAEX = ?");

          pstmtUpd = TrUtil.createPreparedStatement(conn, queryDelete, log.isInfoEnabled());
          pstmtUpd.setBigDecimal(1, caduExp);
          if (log.isInfoEnabled())
            log.info(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);

          pstmtUpd.executeUpdate();
          pstmtUpd.close();

					enviarMensajeStma("CON FECHA \"" + sdf.format(fecha) + "\", EL SISTEMA "
						+ "HA REINICIADO LA CUENTA DEL TIEMPO PARA LA CADUCIDAD \""
						+ rs.getString("C_ABREVIATURA") + "-" + rs.getString("D_DESCRIPCION")
						+ "\" DE ESTE EXPEDIENTE.","B",strUsuario,idExp);
        }
      }

      rs.close();
      pstmt.close();

      // Ponemos a "N" las caducidades activas cuyo límite se alcanza en esta transición
      query = new StringBuffer("SELECT DISTINCT C.X_CADU, C.C_ABREVIATURA, ");
      query.append("C.D_DESCRIPCION, LITERAL ");
      query.append("FROM TR_LIMITES_CADUCIDADES LC, ");
      query.append("TR_CADUCIDADES_EXPS CE, ");
      query.append("TR_CADUCIDADES C ");
      query.append("LEFT OUTER JOIN  ");
      // The outer join attaches LITERAL only to expiries that have a record on this case whose
      // F_LIMITE is before fecha; otherwise LITERAL is null and the message omits it. DISTINCT
      // collapses the repeats caused by several limit rows or records for one expiry.
      query.append("(SELECT CADU_X_CADU, ', LA CUAL SE ENCONTRABA FUERA DE PLAZO'::text as LITERAL ");
      query.append("FROM TR_CADUCIDADES_EXPS ");
      query.append("WHERE F_LIMITE < ? ");
      query.append("AND EXPE_X_EXPE = ?) CEF ");
      query.append("on (CEF.CADU_X_CADU = C.X_CADU)");
      query.append("WHERE C.X_CADU = LC.CADU_X_CADU ");
      query.append("AND C.TIEV_X_TIEV = ? ");
      query.append("AND LC.TRAN_X_TRAN = ? ");
      query.append("AND C.X_CADU = CE.CADU_X_CADU ");
      query.append("AND CE.EXPE_X_EXPE = ? ");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
      // Parameters 1 and 2 feed the subquery because it comes first in the SQL text; the case id
      // is therefore bound twice, at positions 2 and 5.
      pstmt.setTimestamp(1, fecha);
      pstmt.setBigDecimal(2, idExp.getPkVal());
      pstmt.setBigDecimal(3, idDefProc.getPkVal());
      pstmt.setBigDecimal(4, idTrans.getPkVal());
      pstmt.setBigDecimal(5, idExp.getPkVal());
      if (log.isInfoEnabled())
        log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      rs = pstmt.executeQuery();

      while (rs.next()) {
        StringBuffer queryUpdate = new StringBuffer("UPDATE TR_CADUCIDADES_EXPS ");
        // Every active record of that expiry on this case is set to 'N'; inactive ones are left as
        // they are.
        queryUpdate.append("SET L_ACTIVA='N' WHERE EXPE_X_EXPE = ? ");
        queryUpdate.append("AND L_ACTIVA = 'S' AND CADU_X_CADU = ?");

        pstmtUpd = TrUtil.createPreparedStatement(conn, queryUpdate,
                        log.isInfoEnabled());
        pstmtUpd.setBigDecimal(1, idExp.getPkVal());
        pstmtUpd.setBigDecimal(2, rs.getBigDecimal("X_CADU"));
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);

        pstmtUpd.executeUpdate();
        pstmtUpd.close();

        String literal = rs.getString("LITERAL");
				enviarMensajeStma("CON FECHA \"" + sdf.format(fecha) + "\", EL SISTEMA "
					+ "HA DEJADO DE CONTAR EL TIEMPO PARA LA CADUCIDAD \""
					+ rs.getString("C_ABREVIATURA") + "-" + rs.getString("D_DESCRIPCION")
					+ "\" DE ESTE EXPEDIENTE"+(literal==null?"":literal),"B",strUsuario,idExp);

      }

      rs.close();
      pstmt.close();

      query = new StringBuffer("SELECT DISTINCT AC.X_AVCA, AC.USUA_C_USU_CRE, ");
      query.append("T.T_ETIQUETA, T.D_TRANSICION, C.C_ABREVIATURA, ");
      query.append("C.D_DESCRIPCION, AC.USUA_C_USU_AVI ");
      query.append("FROM TR_CADUCIDADES C, TR_CADUCIDADES_EXPS CE, ");
      query.append("TR_AVISOS_CADUCIDADES AC, TR_TRANSICIONES T ");
      query.append("WHERE C.X_CADU = CE.CADU_X_CADU ");
      query.append("AND CE.X_CAEX = AC.CAEX_X_CAEX ");
      query.append("AND AC.TRAN_X_TRAN = ? ");
      query.append("AND CE.EXPE_X_EXPE = ? ");
      // Only notices not yet done on still-active records are picked. Because this pass runs after
      // the deactivation pass, notices on records just set to 'N' are not sent.
      query.append("AND CE.L_ACTIVA = 'S' AND AC.L_REALIZADO = 'N'");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
      pstmt.setBigDecimal(1, idTrans.getPkVal());
      pstmt.setBigDecimal(2, idExp.getPkVal());
      if (log.isInfoEnabled())
        log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      rs = pstmt.executeQuery();
      while (rs.next()) {

				// The message goes to USUA_C_USU_AVI, the user the notice was set for, and names
				// USUA_C_USU_CRE as its author.
				enviarMensajeStma("EL USUARIO \"" + rs.getString("USUA_C_USU_CRE")
					+ "\" "+"PROGRAMÓ ESTE AVISO PARA USTED EN EL TRÁMITE \"" + rs.getString("T_ETIQUETA")
					+ "-" + rs.getString("D_TRANSICION")
					+ "\" EN RELACIÓN CON LA CADUCIDAD \"" + rs.getString("C_ABREVIATURA") + "-"
					+ rs.getString("D_DESCRIPCION") + "\" DE ESTE EXPEDIENTE","B",rs.getString("USUA_C_USU_AVI"),idExp);


        // Marking the notice done keeps a later pass through the same transition from sending it
        // again.
        StringBuffer queryUpdate = new StringBuffer("UPDATE TR_AVISOS_CADUCIDADES ");
        queryUpdate.append("SET L_REALIZADO = 'S' WHERE X_AVCA = ?");

        pstmtUpd = TrUtil.createPreparedStatement(conn, queryUpdate,
                    log.isInfoEnabled());
        pstmtUpd.setBigDecimal(1, rs.getBigDecimal("X_AVCA"));
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);

        pstmtUpd.executeUpdate();
        pstmtUpd.close();
      }

      rs.close();
      pstmt.close();
    }
    catch (SQLException ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      try {
        // Undoes all three passes back to the savepoint; a failure of the rollback replaces the
        // original message.
        conn.rollback(salvCadu);
      }
      catch (SQLException e) {
        throw new TrException(e.getMessage());
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      // The inner statements are recreated per row, so only the last of each can still be open
      // here.
      RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
      RecursosBDUtil.cerrarRecursos(pstmtCadExp, rsCadExp);
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
      devolverConexion();
    }
  }

  /**
   * Reverses tramitarCaducidades for transition idTrans. It deletes each active per-case record of
   * the expiries that transition starts, together with its modifications and notices. It then
   * reactivates the highest-keyed inactive record of each expiry in force for which the transition
   * is a limit. Like tramitarCaducidades, it never commits and rolls back to its savepoint on
   * SQLException.
   */
  protected void deshacerCaducidades(TpoPK idDefProc, TpoPK idTrans, TpoPK idExp, Timestamp fecha)
    throws TrException {

    final String METHOD_NAME = "deshacerCaducidades(TpoPK, TpoPK, TpoPK, Timestamp)";
    if (log.isInfoEnabled())
      log.info("into " + METHOD_NAME, METHOD_NAME);
    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    PreparedStatement pstmtUpd = null;
    PreparedStatement pstmtAux = null;
    ResultSet rsAux = null;
    java.sql.Savepoint salvCadu = null;

    // Null ids are replaced by empty TpoPK objects so that getPkVal can be called on them when
    // binding.
    if (idDefProc == null)
      idDefProc = new TpoPK();

    if (idTrans == null)
      idTrans = new TpoPK();

    // fecha is not defaulted here: when it is null, F_LIMITE < ? is never true in SQL, so LITERAL
    // stays null and no out-of-date suffix is added.
    if (idExp == null)
      idExp = new TpoPK();

    try {
      StringBuffer query = null;

      conn = obtenerConexion();
      salvCadu = conn.setSavepoint();

      // Seleccionar las caducidad que están activas y eliminar sus entradas de
      // la tabla TR_CADUCIDADES_EXPS. Además, eliminar las notificaciones sobre
      // esta caducidad
      query = new StringBuffer("SELECT CE.X_CAEX,C.C_ABREVIATURA,C.D_DESCRIPCION ");
      query.append("FROM TR_CADUCIDADES C, TR_CADUCIDADES_EXPS CE ");
      query.append("WHERE C.TIEV_X_TIEV = ? ");
      query.append("AND C.TRAN_X_TRAN = ? ");
      query.append("AND CE.CADU_X_CADU = C.X_CADU ");
      query.append("AND CE.EXPE_X_EXPE = ? AND CE.L_ACTIVA = 'S'");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
      pstmt.setBigDecimal(1, idDefProc.getPkVal());
      pstmt.setBigDecimal(2, idTrans.getPkVal());
      pstmt.setBigDecimal(3, idExp.getPkVal());
      if (log.isInfoEnabled())
        log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      rs = pstmt.executeQuery();
      log.debug("Query executed correctly.", METHOD_NAME);

      // The rows that point to a record through CAEX_X_CAEX, modifications and then notices, are
      // deleted before the record itself in TR_CADUCIDADES_EXPS.
      while (rs.next()) {
        BigDecimal xCaex = rs.getBigDecimal("X_CAEX");
        log.debug("We are going to deleting from TR_MODIFICACIONES_CADUCIDADES table", METHOD_NAME);

        StringBuffer queryDelete = new StringBuffer("DELETE FROM TR_MODIFICACIONES_CADUCIDADES ");
        queryDelete.append("WHERE CAEX_X_CAEX = ?");

        pstmtUpd = TrUtil.createPreparedStatement(conn, queryDelete, log.isInfoEnabled());
        pstmtUpd.setBigDecimal(1, xCaex);
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);

        pstmtUpd.executeUpdate();
        pstmtUpd.close();
        log.debug("Delete finalized correctly.", METHOD_NAME);
        log.debug("We are going to deleting from TR_AVISOS_CADUCIDADES table", METHOD_NAME);

        StringBuffer queryDelete2 = new StringBuffer("DELETE FROM TR_AVISOS_CADUCIDADES ");
        queryDelete2.append("WHERE CAEX_X_CAEX = ?");

        pstmtUpd = TrUtil.createPreparedStatement(conn, queryDelete2, log.isInfoEnabled());
        pstmtUpd.setBigDecimal(1, xCaex);
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);

        pstmtUpd.executeUpdate();
        log.debug("Delete finalized correctly.", METHOD_NAME);

        pstmtUpd.close();
        log.debug("We are going to deleting from TR_CADUCIDADES_EXPS", METHOD_NAME);

        StringBuffer queryDelete3 = new StringBuffer("DELETE FROM TR_CADUCIDADES_EXPS ");
        queryDelete3.append("WHERE X_CAEX = ?");

        pstmtUpd = TrUtil.createPreparedStatement(conn, queryDelete3, log.isInfoEnabled());
        pstmtUpd.setBigDecimal(1, xCaex);
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmtUpd).getQueryString(), METHOD_NAME);

        pstmtUpd.executeUpdate();
        log.debug("Delete finalized correctly.", METHOD_NAME);
        pstmtUpd.close();
				// The message is still built from the outer row, which stays valid after the three
				// deletes.
				enviarMensajeStma("EL SISTEMA ACABA DE DESACTIVAR LA CADUCIDAD \""
					+ rs.getString("C_ABREVIATURA") + "-" + rs.getString("D_DESCRIPCION")
					+ "\" DE ESTE EXPEDIENTE","B",strUsuario,idExp);
      }

      rs.close();
      pstmt.close();

      // Volver a activar todas aquellas caducidades atrasadas que fueron
      // desactivadas
      query = new StringBuffer("SELECT DISTINCT C.X_CADU,C.C_ABREVIATURA, ");
      query.append("C.D_DESCRIPCION, LITERAL ");
      query.append("FROM TR_LIMITES_CADUCIDADES LC, ");
      query.append("TR_CADUCIDADES_EXPS CE, ");
      query.append("TR_CADUCIDADES C ");
      query.append("LEFT OUTER JOIN ");
      query.append("(SELECT CADU_X_CADU, ");
      query.append("', LA CUAL SE ENCONTRABA FUERA DE PLAZO'::text as LITERAL ");
      query.append("FROM TR_CADUCIDADES_EXPS WHERE F_LIMITE < ? ");
      query.append("AND EXPE_X_EXPE = ?) CEF on (CEF.CADU_X_CADU = C.X_CADU)");
      query.append("WHERE C.X_CADU = LC.CADU_X_CADU ");
      query.append("AND C.TIEV_X_TIEV = ? ");
      // Only expiries still in force, with records of this case now inactive, are candidates for
      // reactivation.
      query.append("AND C.L_VIGENTE = 'S' ");
      query.append("AND LC.TRAN_X_TRAN = ? ");
      query.append("AND CE.CADU_X_CADU = C.X_CADU ");
      query.append("AND CE.EXPE_X_EXPE = ? ");
      query.append("AND CE.L_ACTIVA = 'N'");

      pstmt = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
      pstmt.setTimestamp(1, fecha);
      pstmt.setBigDecimal(2, idExp.getPkVal());
      pstmt.setBigDecimal(3, idDefProc.getPkVal());
      pstmt.setBigDecimal(4, idTrans.getPkVal());
      pstmt.setBigDecimal(5, idExp.getPkVal());
      if (log.isInfoEnabled())
        log.info(((LoggableStatement)pstmt).getQueryString(), METHOD_NAME);

      rs = pstmt.executeQuery();
      log.debug("Query finalized correctly.", METHOD_NAME);

      while (rs.next()) {
        int max = 0;

        // The highest X_CAEX among this expiry's inactive records on the case is the one turned
        // back on; any older inactive records stay 'N'.
        query = new StringBuffer("SELECT MAX(X_CAEX) as M ");
        query.append("FROM TR_CADUCIDADES_EXPS ");
        query.append("WHERE CADU_X_CADU = ? ");
        query.append("AND EXPE_X_EXPE = ? AND L_ACTIVA = 'N'");

        pstmtAux = TrUtil.createPreparedStatement(conn, query, log.isInfoEnabled());
        pstmtAux.setBigDecimal(1, rs.getBigDecimal("X_CADU"));
        pstmtAux.setBigDecimal(2, idExp.getPkVal());
        if (log.isInfoEnabled())
          log.info(((LoggableStatement)pstmtAux).getQueryString(), METHOD_NAME);

        rsAux = pstmtAux.executeQuery();

        // An aggregate always returns exactly one row; with no inactive record M is SQL NULL,
        // getInt returns 0, and the max > 0 test skips the update.
        rsAux.next();

        max = rsAux.getInt("M");

        rsAux.close();
        pstmtAux.close();

        if (max > 0) {
          StringBuffer queryUpdate = new StringBuffer("UPDATE  TR_CADUCIDADES_EXPS ");
          queryUpdate.append("SET L_ACTIVA = 'S' ");
          queryUpdate.append("WHERE X_CAEX = ?");

          pstmtAux = TrUtil.createPreparedStatement(conn, queryUpdate, log.isInfoEnabled());
          // The key is bound as an int, taken from getInt above.
          pstmtAux.setInt(1, max);
          if (log.isInfoEnabled())
            log.info(((LoggableStatement)pstmtAux).getQueryString(), METHOD_NAME);

          pstmtAux.executeUpdate();
          pstmtAux.close();
          String literal = rs.getString("LITERAL");
					enviarMensajeStma("EL SISTEMA ACABA DE VOLVER A ACTIVAR LA CUENTA DE TIEMPO PARA LA CADUCIDAD \""
						+ rs.getString("C_ABREVIATURA") + " - " + rs.getString("D_DESCRIPCION")
						+ "\" DE ESTE " + "EXPEDIENTE"+(literal==null?"":literal),"B",strUsuario,idExp);
        }
      }

      rs.close();
      pstmt.close();
    }
    catch (SQLException ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      try {
        conn.rollback(salvCadu);
      }
      catch (SQLException e) {
        throw new TrException(e.getMessage());
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
      RecursosBDUtil.cerrarRecursos(pstmtAux, rsAux);
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
      devolverConexion();
    }
  }

  /**
   * Reads the registry fields of a document: outgoing and incoming numbers, dates and offices,
   * sender, subject, recipient, and the B_REGISTRO blob as text. It returns null when the role or
   * document check fails or no row matches. Unlike the writer below, it does no permission check.
   */
  public final TrRegistroDocumento obtenerDatosRegistroDocumento(TpoPK idDocExpte)
    throws TrException {

    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    TrRegistroDocumento datReg = null;

    if (comprobarRoles(ROL_TR_R_USUARIO) && comprobarDocExp(idDocExpte, null))
      try {
        Connection conn = obtenerConexion();
        pstmt = conn.prepareStatement("SELECT DE.N_REG_SALIDA, DE.F_SALIDA, DE.T_REMITENTE, DE.T_OFICINA_SAL, DE.T_ASUNTO, DE.T_DESTINATARIO, DE.N_REG_ENTRADA, DE.F_ENTRADA, DE.T_OFICINA_ENT, B_REGISTRO FROM TR_DOCUMENTOS_EXPEDIENTES DE WHERE X_DOEX = ?");
        pstmt.setBigDecimal(1, idDocExpte.getPkVal());
        rs = pstmt.executeQuery();

        if (rs.next()) {
          datReg = new TrRegistroDocumento();
          datReg.setNUMREGSALIDA(rs.getString("N_REG_SALIDA"));
          datReg.setFECHASALIDA(rs.getTimestamp("F_SALIDA"));
          datReg.setREMITENTE(rs.getString("T_REMITENTE"));
          datReg.setOFICINASALIDA(rs.getString("T_OFICINA_SAL"));
          datReg.setASUNTO(rs.getString("T_ASUNTO"));
          datReg.setDESTINATARIO(rs.getString("T_DESTINATARIO"));
          datReg.setNUMREGENTRADA(rs.getString("N_REG_ENTRADA"));
          datReg.setFECHAENTRADA(rs.getTimestamp("F_ENTRADA"));
          datReg.setOFICINAENTRADA(rs.getString("T_OFICINA_ENT"));

          InputStream inputRegistro = rs.getBinaryStream("B_REGISTRO");
          String registro = null;

          // A null blob leaves REGISTRO unset on the object; otherwise it is decoded with the
          // platform default charset.
          if (inputRegistro != null)
            registro = new String(TrUtil.InputStreamToByte(inputRegistro));

          if (registro != null)
            datReg.setREGISTRO(registro);
        }

        rs.close();
        pstmt.close();
      }
      catch (SQLException ex) {
        if (log.isErrorEnabled())
          log.error(ex);

        throw new TrException(ex.getMessage());
      }
      catch (Exception ex) {
        if (log.isErrorEnabled())
          log.error(ex);

        throw new TrException(ex.getMessage());
      }
      finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
        devolverConexion();
      }

    return datReg;
  }

  /**
   * Overwrites every registry column of the document with the values given, writing nulls for
   * unset fields.
   */
  public final void modificarDatosRegistroDocumento(TpoPK idDocExpte,
    ralreria.bd.trapi.trapiui.tpo.TrRegistroDocumento datosRegistro) throws TrException {

    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);

    PreparedStatement pstmt = null;

    if (comprobarRoles(ROL_TR_R_USUARIO) && comprobarDocExp(idDocExpte, "N")) {

      // The permission calls get null for their last arguments, where paragraph writes pass "I"
      // and "S".
      if (comprobarPermisos.equals("S"))
        comprobarPermisosDoc(idDocExpte, "E", null, null);
      else
        comprobarNoPermisosDoc(idDocExpte, null, null);

      try {
        Connection conn = obtenerConexion();
        pstmt = conn.prepareStatement("UPDATE TR_DOCUMENTOS_EXPEDIENTES SET N_REG_SALIDA = ?, F_SALIDA = ?, T_REMITENTE = ?, T_OFICINA_SAL = ?, T_ASUNTO = ?, T_DESTINATARIO = ?, N_REG_ENTRADA = ?, F_ENTRADA = ?, T_OFICINA_ENT = ?, B_REGISTRO = ? WHERE X_DOEX = ?");
        pstmt.setString(1, datosRegistro.getNUMREGSALIDADOC());
        pstmt.setTimestamp(2, datosRegistro.getFECHASALIDA());
        pstmt.setString(3, datosRegistro.getREMITENTE());
        pstmt.setString(4, datosRegistro.getOFICINASALIDA());
        pstmt.setString(5, datosRegistro.getASUNTO());
        pstmt.setString(6, datosRegistro.getDESTINATARIO());
        pstmt.setString(7, datosRegistro.getNUMREGENTRADADOC());
        pstmt.setTimestamp(8, datosRegistro.getFECHAENTRADA());
        pstmt.setString(9, datosRegistro.getOFICINAENTRADA());

        String registro = datosRegistro.getREGISTRO();

        // The registry text is stored as default-charset bytes, or as SQL NULL when absent,
        // matching how obtenerDatosRegistroDocumento reads it back.
        if (registro != null)
          pstmt.setBytes(10, registro.getBytes());
        else
          pstmt.setBytes(10, null);

        pstmt.setBigDecimal(11, idDocExpte.getPkVal());
        pstmt.executeUpdate();
        pstmt.close();

        // Only one statement runs and no savepoint is set; on SQLException the error is logged and
        // rethrown with no rollback.
        if (autoCommit)
          conn.commit();
      }
      catch (SQLException ex) {
        if (log.isErrorEnabled())
          log.error(ex);

        throw new TrException(ex.getMessage());
      }
      finally {
        RecursosBDUtil.cerrarRecursos(pstmt, null);
        devolverConexion();
      }
    }
  }

  /**
   * Evaluates expresion as an SQL condition by running SELECT 1 WHERE expresion, returning 1 when
   * a row comes back and 0 otherwise. PostgreSQL accepts SELECT without FROM, so the expression
   * may use literals, functions and subqueries. Example: "2 > 1" gives 1, "1 = 0" gives 0, and a
   * condition that yields NULL also gives 0.
   */
  protected int evaluarExpresionCompleja(String expresion) throws TrException {
    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    int resultado = 0;

    try {
      Connection conn = obtenerConexion();
      log.debug("Ejecutamos expresión compleja: SELECT 1 WHERE " + expresion);
      pstmt = conn.prepareStatement("SELECT 1 WHERE " + expresion);
      rs = pstmt.executeQuery();

      if (rs.next())
        resultado = 1;

      rs.close();
      pstmt.close();
    }
    catch (SQLException ex) {
      if (log.isErrorEnabled())
        log.error(ex);

      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
      devolverConexion();
    }

    return resultado;
  }

  /**
   * Dispatches on tipo, ignoring case: "P" for procedure definition, "I" for interested party, "E"
   * for case. Each branch first runs its own existence check, then reads the extra data through a
   * DAO built on conexion. A null id or tipo, or any other tipo value, raises
   * gestionError(-20126).
   */
  public String obtenerOtrosDatos(TpoPK id, String tipo) throws TrException{
    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);
    // This validation comes before obtenerConexion, so no connection needs to be handed back on
    // this path.
    if (tipo==null||id==null)
      throw gestionError(-20126L);
    String datos=null;
    try {
      // The return value is ignored because the DAOs are built on conexion itself;
      // devolverConexion in finally balances this call.
      obtenerConexion();
      if (tipo.equalsIgnoreCase("P")){
        comprobarDefProcedimiento(id,false);
        TrDefProcedimientoDAOPost defProcDAO = new TrDefProcedimientoDAOPost(conexion);
        datos=defProcDAO.obtenerOtrosDatosDefProc(id);
      }else if (tipo.equalsIgnoreCase("I")){
        comprobarInteresado(id);
        TrInteresadoDAOPost inteDAO = new TrInteresadoDAOPost(conexion);
        datos=inteDAO.obtenerOtrosDatosInteresado(id);
      }else if (tipo.equalsIgnoreCase("E")){
        comprobarExpediente(id,null);
        TrExpedienteDAOPost expDAO = new TrExpedienteDAOPost(conexion);
        datos=expDAO.obtenerOtrosDatosExpediente(id);
      }else
        throw gestionError(-20126L);
    }catch (TrException ex) {
      if (log.isErrorEnabled())
        log.error(ex);
      throw ex;
    }catch (Exception ex) {
        // Non-TrException failures are wrapped with their message and, unlike TrExceptions, are
        // not logged.
        throw new TrException(ex.getMessage());
    }finally {
      devolverConexion();
    }
    return datos;
  }

  /**
   * Writes contenido as the extra data of a procedure definition, interested party or case, with
   * the same dispatch as obtenerOtrosDatos. The procedure check here gets true and the case check
   * "N", where the read path passes false and null. Any exception rolls back to the savepoint
   * before it is rethrown.
   */
  public void actualizarOtrosDatos(TpoPK id, String tipo, String contenido) throws TrException{
    if (conexion == null)
      throw new TrException(ERROR_NO_CONEXION);
    if (tipo==null||id==null)
      throw gestionError(-20126L);
    Connection conn=null;
    java.sql.Savepoint salvado = null;
    try {
      conn=obtenerConexion();
      salvado = conn.setSavepoint();
      if (tipo.equalsIgnoreCase("P")){
        comprobarDefProcedimiento(id,true);
        TrDefProcedimientoDAOPost defProcDAO = new TrDefProcedimientoDAOPost(conexion);
        defProcDAO.actualizarOtrosDatosDefProc(id,contenido);
      }else if (tipo.equalsIgnoreCase("I")){
        comprobarInteresado(id);
        TrInteresadoDAOPost inteDAO = new TrInteresadoDAOPost(conexion);
        inteDAO.actualizarOtrosDatosInteresado(id,contenido);
      }else if (tipo.equalsIgnoreCase("E")){
        comprobarExpediente(id,"N");
        TrExpedienteDAOPost expDAO = new TrExpedienteDAOPost(conexion);
        expDAO.actualizarOtrosDatosExpediente(id,contenido);
      }else
        throw gestionError(-20126L);
    }catch (TrException ex) {
      try {
        // conn and salvado may still be null if obtenerConexion or setSavepoint failed, hence the
        // guard before rolling back.
        if (salvado != null) conn.rollback(salvado);
      }catch (SQLException e) {
        throw new TrException(e.getMessage());
      }
      throw ex;
    }catch (Exception ex) {
      try {
        if (salvado != null) conn.rollback(salvado);
      }catch (SQLException e) {
        throw new TrException(e.getMessage());
      }
      throw new TrException(ex.getMessage());
    }finally {
      devolverConexion();
    }
    // The commit happens after finally has returned the connection, only on success and only when
    // autoCommit is true, and goes through the inherited commit method rather than the JDBC
    // connection used above.
    if (autoCommit)
      commit();
  }
}
