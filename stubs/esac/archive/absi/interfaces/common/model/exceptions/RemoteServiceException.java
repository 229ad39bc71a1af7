/* Stand-in for the archive framework's RemoteServiceException (not served by any registry). */
package esac.archive.absi.interfaces.common.model.exceptions;

public class RemoteServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public RemoteServiceException(String message) {
		super(message);
	}

	public RemoteServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
