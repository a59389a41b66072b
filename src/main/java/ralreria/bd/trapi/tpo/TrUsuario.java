/*
 * Holds one row of GN_USUARIOS in twelve fields: ten Strings and two Timestamps. Each field has a
 * matching CAMPO_ constant naming its column and type, and the two F_ dates are typed TIPO_DATE.
 * Accessors only store and return values and do no checks. clone makes a shallow copy, equals
 * compares all twelve fields with null equal to null, and toString joins them with " / ".
 */
package ralreria.bd.trapi.tpo;

import java.io.Serializable;
import java.sql.Timestamp;

import ralreria.bd.Campo;
import ralreria.bd.CampoSimple;
import ralreria.bd.TipoCampo;

public class TrUsuario implements Serializable, Cloneable {
  private String CODUSUARIO = null;
  private String TIPOIDENT = null;
  private String IDENTIFICADOR = null;
  private String NOMBRE = null;
  private String APELLIDO1 = null;
  private String APELLIDO2 = null;
  private String SEXO = null;
  private String EMAIL = null;
  private String CLAVE = null;
  /**
   * Timestamp is mutable and the setters store the caller's instance. A later setTime on that
   * instance therefore changes this user's dates too.
   */
  private Timestamp FECHAALTA = null;
  private Timestamp FECHABAJA = null;
  private String ANAGRAMAFISCAL = null;

  /**
   * Column names are qualified with GN_USUARIOS. Only the two dates use TIPO_DATE; every other
   * column uses TIPO_VARCHAR2.
   */
  public static final Campo CAMPO_CODUSUARIO = new CampoSimple(
      "GN_USUARIOS.C_USUARIO", TipoCampo.TIPO_VARCHAR2);
  public static final Campo CAMPO_TIPOIDENT = new CampoSimple(
      "GN_USUARIOS.V_TIPO_IDENT", TipoCampo.TIPO_VARCHAR2);
  public static final Campo CAMPO_IDENTIFICADOR = new CampoSimple(
      "GN_USUARIOS.T_IDENTIFICADOR", TipoCampo.TIPO_VARCHAR2);
  public static final Campo CAMPO_NOMBRE = new CampoSimple(
      "GN_USUARIOS.T_NOMBRE", TipoCampo.TIPO_VARCHAR2);
  public static final Campo CAMPO_APELLIDO1 = new CampoSimple(
      "GN_USUARIOS.T_APELLIDO1", TipoCampo.TIPO_VARCHAR2);
  public static final Campo CAMPO_APELLIDO2 = new CampoSimple(
      "GN_USUARIOS.T_APELLIDO2", TipoCampo.TIPO_VARCHAR2);
  public static final Campo CAMPO_SEXO = new CampoSimple("GN_USUARIOS.V_SEXO",
      TipoCampo.TIPO_VARCHAR2);
  public static final Campo CAMPO_EMAIL = new CampoSimple("GN_USUARIOS.T_EMAIL",
      TipoCampo.TIPO_VARCHAR2);
  public static final Campo CAMPO_CLAVE = new CampoSimple("GN_USUARIOS.T_CLAVE",
      TipoCampo.TIPO_VARCHAR2);
  public static final Campo CAMPO_FECHAALTA = new CampoSimple(
      "GN_USUARIOS.F_ALTA", TipoCampo.TIPO_DATE);
  public static final Campo CAMPO_FECHABAJA = new CampoSimple(
      "GN_USUARIOS.F_BAJA", TipoCampo.TIPO_DATE);
  public static final Campo CAMPO_ANAGRAMAFISCAL = new CampoSimple(
      "GN_USUARIOS.C_ANAGRAMA_FISCAL", TipoCampo.TIPO_VARCHAR2);

  /**
   * ANAGRAMAFISCAL already starts as null, so this constructor leaves the object as a default one
   * would.
   */
  public TrUsuario() {
    ANAGRAMAFISCAL = null;
  }

  public String getCODUSUARIO() {
    return CODUSUARIO;
  }
  public void setCODUSUARIO(String _CODUSUARIO) {
    CODUSUARIO = _CODUSUARIO;
  }
  
  public String getTIPOIDENT() {
    return TIPOIDENT;
  }
  public void setTIPOIDENT(String _TIPOIDENT) {
    TIPOIDENT = _TIPOIDENT;
  }

  public String getIDENTIFICADOR() {
    return IDENTIFICADOR;
  }
  public void setIDENTIFICADOR(String _IDENTIFICADOR) {
    IDENTIFICADOR = _IDENTIFICADOR;
  }

  public String getNOMBRE() {
    return NOMBRE;
  }
  public void setNOMBRE(String _NOMBRE) {
    NOMBRE = _NOMBRE;
  }

  public String getAPELLIDO1() {
    return APELLIDO1;
  }
  public void setAPELLIDO1(String _APELLIDO1) {
    APELLIDO1 = _APELLIDO1;
  }

  public String getAPELLIDO2() {
    return APELLIDO2;
  }
  public void setAPELLIDO2(String _APELLIDO2) {
    APELLIDO2 = _APELLIDO2;
  }

  public String getSEXO() {
    return SEXO;
  }
  public void setSEXO(String _SEXO) {
    SEXO = _SEXO;
  }

  public String getEMAIL() {
    return EMAIL;
  }
  public void setEMAIL(String _EMAIL) {
    EMAIL = _EMAIL;
  }

  public String getCLAVE() {
    return CLAVE;
  }
  public void setCLAVE(String _CLAVE) {
    CLAVE = _CLAVE;
  }

  public Timestamp getFECHAALTA() {
    return FECHAALTA;
  }
  public void setFECHAALTA(Timestamp _FECHAALTA) {
    FECHAALTA = _FECHAALTA;
  }

  public Timestamp getFECHABAJA() {
    return FECHABAJA;
  }
  public void setFECHABAJA(Timestamp _FECHABAJA) {
    FECHABAJA = _FECHABAJA;
  }
  
  /**
   * Uses this. because the parameter shares the field's name, unlike the other setters.
   */
  public void setANAGRAMAFISCAL(String ANAGRAMAFISCAL) {
      this.ANAGRAMAFISCAL = ANAGRAMAFISCAL;
  }
  public String getANAGRAMAFISCAL() {
      return ANAGRAMAFISCAL;
  }

  /**
   * super.clone alone is enough for the String fields, which are immutable. FECHAALTA and
   * FECHABAJA, however, are shared with the copy. Because the class implements Cloneable, the
   * catch is not reached and a copy is always returned.
   */
  public Object clone() {
    Object obj = null;
    try {
      obj = super.clone();
    }
    catch (CloneNotSupportedException e) {
      System.out.println("No se pudo generar la copia del objeto");
    }
    return obj;
  }

  /**
   * Returns false at the first differing field. The order is not the field order, since the two
   * dates are checked before EMAIL and CLAVE. String comparison is exact and case-sensitive.
   */
  public boolean equals(TrUsuario obj) {
    if (obj == null) {
      return false;
    }

    if (CODUSUARIO == null) {
      if (obj.CODUSUARIO != null) {
        return false;
      }
    }
    else if (!CODUSUARIO.equals(obj.CODUSUARIO)) {
      return false;
    }

    if (TIPOIDENT == null) {
      if (obj.TIPOIDENT != null) {
        return false;
      }
    }
    else if (!TIPOIDENT.equals(obj.TIPOIDENT)) {
      return false;
    }

    if (IDENTIFICADOR == null) {
      if (obj.IDENTIFICADOR != null) {
        return false;
      }
    }
    else if (!IDENTIFICADOR.equals(obj.IDENTIFICADOR)) {
      return false;
    }

    if (NOMBRE == null) {
      if (obj.NOMBRE != null) {
        return false;
      }
    }
    else if (!NOMBRE.equals(obj.NOMBRE)) {
      return false;
    }

    if (APELLIDO1 == null) {
      if (obj.APELLIDO1 != null) {
        return false;
      }
    }
    else if (!APELLIDO1.equals(obj.APELLIDO1)) {
      return false;
    }

    if (APELLIDO2 == null) {
      if (obj.APELLIDO2 != null) {
        return false;
      }
    }
    else if (!APELLIDO2.equals(obj.APELLIDO2)) {
      return false;
    }

    if (SEXO == null) {
      if (obj.SEXO != null) {
        return false;
      }
    }
    else if (!SEXO.equals(obj.SEXO)) {
      return false;
    }

    // Both sides are statically Timestamp, so Timestamp.equals(Timestamp) is used, and it compares
    // nanoseconds too. For example, two values at the same millisecond but 500 vs 0 extra nanos
    // are unequal.
    if (FECHAALTA == null) {
      if (obj.FECHAALTA != null) {
        return false;
      }
    }
    else if (!FECHAALTA.equals(obj.FECHAALTA)) {
      return false;
    }

    if (FECHABAJA == null) {
      if (obj.FECHABAJA != null) {
        return false;
      }
    }
    else if (!FECHABAJA.equals(obj.FECHABAJA)) {
      return false;
    }

    if (EMAIL == null) {
      if (obj.EMAIL != null) {
        return false;
      }
    }
    else if (!EMAIL.equals(obj.EMAIL)) {
      return false;
    }

    if (CLAVE == null) {
      if (obj.CLAVE != null) {
        return false;
      }
    }
    else if (!CLAVE.equals(obj.CLAVE)) {
      return false;
    }
    
    if (ANAGRAMAFISCAL == null) {
        if (obj.ANAGRAMAFISCAL != null) {
          return false;
        }
    }
    else if (!ANAGRAMAFISCAL.equals(obj.ANAGRAMAFISCAL)) {
        return false;
    }
    return true;
  }

  /**
   * String.valueOf turns a null CODUSUARIO into "null", since the StringBuffer(String) constructor
   * throws NullPointerException on null. The later appends print null as "null" by themselves.
   * Every field appears in the output, CLAVE included, in declaration order.
   */
  public String toString() {
    return new StringBuffer(String.valueOf(CODUSUARIO)).
        append(" / ").
        append(TIPOIDENT).
        append(" / ").
        append(IDENTIFICADOR).
        append(" / ").
        append(NOMBRE).
        append(" / ").
        append(APELLIDO1).
        append(" / ").
        append(APELLIDO2).
        append(" / ").
        append(SEXO).
        append(" / ").
        append(EMAIL).
        append(" / ").
        append(CLAVE).
        append(" / ").
        append(FECHAALTA).
        append(" / ").
        append(FECHABAJA).
        append(" / ").
        append(ANAGRAMAFISCAL).
        toString();
  }
}
