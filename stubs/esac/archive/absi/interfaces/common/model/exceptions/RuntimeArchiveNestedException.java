/* Stand-in for the archive framework's RuntimeArchiveNestedException (not served by any registry). */
package esac.archive.absi.interfaces.common.model.exceptions;

public class RuntimeArchiveNestedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RuntimeArchiveNestedException(String message) {
		super(message);
	}

	public RuntimeArchiveNestedException(String message, Throwable cause) {
		super(message, cause);
	}
}
