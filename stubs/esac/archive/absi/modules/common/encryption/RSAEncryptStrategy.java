/*
 * Stand-in for the archive framework's RSAEncryptStrategy: encrypts a text with an RSA public key
 * (X.509 DER, read from the classpath) in one RSA/ECB/PKCS1Padding block, Base64 encoded.
 */
package esac.archive.absi.modules.common.encryption;

import esac.archive.absi.modules.common.encryption.exceptions.TextTooLongException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSAEncryptStrategy implements EncryptStrategy {

	/** PKCS#1 v1.5 padding takes 11 bytes of each block. */
	private static final int PADDING_BYTES = 11;

	private final RSAPublicKey publicKey;

	public RSAEncryptStrategy(String publicKeyResourcePath) throws InvalidKeyException {
		try (InputStream in = RSAEncryptStrategy.class.getResourceAsStream(publicKeyResourcePath)) {
			if (in == null) {
				throw new InvalidKeyException("Public key not found: " + publicKeyResourcePath);
			}
			publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
		} catch (InvalidKeyException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidKeyException("Cannot read the public key " + publicKeyResourcePath, e);
		}
	}

	public String encrypt(String text) throws TextTooLongException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		int maxBytes = (publicKey.getModulus().bitLength() + 7) / 8 - PADDING_BYTES;
		if (bytes.length > maxBytes) {
			throw new TextTooLongException("Text of " + bytes.length + " bytes is longer than " + maxBytes + " bytes");
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return Base64.getEncoder().encodeToString(cipher.doFinal(bytes));
		} catch (Exception e) {
			throw new IllegalStateException("RSA encryption failed", e);
		}
	}
}
