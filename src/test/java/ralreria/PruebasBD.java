package ralreria;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import ralreria.bd.Conexion;
import ralreria.bd.CreadorConexionRalreria;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.tpo.TrDefProcedimiento;
import ralreria.bd.trapi.tpo.TrFase;
import ralreria.bd.trapi.tpo.TrMetafase;
import ralreria.bd.trapi.tpo.TrSistema;
import ralreria.bd.trapi.tpo.TrTipoExpediente;
import ralreria.bd.trapi.tpo.TrTransicion;
import ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento;
import ralreria.bd.trapi.tpo.TrTransicionPerfil;
import ralreria.bd.trapi.tpo.TrVersionDefProcedimiento;
import ralreria.bd.trapi.tpo.dao.TrDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrFaseDAO;
import ralreria.bd.trapi.tpo.dao.TrMetafaseDAO;
import ralreria.bd.trapi.tpo.dao.TrTipoExpedienteDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionDefProcedimientoDAO;
import ralreria.bd.trapi.tpo.dao.TrTransicionPerfilDAO;
import ralreria.bd.trapi.tpo.dao.TrVersionDefProcedimientoDAO;
import ralreria.exception.TrException;

/**
 * Lo que repiten las pruebas sobre la base de datos local (scripts/basedatos.sh): la conexión con el perfil por
 * defecto, el SQL con que preparan, consultan y borran sus filas y un procedimiento pequeño del sistema 1 escrito
 * con los DAO de definición. cerrar() borra el procedimiento y las filas apuntadas, confirma y cierra la conexión.
 */
public class PruebasBD {

	public static final TpoPK SISTEMA = new TpoPK(1), PERFIL_USUARIO = new TpoPK(1);

	public final Conexion con = conectar();
	private final ArrayList borrar = new ArrayList(); // {sql, valor}, en orden inverso de borrado
	private final ArrayList fases = new ArrayList(), transiciones = new ArrayList();
	private TpoPK defProc, meta, tipoExp;
	private String informar;

	/** Conexión con el perfil por defecto (PostgreSQL), sin confirmación automática. */
	public static Conexion conectar() {
		CreadorConexionRalreria.setTipoAcceso(3);
		return CreadorConexionRalreria.creaConexion("ralreria.conf.perfiles.default");
	}

	/** La sentencia con sus valores (de las claves TpoPK, su valor). */
	private PreparedStatement preparar(String sql, Object[] valores) throws Exception {
		PreparedStatement pstmt = con.getConexion().prepareStatement(sql);
		for (int i = 0; i < valores.length; i++)
			pstmt.setObject(i + 1, valores[i] instanceof TpoPK ? ((TpoPK) valores[i]).getPkVal() : valores[i]);
		return pstmt;
	}

	public void ejecutar(String sql, Object... valores) throws Exception {
		PreparedStatement pstmt = preparar(sql, valores);
		pstmt.executeUpdate();
		pstmt.close();
	}

	/** La primera columna de las filas de la consulta. */
	public ArrayList consultar(String sql, Object... valores) throws Exception {
		PreparedStatement pstmt = preparar(sql, valores);
		ResultSet rs = pstmt.executeQuery();
		ArrayList filas = new ArrayList();
		while (rs.next()) filas.add(rs.getObject(1));
		pstmt.close();
		return filas;
	}

	/** Inserta la fila y la confirma; el primer valor es su clave, que devuelve y con la que cerrar() la borra. */
	public Object insertar(String tabla, String clave, String sql, Object... valores) throws Exception {
		ejecutar(sql, valores);
		con.commit();
		borrarAlCerrar(tabla, clave, valores[0]);
		return valores[0];
	}

	/** Apunta el borrado, en cerrar(), de las filas de la tabla con el valor en la columna. */
	public void borrarAlCerrar(String tabla, String columna, Object valor) {
		borrar.add(new Object[] {"DELETE FROM " + tabla + " WHERE " + columna + " = ?", valor});
	}

	public BigDecimal secuencia(String secuencia) throws TrException {
		return con.obtenerValorSecuencia(secuencia);
	}

	private static TrSistema sistema() {
		TrSistema stma = new TrSistema();
		stma.setREFSTMA(SISTEMA);
		return stma;
	}

	/**
	 * Procedimiento PRUEBA_sufijo con la metafase META_sufijo y una versión en vigor del tipo de expediente
	 * TE_sufijo; devuelve su clave. informar ("S" o null) vale también para sus fases y transiciones.
	 */
	public TpoPK procedimiento(String sufijo, String descripcion, String descripcionMetafase, String codWanda,
		String informar) throws TrException {
		this.informar = informar;
		TrDefProcedimiento dp = new TrDefProcedimiento();
		dp.setABREVIATURA("PRUEBA_" + sufijo);
		dp.setDESCRIPCION(descripcion);
		dp.setCODWANDA(codWanda);
		dp.setINFORMAR(informar);
		dp.setSTMA(sistema());
		defProc = new TrDefProcedimientoDAO(con).insertarDefProcedimiento(dp);
		TrMetafase mf = new TrMetafase();
		mf.setNOMBRE("META_" + sufijo);
		mf.setDESCRIPCION(descripcionMetafase);
		mf.setINFORMAR(informar);
		mf.setSTMA(sistema());
		meta = new TrMetafaseDAO(con).insertarMetafase(mf);
		TrTipoExpediente te = new TrTipoExpediente();
		te.setABREVIATURA("TE_" + sufijo);
		te.setDESCRIPCION("Tipo de expediente de prueba");
		te.setSTMA(sistema());
		tipoExp = new TrTipoExpedienteDAO(con).insertarTipoExpediente(te);
		TrVersionDefProcedimiento ver = new TrVersionDefProcedimiento();
		ver.setDEFPROC(new TrDefProcedimiento());
		ver.getDEFPROC().setREFDEFPROC(defProc);
		ver.setTIPOEXP(te);
		ver.setFECHAVIGOR(new Timestamp(System.currentTimeMillis()));
		new TrVersionDefProcedimientoDAO(con).insertarVersionDefProcedimiento(ver, new TpoPK(), new TpoPK());
		return defProc;
	}

	/** Fase del procedimiento, en su metafase. */
	public TpoPK fase(String nombre) throws TrException {
		TrFase f = new TrFase();
		f.setNOMBRE(nombre);
		f.setDESCRIPCION("Fase " + nombre);
		f.setREFDEFPROC(defProc);
		f.setREFMETAFASE(meta);
		f.setSTMA(sistema());
		f.setINFORMAR(informar);
		TpoPK id = new TrFaseDAO(con).insertarFase(f);
		fases.add(id);
		return id;
	}

	/** Transición del procedimiento (sin fase final cierra el expediente), tramitable por el perfil TR_R_USUARIO. */
	public TpoPK transicion(String etiqueta, TpoPK faseInicial, TpoPK faseFinal) throws TrException {
		TrTransicion t = new TrTransicion();
		t.setETIQUETA(etiqueta);
		t.setDESCRIPCION(etiqueta);
		t.setTIPO("N");
		t.setVALIDA("S");
		t.setINFORMAR(informar);
		if (faseInicial != null) t.setREFFASEINI(faseInicial);
		if (faseFinal != null) t.setREFFASEFIN(faseFinal);
		TrTransicionDefProcedimiento tdp = new TrTransicionDefProcedimiento();
		tdp.setREFDEFPROC(defProc);
		tdp.setTRANSICION(t);
		TpoPK id = new TpoPK();
		new TrTransicionDefProcedimientoDAO(con).insertarTransicionDefProcedimiento(tdp, id, new TpoPK());
		transiciones.add(id);
		tdp.setREFTRANSICION(id);
		TrTransicionPerfil tp = new TrTransicionPerfil();
		tp.setTRANDEFPROC(tdp);
		tp.setREFPERFILUSU(PERFIL_USUARIO);
		new TrTransicionPerfilDAO(con).insertarTransicionPerfil(tp, new TpoPK(), new TpoPK(), new TpoPK());
		return id;
	}

	/** Borra el procedimiento y después las filas apuntadas (la última antes), confirma y cierra la conexión. */
	public void cerrar() throws Exception {
		for (int i = 0; i < transiciones.size(); i++) {
			TpoPK tran = (TpoPK) transiciones.get(i);
			new TrTransicionPerfilDAO(con).eliminarTransicionPerfil(defProc, tran, PERFIL_USUARIO);
			new TrTransicionDefProcedimientoDAO(con).eliminarTransicionDefProcedimiento(tran, defProc);
		}
		if (tipoExp != null) {
			new TrVersionDefProcedimientoDAO(con).eliminarVersionDefProcedimiento(defProc, tipoExp);
			new TrTipoExpedienteDAO(con).eliminarTipoExpediente(tipoExp);
		}
		for (int i = 0; i < fases.size(); i++) new TrFaseDAO(con).eliminarFase((TpoPK) fases.get(i));
		if (meta != null) new TrMetafaseDAO(con).eliminarMetafase(meta);
		if (defProc != null) new TrDefProcedimientoDAO(con).eliminarDefProcedimiento(defProc);
		for (int i = borrar.size() - 1; i >= 0; i--) {
			Object[] b = (Object[]) borrar.get(i);
			ejecutar((String) b[0], b[1]);
		}
		con.commit();
		con.kill();
	}
}
