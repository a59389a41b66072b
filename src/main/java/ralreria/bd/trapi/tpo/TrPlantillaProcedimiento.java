package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.util.Arrays;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Clase que define una plantilla de procedimiento. Se asocia a una definici?n
 * (TrDefinicionProcedimiento)
 *
 */


public class TrPlantillaProcedimiento implements Serializable, Cloneable
{
	/**
	 * Identificador de la plantilla del procedimiento
	 */
	private TpoPK REFPLANTPROC=null;
	/**
	 * Identificador de la definici?n del procedimiento
	 */
	private TpoPK REFDEFPROC=null;
	/**
	 * Nombre de la plantilla del procedimiento.
	 */
	private String NOMBRE = null;
	/**
	 * Descripci?n de la plantilla del procedimiento.
	 */
	private String DESCRIPCION = null;
	/**
	 * Contenido binario de la plantilla que es como se almacena en la base
	 * de datos.
	 */
	private byte[] FICHERO = null;
	/**
	 * Nombre del fichero que se usara para crear la plantilla.
	 */
	private String NOMBREFICHERO = null;
	/**
	 * Formato del fichero a generar
	 */	
	private String FORMATO = null;
	public static final Campo CAMPO_REFPLANTPROC = new CampoSimple("TR_PLANTILLAS_PROCEDIMIENTO.X_PLPR", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_PLANTILLAS_PROCEDIMIENTO.TIEV_X_TIEV", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_PLANTILLAS_PROCEDIMIENTO.T_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_DESCRIPCION = new CampoSimple("TR_PLANTILLAS_PROCEDIMIENTO.T_DESCRIPCION", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_NOMBREFICHERO = new CampoSimple("TR_PLANTILLAS_PROCEDIMIENTO.T_NOMB_FICHERO", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_FORMATO= new CampoSimple("TR_PLANTILLAS_PROCEDIMIENTO.T_FORMATO", TipoCampo.TIPO_VARCHAR2);

	/**
	 * Devuelve la clave primaria de la plantilla del procedimiento.
	 */
	
	public TpoPK getREFPLANTPROC()
	{
		return REFPLANTPROC;
	}

	
	/**
	 * Establece la clave primaria de la plantilla del procedimiento.
	 */
	
	public void setREFPLANTPROC(TpoPK _REFPLANTPROC)
	{
		REFPLANTPROC = _REFPLANTPROC;
	}

	
	/**
	 * Devuelve la clave primaria de la definici?n del procedimiento.
	 */
	
	public TpoPK getREFDEFPROC()
	{
		return REFDEFPROC;
	}

	/**
	 * Establece la clave primaria de la definici?n del procedimiento.
	 */
	 
	public void setREFDEFPROC(TpoPK _REFDEFPROC)
	{	 
		REFDEFPROC = _REFDEFPROC;
	}

	/**
 	 * Devuelve el nombre de la plantilla del procedimiento.
	 */

	public String getNOMBRE()
	{
		return NOMBRE;
	}

	/**
 	 * Establece el nombre de la plantilla de procedimiento.
	 */
	
	public void setNOMBRE(String _NOMBRE)
	{
		NOMBRE = _NOMBRE;
	}

	/**
 	 * Devuelve la descripci?n de la plantilla de procedimiento.
	 */
	
	public String getDESCRIPCION()
	{
		return DESCRIPCION;
	}

	/**
 	 * Establece la descripci?n de la plantilla de procedimiento.
	 */
	
	public void setDESCRIPCION(String _DESCRIPCION)
	{
		DESCRIPCION = _DESCRIPCION;
	}


	/**
 	 * Devuelve el contenido binario del fichero de la plantilla de procedimiento.
	 */
	
	public byte[] getFICHERO()
	{
		// Returns the stored array itself, so writing into it changes this object and any clone
		// sharing it.
		return FICHERO;
	}

	/**
 	 * Establece el contenido binario del fichero de la plantilla de procedimiento.
	 */
	
	public void setFICHERO(byte[] _FICHERO)
	{
		// The array is stored as given, not copied, so later changes the caller makes to it show
		// up in this object.
		FICHERO = _FICHERO;
	}


	/**
 	 * Devuelve el nombre del fichero asociado a la plantilla de procedimiento.
	 */
	
	public String getNOMBREFICHERO()
	{
		return NOMBREFICHERO;
	}

	/**
 	 * Establece el nombre del fichero asociado a la plantilla.
	 */
	
	public void setNOMBREFICHERO(String _NOMBREFICHERO)
	{
		NOMBREFICHERO = _NOMBREFICHERO;
	}
	
	/**
	 * Devuelve el formato del fichero de la plantilla de procedimiento.
	 */
	
	public String getFORMATO()
	{
		return FORMATO;
	} 
	
	/**
 	 * Establece el formato del fichero de la plantilla de procedimiento.
	 */
	
	public void setFORMATO(String _FORMATO)
	{
		FORMATO = _FORMATO;
	}

	/**
	 * Devuelve una copia del objeto.
	 */

	public Object clone()
	{
		Object obj = null;
      
		try//Siempre se llamara primero a super de la copia.
		{
			// Both keys are cloned, but FICHERO stays shared. super.clone() copies the array
			// reference, so changing bytes in the copy also changes the original.
			obj = super.clone();
			if(REFDEFPROC != null)
				((TrPlantillaProcedimiento) obj).setREFDEFPROC((TpoPK)REFDEFPROC.clone() );
			if(REFPLANTPROC != null)
				((TrPlantillaProcedimiento) obj).setREFPLANTPROC((TpoPK)REFPLANTPROC.clone() );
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
	
	 public boolean equals(TrPlantillaProcedimiento obj)
	{
		// This overloads equals(Object) rather than overriding it, so it is used only when the
		// argument's static type is TrPlantillaProcedimiento. Two null fields count as equal.
		if(obj == null) return(false);
		
		if (REFPLANTPROC == null)		{
				if (obj.REFPLANTPROC != null)
						return false;
		} else if (!REFPLANTPROC.equals(obj.REFPLANTPROC))
						return false;
		
		if (REFDEFPROC == null)		{
				if (obj.REFDEFPROC != null)
						return false;
		} else if (!REFDEFPROC.equals(obj.REFDEFPROC))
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
						
		// Arrays.equals compares length and content, so two distinct arrays holding the same bytes
		// are equal, while an empty array and null are not.
		if (FICHERO == null)		{
				if (obj.FICHERO != null)
						return false;
		} else if (!Arrays.equals(FICHERO, obj.FICHERO))
						return false;
		
		if (NOMBREFICHERO == null)		{
				if (obj.NOMBREFICHERO != null)
						return false;
		} else if (!NOMBREFICHERO.equals(obj.NOMBREFICHERO))
						return false;
		
		if (FORMATO == null)		{
				if (obj.FORMATO != null)
						return false;
		} else if (!FORMATO.equals(obj.FORMATO))
						return false;				
	
		return(true);		
	}

	/**
	* Devuelve atributos de la clase como String.
	*/

	public String toString(){
		// FICHERO is appended as an array object, so the text shows "[B@" and a hex hash rather
		// than the bytes. Other null fields print as "null".
		return new StringBuffer().append(REFPLANTPROC).append(" / ").append(REFDEFPROC).append(" / ").append(NOMBRE).append(" / ").append(DESCRIPCION).append(" / ").append(FICHERO).append(" / ").append(NOMBREFICHERO).append(" / ").append(FORMATO).toString();
	}
}
