package ralreria.bd.trapi.trapiui.tpo.dao;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;

import ralreria.bd.Conexion;
import ralreria.bd.RecursosBDUtil;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrAccionDocumentoPortafirmas;
import ralreria.comp.pfirma.TrPFirma;
import ralreria.comp.warda.TrWarda;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Proporciona los metodos relacionados con la generacion de las peticiones de
 * documentos que se envian a firmar
 */
public class TrPfirmaDAO {
    private Conexion conexion = null;
    private Log log = new Log(this.getClass().getName());
    private TrPFirma pfirma;

    /**
     * Compared against the V_FIRMA_CASCADA value computed in the document query.
     */
    public static String FIRMA_EN_CASCADA = "S";
    public static String FIRMADO = "FIRMADO";
    public static String DEVUELTO = "DEVUELTO";

    // Codigos de excepcion relacionados con el envio de documentos de
    // expediente al portafirmas
    public static long EXCP_ERROR_DESCONOCIDO = -20414;
    /**
     * Each code is paired with the message constant of the same suffix below.
     */
    public static long EXCP_DOCUMENTO_INCORRECTO = -20417;
    public static long EXCP_DOCUMENTO_NO_ENVIADO = -20418;
    public static long EXCP_PETICION_NO_EXISTE_O_ENTREGADA = -20419;
    public static long EXCP_FIRMA_DEVUELTA = -20420;

    public static String MESG_ERROR_DESCONOCIDO = "Se ha producido una excepción no esperada.";
    public static String MESG_DOCUMENTO_INCORRECTO = "El documento está vacío, firmado o no puede ser firmado digitalmente.";
    public static String MESG_DOCUMENTO_NO_ENVIADO = "El documento no ha sido enviado a Port@firmas.";
    public static String MESG_PETICION_NO_EXISTE_O_ENTREGADA = "La petición no existe o no está entregada en el Port@firmas.";
    public static String MESG_FIRMA_DEVUELTA = "La firma del documento ha sido rechazada";

    /**
     * The Port@firmas client shares this connection, so both use the same database session.
     */
    public TrPfirmaDAO(Conexion _conexion) throws TrException {
        conexion = _conexion;
        pfirma = new TrPFirma(conexion);
    }

    /**
     * Same as the single-argument constructor, but the client is built with the given comp value.
     */
    public TrPfirmaDAO(Conexion _conexion, String comp) throws TrException {
        conexion = _conexion;
        pfirma = new TrPFirma(conexion, comp);
    }

    /**
     * Same as the single-argument constructor, but the client is built against the given service
     * URL.
     */
    public TrPfirmaDAO(Conexion _conexion, URL servicio) throws TrException {
        conexion = _conexion;
        pfirma = new TrPFirma(conexion, servicio);
    }

    /**
     * Este metodo se encarga de enviar documentos de expediente a Portafirmas
     * y recuperar los codigos hash de referencia. Despues se actualizan las
     * firmas y los documentos para guardar las referencias de la peticion y
     * de los documentos en Ralreria, marcando los documentos como enviados.
     *
     * Para poder mandar un documento a firmar este debe de cumplir los
     * siguientes criterios:
     *
     * no debe estar firmado, debe ser de firma digital, su tipo de firma debe
     * ser en cascada o en paralelo y debe tener nombre de fichero, formato y
     * contenido.
     *
     * Si alguno de los documentos no cumple estos criterios se lanza una
     * excepcion y no se envia ninguno. Si no hay firmantes no se envia nada.
     *
     * @param docexp:
     *            Array de TpoPK que representa los documentos a enviar.
     * @param aplicacion:
     *            identificador de la aplicacion que envia el documento
     * @param tipoDocu:
     *            descripcion de los documentos; si es nulo se usa la etiqueta
     *            del tipo de documento
     * @param notificaEmail:
     *            Indica si se debe notificar el documento por correo
     *            electronico.
     * @param notificaAviso:
     *            Indica si se debe notificar el documento mediante aviso.
     * @param estadosNotificacion:
     *            Estados en los cuales se ejecutara la notificacion
     * @param fechaInicio:
     *            Fecha de inicio de la peticion
     * @param fechaCaducidad:
     *            Fecha de caducidad de la peticion
     * @param remitenteNombre:
     *            Nombre del remitente
     * @param remitenteEmail:
     *            Correo electronico del remitente
     * @param referencia
     *            : Referencia de la peticion
     * @param asunto:
     *            Asunto de la peticion
     * @param prioridad
     *            Prioridad de la peticion
     * @param texto:
     *            Texto de la peticion
     * @param accionesPf:
     *            Array de TrAccionDocumentoPortafirmas con las acciones de
     *            estados de portafirmas
     * @param clienteWarda :
     *            Tipo de TrWarda
     *
     * @throws TrException
     */

    public void enviaDocumentoExpediente(TpoPK[] docexp, // X_DOEX de
                                                         // documentos_expedientes
                                         String aplicacion, // codigo identifica
                                                            // la aplicaion que
                                                            // envia el
                                                            // documento
                                         String tipoDocu,
                                         boolean notificaEmail, // indica si se
                                                                // debe
                                                                // notificar el
                                                                // documento por
                                                                // correo
                                                                // electronico
                                         boolean notificaAviso, String[] estadosNotificacion, Calendar fechaInicio,
                                         Calendar fechaCaducidad, String remitenteNombre, String remitenteEmail,
                                         String referencia, String asunto, BigDecimal prioridad, String texto,
                                         TrAccionDocumentoPortafirmas[] accionesPf,
                                         TrWarda clienteWarda) throws TrException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // A TrException from any step is rethrown unchanged. Any other exception is wrapped as
        // EXCP_ERROR_DESCONOCIDO, carrying the original message.
        try {

            log.info("Entrando en el método enviaDocumentoExpediente");
            String sfirmaCascada = "";
            // Holds only documents that passed validation. Their order is the order of docexp and
            // is kept when sending.
            ArrayList arrayDocumentos = new ArrayList();
            boolean exito = true;
            TpoPK idDocFirmantes = null;

            Connection conn = conexion.getConexion();
            // Every document is checked before anything reaches Port@firmas. A failing document
            // sets exito to false and the loop carries on. The throw after the loop then stops the
            // whole batch, so either all documents are sent or none are.
            for (int i = 0; i < docexp.length; i++) {
                StringBuffer consultaDocumento = new StringBuffer("SELECT ");
                consultaDocumento.append("DE.X_DOEX, ");
                consultaDocumento.append("DE.T_NOMB_FICHERO, ");
                consultaDocumento.append("DE.T_FORMATO, ");
                consultaDocumento.append("DE.B_DOCUMENTO, ");
                consultaDocumento.append("TD.T_ETIQUETA, ");
                consultaDocumento.append("DE.REF_WARDA, DE.REF_WARDA_ANX, ");
                // Turns the signature type into the 'S'/'N' flag compared with FIRMA_EN_CASCADA.
                // Any type other than 'C' becomes 'N'.
                consultaDocumento.append(
                        "CASE WHEN TD.V_TIPO_FIRMA = 'C' THEN 'S' ELSE 'N' END as V_FIRMA_CASCADA ");
                // Los no firmados (F), de firma digital y con firma en cascada
                // (C) o en paralelo (P)
                consultaDocumento.append("FROM TR_DOCUMENTOS_EXPEDIENTES DE,TR_TIPOS_DOCUMENTOS TD ");
                // A document only returns a row if it is not in state 'F', has L_FIRMA_DIGI='S',
                // and its type has signature type 'C' or 'P'. If any of these fails, there is no
                // row and the batch is rejected.
                consultaDocumento.append(
                        "WHERE DE.TIDO_X_TIDO=TD.X_TIDO AND DE.V_ESTADO!='F' AND DE.L_FIRMA_DIGI='S' AND DE.X_DOEX=")
                        .append(docexp[i].toString()).append(" AND TD.V_TIPO_FIRMA IN ('C','P')");

                // When debug is enabled, the debug log casts the statement to LoggableStatement to
                // print the query. The same flag is passed here so both stay in step.
                pstmt = TrUtil.createPreparedStatement(conn, consultaDocumento, log.isDebugEnabled());
                // Logar la petici\u00f3n
                if (log.isDebugEnabled()) {
                    log.debug(((LoggableStatement) pstmt).getQueryString());
                }
                rs = pstmt.executeQuery();

                // Only the first row is read. X_DOEX is expected to identify a single document.
                if (rs.next()) {// Tiene que venir uno solo
                    String nombreFichero = rs.getString("T_NOMB_FICHERO");
                    String formato = rs.getString("T_FORMATO");
                    String idWardaAnx = rs.getString("REF_WARDA_ANX");

                    byte[] documento = (byte[]) null;
                    // Content comes from Warda only when there is both an annex reference and a
                    // client. Otherwise it is read from the B_DOCUMENTO column.
                    if (idWardaAnx != null && clienteWarda != null) {
                        // Consultar el contenido del documento desde Warda
                        documento = clienteWarda.consultarDocumentoAnexoBA(idWardaAnx);
                    } else {
                        // Obtener el contenido del documento desde BD
                        InputStream bufferDocumento = rs.getBinaryStream("B_DOCUMENTO");
                        documento = TrUtil.InputStreamToByte(bufferDocumento);
                    }

                    String tipoFirma = rs.getString("V_FIRMA_CASCADA");
                    String etiqTipoDoc = rs.getString("T_ETIQUETA");
                    BigDecimal id = rs.getBigDecimal("X_DOEX");

                    DocumentoPFirma doc = new DocumentoPFirma();
                    doc.setNombreFichero(nombreFichero);
                    doc.setFormatoFichero(formato);
                    doc.setDocumento(documento);
                    doc.setSFirmaCascada(tipoFirma);
                    doc.setEtiqTipoDoc(etiqTipoDoc);
                    doc.setIdDocumento(id);

                    // Si es el primer doumento

                    if (i == 0) {
                        sfirmaCascada = tipoFirma;
                    }

                    // File name, format, content and signing flag must all be non-null and
                    // non-empty. An empty byte array counts as missing content.
                    if (nombreFichero != null && !nombreFichero.equals("") && formato != null && !formato.equals("")
                            && documento != null && documento.length != 0 && tipoFirma != null
                            && !tipoFirma.equals("")) {
                        arrayDocumentos.add(doc);
                    } else {
                        exito = false;
                    }

                } else {
                    exito = false;
                }
                rs.close();
                pstmt.close();
            }

            // If docexp is empty, this check passes. The parallel branch then reads docexp[0], and
            // the resulting exception surfaces as EXCP_ERROR_DESCONOCIDO.
            if (!exito) {
                throw new TrException(EXCP_DOCUMENTO_INCORRECTO, MESG_DOCUMENTO_INCORRECTO);
            }

            log.info("Se ha encontrado documento, con todos los datos necesarios.");
            Firmante firmante = null;
            ArrayList firmantes = null;

            boolean firmaCascada = false;
            // FIRMA_EN_CASCADA matches the 'S' that the CASE in the document query produces for
            // type 'C'.
            if (sfirmaCascada.equals(FIRMA_EN_CASCADA)) {
                firmaCascada = true;
                log.info("Firma en cascada.");

                // Hay que calcular el recorrido del documento para las firmas
                // en cascada:
                // Primera consulta:
                // Buscar la firma que apunta a si misma (usuario, uorg y putr
                // con null)
                BigDecimal DOEX_X_DOEX = null;
                // The user starts as an empty string rather than null. If the first query finds
                // nothing, the loop is still skipped because DOEX_X_DOEX stays null.
                String USUA_C_USU_DIGI = "";
                BigDecimal PUOR_X_UORG = null;
                String PUOR_X_PUTR = null;
                StringBuffer consultaPrimerFirmante = new StringBuffer(
                        "SELECT DISTINCT U.T_IDENTIFICADOR,U.T_NOMBRE,U.T_APELLIDO1,U.T_APELLIDO2,FDE.DOEX_X_DOEX,FDE.USUA_C_USU_DIGI,FDE.PUOR_X_UORG,FDE.PUOR_X_PUTR ");
                consultaPrimerFirmante.append("FROM TR_FIRMAS_DOCEXP FDE,GN_USUARIOS U ");
                // Signers are always taken from the first document, and the same list is used for
                // every document in the request.
                consultaPrimerFirmante.append(
                        new StringBuffer("WHERE FDE.USUA_C_USU_DIGI=U.C_USUARIO AND FDE.DOEX_X_DOEX=")
                                .append(docexp[0].toString()).append(" AND ").toString());
                // The chain starts at the signature row whose FIDO_* columns are null or point to
                // the row itself. That row is the first signer.
                consultaPrimerFirmante.append(
                        "(FDE.FIDO_C_USU_DIGI IS NULL OR FDE.FIDO_C_USU_DIGI=FDE.USUA_C_USU_DIGI) AND ");
                consultaPrimerFirmante
                        .append("(FDE.FIDO_X_DOEX IS NULL OR FDE.FIDO_X_DOEX=FDE.DOEX_X_DOEX) AND ");
                consultaPrimerFirmante
                        .append("(FDE.FIDO_X_PUTR IS NULL OR FDE.FIDO_X_PUTR=FDE.PUOR_X_PUTR) AND ");
                consultaPrimerFirmante.append(
                        "(FDE.FIDO_X_UORG IS NULL OR FDE.FIDO_X_UORG=FDE.PUOR_X_UORG)");

                pstmt = TrUtil.createPreparedStatement(conn, consultaPrimerFirmante, log.isDebugEnabled());
                // Logar la petici\u00f3n
                if (log.isDebugEnabled()) {
                    log.debug(((LoggableStatement) pstmt).getQueryString());
                }
                rs = pstmt.executeQuery();

                firmantes = new ArrayList();
                // If several rows match, all are added as signers. The keys of the last row read
                // drive the next step of the chain.
                while (rs.next()) {
                    firmante = new Firmante();
                    firmante.setDni(rs.getString("T_IDENTIFICADOR"));
                    firmante.setNombre(rs.getString("T_NOMBRE"));
                    firmante.setApell1(rs.getString("T_APELLIDO1"));
                    firmante.setApell2(rs.getString("T_APELLIDO2"));
                    firmantes.add(firmante);

                    DOEX_X_DOEX = rs.getBigDecimal("DOEX_X_DOEX");
                    USUA_C_USU_DIGI = rs.getString("USUA_C_USU_DIGI");
                    PUOR_X_UORG = rs.getBigDecimal("PUOR_X_UORG");
                    PUOR_X_PUTR = rs.getString("PUOR_X_PUTR");
                }
                rs.close();
                pstmt.close();

                // Repetir la consulta con los valores anteriores hasta que
                // alguno de los campos quede a null
                while (DOEX_X_DOEX != null && USUA_C_USU_DIGI != null && !USUA_C_USU_DIGI.equals("")
                        && PUOR_X_UORG != null && PUOR_X_PUTR != null) {
                    StringBuffer consultaSiguienteFirmante = new StringBuffer(
                            "SELECT DISTINCT U.T_IDENTIFICADOR,U.T_NOMBRE,U.T_APELLIDO1,U.T_APELLIDO2,FDE.DOEX_X_DOEX,FDE.USUA_C_USU_DIGI,FDE.PUOR_X_UORG,FDE.PUOR_X_PUTR ");
                    consultaSiguienteFirmante.append("FROM TR_FIRMAS_DOCEXP FDE,GN_USUARIOS U ");
                    consultaSiguienteFirmante.append(
                            new StringBuffer("WHERE FDE.USUA_C_USU_DIGI=U.C_USUARIO AND FDE.DOEX_X_DOEX=")
                                    .append(docexp[0].toString()).append(" AND ").toString());
                    // Placeholders are bound in this order: user, document, PUTR, UORG. Each
                    // previous row's own keys are compared with the FIDO_* columns of the next
                    // row.
                    consultaSiguienteFirmante.append("FDE.FIDO_C_USU_DIGI=? AND FDE.FIDO_X_DOEX=? AND ");
                    consultaSiguienteFirmante.append("FDE.FIDO_X_PUTR=? AND FDE.FIDO_X_UORG=?");
                    // A row that points to itself is the first signer, already read.
                    consultaSiguienteFirmante.append(" AND NOT (FDE.FIDO_C_USU_DIGI=FDE.USUA_C_USU_DIGI AND FDE.FIDO_X_DOEX=FDE.DOEX_X_DOEX"
                            + " AND FDE.FIDO_X_PUTR=FDE.PUOR_X_PUTR AND FDE.FIDO_X_UORG=FDE.PUOR_X_UORG)");
                    pstmt = TrUtil.createPreparedStatement(conn, consultaSiguienteFirmante, log.isDebugEnabled());
                    pstmt.setString(1, USUA_C_USU_DIGI);
                    pstmt.setBigDecimal(2, DOEX_X_DOEX);
                    pstmt.setString(3, PUOR_X_PUTR);
                    pstmt.setBigDecimal(4, PUOR_X_UORG);
                    // Logar la petici\u00f3n
                    if (log.isDebugEnabled()) {
                        log.debug(((LoggableStatement) pstmt).getQueryString());
                    }
                    rs = pstmt.executeQuery();

                    // The keys are cleared so that a query with no matching row ends the walk.
                    // Otherwise the same keys would be queried again.
                    DOEX_X_DOEX = null;
                    USUA_C_USU_DIGI = null;
                    PUOR_X_UORG = null;
                    PUOR_X_PUTR = null;
                    while (rs.next()) {
                        firmante = new Firmante();
                        firmante.setDni(rs.getString("T_IDENTIFICADOR"));
                        firmante.setNombre(rs.getString("T_NOMBRE"));
                        firmante.setApell1(rs.getString("T_APELLIDO1"));
                        firmante.setApell2(rs.getString("T_APELLIDO2"));
                        firmantes.add(firmante);

                        DOEX_X_DOEX = rs.getBigDecimal("DOEX_X_DOEX");
                        USUA_C_USU_DIGI = rs.getString("USUA_C_USU_DIGI");
                        PUOR_X_UORG = rs.getBigDecimal("PUOR_X_UORG");
                        PUOR_X_PUTR = rs.getString("PUOR_X_PUTR");
                    }
                    rs.close();
                    pstmt.close();
                }
            } else {
                log.info("Firma en paralelo.");
                StringBuffer consultaFirmantes = new StringBuffer(
                        "SELECT DISTINCT U.T_IDENTIFICADOR,U.T_NOMBRE,U.T_APELLIDO1,U.T_APELLIDO2 ");
                consultaFirmantes.append("FROM TR_FIRMAS_DOCEXP FDE,GN_USUARIOS U ");
                consultaFirmantes.append(new StringBuffer("WHERE FDE.USUA_C_USU_DIGI=U.C_USUARIO AND FDE.DOEX_X_DOEX=")
                        .append(docexp[0].toString()).toString());
                pstmt = TrUtil.createPreparedStatement(conn, consultaFirmantes, log.isDebugEnabled());
                // Logar la petici\u00f3n
                if (log.isDebugEnabled()) {
                    log.debug(((LoggableStatement) pstmt).getQueryString());
                }
                rs = pstmt.executeQuery();

                firmantes = new ArrayList();
                while (rs.next()) {
                    firmante = new Firmante();
                    firmante.setDni(rs.getString("T_IDENTIFICADOR"));
                    firmante.setNombre(rs.getString("T_NOMBRE"));
                    firmante.setApell1(rs.getString("T_APELLIDO1"));
                    firmante.setApell2(rs.getString("T_APELLIDO2"));
                    firmantes.add(firmante);
                }
                rs.close();
                pstmt.close();
            }

            // With no signers, nothing is sent, no row is updated, and no exception is raised.
            if (firmantes.size() > 0) {

                // Insertar petici\u00f3n
                String petHash = pfirma.insertarPeticion(null);
                String docHash = "";
                log.info(new StringBuffer("Petición de port@firmas:").append(petHash).toString());
                // SMS notification and Ralreria as signer are always false here. Phone number,
                // security type and response service type are always sent empty.
                pfirma.actualizarPeticion(petHash, aplicacion, // aplicacionPeticion
                                                               // o motivo
                        firmaCascada, // firmaCascada
                        false, // ralreriaFirmante
                        notificaEmail, // notificaEmail
                        false, // notificaSMS
                        notificaAviso, // notificaAviso
                        fechaInicio, // fechaInicio
                        fechaCaducidad, // fechaCaducidad
                        remitenteNombre, // remitenteNombre
                        remitenteEmail, // remitenteEmail
                        "", // remitenteTelefono
                        referencia, // referencia
                        asunto, // asunto
                        prioridad, // prioridad
                        "", // TipoSeguridad
                        "", // TipoRespuestaServicio
                        texto); // texto

                // Insertar documentos

                Hashtable hashDocHash = new java.util.Hashtable();
                for (int i = 0; i < arrayDocumentos.size(); i++) {
                    DocumentoPFirma docPfirma = (DocumentoPFirma) arrayDocumentos.get(i);
                    String tipoDocumento = docPfirma.getEtiqTipoDoc();
                    // When tipoDocu is given, it replaces the document type label for every
                    // document in the request.
                    if (tipoDocu != null) {
                        tipoDocumento = tipoDocu;
                    }
                    docHash = pfirma.insertarDocumentoPeticion(petHash, // petHas
                            tipoDocumento, // descripcion
                            docPfirma.getNombreFichero(), // nombre
                            docPfirma.getFormatoFichero(), // formato
                            docPfirma.getDocumento()); // documento
                    // Relacionar el id del documento con el hash para trasladar
                    // el hash al documento de ralreria
                    hashDocHash.put(docPfirma.getIdDocumento(), docHash);

                    // acciones portafirmas
                    if (accionesPf != null && accionesPf.length > 0) {
                        // Every action is registered against every document in the request.
                        for (int k = 0; k < accionesPf.length; k++) {
                            pfirma.documentoAccion(docHash, accionesPf[k].getESTADO(), accionesPf[k].getACCION(),
                                    accionesPf[k].getTIPO());
                        }
                    }
                }

                // Insertar destinatario
                Iterator i = firmantes.iterator(); // Pasar el array a Iterator
                log.info(new StringBuffer("Número de firmantes:").append(firmantes.size()).toString());
                while (i.hasNext()) {
                    firmante = (Firmante) i.next();

                    // Recipients are inserted in list order. In cascade mode, that is the chain
                    // order built above.
                    pfirma.insertarDestinatarioPeticion(firmante.getDni(), // dni
                            petHash); // id tpofw_peticiones
                    log.info(new StringBuffer("Firmante ").append(firmante.getDni()).append(" añadido correctamente.")
                            .toString());
                }

                // Insertar notificaci\u00f3n
                if (estadosNotificacion != null && estadosNotificacion.length > 0) {
                    for (int j = 0; j < estadosNotificacion.length; j++) {
                        log.info(new StringBuffer("Notificación en:").append(estadosNotificacion[j]).toString());
                        pfirma.insertarNotificacionPeticion(petHash, estadosNotificacion[j]);
                    }
                }

                // Actualizar estado petici\u00f3n --> Entregar
                pfirma.entregarPeticion(petHash); // id peticion tpofw_peticiones
                log.info("Petición entregada con éxito");

                for (int k = 0; k < arrayDocumentos.size(); k++) {
                    DocumentoPFirma docPfirma = (DocumentoPFirma) arrayDocumentos.get(k);
                    String hashDocumento = (String) hashDocHash.get(docPfirma.getIdDocumento());
                    // Guardar petici\u00f3n en ralreria
                    StringBuffer actualizaPeticion = new StringBuffer(
                            "UPDATE TR_FIRMAS_DOCEXP FDE SET C_HASH_PTF=? WHERE FDE.DOEX_X_DOEX=?");

                    pstmt = TrUtil.createPreparedStatement(conn, actualizaPeticion, log.isDebugEnabled());
                    pstmt.setString(1, petHash);
                    pstmt.setBigDecimal(2, docPfirma.getIdDocumento());
                    // Logar la petición
                    if (log.isDebugEnabled()) {
                        log.debug(((LoggableStatement) pstmt).getQueryString());
                    }
                    pstmt.executeUpdate();
                    pstmt.close();
                    log.info("Registrada petición en Trew@");

                    // Marcar documento origen como enviado y guardar su hash
                    StringBuffer actualizaDocumento = new StringBuffer(
                            "UPDATE TR_DOCUMENTOS_EXPEDIENTES DE SET C_HASH=?,V_ESTADO='E' WHERE DE.X_DOEX=?");

                    pstmt = TrUtil.createPreparedStatement(conn, actualizaDocumento, log.isDebugEnabled());
                    pstmt.setString(1, hashDocumento);
                    pstmt.setBigDecimal(2, docPfirma.getIdDocumento());
                    // Logar la petición
                    if (log.isDebugEnabled()) {
                        log.debug(((LoggableStatement) pstmt).getQueryString());
                    }
                    pstmt.executeUpdate();
                    pstmt.close();
                    log.info("Registrado documento en Trew@");
                }

                log.info("Proceso realizado con éxito");
            }
        } catch (TrException te) {
            throw te;
        } catch (Exception e) {
            throw new TrException(EXCP_ERROR_DESCONOCIDO, e.getMessage());
        } finally {
            RecursosBDUtil.cerrarRecursos(pstmt, rs);
        }
    } // Fin enviaDocumentoExpediente

    /**
     * Signer data read from GN_USUARIOS. Only the DNI is sent to Port@firmas; the names are kept
     * but not used when sending.
     */
    private class Firmante {
        private String dni = "";
        private String nombre = "";
        private String apell1 = "";
        private String apell2 = "";

        public Firmante() {
            dni = "";
            nombre = "";
            apell1 = "";
            apell2 = "";
        }

        public void setDni(String _dni) {
            dni = _dni;
        }

        public String getDni() {
            return dni;
        }

        public void setNombre(String _nombre) {
            nombre = _nombre;
        }

        public String getNombre() {
            return nombre;
        }

        public void setApell1(String _apell1) {
            apell1 = _apell1;
        }

        public String getApell1() {
            return apell1;
        }

        public void setApell2(String _apell2) {
            apell2 = _apell2;
        }

        public String getApell2() {
            return apell2;
        }
    }

    /**
     * Holds a validated document between the check loop and the sending step, so no document is
     * sent until all of them have passed. The signing mode used for the request comes from the
     * first document, not from this object's flag.
     */
    private class DocumentoPFirma {
        private BigDecimal idDocumento;
        private String nombreFichero;
        private String formatoFichero;
        private byte[] documento;
        private String sFirmaCascada;
        private String etiqTipoDoc;

        public void setIdDocumento(BigDecimal _idDocumento) {
            idDocumento = _idDocumento;
        }

        public BigDecimal getIdDocumento() {
            return idDocumento;
        }

        public void setEtiqTipoDoc(String etiqTipoDoc) {
            this.etiqTipoDoc = etiqTipoDoc;
        }

        public String getEtiqTipoDoc() {
            return etiqTipoDoc;
        }

        public void setNombreFichero(String nombreFichero) {
            this.nombreFichero = nombreFichero;
        }

        public String getNombreFichero() {
            return nombreFichero;
        }

        public void setFormatoFichero(String formatoFichero) {
            this.formatoFichero = formatoFichero;
        }

        public String getFormatoFichero() {
            return formatoFichero;
        }

        public void setDocumento(byte[] documento) {
            this.documento = documento;
        }

        public byte[] getDocumento() {
            return documento;
        }

        public void setSFirmaCascada(String sFirmaCascada) {
            this.sFirmaCascada = sFirmaCascada;
        }

        public String getSFirmaCascada() {
            return sFirmaCascada;
        }
    }

}
