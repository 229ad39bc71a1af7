package esac.archive.pla.common.constants;

/**
 * Constants shared by the PLA server and its clients.
 */
public final class PlaGeneralConstants {

	/**
	 * Triple-DES key (24 bytes) of the login protocol: the client encrypts the password with it
	 * (com.googlecode.gwt.crypto.client.TripleDesCipher) and the server decrypts with the same key.
	 */
	public static final byte[] NXSA_TRIPLE_DES_CIPHER_KEY = {
			1, 13, 11, 56, 115, 71, 47, -114, -39, 102, 9, 74,
			-111, -12, -2, 84, 46, -63, 96, -53, -126, -36, -53, 35};

	private PlaGeneralConstants() {
	}
}
