package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;

/**
 * Clase que define el c?digo de una provincia.
 */

public class TrProvincia implements Serializable, Cloneable
{
	/**
	 * C?digo de la provincia
	 */

	private String CODPROVINCIA=null;

	/**
	 * Nombre corto de la provincia
	 */

	private String NOMBRE=null;

	/**
	 * Descripci?n de la provincia
	 */

	private String DESCRIPCION=null;
	
	/**
	 * POSICI?N DE LOS DISTINTOS CAMPOS DE LA TABLA DE LECTURA DEL BEANS.
	 */

	public static final Campo CAMPO_CODPROVINCIA = new CampoSimple("GN_PROVINCIAS.C_PROVINCIA", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("GN_PROVINCIAS.S_PROVINCIA", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_DESCRIPCION = new CampoSimple("GN_PROVINCIAS.D_PROVINCIA", TipoCampo.TIPO_VARCHAR2);

////////////////////////////////// GETS Y SETS ////////////////////////////////////////////////////////////////////////
	
	/**
	 * Devuelve el C?digo de la provincia
	 */

	public String getCODPROVINCIA(){
		return CODPROVINCIA;
	}

/**
	 * Establece el C?digo de la provincia
	 */
	
	public void setCODPROVINCIA(String _CODPROVINCIA){
		CODPROVINCIA = _CODPROVINCIA;
	}

	/**
	 * Devuelve el nombre abreviado de la provincia
	 */

	public String getNOMBRE(){
		return NOMBRE;
	}

/**
	 * Establece el nombre corto de la provincia
	 */
	
	public void setNOMBRE(String _NOMBRE){
		NOMBRE = _NOMBRE;
	}

/**
	 * Devuelve la descripcion de la provincia
	 */

	public String getDESCRIPCION(){
		return DESCRIPCION;
	}

/**
	 * Establece la descripcion de la provincia
	 */
	
	public void setDESCRIPCION(String _DESCRIPCION){
		DESCRIPCION = _DESCRIPCION;
	}

//////////////////////////////////////// OTROS METODOS ////////////////////////////////////////////////////////////////
	
	/**
	 * Compara dos objetos.
	 */

	 public boolean equals(TrProvincia obj)
	{
		// This overloads equals(Object) rather than overriding it, so it applies only when the
		// argument's static type is TrProvincia. The code, name and description must all match,
		// and two nulls count as equal.
		if(obj == null) return(false);
		
		if (CODPROVINCIA == null)		{
				if (obj.CODPROVINCIA != null)
						return false;
		} else if (!CODPROVINCIA.equals(obj.CODPROVINCIA))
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
	
	
		return(true);		
	}

	/**
	 * Devuelve una copia del objeto.
	 */

	public Object clone()
	{
		Object obj = null;
      
		try//Siempre se llamara primero a super de la copia.
		{
			// All fields are strings, which are immutable, so the shallow copy from super.clone()
			// is already independent of the original.
			obj = super.clone();
		}
		catch ( CloneNotSupportedException ex )
		{
			// If super.clone() throws, obj is still null and null is returned.
			System.out.println("No se pudo generar la copia del objeto");
		}

		return(obj);
	}       

	public String toString(){
		// Null fields print as "null", so a province holding only its code shows the code followed
		// by " / null / null".
		return new StringBuffer().append(CODPROVINCIA).append(" / ").append(NOMBRE).append(" / ").append(DESCRIPCION).toString();
	}
	
}
