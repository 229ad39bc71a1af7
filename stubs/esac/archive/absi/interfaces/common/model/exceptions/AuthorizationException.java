/* Stand-in for the archive framework's AuthorizationException (not served by any registry). */
package esac.archive.absi.interfaces.common.model.exceptions;

public class AuthorizationException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthorizationException(String message) {
		super(message);
	}

	public AuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
