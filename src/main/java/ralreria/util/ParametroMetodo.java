package ralreria.util;

/**
 * Parámetro de un método: nombre del tipo y valor
 */
public class ParametroMetodo { 
   /**
    * Full class name that LanzadorClase passes to Class.forName when it builds the method
    * signature.
    */
   private   String   tipoParametro;
   private   Object   valor;


   
   /**
     * @param tipoParametro nombre completo de la clase del parámetro.
     */
   public void setTipoParametro(String tipoParametro) {
      this.tipoParametro = tipoParametro;
      }
      
      
  
   public String getTipoParametro() {
      return this.tipoParametro;
      }     
   

   
   /**
     * @param valor.
     */
   public void setValor(Object valor) {
      this.valor = valor;
      }


   /**
     * @return Returns the valor.
     */
   public Object getValor() {
      return this.valor;
      }

   /**
   * Convierte de ParametroMetodo-- > String (toString)
   * @return String El tipo del parametro seguido de su valor
   */
   public String toString(){
	   // Output is "type: value", for example "java.lang.String: abc".
	   return tipoParametro + ": " + String.valueOf(valor);
   }
   
}
