/*
 * Holds one row of TR_TRANSICIONES_GR: its own key, two TrExtremoTransicionGr ends, a
 * TrTransicion, a TrDefProcedimientoGr and two Long colours. Each CAMPO_ constant pairs a
 * table-qualified column name with its column type. The setREF* methods let a caller fill a row
 * from bare keys by creating the referenced object on demand and passing the key to it. clone
 * copies the key and every referenced object, and equals compares all seven fields with two nulls
 * counted as equal.
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

public class TrTransicionGr implements Serializable , Cloneable {

	/**
	 * Key of this row, mapped by CAMPO_REFTRANSGR; it stays null until setREFTRANSGR is called.
	 */
	private ralreria.bd.tpo.TpoPK REFTRANSGR = null;
	/**
	 * Start and end of the transition. Each stays null until its plain setter or its setREF*
	 * method runs.
	 */
	private ralreria.bd.trapi.tpo.TrExtremoTransicionGr EXTGRINI = null;
	private ralreria.bd.trapi.tpo.TrExtremoTransicionGr EXTGRFIN = null;
	private ralreria.bd.trapi.tpo.TrTransicion TRANSICION = null;
	private ralreria.bd.trapi.tpo.TrDefProcedimientoGr DEFPROCGR = null;

	private java.lang.Long COLORLINEA;
	private java.lang.Long COLORTEXTO;

	/**
	 * Only the key columns are linked to fields here; the referenced objects carry their own keys,
	 * which these constants name from this table's side.
	 */
	public static final Campo CAMPO_REFTRANSGR = new CampoSimple("TR_TRANSICIONES_GR.X_TRAG", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFEXTGRINI = new CampoSimple("TR_TRANSICIONES_GR.EXTG_X_EXTG_INI", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFEXTGRFIN = new CampoSimple("TR_TRANSICIONES_GR.EXTG_X_EXTG_FIN", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFTRANSICION = new CampoSimple("TR_TRANSICIONES_GR.TRAN_X_TRAN", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFDEFPROCGR = new CampoSimple("TR_TRANSICIONES_GR.DDPG_X_DDPG", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_COLORLINEA = new CampoSimple("TR_TRANSICIONES_GR.N_COLOR_LINEA", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_COLORTEXTO = new CampoSimple("TR_TRANSICIONES_GR.N_COLOR_TEXTO", TipoCampo.TIPO_NUMBER);



	public  void setREFTRANSGR(ralreria.bd.tpo.TpoPK _REFTRANSGR) { REFTRANSGR = _REFTRANSGR; }
	public  ralreria.bd.tpo.TpoPK getREFTRANSGR() { return REFTRANSGR; }
		
	public  void setEXTGRINI(ralreria.bd.trapi.tpo.TrExtremoTransicionGr _EXTGRINI) { EXTGRINI = _EXTGRINI; }
	/**
	 * If EXTGRINI is null, creates an empty TrExtremoTransicionGr first. Otherwise it sets the key
	 * on the object already held, which is the same instance a caller may have passed to
	 * setEXTGRINI, so that caller sees the change.
	 */
	public  void setREFEXTGRINI(ralreria.bd.tpo.TpoPK _REFEXTGRINI)
	{
		if(EXTGRINI==null)
			EXTGRINI = new TrExtremoTransicionGr();
		EXTGRINI.setREFEXTREMOGR(_REFEXTGRINI);
	}
	public  ralreria.bd.trapi.tpo.TrExtremoTransicionGr getEXTGRINI() { return EXTGRINI; }
		
	public  void setEXTGRFIN(ralreria.bd.trapi.tpo.TrExtremoTransicionGr _EXTGRFIN) { EXTGRFIN = _EXTGRFIN; }
	/**
	 * Same pattern as setREFEXTGRINI, but for the end object EXTGRFIN.
	 */
	public  void setREFEXTGRIFIN(ralreria.bd.tpo.TpoPK _REFEXTGRFIN)
	{
		if(EXTGRFIN==null)
			EXTGRFIN = new TrExtremoTransicionGr();
		EXTGRFIN.setREFEXTREMOGR(_REFEXTGRFIN);
	}
	public  ralreria.bd.trapi.tpo.TrExtremoTransicionGr getEXTGRFIN() { return EXTGRFIN; }
		
	public  void setTRANSICION(ralreria.bd.trapi.tpo.TrTransicion _TRANSICION) { TRANSICION = _TRANSICION; }
	/**
	 * Reuses an existing TRANSICION or creates an empty one, then hands it the key.
	 */
	public  void setREFTRANSICION(ralreria.bd.tpo.TpoPK _REFTRANSICION)
	{
		if(TRANSICION==null)
			TRANSICION = new TrTransicion();
		TRANSICION.setREFTRANSICION(_REFTRANSICION);
	}
	public  ralreria.bd.trapi.tpo.TrTransicion getTRANSICION() { return TRANSICION; }
		
	public  void setDEFPROCGR(ralreria.bd.trapi.tpo.TrDefProcedimientoGr _DEFPROCGR) { DEFPROCGR = _DEFPROCGR; }
	/**
	 * Reuses an existing DEFPROCGR or creates an empty one, then hands it the key.
	 */
	public  void setREFDEFPROCGR(ralreria.bd.tpo.TpoPK _REFDEFPROCGR)
	{
		if(DEFPROCGR==null)
			DEFPROCGR = new TrDefProcedimientoGr();
		DEFPROCGR.setREFDEFPROCGR(_REFDEFPROCGR);
	}
	public  ralreria.bd.trapi.tpo.TrDefProcedimientoGr getDEFPROCGR() { return DEFPROCGR; }
		

	public void setCOLORLINEA(java.lang.Long _COLORLINEA) { COLORLINEA = _COLORLINEA; }
	public java.lang.Long getCOLORLINEA() { return COLORLINEA; }

	public void setCOLORTEXTO(java.lang.Long _COLORTEXTO) { COLORTEXTO = _COLORTEXTO; }
	public java.lang.Long getCOLORTEXTO() { return COLORTEXTO; }

	/**
	 * super.clone copies every field by reference, so each non-null TpoPK or referenced object is
	 * then replaced on the copy by its own clone. The Long colours stay shared, which is harmless
	 * because Long is immutable. The class implements Cloneable, so the catch is not reached and
	 * obj is never left null by it.
	 */
	public Object clone()
	{       
		Object obj=null;
		try {
		    obj = super.clone();
			//TpoPK's
			if(REFTRANSGR!=null)
				((TrTransicionGr)obj).setREFTRANSGR((TpoPK)REFTRANSGR.clone());
			//Objetos
			if(EXTGRINI!=null)
				((TrTransicionGr)obj).setEXTGRINI((TrExtremoTransicionGr)EXTGRINI.clone());
			if(EXTGRFIN!=null)
				((TrTransicionGr)obj).setEXTGRFIN((TrExtremoTransicionGr)EXTGRFIN.clone());
			if(TRANSICION!=null)
				((TrTransicionGr)obj).setTRANSICION((TrTransicion)TRANSICION.clone());
			if(DEFPROCGR!=null)
				((TrTransicionGr)obj).setDEFPROCGR((TrDefProcedimientoGr)DEFPROCGR.clone());
		}catch(CloneNotSupportedException e) {
			System.out.println("No se pudo generar la copia del objeto");
		}
		return obj;
	}

	/**
	 * Checks the fields in declaration order and returns false at the first mismatch. Referenced
	 * objects are compared with their own equals, so the result depends on how those classes
	 * define equality.
	 */
	public boolean equals(TrTransicionGr obj){
		if (obj==null) return false;
		
		if (REFTRANSGR==null){
			if (obj.REFTRANSGR != null) return false;
		}else if (!REFTRANSGR.equals(obj.REFTRANSGR)) return false;
		if (EXTGRINI==null){
			if (obj.EXTGRINI != null) return false;
		}else if (!EXTGRINI.equals(obj.EXTGRINI)) return false;
		if (EXTGRFIN==null){
			if (obj.EXTGRFIN != null) return false;
		}else if (!EXTGRFIN.equals(obj.EXTGRFIN)) return false;
		if (TRANSICION==null){
			if (obj.TRANSICION != null) return false;
		}else if (!TRANSICION.equals(obj.TRANSICION)) return false;
		if (DEFPROCGR==null){
			if (obj.DEFPROCGR != null) return false;
		}else if (!DEFPROCGR.equals(obj.DEFPROCGR)) return false;
		if (COLORLINEA==null){
			if (obj.COLORLINEA != null) return false;
		}else if (!COLORLINEA.equals(obj.COLORLINEA)) return false;
		if (COLORTEXTO==null){
			if (obj.COLORTEXTO != null) return false;
		}else if (!COLORTEXTO.equals(obj.COLORTEXTO)) return false;
		return true;
	}

	/**
	 * The fields are joined with " / ", and StringBuffer.append writes null as "null". The colours
	 * come before TRANSICION and DEFPROCGR, so the output order is not the field order.
	 */
	public String toString(){
		return new StringBuffer()
		.append(REFTRANSGR)
		.append(" / ")
		.append(EXTGRINI)
		.append(" / ")
		.append(EXTGRFIN)
		.append(" / ")
		.append(COLORLINEA)
		.append(" / ")
		.append(COLORTEXTO)
		.append(" / ")
		.append(TRANSICION)
		.append(" / ")
		.append(DEFPROCGR)
		.toString();
	}

}
