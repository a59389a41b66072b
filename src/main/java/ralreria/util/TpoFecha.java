package ralreria.util;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Clase de tipo fecha propia para poder utilizar el propio sistema del manejo
 * de fechas, porque el uso de SQL Date, Timestamp, o cualquier clase relativa
 * a este campo puede tener problemas de formato y no poder almacenar 
 * correctamente
 */
public final class  TpoFecha
	implements Serializable {

  //Atributos de la clase
  private int anyo;
  /**
   * mes runs from 1 to 12, unlike Calendar.MONTH. No constructor or setter checks the ranges; only
   * isValid does.
   */
  private int mes;
  private int dia;
  private int hora;
  private int minutos;
  private int segundos;

  //Formato para la fecha
  private String formatoFecha;

/**
 * Constructor de TpoFecha con parametros
 * @param _anyo año en formato YYYY
 * @param _mes mes en formato MM
 * @param _dia día en formato DD
 */
  public TpoFecha(int _anyo, int _mes, int _dia) {
    // Values are stored as given. A date such as 31/2/2024 is accepted here and rejected only by
    // isValid.
    this.anyo=_anyo;
    this.mes=_mes;
    this.dia=_dia;
    this.hora=0;
    this.minutos=0;
    this.segundos=0;
    //Formato por defecto de la fecha
    this.formatoFecha="DD/MM/YYYY";
  }


  /**
   * Constructor de TpoFecha con parametros
   * @param _anyo año en formato YYYY
   * @param _mes mes en formato MM
   * @param _dia día en formato DD
   * @param _hora hora en formato HH
   * @param _minutos minutos en formato MI
   */
  public TpoFecha(int _anyo, int _mes, int _dia, int _hora, int _minutos) {
    this.anyo=_anyo;
    this.mes=_mes;
    this.dia=_dia;
    this.hora=_hora;
    this.minutos=_minutos;
    this.segundos=0;
    //Formato por defecto de la fecha
    this.formatoFecha="DD/MM/YYYY";
  }


  /**
   * Constructor de TpoFecha con parametros
   * @param _anyo anyo en formato YYYY
   * @param _mes mes en formato MM
   * @param _dia dia en formato DD
   * @param _hora hora en formato HH
   * @param _minutos minutos en formato MI
   * @param _segundos segundos en formato SS
   */
  public TpoFecha(int _anyo, int _mes, int _dia, int _hora, int _minutos, int _segundos) {
    this.anyo=_anyo;
    this.mes=_mes;
    this.dia=_dia;
    this.hora=_hora;
    this.minutos=_minutos;
    this.segundos=_segundos;
    //Formato por defecto de la fecha
    this.formatoFecha="DD/MM/YYYY";
  }


  /**
   * Constructor auxiliar para obtener una TpoFecha desde un
   * timestamp
  */
  public TpoFecha(Timestamp fecha)
  {
	  // The timestamp is split using the JVM default time zone. Fractions of a second are dropped.
	  GregorianCalendar gCalendar = new GregorianCalendar();
	  gCalendar.setTimeInMillis(fecha.getTime());

	  //Guardo cada campo en el propio objeto
	  this.dia = gCalendar.get(Calendar.DATE);
	  // Calendar.MONTH is zero-based, so January (0) becomes 1.
	  this.mes = gCalendar.get(Calendar.MONTH) + 1;
	  this.anyo = gCalendar.get(Calendar.YEAR);
	  this.hora = gCalendar.get(Calendar.HOUR_OF_DAY);
	  this.minutos = gCalendar.get(Calendar.MINUTE);
	  this.segundos = gCalendar.get(Calendar.SECOND);
	  //Formato por defecto de la fecha
	  this.formatoFecha="DD/MM/YYYY";
  }


  /**
   * Obtiene el formato de la fecha, puede ser:
   * 		DD/MM/YYYY
   * 		DD/MM/YYYY HH24:MI:SS
   * 		DDMMYYYYHH24MISS
   * @return String
   */
	public String  getFormatoFecha()
	{
		return formatoFecha;

	}//fin getFormatoFecha


	/**
	 * Estable el formato de la fecha, puede ser:
	 * 		DD/MM/YYYY
	 * 		DD/MM/YYYY HH24:MI:SS
	 * 		DDMMYYYYHH24MISS
	 * @param formato
	 */
	public void setFormatoFecha(String formato)
	{
		// toString lays out the date only for the three formats listed above. The value is also
		// used as the Oracle TO_DATE mask.
		formatoFecha=formato;

	}//fin setFormatoFecha


  /*
   Getters y setters de cada atributo de la clase
  */

  public int getAnyo() {
    return this.anyo;
  }

  /**
   * Setters are protected, so only this package and subclasses can change the fields after
   * construction.
   */
  protected void setAnyo(int _anyo) {
    this.anyo=_anyo;
  }

  public int getMes() {
    return this.mes;
  }

  protected void setMes(int _mes) {
    this.mes=_mes;
  }

  public int getDia() {
    return this.dia;
  }

  protected void setDia(int _dia) {
    this.dia=_dia;
  }


  public int getHora() {
    return this.hora;
  }

  protected void setHora(int _hora) {
    this.hora=_hora;
  }


  public int getMinutos() {
    return this.minutos;
  }

  protected void setMinutos(int _minutos) {
    this.minutos=_minutos;
  }

  public int getSegundos() {
    return this.segundos;
  }

  protected void setSegundos(int _segundos) {
    this.segundos=_segundos;
  }




  /**
   * Hace una llamada a validarFecha y retorna dicho resultado.
   * @return boolean TRUE, si es valida
   */
  public boolean isValid() {
    return validarFecha(this.anyo, this.mes, this.dia,
                        this.hora, this.minutos, this.segundos);

  }

  /**
   * Funcion Privada que valida una fecha
   * @param YYYY Año
   * @param MM Mes
   * @param DD Dia
   * @param hh Hora
   * @param mm Minuto
   * @param ss Segundo
   * @return boolean TRUE si la fecha es correcta
   */
  private boolean validarFecha(int YYYY, int MM, int DD, int hh, int mm, int ss) {
    //Comprueba cada uno de los tipos de campo para una fehca valida.

    if (hh > 23 || hh < 0) return false;
    // Time fields are checked first. Year 0 is accepted and negative years are rejected.
    if (mm > 59 || mm < 0) return false;
    if (ss > 59 || ss < 0) return false;
    if (YYYY < 0) return false;
    // The month must be in range before the day check below picks its limit from it.
    if (MM > 12 || MM < 1) return false;
    if (MM == 1 || MM == 3 || MM == 5 || MM == 7 ||
        MM == 8 || MM == 10 || MM == 12) {
      if (DD > 31 || DD < 1) return false;
    }
    else {
      if (MM == 2) {
        // February takes 29 days only in leap years. For example, 2000 and 2024 allow day 29,
        // while 1900 and 2023 stop at 28.
        if (esBisiesto(YYYY)) {
          if (DD > 29 || DD < 1) return false;
        }
        else {
          if (DD > 28 || DD < 1) return false;
        }
      }
      else {
        if (DD > 30 || DD < 1) return false;
      }
    }

    return true;
  }

  /**
   * Retorna TRUE si el año es bisiesto
   * @param year Año
   * @return boolean TRUE si el año es bisiesto
   */
  private boolean esBisiesto(int year) {
    // Gregorian rule. 1900 is divisible by 100 but not by 400, so it is not a leap year. 2000 is
    // divisible by 400, so it is.
    if ( ( (year % 4 == 0) && (year % 100 != 0))
        || (year % 400 == 0)) return true;

    return false;
  }


  /**
   * Este metodo obtiene una sentencia para Oracle de la fecha en el formato indicado
   * en formatoFecha, siendo algunos de los mismos los siguientes:
   *   -DD/MM/YYYY
   *   -DD/MM/YYYY HH24:MI:SS
   *   -DDMMYYYYHH24MISS
   * @return String
   */

  public String toString(){

    //Guarda en diferentes formatos en el formatoFecha, el formatoFecha de la fecha
    String fecha  = null;


    //Rellena la cadena con la fecha en el formato correspondiente
    if (this.formatoFecha.equals("DD/MM/YYYY")){
      // Fields are not zero-padded here. For example, 5 March 2024 gives "5/3/2024".
      fecha  = this.dia+"/"+this.mes+"/"+this.anyo;
    }
    else if (this.formatoFecha.equals("DD/MM/YYYY HH24:MI:SS")){
     // Time parts are unpadded as well, so 09:05:07 gives "9:5:7".
     fecha  = this.dia+"/"+this.mes+"/"+this.anyo + " " + this.hora + ":" +
              this.minutos+":"+this.segundos;
    }
    else if (this.formatoFecha.equals("DDMMYYYYHH24MISS")){
       // This format is fixed-width, so each field below 10 gets a leading zero. For example, 5
       // March 2024 09:05:07 gives "05032024090507".
       if (this.dia<10){
	 fecha = "0"+this.dia;
       }
       else{
         fecha = this.dia+"";
       }
       if (this.mes<10){
	 fecha += "0" + this.mes;
       }
       else{
         fecha +=""+this.mes;
       }

       if (this.anyo<1000){
	 fecha += (this.anyo+1000)+"";
       }
       else{
         fecha +=""+this.anyo+"";
       }


       if (this.hora<10){
	 fecha += "0" + this.hora;
       }
       else{
        fecha += this.hora+"";
       }

       if (this.minutos<10){
	 fecha += "0" + this.minutos;
       }
       else{
        fecha +=""+this.minutos+"";
       }

       if (this.segundos<10){
	 fecha += "0" + this.segundos;
       }
       else{
        fecha +=""+this.segundos+"";
       }


    }
    else {
      //Obtiene con el formato por defecto
     fecha  = this.dia+"/"+this.mes+"/"+this.anyo;

    }




      // Result is SQL text for Oracle, for example TO_DATE('5/3/2024','DD/MM/YYYY'), with
      // formatoFecha used as the mask.
      return "TO_DATE('"+fecha+"','"+this.formatoFecha+"')";
    }


  /**
   * Retorna un objeto java.sql.Timestamp para almacenar en la base de datos
  */
  public Timestamp toTimestamp()
  {
	  // Builds the JDBC escape form with unpadded fields, for example "2024-3-5 9:5:7".
	  // Timestamp.valueOf throws IllegalArgumentException if it rejects the string.
	  String sFecha=anyo+"-"+mes+"-"+dia+" "+hora+":"+minutos+":"+segundos;
	  return java.sql.Timestamp.valueOf(sFecha);
  }//fin toTimestamp

}
