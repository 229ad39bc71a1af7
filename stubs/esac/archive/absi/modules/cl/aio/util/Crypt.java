/*
 * Stand-in for the archive framework's Crypt: encrypts the text of the session cookie. AES-GCM with
 * a key derived from the setting crypt.key; the result (IV and cipher text) is URL-safe Base64
 * without padding, so it is a valid cookie value. Decrypting a text that was not made here fails.
 */
package esac.archive.absi.modules.cl.aio.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypt {

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKeySpec key;

	public Crypt() {
		String secret = EnvironmentDefs.getProperty("crypt.key");
		if (secret == null || secret.isEmpty()) {
			throw new IllegalStateException("Missing setting crypt.key");
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
		return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
	}

	/** @throws GeneralSecurityException or IllegalArgumentException when the text was not made by encrypt */
	public String decrypt(String text) throws GeneralSecurityException {
		byte[] in = Base64.getUrlDecoder().decode(text == null ? "" : text);
		if (in.length <= IV_LENGTH + TAG_BITS / 8) {
			throw new GeneralSecurityException("Not an encrypted text");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
