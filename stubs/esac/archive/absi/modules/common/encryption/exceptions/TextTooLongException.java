/* Stand-in for the archive framework's TextTooLongException: the text does not fit in one encrypted block. */
package esac.archive.absi.modules.common.encryption.exceptions;

public class TextTooLongException extends Exception {
	private static final long serialVersionUID = 1L;

	public TextTooLongException(String message) {
		super(message);
	}
}
