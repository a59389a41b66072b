package ralreria.bd.trapi.trapiui;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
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
import ralreria.bd.trapi.trapiui.tpo.dao.TrDefProcedimientoDAOOra;
import ralreria.bd.trapi.trapiui.tpo.dao.TrExpedienteDAOOra;
import ralreria.bd.trapi.trapiui.tpo.dao.TrInteresadoDAOOra;
import ralreria.bd.trapi.trapiui.tpo.editor.TrTipoParrafoEditor;
import ralreria.exception.TrException;
import ralreria.util.TrUtil;

public final class TrAPIUIOraImpl
    extends TrAPIUIImpl
    implements Serializable {
  // Constructores ---------------

  public TrAPIUIOraImpl() {
    conexion = null;
  }

  public TrAPIUIOraImpl(String perfil) {
    conexion = null;
    strPerfil = perfil;
  }

  // Tipo de acceso a base de datos de esta implementación (Oracle)
  protected int getTipoAcceso() {
    return 1;
  }

  /**
   * Obtiene información de los párrafos que forman un documento determinado.
   * Los parrafos que cumpliran la condicion de la clausule where y se ordenaran
   * con respecto a la clausula order by.
   * <p /> Los roles que se pueden aplicar a este método son:<ul> <li>
   * ROL_TR_R_USUARIO</li> </ul>
   * @param idDocExpte  id del documento del expediente a gestionar.
   * @param where  cadena con la clausula where
   * @param orderBy  cadena con la clausula order by
   * @return Array con información de todos los párrafos de un documento que
   *     cumplan la condicion de la clausula where y se ordene con respecto al
   *     campo de la clausula order by.
   * @throws TrException  Excepción producida cuando no existe el documento del
   *     expediente.
   * @throws TrException  Excepción INTERNA
   */
  public TrParrafo[] obtenerParrafosDocumento(TpoPK idDocExpte, ClausulaWhere where, ClausulaOrderBy orderBy) throws
      TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrParrafo[] datosParr = (TrParrafo[])null;

    if (comprobarRoles(ROL_TR_R_USUARIO) && comprobarDocExp(idDocExpte, null)) {

      PreparedStatement pstmtAux = null;
      ResultSet rsAux = null;
      try {
        Connection conn = obtenerConexion();
        // Si no se especifica 'order by' se ordena por el orden del párrafo
        if ( (orderBy == null) || (orderBy.obtenerNumExpresiones() == 0)) {
          orderBy = new ClausulaOrderBy();
          orderBy.addExpresion(TrParrafo.CAMPO_ORDEN,
                               OperadorOrderBy.ASCENDENTE);
        }
        strWhere = GeneradorWhere.generarWhere(where);
        strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);

        //Ajustar el formato si es un .pdf
        String modoGenDoc = null;
        String sqlModoGen =
            "SELECT V_MODOGEN FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?";
        pstmtAux = conn.prepareStatement(sqlModoGen);
        pstmtAux.setBigDecimal(1, idDocExpte.getPkVal());
        rsAux = pstmtAux.executeQuery();

        if (rsAux.next()) {
          modoGenDoc = rsAux.getString("V_MODOGEN");

        }
        rsAux.close();
        pstmtAux.close();
        if (modoGenDoc != null && modoGenDoc.equals("P")) {
          establecerConfiguracionGeneracionPdf(idDocExpte);
        }

        pstmt = conn.prepareStatement(new StringBuffer(
            "SELECT PD.X_PADO, PD.T_ETIQUETA, PD.B_PARRAFO, PD.N_ORDEN, PD.V_ALINEACION, ").
                                      append(
            "PD.V_ESTILO, PD.V_ESTILO_ETIQ, PD.L_EDITABLE, PD.B_IMAGEN, PD.T_FORMATO, ").
                                      append(
            "PD.T_NOMB_FICHERO, PD.TIPA_X_TIPA ,TP.C_ABREVIATURA ,TP.D_DESCRIPCION ").
                                      append(
            "FROM TR_PARRAFOS_DOCEXPS PD ,TR_TIPOS_PARRAFOS TP ").
                                      append(strWhere).append(strWhere.equals(
            "") ?
            " WHERE " : " AND ").append(
            "PD.DOEX_X_DOEX = ? ").
                                      //Ya ha sido comprobado.
                                      append(
            " AND PD.TIPA_X_TIPA = TP.X_TIPA ").
                                      append(strOrderBy).toString());

        pstmt.setBigDecimal(1, idDocExpte.getPkVal());
        rs = pstmt.executeQuery();
        while (rs.next()) {
          TrParrafo datParr = new TrParrafo();
          datParr.setREFPARRDOC(new TpoPK(rs.getBigDecimal("X_PADO")));

          datParr.setETIQUETA(rs.getString("T_ETIQUETA"));
          Clob clob = rs.getClob("B_PARRAFO");
          String auxParr = TrUtil.ClobToString(conexion, clob);
          datParr.setPARRAFO(auxParr);
          datParr.setORDEN(rs.getLong("N_ORDEN"));
          datParr.setALINEACION(rs.getString("V_ALINEACION"));
          datParr.setESTILO(rs.getString("V_ESTILO"));
          datParr.setESTILOETIQ(rs.getString("V_ESTILO_ETIQ"));
          datParr.setEDITABLE(rs.getString("L_EDITABLE"));

          TrTipoParrafo tipoParr = new TrTipoParrafo();
          tipoParr.setREFTIPOPARR(new TpoPK(rs.getBigDecimal("TIPA_X_TIPA")));
          tipoParr.setABREVIATURA(rs.getString("C_ABREVIATURA"));
          tipoParr.setDESCRIPCION(rs.getString("D_DESCRIPCION"));

          TrTipoParrafoEditor aux = null;
          TrTipoParrafoEditor tipoParrafoEditor = null;

          //Recuperar la informacion del editor del usuario almacenado en xml.
          aux = obtenerTipoParrafoEditor(tipoParr.getABREVIATURA());

          //Si el usurio tiene presonalizada la configuracion del parrafo
          if (aux != null) {
            tipoParrafoEditor = new TrTipoParrafoEditor();
            tipoParrafoEditor.setAbreviatura(aux.getAbreviatura());
            tipoParrafoEditor.setDescripcion(aux.getDescripcion());
            tipoParrafoEditor.setPorDefecto(aux.isPorDefecto());

            //Se recuperan sus ITEMEDITOR.
            for (int i = 0; i < aux.getSizeItems(); i++)
              tipoParrafoEditor.addItemEditor(aux.getItemEditor(i));
            tipoParrafoEditor.setDefinidoXml(true);

          }
          else {
            //Recuperamos la configuracion por defecto del parrafo
            aux = obtenerTipoParrafoEditorPorDefecto();

            if (aux != null) {
              tipoParrafoEditor = new TrTipoParrafoEditor();
              tipoParrafoEditor.setAbreviatura(aux.getAbreviatura());
              tipoParrafoEditor.setDescripcion(aux.getDescripcion());
              tipoParrafoEditor.setPorDefecto(aux.isPorDefecto());

              //Se recuperan sus ITEMEDITOR.
              int size = aux.getSizeItems();
              for (int i = 0; i < size; i++)
                tipoParrafoEditor.addItemEditor(aux.getItemEditor(i));

              tipoParrafoEditor.setDefinidoXml(false);
            }
          }

          tipoParr.setTIPOPARRAFOEDITOR(tipoParrafoEditor);

          datParr.setTIPOPARRAFO(tipoParr);

          byte[] imagen = TrUtil.InputStreamToByte(rs.getBinaryStream(
              "B_IMAGEN"));
          datParr.setIMAGEN(imagen);

          datParr.setFORMATO(rs.getString("T_FORMATO"));
          datParr.setNOMBREFICHERO(rs.getString("T_NOMB_FICHERO"));

          lst.add(datParr);
        }
        rs.close();
        pstmt.close();
      }
      catch (Exception ex) {
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException(ex.getMessage());
      }
      finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
        RecursosBDUtil.cerrarRecursos(pstmtAux, rsAux);
        // Devolver la conexion al pool
        devolverConexion();
      }
    }

    if (lst.size() == 0) return null;
    else {
      datosParr = new TrParrafo[lst.size()];
      datosParr = (TrParrafo[])lst.toArray(datosParr);
    }

    return datosParr;
  }

  /**
   * El método incluye el documento apuntado por 'idDocExpteOrigen' al
   * documento apuntado por 'idDocExpteDestino'. A todos los párrafos, que
   * forman parte del documento a incluir, se le incrementa la posición en que
   * se encuentran tantas unidades como 'ordenParrafoInicio'.
   * <p /> Los roles que se pueden aplicar a este método son:<ul> <li>
   * ROL_TR_R_USUARIO</li> </ul>
   * @param idDocExpteOrigen  id del documento del expediente que se quiere
   *     incluir.
   * @param idDocExpteDestino  id del documento del expediente en el que se va a
   *     incluir.
   * Existen 2 opciones:
   * <li>Desde el principio
   * <li>Desde el último
   * @param ordenParrafoInicio  primera posición, donde se va a incluir el
   *     documento.
   * @return void
   * @throws TrException  TrException = Excepción lanzada cuando no existe el
   *     documento con el identificador 'idDocExpteOrigen' o 'idDocExpteDestino'
   *     TrException = Excepción INTERNA
   */
  public void incluirDocumento(TpoPK idDocExpteOrigen,
                               TpoPK idDocExpteDestino,
                               long ordenParrafoInicio) throws TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    //Se establce un punto de salvado cuando el autocommit es false
    Savepoint salvado = null;
    BigDecimal idStma = null;
    String strParrafo = null;

    if (comprobarRoles(ROL_TR_R_USUARIO)
        && comprobarDocExp(idDocExpteOrigen, "N")
        && comprobarDocExp(idDocExpteDestino, "N")) {

      if (comprobarPermisos.equals("S"))
        comprobarPermisosDoc(idDocExpteDestino, "E", "I", "S");
      else
        comprobarNoPermisosDoc(idDocExpteDestino, "I", "S");

      PreparedStatement pstmtUpd = null;
      PreparedStatement pstmtClob = null;
      ResultSet rsClob = null;
      try {

        conn = obtenerConexion();

        //Creamos el punto de salvado
        salvado = conn.setSavepoint();

        desplazarParrafos(idDocExpteOrigen, idDocExpteDestino,
                          ordenParrafoInicio);

        int i = 1;
        pstmt = conn.prepareStatement(
            "SELECT " +
            " STMA_X_STMA FROM TR_DOCUMENTOS_EXPEDIENTES, TR_TIPOS_DOCUMENTOS WHERE X_TIDO = TIDO_X_TIDO AND X_DOEX = ?");

        pstmt.setBigDecimal(1, idDocExpteOrigen.getPkVal());

        rs = pstmt.executeQuery();

        if (rs.next()) {
          idStma = rs.getBigDecimal("STMA_X_STMA");
        }

        rs.close();
        pstmt.close();

        if (idStma != null) {
          //Recuperamos los parrrafos del sistema que pertenecen al documento.
          pstmt = conn.prepareStatement(
              "SELECT " +
              "PD.X_PADO, PD.N_ORDEN, PD.V_ALINEACION, PD.V_ESTILO, PD.DOEX_X_DOEX, " +
              "PD.T_ETIQUETA, PD.V_ESTILO_ETIQ, PD.TIPA_X_TIPA, PD.L_EDITABLE " +
              "FROM TR_PARRAFOS_DOCEXPS PD, TR_TIPOS_PARRAFOS TP " +
              "WHERE DOEX_X_DOEX = ? " +
              "AND TIPA_X_TIPA = X_TIPA AND V_UBICACION IN ('C') " +
              "ORDER BY N_ORDEN");

          pstmt.setBigDecimal(1, idDocExpteOrigen.getPkVal());

          rs = pstmt.executeQuery();

          while (rs.next()) {
            //Recuperamos el párrado.
            TpoPK xPado = new TpoPK(rs.getBigDecimal("X_PADO"));

            //sustituir las variables sistema por el texto que corresponde
            strParrafo = sustituirVariablesParrafoDocumento(new TpoPK(idStma),
                xPado);

            //Si se sustituye alguna variable, se inserta
            if (strParrafo != null) {

              //Se realiza el INSERT de la BBDD
              pstmtUpd = conn.prepareStatement(
                  "INSERT INTO TR_PARRAFOS_DOCEXPS (X_PADO, B_PARRAFO, N_ORDEN, V_ALINEACION, " +
                  "V_ESTILO, DOEX_X_DOEX, T_ETIQUETA, V_ESTILO_ETIQ, TIPA_X_TIPA, L_EDITABLE) " +
                  "VALUES (?,EMPTY_CLOB(),?,?,?,?,?,?,?,?)");

              BigDecimal idParr = conexion.obtenerValorSecuencia(
                  "TR_S_PADO");

              pstmtUpd.setBigDecimal(1, idParr);
              pstmtUpd.setLong(2, ordenParrafoInicio + i - 1);
              pstmtUpd.setString(3, rs.getString("V_ALINEACION"));
              pstmtUpd.setString(4, rs.getString("V_ESTILO"));
              pstmtUpd.setBigDecimal(5, idDocExpteDestino.getPkVal());
              pstmtUpd.setString(6, rs.getString("T_ETIQUETA"));
              pstmtUpd.setString(7, rs.getString("V_ESTILO_ETIQ"));
              pstmtUpd.setBigDecimal(8, rs.getBigDecimal("TIPA_X_TIPA"));
              pstmtUpd.setString(9, rs.getString("L_EDITABLE"));

              pstmtUpd.executeUpdate();
              pstmtUpd.close();

              pstmtClob = conn.prepareStatement(
                  "SELECT B_PARRAFO FROM TR_PARRAFOS_DOCEXPS WHERE X_PADO = ?");
              pstmtClob.setBigDecimal(1, idParr);

              rsClob = pstmtClob.executeQuery();
              if (rsClob.next()) {
                Clob clob = rsClob.getClob(1);
                TrUtil.stringToClob(clob, strParrafo);
              }

              rsClob.close();
              pstmtClob.close();

            }

            i++;
          }

          rs.close();
          pstmt.close();
        }

        // Hacer commit si el autoCommit es true
        if (autoCommit) conn.commit();
      }
      catch (SQLException ex) {
        if (log.isErrorEnabled()) log.error(ex);

        try {
          if (salvado != null) conn.rollback(salvado);
        }
        catch (SQLException e) {
          throw new TrException(e.getMessage());
        }

        throw new TrException(ex.getMessage());
      }
      finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
        RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
        RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
        // Devolver la conexion al pool
        devolverConexion();
      }
    }
  }

  /**
   * El método asocia los datos de los párrafos contenidos en el array con el
   * documento apuntado por 'idDocExpte'.
   * <p /> Los roles que se pueden aplicar a este método son:<ul> <li>
   * ROL_TR_R_USUARIO</li> </ul>
   * @param idDocExpte  id del documento del expediente a gestionar.
   * @param datosParrafo  array con información de los párrafos a incorporar.
   * @return void
   * @throws TrException  Excepción producida cuando no existe el documento
   *     'idDocExpte' o no tiene todos los campos obligatorios TrException =
   *     Excepción INTERNA
   */
  public void incorporarParrafosDocumento(TpoPK idDocExpte,
                                          TrParrafo[] datosParrafo) throws
      TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    Connection conn = null;
    PreparedStatement pstmt = null;
    //Se establce un punto de salvado cuando el autocommit es false
    Savepoint salvado = null;

    if (comprobarRoles(ROL_TR_R_USUARIO) && comprobarDocExp(idDocExpte, "N")) {

      if (comprobarPermisos.equals("S"))
        comprobarPermisosDoc(idDocExpte, "E", "I", "S");
      else
        comprobarNoPermisosDoc(idDocExpte, "I", "S");

      if (datosParrafo != null) {
        PreparedStatement pstmtClob = null;
        ResultSet rsClob = null;
        try {

          conn = obtenerConexion();

          //Creamos el punto de salvado
          salvado = conn.setSavepoint();
          BigDecimal idParr;

          for (int i = 0; i < datosParrafo.length; i++) {
            pstmt = conn.prepareStatement(
                "INSERT INTO TR_PARRAFOS_DOCEXPS (X_PADO, T_ETIQUETA, B_PARRAFO ," +
                "N_ORDEN, V_ALINEACION, V_ESTILO, V_ESTILO_ETIQ, L_EDITABLE, " +
                "TIPA_X_TIPA, DOEX_X_DOEX, B_IMAGEN, T_FORMATO, T_NOMB_FICHERO) " +
                "VALUES (?, ?,EMPTY_CLOB(),?,?,?,?,?,?,?,?,?,?)");

            idParr = conexion.obtenerValorSecuencia(
                "TR_S_PADO");

            datosParrafo[i].setREFPARRDOC(new TpoPK(idParr));

            pstmt.setBigDecimal(1, idParr);

            pstmt.setString(2, datosParrafo[i].getETIQUETA());
            pstmt.setLong(3, datosParrafo[i].getORDEN());
            pstmt.setString(4, datosParrafo[i].getALINEACION());
            pstmt.setString(5, datosParrafo[i].getESTILO());
            pstmt.setString(6, datosParrafo[i].getESTILOETIQ());
            pstmt.setString(7, datosParrafo[i].getEDITABLE());

            pstmt.setBigDecimal(8,
                                datosParrafo[i].getTIPOPARRAFO().getREFTIPOPARR().
                                getPkVal());

            pstmt.setBigDecimal(9, idDocExpte.getPkVal());

            pstmt.setBytes(10, datosParrafo[i].getIMAGEN());
            pstmt.setString(11, datosParrafo[i].getFORMATO());
            pstmt.setString(12, datosParrafo[i].getNOMBREFICHERO());

            pstmt.executeUpdate();
            pstmt.close();

            pstmtClob = conn.prepareStatement(
                "SELECT B_PARRAFO FROM TR_PARRAFOS_DOCEXPS WHERE X_PADO = ?");
            pstmtClob.setBigDecimal(1, idParr);

            rsClob = pstmtClob.executeQuery();
            if (rsClob.next()) {
              Clob clob = rsClob.getClob(1);
              TrUtil.stringToClob(clob, datosParrafo[i].getPARRAFO());
            }

            rsClob.close();
            pstmtClob.close();
          }

          // Hacer commit si el autoCommit es true
          if (autoCommit) conn.commit();
        }
        catch (SQLException ex) {
          if (log.isErrorEnabled()) log.error(ex);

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
          RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
          // Devolver la conexion al pool
          devolverConexion();
        }
      }
    }

  }

  /**
   * El método modifica los datos del párrafo apuntado
   * por 'datosParrafo'. En la propiedad 'datosParrafo.getREFPARRDOC()',
   * identificador del párrafo, se ha de incluir un identificador a un párrafo
   * existente y con contenido modificable. Si se pasa como valor en la
   * propiedad 'datosParrafo.getPARRAFO()' un valor nulo, el párrafo se
   * inicializará a vacío. Si se pasa como valor en el 'datosParrafo.getPARRAFO
   * ()' una cadena de caracteres, en principio su contenido será HTML, ésta se
   * almacenará en el campo 'B_PARRAFO' de la tabla TR_PARRAFOS_DOCEXPS.
   * Los roles que se pueden aplicar a este método son:<ul> <li>
   * ROL_TR_R_USUARIO</li> </ul>
   * @param datosParrafo  información del párrafo a modificar.
   * @return void
   * @throws TrException  Excepción lanzada cuando no existe el párrafo y cuando
   *     el contenido de éste es no modificable. TrException = Excepción
   *     INTERNA.
   */
  public void modificarParrafoDocumento(TrParrafo datosParrafo) throws
      TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    TpoPK docExp = new TpoPK();
    String edit = null;

    if (comprobarRoles(ROL_TR_R_USUARIO)) {
      if (datosParrafo == null) datosParrafo = new TrParrafo();

      PreparedStatement pstmtClob = null;
      ResultSet rsClob = null;
      try {
        Connection conn = obtenerConexion();

        pstmt = conn.prepareStatement(
            "SELECT DOEX_X_DOEX as X_DOEX, L_EDITABLE FROM TR_PARRAFOS_DOCEXPS WHERE X_PADO = ?");
        pstmt.setBigDecimal(1, datosParrafo.getREFPARRDOC().getPkVal());

        rs = pstmt.executeQuery();

        if (rs.next()) {
          docExp.setPkVal(rs.getBigDecimal("X_DOEX"));
          edit = rs.getString("L_EDITABLE");
        }

        rs.close();
        pstmt.close();

        if (docExp.getPkVal() == null)
          throw gestionError( -20027L);

        if (comprobarPermisos.equals("S"))
          comprobarPermisosDoc(docExp, "E", "I", "S");
        else
          comprobarNoPermisosDoc(docExp, "I", "S");

        if (edit == null || edit.equals("N"))
          throw gestionError( -20026L);

        pstmt = conn.prepareStatement("UPDATE TR_PARRAFOS_DOCEXPS " +
                                      "SET " +
                                      "T_ETIQUETA = ?, " +
                                      "B_PARRAFO = EMPTY_CLOB(), " +
                                      "N_ORDEN = ?, " +
                                      "V_ALINEACION = ?, " +
                                      "V_ESTILO = ?, " +
                                      "V_ESTILO_ETIQ = ?, " +
                                      "TIPA_X_TIPA = ?, " +
                                      "B_IMAGEN = ?, " +
                                      "T_FORMATO = ?, " +
                                      "T_NOMB_FICHERO = ? " +
                                      "WHERE X_PADO = ?");

        pstmt.setString(1, datosParrafo.getETIQUETA());
        pstmt.setLong(2, datosParrafo.getORDEN());
        pstmt.setString(3, datosParrafo.getALINEACION());
        pstmt.setString(4, datosParrafo.getESTILO());
        pstmt.setString(5, datosParrafo.getESTILOETIQ());

        pstmt.setBigDecimal(6,
                            datosParrafo.getTIPOPARRAFO().getREFTIPOPARR().
                            getPkVal());

        pstmt.setBytes(7, datosParrafo.getIMAGEN());
        pstmt.setString(8, datosParrafo.getFORMATO());
        pstmt.setString(9, datosParrafo.getNOMBREFICHERO());
        pstmt.setBigDecimal(10, datosParrafo.getREFPARRDOC().getPkVal());

        pstmt.executeUpdate();
        pstmt.close();

        pstmtClob = conn.prepareStatement(
            "SELECT B_PARRAFO FROM TR_PARRAFOS_DOCEXPS WHERE X_PADO = ?");
        pstmtClob.setBigDecimal(1, datosParrafo.getREFPARRDOC().getPkVal());

        rsClob = pstmtClob.executeQuery();
        if (rsClob.next()) {
          Clob clob = rsClob.getClob(1);
          TrUtil.stringToClob(clob, datosParrafo.getPARRAFO());
        }

        rsClob.close();
        pstmtClob.close();

        // Hacer commit si el autoCommit es true
        if (autoCommit) conn.commit();
      }
      catch (TrException ex) {
        if (log.isErrorEnabled()) log.error(ex);
        throw ex;
      }
      catch (Exception ex) {
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException(ex.getMessage());
      }
      finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
        RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
        // Devolver la conexion al pool
        devolverConexion();
      }
    }

  }

  /**
   * Ejecuta la tramitación de las caducidades asociadas a un trámite
   * @param idDefProc TpoPK Identificador de la definición de proceso
   * @param idTrans TpoPK Identificador de la transición
   * @param idExp TpoPK Identificador del expediente
   * @param fecha Timestamp Fecha de la tramitación
   * @throws TrException TrException = Excepción lanzada cuando no se encuentra
   *     la caducidad. TrException = Excepción INTERNA.
   */
  protected void tramitarCaducidades(TpoPK idDefProc, TpoPK idTrans,
                                     TpoPK idExp, Timestamp fecha) throws
      TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    //Se establce un punto de salvado cuando el autocommit es false
    Savepoint salvCadu = null;
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    //Si no se especifica fecha, pondremos la fecha en la que se ejecuta.
    if (fecha == null) fecha = new Timestamp(System.currentTimeMillis());

    PreparedStatement pstmtCadExp = null;
    ResultSet rsCadExp = null;
    PreparedStatement pstmtUpd = null;
    try {
      conn = obtenerConexion();
      //Creamos el punto de salvado  para esta transición
      salvCadu = conn.setSavepoint();

      // recuperación de los datos de la caducidad
      pstmt = conn.prepareStatement(new StringBuffer(
          "SELECT C.X_CADU, C.V_UNIDAD, C.N_UNIDADES, ").
                                    append("C.C_ABREVIATURA, C.D_DESCRIPCION ").
                                    append("FROM TR_CADUCIDADES C ").append(
          "WHERE C.TIEV_X_TIEV = ? AND C.TRAN_X_TRAN = ? AND ").append(
          "C.L_VIGENTE = 'S'").toString());

      pstmt.setBigDecimal(1, idDefProc.getPkVal());
      pstmt.setBigDecimal(2, idTrans.getPkVal());
      rs = pstmt.executeQuery();

      while (rs.next()) {
        String vUnidad = rs.getString("V_UNIDAD");
        int nUnidades = rs.getInt("N_UNIDADES");
        Timestamp fechaLimite = null;
        BigDecimal xCadu = rs.getBigDecimal("X_CADU");

        // Calculo de la fecha de vencimiento
        if (vUnidad.equals("D")) { // Dias
          cal.setTime(fecha);
          cal.add(Calendar.DATE, nUnidades);
          fechaLimite = new Timestamp(cal.getTimeInMillis());
        }
        else if (vUnidad.equals("M")) { // Meses
          cal.setTime(fecha);
          cal.add(Calendar.MONTH, nUnidades);
          fechaLimite = new Timestamp(cal.getTimeInMillis());
        }
        else if (vUnidad.equals("A")) { // Años
          cal.setTime(fecha);
          cal.add(Calendar.YEAR, nUnidades);
          fechaLimite = new Timestamp(cal.getTimeInMillis());
        }

        // primero buscamos si estaba activa anteriormente
        pstmtCadExp = conn.prepareStatement(
            "SELECT CE.X_CAEX FROM TR_CADUCIDADES_EXPS CE WHERE CE.CADU_X_CADU = ? AND CE.EXPE_X_EXPE = ? AND CE.L_ACTIVA ='S'");
        pstmtCadExp.setBigDecimal(1, xCadu);
        pstmtCadExp.setBigDecimal(2, idExp.getPkVal());
        rsCadExp = pstmtCadExp.executeQuery();
        BigDecimal caduExp = null;
        //Comprueba si esta elemento esta ya asignado, en caso contrario
        // generar uno
        if (rsCadExp.next()) {
          caduExp = rsCadExp.getBigDecimal("X_CAEX");
        }
        rsCadExp.close();
        pstmtCadExp.close();

        pstmtUpd = null;

        //Si el elemento de la caducidad no está asignado y activo
        if (caduExp == null) {
          pstmtUpd = conn.prepareStatement(new StringBuffer(
              "INSERT INTO TR_CADUCIDADES_EXPS(CADU_X_CADU, EXPE_X_EXPE, ").
                                           append("L_ACTIVA, X_CAEX, F_INICIO, ").
                                           append("F_LIMITE) ").append(
              "VALUES (?, ?,'S',?,?, ?)").toString()
              );

          pstmtUpd.setBigDecimal(1, xCadu);
          pstmtUpd.setBigDecimal(2, idExp.getPkVal());
          pstmtUpd.setBigDecimal(3, obtenerValorSecuencia("TR_S_CAEX"));
          pstmtUpd.setTimestamp(4, fecha);
          pstmtUpd.setTimestamp(5, fechaLimite);

          pstmtUpd.executeUpdate();
          pstmtUpd.close();

          // Mensaje al interesado y al usuario influyente
          enviarMensajeStma(new StringBuffer("CON FECHA \"").append(sdf.format(
              fecha)).append("\", EL SISTEMA ").append(
              "HA EMPEZADO A CONTAR EL TIEMPO PARA LA CADUCIDAD \"").
                            append(rs.getString("C_ABREVIATURA")).append("-").
                            append(rs.getString("D_DESCRIPCION")).append("\" ").
                            append("DE ESTE EXPEDIENTE.").toString(),
                            "B",
                            strUsuario,
                            idExp);

        }
        else {

          // actualizar el existente, reiniciando los datos.
          pstmtUpd = conn.prepareStatement(new StringBuffer(
              "UPDATE TR_CADUCIDADES_EXPS SET ").append(
              "F_INICIO = ?, F_LIMITE = ? WHERE X_CAEX = ?").toString());

          pstmtUpd.setTimestamp(1, fecha);
          pstmtUpd.setTimestamp(2, fechaLimite);
          pstmtUpd.setBigDecimal(3, caduExp);

          pstmtUpd.executeUpdate();
          pstmtUpd.close();

          // borrar todas las modificaciones previas que se hayan hecho al elemento de
          // caducidad
          pstmtUpd = conn.prepareStatement(
              "DELETE FROM TR_MODIFICACIONES_CADUCIDADES WHERE CAEX_X_CAEX = ?");
          pstmtUpd.setBigDecimal(1, caduExp);

          pstmtUpd.executeUpdate();
          pstmtUpd.close();

          // Mensaje al interesado y al usuario influyente
          enviarMensajeStma(new StringBuffer("CON FECHA \"").append(sdf.format(
              fecha)).append("\", EL SISTEMA ").append(
              "HA REINICIADO LA CUENTA DEL TIEMPO PARA LA CADUCIDAD \"").
                            append(rs.getString("C_ABREVIATURA")).append("-").
                            append(rs.getString("D_DESCRIPCION")).append("\" ").
                            append("DE ESTE EXPEDIENTE.").toString(),
                            "B",
                            strUsuario,
                            idExp);
        }
      }

      rs.close();
      pstmt.close();

      //Comprobamos si hay que suspender o cancelar alguna caducidad.
      pstmt = conn.prepareStatement(new StringBuffer("SELECT DISTINCT ").
                                    append(
          "C.X_CADU, C.C_ABREVIATURA, C.D_DESCRIPCION, LITERAL ").append(
          "FROM TR_LIMITES_CADUCIDADES LC, TR_CADUCIDADES_EXPS CE, TR_CADUCIDADES C ").
                                    append(
          "LEFT OUTER JOIN  (SELECT CADU_X_CADU, ', LA CUAL SE ENCONTRABA FUERA DE PLAZO' as LITERAL FROM ").
                                    append(
          "TR_CADUCIDADES_EXPS WHERE F_LIMITE < ? AND EXPE_X_EXPE = ?) CEF ").
                                    append(
          "on (CEF.CADU_X_CADU = C.X_CADU)").
                                    append(
          "WHERE C.X_CADU = LC.CADU_X_CADU AND C.TIEV_X_TIEV = ? AND LC.TRAN_X_TRAN = ? ").
                                    append(
          "AND C.X_CADU = CE.CADU_X_CADU AND CE.EXPE_X_EXPE = ? ").toString());

      pstmt.setTimestamp(1, fecha);
      pstmt.setBigDecimal(2, idExp.getPkVal());
      pstmt.setBigDecimal(3, idDefProc.getPkVal());
      pstmt.setBigDecimal(4, idTrans.getPkVal());
      pstmt.setBigDecimal(5, idExp.getPkVal());

      rs = pstmt.executeQuery();

      while (rs.next()) {
        pstmtUpd = conn.prepareStatement("UPDATE TR_CADUCIDADES_EXPS SET L_ACTIVA='N' WHERE EXPE_X_EXPE = ? AND L_ACTIVA = 'S' AND CADU_X_CADU = ?");
        pstmtUpd.setBigDecimal(1, idExp.getPkVal());
        pstmtUpd.setBigDecimal(2, rs.getBigDecimal("X_CADU"));

        pstmtUpd.executeUpdate();
        pstmtUpd.close();

        String literal = rs.getString("LITERAL");

        // Mensaje al interesado y al usuario influyente
        enviarMensajeStma(new StringBuffer("CON FECHA \"").append(sdf.format(
            fecha)).append("\", EL SISTEMA ").append(
            "HA DEJADO DE CONTAR EL TIEMPO PARA LA CADUCIDAD \"").
                          append(rs.getString("C_ABREVIATURA")).append("-").
                          append(rs.getString("D_DESCRIPCION")).append("\" ").
                          append("DE ESTE EXPEDIENTE").append(literal == null ?
            "" : literal).toString(),
                          "B",
                          strUsuario,
                          idExp);
      }

      rs.close();
      pstmt.close();

      // Comprobamos avisos para el usuario influyente
      pstmt = conn.prepareStatement(new StringBuffer("SELECT DISTINCT ").append(
          "AC.X_AVCA, AC.USUA_C_USU_CRE, T.T_ETIQUETA, T.D_TRANSICION, ").
                                    append(
          "C.C_ABREVIATURA, C.D_DESCRIPCION, AC.USUA_C_USU_AVI ").append(
          "FROM TR_CADUCIDADES C, TR_CADUCIDADES_EXPS CE, TR_AVISOS_CADUCIDADES AC, ").
                                    append("TR_TRANSICIONES T ").append(
          "WHERE C.X_CADU = CE.CADU_X_CADU AND CE.X_CAEX = AC.CAEX_X_CAEX AND ").
                                    append(
          "AC.TRAN_X_TRAN = ? AND CE.EXPE_X_EXPE = ? AND CE.L_ACTIVA = 'S' ").append(
          "AND AC.L_REALIZADO = 'N'").toString());

      pstmt.setBigDecimal(1, idTrans.getPkVal());
      pstmt.setBigDecimal(2, idExp.getPkVal());

      rs = pstmt.executeQuery();

      while (rs.next()) {
        // enviar el mensaje
        enviarMensajeStma(new StringBuffer("EL USUARIO \"").append(rs.getString(
            "USUA_C_USU_CRE")).append("\" ").append(
            "PROGRAMÓ ESTE AVISO PARA USTED EN EL TRÁMITE \"").
                          append(rs.getString("T_ETIQUETA")).append("-").
                          append(rs.getString("D_TRANSICION")).append(
            "\" EN RELACIÓN CON LA CADUCIDAD \"").append(rs.getString(
            "C_ABREVIATURA")).append("-").append(rs.getString("D_DESCRIPCION")).
                          append("\" DE ESTE EXPEDIENTE").toString(),
                          "B",
                          rs.getString("USUA_C_USU_AVI"),
                          idExp);

        pstmtUpd = conn.prepareStatement(
            "UPDATE TR_AVISOS_CADUCIDADES SET L_REALIZADO = 'S' WHERE X_AVCA = ?");

        pstmtUpd.setBigDecimal(1, rs.getBigDecimal("X_AVCA"));

        pstmtUpd.executeUpdate();
        pstmtUpd.close();
      }

      rs.close();
      pstmt.close();

    }
    catch (SQLException ex) {
      if (log.isErrorEnabled()) log.error(ex);
      try {
        conn.rollback(salvCadu);
      }
      catch (SQLException e) {
        throw new TrException(e.getMessage());
      }
      throw new TrException(ex.getMessage());

    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
      RecursosBDUtil.cerrarRecursos(pstmtCadExp, rsCadExp);
      RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
      // Devolver la conexion al pool
      devolverConexion();
    }
  }

  /**
   * Deshace las posibles juridicciones asociadas a las caducidades dado el
   * trámite que se desea deshacer
   */
  protected void deshacerCaducidades(TpoPK idDefProc, TpoPK idTrans,
                                     TpoPK idExp, Timestamp fecha) throws
      TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    //Se establce un punto de salvado cuando el autocommit es false
    Savepoint salvCadu = null;

    //creo las tuplas si no se reciben... para evitar problemas.
    if (idDefProc == null) idDefProc = new TpoPK();
    if (idTrans == null) idTrans = new TpoPK();
    if (idExp == null) idExp = new TpoPK();

    PreparedStatement pstmtUpd = null;
    PreparedStatement pstmtAux = null;
    ResultSet rsAux = null;
    try {
      conn = obtenerConexion();
      //Creamos el punto de salvado  para esta transición
      salvCadu = conn.setSavepoint();

      // recuperación de los datos de las caducidades activas
      pstmt = conn.prepareStatement(new StringBuffer(
          "SELECT CE.X_CAEX,C.C_ABREVIATURA,C.D_DESCRIPCION FROM ").
                                    append(
          "TR_CADUCIDADES C, TR_CADUCIDADES_EXPS CE WHERE C.TIEV_X_TIEV = ? ").
                                    append("AND C.TRAN_X_TRAN = ? AND ").append(
          "CE.CADU_X_CADU = C.X_CADU AND CE.EXPE_X_EXPE = ? AND CE.L_ACTIVA = 'S'").
                                    toString());

      pstmt.setBigDecimal(1, idDefProc.getPkVal());
      pstmt.setBigDecimal(2, idTrans.getPkVal());
      pstmt.setBigDecimal(3, idExp.getPkVal());
      rs = pstmt.executeQuery();

      //Comprobaciones sobre las caducidades asociadas al expediente que estaban activas
      while (rs.next()) {
        pstmtUpd = null;
        BigDecimal xCaex = rs.getBigDecimal("X_CAEX");

        //borrar modificaciones hechas al elemento de caducidad
        pstmtUpd = conn.prepareStatement(
            "DELETE FROM TR_MODIFICACIONES_CADUCIDADES WHERE CAEX_X_CAEX = ?");
        pstmtUpd.setBigDecimal(1, xCaex);
        pstmtUpd.executeUpdate();
        pstmtUpd.close();

        //borrar avisos
        pstmtUpd = conn.prepareStatement(
            "DELETE FROM TR_AVISOS_CADUCIDADES WHERE CAEX_X_CAEX = ?");
        pstmtUpd.setBigDecimal(1, xCaex);
        pstmtUpd.executeUpdate();
        pstmtUpd.close();

        //borrado del elemento de caducidad.
        pstmtUpd = conn.prepareStatement(
            "DELETE FROM TR_CADUCIDADES_EXPS WHERE X_CAEX = ?");
        pstmtUpd.setBigDecimal(1, xCaex);
        pstmtUpd.executeUpdate();
        pstmtUpd.close();

        enviarMensajeStma(new StringBuffer(
            "EL SISTEMA ACABA DE DESACTIVAR ").append("LA CADUCIDAD \"").
                          append(rs.getString("C_ABREVIATURA")).append("-").append(rs.getString("D_DESCRIPCION")).
                          append("\" DE ESTE EXPEDIENTE").toString(),
                          "B",
                          strUsuario,
                          idExp);

      }
      //fin Comparaciones sobre las caducidades asociadas al expediente que estaban activas

      //cierro consulta de las caducidades que estaban activas.
      rs.close();
      pstmt.close();

      //****
      //Comprobación sobre las caducidades asociadas que estaban suspendidas
      //****

      //Recupero las caducidades que estaban tenpor suspendidas
      pstmt = conn.prepareStatement(new StringBuffer("SELECT DISTINCT ").
                                    append("C.X_CADU,C.C_ABREVIATURA, C.D_DESCRIPCION, LITERAL ").append(
          "FROM TR_LIMITES_CADUCIDADES LC, TR_CADUCIDADES_EXPS CE, TR_CADUCIDADES C ").
                                    append("LEFT OUTER JOIN ").append(
          "(SELECT CADU_X_CADU, ', LA CUAL SE ENCONTRABA FUERA DE PLAZO' as LITERAL FROM ").
                                    append("TR_CADUCIDADES_EXPS WHERE F_LIMITE < ? AND EXPE_X_EXPE = ?) CEF ").
                                    append("on (CEF.CADU_X_CADU = C.X_CADU)").
                                    append("WHERE C.X_CADU = LC.CADU_X_CADU AND C.TIEV_X_TIEV = ? AND ").
                                    append("C.L_VIGENTE = 'S' AND LC.TRAN_X_TRAN = ? AND CE.CADU_X_CADU = C.X_CADU ").
                                    append("AND CE.EXPE_X_EXPE = ? AND CE.L_ACTIVA = 'N'").toString());

      pstmt.setTimestamp(1, fecha);
      pstmt.setBigDecimal(2, idExp.getPkVal());
      pstmt.setBigDecimal(3, idDefProc.getPkVal());
      pstmt.setBigDecimal(4, idTrans.getPkVal());
      pstmt.setBigDecimal(5, idExp.getPkVal());

      rs = pstmt.executeQuery(); //Inicio de las caducidades que habia suspendida

      //Comprobaciones de esas caducidades
      while (rs.next()) {
        pstmtAux = null;
        rsAux = null;
        int max = 0; //Mayor identificador de los no activos.

        //Recupero las caducidades que se habían suspendido.
        pstmtAux = conn.prepareStatement(
            "SELECT MAX(X_CAEX) as M FROM TR_CADUCIDADES_EXPS " +
            "WHERE CADU_X_CADU = ? " +
            "AND EXPE_X_EXPE = ? " +
            "AND L_ACTIVA = 'N'");
        pstmtAux.setBigDecimal(1, rs.getBigDecimal("X_CADU"));
        pstmtAux.setBigDecimal(2, idExp.getPkVal());

        rsAux = pstmtAux.executeQuery();

        rsAux.next();
        max = rsAux.getInt("M");

        rsAux.close();
        pstmtAux.close();

        //Si está en tabla TR_CADUCIDADES_EXPS (fue vigente alguna vez), se le pasa a vigente
        if (max > 0) {
          pstmtAux = conn.prepareStatement(
              "UPDATE  TR_CADUCIDADES_EXPS SET L_ACTIVA = 'S' WHERE X_CAEX = ?");
          pstmtAux.setInt(1, max);
          pstmtAux.executeUpdate();
          pstmtAux.close();

          String literal = rs.getString("LITERAL");

          // Mensaje al interesado y al usuario influyente
          enviarMensajeStma(new StringBuffer(
              "EL SISTEMA ACABA DE VOLVER A ACTIVAR LA CUENTA DE TIEMPO ").
                            append("PARA LA CADUCIDAD \"").append(rs.getString("C_ABREVIATURA")).
                            append(" - ").append(rs.getString("D_DESCRIPCION")).
                            append("\" DE ESTE ").append("EXPEDIENTE").
                            append(literal == null ? "" : literal).toString(),
                            "B",
                            strUsuario,
                            idExp);

        }

      }
      //Fin Comprobación sobre las caducidades asociadas que estaban suspendidas

      rs.close();
      pstmt.close();

    }
    catch (SQLException ex) {
      if (log.isErrorEnabled()) log.error(ex);
      try {
        conn.rollback(salvCadu);
      }
      catch (SQLException e) {
        throw new TrException(e.getMessage());
      }
      throw new TrException(ex.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
      RecursosBDUtil.cerrarRecursos(pstmtUpd, null);
      RecursosBDUtil.cerrarRecursos(pstmtAux, rsAux);
      // Devolver la conexion al pool
      devolverConexion();
    }
  }

  public final TrRegistroDocumento obtenerDatosRegistroDocumento(TpoPK
      idDocExpte) throws TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    TrRegistroDocumento datReg = null;

    if (comprobarRoles(ROL_TR_R_USUARIO) && comprobarDocExp(idDocExpte, null)) {

      try {
        Connection conn = obtenerConexion();

        pstmt = conn.prepareStatement(new StringBuffer(
            "SELECT DE.N_REG_SALIDA, DE.F_SALIDA, DE.T_REMITENTE, ").
                                      append(
            "DE.T_OFICINA_SAL, DE.T_ASUNTO, DE.T_DESTINATARIO, DE.N_REG_ENTRADA, ").
                                      append(
            "DE.F_ENTRADA, DE.T_OFICINA_ENT, B_REGISTRO ").
                                      append(
            "FROM TR_DOCUMENTOS_EXPEDIENTES DE ").append("WHERE X_DOEX = ?").
                                      toString());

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

          // El clob del registro puede ser nulo
          Clob registro = rs.getClob("B_REGISTRO");

          if (registro != null)
            datReg.setREGISTRO(TrUtil.ClobToString(conexion, registro));
        }

        rs.close();
        pstmt.close();
      }
      catch (SQLException ex) {
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException(ex.getMessage());
      }
      catch (Exception ex) {
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException(ex.getMessage());
      }
      finally {
        RecursosBDUtil.cerrarRecursos(pstmt, rs);
        // Devolver la conexion al pool
        devolverConexion();
      }
    }
    return datReg;
  }

  public final void modificarDatosRegistroDocumento(TpoPK idDocExpte,
      TrRegistroDocumento datosRegistro) throws TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    PreparedStatement pstmt = null;

    if (comprobarRoles(ROL_TR_R_USUARIO) && comprobarDocExp(idDocExpte, "N")) {

      if (comprobarPermisos.equals("S"))
        comprobarPermisosDoc(idDocExpte, "E", null, null);
      else
        comprobarNoPermisosDoc(idDocExpte, null, null);

      PreparedStatement pstmtClob = null;
      ResultSet rsClob = null;
      try {
        Connection conn = obtenerConexion();

        pstmt = conn.prepareStatement(new StringBuffer(
            "UPDATE TR_DOCUMENTOS_EXPEDIENTES ").
                                      append("SET N_REG_SALIDA = ?, ").
                                      append("F_SALIDA = ?, ").
                                      append("T_REMITENTE = ?, ").
                                      append("T_OFICINA_SAL = ?, ").
                                      append("T_ASUNTO = ?, ").
                                      append("T_DESTINATARIO = ?, ").
                                      append("N_REG_ENTRADA = ?, ").
                                      append("F_ENTRADA = ?, ").
                                      append("T_OFICINA_ENT = ?, ").
                                      append("B_REGISTRO = ").
                                      append( (datosRegistro.getREGISTRO() != null) ?
                                             "EMPTY_CLOB()" : "NULL").
                                      append(" WHERE X_DOEX = ?").toString());

        pstmt.setString(1, datosRegistro.getNUMREGSALIDADOC());
        pstmt.setTimestamp(2, datosRegistro.getFECHASALIDA());
        pstmt.setString(3, datosRegistro.getREMITENTE());
        pstmt.setString(4, datosRegistro.getOFICINASALIDA());
        pstmt.setString(5, datosRegistro.getASUNTO());
        pstmt.setString(6, datosRegistro.getDESTINATARIO());
        pstmt.setString(7, datosRegistro.getNUMREGENTRADADOC());

        pstmt.setTimestamp(8, datosRegistro.getFECHAENTRADA());

        pstmt.setString(9, datosRegistro.getOFICINAENTRADA());
        pstmt.setBigDecimal(10, idDocExpte.getPkVal());

        pstmt.executeUpdate();
        pstmt.close();

        if (datosRegistro.getREGISTRO() != null) {
          pstmtClob = conn.prepareStatement(
              "SELECT B_REGISTRO FROM TR_DOCUMENTOS_EXPEDIENTES WHERE X_DOEX = ?");
          pstmtClob.setBigDecimal(1, idDocExpte.getPkVal());

          rsClob = pstmtClob.executeQuery();
          if (rsClob.next()) {
            Clob clob = rsClob.getClob(1);
            TrUtil.stringToClob(clob, datosRegistro.getREGISTRO());
          }

          rsClob.close();
          pstmtClob.close();
        }
        // Hacer commit si el autoCommit es true
        if (autoCommit) conn.commit();
      }
      catch (SQLException ex) {
        if (log.isErrorEnabled()) log.error(ex);
        throw new TrException(ex.getMessage());
      }
      finally {
        RecursosBDUtil.cerrarRecursos(pstmt, null);
        RecursosBDUtil.cerrarRecursos(pstmtClob, rsClob);
        // Devolver la conexion al pool
        devolverConexion();
      }
    }
  }

  protected int evaluarExpresionCompleja(String expresion) throws TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    int resultado = 0;

    try {
      Connection conn = obtenerConexion();

      log.debug("Ejecutamos expresión compleja: SELECT 1 FROM DUAL WHERE " +
                expresion);

      pstmt = conn.prepareStatement("SELECT 1 FROM DUAL WHERE " +
                                    expresion);

      rs = pstmt.executeQuery();

      if (rs.next()) resultado = 1;

      rs.close();
      pstmt.close();
    }
    catch (SQLException ex2) {
      if (log.isErrorEnabled()) log.error(ex2);
      throw new TrException(ex2.getMessage());
    }
    finally {
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
      // Devolver la conexion al pool
      devolverConexion();
    }
    return resultado;
  }

  /** Permite recuperar información adicional de entidades del migrador.
   *
   * @param id TpoPK Valor identificador de la fila en la tabla correspondiente al tipo de otros datos.
   * @exception TrException Se lanza si hay algún error de ejecución.
   * @param tipo String Tipo de la información adicional:
   * Procedimiento: "P"
   * Expediente: "E"
   * Interesado: "I"
   * @return String con el contenido de otros datos.
   * @throws TrException
   */
  public String obtenerOtrosDatos(TpoPK id, String tipo) throws TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    if (tipo == null || id == null) throw gestionError( -20126L);
    String datos = null;

    try {
      obtenerConexion();

      if (tipo.equalsIgnoreCase("P")) {
        comprobarDefProcedimiento(id, false);
        TrDefProcedimientoDAOOra defProcDAO = new TrDefProcedimientoDAOOra(
            conexion);
        datos = defProcDAO.obtenerOtrosDatosDefProc(id);
      }
      else if (tipo.equalsIgnoreCase("I")) {
        comprobarInteresado(id);
        TrInteresadoDAOOra inteDAO = new TrInteresadoDAOOra(conexion);
        datos = inteDAO.obtenerOtrosDatosInteresado(id);
      }
      else if (tipo.equalsIgnoreCase("E")) {
        comprobarExpediente(id, null);
        TrExpedienteDAOOra expDAO = new TrExpedienteDAOOra(conexion);
        datos = expDAO.obtenerOtrosDatosExpediente(id);
      }
      else {
        throw gestionError(-20126L);
      }
    }
    catch (TrException ex) {
      if (log.isErrorEnabled()) log.error(ex);
      throw ex;
    }
    catch (Exception ex2) {
      throw new TrException(ex2.getMessage());
    }
    finally {
      // Devolver la conexion al pool
      devolverConexion();
    }
    return datos;
  }

  /** Actualiza la información adicional de la entidad especificada.
   * @param id TpoPK Valor identificador de la fila en la tabla correspondiente al tipo de otros datos.
   * @param tipo String Tipo de la información adicional:
   * Procedimiento: "P"
   * Expediente: "E"
   * Interesado: "I"
   * @param contenido String Contenido que queremos almacenar como información adicional.
   * @exception TrException Se lanza si hay algún error de ejecución.
   * @throws TrException
   */
  public void actualizarOtrosDatos(TpoPK id, String tipo, String contenido) throws
      TrException {
    if (conexion == null) throw new TrException(ERROR_NO_CONEXION);
    if (tipo == null || id == null) throw gestionError( -20126L);
    Connection conn = null;
    Savepoint salvado = null;

    try {
      conn = obtenerConexion();
      salvado = conn.setSavepoint();

      if (tipo.equalsIgnoreCase("P")) {
        comprobarDefProcedimiento(id, true);
        TrDefProcedimientoDAOOra defProcDAO = new TrDefProcedimientoDAOOra(
            conexion);
        defProcDAO.actualizarOtrosDatosDefProc(id, contenido);
      }
      else if (tipo.equalsIgnoreCase("I")) {
        comprobarInteresado(id);
        TrInteresadoDAOOra inteDAO = new TrInteresadoDAOOra(conexion);
        inteDAO.actualizarOtrosDatosInteresado(id, contenido);
      }
      else if (tipo.equalsIgnoreCase("E")) {
        comprobarExpediente(id, "N");
        TrExpedienteDAOOra expDAO = new TrExpedienteDAOOra(conexion);
        expDAO.actualizarOtrosDatosExpediente(id, contenido);
      }
      else {
        throw gestionError( -20126L);
      }

    }
    catch (TrException ex) {
      try {
        if (salvado != null) conn.rollback(salvado);
      }
      catch (SQLException e) {
        throw new TrException(e.getMessage());
      }
      throw ex;
    }
    catch (Exception ex2) {
      try {
        if (salvado != null) conn.rollback(salvado);
      }
      catch (SQLException e) {
        throw new TrException(e.getMessage());
      }
      throw new TrException(ex2.getMessage());
    }
    finally {
      // Devolver la conexion al pool
      devolverConexion();
    }
    // Hacer commit si el autoCommit es true
    if (autoCommit) commit();
  }
}
