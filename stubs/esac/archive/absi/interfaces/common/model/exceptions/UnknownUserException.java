/* Stand-in for the archive framework's UnknownUserException (not served by any registry). */
package esac.archive.absi.interfaces.common.model.exceptions;

public class UnknownUserException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnknownUserException(String message) {
		super(message);
	}

	public UnknownUserException(String message, Throwable cause) {
		super(message, cause);
	}
}
