/*
 * Decrypts the Base64 text the server returns: it is trimmed, decoded and deciphered, and the
 * result is read as UTF-8.
 */
package jp.valnovel.android.hsb.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's response encoding: DES/ECB/PKCS5Padding under the valnovel.des.key bytes, sent as
 * standard Base64 text.
 */
public class DES {

	public static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(PropertiesUtil.getValue("valnovel.des.key").getBytes("UTF-8"), "DES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), "UTF-8");
	}
}
