package ralreria.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Wrapper over a log4j Logger that prefixes each entry with a class name and a method name. log4j
 * is configured once, when this class is initialised.
 */
public class Log implements Serializable
{          
                                                   

  private PropertyConfigurator config = null;
  private Logger logger = null;
  /**
   * Severity codes accepted by write. Their values equal log4j's own integer level values, for
   * example DEBUG_INT is 10000.
   */
  public final static int DEBUG = 10000;
  public final static int INFO = 20000;
  public final static int WARN = 30000;
  public final static int ERROR = 40000;
  public final static int FATAL = 50000;

private String nameClass = "";
//Se guarda una unica instancia como propiedad de la clase
private static GestorResourceBundle grb=new GestorResourceBundle();

       
/**
 * Reapplies the log4j file named in the bundle loaded by the static block. The bundle itself is
 * not reloaded. An empty value leaves the current log4j configuration as it is.
 */
public static void reloadConfigurationLog4J(){
   String path_log4j_configuration = grb.obtenerString(Constantes.LOG_4J_CONFIGURATION_FILE);
   
   if (!(path_log4j_configuration == null || path_log4j_configuration.equals(""))){
	   PropertyConfigurator.configure(path_log4j_configuration);            
   }

}

static{  //Cargar el resorce
    // If the bundle cannot be loaded, obtenerString returns "" and log4j keeps its default setup.
    // If the bundle does load, the key must be present, because getString throws during class
    // initialisation otherwise.
    grb.cargarResource(Constantes.PACKAGE_FILE_CONFIGURATOR+Constantes.CONFIGURATION_FILE_NAME);	
    String path_log4j_configuration = grb.obtenerString(Constantes.LOG_4J_CONFIGURATION_FILE);
    
    if (!(path_log4j_configuration == null || path_log4j_configuration.equals(""))){
        PropertyConfigurator.configure(path_log4j_configuration);            
    }
}


  /**
   * <p>Creates a new Traza</p>
   * @param myClass An object whose class identifies the entries in the log file
   */
  public Log(Object myClass) {

      // The logger name is the runtime class name of the argument, so a null argument throws
      // NullPointerException.
      this(myClass.getClass().getName());
  }

  /**
   * <p>Creates a new Traza</p>
   * @param nameClass A internal constant to identify the class in the log file
   */
  public Log(String nameClass) {


    //Si el nameClass es null, lo dejo en blanco
    if (nameClass==null)
	nameClass = "";

    // A null name has been turned into "", so entries show an empty class slot.
    logger = Logger.getLogger(nameClass);
    this.nameClass = nameClass;

  }

  /**
   * <p>Indicates if level debug is enabled</p>
   * @return The result of this operation.
   */
  public boolean isDebugEnabled() {
    // log4j filters by level inside logger.debug and the other calls. These checks only let
    // callers skip building costly messages.
    return logger.isEnabledFor(Level.DEBUG);
  }

  /**
   * <p>Indicates if level info is enabled</p>
   * @return The result of this operation.
   */
  public boolean isInfoEnabled() {
    return logger.isEnabledFor(Level.INFO);
  }

  /**
   * <p>Indicates if level warn is enabled</p>
   * @return The result of this operation.
   */
  public boolean isWarnEnabled() {
    return logger.isEnabledFor(Level.WARN);
  }

  /**
   * <p>Indicates if level error is enabled</p>
   * @return The result of this operation.
   */
  public boolean isErrorEnabled() {
    return logger.isEnabledFor(Level.ERROR);
  }

  /**
   * <p>Indicates if level fatal is enabled</p>
   * @return The result of this operation.
   */
  public boolean isFatalEnabled() {
    return logger.isEnabledFor(Level.FATAL);
  }

  /**
   * <p>Write an entry in the log file</p>
   * @param msg A message for the log file
   * @param nameMethod Name of the current method
   * @param severity Severity of the log file
   */
  private void write(String msg, String nameMethod, int severity) {
    // Entry layout: " (class - method) - message". For example, class "a.B", method "run" and
    // message "ok" give " (a.B - run) - ok". The one-argument variants give " (a.B - ) - ok".
    StringBuffer info = null;

    info = new StringBuffer();

    info.append(" (");
    info.append(nameClass);
    info.append(" - ");
    info.append(nameMethod);
    info.append(") - ");
    info.append(msg);

    write(info.toString(), severity);

    //Finalizar metodos
    info = null;
  }

  /**
   * <p>Write an entry in the log file</p>
   * @param msg A message for the log file
   * @param severity severity of the log
   */
  private void write(String msg, int severity) {
    // Any severity other than the five constants writes nothing.
    switch (severity) {
      case DEBUG:
        logger.debug(msg);
        break;
      case INFO:
        logger.info(msg);
        break;
      case WARN:
        logger.warn(msg);
        break;
      case ERROR:
        logger.error(msg);
        break;
      case FATAL:
        logger.fatal(msg);
        break;
    }
  }

  /**
   * <p>It writes an entry in the log file with level debug</p>
   * @param msg A message for the log file
   * @param nameMethod Name of the current method
   */
  public void debug(String msg, String nameMethod) {
    write(msg, nameMethod, DEBUG);
  }

  /**
   * <p>It writes an entry in the log file with level debug</p>
   * @param msg A message for the log file
   */
  public void debug(String msg) {
    write(msg, "", DEBUG);
  }

  /**
   * <p>It writes an exception in the log file</p>
   * @param e A exception instance
   */
  public void debug(Throwable e) {
    // The whole stack trace is logged as one multi-line message with an empty method slot. The
    // Throwable variants for the other levels do the same.
    StringWriter strWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(strWriter);
    e.printStackTrace(printWriter);
    debug(strWriter.toString());
  }

  /**
   * <p>It writes an entry in the log file with level info</p>
   * @param msg A message for the log file
   * @param nameMethod Name of the current method
   */
  public void info(String msg, String nameMethod) {
    write(msg, nameMethod, INFO);
  }

  /**
   * <p>It writes an entry in the log file with level info</p>
   * @param msg A message for the log file
   */
  public void info(String msg) {
    write(msg, "", INFO);
  }

  /**
   * <p>It writes an exception in the log file</p>
   * @param e A exception instance
   */
  public void info(Throwable e) {
    StringWriter strWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(strWriter);
    e.printStackTrace(printWriter);
    info(strWriter.toString());
  }

  /**
   * <p>It writes an entry in the log file with level warn</p>
   * @param msg A message for the log file
   * @param nameMethod Name of the current method
   */
  public void warn(String msg, String nameMethod) {
    write(msg, nameMethod, WARN);
  }

  /**
   * <p>It writes an entry in the log file with level warn</p>
   * @param msg A message for the log file
   */
  public void warn(String msg) {
    write(msg, "", WARN);
  }

  /**
   * <p>It writes an exception in the log file</p>
   * @param e A exception instance
   */
  public void warn(Throwable e) {
    StringWriter strWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(strWriter);
    e.printStackTrace(printWriter);
    warn(strWriter.toString());
  }

  /**
   * <p>It writes an entry in the log file with level error</p>
   * @param msg A message for the log file
   * @param nameMethod Name of the current method
   */
  public void error(String msg, String nameMethod) {
    write(msg, nameMethod, ERROR);
  }

  /**
   * <p>It writes an entry in the log file with level error</p>
   * @param msg A message for the log file
   */
  public void error(String msg) {
    write(msg, "", ERROR);
  }

  /**
   * <p>It writes an exception in the log file</p>
   * @param e A exception instance
   */
  public void error(Throwable e) {
    StringWriter strWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(strWriter);
    e.printStackTrace(printWriter);
    error(strWriter.toString());
  }

  /**
   * <p>It writes an entry in the log file with level fatal</p>
   * @param msg A message for the log file
   * @param nameMethod Name of the current method
   */
  public void fatal(String msg, String nameMethod) {
    write(msg, nameMethod, FATAL);
  }

  /**
   * <p>It writes an entry in the log file with level fatal</p>
   * @param msg A message for the log file
   */
  public void fatal(String msg) {
    write(msg, "", FATAL);
  }

  /**
   * <p>It writes an exception in the log file</p>
   * @param e A exception instance
   */
  public void fatal(Throwable e) {
    StringWriter strWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(strWriter);
    e.printStackTrace(printWriter);
    fatal(strWriter.toString());
  }

}
