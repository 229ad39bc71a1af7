/* Stand-in for the archive framework's EncryptStrategy: a way of encrypting a text. */
package esac.archive.absi.modules.common.encryption;

import esac.archive.absi.modules.common.encryption.exceptions.TextTooLongException;

public interface EncryptStrategy {

	/** Returns the encrypted text (Base64). */
	String encrypt(String text) throws TextTooLongException;
}
