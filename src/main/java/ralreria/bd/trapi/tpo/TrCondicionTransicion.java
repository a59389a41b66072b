package ralreria.bd.trapi.tpo;

import java.io.Serializable;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;
import ralreria.bd.tpo.TpoPK;

/**
 * Links one condition to one transition and one procedure definition, with its own flags and
 * messages. The three links are held as whole objects, not bare keys; the Campo constants below
 * name the column of TR_CONDACC_X_TRANSICIONES behind each value.
 */
public class TrCondicionTransicion implements Serializable, Cloneable {        
        /**
         * All fields start as null, and every method here accepts null. equals treats two nulls as
         * a match, and toString prints "null" for them.
         */
        private TrCondicion CONDICION = null;
        private TrTransicion TRANSICION = null;
        private TrDefProcedimiento DEFPROC = null;
        private String OBLIGATORIA = null;
        private String VALIDA = null;
        private String MOSTRARMSJ = null;
        private String COMPROBAR = null;
        private String MENSAJEOK = null;
        private String MENSAJENOOK = null;
        
        /**
         * The three reference columns are NUMBER and hold keys of the linked rows. The remaining
         * columns are VARCHAR2 and map one to one onto the String fields.
         */
        public static final Campo CAMPO_REFCONDICION = new CampoSimple("TR_CONDACC_X_TRANSICIONES.COAC_X_COAC", TipoCampo.TIPO_NUMBER);
        public static final Campo CAMPO_REFTRANSICION = new CampoSimple("TR_CONDACC_X_TRANSICIONES.TXTE_X_TRAN", TipoCampo.TIPO_NUMBER);
        public static final Campo CAMPO_REFDEFPROC = new CampoSimple("TR_CONDACC_X_TRANSICIONES.TXTE_X_TIEV", TipoCampo.TIPO_NUMBER);
        public static final Campo CAMPO_OBLIGATORIA = new CampoSimple("TR_CONDACC_X_TRANSICIONES.L_OBLIGATORIA", TipoCampo.TIPO_VARCHAR2);
        public static final Campo CAMPO_VALIDA = new CampoSimple("TR_CONDACC_X_TRANSICIONES.L_VALIDA", TipoCampo.TIPO_VARCHAR2);
        public static final Campo CAMPO_MOSTRARMSJ = new CampoSimple("TR_CONDACC_X_TRANSICIONES.V_MOSTRAR_MSJ", TipoCampo.TIPO_VARCHAR2);
        public static final Campo CAMPO_COMPROBAR = new CampoSimple("TR_CONDACC_X_TRANSICIONES.V_COMPROBAR", TipoCampo.TIPO_VARCHAR2);
        public static final Campo CAMPO_MENSAJEOK = new CampoSimple("TR_CONDACC_X_TRANSICIONES.T_MENSAJE_OK", TipoCampo.TIPO_VARCHAR2);
        public static final Campo CAMPO_MENSAJENOOK = new CampoSimple("TR_CONDACC_X_TRANSICIONES.T_MENSAJE_NO_OK", TipoCampo.TIPO_VARCHAR2);
                
        /**
         * Constructor por defecto
         */
        public TrCondicionTransicion () {
        }
        
        /**
         * Modifica la referencia a una condicion de la condición T<512>condición de acceso / transición</512>.
         * @param _CONDICION Nueva referencia a una condicion de la condición T<512>condición de acceso / transición</512>.
         */
        public void setCONDICION(TrCondicion _CONDICION) {
            // Keeps the instance it is given, not a copy. A later setREFCONDICION on this object
            // writes its key into that same instance.
            this.CONDICION = _CONDICION;
        }
        
        /**
         * Modifica la referencia a una condicion de la condición T<512>condición de acceso / transición</512>.
         * @param _REFCONDICION Nueva referencia a una condicion de la condición T<512>condición de acceso / 
         * transición</512> como TpoPK.
         */
        public void setREFCONDICION(TpoPK _REFCONDICION) {
            // Creates an empty TrCondicion on first use, so a bare key can be stored without
            // loading the whole condition. If a condition is already present, its key is replaced
            // in place, and any other holder of that instance sees the change.
            if (this.CONDICION == null){
                this.CONDICION = new TrCondicion();
            }
            // The key is handed to the nested condition; this class has no separate key field.
            // Passing null reaches the nested setter as null.
            this.CONDICION.setREFCONDICION(_REFCONDICION);
        }
        
        /**
         * Retorna una referencia a una condicion de la condición T<512>condición de acceso / transición</512>.
         * @return referencia a una condicion de la condición T<512>condición de acceso / transición</512>.
         */
        public TrCondicion getCONDICION() {
            return this.CONDICION;
        }
        
        /**
         * Modifica la referencia a una transicion de la condición T<512>condición de acceso / transición</512>.
         * @param _TRANSICION Nueva referencia a una transicion de la condición T<512>condición de acceso / transición</512>.
         */
        public void setTRANSICION(TrTransicion _TRANSICION) {
            // Keeps the instance it is given. setREFTRANSICION later changes this same object.
            this.TRANSICION = _TRANSICION;
        }
        
        /**
         * Modifica la referencia a una transicion de la condición T<512>condición de acceso / transición</512>.
         * @param _REFTRANSICION Nueva referencia a una transicion de la condición T<512>condición de acceso / 
         * transición</512> como TpoPK.
         */
        public void setREFTRANSICION(TpoPK _REFTRANSICION) {
            // Same lazy creation as for the condition. An existing transition is changed in place,
            // not replaced.
            if (this.TRANSICION == null){
                this.TRANSICION = new TrTransicion();
            }
            this.TRANSICION.setREFTRANSICION(_REFTRANSICION);
        }
        
        /**
         * Retorna una referencia a una transicion de la condición T<512>condición de acceso / transición</512>.
         * @return referencia a una transicion de la condición T<512>condición de acceso / transición</512>.
         */
        public TrTransicion getTRANSICION() {
            return this.TRANSICION;
        }
        
        /**
         * Modifica la referencia a una definicion de procedimiento con la que enlazar la condición T<512>condición de acceso / transición</512>.
         * @param _DEFPROC Nueva referencia a una definicion de procedimiento con la que enlazar la condición T<512>condición de acceso / transición</512>.
         */
        public void setDEFPROC(TrDefProcedimiento _DEFPROC) {
            // Keeps the instance it is given. setREFDEFPROC later changes this same object.
            this.DEFPROC = _DEFPROC;
        }
        
        /**
         * Modifica la referencia a una definicion de procedimiento con la que enlazar la condición T<512>condición de acceso / transición</512>.
         * @param _REFDEFPROC Nueva referencia a una definicion de procedimiento con la que enlazar 
         * la condición T<512>condición de acceso / transición</512>.
         */
        public void setREFDEFPROC(TpoPK _REFDEFPROC) {
            // Same lazy creation as for the other two links. An existing procedure definition has
            // its key overwritten in place.
            if (this.DEFPROC == null){
                this.DEFPROC = new TrDefProcedimiento();
            }
            this.DEFPROC.setREFDEFPROC(_REFDEFPROC);
        }
        
        /**
         * Retorna una referencia a una definicion de procedimiento con la que enlazar la condición T<512>condición de acceso / transición</512>.
         * @return referencia a una definicion de procedimiento con la que enlazar la condición T<512>condición de acceso / transición</512>.
         */
        public TrDefProcedimiento getDEFPROC() {
            return this.DEFPROC;
        }
        
        /**
         * Modifica la flag de obligatoriedad de la condición T<512>condición de acceso / transición</512>.
         * @param _OBLIGATORIA Nueva flag de obligatoriedad de la condición T<512>condición de acceso / transición</512>.
         */
        public void setOBLIGATORIA(String _OBLIGATORIA) {
            this.OBLIGATORIA = _OBLIGATORIA;
        }
        
        /**
         * Retorna la flag de obligatoriedad de la condición T<512>condición de acceso / transición</512>.
         * @return flag de obligatoriedad de la condición T<512>condición de acceso / transición</512>.
         */
        public String getOBLIGATORIA() {
            return this.OBLIGATORIA;
        }
        
        /**
         * Modifica la expresion de validación de la condición T<512>condición de acceso / transición</512>.
         * @param _VALIDA Nueva expresion de validación de la condición T<512>condición de acceso / transición</512>.
         */
        public void setVALIDA(String _VALIDA) {
            this.VALIDA = _VALIDA;
        }
        
        /**
         * Retorna la expresion de validación de la condición T<512>condición de acceso / transición</512>.
         * @return expresion de validación de la condición T<512>condición de acceso / transición</512>.
         */
        public String getVALIDA() {
            return this.VALIDA;
        }
        
        /**
         * Modifica el mensaje a mostrar de la condición T<512>condición de acceso / transición</512>.
         * @param _MOSTRARMSJ Nuevo mensaje a mostrar de la condición T<512>condición de acceso / transición</512>.
         */
        public void setMOSTRARMSJ(String _MOSTRARMSJ) {
            this.MOSTRARMSJ = _MOSTRARMSJ;
        }
        
        /**
         * Retorna el mensaje a mostrar de la condición T<512>condición de acceso / transición</512>.
         * @return mensaje a mostrar de la condición T<512>condición de acceso / transición</512>.
         */
        public String getMOSTRARMSJ() {
            return this.MOSTRARMSJ;
        }
        
        /**
         * Modifica la expresión a comprobar de la condición T<512>condición de acceso / transición</512>.
         * @param _COMPROBAR Nueva expresión a comprobar de la condición T<512>condición de acceso / transición</512>.
         */
        public void setCOMPROBAR(String _COMPROBAR) {
            this.COMPROBAR = _COMPROBAR;
        }
        
        /**
         * Retorna la expresión a comprobar de la condición T<512>condición de acceso / transición</512>.
         * @return expresión a comprobar de la condición T<512>condición de acceso / transición</512>.
         */
        public String getCOMPROBAR() {
            return this.COMPROBAR;
        }
        
        /**
         * Modifica el mensaje a enviar del flujo, cuando la condición de acceso
         * a la transición se cumple.
         * @param _MENSAJEOK Nuevo mensaje a enviar del flujo, cuando la condición de acceso
         * a la transición se cumple.
         */
        public void setMENSAJEOK(String _MENSAJEOK) {
            this.MENSAJEOK = _MENSAJEOK;
        }
        
        /**
         * Retorna el mensaje a enviar del flujo, cuando la condición de acceso
         * a la transición se cumple.
         * @return mensaje a enviar del flujo, cuando la condición de acceso
         * a la transición se cumple.
         */
        public String getMENSAJEOK() {
            return this.MENSAJEOK;
        }
        
        /**
         * Modifica el mensaje a enviar del flujo, cuando la condición de acceso
         * a la transición NO se cumple.
         * @param _MENSAJENOOK Nuevo mensaje a enviar del flujo, cuando la condición de acceso
         * a la transición NO se cumple.
         */
        public void setMENSAJENOOK(String _MENSAJENOOK) {
            this.MENSAJENOOK = _MENSAJENOOK;
        }
        
        /**
         * Retorna el mensaje a enviar del flujo, cuando la condición de acceso
         * a la transición NO se cumple.
         * @return mensaje a enviar del flujo, cuando la condición de acceso
         * a la transición NO se cumple.
         */
        public String getMENSAJENOOK() {
            return this.MENSAJENOOK;
        }
        
        /**
         * Devuelve una copia en profundidad del objeto.
         * @return copia en profundida del objeto.
         */
        public Object clone () {
            Object obj = null;
            try{
                // super.clone() copies every field by reference. The Strings can be shared because
                // they are immutable. The three linked objects are cloned one by one below, so a
                // later setREF... on the copy does not change the original's objects. The class
                // implements Cloneable, so super.clone() does not throw here. If it did, the
                // method would print a message and return null.
                obj  = super.clone();
                //Clono los objetos de datos
                if (CONDICION != null){
                   ((TrCondicionTransicion)obj).setCONDICION((TrCondicion) this.CONDICION.clone());
                }
                // Null links stay null in the copy; only present objects are cloned.
                if (TRANSICION != null){
                   ((TrCondicionTransicion)obj).setTRANSICION((TrTransicion) this.TRANSICION.clone());
                }    
                if (DEFPROC != null){
                   ((TrCondicionTransicion)obj).setDEFPROC((TrDefProcedimiento) this.DEFPROC.clone());
                }                
            } catch(CloneNotSupportedException ex){
                // The failure is only printed, and the caller receives null.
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
        public boolean equals (TrCondicionTransicion obj) {
            // The parameter type is TrCondicionTransicion, so this method overloads equals rather
            // than overriding equals(Object). It is chosen only when the argument's static type is
            // this class. Calls through Object, such as those made by collections, use identity. A
            // null argument gives false.
            if (obj == null) {
                return false;
            }
            else {
                // Each field is compared the same way: both null is a match, one null is a
                // mismatch, otherwise equals on this side decides. The linked objects are compared
                // with their own equals, not by key alone. The first mismatch returns at once.
                if (this.CONDICION == null) {
                    if (obj.CONDICION != null)
                      return false;
                }
                else if (!this.CONDICION.equals(obj.CONDICION))
                    return false;
                if (this.TRANSICION == null) {
                    if (obj.TRANSICION != null)
                      return false;
                }
                else if (!this.TRANSICION.equals(obj.TRANSICION))
                    return false;
                if (this.DEFPROC == null) {
                    if (obj.DEFPROC != null)
                      return false;
                }
                else if (!this.DEFPROC.equals(obj.DEFPROC))
                    return false;
                if (this.OBLIGATORIA == null) {
                    if (obj.OBLIGATORIA != null)
                      return false;
                }
                else if (!this.OBLIGATORIA.equals(obj.OBLIGATORIA))
                    return false;
                if (this.VALIDA == null) {
                    if (obj.VALIDA != null)
                      return false;
                }
                else if (!this.VALIDA.equals(obj.VALIDA))
                    return false;
                if (this.MOSTRARMSJ == null) {
                    if (obj.MOSTRARMSJ != null)
                      return false;
                }
                else if (!this.MOSTRARMSJ.equals(obj.MOSTRARMSJ))
                    return false;
                if (this.COMPROBAR == null) {
                    if (obj.COMPROBAR != null)
                      return false;
                }
                else if (!this.COMPROBAR.equals(obj.COMPROBAR))
                    return false;
                if (this.MENSAJEOK == null) {
                    if (obj.MENSAJEOK != null)
                      return false;
                }
                else if (!this.MENSAJEOK.equals(obj.MENSAJEOK))
                    return false;
                if (this.MENSAJENOOK == null) {
                    if (obj.MENSAJENOOK != null)
                      return false;
                }
                else if (!this.MENSAJENOOK.equals(obj.MENSAJENOOK))
                    return false;
            }
            // Reached only when all nine fields match.
            return true;
        }
        
    /**
     * Devuelve una cadena de texto que contiene el contenido del objeto.
     * @return s&iacute;ntesis de texto del objeto.
     */
        public String  toString () {
            StringBuffer strBfr=new StringBuffer();
            // Values come in declaration order, separated by " / ". Null fields print as "null".
            // For example, a new object prints nine "null" entries joined by eight separators.
            // Linked objects print through their own toString.
            strBfr.append(this.CONDICION).append(" / ")
                  .append(this.TRANSICION).append(" / ")
                  .append(this.DEFPROC).append(" / ")
                  .append(this.OBLIGATORIA).append(" / ")
                  .append(this.VALIDA).append(" / ")
                  .append(this.MOSTRARMSJ).append(" / ")
                  .append(this.COMPROBAR).append(" / ")
                  .append(this.MENSAJEOK).append(" / ")  
                  .append(this.MENSAJENOOK);    
            return strBfr.toString();
        }
    
}
