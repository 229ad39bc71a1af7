/* Stand-in for the archive framework's query bean types (not served by any registry). */
package esac.archive.absi.modules.common.querybean.exceptions;

public class InvalidLiteralItemException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidLiteralItemException(String message, Throwable cause) {
		super(message, cause);
	}
}
