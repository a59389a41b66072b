package ralreria.util;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

import ralreria.exception.TrException;

/**
 * Loads a class by name and calls its public methods through reflection. crearInstancia must
 * succeed before existeMetodo, obtenerMetodos or ejecutarMetodo are used.
 */
public class LanzadorClase implements Serializable
{                                
   public String nombreClase;   
   private ClassLoader cargadorClase;
   private Class       claseEjecutable;
   private Object      instanciaClase;
   
  //------------------------LOG4J-------------------------------------------------------------
  private static Logger log=Logger.getLogger(LanzadorClase.class);
  //------------------------FIN LOG4J----------------------------------------------------------
  
   /**
     * Esta función retorna la clase indicada y carga la clase para poder utilizarla
     * @param clase
     * @return Class
     */
   public Class crearInstancia(String clase)
      throws TrException{

      try {
	 // The class is resolved through the thread's context class loader when one is set. Otherwise
	 // Class.forName(String) uses the loader of this class.
	 cargadorClase = Thread.currentThread().getContextClassLoader();
	 if (cargadorClase!=null)
	     claseEjecutable = java.lang.Class.forName(clase, true, cargadorClase);
	 else
	     claseEjecutable = java.lang.Class.forName(clase);

	 // nombreClase is set only after the class loads, so a failed call leaves the previous name
	 // and class in place.
	 nombreClase = clase;
	 
      } catch(ClassNotFoundException exNF) {
    	  log.error("No se encontró la clase: " + clase);
    	  throw new TrException("No se encontró la clase: " + clase) ;
      }
      catch(Exception ex) {
    		 throw new TrException( ex.getMessage()) ;
      }
      return claseEjecutable;
   }


   /**
     * Esta función indica si la clase tiene algún método público con el nombre indicado
     * @return boolean
     */
   public boolean existeMetodo(String strMetodo)
      throws TrException {
      // Matches by name only, over public methods including inherited ones. Overloads and
      // parameter types are not distinguished.
      if (claseEjecutable==null)
    	  throw new TrException ("Antes debe crear una instancia de la clase") ; 
      Method[] metodos = claseEjecutable.getMethods();
      boolean enc=false;
      for(int i=0; i<metodos.length && !enc; i++)
		if (strMetodo.equals(metodos[i].getName()))
		    enc=true;
      return enc;
   }


   /**
     * Esta función retorna un array de Method con todos los métodos de la clase
     * @return Method
     */
   public Method[] obtenerMetodos()
      throws TrException {
      if (claseEjecutable==null)
    	  throw new TrException ("Antes debe crear una instancia de la clase");  
      return claseEjecutable.getMethods();
   }

   /**
     * Esta función ejecuta un método de la bean instanciada anteriormente, y retorna un objeto con
     * lo que el método devuelva
     * @return Object
     */
   public Object ejecutarMetodo(String nombreMetodo,  ParametroMetodo[] parametros)
      throws TrException {

      //Se prepara para poder ejecutar metodos
      int numParam = 0;
      Class[] clasesParametrosMetodo = {};
      Object parametrosMetodo[] = {};
      Object res = null;

      try {

	 //Obtiene los parámetros que tiene el metodo
	 if (parametros != null)
	    numParam = parametros.length; //Obtiene el nº de parámetros

	 // Every call creates a fresh instance, so no state carries over between invocations. The
	 // class needs an accessible no-argument constructor.
	 instanciaClase = claseEjecutable.newInstance(); //Instancia el objeto de la clase

	 clasesParametrosMetodo = new Class[numParam];
	 parametrosMetodo = new Object[numParam];

	   // Parameter types are resolved with the same loader as the class. They must be full class
	   // names, so a primitive name such as "int" is not found.
	   if (cargadorClase!=null){
	 for(int i=0; i<numParam; i++)
	    clasesParametrosMetodo[i] =   Class.forName(parametros[i].getTipoParametro(), true, cargadorClase);
	   }
	   else{
		  for(int i=0; i<numParam; i++)
			    clasesParametrosMetodo[i] =   Class.forName(parametros[i].getTipoParametro());
	  
	   }
	 //Obtiene el metodo con el que se quiere ejecutar la clase
	 Method metodo = claseEjecutable.getMethod(nombreMetodo, clasesParametrosMetodo);

	 if(metodo != null) {
	    for(int i=0; i<numParam; i++)
	       parametrosMetodo[i] = parametros[i].getValor();
	    //Ejecuta el metodo y retorna el valor que este pueda devolver
	    res = metodo.invoke(instanciaClase, parametrosMetodo);
	 }
      } catch (Exception e) {
	 // Every reflective failure is rethrown as TrException carrying only the message. This
	 // includes an InvocationTargetException raised by the invoked method.
	 e.printStackTrace();
	 throw new TrException (e.getMessage()); 

      }

      return res;
   }

   


   /**
   * Esta función elimina el objeto referente a la clase instanciada
   * para realizar el recolector de basura garbage collector y eliminar todo el objeto
   */
   public void eliminarInstancia(){
      // Only the instance is dropped. The loaded class stays, so ejecutarMetodo can still be
      // called.
      instanciaClase = null;
   }


}
