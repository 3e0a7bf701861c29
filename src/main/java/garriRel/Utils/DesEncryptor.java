/*
 * String cipher pairing encrypt with decrypt under one key; every call builds its own Cipher, so
 * no cipher state is kept between calls. Encrypt logs a failure and decrypt stays silent, both
 * returning null.
 */
package garriRel.Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import garriRel.Helper.Develop;

/**
 * DES/ECB/PKCS5Padding with the first 8 UTF-8 bytes of the key; text travels as Base64.
 */
public class DesEncryptor {
	private final String key;

	public DesEncryptor(String key) {
		this.key = key;
	}

	private Cipher getCipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec reads the first 8 bytes of the key and throws for a shorter key, which both
		// public methods turn into null.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}

	/** Null when it cannot encrypt. */
	public String encrypt(String text) {
		try {
			return Base64.getEncoder().encodeToString(getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			Develop.log(getClass(), "encrypt fallito", e);
			return null;
		}
	}

	/** Null when text is not something this key encrypted. */
	public String decrypt(String text) {
		try {
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
