package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Clase que define un perfil de usuario
 */

public class TrPerfilUsuario implements Serializable, Cloneable
{
	/**
	 * Clave primaria
	 */
	private TpoPK REFPERFILUSU=null;
	/**
	 * Nombre de perfil de usuario
	 */
	private String NOMBRE = null;
	/**
	 * Descripci?n del perfil de usuario
	 */
	private String DESCRIPCION = null;
	/**
	 * Identificador del sistema al que pertenece
	 */
	private TrSistema STMA = null;
	/**
	 * POSICION DE LOS DISTINTOS CAMPOS DE LA TABLA DE LECTURA DEL BEANS.
	 */
	public static final Campo CAMPO_REFPERFILUSU = new CampoSimple("TR_PERFILES_USUARIOS.X_PEUS", TipoCampo.TIPO_NUMBER);
	public static final Campo CAMPO_NOMBRE = new CampoSimple("TR_PERFILES_USUARIOS.C_NOMBRE", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_DESCRIPCION = new CampoSimple("TR_PERFILES_USUARIOS.D_DESCRIPCION", TipoCampo.TIPO_VARCHAR2);
	public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_PERFILES_USUARIOS.STMA_X_STMA",TipoCampo.TIPO_NUMBER);
	
/////////////////////////////// GETS Y SETS /////////////////////////////////////////////////////////////////

	/**
	 * Devuelve la clave del perfil del usuario.
	 */	
	public TpoPK getREFPERFILUSU(){
		return REFPERFILUSU;
	}
	/**
	 * Establece la clave del perfil del usuario.
	 */
	
	public void setREFPERFILUSU(TpoPK _REFPERFILUSU){
		REFPERFILUSU = _REFPERFILUSU;
	}
	
	/**
	 * Devuelve el sistema al que pertenece el perfil usuario.
	 */
	
	public TrSistema getSTMA(){
		return STMA;
	}
	
	/**
	 * Establece sistema al que pertenece el perfil usuario.
	 */
	
	public void setSTMA(TrSistema _STMA){
		STMA = _STMA;
	}
	
	/**
	 * Establece la clave del Sistema
	 */

	public void setREFSTMA(TpoPK _REFSTMA)
	{
		// If the profile has no system yet, an empty TrSistema is created to hold just this key.
		// An existing one is changed in place, so a TrSistema given to setSTMA and also held
		// elsewhere sees the new key too.
		if(STMA == null)
			STMA = new TrSistema();
		STMA.setREFSTMA(_REFSTMA);
	}

	/**
	 * Establece el nombre del perfil del usuario.
	 */
	
	public void setNOMBRE (String _NOMBRE){
		NOMBRE = _NOMBRE;
	}

	/**
	 * Devuelve el nombre del perfil del usuario.
	 */
	
	public String getNOMBRE(){
		return NOMBRE;
	}

	/**
	 * Establece la descripci?n del perfil del usuario.
	 */
	
	public void setDESCRIPCION (String _DESCRIPCION){
		DESCRIPCION = _DESCRIPCION;
	} 
	
	/**
	 * Devuelve la descripci?n del perfil del usuario.
	 */
	
	public String getDESCRIPCION(){
		return DESCRIPCION;
	}

//////////////////////////////// OTROS METODOS //////////////////////////////////////////////////////////
	
	/**
	 * Devuelve una copia del objeto.
	 */

	public Object clone()
	{
		Object obj = null;
      
		try//Siempre se llamara primero a super de la copia.
		{
			// super.clone() copies fields by reference. The key and the system are then replaced
			// with their own clones so the copy shares neither. The strings need no copy because
			// they are immutable.
			obj = super.clone();
			if(REFPERFILUSU != null)
				((TrPerfilUsuario) obj).setREFPERFILUSU((TpoPK)REFPERFILUSU.clone() );
			if(STMA != null) 
			  ((TrPerfilUsuario) obj).setSTMA((TrSistema)STMA.clone() );
		}
		catch ( CloneNotSupportedException ex )
		{
			// If super.clone() throws, obj is still null and null is returned instead of a copy.
			System.out.println("No se pudo generar la copia del objeto");
		}

		return(obj);
	}
	
	/**
	 * Es de la forma: <PERFIL_USUARIO id='xx' nombre='xx' descripcion='xx'/>
	 */
		public String toXML()
	{
	  String strXML=null;
		// A profile without name or key yields null rather than an incomplete element. The
		// description is optional and only written when present.
		if( (NOMBRE == null) || (REFPERFILUSU == null))
			return(null);    
	
		// The id is the key value as a long. For example, key 7 and name Admin give
		// <PERFIL_USUARIO id='7' nombre='Admin'.
		strXML  = new StringBuffer("<PERFIL_USUARIO id='").append(String.valueOf(String.valueOf((REFPERFILUSU.getPkVal()).longValue())) ).append("' nombre='").append(escaparXML(NOMBRE) ).append("'").toString();

		if(DESCRIPCION != null)
			 strXML  = new StringBuffer(String.valueOf(strXML ) ).append(" descripcion='").append(escaparXML(DESCRIPCION) ).append("'").toString();
		 // The closing is added last so the optional description attribute stays inside the
		 // element.
		 strXML =new StringBuffer(String.valueOf(strXML ) ).append("/>").toString();
	 return(strXML);
	}
	
	/**
	 * Sustituye los caracteres especiales de XML por sus entidades.
	 */
	private static String escaparXML(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * Es de la forma: <PERFIL_USUARIO_ID id='xx' />
	 */	
	public String toXML_Id()
	{
    
	 if(REFPERFILUSU == null)
	 	  	 return(null);
	 
	 String xml=new StringBuffer("<PERFIL_USUARIO_ID id='").append(String.valueOf((REFPERFILUSU.getPkVal()).longValue()) ).append("'/>").toString();
	
	return xml;
	}
		

/**
	 * Compara dos objetos
	 */


	public boolean equals(TrPerfilUsuario obj)
	{
		// This overloads equals(Object) instead of overriding it, so it is chosen only when the
		// argument's static type is TrPerfilUsuario. Two null fields count as equal.
		if(obj == null) return(false);
		
		if (REFPERFILUSU == null)		{
				if (obj.REFPERFILUSU != null)
						return false;
		} else if (!REFPERFILUSU.equals(obj.REFPERFILUSU))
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
						
		if (STMA == null)		{
				if (obj.STMA != null)
						return false;
		} else if (!STMA.equals(obj.STMA))
						return false;
		
		return(true);		
	}

	/**
	 * Devuelve atributos de la clase como String.
	 */ 
	
	public String toString(){
		return new StringBuffer().append(REFPERFILUSU).append(" / ").append(NOMBRE).append(" / ").append(DESCRIPCION).append(" / ").append(STMA).toString();
	}
}
