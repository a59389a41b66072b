/*
 * Holds one row of TR_TRANSEVOL_X_PERFILES, which grants a user profile a permission on a
 * transition of a procedure definition. The transition link is a TrTransicionDefProcedimiento
 * object, while the profile is kept only as a TpoPK. The CAMPO_ constants name the table's columns
 * and types. clone, equals and toString all follow the same pattern as in TrTransicionGr.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

public class TrTransicionPerfil implements Serializable , Cloneable {

	/**
	 * The CAMPO_REFDEFPROC and CAMPO_REFTRANSICION columns have no field of their own here; the
	 * only link to a transition is this object.
	 */
	private ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento TRANDEFPROC = null;
	private TpoPK REFPERFILUSU = null;

	private java.lang.String PERMISO = null;

	public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_TRANSEVOL_X_PERFILES.TXTE_X_TIEV", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFTRANSICION = new CampoSimple("TR_TRANSEVOL_X_PERFILES.TXTE_X_TRAN", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFPERFILUSU = new CampoSimple("TR_TRANSEVOL_X_PERFILES.PEUS_X_PEUS", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_PERMISO = new CampoSimple("TR_TRANSEVOL_X_PERFILES.V_PERMISO", TipoCampo.TIPO_VARCHAR2);


	public  void setREFPERFILUSU(TpoPK _REFPERFILUSU) { REFPERFILUSU = _REFPERFILUSU; }
	public  TpoPK getREFPERFILUSU() { return REFPERFILUSU; }
		
	public void setPERMISO(java.lang.String _PERMISO) { PERMISO = _PERMISO; }
	public java.lang.String getPERMISO() { return PERMISO; }

	
	public  void setTRANDEFPROC(ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento _TRANDEFPROC) { TRANDEFPROC = _TRANDEFPROC; }
	public  ralreria.bd.trapi.tpo.TrTransicionDefProcedimiento getTRANDEFPROC() { return TRANDEFPROC; }
		

	/**
	 * Only TRANDEFPROC is cloned. REFPERFILUSU is copied by reference, so the copy and the
	 * original share one TpoPK instance, and a change made through one is seen by the other.
	 */
	public Object clone()
	{       
		Object obj=null;
		try {
		    obj = super.clone();
			//Objetos
			if(TRANDEFPROC!=null)
				((TrTransicionPerfil)obj).setTRANDEFPROC((TrTransicionDefProcedimiento)TRANDEFPROC.clone());
		}catch(CloneNotSupportedException e) {
			System.out.println("No se pudo generar la copia del objeto");
		}
		return obj;
	}

	/**
	 * Compares the three fields in order, with two nulls counted as equal; TRANDEFPROC relies on
	 * its own equals.
	 */
	public boolean equals(TrTransicionPerfil obj){
		if (obj==null) return false;
		
		if (TRANDEFPROC==null){
			if (obj.TRANDEFPROC != null) return false;
		}else if (!TRANDEFPROC.equals(obj.TRANDEFPROC)) return false;
		if (REFPERFILUSU==null){
			if (obj.REFPERFILUSU != null) return false;
		}else if (!REFPERFILUSU.equals(obj.REFPERFILUSU)) return false;
		if (PERMISO==null){
			if (obj.PERMISO != null) return false;
		}else if (!PERMISO.equals(obj.PERMISO)) return false;
		return true;
	}

	public String toString(){
		return new StringBuffer()
		.append(TRANDEFPROC)
		.append(" / ")
		.append(REFPERFILUSU)
		.append(" / ")
		.append(PERMISO)
		.toString();
	}

}
