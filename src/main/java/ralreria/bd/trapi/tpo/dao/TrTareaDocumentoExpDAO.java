/*
 * Reads document-of-file rows joined with their document type and returns them as
 * TrTareaDocumentoExp objects, each holding a TrTipoDocumento. The single query method builds SQL
 * from an optional caller WHERE clause, an optional key filter and an optional ORDER BY, rendered
 * by GeneradorWhere and GeneradorOrderBy, then maps each row by column name. The Conexion given to
 * the constructor is the only shared state, it must be non-null at call time, and any failure
 * surfaces as TrException.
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
import ralreria.bd.trapi.tpo.TrTareaDocumentoExp;
import ralreria.bd.trapi.tpo.TrTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;

/**
 * <p>Title: Tareas</p>
 * <p>Description: Consulta los documentos de expediente (TR_DOCUMENTOS_EXPEDIENTES)
 * junto con su tipo de documento (TR_TIPOS_DOCUMENTOS).</p>
 */
public class TrTareaDocumentoExpDAO implements Serializable{

  /**
   * Connection source for every call; when null, the query method throws TrException before
   * touching the database.
   */
  private Conexion conexion = null;
  private Log log = new Log(getClass().getName());

  public TrTareaDocumentoExpDAO(Conexion _conexion){
    conexion = _conexion;
  }

  /**
   * Returns every matching row as an array that is empty rather than null when nothing matches;
   * idDocExp narrows the result to one document only when its key value is non-null.
   */
  public TrTareaDocumentoExp[] obtenerTareaDocumentoExp(TpoPK idDocExp,
                                              ClausulaWhere  where,
                                              ClausulaOrderBy orderBy) throws TrException{
    if (conexion==null) {
      throw new TrException("Se ha perdido la conexión");
    }
    Connection conn = conexion.getConexion();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList lst = new ArrayList();
    String strWhere = "";
    String strOrderBy = "";
    TrTareaDocumentoExp[] arrayTarea = (TrTareaDocumentoExp[])null;

    // A null key is swapped for a new TpoPK so getPkVal can be called below without a null
    // reference.
    if (idDocExp == null)
    {
       idDocExp = new TpoPK();
    }

    String METHOD_NAME = "obtenerTareaDocumentoExp(TpoPK, ClausulaWhere, ClausulaOrderBy)";
    if (log.isInfoEnabled()){
      log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb = new StringBuffer("Parámetros :: ");
      sb.append("idTareaExp : ").append(idDocExp);
      log.info(sb.toString(),METHOD_NAME);
    }
    try{
      strWhere = GeneradorWhere.generarWhere(where);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METHOD_NAME);
      strOrderBy = GeneradorOrderBy.generarOrderBy(orderBy);
      if (log.isDebugEnabled()) log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METHOD_NAME);

      StringBuffer query = new StringBuffer();
      query.append("SELECT TR_DOCUMENTOS_EXPEDIENTES.X_DOEX");
      query.append(", TR_TIPOS_DOCUMENTOS.X_TIDO");
      query.append(", TR_TIPOS_DOCUMENTOS.T_ETIQUETA");
      query.append(", TR_TIPOS_DOCUMENTOS.C_NOMBRE");
      query.append(", TR_TIPOS_DOCUMENTOS.D_DESCRIPCION");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.F_ALTA");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.L_PRESENTADO");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.L_CORRECTO");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.F_LIMITE");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.V_ESTADO");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.T_OBSERVACIONES");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.F_FINALIZACION");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.F_ARCHIVO");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.F_CADUCIDAD");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.L_INFORMADO");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.L_REUTILIZABLE");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.L_FIRMA_DIGI");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.C_HASH");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.T_VERSION");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.DOEX_X_DOEX");
      query.append(", TR_TIPOS_DOCUMENTOS.V_ENT_SAL");
      query.append(", TR_TIPOS_DOCUMENTOS.V_INC_GEN");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.EXEF_X_EXEF");
      query.append(", TR_DOCUMENTOS_EXPEDIENTES.USUA_C_USUARIO");
      query.append(" FROM TR_TIPOS_DOCUMENTOS, TR_DOCUMENTOS_EXPEDIENTES ");
      query.append(strWhere);
      // The key filter is joined with WHERE when the caller gave no clause and with AND otherwise.
      // The same value is bound twice: with key 42 the test reads X_DOEX = 42 OR 42 IS NULL and
      // keeps only document 42, while a null key makes the OR side true for every row so only the
      // other conditions apply.
      query.append((strWhere.equals("")?" WHERE ":" AND ")).append("(TR_DOCUMENTOS_EXPEDIENTES.X_DOEX = ?  OR ? IS NULL)");
      // The join linking each document to its type is always appended, so the comma join in FROM
      // never pairs documents with unrelated types; it must come before strOrderBy so the ORDER BY
      // stays last.
      query.append("AND TR_DOCUMENTOS_EXPEDIENTES.TIDO_X_TIDO = TR_TIPOS_DOCUMENTOS.X_TIDO ");
      query.append(strOrderBy);

      pstmt = conn.prepareStatement( query.toString());

      pstmt.setBigDecimal(1,idDocExp.getPkVal());
      pstmt.setBigDecimal(2,idDocExp.getPkVal());

      rs = pstmt.executeQuery();
      while(rs.next()) {
        TrTareaDocumentoExp datDocExp = new TrTareaDocumentoExp();
        TrTipoDocumento tipDoc = new TrTipoDocumento();

        // Columns are read by name, so renaming a column in the SELECT list without changing these
        // lookups makes the read throw and the whole call fail.
        datDocExp.setREFDOCEXP(new TpoPK(rs.getBigDecimal("X_DOEX")));
        tipDoc.setREFTIPODOC(new TpoPK(rs.getBigDecimal("X_TIDO")));
        tipDoc.setETIQUETA(rs.getString("T_ETIQUETA"));
        tipDoc.setNOMBRE(rs.getString("C_NOMBRE"));
        tipDoc.setDESCRIPCION(rs.getString("D_DESCRIPCION"));
        datDocExp.setFECHA(rs.getTimestamp("F_ALTA"));
        datDocExp.setPRESENTADO(rs.getString("L_PRESENTADO"));
        datDocExp.setCORRECTO(rs.getString("L_CORRECTO"));
        datDocExp.setFECHALIMITE(rs.getTimestamp("F_LIMITE"));
        datDocExp.setESTADO(rs.getString("V_ESTADO"));
        datDocExp.setOBSERVACIONES(rs.getString("T_OBSERVACIONES"));
        tipDoc.setENTRADASALIDA(rs.getString("V_ENT_SAL"));
        tipDoc.setINCGEN(rs.getString("V_INC_GEN"));
        datDocExp.setREFEXPXFAS(new TpoPK(rs.getBigDecimal("EXEF_X_EXEF")));
        datDocExp.setUSUARIO(rs.getString("USUA_C_USUARIO"));

        datDocExp.setFECHAFIN(rs.getTimestamp("F_FINALIZACION"));
        datDocExp.setFECHAARCHIVO(rs.getTimestamp("F_ARCHIVO"));
        datDocExp.setFECHACADUCIDAD(rs.getTimestamp("F_CADUCIDAD"));
        datDocExp.setINFORMADO(rs.getString("L_INFORMADO"));
        datDocExp.setREUTILIZABLE(rs.getString("L_REUTILIZABLE"));
        datDocExp.setFIRMADIG(rs.getString("L_FIRMA_DIGI"));
        datDocExp.setHASH(rs.getString("C_HASH"));
        datDocExp.setVERSION(rs.getString("T_VERSION"));
        // DOEX_X_DOEX may be SQL NULL; the version reference is set only when present, whereas the
        // other keys are wrapped in TpoPK even when null.
        BigDecimal versDoc = (rs.getBigDecimal("DOEX_X_DOEX"));
        if (versDoc != (BigDecimal)null) {
            datDocExp.setDOCEXPVERS(new TpoPK(versDoc));
        }

        datDocExp.setTIPODOC(tipDoc);
        lst.add(datDocExp);
      }
      // Closed here on the normal path; the finally block also releases the statement and result
      // set when an exception stops the loop early.
      rs.close();

      pstmt.close();

      arrayTarea = new TrTareaDocumentoExp[ lst.size() ];
      arrayTarea = (TrTareaDocumentoExp[]) lst.toArray( arrayTarea );
      return arrayTarea;
    }catch(Exception ex){
      if (log.isErrorEnabled()) log.error(ex);
      throw new TrException(ex.getMessage());
    }finally{
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
}
