package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;
import ralreria.bd.trapi.trapiui.tpo.TrComponente;

/**
 * Datos asociados a un componente/aplicación
 */

public class TrDatoComponente implements Serializable, Cloneable {
    
    //Atributos
    private TpoPK REFDATOCOMP=null;
    /**
     * REFDATOCOMP is this row's own key, COMPONENTE the owning component, and ATRIBUTO with VALOR
     * the name/value pair.
     */
    private TrComponente COMPONENTE=null;
    private String ATRIBUTO=null;
    private String VALOR=null;
    
    /**
     * X_DATC holds this row's key and COMP_X_COMP the component key, both NUMBER. The attribute
     * and value are VARCHAR2.
     */
    public static final Campo CAMPO_REFDATOCOMP=new CampoSimple("TR_DATOS_COMPONENTE.X_DATC",TipoCampo.TIPO_NUMBER);
    public static final Campo CAMPO_REFCOMP=new CampoSimple("TR_DATOS_COMPONENTE.COMP_X_COMP",TipoCampo.TIPO_NUMBER);
    public static final Campo CAMPO_ATRIBUTO=new CampoSimple("TR_DATOS_COMPONENTE.C_ATRIBUTO",TipoCampo.TIPO_VARCHAR2);
    public static final Campo CAMPO_VALOR=new CampoSimple("TR_DATOS_COMPONENTE.T_VALOR",TipoCampo.TIPO_VARCHAR2);
    
    /**
     * Constructor por defecto
     */
    public TrDatoComponente () {
    }
    
    /**
     * Devolver la referencia al dato del componente.
     * @return Referencia al dato del componente.
     */
    public  TpoPK getREFDATOCOMP(){
        return this.REFDATOCOMP;
    }
    
    /**
     * Poner la referencia al dato del componente.
     * @param _REFDATOCOMP Referencia al dato del componente.
     */
    public  void setREFDATOCOMP(TpoPK _REFDATOCOMP){
        // Keeps the key instance it is given, not a copy.
        this.REFDATOCOMP=_REFDATOCOMP;
    }
    
    /**
     * Devolver el componente asociado al dato.
     * @return Componente asociado al dato.
     */
    public TrComponente getCOMPONENTE(){
        return this.COMPONENTE;
    }
    
    /**
     * Poner la referencia al componente asociado al dato.
     * @param _COMPONENTE referencia componente.
     */
    public void setCOMPONENTE(TrComponente _COMPONENTE){
        // Keeps the instance it is given. setREFCOMPONENTE later changes this same object.
        this.COMPONENTE=_COMPONENTE;
    }
    
    /**
     * Poner la referencia al componente asociado al dato.
     * @param _REFCOMPONENTE Referencia al componente.
     */
    public void setREFCOMPONENTE(TpoPK _REFCOMPONENTE){
       // Creates an empty TrComponente on first use so that a bare key can be stored. An existing
       // component has its key overwritten in place, and other holders of it see the change.
       if (this.COMPONENTE == null){
            this.COMPONENTE = new TrComponente();
       }
       this.COMPONENTE.setREFCOMPONENTE(_REFCOMPONENTE);
    }
    /**
     * Devolver el atributo que define el dato asociado al componente.
     * @return atributo que define el dato asociado al componente.
     */
    public String getATRIBUTO(){
        return this.ATRIBUTO;
    }
    
    /**
     * Poner el atributo que define el dato asociado al componente.
     * @param _ATRIBUTO Atributo que define el dato asociado al componente.
     */
    public void setATRIBUTO(String _ATRIBUTO){
        this.ATRIBUTO=_ATRIBUTO;
    }
    
    /**
     * Devolver el valor asociado al dato.
     * @return valor asociado al dato.
     */
    public  String getVALOR(){
        return this.VALOR;
    }
    
    /**
     * Poner el valor asociado al dato.
     * @param _VALOR Valor asociado al dato.
     */
    public  void setVALOR(String  _VALOR){
        this.VALOR=_VALOR;
    }
    
    /**
     * Devuelve una copia en profundidad del objeto.
     * @return copia en profundida del objeto.
     */
    public Object clone () {
        Object obj = null;
        try{
            // Both the row key and the component are cloned, so the copy shares neither with the
            // original. The Strings are shared because they are immutable.
            obj  = super.clone();
            
            // Clono los objetos de datos
            if (REFDATOCOMP != null){
               ((TrDatoComponente)obj).setREFDATOCOMP((TpoPK) this.REFDATOCOMP.clone());
            }
            if (COMPONENTE != null){
               ((TrDatoComponente)obj).setCOMPONENTE((TrComponente) this.COMPONENTE.clone());
            }
        } catch(CloneNotSupportedException ex){
            // On failure the message is printed and null is returned.
            System.out.println("No se pudo generar la copia del objeto");
        }
        return obj;
    }
    
      /**
     * Devuelve un booleano que indica si el objeto se considera igual al obj pasado por par&aacute;metro.
     * 
     * @param obj Objeto con la que comparar.
     * @return <code>true</code> si los valores de todos los campos del objeto coinciden.
     *         En otro caso se devuelve <code>false</code>.
     */
    public boolean equals (TrDatoComponente obj) {
        // Overloads equals for this class only; calls made through Object use identity. The row's
        // own key takes part, so two rows with the same attribute and value but different keys are
        // not equal.
        if (obj == null) {
            return false;
        }
        else 
        {
            if (this.REFDATOCOMP== null) {
                if (obj.REFDATOCOMP!= null){
                  return false;
                }
            }
            else if (!this.REFDATOCOMP.equals(obj.REFDATOCOMP))
                return false;
            if (this.COMPONENTE== null) {
                if (obj.COMPONENTE!= null){
                  return false;
                }
            }
            else if (!this.COMPONENTE.equals(obj.COMPONENTE))
                return false;
            
            if (this.ATRIBUTO== null) {
                if (obj.ATRIBUTO!=null)
                  return false;
            }
            else if (!this.ATRIBUTO.equals(obj.ATRIBUTO))
                return false;
            if (this.VALOR== null) {
                if (obj.VALOR!=null)
                  return false;
            }
            else if (!this.VALOR.equals(obj.VALOR))
                return false;
        }
        return true;
    }
    
    /**
     * Devuelve una cadena de texto que contiene el contenido del objeto.
     * @return sintesis de texto del objeto.
     */
    public String  toString () {
        StringBuffer strBfr=new StringBuffer();
        // Order is key, component, attribute, value, separated by " / ". Null fields print "null".
        strBfr.append(this.REFDATOCOMP).append(" / ")
        .append(this.COMPONENTE).append(" / ")
        .append(this.ATRIBUTO).append(" / ")
        .append(this.VALOR);
        return strBfr.toString();
    }
}
