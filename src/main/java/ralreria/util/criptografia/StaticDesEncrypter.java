package ralreria.util.criptografia;

import java.util.Base64;
import java.util.ResourceBundle;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Cifrado DES (ECB, relleno PKCS5) con una clave única para toda la aplicación. La clave son
 * los 8 primeros bytes de la propiedad clave_des del fichero ralreria.conf.weboffice, la que
 * conoce el cliente office que descifra. El resultado va en Base64, texto válido en un XML.
 */
public class StaticDesEncrypter
{
	private static final String PROPERTIES_WEBOFFICE = "ralreria.conf.weboffice";
	private static StaticDesEncrypter instancia = null;

	private SecretKey clave;

	private StaticDesEncrypter() throws Exception
	{
		String textoClave = ResourceBundle.getBundle(PROPERTIES_WEBOFFICE).getString("clave_des");
		clave = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(textoClave.getBytes("UTF-8")));
	}

	public static synchronized StaticDesEncrypter getInstance() throws Exception
	{
		if (instancia == null) instancia = new StaticDesEncrypter();
		return instancia;
	}

	/** Cifra el texto (en UTF-8) y lo devuelve en Base64. */
	public String encode(String texto) throws Exception
	{
		Cipher cifrador = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cifrador.init(Cipher.ENCRYPT_MODE, clave);
		return Base64.getEncoder().encodeToString(cifrador.doFinal(texto.getBytes("UTF-8")));
	}
}
