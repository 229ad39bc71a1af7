/* Stand-in for the archive framework's QuotaExceededException (not served by any registry). */
package esac.archive.absi.interfaces.common.model.exceptions;

public class QuotaExceededException extends Exception {
	private static final long serialVersionUID = 1L;

	public QuotaExceededException(String message) {
		super(message);
	}

	public QuotaExceededException(String message, Throwable cause) {
		super(message, cause);
	}
}
