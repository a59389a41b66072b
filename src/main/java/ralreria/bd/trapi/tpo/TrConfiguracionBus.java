package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.tpo.TpoPK;

/**
 * Configuración en el bus de una definición de componente.
 */
public class TrConfiguracionBus implements Serializable, Cloneable {
    
    /**
     * Allowed values for CONEXIONBUS: "S" accepts the bus, "N" refuses it, and "O" allows both bus
     * and direct connection.
     */
    public static String CONEXION_BUS_SI = "S";
    public static String CONEXION_BUS_NO = "N";
    public static String CONEXION_BUS_OPCIONAL = "O";
    
    /**
     * A new object starts with "N", so no bus connection is the default.
     */
    private String CONEXIONBUS = CONEXION_BUS_NO;
    private TpoPK REFCOMPONENTE;
    
    /**
     * Constructor por defecto
     */
    public TrConfiguracionBus() {
        // Repeats the field defaults. The result is a connection flag of "N" and no component key.
        this.CONEXIONBUS = CONEXION_BUS_NO;
        this.REFCOMPONENTE=null;
    }
    
    /**
     * Modifica la flag de conexión con el bus para el que la deja definida.
     * @param _CONEXIONBUS nueva flag de conexión con el bus  para la que la deja definida, de tipo:
     * <ul>
     * <li><code>CONEXION_BUS_SI</code> =&gt; Se bloquea para aceptar conexión con el BUS</li>
     * <li><code>CONEXION_BUS_NO</code> =&gt; Se bloquea para no permitir conexión con el bus </li>
     * <li><code>CONEXION_BUS_OPCIONAL</code> =&gt; El componente permite la conexión tanto a través del bus como directa.</li>
     * </ul>
     */
    public void setCONEXIONBUS(String _CONEXIONBUS) {
        // The value is not checked against the three constants. Any string, including null, is
        // stored.
        this.CONEXIONBUS = _CONEXIONBUS;
    }
    
    /**
     * Retorna la flag de conexión con el bus para el que la deja definida
     * @return flag de conexión con el bus  para la que la deja definida
     */
    public String getCONEXIONBUS() {
        return this.CONEXIONBUS;
    }
        
    /**
     * Modifica la referencia al componente en la tabla t<512>TR_COMPONENTES</512>.
     * que pertenece la configuración del bus.
     * @param _REFCOMPONENTE nueva referencia al componente en la tabla t<512>TR_COMPONENTES</512>.
     *  que pertenece la configuración del bus.
     */
    public void setREFCOMPONENTE(TpoPK _REFCOMPONENTE) {
        // Keeps the key instance it is given, not a copy.
        this.REFCOMPONENTE = _REFCOMPONENTE;
    }
    
    /**
     * Retorna la referencia al componente en la tabla t<512>TR_COMPONENTES</512>.
     * que pertenece la configuración del bus.
     * @return referencia al componente en la tabla t<512>TR_COMPONENTES</512>.
     * que pertenece la configuración del bus.
     */
    public TpoPK getREFCOMPONENTE() {
        return this.REFCOMPONENTE;
    }
    
    /**
     * Devuelve una copia en profundidad del objeto.
     * @return copia en profundida del objeto.
     */
    public Object clone () {
        Object obj = null;
        try{
            // super.clone() shares the flag String, which is immutable. The component key is
            // cloned below so the copy does not share it.
            obj  = super.clone();
            if (REFCOMPONENTE != null) {
                ((TrConfiguracionBus)obj).setREFCOMPONENTE((TpoPK) this.REFCOMPONENTE.clone());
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
    public boolean equals (TrConfiguracionBus obj) {
        // Overloads equals for this class only; calls made through Object use identity. Both
        // fields must match, and two nulls count as equal.
        if (obj==null) return false;
        else{
            if (this.CONEXIONBUS == null) {
                if (obj.CONEXIONBUS != null)
                  return false;
            }
            else if (!this.CONEXIONBUS.equals(obj.CONEXIONBUS))
                return false;
            
            if (this.REFCOMPONENTE == null) {
                if (obj.REFCOMPONENTE != null)
                  return false;
            }
            else if (!this.REFCOMPONENTE.equals(obj.REFCOMPONENTE))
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
        // A new object prints as "N / null".
        strBfr.append(this.CONEXIONBUS).append(" / ")
             .append(this.REFCOMPONENTE);
        return strBfr.toString();
    }
    
}
