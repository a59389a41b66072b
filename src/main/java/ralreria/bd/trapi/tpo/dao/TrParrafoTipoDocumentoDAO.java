package ralreria.bd.trapi.tpo.dao;

import java.io.Serializable;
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
import ralreria.bd.trapi.tpo.TrParrafoTipoDocumento;
import ralreria.exception.TrException;
import ralreria.util.Log;
import ralreria.util.LoggableStatement;
import ralreria.util.TrUtil;

/**
 * Data access for TR_PARRAFOS_TIPDOCS. Only deletion and the existence check run here. Insert,
 * update and select always throw, so a subclass has to override them, and it reaches the
 * connection through the protected field.
 */
public class TrParrafoTipoDocumentoDAO
  implements Serializable{

  protected Conexion conexion=null;
  private Log log=new Log(this.getClass().getName());

/**
 * Constructor
 * Se encarga de crear un objeto dado una conexión
 *
 * @param _conexion - Conexión a la Base de Datos
 *
 **/
  public TrParrafoTipoDocumentoDAO(Conexion _conexion){
    this.conexion=_conexion;
  }

/**
 * Elimina una relación Párrafo-Tipo de Documento de la tabla TR_PARRAFOS_TIPDOCS dado un ID de párrafo-tipo de documento.
 * @param idParr - Clave del párrafo
 * @return Devuelve el nº de registros eliminados, o '0' si no se eliminaron registros.
 *
 **/
  public int eliminarParrafoTipoDocumento(TpoPK idParr)
    throws TrException{

    if(this.conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn=this.conexion.getConexion();
    PreparedStatement pstmt=null;
    final String METHOD_NAME="eliminarParrafoTipoDocumento(TpoPK)";

    if(this.log.isInfoEnabled()){
      this.log.info("Dentro del método "+METHOD_NAME,METHOD_NAME);
      StringBuffer sb=new StringBuffer("Parámetros :: ");
      sb.append("idParr : ").append(idParr);
      this.log.info(sb.toString(),METHOD_NAME);
    }
    
    try{
      StringBuffer query=new StringBuffer();
      query.append("DELETE FROM TR_PARRAFOS_TIPDOCS ");
      // Rows are removed by X_PATI alone. The result is the number deleted, or 0 when the key
      // matches nothing. A null idParr throws inside the try and reaches the caller as
      // TrException.
      query.append("WHERE X_PATI = ?");
      pstmt=TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      pstmt.setBigDecimal(1,idParr.getPkVal());
      if(this.log.isDebugEnabled()) 
        this.log.debug(((LoggableStatement)pstmt).getQueryString(),METHOD_NAME);
      int n=pstmt.executeUpdate();
      pstmt.close();
      return n;
    }
    catch(Exception ex){
      if(this.log.isErrorEnabled()) this.log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally{
      RecursosBDUtil.cerrarRecursos(pstmt, null);
    }
  }

/**
 * Método a sobrecargar, en la clase hija, para insertar una relación párrafo-tipo de documento en la tabla TR_PARRAFOS_TIPDOCS.
 * @param parrafoTipoDoc - Objeto de negocio TrParrafoTipoDocumento que contiene los datos necesarios para la inserción.
 * @return Devuelve el dato clave de la relación párrafo-tipo de documento. 
 *
 **/
  public TpoPK insertarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc)
    throws TrException{

    // Throws on every call. It only works through a subclass that overrides it.
    throw new TrException("El método insertarParrafoTipoDocumento(TrParrafoTipoDocumento)"+
      " debe ser implementado en la clase hija");
  }

/**
 * Método a sobrecargar, en la clase hija, que modifica una relación párrafo-tipo de documento de la tabla TR_PARRAFOS_TIPDOCS, indicada por parámetros.
 * @param parrafoTipoDoc - Objeto de negocio TrParrafoTipoDocumento que contiene los datos necesarios para la modificación. 
 * @return Devuelve el número de registros modificados, o '0' si no se modificaron registros.
 *
 **/
  public int modificarParrafoTipoDocumento(TrParrafoTipoDocumento parrafoTipoDoc)
    throws TrException{

    throw new TrException("El método modificarParrafoTipoDocumento(TrParrafoTipoDocumento)"+
      " debe ser implementado en la clase hija");
  }

 /**
 * Método a sobrecargar, en la clase hija, para obtener una relación párrafo-tipo de documento de la tabla TR_PARRAFOS_TIPDOCS dado un ID de párrafo-tipo de documento.
 * @param idParr - Clave del párrafo
 * @param where - Cláusula WHERE
 * @param orderBy - Cláusula ORDER BY
 * @return Devuelve un array de objetos TrParrafoTipoDocumento con los resultados de la consulta
 *
 **/
  public TrParrafoTipoDocumento[] obtenerParrafoTipoDocumento(TpoPK idParr, ClausulaWhere where,
    ClausulaOrderBy orderBy)
    throws TrException{

    throw new TrException("El método obtenerParrafoTipoDocumento(TpoPK,ClausulaWhere,ClausulaOrderBy)"+
      " debe ser implementado en la clase hija");
  }

/**
 * Método para comprobar si existe un determinado párrafo-tipo de documento con un estado 
 * de documento como el que se pasa como parámetro.
 * @param idDDP - Clave del estado de documento.
 * @param where - Cláusula WHERE
 * @param orderBy - Cláusula ORDER BY
 * @return Devuelve 'true' si existe ese elemento, 'false' en caso contrario.
 *
 **/
  public boolean existeParrafoTipoDocumento(TpoPK idDDP, ClausulaWhere where,
    ClausulaOrderBy orderBy)
    throws TrException{

    if(this.conexion==null) throw new TrException("Se ha perdido la conexión");
    Connection conn=this.conexion.getConexion();
    PreparedStatement pstmt=null;
    ResultSet rs=null;
    ArrayList lst=new ArrayList();

    String strWhere="";
    String strOrderBy="";
    final String METODO="existeParrafoTipoDocumento(TpoPK, ClausulaWhere, ClausulaOrderBy)";

    if(this.log.isInfoEnabled()){
      this.log.info("Dentro del método "+METODO,METODO);
      StringBuffer sb=new StringBuffer("Parámetros :: ");
      sb.append("idParr : ").append(idDDP);
      this.log.info(sb.toString(),METODO);
    }
    
    try{
      strWhere=GeneradorWhere.generarWhere(where);
      if(this.log.isDebugEnabled()) this.log.debug("Después de ejecutar GeneradorWhere.generarWhere(where)",METODO);
      strOrderBy=GeneradorOrderBy.generarOrderBy(orderBy);
      if(this.log.isDebugEnabled()) this.log.debug("Después de ejecutar GeneradorOrderBy.generarOrderBy(orderBy);",METODO);
      StringBuffer query=new StringBuffer();
      // DISTINCT over a constant gives at most one row, so the result only shows whether any
      // joined row passes the filters.
      query.append("SELECT DISTINCT 'S' ");
      query.append(" FROM TR_PARRAFOS_TIPDOCS ");
      query.append(",TR_DOCPER_X_TIPOS_EVOL ");
      query.append(strWhere);
      query.append(strWhere.equals("")?" WHERE ":" AND ");
      // Document types are matched by joining TIDO_X_TIDO to DOPE_X_TIDO. The caller's WHERE, if
      // present, comes before this condition and is combined with it by AND.
      query.append(" TR_PARRAFOS_TIPDOCS.TIDO_X_TIDO = TR_DOCPER_X_TIPOS_EVOL.DOPE_X_TIDO");
      // With idDDP null no evolution-type filter is added, so any joined row counts. A non-null
      // idDDP with no value binds SQL NULL, which matches no row, so the result is false.
      if(idDDP!=null)
        query.append(" AND TR_DOCPER_X_TIPOS_EVOL.TIEV_X_TIEV = ?");
      query.append(strOrderBy);

      pstmt=TrUtil.createPreparedStatement(conn, query, this.log.isDebugEnabled());
      // The index only advances when the optional placeholder was added, which keeps the bindings
      // in step with the query text.
      int i=1;
      if(idDDP!=null)
        pstmt.setBigDecimal(i++,idDDP.getPkVal());
      if(this.log.isDebugEnabled()) 
        this.log.debug(((LoggableStatement)pstmt).getQueryString(),METODO);
      rs=pstmt.executeQuery();
      boolean existe=false;
      // One row is enough. existe stays false for an empty result.
      if(rs.next()){
        existe=true;
      }
      rs.close();
      pstmt.close();
      return existe;
    }
    catch(Exception ex){
      if(this.log.isErrorEnabled()) this.log.error(ex);
      throw new TrException(ex.getMessage());
    }
    finally{
      RecursosBDUtil.cerrarRecursos(pstmt, rs);
    }
  }
}
