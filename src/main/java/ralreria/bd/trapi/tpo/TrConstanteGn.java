package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;

/** Tipo de datos que contiene la información almacenada en la tabla GN_CONSTANTES
 *
 */
public class TrConstanteGn implements Serializable, Cloneable {

  //Atributos
    private String CODCONSTANTE=null;
    /**
     * Same shape as TrConstante but for GN_CONSTANTES, and with no system link. Every field is a
     * String.
     */
    private String DESCRIPCION=null;
    private String VALOR=null;

    /**
     * Columns behind CODCONSTANTE, DESCRIPCION and VALOR, all VARCHAR2.
     */
    public static final Campo CAMPO_CODCONSTANTE = new CampoSimple("GN_CONSTANTES.C_CONSTANTE",TipoCampo.TIPO_VARCHAR2);
    public static final Campo CAMPO_DESCRIPCION = new CampoSimple("GN_CONSTANTES.D_CONSTANTE",TipoCampo.TIPO_VARCHAR2);
    public static final Campo CAMPO_VALOR = new CampoSimple("GN_CONSTANTES.V_CONSTANTE",TipoCampo.TIPO_VARCHAR2);


    /**
     * All three fields start as null.
     */
    public TrConstanteGn() {
    }

    /**
     * Devuelve el c&oacute;digo de la constante.
     * @return C&oacute;digo de la constante.
     */
    public String getCODCONSTANTE() {
        return CODCONSTANTE;
    }

    /**
     * Pone el c&oacute;digo de la constante.
     * @param _CODCONSTANTE C&oacute;digo de la constante.
     */
    public void setCODCONSTANTE(String _CODCONSTANTE) {
        CODCONSTANTE = _CODCONSTANTE;
    }

    /**
     * Devuelve la descripci&oacute;n de la constante.
     * @return Descripci&oacute;n de la constante.
     */
    public String getDESCRIPCION() {
        return DESCRIPCION;
    }

    /**
     * Pone la descripci&oacute;n de la constante.
     * @param _DESCRIPCION Descripci&oacute;n de la constante.
     */
    public void setDESCRIPCION(String _DESCRIPCION) {
        DESCRIPCION = _DESCRIPCION;
        }

    /**
     * Devuelve el valor de la constante.
     * @return Valor de la constante
     */
    public String getVALOR() {
        return VALOR;
    }

    /**
     * Pone el valor de la constante.
     * @param _VALOR Valor de la constante.
     */
    public void setVALOR(String _VALOR) {
        VALOR = _VALOR;
    }

    /**
     * Devuelve un booleano que indica si el objeto se considera igual al obj pasado por par&aacute;metro.
     *
     * @param obj Objeto con la que comparar.
     * @return <code>true</code> si los valores de todos los campos del objeto coinciden.
     *         En otro caso se devuelve <code>false</code>.
     */
    public boolean equals (TrConstanteGn obj)
    {
        // Overloads equals for this class only; calls made through Object use identity. Null
        // fields match only other nulls. The comparison is case-sensitive, because String.equals
        // is used.
        if (obj == null)
        {
          return false;
        }
        else
        {
          if (this.CODCONSTANTE == null)
          {
            if (obj.CODCONSTANTE != null)
              return false;
          }
          else if (!this.CODCONSTANTE.equals(obj.CODCONSTANTE))
            return false;

          if (this.DESCRIPCION == null)
          {
            if (obj.DESCRIPCION != null)
              return false;
          }
          else if (!this.DESCRIPCION.equals(obj.DESCRIPCION))
            return false;

          if (this.VALOR == null)
          {
            if (obj.VALOR != null)
              return false;
          }
          else if (!this.VALOR.equals(obj.VALOR))
            return false;

        }
        return true;
    }


    /**
     * Devuelve una copia en profundidad del objeto.
     * @return copia en profundida del objeto.
     */
    public Object clone ()
    {
        Object obj = null;
        try
        {
            // Every field is an immutable String, so the field-by-field copy from super.clone() is
            // already independent.
            obj  = super.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            // On failure the message is printed and null is returned.
            System.out.println("No se pudo generar la copia del objeto");
        }
        return obj;
    }


    /**
     * Devuelve una cadena de texto que contiene el contenido del objeto.
     * @return s&iacute;ntesis de texto del objeto.
     */
    public String  toString () {

        StringBuffer strBfr=new StringBuffer();
        // Order is code, description, value. A constant with only code "A" set prints "A / null /
        // null".
        strBfr.append(this.CODCONSTANTE).append(" / ")
                        .append(this.DESCRIPCION).append(" / ")
                        .append(this.VALOR);
        return strBfr.toString();
    }
}
