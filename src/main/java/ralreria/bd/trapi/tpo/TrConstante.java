package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/** Tipo de datos que contiene la información almacenada en la tabla TR_CONSTANTES
 *
 */

public class TrConstante implements Serializable, Cloneable {
    
  //Atributos
    private String CODCONSTANTE=null;
    /**
     * The Strings map to C_CONSTANTE, D_CONSTANTE and V_CONSTANTE of TR_CONSTANTES. STMA holds the
     * linked system as an object.
     */
    private String DESCRIPCION=null;
    private String VALOR=null;
    private TrSistema STMA=null;
    
    // Campos de la tabla TR_CONSTANTES
    public static final Campo CAMPO_CODIGOCTE = new CampoSimple("TR_CONSTANTES.C_CONSTANTE", TipoCampo.TIPO_VARCHAR2);
    public static final Campo CAMPO_DESCRIPCION = new CampoSimple("TR_CONSTANTES.D_CONSTANTE", TipoCampo.TIPO_VARCHAR2);
    public static final Campo CAMPO_VALOR = new CampoSimple("TR_CONSTANTES.V_CONSTANTE", TipoCampo.TIPO_VARCHAR2);
    /**
     * Numeric key of the system the constant belongs to; it is set through setREFSTMA.
     */
    public static final Campo CAMPO_REFSTMA = new CampoSimple("TR_CONSTANTES.STMA_X_STMA", TipoCampo.TIPO_NUMBER);
    
    /**
     * Constructor por defecto
     */
    public TrConstante () {
    }
    
    /**
     * Modifica el código de la constante.
     * @param _CODCONSTANTE Nuevo código de la constante.
     */
    public void setCODCONSTANTE(String _CODCONSTANTE) {
        this.CODCONSTANTE = _CODCONSTANTE;
    }
    
    /**
     * Retorna el código de la constante.
     * @return C&oacute;digo de la constante.
     */
    public String getCODCONSTANTE() {
        return this.CODCONSTANTE;
    }
    
    /**
     * Modifica la descripción de la constante.
     * @param _DESCRIPCION Nueva descripción de la constante.
     */
    public void setDESCRIPCION(String _DESCRIPCION) {
        this.DESCRIPCION = _DESCRIPCION;
    }
    
    /**
     * Retorna la descripción de la constante.
     * @return Descripción de la constante.
     */
    public String getDESCRIPCION() {
        return this.DESCRIPCION;
    }
    
    /**
     * Modifica el valor de la constante.
     * @param _VALOR Nuevo valor de la constante.
     */
    public void setVALOR(String _VALOR) {
        this.VALOR = _VALOR;
    }
    
    /**
     * Retorna el valor de la constante.
     * @return Valor de la constante
     */
    public String getVALOR() {
        return this.VALOR;
    }
    
    /**
     * Modifica el sistema asociado con la constante.
     * @param _STMA Nuevo sistema asociado con la constante
     */
    public void setSTMA(TrSistema _STMA)
    {
        // Keeps the instance it is given. setREFSTMA later changes this same object.
        this.STMA = _STMA;
    }
    
    /**
     * Modifica la referencia al sistema asociado con la constante 
     * tomando la información a partir del objeto TpoPK recibido
     * @param _REFSTMA referencia con la información del sistema
     */
    public void setREFSTMA(TpoPK _REFSTMA)
    {
        // Creates an empty TrSistema on first use so that only the key needs storing. An existing
        // system is changed in place, and other holders of it see the new key.
        if (this.STMA == null){
            this.STMA = new TrSistema();
        }
        this.STMA.setREFSTMA(_REFSTMA);
    }
    
    /**
     * Devuelve el sistema asociado con la constante.
     * @return Sistema asociado con la constante.
     */
    public TrSistema getSTMA()
    {
       return this.STMA;
    }
    
    /**
     * Devuelve una copia en profundidad del objeto.
     * @return copia en profundida del objeto.
     */
    public Object clone () {
        Object obj = null;
        try{
            // The Strings are shared, which is safe because they are immutable. The system is
            // cloned so the copy does not share it. If STMA is null, the copy keeps null.
            obj  = super.clone();
            //Clono los objetos del asociados
            if (STMA != null){
               ((TrConstante)obj).setSTMA((TrSistema) this.STMA.clone()); 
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
    public boolean equals (TrConstante obj) {
        // Overloads equals for this class only; calls made through Object use identity. All four
        // fields must match, with two nulls counting as equal. The system is compared with its own
        // equals.
        if (obj == null) {
            return false;
        }
        else {
            if (this.CODCONSTANTE == null) {
                if (obj.CODCONSTANTE != null)
                  return false;
            }
            else if (!this.CODCONSTANTE.equals(obj.CODCONSTANTE))
                return false;
            if (this.DESCRIPCION == null) {
                if (obj.DESCRIPCION != null)
                  return false;
            }
            else if (!this.DESCRIPCION.equals(obj.DESCRIPCION))
                return false;
            if (this.VALOR== null) {
                if (obj.VALOR != null)
                  return false;
            }
            else if (!this.VALOR.equals(obj.VALOR))
                return false;
            if (STMA == null) {
                if (obj.STMA != null)
                  return false;
            }
            else if (!STMA.equals(obj.STMA))
                return false;    
        }
        return true;
    }
    
    /**
     * Devuelve una cadena de texto que contiene el contenido del objeto.
     * @return s&iacute;ntesis de texto del objeto.
     */
    public String  toString () {
        StringBuffer strBfr=new StringBuffer();
        // Order is code, description, value, system, separated by " / ". A new object prints "null
        // / null / null / null".
        strBfr.append(this.CODCONSTANTE).append(" / ")
        .append(this.DESCRIPCION).append(" / ")
        .append(this.VALOR).append(" / ")
        .append(this.STMA);
        return strBfr.toString();
    }
}
