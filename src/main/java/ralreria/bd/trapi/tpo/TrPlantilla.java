package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Clase que define una plantilla
 */

public class TrPlantilla implements Serializable, Cloneable
{
	/**
	 * Identificador
	 */
	private TpoPK REFPLANTILLA=null;
	/**
	 * Nombre de la plantilla
	 */
	private String NOMBRE = null;
	/**
	 * Descripci?n de la plantilla
	 */
	private String DESCRIPCION = null;
	/**
	 * Informe de la plantilla
	 */
	private String NOMBINFORME = null;	
	/**
	 * Identificador del sistema al que pertenece
	 */
	private TrSistema STMA = null;
	/**
	 * POSICION DE LOS DISTINTOS CAMPOS DE LA TABLA DE LECTURA DEL BEANS.
	 */
	public static final Campo CAMPO_REFPLANTILLA = new CampoSimple("TR_PLANTILLAS.X_PLAN", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_PLANTILLAS.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_DESCRIPCION = new CampoSimple("TR_PLANTILLAS.D_DESCRIPCION", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_NOMBINFORME = new CampoSimple("TR_PLANTILLAS.T_NOMB_INFORME", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_PLANTILLAS.STMA_X_STMA",TipoCampo.TIPO_NUMBER);
	
/////////////////////////////// GETS Y SETS /////////////////////////////////////////////////////////////	
	
	/**
	 * Establece la clave del la plantilla.
	 */
	
	public void setREFPLANTILLA (TpoPK _REFPLANTILLA){
		REFPLANTILLA = _REFPLANTILLA;
	}

	/**
	 * Devuelve la clave de la plantilla.
	 */
	
	public TpoPK getREFPLANTILLA(){
		return REFPLANTILLA;
	}
	
	/**
	 * Establece el nombre de la plantilla.
	 */
	
	public void setNOMBRE (String _NOMBRE){
		NOMBRE = _NOMBRE;
	}

	/**
	 * Devuelve el nombre de la plantilla.
	 */
	
	public String getNOMBRE(){
		return NOMBRE;
	}	 

	/**
	 * Establece la descripci?n de la plantilla.
	 */
	
	public void setDESCRIPCION (String _DESCRIPCION){
		DESCRIPCION = _DESCRIPCION;
	}

	/**
	 * Devuelve la descripci?n de la plantilla.
	 */
	
	public String getDESCRIPCION(){
		return DESCRIPCION;
	}

	/**
	 * Establece el nombre del informe de la plantilla.
	 */
	
	public void setNOMBINFORME (String _NOMBINFORME){
		NOMBINFORME = _NOMBINFORME;
	}

	/**
	 * Devuelve el nombre del informe de la plantilla.
	 */
	
	public String getNOMBINFORME(){
		return NOMBINFORME;
	}

	/**
	 * Establece el sistema al que pertenece la plantilla.
	 */
	
	public void setSTMA(TrSistema _STMA)
	{
		STMA = _STMA;
	}

	/**
	 * Establece la clave del Sistema
	 */

	public void setREFSTMA(TpoPK _REFSTMA)
	{
		// With no system yet, an empty TrSistema is created to carry only this key. An existing
		// one is changed in place, so a TrSistema passed to setSTMA and held elsewhere also sees
		// the new key.
		if(STMA == null)
			STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}

	/**
	 * Devuelve el sistema al que pertenece la plantilla
	 */
	
	public TrSistema getSTMA(){
		return STMA;
	}

//////////////////////////////////// OTROS METODOS //////////////////////////////////////////////////////////

	/**
	 * Devuelve una copia del objeto.
	 */

	public Object clone()
	{
		Object obj = null;
      
		try//Siempre se llamara primero a super de la copia.
		{
			obj = super.clone();
			if(REFPLANTILLA != null)
				((TrPlantilla) obj).setREFPLANTILLA((TpoPK)REFPLANTILLA.clone() );
			// super.clone() copies fields by reference, so the key and the system are cloned to
			// keep the copy independent. The strings, NOMBINFORME included, are immutable and can
			// be shared.
			if(STMA != null)
				((TrPlantilla) obj).setSTMA((TrSistema)STMA.clone() );
		}
		catch ( CloneNotSupportedException ex )
		{
			// If super.clone() throws, obj is still null and null is returned.
			System.out.println("No se pudo generar la copia del objeto");
		}

		return(obj);
	}
		

	/**
	 * Compara dos objetos.
	 */
	
	 public boolean equals(TrPlantilla obj)
	{
		// This overloads equals(Object) rather than overriding it, so it applies only when the
		// argument's static type is TrPlantilla. All five fields must match, and two nulls count
		// as equal.
		if(obj == null) return(false);
		
		if (REFPLANTILLA == null)		{
				if (obj.REFPLANTILLA != null)
						return false;
		} else if (!REFPLANTILLA.equals(obj.REFPLANTILLA))
						return false;
		
		if (NOMBRE == null)		{
				if (obj.NOMBRE != null)
						return false;
		} else if (!NOMBRE.equals(obj.NOMBRE))
						return false;
		
		if (DESCRIPCION == null)		{
				if (obj.DESCRIPCION != null)
						return false;
		} else if (!DESCRIPCION.equals(obj.DESCRIPCION))
						return false;
						
		if (NOMBINFORME == null)		{
				if (obj.NOMBINFORME != null)
						return false;
		} else if (!NOMBINFORME.equals(obj.NOMBINFORME))
						return false;
						
		if (STMA == null)		{
				if (obj.STMA != null)
						return false;
		} else if (!STMA.equals(obj.STMA))
						return false;
	
		return(true);		
	}

	 public String toString(){
		// Null fields print as the text "null", so a template with only a key shows the key
		// followed by " / null / null / null / null".
		return new StringBuffer().append(REFPLANTILLA).append(" / ").append(NOMBRE).append(" / ").append(DESCRIPCION).append(" / ").append(NOMBINFORME).append(" / ").append(STMA).toString();
	}

}
