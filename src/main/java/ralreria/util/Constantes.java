package ralreria.util;

/**
 * Shared constants. The bundle loaded at startup is PACKAGE_FILE_CONFIGURATOR followed by
 * CONFIGURATION_FILE_NAME, which gives "ralreria.conf.trewaconf".
 */
public class Constantes {
	//Name of configuration file
  public static final String CONFIGURATION_FILE_NAME = "trewaconf";
  //path configuration file
  public static final String PACKAGE_FILE_CONFIGURATOR = "ralreria.conf.";
  //Key of the log4j configuration file in the configuration file
  public static final String LOG_4J_CONFIGURATION_FILE = "log_4j_configuration_file";
  //Size of the byte buffer used to read streams
  public static final int BUFFER_SIZE = 512;
  //Error message when connection lost
  public static final String ERROR_NO_CONEXION="Se ha perdido la conexión";
}
